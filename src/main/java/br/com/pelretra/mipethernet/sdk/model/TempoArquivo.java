/*
 * Carries one Date for each of seventeen kinds of stored data, such as users, templates, devices,
 * holidays and their visitor variants. It also holds a TipoArquivo saying which file kind the
 * object concerns. Every date starts null and is set on its own, so a holder may have only some of
 * them filled. The class has no logic beyond accessors and a toString that lists every field.
 */
package br.com.pelretra.mipethernet.sdk.model;

import br.com.pelretra.mipethernet.sdk.model.enums.TipoArquivo;

import java.util.Date;

public class TempoArquivo extends BaseModel {

    /**
     * Each date field holds the caller's Date reference as given. Date is mutable, so changing
     * that object after a set also changes what the getter returns.
     */
    private Date condominio;
    private Date config;
    private Date dispositivo;
    private Date controleRF;
    private Date chaveiroTAG;
    private Date usuario;
    private Date template;
    private Date rede;
    private Date feriado;
    private Date relacao;
    private Date veiculo;
    private Date statussm;
    /**
     * The four visitor fields are separate from their non-visitor counterparts and are read and
     * written independently of them.
     */
    private Date usuarioVisitante;
    private Date controleRFVisitante;
    private Date chaveiroTAGVisitante;
    private Date templateVisitante;
    private Date face;

    private TipoArquivo tipoArquivo;

    /**
     * Leaves tipoArquivo null along with every date, so callers using this form must call
     * setTipoArquivo themselves if they need the kind.
     */
    public TempoArquivo() {
    }

    /**
     * Sets only the file kind; all seventeen dates still start null.
     */
    public TempoArquivo(TipoArquivo tipoArquivo) {
        this.tipoArquivo = tipoArquivo;
    }

    public Date getCondominio() {
        return condominio;
    }

    public void setCondominio(Date condominio) {
        this.condominio = condominio;
    }

    public Date getConfig() {
        return config;
    }

    public void setConfig(Date config) {
        this.config = config;
    }

    public Date getDispositivo() {
        return dispositivo;
    }

    public void setDispositivo(Date dispositivo) {
        this.dispositivo = dispositivo;
    }

    public Date getControleRF() {
        return controleRF;
    }

    public void setControleRF(Date controleRF) {
        this.controleRF = controleRF;
    }

    public Date getChaveiroTAG() {
        return chaveiroTAG;
    }

    public void setChaveiroTAG(Date chaveiroTAG) {
        this.chaveiroTAG = chaveiroTAG;
    }

    public Date getUsuario() {
        return usuario;
    }

    public void setUsuario(Date usuario) {
        this.usuario = usuario;
    }

    public Date getTemplate() {
        return template;
    }

    public void setTemplate(Date template) {
        this.template = template;
    }

    public TipoArquivo getTipoArquivo() {
        return tipoArquivo;
    }

    /**
     * The kind can be changed after construction, so it is not fixed by the constructor used.
     */
    public void setTipoArquivo(TipoArquivo tipoArquivo) {
        this.tipoArquivo = tipoArquivo;
    }

    public Date getRede() {
        return rede;
    }

    public void setRede(Date rede) {
        this.rede = rede;
    }

    public Date getFeriado() {
        return feriado;
    }

    public void setFeriado(Date feriado) {
        this.feriado = feriado;
    }

    public Date getRelacao() {
        return relacao;
    }

    public void setRelacao(Date relacao) {
        this.relacao = relacao;
    }

    public Date getVeiculo() {
        return veiculo;
    }

    public void setVeiculo(Date veiculo) {
        this.veiculo = veiculo;
    }

    public Date getStatussm() {
        return statussm;
    }

    public void setStatussm(Date statussm) {
        this.statussm = statussm;
    }

    public Date getUsuarioVisitante() {
        return usuarioVisitante;
    }

    public void setUsuarioVisitante(Date usuarioVisitante) {
        this.usuarioVisitante = usuarioVisitante;
    }

    public Date getControleRFVisitante() {
        return controleRFVisitante;
    }

    public void setControleRFVisitante(Date controleRFVisitante) {
        this.controleRFVisitante = controleRFVisitante;
    }

    public Date getChaveiroTAGVisitante() {
        return chaveiroTAGVisitante;
    }

    public void setChaveiroTAGVisitante(Date chaveiroTAGVisitante) {
        this.chaveiroTAGVisitante = chaveiroTAGVisitante;
    }

    public Date getTemplateVisitante() {
        return templateVisitante;
    }

    public void setTemplateVisitante(Date templateVisitante) {
        this.templateVisitante = templateVisitante;
    }

    public Date getFace() {
        return face;
    }

    public void setFace(Date face) {
        this.face = face;
    }

    /**
     * Concatenates every date in declaration order, with tipoArquivo last. Unset dates appear as
     * the text null, and set ones use Date.toString, so the output depends on the default time
     * zone.
     */
    @Override
    public String toString() {
        return "TempoArquivo{" + "condominio=" + condominio + ", config=" + config + ", dispositivo=" + dispositivo + ", controleRF=" + controleRF + ", chaveiroTAG=" + chaveiroTAG + ", usuario=" + usuario + ", template=" + template + ", rede=" + rede + ", feriado=" + feriado + ", relacao=" + relacao + ", veiculo=" + veiculo + ", statussm=" + statussm + ", usuarioVisitante=" + usuarioVisitante + ", controleRFVisitante=" + controleRFVisitante + ", chaveiroTAGVisitante=" + chaveiroTAGVisitante + ", templateVisitante=" + templateVisitante + ", face=" + face + ", tipoArquivo=" + tipoArquivo + '}';
    }
}
