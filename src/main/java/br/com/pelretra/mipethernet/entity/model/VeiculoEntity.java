/*
 * Adds to Veiculo a nullable Long photo id with plain accessors.
 */
package br.com.pelretra.mipethernet.entity.model;

import br.com.pelretra.mipethernet.sdk.model.Veiculo;

public class VeiculoEntity extends Veiculo {

	private Long fotoId;

	public Long getFotoId() {
		return fotoId;
	}


	public void setFotoId(Long fotoId) {
		this.fotoId = fotoId;
	}

}
