/*
 * Builds PostgreSQL JDBC connections to several SGA databases, either on localhost or on a client
 * host. A single lazily created instance holds two credential sets and the remote flag and URL set
 * by configuraMIPCliente. Every getConexao method reads that flag to pick either a localhost URL
 * constant or the configured host plus that database's port and name. Call configuraMIPCliente
 * before asking for connections that should reach the client host; until then, or when it clears
 * the flag, every connection goes to localhost. Four of the six getters turn auto-commit off, so
 * callers must commit and close what they get.
 */
package br.com.pelretra.mipethernet.entity.conexao;

import br.com.pelretra.mipethernet.entity.enums.BancosSGAEnum;
import br.com.pelretra.mipethernet.entity.model.SoftwareSGAClienteEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class GerenciadorConexao {

	/**
	 * Created on the first getInstance call and then shared, so the flag and URL set by
	 * configuraMIPCliente apply to every caller of every getter.
	 */
	private static GerenciadorConexao instance = null;

	/**
	 * Holds the SGA_IP credentials plus TCP keep-alive; getConexao uses it, and so does
	 * getConexaoSemBanco with the PGADMIN_PADRAO database name.
	 */
	private final Properties props;
	/**
	 * Same settings but with the SGA_IP_VERSAO_ANTIGA credentials; only getConexaoAntiga uses it.
	 */
	private final Properties propsAntigo;
	private final String URL_SGA_IP = "jdbc:postgresql://localhost:" + BancosSGAEnum.SGA_IP.getPorta();
	private final String URL_SGA_V2 = "jdbc:postgresql://localhost:" + BancosSGAEnum.SGA_V2.getPorta();
	/**
	 * Localhost URL on the PGADMIN_PADRAO port; only the two Antiga getters use it, while
	 * getConexaoPadrao connects locally through the SGA_IP port.
	 */
	private final String URL = "jdbc:postgresql://localhost:" + BancosSGAEnum.PGADMIN_PADRAO.getPorta();

	/**
	 * Both keep these values until configuraMIPCliente runs; urlMIPCliente holds scheme and host
	 * but no port, which each getter appends, and it is read only while isMIPCliente is true.
	 */
	private boolean isMIPCliente = false;
	private String urlMIPCliente = "";

	private GerenciadorConexao() {

		props = new Properties();
		props.setProperty("user", BancosSGAEnum.SGA_IP.getUsuario());
		props.setProperty("password", BancosSGAEnum.SGA_IP.getSenha());
		props.setProperty("tcpKeepAlive", "true");

		propsAntigo = new Properties();
		propsAntigo.setProperty("user", BancosSGAEnum.SGA_IP_VERSAO_ANTIGA.getUsuario());
		propsAntigo.setProperty("password", BancosSGAEnum.SGA_IP_VERSAO_ANTIGA.getSenha());
		propsAntigo.setProperty("tcpKeepAlive", "true");

	}

	public static GerenciadorConexao getInstance() {
		if (instance == null) {
			instance = new GerenciadorConexao();
		}
		return instance;
	}

	public Connection getConexao() throws SQLException {

		Connection conn = null;
		if (!isMIPCliente) {
			conn = DriverManager.getConnection(URL_SGA_IP + "/" + BancosSGAEnum.SGA_IP.getNome(), props);
		} else {
			conn = DriverManager.getConnection(urlMIPCliente + ":" + BancosSGAEnum.SGA_IP.getPorta() + "/"
					+ BancosSGAEnum.SGA_IP.getNome(), props);
		}

		// With auto-commit off, changes made on this connection are lost unless the caller
		// commits.
		conn.setAutoCommit(false);

		return conn;
	}

	public Connection getConexaoPadrao() throws SQLException {

		Connection conn = null;

		if (!isMIPCliente) {
			conn = DriverManager.getConnection(URL_SGA_IP + "/" + BancosSGAEnum.PGADMIN_PADRAO.getNome(),
					BancosSGAEnum.PGADMIN_PADRAO.getUsuario(), BancosSGAEnum.PGADMIN_PADRAO.getSenha());
		} else {
			conn = DriverManager.getConnection(urlMIPCliente + ":" + BancosSGAEnum.SGA_IP.getPorta() + "/"
					+ BancosSGAEnum.PGADMIN_PADRAO.getNome(), BancosSGAEnum.PGADMIN_PADRAO.getUsuario(),
					BancosSGAEnum.PGADMIN_PADRAO.getSenha());
		}

		conn.setAutoCommit(false);

		return conn;
	}

	public Connection getConexaoAntiga() throws SQLException {

		Connection conn = null;
		if (!isMIPCliente) {
			conn = DriverManager.getConnection(URL + "/" + BancosSGAEnum.SGA_IP_VERSAO_ANTIGA.getNome(), propsAntigo);
		} else {
			conn = DriverManager.getConnection(urlMIPCliente + ":"
					+ BancosSGAEnum.SGA_IP_VERSAO_ANTIGA.getPorta() + "/"
					+ BancosSGAEnum.SGA_IP_VERSAO_ANTIGA.getNome(), propsAntigo);
		}

		// Unlike getConexao, auto-commit stays at the JDBC default of on.
		return conn;
	}

	public Connection getConexaoSemBanco() throws SQLException {

		Connection conn = null;

		if (!isMIPCliente) {
			// Uses the SGA_IP credentials against the PGADMIN_PADRAO database name, and leaves
			// auto-commit on.
			conn = DriverManager.getConnection(URL_SGA_IP + "/" + BancosSGAEnum.PGADMIN_PADRAO.getNome(), props);
		} else {
			conn = DriverManager.getConnection(urlMIPCliente + ":" + BancosSGAEnum.SGA_IP.getPorta() + "/"
					+ BancosSGAEnum.PGADMIN_PADRAO.getNome(), props);
		}

		return conn;
	}

	public Connection getConexaoV2() throws SQLException {

		Connection conn = null;
		if (!isMIPCliente) {
			conn = DriverManager.getConnection(URL_SGA_V2 + "/" + BancosSGAEnum.SGA_V2.getNome(),
					BancosSGAEnum.SGA_V2.getUsuario(), BancosSGAEnum.SGA_V2.getSenha());
		} else {
			conn = DriverManager.getConnection(urlMIPCliente + ":" + BancosSGAEnum.SGA_V2.getPorta()
					+ "/" + BancosSGAEnum.SGA_V2.getNome(), BancosSGAEnum.SGA_V2.getUsuario(),
					BancosSGAEnum.SGA_V2.getSenha());
		}
		conn.setAutoCommit(false);

		return conn;
	}

	public Connection getConexaoV2Antiga() throws SQLException {

		Connection conn = null;

		if (!isMIPCliente) {
			conn = DriverManager.getConnection(URL + "/" + BancosSGAEnum.SGA_V2_VERSAO_ANTIGA.getNome(),
					BancosSGAEnum.SGA_V2_VERSAO_ANTIGA.getUsuario(), BancosSGAEnum.SGA_V2_VERSAO_ANTIGA.getSenha());
		} else {
			conn = DriverManager.getConnection(urlMIPCliente + ":" + BancosSGAEnum.SGA_V2_VERSAO_ANTIGA.getPorta()
					+ "/" + BancosSGAEnum.SGA_V2_VERSAO_ANTIGA.getNome(), BancosSGAEnum.SGA_V2_VERSAO_ANTIGA.getUsuario(),
					BancosSGAEnum.SGA_V2_VERSAO_ANTIGA.getSenha());
		}
		conn.setAutoCommit(false);
		
		return conn;
	}

	/**
	 * Turns remote mode on only when the status equals ATIVO and the host is non-blank, then
	 * writes the resulting state back to the entity through StatusSistema.getStatus, so an active
	 * client with a blank host gets the status for false. A null status throws
	 * NullPointerException.
	 */
	public void configuraMIPCliente(SoftwareSGAClienteEntity sgaCliente){

		/* Condiçinal para apontar para o banco do MIP Cliente
		 * MIP Cliente's ip`s configurados em softwareSGACliente.getSGAClienteHost()
		 */
		this.isMIPCliente = sgaCliente.getStatus().equals(StatusSistema.ATIVO);
		String ip = "";
		if(sgaCliente.getSGAClienteHost()==null || sgaCliente.getSGAClienteHost().trim()=="" ||
				sgaCliente.getSGAClienteHost().trim().isEmpty() || sgaCliente.getSGAClienteHost().trim().length()<=0){
			this.isMIPCliente = false;
		}else {
			ip = sgaCliente.getSGAClienteHost();
		}
		
		if ( this.isMIPCliente ) {
			// The host is stored untrimmed; when remote mode ends up off, the old URL is kept but
			// the getters ignore it.
			urlMIPCliente="jdbc:postgresql://" + ip;
		}
		sgaCliente.setStatus(StatusSistema.getStatus(this.isMIPCliente));
	}


}
