/*
 * Defines search criteria whose getCriterio string is a sequence number assigned during
 * construction. Each constant takes the next value of a static counter, so the strings are "0",
 * "1", "2" and so on in declaration order, matching ordinal(). Inserting, removing or reordering
 * constants shifts every later value.
 */
package br.com.pelretra.mipethernet.entity.enums;

public enum CriteriosEnum {

    CRITERIO_ID,
    CRITERIO_ID_DIFERENTE,
    CRITERIO_STATUS,
    CRITERIO_STATUS_DIFERENTE,

    CRITERIO_EMAIL,
    CRITERIO_EMAIL_LIKE,
    CRITERIO_NOME,
    CRITERIO_NOME_LIKE,

    CRITERIO_UID_MIP,
    CRITERIO_MAC_MIP,
    CRITERIO_IP,
    CRITERIO_CONECTAR_AUTOMATICAMENTE,
    CRITERIO_CNPJ,
    CRITERIO_PORTA,
    CRITERIO_BUSCA_MIP,
    CRITERIO_BUSCA_DADOS,

    CRITERIO_CONDOMINIO_ID,
    CRITERIO_USUARIO_ID,

    CRITERIO_NOME_MIP,

    CRITERIO_CPF,
    CRITERIO_RG,

    CRITERIO_APARTAMENTO,
    CRITERIO_BLOCO,
    CRITERIO_BLOCO_LIKE,
    CRITERIO_ANDAR,
    CRITERIO_ANDAR_LIKE,

    CRITERIO_NIVEL_ACESSO,
    CRITERIO_TIPO,
    CRITERIO_TIPO_SEPARADO,
    CRITERIO_TIPO_DISPOSITIVO,
    CRITERIO_TIPO_DISPOSITIVO_TEMPLATE,
    CRITERIO_TELEFONE,
    CRITERIO_TELEFONE_LIKE,

    CRITERIO_VEICULO_MODELO,
    CRITERIO_VEICULO_MODELO_LIKE,
    CRITERIO_VEICULO_MARCA,
    CRITERIO_VEICULO_MARCA_LIKE,
    CRITERIO_VEICULO_PLACA,
    CRITERIO_VEICULO_PLACA_LIKE,
    CRITERIO_VEICULO_COR,
    CRITERIO_VEICULO_COR_LIKE,

    CRITERIO_CODIGO,
    CRITERIO_LOGIN_SOFTWARE,
    CRITERIO_SENHA_SOFTWARE,

    CRITERIO_BUSCA_POR_TIPO,

    CRITERIO_DATA_INICIAL,
    CRITERIO_DATA_FINAL,
    CRITERIO_DATA_FERIADO,

    CRITERIO_ID_DISPOSITIVO,
    CRITERIO_TIPO_RECURSO,
    CRITERIO_TIPO_RECURSO_DIFERENTE,
    CRITERIO_TODAS_TEMPLATES,

    CRITERIO_STATUS_EVENTO,

    CRITERIO_VERSAO_MAIOR_IGUAL,

    CRITERIO_EVENTOS_USUARIOS,
    CRITERIO_MORADOR,

    CRITERIO_LOCAL_VISITA,
    CRITERIO_AUTORIZACAO,
    CRITERIO_OBSERVACAO,
    CRITERIO_ID_INICIAL,
    CRITERIO_ID_FINAL,
    CRITERIO_BUSCA_RAPIDA,

    CRITERIO_ORDEM,
    CRITERIO_ORDEM_LEITURA_TAG,
    CRITERIO_LIMITE,
    ;

    private final String criterio;
    /**
     * The enum constants are created before this initializer runs. The constructors therefore see
     * cont at its default of 0 and count it upward, and afterwards this line resets it to 0.
     */
    private static int cont = 0;

    /**
     * Java forbids an enum constructor from reading a non-constant static field directly, so the
     * counter is reached through the instance method getContador. For example, CRITERIO_ID gets
     * "0" and CRITERIO_STATUS gets "2".
     */
    CriteriosEnum() {
        this.criterio = String.valueOf(getContador());
    }

    private int getContador() {
        return cont++;
    }


    public String getCriterio() {
        return criterio;
    }
}
