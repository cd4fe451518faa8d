/*
 * Lists resource kinds, each with a one-byte code, and groups some of them into two lists. Codes
 * 0x00 to 0x1D equal the declaration order, and getTipoRecurso relies on this to index values().
 * INDEFINIDO stays last with 0xFF.
 */
package br.com.pelretra.mipethernet.sdk.model.enums;

import java.util.Arrays;
import java.util.List;

public enum TipoRecurso {

    SENHA(0x00),
    TAG(0x01),
    RF(0x02),
    APARTAMENTO(0x03),
    BOTOEIRA(0x04),
    REMOTAMENTE(0x05),
    TEMPLATE(0x06),
    CHAMADA(0x07),
    ARQUIVO_CONDOMINIO(0x08),
    ARQUIVO_CONFIG(0x09),
    ARQUIVO_DISPOSITIVO(0x0A),
    ARQUIVO_RF(0x0B),
    ARQUIVO_TAG(0x0C),
    ARQUIVO_RELACAO(0x0D),
    ARQUIVO_VEICULO(0x0E),
    ARQUIVO_STATUSM(0x0F),
    ARQUIVO_USUARIO(0x10),
    ARQUIVO_TEMPLATE(0x11),
    ARQUIVO_CFGNETWORK(0x12),
    ARQUIVO_FERIADO(0x13),
    ARQUIVO_USUARIO_VISITANTE(0x14),
    ARQUIVO_RF_VISITANTE(0x15),
    ARQUIVO_TAG_VISITANTE(0x16),
    ARQUIVO_TEMPLATE_VISITANTE(0x17),
    INCLUSAO_TODOS_USUARIOS(0x18),
    EXCLUSAO_TODOS_USUARIOS(0x19),
    CARONA_XRE(0x1A),
    FACE(0x1B),
    ARQUIVO_FACIAL(0x1C),
    ARQUIVO_FACIAL_VISITANTE(0x1D),

    INDEFINIDO(0xFF);

    private int valor;

    TipoRecurso(int valor){
        this.valor = valor;
    }

    public int getValor() {
        return valor;
    }

    /**
     * Any value above 29 (INDEFINIDO's ordinal of 30, minus one), for example 0xFF, gives
     * INDEFINIDO. Values 0 to 29 index values(), so 0x1B gives FACE. A new constant has to go
     * before INDEFINIDO and take the next free code.
     */
    public static TipoRecurso getTipoRecurso(int valor){
        if (valor > INDEFINIDO.ordinal() - 1)
            return INDEFINIDO;

        return TipoRecurso.values()[valor];
    }

    /**
     * Returns the constant just before INDEFINIDO, which is now ARQUIVO_FACIAL_VISITANTE at index
     * 29.
     */
    public static TipoRecurso getUltimoTipoRecurso() {
        return getTipoRecurso(INDEFINIDO.ordinal() - 1);
    }

    /**
     * INDEFINIDO's 0xFF becomes -1 after the cast; every other code is below 128 and keeps its
     * value.
     */
    public byte getByteValor() {
        return (byte)getValor();
    }

    public static List<TipoRecurso> getListaRecursoEventoAcesso() {
        return Arrays.asList(
                SENHA,
                TAG,
                RF,
                APARTAMENTO,
                BOTOEIRA,
                REMOTAMENTE,
                TEMPLATE,
                CARONA_XRE,
                FACE);
    }

    /**
     * Holds the 18 ARQUIVO_ kinds plus INCLUSAO_TODOS_USUARIOS and EXCLUSAO_TODOS_USUARIOS, in a
     * fixed-size list.
     */
    public static List<TipoRecurso> getListaRecursoAtualizacaoArquivo() {
        return Arrays.asList(
                ARQUIVO_CONDOMINIO,
                ARQUIVO_CONFIG,
                ARQUIVO_DISPOSITIVO,
                ARQUIVO_RF,
                ARQUIVO_TAG,
                ARQUIVO_RELACAO,
                ARQUIVO_VEICULO,
                ARQUIVO_STATUSM,
                ARQUIVO_USUARIO,
                ARQUIVO_TEMPLATE,
                ARQUIVO_CFGNETWORK,
                ARQUIVO_FERIADO,
                ARQUIVO_USUARIO_VISITANTE,
                ARQUIVO_RF_VISITANTE,
                ARQUIVO_TAG_VISITANTE,
                ARQUIVO_TEMPLATE_VISITANTE,
                ARQUIVO_FACIAL,
                ARQUIVO_FACIAL_VISITANTE,
                INCLUSAO_TODOS_USUARIOS,
                EXCLUSAO_TODOS_USUARIOS);
    }


}
