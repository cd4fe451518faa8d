package br.com.pelretra.mipethernet.sdk.model;

import java.util.Calendar;
import java.util.Date;

/**
 * Contem as informações base para pegar eventos
 **/

public class InfoEvento extends BaseModel {

    /**
     * Data do evento inicial
     *
     * @see #setDataEventoInicial(Date)
     */
    private Date dataEventoInicial;
    /**
     * Data do evento final
     *
     * @see #setDataEventoFinal(Date)
     */
    private Date dataEventoFinal;

    /**
     * Quantidade de eventos (utilizado para informar quantos eventos o comunicador suporta recuperar por vez)
     *
     * @see #setQuantidadeEventos(Long)
     */
    private Long quantidadeEventos;

    /**
     * Quantidade de eventos dos dispositivo, caso seja utilizado DataEvento será considerado a quantidade
     *
     * @see #setQuantidadeEventosDispositivos(Long)
     */
    private Long quantidadeEventosDispositivos;

    /**
     * Id inicial do evento
     *
     * @see #setIdEventoInicial(Long)
     */
    private Long idEventoInicial;

    /**
     * Id final do evento
     *
     * @see #setIdEventoFinal(Long)
     */
    private Long idEventoFinal;

    /**
     * Buscar data e hora inicial do evento
     *
     * @return Data e hora inicial do evento
     */
    public Date getDataEventoInicial() {
        return dataEventoInicial;
    }

    /**
     * Definir a data e hora inicial do evento
     *
     * @param dataEventoInicial Data e hora inicial do evento
     */
    public void setDataEventoInicial(Date dataEventoInicial) {
        // Milliseconds are cleared so only whole seconds are kept; for example, 10:15:30.789
        // becomes 10:15:30.000. A new Date is stored, so later changes to the caller's Date do not
        // reach this field.
        if (dataEventoInicial != null) {
            Calendar calendario = Calendar.getInstance();
            calendario.setTime(dataEventoInicial);
            calendario.set(Calendar.MILLISECOND, 0);
            this.dataEventoInicial = calendario.getTime();
        } else {
            // A null argument clears the bound instead of throwing.
            this.dataEventoInicial = null;
        }
    }

    /**
     * Buscar data e hora final do evento
     *
     * @return Data e hora final do evento
     */
    public Date getDataEventoFinal() {
        return dataEventoFinal;
    }

    /**
     * Definir data e hora final do evento
     *
     * @param dataEventoFinal Data e hora final do evento
     */
    public void setDataEventoFinal(Date dataEventoFinal) {
        // Truncated to whole seconds like the initial date. Nothing checks that it falls after
        // dataEventoInicial.
        if (dataEventoFinal != null) {
            Calendar calendario = Calendar.getInstance();
            calendario.setTime(dataEventoFinal);
            calendario.set(Calendar.MILLISECOND, 0);
            this.dataEventoFinal = calendario.getTime();
        } else {
            this.dataEventoFinal = null;
        }
    }

    /**
     * Buscar quantidade de eventos recuperados
     *
     * @return Quantidade de eventos recuperados
     */
    public Long getQuantidadeEventos() {
        return quantidadeEventos;
    }

    /**
     * Definir quantidade de eventos recuperados
     *
     * @param quantidadeEventos Quantidade de eventos recuperados
     */
    public void setQuantidadeEventos(Long quantidadeEventos) {
        // The field is a boxed Long, so null means unset. No range check is made, so zero or
        // negative counts are stored as given.
        this.quantidadeEventos = quantidadeEventos;
    }

    /**
     * Buscar quantidade de eventos em memória do dispositivo
     *
     * @return Quantidade de eventos em memória do dispositivo
     */
    public Long getQuantidadeEventosDispositivos() {
        return quantidadeEventosDispositivos;
    }

    /**
     * Definir quantidade de eventos em memória do dispositivo
     *
     * @param quantidadeEventosDispositivos Quantidade de eventos em memória do dispositivo
     */
    public void setQuantidadeEventosDispositivos(Long quantidadeEventosDispositivos) {
        this.quantidadeEventosDispositivos = quantidadeEventosDispositivos;
    }

    /**
     * Buscar Id inicial do evento
     *
     * @return Id inicial do evento
     */
    public Long getIdEventoInicial() {
        return idEventoInicial;
    }

    /**
     * Definir id inicial do evento
     *
     * @param idEventoInicial id inicial do evento
     */
    public void setIdEventoInicial(Long idEventoInicial) {
        // The id range is independent of the date range, and neither setter clears or checks the
        // other.
        this.idEventoInicial = idEventoInicial;
    }

    /**
     * Buscar Id final do evento
     *
     * @return Id final do evento
     */
    public Long getIdEventoFinal() {
        return idEventoFinal;
    }

    /**
     * Definir Id final do evento
     *
     * @param idEventoFinal Id final do evento
     */
    public void setIdEventoFinal(Long idEventoFinal) {
        this.idEventoFinal = idEventoFinal;
    }
}
