/*
 * Holds only two nested enums: the kinds of report and the filters a report request can carry. It
 * adds no fields to BaseModel, and nothing here ties a filter to a report kind.
 */
package br.com.pelretra.mipethernet.entity.model;

import br.com.pelretra.mipethernet.sdk.model.BaseModel;

public class RelatorioEntity extends BaseModel {
    public static enum TipoRelatorio {
        RELATORIO_DISPOSITIVOS,
        RELATORIO_USUARIOS,
        RELATORIO_EVENTOS,
        RELATORIO_EVENTOS_DISPOSITIVOS
    }
    
    public static enum FiltroRelatorio {
        FILTRO_NOME,
        FILTRO_TIPO,
        FILTRO_NIVEL,
        FILTRO_NUMERO,
        FILTRO_NOME_DISPOSITIVO,
        FILTRO_TIPO_DISPOSITIVO,
        FILTRO_DATA_INICIAL,
        FILTRO_DATA_FINAL,
        FILTRO_APENAS_ATIVOS,
        FILTRO_QUANTIDADE_REGISTRO,
        FILTRO_RECURSO
    }
}
