/*
 * Two plain constants, TIPO_LOCAL and TIPO_REMOTO, with no attached data.
 */
package br.com.pelretra.mipethernet.entity.enums;

public enum TipoDispositivoAcessoEnum {
    TIPO_LOCAL,
    TIPO_REMOTO
}
