package com.zkteco.biometric;

import java.util.Arrays;

/**
 * Substituto (stand-in) do SDK do leitor biométrico de mesa ZK, que nenhum repositório público distribui: não fala
 * com nenhum hardware. Simula um único leitor com os métodos que o programa chama (TemplateController): OpenDevice e
 * DBInit devolvem identificadores, GetParameters dá o tamanho da imagem e AcquireFingerprint devolve, depois de uma
 * pequena espera (o dedo no leitor), o template de um dedo simulado: o mesmo em toda a sessão, um dedo novo a cada
 * OpenDevice. DBMatch, DBIdentify e DBMerge comparam os templates pelos bytes.
 */
public class FingerprintSensorEx {

    private static final int LARGURA = 256;
    private static final int ALTURA = 360;
    private static final int TAMANHO_TEMPLATE = 1024;
    private static final long DISPOSITIVO = 1;
    private static final long BANCO = 2;

    private static int dedo = 0;

    public static int Init() {
        return FingerprintSensorErrorCode.ZKFP_ERR_OK;
    }

    public static int Terminate() {
        return FingerprintSensorErrorCode.ZKFP_ERR_OK;
    }

    public static int GetDeviceCount() {
        return 1;
    }

    /** Abre o leitor 0 e passa para o próximo dedo simulado; devolve 0 para outro índice. */
    public static long OpenDevice(int indice) {
        if (indice != 0) {
            return 0;
        }
        dedo++;
        return DISPOSITIVO;
    }

    public static int CloseDevice(long dispositivo) {
        return FingerprintSensorErrorCode.ZKFP_ERR_OK;
    }

    /** Parâmetro 1: largura da imagem; 2: altura (4 bytes, little-endian). */
    public static int GetParameters(long dispositivo, int codigo, byte[] valor, int[] tamanho) {
        if (dispositivo != DISPOSITIVO || (codigo != 1 && codigo != 2) || tamanho[0] < 4) {
            return -1;
        }
        int numero = codigo == 1 ? LARGURA : ALTURA;
        for (int i = 0; i < 4; i++) {
            valor[i] = (byte) (numero >> (8 * i));
        }
        tamanho[0] = 4;
        return FingerprintSensorErrorCode.ZKFP_ERR_OK;
    }

    /** Espera o dedo (meio segundo) e devolve a imagem e o template do dedo simulado da sessão. */
    public static int AcquireFingerprint(long dispositivo, byte[] imagem, byte[] template, int[] tamanho) {
        if (dispositivo != DISPOSITIVO) {
            return -1;
        }
        try {
            Thread.sleep(500);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        Arrays.fill(imagem, (byte) 0x80);
        byte[] lido = templateDoDedo(dedo);
        int quantidade = Math.min(Math.min(lido.length, template.length), tamanho[0]);
        System.arraycopy(lido, 0, template, 0, quantidade);
        tamanho[0] = quantidade;
        return FingerprintSensorErrorCode.ZKFP_ERR_OK;
    }

    public static long DBInit() {
        return BANCO;
    }

    public static int DBFree(long banco) {
        return FingerprintSensorErrorCode.ZKFP_ERR_OK;
    }

    public static int DBClear(long banco) {
        return FingerprintSensorErrorCode.ZKFP_ERR_OK;
    }

    /** Pontuação 100 para templates iguais, 0 para diferentes. */
    public static int DBMatch(long banco, byte[] template1, byte[] template2) {
        return Arrays.equals(template1, template2) ? 100 : 0;
    }

    /** O banco do leitor simulado não guarda templates: nenhum é identificado. */
    public static int DBIdentify(long banco, byte[] template, int[] id, int[] pontuacao) {
        id[0] = 0;
        pontuacao[0] = 0;
        return -1;
    }

    /** Junta três leituras iguais numa só (a mesma); leituras diferentes não se juntam. */
    public static int DBMerge(long banco, byte[] template1, byte[] template2, byte[] template3, byte[] resultado, int[] tamanho) {
        if (!Arrays.equals(template1, template2) || !Arrays.equals(template1, template3)) {
            return -1;
        }
        int quantidade = Math.min(Math.min(template1.length, resultado.length), tamanho[0]);
        System.arraycopy(template1, 0, resultado, 0, quantidade);
        tamanho[0] = quantidade;
        return FingerprintSensorErrorCode.ZKFP_ERR_OK;
    }

    private static byte[] templateDoDedo(int numero) {
        byte[] template = new byte[TAMANHO_TEMPLATE];
        for (int i = 0; i < template.length; i++) {
            template[i] = (byte) (i * 31 + numero * 7);
        }
        return template;
    }
}
