/*
 * Defines device layouts as ordered lists of CamposEnum fields, one for resident records and one
 * for visitor records. The order given to each constant is the order getCampos returns.
 * getNomeArquivo adds a file name for the resident layout only.
 */
package br.com.pelretra.mipethernet.uteis.enums;

import static br.com.pelretra.mipethernet.uteis.enums.CamposEnum.*;

public enum DispositivosEnum {

    /**
     * Starts with ID and ends with ID_MIP. The 26 fields between them follow the CamposEnum
     * declaration order.
     */
    INCONTROL(ID, NOME, CODIGO_CARTAO, TAG_UHF, SENHA, CODIGO_CONTROLE, TIMESTAMP, EMAIl, UNIDADE, RG, CPF, CELULAR, MATRICULA, ESTADO, DIA_INICIO,
            DIA_FIM, OBSERVACAO, TIPO_USUARIO, GRUPO_PONTOS_ACESSOS, DEPARTAMENTO, NUM_DIGITAL,
            BIOMETRIA, FOTO, MODELO_DIGITAL, ORIGEM, TAMANHO_CARTAO, TAMANHO_TAG_UHF, ID_MIP),

    /**
     * Matches INCONTROL position for position, with visitor fields, but keeps the shared ID
     * constant first.
     */
    INCONTROL_VISITANTE(ID, NOME_VISITANTE, CODIGO_CARTAO_VISITANTE, TAG_UHF_VISITANTE, SENHA_VISITANTE, CODIGO_CONTROLE_VISITANTE, TIMESTAMP_VISITANTE, EMAIl_VISITANTE, UNIDADE_VISITANTE, RG_VISITANTE, CPF_VISITANTE, CELULAR_VISITANTE, MATRICULA_VISITANTE, ESTADO_VISITANTE, DIA_INICIO_VISITANTE,
            DIA_FIM_VISITANTE, OBSERVACAO_VISITANTE, TIPO_USUARIO_VISITANTE, GRUPO_PONTOS_ACESSOS_VISITANTE, DEPARTAMENTO_VISITANTE, NUM_DIGITAL_VISITANTE,
            BIOMETRIA_VISITANTE, FOTO_VISITANTE, MODELO_DIGITAL_VISITANTE, ORIGEM_VISITANTE, TAMANHO_CARTAO_VISITANTE, TAMANHO_TAG_UHF_VISITANTE, ID_MIP_VISITANTE);

    private CamposEnum[] campos;

   DispositivosEnum(CamposEnum... campos) {
        this.campos = campos;
    }

    /**
     * Returns the stored varargs array itself, so a caller that writes into it changes the layout
     * for all later callers.
     */
    public CamposEnum[] getCampos() {
        return campos;
    }

    /**
     * Only INCONTROL has a file name. INCONTROL_VISITANTE and any constant added later fall to the
     * default and get an empty string.
     */
    public String getNomeArquivo() {
       switch (this) {
           case INCONTROL: return "usuarios_sga_incontrol.csv";
           default: return "";
       }
    }
}
