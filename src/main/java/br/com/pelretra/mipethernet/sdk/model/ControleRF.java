/*
 * Holds a remote control's code, a timestamp, a low-battery flag, and the user and vehicle it may
 * be tied to. It has plain getters and setters.
 */
package br.com.pelretra.mipethernet.sdk.model;

public class ControleRF extends BaseModel {

    private Integer codigo;
    /**
     * Boxed Integer, so it is null until set, and nothing here turns it into a date.
     */
    private Integer timestamp;
    /**
     * Primitive flag, so it is false until set.
     */
    private boolean bateriaBaixa;
    private Usuario usuario;
    private Veiculo veiculo;

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public Integer getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Integer timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isBateriaBaixa() {
        return bateriaBaixa;
    }

    public void setBateriaBaixa(boolean bateriaBaixa) {
        this.bateriaBaixa = bateriaBaixa;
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
