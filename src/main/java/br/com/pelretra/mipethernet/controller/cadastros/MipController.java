/*
 * Connects the application to a MIP device and keeps the stored MIP records in step with it.
 * conectarNovoMip checks the address, reuses or replaces the connection held in ObjetosGlobais,
 * opens a link through MIPEthernet, checks the login, reads the device UID, MAC and version, then
 * pulls synchronization data through SincronizacaoController. validar checks the registration form
 * of the MIPPaneCadastro view. The remaining methods pass MIP records to CondominioService, which
 * like the other helpers is created on first use. The one-retry rule for switching to a new
 * address lives in the instance field tentouReconectar, so it carries over from one call to the
 * next.
 */
package br.com.pelretra.mipethernet.controller.cadastros;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.comunicacao.DiscoverMIP;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.controller.configuracoes.SincronizacaoController;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.protocolo.FlagEntity;
import br.com.pelretra.mipethernet.entity.service.CondominioService;
import br.com.pelretra.mipethernet.entity.service.ConfiguracaoService;
import br.com.pelretra.mipethernet.entity.service.DispositivoService;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.service.ConexaoService;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.cadastros.MIPPaneCadastro;
import br.com.pelretra.mipethernet.view.uteis.ValidacaoTela;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.commons.validator.routines.DomainValidator;
import org.apache.commons.validator.routines.InetAddressValidator;

public class MipController extends BaseController<CondominioEntity> {

    private CondominioService condominioService;
    private DispositivoService dispositivoService;
    private ConfiguracaoService configuracaoService;
    private ConexaoService conexaoService;
    /**
     * Only validar reads the view, so an instance built with the no-argument constructor must not
     * call validar, or it fails with a NullPointerException.
     */
    private MIPPaneCadastro view;
    private SincronizacaoController sincronizacaoController;

    /**
     * Shared by the recursive calls of conectarNovoMip: set before the single retry after dropping
     * a connection to another address, and cleared only when a second attempt lands in that same
     * branch.
     */
    private boolean tentouReconectar = false;

    private DispositivoController dispositivoController;

    public MipController() {
    }

    public MipController(MIPPaneCadastro view) {
        this.view = view;
    }

    public List<CondominioEntity> buscarMIPSDisponiveis() {
        return getCondominioService().buscarMIPSDisponiveis();
    }

    public ConexaoEntity conectarNovoMip(ConexaoEntity conexao) {
        return conectarNovoMip(conexao, false);
    }

    /**
     * Walks three cases. If a connection to the same IP and port is already active, it is
     * revalidated. If the active connection is to a different address, it is dropped and one retry
     * is made. If there is no active connection, a new one is opened, the login is checked and the
     * device data is read. The result comes back in the returned entity's retorno field, not as an
     * exception. When there is no IP, the caller's object is returned with DADOS_VAZIOS.
     */
    public ConexaoEntity conectarNovoMip(ConexaoEntity conexao, boolean isReconexao) {
        UsuarioEntity usuario = null;
        Dispositivo dispositivo;
        ConexaoEntity conexaoAtiva;

        // Looked up before the IP is checked. The input-validation steps below change only the
        // local parameter, not what was found here.
        conexaoAtiva = ObjetosGlobais.getConexao(conexao);

        if (conexao.getIp() == null || conexao.getIp().trim().isEmpty() || conexao.getIp().trim().equals("")) {
            System.out.println("Conexao -- N\u00e3o tem IP - Retornando erro ");
            conexao.setRetorno(FlagEntity.DADOS_VAZIOS);
            System.out.println(conexao.getRetorno());
            return conexao;
        }

        // A null port, a port below 1 or one above VALOR_MAXIMO_PORTA is replaced by PORTA_PADRAO.
        // For example, a port of 0, as gerarConexaoTeste can produce, becomes the default before
        // any comparison or connect.
        if (conexao.getPorta() == null || conexao.getPorta() < 1 || conexao.getPorta() > ObjetosGlobais.VALOR_MAXIMO_PORTA) {
            conexao.setPorta(ObjetosGlobais.PORTA_PADRAO);
        }

        if (conexaoAtiva != null && conexaoAtiva.isConectado()) {
            System.out.println("Conexao -- Opa -- J\u00e1 tem conexao -- Verificando se \u00e9 o mesmo IP.");
            // A match needs both IP and port to be equal, so the same IP on another port goes to
            // the reconnect branch.
            if (conexao.getIp().equals(conexaoAtiva.getIp()) && conexao.getPorta().equals(conexaoAtiva.getPorta())) {
                System.out.println("Conexao -- Opa -- J\u00e1 tem conexao -- \u00c9 o Mesmo IP.");
                System.out.println("Conexao -- Opa -- J\u00e1 tem conexao -- \u00c9 o Mesmo IP. -- Passando as informacoes para o Conexao");
                // From here on the globally held connection is used, not the caller's object, so
                // later changes land on the shared instance.
                conexao = ObjetosGlobais.getConexao();
                // When no user is attached, a user with id 0 and a fixed software password is set,
                // so buscarUIDMIP has credentials to send.
                if (conexao.getUsuarioLogado() == null) {
                    usuario = new UsuarioEntity();
                    usuario.setId(0L);
                    usuario.setSenhaSoftware("123456");
                    conexao.setUsuarioLogado(usuario);
                }
                dispositivo = MIPEthernet.buscarUIDMIP(conexao);
                if (dispositivo.getRetorno() == 10 && conexao.isConectado()) {
                    System.out.println("Conexao -- Opa -- J\u00e1 tem conexao -- Mesmo IP. Consegui a busca do ID DO MIP");
                    // A UID that differs from the cached one means another device now answers on
                    // this address. Identity fields are refreshed and retorno is set to
                    // MIP_CONEXAO_DIFERENTE so the caller can react.
                    if (dispositivo.getUIDMIP() != conexao.getUIDMIP()) {
                        conexao.setUIDMIP(dispositivo.getUIDMIP());
                        conexao.setMac(dispositivo.getMac());
                        conexao.setComplementoVersao(dispositivo.getComplementoVersao());
                        conexao.setRetorno(FlagEntity.MIP_CONEXAO_DIFERENTE);
                        System.out.println("Conexao -- Opa -- J\u00e1 tem conexao -- Mesmo IP. Consegui a busca do ID DO MIP. ID Diferente");
                        //pede a versao tambem
                        dispositivo = new Dispositivo();
                        // The version is read by asking for the device with id 1. It is written
                        // only when that request returns code 10 and the link is still up.
                        dispositivo.setId(1L);
                        dispositivo = MIPEthernet.buscarDispositivo(dispositivo, ObjetosGlobais.getConexao(conexao));
                        if (dispositivo.getRetorno() == 10 && conexao.isConectado()) {
                            conexao.setVersao(dispositivo.getVersao());
                        }
                    }
                    if (getSincronizacaoController().buscarDadosSincronismo(conexao) == 10) {
                    }
                } else {
                    System.out.println("Conexao -- J\u00e1 existente -- Mesmo IP -- Xiii - N\u00e3o Conseguiu Buscar o ID DO MIP. Melhor Desconectar e enviar msg de ERRO");
                    // If the UID cannot be read on a live connection, the link is closed and code
                    // 130 is reported.
                    conexao.desconectar();
                    conexao.setRetorno(130);
                }
            } else {
                System.out.println("Conexao -- Opa -- J\u00e1 tem conexao -- N\u00e3o \u00e9 o mesmo IP. Desconectando e Reconectando no novo IP.");
                // The old connection is closed first, so the retry below finds no active
                // connection and takes the fresh-connect branch.
                ObjetosGlobais.desconectar();
                if (tentouReconectar == false) {
                    tentouReconectar = true;
                    // The retry works on the same conexao object, which the connect path changes.
                    // Execution then falls through to the final return of that object.
                    conectarNovoMip(conexao, isReconexao);
                } else {
                    System.out.println("Conexao -- Opa -- J\u00e1 tem conexao -- N\u00e3o \u00e9 o mesmo IP. Ja tentei reconectar uma vez. Melhor enviar msg de erro.");
                    // On a second arrival here with the flag already set, the attempt is abandoned
                    // with code 130. The flag is cleared so a later call may retry again.
                    conexao.desconectar();
                    conexao.setRetorno(130);
                    tentouReconectar = false;
                }
            }
        } else {
            System.out.println("ConexaoAtiva:" + conexaoAtiva);
            System.out.println("Conexao:" + conexao);

            System.out.println("Conexao -- N\u00e3o tem nenhuma conex\u00e3o -- Tentando Nova Conexao");
            // Opens the network link. Every later step runs only if this returns code 10 with the
            // link marked connected.
            conexao = (ConexaoEntity) MIPEthernet.conectar(conexao);
            System.out.println("Retorno Conexao:" + conexao.getRetorno());
            if (conexao.getRetorno() == 10 && conexao.isConectado()) {
                System.out.println("Conexao -- Conseguiu conectar ao MIP.");
                // The connection is registered globally before the login check. Later calls that
                // pass ObjetosGlobais.getConexao() therefore see this same instance.
                ObjetosGlobais.setConexao(conexao);
                usuario = new UsuarioEntity();
                // The caller must supply a logged-in user here, because its id is read without a
                // null check. A null id is replaced by 0.
                if (conexao.getUsuarioLogado().getId() != null) {
                    usuario.setId(conexao.getUsuarioLogado().getId());
                } else {
                    usuario.setId(0L);
                }
                usuario.setLogin(conexao.getUsuarioLogado().getLogin());
                usuario.setSenhaSoftware(conexao.getUsuarioLogado().getSenhaSoftware());
                conexao.setUsuarioLogado(usuario);
                UsuarioEntity usuarioPrimeiroLogin = new UsuarioEntity();
                // Sends the copied credentials to the device. The reply's retorno decides among
                // the three branches below.
                usuarioPrimeiroLogin = (UsuarioEntity) MIPEthernet.verificaLogin(usuario, conexao);
                System.out.println("Retorno Usuario: " + usuarioPrimeiroLogin.getRetorno());
                if (usuarioPrimeiroLogin.getRetorno() == 10 && conexao.getRetorno() == 10) {
                    usuario.setId(usuarioPrimeiroLogin.getId());
                    // A user id of 0 returned by the device is given NIVEL_1. Any other id takes
                    // the access level the device reported.
                    if (usuario.getId() == 0) {
                        usuario.setNivelAcesso(br.com.pelretra.mipethernet.sdk.model.Usuario.Nivel.NIVEL_1);
                    } else {
                        usuario.setNivelAcesso(usuarioPrimeiroLogin.getNivelAcesso());
                    }
                    conexao.setUsuarioLogado(usuario);
                    dispositivo = MIPEthernet.buscarUIDMIP(conexao);

                    if (dispositivo.getRetorno() == 10 && conexao.isConectado()) {
                        System.out.println("Conexao -- Conseguiu Buscar o ID DO MIP.");
                        conexao.setUIDMIP(dispositivo.getUIDMIP());
                        conexao.setMac(dispositivo.getMac());
                        conexao.setComplementoVersao(dispositivo.getComplementoVersao());
                        System.out.println("UID :" + conexao.getUIDMIP());
                        System.out.println("MAC:" + conexao.getMac());

                        //pede a versao tambem
                        dispositivo = new Dispositivo();
                        dispositivo.setId(1L);
                        // The version comes from a second request for device id 1, made after the
                        // UID, MAC and version complement were copied.
                        dispositivo = MIPEthernet.buscarDispositivo(dispositivo, ObjetosGlobais.getConexao(conexao));
                        if (dispositivo.getRetorno() == 10 && conexao.isConectado()) {
                            conexao.setVersao(dispositivo.getVersao());
                        }

                        // Synchronization data and file times are fetched in this order. Then the
                        // device clock is set from getData() through the global connection.
                        getSincronizacaoController().buscarDadosSincronismo(conexao);
                        getSincronizacaoController().buscarTemposArquivos(conexao);
                        System.out.println("Dados MIP: Vs:" + conexao.getInfoSistema());
                        System.out.println("Dados MIP: TUA:" + conexao.getTemposArquivo());

                        MIPEthernet.configurarDataHora(getData(), ObjetosGlobais.getConexao());

                    } else {
                        System.out.println("Conexao -- Xiii - N\u00e3o Conseguiu Buscar o ID DO MIP. Melhor Desconectar e enviar msg de ERRO.");
                        // The user is removed so the caller does not treat the connection as
                        // logged in, and ERRO_BUSCA is reported.
                        conexao.setUsuarioLogado(null);
                        conexao.setRetorno(FlagEntity.ERRO_BUSCA);
                    }
                } else if (usuarioPrimeiroLogin.getRetorno() == 15 || usuarioPrimeiroLogin.getRetorno() == 26 || usuarioPrimeiroLogin.getRetorno() == 131) {
                    System.out.println("Retorno Usuario: " + usuario.getRetorno());
                    conexao.setUsuarioLogado(null);
                    conexao.setRetorno(usuarioPrimeiroLogin.getRetorno());
                } else {
                    System.out.println("Retorno Usuario: ERRO DESCONHECIDO");
                    conexao.setUsuarioLogado(null);
                    conexao.setRetorno(usuarioPrimeiroLogin.getRetorno());
                }
                return conexao;
            } else if (conexao.getRetorno() == 132 && conexao.isConectado()) {
                System.out.println("Conexao -- J\u00e1 existente -- N\u00e3o estava no ObjetosGlobais.");
                if (conexao.getUsuarioLogado() == null) {
                    usuario = new UsuarioEntity();
                    usuario.setId(0L);
                    usuario.setSenhaSoftware("123456");
                    conexao.setUsuarioLogado(usuario);
                }
                dispositivo = MIPEthernet.buscarUIDMIP(conexao);
                if (dispositivo.getRetorno() == 10 && conexao.isConectado()) {
                    if (dispositivo.getUIDMIP() != conexao.getUIDMIP()) {
                        conexao.setUIDMIP(dispositivo.getUIDMIP());
                        conexao.setMac(dispositivo.getMac());
                        conexao.setComplementoVersao(dispositivo.getComplementoVersao());
                        conexao.setRetorno(FlagEntity.MIP_CONEXAO_DIFERENTE);
                        //pede a versao tambem
                        dispositivo = new Dispositivo();
                        dispositivo.setId(1L);
                        dispositivo = MIPEthernet.buscarDispositivo(dispositivo, ObjetosGlobais.getConexao(conexao));
                        if (dispositivo.getRetorno() == 10 && conexao.isConectado()) {
                            conexao.setVersao(dispositivo.getVersao());
                        }
                    }
                    // Unlike the same-address branch, this path also fetches file times after the
                    // synchronization data.
                    getSincronizacaoController().buscarDadosSincronismo(conexao);

                    getSincronizacaoController().buscarTemposArquivos(conexao);
                } else {
                    System.out.println("Conexao -- J\u00e1 existente -- N\u00e3o estava no ObjetosGlobais -- Xiii - N\u00e3o Conseguiu Buscar o ID DO MIP. Melhor Desconectar e enviar msg de ERRO");
                    conexao.desconectar();
                    conexao.setRetorno(130);
                }
                return conexao;
            } else {
                // Any other connect result is logged and returned unchanged, so the caller reads
                // the SDK's own code.
                System.out.println("Conexao -- Opa");
                System.out.println(conexao.getRetorno());
            }
        }
        return conexao;
    }

    /**
     * The only caller that passes true. conectarNovoMip receives the flag but none of its branches
     * read it.
     */
    public ConexaoEntity reconectarMIP(ConexaoEntity conexao) {
        return conectarNovoMip(conexao, true);
    }

    /**
     * Runs the same connect and login check as a fresh connection, but does not register the
     * connection globally, read the UID or version, sync, or set access levels. On login code 10
     * only the user id is stored.
     */
    public ConexaoEntity conectarMipLeitura(ConexaoEntity conexao) {
        UsuarioEntity usuario = null;

        conexao = (ConexaoEntity) MIPEthernet.conectar(conexao);
        System.out.println("Retorno Conexao:" + conexao.getRetorno());
        if (conexao.getRetorno() == 10 && conexao.isConectado()) {
            System.out.println("Conexao -- Conseguiu conectar ao MIP para Leitura da TAG.");
            usuario = new UsuarioEntity();
            // As in conectarNovoMip, the incoming connection must already carry a user, because
            // getUsuarioLogado() is dereferenced directly.
            if (conexao.getUsuarioLogado().getId() != null) {
                usuario.setId(conexao.getUsuarioLogado().getId());
            } else {
                usuario.setId(0L);
            }
            usuario.setLogin(conexao.getUsuarioLogado().getLogin());
            usuario.setSenhaSoftware(conexao.getUsuarioLogado().getSenhaSoftware());
            conexao.setUsuarioLogado(usuario);
            UsuarioEntity usuarioPrimeiroLogin = new UsuarioEntity();
            usuarioPrimeiroLogin = (UsuarioEntity) MIPEthernet.verificaLogin(usuario, conexao);
            System.out.println("Retorno Usuario: " + usuarioPrimeiroLogin.getRetorno());
            if (usuarioPrimeiroLogin.getRetorno() == 10) {
                usuario.setId(usuarioPrimeiroLogin.getId());
                conexao.setUsuarioLogado(usuario);

            } else if (usuarioPrimeiroLogin.getRetorno() == 15 || usuarioPrimeiroLogin.getRetorno() == 26 || usuarioPrimeiroLogin.getRetorno() == 131) {
                System.out.println("Retorno Usuario: " + usuario.getRetorno());
                conexao.setUsuarioLogado(null);
                conexao.setRetorno(usuarioPrimeiroLogin.getRetorno());
            } else {
                System.out.println("Retorno Usuario: ERRO DESCONHECIDO");
                conexao.setUsuarioLogado(null);
                conexao.setRetorno(usuarioPrimeiroLogin.getRetorno());
            }
            return conexao;
        } else {
            System.out.println("Conexao -- Opa");
            System.out.println(conexao.getRetorno());
        }
        return conexao;
    }

    @Override
    public boolean validar() {
        boolean retorno;
        // Verificia IP
        retorno = (InetAddressValidator.getInstance().isValidInet4Address(view.getTxtIp().getText())
                || InetAddressValidator.getInstance().isValidInet6Address(view.getTxtIp().getText())
                || DomainValidator.getInstance().isValid(view.getTxtIp().getText())
                || "localhost".equals(view.getTxtIp().getText().toLowerCase()));

        if (!retorno) {
            ComponentesFactory.configurarValidacao(view.getTxtIp(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_ENDERECO_INVALIDO"));
        } else {
            ComponentesFactory.configurarValidacao(view.getTxtIp(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        }

        //Verifica Nome
        if (!ValidacaoTela.validaVazio(view.getTxtNome())) {
            ComponentesFactory.configurarValidacao(view.getTxtNome(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
            retorno = false;
        } else {
            ComponentesFactory.configurarValidacao(view.getTxtNome(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        }

        // Valida Porta
        if (!ValidacaoTela.validaVazio(view.getTxtPorta())) {
            if (!retorno) {
                ComponentesFactory.configurarValidacao(view.getTxtPorta(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_PORTA_INVALIDA"));
            } else {
                ComponentesFactory.configurarValidacao(view.getTxtPorta(), ComponentesFactory.TipoValidacao.DEFAULT, "");
                view.getTxtPorta().setText(String.valueOf(ObjetosGlobais.PORTA_PADRAO));
            }
        } else {
            // Integer.parseInt throws NumberFormatException for non-numeric text. A numeric port
            // is accepted from 1 up to VALOR_MAXIMO_PORTA inclusive.
            if (Integer.parseInt(view.getTxtPorta().getText()) > 0 && Integer.parseInt(view.getTxtPorta().getText()) <= ObjetosGlobais.VALOR_MAXIMO_PORTA) {
                ComponentesFactory.configurarValidacao(view.getTxtPorta(), ComponentesFactory.TipoValidacao.DEFAULT, "");
            } else {
                ComponentesFactory.configurarValidacao(view.getTxtPorta(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_PORTA_INVALIDA"));
                retorno = false;
            }
        }

        if (ValidacaoTela.validaVazio(view.getTxtLogin())) {
            ComponentesFactory.configurarValidacao(view.getTxtLogin(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        } else {
            ComponentesFactory.configurarValidacao(view.getTxtLogin(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
            retorno = false;
        }

        if (ValidacaoTela.validaVazio(view.getTxtSenha())) {
            ComponentesFactory.configurarValidacao(view.getTxtSenha(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        } else {
            ComponentesFactory.configurarValidacao(view.getTxtSenha(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
            retorno = false;
        }

        view.getTxtNome().requestFocus();
        return retorno;
    }

    public boolean atualizarMIPSConectarAutomaticamente(CondominioEntity condominio, boolean isConectarAutomaticamente) {
        return getCondominioService().atualizarMIPSConectarAutomaticamente(condominio, isConectarAutomaticamente);
    }

    /**
     * Builds the record from the connection with criarNovoMIP and attaches it to the connection
     * before saving.
     */
    public boolean atualizarMIPSDisponiveis(ConexaoEntity dados) {
        dados.setCondominio(criarNovoMIP(dados));
        return getCondominioService().atualizarMIPSDisponiveis(dados);
    }

    public boolean apagarMIP(CondominioEntity condominio) {
        return getCondominioService().apagarMIP(condominio);
    }

    /**
     * The name comes from the PELRETRA_MIP string resource, not from the connection. The
     * last-access date is set only when the connection is live, and system info is copied only
     * when present.
     */
    private CondominioEntity criarNovoMIP(ConexaoEntity dados) {
        CondominioEntity dadosMIP = new CondominioEntity();
        dadosMIP.setNomeMip(StringsSistema.getString("PELRETRA_MIP"));
        dadosMIP.setIp(dados.getIp());
        dadosMIP.setPorta(dados.getPorta());
        dadosMIP.setConectarAutomaticamente(dados.isConectarAutomaticamente());
        dadosMIP.setDataRegistro(getData());
        dadosMIP.setUIDMIP(dados.getUIDMIP());
        dadosMIP.setMac(dados.getMac());
        dadosMIP.setVersao(dados.getVersao());
        dadosMIP.setConectado(dados.isConectado());
        dadosMIP.setUsuarioLogado((UsuarioEntity) dados.getUsuarioLogado());
        if (dados.getInfoSistema() != null) {
            dadosMIP.setInfoSistema(dados.getInfoSistema());
        }

        if (dados.isConectado()) {
            dadosMIP.setDataUltimoAcesso(getData());
        }
        return dadosMIP;
    }

    public CondominioEntity buscarConexaoAutomatica() {
        return getCondominioService().buscarConexaoAutomatica();
    }

    public CondominioEntity buscarDadosMIP(CondominioEntity dado) {
        return getCondominioService().buscarPorId(dado);
    }

    /**
     * When auto-connect is enabled, that setting is passed to the service before the record itself
     * is changed. After a successful save, the in-memory connected condominium is renamed if it
     * has the same id.
     */
    public boolean atualizarMIP(CondominioEntity dado) {
        if (dado.isConectarAutomaticamente()) {
            atualizarMIPSConectarAutomaticamente(dado, dado.isConectarAutomaticamente());
        }

        boolean retorno = getCondominioService().alterar(dado);

        if (retorno && buscarCondominioConectado() != null && buscarCondominioConectado().getId() == dado.getId()) {
            buscarCondominioConectado().setNomeMip(dado.getNomeMip());
        }

        return retorno;
    }

    public void sincronizar(ConexaoEntity conexao) {
        return;
    }

    /**
     * Created on first call and reused for the life of this controller. The getters below follow
     * the same pattern.
     */
    private CondominioService getCondominioService() {
        if (condominioService == null) {
            condominioService = new CondominioService();
        }
        return condominioService;
    }

    private ConexaoService getConexaoService() {
        if (conexaoService == null) {
            conexaoService = new ConexaoService();
        }
        return conexaoService;
    }

    private ConexaoEntity conectarTeste(ConexaoEntity conexao) {
        conexao.setConectado(true);
        Integer codigoGerado = 14905099;
        conexao.setUIDMIP(codigoGerado);
        conexao.setRetorno(10);
        return conexao;
    }

    /**
     * Always returns a list with exactly one generated connection.
     */
    public List<ConexaoEntity> gerarConexao() {
        ConexaoEntity conexao;
        conexao = gerarConexaoTeste();
        List<ConexaoEntity> retorno = new ArrayList<>();
        retorno.add(conexao);
        return retorno;
    }

    private ConexaoEntity gerarConexaoTeste() {
        // Picks one of ten fixed addresses at random. nextInt(65536) gives a port from 0 to 65535,
        // so 0 can occur.
        List<String> ips = Arrays.asList("192.168.0.1", "192.168.0.2", "192.168.0.3", "192.168.0.4", "192.168.0.5", "192.168.0.6", "192.168.0.7", "192.168.0.8", "192.168.0.9", "192.168.0.10");
        Random numeroAleatorio = new Random();
        int tamanho = numeroAleatorio.nextInt(ips.size());

        ConexaoEntity conexao = new ConexaoEntity();
        conexao.setIp(ips.get(tamanho));
        tamanho = numeroAleatorio.nextInt(65536);
        conexao.setPorta(tamanho);
        System.out.println("IP:" + conexao.getIp() + "     Porta: " + conexao.getPorta());

        return conexao;

    }

    /**
     * A new DiscoverMIP is created on every call, and its discover() result is returned directly.
     */
    public List<ConexaoEntity> buscarConexoes() {
        DiscoverMIP buscaMips = new DiscoverMIP();
        return buscaMips.discover();
    }

    private DispositivoService getDispositivoService() {
        if (dispositivoService == null) {
            dispositivoService = new DispositivoService();
        }
        return dispositivoService;
    }

    private ConfiguracaoService getConfiguracaoService() {
        if (configuracaoService == null) {
            configuracaoService = new ConfiguracaoService();
        }
        return configuracaoService;
    }

    /**
     * The same instance serves every fetch of sync data and file times made by conectarNovoMip.
     */
    private SincronizacaoController getSincronizacaoController() {
        if (sincronizacaoController == null) {
            sincronizacaoController = new SincronizacaoController();
        }
        return sincronizacaoController;
    }

}
