/*
 * Converts two kinds of stored data into entity objects for export. The legacy path starts at
 * buscarDadosSGAV2. It reads the condominium row first and, only when one exists, goes on to read
 * devices, a configuration built from twelve settings tables, users with their photos and device
 * addresses, TAG keys, RF controls and fingerprint templates. The last three each resolve a
 * vehicle and its photo through helper queries. The per-table path, buscarDadosBackup, picks a
 * result set by BancoDeDadosEnum, hands each row to that entity's DAO, and returns fresh entities
 * when a single-row table is empty. No state is kept between calls, and helpers read whatever row
 * the caller's ResultSet is positioned on.
 */
package br.com.pelretra.mipethernet.entity.dao;

import br.com.pelretra.mipethernet.entity.enums.BancoDeDadosEnum;
import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.enums.TipoArquivoIP;
import br.com.pelretra.mipethernet.entity.model.BackupEntity;
import br.com.pelretra.mipethernet.entity.model.CameraEntity;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
import br.com.pelretra.mipethernet.entity.model.ControleRFEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoGrupoEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoUsuarioEntity;
import br.com.pelretra.mipethernet.entity.model.EventoEntity;
import br.com.pelretra.mipethernet.entity.model.FaceEntity;
import br.com.pelretra.mipethernet.entity.model.FeriadoEntity;
import br.com.pelretra.mipethernet.entity.model.FotoEntity;
import br.com.pelretra.mipethernet.entity.model.GrupoEntity;
import br.com.pelretra.mipethernet.entity.model.SoftwareConfiguracaoEntity;
import br.com.pelretra.mipethernet.entity.model.TemplateEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.model.VeiculoEntity;
import br.com.pelretra.mipethernet.sdk.model.Configuracao;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.Panico;
import br.com.pelretra.mipethernet.sdk.model.PorteiroAlerta;
import br.com.pelretra.mipethernet.sdk.model.Rede;
import br.com.pelretra.mipethernet.sdk.model.RedeDDNS;
import br.com.pelretra.mipethernet.sdk.model.RedeMIPCliente;
import br.com.pelretra.mipethernet.sdk.model.RedeSNTP;
import br.com.pelretra.mipethernet.sdk.model.Rotulo;
import br.com.pelretra.mipethernet.sdk.model.Saida;
import br.com.pelretra.mipethernet.sdk.model.Tecla;
import br.com.pelretra.mipethernet.sdk.model.Template;
import br.com.pelretra.mipethernet.sdk.model.Usuario;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads data for export in two shapes. buscarDadosSGAV2 reads from the legacy pelretra_* schema,
 * and buscarDadosBackup reads per table. The class also inserts device/user and device/group
 * links. Every method uses the caller's connection and never closes it.
 */
public class BackupDAO extends BaseDAO<BackupEntity> {
    /**
     * Reads the legacy pelretra_* tables into one map keyed by TipoArquivoIP. If
     * pelretra_condominium has no rows, nothing else is read and the map is returned empty.
     * Callers must treat an empty map as "no data", not as an error. The connection belongs to the
     * caller and is left open.
     */
    public Map<TipoArquivoIP, Object> buscarDadosSGAV2(Connection conn) throws SQLException {
        // The query reads every condominium row, and each pass of the loop replaces condominio, so
        // when the table holds several rows only the last one returned is kept.
        String sql = "Select * from pelretra_condominium;";
        CondominioEntity condominio;
        Map<TipoArquivoIP, Object> dadosConvertidos = new HashMap<>();
        PreparedStatement ps = conn.prepareStatement(sql);
        ResultSet rs = ps.executeQuery();
        // Starting from null turns the check below into a test of whether the table had any row at
        // all; an empty table leaves it null and skips every other query.
        condominio = null;
        while (rs.next()) {
            condominio = montaObjetoCondominio(rs);
        }
        rs.close();
        ps.close();
        System.gc();

        if (condominio != null) {
            sql = "Select id, uid_mip from pelretra_device where id = 1";
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();
            while (rs.next()) {
                condominio.setUIDMIP(rs.getInt("uid_mip"));
            }
            rs.close();
            ps.close();

            // Devices come back in id order, so index 0 is the lowest id, and its version and UID
            // are copied to the condominium. montaObjetoDispositivo reads uid_mip only for
            // MIP1000IP devices, so when the first device has another type the condominium
            // receives the UID the new DispositivoEntity held, not a column value.
            List<DispositivoEntity> listaDispositivos = buscaListaDispositivos(conn);
            if(!listaDispositivos.isEmpty() && listaDispositivos.size() > 0){
                condominio.setVersao(listaDispositivos.get(0).getVersao());
                condominio.setUIDMIP(listaDispositivos.get(0).getUIDMIP());
            }
            // Each list helper called here builds a new ArrayList, so their keys hold a list,
            // possibly empty, rather than null once a condominium exists.
            dadosConvertidos.put(TipoArquivoIP.CONDOMINIO, condominio);
            dadosConvertidos.put(TipoArquivoIP.DISPOSITIVO, listaDispositivos);
            ConfiguracaoEntity configuracao = buscarListaConfiguracao(conn);
            dadosConvertidos.put(TipoArquivoIP.CONFIGURACAO, configuracao);
            // Keys, controls and templates below carry only a stub user holding fk_user_id, not
            // the UsuarioEntity objects built by this call.
            dadosConvertidos.put(TipoArquivoIP.USUARIO, buscaListaUsuarios(conn));
            dadosConvertidos.put(TipoArquivoIP.CHAVEIRO, buscaListaChaveiros(conn));
            dadosConvertidos.put(TipoArquivoIP.CONTROLE, buscaListaControles(conn));
            dadosConvertidos.put(TipoArquivoIP.BIOMETRIA, buscaListaTemplates(conn));
            // Holidays are not read from any legacy table; the FERIADO entry is the default list
            // generated by FeriadoEntity.
            List<FeriadoEntity> listaFeriados = new FeriadoEntity().gerarFeriadosPadrao();
            dadosConvertidos.put(TipoArquivoIP.FERIADO, listaFeriados);
        }

        return dadosConvertidos;
    }

    /**
     * Maps the current row of pelretra_condominium, so the caller must already have advanced the
     * cursor with next(). The same resolved name feeds both setNome and setNomeMip, and status
     * goes through the entity's own int-to-status conversion.
     */
    private CondominioEntity montaObjetoCondominio(ResultSet rs) throws SQLException {
        CondominioEntity condominio = new CondominioEntity();
        String nome = rs.getString("name");
        // A null or empty name becomes "MIP IP - V2"; a name made only of spaces is not empty and
        // is kept as it is.
        if (nome == null || (nome != null && (nome.isEmpty() || nome.length() == 0 || nome.equals("")))) {
            nome = "MIP IP - V2";
        }

        // register_date is read with getTimestamp here, which keeps the time of day, while the
        // other mappers in this file read register_date with getDate.
        condominio.setDataRegistro(rs.getTimestamp("register_date"));
        condominio.setStatus(condominio.getStatus(rs.getInt("status")));
        condominio.setNome(nome);
        condominio.setResponsavel(rs.getString("owner"));
        condominio.setNumero(rs.getString("number"));
        condominio.setEndereco(rs.getString("street"));
        condominio.setBairro(rs.getString("district"));
        condominio.setCnpj(rs.getString("cnpj"));
        condominio.setEmail(rs.getString("email"));
        condominio.setTelefone(rs.getString("phone"));
        condominio.setNomeMip(nome);
        // Prints the entity's toString to standard output on every call.
        System.out.println(condominio);

        return condominio;
    }

    /**
     * The order by id fixes which device the caller treats as the first one.
     */
    private List<DispositivoEntity> buscaListaDispositivos(Connection conn) throws SQLException {
        String sql = "Select * from pelretra_device order by id";
        List<DispositivoEntity> dadosConvertidos = new ArrayList<>();
        PreparedStatement ps = conn.prepareStatement(sql);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            dadosConvertidos.add(montaObjetoDispositivo(rs));
        }
        rs.close();
        ps.close();
        return dadosConvertidos;
    }

    /**
     * Builds one device from the current row of pelretra_device. Fields with no legacy column
     * (output names, access mode, function, XRE) get fixed values. breaking_in and
     * event_buttonhole are optional columns, with defaults DESATIVADO and ATIVO.
     */
    private DispositivoEntity montaObjetoDispositivo(ResultSet rs) throws SQLException {
        DispositivoEntity retorno = new DispositivoEntity();

        boolean isVersaoArrombamento = false;
        boolean isVersaoEventoBotoeira = false;

        // Calling rs.getInt for a column the result set lacks throws SQLException, so the metadata
        // scan decides up front which optional columns may be read, letting one mapper serve
        // schemas with and without them. The equals test is case-sensitive, so a driver that
        // reports the names in another case leaves both flags false and the defaults apply.
        ResultSetMetaData meta = rs.getMetaData();
        int numCol = meta.getColumnCount();

        // Verifica se as colunas opcionais existem nesta versão do banco
        for (int i = 1; i < numCol + 1; i++) {
            if (meta.getColumnName(i).equals("breaking_in")) {
                isVersaoArrombamento = true;
            } else if (meta.getColumnName(i).equals("event_buttonhole")) {
                isVersaoEventoBotoeira = true;
            }
        }


        retorno.setId(rs.getLong("id"));
        retorno.setDataRegistro(rs.getDate("register_date"));
        // Status goes through the entity's own getStatus(int) conversion; every mapper in this
        // file follows the same pattern.
        retorno.setStatus(retorno.getStatus(rs.getInt("status")));
        retorno.setEndereco(rs.getInt("address"));

        retorno.setNome(rs.getString("name"));
        // The device type is stored as text and resolved by name; the uid_mip read below depends
        // on this result, so a name that does not resolve to MIP1000IP leaves the UID unread.
        String tipoDispositivo = rs.getString("type");
        retorno.setTipoDispositivo(Dispositivo.TipoDispositivo.getTipoPorNome(tipoDispositivo));
        retorno.setTempoSaidaUm(rs.getInt("exit_time_one"));
        retorno.setTempoSaidaDois(rs.getInt("exit_time_two"));
        // buttonhole, interlock and the two trigger modes are stored as ints and converted by each
        // enum's own lookup method.
        retorno.setBotoeira(Dispositivo.Botoeira.getBotoeira(rs.getInt("buttonhole")));
        retorno.setIntertravamento(Dispositivo.Intertravamento.getIntertravamento(rs.getInt("interlock")));

        // Every converted device is set to accept users and starts with configuration 0.
        retorno.setAdicionarUsuario(true);
        retorno.setConfiguracaoDispositivo(0);

        retorno.setTempoSensorUm(rs.getInt("sensor_time_one"));
        retorno.setTempoSensorDois(rs.getInt("sensor_time_two"));
        retorno.setFormaAcionamentoUm(Dispositivo.FormaAcionamento.getFormaAcionamento(rs.getInt("trigger_mode_one")));
        retorno.setFormaAcionamentoDois(Dispositivo.FormaAcionamento.getFormaAcionamento(rs.getInt("trigger_mode_two")));

        retorno.setNomeSaidaUm("Saida01");
        retorno.setNomeSaidaDois("Saida02");
        retorno.setNomeSaidaTres("Saida03");
        retorno.setNomeSaidaQuatro("Saida04");
        retorno.setNomeSaidaCinco("Saida05");
        retorno.setNomeSaidaSeis("Saida06");
        retorno.setNomeSaidaSete("Saida07");
        retorno.setNomeSaidaOito("Saida08");

        // Only MIP1000IP rows read uid_mip; other types keep the UID the entity was constructed
        // with.
        if (retorno.getTipoDispositivo() == Dispositivo.TipoDispositivo.MIP1000IP) {
            retorno.setUIDMIP(rs.getInt("uid_mip"));
        }

        // version is read for every device, but only the first device's value reaches the
        // condominium.
        retorno.setVersao(rs.getInt("version"));

        // Example: on a schema that has breaking_in, a row's value goes through
        // Configuracoes.getConfiguracao; on a schema without it, every device gets DESATIVADO.
        if (isVersaoArrombamento) {
            retorno.setArrombamento(Dispositivo.Configuracoes.getConfiguracao(rs.getInt("breaking_in")));
        } else {
            retorno.setArrombamento(Dispositivo.Configuracoes.DESATIVADO);
        }

        if (isVersaoEventoBotoeira) {
            retorno.setEventoBotoeira(StatusSistema.getStatus(rs.getInt("event_buttonhole")));
        } else {
            retorno.setEventoBotoeira(StatusSistema.ATIVO);
        }

        retorno.setCaronaXRE(Dispositivo.Configuracoes.DESATIVADO);
        retorno.setFuncaoDispositivo(Dispositivo.FuncaoDispositivo.ACESSO);
        retorno.setFuncaoDispositivoAux(0);

        retorno.setModoAcesso(Dispositivo.ModoAcesso.MODO_INFORMA_QUESTIONA);
        retorno.setModoAcessoAux(0);

        return retorno;
    }

    /**
     * Starts from ConfiguracaoEntity defaults and overlays one settings table at a time. Each loop
     * applies every row it sees, so the last row wins, and an empty table leaves that part at its
     * default. The four network sections are not read from any table and are always built fresh at
     * the end. Each statement is closed before the next one is prepared.
     */
    private ConfiguracaoEntity buscarListaConfiguracao(Connection conn) throws SQLException {
        PreparedStatement ps;
        ResultSet rs;
        String sql;

        sql = "Select * from pelretra_buzzer_settings";
        ConfiguracaoEntity configuracao = new ConfiguracaoEntity();
        // The instance built on the previous line only serves to call getValoresPadrao; its return
        // value is the object filled in below.
        configuracao = configuracao.getValoresPadrao();
        ps = conn.prepareStatement(sql);
        rs = ps.executeQuery();
        while (rs.next()) {
            configuracao.setId(rs.getLong("id"));
            configuracao.setStatus(configuracao.getStatus(rs.getInt("status")));
            configuracao.setDataRegistro(rs.getDate("register_date"));
            // The buzzer columns are booleans converted by StatusBuzzer.getStatusBuzzer.
            configuracao.setConfigBuzzerMip(Configuracao.StatusBuzzer.getStatusBuzzer(rs.getBoolean("mip_buzzer_status")));
            configuracao.setConfigBuzzerDispositivo(Configuracao.StatusBuzzer.getStatusBuzzer(rs.getBoolean("device_buzzer_status")));
        }
        rs.close();
        ps.close();

        sql = "Select * from pelretra_events_display_time_settings";
        ps = conn.prepareStatement(sql);
        rs = ps.executeQuery();
        while (rs.next()) {
            // The int value of the column named enabled is stored as the event display time.
            configuracao.setConfigTempoExibicaoEventos(rs.getInt("enabled"));
        }
        rs.close();
        ps.close();

        sql = "Select * from pelretra_doorman_alert_settings";
        ps = conn.prepareStatement(sql);
        rs = ps.executeQuery();
        while (rs.next()) {
            // Each row builds a complete PorteiroAlerta and replaces the previous one in the
            // configuration.
            PorteiroAlerta porteiroAlerta = montaObjetoPorteiroAlerta(rs);
            configuracao.setConfigPorteiroAlerta(porteiroAlerta);
        }
        rs.close();
        ps.close();

        sql = "Select * from pelretra_label_settings";
        ps = conn.prepareStatement(sql);
        rs = ps.executeQuery();
        while (rs.next()) {
            // One row yields the whole label map, one entry per RotuloOpcao constant.
            Map<Rotulo.RotuloOpcao, Rotulo> labels = montaObjetoLabel(rs);
            configuracao.setConfigLabels(labels);
        }
        rs.close();
        ps.close();

        sql = "Select * from pelretra_lock_timer_settings";
        ps = conn.prepareStatement(sql);
        rs = ps.executeQuery();
        while (rs.next()) {
            // One row yields one Saida per SaidaEscolhida constant, holding the lock output times.
            Map<Saida.SaidaEscolhida, Saida> fechadurasAtiva = montaObjetoTempoFechadura(rs);
            configuracao.setConfigFechadurasAtivas(fechadurasAtiva);
        }
        rs.close();
        ps.close();

        sql = "Select * from pelretra_mip_interlock_settings";
        ps = conn.prepareStatement(sql);
        rs = ps.executeQuery();
        while (rs.next()) {
            configuracao.setConfigIntertravamento(rs.getBoolean("enabled"));
        }
        rs.close();
        ps.close();

        sql = "Select * from pelretra_mip_rest_message_settings";
        ps = conn.prepareStatement(sql);
        rs = ps.executeQuery();
        while (rs.next()) {
            // getString returns null for a NULL message column, and that null replaces the default
            // message.
            configuracao.setConfigMensagemDescanso(rs.getString("message"));
        }
        rs.close();
        ps.close();

        sql = "Select * from pelretra_overlap_events_settings";
        ps = conn.prepareStatement(sql);
        rs = ps.executeQuery();
        while (rs.next()) {
            configuracao.setConfigSobreposicaoEventos(rs.getBoolean("enabled"));
        }
        rs.close();
        ps.close();

        sql = "Select * from pelretra_mip_key_settings";
        ps = conn.prepareStatement(sql);
        rs = ps.executeQuery();
        while (rs.next()) {
            // One row yields all five key entries.
            Map<Tecla.MIPTeclasOpcao, Tecla> teclas = montaObjetoTeclasMip(rs);
            configuracao.setConfigTeclas(teclas);
        }
        rs.close();
        ps.close();

        sql = "Select * from pelretra_open_door_sensor_settings";
        ps = conn.prepareStatement(sql);
        rs = ps.executeQuery();
        while (rs.next()) {
            Map<Saida.SaidaEscolhida, Saida> sensores = montaObjetoTempoSensor(rs);
            configuracao.setConfigTempoSensorPortaAberta(sensores);
        }
        rs.close();
        ps.close();

        sql = "Select * from pelretra_panic_settings";
        ps = conn.prepareStatement(sql);
        rs = ps.executeQuery();
        while (rs.next()) {
            // Each row builds a complete Panico, and the last one read is the one kept.
            Panico panico = montaObjetoPanico(rs);
            configuracao.setConfigPanico(panico);
        }
        rs.close();
        ps.close();

        sql = "Select * from pelretra_tag_reading_settings";
        ps = conn.prepareStatement(sql);
        rs = ps.executeQuery();
        while (rs.next()) {
            // getInt reads a NULL interval as 0.
            configuracao.setConfigIntervaloLeituraTag(rs.getInt("interval"));
        }
        rs.close();
        ps.close();

        configuracao.setSenhaAdministrador("123456");  // Senha padrão do administrador
        // The communication rate is fixed at TAXA_57600.
        configuracao.setConfigTaxaComunicacao(Configuracao.TaxaComunicacao.TAXA_57600);

        // These network objects carry the moment of conversion as their registration date; fields
        // not set here keep whatever their constructors give them.
        Rede rede = new Rede();
        rede.setDataRegistro(new Date());
        configuracao.setConfigRede(rede);

        RedeDDNS redeDDNS = new RedeDDNS();
        redeDDNS.setDataRegistro(new Date());
        // DDNS is marked INATIVO with service type DDNS_DESATIVADO, and SNTP below has both its
        // status and daylight saving set to INATIVO.
        redeDDNS.setStatus(StatusSistema.INATIVO);
        redeDDNS.setDDNSTipoServico(RedeDDNS.TipoServicoDDNS.DDNS_DESATIVADO);
        configuracao.setConfigRedeDDNS(redeDDNS);

        RedeSNTP redeSNTP = new RedeSNTP();
        redeSNTP.setDataRegistro(new Date());
        redeSNTP.setSNTPStatus(StatusSistema.INATIVO);
        redeSNTP.setSNTPHorarioVerao(StatusSistema.INATIVO);
        configuracao.setConfigRedeSNTP(redeSNTP);

        RedeMIPCliente redeMIPCliente = new RedeMIPCliente();
        redeMIPCliente.setDataRegistro(new Date());
        redeMIPCliente.setStatus(StatusSistema.INATIVO);
        // The MIP client entry is fixed to id 1, an empty host and port 0, and it is inactive.
        redeMIPCliente.setId((long) 1);
        redeMIPCliente.setMipClienteHost("");
        redeMIPCliente.setMipClientePorta(0);
        configuracao.setConfigRedeMIPCliente(redeMIPCliente);

        return configuracao;
    }

    /**
     * Builds the doorman alert from the current row. Deactivation mode and activation output are
     * fixed values, start and end times are read with getTime, and intermittence is mapped from
     * its int column.
     */
    private PorteiroAlerta montaObjetoPorteiroAlerta(ResultSet rs) throws SQLException {
        PorteiroAlerta porteiroAlerta = new PorteiroAlerta();
        porteiroAlerta.setDesativacao(PorteiroAlerta.FormaDesativacao.BOTAO_CANCELAR_E_CHAVEIRO_TAG);
        porteiroAlerta.setId(rs.getLong("id"));
        porteiroAlerta.setStatus(porteiroAlerta.getStatus(rs.getInt("status")));
        porteiroAlerta.setDataRegistro(rs.getDate("register_date"));
        porteiroAlerta.setHoraInicio(rs.getTime("start_time"));
        porteiroAlerta.setHoraFim(rs.getTime("end_time"));
        porteiroAlerta.setSaidaAtivacao(PorteiroAlerta.SaidaAtivacao.NENHUM);
        porteiroAlerta.setTempoIntermitencia(PorteiroAlerta.TempoIntermitencia.getTempoIntermitencia(rs.getInt("intermittence_time")));
        return porteiroAlerta;
    }

    /**
     * Reads all label columns from the current row into one Rotulo per RotuloOpcao constant, and
     * each copy repeats the row's id, date and status. A constant that has no case in the switch
     * still gets an entry, with no label text set.
     */
    private Map<Rotulo.RotuloOpcao, Rotulo> montaObjetoLabel(ResultSet rs) throws SQLException {
        Map<Rotulo.RotuloOpcao, Rotulo> rotulos = new HashMap<>();
        for (Rotulo.RotuloOpcao rotulo : Rotulo.RotuloOpcao.values()) {
            Rotulo label = new Rotulo();
            label.setId(rs.getLong("id"));
            label.setDataRegistro(rs.getDate("register_date"));
            label.setStatus(label.getStatus(rs.getInt("status")));
            label.setIdentificadorLabel(rotulo);
            switch (rotulo) {
                case APARTAMENTO:
                    // getString returns null for a NULL column, so that label's text is null.
                    label.setRotulo(rs.getString("label_value_apartment"));
                    break;
                case NIVEL_1:
                    label.setRotulo(rs.getString("label_value_access_level_1"));
                    break;
                case NIVEL_2:
                    label.setRotulo(rs.getString("label_value_access_level_2"));
                    break;
                case NIVEL_3:
                    label.setRotulo(rs.getString("label_value_access_level_3"));
                    break;
                case NIVEL_4:
                    label.setRotulo(rs.getString("label_value_access_level_4"));
                    break;
            }
            rotulos.put(rotulo, label);
        }
        return rotulos;
    }

    /**
     * For every SaidaEscolhida constant, builds a Saida sharing the row's id, date and status;
     * only SAIDA_1 and SAIDA_2 read a time. Example: output_time_1 = 5 and output_time_2 = 10 give
     * SAIDA_1 an active time of 5 and SAIDA_2 an active time of 10. Any other constant gets an
     * entry with no time set.
     */
    private Map<Saida.SaidaEscolhida, Saida> montaObjetoTempoFechadura(ResultSet rs) throws SQLException {
        Map<Saida.SaidaEscolhida, Saida> retorno = new HashMap<>();
        for (Saida.SaidaEscolhida saidaEscolhida : Saida.SaidaEscolhida.values()) {
            Saida saida = new Saida();
            saida.setId(rs.getLong("id"));
            saida.setDataRegistro(rs.getDate("register_date"));
            saida.setStatus(saida.getStatus(rs.getInt("status")));
            saida.setSaida(saidaEscolhida);
            switch (saidaEscolhida) {
                case SAIDA_1:
                    saida.setTempoAtivo(rs.getInt("output_time_1"));
                    break;
                case SAIDA_2:
                    saida.setTempoAtivo(rs.getInt("output_time_2"));
                    break;
            }
            retorno.put(saidaEscolhida, saida);
        }
        return retorno;
    }

    /**
     * Same shape as montaObjetoTempoFechadura, but the two times come from sensor_time_1 and
     * sensor_time_2.
     */
    private Map<Saida.SaidaEscolhida, Saida> montaObjetoTempoSensor(ResultSet rs) throws SQLException {
        Map<Saida.SaidaEscolhida, Saida> retorno = new HashMap<>();
        for (Saida.SaidaEscolhida saidaEscolhida : Saida.SaidaEscolhida.values()) {
            Saida saida = new Saida();
            saida.setId(rs.getLong("id"));
            saida.setDataRegistro(rs.getDate("register_date"));
            saida.setStatus(saida.getStatus(rs.getInt("status")));
            saida.setSaida(saidaEscolhida);
            switch (saidaEscolhida) {
                case SAIDA_1:
                    saida.setTempoAtivo(rs.getInt("sensor_time_1"));
                    break;
                case SAIDA_2:
                    saida.setTempoAtivo(rs.getInt("sensor_time_2"));
                    break;
            }
            retorno.put(saidaEscolhida, saida);
        }
        return retorno;
    }

    /**
     * Builds five key entries from one row. Key n reads output_acn and device_acn_id, and every
     * entry repeats the row's id, date and status.
     */
    private Map<Tecla.MIPTeclasOpcao, Tecla> montaObjetoTeclasMip(ResultSet rs) throws SQLException {
        Map<Tecla.MIPTeclasOpcao, Tecla> retorno = new HashMap<>();

        Tecla tecla = new Tecla();
        tecla.setId(rs.getLong("id"));
        tecla.setDataRegistro(rs.getDate("register_date"));
        tecla.setStatus(tecla.getStatus(rs.getInt("status")));
        tecla.setTecla(Tecla.MIPTeclasOpcao.TECLA_ACIONAMENTO_1);
        tecla.setIdentificadorSaida(Tecla.SaidaDispositivo.getSaidaDispositivo(rs.getInt("output_ac1")));
        // getLong returns 0 for NULL, so a NULL device id and a zero device id both mean no
        // device. Example: device_ac1_id = 7 yields a Dispositivo stub carrying only id 7.
        if (rs.getLong("device_ac1_id") > 0) {
            Dispositivo dispositivo = new Dispositivo();
            dispositivo.setId(rs.getLong("device_ac1_id"));
            tecla.setDispositivo(dispositivo);
        } else {
            tecla.setDispositivo(null);
        }
        retorno.put(Tecla.MIPTeclasOpcao.TECLA_ACIONAMENTO_1, tecla);

        Tecla tecla2 = new Tecla();
        tecla2.setId(rs.getLong("id"));
        tecla2.setDataRegistro(rs.getDate("register_date"));
        tecla2.setStatus(tecla2.getStatus(rs.getInt("status")));
        tecla2.setTecla(Tecla.MIPTeclasOpcao.TECLA_ACIONAMENTO_2);
        tecla2.setIdentificadorSaida(Tecla.SaidaDispositivo.getSaidaDispositivo(rs.getInt("output_ac2")));
        if (rs.getLong("device_ac2_id") > 0) {
            Dispositivo dispositivo = new Dispositivo();
            dispositivo.setId(rs.getLong("device_ac2_id"));
            tecla2.setDispositivo(dispositivo);
        } else {
            tecla2.setDispositivo(null);
        }
        retorno.put(Tecla.MIPTeclasOpcao.TECLA_ACIONAMENTO_2, tecla2);

        Tecla tecla3 = new Tecla();
        tecla3.setId(rs.getLong("id"));
        tecla3.setDataRegistro(rs.getDate("register_date"));
        tecla3.setStatus(tecla3.getStatus(rs.getInt("status")));
        tecla3.setTecla(Tecla.MIPTeclasOpcao.TECLA_ACIONAMENTO_3);
        tecla3.setIdentificadorSaida(Tecla.SaidaDispositivo.getSaidaDispositivo(rs.getInt("output_ac3")));
        if (rs.getLong("device_ac3_id") > 0) {
            Dispositivo dispositivo = new Dispositivo();
            dispositivo.setId(rs.getLong("device_ac3_id"));
            tecla3.setDispositivo(dispositivo);
        } else {
            tecla3.setDispositivo(null);
        }
        retorno.put(Tecla.MIPTeclasOpcao.TECLA_ACIONAMENTO_3, tecla3);

        Tecla tecla4 = new Tecla();
        tecla4.setId(rs.getLong("id"));
        tecla4.setDataRegistro(rs.getDate("register_date"));
        tecla4.setStatus(tecla4.getStatus(rs.getInt("status")));
        tecla4.setTecla(Tecla.MIPTeclasOpcao.TECLA_ACIONAMENTO_4);
        tecla4.setIdentificadorSaida(Tecla.SaidaDispositivo.getSaidaDispositivo(rs.getInt("output_ac4")));
        if (rs.getLong("device_ac4_id") > 0) {
            Dispositivo dispositivo = new Dispositivo();
            dispositivo.setId(rs.getLong("device_ac4_id"));
            tecla4.setDispositivo(dispositivo);
        } else {
            tecla4.setDispositivo(null);
        }
        retorno.put(Tecla.MIPTeclasOpcao.TECLA_ACIONAMENTO_4, tecla4);

        Tecla tecla5 = new Tecla();
        tecla5.setId(rs.getLong("id"));
        tecla5.setDataRegistro(rs.getDate("register_date"));
        tecla5.setStatus(tecla5.getStatus(rs.getInt("status")));
        tecla5.setTecla(Tecla.MIPTeclasOpcao.TECLA_ACIONAMENTO_5);
        tecla5.setIdentificadorSaida(Tecla.SaidaDispositivo.getSaidaDispositivo(rs.getInt("output_ac5")));
        if (rs.getLong("device_ac5_id") > 0) {
            Dispositivo dispositivo = new Dispositivo();
            dispositivo.setId(rs.getLong("device_ac5_id"));
            tecla5.setDispositivo(dispositivo);
        } else {
            tecla5.setDispositivo(null);
        }
        retorno.put(Tecla.MIPTeclasOpcao.TECLA_ACIONAMENTO_5, tecla5);

        return retorno;
    }

    /**
     * Maps the current panic row. type becomes the sound warning, output_identifier the
     * deactivation mode, password_surplus_digit the panic digit, and the two rf_activation columns
     * the activation key and hold time; the activation output is fixed to NENHUM.
     */
    private Panico montaObjetoPanico(ResultSet rs) throws SQLException {
        Panico panico = new Panico();
        panico.setId(rs.getLong("id"));
        panico.setDataRegistro(rs.getDate("register_date"));
        panico.setStatus(panico.getStatus(rs.getInt("status")));
        panico.setAvisoSonoro(Panico.Status.getStatus(rs.getInt("type")));
        panico.setDesativacaoPanico(Panico.DesativacaoPanico.getDesativacaoPanico(rs.getInt("output_identifier")));
        panico.setDigitoPanico(Panico.DigitoPanico.getDigitoPanico(rs.getInt("password_surplus_digit")));
        panico.setSaidaAtivacao(Panico.SaidaAtivacaoPanico.NENHUM);
        panico.setTeclaAtivacao(Panico.TeclaAtivacaoPanico.getTeclaAtivacaoPanico(rs.getInt("rf_activation_key")));
        panico.setTempoAcionamento(Panico.TempoAcionamento.getTempoAcionamento(rs.getInt("rf_activation_time")));
        return panico;
    }

    /**
     * Rows with id 0 or below are left out; the rest are mapped in id order, and each one triggers
     * its own photo and device queries.
     */
    private List<UsuarioEntity> buscaListaUsuarios(Connection conn) throws SQLException {
        String sql = "Select * from pelretra_user where id > 0 order by id";
        List<UsuarioEntity> dadosConvertidos = new ArrayList<>();
        PreparedStatement ps = conn.prepareStatement(sql);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            // Passing conn lets the mapper open nested statements while this result set stays open
            // on its own statement.
            dadosConvertidos.add(montaObjetoUsuario(rs, conn));
        }
        rs.close();
        ps.close();
        return dadosConvertidos;
    }

    /**
     * Maps one user row, then runs extra queries on the same connection. It queries the photo when
     * fk_photo_id is positive, then the user's device links, then each linked device's address.
     * With N users having M links each, the export issues between N × (1 + M) and N × (2 + M)
     * queries beyond the user list.
     */
    private UsuarioEntity montaObjetoUsuario(ResultSet rs, Connection conn) throws SQLException {
        UsuarioEntity retorno = new UsuarioEntity();
        retorno.setId(rs.getLong("id"));
        retorno.setDataRegistro(rs.getDate("register_date"));
        retorno.setStatus(retorno.getStatus(rs.getInt("status")));
        retorno.setNome(rs.getString("user_name"));

        String apartamento = rs.getString("apartment");
        // Keeps at most the last five characters and then strips every non-digit. Example: "Apto
        // 1203B" becomes "1203B" and then "1203". A value with no digits, such as "Casa A", ends
        // as an empty string rather than "0", because the "0" branch only catches null or empty
        // input.
        if (apartamento != null && !apartamento.isEmpty() && apartamento.length() > 5) {
            apartamento = apartamento.substring(apartamento.length() - 5);
        }
        if (apartamento != null && !apartamento.isEmpty()) {
            apartamento = apartamento.replaceAll("\\D", "");
            retorno.setApartamento(apartamento);
        } else {
            retorno.setApartamento("0");
        }

        // Block and floor are empty strings, and every user becomes a MORADOR.
        retorno.setBloco("");
        retorno.setAndar("");
        retorno.setCelular(rs.getString("cel_phone"));
        retorno.setCpf(rs.getString("cpf"));
        retorno.setEmail(rs.getString("email"));
        retorno.setLogin(rs.getString("user_login"));
        // access_level is an int mapped by Usuario.Nivel.getNivelUsuario.
        retorno.setNivelAcesso(Usuario.Nivel.getNivelUsuario(rs.getInt("access_level")));
        retorno.setRg(rs.getString("rg"));
        retorno.setSenhaAcesso(rs.getString("user_password"));
        retorno.setSenhaSoftware(rs.getString("sga_password"));
        retorno.setTelefone(rs.getString("phone"));
        retorno.setTipoUsuario(Categoria.MORADOR);
        retorno.setDataInicio(new Date());  // Setando a data inicio do usuario para ser igual a data em que o programa foi executado, basicamente a data do momento.
        retorno.setDataFim(new Date());  // Setando a data fim do usuario para ser igual a data em que o programa foi executado, basicamente a data do momento.


        // getLong returns 0 for a NULL fk_photo_id, so no photo query runs and the photo stays
        // null; a positive id with no matching row also yields null from montaObjetoFoto.
        Long idFoto = rs.getLong("fk_photo_id");
        FotoEntity foto = null;
        if (idFoto > 0) {
            foto = montaObjetoFoto(conn, idFoto);
        }
        retorno.setFoto(foto);

        // Each link row triggers a second query for the device address. A link whose device row
        // does not exist adds nothing, and two links to the same device add two entries. The
        // DispositivoEntity objects are stubs holding only id and address.
        String sql = "Select * from pelretra_user_device where user_id = " + retorno.getId();
        List<DispositivoEntity> dispositivos = new ArrayList<>();
        PreparedStatement ps = conn.prepareStatement(sql);
        ResultSet rsDispositivos = ps.executeQuery();
        while (rsDispositivos.next()) {
            String sqlDispositivo = "Select address from pelretra_device where id = " + rsDispositivos.getLong("device_id");
            PreparedStatement psDispositivo = conn.prepareStatement(sqlDispositivo);
            ResultSet rsDispositivo = psDispositivo.executeQuery();
            while (rsDispositivo.next()) {
                DispositivoEntity dispositivo = new DispositivoEntity();
                // The id comes from the outer link result set, which stays on the current link
                // while the inner statement runs, since each statement has its own ResultSet.
                dispositivo.setId(rsDispositivos.getLong("device_id"));
                dispositivo.setEndereco(rsDispositivo.getInt("address"));
                dispositivos.add(dispositivo);
            }
            rsDispositivo.close();
            psDispositivo.close();
        }
        // The list is set even when empty, so a user with no links gets an empty list rather than
        // null.
        retorno.setDispositivos(dispositivos);
        rsDispositivos.close();
        ps.close();


        return retorno;
    }

    /**
     * Tags are mapped in id order, and each one resolves its vehicle and photo through further
     * queries.
     */
    private List<ChaveiroTAGEntity> buscaListaChaveiros(Connection conn) throws SQLException {
        String sql = "Select * from pelretra_tag order by id";
        List<ChaveiroTAGEntity> dadosConvertidos = new ArrayList<>();
        PreparedStatement ps = conn.prepareStatement(sql);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            dadosConvertidos.add(montaObjetoChaveiro(rs, conn));
        }
        rs.close();
        ps.close();
        return dadosConvertidos;
    }


    /**
     * Maps one tag row. The vehicle is found through pelretra_vehicle_tag_rf by this tag's id, and
     * the photo attached to the tag is the vehicle's photo. The user is a stub holding only
     * fk_user_id, which reads as 0 when NULL.
     */
    public ChaveiroTAGEntity montaObjetoChaveiro(ResultSet rs, Connection conn) throws SQLException {
        ChaveiroTAGEntity retorno = new ChaveiroTAGEntity();
        retorno.setId(rs.getLong("id"));
        retorno.setDataRegistro(rs.getDate("register_date"));
        retorno.setStatus(retorno.getStatus(rs.getInt("status")));

        VeiculoEntity veiculo = montaObjetoVeiculo(retorno.getId(), conn, true, false);
        // montaObjetoVeiculo sets fotoId from getLong whenever it returns a vehicle, so this
        // unboxing never meets null. Having no vehicle, or a photo id of 0, gives idFoto 0, and no
        // photo query runs.
        Long idFoto = veiculo != null && veiculo.getFotoId() > 0 ? veiculo.getFotoId() : 0;
        retorno.setVeiculo(veiculo);

        retorno.setCodigo(rs.getInt("tag_code"));

        UsuarioEntity usuario = new UsuarioEntity();
        usuario.setId(rs.getLong("fk_user_id"));
        retorno.setUsuario(usuario);

        FotoEntity foto = null;
        if (idFoto > 0) {
            foto = montaObjetoFoto(conn, idFoto);
        }
        retorno.setFoto(foto);

        return retorno;
    }

    private List<ControleRFEntity> buscaListaControles(Connection conn) throws SQLException {
        String sql = "Select * from pelretra_rf_control order by id";
        List<ControleRFEntity> dadosConvertidos = new ArrayList<>();
        PreparedStatement ps = conn.prepareStatement(sql);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            dadosConvertidos.add(montaObjetoControle(rs, conn));
        }
        rs.close();
        ps.close();
        return dadosConvertidos;
    }

    /**
     * Same shape as montaObjetoChaveiro, but the vehicle link is looked up by fk_rf_control_id.
     * The code and timestamp come from control_code and control_timestamp, and the low-battery
     * flag is always false.
     */
    public ControleRFEntity montaObjetoControle(ResultSet rs, Connection conn) throws SQLException {
        ControleRFEntity retorno = new ControleRFEntity();
        retorno.setId(rs.getLong("id"));
        retorno.setDataRegistro(rs.getDate("register_date"));
        retorno.setStatus(retorno.getStatus(rs.getInt("status")));

        VeiculoEntity veiculo = montaObjetoVeiculo(retorno.getId(), conn, false, false);
        Long idFoto = veiculo != null && veiculo.getFotoId() > 0 ? veiculo.getFotoId() : 0;
        retorno.setVeiculo(veiculo);

        retorno.setCodigo(rs.getInt("control_code"));
        retorno.setTimestamp(rs.getInt("control_timestamp"));
        retorno.setBateriaBaixa(false);

        UsuarioEntity usuario = new UsuarioEntity();
        usuario.setId(rs.getLong("fk_user_id"));
        retorno.setUsuario(usuario);

        FotoEntity foto = null;
        if (idFoto > 0) {
            foto = montaObjetoFoto(conn, idFoto);
        }
        retorno.setFoto(foto);

        return retorno;
    }

    /**
     * Templates are mapped in id order; montaObjetoTemplate returns null for rows it rejects, and
     * those are dropped, so the list can be shorter than the table.
     */
    private List<TemplateEntity> buscaListaTemplates(Connection conn) throws SQLException {
        String sql = "Select * from pelretra_template order by id";
        List<TemplateEntity> dadosConvertidos = new ArrayList<>();
        PreparedStatement ps = conn.prepareStatement(sql);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            TemplateEntity template = montaObjetoTemplate(rs, conn);
            if (template != null) {
                dadosConvertidos.add(template);
            }
        }
        rs.close();
        ps.close();
        return dadosConvertidos;
    }

    /**
     * Maps one template row and returns null when its status is ERRO_REGISTRO or INDEFINIDO. The
     * row with id 1 is forced to INATIVO and given an empty vehicle and a user with a null id. For
     * other ids, a null status becomes INATIVO.
     */
    public TemplateEntity montaObjetoTemplate(ResultSet rs, Connection conn) throws SQLException {
        boolean isVersaoSS = false;

        ResultSetMetaData meta = rs.getMetaData();
        int numCol = meta.getColumnCount();

        // Only template_device_type is optional here; when the result set lacks it, the device
        // type below defaults to DISPOSITIVO_ZK.
        for (int i = 1; i < numCol + 1; i++) {
            if (meta.getColumnName(i).equals("template_device_type")) {
                isVersaoSS = true;
            }
        }

        TemplateEntity retorno = new TemplateEntity();
        retorno.setId(rs.getLong("id"));
        retorno.setDataRegistro(rs.getDate("register_date"));
        retorno.setStatus(retorno.getStatus(rs.getInt("status")));

        if (retorno.getId() == 1) {
            retorno.setStatus(StatusSistema.INATIVO);
        } else {
            if (retorno.getStatus() == null) {
                retorno.setStatus(StatusSistema.INATIVO);
            }
        }

        // Both branches above leave a non-null status, so equals here cannot throw. Example: a row
        // with id 5 whose status maps to INDEFINIDO yields null and is dropped by the caller.
        if (retorno.getStatus().equals(StatusSistema.ERRO_REGISTRO) || retorno.getStatus().equals(StatusSistema.INDEFINIDO)) {
            return null;
        }


        VeiculoEntity veiculo = null;
        // Every id of 1 or below takes the empty-vehicle branch. For the rest, isTemplate makes
        // montaObjetoVeiculo treat fk_vehicle_id as the vehicle id and skip the link table.
        if (retorno.getId() > 1) {
            veiculo = montaObjetoVeiculo(rs.getLong("fk_vehicle_id"), conn, false, true);
        } else {
            veiculo = new VeiculoEntity();
            veiculo.setCor("");
            veiculo.setMarca("");
            veiculo.setModelo("");
            veiculo.setPlaca("");
            veiculo.setFotoId(null);
        }
        retorno.setVeiculo(veiculo);
        // The empty vehicle above has a null fotoId, so the null check must come before the
        // comparison, or unboxing would throw NullPointerException.
        Long idFoto = veiculo != null && veiculo.getFotoId() != null && veiculo.getFotoId() > 0 ? veiculo.getFotoId() : 0;

        // Code, size, hex string and template type are copied as stored, the type going through
        // Template.TipoSelecionado.
        retorno.setCodigoTemplate(rs.getLong("template_code"));
        retorno.setTamanhoCodigo(rs.getInt("template_code_size"));
        retorno.setCodigoTemplateHexa(rs.getString("template_code_hex"));
        retorno.setTipoTemplate(Template.TipoSelecionado.getTipoSelecionado(rs.getInt("type_template")));

        if (isVersaoSS) {
            retorno.setTipoDispositivoTemplate(Template.TipoDispositivoTemplate.getTipoSelecionado(rs.getInt("template_device_type")));
        } else {
            retorno.setTipoDispositivoTemplate(Template.TipoDispositivoTemplate.DISPOSITIVO_ZK);
        }

        UsuarioEntity usuario = new UsuarioEntity();
        // Template 1 carries no user; the others get fk_user_id, which reads as 0 when NULL.
        if (retorno.getId() == 1) {
            usuario.setId(null);
        } else {
            usuario.setId(rs.getLong("fk_user_id"));
        }
        retorno.setUsuario(usuario);

        FotoEntity foto = null;
        if (idFoto > 0) {
            foto = montaObjetoFoto(conn, idFoto);
        }
        retorno.setFoto(foto);

        return retorno;
    }

    /**
     * Returns null when no row matches, and the last row wins when several match. The image bytes
     * come from the source column.
     */
    private FotoEntity montaObjetoFoto(Connection conn, Long idFoto) throws SQLException {
        String sql = "Select * from pelretra_photo where id = " + idFoto;
        FotoEntity retorno = null;
        PreparedStatement ps = conn.prepareStatement(sql);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            retorno = new FotoEntity();
            retorno.setId(rs.getLong("id"));
            retorno.setDataRegistro(rs.getDate("register_date"));
            retorno.setStatus(retorno.getStatus(rs.getInt("status")));
            retorno.setFoto(rs.getBytes("source"));
        }
        rs.close();
        ps.close();
        return retorno;
    }

    /**
     * Resolves a vehicle in up to two queries. With isTemplate the id is already a vehicle id;
     * otherwise the link table is searched by tag id when isChaveiro is true, or by RF control id
     * when false, and the last matching link wins. With no link, idVeiculo stays 0, so the second
     * query looks up id 0 and the result is null unless such a row exists.
     */
    private VeiculoEntity montaObjetoVeiculo(Long id, Connection conn, boolean isChaveiro, boolean isTemplate) throws SQLException {
        String sql = "";
        Long idVeiculo = 0L;
        VeiculoEntity retorno = null;

        if (!isTemplate) {
            if (isChaveiro) {
                sql = "Select * from pelretra_vehicle_tag_rf where fk_tag_id = " + id;
            } else {
                sql = "Select * from pelretra_vehicle_tag_rf where fk_rf_control_id = " + id;
            }
            PreparedStatement ps = conn.prepareStatement(sql);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                idVeiculo = rs.getLong("fk_vehicle_id");
            }
            rs.close();
            ps.close();
        } else {
            idVeiculo = id;
        }

        sql = "Select * from pelretra_vehicle where id = " + idVeiculo;
        PreparedStatement ps = conn.prepareStatement(sql);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            retorno = new VeiculoEntity();

            // The brand is always empty. fotoId comes from getLong, so a returned vehicle holds 0
            // rather than null when fk_photo_id is NULL.
            retorno.setModelo(rs.getString("model"));
            retorno.setMarca("");
            retorno.setCor(rs.getString("color"));
            retorno.setPlaca(rs.getString("license_plate"));
            retorno.setFotoId(rs.getLong("fk_photo_id"));
        }
        rs.close();
        ps.close();
        return retorno;
    }

    /**
     * Reads one table of the current schema for the given condominium and maps it by table type.
     * It returns a bare new Object() when the condominium or its id is null, when tabela is
     * DATABASE_MIP_ETHERNET, or when tabela has no case in the switch, so callers must test the
     * result's type. List tables return every row; single-row configuration tables map only the
     * first row.
     */
    public Object buscarDadosBackup(Connection conn, CondominioEntity condominio, BancoDeDadosEnum tabela) throws SQLException {
        Object retorno = new Object();
        if (condominio != null && condominio.getId() != null) {
            // Only the TABELA_GRUPOS branch passes this list of field selectors to its DAO; every
            // other mapper receives null.
            List<CamposEnum> campos = new ArrayList<>();
            campos.add(CamposEnum.CAMPO_BACKUP);
            campos.add(CamposEnum.CAMPO_TODOS_DADOS);

            if (tabela != BancoDeDadosEnum.DATABASE_MIP_ETHERNET) {
                ResultSet dados = null;
                ConfiguracaoDAO configDAO = new ConfiguracaoDAO();
                SoftwareConfiguracaoDAO swDAO = new SoftwareConfiguracaoDAO();
                // The software key settings come from SoftwareConfiguracaoDAO's own query; every
                // other table comes from the inherited buscarDados, keyed by condominium and
                // table.
                if (tabela.equals(BancoDeDadosEnum.TABELA_CONFIGURACOES_SOFTWARE_TECLAS)) {
                    dados = swDAO.buscarConfigTeclasResultSet(conn, condominio);
                } else {
                    dados = buscarDados(conn, condominio, tabela);
                }
                switch (tabela) {
                    // With several condominium rows, each one is mapped and only the last is
                    // returned; with none, the bare Object from the start is returned.
                    case TABELA_CONDOMINIOS:
                        CondominioDAO dao = new CondominioDAO();
                        while (dados.next()) {
                            retorno = dao.montaObjeto(dados, null);
                        }
                        break;
                    case TABELA_CONFIGURACOES:
                        // Example: an empty configuration table returns a new ConfiguracaoEntity,
                        // while a table with rows maps the first row and ignores the rest. The
                        // labels, open-door sensor, MIP keys and lock-time branches below also
                        // return a new ConfiguracaoEntity when empty.
                        if (dados.next()) {
                            retorno = configDAO.montaObjeto(dados, null);
                        } else {
                            ConfiguracaoEntity config = new ConfiguracaoEntity();
                            retorno = config;
                        }
                        break;
                    case TABELA_CONFIGURACOES_LABELS:
                        if (dados.next()) {
                            retorno = configDAO.montaObjetoLabel(dados, null);
                        } else {
                            ConfiguracaoEntity config = new ConfiguracaoEntity();
                            config.getConfigLabels();
                            retorno = config;
                        }
                        break;
                    case TABELA_CONFIGURACOES_PANICO:
                        // When the panic table is empty, the fallback sets a new Panico on a new
                        // ConfiguracaoEntity; the doorman alert, IPv4 and MIP client branches
                        // below do the same with their own objects.
                        if (dados.next()) {
                            retorno = configDAO.montaObjetoPanico(dados, null);
                        } else {
                            ConfiguracaoEntity config = new ConfiguracaoEntity();
                            config.setConfigPanico(new Panico());
                            retorno = config;
                        }
                        break;
                    case TABELA_CONFIGURACOES_PORTEIRO_ALERTA:
                        if (dados.next()) {
                            retorno = configDAO.montaObjetoPorteiroAlerta(dados, null);
                        } else {
                            ConfiguracaoEntity config = new ConfiguracaoEntity();
                            config.setConfigPorteiroAlerta(new PorteiroAlerta());
                            retorno = config;
                        }
                        break;
                    case TABELA_CONFIGURACOES_SENSOR_PORTA_ABERTA:
                        if (dados.next()) {
                            retorno = configDAO.montaObjetoSensorPortaAberta(dados, null);
                        } else {
                            ConfiguracaoEntity config = new ConfiguracaoEntity();
                            config.getConfigTempoSensorPortaAberta();
                            retorno = config;
                        }
                        break;
                    case TABELA_CONFIGURACOES_TECLAS_MIP:
                        if (dados.next()) {
                            retorno = configDAO.montaObjetoTeclasMip(dados, null);
                        } else {
                            ConfiguracaoEntity config = new ConfiguracaoEntity();
                            config.getConfigTeclas();
                            retorno = config;
                        }
                        break;
                    case TABELA_CONFIGURACOES_TEMPO_FECHADURA:
                        if (dados.next()) {
                            retorno = configDAO.montaObjetoTempoFechadura(dados, null);
                        } else {
                            ConfiguracaoEntity config = new ConfiguracaoEntity();
                            config.getConfigFechadurasAtivas();
                            retorno = config;
                        }
                        break;
                    case TABELA_CONFIGURACOES_REDE_IPV4:
                        if (dados.next()) {
                            retorno = configDAO.montaObjetoRede(dados, null);
                        } else {
                            ConfiguracaoEntity config = new ConfiguracaoEntity();
                            config.setConfigRede(new Rede());
                            retorno = config;
                        }
                        break;
                    case TABELA_CONFIGURACOES_REDE_MIP_CLIENTE:
                        if (dados.next()) {
                            retorno = configDAO.montaObjetoRedeMIPCliente(dados, null);
                        } else {
                            ConfiguracaoEntity config = new ConfiguracaoEntity();
                            config.setConfigRedeMIPCliente(new RedeMIPCliente());
                            retorno = config;
                        }
                        break;
                    case TABELA_CONFIGURACOES_SOFTWARE:
                        if (dados.next()) {
                            // Both software branches fall back to a new SoftwareConfiguracaoEntity
                            // when no row is found.
                            retorno = swDAO.montaObjeto(dados, null);
                        } else {
                            SoftwareConfiguracaoEntity configuracaoSw = new SoftwareConfiguracaoEntity();
                            retorno = configuracaoSw;
                        }
                        break;
                    case TABELA_CONFIGURACOES_SOFTWARE_TECLAS:
                        if (dados.next()) {
                            retorno = swDAO.montaObjetoTeclas(dados, null);
                        } else {
                            SoftwareConfiguracaoEntity configuracaoSw = new SoftwareConfiguracaoEntity();
                            configuracaoSw.getTeclaSoftware();
                            retorno = configuracaoSw;
                        }
                        break;
                    case TABELA_FERIADOS:
                        FeriadoDAO feriadoDAO = new FeriadoDAO();
                        List<FeriadoEntity> feriados = new ArrayList<>();
                        // Each list branch keeps every row in result order, so an empty table
                        // gives an empty list rather than the bare Object.
                        while (dados.next()) {
                            feriados.add(feriadoDAO.montaObjeto(dados, null));
                        }
                        retorno = feriados;
                        break;
                    case TABELA_FOTOS:
                        FotoDAO fotoDAO = new FotoDAO();
                        List<FotoEntity> fotos = new ArrayList<>();
                        while (dados.next()) {
                            fotos.add(fotoDAO.montaObjeto(dados, null, true));
                        }
                        retorno = fotos;
                        break;
                    case TABELA_DISPOSITIVOS:
                        DispositivoDAO dispositivoDAO = new DispositivoDAO();
                        List<DispositivoEntity> dispositivos = new ArrayList<>();
                        while (dados.next()) {
                            dispositivos.add(dispositivoDAO.montaObjeto(dados, null));
                        }
                        retorno = dispositivos;
                        break;
                    case TABELA_USUARIOS:
                        UsuarioDAO usuarioDAO = new UsuarioDAO();
                        List<UsuarioEntity> usuarios = new ArrayList<>();
                        while (dados.next()) {
                            usuarios.add(usuarioDAO.montaObjeto(dados, null, true, false));
                        }
                        retorno = usuarios;
                        break;
                    case TABELA_DISPOSITIVOS_USUARIOS:
                        List<DispositivoUsuarioEntity> dispositivosUsuarios = new ArrayList<>();
                        while (dados.next()) {
                            // Device-user and device-group links are mapped by this class's own
                            // helpers rather than by another DAO.
                            dispositivosUsuarios.add(montaObjetoDispositivoUsuario(dados));
                        }
                        retorno = dispositivosUsuarios;
                        break;
                    case TABELA_CHAVEIROS_TAG:
                        ChaveiroTAGDAO chaveiroTAGDAO = new ChaveiroTAGDAO();
                        List<ChaveiroTAGEntity> chaveiros = new ArrayList<>();
                        while (dados.next()) {
                            chaveiros.add(chaveiroTAGDAO.montaObjeto(dados, null));
                        }
                        retorno = chaveiros;
                        break;
                    case TABELA_CONTROLES_RF:
                        ControleRFDAO controleRFDAO = new ControleRFDAO();
                        List<ControleRFEntity> controles = new ArrayList<>();
                        while (dados.next()) {
                            controles.add(controleRFDAO.montaObjeto(dados, null));
                        }
                        retorno = controles;
                        break;
                    case TABELA_TEMPLATES_DIGITAL:
                        TemplateDAO templateDAO = new TemplateDAO();
                        List<TemplateEntity> templates = new ArrayList<>();
                        while (dados.next()) {
                            templates.add(templateDAO.montaObjeto(dados, null));
                        }
                        retorno = templates;
                        break;
                    case TABELA_GRUPOS:
                        GrupoDAO grupoDAO = new GrupoDAO();
                        List<GrupoEntity> grupos = new ArrayList<>();
                        while (dados.next()) {
                            grupos.add(grupoDAO.montaObjeto(dados, campos));
                        }
                        retorno = grupos;
                        break;
                    case TABELA_EVENTOS:
                        EventoDAO eventoDAO = new EventoDAO();
                        List<EventoEntity> eventos = new ArrayList<>();
                        while (dados.next()) {
                            eventos.add(eventoDAO.montaObjeto(dados, null));
                        }
                        retorno = eventos;
                        break;
                    case TABELA_TEMPOS_ARQUIVOS:
                        SincronizacaoDAO sincronizacaoDAO = new SincronizacaoDAO();
                        List<TempoArquivoEntity> tempos = new ArrayList<>();
                        while (dados.next()) {
                            tempos.add(sincronizacaoDAO.montaObjeto(dados, null));
                        }
                        retorno = tempos;
                        break;
                    case TABELA_CAMERAS:
                        CameraDAO cameraDAO = new CameraDAO();
                        List<CameraEntity> cameras = new ArrayList<>();
                        while (dados.next()) {
                            cameras.add(cameraDAO.montaObjeto(dados, null));
                        }
                        retorno = cameras;
                        break;
                    case TABELA_DISPOSITIVOS_GRUPOS:
                        List<DispositivoGrupoEntity> dispositivosGrupos = new ArrayList<>();
                        while (dados.next()) {
                            dispositivosGrupos.add(montaObjetoDispositivoGrupo(dados));
                        }
                        retorno = dispositivosGrupos;
                        break;
                    case TABELA_FACES:
                        FaceDAO faceDAO = new FaceDAO();
                        List<FaceEntity> faces = new ArrayList<>();
                        while (dados.next()) {
                            faces.add(faceDAO.montaObjeto(dados, null));
                        }
                        retorno = faces;
                        break;
                }
            }
        }
        return retorno;
    }

    /**
     * Maps one device-user link row; a NULL foreign key reads as 0.
     */
    public DispositivoUsuarioEntity montaObjetoDispositivoUsuario(ResultSet rs) throws SQLException {
        DispositivoUsuarioEntity retorno = new DispositivoUsuarioEntity();
        retorno.setCondominioId(rs.getLong("fk_condominio_id"));
        retorno.setDispositivoId(rs.getLong("fk_dispositivo_id"));
        retorno.setUsuarioId(rs.getLong("fk_usuario_id"));
        return retorno;
    }

    /**
     * Inserts one device-user link through the caller's connection, so whether the row is
     * committed at once depends on that connection's auto-commit setting. Values are bound as
     * usuario, dispositivo and condominio, matching the column list.
     */
    public void criarDispositivoUsuario(Connection conn, DispositivoUsuarioEntity dado) throws SQLException {
        String sql = "Insert into dispositivos_usuarios (fk_usuario_id, fk_dispositivo_id, fk_condominio_id)  VALUES (? , ? , ?) ;";
        PreparedStatement ps = conn.prepareStatement(sql);
        // i runs 1, 2, 3 so the three values fill the placeholders in column order.
        int i = 1;
        ps.setLong(i++, dado.getUsuarioId());
        ps.setLong(i++, dado.getDispositivoId());
        ps.setLong(i, dado.getCondominioId());
        ps.executeUpdate();
    }

    /**
     * Maps one device-group link row; NULL foreign keys read as 0.
     */
    public DispositivoGrupoEntity montaObjetoDispositivoGrupo(ResultSet rs) throws SQLException {
        DispositivoGrupoEntity retorno = new DispositivoGrupoEntity();
        retorno.setCondominioId(rs.getLong("fk_condominio_id"));
        retorno.setDispositivoId(rs.getLong("fk_dispositivo_id"));
        retorno.setGrupoId(rs.getLong("fk_grupo_id"));
        return retorno;
    }

    /**
     * Works like criarDispositivoUsuario for device-group links, binding grupo, dispositivo and
     * condominio in the order of the column list.
     */
    public void criarDispositivoGrupo(Connection conn, DispositivoGrupoEntity dado) throws SQLException {
        String sql = "Insert into dispositivos_grupos (fk_grupo_id, fk_dispositivo_id, fk_condominio_id)  VALUES (? , ? , ?) ;";
        PreparedStatement ps = conn.prepareStatement(sql);
        int i = 1;
        ps.setLong(i++, dado.getGrupoId());
        ps.setLong(i++, dado.getDispositivoId());
        ps.setLong(i, dado.getCondominioId());
        ps.executeUpdate();
    }
}
