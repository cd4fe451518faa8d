/*
 * Holds a condominium's photo both as raw bytes and as a JavaFX Image. The two fields are set
 * independently, so nothing here derives one from the other or keeps them in step.
 */
package br.com.pelretra.mipethernet.entity.model;

import br.com.pelretra.mipethernet.sdk.model.BaseModel;

import javafx.scene.image.Image;

public class FotoEntity extends BaseModel {

    private CondominioEntity condominio;
    private byte[] foto;
    private Image fotoImagem;
    
    public CondominioEntity getCondominio() {
        return condominio;
    }

    public void setCondominio(CondominioEntity condominio) {
        this.condominio = condominio;
    }

    public byte[] getFoto() {
        return foto;
    }

    public void setFoto(byte[] foto) {
        this.foto = foto;
    }

    public Image getFotoImagem() {
        return fotoImagem;
    }

    public void setFotoImagem(Image foto) {
        this.fotoImagem = foto;
    }

    /**
     * Prints only id and status and leaves out both forms of the image data.
     */
    @Override
    public String toString() {
        return "Foto [id=" + getId() + ", status =" + getStatus() + " ]";
    }
}
