/*
 * Lays out a generic list screen for BaseModel records: a table inside a scroll pane, an action
 * bar above it, and click handlers that route into abstract hooks a subclass fills in. The
 * constructor builds the layout and calls atualizaTextoTabelaVazia and criarColunasTabelas. A
 * subclass then calls one criarOpcaoPaneAcoes overload to place the action bar at row 0 of
 * paneConteudo, above the table at row 1. Most button handlers share one gate on ObjetosGlobais:
 * on a few screens they run directly, elsewhere they need an active connection with an identified
 * condominio, and in both cases they reset the global cancel flags before running the action. When
 * the gate fails, an error modal appears whose OK also calls ObjetosGlobais.desconectar().
 */
package br.com.pelretra.mipethernet.view.base;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.ControleRFEntity;
import br.com.pelretra.mipethernet.entity.model.FaceEntity;
import br.com.pelretra.mipethernet.entity.model.TemplateEntity;
import br.com.pelretra.mipethernet.sdk.model.BaseModel;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.Conteudo;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

/**
 * Generic over the row type T, so the table, cell factories and per-row hooks are all typed on it.
 * Subclasses supply columns, loading, search and edit or delete behaviour through the abstract
 * methods, and may override the empty hooks such as acaoBotaoExportar, acaoBotaoCadastrarDez or
 * acaoBotaoEnviarEmLoteSGA.
 */
public abstract class BasePaneDados<T extends BaseModel> extends BasePane<T> {

    /**
     * Created in the constructor with the constrained resize policy, so the columns share the
     * table's width instead of widening it past the viewport.
     */
    protected TableView<T>				tabela;
    /**
     * Raw-typed column slots for subclasses to build. criarFactoryVeiculo installs its cell
     * factory on coluna, so coluna must already hold the target column before that call.
     */
    protected TableColumn				coluna, coluna2, coluna3, coluna4, coluna5, coluna6, coluna7, coluna8, coluna9;
    /**
     * Typed on Void, so its cells receive no cell value and any content they show has to come from
     * the row item itself.
     */
    protected TableColumn<T, Void>		colunaBotoes;
    protected TableColumn<T, String>	colunaStatus, colunaTipo;
    protected List<T>					itens;
    protected ScrollPane				scrollPane;
    /**
     * The search field and record-count label are created only when criarOpcaoPaneAcoes runs with
     * opcaoPadrao true; the other layouts leave them null.
     */
    protected TextField					txtBuscar;
    protected Label						infoRegistro;
    /**
     * Created in the constructor so that criarOpcaoPaneAcoes can later fill its left and right
     * slots and add it to the grid.
     */
    protected BorderPane				paneAcoes;
    /**
     * Set by criarOpcaoPaneAcoes according to its flags. btnExcluir is assigned only when
     * opcaoExcluir is true or the export-menu branch runs, and btnBuscar stays null in the
     * batch-toolbar layout.
     */
    protected Button					btnNovo, btnBuscar, btnExcluir;

    /**
     * Copied from the constructor arguments; isAddUsuario is also passed up to BasePane's
     * constructor.
     */
    protected boolean					isAddUsuario, isEdicao;

    /**
     * Selectors for the tipoCelula argument of criarFactoryVeiculo. They are final with constant
     * initializers, so they count as constant expressions and can serve as switch case labels even
     * though they are instance fields. Values 0 to 3 each pick a vehicle property, and 4 picks the
     * owner's name from getUsuario().
     */
    protected final int					VEICULO_COR					= 0;
    protected final int					VEICULO_MARCA				= 1;
    protected final int					VEICULO_MODELO				= 2;
    protected final int					VEICULO_PLACA				= 3;
    protected final int					VEICULO_NOME_PROPRIETARIO	= 4;


    /**
     * Plain list screen: not in user-add mode, not editing, and with the table placed in the
     * layout.
     */
    public BasePaneDados(){
        this(false, false);
    }

    /**
     * With isPaneEvento true, the whole layout is still built but the table is left out of the
     * grid.
     */
    public BasePaneDados(boolean isPaneEvento){
        this(false, false, isPaneEvento);
    }

    /**
     * Delegates with isPaneEvento false, so the table is shown.
     */
    public BasePaneDados(boolean isAddUsuario, boolean isEdicao){
        this(isAddUsuario, isEdicao, false);
    }

    /**
     * All other constructors funnel here, and the order of steps matters. The header comes first,
     * then the table, whose columns are created by the abstract criarColunasTabelas while this
     * constructor is still running. That call happens before the subclass constructor body and
     * field initializers run, so implementations must not depend on subclass fields already being
     * set.
     */
    public BasePaneDados(boolean isAddUsuario, boolean isEdicao, boolean isPaneEvento){
        super(isAddUsuario);

        this.isAddUsuario = isAddUsuario;
        this.isEdicao = isEdicao;

        // tabela is still null while the inherited header builder runs.
        criarPaneCabecalho();

        tabela = new TableView<>();
        tabela.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        // The placeholder-text hook is called right after the TableView exists, so implementations
        // can use tabela.
        atualizaTextoTabelaVazia();

        // Only the columns are built here. Rows arrive later through carregarItens, which the
        // constructor does not call.
        atualizarTabela();

        // Wraps the inherited paneFormulario, which receives paneConteudo below. Only a vertical
        // bar can appear, and fit-to-width and fit-to-height stretch the content to the viewport
        // instead of keeping its preferred size.
        scrollPane = new ScrollPane();
        scrollPane.setContent(paneFormulario);
        scrollPane.setPannable(true);
        scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        scrollPane.setFitToHeight(true);
        scrollPane.setFitToWidth(true);
        scrollPane.getStyleClass().add(ComponentesFactory.Estilo.FUNDO_PRINCIPAL.getClasse());

        // The scroll pane fills the center region through the inherited setCenter. The action bar
        // sits inside the scrolled content, not in a border slot of its own.
        setCenter(scrollPane);

        // Starts empty. criarOpcaoPaneAcoes fills it and adds it at row 0 of paneConteudo, which
        // is why the table below goes in row 1.
        paneAcoes = new BorderPane();

        // A single column constraint (umaColuna) makes the action bar and the table in rows 0 and
        // 1 share one full-width column.
        paneConteudo.getColumnConstraints().add(umaColuna);

        // The table takes row 1 and may grow in both directions to fill the remaining space. Event
        // panes skip this step entirely.
        if(isPaneEvento == false){
            paneConteudo.add(tabela, 0, 1);
            GridPane.setVgrow(tabela, Priority.ALWAYS);
            GridPane.setHgrow(tabela, Priority.ALWAYS);
        }

        // Adds paneConteudo at the current linhaFormulario row. The post-increment then advances
        // the counter, so anything added to paneFormulario afterwards lands on the next row.
        paneFormulario.add(paneConteudo, 0, linhaFormulario ++);

    }

    /**
     * Overridable refresh point. The base implementation only rebuilds the columns and loads no
     * rows.
     */
    protected void atualizarTabela(){
        criarColunasTabelas();

    }

    /**
     * Fills the table with rows. This class calls it after a MIP IP reset completes successfully.
     */
    protected abstract void carregarItens();

    /**
     * Defines tabela's columns. It is reached from the constructor through atualizarTabela.
     */
    protected abstract void criarColunasTabelas();

    /**
     * Per-row edit action that receives the row item. Nothing in this class calls it, so subclass
     * cells or handlers must invoke it.
     */
    protected abstract void acaoBotaoEditar(T item);

    /**
     * Per-row delete counterpart of acaoBotaoEditar, likewise invoked only from subclass code.
     */
    protected abstract void acaoBotaoApagar(T item);

    /**
     * Runs the search. It is triggered by Enter in txtBuscar, by a click or Enter on the icon
     * btnBuscar, or by a click on the dialog-style btnBuscar.
     */
    protected abstract void acaoBotaoBuscar();

    /**
     * Opens the new-record flow. btnNovo invokes it after the connection gate passes, or without
     * the gate in the dialog-style layout.
     */
    protected abstract void acaoBotaoCadastrar();

    /**
     * Sets the text tabela shows when it has no rows. It is called once in the constructor, after
     * tabela is created.
     */
    protected abstract void atualizaTextoTabelaVazia();

    /**
     * Appends the PELRETRA_INCONTROL submenu to menu, and every item in it shares one handler.
     * Precondition: menu and mb must already exist. Only criarOpcaoPaneAcoes creates them, and
     * only when opcaoPadrao is true, opcaoExcluir is false and the current screen is
     * USUARIO_MENU_INICIAL or VISITANTE_MENU_INICIAL.
     */
    protected void atualizaOpcoesMenu(boolean isMorador){
        // Unlike the button handlers, this one has no screen exemption: exporting always needs a
        // live connection whose condominio has an id. When that holds, both the global cancel flag
        // and the connection's cancelled-command flag are set back to false, and the clicked
        // MenuItem's id is passed to acaoBotaoExportar.
        EventHandler<ActionEvent> event = new EventHandler<ActionEvent>(){
            @Override
            public void handle(ActionEvent e){
                if((ObjetosGlobais.getConexao() != null) && (ObjetosGlobais.isConectado() == true)){
                    if((ObjetosGlobais.getConexao().getCondominio() != null) && (ObjetosGlobais.getConexao().getCondominio().getId() != null)){
                        if(ObjetosGlobais.isCancelarOperacao()){
                            ObjetosGlobais.setCancelarOperacao(false);
                        }
                        if(ObjetosGlobais.getConexao().isComandoCancelado()){
                            ObjetosGlobais.getConexao().setComandoCancelado(false);
                        }
                        acaoBotaoExportar(((MenuItem) e.getSource()).getId());
                    }else{
                        // Connected but without a condominio id. setModalDialog stores the modal
                        // in ObjetosGlobais and returns it, which lets mostrarDialog be chained;
                        // OK disconnects before the normal close.
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO")){
                            @Override
                            protected void acaoBotaoOk(){
                                ObjetosGlobais.desconectar();
                                super.acaoBotaoOk();
                            }
                        }).mostrarDialog();
                    }
                }else{
                    // No connection object, or not connected: the same error modal as the
                    // missing-condominio case.
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO")){
                        @Override
                        protected void acaoBotaoOk(){
                            ObjetosGlobais.desconectar();
                            super.acaoBotaoOk();
                        }
                    }).mostrarDialog();
                }
            }
        };

        // isMorador chooses the entries. It adds three entries (PELRETRA_MORADOR,
        // PELRETRA_PRESTADOR_SERVICO and PELRETRA_MORADOR_PRESTADOR) or a single
        // PELRETRA_VISITANTE entry. Either way each item gets the same handler and the submenu is
        // appended to menu.
        if(isMorador){
            Menu menuIncontrol = ComponentesFactory.criarMenu(mb, StringsSistema.getString("PELRETRA_INCONTROL"));
            menuIncontrol = ComponentesFactory.criarSubMenu(menuIncontrol, Arrays.asList(new String[]{StringsSistema.getString("PELRETRA_MORADOR"), StringsSistema.getString("PELRETRA_PRESTADOR_SERVICO"), StringsSistema.getString("PELRETRA_MORADOR_PRESTADOR")}));
            for(MenuItem item : menuIncontrol.getItems()){
                item.setOnAction(event);
            }
            menu.getItems().add(menuIncontrol);
        }else{
            Menu menuIncontrol = ComponentesFactory.criarMenu(mb, StringsSistema.getString("PELRETRA_INCONTROL"));
            menuIncontrol = ComponentesFactory.criarSubMenu(menuIncontrol, Arrays.asList(new String[]{StringsSistema.getString("PELRETRA_VISITANTE")}));
            for(MenuItem item : menuIncontrol.getItems()){
                item.setOnAction(event);
            }
            menu.getItems().add(menuIncontrol);
        }
    }

    /**
     * Refreshes the record-count display; this class never calls it.
     */
    protected abstract void atualizarQuantidadeRegistros();

    /**
     * Delete action for btnExcluir, run after the connection gate. Unlike acaoBotaoApagar, it
     * receives no row.
     */
    protected abstract void acaoBotaoExcluir();

    /**
     * Default no-op. It receives the id of the export MenuItem clicked in atualizaOpcoesMenu.
     */
    protected void acaoBotaoExportar(String opcaoSelecionada){}

    /**
     * Delete-all hook; nothing in this class calls it.
     */
    protected abstract void acaoBotaoExcluirTodos();

    /**
     * Batch-toolbar buttons, created only when criarOpcaoPaneAcoes runs with opcaoPadrao and
     * botaoNovo both false. btnEnvioEmLote, btnAtualizarBase and btnExcluirLote get no handler in
     * this class.
     */
    protected Button btnEnvioEmLote, btnAtualizarBase, btnExcluirLote, btnNovoDez, btnEnvioEmLoteSGA, btnEnvioEmLoteSGACompleto, btnEnvioEmLoteTotal, btnResetarMIPIP;
    /**
     * Set only in the menu-screen branch of criarOpcaoPaneAcoes, and filled afterwards by
     * atualizaOpcoesMenu.
     */
    protected Menu menu;
    protected MenuBar mb;

    /**
     * Shortcut that uses opcaoBusca true and opcaoExcluir false.
     */
    protected void criarOpcaoPaneAcoes(boolean opcaoPadrao, boolean botaoNovo){
        criarOpcaoPaneAcoes(opcaoPadrao, botaoNovo, true);
    }

    /**
     * Shortcut that uses opcaoExcluir false.
     */
    protected void criarOpcaoPaneAcoes(boolean opcaoPadrao, boolean botaoNovo, boolean opcaoBusca){
        criarOpcaoPaneAcoes(opcaoPadrao, botaoNovo, opcaoBusca, false);
    }

    /**
     * Builds the action bar in one of three layouts and adds it at row 0 of paneConteudo. With
     * opcaoPadrao true, Novo sits on the left, optionally with Excluir or an export menu, and
     * search sits on the right. With opcaoPadrao false and botaoNovo false, three rows of batch
     * buttons go on the left. With opcaoPadrao false and botaoNovo true, a dialog-style Novo and
     * Buscar pair goes on the right. Call it at most once per pane, because adding paneAcoes to
     * paneConteudo again makes JavaFX reject it as a duplicate child.
     */
    protected void criarOpcaoPaneAcoes(boolean opcaoPadrao, boolean botaoNovo, boolean opcaoBusca, boolean opcaoExcluir){

        if(opcaoPadrao){
            btnNovo = ComponentesFactory.criarBotaoPrimario(StringsSistema.getString("PELRETRA_NOVO"));
            btnNovo.setOnMouseClicked(new EventHandler<Event>(){
                @Override
                public void handle(Event event){
                    // Screens INICIO, CONFIGURACAO_SOFTWARE_GERAL, EVENTOS, AJUDA, MANUAL and
                    // INFORMACOES skip the connection requirement. In that branch the connection's
                    // cancelled flag is reset only when a live connection exists, since
                    // getConexao() may be null there.
                    if(ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.INICIO) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.CONFIGURACAO_SOFTWARE_GERAL) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.EVENTOS) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.AJUDA) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.MANUAL) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.INFORMACOES)){
                        if(ObjetosGlobais.isCancelarOperacao()){
                            ObjetosGlobais.setCancelarOperacao(false);
                        }
                        if((ObjetosGlobais.getConexao() != null) && (ObjetosGlobais.isConectado() == true) && (ObjetosGlobais.getConexao().isComandoCancelado() == true)){
                            ObjetosGlobais.getConexao().setComandoCancelado(false);
                        }
                        acaoBotaoCadastrar();
                    }else if((ObjetosGlobais.getConexao() != null) && (ObjetosGlobais.isConectado() == true)){
                        if((ObjetosGlobais.getConexao().getCondominio() != null) && (ObjetosGlobais.getConexao().getCondominio().getId() != null)){
                            if(ObjetosGlobais.isCancelarOperacao()){
                                ObjetosGlobais.setCancelarOperacao(false);
                            }
                            if(ObjetosGlobais.getConexao().isComandoCancelado()){
                                ObjetosGlobais.getConexao().setComandoCancelado(false);
                            }
                            acaoBotaoCadastrar();
                        }else{
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO")){
                                @Override
                                protected void acaoBotaoOk(){
                                    ObjetosGlobais.desconectar();
                                    super.acaoBotaoOk();
                                }
                            }).mostrarDialog();
                        }
                    }else{
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO")){
                            @Override
                            protected void acaoBotaoOk(){
                                ObjetosGlobais.desconectar();
                                super.acaoBotaoOk();
                            }
                        }).mostrarDialog();
                    }
                }
            });

            // With opcaoExcluir, Excluir sits beside Novo behind the same gate, and its action is
            // acaoBotaoExcluir.
            if(opcaoExcluir){
                btnExcluir = ComponentesFactory.criarBotaoPrimario(StringsSistema.getString("PELRETRA_EXCLUIR"));
                btnExcluir.setOnMouseClicked(new EventHandler<Event>(){
                    @Override
                    public void handle(Event event){
                        // Same six-screen exemption and connection check as the Novo handler
                        // above, ending in acaoBotaoExcluir.
                        if(ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.INICIO) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.CONFIGURACAO_SOFTWARE_GERAL) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.EVENTOS) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.AJUDA) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.MANUAL) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.INFORMACOES)){
                            if(ObjetosGlobais.isCancelarOperacao()){
                                ObjetosGlobais.setCancelarOperacao(false);
                            }
                            if((ObjetosGlobais.getConexao() != null) && (ObjetosGlobais.isConectado() == true) && (ObjetosGlobais.getConexao().isComandoCancelado() == true)){
                                ObjetosGlobais.getConexao().setComandoCancelado(false);
                            }
                            acaoBotaoExcluir();
                        }else if((ObjetosGlobais.getConexao() != null) && (ObjetosGlobais.isConectado() == true)){
                            if((ObjetosGlobais.getConexao().getCondominio() != null) && (ObjetosGlobais.getConexao().getCondominio().getId() != null)){
                                if(ObjetosGlobais.isCancelarOperacao()){
                                    ObjetosGlobais.setCancelarOperacao(false);
                                }
                                if(ObjetosGlobais.getConexao().isComandoCancelado()){
                                    ObjetosGlobais.getConexao().setComandoCancelado(false);
                                }
                                acaoBotaoExcluir();
                            }else{
                                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO")){
                                    @Override
                                    protected void acaoBotaoOk(){
                                        ObjetosGlobais.desconectar();
                                        super.acaoBotaoOk();
                                    }
                                }).mostrarDialog();
                            }
                        }else{
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO")){
                                @Override
                                protected void acaoBotaoOk(){
                                    ObjetosGlobais.desconectar();
                                    super.acaoBotaoOk();
                                }
                            }).mostrarDialog();
                        }
                    }
                });

                HBox paneInfoBotoes = ComponentesFactory.criarPaneHorizontal(new Node[]{btnNovo, btnExcluir});
                // The left slot holds Novo and Excluir side by side.
                paneAcoes.setLeft(paneInfoBotoes);
            }else{
                // Without Excluir, the initial user and visitor menu screens get Novo plus an
                // Exportar menu bar; every other screen shows Novo alone.
                if(ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.USUARIO_MENU_INICIAL) == false && ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.VISITANTE_MENU_INICIAL) == false){
                    paneAcoes.setLeft(btnNovo);
                }else{
                    // mb and menu are created only here. atualizaOpcoesMenu later appends its
                    // submenu to menu.
                    this.mb = new MenuBar();
                    this.menu = ComponentesFactory.criarMenu(mb, StringsSistema.getString("PELRETRA_EXPORTAR"));

                    this.btnExcluir = ComponentesFactory.criarBotaoPrimario(StringsSistema.getString("PELRETRA_EXCLUIR"));

                    this.mb.getMenus().add(menu);

                    // The left slot holds Novo followed by the menu bar that carries the Exportar
                    // menu.
                    HBox paneInfoBotoes = ComponentesFactory.criarPaneHorizontal(new Node[]{btnNovo, mb});
                    paneAcoes.setLeft(paneInfoBotoes);
                }
            }

            // btnNovo is always created in this branch, so the reference stays valid when it is
            // hidden. setVisible(false) still reserves its space, because the node stays managed
            // in its container.
            btnNovo.setVisible(botaoNovo);

            // infoRegistro starts with the PELRETRA_INFO_REGISTROS text.
            infoRegistro = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_INFO_REGISTROS"));

            txtBuscar = ComponentesFactory.criarCampoTexto();
            txtBuscar.setText("");
            // This requestFocus can have no effect while the pane is not yet in a showing scene.
            // The request is therefore repeated below through Platform.runLater, which runs after
            // the current work on the JavaFX thread.
            txtBuscar.requestFocus();
            // Enter runs the search. Other keys are left alone and reach the field's normal text
            // editing.
            txtBuscar.setOnKeyPressed(new EventHandler<KeyEvent>(){
                @Override
                public void handle(KeyEvent tecla){
                    switch (tecla.getCode()){
                        case ENTER:
                            acaoBotaoBuscar();
                            break;
                        default:
                            break;
                    }
                }
            });

            // Icon-only button, so the tooltip is its only text.
            btnBuscar = ComponentesFactory.criarBotaoComIcone(ComponentesFactory.ImagemIcone.IMAGEM_BUSCAR);
            btnBuscar.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_BTN_BUSCAR_TOOLTIP")));
            btnBuscar.setOnMouseClicked(new EventHandler<MouseEvent>(){
                @Override
                public void handle(MouseEvent event){
                    acaoBotaoBuscar();
                }
            });
            // Enter on the focused icon button also searches, mirroring the click handler.
            btnBuscar.setOnKeyPressed(new EventHandler<KeyEvent>(){
                @Override
                public void handle(KeyEvent tecla){
                    switch (tecla.getCode()){
                        case ENTER:
                            acaoBotaoBuscar();
                            break;
                        default:
                            break;
                    }
                }
            });

            Platform.runLater(new Runnable(){
                @Override
                public void run(){
                    txtBuscar.requestFocus();
                }
            });

            // The right slot holds the record-count label, the search field and the icon button,
            // in that order.
            HBox paneInfoBusca = ComponentesFactory.criarPaneHorizontal(new Node[]{infoRegistro, txtBuscar, btnBuscar});
            paneAcoes.setRight(paneInfoBusca);

            // opcaoBusca only toggles visibility. The label, field and button are still built and
            // still take up layout space when hidden.
            paneInfoBusca.setVisible(opcaoBusca);
        }else{
            // The flag reads inverted here. With opcaoPadrao false, botaoNovo false builds the
            // full batch toolbar, while botaoNovo true builds the dialog-style pair.
            if(botaoNovo == false){
                btnNovo = ComponentesFactory.criarBotaoPrimario(StringsSistema.getString("PELRETRA_NOVO"));
                btnNovo.setOnMouseClicked(new EventHandler<Event>(){
                    @Override
                    public void handle(Event event){
                        if(ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.INICIO) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.CONFIGURACAO_SOFTWARE_GERAL) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.EVENTOS) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.AJUDA) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.MANUAL) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.INFORMACOES)){
                            if(ObjetosGlobais.isCancelarOperacao()){
                                ObjetosGlobais.setCancelarOperacao(false);
                            }
                            if((ObjetosGlobais.getConexao() != null) && (ObjetosGlobais.isConectado() == true) && (ObjetosGlobais.getConexao().isComandoCancelado() == true)){
                                ObjetosGlobais.getConexao().setComandoCancelado(false);
                            }
                            acaoBotaoCadastrar();
                        }else if((ObjetosGlobais.getConexao() != null) && (ObjetosGlobais.isConectado() == true)){
                            if((ObjetosGlobais.getConexao().getCondominio() != null) && (ObjetosGlobais.getConexao().getCondominio().getId() != null)){
                                if(ObjetosGlobais.isCancelarOperacao()){
                                    ObjetosGlobais.setCancelarOperacao(false);
                                }
                                if(ObjetosGlobais.getConexao().isComandoCancelado()){
                                    ObjetosGlobais.getConexao().setComandoCancelado(false);
                                }
                                acaoBotaoCadastrar();
                            }else{
                                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO")){
                                    @Override
                                    protected void acaoBotaoOk(){
                                        ObjetosGlobais.desconectar();
                                        super.acaoBotaoOk();
                                    }
                                }).mostrarDialog();
                            }
                        }else{
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO")){
                                @Override
                                protected void acaoBotaoOk(){
                                    ObjetosGlobais.desconectar();
                                    super.acaoBotaoOk();
                                }
                            }).mostrarDialog();
                        }
                    }
                });

                // Same gate as Novo, but it calls acaoBotaoCadastrarDez, which is empty in the
                // base class.
                btnNovoDez = ComponentesFactory.criarBotaoPrimario(StringsSistema.getString("PELRETRA_NOVO_DEZ"));
                btnNovoDez.setOnMouseClicked(new EventHandler<Event>(){
                    @Override
                    public void handle(Event event){
                        if(ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.INICIO) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.CONFIGURACAO_SOFTWARE_GERAL) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.EVENTOS) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.AJUDA) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.MANUAL) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.INFORMACOES)){
                            if(ObjetosGlobais.isCancelarOperacao()){
                                ObjetosGlobais.setCancelarOperacao(false);
                            }
                            if((ObjetosGlobais.getConexao() != null) && (ObjetosGlobais.isConectado() == true) && (ObjetosGlobais.getConexao().isComandoCancelado() == true)){
                                ObjetosGlobais.getConexao().setComandoCancelado(false);
                            }
                            acaoBotaoCadastrarDez();
                        }else if((ObjetosGlobais.getConexao() != null) && (ObjetosGlobais.isConectado() == true)){
                            if((ObjetosGlobais.getConexao().getCondominio() != null) && (ObjetosGlobais.getConexao().getCondominio().getId() != null)){
                                if(ObjetosGlobais.isCancelarOperacao()){
                                    ObjetosGlobais.setCancelarOperacao(false);
                                }
                                if(ObjetosGlobais.getConexao().isComandoCancelado()){
                                    ObjetosGlobais.getConexao().setComandoCancelado(false);
                                }
                                acaoBotaoCadastrarDez();
                            }else{
                                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO")){
                                    @Override
                                    protected void acaoBotaoOk(){
                                        ObjetosGlobais.desconectar();
                                        super.acaoBotaoOk();
                                    }
                                }).mostrarDialog();
                            }
                        }else{
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO")){
                                @Override
                                protected void acaoBotaoOk(){
                                    ObjetosGlobais.desconectar();
                                    super.acaoBotaoOk();
                                }
                            }).mostrarDialog();
                        }
                    }
                });

                // btnEnvioEmLote gets no handler here. The three SGA buttons below share the gate
                // and call acaoBotaoEnviarEmLoteSGA with (false,false), (true,false) and
                // (true,true) for isBancoCompletoSGA and isListaEmLote respectively.
                btnEnvioEmLote = ComponentesFactory.criarBotaoPrimario(StringsSistema.getString("PELRETRA_ENVIO_EM_LOTE"));
                btnEnvioEmLoteSGA = ComponentesFactory.criarBotaoPrimario(StringsSistema.getString("PELRETRA_ENVIO_EM_LOTE_UNICO_SGA"));
                btnEnvioEmLoteSGA.setOnMouseClicked(new EventHandler<Event>(){
                    @Override
                    public void handle(Event event){
                        if(ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.INICIO) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.CONFIGURACAO_SOFTWARE_GERAL) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.EVENTOS) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.AJUDA) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.MANUAL) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.INFORMACOES)){
                            if(ObjetosGlobais.isCancelarOperacao()){
                                ObjetosGlobais.setCancelarOperacao(false);
                            }
                            if((ObjetosGlobais.getConexao() != null) && (ObjetosGlobais.isConectado() == true) && (ObjetosGlobais.getConexao().isComandoCancelado() == true)){
                                ObjetosGlobais.getConexao().setComandoCancelado(false);
                            }
                            acaoBotaoEnviarEmLoteSGA(false, false);
                        }else if((ObjetosGlobais.getConexao() != null) && (ObjetosGlobais.isConectado() == true)){
                            if((ObjetosGlobais.getConexao().getCondominio() != null) && (ObjetosGlobais.getConexao().getCondominio().getId() != null)){
                                if(ObjetosGlobais.isCancelarOperacao()){
                                    ObjetosGlobais.setCancelarOperacao(false);
                                }
                                if(ObjetosGlobais.getConexao().isComandoCancelado()){
                                    ObjetosGlobais.getConexao().setComandoCancelado(false);
                                }
                                acaoBotaoEnviarEmLoteSGA(false, false);
                            }else{
                                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO")){
                                    @Override
                                    protected void acaoBotaoOk(){
                                        ObjetosGlobais.desconectar();
                                        super.acaoBotaoOk();
                                    }
                                }).mostrarDialog();
                            }
                        }else{
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO")){
                                @Override
                                protected void acaoBotaoOk(){
                                    ObjetosGlobais.desconectar();
                                    super.acaoBotaoOk();
                                }
                            }).mostrarDialog();
                        }
                    }
                });

                btnEnvioEmLoteSGACompleto = ComponentesFactory.criarBotaoPrimario(StringsSistema.getString("PELRETRA_ENVIO_EM_LOTE_SGA"));
                btnEnvioEmLoteSGACompleto.setOnMouseClicked(new EventHandler<Event>(){
                    @Override
                    public void handle(Event event){
                        if(ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.INICIO) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.CONFIGURACAO_SOFTWARE_GERAL) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.EVENTOS) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.AJUDA) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.MANUAL) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.INFORMACOES)){
                            if(ObjetosGlobais.isCancelarOperacao()){
                                ObjetosGlobais.setCancelarOperacao(false);
                            }
                            if((ObjetosGlobais.getConexao() != null) && (ObjetosGlobais.isConectado() == true) && (ObjetosGlobais.getConexao().isComandoCancelado() == true)){
                                ObjetosGlobais.getConexao().setComandoCancelado(false);
                            }
                            acaoBotaoEnviarEmLoteSGA(true, false);
                        }else if((ObjetosGlobais.getConexao() != null) && (ObjetosGlobais.isConectado() == true)){
                            if((ObjetosGlobais.getConexao().getCondominio() != null) && (ObjetosGlobais.getConexao().getCondominio().getId() != null)){
                                if(ObjetosGlobais.isCancelarOperacao()){
                                    ObjetosGlobais.setCancelarOperacao(false);
                                }
                                if(ObjetosGlobais.getConexao().isComandoCancelado()){
                                    ObjetosGlobais.getConexao().setComandoCancelado(false);
                                }
                                acaoBotaoEnviarEmLoteSGA(true, false);
                            }else{
                                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO")){
                                    @Override
                                    protected void acaoBotaoOk(){
                                        ObjetosGlobais.desconectar();
                                        super.acaoBotaoOk();
                                    }
                                }).mostrarDialog();
                            }
                        }else{
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO")){
                                @Override
                                protected void acaoBotaoOk(){
                                    ObjetosGlobais.desconectar();
                                    super.acaoBotaoOk();
                                }
                            }).mostrarDialog();
                        }
                    }
                });

                btnEnvioEmLoteTotal = ComponentesFactory.criarBotaoPrimario(StringsSistema.getString("PELRETRA_ENVIO_EM_LOTE_TOTAL"));
                btnEnvioEmLoteTotal.setOnMouseClicked(new EventHandler<Event>(){
                    @Override
                    public void handle(Event event){
                        if(ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.INICIO) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.CONFIGURACAO_SOFTWARE_GERAL) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.EVENTOS) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.AJUDA) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.MANUAL) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.INFORMACOES)){
                            if(ObjetosGlobais.isCancelarOperacao()){
                                ObjetosGlobais.setCancelarOperacao(false);
                            }
                            if((ObjetosGlobais.getConexao() != null) && (ObjetosGlobais.isConectado() == true) && (ObjetosGlobais.getConexao().isComandoCancelado() == true)){
                                ObjetosGlobais.getConexao().setComandoCancelado(false);
                            }
                            acaoBotaoEnviarEmLoteSGA(true, true);
                        }else if((ObjetosGlobais.getConexao() != null) && (ObjetosGlobais.isConectado() == true)){
                            if((ObjetosGlobais.getConexao().getCondominio() != null) && (ObjetosGlobais.getConexao().getCondominio().getId() != null)){
                                if(ObjetosGlobais.isCancelarOperacao()){
                                    ObjetosGlobais.setCancelarOperacao(false);
                                }
                                if(ObjetosGlobais.getConexao().isComandoCancelado()){
                                    ObjetosGlobais.getConexao().setComandoCancelado(false);
                                }
                                acaoBotaoEnviarEmLoteSGA(true, true);
                            }else{
                                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO")){
                                    @Override
                                    protected void acaoBotaoOk(){
                                        ObjetosGlobais.desconectar();
                                        super.acaoBotaoOk();
                                    }
                                }).mostrarDialog();
                            }
                        }else{
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO")){
                                @Override
                                protected void acaoBotaoOk(){
                                    ObjetosGlobais.desconectar();
                                    super.acaoBotaoOk();
                                }
                            }).mostrarDialog();
                        }
                    }
                });

                // These two buttons are created without handlers in this method.
                btnAtualizarBase = ComponentesFactory.criarBotaoPrimario(StringsSistema.getString("PELRETRA_ATUALIZAR_BASE"));
                btnExcluirLote = ComponentesFactory.criarBotaoPrimario(StringsSistema.getString("PELRETRA_EXCLUIR_LOTE"));

                // Reset bypasses the connection gate and the cancel-flag resets entirely.
                // acaoBotaoResetarMIPIP shows its own wait and result modals.
                btnResetarMIPIP = ComponentesFactory.criarBotaoPrimario(StringsSistema.getString("PELRETRA_RESET_MIP_IP"));
                btnResetarMIPIP.setOnMouseClicked(new EventHandler<Event>(){
                    @Override
                    public void handle(Event event){
                        acaoBotaoResetarMIPIP();
                    }
                });

                // Row one holds Novo and Novo Dez, plus Excluir when opcaoExcluir is true.
                // Excluir's handler is the same gate as in the opcaoPadrao layout.
                HBox paneOpcaoNovo;
                if(opcaoExcluir){
                    btnExcluir = ComponentesFactory.criarBotaoPrimario(StringsSistema.getString("PELRETRA_EXCLUIR"));
                    btnExcluir.setOnMouseClicked(new EventHandler<Event>(){
                        @Override
                        public void handle(Event event){
                            if(ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.INICIO) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.CONFIGURACAO_SOFTWARE_GERAL) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.EVENTOS) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.AJUDA) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.MANUAL) || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.INFORMACOES)){
                                if(ObjetosGlobais.isCancelarOperacao()){
                                    ObjetosGlobais.setCancelarOperacao(false);
                                }
                                if((ObjetosGlobais.getConexao() != null) && (ObjetosGlobais.isConectado() == true) && (ObjetosGlobais.getConexao().isComandoCancelado() == true)){
                                    ObjetosGlobais.getConexao().setComandoCancelado(false);
                                }
                                acaoBotaoExcluir();
                            }else if((ObjetosGlobais.getConexao() != null) && (ObjetosGlobais.isConectado() == true)){
                                if((ObjetosGlobais.getConexao().getCondominio() != null) && (ObjetosGlobais.getConexao().getCondominio().getId() != null)){
                                    if(ObjetosGlobais.isCancelarOperacao()){
                                        ObjetosGlobais.setCancelarOperacao(false);
                                    }
                                    if(ObjetosGlobais.getConexao().isComandoCancelado()){
                                        ObjetosGlobais.getConexao().setComandoCancelado(false);
                                    }
                                    acaoBotaoExcluir();
                                }else{
                                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO")){
                                        @Override
                                        protected void acaoBotaoOk(){
                                            ObjetosGlobais.desconectar();
                                            super.acaoBotaoOk();
                                        }
                                    }).mostrarDialog();
                                }
                            }else{
                                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO")){
                                    @Override
                                    protected void acaoBotaoOk(){
                                        ObjetosGlobais.desconectar();
                                        super.acaoBotaoOk();
                                    }
                                }).mostrarDialog();
                            }
                        }
                    });

                    paneOpcaoNovo = ComponentesFactory.criarPaneHorizontal(Pos.CENTER_LEFT, new Node[]{btnNovo, btnNovoDez, btnExcluir});
                }else{
                    paneOpcaoNovo = ComponentesFactory.criarPaneHorizontal(Pos.CENTER_LEFT, new Node[]{btnNovo, btnNovoDez});
                }

                // Rows two and three hold the send buttons and the update, batch-delete and reset
                // buttons. The three rows are stacked in one VBox placed in the left slot.
                HBox paneOpcaoEnvio = ComponentesFactory.criarPaneHorizontal(Pos.CENTER_LEFT, new Node[]{btnEnvioEmLote, btnEnvioEmLoteSGA, btnEnvioEmLoteSGACompleto, btnEnvioEmLoteTotal});
                HBox paneOutrasOpcoes = ComponentesFactory.criarPaneHorizontal(Pos.CENTER_LEFT, new Node[]{btnAtualizarBase, btnExcluirLote, btnResetarMIPIP});
                VBox paneTodosBotoes = ComponentesFactory.criarPaneVertical(Pos.CENTER_LEFT, paneOpcaoNovo, paneOpcaoEnvio, paneOutrasOpcoes);
                paneTodosBotoes.setAlignment(Pos.BASELINE_LEFT);

                paneAcoes.setLeft(paneTodosBotoes);
            }else{
                // Dialog-style layout. Novo skips the connection gate and only resets the cancel
                // flags before acaoBotaoCadastrar. Buscar here reacts to clicks only, not to
                // Enter.
                btnNovo = ComponentesFactory.criarBotaoPrimarioDialog(StringsSistema.getString("PELRETRA_MIPS_NOVO"), false, true, false);
                btnNovo.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_MIPS_NOVO_TOOLTIP")));
                btnNovo.setOnMouseClicked(new EventHandler<Event>(){
                    @Override
                    public void handle(Event event){
                        if(ObjetosGlobais.isCancelarOperacao()){
                            ObjetosGlobais.setCancelarOperacao(false);
                        }
                        if((ObjetosGlobais.getConexao() != null) && (ObjetosGlobais.isConectado() == true) && (ObjetosGlobais.getConexao().isComandoCancelado() == true)){
                            // Only this flag reset is guarded by a live-connection check; nothing
                            // else in this handler requires a connection.
                            ObjetosGlobais.getConexao().setComandoCancelado(false);
                        }
                        acaoBotaoCadastrar();
                    }
                });

                btnBuscar = ComponentesFactory.criarBotaoPrimarioDialog(StringsSistema.getString("PELRETRA_MIPS_BUSCAR"), false, true, false);
                btnBuscar.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_MIPS_BUSCAR_TOOLTIP")));
                btnBuscar.setOnMouseClicked(new EventHandler<Event>(){
                    @Override
                    public void handle(Event event){
                        acaoBotaoBuscar();
                    }
                });

                HBox paneOpcaoBotoes = ComponentesFactory.criarPaneHorizontal(new Node[]{btnNovo, btnBuscar});
                paneAcoes.setRight(paneOpcaoBotoes);
            }
        }

        // Bottom padding of 10 separates the action bar from the table in the row below.
        paneAcoes.setPadding(new Insets(0.0, 0.0, 10.0, 0.0));
        // Row 0 of paneConteudo is the row the constructor left free above the table.
        paneConteudo.add(paneAcoes, 0, 0);
    }

    /**
     * Installs on coluna a cell factory that shows one vehicle-related text per row as a Label.
     * classe must be ChaveiroTAGEntity, ControleRFEntity, TemplateEntity or FaceEntity, and it
     * must match the runtime type of the table's rows, because each cell casts its row to that
     * type. Example: tipoCelula 3 (VEICULO_PLACA) with ControleRFEntity.class renders each row's
     * getVeiculo().getPlaca(), while tipoCelula 4 renders getUsuario().getNome().
     */
    public void criarFactoryVeiculo(int tipoCelula, Class classe){
        Callback<TableColumn<T, String>, TableCell<T, String>> stringFactory = new Callback<TableColumn<T, String>, TableCell<T, String>>(){
            @Override
            public TableCell<T, String> call(TableColumn<T, String> param){
                // Each cell keeps its own label field and rebuilds it on every updateItem, because
                // cells are reused for different rows while scrolling.
                TableCell<T, String> celula = new TableCell<T, String>(){
                    private Label lblCelula;

                    @Override
                    public void updateItem(String item, boolean empty){
                        // super.updateItem must run first so that the cell's empty state and index
                        // are current before getIndex() is read below.
                        super.updateItem(item, empty);

                        // Empty cells, such as rows past the last item, clear their graphic so a
                        // reused cell shows nothing.
                        if(empty){
                            lblCelula = null;
                            setGraphic(lblCelula);
                        }else{
                            // The value comes from the row object at getIndex(), not from the item
                            // argument, so this content needs no cell value factory. Classes are
                            // compared with ==, so a subclass of these entities matches no branch,
                            // and the label then keeps whatever it held from the previous update.
                            if(classe == ChaveiroTAGEntity.class){
                                switch (tipoCelula){
                                    case VEICULO_COR:
                                        lblCelula = ComponentesFactory.criarCampoLabel(((ChaveiroTAGEntity) getTableView().getItems().get(getIndex())).getVeiculo().getCor());
                                        break;
                                    case VEICULO_MARCA:
                                        lblCelula = ComponentesFactory.criarCampoLabel(((ChaveiroTAGEntity) getTableView().getItems().get(getIndex())).getVeiculo().getMarca());
                                        break;
                                    case VEICULO_MODELO:
                                        lblCelula = ComponentesFactory.criarCampoLabel(((ChaveiroTAGEntity) getTableView().getItems().get(getIndex())).getVeiculo().getModelo());
                                        break;
                                    case VEICULO_PLACA:
                                        lblCelula = ComponentesFactory.criarCampoLabel(((ChaveiroTAGEntity) getTableView().getItems().get(getIndex())).getVeiculo().getPlaca());
                                        break;
                                    case VEICULO_NOME_PROPRIETARIO:
                                        lblCelula = ComponentesFactory.criarCampoLabel(((ChaveiroTAGEntity) getTableView().getItems().get(getIndex())).getUsuario().getNome());
                                        break;
                                    // Any tipoCelula outside 0 to 4 sets the label to null.
                                    default:
                                        lblCelula = null;
                                        break;
                                }
                            }else if(classe == ControleRFEntity.class){
                                switch (tipoCelula){
                                    case VEICULO_COR:
                                        lblCelula = ComponentesFactory.criarCampoLabel(((ControleRFEntity) getTableView().getItems().get(getIndex())).getVeiculo().getCor());
                                        break;
                                    case VEICULO_MARCA:
                                        lblCelula = ComponentesFactory.criarCampoLabel(((ControleRFEntity) getTableView().getItems().get(getIndex())).getVeiculo().getMarca());
                                        break;
                                    case VEICULO_MODELO:
                                        lblCelula = ComponentesFactory.criarCampoLabel(((ControleRFEntity) getTableView().getItems().get(getIndex())).getVeiculo().getModelo());
                                        break;
                                    case VEICULO_PLACA:
                                        lblCelula = ComponentesFactory.criarCampoLabel(((ControleRFEntity) getTableView().getItems().get(getIndex())).getVeiculo().getPlaca());
                                        break;
                                    case VEICULO_NOME_PROPRIETARIO:
                                        lblCelula = ComponentesFactory.criarCampoLabel(((ControleRFEntity) getTableView().getItems().get(getIndex())).getUsuario().getNome());
                                        break;
                                    default:
                                        lblCelula = null;
                                        break;
                                }
                            }else if(classe == TemplateEntity.class){
                                switch (tipoCelula){
                                    case VEICULO_COR:
                                        lblCelula = ComponentesFactory.criarCampoLabel(((TemplateEntity) getTableView().getItems().get(getIndex())).getVeiculo().getCor());
                                        break;
                                    case VEICULO_MARCA:
                                        lblCelula = ComponentesFactory.criarCampoLabel(((TemplateEntity) getTableView().getItems().get(getIndex())).getVeiculo().getMarca());
                                        break;
                                    case VEICULO_MODELO:
                                        lblCelula = ComponentesFactory.criarCampoLabel(((TemplateEntity) getTableView().getItems().get(getIndex())).getVeiculo().getModelo());
                                        break;
                                    case VEICULO_PLACA:
                                        lblCelula = ComponentesFactory.criarCampoLabel(((TemplateEntity) getTableView().getItems().get(getIndex())).getVeiculo().getPlaca());
                                        break;
                                    case VEICULO_NOME_PROPRIETARIO:
                                        lblCelula = ComponentesFactory.criarCampoLabel(((TemplateEntity) getTableView().getItems().get(getIndex())).getUsuario().getNome());
                                        break;
                                    default:
                                        lblCelula = null;
                                        break;
                                }
                            }else if(classe == FaceEntity.class){
                                switch (tipoCelula){
                                    case VEICULO_COR:
                                        lblCelula = ComponentesFactory.criarCampoLabel(((FaceEntity) getTableView().getItems().get(getIndex())).getVeiculo().getCor());
                                        break;
                                    case VEICULO_MARCA:
                                        lblCelula = ComponentesFactory.criarCampoLabel(((FaceEntity) getTableView().getItems().get(getIndex())).getVeiculo().getMarca());
                                        break;
                                    case VEICULO_MODELO:
                                        lblCelula = ComponentesFactory.criarCampoLabel(((FaceEntity) getTableView().getItems().get(getIndex())).getVeiculo().getModelo());
                                        break;
                                    case VEICULO_PLACA:
                                        lblCelula = ComponentesFactory.criarCampoLabel(((FaceEntity) getTableView().getItems().get(getIndex())).getVeiculo().getPlaca());
                                        break;
                                    case VEICULO_NOME_PROPRIETARIO:
                                        lblCelula = ComponentesFactory.criarCampoLabel(((FaceEntity) getTableView().getItems().get(getIndex())).getUsuario().getNome());
                                        break;
                                    default:
                                        lblCelula = null;
                                        break;
                                }
                            }

                            // When lblCelula is null, as in the default cases, this clears the
                            // cell's graphic.
                            setGraphic(lblCelula);
                        }
                    }
                };

                return celula;
            }
        };

        // Replaces any factory already on coluna. To cover another column, reassign coluna and
        // call again, since each call writes to the same field.
        coluna.setCellFactory(stringFactory);
    }

    @Override
    protected String getDataFormatada(Date data){
        // Creates a new SimpleDateFormat on each call, because instances are not safe to share
        // across threads. The pattern comes from the PELRETRA_DATA_HORA_FORMATADA resource string.
        SimpleDateFormat dataFormatada = new SimpleDateFormat(StringsSistema.getString("PELRETRA_DATA_HORA_FORMATADA"));

        return dataFormatada.format(data);
    }

    /**
     * Runs the MIP IP reset through the controller on a background thread while a wait modal is
     * shown. The steps run in order: register the wait modal, start the task, then show it with
     * ObjetosGlobais.mostrarDialog(). The task's handlers run on the JavaFX thread and replace the
     * global modal with a success or error one.
     */
    protected void acaoBotaoResetarMIPIP(){
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

        // call() runs off the JavaFX thread, so it must not touch UI nodes; it only talks to the
        // controller.
        Task<Boolean> task = new Task<Boolean>(){
            @Override
            protected Boolean call() throws Exception{
                int flag = getController().resetarMIPIP();
                // the controller reports success with code 10
                return flag == 10;
            }
        };

        // Success means call() returned without an exception, and the Boolean result then picks
        // the success or error modal. Rows are reloaded with carregarItens in both of those cases,
        // but not on cancel or failure.
        task.setOnSucceeded(new EventHandler<WorkerStateEvent>(){
            @Override
            public void handle(WorkerStateEvent event){
                if(task.getValue()){
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
                }else{
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
                carregarItens();
            }
        });

        // Cancellation also ends in the error modal and skips the reload.
        task.setOnCancelled(new EventHandler<WorkerStateEvent>(){
            @Override
            public void handle(WorkerStateEvent event){
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
            }
        });

        // Any exception thrown from call() lands here and shows the error modal.
        task.setOnFailed(new EventHandler<WorkerStateEvent>(){
            @Override
            public void handle(WorkerStateEvent event){
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
            }
        });

        // The task runs on its own new thread, and JavaFX Task delivers the state handlers back on
        // the application thread.
        new Thread(task).start();

        ObjetosGlobais.mostrarDialog();
    }

    /**
     * Default no-op target of btnNovoDez.
     */
    protected void acaoBotaoCadastrarDez(){

    }

    /**
     * Default no-op target of the three SGA send buttons. isBancoCompletoSGA is true for the
     * complete and total buttons, and isListaEmLote only for the total one.
     */
    protected void acaoBotaoEnviarEmLoteSGA(boolean isBancoCompletoSGA, boolean isListaEmLote){

    }

    /**
     * Supplies the controller used by acaoBotaoResetarMIPIP. The base returns null, in which case
     * call() throws, the failed handler runs and the error modal appears.
     */
    protected BaseController getController(){
        return null;
    }

}
