/*
 * Maps each field constant to a fixed snake_case string returned by getCampo, so code can name
 * fields through constants instead of literals. The values are not unique: CAMPO_USUARIO_ID and
 * CAMPO_FK_USUARIO_ID share one string, and three constants carry an empty string. Nothing here
 * looks anything up by value; the enum only supplies the strings, so editing a string changes the
 * text every caller builds from that constant.
 */
package br.com.pelretra.mipethernet.entity.enums;

public enum CamposEnum {
    /**
     * The string does not always follow from the constant name (CAMPO_DATA_CONDOMINIO gives
     * "condominio"), so read the value rather than inferring it from the name.
     */
    CAMPO_ID("id"),

    CAMPO_DATA_REGISTRO("data_registro"),
    CAMPO_STATUS("status"),
    CAMPO_CONDOMINIO_ID("fk_condominio_id"),

    CAMPO_DATA_CONDOMINIO("condominio"),
    CAMPO_DATA_CONFIG("configuracao"),
    CAMPO_DATA_DISPOSITIVO("dispositivo"),
    CAMPO_DATA_CONTROLE_RF("controle_rf"),
    CAMPO_DATA_CHAVEIRO_TAG("chaveiro_tag"),
    CAMPO_DATA_USUARIO("usuario"),
    CAMPO_DATA_TEMPLATE_DIGITAL("template_digital"),
    CAMPO_DATA_CONFIG_REDE("configuracao_rede"),

    CAMPO_DATA_FERIADO_TUA("feriado"),
    CAMPO_DATA_USUARIO_VISITANTE("usuario_visitante"),
    CAMPO_DATA_CONTROLE_RF_VISITANTE("controle_rf_visitante"),
    CAMPO_DATA_CHAVEIRO_TAG_VISITANTE("chaveiro_tag_visitante"),
    CAMPO_DATA_FACIAL("face"),

    CAMPO_NOME("nome"),
    CAMPO_CPF("cpf"),
    CAMPO_RG("rg"),
    CAMPO_EMAIL("email"),
    CAMPO_TELEFONE("telefone"),
    CAMPO_CELULAR("telefone_celular"),
    CAMPO_APTO("apartamento"),
    CAMPO_BLOCO("bloco"),
    CAMPO_ANDAR("andar"),
    CAMPO_NIVEL_ACESSO("nivel_acesso"),
    CAMPO_TIPO_USUARIO("tipo_usuario"),
    CAMPO_LOGIN_SISTEMA("login"),
    CAMPO_SENHA_SOFTWARE("senha_software"),
    CAMPO_SENHA_ACESSO("senha_acesso"),
    CAMPO_SENHA_SECUNDARIA("senha_secundaria"),
    CAMPO_FOTO_ID("fk_foto_id"),
    CAMPO_GRUPO_ID("fk_grupo_id"),

    /**
     * getCampo returns "" here, so any text built from this constant contains no field name. The
     * same holds for CAMPO_TODOS_DADOS and CAMPO_BACKUP.
     */
    CAMPO_DIAS_LIBERADOS(""),

    CAMPO_LOCAL_VISITA("local_visita"),
    CAMPO_AUTORIZACAO("autorizacao"),
    CAMPO_OBSERVACAO("observacao"),
    CAMPO_RESPONSAVEL("responsavel"),

    CAMPO_UID_MIP("uid_mip"),
    CAMPO_MAC("mac"),
    CAMPO_VERSAO("versao"),
    CAMPO_ULTIMO_ACESSSO("ultimo_acesso"),

    CAMPO_NUMERO("numero"),
    CAMPO_ENDERECO("endereco"),
    CAMPO_BAIRRO("bairro"),
    CAMPO_CNPJ("cnpj"),

    CAMPO_CONECTAR_AUTOMATICAMENTE("conectar_automaticamente"),
    CAMPO_IP("ip"),
    CAMPO_PORTA("porta"),

    CAMPO_TOTAL_USUARIOS("total_usuarios"),
    CAMPO_TOTAL_EVENTOS("total_eventos"),
    CAMPO_TOTAL_DISPOSITIVOS("total_dispositivos"),
    CAMPO_TOTAL_CHAVEIROS("total_chaveiros_tag"),
    CAMPO_TOTAL_CONTROLES("total_controles_rf"),
    CAMPO_TOTAL_TEMPLATES("total_templates_digital"),
    CAMPO_TOTAL_FACES("total_faces"),

    CAMPO_NOME_MIP("nome_mip"),
    CAMPO_SENHA("senha"),

    CAMPO_LOGIN_ID("id_login_usuario"),

    CAMPO_CONECTADO("conectado"),
    CAMPO_TIPO("tipo"),
    /**
     * Four eight-member groups follow (tempo_saida, tempo_sensor, forma_acionamento, nome_saida),
     * each running from um to oito in order. The entry for position n is therefore the nth
     * constant of its group.
     */
    CAMPO_TEMPO_SAIDA_UM("tempo_saida_um"),
    CAMPO_TEMPO_SAIDA_DOIS("tempo_saida_dois"),
    CAMPO_TEMPO_SAIDA_TRES("tempo_saida_tres"),
    CAMPO_TEMPO_SAIDA_QUATRO("tempo_saida_quatro"),
    CAMPO_TEMPO_SAIDA_CINCO("tempo_saida_cinco"),
    CAMPO_TEMPO_SAIDA_SEIS("tempo_saida_seis"),
    CAMPO_TEMPO_SAIDA_SETE("tempo_saida_sete"),
    CAMPO_TEMPO_SAIDA_OITO("tempo_saida_oito"),

    CAMPO_BOTOEIRA("botoeira"),
    CAMPO_INTERTRAVAMENTO("intertravamento"),
    CAMPO_ADICIONAR_USUARIO("adicionar_usuario"),
    CAMPO_CONFIGURACAO_DISPOSITIVO("configuracao_dispositivo"),

    CAMPO_TEMPO_SENSOR_UM("tempo_sensor_um"),
    CAMPO_TEMPO_SENSOR_DOIS("tempo_sensor_dois"),
    CAMPO_TEMPO_SENSOR_TRES("tempo_sensor_tres"),
    CAMPO_TEMPO_SENSOR_QUATRO("tempo_sensor_quatro"),
    CAMPO_TEMPO_SENSOR_CINCO("tempo_sensor_cinco"),
    CAMPO_TEMPO_SENSOR_SEIS("tempo_sensor_seis"),
    CAMPO_TEMPO_SENSOR_SETE("tempo_sensor_sete"),
    CAMPO_TEMPO_SENSOR_OITO("tempo_sensor_oito"),
    CAMPO_FORMA_ACIONAMENTO_UM("forma_acionamento_um"),
    CAMPO_FORMA_ACIONAMENTO_DOIS("forma_acionamento_dois"),
    CAMPO_FORMA_ACIONAMENTO_TRES("forma_acionamento_tres"),
    CAMPO_FORMA_ACIONAMENTO_QUATRO("forma_acionamento_quatro"),
    CAMPO_FORMA_ACIONAMENTO_CINCO("forma_acionamento_cinco"),
    CAMPO_FORMA_ACIONAMENTO_SEIS("forma_acionamento_seis"),
    CAMPO_FORMA_ACIONAMENTO_SETE("forma_acionamento_sete"),
    CAMPO_FORMA_ACIONAMENTO_OITO("forma_acionamento_oito"),

    CAMPO_NOME_SAIDA_UM("nome_saida_um"),
    CAMPO_NOME_SAIDA_DOIS("nome_saida_dois"),
    CAMPO_NOME_SAIDA_TRES("nome_saida_tres"),
    CAMPO_NOME_SAIDA_QUATRO("nome_saida_quatro"),
    CAMPO_NOME_SAIDA_CINCO("nome_saida_cinco"),
    CAMPO_NOME_SAIDA_SEIS("nome_saida_seis"),
    CAMPO_NOME_SAIDA_SETE("nome_saida_sete"),
    CAMPO_NOME_SAIDA_OITO("nome_saida_oito"),

    CAMPO_MODO_ACESSO("modo_acesso"),
    CAMPO_MODO_ACESSO_AUX("modo_acesso_aux"),
    CAMPO_FUNCAO_DISPOSITIVO("funcao_dispositivo"),
    CAMPO_FUNCAO_DISPOSITIVO_AUX("funcao_dispositivo_aux"),
    CAMPO_ARROMBAMENTO("arrombamento"),
    CAMPO_EVENTO_BOTOEIRA("evento_botoeira"),
    CAMPO_ANTIPASSBACK("antipassback"),

    CAMPO_CODIGO("codigo"),
    CAMPO_USUARIO_ID("fk_usuario_id"),
    /**
     * Returns the same string as CAMPO_USUARIO_ID, so both constants produce identical text.
     * Comparing the enum constants themselves still tells them apart.
     */
    CAMPO_FK_USUARIO_ID("fk_usuario_id"),
    CAMPO_BATERIA_BAIXA("bateria_baixa"),
    CAMPO_CARONA_XRE("carona_xre"),

    CAMPO_VEICULO_MODELO("veiculo_modelo"),
    CAMPO_VEICULO_MARCA("veiculo_marca"),
    CAMPO_VEICULO_PLACA("veiculo_placa"),
    CAMPO_VEICULO_COR("veiculo_cor"),

    CAMPO_TIPO_TEMPLATE("tipo_template"),

    /**
     * The five rotulo constants share the label_valor_ prefix. The nivel values use digits 1 to 4,
     * unlike the spelled-out numbers used above.
     */
    CAMPO_ROTULO_APARTAMENTO("label_valor_apartamento"),
    CAMPO_ROTULO_NIVEL_1("label_valor_nivel1"),
    CAMPO_ROTULO_NIVEL_2("label_valor_nivel2"),
    CAMPO_ROTULO_NIVEL_3("label_valor_nivel3"),
    CAMPO_ROTULO_NIVEL_4("label_valor_nivel4"),

    CAMPO_DATA_INICIO("data_inicio"),
    CAMPO_DATA_FIM("data_fim"),
    CAMPO_TIPO_PERIODO("tipo_periodo"),
    CAMPO_DATA_FERIADO("data_feriado"),
    CAMPO_TEMPO_TOTAL("tempo_total"),
    CAMPO_DISPOSITIVO_ID("fk_dispositivo_id"),

    CAMPO_TIPO_DISPOSITIVO_TEMPLATE("tipo_dispositivo_template"),

    CAMPO_CANAL("canal"),
    CAMPO_CAMERA_PRINCIPAL("camera_principal"),

    /**
     * Like CAMPO_DIAS_LIBERADOS, these two give an empty string from getCampo. They can be told
     * apart only by the constant itself, not by its value.
     */
    CAMPO_TODOS_DADOS(""),
    CAMPO_BACKUP("");

    /**
     * Set once by the constructor and never changed afterwards; getCampo is its only reader.
     */
    private final String valorCriterio;

    CamposEnum(String valor) {
        this.valorCriterio = valor;
    }

    /**
     * Returns the declared string unchanged; for example, CAMPO_CELULAR.getCampo() gives
     * "telefone_celular".
     */
    public String getCampo() {
        return valorCriterio;
    }
}
