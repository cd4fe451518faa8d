/*
 * Extends ChaveiroTAG with a linked photo, an owning condominium and an edit flag, and renders the
 * tag, its vehicle and its user as one line of text.
 */
package br.com.pelretra.mipethernet.entity.model;

import br.com.pelretra.mipethernet.sdk.model.ChaveiroTAG;

public class ChaveiroTAGEntity extends ChaveiroTAG {

    private FotoEntity foto;

    private CondominioEntity condominio;


    /**
     * Starts false and changes only through setEdicao.
     */
    private boolean isEdicao = false ;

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


    public boolean isEdicao() {
        return isEdicao;
    }

    public void setEdicao(boolean edicao) {
        isEdicao = edicao;
    }

    @Override
    public String toString() {
        // When no vehicle is set the vehicle brackets print empty, as "Veiculo=[ ], "; otherwise
        // model, brand, plate and color are each read through getVeiculo(). The user is printed
        // through its own toString, or as "null" when absent.
        return "Chaveiro [" +
                "id=" + getId() +
                ", codigo=" + getCodigo() +
                ", status=" + getStatus() +
                " , Veiculo=[" +
                (getVeiculo() == null? "" : " Modelo = " + getVeiculo().getModelo() +
                " Marca=" + getVeiculo().getMarca() +
                " Placa=" + getVeiculo().getPlaca() +
                " Cor= " + getVeiculo().getCor()) +
                " ], " +
                "data de registro=" + getDataRegistro() +
                "Usuario=[ " + getUsuario() + "]" +
                "]";
    }
}
