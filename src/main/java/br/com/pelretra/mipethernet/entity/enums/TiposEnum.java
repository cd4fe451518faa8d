/*
 * Maps type constants to type-name strings. CHAR and VARCHAR both return "character", so getTipo
 * cannot tell them apart.
 */
package br.com.pelretra.mipethernet.entity.enums;

public enum TiposEnum {
    BOOLEAN("boolean"),
    INTEGER("int"),
    LONG("bigint"),
    CHAR("character"),
    VARCHAR("character"),
    TIMESTAMP("timestamp without time zone");

    private final String tipo;

    TiposEnum(String tipo) {
        this.tipo = tipo;
    }

    public String getTipo() {
        return tipo;
    }

}
