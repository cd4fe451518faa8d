/*
 * Maps each field constant to the exact column or key text returned by getCampo, in two families:
 * mixed-case names for resident records and lowercase names for visitor records. DispositivosEnum
 * picks one family per device layout, so the order and spelling of these strings decide which
 * columns a layout names. The strings are not unique: NUM_DIGITAL and NUM_DIGITAL_VISITANTE both
 * give "num_digital", and MODELO_DIGITAL and MODELO_DIGITAL_VISITANTE both give "modelo_digital".
 * A reverse lookup by text therefore cannot tell these pairs apart.
 */
package br.com.pelretra.mipethernet.uteis.enums;

public enum CamposEnum {
    /**
     * ID has no visitor counterpart, so the visitor layout in DispositivosEnum reuses this "uuid"
     * constant.
     */
    ID("uuid"),
    ID_MIP("Id_mip"),
    NOME("Nome_Usuario"),
    CODIGO_CARTAO("Cartao"),
    TAG_UHF("Tag_uhf"),
    SENHA("Senha"),
    CODIGO_CONTROLE("Controle_remoto"),
    TIMESTAMP("Timestamp"),
    EMAIl("E_mail"),
    UNIDADE("Unidade"),
    RG("RG"),
    CPF("CPF"),
    CELULAR("Telefone_celular"),
    MATRICULA("Matricula"),
    ESTADO("Estado"),
    DIA_INICIO("Data_inicial_Validade"),
    DIA_FIM("Data_Final_Validade"),
    OBSERVACAO("Observacoes"),
    TIPO_USUARIO("Tipo_Usuario"),
    GRUPO_PONTOS_ACESSOS("Grupo_de_pontos_de_acesso"),
    DEPARTAMENTO("Departamento"),
    NUM_DIGITAL("num_digital"),
    BIOMETRIA("Biometria"),
    FOTO("Foto"),
    MODELO_DIGITAL("modelo_digital"),
    ORIGEM("Origem"),
    TAMANHO_CARTAO("Cartao_quantidade_bits"),
    TAMANHO_TAG_UHF("Tag_uhf_quantidade_bits"),

    //Campos de cadastro de vistante.
    ID_MIP_VISITANTE("id_mip"),
    /**
     * Visitor names differ from the resident ones by more than case in several places, for example
     * "visitante" versus "Nome_Usuario" and "biometria_digital" versus "Biometria".
     */
    NOME_VISITANTE("visitante"),
    CODIGO_CARTAO_VISITANTE("cartao"),
    TAG_UHF_VISITANTE("tag_uhf"),
    SENHA_VISITANTE("senha"),
    CODIGO_CONTROLE_VISITANTE("controle_remoto"),
    TIMESTAMP_VISITANTE("timestamp"),
    EMAIl_VISITANTE("email"),
    UNIDADE_VISITANTE("unidade"),
    CELULAR_VISITANTE("telefone_celular"),
    RG_VISITANTE("rg"),
    CPF_VISITANTE("cpf"),
    MATRICULA_VISITANTE("matricula"),
    ESTADO_VISITANTE("estado"),
    DIA_INICIO_VISITANTE("data_inicial"),
    DIA_FIM_VISITANTE("data_final"),
    OBSERVACAO_VISITANTE("observacoes"),
    TIPO_USUARIO_VISITANTE("tipo_usuario"),
    GRUPO_PONTOS_ACESSOS_VISITANTE("grupo_de_pontos_de_acesso"),
    DEPARTAMENTO_VISITANTE("departamento"),
    NUM_DIGITAL_VISITANTE("num_digital"),
    BIOMETRIA_VISITANTE("biometria_digital"),
    FOTO_VISITANTE("foto"),
    MODELO_DIGITAL_VISITANTE("modelo_digital"),
    ORIGEM_VISITANTE("origem"),
    TAMANHO_CARTAO_VISITANTE("tamanho_cartao"),
    TAMANHO_TAG_UHF_VISITANTE("tamanho_tag_uhf");

    /**
     * Set once by the constructor, and nothing in this enum reassigns it.
     */
    private String campo;

    CamposEnum(String campo) {
        this.campo =campo;
    }

    public String getCampo() {
        return campo;
    }
}
