/*
 * Holds one camera's connection settings: address, port, login, password and channel. It also
 * records whether the camera is the main one, its condominium, and an optional device. getNome
 * overrides a BaseModel method; every other member is a plain field with a getter and setter.
 * Nothing is checked or derived.
 */
package br.com.pelretra.mipethernet.entity.model;

import br.com.pelretra.mipethernet.sdk.model.BaseModel;

/**
 * Camera of a condominium, optionally tied to a device (dispositivo null).
 */
public class CameraEntity extends BaseModel {

    private String nome;
    private String ip;
    /**
     * Primitive int, so a camera whose port was never set reads 0 rather than null.
     */
    private int porta;
    private String login;
    private String senha;
    /**
     * Also a primitive int, so it reads 0 until set.
     */
    private int canal;
    /**
     * Primitive flag, so it is false until setCameraPrincipal is called.
     */
    private boolean cameraPrincipal;
    private CondominioEntity condominio;
    private DispositivoEntity dispositivo;

    /**
     * Overrides the BaseModel method so that the name comes from this class's own nome field.
     */
    @Override
    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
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

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public int getCanal() {
        return canal;
    }

    public void setCanal(int canal) {
        this.canal = canal;
    }

    public boolean isCameraPrincipal() {
        return cameraPrincipal;
    }

    public void setCameraPrincipal(boolean cameraPrincipal) {
        this.cameraPrincipal = cameraPrincipal;
    }

    public CondominioEntity getCondominio() {
        return condominio;
    }

    public void setCondominio(CondominioEntity condominio) {
        this.condominio = condominio;
    }

    public DispositivoEntity getDispositivo() {
        return dispositivo;
    }

    public void setDispositivo(DispositivoEntity dispositivo) {
        this.dispositivo = dispositivo;
    }
}
