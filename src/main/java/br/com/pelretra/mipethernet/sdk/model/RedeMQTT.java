package br.com.pelretra.mipethernet.sdk.model;

/**
 * <b>ATENÇÃO!!! ESTA CLASSE AINDA NÃO FOI IMPLEMENTADA!!!</b>
 * <p>
 * Esta classe provê a parte de <b>REDE</b>.
 *
 * @see BaseModel
 */
class RedeMQTT extends BaseModel {
}
