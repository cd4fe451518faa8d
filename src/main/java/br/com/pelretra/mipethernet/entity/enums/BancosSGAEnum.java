/*
 * Holds fixed connection settings for each listed database (name, port, user and password), all
 * stored as strings and read through getters. The port is kept as text, so callers must parse or
 * concatenate it themselves.
 */
package br.com.pelretra.mipethernet.entity.enums;

public enum BancosSGAEnum {
    SGA_IP("sgaip", "12355", "sgaip", "DB_PASSWORD_PLACEHOLDER"),
    SGA_IP_VERSAO_ANTIGA("pelretra_mipethernet", "5432", "postgres", "DB_PASSWORD_PLACEHOLDER"),
    SGA_V2("sga", "12350", "sga", "DB_PASSWORD_PLACEHOLDER"),
    SGA_V2_VERSAO_ANTIGA("pelretra", "5432", "postgres", "DB_PASSWORD_PLACEHOLDER"),
    PGADMIN_PADRAO("postgres", "5432", "postgres", "postgres");

    private final String nome;
    private final String porta;
    private final String usuario;
    private final String senha;

    /**
     * Arguments are taken in the order name, port, user, password. All four are String, so
     * swapping two of them still compiles.
     */
    BancosSGAEnum(String nome, String porta, String usuario, String senha) {
        this.nome = nome;
        this.porta = porta;
        this.usuario = usuario;
        this.senha = senha;
    }

    public String getNome() {
        return nome;
    }

    public String getPorta() {
        return porta;
    }

    public String getUsuario() {
        return usuario;
    }

    public String getSenha() {
        return senha;
    }
}
