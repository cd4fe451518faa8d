/*
 * Stores condominium records in the condominios table and reads them back, mapping each row to a
 * CondominioEntity with its InfoSistema totals and logged-in UsuarioEntity. Insert and update bind
 * every column through positional parameters, so their order must follow the column list in the
 * SQL text. Criteria searches build their SQL as text in montaSQL and pass the same column list to
 * montaObjeto, so both agree on which columns exist. Text criteria pass through escaparTexto, and
 * ORDER BY input passes through validarOrdenacao, before being joined into the query. Each method
 * uses the caller's Connection and closes the statements and result sets it creates, never the
 * connection itself.
 */
package br.com.pelretra.mipethernet.entity.dao;

import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.enums.CriteriosEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.sdk.model.InfoSistema;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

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
 * Implements the BaseDAO operations for CondominioEntity, plus alterarConectarAutomaticamente. It
 * declares no fields, so it keeps no state between calls.
 */
public class CondominioDAO extends BaseDAO<CondominioEntity> {

	/**
	 * Inserts one row and writes the generated id back into dado. The registration date, status
	 * and InfoSistema must be non-null, since they are dereferenced without checks. The 27
	 * placeholders are filled left to right with the counter i, so each optional value binds
	 * exactly one NULL in its slot to keep later parameters in their columns.
	 */
	@Override
	public void criar(Connection conn, CondominioEntity dado) throws SQLException {
		String sql = "INSERT INTO condominios"
				+ "(data_registro, status, cnpj, nome, endereco, email, bairro, telefone, numero, responsavel,"
				+ " uid_mip, versao, total_usuarios, total_eventos, total_dispositivos, total_chaveiros_tag, total_controles_rf,"
				+ " total_templates_digital,ip, porta, conectar_automaticamente, ultimo_acesso, nome_mip, login, senha, id_login_usuario, mac) VALUES ( "
				+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) RETURNING id;";
		// RETURNING id makes the INSERT yield a result row, which is why executeQuery is used
		// below instead of executeUpdate.
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
		int i = 1;
		
		ps.setTimestamp(i++, new java.sql.Timestamp(dado.getDataRegistro().getTime()) );
		ps.setInt(i++, dado.getStatus().getValor());
		ps.setString(i++, dado.getCnpj());
		ps.setString(i++, dado.getNome());
		ps.setString(i++, dado.getEndereco());
		ps.setString(i++, dado.getEmail());
		ps.setString(i++, dado.getBairro());
		ps.setString(i++, dado.getTelefone());
		// A missing or empty number is stored as SQL NULL rather than as an empty string.
		if (dado.getNumero()!= null && !dado.getNumero().isEmpty()) {
			ps.setString(i++, dado.getNumero());
		}else {
			ps.setNull(i++, Types.VARCHAR);
		}
		
		ps.setString(i++, dado.getResponsavel());
		ps.setInt(i++, dado.getUIDMIP());
		ps.setInt(i++, dado.getVersao());
		//Info Sistema
		if (dado.getInfoSistema().getIdUsuario() != null) {
			// The six InfoSistema values fill the total_* columns in order: idUsuario goes to
			// total_usuarios, idEvento to total_eventos, and so on through idTemplate to
			// total_templates_digital.
			ps.setLong(i++, dado.getInfoSistema().getIdUsuario());
		}else {
			ps.setNull(i++, Types.BIGINT);
		}
		
		if (dado.getInfoSistema().getIdEvento() != null) {
			ps.setLong(i++, dado.getInfoSistema().getIdEvento());
		}else {
			ps.setNull(i++, Types.BIGINT);
		}
		
		if (dado.getInfoSistema().getIdDispositivo() != null) {
			ps.setLong(i++, dado.getInfoSistema().getIdDispositivo());
		}else {
			ps.setNull(i++, Types.BIGINT);
		}
		
		if (dado.getInfoSistema().getIdChaveiro() != null) {
			ps.setLong(i++, dado.getInfoSistema().getIdChaveiro());
		}else {
			ps.setNull(i++, Types.BIGINT);
		}
		
		if (dado.getInfoSistema().getIdControle() != null) {
			ps.setLong(i++, dado.getInfoSistema().getIdControle());
		}else {
			ps.setNull(i++, Types.BIGINT);
		}
		
		if (dado.getInfoSistema().getIdTemplate() != null) {
			ps.setLong(i++, dado.getInfoSistema().getIdTemplate());
		}else {
			ps.setNull(i++, Types.BIGINT);
		}
		//Fim Sistema
		ps.setString(i++, dado.getIp());		
		ps.setInt(i++, dado.getPorta());
		ps.setBoolean(i++, dado.isConectarAutomaticamente());
		// ultimo_acesso is optional; a present Date is converted through getTime, so its
		// milliseconds carry over unchanged.
		if (dado.getDataUltimoAcesso() != null) {
			ps.setTimestamp(i++, new java.sql.Timestamp(dado.getDataUltimoAcesso().getTime()) );
		}else {
			ps.setNull(i++, Types.TIMESTAMP);
		}
		
		ps.setString(i++, dado.getNomeMip());
	
		//USUARIO
		if(dado.getUsuarioLogado() != null) {
			if (dado.getUsuarioLogado().getLogin() != null) {
				ps.setString(i++, dado.getUsuarioLogado().getLogin());
			}else {
				ps.setNull(i++, Types.VARCHAR);
			}
			
			if (dado.getUsuarioLogado().getSenhaSoftware() != null) {
				ps.setString(i++, dado.getUsuarioLogado().getSenhaSoftware());
			}else {
				ps.setNull(i++, Types.VARCHAR);
			}
			
			if (dado.getUsuarioLogado().getId() != null) {
				ps.setLong(i++, dado.getUsuarioLogado().getId());
			}else {
				ps.setNull(i++, Types.BIGINT);
			}
		}else {
			// Without a logged-in user, the three login columns still each receive a NULL, so mac
			// stays in placeholder 27.
			ps.setNull(i++, Types.VARCHAR);
			ps.setNull(i++, Types.VARCHAR);
			ps.setNull(i++, Types.BIGINT);
		}
		
		// As with numero, an empty MAC becomes NULL.
		if (dado.getMac() != null && !dado.getMac().isEmpty()) {
			ps.setString(i++, dado.getMac());
		}else {
			ps.setNull(i++, Types.VARCHAR);
		}
		
		// Only the statement template is logged, the bound values include the password
		System.out.println("SQL:" + sql);

		// At most one row comes back; if none does, dado keeps its previous id.
		ResultSet rs = ps.executeQuery();

		if (rs.next()) {
			dado.setId(rs.getLong("id"));
		}

		rs.close();
		} finally {
			// The finally block closes the statement even when a bind or the insert throws; under
			// JDBC, closing a statement also closes its result set.
			ps.close();
		}
	}

	/**
	 * Looks up one row by dado's id, which must be non-null because it is unboxed for setLong.
	 * Returns null when no row matches. Passing null columns to montaObjeto makes it read every
	 * column, matching the SELECT *.
	 */
	@Override
	public CondominioEntity buscarPorId(Connection conn, CondominioEntity dado) throws SQLException {
		String sql = "SELECT * FROM condominios WHERE id = ? LIMIT 1";
		CondominioEntity retorno = null;
		PreparedStatement ps = conn.prepareStatement(sql);
		try {

		int i = 1;
		ps.setLong(i++, dado.getId());
		System.out.println("SQL:" + ps);

		ResultSet rs = ps.executeQuery();

		// LIMIT 1 means this loop runs at most once.
		while (rs.next()) {
			retorno = montaObjeto(rs, null);
		}
		System.out.println(retorno);
		rs.close();
		} finally {
			ps.close();
		}

		return retorno;
	}

	/**
	 * Runs the query built by montaSQL and maps each row with the same campos list, so montaObjeto
	 * reads only the columns the SELECT named. An empty result gives an empty list, not null.
	 */
	@Override
	public List<CondominioEntity> buscarPorCriterio(Connection conn, List<CamposEnum> campos,
			Map<String, Object> criterios) throws SQLException {

		List<CondominioEntity> lista = new ArrayList<>();

		String sql = montaSQL(campos, criterios);

		// montaSQL writes the criteria as literal text, so this statement has no parameters to
		// bind.
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
		System.out.println("SQL:" + ps);

		ResultSet rs = ps.executeQuery();

		while (rs.next()) {

			CondominioEntity condominio = montaObjeto(rs, campos);

			lista.add(condominio);

		}

		rs.close();
		} finally {
			ps.close();
		}

		return lista;
	}

	/**
	 * Overwrites every column of the row whose id equals dado's id, using 28 positional parameters
	 * with the id last to match WHERE id=?. Unlike criar, it accepts a null InfoSistema and binds
	 * six NULLs in its place. It also binds numero as given, so an empty string is kept rather
	 * than turned into NULL. Registration date and status must be non-null.
	 */
	@Override
	public void alterar(Connection conn, CondominioEntity dado) throws SQLException {
		String sql = "Update condominios "
				+ "set data_registro=?, status=?, cnpj=?, nome=?, endereco=?, email=?, bairro=?, telefone=?, numero=?, responsavel=?, "
				+ "uid_mip=?, versao=?, total_usuarios=?, total_eventos=?, total_dispositivos=?, total_chaveiros_tag=?, total_controles_rf=?, "
				+ "total_templates_digital=?, ip=?, porta=?, conectar_automaticamente=?, ultimo_acesso=?, nome_mip=?, login=?, senha=?, id_login_usuario=?, mac=?  where id=?;";

		PreparedStatement ps = conn.prepareStatement(sql);
		try {

		int i = 1;
		
		ps.setTimestamp(i++, new java.sql.Timestamp(dado.getDataRegistro().getTime()) );
		ps.setInt(i++, dado.getStatus().getValor());
		ps.setString(i++, dado.getCnpj());
		ps.setString(i++, dado.getNome());
		ps.setString(i++, dado.getEndereco());
		ps.setString(i++, dado.getEmail());
		ps.setString(i++, dado.getBairro());
		ps.setString(i++, dado.getTelefone());
		ps.setString(i++, dado.getNumero());
		ps.setString(i++, dado.getResponsavel());
		ps.setInt(i++, dado.getUIDMIP());
		ps.setInt(i++, dado.getVersao());

		// INFO SISTEMA
		if (dado.getInfoSistema() != null) {
			
			if (dado.getInfoSistema().getIdUsuario() != null) {
				ps.setLong(i++, dado.getInfoSistema().getIdUsuario());
			}else {
				ps.setNull(i++, Types.BIGINT);
			}
			
			if (dado.getInfoSistema().getIdEvento() != null) {
				ps.setLong(i++, dado.getInfoSistema().getIdEvento());
			}else {
				ps.setNull(i++, Types.BIGINT);
			}
			
			if (dado.getInfoSistema().getIdDispositivo() != null) {
				ps.setLong(i++, dado.getInfoSistema().getIdDispositivo());
			}else {
				ps.setNull(i++, Types.BIGINT);
			}
			
			if (dado.getInfoSistema().getIdChaveiro() != null) {
				ps.setLong(i++, dado.getInfoSistema().getIdChaveiro());
			}else {
				ps.setNull(i++, Types.BIGINT);
			}
			
			if (dado.getInfoSistema().getIdControle() != null) {
				ps.setLong(i++, dado.getInfoSistema().getIdControle());
			}else {
				ps.setNull(i++, Types.BIGINT);
			}
			
			if (dado.getInfoSistema().getIdTemplate() != null) {
				ps.setLong(i++, dado.getInfoSistema().getIdTemplate());
			}else {
				ps.setNull(i++, Types.BIGINT);
			}

		} else {
			// Six NULLs stand in for the six total_* columns, so ip still lands in placeholder 19.
			ps.setNull(i++, Types.BIGINT);
			ps.setNull(i++, Types.BIGINT);
			ps.setNull(i++, Types.BIGINT);
			ps.setNull(i++, Types.BIGINT);
			ps.setNull(i++, Types.BIGINT);
			ps.setNull(i++, Types.BIGINT);
		}
		// FIM INFO SISTEMA
		
		ps.setString(i++, dado.getIp());		
		ps.setInt(i++, dado.getPorta());
		ps.setBoolean(i++, dado.isConectarAutomaticamente());
		if (dado.getDataUltimoAcesso() != null) {
			ps.setTimestamp(i++, new java.sql.Timestamp(dado.getDataUltimoAcesso().getTime()) );
		}else {
			ps.setNull(i++, Types.TIMESTAMP);
		}
		
		ps.setString(i++, dado.getNomeMip());
	
		//USUARIO
		if(dado.getUsuarioLogado() != null) {
			if (dado.getUsuarioLogado().getLogin() != null) {
				ps.setString(i++, dado.getUsuarioLogado().getLogin());
			}else {
				ps.setNull(i++, Types.VARCHAR);
			}
			
			if (dado.getUsuarioLogado().getSenhaSoftware() != null) {
				ps.setString(i++, dado.getUsuarioLogado().getSenhaSoftware());
			}else {
				ps.setNull(i++, Types.VARCHAR);
			}
			
			if (dado.getUsuarioLogado().getId() != null) {
				ps.setLong(i++, dado.getUsuarioLogado().getId());
			}else {
				ps.setNull(i++, Types.BIGINT);
			}
		}else {
			ps.setNull(i++, Types.VARCHAR);
			ps.setNull(i++, Types.VARCHAR);
			ps.setNull(i++, Types.BIGINT);
		}
		
		if (dado.getMac() != null && !dado.getMac().isEmpty()) {
			ps.setString(i++, dado.getMac());
		}else {
			ps.setNull(i++, Types.VARCHAR);
		}
		
		// The id is placeholder 28, the one in the WHERE clause; if no row has that id, nothing
		// changes and no error is raised.
		ps.setLong(i++, dado.getId());		

		// Only the statement template is logged, the bound values include the password
		System.out.println("SQL:" + sql);

		// The changed-row count returned by executeUpdate is discarded, so callers cannot tell
		// whether the id existed.
		ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * Deletes the row with dado's id from condominios only; limparTabelas is the method that also
	 * clears the related configuration tables.
	 */
	@Override
	public void apagar(Connection conn, CondominioEntity dado) throws SQLException {
		String sql = "Delete from condominios where id=?;";

		PreparedStatement ps = conn.prepareStatement(sql);
		try {

		int i = 1;

		// The single placeholder takes index 1 directly, so i is never advanced here.
		ps.setLong(i, dado.getId());

		System.out.println("SQL:" + ps);

		ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * Builds a SELECT on condominios as plain text. When columns are given, it always selects id,
	 * data_registro and status first, because montaObjeto reads those three unconditionally;
	 * otherwise it selects every column. Criteria are appended as AND filters, then ORDER BY, then
	 * LIMIT, the order SQL requires. For example, campos [CAMPO_NOME] with an id of 5 and a limit
	 * of 10 gives SELECT id, data_registro, status, <CAMPO_NOME column> FROM condominios WHERE 1=1
	 * AND id=5 LIMIT 10.
	 */
	@Override
	public String montaSQL(List<CamposEnum> campos, Map<String, Object> criterios) {
		StringBuilder sql = new StringBuilder();
		if (campos != null && !campos.isEmpty()) {
			
			sql.append("SELECT id, data_registro, status");

			for (CamposEnum campo : campos) {

				sql.append(", " + campo.getCampo());
			}
		} else {

			sql.append("SELECT *");
		}

		// WHERE 1=1 is always true, so every criterion below can start with AND whether or not
		// another came before it.
		sql.append(" FROM condominios WHERE 1=1");

		if (criterios != null && !criterios.isEmpty()) {

			// Each value is cast to the type its criterion expects; a value of another type throws
			// ClassCastException.
			if (criterios.containsKey(CriteriosEnum.CRITERIO_ID.getCriterio())) {

				Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_ID.getCriterio());
				if (campoLong != null) {

					sql.append(" AND id=" + campoLong);
				}
			}

			if (criterios.containsKey(CriteriosEnum.CRITERIO_ID_DIFERENTE.getCriterio())) {

				Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_ID_DIFERENTE.getCriterio());
				if (campoLong != null) {

					sql.append(" AND id!=" + campoLong);
				}
			}

			if (criterios.containsKey(CriteriosEnum.CRITERIO_STATUS.getCriterio())) {

				// A present status key must map to a non-null StatusSistema, since ordinal() runs
				// before the null check; the number written is the constant's declaration position
				// in the enum.
				Integer campoInt = ((StatusSistema) criterios.get(CriteriosEnum.CRITERIO_STATUS.getCriterio()))
						.ordinal();
				if (campoInt != null) {

					sql.append(" AND status=" + campoInt);
				}
			}

			if (criterios.containsKey(CriteriosEnum.CRITERIO_STATUS_DIFERENTE.getCriterio())) {

				Integer campoInt = ((StatusSistema) criterios.get(CriteriosEnum.CRITERIO_STATUS_DIFERENTE.getCriterio()))
						.ordinal();
				if (campoInt != null) {

					sql.append(" AND status != " + campoInt);
				}
			}
			
			if (criterios.containsKey(CriteriosEnum.CRITERIO_EMAIL.getCriterio())) {

				String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_EMAIL.getCriterio());
				
				if (campoString != null && !campoString.isEmpty()) {

					// The value sits inside a quoted literal, so it goes through escaparTexto
					// first.
					sql.append(" AND email='" + escaparTexto(campoString) + "'");
				}
			}
			
			if (criterios.containsKey(CriteriosEnum.CRITERIO_EMAIL_LIKE.getCriterio())) {

				String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_EMAIL_LIKE.getCriterio());
				
				if (campoString != null && !campoString.isEmpty()) {

					// ilike compares without regard to case, and the surrounding % signs make this
					// a substring search: a value abc matches both xabcx and ABC.
					sql.append(" AND email ilike '%" + escaparTexto(campoString) + "%'");
				}
			}
			
			if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME.getCriterio())) {

				String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME.getCriterio());
				
				if (campoString != null && !campoString.isEmpty()) {

					sql.append(" AND nome='" + escaparTexto(campoString) + "'");
				}
			}
			
			if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio())) {

				String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio());
				
				if (campoString != null && !campoString.isEmpty()) {

					sql.append(" AND nome ilike '%" + escaparTexto(campoString) + "%'");
				}
			}
			
			if (criterios.containsKey(CriteriosEnum.CRITERIO_CNPJ.getCriterio())) {

				String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_CNPJ.getCriterio());
				
				if (campoString != null && !campoString.isEmpty()) {

					sql.append(" AND cnpj='" + escaparTexto(campoString) + "'");
				}
			}
			
			if (criterios.containsKey(CriteriosEnum.CRITERIO_CONECTAR_AUTOMATICAMENTE.getCriterio())) {

				Boolean campoBoolean = (Boolean) criterios.get(CriteriosEnum.CRITERIO_CONECTAR_AUTOMATICAMENTE.getCriterio());
				
				if (campoBoolean != null) {

					sql.append(" AND conectar_automaticamente = " + campoBoolean);
				}
			}
			
			if (criterios.containsKey(CriteriosEnum.CRITERIO_BUSCA_MIP.getCriterio())) {
				
				String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_IP.getCriterio());
				int campoPorta = (Integer) criterios.get(CriteriosEnum.CRITERIO_PORTA.getCriterio());
				
				// The outer parentheses group the OR alternatives so they cannot escape the AND
				// filters before them.
				if (criterios.containsKey(CriteriosEnum.CRITERIO_UID_MIP.getCriterio()) || criterios.containsKey(CriteriosEnum.CRITERIO_MAC_MIP.getCriterio())) {
					
					sql.append(" AND (( ip = '" + escaparTexto(campoString) + "' AND porta = " + campoPorta + ") ");
					
					if (criterios.containsKey(CriteriosEnum.CRITERIO_UID_MIP.getCriterio())) {
					
						Integer	campoInt = (Integer) criterios.get(CriteriosEnum.CRITERIO_UID_MIP.getCriterio());
						// A uid of zero or less is left out of the OR group; the group still
						// closes validly with only the ip and porta test inside.
						if (campoInt != null && campoInt > 0) {	
							
							sql.append(" OR " + CamposEnum.CAMPO_UID_MIP.getCampo()  + " = " + campoInt);
						}
					}
					
					if (criterios.containsKey(CriteriosEnum.CRITERIO_MAC_MIP.getCriterio())) {
						
						campoString = (String) criterios.get(CriteriosEnum.CRITERIO_MAC_MIP.getCriterio());
						if (campoString != null && !campoString.isEmpty()) {

							sql.append(" OR " + CamposEnum.CAMPO_MAC.getCampo()  + " ilike '%" + escaparTexto(campoString) + "%'");
						}
					}
					
					sql.append(" )");
				} else {
					
					// Without a uid or MAC key, the search reduces to the exact ip and porta pair.
					sql.append(" AND ( ip = '" + escaparTexto(campoString) + "' AND porta = " + campoPorta + ") ");
				}
				
			} else {
				
				// Without the MIP search key, ip, porta and uid_mip each become a separate AND
				// filter, so every supplied one must match.
				if (criterios.containsKey(CriteriosEnum.CRITERIO_IP.getCriterio())) {

					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_IP.getCriterio());
					if (campoString != null) {

						sql.append(" AND ip = '" + escaparTexto(campoString) + "'");
					}
				}
				
				if (criterios.containsKey(CriteriosEnum.CRITERIO_PORTA.getCriterio())) {

					Integer	campoInt = (Integer) criterios.get(CriteriosEnum.CRITERIO_PORTA.getCriterio());
					if (campoInt != null) {	
						
						sql.append(" AND porta = " + campoInt);					
					}
				}
				
				if (criterios.containsKey(CriteriosEnum.CRITERIO_UID_MIP.getCriterio())) {

					Integer	campoInt = (Integer) criterios.get(CriteriosEnum.CRITERIO_UID_MIP.getCriterio());
					if (campoInt != null) {	
						
						sql.append(" AND uid_mip = " + campoInt);					
					}
				}
			}
			
			if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME_MIP.getCriterio())) {

				String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME_MIP.getCriterio());
				
				if (campoString != null && !campoString.isEmpty()) {

					sql.append(" AND nome_mip='" + escaparTexto(campoString)  + "'");
				}
			}
			
			// validarOrdenacao throws IllegalArgumentException on anything other than column names
			// and directions, so a bad order aborts the whole query build.
			if (criterios.containsKey(CriteriosEnum.CRITERIO_ORDEM.getCriterio())) {

				String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_ORDEM.getCriterio());
				if (campoString != null && !campoString.isEmpty()) {

					sql.append(" ORDER BY " + validarOrdenacao(campoString));
				}
			}

			if (criterios.containsKey(CriteriosEnum.CRITERIO_LIMITE.getCriterio())) {

				Integer campoInt = (Integer) criterios.get(CriteriosEnum.CRITERIO_LIMITE.getCriterio());
				// A zero or negative limit is ignored, leaving the result unbounded.
				if (campoInt != null && campoInt > 0) {

					sql.append(" LIMIT " + campoInt);
				}
			}
		}

		return sql.toString();
	}

	/**
	 * Maps the current row of rs to a new CondominioEntity. id, data_registro and status are
	 * always read. Any other column is read only when campos is null or empty, meaning SELECT *,
	 * or when campos names it, because reading a column missing from the result throws
	 * SQLException. InfoSistema and UsuarioEntity are always attached, even when none of their
	 * columns were selected.
	 */
	@Override
	public CondominioEntity montaObjeto(ResultSet rs, List<CamposEnum> campos) throws SQLException {

		CondominioEntity condominio = new CondominioEntity();

		boolean campo = (campos == null || campos.isEmpty());

		condominio.setId(rs.getLong(CamposEnum.CAMPO_ID.getCampo()));
		condominio.setDataRegistro(rs.getTimestamp(CamposEnum.CAMPO_DATA_REGISTRO.getCampo()));
		// status is read as an int and turned back into the entity's status type by the entity's
		// own getStatus(int).
		condominio.setStatus(condominio.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));
		
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_NOME))) {
			condominio.setNome(rs.getString(CamposEnum.CAMPO_NOME.getCampo()));
		}
		
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_RESPONSAVEL))) {
			condominio.setResponsavel(rs.getString(CamposEnum.CAMPO_RESPONSAVEL.getCampo()));
		}
	
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_UID_MIP))) {
			condominio.setUIDMIP(rs.getInt(CamposEnum.CAMPO_UID_MIP.getCampo()));
		}
		
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_MAC))) {
			condominio.setMac(rs.getString(CamposEnum.CAMPO_MAC.getCampo()));
		}
		
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_VERSAO))) {
			condominio.setVersao(rs.getInt(CamposEnum.CAMPO_VERSAO.getCampo()));
		}
		
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_ULTIMO_ACESSSO))) {
			condominio.setDataUltimoAcesso(rs.getTimestamp(CamposEnum.CAMPO_ULTIMO_ACESSSO.getCampo()));
		}
		
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_NUMERO))) {
			condominio.setNumero(rs.getString(CamposEnum.CAMPO_NUMERO.getCampo()));
		}
		
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_ENDERECO))) {
			condominio.setEndereco(rs.getString(CamposEnum.CAMPO_ENDERECO.getCampo()));
		}
		
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_BAIRRO))) {
			condominio.setBairro(rs.getString(CamposEnum.CAMPO_BAIRRO.getCampo()));
		}
		
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_CNPJ))) {
			condominio.setCnpj(rs.getString(CamposEnum.CAMPO_CNPJ.getCampo()));
		}
		
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_EMAIL))) {
			condominio.setEmail(rs.getString(CamposEnum.CAMPO_EMAIL.getCampo()));
		}
		
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_CONECTAR_AUTOMATICAMENTE))) {
			condominio.setConectarAutomaticamente(rs.getBoolean(CamposEnum.CAMPO_CONECTAR_AUTOMATICAMENTE.getCampo()));
		}
		
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_IP))) {
			condominio.setIp(rs.getString(CamposEnum.CAMPO_IP.getCampo()));
		}
		
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_PORTA))) {
			condominio.setPorta(rs.getInt(CamposEnum.CAMPO_PORTA.getCampo()));
		}
		
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_TELEFONE))) {
			condominio.setTelefone(rs.getString(CamposEnum.CAMPO_TELEFONE.getCampo()));
		}
		
		// getLong returns 0 for SQL NULL, so a total that criar stored as NULL comes back as 0
		// rather than null.
		InfoSistema dadosSistema = new InfoSistema();
		
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_TOTAL_USUARIOS))) {
			dadosSistema.setIdUsuario(rs.getLong(CamposEnum.CAMPO_TOTAL_USUARIOS.getCampo()));
		}
		
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_TOTAL_EVENTOS))) {
			dadosSistema.setIdEvento(rs.getLong(CamposEnum.CAMPO_TOTAL_EVENTOS.getCampo()));
		}
		
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_TOTAL_DISPOSITIVOS))) {
			dadosSistema.setIdDispositivo(rs.getLong(CamposEnum.CAMPO_TOTAL_DISPOSITIVOS.getCampo()));
		}
		
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_TOTAL_CHAVEIROS))) {
			dadosSistema.setIdChaveiro(rs.getLong(CamposEnum.CAMPO_TOTAL_CHAVEIROS.getCampo()));
		}
		
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_TOTAL_CONTROLES))) {
			dadosSistema.setIdControle(rs.getLong(CamposEnum.CAMPO_TOTAL_CONTROLES.getCampo()));
		}
		
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_TOTAL_TEMPLATES))) {
			dadosSistema.setIdTemplate(rs.getLong(CamposEnum.CAMPO_TOTAL_TEMPLATES.getCampo()));
		}
		
		condominio.setInfoSistema(dadosSistema);
		
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_NOME_MIP))) {
			condominio.setNomeMip(rs.getString(CamposEnum.CAMPO_NOME_MIP.getCampo()));
		}
		
		// The user object is attached even when all its fields stay unset. An entity read with
		// only some columns and then passed to alterar therefore takes its user branch and writes
		// back whatever the unread fields hold.
		UsuarioEntity usuario = new UsuarioEntity();
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_LOGIN_SISTEMA))) {
			usuario.setLogin(rs.getString(CamposEnum.CAMPO_LOGIN_SISTEMA.getCampo()));
		}
		
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_SENHA))) {
			usuario.setSenhaSoftware(rs.getString(CamposEnum.CAMPO_SENHA.getCampo()));
		}
		
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_LOGIN_ID))) {
			usuario.setId(rs.getLong(CamposEnum.CAMPO_LOGIN_ID.getCampo()));
		}
		
		condominio.setUsuarioLogado(usuario);
		
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_CONECTADO))) {
			condominio.setConectado(rs.getBoolean(CamposEnum.CAMPO_CONECTADO.getCampo()));
		}

		
		System.out.println(condominio);

		return condominio;
	}

	/**
	 * Sets conectar_automaticamente for dado's row. With the flag true, it first sets every other
	 * row to the opposite of dado's value, then sets dado's row to that value; with a true value,
	 * at most one row is left set to connect automatically. With the flag false, only dado's row
	 * changes. The flag only chooses the SQL text; the value written comes from dado itself.
	 */
	public void alterarConectarAutomaticamente(Connection conn, CondominioEntity dado, boolean isConectarAutomaticamente) throws SQLException {
		String sql = "";
		if (isConectarAutomaticamente) {
			// Two statements share one prepared statement, which relies on the driver accepting
			// semicolon-separated statements; their four placeholders are numbered across both.
			sql = " Update condominios set conectar_automaticamente = ? where id NOT IN (?); Update condominios set conectar_automaticamente = ? where id IN (?);";
		}else {
			sql = " Update condominios set conectar_automaticamente=? where id IN (?);";
		}			

		PreparedStatement ps = conn.prepareStatement(sql);
		try {

		int i = 1;
		if (isConectarAutomaticamente) {
			ps.setBoolean(i++, !dado.isConectarAutomaticamente());
			ps.setLong(i++, dado.getId());
		}
		
		// These two binds serve the last statement in either form: they are parameters 3 and 4
		// when the flag is true, and 1 and 2 when it is false.
		ps.setBoolean(i++, dado.isConectarAutomaticamente());
		ps.setLong(i++, dado.getId());		

		System.out.println("SQL:" + ps);

		ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * With a positive id, deletes that condominio and the rows linked to it by fk_condominio_id in
	 * its configuration, holiday and timing tables. With a null dado, or a null, zero or negative
	 * id, it empties all these tables plus configuracoes_software. It then inserts a fresh
	 * configuracoes_software row with id 1, so after the reset that table holds one default row.
	 */
	@Override
	public void limparTabelas(Connection conn, CondominioEntity dado) throws SQLException {
		
		String sql = "";
		PreparedStatement ps = null;
		try {
		
		if (dado != null && dado.getId() != null && dado.getId() > 0) {
			// Seventeen statements each take the same id, so seventeen setLong calls follow;
			// adding or removing a table means changing both together.
			sql = "DELETE FROM condominios where id = ?; "
					+ "DELETE FROM configuracoes where fk_condominio_id = ?; "
					+ "DELETE FROM configuracoes_labels where fk_condominio_id = ?; "
					+ "DELETE FROM configuracoes_panico where fk_condominio_id = ? ; "
					+ "DELETE FROM configuracoes_porteiro_alerta where fk_condominio_id = ?; "
					+ "DELETE FROM configuracoes_sensor_porta_aberta where fk_condominio_id = ?; "
					+ "DELETE FROM configuracoes_teclas_mip where fk_condominio_id = ?; "
					+ "DELETE FROM configuracoes_tempo_fechadura where fk_condominio_id = ?; "
					+ "DELETE FROM configuracoes_rede_ipv4 where fk_condominio_id = ?; "
					+ "DELETE FROM configuracoes_rede_ipv6 where fk_condominio_id = ?; "
					+ "DELETE FROM configuracoes_rede_ddns where fk_condominio_id = ?; "
					+ "DELETE FROM configuracoes_rede_mqtt where fk_condominio_id = ?; "
					+ "DELETE FROM configuracoes_rede_sntp where fk_condominio_id = ?; "
					+ "DELETE FROM configuracoes_rede_mip_cliente where fk_condominio_id = ?; "
					+ "DELETE FROM feriados where fk_condominio_id = ?; "
					+ "DELETE FROM configuracoes_software_teclas where fk_condominio_id = ?; "
					+ "DELETE FROM tempos_arquivos where fk_condominio_id = ?;";
			ps = conn.prepareStatement(sql);
			int i = 1;
			ps.setLong(i++, dado.getId());
			ps.setLong(i++, dado.getId());
			ps.setLong(i++, dado.getId());
			ps.setLong(i++, dado.getId());
			ps.setLong(i++, dado.getId());
			ps.setLong(i++, dado.getId());
			ps.setLong(i++, dado.getId());
			ps.setLong(i++, dado.getId());
			ps.setLong(i++, dado.getId());
			ps.setLong(i++, dado.getId());
			ps.setLong(i++, dado.getId());
			ps.setLong(i++, dado.getId());
			ps.setLong(i++, dado.getId());
			ps.setLong(i++, dado.getId());
			ps.setLong(i++, dado.getId());
			ps.setLong(i++, dado.getId());
			// The last bind uses i without incrementing it, which fills placeholder 17.
			ps.setLong(i, dado.getId());
		} else {
			sql = "DELETE FROM condominios; "
					+ "DELETE FROM configuracoes; "
					+ "DELETE FROM configuracoes_labels; "
					+ "DELETE FROM configuracoes_panico; "
					+ "DELETE FROM configuracoes_porteiro_alerta; "
					+ "DELETE FROM configuracoes_sensor_porta_aberta; "
					+ "DELETE FROM configuracoes_teclas_mip; "
					+ "DELETE FROM configuracoes_tempo_fechadura; "
					+ "DELETE FROM configuracoes_rede_ipv4; "
					+ "DELETE FROM configuracoes_rede_ipv6; "
					+ "DELETE FROM configuracoes_rede_ddns; "
					+ "DELETE FROM configuracoes_rede_mqtt; "
					+ "DELETE FROM configuracoes_rede_sntp; "
					+ "DELETE FROM configuracoes_rede_mip_cliente; "
					+ "DELETE FROM feriados; "
					+ "DELETE FROM configuracoes_software; "
					+ "DELETE FROM configuracoes_software_teclas; "
					+ "DELETE FROM tempos_arquivos; "
					+ "INSERT INTO configuracoes_software(id, data_registro, status, quantidade_eventos, tempo_inatividade, mover_primeiro_plano, tempo_tela_inicio, horario_verao) "
					+ "VALUES (1, now(), 0, 10, 30, TRUE, 10, FALSE);";
					
			ps = conn.prepareStatement(sql);
		}

		System.out.println("SQL:" + ps);

		// One executeUpdate call runs the whole chain of statements, and its returned count is
		// ignored.
		ps.executeUpdate();
		} finally {
			if (ps != null) {
				ps.close();
			}
		}
	}

	/**
	 * Returns the largest id in condominios. MAX on an empty table yields one row holding SQL
	 * NULL, which getLong turns into 0, so an empty table also gives 0. The null check after the
	 * loop covers a result with no rows at all.
	 */
	@Override
	public Long buscarUltimoId(Connection conn, CondominioEntity dado) throws SQLException {
		Long ultimoID = null;
		String sql = "SELECT MAX(ID) FROM condominios; ";
		PreparedStatement ps = conn.prepareStatement(sql);
		try {

		System.out.println("SQL:" + ps);
		ResultSet rs = ps.executeQuery();

		while (rs.next()) {
			ultimoID = rs.getLong(1);
		}
		
		if (ultimoID == null) {
			ultimoID = 0L;		
		}

		rs.close();
		} finally {
			ps.close();
		}
		return ultimoID;
	}

	// Accepts only a comma separated list of column names, each with an optional direction
	private static String validarOrdenacao(String ordem) {
		// split with limit -1 keeps empty pieces, so a trailing comma, as in nome, yields an empty
		// item that fails the pattern. Each item must be a column name, optionally
		// table-qualified, then optionally ASC or DESC and NULLS FIRST or LAST, in any case. For
		// example, nome desc, id passes, and nome + 1 does not.
		for (String item : ordem.split(",", -1)) {
			if (!item.trim().matches("(?i)[a-z_][a-z0-9_]*(\\.[a-z_][a-z0-9_]*)?(\\s+(asc|desc))?(\\s+nulls\\s+(first|last))?")) {
				throw new IllegalArgumentException("Ordenacao invalida: " + ordem);
			}
		}
		// Once every item passes, the original text is returned unchanged.
		return ordem;
	}

	// Doubles single quotes so a value cannot close the SQL string literal it is placed in
	private static String escaparTexto(String texto) {
		// A null value passes through as null.
		if (texto == null) {
			return null;
		}
		// Each quote becomes two: it's becomes it''s, which SQL reads back as it's inside a quoted
		// literal.
		return texto.replace("'", "''");
	}
}
