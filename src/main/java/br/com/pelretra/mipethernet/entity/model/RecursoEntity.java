/*
 * Flat text record of a person or credential: name, card code, UHF tag, password, control code,
 * identity and contact data, access window, group, department, biometric and photo data, and their
 * sizes. Every field is a String, and the constructor sets nearly all of them to "" so reads
 * return empty text instead of null. origem starts as "SGA_IP", while idMip and unidade are left
 * uninitialised and stay null until set. The rest of the class is plain getters and setters with
 * no validation or conversion.
 */
package br.com.pelretra.mipethernet.entity.model;

import br.com.pelretra.mipethernet.sdk.model.BaseModel;

public class RecursoEntity extends BaseModel {
    /**
     * All fields are text, including dates and sizes, so any parsing is left to callers.
     */
    private String uuid;
    private String nome;
    private String codigoCartao;
    private String tagUHF;
    private String senha;
    private String codigoControle;
    private String timestamp;
    private String email;
    private String rg;
    private String cpf;
    private String celular;
    private String matricula;
    private String estado;
    private String diaInicio;
    private String diaFim;
    private String observacao;
    private String tipoUsuario;
    private String grupoAcesso;
    private String departamento;
    private String numDigital;
    private String biometria;
    private String foto;
    private String modeloDigital;
    private String origem;
    private String tamanhoCartao;
    private String tamanhoTagUHF;
    /**
     * Left out of the constructor, so unlike the fields above it is null until setIdMip runs.
     */
    private String idMip;
    /**
     * Also not initialised, so getUnidade returns null on a fresh object.
     */
    private String unidade;

    public String getUnidade() {
        return unidade;
    }

    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }

    /**
     * Regex form of a literal pipe. String.split treats a bare "|" as an alternation of two empty
     * patterns, which would split between every character, so the backslash escape is needed.
     */
    private final String DELIMITADOR_XPE3000 = "\\|";
    /**
     * These four values are instance fields, not static ones, so each object carries its own copy.
     * They are fixed at construction and have no setters.
     */
    private final String APTO_PADRAO = "8888";
    private final int TAMANHO_TAG_LONG = 10;
    private final int TAMANHO_TAG_HEXA = 8;

    /**
     * Initialising the fields to "" lets callers concatenate or compare them without null checks.
     * A new object has empty text in every field except origem, idMip and unidade.
     */
    public RecursoEntity() {
        uuid = "";
        nome = "";
        codigoCartao = "";
        tagUHF = "";
        senha = "";
        codigoControle = "";
        timestamp = "";
        
        email = "";
        rg = "";
        cpf = "";
        celular = "";
        matricula = "";
        estado = "";
        diaInicio = "";
        diaFim = "";
        observacao = "";
        tipoUsuario = "";
        grupoAcesso = "";
        departamento = "";
        numDigital = "";
        
        biometria = "";
        foto = "";
        modeloDigital = "";
        // The only non-empty default; setOrigem can replace it.
        origem = "SGA_IP";
        tamanhoCartao = "";
        tamanhoTagUHF = "";
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Overrides the BaseModel name getter to return this class's own nome field.
     */
    @Override
    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCodigoCartao() {
        return codigoCartao;
    }

    public void setCodigoCartao(String codigoCartao) {
        this.codigoCartao = codigoCartao;
    }

    public String getTagUHF() {
        return tagUHF;
    }

    public void setTagUHF(String tagUHF) {
        this.tagUHF = tagUHF;
    }

    public String getSenha() {
        return senha;
    }

    /**
     * The value is stored exactly as given; nothing here hashes or masks it.
     */
    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getCodigoControle() {
        return codigoControle;
    }

    public void setCodigoControle(String codigoControle) {
        this.codigoControle = codigoControle;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
    
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    
    public String getRg() {
        return rg;
    }

    public void setRg(String rg) {
        this.rg = rg;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getCelular() {
        return celular;
    }

    public void setCelular(String celular) {
        this.celular = celular;
    }

    public String getMatricula() {
        return matricula;
    }

    public void setMatricula(String matricula) {
        this.matricula = matricula;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getDiaInicio() {
        return diaInicio;
    }

    public void setDiaInicio(String diaInicio) {
        this.diaInicio = diaInicio;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getTipoUsuario() {
        return tipoUsuario;
    }

    public void setTipoUsuario(String tipoUsuario) {
        this.tipoUsuario = tipoUsuario;
    }

    public String getGrupoAcesso() {
        return grupoAcesso;
    }

    public void setGrupoAcesso(String grupoAcesso) {
        this.grupoAcesso = grupoAcesso;
    }

    public String getDepartamento() {
        return departamento;
    }

    public void setDepartamento(String departamento) {
        this.departamento = departamento;
    }

    public String getNumDigital() {
        return numDigital;
    }

    public void setNumDigital(String numDigital) {
        this.numDigital = numDigital;
    }
    
    public String getBiometria() {
        return biometria;
    }

    public void setBiometria(String biometria) {
        this.biometria = biometria;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public String getModeloDigital() {
        return modeloDigital;
    }

    public void setModeloDigital(String modeloDigital) {
        this.modeloDigital = modeloDigital;
    }

    public String getTamanhoCartao() {
        return tamanhoCartao;
    }

    public void setTamanhoCartao(String tamanhoCartao) {
        this.tamanhoCartao = tamanhoCartao;
    }

    public String getTamanhoTagUHF() {
        return tamanhoTagUHF;
    }

    public void setTamanhoTagUHF(String tamanhoTagUHF) {
        this.tamanhoTagUHF = tamanhoTagUHF;
    }

    public String getDiaFim() {
        return diaFim;
    }

    public void setDiaFim(String diaFim) {
        this.diaFim = diaFim;
    }

    public String getIdMip() {
        return idMip;
    }

    public void setIdMip(String idMip) {
        this.idMip = idMip;
    }

    public String getOrigem() {
        return origem;
    }

    public void setOrigem(String origem) {
        this.origem = origem;
    }
}
