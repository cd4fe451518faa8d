/*
 * Holds one access template record: the Usuario and Veiculo it is tied to, the devices it applies
 * to, the access kind, the device family it is for, and its code. The code is kept both as a Long
 * and as a hexadecimal string. The two nested enums turn integer codes into constants by ordinal
 * and fall back to a default for codes that are too large. All fields start null or zero, and the
 * setters store what they are given; nothing here keeps the Long and hex forms in step.
 */
package br.com.pelretra.mipethernet.sdk.model;

import java.util.List;

public class Template extends BaseModel {

    private Usuario usuario;
    private TipoSelecionado tipoTemplate;
    private int tamanhoCodigo;
    private Long codigoTemplate;
    private String codigoTemplateHexa;
    private Veiculo veiculo;
    private List<Dispositivo> dispositivos;
    private TipoDispositivoTemplate tipoDispositivoTemplate;

    public static enum TipoSelecionado {
        ACESSO_NORMAL,
        ACESSO_PANICO;

        /**
         * Codes 0 and 1 map by ordinal. Any code above 1 falls back to ACESSO_NORMAL rather than
         * null, while a negative code throws ArrayIndexOutOfBoundsException.
         */
        public static TipoSelecionado getTipoSelecionado(int valor) {
            if (valor > TipoSelecionado.ACESSO_PANICO.ordinal()) {
                return ACESSO_NORMAL;
            } else {
                return TipoSelecionado.values()[valor];
            }
        }
    }

    public static enum TipoDispositivoTemplate {
        DISPOSITIVO_ZK,
        DISPOSITIVO_BRMICRO;

        /**
         * Same scheme as TipoSelecionado: 1 gives DISPOSITIVO_BRMICRO, and any code above 1 falls
         * back to DISPOSITIVO_ZK.
         */
        public static TipoDispositivoTemplate getTipoSelecionado(int valor) {
            if (valor > TipoDispositivoTemplate.DISPOSITIVO_BRMICRO.ordinal()) {
                return DISPOSITIVO_ZK;
            } else {
                return TipoDispositivoTemplate.values()[valor];
            }
        }
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    public Template.TipoSelecionado getTipoTemplate() {
        return tipoTemplate;
    }

    public void setTipoTemplate(Template.TipoSelecionado tipoTemplate) {
        this.tipoTemplate = tipoTemplate;
    }

    public int getTamanhoCodigo() {
        return tamanhoCodigo;
    }

    public void setTamanhoCodigo(int tamanhoCodigo) {
        this.tamanhoCodigo = tamanhoCodigo;
    }

    public Long getCodigoTemplate() {
        return codigoTemplate;
    }

    public void setCodigoTemplate(Long codigoTemplate) {
        this.codigoTemplate = codigoTemplate;
    }

    public String getCodigoTemplateHexa() {
        return codigoTemplateHexa;
    }

    public void setCodigoTemplateHexa(String codigoTemplateHexa) {
        this.codigoTemplateHexa = codigoTemplateHexa;
    }

    public Veiculo getVeiculo() {
        return veiculo;
    }

    public void setVeiculo(Veiculo veiculo) {
        this.veiculo = veiculo;
    }

    public List<Dispositivo> getDispositivos() {
        return dispositivos;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through
     * getDispositivos.
     */
    public void setDispositivos(List<Dispositivo> dispositivos) {
        this.dispositivos = dispositivos;
    }

    public Template.TipoDispositivoTemplate getTipoDispositivoTemplate() {
        return tipoDispositivoTemplate;
    }

    public void setTipoDispositivoTemplate(Template.TipoDispositivoTemplate tipoDispositivo) {
        this.tipoDispositivoTemplate = tipoDispositivo;
    }
}
