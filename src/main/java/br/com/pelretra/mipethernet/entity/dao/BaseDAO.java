/*
 * Shared JDBC helpers for DAOs of BaseModel types, mostly schema upkeep and per-condominium reads
 * on PostgreSQL. The per-entity operations from BaseDAOInterface, and a few extra lookups, have
 * bodies that throw UnsupportedOperationException, so a subclass must override the ones it calls.
 * The verificar methods report whether a table or column exists or has a given type, while
 * criarCampo and alterarCampo build ALTER TABLE text and run it through executaUpdate. Table names
 * come from BancoDeDadosEnum and are joined into the SQL text, as are column names. Only
 * verificarCampo and buscarListaID bind values as parameters.
 */
package br.com.pelretra.mipethernet.entity.dao;

import br.com.pelretra.mipethernet.entity.enums.BancoDeDadosEnum;
import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.enums.TiposEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.ProtocoloConstantes;
import br.com.pelretra.mipethernet.sdk.model.BaseModel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseDAO<T extends BaseModel> implements BaseDAOInterface<T> {

    /**
     * Exposes ProtocoloConstantes.INICIO_ID_VISITANTE to subclasses under a protected name.
     */
    protected static final Long INICIO_ID_VISITANTE = ProtocoloConstantes.INICIO_ID_VISITANTE;


    @Override
    public void criar(Connection conn, T dado) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public T buscarPorId(Connection conn, T dado) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<T> buscarPorCriterio(Connection conn, List<CamposEnum> campos, Map<String, Object> criterios) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void alterar(Connection conn, T dado) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void apagar(Connection conn, T dado) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String montaSQL(List<CamposEnum> campos, Map<String, Object> criterios) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public T montaObjeto(ResultSet rs, List<CamposEnum> campos) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Long buscarUltimoId(Connection conn, CondominioEntity dado) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * These extra lookups likewise throw unless a subclass overrides them.
     */
    public boolean buscarPeloCodigo(Connection conn, T dado) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void desativar(Connection conn, T dado) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void limparTabelas(Connection con, CondominioEntity dado) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Long buscarQuantidade(Connection con, CondominioEntity dado) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Long buscarUltimoIdMorador(Connection conn, CondominioEntity dado) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Long buscarUltimoIdVisitante(Connection conn, CondominioEntity dado) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Picks the filter by table: the condominium table by its own id, software settings by the
     * fixed row id 1, the three link tables by fk_condominio_id unsorted, and every other table by
     * fk_condominio_id sorted by id. E.g. TABELA_CONDOMINIOS with dado id 7 gives "Select * from
     * <table> where id = 7". The statement is not closed here, so the caller owns the returned
     * ResultSet and its statement.
     */
    public ResultSet buscarDados(Connection conn, CondominioEntity dado, BancoDeDadosEnum tabela) throws SQLException {

        String sql = "";
        System.out.println(tabela);

        if (tabela == BancoDeDadosEnum.TABELA_CONDOMINIOS) {

            sql = "Select * from " + tabela.getNomeTabela() + " where id = " + dado.getId();

        } else if (tabela == BancoDeDadosEnum.TABELA_CONFIGURACOES_SOFTWARE) {

            sql = "Select * from " + tabela.getNomeTabela() + " where id = 1 ";

        } else if (tabela == BancoDeDadosEnum.TABELA_DISPOSITIVOS_USUARIOS || tabela == BancoDeDadosEnum.TABELA_GRUPOS_USUARIOS ||
                tabela == BancoDeDadosEnum.TABELA_DISPOSITIVOS_GRUPOS) {

            sql = "Select * from " + tabela.getNomeTabela() + " where fk_condominio_id = " + dado.getId();

        } else {

            sql = "Select * from " + tabela.getNomeTabela() + " where fk_condominio_id = " + dado.getId() + " ORDER BY id";

        }

        PreparedStatement ps = conn.prepareStatement(sql);
        System.out.println("SQL BACKUP:" + ps);

        ResultSet rs = ps.executeQuery();

        return rs;

    }

    /**
     * Builds and runs the same queries as buscarDados and hands back the open ResultSet in the
     * same way.
     */
    public ResultSet verificaTabela(Connection conn, CondominioEntity dado, BancoDeDadosEnum tabela) throws SQLException {

        String sql = "";
        System.out.println(tabela);

        if (tabela == BancoDeDadosEnum.TABELA_CONDOMINIOS) {

            sql = "Select * from " + tabela.getNomeTabela() + " where id = " + dado.getId();

        } else if (tabela == BancoDeDadosEnum.TABELA_CONFIGURACOES_SOFTWARE) {

            sql = "Select * from " + tabela.getNomeTabela() + " where id = 1 ";

        } else if (tabela == BancoDeDadosEnum.TABELA_DISPOSITIVOS_USUARIOS || tabela == BancoDeDadosEnum.TABELA_GRUPOS_USUARIOS ||
                tabela == BancoDeDadosEnum.TABELA_DISPOSITIVOS_GRUPOS) {

            sql = "Select * from " + tabela.getNomeTabela() + " where fk_condominio_id = " + dado.getId();

        } else {

            sql = "Select * from " + tabela.getNomeTabela() + " where fk_condominio_id = " + dado.getId() + " ORDER BY id";

        }

        PreparedStatement ps = conn.prepareStatement(sql);
        System.out.println("SQL BACKUP:" + ps);

        ResultSet rs = ps.executeQuery();

        return rs;
    }

    /**
     * Looks the name up in pg_class, which lists relations of every kind, not only tables. It
     * returns the name on an exact, case-sensitive match and null when there is none. If several
     * rows match, the last one read wins, and they all carry the same name.
     */
    public String verificarTabela(Connection conn, BancoDeDadosEnum tabela) throws SQLException {

        String sql = "Select relname from pg_class where relname ='" + tabela.getNomeTabela() + "'";
        String retorno = null;
        PreparedStatement ps = conn.prepareStatement(sql);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            retorno = rs.getString(1);
        }
        rs.close();
        ps.close();

        return retorno;
    }

    /**
     * Counts the matching columns in information_schema over every schema and returns true when at
     * least one exists. Both names are bound as parameters and compared exactly.
     */
    public boolean verificarCampo(Connection conn, String campo, BancoDeDadosEnum tabela) throws SQLException {

        String sql = "SELECT Count(COLUMN_NAME) FROM INFORMATION_SCHEMA.COLUMNS WHERE COLUMN_NAME = ? AND TABLE_NAME = ?";
        boolean retorno = false;
        int quantidade = 0;
        PreparedStatement ps = conn.prepareStatement(sql);
        ps.setString(1, campo);
        ps.setString(2, tabela.getNomeTabela());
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
     * Selects the column with LIMIT 1 and reads only the result metadata, so an empty table still
     * reports its column type.
     */
    public boolean verificarTipoCampo(Connection conn, String campo, BancoDeDadosEnum tabela, TiposEnum tipo) throws SQLException{

	    /*
	        ARRAY(2003)
	        BIGINT(-5)
	        BINARY(-2)
	        BIT(-7)
	        BLOB(2004)
	        BOOLEAN(16)
	        CHAR(1)
	        CLOB(2005)
	        DATALINK(70)
	        DATE(91)
	        DECIMAL(3)
	        DISTINCT(2001)
	        DOUBLE(8)
	        FLOAT(6)
	        INTEGER(4)
	        JAVA_OBJECT(2000)
	        LONGNVARCHAR(-16)
	        LONGVARBINARY(-4)
	        LONGVARCHAR(-1)
	        NCHAR(-15)
	        NCLOB(2011)
	        NULL(0)
	        NUMERIC(2)
	        NVARCHAR(-9)
	        OTHER(1111)
	        REAL(7)
	        REF(2006)
	        ROWID(-8)
	        SMALLINT(5)
	        SQLXML(2009)
	        STRUCT(2002)
	        TIME(92)
	        TIMESTAMP(93)
	        TINYINT(-6)
	        VARBINARY(-3)
	        VARCHAR(12)
	    */

        boolean retorno = false;
        String sql = "SELECT " +campo+" FROM " + tabela.getNomeTabela() + " LIMIT 1";
        PreparedStatement ps = conn.prepareStatement(sql);

        System.out.println("SQL:" + sql);

        ResultSet rs = ps.executeQuery();


        if(rs!=null){

            // For a listed tipo, the switch sets retorno from column 1, and the break after it
            // ends the loop. For an unlisted tipo, continue moves through every column without
            // setting anything, so the method returns false.
            int quantidadeDeColunas = rs.getMetaData().getColumnCount();

            System.out.println("colunas:" + quantidadeDeColunas);

            for(int i=1;i<=quantidadeDeColunas;i++){

                switch (tipo) {

                    case BOOLEAN:
                        // Besides Types.BOOLEAN, a column counts as boolean when its type name is
                        // bool or Bool, whatever type code the driver reports for it.
                        retorno = rs.getMetaData().getColumnType(i)==Types.BOOLEAN ||
                                rs.getMetaData().getColumnTypeName(i).equals("bool")
                                || rs.getMetaData().getColumnTypeName(i).equals("Bool");
                        break;
                    case CHAR:
                        retorno = rs.getMetaData().getColumnType(i)==Types.CHAR;
                        break;
                    case INTEGER:
                        retorno = rs.getMetaData().getColumnType(i)==Types.INTEGER;
                        break;
                    case VARCHAR:
                        retorno = rs.getMetaData().getColumnType(i)==Types.VARCHAR;
                        break;
                    case LONG:
                        // TiposEnum.LONG corresponds to Types.BIGINT.
                        retorno = rs.getMetaData().getColumnType(i)==Types.BIGINT;
                        break;
                    case TIMESTAMP:
                        retorno = rs.getMetaData().getColumnType(i)==Types.TIMESTAMP;
                        break;
                    default:
                        continue;

                }
                break;
            }


        }

        rs.close();
        ps.close();
        return retorno;
    }

    /**
     * Passes 0, which gives a BOOLEAN column DEFAULT true, an INTEGER or LONG column DEFAULT 0,
     * and a CHAR or VARCHAR column no length.
     */
    public void criarCampo(Connection conn, BancoDeDadosEnum tabela, String campo, TiposEnum tipo) throws SQLException {
        criarCampo(conn, tabela, campo, tipo, 0);
    }

    /**
     * valorInt means a different thing for each type: the default for BOOLEAN, INTEGER and LONG,
     * and the length for CHAR and VARCHAR. When it is null, no default or length is added.
     */
    public void criarCampo(Connection conn, BancoDeDadosEnum tabela, String campo, TiposEnum tipo, Integer valorInt) throws SQLException {

        StringBuilder sql = new StringBuilder("Alter table " + tabela.getNomeTabela() + " ADD COLUMN " + campo);

        switch (tipo) {

            case BOOLEAN:

                // The default is the result of valorInt==0, so 0 gives "DEFAULT true" and any
                // other value gives "DEFAULT false".
                sql.append(" "+tipo.getTipo()+(valorInt!=null?" DEFAULT "+((valorInt==0)):""));

                break;
            case CHAR:
            case VARCHAR:

                sql.append(" "+tipo.getTipo());

                // Only a positive value adds a length, e.g. 30 appends " varying( 30 )"; null,
                // zero and negative values add none.
                if (valorInt!=null && valorInt > 0) {
                    sql.append(" varying( " + valorInt + " )");

                }

                break;

            case INTEGER:
            case LONG:

                sql.append(" "+tipo.getTipo());

                // Any non-null value, including 0, becomes the default, e.g. 5 appends " DEFAULT
                // 5".
                if(valorInt!=null ){

                    sql.append(" DEFAULT "+valorInt);

                }

                break;

            // TIMESTAMP columns get their type only, with no default.
            case TIMESTAMP:
                sql.append(" "+tipo.getTipo());
                break;

            // Any other TiposEnum value adds nothing after the column name.
            default:
                break;
        }

        System.out.println("SQL:" + sql.toString());

        executaUpdate(conn, sql.toString());

    }

    /**
     * valorInt is a primitive here, so there is no null case, and every branch that uses it always
     * receives a number.
     */
    public void alterarCampo(Connection conn, BancoDeDadosEnum tabela, String campo, TiposEnum tipo, int valorInt) throws SQLException {

        StringBuilder sql = new StringBuilder("ALTER TABLE " + tabela.getNomeTabela() + " ALTER COLUMN " + campo);

        switch (tipo) {

            case BOOLEAN:

                // Converts existing values with a boolean cast, then sends a second ALTER TABLE
                // statement in the same string that sets the default to valorInt==0. Both
                // statements go out in the one executeUpdate call.
                sql.append(" TYPE "+tipo.getTipo()+" USING ("+campo+"::boolean);");
                sql.append(" ALTER TABLE " + tabela.getNomeTabela() + " ALTER COLUMN " + campo + " SET DEFAULT "+((valorInt==0)));

                break;
            case CHAR:
            case VARCHAR:

                sql.append(" TYPE "+tipo.getTipo());

                // Sets the new type and adds a length only when valorInt is positive; no default
                // is changed.
                if (valorInt > 0) {
                    sql.append(" varying( " + valorInt + " )");

                }

                break;

            // INTEGER and LONG differ only in tipo.getTipo(). Each changes the type with no USING
            // clause, then sets the default to valorInt, e.g. 5 gives "SET DEFAULT 5".
            case INTEGER:

                sql.append(" TYPE "+tipo.getTipo()+";");
                sql.append(" ALTER TABLE " + tabela.getNomeTabela() + " ALTER COLUMN " + campo + " SET DEFAULT "+valorInt);

                break;
            case LONG:

                sql.append(" TYPE "+tipo.getTipo()+";");
                sql.append(" ALTER TABLE " + tabela.getNomeTabela() + " ALTER COLUMN " + campo + " SET DEFAULT "+valorInt);

                break;


            default:
                break;
        }

        System.out.println("SQL:" + sql.toString());

        executaUpdate(conn, sql.toString());

    }

    /**
     * Runs the table-creation SQL held by the enum constant; criarInfoRelacaoBanco runs its
     * relation SQL the same way.
     */
    public void criarInfoBanco(Connection con, BancoDeDadosEnum dado) throws SQLException {

        executaUpdate(con, dado.getSQLCriacaoTabela());
    }

    public void criarInfoRelacaoBanco(Connection con, BancoDeDadosEnum dado) throws SQLException {
        executaUpdate(con, dado.getSQLCriacaoRelacao());
    }

    /**
     * The finally block closes the statement even when executeUpdate throws. Nothing is committed
     * here, so on a connection with auto-commit off, the caller must commit.
     */
    public void executaUpdate(Connection conn, String sql) throws SQLException {

        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            System.out.println("SQL:" + ps.toString());
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /**
     * Compares nomeColuna with each column name from 1 to the column count, exactly and
     * case-sensitively, and stops at the first match.
     */
    public boolean verificaCampoNoResultSet(ResultSet rs, String nomeColuna) throws SQLException {

        ResultSetMetaData rsmd = rs.getMetaData();
        int columns = rsmd.getColumnCount();

        for (int x = 1; x <= columns; x++) {

            if (nomeColuna.equals(rsmd.getColumnName(x))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts a signed decimal long after trimming: "  42 " is true, while "4.2", values beyond
     * the long range and null are false. A null input fails on trim and lands in the general
     * catch.
     */
    protected boolean isNumerico(String texto) {
        try {
            Long.valueOf(Long.parseLong(texto.trim()));
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same check in base 16: "ff" and "-1a" are true, but "0x1F" is false because parseLong takes
     * no prefix, and "8000000000000000" is false because it exceeds Long.MAX_VALUE.
     */
    protected boolean isHexaNumero(String texto) {
        try {
            Long.valueOf(Long.parseLong(texto.trim(), 16));
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Scans the catalog names reported by the connection metadata and stops at the first exact,
     * case-sensitive match. The ResultSet is closed before returning.
     */
    public boolean isBancoExistente(Connection con, String nome) throws SQLException {
        boolean retorno = false;
        ResultSet rs = con.getMetaData().getCatalogs();
        while (rs.next()) {
            String nomeBanco = rs.getString(1);
            System.out.println(nomeBanco);
            if (nomeBanco.equals(nome)) {
                retorno = true;
                break;
            }
        }
        rs.close();
        return retorno;
    }

    /**
     * Lists the ids from idInicial to idFinal that are free (idsRestantes, EXCEPT) or taken
     * (INTERSECT) in the table for this condominium, optionally counting only rows with status 0.
     * E.g. range 1..5 with ids 2 and 4 stored gives [1,3,5] or [2,4]; with ordemCrescente false
     * the order is reversed, and limite 2 keeps the first two. A limite of zero or less means no
     * limit.
     */
    public List<Long> buscarListaID(Connection conn, BancoDeDadosEnum tabela, CondominioEntity dado, long idInicial, long idFinal, int limite, boolean idsRestantes, boolean apenasAtivos, boolean ordemCrescente) throws SQLException {

        String sql = "SELECT s.i AS lista_ids FROM generate_series(?,?) as s(i) ";
        if (idsRestantes) {
            sql += "except ";
        } else {
            sql += "intersect ";
        }
        sql += "SELECT id FROM " + tabela.getNomeTabela() + " where fk_condominio_id = ? ";
        if (apenasAtivos) {
            // The ORDER BY and LIMIT apply to the whole result of the set operation, which also
            // removes duplicate ids.
            sql += "and status = 0 order by 1 ";
        } else {
            sql += "order by 1 ";
        }
        if (!ordemCrescente) {
            sql += "desc ";
        }
        if (limite > 0) {
            sql += "limit " + limite;
        }
        sql += ";";

        PreparedStatement ps = conn.prepareStatement(sql);

        // Placeholders are bound in query order: range start, range end, condominium id.
        int i = 1;
        ps.setLong(i++, idInicial);
        ps.setLong(i++, idFinal);
        ps.setLong(i++, dado.getId());

        System.out.println("SQL:" + ps);

        ResultSet rs = ps.executeQuery();

        List<Long> retorno = new ArrayList<>();

        while (rs.next()) {
            retorno.add(rs.getLong("lista_ids"));
        }
        rs.close();
        ps.close();

        System.out.println("Retorno:" + retorno.size());

        return retorno;
    }


}
