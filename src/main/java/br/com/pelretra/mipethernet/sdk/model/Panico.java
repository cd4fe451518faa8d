/*
 * Describes the panic settings as a set of nested enums plus one BaseModel subclass whose
 * constructor gives every setting a default, with id 1 and status ATIVO. Each enum turns a raw int
 * into a constant with a static lookup and, where the int differs from the ordinal, back with
 * getValor. The lookups differ on values past the last constant: some clamp to the last constant
 * and others fall back to a default. The setters store what they receive, except
 * setTempoAcionamento, which replaces TEMPO_10 with TEMPO_8.
 */
package br.com.pelretra.mipethernet.sdk.model;

import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import java.util.Arrays;
import java.util.List;

public class Panico extends BaseModel {
    public enum DesativacaoPanico {
        BOTAO_CANCELAR_MIP,
        CHAVEIRO_TAG,
        BOTAO_CANCELAR_E_CHAVEIRO_TAG;

        /**
         * Treats the int as an ordinal and clamps anything above 2 to
         * BOTAO_CANCELAR_E_CHAVEIRO_TAG; for example, 7 yields that constant and 1 yields
         * CHAVEIRO_TAG. Negative values are not clamped and make the array access throw
         * ArrayIndexOutOfBoundsException.
         */
        public static DesativacaoPanico getDesativacaoPanico(int value) {
            if(value > BOTAO_CANCELAR_E_CHAVEIRO_TAG.ordinal()) {
                return BOTAO_CANCELAR_E_CHAVEIRO_TAG;
            }

            return DesativacaoPanico.values()[value];
        }
    }

    public enum Status {
        DESLIGADO,
        LIGADO;

        /**
         * Maps 0 to DESLIGADO and any value of 1 or more to LIGADO, so 5 reads as LIGADO; a
         * negative value throws ArrayIndexOutOfBoundsException.
         */
        public static Status getStatus(int valor) {
            if(valor > LIGADO.ordinal()) {
                return LIGADO;
            }

            return Status.values()[valor];
        }
    }

    public enum SaidaAtivacaoPanico {
        SAIDA_1,
        SAIDA_2,
        NENHUM;

        /**
         * Ordinal lookup in which anything above 2 becomes NENHUM, so 0 and 1 pick a specific
         * output and 9 means none; negatives throw.
         */
        public static SaidaAtivacaoPanico getSaidaAtivacaoPanico(int value) {
            if (value > NENHUM.ordinal()) {
                return NENHUM;
            }

            return SaidaAtivacaoPanico.values()[value];
        }
    }

    public enum TempoAcionamento {
        TEMPO_0(0),
        TEMPO_1(1),
        TEMPO_2(2),
        TEMPO_3(3),
        TEMPO_4(4),
        TEMPO_5(5),
        TEMPO_6(6),
        TEMPO_7(7),
        TEMPO_8(8),
        TEMPO_9(9),
        TEMPO_10(10);

        private int valor;

        TempoAcionamento(int valor) {
            this.valor = valor;
        }

        public int getValor() {
            return valor;
        }

        /**
         * Works because each constant's valor equals its ordinal, so values()[valor] finds TEMPO_n
         * for n from 0 to 9. Ten and above all clamp to TEMPO_10 (25 gives TEMPO_10), while
         * negatives throw ArrayIndexOutOfBoundsException.
         */
        public static TempoAcionamento getTempoAcionamento(int valor) {
            if(valor >= TEMPO_10.getValor()) {
                return TEMPO_10;
            }
            return values()[valor];
        }

        /**
         * Returns only the five even constants from 0 to 8, so TEMPO_10 is never offered through
         * this list; Arrays.asList gives a fixed-size list that rejects add and remove.
         */
        public static List<TempoAcionamento> getTempoAcionamentoXRE() {
            return Arrays.asList(TEMPO_0, TEMPO_2, TEMPO_4, TEMPO_6, TEMPO_8);
        }

        /**
         * Offers all eleven constants in declaration order, TEMPO_10 included.
         */
        public static List<TempoAcionamento> getTempoAcionamentoXLT() {
            return Arrays.asList(values());
        }
    }

    public enum TeclaAtivacaoPanico {
        NENHUM,
        BOTAO_POWER,
        BOTAO_A,
        BOTAO_C;

        /**
         * The device codes are not ordinals: BOTAO_POWER is 2, BOTAO_A is 3 and BOTAO_C is 12,
         * while NENHUM is 0.
         */
        public int getValor() {
            switch (this) {
                case BOTAO_POWER:
                    return 2;
                case BOTAO_A:
                    return 3;
                case BOTAO_C:
                    return 12;
                case NENHUM:
                default:
                    return 0;
            }
        }

        /**
         * Inverse of getValor, so getTeclaAtivacaoPanico(k.getValor()) returns k for every
         * constant; any code outside 0, 2, 3 and 12, such as 1 or 4, reads as NENHUM instead of
         * throwing.
         */
        public static TeclaAtivacaoPanico getTeclaAtivacaoPanico(int valor) {
            switch (valor) {
                case 2:
                    return BOTAO_POWER;
                case 3:
                    return BOTAO_A;
                case 12:
                    return BOTAO_C;
                case 0:
                default:
                    return NENHUM;
            }
        }
    }

    public enum DigitoPanico {
        DIGITO_1,
        DIGITO_2,
        DIGITO_3,
        DIGITO_4,
        DIGITO_5,
        DIGITO_6,
        DIGITO_7,
        DIGITO_8,
        DIGITO_9;

        /**
         * Maps 1 to 9 onto DIGITO_1 to DIGITO_9; 0, negatives and anything above 9 all fall to
         * DIGITO_1, so the result is never null.
         */
        public static DigitoPanico getDigitoPanico(int valor) {
            switch (valor) {
                case 2:
                    return DIGITO_2;
                case 3:
                    return DIGITO_3;
                case 4:
                    return DIGITO_4;
                case 5:
                    return DIGITO_5;
                case 6:
                    return DIGITO_6;
                case 7:
                    return DIGITO_7;
                case 8:
                    return DIGITO_8;
                case 9:
                    return DIGITO_9;
                case 1:
                default:
                    return DIGITO_1;
            }
        }

        /**
         * Returns the digit itself, one more than the ordinal (DIGITO_4 gives 4), and this value
         * round-trips through getDigitoPanico.
         */
        public int getValor() {
            switch (this) {
                case DIGITO_2:
                    return 2;
                case DIGITO_3:
                    return 3;
                case DIGITO_4:
                    return 4;
                case DIGITO_5:
                    return 5;
                case DIGITO_6:
                    return 6;
                case DIGITO_7:
                    return 7;
                case DIGITO_8:
                    return 8;
                case DIGITO_9:
                    return 9;
                case DIGITO_1:
                default:
                    return 1;
            }
        }
    }

    private DesativacaoPanico desativacaoPanico;
    private Status avisoSonoro;
    private SaidaAtivacaoPanico saidaAtivacao;
    private TempoAcionamento tempoAcionamento;
    private TeclaAtivacaoPanico teclaAtivacao;
    private DigitoPanico digitoPanico;
    private TempoAcionamento tempoAcionamentoTag;
    private boolean panicoPorQuantidadeDeLeitura;

    /**
     * Sets id to 1 and status to ATIVO on the fields inherited from BaseModel, so every new
     * instance carries the same id. Both timing fields start at TEMPO_0, and no activation key is
     * assigned.
     */
    public Panico() {
        this.id = 1L;
        desativacaoPanico = DesativacaoPanico.BOTAO_CANCELAR_E_CHAVEIRO_TAG;
        avisoSonoro = Status.LIGADO;
        saidaAtivacao = SaidaAtivacaoPanico.NENHUM;
        tempoAcionamento = TempoAcionamento.TEMPO_0;
        tempoAcionamentoTag = TempoAcionamento.TEMPO_0;
        panicoPorQuantidadeDeLeitura = false;
        digitoPanico = DigitoPanico.DIGITO_1;
        teclaAtivacao = TeclaAtivacaoPanico.NENHUM;
        this.status = StatusSistema.ATIVO;
    }

    public DesativacaoPanico getDesativacaoPanico() {
        return desativacaoPanico;
    }

    public void setDesativacaoPanico(DesativacaoPanico desativacaoPanico) {
        this.desativacaoPanico = desativacaoPanico;
    }

    public Status getAvisoSonoro() {
        return avisoSonoro;
    }

    public void setAvisoSonoro(Status avisoSonoro) {
        this.avisoSonoro = avisoSonoro;
    }

    public SaidaAtivacaoPanico getSaidaAtivacao() {
        return saidaAtivacao;
    }

    public void setSaidaAtivacao(SaidaAtivacaoPanico saidaAtivacao) {
        this.saidaAtivacao = saidaAtivacao;
    }

    public TempoAcionamento getTempoAcionamento() {
        return tempoAcionamento;
    }

    /**
     * TEMPO_10 is stored as TEMPO_8, so after setTempoAcionamento(TEMPO_10) the getter returns
     * TEMPO_8; every other value, including null, is stored as given. The tag timing setter below
     * performs no such mapping and keeps TEMPO_10.
     */
    public void setTempoAcionamento(TempoAcionamento tempoAcionamento) {
        if (tempoAcionamento == TempoAcionamento.TEMPO_10) {
            this.tempoAcionamento = TempoAcionamento.TEMPO_8;
        } else {
            this.tempoAcionamento = tempoAcionamento;
        }
    }

    public TeclaAtivacaoPanico getTeclaAtivacao() {
        return teclaAtivacao;
    }

    public void setTeclaAtivacao(TeclaAtivacaoPanico teclaAtivacao) {
        this.teclaAtivacao = teclaAtivacao;
    }

    public DigitoPanico getDigitoPanico() {
        return digitoPanico;
    }

    public void setDigitoPanico(DigitoPanico digitoPanico) {
        this.digitoPanico = digitoPanico;
    }

    public TempoAcionamento getTempoAcionamentoTag() {
        return tempoAcionamentoTag;
    }

    public void setTempoAcionamentoTag(TempoAcionamento tempoAcionamentoTag) {
        this.tempoAcionamentoTag = tempoAcionamentoTag;
    }

    public boolean isPanicoPorQuantidadeDeLeitura() {
        return panicoPorQuantidadeDeLeitura;
    }

    public void setPanicoPorQuantidadeDeLeitura(boolean panicoPorQuantidadeDeLeitura) {
        this.panicoPorQuantidadeDeLeitura = panicoPorQuantidadeDeLeitura;
    }
}
