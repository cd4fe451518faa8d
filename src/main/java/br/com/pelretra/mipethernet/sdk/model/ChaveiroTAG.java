/*
 * Holds a tag's numeric code and the user and vehicle it may belong to. It has plain getters and
 * setters, with no checks.
 */
package br.com.pelretra.mipethernet.sdk.model;

public class ChaveiroTAG extends BaseModel {

    private Integer codigo;
    private Usuario usuario;
    private Veiculo veiculo;

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    public Veiculo getVeiculo() {
        return veiculo;
    }

    public void setVeiculo(Veiculo veiculo) {
        this.veiculo = veiculo;
    }
}
