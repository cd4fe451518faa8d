/*
 * Reads and writes rows of the feriados table through JDBC, with each row scoped to a condominium
 * by fk_condominio_id. Single-row operations bind parameters in the same order as the columns
 * named in their SQL. buscarPorCriterio builds its query text with montaSQL and turns each row
 * into an entity with montaObjeto, passing the same field list to both so the entity only reads
 * columns the query selected. Methods that take a connection use the one the caller supplies and
 * never close it; they close only the statements and result sets they open.
 */
package br.com.pelretra.mipethernet.entity.dao;

import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.enums.CriteriosEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.FeriadoEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class FeriadoDAO extends BaseDAO<FeriadoEntity> {

	/**
	 * The id comes from the entity rather than being generated by the database, so the caller must
	 * supply a value. Status and condominium are dereferenced without checks, while a null
	 * registration or holiday date is stored as SQL NULL.
	 */
	@Override
	public void criar(Connection conn, FeriadoEntity dado) throws SQLException {
		final String sql = "INSERT INTO feriados(id, data_registro, status, nome, data_feriado, fk_condominio_id) VALUES (?, ?, ?, ?, ?, ?) ";
		final PreparedStatement ps = conn.prepareStatement(sql);
		try {

		// The index i advances after each bind, so the set calls must follow the column list of
		// the INSERT exactly; adding or moving one bind shifts every later parameter.
		int i = 1;
		ps.setLong(i++, dado.getId());		
		
		if (dado.getDataRegistro() != null) {
			ps.setTimestamp(i++, new Timestamp(dado.getDataRegistro().getTime()));
		} else {
			ps.setNull(i++, Types.TIMESTAMP);
		}

		ps.setInt(i++, dado.getStatus().getValor());
		ps.setString(i++, dado.getNome());
		
		if (dado.getDataFeriado() != null) {
			// The value is bound as a SQL DATE, so the column keeps the day; montaObjeto later
			// rebuilds a Date from that day.
			ps.setDate(i++, new Date(dado.getDataFeriado().getTime()));
		} else {
			ps.setNull(i++, Types.DATE);
		}
		
		ps.setLong(i++, dado.getCondominio().getId());
		
		System.out.println("SQL:" + ps);

		ps.executeUpdate();

		} finally {
			ps.close();
		}
	}

	/**
	 * The query matches on both id and condominium, so an id belonging to another condominium
	 * finds nothing. When no row matches, the loop never runs and the caller gets a new, empty
	 * FeriadoEntity rather than null. The null field list makes montaObjeto read every column that
	 * SELECT * returns.
	 */
	@Override
	public FeriadoEntity buscarPorId(Connection conn, FeriadoEntity dado) throws SQLException {
		final String sql = "Select * from feriados where id = ? and fk_condominio_id = ? LIMIT 1";
		final PreparedStatement ps = conn.prepareStatement(sql);
		int i = 1;
		ps.setLong(i++, dado.getId());
		ps.setLong(i++, dado.getCondominio().getId());
		
		final ResultSet rs = ps.executeQuery();
		System.out.println("SQL:" + ps);
		
		FeriadoEntity feriado = new FeriadoEntity();
		while (rs.next()) {
			feriado = montaObjeto(rs, null);
		}

		rs.close();
		ps.close();		
		
		return feriado;		
	}

	/**
	 * The same campos list goes to montaSQL and montaObjeto: one selects those columns plus id and
	 * data_registro, the other reads only the matching ones, so they must agree or a ResultSet
	 * lookup throws for the missing column. The method returns an empty list when nothing matches.
	 */
	@Override
	public List<FeriadoEntity> buscarPorCriterio(Connection conn, List<CamposEnum> campos, Map<String, Object> criterios) throws SQLException {
		final List<FeriadoEntity> lista = new ArrayList<>();
		
		final String sql = montaSQL(campos, criterios);		
		final PreparedStatement ps = conn.prepareStatement(sql);		
		System.out.println("SQL:" + ps);
		
		try {
		final ResultSet rs = ps.executeQuery();
		try {
		while (rs.next()) {
			FeriadoEntity feriado = montaObjeto(rs, campos);
			lista.add(feriado);			
		}
		
		} finally {
		rs.close();
		}
		} finally {
		ps.close();
		}
		
		return lista;
	}

	/**
	 * Every editable column is rewritten for the row identified by id and condominium; the
	 * condominium itself is never changed. The WHERE values are bound last because they follow the
	 * SET list in the SQL.
	 */
	@Override
	public void alterar(Connection conn, FeriadoEntity dado) throws SQLException {
		final String sql = "UPDATE feriados set data_registro = ?, status = ?, nome = ?, data_feriado = ? where id = ? and fk_condominio_id = ? ";
		final PreparedStatement ps = conn.prepareStatement(sql);
		
		int i = 1;		
		if (dado.getDataRegistro() != null) {
			ps.setTimestamp(i++, new Timestamp(dado.getDataRegistro().getTime()));
		} else {
			ps.setNull(i++, Types.TIMESTAMP);
		}
		
		ps.setInt(i++, dado.getStatus().getValor());
		ps.setString(i++, dado.getNome());
		
		if (dado.getDataFeriado() != null) {
			ps.setDate(i++, new Date(dado.getDataFeriado().getTime()));
		} else {
			ps.setNull(i++, Types.DATE);
		}
		
		ps.setLong(i++, dado.getId());
		ps.setLong(i++, dado.getCondominio().getId());
		
		System.out.println("SQL:" + ps);
		
		ps.executeUpdate();
				
		ps.close();		
	}

	/**
	 * No row is removed. The call goes to alterar, so the row is rewritten with the entity's
	 * current fields, and whatever status the caller set beforehand is what records the deletion.
	 */
	@Override
	public void apagar(Connection conn, FeriadoEntity dado) throws SQLException {
		alterar(conn, dado);		
	}

	/**
	 * MAX yields one row even when the condominium has no holidays, holding a SQL NULL that
	 * getLong turns into 0. An empty condominium therefore returns 0; with ids 3 and 7 the method
	 * returns 7.
	 */
	@Override
	public Long buscarUltimoId(Connection conn, CondominioEntity dado) throws SQLException {				
		Long ultimoID = null;
		
		final String sql = "SELECT MAX(ID) FROM feriados where fk_condominio_id = ?; ";
		final PreparedStatement ps = conn.prepareStatement(sql);
		
		int i = 1;
		ps.setLong(i++, dado.getId());

		System.out.println("SQL:" + ps);
		
		final ResultSet rs = ps.executeQuery();		
		while (rs.next())
			ultimoID = rs.getLong(1);

		if (ultimoID == null)
			ultimoID = 0L;
		
		rs.close();
		ps.close();
		
		return ultimoID;
	}

	/**
	 * Returns the id of a row with status 1 in the condominium, or -1 when none exists. With
	 * several such rows the loop keeps the last one read, and the query has no ORDER BY, so which
	 * id is returned depends on the order the database produces.
	 */
	public Long buscarFeriadoInativo(Connection conn, CondominioEntity dado) throws SQLException {
		Long ultimoID = null;
		
		final String sql = "SELECT id FROM feriados where fk_condominio_id = ? and status = 1; ";
		final PreparedStatement ps = conn.prepareStatement(sql);
		
		int i = 1;
		ps.setLong(i++, dado.getId());

		System.out.println("SQL:" + ps);
		
		final ResultSet rs = ps.executeQuery();		
		while (rs.next())
			ultimoID = rs.getLong(1);

		if (ultimoID == null)
			ultimoID = -1L;
		
		rs.close();
		ps.close();
		
		return ultimoID;
	}	
	
	/**
	 * Builds the query by string concatenation, starting from WHERE 1=1 so that every criterion
	 * can be appended with AND. Numbers are written as literals, and strings are wrapped in single
	 * quotes after each quote inside them is doubled.
	 */
	@Override
	public String montaSQL(List<CamposEnum> campos, Map<String, Object> criterios) {
		final StringBuilder sql = new StringBuilder();
		
		// With a field list, id and data_registro are always selected first, and CAMPO_ID is
		// skipped in the loop so id is not listed twice. For example, [CAMPO_ID, CAMPO_NOME] gives
		// SELECT id, data_registro followed by the name column.
		if (campos != null && !campos.isEmpty()) {
			sql.append("SELECT id, data_registro");			
			for (CamposEnum campo : campos) {
				if (campo != CamposEnum.CAMPO_ID)
					sql.append(", " + campo.getCampo());												
			}		
			sql.append(" FROM feriados WHERE 1=1 ");
		} else {
			sql.append("SELECT * FROM feriados WHERE 1=1 ");			
		}		
		
		// With no criteria at all, the query falls back to rows with status 0 ordered by id, and
		// none of the filters, ordering or limit below are applied.
		if (criterios != null && !criterios.isEmpty()) {			
			if (criterios.containsKey(CriteriosEnum.CRITERIO_ID.getCriterio())) {				
				final Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_ID.getCriterio());
				if (campoLong != null)
					sql.append(" AND " + CamposEnum.CAMPO_ID.getCampo() + " = " + campoLong);			
			}
			
			if (criterios.containsKey(CriteriosEnum.CRITERIO_ID_DIFERENTE.getCriterio())) {				
				final Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_ID_DIFERENTE.getCriterio());
				if (campoLong != null)
					sql.append(" AND " + CamposEnum.CAMPO_ID.getCampo() + " != " + campoLong);			
			}
			
			if (criterios.containsKey(CriteriosEnum.CRITERIO_STATUS.getCriterio())) {
				// The status criterion must be a StatusSistema, and its ordinal() is the number
				// written into the comparison.
				final Integer campoInt = ((StatusSistema) criterios.get(CriteriosEnum.CRITERIO_STATUS.getCriterio())).ordinal();
				if (campoInt != null)
					sql.append(" AND " + CamposEnum.CAMPO_STATUS.getCampo() + " = " + campoInt);			
			}			
			
			if (criterios.containsKey(CriteriosEnum.CRITERIO_STATUS_DIFERENTE.getCriterio())) {
				final Integer campoInt = ((StatusSistema) criterios.get(CriteriosEnum.CRITERIO_STATUS_DIFERENTE.getCriterio())).ordinal();
				if (campoInt != null)
					sql.append(" AND " + CamposEnum.CAMPO_STATUS.getCampo() + " != " + campoInt);			
			}			
			
			// When the CRITERIO_BUSCA_DADOS key is present, whatever its value, the name filters
			// are joined with OR inside one parenthesised group instead of being ANDed. If neither
			// name criterion holds a non-empty string, the group is just (1=0 ), which is false,
			// and the query returns no rows.
			if (criterios.containsKey(CriteriosEnum.CRITERIO_BUSCA_DADOS.getCriterio())) {
				// Neutral first term so each following condition can start with OR
				sql.append(" AND (1=0");
				
				if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio())) {
					final String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio());
					// ilike makes this a case-insensitive substring match. Doubling quotes turns
					// it's into it''s, which keeps the value inside the string literal.
					if (campoString != null && !campoString.isEmpty())
						sql.append(" OR nome ilike '%" + campoString.replace("'", "''") + "%'");
				}
				
				if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME.getCriterio())) {
					final String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME.getCriterio());
					if (campoString != null && !campoString.isEmpty())
						sql.append(" OR nome = '" + campoString.replace("'", "''") + "'");
				}					
				
				sql.append(" ) ");				
			} else {
			
				if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio())) {
					final String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio());
					if (campoString != null && !campoString.isEmpty())
						sql.append(" AND nome ilike '%" + campoString.replace("'", "''") + "%'");
				}
				
				if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME.getCriterio())) {
					final String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME.getCriterio());
					if (campoString != null && !campoString.isEmpty())
						sql.append(" AND nome = '" + campoString.replace("'", "''") + "'");
				}
			}
			
			if (criterios.containsKey(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio())) {				
				final Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio());
				// A condominium id of 0 or less adds no filter, so the query then spans all
				// condominiums.
				if (campoLong != null && campoLong > 0L)
					sql.append(" AND " + CamposEnum.CAMPO_CONDOMINIO_ID.getCampo() + " = " + campoLong);			
			}
			
			// ORDER BY comes after every WHERE condition and before LIMIT, as SQL requires. The
			// text is inserted as it stands, so it must first pass ordemValida; if rejected, it is
			// dropped silently.
			if (criterios.containsKey(CriteriosEnum.CRITERIO_ORDEM.getCriterio())) {
				final String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_ORDEM.getCriterio());
				if (campoString != null && !campoString.isEmpty() && ordemValida(campoString))
					sql.append(" ORDER BY " + campoString);
			}
			
			if (criterios.containsKey(CriteriosEnum.CRITERIO_LIMITE.getCriterio())) {
				final Integer campoInt = (Integer) criterios.get(CriteriosEnum.CRITERIO_LIMITE.getCriterio());
				if (campoInt != null && campoInt > 0)			
					sql.append(" LIMIT " + campoInt);
			}	
		} else {			
			sql.append(" AND status = 0 ORDER BY id");
		}
		
		return sql.toString();
	}

	/**
	 * Accepts a comma-separated list in which each term is a column name, optionally followed by
	 * ASC or DESC, compared case-insensitively. The name must be id, data_registro or the column
	 * of some CamposEnum constant. For example, "id DESC, data_registro" splits into [id, DESC]
	 * and [data_registro], and both are accepted. "id DESC NULLS" has three words and returns
	 * false. A single failing term rejects the whole string.
	 */
	private static boolean ordemValida(String ordem) {
		for (String termo : ordem.split(",")) {
			final String[] partes = termo.trim().split("\\s+");
			if (partes.length == 0 || partes.length > 2)
				return false;
			if (partes.length == 2 && !partes[1].equalsIgnoreCase("ASC") && !partes[1].equalsIgnoreCase("DESC"))
				return false;
			boolean conhecido = partes[0].equalsIgnoreCase("id") || partes[0].equalsIgnoreCase("data_registro");
			for (CamposEnum c : CamposEnum.values()) {
				if (c.getCampo() != null && c.getCampo().equalsIgnoreCase(partes[0]))
					conhecido = true;
			}
			if (!conhecido)
				return false;
		}
		return true;
	}

	/**
	 * campo is true when no field list is given, which matches SELECT *, so every column is read.
	 * id and data_registro are read unconditionally because montaSQL always selects them. The
	 * condominium is a new entity holding only its id.
	 */
	@Override
	public FeriadoEntity montaObjeto(ResultSet rs, List<CamposEnum> campos) throws SQLException {
		final FeriadoEntity feriado = new FeriadoEntity();
		boolean campo = campos == null || campos.isEmpty();
		
		feriado.setId(rs.getLong("id"));
		feriado.setDataRegistro(rs.getTimestamp("data_registro"));
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_STATUS)))
			feriado.setStatus(StatusSistema.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_NOME)))
			feriado.setNome(rs.getString(CamposEnum.CAMPO_NOME.getCampo()));
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_DATA_FERIADO))) {
			if (rs.getDate(CamposEnum.CAMPO_DATA_FERIADO.getCampo()) != null) {			
				// Only the year, month and day are copied from the stored date into a Calendar
				// created at the current moment. The returned date therefore carries the current
				// time of day in the default time zone.
				final Calendar dataFeriadoBanco = Calendar.getInstance();
				dataFeriadoBanco.setTime(rs.getDate(CamposEnum.CAMPO_DATA_FERIADO.getCampo()));
				
				final Calendar dataFeriado = Calendar.getInstance();
				dataFeriado.set(Calendar.MONTH, dataFeriadoBanco.get(Calendar.MONTH));
				dataFeriado.set(Calendar.DAY_OF_MONTH, dataFeriadoBanco.get(Calendar.DAY_OF_MONTH));	
				dataFeriado.set(Calendar.YEAR, dataFeriadoBanco.get(Calendar.YEAR));
				feriado.setDataFeriado(dataFeriado.getTime());
			} else {
				feriado.setDataFeriado(null);
			}		
		}
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_CONDOMINIO_ID))) {
			final CondominioEntity condominio = new CondominioEntity();
			condominio.setId(rs.getLong(CamposEnum.CAMPO_CONDOMINIO_ID.getCampo()));
			feriado.setCondominio(condominio);
		}
		
		return feriado;
	}
}
