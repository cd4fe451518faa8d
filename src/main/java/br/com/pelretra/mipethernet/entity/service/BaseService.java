/*
 * Generic service layer over BaseDAO. Most methods open a fresh connection from the
 * GerenciadorConexao singleton and call the DAO returned by getDAO(). Write operations commit and
 * then close; on failure they roll back, close, and print the SQLException. The error is returned
 * as a value (false, null, 0 or an empty list) rather than thrown. The base getDAO() returns null,
 * so every DAO-backed method depends on a subclass override. Schema bootstrap also lives here.
 * criarBanco creates the database, verificarBancoSGAIP checks the login and may create the user,
 * and verificarTabelas creates the missing tables first and their relations afterwards.
 */
package br.com.pelretra.mipethernet.entity.service;

import br.com.pelretra.mipethernet.entity.conexao.GerenciadorConexao;
import br.com.pelretra.mipethernet.entity.dao.BaseDAO;
import br.com.pelretra.mipethernet.entity.enums.BancoDeDadosEnum;
import br.com.pelretra.mipethernet.entity.enums.BancosSGAEnum;
import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.enums.TiposEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.sdk.model.BaseModel;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.postgresql.util.PSQLException;

/**
 * Package-private, so only services in this package can extend it. T is bound to BaseModel so the
 * DAO calls can take any model entity.
 */
abstract class BaseService<T extends BaseModel> implements BaseServiceInterface<T> {

	/**
	 * Returns true only when a connection opens and closes cleanly. On SQLSTATE 28000 (invalid
	 * authorization specification) it tries to create the SGA_IP login over the default
	 * connection. Even when that creation succeeds, the result stays false, so the caller has to
	 * check again to get a usable connection.
	 */
	public boolean verificarBancoSGAIP() {
        boolean retorno = true;
        Connection con = null;
        //testar se tem o banco sga_ip
        try {
            con = GerenciadorConexao.getInstance().getConexao();
            con.close();
        } catch (SQLException ex) {
        	System.out.println("Nao Tem Banco");
        	System.out.println("SQLException");
        	System.out.println("ex.getSQLState(): "+ex.getSQLState());
            ex.printStackTrace();
            if (ex.getSQLState().equals("28000")) {
            	//tentar criar usuario
            	System.out.println("Tentando criar usuario sgaip");
            	try {
            		con = GerenciadorConexao.getInstance().getConexaoPadrao();
					// The user name and password come from BancosSGAEnum.SGA_IP and are written
					// directly into the statement text.
					String sql = "CREATE USER " + BancosSGAEnum.SGA_IP.getUsuario() + " WITH superuser PASSWORD '" + BancosSGAEnum.SGA_IP.getSenha() + "'";
					getDAO().executaUpdate(con, sql);
					con.commit();
					con.close();
				} catch (SQLException ex1) {
		        	System.out.println("Nao Tem Banco");
		        	System.out.println("SQLException Conexao 2");
		        	System.out.println("ex.getSQLState(): "+ex1.getSQLState());
		            ex1.printStackTrace();
		            if (con != null) {
		            	try {
		            		con.close();
		            	} catch (SQLException ex2) {
		            		ex2.printStackTrace();
		            	}
		            }
				}
            }
            // Set whether or not the user creation succeeded, because the first connection attempt
            // did fail.
            retorno = false;
        } catch (Exception e) {
        	System.out.println("Nao Tem Banco");
        	System.out.println("Exception");
            e.printStackTrace();
            con = null;
            retorno = false;
        }
        //verificar se consegiu a conexao
        return retorno;
    }

	/**
	 * Two passes. The first creates each missing table, skipping DATABASE_MIP_ETHERNET, which
	 * criarBanco handles. The second creates relations only for the tables just created, so every
	 * table a relation refers to already exists. Example: if tables A and B are missing, A and B
	 * are created, then the relations of A and then of B. Tables that already existed get no
	 * relation pass. The method stops at the first failure and returns false.
	 */
	public boolean verificarTabelas() {
		boolean retorno = true;
		List<BancoDeDadosEnum> listaTabelasCriadas = new ArrayList<>();
        for (BancoDeDadosEnum dado : BancoDeDadosEnum.values()) {
        	if(!dado.equals(BancoDeDadosEnum.DATABASE_MIP_ETHERNET)) {
	        	// A null result (no connection) and an empty string (not found, or the query
	        	// failed) are both treated as a missing table.
	        	String retornoInfo = verificarTabela(dado);
				//verificar se a tabela ja existe
				if (retornoInfo == null || (retornoInfo != null && (retornoInfo.equals("") || retornoInfo.isEmpty()))) {
					//caso nao exista criar a tabela no banco de dados
					System.out.println("Não tem a tabela:"+dado);
					// Holds the result of the latest creation, so a failure ends the loop before
					// the relation pass begins.
					retorno = criarInfoBanco(dado);
					if (!retorno)
						return retorno;
					else
						listaTabelasCriadas.add(dado);
				}
        	}
		}
	
        //quando todas as tabelas forem criadas verificar as relacoes
        if(retorno && listaTabelasCriadas.size() > 0) {
	        for (BancoDeDadosEnum dado : listaTabelasCriadas) {
	        	if(!dado.equals(BancoDeDadosEnum.DATABASE_MIP_ETHERNET)) {
	        		System.out.println("Não tem a relação da tabela:"+dado);
	        		retorno = criarInfoRelacaoBanco(dado);
					if (!retorno)
						return retorno;
	        	}
	        }
        }
		return retorno;
	}

	/**
	 * Returns the DAO's string for the table. It returns "" when the DAO query fails and is rolled
	 * back, and null when no connection can be opened or a non-SQL exception occurs. If the
	 * rollback itself throws, the outer catch also turns the result into null.
	 */
	public String verificarTabela(BancoDeDadosEnum tabela) {
        String retorno = "";
        Connection con = null;
        try {
            con = GerenciadorConexao.getInstance().getConexao();
            try {
                retorno = getDAO().verificarTabela(con, tabela);
                con.commit();
                con.close();
            } catch (SQLException ex) {
                con.rollback();
                con.close();
                ex.printStackTrace();
                retorno = "";
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            con = null;
            retorno = null;
        } catch (Exception e){
        	 e.printStackTrace();
             con = null;
             retorno = null;
        }
        //verificar se consegiu a conexao
        return retorno;
    }

	/**
	 * A false result covers both "column absent" and every error, so callers cannot tell them
	 * apart.
	 */
	public boolean verificarCampo(String campo, BancoDeDadosEnum tabela) {
        boolean retorno = false;
        Connection con = null;
        try {
            con = GerenciadorConexao.getInstance().getConexao();
            try {
                retorno = getDAO().verificarCampo(con, campo, tabela);
                con.commit();
                con.close();
            } catch (SQLException ex) {
                con.rollback();
                con.close();
                ex.printStackTrace();
                retorno = false;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            con = null;
            retorno = false;
        } catch (Exception e) {
        	System.out.println("Nao Tem Banco");
            e.printStackTrace();
            con = null;
            retorno = false;
        }
        //verificar se consegiu a conexao
        return retorno;
    }

	/**
	 * Same as verificarCampo, but the DAO also checks the column's type against tipo. Errors also
	 * give false.
	 */
	public boolean verificarTipoCampo(String campo, BancoDeDadosEnum tabela, TiposEnum tipo) {
        boolean retorno = false;
        Connection con = null;
        try {
            con = GerenciadorConexao.getInstance().getConexao();
            try {
                retorno = getDAO().verificarTipoCampo(con, campo, tabela, tipo);
                con.commit();
                con.close();
            } catch (SQLException ex) {
                con.rollback();
                con.close();
                ex.printStackTrace();
                retorno = false;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            con = null;
            retorno = false;
        } catch (Exception e) {
        	System.out.println("Nao Tem Banco");
            e.printStackTrace();
            con = null;
            retorno = false;
        }
        //verificar se consegiu a conexao
        return retorno;
    }

	/**
	 * Uses a connection that is not bound to a database, because the database being created is
	 * DATABASE_MIP_ETHERNET itself. Unlike the other write methods, it issues no commit or
	 * rollback.
	 */
	public boolean criarBanco() {
        boolean retorno = true;
        Connection con = null;
        try {
            con = GerenciadorConexao.getInstance().getConexaoSemBanco();
            try {
            	getDAO().criarInfoBanco(con, BancoDeDadosEnum.DATABASE_MIP_ETHERNET);
                con.close();
            } catch (SQLException ex) {
            	con.close();
                ex.printStackTrace();
                retorno = false;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            con = null;
            retorno = false;
        } catch (Exception e) {
        	System.out.println("Nao Tem Banco");
            e.printStackTrace();
            con = null;
            retorno = false;
        }
        //verificar se consegiu a conexao
        return retorno;
    }
	
	/**
	 * PSQLException is a subclass of SQLException, so its catch must come before the SQLException
	 * catch or the code would not compile. The final catch also rolls back and closes on runtime
	 * errors. If that rollback throws, the outer SQLException catch handles it.
	 */
	public boolean criarInfoBanco(BancoDeDadosEnum dado) {
        boolean retorno = false;
        Connection con = null;
        try {
            con = GerenciadorConexao.getInstance().getConexao();
            try {
                getDAO().criarInfoBanco(con, dado);
                con.commit();
                con.close();
                retorno = true;
            } catch (PSQLException pEx) {
            	System.out.println("PSQLException");
                con.rollback();
                con.close();
                pEx.printStackTrace();
                retorno = false;
            } catch (SQLException ex) {
            	System.out.println("SQLException");
                con.rollback();
                con.close();
                ex.printStackTrace();
                retorno = false;
            } catch (Exception e) {
            	System.out.println("Exception");
                con.rollback();
                con.close();
                e.printStackTrace();
                retorno = false;
            }
        } catch (SQLException ex) {
        	System.out.println("SQLException");
            ex.printStackTrace();
            con = null;
            retorno = false;
        } catch (Exception e) {
        	System.out.println("Exception");
        	System.out.println("Nao Tem Banco");
            e.printStackTrace();
            con = null;
            retorno = false;
        }
        //verificar se consegiu a conexao
        return retorno;
    }
	
	/**
	 * Same error handling as criarInfoBanco. It is called only for tables created in the same
	 * verificarTabelas run.
	 */
	public boolean criarInfoRelacaoBanco(BancoDeDadosEnum dado) {
        boolean retorno = false;
        Connection con = null;
        try {
            con = GerenciadorConexao.getInstance().getConexao();
            try {
                getDAO().criarInfoRelacaoBanco(con, dado);
                con.commit();
                con.close();
                retorno = true;
            } catch (PSQLException pEx) {
            	System.out.println("PSQLException");
                con.rollback();
                con.close();
                pEx.printStackTrace();
                retorno = false;
            } catch (SQLException ex) {
            	System.out.println("SQLException");
                con.rollback();
                con.close();
                ex.printStackTrace();
                retorno = false;
            } catch (Exception e) {
            	System.out.println("Exception");
                con.rollback();
                con.close();
                e.printStackTrace();
                retorno = false;
            }
        } catch (SQLException ex) {
        	System.out.println("SQLException");
            ex.printStackTrace();
            con = null;
            retorno = false;
        } catch (Exception e) {
        	System.out.println("Exception");
        	System.out.println("Nao Tem Banco");
            e.printStackTrace();
            con = null;
            retorno = false;
        }
        //verificar se consegiu a conexao
        return retorno;
    }

    /**
     * valorInt is a nullable Integer passed through to the DAO unchanged. alterarCampo takes a
     * primitive int, so a null there would fail while unboxing at the call site.
     */
    public boolean criarCampo(BancoDeDadosEnum tabela, String campo, TiposEnum tipo, Integer valorInt) {
        boolean retorno = true;
        Connection con = null;
        try {
            con = GerenciadorConexao.getInstance().getConexao();
            try {
                getDAO().criarCampo(con, tabela, campo, tipo, valorInt);
                con.commit();
                con.close();
            } catch (SQLException ex) {
                con.rollback();
                con.close();
                ex.printStackTrace();
                retorno = false;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            con = null;
            retorno = false;
        } catch (Exception e) {
        	System.out.println("Nao Tem Banco");
            e.printStackTrace();
            con = null;
            retorno = false;
        }
        //verificar se consegiu a conexao
        return retorno;
    }

    public boolean alterarCampo(BancoDeDadosEnum tabela, String campo, TiposEnum tipo, int valorInt) {
        boolean retorno = true;
        Connection con = null;
        try {
            con = GerenciadorConexao.getInstance().getConexao();
            try {
                getDAO().alterarCampo(con, tabela, campo, tipo, valorInt);
                con.commit();
                con.close();
            } catch (SQLException ex) {
                con.rollback();
                con.close();
                ex.printStackTrace();
                retorno = false;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            con = null;
            retorno = false;
        } catch (Exception e) {
        	System.out.println("Nao Tem Banco");
            e.printStackTrace();
            con = null;
            retorno = false;
        }
        //verificar se consegiu a conexao
        return retorno;
    }
    
	/**
	 * Returns false both when no connection can be opened and when the insert fails. In the second
	 * case the transaction is rolled back first.
	 */
	@Override
	public boolean criar(T dado) {
		Connection conexao = null;
		try {
			conexao = GerenciadorConexao.getInstance().getConexao();
			try {
				getDAO().criar(conexao, dado);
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

	@Override
	public T buscarPorId(T dado) {
		try {
			Connection con = GerenciadorConexao.getInstance().getConexao();
			T retorno;
			try {
				// Unchecked cast, because BaseDAO is used raw and its result is not typed to T.
				retorno = (T) getDAO().buscarPorId(con, dado);
				con.commit();
				con.close();
			} catch (SQLException ex) {
				con.rollback();
				con.close();
				ex.printStackTrace();
				return null;
			}
			return retorno;
		} catch (SQLException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Read-only, so there is no commit. Every failure path returns the same list, which stays
	 * empty unless the DAO call succeeded.
	 */
	@Override
	public List<T> buscarPorCriterio(List<CamposEnum> campos, Map<String, Object> criterios) {
		List<T> lista = new ArrayList<T>();
		Connection con = null;
		try {
			con = GerenciadorConexao.getInstance().getConexao();
			try {
				lista = getDAO().buscarPorCriterio(con, campos, criterios);
				con.close();
			} catch (SQLException ex) {
				con.rollback();
				con.close();
				ex.printStackTrace();
				return lista;
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			return lista;
		}
		return lista;
	}

	@Override
	public boolean alterar(T dado) {
		Connection con = null;
		try {
			con = GerenciadorConexao.getInstance().getConexao();
			try {
				getDAO().alterar(con, dado);
				con.commit();
				con.close();
			} catch (SQLException ex) {
				con.rollback();
				con.close();
				ex.printStackTrace();
				return false;
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public boolean apagar(T dado) {
		Connection con = null;
		try {
			con = GerenciadorConexao.getInstance().getConexao();
			try {
				getDAO().apagar(con, dado);
				con.commit();
				con.close();
			} catch (SQLException ex) {
				con.rollback();
				con.close();
				ex.printStackTrace();
				return false;
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns 0 on failure, which looks the same as a real id of 0.
	 */
	@Override
	public Long buscarUltimoId(CondominioEntity dado) {
		Long id = 0L;
		Connection con = null;
		try {
			con = GerenciadorConexao.getInstance().getConexao();
			try {
				id = getDAO().buscarUltimoId(con, dado);
				con.close();
			} catch (SQLException ex) {
				con.rollback();
				con.close();
				ex.printStackTrace();
				return id;
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			return id;
		}
		return id;
	}

	/**
	 * false means either no match for the code or a database error.
	 */
	public boolean buscarPeloCodigo(T dado) {
		boolean retorno = false;
		Connection con = null;
		try {
			con = GerenciadorConexao.getInstance().getConexao();
			try {
				retorno = getDAO().buscarPeloCodigo(con, dado);
				con.close();
			} catch (SQLException ex) {
				con.rollback();
				con.close();
				ex.printStackTrace();
				return retorno;
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			return retorno;
		}
		return retorno;
	}

	public boolean limparTabelas(CondominioEntity condominio) {
		Connection con = null;
		try {
			con = GerenciadorConexao.getInstance().getConexao();
			try {
				getDAO().limparTabelas(con, condominio);
				con.commit();
				con.close();
			} catch (SQLException ex) {
				con.rollback();
				con.close();
				ex.printStackTrace();
				return false;
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * The base version returns null. Subclasses such as BackupService and BancoDeDadosService
	 * override it, and every DAO-backed method here dereferences the result without a null check.
	 */
	protected BaseDAO getDAO() {
		return null;
	}

	/**
	 * Runs the given statement through executaUpdate and only closes afterwards, with no explicit
	 * commit. On failure it rolls back and returns false.
	 */
	public boolean executaComando(String comando) {
		Connection con = null;
		try {
			con = GerenciadorConexao.getInstance().getConexao();
			try {
				getDAO().executaUpdate(con, comando);
				con.close();
			} catch (SQLException ex) {
				con.rollback();
				con.close();
				ex.printStackTrace();
				return false;
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns null on failure, unlike buscarUltimoId, which falls back to 0.
	 */
	@Override
	public Long buscarQuantidade(CondominioEntity dado) {
		Long id = null;
		Connection con = null;
		try {
			con = GerenciadorConexao.getInstance().getConexao();
			try {
				id = getDAO().buscarQuantidade(con, dado);
				con.close();
			} catch (SQLException ex) {
				con.rollback();
				con.close();
				ex.printStackTrace();
				return id;
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			return id;
		}
		return id;
	}

	/**
	 * Passes every filter straight to the DAO and commits before returning. Any SQLException gives
	 * null, which is distinct from an empty list returned by the DAO.
	 */
	public List<Long> buscarListaID(BancoDeDadosEnum tabela, CondominioEntity dado, long idInicial, long idFinal, int limite, boolean idsRestantes, boolean apenasAtivos, boolean ordemCrescente) {
		Connection conn = null;
		try {
			conn = GerenciadorConexao.getInstance().getConexao();
			try {
				List<Long> retorno = getDAO().buscarListaID(conn, tabela, dado, idInicial, idFinal, limite, idsRestantes, apenasAtivos, ordemCrescente);
				conn.commit();
				conn.close();
				return retorno;
			} catch (SQLException ex) {
				conn.rollback();
				conn.close();
				ex.printStackTrace();
				return null;
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			return null;
		}
	} 

    /**
     * This method's own T hides the class's T. A match counts by reference or by equals, and a
     * null item always gives false. Example: contem([1L, 2L], 2L) is true. lista must not be null,
     * because the loop iterates it directly.
     */
    public <T> boolean contem(List<T> lista, T item) {
        if (item == null)
            return false;
        for (T itemLista : lista)
            if (itemLista == item || item.equals(itemLista))
                return true;
        return false;
    }

    /**
     * Returns 0 on failure, the same fallback as buscarUltimoId. buscarUltimoIdVisitante below
     * follows the same pattern.
     */
    public Long buscarUltimoIdMorador(CondominioEntity dado) {
        Long id = 0L;
        Connection con = null;
        try {
            con = GerenciadorConexao.getInstance().getConexao();
            try {
                id = getDAO().buscarUltimoIdMorador(con, dado);
                con.close();
            } catch (SQLException ex) {
                con.rollback();
                con.close();
                ex.printStackTrace();
                return id;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            return id;
        }
        return id;
    }

    public Long buscarUltimoIdVisitante(CondominioEntity dado) {
        Long id = 0L;
        Connection con = null;
        try {
            con = GerenciadorConexao.getInstance().getConexao();
            try {
                id = getDAO().buscarUltimoIdVisitante(con, dado);
                con.close();
            } catch (SQLException ex) {
                con.rollback();
                con.close();
                ex.printStackTrace();
                return id;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            return id;
        }
        return id;
    }
}
