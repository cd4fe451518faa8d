/*
 * Extends ControleRF with a linked photo, an owning condominium and an edit flag that starts
 * false. All three are plain stored values with getters and setters.
 */
package br.com.pelretra.mipethernet.entity.model;

import br.com.pelretra.mipethernet.sdk.model.ControleRF;

public class ControleRFEntity extends ControleRF {

    private FotoEntity foto;

    private CondominioEntity condominio;

    private boolean isEdicao = false ;

    public boolean isEdicao() {
        return isEdicao;
    }

    public void setEdicao(boolean edicao) {
        isEdicao = edicao;
    }

    public FotoEntity getFoto() {
        return foto;
    }

    public void setFoto(FotoEntity foto) {
        this.foto = foto;
    }

    public CondominioEntity getCondominio() {
        return condominio;
    }

    public void setCondominio(CondominioEntity condominio) {
        this.condominio = condominio;
    }
}
