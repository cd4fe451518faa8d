package com.zkteco.biometric;

/**
 * Substituto (stand-in) dos códigos de erro do SDK do leitor biométrico de mesa ZK, que nenhum repositório público
 * distribui. Só o código que o programa usa; vai junto com o leitor simulado de {@link FingerprintSensorEx}.
 */
public class FingerprintSensorErrorCode {

    /** Operação bem-sucedida. */
    public static final int ZKFP_ERR_OK = 0;
}
