/*
 * Reads and writes condominium events (EventoEntity) for the application. Public lookups turn
 * their input, whether a condominium, an id range or report filters keyed by FiltroRelatorio, into
 * a map of criteria strings and pass it to a private or inherited query. Each method that opens a
 * connection works the same way: it takes a Connection from the GerenciadorConexao singleton and
 * calls one EventoDAO method. On success it commits and closes; on SQLException it rolls back,
 * closes, prints the stack trace and returns a fallback value (null, 0 or false). A single
 * EventoDAO is created on first use and shared by all calls on the same service instance.
 */
package br.com.pelretra.mipethernet.entity.service;

import br.com.pelretra.mipethernet.entity.conexao.GerenciadorConexao;
import br.com.pelretra.mipethernet.entity.dao.EventoDAO;
import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.enums.CriteriosEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.EventoEntity;
import br.com.pelretra.mipethernet.entity.model.RelatorioEntity.FiltroRelatorio;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusEvento;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoRecurso;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Overrides getDAO so that it returns an EventoDAO; buscarPorCriterio, buscarPorId, alterar and
 * criar come from BaseService.
 */
public class EventoService extends BaseService<EventoEntity> {
	
	/**
	 * Stays null until the first getDAO call, so read it through getDAO rather than directly.
	 */
	private EventoDAO eventoDAO;
	
	/**
	 * Shortcut for the latest 10 access events of the condominium, with empty text and no
	 * user-only restriction.
	 */
	public List<EventoEntity> buscarEventos(CondominioEntity condominio) {
		return buscarEventos(condominio, "", 10, false);
	}
	
	/**
	 * The result comes from buscarEventosAcesso with the condominium and quantidade; condominio
	 * must be non-null, because reading its id on a null argument throws NullPointerException.
	 */
	public List<EventoEntity> buscarEventos(CondominioEntity condominio, String texto, int quantidade, boolean apenasUsuarios) {
		List<EventoEntity> eventos = new ArrayList<EventoEntity>();
		Map<String, Object> criterios = new HashMap<String, Object>();
		criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), StatusSistema.ATIVO);
		criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());
		if(apenasUsuarios) // carregar apenas eventos associados a usuários
			criterios.put(CriteriosEnum.CRITERIO_EVENTOS_USUARIOS.getCriterio(), "");				
		criterios.put(CriteriosEnum.CRITERIO_ORDEM.getCriterio(), CamposEnum.CAMPO_DATA_REGISTRO.getCampo());
		criterios.put(CriteriosEnum.CRITERIO_LIMITE.getCriterio(), quantidade);		
		return buscarEventosAcesso(condominio, quantidade);
	}
	
	/**
	 * Puts no status criterion in the map, so the id range and condominium are the only filters;
	 * the results are ordered by id through the inherited buscarPorCriterio.
	 */
	public List<EventoEntity> buscarEventos(CondominioEntity condominio, long posicaoInicial, long posicaoFinal) {
		Map<String, Object> criterios = new HashMap<String, Object>();
		criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());
		criterios.put(CriteriosEnum.CRITERIO_ID_INICIAL.getCriterio(), posicaoInicial);
		criterios.put(CriteriosEnum.CRITERIO_ID_FINAL.getCriterio(), posicaoFinal);
		criterios.put(CriteriosEnum.CRITERIO_ORDEM.getCriterio(), CamposEnum.CAMPO_ID.getCampo());
		return buscarPorCriterio(null, criterios);
	}
	
	/**
	 * Copies only the filter keys present in criteriosRelatorio, casting each value to the type
	 * that filter holds; a value of another type throws ClassCastException. isEventoDispositivo
	 * decides how FILTRO_RECURSO is read, as a StatusEvento for device events or as a TipoRecurso
	 * for access events, and whether the type, name and number filters apply.
	 */
	public List<EventoEntity> buscarEventos(CondominioEntity condominio, Map<FiltroRelatorio, Object> criteriosRelatorio,
			boolean isEventoDispositivo) {
		// Collects the CamposEnum entries paired with the type, name and number filters, so it
		// stays empty for device events.
		List<CamposEnum> campos = new ArrayList<CamposEnum>();
		Map<String, Object> criterios = new HashMap<String, Object>();
		criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());		
		// An empty filter map skips every filter and falls to the else branch; for example, an
		// empty map yields the criteria {condominium id, status ATIVO}, with no order and no
		// limit.
		if(criteriosRelatorio.size() > 0) {
			if(criteriosRelatorio.containsKey(FiltroRelatorio.FILTRO_DATA_INICIAL))
				criterios.put(CriteriosEnum.CRITERIO_DATA_INICIAL.getCriterio(), (Date) criteriosRelatorio.get(FiltroRelatorio.FILTRO_DATA_INICIAL));
			if(criteriosRelatorio.containsKey(FiltroRelatorio.FILTRO_DATA_FINAL))
				criterios.put(CriteriosEnum.CRITERIO_DATA_FINAL.getCriterio(), (Date) criteriosRelatorio.get(FiltroRelatorio.FILTRO_DATA_FINAL));
			// Despite its name, this filter carries a Long device id, which becomes
			// CRITERIO_ID_DISPOSITIVO.
			if(criteriosRelatorio.containsKey(FiltroRelatorio.FILTRO_NOME_DISPOSITIVO))
				criterios.put(CriteriosEnum.CRITERIO_ID_DISPOSITIVO.getCriterio(), (Long) criteriosRelatorio.get(FiltroRelatorio.FILTRO_NOME_DISPOSITIVO));
			if(criteriosRelatorio.containsKey(FiltroRelatorio.FILTRO_TIPO_DISPOSITIVO))
				criterios.put(CriteriosEnum.CRITERIO_TIPO_DISPOSITIVO.getCriterio(), (Dispositivo.TipoDispositivo) criteriosRelatorio.get(FiltroRelatorio.FILTRO_TIPO_DISPOSITIVO));
			if(isEventoDispositivo) {
				// Adds the ATIVO status only when the key is present and its value is true; false
				// or absent leaves status unfiltered, and a present null value throws
				// NullPointerException on unboxing.
				if(criteriosRelatorio.containsKey(FiltroRelatorio.FILTRO_APENAS_ATIVOS) && 
						((Boolean) criteriosRelatorio.get(FiltroRelatorio.FILTRO_APENAS_ATIVOS)))
					criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), StatusSistema.ATIVO);
				// For device events the resource filter holds a StatusEvento, for example one of
				// the values from buscarListaStatusSaidaDispositivo.
				if(criteriosRelatorio.containsKey(FiltroRelatorio.FILTRO_RECURSO))
					criterios.put(CriteriosEnum.CRITERIO_STATUS_EVENTO.getCriterio(), (StatusEvento) criteriosRelatorio.get(FiltroRelatorio.FILTRO_RECURSO));
			} else {
				// For access events the same FILTRO_RECURSO key holds a TipoRecurso instead.
				if(criteriosRelatorio.containsKey(FiltroRelatorio.FILTRO_RECURSO))
					criterios.put(CriteriosEnum.CRITERIO_TIPO_RECURSO.getCriterio(), (TipoRecurso) criteriosRelatorio.get(FiltroRelatorio.FILTRO_RECURSO));
				if(criteriosRelatorio.containsKey(FiltroRelatorio.FILTRO_TIPO)) {
					criterios.put(CriteriosEnum.CRITERIO_TIPO.getCriterio(), (Categoria) criteriosRelatorio.get(FiltroRelatorio.FILTRO_TIPO));
					campos.add(CamposEnum.CAMPO_TIPO_USUARIO);
				}
				if(criteriosRelatorio.containsKey(FiltroRelatorio.FILTRO_NOME)) {
					// FILTRO_NOME carries a Long id rather than a name; it becomes CRITERIO_ID and
					// adds CAMPO_ID to campos.
					criterios.put(CriteriosEnum.CRITERIO_ID.getCriterio(), (Long) criteriosRelatorio.get(FiltroRelatorio.FILTRO_NOME));
					campos.add(CamposEnum.CAMPO_ID);
				}
				if(criteriosRelatorio.containsKey(FiltroRelatorio.FILTRO_NUMERO)) {
					criterios.put(CriteriosEnum.CRITERIO_APARTAMENTO.getCriterio(), (String) criteriosRelatorio.get(FiltroRelatorio.FILTRO_NUMERO));
					campos.add(CamposEnum.CAMPO_APTO);
				}
				if(criteriosRelatorio.containsKey(FiltroRelatorio.FILTRO_APENAS_ATIVOS) && 
						((Boolean) criteriosRelatorio.get(FiltroRelatorio.FILTRO_APENAS_ATIVOS)))				
					criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), StatusSistema.ATIVO);
			}
			// Non-empty filters always sort newest first, using the registration-date column name
			// followed by " DESC".
			criterios.put(CriteriosEnum.CRITERIO_ORDEM.getCriterio(), CamposEnum.CAMPO_DATA_REGISTRO.getCampo()+" DESC");
			// The limit applies only when this key is given; casting the Object to int unboxes an
			// Integer, so a value of any other type throws ClassCastException.
			if(criteriosRelatorio.containsKey(FiltroRelatorio.FILTRO_QUANTIDADE_REGISTRO))
				criterios.put(CriteriosEnum.CRITERIO_LIMITE.getCriterio(), (int) criteriosRelatorio.get(FiltroRelatorio.FILTRO_QUANTIDADE_REGISTRO));
		} else
			criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), StatusSistema.ATIVO);
		// Every branch ends here, and the report query runs on its own connection.
		return buscarPorCriteriosRelatorio(campos, criterios, isEventoDispositivo);
	}
	
	/**
	 * Delegates to TipoRecurso for the resource types offered as access-report filters.
	 */
	public List<TipoRecurso> buscarListaTipoRecursoAcesso() {
		return TipoRecurso.getListaRecursoEventoAcesso();
	}
	
	/**
	 * Device reports offer a single resource choice, INDEFINIDO; Arrays.asList gives a fixed-size
	 * list, so callers cannot add or remove items.
	 */
	public List<TipoRecurso> buscarListaTipoRecursoDispositivo() {
		return Arrays.asList(TipoRecurso.INDEFINIDO);
	}
	
	/**
	 * Fixed order: activation and deactivation of sensors 1 to 8, then remote, tamper, keys 1 to
	 * 5, timeout, panic and doorman alert states; the list is fixed-size.
	 */
	public List<StatusEvento> buscarListaStatusSaidaDispositivo() {
		return Arrays.asList(StatusEvento.ACIONAMENTO_SENSOR1,
				StatusEvento.DESACIONAMENTO_SENSOR1,
				StatusEvento.ACIONAMENTO_SENSOR2,
				StatusEvento.DESACIONAMENTO_SENSOR2,
				StatusEvento.ACIONAMENTO_SENSOR3,
				StatusEvento.DESACIONAMENTO_SENSOR3,
				StatusEvento.ACIONAMENTO_SENSOR4,
				StatusEvento.DESACIONAMENTO_SENSOR4,
				StatusEvento.ACIONAMENTO_SENSOR5,
				StatusEvento.DESACIONAMENTO_SENSOR5,
				StatusEvento.ACIONAMENTO_SENSOR6,
				StatusEvento.DESACIONAMENTO_SENSOR6,
				StatusEvento.ACIONAMENTO_SENSOR7,
				StatusEvento.DESACIONAMENTO_SENSOR7,
				StatusEvento.ACIONAMENTO_SENSOR8,
				StatusEvento.DESACIONAMENTO_SENSOR8,
				StatusEvento.ACIONAMENTO_REMOTO,
				StatusEvento.ACIONAMENTO_TAMPER,
				StatusEvento.ACIONAMENTO_TECLA1,
				StatusEvento.ACIONAMENTO_TECLA2,
				StatusEvento.ACIONAMENTO_TECLA3,
				StatusEvento.ACIONAMENTO_TECLA4,
				StatusEvento.ACIONAMENTO_TECLA5,
				StatusEvento.ACIONAMENTO_TIMEOUT,
				StatusEvento.DESACIONAMENTO_TIMEOUT,
				StatusEvento.ACIONAMENTO_PANICO,
				StatusEvento.DESACIONAMENTO_PANICO,
				StatusEvento.ALERTA_PORTEIRO_ATIVO,
				StatusEvento.ALERTA_PORTEIRO_INATIVO);
	}
	
	/**
	 * Queries only when the event, its id, its condominium and the condominium id are all
	 * non-null; otherwise it returns the argument unchanged, which may be null.
	 */
	public EventoEntity buscarPorIdCompleto(EventoEntity dado) {
		if((dado != null) && (dado.getId() != null) && (dado.getCondominio() != null) && (dado.getCondominio().getId() != null)) {
			return buscarEventoPorIdCompleto(dado);
		} else
			return dado;
	}
	
	/**
	 * Acts as an upsert. With a complete key it calls buscarPorId, then alterar if a row with an
	 * id comes back and criar otherwise; with any part of the key null it returns false without
	 * touching the database.
	 */
	public boolean atualizarEvento(EventoEntity dado) {
		if((dado != null) && (dado.getId() != null) && (dado.getCondominio() != null) && (dado.getCondominio().getId() != null)) {
			EventoEntity retorno = buscarPorId(dado);
			if((retorno != null) && (retorno.getId() != null))
				return alterar(dado);
			else
				return criar(dado);
		} else
			return false;
	}
	
	// Métodos para acessar o Gerenciador de Conexões
	public EventoEntity buscarEventoPorIdCompleto(EventoEntity dado) {
		// Returns null when a SQLException occurs, whether from the DAO or from commit or close.
		EventoEntity retorno = null;
		Connection con = null;
		try {
			con = GerenciadorConexao.getInstance().getConexao();
			try {
				retorno = getDAO().buscarPorIdCompleto(con, dado);
				// Commit must come before close, because committing a closed connection throws
				// SQLException.
				con.commit();
				con.close();
			} catch (SQLException ex) {
				retorno = null;
				// The finally block makes close run even if rollback throws; that exception then
				// leaves this handler and is caught and printed by the outer catch.
				try {
					con.rollback();
				} finally {
					con.close();
				}
				ex.printStackTrace();
			} 
		} catch (SQLException ex) {
			// This outer catch covers failures from getConexao, and from rollback or close inside
			// the inner handler.
			ex.printStackTrace();
		}
		return retorno;
	}
	
	// Sempre retorna null; a busca do dispositivo do evento não é feita
	public DispositivoEntity buscarDispositivoEvento(EventoEntity dado) {
		DispositivoEntity retorno = null;
		Connection con = null;
		try {
			con = GerenciadorConexao.getInstance().getConexao();
			try {
				con.commit();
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
		return retorno;
	}
		
	// Sempre retorna null; a busca do usuário do evento não é feita
	public UsuarioEntity buscarUsuarioEvento(EventoEntity dado, boolean foto) {
		UsuarioEntity retorno = null;
		Connection con = null;
		try {
			con = GerenciadorConexao.getInstance().getConexao();
			try {
				con.commit();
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
		return retorno;
	}
	
	/**
	 * Passes the id bounds, quantidadeEventosArquivo and the condominium straight to the DAO and
	 * returns its list of event ids, or null on SQLException.
	 */
	public List<Long> buscarEventosRestantes(long eventoInicial, long eventoFinal, int quantidadeEventosArquivo, CondominioEntity condominio) {
		List<Long> eventos = null;
		Connection conn = null;
	    try {
	      conn = GerenciadorConexao.getInstance().getConexao();
	      try {
	        List<Long> retorno = getDAO().buscarEventosRestantes(conn, eventoInicial, eventoFinal, quantidadeEventosArquivo, condominio);
	        conn.commit();
	        conn.close();
	        // The return happens inside the try, so the null eventos below is reached only on
	        // error.
	        return retorno;
	      } catch (SQLException ex) {
	        try {
	          conn.rollback();
	        } finally {
	          conn.close();
	        }
	        ex.printStackTrace();
	      } 
	    } catch (SQLException ex) {
	      ex.printStackTrace();
	    } 
	    return eventos;
	}
	
	// Métodos para acessar o DAO do Evento
	@Override
	protected EventoDAO getDAO() {
		// Lazy creation: the first caller builds the DAO and later calls reuse it.
		if(eventoDAO == null)
			eventoDAO = new EventoDAO();
		return eventoDAO;
	}
	
	/**
	 * Backs the four-argument buscarEventos; it hands the condominium and quantidade to
	 * EventoDAO.buscarEventosAcesso and returns null rather than an empty list when a SQLException
	 * occurs.
	 */
	private List<EventoEntity> buscarEventosAcesso(CondominioEntity dado, int quantidade) {
		List<EventoEntity> eventos = null;
		Connection con = null;
		try {
			con = GerenciadorConexao.getInstance().getConexao();
			try {
				List<EventoEntity> retorno = getDAO().buscarEventosAcesso(con, dado, quantidade);
				con.commit();
				con.close();
				return retorno;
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
		return eventos;
	}
	
	/**
	 * Runs the report query built by the FiltroRelatorio overload of buscarEventos; on
	 * SQLException the result is null, which callers must tell apart from an empty list.
	 */
	private List<EventoEntity> buscarPorCriteriosRelatorio(List<CamposEnum> campos, Map<String, Object> criterios,
			boolean isEventoDispositivo) {
        List<EventoEntity> retorno = null;
        Connection conn = null;
        try {
            conn = GerenciadorConexao.getInstance().getConexao();
            try {
                retorno = this.getDAO().buscarPorCriteriosRelatorio(conn, campos, criterios, isEventoDispositivo);
                conn.commit();
                conn.close();
            }
            catch (SQLException ex) {
                retorno = null;
                try {
                    conn.rollback();
                } finally {
                    conn.close();
                }
                ex.printStackTrace();
            }
        }
        catch (SQLException ex2) {
            ex2.printStackTrace();
        }
        return retorno;
    }

	/**
	 * No condominium or other argument is passed to the DAO for this lookup; on SQLException the
	 * result is null.
	 */
	public EventoEntity buscarUltimoEvento() {
  	EventoEntity retorno = null;
    Connection conn = null;
    try {
      conn = GerenciadorConexao.getInstance().getConexao();
      try {
      	retorno = getDAO().buscarUltimoEvento(conn);
        conn.commit();
        conn.close();
      } catch (SQLException ex) {
        retorno = null;
        try {
          conn.rollback();
        } finally {
          conn.close();
        }
        ex.printStackTrace();
      } 
    } catch (SQLException ex) {
      ex.printStackTrace();
    }
    return retorno;
	}
	
	/**
	 * Returns whatever EventoDAO.buscarFotosEventoPrincipal gives for the event, or null on
	 * SQLException.
	 */
	public EventoEntity buscarFotosEventoPrincipal(EventoEntity dado) {
		EventoEntity retorno = null;
		Connection con = null;
		try {
			con = GerenciadorConexao.getInstance().getConexao();
			try {
				retorno = getDAO().buscarFotosEventoPrincipal(con, dado);
				con.commit();
				con.close();
			} catch (SQLException ex) {
				retorno = null;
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
		return retorno;
	}
	
	public Long buscarTotalEventos(CondominioEntity dado) {
		// Starting at 0 means a failed connection or query returns 0, the same as a condominium
		// with no events.
		Long id = 0L;
		Connection con = null;
		try {
			con = GerenciadorConexao.getInstance().getConexao();
			try {
				id = getDAO().buscarQuantidade(con, dado);
				con.commit();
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
		return id;
	}
	
	/**
	 * Returns true only after both the DAO call and the commit succeed; any SQLException, whether
	 * from the connection, the update, rollback or close, yields false.
	 */
	public boolean atualizaIndiceEventos(CondominioEntity dado) {
		Connection con = null;
		try {
			con = GerenciadorConexao.getInstance().getConexao();
			try {
				getDAO().atualizaIndiceEventos(con, dado);
				con.commit();
				con.close();
				return true;
			} catch (SQLException ex) {
				try {
					con.rollback();
				} finally {
					con.close();
				}
				ex.printStackTrace();
				return false;
			} 
		} catch (SQLException ex) {
			ex.printStackTrace();
			return false;
		}
	}
}
