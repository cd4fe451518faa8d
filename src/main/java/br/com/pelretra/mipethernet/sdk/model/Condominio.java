/*
 * Holds a condominium's registration and contact details, each a plain String with a getter and
 * setter. No format rule is applied to any of them. A new instance starts with status ATIVO.
 */
package br.com.pelretra.mipethernet.sdk.model;

import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

public class Condominio extends BaseModel {

    private String nome;
    /**
     * Kept as a String, so no digit count or mask is enforced by this class.
     */
    private String cnpj;
    private String endereco;
    private String numero;
    private String bairro;
    private String telefone;
    private String email;
    private String responsavel;

    /**
     * Sets the inherited status field on creation, so a Condominio built through this constructor
     * is ATIVO until something changes it.
     */
    public Condominio() {
        this.status = StatusSistema.ATIVO;
    }

    /**
     * Overrides the BaseModel method so that the answer comes from this class's nome field.
     */
    @Override
    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getResponsavel() {
        return responsavel;
    }

    public void setResponsavel(String responsavel) {
        this.responsavel = responsavel;
    }
}
