/*
 * Maps system status constants to their numeric codes and back.
 */
package br.com.pelretra.mipethernet.sdk.model.enums;

public enum StatusSistema {

    ATIVO(0x00),
    INATIVO(0x01),
    INATIVO_PERDA_ROUBO(0x02),
    ERRO_REGISTRO(0x03),
    INDEFINIDO(0xFF);

    private int valor;

    StatusSistema(int valor) {
        this.valor = valor;
    }

    public int getValor() {
        return valor;
    }

    /**
     * For 0 to 3 the code equals the ordinal, so it indexes values() directly; anything above 3,
     * such as 0xFF, gives INDEFINIDO.
     */
    public static StatusSistema getStatus(int valor) {
        if (valor > INDEFINIDO.ordinal() - 1)
            return INDEFINIDO;

        return StatusSistema.values()[valor];
    }

    public static StatusSistema getStatus(boolean valor) {
        if (valor)
            return ATIVO;

        return INATIVO;
    }
}
