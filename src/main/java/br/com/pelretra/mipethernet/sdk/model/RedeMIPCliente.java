/*
 * Holds the host and port of a client connection. A new instance starts with port 9000, a fixed
 * default host and inherited status INATIVO, so the settings exist but stay switched off until the
 * status is changed.
 */
package br.com.pelretra.mipethernet.sdk.model;

import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

public class RedeMIPCliente extends BaseModel {
    private Integer mipClientePorta;
    private String mipClienteHost;

    public RedeMIPCliente() {
        mipClientePorta = 9000;
        mipClienteHost = "192.168.0.2";
        status = StatusSistema.INATIVO;
    }

    public Integer getMipClientePorta() {
        return mipClientePorta;
    }

    public void setMipClientePorta(Integer mipClientePorta) {
        this.mipClientePorta = mipClientePorta;
    }

    public String getMipClienteHost() {
        return mipClienteHost;
    }

    public void setMipClienteHost(String mipClienteHost) {
        this.mipClienteHost = mipClienteHost;
    }
}
