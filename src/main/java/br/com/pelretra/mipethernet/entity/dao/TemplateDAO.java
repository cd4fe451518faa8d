/*
 * Stores and reads template records in the templates_digital table, where every row is scoped by a
 * condominium id and may carry vehicle text, a user link and a photo link. Single-row methods bind
 * values to placeholders in a fixed positional order. buscarPorCriterio builds its query through
 * montaSQL, with values written into the text, and then maps each row with montaObjeto. The same
 * campos list drives both the selected columns and the fields that get read, so the two must stay
 * in step. Each method prepares, runs and closes its own statement on the caller's connection and
 * never commits or closes the connection itself.
 */
package br.com.pelretra.mipethernet.entity.dao;

import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.enums.CriteriosEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.FotoEntity;
import br.com.pelretra.mipethernet.entity.model.TemplateEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.model.VeiculoEntity;
import br.com.pelretra.mipethernet.sdk.model.Template;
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
 * Implements the BaseDAO operations for TemplateEntity. Removal comes in two forms: apagar and
 * apagarEntreIDs mark rows with status 1 and delete their photos, while apagarTemplatesSGA and
 * limparTabelas delete the template rows outright.
 */
public class TemplateDAO extends BaseDAO<TemplateEntity> {

	@Override
	public void criar(Connection conn, TemplateEntity dado) throws SQLException {
		// The fifteen placeholders follow the column list in order, and the set calls below must
		// fill them in that same order.
		String sql = "INSERT INTO templates_digital"
				+ "(id, data_registro, status, codigo, tamanho_codigo, tipo_template, template_codigo_hexa,"
				+ "tipo_dispositivo_template, veiculo_modelo, veiculo_marca, veiculo_placa, veiculo_cor, "
				+ "fk_usuario_id, fk_foto_id, fk_condominio_id) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
		PreparedStatement ps = conn.prepareStatement(sql);
		
		// Starts at 1 and advances on every set call. Each branch below binds the same number of
		// values as its alternative, so the later positions stay aligned.
		int i = 1;
		
		ps.setLong(i++, dado.getId());
		// The registration date is required; a null date fails here before anything is written.
		ps.setTimestamp(i++, new Timestamp(dado.getDataRegistro().getTime()));
		ps.setInt(i++, dado.getStatus().getValor());
		ps.setLong(i++, dado.getCodigoTemplate());
		ps.setInt(i++, dado.getTamanhoCodigo());		
		// Stores the enum ordinal, so reordering the TipoTemplate constants would change how
		// existing rows read back through getTipoSelecionado in montaObjeto.
		ps.setInt(i++, dado.getTipoTemplate().ordinal());
		ps.setString(i++, dado.getCodigoTemplateHexa());
		
		// A template with no device type is stored with the DISPOSITIVO_ZK ordinal rather than
		// NULL.
		if (dado.getTipoDispositivoTemplate() != null) {
			ps.setInt(i++, dado.getTipoDispositivoTemplate().ordinal());
		} else {
			ps.setInt(i++, Template.TipoDispositivoTemplate.DISPOSITIVO_ZK.ordinal());
		}
			
		// Without a vehicle, the four vehicle columns get typed NULLs so that the placeholder
		// count still matches.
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
		// The user foreign key is bound only when the template id is above 1. Ids 0 and 1 store
		// NULL, and for those ids getUsuario is never called.
		if (dado.getId()>1) {
			ps.setLong(i++, dado.getUsuario().getId());
		} else {
			ps.setNull(i++, Types.BIGINT);
		}
		
		// A template without a photo binds NULL to fk_foto_id.
		if (dado.getFoto() != null) {
			ps.setObject(i++, dado.getFoto().getId(), Types.BIGINT);
		} else {
			ps.setNull(i++, Types.BIGINT);
		}
				
		// The condominium is required, and its id fills the last placeholder.
		ps.setLong(i++, dado.getCondominio().getId());
		
		// Every method in this class prints its statement to standard output before running it.
		System.out.println("SQL:" + ps);
		
		ps.executeUpdate();
		ps.close();
	}

	@Override
	public TemplateEntity buscarPorId(Connection conn, TemplateEntity dado) throws SQLException {
		String sql = "";
		PreparedStatement ps = null;
		int i = 1;

		// Id 1 takes a narrow path: four columns with no joins, mapped with only CAMPO_ID.
		// montaObjeto then fills id and data_registro and attaches empty vehicle and user objects.
		if (dado.getId() == 1L) {
			sql = "Select template.id, template.data_registro, template.tamanho_codigo,template.template_codigo_hexa from templates_digital as template where template.id = ? and template.fk_condominio_id = ? LIMIT 1";
			ps = conn.prepareStatement(sql);

			ps.setLong(i++, dado.getId());
			ps.setLong(i, dado.getCondominio().getId());
		} else { 
			// Every other id joins fotos and usuarios within the same condominium. The aliases
			// usuario_nome, foto_id, foto_status and foto_foto are the names montaObjeto reads
			// under CAMPO_TODOS_DADOS.
			sql = "Select template.* ,usuario.nome as usuario_nome, foto.id as foto_id, foto.status as foto_status, foto.foto as foto_foto from templates_digital as template left join fotos as foto on template.fk_foto_id = foto.id and template.fk_condominio_id = foto.fk_condominio_id left join usuarios as usuario on template.fk_usuario_id = usuario.id and template.fk_condominio_id = usuario.fk_condominio_id where template.id = ? and template.fk_condominio_id = ? LIMIT 1";
			ps = conn.prepareStatement(sql);

			ps.setLong(i++, dado.getId());
			ps.setLong(i++, dado.getCondominio().getId());
		}

		System.out.println("SQL:" + ps);

		ResultSet rs = ps.executeQuery();
		// When no row matches, the caller gets this blank entity, not null.
		TemplateEntity template = new TemplateEntity();

		// LIMIT 1 means this loop runs at most once.
		while (rs.next()) {
			if (dado.getId() == 1L) {
				List<CamposEnum> campos = new ArrayList<>();
				campos.add(CamposEnum.CAMPO_ID);
				template = montaObjeto(rs, campos);
			} else {
				template = montaObjeto(rs, Arrays.asList(CamposEnum.CAMPO_TODOS_DADOS));
			}
		}

		rs.close();
		ps.close();

		return template;
	}
	
	@Override
	public boolean buscarPeloCodigo(Connection conn, TemplateEntity dado) throws SQLException {
		// Only rows with status 0 count, so a code held only by rows marked with status 1 returns
		// false and can be used again.
		String sql = "Select id from  templates_digital where codigo = ? and fk_condominio_id = ? and status = 0 LIMIT 1";		
		boolean retorno = false;
		
		PreparedStatement ps = conn.prepareStatement(sql);		
		int i = 1;
			
		ps.setLong(i++, dado.getCodigoTemplate());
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
	public List<TemplateEntity> buscarPorCriterio(Connection conn, List<CamposEnum> campos, Map<String, Object> criterios) throws SQLException {
		List<TemplateEntity> lista = new ArrayList<TemplateEntity>();

		// The SQL already contains every criterion value, so the statement has no parameters to
		// bind.
		String sql = montaSQL(campos, criterios);
		PreparedStatement ps = conn.prepareStatement(sql);

		System.out.println("SQL:" + ps);

		ResultSet rs = ps.executeQuery();

		while (rs.next()) {
			// The same campos list is passed in, so only the columns montaSQL selected are read.
			// Asking for a column outside that list would make the ResultSet getter throw
			// SQLException.
			TemplateEntity template = montaObjeto(rs, campos);
			lista.add(template);
		}

		rs.close();
		ps.close();

		return lista;
	}

	@Override
	public void alterar(Connection conn, TemplateEntity dado) throws SQLException {
		// The WHERE clause pins both id and condominium, and fk_condominio_id is not in the SET
		// list, so an update never moves a row to another condominium. When no row matches, the
		// update count is ignored and nothing happens.
		String sql = "UPDATE templates_digital set data_registro = ?, status = ?, codigo = ?, tamanho_codigo = ?, tipo_template = ?, template_codigo_hexa = ?, "
				+ " tipo_dispositivo_template = ?, veiculo_modelo = ?, veiculo_marca = ?, veiculo_placa = ?, veiculo_cor = ?, fk_usuario_id = ?, fk_foto_id = ? "
				+ " where id = ? and fk_condominio_id = ? ";
		PreparedStatement ps = conn.prepareStatement(sql);

		int i = 1;

		// The placeholders are filled in the same order as in criar, minus the id. The two WHERE
		// keys come last.
		ps.setTimestamp(i++, new Timestamp(dado.getDataRegistro().getTime()));
		ps.setInt(i++, dado.getStatus().getValor());
		ps.setLong(i++, dado.getCodigoTemplate());
		ps.setInt(i++, dado.getTamanhoCodigo());		
		ps.setInt(i++, dado.getTipoTemplate().ordinal());
		ps.setString(i++, dado.getCodigoTemplateHexa());
		
		// A null device type falls back to DISPOSITIVO_ZK here as well, so saving an entity
		// without a type overwrites the stored type with that default.
		if (dado.getTipoDispositivoTemplate() != null) {
			ps.setInt(i++, dado.getTipoDispositivoTemplate().ordinal());
		} else {
			ps.setInt(i++, Template.TipoDispositivoTemplate.DISPOSITIVO_ZK.ordinal());
		}
		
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
		// Unlike criar, the user id is always bound here, so every updated template must carry a
		// non-null user.
		ps.setLong(i++, dado.getUsuario().getId());
		
		if (dado.getFoto() != null) {
			ps.setObject(i++, dado.getFoto().getId(), Types.BIGINT);
		} else {
			ps.setNull(i++, Types.BIGINT);
		}
		
		// Placeholders 14 and 15 are the WHERE keys.
		ps.setLong(i++, dado.getId());
		ps.setLong(i++, dado.getCondominio().getId());

		System.out.println("SQL:" + ps);
		
		ps.executeUpdate();
		ps.close();
	}

	@Override
	public void apagar(Connection conn, TemplateEntity dado) throws SQLException {
		// Two statements run in one call. The photo is deleted first, found through fk_foto_id.
		// The update then marks the template with status 1 and clears that link. In the opposite
		// order the subquery would find a NULL link and leave the photo behind.
		String sql = " Delete from fotos where id in (Select fk_foto_id from templates_digital where id = ? and fk_condominio_id= ? and fk_foto_id > 0);"
				+ " Update templates_digital set status = 1, fk_foto_id = NULL where id = ? and fk_condominio_id = ?; ";
		PreparedStatement ps = conn.prepareStatement(sql);

		int i = 1;

		// Placeholders 1 and 2 belong to the delete and placeholders 3 and 4 to the update, so the
		// same id and condominium are bound twice.
		ps.setLong(i++, dado.getId());
		ps.setLong(i++, dado.getCondominio().getId());
		
		ps.setLong(i++, dado.getId());
		ps.setLong(i++, dado.getCondominio().getId());

		System.out.println("SQL:" + ps);

		ps.executeUpdate();
		ps.close();
	}
	
	@Override
	public Long buscarUltimoId(Connection conn, CondominioEntity dado) throws SQLException {
		Long ultimoID = null;
		// MAX looks at rows of every status, including those marked with status 1.
		String sql = "SELECT MAX(ID) FROM templates_digital where fk_condominio_id = ?; ";
		PreparedStatement ps = conn.prepareStatement(sql);

		int i = 1;

		ps.setLong(i++, dado.getId());
		
		System.out.println("SQL:" + ps);

		ResultSet rs = ps.executeQuery();

		while (rs.next()) {
			// MAX over no matching rows still returns one row holding SQL NULL, which getLong
			// reads as 0. A condominium with no templates therefore yields 0.
			ultimoID = rs.getLong(1);
		}

		// Covers a result with no row at all, so the caller always gets a number.
		if (ultimoID == null) {
			ultimoID = 0L;
		}

		rs.close();
		ps.close();
		return ultimoID;
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escapaTexto(String texto) {
		return texto.replace("'", "''");
	}

	@Override
	public String montaSQL(List<CamposEnum> campos, Map<String, Object> criterios) {
		// Select-list rules: id and data_registro always come first, because montaObjeto always
		// reads them. CAMPO_CODIGO also pulls tamanho_codigo and template_codigo_hexa, because
		// montaObjeto reads those three together.
		StringBuilder sql = new StringBuilder();

		if (campos != null && !campos.isEmpty()) {
			sql.append("SELECT template.id, template.data_registro");
			for (CamposEnum campo : campos) {
				if (campo == CamposEnum.CAMPO_CODIGO) {
					sql.append(", template." + campo.getCampo() + ", template.tamanho_codigo, template.template_codigo_hexa");
				} else if (campo == CamposEnum.CAMPO_ID || campo == CamposEnum.CAMPO_DATA_REGISTRO || campo == CamposEnum.CAMPO_NOME || campo == CamposEnum.CAMPO_USUARIO_ID) {
					continue;
				} else {
					sql.append(", template." + campo.getCampo());
				}
			}

			// The usuarios table, aliased usuario, is joined only when a name or user id is
			// requested. Any criterion that refers to usuario.nome, cpf or rg needs one of those
			// two fields in campos, or the alias does not exist.
			if (campos.contains(CamposEnum.CAMPO_NOME) || campos.contains(CamposEnum.CAMPO_USUARIO_ID)) {
				sql.append(",template.fk_usuario_id, usuario.id as usuario_id, usuario.nome as usuario_nome FROM templates_digital as template left join usuarios as usuario on template.fk_usuario_id = usuario.id and template.fk_condominio_id = usuario.fk_condominio_id WHERE 1=1 ");
			} else {
				sql.append(" FROM templates_digital as template WHERE 1=1 ");
			}
		} else {
			// A null or empty campos list selects every template column, and montaObjeto maps that
			// as full data.
			sql.append("SELECT template.* FROM templates_digital as template WHERE 1=1 ");
		}

		// The fixed WHERE 1=1 lets every criterion below be appended as " AND ...", without
		// tracking whether it is the first one.
		if (criterios != null && !criterios.isEmpty()) {
			if (criterios.containsKey(CriteriosEnum.CRITERIO_ID.getCriterio())) {
				Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_ID.getCriterio());
				if (campoLong != null) {
					sql.append(" AND template." + CamposEnum.CAMPO_ID.getCampo() + " = " + campoLong);
				}
			}

			if (criterios.containsKey(CriteriosEnum.CRITERIO_ID_DIFERENTE.getCriterio())) {
				Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_ID_DIFERENTE.getCriterio());
				if (campoLong != null) {
					sql.append(" AND template." + CamposEnum.CAMPO_ID.getCampo() + " != " + campoLong);
				}
			}

			if (criterios.containsKey(CriteriosEnum.CRITERIO_STATUS.getCriterio())) {
				// The status criterion must hold a StatusSistema, and its ordinal is what gets
				// compared. Any other type fails the cast with ClassCastException.
				Integer campoInt = ((StatusSistema) criterios.get(CriteriosEnum.CRITERIO_STATUS.getCriterio())).ordinal();
				if (campoInt != null) {
					sql.append(" AND template." + CamposEnum.CAMPO_STATUS.getCampo() + " = " + campoInt);

					// With the join present, the user must have the same status. Because a
					// left-joined row with no user has NULL there, the comparison fails and such
					// templates are excluded.
					if (campos != null && (campos.contains(CamposEnum.CAMPO_NOME) || campos.contains(CamposEnum.CAMPO_USUARIO_ID))) {
						sql.append(" AND usuario." + CamposEnum.CAMPO_STATUS.getCampo() + " = " + campoInt);
					}
				}
			}

			if (criterios.containsKey(CriteriosEnum.CRITERIO_STATUS_DIFERENTE.getCriterio())) {
				Integer campoInt = ((StatusSistema) criterios.get(CriteriosEnum.CRITERIO_STATUS_DIFERENTE.getCriterio()))
						.ordinal();
				if (campoInt != null) {
					sql.append(" AND template." + CamposEnum.CAMPO_STATUS.getCampo() + " != " + campoInt);

					if (campos != null && (campos.contains(CamposEnum.CAMPO_NOME) || campos.contains(CamposEnum.CAMPO_USUARIO_ID))) {
						sql.append(" AND usuario." + CamposEnum.CAMPO_STATUS.getCampo() + " != " + campoInt);
					}
				}
			}

			// When CRITERIO_BUSCA_DADOS is present, each given text or code criterion becomes one
			// alternative in a single AND ( ... OR ... ) group. For example, a model "Gol" with
			// LIKE and a plate "ABC" give AND ( template.<model> ilike '%Gol%' OR template.<plate>
			// = 'ABC' ).
			if (criterios.containsKey(CriteriosEnum.CRITERIO_BUSCA_DADOS.getCriterio())) {
				sql.append(" AND (");
				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_MODELO.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_MODELO.getCriterio());
  					if (campoString != null && !campoString.isEmpty()) {
						// Each term ends in "OR" with no space after it. The trimming step after
						// the last term depends on that exact ending.
						sql.append(" template." + CamposEnum.CAMPO_VEICULO_MODELO.getCampo() + " = '" + escapaTexto(campoString) + "' " + "OR");
					}
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_MODELO_LIKE.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_MODELO_LIKE.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" template." + CamposEnum.CAMPO_VEICULO_MODELO.getCampo() + " ilike '%" + escapaTexto(campoString) + "%' " + "OR");
					}
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_MARCA.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_MARCA.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" template." + CamposEnum.CAMPO_VEICULO_MARCA.getCampo() + " = '" + escapaTexto(campoString) + "' " + "OR");
					}
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_MARCA_LIKE.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_MARCA_LIKE.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" template." + CamposEnum.CAMPO_VEICULO_MARCA.getCampo() + " ilike '%" + escapaTexto(campoString) + "%' " + "OR");
					}
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_COR.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_COR.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" template." + CamposEnum.CAMPO_VEICULO_COR.getCampo() + " = '" + escapaTexto(campoString) + "' " + "OR");
					}
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_COR_LIKE.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_COR_LIKE.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" template." + CamposEnum.CAMPO_VEICULO_COR.getCampo() + " ilike '%" + escapaTexto(campoString) + "%' " + "OR");
					}
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_PLACA.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_PLACA.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" template." + CamposEnum.CAMPO_VEICULO_PLACA.getCampo() + " = '" + escapaTexto(campoString) + "' " + "OR");
					}
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_PLACA_LIKE.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_PLACA_LIKE.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" template." + CamposEnum.CAMPO_VEICULO_PLACA.getCampo() + " ilike '%" + escapaTexto(campoString) + "%' " + "OR");
					}
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						// The name, CPF and RG terms use the usuario alias, so they only work when
						// campos caused the join.
						sql.append(" usuario.nome ilike '%" + escapaTexto(campoString) + "%' " + "OR");
					}
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" usuario.nome = '" + escapaTexto(campoString) + "' " + "OR");
					}
				}

				// CPF and RG can be searched only inside this OR group; the AND branch below has
				// no terms for them.
				if (criterios.containsKey(CriteriosEnum.CRITERIO_CPF.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_CPF.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" usuario.cpf ilike '%" + escapaTexto(campoString) + "%' " + "OR");
					}
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_RG.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_RG.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" usuario.rg ilike '%" + escapaTexto(campoString) + "%' " + "OR");
					}
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_CODIGO.getCriterio())) {
					// Decimal is tried before hexadecimal, so "10" matches code 10, not 16. A
					// string such as "1F" only passes the hex check and parses to 31. Either value
					// is compared as a full long.
					if (isNumerico((String) criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio()))) {
						Long numberCodeLong = Long
								.parseLong(((String) criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio())).trim());
						Long campoInt = numberCodeLong;
						sql.append(" template." + CamposEnum.CAMPO_CODIGO.getCampo() + " = " + campoInt + " " + "OR");
					} else if (isHexaNumero((String) criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio()))) {
						Long numberCodeLong = Long.parseLong(
								((String) criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio())).trim(), 16);
						Long campoInt = numberCodeLong;

						sql.append(" template." + CamposEnum.CAMPO_CODIGO.getCampo() + " = " + campoInt + " " + "OR");
					}
				}

				// Every term added above ends in "OR", so cutting the last two characters drops
				// the trailing one before the group is closed. A group with no term gets 1=1.
				StringBuilder sb = new StringBuilder(sql.toString().endsWith("OR") ? sql.substring(0, sql.length() - 2) : sql + " 1=1");
				sql = new StringBuilder(sb.toString());

				// Closes the group opened above. When no term was added, the group holds 1=1 and
				// the query is left unrestricted.
				sql.append(" ) ");

			} else {
				// Without the search flag, each criterion narrows the result with AND. The code is
				// tried as decimal first and then as hexadecimal, the same as in the OR group.
				if (criterios.containsKey(CriteriosEnum.CRITERIO_CODIGO.getCriterio())) {
					if (isNumerico((String) criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio()))) {
						Long numberCodeLong = Long
								.parseLong(((String) criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio())).trim());
						Long campoInt = numberCodeLong;
						sql.append(" AND template." + CamposEnum.CAMPO_CODIGO.getCampo() + " = " + campoInt);
					} else if (isHexaNumero((String) criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio()))) {
						Long numberCodeLong = Long.parseLong(
								((String) criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio())).trim(), 16);
						Long campoInt = numberCodeLong;
						// If the code string passes neither check, no code condition is added, and
						// the query returns rows of every code.
						sql.append(" AND template." + CamposEnum.CAMPO_CODIGO.getCampo() + " = " + campoInt);
					}
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_MODELO.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_MODELO.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" AND template." + CamposEnum.CAMPO_VEICULO_MODELO.getCampo() + " = '" + escapaTexto(campoString) + "'");
					}
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_MODELO_LIKE.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_MODELO_LIKE.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" AND template." + CamposEnum.CAMPO_VEICULO_MODELO.getCampo() + " ilike '%" + escapaTexto(campoString) + "%'");
					}
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_MARCA.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_MARCA.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" AND template." + CamposEnum.CAMPO_VEICULO_MARCA.getCampo() + " = '" + escapaTexto(campoString) + "'");
					}
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_MARCA_LIKE.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_MARCA_LIKE.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" AND template." + CamposEnum.CAMPO_VEICULO_MARCA.getCampo() + " ilike '%" + escapaTexto(campoString) + "%'");
					}
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_COR.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_COR.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" AND template." + CamposEnum.CAMPO_VEICULO_COR.getCampo() + " = '" + escapaTexto(campoString) + "'");
					}
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_COR_LIKE.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_COR_LIKE.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" AND template." + CamposEnum.CAMPO_VEICULO_COR.getCampo() + " ilike '%" + escapaTexto(campoString) + "%'");
					}
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_PLACA.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_PLACA.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" AND template." + CamposEnum.CAMPO_VEICULO_PLACA.getCampo() + " = '" + escapaTexto(campoString) + "'");
					}
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_PLACA_LIKE.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_PLACA_LIKE.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" AND template." + CamposEnum.CAMPO_VEICULO_PLACA.getCampo() + " ilike '%" + escapaTexto(campoString) + "%'");
					}
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" AND usuario.nome ilike '%" + escapaTexto(campoString) + "%'");
					}
				}

				if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME.getCriterio())) {
					String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME.getCriterio());
					if (campoString != null && !campoString.isEmpty()) {
						sql.append(" AND usuario.nome = '" + escapaTexto(campoString) + "'");
					}
				}
			}

			// The device type is compared as a raw Integer, which matches the ordinal written by
			// criar.
			if (criterios.containsKey(CriteriosEnum.CRITERIO_TIPO_DISPOSITIVO_TEMPLATE.getCriterio())) {
				Integer campoInt = (Integer) criterios.get(CriteriosEnum.CRITERIO_TIPO_DISPOSITIVO_TEMPLATE.getCriterio());
				if (campoInt != null) {
					sql.append(" AND template." + CamposEnum.CAMPO_TIPO_DISPOSITIVO_TEMPLATE.getCampo() + " = " + campoInt);
				}
			}

			if (criterios.containsKey(CriteriosEnum.CRITERIO_USUARIO_ID.getCriterio())) {
				Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_USUARIO_ID.getCriterio());
				// A user id of 0 or below is ignored, so it does not filter the rows.
				if (campoLong != null && campoLong > 0) {
					sql.append(" AND template." + CamposEnum.CAMPO_USUARIO_ID.getCampo() + " = " + campoLong);
				}
			}

			// Without a positive condominium id, rows from every condominium are returned.
			if (criterios.containsKey(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio())) {
				Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio());
				if (campoLong != null && campoLong > 0) {
					sql.append(" AND template." + CamposEnum.CAMPO_CONDOMINIO_ID.getCampo() + " = " + campoLong);
				}
			}			

			// ORDER BY must come after all WHERE terms and before LIMIT, and the order of these
			// last two blocks keeps that. Only the first column gets the template. prefix, so "id
			// desc, data_registro" becomes ORDER BY template.id desc, data_registro.
			if (criterios.containsKey(CriteriosEnum.CRITERIO_ORDEM.getCriterio())) {
				String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_ORDEM.getCriterio());
				if (campoString != null && !campoString.isEmpty()) {
					// Only word characters, whitespace, commas and dots are accepted. Anything
					// else throws IllegalArgumentException before the text reaches the query.
					if (!campoString.matches("[\\w\\s,.]+")) {
						throw new IllegalArgumentException("Ordenacao invalida: " + campoString);
					}
					sql.append(" ORDER BY template." + campoString);
				}
			}

			if (criterios.containsKey(CriteriosEnum.CRITERIO_LIMITE.getCriterio())) {
				Integer campoInt = (Integer) criterios.get(CriteriosEnum.CRITERIO_LIMITE.getCriterio());
				// A limit of 0 or below adds no LIMIT clause.
				if (campoInt != null && campoInt > 0) {
					sql.append(" LIMIT " + campoInt);
				}
			}

		} else {
			// With no criteria at all, only rows with status 0 are returned, ordered by id.
			sql.append(" AND template.status = 0 ORDER BY template.id");
		}
		return sql.toString();
	}

	@Override
	public TemplateEntity montaObjeto(ResultSet rs, List<CamposEnum> campos) throws SQLException {
		TemplateEntity template = new TemplateEntity();
		// True for null or empty campos or CAMPO_TODOS_DADOS. In that case every template column
		// is read, so the query must have selected them all, for example through template.*.
		boolean campo = (campos == null || campos.isEmpty() || campos.contains(CamposEnum.CAMPO_TODOS_DADOS));

		// Id and registration date are read on every path, so every query mapped here must select
		// them.
		template.setId(rs.getLong("id"));
		template.setDataRegistro(rs.getTimestamp("data_registro"));
		
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_STATUS))) {
			template.setStatus(StatusSistema.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));
		}	
		
		// A vehicle object is always attached, even when no vehicle column is read, so getVeiculo
		// is never null after mapping. criar then writes its fields, which may be null, instead of
		// typed NULLs.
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
		template.setVeiculo(veiculo);
		
		// Code, size and hex string are read together, matching the three columns montaSQL adds
		// for CAMPO_CODIGO.
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_CODIGO))) {
			template.setCodigoTemplate(rs.getLong(CamposEnum.CAMPO_CODIGO.getCampo()));
			template.setTamanhoCodigo(rs.getInt("tamanho_codigo"));
			template.setCodigoTemplateHexa(rs.getString("template_codigo_hexa"));
		} else if (campo) {
			template.setTamanhoCodigo(rs.getInt("tamanho_codigo"));
			template.setCodigoTemplateHexa(rs.getString("template_codigo_hexa"));
		}
		
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_TIPO_TEMPLATE))) {
			// The stored ordinal is turned back into a TipoSelecionado through getTipoSelecionado.
			template.setTipoTemplate(Template.TipoSelecionado.getTipoSelecionado(rs.getInt(CamposEnum.CAMPO_TIPO_TEMPLATE.getCampo())));
		}
		
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_TIPO_DISPOSITIVO_TEMPLATE))) {
			template.setTipoDispositivoTemplate(Template.TipoDispositivoTemplate.getTipoSelecionado(rs.getInt(CamposEnum.CAMPO_TIPO_DISPOSITIVO_TEMPLATE.getCampo())));
		}

		// A user object is always attached. When name or user id was requested, both come from the
		// joined columns, and usuario_nome must be in the result.
		UsuarioEntity usuario = new UsuarioEntity();
		if ((campos != null) && ((campos.contains(CamposEnum.CAMPO_NOME) || campos.contains(CamposEnum.CAMPO_USUARIO_ID)))) {
			usuario.setId(rs.getLong(CamposEnum.CAMPO_USUARIO_ID.getCampo()));
			usuario.setNome(rs.getString("usuario_nome"));
		} else if (campo) {
			usuario.setId(rs.getLong(CamposEnum.CAMPO_USUARIO_ID.getCampo()));
			if(verificaCampoNoResultSet(rs,"usuario_nome")) {
				usuario.setNome(rs.getString("usuario_nome"));
			}
		}

		template.setUsuario(usuario);

		// The aliased foto_* columns exist only in the buscarPorId join. A foto_id of 0, which is
		// also how getLong reads SQL NULL, leaves the photo null.
		if (campos != null && (campos.contains(CamposEnum.CAMPO_FOTO_ID) || campos.contains(CamposEnum.CAMPO_TODOS_DADOS))) {
			FotoEntity foto = null;
			if (rs.getLong("foto_id") > 0L) {
				foto = new FotoEntity();
				foto.setId(rs.getLong("foto_id"));
				foto.setStatus(foto.getStatus(rs.getInt("foto_status")));
				foto.setFoto(rs.getBytes("foto_foto"));
			}
			template.setFoto(foto);
		} else if (campo) {
			FotoEntity foto = null;
			if (rs.getLong("fk_foto_id") > 0L) {
				foto = new FotoEntity();
				foto.setId(rs.getLong("fk_foto_id"));
			}
			template.setFoto(foto);
		}
		
		if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_CONDOMINIO_ID))) {
			CondominioEntity condominio = new CondominioEntity();
			condominio.setId(rs.getLong(CamposEnum.CAMPO_CONDOMINIO_ID.getCampo()));
			template.setCondominio(condominio);
		}
		
		return template;
	}

	public void apagarTemplatesSGA(Connection conn, TemplateEntity dado) throws SQLException {
		// Deletes rows outright instead of marking them. Every template of the condominium with an
		// id at or above the given one goes, together with its photos. For example, id 100 removes
		// 100, 101 and every higher id. Photos are deleted first, while fk_foto_id still points at
		// them.
		String sql = " Delete from fotos where id in (Select fk_foto_id from templates_digital where id >= ? and fk_condominio_id = ? and fk_foto_id > 0);"
				+ " Delete from templates_digital where id >= ? and fk_condominio_id = ?; ";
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

		// A positive condominium id limits the delete to that condominium. A null entity, or a
		// null, zero or negative id, empties the whole table. The fotos table is not touched on
		// either path.
		if (dado != null && dado.getId() != null && dado.getId() > 0) {
			sql = "DELETE FROM templates_digital where fk_condominio_id = ?;;";
			ps = conn.prepareStatement(sql);

			int i = 1;
			ps.setLong(i++, dado.getId());
		} else {
			sql = "DELETE FROM templates_digital;";
			ps = conn.prepareStatement(sql);
		}

		System.out.println("SQL:" + ps);

		ps.executeUpdate();
		ps.close();

	}
	
	public void apagarEntreIDs(Connection conn, TemplateEntity dado, long idInicial, long idFinal) throws SQLException {
		// Both bounds are exclusive. idInicial 10 and idFinal 20 affect ids 11 to 19. Like apagar,
		// it deletes the photos first and then marks the rows with status 1. dado supplies only
		// the condominium.
		String sql = "Delete from fotos where id in (Select fk_foto_id from templates_digital where (id > ? and id < ? ) and fk_condominio_id= ? and fk_foto_id > 0);"
				+ " Update templates_digital set status = 1, fk_foto_id = NULL where (id > ? and id < ? ) and fk_condominio_id = ?; ";
		PreparedStatement ps = conn.prepareStatement(sql);

		int i = 1;

		// Placeholders 1 to 3 fill the photo subquery and 4 to 6 fill the update, with the same
		// three values in the same order.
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
	public Long buscarUltimoIdMorador(Connection conn, CondominioEntity dado) throws SQLException {
		Long ultimoID = null;
		// Returns the highest id among templates with status 0 whose user has status 0 and
		// tipo_usuario equal to the MORADOR name. LIKE without wildcards acts as an equality test.
		// When no row qualifies, MAX gives NULL, which is read as 0.
		String sql = "SELECT MAX(ID) FROM templates_digital where fk_condominio_id = ? and status = 0 and fk_usuario_id in ( Select id from usuarios where fk_condominio_id = ? and status = 0 and tipo_usuario LIKE ? ); ";
		PreparedStatement ps = conn.prepareStatement(sql);

		int i = 1;

		// The condominium id is bound twice: once for the templates and once for the user
		// subquery, so both sides stay in the same condominium.
		ps.setLong(i++, dado.getId());
		ps.setLong(i++, dado.getId());
		ps.setString(i++, Categoria.MORADOR.name());
		
		System.out.println("SQL:" + ps);

		ResultSet rs = ps.executeQuery();

		while (rs.next()) {
			ultimoID = rs.getLong(1);
		}

		if (ultimoID == null) {
			ultimoID = 0L;
		}

		rs.close();
		ps.close();
		return ultimoID;
	}
}
