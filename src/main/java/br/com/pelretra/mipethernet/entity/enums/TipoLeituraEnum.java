/*
 * Three plain constants naming reading types, with no fields or methods.
 */
package br.com.pelretra.mipethernet.entity.enums;

public enum TipoLeituraEnum {
    TIPO_CHAVEIRO_TAG, TIPO_CONTROLE_RF, TIPO_BIOMETRIA_DIGITAL
}
