/*
 * Stores and reads the rows of the dispositivos table for a condominio through JDBC, moving each
 * DispositivoEntity field to its own column and back. The write methods (criar, alterar, apagar)
 * bind every value as a prepared-statement parameter. buscarPorCriterio instead builds its SELECT
 * text in montaSQL from a criteria map, then hands each row to montaObjeto, passing the same
 * campos list to both so that only the selected columns are read. Removing a device only sets its
 * status to 1; the default listing of montaSQL and the reads for recursos and biometria keep only
 * rows with status 0. Two reads also turn rows of the condominios table into MIP1000IP entities
 * with id 1, one per board.
 */
package br.com.pelretra.mipethernet.entity.dao;

import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.enums.CriteriosEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.Botoeira;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.Configuracoes;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.FormaAcionamento;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.FuncaoDispositivo;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.Intertravamento;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.ModoAcesso;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.TipoDispositivo;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.Versoes;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Every method takes its Connection from the caller and neither commits nor closes it. On a normal
 * return, each method closes the statements and result sets it opened itself. None of the methods
 * keeps state between calls, so one instance can serve any number of calls in sequence.
 */
public class DispositivoDAO extends BaseDAO<DispositivoEntity> {

    /**
     * Matches one ORDER BY term. The term is an identifier that starts with a letter or underscore
     * and may contain digits, underscores and dots, as in c.nome. It may be followed by asc or
     * desc in any letter case and then by nulls first or nulls last. Spaces are allowed around the
     * term.
     */
    private static final String TERMO_ORDEM =
            "\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:asc|desc))?(\\s+(?i:nulls\\s+(first|last)))?\\s*";

    /**
     * Accepts one or more terms separated by commas. validaOrdem uses matches(), so the whole
     * string must fit the pattern. For example, "nome desc, id asc nulls last" passes. "nome
     * desc;" and "lower(nome)" fail, because semicolons and parentheses are not allowed.
     */
    private static final Pattern PADRAO_ORDEM = Pattern.compile(TERMO_ORDEM + "(," + TERMO_ORDEM + ")*");

    /**
     * Returns its argument unchanged, so it can be called inline while the ORDER BY clause is
     * appended. A string outside the pattern raises IllegalArgumentException rather than
     * SQLException. The error therefore comes out of montaSQL before any statement is prepared.
     */
    private static String validaOrdem(String ordem) {
        if (!PADRAO_ORDEM.matcher(ordem).matches()) {
            throw new IllegalArgumentException("Ordenação inválida: " + ordem);
        }
        return ordem;
    }

    /**
     * Inserts one row with 55 columns bound by position. The counter i must advance in the exact
     * order of the column list, and it ends at 56. A new column therefore needs its name in the
     * list, a matching ?, and a setter at the same place in the sequence. The id is not generated
     * here; it is taken from the entity as given.
     */
    @Override
    public void criar(Connection conn, DispositivoEntity dado) throws SQLException {

        String sql = "INSERT INTO dispositivos(" +
                "id, data_registro, status, endereco, nome, tipo, " +
                "tempo_saida_um, tempo_saida_dois, tempo_saida_tres, tempo_saida_quatro, " +
                "tempo_saida_cinco, tempo_saida_seis, tempo_saida_sete, tempo_saida_oito, " +
                "botoeira, intertravamento, adicionar_usuario, configuracao_dispositivo, " +
                "tempo_sensor_um, tempo_sensor_dois, tempo_sensor_tres, tempo_sensor_quatro, " +
                "tempo_sensor_cinco, tempo_sensor_seis, tempo_sensor_sete, tempo_sensor_oito, " +
                "forma_acionamento_um, forma_acionamento_dois, forma_acionamento_tres, forma_acionamento_quatro, " +
                "forma_acionamento_cinco, forma_acionamento_seis, forma_acionamento_sete, forma_acionamento_oito, " +
                "nome_saida_um, nome_saida_dois, nome_saida_tres, nome_saida_quatro, " +
                "nome_saida_cinco, nome_saida_seis, nome_saida_sete, nome_saida_oito, " +
                "versao, uid_mip, mac, funcao_dispositivo, funcao_dispositivo_aux, modo_acesso, modo_acesso_aux, arrombamento, evento_botoeira, carona_xre, complemento_versao,antipassback, fk_condominio_id) " +
                "VALUES (?, ?, ?, ?, ?, " +
                "?, ?, ?, ?, ?, " +
                "?, ?, ?, ?, " +
                "?, ?, ?, ?, " +
                "?, ?, ?, ?, " +
                "?, ?, ?, ?, " +
                "?, ?, ?, ?, " +
                "?, ?, ?, ?, " +
                "?, ?, ?, ?, " +
                "?, ?, ?, ?, " +
                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

        PreparedStatement ps = conn.prepareStatement(sql);

        int i = 1;
        ps.setLong(i++, dado.getId());
        // The entity's registration date must not be null. Its millisecond value becomes the
        // Timestamp that is stored.
        ps.setTimestamp(i++, new Timestamp(dado.getDataRegistro().getTime()));
        // Status is stored through getValor() of the enum. Botoeira, intertravamento and the eight
        // formas de acionamento below are stored the same way.
        ps.setInt(i++, dado.getStatus().getValor());
        ps.setInt(i++, dado.getEndereco());
        ps.setString(i++, dado.getNome());
        ps.setString(i++, dado.getTipoDispositivo().toString());
        ps.setInt(i++, dado.getTempoSaidaUm());
        ps.setInt(i++, dado.getTempoSaidaDois());
        ps.setInt(i++, dado.getTempoSaidaTres());
        ps.setInt(i++, dado.getTempoSaidaQuatro());
        ps.setInt(i++, dado.getTempoSaidaCinco());
        ps.setInt(i++, dado.getTempoSaidaSeis());
        ps.setInt(i++, dado.getTempoSaidaSete());
        ps.setInt(i++, dado.getTempoSaidaOito());
        ps.setInt(i++, dado.getBotoeira().getValor());
        ps.setInt(i++, dado.getIntertravamento().getValor());
        ps.setBoolean(i++, dado.isAdicionarUsuario());
        ps.setInt(i++, dado.getConfiguracaoDispositivo());
        ps.setInt(i++, dado.getTempoSensorUm());
        ps.setInt(i++, dado.getTempoSensorDois());
        ps.setInt(i++, dado.getTempoSensorTres());
        ps.setInt(i++, dado.getTempoSensorQuatro());
        ps.setInt(i++, dado.getTempoSensorCinco());
        ps.setInt(i++, dado.getTempoSensorSeis());
        ps.setInt(i++, dado.getTempoSensorSete());
        ps.setInt(i++, dado.getTempoSensorOito());
        ps.setInt(i++, dado.getFormaAcionamentoUm().getValor());
        ps.setInt(i++, dado.getFormaAcionamentoDois().getValor());
        ps.setInt(i++, dado.getFormaAcionamentoTres().getValor());
        ps.setInt(i++, dado.getFormaAcionamentoQuatro().getValor());
        ps.setInt(i++, dado.getFormaAcionamentoCinco().getValor());
        ps.setInt(i++, dado.getFormaAcionamentoSeis().getValor());
        ps.setInt(i++, dado.getFormaAcionamentoSete().getValor());
        ps.setInt(i++, dado.getFormaAcionamentoOito().getValor());
        ps.setString(i++, dado.getNomeSaidaUm());
        ps.setString(i++, dado.getNomeSaidaDois());
        ps.setString(i++, dado.getNomeSaidaTres());
        ps.setString(i++, dado.getNomeSaidaQuatro());
        ps.setString(i++, dado.getNomeSaidaCinco());
        ps.setString(i++, dado.getNomeSaidaSeis());
        ps.setString(i++, dado.getNomeSaidaSete());
        ps.setString(i++, dado.getNomeSaidaOito());
        ps.setInt(i++, dado.getVersao());

        // uid_mip and mac are kept only for MIP1000IP. For any other tipo, both columns are
        // written as SQL NULL even when the entity holds values. The index still advances by two,
        // so every later parameter stays at its position.
        if (dado.getTipoDispositivo() == TipoDispositivo.MIP1000IP) {
            ps.setInt(i++, dado.getUIDMIP());
            ps.setString(i++, dado.getMac());
        } else {
            ps.setNull(i++, java.sql.Types.INTEGER);
            ps.setNull(i++, java.sql.Types.VARCHAR);
        }

        // When any of these optional enums is null, 0 is stored in its column. montaObjeto later
        // reads that 0 back through the same enum's lookup method.
        if (dado.getFuncaoDispositivo() != null)
            ps.setInt(i++, dado.getFuncaoDispositivo().getValor());
        else
            ps.setInt(i++, 0);

        ps.setInt(i++, dado.getFuncaoDispositivoAux());

        if (dado.getModoAcesso() != null)
            ps.setInt(i++, dado.getModoAcesso().getValor());
        else
            ps.setInt(i++, 0);

        ps.setInt(i++, dado.getModoAcessoAux());
        if (dado.getArrombamento() != null)
            ps.setInt(i++, dado.getArrombamento().getValor());
        else
            ps.setInt(i++, 0);

        if (dado.getEventoBotoeira() != null)
            ps.setInt(i++, dado.getEventoBotoeira().getValor());
        else
            ps.setInt(i++, 0);

        if (dado.getCaronaXRE() != null)
            ps.setInt(i++, dado.getCaronaXRE().getValor());
        else
            ps.setInt(i++, 0);

        // complemento_versao is written only for a MIP1000IP whose complement is not null. Every
        // other case stores SQL NULL.
        if (dado.getTipoDispositivo() == TipoDispositivo.MIP1000IP && dado.getComplementoVersao() != null) {
            ps.setString(i++, dado.getComplementoVersao());
        } else
            ps.setNull(i++, java.sql.Types.VARCHAR);

        ps.setInt(i++, dado.getAntiPassBack());
        // The condominio must be set on the entity. Its id fills the 55th parameter, the foreign
        // key.
        ps.setLong(i++, dado.getCondominio().getId());


        System.out.println("SQL:" + ps);

        ps.executeUpdate();
        ps.close();
    }

    /**
     * Rewrites every column except id and fk_condominio_id in the row that matches both the entity
     * id and its condominio id. An entity whose condominio id differs from the stored one updates
     * no row. The count returned by executeUpdate is not checked.
     */
    @Override
    public void alterar(Connection conn, DispositivoEntity dado) throws SQLException {

        String sql = "Update dispositivos set " +
                "data_registro = ?, status = ?, endereco = ?, nome = ?, tipo = ?," +
                "tempo_saida_um = ?, tempo_saida_dois = ?, tempo_saida_tres = ?, tempo_saida_quatro = ?," +
                "tempo_saida_cinco = ?, tempo_saida_seis = ?, tempo_saida_sete = ?, tempo_saida_oito = ?," +
                "botoeira = ?, intertravamento = ?, adicionar_usuario = ?, configuracao_dispositivo = ?," +
                "tempo_sensor_um = ?, tempo_sensor_dois = ?, tempo_sensor_tres = ?, tempo_sensor_quatro = ?," +
                "tempo_sensor_cinco = ?, tempo_sensor_seis = ?, tempo_sensor_sete = ?, tempo_sensor_oito = ?," +
                "forma_acionamento_um = ?, forma_acionamento_dois = ?, forma_acionamento_tres = ?, forma_acionamento_quatro = ?," +
                "forma_acionamento_cinco = ?, forma_acionamento_seis = ?, forma_acionamento_sete = ?, forma_acionamento_oito = ?," +
                "nome_saida_um = ?, nome_saida_dois = ?, nome_saida_tres = ?, nome_saida_quatro = ?," +
                "nome_saida_cinco = ?, nome_saida_seis = ?, nome_saida_sete = ?, nome_saida_oito = ?," +
                "versao = ?, uid_mip = ?, mac = ?, funcao_dispositivo = ?, funcao_dispositivo_aux = ?, modo_acesso = ?, modo_acesso_aux = ?, arrombamento = ?, evento_botoeira = ?, carona_xre = ?, complemento_versao = ?, antipassback = ? where id = ? and fk_condominio_id = ?;";

        PreparedStatement ps = conn.prepareStatement(sql);

        int i = 1;
        // The 53 SET parameters follow the order of the SET list. They are followed by the two
        // WHERE keys, 55 in all.
        ps.setTimestamp(i++, new Timestamp(dado.getDataRegistro().getTime()));
        ps.setInt(i++, dado.getStatus().getValor());
        ps.setInt(i++, dado.getEndereco());
        ps.setString(i++, dado.getNome());
        ps.setString(i++, dado.getTipoDispositivo().toString());
        ps.setInt(i++, dado.getTempoSaidaUm());
        ps.setInt(i++, dado.getTempoSaidaDois());
        ps.setInt(i++, dado.getTempoSaidaTres());
        ps.setInt(i++, dado.getTempoSaidaQuatro());
        ps.setInt(i++, dado.getTempoSaidaCinco());
        ps.setInt(i++, dado.getTempoSaidaSeis());
        ps.setInt(i++, dado.getTempoSaidaSete());
        ps.setInt(i++, dado.getTempoSaidaOito());
        ps.setInt(i++, dado.getBotoeira().ordinal());
        ps.setInt(i++, dado.getIntertravamento().ordinal());
        ps.setBoolean(i++, dado.isAdicionarUsuario());
        ps.setInt(i++, dado.getConfiguracaoDispositivo());
        ps.setInt(i++, dado.getTempoSensorUm());
        ps.setInt(i++, dado.getTempoSensorDois());
        ps.setInt(i++, dado.getTempoSensorTres());
        ps.setInt(i++, dado.getTempoSensorQuatro());
        ps.setInt(i++, dado.getTempoSensorCinco());
        ps.setInt(i++, dado.getTempoSensorSeis());
        ps.setInt(i++, dado.getTempoSensorSete());
        ps.setInt(i++, dado.getTempoSensorOito());
        ps.setInt(i++, dado.getFormaAcionamentoUm().ordinal());
        ps.setInt(i++, dado.getFormaAcionamentoDois().ordinal());
        ps.setInt(i++, dado.getFormaAcionamentoTres().ordinal());
        ps.setInt(i++, dado.getFormaAcionamentoQuatro().ordinal());
        ps.setInt(i++, dado.getFormaAcionamentoCinco().ordinal());
        ps.setInt(i++, dado.getFormaAcionamentoSeis().ordinal());
        ps.setInt(i++, dado.getFormaAcionamentoSete().ordinal());
        ps.setInt(i++, dado.getFormaAcionamentoOito().ordinal());
        ps.setString(i++, dado.getNomeSaidaUm());
        ps.setString(i++, dado.getNomeSaidaDois());
        ps.setString(i++, dado.getNomeSaidaTres());
        ps.setString(i++, dado.getNomeSaidaQuatro());
        ps.setString(i++, dado.getNomeSaidaCinco());
        ps.setString(i++, dado.getNomeSaidaSeis());
        ps.setString(i++, dado.getNomeSaidaSete());
        ps.setString(i++, dado.getNomeSaidaOito());
        ps.setInt(i++, dado.getVersao());
        // Same rule as in criar: uid_mip and mac are kept only for MIP1000IP and are NULL for
        // other tipos, while the index still moves by two.
        if (dado.getTipoDispositivo() == TipoDispositivo.MIP1000IP) {
            ps.setInt(i++, dado.getUIDMIP());
            ps.setString(i++, dado.getMac());
        } else {
            ps.setNull(i++, java.sql.Types.INTEGER);
            ps.setNull(i++, java.sql.Types.VARCHAR);
        }

        if (dado.getFuncaoDispositivo() != null)
            ps.setInt(i++, dado.getFuncaoDispositivo().getValor());
        else
            ps.setInt(i++, 0);

        ps.setInt(i++, dado.getFuncaoDispositivoAux());

        if (dado.getModoAcesso() != null)
            ps.setInt(i++, dado.getModoAcesso().getValor());
        else
            ps.setInt(i++, 0);
        ps.setInt(i++, dado.getModoAcessoAux());
        if (dado.getArrombamento() != null)
            ps.setInt(i++, dado.getArrombamento().getValor());
        else
            ps.setInt(i++, 0);

        if (dado.getEventoBotoeira() != null)
            ps.setInt(i++, dado.getEventoBotoeira().getValor());
        else
            ps.setInt(i++, 0);

        if (dado.getCaronaXRE() != null)
            ps.setInt(i++, dado.getCaronaXRE().getValor());
        else
            ps.setInt(i++, 0);

        // complemento_versao is kept only for a MIP1000IP with a non-null complement. Otherwise
        // the column is overwritten with NULL.
        if (dado.getTipoDispositivo() == TipoDispositivo.MIP1000IP && dado.getComplementoVersao() != null) {
            ps.setString(i++, dado.getComplementoVersao());
        } else
            ps.setNull(i++, java.sql.Types.VARCHAR);

        ps.setInt(i++, dado.getAntiPassBack());
        // The last two parameters are the WHERE keys, id first and then the condominio id. They
        // match the order "where id = ? and fk_condominio_id = ?".
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ps.executeUpdate();
        ps.close();
    }

    /**
     * Logical removal: the row stays in the table with status 1. The default listing of montaSQL
     * and the recursos and biometria reads filter on status = 0, so they no longer return the row.
     * buscarPorId does not filter on status and still finds it. Only the id and the condominio id
     * of the entity are used.
     */
    @Override
    public void apagar(Connection conn, DispositivoEntity dado) throws SQLException {

        String sql = "Update dispositivos set " +
                "status = 1 where id = ? and fk_condominio_id = ? ;";

        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;
        ps.setLong(i++, dado.getId());
        // This is the last parameter, so i is not advanced.
        ps.setLong(i, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ps.executeUpdate();
        ps.close();
    }

    /**
     * Returns the largest device id inside one condominio; for example, ids 1, 2 and 7 give 7. The
     * aggregate returns a single row even when the condominio has no devices. In that case MAX is
     * NULL, getLong reads it as 0, and the method returns 0. The null check covers the case where
     * no row comes back at all.
     */
    @Override
    public Long buscarUltimoId(Connection conn, CondominioEntity dado) throws SQLException {
        Long ultimoID = null;

        String sql = "SELECT MAX(ID) FROM dispositivos where fk_condominio_id = ?; ";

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
     * Looks up one device by its id and condominio id together. When no row matches, the fresh
     * empty DispositivoEntity created below is returned instead of null, so callers cannot test
     * for null. The row is mapped with campos null, so every column is read and the tipo-based
     * adjustments of montaObjeto apply. Status is not filtered, so devices removed by apagar are
     * found too.
     */
    @Override
    public DispositivoEntity buscarPorId(Connection conn, DispositivoEntity dado) throws SQLException {

        String sql = "Select * from dispositivos where id = ? and fk_condominio_id = ? LIMIT 1";

        PreparedStatement ps = conn.prepareStatement(sql);

        int i = 1;
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ResultSet rs = ps.executeQuery();

        DispositivoEntity dispositivo = new DispositivoEntity();

        while (rs.next()) {
            dispositivo = montaObjeto(rs, null);
        }

        rs.close();
        ps.close();

        return dispositivo;
    }

    /**
     * Runs the SQL text built by montaSQL with no bound parameters; every criterion value is
     * already written into the text. The same campos list goes to montaObjeto, so only the columns
     * that montaSQL selected are read. An empty result gives an empty list. An invalid ordering
     * string throws IllegalArgumentException inside montaSQL before anything is prepared.
     */
    @Override
    public List<DispositivoEntity> buscarPorCriterio(Connection conn, List<CamposEnum> campos,
                                                     Map<String, Object> criterios) throws SQLException {
        List<DispositivoEntity> lista = new ArrayList<>();

        String sql = montaSQL(campos, criterios);

        System.out.println("SQL:" + sql);

        PreparedStatement ps = conn.prepareStatement(sql);

        ResultSet rs = ps.executeQuery();

        while (rs.next()) {
            DispositivoEntity dado = montaObjeto(rs, campos);

            lista.add(dado);
        }

        rs.close();
        ps.close();

        return lista;
    }

    /**
     * Builds the SELECT text with every value written in as a literal. Strings have each single
     * quote doubled, numbers come from Long or Integer values, and dates are written as Timestamp
     * text. A null or empty criteria map gives all columns, or the requested ones, of rows with
     * status 0 ordered by id. The map is keyed by the getCriterio() strings of CriteriosEnum, and
     * each value has to be of the type its cast expects.
     */
    @Override
    public String montaSQL(List<CamposEnum> campos, Map<String, Object> criterios) {
        StringBuilder sql = new StringBuilder();

        if (campos == null || campos.isEmpty()) {
            sql.append("SELECT *");
        } else {
            // id and data_registro are always selected because montaObjeto reads them
            // unconditionally.
            sql.append("SELECT id, data_registro");

            for (CamposEnum campo : campos) {

                // complemento_versao is selected together with CAMPO_VERSAO because montaObjeto
                // reads both columns under that single campo.
                if (campo == CamposEnum.CAMPO_VERSAO) {
                    sql.append(", " + campo.getCampo() + ", complemento_versao");

                } else {
                    sql.append(", " + campo.getCampo());
                }
            }
        }

            // The ordem alias is added whether or not campos lists columns. The ORDER
            // BY ordem further down relies on it.
            if (criterios != null
                    && !criterios.isEmpty()
                    && criterios.containsKey(CriteriosEnum.CRITERIO_ORDEM_LEITURA_TAG.getCriterio())
            ) {


                sql.append(
                        ",case when id = 1 then 0 " +
                                "when funcao_dispositivo = 1 then 1 " +
                                "when funcao_dispositivo = 2 then 2 " +
                                "when tipo != '" + TipoDispositivo.CT30002PB.name() + "' then 3 " +
                                "when tipo = '" + TipoDispositivo.CT30002PB.name() + "' then 4 else 5 end as ordem");
            }

        // WHERE 1=1 lets every filter below begin with AND, whichever filters are present.
        sql.append(" FROM dispositivos WHERE 1=1 ");

        if (criterios != null && !criterios.isEmpty()) {

            if (criterios.containsKey(CriteriosEnum.CRITERIO_ID.getCriterio())) {
                // The value must be a Long; an Integer here would raise ClassCastException. A key
                // mapped to null adds no filter.
                Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_ID.getCriterio());

                if (campoLong != null)
                    sql.append(" AND id= " + campoLong);
            }

            if (criterios.containsKey(CriteriosEnum.CRITERIO_ID_DIFERENTE.getCriterio())) {
                Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_ID_DIFERENTE.getCriterio());

                if (campoLong != null)
                    sql.append(" AND id != " + campoLong);
            }

            if (criterios.containsKey(CriteriosEnum.CRITERIO_STATUS.getCriterio())) {
                // The StatusSistema value is written as its ordinal. The value must be a
                // StatusSistema, and a null value would fail when ordinal() is called.
                Integer campoInt = ((StatusSistema) criterios.get(CriteriosEnum.CRITERIO_STATUS.getCriterio())).ordinal();

                if (campoInt != null)
                    sql.append(" AND status = " + campoInt);
            }

            if (criterios.containsKey(CriteriosEnum.CRITERIO_STATUS_DIFERENTE.getCriterio())) {
                Integer campoInt = ((StatusSistema) criterios.get(CriteriosEnum.CRITERIO_STATUS_DIFERENTE.getCriterio())).ordinal();

                if (campoInt != null)
                    sql.append(" AND status != " + campoInt);
            }

            // Only the presence of CRITERIO_BUSCA_DADOS matters, not its value. The terms inside
            // the group are joined with OR, so a row matching the tipo, the exact nome or part of
            // the nome is returned. The group opens with 1=0 so every term can start with OR.
            if (criterios.containsKey(CriteriosEnum.CRITERIO_BUSCA_DADOS.getCriterio())) {
                sql.append(" AND ( 1=0 ");

                // For example, CRITERIO_BUSCA_DADOS with tipo X and nome_like "port" yields " AND
                // ( 1=0  OR tipo = 'X' OR nome ilike '%port%' ) ". If none of the three inner keys
                // holds a non-empty value, the group stays ( 1=0 ) and no row matches.
                if (criterios.containsKey(CriteriosEnum.CRITERIO_TIPO.getCriterio())) {
                    // The tipo value goes through toString(), so either an enum or a String works.
                    // A null value under the key would fail at that call.
                    String campoString = criterios.get(CriteriosEnum.CRITERIO_TIPO.getCriterio()).toString();

                    if (campoString != null && !campoString.isEmpty())
                        sql.append(" OR tipo = '" + campoString.replace("'", "''") + "'");
                }

                if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME.getCriterio())) {
                    String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME.getCriterio());

                    if (campoString != null && !campoString.isEmpty())
                        sql.append(" OR nome = '" + campoString.replace("'", "''") + "'");
                }

                if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio())) {
                    String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio());

                    // ilike is a case-insensitive LIKE, and the % on both sides turns the value
                    // into a substring search. A % or _ typed in the value also acts as a
                    // wildcard.
                    if (campoString != null && !campoString.isEmpty())
                        sql.append(" OR nome ilike '%" + campoString.replace("'", "''") + "%'");
                }

                sql.append(" ) ");
            } else if (criterios.containsKey(CriteriosEnum.CRITERIO_BUSCA_POR_TIPO.getCriterio())) {
                // This branch is taken only when CRITERIO_BUSCA_DADOS is absent. While it is in
                // use, CRITERIO_TIPO, CRITERIO_NOME and CRITERIO_NOME_LIKE are ignored. The value
                // must be a List of TipoDispositivo.
                List<TipoDispositivo> tiposDispositivo = (ArrayList<TipoDispositivo>) criterios.get(CriteriosEnum.CRITERIO_BUSCA_POR_TIPO.getCriterio());

                sql.append(" AND (");

                for (TipoDispositivo tipo : tiposDispositivo) {
                    if (tipo.equals(TipoDispositivo.XLT1000) ||
                            tipo.equals(TipoDispositivo.XPEID)) {

                        // The minimum version applies only to XLT1000 and XPEID entries, and its
                        // value must be an Integer. Every other tipo in the list matches on tipo
                        // alone.
                        if (criterios.containsKey(CriteriosEnum.CRITERIO_VERSAO_MAIOR_IGUAL.getCriterio())) {
                            int campoInt = (Integer) criterios.get(CriteriosEnum.CRITERIO_VERSAO_MAIOR_IGUAL.getCriterio());

                            sql.append(" (tipo = '" + tipo.toString() + "' and versao >=" + campoInt + ") OR");
                        } else {
                            sql.append(" tipo = '" + tipo.toString() + "' OR");
                        }
                    } else {
                        sql.append(" tipo = '" + tipo.toString() + "' OR");
                    }
                }

                // Remove o último "OR"
                if (tiposDispositivo.size() > 0) {
                    // Every term ends in " OR", so cutting the last two characters removes the
                    // final OR and leaves one space. For example, [XLT1000, CT5001P] with a
                    // minimum of 3 gives " AND ( (tipo = 'XLT1000' and versao >=3) OR tipo =
                    // 'CT5001P' ) ", using each tipo's toString().
                    StringBuilder sb = new StringBuilder(sql.substring(0, sql.toString().length() - 2));
                    sql = new StringBuilder(sb.toString());
                }

                sql.append(" ) ");
            } else {
                // With neither grouped search present, tipo, nome and the nome substring each add
                // an AND filter. A row must therefore pass all of the filters given.
                if (criterios.containsKey(CriteriosEnum.CRITERIO_TIPO.getCriterio())) {
                    String campoString = criterios.get(CriteriosEnum.CRITERIO_TIPO.getCriterio()).toString();

                    if (campoString != null && !campoString.isEmpty()) {

                        // When CRITERIO_VERSAO_MAIOR_IGUAL is present but 0 or less, only the
                        // tipo filter is appended. A positive value such
                        // as 3 restricts to that tipo with versao >=3.
                        if (criterios.containsKey(CriteriosEnum.CRITERIO_VERSAO_MAIOR_IGUAL.getCriterio())) {
                            // The value must be an Integer; a null value would fail when compared
                            // with 0.
                            Integer campoInt = (Integer) criterios.get(CriteriosEnum.CRITERIO_VERSAO_MAIOR_IGUAL.getCriterio());

                            if (campoInt > 0) {
                                sql.append(" AND (tipo = '" + campoString.replace("'", "''") + "' and versao >=" + campoInt + ")");
                            } else {
                                sql.append(" AND tipo = '" + campoString.replace("'", "''") + "'");
                            }
                        } else {
                            sql.append(" AND tipo = '" + campoString.replace("'", "''") + "'");
                        }
                    }
                }

                if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME.getCriterio())) {
                    String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME.getCriterio());

                    if (campoString != null && !campoString.isEmpty())
                        sql.append(" AND nome = '" + campoString.replace("'", "''") + "'");
                }

                if (criterios.containsKey(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio())) {
                    String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio());

                    if (campoString != null && !campoString.isEmpty())
                        sql.append(" AND nome ilike '%" + campoString.replace("'", "''") + "%'");
                }
            }

            if (criterios.containsKey(CriteriosEnum.CRITERIO_DATA_INICIAL.getCriterio())) {
                // Both date bounds are inclusive. Each Date becomes Timestamp text of the form
                // yyyy-mm-dd hh:mm:ss.f, expressed in the JVM's default time zone.
                Date campoData = (Date) criterios.get(CriteriosEnum.CRITERIO_DATA_INICIAL.getCriterio());

                if (campoData != null)
                    sql.append(" AND data_registro >= '" + new Timestamp(campoData.getTime()) + "'");
            }

            if (criterios.containsKey(CriteriosEnum.CRITERIO_DATA_FINAL.getCriterio())) {
                Date campoData = (Date) criterios.get(CriteriosEnum.CRITERIO_DATA_FINAL.getCriterio());

                if (campoData != null)
                    sql.append(" AND data_registro <= '" + new Timestamp(campoData.getTime()) + "'");
            }

            if (criterios.containsKey(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio())) {
                // A condominio id of 0 or less adds no filter, so the query then spans every
                // condominio.
                Long campoLong = (Long) criterios.get(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio());

                if (campoLong != null && campoLong > 0)
                    sql.append(" AND fk_condominio_id = " + campoLong);
            }

            if (criterios.containsKey(CriteriosEnum.CRITERIO_ORDEM_LEITURA_TAG.getCriterio())) {
                // ORDER BY ordem depends on the ordem column, which is selected above under the
                // same key check. The two checks must stay in step.
                sql.append(" ORDER BY ordem");
            }

            if (criterios.containsKey(CriteriosEnum.CRITERIO_ORDEM.getCriterio())) {

                String campoString = (String) criterios.get(CriteriosEnum.CRITERIO_ORDEM.getCriterio());

                if (campoString != null && !campoString.isEmpty()) {
                    // When ordem already leads the ORDER BY, the caller's ordering is appended
                    // after a comma as a secondary key. Otherwise it starts the clause. Both paths
                    // pass through validaOrdem.
                    if (criterios.containsKey(CriteriosEnum.CRITERIO_ORDEM_LEITURA_TAG.getCriterio())) {
                        sql.append(" , " + validaOrdem(campoString));
                    } else {
                        sql.append(" ORDER BY " + validaOrdem(campoString));
                    }
                }
            }

            if (criterios.containsKey(CriteriosEnum.CRITERIO_LIMITE.getCriterio())) {
                // LIMIT comes last, after any ordering. A null, zero or negative limit adds
                // nothing.
                Integer campoInt = (Integer) criterios.get(CriteriosEnum.CRITERIO_LIMITE.getCriterio());

                if (campoInt != null && campoInt > 0)
                    sql.append(" LIMIT " + campoInt);
            }

        } else {
            // Reached only for a null or empty criteria map.
            sql.append(" AND status = 0 ORDER BY id");
        }

        return sql.toString();
    }

    /**
     * Maps the current row only and never moves the cursor. Columns are read by name, so when
     * campos is non-empty the result set must contain exactly the columns that montaSQL selects
     * for that list. Fields whose campo is not listed keep whatever value a new DispositivoEntity
     * has.
     */
    @Override
    public DispositivoEntity montaObjeto(ResultSet rs, List<CamposEnum> campos) throws SQLException {

        DispositivoEntity retorno = new DispositivoEntity();

        // true means every column is read. This is the case when campos is null or empty, as in
        // buscarPorId and in a SELECT * from montaSQL.
        boolean campo = campos == null || campos.isEmpty();

        retorno.setId(rs.getLong("id"));

        retorno.setDataRegistro(rs.getTimestamp("data_registro"));

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_STATUS))) {
            // The entity's getStatus(int) turns the stored number into the status enum.
            retorno.setStatus(retorno.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_ENDERECO))) {
            retorno.setEndereco(rs.getInt(CamposEnum.CAMPO_ENDERECO.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_NOME))) {
            retorno.setNome(rs.getString(CamposEnum.CAMPO_NOME.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_TIPO))) {
            // tipo is stored as text and resolved through getTipoPorNome.
            retorno.setTipoDispositivo(TipoDispositivo.getTipoPorNome(rs.getString(CamposEnum.CAMPO_TIPO.getCampo())));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_TEMPO_SAIDA_UM))) {
            retorno.setTempoSaidaUm(rs.getInt(CamposEnum.CAMPO_TEMPO_SAIDA_UM.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_TEMPO_SAIDA_DOIS))) {
            retorno.setTempoSaidaDois(rs.getInt(CamposEnum.CAMPO_TEMPO_SAIDA_DOIS.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_TEMPO_SAIDA_TRES))) {
            retorno.setTempoSaidaTres(rs.getInt(CamposEnum.CAMPO_TEMPO_SAIDA_TRES.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_TEMPO_SAIDA_QUATRO))) {
            retorno.setTempoSaidaQuatro(rs.getInt(CamposEnum.CAMPO_TEMPO_SAIDA_QUATRO.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_TEMPO_SAIDA_CINCO))) {
            retorno.setTempoSaidaCinco(rs.getInt(CamposEnum.CAMPO_TEMPO_SAIDA_CINCO.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_TEMPO_SAIDA_SEIS))) {
            retorno.setTempoSaidaSeis(rs.getInt(CamposEnum.CAMPO_TEMPO_SAIDA_SEIS.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_TEMPO_SAIDA_SETE))) {
            retorno.setTempoSaidaSete(rs.getInt(CamposEnum.CAMPO_TEMPO_SAIDA_SETE.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_TEMPO_SAIDA_OITO))) {
            retorno.setTempoSaidaOito(rs.getInt(CamposEnum.CAMPO_TEMPO_SAIDA_OITO.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_BOTOEIRA))) {
            retorno.setBotoeira(Botoeira.getBotoeira(rs.getInt(CamposEnum.CAMPO_BOTOEIRA.getCampo())));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_INTERTRAVAMENTO))) {
            retorno.setIntertravamento(Intertravamento.getIntertravamento(rs.getInt(CamposEnum.CAMPO_INTERTRAVAMENTO.getCampo())));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_ADICIONAR_USUARIO))) {
            retorno.setAdicionarUsuario(rs.getBoolean(CamposEnum.CAMPO_ADICIONAR_USUARIO.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_CONFIGURACAO_DISPOSITIVO))) {
            retorno.setConfiguracaoDispositivo(rs.getInt(CamposEnum.CAMPO_CONFIGURACAO_DISPOSITIVO.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_TEMPO_SENSOR_UM))) {
            retorno.setTempoSensorUm(rs.getInt(CamposEnum.CAMPO_TEMPO_SENSOR_UM.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_TEMPO_SENSOR_DOIS))) {
            retorno.setTempoSensorDois(rs.getInt(CamposEnum.CAMPO_TEMPO_SENSOR_DOIS.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_TEMPO_SENSOR_TRES))) {
            retorno.setTempoSensorTres(rs.getInt(CamposEnum.CAMPO_TEMPO_SENSOR_TRES.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_TEMPO_SENSOR_QUATRO))) {
            retorno.setTempoSensorQuatro(rs.getInt(CamposEnum.CAMPO_TEMPO_SENSOR_QUATRO.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_TEMPO_SENSOR_CINCO))) {
            retorno.setTempoSensorCinco(rs.getInt(CamposEnum.CAMPO_TEMPO_SENSOR_CINCO.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_TEMPO_SENSOR_SEIS))) {
            retorno.setTempoSensorSeis(rs.getInt(CamposEnum.CAMPO_TEMPO_SENSOR_SEIS.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_TEMPO_SENSOR_SETE))) {
            retorno.setTempoSensorSete(rs.getInt(CamposEnum.CAMPO_TEMPO_SENSOR_SETE.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_TEMPO_SENSOR_OITO))) {
            retorno.setTempoSensorOito(rs.getInt(CamposEnum.CAMPO_TEMPO_SENSOR_OITO.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_FORMA_ACIONAMENTO_UM))) {
            // Each of the eight formas uses the same two-step read: look up the stored number,
            // then turn SENHA_BIOMETRIA into BIOMETRIA_SENHA. Callers therefore see both stored
            // codes as BIOMETRIA_SENHA.
            retorno.setFormaAcionamentoUm(FormaAcionamento.getFormaAcionamento(rs.getInt(CamposEnum.CAMPO_FORMA_ACIONAMENTO_UM.getCampo())));

            //Substitui SENHA_BIOMETRIA por BIOMETRIA_SENHA.
            if (retorno.getFormaAcionamentoUm().equals(FormaAcionamento.SENHA_BIOMETRIA)) {
                retorno.setFormaAcionamentoUm(FormaAcionamento.BIOMETRIA_SENHA);
            }
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_FORMA_ACIONAMENTO_DOIS))) {
            retorno.setFormaAcionamentoDois(FormaAcionamento.getFormaAcionamento(rs.getInt(CamposEnum.CAMPO_FORMA_ACIONAMENTO_DOIS.getCampo())));

            //Substitui SENHA_BIOMETRIA por BIOMETRIA_SENHA.
            if (retorno.getFormaAcionamentoDois().equals(FormaAcionamento.SENHA_BIOMETRIA)) {
                retorno.setFormaAcionamentoDois(FormaAcionamento.BIOMETRIA_SENHA);
            }
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_FORMA_ACIONAMENTO_TRES))) {
            retorno.setFormaAcionamentoTres(FormaAcionamento.getFormaAcionamento(rs.getInt(CamposEnum.CAMPO_FORMA_ACIONAMENTO_TRES.getCampo())));

            //Substitui SENHA_BIOMETRIA por BIOMETRIA_SENHA.
            if (retorno.getFormaAcionamentoTres().equals(FormaAcionamento.SENHA_BIOMETRIA)) {
                retorno.setFormaAcionamentoTres(FormaAcionamento.BIOMETRIA_SENHA);
            }
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_FORMA_ACIONAMENTO_QUATRO))) {
            retorno.setFormaAcionamentoQuatro(FormaAcionamento.getFormaAcionamento(rs.getInt(CamposEnum.CAMPO_FORMA_ACIONAMENTO_QUATRO.getCampo())));

            //Substitui SENHA_BIOMETRIA por BIOMETRIA_SENHA.
            if (retorno.getFormaAcionamentoQuatro().equals(FormaAcionamento.SENHA_BIOMETRIA)) {
                retorno.setFormaAcionamentoQuatro(FormaAcionamento.BIOMETRIA_SENHA);
            }
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_FORMA_ACIONAMENTO_CINCO))) {
            retorno.setFormaAcionamentoCinco(FormaAcionamento.getFormaAcionamento(rs.getInt(CamposEnum.CAMPO_FORMA_ACIONAMENTO_CINCO.getCampo())));

            //Substitui SENHA_BIOMETRIA por BIOMETRIA_SENHA.
            if (retorno.getFormaAcionamentoCinco().equals(FormaAcionamento.SENHA_BIOMETRIA)) {
                retorno.setFormaAcionamentoCinco(FormaAcionamento.BIOMETRIA_SENHA);
            }
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_FORMA_ACIONAMENTO_SEIS))) {
            retorno.setFormaAcionamentoSeis(FormaAcionamento.getFormaAcionamento(rs.getInt(CamposEnum.CAMPO_FORMA_ACIONAMENTO_SEIS.getCampo())));

            //Substitui SENHA_BIOMETRIA por BIOMETRIA_SENHA.
            if (retorno.getFormaAcionamentoSeis().equals(FormaAcionamento.SENHA_BIOMETRIA)) {
                retorno.setFormaAcionamentoSeis(FormaAcionamento.BIOMETRIA_SENHA);
            }
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_FORMA_ACIONAMENTO_SETE))) {
            retorno.setFormaAcionamentoSete(FormaAcionamento.getFormaAcionamento(rs.getInt(CamposEnum.CAMPO_FORMA_ACIONAMENTO_SETE.getCampo())));

            //Substitui SENHA_BIOMETRIA por BIOMETRIA_SENHA.
            if (retorno.getFormaAcionamentoSete().equals(FormaAcionamento.SENHA_BIOMETRIA)) {
                retorno.setFormaAcionamentoSete(FormaAcionamento.BIOMETRIA_SENHA);
            }
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_FORMA_ACIONAMENTO_OITO))) {
            retorno.setFormaAcionamentoOito(FormaAcionamento.getFormaAcionamento(rs.getInt(CamposEnum.CAMPO_FORMA_ACIONAMENTO_OITO.getCampo())));

            //Substitui SENHA_BIOMETRIA por BIOMETRIA_SENHA.
            if (retorno.getFormaAcionamentoOito().equals(FormaAcionamento.SENHA_BIOMETRIA)) {
                retorno.setFormaAcionamentoOito(FormaAcionamento.BIOMETRIA_SENHA);
            }
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_NOME_SAIDA_UM))) {
            retorno.setNomeSaidaUm(rs.getString(CamposEnum.CAMPO_NOME_SAIDA_UM.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_NOME_SAIDA_DOIS))) {
            retorno.setNomeSaidaDois(rs.getString(CamposEnum.CAMPO_NOME_SAIDA_DOIS.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_NOME_SAIDA_TRES))) {
            retorno.setNomeSaidaTres(rs.getString(CamposEnum.CAMPO_NOME_SAIDA_TRES.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_NOME_SAIDA_QUATRO))) {
            retorno.setNomeSaidaQuatro(rs.getString(CamposEnum.CAMPO_NOME_SAIDA_QUATRO.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_NOME_SAIDA_CINCO))) {
            retorno.setNomeSaidaCinco(rs.getString(CamposEnum.CAMPO_NOME_SAIDA_CINCO.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_NOME_SAIDA_SEIS))) {
            retorno.setNomeSaidaSeis(rs.getString(CamposEnum.CAMPO_NOME_SAIDA_SEIS.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_NOME_SAIDA_SETE))) {
            retorno.setNomeSaidaSete(rs.getString(CamposEnum.CAMPO_NOME_SAIDA_SETE.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_NOME_SAIDA_OITO))) {
            retorno.setNomeSaidaOito(rs.getString(CamposEnum.CAMPO_NOME_SAIDA_OITO.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_UID_MIP))) {
            // uid_mip is NULL for tipos other than MIP1000IP, as criar and alterar write it.
            // getInt reads that NULL as 0.
            retorno.setUIDMIP(rs.getInt(CamposEnum.CAMPO_UID_MIP.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_MAC))) {
            retorno.setMac(rs.getString(CamposEnum.CAMPO_MAC.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_VERSAO))) {
            // complemento_versao is read by its literal name under CAMPO_VERSAO, which is why
            // montaSQL adds that column next to versao.
            retorno.setVersao(rs.getInt(CamposEnum.CAMPO_VERSAO.getCampo()));
            retorno.setComplementoVersao(rs.getString("complemento_versao"));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_FUNCAO_DISPOSITIVO))
        ) {

            retorno.setFuncaoDispositivo(FuncaoDispositivo.getFuncaoDispositivo(rs.getInt(CamposEnum.CAMPO_FUNCAO_DISPOSITIVO.getCampo())));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_FUNCAO_DISPOSITIVO_AUX))
        ) {

            retorno.setFuncaoDispositivoAux(rs.getInt(CamposEnum.CAMPO_FUNCAO_DISPOSITIVO_AUX.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_MODO_ACESSO))
        ) {

            retorno.setModoAcesso(ModoAcesso.getModoAcesso(rs.getInt(CamposEnum.CAMPO_MODO_ACESSO.getCampo())));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_MODO_ACESSO_AUX))
        ) {

            retorno.setModoAcessoAux(rs.getInt(CamposEnum.CAMPO_MODO_ACESSO_AUX.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_ARROMBAMENTO))
        ) {

            retorno.setArrombamento(Configuracoes.getConfiguracao(rs.getInt(CamposEnum.CAMPO_ARROMBAMENTO.getCampo())));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_EVENTO_BOTOEIRA))
        ) {

            retorno.setEventoBotoeira(StatusSistema.getStatus(rs.getInt(CamposEnum.CAMPO_EVENTO_BOTOEIRA.getCampo())));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_CARONA_XRE))
        ) {

            retorno.setCaronaXRE(Configuracoes.getConfiguracao(rs.getInt(CamposEnum.CAMPO_CARONA_XRE.getCampo())));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_ANTIPASSBACK))
        ) {

            retorno.setAntiPassBack(rs.getInt(CamposEnum.CAMPO_ANTIPASSBACK.getCampo()));
        }

        if (campo
                || (campos != null && campos.contains(CamposEnum.CAMPO_CONDOMINIO_ID))
        ) {
            // Only the condominio id is loaded. Every other CondominioEntity field stays unset.
            CondominioEntity condominio = new CondominioEntity();
            condominio.setId(rs.getLong(CamposEnum.CAMPO_CONDOMINIO_ID.getCampo()));
            retorno.setCondominio(condominio);
        }


        // Para estes modelos, zera forma de acionamento, tempo de saída e de sensor 2.
        if (retorno != null && retorno.getTipoDispositivo() != null) {

            // The adjustment needs tipo. When the campos list leaves out CAMPO_TIPO, tipo stays
            // null and nothing is changed. When it runs, the values returned differ from the
            // stored row. For example, a CT5001P stored with tempo_saida_dois 5 comes back with 0.
            if (retorno.getTipoDispositivo() == TipoDispositivo.CT5001P
                    || retorno.getTipoDispositivo() == TipoDispositivo.SS311MF
                    || retorno.getTipoDispositivo() == TipoDispositivo.SS3420MF
                    || retorno.getTipoDispositivo() == TipoDispositivo.SS3430MF
                    || retorno.getTipoDispositivo() == TipoDispositivo.SS3530MF
                    || retorno.getTipoDispositivo() == TipoDispositivo.SS3530MF_W
                    || retorno.getTipoDispositivo() == TipoDispositivo.SS3540MF) {

                retorno.setFormaAcionamentoDois(FormaAcionamento.NENHUM);
                retorno.setTempoSaidaDois(0);
                retorno.setTempoSensorDois(0);

            }
            else if(retorno.getTipoDispositivo().equals(TipoDispositivo.XPEID) && retorno.getVersao() != null && retorno.getVersao() >= Versoes.VERSAO_XPE_FIT_ID.getVersao()){
                retorno.setTempoSensorDois(0);
            }
        }

        return retorno;
    }

    /**
     * Lists every condominio with status 0 other than the one given, each as a MIP1000IP entity.
     * The entity's condominio carries that row's id, ip, porta and credentials, which is enough to
     * reach that board. No row of the dispositivos table is read.
     */
    public List<DispositivoEntity> buscarOutrosMips(Connection conn, CondominioEntity condominio) throws SQLException {
        List<DispositivoEntity> lista = new ArrayList<>();

        String sql = "SELECT id, nome_mip, ip, porta, login, senha, uid_mip, mac from condominios WHERE status = 0 and id != ?";

        PreparedStatement ps = conn.prepareStatement(sql);

        int i = 1;
        ps.setLong(i++, condominio.getId());

        System.out.println("SQL: " + ps);

        ResultSet rs = ps.executeQuery();

        while (rs.next()) {
            DispositivoEntity retorno = new DispositivoEntity();
            retorno.setId(1L); //Id padrão da placa mãe.

            //cadastrando o nome do mip como nome do dispositivo
            String nomeMip = rs.getString("nome_mip") == null ? "" : rs.getString("nome_mip");
            retorno.setNome(nomeMip);

            // The board always gets endereco 1, like the id 1 set above.
            retorno.setEndereco(1);
            retorno.setMac(rs.getString("mac"));
            retorno.setUIDMIP(rs.getInt("uid_mip"));
            retorno.setTipoDispositivo(TipoDispositivo.MIP1000IP);

            CondominioEntity condominioMip = new CondominioEntity();

            condominioMip.setId(rs.getLong("id"));
            condominioMip.setIp(rs.getString("ip"));
            condominioMip.setPorta(rs.getInt("porta"));

            UsuarioEntity usuarioMip = new UsuarioEntity();

            // login and senha from the condominio row are copied into a UsuarioEntity, with the
            // password stored through setSenhaSoftware, and that user becomes the condominio's
            // logged user.
            usuarioMip.setLogin(rs.getString("login"));
            usuarioMip.setSenhaSoftware(rs.getString("senha"));

            condominioMip.setUsuarioLogado(usuarioMip);

            retorno.setCondominio(condominioMip);

            lista.add(retorno);
        }

        rs.close();
        ps.close();

        return lista;
    }

    /**
     * Deletes rows physically, unlike apagar. The two DELETE statements are sent as one statement
     * text, one for dispositivos and one for dispositivos_usuarios.
     */
    @Override
    public void limparTabelas(Connection conn, CondominioEntity dado) throws SQLException {

        String sql = "";
        PreparedStatement ps = null;

        // A null condominio, a null id or an id of 0 or less selects the branch that empties both
        // tables for every condominio.
        if (dado != null && dado.getId() != null && dado.getId() > 0) {
            sql = "DELETE FROM dispositivos where fk_condominio_id = ?; DELETE FROM dispositivos_usuarios where fk_condominio_id = ?;";

            ps = conn.prepareStatement(sql);

            int i = 1;
            ps.setLong(i++, dado.getId());
            // The same id is bound twice, once for each DELETE.
            ps.setLong(i++, dado.getId());
        } else {
            sql = "DELETE FROM dispositivos; DELETE FROM dispositivos_usuarios ";

            ps = conn.prepareStatement(sql);
        }

        System.out.println("SQL:" + ps);

        ps.executeUpdate();

        ps.close();
    }

    /**
     * Builds the device list used to read resources. It holds the condominio's active devices of
     * the listed tipos, with XLT1000 and XPEID only from VERSAO_INICIAL_MIP_IP onward. It also
     * holds one MIP1000IP entity for each active condominio that is not yet represented in the
     * list. Both kinds of row come from one UNION ALL query and are told apart by their id column.
     */
    public List<DispositivoEntity> buscarDispositivosLerRecurso(Connection conn, CondominioEntity dado) throws SQLException {

        // Both halves of the UNION must have the same columns in the same order. The device half
        // has 11 of its own columns followed by eight null c_ aliases. The condominio half has 11
        // nulls followed by eight condominio columns. Adding a column to one half means adding a
        // null at the same place in the other.
        String sql = "SELECT id, data_registro, nome, tipo," +
                "endereco, versao, complemento_versao, funcao_dispositivo, funcao_dispositivo_aux, " +
                "case when id = 1 then 0 " +
                "when funcao_dispositivo = 1 then 1 " +
                "when funcao_dispositivo = 2 then 2 " +
                "when tipo != '" + TipoDispositivo.CT30002PB.name() + "' then 3 " +
                "when tipo = '" + TipoDispositivo.CT30002PB.name() + "' then 4 else 5 end as ordem " +
                ", fk_condominio_id " +
                ",null as c_id, null as c_nome_mip " +
                ",null as c_ip, null as c_porta, null as c_login, null as c_senha " +
                ",null as c_uid_mip, null as c_mac " +
                "FROM dispositivos WHERE status = 0 AND " +
                "( tipo = '" + TipoDispositivo.MIP1000IP.name() + "'" +
                " OR tipo = '" + TipoDispositivo.CT5001P.name() + "'" +

                " OR (tipo = '" + TipoDispositivo.XLT1000.name() + "' and versao >=" + Versoes.VERSAO_INICIAL_MIP_IP.getVersao() + ")" +
                " OR (tipo = '" + TipoDispositivo.XPEID.name() + "' and versao >=" + Versoes.VERSAO_INICIAL_MIP_IP.getVersao() + ") " +

                " OR tipo = '" + TipoDispositivo.CT30002PB.name() + "'" +
                " OR tipo = '" + TipoDispositivo.XPEBIO.name() + "'" +

                " OR tipo = '" + TipoDispositivo.SS3420MF.name() + "'" +
                " OR tipo = '" + TipoDispositivo.SS3430MF.name() + "' )" +
                " AND fk_condominio_id = ?" +
                " UNION ALL SELECT null, null,null,null,null, null,null, null, null, null,null, " +
                "id, nome_mip, ip, porta, login, senha, uid_mip, mac from condominios WHERE status = 0 " +
                "ORDER BY ordem , id, c_id ";

        // Device rows are sorted by ordem, then id. ordem is 0 for id 1, 1 or 2 for
        // funcao_dispositivo 1 or 2, and 3 for any other tipo except CT30002PB, which gets 4. For
        // example, device 5 with funcao_dispositivo 2 gets 2, and device 7 of tipo CT30002PB with
        // funcao_dispositivo 0 gets 4. Condominio rows have a null ordem and a null id and are
        // sorted by c_id among themselves.
        List<DispositivoEntity> lista = new ArrayList<>();

        PreparedStatement ps = conn.prepareStatement(sql);

        int i = 1;
        // The only parameter limits the device half to the given condominio. The condominio half
        // lists every condominio with status 0, including the given one.
        ps.setLong(i++, dado.getId());

        System.out.println("SQL:" + ps);

        ResultSet rs = ps.executeQuery();

        while (rs.next()) {

            // A condominio row has a NULL id, which getLong reads as 0, so that row takes the else
            // branch. Device rows are expected to have positive ids.
            long idDispositivo = rs.getLong("id");

            DispositivoEntity retorno = new DispositivoEntity();

            if (idDispositivo > 0) {

                //Dispositivo
                retorno.setId(idDispositivo);
                retorno.setDataRegistro(rs.getTimestamp("data_registro"));
                retorno.setNome(rs.getString("nome"));
                retorno.setTipoDispositivo(TipoDispositivo.getTipoPorNome(rs.getString("tipo")));
                retorno.setEndereco(rs.getInt("endereco"));
                retorno.setVersao(rs.getInt("versao"));
                retorno.setComplementoVersao(rs.getString("complemento_versao"));

                // Função especial do dispositivo, caso tenha
                retorno.setFuncaoDispositivo(FuncaoDispositivo.getFuncaoDispositivo(rs.getInt("funcao_dispositivo")));
                retorno.setFuncaoDispositivoAux(rs.getInt("funcao_dispositivo_aux"));

                // Every device entity points to the given condominio object itself, not to a copy.
                retorno.setCondominio(dado);

                lista.add(retorno);
            } else {
                //MIP Cadastrados
                long idMipCadastrador = rs.getLong("c_id");

                boolean encontrado = false;
                for (DispositivoEntity dispositivo : lista) {
                    // A condominio row is skipped when an entity already in the list has the same
                    // condominio id. Device entities all carry the given condominio, so its own
                    // row is dropped if any of its devices were listed earlier. Repeated
                    // condominio rows with the same c_id yield only the first one.
                    if (dispositivo.getCondominio().getId().equals(idMipCadastrador)) {
                        encontrado = true;

                        break;
                    }
                }

                //Adiciona apenas um por condominio
                if (!encontrado) {
                    retorno.setId(1L); //Id padrão da placa mãe.

                    //cadastrando o nome do mip como nome do dispositivo
                    String nomeMip = rs.getString("c_nome_mip") == null ? "" : rs.getString("c_nome_mip");
                    retorno.setNome(nomeMip);

                    retorno.setEndereco(1);
                    retorno.setMac(rs.getString("c_mac"));
                    retorno.setUIDMIP(rs.getInt("c_uid_mip"));
                    retorno.setTipoDispositivo(TipoDispositivo.MIP1000IP);

                    CondominioEntity condominioMip = new CondominioEntity();

                    condominioMip.setId(idMipCadastrador);
                    condominioMip.setIp(rs.getString("c_ip"));
                    condominioMip.setPorta(rs.getInt("c_porta"));

                    UsuarioEntity usuarioMip = new UsuarioEntity();

                    usuarioMip.setLogin(rs.getString("c_login"));
                    usuarioMip.setSenhaSoftware(rs.getString("c_senha"));

                    condominioMip.setUsuarioLogado(usuarioMip);

                    retorno.setCondominio(condominioMip);

                    lista.add(retorno);
                }
            }

        }

        rs.close();
        ps.close();

        return lista;
    }

    /**
     * Lists the condominio's active devices of the eight listed tipos for reading biometrics. All
     * CT30002PB and CT30004PB devices come after the other tipos, and the order within each group
     * is by id. Only identity, tipo, endereco and version columns are mapped. Each entity points
     * to the given condominio object.
     */
    public List<DispositivoEntity> buscarDispositivosLerBiometria(Connection conn, CondominioEntity dado) throws SQLException {

        // ordem is 0 for a listed tipo other than CT30002PB and CT30004PB and 1 for those two. For
        // example, an SS311MF with id 9 sorts before a CT30004PB with id 2. The else 2 branch is
        // reached only for a null tipo, which the tipo filter never lets through.
        String sql = "SELECT id, data_registro, nome, tipo," +
                "endereco, versao, complemento_versao, " +
                "case when tipo != '" + TipoDispositivo.CT30002PB.name() + "' AND tipo != '" + TipoDispositivo.CT30004PB.name() + "' then 0 " +
                "when tipo = '" + TipoDispositivo.CT30002PB.name() + "' OR tipo = '" + TipoDispositivo.CT30004PB.name() +  "' then 1 else 2 end as ordem " +
                ", fk_condominio_id " +
                "FROM dispositivos WHERE status = 0 AND " +
                "(tipo = '" + TipoDispositivo.SS311MF.name() + "'" +
                " OR tipo = '" + TipoDispositivo.SS3420MF.name() + "'" +
                " OR tipo = '" + TipoDispositivo.SS3430MF.name() + "'" +
                " OR tipo = '" + TipoDispositivo.XPEBIO.name() + "'" +
                " OR tipo = '" + TipoDispositivo.CT30002PB.name() + "'" +
                " OR tipo = '" + TipoDispositivo.CT30004PB.name() + "'" +
                " OR tipo = '" + TipoDispositivo.SS1530MFBIO.name() + "'" +
                " OR tipo = '" + TipoDispositivo.SS3540MFBIO.name() + "' )" +
                " AND fk_condominio_id = ? ORDER BY ordem, id ";

        List<DispositivoEntity> lista = new ArrayList<>();

        PreparedStatement ps = conn.prepareStatement(sql);

        int i = 1;
        // This is the only parameter: the condominio id that limits the list.
        ps.setLong(i++, dado.getId());

        System.out.println("SQL:" + ps);

        ResultSet rs = ps.executeQuery();

        while (rs.next()) {
            DispositivoEntity retorno = new DispositivoEntity();

            long idDispositivo = rs.getLong("id");

            retorno.setId(idDispositivo);
            retorno.setDataRegistro(rs.getTimestamp("data_registro"));
            retorno.setNome(rs.getString("nome"));
            retorno.setTipoDispositivo(TipoDispositivo.getTipoPorNome(rs.getString("tipo")));
            retorno.setEndereco(rs.getInt("endereco"));
            // versao is read with getInt, so a NULL version becomes 0. complemento_versao keeps
            // NULL as null.
            retorno.setVersao(rs.getInt("versao"));
            retorno.setComplementoVersao(rs.getString("complemento_versao"));
            retorno.setCondominio(dado);

            lista.add(retorno);
        }

        rs.close();
        ps.close();

        return lista;
    }
}
