/*
 * Persists camera records in the cameras table over JDBC, and every by-id read, update and delete
 * is scoped to the owning condominium through fk_condominio_id. Writes bind entity fields to
 * positional placeholders in a fixed column order. The criteria search builds its SQL text in
 * montaSQL, runs it in buscarPorCriterio and turns each row into an entity with montaObjeto. The
 * same campos list must reach both montaSQL and montaObjeto, since montaObjeto reads the columns
 * for the listed fields that montaSQL selected. Methods that touch the database take the caller's
 * Connection, and none of them commits or closes it.
 */
package br.com.pelretra.mipethernet.entity.dao;

import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.enums.CriteriosEnum;
import br.com.pelretra.mipethernet.entity.model.CameraEntity;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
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
 * Declares no fields of its own and builds a fresh PreparedStatement on each call.
 */
public class CameraDAO extends BaseDAO<CameraEntity>{

    @Override
    public void criar(Connection conn, CameraEntity dado) throws SQLException {
        StringBuilder sql = new StringBuilder();
        // The eleven placeholders are bound below in exactly this column order by the running
        // index i, so adding a column means adding a placeholder and a setter at the same
        // position.
        sql.append("INSERT INTO cameras (data_registro, status, nome, ip, porta, login, senha, canal, camera_principal, fk_dispositivo_id, fk_condominio_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
        PreparedStatement ps = conn.prepareStatement(sql.toString());
        try {
        int i = 1;
        // A missing registration date is stored as SQL NULL instead of failing on getTime().
        if (dado.getDataRegistro() != null){
            ps.setTimestamp(i++, new Timestamp(dado.getDataRegistro().getTime()));
        } else {
            ps.setNull(i++, Types.TIMESTAMP);
        }
        // Status and condominium are dereferenced without a check, so both must be set before
        // calling; status is stored as its getValor() number.
        ps.setInt(i++, dado.getStatus().getValor());
        ps.setString(i++, dado.getNome());
        ps.setString(i++, dado.getIp());
        ps.setInt(i++, dado.getPorta());
        ps.setString(i++, dado.getLogin());
        ps.setString(i++, dado.getSenha());
        ps.setInt(i++, dado.getCanal());
        ps.setBoolean(i++, dado.isCameraPrincipal());
        // A camera without a device gets a NULL foreign key; otherwise the device's id is stored.
        if(dado.getDispositivo() != null){
            ps.setLong(i++, dado.getDispositivo().getId());
        }else{
            ps.setNull(i++, Types.BIGINT);
        }
        ps.setLong(i++, dado.getCondominio().getId());
        System.out.println("SQL:" + sql);
        ps.executeUpdate();
        } finally {
        ps.close();
        }
    }


    @Override
    public CameraEntity buscarPorId(Connection conn, CameraEntity dado) throws SQLException {
        StringBuilder sql = new StringBuilder();
        // The condominium filter means an id belonging to another condominium finds nothing.
        sql.append("Select * from cameras where id = ? and fk_condominio_id = ? LIMIT 1");
        PreparedStatement ps = conn.prepareStatement(sql.toString());
        int i = 1;
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());
        System.out.println("SQL:" + ps);
        ResultSet rs = ps.executeQuery();
        // If no row matches, the caller gets this empty entity rather than null, so callers must
        // check its fields; with LIMIT 1 the loop runs at most once.
        CameraEntity retorno = new CameraEntity();
        while (rs.next()) {
            // Passing null campos makes montaObjeto read every column, matching the select *.
            retorno = montaObjeto(rs, null);
        }
        rs.close();
        ps.close();
        return retorno;
    }


    @Override
    public List<CameraEntity> buscarPorCriterio(Connection conn, List<CamposEnum> campos, Map<String, Object> criterios) throws SQLException {
        List<CameraEntity> lista = new ArrayList<CameraEntity>();
        // The SQL text already contains every criterion value, so the statement has no parameters
        // to bind.
        StringBuilder sql = new StringBuilder(montaSQL(campos, criterios));
        PreparedStatement ps = conn.prepareStatement(sql.toString());
        try {
        System.out.println("SQL:" + ps);
        ResultSet rs = ps.executeQuery();
        // Nested finally blocks close the result set and then the statement even if reading a row
        // throws.
        try {
        while(rs.next()){
            CameraEntity dado = montaObjeto(rs, campos);
            lista.add(dado);
        }
        } finally {
        rs.close();
        }
        } finally {
        ps.close();
        }
        return lista;
    }


    @Override
    public void alterar(Connection conn, CameraEntity dado) throws SQLException {
        StringBuilder sql = new StringBuilder();
        // The condominium appears only in the WHERE clause, so an update never moves a camera to
        // another condominium, and a camera of a different condominium is left untouched with zero
        // rows updated and no exception.
        sql.append("UPDATE cameras set data_registro = ?, status = ?, nome = ?, ip = ?, porta = ?, login = ?, senha = ?, canal = ?, camera_principal = ?, fk_dispositivo_id = ?  where id = ? and fk_condominio_id = ? ");
        PreparedStatement ps = conn.prepareStatement(sql.toString());
        int i = 1;
        if(dado.getDataRegistro() != null){
            ps.setTimestamp(i++, new Timestamp(dado.getDataRegistro().getTime()));
        } else {
            ps.setNull(i++, Types.TIMESTAMP);
        }
        ps.setInt(i++, dado.getStatus().getValor());
        ps.setString(i++, dado.getNome());
        ps.setString(i++, dado.getIp());
        ps.setInt(i++, dado.getPorta());
        ps.setString(i++, dado.getLogin());
        ps.setString(i++, dado.getSenha());
        ps.setInt(i++, dado.getCanal());
        ps.setBoolean(i++, dado.isCameraPrincipal());
        if(dado.getDispositivo() != null){
            ps.setLong(i++, dado.getDispositivo().getId());
        }else{
            ps.setNull(i++, Types.BIGINT);
        }
        // The id and condominium id fill the last two placeholders, after the ten SET values.
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());
        System.out.println("SQL:" + sql);
        ps.executeUpdate();
        ps.close();
    }


    @Override
    public void apagar(Connection conn, CameraEntity dado) throws SQLException {
        StringBuilder sql = new StringBuilder();
        // Deleting a missing id, or one from another condominium, affects no rows and raises no
        // error.
        sql.append(" Delete from cameras where id = ? and fk_condominio_id = ?; ");
        PreparedStatement ps = conn.prepareStatement(sql.toString());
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
        StringBuilder sql = new StringBuilder();
        // MAX over no rows gives one row holding NULL, and JDBC getLong returns 0 for NULL, so a
        // condominium with no cameras yields 0.
        sql.append("SELECT MAX(ID) FROM cameras where fk_condominio_id = ?; ");
        PreparedStatement ps = conn.prepareStatement(sql.toString());
        int i = 1;
        ps.setLong(i++, dado.getId());
        System.out.println("SQL:" + ps);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            ultimoID = rs.getLong(1);
        }
        // Covers the case where no row comes back at all, keeping the result non-null.
        if(ultimoID == null){
            ultimoID = 0l;
        }
        rs.close();
        ps.close();
        return ultimoID;
    }


    /* Método responsável por fazer a montagem do SQL usado para fazer buscas por entidades, levando em conta os campos a serem utilizados e os critérios de busca
    @param campos lista que possui todos os campos a serem carregados no preenchimento do objeto
    @param criterios lista de todos os critérios possíveis a serem utilizados nas buscas dos dados, não apenas para este tipo de dados, mas todos os tipos.
    @return SQL montado com todos os campos e critérios solicitados.
    */
    @Override
    public String montaSQL(List<CamposEnum> campos, Map<String, Object> criterios) {
        StringBuilder sql = new StringBuilder();
        // The id and data_registro columns are always selected because montaObjeto reads both
        // unconditionally, and the loop skips them in campos so they are not selected twice.
        // Example: campos [CAMPO_ID, CAMPO_NOME] gives "SELECT camera.id, camera.data_registro,
        // camera.<CAMPO_NOME column> FROM cameras as camera WHERE 1=1 ".
        if (campos != null && !campos.isEmpty()) {
            sql.append("SELECT camera.id, camera.data_registro");
            for (CamposEnum campo : campos) {
                if (campo != CamposEnum.CAMPO_ID && campo != CamposEnum.CAMPO_DATA_REGISTRO) {
                    sql.append(", camera." + campo.getCampo());
                }
            }
            // WHERE 1=1 lets every criterion below be appended with a leading AND, whether or not
            // an earlier one was added.
            sql.append(" FROM cameras as camera WHERE 1=1 ");
        }else{
            sql.append("SELECT camera.* FROM cameras as camera WHERE 1=1 ");
        }
        // Each criterion is used only if its key is present and its value is non-null (and, for
        // strings, non-empty), so a present key with a null value adds nothing. The casts assume
        // one type per key, and a value of another type throws ClassCastException.
        if (criterios != null && !criterios.isEmpty()) {
            if (criterios.containsKey(CriteriosEnum.CRITERIO_ID.getCriterio())) {
                Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_ID.getCriterio());
                if (campoLong != null) {
                    sql.append(" AND camera." + CamposEnum.CAMPO_ID.getCampo() + " = " + campoLong);
                }
            }
            if (criterios.containsKey(CriteriosEnum.CRITERIO_ID_DIFERENTE.getCriterio())) {
                Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_ID_DIFERENTE.getCriterio());
                if (campoLong != null) {
                    sql.append(" AND camera." + CamposEnum.CAMPO_ID.getCampo() + " != " + campoLong);
                }
            }
            if (criterios.containsKey(CriteriosEnum.CRITERIO_STATUS.getCriterio())) {
                Integer campoInt = ((StatusSistema) criterios.get(CriteriosEnum.CRITERIO_STATUS.getCriterio())).ordinal();
                if (campoInt != null) {
                    sql.append(" AND camera." + CamposEnum.CAMPO_STATUS.getCampo() + " = " + campoInt);
                }
            }
            if (criterios.containsKey(CriteriosEnum.CRITERIO_STATUS_DIFERENTE.getCriterio())) {
                Integer campoInt = ((StatusSistema) criterios.get(CriteriosEnum.CRITERIO_STATUS_DIFERENTE.getCriterio())).ordinal();
                if (campoInt != null) {
                    sql.append(" AND camera." + CamposEnum.CAMPO_STATUS.getCampo() + " != " + campoInt);
                }
            }
            // With the search-data key present, the name conditions are combined with OR inside
            // one parenthesised group, so a row matches on either one. If neither name value is
            // given, the group stays "(1=0 )" and no row matches. Without the key, the name
            // conditions are ANDed like any other filter.
            if (criterios.containsKey(CriteriosEnum.CRITERIO_BUSCA_DADOS.getCriterio())) {
                // 1=0 lets every following condition start with OR
                sql.append(" AND (1=0");
                if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio())) {
                    String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        // Values are placed directly into the text; doubling each single quote
                        // keeps a name such as O'Neil inside the literal as 'O''Neil'. In
                        // PostgreSQL, ilike matches case-insensitively.
                        sql.append(" OR camera.nome ilike '%" + campoString.replace("'", "''") + "%'");
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME.getCriterio())) {
                    String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" OR camera.nome = '" + campoString.replace("'", "''") + "'");
                    }
                }
                sql.append(" ) ");
            }else {
                if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio())) {
                    String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" AND camera.nome ilike '%" + campoString.replace("'", "''") + "%'");
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME.getCriterio())) {
                    String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" AND camera.nome = '" + campoString.replace("'", "''") + "'");
                    }
                }
            }
            if (criterios.containsKey(CriteriosEnum.CRITERIO_IP.getCriterio())) {
                String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_IP.getCriterio());
                if (campoString != null && !campoString.isEmpty()) {
                    sql.append(" AND camera.ip = '" + campoString.replace("'", "''") + "'");
                }
            }
            if (criterios.containsKey(CriteriosEnum.CRITERIO_PORTA.getCriterio())) {
                Integer campoInt = (Integer) criterios.get(CriteriosEnum.CRITERIO_PORTA.getCriterio());
                if (campoInt != null) {
                    sql.append(" AND camera.porta = " + campoInt);
                }
            }
            if (criterios.containsKey(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio())) {
                Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio());
                // Zero or negative condominium ids are ignored, so the search then spans every
                // condominium.
                if (campoLong != null && campoLong > 0) {
                    sql.append(" AND camera."+ CamposEnum.CAMPO_CONDOMINIO_ID.getCampo() + " = " + campoLong);
                }
            }
            // ORDER BY and LIMIT are appended after every filter because SQL requires them after
            // the WHERE conditions, so any new filter must be added above this point.
            if (criterios.containsKey(CriteriosEnum.CRITERIO_ORDEM.getCriterio())) {
                String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_ORDEM.getCriterio());
                // An ordering string that fails ordemValida is dropped silently, and the results
                // come back unordered.
                if (campoString != null && !campoString.isEmpty() && ordemValida(campoString)) {
                    sql.append(" ORDER BY " + campoString);
                }
            }
            if (criterios.containsKey(CriteriosEnum.CRITERIO_LIMITE.getCriterio())) {
                Integer campoInt = (Integer) criterios.get(CriteriosEnum.CRITERIO_LIMITE.getCriterio());
                // A limit of zero or less adds no LIMIT.
                if (campoInt != null && campoInt> 0) {
                    sql.append(" LIMIT " + campoInt);
                }
            }
        } else {
            // With no criteria at all, the search returns only status-0 cameras of every
            // condominium, ordered by id.
            sql.append(" AND camera.status = 0 ORDER BY id");
        }
        return sql.toString();
    }


    /**
     * Accepts a comma-separated list, case-insensitively, where each item is a column name
     * optionally qualified by one table alias, then an optional asc/desc, then an optional nulls
     * first/last. Example: "camera.nome desc, id" passes, while "nome desc limit 5" fails because
     * of the extra words.
     */
    private static boolean ordemValida(String ordem) {
        // The -1 limit keeps empty items, so a trailing or doubled comma such as "nome," yields an
        // empty item that fails the pattern.
        for (String item : ordem.split(",", -1)) {
            if (!item.trim().matches("(?i)[a-z_][a-z0-9_]*(\\.[a-z_][a-z0-9_]*)?(\\s+(asc|desc))?(\\s+nulls\\s+(first|last))?")) {
                return false;
            }
        }
        return true;
    }


    /* Método responsável por preencher o objeto de acordo com os campos disponíveis.
    @param campos lista que possui todos os campos a serem carregados no preenchimento do objeto
    @param rs resultset que está posicionado na linha com os dados referentes ao objeto a ser preenchido
    @return Objeto preenchido com os campos solicitados
    */
    @Override
    public CameraEntity montaObjeto(ResultSet rs, List<CamposEnum> campos) throws SQLException {
        CameraEntity dado = new CameraEntity();
        // The flag campo is true when no field list is given, and then every column is read,
        // matching the select * from montaSQL.
        boolean campo = (campos == null || campos.isEmpty());
        // Both id and data_registro are read unconditionally, so any result set passed in must
        // contain both columns.
        dado.setId(rs.getLong("id"));
        dado.setDataRegistro(rs.getTimestamp("data_registro"));
        if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_STATUS))) {
            dado.setStatus(StatusSistema.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));
        }
        if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_NOME))) {
            dado.setNome((rs.getString(CamposEnum.CAMPO_NOME.getCampo())));
        }
        if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_IP))) {
            dado.setIp((rs.getString(CamposEnum.CAMPO_IP.getCampo())));
        }
        if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_PORTA))) {
            dado.setPorta((rs.getInt(CamposEnum.CAMPO_PORTA.getCampo())));
        }
        if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_LOGIN_SISTEMA))) {
            dado.setLogin((rs.getString(CamposEnum.CAMPO_LOGIN_SISTEMA.getCampo())));
        }
        if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_SENHA))) {
            dado.setSenha((rs.getString(CamposEnum.CAMPO_SENHA.getCampo())));
        }
        if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_CANAL))) {
            dado.setCanal((rs.getInt(CamposEnum.CAMPO_CANAL.getCampo())));
        }
        if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_CAMERA_PRINCIPAL))) {
            dado.setCameraPrincipal((rs.getBoolean(CamposEnum.CAMPO_CAMERA_PRINCIPAL.getCampo())));
        }
        if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_DISPOSITIVO_ID))) {
            // getLong returns 0 for a NULL foreign key, so the id > 0 test maps a camera without a
            // device to a null dispositivo.
            Long id = rs.getLong(CamposEnum.CAMPO_DISPOSITIVO_ID.getCampo());
            if(id != null && id > 0){
                DispositivoEntity dispositivo = new DispositivoEntity();
                dispositivo.setId(id);
                dado.setDispositivo(dispositivo);
            }else{
                dado.setDispositivo(null);
            }
        }
        if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_CONDOMINIO_ID))) {
            // Only the condominium id is filled; no other condominium data are loaded.
            CondominioEntity condominio = new CondominioEntity();
            condominio.setId(rs.getLong(CamposEnum.CAMPO_CONDOMINIO_ID.getCampo()));
            dado.setCondominio(condominio);
        }
        return dado;
    }

    @Override
    public Long buscarQuantidade(Connection conn, CondominioEntity dado) throws SQLException {
        Long ultimoID = null;
        StringBuilder sql = new StringBuilder();
        // Counts only status-0 cameras of the given condominium; COUNT always returns one row, so
        // the result is 0 when none match.
        sql.append("SELECT Count(*) FROM cameras where status = 0 and fk_condominio_id = ?; ");
        PreparedStatement ps = conn.prepareStatement(sql.toString());
        int i = 1;
        ps.setLong(i++, dado.getId());
        System.out.println("SQL:" + ps);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            ultimoID = rs.getLong(1);
        }
        if(ultimoID == null){
            ultimoID = 0l;
        }
        rs.close();
        ps.close();
        return ultimoID;
    }

    @Override
    public void limparTabelas(Connection conn, CondominioEntity dado) throws SQLException {
        StringBuilder sql = new StringBuilder("");
        PreparedStatement ps = null;
        // A null condominium or a non-positive id deletes every row in cameras, not just one
        // condominium's rows.
        if(dado != null && dado.getId() != null && dado.getId()> 0){
            sql.append("DELETE FROM cameras where fk_condominio_id = ?;");
            ps = conn.prepareStatement(sql.toString());
            int i = 1;
            ps.setLong(i++, dado.getId());
        }else{
            sql.append("DELETE FROM cameras;");
            ps = conn.prepareStatement(sql.toString());
        }
        System.out.println("SQL:" + ps);
        ps.executeUpdate();
        ps.close();
    }
}
