package br.com.pelretra.mipethernet.sdk.model;

import java.util.Date;

/**
 * Only the day and month of dataFeriado are sent to the device.
 */
public class Feriado extends BaseModel {

    private String nome;
    private Date dataFeriado;

    @Override
    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public Date getDataFeriado() {
        return dataFeriado;
    }

    public void setDataFeriado(Date dataFeriado) {
        this.dataFeriado = dataFeriado;
    }
}
