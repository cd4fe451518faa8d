package br.com.pelretra.mipethernet.sdk.model;

import java.util.List;

/**
 * Face do usuário
 */

public class Face extends BaseModel {

    /**
     * Usuário
     *
     * @see #setUsuario(Usuario)
     */
    private Usuario usuario;

    /**
     * Tamanha do código
     *
     * @see #setTamanhoCodigo(int)
     */
    private int tamanhoCodigo;

    /**
     * Código da face
     *
     * @see #setCodigoFace(Long)
     */
    private Long codigoFace;

    /**
     * Código da face em hexadecimal
     *
     * @see #setCodigoFaceHexa(String)
     */
    private String codigoFaceHexa;

    /**
     * Veículo do usuário
     *
     * @see #setVeiculo(Veiculo)
     */
    private Veiculo veiculo;

    /**
     * Buscar o usuário
     *
     * @return Usuário
     */
    public Usuario getUsuario() {
        return usuario;
    }

    /**
     * Definir o usuário
     *
     * @param usuario Usuário
     */
    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    /**
     * Buscar tamanho do código
     *
     * @return Tamanho do código
     */
    public int getTamanhoCodigo() {
        return tamanhoCodigo;
    }

    /**
     * Definir o tamanho do código
     *
     * @param tamanhoCodigo Tamanho do código
     */
    public void setTamanhoCodigo(int tamanhoCodigo) {
        this.tamanhoCodigo = tamanhoCodigo;
    }

    /**
     * Buscar o veículo
     *
     * @return Veículo
     */
    public Veiculo getVeiculo() {
        return veiculo;
    }

    /**
     * Definir o veículo.
     *
     * @param veiculo Veículo
     */
    public void setVeiculo(Veiculo veiculo) {
        this.veiculo = veiculo;
    }

    /**
     * Declared after the accessors above. It stays null until set, and the setter stores the
     * caller's list without copying.
     */
    private List<Dispositivo> dispositivos;

    public List<Dispositivo> getDispositivos() {
        return dispositivos;
    }

    public void setDispositivos(List<Dispositivo> dispositivos) {
        this.dispositivos = dispositivos;
    }

    /**
     * Buscar o código de cartão da face
     *
     * @return Código de cartão
     */
    public Long getCodigoFacial() {
        // The getter is named getCodigoFacial while the setter is setCodigoFace. Bean
        // introspection therefore treats them as two properties, one read-only and one write-only,
        // and renaming either one breaks existing callers.
        return codigoFace;
    }

    /**
     * Definir o código de cartão da face
     *
     * @param codigoFace Código de cartão da face
     */
    public void setCodigoFace(Long codigoFace) {
        this.codigoFace = codigoFace;
    }

    /**
     * Get codigo de face em hexadecimal
     *
     * @return Codigo
     */
    public String getCodigoFaceHexa() {
        return codigoFaceHexa;
    }

    /**
     * Definir o código de face em hexadecimal
     *
     * @param codigoFaceHexa Código de cartão em hexadecimal
     */
    public void setCodigoFaceHexa(String codigoFaceHexa) {
        // Not derived from codigoFace. The two are set independently, so nothing keeps them
        // consistent.
        this.codigoFaceHexa = codigoFaceHexa;
    }

}
