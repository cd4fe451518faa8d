/*
 * Holds the alert settings: an intermittence interval, optional start and end times, how the alert
 * is cleared and which output fires, with enums that convert raw ints to constants. A new instance
 * starts with interval TEMPO_0, both ways of clearing allowed, no output and inherited status
 * INATIVO. The two times stay null until they are set.
 */
package br.com.pelretra.mipethernet.sdk.model;

import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import java.util.Date;

public class PorteiroAlerta extends BaseModel {
    public enum FormaDesativacao {
        BOTAO_CANCELAR_MIP,
        CHAVEIRO_TAG,
        BOTAO_CANCELAR_E_CHAVEIRO_TAG;

        /**
         * Pure ordinal lookup with no clamping: only 0 to 2 are accepted, and any other value
         * makes the array access throw ArrayIndexOutOfBoundsException, unlike getSaidaAtivacao
         * below.
         */
        public static FormaDesativacao getFormaDesativacao(int value) {
            return values()[value];
        }
    }

    public enum SaidaAtivacao {
        SAIDA_1,
        SAIDA_2,
        NENHUM;

        /**
         * Values above 2 collapse to NENHUM, so 8 yields NENHUM; negatives still throw
         * ArrayIndexOutOfBoundsException.
         */
        public static SaidaAtivacao getSaidaAtivacao(int value) {
            if(value > NENHUM.ordinal()) {
                return NENHUM;
            }

            return values()[value];
        }
    }

    public enum TempoIntermitencia {
        TEMPO_0,
        TEMPO_15,
        TEMPO_30,
        TEMPO_45,
        TEMPO_60,
        TEMPO_75,
        TEMPO_90,
        TEMPO_105,
        TEMPO_120;

        /**
         * Returns the number in the constant's name, which is fifteen times the ordinal; for
         * example, TEMPO_45 has ordinal 3 and gives 45.
         */
        public int getValor() {
            switch (this) {
                case TEMPO_0:
                    return 0;
                case TEMPO_15:
                    return 15;
                case TEMPO_30:
                    return 30;
                case TEMPO_45:
                    return 45;
                case TEMPO_60:
                    return 60;
                case TEMPO_75:
                    return 75;
                case TEMPO_90:
                    return 90;
                case TEMPO_105:
                    return 105;
                case TEMPO_120:
                    return 120;
                default:
                    return 0;
            }
        }

        /**
         * Accepts only exact multiples of 15 from 0 to 120. Anything else, such as 20 or 135,
         * falls back to TEMPO_0 rather than rounding to the nearest step.
         */
        public static TempoIntermitencia getTempoIntermitencia(int valor) {
            switch (valor) {
                case 0:
                    return TEMPO_0;
                case 15:
                    return TEMPO_15;
                case 30:
                    return TEMPO_30;
                case 45:
                    return TEMPO_45;
                case 60:
                    return TEMPO_60;
                case 75:
                    return TEMPO_75;
                case 90:
                    return TEMPO_90;
                case 105:
                    return TEMPO_105;
                case 120:
                    return TEMPO_120;
                default:
                    return TEMPO_0;
            }
        }
    }

    private TempoIntermitencia tempoIntermitencia;
    /**
     * The start and end times have no default and stay null until set; nothing here checks that
     * the start comes before the end.
     */
    private Date horaInicio;
    private Date horaFim;
    private FormaDesativacao desativacao;
    private SaidaAtivacao saidaAtivacao;

    public PorteiroAlerta() {
        tempoIntermitencia = TempoIntermitencia.TEMPO_0;
        desativacao = FormaDesativacao.BOTAO_CANCELAR_E_CHAVEIRO_TAG;
        saidaAtivacao = SaidaAtivacao.NENHUM;
        status = StatusSistema.INATIVO;
    }

    public FormaDesativacao getDesativacao() {
        return desativacao;
    }

    public void setDesativacao(FormaDesativacao desativacao) {
        this.desativacao = desativacao;
    }

    public SaidaAtivacao getSaidaAtivacao() {
        return saidaAtivacao;
    }

    public void setSaidaAtivacao(SaidaAtivacao saidaAtivacao) {
        this.saidaAtivacao = saidaAtivacao;
    }

    public TempoIntermitencia getTempoIntermitencia() {
        return tempoIntermitencia;
    }

    public void setTempoIntermitencia(TempoIntermitencia tempoIntermitencia) {
        this.tempoIntermitencia = tempoIntermitencia;
    }

    public Date getHoraInicio() {
        return horaInicio;
    }

    public void setHoraInicio(Date horaInicio) {
        this.horaInicio = horaInicio;
    }

    public Date getHoraFim() {
        return horaFim;
    }

    public void setHoraFim(Date horaFim) {
        this.horaFim = horaFim;
    }
}
