/*
 * Holds an SGA client's host and port, starting with port 0, an empty host and inherited status
 * INATIVO until set.
 */
package br.com.pelretra.mipethernet.entity.model;

import br.com.pelretra.mipethernet.sdk.model.BaseModel;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

public class SoftwareSGAClienteEntity extends BaseModel {

	// atributos
	private Integer sgaClientePorta = 0;
	private String sgaClienteHost = "";

	// construtor
	public SoftwareSGAClienteEntity() {
		// status is inherited from BaseModel; every new instance starts as INATIVO, and toString
		// prints it next to port and host.
		status = StatusSistema.INATIVO;
	}

	// getters e setters
	public Integer getSGAClientePorta() {
		return sgaClientePorta;
	}

	public void setSGAClientePorta(Integer sgaClientePorta) {
		this.sgaClientePorta = sgaClientePorta;
	}

	public String getSGAClienteHost() {
		return sgaClienteHost;
	}

	public void setSGAClienteHost(String sgaClienteHost) {
		this.sgaClienteHost = sgaClienteHost;
	}

	@Override
	public String toString() {
		return "SoftwareSGAClienteEntity{ " +
			   "Porta=" + sgaClientePorta +
			   ",  " +
			   "Host=" + sgaClienteHost +
			   ",  " +
			   "Status=" + status +
			   '}';
	}

}
