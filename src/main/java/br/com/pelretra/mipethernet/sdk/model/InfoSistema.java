/*
 * Holds ten Long identifiers on top of BaseModel, each read or replaced through a plain getter and
 * setter pair, with toString printing all of them on one line. Nothing here checks or links the
 * values; the setters accept any Long, including null, which toString then prints as the text
 * null.
 */
package br.com.pelretra.mipethernet.sdk.model;

public class InfoSistema extends BaseModel {
    private Long idEvento;
    private Long idUsuario;
    private Long idDispositivo;
    private Long idChaveiro;
    private Long idControle;
    private Long idTemplate;
    private Long idUsuarioVisitante;
    private Long idChaveiroVisitante;
    private Long idControleVisitante;
    private Long idFace;

    /**
     * Every identifier starts at 0L rather than null, so unboxing a getter result into a long is
     * safe on a new instance; after a setter receives null, that no longer holds for the field
     * concerned.
     */
    public InfoSistema() {
        idEvento = 0L;
        idUsuario = 0L;
        idDispositivo = 0L;
        idChaveiro = 0L;
        idControle = 0L;
        idTemplate = 0L;
        idUsuarioVisitante = 0L;
        idChaveiroVisitante = 0L;
        idControleVisitante = 0L;
        idFace = 0L;
    }

    public Long getIdEvento() {
        return idEvento;
    }

    public void setIdEvento(Long idEvento) {
        this.idEvento = idEvento;
    }

    public Long getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(Long idUsuario) {
        this.idUsuario = idUsuario;
    }

    public Long getIdDispositivo() {
        return idDispositivo;
    }

    public void setIdDispositivo(Long idDispositivo) {
        this.idDispositivo = idDispositivo;
    }

    public Long getIdChaveiro() {
        return idChaveiro;
    }

    public void setIdChaveiro(Long idChaveiro) {
        this.idChaveiro = idChaveiro;
    }

    public Long getIdControle() {
        return idControle;
    }

    public void setIdControle(Long idControle) {
        this.idControle = idControle;
    }

    public Long getIdTemplate() {
        return idTemplate;
    }

    public void setIdTemplate(Long idTemplate) {
        this.idTemplate = idTemplate;
    }

    public Long getIdUsuarioVisitante() {
        return idUsuarioVisitante;
    }

    public void setIdUsuarioVisitante(Long idUsuarioVisitante) {
        this.idUsuarioVisitante = idUsuarioVisitante;
    }

    public Long getIdChaveiroVisitante() {
        return idChaveiroVisitante;
    }

    public void setIdChaveiroVisitante(Long idChaveiroVisitante) {
        this.idChaveiroVisitante = idChaveiroVisitante;
    }

    public Long getIdControleVisitante() {
        return idControleVisitante;
    }

    public void setIdControleVisitante(Long idControleVisitante) {
        this.idControleVisitante = idControleVisitante;
    }

    public Long getIdFace() {
        return idFace;
    }

    public void setIdFace(Long idFace) {
        this.idFace = idFace;
    }

    /**
     * The three visitor fields are printed under keys that put Visitante first (idVisitanteUsuario
     * rather than idUsuarioVisitante), so those printed keys do not match the field or getter
     * names, while the other seven keys do.
     */
    @Override
    public String toString() {
        return "InfoSistema{" +
                "idEvento=" + idEvento +
                ", idUsuario=" + idUsuario +
                ", idDispositivo=" + idDispositivo +
                ", idChaveiro=" + idChaveiro +
                ", idControle=" + idControle +
                ", idTemplate=" + idTemplate +
                ", idVisitanteUsuario=" + idUsuarioVisitante +
                ", idVisitanteChaveiro=" + idChaveiroVisitante +
                ", idVisitanteControle=" + idControleVisitante +
                ", idFace=" + idFace +
                '}';
    }
}
