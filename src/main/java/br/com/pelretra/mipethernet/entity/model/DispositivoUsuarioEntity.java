package br.com.pelretra.mipethernet.entity.model;

/**
 * Links a device to a user within a condominium by ids alone, as DispositivoGrupoEntity does for
 * groups.
 */
public class DispositivoUsuarioEntity {

    private Long condominioId;
    private Long usuarioId;
    private Long dispositivoId;

    public Long getCondominioId() {
        return condominioId;
    }

    public void setCondominioId(Long condominioId) {
        this.condominioId = condominioId;
    }

    public Long getUsuarioId() {
        return usuarioId;
    }

    public void setUsuarioId(Long usuarioId) {
        this.usuarioId = usuarioId;
    }

    public Long getDispositivoId() {
        return dispositivoId;
    }

    public void setDispositivoId(Long dispositivoId) {
        this.dispositivoId = dispositivoId;
    }
}
