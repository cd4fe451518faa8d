/*
 * Names one of two outputs and how long it stays active, with an enum that converts between raw
 * ints and outputs. Both fields start null, and tempoAtivo is stored as given with no range check.
 */
package br.com.pelretra.mipethernet.sdk.model;

public class Saida extends BaseModel {
    public enum SaidaEscolhida {
        SAIDA_1,
        SAIDA_2;

        /**
         * Returns null rather than throwing for values above 1, so callers must check the result;
         * negatives still throw ArrayIndexOutOfBoundsException.
         */
        public static SaidaEscolhida getSaida(int valor) {
            if(valor > SAIDA_2.ordinal())  {
                return null;
            }

            return SaidaEscolhida.values()[valor];
        }

        /**
         * Equal to the ordinal for both constants, so getSaida(s.getValor()) gives back s.
         */
        public int getValor() {
            switch (this) {
                case SAIDA_1:
                    return 0;
                case SAIDA_2:
                    return 1;
                default:
                    return 0;
            }
        }
    }

    private SaidaEscolhida saida;
    private Integer tempoAtivo;

    public SaidaEscolhida getSaida() {
        return saida;
    }

    public void setSaida(SaidaEscolhida saida) {
        this.saida = saida;
    }

    public Integer getTempoAtivo() {
        return tempoAtivo;
    }

    public void setTempoAtivo(Integer tempoAtivo) {
        this.tempoAtivo = tempoAtivo;
    }
}
