/*
 * Extends the SDK face model with a link to its stored photo and its condominium, plus an
 * edit-mode flag that starts false.
 */
package br.com.pelretra.mipethernet.entity.model;

import br.com.pelretra.mipethernet.sdk.model.Face;

public class FaceEntity extends Face {
    private FotoEntity foto;
    private CondominioEntity condominio;
    /**
     * Explicitly false; it is read through isEdicao and written through setEdicao, whose names
     * drop the field's "is" prefix.
     */
    private boolean isEdicao = false;

    public boolean isEdicao() {
        return isEdicao;
    }

    public void setEdicao(boolean isEdicao) {
        this.isEdicao = isEdicao;
    }

    public FotoEntity getFoto() {
        return foto;
    }

    public void setFoto(FotoEntity foto) {
        this.foto = foto;
    }

    public CondominioEntity getCondominio() {
        return this.condominio;
    }

    public void setCondominio(CondominioEntity condominio) {
        this.condominio = condominio;
    }
}
