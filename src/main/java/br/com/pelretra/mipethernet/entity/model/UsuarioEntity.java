package br.com.pelretra.mipethernet.entity.model;

import br.com.pelretra.mipethernet.sdk.model.Usuario;

import java.util.LinkedList;
import java.util.List;

/**
 * Usuario with its photo, condominio and group. It also carries transient related lists, counts
 * and visit fields.
 */
public class UsuarioEntity extends Usuario {

	// atributos
	private FotoEntity foto;
	private CondominioEntity condominio;
	private GrupoEntity grupo;

	// atributos relacionados aos relacionamentos (transientes)
	private transient List<ChaveiroTAGEntity> chaveiros;
	private transient List<ControleRFEntity> controles;
	private transient List<TemplateEntity> biometrias;
	private transient List<FaceEntity> faces;

	// atributos internos transientes
	private transient Integer qtdChaveiros;
	private transient Integer qtdControles;
	private transient Integer qtdBiometrias;
	private transient Integer qtdFaces;
	private transient String observacao;
	private transient String autorizacao;
	private transient String localVisita;

	// construtor
	public UsuarioEntity() {
	}

	// getters e setters
	public Integer getQtdChaveiros() {
		return qtdChaveiros;
	}

	public void setQtdChaveiros(Integer qtdChaveiros) {
		this.qtdChaveiros = qtdChaveiros;
	}

	public Integer getQtdControles() {
		return qtdControles;
	}

	public void setQtdControles(Integer qtdControles) {
		this.qtdControles = qtdControles;
	}

	public Integer getQtdBiometrias() {
		return qtdBiometrias;
	}

	public void setQtdBiometrias(Integer qtdBiometrias) {
		this.qtdBiometrias = qtdBiometrias;
	}

	/**
	 * @return the foto
	 */
	public FotoEntity getFoto() {
		return foto;
	}

	/**
	 * @param foto the foto to set
	 */
	public void setFoto(FotoEntity foto) {
		this.foto = foto;
	}

	/**
	 * @return the condominio
	 */
	public CondominioEntity getCondominio() {
		return condominio;
	}

	/**
	 * @param condominio the condominio to set
	 */
	public void setCondominio(CondominioEntity condominio) {
		this.condominio = condominio;
	}

	/**
	 * @return the grupo
	 */
	public GrupoEntity getGrupo() {
		return grupo;
	}

	/**
	 * @param grupo the grupo to set
	 */
	public void setGrupo(GrupoEntity grupo) {
		this.grupo = grupo;
	}

	/**
	 * Returns a new mutable list of every DiasSemana in declaration order, whatever days this user
	 * has.
	 */
	public List<DiasSemana> buscarListaDiasdaSemana() {
		List<DiasSemana> diasSemana = new LinkedList<DiasSemana>();
		for (DiasSemana dia : DiasSemana.values()) {
			diasSemana.add(dia);
		}
		return diasSemana;
	}

	/**
	 * @return the chaveiros
	 */
	public List<ChaveiroTAGEntity> getChaveiros() {
		return chaveiros;
	}

	/**
	 * @param chaveiros the chaveiros to set
	 */
	public void setChaveiros(List<ChaveiroTAGEntity> chaveiros) {
		this.chaveiros = chaveiros;
	}

	/**
	 * @return the controles
	 */
	public List<ControleRFEntity> getControles() {
		return controles;
	}

	/**
	 * @param controles the controles to set
	 */
	public void setControles(List<ControleRFEntity> controles) {
		this.controles = controles;
	}

	/**
	 * @return the biometrias
	 */
	public List<TemplateEntity> getBiometrias() {
		return biometrias;
	}

	/**
	 * @param biometrias the biometrias to set
	 */
	public void setBiometrias(List<TemplateEntity> biometrias) {
		this.biometrias = biometrias;
	}

	/**
	 * @return the observacao
	 */
	public String getObservacao() {
		return observacao;
	}

	/**
	 * @param observacao the observacao to set
	 */
	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	/**
	 * @return the autorizacao
	 */
	public String getAutorizacao() {
		return autorizacao;
	}

	/**
	 * @param autorizacao the autorizacao to set
	 */
	public void setAutorizacao(String autorizacao) {
		this.autorizacao = autorizacao;
	}

	/**
	 * @return the localVisita
	 */
	public String getLocalVisita() {
		return localVisita;
	}

	/**
	 * @param localVisita the localVisita to set
	 */
	public void setLocalVisita(String localVisita) {
		this.localVisita = localVisita;
	}

	/**
	 * @return the faces
	 */
	public List<FaceEntity> getFaces() {
		return faces;
	}

	/**
	 * @param faces the faces to set
	 */
	public void setFaces(List<FaceEntity> faces) {
		this.faces = faces;
	}

	/**
	 * @return the qtdFaces
	 */
	public Integer getQtdFaces() {
		return qtdFaces;
	}

	/**
	 * @param qtdFaces the qtdFaces to set
	 */
	public void setQtdFaces(Integer qtdFaces) {
		this.qtdFaces = qtdFaces;
	}

	@Override
	public String toString() {
		StringBuilder dias = new StringBuilder("");
		// getDiasDaSemana() is indexed by ordinal, so it needs one entry per DiasSemana constant.
		// Each selected day is printed followed by ", ".
		for (DiasSemana dia : DiasSemana.values()) {
			dias.append(getDiasDaSemana()[dia.ordinal()] ?  dia.name() + ", ": "" );
		}
		return "Usuario [id=" + getId() + ", nome=" + getNome() + ", apartamento=" + getApartamento()
				+ " , tipo de usuario=" + getTipoUsuario() + ", login=" + getLogin() + ", password=****"
				+ ", email=" + getEmail() + ", cpf=" + getCpf() + ", rg=" + getRg() + ", telefone="
				+ getTelefone() + ", celular=" + getCelular() + ", senha software=****"
				+ ", nivel de acesso=" + getNivelAcesso() + " status=" + getStatus() + ", data de registro="
				+ getDataRegistro() + ", Dias de acesso=[" +  dias.toString() + "] " 
				+ ", Data Inicio =" + getDataInicio() + " Data Fim =" + getDataFim() 
				+ ", Foto =" + getFoto() + "]";
	}
	
}
