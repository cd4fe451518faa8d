/*
 * Carries the network settings as strings and enums, with two enums that read raw ints as
 * ordinals. The no-argument constructor delegates to the IPV4 constructor, which fills a complete
 * default configuration: fixed address, mask, gateway and DNS strings, the default port, discovery
 * and SCA communication on, status ATIVO and configuration AUTOMATICO. The setters store values as
 * given, with no format check on the address strings.
 */
package br.com.pelretra.mipethernet.sdk.model;

import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

public class Rede extends BaseModel {
    public enum TipoConexao {
        IPV4;

        /**
         * With a single constant, every value from 0 upward yields IPV4; a negative value throws
         * ArrayIndexOutOfBoundsException.
         */
        public static TipoConexao getTipoConexao(int valor) {
            if(valor > IPV4.ordinal()) {
                return IPV4;
            }

            return TipoConexao.values()[valor];
        }
    }

    public enum StatusConfiguracao {
        DESATIVADO,
        AUTOMATICO,
        ESTATICO;

        /**
         * Values above 2 fall back to DESATIVADO rather than to the last constant, so 3 disables
         * the configuration while 2 gives ESTATICO; negatives throw.
         */
        public static StatusConfiguracao getStatusConfiguracao(int valor) {
                if (valor > ESTATICO.ordinal()) {
                    return DESATIVADO;
                }

                return StatusConfiguracao.values()[valor];
        }
    }

    /**
     * An instance constant used only as the port default in the constructor; changing it changes
     * what new instances receive, not ports already set.
     */
    private final int PORTA_PADRAO = 12356;

    private StatusConfiguracao configuracao;
    private String ip;
    private String mascara;
    private String gateway;
    private String dns;
    private TipoConexao tipoConexao;
    private StatusSistema discovery;
    private StatusSistema comunicacaoSCA;
    private Integer porta;

    public Rede() {
        this(TipoConexao.IPV4);
    }

    /**
     * Only IPV4 fills the fields. Since it is the sole constant, the only other possible input is
     * null, which leaves every field here null and the inherited status untouched.
     */
    public Rede(TipoConexao tipo) {
        if (tipo == TipoConexao.IPV4) {
            this.ip = "192.168.0.2";
            this.mascara = "255.255.255.0";
            this.gateway = "192.168.0.1";
            this.dns = "8.8.8.8";
            this.porta = PORTA_PADRAO;
            this.discovery = StatusSistema.ATIVO;
            this.comunicacaoSCA = StatusSistema.ATIVO;
            this.tipoConexao = TipoConexao.IPV4;
            this.status = StatusSistema.ATIVO;
            this.configuracao = StatusConfiguracao.AUTOMATICO;
        }
    }

    public StatusConfiguracao getConfiguracao() {
        return configuracao;
    }

    public void setConfiguracao(StatusConfiguracao configuracao) {
        this.configuracao = configuracao;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMascara() {
        return mascara;
    }

    public void setMascara(String mascara) {
        this.mascara = mascara;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getDns() {
        return dns;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public TipoConexao getTipoConexao() {
        return tipoConexao;
    }

    public void setTipoConexao(TipoConexao tipoConexao) {
        this.tipoConexao = tipoConexao;
    }

    public StatusSistema getDiscovery() {
        return discovery;
    }

    public void setDiscovery(StatusSistema discovery) {
        this.discovery = discovery;
    }

    public StatusSistema getComunicacaoSCA() {
        return comunicacaoSCA;
    }

    public void setComunicacaoSCA(StatusSistema comunicacaoSCA) {
        this.comunicacaoSCA = comunicacaoSCA;
    }

    public Integer getPorta() {
        return porta;
    }

    public void setPorta(Integer porta) {
        this.porta = porta;
    }
}
