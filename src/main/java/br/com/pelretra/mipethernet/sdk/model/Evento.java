package br.com.pelretra.mipethernet.sdk.model;

import br.com.pelretra.mipethernet.sdk.model.enums.StatusEvento;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoRecurso;

/**
 * Evento que ocorreu no MIP
 */
public class Evento extends BaseModel {
    /**
     * Id do Recurso (quando ocorre apenas uma vez idRecurso e o tipoRecurso)
     *
     * @see #setIdRecurso(Long)
     */
    private Long idRecurso;
    /**
     * Tipo de recurso (quando ocorre apenas uma vez idRecurso e o tipoRecurso)
     *
     * @see #setTipoRecurso(TipoRecurso)
     */
    private TipoRecurso tipoRecurso;
    /**
     * Recurso (quando ocorre apenas uma vez idRecurso e o tipoRecurso)
     */
    private transient Dispositivo dispositivo;
    /**
     * Recurso (quando ocorre apenas uma vez idRecurso e o tipoRecurso)
     */
    private transient Usuario usuario;
    /**
     * Recurso (quando ocorre apenas uma vez idRecurso e o tipoRecurso)
     */
    private transient ChaveiroTAG tag;
    /**
     * Recurso (quando ocorre apenas uma vez idRecurso e o tipoRecurso)
     */
    private transient ControleRF rf;
    /**
     * Recurso (quando ocorre apenas uma vez idRecurso e o tipoRecurso)
     */
    private transient Template template;
    /**
     * Recurso (quando ocorre apenas uma vez idRecurso e o tipoRecurso)
     */
    private transient Face face;
    /**
     * Id do acionamento que enviou o evento.
     */
    private Integer idAcionamento;
    /**
     * Status do evento
     *
     * @see #setStatusEvento(StatusEvento)
     */
    private StatusEvento statusEvento;
    /**
     * Código do Recurso (Antigo), em casos que não está cadastrado o recurso (quando ocorre apenas uma vez codigoRecurso e o tipoRecurso)
     *
     * @see #setCodigoRecurso(Integer)
     */
    private Integer codigoRecurso;

    /**
     * Construtor vazio
     */
    public Evento() {
    }

    /**
     * Construtor com Id do evento
     *
     * @param id Id do evento
     */
    public Evento(long id) {
        // Sets the id inherited from BaseModel. This constructor takes a primitive long, so a null
        // id cannot be passed here.
        this.id = id;
    }

    /**
     * Buscar o usuário
     *
     * @return Usuário
     */
    public Usuario getUsuario() {
        // usuario, dispositivo, tag, rf, template and face are transient, so Java serialization
        // leaves them out. After a round trip, only idRecurso, tipoRecurso and codigoRecurso still
        // refer to the resource.
        return usuario;
    }

    /**
     * Definir o usuário
     *
     * @param usuario Usuário
     */
    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    /**
     * Buscar o dispositivo
     *
     * @return Dispositivo
     */
    public Dispositivo getDispositivo() {
        return dispositivo;
    }

    /**
     * Definir o dispositivo
     *
     * @param dispositivo Dispositivo
     */
    public void setDispositivo(Dispositivo dispositivo) {
        this.dispositivo = dispositivo;
    }

    /**
     * Buscar o id do recurso
     *
     * @return Id recurso
     */
    public Long getIdRecurso() {
        // The field is a boxed Long, so it stays null until set rather than defaulting to 0.
        return idRecurso;
    }

    /**
     * Definir id do recurso
     *
     * @param idRecurso Id
     */
    public void setIdRecurso(Long idRecurso) {
        this.idRecurso = idRecurso;
    }

    /**
     * Buscar tipo de recurso
     *
     * @return Tipo de recurso
     */
    public TipoRecurso getTipoRecurso() {
        return tipoRecurso;
    }

    /**
     * Definir tipo de recurso
     *
     * @param tipoRecurso Tipo
     */

    public void setTipoRecurso(TipoRecurso tipoRecurso) {
        this.tipoRecurso = tipoRecurso;
    }

    /**
     * Buscar a tag
     *
     * @return Tag
     */
    public ChaveiroTAG getTag() {
        return tag;
    }

    /**
     * Definir a tag
     *
     * @param tag Tag
     */
    public void setTag(ChaveiroTAG tag) {
        this.tag = tag;
    }

    /**
     * Buscar o controle
     *
     * @return Controle
     */
    public ControleRF getRf() {
        return rf;
    }

    /**
     * Definir o controle
     *
     * @param rf Controle
     */
    public void setRf(ControleRF rf) {
        this.rf = rf;
    }

    /**
     * Buscar o template
     *
     * @return Template
     */
    public Template getTemplate() {
        return template;
    }

    /**
     * Definir o template
     *
     * @param template Template
     */
    public void setTemplate(Template template) {
        this.template = template;
    }

    /**
     * Buscar id do acionamento
     *
     * @return Id acionamento
     */
    public Integer getIdAcionamento() {
        return idAcionamento;
    }

    /**
     * Definir id do acionamento
     *
     * @param idAcionamento id acionamento
     */
    public void setIdAcionamento(Integer idAcionamento) {
        this.idAcionamento = idAcionamento;
    }

    /**
     * Buscar status do evento
     *
     * @return Status do evento
     */
    public StatusEvento getStatusEvento() {
        return statusEvento;
    }

    /**
     * Definir status do evento
     *
     * @param statusEvento Status Evento
     */
    public void setStatusEvento(StatusEvento statusEvento) {
        this.statusEvento = statusEvento;
    }

    /**
     * Buscar código do recurso
     *
     * @return Código do recurso
     */
    public Integer getCodigoRecurso() {
        // Kept alongside idRecurso and tipoRecurso, but it is not included in toString().
        return codigoRecurso;
    }

    /**
     * Definir o código do recurso
     *
     * @param codigoRecurso Código recurso
     */
    public void setCodigoRecurso(Integer codigoRecurso) {
        this.codigoRecurso = codigoRecurso;
    }

    /**
     * Buscar Face
     *
     * @return Face
     */
    public Face getFace() {
        return face;
    }

    /**
     * Definir a face
     *
     * @param face Face
     */
    public void setFace(Face face) {
        this.face = face;
    }

    @Override
    public String toString() {
        // Concatenates the related objects' own toString() results, so the output length depends
        // on them. Unset fields print as "null". dataRegistro is inherited from BaseModel.
        return "Evento{" +
                "id= " + id +
                ", data= " + dataRegistro +
                ", idRecurso=" + idRecurso +
                ", tipoRecurso=" + tipoRecurso +
                ", idAcionamento=" + idAcionamento +
                ", statusEvento=" + statusEvento +
                ", usuario=" + usuario +
                ", dispositivo=" + dispositivo +
                ", tag=" + tag +
                ", rf=" + rf +
                ", template=" + template +
                ", face=" + face +
                '}';
    }
}
