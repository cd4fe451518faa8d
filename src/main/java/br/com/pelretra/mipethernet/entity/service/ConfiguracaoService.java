/*
 * Reads and writes a condominium's configuration record through ConfiguracaoDAO, one section at a
 * time, with the section chosen by ConfiguracoesEnum. buscarPorId, criar and alterar each take a
 * connection from GerenciadorConexao, send the chosen section to the matching DAO call, then
 * commit and return. On an SQLException they roll back, print the stack trace and return null or
 * false. Most atualizarConfig* methods pin the record id to 1 and read the stored section. If a
 * record is found, they copy the caller's values onto it and alter it; if not, they create the
 * section from the caller's entity. The DAO, the condominium service and a default entity are
 * created lazily and kept by each instance.
 */
package br.com.pelretra.mipethernet.entity.service;

import br.com.pelretra.mipethernet.entity.conexao.GerenciadorConexao;
import br.com.pelretra.mipethernet.entity.dao.ConfiguracaoDAO;
import br.com.pelretra.mipethernet.entity.enums.ConfiguracoesEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
import br.com.pelretra.mipethernet.sdk.model.Configuracao;
import br.com.pelretra.mipethernet.sdk.model.Rede;
import br.com.pelretra.mipethernet.sdk.model.Rotulo;
import br.com.pelretra.mipethernet.sdk.model.Saida;
import br.com.pelretra.mipethernet.sdk.model.Tecla;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * Works as a facade over ConfiguracaoDAO. Every public write returns a boolean success flag rather
 * than throwing, and every read returns null on failure, so callers must check those values.
 */
public class ConfiguracaoService extends BaseService<ConfiguracaoEntity> {

    /**
     * Default entity that backs buscarConfigLabelsPadrao; it is built on the first call by
     * getConfiguracao and never read from the database.
     */
    private ConfiguracaoEntity configuracao;
    /**
     * DAO that every read and write goes through; getDAO creates it on first use and reuses it for
     * this instance.
     */
    private ConfiguracaoDAO configuracaoDAO;
    /**
     * Used only by atualizarConfigRedeComunicacaoSCA, to save the condominium's port after the
     * network write succeeds.
     */
    private CondominioService condominioService;

    /**
     * Reads the main configuration record (section CONFIG) for the condominium in dado.
     */
    @Override
    public ConfiguracaoEntity buscarPorId(ConfiguracaoEntity dado) {
        return buscarPorId(dado, ConfiguracoesEnum.CONFIG);
    }

    /**
     * Returns null when dado has no condominium, when no connection can be obtained, or when any
     * DAO call throws SQLException. The atualizar methods treat a null result as "not stored yet"
     * and take their create path.
     */
    public ConfiguracaoEntity buscarPorId(ConfiguracaoEntity dado, ConfiguracoesEnum tipoConfiguracao) {
        if (dado.getCondominio() != null) {
            // Como será obtido apenas um registro
            dado.setId(1L);
            Connection con = null;
            try {
                // Failing to obtain a connection throws SQLException to the outer catch, which
                // returns null without a rollback because no connection exists.
                con = GerenciadorConexao.getInstance().getConexao();
                try {
                    ConfiguracaoEntity retorno;
                    // Each section maps to its own DAO read. Sections with no case here, such as
                    // CONFIG_REDE_MQTT, fall to default and read the main record instead.
                    switch (tipoConfiguracao) {
                        case CONFIG:
                            retorno = getDAO().buscarPorId(con, dado);
                            break;
                        case CONFIG_LABELS:
                            retorno = getDAO().buscarConfigLabel(con, dado);
                            break;
                        case CONFIG_PANICO:
                            retorno = getDAO().buscarConfigPanico(con, dado);
                            break;
                        case CONFIG_PORTEIRO_ALERTA:
                            retorno = getDAO().buscarConfigPorteiroAlerta(con, dado);
                            break;
                        case CONFIG_REDE_IPV4:
                            // Only the IPV4 connection type is ever requested from the DAO in this
                            // service.
                            retorno = getDAO().buscarConfigRede(con, dado, Rede.TipoConexao.IPV4);
                            break;
                        case CONFIG_REDE_SNTP:
                            retorno = getDAO().buscarConfigRedeSNTP(con, dado);
                            break;
                        case CONFIG_REDE_DDNS:
                            retorno = getDAO().buscarConfigRedeDDNS(con, dado);
                            break;
                        case CONFIG_SENSOR_PORTA_ABERTA:
                            retorno = getDAO().buscarConfigSensorPortaAberta(con, dado);
                            break;
                        case CONFIG_TECLAS_MIP:
                            retorno = getDAO().buscarConfigTeclasMip(con, dado);
                            break;
                        case CONFIG_TEMPO_FECHADURA:
                            retorno = getDAO().buscarConfigTempoFechadura(con, dado);
                            break;
                        case CONFIG_REDE_MIP_CLIENTE:
                            retorno = getDAO().buscarConfigRedeMIPCliente(con, dado);
                            break;
                        // Builds the full network view on one connection: the IPV4 entity is the
                        // base, and the SNTP, DDNS and MIP client parts are read separately and
                        // grafted onto it. Each of the three extra reads must return an entity,
                        // because its getter is called on the result at once.
                        case CONFIG_REDE:
                            retorno = getDAO().buscarConfigRede(con, dado, Rede.TipoConexao.IPV4);
                            retorno.setConfigRedeSNTP(getDAO().buscarConfigRedeSNTP(con, dado).getConfigRedeSNTP());
                            retorno.setConfigRedeDDNS(getDAO().buscarConfigRedeDDNS(con, dado).getConfigRedeDDNS());
                            retorno.setConfigRedeMIPCliente(getDAO().buscarConfigRedeMIPCliente(con, dado).getConfigRedeMIPCliente());
                            break;
                        default:
                            retorno = getDAO().buscarPorId(con, dado);
                            break;
                    }
                    // Commits even though this method only reads, so the transaction opened on the
                    // connection is ended before it is closed.
                    con.commit();
                    con.close();
                    return retorno;
                } catch (SQLException ex) { // SQL - Transação
                    // Rolls back whatever the failed DAO call may have left open, then returns
                    // null so callers take their create path.
                    con.rollback();
                    con.close();
                    ex.printStackTrace();
                    return null;
                } finally {
                    con.close();
                }
            } catch (SQLException ex) { // Conn - Transação
                ex.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Loads the main record and then each of ten sections with its own buscarPorId call, so one
     * call opens eleven connections. It copies each section's field onto the main result. Every
     * read must return an entity, since each result's getter is called directly. A null
     * condominium returns null without touching the database.
     */
    public ConfiguracaoEntity buscarTodasConfiguracoes(CondominioEntity dado) {
        if (dado != null) {
            ConfiguracaoEntity retorno = new ConfiguracaoEntity();
            retorno.setCondominio(dado);
            // The loaded main record replaces the key entity, and it becomes the key that every
            // section read below is called with.
            retorno = buscarPorId(retorno);
            retorno.setConfigLabels(buscarPorId(retorno, ConfiguracoesEnum.CONFIG_LABELS).getConfigLabels());
            retorno.setConfigPanico(buscarPorId(retorno, ConfiguracoesEnum.CONFIG_PANICO).getConfigPanico());
            retorno.setConfigPorteiroAlerta(buscarPorId(retorno, ConfiguracoesEnum.CONFIG_PORTEIRO_ALERTA).getConfigPorteiroAlerta());
            retorno.setConfigTempoSensorPortaAberta(buscarPorId(retorno, ConfiguracoesEnum.CONFIG_SENSOR_PORTA_ABERTA).getConfigTempoSensorPortaAberta());
            retorno.setConfigTeclas(buscarPorId(retorno, ConfiguracoesEnum.CONFIG_TECLAS_MIP).getConfigTeclas());
            retorno.setConfigFechadurasAtivas(buscarPorId(retorno, ConfiguracoesEnum.CONFIG_TEMPO_FECHADURA).getConfigFechadurasAtivas());
            retorno.setConfigRedeIPV4(buscarPorId(retorno, ConfiguracoesEnum.CONFIG_REDE_IPV4).getConfigRede(Rede.TipoConexao.IPV4));
            retorno.setConfigRedeDDNS(buscarPorId(retorno, ConfiguracoesEnum.CONFIG_REDE_DDNS).getConfigRedeDDNS());
            retorno.setConfigRedeSNTP(buscarPorId(retorno, ConfiguracoesEnum.CONFIG_REDE_SNTP).getConfigRedeSNTP());
            retorno.setConfigRedeMIPCliente(buscarPorId(retorno, ConfiguracoesEnum.CONFIG_REDE_MIP_CLIENTE).getConfigRedeMIPCliente());
            return retorno;
        } else {
            return null;
        }
    }

    /**
     * Writes the main configuration record (section CONFIG).
     */
    @Override
    public boolean criar(ConfiguracaoEntity dado) {
        return criar(dado, ConfiguracoesEnum.CONFIG);
    }

    /**
     * Inserts one section and returns true after commit, or false after rollback on an
     * SQLException. Sections with no case here, such as CONFIG_REDE, reach default: nothing is
     * written, yet the empty transaction is committed and true is returned.
     */
    public boolean criar(ConfiguracaoEntity dado, ConfiguracoesEnum tipoConfiguracao) {
        Connection con = null;
        try {
            con = GerenciadorConexao.getInstance().getConexao();
            try {
                switch (tipoConfiguracao) {
                    case CONFIG:
                        getDAO().criar(con, dado);
                        break;
                    case CONFIG_LABELS:
                        getDAO().criarConfigLabel(con, dado);
                        break;
                    case CONFIG_PANICO:
                        getDAO().criarConfigPanico(con, dado);
                        break;
                    case CONFIG_PORTEIRO_ALERTA:
                        getDAO().criarConfigPorteiroAlerta(con, dado);
                        break;
                    case CONFIG_REDE_IPV4:
                        getDAO().criarConfigRede(con, dado, Rede.TipoConexao.IPV4);
                        break;
                    case CONFIG_REDE_SNTP:
                        getDAO().criarConfigRedeSNTP(con, dado);
                        break;
                    case CONFIG_REDE_DDNS:
                        getDAO().criarConfigRedeDDNS(con, dado);
                        break;
                    case CONFIG_SENSOR_PORTA_ABERTA:
                        getDAO().criarConfigSensorPortaAberta(con, dado);
                        break;
                    case CONFIG_TECLAS_MIP:
                        getDAO().criarConfigTeclasMip(con, dado);
                        break;
                    case CONFIG_TEMPO_FECHADURA:
                        getDAO().criarConfigTempoFechadura(con, dado);
                        break;
                    case CONFIG_REDE_MIP_CLIENTE:
                        getDAO().criarConfigRedeMIPCliente(con, dado);
                        break;
                    // Ends early with success and no DAO call, so callers that create this section
                    // always see true.
                    case CONFIG_REDE_MQTT:
                        con.close();
                        return true;
                    default:
                        break;
                }
                // Commit makes the single DAO write permanent; without it the following close
                // would leave the insert uncommitted.
                con.commit();
                con.close();
                return true;
            } catch (SQLException ex) { // SQL - Transação
                // A failed insert is rolled back so no partial section rows remain, and false
                // tells the atualizar methods that the create path failed.
                con.rollback();
                con.close();
                ex.printStackTrace();
                return false;
            } finally {
                con.close();
            }
        } catch (SQLException ex) { // Conn - Transação
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Updates the main configuration record (section CONFIG).
     */
    @Override
    public boolean alterar(ConfiguracaoEntity dado) {
        return alterar(dado, ConfiguracoesEnum.CONFIG);
    }

    /**
     * Updates one section and returns true after commit, or false after rollback on an
     * SQLException. Unlike criar, unlisted sections (for example CONFIG_REDE or CONFIG_REDE_MQTT)
     * fall to default and update the main record with dado.
     */
    public boolean alterar(ConfiguracaoEntity dado, ConfiguracoesEnum tipoConfiguracao) {
        Connection con = null;
        try {
            con = GerenciadorConexao.getInstance().getConexao();
            try {
                switch (tipoConfiguracao) {
                    case CONFIG:
                        getDAO().alterar(con, dado);
                        break;
                    case CONFIG_LABELS:
                        getDAO().alterarConfigLabel(con, dado);
                        break;
                    case CONFIG_PANICO:
                        getDAO().alterarConfigPanico(con, dado);
                        break;
                    case CONFIG_PORTEIRO_ALERTA:
                        getDAO().alterarConfigPorteiroAlerta(con, dado);
                        break;
                    case CONFIG_REDE_IPV4:
                        getDAO().alterarConfigRede(con, dado, Rede.TipoConexao.IPV4);
                        break;
                    case CONFIG_REDE_SNTP:
                        getDAO().alterarConfigRedeSNTP(con, dado);
                        break;
                    case CONFIG_REDE_DDNS:
                        getDAO().alterarConfigRedeDDNS(con, dado);
                        break;
                    case CONFIG_SENSOR_PORTA_ABERTA:
                        getDAO().alterarConfigSensorPortaAberta(con, dado);
                        break;
                    case CONFIG_TECLAS_MIP:
                        getDAO().alterarConfigTeclasMip(con, dado);
                        break;
                    case CONFIG_TEMPO_FECHADURA:
                        getDAO().alterarConfigTempoFechadura(con, dado);
                        break;
                    case CONFIG_REDE_MIP_CLIENTE:
                        getDAO().alterarConfigRedeMIPCliente(con, dado);
                        break;
                    default:
                        getDAO().alterar(con, dado);
                        break;
                }
                // Commits the single update before closing; the finally block runs after the
                // return value is fixed and does not change it.
                con.commit();
                con.close();
                return true;
            } catch (SQLException ex) { // SQL - Transação
                con.rollback();
                con.close();
                ex.printStackTrace();
                return false;
            } finally {
                con.close();
            }
        } catch (SQLException ex) { // Conn - Transação
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the labels held by the lazily built in-memory entity, so the result is whatever a
     * new ConfiguracaoEntity holds, not any stored data.
     */
    public Map<Rotulo.RotuloOpcao, Rotulo> buscarConfigLabelsPadrao() {
        return getConfiguracao().getConfigLabels();
    }

    /**
     * Reads the stored labels section for one condominium. The condominium must be non-null and
     * the read must succeed, because getConfigLabels is called on the result without a check.
     */
    public Map<Rotulo.RotuloOpcao, Rotulo> buscarConfiguracaoLabels(CondominioEntity condominio) {
        ConfiguracaoEntity dado = new ConfiguracaoEntity();
        dado.setId(1L);
        dado.setCondominio(condominio);
        ConfiguracaoEntity config = buscarPorId(dado, ConfiguracoesEnum.CONFIG_LABELS);
        return config.getConfigLabels();
    }

    /**
     * Changes only the administrator password on an existing main record. The condominium and its
     * id must both be set. If no record exists, criar inserts dado as given, so every main field
     * the caller left unset is written too, not just the password.
     */
    public boolean atualizarConfigSenhaAdministrador(ConfiguracaoEntity dado) {
        dado.setId(1L);
        if (dado.getCondominio() != null
                && dado.getCondominio().getId() != null) {
            // A record counts as found only when it came back with an id; a null result or one
            // without an id sends the call down the create path.
            ConfiguracaoEntity retorno = buscarPorId(dado);
            if (retorno != null && retorno.getId() != null) {
                // Atualiza o valor desejado
                retorno.setSenhaAdministrador(dado.getSenhaAdministrador());
                return alterar(retorno);
            } else {
                return criar(dado);
            }
        } else {
            return false;
        }
    }

    /**
     * Same read-modify-write as the password update, copying both buzzer settings (device and MIP)
     * onto the stored main record.
     */
    public boolean atualizarConfigBuzzer(ConfiguracaoEntity dado) {
        dado.setId(1L);
        if (dado.getCondominio() != null
                && dado.getCondominio().getId() != null) {
            ConfiguracaoEntity retorno = buscarPorId(dado);
            if (retorno != null && retorno.getId() != null) {
                // Atualiza o valor desejado
                retorno.setConfigBuzzerDispositivo(dado.getConfigBuzzerDispositivo());
                retorno.setConfigBuzzerMip(dado.getConfigBuzzerMip());
                return alterar(retorno);
            } else {
                return criar(dado);
            }
        } else {
            return false;
        }
    }

    /**
     * Same read-modify-write pattern, copying only the interlock flag onto the stored main record;
     * the condominium must have an id.
     */
    public boolean atualizarConfigIntertravamento(ConfiguracaoEntity dado) {
        dado.setId(1L);
        if (dado.getCondominio() != null
                && dado.getCondominio().getId() != null) {
            ConfiguracaoEntity retorno = buscarPorId(dado);
            if (retorno != null && retorno.getId() != null) {
                // Atualiza o valor desejado
                retorno.setConfigIntertravamento(dado.isConfigIntertravamento());
                return alterar(retorno);
            } else {
                return criar(dado);
            }
        } else {
            return false;
        }
    }

    /**
     * Same read-modify-write pattern, copying only the communication rate; the condominium must
     * have an id.
     */
    public boolean atualizarConfigTaxaComunicacao(ConfiguracaoEntity dado) {
        dado.setId(1L);
        if (dado.getCondominio() != null
                && dado.getCondominio().getId() != null) {
            ConfiguracaoEntity retorno = buscarPorId(dado);
            if (retorno != null && retorno.getId() != null) {
                // Atualiza o valor desejado
                retorno.setConfigTaxaComunicacao(dado.getConfigTaxaComunicacao());
                return alterar(retorno);
            } else {
                return criar(dado);
            }
        } else {
            return false;
        }
    }

    /**
     * Copies only the tag read interval. Unlike the four methods above, it checks only that a
     * condominium is present, not that it has an id.
     */
    public boolean atualizarConfigIntervaloLeitura(ConfiguracaoEntity dado) {
        dado.setId(1L);
        if (dado.getCondominio() != null) {
            ConfiguracaoEntity retorno = buscarPorId(dado);
            if (retorno != null && retorno.getId() != null) {
                // Atualiza o valor desejado
                retorno.setConfigIntervaloLeituraTag(dado.getConfigIntervaloLeituraTag());
                return alterar(retorno);
            } else {
                return criar(dado);
            }
        } else {
            return false;
        }
    }

    /**
     * Copies only the idle message onto the stored main record; it requires just a condominium,
     * not its id.
     */
    public boolean atualizarConfigMensagemDescanso(ConfiguracaoEntity dado) {
        dado.setId(1L);
        if (dado.getCondominio() != null) {
            ConfiguracaoEntity retorno = buscarPorId(dado);
            if (retorno != null && retorno.getId() != null) {
                // Atualiza o valor desejado
                retorno.setConfigMensagemDescanso(dado.getConfigMensagemDescanso());
                return alterar(retorno);
            } else {
                return criar(dado);
            }
        } else {
            return false;
        }
    }

    /**
     * Copies only the event display time onto the stored main record; it requires just a
     * condominium.
     */
    public boolean atualizarConfigTempoExibicaoEventos(ConfiguracaoEntity dado) {
        dado.setId(1L);
        if (dado.getCondominio() != null) {
            ConfiguracaoEntity retorno = buscarPorId(dado);
            if (retorno != null && retorno.getId() != null) {
                // Atualiza o valor desejado
                retorno.setConfigTempoExibicaoEventos(dado.getConfigTempoExibicaoEventos());
                return alterar(retorno);
            } else {
                return criar(dado);
            }
        } else {
            return false;
        }
    }

    /**
     * Copies only the event overlap flag onto the stored main record; it requires just a
     * condominium.
     */
    public boolean atualizarConfigSobreposicaoEvento(ConfiguracaoEntity dado) {
        dado.setId(1L);
        if (dado.getCondominio() != null) {
            ConfiguracaoEntity retorno = buscarPorId(dado);
            if (retorno != null && retorno.getId() != null) {
                // Atualiza o valor desejado
                retorno.setConfigSobreposicaoEventos(dado.isConfigSobreposicaoEventos());
                return alterar(retorno);
            } else {
                return criar(dado);
            }
        } else {
            return false;
        }
    }

    /**
     * Saves all nine main-record settings in one call. If a record exists, it copies the nine
     * fields onto it and alters it; otherwise it inserts dado.
     */
    public boolean atualizarConfiguracao(ConfiguracaoEntity dado) {
        // Como será obtido apenas um registro
        dado.setId(1L);
        // The default is applied before the lookup, so both the alter and the create paths carry
        // it. For example, a null rate from the caller is stored as TAXA_115200.
        if (dado.getConfigTaxaComunicacao() == null) {
            dado.setConfigTaxaComunicacao(Configuracao.TaxaComunicacao.TAXA_115200);
        }
        if (dado.getCondominio() != null) {
            // Console traces mark which branch ran: condominium present, record found, or record
            // missing.
            System.out.println("Tem Condominio");
            ConfiguracaoEntity retorno = buscarPorId(dado);
            if (retorno != null && retorno.getId() != null) {
                System.out.println("Achou Condominio");
                retorno.setConfigBuzzerDispositivo(dado.getConfigBuzzerDispositivo());
                retorno.setConfigBuzzerMip(dado.getConfigBuzzerMip());
                retorno.setConfigTaxaComunicacao(dado.getConfigTaxaComunicacao());
                retorno.setConfigIntertravamento(dado.isConfigIntertravamento());
                retorno.setConfigIntervaloLeituraTag(dado.getConfigIntervaloLeituraTag());
                retorno.setConfigMensagemDescanso(dado.getConfigMensagemDescanso());
                retorno.setConfigSobreposicaoEventos(dado.isConfigSobreposicaoEventos());
                retorno.setConfigTempoExibicaoEventos(dado.getConfigTempoExibicaoEventos());
                retorno.setSenhaAdministrador(dado.getSenhaAdministrador());
                return alterar(retorno);
            } else {
                System.out.println("Não achou Configuracao");
                return criar(dado);
            }
        } else {
            return false;
        }
    }

    /**
     * For each label stored for the condominium, replaces its text with the caller's label under
     * the same key. The record's date and status come from the caller, and the section is then
     * altered, or created when nothing is stored.
     */
    public boolean atualizarConfigLabels(ConfiguracaoEntity dado) {
        // Como será obtido apenas um registro
        dado.setId(1L);
        if (dado.getCondominio() != null) {
            System.out.println("Tem Condominio - Label");
            ConfiguracaoEntity retorno = buscarPorId(dado, ConfiguracoesEnum.CONFIG_LABELS);
            if (retorno != null && retorno.getId() != null) {
                System.out.println("Achou Condominio - Label");
                // Iterates the stored map, so dado's labels must contain every stored key: a
                // missing key makes get return null before getRotulo is called. Caller keys that
                // are not stored are ignored on this path.
                for (Map.Entry<Rotulo.RotuloOpcao, Rotulo> label : retorno.getConfigLabels().entrySet()) {
                    label.getValue().setRotulo(dado.getConfigLabels().get(label.getKey()).getRotulo());
                    // Writes the same key back with the same object it already holds, so the map's
                    // set of keys does not change during the iteration.
                    retorno.getConfigLabels().put(label.getKey(), label.getValue());
                }
                retorno.setDataRegistro(dado.getDataRegistro());
                retorno.setStatus(dado.getStatus());
                return alterar(retorno, ConfiguracoesEnum.CONFIG_LABELS);
            } else {
                System.out.println("Não achou Configuracao - Label.. Tentando criar");
                return criar(dado, ConfiguracoesEnum.CONFIG_LABELS);
            }
        } else {
            return false;
        }
    }

    public boolean atualizarConfigPanico(ConfiguracaoEntity dado) {
        // Como será obtido apenas um registro
        dado.setId(1L);
        // Pins the panic sub-entity's id to 1 before the lookup, so dado.getConfigPanico() must be
        // non-null and the create path inserts it with id 1.
        dado.getConfigPanico().setId(1L);
        if (dado.getCondominio() != null) {
            ConfiguracaoEntity retorno = buscarPorId(dado, ConfiguracoesEnum.CONFIG_PANICO);
            if (retorno != null && retorno.getId() != null) {
                // Copies ten panic settings field by field onto the stored panic entity, leaving
                // its id and anything not listed as read from the database.
                retorno.getConfigPanico().setAvisoSonoro(dado.getConfigPanico().getAvisoSonoro());
                retorno.getConfigPanico().setStatus(dado.getConfigPanico().getStatus());
                retorno.getConfigPanico().setDataRegistro(dado.getConfigPanico().getDataRegistro());
                retorno.getConfigPanico().setDesativacaoPanico(dado.getConfigPanico().getDesativacaoPanico());
                retorno.getConfigPanico().setDigitoPanico(dado.getConfigPanico().getDigitoPanico());
                retorno.getConfigPanico().setSaidaAtivacao(dado.getConfigPanico().getSaidaAtivacao());
                retorno.getConfigPanico().setTeclaAtivacao(dado.getConfigPanico().getTeclaAtivacao());
                retorno.getConfigPanico().setTempoAcionamento(dado.getConfigPanico().getTempoAcionamento());
                retorno.getConfigPanico().setTempoAcionamentoTag(dado.getConfigPanico().getTempoAcionamentoTag());
                retorno.getConfigPanico().setPanicoPorQuantidadeDeLeitura(dado.getConfigPanico().isPanicoPorQuantidadeDeLeitura());
                return alterar(retorno, ConfiguracoesEnum.CONFIG_PANICO);
            } else {
                return criar(dado, ConfiguracoesEnum.CONFIG_PANICO);
            }
        } else {
            return false;
        }
    }

    public boolean atualizarConfigPorteiroAlerta(ConfiguracaoEntity dado) {
        // Como será obtido apenas um registro
        dado.setId(1L);
        // Pins the doorman-alert sub-entity's id to 1, so it must be non-null. Seven of its fields
        // are then copied onto the stored one below.
        dado.getConfigPorteiroAlerta().setId(1L);
        if (dado.getCondominio() != null) {
            ConfiguracaoEntity retorno = buscarPorId(dado, ConfiguracoesEnum.CONFIG_PORTEIRO_ALERTA);
            if (retorno != null && retorno.getId() != null) {
                // Copies date, status, start and end hours, intermittency time, deactivation and
                // activation output; the stored id is kept.
                retorno.getConfigPorteiroAlerta().setDataRegistro(dado.getConfigPorteiroAlerta().getDataRegistro());
                retorno.getConfigPorteiroAlerta().setStatus(dado.getConfigPorteiroAlerta().getStatus());
                retorno.getConfigPorteiroAlerta().setHoraInicio(dado.getConfigPorteiroAlerta().getHoraInicio());
                retorno.getConfigPorteiroAlerta().setHoraFim(dado.getConfigPorteiroAlerta().getHoraFim());
                retorno.getConfigPorteiroAlerta().setTempoIntermitencia(dado.getConfigPorteiroAlerta().getTempoIntermitencia());
                retorno.getConfigPorteiroAlerta().setDesativacao(dado.getConfigPorteiroAlerta().getDesativacao());
                retorno.getConfigPorteiroAlerta().setSaidaAtivacao(dado.getConfigPorteiroAlerta().getSaidaAtivacao());
                return alterar(retorno, ConfiguracoesEnum.CONFIG_PORTEIRO_ALERTA);
            } else {
                return criar(dado, ConfiguracoesEnum.CONFIG_PORTEIRO_ALERTA);
            }
        } else {
            return false;
        }
    }

    /**
     * Stamps every door-open-sensor output in dado with id 1, the record's date and its status. If
     * a record is stored, it copies only each output's active time onto the stored outputs;
     * otherwise it creates the section from the stamped dado.
     */
    public boolean atualizarConfigTempoSensorPortaAberta(ConfiguracaoEntity dado) {
        // Como será obtido apenas um registro
        dado.setId(1L);
        if (dado.getCondominio() != null) {
            // Preenche id, data e status de todos os configs
            for (Map.Entry<Saida.SaidaEscolhida, Saida> saidaPortaAberta : dado.getConfigTempoSensorPortaAberta().entrySet()) {
                // dado's id is already 1 here, so every output is tagged with the single record id
                // that the create path inserts under.
                saidaPortaAberta.getValue().setId(dado.getId());
                saidaPortaAberta.getValue().setDataRegistro(dado.getDataRegistro());
                saidaPortaAberta.getValue().setStatus(dado.getStatus());
                dado.getConfigTempoSensorPortaAberta().put(saidaPortaAberta.getKey(), saidaPortaAberta.getValue());
            }
            System.out.println("Tem Condominio");
            ConfiguracaoEntity retorno = buscarPorId(dado, ConfiguracoesEnum.CONFIG_SENSOR_PORTA_ABERTA);
            if (retorno != null && retorno.getId() != null) {
                System.out.println("Achou Condominio");
                // Iterates the stored outputs, so dado must hold an entry for every stored key or
                // getTempoAtivo is called on null. For example, a stored output whose caller entry
                // has tempoAtivo 10 is saved with 10.
                for (Map.Entry<Saida.SaidaEscolhida, Saida> saidaPortaAberta : retorno.getConfigTempoSensorPortaAberta().entrySet()) {
                    saidaPortaAberta.getValue().setTempoAtivo(dado.getConfigTempoSensorPortaAberta().get(saidaPortaAberta.getKey()).getTempoAtivo());
                    retorno.getConfigTempoSensorPortaAberta().put(saidaPortaAberta.getKey(), saidaPortaAberta.getValue());
                }
                retorno.setDataRegistro(dado.getDataRegistro());
                retorno.setStatus(dado.getStatus());
                return alterar(retorno, ConfiguracoesEnum.CONFIG_SENSOR_PORTA_ABERTA);
            } else {
                System.out.println("Não achou Configuracao");
                return criar(dado, ConfiguracoesEnum.CONFIG_SENSOR_PORTA_ABERTA);
            }
        } else {
            return false;
        }
    }

    public boolean atualizarConfigTeclas(ConfiguracaoEntity dado) {
        // Como será obtido apenas um registro
        dado.setId(1L);
        if (dado.getCondominio() != null) {
            System.out.println("Tem Condominio");
            // Stamps each key entry with the record's date, status and id 1 before the lookup, so
            // the create path inserts complete rows.
            for (Map.Entry<Tecla.MIPTeclasOpcao, Tecla> tecla : dado.getConfigTeclas().entrySet()) {
                tecla.getValue().setDataRegistro(dado.getDataRegistro());
                tecla.getValue().setStatus(dado.getStatus());
                tecla.getValue().setId(dado.getId());
                dado.getConfigTeclas().put(tecla.getKey(), tecla.getValue());
            }
            ConfiguracaoEntity retorno = buscarPorId(dado, ConfiguracoesEnum.CONFIG_TECLAS_MIP);
            if (retorno != null && retorno.getId() != null) {
                System.out.println("Achou Condominio");
                // Iterates the caller's keys, not the stored ones. Each setter copies a value from
                // the same entry onto itself, so the effect is that the stored map receives the
                // caller's Tecla objects for every key sent. Stored keys the caller left out keep
                // their stored values.
                for (Map.Entry<Tecla.MIPTeclasOpcao, Tecla> tecla : dado.getConfigTeclas().entrySet()) {
                    tecla.getValue().setDispositivo(dado.getConfigTeclas().get(tecla.getKey()).getDispositivo());
                    tecla.getValue().setIdentificadorSaida(dado.getConfigTeclas().get(tecla.getKey()).getIdentificadorSaida());
                    retorno.getConfigTeclas().put(tecla.getKey(), tecla.getValue());
                }
                retorno.setDataRegistro(dado.getDataRegistro());
                retorno.setStatus(dado.getStatus());
                return alterar(retorno, ConfiguracoesEnum.CONFIG_TECLAS_MIP);
            } else {
                System.out.println("Não achou Configuracao");
                return criar(dado, ConfiguracoesEnum.CONFIG_TECLAS_MIP);
            }
        } else {
            return false;
        }
    }

    public boolean atualizarConfigTempoFechaduras(ConfiguracaoEntity dado) {
        // Como será obtido apenas um registro
        dado.setId(1L);
        if (dado.getCondominio() != null) {
            // Preenche id, data e status de todos os configs
            for (Map.Entry<Saida.SaidaEscolhida, Saida> fechadura : dado.getConfigFechadurasAtivas().entrySet()) {
                fechadura.getValue().setId(dado.getId());
                fechadura.getValue().setDataRegistro(dado.getDataRegistro());
                fechadura.getValue().setStatus(dado.getStatus());
                dado.getConfigFechadurasAtivas().put(fechadura.getKey(), fechadura.getValue());
            }
            System.out.println("Tem Condominio");
            ConfiguracaoEntity retorno = buscarPorId(dado, ConfiguracoesEnum.CONFIG_TEMPO_FECHADURA);
            if (retorno != null && retorno.getId() != null) {
                System.out.println("Achou Condominio");
                // Copies only each lock's active time from dado by key. dado must contain every
                // stored key, and caller keys that are not stored are ignored.
                for (Map.Entry<Saida.SaidaEscolhida, Saida> fechadura : retorno.getConfigFechadurasAtivas().entrySet()) {
                    fechadura.getValue().setTempoAtivo(dado.getConfigFechadurasAtivas().get(fechadura.getKey()).getTempoAtivo());
                    retorno.getConfigFechadurasAtivas().put(fechadura.getKey(), fechadura.getValue());
                }
                retorno.setDataRegistro(dado.getDataRegistro());
                retorno.setStatus(dado.getStatus());
                return alterar(retorno, ConfiguracoesEnum.CONFIG_TEMPO_FECHADURA);
            } else {
                System.out.println("Não achou Configuracao");
                return criar(dado, ConfiguracoesEnum.CONFIG_TEMPO_FECHADURA);
            }
        } else {
            return false;
        }
    }

    /**
     * Handles only the IPV4 connection type; any other type returns false without touching the
     * database. dado's network map must hold an IPV4 entry, since its fields are read without a
     * check.
     */
    public boolean atualizarConfigRede(ConfiguracaoEntity dado, Rede.TipoConexao tipo) {
        // Como será obtido apenas um registro
        dado.setId(1L);
        if (dado.getCondominio() != null) {
            if (tipo == Rede.TipoConexao.IPV4) {
                // Verifica se já existe configurações
                ConfiguracaoEntity retorno = buscarPorId(dado, ConfiguracoesEnum.CONFIG_REDE_IPV4);
                // Found means the stored entity has an IPV4 entry that carries an id. A missing
                // map entry or id sends the call to the create path.
                if (retorno != null && retorno.getConfigRede().get(tipo) != null && retorno.getConfigRede().get(tipo).getId() != null) {
                    System.out.println("Achou Rede");
                    // Copies twelve network fields, the id included, so the stored entry takes on
                    // the caller's id rather than keeping the one read from the database.
                    retorno.getConfigRede().get(tipo).setId(dado.getConfigRede().get(tipo).getId());
                    retorno.getConfigRede().get(tipo).setDataRegistro(dado.getConfigRede().get(tipo).getDataRegistro());
                    retorno.getConfigRede().get(tipo).setStatus(dado.getConfigRede().get(tipo).getStatus());
                    retorno.getConfigRede().get(tipo).setTipoConexao(dado.getConfigRede().get(tipo).getTipoConexao());
                    retorno.getConfigRede().get(tipo).setComunicacaoSCA(dado.getConfigRede().get(tipo).getComunicacaoSCA());
                    retorno.getConfigRede().get(tipo).setConfiguracao(dado.getConfigRede().get(tipo).getConfiguracao());
                    retorno.getConfigRede().get(tipo).setDiscovery(dado.getConfigRede().get(tipo).getDiscovery());
                    retorno.getConfigRede().get(tipo).setDns(dado.getConfigRede().get(tipo).getDns());
                    retorno.getConfigRede().get(tipo).setGateway(dado.getConfigRede().get(tipo).getGateway());
                    retorno.getConfigRede().get(tipo).setIp(dado.getConfigRede().get(tipo).getIp());
                    retorno.getConfigRede().get(tipo).setMascara(dado.getConfigRede().get(tipo).getMascara());
                    retorno.getConfigRede().get(tipo).setPorta(dado.getConfigRede().get(tipo).getPorta());
                    retorno.setDataRegistro(dado.getDataRegistro());
                    retorno.setStatus(dado.getStatus());
                    // tipo is IPV4 on this branch, so this check always selects the alter call.
                    if (tipo == Rede.TipoConexao.IPV4) {
                        return alterar(retorno, ConfiguracoesEnum.CONFIG_REDE_IPV4);
                    } else {
                        return false;
                    }
                } else {
                    System.out.println("Não achou Configuracao");
                    if (tipo == Rede.TipoConexao.IPV4) {
                        return criar(dado, ConfiguracoesEnum.CONFIG_REDE_IPV4);
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Updates only the SCA communication mode and port of the IPV4 settings, or creates the IPV4
     * section from dado when none is stored. Only after that write succeeds is the port copied to
     * the condominium and saved through CondominioService. The returned flag reflects the
     * configuration write alone; the result of atualizarCondominio is not used.
     */
    public boolean atualizarConfigRedeComunicacaoSCA(ConfiguracaoEntity dado) {
        // Como será obtido apenas um registro
        dado.setId(1L);
        boolean retornoComunicacao = false;
        if (dado.getCondominio() != null) {
            // Verifica se já existe configurações do IPV4
            ConfiguracaoEntity retorno = buscarPorId(dado, ConfiguracoesEnum.CONFIG_REDE_IPV4);
            if (retorno != null && retorno.getConfigRede().get(Rede.TipoConexao.IPV4) != null && retorno.getConfigRede().get(Rede.TipoConexao.IPV4).getId() != null) {
                System.out.println("Achou Config IPV4");
                retorno.getConfigRede().get(Rede.TipoConexao.IPV4).setComunicacaoSCA(dado.getConfigRede().get(Rede.TipoConexao.IPV4).getComunicacaoSCA());
                retorno.getConfigRede().get(Rede.TipoConexao.IPV4).setPorta(dado.getConfigRede().get(Rede.TipoConexao.IPV4).getPorta());
                retorno.setDataRegistro(dado.getDataRegistro());
                retorno.setStatus(dado.getStatus());
                retornoComunicacao = alterar(retorno, ConfiguracoesEnum.CONFIG_REDE_IPV4);
            } else {
                System.out.println("Não Achou Config IPV4");
                retornoComunicacao = criar(dado, ConfiguracoesEnum.CONFIG_REDE_IPV4);
            }
            if (retornoComunicacao) {
                // Atualiza a porta do condomínio
                dado.getCondominio().setPorta(dado.getConfigRede().get(Rede.TipoConexao.IPV4).getPorta());
                getCondominioService().atualizarCondominio(dado.getCondominio());
            }
            return retornoComunicacao;
        } else {
            return false;
        }
    }

    /**
     * Copies the SNTP id, date, status, time zone, daylight-saving flag, server name and SNTP
     * status onto the stored SNTP entity. Unlike DDNS and MIP client, the caller's SNTP id is not
     * pinned to 1 first, so whatever id dado holds is copied.
     */
    public boolean atualizarConfigRedeSNTP(ConfiguracaoEntity dado) {
        // Como será obtido apenas um registro
        dado.setId(1L);
        if (dado.getCondominio() != null) {
            ConfiguracaoEntity retorno = buscarPorId(dado, ConfiguracoesEnum.CONFIG_REDE_SNTP);
            // Found means the stored SNTP part exists and has an id; otherwise the whole dado is
            // created as the SNTP section.
            if (retorno != null && retorno.getConfigRedeSNTP() != null && retorno.getConfigRedeSNTP().getId() != null) {
                System.out.println("Buscando SNTP");
                retorno.getConfigRedeSNTP().setId(dado.getConfigRedeSNTP().getId());
                retorno.getConfigRedeSNTP().setDataRegistro(dado.getConfigRedeSNTP().getDataRegistro());
                retorno.getConfigRedeSNTP().setStatus(dado.getConfigRedeSNTP().getStatus());
                retorno.getConfigRedeSNTP().setSNTPFuso(dado.getConfigRedeSNTP().getSNTPFuso());
                retorno.getConfigRedeSNTP().setSNTPHorarioVerao(dado.getConfigRedeSNTP().getSNTPHorarioVerao());
                retorno.getConfigRedeSNTP().setSNTPNomeServidor(dado.getConfigRedeSNTP().getSNTPNomeServidor());
                retorno.getConfigRedeSNTP().setSNTPStatus(dado.getConfigRedeSNTP().getSNTPStatus());
                retorno.setDataRegistro(dado.getDataRegistro());
                retorno.setStatus(dado.getStatus());
                return alterar(retorno, ConfiguracoesEnum.CONFIG_REDE_SNTP);
            } else {
                return criar(dado, ConfiguracoesEnum.CONFIG_REDE_SNTP);
            }
        } else {
            return false;
        }
    }

    public boolean atualizarConfigRedeDDNS(ConfiguracaoEntity dado) {
        // Como será obtido apenas um registro
        dado.setId(1L);
        // Pins the DDNS sub-entity's id to 1 before the lookup, so it must be non-null, and the id
        // copied below is always 1.
        dado.getConfigRedeDDNS().setId(1L);
        if (dado.getCondominio() != null) {
            ConfiguracaoEntity retorno = buscarPorId(dado, ConfiguracoesEnum.CONFIG_REDE_DDNS);
            if (retorno != null && retorno.getConfigRedeDDNS() != null && retorno.getConfigRedeDDNS().getId() != null) {
                retorno.getConfigRedeDDNS().setId(dado.getConfigRedeDDNS().getId());
                retorno.getConfigRedeDDNS().setDataRegistro(dado.getConfigRedeDDNS().getDataRegistro());
                retorno.getConfigRedeDDNS().setStatus(dado.getConfigRedeDDNS().getStatus());
                // Copies host, login, password and service type as well as id, date and status;
                // the record's own date and status are then taken from dado.
                retorno.getConfigRedeDDNS().setDDNSHost(dado.getConfigRedeDDNS().getDDNSHost());
                retorno.getConfigRedeDDNS().setDDNSLogin(dado.getConfigRedeDDNS().getDDNSLogin());
                retorno.getConfigRedeDDNS().setDDNSSenha(dado.getConfigRedeDDNS().getDDNSSenha());
                retorno.getConfigRedeDDNS().setDDNSTipoServico(dado.getConfigRedeDDNS().getDDNSTipoServico());
                retorno.setDataRegistro(dado.getDataRegistro());
                retorno.setStatus(dado.getStatus());
                return alterar(retorno, ConfiguracoesEnum.CONFIG_REDE_DDNS);
            } else {
                return criar(dado, ConfiguracoesEnum.CONFIG_REDE_DDNS);
            }
        } else {
            return false;
        }
    }

    public boolean atualizarConfigRedeMIPCliente(ConfiguracaoEntity dado) {
        // Como será obtido apenas um registro
        dado.setId(1L);
        // Pins the MIP client sub-entity's id to 1, so it must be non-null and both the alter and
        // the create paths use id 1.
        dado.getConfigRedeMIPCliente().setId(1L);
        if (dado.getCondominio() != null) {
            ConfiguracaoEntity retorno = buscarPorId(dado, ConfiguracoesEnum.CONFIG_REDE_MIP_CLIENTE);
            if (retorno != null && retorno.getConfigRedeMIPCliente() != null && retorno.getConfigRedeMIPCliente().getId() != null) {
                retorno.getConfigRedeMIPCliente().setId(dado.getConfigRedeMIPCliente().getId());
                retorno.getConfigRedeMIPCliente().setDataRegistro(dado.getConfigRedeMIPCliente().getDataRegistro());
                retorno.getConfigRedeMIPCliente().setStatus(dado.getConfigRedeMIPCliente().getStatus());
                // Copies only host and port, plus id, date and status, onto the stored MIP client
                // entity.
                retorno.getConfigRedeMIPCliente().setMipClienteHost(dado.getConfigRedeMIPCliente().getMipClienteHost());
                retorno.getConfigRedeMIPCliente().setMipClientePorta(dado.getConfigRedeMIPCliente().getMipClientePorta());
                retorno.setDataRegistro(dado.getDataRegistro());
                retorno.setStatus(dado.getStatus());
                return alterar(retorno, ConfiguracoesEnum.CONFIG_REDE_MIP_CLIENTE);
            } else {
                return criar(dado, ConfiguracoesEnum.CONFIG_REDE_MIP_CLIENTE);
            }
        } else {
            return false;
        }
    }

    /**
     * For each section listed by getConfiguracoesSistema, reads it, then alters it when stored or
     * creates it when not, passing the same entity every time. It stops at the first failure and
     * returns false. An empty list returns true.
     */
    public boolean atualizarConfiguracaoSistemaGeral(ConfiguracaoEntity configuracao) {
        boolean retorno = true;
        for (ConfiguracoesEnum config : ConfiguracoesEnum.getConfiguracoesSistema()) {
            // When the condominium is present, this read sets configuracao's id to 1 as a side
            // effect. A null condominium makes every read return null, so every section goes to
            // criar.
            ConfiguracaoEntity retornoConfig = buscarPorId(configuracao, config);
            if (retornoConfig != null && retornoConfig.getId() != null) {
                retorno = alterar(configuracao, config);
            } else {
                retorno = criar(configuracao, config);
            }
            if (!retorno) {
                break;
            }
        }
        return retorno;
    }

    /**
     * Same loop as the system-wide update, but over the sections from getConfiguracoesRede. Note
     * that criar writes nothing for CONFIG_REDE and CONFIG_REDE_MQTT, while alterar sends both to
     * the main record.
     */
    public boolean atualizarConfiguracaoRedeGeral(ConfiguracaoEntity configuracao) {
        boolean retorno = true;
        for (ConfiguracoesEnum config : ConfiguracoesEnum.getConfiguracoesRede()) {
            ConfiguracaoEntity retornoConfig = buscarPorId(configuracao, config);
            if (retornoConfig != null && retornoConfig.getId() != null) {
                retorno = alterar(configuracao, config);
            } else {
                retorno = criar(configuracao, config);
            }
            if (!retorno) {
                break;
            }
            if (!retorno) {
                break;
            }
        }
        return retorno;
    }

    /**
     * Builds the default entity on first use and returns the same instance afterwards; it never
     * reads from the database.
     */
    private ConfiguracaoEntity getConfiguracao() {
        if (configuracao == null) {
            this.configuracao = new ConfiguracaoEntity();
        }
        return this.configuracao;
    }

    @Override
    protected ConfiguracaoDAO getDAO() {
        if (configuracaoDAO == null) {
            this.configuracaoDAO = new ConfiguracaoDAO();
        }
        return this.configuracaoDAO;
    }

    /**
     * Creates the condominium service on first use and keeps it for later port updates.
     */
    protected CondominioService getCondominioService() {
        if (this.condominioService == null) {
            this.condominioService = new CondominioService();
        }
        return this.condominioService;
    }
}
