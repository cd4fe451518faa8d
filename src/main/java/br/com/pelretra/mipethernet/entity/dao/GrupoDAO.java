/*
 * Stores condominium access groups in the grupos table over JDBC, along with their links to
 * devices in dispositivos_grupos and to users. Most statements bind the condominium id next to the
 * group id, so the same group id in two condominiums names two separate rows. Writes bind values
 * by position in the same order as the columns in each SQL string. Reads pass through montaObjeto,
 * which maps a row into a GrupoEntity and can be limited to the fields chosen for montaSQL. The
 * caller owns the Connection, and each method closes only the statements and result sets it opens.
 */
package br.com.pelretra.mipethernet.entity.dao;

import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.enums.CriteriosEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.GrupoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements the BaseDAO contract for GrupoEntity and adds queries that join groups with their
 * devices and responsible user.
 */
public class GrupoDAO extends BaseDAO<GrupoEntity> {

    @Override
    public void criar(Connection conn, GrupoEntity dado) throws SQLException {

        // The id is part of the insert, so it must be set on the entity before this call; the
        // database does not assign it here.
        String sql = "INSERT INTO grupos(id, data_registro, status, nome, tipo_periodo, data_inicio, data_fim, tempo_total, tipo_usuario, acesso_sabado, acesso_domingo, acesso_feriado, fk_usuario_id, fk_condominio_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

        PreparedStatement ps = conn.prepareStatement(sql);

        // The index i advances once per bound value, so each branch below must bind exactly one
        // value to keep later parameters in their columns.
        int i = 1;

        ps.setLong(i++, dado.getId());

        if (dado.getDataRegistro() != null) {
            ps.setTimestamp(i++, new java.sql.Timestamp(dado.getDataRegistro().getTime()));
        } else {
            ps.setNull(i++, java.sql.Types.TIMESTAMP);
        }

        ps.setInt(i++, dado.getStatus().getValor());

        ps.setString(i++, dado.getNome());

        // Resident groups store no period type: for MORADOR the column gets NULL, and montaObjeto
        // turns that back into a null period. For any other category the enum ordinal is stored,
        // so the order of TipoPeriodo constants is part of the stored format.
        if (dado.getTipoUsuario() == Categoria.MORADOR) {
            ps.setNull(i++, java.sql.Types.INTEGER);
        } else {
            ps.setInt(i++, dado.getTipoPeriodo().ordinal());
        }

        if (dado.getDataInicio() != null) {
            ps.setTimestamp(i++, new java.sql.Timestamp(dado.getDataInicio().getTime()));
        } else {
            ps.setNull(i++, java.sql.Types.TIMESTAMP);
        }

        if (dado.getDataFim() != null) {
            ps.setTimestamp(i++, new java.sql.Timestamp(dado.getDataFim().getTime()));
        } else {
            ps.setNull(i++, java.sql.Types.TIMESTAMP);
        }

        // Zero or a negative total time is stored as NULL rather than as a number.
        if (dado.getTempoTotal() > 0) {
            ps.setInt(i++, dado.getTempoTotal());

        } else {
            ps.setNull(i++, java.sql.Types.INTEGER);
        }

        // The category is stored as text, and montaObjeto reads it back with Categoria.valueOf, so
        // the stored text must match a constant name.
        if (dado.getTipoUsuario() != null) {
            ps.setString(i++, dado.getTipoUsuario().toString());
        } else {
            ps.setNull(i++, java.sql.Types.BIGINT);
        }

        ps.setBoolean(i++, dado.isLiberacaoSabado());
        ps.setBoolean(i++, dado.isLiberacaoDomingo());
        ps.setBoolean(i++, dado.isLiberacaoFeriado());

        // A group without a responsible user gets a NULL foreign key; otherwise only the user's id
        // is written.
        if (dado.getUsuarioResponsavel() != null) {
            ps.setLong(i++, dado.getUsuarioResponsavel().getId());
        } else {
            ps.setNull(i++, java.sql.Types.BIGINT);
        }

        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);
        ps.executeUpdate();
        ps.close();
    }

    @Override
    public GrupoEntity buscarPorId(Connection conn, GrupoEntity dado) throws SQLException {

        // The left join keeps the group when it has no responsible user, and it matches the user
        // only inside the same condominium. LIMIT 1 returns at most one row even if ids repeated.
        String sql = "Select grupo.*, usuario.id as usuario_id, usuario.nome as usuario_nome, usuario.apartamento as usuario_apto, usuario.bloco as usuario_bloco FROM grupos as grupo left join usuarios as usuario on grupo.fk_usuario_id = usuario.id and grupo.fk_condominio_id = usuario.fk_condominio_id where grupo.id = ? and grupo.fk_condominio_id = ? LIMIT 1";

        PreparedStatement ps = conn.prepareStatement(sql);

        int i = 1;

        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());

        ResultSet rs = ps.executeQuery();
        System.out.println("SQL:" + ps);

        // When no row matches, the caller gets this empty GrupoEntity, not null, so a missing
        // group can be recognised only by its unset fields.
        GrupoEntity grupo = new GrupoEntity();

        while (rs.next()) {

            // Passing null for campos makes montaObjeto read every column, which matches the
            // grupo.* selection above.
            grupo = montaObjeto(rs, null);

        }
        rs.close();
        ps.close();
        return grupo;
    }

    @Override
    public List<GrupoEntity> buscarPorCriterio(Connection conn, List<CamposEnum> campos, Map<String, Object> criterios) throws SQLException {

        List<GrupoEntity> lista = new ArrayList();

        // The whole query, including criterion values, is built as text by montaSQL, so this
        // statement has no parameters to bind.
        String sql = montaSQL(campos, criterios);

        PreparedStatement ps = conn.prepareStatement(sql);

        System.out.println("SQL:" + ps);

        ResultSet rs = ps.executeQuery();

        // Each row becomes a GrupoEntity mapped with the same field list that shaped the SELECT,
        // so the columns montaObjeto reads are exactly the ones montaSQL selected.
        while (rs.next()) {

            GrupoEntity grupo = montaObjeto(rs, campos);

            lista.add(grupo);
        }
        rs.close();
        ps.close();

        return lista;
    }

    @Override
    public void alterar(Connection conn, GrupoEntity dado) throws SQLException {

        // The binding order matches criar except that id and fk_condominio_id move into the WHERE
        // clause. Neither can be changed by this method, and every other listed column is
        // overwritten, including with NULL.
        String sql = "UPDATE grupos set data_registro = ?, status = ?, nome = ?, tipo_periodo = ?, data_inicio = ?, data_fim = ?, tempo_total = ?, tipo_usuario = ?, acesso_sabado = ?, acesso_domingo = ?, acesso_feriado = ?, fk_usuario_id = ? where id = ? and fk_condominio_id = ? ";

        PreparedStatement ps = conn.prepareStatement(sql);

        int i = 1;

        if (dado.getDataRegistro() != null) {
            ps.setTimestamp(i++, new java.sql.Timestamp(dado.getDataRegistro().getTime()));
        } else {
            ps.setNull(i++, java.sql.Types.TIMESTAMP);
        }

        ps.setInt(i++, dado.getStatus().getValor());

        ps.setString(i++, dado.getNome());

        // Same rule as in criar: resident groups get a NULL period type and other categories store
        // the enum ordinal.
        if (dado.getTipoUsuario() == Categoria.MORADOR) {
            ps.setNull(i++, java.sql.Types.INTEGER);
        } else {
            ps.setInt(i++, dado.getTipoPeriodo().ordinal());

        }

        if (dado.getDataInicio() != null) {
            ps.setTimestamp(i++, new java.sql.Timestamp(dado.getDataInicio().getTime()));
        } else {
            ps.setNull(i++, java.sql.Types.TIMESTAMP);
        }

        if (dado.getDataFim() != null) {
            ps.setTimestamp(i++, new java.sql.Timestamp(dado.getDataFim().getTime()));
        } else {
            ps.setNull(i++, java.sql.Types.TIMESTAMP);
        }

        if (dado.getTempoTotal() > 0) {
            ps.setInt(i++, dado.getTempoTotal());

        } else {
            ps.setNull(i++, java.sql.Types.INTEGER);
        }

        if (dado.getTipoUsuario() != null) {
            ps.setString(i++, dado.getTipoUsuario().toString());
        } else {
            ps.setNull(i++, java.sql.Types.BIGINT);
        }

        ps.setBoolean(i++, dado.isLiberacaoSabado());
        ps.setBoolean(i++, dado.isLiberacaoDomingo());
        ps.setBoolean(i++, dado.isLiberacaoFeriado());

        if (dado.getUsuarioResponsavel() != null) {
            ps.setLong(i++, dado.getUsuarioResponsavel().getId());
        } else {
            ps.setNull(i++, java.sql.Types.BIGINT);
        }

        // These last two parameters pick the row to update. A group id from another condominium
        // matches nothing and updates zero rows without an error.
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);
        ps.executeUpdate();
        ps.close();
    }

    @Override
    public void apagar(Connection conn, GrupoEntity dado) throws SQLException {

        // Removal only sets status to 1 and keeps the row. The default listing in montaSQL filters
        // on status 0, so the group drops out of it while its links stay.
        String sql = " Update grupos set status = 1 where id = ? and fk_condominio_id = ?; ";

        PreparedStatement ps = conn.prepareStatement(sql);

        int i = 1;
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);
        ps.executeUpdate();
        ps.close();

    }

    @Override
    public Long buscarUltimoId(Connection conn, CondominioEntity dado) throws SQLException {
        Long ultimoID = null;

        // MAX runs per condominium, so ids are numbered within each condominium.
        String sql = "SELECT MAX(ID) FROM grupos where fk_condominio_id = ?; ";

        PreparedStatement ps = conn.prepareStatement(sql);

        int i = 1;
        ps.setLong(i++, dado.getId());
        System.out.println("SQL:" + ps);

        ResultSet rs = ps.executeQuery();
        // MAX with no matching rows still returns one row holding SQL NULL, which getLong reads as
        // 0. An empty condominium therefore yields 0, and the null check below covers only the
        // case of no row at all.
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

    @Override
    public String montaSQL(List<CamposEnum> campos, Map<String, Object> criterios) {
        StringBuilder sql = new StringBuilder();
        if (campos != null && !campos.isEmpty()) {

            // id and data_registro are always selected because montaObjeto reads them without
            // checking campos, so the loop skips them to avoid selecting them twice.
            sql.append("SELECT grupo.id, grupo.data_registro");

            for (CamposEnum campo : campos) {
                if (campo != CamposEnum.CAMPO_ID && campo != CamposEnum.CAMPO_DATA_REGISTRO) {
                    sql.append(", grupo." + campo.getCampo());
                }
            }

            //Se for adicionar o usuario Responsavel
            if (campos.contains(CamposEnum.CAMPO_USUARIO_ID)) {
                // The user join and its aliased columns are added only when the responsible user
                // is requested, which supplies the usuario_nome, usuario_apto and usuario_bloco
                // columns that montaObjeto reads in that case.
                sql.append(", grupo.fk_usuario_id, usuario.id as usuario_id, usuario.nome as usuario_nome, usuario.apartamento as usuario_apto, usuario.bloco as usuario_bloco FROM grupos as grupo left join usuarios as usuario on grupo.fk_usuario_id = usuario.id and grupo.fk_condominio_id = usuario.fk_condominio_id WHERE 1=1 ");
            } else {
                sql.append(" FROM grupos as grupo WHERE 1=1 ");
            }
        } else {
            // With no field list, every group column is selected along with the user columns,
            // matching montaObjeto reading everything when campos is empty.
            sql.append("SELECT grupo.*, usuario.id as usuario_id, usuario.nome as usuario_nome, usuario.apartamento as usuario_apto, usuario.bloco as usuario_bloco FROM grupos as grupo left join usuarios as usuario on grupo.fk_usuario_id = usuario.id and grupo.fk_condominio_id = usuario.fk_condominio_id WHERE 1=1 ");
        }

        // Each filter begins with AND after the WHERE 1=1 seed, so the filters can be present in
        // any combination. Example: {CRITERIO_ID: 5L, CRITERIO_LIMITE: 10} gives "... WHERE 1=1
        // AND grupo.<id column> = 5 LIMIT 10".
        if (criterios != null && !criterios.isEmpty()) {
            if (criterios.containsKey(CriteriosEnum.CRITERIO_ID.getCriterio())) {
                Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_ID.getCriterio());
                if (campoLong != null) {
                    sql.append(" AND grupo." + CamposEnum.CAMPO_ID.getCampo() + " = " + campoLong);
                }
            }
            if (criterios.containsKey(CriteriosEnum.CRITERIO_ID_DIFERENTE.getCriterio())) {
                Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_ID_DIFERENTE.getCriterio());
                if (campoLong != null) {
                    sql.append(" AND grupo." + CamposEnum.CAMPO_ID.getCampo() + " != " + campoLong);
                }
            }
            if (criterios.containsKey(CriteriosEnum.CRITERIO_STATUS.getCriterio())) {
                // The status filter compares the column with the enum ordinal of the StatusSistema
                // passed in the map. The value must be a StatusSistema, or the cast throws.
                Integer campoInt = ((StatusSistema) criterios.get(CriteriosEnum.CRITERIO_STATUS.getCriterio())).ordinal();
                if (campoInt != null) {
                    sql.append(" AND grupo." + CamposEnum.CAMPO_STATUS.getCampo() + " = " + campoInt);
                }
            }
            if (criterios.containsKey(CriteriosEnum.CRITERIO_STATUS_DIFERENTE.getCriterio())) {
                Integer campoInt = ((StatusSistema) criterios.get(CriteriosEnum.CRITERIO_STATUS_DIFERENTE.getCriterio())).ordinal();
                if (campoInt != null) {
                    sql.append(" AND grupo." + CamposEnum.CAMPO_STATUS.getCampo() + " != " + campoInt);
                }
            }

            // With CRITERIO_BUSCA_DADOS, the two name tests are joined by OR, so either one can
            // match. If neither name criterion holds a non-empty string, the group stays "(1=0)"
            // and the query returns no rows.
            if (criterios.containsKey(CriteriosEnum.CRITERIO_BUSCA_DADOS.getCriterio())) {
                // Termo neutro para que cada condição seguinte possa começar com OR
                sql.append(" AND (1=0");
                if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio())) {
                    String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        // Single quotes in the search text are doubled so the value stays inside
                        // the SQL literal. ilike does a case-insensitive match anywhere in the
                        // name.
                        sql.append(" OR grupo.nome ilike '%" + campoString.replace("'", "''") + "%'");
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME.getCriterio())) {
                    String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" OR grupo.nome = '" + campoString.replace("'", "''") + "'");
                    }
                }
                sql.append(" ) ");
            } else {
                if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio())) {
                    String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" AND grupo.nome ilike '%" + campoString.replace("'", "''") + "%'");
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME.getCriterio())) {
                    String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" AND grupo.nome = '" + campoString.replace("'", "''") + "'");
                    }
                }
            }

            if (criterios.containsKey(CriteriosEnum.CRITERIO_TIPO.getCriterio())) {
                // The category filter uses the enum's text form, the same form criar stores in
                // tipo_usuario.
                String campoString = ((Categoria) criterios.get(CriteriosEnum.CRITERIO_TIPO.getCriterio())).toString();
                if (campoString != null && !campoString.isEmpty()) {
                    sql.append(" AND grupo.tipo_usuario = '" + campoString + "'");
                }
            }

            if (criterios.containsKey(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio())) {
                Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio());
                // A condominium id of zero or less is ignored, and then groups from every
                // condominium are returned.
                if (campoLong != null && campoLong > 0) {
                    sql.append(" AND grupo." + CamposEnum.CAMPO_CONDOMINIO_ID.getCampo() + " = " + campoLong);
                }
            }

            // ORDER BY is appended after all WHERE conditions and before LIMIT, as SQL requires.
            // The value is written as given after the "grupo." prefix.
            if (criterios.containsKey(CriteriosEnum.CRITERIO_ORDEM.getCriterio())) {
                String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_ORDEM.getCriterio());
                if (campoString != null && !campoString.isEmpty()) {
                    sql.append(" ORDER BY grupo." + campoString);
                }
            }

            if (criterios.containsKey(CriteriosEnum.CRITERIO_LIMITE.getCriterio())) {
                // The limit is applied only when it is positive, so 0 or a negative value means no
                // limit.
                Integer campoInt = (Integer) criterios.get(CriteriosEnum.CRITERIO_LIMITE.getCriterio());
                if (campoInt != null && campoInt > 0) {
                    sql.append(" LIMIT " + campoInt);
                }
            }

        } else {
            // With an empty or null criteria map, the query returns only status 0 groups in id
            // order, with no condominium filter.
            sql.append(" AND grupo.status = 0 ORDER BY id");
        }

        return sql.toString();
    }

    @Override
    public GrupoEntity montaObjeto(ResultSet rs, List<CamposEnum> campos) throws SQLException {

        GrupoEntity grupo = new GrupoEntity();

        // When this is true, the short-circuit in each condition below never reaches
        // campos.contains, so a null campos is not dereferenced.
        boolean campo = (campos == null || campos.isEmpty()) ? true : false;

        grupo.setId(rs.getLong("id"));
        grupo.setDataRegistro(rs.getTimestamp("data_registro"));

        if (campo || (campos != null && (campos.contains(CamposEnum.CAMPO_STATUS) || campos.contains(CamposEnum.CAMPO_TODOS_DADOS)))) {
            grupo.setStatus(StatusSistema.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));
        }
        if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_NOME)) || campos.contains(CamposEnum.CAMPO_TODOS_DADOS)) {
            grupo.setNome(rs.getString(CamposEnum.CAMPO_NOME.getCampo()));
        }

        if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_TIPO_USUARIO)) || campos.contains(CamposEnum.CAMPO_TODOS_DADOS)) {
            grupo.setTipoUsuario(Categoria.valueOf(rs.getString(CamposEnum.CAMPO_TIPO_USUARIO.getCampo())));
        }

        if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_TIPO_PERIODO)) || campos.contains(CamposEnum.CAMPO_TODOS_DADOS)) {
            if (grupo.getTipoUsuario() != Categoria.MORADOR) {
                // The stored ordinal indexes TipoPeriodo.values(). A resident group gets a null
                // period, mirroring the NULL that criar and alterar write for MORADOR. This relies
                // on the category having been read just above.
                grupo.setTipoPeriodo(GrupoEntity.TipoPeriodo.values()[rs.getInt(CamposEnum.CAMPO_TIPO_PERIODO.getCampo())]);
            } else {
                grupo.setTipoPeriodo(null);
            }
        }

        // Dates are read only for TIPO_ENTRE_DATAS, and total time only for TIPO_TEMPO. Both
        // decisions use the period type set above, so asking for these fields without the period
        // type leaves them unread unless the entity already had a matching period.
        if (grupo.getTipoPeriodo() == GrupoEntity.TipoPeriodo.TIPO_ENTRE_DATAS) {
            if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_DATA_INICIO)) || campos.contains(CamposEnum.CAMPO_TODOS_DADOS)) {
                grupo.setDataInicio(rs.getTimestamp(CamposEnum.CAMPO_DATA_INICIO.getCampo()));
            }

            if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_DATA_FIM)) || campos.contains(CamposEnum.CAMPO_TODOS_DADOS)) {
                grupo.setDataFim(rs.getTimestamp(CamposEnum.CAMPO_DATA_FIM.getCampo()));
            }

        } else {

            if (grupo.getTipoPeriodo() == GrupoEntity.TipoPeriodo.TIPO_TEMPO) {
                if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_TEMPO_TOTAL)) || campos.contains(CamposEnum.CAMPO_TODOS_DADOS)) {
                    grupo.setTempoTotal(rs.getInt(CamposEnum.CAMPO_TEMPO_TOTAL.getCampo()));
                }
            }

        }

        if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_DIAS_LIBERADOS)) || campos.contains(CamposEnum.CAMPO_TODOS_DADOS)) {
            grupo.setLiberacaoSabado(rs.getBoolean("acesso_sabado"));
            grupo.setLiberacaoDomingo(rs.getBoolean("acesso_domingo"));
            grupo.setLiberacaoFeriado(rs.getBoolean("acesso_feriado"));

        }

        // The condominium for CAMPO_DIAS_LIBERADOS above and the user id here are also read under
        // CAMPO_TODOS_DADOS. The condominium below is read only when CAMPO_CONDOMINIO_ID is listed
        // or all fields are wanted.
        if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_USUARIO_ID)) || campos.contains(CamposEnum.CAMPO_TODOS_DADOS)) {

            // getLong returns 0 for SQL NULL, so a group with no responsible user, or with an
            // unmatched left join, gets id 0 and ends with a null usuarioResponsavel.
            Long id = rs.getLong(CamposEnum.CAMPO_USUARIO_ID.getCampo());
            if (id != null && id > 0) {
                UsuarioEntity usuario = new UsuarioEntity();
                usuario.setId(id);
                // With CAMPO_BACKUP only the user id is kept, and the joined name, apartment and
                // block columns are not read.
                if (campo || (campos != null && !campos.contains(CamposEnum.CAMPO_BACKUP))) {
                    usuario.setNome(rs.getString("usuario_nome"));
                    usuario.setApartamento(rs.getString("usuario_apto"));
                    usuario.setBloco(rs.getString("usuario_bloco"));
                }
                grupo.setUsuarioResponsavel(usuario);
            } else {
                grupo.setUsuarioResponsavel(null);
            }

        }

        if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_CONDOMINIO_ID))) {

            CondominioEntity condominio = new CondominioEntity();
            // Only the condominium id is set; the rest of CondominioEntity stays empty.
            condominio.setId(rs.getLong(CamposEnum.CAMPO_CONDOMINIO_ID.getCampo()));

            grupo.setCondominio(condominio);

        }

        return grupo;

    }

    public List<DispositivoEntity> buscarDispositivosPorGrupo(Connection conn, GrupoEntity dado) throws SQLException {

        // Only devices with status 0 in the group's condominium are returned, in id order. The
        // condominium id is bound twice, once for the link subquery and once for the device row
        // itself.
        String sql = "Select id, data_registro, status, nome, endereco, tipo from dispositivos where id in (Select fk_dispositivo_id from dispositivos_grupos where fk_grupo_id = ? and fk_condominio_id = ?) and status = 0 and fk_condominio_id = ? ORDER by id";

        PreparedStatement ps = conn.prepareStatement(sql);

        int i = 1;
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ResultSet rs = ps.executeQuery();

        List<DispositivoEntity> retorno = new ArrayList<>();

        while (rs.next()) {

            DispositivoEntity dispositivo = new DispositivoEntity();

            dispositivo.setId(rs.getLong("id"));
            dispositivo.setDataRegistro(rs.getTimestamp("data_registro"));
            dispositivo.setNome(rs.getString("nome"));
            dispositivo.setEndereco(rs.getInt("endereco"));
            dispositivo.setStatus(dispositivo.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));
            // The device type is stored as text and mapped back by name.
            dispositivo.setTipoDispositivo(Dispositivo.TipoDispositivo.getTipoPorNome(rs.getString(CamposEnum.CAMPO_TIPO.getCampo())));
            retorno.add(dispositivo);
        }

        rs.close();
        ps.close();

        return retorno;

    }

    /**
     * Replaces the group's device links with the entity's current list: every link for the group
     * is deleted first, then one row is inserted per device. Both steps run on the caller's
     * connection, so whether they commit together depends on its transaction mode.
     */
    public void atualizaDispositivos(Connection conn, GrupoEntity dado) throws SQLException {

        //Apaga todos os dispositivos e coloca todos novos.
        String sql = "Delete from dispositivos_grupos where fk_grupo_id = ? and fk_condominio_id = ?;";

        PreparedStatement ps = conn.prepareStatement(sql);

        int i = 1;
        ps.setLong(i++, dado.getId());
        // This is the last parameter, so i is not incremented; the same pattern is used for the
        // inserts below.
        ps.setLong(i, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ps.executeUpdate();

        ps.close();

        // An empty list leaves the group with no links at all. Devices without an id are skipped,
        // so they are not linked.
        if (dado.getDispositivos().size() > 0) {

            for (Dispositivo dispositivo : dado.getDispositivos()) {
                if (dispositivo.getId() != null) {

                    sql = "Insert into dispositivos_grupos (fk_grupo_id, fk_dispositivo_id, fk_condominio_id)  VALUES (? , ? , ?) ;";

                    ps = conn.prepareStatement(sql);

                    i = 1;

                    ps.setLong(i++, dado.getId());
                    ps.setLong(i++, dispositivo.getId());
                    ps.setLong(i, dado.getCondominio().getId());

                    System.out.println("SQL:" + ps);
                    ps.executeUpdate();
                    ps.close();
                }
            }
        }

    }

    /**
     * Returns active groups of one condominium with their active devices and responsible user,
     * either only resident groups or only visitor and service-provider groups. The left joins
     * yield one row per group and device pair, and the rows are merged here into one GrupoEntity
     * per group.
     */
    public List<GrupoEntity> buscarGruposCompleto(Connection conn, CondominioEntity dado, boolean isMorador) throws SQLException {

        String sql = "";
        if (isMorador) {
            sql = "select g.*, d.id as d_id ,d.endereco as d_endereco, u.nome as usuario_nome, u.apartamento as usuario_apto, u.bloco as usuario_bloco from grupos as g "
                    + "left join dispositivos_grupos as dg on g.id = dg.fk_grupo_id and g.fk_condominio_id = ? and dg.fk_condominio_id = ? "
                    + "left join dispositivos as d on dg.fk_dispositivo_id = d.id and d.fk_condominio_id = ? and dg.fk_condominio_id = ? and d.status = 0 "
                    + "left join usuarios as u on g.fk_usuario_id = u.id and g.fk_condominio_id = ? and u.fk_condominio_id = ? where g.fk_condominio_id = ? and g.status = 0 and g.tipo_usuario ='MORADOR' order by UPPER(g.nome) ASC, g.nome ASC, g.id, dg.fk_dispositivo_id";
        } else {
            sql = "select g.*, d.id as d_id ,d.endereco as d_endereco, u.nome as usuario_nome, u.apartamento as usuario_apto, u.bloco as usuario_bloco from grupos as g "
                    + "left join dispositivos_grupos as dg on g.id = dg.fk_grupo_id and g.fk_condominio_id = ? and dg.fk_condominio_id = ? "
                    + "left join dispositivos as d on dg.fk_dispositivo_id = d.id and d.fk_condominio_id = ? and dg.fk_condominio_id = ? and d.status = 0 "
                    + "left join usuarios as u on g.fk_usuario_id = u.id and g.fk_condominio_id = ? and u.fk_condominio_id = ? where g.fk_condominio_id = ? and g.status = 0 and g.tipo_usuario in ('VISITANTE', 'PRESTADOR_SERVICO') order by UPPER(g.nome) ASC, g.nome ASC, dg.fk_grupo_id;";
        }

        // All seven placeholders take the same condominium id, which ties every joined table to
        // that condominium.
        PreparedStatement ps = conn.prepareStatement(sql);

        int i = 1;
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getId());

        ResultSet rs = ps.executeQuery();
        System.out.println("SQL:" + ps);

        List<GrupoEntity> retorno = new ArrayList<>();

        while (rs.next()) {

            boolean isEncontrado = false;

            // Each row is mapped in full, and then the condominium is replaced by the caller's
            // object, which carries more than the bare id.
            GrupoEntity grupoBusca = montaObjeto(rs, null);
            grupoBusca.setCondominio(dado);

            // A group with no active device still produces one row from the left join, with d_id
            // NULL. getLong reads that as 0, and that value adds no device.
            long dispositivo_id = rs.getLong("d_id");

            // A linear search finds an earlier entry for the same group id. Example: group 7 with
            // devices 3 and 4 gives two rows; the first creates group 7 with [3], and the second
            // finds it and appends 4.
            for (GrupoEntity grupo : retorno) {

                if (grupo.getId().equals(grupoBusca.getId())) {
                    System.out.println("Grupo já tem na lista.");
                    isEncontrado = true;

                    if (grupo.getDispositivos() == null) {
                        grupo.setDispositivos(new ArrayList<>());
                        System.out.println("Grupo ainda não tem dispostivo.");
                    }

                    if (dispositivo_id != 0 && dispositivo_id > 0) {

                        System.out.println("Dispositivo id =" + dispositivo_id);

                        DispositivoEntity dispositivo = new DispositivoEntity();
                        dispositivo.setId(dispositivo_id);
                        dispositivo.setEndereco(rs.getInt("d_endereco"));

                        grupo.getDispositivos().add(dispositivo);
                    }

                    break;
                }

            }

            // The first row of a group adds it to the result with an initialized device list, so
            // every returned group has a non-null list, possibly empty.
            if (!isEncontrado) {
                if (grupoBusca.getDispositivos() == null) {
                    grupoBusca.setDispositivos(new ArrayList<>());
                }

                if (dispositivo_id != 0 && dispositivo_id > 0) {

                    DispositivoEntity dispositivo = new DispositivoEntity();
                    dispositivo.setId(dispositivo_id);
                    dispositivo.setEndereco(rs.getInt("d_endereco"));

                    grupoBusca.getDispositivos().add(dispositivo);

                }

                retorno.add(grupoBusca);
            }

        }

        rs.close();
        ps.close();

        return retorno;

    }

    /**
     * Detaches every user of this condominium from the group by clearing their fk_grupo_id. The
     * grupos row and its device links are left unchanged.
     */
    public void removerUsuarioGrupo(Connection conn, GrupoEntity dado) throws SQLException {
        String sql = " Update usuarios set fk_grupo_id = NULL where fk_grupo_id = ? and fk_condominio_id = ?;";

        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;
        ps.setLong(i++, dado.getId());
        ps.setLong(i, dado.getCondominio().getId());
        System.out.println("SQL:" + ps);

        ps.executeUpdate();

        ps.close();
    }

}
