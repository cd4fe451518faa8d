/*
 * Extends Dispositivo with its condominium, IP and port, login credentials and a user id, all
 * plain stored values, and builds a one-line text dump of the device's configuration. The dump
 * lists id, name, date, status and type, then timing, trigger mode and name of each numbered
 * output, then sensor times. It ends with the MIP id, which is shown only for MIP1000IP devices.
 */
package br.com.pelretra.mipethernet.entity.model;

import br.com.pelretra.mipethernet.sdk.model.Dispositivo;

public class DispositivoEntity extends Dispositivo {

    private CondominioEntity condominio;

    private String ip;
    private int porta;
    private String login;
    private String senha;
    /**
     * Boxed Long, so it stays null until set, unlike porta, which starts at 0.
     */
    private Long idUsuario;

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

    public Long getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(Long idUsuario) {
        this.idUsuario = idUsuario;
    }

    public CondominioEntity getCondominio() {
        return condominio;
    }

    public void setCondominio(CondominioEntity condominio) {
        this.condominio = condominio;
    }

    /**
     * Field order in the text: times for outputs 1 and 2, sensors 1 and 2 and modes 1 and 2 come
     * first. Device fields and output names 1 and 2 follow, then name, mode and time for outputs 3
     * through 8, then sensor times 3 through 8. The ip, port, login, password and user id are not
     * included.
     */
    @Override
    public String toString() {
        // A null type prints as empty instead of "null". For a null type or any type other than
        // MIP1000IP the text ends with " ID MIP: }" with no value; only MIP1000IP devices show
        // getUIDMIP().
        return "{" +
                " DispositivoEntity: " +
                "ID:" + getId() +
                "" +
                " Nome:" + getNome() + "" +
                " Data Registro:" + getDataRegistro() +
                "" +
                " Status:" + getStatus() +
                "" +
                " Tipo:" + (getTipoDispositivo() == null ? "" : getTipoDispositivo()) +
                " Tempo Saida 1:" + getTempoSaidaUm() +
                " Tempo Saida 2:" + getTempoSaidaDois() +
                " Tempo Sensor 1:" + getTempoSensorUm() +
                " Tempo Sensor 2:" + getTempoSensorDois() +
                " Forma Acionamento 1:" + getFormaAcionamentoUm() +
                " Forma Acionamento 2:" + getFormaAcionamentoDois() +
                " Intertravamento :" + getIntertravamento() +
                " Botoeira:" + getBotoeira() +
                " Endereco:"  + getEndereco() +
                " Adicionar Usuario:"  + isAdicionarUsuario() +
                " Versao:" + getVersao() +
                " Config. dispositivo:" +getConfiguracaoDispositivo() +
                " Nome Saida 1: " + getNomeSaidaUm()  +
                " Nome Saida 2: " + getNomeSaidaDois()  +
                " Nome Saida 3: " + getNomeSaidaTres()  +
                " Forma Acionamento 3:" + getFormaAcionamentoTres() +
                " Tempo Saida 3:" + getTempoSaidaTres() +
                " Nome Saida 4: " + getNomeSaidaQuatro()  +
                " Forma Acionamento 4:" + getFormaAcionamentoQuatro() +
                " Tempo Saida 4:" + getTempoSaidaQuatro() +
                " Nome Saida 5: " + getNomeSaidaCinco()  +
                " Forma Acionamento 5:" + getFormaAcionamentoCinco() +
                " Tempo Saida 5:" + getTempoSaidaCinco() +
                " Nome Saida 6: " + getNomeSaidaSeis()  +
                " Forma Acionamento 6:" + getFormaAcionamentoSeis() +
                " Tempo Saida 6:" + getTempoSaidaSeis() +
                " Nome Saida 7: " + getNomeSaidaSete()  +
                " Forma Acionamento 7:" + getFormaAcionamentoSete() +
                " Tempo Saida 7:" + getTempoSaidaSete() +
                " Nome Saida 8: " + getNomeSaidaOito()  +
                " Forma Acionamento 8:" + getFormaAcionamentoOito() +
                " Tempo Saida 8:" + getTempoSaidaOito() +
                " Tempo Sensor 3:" + getTempoSensorTres() +
                " Tempo Sensor 4:" + getTempoSensorQuatro() +
                " Tempo Sensor 5:" + getTempoSensorCinco() +
                " Tempo Sensor 6:" + getTempoSensorSeis() +
                " Tempo Sensor 7:" + getTempoSensorSete() +
                " Tempo Sensor 8:" + getTempoSensorOito() +
                " ID MIP:" + (getTipoDispositivo() == null || getTipoDispositivo() != Dispositivo.TipoDispositivo.MIP1000IP?"" : getUIDMIP()) +
                " }";
    }
}
