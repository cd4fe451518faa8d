/*
 * Builds and drives the application's main window: a BorderPane holding a fixed-width menu on the
 * left and a swappable content pane in the center, stacked under a hidden overlay region. The menu
 * calls back into mostraConteudo, which maps each Conteudo value to a newly built pane, puts it in
 * the center and records which content is current. A one-second Timeline polls the inactivity
 * listener and sends the view back to the events pane once the configured idle time passes. On a
 * forced-disconnect event, a dialog lets the operator reconnect; the connection runs on a
 * background Task and then refreshes the menu and content on the FX thread. Shared state lives in
 * ObjetosGlobais, where this class registers itself, its stage and the loaded software
 * configuration.
 */
package br.com.pelretra.mipethernet.view;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.DispositivoController;
import br.com.pelretra.mipethernet.controller.cadastros.MipController;
import br.com.pelretra.mipethernet.controller.configuracoes.SoftwareController;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.EventoEntity;
import br.com.pelretra.mipethernet.entity.model.SoftwareConfiguracaoEntity;
import br.com.pelretra.mipethernet.listener.TempoInatividadeListener;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.Conteudo;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePane;
import br.com.pelretra.mipethernet.view.configuracoes.BuzzerPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.CondominioPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.DataHoraPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.IntertravamentoPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.IntervaloLeituraTagPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.MensagemDescansoPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.PanicoPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.PorteiroAlertaPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.RotuloPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.SenhaAdministradorPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.SincronizacaoPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.SobreposicaoEventoPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.TeclaPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.TempoExibicaoEventoPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.TempoFechaduraAtivaPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.TempoSensorPortaAbertaPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.rede.RedeComunicacaoSCAPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.rede.RedeDDNSPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.rede.RedeIPV4PaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.rede.RedeMIPClientePaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.rede.RedePaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.software.BackupPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.software.SoftwarePaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.software.SoftwareSGAClientePaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.software.SoftwareTeclasPaneConfiguracao;
import br.com.pelretra.mipethernet.view.dados.CameraPaneDados;
import br.com.pelretra.mipethernet.view.dados.ChaveiroTAGPaneDados;
import br.com.pelretra.mipethernet.view.dados.ChaveiroTAGPaneDadosEmLote;
import br.com.pelretra.mipethernet.view.dados.ControleRFPaneDados;
import br.com.pelretra.mipethernet.view.dados.ControleRFPaneDadosEmLote;
import br.com.pelretra.mipethernet.view.dados.DispositivoPaneDados;
import br.com.pelretra.mipethernet.view.dados.EventoPaneDados;
import br.com.pelretra.mipethernet.view.dados.FacePaneDados;
import br.com.pelretra.mipethernet.view.dados.FeriadoPaneDados;
import br.com.pelretra.mipethernet.view.dados.GrupoPaneDados;
import br.com.pelretra.mipethernet.view.dados.MIPPaneDados;
import br.com.pelretra.mipethernet.view.dados.TemplatePaneDados;
import br.com.pelretra.mipethernet.view.dados.UsuarioPaneDados;
import br.com.pelretra.mipethernet.view.dados.UsuarioPaneDadosEmLote;
import br.com.pelretra.mipethernet.view.relatorios.CompletoPaneRelatorio;
import br.com.pelretra.mipethernet.view.relatorios.DispositivoPaneRelatorio;
import br.com.pelretra.mipethernet.view.relatorios.EventoDispositivoPaneRelatorio;
import br.com.pelretra.mipethernet.view.relatorios.EventoPaneRelatorio;
import br.com.pelretra.mipethernet.view.relatorios.UsuarioPaneRelatorio;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

/**
 * Extends Pane but is never itself added to the scene; the window's content is the StackPane built
 * in the constructor, and this object acts as the controller of that tree.
 */
public class ViewPrincipal extends Pane {

    /**
     * Root layout of the visible window: the menu sits on its left and the current content in its
     * center.
     */
    private BorderPane panePrincipal;
    /**
     * Pane last built by mostraConteudo; podeExibirEvento and verificaBotoesAcionamento inspect it
     * to learn what is on screen.
     */
    private Pane paneConteudo;
    /**
     * Content last requested through mostraConteudo; the inactivity check and the refresh after a
     * reconnection both rebuild the view from this value.
     */
    private Conteudo paneAtual;
    private MenuPrincipal paneMenu;
    private Scene scene;
    /**
     * Non-null only between iniciaMonitoramentoInatividade and removeMonitoramentoInatividade on
     * this instance.
     */
    private Timeline monitoramentoInatividade;
    private Timeline monitoramentoEventoPrimeiroPlano;
    private SoftwareController softwareController;
    private MipController mipController;
    private DispositivoController dispositivoController;
    /**
     * Configuration read once at construction and also published through ObjetosGlobais.
     */
    private SoftwareConfiguracaoEntity config;

    /**
     * Must run on the FX application thread, since it creates the Scene and shows the stage. Order
     * matters: the view is registered globally and the configuration is loaded before the first
     * content pane is built, and the stage is published before it is shown.
     */
    public ViewPrincipal(Stage stage) {

        panePrincipal = new BorderPane();
        // Added after panePrincipal, so the StackPane draws it on top; once made visible it covers
        // the whole window. It starts hidden.
        Region overlayModal = new Region();
        StackPane root = new StackPane();
        root.getChildren().addAll(panePrincipal, overlayModal);
        scene = new Scene(root);
        // The stylesheet is loaded from the classpath; if it is absent, getResource returns null
        // and toExternalForm throws, so the window is never built.
        scene.getStylesheets().add(getClass().getResource("/styles/pelretra.css").toExternalForm());

        overlayModal.getStyleClass().add(ComponentesFactory.Estilo.MODAL_OVERLAY.getClasse());
        overlayModal.setVisible(false);
        overlayModal.setId("modal");

        // The menu receives this view so its items can call back into mostraConteudo.
        paneMenu = new MenuPrincipal(this);

        // Min, max and preferred width are all 220, so the BorderPane neither stretches nor
        // shrinks the menu when the window resizes.
        paneMenu.setMinWidth(220);
        paneMenu.setMaxWidth(220);
        paneMenu.setPrefWidth(220);
        panePrincipal.setLeft(paneMenu);
        // Registered before the first content pane is built, so code that reaches the view through
        // ObjetosGlobais during that construction finds it.
        ObjetosGlobais.setViewPrincipal(this);

        config = getController().buscarConfiguracao();
        ObjetosGlobais.setConfigSoftware(config);

        // The first screen is built with no condominium.
        mostraConteudo(Conteudo.INICIO);

        // getImplementationVersion reads the jar manifest and returns null when the classes do not
        // run from a packaged jar; string concatenation then puts the word null in the title.
        stage.setTitle(StringsSistema.getString("PELRETRA_NOME_SOFTWARE") + " - " + StringsSistema.getString("PELRETRA_VERSAO") + ": " + getClass().getPackage().getImplementationVersion());
        stage.getIcons().add(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SOFTWARE));

        GridPane.setVgrow(paneMenu, Priority.ALWAYS);

        GridPane.setVgrow(panePrincipal, Priority.ALWAYS);

        // The minimum size is 1024x768, or the screen's usable area minus 20 pixels on smaller
        // screens; for example, visual bounds 800 pixels wide give a minimum width of 780.
        stage.setMaximized(true);
        if (Screen.getPrimary().getVisualBounds().getWidth() >= 1024) {
            stage.setMinWidth(1024);
        } else {
            stage.setMinWidth(Screen.getPrimary().getVisualBounds().getWidth() - 20.0);
        }

        if (Screen.getPrimary().getVisualBounds().getHeight() >= 768) {
            stage.setMinHeight(768);
        } else {
            stage.setMinHeight(Screen.getPrimary().getVisualBounds().getHeight() - 20.0);
        }

        stage.setScene(scene);

        ObjetosGlobais.setStage(stage);

        stage.show();

        // Consuming the event stops the window from closing on its own; the program ends only if
        // the operator confirms in the dialog.
        stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                event.consume();
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                        TipoModalEnum.MODAL_CONFIRMACAO,
                        StringsSistema.getString("PELRETRA_MENSAGEM_SAIR")) {
                    @Override
                    protected void acaoBotaoOk() {
                        // Runs the dialog's default OK handling first, then stops the FX toolkit
                        // and ends the JVM even if other threads are still running.
                        super.acaoBotaoOk();
                        Platform.exit();
                        System.exit(0);
                    }
                })
                        .mostrarDialog();
            }
        });

        // Only in builds with foreground monitoring, every mouse click on the window marks the
        // stage as selected and records the time of the last action.
        if (ObjetosGlobais.isVersaoMonitoramentoPrimeiroPlano()) {
            stage.addEventFilter(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    ObjetosGlobais.setStageSelecionado(true);
                    ObjetosGlobais.setUltimaAcao();
                }
            });
        }
    }

    /**
     * Shortcut for screens that need no condominium.
     */
    public void mostraConteudo(Conteudo conteudo) {
        mostraConteudo(conteudo, null);
    }

    /**
     * Each call builds a new pane, so the previous one and its state are dropped when the center
     * is replaced. paneAtual is set before the switch to the value asked for.
     */
    public void mostraConteudo(Conteudo conteudo, CondominioEntity condominio) {

        setPaneAtual(conteudo);
        switch (conteudo) {
            case INICIO:
                // Only this branch uses the condominium argument; every other branch ignores it.
                paneConteudo = new MIPPaneDados(condominio);
                break;

            case EVENTOS:
                paneConteudo = new EventoPaneDados();
                break;

            case USUARIO_MENU_INICIAL:
                // The boolean picks between the resident list (true) and the visitor list (false)
                // of the same pane class.
                paneConteudo = new UsuarioPaneDados(true);
                break;

            case VISITANTE_MENU_INICIAL:
                paneConteudo = new UsuarioPaneDados(false);
                break;

            case DISPOSITIVO_MENU_INICIAL:
                paneConteudo = new DispositivoPaneDados();
                break;

            case CHAVEIRO_MENU_INICIAL:
                paneConteudo = new ChaveiroTAGPaneDados();
                break;

            case CONTROLE_MENU_INICIAL:
                paneConteudo = new ControleRFPaneDados();
                break;

            case TEMPLATE_MENU_INICIAL:
                paneConteudo = new TemplatePaneDados();
                break;

            case FACE_MENU_INICIAL:
                paneConteudo = new FacePaneDados();
                break;

            case FERIADO_MENU_INICIAL:
                paneConteudo = new FeriadoPaneDados();
                break;

            case GRUPO_MENU_INICIAL:
                paneConteudo = new GrupoPaneDados();
                break;

            case CAMERA_MENU_INICIAL:
                paneConteudo = new CameraPaneDados();
                break;

            case USUARIO_MENU_INICIAL_EM_LOTE:
                paneConteudo = new UsuarioPaneDadosEmLote();
                break;

            case CHAVEIRO_MENU_INICIAL_EM_LOTE:
                paneConteudo = new ChaveiroTAGPaneDadosEmLote();
                break;

            case CONTROLE_MENU_INICIAL_EM_LOTE:
                paneConteudo = new ControleRFPaneDadosEmLote();
                break;

            case RELATORIO_DISPOSITIVOS:
                paneConteudo = new DispositivoPaneRelatorio();
                break;

            case RELATORIO_USUARIOS:
                paneConteudo = new UsuarioPaneRelatorio();
                break;

            case RELATORIO_EVENTOS:
                paneConteudo = new EventoPaneRelatorio();
                break;

            case RELATORIO_EVENTOS_DISPOSITIVOS:
                paneConteudo = new EventoDispositivoPaneRelatorio();
                break;

            case RELATORIO_COMPLETO:
                paneConteudo = new CompletoPaneRelatorio();
                break;

            case CONFIGURACAO_CONDOMINIO:
                paneConteudo = new CondominioPaneConfiguracao();
                break;

            case CONFIGURACAO_BACKUP:
                paneConteudo = new BackupPaneConfiguracao();
                break;

            case CONFIGURACAO_DATA_HORA:
                paneConteudo = new DataHoraPaneConfiguracao();
                break;

            case CONFIGURACAO_TECLAS:
                paneConteudo = new TeclaPaneConfiguracao();
                break;

            case CONFIGURACAO_PANICO:
                paneConteudo = new PanicoPaneConfiguracao();
                break;

            case CONFIGURACAO_PORTEIRO_ALERTA:
                paneConteudo = new PorteiroAlertaPaneConfiguracao();
                break;

            case CONFIGURACAO_BUZZER:
                paneConteudo = new BuzzerPaneConfiguracao();
                break;

            case CONFIGURACAO_INTERVALO_LEITURA_TAG:
                paneConteudo = new IntervaloLeituraTagPaneConfiguracao();
                break;

            case CONFIGURACAO_LABELS:
                paneConteudo = new RotuloPaneConfiguracao();
                break;

            case CONFIGURACAO_TEMPO_FECHADURA_ATIVA:
                paneConteudo = new TempoFechaduraAtivaPaneConfiguracao();
                break;

            case CONFIGURACAO_TEMPO_SENSOR_PORTA_ABERTA:
                paneConteudo = new TempoSensorPortaAbertaPaneConfiguracao();
                break;

            case CONFIGURACAO_MENSAGEM_DESCANSO:
                paneConteudo = new MensagemDescansoPaneConfiguracao();
                break;

            case CONFIGURACAO_INTERTRAVAMENTO:
                paneConteudo = new IntertravamentoPaneConfiguracao();
                break;

            case CONFIGURACAO_TEMPO_EXIBICAO_EVENTO:
                paneConteudo = new TempoExibicaoEventoPaneConfiguracao();
                break;

            case CONFIGURACAO_SOBREPOSICAO_EVENTO:
                paneConteudo = new SobreposicaoEventoPaneConfiguracao();
                break;

            case CONFIGURACAO_SENHA_ADMINISTRADOR:
                paneConteudo = new SenhaAdministradorPaneConfiguracao();
                break;

            case CONFIGURACAO_REDE_IPV4:
                paneConteudo = new RedeIPV4PaneConfiguracao();
                break;

            case CONFIGURACAO_REDE_COMUNICACAO_SCA:
                paneConteudo = new RedeComunicacaoSCAPaneConfiguracao();
                break;

            case CONFIGURACAO_REDE_DDNS:
                paneConteudo = new RedeDDNSPaneConfiguracao();
                break;

            case CONFIGURACAO_REDE_MIP_CLIENTE:
                paneConteudo = new RedeMIPClientePaneConfiguracao();
                break;

            case CONFIGURACAO_SOFTWARE_GERAL:
                paneConteudo = new SoftwarePaneConfiguracao();
                break;

            case CONFIGURACAO_SOFTWARE_TECLAS:
                paneConteudo = new SoftwareTeclasPaneConfiguracao();
                break;

            case CONFIGURACAO_SOFTWARE_SGA_CLIENTE:
                paneConteudo = new SoftwareSGAClientePaneConfiguracao();
                break;

            case SINCRONIZACAO:
                paneConteudo = new SincronizacaoPaneConfiguracao();
                break;

            case AJUDA:
                paneConteudo = new RedePaneConfiguracao();
                break;

            case MANUAL:
                paneConteudo = new RedePaneConfiguracao();
                break;

            case SAIR:
                paneConteudo = new RedePaneConfiguracao();
                break;

            // Any value not listed falls back to the events pane and moves the menu highlight to
            // EVENTOS so the two agree.
            default:
                paneConteudo = new EventoPaneDados();
                conteudo = Conteudo.EVENTOS;
                ObjetosGlobais.getMenuPrincipal().atualizaMenu(Conteudo.EVENTOS);
                break;

        }

        // The field keeps the new pane so later checks know what is displayed.
        mostraConteudoPrincipal(paneConteudo);
    }

    /**
     * Places any node in the center directly; paneConteudo and paneAtual are left untouched, so
     * they still describe the last pane set by mostraConteudo.
     */
    public void mostraConteudoPrincipal(Node pane) {
        panePrincipal.setCenter(pane);
    }

    /**
     * Returns true only while the events pane built by mostraConteudo is the current content; a
     * pane placed through mostraConteudoPrincipal is not seen here.
     */
    public boolean podeExibirEvento() {
        System.out.println("PaneConteudo :" + paneConteudo);
        if (paneConteudo != null && paneConteudo instanceof EventoPaneDados) {
            return true;
        }
        return false;
    }

    public Conteudo getPaneAtual() {
        return paneAtual;
    }

    public void setPaneAtual(Conteudo paneAtual) {
        this.paneAtual = paneAtual;
    }

    /**
     * Called every second by the inactivity Timeline. It does nothing while the events pane is
     * current or when the idle time is zero or negative. Otherwise it compares the listener's
     * last-action value with the configured time times 60, or times 3.0 in test builds.
     */
    private void verificaInatividade() {
        if (getPaneAtual() != Conteudo.EVENTOS
                && ObjetosGlobais.getTempoInatividade() > 0) {
            // Test builds scale by 3.0 instead of 60, making the threshold 20 times shorter: with
            // a configured value of 2 it is 6.0 rather than 120.
            if (ObjetosGlobais.isVersaoTeste()) {
                System.out.println("TempoInatividade:" + TempoInatividadeListener.getInstance()
                        .getUltimaAcao());
                if (TempoInatividadeListener.getInstance()
                        .getUltimaAcao() > ObjetosGlobais.getTempoInatividade() * 3.0) {
                    System.out.println(">>>>>>>>>>>>>>>>Voltou inicio!<<<<<<<<<<<<<<<<");
                    // After the switch to EVENTOS, the check at the top of this method skips
                    // further resets until the operator leaves that pane again.
                    mostraConteudo(Conteudo.EVENTOS);
                    ObjetosGlobais.getMenuPrincipal().atualizaMenu(Conteudo.EVENTOS);
                }
            } else {
                if (TempoInatividadeListener.getInstance()
                        .getUltimaAcao() > ObjetosGlobais.getTempoInatividade() * 60) {
                    System.out.println(">>>>>>>>>>>>>>>>Voltou inicio!<<<<<<<<<<<<<<<<");
                    mostraConteudo(Conteudo.EVENTOS);
                    ObjetosGlobais.getMenuPrincipal().atualizaMenu(Conteudo.EVENTOS);
                }
            }
        }
    }

    /**
     * Starts only if the listener is not already active and an idle time is configured, so
     * repeated calls never stack a second Timeline. The last action is reset before the flag is
     * set and the Timeline started, so idle time from before the start cannot trigger an immediate
     * return.
     */
    public void iniciaMonitoramentoInatividade() {
        if (!TempoInatividadeListener.getInstance()
                .isAtivo() && ObjetosGlobais.getTempoInatividade() > 0) {
            System.out.println(">>>>>>>>>>>>>>>>ATIVOU MONITOR<<<<<<<<<<<<<<<<");
            TempoInatividadeListener.getInstance()
                    .iniciaMonitoramento(scene);
            TempoInatividadeListener.getInstance()
                    .setUltimaAcao();
            TempoInatividadeListener.getInstance()
                    .setAtivo(true);
            // The KeyFrame carries no values and exists only for its handler; Timeline handlers
            // run on the FX thread, so verificaInatividade can swap panes directly.
            monitoramentoInatividade = new Timeline(new KeyFrame(Duration.seconds(1), new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    verificaInatividade();
                }
            }, new KeyValue[0]));
            // Repeats until stop is called in removeMonitoramentoInatividade.
            monitoramentoInatividade.setCycleCount(Timeline.INDEFINITE);
            monitoramentoInatividade.play();
        }
    }

    /**
     * Clearing the listener's flag lets iniciaMonitoramentoInatividade start a fresh Timeline
     * later.
     */
    public void removeMonitoramentoInatividade() {
        if (TempoInatividadeListener.getInstance()
                .isAtivo()) {
            System.out.println(">>>>>>>>>>>>>>>>REMOVEU MONITOR<<<<<<<<<<<<<<<<");
            TempoInatividadeListener.getInstance()
                    .setAtivo(false);
            // The flag may come from an earlier window, whose Timeline this one does not hold.
            if (monitoramentoInatividade != null)
                monitoramentoInatividade.stop();
            monitoramentoInatividade = null;
        }
    }

    /**
     * Only panes derived from BasePane have key buttons to refresh; any other content is left as
     * it is.
     */
    public void verificaBotoesAcionamento() {
        if (paneConteudo instanceof BasePane) {
            ((BasePane) paneConteudo).atualizaBotoesTecla();
        }
    }

    /**
     * Created on first use, which is the configuration lookup in the constructor, then reused.
     */
    private SoftwareController getController() {
        if (softwareController == null) {
            softwareController = new SoftwareController();
        }
        return softwareController;
    }

    /**
     * The menu may hand back a different instance. Clearing the left slot first forces the
     * BorderPane to reattach the node, because setting the same object again would not register as
     * a change.
     */
    public void verificaNivelAcesso() {
        paneMenu = paneMenu.verificaNivelAcesso();
        panePrincipal.setLeft(null);
        panePrincipal.setLeft(paneMenu);
    }

    /**
     * Shows a dialog naming the user from the event, or a generic unknown-user text when the event
     * carries none. OK drops the current connection and reconnects to the same condominium; cancel
     * only disconnects and refreshes the view.
     */
    public void mostrarModalDesconexaoForcada(final EventoEntity eventoRecebido) {

        String nome = StringsSistema.getString("PELRETRA_USUARIO_DESCONHECIDO");
        if (eventoRecebido.getUsuario() != null) {
            nome = eventoRecebido.getUsuario()
                    .getNome();
        }
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                TipoModalEnum.MODAL_DESCONEXAO_FORCADA,
                StringsSistema.getString("PELRETRA_MENSAGEM_DESCONEXAO_FORCADA", nome)) {
            @Override
            protected void acaoBotaoOk() {
                // The old connection is closed before a new ConexaoEntity is built from the
                // condominium's stored address, port, logged user and auto-connect setting.
                ObjetosGlobais.desconectar(true);
                super.acaoBotaoOk();
                System.gc();
                if (eventoRecebido.getCondominio() != null) {
                    ConexaoEntity conexao = new ConexaoEntity();
                    conexao.setIp(eventoRecebido.getCondominio()
                            .getIp());
                    conexao.setPorta(eventoRecebido.getCondominio()
                            .getPorta());
                    conexao.setUsuarioLogado(eventoRecebido.getCondominio()
                            .getUsuarioLogado());
                    // The new connection starts with the forced-disconnect mark cleared.
                    conexao.setDesconexaoForcada(false);
                    conexao.setConectarAutomaticamente(eventoRecebido.getCondominio()
                            .isConectarAutomaticamente());
                    conexao.setCondominio(eventoRecebido.getCondominio());
                    conectarMIP(conexao);
                } else {
                    // With no condominium on the event there is no address to reconnect to, so an
                    // error dialog is shown instead.
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                            TipoModalEnum.MODAL_ERRO,
                            StringsSistema.getString("PELRETRA_ERRO_CONECTAR")))
                            .mostrarDialog();
                }
            }

            @Override
            protected void acaoBotaoCancelar() {
                ObjetosGlobais.desconectar(true);
                System.gc();
                // runLater defers the refresh until this handler and super.acaoBotaoCancelar have
                // finished, then rebuilds the menu and the pane recorded as current.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        ObjetosGlobais.getMenuPrincipal().atualizaMenu(ObjetosGlobais.getViewPrincipal().getPaneAtual());
                        ObjetosGlobais.getViewPrincipal().mostraConteudo(ObjetosGlobais.getViewPrincipal().getPaneAtual());
                    }
                });

                super.acaoBotaoCancelar();
            }
        })
                .mostrarDialog();
    }

    /**
     * Shows a wait modal, runs conectarNovoMip on a background thread and, when the Task ends,
     * reads the return code and connection flag that call left on the ConexaoEntity. The Task's
     * state handlers run on the FX thread, so they may touch the UI.
     */
    private void conectarMIP(final ConexaoEntity conexao) {
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
        Task<ConexaoEntity> task = new Task<ConexaoEntity>() {
            @Override
            protected ConexaoEntity call() throws Exception {
                // Set inside the Task, so the flag is in place before conectarNovoMip runs on the
                // worker thread.
                conexao.setManterConectado(true);
                getMIPController().conectarNovoMip(conexao);
                return conexao;
            }
        };

        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                // Code 10 with conectado true publishes the connection, loads device types, resets
                // both sync flags, starts the monitors and closes the wait modal. Every other path
                // ends in an error dialog.
                switch (conexao.getRetorno()) {
                    // conexão aceita
                    case 10:
                        if (conexao.isConectado()) {
                            System.out.println("Conectado");
                            ObjetosGlobais.setConexao(conexao);
                            getDispositivoController().buscarTiposDispositivos();
                            ObjetosGlobais.setSincronizado(false);
                            ObjetosGlobais.setSincronizando(false);
                            ObjetosGlobais.ativaMonitoramentos(conexao);
                            ObjetosGlobais.setCancelarOperacao(false);
                            ObjetosGlobais.fecharModalDialog();
                        } else {
                            // Code 10 without a live connection is handled like a refusal, and the
                            // global connection is cleared as well.
                            ObjetosGlobais.desconectar();
                            ObjetosGlobais.setConexao(null);
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                                    TipoModalEnum.MODAL_ERRO,
                                    StringsSistema.getString("PELRETRA_ERRO_CONECTAR")))
                                    .mostrarDialog();
                        }
                        break;

                    // autenticação inválida
                    case 15:
                        ObjetosGlobais.desconectar();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                                TipoModalEnum.MODAL_ERRO,
                                StringsSistema.getString("PELRETRA_ERRO_ATUTENTICACAO_INVALIDA")))
                                .mostrarDialog();
                        break;

                    // Any other code, such as 0, gets the generic connection error.
                    default:
                        ObjetosGlobais.desconectar();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                                TipoModalEnum.MODAL_ERRO,
                                StringsSistema.getString("PELRETRA_ERRO_CONECTAR")))
                                .mostrarDialog();
                        break;
                }
                // Runs after every branch above, rebuilding the current pane so it shows the new
                // connection state.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        ObjetosGlobais.getMenuPrincipal().atualizaMenu(ObjetosGlobais.getViewPrincipal().getPaneAtual());
                        ObjetosGlobais.getViewPrincipal().mostraConteudo(ObjetosGlobais.getViewPrincipal().getPaneAtual());
                    }
                });

                // Runs right away, against the pane in place before the deferred rebuild.
                verificaBotoesAcionamento();
            }
        });

        // Cancellation and failure share the same handling: print the stack trace, refresh the key
        // buttons, and show an error under a different message key from the one used when the
        // device refuses the connection.
        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                event.getSource()
                        .getException()
                        .printStackTrace();
                verificaBotoesAcionamento();
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                        TipoModalEnum.MODAL_ERRO,
                        StringsSistema.getString("PELRETRA_ERRO_CONEXAO")))
                        .mostrarDialog();
            }
        });

        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                event.getSource()
                        .getException()
                        .printStackTrace();
                verificaBotoesAcionamento();
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                        TipoModalEnum.MODAL_ERRO,
                        StringsSistema.getString("PELRETRA_ERRO_CONEXAO")))
                        .mostrarDialog();
            }
        });
        // The Task runs on a new plain thread; its result handlers are still delivered on the FX
        // thread.
        new Thread(task).start();
        // The wait modal registered at the start of this method is shown only after the worker
        // thread has started.
        ObjetosGlobais.mostrarDialog();

    }

    /**
     * Created on first connection and reused by later reconnections.
     */
    private MipController getMIPController() {
        if (mipController == null) {
            mipController = new MipController();
        }
        return mipController;
    }

    /**
     * Created on the first successful connection, which needs it to load device types.
     */
    private DispositivoController getDispositivoController() {
        if (dispositivoController == null) {
            dispositivoController = new DispositivoController();
        }
        return dispositivoController;
    }
}
