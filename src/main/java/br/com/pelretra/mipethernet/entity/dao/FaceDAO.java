/*
 * Persists and queries face records for a condominium through a JDBC connection supplied by the
 * caller. None of these methods commits, rolls back or closes that connection; each one only
 * prepares, runs and closes its own statement. Writes bind the columns of the faces row by
 * position, while reads go through montaObjeto, which fills a FaceEntity only with the columns
 * named by a CamposEnum list. buscarPorCriterio hands the same list to montaSQL and to
 * montaObjeto, so the columns that montaSQL selects must cover every column montaObjeto reads for
 * that list. Removal methods delete the linked fotos rows first and then mark or delete the faces
 * rows within the same statement string.
 */
package br.com.pelretra.mipethernet.entity.dao;

import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.enums.CriteriosEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.FaceEntity;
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
import java.util.regex.Pattern;

/**
 * Data access for the faces table: it implements the BaseDAO operations for FaceEntity and adds
 * bulk removals by id range.
 */
public class FaceDAO extends BaseDAO<FaceEntity> {

	/**
	 * Inserts one face with an id chosen by the caller. Parameters are bound in the exact order of
	 * the column list through the running index i, so each branch must advance i by as many
	 * columns as it covers. The registration date, status and condominium must be non-null.
	 */
	@Override
	public void criar(Connection conn, FaceEntity dado) throws SQLException {
		String sql = "INSERT INTO faces(id, data_registro, status, codigo, tamanho_codigo, face_codigo_hexa, "
				+ "veiculo_modelo, veiculo_marca, veiculo_placa, veiculo_cor, fk_usuario_id, fk_foto_id, fk_condominio_id) "
				+ "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

		PreparedStatement ps = conn.prepareStatement(sql);
		int i = 1;
		ps.setLong(i++, dado.getId());
		ps.setTimestamp(i++, new Timestamp(dado.getDataRegistro().getTime()));
		ps.setInt(i++, dado.getStatus().getValor());
		ps.setLong(i++, dado.getCodigoFacial());
		ps.setInt(i++, dado.getTamanhoCodigo());
		ps.setString(i++, dado.getCodigoFaceHexa());
		// Without a vehicle, the four vehicle columns are stored as NULL, which keeps the index
		// aligned for the user, photo and condominium columns.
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
		// The user column is filled only when the face's own id is above 1, and getUsuario must
		// then be non-null. For ids 0 and 1 it is stored as NULL, which matches buscarPorId
		// reading face 1 without any user data.
		if (dado.getId() > 1L) {
			ps.setLong(i++, dado.getUsuario().getId());
		} else {
			ps.setNull(i++, Types.BIGINT);
		}
	
		// A photo object with no id yet is treated like no photo, so the column is stored as NULL
		// instead of failing when a null Long is unboxed.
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
	 * Loads one face by id within its condominium. Id 1 takes a reduced query and is mapped with
	 * only CAMPO_ID, so the result carries just id and data_registro. Any other id joins fotos and
	 * usuarios on the same condominium and maps all data, including the photo bytes and the user
	 * name. When no row matches, an empty FaceEntity is returned, not null.
	 */
	@Override
	public FaceEntity buscarPorId(Connection conn, FaceEntity dado) throws SQLException {
		String sql = "";
		PreparedStatement ps = null;
		int i = 1;
		if (dado.getId() == 1L) {
			sql = "Select face.id, face.data_registro, face.tamanho_codigo, face.face_codigo_hexa " + "from faces as face "
					+ "where face.id = ? and face.fk_condominio_id = ? LIMIT 1";

			ps = conn.prepareStatement(sql);
			ps.setLong(i++, dado.getId());
			ps.setLong(i, dado.getCondominio().getId());
		} else {
			sql = "Select face.* ,usuario.nome as usuario_nome, foto.id as foto_id, foto.status as foto_status, foto.foto as foto_foto from faces as "
					+ "face left join fotos as foto on face.fk_foto_id = foto.id and face.fk_condominio_id = foto.fk_condominio_id "
					+ "left join usuarios as usuario on face.fk_usuario_id = usuario.id and face.fk_condominio_id = usuario.fk_condominio_id "
					+ "where face.id = ? and face.fk_condominio_id = ? LIMIT 1";

			ps = conn.prepareStatement(sql);
			ps.setLong(i++, dado.getId());
			ps.setLong(i++, dado.getCondominio().getId());
		}

		System.out.println("SQL:" + ps);
		ResultSet rs = ps.executeQuery();
		FaceEntity face = new FaceEntity();
		// LIMIT 1 yields at most one row, so the loop either replaces the default empty entity
		// once or leaves it untouched.
		while (rs.next()) {
			if (dado.getId() == 1L) {
				List<CamposEnum> campos = new ArrayList<>();
				campos.add(CamposEnum.CAMPO_ID);
				face = montaObjeto(rs, campos);
			} else {
				face = montaObjeto(rs, Arrays.asList(CamposEnum.CAMPO_TODOS_DADOS));
			}
		}
		rs.close();
		ps.close();
		return face;
	}

	/**
	 * Tells whether an active face (status 0) with the given code already exists in the caller's
	 * condominium. Only the code and the condominium id are taken from dado.
	 */
	@Override
	public boolean buscarPeloCodigo(Connection conn, FaceEntity dado) throws SQLException {
		String sql = "Select id from faces where codigo = ? and fk_condominio_id = ? and status = 0 LIMIT 1";
		boolean retorno = false;

		PreparedStatement ps = conn.prepareStatement(sql);
		int i = 1;
		ps.setLong(i++, dado.getCodigoFacial());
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

	/**
	 * Runs the query that montaSQL builds from campos and criterios and maps each row with the
	 * same campos list. The finally block closes the result set and the statement even when the
	 * query fails. When nothing matches, the result is an empty list.
	 */
	@Override
	public List<FaceEntity> buscarPorCriterio(Connection conn, List<CamposEnum> campos, Map<String, Object> criterios)
			throws SQLException {
		List<FaceEntity> lista = new ArrayList<FaceEntity>();

		String sql = montaSQL(campos, criterios);

		PreparedStatement ps = conn.prepareStatement(sql);
		ResultSet rs = null;
		try {
			System.out.println("SQL:" + ps);
			rs = ps.executeQuery();
			while (rs.next()) {
				FaceEntity face = montaObjeto(rs, campos);
				lista.add(face);
			}
		} finally {
			if (rs != null)
				rs.close();
			ps.close();
		}
		return lista;
	}

	/**
	 * Overwrites every mutable column of one face, matched by id and condominium; the condominium
	 * itself is never changed. Unlike criar, the user id is always bound, so getUsuario must be
	 * non-null here. A missing vehicle or photo id again becomes NULL columns.
	 */
	@Override
	public void alterar(Connection conn, FaceEntity dado) throws SQLException {

		String sql = "UPDATE faces set data_registro = ?, status = ?, codigo = ?, tamanho_codigo = ?, face_codigo_hexa = ?, "
				+ "veiculo_modelo = ?, veiculo_marca = ?, veiculo_placa = ?, veiculo_cor = ?, fk_usuario_id = ?, fk_foto_id = ? "
				+ "where id = ? and fk_condominio_id = ? ";
		PreparedStatement ps = conn.prepareStatement(sql);
		int i = 1;
		ps.setTimestamp(i++, new Timestamp(dado.getDataRegistro().getTime()));
		ps.setInt(i++, dado.getStatus().getValor());
		ps.setLong(i++, dado.getCodigoFacial());
		ps.setInt(i++, dado.getTamanhoCodigo());
		ps.setString(i++, dado.getCodigoFaceHexa());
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
		ps.setLong(i++, dado.getId());
		ps.setLong(i++, dado.getCondominio().getId());

		System.out.println("SQL:" + ps);

		ps.executeUpdate();

		ps.close();
	}

	/**
	 * Soft delete: the linked fotos row is deleted, and the face is set to status 1 with no photo.
	 * The DELETE must run before the UPDATE because its subquery reads fk_foto_id, which the
	 * UPDATE sets to NULL; in the reverse order the photo would stay behind. Both statements share
	 * one string, so the four parameters are the id and the condominium, twice.
	 */
	@Override
	public void apagar(Connection conn, FaceEntity dado) throws SQLException {
		String sql = " Delete from fotos where id in (Select fk_foto_id from faces where id = ? and fk_condominio_id= ? and fk_foto_id > 0"
				+ "); "
				+ "Update faces set status = 1, fk_foto_id = NULL where id = ? and fk_condominio_id = ?; ";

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

	/**
	 * Returns the highest face id in the condominium. MAX over no rows still gives one row holding
	 * SQL NULL, which getLong maps to 0, so an empty condominium yields 0.
	 */
	@Override
	public Long buscarUltimoId(Connection conn, CondominioEntity dado) throws SQLException {
		Long ultimoID = null;
		String sql = "SELECT MAX(ID) FROM faces where fk_condominio_id = ?; ";

		PreparedStatement ps = conn.prepareStatement(sql);
		int i = 1;
		ps.setLong(i++, dado.getId());

		System.out.println("SQL:" + ps);
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			ultimoID = rs.getLong(1);
		}

		if (ultimoID == null)
			ultimoID = 0L;

		rs.close();
		ps.close();
		return ultimoID;
	}

	// Coluna(s) de ordenação: identificadores SQL com direção opcional, separados por vírgula
	private static final Pattern ORDEM_VALIDA = Pattern.compile(
			"[A-Za-z_][A-Za-z0-9_]*(\\s+(?i:ASC|DESC))?(\\s*,\\s*[A-Za-z_][A-Za-z0-9_]*(\\s+(?i:ASC|DESC))?)*");

	// Dobra as aspas simples para uso seguro dentro de literais SQL
	private static String escapaAspas(String valor) {
		return valor.replace("'", "''");
	}

	/**
	 * Builds the SELECT text for buscarPorCriterio. The column list always starts with id and
	 * data_registro, which montaObjeto reads unconditionally; a null or empty campos selects
	 * face.* instead. Criteria are appended as AND conditions after WHERE 1=1, so each one can be
	 * added or left out on its own. Numbers are written straight into the text, and string values
	 * pass through escapaAspas before being placed between quotes. With no criteria at all, the
	 * query returns only active faces (status 0) ordered by id.
	 */
	@Override
	public String montaSQL(List<CamposEnum> campos, Map<String, Object> criterios) {

		StringBuilder sql = new StringBuilder();

		if (campos != null && !campos.isEmpty()) {
			sql.append("SELECT face.id, face.data_registro");
			// CAMPO_CODIGO brings tamanho_codigo and face_codigo_hexa along because montaObjeto
			// reads all three together. Id and date are skipped because they are already selected,
			// and name and user id are skipped because the join branch below adds the user
			// columns.
			for (CamposEnum campo : campos) {
				if (campo == CamposEnum.CAMPO_CODIGO) {
					sql.append(", face." + campo.getCampo() + ", face.tamanho_codigo, face.face_codigo_hexa");
				} else if (campo == CamposEnum.CAMPO_ID || campo == CamposEnum.CAMPO_DATA_REGISTRO
						|| campo == CamposEnum.CAMPO_NOME || campo == CamposEnum.CAMPO_USUARIO_ID) {
					continue;
				} else {
					sql.append(", face." + campo.getCampo());
				}
			}
			// The usuarios join, limited to the same condominium, is added only when a name or
			// user id is requested. Any criterion that refers to usuario.* depends on this join
			// being present.
			if (campos.contains(CamposEnum.CAMPO_NOME) || campos.contains(CamposEnum.CAMPO_USUARIO_ID)) {
				sql.append(",face.fk_usuario_id, usuario.id as usuario_id, usuario.nome as usuario_nome " + "FROM faces as face "
						+ "left join usuarios as usuario on face.fk_usuario_id = usuario.id and face.fk_condominio_id = usuario.fk_condominio_id "
						+ "WHERE 1=1 ");
			} else {
				sql.append(" FROM faces as face WHERE 1=1 ");
			}

		} else {
			sql.append("SELECT face.* FROM faces as face WHERE 1=1 ");
		}

		if (criterios != null && !criterios.isEmpty()) {

			if (criterios.containsKey(CriteriosEnum.CRITERIO_ID.getCriterio())) {
				Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_ID.getCriterio());
				if (campoLong != null)
					sql.append(" AND face." + CamposEnum.CAMPO_ID.getCampo() + " = " + campoLong);
			}

			if (criterios.containsKey(CriteriosEnum.CRITERIO_ID_DIFERENTE.getCriterio())) {
				Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_ID_DIFERENTE.getCriterio());
				if (campoLong != null)
					sql.append(" AND face." + CamposEnum.CAMPO_ID.getCampo() + " != " + campoLong);
			}

			if (criterios.containsKey(CriteriosEnum.CRITERIO_STATUS.getCriterio())) {
				// The status criterion is compared by the enum's ordinal. When the user join is
				// present, the user's status must match as well, so faces whose user has another
				// status drop out.
				Integer campoInt = ((StatusSistema) criterios.get(CriteriosEnum.CRITERIO_STATUS.getCriterio())).ordinal();
				if (campoInt != null) {
					sql.append(" AND face." + CamposEnum.CAMPO_STATUS.getCampo() + " = " + campoInt);
					if (campos != null
							&& (campos.contains(CamposEnum.CAMPO_NOME) || campos.contains(CamposEnum.CAMPO_USUARIO_ID)))
						sql.append(" AND usuario." + CamposEnum.CAMPO_STATUS.getCampo() + " = " + campoInt);
				}
			}

			if (criterios.containsKey(CriteriosEnum.CRITERIO_STATUS_DIFERENTE.getCriterio())) {
				Integer campoInt = ((StatusSistema) criterios.get(CriteriosEnum.CRITERIO_STATUS_DIFERENTE.getCriterio()))
						.ordinal();
				if (campoInt != null) {
					sql.append(" AND face." + CamposEnum.CAMPO_STATUS.getCampo() + " != " + campoInt);
					if (campos != null
							&& (campos.contains(CamposEnum.CAMPO_NOME) || campos.contains(CamposEnum.CAMPO_USUARIO_ID)))
						sql.append(" AND usuario." + CamposEnum.CAMPO_STATUS.getCampo() + " != " + campoInt);
				}
			}

			// Search mode: every present, non-empty criterion becomes an alternative in one
			// parenthesized OR group, so a row matches if any one of them does. The criteria
			// outside the group still narrow the result with AND. CPF and RG can only be searched
			// here.
			if (criterios.containsKey(CriteriosEnum.CRITERIO_BUSCA_DADOS.getCriterio())) {
				sql.append(" AND (");

				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_MODELO.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_MODELO.getCriterio());
					if (campoString != null && !campoString.isEmpty())
						sql.append(" face." + CamposEnum.CAMPO_VEICULO_MODELO.getCampo() + " = '" + escapaAspas(campoString) + "' OR");
				}
				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_MODELO_LIKE.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_MODELO_LIKE.getCriterio());
					if (campoString != null && !campoString.isEmpty())
						sql.append(" face." + CamposEnum.CAMPO_VEICULO_MODELO.getCampo() + " ilike '%" + escapaAspas(campoString)
								+ "%' OR");
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_MARCA.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_MARCA.getCriterio());
					if (campoString != null && !campoString.isEmpty())
						sql.append(" face." + CamposEnum.CAMPO_VEICULO_MARCA.getCampo() + " = '" + escapaAspas(campoString) + "' OR");
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_MARCA_LIKE.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_MARCA_LIKE.getCriterio());
					if (campoString != null && !campoString.isEmpty())
						sql.append(" face." + CamposEnum.CAMPO_VEICULO_MARCA.getCampo() + " ilike '%" + escapaAspas(campoString)
								+ "%' OR");
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_COR.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_COR.getCriterio());
					if (campoString != null && !campoString.isEmpty())
						sql.append(" face." + CamposEnum.CAMPO_VEICULO_COR.getCampo() + " = '" + escapaAspas(campoString) + "' OR");
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_COR_LIKE.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_COR_LIKE.getCriterio());
					if (campoString != null && !campoString.isEmpty())
						sql.append(" face." + CamposEnum.CAMPO_VEICULO_COR.getCampo() + " ilike '%" + escapaAspas(campoString)
								+ "%' OR");
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_PLACA.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_PLACA.getCriterio());
					if (campoString != null && !campoString.isEmpty())
						sql.append(" face." + CamposEnum.CAMPO_VEICULO_PLACA.getCampo() + " = '" + escapaAspas(campoString) + "' OR");
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_PLACA_LIKE.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_PLACA_LIKE.getCriterio());
					if (campoString != null && !campoString.isEmpty())
						sql.append(" face." + CamposEnum.CAMPO_VEICULO_PLACA.getCampo() + " ilike '%" + escapaAspas(campoString)
								+ "%' OR");
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio());
					if (campoString != null && !campoString.isEmpty())
						sql.append(" usuario.nome ilike '%" + escapaAspas(campoString) + "%' OR");
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME.getCriterio());
					if (campoString != null && !campoString.isEmpty())
						sql.append(" usuario.nome = '" + escapaAspas(campoString) + "' OR");
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_CPF.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_CPF.getCriterio());
					if (campoString != null && !campoString.isEmpty())
						sql.append(" usuario.cpf ilike '%" + escapaAspas(campoString) + "%' OR");
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_RG.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_RG.getCriterio());
					if (campoString != null && !campoString.isEmpty())
						sql.append(" usuario.rg ilike '%" + escapaAspas(campoString) + "%' OR");
				}

				// The code is read as decimal when the base class's isNumerico accepts it, and
				// otherwise as hexadecimal; either way it is parsed after trimming, so "1A"
				// becomes 26. intValue keeps only the low 32 bits, so 4294967297 becomes 1. A
				// value that fits neither form adds no alternative.
				if (criterios.containsKey(CriteriosEnum.CRITERIO_CODIGO.getCriterio())) {
					if (isNumerico((String) criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio()))) {
						Long numberCodeLong = Long
								.parseLong(((String) criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio())).trim());
						Integer campoInt = numberCodeLong.intValue();
						sql.append(" face." + CamposEnum.CAMPO_CODIGO.getCampo() + " = " + campoInt + " OR");
					} else if (isHexaNumero((String) criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio()))) {
						Long numberCodeLong = Long.parseLong(
								((String) criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio())).trim(), 16);
						Integer campoInt = numberCodeLong.intValue();
						sql.append(" face." + CamposEnum.CAMPO_CODIGO.getCampo() + " = " + campoInt + " OR");
					}
				}

				// Drops the trailing "OR" left by the last alternative before the group is closed.
				// An empty group gets a 1=1 alternative first so it stays valid.
				if (!sql.toString().endsWith("OR"))
					sql.append(" 1=1 OR");
				// Cuts the last two characters, which are the final OR. For example, a model "Gol"
				// and a plate "ABC" give the model test OR the plate test inside the parentheses.
				// When no alternative is usable, the result is AND ( 1=1 ), which filters nothing.
				StringBuilder sb = new StringBuilder(sql.substring(0, sql.toString().length() - 2));
				sql = new StringBuilder(sb.toString());
				sql.append(" ) ");
			} else {

				// Filter mode: each present, non-empty criterion becomes its own AND condition, so
				// a row must satisfy all of them. The code is parsed the same way as in search
				// mode.
				if (criterios.containsKey(CriteriosEnum.CRITERIO_CODIGO.getCriterio())) {
					if (isNumerico((String) criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio()))) {
						Long numberCodeLong = Long
								.parseLong(((String) criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio())).trim());
						Integer campoInt = numberCodeLong.intValue();
						sql.append(" AND face." + CamposEnum.CAMPO_CODIGO.getCampo() + " = " + campoInt);
					} else if (isHexaNumero((String) criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio()))) {
						Long numberCodeLong = Long.parseLong(
								((String) criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio())).trim(), 16);
						Integer campoInt = numberCodeLong.intValue();
						sql.append(" AND face." + CamposEnum.CAMPO_CODIGO.getCampo() + " = " + campoInt);
					}
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_MODELO.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_MODELO.getCriterio());
					if (campoString != null && !campoString.isEmpty())
						sql.append(" AND face." + CamposEnum.CAMPO_VEICULO_MODELO.getCampo() + " = '" + escapaAspas(campoString) + "'");
				}
				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_MODELO_LIKE.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_MODELO_LIKE.getCriterio());
					if (campoString != null && !campoString.isEmpty())
						sql.append(" AND face." + CamposEnum.CAMPO_VEICULO_MODELO.getCampo() + " ilike '%" + escapaAspas(campoString) + "%'");
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_MARCA.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_MARCA.getCriterio());
					if (campoString != null && !campoString.isEmpty())
						sql.append(" AND face." + CamposEnum.CAMPO_VEICULO_MARCA.getCampo() + " = '" + escapaAspas(campoString) + "'");
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_MARCA_LIKE.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_MARCA_LIKE.getCriterio());
					if (campoString != null && !campoString.isEmpty())
						sql.append(" AND face." + CamposEnum.CAMPO_VEICULO_MARCA.getCampo() + " ilike '%" + escapaAspas(campoString) + "%'");
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_COR.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_COR.getCriterio());
					if (campoString != null && !campoString.isEmpty())
						sql.append(" AND face." + CamposEnum.CAMPO_VEICULO_COR.getCampo() + " = '" + escapaAspas(campoString) + "'");
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_COR_LIKE.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_COR_LIKE.getCriterio());
					if (campoString != null && !campoString.isEmpty())
						sql.append(" AND face." + CamposEnum.CAMPO_VEICULO_COR.getCampo() + " ilike '%" + escapaAspas(campoString) + "%'");
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_PLACA.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_PLACA.getCriterio());
					if (campoString != null && !campoString.isEmpty())
						sql.append(" AND face." + CamposEnum.CAMPO_VEICULO_PLACA.getCampo() + " = '" + escapaAspas(campoString) + "'");
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_PLACA_LIKE.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_PLACA_LIKE.getCriterio());
					if (campoString != null && !campoString.isEmpty())
						sql.append(" AND face." + CamposEnum.CAMPO_VEICULO_PLACA.getCampo() + " ilike '%" + escapaAspas(campoString) + "%'");
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio());
					if (campoString != null && !campoString.isEmpty())
						sql.append(" AND usuario.nome ilike '%" + escapaAspas(campoString) + "%'");
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME.getCriterio());
					if (campoString != null && !campoString.isEmpty())
						sql.append(" AND usuario.nome = '" + escapaAspas(campoString) + "'");
				}

			}

			// The user and condominium filters apply in both modes, and only for ids above zero,
			// so 0 or null means no filter on that column.
			if (criterios.containsKey(CriteriosEnum.CRITERIO_USUARIO_ID.getCriterio())) {
				Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_USUARIO_ID.getCriterio());
				if (campoLong != null && campoLong > 0)
					sql.append(" AND face." + CamposEnum.CAMPO_USUARIO_ID.getCampo() + " = " + campoLong);
			}

			if (criterios.containsKey(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio())) {
				Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio());
				if (campoLong != null && campoLong > 0)
					sql.append(" AND face." + CamposEnum.CAMPO_CONDOMINIO_ID.getCampo() + " = " + campoLong);
			}

			// The ordering text is added only when it matches ORDEM_VALIDA; anything else is
			// dropped without an error. Only the first column gets the face. prefix, so "id DESC,
			// status" becomes ORDER BY face.id DESC, status.
			if (criterios.containsKey(CriteriosEnum.CRITERIO_ORDEM.getCriterio())) {
				String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_ORDEM.getCriterio());
				if (campoString != null && !campoString.isEmpty()
						&& ORDEM_VALIDA.matcher(campoString.trim()).matches())
					sql.append(" ORDER BY face." + campoString.trim());
			}

			// ORDER BY has to come before LIMIT for the SQL to be valid, which is why these two
			// are appended last. A limit of zero or below is ignored.
			if (criterios.containsKey(CriteriosEnum.CRITERIO_LIMITE.getCriterio())) {
				Integer campoInt = (Integer) criterios.get(CriteriosEnum.CRITERIO_LIMITE.getCriterio());
				if (campoInt != null && campoInt > 0)
					sql.append(" LIMIT " + campoInt);
			}
		} else {
			sql.append(" AND face.status = 0 ORDER BY face.id");
		}

		return sql.toString();
	}

	/**
	 * Builds one FaceEntity from the current row. The flag campo is true for a null or empty list,
	 * or for one containing CAMPO_TODOS_DADOS, and then every face column is read; otherwise only
	 * the listed groups are read. Reading a column that the query did not select throws
	 * SQLException. Id and data_registro are always read.
	 */
	@Override
	public FaceEntity montaObjeto(ResultSet rs, List<CamposEnum> campos) throws SQLException {
		FaceEntity face = new FaceEntity();
		boolean campo = campos == null || campos.isEmpty() || campos.contains(CamposEnum.CAMPO_TODOS_DADOS);
		face.setId(rs.getLong("id"));
		face.setDataRegistro(rs.getTimestamp("data_registro"));

		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_STATUS)))
			face.setStatus(StatusSistema.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));

		// A VeiculoEntity is always attached, even when no vehicle column was read, so callers get
		// empty fields rather than a null vehicle.
		VeiculoEntity veiculo = new VeiculoEntity();
		if (campo || (campos != null ? campos.contains(CamposEnum.CAMPO_VEICULO_MODELO) : false))
			veiculo.setModelo(rs.getString(CamposEnum.CAMPO_VEICULO_MODELO.getCampo()));
		if (campo || (campos != null ? campos.contains(CamposEnum.CAMPO_VEICULO_MARCA) : false))
			veiculo.setMarca(rs.getString(CamposEnum.CAMPO_VEICULO_MARCA.getCampo()));
		if (campo || (campos != null ? campos.contains(CamposEnum.CAMPO_VEICULO_COR) : false))
			veiculo.setCor(rs.getString(CamposEnum.CAMPO_VEICULO_COR.getCampo()));
		if (campo || (campos != null ? campos.contains(CamposEnum.CAMPO_VEICULO_PLACA) : false))
			veiculo.setPlaca(rs.getString(CamposEnum.CAMPO_VEICULO_PLACA.getCampo()));

		face.setVeiculo(veiculo);

		if (campo || (campos != null ? campos.contains(CamposEnum.CAMPO_CODIGO) : false)) {
			face.setCodigoFace(rs.getLong(CamposEnum.CAMPO_CODIGO.getCampo()));
			face.setTamanhoCodigo(rs.getInt("tamanho_codigo"));
			face.setCodigoFaceHexa(rs.getString("face_codigo_hexa"));
		}else if (campo) {
			face.setTamanhoCodigo(rs.getInt("tamanho_codigo"));
			face.setCodigoFaceHexa(rs.getString("face_codigo_hexa"));
		}

		UsuarioEntity usuario = new UsuarioEntity();
		// Name and user id use the usuario_nome alias from the join. In the all-data case, the
		// name is read only when verificaCampoNoResultSet finds that column, because montaSQL's
		// face.* query has no join while buscarPorId's query does.
		if (campos != null
				&& (campos.contains(CamposEnum.CAMPO_NOME) || campos.contains(CamposEnum.CAMPO_USUARIO_ID))) {
			usuario.setId(rs.getLong(CamposEnum.CAMPO_USUARIO_ID.getCampo()));
			usuario.setNome(rs.getString("usuario_nome"));
		} else if (campo) {
			usuario.setId(rs.getLong(CamposEnum.CAMPO_USUARIO_ID.getCampo()));
			if(verificaCampoNoResultSet(rs, "usuario_nome"))
				usuario.setNome(rs.getString("usuario_nome"));
		}
		face.setUsuario(usuario);

		// foto_id, foto_status and foto_foto are the aliases produced by buscarPorId's joined
		// query. getLong returns 0 for the NULL that the left join gives, so a face without a
		// photo gets a null foto. In the remaining all-data case, such as a face.* query, only the
		// photo id from fk_foto_id is kept.
		if (campos != null
				&& (campos.contains(CamposEnum.CAMPO_FOTO_ID) || campos.contains(CamposEnum.CAMPO_TODOS_DADOS))) {
			FotoEntity foto = null;
			if (rs.getLong("foto_id") > 0) {
				foto = new FotoEntity();
				foto.setId(rs.getLong("foto_id"));
				foto.setStatus(foto.getStatus(rs.getInt("foto_status")));
				foto.setFoto(rs.getBytes("foto_foto"));
			}
			face.setFoto(foto);
		} else if (campo) {

			FotoEntity foto = null;
			if (rs.getLong("fk_foto_id") > 0) {
				foto = new FotoEntity();
				foto.setId(rs.getLong("fk_foto_id"));
			}
			face.setFoto(foto);
		}

		// The condominium is attached only when its column was read; otherwise it is left unset on
		// the returned entity.
		if (campo || (campos != null ? campos.contains(CamposEnum.CAMPO_CONDOMINIO_ID) : false)) {
			CondominioEntity condominio = new CondominioEntity();
			condominio.setId(rs.getLong(CamposEnum.CAMPO_CONDOMINIO_ID.getCampo()));
			face.setCondominio(condominio);
		}

		return face;
	}

	/**
	 * Hard delete of every face in the condominium from dado's id upward, together with their
	 * photos; for id 100 it removes face 100 and every face above it. The photos go first because
	 * their subquery needs the faces rows that the second statement deletes.
	 */
	public void apagarFacesSGA(Connection conn, FaceEntity dado) throws SQLException {
		String sql = " Delete from fotos where id in (Select fk_foto_id from faces where id >= ? and fk_condominio_id = ? and fk_foto_id > 0"
				+ "); "
				+ "Delete from faces where id >= ? and fk_condominio_id = ?; ";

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
	
	/**
	 * Deletes the condominium's faces when dado has a positive id. A null dado, or a null, zero or
	 * negative id, deletes every row of faces across all condominiums.
	 */
	@Override
	public void limparTabelas(Connection conn, CondominioEntity dado) throws SQLException {
		String sql = "";
		PreparedStatement ps = null;

		if (dado != null && dado.getId() != null && dado.getId() > 0) {
			sql = "DELETE FROM faces where fk_condominio_id = ?;;";
			ps = conn.prepareStatement(sql);
			int i = 1;
			ps.setLong(i++, dado.getId());
		} else {
			sql = "DELETE FROM faces;";
			ps = conn.prepareStatement(sql);
		}

		System.out.println("SQL:" + ps);
		ps.executeUpdate();

		ps.close();
	}
	
	/**
	 * Soft delete of the faces strictly between the two ids, together with their photos: idInicial
	 * 10 and idFinal 20 affect ids 11 to 19. Only the condominium is taken from dado, and the
	 * photo DELETE again runs before the UPDATE clears fk_foto_id.
	 */
	public void apagarEntreIDs(Connection conn, FaceEntity dado,long idInicial, long idFinal) throws SQLException {
	
		String sql = "Delete from fotos where id in (Select fk_foto_id from faces where (id > ? and id < ? ) and fk_condominio_id= ? and fk_foto_id > 0"
				+ "); "
				+ "Update faces set status = 1, fk_foto_id = NULL where (id > ? and id < ? ) and fk_condominio_id = ?; ";
	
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

	/**
	 * Returns the highest id of an active face whose user is an active resident of the same
	 * condominium. The user's tipo_usuario is compared with the name of Categoria.MORADOR, and
	 * both condominium placeholders carry the same id. As in buscarUltimoId, no match yields 0.
	 */
	@Override
	public Long buscarUltimoIdMorador(Connection conn, CondominioEntity dado) throws SQLException {
		Long ultimoID = null;
		String sql = "SELECT MAX(ID) FROM faces where fk_condominio_id = ? and status = 0 and fk_usuario_id in ( "
				+ "Select id from usuarios where fk_condominio_id = ? and status = 0 and tipo_usuario LIKE ? ); ";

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

		if (ultimoID == null)
			ultimoID = 0L;

		rs.close();
		ps.close();
		return ultimoID;
	}
	
}
