/*
 * Names file types and converts them to and from numeric codes. Codes 0 to 16 follow declaration
 * order, while TEMPO_TODOS_ARQUIVOS takes 255 (0xFF) and also absorbs unknown codes. getValor and
 * getByteValor give the code as an int or a byte, and getTipo and getTipoPorHexa turn a code back
 * into a constant. getTiposArquivos lists the other types. The four switches repeat one table, so
 * a new type needs the same code in each of them and an entry in the list.
 */
package br.com.pelretra.mipethernet.sdk.model.enums;

import java.util.Arrays;
import java.util.List;

public enum TipoArquivo {

    TEMPO_CONDOMINIO,
    TEMPO_CONFIG,
    TEMPO_DISPOSITIVO,
    TEMPO_CONTROLE_RF,
    TEMPO_CHAVEIRO_TAG,
    TEMPO_RELACAO,
    TEMPO_VEICULO,
    TEMPO_STATUSSM,
    TEMPO_USUARIO,
    TEMPO_TEMPLATE,
    TEMPO_REDE,
    TEMPO_FERIADO,
    TEMPO_USUARIO_VISITANTE,
    TEMPO_CONTROLE_RF_VISITANTE,
    TEMPO_CHAVEIRO_TAG_VISITANTE,
    TEMPO_TEMPLATE_VISITANTE,
    TEMPO_FACE,
    /**
     * The only constant left out of getTiposArquivos, and the fallback for every unknown code in
     * getTipo and getTipoPorHexa.
     */
    TEMPO_TODOS_ARQUIVOS;

    /**
     * Returns a new fixed-size list of the 17 types with codes 0 to 16, in code order, without
     * TEMPO_TODOS_ARQUIVOS. Arrays.asList rejects add and remove, so a caller that needs to grow
     * the list must copy it first.
     */
    public static List<TipoArquivo> getTiposArquivos() {
        return Arrays.asList(TEMPO_CONDOMINIO,
                            TEMPO_CONFIG,
                            TEMPO_DISPOSITIVO,
                            TEMPO_CONTROLE_RF,
                            TEMPO_CHAVEIRO_TAG,
                            TEMPO_RELACAO,
                            TEMPO_VEICULO,
                            TEMPO_STATUSSM,
                            TEMPO_USUARIO,
                            TEMPO_TEMPLATE,
                            TEMPO_REDE,
                            TEMPO_FERIADO,
                            TEMPO_USUARIO_VISITANTE,
                            TEMPO_CONTROLE_RF_VISITANTE,
                            TEMPO_CHAVEIRO_TAG_VISITANTE,
                            TEMPO_TEMPLATE_VISITANTE,
                            TEMPO_FACE);
    }

    /**
     * Gives the code as an int. From TEMPO_CONDOMINIO to TEMPO_FACE it equals ordinal(), so
     * TEMPO_REDE gives 10. TEMPO_TODOS_ARQUIVOS gives 255, not its ordinal of 17.
     */
    public int getValor() {
        switch (this) {
            case TEMPO_CONDOMINIO:
                return 0;
            case TEMPO_CONFIG:
                return 1;
            case TEMPO_DISPOSITIVO:
                return 2;
            case TEMPO_CONTROLE_RF:
                return 3;
            case TEMPO_CHAVEIRO_TAG:
                return 4;
            case TEMPO_RELACAO:
                return 5;
            case TEMPO_VEICULO:
                return 6;
            case TEMPO_STATUSSM:
                return 7;
            case TEMPO_USUARIO:
                return 8;
            case TEMPO_TEMPLATE:
                return 9;
            case TEMPO_REDE:
                return 10;
            case TEMPO_FERIADO:
                return 11;
            case TEMPO_USUARIO_VISITANTE:
                return 12;
            case TEMPO_CONTROLE_RF_VISITANTE:
                return 13;
            case TEMPO_CHAVEIRO_TAG_VISITANTE:
                return 14;
            case TEMPO_TEMPLATE_VISITANTE:
                return 15;
            case TEMPO_FACE:
                return 16;
            case TEMPO_TODOS_ARQUIVOS:
                return 255;
            // Every constant has its own case above, so this branch only matters if a constant is
            // added without a case.
            default:
                return 255;
        }
    }

    /**
     * Gives the same codes as a byte. 255 does not fit a signed byte, so TEMPO_TODOS_ARQUIVOS
     * returns -1, which has the same bit pattern, 0xFF.
     */
    public byte getByteValor() {
        switch (this) {
            case TEMPO_CONDOMINIO:
                return 0;
            case TEMPO_CONFIG:
                return 1;
            case TEMPO_DISPOSITIVO:
                return 2;
            case TEMPO_CONTROLE_RF:
                return 3;
            case TEMPO_CHAVEIRO_TAG:
                return 4;
            case TEMPO_RELACAO:
                return 5;
            case TEMPO_VEICULO:
                return 6;
            case TEMPO_STATUSSM:
                return 7;
            case TEMPO_USUARIO:
                return 8;
            case TEMPO_TEMPLATE:
                return 9;
            case TEMPO_REDE:
                return 10;
            case TEMPO_FERIADO:
                return 11;
            case TEMPO_USUARIO_VISITANTE:
                return 12;
            case TEMPO_CONTROLE_RF_VISITANTE:
                return 13;
            case TEMPO_CHAVEIRO_TAG_VISITANTE:
                return 14;
            case TEMPO_TEMPLATE_VISITANTE:
                return 15;
            case TEMPO_FACE:
                return 16;
            case TEMPO_TODOS_ARQUIVOS:
                return -1;
            default:
                return -1;
        }
    }

    /**
     * Reverse of getValor: 0 to 16 give the matching type, and 255 gives TEMPO_TODOS_ARQUIVOS, as
     * does any other value such as 17. A -1 from getByteValor also lands in the default and maps
     * back to TEMPO_TODOS_ARQUIVOS. The result ignores the receiver, so any constant can be used
     * to call it.
     */
    public TipoArquivo getTipo(int valor){

        switch (valor){
            case 0:
                return TEMPO_CONDOMINIO;
            case 1:
                return TEMPO_CONFIG;
            case 2:
                return TEMPO_DISPOSITIVO;
            case 3:
                return TEMPO_CONTROLE_RF;
            case 4:
                return TEMPO_CHAVEIRO_TAG;
            case 5:
                return TEMPO_RELACAO;
            case 6:
                return TEMPO_VEICULO;
            case 7:
                return TEMPO_STATUSSM;
            case 8:
                return TEMPO_USUARIO;
            case 9:
                return TEMPO_TEMPLATE;
            case 10:
                return TEMPO_REDE;
            case 11:
                return TEMPO_FERIADO;
            case 12:
                return TEMPO_USUARIO_VISITANTE;
            case 13:
                return TEMPO_CONTROLE_RF_VISITANTE;
            case 14:
                return TEMPO_CHAVEIRO_TAG_VISITANTE;
            case 15:
                return TEMPO_TEMPLATE_VISITANTE;
            case 16:
                return TEMPO_FACE;
            case 255:
                return TEMPO_TODOS_ARQUIVOS;
            default:
                return TEMPO_TODOS_ARQUIVOS;
        }
    }

    /**
     * Same table as getTipo written in hexadecimal, where 0x0A is 10 and 0x10 is 16, so both
     * methods return the same constant for every input.
     */
    public TipoArquivo getTipoPorHexa(int valor){

        switch (valor){
            case 0x00:
                return TEMPO_CONDOMINIO;
            case 0x01:
                return TEMPO_CONFIG;
            case 0x02:
                return TEMPO_DISPOSITIVO;
            case 0x03:
                return TEMPO_CONTROLE_RF;
            case 0x04:
                return TEMPO_CHAVEIRO_TAG;
            case 0x05:
                return TEMPO_RELACAO;
            case 0x06:
                return TEMPO_VEICULO;
            case 0x07:
                return TEMPO_STATUSSM;
            case 0x08:
                return TEMPO_USUARIO;
            case 0x09:
                return TEMPO_TEMPLATE;
            case 0x0A:
                return TEMPO_REDE;
            case 0x0B:
                return TEMPO_FERIADO;
            case 0x0C:
                return TEMPO_USUARIO_VISITANTE;
            case 0x0D:
                return TEMPO_CONTROLE_RF_VISITANTE;
            case 0x0E:
                return TEMPO_CHAVEIRO_TAG_VISITANTE;
            case 0x0F:
                return TEMPO_TEMPLATE_VISITANTE;
            case 0x10:
                return TEMPO_FACE;
            case 0xFF:
                return TEMPO_TODOS_ARQUIVOS;
            default:
                return TEMPO_TODOS_ARQUIVOS;
        }
    }
}
