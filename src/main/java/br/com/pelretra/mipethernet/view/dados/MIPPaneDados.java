/*
 * Lists the registered MIP devices in a table and runs their life cycle: discovery on the network,
 * connecting, disconnecting, editing, deleting, toggling auto-connect, synchronizing and sending
 * data. The table cells are rebuilt from the shared connection state, and a row counts as
 * connected when getConexao() is connected and its condominio id equals the row's id. Slow
 * controller calls run in JavaFX Tasks on new threads, while their success, failure and cancel
 * handlers update dialogs and reload the table on the FX thread. The field conexao holds the
 * connection being prepared, and conectarMIP publishes it through setConexao only when the device
 * answers with a return code of 10 and is connected.
 */
package br.com.pelretra.mipethernet.view.dados;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.DispositivoController;
import br.com.pelretra.mipethernet.controller.cadastros.MipController;
import br.com.pelretra.mipethernet.controller.configuracoes.SincronizacaoController;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.protocolo.FlagEntity;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneDados;
import br.com.pelretra.mipethernet.view.cadastros.MIPPaneCadastro;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import static br.com.pelretra.mipethernet.ObjetosGlobais.*;
import static br.com.pelretra.mipethernet.uteis.StringsSistema.getString;
import static br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.criarPaneHorizontal;
import static br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.criarToolTip;
import static br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.ImagemIcone.*;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

import org.controlsfx.control.ToggleSwitch;

/**
 * Classe para criar o painel de dados dos MIPS
 */
public class MIPPaneDados extends BasePaneDados<CondominioEntity> {

    /**
     * Created on first use by getController(), which every table load, discovery and persistence
     * call goes through.
     */
    private MipController mipController;
    /**
     * Created on first use; sincronizar and enviar both delegate to it.
     */
    private SincronizacaoController sincronizacaoController;
    /**
     * Connection being built or attempted by this pane. The connect, discovery and constructor
     * paths fill it before conectarMIP runs, and conectarMIP replaces it with the controller's
     * result. It becomes the shared connection only through setConexao on a successful connect.
     */
    private ConexaoEntity conexao;
    /**
     * Result of the last network discovery; only its size and first element are read after the
     * search.
     */
    private List<ConexaoEntity> conexoes;
    /**
     * Created on first use; after a successful connect it loads the device types.
     */
    private DispositivoController dispositivoController;

    /**
     * Opens the pane with no device to connect, so verificaConexao only tries the automatic
     * first-access connection.
     */
    public MIPPaneDados() {
        this(null);
    }

    /**
     * Builds the action pane and fills the table at once, then defers the connection check. A
     * non-null dados starts a connection to that device; null falls back to the stored automatic
     * connection on first access.
     */
    public MIPPaneDados(final CondominioEntity dados) {
        criarOpcaoPaneAcoes(false, true);
        carregarItens();
        // Queued to run on the FX thread after the constructor returns, so the table and cell
        // factories already exist when the connection code calls carregarItens and opens dialogs.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    // Pauses for one second inside the queued runnable, before the connection
                    // attempt begins.
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    Logger.getLogger(MIPPaneDados.class.getName()).log(Level.SEVERE, null, ex);
                }
                // Runs before the test-version setup, so any connection dialog or wait modal is
                // opened first.
                verificaConexao(dados);
                if (isVersaoTeste()) {
                    criaVersaoTeste();
                }
            }
        });
    }

    @Override
    protected String getTitulo() {
        return getString("PELRETRA_MIPS_TITULO");
    }

    @Override
    protected String getDescricao() {
        return getString("PELRETRA_MIPS_DESCRICAO");
    }

    @Override
    protected String getBreadCrumb() {
        return "";
    }

    /**
     * Replaces the table contents with a fresh list from the controller. Each cell factory then
     * rebuilds its row, so this is the call that refreshes the connected/disconnected status and
     * the button set after any state change.
     */
    @Override
    protected void carregarItens() {
        // Keeps the list in itens too, because acaoBotaoCadastrar checks its size against the
        // registration limit.
        itens = getController().buscarMIPSDisponiveis();
        tabela.setItems(FXCollections.observableArrayList(itens));
    }

    /**
     * Columns 1 to 5 map straight to bean properties by name through PropertyValueFactory; the
     * status and action columns get custom cell factories that compute their contents from the
     * shared connection.
     */
    @Override
    protected void criarColunasTabelas() {
        coluna = new TableColumn<>(getString("PELRETRA_DADOS_NOME"));
        coluna.setCellValueFactory(new PropertyValueFactory<>("nomeMip"));
        tabela.getColumns().add(coluna);

        coluna2 = new TableColumn<>(getString("PELRETRA_DADOS_VERSAO"));
        coluna2.setCellValueFactory(new PropertyValueFactory<>("versao"));
        tabela.getColumns().add(coluna2);

        coluna3 = new TableColumn<>(getString("PELRETRA_DADOS_IP"));
        coluna3.setCellValueFactory(new PropertyValueFactory<>("ip"));
        tabela.getColumns().add(coluna3);

        coluna4 = new TableColumn<>(getString("PELRETRA_DADOS_PORTA"));
        coluna4.setCellValueFactory(new PropertyValueFactory<>("porta"));
        tabela.getColumns().add(coluna4);

        coluna5 = new TableColumn<>(getString("PELRETRA_DADOS_MAC"));
        coluna5.setCellValueFactory(new PropertyValueFactory<>("mac"));
        tabela.getColumns().add(coluna5);

        // The statusConexao property value is not shown; criarFactoryStatus replaces it with a
        // label derived from the live connection.
        colunaStatus = new TableColumn<>(getString("PELRETRA_DADOS_STATUS"));
        colunaStatus.setCellValueFactory(new PropertyValueFactory<>("statusConexao"));
        // Must run after colunaStatus is assigned, since the factory method installs itself on
        // that field.
        criarFactoryStatus();
        tabela.getColumns().add(colunaStatus);

        // Void cells: the column carries no data and its graphic is built entirely by
        // criarFactoryBotoes.
        colunaBotoes = new TableColumn<>(getString("PELRETRA_DADOS_ACOES"));
        colunaBotoes.setCellValueFactory(new PropertyValueFactory<>("acoes"));
        // Sorting is off because the column holds buttons and no comparable value.
        colunaBotoes.setSortable(false);
        criarFactoryBotoes();
        tabela.getColumns().add(colunaBotoes);

        // The send-data version puts six buttons in each row instead of five, so the column is
        // pinned 30 pixels wider (210 against 180).
        if (isVersaoEnviarDados()) {
            colunaBotoes.setMaxWidth(210);
            colunaBotoes.setMinWidth(210);

        } else {
            colunaBotoes.setMaxWidth(180);
            colunaBotoes.setMinWidth(180);
        }

        // The constrained policy spreads the remaining width over the other columns, while the
        // action column keeps its fixed width.
        tabela.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    /**
     * Swaps the main content for the registration form pre-filled with the selected device.
     */
    @Override
    protected void acaoBotaoEditar(CondominioEntity condominio) {
        getViewPrincipal().mostraConteudoPrincipal(new MIPPaneCadastro(condominio));
    }

    /**
     * Deleting a device first tears down a connection that could point at it, then removes the
     * record on a background task and shows success or error.
     */
    @Override
    protected void acaoBotaoApagar(CondominioEntity condominio) {
        // Disconnects only while something is connected. desconectar(true) is used when the live
        // connection belongs to the row being deleted, and plain desconectar() when the connection
        // has no condominio or id to compare.
        if (getConexao() != null && isConectado()) {
            if (getConexao().getCondominio() != null && getConexao().getCondominio().getId() != null) {
                if (getConexao().getCondominio().getId().equals(condominio.getId())) {
                    System.out.println("sao iguais");
                    desconectar(true);
                }
            } else {
                desconectar();
            }
        }
        // The wait modal is registered here and displayed by mostrarDialog() at the end of the
        // method, after the worker thread is running.
        setModalDialog(new ModalDialog(getStage(), TipoModalEnum.MODAL_AGUARDE, getString("PELRETRA_AGUARDE_EXCLUSAO")));
        // apagarMIP runs off the FX thread; its Boolean result chooses the success or the error
        // dialog.
        final Task<Boolean> task = new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                return getController().apagarMIP(condominio);
            }
        };
        // Task handlers run on the FX application thread, so they can replace dialogs and touch
        // the table directly.
        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                if (task.getValue()) {
                    setModalDialog(new ModalDialog(getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
                } else {
                    setModalDialog(new ModalDialog(getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
                // Reloads whichever way the deletion went, so the table matches the controller's
                // current list.
                carregarItens();
                // Refreshes the base pane's button states, since the row count and the connection
                // may both have changed.
                verificaPaneBotoesAtivacao();
            }
        });
        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                setModalDialog(new ModalDialog(getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
            }
        });
        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                setModalDialog(new ModalDialog(getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
            }
        });
        // A plain thread runs the task; the pane keeps no reference to it and offers no way to
        // cancel it.
        new Thread(task).start();
        // Called after start(), so the deletion does not wait for this dialog.
        mostrarDialog();
    }

    /**
     * The search button runs network discovery instead of a table filter.
     */
    @Override
    protected void acaoBotaoBuscar() {
        acaoBotaoCadastrarAutomatico();
    }

    @Override
    protected void atualizaTextoTabelaVazia() {
        tabela.setPlaceholder(new Label(getString("PELRETRA_MIPS_TABELA_VAZIA")));
    }

    /**
     * Manual registration: it is refused once the number of listed devices reaches
     * LIMITE_CADASTRO_MIPS, otherwise it opens an empty connection form.
     */
    @Override
    protected void acaoBotaoCadastrar() {
        // Uses >= so that reaching the limit, and not only passing it, blocks a new device; the
        // error text names the resource through the PELRETRA_MIPS string.
        if (itens.size() >= LIMITE_CADASTRO_MIPS) {
            setModalDialog(new ModalDialog(getStage(), TipoModalEnum.MODAL_ERRO,
                    getString("PELRETRA_LIMITE_RECURSO", getString("PELRETRA_MIPS")))).mostrarDialog();
        } else {
            mostrarDialogConexao(false);
        }
    }

    /**
     * After confirmation, disconnects and scans for devices on a worker thread, then branches on
     * how many were found. Exactly one leads to a pre-filled connection form; several give a count
     * message and a reload; none gives an error.
     */
    private void acaoBotaoCadastrarAutomatico() {
        setModalDialog(new ModalDialog(getStage(), TipoModalEnum.MODAL_CONFIRMACAO,
                getString("PELRETRA_MENSAGEM_BUSCAR"),
                getString("PELRETRA_MENSAGEM_CONECTAR_INFO")) {
            @Override
            protected void acaoBotaoOk() {
                // The base handling runs before the search starts, so the confirmation is dealt
                // with before the wait dialog appears.
                super.acaoBotaoOk();
                final ModalDialog dialog = new ModalDialog(getStage(), TipoModalEnum.MODAL_AGUARDE,
                        getString("PELRETRA_AGUARDE_BUSCA_MIP"));
                // Both the disconnect and the scan run on the worker thread, so the FX thread
                // stays free while the wait dialog is shown.
                final Task<List<ConexaoEntity>> task = new Task<List<ConexaoEntity>>() {
                    @Override
                    protected List<ConexaoEntity> call() throws Exception {
                        // The current device is dropped before scanning, so a connected session is
                        // not kept open during discovery.
                        desconectar(true);
                        return getController().buscarConexoes();
                    }
                };
                task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent event) {
                        // Stored in the field because the single-result branch reads the first
                        // element into conexao for the form.
                        conexoes = task.getValue();
                        // Equals the list size in every case, because an empty list has size 0.
                        int quantidadeConexoes = conexoes.isEmpty() ? 0 : conexoes.size();

                        if (quantidadeConexoes > 0) {
                            // Each discovered connection is passed to atualizarMIPSDisponiveis
                            // before the count decides the next step; the Boolean it returns does
                            // not change the flow.
                            for (ConexaoEntity conexaoEncontrada : conexoes) {
                                if (getController().atualizarMIPSDisponiveis(conexaoEncontrada)) {

                                }
                            }
                        }
                        // Example: one device found makes it the pending conexao, closes the wait
                        // dialog and opens mostrarDialogConexao(true) with its address filled in.
                        // Three found shows a success message carrying "3" and reloads the table.
                        if (quantidadeConexoes == 1) {
                            conexao = conexoes.get(0);
                            dialog.fecharDialog();
                            mostrarDialogConexao(true);
                        } else if (quantidadeConexoes > 1) {
                            // No table reload waits on this message; the reload runs right after
                            // the dialog is created.
                            new ModalDialog(getStage(), TipoModalEnum.MODAL_SUCESSO,
                                    getString("PELRETRA_QUANTIDADE_MIPS", String.valueOf(quantidadeConexoes))).mostrarDialog();
                            carregarItens();
                            dialog.fecharDialog();
                        } else {
                            // Zero devices: error message, then a reload so the table matches the
                            // controller's list.
                            setModalDialog(new ModalDialog(getStage(), TipoModalEnum.MODAL_ERRO,
                                    getString("PELRETRA_NENHUM_MIP"))).mostrarDialog();
                            carregarItens();
                            dialog.fecharDialog();
                        }
                    }
                });
                // Cancel and failure both close the wait dialog and show a generic error; the list
                // is not reloaded.
                task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent event) {
                        dialog.fecharDialog();
                        setModalDialog(new ModalDialog(getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                    }
                });
                task.setOnFailed(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent event) {
                        dialog.fecharDialog();
                        setModalDialog(new ModalDialog(getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                    }
                });
                // The search dialog is a local variable and not the shared modal, so each handler
                // can close it with fecharDialog directly.
                new Thread(task).start();
                dialog.mostrarDialog();
            }
        }).mostrarDialog();
    }

    /**
     * Tries to connect to the device described by dados and reacts to the return code the
     * controller puts on the resulting connection. Needs the field conexao to be non-null before
     * it is called, because the task body sets a flag on it before it connects.
     */
    private void conectarMIP(final ConexaoEntity dados) {
        setModalDialog(new ModalDialog(getStage(), TipoModalEnum.MODAL_AGUARDE));
        final Task<ConexaoEntity> task = new Task<ConexaoEntity>() {
            @Override
            protected ConexaoEntity call() throws Exception {
                // Both the pending field and the argument (usually the same object) are marked to
                // stay connected before the controller call.
                conexao.setManterConectado(true);
                dados.setManterConectado(true);
                // The field is replaced with the controller's result, and the success handler
                // below reads this field rather than task.getValue().
                conexao = getController().conectarNovoMip(dados);
                System.out.println(conexao.getRetorno());
                return conexao;
            }
        };
        // Code 10 goes on to save and publish the connection; FlagEntity.DADOS_VAZIOS reopens the
        // empty form; 15 reports invalid authentication; any other code reports a connection
        // error. Every branch except code 10 disconnects first.
        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                switch (conexao.getRetorno()) {
                    case 10:
                        // The device is saved or updated before anything else. If that fails, the
                        // connection is dropped and a save error is shown, even though the device
                        // answered.
                        if (getController().atualizarMIPSDisponiveis(conexao)) {
                            System.out.println("ID:" + conexao.getCondominio().getId());
                            if (conexao.isConectado()) {
                                System.out.println("Conectado");
                                // Publishing the connection here is what makes the table cells
                                // treat this device's row as connected at the next carregarItens.
                                setConexao(conexao);
                                // Device types are loaded only after the connection is published,
                                // since they come from the device just connected.
                                getDispositivoController().buscarTiposDispositivos();
                                fecharModalDialog();
                                // Marks the session as synchronized and not in progress, then
                                // starts monitoring and clears any earlier cancel request.
                                setSincronizado(true);
                                setSincronizando(false);
                                ativaMonitoramentos(conexao);
                                setCancelarOperacao(false);
                            } else {
                                // Connected flag false despite code 10: the shared connection is
                                // cleared so no row shows as connected.
                                desconectar();
                                setConexao(null);
                                setModalDialog(new ModalDialog(getStage(), TipoModalEnum.MODAL_ERRO,
                                        getString("PELRETRA_ERRO_CONECTAR"))).mostrarDialog();
                            }

                        } else {
                            setModalDialog(new ModalDialog(getStage(), TipoModalEnum.MODAL_ERRO,
                                    getString("PELRETRA_ERRO_SALVAR"))).mostrarDialog();
                            desconectar();
                        }
                        // Reloads for every code-10 result so the status and action columns show
                        // the new state.
                        carregarItens();
                        break;
                    // Empty data falls back to the manual form with no pre-fill, so the user can
                    // type the address and credentials.
                    case FlagEntity.DADOS_VAZIOS:
                        desconectar();
                        mostrarDialogConexao(false);
                        break;
                    // Code 15 shows the invalid-authentication message and reloads.
                    case 15:
                        desconectar();
                        setModalDialog(new ModalDialog(getStage(), TipoModalEnum.MODAL_ERRO,
                                getString("PELRETRA_ERRO_ATUTENTICACAO_INVALIDA"))).mostrarDialog();
                        carregarItens();
                        break;
                    // Any code not handled above is treated as a generic connection failure.
                    default:
                        desconectar();
                        setModalDialog(new ModalDialog(getStage(), TipoModalEnum.MODAL_ERRO,
                                getString("PELRETRA_ERRO_CONECTAR"))).mostrarDialog();
                        carregarItens();
                        break;
                }
                // Runs after every branch of the switch, so the base pane's buttons follow the
                // final connection state.
                verificaPaneBotoesAtivacao();
            }
        });
        // Cancel and failure print the task's exception and show a connection error; conexao keeps
        // whatever the task last assigned.
        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                event.getSource().getException().printStackTrace();
                setModalDialog(new ModalDialog(getStage(), TipoModalEnum.MODAL_ERRO,
                        getString("PELRETRA_ERRO_CONEXAO"))).mostrarDialog();
            }
        });
        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                event.getSource().getException().printStackTrace();
                setModalDialog(new ModalDialog(getStage(), TipoModalEnum.MODAL_ERRO,
                        getString("PELRETRA_ERRO_CONEXAO"))).mostrarDialog();
            }
        });
        // The wait modal registered at the top is shown after the thread starts, the same pattern
        // as acaoBotaoApagar.
        new Thread(task).start();
        mostrarDialog();
    }

    /**
     * Adds the header without the flag the base factory accepts as its fourth argument (false
     * here).
     */
    @Override
    protected void criarPaneCabecalho() {
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), false);
        // Post-increment puts the header in the current grid row and moves the cursor down, so the
        // next component added to paneFormulario lands below it.
        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }

    @Override
    protected void atualizarQuantidadeRegistros() {

    }

    /**
     * Builds the per-row action buttons. The connect/sync button, the send button and the
     * disconnect button each depend on whether the row is the connected device. Each click first
     * clears the global cancel flags so a cancelled earlier command does not carry over into the
     * new action.
     */
    private void criarFactoryBotoes() {
        // Cria a fabricação de células
        Callback<TableColumn<CondominioEntity, Void>, TableCell<CondominioEntity, Void>> botoesFactory = new Callback<TableColumn<CondominioEntity, Void>, TableCell<CondominioEntity, Void>>() {
            @Override
            public TableCell<CondominioEntity, Void> call(final TableColumn<CondominioEntity, Void> param) {
                // One cell object is reused for many rows as the table scrolls, so the row item is
                // always fetched through getIndex() when a button is clicked, never captured when
                // the cell is built.
                TableCell<CondominioEntity, Void> celula = new TableCell<CondominioEntity, Void>() {

                    // Rebuilt on every updateItem because its icon, tooltip and handler switch
                    // between connect and synchronize with the row's state.
                    private Button botaoSincronizar;
                    private Button botaoEnviarDados;
                    private Button botaoConectarAutomaticamente;
                    private Button botaoDesconectar;
                    // Edit and delete are created once per cell and reused; updateItem only resets
                    // their tooltip and click handler.
                    private final Button botaoEditar = ComponentesFactory.criarBotaoComIcone(IMAGEM_EDITAR);
                    private final Button botaoExcluir = ComponentesFactory.criarBotaoComIcone(IMAGEM_EXCLUIR);

                    // Runs whenever the row is reused or the table is reloaded, which is how
                    // carregarItens refreshes the buttons after a connect or disconnect.
                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        if (empty) {
                            setGraphic(null);
                        } else {
                            // The test-version branch and the normal branch choose between the
                            // same two buttons with the same condition.
                            if (!isVersaoTeste()) {
                                // Row-is-connected test: a connection exists, is connected, has a
                                // condominio, and that condominio's id equals this row's id. When
                                // true the row gets synchronize; otherwise it gets connect.
                                if (getConexao() != null && isConectado()
                                        && getConexao().getCondominio() != null
                                        && getConexao().getCondominio().getId().equals(getTableView().getItems().get(getIndex()).getId())) {
                                    botaoSincronizar = ComponentesFactory.criarBotaoComIcone(IMAGEM_SINCRONIZAR);
                                    botaoSincronizar.setTooltip(criarToolTip(getString("PELRETRA_BTN_SINCRONIZAR_TOOLTIP")));
                                    // The handler resets the global cancel flag and, on a live
                                    // connection, the connection's comandoCancelado flag, then
                                    // asks for confirmation of synchronization for this row.
                                    botaoSincronizar.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                        @Override
                                        public void handle(MouseEvent event) {
                                            if (ObjetosGlobais.isCancelarOperacao()) {
                                                ObjetosGlobais.setCancelarOperacao(false);
                                            }
                                            if(ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().isComandoCancelado()) {
                                                ObjetosGlobais.getConexao().setComandoCancelado(false);
                                            }
                                            // The row item is looked up at click time, so the
                                            // handler follows the row the cell currently shows.
                                            acaoBotaoSincronizar(getTableView().getItems().get(getIndex()));
                                        }
                                    });
                                } else {
                                    // Rows other than the connected one get a connect button that
                                    // opens acaoBotaoConectar for that device.
                                    botaoSincronizar = ComponentesFactory.criarBotaoComIcone(IMAGEM_CONECTAR);
                                    botaoSincronizar.setTooltip(criarToolTip(getString("PELRETRA_BTN_CONECTAR")));
                                    botaoSincronizar.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                        @Override
                                        public void handle(MouseEvent event) {
                                            if (ObjetosGlobais.isCancelarOperacao()) {
                                                ObjetosGlobais.setCancelarOperacao(false);
                                            }
                                            if(ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().isComandoCancelado()) {
                                                ObjetosGlobais.getConexao().setComandoCancelado(false);
                                            }
                                            acaoBotaoConectar(getTableView().getItems().get(getIndex()));
                                        }
                                    });
                                }
                            } else {
                                // Same choice as the branch above: synchronize for the connected
                                // row, connect for any other.
                                if (getConexao() != null && isConectado()
                                        && getConexao().getCondominio() != null
                                        && getConexao().getCondominio().getId().equals(getTableView().getItems().get(getIndex()).getId())) {
                                    botaoSincronizar = ComponentesFactory.criarBotaoComIcone(IMAGEM_SINCRONIZAR);
                                    botaoSincronizar.setTooltip(criarToolTip(getString("PELRETRA_BTN_SINCRONIZAR_TOOLTIP")));
                                    botaoSincronizar.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                        @Override
                                        public void handle(MouseEvent event) {
                                            if (ObjetosGlobais.isCancelarOperacao()) {
                                                ObjetosGlobais.setCancelarOperacao(false);
                                            }
                                            if(ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().isComandoCancelado()) {
                                                ObjetosGlobais.getConexao().setComandoCancelado(false);
                                            }
                                            acaoBotaoSincronizar(getTableView().getItems().get(getIndex()));
                                        }
                                    });
                                } else {
                                    botaoSincronizar = ComponentesFactory.criarBotaoComIcone(IMAGEM_CONECTAR);
                                    botaoSincronizar.setTooltip(criarToolTip(getString("PELRETRA_BTN_CONECTAR")));
                                    botaoSincronizar.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                        @Override
                                        public void handle(MouseEvent event) {
                                            if (ObjetosGlobais.isCancelarOperacao()) {
                                                ObjetosGlobais.setCancelarOperacao(false);
                                            }
                                            if(ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().isComandoCancelado()) {
                                                ObjetosGlobais.getConexao().setComandoCancelado(false);
                                            }
                                            acaoBotaoConectar(getTableView().getItems().get(getIndex()));
                                        }
                                    });
                                }
                            }
                            // The send button exists only in the send-data version; when it is
                            // absent the row layout below leaves it out.
                            if (isVersaoEnviarDados()) {

                                botaoEnviarDados = ComponentesFactory.criarBotaoComIcone(IMAGEM_ENVIAR);
                                botaoEnviarDados.setTooltip(criarToolTip(getString("PELRETRA_BTN_ENVIAR_TOOLTIP")));

                                // Sending is enabled only on the connected row; other rows show
                                // the button disabled and without a handler.
                                if (getConexao() != null && isConectado()
                                        && getConexao().getCondominio() != null
                                        && getConexao().getCondominio().getId().equals(getTableView().getItems().get(getIndex()).getId())) {
                                    botaoEnviarDados.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                        @Override
                                        public void handle(MouseEvent event) {
                                            if (ObjetosGlobais.isCancelarOperacao()) {
                                                ObjetosGlobais.setCancelarOperacao(false);
                                            }
                                            if(ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().isComandoCancelado()) {
                                                ObjetosGlobais.getConexao().setComandoCancelado(false);
                                            }
                                            acaoBotaoEnviar(getTableView().getItems().get(getIndex()));
                                        }
                                    });
                                    botaoEnviarDados.setDisable(false);
                                } else {
                                    botaoEnviarDados.setDisable(true);
                                }
                            }

                            // The disconnect button is shown on every row but is active only on
                            // the connected one.
                            botaoDesconectar = ComponentesFactory.criarBotaoComIcone(IMAGEM_DESCONECTAR);
                            botaoDesconectar.setTooltip(criarToolTip(getString("PELRETRA_BTN_DESCONECTAR_TOOLTIP")));
                            // The connected-row check comes before the handler is attached, so a
                            // disabled button never gets one.
                            if (getConexao() != null && isConectado()
                                    && getConexao().getCondominio() != null
                                    && getConexao().getCondominio().getId().equals(getTableView().getItems().get(getIndex()).getId())) {
                                System.out.println("--- ENTROU AQUI -- CONECTADO -- SINCRONIZAR");
                                botaoDesconectar.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                    @Override
                                    public void handle(MouseEvent event) {
                                        if (ObjetosGlobais.isCancelarOperacao()) {
                                            ObjetosGlobais.setCancelarOperacao(false);
                                        }
                                        if(ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().isComandoCancelado()) {
                                            ObjetosGlobais.getConexao().setComandoCancelado(false);
                                        }
                                        acaoBotaoDesconectar(getTableView().getItems().get(getIndex()));
                                    }
                                });
                            } else {
                                // Rows that are not connected get a disabled disconnect button
                                // with no click handler.
                                botaoDesconectar.setDisable(true);
                            }

                            // The handler is assigned again on each update, replacing the earlier
                            // one on this reused button.
                            botaoEditar.setTooltip(criarToolTip(getString("PELRETRA_BTN_EDITAR_TOOLTIP")));
                            botaoEditar.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent event) {
                                    if (ObjetosGlobais.isCancelarOperacao()) {
                                        ObjetosGlobais.setCancelarOperacao(false);
                                    }
                                    if(ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().isComandoCancelado()) {
                                        ObjetosGlobais.getConexao().setComandoCancelado(false);
                                    }
                                    acaoBotaoEditar(getTableView().getItems().get(getIndex()));
                                }
                            });
                            // The icon shows the row's current auto-connect flag, and clicking
                            // asks to flip it: true is sent as false, false as true.
                            if (getTableView().getItems().get(getIndex()).isConectarAutomaticamente()) {
                                botaoConectarAutomaticamente = ComponentesFactory.criarBotaoComIcone(IMAGEM_CONECTAR_AUTOMATICAMENTE);
                                botaoConectarAutomaticamente.setTooltip(criarToolTip(getString("PELRETRA_BTN_REMOVER_CONECTAR_AUTOMATICAMENTE_TOOLTIP")));
                                botaoConectarAutomaticamente.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                    @Override
                                    public void handle(MouseEvent event) {
                                        if (ObjetosGlobais.isCancelarOperacao()) {
                                            ObjetosGlobais.setCancelarOperacao(false);
                                        }
                                        if(ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().isComandoCancelado()) {
                                            ObjetosGlobais.getConexao().setComandoCancelado(false);
                                        }
                                        // Auto-connect is on for this row, so the click asks to
                                        // turn it off.
                                        acaoBotaoConectarAutomaticamente(getTableView().getItems().get(getIndex()), false);
                                    }
                                });
                            } else {
                                // Auto-connect is off for this row, so the click asks to turn it
                                // on.
                                botaoConectarAutomaticamente = ComponentesFactory.criarBotaoComIcone(IMAGEM_NAO_CONECTAR_AUTOMATICAMENTE);
                                botaoConectarAutomaticamente.setTooltip(criarToolTip(getString("PELRETRA_BTN_CONECTAR_AUTOMATICAMENTE_TOOLTIP")));
                                botaoConectarAutomaticamente.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                    @Override
                                    public void handle(MouseEvent event) {
                                        if (ObjetosGlobais.isCancelarOperacao()) {
                                            ObjetosGlobais.setCancelarOperacao(false);
                                        }
                                        if(ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().isComandoCancelado()) {
                                            ObjetosGlobais.getConexao().setComandoCancelado(false);
                                        }
                                        acaoBotaoConectarAutomaticamente(getTableView().getItems().get(getIndex()), true);
                                    }
                                });
                            }

                            // Deletion goes through a confirmation dialog; only its OK button
                            // reaches acaoBotaoApagar.
                            botaoExcluir.setTooltip(criarToolTip(getString("PELRETRA_BTN_EXCLUIR_TOOLTIP")));

                            botaoExcluir.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent event) {
                                    if (ObjetosGlobais.isCancelarOperacao()) {
                                        ObjetosGlobais.setCancelarOperacao(false);
                                    }
                                    if(ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().isComandoCancelado()) {
                                        ObjetosGlobais.getConexao().setComandoCancelado(false);
                                    }
                                    // The anonymous dialog subclass keeps the row lookup inside
                                    // acaoBotaoOk, so the item is resolved when the user confirms.
                                    setModalDialog(new ModalDialog(getStage(), TipoModalEnum.MODAL_CONFIRMACAO,
                                            getString("PELRETRA_EXCLUIR_MIP")) {
                                        @Override
                                        protected void acaoBotaoOk() {
                                            super.acaoBotaoOk();
                                            // getTableView() and getIndex() here belong to the
                                            // enclosing cell, since the dialog subclass does not
                                            // declare them.
                                            acaoBotaoApagar(getTableView().getItems().get(getIndex()));
                                        }
                                    }).mostrarDialog();
                                }
                            });
                            // Button order is sync/connect, send, disconnect, edit, auto-connect,
                            // delete; the version without sending just omits the send button.
                            // These six or five buttons match the 210 or 180 pixel column width.
                            if (isVersaoEnviarDados()) {
                                HBox pane = criarPaneHorizontal(5, botaoSincronizar, botaoEnviarDados, botaoDesconectar, botaoEditar, botaoConectarAutomaticamente, botaoExcluir);
                                HBox.setMargin(pane, new Insets(5, 0, 10, 0));
                                setGraphic(pane);
                            } else {
                                HBox pane = criarPaneHorizontal(5, botaoSincronizar, botaoDesconectar, botaoEditar, botaoConectarAutomaticamente, botaoExcluir);
                                HBox.setMargin(pane, new Insets(5, 0, 10, 0));
                                setGraphic(pane);
                            }
                        }
                    }
                };
                return celula;
            }
        };
        // Define a fabricação para a coluna
        colunaBotoes.setCellFactory(botoesFactory);
    }

    /**
     * Installs a factory on coluna6 whose cells hold a ToggleSwitch switched on only for the
     * connected device's row. Both version branches use the same row-is-connected test.
     */
    private void criarFactoryConectar() {
        // Cria a fabricação de células
        Callback<TableColumn<CondominioEntity, Void>, TableCell<CondominioEntity, Void>> botoesFactory = new Callback<TableColumn<CondominioEntity, Void>, TableCell<CondominioEntity, Void>>() {
            @Override
            public TableCell<CondominioEntity, Void> call(final TableColumn<CondominioEntity, Void> param) {
                TableCell<CondominioEntity, Void> celula = new TableCell<CondominioEntity, Void>() {
                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        if (empty) {
                            setGraphic(null);
                        } else {
                            // A new switch is made at each update, so its state always comes from
                            // the current connection and never from a previous row.
                            ToggleSwitch btnConectarAutomaticamente = new ToggleSwitch();
                            if (!isVersaoTeste()) {
                                if (getConexao() != null && isConectado()
                                        && getConexao().getCondominio() != null
                                        && getConexao().getCondominio().getId().equals(getTableView().getItems().get(getIndex()).getId())) {
                                    btnConectarAutomaticamente.setSelected(true);
                                } else {
                                    btnConectarAutomaticamente.setSelected(false);
                                }
                            } else {
                                if (getConexao() != null && isConectado()
                                        && getConexao().getCondominio() != null
                                        && getConexao().getCondominio().getId().equals(getTableView().getItems().get(getIndex()).getId())) {
                                    btnConectarAutomaticamente.setSelected(true);
                                } else {
                                    btnConectarAutomaticamente.setSelected(false);
                                }
                            }
                            // The switch is only a display; no handler is attached to it here.
                            HBox pane = criarPaneHorizontal(5, btnConectarAutomaticamente);
                            setGraphic(pane);
                        }
                    }
                };
                return celula;
            }
        };
        // Define a fabricação para a coluna
        coluna6.setCellFactory(botoesFactory);
    }

    /**
     * Asks for confirmation, then sets the flag on the entity in memory and persists it. The
     * entity changes before the save, so on failure or cancel the row object keeps the new value,
     * because those handlers do not reload the table.
     */
    final void acaoBotaoConectarAutomaticamente(final CondominioEntity condominio, final boolean isConectarAutomaticamente) {
        setModalDialog(new ModalDialog(getStage(), TipoModalEnum.MODAL_CONFIRMACAO, isConectarAutomaticamente ? getString("PELRETRA_MENSAGEM_CONECTAR_AUTOMATICAMENTE")
                : getString("PELRETRA_MENSAGEM_CONECTAR_AUTOMATICAMENTE_REMOVER")) {
            @Override
            protected void acaoBotaoOk() {
                super.acaoBotaoOk();
                // The flag is applied to the row's entity before the background save starts.
                condominio.setConectarAutomaticamente(isConectarAutomaticamente);
                alterarMipConectarAutomaticamente(condominio, isConectarAutomaticamente);
            }
        }).mostrarDialog();
    }

    /**
     * After confirmation, synchronizes the shared connection and not the row's entity; the button
     * only appears on the connected row, so the two match. The test version confirms and does
     * nothing more.
     */
    final void acaoBotaoSincronizar(final CondominioEntity condominio) {
        setModalDialog(new ModalDialog(getStage(), TipoModalEnum.MODAL_CONFIRMACAO,
                getString("PELRETRA_MENSAGEM_SINCRONIZAR")) {
            @Override
            protected void acaoBotaoOk() {
                super.acaoBotaoOk();
                // Synchronization is skipped in the test version.
                if (!isVersaoTeste()) {
                    sincronizar(getConexao());
                }
            }
        }).mostrarDialog();
    }

    /**
     * After confirmation, drops the live connection, shows success and reloads so every row shows
     * as disconnected.
     */
    final void acaoBotaoDesconectar(final CondominioEntity condominio) {
        setModalDialog(new ModalDialog(getStage(), TipoModalEnum.MODAL_CONFIRMACAO,
                getString("PELRETRA_MENSAGEM_DESCONECTAR")) {
            @Override
            protected void acaoBotaoOk() {
                super.acaoBotaoOk();
                if (!isVersaoTeste()) {
                    // Outside the test version the connection is marked as forcibly disconnected
                    // before desconectar runs.
                    getConexao().setDesconexaoForcada(true);
                    desconectar();
                    setModalDialog(new ModalDialog(getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
                    carregarItens();
                } else {
                    desconectar();
                    setModalDialog(new ModalDialog(getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
                    carregarItens();
                }
                // Runs after both branches so the base pane's buttons match the disconnected
                // state.
                verificaPaneBotoesAtivacao();
            }
        }).mostrarDialog();
    }

    /**
     * Builds a fresh pending connection from the row's address, port, auto-connect flag and stored
     * user. It connects at once when stored credentials pass the check below; otherwise it opens
     * the form pre-filled with this connection.
     */
    final void acaoBotaoConectar(final CondominioEntity condominio) {
        setModalDialog(new ModalDialog(getStage(), TipoModalEnum.MODAL_CONFIRMACAO,
                getString("PELRETRA_MENSAGEM_CONECTAR"),
                getString("PELRETRA_MENSAGEM_CONECTAR_INFO")) {
            @Override
            protected void acaoBotaoOk() {
                super.acaoBotaoOk();
                // A new object each time keeps a previous attempt's state, such as its return
                // code, from leaking into this one.
                conexao = new ConexaoEntity();
                conexao.setIp(condominio.getIp());
                conexao.setPorta(condominio.getPorta());
                // Clears the forced-disconnect mark, since this connection is being opened on
                // request.
                conexao.setDesconexaoForcada(false);
                conexao.setConectarAutomaticamente(condominio.isConectarAutomaticamente());
                conexao.setUsuarioLogado(condominio.getUsuarioLogado());
                // When the version asks for a password, the stored login and password are blanked,
                // which makes the check below fail and always sends the user to the form.
                if (isVersaoSolicitaSenha() && conexao.getUsuarioLogado() != null) {
                    conexao.getUsuarioLogado().setLogin("");
                    conexao.getUsuarioLogado().setSenhaSoftware("");
                }
                // The form opens when there is no user, when login or password is null or empty,
                // or when the password parses to an int of 0 or less; otherwise it connects
                // directly. Example: login set and password "1234" connects; password "0" opens
                // the form. A password that is not numeric makes Integer.parseInt throw
                // NumberFormatException.
                if (conexao.getUsuarioLogado() == null || !(conexao.getUsuarioLogado() == null || conexao.getUsuarioLogado().getLogin() != null && !conexao.getUsuarioLogado().getLogin().isEmpty() && conexao.getUsuarioLogado().getSenhaSoftware() != null && !conexao.getUsuarioLogado().getSenhaSoftware().isEmpty() && (conexao.getUsuarioLogado().getSenhaSoftware() == null || Integer.parseInt(conexao.getUsuarioLogado().getSenhaSoftware()) > 0))) {
                    mostrarDialogConexao(true);
                } else {
                    conectarMIP(conexao);
                }
            }
        }).mostrarDialog();
    }

    /**
     * Replaces the raw statusConexao value with a label worked out from the live connection, so
     * the status is only as current as the last table refresh.
     */
    public void criarFactoryStatus() {
        Callback<TableColumn<CondominioEntity, String>, TableCell<CondominioEntity, String>> stringFactory
                = new Callback<TableColumn<CondominioEntity, String>, TableCell<CondominioEntity, String>>() {
            @Override
            public TableCell<CondominioEntity, String> call(final TableColumn<CondominioEntity, String> param) {
                TableCell<CondominioEntity, String> celula = new TableCell<CondominioEntity, String>() {
                    // Created again on every update and set as the cell's graphic; the String item
                    // is never displayed.
                    private Label lblStatus;

                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        if (empty) {
                            setGraphic(null);
                        } else {
                            // The normal version checks that the connection's condominio is
                            // non-null before comparing ids.
                            if (!isVersaoTeste()) {
                                if (getConexao() != null && isConectado() && getConexao().getCondominio() != null
                                        && getConexao().getCondominio().getId().equals(getTableView().getItems().get(getIndex()).getId())) {
                                    lblStatus = ComponentesFactory.criarCampoLabel(getString("PELRETRA_CONECTADO"));
                                } else {
                                    lblStatus = ComponentesFactory.criarCampoLabel(getString("PELRETRA_DESCONECTADO"));
                                }
                            } else {
                                // The test version compares ids without first checking the
                                // condominio for null.
                                if (getConexao() != null && isConectado() && getConexao().getCondominio().getId()
                                        .equals(getTableView().getItems().get(getIndex()).getId())) {
                                    lblStatus = ComponentesFactory.criarCampoLabel(getString("PELRETRA_CONECTADO"));
                                } else {
                                    lblStatus = ComponentesFactory.criarCampoLabel(getString("PELRETRA_DESCONECTADO"));
                                }
                            }
                            // A label is built on every non-empty update, so setGraphic always
                            // receives a fresh one.
                            setGraphic(lblStatus);
                        }
                    }
                };
                return celula;
            }
        };
        colunaStatus.setCellFactory(stringFactory);
    }

    /**
     * Runs once from the constructor's deferred runnable. With a device it reconnects to that
     * device; without one it tries the stored automatic connection, and only the first time the
     * application asks.
     */
    private void verificaConexao(final CondominioEntity dados) {
        // An explicit device replaces any live connection, so the old one is dropped first with
        // desconectar(true).
        if (dados != null) {
            System.out.println("Vai conectar!!!!");
            if (isConectado()) {
                desconectar(true);
            }
            // Built the same way as in acaoBotaoConectar, but the forced-disconnect mark is left
            // untouched.
            conexao = new ConexaoEntity();
            conexao.setIp(dados.getIp());
            conexao.setPorta(dados.getPorta());
            conexao.setConectarAutomaticamente(dados.isConectarAutomaticamente());
            conexao.setUsuarioLogado(dados.getUsuarioLogado());
            // When the version asks for a password, credentials are blanked and checked exactly as
            // in acaoBotaoConectar; otherwise the stored credentials go straight to conectarMIP.
            if (isVersaoSolicitaSenha()) {
                if (conexao.getUsuarioLogado() != null) {
                    conexao.getUsuarioLogado().setLogin("");
                    conexao.getUsuarioLogado().setSenhaSoftware("");
                }
                // Same credential test as in acaoBotaoConectar: a missing user, an empty login or
                // password, or a password of 0 or less opens the form; otherwise the device is
                // connected.
                if (conexao.getUsuarioLogado() == null || !(conexao.getUsuarioLogado() == null || conexao.getUsuarioLogado().getLogin() != null && !conexao.getUsuarioLogado().getLogin().isEmpty() && conexao.getUsuarioLogado().getSenhaSoftware() != null && !conexao.getUsuarioLogado().getSenhaSoftware().isEmpty() && (conexao.getUsuarioLogado().getSenhaSoftware() == null || Integer.parseInt(conexao.getUsuarioLogado().getSenhaSoftware()) > 0))) {
                    mostrarDialogConexao(true);
                } else {
                    conectarMIP(conexao);
                }
            } else {
                conectarMIP(conexao);
            }
        } else if (isPrimeiroAcesso()) {
            // The flag is cleared before the lookup, so later constructions of this pane never
            // retry the automatic connection, even when none is found.
            setPrimeiroAcesso(false);
            // A null result means nothing is set for automatic connection, and the method ends
            // without opening a dialog.
            CondominioEntity dadosAcesso = getController().buscarConexaoAutomatica();
            if (dadosAcesso != null) {
                conexao = new ConexaoEntity();
                conexao.setIp(dadosAcesso.getIp());
                conexao.setPorta(dadosAcesso.getPorta());
                conexao.setConectarAutomaticamente(dadosAcesso.isConectarAutomaticamente());
                // Unlike the explicit-device path, this one marks the pending connection to stay
                // connected before it is handed on.
                conexao.setManterConectado(true);
                conexao.setUsuarioLogado(dadosAcesso.getUsuarioLogado());
                if (isVersaoSolicitaSenha()) {
                    if (conexao.getUsuarioLogado() != null) {
                        conexao.getUsuarioLogado().setLogin("");
                        conexao.getUsuarioLogado().setSenhaSoftware("");
                    }
                    if (conexao.getUsuarioLogado() == null || !(conexao.getUsuarioLogado() == null || conexao.getUsuarioLogado().getLogin() != null && !conexao.getUsuarioLogado().getLogin().isEmpty() && conexao.getUsuarioLogado().getSenhaSoftware() != null && !conexao.getUsuarioLogado().getSenhaSoftware().isEmpty() && (conexao.getUsuarioLogado().getSenhaSoftware() == null || Integer.parseInt(conexao.getUsuarioLogado().getSenhaSoftware()) > 0))) {
                        mostrarDialogConexao(true);
                    } else {
                        conectarMIP(conexao);
                    }
                } else {
                    conectarMIP(conexao);
                }
            }
        }
    }

    /**
     * Saves the auto-connect flag on a worker thread. The wait modal is closed before the result
     * dialog opens, and the table is reloaded on success so the row's icon matches the stored
     * value.
     */
    private void alterarMipConectarAutomaticamente(final CondominioEntity condominio,
            final boolean isConectarAutomaticamente) {
        setModalDialog(new ModalDialog(getStage(), TipoModalEnum.MODAL_AGUARDE));
        final Task<Boolean> task = new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                return getController().atualizarMIPSConectarAutomaticamente(condominio,
                        isConectarAutomaticamente);
            }
        };
        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                // The wait modal is closed explicitly here because the result dialog is a separate
                // modal.
                fecharModalDialog();
                if (task.getValue()) {
                    setModalDialog(new ModalDialog(getStage(), TipoModalEnum.MODAL_SUCESSO) {
                        @Override
                        protected void acaoBotaoOk() {
                            super.acaoBotaoOk();
                        }
                    }).mostrarDialog();
                } else {
                    setModalDialog(new ModalDialog(getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
                // Reloads whether the controller returned true or false; the cancel and failure
                // handlers do not reload.
                carregarItens();
            }
        });
        // Cancel and failure report a connection error and leave the modified entity in the table
        // as it is.
        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                setModalDialog(new ModalDialog(getStage(), TipoModalEnum.MODAL_ERRO,
                        getString("PELRETRA_ERRO_CONEXAO"))).mostrarDialog();
            }
        });
        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                setModalDialog(new ModalDialog(getStage(), TipoModalEnum.MODAL_ERRO,
                        getString("PELRETRA_ERRO_CONEXAO"))).mostrarDialog();
            }
        });
        new Thread(task).start();
        mostrarDialog();
    }

    /**
     * Clears the global cancel flag before the synchronization starts, so a cancel left from an
     * earlier operation does not stop it immediately.
     */
    private void sincronizar(final ConexaoEntity conexao) {
        ObjetosGlobais.setCancelarOperacao(false);
        getSincronizacaoController().sincronizar(conexao);
    }

    /**
     * Lazy getter; every controller call in this pane goes through it, so only one MipController
     * is created per pane.
     */
    @Override
    protected MipController getController() {
        if (mipController == null) {
            mipController = new MipController();
        }
        return mipController;
    }

    /**
     * Lazy getter shared by sincronizar and enviar.
     */
    private SincronizacaoController getSincronizacaoController() {
        if (sincronizacaoController == null) {
            sincronizacaoController = new SincronizacaoController();
        }
        return sincronizacaoController;
    }

    /**
     * Shows the connection form. With isBuscaAutomatica true it reuses the pending conexao and
     * pre-fills the form from it; with false the form opens empty and OK creates a new
     * ConexaoEntity. Only input that passes validarCampo leads to a connection attempt.
     */
    private void mostrarDialogConexao(final boolean isBuscaAutomatica) {
        setModalDialog(new ModalDialog(getStage(), TipoModalEnum.MODAL_NOVA_CONEXAO) {
            @Override
            protected void acaoBotaoOk() {
                if (validarCampo()) {
                    // The discovery and reconnect paths keep the pending object, so fields not in
                    // the form stay as they were.
                    if (!isBuscaAutomatica) {
                        conexao = new ConexaoEntity();
                    }
                    // Address, port, auto-connect and credentials all come from the form and
                    // overwrite what the pending connection held.
                    conexao.setIp(getIp().getText());
                    // The port text is parsed with Integer.parseInt; text that is not a number
                    // throws NumberFormatException.
                    conexao.setPorta(Integer.parseInt(getPorta().getText()));
                    conexao.setConectarAutomaticamente(((CheckBox) getConectarAutomatico().getGraphic()).isSelected());
                    UsuarioEntity usuario = new UsuarioEntity();
                    usuario.setLogin(getLogin().getText());
                    usuario.setSenhaSoftware(getSenha().getText());
                    conexao.setUsuarioLogado(usuario);
                    // Starts the connection before the base OK handling, then reloads the table
                    // while the connect task is still running; conectarMIP reloads again when it
                    // finishes.
                    conectarMIP(conexao);
                    super.acaoBotaoOk();
                    carregarItens();
                }
            }
        }).mostrarDialog(isBuscaAutomatica ? conexao : null);
    }

    /**
     * Lazy getter used once a connection is established, to load the device types.
     */
    private DispositivoController getDispositivoController() {
        if (dispositivoController == null) {
            dispositivoController = new DispositivoController();
        }
        return dispositivoController;
    }

    /**
     * After confirmation, sends data over the shared connection; the button is enabled only on the
     * connected row. The test version confirms and sends nothing.
     */
    final void acaoBotaoEnviar(final CondominioEntity condominio) {
        setModalDialog(new ModalDialog(getStage(), TipoModalEnum.MODAL_CONFIRMACAO,
                getString("PELRETRA_MENSAGEM_ENVIAR")) {
            @Override
            protected void acaoBotaoOk() {
                super.acaoBotaoOk();
                // Sending is skipped in the test version.
                if (!isVersaoTeste()) {
                    enviar(getConexao());
                }
            }
        }).mostrarDialog();
    }

    /**
     * Clears the global cancel flag before handing the connection to the synchronization
     * controller's send routine, the same as sincronizar.
     */
    private void enviar(final ConexaoEntity conexao) {
        ObjetosGlobais.setCancelarOperacao(false);
        getSincronizacaoController().enviar(conexao);
    }

    @Override
    protected void acaoBotaoExcluir() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void acaoBotaoExcluirTodos() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
