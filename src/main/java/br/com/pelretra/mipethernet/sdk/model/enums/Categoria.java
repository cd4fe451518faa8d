/*
 * Maps each user category to a numeric code and back. getValor and getTipoUsuario repeat the same
 * table, so a code changed in one switch must be changed in the other too.
 */
package br.com.pelretra.mipethernet.sdk.model.enums;

public enum Categoria {

    MORADOR,
    PRESTADOR_SERVICO,
    VISITANTE,
    ADMIN,
    NAO_USADO;

    public int getValor() {
        switch (this) {
            case MORADOR:
                return 0;
            case PRESTADOR_SERVICO:
                return 1;
            case VISITANTE:
                return 2;
            case ADMIN:
                return 241;
            case NAO_USADO:
                return 4;
            default:
                return 4;
        }
    }

    /**
     * Reverse of getValor: 0xF1 (241) gives ADMIN, and any code not listed, such as 3, falls back
     * to NAO_USADO.
     */
    public static Categoria getTipoUsuario(int tipo){
        switch (tipo){
            case 0x00:
                return MORADOR;
            case 0x01:
                return PRESTADOR_SERVICO;
            case 0x02:
                return VISITANTE;
            case 0xF1:
                return ADMIN;
            case 0x04:
                return NAO_USADO;
            default:
                return NAO_USADO;
        }
    }


}
