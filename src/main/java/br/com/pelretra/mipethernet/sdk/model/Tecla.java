/*
 * Models a key on a device: which of five keys it is, the Dispositivo it belongs to, and which of
 * eight outputs it drives. The two nested enums translate between their constants and integer
 * codes. Key codes are zero-based and equal each constant's ordinal. Output codes are one-based,
 * so an output's code is its ordinal plus one. Instances are plain holders whose fields start null
 * and are filled through the setters.
 */
package br.com.pelretra.mipethernet.sdk.model;

public class Tecla extends BaseModel {

    private MIPTeclasOpcao tecla;
    private Dispositivo dispositivo;
    private SaidaDispositivo identificadorSaida;

    public static enum MIPTeclasOpcao {
        TECLA_ACIONAMENTO_1,
        TECLA_ACIONAMENTO_2,
        TECLA_ACIONAMENTO_3,
        TECLA_ACIONAMENTO_4,
        TECLA_ACIONAMENTO_5;

        /**
         * Maps a zero-based code to a key through values(). For example 3 gives
         * TECLA_ACIONAMENTO_4, and anything above 4 gives null. A negative code is not checked,
         * and indexing the array with it throws ArrayIndexOutOfBoundsException.
         */
        public static MIPTeclasOpcao getMIPTeclasOpcao(int valor) {
            if (valor > MIPTeclasOpcao.TECLA_ACIONAMENTO_5.ordinal()) {
                return null;
            } else {
                return MIPTeclasOpcao.values()[valor];
            }
        }

        /**
         * Inverse of getMIPTeclasOpcao, so a round trip returns the same constant; for example
         * TECLA_ACIONAMENTO_2 gives 1 and 1 gives TECLA_ACIONAMENTO_2.
         */
        public int getValor() {
            switch (this) {
                case TECLA_ACIONAMENTO_1:
                    return 0;
                case TECLA_ACIONAMENTO_2:
                    return 1;
                case TECLA_ACIONAMENTO_3:
                    return 2;
                case TECLA_ACIONAMENTO_4:
                    return 3;
                case TECLA_ACIONAMENTO_5:
                    return 4;
                default:
                    return 5;
            }
        }
    }

    public static enum SaidaDispositivo {
        SAIDA_1,
        SAIDA_2,
        SAIDA_3,
        SAIDA_4,
        SAIDA_5,
        SAIDA_6,
        SAIDA_7,
        SAIDA_8;

        public int getValor() {
            switch (this) {
                case SAIDA_1:
                    return 1;
                case SAIDA_2:
                    return 2;
                case SAIDA_3:
                    return 3;
                case SAIDA_4:
                    return 4;
                case SAIDA_5:
                    return 5;
                case SAIDA_6:
                    return 6;
                case SAIDA_7:
                    return 7;
                case SAIDA_8:
                    return 8;
                default:
                    return 0;
            }
        }

        /**
         * Inverse of getValor using one-based codes: 3 gives SAIDA_3, while 0, negatives and
         * anything above 8 give null, so callers must handle a null result.
         */
        public static SaidaDispositivo getSaidaDispositivo(int valor) {
            switch (valor) {
                case 1:
                    return SaidaDispositivo.SAIDA_1;
                case 2:
                    return SaidaDispositivo.SAIDA_2;
                case 3:
                    return SaidaDispositivo.SAIDA_3;
                case 4:
                    return SaidaDispositivo.SAIDA_4;
                case 5:
                    return SaidaDispositivo.SAIDA_5;
                case 6:
                    return SaidaDispositivo.SAIDA_6;
                case 7:
                    return SaidaDispositivo.SAIDA_7;
                case 8:
                    return SaidaDispositivo.SAIDA_8;
                default:
                    return null;
            }
        }
    }

    public Tecla.MIPTeclasOpcao getTecla() {
        return tecla;
    }

    public void setTecla(Tecla.MIPTeclasOpcao tecla) {
        this.tecla = tecla;
    }

    public Dispositivo getDispositivo() {
        return dispositivo;
    }

    public void setDispositivo(Dispositivo dispositivo) {
        this.dispositivo = dispositivo;
    }

    public SaidaDispositivo getIdentificadorSaida() {
        return identificadorSaida;
    }

    public void setIdentificadorSaida(SaidaDispositivo identificadorSaida) {
        this.identificadorSaida = identificadorSaida;
    }

}
