/*
 * Stores image bytes in the fotos table, with each row scoped to a condominium by
 * fk_condominio_id. It supports insert, lookup by id, update, row deletion, highest id and row
 * count. The database assigns the id on insert. montaObjeto has two reading modes: buscarPorId
 * uses the one that reads the table's own status and foto columns, and the default mode reads
 * foto_status and foto_foto instead.
 */
package br.com.pelretra.mipethernet.entity.dao;

import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.FotoEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public class FotoDAO extends BaseDAO<FotoEntity> {

	/**
	 * RETURNING id makes the INSERT produce a result row, so executeQuery is used and the
	 * generated id is written back into the entity passed in. The registration date, status and
	 * condominium are dereferenced without checks and must be set.
	 */
	@Override
	public void criar(Connection conn, FotoEntity dado) throws SQLException {
		final String sql = "INSERT INTO fotos(data_registro, status , foto, fk_condominio_id) VALUES (?, ?, ?, ? ) RETURNING id ";
		final PreparedStatement ps = conn.prepareStatement(sql);
		try {

		int i = 1;
		ps.setTimestamp(i++, new Timestamp(dado.getDataRegistro().getTime()));
		ps.setInt(i++, dado.getStatus().getValor());
		ps.setBytes(i++, dado.getFoto());			
		ps.setLong(i++, dado.getCondominio().getId());
		System.out.println("SQL:" + ps);
		
		ResultSet rs = ps.executeQuery();
		if (rs.next())
			dado.setId(rs.getLong("id"));
		
		rs.close();
		} finally {
		ps.close();
		}
	}

	/**
	 * montaObjeto runs in backup mode here, so the plain status and foto columns returned by
	 * SELECT * are read. An empty FotoEntity is returned when no row matches.
	 */
	@Override
	public FotoEntity buscarPorId(Connection conn, FotoEntity dado) throws SQLException {
		final String sql = "Select * from fotos where id = ? and fk_condominio_id = ? LIMIT 1";
		final PreparedStatement ps = conn.prepareStatement(sql);
		try {
		int i = 1;
		ps.setLong(i++, dado.getId());
		ps.setLong(i++, dado.getCondominio().getId());
		
		System.out.println("SQL:" + ps);
		final ResultSet rs = ps.executeQuery();
		FotoEntity foto = new FotoEntity();
		while (rs.next())
			foto = montaObjeto(rs, null, true);
		
		rs.close();
		return foto;
		} finally {
		ps.close();
		}
	}

	@Override
	public List<FotoEntity> buscarPorCriterio(Connection conn, List<CamposEnum> campos, Map<String, Object> criterios) throws SQLException {
		return null;
	}

	/**
	 * The WHERE values are bound after the three SET values because they follow them in the SQL;
	 * the registration date must be non-null.
	 */
	@Override
	public void alterar(Connection conn, FotoEntity dado) throws SQLException {
		final String sql = "UPDATE fotos set data_registro = ?, status = ? , foto = ? where id = ? and fk_condominio_id = ?";
		final PreparedStatement ps = conn.prepareStatement(sql);
		
		int i = 1;
		ps.setTimestamp(i++, new Timestamp(dado.getDataRegistro().getTime()));
		ps.setInt(i++, dado.getStatus().getValor());
		ps.setBytes(i++, dado.getFoto());		
		ps.setLong(i++, dado.getId());
		ps.setLong(i++, dado.getCondominio().getId());
		
		System.out.println("SQL:" + ps);
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * The row is removed outright, limited to the entity's condominium, so a row with the same id
	 * in another condominium is left alone.
	 */
	@Override
	public void apagar(Connection conn, FotoEntity dado) throws SQLException {
		final String sql = "Delete from fotos where id = ? and fk_condominio_id = ?";
		final PreparedStatement ps = conn.prepareStatement(sql);
		
		int i = 1;
		ps.setLong(i++, dado.getId());
		ps.setLong(i++, dado.getCondominio().getId());
		
		System.out.println("SQL:" + ps);
		ps.executeUpdate();
		ps.close();
	}

	@Override
	public String montaSQL(List<CamposEnum> campos, Map<String, Object> criterios) {
		return "";
	}

	@Override
	public FotoEntity montaObjeto(ResultSet rs, List<CamposEnum> campos) throws SQLException {
		return montaObjeto(rs, campos, false);		
	}
	
	/**
	 * The entity is filled only when the row's id is positive; otherwise an empty FotoEntity is
	 * returned. The backup flag picks the column names: true reads status and foto, false reads
	 * foto_status and foto_foto. The result set must carry the names of the chosen mode, or the
	 * lookup throws.
	 */
	public FotoEntity montaObjeto(ResultSet rs, List<CamposEnum> campos, boolean backup) throws SQLException {
		final FotoEntity foto = new FotoEntity();
		if (rs.getLong("id") > 0L) {
			// Backup
			if (backup) {
				foto.setStatus(StatusSistema.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));
				foto.setFoto(rs.getBytes("foto"));
			} else {
				foto.setStatus(foto.getStatus(rs.getInt("foto_status")));
				foto.setFoto(rs.getBytes("foto_foto"));								
			}
			
			foto.setDataRegistro(rs.getTimestamp("data_registro"));
			foto.setId(rs.getLong("id"));
			final CondominioEntity condominio = new CondominioEntity();
			condominio.setId(rs.getLong(CamposEnum.CAMPO_CONDOMINIO_ID.getCampo()));
			foto.setCondominio(condominio);
		}		
		
		return foto;
	}
	
	/**
	 * An empty condominium yields 0, since MAX returns one NULL row and getLong maps NULL to 0.
	 */
	@Override
	public Long buscarUltimoId(Connection conn, CondominioEntity dado) throws SQLException {
		Long ultimoID = null;
		
		final String sql = "SELECT MAX(ID) FROM fotos where fk_condominio_id = ?; ";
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
	 * COUNT(*) returns exactly one row, so the result is the number of photos in the condominium,
	 * 0 when there are none. Here the variable ultimoID holds that count.
	 */
	@Override
	public Long buscarQuantidade(Connection conn, CondominioEntity dado) throws SQLException {
		Long ultimoID = null;

		final StringBuilder sql = new StringBuilder("SELECT Count(*) FROM fotos where fk_condominio_id = ?; ");
		final PreparedStatement ps = conn.prepareStatement(sql.toString());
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
}
