package br.com.pelretra.mipethernet.entity.model;

import br.com.pelretra.mipethernet.sdk.model.Template;

/**
 * Template with its photo and condominio.
 */
public class TemplateEntity extends Template {

	// atributos
	private FotoEntity foto;
	private CondominioEntity condominio;

	/**
	 * Starts false. It changes only through setEdicao, and its getter is isEdicao().
	 */
	private boolean isEdicao = false;

	// construtor
	public TemplateEntity() {
	}

	// getters e setters
	public boolean isEdicao() {
		return isEdicao;
	}

	public void setEdicao(boolean isEdicao) {
		this.isEdicao = isEdicao;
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
}
