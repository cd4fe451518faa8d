/*
 * Extends Condominio with connection data for a device (IP, port, MAC, name, version, connection
 * flags), the logged-in user and system info. Most setters store values as given. The last-access
 * date is cut to whole seconds. The system-info getter creates an empty InfoSistema on first read,
 * so it never returns null.
 */
package br.com.pelretra.mipethernet.entity.model;

import br.com.pelretra.mipethernet.sdk.model.Condominio;
import br.com.pelretra.mipethernet.sdk.model.InfoSistema;

import java.util.Calendar;
import java.util.Date;

public class CondominioEntity extends Condominio {

    private InfoSistema infoSistema;

    private int uidMip;

    private String mac;

    private int versao;

    private Date dataUltimoAcesso;

    private boolean conectarAutomaticamente;

    private boolean conectado;

    private String ip;

    private String nomeMip;

    private int porta;

    private UsuarioEntity usuarioLogado;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public UsuarioEntity getUsuarioLogado() {
        return usuarioLogado;
    }

    public void setUsuarioLogado(UsuarioEntity usuarioLogado) {
        this.usuarioLogado = usuarioLogado;
    }

    public String getNomeMip() {
        return nomeMip;
    }

    public void setNomeMip(String nomeMip) {
        this.nomeMip = nomeMip;
    }

    public Date getDataUltimoAcesso() {
        return dataUltimoAcesso;
    }

    public void setDataUltimoAcesso(Date dataUltimoAcesso) {

        // A null argument is ignored, so the previous date is kept rather than cleared.
        if(dataUltimoAcesso != null) {
            Calendar calendario = Calendar.getInstance();
            calendario.setTime(dataUltimoAcesso);
            // Zeroing milliseconds turns 10:15:30.742 into 10:15:30.000; the caller's Date is left
            // unchanged because getTime builds a new Date from the Calendar.
            calendario.set(Calendar.MILLISECOND, 0);
            this.dataUltimoAcesso = calendario.getTime();
        }
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPorta() {
        return porta;
    }

    public void setPorta(int porta) {
        this.porta = porta;
    }

    public boolean isConectarAutomaticamente() {
        return conectarAutomaticamente;
    }

    public void setConectarAutomaticamente(boolean conectarAutomaticamente) {
        this.conectarAutomaticamente = conectarAutomaticamente;
    }

    public InfoSistema getInfoSistema() {
        // Lazily creates the InfoSistema, so the first read on a fresh entity, or after
        // setInfoSistema(null), yields an empty instance that later reads share.
        this.verificaInfoSistema();

        return infoSistema;
    }

    public void setInfoSistema(InfoSistema infoSistema) {
        this.infoSistema = infoSistema;
    }

    public int getUIDMIP() {
        return uidMip;
    }

    public void setUIDMIP(int idMip) {
        this.uidMip = idMip;
    }

    public int getVersao() {
        return versao;
    }

    public void setVersao(int versao) {
        this.versao = versao;
    }

    public boolean isConectado() {
        return conectado;
    }

    public void setConectado(boolean conectado) {
        this.conectado = conectado;
    }

    private void verificaInfoSistema(){
        if(infoSistema == null){
            infoSistema = new InfoSistema();
        }
    }
}
