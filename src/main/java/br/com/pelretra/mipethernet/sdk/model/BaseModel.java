/*
 * Holds state shared by SDK models: a StatusSistema, a registration date, an id and an int field
 * retorno, each with plain accessors.
 */
package br.com.pelretra.mipethernet.sdk.model;

import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import java.util.Calendar;
import java.util.Date;

public abstract class BaseModel {

    protected StatusSistema status;
    protected Date dataRegistro;
    protected Long id;
    protected int retorno;

    public void resetRetorno() {
        // A new instance starts with retorno at 0, since int fields default to zero; this sets it
        // to -1.
        retorno = -1;
    }

    public StatusSistema getStatus() {
        return status;
    }

    public void setStatus(StatusSistema status) {
        this.status = status;
    }

    public Date getDataRegistro() {
        return dataRegistro;
    }

    public void setDataRegistro(Date dataRegistro) {
        // Milliseconds are dropped, so 10:15:30.789 is stored as 10:15:30.000; null is stored as
        // null.
        if (dataRegistro != null) {
            Calendar calendario = Calendar.getInstance();
            calendario.setTime(dataRegistro);
            calendario.set(Calendar.MILLISECOND, 0);
            this.dataRegistro = calendario.getTime();
        } else {
            this.dataRegistro = null;
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getRetorno() {
        return retorno;
    }

    public void setRetorno(int retorno) {
        this.retorno = retorno;
    }

    public StatusSistema getStatus(int valor) {
        // Uses no state of this object and just delegates to StatusSistema.getStatus.
        return StatusSistema.getStatus(valor);
    }

    public String getNome() {
        // Returns the empty string unless a subclass overrides it.
        return "";
    }
}
