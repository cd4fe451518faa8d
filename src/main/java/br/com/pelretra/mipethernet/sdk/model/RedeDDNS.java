/*
 * Stores the dynamic DNS settings: a service choice plus host, login and password strings, each
 * with a plain getter and setter. A new instance starts with DDNS_DESATIVADO and all three strings
 * empty rather than null, so the getters never return null until a setter is given null.
 */
package br.com.pelretra.mipethernet.sdk.model;

public class RedeDDNS extends BaseModel {
    /**
     * No lookup or value method is defined, so the declaration order is the only numbering the
     * constants carry; reordering them changes their ordinals.
     */
    public enum TipoServicoDDNS {
        DDNS_NOIP,
        DDNS_DYNDNS,
        DDNS_DNSOMATIC,
        DDNS_DESATIVADO
    }

    private TipoServicoDDNS ddnsTipoServico;
    private String ddnsHost;
    private String ddnsLogin;
    private String ddnsSenha;

    public RedeDDNS() {
        ddnsTipoServico = TipoServicoDDNS.DDNS_DESATIVADO;
        ddnsHost = "";
        ddnsLogin = "";
        ddnsSenha = "";
    }

    public TipoServicoDDNS getDDNSTipoServico() {
        return ddnsTipoServico;
    }

    public void setDDNSTipoServico(TipoServicoDDNS ddnsTipoServico) {
        this.ddnsTipoServico = ddnsTipoServico;
    }

    public String getDDNSHost() {
        return ddnsHost;
    }

    public void setDDNSHost(String ddnsHost) {
        this.ddnsHost = ddnsHost;
    }

    public String getDDNSLogin() {
        return ddnsLogin;
    }

    public void setDDNSLogin(String ddnsLogin) {
        this.ddnsLogin = ddnsLogin;
    }

    public String getDDNSSenha() {
        return ddnsSenha;
    }

    public void setDDNSSenha(String ddnsSenha) {
        this.ddnsSenha = ddnsSenha;
    }
}
