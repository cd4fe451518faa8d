/*
 * Supports backup and migration by reading data from the older SGA V2 databases and from this
 * application's own database, and by inserting device-user and device-group links. Each method
 * gets its own connection from the GerenciadorConexao singleton, hands it to the lazily built
 * BackupDAO and closes it before returning. No method throws on database trouble. A failure prints
 * the stack trace and comes back as false, null or an empty map. The isVersaNova flag only picks
 * which V2 connection is opened, getConexaoV2 or getConexaoV2Antiga.
 */
package br.com.pelretra.mipethernet.entity.service;

import br.com.pelretra.mipethernet.entity.conexao.GerenciadorConexao;
import br.com.pelretra.mipethernet.entity.dao.BackupDAO;
import br.com.pelretra.mipethernet.entity.enums.BancoDeDadosEnum;
import br.com.pelretra.mipethernet.entity.enums.TipoArquivoIP;
import br.com.pelretra.mipethernet.entity.model.BackupEntity;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoGrupoEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoUsuarioEntity;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class BackupService extends BaseService<BackupEntity>{
	
	/**
	 * Created on the first getDAO call and reused after that, with no synchronization.
	 */
	private BackupDAO backupDAO;
	
    /**
     * Only tests whether a connection can be opened. The connection is closed at once in the
     * finally block. A failure to close is printed and leaves the result true.
     */
    public boolean verificaBancoSGAV2(boolean isVersaNova) {
        boolean retorno = true;
        Connection con = null;
        //testar se tem o banco SGAV2
        try {
        	if (isVersaNova) {
		       	System.out.println("conectando ao sga v2 novo.");
		        con = GerenciadorConexao.getInstance().getConexaoV2();
        	} else {
		        System.out.println("conectando ao sga v2 antigo.");
		        con = GerenciadorConexao.getInstance().getConexaoV2Antiga();
        	}
        } catch (SQLException ex) {
            System.out.println("Nao Tem Banco");
            ex.printStackTrace();
            con = null;
            retorno = false;
        } catch (Exception e) {
            System.out.println("Nao Tem Banco");
            e.printStackTrace();
            con = null;
            retorno = false;
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        //verificar se consegiu a conexao
        return retorno;
    }

    /**
     * Returns the DAO's map. If the DAO call throws, the first empty HashMap is returned. In that
     * case a rollback is tried and the connection is still closed by the inner finally. If the
     * rollback or close throws, the outer catch prints it.
     */
    public Map<TipoArquivoIP, Object> buscarDadosSGAV2(boolean isVersaNova) {
        Map<TipoArquivoIP, Object> dadosConvertidos = new HashMap<TipoArquivoIP, Object>();
        Connection con = null;
        try {
        	if (isVersaNova) {
                con = GerenciadorConexao.getInstance().getConexaoV2();
        	} else {
                con = GerenciadorConexao.getInstance().getConexaoV2Antiga();
        	}
            try {
                dadosConvertidos = getDAO().buscarDadosSGAV2(con);
                con.close();
            } catch (SQLException ex) {
                try {
                    con.rollback();
                } finally {
                    con.close();
                }
                ex.printStackTrace();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return dadosConvertidos;
    }

    /**
     * Returns null on any SQLException, whether the connection fails or the DAO query fails, so
     * callers can tell failure apart from the DAO's own result. The new Object() placeholder is
     * always replaced when the DAO call succeeds.
     */
    public Object buscarDadosBackup(CondominioEntity condominio, BancoDeDadosEnum tabela) {
        Object retorno = new Object();
        Connection con = null;
        try {
            con = GerenciadorConexao.getInstance().getConexao();
            try {
                retorno = getDAO().buscarDadosBackup(con, condominio, tabela);
                con.close();
            } catch (SQLException ex) {
                con.rollback();
                con.close();
                ex.printStackTrace();
                return null;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            return null;
        }
        return retorno;
    }
	
	/**
	 * Narrows the inherited return type to BackupDAO, so the backup-only DAO methods can be called
	 * without a cast.
	 */
	@Override
	protected BackupDAO getDAO() {
		if (backupDAO == null) {
			backupDAO = new BackupDAO();
		}
		return backupDAO;
	}

	/**
	 * Commits before closing, so the insert lasts only if the DAO call finished. Any SQLException
	 * rolls back and yields false. criarDispositivoGrupo below follows the same sequence.
	 */
	public boolean criarDispositivoUsuario(DispositivoUsuarioEntity dado) {
		Connection conexao = null;
		try {
			conexao = GerenciadorConexao.getInstance().getConexao();
			try {
				getDAO().criarDispositivoUsuario(conexao, dado);
				conexao.commit();
				conexao.close();
			} catch (SQLException ex) {
				conexao.rollback();
				conexao.close();
				ex.printStackTrace();
				return false;
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean criarDispositivoGrupo(DispositivoGrupoEntity dado) {
		Connection conexao = null;
		try {
			conexao = GerenciadorConexao.getInstance().getConexao();
			try {
				getDAO().criarDispositivoGrupo(conexao, dado);
				conexao.commit();
				conexao.close();
			} catch (SQLException ex) {
				conexao.rollback();
				conexao.close();
				ex.printStackTrace();
				return false;
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

}
