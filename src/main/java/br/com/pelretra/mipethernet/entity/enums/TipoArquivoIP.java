/*
 * Eight plain constants, from CONDOMINIO to BIOMETRIA, with no fields or methods.
 */
package br.com.pelretra.mipethernet.entity.enums;

public enum TipoArquivoIP {
    CONDOMINIO,
    CONFIGURACAO,
    FERIADO,
    DISPOSITIVO,
    USUARIO,
    CHAVEIRO,
    CONTROLE,
    BIOMETRIA
}
