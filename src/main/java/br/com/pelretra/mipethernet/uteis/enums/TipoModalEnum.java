/*
 * Lists the kinds of modal as plain constants with no fields or methods. Only their names and
 * declaration order tell them apart, so reordering changes their ordinal values.
 */
package br.com.pelretra.mipethernet.uteis.enums;

public enum TipoModalEnum {
    MODAL_AGUARDE,
    MODAL_SUCESSO,
    MODAL_ERRO,
    MODAL_LER_CHAVEIRO,
    MODAL_LER_CONTROLE,
    MODAL_LER_TEMPLATE,
    MODAL_LER_MESA,
    MODAL_CONFIRMACAO,
    MODAL_NOVA_CONEXAO,
    MODAL_DIGITAR_CODIGO,
    MODAL_OPCOES_FOTO,
    MODAL_WEBCAM,
    MODAL_SINCRONISMO,
    MODAL_RELATORIO,
    MODAL_SPLASH,
    MODAL_CAMERA,
    MODAL_MIP_IP,
    MODAL_SELECAO,
    MODAL_ENVIO_INFORMACAO,
    MODAL_LER_FACE,
    MODAL_DESCONEXAO_FORCADA,
    MODAL_CONFIRMACAO_ICONE,
    MODAL_SGA_CLIENTE
}
