/*
 * Lists the supported SDK kinds, each carrying a fixed directory name string returned by
 * getDiretorio.
 */
package br.com.pelretra.mipethernet.sdk.enums;

public enum SDKEnum {

    DAHUA("dahua"),
    ZKTECO("zk"),
    BRMICRO("brmicro");

    private final String diretorio;

    SDKEnum(String diretorio) {
        this.diretorio = diretorio;
    }

    public String getDiretorio() {
        return diretorio;
    }
}
