/*
 * Stores and loads a condominium's device configuration through plain JDBC, spreading it over one
 * SQL table per section: general settings, labels, panic, doorman alert, door-open sensor, MIP
 * keys, lock times, IPv4 network, SNTP, DDNS and MIP client. Each section has a criar (INSERT),
 * buscar (SELECT) and alterar (UPDATE) method, plus a montaObjeto mapper that turns the current
 * ResultSet row into a new ConfiguracaoEntity carrying just that section. Every row is written
 * with, and looked up by, both an id and fk_condominio_id, so the entity passed in must already
 * hold an id (or a section id) and a CondominioEntity with an id. The caller owns the Connection,
 * its transaction and its closing; each method prepares its own statement and closes it after
 * running it.
 */
package br.com.pelretra.mipethernet.entity.dao;

import br.com.pelretra.mipethernet.entity.enums.BancoDeDadosEnum;
import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
import br.com.pelretra.mipethernet.entity.model.RedeEntity;
import br.com.pelretra.mipethernet.sdk.model.Configuracao;
import br.com.pelretra.mipethernet.sdk.model.Configuracao.TaxaComunicacao;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.Panico;
import br.com.pelretra.mipethernet.sdk.model.Panico.TeclaAtivacaoPanico;
import br.com.pelretra.mipethernet.sdk.model.Panico.TempoAcionamento;
import br.com.pelretra.mipethernet.sdk.model.PorteiroAlerta;
import br.com.pelretra.mipethernet.sdk.model.Rede;
import br.com.pelretra.mipethernet.sdk.model.RedeDDNS;
import br.com.pelretra.mipethernet.sdk.model.RedeDDNS.TipoServicoDDNS;
import br.com.pelretra.mipethernet.sdk.model.RedeMIPCliente;
import br.com.pelretra.mipethernet.sdk.model.RedeSNTP;
import br.com.pelretra.mipethernet.sdk.model.Rotulo;
import br.com.pelretra.mipethernet.sdk.model.Rotulo.RotuloOpcao;
import br.com.pelretra.mipethernet.sdk.model.Saida;
import br.com.pelretra.mipethernet.sdk.model.Saida.SaidaEscolhida;
import br.com.pelretra.mipethernet.sdk.model.Tecla;
import br.com.pelretra.mipethernet.sdk.model.Tecla.MIPTeclasOpcao;
import br.com.pelretra.mipethernet.sdk.model.Tecla.SaidaDispositivo;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Declares no fields of its own, so everything a call needs comes from its Connection and
 * ConfiguracaoEntity arguments. The general-settings methods override BaseDAO, and the section
 * methods are extra public entry points that callers invoke per section. The only calls between
 * methods here are each buscar calling its matching montaObjeto, and montaObjeto calling
 * taxaPorValor.
 */
public class ConfiguracaoDAO extends BaseDAO<ConfiguracaoEntity> {

    /**
     * Inserts the main configuracoes row. Placeholders are bound in the exact column order of the
     * INSERT text through the running counter i. Every optional value takes either a real value or
     * setNull, so each branch still advances i by one and later columns stay aligned. dataRegistro
     * and condominio are dereferenced without checks and must be set. The entity itself is changed
     * when no baud rate is set, as shown below.
     */
    @Override
    public void criar(Connection conn, ConfiguracaoEntity dado) throws SQLException {

        // CONFIGURACAO
        String sql = "INSERT INTO configuracoes(id, data_registro, status, config_buzzer_mip, config_buzzer_dispositivos, config_intervalo_leitura_chaveiro_tag, config_baudrate, config_mensagem_descanso, config_intertravamento, config_tempo_exibicao_eventos, config_sobreposicao_eventos, config_senha_admin, fk_condominio_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) ";

        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;

        // The id is taken from the entity, not generated by the INSERT, so it must be set before
        // calling.
        ps.setLong(i++, dado.getId());
        ps.setTimestamp(i++, new java.sql.Timestamp(dado.getDataRegistro().getTime()));
        // The status column is forced to ATIVO whatever status the entity holds; montaObjeto reads
        // it back through ConfiguracaoEntity.getStatus(int).
        ps.setInt(i++, StatusSistema.ATIVO.getValor());
        // Buzzer settings are stored as a boolean derived from the enum position: ordinal 1
        // becomes true and every other ordinal false, so a constant with ordinal 0 or 2 stores
        // false. A null setting stores SQL NULL. On reading, ResultSet.getBoolean turns NULL into
        // false, which montaObjeto then passes to StatusBuzzer.getStatusBuzzer.
        if (dado.getConfigBuzzerMip() != null) {
            ps.setBoolean(i++, dado.getConfigBuzzerMip().ordinal() == 1);
        } else
            ps.setNull(i++, Types.BOOLEAN);
        if (dado.getConfigBuzzerDispositivo() != null) {
            ps.setBoolean(i++, dado.getConfigBuzzerDispositivo().ordinal() == 1);
        } else
            ps.setNull(i++, Types.BOOLEAN);
        // A negative interval means "not set" and is stored as NULL; zero and positive values are
        // stored as is. Because getInt returns 0 for NULL, a value of -1 written here comes back
        // as 0 after a fetch.
        if (dado.getConfigIntervaloLeituraTag() >= 0) {
            ps.setInt(i++, dado.getConfigIntervaloLeituraTag());
        } else
            ps.setNull(i++, Types.INTEGER);
        // A missing baud rate falls back to TAXA_115200 both in the statement and in the entity.
        // After criar, the caller's object therefore reports 115200 instead of null.
        if (dado.getConfigTaxaComunicacao() != null) {
            ps.setInt(i++, dado.getConfigTaxaComunicacao().getValor());
        } else {
            ps.setInt(i++, TaxaComunicacao.TAXA_115200.getValor());
            dado.setConfigTaxaComunicacao(TaxaComunicacao.TAXA_115200);
        }
        // A null rest message becomes SQL NULL, and montaObjeto reads it back with getString,
        // which returns null, so null round-trips unchanged.
        if (dado.getConfigMensagemDescanso() != null) {
            ps.setString(i++, dado.getConfigMensagemDescanso());
        } else
            ps.setNull(i++, Types.VARCHAR);
        // Interlock and event overlap are primitive booleans, so they have no NULL branch and
        // always take a placeholder value.
        ps.setBoolean(i++, dado.isConfigIntertravamento());
        // Same rule as the tag interval: a negative display time stores NULL, which reads back as
        // 0.
        if (dado.getConfigTempoExibicaoEventos() >= 0) {
            ps.setInt(i++, dado.getConfigTempoExibicaoEventos());
        } else
            ps.setNull(i++, Types.INTEGER);
        ps.setBoolean(i++, dado.isConfigSobreposicaoEventos());
        // A null administrator password becomes SQL NULL; any string, including an empty one, is
        // stored as given.
        if (dado.getSenhaAdministrador() != null) {
            ps.setString(i++, dado.getSenhaAdministrador());
        } else
            ps.setNull(i++, Types.VARCHAR);

        // The condominium id is the last placeholder and ties the row to its condominium. A null
        // condominio throws NullPointerException here, before the statement runs.
        ps.setLong(i++, dado.getCondominio().getId());

        // Logs the SQL text with its ? placeholders, not the bound values, to standard output.
        System.out.println("SQL:" + sql);

        // The update count is ignored, so the method returns normally whatever row count the
        // INSERT reports.
        ps.executeUpdate();

        ps.close();

    }

    /**
     * Loads the main configuracoes row for the entity's id and condominium. The query has LIMIT 1,
     * so the loop body runs at most once. When nothing matches, the fresh ConfiguracaoEntity
     * created before the loop is returned as is. Callers therefore get an empty object rather than
     * null and must inspect its fields to tell a miss from a hit. Only the main columns are
     * filled; section data needs the separate buscarConfig calls.
     */
    @Override
    public ConfiguracaoEntity buscarPorId(Connection conn, ConfiguracaoEntity dado) throws SQLException {
        String sql = "Select * from configuracoes where id = ? and fk_condominio_id = ? LIMIT 1";
        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;

        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());

        // Prints the PreparedStatement's toString; whether that includes bound values depends on
        // the JDBC driver.
        System.out.println("SQL:" + ps);

        ResultSet rs = ps.executeQuery();
        ConfiguracaoEntity configuracao = new ConfiguracaoEntity();

        while (rs.next()) {
            configuracao = montaObjeto(rs, null);
        }

        rs.close();
        ps.close();

        return configuracao;
    }

    /**
     * Rewrites every column of the main row matched by id and condominium. The binding sequence
     * mirrors criar without the leading id, and the WHERE keys are appended as the last two
     * placeholders. Like criar, it forces status to ATIVO and replaces a null baud rate with
     * TAXA_115200 in both the row and the entity. If no row matches, executeUpdate affects nothing
     * and the method still returns normally.
     */
    @Override
    public void alterar(Connection conn, ConfiguracaoEntity dado) throws SQLException {
        String sql = "Update configuracoes set data_registro = ?, status = ?, " +
                "config_buzzer_mip = ?, config_buzzer_dispositivos = ?, config_intervalo_leitura_chaveiro_tag = ?, " +
                "config_baudrate = ?, config_mensagem_descanso = ?, config_intertravamento = ?, " +
                "config_tempo_exibicao_eventos = ?, " +
                "config_sobreposicao_eventos = ?, config_senha_admin = ? where id = ? and fk_condominio_id = ?;";

        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;

        // dataRegistro is required here as well; it overwrites the stored registration date with
        // whatever the entity now holds.
        ps.setTimestamp(i++, new java.sql.Timestamp(dado.getDataRegistro().getTime()));
        ps.setInt(i++, StatusSistema.ATIVO.getValor());
        if (dado.getConfigBuzzerMip() != null) {
            ps.setBoolean(i++, dado.getConfigBuzzerMip().ordinal() == 1);
        } else
            ps.setNull(i++, Types.BOOLEAN);
        if (dado.getConfigBuzzerDispositivo() != null) {
            ps.setBoolean(i++, dado.getConfigBuzzerDispositivo().ordinal() == 1);
        } else
            ps.setNull(i++, Types.BOOLEAN);
        if (dado.getConfigIntervaloLeituraTag() >= 0) {
            ps.setInt(i++, dado.getConfigIntervaloLeituraTag());
        } else
            ps.setNull(i++, Types.INTEGER);
        if (dado.getConfigTaxaComunicacao() != null) {
            ps.setInt(i++, dado.getConfigTaxaComunicacao().getValor());
        } else {
            ps.setInt(i++, TaxaComunicacao.TAXA_115200.getValor());
            dado.setConfigTaxaComunicacao(TaxaComunicacao.TAXA_115200);
        }
        if (dado.getConfigMensagemDescanso() != null) {
            ps.setString(i++, dado.getConfigMensagemDescanso());
        } else
            ps.setNull(i++, Types.VARCHAR);
        ps.setBoolean(i++, dado.isConfigIntertravamento());
        if (dado.getConfigTempoExibicaoEventos() >= 0) {
            ps.setInt(i++, dado.getConfigTempoExibicaoEventos());
        } else
            ps.setNull(i++, Types.INTEGER);
        ps.setBoolean(i++, dado.isConfigSobreposicaoEventos());
        if (dado.getSenhaAdministrador() != null) {
            ps.setString(i++, dado.getSenhaAdministrador());
        } else
            ps.setNull(i++, Types.VARCHAR);

        // The WHERE keys come last because they follow all SET placeholders in the SQL text.
        // Swapping these two lines would compare id against the condominium id and match a
        // different row or none.
        ps.setLong(i++, dado.getId());
        ps.setLong(i, dado.getCondominio().getId());

        System.out.println("SQL:" + sql);

        ps.executeUpdate();

        ps.close();

    }

    /**
     * Removes the main row and the rows of ten section tables that carry this id and condominium,
     * using one prepared statement holding eleven DELETEs. Each DELETE has its own pair of
     * placeholders, so the code binds (id, condominium id) eleven times, in the same order as the
     * tables appear in the string. Adding or removing a table means adding or removing exactly one
     * pair. The driver must accept several statements in a single call for this string to run.
     */
    @Override
    public void apagar(Connection conn, ConfiguracaoEntity dado) throws SQLException {
        String sql = "Delete from configuracoes where id=? and fk_condominio_id = ?; " +
                " Delete from configuracoes_labels where id=? and fk_condominio_id = ?; " +
                " Delete from configuracoes_panico where id=? and fk_condominio_id = ?; " +
                "Delete from configuracoes_porteiro_alerta where id=? and fk_condominio_id = ?; " +
                "Delete from configuracoes_rede_ipv4 where id=? and fk_condominio_id = ?; " +
                "Delete from configuracoes_rede_ipv6 where id=? and fk_condominio_id = ?; " +
                "Delete from configuracoes_rede_mqtt where id=? and fk_condominio_id = ?; " +
                "Delete from configuracoes_rede_sntp where id=? and fk_condominio_id = ?; " +
                "Delete from configuracoes_sensor_porta_aberta where id=? and fk_condominio_id = ?; " +
                "Delete from configuracoes_teclas_mip where id=? and fk_condominio_id = ?; " +
                "Delete from configuracoes_tempo_fechadura where id=? and fk_condominio_id = ?;";
        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;
        // Pair 1 of 11 is for configuracoes. The pairs that follow are, in string order: labels,
        // panico, porteiro_alerta, rede_ipv4, rede_ipv6, rede_mqtt, rede_sntp,
        // sensor_porta_aberta, teclas_mip and tempo_fechadura.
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

        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());

        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());


        System.out.println("SQL:" + ps);

        // The return value is not checked, so deleting a configuration that has no rows in some or
        // all of the tables still returns normally.
        ps.executeUpdate();

        ps.close();
    }


    /**
     * Builds a ConfiguracaoEntity from the cursor's current row of configuracoes; the caller must
     * already have moved the cursor onto a row with rs.next(). Each call makes a new entity, so
     * nothing carries over between rows.
     */
    @Override
    public ConfiguracaoEntity montaObjeto(ResultSet rs, List<CamposEnum> campos) throws SQLException {
        ConfiguracaoEntity configuracao = new ConfiguracaoEntity();

        boolean campo = campos == null || campos.isEmpty();

        configuracao.setId(rs.getLong("id"));

        // The status column name comes from CamposEnum.CAMPO_STATUS rather than a literal, and the
        // int is turned into an enum value by the entity's own getStatus(int).
        configuracao.setStatus(configuracao.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));

        // For the reads below, JDBC returns false for a NULL boolean and 0 for a NULL int. NULLs
        // stored by criar for a missing buzzer, a negative tag interval or a negative event time
        // therefore come back as false or 0, not as null or a negative number. The baud rate goes
        // through taxaPorValor: a stored number that matches no TaxaComunicacao constant yields
        // null, and the next criar or alterar would then store TAXA_115200 in its place.
        configuracao.setDataRegistro(rs.getTimestamp("data_registro"));

        //STATUS buzzer MIP
        configuracao.setConfigBuzzerMip(Configuracao.StatusBuzzer.getStatusBuzzer(rs.getBoolean("config_buzzer_mip")));

        //STATUS buzzer dispositivos
        configuracao.setConfigBuzzerDispositivo(Configuracao.StatusBuzzer.getStatusBuzzer(rs.getBoolean("config_buzzer_dispositivos")));

        //INTERVALO leitura chaveiro tag
        configuracao.setConfigIntervaloLeituraTag(rs.getInt("config_intervalo_leitura_chaveiro_tag"));
        //TAXA comunicacao
        configuracao.setConfigTaxaComunicacao(taxaPorValor(rs.getInt("config_baudrate")));
        //MENSAGEM REPOUSO
        configuracao.setConfigMensagemDescanso(rs.getString("config_mensagem_descanso"));
        //INTERTRAVAMENTO
        configuracao.setConfigIntertravamento(rs.getBoolean("config_intertravamento"));
        //TEMPO de exibicao
        configuracao.setConfigTempoExibicaoEventos(rs.getInt("config_tempo_exibicao_eventos"));
        //SOBREPOSICAO eventos
        configuracao.setConfigSobreposicaoEventos(rs.getBoolean("config_sobreposicao_eventos"));
        //SENHA do administrador MIP
        configuracao.setSenhaAdministrador(rs.getString("config_senha_admin"));

        // Only the foreign key is known from this row, so the condominium is a stub carrying just
        // its id, not loaded from its own table.
        CondominioEntity condominio = new CondominioEntity();

        condominio.setId(rs.getLong("fk_condominio_id"));

        configuracao.setCondominio(condominio);

        return configuracao;
    }

    /**
     * Maps a stored baud number back to its TaxaComunicacao constant by scanning values() in
     * declaration order and returning the first whose getValor equals valor; if two constants
     * shared a value, the earlier one would win. Returns null when no constant matches, including
     * the 0 read from a NULL column unless some constant has the value 0.
     */
    private static TaxaComunicacao taxaPorValor(int valor) {
        for (TaxaComunicacao taxa : TaxaComunicacao.values()) {
            if (taxa.getValor() == valor) {
                return taxa;
            }
        }
        return null;
    }

    //Config Label
    public void criarConfigLabel(Connection conn, ConfiguracaoEntity dado) throws SQLException {
        // Inserts the labels row. The five label texts are read from the entity with
        // getConfigLabel for NIVEL_1 to NIVEL_4 and APARTAMENTO. Each lookup is dereferenced with
        // getRotulo, so all five must be present. Status is forced to ATIVO, and the id and date
        // come from the main entity, not from the Rotulo objects.
        String sql = "INSERT INTO configuracoes_labels(id, data_registro, status, label_valor_nivel1, label_valor_nivel2, label_valor_nivel3, label_valor_nivel4, label_valor_apartamento, label_valor_bloco, label_valor_andar, fk_condominio_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) ";

        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;

        ps.setLong(i++, dado.getId());
        ps.setTimestamp(i++, new java.sql.Timestamp(dado.getDataRegistro().getTime()));
        ps.setInt(i++, StatusSistema.ATIVO.getValor());
        ps.setString(i++, dado.getConfigLabel(RotuloOpcao.NIVEL_1).getRotulo());
        ps.setString(i++, dado.getConfigLabel(RotuloOpcao.NIVEL_2).getRotulo());
        ps.setString(i++, dado.getConfigLabel(RotuloOpcao.NIVEL_3).getRotulo());
        ps.setString(i++, dado.getConfigLabel(RotuloOpcao.NIVEL_4).getRotulo());
        ps.setString(i++, dado.getConfigLabel(RotuloOpcao.APARTAMENTO).getRotulo());
        // The bloco and andar columns are written as empty strings on every insert; nothing from
        // the entity goes into them.
        ps.setString(i++, "");
        ps.setString(i++, "");
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ps.executeUpdate();

        ps.close();
    }

    /**
     * Fetches the labels row for the entity's id and condominium. It returns a blank
     * ConfiguracaoEntity when none matches, just as buscarPorId does.
     */
    public ConfiguracaoEntity buscarConfigLabel(Connection conn, ConfiguracaoEntity dado) throws SQLException {
        String sql = "Select * from configuracoes_labels where id = ? and fk_condominio_id = ? LIMIT 1";
        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;

        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ResultSet rs = ps.executeQuery();
        ConfiguracaoEntity configuracao = new ConfiguracaoEntity();

        while (rs.next()) {
            configuracao = montaObjetoLabel(rs, null);
        }

        rs.close();
        ps.close();

        return configuracao;
    }

    /**
     * Updates all label columns of the matching row. bloco and andar are overwritten with empty
     * strings each time, so any other text placed in those columns is cleared by this call.
     */
    public void alterarConfigLabel(Connection conn, ConfiguracaoEntity dado) throws SQLException {
        String sql = "Update configuracoes_labels set data_registro = ?, status = ?, " +
                "label_valor_nivel1 = ?, label_valor_nivel2 = ?, label_valor_nivel3 = ?, label_valor_nivel4 = ?, " +
                "label_valor_apartamento = ?, label_valor_bloco = ?, label_valor_andar = ? " +
                "where id = ? and fk_condominio_id = ?; ";

        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;

        ps.setTimestamp(i++, new java.sql.Timestamp(dado.getDataRegistro().getTime()));
        ps.setInt(i++, StatusSistema.ATIVO.getValor());
        ps.setString(i++, dado.getConfigLabel(RotuloOpcao.NIVEL_1).getRotulo());
        ps.setString(i++, dado.getConfigLabel(RotuloOpcao.NIVEL_2).getRotulo());
        ps.setString(i++, dado.getConfigLabel(RotuloOpcao.NIVEL_3).getRotulo());
        ps.setString(i++, dado.getConfigLabel(RotuloOpcao.NIVEL_4).getRotulo());
        ps.setString(i++, dado.getConfigLabel(RotuloOpcao.APARTAMENTO).getRotulo());
        //TODO BLOCO
        ps.setString(i++, "");
        //TODO ANDAR
        ps.setString(i++, "");

        // The WHERE clause uses the main entity's id, the same key criarConfigLabel inserted with.
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ps.executeUpdate();

        ps.close();
    }

    /**
     * Turns a labels row into a ConfiguracaoEntity whose label map holds one Rotulo per option
     * returned by RotuloOpcao.getRotulos(). The column for each option is found by building a
     * CamposEnum constant name from the option name, so every option needs a matching CamposEnum
     * entry; otherwise valueOf throws IllegalArgumentException. Every Rotulo takes the row's
     * registration date.
     */
    public ConfiguracaoEntity montaObjetoLabel(ResultSet rs, List<CamposEnum> campos) throws SQLException {
        ConfiguracaoEntity configuracao = new ConfiguracaoEntity();

        boolean campo = campos == null || campos.isEmpty();

        configuracao.setId(rs.getLong("id"));

        configuracao.setDataRegistro(rs.getTimestamp("data_registro"));

        configuracao.setStatus(configuracao.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));

        // The map comes from the freshly built entity. Whatever entries a new ConfiguracaoEntity
        // starts with are updated in place, and options not yet in it get new Rotulo objects.
        Map<RotuloOpcao, Rotulo> rotulos = configuracao.getConfigLabels();

        for (RotuloOpcao rotulo : RotuloOpcao.getRotulos()) {
            // For example, for NIVEL_1 the lookup name is CAMPO_ROTULO_NIVEL_1, and that
            // constant's getCampo() gives the column read with getString.
            if (rotulos.containsKey(rotulo)) {
                //atualiza rotulo e data registro
                rotulos.get(rotulo).setRotulo(rs.getString(CamposEnum.valueOf(("CAMPO_ROTULO_" + rotulo.name())).getCampo()));
                rotulos.get(rotulo).setDataRegistro(configuracao.getDataRegistro());
            } else {
                Rotulo label = new Rotulo();
                label.setIdentificadorLabel(rotulo);
                label.setRotulo(rs.getString(CamposEnum.valueOf(("CAMPO_ROTULO_" + rotulo.name())).getCampo()));
                label.setDataRegistro(configuracao.getDataRegistro());
                rotulos.put(rotulo, label);
            }
        }

        configuracao.setConfigLabels(rotulos);

        CondominioEntity condominio = new CondominioEntity();

        condominio.setId(rs.getLong("fk_condominio_id"));

        configuracao.setCondominio(condominio);

        return configuracao;
    }

    //Config Panico
    public void criarConfigPanico(Connection conn, ConfiguracaoEntity dado) throws SQLException {
        // Inserts the panic row using the Panico object's own id and registration date rather than
        // the main entity's. getConfigPanico() and its date must therefore be set before calling;
        // unlike alterarConfigPanico, no date fallback happens here. Enum settings are stored
        // three ways (through getValor, through toString and through ordinal), and each is decoded
        // by the matching reader in montaObjetoPanico.
        String sql = "INSERT INTO configuracoes_panico(id, data_registro, status, digito_panico, controle_rf_tempo_acionamento, controle_rf_digito_acionamento, chaveiro_tag_tempo_acionamento, chaveiro_tag_quantidade_leitura, saida_ativacao, aviso_sonoro, desativacao_panico, fk_condominio_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) ";

        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;

        ps.setLong(i++, dado.getConfigPanico().getId());
        ps.setTimestamp(i++, new java.sql.Timestamp(dado.getConfigPanico().getDataRegistro().getTime()));
        ps.setInt(i++, StatusSistema.ATIVO.getValor());
        ps.setInt(i++, dado.getConfigPanico().getDigitoPanico().getValor());
        ps.setInt(i++, dado.getConfigPanico().getTempoAcionamento().getValor());
        ps.setInt(i++, dado.getConfigPanico().getTeclaAtivacao().getValor());
        ps.setInt(i++, dado.getConfigPanico().getTempoAcionamentoTag().getValor());
        ps.setBoolean(i++, dado.getConfigPanico().isPanicoPorQuantidadeDeLeitura());
        // saida_ativacao is read back with SaidaAtivacaoPanico.valueOf, so the text written here
        // must equal a constant's name for later fetches to work.
        ps.setString(i++, dado.getConfigPanico().getSaidaAtivacao().toString());
        // aviso_sonoro and desativacao_panico hold enum ordinals. Inserting, removing or
        // reordering constants in those enums changes what existing rows decode to.
        ps.setInt(i++, dado.getConfigPanico().getAvisoSonoro().ordinal());
        ps.setInt(i++, dado.getConfigPanico().getDesativacaoPanico().ordinal());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ps.executeUpdate();

        ps.close();
    }

    /**
     * Fetches the panic row by the main entity's id and condominium. montaObjetoPanico copies the
     * row id into both the entity and its Panico, so an entity returned here can be passed
     * straight to alterarConfigPanico, whose WHERE clause uses the Panico id.
     */
    public ConfiguracaoEntity buscarConfigPanico(Connection conn, ConfiguracaoEntity dado) throws SQLException {
        String sql = "Select * from configuracoes_panico where id = ? and fk_condominio_id = ? LIMIT 1";
        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;

        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ResultSet rs = ps.executeQuery();
        ConfiguracaoEntity configuracao = new ConfiguracaoEntity();

        while (rs.next()) {
            configuracao = montaObjetoPanico(rs, null);
        }

        rs.close();
        ps.close();

        return configuracao;
    }

    /**
     * Rewrites the panic row matched by the Panico id and condominium, with the same value
     * bindings as criarConfigPanico.
     */
    public void alterarConfigPanico(Connection conn, ConfiguracaoEntity dado) throws SQLException {
        String sql = "Update configuracoes_panico set data_registro = ?, status = ?, " +
                "digito_panico = ?, " +
                "controle_rf_tempo_acionamento = ?, " +
                "controle_rf_digito_acionamento = ?, " +
                "chaveiro_tag_tempo_acionamento = ?, " +
                "chaveiro_tag_quantidade_leitura = ?, " +
                "saida_ativacao = ?, " +
                "aviso_sonoro = ?, " +
                "desativacao_panico = ? where id = ? and fk_condominio_id = ?; ";

        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;

        // A Panico without a date borrows the main entity's date. That date is stored into the
        // Panico itself, so the caller's object changes too.
        if (dado.getConfigPanico().getDataRegistro() == null) {
            dado.getConfigPanico().setDataRegistro(dado.getDataRegistro());
        }
        ps.setTimestamp(i++, new java.sql.Timestamp(dado.getConfigPanico().getDataRegistro().getTime()));
        ps.setInt(i++, StatusSistema.ATIVO.getValor());
        ps.setInt(i++, dado.getConfigPanico().getDigitoPanico().getValor());
        ps.setInt(i++, dado.getConfigPanico().getTempoAcionamento().getValor());
        ps.setInt(i++, dado.getConfigPanico().getTeclaAtivacao().getValor());
        ps.setInt(i++, dado.getConfigPanico().getTempoAcionamentoTag().getValor());
        ps.setBoolean(i++, dado.getConfigPanico().isPanicoPorQuantidadeDeLeitura());
        ps.setString(i++, dado.getConfigPanico().getSaidaAtivacao().toString());
        ps.setInt(i++, dado.getConfigPanico().getAvisoSonoro().ordinal());
        ps.setInt(i++, dado.getConfigPanico().getDesativacaoPanico().ordinal());

        ps.setLong(i++, dado.getConfigPanico().getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ps.executeUpdate();

        ps.close();
    }

    /**
     * Turns a panic row into a ConfiguracaoEntity holding a new Panico. The entity and the Panico
     * get the same id, date and status from the row.
     */
    public ConfiguracaoEntity montaObjetoPanico(ResultSet rs, List<CamposEnum> campos) throws SQLException {
        ConfiguracaoEntity configuracao = new ConfiguracaoEntity();

        boolean campo = campos == null || campos.isEmpty();

        configuracao.setId(rs.getLong("id"));

        configuracao.setDataRegistro(rs.getTimestamp("data_registro"));

        configuracao.setStatus(configuracao.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));

        // Integer columns read as 0 when NULL before they reach the enum lookups below.
        // saida_ativacao goes through valueOf, which throws IllegalArgumentException for text that
        // names no constant and NullPointerException for NULL. The RF and tag activation times are
        // decoded with the same TempoAcionamento lookup, so they share one value set.
        Panico panico = new Panico();

        panico.setId(rs.getLong("id"));
        panico.setDataRegistro(configuracao.getDataRegistro());
        panico.setStatus(panico.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));

        //AVISO SONORO
        panico.setAvisoSonoro(Panico.Status.getStatus(rs.getInt("aviso_sonoro")));
        //DESATIVACAO PANICO
        panico.setDesativacaoPanico(Panico.DesativacaoPanico.getDesativacaoPanico(rs.getInt("desativacao_panico")));
        //DIGITO PANICO
        panico.setDigitoPanico(Panico.DigitoPanico.getDigitoPanico(rs.getInt("digito_panico")));
        //SAIDA ATIVACAO
        panico.setSaidaAtivacao(Panico.SaidaAtivacaoPanico.valueOf(rs.getString("saida_ativacao")));
        //TECLA ATIVACAO PANICO
        panico.setTeclaAtivacao(TeclaAtivacaoPanico.getTeclaAtivacaoPanico(rs.getInt("controle_rf_digito_acionamento")));
        //TEMPO ACIONAMENTO
        panico.setTempoAcionamento(TempoAcionamento.getTempoAcionamento(rs.getInt("controle_rf_tempo_acionamento")));
        //TEMPO ACIONAMENTO TAG
        panico.setTempoAcionamentoTag(TempoAcionamento.getTempoAcionamento(rs.getInt("chaveiro_tag_tempo_acionamento")));
        //QUANTIDADES DE LEITURAS
        panico.setPanicoPorQuantidadeDeLeitura(rs.getBoolean("chaveiro_tag_quantidade_leitura"));

        configuracao.setConfigPanico(panico);

        CondominioEntity condominio = new CondominioEntity();

        condominio.setId(rs.getLong("fk_condominio_id"));

        configuracao.setCondominio(condominio);

        return configuracao;
    }

    //Config Porteiro Alerta
    public void criarConfigPorteiroAlerta(Connection conn, ConfiguracaoEntity dado) throws SQLException {
        // Inserts the doorman-alert row keyed by the main entity's id. The registration date comes
        // from the PorteiroAlerta object and must be set there, since there is no fallback on
        // insert. Start and end times are optional and stored as full timestamps, date part
        // included. tempo_intermitencia uses getValor, forma_desativacao the ordinal, and
        // saida_ativacao the constant text.
        String sql = "INSERT INTO configuracoes_porteiro_alerta(id, data_registro, status, hora_inicio, hora_fim, tempo_intermitencia, forma_desativacao, saida_ativacao, fk_condominio_id ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ? ) ";

        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;

        ps.setLong(i++, dado.getId());
        ps.setTimestamp(i++, new java.sql.Timestamp(dado.getConfigPorteiroAlerta().getDataRegistro().getTime()));
        ps.setInt(i++, StatusSistema.ATIVO.getValor());
        if (dado.getConfigPorteiroAlerta().getHoraInicio() != null) {
            ps.setTimestamp(i++, new java.sql.Timestamp(dado.getConfigPorteiroAlerta().getHoraInicio().getTime()));
        } else
            ps.setNull(i++, Types.TIMESTAMP);
        if (dado.getConfigPorteiroAlerta().getHoraFim() != null) {
            ps.setTimestamp(i++, new java.sql.Timestamp(dado.getConfigPorteiroAlerta().getHoraFim().getTime()));
        } else
            ps.setNull(i++, Types.TIMESTAMP);
        ps.setInt(i++, dado.getConfigPorteiroAlerta().getTempoIntermitencia().getValor());
        ps.setInt(i++, dado.getConfigPorteiroAlerta().getDesativacao().ordinal());
        // This text must match a SaidaAtivacao constant name because montaObjetoPorteiroAlerta
        // decodes it with valueOf.
        ps.setString(i++, dado.getConfigPorteiroAlerta().getSaidaAtivacao().toString());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ps.executeUpdate();

        ps.close();
    }

    /**
     * Fetches the alert row; an empty ConfiguracaoEntity comes back when nothing matches.
     */
    public ConfiguracaoEntity buscarConfigPorteiroAlerta(Connection conn, ConfiguracaoEntity dado) throws SQLException {
        String sql = "Select * from configuracoes_porteiro_alerta where id = ? and fk_condominio_id = ? LIMIT 1";
        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;

        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ResultSet rs = ps.executeQuery();
        ConfiguracaoEntity configuracao = new ConfiguracaoEntity();

        while (rs.next()) {
            configuracao = montaObjetoPorteiroAlerta(rs, null);
        }

        rs.close();
        ps.close();

        return configuracao;
    }

    /**
     * Rewrites the alert row matched by the main id and condominium. Unlike panic, the key here is
     * the main entity's id, not an id on the section object.
     */
    public void alterarConfigPorteiroAlerta(Connection conn, ConfiguracaoEntity dado) throws SQLException {
        String sql = "Update configuracoes_porteiro_alerta set data_registro = ?, status = ?, " +
                "hora_inicio = ?, " +
                "hora_fim = ?, " +
                "tempo_intermitencia = ?, " +
                "forma_desativacao = ?, " +
                "saida_ativacao = ? " +
                "where id = ? and fk_condominio_id = ?; ";

        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;

        // An undated PorteiroAlerta borrows the main entity's date, and keeps it afterwards.
        if (dado.getConfigPorteiroAlerta().getDataRegistro() == null) {
            dado.getConfigPorteiroAlerta().setDataRegistro(dado.getDataRegistro());
        }
        ps.setTimestamp(i++, new java.sql.Timestamp(dado.getConfigPorteiroAlerta().getDataRegistro().getTime()));
        ps.setInt(i++, StatusSistema.ATIVO.getValor());
        if (dado.getConfigPorteiroAlerta().getHoraInicio() != null) {
            ps.setTimestamp(i++, new java.sql.Timestamp(dado.getConfigPorteiroAlerta().getHoraInicio().getTime()));
        } else
            ps.setNull(i++, Types.TIMESTAMP);
        if (dado.getConfigPorteiroAlerta().getHoraFim() != null) {
            ps.setTimestamp(i++, new java.sql.Timestamp(dado.getConfigPorteiroAlerta().getHoraFim().getTime()));
        } else
            ps.setNull(i++, Types.TIMESTAMP);
        ps.setInt(i++, dado.getConfigPorteiroAlerta().getTempoIntermitencia().getValor());
        ps.setInt(i++, dado.getConfigPorteiroAlerta().getDesativacao().ordinal());
        ps.setString(i++, dado.getConfigPorteiroAlerta().getSaidaAtivacao().toString());
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ps.executeUpdate();

        ps.close();
    }

    /**
     * Turns an alert row into a ConfiguracaoEntity holding a new PorteiroAlerta. Only the time of
     * day of hora_inicio and hora_fim is kept: each is read with getTime, its hour and minute are
     * copied onto a Calendar set to the current moment, and seconds are set to 0. For example, a
     * stored 22:30:45 read on any day yields that day's date at 22:30:00, with milliseconds left
     * as those of the current instant. NULL columns stay null.
     */
    public ConfiguracaoEntity montaObjetoPorteiroAlerta(ResultSet rs, List<CamposEnum> campos) throws SQLException {
        ConfiguracaoEntity configuracao = new ConfiguracaoEntity();

        boolean campo = campos == null || campos.isEmpty();

        configuracao.setId(rs.getLong("id"));

        configuracao.setDataRegistro(rs.getTimestamp("data_registro"));

        configuracao.setStatus(configuracao.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));

        PorteiroAlerta porteiroAlerta = new PorteiroAlerta();
        //DESATIVACAO
        porteiroAlerta.setDesativacao(PorteiroAlerta.FormaDesativacao.getFormaDesativacao(rs.getInt("forma_desativacao")));
        //HORA INICIO
        if (rs.getTime("hora_inicio") != null) {
            // Calendar.getInstance uses the default time zone, so the hour copied out is the hour
            // in that zone.
            Calendar horaInicioBanco = Calendar.getInstance();
            horaInicioBanco.setTime(rs.getTime("hora_inicio"));
            Calendar horaInicio = Calendar.getInstance();
            horaInicio.set(Calendar.HOUR_OF_DAY, horaInicioBanco.get(Calendar.HOUR_OF_DAY));
            horaInicio.set(Calendar.MINUTE, horaInicioBanco.get(Calendar.MINUTE));
            horaInicio.set(Calendar.SECOND, 0);
            porteiroAlerta.setHoraInicio(horaInicio.getTime());
        } else
            porteiroAlerta.setHoraInicio(null);
        //HORA FIM
        if (rs.getTime("hora_fim") != null) {
            Calendar horaFimBanco = Calendar.getInstance();
            horaFimBanco.setTime(rs.getTime("hora_fim"));
            Calendar horaFim = Calendar.getInstance();
            horaFim.set(Calendar.HOUR_OF_DAY, horaFimBanco.get(Calendar.HOUR_OF_DAY));
            horaFim.set(Calendar.MINUTE, horaFimBanco.get(Calendar.MINUTE));
            horaFim.set(Calendar.SECOND, 0);
            porteiroAlerta.setHoraFim(horaFim.getTime());
        } else
            porteiroAlerta.setHoraFim(null);
        //SAIDA ATIVACAO
        porteiroAlerta.setSaidaAtivacao(PorteiroAlerta.SaidaAtivacao.valueOf(rs.getString("saida_ativacao")));
        //TEMPO INTERMITENCIA
        porteiroAlerta.setTempoIntermitencia(PorteiroAlerta.TempoIntermitencia.getTempoIntermitencia(rs.getInt("tempo_intermitencia")));

        // The alert takes the row's registration date through the entity, which read it a few
        // lines above.
        porteiroAlerta.setDataRegistro(configuracao.getDataRegistro());
        //Sobrepor informacoes de Porteiro Alerta
        configuracao.setConfigPorteiroAlerta(porteiroAlerta);

        CondominioEntity condominio = new CondominioEntity();

        condominio.setId(rs.getLong("fk_condominio_id"));

        configuracao.setCondominio(condominio);

        return configuracao;
    }

    //Config Sensor Porta Aberta
    public void criarConfigSensorPortaAberta(Connection conn, ConfiguracaoEntity dado) throws SQLException {
        // Inserts the door-open-sensor row using the SaidaEscolhida-keyed map. SAIDA_1 supplies
        // the date and tempo_sensor1, and SAIDA_2 supplies tempo_sensor2, so both entries must
        // exist. A missing SAIDA_1 date is filled from the main entity and written back into that
        // Saida. The row id is the main entity's id.
        String sql = "INSERT INTO configuracoes_sensor_porta_aberta(id, data_registro, status, tempo_sensor1, tempo_sensor2, fk_condominio_id ) VALUES (?, ?, ?, ?, ?, ? ) ";


        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;

        ps.setLong(i++, dado.getId());
        if (dado.getConfigTempoSensorPortaAberta().get(SaidaEscolhida.SAIDA_1).getDataRegistro() == null) {
            dado.getConfigTempoSensorPortaAberta().get(SaidaEscolhida.SAIDA_1).setDataRegistro(dado.getDataRegistro());
        }
        ps.setTimestamp(i++, new java.sql.Timestamp(dado.getConfigTempoSensorPortaAberta().get(SaidaEscolhida.SAIDA_1).getDataRegistro().getTime()));
        ps.setInt(i++, StatusSistema.ATIVO.getValor());
        ps.setInt(i++, dado.getConfigTempoSensorPortaAberta().get(SaidaEscolhida.SAIDA_1).getTempoAtivo());
        ps.setInt(i++, dado.getConfigTempoSensorPortaAberta().get(SaidaEscolhida.SAIDA_2).getTempoAtivo());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ps.executeUpdate();

        ps.close();
    }

    /**
     * Fetches the sensor row by the main id and condominium, or returns an empty entity when none
     * matches.
     */
    public ConfiguracaoEntity buscarConfigSensorPortaAberta(Connection conn, ConfiguracaoEntity dado) throws SQLException {
        String sql = "Select * from configuracoes_sensor_porta_aberta where id = ? and fk_condominio_id = ? LIMIT 1";
        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;

        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ResultSet rs = ps.executeQuery();
        ConfiguracaoEntity configuracao = new ConfiguracaoEntity();

        while (rs.next()) {
            configuracao = montaObjetoSensorPortaAberta(rs, null);
        }

        rs.close();
        ps.close();

        return configuracao;
    }

    /**
     * Updates both sensor times. The WHERE id comes from the SAIDA_1 entry rather than from the
     * main entity. montaObjetoSensorPortaAberta gives both Saida objects the row id, so a fetched
     * entity supplies the right key.
     */
    public void alterarConfigSensorPortaAberta(Connection conn, ConfiguracaoEntity dado) throws SQLException {
        String sql = "Update configuracoes_sensor_porta_aberta set data_registro = ?, status = ?, " +
                "tempo_sensor1 = ?, " +
                "tempo_sensor2 = ? where id = ? and fk_condominio_id = ?; ";

        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;

        if (dado.getConfigTempoSensorPortaAberta().get(SaidaEscolhida.SAIDA_1).getDataRegistro() == null) {
            dado.getConfigTempoSensorPortaAberta().get(SaidaEscolhida.SAIDA_1).setDataRegistro(dado.getDataRegistro());
        }
        ps.setTimestamp(i++, new java.sql.Timestamp(dado.getConfigTempoSensorPortaAberta().get(SaidaEscolhida.SAIDA_1).getDataRegistro().getTime()));
        ps.setInt(i++, StatusSistema.ATIVO.getValor());
        ps.setInt(i++, dado.getConfigTempoSensorPortaAberta().get(SaidaEscolhida.SAIDA_1).getTempoAtivo());
        ps.setInt(i++, dado.getConfigTempoSensorPortaAberta().get(SaidaEscolhida.SAIDA_2).getTempoAtivo());

        ps.setLong(i++, dado.getConfigTempoSensorPortaAberta().get(SaidaEscolhida.SAIDA_1).getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ps.executeUpdate();

        ps.close();
    }

    /**
     * Splits one sensor row into two Saida objects: SAIDA_1 with tempo_sensor1 and SAIDA_2 with
     * tempo_sensor2. Both carry the row's id, date and status, and each is handed to
     * setConfigTempoSensorPortaAberta in turn. A NULL time reads as 0.
     */
    public ConfiguracaoEntity montaObjetoSensorPortaAberta(ResultSet rs, List<CamposEnum> campos) throws SQLException {
        ConfiguracaoEntity configuracao = new ConfiguracaoEntity();

        boolean campo = campos == null || campos.isEmpty();

        configuracao.setId(rs.getLong("id"));

        configuracao.setDataRegistro(rs.getTimestamp("data_registro"));

        configuracao.setStatus(configuracao.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));

        //SAIDA 1
        Saida saida = new Saida();
        saida.setDataRegistro(rs.getTimestamp("data_registro"));
        saida.setId(rs.getLong("id"));
        saida.setStatus(configuracao.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));
        saida.setSaida(SaidaEscolhida.SAIDA_1);
        saida.setTempoAtivo(rs.getInt("tempo_sensor1"));
        //Sobrepor informacoes da Saida
        configuracao.setConfigTempoSensorPortaAberta(saida);

        //SAIDA 2
        saida = new Saida();
        saida.setDataRegistro(rs.getTimestamp("data_registro"));
        saida.setId(rs.getLong("id"));
        saida.setStatus(configuracao.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));
        saida.setSaida(SaidaEscolhida.SAIDA_2);
        saida.setTempoAtivo(rs.getInt("tempo_sensor2"));
        //Sobrepor informacoes da Saida
        configuracao.setConfigTempoSensorPortaAberta(saida);

        CondominioEntity condominio = new CondominioEntity();

        condominio.setId(rs.getLong("fk_condominio_id"));

        configuracao.setCondominio(condominio);

        return configuracao;
    }

    //Config Teclas MIP
    public void criarConfigTeclasMip(Connection conn, ConfiguracaoEntity dado) throws SQLException {
        // Inserts the MIP key row, which holds, for each of the five keys, the output
        // (saida_teclaN) and the linked device id (teclaN_dispositivo_id), keyed by the main
        // entity's id. The date comes from key 1 when that key exists and has one; otherwise it
        // comes from the main entity, and unlike alterar this fallback is not written back. Every
        // key from TECLA_ACIONAMENTO_1 to 5 is dereferenced further down, so all five must be in
        // the map.
        String sql = "INSERT INTO configuracoes_teclas_mip(id, data_registro, status, saida_tecla1, saida_tecla2, saida_tecla3, saida_tecla4, saida_tecla5, tecla1_dispositivo_id, tecla2_dispositivo_id, tecla3_dispositivo_id, tecla4_dispositivo_id, tecla5_dispositivo_id, fk_condominio_id ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) ";


        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;

        ps.setLong(i++, dado.getId());
        if (dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_1) != null && dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_1).getDataRegistro() != null) {
            ps.setTimestamp(i++, new java.sql.Timestamp(dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_1).getDataRegistro().getTime()));
        } else {
            ps.setTimestamp(i++, new java.sql.Timestamp(dado.getDataRegistro().getTime()));
        }
        ps.setInt(i++, StatusSistema.ATIVO.getValor());
        // An output without a SaidaDispositivo is stored as NULL; otherwise its getValor number is
        // stored. On reading, NULL becomes 0 before getSaidaDispositivo sees it.
        if (dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_1).getIdentificadorSaida() != null) {
            ps.setInt(i++, dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_1).getIdentificadorSaida().getValor());
        } else
            ps.setNull(i++, Types.INTEGER);
        if (dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_2).getIdentificadorSaida() != null) {
            ps.setInt(i++, dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_2).getIdentificadorSaida().getValor());
        } else
            ps.setNull(i++, Types.INTEGER);
        if (dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_3).getIdentificadorSaida() != null) {
            ps.setInt(i++, dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_3).getIdentificadorSaida().getValor());
        } else
            ps.setNull(i++, Types.INTEGER);
        if (dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_4).getIdentificadorSaida() != null) {
            ps.setInt(i++, dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_4).getIdentificadorSaida().getValor());
        } else
            ps.setNull(i++, Types.INTEGER);
        if (dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_5).getIdentificadorSaida() != null) {
            ps.setInt(i++, dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_5).getIdentificadorSaida().getValor());
        } else
            ps.setNull(i++, Types.INTEGER);
        // A device link is stored only when both the Dispositivo and its id exist; otherwise the
        // column is NULL. The id is the only part of the device kept.
        if (dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_1).getDispositivo() != null && dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_1).getDispositivo().getId() != null) {
            ps.setLong(i++, dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_1).getDispositivo().getId());
        } else
            ps.setNull(i++, Types.BIGINT);
        if (dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_2).getDispositivo() != null && dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_2).getDispositivo().getId() != null) {
            ps.setLong(i++, dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_2).getDispositivo().getId());
        } else
            ps.setNull(i++, Types.BIGINT);
        if (dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_3).getDispositivo() != null && dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_3).getDispositivo().getId() != null) {
            ps.setLong(i++, dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_3).getDispositivo().getId());
        } else
            ps.setNull(i++, Types.BIGINT);
        if (dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_4).getDispositivo() != null && dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_4).getDispositivo().getId() != null) {
            ps.setLong(i++, dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_4).getDispositivo().getId());
        } else
            ps.setNull(i++, Types.BIGINT);
        if (dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_5).getDispositivo() != null && dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_5).getDispositivo().getId() != null) {
            ps.setLong(i++, dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_5).getDispositivo().getId());
        } else
            ps.setNull(i++, Types.BIGINT);
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ps.executeUpdate();

        ps.close();
    }

    /**
     * Fetches the key row by the main id and condominium, returning an empty entity on no match.
     */
    public ConfiguracaoEntity buscarConfigTeclasMip(Connection conn, ConfiguracaoEntity dado) throws SQLException {
        String sql = "Select * from configuracoes_teclas_mip where id = ? and fk_condominio_id = ? LIMIT 1";
        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;

        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ResultSet rs = ps.executeQuery();
        ConfiguracaoEntity configuracao = new ConfiguracaoEntity();

        while (rs.next()) {
            configuracao = montaObjetoTeclasMip(rs, null);
        }

        rs.close();
        ps.close();

        return configuracao;
    }

    /**
     * Updates all ten key columns of the row matched by the main id and condominium, binding in
     * the same order as criarConfigTeclasMip. Key 1 must exist because its date is read first; a
     * missing date is copied in from the main entity.
     */
    public void alterarConfigTeclasMip(Connection conn, ConfiguracaoEntity dado) throws SQLException {
        String sql = "Update configuracoes_teclas_mip set data_registro = ?, status = ?, " +
                "saida_tecla1 = ?, saida_tecla2 = ?,  saida_tecla3 = ?, saida_tecla4 = ?, saida_tecla5 = ?, " +
                "tecla1_dispositivo_id = ?, tecla2_dispositivo_id = ?, tecla3_dispositivo_id = ?, tecla4_dispositivo_id = ?, tecla5_dispositivo_id = ? where id = ? and fk_condominio_id = ?; ";

        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;

        if (dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_1).getDataRegistro() == null) {
            dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_1).setDataRegistro(dado.getDataRegistro());
        }
        ps.setTimestamp(i++, new java.sql.Timestamp(dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_1).getDataRegistro().getTime()));
        ps.setInt(i++, StatusSistema.ATIVO.getValor());
        if (dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_1).getIdentificadorSaida() != null) {
            ps.setInt(i++, dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_1).getIdentificadorSaida().getValor());
        } else
            ps.setNull(i++, Types.INTEGER);
        if (dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_2).getIdentificadorSaida() != null) {
            ps.setInt(i++, dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_2).getIdentificadorSaida().getValor());
        } else
            ps.setNull(i++, Types.INTEGER);
        if (dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_3).getIdentificadorSaida() != null) {
            ps.setInt(i++, dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_3).getIdentificadorSaida().getValor());
        } else
            ps.setNull(i++, Types.INTEGER);
        if (dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_4).getIdentificadorSaida() != null) {
            ps.setInt(i++, dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_4).getIdentificadorSaida().getValor());
        } else
            ps.setNull(i++, Types.INTEGER);
        if (dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_5).getIdentificadorSaida() != null) {
            ps.setInt(i++, dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_5).getIdentificadorSaida().getValor());
        } else
            ps.setNull(i++, Types.INTEGER);
        if (dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_1).getDispositivo() != null && dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_1).getDispositivo().getId() != null) {
            ps.setLong(i++, dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_1).getDispositivo().getId());
        } else
            ps.setNull(i++, Types.BIGINT);
        if (dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_2).getDispositivo() != null && dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_2).getDispositivo().getId() != null) {
            ps.setLong(i++, dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_2).getDispositivo().getId());
        } else
            ps.setNull(i++, Types.BIGINT);
        if (dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_3).getDispositivo() != null && dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_3).getDispositivo().getId() != null) {
            ps.setLong(i++, dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_3).getDispositivo().getId());
        } else
            ps.setNull(i++, Types.BIGINT);
        if (dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_4).getDispositivo() != null && dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_4).getDispositivo().getId() != null) {
            ps.setLong(i++, dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_4).getDispositivo().getId());
        } else
            ps.setNull(i++, Types.BIGINT);
        if (dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_5).getDispositivo() != null && dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_5).getDispositivo().getId() != null) {
            ps.setLong(i++, dado.getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_5).getDispositivo().getId());
        } else
            ps.setNull(i++, Types.BIGINT);
        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ps.executeUpdate();

        ps.close();
    }

    /**
     * Rebuilds five Tecla objects from one row, each with the row's id, date and status plus its
     * own key option, output and device. A device column greater than 0 creates a Dispositivo
     * holding only that id. A value of 0, which is also what getLong returns for NULL, leaves the
     * device null. For example, tecla3_dispositivo_id = 42 gives key 3 a Dispositivo with id 42,
     * while NULL gives none. Each Tecla is handed to setConfigTecla in key order.
     */
    public ConfiguracaoEntity montaObjetoTeclasMip(ResultSet rs, List<CamposEnum> campos) throws SQLException {
        ConfiguracaoEntity configuracao = new ConfiguracaoEntity();

        boolean campo = campos == null || campos.isEmpty();

        configuracao.setId(rs.getLong("id"));

        configuracao.setDataRegistro(rs.getTimestamp("data_registro"));

        configuracao.setStatus(configuracao.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));

        //ACIONAMENTO 1
        Tecla tecla = new Tecla();
        tecla.setDataRegistro(rs.getTimestamp("data_registro"));
        tecla.setId(rs.getLong("id"));
        tecla.setStatus(configuracao.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));
        tecla.setTecla(MIPTeclasOpcao.TECLA_ACIONAMENTO_1);
        tecla.setIdentificadorSaida(SaidaDispositivo.getSaidaDispositivo(rs.getInt("saida_tecla1")));
        if (rs.getLong("tecla1_dispositivo_id") > 0) {
            Dispositivo dispositivo = new Dispositivo();
            dispositivo.setId(rs.getLong("tecla1_dispositivo_id"));
            tecla.setDispositivo(dispositivo);
        } else
            tecla.setDispositivo(null);
        //Sobrepor informacoes da Tecla
        configuracao.setConfigTecla(tecla);

        //ACIONAMENTO 2
        tecla = new Tecla();
        tecla.setDataRegistro(rs.getTimestamp("data_registro"));
        tecla.setId(rs.getLong("id"));
        tecla.setStatus(configuracao.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));
        tecla.setTecla(MIPTeclasOpcao.TECLA_ACIONAMENTO_2);
        tecla.setIdentificadorSaida(SaidaDispositivo.getSaidaDispositivo(rs.getInt("saida_tecla2")));
        if (rs.getLong("tecla2_dispositivo_id") > 0) {
            Dispositivo dispositivo = new Dispositivo();
            dispositivo.setId(rs.getLong("tecla2_dispositivo_id"));
            tecla.setDispositivo(dispositivo);
        } else
            tecla.setDispositivo(null);
        //Sobrepor informacoes da Tecla
        configuracao.setConfigTecla(tecla);

        //ACIONAMENTO 3
        tecla = new Tecla();
        tecla.setDataRegistro(rs.getTimestamp("data_registro"));
        tecla.setId(rs.getLong("id"));
        tecla.setStatus(configuracao.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));
        tecla.setTecla(MIPTeclasOpcao.TECLA_ACIONAMENTO_3);
        tecla.setIdentificadorSaida(SaidaDispositivo.getSaidaDispositivo(rs.getInt("saida_tecla3")));
        if (rs.getLong("tecla3_dispositivo_id") > 0) {
            Dispositivo dispositivo = new Dispositivo();
            dispositivo.setId(rs.getLong("tecla3_dispositivo_id"));
            tecla.setDispositivo(dispositivo);
        } else
            tecla.setDispositivo(null);
        //Sobrepor informacoes da Tecla
        configuracao.setConfigTecla(tecla);

        //ACIONAMENTO 4
        tecla = new Tecla();
        tecla.setDataRegistro(rs.getTimestamp("data_registro"));
        tecla.setId(rs.getLong("id"));
        tecla.setStatus(configuracao.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));
        tecla.setTecla(MIPTeclasOpcao.TECLA_ACIONAMENTO_4);
        tecla.setIdentificadorSaida(SaidaDispositivo.getSaidaDispositivo(rs.getInt("saida_tecla4")));
        if (rs.getLong("tecla4_dispositivo_id") > 0) {
            Dispositivo dispositivo = new Dispositivo();
            dispositivo.setId(rs.getLong("tecla4_dispositivo_id"));
            tecla.setDispositivo(dispositivo);
        } else
            tecla.setDispositivo(null);
        //Sobrepor informacoes da Tecla
        configuracao.setConfigTecla(tecla);

        //ACIONAMENTO 5
        tecla = new Tecla();
        tecla.setDataRegistro(rs.getTimestamp("data_registro"));
        tecla.setId(rs.getLong("id"));
        tecla.setStatus(configuracao.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));
        tecla.setTecla(MIPTeclasOpcao.TECLA_ACIONAMENTO_5);
        tecla.setIdentificadorSaida(SaidaDispositivo.getSaidaDispositivo(rs.getInt("saida_tecla5")));
        if (rs.getLong("tecla5_dispositivo_id") > 0) {
            Dispositivo dispositivo = new Dispositivo();
            dispositivo.setId(rs.getLong("tecla5_dispositivo_id"));
            tecla.setDispositivo(dispositivo);
        } else
            tecla.setDispositivo(null);
        //Sobrepor informacoes da Tecla
        configuracao.setConfigTecla(tecla);

        CondominioEntity condominio = new CondominioEntity();

        condominio.setId(rs.getLong("fk_condominio_id"));

        configuracao.setCondominio(condominio);

        return configuracao;
    }

    //Config fechaduras
    public void criarConfigTempoFechadura(Connection conn, ConfiguracaoEntity dado) throws SQLException {
        // Inserts the lock-time row, with tempo_saida1 and tempo_saida2 taken from the SAIDA_1 and
        // SAIDA_2 entries of getConfigFechadurasAtivas and keyed by the main id. The date falls
        // back to the main entity's when SAIDA_1 is absent or undated, without changing the
        // entity. The times, however, are read from both entries unconditionally, so both must
        // exist.
        String sql = "INSERT INTO configuracoes_tempo_fechadura(id, data_registro, status, tempo_saida1, tempo_saida2, fk_condominio_id ) VALUES (?, ?, ?, ?, ?, ? ) ";


        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;

        ps.setLong(i++, dado.getId());
        if (dado.getConfigFechadurasAtivas().get(SaidaEscolhida.SAIDA_1) != null && dado.getConfigFechadurasAtivas().get(SaidaEscolhida.SAIDA_1).getDataRegistro() != null) {
            ps.setTimestamp(i++, new java.sql.Timestamp(dado.getConfigFechadurasAtivas().get(SaidaEscolhida.SAIDA_1).getDataRegistro().getTime()));
        } else {
            ps.setTimestamp(i++, new java.sql.Timestamp(dado.getDataRegistro().getTime()));
        }
        ps.setInt(i++, StatusSistema.ATIVO.getValor());
        ps.setInt(i++, dado.getConfigFechadurasAtivas().get(SaidaEscolhida.SAIDA_1).getTempoAtivo());
        ps.setInt(i++, dado.getConfigFechadurasAtivas().get(SaidaEscolhida.SAIDA_2).getTempoAtivo());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ps.executeUpdate();

        ps.close();
    }

    /**
     * Fetches the lock-time row by the main id and condominium, or returns an empty entity.
     */
    public ConfiguracaoEntity buscarConfigTempoFechadura(Connection conn, ConfiguracaoEntity dado) throws SQLException {
        String sql = "Select * from configuracoes_tempo_fechadura where id = ? and fk_condominio_id = ? LIMIT 1";
        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;

        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ResultSet rs = ps.executeQuery();
        ConfiguracaoEntity configuracao = new ConfiguracaoEntity();

        while (rs.next()) {
            configuracao = montaObjetoTempoFechadura(rs, null);
        }

        rs.close();
        ps.close();

        return configuracao;
    }

    /**
     * Updates both lock times, matching on the SAIDA_1 entry's id. A missing SAIDA_1 date is
     * filled from the main entity and kept on the Saida.
     */
    public void alterarConfigTempoFechadura(Connection conn, ConfiguracaoEntity dado) throws SQLException {
        String sql = "Update configuracoes_tempo_fechadura set data_registro = ?, status = ?, " +
                "tempo_saida1 = ?, tempo_saida2 = ? where id = ? and fk_condominio_id = ?; ";

        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;

        if (dado.getConfigFechadurasAtivas().get(SaidaEscolhida.SAIDA_1).getDataRegistro() == null) {
            dado.getConfigFechadurasAtivas().get(SaidaEscolhida.SAIDA_1).setDataRegistro(dado.getDataRegistro());
        }
        ps.setTimestamp(i++, new java.sql.Timestamp(dado.getConfigFechadurasAtivas().get(SaidaEscolhida.SAIDA_1).getDataRegistro().getTime()));
        ps.setInt(i++, StatusSistema.ATIVO.getValor());
        ps.setInt(i++, dado.getConfigFechadurasAtivas().get(SaidaEscolhida.SAIDA_1).getTempoAtivo());
        ps.setInt(i++, dado.getConfigFechadurasAtivas().get(SaidaEscolhida.SAIDA_2).getTempoAtivo());

        ps.setLong(i++, dado.getConfigFechadurasAtivas().get(SaidaEscolhida.SAIDA_1).getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ps.executeUpdate();

        ps.close();
    }

    /**
     * Mirrors montaObjetoSensorPortaAberta for the lock table. It builds two Saida objects with
     * the row's id, date and status and the times from tempo_saida1 and tempo_saida2, and passes
     * them one after the other to setConfigFechaduraAtiva.
     */
    public ConfiguracaoEntity montaObjetoTempoFechadura(ResultSet rs, List<CamposEnum> campos) throws SQLException {
        ConfiguracaoEntity configuracao = new ConfiguracaoEntity();

        boolean campo = campos == null || campos.isEmpty();

        configuracao.setId(rs.getLong("id"));

        configuracao.setDataRegistro(rs.getTimestamp("data_registro"));

        configuracao.setStatus(configuracao.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));

        //SAIDA 1
        Saida saida = new Saida();
        saida.setDataRegistro(rs.getTimestamp("data_registro"));
        saida.setId(rs.getLong("id"));
        saida.setStatus(configuracao.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));
        saida.setSaida(SaidaEscolhida.SAIDA_1);
        saida.setTempoAtivo(rs.getInt("tempo_saida1"));
        //Sobrepor informacoes da Saida
        configuracao.setConfigFechaduraAtiva(saida);

        //SAIDA 2
        saida = new Saida();
        saida.setDataRegistro(rs.getTimestamp("data_registro"));
        saida.setId(rs.getLong("id"));
        saida.setStatus(configuracao.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));
        saida.setSaida(SaidaEscolhida.SAIDA_2);
        saida.setTempoAtivo(rs.getInt("tempo_saida2"));
        //Sobrepor informacoes da Saida
        configuracao.setConfigFechaduraAtiva(saida);

        CondominioEntity condominio = new CondominioEntity();

        condominio.setId(rs.getLong("fk_condominio_id"));

        configuracao.setCondominio(condominio);

        return configuracao;
    }

    //Config Rede
    public void criarConfigRede(Connection conn, ConfiguracaoEntity dado, Rede.TipoConexao tipo) throws SQLException {

        // Picks the table and the Rede object by connection type. Only IPV4 has a table here, and
        // its Rede is taken from the entity's network map under the IPV4 key.
        String sql = "";
        Rede rede = null;
        switch (tipo) {
            case IPV4:
                sql = "INSERT INTO configuracoes_rede_ipv4(id, data_registro, status, tipo_conexao, configuracao, ip, mascara, gateway, dns, discovery, status_comunicacao_sca, porta, fk_condominio_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) ";
                rede = dado.getConfigRede().get(Rede.TipoConexao.IPV4);
                break;
            default:
                break;
        }

        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;

        // A Rede without an id gets 1 and keeps it. By default, therefore, the row for every
        // condominium uses id 1 and is told apart only by fk_condominio_id.
        if (rede.getId() == null) {
            rede.setId(1l);
        }
        // An undated Rede borrows the main entity's date and keeps it afterwards.
        if (rede.getDataRegistro() == null) {
            rede.setDataRegistro(dado.getDataRegistro());
        }
        ps.setLong(i++, rede.getId());
        ps.setTimestamp(i++, new java.sql.Timestamp(rede.getDataRegistro().getTime()));
        // Unlike the non-network sections, status comes from the Rede itself through getValor.
        // tipo_conexao is stored as text and decoded with valueOf, while configuracao, discovery
        // and comunicacaoSCA are stored as ordinals.
        ps.setInt(i++, rede.getStatus().getValor());
        ps.setString(i++, rede.getTipoConexao().toString());
        ps.setInt(i++, rede.getConfiguracao().ordinal());
        ps.setString(i++, rede.getIp());
        ps.setString(i++, rede.getMascara());
        ps.setString(i++, rede.getGateway());
        ps.setString(i++, rede.getDns());
        ps.setInt(i++, rede.getDiscovery().ordinal());
        ps.setInt(i++, rede.getComunicacaoSCA().ordinal());
        ps.setInt(i++, rede.getPorta());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ps.executeUpdate();

        ps.close();
    }

    /**
     * Fetches the network row for the given type. For IPV4, it first fills a null main id with 1
     * on the caller's entity, matching the id criarConfigRede defaults to; any other type returns
     * null without touching the database. The query has no LIMIT, so if several rows matched, the
     * last one read would win. An empty ConfiguracaoEntity comes back when no row matches.
     */
    public ConfiguracaoEntity buscarConfigRede(Connection conn, ConfiguracaoEntity dado, Rede.TipoConexao tipo) throws SQLException {
        String sql = "";
        switch (tipo) {
            case IPV4:
                sql = " Select * from configuracoes_rede_ipv4 where id = ? and fk_condominio_id = ?; ";
                PreparedStatement ps = conn.prepareStatement(sql);
                int i = 1;

                if (dado.getId() == null) {
                    dado.setId(1l);
                }
                ps.setLong(i++, dado.getId());
                ps.setLong(i++, dado.getCondominio().getId());

                System.out.println("SQL:" + ps);

                ResultSet rs = ps.executeQuery();
                ConfiguracaoEntity configuracao = new ConfiguracaoEntity();

                while (rs.next()) {
                    configuracao = montaObjetoRede(rs, null);
                }

                rs.close();
                ps.close();
                return configuracao;
            default:
                return null;

        }
    }

    /**
     * Updates the network row for the given type; only IPV4 prepares an UPDATE. A missing Rede
     * date is filled from the main entity and kept.
     */
    public void alterarConfigRede(Connection conn, ConfiguracaoEntity dado, Rede.TipoConexao tipo) throws SQLException {
        String sql = "";
        Rede rede = null;

        switch (tipo) {
            case IPV4:
                sql = "UPDATE configuracoes_rede_ipv4  set data_registro = ?, status = ?, tipo_conexao = ?, configuracao = ?, " +
                        "ip = ?, mascara = ?, gateway = ?, dns = ?, discovery = ?,  status_comunicacao_sca = ?, porta = ? where id = ? and fk_condominio_id = ?;";

                rede = dado.getConfigRede().get(Rede.TipoConexao.IPV4);
                break;
            default:
                break;
        }

        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;


        if (rede.getDataRegistro() == null) {
            rede.setDataRegistro(dado.getDataRegistro());
        }
        ps.setTimestamp(i++, new java.sql.Timestamp(rede.getDataRegistro().getTime()));
        ps.setInt(i++, rede.getStatus().getValor());
        ps.setString(i++, rede.getTipoConexao().toString());
        ps.setInt(i++, rede.getConfiguracao().ordinal());
        ps.setString(i++, rede.getIp());
        ps.setString(i++, rede.getMascara());
        ps.setString(i++, rede.getGateway());
        ps.setString(i++, rede.getDns());
        ps.setInt(i++, rede.getDiscovery().ordinal());
        ps.setInt(i++, rede.getComunicacaoSCA().ordinal());
        ps.setInt(i++, rede.getPorta());
        // The WHERE id falls back to 1 when the Rede has none, the same id criarConfigRede
        // assigns. Unlike the insert, the Rede's own id is left null here.
        ps.setLong(i++, rede.getId() == null ? 1L : rede.getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL: " + ps);

        ps.executeUpdate();

        ps.close();
    }

    /**
     * Turns a network row into a ConfiguracaoEntity holding a RedeEntity with the row's id, date
     * and status plus all address fields. The type is decoded with TipoConexao.valueOf, discovery
     * and comunicacaoSCA with StatusSistema.getStatus, and configuracao with
     * StatusConfiguracao.getStatusConfiguracao. The RedeEntity is then handed to setConfigRede,
     * which takes no type argument.
     */
    public ConfiguracaoEntity montaObjetoRede(ResultSet rs, List<CamposEnum> campos) throws SQLException {
        ConfiguracaoEntity configuracao = new ConfiguracaoEntity();

        boolean campo = campos == null || campos.isEmpty();

        configuracao.setId(rs.getLong("id"));

        configuracao.setDataRegistro(rs.getTimestamp("data_registro"));

        configuracao.setStatus(configuracao.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));

        RedeEntity rede = new RedeEntity();
        rede.setId(rs.getLong("id"));
        rede.setDataRegistro(rs.getTimestamp("data_registro"));
        rede.setStatus(configuracao.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));
        rede.setTipoConexao(Rede.TipoConexao.valueOf(rs.getString("tipo_conexao")));
        rede.setComunicacaoSCA(StatusSistema.getStatus(rs.getInt("status_comunicacao_sca")));
        rede.setConfiguracao(Rede.StatusConfiguracao.getStatusConfiguracao(rs.getInt("configuracao")));
        rede.setIp(rs.getString("ip"));
        rede.setMascara(rs.getString("mascara"));
        rede.setGateway(rs.getString("gateway"));
        rede.setDns(rs.getString("dns"));
        rede.setDiscovery(StatusSistema.getStatus(rs.getInt("discovery")));
        // porta reads as 0 when the column is NULL.
        rede.setPorta(rs.getInt("porta"));

        configuracao.setConfigRede(rede);

        CondominioEntity condominio = new CondominioEntity();

        condominio.setId(rs.getLong("fk_condominio_id"));

        configuracao.setCondominio(condominio);

        return configuracao;
    }

    //CONFIG REDE SNTP
    public void criarConfigRedeSNTP(Connection conn, ConfiguracaoEntity dado) throws SQLException {
        // Inserts the SNTP row keyed by the RedeSNTP's own id, which defaults to 1 and is written
        // back when null. The RedeSNTP's registration date must already be set, since there is no
        // fallback here. status is the ordinal of getSNTPStatus, horario_verao is its ordinal or
        // NULL when unset, and the time-zone offset is a plain int.
        String sql = "INSERT INTO configuracoes_rede_sntp(id, data_registro, status, horario_verao, nome_servidor, fuso_horario, fk_condominio_id) VALUES (?, ?, ?, ?, ?, ?, ?) ";
        RedeSNTP rede = dado.getConfigRedeSNTP();

        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;

        if (rede.getId() == null) {
            rede.setId(1l);
        }

        ps.setLong(i++, rede.getId());
        ps.setTimestamp(i++, new java.sql.Timestamp(rede.getDataRegistro().getTime()));
        ps.setInt(i++, rede.getSNTPStatus().ordinal());
        if (rede.getSNTPHorarioVerao() != null) {
            ps.setInt(i++, rede.getSNTPHorarioVerao().ordinal());
        } else
            ps.setNull(i++, Types.INTEGER);
        ps.setString(i++, rede.getSNTPNomeServidor());
        ps.setInt(i++, rede.getSNTPFuso());

        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ps.executeUpdate();

        ps.close();
    }

    /**
     * Fetches by the main id and condominium with no LIMIT, so the last matching row wins. The
     * data comes back only inside the RedeSNTP; see montaObjetoRedeSNTP.
     */
    public ConfiguracaoEntity buscarConfigRedeSNTP(Connection conn, ConfiguracaoEntity dado) throws SQLException {
        String sql = " Select * from configuracoes_rede_sntp where id = ? and fk_condominio_id = ?; ";
        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;

        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ResultSet rs = ps.executeQuery();
        ConfiguracaoEntity configuracao = new ConfiguracaoEntity();

        while (rs.next()) {
            configuracao = montaObjetoRedeSNTP(rs, null);
        }
        rs.close();
        ps.close();

        return configuracao;
    }

    /**
     * Updates the SNTP row matched by the RedeSNTP's id. Here horario_verao is dereferenced
     * without a null branch, so it must be set even though criarConfigRedeSNTP accepts null. A
     * missing date is filled from the main entity.
     */
    public void alterarConfigRedeSNTP(Connection conn, ConfiguracaoEntity dado) throws SQLException {
        String sql = "UPDATE configuracoes_rede_sntp  set data_registro = ?, status = ?, horario_verao = ?, nome_servidor = ?, " +
                "fuso_horario = ? where id = ? and fk_condominio_id = ?;";

        RedeSNTP rede = dado.getConfigRedeSNTP();


        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;


        if (rede.getDataRegistro() == null) {
            rede.setDataRegistro(dado.getDataRegistro());
        }
        ps.setTimestamp(i++, new java.sql.Timestamp(rede.getDataRegistro().getTime()));
        ps.setInt(i++, rede.getSNTPStatus().ordinal());
        ps.setInt(i++, rede.getSNTPHorarioVerao().ordinal());
        ps.setString(i++, rede.getSNTPNomeServidor());
        ps.setInt(i++, rede.getSNTPFuso());
        ps.setLong(i++, rede.getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ps.executeUpdate();

        ps.close();
    }

    /**
     * Builds only the RedeSNTP and the condominium stub. The returned entity's own id, date and
     * status stay as a new ConfiguracaoEntity has them, so callers read the id from
     * getConfigRedeSNTP(). Both status and horario_verao are decoded with StatusSistema.getStatus,
     * with NULL columns arriving as 0 first.
     */
    public ConfiguracaoEntity montaObjetoRedeSNTP(ResultSet rs, List<CamposEnum> campos) throws SQLException {
        ConfiguracaoEntity configuracao = new ConfiguracaoEntity();

        boolean campo = campos == null || campos.isEmpty();


        RedeSNTP rede = new RedeSNTP();
        rede.setId(rs.getLong("id"));
        rede.setDataRegistro(rs.getTimestamp("data_registro"));
        rede.setSNTPHorarioVerao(StatusSistema.getStatus(rs.getInt("horario_verao")));
        rede.setSNTPNomeServidor(rs.getString("nome_servidor"));
        rede.setSNTPFuso(rs.getInt("fuso_horario"));
        rede.setSNTPStatus(StatusSistema.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));

        configuracao.setConfigRedeSNTP(rede);

        CondominioEntity condominio = new CondominioEntity();

        condominio.setId(rs.getLong("fk_condominio_id"));

        configuracao.setCondominio(condominio);

        // Prints the SNTP id to standard output for every row mapped.
        System.out.println(configuracao.getConfigRedeSNTP().getId());

        return configuracao;
    }

    //CONFIG REDE DDNS
    public void criarConfigRedeDDNS(Connection conn, ConfiguracaoEntity dado) throws SQLException {
        // Inserts the DDNS row keyed by the RedeDDNS's id, which defaults to 1 and is written
        // back; its date must be set beforehand. status and tipo_servico are stored as ordinals,
        // and host, login and password are stored as given. The log line prints only the SQL text
        // with placeholders.
        String sql = "INSERT INTO configuracoes_rede_ddns(id, data_registro, status, tipo_servico, host, nome_usuario, senha, fk_condominio_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?) ";
        RedeDDNS rede = dado.getConfigRedeDDNS();

        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;

        if (rede.getId() == null) {
            rede.setId(1l);
        }

        ps.setLong(i++, rede.getId());
        ps.setTimestamp(i++, new java.sql.Timestamp(rede.getDataRegistro().getTime()));
        ps.setInt(i++, rede.getStatus().ordinal());
        ps.setInt(i++, rede.getDDNSTipoServico().ordinal());
        ps.setString(i++, rede.getDDNSHost());
        ps.setString(i++, rede.getDDNSLogin());
        ps.setString(i++, rede.getDDNSSenha());

        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + sql);

        ps.executeUpdate();

        ps.close();
    }

    /**
     * Fetches the DDNS row by the main id and condominium, returning an empty entity on no match.
     */
    public ConfiguracaoEntity buscarConfigRedeDDNS(Connection conn, ConfiguracaoEntity dado) throws SQLException {
        String sql = " Select * from configuracoes_rede_ddns where id = ? and fk_condominio_id = ?; ";
        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;

        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ResultSet rs = ps.executeQuery();
        ConfiguracaoEntity configuracao = new ConfiguracaoEntity();

        while (rs.next()) {
            configuracao = montaObjetoRedeDDNS(rs, null);
        }

        rs.close();
        ps.close();

        return configuracao;
    }

    /**
     * Updates the DDNS row matched by the RedeDDNS id. A missing date is filled from the main
     * entity and kept on the RedeDDNS.
     */
    public void alterarConfigRedeDDNS(Connection conn, ConfiguracaoEntity dado) throws SQLException {
        String sql = "UPDATE configuracoes_rede_ddns  set data_registro = ?, status = ?, tipo_servico = ?, host = ?, " +
                "nome_usuario = ?, senha = ? where id = ? and fk_condominio_id = ?;";

        RedeDDNS rede = dado.getConfigRedeDDNS();


        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;


        if (rede.getDataRegistro() == null) {
            rede.setDataRegistro(dado.getDataRegistro());
        }
        ps.setTimestamp(i++, new java.sql.Timestamp(rede.getDataRegistro().getTime()));
        ps.setInt(i++, rede.getStatus().ordinal());
        ps.setInt(i++, rede.getDDNSTipoServico().ordinal());
        ps.setString(i++, rede.getDDNSHost());
        ps.setString(i++, rede.getDDNSLogin());
        ps.setString(i++, rede.getDDNSSenha());

        ps.setLong(i++, rede.getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + sql);

        ps.executeUpdate();

        ps.close();
    }

    /**
     * Turns a DDNS row into a ConfiguracaoEntity whose own status is set to ATIVO, while the
     * RedeDDNS status comes from the column. tipo_servico is used directly as an index into
     * TipoServicoDDNS.values(), matching the ordinal stored on insert. A value outside 0 to
     * values().length - 1 throws ArrayIndexOutOfBoundsException, and NULL reads as 0, the first
     * constant.
     */
    public ConfiguracaoEntity montaObjetoRedeDDNS(ResultSet rs, List<CamposEnum> campos) throws SQLException {
        ConfiguracaoEntity configuracao = new ConfiguracaoEntity();

        boolean campo = campos == null || campos.isEmpty();

        configuracao.setId(rs.getLong("id"));

        configuracao.setDataRegistro(rs.getTimestamp("data_registro"));

        configuracao.setStatus(StatusSistema.ATIVO);

        RedeDDNS rede = new RedeDDNS();
        rede.setId(rs.getLong("id"));
        rede.setDataRegistro(rs.getTimestamp("data_registro"));
        rede.setStatus(rede.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));
        rede.setDDNSHost(rs.getString("host"));
        rede.setDDNSLogin(rs.getString("nome_usuario"));
        rede.setDDNSSenha(rs.getString("senha"));
        rede.setDDNSTipoServico(TipoServicoDDNS.values()[rs.getInt("tipo_servico")]);

        configuracao.setConfigRedeDDNS(rede);

        CondominioEntity condominio = new CondominioEntity();

        condominio.setId(rs.getLong("fk_condominio_id"));

        configuracao.setCondominio(condominio);

        return configuracao;
    }

    @Override
    public List<ConfiguracaoEntity> buscarPorCriterio(Connection conn, List<CamposEnum> campos, Map<String, Object> criterios) throws SQLException {
        return null;
    }

    @Override
    public String montaSQL(List<CamposEnum> campos, Map<String, Object> criterios) {
        return null;
    }

    //CONFIG REDE MIP Cliente
    public ConfiguracaoEntity buscarConfigRedeMIPCliente(Connection conn, ConfiguracaoEntity dado) throws SQLException {
        // The MIP client table name comes from BancoDeDadosEnum instead of a literal, so all three
        // statements for this section follow that enum entry. The method fetches by the main id
        // and condominium and returns an empty entity when nothing matches.
        String sql = " Select * from " + BancoDeDadosEnum.TABELA_CONFIGURACOES_REDE_MIP_CLIENTE.getNomeTabela() + " where id = ? and fk_condominio_id = ?; ";
        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;

        ps.setLong(i++, dado.getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ResultSet rs = ps.executeQuery();
        ConfiguracaoEntity configuracao = new ConfiguracaoEntity();

        while (rs.next()) {
            configuracao = montaObjetoRedeMIPCliente(rs, null);
        }
        rs.close();
        ps.close();

        return configuracao;
    }

    /**
     * Inserts the MIP client row. The RedeMIPCliente id defaults to 1 and its date defaults to the
     * main entity's, and both defaults are written back. status is the ordinal of the client's
     * status.
     */
    public void criarConfigRedeMIPCliente(Connection conn, ConfiguracaoEntity dado) throws SQLException {
        String sql = "INSERT INTO " + BancoDeDadosEnum.TABELA_CONFIGURACOES_REDE_MIP_CLIENTE.getNomeTabela() + " (id, data_registro, status, host, porta, fk_condominio_id) VALUES (?, ?, ?, ?, ?, ? ) ";
        RedeMIPCliente rede = dado.getConfigRedeMIPCliente();

        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;

        if (rede.getId() == null) {
            rede.setId(1l);
        }

        if (rede.getDataRegistro() == null) {
            rede.setDataRegistro(dado.getDataRegistro());
        }

        ps.setLong(i++, rede.getId());
        // The current time is used only when both the RedeMIPCliente and the main entity lack a
        // date, and it is not stored on the object.
        if (rede.getDataRegistro() != null) {
            ps.setTimestamp(i++, new java.sql.Timestamp(rede.getDataRegistro().getTime()));
        } else {
            ps.setTimestamp(i++, new java.sql.Timestamp(new Date().getTime()));
        }
        ps.setInt(i++, rede.getStatus().ordinal());
        ps.setString(i++, rede.getMipClienteHost());
        ps.setInt(i++, rede.getMipClientePorta());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ps.executeUpdate();

        ps.close();

    }

    /**
     * Updates host and port by the RedeMIPCliente id. The id must be set because there is no
     * default here, and unboxing a null id throws. A missing date is filled from the main entity.
     */
    public void alterarConfigRedeMIPCliente(Connection conn, ConfiguracaoEntity dado) throws SQLException {
        String sql = "UPDATE " + BancoDeDadosEnum.TABELA_CONFIGURACOES_REDE_MIP_CLIENTE.getNomeTabela() + "  " +
                "set data_registro = ?, status = ?, host = ?, porta = ? where id = ? and fk_condominio_id = ?;";

        RedeMIPCliente rede = dado.getConfigRedeMIPCliente();


        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;


        if (rede.getDataRegistro() == null) {
            rede.setDataRegistro(dado.getDataRegistro());
        }
        ps.setTimestamp(i++, new java.sql.Timestamp(rede.getDataRegistro().getTime()));
        ps.setInt(i++, rede.getStatus().ordinal());
        ps.setString(i++, rede.getMipClienteHost());
        ps.setInt(i++, rede.getMipClientePorta());
        ps.setLong(i++, rede.getId());
        ps.setLong(i++, dado.getCondominio().getId());

        System.out.println("SQL:" + ps);

        ps.executeUpdate();

        ps.close();
    }

    /**
     * Reads id and date through CamposEnum column names, sets the entity status to ATIVO, and
     * decodes the client status with RedeMIPCliente.getStatus(int). The port reads as 0 when NULL.
     */
    public ConfiguracaoEntity montaObjetoRedeMIPCliente(ResultSet rs, List<CamposEnum> campos) throws SQLException {
        ConfiguracaoEntity configuracao = new ConfiguracaoEntity();

        boolean campo = campos == null || campos.isEmpty();

        configuracao.setId(rs.getLong(CamposEnum.CAMPO_ID.getCampo()));

        configuracao.setDataRegistro(rs.getTimestamp(CamposEnum.CAMPO_DATA_REGISTRO.getCampo()));

        configuracao.setStatus(StatusSistema.ATIVO);

        RedeMIPCliente rede = new RedeMIPCliente();
        rede.setId(rs.getLong(CamposEnum.CAMPO_ID.getCampo()));
        rede.setDataRegistro(rs.getTimestamp(CamposEnum.CAMPO_DATA_REGISTRO.getCampo()));
        rede.setStatus(rede.getStatus(rs.getInt(CamposEnum.CAMPO_STATUS.getCampo())));
        rede.setMipClienteHost(rs.getString("host"));
        rede.setMipClientePorta(rs.getInt("porta"));

        configuracao.setConfigRedeMIPCliente(rede);

        CondominioEntity condominio = new CondominioEntity();

        condominio.setId(rs.getLong("fk_condominio_id"));

        configuracao.setCondominio(condominio);

        return configuracao;
    }


}
