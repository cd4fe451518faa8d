/*
 * Backs the network settings screens. It validates the IPv4, SNTP, DDNS, SCA communication and MIP
 * client panes, loads each saved section, and saves edited sections. Each validator first clears
 * its fields to the normal look, then marks each bad field as an error through ComponentesFactory,
 * and returns false if any field failed. Every public save method passes a section code to salvar.
 * Outside the test version, salvar sends that section over the global connection, and only when
 * the device answers 10 does it write the section locally through ConfiguracaoService. Every load
 * method returns an entity, building an empty section when no condominium is connected or nothing
 * is stored. The sending-command flag and the connection's communication state in ObjetosGlobais
 * are shared: salvar raises both and then lowers them again.
 */
package br.com.pelretra.mipethernet.controller.configuracoes;

import br.com.pelretra.mipethernet.sdk.comunicacao.ComunicacaoEstado;
import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.entity.enums.ConfiguracoesEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
import br.com.pelretra.mipethernet.entity.model.RedeDDNSEntity;
import br.com.pelretra.mipethernet.entity.model.RedeEntity;
import br.com.pelretra.mipethernet.entity.model.RedeSNTPEntity;
import br.com.pelretra.mipethernet.entity.service.ConfiguracaoService;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.Rede;
import br.com.pelretra.mipethernet.sdk.model.RedeDDNS;
import br.com.pelretra.mipethernet.sdk.model.RedeMIPCliente;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoArquivo;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.configuracoes.rede.RedeComunicacaoSCAPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.rede.RedeDDNSPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.rede.RedeIPV4PaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.rede.RedeMIPClientePaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.rede.RedeSNTPPaneConfiguracao;
import br.com.pelretra.mipethernet.view.uteis.ValidacaoTela;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.control.CheckBox;

import org.apache.commons.validator.routines.DomainValidator;
import org.apache.commons.validator.routines.InetAddressValidator;

/**
 * Relies on buscarCondominioConectado, getData and salvarTempoArquivo from BaseController, which
 * are called here without qualification.
 */
public class RedeController extends BaseController<ConfiguracaoEntity> {

    /**
     * Read only through getConfiguracaoService, which falls back to a new service when this field
     * is unset.
     */
    private ConfiguracaoService configuracaoService;
    /**
     * Read only through getConfiguracaoEntity, which falls back to an empty entity when this field
     * is unset; carregarConfiguracaoRedePadrao depends on that fallback.
     */
    private ConfiguracaoEntity configuracao;

    /**
     * Section codes that select the branch in salvar's switch. The codes used there must stay
     * distinct compile-time constants, because two case labels with the same value do not compile.
     */
    private final static int CONFIG_REDE_IPV4 = 5;
    private final static int CONFIG_REDE_MQTT = 7;
    private final static int CONFIG_REDE_SNTP = 8;

    private final static int CONFIG_REDE = 18;
    private final static int CONFIG_REDE_DDNS = 19;
    private final static int CONFIG_DATA_HORA = 20;
    private final static int CONFIG_REDE_SSDP = 21;
    private final static int CONFIG_REDE_COMUNICACAO_SCA = 22;
    private final static int CONFIG_REDE_MIP_CLIENTE = 23;

    /**
     * Always passes; the real checks live in the per-pane validators, which callers invoke on
     * their own.
     */
    @Override
    public boolean validar() {
        return true;
    }

    /**
     * Checks addresses only when the connection mode is static. In any other mode the three fields
     * are only reset to normal and the result is true.
     */
    public boolean validarRedeIPV4(RedeIPV4PaneConfiguracao view) {

        boolean retorno = true;        
        // The reset comes first so an error mark left by an earlier run does not stay after the
        // mode changes away from static.
        ComponentesFactory.configurarValidacao(view.getIPV4(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        ComponentesFactory.configurarValidacao(view.getMascaraIPV4(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        ComponentesFactory.configurarValidacao(view.getGatewayIPV4(), ComponentesFactory.TipoValidacao.DEFAULT, "");

        // The selected index is turned into a StatusConfiguracao by getStatusConfiguracao, so the
        // order of the combo items must match that mapping.
        if (Rede.StatusConfiguracao.getStatusConfiguracao(view.getConexaoIPV4().getSelectionModel().getSelectedIndex()) == Rede.StatusConfiguracao.ESTATICO) {
            if (!InetAddressValidator.getInstance().isValidInet4Address(view.getIPV4().getText()) && !DomainValidator.getInstance().isValid(view.getIPV4().getText())
                    && !"localhost".equals(view.getIPV4().getText().toLowerCase())) {
                ComponentesFactory.configurarValidacao(view.getIPV4(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_ENDERECO_IP_INVALIDO"));
                retorno = false;
            } else {
                ComponentesFactory.configurarValidacao(view.getIPV4(), ComponentesFactory.TipoValidacao.DEFAULT, "");
            }
            if (!InetAddressValidator.getInstance().isValidInet4Address(view.getMascaraIPV4().getText()) && !DomainValidator.getInstance().isValid(view.getMascaraIPV4().getText())) {
                ComponentesFactory.configurarValidacao(view.getMascaraIPV4(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_MASCARA_INVALIDO"));
                retorno = false;
            } else {
                ComponentesFactory.configurarValidacao(view.getMascaraIPV4(), ComponentesFactory.TipoValidacao.DEFAULT, "");
            }
            if (!InetAddressValidator.getInstance().isValidInet4Address(view.getGatewayIPV4().getText()) && !DomainValidator.getInstance().isValid(view.getGatewayIPV4().getText())) {
                ComponentesFactory.configurarValidacao(view.getGatewayIPV4(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_GATEWAY_INVALIDO"));
                retorno = false;
            } else {
                ComponentesFactory.configurarValidacao(view.getGatewayIPV4(), ComponentesFactory.TipoValidacao.DEFAULT, "");
            }
        }

        return retorno;
    }

    /**
     * When the SNTP checkbox is unticked, the address field is only reset and the method returns
     * true.
     */
    public boolean validarRedeSNTP(RedeSNTPPaneConfiguracao view) {

        boolean retorno = true;
       
        ComponentesFactory.configurarValidacao(view.getEnderecoSNTP(), ComponentesFactory.TipoValidacao.DEFAULT, "");

        // The label's graphic must be a CheckBox; any other node makes this cast throw
        // ClassCastException.
        if (((CheckBox) view.getStatusSNTP().getGraphic()).isSelected()) {         
            // A true result from validaVazio counts as acceptable, so the field keeps its normal
            // look.
            if (ValidacaoTela.validaVazio(view.getEnderecoSNTP())) {
                ComponentesFactory.configurarValidacao(view.getEnderecoSNTP(), ComponentesFactory.TipoValidacao.DEFAULT, "");
            } else {
                ComponentesFactory.configurarValidacao(view.getEnderecoSNTP(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
                retorno = false;
            }          
        }

        return retorno;
    }

    /**
     * When DDNS is set to disabled, host, login and password are only reset and the result is
     * true.
     */
    public boolean validarRedeDDNS(RedeDDNSPaneConfiguracao view) {

        boolean retorno = true;
        
        ComponentesFactory.configurarValidacao(view.getHost(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        ComponentesFactory.configurarValidacao(view.getLogin(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        ComponentesFactory.configurarValidacao(view.getSenha(), ComponentesFactory.TipoValidacao.DEFAULT, "");

        // The selected index is used directly as a position in TipoServicoDDNS.values(). The
        // server-type list must therefore follow enum order, and an item must be selected, because
        // index -1 would throw.
        if (RedeDDNS.TipoServicoDDNS.values()[view.getTipoServidor().getSelectionModel().getSelectedIndex()] != RedeDDNS.TipoServicoDDNS.DDNS_DESATIVADO) {
            // The host must pass DomainValidator; a bare IPv4 literal is not accepted here the way
            // it is for the IPv4 and MIP client fields.
            if (DomainValidator.getInstance().isValid(view.getHost().getText())) {
                ComponentesFactory.configurarValidacao(view.getHost(), ComponentesFactory.TipoValidacao.DEFAULT, "");
            } else {
                ComponentesFactory.configurarValidacao(view.getHost(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_ENDERECO_DDNS_INVALIDO"));
                retorno = false;
            }
            if (ValidacaoTela.validaVazio(view.getLogin())) {
                ComponentesFactory.configurarValidacao(view.getLogin(), ComponentesFactory.TipoValidacao.DEFAULT, "");
            } else {
                ComponentesFactory.configurarValidacao(view.getLogin(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
                retorno = false;
            }
            if (ValidacaoTela.validaVazio(view.getSenha())) {
                ComponentesFactory.configurarValidacao(view.getSenha(), ComponentesFactory.TipoValidacao.DEFAULT, "");
            } else {
                ComponentesFactory.configurarValidacao(view.getSenha(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
                retorno = false;
            }
        }

        return retorno;
    }

    /**
     * Unlike the other validators, this one does not reset first; each branch sets the port
     * field's look itself.
     */
    public boolean validarRedeComunicacaoSCA(RedeComunicacaoSCAPaneConfiguracao view) {

        boolean retorno = true;

        if (((CheckBox) view.getLblComunicacaoSCA().getGraphic()).isSelected()) {
            // The text must pass the digits-only check before parseInt runs, so text such as "abc"
            // goes to the else branch instead of throwing.
            if (ValidacaoTela.validaApenasNumero(view.getPorta(), false, false)) {
                // The valid range is 1 to VALOR_MAXIMO_PORTA inclusive. For example, "0" fails the
                // lower bound and gets the invalid-port mark.
                if (Integer.parseInt(view.getPorta().getText()) > 0 && Integer.parseInt(view.getPorta().getText()) <= ObjetosGlobais.VALOR_MAXIMO_PORTA) {
                    ComponentesFactory.configurarValidacao(view.getPorta(), ComponentesFactory.TipoValidacao.DEFAULT, "");
                } else {
                    ComponentesFactory.configurarValidacao(view.getPorta(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_PORTA_INVALIDA"));
                    retorno = false;
                }
            } else {
                ComponentesFactory.configurarValidacao(view.getPorta(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_PORTA_INVALIDA"));
                retorno = false;
            }
        } else {
            ComponentesFactory.configurarValidacao(view.getPorta(), ComponentesFactory.TipoValidacao.DEFAULT, "");

        }
        return retorno;
    }

    /**
     * Each public save method only picks its section code. The result is the same int code that
     * salvar produces.
     */
    public int salvarConfigRedeIPV4(ConfiguracaoEntity config) {
       return salvar(config, CONFIG_REDE_IPV4);     
       
    }
    
    public int salvarConfigRedeSSDP(ConfiguracaoEntity config){
        return salvar(config, CONFIG_REDE_SSDP);        
    }
    
    public int salvarConfigRedeSNTP(ConfiguracaoEntity config){            
        return salvar(config, CONFIG_REDE_SNTP);        
    }
    
    public int salvarConfigRedeComunicacaoSCA(ConfiguracaoEntity config){        
        return salvar(config, CONFIG_REDE_COMUNICACAO_SCA);        
    }
    
    public int salvarConfigRedeDDNS(ConfiguracaoEntity config){        
        return salvar(config, CONFIG_REDE_DDNS);        
    }   
    
    /**
     * The result codes come from this method: the device's own code when the device is used, 135
     * when the device answered 10 but the local update failed, 136 when no condominium is
     * connected, and 25 for a section code with no case.
     */
    private int salvar(ConfiguracaoEntity config, int tipoConfiguracao){
        // A config with no id is given id 1. That id is then copied into the section sub-entity
        // below, so a new config and its section share the same key.
        if (config.getId() == null) {
            config.setId(1L);
        }
        // The timestamp is set once here and copied into the chosen section, so the parent and the
        // section record carry the same registration time.
        config.setDataRegistro(getData());       
        CondominioEntity condominio = buscarCondominioConectado(); 

         // The sending flag is raised (outside the test version) before the condominium check,
         // and the no-condominium path lowers it again before returning.
         ObjetosGlobais.setEnviandoComando(!ObjetosGlobais.isVersaoTeste());
        
        // The condominium is attached before the switch so that both the device call and the local
        // update receive it.
        if (condominio != null) {
            config.setCondominio(condominio);
            
            
            switch (tipoConfiguracao) {
                case CONFIG_REDE_IPV4:                    
                    // The IPv4, SSDP and SCA communication cases all stamp the IPV4 entry of the
                    // network map, because those settings travel in that sub-entity.
                    config.getConfigRede(Rede.TipoConexao.IPV4).setDataRegistro(config.getDataRegistro());
                    config.getConfigRede(Rede.TipoConexao.IPV4).setId(config.getId());

                    // In the test version, enviandoComando was already set to false above, so the
                    // else branch can return directly without restoring any global state.
                    if (!ObjetosGlobais.isVersaoTeste()) {
                        // ajusta o status da conexao como comunicando com controladora
                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
 
                        // The device call returns the config it worked on, and that result
                        // replaces the local reference. The answer code is then read from
                        // getRetorno of the returned object.
                        config = (ConfiguracaoEntity) MIPEthernet.configurarRedeIPV4(config, RedeController.CONFIG_REDE_SNTP, ObjetosGlobais.getConexao());                        
                       
                        int flag = config.getRetorno();
                        
                        // Only 10 leads to a local save; any other device code skips persistence
                        // and is returned as it is. For example, if the device answers 10 and
                        // atualizarConfigRede returns false, the method returns 135.
                        if (flag == 10) {
                            if (getConfiguracaoService().atualizarConfigRede(config, Rede.TipoConexao.IPV4)) {
                                // The TEMPO_REDE time is recorded only after both the device and
                                // the local database accepted the change.
                                salvarTempoArquivo(TipoArquivo.TEMPO_REDE, null);
                                flag = 10;
                            } else {
                                flag = 135;
                            }
                        }

                        // The state is moved back to MONITORANDO only if it is still
                        // INICIO_ENVIO_DADO, so a different state set by the communication layer
                        // during the call is kept.
                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }
                        ObjetosGlobais.setEnviandoComando(false);                        
                        return flag;

                    } else {
                        // The test version skips the device and maps only the local update result:
                        // 10 when it succeeds, 135 when it fails.
                        if (getConfiguracaoService().atualizarConfigRede(config, Rede.TipoConexao.IPV4)) {
                            return 10;
                        } else {
                            return 135;
                        }
                    }
                    
                    
                // Same sequence as IPv4, but it stamps and saves the SNTP sub-entity through
                // atualizarConfigRedeSNTP.
                case CONFIG_REDE_SNTP:

                    config.getConfigRedeSNTP().setDataRegistro(config.getDataRegistro());
                    config.getConfigRedeSNTP().setId(config.getId());
                    if (!ObjetosGlobais.isVersaoTeste()) {
                        // ajusta o status da conexao como comunicando com controladora
                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);

                        config = (ConfiguracaoEntity) MIPEthernet.configurarServicoRedeSNTP(config, RedeController.CONFIG_REDE_SNTP, ObjetosGlobais.getConexao());                       
                        int flag = config.getRetorno();

                        if (flag == 10) {
                            if (getConfiguracaoService().atualizarConfigRedeSNTP(config)) {
                                salvarTempoArquivo(TipoArquivo.TEMPO_REDE, null);
                                flag = 10;
                            } else {
                                flag = 135;
                            }
                        }

                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }
                        ObjetosGlobais.setEnviandoComando(false);
                        return flag;

                    } else {
                        if (getConfiguracaoService().atualizarConfigRedeSNTP(config)) {
                            return 10;
                        } else {
                            return 135;
                        }
                    }
                // Same sequence, using the DDNS sub-entity and atualizarConfigRedeDDNS.
                case CONFIG_REDE_DDNS:

                    config.getConfigRedeDDNS().setDataRegistro(config.getDataRegistro());
                    config.getConfigRedeDDNS().setId(config.getId());

                    if (!ObjetosGlobais.isVersaoTeste()) {
                        // ajusta o status da conexao como comunicando com controladora
                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                        
                        config = (ConfiguracaoEntity) MIPEthernet.configurarServicoRedeDDNS(config,RedeController.CONFIG_REDE_SNTP, ObjetosGlobais.getConexao());                       
                        int flag = config.getRetorno();

                        if (flag == 10) {
                            if (getConfiguracaoService().atualizarConfigRedeDDNS(config)) {
                                salvarTempoArquivo(TipoArquivo.TEMPO_REDE, null);
                                flag = 10;
                            } else {
                                flag = 135;
                            }
                        }

                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }
                        ObjetosGlobais.setEnviandoComando(false);
                        return flag;

                    } else {
                        if (getConfiguracaoService().atualizarConfigRedeDDNS(config)) {
                            return 10;
                        } else {
                            return 135;
                        }
                    }
                // Stamps the IPV4 network entry but saves through the SCA-specific service method.
                case CONFIG_REDE_COMUNICACAO_SCA:
                    config.getConfigRede(Rede.TipoConexao.IPV4).setDataRegistro(config.getDataRegistro());
                    config.getConfigRede(Rede.TipoConexao.IPV4).setId(config.getId());
                    
                    if (!ObjetosGlobais.isVersaoTeste()) {
                        // ajusta o status da conexao como comunicando com controladora
                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);

                        config = (ConfiguracaoEntity) MIPEthernet.configurarServicoComunicacaoSCA(config, RedeController.CONFIG_REDE_SNTP, ObjetosGlobais.getConexao());                        
                        int flag = config.getRetorno();

                        if (flag == 10) {
                            if (getConfiguracaoService().atualizarConfigRedeComunicacaoSCA(config)) {
                                salvarTempoArquivo(TipoArquivo.TEMPO_REDE, null);
                                flag = 10;
                            } else {
                                flag = 135;
                            }
                        }

                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }
                        ObjetosGlobais.setEnviandoComando(false);
                        return flag;

                    } else {
                        if (getConfiguracaoService().atualizarConfigRedeComunicacaoSCA(config)) {
                            return 10;
                        } else {
                            return 135;
                        }
                    }
                                    
                // Same sequence as the IPv4 case, including saving through atualizarConfigRede
                // with IPV4; only the device call differs.
                case CONFIG_REDE_SSDP:
                    config.getConfigRede(Rede.TipoConexao.IPV4).setDataRegistro(config.getDataRegistro());
                    config.getConfigRede(Rede.TipoConexao.IPV4).setId(config.getId());

                    if (!ObjetosGlobais.isVersaoTeste()) {
                        // ajusta o status da conexao como comunicando com controladora
                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);

                        config = (ConfiguracaoEntity) MIPEthernet.configurarServicoRedeSSDP(config, RedeController.CONFIG_REDE_SNTP, ObjetosGlobais.getConexao());                       
                        int flag = config.getRetorno();

                        if (flag == 10) {
                            if (getConfiguracaoService().atualizarConfigRede(config, Rede.TipoConexao.IPV4)) {
                                salvarTempoArquivo(TipoArquivo.TEMPO_REDE, null);
                                flag = 10;
                            } else {
                                flag = 135;
                            }
                        }

                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }
                        
                        ObjetosGlobais.setEnviandoComando(false);                        
                        return flag;

                    } else {
                        if (getConfiguracaoService().atualizarConfigRede(config, Rede.TipoConexao.IPV4)) {
                            return 10;
                        } else {
                            return 135;
                        }
                    }                    
                    
                // Same sequence, using the MIP client sub-entity and
                // atualizarConfigRedeMIPCliente.
                case CONFIG_REDE_MIP_CLIENTE:
                    config.getConfigRedeMIPCliente().setDataRegistro(config.getDataRegistro());
                    config.getConfigRedeMIPCliente().setId(config.getId());

                    if (!ObjetosGlobais.isVersaoTeste()) {
                        // ajusta o status da conexao como comunicando com controladora
                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                        config = (ConfiguracaoEntity) MIPEthernet.configurarServicoRedeMIPCliente(config, RedeController.CONFIG_REDE_SNTP, ObjetosGlobais.getConexao());                       
                        int flag = config.getRetorno();

                        if (flag == 10) {
                            if (getConfiguracaoService().atualizarConfigRedeMIPCliente(config)) {
                                salvarTempoArquivo(TipoArquivo.TEMPO_REDE, null);
                                flag = 10;
                            } else {
                                flag = 135;
                            }
                        }

                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }
                        ObjetosGlobais.setEnviandoComando(false);
                        return flag;

                    } else {
                        if (getConfiguracaoService().atualizarConfigRedeMIPCliente(config)) {
                            return 10;
                        } else {
                            return 135;
                        }
                    }
                    
                // Reached only by a code with no case, such as CONFIG_DATA_HORA. It returns 25
                // without touching the communication state.
                default:
                    return 25;
            }
        } else {
            // With no condominium, nothing is sent, but the flag and the state raised before the
            // check are restored before 136 is returned.
            if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
            }
            ObjetosGlobais.setEnviandoComando(false);
            return 136;
        }
    }

    /**
     * Returns the entity's network map when it has entries. Otherwise it builds one default Rede
     * per TipoConexao, tagged with its type, in a LinkedHashMap so iteration follows enum order.
     */
    public Map<Rede.TipoConexao, Rede> carregarConfiguracaoRedePadrao() {
        Map<Rede.TipoConexao, Rede> retorno = getConfiguracaoEntity().getConfigRede();
        
        // Both a null map and an empty map lead to the default build, so callers always get one
        // entry per connection type in that case.
        if (retorno == null || retorno.isEmpty()) {
            retorno = new LinkedHashMap<Rede.TipoConexao,Rede>();
            for (Rede.TipoConexao conexao : Rede.TipoConexao.values()) { 
                     Rede rede = new Rede();
                     rede.setTipoConexao(conexao);
                     retorno.put(conexao, rede );                               
            }                               
        }
        return retorno;       
    }

    /**
     * Builds each label key as "PELRETRA_" plus the toString of an addressing mode. The list
     * follows values() order, matching the positions the IPv4 validator reads back by index.
     */
    public List<String> buscarListaTipoEnderecamento() {
        List<String> retorno = new ArrayList<>();
        
        for (Rede.StatusConfiguracao tipo : Rede.StatusConfiguracao.values()) {
            // String keys are "PELRETRA_" plus toString() of each type. Renaming a constant or
            // overriding toString changes the key looked up.
            retorno.add(StringsSistema.getString("PELRETRA_" + tipo.toString()));
        }

        return retorno;                                                           
    }

    /**
     * List positions follow TipoServicoDDNS.values() order, which validarRedeDDNS relies on when
     * it indexes values() with the selected position.
     */
    public List<String> buscarListaTipoServicoDDNS() {
        List<String> retorno = new ArrayList<>();
        
         for(RedeDDNS.TipoServicoDDNS tipo : RedeDDNS.TipoServicoDDNS.values()){
             retorno.add(StringsSistema.getString("PELRETRA_" + tipo.toString()));
         }
        return retorno;                                                      
    }

    /**
     * Never returns null: with no condominium, or with no stored IPv4 section, it returns a fresh
     * entity holding an empty IPv4 RedeEntity.
     */
    public ConfiguracaoEntity buscarConfiguracaoRedeIPV4() {
        CondominioEntity condominio = buscarCondominioConectado();
        ConfiguracaoEntity config = new ConfiguracaoEntity();
       
        if (condominio != null) {
            
            config.setCondominio(condominio);
                                          
            // The lookup is given a probe entity carrying only the condominium, plus the section
            // enum. A stored record that has its IPv4 entry is returned unchanged.
            config = getConfiguracaoService().buscarPorId(config, ConfiguracoesEnum.CONFIG_REDE_IPV4);
            
            if(config == null || config.getConfigRede(Rede.TipoConexao.IPV4) == null){
                config = new ConfiguracaoEntity();
                 config.setCondominio(condominio);                                 
                 config.setConfigRede(new RedeEntity( Rede.TipoConexao.IPV4));
            }
            
            return config;
        } else {
            // The condominium is null on this path, so the default entity is created without one.
            config = new ConfiguracaoEntity();
            config.setCondominio(condominio);
            config.setConfigRede(new RedeEntity( Rede.TipoConexao.IPV4));
            return config;            
        }      
    }

    /**
     * Same fallback rules as the IPv4 lookup, applied to the SNTP sub-entity.
     */
    public ConfiguracaoEntity buscarConfiguracaoRedeSNTP() {
        CondominioEntity condominio = buscarCondominioConectado();
        ConfiguracaoEntity config = new ConfiguracaoEntity();
       
        if (condominio != null) {
            
            config.setCondominio(condominio);
                                          
            config = getConfiguracaoService().buscarPorId(config, ConfiguracoesEnum.CONFIG_REDE_SNTP);
            
            if(config == null || config.getConfigRedeSNTP() == null){
                config = new ConfiguracaoEntity();
                config.setCondominio(condominio);                                 
                config.setConfigRedeSNTP(new RedeSNTPEntity());
            }
            
            return config;
        } else {
            config = new ConfiguracaoEntity();
            config.setCondominio(condominio);
            config.setConfigRedeSNTP(new RedeSNTPEntity());
            return config;            
        }             
    }

    /**
     * Same fallback rules, applied to the DDNS sub-entity.
     */
    public ConfiguracaoEntity buscarConfiguracaoRedeDDNS() {
        CondominioEntity condominio = buscarCondominioConectado();
        ConfiguracaoEntity config = new ConfiguracaoEntity();
       
        if (condominio != null) {            
            config.setCondominio(condominio);                                          
            config = getConfiguracaoService().buscarPorId(config, ConfiguracoesEnum.CONFIG_REDE_DDNS);            
            if(config == null || config.getConfigRedeDDNS() == null){
                config = new ConfiguracaoEntity();
                 config.setCondominio(condominio);                                 
                 config.setConfigRedeDDNS(new RedeDDNSEntity());
            }          
            return config;
        } else {
            config = new ConfiguracaoEntity();
            config.setCondominio(condominio);
            config.setConfigRedeDDNS(new RedeDDNSEntity());
            return config;            
        }             
    }    

    /**
     * Keys use name() rather than toString(), so these labels are unaffected by any toString
     * override on Fuso; the list follows enum order.
     */
    public List<String> buscarListaFusoHorario() {
        List<String> retorno = new ArrayList<>();
        
        for(RedeSNTPEntity.Fuso fuso : RedeSNTPEntity.Fuso.values()){
            retorno.add(StringsSistema.getString("PELRETRA_" + fuso.name()));
        }
       
       return retorno;
    }

    
    /**
     * When the field is unset, a new service is built on every call and not stored, so two calls
     * in the same save may use different instances.
     */
    private ConfiguracaoService getConfiguracaoService() {
        if(configuracaoService == null){
            return new ConfiguracaoService();
        }
        return configuracaoService;
    }

    /**
     * When the field is unset, an empty entity is returned. The network map check in
     * carregarConfiguracaoRedePadrao then handles a map with no entries.
     */
    private ConfiguracaoEntity getConfiguracaoEntity() {
               
        if(configuracao == null){
            return new ConfiguracaoEntity();
        }
        return configuracao;
    }

    /**
     * Same fallback rules as the other lookups, but the default section is a plain RedeMIPCliente
     * rather than an entity subclass.
     */
    public ConfiguracaoEntity buscarConfiguracaoRedeMIPCliente() {
         CondominioEntity condominio = buscarCondominioConectado();
        ConfiguracaoEntity config = new ConfiguracaoEntity();
       
        if (condominio != null) {            
            config.setCondominio(condominio);                                          
            config = getConfiguracaoService().buscarPorId(config, ConfiguracoesEnum.CONFIG_REDE_MIP_CLIENTE);  
            
            if(config == null || config.getConfigRedeMIPCliente() == null){
                config = new ConfiguracaoEntity();
                 config.setCondominio(condominio);                                 
                 config.setConfigRedeMIPCliente(new RedeMIPCliente());
            }          
            return config;
        } else {
            config = new ConfiguracaoEntity();
            config.setCondominio(condominio);
            config.setConfigRedeMIPCliente(new RedeMIPCliente());
            return config;            
        }    
    }

   

    /**
     * Resets the status, host and port fields first. Host and port are checked only when the
     * status checkbox is ticked.
     */
    public boolean validarRedeMIPCliente(RedeMIPClientePaneConfiguracao view) {
          boolean retorno = true;
      
        ComponentesFactory.configurarValidacao(view.getCheckStatus(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        ComponentesFactory.configurarValidacao(view.getHost(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        ComponentesFactory.configurarValidacao(view.getPorta(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        
        if (((CheckBox) view.getCheckStatus().getGraphic()).isSelected()) { 
            System.out.println(view.getHost().getText());
            // The host passes as an IPv4 literal, a domain name, or "localhost" in any letter
            // case.
            boolean check = InetAddressValidator.getInstance().isValidInet4Address(view.getHost().getText()) ||
                    InetAddressValidator.getInstance().isValidInet4Address(view.getHost().getText()) || 
                    DomainValidator.getInstance().isValid(view.getHost().getText()) ||
                    "localhost".equals(view.getHost().getText().toLowerCase());
            if (check) {
                ComponentesFactory.configurarValidacao(view.getHost(), ComponentesFactory.TipoValidacao.DEFAULT, "");
            } else {
                ComponentesFactory.configurarValidacao(view.getHost(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_ENDERECO_MIP_ETHERNET_INVALIDO"));
                retorno = false;
            }    
            
            // The port rule matches the SCA pane: digits only, then 1 to VALOR_MAXIMO_PORTA
            // inclusive. For example, "0" is flagged by the range test, while "x1" is flagged by
            // the digits check.
            if (ValidacaoTela.validaApenasNumero(view.getPorta(),false,false)) {                
                if(Integer.parseInt(view.getPorta().getText()) > 0 && Integer.parseInt(view.getPorta().getText()) <=ObjetosGlobais.VALOR_MAXIMO_PORTA){                    
                    ComponentesFactory.configurarValidacao(view.getPorta(), ComponentesFactory.TipoValidacao.DEFAULT, "");                    
                }else{                    
                    ComponentesFactory.configurarValidacao(view.getPorta(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_PORTA_INVALIDA"));
                    retorno = false;
                }                                  
            } else {
                ComponentesFactory.configurarValidacao(view.getPorta(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_PORTA_INVALIDA"));
                retorno = false;
            }
            
        }      
        return retorno;
    }


   /**
    * Routes to salvar with the MIP client code, so it returns the same result codes as the other
    * save methods.
    */
   public int salvarConfigRedeMIPCliente(ConfiguracaoEntity config){
        return salvar(config, CONFIG_REDE_MIP_CLIENTE);        
    }

}
