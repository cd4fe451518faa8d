/*
 * Reads and writes the users of a condominium between the usuarios table and UsuarioEntity objects
 * over a JDBC Connection the caller supplies, along with their linked devices, keyring tags, RF
 * remotes, fingerprint templates, faces and photos. Queries are scoped by a condominium id taken
 * from the entity or from the criteria map. Each method prepares and closes its own statements but
 * never commits or closes the connection, so transaction control stays with the caller. montaSQL
 * turns a criteria map into query text for buscarPorCriterio, and montaObjeto is the shared row
 * reader that the single, group, batch and joined loads all pass rows through.
 */
package br.com.pelretra.mipethernet.entity.dao;

import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.enums.CriteriosEnum;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ControleRFEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.FaceEntity;
import br.com.pelretra.mipethernet.entity.model.FotoEntity;
import br.com.pelretra.mipethernet.entity.model.GrupoEntity;
import br.com.pelretra.mipethernet.entity.model.TemplateEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.model.VeiculoEntity;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.Template;
import br.com.pelretra.mipethernet.sdk.model.Usuario;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import static br.com.pelretra.mipethernet.entity.enums.CamposEnum.*;

/**
 * Declares no instance fields of its own, only the static ordering pattern. The overridden methods
 * fill the BaseDAO<UsuarioEntity> contract for create, read, update, delete, search and id
 * lookups. The other public methods serve device links, per-user credential lists, duplicate
 * checks and bulk removal by id range.
 */
public class UsuarioDAO extends BaseDAO<UsuarioEntity> {

    /**
     * Allowed shape for a caller-supplied ordering: one or more identifiers made of letters,
     * digits, underscores and dots, so prefixed names such as usuario.nome pass. Each may be
     * followed by ASC or DESC in any letter case, and they are joined by commas with optional
     * spaces. "usuario.nome desc, usuario.id" fits as a whole, while "lower(nome)" does not
     * because of the parentheses, and montaSQL then orders by usuario.id instead. matches() is
     * used, so the whole string must fit, not just a prefix.
     */
    private static final Pattern PADRAO_ORDEM = Pattern.compile("\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:ASC|DESC))?(\\s*,\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:ASC|DESC))?)*\\s*");

    /**
     * Returns a copy of the criteria in which every String value has each single quote doubled.
     * montaSQL pastes string criteria between single quotes in the query text, and a lone quote
     * would end the literal early. Non-string values such as Long ids, enums, dates and booleans
     * pass through unchanged. A null map gives null, so montaSQL's null checks still apply.
     */
    private static Map<String, Object> escaparTextos(Map<String, Object> criterios) {
        if (criterios == null) {
            return null;
        }
        // Works on a copy so the caller's map keeps its original values. setValue replaces values
        // in place during iteration, which the map allows because no keys are added or removed.
        Map<String, Object> copia = new HashMap<>(criterios);
        for (Map.Entry<String, Object> entrada : copia.entrySet()) {
            if (entrada.getValue() instanceof String) {
                // For example d'agua becomes d''agua, which inside '...' reads back as d'agua.
                entrada.setValue(((String) entrada.getValue()).replace("'", "''"));
            }
        }
        return copia;
    }

    /**
     * Inserts one user row whose id is supplied by the caller, not generated by the database.
     * data_registro, status, access level, category, the day array and the condominium are
     * dereferenced without checks, so they must be set. The optional fields are mapped to NULL or
     * to an empty string as described below.
     */
    @Override
    public void criar(Connection conn, UsuarioEntity dado) throws SQLException {
        // Lists 34 columns against 34 placeholders. The setters below fill them strictly in this
        // column order through the running index i, so adding or moving a column means adding or
        // moving its setter at the same position.
        final String sql = "INSERT INTO usuarios(id, data_registro, status, nivel_acesso, tipo_usuario, apartamento, bloco, andar, nome, email, cpf, rg, telefone, telefone_celular, senha_acesso, login, senha_software, data_inicio_acesso, data_fim_acesso, acesso_segunda, acesso_terca, acesso_quarta, acesso_quinta, acesso_sexta, acesso_sabado, acesso_domingo, acesso_feriado, local_visita, autorizacao, observacao, senha_secundaria, fk_grupo_id, fk_foto_id, fk_condominio_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;
        ps.setLong(i++, dado.getId());
        ps.setTimestamp(i++, new java.sql.Timestamp(dado.getDataRegistro().getTime()));
        // Status and access level are stored as the integers from getValor(). The user category is
        // stored as its enum name, which montaObjeto turns back into a Categoria with valueOf.
        ps.setInt(i++, dado.getStatus().getValor());
        ps.setInt(i++, dado.getNivelAcesso().getValor());
        ps.setString(i++, dado.getTipoUsuario().name());
        ps.setString(i++, dado.getApartamento());
        ps.setString(i++, dado.getBloco());
        ps.setString(i++, dado.getAndar());
        ps.setString(i++, dado.getNome());
        ps.setString(i++, dado.getEmail());
        ps.setString(i++, dado.getCpf());
        ps.setString(i++, dado.getRg());
        ps.setString(i++, dado.getTelefone());
        ps.setString(i++, dado.getCelular());
        ps.setString(i++, dado.getSenhaAcesso());
        ps.setString(i++, dado.getLogin());
        ps.setString(i++, dado.getSenhaSoftware());
        // A missing access start or end date becomes an SQL NULL timestamp rather than a default
        // date, and montaObjeto reads NULL back as a null Date.
        if( dado.getDataInicio() != null) {
            ps.setTimestamp(i++, new java.sql.Timestamp(dado.getDataInicio().getTime()));
        }else{
            ps.setNull(i++,java.sql.Types.TIMESTAMP);
        }
        if( dado.getDataFim() != null) {
            ps.setTimestamp(i++, new java.sql.Timestamp(dado.getDataFim().getTime()));
        }else{
            ps.setNull(i++,java.sql.Types.TIMESTAMP);
        }
        ps.setBoolean(i++, dado.getDiasDaSemana()[Usuario.DiasSemana.TODOS_DIAS.ordinal()] || dado.getDiasDaSemana()[Usuario.DiasSemana.SEGUNDA.ordinal()]);
        ps.setBoolean(i++, dado.getDiasDaSemana()[Usuario.DiasSemana.TODOS_DIAS.ordinal()] || dado.getDiasDaSemana()[Usuario.DiasSemana.TERCA.ordinal()]);
        ps.setBoolean(i++, dado.getDiasDaSemana()[Usuario.DiasSemana.TODOS_DIAS.ordinal()] ||dado.getDiasDaSemana()[Usuario.DiasSemana.QUARTA.ordinal()]);
        ps.setBoolean(i++,dado.getDiasDaSemana()[Usuario.DiasSemana.TODOS_DIAS.ordinal()] || dado.getDiasDaSemana()[Usuario.DiasSemana.QUINTA.ordinal()]);
        ps.setBoolean(i++,dado.getDiasDaSemana()[Usuario.DiasSemana.TODOS_DIAS.ordinal()] || dado.getDiasDaSemana()[Usuario.DiasSemana.SEXTA.ordinal()]);
        ps.setBoolean(i++,dado.getDiasDaSemana()[Usuario.DiasSemana.TODOS_DIAS.ordinal()] || dado.getDiasDaSemana()[Usuario.DiasSemana.SABADO.ordinal()]);
        ps.setBoolean(i++,dado.getDiasDaSemana()[Usuario.DiasSemana.TODOS_DIAS.ordinal()] || dado.getDiasDaSemana()[Usuario.DiasSemana.DOMINGO.ordinal()]);
        ps.setBoolean(i++,dado.getDiasDaSemana()[Usuario.DiasSemana.TODOS_DIAS.ordinal()] || dado.getDiasDaSemana()[Usuario.DiasSemana.FERIADO.ordinal()]);
        // The four free-text fields local_visita, autorizacao, observacao and senha_secundaria are
        // written as empty strings instead of NULL when unset, so later reads of these columns
        // return text rather than null.
        if(dado.getLocalVisita() != null){
            ps.setString(i++,dado.getLocalVisita());
        }else{
            ps.setString(i++,"");
        }
        if(dado.getAutorizacao() != null){
            ps.setString(i++,dado.getAutorizacao());
        }else{
            ps.setString(i++,"");
        }
        if(dado.getObservacao() != null){
            ps.setString(i++,dado.getObservacao());
        }else{
            ps.setString(i++,"");
        }
        if(dado.getSenhaSecundaria() != null){
            ps.setString(i++,dado.getSenhaSecundaria());
        }else{
            ps.setString(i++,"");
        }
        // Group and photo links are optional. A missing entity, or a missing id on it, stores a
        // NULL foreign key instead of failing.
        if(dado.getGrupo() != null && dado.getGrupo().getId() != null) {
            ps.setLong(i++, dado.getGrupo().getId());
        } else {
            ps.setNull(i++,java.sql.Types.BIGINT);
        }
        if(dado.getFoto() != null && dado.getFoto().getId() != null) {
            ps.setLong(i++, dado.getFoto().getId());
        } else {
            ps.setNull(i++,java.sql.Types.BIGINT);
        }
        // The condominium is mandatory and has no null guard. Lookups such as buscarPorId match on
        // both id and fk_condominio_id, so the same id can exist once per condominium.
        ps.setLong(i++, dado.getCondominio().getId());
        System.out.println("SQL:" + sql);
        ps.executeUpdate();

        ps.close();
    }

    /**
     * Loads one user by id within the entity's condominium, including its photo through a left
     * join. It then replaces the bare group reference with the full group from GrupoDAO, using the
     * same connection. When no row matches, it returns a freshly constructed UsuarioEntity rather
     * than null, so a miss shows up as an entity whose fields were never filled from the database.
     */
    @Override
    public UsuarioEntity buscarPorId(Connection conn, UsuarioEntity dado) throws SQLException {

        // The photo join also matches on condominium. The photo columns are aliased foto_id,
        // foto_status and foto_foto, which are the names montaObjeto reads for the user's own
        // photo. LIMIT 1 means at most one row comes back, so the loop body runs at most once.
        String sql = "Select usuario.*, foto.id as foto_id, foto.status as foto_status, foto.foto as foto_foto from usuarios as usuario left join fotos as foto on usuario.fk_foto_id = foto.id and usuario.fk_condominio_id = foto.fk_condominio_id where usuario.id = ? and usuario.fk_condominio_id = ?  LIMIT 1";
        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);
        ResultSet rs = ps.executeQuery();
        UsuarioEntity usuario = new UsuarioEntity();
        while (rs.next()) {
            // Null campos makes montaObjeto read every user column, including the aliased photo
            // columns selected here.
            usuario = montaObjeto(rs, null);
            if(usuario.getGrupo() != null && usuario.getGrupo().getId() != null) {
                // The group receives the user's condominium before the lookup, so GrupoDAO is
                // handed both the group id and its condominium. montaObjeto sets a group only when
                // fk_grupo_id is positive, so users without a group skip this extra query. The
                // second query runs while this result set is still open.
                usuario.getGrupo().setCondominio(usuario.getCondominio());
                usuario.setGrupo(new GrupoDAO().buscarPorId(conn,usuario.getGrupo()));
            }

        }

        rs.close();
        ps.close();

        return usuario;
    }

    /**
     * Overwrites every stored column of the user identified by id and condominium with the
     * entity's values, including data_registro. Apart from the guarded optional fields, the entity
     * must therefore hold complete values. A null status, level, category or day array fails on
     * dereference before the update is sent.
     */
    @Override
    public void alterar(Connection conn, UsuarioEntity dado) throws SQLException {

        // 32 SET placeholders are followed by the two WHERE keys. The binding order below mirrors
        // criar, except that the id moves from first to second-to-last and the condominium becomes
        // the WHERE key rather than a column to set.
        String sql = "Update usuarios set data_registro = ?, status = ?, nivel_acesso = ?, tipo_usuario = ?, apartamento = ?, bloco = ?, andar = ?, nome = ?, email = ?, cpf = ?, rg = ?, telefone = ?, telefone_celular = ?, senha_acesso = ?, login = ?, senha_software = ?, data_inicio_acesso = ?, data_fim_acesso  = ?, acesso_segunda  = ?, acesso_terca  = ?, acesso_quarta  = ?, acesso_quinta = ?, acesso_sexta = ?, acesso_sabado = ?, acesso_domingo = ?, acesso_feriado = ?,  local_visita = ?, autorizacao = ?, observacao = ?, senha_secundaria = ?, fk_grupo_id = ?, fk_foto_id = ? where id = ? and fk_condominio_id = ?; ";
        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;
        ps.setTimestamp(i++, new java.sql.Timestamp(dado.getDataRegistro().getTime()));
        ps.setInt(i++, dado.getStatus().getValor());
        ps.setInt(i++, dado.getNivelAcesso().getValor());
        ps.setString(i++, dado.getTipoUsuario().name());
        ps.setString(i++, dado.getApartamento());
        ps.setString(i++, dado.getBloco());
        ps.setString(i++, dado.getAndar());
        ps.setString(i++, dado.getNome());
        ps.setString(i++, dado.getEmail());
        ps.setString(i++, dado.getCpf());
        ps.setString(i++, dado.getRg());
        ps.setString(i++, dado.getTelefone());
        ps.setString(i++, dado.getCelular());
        ps.setString(i++, dado.getSenhaAcesso());
        ps.setString(i++, dado.getLogin());
        ps.setString(i++, dado.getSenhaSoftware());
        if( dado.getDataInicio() != null) {
            ps.setTimestamp(i++, new java.sql.Timestamp(dado.getDataInicio().getTime()));
        }else{
            ps.setNull(i++,java.sql.Types.TIMESTAMP);
        }
        if( dado.getDataFim() != null) {
            ps.setTimestamp(i++, new java.sql.Timestamp(dado.getDataFim().getTime()));
        }else{
            ps.setNull(i++,java.sql.Types.TIMESTAMP);
        }
        ps.setBoolean(i++,dado.getDiasDaSemana()[Usuario.DiasSemana.TODOS_DIAS.ordinal()] || dado.getDiasDaSemana()[Usuario.DiasSemana.SEGUNDA.ordinal()]);
        ps.setBoolean(i++, dado.getDiasDaSemana()[Usuario.DiasSemana.TODOS_DIAS.ordinal()] || dado.getDiasDaSemana()[Usuario.DiasSemana.TERCA.ordinal()]);
        ps.setBoolean(i++, dado.getDiasDaSemana()[Usuario.DiasSemana.TODOS_DIAS.ordinal()] || dado.getDiasDaSemana()[Usuario.DiasSemana.QUARTA.ordinal()]);
        ps.setBoolean(i++,dado.getDiasDaSemana()[Usuario.DiasSemana.TODOS_DIAS.ordinal()] || dado.getDiasDaSemana()[Usuario.DiasSemana.QUINTA.ordinal()]);
        ps.setBoolean(i++,dado.getDiasDaSemana()[Usuario.DiasSemana.TODOS_DIAS.ordinal()] || dado.getDiasDaSemana()[Usuario.DiasSemana.SEXTA.ordinal()]);
        ps.setBoolean(i++,dado.getDiasDaSemana()[Usuario.DiasSemana.TODOS_DIAS.ordinal()] || dado.getDiasDaSemana()[Usuario.DiasSemana.SABADO.ordinal()]);
        ps.setBoolean(i++,dado.getDiasDaSemana()[Usuario.DiasSemana.TODOS_DIAS.ordinal()] || dado.getDiasDaSemana()[Usuario.DiasSemana.DOMINGO.ordinal()]);
        ps.setBoolean(i++,dado.getDiasDaSemana()[Usuario.DiasSemana.TODOS_DIAS.ordinal()] || dado.getDiasDaSemana()[Usuario.DiasSemana.FERIADO.ordinal()]);
        if(dado.getLocalVisita() != null){
            ps.setString(i++,dado.getLocalVisita());
        }else{
            ps.setString(i++,"");
        }
        if(dado.getAutorizacao() != null){
            ps.setString(i++,dado.getAutorizacao());
        }else{
            ps.setString(i++,"");
        }
        if(dado.getObservacao() != null){
            ps.setString(i++,dado.getObservacao());
        }else{
            ps.setString(i++,"");
        }
        if(dado.getSenhaSecundaria() != null){
            ps.setString(i++,dado.getSenhaSecundaria());
        }else{
            ps.setString(i++,"");
        }
        if(dado.getGrupo() != null && dado.getGrupo().getId() != null) {
            ps.setLong(i++, dado.getGrupo().getId());
        } else {
            ps.setNull(i++,java.sql.Types.BIGINT);
        }
        if(dado.getFoto() != null && dado.getFoto().getId() != null) {
            ps.setLong(i++, dado.getFoto().getId());
        } else {
            ps.setNull(i++,java.sql.Types.BIGINT);
        }
        // The WHERE pair comes last: id, then condominium. A row of another condominium with the
        // same id is left untouched. When nothing matches, no exception is raised, because the
        // update count is ignored.
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + sql);
        ps.executeUpdate();

        ps.close();
    }

    /**
     * Deletes the photos tied to one user and its credentials. It then marks the user and its tag,
     * remote, fingerprint and face rows with status 1 while keeping them, all in one call. Several
     * semicolon-separated statements go through one PreparedStatement, which needs a driver that
     * accepts that form. Their placeholders are numbered across the whole text.
     */
    @Override
    public void apagar(Connection conn, UsuarioEntity dado) throws SQLException {

        // The photo DELETE runs first because its subqueries find the photo ids through fk_foto_id
        // on the user, tag, remote and template rows. The UPDATEs that follow set those columns to
        // NULL, so after them the subqueries would match nothing. fk_foto_id > 0 skips rows that
        // have no photo.
        final String sql = "Delete from fotos where id in (Select fk_foto_id from usuarios where id = ? and fk_condominio_id = ? and fk_foto_id > 0)  OR id in (select fk_foto_id from chaveiros_tag where fk_usuario_id = ? and fk_condominio_id= ? and fk_foto_id > 0)  OR id in (select fk_foto_id from controles_rf where fk_usuario_id = ? and fk_condominio_id= ? and fk_foto_id > 0)  OR id in (select fk_foto_id from templates_digital where fk_usuario_id = ? and fk_condominio_id= ? and fk_foto_id > 0);  Update usuarios set status = 1 , fk_foto_id = NULL where id = ? and fk_condominio_id = ?; Update chaveiros_tag set status = 1, fk_foto_id = NULL where fk_usuario_id = ? and fk_condominio_id = ?;  Update controles_rf set status = 1, fk_foto_id = NULL where fk_usuario_id = ? and fk_condominio_id = ?;  Update templates_digital set status = 1 , fk_foto_id = NULL where fk_usuario_id = ? and fk_condominio_id = ?; Update faces set status = 1 , fk_foto_id = NULL where fk_usuario_id = ? and fk_condominio_id = ?;";
        PreparedStatement ps = conn.prepareStatement(sql);

        int i = 1;
        // Eighteen parameters alternate user id and condominium id, one pair per placeholder pair
        // in statement order. Four pairs serve the photo subqueries, then one pair each goes to
        // usuarios, chaveiros_tag, controles_rf, templates_digital and faces.
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ps.executeUpdate();

        ps.close();

    }

    /**
     * Runs the query text produced by montaSQL and converts each row with montaObjeto using the
     * same campos list, so only the requested columns are read. The statement carries no bound
     * parameters, because every criteria value is already inside the SQL text.
     */
    @Override
    public List<UsuarioEntity> buscarPorCriterio(Connection conn, List<CamposEnum> campos, Map<String, Object> criterios) throws SQLException {

        List<UsuarioEntity> lista = new ArrayList<>();

        // montaSQL receives the raw criteria and doubles the quotes itself, so callers pass
        // unescaped text.
        String sql = montaSQL(campos, criterios);

        PreparedStatement ps = conn.prepareStatement(sql);
        System.out.println("SQL:" + ps);
        ResultSet rs = ps.executeQuery();

        while (rs.next()) {
            UsuarioEntity usuario = montaObjeto(rs, campos);
            // Devices are fetched per user only when both CAMPO_DISPOSITIVO_ID and
            // CAMPO_CONDOMINIO_ID are requested. montaSQL selects no device column, and
            // buscarDispositivosPorUsuario needs the condominium, which montaObjeto fills only
            // when CAMPO_CONDOMINIO_ID is in campos. Each such user costs one extra query, issued
            // while the outer result set is still open.
            if(campos != null && campos.contains(CamposEnum.CAMPO_DISPOSITIVO_ID) && campos.contains(CamposEnum.CAMPO_CONDOMINIO_ID)){
                usuario.setDispositivos(buscarDispositivosPorUsuario(conn,usuario));

            }
            lista.add(usuario);
        }

        rs.close();
        ps.close();

        return lista;
    }

    /**
     * Runs buscarPorCriterio and then adds four counts to each user: status-0 keyring tags, RF
     * remotes, fingerprint templates and faces. This issues up to four COUNT queries per user, so
     * 50 resident users mean 200 extra queries. campos must include CAMPO_CONDOMINIO_ID, since
     * each count binds usuario.getCondominio().getId().
     */
    public List<UsuarioEntity> buscarPorCriterioRelatorio(Connection conn, List<CamposEnum> campos, Map<String, Object> criterios) throws SQLException {

        List<UsuarioEntity> lista = buscarPorCriterio(conn, campos, criterios);
        if(lista.size() > 0) {

            for (UsuarioEntity usuario : lista) {
                // quantidade is reset to null before each count, so a value from the previous
                // count cannot carry into the next one.
                Integer quantidade = null;
                int index = lista.indexOf(usuario);
                // Only status-0 rows are counted, and each count is limited to the user's
                // condominium.
                String sql = "SELECT COUNT(ID) FROM chaveiros_tag where fk_usuario_id = ? and status = 0 and fk_condominio_id = ?; ";
                PreparedStatement ps = conn.prepareStatement(sql);
                int i = 1;
                ps.setLong(i++, usuario.getId());
                ps.setLong(i++, usuario.getCondominio().getId());

                System.out.println("SQL:" + ps);
                ResultSet rs = ps.executeQuery();
                // COUNT returns exactly one row, so the loop reads it once. The null fallback only
                // matters if no row came back.
                while (rs.next()) {
                    quantidade = rs.getInt(1);
                }
                if(quantidade == null){
                    quantidade = 0;
                }
                usuario.setQtdChaveiros(quantidade);
                rs.close();
                ps.close();
                quantidade = null;

                sql = "SELECT COUNT(ID) FROM controles_rf where fk_usuario_id = ? and status = 0 and fk_condominio_id = ?; ";
                ps = conn.prepareStatement(sql);
                i = 1;
                ps.setLong(i++, usuario.getId());
                ps.setLong(i++, usuario.getCondominio().getId());

                System.out.println("SQL:" + ps);
                rs = ps.executeQuery();
                while (rs.next()) {
                    quantidade = rs.getInt(1);
                }
                if(quantidade == null){
                    quantidade = 0;
                }
                usuario.setQtdControles(quantidade);
                rs.close();
                ps.close();
                // Visitors and service providers skip the template and face counts and get 0 for
                // both. When CAMPO_TIPO_USUARIO was not requested, getTipoUsuario() is null, which
                // is unequal to both categories, so those users are counted as well.
                if(usuario.getTipoUsuario() != Categoria.PRESTADOR_SERVICO && usuario.getTipoUsuario() != Categoria.VISITANTE) {
                    quantidade = null;
                    sql = "SELECT COUNT(ID) FROM templates_digital where fk_usuario_id = ? and status = 0 and fk_condominio_id = ?; ";
                    ps = conn.prepareStatement(sql);
                    i = 1;
                    ps.setLong(i++, usuario.getId());
                    ps.setLong(i++, usuario.getCondominio().getId());

                    System.out.println("SQL:" + ps);
                    rs = ps.executeQuery();
                    while (rs.next()) {
                        quantidade = rs.getInt(1);
                    }
                    if (quantidade == null) {
                        quantidade = 0;
                    }
                    usuario.setQtdBiometrias(quantidade);
                    rs.close();
                    ps.close();

                    quantidade = null;

                    sql = "SELECT COUNT(ID) FROM faces where fk_usuario_id = ? and status = 0 and fk_condominio_id = ?; ";
                    ps = conn.prepareStatement(sql);
                    i = 1;
                    ps.setLong(i++, usuario.getId());
                    ps.setLong(i++, usuario.getCondominio().getId());

                    System.out.println("SQL:" + ps);
                    rs = ps.executeQuery();
                    while (rs.next()) {
                        quantidade = rs.getInt(1);
                    }
                    if (quantidade == null) {
                        quantidade = 0;
                    }
                    usuario.setQtdFaces(quantidade);
                    rs.close();
                    ps.close();
                }else{
                    quantidade = 0;
                    usuario.setQtdBiometrias(quantidade);
                    usuario.setQtdFaces(quantidade);
                }
                // Writes the enriched user back at its index. The same object is already in the
                // list, so the list content stays the same object with its counts now set.
                lista.set(index,usuario);
            }
        }
        return lista;
    }


    /**
     * Returns the highest user id of the condominium across all statuses and categories, or 0 when
     * it has no users. MAX over no rows yields one row holding SQL NULL, and getLong reads that as
     * 0. The null fallback below is therefore only reached if no row came back at all.
     */
    @Override
    public Long buscarUltimoId(Connection conn,CondominioEntity dado) throws SQLException {

        Long ultimoID = null;
        String sql = "SELECT MAX(ID) FROM usuarios where fk_condominio_id = ?; ";
        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;
        ps.setLong(i++, dado.getId());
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

    /**
     * Builds the search SQL as text from optional column and criteria selections. Criteria are
     * read by their CriteriosEnum keys, and values must have the types the casts expect (Long ids,
     * StatusSistema, Categoria, Usuario.Nivel, Date, Boolean, Integer limit, String text); a wrong
     * type throws ClassCastException. Text criteria fall into one of three modes.
     * CRITERIO_BUSCA_DADOS joins them with OR. CRITERIO_BUSCA_RAPIDA joins them with OR and adds
     * variants without dots and dashes. Otherwise each criterion adds its own AND filter.
     */
    @Override
    public String montaSQL(List<CamposEnum> campos, Map<String, Object> criterios) {

        StringBuilder sql = new StringBuilder();
        // Quotes are doubled once here, on a copy, before any value is pasted into the text. The
        // later replace calls that strip dots and dashes act on these already-escaped values.
        criterios = escaparTextos(criterios);
        // The photo join is added whenever all columns are selected or the photo is requested,
        // because those select lists name foto.* aliases that need the fotos table in scope.
        String joinFoto = (campos == null || campos.contains(CAMPO_FOTO_ID)) ? " left join fotos as foto on usuario.fk_foto_id = foto.id and usuario.fk_condominio_id = foto.fk_condominio_id" : "";

        // With no column list, the query returns every user column plus the aliased photo columns,
        // which is what montaObjeto expects when campos is null.
        if (campos == null) {
            sql.append("SELECT usuario.*, foto.id as foto_id, foto.status as foto_status, foto.foto as foto_foto");
        } else {
            // id and data_registro are always selected because montaObjeto reads both
            // unconditionally.
            sql.append("SELECT usuario.id, usuario.data_registro");
            for (CamposEnum campo : campos) {
                // Four fields are skipped here. id and data_registro were already added.
                // CAMPO_DISPOSITIVO_ID has no column in usuarios, since devices are loaded
                // separately in buscarPorCriterio. CAMPO_CODIGO comes from the keyring join
                // instead.
                if (campo != CAMPO_ID && campo != CAMPO_DATA_REGISTRO && campo != CAMPO_DISPOSITIVO_ID && campo != CAMPO_CODIGO) {
                    // CAMPO_DIAS_LIBERADOS expands into the two access dates and the eight day
                    // flags, the columns montaObjeto reads for that field. Other fields map to
                    // usuario. plus the column name from CamposEnum.getCampo().
                    if(campo == CAMPO_DIAS_LIBERADOS){
                        sql.append(", usuario.data_inicio_acesso, usuario.data_fim_acesso, usuario.acesso_segunda, usuario.acesso_terca, usuario.acesso_quarta, usuario.acesso_quinta, usuario.acesso_sexta, usuario.acesso_sabado, usuario.acesso_domingo, usuario.acesso_feriado ");
                    }else if(campo == CAMPO_FOTO_ID){
                        sql.append(", usuario.fk_foto_id, foto.id as foto_id, foto.status as foto_status, foto.foto as foto_foto");
                    }else{
                        sql.append(", usuario." + campo.getCampo());
                    }
                }
            }
        }
        // A quick search that also requests CAMPO_CODIGO joins the status-0 keyring tags without
        // selecting their code, so keyring codes can be matched in WHERE. The GROUP BY added later
        // folds the one-row-per-tag result back to one row per user. The condominium id criterion
        // is pasted into the join condition as a Long.
        if(criterios != null && criterios.containsKey(CriteriosEnum.CRITERIO_BUSCA_RAPIDA.getCriterio()) && campos  != null && campos.contains(CAMPO_CODIGO)){
            sql.append(" FROM usuarios as usuario"+ joinFoto +" left join chaveiros_tag as chaveiro on usuario.id = chaveiro.fk_usuario_id and chaveiro.fk_condominio_id ="+ ((Long)criterios.get(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio()))+" and usuario.fk_condominio_id = "+ ((Long)criterios.get(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio()))+" and usuario.status = 0 and chaveiro.status = 0 WHERE 1=1 ");

        }else if(campos  != null && campos.contains(CAMPO_CODIGO)){
            // Without a quick search, a CAMPO_CODIGO request selects chaveiro.codigo in the same
            // statement. This gives one row per matching tag of each user, and users without a tag
            // get a NULL code.
            sql.append(", chaveiro.codigo FROM usuarios as usuario"+ joinFoto +" left join chaveiros_tag as chaveiro on usuario.id = chaveiro.fk_usuario_id and chaveiro.fk_condominio_id ="+ ((Long)criterios.get(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio()))+" and usuario.fk_condominio_id = "+ ((Long)criterios.get(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio()))+" and usuario.status = 0 and chaveiro.status = 0 WHERE 1=1 ");

        }else{
            // WHERE 1=1 lets every later filter start uniformly with AND.
            sql.append(" FROM usuarios as usuario"+ joinFoto +" WHERE 1=1 ");

        }


        // A null or empty criteria map skips all filters and falls through to the default of
        // status 0 ordered by id.
        if (criterios != null && !criterios.isEmpty()) {

            // Exact id match. A null value under the key is ignored rather than producing id =
            // null.
            if (criterios.containsKey(CriteriosEnum.CRITERIO_ID.getCriterio())) {
                Long campoLong;
                campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_ID.getCriterio());
                if (campoLong != null) {
                    sql.append(" AND usuario.id= " + campoLong);
                }
            }
            // Excludes one id. A null value under the key adds nothing.
            if (criterios.containsKey(CriteriosEnum.CRITERIO_ID_DIFERENTE.getCriterio())) {
                Long campoLong;
                campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_ID_DIFERENTE.getCriterio());
                if (campoLong != null) {
                    sql.append(" AND usuario.id != " + campoLong);
                }
            }
            // The status filter compares against the enum's ordinal, its declaration position.
            // Reordering the StatusSistema constants therefore changes which rows this selects.
            if (criterios.containsKey(CriteriosEnum.CRITERIO_STATUS.getCriterio()) && criterios.get(CriteriosEnum.CRITERIO_STATUS.getCriterio()) != null) {
                Integer campoInt;
                campoInt = (((StatusSistema) criterios.get(CriteriosEnum.CRITERIO_STATUS.getCriterio())).ordinal());
                if (campoInt != null) {
                    sql.append(" AND usuario.status = " + campoInt);
                }
            }
            // This key must carry a non-null StatusSistema, since its ordinal is taken directly.
            if (criterios.containsKey(CriteriosEnum.CRITERIO_STATUS_DIFERENTE.getCriterio())) {
                Integer campoInt;
                campoInt = (((StatusSistema) criterios.get(CriteriosEnum.CRITERIO_STATUS_DIFERENTE.getCriterio())).ordinal());
                if (campoInt != null) {
                    sql.append(" AND usuario.status != " + campoInt);
                }
            }
            // Data search: each non-empty text criterion adds a term ending in OR inside one
            // parenthesised group, so a row matches if any term does. For example, email "ana"
            // together with nome_like "ana" gives AND ( usuario.email = 'ana' OR usuario.nome
            // ilike '%ana%' ) once the trailing OR is cut.
            if (criterios.containsKey(CriteriosEnum.CRITERIO_BUSCA_DADOS.getCriterio())) {
                sql.append(" AND ( ");
                if (criterios.containsKey(CriteriosEnum.CRITERIO_EMAIL.getCriterio())) {
                    String campoString;
                    campoString = (String) criterios.get(CriteriosEnum.CRITERIO_EMAIL.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" usuario.email = '" + campoString + "' OR");
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_EMAIL_LIKE.getCriterio())) {
                    String campoString;
                    campoString = (String) criterios.get(CriteriosEnum.CRITERIO_EMAIL_LIKE.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" usuario.email ilike '%" + campoString + "%' OR");
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME.getCriterio())) {
                    String campoString;
                    campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" usuario.nome = '" + campoString + "' OR");
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio())) {
                    String campoString;
                    campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" usuario.nome ilike '%" + campoString + "%' OR");
                    }
                }
                // Apartment text is matched against the apartment, the block and both
                // concatenations of the two. For example, block A with apartment 101 is found by
                // 101, A, A101 or 101A. ilike compares case-insensitively, and with no % added it
                // compares the whole value. When the apartment key is present the block keys are
                // not read, and an empty apartment string still adds its terms.
                if (criterios.containsKey(CriteriosEnum.CRITERIO_APARTAMENTO.getCriterio())) {
                    String campoString;
                    campoString = (String) criterios.get(CriteriosEnum.CRITERIO_APARTAMENTO.getCriterio());
                    if (campoString != null) {
                        sql.append(" usuario.apartamento ilike '" + campoString + "' OR");
                        sql.append(" usuario.bloco ilike '" + campoString + "' OR");
                        sql.append(" usuario.bloco || usuario.apartamento ilike '" + campoString + "' OR");
                        sql.append(" usuario.apartamento || usuario.bloco ilike '" + campoString + "' OR");
                    }
                }else if (criterios.containsKey(CriteriosEnum.CRITERIO_BLOCO.getCriterio())) {
                    String campoString;
                    campoString = (String) criterios.get(CriteriosEnum.CRITERIO_BLOCO.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" usuario.bloco ilike '" + campoString + "' OR");
                    }
                }else if (criterios.containsKey(CriteriosEnum.CRITERIO_BLOCO_LIKE.getCriterio())) {
                    String campoString;
                    campoString = (String) criterios.get(CriteriosEnum.CRITERIO_BLOCO_LIKE.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" usuario.bloco ilike '%" + campoString + "%' OR");
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_TELEFONE.getCriterio())) {
                    String campoString;
                    campoString = (String) criterios.get(CriteriosEnum.CRITERIO_TELEFONE.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" usuario.telefone ='" + campoString + "' OR");
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_TELEFONE_LIKE.getCriterio())) {
                    String campoString;
                    campoString = (String) criterios.get(CriteriosEnum.CRITERIO_TELEFONE_LIKE.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" usuario.telefone ilike '%" + campoString + "%' OR");
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_ANDAR.getCriterio())) {
                    String campoString;
                    campoString = (String) criterios.get(CriteriosEnum.CRITERIO_ANDAR.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" usuario.andar = '" + campoString + "' OR");
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_ANDAR_LIKE.getCriterio())) {
                    String campoString;
                    campoString = (String) criterios.get(CriteriosEnum.CRITERIO_ANDAR_LIKE.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" usuario.andar ilike '%" + campoString + "%' OR");
                    }
                }
                // CPF and RG are contains matches in the data search.
                if (criterios.containsKey(CriteriosEnum.CRITERIO_CPF.getCriterio())) {
                    String campoString;
                    campoString = (String) criterios.get(CriteriosEnum.CRITERIO_CPF.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" usuario.cpf ilike '%" + campoString + "%' OR");
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_RG.getCriterio())) {
                    String campoString;
                    campoString = (String) criterios.get(CriteriosEnum.CRITERIO_RG.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" usuario.rg ilike '%" + campoString + "%' OR");
                    }
                }

                // remove o último "OR" antes de fechar o parêntese
                StringBuilder sb2 = new StringBuilder(sql.substring(0, sql.toString().length() - 2));
                // For " AND (  usuario.nome ilike '%ana%' OR", cutting two characters leaves the
                // term followed by a space, and the appended parenthesis then closes the group.
                sql = new StringBuilder(sb2.toString());
                sql.append(" ) ");


            }  else if (criterios.containsKey(CriteriosEnum.CRITERIO_BUSCA_RAPIDA.getCriterio())) {
                // Quick search: like the data search, it ORs its terms, but each text term is
                // tried twice, as typed and with every dot and dash removed. So 123.456.789-00
                // typed in the CPF field also matches a stored 12345678900.
                sql.append(" AND ( ");
                 if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio())) {
                    String campoString;
                    campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" usuario.nome ilike '%" + campoString + "%' OR");
                        // The stripped name variant lets input typed with punctuation still find a
                        // name stored without it.
                        sql.append(" usuario.nome ilike '%" + campoString.replace(".","").replace("-","") + "%' OR");
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_APARTAMENTO.getCriterio())) {
                    String campoString;
                    campoString = (String) criterios.get(CriteriosEnum.CRITERIO_APARTAMENTO.getCriterio());
                    // Here the two concatenations are compared only in their stripped form, while
                    // apartment and block alone are tried both as typed and stripped.
                    if (campoString != null) {
                        sql.append(" usuario.apartamento ilike '" + campoString + "' OR");
                        sql.append(" usuario.apartamento ilike '" + campoString.replace(".","").replace("-","") + "' OR");
                        sql.append(" usuario.bloco ilike '" + campoString + "' OR");
                        sql.append(" usuario.bloco ilike '" + campoString.replace(".","").replace("-","") + "' OR");
                        sql.append(" usuario.bloco || usuario.apartamento ilike '" + campoString.replace(".","").replace("-","") + "' OR");
                        sql.append(" usuario.apartamento || usuario.bloco ilike '" + campoString.replace(".","").replace("-","") + "' OR");
                    }
                }
                // A keyring code term is added only when the cleaned text is a decimal number, or
                // failing that a hexadecimal one; other text adds no term. This term refers to the
                // chaveiro alias, which montaSQL joins only when campos contains CAMPO_CODIGO.
                if (criterios.containsKey(CriteriosEnum.CRITERIO_CODIGO.getCriterio())) {
                    if(isNumerico(((String) criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio())).replace(".","").replace("-","")) ) {
                        // Dots and dashes are removed and surrounding spaces trimmed before
                        // parsing, so 12.345-6 becomes 123456.
                        Long numberCodeLong = Long.parseLong(((String)criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio())).trim().replace(".", "").replace("-", ""));
                        // intValue keeps the low 32 bits of the parsed long. The compared code
                        // therefore equals the typed number only up to 2147483647, and larger
                        // inputs wrap to a different integer.
                        Integer campoInt = numberCodeLong.intValue();
                        sql.append(" chaveiro." + CamposEnum.CAMPO_CODIGO.getCampo() + " = " + campoInt + " OR");

                    }else if(isHexaNumero(((String)criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio())).replace(".","").replace("-","")) ) {
                        // Hex text is parsed in base 16 and compared with the code as a decimal
                        // integer. For example 0A-FF becomes 0AFF, which is 2815.
                        Long numberCodeLong = Long.parseLong(((String)criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio())).trim().replace(".", "").replace("-", ""), 16);
                        Integer campoInt = numberCodeLong.intValue();
                        sql.append(" chaveiro." + CamposEnum.CAMPO_CODIGO.getCampo() + " = " + campoInt + " OR");
                    }
                }

                // CPF and RG are contains matches in both their typed and stripped forms.
                if (criterios.containsKey(CriteriosEnum.CRITERIO_CPF.getCriterio())) {
                    String campoString;
                    campoString = (String) criterios.get(CriteriosEnum.CRITERIO_CPF.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" usuario.cpf ilike '%" + campoString + "%' OR");
                        sql.append(" usuario.cpf ilike '%" + campoString.replace(".","").replace("-","")  + "%' OR");
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_RG.getCriterio())) {
                    String campoString;
                    campoString = (String) criterios.get(CriteriosEnum.CRITERIO_RG.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" usuario.rg ilike '%" + campoString + "%' OR");
                        sql.append(" usuario.rg ilike '%" + campoString.replace(".","").replace("-","") + "%' OR");
                    }
                }

                // remove o último "OR" antes de fechar o parêntese
                StringBuilder sb2 = new StringBuilder(sql.substring(0, sql.toString().length() - 2));
                // The same two-character cut removes the final OR of the quick-search group before
                // it is closed.
                sql = new StringBuilder(sb2.toString());
                sql.append(" ) ");


            }  else {
                // Filter mode: each non-empty criterion narrows the result with its own AND, so
                // all given values must match at once.
                if (criterios.containsKey(CriteriosEnum.CRITERIO_EMAIL.getCriterio())) {
                    String campoString;
                    campoString = (String) criterios.get(CriteriosEnum.CRITERIO_EMAIL.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" AND usuario.email = '" + campoString + "'");
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_EMAIL_LIKE.getCriterio())) {
                    String campoString;
                    campoString = (String) criterios.get(CriteriosEnum.CRITERIO_EMAIL_LIKE.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" AND usuario.email ilike '%" + campoString + "%'");
                    }
                }

                if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME.getCriterio())) {
                    String campoString;
                    campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" AND usuario.nome = '" + campoString + "'");
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio())) {
                    String campoString;
                    campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" AND usuario.nome ilike '%" + campoString + "%'");
                    }
                }
                // In filter mode the apartment condition is a single parenthesised OR group: the
                // exact apartment, or a case-insensitive block match, or either concatenation with
                // dots and dashes removed. A present apartment key again stops the block keys from
                // being read.
                if (criterios.containsKey(CriteriosEnum.CRITERIO_APARTAMENTO.getCriterio())) {
                    String campoString;
                    campoString = (String) criterios.get(CriteriosEnum.CRITERIO_APARTAMENTO.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" AND (usuario.apartamento = '" + campoString + "' OR");
                        sql.append(" usuario.bloco ilike '" + campoString + "' OR");
                        sql.append(" usuario.bloco || usuario.apartamento ilike '" + campoString.replace(".","").replace("-","") + "' OR");
                        sql.append(" usuario.apartamento || usuario.bloco ilike '" + campoString.replace(".","").replace("-","") + "' )");
                    }
                } else if (criterios.containsKey(CriteriosEnum.CRITERIO_BLOCO.getCriterio())) {
                    // Exact, case-insensitive block match used only when no apartment key is
                    // given.
                    String campoString;
                    campoString = (String) criterios.get(CriteriosEnum.CRITERIO_BLOCO.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" AND usuario.bloco ilike '" + campoString + "'");
                    }
                }else if (criterios.containsKey(CriteriosEnum.CRITERIO_BLOCO_LIKE.getCriterio())) {
                    String campoString;
                    campoString = (String) criterios.get(CriteriosEnum.CRITERIO_BLOCO_LIKE.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" AND usuario.bloco ilike '%" + campoString + "%'");
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_TELEFONE.getCriterio())) {
                    String campoString;
                    campoString = (String) criterios.get(CriteriosEnum.CRITERIO_TELEFONE.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" AND usuario.telefone ='" + campoString + "'");
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_TELEFONE_LIKE.getCriterio())) {
                    String campoString;
                    campoString = (String) criterios.get(CriteriosEnum.CRITERIO_TELEFONE_LIKE.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" AND usuario.telefone ilike '%" + campoString + "%'");
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_ANDAR.getCriterio())) {
                    String campoString;
                    campoString = (String) criterios.get(CriteriosEnum.CRITERIO_ANDAR.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" AND usuario.andar = '" + campoString + "'");
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_ANDAR_LIKE.getCriterio())) {
                    String campoString;
                    campoString = (String) criterios.get(CriteriosEnum.CRITERIO_ANDAR_LIKE.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" AND usuario.andar ilike '%" + campoString + "%'");
                    }
                }
                // CPF is an exact match here, whereas the data and quick searches use a contains
                // match.
                if (criterios.containsKey(CriteriosEnum.CRITERIO_CPF.getCriterio())) {
                    String campoString;
                    campoString = (String) criterios.get(CriteriosEnum.CRITERIO_CPF.getCriterio());
                    if (campoString != null && !campoString.isEmpty()) {
                        sql.append(" AND usuario.cpf = '" + campoString + "'");
                    }
                }
            }
            // Access level is compared as Usuario.Nivel.getValor(), the same number criar stores.
            // The key must hold a non-null Nivel.
            if (criterios.containsKey(CriteriosEnum.CRITERIO_NIVEL_ACESSO.getCriterio())) {
                Integer campoInt;
                campoInt = (((Usuario.Nivel) criterios.get(CriteriosEnum.CRITERIO_NIVEL_ACESSO.getCriterio())).getValor());
                if (campoInt != null) {
                    sql.append(" AND usuario.nivel_acesso = " + campoInt);
                }
            }
            // Asking for VISITANTE or PRESTADOR_SERVICO under CRITERIO_TIPO returns both
            // categories together. Any other category filters on its own name.
            // CRITERIO_TIPO_SEPARADO is read only when CRITERIO_TIPO is absent, and it always
            // filters on the single given category, for example VISITANTE without service
            // providers.
            if (criterios.containsKey(CriteriosEnum.CRITERIO_TIPO.getCriterio())) {
                String campoString;
                if(((Categoria) criterios.get(CriteriosEnum.CRITERIO_TIPO.getCriterio())) != null) {
                    if (((Categoria) criterios.get(CriteriosEnum.CRITERIO_TIPO.getCriterio())) == Categoria.VISITANTE || ((Categoria) criterios.get(CriteriosEnum.CRITERIO_TIPO.getCriterio())) == Categoria.PRESTADOR_SERVICO) {
                        sql.append(" AND usuario.tipo_usuario IN ('" + Categoria.VISITANTE.name() + "','" + Categoria.PRESTADOR_SERVICO.name() + "' )");
                    }else {
                        campoString = ((Categoria) criterios.get(CriteriosEnum.CRITERIO_TIPO.getCriterio())).name();
                        if (campoString != null) {
                            sql.append(" AND usuario.tipo_usuario = '" + campoString + "'");
                        }
                    }
                }
            }else if (criterios.containsKey(CriteriosEnum.CRITERIO_TIPO_SEPARADO.getCriterio())) {
                if(((Categoria) criterios.get(CriteriosEnum.CRITERIO_TIPO_SEPARADO.getCriterio())) != null) {
                    String campoString = ((Categoria) criterios.get(CriteriosEnum.CRITERIO_TIPO_SEPARADO.getCriterio())).name();
                    if (campoString != null) {
                        sql.append(" AND usuario.tipo_usuario = '" + campoString + "'");
                    }
                }
            }

            // Login and software password are compared as exact text. montaSQL applies no
            // transformation, so the criterion must be in the same form as the stored value.
            if (criterios.containsKey(CriteriosEnum.CRITERIO_LOGIN_SOFTWARE.getCriterio())) {
                String campoString;
                campoString = (String) criterios.get(CriteriosEnum.CRITERIO_LOGIN_SOFTWARE.getCriterio());
                if (campoString != null && !campoString.isEmpty()) {
                    sql.append(" AND usuario.login = '" + campoString + "'");
                }
            }
            if (criterios.containsKey(CriteriosEnum.CRITERIO_SENHA_SOFTWARE.getCriterio())) {
                String campoString;
                campoString = (String) criterios.get(CriteriosEnum.CRITERIO_SENHA_SOFTWARE.getCriterio());
                if (campoString != null && !campoString.isEmpty()) {
                    sql.append(" AND usuario.senha_software = '" + campoString + "'");
                }
            }
            // Registration dates are bounded inclusively on both sides. The Date is printed
            // through java.sql.Timestamp, whose text has the form yyyy-mm-dd hh:mm:ss.fffffffff,
            // and is placed inside quotes for the database to convert.
            if (criterios.containsKey(CriteriosEnum.CRITERIO_DATA_INICIAL.getCriterio())) {
                Date campoData;
                campoData = (Date) criterios.get(CriteriosEnum.CRITERIO_DATA_INICIAL.getCriterio());
                if (campoData != null) {
                    sql.append(" AND usuario.data_registro >= '" + new java.sql.Timestamp(campoData.getTime()) + "'");
                }
            }
            if (criterios.containsKey(CriteriosEnum.CRITERIO_DATA_FINAL.getCriterio())) {
                Date campoData;
                campoData = (Date) criterios.get(CriteriosEnum.CRITERIO_DATA_FINAL.getCriterio());
                if (campoData != null) {
                    sql.append(" AND usuario.data_registro <= '" + new java.sql.Timestamp(campoData.getTime()) + "'");
                }
            }
            // Splits users by id around INICIO_ID_VISITANTE. False selects ids above it, while
            // true or a null value selects ids below it. An id exactly equal to
            // INICIO_ID_VISITANTE matches neither side.
            if (criterios.containsKey(CriteriosEnum.CRITERIO_MORADOR.getCriterio())) {
                Boolean campoBoolean;
                campoBoolean = (Boolean) criterios.get(CriteriosEnum.CRITERIO_MORADOR.getCriterio());
                if (campoBoolean != null && !campoBoolean) {
                    sql.append(" AND usuario." + CAMPO_ID.getCampo() + " > " + INICIO_ID_VISITANTE);
                } else {
                    sql.append(" AND usuario." + CAMPO_ID.getCampo() + " < " + INICIO_ID_VISITANTE);
                }
            }
            // Visit place, authorization and remarks are contains matches applied in every mode.
            if (criterios.containsKey(CriteriosEnum.CRITERIO_LOCAL_VISITA.getCriterio())) {
                String campoString;
                campoString = (String) criterios.get(CriteriosEnum.CRITERIO_LOCAL_VISITA.getCriterio());
                if (campoString != null && !campoString.isEmpty()) {
                    sql.append(" AND usuario.local_visita ilike  '%" + campoString + "%'");
                }
            }
            if (criterios.containsKey(CriteriosEnum.CRITERIO_AUTORIZACAO.getCriterio())) {
                String campoString;
                campoString = (String) criterios.get(CriteriosEnum.CRITERIO_AUTORIZACAO.getCriterio());
                if (campoString != null && !campoString.isEmpty()) {
                    sql.append(" AND usuario.autorizacao ilike '%" + campoString + "%'");
                }
            }
            if (criterios.containsKey(CriteriosEnum.CRITERIO_OBSERVACAO.getCriterio())) {
                String campoString;
                campoString = (String) criterios.get(CriteriosEnum.CRITERIO_OBSERVACAO.getCriterio());
                if (campoString != null && !campoString.isEmpty()) {
                    sql.append(" AND usuario.observacao ilike '%" + campoString + "%'");
                }
            }

            // The condominium filter is added only for a positive id, so 0 or a negative value
            // leaves the search unrestricted by condominium.
            if (criterios.containsKey(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio())) {
                Long campoLong;
                campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio());
                if (campoLong != null && campoLong > 0) {
                    sql.append(" AND usuario.fk_condominio_id = " + campoLong);
                }
            }
            // The quick search groups on user columns so that each user is returned once, even
            // when the keyring join yields a row per tag.
            if (criterios != null && criterios.containsKey(CriteriosEnum.CRITERIO_BUSCA_RAPIDA.getCriterio())) {
                sql.append(" group by usuario.id, usuario.data_registro, usuario.nome, usuario.apartamento, usuario.email, usuario.bloco, usuario.telefone, usuario.status, usuario.tipo_usuario, usuario.fk_condominio_id ");
            }

            // A present ordering that fits PADRAO_ORDEM is pasted as is, and one that does not fit
            // falls back to usuario.id. A null or empty ordering adds no ORDER BY at all, while an
            // absent key orders by usuario.id.
            if (criterios.containsKey(CriteriosEnum.CRITERIO_ORDEM.getCriterio())) {
                String campoString;
                campoString = (String) criterios.get(CriteriosEnum.CRITERIO_ORDEM.getCriterio());
                if (campoString != null && !campoString.isEmpty()) {
                    if (PADRAO_ORDEM.matcher(campoString).matches()) {
                        sql.append(" ORDER BY " + campoString);
                    } else {
                        sql.append(" ORDER BY usuario.id");
                    }
                }
            } else {
                sql.append(" ORDER BY usuario.id");
            }
            // LIMIT is added only for a positive Integer. A null or non-positive value returns all
            // rows.
            if (criterios.containsKey(CriteriosEnum.CRITERIO_LIMITE.getCriterio())) {
                Integer campoInt;
                campoInt = (Integer) criterios.get(CriteriosEnum.CRITERIO_LIMITE.getCriterio());
                if (campoInt != null && campoInt > 0) {
                    sql.append(" LIMIT " + campoInt);
                }
            }
        }else {
            // Without criteria, only status-0 users are returned, in id order. Any non-empty
            // criteria map drops this status filter unless CRITERIO_STATUS supplies one.
            sql.append(" AND usuario.status = 0 ORDER BY usuario.id");

        }

        return sql.toString();
    }

    /**
     * Reads a row in the default mode, where the user's own photo comes from the aliased foto_*
     * columns.
     */
    @Override
    public UsuarioEntity montaObjeto(ResultSet rs, List<CamposEnum> campos) throws SQLException {
        return montaObjeto(rs,campos,false,true);
    }
    /**
     * Builds a UsuarioEntity from the current row, reading only the columns named in campos, or
     * all of them when campos is null or empty. A requested column missing from the select list
     * makes the getter throw SQLException. Photo handling depends on the flags. isFotoUsuario
     * reads the joined foto_id, foto_status and foto_foto columns. Otherwise, backup keeps only
     * fk_foto_id as a bare id. With both flags false, the photo stays null.
     */
    public UsuarioEntity montaObjeto(ResultSet rs, List<CamposEnum> campos,boolean backup,boolean isFotoUsuario) throws SQLException {

        UsuarioEntity usuario = new UsuarioEntity();
        // campo is true for a null or empty list and short-circuits every field check below into
        // reading all columns.
        boolean campo = (campos == null || campos.isEmpty());

        // id and data_registro are read unconditionally, which is why montaSQL always selects
        // them.
        usuario.setId(rs.getLong("id"));
        usuario.setDataRegistro(rs.getTimestamp("data_registro"));
        if (campo || (campos != null && campos.contains(CAMPO_APTO))) {
            usuario.setApartamento(rs.getString(CAMPO_APTO.getCampo()));
        }
        if (campo || (campos != null && campos.contains(CAMPO_BLOCO))) {
            usuario.setBloco(rs.getString(CAMPO_BLOCO.getCampo()));
        }
        if (campo || (campos != null && campos.contains(CAMPO_ANDAR))) {
            usuario.setAndar(rs.getString(CAMPO_ANDAR.getCampo()));
        }
        if (campo || (campos != null && campos.contains(CAMPO_CELULAR))) {
            usuario.setCelular(rs.getString(CAMPO_CELULAR.getCampo()));
        }
        // Only the condominium id is filled. Many follow-up queries in this class bind
        // getCondominio().getId(), so leaving this field out of campos leaves the condominium null
        // for them.
        if (campo || (campos != null && campos.contains(CAMPO_CONDOMINIO_ID))) {
            CondominioEntity condominio = new CondominioEntity();
            condominio.setId(rs.getLong(CAMPO_CONDOMINIO_ID.getCampo()));
            usuario.setCondominio(condominio);
        }
        if (campo || (campos != null && campos.contains(CAMPO_CPF))) {
            usuario.setCpf(rs.getString(CAMPO_CPF.getCampo()));
        }
        if (campo || (campos != null && campos.contains(CAMPO_EMAIL))) {
            usuario.setEmail(rs.getString(CAMPO_EMAIL.getCampo()));
        }
        if (campo || (campos != null && campos.contains(CAMPO_FOTO_ID))) {
            FotoEntity foto = null;
            if(isFotoUsuario) {
                // A left join with no photo yields SQL NULL, which getLong returns as 0, so only a
                // positive id creates a FotoEntity. The status integer is converted by the photo's
                // own getStatus helper.
                if (rs.getLong("foto_id") > 0) {
                    foto = new FotoEntity();
                    foto.setId(rs.getLong("foto_id"));
                    foto.setStatus(foto.getStatus(rs.getInt("foto_status")));
                    foto.setFoto(rs.getBytes("foto_foto"));
                }
            }else if(backup){
                // Backup mode keeps just the referenced photo id, without its bytes or status.
                if (rs.getLong("fk_foto_id") > 0) {
                    foto = new FotoEntity();
                    foto.setId(rs.getLong("fk_foto_id"));
                }
            }
            usuario.setFoto(foto);
        }
        if (campo || (campos != null && campos.contains(CAMPO_LOGIN_SISTEMA))) {
            usuario.setLogin(rs.getString(CAMPO_LOGIN_SISTEMA.getCampo()));
        }
        if (campo || (campos != null && campos.contains(CAMPO_NIVEL_ACESSO))) {
            // The stored access-level integer is turned back into a Usuario.Nivel through
            // getNivelUsuario.
            usuario.setNivelAcesso(Usuario.Nivel.getNivelUsuario(rs.getInt(CAMPO_NIVEL_ACESSO.getCampo())));
        }
        if (campo || (campos != null && campos.contains(CAMPO_NOME))) {
            usuario.setNome(rs.getString(CAMPO_NOME.getCampo()));
        }
        if (campo || (campos != null && campos.contains(CAMPO_RG))) {
            usuario.setRg(rs.getString(CAMPO_RG.getCampo()));
        }
        if (campo || (campos != null && campos.contains(CAMPO_SENHA_ACESSO))) {
            usuario.setSenhaAcesso(rs.getString(CAMPO_SENHA_ACESSO.getCampo()));
        }
        if (campo || (campos != null && campos.contains(CAMPO_SENHA_SECUNDARIA))) {
            usuario.setSenhaSecundaria(rs.getString(CAMPO_SENHA_SECUNDARIA.getCampo()));
        }
        if (campo || (campos != null && campos.contains(CAMPO_SENHA_SOFTWARE))) {
            usuario.setSenhaSoftware(rs.getString(CAMPO_SENHA_SOFTWARE.getCampo()));
        }
        if (campo || (campos != null && campos.contains(CAMPO_STATUS))) {
            // The status integer is converted into the entity's status type through its getStatus
            // helper.
            usuario.setStatus(usuario.getStatus(rs.getInt(CAMPO_STATUS.getCampo())));
        }
        if (campo || (campos != null && campos.contains(CAMPO_TELEFONE))) {
            usuario.setTelefone(rs.getString(CAMPO_TELEFONE.getCampo()));
        }
        if (campo || (campos != null && campos.contains(CAMPO_TIPO_USUARIO))) {
            String tipoUsuario = rs.getString(CAMPO_TIPO_USUARIO.getCampo());
            // A NULL, empty or blank category becomes Categoria.NAO_USADO. Any other text must be
            // an exact constant name, otherwise valueOf throws IllegalArgumentException.
            if(tipoUsuario == null || tipoUsuario.isEmpty() || tipoUsuario.trim().isEmpty()){
                usuario.setTipoUsuario(Categoria.NAO_USADO);
            }else{
                usuario.setTipoUsuario(Categoria.valueOf(tipoUsuario));
            }
        }
        if (campo || (campos != null && campos.contains(CAMPO_DIAS_LIBERADOS))) {
            usuario.setDataInicio(rs.getTimestamp("data_inicio_acesso"));
            usuario.setDataFim(rs.getTimestamp("data_fim_acesso"));
            boolean[] checkDias = new boolean[Usuario.DiasSemana.values().length];
            checkDias[Usuario.DiasSemana.DOMINGO.ordinal()] = rs.getBoolean("acesso_domingo");
            checkDias[Usuario.DiasSemana.SEGUNDA.ordinal()] = rs.getBoolean("acesso_segunda");
            checkDias[Usuario.DiasSemana.TERCA.ordinal()] = rs.getBoolean("acesso_terca");
            checkDias[Usuario.DiasSemana.QUARTA.ordinal()] = rs.getBoolean("acesso_quarta");
            checkDias[Usuario.DiasSemana.QUINTA.ordinal()] = rs.getBoolean("acesso_quinta");
            checkDias[Usuario.DiasSemana.SEXTA.ordinal()] = rs.getBoolean("acesso_sexta");
            checkDias[Usuario.DiasSemana.SABADO.ordinal()] = rs.getBoolean("acesso_sabado");
            checkDias[Usuario.DiasSemana.FERIADO.ordinal()] = rs.getBoolean("acesso_feriado");
            checkDias[Usuario.DiasSemana.TODOS_DIAS.ordinal()] = (checkDias[Usuario.DiasSemana.DOMINGO.ordinal()] && checkDias[Usuario.DiasSemana.SEGUNDA.ordinal()] && checkDias[Usuario.DiasSemana.TERCA.ordinal()] && checkDias[Usuario.DiasSemana.QUARTA.ordinal()] && checkDias[Usuario.DiasSemana.QUINTA.ordinal()] && checkDias[Usuario.DiasSemana.SEXTA.ordinal()] && checkDias[Usuario.DiasSemana.SABADO.ordinal()] && checkDias[Usuario.DiasSemana.FERIADO.ordinal()]);
            System.out.println(Arrays.asList(checkDias));
            usuario.setDiasDaSemana(checkDias);
        }
        if (campo || (campos != null && campos.contains(CAMPO_LOCAL_VISITA))) {
            usuario.setLocalVisita(rs.getString(CAMPO_LOCAL_VISITA.getCampo()));
        }
        if (campo || (campos != null && campos.contains(CAMPO_AUTORIZACAO))) {
            usuario.setAutorizacao(rs.getString(CAMPO_AUTORIZACAO.getCampo()));
        }
        if (campo || (campos != null && campos.contains(CAMPO_OBSERVACAO))) {
            usuario.setObservacao(rs.getString(CAMPO_OBSERVACAO.getCampo()));
        }
        if (campo || (campos != null && campos.contains(CAMPO_GRUPO_ID))) {
            GrupoEntity grupo = null;
            // Only a positive fk_grupo_id creates a group, which holds just its id. A NULL column
            // reads as 0 and leaves the group unset, and buscarPorId decides from that whether to
            // load the full group.
            if(rs.getLong("fk_grupo_id") >0){
                grupo = new GrupoEntity();
                grupo.setId(rs.getLong("fk_grupo_id"));
                usuario.setGrupo(grupo);
            }

        }



        return usuario;
    }

    /**
     * Replaces a user's device links. Every dispositivos_usuarios row of the user is deleted
     * first, then one row is inserted per resolved device. Devices with a positive id are linked
     * directly. Devices without one are resolved through their address among the condominium's
     * ATIVO devices. An empty device list leaves the user with no links, and getDispositivos()
     * must not be null.
     */
    public void atualizaDispositivos(Connection conn, UsuarioEntity dado) throws SQLException {


        // Deleting first makes the result independent of the previous links, so devices dropped
        // from the entity's list lose their link.
        final String sql = "Delete from dispositivos_usuarios where fk_usuario_id = ? and fk_condominio_id = ?;";
        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;
        ps.setLong(i++, dado.getId());
        ps.setLong(i, dado.getCondominio().getId());
        System.out.println("SQL:" + ps);
        ps.executeUpdate();
        ps.close();
        List<Integer> listaEnderecos = new ArrayList<>();
        List<Long> listaIds = new ArrayList<>();
        for (Dispositivo dispositivo : dado.getDispositivos()) {
            if (dispositivo.getId() != null && dispositivo.getId() > 0) {
                listaIds.add(dispositivo.getId());
            } else {
                // Addresses 0 and 1 are not looked up, so an id-less device with such an address
                // is left out.
                if(dispositivo.getEndereco() > 1) {
                    listaEnderecos.add(dispositivo.getEndereco());
                }
            }
        }
        if (listaEnderecos.size() > 0) {
            StringBuilder stringEnderecos = new StringBuilder();
            for (int endereco : listaEnderecos) {
                stringEnderecos.append(endereco);
                stringEnderecos.append(",");
            }
            // Cuts the trailing comma: addresses 3 and 7 build 3,7, which becomes 3,7 without the
            // final comma.
            stringEnderecos = new StringBuilder(stringEnderecos.substring(0, stringEnderecos.length() - 1));
            // Addresses are ints, so pasting them into IN (...) only adds digits, signs and
            // commas. The condominium and status stay bound as parameters.
            String sqlDispositivos = "Select id from dispositivos where fk_condominio_id = ? and endereco in (" + stringEnderecos.toString() + ") and status = ? ";
            ps = conn.prepareStatement(sqlDispositivos);
            i = 1;
            ps.setLong(i++, dado.getCondominio().getId());
            ps.setInt(i, StatusSistema.ATIVO.getValor());
            System.out.println("SQL:" + ps);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // A device found by address that was also given by id is added once. contains
                // compares boxed Long values with equals.
                if (!listaIds.contains(rs.getLong("id"))) {
                    listaIds.add(rs.getLong("id"));
                }
            }
            rs.close();
            ps.close();
        }
        // All links go in one multi-row INSERT built as text from numeric ids.
        if (listaIds.size() > 0) {
            StringBuilder sqlUsuario = new StringBuilder("Insert into dispositivos_usuarios (fk_usuario_id, fk_dispositivo_id, fk_condominio_id)  VALUES ");
            for (Long id : listaIds) {

                sqlUsuario.append("(").append(dado.getId()).append(", ").append(id).append(" , ").append(dado.getCondominio().getId()).append(") ,");

            }
            // Each tuple ends with ") ,", and cutting the last two characters removes the final
            // space and comma, so (5, 12 , 1) , becomes (5, 12 , 1) before the semicolon.
            sqlUsuario = new StringBuilder(sqlUsuario.substring(0, sqlUsuario.length() - 2));
            sqlUsuario.append(";");
            ps = conn.prepareStatement(sqlUsuario.toString());
            System.out.println("SQL:" + ps);
            ps.executeUpdate();
            ps.close();
        }
    }

    /**
     * Returns the devices linked to the user through dispositivos_usuarios within its condominium,
     * ordered by device id. The WHERE clause tests du columns, so only devices that have a link
     * row for this user are returned. The user's condominium must be set.
     */
    public List<DispositivoEntity> buscarDispositivosPorUsuario(Connection conn,UsuarioEntity dado) throws SQLException {
        String sql = "Select id,data_registro,status,nome,endereco,tipo from dispositivos as d left join dispositivos_usuarios as du on d.id = du.fk_dispositivo_id and d.fk_condominio_id = du.fk_condominio_id and d.status = 0 where du.fk_usuario_id = ? and d.fk_condominio_id = ? and du.fk_condominio_id = ? order by d.id";
        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;
        ps.setLong(i++, dado.getId());
        ps.setLong(i++,dado.getCondominio().getId());
        ps.setLong(i++,dado.getCondominio().getId());

        System.out.println("SQL:" + ps);
        ResultSet rs = ps.executeQuery();
        List<DispositivoEntity> retorno = new ArrayList<>();
        while (rs.next()) {
            DispositivoEntity dispositivo = new DispositivoEntity();
            dispositivo.setId(rs.getLong("id"));
            dispositivo.setDataRegistro(rs.getTimestamp("data_registro"));
            dispositivo.setNome(rs.getString("nome"));
            dispositivo.setEndereco(rs.getInt("endereco"));
            dispositivo.setStatus(dispositivo.getStatus(rs.getInt(CAMPO_STATUS.getCampo())));
            // The device type is stored by name and mapped back with
            // TipoDispositivo.getTipoPorNome.
            dispositivo.setTipoDispositivo(Dispositivo.TipoDispositivo.getTipoPorNome(rs.getString(CamposEnum.CAMPO_TIPO.getCampo())));

            retorno.add(dispositivo);
        }

        rs.close();
        ps.close();

        return retorno;
    }

    /**
     * Convenience overload that passes true for both flags.
     */
    public List<ChaveiroTAGEntity> buscarChaveirosPorUsuario(Connection conn,UsuarioEntity dado) throws SQLException {
        return buscarChaveirosPorUsuario(conn,dado,true,true);
    }

    /**
     * Overload that passes true for isComFoto.
     */
    public List<ChaveiroTAGEntity> buscarChaveirosPorUsuario(Connection conn,UsuarioEntity dado,boolean isApenasAtivo) throws SQLException {
        return buscarChaveirosPorUsuario(conn,dado,isApenasAtivo,true);
    }
    /**
     * Returns the user's status-0 keyring tags in its condominium. Each tag carries its vehicle
     * fields, its photo when one is linked, and a new condominium object holding only the id.
     */
    public List<ChaveiroTAGEntity> buscarChaveirosPorUsuario(Connection conn,UsuarioEntity dado,boolean isApenasAtivo,boolean isComFoto) throws SQLException {
        String sql = "Select chaveiro.*, foto.id as foto_id, foto.status as foto_status, foto.foto as foto_foto from chaveiros_tag as chaveiro left join fotos as foto on chaveiro.fk_foto_id = foto.id and chaveiro.fk_condominio_id = foto.fk_condominio_id where chaveiro.fk_usuario_id = ? and chaveiro.status = 0 and chaveiro.fk_condominio_id = ? ";
        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;
        ps.setLong(i++, dado.getId());
        ps.setLong(i++,dado.getCondominio().getId());

        System.out.println("SQL:" + ps);
        ResultSet rs = ps.executeQuery();
        List<ChaveiroTAGEntity> retorno = new ArrayList<>();
        while (rs.next()) {
            ChaveiroTAGEntity chaveiro = new ChaveiroTAGEntity();
            chaveiro.setId(rs.getLong("id"));
            chaveiro.setDataRegistro(rs.getTimestamp("data_registro"));
            chaveiro.setStatus(chaveiro.getStatus(rs.getInt(CAMPO_STATUS.getCampo())));
            chaveiro.setCodigo(rs.getInt(CamposEnum.CAMPO_CODIGO.getCampo()));

            // A VeiculoEntity is attached to every tag, even when all four vehicle columns are
            // NULL, so getVeiculo() on these results is never null.
            VeiculoEntity veiculo = new VeiculoEntity();
            veiculo.setModelo(rs.getString("veiculo_modelo"));
            veiculo.setMarca(rs.getString("veiculo_marca"));
            veiculo.setPlaca(rs.getString("veiculo_placa"));
            veiculo.setCor(rs.getString("veiculo_cor"));
            chaveiro.setVeiculo(veiculo);

            FotoEntity foto = null;
            // A missing photo leaves foto null. The photo status is converted with the tag's
            // getStatus helper.
            if (rs.getLong("foto_id") > 0) {
                foto = new FotoEntity();
                foto.setId(rs.getLong("foto_id"));
                foto.setStatus(chaveiro.getStatus(rs.getInt("foto_status")));
                foto.setFoto(rs.getBytes("foto_foto"));
            }
            chaveiro.setFoto(foto);

            // Each tag gets its own condominium object, copying only the id from the user.
            CondominioEntity condominio = new CondominioEntity();
            condominio.setId(dado.getCondominio().getId());
            chaveiro.setCondominio(condominio);
            retorno.add(chaveiro);

        }

        rs.close();
        ps.close();

        return retorno;
    }


    /**
     * Same pattern as the tag lookup, for RF remotes: status-0 rows of the user and condominium,
     * each with vehicle, optional photo and a condominium holding only the id.
     */
    public List<ControleRFEntity> buscarControlesPorUsuario(Connection conn, UsuarioEntity dado) throws SQLException {
        String sql = "Select controle.*, foto.id as foto_id, foto.status as foto_status, foto.foto as foto_foto from controles_rf as controle left join fotos as foto on controle.fk_foto_id = foto.id  and controle.fk_condominio_id = foto.fk_condominio_id where controle.fk_usuario_id = ? and controle.status = 0 and controle.fk_condominio_id = ? ";
        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;
        ps.setLong(i++, dado.getId());
        ps.setLong(i++,dado.getCondominio().getId());

        System.out.println("SQL:" + ps);
        ResultSet rs = ps.executeQuery();
        List<ControleRFEntity> retorno = new ArrayList<>();
        while (rs.next()) {
            ControleRFEntity controle = new ControleRFEntity();
            controle.setId(rs.getLong("id"));
            controle.setDataRegistro(rs.getTimestamp("data_registro"));
            controle.setStatus(controle.getStatus(rs.getInt(CAMPO_STATUS.getCampo())));
            controle.setCodigo(rs.getInt(CamposEnum.CAMPO_CODIGO.getCampo()));

            VeiculoEntity veiculo = new VeiculoEntity();
            veiculo.setModelo(rs.getString("veiculo_modelo"));
            veiculo.setMarca(rs.getString("veiculo_marca"));
            veiculo.setPlaca(rs.getString("veiculo_placa"));
            veiculo.setCor(rs.getString("veiculo_cor"));
            controle.setVeiculo(veiculo);

            FotoEntity foto = null;
            if (rs.getLong("foto_id") >0) {
                foto = new FotoEntity();
                foto.setId(rs.getLong("foto_id"));
                foto.setStatus(controle.getStatus(rs.getInt("foto_status")));
                foto.setFoto(rs.getBytes("foto_foto"));
            }

            controle.setFoto(foto);

            CondominioEntity condominio = new CondominioEntity();
            condominio.setId(dado.getCondominio().getId());
            controle.setCondominio(condominio);
            retorno.add(controle);

        }

        rs.close();
        ps.close();

        return retorno;
    }

    /**
     * Same pattern for fingerprint templates. The template type is stored as an integer and mapped
     * through Template.TipoSelecionado, and the code column is read as a long.
     */
    public List<TemplateEntity> buscarTemplatesPorUsuario(Connection conn, UsuarioEntity dado) throws SQLException {
        String sql = "Select template.*, foto.id as foto_id, foto.status as foto_status, foto.foto as foto_foto from templates_digital as template left join fotos as foto on template.fk_foto_id = foto.id and template.fk_condominio_id = foto.fk_condominio_id where template.fk_usuario_id = ? and template.status = 0 and template.fk_condominio_id = ? ";
        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;
        ps.setLong(i++, dado.getId());
        ps.setLong(i++,dado.getCondominio().getId());

        System.out.println("SQL:" + ps);
        ResultSet rs = ps.executeQuery();
        List<TemplateEntity> retorno = new ArrayList<>();
        while (rs.next()) {
            TemplateEntity template = new TemplateEntity();
            template.setId(rs.getLong("id"));
            template.setDataRegistro(rs.getTimestamp("data_registro"));
            template.setStatus(template.getStatus(rs.getInt(CAMPO_STATUS.getCampo())));
            template.setTipoTemplate(Template.TipoSelecionado.getTipoSelecionado(rs.getInt("tipo_template")));
            template.setCodigoTemplate(rs.getLong(CamposEnum.CAMPO_CODIGO.getCampo()));

            VeiculoEntity veiculo = new VeiculoEntity();
            veiculo.setModelo(rs.getString("veiculo_modelo"));
            veiculo.setMarca(rs.getString("veiculo_marca"));
            veiculo.setPlaca(rs.getString("veiculo_placa"));
            veiculo.setCor(rs.getString("veiculo_cor"));
            template.setVeiculo(veiculo);

            FotoEntity foto = null;
            if (rs.getLong("foto_id")>0) {
                foto = new FotoEntity();
                foto.setId(rs.getLong("foto_id"));
                foto.setStatus(template.getStatus(rs.getInt("foto_status")));
                foto.setFoto(rs.getBytes("foto_foto"));
            }

            template.setFoto(foto);

            CondominioEntity condominio = new CondominioEntity();
            condominio.setId(dado.getCondominio().getId());
            template.setCondominio(condominio);
            retorno.add(template);

        }

        rs.close();
        ps.close();

        return retorno;
    }


    /**
     * Same pattern for faces, reading the code column as a long face code.
     */
    public List<FaceEntity> buscarFacesPorUsuario(Connection conn, UsuarioEntity dado) throws SQLException {
        String sql = "Select face.*, foto.id as foto_id, foto.status as foto_status, foto.foto as foto_foto from faces as face left join fotos as foto on face.fk_foto_id = foto.id and face.fk_condominio_id = foto.fk_condominio_id where face.fk_usuario_id = ? and face.status = 0 and face.fk_condominio_id = ? ";
        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;
        ps.setLong(i++, dado.getId());
        ps.setLong(i++,dado.getCondominio().getId());

        System.out.println("SQL:" + ps);
        ResultSet rs = ps.executeQuery();
        List<FaceEntity> retorno = new ArrayList<>();
        while (rs.next()) {
            FaceEntity face = new FaceEntity();
            face.setId(rs.getLong("id"));
            face.setDataRegistro(rs.getTimestamp("data_registro"));
            face.setStatus(face.getStatus(rs.getInt(CAMPO_STATUS.getCampo())));
            face.setCodigoFace(rs.getLong(CamposEnum.CAMPO_CODIGO.getCampo()));

            VeiculoEntity veiculo = new VeiculoEntity();
            veiculo.setModelo(rs.getString("veiculo_modelo"));
            veiculo.setMarca(rs.getString("veiculo_marca"));
            veiculo.setPlaca(rs.getString("veiculo_placa"));
            veiculo.setCor(rs.getString("veiculo_cor"));
            face.setVeiculo(veiculo);

            FotoEntity foto = null;
            if (rs.getLong("foto_id")>0) {
                foto = new FotoEntity();
                foto.setId(rs.getLong("foto_id"));
                foto.setStatus(face.getStatus(rs.getInt("foto_status")));
                foto.setFoto(rs.getBytes("foto_foto"));
            }

            face.setFoto(foto);

            CondominioEntity condominio = new CondominioEntity();
            condominio.setId(dado.getCondominio().getId());
            face.setCondominio(condominio);
            retorno.add(face);

        }

        rs.close();
        ps.close();

        return retorno;
    }

    /**
     * Lists the other status-0 residents of the same apartment and block: category MORADOR, same
     * condominium, any id except the given user's. Each result carries id, registration date,
     * status, name, a status-0 photo when present, and a condominium holding only the id.
     */
    public List<UsuarioEntity> buscarMembrosApartamento(Connection conn,UsuarioEntity dado) throws SQLException {

        // The first placeholder belongs to the photo join, not to the WHERE clause, so the
        // condominium id is bound twice: once for the join and once for the filter.
        String sql = "Select usuario.id ,usuario.data_registro, usuario.status, usuario.nome , foto.id as foto_id, foto.status as foto_status, foto.foto as foto_foto from usuarios as usuario left join fotos as foto on usuario.fk_foto_id = foto.id and usuario.fk_condominio_id = foto.fk_condominio_id and usuario.fk_condominio_id = ? and foto.status = 0 where usuario.apartamento = ? and usuario.bloco = ? and usuario.id != ? and usuario.status = 0 and usuario.fk_condominio_id = ? and usuario.tipo_usuario = '"+Categoria.MORADOR.name()+"'";
        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;
        ps.setLong(i++, dado.getCondominio().getId());
        ps.setString(i++, dado.getApartamento());
        // A null block is bound as an empty string. Because = never matches NULL in SQL, this
        // finds users whose stored block is the empty string, not those with a NULL block.
        if(dado.getBloco() != null ) {
            ps.setString(i++, dado.getBloco());
        }else{
            ps.setString(i++, "");
        }
        ps.setLong(i++, dado.getId());
        ps.setLong(i++,dado.getCondominio().getId());

        System.out.println("SQL:" + ps);
        ResultSet rs = ps.executeQuery();
        List<UsuarioEntity> retorno = new ArrayList<>();
        while (rs.next()) {
            UsuarioEntity usuario = new UsuarioEntity();
            usuario.setId(rs.getLong("id"));
            usuario.setDataRegistro(rs.getTimestamp("data_registro"));
            usuario.setStatus(usuario.getStatus(rs.getInt(CAMPO_STATUS.getCampo())));
            usuario.setNome(rs.getString("nome"));
            FotoEntity foto = null;
            if (rs.getLong("foto_id")>0) {
                foto = new FotoEntity();
                foto.setId(rs.getLong("foto_id"));
                foto.setStatus(usuario.getStatus(rs.getInt("foto_status")));
                foto.setFoto(rs.getBytes("foto_foto"));
            }
            usuario.setFoto(foto);



            CondominioEntity condominio = new CondominioEntity();
            condominio.setId(dado.getCondominio().getId());
            usuario.setCondominio(condominio);
            retorno.add(usuario);

        }

        rs.close();
        ps.close();

        return retorno;

    }

    /**
     * Permanently deletes a range of users starting at the given user's id, together with their
     * tags, remotes, templates and the photos those rows reference, in the given condominium. For
     * visitors and service providers it deletes every id from there upward. Other categories, or a
     * null category, delete from there up to INICIO_ID_VISITANTE inclusive. With id 100, a
     * resident request removes ids 100 through INICIO_ID_VISITANTE, while a visitor request
     * removes 100 and everything above it.
     */
    public void apagarUsuariosSGA(Connection conn, UsuarioEntity dado) throws SQLException {

        String sql = "";
        if(dado.getTipoUsuario() != null && (dado.getTipoUsuario().equals(Categoria.VISITANTE) || dado.getTipoUsuario().equals(Categoria.PRESTADOR_SERVICO) )){
            sql = "Delete from fotos where id in (Select fk_foto_id from usuarios where id >= ? and fk_condominio_id = ? and fk_foto_id > 0)  OR id in (select fk_foto_id from chaveiros_tag where fk_usuario_id >= ? and fk_condominio_id= ? and fk_foto_id > 0)  OR id in (select fk_foto_id from controles_rf where fk_usuario_id >= ? and fk_condominio_id= ? and fk_foto_id > 0)  OR id in (select fk_foto_id from templates_digital where fk_usuario_id >= ? and fk_condominio_id= ? and fk_foto_id > 0);  Delete from usuarios where id >= ? and fk_condominio_id = ?; Delete from chaveiros_tag where fk_usuario_id >= ? and fk_condominio_id = ?;  Delete from controles_rf where fk_usuario_id >= ? and fk_condominio_id = ?;  Delete from templates_digital where fk_usuario_id >= ? and fk_condominio_id = ?;";
        }else{
            // INICIO_ID_VISITANTE is pasted into the text as a number, and both bounds are
            // inclusive. As in apagar, the photo DELETE runs before the row deletes whose
            // fk_foto_id it reads.
            sql = "Delete from fotos where id in (Select fk_foto_id from usuarios where (id >= ? AND id <="+INICIO_ID_VISITANTE+") "+" and fk_condominio_id = ? and fk_foto_id > 0)  OR id in (select fk_foto_id from chaveiros_tag where (fk_usuario_id >= ? AND fk_usuario_id <="+INICIO_ID_VISITANTE+" ) and fk_condominio_id= ? and fk_foto_id > 0)  OR id in (select fk_foto_id from controles_rf where (fk_usuario_id >= ? AND fk_usuario_id <="+INICIO_ID_VISITANTE+" ) and fk_condominio_id= ? and fk_foto_id > 0)  OR id in (select fk_foto_id from templates_digital where (fk_usuario_id >= ? AND fk_usuario_id <="+INICIO_ID_VISITANTE+" ) and fk_condominio_id= ? and fk_foto_id > 0);  Delete from usuarios where (id >= ? AND id <="+INICIO_ID_VISITANTE+") and fk_condominio_id = ?; Delete from chaveiros_tag where (fk_usuario_id >= ? AND fk_usuario_id <="+INICIO_ID_VISITANTE+" ) and fk_condominio_id = ?;  Delete from controles_rf where (fk_usuario_id >= ? AND fk_usuario_id <="+INICIO_ID_VISITANTE+" ) and fk_condominio_id = ?;  Delete from templates_digital where (fk_usuario_id >= ? AND fk_usuario_id <="+INICIO_ID_VISITANTE+" ) and fk_condominio_id = ?;";

        }

        PreparedStatement ps = conn.prepareStatement(sql);

        int i = 1;
        // Sixteen parameters alternate user id and condominium id in statement order. Both SQL
        // variants have the same placeholder layout, so one binding sequence serves either.
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ps.executeUpdate();


        ps.close();

    }

    /**
     * Deletes the users, photos, device links, groups, group memberships, device-group links and
     * events of one condominium. When the argument is null, or its id is null, zero or negative,
     * it deletes these rows for every condominium.
     */
    @Override
    public void limparTabelas(Connection conn,CondominioEntity dado) throws SQLException {

        String sql = "";
        PreparedStatement ps = null;
        if (dado != null && dado.getId() != null && dado.getId() > 0) {
            sql="DELETE FROM usuarios where fk_condominio_id = ?; DELETE FROM fotos where fk_condominio_id = ?; DELETE FROM dispositivos_usuarios where fk_condominio_id = ?; DELETE FROM grupos where fk_condominio_id = ?; DELETE FROM grupos_usuarios where fk_condominio_id = ?; DELETE FROM dispositivos_grupos where fk_condominio_id = ?; DELETE FROM eventos where fk_condominio_id = ?;";
            ps = conn.prepareStatement(sql);
            int i = 1;
            ps.setLong(i++,dado.getId());
            ps.setLong(i++,dado.getId());
            ps.setLong(i++,dado.getId());
            ps.setLong(i++,dado.getId());
            ps.setLong(i++,dado.getId());
            ps.setLong(i++,dado.getId());
            ps.setLong(i,dado.getId());
        }else {
            sql="DELETE FROM usuarios; DELETE FROM fotos; DELETE FROM dispositivos_usuarios; DELETE FROM grupos; DELETE FROM grupos_usuarios; DELETE FROM dispositivos_grupos; DELETE FROM eventos;";
            ps = conn.prepareStatement(sql);
        }
        System.out.println("SQL:" + ps);
        ps.executeUpdate();
        ps.close();
    }

    /**
     * Reports whether another status-0 user of the condominium collides with the given access
     * password. A collision is either a stored secondary password equal to it, or a stored access
     * password followed by that user's apartment equal to it. For example, a stored password 12
     * with apartment 34 collides with a new password 1234. With a positive id the user itself is
     * excluded, so an edit does not collide with its own row.
     */
    public boolean buscarSenhaRepetida(Connection conn,UsuarioEntity dado) throws SQLException {

        String sql = "";
        if (dado.getId() != null && dado.getId() > 0) {
            sql = " SELECT Count(id) FROM USUARIOS WHERE 1=1 and ( senha_secundaria like ? OR" + " (senha_acesso || apartamento like ?)) AND status = 0 and id != "+dado.getId()+" and fk_condominio_id = " + dado.getCondominio().getId();
        }else{
            sql = " SELECT Count(id) FROM USUARIOS WHERE 1=1 and ( senha_secundaria like ? OR" + " (senha_acesso || apartamento like ?)) AND status = 0 and fk_condominio_id = " + dado.getCondominio().getId();
        }
        boolean retorno = false;
        int quantidade = 0;
        PreparedStatement ps = conn.prepareStatement(sql);
        // The same access password is bound to both placeholders. LIKE treats % and _ in it as
        // wildcards, so a password containing them can match other values.
        ps.setString(1, dado.getSenhaAcesso());
        ps.setString(2, dado.getSenhaAcesso());
        System.out.println("SQL:" + sql);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            quantidade = rs.getInt(1);
        }
        rs.close();
        ps.close();

        // A count above zero means at least one other row matched.
        if (quantidade > 0) {
            retorno = true;
        }
        return retorno;
    }

    /**
     * Reports whether a status-0 user of the condominium already uses the same login. When the
     * given id is positive, that user is excluded. The login is compared with LIKE, so % and _
     * inside it act as wildcards.
     */
    public boolean buscarLoginRepetido(Connection conn,UsuarioEntity dado) throws SQLException {

        String sql = "";
        if (dado.getId() != null && dado.getId() > 0) {
            sql = " SELECT Count(id) FROM USUARIOS WHERE 1=1 and login like ? AND status = 0 and id != "+dado.getId()+" and fk_condominio_id = " + dado.getCondominio().getId();
        }else{
            sql = " SELECT Count(id) FROM USUARIOS WHERE 1=1 and login like ? AND status = 0 and fk_condominio_id = " + dado.getCondominio().getId();
        }

        boolean retorno = false;
        int quantidade = 0;
        PreparedStatement ps = conn.prepareStatement(sql);
        ps.setString(1, dado.getLogin());
        System.out.println("SQL:" + ps);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            quantidade = rs.getInt(1);
        }
        rs.close();
        ps.close();

        if (quantidade > 0) {
            retorno = true;
        }
        return retorno;
    }

    /**
     * Fills autorizacao, observacao and local_visita on the passed entity and returns that same
     * object. Only visitors and service providers read them from the database. Every other
     * category, including null, gets empty strings without a query. If no row matches, the fields
     * keep their previous values.
     */
    public UsuarioEntity buscarDadosComplementoVisitante(Connection conn, UsuarioEntity dado) throws SQLException {

        if(dado.getTipoUsuario() ==  Categoria.VISITANTE || dado.getTipoUsuario() ==  Categoria.PRESTADOR_SERVICO) {
            String sql = "Select autorizacao, observacao, local_visita from usuarios where id = ? and fk_condominio_id = ? LIMIT 1 ";
            PreparedStatement ps = conn.prepareStatement(sql);
            int i = 1;
            ps.setLong(i++, dado.getId());
            ps.setLong(i++, dado.getCondominio().getId());
            System.out.println("SQL:" + ps);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                dado.setAutorizacao(rs.getString("autorizacao"));
                dado.setObservacao(rs.getString("observacao"));
                dado.setLocalVisita(rs.getString("local_visita"));
            }


            rs.close();
            ps.close();
        }else{
            dado.setAutorizacao("");
            dado.setObservacao("");
            dado.setLocalVisita("");
        }
        return dado;
    }

    /**
     * Loads one status-0 user in a single query, with its photo, linked devices, tags, remotes
     * and, for residents only, fingerprint templates and faces, plus the full group from GrupoDAO.
     * The LEFT JOINs multiply rows: two devices and three tags give six rows, each device seen
     * three times and each tag twice. Every child is therefore added only when its id is not
     * already in its list. With no matching row it returns a fresh UsuarioEntity whose child lists
     * were never set.
     */
    public UsuarioEntity buscarPorIdCompletoOtimizacao(Connection conn, UsuarioEntity dado) throws SQLException {

        String sql = "Select u.*,fu.id as foto_id, fu.status as foto_status, fu.foto as foto_foto, d.id as d_id, d.data_registro as d_data_registro, d.status as d_status, d.nome as d_nome, d.endereco as d_endereco, d.tipo as d_tipo, cha.id as cha_id, cha.data_registro as cha_data_registro , cha.status as cha_status, cha.codigo as cha_codigo, cha.veiculo_modelo as cha_veiculo_modelo, cha.veiculo_marca as cha_veiculo_marca, cha.veiculo_placa as cha_veiculo_placa, cha.veiculo_cor as cha_veiculo_cor, fcha.id as fcha_id, fcha.status as fcha_status, fcha.foto as fcha_foto, ctr.id as ctr_id, ctr.data_registro as ctr_data_registro , ctr.status as ctr_status, ctr.codigo as ctr_codigo, ctr.timestamp_controle as ctr_timestamp_controle, ctr.bateria_baixa as ctr_bateria_baixa, ctr.veiculo_modelo as ctr_veiculo_modelo, ctr.veiculo_marca as ctr_veiculo_marca, ctr.veiculo_placa as ctr_veiculo_placa, ctr.veiculo_cor as ctr_veiculo_cor, fctr.id as fctr_id, fctr.status as fctr_status, fctr.foto as fctr_foto, dig.id as dig_id, dig.data_registro as dig_data_registro , dig.status as dig_status, dig.codigo as dig_codigo, dig.tamanho_codigo as dig_tamanho_codigo, dig.tipo_template as dig_tipo_template, dig.template_codigo_hexa as dig_template_codigo_hexa, dig.veiculo_modelo as dig_veiculo_modelo, dig.veiculo_marca as dig_veiculo_marca, dig.veiculo_placa as dig_veiculo_placa, dig.veiculo_cor as dig_veiculo_cor, dig.tipo_dispositivo_template as dig_tipo_dispositivo_template, fdig.id as fdig_id, fdig.status as fdig_status, fdig.foto as fdig_foto, fac.id as fac_id, fac.data_registro as fac_data_registro , fac.status as fac_status, fac.codigo as fac_codigo, fac.tamanho_codigo as fac_tamanho_codigo, fac.face_codigo_hexa as fac_face_codigo_hexa, fac.veiculo_modelo as fac_veiculo_modelo, fac.veiculo_marca as fac_veiculo_marca, fac.veiculo_placa as fac_veiculo_placa, fac.veiculo_cor as fac_veiculo_cor, ffac.id as ffac_id, ffac.status as ffac_status, ffac.foto as ffac_foto from usuarios as u left join fotos as fu on u.fk_foto_id = fu.id and u.fk_condominio_id = fu.fk_condominio_id and fu.status = 0 and u.status = 0 left join dispositivos_usuarios as du on u.id = du.fk_usuario_id and u.fk_condominio_id = ? and du.fk_condominio_id = ? and u.status = 0 left join dispositivos as d on du.fk_dispositivo_id = d.id and d.fk_condominio_id = ? and du.fk_condominio_id = ? and d.status = 0 and u.status = 0 left join chaveiros_tag as cha on u.id = cha.fk_usuario_id and u.fk_condominio_id = cha.fk_condominio_id and cha.status = 0 and u.status = 0 left join fotos as fcha on cha.fk_foto_id = fcha.id and cha.fk_condominio_id = fcha.fk_condominio_id and fcha.status = 0 and u.status = 0 and cha.status = 0 left join controles_rf as ctr on u.id = ctr.fk_usuario_id and u.fk_condominio_id = ctr.fk_condominio_id and ctr.status = 0 and u.status = 0 left join fotos as fctr on ctr.fk_foto_id = fctr.id and ctr.fk_condominio_id = fctr.fk_condominio_id and fctr.status = 0 and u.status = 0 and ctr.status = 0 left join templates_digital as dig on u.id = dig.fk_usuario_id and u.fk_condominio_id = dig.fk_condominio_id and dig.status = 0 and u.status = 0 and u.tipo_usuario = '"+Categoria.MORADOR.toString()+"' left join fotos as fdig on dig.fk_foto_id = fdig.id and dig.fk_condominio_id = fdig.fk_condominio_id and fdig.status = 0 and u.status = 0 and dig.status = 0 and u.tipo_usuario = '"+Categoria.MORADOR.toString()+"' left join faces as fac on u.id = fac.fk_usuario_id and u.fk_condominio_id = fac.fk_condominio_id and fac.status = 0 and u.status = 0 and u.tipo_usuario = '"+Categoria.MORADOR.toString()+"' left join fotos as ffac on fac.fk_foto_id = ffac.id and fac.fk_condominio_id = ffac.fk_condominio_id and ffac.status = 0 and u.status = 0 and fac.status = 0 and u.tipo_usuario = '"+Categoria.MORADOR.toString()+"' where u.id = ? and u.fk_condominio_id = ? and u.status = 0";
        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;
        // Parameter order follows the text: four condominium ids for the device-link and device
        // joins, then the user id and condominium for WHERE.
        ps.setLong(i++, dado.getCondominio().getId());
        ps.setLong(i++, dado.getCondominio().getId());
        ps.setLong(i++, dado.getCondominio().getId());
        ps.setLong(i++, dado.getCondominio().getId());
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);
        ResultSet rs = ps.executeQuery();
        UsuarioEntity usuario = new UsuarioEntity();
        while (rs.next()) {
            // Only the row seen while the user still lacks an id builds the user and its empty
            // child lists. Later rows of the same user only add children.
            if(usuario.getId() == null) {
                usuario = montaObjeto(rs, null);
                if(usuario.getGrupo() != null && usuario.getGrupo().getId() != null) {
                    usuario.getGrupo().setCondominio(usuario.getCondominio());
                    // As in buscarPorId, the full group is loaded with a second query on the same
                    // connection while this result set stays open.
                    usuario.setGrupo(new GrupoDAO().buscarPorId(conn,usuario.getGrupo()));
                }
                usuario.setDispositivos(new ArrayList<>());
                usuario.setChaveiros(new ArrayList<>());
                usuario.setControles(new ArrayList<>());
                usuario.setBiometrias(new ArrayList<>());
                usuario.setFaces(new ArrayList<>());

            }
            // A child exists in the row only when its aliased id is positive, because LEFT JOIN
            // misses read back as 0. Duplicate detection is a linear scan of the list, so cost
            // grows with the product of the child counts.
            if (rs.getLong("d_id") > 0) {
                long idDispositivo = rs.getLong("d_id");
                boolean encontrado = false;
                for (Dispositivo dispositivo : usuario.getDispositivos()) {
                    if (dispositivo.getId().equals(idDispositivo)) {
                        encontrado = true;
                        break;
                    }
                }
                if (!encontrado) {
                    DispositivoEntity dispositivoNovo = new DispositivoEntity();
                    dispositivoNovo.setId(idDispositivo);
                    dispositivoNovo.setDataRegistro(rs.getTimestamp("d_data_registro"));
                    dispositivoNovo.setNome(rs.getString("d_nome"));
                    dispositivoNovo.setEndereco(rs.getInt("d_endereco"));
                    dispositivoNovo.setStatus(dispositivoNovo.getStatus(rs.getInt("d_status")));
                    dispositivoNovo.setTipoDispositivo(Dispositivo.TipoDispositivo.getTipoPorNome(rs.getString("d_tipo")));
                    dispositivoNovo.setCondominio(usuario.getCondominio());
                    usuario.getDispositivos().add(dispositivoNovo);
                }

            }
            if (rs.getLong("cha_id") > 0) {
                long idChaveiro = rs.getLong("cha_id");
                boolean encontrado = false;
                for (ChaveiroTAGEntity chaveiro : usuario.getChaveiros()) {
                    if (chaveiro.getId().equals(idChaveiro)) {
                        encontrado = true;
                        break;
                    }
                }
                if (!encontrado) {
                    ChaveiroTAGEntity chaveiroNovo = new ChaveiroTAGEntity();
                    chaveiroNovo.setId(idChaveiro);
                    chaveiroNovo.setDataRegistro(rs.getTimestamp("cha_data_registro"));
                    chaveiroNovo.setStatus(chaveiroNovo.getStatus(rs.getInt("cha_status")));
                    chaveiroNovo.setCodigo(rs.getInt("cha_codigo"));
                    chaveiroNovo.setCondominio(usuario.getCondominio());

                    VeiculoEntity veiculo = new VeiculoEntity();
                    veiculo.setModelo(rs.getString("cha_veiculo_modelo"));
                    veiculo.setMarca(rs.getString("cha_veiculo_marca"));
                    veiculo.setPlaca(rs.getString("cha_veiculo_placa"));
                    veiculo.setCor(rs.getString("cha_veiculo_cor"));
                    chaveiroNovo.setVeiculo(veiculo);

                    FotoEntity foto = null;
                    // Tag photos come from the fcha join, which matches only status-0 photos.
                    if (rs.getLong("fcha_id") > 0) {
                        foto = new FotoEntity();
                        foto.setId(rs.getLong("fcha_id"));
                        foto.setStatus(chaveiroNovo.getStatus(rs.getInt("fcha_status")));
                        foto.setFoto(rs.getBytes("fcha_foto"));
                    }
                    chaveiroNovo.setFoto(foto);
                    usuario.getChaveiros().add(chaveiroNovo);
                }

            }
            if (rs.getLong("ctr_id") > 0) {
                long idControle = rs.getLong("ctr_id");
                boolean encontrado = false;
                for (ControleRFEntity controle : usuario.getControles()) {
                    if (controle.getId().equals(idControle)) {
                        encontrado = true;
                        break;
                    }
                }
                if (!encontrado) {
                    ControleRFEntity controleNovo = new ControleRFEntity();
                    controleNovo.setId(idControle);
                    controleNovo.setDataRegistro(rs.getTimestamp("ctr_data_registro"));
                    controleNovo.setStatus(controleNovo.getStatus(rs.getInt("ctr_status")));
                    controleNovo.setCodigo(rs.getInt("ctr_codigo"));
                    controleNovo.setTimestamp(rs.getInt("ctr_timestamp_controle"));
                    controleNovo.setBateriaBaixa(rs.getBoolean("ctr_bateria_baixa"));
                    controleNovo.setCondominio(usuario.getCondominio());

                    VeiculoEntity veiculo = new VeiculoEntity();
                    veiculo.setModelo(rs.getString("ctr_veiculo_modelo"));
                    veiculo.setMarca(rs.getString("ctr_veiculo_marca"));
                    veiculo.setPlaca(rs.getString("ctr_veiculo_placa"));
                    veiculo.setCor(rs.getString("ctr_veiculo_cor"));
                    controleNovo.setVeiculo(veiculo);

                    FotoEntity foto = null;
                    if (rs.getLong("fctr_id") > 0) {
                        foto = new FotoEntity();
                        foto.setId(rs.getLong("fctr_id"));
                        foto.setStatus(controleNovo.getStatus(rs.getInt("fctr_status")));
                        foto.setFoto(rs.getBytes("fctr_foto"));
                    }
                    controleNovo.setFoto(foto);
                    usuario.getControles().add(controleNovo);
                }
            }
            // Templates and faces are read only for residents, matching the MORADOR condition on
            // their joins. For other categories those columns hold NULL anyway.
            if (usuario.getTipoUsuario().equals(Categoria.MORADOR)) {
                if (rs.getLong("dig_id") > 0) {
                    long idDigital = rs.getLong("dig_id");
                    boolean encontrado = false;
                    for (TemplateEntity template : usuario.getBiometrias()) {
                        if (template.getId().equals(idDigital)) {
                            encontrado = true;
                            break;
                        }
                    }
                    if (!encontrado) {
                        TemplateEntity templateNovo = new TemplateEntity();
                        templateNovo.setId(idDigital);
                        templateNovo.setDataRegistro(rs.getTimestamp("dig_data_registro"));
                        templateNovo.setStatus(templateNovo.getStatus(rs.getInt("dig_status")));
                        templateNovo.setCodigoTemplate(rs.getLong("dig_codigo"));
                        templateNovo.setTamanhoCodigo(rs.getInt("dig_tamanho_codigo"));
                        // The template type and the device-template type are stored as integers
                        // and mapped through their Template enums.
                        templateNovo.setTipoTemplate(Template.TipoSelecionado.getTipoSelecionado(rs.getInt("dig_tipo_template")));
                        templateNovo.setCodigoTemplateHexa(rs.getString("dig_template_codigo_hexa"));
                        templateNovo.setTipoDispositivoTemplate(Template.TipoDispositivoTemplate.getTipoSelecionado(rs.getInt("dig_tipo_dispositivo_template")));
                        templateNovo.setCondominio(usuario.getCondominio());

                        VeiculoEntity veiculo = new VeiculoEntity();
                        veiculo.setModelo(rs.getString("dig_veiculo_modelo"));
                        veiculo.setMarca(rs.getString("dig_veiculo_marca"));
                        veiculo.setPlaca(rs.getString("dig_veiculo_placa"));
                        veiculo.setCor(rs.getString("dig_veiculo_cor"));
                        templateNovo.setVeiculo(veiculo);

                        FotoEntity foto = null;
                        if (rs.getLong("fdig_id") > 0) {
                            foto = new FotoEntity();
                            foto.setId(rs.getLong("fdig_id"));
                            foto.setStatus(templateNovo.getStatus(rs.getInt("fdig_status")));
                            foto.setFoto(rs.getBytes("fdig_foto"));
                        }
                        templateNovo.setFoto(foto);
                        usuario.getBiometrias().add(templateNovo);
                    }

                }
                if (rs.getLong("fac_id") > 0) {
                    long idFace = rs.getLong("fac_id");
                    boolean encontrado = false;
                    for (FaceEntity face : usuario.getFaces()) {
                        if (face.getId().equals(idFace)) {
                            encontrado = true;
                            break;
                        }
                    }
                    if (!encontrado) {

                        FaceEntity faceNovo = new FaceEntity();
                        faceNovo.setId(idFace);
                        faceNovo.setDataRegistro(rs.getTimestamp("fac_data_registro"));
                        faceNovo.setStatus(faceNovo.getStatus(rs.getInt("fac_status")));
                        faceNovo.setCodigoFace(rs.getLong("fac_codigo"));
                        faceNovo.setTamanhoCodigo(rs.getInt("fac_tamanho_codigo"));
                        faceNovo.setCodigoFaceHexa(rs.getString("fac_face_codigo_hexa"));
                        faceNovo.setCondominio(usuario.getCondominio());


                        VeiculoEntity veiculo = new VeiculoEntity();
                        veiculo.setModelo(rs.getString("fac_veiculo_modelo"));
                        veiculo.setMarca(rs.getString("fac_veiculo_marca"));
                        veiculo.setPlaca(rs.getString("fac_veiculo_placa"));
                        veiculo.setCor(rs.getString("fac_veiculo_cor"));
                        faceNovo.setVeiculo(veiculo);

                        FotoEntity foto = null;
                        if (rs.getLong("ffac_id") > 0) {
                            foto = new FotoEntity();
                            foto.setId(rs.getLong("ffac_id"));
                            foto.setStatus(faceNovo.getStatus(rs.getInt("ffac_status")));
                            foto.setFoto(rs.getBytes("ffac_foto"));
                        }
                        faceNovo.setFoto(foto);
                        usuario.getFaces().add(faceNovo);
                    }
                }
            }

        }

        rs.close();
        ps.close();
        return usuario;
    }

    /**
     * Counts the status-0 users of the condominium. COUNT always yields one row, so 0 comes back
     * for a condominium without users.
     */
    @Override
    public Long buscarQuantidade(Connection conn,CondominioEntity dado) throws SQLException {
        Long total = null;
        String sql = "SELECT Count(*) FROM usuarios where status = 0 and fk_condominio_id = ?; ";
        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;
        ps.setLong(i++, dado.getId());
        System.out.println("SQL:" + ps);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            total = rs.getLong(1);
        }
        if (total == null) {
            total = 0L;
        }

        rs.close();
        ps.close();

        return total;
    }

    /**
     * Returns every status-0 user assigned to the group within the group's condominium, ordered by
     * id, read with all columns and the user's own photo. The group's condominium must be set.
     */
    public List<UsuarioEntity> buscarUsuariosPorGrupo(Connection conn, GrupoEntity dado) throws SQLException {

        String sql = "Select usuario.*, foto.id as foto_id, foto.status as foto_status, foto.foto as foto_foto from usuarios as usuario left join fotos as foto on usuario.fk_foto_id = foto.id and usuario.fk_condominio_id = foto.fk_condominio_id where usuario.fk_grupo_id = ? and usuario.fk_condominio_id = ? and usuario.status = 0 Order by usuario.id" ;
        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;
        ps.setLong(i++,dado.getId());
        ps.setLong(i++,dado.getCondominio().getId());
        System.out.println("SQL:" + ps);
        ResultSet rs = ps.executeQuery();
        List<UsuarioEntity> lista = new ArrayList<>();
        while (rs.next()) {
            UsuarioEntity usuario = montaObjeto(rs,null);
            lista.add(usuario);
        }
        rs.close();
        ps.close();

        return lista;
    }

    /**
     * Highest id among status-0 residents of the condominium, or 0 when there are none.
     */
    @Override
    public Long buscarUltimoIdMorador(Connection conn,CondominioEntity dado) throws SQLException {

        Long ultimoID = null;
        // LIKE with the constant name acts as equality as long as that name holds no % or _
        // characters.
        String sql = "SELECT MAX(ID) FROM usuarios where fk_condominio_id = ? and status = 0 and tipo_usuario LIKE ?; ";
        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;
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

    /**
     * Starts the batch walk at id 0.
     */
    public List<UsuarioEntity> buscarUsuariosEmLote(Connection conn,CondominioEntity dado) throws SQLException {
        return  buscarUsuariosEmLote(conn,dado,0);
    }

    /**
     * Returns up to 25 status-0 users of the condominium with id at least idInicial, in id order,
     * with all columns and photos. The bound is inclusive, so the next batch starts at the last
     * returned id plus one. With ids 1 to 60, calls with 0, 26 and 51 return 25, 25 and 10 users.
     */
    public List<UsuarioEntity> buscarUsuariosEmLote(Connection conn,CondominioEntity dado,long idInicial) throws SQLException {

        String sql = "Select usuario.*, foto.id as foto_id, foto.status as foto_status, foto.foto as foto_foto from usuarios as usuario left join fotos as foto on usuario.fk_foto_id = foto.id and usuario.fk_condominio_id = foto.fk_condominio_id where usuario.id >= ? and usuario.fk_condominio_id = ? and usuario.status = 0 Order by usuario.id limit 25" ;
        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;
        ps.setLong(i++,idInicial);
        ps.setLong(i++,dado.getId());
        System.out.println("SQL:" + ps);
        ResultSet rs = ps.executeQuery();
        List<UsuarioEntity> lista = new ArrayList<>();
        while (rs.next()) {
            UsuarioEntity usuario = montaObjeto(rs,null);
            lista.add(usuario);
        }
        rs.close();
        ps.close();

        return lista;
    }

    /**
     * Handles every user strictly between idInicial and idFinal in the condominium the way apagar
     * handles one user. The photos of those users and of their tags, remotes, templates and faces
     * are deleted. The rows themselves are kept, with status 1 and no photo link. Both bounds are
     * exclusive, so 10 and 20 affect ids 11 to 19.
     */
    public void apagarEntreIDs(Connection conn, UsuarioEntity dado,long idInicial,long idFinal) throws SQLException {

        // Photo deletion again precedes the updates that clear the fk_foto_id columns its
        // subqueries read.
        final String sql = "Delete from fotos where id in (Select fk_foto_id from usuarios where (id > ? and id < ? ) and fk_condominio_id = ? and fk_foto_id > 0)  OR id in (select fk_foto_id from chaveiros_tag where (fk_usuario_id > ? and fk_usuario_id < ? ) and fk_condominio_id= ? and fk_foto_id > 0)  OR id in (select fk_foto_id from controles_rf where (fk_usuario_id > ? and fk_usuario_id < ? ) and fk_condominio_id= ? and fk_foto_id > 0)  OR id in (select fk_foto_id from templates_digital where (fk_usuario_id > ? and fk_usuario_id < ? ) and fk_condominio_id= ? and fk_foto_id > 0)  OR id in (select fk_foto_id from faces where (fk_usuario_id > ? and fk_usuario_id < ? ) and fk_condominio_id= ? and fk_foto_id > 0);  Update usuarios set status = 1 , fk_foto_id = NULL where (id > ? and id < ? ) and fk_condominio_id = ?; Update chaveiros_tag set status = 1, fk_foto_id = NULL where (fk_usuario_id > ? and fk_usuario_id < ? ) and fk_condominio_id = ?;  Update controles_rf set status = 1, fk_foto_id = NULL where (fk_usuario_id > ? and fk_usuario_id < ? ) and fk_condominio_id = ?;  Update templates_digital set status = 1 , fk_foto_id = NULL where (fk_usuario_id > ? and fk_usuario_id < ? ) and fk_condominio_id = ?; Update faces set status = 1 , fk_foto_id = NULL where (fk_usuario_id > ? and fk_usuario_id < ? ) and fk_condominio_id = ?;";
        PreparedStatement ps = conn.prepareStatement(sql);

        int i = 1;
        // Thirty parameters repeat the triple lower bound, upper bound, condominium once per
        // bounded clause: five photo subqueries, then five updates.
        ps.setLong(i++, idInicial);
        ps.setLong(i++, idFinal);
        ps.setLong(i++, dado.getCondominio().getId());
        ps.setLong(i++, idInicial);
        ps.setLong(i++, idFinal);
        ps.setLong(i++, dado.getCondominio().getId());
        ps.setLong(i++, idInicial);
        ps.setLong(i++, idFinal);
        ps.setLong(i++, dado.getCondominio().getId());
        ps.setLong(i++, idInicial);
        ps.setLong(i++, idFinal);
        ps.setLong(i++, dado.getCondominio().getId());
        ps.setLong(i++, idInicial);
        ps.setLong(i++, idFinal);
        ps.setLong(i++, dado.getCondominio().getId());
        ps.setLong(i++, idInicial);
        ps.setLong(i++, idFinal);
        ps.setLong(i++, dado.getCondominio().getId());
        ps.setLong(i++, idInicial);
        ps.setLong(i++, idFinal);
        ps.setLong(i++, dado.getCondominio().getId());
        ps.setLong(i++, idInicial);
        ps.setLong(i++, idFinal);
        ps.setLong(i++, dado.getCondominio().getId());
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
     * Highest id among status-0 visitors and service providers of the condominium, or 0 when there
     * are none.
     */
    @Override
    public Long buscarUltimoIdVisitante(Connection conn,CondominioEntity dado) throws SQLException {

        Long ultimoID = null;
        String sql = "SELECT MAX(ID) FROM usuarios where fk_condominio_id = ? and status = 0 and tipo_usuario IN (?,?); ";
        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;
        ps.setLong(i++, dado.getId());
        ps.setString(i++, Categoria.PRESTADOR_SERVICO.name());
        ps.setString(i++, Categoria.VISITANTE.name());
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

    /**
     * Loads every user of one category selection in a single joined query ordered by user id. Each
     * user comes with its photo, devices, tags and remotes, plus templates and faces when
     * residents are included. isApenasAtivo adds status-0 conditions on users and on every joined
     * table. Child photos are not selected, so tags, remotes, templates and faces come back with a
     * null photo.
     */
    public List<UsuarioEntity> buscarTodosUsuariosCompleto(Connection conn, CondominioEntity dado, boolean isApenasAtivo, boolean isMorador, boolean isMoradorPrestador, boolean isPrestador, boolean isVisitante) throws SQLException {

        List<UsuarioEntity> listaRetorno = new ArrayList<>();
        String sql = "Select u.* ," +
                "fu.id as foto_id, fu.status as foto_status, fu.foto as foto_foto ," +
                "d.id as d_id, d.data_registro as d_data_registro, d.status as d_status, d.nome as d_nome, d.endereco as d_endereco, d.tipo as d_tipo ," +
                "cha.id as cha_id, cha.data_registro as cha_data_registro , cha.status as cha_status, cha.codigo as cha_codigo, cha.veiculo_modelo as cha_veiculo_modelo, cha.veiculo_marca as cha_veiculo_marca, cha.veiculo_placa as cha_veiculo_placa, cha.veiculo_cor as cha_veiculo_cor ," +
                "ctr.id as ctr_id, ctr.data_registro as ctr_data_registro , ctr.status as ctr_status, ctr.codigo as ctr_codigo, ctr.timestamp_controle as ctr_timestamp_controle, ctr.bateria_baixa as ctr_bateria_baixa, ctr.veiculo_modelo as ctr_veiculo_modelo, ctr.veiculo_marca as ctr_veiculo_marca, ctr.veiculo_placa as ctr_veiculo_placa, ctr.veiculo_cor as ctr_veiculo_cor ";
        // Template and face columns are selected only when residents can be in the result. The
        // reading loop checks the same flags, because asking for dig_id or fac_id without these
        // columns would throw SQLException.
        if(isMorador || isMoradorPrestador) {
            sql += ",dig.id as dig_id, dig.data_registro as dig_data_registro , dig.status as dig_status, dig.codigo as dig_codigo, dig.tamanho_codigo as dig_tamanho_codigo, dig.tipo_template as dig_tipo_template, dig.template_codigo_hexa as dig_template_codigo_hexa, dig.veiculo_modelo as dig_veiculo_modelo, dig.veiculo_marca as dig_veiculo_marca, dig.veiculo_placa as dig_veiculo_placa, dig.veiculo_cor as dig_veiculo_cor, dig.tipo_dispositivo_template as dig_tipo_dispositivo_template ," +
                    "fac.id as fac_id, fac.data_registro as fac_data_registro , fac.status as fac_status, fac.codigo as fac_codigo, fac.tamanho_codigo as fac_tamanho_codigo, fac.face_codigo_hexa as fac_face_codigo_hexa, fac.veiculo_modelo as fac_veiculo_modelo, fac.veiculo_marca as fac_veiculo_marca, fac.veiculo_placa as fac_veiculo_placa, fac.veiculo_cor as fac_veiculo_cor ";
        }
        sql += " from usuarios as u";

        // With isApenasAtivo false the joins carry no status conditions, so inactive rows are
        // returned as well.
        sql += " left join fotos as fu on " +
                "u.fk_foto_id = fu.id and u.fk_condominio_id = fu.fk_condominio_id "+(isApenasAtivo?" and fu.status = 0 and u.status = 0":"");


        // The four placeholders in the device-link and device joins take the condominium id, and
        // one more follows in WHERE. The bindings below supply all five in that order.
        sql += " left join dispositivos_usuarios as du on " +
                "u.id = du.fk_usuario_id and u.fk_condominio_id = ? and du.fk_condominio_id = ? "+(isApenasAtivo?"and u.status = 0 ":"") +
                "left join dispositivos as d on " +
                "du.fk_dispositivo_id = d.id and d.fk_condominio_id = ? and du.fk_condominio_id = ? "+(isApenasAtivo?" and d.status = 0 and u.status = 0 ":"") +
                "left join chaveiros_tag as cha on " +
                "u.id = cha.fk_usuario_id and u.fk_condominio_id = cha.fk_condominio_id "+(isApenasAtivo?"and cha.status = 0 and u.status = 0 ":"") +
                "left join controles_rf as ctr on " +
                "u.id = ctr.fk_usuario_id and u.fk_condominio_id = ctr.fk_condominio_id "+(isApenasAtivo?"and ctr.status = 0 and u.status = 0 ":"");

        // The template and face photo joins exist only together with their credential joins, since
        // their conditions refer to the dig and fac aliases.
        if(isMorador || isMoradorPrestador) {
            sql += "left join templates_digital as dig on " +
                    "u.id = dig.fk_usuario_id and u.fk_condominio_id = dig.fk_condominio_id "+(isApenasAtivo?"and dig.status = 0 and u.status = 0 ":"") +
                    "left join faces as fac on " +
                    "u.id = fac.fk_usuario_id and u.fk_condominio_id = fac.fk_condominio_id "+(isApenasAtivo?"and fac.status = 0 and u.status = 0 ":"");

            sql += "left join fotos as fdig on " +
                    "dig.fk_foto_id = fdig.id and dig.fk_condominio_id = fdig.fk_condominio_id "+(isApenasAtivo?"and fdig.status = 0 and u.status = 0 and dig.status = 0 ":"")+
                    "left join fotos as ffac on " +
                    "fac.fk_foto_id = ffac.id and fac.fk_condominio_id = ffac.fk_condominio_id "+(isApenasAtivo?"and ffac.status = 0 and u.status = 0 and fac.status = 0 ":"");

        }
        // Resident is the default category. The flags are checked in the order isMoradorPrestador,
        // isPrestador, isVisitante, and the first one set wins. isMorador alone changes only which
        // columns and joins are included.
        String tipoUsuario = " u.tipo_usuario = '"+Categoria.MORADOR.toString()+"'";
        if(isMoradorPrestador) {
            tipoUsuario = " (u.tipo_usuario = '"+Categoria.MORADOR.toString()+"' OR u.tipo_usuario = '"+Categoria.PRESTADOR_SERVICO.toString()+"')";
        }else if(isPrestador) {
            tipoUsuario = " u.tipo_usuario = '"+Categoria.PRESTADOR_SERVICO.toString()+"'";
        }else if(isVisitante){
            tipoUsuario = " u.tipo_usuario = '"+Categoria.VISITANTE.toString()+"'";
        }
        sql += "where u.fk_condominio_id = ? "+(isApenasAtivo?"and u.status = 0 ":"") +" and"+tipoUsuario+"  order by u.id";

        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getId());
        System.out.println("SQL:" + ps);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            // Rows of one user arrive together because of the ordering. The existing user is still
            // found by scanning the whole result list, so each row costs a pass over the users
            // built so far.
            long idUsuario = rs.getLong("id");
            boolean usuarioEncontrado = false;
            UsuarioEntity usuarioAtual = new UsuarioEntity();
            for (UsuarioEntity usuario : listaRetorno) {
                if (usuario.getId().equals(idUsuario)) {
                    usuarioEncontrado = true;
                    usuarioAtual = usuario;
                    break;
                }
            }

            // A new user is read with all columns and its own photo, and gets empty child lists
            // before this row's children are added.
            if (!usuarioEncontrado) {
                usuarioAtual = montaObjeto(rs, null,false,true);
                usuarioAtual.setDispositivos(new ArrayList<>());
                usuarioAtual.setChaveiros(new ArrayList<>());
                usuarioAtual.setControles(new ArrayList<>());
                usuarioAtual.setBiometrias(new ArrayList<>());
                usuarioAtual.setFaces(new ArrayList<>());
            }
            if (rs.getLong("d_id") > 0) {
                long idDispositivo = rs.getLong("d_id");
                boolean encontrado = false;
                for (Dispositivo dispositivo : usuarioAtual.getDispositivos()) {
                    if (dispositivo.getId().equals(idDispositivo)) {
                        encontrado = true;
                        break;
                    }
                }
                if (!encontrado) {
                    DispositivoEntity dispositivoNovo = new DispositivoEntity();
                    dispositivoNovo.setId(idDispositivo);
                    dispositivoNovo.setDataRegistro(rs.getTimestamp("d_data_registro"));
                    dispositivoNovo.setNome(rs.getString("d_nome"));
                    dispositivoNovo.setEndereco(rs.getInt("d_endereco"));
                    dispositivoNovo.setStatus(dispositivoNovo.getStatus(rs.getInt("d_status")));
                    dispositivoNovo.setTipoDispositivo(Dispositivo.TipoDispositivo.getTipoPorNome(rs.getString("d_tipo")));
                    dispositivoNovo.setCondominio(usuarioAtual.getCondominio());
                    usuarioAtual.getDispositivos().add(dispositivoNovo);
                }

            }
            if (rs.getLong("cha_id") > 0) {
                long idChaveiro = rs.getLong("cha_id");
                boolean encontrado = false;
                for (ChaveiroTAGEntity chaveiro : usuarioAtual.getChaveiros()) {
                    if (chaveiro.getId().equals(idChaveiro)) {
                        encontrado = true;
                        break;
                    }
                }
                if (!encontrado) {
                    ChaveiroTAGEntity chaveiroNovo = new ChaveiroTAGEntity();
                    chaveiroNovo.setId(idChaveiro);
                    chaveiroNovo.setDataRegistro(rs.getTimestamp("cha_data_registro"));
                    chaveiroNovo.setStatus(chaveiroNovo.getStatus(rs.getInt("cha_status")));
                    chaveiroNovo.setCodigo(rs.getInt("cha_codigo"));
                    chaveiroNovo.setCondominio(usuarioAtual.getCondominio());

                    VeiculoEntity veiculo = new VeiculoEntity();
                    veiculo.setModelo(rs.getString("cha_veiculo_modelo"));
                    veiculo.setMarca(rs.getString("cha_veiculo_marca"));
                    veiculo.setPlaca(rs.getString("cha_veiculo_placa"));
                    veiculo.setCor(rs.getString("cha_veiculo_cor"));
                    chaveiroNovo.setVeiculo(veiculo);

                    FotoEntity foto = null;

                    chaveiroNovo.setFoto(foto);
                    usuarioAtual.getChaveiros().add(chaveiroNovo);
                }

            }
            if (rs.getLong("ctr_id") > 0) {
                long idControle = rs.getLong("ctr_id");
                boolean encontrado = false;
                for (ControleRFEntity controle : usuarioAtual.getControles()) {
                    if (controle.getId().equals(idControle)) {
                        encontrado = true;
                        break;
                    }
                }
                if (!encontrado) {
                    ControleRFEntity controleNovo = new ControleRFEntity();
                    controleNovo.setId(idControle);
                    controleNovo.setDataRegistro(rs.getTimestamp("ctr_data_registro"));
                    controleNovo.setStatus(controleNovo.getStatus(rs.getInt("ctr_status")));
                    controleNovo.setCodigo(rs.getInt("ctr_codigo"));
                    controleNovo.setTimestamp(rs.getInt("ctr_timestamp_controle"));
                    controleNovo.setBateriaBaixa(rs.getBoolean("ctr_bateria_baixa"));
                    controleNovo.setCondominio(usuarioAtual.getCondominio());

                    VeiculoEntity veiculo = new VeiculoEntity();
                    veiculo.setModelo(rs.getString("ctr_veiculo_modelo"));
                    veiculo.setMarca(rs.getString("ctr_veiculo_marca"));
                    veiculo.setPlaca(rs.getString("ctr_veiculo_placa"));
                    veiculo.setCor(rs.getString("ctr_veiculo_cor"));
                    controleNovo.setVeiculo(veiculo);

                    FotoEntity foto = null;
                    controleNovo.setFoto(foto);
                    usuarioAtual.getControles().add(controleNovo);
                }
            }
            // Templates and faces are added only for residents, and only when their columns were
            // selected. A service provider in the mixed selection keeps empty lists.
            if (usuarioAtual.getTipoUsuario().equals(Categoria.MORADOR) && (isMorador || isMoradorPrestador)) {
                if (rs.getLong("dig_id") > 0) {
                    long idDigital = rs.getLong("dig_id");
                    boolean encontrado = false;
                    for (TemplateEntity template : usuarioAtual.getBiometrias()) {
                        if (template.getId().equals(idDigital)) {
                            encontrado = true;
                            break;
                        }
                    }
                    if (!encontrado) {
                        TemplateEntity templateNovo = new TemplateEntity();
                        templateNovo.setId(idDigital);
                        templateNovo.setDataRegistro(rs.getTimestamp("dig_data_registro"));
                        templateNovo.setStatus(templateNovo.getStatus(rs.getInt("dig_status")));
                        templateNovo.setCodigoTemplate(rs.getLong("dig_codigo"));
                        templateNovo.setTamanhoCodigo(rs.getInt("dig_tamanho_codigo"));
                        templateNovo.setTipoTemplate(Template.TipoSelecionado.getTipoSelecionado(rs.getInt("dig_tipo_template")));
                        templateNovo.setCodigoTemplateHexa(rs.getString("dig_template_codigo_hexa"));
                        templateNovo.setTipoDispositivoTemplate(Template.TipoDispositivoTemplate.getTipoSelecionado(rs.getInt("dig_tipo_dispositivo_template")));
                        templateNovo.setCondominio(usuarioAtual.getCondominio());

                        VeiculoEntity veiculo = new VeiculoEntity();
                        veiculo.setModelo(rs.getString("dig_veiculo_modelo"));
                        veiculo.setMarca(rs.getString("dig_veiculo_marca"));
                        veiculo.setPlaca(rs.getString("dig_veiculo_placa"));
                        veiculo.setCor(rs.getString("dig_veiculo_cor"));
                        templateNovo.setVeiculo(veiculo);

                        FotoEntity foto = null;
                        templateNovo.setFoto(foto);
                        usuarioAtual.getBiometrias().add(templateNovo);
                    }

                }
                if (rs.getLong("fac_id") > 0) {
                    long idFace = rs.getLong("fac_id");
                    boolean encontrado = false;
                    for (FaceEntity face : usuarioAtual.getFaces()) {
                        if (face.getId().equals(idFace)) {
                            encontrado = true;
                            break;
                        }
                    }
                    if (!encontrado) {

                        FaceEntity faceNovo = new FaceEntity();
                        faceNovo.setId(idFace);
                        faceNovo.setDataRegistro(rs.getTimestamp("fac_data_registro"));
                        faceNovo.setStatus(faceNovo.getStatus(rs.getInt("fac_status")));
                        faceNovo.setCodigoFace(rs.getLong("fac_codigo"));
                        faceNovo.setTamanhoCodigo(rs.getInt("fac_tamanho_codigo"));
                        faceNovo.setCodigoFaceHexa(rs.getString("fac_face_codigo_hexa"));
                        faceNovo.setCondominio(usuarioAtual.getCondominio());


                        VeiculoEntity veiculo = new VeiculoEntity();
                        veiculo.setModelo(rs.getString("fac_veiculo_modelo"));
                        veiculo.setMarca(rs.getString("fac_veiculo_marca"));
                        veiculo.setPlaca(rs.getString("fac_veiculo_placa"));
                        veiculo.setCor(rs.getString("fac_veiculo_cor"));
                        faceNovo.setVeiculo(veiculo);

                        FotoEntity foto = null;
                        faceNovo.setFoto(foto);
                        usuarioAtual.getFaces().add(faceNovo);
                    }
                }
            }
            // The user is appended once, after its first row's children are added. Later rows
            // update it through the same reference.
            if (!usuarioEncontrado) {
                listaRetorno.add(usuarioAtual);
            }

        }

        rs.close();
        ps.close();
        return listaRetorno;
    }

}
