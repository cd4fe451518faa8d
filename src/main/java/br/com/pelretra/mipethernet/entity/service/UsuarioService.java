/*
 * Provides the user operations of a condominium on top of the generic entity service: searches
 * build a list of CamposEnum columns and a map of CriteriosEnum keys and hand both to the
 * inherited buscarPorCriterio, or to the report variant, while the remaining lookups and deletions
 * each call one UsuarioDAO method. Every connection-handling method takes a connection from the
 * GerenciadorConexao singleton, runs one DAO call, commits in most of them, and closes it. On
 * SQLException it rolls back where it can, prints the stack trace and returns a fallback of false,
 * null, an empty list or the input entity. Creating or updating a user persists its photo through
 * FotoService first, then the user row, and refreshes device links only after that succeeds. The
 * DAO and photo service are created lazily and kept per instance.
 */
package br.com.pelretra.mipethernet.entity.service;

import br.com.pelretra.mipethernet.entity.conexao.GerenciadorConexao;
import br.com.pelretra.mipethernet.entity.dao.UsuarioDAO;
import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.enums.CriteriosEnum;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ControleRFEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.FaceEntity;
import br.com.pelretra.mipethernet.entity.model.GrupoEntity;
import br.com.pelretra.mipethernet.entity.model.RelatorioEntity.FiltroRelatorio;
import br.com.pelretra.mipethernet.entity.model.TemplateEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.sdk.model.Usuario.Nivel;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Callers never receive exceptions from this class: failures surface only as the fallback return
 * values described on each method, so check for false, null or empty results.
 */
public class UsuarioService extends BaseService<UsuarioEntity> {

	/**
	 * Created on first use by getDAO; use that getter rather than this field, which stays null
	 * until then.
	 */
	private UsuarioDAO usuarioDao;
	/**
	 * Created on first use by getFotoService, which the create and update flows rely on.
	 */
	private FotoService fotoService;

	/**
	 * Builds a fresh HashMap on each call and returns it without adding entries, so callers always
	 * get an empty, mutable map.
	 */
	public Map<Categoria, String> buscarCategoriaUsuario() {
		Map<Categoria, String> retorno = new HashMap<>();
		return retorno;
	}

	/**
	 * Resolves through the chain below to the five-argument search with empty text,
	 * apenasMoradores false, apenasAtivos true and name ordering. The result is every active user
	 * of the condominium, ordered by upper-cased name.
	 */
	public List<UsuarioEntity> buscarUsuarios(CondominioEntity condominio) {
		return buscarUsuarios(condominio, "");
	}

	public List<UsuarioEntity> buscarUsuarios(CondominioEntity condominio, String texto) {
		return buscarUsuarios(condominio, texto, false);
	}

	/**
	 * The four-argument call here matches the (String, boolean, boolean) overload, not the
	 * all-boolean one, so it forwards apenasAtivos as true and then name ordering as true.
	 */
	public List<UsuarioEntity> buscarUsuarios(CondominioEntity condominio, String texto, boolean apenasMoradores) {
		return buscarUsuarios(condominio, texto, apenasMoradores, true);
	}

	/**
	 * Supplies an empty text so the text filters of the five-argument search are skipped entirely.
	 */
	public List<UsuarioEntity> buscarUsuarios(CondominioEntity condominio, boolean apenasMoradores,
			boolean apenasAtivos, boolean isOrdemNome) {
		return buscarUsuarios(condominio, "", apenasMoradores, apenasAtivos, isOrdemNome);
	}

	/**
	 * Report search. With an empty filter map only the condominium criterion is set, and no
	 * ordering or limit is applied. Each filter value is cast to the type the criterion expects,
	 * so a value of another type throws ClassCastException.
	 */
	public List<UsuarioEntity> buscarUsuarios(CondominioEntity condominio,
			Map<FiltroRelatorio, Object> criteriosRelatorio) {
		List<CamposEnum> campos = new ArrayList<>();
		campos.add(CamposEnum.CAMPO_NOME);
		campos.add(CamposEnum.CAMPO_APTO);
		campos.add(CamposEnum.CAMPO_BLOCO);
		campos.add(CamposEnum.CAMPO_STATUS);
		campos.add(CamposEnum.CAMPO_TIPO_USUARIO);
		campos.add(CamposEnum.CAMPO_NIVEL_ACESSO);
		campos.add(CamposEnum.CAMPO_CONDOMINIO_ID);

		Map<String, Object> criterios = new HashMap<>();
		// Filters only add criteria for keys actually present, so a caller narrows the report by
		// putting just the wanted FiltroRelatorio entries.
		if (criteriosRelatorio.size() > 0) {
			criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());
			if (criteriosRelatorio.containsKey(FiltroRelatorio.FILTRO_NOME)) {
				// The name filter carries a Long and becomes an id criterion, so the report
				// selects one user by id rather than matching text.
				criterios.put(CriteriosEnum.CRITERIO_ID.getCriterio(),
						(Long) criteriosRelatorio.get(FiltroRelatorio.FILTRO_NOME));
			}
			if (criteriosRelatorio.containsKey(FiltroRelatorio.FILTRO_NUMERO)) {
				criterios.put(CriteriosEnum.CRITERIO_APARTAMENTO.getCriterio(),
						(String) criteriosRelatorio.get(FiltroRelatorio.FILTRO_NUMERO));
			}
			// The value is unboxed to boolean, so the key must map to a Boolean; false simply adds
			// no status criterion, leaving inactive users in.
			if (criteriosRelatorio.containsKey(FiltroRelatorio.FILTRO_APENAS_ATIVOS)
					&& (boolean) criteriosRelatorio.get(FiltroRelatorio.FILTRO_APENAS_ATIVOS)) {
				criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), StatusSistema.ATIVO);
			}
			if (criteriosRelatorio.containsKey(FiltroRelatorio.FILTRO_DATA_INICIAL)) {
				criterios.put(CriteriosEnum.CRITERIO_DATA_INICIAL.getCriterio(),
						(Date) criteriosRelatorio.get(FiltroRelatorio.FILTRO_DATA_INICIAL));
			}
			if (criteriosRelatorio.containsKey(FiltroRelatorio.FILTRO_DATA_FINAL)) {
				criterios.put(CriteriosEnum.CRITERIO_DATA_FINAL.getCriterio(),
						(Date) criteriosRelatorio.get(FiltroRelatorio.FILTRO_DATA_FINAL));
			}
			if (criteriosRelatorio.containsKey(FiltroRelatorio.FILTRO_TIPO)) {
				criterios.put(CriteriosEnum.CRITERIO_TIPO_SEPARADO.getCriterio(),
						(Categoria) criteriosRelatorio.get(FiltroRelatorio.FILTRO_TIPO));
			}
			if (criteriosRelatorio.containsKey(FiltroRelatorio.FILTRO_NIVEL)) {
				criterios.put(CriteriosEnum.CRITERIO_NIVEL_ACESSO.getCriterio(),
						(Nivel) criteriosRelatorio.get(FiltroRelatorio.FILTRO_NIVEL));
			}
			// Ordering by lower-cased name ascending is only applied when at least one filter was
			// given.
			criterios.put(CriteriosEnum.CRITERIO_ORDEM.getCriterio(),
					"lower(usuario." + CamposEnum.CAMPO_NOME.getCampo() + " ) ASC");
			if (criteriosRelatorio.containsKey(FiltroRelatorio.FILTRO_QUANTIDADE_REGISTRO)) {
				// Casting the Object to int needs an Integer inside; a Long value such as 50L
				// would throw ClassCastException rather than set a limit of 50.
				criterios.put(CriteriosEnum.CRITERIO_LIMITE.getCriterio(),
						(int) criteriosRelatorio.get(FiltroRelatorio.FILTRO_QUANTIDADE_REGISTRO));
			}
		} else {
			// No filters means the whole condominium, unordered and unlimited.
			criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());
		}

		// Uses the report query path of the DAO instead of the inherited buscarPorCriterio used by
		// the other searches.
		return buscarPorCriterioRelatorio(campos, criterios);
	}

	public List<UsuarioEntity> buscarUsuarios(CondominioEntity condominio, String texto, boolean apenasMoradores,
			boolean apenasAtivos) {
		return buscarUsuarios(condominio, texto, apenasMoradores, apenasAtivos, true);
	}

	/**
	 * Passes the caller's columns and criteria straight through; the condominium restriction comes
	 * only from whatever the caller put in criterios, not from the condominio argument.
	 */
	public List<UsuarioEntity> buscarUsuarios(CondominioEntity condominio, List<CamposEnum> campos,
			Map<String, Object> criterios) {
		return buscarPorCriterio(campos, criterios);
	}

	/**
	 * General search that combines status, condominium, an optional free-text match across several
	 * fields, an optional resident-only type and an optional name ordering. A null texto throws
	 * NullPointerException at trim.
	 */
	public List<UsuarioEntity> buscarUsuarios(CondominioEntity condominio, String texto, boolean apenasMoradores,
			boolean apenasAtivos, boolean isOrdemNome) {
		List<CamposEnum> campos = new ArrayList<>();
		campos.add(CamposEnum.CAMPO_NOME);
		campos.add(CamposEnum.CAMPO_APTO);
		campos.add(CamposEnum.CAMPO_EMAIL);
		campos.add(CamposEnum.CAMPO_BLOCO);
		campos.add(CamposEnum.CAMPO_TELEFONE);
		campos.add(CamposEnum.CAMPO_STATUS);
		campos.add(CamposEnum.CAMPO_TIPO_USUARIO);
		campos.add(CamposEnum.CAMPO_CONDOMINIO_ID);

		Map<String, Object> criterios = new HashMap<>();
		if (apenasAtivos) {
			criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), StatusSistema.ATIVO);
		} else {
			// The status key is always present; here it maps to null instead of ATIVO, which lets
			// every status through.
			criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), null);
		}
		criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());
		// Whitespace-only text counts as no text, so only status, condominium and the optional
		// type and order are applied.
		if (!texto.trim().isEmpty() && !texto.trim().equals("")) {
			// Dots and hyphens are stripped for the fields typed with punctuation. For example
			// "123.456-7" becomes "1234567" for name, apartment, phone, CPF and RG, while search
			// data, email and block use the text unchanged.
			String textos = texto.replace(".", "").replace("-", "");
			criterios.put(CriteriosEnum.CRITERIO_BUSCA_DADOS.getCriterio(), texto);
			criterios.put(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio(), textos);
			criterios.put(CriteriosEnum.CRITERIO_EMAIL_LIKE.getCriterio(), texto);
			criterios.put(CriteriosEnum.CRITERIO_APARTAMENTO.getCriterio(), textos);
			criterios.put(CriteriosEnum.CRITERIO_BLOCO_LIKE.getCriterio(), texto);
			criterios.put(CriteriosEnum.CRITERIO_TELEFONE_LIKE.getCriterio(), textos);
			criterios.put(CriteriosEnum.CRITERIO_CPF.getCriterio(), textos);
			criterios.put(CriteriosEnum.CRITERIO_RG.getCriterio(), textos);
		}
		// When false, no type criterion is set at all, so every category is returned.
		if (apenasMoradores) {
			criterios.put(CriteriosEnum.CRITERIO_TIPO.getCriterio(), Categoria.MORADOR);
		}
		// Without this the DAO's default order applies.
		if (isOrdemNome) {
			criterios.put(CriteriosEnum.CRITERIO_ORDEM.getCriterio(),
					"upper(usuario." + CamposEnum.CAMPO_NOME.getCampo() + ")");
		}

		return buscarPorCriterio(campos, criterios);
	}

	/**
	 * Same text handling as the general search, but the type is always fixed to MORADOR and
	 * results are always ordered by upper-cased name.
	 */
	public List<UsuarioEntity> buscarMoradores(CondominioEntity condominio, String texto, boolean apenasAtivos) {
		List<CamposEnum> campos = new ArrayList<>();
		campos.add(CamposEnum.CAMPO_NOME);
		campos.add(CamposEnum.CAMPO_APTO);
		campos.add(CamposEnum.CAMPO_EMAIL);
		campos.add(CamposEnum.CAMPO_BLOCO);
		campos.add(CamposEnum.CAMPO_TELEFONE);
		campos.add(CamposEnum.CAMPO_STATUS);
		campos.add(CamposEnum.CAMPO_TIPO_USUARIO);
		campos.add(CamposEnum.CAMPO_CONDOMINIO_ID);

		Map<String, Object> criterios = new HashMap<>();
		if (apenasAtivos) {
			criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), StatusSistema.ATIVO);
		} else {
			criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), null);
		}
		criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());
		if (!texto.trim().isEmpty() && !texto.trim().equals("")) {
			String textos = texto.replace(".", "").replace("-", "");
			criterios.put(CriteriosEnum.CRITERIO_BUSCA_DADOS.getCriterio(), texto);
			criterios.put(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio(), textos);
			criterios.put(CriteriosEnum.CRITERIO_EMAIL_LIKE.getCriterio(), texto);
			criterios.put(CriteriosEnum.CRITERIO_APARTAMENTO.getCriterio(), textos);
			criterios.put(CriteriosEnum.CRITERIO_BLOCO_LIKE.getCriterio(), texto);
			criterios.put(CriteriosEnum.CRITERIO_TELEFONE_LIKE.getCriterio(), textos);
			criterios.put(CriteriosEnum.CRITERIO_CPF.getCriterio(), textos);
			criterios.put(CriteriosEnum.CRITERIO_RG.getCriterio(), textos);
		}

		// Set after the text criteria and never conditional, so this method cannot return visitors
		// or other categories.
		criterios.put(CriteriosEnum.CRITERIO_TIPO.getCriterio(), Categoria.MORADOR);
		criterios.put(CriteriosEnum.CRITERIO_ORDEM.getCriterio(),
				"upper(usuario." + CamposEnum.CAMPO_NOME.getCampo() + ")");

		return buscarPorCriterio(campos, criterios);
	}

	/**
	 * Identical to buscarMoradores except that the type criterion is VISITANTE.
	 */
	public List<UsuarioEntity> buscarVisitantes(CondominioEntity condominio, String texto, boolean apenasAtivos) {
		List<CamposEnum> campos = new ArrayList<>();
		campos.add(CamposEnum.CAMPO_NOME);
		campos.add(CamposEnum.CAMPO_APTO);
		campos.add(CamposEnum.CAMPO_EMAIL);
		campos.add(CamposEnum.CAMPO_BLOCO);
		campos.add(CamposEnum.CAMPO_TELEFONE);
		campos.add(CamposEnum.CAMPO_STATUS);
		campos.add(CamposEnum.CAMPO_TIPO_USUARIO);
		campos.add(CamposEnum.CAMPO_CONDOMINIO_ID);

		Map<String, Object> criterios = new HashMap<>();
		if (apenasAtivos) {
			criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), StatusSistema.ATIVO);
		} else {
			criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), null);
		}
		criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());
		if (!texto.trim().isEmpty() && !texto.trim().equals("")) {
			String textos = texto.replace(".", "").replace("-", "");
			criterios.put(CriteriosEnum.CRITERIO_BUSCA_DADOS.getCriterio(), texto);
			criterios.put(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio(), textos);
			criterios.put(CriteriosEnum.CRITERIO_EMAIL_LIKE.getCriterio(), texto);
			criterios.put(CriteriosEnum.CRITERIO_APARTAMENTO.getCriterio(), textos);
			criterios.put(CriteriosEnum.CRITERIO_BLOCO_LIKE.getCriterio(), texto);
			criterios.put(CriteriosEnum.CRITERIO_TELEFONE_LIKE.getCriterio(), textos);
			criterios.put(CriteriosEnum.CRITERIO_CPF.getCriterio(), textos);
			criterios.put(CriteriosEnum.CRITERIO_RG.getCriterio(), textos);
		}

		// Fixes the category to visitors regardless of the text given.
		criterios.put(CriteriosEnum.CRITERIO_TIPO.getCriterio(), Categoria.VISITANTE);
		criterios.put(CriteriosEnum.CRITERIO_ORDEM.getCriterio(),
				"upper(usuario." + CamposEnum.CAMPO_NOME.getCampo() + ")");

		return buscarPorCriterio(campos, criterios);
	}

	/**
	 * Leaves the device column out.
	 */
	public List<UsuarioEntity> buscarTodosUsuarios(CondominioEntity condominio, boolean foto) {
		return buscarTodosUsuarios(condominio, foto, false);
	}

	/**
	 * Loads the full column set, password and login columns included, for every user of the
	 * condominium with no status filter, ordered by user id. The flags only widen the column list.
	 */
	public List<UsuarioEntity> buscarTodosUsuarios(CondominioEntity condominio, boolean foto, boolean dispositivos) {
		List<CamposEnum> campos = new ArrayList<>();
		campos.add(CamposEnum.CAMPO_NOME);
		campos.add(CamposEnum.CAMPO_CPF);
		campos.add(CamposEnum.CAMPO_RG);
		campos.add(CamposEnum.CAMPO_APTO);
		campos.add(CamposEnum.CAMPO_EMAIL);
		campos.add(CamposEnum.CAMPO_BLOCO);
		campos.add(CamposEnum.CAMPO_ANDAR);
		campos.add(CamposEnum.CAMPO_TELEFONE);
		campos.add(CamposEnum.CAMPO_CELULAR);
		campos.add(CamposEnum.CAMPO_STATUS);
		campos.add(CamposEnum.CAMPO_SENHA_ACESSO);
		campos.add(CamposEnum.CAMPO_SENHA_SOFTWARE);
		campos.add(CamposEnum.CAMPO_LOGIN_SISTEMA);
		campos.add(CamposEnum.CAMPO_NIVEL_ACESSO);
		campos.add(CamposEnum.CAMPO_DIAS_LIBERADOS);
		campos.add(CamposEnum.CAMPO_TIPO_USUARIO);
		campos.add(CamposEnum.CAMPO_CONDOMINIO_ID);
		campos.add(CamposEnum.CAMPO_SENHA_SECUNDARIA);
		// The photo reference and device columns are only selected on request, which keeps plain
		// listings lighter.
		if (foto) {
			campos.add(CamposEnum.CAMPO_FOTO_ID);
		}
		if (dispositivos) {
			campos.add(CamposEnum.CAMPO_DISPOSITIVO_ID);
		}

		Map<String, Object> criterios = new HashMap<>();
		criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());
		// Id ordering gives a stable order across calls, unlike the name-ordered searches.
		criterios.put(CriteriosEnum.CRITERIO_ORDEM.getCriterio(), "usuario." + CamposEnum.CAMPO_ID.getCampo());
		return buscarPorCriterio(campos, criterios);
	}

	/**
	 * Same columns and ordering as the three-flag variant, plus a resident criterion.
	 */
	public List<UsuarioEntity> buscarTodosUsuarios(CondominioEntity condominio, boolean foto, boolean dispositivos,
			boolean isMorador) {
		List<CamposEnum> campos = new ArrayList<>();
		campos.add(CamposEnum.CAMPO_NOME);
		campos.add(CamposEnum.CAMPO_CPF);
		campos.add(CamposEnum.CAMPO_RG);
		campos.add(CamposEnum.CAMPO_APTO);
		campos.add(CamposEnum.CAMPO_EMAIL);
		campos.add(CamposEnum.CAMPO_BLOCO);
		campos.add(CamposEnum.CAMPO_ANDAR);
		campos.add(CamposEnum.CAMPO_TELEFONE);
		campos.add(CamposEnum.CAMPO_CELULAR);
		campos.add(CamposEnum.CAMPO_STATUS);
		campos.add(CamposEnum.CAMPO_SENHA_ACESSO);
		campos.add(CamposEnum.CAMPO_SENHA_SOFTWARE);
		campos.add(CamposEnum.CAMPO_LOGIN_SISTEMA);
		campos.add(CamposEnum.CAMPO_NIVEL_ACESSO);
		campos.add(CamposEnum.CAMPO_DIAS_LIBERADOS);
		campos.add(CamposEnum.CAMPO_TIPO_USUARIO);
		campos.add(CamposEnum.CAMPO_CONDOMINIO_ID);
		campos.add(CamposEnum.CAMPO_SENHA_SECUNDARIA);
		if (foto) {
			campos.add(CamposEnum.CAMPO_FOTO_ID);
		}
		if (dispositivos) {
			campos.add(CamposEnum.CAMPO_DISPOSITIVO_ID);
		}

		Map<String, Object> criterios = new HashMap<>();
		// The key is always set, so both true and false reach the DAO as an explicit resident
		// filter.
		criterios.put(CriteriosEnum.CRITERIO_MORADOR.getCriterio(), isMorador);
		criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());
		criterios.put(CriteriosEnum.CRITERIO_ORDEM.getCriterio(), "usuario." + CamposEnum.CAMPO_ID.getCampo());
		return buscarPorCriterio(campos, criterios);
	}

	/**
	 * Runs the report query on its own connection without committing. When the connection cannot
	 * be obtained or the query fails, it returns the initial empty list, so an error looks the
	 * same as no matches.
	 */
	public List<UsuarioEntity> buscarPorCriterioRelatorio(List<CamposEnum> campos, Map<String, Object> criterios) {
		List<UsuarioEntity> lista = new ArrayList<>();
		Connection con;
		try {
			con = GerenciadorConexao.getInstance().getConexao();
			try {
				lista = getDAO().buscarPorCriterioRelatorio(con, campos, criterios);
				con.close();
			} catch (SQLException ex) {
				con.rollback();
				con.close();
				ex.printStackTrace();
			} finally {
				con.close();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return lista;
	}

	/**
	 * Selects only the id column of active users, so the returned entities carry little beyond
	 * their ids.
	 */
	public List<UsuarioEntity> buscarUsuariosId(CondominioEntity condominio) {

		List<CamposEnum> campos = new ArrayList<>();
		campos.add(CamposEnum.CAMPO_ID);

		Map<String, Object> criterios = new HashMap<>();
		criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), StatusSistema.ATIVO);
		criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());

		return buscarPorCriterio(campos, criterios);
	}

	public boolean atualizarUsuario(UsuarioEntity dado) {
		return atualizarUsuario(dado, false);
	}

	/**
	 * Upsert keyed on id. It requires the user, its id, its condominium and that condominium's id,
	 * and otherwise returns false without touching the database. When buscarPorId finds no stored
	 * row it creates the photo and the user; otherwise it reconciles the photo and alters the
	 * user.
	 */
	public boolean atualizarUsuario(UsuarioEntity dado, boolean isSincronizando) {

		if ((dado != null) && (dado.getId() != null) && (dado.getCondominio() != null)
				&& (dado.getCondominio().getId() != null)) {

			System.out.println("Buscando Usuario");
			UsuarioEntity retorno = buscarPorId(dado);
			// A null result or one without id both count as not stored, so the create path runs.
			if (retorno == null || retorno.getId() == null) {
				// se não encontrar o usuario tenta cadastrar
				System.out.println("Tentando criar Usuario");
				if (dado.getFoto() != null) {
					// The photo is created before the user so the user row can refer to it.
					getFotoService().criar(dado.getFoto());
				}

				if (criar(dado)) {
					// Device links are refreshed only after the user row exists; their outcome
					// does not change the returned true.
					atualizaDispositivos(dado);
					return true;
				}

				return false;
			} else {
				System.out.println("Tentando editar Usuario");
				// Four photo cases: only stored, both stored and incoming, only incoming, or
				// neither. In the last case nothing is done and the user keeps whatever photo
				// reference dado carries.
				if ((retorno.getFoto() != null) && (dado.getFoto() == null)) {
					// se tiver no bd e não vier no dado, mantém a foto do bd
					dado.setFoto(retorno.getFoto());
				} else if ((retorno.getFoto() != null) && (dado.getFoto() != null)) {
					// se tiver no bd e tiver no dado
					System.out.println("Tem Foto");
					// An incoming photo marked INATIVO means removal: it is deleted and the
					// reference cleared before the user row is altered.
					if (dado.getFoto().getStatus() == StatusSistema.INATIVO) {
						getFotoService().apagar(dado.getFoto());
						dado.setFoto(null);
					} else {
						System.out.println(dado.getFoto().getId());
						// An incoming photo without id is bound to the stored photo's id, so
						// alterar updates that row instead of needing a new one.
						if (dado.getFoto().getId() == null) {
							dado.getFoto().setId(retorno.getFoto().getId());
						}
						// Missing image data is copied from the stored photo, so a status-only
						// change does not erase the picture.
						if (dado.getFoto().getFoto() == null) {
							dado.getFoto().setFoto(retorno.getFoto().getFoto());
						}
						getFotoService().alterar(dado.getFoto());
					}
				} else if (dado.getFoto() != null) {
					// nao tem no bd mas está no dado
					getFotoService().criar(dado.getFoto());
				}

				// During synchronization the stored group wins, so an incoming group value is
				// discarded.
				if (isSincronizando) {
					dado.setGrupo(retorno.getGrupo());
				}

				if (alterar(dado)) {
					atualizaDispositivos(dado);
					return true;
				}

				return false;
			}
		}
		return false;
	}

	public boolean criarUsuario(UsuarioEntity dado) {
		return criarUsuario(dado, false);
	}

	/**
	 * Create-only path with the same guard as atualizarUsuario. The id must already be set by the
	 * caller. During synchronization the photo is not created through FotoService.
	 */
	public boolean criarUsuario(UsuarioEntity dado, boolean isSincronizando) {
		System.out.println("Tentando criar Usuario");
		if ((dado != null) && (dado.getId() != null) && (dado.getCondominio() != null)
				&& (dado.getCondominio().getId() != null)) {

			if (!isSincronizando) {
				if (dado.getFoto() != null) {
					getFotoService().criar(dado.getFoto());
				}
			}

			// Returns the result of criar; a failure of the following device refresh is not
			// reflected.
			if (criar(dado)) {
				atualizaDispositivos(dado);
				return true;
			}

			return false;
		}
		return false;
	}

	/**
	 * Loads a user plus its devices, tags, RF controls and, for residents only, biometric
	 * templates and faces. Each list is read on its own connection, and a failed list query leaves
	 * null in that field rather than an empty list.
	 */
	public UsuarioEntity buscarPorIdCompleto(UsuarioEntity dado) {
		if ((dado != null) && (dado.getId() != null) && (dado.getCondominio() != null)
				&& (dado.getCondominio().getId() != null)) {

			UsuarioEntity retorno = buscarPorId(dado);
			if (retorno != null) {

				// The child lists are queried with the input entity, not the loaded one, so they
				// depend only on its id and condominium.
				List<DispositivoEntity> dispositivos = buscarDispositivosPorUsuario(dado);
				retorno.setDispositivos(dispositivos);

				List<ChaveiroTAGEntity> chaveiros = buscarChaveirosPorUsuario(dado);
				retorno.setChaveiros(chaveiros);

				List<ControleRFEntity> controles = buscarControlesPorUsuario(dado);
				retorno.setControles(controles);

				// The category comes from the stored row, so only residents get templates and
				// faces loaded.
				if (retorno.getTipoUsuario() == Categoria.MORADOR) {
					List<TemplateEntity> templates = buscarTemplatesPorUsuario(dado);
					retorno.setBiometrias(templates);

					List<FaceEntity> faces = buscarFacesPorUsuario(dado);
					retorno.setFaces(faces);
				} else {
					// Non-residents get empty lists instead of null, so callers can iterate them
					// safely.
					retorno.setBiometrias(new ArrayList<>());
					retorno.setFaces(new ArrayList<>());
				}
			}
			return retorno;
		}
		// When the guard fails the input is returned unchanged; when the guard passes but no row
		// is found, the result is null.
		return dado;
	}

	/**
	 * Writes the user's device links in its own transaction, committed on success. It returns
	 * false on any SQLException, including failing to get a connection.
	 */
	public boolean atualizaDispositivos(UsuarioEntity dado) {
		Connection con;
		try {
			con = GerenciadorConexao.getInstance().getConexao();
			try {
				getDAO().atualizaDispositivos(con, dado);
				con.commit();
				con.close();
				return true;
			} catch (SQLException ex) {
				con.rollback();
				con.close();
				ex.printStackTrace();
				return false;
			} finally {
				con.close();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns null on failure, which callers can tell apart from an empty list meaning no devices.
	 */
	public List<DispositivoEntity> buscarDispositivosPorUsuario(UsuarioEntity dado) {
		Connection con;
		try {
			con = GerenciadorConexao.getInstance().getConexao();
			try {
				List<DispositivoEntity> retorno = getDAO().buscarDispositivosPorUsuario(con, dado);
				con.commit();
				con.close();
				return retorno;
			} catch (SQLException ex) {
				con.rollback();
				con.close();
				ex.printStackTrace();
				return null;
			} finally {
				con.close();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Same connection pattern as the device lookup, with null on failure.
	 */
	private List<ChaveiroTAGEntity> buscarChaveirosPorUsuario(UsuarioEntity dado) {
		Connection con;
		try {
			con = GerenciadorConexao.getInstance().getConexao();
			try {
				List<ChaveiroTAGEntity> retorno = getDAO().buscarChaveirosPorUsuario(con, dado);
				con.commit();
				con.close();
				return retorno;
			} catch (SQLException ex) {
				con.rollback();
				con.close();
				ex.printStackTrace();
				return null;
			} finally {
				con.close();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Same connection pattern, with null on failure.
	 */
	private List<ControleRFEntity> buscarControlesPorUsuario(UsuarioEntity dado) {
		Connection con;
		try {
			con = GerenciadorConexao.getInstance().getConexao();
			try {
				List<ControleRFEntity> retorno = getDAO().buscarControlesPorUsuario(con, dado);
				con.commit();
				con.close();
				return retorno;
			} catch (SQLException ex) {
				con.rollback();
				con.close();
				ex.printStackTrace();
				return null;
			} finally {
				con.close();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Only called for residents by buscarPorIdCompleto; null on failure.
	 */
	private List<TemplateEntity> buscarTemplatesPorUsuario(UsuarioEntity dado) {
		Connection con;
		try {
			con = GerenciadorConexao.getInstance().getConexao();
			try {
				List<TemplateEntity> retorno = getDAO().buscarTemplatesPorUsuario(con, dado);
				con.commit();
				con.close();
				return retorno;
			} catch (SQLException ex) {
				con.rollback();
				con.close();
				ex.printStackTrace();
				return null;
			} finally {
				con.close();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Only called for residents by buscarPorIdCompleto; null on failure.
	 */
	private List<FaceEntity> buscarFacesPorUsuario(UsuarioEntity dado) {
		Connection con;
		try {
			con = GerenciadorConexao.getInstance().getConexao();
			try {
				List<FaceEntity> retorno = getDAO().buscarFacesPorUsuario(con, dado);
				con.commit();
				con.close();
				return retorno;
			} catch (SQLException ex) {
				con.rollback();
				con.close();
				ex.printStackTrace();
				return null;
			} finally {
				con.close();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Which users count as members is decided by the DAO from the given user; null on failure.
	 */
	public List<UsuarioEntity> buscarMembrosApartamento(UsuarioEntity dado) {
		Connection con;
		try {
			con = GerenciadorConexao.getInstance().getConexao();
			try {
				List<UsuarioEntity> retorno = getDAO().buscarMembrosApartamento(con, dado);
				con.commit();
				con.close();
				return retorno;
			} catch (SQLException ex) {
				con.rollback();
				con.close();
				ex.printStackTrace();
				return null;
			} finally {
				con.close();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Commits the DAO deletion and returns true, or false after a rollback.
	 */
	public boolean apagarUsuariosSGA(UsuarioEntity dado) {
		Connection con;
		try {
			con = GerenciadorConexao.getInstance().getConexao();
			try {
				getDAO().apagarUsuariosSGA(con, dado);
				con.commit();
				con.close();
				return true;
			} catch (SQLException ex) {
				con.rollback();
				con.close();
				ex.printStackTrace();
				return false;
			} finally {
				con.close();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * A database error returns false, the same value as finding no duplicate password, so false
	 * alone does not confirm uniqueness.
	 */
	public boolean buscarSenhaRepetida(UsuarioEntity dado) {
		Connection con;
		boolean retorno = false;
		try {
			con = GerenciadorConexao.getInstance().getConexao();
			try {
				retorno = getDAO().buscarSenhaRepetida(con, dado);
				con.commit();
				con.close();
				return retorno;
			} catch (SQLException ex) {
				con.rollback();
				con.close();
				ex.printStackTrace();
				return false;
			} finally {
				con.close();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * As with the password check, an error and a free login both yield false.
	 */
	public boolean buscarLoginRepetido(UsuarioEntity dado) {
		Connection con;
		boolean retorno = false;
		try {
			con = GerenciadorConexao.getInstance().getConexao();
			try {
				retorno = getDAO().buscarLoginRepetido(con, dado);
				con.commit();
				con.close();
				return retorno;
			} catch (SQLException ex) {
				con.rollback();
				con.close();
				ex.printStackTrace();
				return false;
			} finally {
				con.close();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Deletes in one committed transaction, with the range bounds interpreted by the DAO; false
	 * after a rollback.
	 */
	public boolean apagarEntreIDs(UsuarioEntity dado, long idInicial, long idFinal) {
		Connection con;
		try {
			con = GerenciadorConexao.getInstance().getConexao();
			try {
				getDAO().apagarEntreIDs(con, dado, idInicial, idFinal);
				con.commit();
				con.close();
				return true;
			} catch (SQLException ex) {
				con.rollback();
				con.close();
				ex.printStackTrace();
				return false;
			} finally {
				con.close();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Lazily creates one DAO per service instance and reuses it for every call.
	 */
	@Override
	protected UsuarioDAO getDAO() {
		if (this.usuarioDao == null) {
			this.usuarioDao = new UsuarioDAO();
		}
		return this.usuarioDao;
	}

	/**
	 * Lazily creates one photo service per instance and reuses it.
	 */
	private FotoService getFotoService() {
		if (this.fotoService == null) {
			this.fotoService = new FotoService();
		}
		return this.fotoService;
	}

	public List<UsuarioEntity> buscarUsuarios(CondominioEntity condominio, String texto, boolean isTodos, boolean isNome,
			boolean isCpf, boolean isRG, boolean isApto, boolean isTag) {

		List<CamposEnum> campos = new ArrayList<>();
		campos.add(CamposEnum.CAMPO_NOME);
		campos.add(CamposEnum.CAMPO_APTO);
		campos.add(CamposEnum.CAMPO_EMAIL);
		campos.add(CamposEnum.CAMPO_BLOCO);
		campos.add(CamposEnum.CAMPO_TELEFONE);
		campos.add(CamposEnum.CAMPO_STATUS);
		campos.add(CamposEnum.CAMPO_TIPO_USUARIO);
		campos.add(CamposEnum.CAMPO_CONDOMINIO_ID);

		Map<String, Object> criterios = new HashMap<>();
		criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), StatusSistema.ATIVO);
		criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());
		criterios.put(CriteriosEnum.CRITERIO_BUSCA_RAPIDA.getCriterio(), texto);
		// Unlike the other searches the text is not stripped of dots or hyphens here.
		if (isTodos) {
			campos.add(CamposEnum.CAMPO_CODIGO);

			criterios.put(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio(), texto);
			criterios.put(CriteriosEnum.CRITERIO_CPF.getCriterio(), texto);
			criterios.put(CriteriosEnum.CRITERIO_RG.getCriterio(), texto);
			criterios.put(CriteriosEnum.CRITERIO_APARTAMENTO.getCriterio(), texto);
			criterios.put(CriteriosEnum.CRITERIO_CODIGO.getCriterio(), texto);
		} else if (isNome) {
			criterios.put(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio(), texto);
		} else if (isCpf) {
			criterios.put(CriteriosEnum.CRITERIO_CPF.getCriterio(), texto);
		} else if (isRG) {
			criterios.put(CriteriosEnum.CRITERIO_RG.getCriterio(), texto);
		} else if (isApto) {
			criterios.put(CriteriosEnum.CRITERIO_APARTAMENTO.getCriterio(), texto);
		} else if (isTag) {
			// The code column is added only for the tag and all-fields modes, since only they
			// match on it.
			campos.add(CamposEnum.CAMPO_CODIGO);
			criterios.put(CriteriosEnum.CRITERIO_CODIGO.getCriterio(), texto);
		}

		criterios.put(CriteriosEnum.CRITERIO_ORDEM.getCriterio(),
				"upper(usuario." + CamposEnum.CAMPO_NOME.getCampo() + ")");

		return buscarPorCriterio(campos, criterios);
	}

	/**
	 * Fills visitor-specific data. With the same guard as the other id-based methods, it returns
	 * the input untouched when the guard fails or the query throws.
	 */
	public UsuarioEntity buscarDadosComplementoVisitante(UsuarioEntity dado) {
		if ((dado != null) && (dado.getId() != null) && (dado.getCondominio() != null)
				&& (dado.getCondominio().getId() != null)) {
			Connection con;
			try {
				con = GerenciadorConexao.getInstance().getConexao();
				try {
					// The DAO result replaces the reference, so on success the returned entity may
					// be a different object from the one passed in.
					dado = getDAO().buscarDadosComplementoVisitante(con, dado);
					con.commit();
					con.close();
					return dado;
				} catch (SQLException ex) {
					con.rollback();
					con.close();
					ex.printStackTrace();
					return dado;
				} finally {
					con.close();
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
				return dado;
			}
		}
		return dado;
	}

	/**
	 * Delegates the whole load to a single DAO query on one connection, without the guard, commit
	 * or rollback of the other methods; null on failure.
	 */
	public UsuarioEntity buscarPorIdCompletoOtimizacao(UsuarioEntity dado) {
		Connection con;
		try {
			con = GerenciadorConexao.getInstance().getConexao();
			try {
				UsuarioEntity retorno = getDAO().buscarPorIdCompletoOtimizacao(con, dado);
				con.close();
				return retorno;
			} catch (SQLException ex) {
				con.close();
				ex.printStackTrace();
				return null;
			} finally {
				con.close();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Read without commit; a failure returns the initial empty list.
	 */
	public List<UsuarioEntity> buscarUsuariosPorGrupo(GrupoEntity grupo) {
		List<UsuarioEntity> lista = new ArrayList<>();
		Connection con;
		try {
			con = GerenciadorConexao.getInstance().getConexao();
			try {
				lista = getDAO().buscarUsuariosPorGrupo(con, grupo);
				con.close();
			} catch (SQLException ex) {
				con.rollback();
				con.close();
				ex.printStackTrace();
			} finally {
				con.close();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return lista;
	}

	/**
	 * Passes the starting id to the DAO, which decides the batch contents; empty list on failure.
	 */
	public List<UsuarioEntity> buscarUsuariosEmLote(CondominioEntity dado, long idInicial) {
		List<UsuarioEntity> lista = new ArrayList<>();
		Connection con;
		try {
			con = GerenciadorConexao.getInstance().getConexao();
			try {
				lista = getDAO().buscarUsuariosEmLote(con, dado, idInicial);
				con.close();
			} catch (SQLException ex) {
				con.rollback();
				con.close();
				ex.printStackTrace();
			} finally {
				con.close();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return lista;
	}

	/**
	 * Forwards the status and category flags to one DAO query. A null condominium or id yields an
	 * empty list without a connection, as does any SQLException.
	 */
	public List<UsuarioEntity> buscarTodosUsuariosCompleto(CondominioEntity dado, boolean isApenasAtivo,
			boolean isMorador, boolean isMoradorPrestador, boolean isPrestador, boolean isVisitante) {

		List<UsuarioEntity> lista = new ArrayList<>();
		if ((dado != null) && (dado.getId() != null)) {
			Connection con;
			try {
				con = GerenciadorConexao.getInstance().getConexao();
				try {
					lista = getDAO().buscarTodosUsuariosCompleto(con, dado, isApenasAtivo, isMorador,
							isMoradorPrestador, isPrestador, isVisitante);
					con.close();
				} catch (SQLException ex) {
					con.rollback();
					con.close();
					ex.printStackTrace();
				} finally {
					con.close();
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return lista;
	}

}
