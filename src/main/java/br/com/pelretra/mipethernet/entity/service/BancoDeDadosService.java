/*
 * Database setup helpers. It passes the SGA client settings through to the GerenciadorConexao
 * singleton and checks whether the old SGA IP database can be reached. It also supplies a
 * BancoDeDadosDAO, so the inherited BaseService operations (table, column and schema creation) run
 * against it. Failures are printed and turned into a false result instead of being thrown.
 */
package br.com.pelretra.mipethernet.entity.service;

import br.com.pelretra.mipethernet.entity.conexao.GerenciadorConexao;
import br.com.pelretra.mipethernet.entity.dao.BancoDeDadosDAO;
import br.com.pelretra.mipethernet.entity.model.SoftwareSGAClienteEntity;
import br.com.pelretra.mipethernet.sdk.model.BaseModel;

import java.sql.Connection;
import java.sql.SQLException;

public class BancoDeDadosService extends BaseService<BaseModel>{

	/**
	 * Package-private and created lazily by getDAO on first use.
	 */
	BancoDeDadosDAO bancoDAO;

	/**
	 * Delegates completely to the connection manager and has no return value, so nothing here
	 * confirms that the configuration worked.
	 */
	public void configurarMIPCliente(SoftwareSGAClienteEntity sgaCliente) {
		GerenciadorConexao.getInstance().configuraMIPCliente(sgaCliente);
	}

    /**
     * Returns true whenever getConexaoAntiga returns without throwing, including when it returns
     * null. Close failures are printed but do not change the result.
     */
    public boolean verificarBancoSGAIPAntigo() {
        boolean retorno = true;
        Connection con = null;
        //testar se tem o banco sga_ip antigo
        try {
            con = GerenciadorConexao.getInstance().getConexaoAntiga();
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException ignorada) {
                    ignorada.printStackTrace();
                }
            }
        } catch (SQLException ex) {
            System.out.println("Nao Tem Banco Antigo do SGA IP SQLException");
            System.out.println("SQLException");
            ex.printStackTrace();
            con = null;
            retorno = false;
        } catch (Exception e) {
            System.out.println("Nao Tem Banco Antigo do SGA IP Exception ");
            System.out.println("Exception");
            e.printStackTrace();
            con = null;
            retorno = false;
        }
        //verificar se consegiu a conexao
        return retorno;
    }

    @Override
    public BancoDeDadosDAO getDAO() {
        if (bancoDAO == null) {
            bancoDAO = new BancoDeDadosDAO();
        }
        return bancoDAO;
    }
}
