package br.com.pelretra.mipethernet.sdk.model;

/**
 * Fields start as the empty string, so the packet builders can compare them without a null
 * check.
 */
public class Veiculo {

    private String placa = "";
    private String modelo = "";
    private String marca = "";
    private String cor = "";

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public String getCor() {
        return cor;
    }

    public void setCor(String cor) {
        this.cor = cor;
    }
}
