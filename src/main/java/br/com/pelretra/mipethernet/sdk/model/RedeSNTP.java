/*
 * Keeps the time-sync settings: whether sync is on, whether daylight saving applies, a
 * whole-number time-zone offset and the server name. A new instance has a default server and
 * offset and both switches INATIVO. The setters store values as given, with no range check on the
 * offset or format check on the server name.
 */
package br.com.pelretra.mipethernet.sdk.model;

import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

public class RedeSNTP extends BaseModel {
    private StatusSistema sntpStatus;
    private StatusSistema sntpHorarioVerao;
    /**
     * A whole number, so offsets that are not integral cannot be stored; negative values are
     * allowed, as the default of -3 shows.
     */
    private Integer sntpFuso;
    private String sntpNomeServidor;

    public RedeSNTP() {
        sntpNomeServidor = "a.st1.ntp.br";
        sntpFuso = -3;
        this.sntpStatus = StatusSistema.INATIVO;
        this.sntpHorarioVerao = StatusSistema.INATIVO;
    }

    public StatusSistema getSNTPHorarioVerao() {
        return sntpHorarioVerao;
    }

    public StatusSistema getSNTPStatus() {
        return sntpStatus;
    }

    public Integer getSNTPFuso() {
        return sntpFuso;
    }

    public String getSNTPNomeServidor() {
        return sntpNomeServidor;
    }

    public void setSNTPNomeServidor(String sntpNomeServidor) {
        this.sntpNomeServidor = sntpNomeServidor;
    }

    public void setSNTPHorarioVerao(StatusSistema sntpHorarioVerao) {
        this.sntpHorarioVerao = sntpHorarioVerao;
    }

    public void setSNTPStatus(StatusSistema sntpStatus) {
        this.sntpStatus = sntpStatus;
    }

    public void setSNTPFuso(Integer sntpFuso) {
        this.sntpFuso = sntpFuso;
    }
}
