/*
 * Extends TempoArquivo with a CondominioEntity reference and an enum that separates MIP file
 * updates from SGA file updates. toString renders the inherited per-item values as one line.
 */
package br.com.pelretra.mipethernet.entity.model;

import br.com.pelretra.mipethernet.sdk.model.TempoArquivo;

public class TempoArquivoEntity extends TempoArquivo {

	public enum TipoUpdateArquivo {
	
        ARQUIVO_MIP,
        ARQUIVO_SGA
	}

	/**
	 * Kept apart from the inherited getCondominio; toString prints only the inherited one, not
	 * this field.
	 */
	private CondominioEntity condominioEntity;

	public TempoArquivoEntity() {
	}

	/**
	 * @return the condominioEntity
	 */
	public CondominioEntity getCondominioEntity() {
		return condominioEntity;
	}

	/**
	 * @param condominio the condominioEntity to set
	 */
	public void setCondominioEntity(CondominioEntity condominio) {
		this.condominioEntity = condominio;
	}

	@Override
	public String toString() {
		// Every value shown comes from TempoArquivo getters, so nothing declared in this class
		// appears in the output.
		return " Tempo dos Arquivos: {" + 
			" Condominio:" + getCondominio() + 
			" Configuracao:" + getConfig() +
			" Chaveiro:" + getChaveiroTAG() + 
			" Controle:" + getControleRF() + 
			" Dispositivo:" + getDispositivo() + 
			" Rede:" + getRede() + 
			" Template:" + getTemplate() + 
			"Face:" + getFace() + 			
			" Usuario:" + getUsuario()
			+ " Feriado: " + getFeriado() + 
			" Usuario Visitante:" + getUsuarioVisitante() + 
			" ControleVisitante:" + getControleRFVisitante() + 
			" Chaveiro Visitante:" + getChaveiroTAGVisitante() + "}" ;	
	}
}
