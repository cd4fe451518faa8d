/*
 * Lists devices in a table and works in one of two modes, chosen by the inherited isAddUsuario
 * flag: a register listing with edit, output-trigger and delete buttons, or a per-user access
 * editor with a status column and a switch that grants or revokes each device for the stored user.
 * Loading always goes through carregarItens, which runs the search: the controller fills itens,
 * the table gets a fresh observable copy, and the record counter is refreshed. Deleting and
 * triggering call the controller on a background Task behind a wait modal, and their handlers show
 * the result through the dialog held in ObjetosGlobais. Every button handler first clears the
 * global cancel flags so that an earlier cancellation cannot stop the new action.
 */
package br.com.pelretra.mipethernet.view.dados;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.DispositivoController;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.SaidaEscolhida;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.TipoDispositivo;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneDados;
import br.com.pelretra.mipethernet.view.cadastros.DispositivoPaneCadastro;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

import org.controlsfx.control.ToggleSwitch;

/**
 * Fields used below but not declared here, such as tabela, itens, txtBuscar, infoRegistro,
 * paneFormulario and the column references, are inherited from BasePaneDados.
 */
public class DispositivoPaneDados extends BasePaneDados<DispositivoEntity> {

    /**
     * Created on first use by getController, so the search, delete, trigger and two-output checks
     * all share one controller.
     */
    private DispositivoController dispositivoController;
    /**
     * The user whose device access is being edited. It stays null when the no-argument constructor
     * is used, and the status cells, the switches and alterarPermissaoDispositivo read it when
     * they run.
     */
    private UsuarioEntity usuario;

    /**
     * Sets up the action options and loads the list at once; carregarItens can run before any
     * search text exists, and acaoBotaoBuscar then searches with an empty string.
     */
    public DispositivoPaneDados() {
        criarOpcaoPaneAcoes(true, false);
        carregarItens();
    }

    /**
     * The user is stored before carregarItens runs, so the user is already set by the time any
     * cell reads it.
     */
    public DispositivoPaneDados(UsuarioEntity usuario, boolean isEdicao) {
        super(true, isEdicao);
        this.usuario = usuario;
        carregarItens();
    }

    @Override
    protected String getTitulo() {
        return StringsSistema.getString("PELRETRA_DISPOSITIVOS");
    }

    @Override
    protected String getDescricao() {
        // The user mode and the register mode each use their own description key.
        return isAddUsuario ? StringsSistema.getString("PELRETRA_DISPOSITIVOS_USUARIO_DESCRICAO") : StringsSistema.getString("PELRETRA_DISPOSITIVOS_DESCRICAO");
    }

    @Override
    protected String getBreadCrumb() {
        // The user mode has no breadcrumb; the register mode shows the section path joined with "
        // > ".
        return isAddUsuario ? ""
                : StringsSistema.getString("PELRETRA_CADASTROS") + " > " + StringsSistema.getString("PELRETRA_DISPOSITIVOS");
    }

    @Override
    protected void carregarItens() {
        // Loading is the same as running the search with whatever text the search field holds.
        acaoBotaoBuscar();
    }

    @Override
    protected void criarColunasTabelas() {
        // Columns are added in this order: name, type, then status in user mode or version in
        // register mode, and actions last. The same coluna reference is reused for the name and
        // the version columns.
        coluna = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_NOME"));
        coluna.setCellValueFactory(new PropertyValueFactory<>("nome"));
        tabela.getColumns().add(coluna);

        // The type column has no value factory; criarFactoryTipo's cells read the type straight
        // from the row entity.
        colunaTipo = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_TIPO_DISPOSITIVO"));
        criarFactoryTipo();
        tabela.getColumns().add(colunaTipo);

        if (isAddUsuario) {
            colunaStatus = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_STATUS_ACESSO"));
            criarFactoryStatus();
            tabela.getColumns().add(colunaStatus);
        } else {

            coluna = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_VERSAO"));
            coluna.setCellValueFactory(new PropertyValueFactory<>("versao"));
            tabela.getColumns().add(coluna);
        }

        colunaBotoes = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_ACOES"));
        // The action cells ignore this value and fetch their row entity by index; sorting is
        // turned off because the column holds only buttons.
        colunaBotoes.setCellValueFactory(new PropertyValueFactory<>("acoes"));
        colunaBotoes.setSortable(false);
        criarFactoryBotoes();
        tabela.getColumns().add(colunaBotoes);
    }

    @Override
    protected void acaoBotaoEditar(DispositivoEntity dispositivo) {
        // Opens the registration pane on the existing entity, so the edit works on that same
        // object.
        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new DispositivoPaneCadastro(dispositivo));
    }

    @Override
    protected void acaoBotaoApagar(DispositivoEntity dispositivo) {
        // The wait modal is registered before the task starts and is shown by
        // ObjetosGlobais.mostrarDialog at the end of this method. The handlers below then replace
        // it with a success or error dialog.
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
        Task<Boolean> task = new Task<Boolean>() {

            @Override
            protected Boolean call() throws Exception {
                return getController().apagar(dispositivo);
            }
        };

        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

            @Override
            public void handle(WorkerStateEvent event) {
                // The Boolean from the controller picks the dialog. The list is reloaded in both
                // cases, so a row removed by the delete disappears and a failed delete leaves the
                // table as it was.
                if ((boolean) task.getValue()) {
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
                // A cancelled or failed task prints the stored exception and shows the error
                // dialog, without reloading the list.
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

        // The controller call runs on a new thread so the JavaFX thread stays free. Task delivers
        // the succeeded, cancelled and failed events back on the JavaFX thread.
        new Thread(task).start();
        ObjetosGlobais.mostrarDialog();
    }

    @Override
    protected void acaoBotaoBuscar() {
        // The search runs on the calling thread. The text is trimmed and an absent field becomes
        // an empty filter; the result replaces itens, and the table gets a new observable list
        // built from it.
        itens = getController().buscarDispositivos(txtBuscar != null ? txtBuscar.getText().trim() : "");
        tabela.setItems(FXCollections.observableArrayList(itens));
        atualizarQuantidadeRegistros();
    }

    @Override
    protected void acaoBotaoCadastrar() {
        // Só abre o cadastro enquanto houver menos de 24 dispositivos
        if (itens.size() < ObjetosGlobais.LIMITE_CADASTRO_DISPOSITIVOS) {
            ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new DispositivoPaneCadastro(new DispositivoEntity()));
        }
    }

    @Override
    protected void atualizaTextoTabelaVazia() {
        // Both modes show the same "none found" text; the register mode adds ". " followed by a
        // hint to check the connection.
        if (isAddUsuario) {
            tabela.setPlaceholder(new Label(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA",
                    StringsSistema.getString("PELRETRA_NENHUM"), StringsSistema.getString("PELRETRA_DISPOSITIVO_MINUSCULO"),
                    StringsSistema.getString("PELRETRA_ENCONTRADO"))));

        } else {
            tabela.setPlaceholder(new Label(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA",
                    StringsSistema.getString("PELRETRA_NENHUM"), StringsSistema.getString("PELRETRA_DISPOSITIVO_MINUSCULO"),
                    StringsSistema.getString("PELRETRA_ENCONTRADO")) + ". " + StringsSistema.getString("PELRETRA_VERIFIQUE_CONEXAO")));
        }
    }

    @Override
    protected void criarPaneCabecalho() {
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), false);
        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }

    @Override
    protected void atualizarQuantidadeRegistros() {

        // Only the register mode updates the counter, with one of three forms. For 0 items it
        // shows the empty-table text. For 1 item it uses the singular key with "1". For 5 items it
        // uses the plural key with "5" and the plural nouns.
        if (!isAddUsuario) {
            if (itens.isEmpty()) {
                infoRegistro.setText(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA",
                        StringsSistema.getString("PELRETRA_NENHUM"), StringsSistema.getString("PELRETRA_DISPOSITIVO_MINUSCULO"),
                        StringsSistema.getString("PELRETRA_ENCONTRADO")));
            } else if (itens.size() == 1) {
                infoRegistro.setText(StringsSistema.getString("PELRETRA_INFO_REGISTRO", String
                        .valueOf(itens.size()), StringsSistema.getString("PELRETRA_DISPOSITIVO_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADO")));
            } else {
                infoRegistro.setText(StringsSistema.getString("PELRETRA_INFO_REGISTROS", String
                        .valueOf(itens.size()), StringsSistema.getString("PELRETRA_DISPOSITIVOS_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADOS")));

            }
        }

    }

    /**
     * Builds the action-cell factory for the current mode and installs it on colunaBotoes at the
     * end. alterarPermissaoDispositivo calls it again so the cells are rebuilt with the new
     * handlers.
     */
    private void criarFactoryBotoes() {
        Callback<TableColumn<DispositivoEntity, Void>, TableCell<DispositivoEntity, Void>> botoesFactory;

        if (isAddUsuario) {
            botoesFactory = new Callback<TableColumn<DispositivoEntity, Void>, TableCell<DispositivoEntity, Void>>() {
                @Override
                public TableCell<DispositivoEntity, Void> call(final TableColumn<DispositivoEntity, Void> param) {
                    final TableCell<DispositivoEntity, Void> celula = new TableCell<DispositivoEntity, Void>() {

                        // The switch belongs to the cell and is reused across updateItem calls, so
                        // each update resets its disabled and selected state and replaces its
                        // click handler.
                        private ToggleSwitch btnAlterar = new ToggleSwitch();

                        @Override
                        public void updateItem(Void item, boolean empty) {
                            super.updateItem(item, empty);
                            if (empty) {
                                setGraphic(null);
                            } else {

                                // Any MIP1000IP row gets a switch that is locked and turned on.
                                // For other rows, the switch state reflects whether the user's
                                // list holds the row's id.
                                if (getTableView().getItems().get(getIndex()).getTipoDispositivo() != TipoDispositivo.MIP1000IP) {
                                    boolean encontrado = false;
                                    btnAlterar.setDisable(false);
                                    btnAlterar.setSelected(false);

                                    // Membership is decided by comparing ids, not object identity,
                                    // because the user's list holds Dispositivo instances that
                                    // need not be the row entity.
                                    for (Dispositivo disp : getUsuario().getDispositivos()) {
                                        if (getTableView().getItems().get(getIndex()).getId().equals(disp.getId())) {
                                            encontrado = true;
                                            break;
                                        }
                                    }

                                    // The handler is chosen when the cell is drawn. A switch that
                                    // is on removes the device when clicked, and a switch that is
                                    // off adds it. Each change reinstalls the factories, so the
                                    // next click does the opposite.
                                    if (encontrado) {
                                        btnAlterar.setSelected(true);
                                        btnAlterar.setOnMouseClicked(new EventHandler<MouseEvent>() {

                                            @Override
                                            public void handle(MouseEvent event) {

                                                // Clears the global cancel flag and the connection's
                                                // cancelled-command flag, the latter only when a
                                                // live connection exists, so that a cancellation
                                                // left over from earlier cannot stop this action.
                                                if (ObjetosGlobais.isCancelarOperacao()) {
                                                    ObjetosGlobais.setCancelarOperacao(false);
                                                }

                                                if (ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado()) {
                                                    if (ObjetosGlobais.getConexao().isComandoCancelado()) {
                                                        ObjetosGlobais.getConexao().setComandoCancelado(false);
                                                    }
                                                }

                                                // The row is looked up by getIndex when the click
                                                // happens, so the action reaches the entity
                                                // currently shown in this reused cell.
                                                acaoBotaoRemover(getTableView().getItems().get(getIndex()));
                                            }
                                        });

                                    } else {
                                        btnAlterar.setSelected(false);
                                        btnAlterar.setOnMouseClicked(new EventHandler<MouseEvent>() {

                                            @Override
                                            public void handle(MouseEvent event) {

                                                if (ObjetosGlobais.isCancelarOperacao()) {
                                                    ObjetosGlobais.setCancelarOperacao(false);
                                                }

                                                if (ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado()) {
                                                    if (ObjetosGlobais.getConexao().isComandoCancelado()) {
                                                        ObjetosGlobais.getConexao().setComandoCancelado(false);
                                                    }
                                                }

                                                // Adding only changes the user's list in memory;
                                                // alterarPermissaoDispositivo makes no controller
                                                // call.
                                                acaoBotaoAdicionar(getTableView().getItems().get(getIndex()));
                                            }
                                        });

                                    }
                                } else {
                                    btnAlterar.setDisable(true);
                                    btnAlterar.setSelected(true);
                                }
                                // MIP1000IP rows also reach this point, so every non-empty row
                                // shows its switch.
                                HBox pane = ComponentesFactory.criarPaneHorizontal(btnAlterar);
                                setGraphic(pane);
                            }
                        }
                    };

                    return celula;
                }
            };

        } else {
            botoesFactory = new Callback<TableColumn<DispositivoEntity, Void>, TableCell<DispositivoEntity, Void>>() {
                @Override
                public TableCell<DispositivoEntity, Void> call(final TableColumn<DispositivoEntity, Void> param) {
                    final TableCell<DispositivoEntity, Void> celula = new TableCell<DispositivoEntity, Void>() {

                        // The four buttons are created once per cell and reused. Each update
                        // resets their tooltips, handlers and disabled state from the row it now
                        // shows.
                        private final Button botaoEditar = ComponentesFactory.criarBotaoComIcone(ComponentesFactory.ImagemIcone.IMAGEM_EDITAR);
                        private final Button botaoExcluir = ComponentesFactory.criarBotaoComIcone(ComponentesFactory.ImagemIcone.IMAGEM_EXCLUIR);
                        private final Button botaoAcionamento1 = ComponentesFactory.criarBotaoComIcone(ComponentesFactory.ImagemIcone.IMAGEM_ACIONAMENTO);
                        private final Button botaoAcionamento2 = ComponentesFactory.criarBotaoComIcone(ComponentesFactory.ImagemIcone.IMAGEM_ACIONAMENTO);

                        @Override
                        public void updateItem(Void item, boolean empty) {
                            super.updateItem(item, empty);
                            if (empty) {
                                setGraphic(null);
                            } else {
                                // Recomputed on every update because a reused cell can move to a
                                // row of another type.
                                boolean is2Acionamentos = false;
                                botaoEditar.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_BTN_EDITAR_TOOLTIP")));
                                botaoEditar.setOnMouseClicked(new EventHandler<MouseEvent>() {

                                    @Override
                                    public void handle(MouseEvent event) {

                                        if (ObjetosGlobais.isCancelarOperacao()) {
                                            ObjetosGlobais.setCancelarOperacao(false);
                                        }

                                        if (ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado()) {
                                            if (ObjetosGlobais.getConexao().isComandoCancelado()) {
                                                ObjetosGlobais.getConexao().setComandoCancelado(false);
                                            }
                                        }

                                        acaoBotaoEditar(getTableView().getItems().get(getIndex()));
                                    }
                                });

                                // Edit is enabled only when connected, the connection has a
                                // condominium with an id, and the row's id is not 1. Because of
                                // short-circuit evaluation, getConexao is not read when
                                // isConectado is false.
                                if (ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().getCondominio() != null
                                        && ObjetosGlobais.getConexao().getCondominio().getId() != null
                                        && !getTableView().getItems().get(getIndex()).getId().equals(Long.valueOf("1"))) {
                                    botaoEditar.setDisable(false);
                                } else {
                                    botaoEditar.setDisable(true);
                                }

                                // REMOTE rows skip the trigger buttons entirely. For other types
                                // the controller decides whether a second output exists.
                                if (!getTableView().getItems().get(getIndex()).getTipoDispositivo().equals(TipoDispositivo.REMOTE)) {

                                    if (getController().isDispositivo2Acionamentos(getTableView().getItems().get(getIndex()).getTipoDispositivo(), true)) {
                                        is2Acionamentos = true;
                                    }

                                    if (ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().getCondominio() != null
                                            && ObjetosGlobais.getConexao().getCondominio().getId() != null) {

                                        // The tooltip shows the row's own output name when that
                                        // name is set and not empty. For example "Portão" stays
                                        // "Portão", while null or "" falls back to the localized
                                        // key "PELRETRA_SAIDA_1".
                                        botaoAcionamento1.setTooltip(ComponentesFactory.criarToolTip(getTableView().getItems().get(getIndex()).getNomeSaidaUm() != null
                                                && !getTableView().getItems().get(getIndex()).getNomeSaidaUm().isEmpty()
                                                ? getTableView().getItems().get(getIndex()).getNomeSaidaUm()
                                                : StringsSistema.getString("PELRETRA_" + SaidaEscolhida.SAIDA_1.name())));

                                        botaoAcionamento1.setDisable(false);
                                        botaoAcionamento1.setOnMouseClicked(new EventHandler<MouseEvent>() {

                                            @Override
                                            public void handle(MouseEvent event) {

                                                if (ObjetosGlobais.isCancelarOperacao()) {
                                                    ObjetosGlobais.setCancelarOperacao(false);
                                                }

                                                if (ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado()) {
                                                    if (ObjetosGlobais.getConexao().isComandoCancelado()) {
                                                        ObjetosGlobais.getConexao().setComandoCancelado(false);
                                                    }
                                                }

                                                // The chosen output is written onto the entity
                                                // before it goes to acaoBotaoAcionamento, so the
                                                // controller receives the output choice inside the
                                                // entity.
                                                getTableView().getItems().get(getIndex()).setSaidaEscolhida(SaidaEscolhida.SAIDA_1);
                                                acaoBotaoAcionamento(getTableView().getItems().get(getIndex()));
                                            }
                                        });

                                        if (is2Acionamentos) {
                                            botaoAcionamento2.setTooltip(ComponentesFactory.criarToolTip(getTableView().getItems().get(getIndex()).getNomeSaidaDois() != null
                                                    && !getTableView().getItems().get(getIndex()).getNomeSaidaDois().isEmpty()
                                                    ? getTableView().getItems().get(getIndex()).getNomeSaidaDois()
                                                    : StringsSistema.getString("PELRETRA_" + SaidaEscolhida.SAIDA_2.name())));
                                            botaoAcionamento2.setDisable(false);
                                            botaoAcionamento2.setOnMouseClicked(new EventHandler<MouseEvent>() {

                                                @Override
                                                public void handle(MouseEvent event) {

                                                    if (ObjetosGlobais.isCancelarOperacao()) {
                                                        ObjetosGlobais.setCancelarOperacao(false);
                                                    }

                                                    if (ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado()) {
                                                        if (ObjetosGlobais.getConexao().isComandoCancelado()) {
                                                            ObjetosGlobais.getConexao().setComandoCancelado(false);
                                                        }
                                                    }

                                                    // Same as output one but selects SAIDA_2, which is
                                                    // offered only when is2Acionamentos is true.
                                                    getTableView().getItems().get(getIndex()).setSaidaEscolhida(SaidaEscolhida.SAIDA_2);
                                                    acaoBotaoAcionamento(getTableView().getItems().get(getIndex()));
                                                }
                                            });
                                        }
                                    } else {
                                        // Without a usable connection the trigger buttons get
                                        // generic output tooltips and are disabled, and their old
                                        // handlers stay in place but cannot fire.
                                        botaoAcionamento1.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_" + SaidaEscolhida.SAIDA_1.name())));
                                        botaoAcionamento1.setDisable(true);

                                        if (is2Acionamentos) {
                                            botaoAcionamento2.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_" + SaidaEscolhida.SAIDA_2.name())));
                                            botaoAcionamento2.setDisable(true);
                                        }
                                    }

                                }

                                botaoExcluir.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_BTN_EXCLUIR_TOOLTIP")));
                                botaoExcluir.setOnMouseClicked(new EventHandler<MouseEvent>() {

                                    @Override
                                    public void handle(MouseEvent event) {

                                        if (ObjetosGlobais.isCancelarOperacao()) {
                                            ObjetosGlobais.setCancelarOperacao(false);
                                        }

                                        if (ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado()) {
                                            if (ObjetosGlobais.getConexao().isComandoCancelado()) {
                                                ObjetosGlobais.getConexao().setComandoCancelado(false);
                                            }
                                        }

                                        // Delete first asks for confirmation. Only OK runs
                                        // acaoBotaoApagar, after the dialog's own OK handling, and
                                        // acaoBotaoApagar then replaces the global modal with the
                                        // wait dialog.
                                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO,
                                                StringsSistema.getString("PELRETRA_EXCLUIR_DISPOSITIVO")) {

                                            @Override
                                            protected void acaoBotaoOk() {
                                                super.acaoBotaoOk();
                                                acaoBotaoApagar(getTableView().getItems().get(getIndex()));
                                            }

                                        }).mostrarDialog();
                                    }
                                });

                                // Uses the same rule as the edit button, including the exclusion
                                // of the row with id 1, here written with longValue.
                                if (ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().getCondominio() != null
                                        && ObjetosGlobais.getConexao().getCondominio().getId() != null
                                        && getTableView().getItems().get(getIndex()).getId().longValue() != 1L) {
                                    botaoExcluir.setDisable(false);
                                } else {
                                    botaoExcluir.setDisable(true);
                                }

                                // REMOTE rows show only the edit and delete buttons. Other rows show
                                // edit, one or two trigger buttons matching is2Acionamentos, and
                                // delete.
                                if (!getTableView().getItems().get(getIndex()).getTipoDispositivo().equals(TipoDispositivo.REMOTE)) {
                                    if (is2Acionamentos) {
                                        // Buttons are added in the order edit, output one, output
                                        // two, delete, aligned left.
                                        HBox pane = ComponentesFactory.criarPaneHorizontal(Pos.CENTER_LEFT, botaoEditar, botaoAcionamento1, botaoAcionamento2, botaoExcluir);
                                        setGraphic(pane);
                                    } else {
                                        HBox pane = ComponentesFactory.criarPaneHorizontal(Pos.CENTER_LEFT, botaoEditar, botaoAcionamento1, botaoExcluir);
                                        setGraphic(pane);
                                    }
                                } else {
                                    // REMOTE rows fall through to this branch.
                                    HBox pane = ComponentesFactory.criarPaneHorizontal(Pos.CENTER_LEFT, botaoEditar, botaoExcluir);
                                    setGraphic(pane);
                                }

                            }
                        }
                    };

                    return celula;
                }
            };
        }

        colunaBotoes.setCellFactory(botoesFactory);
    }

    /**
     * Shows each row's type as a localized label under the key "PELRETRA_" plus the type's
     * toString, taken from the row entity rather than the cell value. For example, a toString of
     * MIP1000IP gives "PELRETRA_MIP1000IP".
     */
    public void criarFactoryTipo() {
        Callback<TableColumn<DispositivoEntity, String>, TableCell<DispositivoEntity, String>> stringFactory;
        stringFactory = new Callback<TableColumn<DispositivoEntity, String>, TableCell<DispositivoEntity, String>>() {
            @Override
            public TableCell<DispositivoEntity, String> call(final TableColumn<DispositivoEntity, String> param) {
                final TableCell<DispositivoEntity, String> celula = new TableCell<DispositivoEntity, String>() {

                    private Label lblTipo;

                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        if (empty) {
                            setGraphic(null);
                        } else {
                            // A new label is built on every update, so no label is shared between
                            // rows.
                            lblTipo = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_"
                                    + getTableView().getItems().get(getIndex()).getTipoDispositivo().toString()));
                            setGraphic(lblTipo);
                        }
                    }

                };
                return celula;
            }

        };
        colunaTipo.setCellFactory(stringFactory);
    }

    /**
     * Only used in user mode, because colunaStatus is created only there. It is installed at
     * creation and again after every permission change.
     */
    public void criarFactoryStatus() {
        Callback<TableColumn<DispositivoEntity, String>, TableCell<DispositivoEntity, String>> stringFactory;
        stringFactory = new Callback<TableColumn<DispositivoEntity, String>, TableCell<DispositivoEntity, String>>() {
            @Override
            public TableCell<DispositivoEntity, String> call(final TableColumn<DispositivoEntity, String> param) {
                final TableCell<DispositivoEntity, String> celula = new TableCell<DispositivoEntity, String>() {
                    private Label lblStatus;

                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        if (empty) {
                            lblStatus = null;
                            setGraphic(lblStatus);
                        } else {
                            // The row with id 1 whose type is MIP1000IP always shows access
                            // granted, whatever the user's list holds.
                            if (getTableView().getItems().get(getIndex()).getId().equals(Long.valueOf("1"))
                                    && getTableView().getItems().get(getIndex()).getTipoDispositivo() == TipoDispositivo.MIP1000IP) {
                                lblStatus = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_ACESSO_LIBERADO"));
                            } else {

                                boolean encontrado = false;

                                // A null or empty list of user devices leaves encontrado false, so
                                // the row shows access blocked.
                                if (getUsuario().getDispositivos() != null && getUsuario().getDispositivos().size() > 0) {

                                    for (Dispositivo disp : getUsuario().getDispositivos()) {
                                        if (getTableView().getItems().get(getIndex()).getId().equals(disp.getId())) {
                                            encontrado = true;
                                            break;
                                        }
                                    }
                                }

                                if (encontrado) {
                                    lblStatus = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_ACESSO_LIBERADO"));
                                } else {
                                    lblStatus = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_ACESSO_BLOQUEADO"));
                                }
                            }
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
     * Package-private so the anonymous cell classes can read the current user at render time.
     */
    final UsuarioEntity getUsuario() {
        return usuario;
    }

    /**
     * Wrapper that chooses the remove path.
     */
    final void acaoBotaoRemover(DispositivoEntity dispositivo) {
        alterarPermissaoDispositivo(dispositivo, true);
    }

    /**
     * Wrapper that chooses the add path.
     */
    final void acaoBotaoAdicionar(DispositivoEntity dispositivo) {
        alterarPermissaoDispositivo(dispositivo, false);
    }

    /**
     * Edits only the in-memory list of user devices and never calls the controller. Removal
     * deletes the first entry with the same id, and removing an id that is not in the list leaves
     * the list unchanged. Adding inserts the row entity itself, and only when no entry has its id,
     * so the same device is never added twice.
     */
    private void alterarPermissaoDispositivo(DispositivoEntity dispositivo, boolean remover) {

        if (remover) {
            Dispositivo disp1 = null;
            for (Dispositivo disp : this.usuario.getDispositivos()) {
                // The matching entry is removed after the loop ends, so the list is not modified
                // while it is being iterated.
                if (disp.getId().equals(dispositivo.getId())) {
                    disp1 = disp;
                    break;
                }
            }
            if (disp1 != null) {
                this.usuario.getDispositivos().remove(disp1);
            }
        } else {

            boolean encontrado = false;

            for (Dispositivo disp : this.usuario.getDispositivos()) {
                if (disp.getId().equals(dispositivo.getId())) {
                    encontrado = true;
                    break;
                }
            }

            if (!encontrado) {
                this.usuario.getDispositivos().add(dispositivo);
            }
        }

        // Installing the status and action cell factories again rebuilds the status cells and the
        // switches so they show the new permission and take the matching action. This relies on
        // colunaStatus, which exists only when isAddUsuario is true.
        criarFactoryStatus();
        criarFactoryBotoes();
    }

    /**
     * Returns null when there is no user. A null or empty user list is replaced by a new
     * ArrayList, so callers with a user always get a list they can add to.
     */
    public List<? extends Dispositivo> getDispositivos() {
        if (this.usuario == null) {
            return null;
        } else if (this.usuario.getDispositivos() == null || this.usuario.getDispositivos().isEmpty()) {
            this.usuario.setDispositivos(new ArrayList<>());
        }
        return this.usuario.getDispositivos();
    }

    @Override
    protected DispositivoController getController() {
        // Created on first use and reused for every later call.
        if (dispositivoController == null) {
            dispositivoController = new DispositivoController();
        }
        return dispositivoController;
    }

    /**
     * Public entry point for other views to reload the table through the same search path.
     */
    public void atualizaLista() {
        carregarItens();
    }

    @Override
    protected void acaoBotaoExcluir() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void acaoBotaoExcluirTodos() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Triggers the output stored in the entity. It follows the same pattern as acaoBotaoApagar:
     * register the wait modal, run the controller on a new thread, then show it.
     */
    final void acaoBotaoAcionamento(DispositivoEntity dispositivo) {
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
        Task<Integer> task = new Task<Integer>() {

            @Override
            protected Integer call() throws Exception {
                int retorno = 25;
                // The controller result is reduced to its getRetorno code, which the succeeded
                // handler checks.
                retorno = getController().acionarSaidaDispositivo(dispositivo).getRetorno();
                return retorno;
            }
        };

        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

            @Override
            public void handle(WorkerStateEvent event) {
                // Os retornos 10 e 25 não são tratados como erro
                if (task.getValue() == 10 || task.getValue() == 25) {
                    // For these codes the wait dialog is just closed and no success dialog is
                    // shown; any other code shows the error dialog.
                    ObjetosGlobais.fecharModalDialog();
                } else {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
            }
        });

        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {

            @Override
            public void handle(WorkerStateEvent event) {
                // A cancelled or failed task prints the stored exception and shows the error
                // dialog; the list is not reloaded after a trigger.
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

        // The controller call runs on a new thread so the JavaFX thread stays free, and
        // ObjetosGlobais.mostrarDialog then shows the wait modal registered at the top of this
        // method.
        new Thread(task).start();
        ObjetosGlobais.mostrarDialog();
    }
}
