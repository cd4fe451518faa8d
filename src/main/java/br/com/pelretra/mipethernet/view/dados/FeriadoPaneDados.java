/*
 * Shows the holidays in a table screen built on BasePaneDados, with name, formatted date and
 * per-row edit and delete buttons. Loading and searching both go through acaoBotaoBuscar, which
 * asks the controller for matching holidays, stores them in itens, fills the table and refreshes
 * the record counter. Editing and creating replace the main content with a FeriadoPaneCadastro.
 * Deleting asks for confirmation, runs the controller's delete on a background thread behind a
 * waiting dialog, then shows success or error and reloads the list. One lazily created controller
 * serves every call.
 */
package br.com.pelretra.mipethernet.view.dados;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.FeriadoController;
import br.com.pelretra.mipethernet.entity.model.FeriadoEntity;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneDados;
import br.com.pelretra.mipethernet.view.cadastros.FeriadoPaneCadastro;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.text.SimpleDateFormat;

import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

/**
 * Tela principal de exibição de dados do cadastro de Feriados.
 */
public class FeriadoPaneDados extends BasePaneDados<FeriadoEntity> {

    /**
     * Created on first use by getController and kept for the life of the pane, so searches,
     * deletes and the register-limit check share one controller.
     */
    private FeriadoController feriadoController;

    /**
     * Sets up the action options and then loads the list right away, so the table is filled when
     * the pane is first shown.
     */
    public FeriadoPaneDados() {
        criarOpcaoPaneAcoes(true, true);
        carregarItens();
    }

    @Override
    protected String getTitulo() {
        return StringsSistema.getString("PELRETRA_FERIADOS");
    }

    @Override
    protected String getDescricao() {
        return StringsSistema.getString("PELRETRA_FERIADOS_DESCRICAO");
    }

    @Override
    protected String getBreadCrumb() {
        // Joins the localized registrations label and the holidays label with " > " to form the
        // navigation path.
        return StringsSistema.getString("PELRETRA_CADASTROS") + " > " + StringsSistema.getString("PELRETRA_FERIADOS");
    }

    @Override
    protected void carregarItens() {
        // Loading reuses the search action, so it honours whatever filter text is present.
        acaoBotaoBuscar();
    }

    @Override
    protected void criarColunasTabelas() {
        coluna = new TableColumn(StringsSistema.getString("PELRETRA_NOME"));
        // PropertyValueFactory finds the value by reflection from the name "nome", so renaming the
        // entity's accessor would leave this column blank without a compile error.
        coluna.setCellValueFactory(new PropertyValueFactory<FeriadoEntity, String>("nome"));
        tabela.getColumns().add(coluna);

        // This column gets no cell value factory, so each cell's item stays null; the date cell
        // factory reads the entity from the row index instead.
        coluna = new TableColumn(StringsSistema.getString("PELRETRA_DATA"));
        criarFactoryData();
        tabela.getColumns().add(coluna);

        colunaBotoes = new TableColumn<FeriadoEntity, Void>(StringsSistema.getString("PELRETRA_DADOS_ACOES"));
        // The "acoes" value is typed Void and never used; the cells draw their buttons themselves,
        // and sorting is turned off because there is no value to sort by.
        colunaBotoes.setCellValueFactory(new PropertyValueFactory<FeriadoEntity, Void>("acoes"));
        colunaBotoes.setSortable(false);
        criarFactoryBotoes();
        tabela.getColumns().add(colunaBotoes);
    }

    @Override
    protected void acaoBotaoEditar(final FeriadoEntity feriado) {
        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new FeriadoPaneCadastro(feriado));
    }

    @Override
    protected void acaoBotaoApagar(final FeriadoEntity feriado) {
        // The waiting dialog is registered before the task starts and shown after the thread is
        // launched; the task handlers later replace it with the result dialog.
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
        final Task<Boolean> task = new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                // Runs on the worker thread, off the JavaFX thread, so it must not touch UI nodes.
                return getController().apagar(feriado);
            }
        };
        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                // JavaFX runs this handler on the application thread. A true result shows success,
                // and false shows an error. The list is reloaded in both cases.
                if (task.getValue()) {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
                } else {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
                carregarItens();
            }
        });
        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                // Cancelled and failed tasks print the stack trace and show an error, but unlike
                // success they do not reload the table.
                event.getSource().getException().printStackTrace();
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
            }
        });
        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                event.getSource().getException().printStackTrace();
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
            }
        });
        // Starts the task on a new thread of its own so the UI stays responsive while the delete
        // runs.
        new Thread(task).start();
        ObjetosGlobais.mostrarDialog();
    }

    @Override
    protected void acaoBotaoBuscar() {
        // A null search field counts as an empty filter, and surrounding spaces are trimmed, so "
        // Natal " searches for "Natal". The result is kept in itens for the record counter.
        itens = getController().buscarFeriados(txtBuscar != null ? txtBuscar.getText().trim() : "");
        // The table gets a fresh observable list built from the search result, replacing whatever
        // rows it showed before.
        tabela.setItems(FXCollections.observableArrayList(itens));
        atualizarQuantidadeRegistros();
    }

    @Override
    protected void acaoBotaoCadastrar() {
        // The limit of 20 is checked against all holidays, found with an empty filter, so a
        // filter typed in does not change the count.
        if (getController().buscarFeriados("").size() >= ObjetosGlobais.LIMITE_CADASTRO_FERIADOS) {
            // Shows an error naming the holiday resource instead of opening the form once the
            // limit is reached.
            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_LIMITE_RECURSO", StringsSistema.getString("PELRETRA_FERIADOS_MINUSCULO")))).mostrarDialog();
        } else {
            // A new empty entity opens the same form used for editing, in create mode.
            ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new FeriadoPaneCadastro(new FeriadoEntity()));
        }
    }

    @Override
    protected void atualizaTextoTabelaVazia() {
        // The placeholder appears only while the table has no rows and adds a hint to check the
        // connection.
        tabela.setPlaceholder(new Label(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA", StringsSistema.getString("PELRETRA_NENHUM"), StringsSistema.getString("PELRETRA_FERIADO_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADO")) + ". " + StringsSistema.getString("PELRETRA_VERIFIQUE_CONEXAO")));
    }

    @Override
    protected void criarPaneCabecalho() {
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), false);
        // The post-increment places the header on the current form row and advances
        // linhaFormulario for the rows added after it.
        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }

    @Override
    protected void atualizarQuantidadeRegistros() {
        // The counter text picks a key by count: zero uses the empty-table message, 1 uses the
        // singular keys, and 2 or more use the plural keys. For example, 3 gives
        // PELRETRA_INFO_REGISTROS with "3".
        if (itens.isEmpty()) {
            infoRegistro.setText(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA", StringsSistema.getString("PELRETRA_NENHUM"), StringsSistema.getString("PELRETRA_FERIADO_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADO")));
        } else if (itens.size() == 1) {
            infoRegistro.setText(StringsSistema.getString("PELRETRA_INFO_REGISTRO", String.valueOf(itens.size()), StringsSistema.getString("PELRETRA_FERIADO_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADO")));
        } else {
            infoRegistro.setText(StringsSistema.getString("PELRETRA_INFO_REGISTROS", String.valueOf(itens.size()), StringsSistema.getString("PELRETRA_FERIADOS_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADOS")));
        }
    }

    /**
     * Each cell owns one edit and one delete button, created once and reused as the cell is
     * recycled across rows. Their handlers are reattached on every update and look up the row
     * through getIndex at click time, so they always act on the entity shown in that row at that
     * moment.
     */
    private void criarFactoryBotoes() {
        Callback<TableColumn<FeriadoEntity, Void>, TableCell<FeriadoEntity, Void>> botoesFactory = new Callback<TableColumn<FeriadoEntity, Void>, TableCell<FeriadoEntity, Void>>() {
            @Override
            public TableCell<FeriadoEntity, Void> call(final TableColumn<FeriadoEntity, Void> param) {
                final TableCell<FeriadoEntity, Void> celula = new TableCell<FeriadoEntity, Void>() {
                    private final Button botaoEditar = ComponentesFactory.criarBotaoComIcone(ComponentesFactory.ImagemIcone.IMAGEM_EDITAR);
                    private final Button botaoExcluir = ComponentesFactory.criarBotaoComIcone(ComponentesFactory.ImagemIcone.IMAGEM_EXCLUIR);

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        if (empty) {
                            setGraphic(null);
                        } else {
                            botaoEditar.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_BTN_EDITAR_TOOLTIP")));
                            botaoEditar.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent event) {
                                    // Before editing, clears the global cancel flag and the
                                    // connection's cancelled-command flag. The connection flag is
                                    // cleared only when a connection exists and is connected.
                                    if (ObjetosGlobais.isCancelarOperacao()) {
                                        ObjetosGlobais.setCancelarOperacao(false);
                                    }
                                    if (ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().isComandoCancelado()) {
                                        ObjetosGlobais.getConexao().setComandoCancelado(false);
                                    }
                                    acaoBotaoEditar(getTableView().getItems().get(getIndex()));
                                }
                            });
                            botaoExcluir.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_BTN_EXCLUIR_TOOLTIP")));
                            botaoExcluir.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent event) {
                                    if (ObjetosGlobais.isCancelarOperacao()) {
                                        ObjetosGlobais.setCancelarOperacao(false);
                                    }
                                    if (ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().isComandoCancelado()) {
                                        ObjetosGlobais.getConexao().setComandoCancelado(false);
                                    }
                                    // The confirmation dialog overrides its OK action: it runs the
                                    // normal OK handling first and then starts the delete for the
                                    // row's entity.
                                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO, StringsSistema.getString("PELRETRA_EXCLUIR_FERIADO")) {
                                        @Override
                                        protected void acaoBotaoOk() {
                                            super.acaoBotaoOk();
                                            acaoBotaoApagar(getTableView().getItems().get(getIndex()));
                                        }

                                    }).mostrarDialog();
                                }
                            });
                            // Delete is enabled only while connected to a condominium that has an
                            // id. For example, a connected session whose condominium id is still
                            // null gets a disabled delete button.
                            if (ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().getCondominio() != null && ObjetosGlobais.getConexao().getCondominio().getId() != null) {
                                botaoExcluir.setDisable(false);
                            } else {
                                botaoExcluir.setDisable(true);
                            }

                            // Places both buttons side by side, separated by a spacing of 1.
                            final HBox pane = ComponentesFactory.criarPaneHorizontal(1, botaoEditar, botaoExcluir);
                            setGraphic(pane);
                        }
                    }
                };
                return celula;

            }
        };
        colunaBotoes.setCellFactory(botoesFactory);
    }

    /**
     * The date cell ignores its null item, reads getDataFeriado from the row's entity and formats
     * it with the localized mask. A new formatter and label are built on every update.
     */
    private void criarFactoryData() {
        Callback<TableColumn<FeriadoEntity, String>, TableCell<FeriadoEntity, String>> stringFactory = new Callback<TableColumn<FeriadoEntity, String>, TableCell<FeriadoEntity, String>>() {
            @Override
            public TableCell<FeriadoEntity, String> call(final TableColumn<FeriadoEntity, String> param) {
                final TableCell<FeriadoEntity, String> celula = new TableCell<FeriadoEntity, String>() {
                    private Label lblData;

                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        if (empty) {
                            setGraphic(null);
                        } else {
                            final SimpleDateFormat dataFormatada = new SimpleDateFormat(StringsSistema.getString("PELRETRA_FERIADO_DATA_MASCARA"));
                            lblData = ComponentesFactory.criarCampoLabel(dataFormatada.format(getTableView().getItems().get(getIndex()).getDataFeriado()));
                            setGraphic(lblData);
                        }
                    }
                };
                return celula;
            }
        };
        coluna.setCellFactory(stringFactory);
    }

    @Override
    protected FeriadoController getController() {
        // The constructor's first load creates the controller on the JavaFX thread, so the delete
        // task on the worker thread finds it already built.
        if (feriadoController == null) {
            feriadoController = new FeriadoController();
        }
        return feriadoController;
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
