/*
 * Extends the SDK event model with entity-typed links (condominium, tag, user, RF control,
 * template, face, device), a display flag and a cached text form of the event status. Several
 * getters override the parent's with narrower entity return types and return only the fields held
 * here, which the matching setters fill. getStatusEventoString recomputes its field from
 * getStatusEvento on each call. toString builds a one-line text that sums up each linked entity
 * through small private formatters and prints an empty value for each null link.
 */
package br.com.pelretra.mipethernet.entity.model;

import br.com.pelretra.mipethernet.sdk.model.Evento;

public class EventoEntity extends Evento {
    
    /**
     * Plain flag that defaults to false; within this class only isExibido and toString read it.
     */
    private boolean exibido;
    private CondominioEntity condominio;    
    private ChaveiroTAGEntity tag;    
    private UsuarioEntity usuario;
    private ControleRFEntity rf;    
    private TemplateEntity template;
    private FaceEntity face;
    private DispositivoEntity dispositivo;
    /**
     * Cache of the status name; it stays null until getStatusEventoString or its setter runs.
     */
    private String statusEventoString;

    /**
     * Covariant override: callers holding an EventoEntity get a DispositivoEntity without a cast.
     */
    @Override
    public DispositivoEntity getDispositivo() {
        return dispositivo;
    }

    public void setDispositivo(DispositivoEntity dispositivo) {
        this.dispositivo = dispositivo;
    }

    /**
     * Overwrites the field on every call: a status constant named X yields "X" and a null status
     * yields "". Any value stored through setStatusEventoString is replaced on the next read.
     */
    public String getStatusEventoString() {
        this.setStatusEventoString(
                getStatusEvento() != null 
                        ? getStatusEvento().name() 
                        : ""
        );
        return statusEventoString;
    }
    
    public void setStatusEventoString(String statusEventoString) {
        this.statusEventoString = statusEventoString;
    }

    @Override
    public UsuarioEntity getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioEntity usuario) {
        this.usuario = usuario;
    }

    @Override
    public ChaveiroTAGEntity getTag() {
        return tag;
    }

    public void setTag(ChaveiroTAGEntity tag) {
        this.tag = tag;
    }

    @Override
    public ControleRFEntity getRf() {
        return rf;
    }

    public void setRf(ControleRFEntity rf) {
        this.rf = rf;
    }

    @Override
    public TemplateEntity getTemplate() {
        return template;
    }

    public void setTemplate(TemplateEntity template) {
        this.template = template;
    }

    public CondominioEntity getCondominio() {
        return condominio;
    }

    public void setCondominio(CondominioEntity condominio) {
        this.condominio = condominio;
    }

    public boolean isExibido() {
        return exibido;
    }

    public void setExibido(boolean exibido) {
        this.exibido = exibido;
    }

    @Override
    public FaceEntity getFace() {
        return face;
    }

    public void setFace(FaceEntity face) {
        this.face = face;
    }
    
    /**
     * Reads statusEventoString directly rather than through its getter, so it prints null if the
     * getter has never run, otherwise the last computed name. id and dataRegistro are inherited
     * fields. Each link is null-checked before its formatter is called, and only the condominium
     * is reduced to its id.
     */
    @Override
    public String toString() {
        return "EventoEntity{" +
                "id= " + id + 
                ", data= " + dataRegistro +
                ", idRecurso=" + getIdRecurso() +
                ", tipoRecurso=" + getTipoRecurso() +
                ", idAcionamento=" + getIdAcionamento() +
                ", statusEvento=" + getStatusEvento() +
                ", exibido=" + exibido +
                ", condominio=" + (condominio != null ? condominio.getId() : "" ) +
                ",tag = " + (tag != null ? getTagString() : "") +
                ",usuario=" + (usuario != null ? getUsuarioString() : "") +
                ", rf=" + (rf != null ? getRfString() : "") +
                ",template=" + (template != null ? getTemplateString() : "") +
                ",face=" + (face != null ? getFaceString() : "") +
                ",dispositivo=" + (dispositivo != null ? getDispositivoString() : "") +
                ",statusEventoString=" + statusEventoString +
                '}';
    }

    /**
     * Each formatter repeats the null check, so it returns "" when called on its own. A tag with
     * id 5 and code ABC yields "[ id= 5, codigo= ABC]".
     */
    private String getTagString() {
        if (tag == null)
            return "";
        return "[ id= " + tag.getId() + ", codigo= " + tag.getCodigo()  + "]";
    }
    
    private String getUsuarioString() {
        if (usuario == null)
            return "";
        return "[id= " + usuario.getId() + 
                ", nome= " + usuario.getNome() + 
                ", apto= " + usuario.getApartamento() + 
                ", tipo= " + usuario.getTipoUsuario() + "]";
    }

    private String getRfString() {
        if (rf == null)
            return "";
        return "[ id= " + rf.getId() + ", codigo= " + rf.getCodigo() + "]";
    }

    private String getTemplateString() {
        if (template == null)
            return "";
        
        return "[id= " + template.getId() + "]";
    }

    private String getFaceString() {
        if (face == null)
            return "";
        
        return "[id= " + face.getId() + "]";
    }

    /**
     * The device summary is the widest: id, name, status, type, version and function, in that
     * order.
     */
    private String getDispositivoString() {
        if (dispositivo == null)
            return "";
        
        return "[id= " + dispositivo.getId() +
                ", Nome= " + dispositivo.getNome() +
                ", Status= " + dispositivo.getStatus() +
                ", Tipo= " + dispositivo.getTipoDispositivo() +
                ", Versão= " + dispositivo.getVersao() +
                ", FuncaoDispositivo= " + dispositivo.getFuncaoDispositivo() + "]";
    }
}
