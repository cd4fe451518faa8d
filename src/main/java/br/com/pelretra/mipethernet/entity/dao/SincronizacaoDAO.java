/*
 * Stores and reads rows of the tempos_arquivos table, where each row holds one timestamp per kind
 * of data file and is keyed by id plus fk_condominio_id. The BaseDAO overrides share montaObjeto
 * for turning rows into entities, and buscarPorCriterio relies on montaSQL to build its whole
 * query. alterarGeral updates only a chosen set of timestamp columns, for every row of one
 * condominio. buscarDadosSincronismoSGA reads the highest ids in several other tables of a
 * condominio, splitting regular ids from visitor ids at INICIO_ID_VISITANTE. apagarDadosInvalidos
 * takes limits in that same encoding and deletes or nulls records beyond them. No method here
 * commits or closes the caller's Connection.
 */
package br.com.pelretra.mipethernet.entity.dao;

import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.enums.CriteriosEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity;
import br.com.pelretra.mipethernet.entity.protocolo.ProtocoloConstantesEntity;
import br.com.pelretra.mipethernet.sdk.model.InfoSistema;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoArquivo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * Classe SincronizacaoDAO
 * 
 * Classe responsável por conter métodos para seleção e tratamento do objeto TempoArquivoEntity no bd (banco de dados).
 *
 */
public class SincronizacaoDAO extends BaseDAO<TempoArquivoEntity> {

	/**
	 * Inserts one row with all sixteen columns. The bind calls below must stay in the same order
	 * as the column list, because the running index i picks each placeholder by position.
	 */
	@Override
	public void criar(Connection conn, TempoArquivoEntity dado) throws SQLException {

		StringBuilder sql = new StringBuilder(
				"INSERT INTO tempos_arquivos( id, data_registro, status, condominio, configuracao, dispositivo, controle_rf, chaveiro_tag, usuario, "
						+ "template_digital, configuracao_rede, feriado, usuario_visitante , controle_rf_visitante, chaveiro_tag_visitante, fk_condominio_id ) "
						+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) ");

		// i starts at 1 because JDBC parameter indexes are 1-based. Each set call uses i++, so
		// after the last call i is 17, one past the sixteen placeholders.
		int i = 1;
		PreparedStatement ps = conn.prepareStatement(sql.toString());
		try {
		ps.setLong(i++, dado.getId());
		// dataRegistro, status and the condominio entity are dereferenced with no null check, so
		// each must be set before calling. Every timestamp below may be null.
		ps.setTimestamp(i++, new java.sql.Timestamp(dado.getDataRegistro().getTime()));
		ps.setInt(i++, dado.getStatus().getValor());

		// Each optional timestamp is either bound as a Timestamp built from its epoch
		// milliseconds, or sent as SQL NULL. Both branches advance i, so a null field never shifts
		// the later placeholders.
		if (dado.getCondominio() != null)
			ps.setTimestamp(i++, new java.sql.Timestamp(dado.getCondominio().getTime()));
		else
			ps.setNull(i++, Types.DATE);

		if (dado.getConfig() != null)
			ps.setTimestamp(i++, new java.sql.Timestamp(dado.getConfig().getTime()));
		else
			ps.setNull(i++, Types.DATE);

		if (dado.getDispositivo() != null)
			ps.setTimestamp(i++, new java.sql.Timestamp(dado.getDispositivo().getTime()));
		else
			ps.setNull(i++, Types.DATE);

		if (dado.getControleRF() != null)
			ps.setTimestamp(i++, new java.sql.Timestamp(dado.getControleRF().getTime()));
		else
			ps.setNull(i++, Types.DATE);

		if (dado.getChaveiroTAG() != null)
			ps.setTimestamp(i++, new java.sql.Timestamp(dado.getChaveiroTAG().getTime()));
		else
			ps.setNull(i++, Types.DATE);

		if (dado.getUsuario() != null)
			ps.setTimestamp(i++, new java.sql.Timestamp(dado.getUsuario().getTime()));
		else
			ps.setNull(i++, Types.DATE);

		if (dado.getTemplate() != null)
			ps.setTimestamp(i++, new java.sql.Timestamp(dado.getTemplate().getTime()));
		else
			ps.setNull(i++, Types.DATE);

		if (dado.getRede() != null)
			ps.setTimestamp(i++, new java.sql.Timestamp(dado.getRede().getTime()));
		else
			ps.setNull(i++, Types.DATE);

		if (dado.getFeriado() != null)
			ps.setTimestamp(i++, new java.sql.Timestamp(dado.getFeriado().getTime()));
		else
			ps.setNull(i++, Types.DATE);

		if (dado.getUsuarioVisitante() != null)
			ps.setTimestamp(i++, new java.sql.Timestamp(dado.getUsuarioVisitante().getTime()));
		else
			ps.setNull(i++, Types.DATE);

		if (dado.getControleRFVisitante() != null)
			ps.setTimestamp(i++, new java.sql.Timestamp(dado.getControleRFVisitante().getTime()));
		else
			ps.setNull(i++, Types.DATE);

		if (dado.getChaveiroTAGVisitante() != null)
			ps.setTimestamp(i++, new java.sql.Timestamp(dado.getChaveiroTAGVisitante().getTime()));
		else
			ps.setNull(i++, Types.DATE);

		// The foreign key comes last, matching fk_condominio_id at the end of the column list.
		ps.setLong(i++, dado.getCondominioEntity().getId());

		// Prints the statement to standard output before it runs. The printed text depends on the
		// driver's toString.
		System.out.println("SQL:" + ps);

		ps.executeUpdate();

		} finally {
			// Closing in finally releases the statement even when a bind or the insert throws.
			ps.close();
		}
	}

	/**
	 * Looks up one row by the composite key (id, fk_condominio_id). It returns null when no row
	 * matches.
	 */
	@Override
	public TempoArquivoEntity buscarPorId(Connection conn, TempoArquivoEntity dado) throws SQLException {
		StringBuilder sql = new StringBuilder(
				"SELECT * FROM tempos_arquivos WHERE id = ? and fk_condominio_id = ? LIMIT 1");
		TempoArquivoEntity retorno = null;

		int i = 1;
		PreparedStatement ps = conn.prepareStatement(sql.toString());
		ps.setLong(i++, dado.getId());
		ps.setLong(i++, dado.getCondominioEntity().getId());

		System.out.println("SQL:" + ps);

		ResultSet rs = ps.executeQuery();

		// LIMIT 1 means the loop runs at most once. Passing null as campos maps the full fixed
		// column set.
		while (rs.next()) {
			retorno = montaObjeto(rs, null);
		}

		rs.close();
		ps.close();

		return retorno;
	}

	/**
	 * Runs the query that montaSQL builds from criterios and maps every row into a list. The list
	 * is empty, not null, when nothing matches.
	 */
	@Override
	public List<TempoArquivoEntity> buscarPorCriterio(Connection conn, List<CamposEnum> campos,
			Map<String, Object> criterios) throws SQLException {

		List<TempoArquivoEntity> lista = new ArrayList<>();

		// montaSQL writes the criterion values straight into the SQL text, so there are no
		// placeholders to bind before executeQuery.
		StringBuilder sql = new StringBuilder(montaSQL(campos, criterios));

		PreparedStatement ps = conn.prepareStatement(sql.toString());

		System.out.println("SQL:" + ps);

		ResultSet rs = ps.executeQuery();

		while (rs.next()) {

			TempoArquivoEntity tempoArquivo = montaObjeto(rs, campos);

			lista.add(tempoArquivo);
		}

		rs.close();
		ps.close();

		return lista;
	}

	/**
	 * Rewrites every non-key column of one row, matched on id and fk_condominio_id. Null
	 * timestamps are written as NULL, so they clear any value already stored.
	 */
	@Override
	public void alterar(Connection conn, TempoArquivoEntity dado) throws SQLException {

		// The fourteen SET placeholders are bound first, in this column order, and the two WHERE
		// keys after them. That makes id parameter 15 and fk_condominio_id parameter 16.
		StringBuilder sql = new StringBuilder("Update tempos_arquivos set data_registro = ?, "
				+ "status = ?, condominio = ?, "
				+ "configuracao = ?, dispositivo = ?, "
				+ "controle_rf = ?, chaveiro_tag = ?, "
				+ "usuario = ?, template_digital = ?, "
				+ "configuracao_rede = ?, feriado = ?, "
				+ "usuario_visitante = ?, controle_rf_visitante"
				+ " = ?, chaveiro_tag_visitante = ? " + "where "
				+ "id = ? and fk_condominio_id = ?;");

		int i = 1;
		PreparedStatement ps = conn.prepareStatement(sql.toString());

		ps.setTimestamp(i++, new java.sql.Timestamp(dado.getDataRegistro().getTime()));
		ps.setInt(i++, dado.getStatus().getValor());

		if (dado.getCondominio() != null)
			ps.setTimestamp(i++, new java.sql.Timestamp(dado.getCondominio().getTime()));
		else
			ps.setNull(i++, Types.DATE);

		if (dado.getConfig() != null)
			ps.setTimestamp(i++, new java.sql.Timestamp(dado.getConfig().getTime()));
		else
			ps.setNull(i++, Types.DATE);

		if (dado.getDispositivo() != null)
			ps.setTimestamp(i++, new java.sql.Timestamp(dado.getDispositivo().getTime()));
		else
			ps.setNull(i++, Types.DATE);

		if (dado.getControleRF() != null)
			ps.setTimestamp(i++, new java.sql.Timestamp(dado.getControleRF().getTime()));
		else
			ps.setNull(i++, Types.DATE);

		if (dado.getChaveiroTAG() != null)
			ps.setTimestamp(i++, new java.sql.Timestamp(dado.getChaveiroTAG().getTime()));
		else
			ps.setNull(i++, Types.DATE);

		if (dado.getUsuario() != null)
			ps.setTimestamp(i++, new java.sql.Timestamp(dado.getUsuario().getTime()));
		else
			ps.setNull(i++, Types.DATE);

		if (dado.getTemplate() != null)
			ps.setTimestamp(i++, new java.sql.Timestamp(dado.getTemplate().getTime()));
		else
			ps.setNull(i++, Types.DATE);

		if (dado.getRede() != null)
			ps.setTimestamp(i++, new java.sql.Timestamp(dado.getRede().getTime()));
		else
			ps.setNull(i++, Types.DATE);

		if (dado.getFeriado() != null)
			ps.setTimestamp(i++, new java.sql.Timestamp(dado.getFeriado().getTime()));
		else
			ps.setNull(i++, Types.DATE);

		if (dado.getUsuarioVisitante() != null)
			ps.setTimestamp(i++, new java.sql.Timestamp(dado.getUsuarioVisitante().getTime()));
		else
			ps.setNull(i++, Types.DATE);

		if (dado.getControleRFVisitante() != null)
			ps.setTimestamp(i++, new java.sql.Timestamp(dado.getControleRFVisitante().getTime()));
		else
			ps.setNull(i++, Types.DATE);

		if (dado.getChaveiroTAGVisitante() != null)
			ps.setTimestamp(i++, new java.sql.Timestamp(dado.getChaveiroTAGVisitante().getTime()));
		else
			ps.setNull(i++, Types.DATE);

		ps.setLong(i++, dado.getId());
		// The final bind uses i without incrementing, since no parameter follows it.
		ps.setLong(i, dado.getCondominioEntity().getId());

		System.out.println("SQL:" + ps);

		ps.executeUpdate();

		ps.close();
	}

	/**
	 * Deletes the single row identified by id and the condominio id taken from dado.
	 */
	@Override
	public void apagar(Connection conn, TempoArquivoEntity dado) throws SQLException {
		StringBuilder sql = new StringBuilder(
				"Delete from tempos_arquivos where id"
						+ " = ? and fk_condominio_id = ?;");

		int i = 1;
		PreparedStatement ps = conn.prepareStatement(sql.toString());
		ps.setLong(i++, dado.getId());
		ps.setLong(i, dado.getCondominioEntity().getId());

		System.out.println("SQL:" + ps);

		ps.executeUpdate();

		ps.close();
	}

	/**
	 * Builds an entity by reading columns by name from the current row. The names come from
	 * CamposEnum, so they must match the column names or aliases of the executed query. This is
	 * why the callers use SELECT *.
	 */
	@Override
	public TempoArquivoEntity montaObjeto(ResultSet rs, List<CamposEnum> campos) throws SQLException {

		TempoArquivoEntity tempoArquivo = new TempoArquivoEntity();
		tempoArquivo.setId(rs.getLong(CamposEnum.CAMPO_ID.getCampo()));
		tempoArquivo.setDataRegistro(rs.getTimestamp(CamposEnum.CAMPO_DATA_REGISTRO.getCampo()));
		// The stored integer is turned back into a status through the entity's own getStatus(int)
		// lookup.
		tempoArquivo.setStatus(tempoArquivo.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));

		tempoArquivo.setConfig(rs.getTimestamp(CamposEnum.CAMPO_DATA_CONFIG.getCampo()));
		tempoArquivo.setUsuario(rs.getTimestamp(CamposEnum.CAMPO_DATA_USUARIO.getCampo()));
		tempoArquivo.setRede(rs.getTimestamp(CamposEnum.CAMPO_DATA_CONFIG_REDE.getCampo()));
		tempoArquivo.setCondominio(rs.getTimestamp(CamposEnum.CAMPO_DATA_CONDOMINIO.getCampo()));
		tempoArquivo.setDispositivo(rs.getTimestamp(CamposEnum.CAMPO_DATA_DISPOSITIVO.getCampo()));
		tempoArquivo.setControleRF(rs.getTimestamp(CamposEnum.CAMPO_DATA_CONTROLE_RF.getCampo()));
		tempoArquivo.setChaveiroTAG(rs.getTimestamp(CamposEnum.CAMPO_DATA_CHAVEIRO_TAG.getCampo()));
		tempoArquivo.setTemplate(rs.getTimestamp(CamposEnum.CAMPO_DATA_TEMPLATE_DIGITAL.getCampo()));
		tempoArquivo.setFeriado(rs.getTimestamp(CamposEnum.CAMPO_DATA_FERIADO_TUA.getCampo()));
		tempoArquivo.setUsuarioVisitante(rs.getTimestamp(CamposEnum.CAMPO_DATA_USUARIO_VISITANTE.getCampo()));
		tempoArquivo.setControleRFVisitante(rs.getTimestamp(CamposEnum.CAMPO_DATA_CONTROLE_RF_VISITANTE.getCampo()));
		tempoArquivo
				.setChaveiroTAGVisitante(rs.getTimestamp(CamposEnum.CAMPO_DATA_CHAVEIRO_TAG_VISITANTE.getCampo()));
		tempoArquivo.setFace(rs.getTimestamp(CamposEnum.CAMPO_DATA_FACIAL.getCampo()));

		// Only the id of the condominio is filled in. Any other condominio data needs a separate
		// lookup.
		CondominioEntity condominio = new CondominioEntity();
		condominio.setId(rs.getLong(CamposEnum.CAMPO_CONDOMINIO_ID.getCampo()));
		tempoArquivo.setCondominioEntity(condominio);

		return tempoArquivo;
	}

	/**
	 * Builds the complete SELECT for buscarPorCriterio. Every criterion is optional and is ANDed
	 * onto the query. For example, {CRITERIO_CONDOMINIO_ID: 5L, CRITERIO_LIMITE: 1} gives "SELECT
	 * * FROM tempos_arquivos WHERE 1=1 AND fk_condominio_id = 5 LIMIT 1".
	 */
	@Override
	public String montaSQL(List<CamposEnum> campos, Map<String, Object> criterios) {

		// "WHERE 1=1" lets every criterion be appended as " AND ..." without tracking whether it
		// is the first condition.
		StringBuilder sql = new StringBuilder("SELECT * FROM tempos_arquivos WHERE 1=1");

		// A null or empty map leaves the query unfiltered, so every row of the table is returned.
		if (criterios != null && !criterios.isEmpty()) {
			if (criterios.containsKey(CriteriosEnum.CRITERIO_ID.getCriterio())) {
				// The value under each id key must be a Long, or this cast throws
				// ClassCastException. A key that is present but maps to null adds no condition.
				Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_ID.getCriterio());
				if (campoLong != null)
					sql.append(" AND id = " + campoLong);
			}

			if (criterios.containsKey(CriteriosEnum.CRITERIO_ID_DIFERENTE.getCriterio())) {
				Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_ID_DIFERENTE.getCriterio());
				if (campoLong != null)
					sql.append(" AND id != " + campoLong);
			}

			if (criterios.containsKey(CriteriosEnum.CRITERIO_STATUS.getCriterio())) {
				// Status criteria must hold a StatusSistema, and the number compared is the enum's
				// ordinal.
				Integer campoInt = ((StatusSistema) criterios.get(CriteriosEnum.CRITERIO_STATUS.getCriterio()))
						.ordinal();
				if (campoInt != null)
					sql.append(" AND status=" + campoInt);
			}

			if (criterios.containsKey(CriteriosEnum.CRITERIO_STATUS_DIFERENTE.getCriterio())) {
				Integer campoInt = ((StatusSistema) criterios.get(CriteriosEnum.CRITERIO_STATUS_DIFERENTE.getCriterio()))
						.ordinal();
				if (campoInt != null)
					sql.append(" AND status != " + campoInt);
			}

			// Zero and negative condominio ids are ignored, so they return rows of every
			// condominio.
			if (criterios.containsKey(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio())) {
				Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio());
				if (campoLong != null && campoLong > 0)
					sql.append(" AND fk_condominio_id = " + campoLong);
			}

			// LIMIT is appended after all the AND conditions, because SQL requires it to follow
			// the WHERE clause. A new filter must therefore be added above this block.
			if (criterios.containsKey(CriteriosEnum.CRITERIO_LIMITE.getCriterio())) {
				Integer campoInt = (Integer) criterios.get(CriteriosEnum.CRITERIO_LIMITE.getCriterio());
				if (campoInt != null && campoInt > 0)
					sql.append(" LIMIT " + campoInt);
			}
		}
		return sql.toString();
	}


	/**
	 * Altera os dados do tempo de arquivo conforme
	 * lista de tipo de arquivos.
	 * 
	 * @param conn
	 * @param dado
	 * @param tiposArquivos
	 * @throws SQLException
	 * 
	 */
	public void alterarGeral(Connection conn, TempoArquivoEntity dado, List<TipoArquivo> tiposArquivos)
			throws SQLException {
		// data_registro and status are always updated. The loop then adds one SET item for each
		// requested file type, so an empty list updates only those two columns.
		StringBuilder sql = new StringBuilder(
				"Update tempos_arquivos set data_registro = ? , "
						+ "status = ? ");

		// The SET items follow the order of tiposArquivos. The bind blocks further down follow a
		// fixed order: chaveiro_tag, condominio, configuracao, controle_rf, dispositivo, feriado,
		// configuracao_rede, template_digital, usuario, usuario_visitante, chaveiro_tag_visitante,
		// controle_rf_visitante, face.
		for (TipoArquivo tipoArquivo : tiposArquivos) {
			switch (tipoArquivo) {
			case TEMPO_CHAVEIRO_TAG:
				sql.append(", chaveiro_tag = ?");
				break;
			case TEMPO_CONDOMINIO:
				sql.append(", condominio = ?");
				break;
			case TEMPO_CONFIG:
				sql.append(", configuracao = ?");
				break;
			case TEMPO_CONTROLE_RF:
				sql.append(", controle_rf = ?");
				break;
			case TEMPO_DISPOSITIVO:
				sql.append(", dispositivo = ?");
				break;
			case TEMPO_FERIADO:
				sql.append(", feriado = ?");
				break;
			case TEMPO_REDE:
				sql.append(", configuracao_rede = ?");
				break;
			case TEMPO_TEMPLATE:
				sql.append(", template_digital = ?");
				break;
			case TEMPO_USUARIO:
				sql.append(", usuario = ?");
				break;
			case TEMPO_USUARIO_VISITANTE:
				sql.append(", usuario_visitante = ?");
				break;
			case TEMPO_CHAVEIRO_TAG_VISITANTE:
				sql.append(", chaveiro_tag_visitante = ?");
				break;
			case TEMPO_CONTROLE_RF_VISITANTE:
				sql.append(", controle_rf_visitante = ?");
				break;
			case TEMPO_FACE:
				sql.append(", face = ?");
				break;
			// TEMPO_TODOS_ARQUIVOS adds all thirteen columns in exactly the fixed order that the
			// bind blocks below use.
			case TEMPO_TODOS_ARQUIVOS:
				sql.append(", chaveiro_tag = ?, condominio = ?, "
						+ "configuracao = ?, controle_rf = ?, "
						+ "dispositivo = ?, feriado"
						+ " = ?, configuracao_rede = ?, template_digital"
						+ " = ?, usuario = ?, usuario_visitante"
						+ " = ?, chaveiro_tag_visitante = ?, "
						+ "controle_rf_visitante = ? , face = ?");
				break;
			default:
				break;
			}
		}
		// The WHERE clause filters only on fk_condominio_id, so every row of that condominio gets
		// the same values.
		sql.append(" where fk_condominio_id = ?;");

		int i = 1;
		PreparedStatement ps = conn.prepareStatement(sql.toString());

		ps.setTimestamp(i++, new java.sql.Timestamp(dado.getDataRegistro().getTime()));
		ps.setInt(i++, dado.getStatus().getValor());

		// Each block binds one value when its type, or TEMPO_TODOS_ARQUIVOS, is in the list. A
		// null timestamp is written as SQL NULL, and i only advances when a value is bound.
		if (tiposArquivos.contains(TipoArquivo.TEMPO_CHAVEIRO_TAG)
				|| tiposArquivos.contains(TipoArquivo.TEMPO_TODOS_ARQUIVOS)) {
			if (dado.getChaveiroTAG() != null)
				ps.setTimestamp(i++, new java.sql.Timestamp(dado.getChaveiroTAG().getTime()));
			else
				ps.setNull(i++, Types.DATE);
		}

		if (tiposArquivos.contains(TipoArquivo.TEMPO_CONDOMINIO)
				|| tiposArquivos.contains(TipoArquivo.TEMPO_TODOS_ARQUIVOS)) {
			if (dado.getCondominio() != null)
				ps.setTimestamp(i++, new java.sql.Timestamp(dado.getCondominio().getTime()));
			else
				ps.setNull(i++, Types.DATE);
		}

		if (tiposArquivos.contains(TipoArquivo.TEMPO_CONFIG) || tiposArquivos.contains(TipoArquivo.TEMPO_TODOS_ARQUIVOS)) {
			if (dado.getConfig() != null)
				ps.setTimestamp(i++, new java.sql.Timestamp(dado.getConfig().getTime()));
			else
				ps.setNull(i++, Types.DATE);
		}

		if (tiposArquivos.contains(TipoArquivo.TEMPO_CONTROLE_RF)
				|| tiposArquivos.contains(TipoArquivo.TEMPO_TODOS_ARQUIVOS)) {
			if (dado.getControleRF() != null)
				ps.setTimestamp(i++, new java.sql.Timestamp(dado.getControleRF().getTime()));
			else
				ps.setNull(i++, Types.DATE);
		}

		if (tiposArquivos.contains(TipoArquivo.TEMPO_DISPOSITIVO)
				|| tiposArquivos.contains(TipoArquivo.TEMPO_TODOS_ARQUIVOS)) {
			if (dado.getDispositivo() != null)
				ps.setTimestamp(i++, new java.sql.Timestamp(dado.getDispositivo().getTime()));
			else
				ps.setNull(i++, Types.DATE);
		}

		if (tiposArquivos.contains(TipoArquivo.TEMPO_FERIADO)
				|| tiposArquivos.contains(TipoArquivo.TEMPO_TODOS_ARQUIVOS)) {
			if (dado.getFeriado() != null)
				ps.setTimestamp(i++, new java.sql.Timestamp(dado.getFeriado().getTime()));
			else
				ps.setNull(i++, Types.DATE);
		}

		if (tiposArquivos.contains(TipoArquivo.TEMPO_REDE) || tiposArquivos.contains(TipoArquivo.TEMPO_TODOS_ARQUIVOS)) {
			if (dado.getRede() != null)
				ps.setTimestamp(i++, new java.sql.Timestamp(dado.getRede().getTime()));
			else
				ps.setNull(i++, Types.DATE);
		}

		if (tiposArquivos.contains(TipoArquivo.TEMPO_TEMPLATE)
				|| tiposArquivos.contains(TipoArquivo.TEMPO_TODOS_ARQUIVOS)) {
			if (dado.getTemplate() != null)
				ps.setTimestamp(i++, new java.sql.Timestamp(dado.getTemplate().getTime()));
			else
				ps.setNull(i++, Types.DATE);
		}

		if (tiposArquivos.contains(TipoArquivo.TEMPO_USUARIO) || tiposArquivos.contains(TipoArquivo.TEMPO_TODOS_ARQUIVOS)) {
			if (dado.getUsuario() != null)
				ps.setTimestamp(i++, new java.sql.Timestamp(dado.getUsuario().getTime()));
			else
				ps.setNull(i++, Types.DATE);
		}

		if (tiposArquivos.contains(TipoArquivo.TEMPO_USUARIO_VISITANTE)
				|| tiposArquivos.contains(TipoArquivo.TEMPO_TODOS_ARQUIVOS)) {
			if (dado.getUsuarioVisitante() != null)
				ps.setTimestamp(i++, new java.sql.Timestamp(dado.getUsuarioVisitante().getTime()));
			else
				ps.setNull(i++, Types.DATE);
		}

		if (tiposArquivos.contains(TipoArquivo.TEMPO_CHAVEIRO_TAG_VISITANTE)
				|| tiposArquivos.contains(TipoArquivo.TEMPO_TODOS_ARQUIVOS)) {
			if (dado.getChaveiroTAGVisitante() != null)
				ps.setTimestamp(i++, new java.sql.Timestamp(dado.getChaveiroTAGVisitante().getTime()));
			else
				ps.setNull(i++, Types.DATE);
		}

		if (tiposArquivos.contains(TipoArquivo.TEMPO_CONTROLE_RF_VISITANTE)
				|| tiposArquivos.contains(TipoArquivo.TEMPO_TODOS_ARQUIVOS)) {
			if (dado.getControleRFVisitante() != null)
				ps.setTimestamp(i++, new java.sql.Timestamp(dado.getControleRFVisitante().getTime()));
			else
				ps.setNull(i++, Types.DATE);
		}
		
		if (tiposArquivos.contains(TipoArquivo.TEMPO_FACE)
				|| tiposArquivos.contains(TipoArquivo.TEMPO_TODOS_ARQUIVOS)) {
			if (dado.getFace() != null)
				ps.setTimestamp(i++, new java.sql.Timestamp(dado.getFace().getTime()));
			else
				ps.setNull(i++, Types.DATE);
		}

		// After the optional columns, i points at the last placeholder, the condominio id in the
		// WHERE clause.
		ps.setLong(i, dado.getCondominioEntity().getId());

		System.out.println("SQL:" + ps);

		ps.executeUpdate();

		ps.close();
	}

	/**
	 * Apaga as informações do bd referentes a usuarios, templates digitais
	 * e etc que não condizem com as informações do sistema, para que
	 * o banco e a central fiquem condizentes.
	 * 
	 * @param conn conexão.
	 * @param dado condominio.
	 * @param infoSistema informações do sistema.
	 * @param isApenasTeclas é apenas teclas?
	 * @throws SQLException problemas ao apagar informações para se ter uma sincronização correta.
	 */
	public void apagarDadosInvalidos(Connection conn, CondominioEntity dado, InfoSistema infoSistema, boolean isApenasTeclas) throws SQLException {
		// All statements are collected into one string and sent in a single executeUpdate. Values
		// are concatenated into the text rather than bound.
		StringBuilder sql = new StringBuilder();

		// With isApenasTeclas set, only the key configuration of this condominio is touched. The
		// else branch adjusts every related table.
		if (isApenasTeclas) {
			if (infoSistema.getIdDispositivo() != null) {
				// For each of keys 1 to 8 whose device id is above idDispositivo, this clears both
				// the key output and the device reference and leaves every other key as it was.
				// For example, with idDispositivo 3, a key pointing to device 5 is cleared and one
				// pointing to device 2 is kept.
				sql.append(" Update configuracoes_software_teclas t set saida_tecla1 = (case when t.tecla1_dispositivo_id > "
						+ infoSistema.getIdDispositivo()
						+ " then NULL else t.saida_tecla1 end), tecla1_dispositivo_id = (case when t.tecla1_dispositivo_id > "
						+ infoSistema.getIdDispositivo()
						+ " then NULL else t.tecla1_dispositivo_id  end), saida_tecla2 = (case when t.tecla2_dispositivo_id > "
						+ infoSistema.getIdDispositivo()
						+ " then NULL else t.saida_tecla2 end), tecla2_dispositivo_id = (case when t.tecla2_dispositivo_id > "
						+ infoSistema.getIdDispositivo()
						+ " then NULL else t.tecla2_dispositivo_id  end), saida_tecla3 = (case when t.tecla3_dispositivo_id > "
						+ infoSistema.getIdDispositivo()
						+ " then NULL else t.saida_tecla3 end), tecla3_dispositivo_id = (case when t.tecla3_dispositivo_id > "
						+ infoSistema.getIdDispositivo()
						+ " then NULL else t.tecla3_dispositivo_id  end), saida_tecla4 = (case when t.tecla4_dispositivo_id > "
						+ infoSistema.getIdDispositivo()
						+ " then NULL else t.saida_tecla4 end), tecla4_dispositivo_id = (case when t.tecla4_dispositivo_id > "
						+ infoSistema.getIdDispositivo()
						+ " then NULL else t.tecla4_dispositivo_id  end), saida_tecla5 = (case when t.tecla5_dispositivo_id > "
						+ infoSistema.getIdDispositivo()
						+ " then NULL else t.saida_tecla5 end), tecla5_dispositivo_id = (case when t.tecla5_dispositivo_id > "
						+ infoSistema.getIdDispositivo()
						+ " then NULL else t.tecla5_dispositivo_id  end), saida_tecla6 = (case when t.tecla6_dispositivo_id > "
						+ infoSistema.getIdDispositivo()
						+ " then NULL else t.saida_tecla6 end), tecla6_dispositivo_id = (case when t.tecla6_dispositivo_id > "
						+ infoSistema.getIdDispositivo()
						+ " then NULL else t.tecla6_dispositivo_id  end), saida_tecla7 = (case when t.tecla7_dispositivo_id > "
						+ infoSistema.getIdDispositivo()
						+ " then NULL else t.saida_tecla7 end), tecla7_dispositivo_id = (case when t.tecla7_dispositivo_id > "
						+ infoSistema.getIdDispositivo()
						+ " then NULL else t.tecla7_dispositivo_id  end), saida_tecla8 = (case when t.tecla8_dispositivo_id > "
						+ infoSistema.getIdDispositivo()
						+ " then NULL else t.saida_tecla8 end), tecla8_dispositivo_id = (case when t.tecla8_dispositivo_id > "
						+ infoSistema.getIdDispositivo()
						+ " then NULL else t.tecla8_dispositivo_id  end) Where t.fk_condominio_id = " + dado.getId()
						+ " ; ");
			} else {
				// With no device limit, all key configurations of the condominio are deleted.
				sql.append(" Delete from configuracoes_software_teclas where fk_condominio_id = " + dado.getId() + "; ");
			}
		} else {
			// Regular users are kept only in the range 0..idUsuario. Groups that point to a user
			// above that limit are unlinked before the users are deleted.
			if (infoSistema.getIdUsuario() != null) {
				sql.append(" Update grupos set fk_usuario_id = NULL where fk_usuario_id > "
						+ infoSistema.getIdUsuario() + " and fk_condominio_id = " + dado.getId() + " ; ");
				
				// With idUsuario 10, this deletes negative ids and ids 11 through
				// INICIO_ID_VISITANTE inclusive. Visitor ids above INICIO_ID_VISITANTE are handled
				// next.
				sql.append(" Delete from usuarios where (id < 0 OR id between "
						+ (infoSistema.getIdUsuario() + 1) + " and " + ProtocoloConstantesEntity.INICIO_ID_VISITANTE
						+ " ) and fk_condominio_id = " + dado.getId() + " ; ");
			} else {
				// With no user limit, every group of the condominio loses its user and every id
				// below INICIO_ID_VISITANTE is deleted.
				sql.append(" Update grupos set fk_usuario_id = NULL where fk_condominio_id = " + dado.getId() + " ; ");
				
				sql.append(" Delete from usuarios where id < " + ProtocoloConstantesEntity.INICIO_ID_VISITANTE
						+ " and fk_condominio_id = " + dado.getId() + " ; ");
			}
			
			// Visitor limits are offsets from INICIO_ID_VISITANTE, the same encoding
			// buscarDadosSincronismoSGA produces. An offset of 3 keeps visitor ids up to
			// INICIO_ID_VISITANTE + 3.
			if (infoSistema.getIdUsuarioVisitante() != null) {
				sql.append(" Delete from usuarios where (id < 0 OR id > "
						+ (ProtocoloConstantesEntity.INICIO_ID_VISITANTE + infoSistema.getIdUsuarioVisitante())
						+ " ) and fk_condominio_id = " + dado.getId() + " ; ");
			}
			else {
				// With no visitor limit, every id above INICIO_ID_VISITANTE is deleted.
				sql.append(" Delete from usuarios where (id < 0 OR id > " + ProtocoloConstantesEntity.INICIO_ID_VISITANTE
						+ " ) and fk_condominio_id = " + dado.getId() + " ; ");
			}

			// Key fobs follow the same two-range rule as users: regular ids are kept up to
			// idChaveiro and visitor ids up to the offset.
			if (infoSistema.getIdChaveiro() != null) {
				sql.append(" Delete from chaveiros_tag where (id < 0 OR id between "
						+ (infoSistema.getIdChaveiro() + 1) + " and " + ProtocoloConstantesEntity.INICIO_ID_VISITANTE
						+ " ) and fk_condominio_id = " + dado.getId() + " ; ");
			} 
			else {
				sql.append(" Delete from chaveiros_tag where id < " + ProtocoloConstantesEntity.INICIO_ID_VISITANTE
						+ " and fk_condominio_id = " + dado.getId() + " ; ");
			}
			
			if (infoSistema.getIdChaveiroVisitante() != null) {
				sql.append(" Delete from chaveiros_tag where (id < 0 OR id > "
						+ (ProtocoloConstantesEntity.INICIO_ID_VISITANTE + infoSistema.getIdChaveiroVisitante())
						+ " ) and fk_condominio_id = " + dado.getId() + " ; ");
			} 
			else {
				sql.append(" Delete from chaveiros_tag where (id < 0 OR id > " + ProtocoloConstantesEntity.INICIO_ID_VISITANTE
						+ ") and fk_condominio_id = " + dado.getId() + " ; ");
			}

			// RF remotes use the same regular and visitor range rule as users and key fobs.
			if (infoSistema.getIdControle() != null) {
				sql.append(" Delete from controles_rf where (id < 0 OR id between "
						+ (infoSistema.getIdControle() + 1) + " and " + ProtocoloConstantesEntity.INICIO_ID_VISITANTE
						+ " ) and fk_condominio_id = " + dado.getId() + " ; ");
			} 
			else {
				sql.append(" Delete from controles_rf where id < " + ProtocoloConstantesEntity.INICIO_ID_VISITANTE
						+ " and fk_condominio_id = " + dado.getId() + " ; ");
			}

			if (infoSistema.getIdControleVisitante() != null) {
				sql.append(" Delete from controles_rf where (id < 0 OR id > "
						+ (ProtocoloConstantesEntity.INICIO_ID_VISITANTE + infoSistema.getIdControleVisitante())
						+ " ) and fk_condominio_id = " + dado.getId() + " ; ");
			} else {
				sql.append(" Delete from controles_rf where (id < 0 OR id > " + ProtocoloConstantesEntity.INICIO_ID_VISITANTE
						+ ") and fk_condominio_id = " + dado.getId() + " ; ");
			}

			// Templates have no visitor range. Ids 0..idTemplate are kept, and a null limit
			// removes every template of the condominio.
			if (infoSistema.getIdTemplate() != null) {
				sql.append(" Delete from templates_digital where (id < 0 OR id > " + infoSistema.getIdTemplate()
						+ ") and fk_condominio_id = " + dado.getId() + " ; ");
			} 
			else {
				sql.append(" Delete from templates_digital where fk_condominio_id = " + dado.getId() + " ; ");
			}
			
			// Faces are kept from 0 up to idFace. A null limit deletes every face of the
			// condominio.
			if (infoSistema.getIdFace() != null) {
				sql.append(" Delete from faces where (id < 0 OR id > " + infoSistema.getIdFace()
						+ ") and fk_condominio_id = " + dado.getId() + " ; ");
			} 
			else {
				sql.append(" Delete from faces where fk_condominio_id = " + dado.getId() + " ; ");
			}

			// Devices above idDispositivo are deleted. The same key-configuration update as the
			// isApenasTeclas branch then clears keys that pointed to those devices.
			if (infoSistema.getIdDispositivo() != null) {
				sql.append(" Delete from dispositivos where (id < 0 OR id > " + infoSistema.getIdDispositivo()
						+ " ) and fk_condominio_id = " + dado.getId() + " ; ");
				
				sql.append(" Update configuracoes_software_teclas t set saida_tecla1 = (case when t.tecla1_dispositivo_id > "
						+ infoSistema.getIdDispositivo()
						+ " then NULL else t.saida_tecla1 end), tecla1_dispositivo_id = (case when t.tecla1_dispositivo_id > "
						+ infoSistema.getIdDispositivo()
						+ " then NULL else t.tecla1_dispositivo_id  end), saida_tecla2 = (case when t.tecla2_dispositivo_id > "
						+ infoSistema.getIdDispositivo()
						+ " then NULL else t.saida_tecla2 end), tecla2_dispositivo_id = (case when t.tecla2_dispositivo_id > "
						+ infoSistema.getIdDispositivo()
						+ " then NULL else t.tecla2_dispositivo_id  end), saida_tecla3 = (case when t.tecla3_dispositivo_id > "
						+ infoSistema.getIdDispositivo()
						+ " then NULL else t.saida_tecla3 end), tecla3_dispositivo_id = (case when t.tecla3_dispositivo_id > "
						+ infoSistema.getIdDispositivo()
						+ " then NULL else t.tecla3_dispositivo_id  end), saida_tecla4 = (case when t.tecla4_dispositivo_id > "
						+ infoSistema.getIdDispositivo()
						+ " then NULL else t.saida_tecla4 end), tecla4_dispositivo_id = (case when t.tecla4_dispositivo_id > "
						+ infoSistema.getIdDispositivo()
						+ " then NULL else t.tecla4_dispositivo_id  end), saida_tecla5 = (case when t.tecla5_dispositivo_id > "
						+ infoSistema.getIdDispositivo()
						+ " then NULL else t.saida_tecla5 end), tecla5_dispositivo_id = (case when t.tecla5_dispositivo_id > "
						+ infoSistema.getIdDispositivo()
						+ " then NULL else t.tecla5_dispositivo_id  end), saida_tecla6 = (case when t.tecla6_dispositivo_id > "
						+ infoSistema.getIdDispositivo()
						+ " then NULL else t.saida_tecla6 end), tecla6_dispositivo_id = (case when t.tecla6_dispositivo_id > "
						+ infoSistema.getIdDispositivo()
						+ " then NULL else t.tecla6_dispositivo_id  end), saida_tecla7 = (case when t.tecla7_dispositivo_id > "
						+ infoSistema.getIdDispositivo()
						+ " then NULL else t.saida_tecla7 end), tecla7_dispositivo_id = (case when t.tecla7_dispositivo_id > "
						+ infoSistema.getIdDispositivo()
						+ " then NULL else t.tecla7_dispositivo_id  end), saida_tecla8 = (case when t.tecla8_dispositivo_id > "
						+ infoSistema.getIdDispositivo()
						+ " then NULL else t.saida_tecla8 end), tecla8_dispositivo_id = (case when t.tecla8_dispositivo_id > "
						+ infoSistema.getIdDispositivo()
						+ " then NULL else t.tecla8_dispositivo_id  end) Where t.fk_condominio_id = " + dado.getId()
						+ " ; ");
			}
			else {
				// With no device limit, all devices are deleted along with all key configurations
				// that could reference them.
				sql.append(" Delete from dispositivos where fk_condominio_id = " + dado.getId() + " ; ");
				
				sql.append(" Delete from configuracoes_software_teclas where fk_condominio_id = " + dado.getId() + "; ");
			}
			
			// Events are kept from 0 up to idEvento. A null limit deletes every event of the
			// condominio.
			if (infoSistema.getIdEvento() != null) {
				sql.append(" Delete from eventos where (id < 0 OR id > " + infoSistema.getIdEvento()
						+ ") and fk_condominio_id = " + dado.getId() + " ; ");
			} else {
				sql.append(" Delete from eventos where fk_condominio_id = " + dado.getId() + " ; ");
			}
		}

		// Every branch above appends at least one statement, so sql is not empty when this check
		// is reached.
		if (!sql.toString().equals("") || !sql.toString().isEmpty()) {
			PreparedStatement ps = conn.prepareStatement(sql.toString());
			System.out.println("SQL Ajuste info banco:" + ps);
			ps.executeUpdate();
			ps.close();
		}
	}

	/**
	 * Buscar dados do Sincronismo SGA.
	 * 
	 *             Verifica os maiores ID's para usuário, chaveiro,
	 *             controle, template, face e evento, e a quantidade de
	 *             dispositivos. Caso o ID seja menor que o início dos IDs de
	 *             visitante, entende-se que é um cadastro "normal" e o ID é
	 *             atribuído a InfoSistema (ex: InfoSistema.setIdUsuario(ID)).
	 *             Do contrário, a diferença entre o ID encontrado e o início
	 *             dos IDs de visitante é atribuída a InfoSistema como
	 *             visitante.
	 * 
	 * @param conn          Conexão.
	 * @param dado          Condomínio.
	 * @param apenasAtivo   Apenas ativos.
	 * @return InfoSistema.
	 * @throws SQLException         problema ao buscar tempos e dados do sincronismo SGA no banco de dados.
	 */
	public InfoSistema buscarDadosSincronismoSGA(Connection conn, CondominioEntity dado, boolean apenasAtivo)
			throws SQLException {
		// Groups the condominio's users by whether id is below INICIO_ID_VISITANTE and takes the
		// highest id in each group, which gives at most two rows. The flag column reuses the
		// CAMPO_DATA_USUARIO name as its alias, and the loop reads it back by that name.
		StringBuilder sql = new StringBuilder("Select (case when id < ? then true else false end) "
				+ CamposEnum.CAMPO_DATA_USUARIO.getCampo() + ", max(id) as "
				+ CamposEnum.CAMPO_TOTAL_USUARIOS.getCampo()
				+ " FROM usuarios where fk_condominio_id = ?");

		if (apenasAtivo)
			sql.append(" and status = 0");

		// "group by 1" groups on the first select item, the case expression. This is what
		// separates the regular range from the visitor range.
		sql.append(" group by 1");

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
		int i = 1;
		ps = conn.prepareStatement(sql.toString());
		ps.setLong(i++, ProtocoloConstantesEntity.INICIO_ID_VISITANTE);
		ps.setLong(i++, dado.getId());

		System.out.println("SQL:" + ps);

		rs = ps.executeQuery();
		InfoSistema infoSistema = new InfoSistema();
		// Both values start at 0, so a range with no rows is reported as 0. Without these defaults
		// the missing group would leave the fields unset.
		infoSistema.setIdUsuario(0L);
		infoSistema.setIdUsuarioVisitante(0L);

		// Example: ids 1, 2 and 7 plus INICIO_ID_VISITANTE + 4 give two rows, which set idUsuario
		// to 7 and idUsuarioVisitante to 4.
		while (rs.next()) {
			boolean resultado = rs.getBoolean(CamposEnum.CAMPO_DATA_USUARIO.getCampo());
			if (resultado) {
				infoSistema.setIdUsuario(rs.getLong(CamposEnum.CAMPO_TOTAL_USUARIOS.getCampo()));
			} else {
				// The visitor value is stored as an offset from INICIO_ID_VISITANTE, and any
				// negative result is clamped to 0.
				infoSistema.setIdUsuarioVisitante(
						rs.getLong(CamposEnum.CAMPO_TOTAL_USUARIOS.getCampo()) - ProtocoloConstantesEntity.INICIO_ID_VISITANTE);
				if (infoSistema.getIdUsuarioVisitante() < 0L)
					infoSistema.setIdUsuarioVisitante(0L);
			}
		}

		rs.close();
		ps.close();

		// Key fobs and RF remotes repeat the user query and split, each on its own table and
		// aliases.
		sql = new StringBuilder("Select (case when id < ? then true else false end) "
				+ CamposEnum.CAMPO_DATA_CHAVEIRO_TAG.getCampo() + ", max(id) as " + CamposEnum.CAMPO_TOTAL_CHAVEIROS.getCampo()
				+ " FROM chaveiros_tag where fk_condominio_id = ?");

		if (apenasAtivo)
			sql.append(" and status = 0");

		sql.append(" group by 1");

		i = 1;
		ps = conn.prepareStatement(sql.toString());
		ps.setLong(i++, ProtocoloConstantesEntity.INICIO_ID_VISITANTE);
		ps.setLong(i++, dado.getId());

		System.out.println("SQL:" + ps);

		rs = ps.executeQuery();
		infoSistema.setIdChaveiro(0L);
		infoSistema.setIdChaveiroVisitante(0L);

		while (rs.next()) {
			boolean resultado = rs.getBoolean(CamposEnum.CAMPO_DATA_CHAVEIRO_TAG.getCampo());
			if (resultado) {
				infoSistema.setIdChaveiro(rs.getLong(CamposEnum.CAMPO_TOTAL_CHAVEIROS.getCampo()));
			} else {
				infoSistema.setIdChaveiroVisitante(
						rs.getLong(CamposEnum.CAMPO_TOTAL_CHAVEIROS.getCampo()) - ProtocoloConstantesEntity.INICIO_ID_VISITANTE);
				if (infoSistema.getIdChaveiroVisitante() < 0L)
					infoSistema.setIdChaveiroVisitante(0L);
			}
		}

		rs.close();
		ps.close();

		sql = new StringBuilder("Select (case when id < ? then true else false end) "
				+ CamposEnum.CAMPO_DATA_CONTROLE_RF.getCampo() + ", max(id) as "
				+ CamposEnum.CAMPO_TOTAL_CONTROLES.getCampo()
				+ " FROM controles_rf where fk_condominio_id = ?");

		if (apenasAtivo)
			sql.append(" and status = 0");

		sql.append(" group by 1");

		i = 1;
		ps = conn.prepareStatement(sql.toString());
		ps.setLong(i++, ProtocoloConstantesEntity.INICIO_ID_VISITANTE);
		ps.setLong(i++, dado.getId());

		System.out.println("SQL:" + ps);

		rs = ps.executeQuery();
		infoSistema.setIdControle(0L);
		infoSistema.setIdControleVisitante(0L);

		while (rs.next()) {
			boolean resultado = rs.getBoolean(CamposEnum.CAMPO_DATA_CONTROLE_RF.getCampo());
			if (resultado) {
				infoSistema.setIdControle(rs.getLong(CamposEnum.CAMPO_TOTAL_CONTROLES.getCampo()));
			} else {
				infoSistema.setIdControleVisitante(
						rs.getLong(CamposEnum.CAMPO_TOTAL_CONTROLES.getCampo()) - ProtocoloConstantesEntity.INICIO_ID_VISITANTE);
				if (infoSistema.getIdControleVisitante() < 0L)
					infoSistema.setIdControleVisitante(0L);
			}
		}

		rs.close();
		ps.close();

		// Templates are not split into ranges. max(id) returns a single row even with no match,
		// and getLong reads its SQL NULL as 0.
		sql = new StringBuilder("Select max(id) as " + CamposEnum.CAMPO_TOTAL_TEMPLATES.getCampo()
				+ " FROM templates_digital where fk_condominio_id = ?");

		if (apenasAtivo)
			sql.append(" and status = 0");

		i = 1;
		ps = conn.prepareStatement(sql.toString());
		ps.setLong(i++, dado.getId());

		System.out.println("SQL:" + ps);

		rs = ps.executeQuery();
		infoSistema.setIdTemplate(0L);

		// The loop runs once, overwriting the 0 default with the maximum, or with 0 when the table
		// has no match.
		while (rs.next()) {
			infoSistema.setIdTemplate(rs.getLong(CamposEnum.CAMPO_TOTAL_TEMPLATES.getCampo()));
		}

		rs.close();
		ps.close();
		
		sql = new StringBuilder("Select max(id) as " + CamposEnum.CAMPO_TOTAL_FACES.getCampo()
				+ " FROM faces where fk_condominio_id = ?");

		if (apenasAtivo)
			sql.append(" and status = 0");

		i = 1;
		ps = conn.prepareStatement(sql.toString());
		ps.setLong(i++, dado.getId());

		System.out.println("SQL:" + ps);

		rs = ps.executeQuery();
		infoSistema.setIdFace(0L);

		while (rs.next()) {
			infoSistema.setIdFace(rs.getLong(CamposEnum.CAMPO_TOTAL_FACES.getCampo()));
		}

		rs.close();
		ps.close();

		// Devices are counted, not maxed, and apenasAtivo does not filter them. The count goes
		// into idDispositivo, which apagarDadosInvalidos compares against device ids.
		sql = new StringBuilder("Select count(id) as " + CamposEnum.CAMPO_TOTAL_DISPOSITIVOS.getCampo()
				+ " FROM dispositivos where fk_condominio_id = ? ; ");

		i = 1;
		ps = conn.prepareStatement(sql.toString());
		ps.setLong(i++, dado.getId());

		System.out.println("SQL:" + ps);

		rs = ps.executeQuery();
		infoSistema.setIdDispositivo(0L);

		while (rs.next()) {
			infoSistema.setIdDispositivo(rs.getLong(CamposEnum.CAMPO_TOTAL_DISPOSITIVOS.getCampo()));
		}

		rs.close();
		ps.close();
		
		// Events take the highest id with no apenasAtivo filter, like devices.
		sql = new StringBuilder("Select max(id) as " + CamposEnum.CAMPO_TOTAL_EVENTOS.getCampo()
				+ " FROM eventos where fk_condominio_id = ? ; ");

		i = 1;
		ps = conn.prepareStatement(sql.toString());
		ps.setLong(i++, dado.getId());

		System.out.println("SQL:" + ps);

		rs = ps.executeQuery();
		infoSistema.setIdEvento(0L);

		while (rs.next()) {
			infoSistema.setIdEvento(rs.getLong(CamposEnum.CAMPO_TOTAL_EVENTOS.getCampo()));
		}

		rs.close();
		ps.close();

		return infoSistema;
		} finally {
			try {
				if (rs != null)
					rs.close();
			} finally {
				if (ps != null)
					ps.close();
			}
		}
	}
	

}
