/*
 * Access group model: a named group in a condominium with a responsible user, a period kind, start
 * and end dates, a total time, a user category, a list of devices and flags for Saturday, Sunday
 * and holiday release. It only stores these values and checks no rule between the period kind and
 * which of the date or time fields are filled.
 */
package br.com.pelretra.mipethernet.entity.model;

import br.com.pelretra.mipethernet.sdk.model.BaseModel;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;

import java.util.Date;
import java.util.List;

public class GrupoEntity extends BaseModel {

    private CondominioEntity condominio;
    private String nome;
    private TipoPeriodo tipoPeriodo;
    private UsuarioEntity usuarioResponsavel;
    private Date dataInicio;
    private Date dataFim;
    /**
     * Primitive, so it reads 0 when never set; this class does not fix its unit.
     */
    private int tempoTotal;
    private Categoria tipoUsuario;
    /**
     * Stored by reference as given and null until set.
     */
    private List<DispositivoEntity> dispositivos;
    private boolean liberacaoSabado;
    private boolean liberacaoDomingo;
    private boolean liberacaoFeriado;

    /**
     * Chooses how the group's period is expressed; the class does not validate the fields that go
     * with each choice.
     */
    public enum TipoPeriodo {
        TIPO_ENTRE_DATAS,
        TIPO_TEMPO
    }
    
    @Override
    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public TipoPeriodo getTipoPeriodo() {
        return tipoPeriodo;
    }

    public void setTipoPeriodo(TipoPeriodo tipoPeriodo) {
        this.tipoPeriodo = tipoPeriodo;
    }

    public UsuarioEntity getUsuarioResponsavel() {
        return usuarioResponsavel;
    }

    public void setUsuarioResponsavel(UsuarioEntity usuarioResponsavel) {
        this.usuarioResponsavel = usuarioResponsavel;
    }

    public CondominioEntity getCondominio() {
        return condominio;
    }

    public void setCondominio(CondominioEntity condominio) {
        this.condominio = condominio;
    }

    public Date getDataInicio() {
        return dataInicio;
    }

    public void setDataInicio(Date dataInicio) {
        this.dataInicio = dataInicio;
    }

    public Date getDataFim() {
        return dataFim;
    }

    public void setDataFim(Date dataFim) {
        this.dataFim = dataFim;
    }

    public int getTempoTotal() {
        return tempoTotal;
    }

    public void setTempoTotal(int tempoTotal) {
        this.tempoTotal = tempoTotal;
    }

    public Categoria getTipoUsuario() {
        return tipoUsuario;
    }

    public void setTipoUsuario(Categoria tipoUsuario) {
        this.tipoUsuario = tipoUsuario;
    }

    public List<DispositivoEntity> getDispositivos() {
        return dispositivos;
    }

    public void setDispositivos(List<DispositivoEntity> dispositivos) {
        this.dispositivos = dispositivos;
    }

    public boolean isLiberacaoSabado() {
        return liberacaoSabado;
    }

    public void setLiberacaoSabado(boolean liberacaoSabado) {
        this.liberacaoSabado = liberacaoSabado;
    }

    public boolean isLiberacaoDomingo() {
        return liberacaoDomingo;
    }

    public void setLiberacaoDomingo(boolean liberacaoDomingo) {
        this.liberacaoDomingo = liberacaoDomingo;
    }

    public boolean isLiberacaoFeriado() {
        return liberacaoFeriado;
    }

    public void setLiberacaoFeriado(boolean liberacaoFeriado) {
        this.liberacaoFeriado = liberacaoFeriado;
    }

    /**
     * Embeds the full toString of the responsible user, of each device and of the condominium, so
     * the output grows with the device list. The three release flags are left out.
     */
    @Override
    public String toString() {
        return "GrupoEntity [ " + "id=" + id + ", nome=" + nome + ", tipoPeriodo=" + tipoPeriodo + ", usuarioResponsavel=" + usuarioResponsavel + ", DataInicio=" + dataInicio + ", DataFim=" + dataFim + ", tempoTotal=" + tempoTotal + ", tipoUsuario=" + tipoUsuario + ", dispositivos=" + dispositivos + ",condominio=" + condominio + " ]";
    }
    
    
}
