/*
 * Plain holder linking a device to a group within a condominium by their ids; the three boxed Long
 * fields start null and are reached only through their getters and setters.
 */
package br.com.pelretra.mipethernet.entity.model;

public class DispositivoGrupoEntity {

    private Long condominioId;
    private Long grupoId;
    private Long dispositivoId;

    public Long getCondominioId() {
        return condominioId;
    }

    public void setCondominioId(Long condominioId) {
        this.condominioId = condominioId;
    }

    public Long getGrupoId() {
        return grupoId;
    }

    public void setGrupoId(Long grupoId) {
        this.grupoId = grupoId;
    }

    public Long getDispositivoId() {
        return dispositivoId;
    }

    public void setDispositivoId(Long dispositivoId) {
        this.dispositivoId = dispositivoId;
    }
}
