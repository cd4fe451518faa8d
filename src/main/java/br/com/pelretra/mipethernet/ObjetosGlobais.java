/*
 * Holds the application's shared state in static fields reached through static accessors: the
 * device connection, the software configuration, open dialogs, report data, cached entity lists,
 * feature flags and size limits. The connection list is treated as holding one current connection
 * at index 0. Most connection accessors go through getConexao() and return 0, null or false when
 * there is none. Connecting goes through setConexao, which replaces the list and reloads key
 * settings, and then ativaMonitoramentos starts event and inactivity monitoring; desconectar stops
 * these again. Two paths defer UI work with Platform.runLater: the access-level check after
 * monitoring starts, and the deferred modal close.
 */
package br.com.pelretra.mipethernet;

import br.com.pelretra.mipethernet.controller.configuracoes.SoftwareController;
import br.com.pelretra.mipethernet.entity.enums.BancosSGAEnum;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.ControleRFEntity;
import br.com.pelretra.mipethernet.entity.model.SoftwareConfiguracaoEntity;
import br.com.pelretra.mipethernet.entity.model.SoftwareSGAClienteEntity;
import br.com.pelretra.mipethernet.entity.model.SoftwareTeclaEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.listener.MonitoramentoEventoListener;
import br.com.pelretra.mipethernet.listener.MonitoramentoEventoPrimeiroPlanoListener;
import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.ProtocoloConstantes;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.InfoSistema;
import br.com.pelretra.mipethernet.sdk.model.Usuario;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.ArquivoUtil;
import br.com.pelretra.mipethernet.view.MenuPrincipal;
import br.com.pelretra.mipethernet.view.TelaInicial;
import br.com.pelretra.mipethernet.view.ViewPrincipal;
import br.com.pelretra.mipethernet.view.dados.EventoPaneDados;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.AjudaDialog;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.TitledPane;
import javafx.stage.Stage;

import net.sf.jasperreports.swing.JRViewer;

public class ObjetosGlobais {

    private static MenuPrincipal menuPrincipal;

    /**
     * Epoch milliseconds of the last user action as stamped by setUltimaAcao; getUltimaAcao
     * measures elapsed seconds from it, and it stays 0 until the first stamp.
     */
    private static long ultimaAcao;
    /**
     * Date form of the same moment, taken from a second read of getData().
     */
    private static Date dataUltimaAcao;
    
    private static EventoPaneDados paneEventos;

    public enum Idiomas {

        PORTUGUES,
        INGLES,
        ESPANHOL
    }
    
    /**
     * Not final, so any code can change this lower bound at runtime.
     */
    public static int VALOR_MINIMO_SENHA_FECHADURA = 1000;

    private static boolean simulandoEvento = false;
    /**
     * desconectar resets this to false before closing the connection, so a pending cancel request
     * does not carry into the next session.
     */
    private static boolean cancelarOperacao = false;
    /**
     * sincronizando and sincronizandoEvento are copied onto the current connection by their
     * setters whenever one exists.
     */
    private static boolean sincronizando = false;
    private static boolean sincronizandoEvento = false;

    /**
     * Compile-time switch. When true, isConectado reports any stored connection as connected,
     * getTempoInatividade forces 10, criaVersaoTeste builds a fake connection, and several
     * isVersao predicates that AND with this flag can turn on.
     */
    private static final boolean MIP_IP_VERSAO_TESTE = false; // Simula uma conexão de teste

    /**
     * Only takes effect through isVersaoCamera, which also requires MIP_IP_VERSAO_TESTE.
     */
    private static final boolean MIP_IP_VERSAO_CAMERA = false;

    private static final boolean MIP_IP_VERSAO_SGA_CLIENTE = true;
    private static final boolean SGA_IP_VERSAO_SOLICITA_SENHA_SEMPRE = false;
    private static final boolean SGA_IP_VERSAO_LAYOUT_ALTERADO = true;
    /**
     * Read only through isVersaoMonitoramentoPrimeiroPlano, which ANDs it with
     * MIP_IP_VERSAO_TESTE. With both false, every foreground-listener branch in desconectar,
     * setConfigSoftware and ativaMonitoramentos is skipped.
     */
    private static final boolean SGA_IP_VERSAO_MONITORAMENTO_PRIMEIRO_PLANO = false;
    private static final boolean SGA_IP_LOG_HORARIO_VERAO_ATIVO = false;
    private static final boolean SGA_IP_VERSAO_DIGITAR_CONTROLE = false;
    private static final boolean SGA_IP_VERSAO_ENVIAR_DADOS = false;
    private static final boolean SGA_IP_VERSAO_SINCRONISMO_OTIMIZADO = false;
    private static final boolean SGA_IP_VERSAO_OTIMIZACAO = true;
    private static final boolean SGA_IP_VERSAO_SEM_FOTO_BD = false;
    private static final boolean SGA_IP_VERSAO_EXCLUIR_DADOS = false;

    private static final boolean MIP_IP_LOG_ATIVO = false;

    /**
     * File name handed out by getNomeArquivoSGACliente.
     */
    private static final String SGA_IP_NOME_ARQUIVO_CONFIGURACAO = "mip-server.dat";

    /**
     * Registration limits are plain constants; nothing in this class checks a count against them.
     */
    public static final int LIMITE_CADASTRO_USUARIOS = 4000;
    public static final int LIMITE_CADASTRO_CHAVEIROS_TAG = 4000;
    public static final int LIMITE_CADASTRO_CONTROLES_RF = 4000;
    public static final int LIMITE_CADASTRO_DISPOSITIVOS = 24;
    public static final int LIMITE_CADASTRO_TEMPLATES = 4000;
    public static final int LIMITE_CADASTRO_TEMPLATES_SS320 = 4000;
    public static final int LIMITE_CADASTRO_TEMPLATES_BIOINOX = 1499;
    public static final int LIMITE_CADASTRO_FERIADOS = 20;
    public static final int LIMITE_CADASTRO_GRUPOS = 50;
    public static final int LIMITE_CADASTRO_MIPS = 50;
    
    public static final int PORTA_PADRAO = 12356;
    /**
     * Parsed from the enum's port string during class initialization; a non-numeric string would
     * throw NumberFormatException and stop this class from loading.
     */
    public static final int PORTA_PADRAO_SGA_IP = Integer.parseInt(BancosSGAEnum.SGA_IP.getPorta());
    public static final int PORTA_PADRAO_SGA_IP_ANTIGO = Integer.parseInt(BancosSGAEnum.SGA_IP_VERSAO_ANTIGA.getPorta());
    
    public static final int VALOR_MAXIMO_PORTA = 65535;
    public static final int VALOR_MAXIMO_RELATORIO = 60000;
    public static final int VALOR_PADRAO_RELATORIO = 200;
    public static final int TAMANHO_ARQUIVO_EVENTOS = 30000;
    
    public static final int LIMITE_CADASTRO_CAMERAS = 50;
    public static final int PORTA_PADRAO_CAMERA = 37777;
    
    public static final int LIMITE_CADASTRO_FACES = 4000;
    public static final int LIMITE_CADASTRO_SS3530 = 1500;
    public static final int LIMITE_CADASTRO_SS3420 = 3000;
    public static final int LIMITE_CADASTRO_SS3430 = 3000;
    public static final int LIMITE_CADASTRO_XPEBIO = 3000;
    public static final int LIMITE_CADASTRO_SS3540MF = 6000;
    
    public static final int LIMITE_CADASTRO_USUARIOS_EM_LOTE = 25;
    public static final int LIMITE_CADASTRO_CHAVEIROS_TAG_EM_LOTE = 25;
    public static final int LIMITE_CADASTRO_CONTROLES_RF_LOTE = 25;
    
    public static final int TIMEOUT_CANCELADO = 3000;

    /**
     * Process-wide interface language, ESPANHOL until setIdioma is called.
     */
    private static Idiomas idioma = Idiomas.ESPANHOL;

    /**
     * Null until verificaConexoes creates it, and set back to null by setConexao(null). Index 0 is
     * the current connection, and a non-null setConexao leaves exactly one element.
     */
    private static List<ConexaoEntity> conexoes;

    private static ViewPrincipal viewPrincipal = null;
    private static TelaInicial telaInicial = null;
    private static Stage stage = null;
    /**
     * Progress text and total. The two-argument setter updates both without console output; the
     * one-argument form logs the text and leaves qtdTotal unchanged.
     */
    private static String mensagem = "";
    private static long qtdTotal = 0;

    private static boolean primeiroAcesso = true;
    private static boolean sincronizado = false;
    private static boolean enviandoComando = false;

    private static SoftwareController softwareController;
    
    /**
     * Shared configuration object. The first set call adopts the passed instance, and later calls
     * copy fields into it, so the same object stays in place across updates.
     */
    private static SoftwareConfiguracaoEntity configSoftware;
    private static boolean isNovoEvento = false;
    
    private static JRViewer viewerRelatorio;
    private static String tituloRelatorio;
    private static String textoRelatorio;
    private static boolean exibindoCamera = false;

    public static final int TEMPO_MAXIMO_LEITURA = 35000;
    
    public static final int TAMANHO_TOTAL_TEMPLATE = 1667;

    public static final Long INICIO_ID_VISITANTE = ProtocoloConstantes.INICIO_ID_VISITANTE;
    
    public static final int VALOR_PANICO_QUANTIDADE_VEZES = 128;
    
    public static final int TAMANHO_PACOTE_DADOS_INFO_USUARIO = 55;
    public static final int TAMANHO_PACOTE_DADOS_VEICULO = 61;
    
    public static final int VERSAO_LEITOR_BIOMETRICO_ZK = 210101;
    public static final int VERSAO_LEITOR_BIOMETRICO_BR_MICRO = 1210101;
    public static final int ID_LEITOR_BIOMETRICO_ZK = 1000;
    public static final int ID_LEITOR_BIOMETRICO_BR_MICRO = 1001;
    
    public static final int VERSAO_SINCRONISMO_OTIMIZADO = 220801;

    private static List<TitledPane> menuOpcoes;

    private static SoftwareSGAClienteEntity sgaCliente;

    private static boolean stageSelecionado = false;

    private static boolean novoEventoPrimeiroPlano = false;
    
    private static ModalDialog modal;
    
    private static boolean informacaoAlterada = false;
    
    private static AjudaDialog ajudaDialog;

    /**
     * Install folders probed by getPostgresAntigoPath; separators come from file.separator, while
     * the drive letter and folder names are literal.
     */
    private static final String PATH_SGA_PG_ADMIN = "C:" + System.getProperty("file.separator")
            + "Program Files (x86)" + System.getProperty("file.separator")
            + "PostgreSQL" + System.getProperty("file.separator")
            + "9.3";

    private static final String PATH_AMT_PG_ADMIN = "C:" + System.getProperty("file.separator")
            + "Program Files (x86)" + System.getProperty("file.separator")
            + "PostgreSQL" + System.getProperty("file.separator")
            + "9.5";

    private static final String PATH_AMT_PG_ADMIN_64 = "C:" + System.getProperty("file.separator")
            + "Program Files" + System.getProperty("file.separator")
            + "PostgreSQL" + System.getProperty("file.separator")
            + "9.3";
    
    /**
     * Photo folder under the JVM working directory, with backslashes written literally rather than
     * taken from file.separator.
     */
    public static final String PATH_SGA_IP_FOTOS = System.getProperty("user.dir") + "\\fotos\\";
    
    /**
     * Caches filled by setUsuario, setChaveiro and setControle; each is created on first access
     * and appended to without duplicate checks.
     */
    private static List<UsuarioEntity> listaUsuarios;
    private static List<ChaveiroTAGEntity> listaChaveiros;
    private static List<ControleRFEntity> listaControles;

    /**
     * Holder for the last IDs sent, separate from the connection's own InfoSistema; created lazily
     * by getUltimoIDEnviado.
     */
    private static InfoSistema ultimoIDEnviado;

    public static boolean isSimulandoEvento() {
        return simulandoEvento;
    }

    public static void setSimulandoEvento(boolean simulandoEvento) {
        ObjetosGlobais.simulandoEvento = simulandoEvento;
    }

    public static boolean isCancelarOperacao() {
        return cancelarOperacao;
    }

    public static void setCancelarOperacao(boolean cancelarOperacao) {
        ObjetosGlobais.cancelarOperacao = cancelarOperacao;
    }

    public static boolean isSincronizando() {
        return sincronizando;
    }

    public static boolean isSincronizandoEvento() {
        return sincronizandoEvento;
    }

    /**
     * Sets the global flag first, then copies it to the current connection if one exists, so both
     * hold the same value.
     */
    public static void setSincronizandoEvento(boolean sincronizandoEvento) {
        ObjetosGlobais.sincronizandoEvento = sincronizandoEvento;

        if (getConexao() != null) {
            getConexao().setSincronizandoEvento(sincronizandoEvento);
        }
    }

    /**
     * Same copying as setSincronizandoEvento; desconectar relies on it to clear the flag on the
     * connection while that connection is still in the list.
     */
    public static void setSincronizando(boolean sincronizando) {
        ObjetosGlobais.sincronizando = sincronizando;

        if (getConexao() != null) {
            getConexao().setSincronizando(sincronizando);
        }
    }

    public static Idiomas getIdioma() {
        return idioma;
    }

    public static void setIdioma(Idiomas idioma) {
        ObjetosGlobais.idioma = idioma;
    }

    /**
     * The only instance method in the class; it creates the list lazily, so callers never receive
     * null.
     */
    public List<ConexaoEntity> getConexoes() {
        verificaConexoes();
        return conexoes;
    }

    /**
     * Lazily creates the list; the connection accessors call this first so that conexoes.size()
     * never runs on null.
     */
    private static void verificaConexoes() {
        if (conexoes == null) {
            conexoes = new ArrayList<>();
        }
    }

    public static boolean isPrimeiroAcesso() {
        return primeiroAcesso;
    }

    public static void setPrimeiroAcesso(boolean primeiroAcesso) {
        ObjetosGlobais.primeiroAcesso = primeiroAcesso;
    }

    /**
     * Returns the current connection at index 0, or null when the list is empty.
     */
    public static ConexaoEntity getConexao() {
        verificaConexoes();

        if (conexoes.size() > 0) {
            return conexoes.get(0);
        }

        return null;
    }

    /**
     * Finds the stored entry whose IP, port and UID match the argument and returns that stored
     * instance rather than the argument, or null when none matches. Once the list has elements,
     * the argument must be non-null, because its getters are called.
     */
    public static ConexaoEntity getConexao(ConexaoEntity conexao) {
        verificaConexoes();

        if (conexoes.size() > 0) {
            for (ConexaoEntity conexaoLista : conexoes) {
                if (conexaoLista.getIp().equals(conexao.getIp()) && conexaoLista.getPorta().equals(conexao.getPorta())
                        && conexaoLista.getUIDMIP() == conexao.getUIDMIP()) {
                    return conexaoLista;
                }
            }
        }

        return null;
    }

    public static boolean isConectado() {
        return isConectado(null);
    }

    /**
     * With a null argument it asks the current connection; otherwise it asks the stored entry that
     * matches the argument. In test mode any connection that is found counts as connected.
     * Example: with no connection stored and null passed, getConexao(null) runs on an empty list
     * and returns null, so the result is false.
     */
    public static boolean isConectado(ConexaoEntity conexao) {
        if (conexao == null && getConexao() != null) {
            if (isVersaoTeste()) {
                return true;
            }

            return conexoes.get(0).isConectado();
        } else if (getConexao(conexao) != null) {
            if (isVersaoTeste()) {
                return true;
            }

            return conexoes.get(conexoes.indexOf(conexao)).isConectado();
        }

        return false;
    }

    public static boolean desconectar() {
        return desconectar(false);
    }

    /**
     * Closes the current connection, drops its pending events, and switches the key configuration
     * to INATIVO with an empty key map. The entry is removed from the list only on a forced
     * disconnect or when isEncerrarSGAIP is true; otherwise it stays at index 0 and getConexao()
     * keeps returning it. Returns the connection's own disconnect result, or false when there was
     * no connection. Expects configSoftware and the main view to be set.
     */
    public static boolean desconectar(boolean isEncerrarSGAIP) {
        if (getConexao() != null) {
            System.out.println("Desconectando");
            
            // Flags are reset before the connection is closed or removed, because the sync setters
            // push their value through getConexao().
            setCancelarOperacao(false);
            getConexao().setComandoCancelado(false);
            setSincronizando(false);
            setSincronizandoEvento(false);
            
            boolean retorno = conexoes.get(0).desconectar();
            conexoes.get(0).limpaListaEventosRestantes();
            
            configSoftware.setConfigTeclas(StatusSistema.INATIVO);
            configSoftware.setTeclaSoftware(new HashMap<>());
            
            if (getConexao().isDesconexaoForcada() || isEncerrarSGAIP) {
                conexoes.get(0).limpaListaTiposDispositivos();
                conexoes.remove(0);
            }

            // The event listener singleton is detached only when it exists and is active, so
            // repeated disconnects do not try to remove it twice.
            if (MonitoramentoEventoListener.getInstance() != null && MonitoramentoEventoListener.getInstance().isAtivo()) {
                MonitoramentoEventoListener.getInstance().removeListener();
            }

            if (isVersaoMonitoramentoPrimeiroPlano()) {
                if (MonitoramentoEventoPrimeiroPlanoListener.getInstance() != null && MonitoramentoEventoPrimeiroPlanoListener.getInstance().isAtivo()) {
                    MonitoramentoEventoPrimeiroPlanoListener.getInstance().removeListenerEvento();
                }
            }

            // Stops inactivity monitoring; ativaMonitoramentos starts it again for the next
            // connection.
            getViewPrincipal().removeMonitoramentoInatividade();

            return retorno;
        }

        return false;
    }

    /**
     * A null argument disconnects and discards the list, and the next accessor recreates it empty.
     * Otherwise the list is cleared and the new connection becomes its only element. Outside test
     * mode, key settings are cleared and reloaded from the controller only if the connection is
     * already connected. In test mode they are always reloaded.
     */
    public static void setConexao(ConexaoEntity conexao) {
        if (conexao == null) {
            desconectar();
            conexoes = null;
        } else {
            verificaConexoes();
            conexoes.clear();
            conexoes.add(0, conexao);

            if (!isVersaoTeste()) {
                if (conexao.isConectado()) {
                    getSoftwareController().limparConfiguracaoTeclas(conexao);
                    configSoftware = getSoftwareController().buscarConfiguracaoTeclas(configSoftware);
                }
            } else {
                configSoftware = getSoftwareController().buscarConfiguracaoTeclas(configSoftware);
            }
        }
    }
    
    /**
     * When a configuration already exists, copies only the key status and key map, and keeps the
     * other settings of the shared object.
     */
    public static void setTeclasSoftware(SoftwareConfiguracaoEntity configTeclasSoftware){
        if (configSoftware == null) {
            configSoftware = configTeclasSoftware;
        } else {
            configSoftware.setConfigTeclas(configTeclasSoftware.getConfigTeclas());
            configSoftware.setTeclaSoftware(configTeclasSoftware.getTeclaSoftware());
        }
    }

    /**
     * After the first call, copies six fields into the existing object and restarts inactivity
     * monitoring so it starts again from the copied settings. It then re-registers the foreground
     * listener when that feature is on. Once a configuration exists, this expects the main view to
     * be set.
     */
    public static void setConfigSoftware(SoftwareConfiguracaoEntity configSoftware) {
        System.out.println("Config Software:" + configSoftware);
        if (ObjetosGlobais.configSoftware == null) {
            ObjetosGlobais.configSoftware = configSoftware;
        } else {
            ObjetosGlobais.configSoftware.setQtdEventos(configSoftware.getQtdEventos());
            ObjetosGlobais.configSoftware.setTempoInatividade(configSoftware.getTempoInatividade());
            ObjetosGlobais.configSoftware.setTempoTelaInicio(configSoftware.getTempoTelaInicio());
            ObjetosGlobais.configSoftware.setMoverPraPrimeiroPlano(configSoftware.isMoverPraPrimeiroPlano());
            ObjetosGlobais.configSoftware.setHorarioDeVerao(configSoftware.isHorarioDeVerao());
            ObjetosGlobais.configSoftware.setMostrarFotosMembro(configSoftware.isMostrarFotosMembro());
            
            getViewPrincipal().removeMonitoramentoInatividade();
            getViewPrincipal().iniciaMonitoramentoInatividade();
            
            if (isVersaoMonitoramentoPrimeiroPlano()) {
                // Removing before adding keeps a single registration of the foreground listener
                // instead of stacking them.
                if (MonitoramentoEventoPrimeiroPlanoListener.getInstance().isAtivo()) {
                    MonitoramentoEventoPrimeiroPlanoListener.getInstance().removeListenerEvento();
                }
                
                MonitoramentoEventoPrimeiroPlanoListener.getInstance().addListenerEvento();
            }
        }
    }

    public static SoftwareConfiguracaoEntity getConfigSoftware() {
        return configSoftware;
    }

    public static ViewPrincipal getViewPrincipal() {
        return viewPrincipal;
    }

    public static void setViewPrincipal(ViewPrincipal view) {
        viewPrincipal = view;
    }

    public static void setStage(Stage stage) {
        ObjetosGlobais.stage = stage;
    }

    public static Stage getStage() {
        return stage;
    }

    public static void setMensagem(String texto) {
        System.out.println("Messagem: " + texto);
        mensagem = texto;
    }
    
    public static void setMensagem(String texto, long qtdTotal) {
        mensagem = texto;
        ObjetosGlobais.qtdTotal = qtdTotal;
    }

    public static String getMensagem() {
        return mensagem;
    }
    
    public static long getQtdTotal() {
        return qtdTotal;
    }

    public static boolean isSincronizado() {
        return sincronizado;
    }

    /**
     * Expects a current connection, since the value is also written to getConexao() without a null
     * check.
     */
    public static void setSincronizado(boolean sincronizado) {
        ObjetosGlobais.sincronizado = sincronizado;
        getConexao().setSincronizado(sincronizado);
    }

    public static boolean isEviandoComando() {
        return enviandoComando;
    }

    public static void setEnviandoComando(boolean envioComando) {
        enviandoComando = envioComando;
    }

    /**
     * The configuration accessors from here on read and write configSoftware directly, so a
     * configuration must have been set first.
     */
    public static void setTempoInatividade(int tempo) {
        configSoftware.setTempoInatividade(tempo);
    }

    /**
     * In test mode overwrites the stored timeout with 10 before returning it, so the test value
     * stays in the configuration.
     */
    public static int getTempoInatividade() {
        // TODO: Verificar a melhor maneira de tratar o tempo padrao de inatividade
        if (isVersaoTeste()) {
            configSoftware.setTempoInatividade(10);
        }

        return configSoftware.getTempoInatividade();
    }

    public static void setMoverPrimeiroPlano(boolean moverPrimeiroPlano) {
        configSoftware.setMoverPraPrimeiroPlano(moverPrimeiroPlano);
    }

    public static boolean isMoverPrimeiroPlano() {
        return configSoftware.isMoverPraPrimeiroPlano();
    }

    public static void setQtdEventos(int qtd) {
        configSoftware.setQtdEventos(qtd);
    }

    /**
     * Treats a stored 0 as unset: it writes 10 back into the configuration and returns 10. Any
     * other value, such as 25, is returned unchanged.
     */
    public static int getQtdEventos() {
        // TODO: Verificar a melhor maneira de tratar a quantidade de eventos por pagina
        if (configSoftware.getQtdEventos() == 0) {
            configSoftware.setQtdEventos(10);
        }

        return configSoftware.getQtdEventos();
    }

    /**
     * Converts the raw int to a SoftwareTempo through getTempoSoftware; getTempoTelaInicio returns
     * that entry's getValor().
     */
    public static void setTempoTelaInicio(int tempo) {
        configSoftware.setTempoTelaInicio(SoftwareConfiguracaoEntity.SoftwareTempo.getTempoSoftware(tempo));
    }

    public static int getTempoTelaInicio() {
        return configSoftware.getTempoTelaInicio().getValor();
    }

    public static void setMostrarFotosMembro(boolean status) {
        configSoftware.setMostrarFotosMembro(status);
    }

    public static boolean isMostrarFotosMembro() {
        return configSoftware.isMostrarFotosMembro();
    }

    /**
     * Null when there is no connection; otherwise the connection's logged-in user cast to
     * UsuarioEntity.
     */
    public static UsuarioEntity getUsuarioLogado() {
        return getConexao() == null ? null : (UsuarioEntity) getConexao().getUsuarioLogado();
    }

    /**
     * Returns the controller's result only when four things hold: the key map exists, it has an
     * entry for the option named by id, that entry is ATIVO, and keys are ATIVO overall. Otherwise
     * it returns 25. Once the map is non-null, SoftwareTeclasOpcao.valueOf throws
     * IllegalArgumentException for an id that is not an enum constant name.
     */
    public static int ativaSaidaPorSoftware(String id) {
        // Valor padrao caso a tecla esteja desativada
        int retorno = 25;

        if (configSoftware.getTeclaSoftware() != null
                && configSoftware.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.valueOf(id)) != null
                && configSoftware.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.valueOf(id)).getStatus() == StatusSistema.ATIVO
                && configSoftware.getConfigTeclas() == StatusSistema.ATIVO) {
            retorno = getSoftwareController().ativaSaidaPorSoftware(configSoftware.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.valueOf(id)));
        }

        return retorno;
    }

    /**
     * Starts the event listener and, when the feature is on, the foreground listener, each only if
     * not already active, then starts inactivity monitoring; none of this happens for a
     * disconnected connection. The access-level check is always queued on the JavaFX thread, even
     * when not connected.
     */
    public static void ativaMonitoramentos(ConexaoEntity conexao) {
        System.out.println("Ativando monitoramentos");
        
        if (conexao.isConectado()) {
            if (!MonitoramentoEventoListener.getInstance().isAtivo()) {
                MonitoramentoEventoListener.getInstance().monitoraEvento(conexao);
            }

            if (isVersaoMonitoramentoPrimeiroPlano()) {
                if (!MonitoramentoEventoPrimeiroPlanoListener.getInstance().isAtivo()) {
                    MonitoramentoEventoPrimeiroPlanoListener.getInstance().addListenerEvento();
                }
            }
            
            getViewPrincipal().iniciaMonitoramentoInatividade();
        }
        
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                getViewPrincipal().verificaNivelAcesso();
            }
        });
    }

    public static boolean isNovoEvento() {
        return isNovoEvento;
    }

    public static void setNovoEvento(boolean isNovoEvento) {
        ObjetosGlobais.isNovoEvento = isNovoEvento;
    }

    /**
     * Counters are read from the current connection's InfoSistema id fields and default to 0
     * without a connection. The setters below write the same fields and do nothing when there is
     * no connection.
     */
    public static Long getQuantidadeUsuarios() {
        return getConexao() == null ? (long) 0 : getConexao().getInfoSistema().getIdUsuario();
    }

    public static Long getQuantidadeChaveiros() {
        return getConexao() == null ? (long) 0 : getConexao().getInfoSistema().getIdChaveiro();
    }

    public static Long getQuantidadeControles() {
        return getConexao() == null ? (long) 0 : getConexao().getInfoSistema().getIdControle();
    }

    public static Long getQuantidadeTemplates() {
        return getConexao() == null ? (long) 0 : getConexao().getInfoSistema().getIdTemplate();
    }

    public static Long getQuantidadeUsuariosVisitante() {
        return getConexao() == null ? (long) 0 : getConexao().getInfoSistema().getIdUsuarioVisitante();
    }

    public static Long getQuantidadeChaveirosVisitante() {
        return getConexao() == null ? (long) 0 : getConexao().getInfoSistema().getIdChaveiroVisitante();
    }

    public static Long getQuantidadeControlesVisitante() {
        return getConexao() == null ? (long) 0 : getConexao().getInfoSistema().getIdControleVisitante();
    }
    
    public static Long getQuantidadeFaces() {
        return getConexao() == null ? (long) 0 : getConexao().getInfoSistema().getIdFace();
    }

    public static void setQuantidadeUsuarios(Long qtd) {
        if (getConexao() != null) {
            getConexao().getInfoSistema().setIdUsuario(qtd);
        }
    }

    public static void setQuantidadeChaveiros(Long qtd) {
        if (getConexao() != null) {
            getConexao().getInfoSistema().setIdChaveiro(qtd);
        }
    }

    public static void setQuantidadeControles(Long qtd) {
        if (getConexao() != null) {
            getConexao().getInfoSistema().setIdControle(qtd);
        }
    }

    public static void setQuantidadeTemplates(Long qtd) {
        if (getConexao() != null) {
            getConexao().getInfoSistema().setIdTemplate(qtd);
        }
    }

    public static void setQuantidadeUsuariosVisitante(Long qtd) {
        if (getConexao() != null) {
            getConexao().getInfoSistema().setIdUsuarioVisitante(qtd);
        }
    }

    public static void setQuantidadeChaveirosVisitante(Long qtd) {
        if (getConexao() != null) {
            getConexao().getInfoSistema().setIdChaveiroVisitante(qtd);
        }
    }

    public static void setQuantidadeControlesVisitante(Long qtd) {
        if (getConexao() != null) {
            getConexao().getInfoSistema().setIdControleVisitante(qtd);
        }
    }
    
    public static void setQuantidadeFaces(Long qtd) {
        if (getConexao() != null) {
            getConexao().getInfoSistema().setIdFace(qtd);
        }
    }

    public static void setQuantidadeEventos(Long qtd) {
        if (getConexao() != null) {
            getConexao().getInfoSistema().setIdEvento(qtd);
        }
    }

    public static void setViewerRelatorio(JRViewer relatorio) {
        viewerRelatorio = relatorio;
    }

    public static JRViewer getViewerRelatorio() {
        return viewerRelatorio;
    }

    public static String getTituloRelatorio() {
        return tituloRelatorio;
    }

    public static void setTituloRelatorio(String tituloRelatorio) {
        ObjetosGlobais.tituloRelatorio = tituloRelatorio;
    }

    public static String getTextoRelatorio() {
        return textoRelatorio;
    }

    public static void setTextoRelatorio(String textoRelatorio) {
        ObjetosGlobais.textoRelatorio = textoRelatorio;
    }

    /**
     * Resets the report title and text to empty strings rather than null, and drops the viewer.
     */
    public static void zeraDadosRelatorio() {
        textoRelatorio = "";
        tituloRelatorio = "";
        viewerRelatorio = null;
    }

    /**
     * Created on first use and reused for all later calls.
     */
    private static SoftwareController getSoftwareController() {
        if (softwareController == null) {
            softwareController = new SoftwareController();
        }

        return softwareController;
    }

    /**
     * Does nothing unless the test flag is on. Builds a connected, active connection with fixed
     * ids, a set of device types and an active NIVEL_1 user. It then installs it through
     * setConexao, which in test mode also loads the key configuration.
     */
    public static void criaVersaoTeste() {
        if (isVersaoTeste()) {
            CondominioEntity condominio = new CondominioEntity();
            condominio.setId((long) 7);
            condominio.setConectado(true);
            condominio.setStatus(StatusSistema.ATIVO);

            ConexaoEntity conexao = new ConexaoEntity();
            conexao.setId((long) 7);
            conexao.setCondominio(condominio);
            conexao.setConectado(true);
            conexao.setStatus(StatusSistema.ATIVO);
            conexao.addListaTiposDispositivos(Dispositivo.TipoDispositivo.XLT1000);
            conexao.addListaTiposDispositivos(Dispositivo.TipoDispositivo.XPEID);
            conexao.addListaTiposDispositivos(Dispositivo.TipoDispositivo.XPEBIO);
            conexao.addListaTiposDispositivos(Dispositivo.TipoDispositivo.CT5001P);
            conexao.addListaTiposDispositivos(Dispositivo.TipoDispositivo.CT30001PB);
            conexao.addListaTiposDispositivos(Dispositivo.TipoDispositivo.CT5002P);
            conexao.addListaTiposDispositivos(Dispositivo.TipoDispositivo.CT30002PB);
            conexao.addListaTiposDispositivos(Dispositivo.TipoDispositivo.CT5004P);
            conexao.addListaTiposDispositivos(Dispositivo.TipoDispositivo.CT30004PB);

            conexao.addListaTiposDispositivos(Dispositivo.TipoDispositivo.SS311MF);
            conexao.addListaTiposDispositivos(Dispositivo.TipoDispositivo.SS3420MF);
            conexao.addListaTiposDispositivos(Dispositivo.TipoDispositivo.SS3430MF);
            conexao.addListaTiposDispositivos(Dispositivo.TipoDispositivo.SS3530MF);
            conexao.addListaTiposDispositivos(Dispositivo.TipoDispositivo.SS3530MF_W);
            conexao.addListaTiposDispositivos(Dispositivo.TipoDispositivo.SS3540MF);
            conexao.addListaTiposDispositivos(Dispositivo.TipoDispositivo.XL1000);

            UsuarioEntity usuario = new UsuarioEntity();
            usuario.setStatus(StatusSistema.ATIVO);
            usuario.setNivelAcesso(Usuario.Nivel.NIVEL_1);
            conexao.setUsuarioLogado(usuario);

            ObjetosGlobais.setConexao(conexao);
        }
    }

    public static boolean isExibindoCamera() {
        return exibindoCamera;
    }

    public static void setExibindoCamera(boolean exibindoCamera) {
        ObjetosGlobais.exibindoCamera = exibindoCamera;
    }

    public static void setMenuPrincipal(MenuPrincipal menuPrincipal) {
        ObjetosGlobais.menuPrincipal = menuPrincipal;
    }

    public static MenuPrincipal getMenuPrincipal() {
        return menuPrincipal;
    }

    public static void setSoftwareSGACliente(SoftwareSGAClienteEntity sgaCliente) {
        ObjetosGlobais.sgaCliente = sgaCliente;
    }

    public static SoftwareSGAClienteEntity getSoftwareSGACliente() {
        return sgaCliente;
    }

    /**
     * False when no client entity is stored; otherwise true only for status ATIVO.
     */
    public static boolean isSoftwareSGAClienteAtivo() {
        if (sgaCliente == null) {
            return false;
        }

        return sgaCliente.getStatus() == StatusSistema.ATIVO;
    }

    /**
     * Stores the list on the entry that matches the argument, then sorts the list returned by
     * getEventosRestantes in place, in descending order. Example: [3, 10, 7] becomes [10, 7, 3]. A
     * matching connection must exist, since the lookup result is dereferenced directly.
     */
    public static void setEventosRestantes(ConexaoEntity conexao, List<Long> eventosRestantes) {
        getConexao(conexao).setEventosRestantes(eventosRestantes);                
        
        Collections.sort(getEventosRestantes(conexao), Collections.reverseOrder());
    }

    public static List<Long> getEventosRestantes(ConexaoEntity conexao) {
        return getConexao(conexao).getEventosRestantes();
    }

    /**
     * Current time comes from SoftwareController.getData; the last-action timing below uses this
     * same source.
     */
    public static Date getData() {
        return getSoftwareController().getData();
    }

    public static boolean isNovoEventoPrimeiroPlano() {
        return novoEventoPrimeiroPlano;
    }

    public static void setNovoEventoPrimeiroPlano(boolean novoEventoPrimeiroPlano) {
        ObjetosGlobais.novoEventoPrimeiroPlano = novoEventoPrimeiroPlano;
    }

    public static boolean isStageSelecionado() {
        return stageSelecionado;
    }

    public static void setStageSelecionado(boolean stageSelecionado) {
        ObjetosGlobais.stageSelecionado = stageSelecionado;
    }

    /**
     * Whole seconds since setUltimaAcao, truncated: 125,900 ms elapsed gives 125. Before the first
     * stamp, ultimaAcao is 0 and the result counts from the epoch.
     */
    public static int getUltimaAcao() {
        return (int) ((getData().getTime() - ultimaAcao) / 1000);
    }

    public static void setUltimaAcao() {
        ObjetosGlobais.ultimaAcao = getData().getTime();
        dataUltimaAcao = getData();
    }

    public static Date getDataUltimaAcao() {
        return dataUltimaAcao;
    }

    public static String getNomeArquivoSGACliente() {
        return SGA_IP_NOME_ARQUIVO_CONFIGURACAO;
    }

    /**
     * False with the current constants, because MIP_IP_VERSAO_TESTE is false.
     */
    public static boolean isVersaoMonitoramentoPrimeiroPlano() {
        return MIP_IP_VERSAO_TESTE && SGA_IP_VERSAO_MONITORAMENTO_PRIMEIRO_PLANO;
    }

    public static EventoPaneDados getPaneEventos() {
        return paneEventos;
    }

    public static void setPaneEventos(EventoPaneDados view) {
        ObjetosGlobais.paneEventos = view;
    }

    public static boolean isVersaoCamera() {
        return MIP_IP_VERSAO_TESTE && MIP_IP_VERSAO_CAMERA;
    }

    public static boolean isVersaoSGACliente() {
        return MIP_IP_VERSAO_SGA_CLIENTE;
    }

    public static boolean isVersaoSolicitaSenha() {
        return SGA_IP_VERSAO_SOLICITA_SENHA_SEMPRE;
    }

    public static boolean isVersaoLayoutAlterado() {
        return SGA_IP_VERSAO_LAYOUT_ALTERADO;
    }

    public static boolean isLogAtivo() {
        return MIP_IP_LOG_ATIVO;
    }

    public static boolean isVersaoTeste() {
        return MIP_IP_VERSAO_TESTE;

    }

    public static boolean isLogHorarioVeraoAtivo() {
        return SGA_IP_LOG_HORARIO_VERAO_ATIVO;

    }
    
    /**
     * Without a connection, returns a fixed-size list from Arrays.asList holding only MIP1000IP,
     * so callers cannot add to it.
     */
    public static List<Dispositivo.TipoDispositivo> getListaDispositivo() {
        if (getConexao() != null) {
            return getConexao().getListaTiposDispositivos();
        }
        
        return Arrays.asList(Dispositivo.TipoDispositivo.MIP1000IP);
    }
    
    /**
     * Closes and clears any previous modal before storing the new one, so only one is tracked at a
     * time. The System.gc() call is only a hint to the JVM.
     */
    public static ModalDialog setModalDialog(ModalDialog modal) {
        System.gc();
        
        if (ObjetosGlobais.modal != null) {
            fecharModalDialog();
        }
        
        ObjetosGlobais.modal = modal;
        
        return ObjetosGlobais.modal;
    }
    
    public static void fecharModalDialog() {
        fecharModalDialog(false);
    }
    
    /**
     * With isRunLater true, the close and reset run later on the JavaFX thread, which suits
     * callers on other threads. The System.gc() at the end still runs right away, before the
     * deferred close.
     */
    public static void fecharModalDialog(boolean isRunLater) {
        if (isRunLater) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    if (ObjetosGlobais.modal != null) {
                        ObjetosGlobais.modal.fecharDialog();
                        ObjetosGlobais.modal.limpaDialog();
                    }
                    
                    ObjetosGlobais.modal = null;
                }
            });
        } else {
            if (ObjetosGlobais.modal != null) {
                ObjetosGlobais.modal.fecharDialog();
                ObjetosGlobais.modal.limpaDialog();
            }
            
            ObjetosGlobais.modal = null;
        }
        
        System.gc();
    }
    
    public static void mostrarDialog() {
        if (modal != null) {
            modal.mostrarDialog();
        }
    }
    
    /**
     * Closes without calling limpaDialog, unlike fecharModalDialog, and resets the field only when
     * a modal was set.
     */
    public static void limparModalDialog() {
        if (modal != null) {
            modal.fecharDialog();
            modal = null;
        }
        
        System.gc();
    }

    public static ModalDialog getModalDialog() {
        return ObjetosGlobais.modal;
    }
    
    public static boolean isInformacaoAlterada() {
        return informacaoAlterada;
    }
    
    public static void setInformacaoAlterada(boolean informacaoAlterada) {
        ObjetosGlobais.informacaoAlterada = informacaoAlterada;
    }
    
    public static void setTelaInicial(TelaInicial telaInicial) {
        ObjetosGlobais.telaInicial = telaInicial;
    }
    
    public static TelaInicial getTelaInicial() {
        return telaInicial;
    }
    
    /**
     * Created on the first call. mostrarAjudaDialog and fecharAjudaDialog use the field directly,
     * and the close sets it to null, so getAjudaDialog must run again before the dialog is shown
     * after a close.
     */
    public static AjudaDialog getAjudaDialog() {
        if (ajudaDialog == null) {
            ajudaDialog = new AjudaDialog();
        }
        
        return ajudaDialog;
    }
    
    public static void mostrarAjudaDialog() {
        ajudaDialog.mostrarDialog();
    }
    
    public static void fecharAjudaDialog() {
        ajudaDialog.fecharDialog();
        ajudaDialog = null;
        System.gc();
    }
    
    /**
     * This and isVersaoEnviarDados need MIP_IP_VERSAO_TESTE as well as their own flag, so both are
     * false now.
     */
    public static boolean isVersaoDigitarControle() {
        return MIP_IP_VERSAO_TESTE && SGA_IP_VERSAO_DIGITAR_CONTROLE;
    }
    
    public static boolean isVersaoEnviarDados() {
        return MIP_IP_VERSAO_TESTE && SGA_IP_VERSAO_ENVIAR_DADOS;
    }
    
    public static boolean isVersaoSincronismoOtimizado() {
        return SGA_IP_VERSAO_SINCRONISMO_OTIMIZADO;
    }
    
    /**
     * Tries the pg_dump executable under the 9.3 x86 folder first, then the two other install
     * folders. The fallbacks return the pg_dump path under that folder. If nothing exists,
     * the first pg_dump path is still returned, so callers must cope with a missing file.
     */
    public static String getPostgresAntigoPath() {
        String path = PATH_SGA_PG_ADMIN + "\\bin\\pg_dump.exe";
        
        System.out.println("Path:" + path);
        
        // This first check tests the full executable path; the fallbacks below test only the
        // folder.
        if (ArquivoUtil.isDiretorioValido(path)) {
            return path;
        }
        
        if (ArquivoUtil.isDiretorioValido(PATH_AMT_PG_ADMIN)) {
            return PATH_AMT_PG_ADMIN + "\\bin\\pg_dump.exe";
        }
        
        if (ArquivoUtil.isDiretorioValido(PATH_AMT_PG_ADMIN_64)) {
            return PATH_AMT_PG_ADMIN_64 + "\\bin\\pg_dump.exe";
        }
        
        return path;
    }
    
    public static boolean isVersaoSemFotoBanco() {
        return SGA_IP_VERSAO_SEM_FOTO_BD;
    }
    
    /**
     * Lazily creates the cache; after setListaUsuarios(null), the next call starts an empty list
     * again.
     */
    public static List<UsuarioEntity> getListaUsuarios() {
        if (listaUsuarios == null) {
            listaUsuarios = new ArrayList<>();
        }
        
        return listaUsuarios;
    }
    
    public static void setListaUsuarios(List<UsuarioEntity> listaUsuarios) {
        ObjetosGlobais.listaUsuarios = listaUsuarios;
    }
    
    /**
     * Appends to the cache, creating it first if needed; there is no duplicate check, so adding
     * the same user twice keeps both.
     */
    public static void setUsuario(UsuarioEntity usuario) {
        if (listaUsuarios == null) {
            listaUsuarios = new ArrayList<>();
        }
        
        listaUsuarios.add(usuario);
    }
    
    public static List<ChaveiroTAGEntity> getListaChaveiros() {
        if (listaChaveiros == null) {
            listaChaveiros = new ArrayList<>();
        }
        return listaChaveiros;
    }
    
    public static void setListaChaveiros(List<ChaveiroTAGEntity> listaChaveiros) {
        ObjetosGlobais.listaChaveiros = listaChaveiros;
    }
    
    public static void setChaveiro(ChaveiroTAGEntity chaveiro) {
        if (listaChaveiros == null) {
            listaChaveiros = new ArrayList<>();
        }
        
        listaChaveiros.add(chaveiro);
    }
    
    public static List<ControleRFEntity> getListaControles() {
        if (listaControles == null) {
            listaControles = new ArrayList<>();
        }

        return listaControles;
    }
    
    public static void setListaControles(List<ControleRFEntity> listaControles) {
        ObjetosGlobais.listaControles = listaControles;
    }
    
    public static void setControle(ControleRFEntity controle) {
        if (listaControles == null) {
            listaControles = new ArrayList<>();
        }
        
        listaControles.add(controle);
    }
    
    /**
     * Lazily creates the holder; the ID setters and getters below go through it, so they never see
     * null.
     */
    public static InfoSistema getUltimoIDEnviado() {
        if (ultimoIDEnviado == null) {
            ultimoIDEnviado = new InfoSistema();
        }
        
        return ultimoIDEnviado;
    }
    
    public static void setUltimoIDUsuarioEnviado(long id) {
        getUltimoIDEnviado().setIdUsuario(id);
    }
    
    public static long getUltimoIDUsuarioEnviado() {
        return getUltimoIDEnviado().getIdUsuario();
    }
    
    public static void setUltimoIDChaveiroEnviado(long id) {
        getUltimoIDEnviado().setIdChaveiro(id);
    }
    
    public static long getUltimoIDChaveiroEnviado() {
        return getUltimoIDEnviado().getIdChaveiro();
    }
    
    public static void setUltimoIDControleEnviado(long id) {
        getUltimoIDEnviado().setIdControle(id);
    }
    
    public static long getUltimoIDControleEnviado() {
        return getUltimoIDEnviado().getIdControle();
    }
    
    /**
     * True when the given version is at least VERSAO_SINCRONISMO_OTIMIZADO: 220801 or above
     * passes, and 220800 does not. This is separate from the no-argument overload, which returns a
     * constant flag.
     */
    public static boolean isVersaoSincronismoOtimizado(int versao) {
        return versao >= VERSAO_SINCRONISMO_OTIMIZADO;
    }
    
    /**
     * False with the current constants: SGA_IP_VERSAO_OTIMIZACAO is true, but MIP_IP_VERSAO_TESTE
     * is false.
     */
    public static boolean isVersaoExclusao() {
        return MIP_IP_VERSAO_TESTE && SGA_IP_VERSAO_OTIMIZACAO;
    }
}
