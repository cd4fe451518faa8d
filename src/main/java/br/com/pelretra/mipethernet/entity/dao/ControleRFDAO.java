/*
 * Persists remote-control records (controles_rf rows) through JDBC, with every statement scoped by
 * a condominium id: insert, full update, soft delete, hard deletes by id range, id lookups, code
 * checks and a criteria-driven search. Each method takes a Connection owned by the caller,
 * prepares one statement, binds values through a running index i, executes it and closes what it
 * opened, so nothing is kept between calls. The search path runs buscarPorCriterio → montaSQL,
 * which builds the text and collects text parameters, and then montaObjeto for each row.
 * montaObjeto reads only the columns that the same campos list made montaSQL select, so the two
 * must be changed together. Hand-written queries filter on status = 0, and the soft-delete methods
 * set status = 1.
 */
package br.com.pelretra.mipethernet.entity.dao;

import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.enums.CriteriosEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ControleRFEntity;
import br.com.pelretra.mipethernet.entity.model.FotoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.model.VeiculoEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Ids below BaseDAO.INICIO_ID_VISITANTE form the resident range in montaSQL's morador criterion
 * and in apagarControlesSGA; ids above it form the visitor range.
 */
public class ControleRFDAO extends BaseDAO<ControleRFEntity> {

	/**
	 * The id is taken from the entity rather than generated, so it must be set before the call;
	 * dataRegistro, status, usuario and condominio are dereferenced directly and must not be null.
	 */
	@Override
	public void criar(Connection conn, ControleRFEntity dado) throws SQLException {
		String sql = "INSERT INTO controles_rf(id, data_registro, status, codigo, timestamp_controle, bateria_baixa,"
				+ " veiculo_modelo, veiculo_marca, veiculo_placa, veiculo_cor, fk_usuario_id, fk_foto_id,"
				+ " fk_condominio_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) ";
		PreparedStatement ps = conn.prepareStatement(sql);
		// The index advances with each bind, so the set calls must follow the 13-column list
		// exactly, ending at 13 with fk_condominio_id.
		int i = 1;
		ps.setLong(i++, dado.getId());
		// Converts the entity's date to a SQL Timestamp through its millisecond value.
		ps.setTimestamp(i++, new Timestamp(dado.getDataRegistro().getTime()));
		// Stores the status's numeric valor, the same number StatusSistema.getStatus turns back
		// into an enum in montaObjeto.
		ps.setInt(i++, dado.getStatus().getValor());
		ps.setInt(i++, dado.getCodigo());
		ps.setInt(i++, dado.getTimestamp());
		ps.setBoolean(i++, dado.isBateriaBaixa());

		// With no vehicle, all four vehicle columns still get a parameter (NULL), so the indexes
		// that follow do not shift.
		if (dado.getVeiculo() != null) {
			ps.setString(i++, dado.getVeiculo().getModelo());
			ps.setString(i++, dado.getVeiculo().getMarca());
			ps.setString(i++, dado.getVeiculo().getPlaca());
			ps.setString(i++, dado.getVeiculo().getCor());

		} else {
			ps.setNull(i++, Types.VARCHAR);
			ps.setNull(i++, Types.VARCHAR);
			ps.setNull(i++, Types.VARCHAR);
			ps.setNull(i++, Types.VARCHAR);

		}
		ps.setLong(i++, dado.getUsuario().getId());
		// The photo link is optional: no photo, or a photo not yet saved (null id), leaves
		// fk_foto_id NULL.
		if (dado.getFoto() != null && dado.getFoto().getId() != null) {
			ps.setLong(i++, dado.getFoto().getId());
		} else {
			ps.setNull(i++, Types.BIGINT);
		}
		ps.setLong(i++, dado.getCondominio().getId());

		System.out.println("SQL:" + ps);

		ps.executeUpdate();

		ps.close();
	}

	/**
	 * Left-joins photo and user on both their id and the same condominium, so a control with no
	 * photo or user still comes back, with null foto_* and usuario_nome columns.
	 */
	@Override
	public ControleRFEntity buscarPorId(Connection conn, ControleRFEntity dado) throws SQLException {
		String sql = "Select controle.* ," + "usuario.nome as usuario_nome," + " foto.id as foto_id, foto.status as foto_status, foto.foto as foto_foto, foto.data_registro as foto_data_registro"
				+ " from controles_rf as controle left join fotos as foto on controle.fk_foto_id = foto.id and controle.fk_condominio_id = foto.fk_condominio_id"
				+ " left join usuarios as usuario on controle.fk_usuario_id = usuario.id and controle.fk_condominio_id = usuario.fk_condominio_id"
				+ " where controle.id = ? and controle.fk_condominio_id = ? LIMIT 1";

		PreparedStatement ps = conn.prepareStatement(sql);
		int i = 1;
		ps.setLong(i++, dado.getId());
		ps.setLong(i++, dado.getCondominio().getId());

		ResultSet rs = ps.executeQuery();
		System.out.println("SQL:" + ps);

		// When no row matches, this fresh, unfilled entity is returned instead of null; LIMIT 1
		// means the loop runs at most once.
		ControleRFEntity controle = new ControleRFEntity();
		while (rs.next()) {
			// CAMPO_TODOS_DADOS makes montaObjeto read every column, including the foto_* aliases
			// that this query provides.
			controle = montaObjeto(rs, Arrays.asList(CamposEnum.CAMPO_TODOS_DADOS));
		}
		rs.close();
		ps.close();
		return controle;
	}

	/**
	 * Without the edit flag, any active control in the condominium with the same code counts,
	 * whoever owns it.
	 */
	@Override
	public boolean buscarPeloCodigo(Connection conn, ControleRFEntity dado) throws SQLException {
		return buscarPeloCodigo(conn, dado, false);
	}

	/**
	 * montaSQL fills parametros in the same order as the ? marks it writes, so binding them from
	 * index 1 lines them up. Each row that carries a photo id costs one extra FotoDAO query on the
	 * same connection.
	 */
	@Override
	public List<ControleRFEntity> buscarPorCriterio(Connection conn, List<CamposEnum> campos, Map<String, Object> criterios) throws SQLException {

		List<ControleRFEntity> lista = new ArrayList<>();
		List<String> parametros = new ArrayList<>();
		// The private overload gets a list, so text criteria become placeholders; numeric criteria
		// are still written inline.
		String sql = montaSQL(campos, criterios, parametros);
		PreparedStatement ps = conn.prepareStatement(sql);
		int i = 1;
		for (String parametro : parametros) {
			// Every parameter is bound as a string, because only text criteria go through
			// valorTexto.
			ps.setString(i++, parametro);
		}
		System.out.println("SQL:" + ps);
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			ControleRFEntity controle = montaObjeto(rs, campos);
			// Replaces the id-only FotoEntity that montaObjeto built with the full record loaded
			// by id.
			if (controle.getFoto() != null && controle.getFoto().getId() != null) {
				FotoDAO foto = new FotoDAO();
				controle.setFoto(foto.buscarPorId(conn, controle.getFoto()));
			}
			lista.add(controle);
		}
		rs.close();
		ps.close();

		return lista;
	}

	/**
	 * Rewrites every editable column of the row matched by id and condominium. fk_condominio_id
	 * appears only in the WHERE clause, so this cannot move a control to another condominium, and
	 * a match on nothing updates zero rows without error.
	 */
	@Override
	public void alterar(Connection conn, ControleRFEntity dado) throws SQLException {
		String sql = "UPDATE controles_rf set data_registro = ?, status = ?, codigo = ?, timestamp_controle = ?, bateria_baixa = ?,"
				+ " veiculo_modelo = ?, veiculo_marca = ?, veiculo_placa = ?, veiculo_cor = ?, fk_usuario_id = ?, fk_foto_id = ?" + " where id = ? and fk_condominio_id = ? ";
		PreparedStatement ps = conn.prepareStatement(sql);
		int i = 1;
		ps.setTimestamp(i++, new Timestamp(dado.getDataRegistro().getTime()));
		ps.setInt(i++, dado.getStatus().getValor());
		ps.setInt(i++, dado.getCodigo());
		ps.setInt(i++, dado.getTimestamp());
		ps.setBoolean(i++, dado.isBateriaBaixa());
		// Same four-placeholder rule as in criar: NULLs keep the vehicle columns at fixed indexes
		// 6 to 9.
		if (dado.getVeiculo() != null) {
			ps.setString(i++, dado.getVeiculo().getModelo());
			ps.setString(i++, dado.getVeiculo().getMarca());
			ps.setString(i++, dado.getVeiculo().getPlaca());
			ps.setString(i++, dado.getVeiculo().getCor());
		} else {
			ps.setNull(i++, Types.VARCHAR);
			ps.setNull(i++, Types.VARCHAR);
			ps.setNull(i++, Types.VARCHAR);
			ps.setNull(i++, Types.VARCHAR);
		}
		ps.setLong(i++, dado.getUsuario().getId());
		if (dado.getFoto() != null && dado.getFoto().getId() != null) {
			ps.setLong(i++, dado.getFoto().getId());
		} else {
			ps.setNull(i++, Types.BIGINT);
		}
		// Id and condominium bind last because the WHERE clause follows the 11 SET columns, making
		// 13 parameters in all.
		ps.setLong(i++, dado.getId());
		ps.setLong(i++, dado.getCondominio().getId());

		System.out.println("SQL:" + ps);

		ps.executeUpdate();

		ps.close();
	}

	/**
	 * Two statements in one string, relying on the driver to run semicolon-separated statements in
	 * one call. The photo delete must come first, because its subquery reads fk_foto_id before the
	 * update clears it. The control row is kept and only marked status 1; fk_foto_id > 0 skips
	 * NULL and zero links.
	 */
	@Override
	public void apagar(Connection conn, ControleRFEntity dado) throws SQLException {
		String sql = " Delete from fotos where id in (Select fk_foto_id from controles_rf where id = ? and fk_condominio_id= ? and fk_foto_id > 0);"
				+ " Update controles_rf set status = 1, fk_foto_id = NULL where id = ? and fk_condominio_id = ?; ";
		PreparedStatement ps = conn.prepareStatement(sql);
		int i = 1;
		// Id and condominium are bound twice, once for each statement's pair of placeholders, four
		// in total.
		ps.setLong(i++, dado.getId());
		ps.setLong(i++, dado.getCondominio().getId());
		ps.setLong(i++, dado.getId());
		ps.setLong(i++, dado.getCondominio().getId());
		System.out.println("SQL:" + ps);

		ps.executeUpdate();

		ps.close();
	}

	// Com lista de parâmetros, o texto vai como parâmetro (?); sem ela, como literal SQL.
	private static String valorTexto(String texto, List<String> parametros) {
		if (parametros != null) {
			// Values are added in call order, and each call's ? is appended right away, so list
			// order matches placeholder order in the text.
			parametros.add(texto);
			return "?";
		}
		// Inline form for PostgreSQL escape strings: backslashes and single quotes are doubled, so
		// gol'a\b becomes E'gol''a\\b'.
		return "E'" + texto.replace("\\", "\\\\").replace("'", "''") + "'";
	}

	/**
	 * Monta o SQL.
	 *
	 * @param campos
	 * @param criterios
	 * @return
	 */
	@Override
	public String montaSQL(List<CamposEnum> campos, Map<String, Object> criterios) {
		// Passing null inlines every text criterion as an E'' literal, so the returned SQL has no
		// placeholders and runs as it is.
		return montaSQL(campos, criterios, null);
	}

	/**
	 * Builds SELECT list, FROM (with the user join only when asked), criteria ANDed after WHERE
	 * 1=1, then ORDER BY and LIMIT. The clause order matters because each part is appended in
	 * sequence to the same builder.
	 */
	private String montaSQL(List<CamposEnum> campos, Map<String, Object> criterios, List<String> parametros) {
		StringBuilder sql;
		// With campos null there is no user join, so the name, CPF and RG criteria, which refer to
		// the usuario alias, need campos containing CAMPO_NOME or CAMPO_USUARIO_ID.
		if (campos == null) {
			sql = new StringBuilder("SELECT controle.* FROM controles_rf as controle WHERE 1=1 ");
		} else {
			// id and data_registro are always selected because montaObjeto always reads them.
			sql = new StringBuilder("SELECT controle.id, controle.data_registro");
			for (CamposEnum campo : campos) {
				if (campo == CamposEnum.CAMPO_CODIGO) {
					// The code column brings timestamp_controle and bateria_baixa along, since
					// montaObjeto reads all three together when CAMPO_CODIGO is requested.
					sql.append(", controle." + campo.getCampo() + ", controle.timestamp_controle, controle.bateria_baixa");
				} else if (campo == CamposEnum.CAMPO_ID || campo == CamposEnum.CAMPO_DATA_REGISTRO || campo == CamposEnum.CAMPO_NOME || campo == CamposEnum.CAMPO_USUARIO_ID) {
					// já estão fixos no select ou serão adicionados de outra forma (join)
				} else {
					// Any other field is selected by its enum column name under the controle
					// alias.
					sql.append(", controle." + campo.getCampo());
				}
			}
			if (campos.contains(CamposEnum.CAMPO_BATERIA_BAIXA) || campos.contains(CamposEnum.CAMPO_CODIGO)) {
				// ordem_bateria is 0 for low battery and 1 otherwise, so the default ORDER BY
				// ordem_bateria lists low-battery controls first.
				sql.append(" ,case when controle." + CamposEnum.CAMPO_BATERIA_BAIXA.getCampo() + " = TRUE then 0 else 1 end as ordem_bateria");
			}

			if (campos.contains(CamposEnum.CAMPO_NOME) || campos.contains(CamposEnum.CAMPO_USUARIO_ID)) {
				// The FROM clause is appended here, after all select columns, so new columns must
				// be added above. The join matches both user id and condominium. WHERE 1=1 lets
				// every later criterion start with AND.
				sql.append(", controle.fk_usuario_id, usuario.id as usuario_id, usuario.nome as usuario_nome FROM controles_rf as controle" + " left join usuarios as usuario on controle.fk_usuario_id = usuario.id and controle.fk_condominio_id = usuario.fk_condominio_id WHERE 1=1");
			} else {
				sql.append(" FROM controles_rf as controle WHERE 1=1 ");
			}
		}
		if (criterios != null && !criterios.isEmpty()) {
			if (criterios.containsKey(CriteriosEnum.CRITERIO_ID.getCriterio())) {
				// The map value must be a Long; an Integer would fail this cast with
				// ClassCastException.
				Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_ID.getCriterio());
				if (campoLong != null) {
					sql.append(" AND controle." + CamposEnum.CAMPO_ID.getCampo() + " = " + campoLong);
				}
			}

			if (criterios.containsKey(CriteriosEnum.CRITERIO_ID_DIFERENTE.getCriterio())) {
				Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_ID_DIFERENTE.getCriterio());
				if (campoLong != null) {
					sql.append(" AND controle." + CamposEnum.CAMPO_ID.getCampo() + " != " + campoLong);
				}
			}

			// Status
			if (criterios.containsKey(CriteriosEnum.CRITERIO_STATUS.getCriterio())) {
				// The value must be a non-null StatusSistema and is compared by ordinal. When the
				// user join is present, the user's status must match as well.
				Integer campoInt = ((StatusSistema) criterios.get(CriteriosEnum.CRITERIO_STATUS.getCriterio())).ordinal();
				if (campoInt != null) {
					sql.append(" AND controle." + CamposEnum.CAMPO_STATUS.getCampo() + " = " + campoInt);
					if (campos != null && (campos.contains(CamposEnum.CAMPO_NOME) || campos.contains(CamposEnum.CAMPO_USUARIO_ID))) {
						sql.append(" AND usuario." + CamposEnum.CAMPO_STATUS.getCampo() + " = " + campoInt);
					}
				}
			}
			if (criterios.containsKey(CriteriosEnum.CRITERIO_STATUS_DIFERENTE.getCriterio())) {
				// Same as the status criterion, negated for both control and user.
				Integer campoInt = ((StatusSistema) criterios.get(CriteriosEnum.CRITERIO_STATUS_DIFERENTE.getCriterio())).ordinal();
				if (campoInt != null) {
					sql.append(" AND controle." + CamposEnum.CAMPO_STATUS.getCampo() + " != " + campoInt);
					if (campos != null && (campos.contains(CamposEnum.CAMPO_NOME) || campos.contains(CamposEnum.CAMPO_USUARIO_ID))) {
						sql.append(" AND usuario." + CamposEnum.CAMPO_STATUS.getCampo() + " != " + campoInt);
					}

				}
			}

			/* Fim Status */

			if (criterios.containsKey(CriteriosEnum.CRITERIO_BUSCA_DADOS.getCriterio())) {
				// Opens an OR group: each criterion below appends its condition followed by " OR".
				// Only the presence of the CRITERIO_BUSCA_DADOS key matters; its value is never
				// read.
				sql.append(" AND ( ");

				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_MODELO.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_MODELO.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" controle." + CamposEnum.CAMPO_VEICULO_MODELO.getCampo() + " = " + valorTexto(campoString, parametros) + " OR");
					}
				}
				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_MODELO_LIKE.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_MODELO_LIKE.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						// LIKE variants wrap the value in % on both sides and use ilike, so the
						// match ignores case and can fall anywhere in the column.
						sql.append(" controle." + CamposEnum.CAMPO_VEICULO_MODELO.getCampo() + " ilike " + valorTexto("%" + campoString + "%", parametros) + " OR");
					}
				}
				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_MARCA.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_MARCA.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" controle." + CamposEnum.CAMPO_VEICULO_MARCA.getCampo() + " = " + valorTexto(campoString, parametros) + " OR");
					}
				}
				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_MARCA_LIKE.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_MARCA_LIKE.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" controle." + CamposEnum.CAMPO_VEICULO_MARCA.getCampo() + " ilike " + valorTexto("%" + campoString + "%", parametros) + " OR");
					}
				}
				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_COR.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_COR.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" controle." + CamposEnum.CAMPO_VEICULO_COR.getCampo() + " = " + valorTexto(campoString, parametros) + " OR");
					}
				}
				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_COR_LIKE.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_COR_LIKE.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" controle." + CamposEnum.CAMPO_VEICULO_COR.getCampo() + " ilike " + valorTexto("%" + campoString + "%", parametros) + " OR");
					}
				}
				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_PLACA.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_PLACA.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" controle." + CamposEnum.CAMPO_VEICULO_PLACA.getCampo() + " = " + valorTexto(campoString, parametros) + " OR");
					}
				}
				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_PLACA_LIKE.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_PLACA_LIKE.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" controle." + CamposEnum.CAMPO_VEICULO_PLACA.getCampo() + " ilike " + valorTexto("%" + campoString + "%", parametros) + " OR");
					}
				}
				if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" usuario.nome ilike " + valorTexto("%" + campoString + "%", parametros) + " OR");
					}
				}
				if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" usuario.nome = " + valorTexto(campoString, parametros) + " OR");
					}
				}
				if (criterios.containsKey(CriteriosEnum.CRITERIO_CPF.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_CPF.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						// CPF and RG are only searchable inside this OR group, always as partial
						// matches.
						sql.append(" usuario.cpf ilike " + valorTexto("%" + campoString + "%", parametros) + " OR");
					}
				}
				if (criterios.containsKey(CriteriosEnum.CRITERIO_RG.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_RG.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" usuario.rg ilike " + valorTexto("%" + campoString + "%", parametros) + " OR");
					}
				}

				// The code value must be a String. A decimal check runs first, so "1234" is read
				// as decimal 1234, not hex; a value that is neither adds no condition.
				if (criterios.containsKey(CriteriosEnum.CRITERIO_CODIGO.getCriterio())) {
					// Se é numérico, irá ao banco de dados como decimal.
					if (isNumerico(((String) criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio())))) {
						// intValue keeps the low 32 bits of the parsed long, so a value past the
						// int range wraps.
						Long numberCodeLong = Long.parseLong(((String) criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio())).trim());
						Integer campoInt = numberCodeLong.intValue();
						sql.append(" controle." + CamposEnum.CAMPO_CODIGO.getCampo() + " = " + campoInt + " OR");
					} else {
						// Se não é numérico, deve conter características válidas de hexadecimal para
						// podermos converter para inteiro.
						if (isHexaNumero(((String) criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio())))) {
							// Hex path: "1A2B" parses to 6699, and "FFFFFFFF" to 4294967295, which
							// intValue turns into -1.
							Long numberCodeLong = Long.parseLong(((String) criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio())).trim(), 16);
							Integer campoInt = numberCodeLong.intValue();

							sql.append(" controle." + CamposEnum.CAMPO_CODIGO.getCampo() + " = " + campoInt + " OR");
						}
					}
				}
				// If no alternative was added, " 1=1 OR" makes the group match everything rather
				// than leaving "( )" empty.
				if (!sql.toString().endsWith(" OR")) {
					sql.append(" 1=1 OR");
				}
				// Drops the last two characters, the trailing "OR", then closes the group: "AND (
				// x = ? OR" becomes "AND ( x = ?  ) ".
				StringBuilder sb = new StringBuilder(sql.substring(0, sql.toString().length() - 2));
				sql = new StringBuilder(sb.toString());
				sql.append(" ) ");
			} else {
				// Without the search flag, each present criterion narrows the result with AND
				// instead of joining an OR group.
				if (criterios.containsKey(CriteriosEnum.CRITERIO_CODIGO.getCriterio())) {
					// Se é numérico, irá ao banco de dados como decimal.
					if (isNumerico(((String) criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio())))) {
						Long numberCodeLong = Long.parseLong(((String) criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio())).trim());
						Integer campoInt = numberCodeLong.intValue();
						sql.append(" AND controle." + CamposEnum.CAMPO_CODIGO.getCampo() + " = " + campoInt);
					} else {
						// Se não é numérico, deve conter características válidas de hexadecimal para
						// podermos converter para inteiro.
						if (isHexaNumero(((String) criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio())))) {
							Long numberCodeLong = Long.parseLong(((String) criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio())).trim(), 16);
							Integer campoInt = numberCodeLong.intValue();
							sql.append(" AND controle." + CamposEnum.CAMPO_CODIGO.getCampo() + " = " + campoInt);
						}
					}
				}
				// Empty strings are skipped, the same as absent keys.
				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_MODELO.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_MODELO.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" AND controle." + CamposEnum.CAMPO_VEICULO_MODELO.getCampo() + " = " + valorTexto(campoString, parametros));
					}
				}
				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_MODELO_LIKE.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_MODELO_LIKE.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" AND controle." + CamposEnum.CAMPO_VEICULO_MODELO.getCampo() + " ilike " + valorTexto("%" + campoString + "%", parametros));
					}
				}
				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_MARCA.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_MARCA.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" AND controle." + CamposEnum.CAMPO_VEICULO_MARCA.getCampo() + " = " + valorTexto(campoString, parametros));
					}
				}
				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_MARCA_LIKE.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_MARCA_LIKE.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" AND controle." + CamposEnum.CAMPO_VEICULO_MARCA.getCampo() + " ilike " + valorTexto("%" + campoString + "%", parametros));
					}
				}
				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_COR.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_COR.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" AND controle." + CamposEnum.CAMPO_VEICULO_COR.getCampo() + " = " + valorTexto(campoString, parametros));
					}
				}
				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_COR_LIKE.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_COR_LIKE.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" AND controle." + CamposEnum.CAMPO_VEICULO_COR.getCampo() + " ilike " + valorTexto("%" + campoString + "%", parametros));
					}
				}
				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_PLACA.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_PLACA.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" AND controle." + CamposEnum.CAMPO_VEICULO_PLACA.getCampo() + " = " + valorTexto(campoString, parametros));
					}
				}
				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_PLACA_LIKE.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_PLACA_LIKE.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" AND controle." + CamposEnum.CAMPO_VEICULO_PLACA.getCampo() + " ilike " + valorTexto("%" + campoString + "%", parametros));
					}
				}
				if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" AND usuario.nome ilike " + valorTexto("%" + campoString + "%", parametros));
					}
				}
				if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" AND usuario.nome = " + valorTexto(campoString, parametros));
					}
				}

			}

			/* Verificações de condições separadas */

			if (criterios.containsKey(CriteriosEnum.CRITERIO_USUARIO_ID.getCriterio())) {
				// Zero or negative user ids add no filter.
				Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_USUARIO_ID.getCriterio());
				if (campoLong != null && campoLong > 0) {
					sql.append(" AND controle." + CamposEnum.CAMPO_USUARIO_ID.getCampo() + " = " + campoLong);
				}
			}

			if (criterios.containsKey(CriteriosEnum.CRITERIO_MORADOR.getCriterio())) {
				// False selects ids above INICIO_ID_VISITANTE; true or null selects ids below it.
				// An id equal to it matches neither.
				Boolean campoBoolean = (Boolean) criterios.get(CriteriosEnum.CRITERIO_MORADOR.getCriterio());
				if (campoBoolean != null && !campoBoolean) {
					sql.append(" AND controle." + CamposEnum.CAMPO_ID.getCampo() + " > " + BaseDAO.INICIO_ID_VISITANTE);
				} else {
					sql.append(" AND controle." + CamposEnum.CAMPO_ID.getCampo() + " < " + BaseDAO.INICIO_ID_VISITANTE);
				}
			}

			if (criterios.containsKey(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio())) {
				Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio());
				// Without a positive condominium id the search spans every condominium.
				if (campoLong != null && campoLong > 0) {
					sql.append(" AND controle." + CamposEnum.CAMPO_CONDOMINIO_ID.getCampo() + " = " + campoLong);
				}
			}

			/* Ordenação */
			if (criterios.containsKey(CriteriosEnum.CRITERIO_ORDEM.getCriterio())) {
				// Only letters, digits, underscore, dot, comma and space are accepted, and the
				// text is prefixed with controle. So "id desc, codigo" becomes "ORDER BY
				// controle.id desc, codigo". A rejected value leaves the query with no ORDER BY,
				// not even the battery order.
				String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_ORDEM.getCriterio());
				// Só aceita nomes de colunas e direção de ordenação.
				if (campoString != null && !campoString.isEmpty() && campoString.matches("[A-Za-z0-9_., ]+")) {
					sql.append(" ORDER BY controle." + campoString);
				}
			} else {
				// The battery order applies only when CRITERIO_ORDEM is absent.
				if (campos != null && campos.contains(CamposEnum.CAMPO_BATERIA_BAIXA)) {
					sql.append(" ORDER BY ordem_bateria");
				}
			}

			/* Quantidade de elementos */
			if (criterios.containsKey(CriteriosEnum.CRITERIO_LIMITE.getCriterio())) {
				// The map value must be an Integer; zero or negative means no limit.
				Integer campoInt = (Integer) criterios.get(CriteriosEnum.CRITERIO_LIMITE.getCriterio());
				if (campoInt != null && campoInt > 0) {
					sql.append(" LIMIT " + campoInt);
				}
			}

		} else {
			// With null or empty criteria: only status 0 rows, ordered by id, with no condominium
			// filter.
			sql.append(" AND controle.status = 0 ORDER BY controle.id");
		}

		return sql.toString();
	}

	/**
	 * Monta objeto.
	 *
	 * @param rs
	 * @param campos
	 * @return
	 * @throws SQLException
	 */
	@Override
	public ControleRFEntity montaObjeto(ResultSet rs, List<CamposEnum> campos) throws SQLException {
		ControleRFEntity controle = new ControleRFEntity();
		// Para facilitar a validação seguinte na montagem dos campos do objeto.
		boolean campo = campos == null || campos.isEmpty() || campos.contains(CamposEnum.CAMPO_TODOS_DADOS);

		controle.setId(rs.getLong("id"));
		controle.setDataRegistro(rs.getTimestamp("data_registro"));

		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_STATUS))) {
			controle.setStatus(StatusSistema.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));
		}

		// A VeiculoEntity is always attached, even with no vehicle columns requested, so
		// getVeiculo() is not null afterwards; fields that were not read stay null.
		VeiculoEntity veiculo = new VeiculoEntity();
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_VEICULO_MODELO))) {
			veiculo.setModelo(rs.getString(CamposEnum.CAMPO_VEICULO_MODELO.getCampo()));
		}
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_VEICULO_MARCA))) {
			veiculo.setMarca(rs.getString(CamposEnum.CAMPO_VEICULO_MARCA.getCampo()));
		}
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_VEICULO_COR))) {
			veiculo.setCor(rs.getString(CamposEnum.CAMPO_VEICULO_COR.getCampo()));
		}
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_VEICULO_PLACA))) {
			veiculo.setPlaca(rs.getString(CamposEnum.CAMPO_VEICULO_PLACA.getCampo()));
		}
		controle.setVeiculo(veiculo);

		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_CODIGO))) {
			controle.setCodigo(rs.getInt(CamposEnum.CAMPO_CODIGO.getCampo()));
			controle.setTimestamp(rs.getInt("timestamp_controle"));
			controle.setBateriaBaixa(rs.getBoolean("bateria_baixa"));
		} else {
			if (campo) {
				controle.setTimestamp(rs.getInt("timestamp_controle"));
				controle.setBateriaBaixa(rs.getBoolean("bateria_baixa"));
			} else if (campos != null && campos.contains(CamposEnum.CAMPO_BATERIA_BAIXA)) {
				controle.setBateriaBaixa(rs.getBoolean("bateria_baixa"));
			}
		}

		UsuarioEntity usuario = new UsuarioEntity();
		// The name and user-id fields come from the join aliases that montaSQL adds only for these
		// two fields.
		if (campos != null && (campos.contains(CamposEnum.CAMPO_NOME) || campos.contains(CamposEnum.CAMPO_USUARIO_ID))) {
			usuario.setId(rs.getLong(CamposEnum.CAMPO_USUARIO_ID.getCampo()));
			usuario.setNome(rs.getString("usuario_nome"));
		} else {
			if (campo) {
				usuario.setId(rs.getLong(CamposEnum.CAMPO_USUARIO_ID.getCampo()));
				// With full reads, usuario_nome exists only in queries that join users
				// (buscarPorId, buscarControlesEmLote), not in montaSQL with null campos, so its
				// presence is checked first.
				if (verificaCampoNoResultSet(rs, "usuario_nome")) {
					usuario.setNome(rs.getString("usuario_nome"));
				}
			}
		}
		controle.setUsuario(usuario);

		// Campo foto
		if (campos != null && (campos.contains(CamposEnum.CAMPO_FOTO_ID) || campos.contains(CamposEnum.CAMPO_TODOS_DADOS))) {
			FotoEntity foto = null;
			if (rs.getLong("fk_foto_id") > 0) {
				foto = new FotoEntity();
				foto.setId(rs.getLong("fk_foto_id"));
				if (verificaCampoNoResultSet(rs, "foto_data_registro")) {
					foto.setDataRegistro(rs.getTimestamp("foto_data_registro"));
					// Converts the stored int through FotoEntity's own getStatus.
					foto.setStatus(foto.getStatus(rs.getInt("foto_status")));
					foto.setFoto(rs.getBytes("foto_foto"));
				}
			}
			controle.setFoto(foto);
		} else {
			// Null campos (as in buscarControlesEmLote) sets only the photo id here, even when the
			// joined photo columns are present.
			if (campo) {
				FotoEntity foto = null;
				if (rs.getLong("fk_foto_id") > 0) {
					foto = new FotoEntity();
					foto.setId(rs.getLong("fk_foto_id"));
				}
				controle.setFoto(foto);
			}
		}

		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_CONDOMINIO_ID))) {
			CondominioEntity condominio = new CondominioEntity();
			// The condominium is attached as an entity holding only its id.
			condominio.setId(rs.getLong(CamposEnum.CAMPO_CONDOMINIO_ID.getCampo()));
			controle.setCondominio(condominio);
		}

		return controle;
	}

	@Override
	public Long buscarUltimoId(Connection conn, CondominioEntity dado) throws SQLException {
		Long ultimoID = null;
		String sql = "SELECT MAX(ID) FROM controles_rf where fk_condominio_id = ?; ";

		PreparedStatement ps = conn.prepareStatement(sql);
		int i = 1;
		ps.setLong(i++, dado.getId());

		System.out.println("SQL:" + ps);
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			ultimoID = rs.getLong(1);
		}
		if (ultimoID == null) {
			ultimoID = 0l;
		}
		rs.close();
		ps.close();
		return ultimoID;
	}

	// Usando ID específico do sistema como trava:
	public void apagarControlesSGA(Connection conn, ControleRFEntity dado, boolean isMorador) throws SQLException {
		String sql = "";
		if (isMorador) {
			sql = " Delete from fotos where id in (Select fk_foto_id from controles_rf where (id >= ? AND id <=" + BaseDAO.INICIO_ID_VISITANTE + ") and fk_condominio_id = ? and fk_foto_id > 0);"
					+ " Delete from controles_rf where (id >= ? AND id <=" + BaseDAO.INICIO_ID_VISITANTE + ") and fk_condominio_id = ?; ";
		} else {
			sql = " Delete from fotos where id in (Select fk_foto_id from controles_rf where id >= ? and fk_condominio_id = ? and fk_foto_id > 0);"
					+ " Delete from controles_rf where id >= ? and fk_condominio_id = ?; ";
		}

		PreparedStatement ps = conn.prepareStatement(sql);
		int i = 1;
		ps.setLong(i++, dado.getId());
		ps.setLong(i++, dado.getCondominio().getId());
		ps.setLong(i++, dado.getId());
		ps.setLong(i++, dado.getCondominio().getId());
		System.out.println("SQL:" + ps);

		ps.executeUpdate();

		ps.close();
	}

	@Override
	public void limparTabelas(Connection conn, CondominioEntity dado) throws SQLException {

		String sql = "";
		PreparedStatement ps = null;
		// A positive condominium id clears only that condominium. A null entity, a null id, or
		// zero or less empties the whole table. Photo rows are left untouched.
		if (dado != null && dado.getId() != null && dado.getId() > 0l) {
			sql = "DELETE FROM controles_rf where fk_condominio_id = ?;";
			ps = conn.prepareStatement(sql);
			int i = 1;
			ps.setLong(i++, dado.getId());
		} else {
			sql = "DELETE FROM controles_rf;";
			ps = conn.prepareStatement(sql);
		}
		System.out.println("SQL:" + ps);
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * Touches only the timestamp and battery flag, leaving the rest of the row as it is.
	 */
	public void atualizarInformacoesControle(Connection conn, ControleRFEntity dado) throws SQLException {
		String sql = "UPDATE controles_rf set timestamp_controle = ?, bateria_baixa = ? where id = ? and fk_condominio_id = ? ";
		PreparedStatement ps = conn.prepareStatement(sql);
		int i = 1;
		ps.setInt(i++, dado.getTimestamp());
		ps.setBoolean(i++, dado.isBateriaBaixa());
		ps.setLong(i++, dado.getId());
		ps.setLong(i++, dado.getCondominio().getId());
		System.out.println("SQL:" + ps);
		ps.executeUpdate();

		ps.close();
	}

	/**
	 * In edit mode, rows owned by the given user are excluded, so a user keeping their own code
	 * does not count as a clash. Without a user id, 0 is bound, which excludes no row that has a
	 * user. Returns true if any active row uses the code; getCodigo must not be null.
	 */
	public boolean buscarPeloCodigo(Connection conn, ControleRFEntity dado, boolean isEdicao) throws SQLException {
		String sql = "";
		if (isEdicao) {
			sql = "Select * from controles_rf where codigo = ? and fk_usuario_id != ? and fk_condominio_id = ? and status = 0 LIMIT 1";

		} else {
			sql = "Select * from controles_rf where codigo = ? and fk_condominio_id = ? and status = 0 LIMIT 1";
		}
		boolean retorno = false;
		PreparedStatement ps = conn.prepareStatement(sql);
		int i = 1;
		// The two queries have different placeholder counts, three or two, and the running index
		// lets the user-id bind be skipped outside edit mode.
		ps.setLong(i++, dado.getCodigo().intValue());
		if (isEdicao) {
			if (dado.getUsuario() != null && dado.getUsuario().getId() != null && dado.getUsuario().getId() > 0l) {
				ps.setLong(i++, dado.getUsuario().getId());
			} else {
				ps.setLong(i++, 0l);
			}
		}
		ps.setLong(i++, dado.getCondominio().getId());
		System.out.println("SQL:" + ps);
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			retorno = true;
		}
		rs.close();
		ps.close();
		return retorno;
	}

	@Override
	public Long buscarUltimoIdMorador(Connection conn, CondominioEntity dado) throws SQLException {
		Long ultimoID = null;
		String sql = "SELECT MAX(ID) FROM controles_rf where fk_condominio_id = ? and status = 0 and fk_usuario_id in ( Select id from usuarios where fk_condominio_id = ? and status = 0 and tipo_usuario LIKE ? ); ";

		PreparedStatement ps = conn.prepareStatement(sql);
		int i = 1;
		ps.setLong(i++, dado.getId());
		ps.setLong(i++, dado.getId());
		ps.setString(i++, Categoria.MORADOR.name());

		System.out.println("SQL:" + ps);
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			ultimoID = rs.getLong(1);
		}
		if (ultimoID == null) {
			ultimoID = 0l;
		}
		rs.close();
		ps.close();
		return ultimoID;
	}

	/**
	 * Starts the first batch at id 0.
	 */
	public List<ControleRFEntity> buscarControlesEmLote(Connection conn, CondominioEntity dado) throws SQLException {
		return buscarControlesEmLote(conn, dado, 0l);
	}

	// Método que traz de 25 em 25 registros.
	public List<ControleRFEntity> buscarControlesEmLote(Connection conn, CondominioEntity dado, long idInicial) throws SQLException {
		String sql = " Select controle.* ," + "usuario.nome as usuario_nome," + " foto.id as foto_id, foto.status as foto_status, foto.foto as foto_foto, foto.data_registro as foto_data_registro"
				+ " from controles_rf as controle left join fotos as foto on controle.fk_foto_id = foto.id and controle.fk_condominio_id = foto.fk_condominio_id"
				+ " left join usuarios as usuario on controle.fk_usuario_id = usuario.id and controle.fk_condominio_id = usuario.fk_condominio_id"
				+ " where controle.id >= ? and controle.fk_condominio_id = ? and controle.fk_usuario_id in ( Select id from usuarios where status = 0 and fk_condominio_id = ? and tipo_usuario LIKE ? ) Order by controle.id LIMIT 25";
		PreparedStatement ps = conn.prepareStatement(sql);
		int i = 1;
		ps.setLong(i++, idInicial);
		ps.setLong(i++, dado.getId());
		ps.setLong(i++, dado.getId());
		ps.setString(i++, Categoria.MORADOR.name());

		System.out.println("SQL:" + ps);

		ResultSet rs = ps.executeQuery();
		List<ControleRFEntity> lista = new ArrayList<>();
		while (rs.next()) {
			ControleRFEntity item = montaObjeto(rs, null);
			lista.add(item);
		}
		rs.close();
		ps.close();
		return lista;
	}

	/**
	 * Both bounds are exclusive: idInicial 5 and idFinal 10 soft-delete ids 6 to 9. Photo rows are
	 * deleted first, while fk_foto_id is still set.
	 */
	public void apagarEntreIDs(Connection conn, ControleRFEntity dado, long idInicial, long idFinal) throws SQLException {
		String sql = "Delete from fotos where id in (Select fk_foto_id from controles_rf where (id > ? and id < ? ) and fk_condominio_id= ? and fk_foto_id > 0);"
				+ " Update controles_rf set status = 1, fk_foto_id = NULL where (id > ? and id < ? ) and fk_condominio_id = ?; ";
		PreparedStatement ps = conn.prepareStatement(sql);
		int i = 1;
		ps.setLong(i++, idInicial);
		ps.setLong(i++, idFinal);
		ps.setLong(i++, dado.getCondominio().getId());
		ps.setLong(i++, idInicial);
		ps.setLong(i++, idFinal);
		ps.setLong(i++, dado.getCondominio().getId());
		System.out.println("SQL:" + ps);

		ps.executeUpdate();

		ps.close();
	}

	@Override
	public Long buscarUltimoIdVisitante(Connection conn, CondominioEntity dado) throws SQLException {
		Long ultimoID = null;
		String sql = "SELECT MAX(ID) FROM controles_rf where fk_condominio_id = ? and status = 0 and fk_usuario_id in ( Select id from usuarios where fk_condominio_id = ? and status = 0 and tipo_usuario in (? , ?)  ); ";

		PreparedStatement ps = conn.prepareStatement(sql);
		int i = 1;
		ps.setLong(i++, dado.getId());
		ps.setLong(i++, dado.getId());
		ps.setString(i++, Categoria.VISITANTE.name());
		ps.setString(i++, Categoria.PRESTADOR_SERVICO.name());

		System.out.println("SQL:" + ps);
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			ultimoID = rs.getLong(1);
		}
		if (ultimoID == null) {
			ultimoID = 0l;
		}
		rs.close();
		ps.close();
		return ultimoID;
	}

}
