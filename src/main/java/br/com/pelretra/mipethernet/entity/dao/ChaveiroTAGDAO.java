/*
 * Reads and writes rows of the chaveiros_tag table over a Connection supplied by the caller;
 * methods here close their own statements and result sets but never commit or close the
 * Connection. Writes bind every value as a JDBC parameter. The criteria search instead assembles
 * literal SQL text in montaSQL and maps each row back through montaObjeto, so the column list
 * chosen in one must match what the other reads. Most statements restrict rows by
 * fk_condominio_id. Several removals run a photo DELETE followed by a chaveiros_tag UPDATE or
 * DELETE inside one statement string.
 */
package br.com.pelretra.mipethernet.entity.dao;

import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.enums.CriteriosEnum;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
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
 * DAO for ChaveiroTAGEntity built on BaseDAO. Every public method takes the Connection as its
 * first argument and creates a fresh PreparedStatement per call, so instances hold no state of
 * their own. Identifiers are only meaningful inside a condominium: lookups, updates and removals
 * pair the row id or code with the condominium id taken from the entity or the CondominioEntity
 * argument.
 */
public class ChaveiroTAGDAO extends BaseDAO<ChaveiroTAGEntity> {

    /**
     * Inserts one row with the id supplied by the caller, since the statement lists the id column
     * explicitly. Preconditions: dataRegistro, status, usuario and condominio must be non-null,
     * because each is dereferenced without a check. Vehicle and photo are optional and are stored
     * as SQL NULL when absent.
     */
    @Override
    public void criar(Connection conn, ChaveiroTAGEntity dado) throws SQLException {
        // The eleven placeholders follow the column list in order. Adding or moving a column means
        // changing the set calls below in the same position.
        String sql = 
                "INSERT INTO chaveiros_tag(id, data_registro, status, codigo, veiculo_modelo, veiculo_marca, veiculo_placa, veiculo_cor,"
                        + " fk_usuario_id, fk_foto_id, fk_condominio_id)" 
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) "; 
        PreparedStatement ps = conn.prepareStatement(sql);
        
        // The running index advances once per set call. Each branch below must bind exactly as
        // many values as the other branch, or every later parameter lands in the wrong column.
        int i = 1;
        try {
        //dados gerais
        ps.setLong(i++, dado.getId());
        // The java.util.Date is turned into a Timestamp through its millisecond value, so the time
        // of day is kept, not just the date.
        ps.setTimestamp(i++, new Timestamp(dado.getDataRegistro().getTime()));
        ps.setInt(i++, dado.getStatus().getValor());
        ps.setInt(i++, dado.getCodigo());

        // With no vehicle, the four vehicle columns still consume placeholders 5 to 8 as VARCHAR
        // nulls. This keeps fk_usuario_id at position 9.
        if (dado.getVeiculo() != null){
            ps.setString(i++, dado.getVeiculo().getModelo());
            ps.setString(i++, dado.getVeiculo().getMarca());
            ps.setString(i++, dado.getVeiculo().getPlaca());
            ps.setString(i++, dado.getVeiculo().getCor());
        }
        else{
            ps.setNull(i++, Types.VARCHAR);
            ps.setNull(i++, Types.VARCHAR);
            ps.setNull(i++, Types.VARCHAR);
            ps.setNull(i++, Types.VARCHAR);
        }
        
        //dados do usuario	
        ps.setLong(i++, dado.getUsuario().getId());
       
        // A photo counts only when it has a positive id. For example, a FotoEntity whose id is 0
        // or null is written as a BIGINT NULL, exactly as if there were no photo.
        if (dado.getFoto() != null){
            if (dado.getFoto().getId() != null && dado.getFoto().getId() > 0){
                ps.setLong(i++, dado.getFoto().getId());
            }
            else{
                ps.setNull(i++, Types.BIGINT);
            }
        }
        else{
            ps.setNull(i++, Types.BIGINT);
        }
        //dados do condominio
        ps.setLong(i++, dado.getCondominio().getId());

        
        // Logs the prepared statement to standard output before it runs. The same pattern is
        // repeated in every method that executes SQL.
        System.out.println("SQL:"+ ps);
        
        // Any exception from a set call or from the execution still reaches the finally block, so
        // the statement is closed on failure too.
        ps.executeUpdate();
        } finally {
        ps.close();
        }
    }

    /**
     * Loads one row by id and condominium, together with the owner's name and the stored photo
     * bytes. If no row matches, it returns a new, empty ChaveiroTAGEntity rather than null.
     * Callers therefore detect "not found" from the entity's fields, not from a null check.
     */
    @Override
    public ChaveiroTAGEntity buscarPorId(Connection conn, ChaveiroTAGEntity dado) throws SQLException {
        // Both left joins also match on fk_condominio_id, so a user or photo from another
        // condominium with the same id is never attached. The aliases usuario_nome, foto_id,
        // foto_status and foto_foto are the column labels montaObjeto reads when given
        // CAMPO_TODOS_DADOS.
        String sql = 
                "Select chaveiro.* ," +
                " usuario.nome as usuario_nome," + 
                " foto.id as foto_id, foto.status as foto_status, foto.foto as foto_foto, foto.data_registro as foto_data_registro" +
                " from chaveiros_tag as chaveiro"+
                " left join fotos as foto on chaveiro.fk_foto_id = foto.id and chaveiro.fk_condominio_id = foto.fk_condominio_id" +
                " left join usuarios as usuario on chaveiro.fk_usuario_id = usuario.id and chaveiro.fk_condominio_id = usuario.fk_condominio_id" +
                " where chaveiro.id = ? and chaveiro.fk_condominio_id = ? LIMIT 1"; 
        PreparedStatement ps = conn.prepareStatement(sql);
            
        int i = 1;
        ps.setLong(i++,dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());
        
        ResultSet rs = ps.executeQuery();
        
        System.out.println("SQL:" + ps);
        // Starting from an empty entity is what gives the not-found result described above.
        ChaveiroTAGEntity tag = new ChaveiroTAGEntity();
        
        // LIMIT 1 allows at most one iteration. Passing CAMPO_TODOS_DADOS makes montaObjeto read
        // every column, including the joined photo columns.
        while (rs.next()){
            tag = this.montaObjeto(rs, Arrays.asList(new CamposEnum[]{CamposEnum.CAMPO_TODOS_DADOS}));
        }
        
        rs.close();
        ps.close();
        
        return tag;
    }

    /**
     * Checks, in creation mode, whether a row with status 0 already uses the entity's code in its
     * condominium. The three-argument overload further down does the work.
     */
    @Override
    public boolean buscarPeloCodigo(Connection conn, ChaveiroTAGEntity dado) throws SQLException {
        return this.buscarPeloCodigo(conn, dado, false);
    }

    /**
     * Returns every row matching the criteria map, in the order and up to the limit the map
     * requests. The result is an empty list when nothing matches.
     */
    @Override
    public List<ChaveiroTAGEntity> buscarPorCriterio(Connection conn, List<CamposEnum> campos, Map<String, Object> criterios) throws SQLException {
        List<ChaveiroTAGEntity> lista = new ArrayList<>();
        
        // All criterion values are embedded as literals in the text, so the statement has no
        // parameters to bind before executeQuery.
        String sql = this.montaSQL(campos, criterios);
        
        PreparedStatement ps = conn.prepareStatement(sql);
        ResultSet rs = null;
        try {
        rs = ps.executeQuery();
        
        System.out.println("SQL:" + ps);
        
	while (rs.next()) {
            // The same campos list drives both the SELECT built above and the columns read here. A
            // column montaObjeto asks for must therefore have been selected by montaSQL.
            ChaveiroTAGEntity tag = this.montaObjeto(rs, campos);
             lista.add(tag);
        }
            
        } finally {
        if (rs != null) rs.close();
        ps.close();
        }
	
        return lista;
    }

    /**
     * Overwrites every stored column except id and fk_condominio_id with the entity's current
     * values. The null rules for vehicle and photo are the same as in criar, so a missing vehicle
     * clears the four vehicle columns.
     */
    @Override
    public void alterar(Connection conn, ChaveiroTAGEntity dado) throws SQLException {
        // fk_condominio_id appears only in the WHERE clause, so an update can never move a row to
        // another condominium. A row whose id belongs to another condominium is simply left
        // untouched.
        String sql = 
                "UPDATE chaveiros_tag set data_registro = ?, status = ?, codigo = ?, veiculo_modelo = ?, veiculo_marca = ?, veiculo_placa = ?, veiculo_cor = ?, "  
                    + "fk_usuario_id = ?, fk_foto_id = ? where id = ? and fk_condominio_id = ? "; 
        
        PreparedStatement ps = conn.prepareStatement(sql);
        
        int i = 1;

        try {
        //dados gerais
        ps.setTimestamp(i++, new Timestamp(dado.getDataRegistro().getTime()));
        ps.setInt(i++, dado.getStatus().getValor());
        ps.setInt(i++, dado.getCodigo());
        
        if (dado.getVeiculo() != null){
            ps.setString(i++, dado.getVeiculo().getModelo());
            ps.setString(i++, dado.getVeiculo().getMarca());
            ps.setString(i++, dado.getVeiculo().getPlaca());
            ps.setString(i++, dado.getVeiculo().getCor());
        }
        else{
            ps.setNull(i++, Types.VARCHAR);
            ps.setNull(i++, Types.VARCHAR);
            ps.setNull(i++, Types.VARCHAR);
            ps.setNull(i++, Types.VARCHAR);
        }
        
        //dados do usuario	
        ps.setLong(i++, dado.getUsuario().getId());
        
        if (dado.getFoto() != null){
            if (dado.getFoto().getId() != null && dado.getFoto().getId() > 0){
                ps.setLong(i++, dado.getFoto().getId() );
            }
            else{
                ps.setNull(i++, Types.BIGINT);
            }
        }
        else{
            ps.setNull(i++, Types.BIGINT);
        }
        //dados where
        ps.setLong(i++, dado.getId());
        // Positions 10 and 11 are the WHERE values. They follow the nine SET values, so the SET
        // list must keep exactly nine placeholders.
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:"+ ps);
        
        ps.executeUpdate();
        
        } finally {
        ps.close();
        }
    }

    /**
     * Removes the row's photo and marks the row with status 1 and a null fk_foto_id; the
     * chaveiros_tag row itself is kept. Lookups that filter on status 0 stop finding it
     * afterwards.
     */
    @Override
    public void apagar(Connection conn, ChaveiroTAGEntity dado) throws SQLException {
        
        // The photo DELETE comes first because its subquery reads fk_foto_id. If the UPDATE ran
        // first, the subquery would find NULL and the photo row would be left behind. The
        // fk_foto_id > 0 test skips rows without a photo.
        String sql = 
                " Delete from fotos where id in" +
                " (Select fk_foto_id from chaveiros_tag where id = ? and fk_condominio_id= ? and fk_foto_id > 0);" +
                " Update chaveiros_tag set status = 1, fk_foto_id = NULL where id = ? and fk_condominio_id = ?; " ;
       PreparedStatement ps = conn.prepareStatement(sql);
       //where
       int i =1;
       // Each of the two statements needs its own pair of id and condominium values, so the same
       // two values are bound twice, in positions 1 to 4.
       ps.setLong(i++, dado.getId());
       ps.setLong(i++, dado.getCondominio().getId());
       ps.setLong(i++, dado.getId());
       ps.setLong(i++, dado.getCondominio().getId());
       
       System.out.println("SQL:"+ ps);
       
       ps.executeUpdate();
       ps.close();    
    }

    /**
     * Returns the highest id stored for the condominium, counting rows of every status, or 0 when
     * it has none.
     */
    @Override
    public Long buscarUltimoId(Connection conn, CondominioEntity dado) throws SQLException {
        Long ultimoID = null;
        String sql = "SELECT MAX(ID) FROM chaveiros_tag where fk_condominio_id = ?; ";
        PreparedStatement ps = conn.prepareStatement(sql);
        //where
        int i = 1;
        ps.setLong(i++, dado.getId() );
        
        System.out.println("SQL:"+ ps);
        
        ResultSet rs = ps.executeQuery();
            
        // MAX over no rows still yields one row holding NULL, and getLong reads that as 0. For
        // example, an empty condominium returns 0 here.
        while(rs.next()){
            ultimoID = rs.getLong(1);
        }
        
        // This covers the case where the loop never runs, so callers always receive a non-null
        // value.
        if (ultimoID == null)
            ultimoID = 0L;
        
        rs.close();
        ps.close();    
        
        return ultimoID;
    }

    /**
     * Builds the SELECT for buscarPorCriterio as plain text. campos picks the columns and whether
     * usuarios is joined. criterios adds filters, ordering and a limit, each only when its key is
     * present and its value passes the checks below. String values have every single quote doubled
     * before being wrapped in quotes. The text always ends its fixed part with WHERE 1=1, so every
     * filter can be appended as " AND ...".
     */
    @SuppressWarnings("incomplete-switch")
    @Override
    public String montaSQL(List<CamposEnum> campos, Map<String, Object> criterios) {
        StringBuilder sql = new StringBuilder();
        
        // Without a field list, every chaveiros_tag column is selected and usuarios is not joined.
        if (campos == null){
            sql.append("SELECT chaveiro.* FROM chaveiros_tag as chaveiro WHERE 1=1 ");	
        }
        else{
            sql.append("SELECT chaveiro.id, chaveiro.data_registro" );
            for (CamposEnum campo : campos){
                // CAMPO_NOME and CAMPO_USUARIO_ID add no chaveiros_tag column here. They are
                // served by the joined columns appended just after the loop. Every other field,
                // including CAMPO_TODOS_DADOS, appends its getCampo() name.
                switch(campo){
                    case CAMPO_ID:
                    case CAMPO_DATA_REGISTRO:
                    case CAMPO_NOME:
                    case CAMPO_USUARIO_ID:
                        //As colunas id e data_registo ja estao incluidas
                        break;
                    default:
                        sql.append(",chaveiro." + campo.getCampo());
                        break;
                }
            }
            // Asking for the user's name or id switches on the left join to usuarios. The join
            // matches on the condominium as well as the user id. The usuario.* filters further
            // down rely on this alias being present.
            if (campos.contains(CamposEnum.CAMPO_NOME) || campos.contains(CamposEnum.CAMPO_USUARIO_ID)){
                sql.append(", chaveiro.fk_usuario_id, usuario.id as usuario_id, usuario.nome as usuario_nome" );
                sql.append(" FROM chaveiros_tag as chaveiro"
                        + " left join usuarios as usuario on chaveiro.fk_usuario_id = usuario.id and chaveiro.fk_condominio_id = usuario.fk_condominio_id "
                        + "WHERE 1=1 ");
            }
            else{
                sql.append(" FROM chaveiros_tag as chaveiro WHERE 1=1 ");
            }
        }
        	
        // With no criteria at all, the query falls to the default at the end: rows with status 0
        // only, ordered by id.
        if (criterios != null && !criterios.isEmpty()){
            // The id filter is applied only for a non-null Long. A value of another type fails the
            // cast with a ClassCastException.
            if (criterios.containsKey(CriteriosEnum.CRITERIO_ID.getCriterio()) ){
                Long  campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_ID.getCriterio());
                if (campoLong != null){
                    sql.append(" AND chaveiro." + CamposEnum.CAMPO_ID.getCampo() + " = " + campoLong );
                }
            }
            if (criterios.containsKey(CriteriosEnum.CRITERIO_ID_DIFERENTE.getCriterio()) ){
                Long  campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_ID_DIFERENTE.getCriterio());
                if (campoLong != null){
                    sql.append(" AND chaveiro." + CamposEnum.CAMPO_ID.getCampo() + " != " + campoLong );
                }
            }
            // Compares against the enum's ordinal. When usuarios is joined, the same status test
            // is applied to the user too, so a row whose owner has another status is dropped.
            if (criterios.containsKey(CriteriosEnum.CRITERIO_STATUS.getCriterio()) ){
                Integer campoInt  = ((StatusSistema)criterios.get(CriteriosEnum.CRITERIO_STATUS.getCriterio())).ordinal();
                if (campoInt != null){
                    sql.append(" AND chaveiro." + CamposEnum.CAMPO_STATUS.getCampo() + " = " + campoInt );
                    if (campos != null && (campos.contains(CamposEnum.CAMPO_NOME) || campos.contains(CamposEnum.CAMPO_USUARIO_ID) ) )
                        sql.append(" AND usuario." + CamposEnum.CAMPO_STATUS.getCampo() + " = " + campoInt );
                }
            }
            // Same as above with !=. When the join is present, both the row and its user must
            // differ from the given status.
            if (criterios.containsKey(CriteriosEnum.CRITERIO_STATUS_DIFERENTE.getCriterio()) ){
                Integer campoInt  = ((StatusSistema)criterios.get(CriteriosEnum.CRITERIO_STATUS_DIFERENTE.getCriterio())).ordinal();
                if (campoInt != null){
                    	sql.append(" AND chaveiro." + CamposEnum.CAMPO_STATUS.getCampo() + " != " + campoInt );
                        if (campos != null && (campos.contains(CamposEnum.CAMPO_NOME) || campos.contains(CamposEnum.CAMPO_USUARIO_ID) ) )
                            sql.append(" AND usuario." + CamposEnum.CAMPO_STATUS.getCampo() + " != " + campoInt );
                }
            }
            

            // With the CRITERIO_BUSCA_DADOS key present, the text terms below are combined with OR
            // inside one parenthesised group instead of being ANDed. Only the group as a whole is
            // ANDed to the query. For example, model-like "gol" plus plate "ABC1" give AND (
            // <model> ilike '%gol%' OR <plate> = 'ABC1' ).
            if (criterios.containsKey(CriteriosEnum.CRITERIO_BUSCA_DADOS.getCriterio()) ){
                sql.append(" AND (");
                // Each accepted term ends with " OR". Null or empty strings add nothing, so only
                // filled-in fields widen the search.
                if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_MODELO.getCriterio()) ){
                    String campoString  = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_MODELO.getCriterio());
                    if (campoString != null && !campoString.isEmpty()){
                            sql.append(" chaveiro." + CamposEnum.CAMPO_VEICULO_MODELO.getCampo() + 
                                            " = '" + campoString.replace("'", "''") + "'" + " OR" ); 
                    }
                }
                // The _LIKE variants wrap the value in % on both sides for the case-insensitive
                // ilike operator, so they match the text anywhere in the column.
                if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_MODELO_LIKE.getCriterio()) ){
                    String campoString  = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_MODELO_LIKE.getCriterio());
                    if (campoString != null && !campoString.isEmpty()){
                            sql.append(" chaveiro." + CamposEnum.CAMPO_VEICULO_MODELO.getCampo() + 
                                            " ilike '%" + campoString.replace("'", "''") + "%'"  + " OR" ); 
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_MARCA.getCriterio()) ){
                    String campoString  = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_MARCA.getCriterio());
                    if (campoString != null && !campoString.isEmpty()){
                            sql.append(" chaveiro." + CamposEnum.CAMPO_VEICULO_MARCA.getCampo() + 
                                            " = '" + campoString.replace("'", "''") + "'"  + " OR" ); 
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_MARCA_LIKE.getCriterio()) ){
                    String campoString  = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_MARCA_LIKE.getCriterio());
                    if (campoString != null && !campoString.isEmpty()){
                            sql.append(" chaveiro." + CamposEnum.CAMPO_VEICULO_MARCA.getCampo() + 
                                            " ilike '%" + campoString.replace("'", "''") + "%'"  + " OR" ); 
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_COR.getCriterio()) ){
                    String campoString  = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_COR.getCriterio());
                    if (campoString != null && !campoString.isEmpty()){
                            sql.append(" chaveiro." + CamposEnum.CAMPO_VEICULO_COR.getCampo() + 
                                            " = '" + campoString.replace("'", "''") + "'"  + " OR" ); 
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_COR_LIKE.getCriterio()) ){
                    String campoString  = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_COR_LIKE.getCriterio());
                    if (campoString != null && !campoString.isEmpty()){
                            sql.append(" chaveiro." + CamposEnum.CAMPO_VEICULO_COR.getCampo() + 
                                            " ilike '%" + campoString.replace("'", "''") + "%'"  + " OR" ); 
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_PLACA.getCriterio()) ){
                    String campoString  = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_PLACA.getCriterio());
                    if (campoString != null && !campoString.isEmpty()){
                            sql.append(" chaveiro." + CamposEnum.CAMPO_VEICULO_PLACA.getCampo() + 
                                            " = '" + campoString.replace("'", "''") + "'"  + " OR" ); 
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_PLACA_LIKE.getCriterio()) ){
                    String campoString  = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_PLACA_LIKE.getCriterio());
                    if (campoString != null && !campoString.isEmpty()){
                            sql.append(" chaveiro." + CamposEnum.CAMPO_VEICULO_PLACA.getCampo() + 
                                            " ilike '%" + campoString.replace("'", "''") + "%'"  + " OR" ); 
                    }
                }
                // Terms on usuario.nome, usuario.cpf and usuario.rg refer to the join alias. That
                // alias exists only when campos requested the name or user id.
                if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio()) ){
                    String campoString  = (String) criterios.get(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio());
                    if (campoString != null && !campoString.isEmpty()){
                            sql.append(" usuario.nome ilike '%" + campoString.replace("'", "''") + "%'"  + " OR" ); 
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME.getCriterio()) ){
                    String campoString  = (String) criterios.get(CriteriosEnum.CRITERIO_NOME.getCriterio());
                    if (campoString != null && !campoString.isEmpty()){
                            sql.append(" usuario.nome = '" + campoString.replace("'", "''") + "'"  + " OR" ); 
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_CPF.getCriterio()) ){
                    String campoString  = (String) criterios.get(CriteriosEnum.CRITERIO_CPF.getCriterio());
                    if (campoString != null && !campoString.isEmpty()){
                            sql.append(" usuario.cpf ilike '%" + campoString.replace("'", "''") + "%'"  + " OR" ); 
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_RG.getCriterio()) ){
                    String campoString  = (String) criterios.get(CriteriosEnum.CRITERIO_RG.getCriterio());
                    if (campoString != null && !campoString.isEmpty()){
                            sql.append(" usuario.rg ilike '%" + campoString.replace("'", "''") + "%'"  + " OR" ); 
                    }
                }
                // A code matching the decimal test is read in base 10; otherwise, if it matches
                // the hexadecimal test, it is read in base 16. For example, "10" becomes 10 and
                // "FF" becomes 255. The parsed long is cut to an int by intValue before being
                // written, and text passing neither test adds no term.
                if (criterios.containsKey(CriteriosEnum.CRITERIO_CODIGO.getCriterio()) ){
                    if (this.isNumerico((String)criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio())) ){
                        Long numberCodeLong = Long.parseLong(((String) criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio())).trim() );
                        Integer campoInt  = numberCodeLong.intValue();
                       sql.append(" chaveiro." + CamposEnum.CAMPO_CODIGO.getCampo() + " = " + campoInt + " OR" );  
                    }
                    else if (this.isHexaNumero(( (String)criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio()) ))){
                        Long numberCodeLong = Long.parseLong(( (String)criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio()) ).trim(), 16);
                        Integer campoInt  = numberCodeLong.intValue();
                        sql.append(" chaveiro." + CamposEnum.CAMPO_CODIGO.getCampo() + " = " + campoInt + " OR" );  
                    }
                }
                // Remove o ultimo "OR" antes de fechar o parentese
                if (sql.toString().endsWith(" OR")){
                    // Cuts the last two characters, the "OR", leaving its preceding space so the
                    // closing parenthesis still has a separator.
                    StringBuilder sb = new StringBuilder(sql.substring(0, sql.toString().length()-2) );
                    sql = new StringBuilder(sb.toString());
                }
                else{
                    // When no term was added, 1=1 keeps the group from being an empty pair of
                    // parentheses, which is invalid SQL. The group then filters nothing.
                    sql.append(" 1=1");
                }
                sql.append(" ) ");
            }
            else{
                // Without CRITERIO_BUSCA_DADOS, the same code and text filters are each ANDed, so
                // every supplied value must match. This branch has no cpf or rg filters.
                if (criterios.containsKey(CriteriosEnum.CRITERIO_CODIGO.getCriterio()) ){
                    if (this.isNumerico((String)criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio()) )){
                        Long numberCodeLong = Long.parseLong(( (String)criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio()) ).trim() );
                        Integer campoInt  = numberCodeLong.intValue();
                        sql.append(" AND chaveiro." + CamposEnum.CAMPO_CODIGO.getCampo() + " = " + campoInt );    
                    }
                    else if (this.isHexaNumero(( (String)criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio()) ))){
                        Long numberCodeLong = Long.parseLong(( (String)criterios.get(CriteriosEnum.CRITERIO_CODIGO.getCriterio()) ).trim(), 16);
                        Integer campoInt  = numberCodeLong.intValue();
                        sql.append(" AND chaveiro." + CamposEnum.CAMPO_CODIGO.getCampo() + " = " + campoInt ); 
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_MODELO.getCriterio()) ){
                    String campoString  = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_MODELO.getCriterio());
                    if (campoString != null && !campoString.isEmpty()){
                            sql.append(" AND chaveiro." + CamposEnum.CAMPO_VEICULO_MODELO.getCampo() + 
                                            " = '" + campoString.replace("'", "''") + "'" ); 
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_MODELO_LIKE.getCriterio()) ){
                    String campoString  = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_MODELO_LIKE.getCriterio());
                    if (campoString != null && !campoString.isEmpty()){
                            sql.append(" AND chaveiro." + CamposEnum.CAMPO_VEICULO_MODELO.getCampo() + 
                                            " ilike '%" + campoString.replace("'", "''") + "%'" ); 
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_MARCA.getCriterio()) ){
                    String campoString  = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_MARCA.getCriterio());
                    if (campoString != null && !campoString.isEmpty()){
                            sql.append(" AND chaveiro." + CamposEnum.CAMPO_VEICULO_MARCA.getCampo() + 
                                            " = '" + campoString.replace("'", "''") + "'" ); 
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_MARCA_LIKE.getCriterio()) ){
                    String campoString  = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_MARCA_LIKE.getCriterio());
                    if (campoString != null && !campoString.isEmpty()){
                            sql.append(" AND chaveiro." + CamposEnum.CAMPO_VEICULO_MARCA.getCampo() + 
                                            " ilike '%" + campoString.replace("'", "''") + "%'" ); 
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_COR.getCriterio()) ){
                    String campoString  = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_COR.getCriterio());
                    if (campoString != null && !campoString.isEmpty()){
                            sql.append(" AND chaveiro." + CamposEnum.CAMPO_VEICULO_COR.getCampo() + 
                                            " = '" + campoString.replace("'", "''") + "'" ); 
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_COR_LIKE.getCriterio()) ){
                    String campoString  = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_COR_LIKE.getCriterio());
                    if (campoString != null && !campoString.isEmpty()){
                            sql.append(" AND chaveiro." + CamposEnum.CAMPO_VEICULO_COR.getCampo() + 
                                            " ilike '%" + campoString.replace("'", "''") + "%'" ); 
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_PLACA.getCriterio()) ){
                    String campoString  = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_PLACA.getCriterio());
                    if (campoString != null && !campoString.isEmpty()){
                            sql.append(" AND chaveiro." + CamposEnum.CAMPO_VEICULO_PLACA.getCampo() + 
                                            " = '" + campoString.replace("'", "''") + "'" ); 
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_VEICULO_PLACA_LIKE.getCriterio()) ){
                    String campoString  = (String) criterios.get(CriteriosEnum.CRITERIO_VEICULO_PLACA_LIKE.getCriterio());
                    if (campoString != null && !campoString.isEmpty()){
                            sql.append(" AND chaveiro." + CamposEnum.CAMPO_VEICULO_PLACA.getCampo() + 
                                            " ilike '%" + campoString.replace("'", "''") + "%'" ); 
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio()) ){
                    String campoString  = (String) criterios.get(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio());
                    if (campoString != null && !campoString.isEmpty()){
                            sql.append(" AND usuario.nome ilike '%" + campoString.replace("'", "''") + "%'" ); 
                    }
                }
                if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME.getCriterio()) ){
                    String campoString  = (String) criterios.get(CriteriosEnum.CRITERIO_NOME.getCriterio());
                    if (campoString != null && !campoString.isEmpty()){
                            sql.append(" AND usuario.nome = '" + campoString.replace("'", "''") + "'" ); 
                    }
                }
            }
            // Zero or negative user ids are ignored, so passing 0 means "any user".
            if (criterios.containsKey(CriteriosEnum.CRITERIO_USUARIO_ID.getCriterio())){
                Long campoLong  = (Long) criterios.get(CriteriosEnum.CRITERIO_USUARIO_ID.getCriterio());
                if (campoLong != null && campoLong > 0){
                    sql.append(" AND chaveiro." + CamposEnum.CAMPO_USUARIO_ID.getCampo() + " = " + campoLong );
                }	
            }
            // Only an explicit false selects ids above INICIO_ID_VISITANTE. True, or a null value
            // stored under the key, selects ids below it. A row whose id equals
            // INICIO_ID_VISITANTE is excluded either way.
            if (criterios.containsKey(CriteriosEnum.CRITERIO_MORADOR.getCriterio()) ){
                Boolean campoBoolean  = (Boolean) criterios.get(CriteriosEnum.CRITERIO_MORADOR.getCriterio());
                if (campoBoolean != null && !campoBoolean){
                    sql.append(" AND chaveiro." + CamposEnum.CAMPO_ID.getCampo() + " > " + INICIO_ID_VISITANTE);
                }
                else{
                    sql.append(" AND chaveiro." + CamposEnum.CAMPO_ID.getCampo() + " < " + INICIO_ID_VISITANTE);
                }
            }
            // As with the user id, a zero or negative condominium id adds no filter. The search
            // then spans every condominium.
            if (criterios.containsKey(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio()) ){
                Long campoLong  = (Long) criterios.get(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio());
                if (campoLong != null && campoLong > 0){
                    sql.append(" AND chaveiro." + CamposEnum.CAMPO_CONDOMINIO_ID.getCampo() + " = " + campoLong );
                }
            }

            // ORDER BY must follow every WHERE term and precede LIMIT, which is why these two come
            // last. The value is used only if it consists solely of letters, digits, underscores,
            // dots, commas and whitespace. It is prefixed with chaveiro., so the first named
            // column is read from the chaveiros_tag alias.
            if (criterios.containsKey(CriteriosEnum.CRITERIO_ORDEM.getCriterio()) ){
                    String campoString  = (String) criterios.get(CriteriosEnum.CRITERIO_ORDEM.getCriterio());
                    if (campoString != null && !campoString.isEmpty() && campoString.matches("[A-Za-z0-9_.,\\s]+")){
                        sql.append(" ORDER BY chaveiro." + campoString );
                    }
            }
            // Zero or a negative limit is ignored, which returns all matching rows.
            if (criterios.containsKey(CriteriosEnum.CRITERIO_LIMITE.getCriterio()) ){
                    Integer campoInt  = (Integer) criterios.get(CriteriosEnum.CRITERIO_LIMITE.getCriterio());
                    if (campoInt != null && campoInt > 0){
                        sql.append(" LIMIT " + campoInt );
                    }
            }
        }
        else{
            // Reached only when criterios is null or empty.
            sql.append(" AND chaveiro.status = 0 ORDER BY chaveiro.id" );
        }

        return sql.toString();
    }

    /**
     * Turns the current result-set row into an entity, reading only the columns that campos says
     * were selected. A null or empty list, or one containing CAMPO_TODOS_DADOS, means every
     * column. Reading a column the query did not select would throw SQLException, so this list
     * must match the one given to montaSQL.
     */
    @Override
    public ChaveiroTAGEntity montaObjeto(ResultSet rs, List<CamposEnum> campos) throws SQLException {
        ChaveiroTAGEntity tag = new ChaveiroTAGEntity();
        // For example, null, an empty list or [CAMPO_TODOS_DADOS] all set this to true, while
        // [CAMPO_STATUS] leaves it false and only the status column is read beyond id and
        // data_registro.
        boolean campo =  (campos == null || campos.isEmpty() || campos.contains(CamposEnum.CAMPO_TODOS_DADOS)); 
        
        // id and data_registro are read unconditionally, matching montaSQL, which selects them in
        // every case.
        tag.setId(rs.getLong("id"));
        tag.setDataRegistro(rs.getTimestamp("data_registro"));
        if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_STATUS))){
            tag.setStatus(StatusSistema.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));
        }
        
        // The vehicle object is always attached, even when none of its columns were requested, so
        // callers get empty fields rather than a null vehicle.
        VeiculoEntity veiculo = new VeiculoEntity();
        if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_VEICULO_MODELO))){
            veiculo.setModelo(rs.getString( CamposEnum.CAMPO_VEICULO_MODELO.getCampo() ));
        }

        if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_VEICULO_MARCA))){
            veiculo.setMarca(rs.getString(CamposEnum.CAMPO_VEICULO_MARCA.getCampo()));
        }

        if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_VEICULO_COR))){
            veiculo.setCor(rs.getString(CamposEnum.CAMPO_VEICULO_COR.getCampo()));
        }

        if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_VEICULO_PLACA))){
            veiculo.setPlaca(rs.getString(CamposEnum.CAMPO_VEICULO_PLACA.getCampo()));
        }
        tag.setVeiculo(veiculo);
        
        if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_CODIGO))){
            tag.setCodigo(rs.getInt(CamposEnum.CAMPO_CODIGO.getCampo()));
        }
        // Tratamento para saber se a coluna existe no resultset e não da erro na busca genérica
        UsuarioEntity usuario = new UsuarioEntity();
        // When the join was requested, both the user id and the joined usuario_nome column are
        // present. In full mode without the join, only the id is certain, so the name is read only
        // if that label exists in the result.
        if (campos != null && ( campos.contains(CamposEnum.CAMPO_NOME) || campos.contains(CamposEnum.CAMPO_USUARIO_ID) ) ){	
            usuario.setId(rs.getLong(CamposEnum.CAMPO_USUARIO_ID.getCampo()));
            usuario.setNome(rs.getString("usuario_nome"));
        } else { 
            if (campo) {
                usuario.setId(rs.getLong(CamposEnum.CAMPO_USUARIO_ID.getCampo()));
                if (this.verificaCampoNoResultSet (rs, "usuario_nome")){
                    usuario.setNome(rs.getString("usuario_nome"));
                }	
            }
        }
        tag.setUsuario(usuario);
        
        // CAMPO_FOTO_ID or CAMPO_TODOS_DADOS read the joined photo columns, as selected by
        // buscarPorId. A foto_id of 0, which is what a NULL from the left join reads as, leaves
        // the photo null.
        if (campos != null && (campos.contains(CamposEnum.CAMPO_FOTO_ID) || campos.contains(CamposEnum.CAMPO_TODOS_DADOS))){
            FotoEntity foto = null;
            if (rs.getLong("foto_id")  > 0){
                foto = new FotoEntity();
                foto.setId(rs.getLong("foto_id"));
                foto.setStatus(foto.getStatus(rs.getInt("foto_status")));
                foto.setFoto(rs.getBytes("foto_foto"));	
            }
            tag.setFoto(foto);
        }
        else{
            // In full mode without those fields, as with a null campos list, only fk_foto_id is
            // read. The photo gets an id but no status or bytes.
            if (campo){
                FotoEntity foto = null;
                if (rs.getLong("fk_foto_id")  > 0){
                    foto = new FotoEntity();
                    foto.setId(rs.getLong("fk_foto_id"));
                }
                tag.setFoto(foto);
            }
        }
        
        // The condominium is set only in full mode or when its field is requested; otherwise
        // getCondominio() stays at the entity's default.
        if (campo || (campos != null && campos.contains(CamposEnum.CAMPO_CONDOMINIO_ID))){
            CondominioEntity condominio = new CondominioEntity();
            condominio.setId(rs.getLong(CamposEnum.CAMPO_CONDOMINIO_ID.getCampo()));
            tag.setCondominio(condominio);
        }
        
        return tag;
    }

    /**
     * Deletes, rather than marks, rows from dado's id upward together with their photos. With
     * isMorador true, the range stops at INICIO_ID_VISITANTE inclusive. For example, id 1 covers 1
     * through INICIO_ID_VISITANTE. With isMorador false, the range has no upper bound. Photos go
     * first so the subquery can still read their ids.
     */
    public void apagarChaveirosSGA(Connection conn, ChaveiroTAGEntity dado, boolean isMorador) throws SQLException {
        String sql = "";
        if (isMorador){
            sql = 
                " Delete from fotos where id in" +
                " (Select fk_foto_id from chaveiros_tag where (id >= ? AND id <=" + INICIO_ID_VISITANTE+") and fk_condominio_id = ? and fk_foto_id > 0);" +
                " Delete from chaveiros_tag where (id >= ? AND id <=" + INICIO_ID_VISITANTE+") and fk_condominio_id = ?; " ;
        }
        else{
            sql = 
                " Delete from fotos where id in" +
                " (Select fk_foto_id from chaveiros_tag where id >= ? and fk_condominio_id = ? and fk_foto_id > 0);" +
                " Delete from chaveiros_tag where id >= ? and fk_condominio_id = ?; " ;
        }
            
       // Both range statements use the same four placeholders, so the same binding serves either
       // branch.
       PreparedStatement ps = conn.prepareStatement(sql);
       //where
       int i =1;
       ps.setLong(i++, dado.getId());
       ps.setLong(i++, dado.getCondominio().getId());
       ps.setLong(i++, dado.getId());
       ps.setLong(i++, dado.getCondominio().getId());
       
       System.out.println("SQL:"+ ps);
       
       ps.executeUpdate();
       ps.close();    
    }

    /**
     * With a condominium whose id is positive, it deletes that condominium's rows. With a null
     * condominium, a null id or one of zero or less, it deletes every row in chaveiros_tag. Photos
     * are not touched here.
     */
    @Override
    public void limparTabelas(Connection conn, CondominioEntity dado) throws SQLException{
        String sql = "";
        PreparedStatement ps = null;
        
        if (dado != null && dado.getId() != null && dado.getId() > 0){
            sql =  "DELETE FROM chaveiros_tag where fk_condominio_id = ?;" ;
                    
            ps = conn.prepareStatement(sql);
            //where
            int i =1;
            ps.setLong(i++, dado.getId());   
        }
        else{
             sql =  "DELETE FROM chaveiros_tag;" ;
             ps = conn.prepareStatement(sql);
         }
        System.out.println("SQL:"+ ps);
        ps.executeUpdate();
        ps.close();    
    }
    
    /**
     * Returns true when a row with status 0 in the condominium already has dado's code. In edit
     * mode (isEdicao true), rows owned by dado's own user are not counted. A missing or
     * non-positive user id binds 0, so in that case every owner's rows count.
     */
    public boolean buscarPeloCodigo(Connection conn, ChaveiroTAGEntity dado, boolean isEdicao) throws SQLException{
        String sql = "";
        if (isEdicao){
            sql = "Select id from chaveiros_tag where codigo = ? and fk_usuario_id != ? and fk_condominio_id = ? and status = 0 LIMIT 1"; 
        }
        else{
            sql = "Select id from chaveiros_tag where codigo = ? and fk_condominio_id = ? and status = 0 LIMIT 1"; 
        }
        boolean retorno = false;
        PreparedStatement ps = conn.prepareStatement(sql);
        
        int i = 1;
        
        // The int code is bound with setLong; the widening keeps its value.
        ps.setLong(i++, dado.getCodigo());
        
        if(isEdicao){
            if (dado.getUsuario() != null && dado.getUsuario().getId() != null && dado.getUsuario().getId() > 0){
                ps.setLong(i++, dado.getUsuario().getId() );
            }
            else{
                ps.setLong(i++, 0 );
            }
            
         }
        
        ps.setLong(i++, dado.getCondominio().getId());
        
        System.out.println("SQL:"+ ps);
        
        ResultSet rs = ps.executeQuery();
        
        // LIMIT 1 makes this at most one iteration. Finding any row is enough to return true.
        while (rs.next()){
            retorno = true;
        }
        rs.close();
        ps.close();
        
        return retorno;
    }

    /**
     * Same photo removal and status 1 marking as apagar, but selected by code instead of id. Every
     * row in the condominium carrying that code is affected, whatever its status.
     */
    public void apagarPeloCodigo(Connection conn, ChaveiroTAGEntity dado) throws SQLException {
        String sql = 
                " Delete from fotos where id in" +
                " (Select fk_foto_id from chaveiros_tag where codigo = ? and fk_condominio_id= ? and fk_foto_id > 0);" +
                " Update chaveiros_tag set status = 1, fk_foto_id = NULL where codigo = ? and fk_condominio_id = ?; " ;
       PreparedStatement ps = conn.prepareStatement(sql);
       //where
       int i =1;
       ps.setLong(i++, dado.getCodigo());
       ps.setLong(i++, dado.getCondominio().getId());
       ps.setLong(i++, dado.getCodigo());
       ps.setLong(i++, dado.getCondominio().getId());
       
       System.out.println("SQL:"+ ps);
       
       ps.executeUpdate();
       ps.close();    
    }

    /**
     * Highest id among rows with status 0 whose owner has status 0 and a tipo_usuario matching
     * Categoria.MORADOR's enum name. It returns 0 when there is none, by the same NULL handling as
     * buscarUltimoId.
     */
    @Override
    public Long buscarUltimoIdMorador(Connection conn, CondominioEntity dado) throws SQLException {
        Long ultimoID = null;
        String sql = "SELECT MAX(ID) FROM chaveiros_tag where fk_condominio_id = ? and status = 0 and fk_usuario_id in ("
                        + " Select id from usuarios where fk_condominio_id = ? and status = 0 and tipo_usuario LIKE ?  ); ";
        PreparedStatement ps = conn.prepareStatement(sql);
        //where
        int i = 1;
        ps.setLong(i++, dado.getId() );
        ps.setLong(i++, dado.getId());
        // LIKE with a pattern that has no wildcard only matches the exact text. Case-sensitivity
        // follows the database collation.
        ps.setString(i++, Categoria.MORADOR.name());
        
        System.out.println("SQL:"+ ps);
        
        ResultSet rs = ps.executeQuery();
            
        while(rs.next()){
            ultimoID = rs.getLong(1);
        }
        
        if (ultimoID == null)
            ultimoID = 0L;
        
        rs.close();
        ps.close();    
        
        return ultimoID;
    }
	
    

    /**
     * First page of the batch scan: starts at id 0, so it includes the lowest ids.
     */
    public List<ChaveiroTAGEntity> buscarControlesEmLote(Connection conn, CondominioEntity dado) throws SQLException {
        return this.buscarChaveirosEmLote(conn, dado, 0);
    }
    
    /**
     * Returns up to 25 rows, ordered by id, with id >= idInicial, whose owner has status 0 and a
     * MORADOR tipo_usuario. The rows themselves are not filtered by status here. To walk the whole
     * set, call again with the last returned id plus one, until a page comes back with fewer than
     * 25 rows.
     */
    public List<ChaveiroTAGEntity> buscarChaveirosEmLote(Connection conn, CondominioEntity dado, long idInicial) throws SQLException {
        // The fixed page size of 25 and the inclusive lower bound together define the paging
        // contract. A caller that repeats the last id will receive that row again.
        String sql = 
            " Select chaveiro.* ," +
            " usuario.nome as usuario_nome," + 
            " foto.id as foto_id, foto.status as foto_status, foto.foto as foto_foto, foto.data_registro as foto_data_registro" +
            " from chaveiros_tag as chaveiro"+
            " left join fotos as foto on chaveiro.fk_foto_id = foto.id and chaveiro.fk_condominio_id = foto.fk_condominio_id" +
            " left join usuarios as usuario on chaveiro.fk_usuario_id = usuario.id and chaveiro.fk_condominio_id = usuario.fk_condominio_id" +
            " where chaveiro.id >= ? and chaveiro.fk_condominio_id = ? and chaveiro.fk_usuario_id in (" 
                    +" Select id from usuarios "
                    + "where status = 0 and fk_condominio_id = ? and tipo_usuario LIKE ? )" +
            " Order by chaveiro.id LIMIT 25"; 
    PreparedStatement ps = conn.prepareStatement(sql);
        
        int i=1;
        ps.setLong(i++, idInicial);
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getId());
        ps.setString(i++, Categoria.MORADOR.name());
        
        System.out.println("SQL:"+ ps);
        
        ResultSet rs = ps.executeQuery();
        
        List<ChaveiroTAGEntity> lista = new ArrayList<>();
        while (rs.next()){
            // A null campos list makes montaObjeto read every chaveiros_tag column. Because that
            // list is null, the photo comes from fk_foto_id only and its selected bytes are not
            // loaded.
            ChaveiroTAGEntity item = this.montaObjeto(rs, null);
            lista.add(item);
        }
        
        rs.close();
        ps.close();
        
        return lista;
    }

    /**
     * Same removal as apagar, over ids strictly between the two bounds in dado's condominium. For
     * example, 10 and 20 affect ids 11 through 19. Equal or adjacent bounds, such as 10 and 11,
     * affect nothing.
     */
    public void apagarEntreIDs(Connection conn, ChaveiroTAGEntity dado, long idInicial, long idFinal) throws SQLException {
        String sql = 
            "Delete from fotos where id in" +
            " (Select fk_foto_id from chaveiros_tag where (id > ? and id < ? ) and fk_condominio_id= ? and fk_foto_id > 0);" +
            " Update chaveiros_tag set status = 1, fk_foto_id = NULL where (id > ? and id < ? ) and fk_condominio_id = ?; " ;       
       PreparedStatement ps = conn.prepareStatement(sql);
       //where
       int i =1;
       // Bound in the order lower bound, upper bound, condominium, once for the photo subquery and
       // once for the UPDATE.
       ps.setLong(i++, idInicial);
       ps.setLong(i++, idFinal);
       ps.setLong(i++, dado.getCondominio().getId());
       ps.setLong(i++, idInicial);
       ps.setLong(i++, idFinal);
       ps.setLong(i++, dado.getCondominio().getId());
       
       System.out.println("SQL:"+ ps);
       
       ps.executeUpdate();
       ps.close();    
    }

    /**
     * Like buscarUltimoIdMorador, but the owner's tipo_usuario must equal either the VISITANTE or
     * the PRESTADOR_SERVICO enum name. It returns 0 when no row qualifies.
     */
    @Override
    public Long buscarUltimoIdVisitante(Connection conn, CondominioEntity dado) throws SQLException {
        Long ultimoID = null;
        String sql = "SELECT MAX(ID) FROM chaveiros_tag where fk_condominio_id = ? and status = 0 and fk_usuario_id in ("
                    + " Select id from usuarios where fk_condominio_id = ? and status = 0 and tipo_usuario in (? , ?)  ); ";
        PreparedStatement ps = conn.prepareStatement(sql);
        //where
        int i = 1;
        ps.setLong(i++, dado.getId() );
        ps.setLong(i++, dado.getId());
        // The two category names fill the IN list. Adding a category here needs another
        // placeholder in the query.
        ps.setString(i++, Categoria.VISITANTE.name());
        ps.setString(i++, Categoria.PRESTADOR_SERVICO.name());
        
        System.out.println("SQL:"+ ps);
        
        ResultSet rs = ps.executeQuery();
            
        while(rs.next()){
            ultimoID = rs.getLong(1);
        }
        
        if (ultimoID == null)
            ultimoID = 0L;
        
        rs.close();
        ps.close();    
        
        return ultimoID;
    }
}
