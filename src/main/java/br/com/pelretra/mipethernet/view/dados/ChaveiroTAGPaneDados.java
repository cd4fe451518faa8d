/*
 * Lists key-tag records (chaveiros) in a table with edit and delete buttons, working in two modes
 * chosen by isAddUsuario: a standalone screen that reads and deletes through
 * ChaveiroTAGController, or a panel inside a user form that shows and edits only the tags held in
 * usuario's own list. Every reload goes through carregarItens, which delegates to acaoBotaoBuscar;
 * deletes and reloads run after a confirmation ModalDialog. Deletes against the controller run in
 * a JavaFX Task on a new Thread, with a waiting dialog shown meanwhile. The Task's success, cancel
 * and failure handlers then replace it with a success or error dialog and, on success, reload the
 * list. Edit and create either swap a ChaveiroTAGPaneCadastro into the user form's grid row or
 * hand it to the main view.
 */
package br.com.pelretra.mipethernet.view.dados;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.ChaveiroTAGController;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneDados;
import br.com.pelretra.mipethernet.view.cadastros.ChaveiroTAGPaneCadastro;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

public class ChaveiroTAGPaneDados extends BasePaneDados<ChaveiroTAGEntity> {

    /**
     * Created lazily by getController(), so one controller instance serves every search and delete
     * of this pane.
     */
    private ChaveiroTAGController chaveiroController;

    /**
     * Owner of the tag list in user-form mode; getChaveirosAtivos and removeChaveiro read and
     * change this user's list directly, not the controller.
     */
    private UsuarioEntity usuario;

    private ChaveiroTAGPaneCadastro paneCadastro;

    /**
     * Grid of the enclosing user form; the edit and create actions swap the tag form into its row
     * indiceGrid.
     */
    private GridPane paneFormularioUsuario;

    /**
     * Buttons of the enclosing user form: shown when this list is built, hidden while a tag form
     * replaces it in getPaneCadastro.
     */
    private Node botoesUsuario;

    private int indiceGrid;

    public ChaveiroTAGPaneDados() {

        // The flags passed to criarOpcaoPaneAcoes are handled by the base class; the exclusion
        // build only adds a fourth flag.
        if (ObjetosGlobais.isVersaoExclusao()) {
            criarOpcaoPaneAcoes(true, true, true, true);
        } else {
            criarOpcaoPaneAcoes(true, true);
        }

        //Carrega os itens
        carregarItens();

    }

    /**
     * Constructor for user-form mode: usuario is the owner whose tags are listed, and the grid,
     * row index and button node are where the tag form is later placed.
     */
    public ChaveiroTAGPaneDados(UsuarioEntity usuario,
                                boolean isEdicao, GridPane paneFormularioUsuario,
                                int indiceGrid, Node botoesUsuario) {

        // The isAddUsuario checks in this class decide which mode a pane runs in; the shown code
        // sets isAddUsuario only through the base class.
        super(true, isEdicao);

        // usuario must be set before carregarItens below, because the listing in this mode
        // iterates usuario.getChaveiros().
        this.usuario = usuario;

        if (ObjetosGlobais.isVersaoExclusao()) {
            criarOpcaoPaneAcoes(true, true, false, true);
        } else {
            criarOpcaoPaneAcoes(true, true, false);
        }

        // The grid fields are assigned after this call; that order holds because loading only
        // reads usuario, not the grid fields.
        carregarItens();

        this.indiceGrid = indiceGrid;
        this.paneFormularioUsuario = paneFormularioUsuario;
        this.botoesUsuario = botoesUsuario;
        // botoesUsuario must not be null here, or construction throws.
        this.botoesUsuario.setVisible(true);

    }

    @Override
    protected void criarColunasTabelas() {

        // The first column depends on the mode: the standalone list shows the owner's name, the
        // user-form list shows the tag code in hex instead.
        if (!this.isAddUsuario) {
            coluna = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_NOME_PROPRIETARIO"));
            criarFactoryVeiculo(4, ChaveiroTAGEntity.class);
            tabela.getColumns().add(coluna);
        } else {
            coluna = new TableColumn(StringsSistema.getString("PELRETRA_CODIGO"));
            criarFactoryCodigo();
            tabela.getColumns().add(coluna);
        }

        // The number given to criarFactoryVeiculo goes with each header; on-screen order follows
        // the add calls, so index 0 (color) ends up last.
        coluna = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_VEICULO_MARCA"));
        criarFactoryVeiculo(1, ChaveiroTAGEntity.class);
        tabela.getColumns().add(coluna);

        coluna = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_VEICULO_MODELO"));
        criarFactoryVeiculo(2, ChaveiroTAGEntity.class);
        tabela.getColumns().add(coluna);

        coluna = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_VEICULO_PLACA"));
        criarFactoryVeiculo(3, ChaveiroTAGEntity.class);
        tabela.getColumns().add(coluna);

        coluna = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_VEICULO_COR"));
        criarFactoryVeiculo(0, ChaveiroTAGEntity.class);
        tabela.getColumns().add(coluna);

        //Botões
        colunaBotoes = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_ACOES"));
        // Cells of this column carry no data (Void); the cell factory uses only the empty flag and
        // reads the row object by index.
        colunaBotoes.setCellValueFactory(new PropertyValueFactory<ChaveiroTAGEntity, Void>("acoes"));
        colunaBotoes.setSortable(false);
        criarFactoryBotoes();
        tabela.getColumns().add(colunaBotoes);

    }

    @Override
    protected String getTitulo() {
        return StringsSistema.getString("PELRETRA_CHAVEIROS");
    }

    @Override
    protected String getDescricao() {
        return isAddUsuario ? StringsSistema.getString("PELRETRA_CHAVEIROS_USUARIO_DESCRICAO") :
                StringsSistema.getString("PELRETRA_CHAVEIROS_DESCRICAO");
    }

    /**
     * Inside a user form the breadcrumb is empty; the standalone screen shows "Cadastros >
     * Chaveiros".
     */
    @Override
    protected String getBreadCrumb() {
        return isAddUsuario ? "" : StringsSistema.getString("PELRETRA_CADASTROS") +
                " > " + StringsSistema.getString("PELRETRA_CHAVEIROS");
    }

    /**
     * A reload is a search with the current filter, so every refresh path (after delete,
     * atualizaLista) shares the mode rules of acaoBotaoBuscar.
     */
    @Override
    protected void carregarItens() {
        acaoBotaoBuscar();
    }

    /**
     * In user-form mode the tag form replaces this list inside the user form; otherwise it becomes
     * the main view content.
     */
    @Override
    protected void acaoBotaoEditar(ChaveiroTAGEntity chaveiro) {
        if (isAddUsuario) {
            // Removes the child at list position indiceGrid and adds the form at grid row
            // indiceGrid, so it relies on that child being the one placed in that row.
            paneFormularioUsuario.getChildren().remove(indiceGrid);
            paneFormularioUsuario.add(getPaneCadastro(chaveiro), 0, indiceGrid);
        } else {
            ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(getPaneCadastro(chaveiro));
        }
    }

    /**
     * Both modes ask for confirmation first; only the standalone mode deletes through the
     * controller, while the user-form mode only changes usuario's list in memory.
     */
    @Override
    protected void acaoBotaoApagar(ChaveiroTAGEntity chaveiro) {
        if (isAddUsuario) {
            //Caso esteja na tela de Usuario
            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                    TipoModalEnum.MODAL_CONFIRMACAO,
                    StringsSistema.getString("PELRETRA_MENSAGEM_CONFIRMACAO_PADRAO"),
                    StringsSistema.getString("PELRETRA_MENSAGEM_REALIZAR_USUARIO")) {
                @Override
                protected void acaoBotaoOk() {
                    super.acaoBotaoOk();
                    // Runs after the dialog's own OK handling, so the confirmation is handled
                    // before the removal starts.
                    removeChaveiro(chaveiro);
                }
            }).mostrarDialog();
        } else {
            //Caso não esteja na tela de Usuario
            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                    TipoModalEnum.MODAL_CONFIRMACAO,
                    StringsSistema.getString("PELRETRA_EXCLUIR_CHAVEIRO")){

                @Override
                protected void acaoBotaoOk() {
                    // The waiting dialog is stored globally before the thread starts and shown
                    // after it, so the result handlers can replace it.
                    super.acaoBotaoOk();

                    //Mostra modal aguarde
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

                    //Task responsavel pela a remoção do chaveiro
                    Task<Boolean> task = new Task<Boolean>() {
                        @Override
                        protected Boolean call() throws Exception {
                            // Runs on the new thread; the Boolean from apagar decides between the
                            // success and error dialogs.
                            return getController().apagar(chaveiro);
                        }
                    };

                    //Define o evento que ocorre ao finalizar
                    task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                        @Override
                        public void handle(WorkerStateEvent event) {
                            // Handlers of a JavaFX Task run on the FX application thread, so
                            // updating dialogs and the table here is allowed.
                            if (task.getValue()) {
                                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
                            } else {
                                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                            }
                            //Atualiza a lista de chaveiros
                            carregarItens();
                        }
                    });

                    //Define o evento que ocorre em caso de cancelamento
                    task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
                        @Override
                        public void handle(WorkerStateEvent event) {
                            event.getSource().getException().printStackTrace();
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                        }
                    });

                    //Define o evento que ocorre em caso de falha
                    task.setOnFailed(new EventHandler<WorkerStateEvent>() {
                        @Override
                        public void handle(WorkerStateEvent event) {
                            event.getSource().getException().printStackTrace();
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                        }
                    });

                    // The thread is started before mostrarDialog so the delete runs while the
                    // waiting dialog is on screen.
                    new Thread(task).start();
                    ObjetosGlobais.mostrarDialog();

                }

            }).mostrarDialog();

        }
    }

    /**
     * Método responsavel por remover um chaveiro
     */
    private void removeChaveiro(ChaveiroTAGEntity chaveiro) {

        // In user-form mode a tag already saved (has an id) is only marked INATIVO, while a tag
        // never saved is removed from the list. Example: list [A(id 5), B(no id, codigo 31)];
        // deleting B matches by codigo and removes it, deleting A sets A to INATIVO and keeps it.
        if (isAddUsuario) {
            //Mostra o modal aguarde
            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
            Task<Void> task = new Task<Void>() {
                @Override
                protected Void call() throws Exception {
                    // The list is changed inside a for-each, so each change is followed by break
                    // to stop iteration before the next step of the loop.
                    for (ChaveiroTAGEntity chav : usuario.getChaveiros()) {
                        //Inativa ou remove o chaveiro da lista de chaveiros do usuario
                        if (chaveiro.getId() != null) {
                            // Saved tags match by id.
                            if (Objects.equals(chaveiro.getId(), chav.getId())) {
                                // The matching entry stays in the list with status INATIVO;
                                // getChaveirosAtivos then leaves it out of the table.
                                usuario.getChaveiros().get(usuario.getChaveiros().indexOf(chav))
                                       .setStatus(StatusSistema.INATIVO);
                                break;
                            }
                        } else if (chaveiro.getCodigo() == null) {
                            // With neither id nor codigo there is no key to compare, so only the
                            // same object instance matches.
                            if (chav == chaveiro) {
                                usuario.getChaveiros().remove(usuario.getChaveiros().indexOf(chav));
                                break;
                            }
                        } else if (Objects.equals(chaveiro.getCodigo(), chav.getCodigo())) {
                            // A tag with a codigo but no id matches any entry with an equal
                            // codigo; the first one found is removed.
                            usuario.getChaveiros().remove(usuario.getChaveiros().indexOf(chav));
                            break;
                        }
                    }
                    return null;
                }
            };

            // The reload after success reads the changed list again, so an INATIVO or removed tag
            // drops out of the table.
            task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                @Override
                public void handle(WorkerStateEvent event) {

                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
                    //Atualiza a lista de chaveiros após a exclusão
                    carregarItens();

                }
            });

            task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
                @Override
                public void handle(WorkerStateEvent event) {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
            });

            task.setOnFailed(new EventHandler<WorkerStateEvent>() {
                @Override
                public void handle(WorkerStateEvent event) {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
            });

            // The list change runs on the new thread while the waiting dialog shown next is on
            // screen.
            new Thread(task).start();
            ObjetosGlobais.mostrarDialog();
        } else {

            //Mostra modal aguarda e cria a task para apagar
            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

            Task<Boolean> task = new Task<Boolean>() {
                @Override
                protected Boolean call() throws Exception {
                    // Same controller delete as the standalone branch of acaoBotaoApagar.
                    return getController().apagar(chaveiro);
                }
            };

            //Define o evento que ocorre ao finalizar
            task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                @Override
                public void handle(WorkerStateEvent event) {
                    // The Boolean from apagar picks the success or error dialog; the list is
                    // reloaded in both cases.
                    if (task.getValue()) {
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
                    } else {
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                    }
                    //Atualiza a lista de chaveiros
                    carregarItens();
                }
            });

            //Define o evento que ocorre em caso de cancelamento
            task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
                @Override
                public void handle(WorkerStateEvent event) {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
            });

            //Define o evento que ocorre em caso de falha
            task.setOnFailed(new EventHandler<WorkerStateEvent>() {
                @Override
                public void handle(WorkerStateEvent event) {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
            });

            new Thread(task).start();
            ObjetosGlobais.mostrarDialog();

        }

    }

    @Override
    protected void acaoBotaoBuscar() {

        // User-form mode lists only ATIVO tags of usuario and does not update the record count.
        if (isAddUsuario) {
            itens = getChaveirosAtivos();
            tabela.setItems(FXCollections.observableArrayList(itens));
        } else {
            // The filter text is trimmed; when txtBuscar is null the search runs with an empty
            // filter.
            itens = getController().buscarChaveiros((txtBuscar != null ? txtBuscar.getText().trim() : ""));
            tabela.setItems(FXCollections.observableArrayList(itens));

            atualizarQuantidadeRegistros();
        }

    }

    /**
     * A new tag form is opened only while the total tag count, taken from a search with an empty
     * filter, is below LIMITE_CADASTRO_CHAVEIROS_TAG.
     */
    @Override
    protected void acaoBotaoCadastrar() {

        // The 4000 limit is checked against a search with an empty filter, so it counts every
        // tag and not only the listed ones. With 4000 tags, the error dialog is shown instead of
        // a form.
        if (getController().buscarChaveiros("").size() >= ObjetosGlobais.LIMITE_CADASTRO_CHAVEIROS_TAG) {
            // At or over the limit an error dialog naming the resource is shown and no form is
            // opened.
            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
                    StringsSistema.getString("PELRETRA_LIMITE_RECURSO", StringsSistema.getString("PELRETRA_CHAVEIROS_MINUSCULO"))))
                    .mostrarDialog();
        } else if (ObjetosGlobais.isVersaoSincronismoOtimizado()) {
            // This branch only builds the form and keeps it in paneCadastro; it is tested before
            // isAddUsuario, so it wins in both modes.
            paneCadastro = new ChaveiroTAGPaneCadastro(new ChaveiroTAGEntity());
        } else if (isAddUsuario) {
            // Same row swap as in acaoBotaoEditar, here with an empty entity for a new tag.
            paneFormularioUsuario.getChildren().remove(indiceGrid);
            paneFormularioUsuario.add(getPaneCadastro(new ChaveiroTAGEntity()), 0, indiceGrid);
        } else {
            ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(getPaneCadastro(new ChaveiroTAGEntity()));
        }

    }

    @Override
    protected void atualizaTextoTabelaVazia() {

        if (isAddUsuario) {
            tabela.setPlaceholder(new Label(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA", StringsSistema.getString("PELRETRA_NENHUM"),
                    StringsSistema.getString("PELRETRA_CHAVEIRO_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADO"))));
        } else {
            // The standalone text adds a hint to check the connection, since its data comes from
            // the controller.
            tabela.setPlaceholder(new Label(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA", StringsSistema.getString("PELRETRA_NENHUM"),
                    StringsSistema.getString("PELRETRA_CHAVEIRO_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADO"))
                    + ". " + StringsSistema.getString("PELRETRA_VERIFIQUE_CONEXAO")));
        }

    }

    @Override
    protected void criarPaneCabecalho() {
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), false);
        // linhaFormulario++ places the header in the current row and moves the counter, so later
        // rows go below it.
        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }

    @Override
    protected void atualizarQuantidadeRegistros() {
        // Three texts by count: empty, singular (1) and plural. Example: 3 items uses
        // PELRETRA_INFO_REGISTROS with "3" and the plural words.
        if (itens.isEmpty()) {
            infoRegistro.setText(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA",
                    StringsSistema.getString("PELRETRA_NENHUM"), StringsSistema.getString("PELRETRA_CHAVEIRO_MINUSCULO"),
                    StringsSistema.getString("PELRETRA_ENCONTRADO")));
        } else if (itens.size() == 1) {
            infoRegistro.setText(StringsSistema.getString("PELRETRA_INFO_REGISTRO", String.valueOf(itens.size()),
                    StringsSistema.getString("PELRETRA_CHAVEIRO_MINUSCULO"),
                    StringsSistema.getString("PELRETRA_ENCONTRADO")));
        } else {
            infoRegistro.setText(StringsSistema.getString("PELRETRA_INFO_REGISTROS", String.valueOf(itens.size()),
                    StringsSistema.getString("PELRETRA_CHAVEIROS_MINUSCULO"),
                    StringsSistema.getString("PELRETRA_ENCONTRADOS")));
        }
    }

    /**
     * Método responsavel por criar os botões na tabela
     */
    private void criarFactoryBotoes() {
        // Each table cell builds its two buttons once; updateItem sets tooltips and handlers each
        // time the cell shows a row.
        Callback<TableColumn<ChaveiroTAGEntity, Void>, TableCell<ChaveiroTAGEntity, Void>> botoesFactory =
                new Callback<TableColumn<ChaveiroTAGEntity, Void>, TableCell<ChaveiroTAGEntity, Void>>() {
                    @Override
                    public TableCell<ChaveiroTAGEntity, Void> call(TableColumn<ChaveiroTAGEntity, Void> param) {

                        // The cell's Void item is ignored; the row object is read at click time
                        // with getIndex(), so it matches whatever row the cell shows then.
                        final TableCell<ChaveiroTAGEntity, Void> celula = new TableCell<ChaveiroTAGEntity, Void>() {
                            //Os botões
                            private final Button botaoEditar = ComponentesFactory.criarBotaoComIcone(ComponentesFactory.ImagemIcone.IMAGEM_EDITAR);
                            private final Button botaoExcluir = ComponentesFactory.criarBotaoComIcone(ComponentesFactory.ImagemIcone.IMAGEM_EXCLUIR);

                            @Override
                            public void updateItem(Void item, boolean empty) {
                                super.updateItem(item, empty);
                                // Empty cells (beyond the last row) show no buttons.
                                if (empty) {
                                    setGraphic(null);
                                } else {

                                    //Adiciona os tooltips e as ações nos botões
                                    botaoEditar.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_BTN_EDITAR_TOOLTIP")));
                                    // Each click first clears the global cancel flag and the
                                    // connection's cancelled-command flag, so a previous cancel
                                    // does not affect the new action.
                                    botaoEditar.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                        @Override
                                        public void handle(MouseEvent event) {

                                            //----------------
                                            //Cancelar Operação
                                            //----------------
                                            if (ObjetosGlobais.isCancelarOperacao()) {
                                                ObjetosGlobais.setCancelarOperacao(false);
                                            }

                                            //------------------------------------------
                                            //Verifica se já tem um comando cancelado
                                            //------------------------------------------
                                            if (ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().isComandoCancelado()) {
                                                // getConexao() is checked for null before it is
                                                // read, so this reset is skipped when there is no
                                                // connection.
                                                ObjetosGlobais.getConexao().setComandoCancelado(false);
                                            }

                                            //Realiza a ação
                                            acaoBotaoEditar(getTableView().getItems().get(getIndex()));
                                        }
                                    });

                                    // The delete button gets the same flag reset as the edit
                                    // button before calling acaoBotaoApagar.
                                    botaoExcluir.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_BTN_EXCLUIR_TOOLTIP")));
                                    botaoExcluir.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                        @Override
                                        public void handle(MouseEvent event) {

                                            //----------------
                                            //Cancelar Operação
                                            //----------------
                                            if (ObjetosGlobais.isCancelarOperacao()) {
                                                ObjetosGlobais.setCancelarOperacao(false);
                                            }

                                            //------------------------------------------
                                            //Verifica se já tem um comando cancelado
                                            //------------------------------------------
                                            if (ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().isComandoCancelado()) {
                                                ObjetosGlobais.getConexao().setComandoCancelado(false);
                                            }

                                            //Realiza a ação
                                            acaoBotaoApagar(getTableView().getItems().get(getIndex()));
                                        }
                                    });

                                    //Desabilita o botão excluir quando não está conectado a um condominio
                                    if (ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().getCondominio() != null
                                            && ObjetosGlobais.getConexao().getCondominio().getId() != null) {
                                        // Delete is enabled only when connected and the connection
                                        // has a condominio with an id; the checks run left to
                                        // right, so getConexao() is read only after isConectado()
                                        // is true.
                                        botaoExcluir.setDisable(false);
                                    } else {
                                        botaoExcluir.setDisable(true);
                                    }

                                    //Adiciona os botões ao controle
                                    HBox pane = ComponentesFactory.criarPaneHorizontal(1, botaoEditar, botaoExcluir);
                                    // Both buttons go into one horizontal pane with spacing 1.
                                    setGraphic(pane);

                                }
                            }
                        };


                        return celula;
                    }
                };
        // Installed after colunaBotoes was created in criarColunasTabelas.
        colunaBotoes.setCellFactory(botoesFactory);
    }

    /**
     * Public way for other views to reload this list.
     */
    public void atualizaLista() {
        carregarItens();
    }

    private ChaveiroTAGPaneCadastro getPaneCadastro() {
        return paneCadastro;
    }

    /**
     * Each call builds a new form and keeps it in paneCadastro.
     */
    private ChaveiroTAGPaneCadastro getPaneCadastro(ChaveiroTAGEntity chaveiro) {

        if (isAddUsuario) {
            // In user-form mode the user form's buttons are hidden while the tag form is shown,
            // and the grid, row and button node go to the form.
            botoesUsuario.setVisible(false);
            paneCadastro = new ChaveiroTAGPaneCadastro(chaveiro, isAddUsuario, getUsuario(), paneFormularioUsuario, indiceGrid, botoesUsuario);
        } else {
            paneCadastro = new ChaveiroTAGPaneCadastro(chaveiro);
        }

        return paneCadastro;
    }

    private UsuarioEntity getUsuario() {
        return usuario;
    }

    /**
     * Returns null when there is no usuario.
     */
    public List<ChaveiroTAGEntity> getChaveiros() {
        if (usuario == null) {
            return null;
        }

        //Caso esteja com lista nula ou vazia
        if (usuario.getChaveiros() == null || usuario.getChaveiros().isEmpty()) {
            // A null or empty list is replaced by a new ArrayList set on usuario, so for any user
            // the caller gets a non-null list that is the one stored in usuario.
            usuario.setChaveiros(new ArrayList<ChaveiroTAGEntity>());
        }

        return usuario.getChaveiros();
    }

    /**
     * Unlike getChaveiros, this does not guard usuario or its list; both must be non-null here.
     */
    public List<ChaveiroTAGEntity> getChaveirosAtivos() {

        // Cria um retorno temporário
        List<ChaveiroTAGEntity> retorno = new ArrayList<>();

        // Percorre toda a lista de chaveiros do usuário
        for (ChaveiroTAGEntity chaveiro : usuario.getChaveiros()) {
            // Se o chaveiro tiver status ATIVO
            if (chaveiro.getStatus() == StatusSistema.ATIVO) {
                // Adiciona à lista temporária
                retorno.add(chaveiro);
            }
        }

        // A new list holding the same entity objects; changing its membership does not change
        // usuario's list, but changing an entity does.
        return retorno;
    }

    @Override
    protected ChaveiroTAGController getController() {
        // Creates the controller on first use and reuses it afterwards.
        if (chaveiroController == null) {
            chaveiroController = new ChaveiroTAGController();
        }

        return chaveiroController;
    }

    /**
     * Cell factory for the code column in user-form mode: shows codigo in hexadecimal with a 0x
     * prefix.
     */
    private void criarFactoryCodigo() {
        Callback<TableColumn<ChaveiroTAGEntity, String>, TableCell<ChaveiroTAGEntity, String>> stringFactory =
                new Callback<TableColumn<ChaveiroTAGEntity, String>, TableCell<ChaveiroTAGEntity, String>>() {
                    @Override
                    public TableCell<ChaveiroTAGEntity, String> call(TableColumn<ChaveiroTAGEntity, String> param) {

                        // The cell's String item is ignored; the codigo is read from the row
                        // object by index.
                        final TableCell<ChaveiroTAGEntity, String> celula = new TableCell<ChaveiroTAGEntity, String>() {
                            private Label lblCelula;

                            @Override
                            public void updateItem(String item, boolean empty) {
                                super.updateItem(item, empty);
                                // Empty cells still get a blank label.
                                if (empty) {
                                    lblCelula = ComponentesFactory.criarCampoLabel("");
                                    setGraphic(lblCelula);
                                } else {
                                    if (getTableView().getItems().get(getIndex()).getCodigo() != null) {
                                        // Integer.toHexString gives lowercase digits, e.g. codigo
                                        // 255 shows as 0xff; a negative int shows its 32-bit two's
                                        // complement, e.g. -1 as 0xffffffff.
                                        lblCelula = ComponentesFactory.criarCampoLabel("0x" + Integer.toHexString(getTableView().getItems().get(getIndex()).getCodigo().intValue()));
                                        setGraphic(lblCelula);
                                    } else {
                                        lblCelula = ComponentesFactory.criarCampoLabel("");
                                    }
                                    // Covers the null-codigo case, which shows a blank label.
                                    setGraphic(lblCelula);
                                }
                            }
                        };
                        return celula;
                    }
                };
        coluna.setCellFactory(stringFactory);
    }

    /**
     * Asks for confirmation with the same text as the single delete; OK runs the delete of all
     * tags.
     */
    @Override
    protected void acaoBotaoExcluir() {
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO,
                StringsSistema.getString("PELRETRA_EXCLUIR_CHAVEIRO")){

            @Override
            protected void acaoBotaoOk() {
                super.acaoBotaoOk();
                acaoBotaoExcluirTodos();
            }

        }).mostrarDialog();
    }

    /**
     * Deletes every tag through the controller on a new thread, using the same dialog and reload
     * pattern as the single delete.
     */
    @Override
    protected void acaoBotaoExcluirTodos() {

        //Mostra modal aguarde e cria a task para apagar
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

        Task<Boolean> task = new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                // The Boolean from apagarTodos picks the success or error dialog.
                return getController().apagarTodos();
            }
        };

        //Define o evento que ocorre ao finalizar
        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                // The list is reloaded after both success and error, so the table shows what
                // remains.
                if (task.getValue()) {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
                } else {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
                //Atualiza a lista de chaveiros
                carregarItens();
            }
        });

        //Define o evento que ocorre em caso de cancelamento
        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
            }
        });

        //Define o evento que ocorre em caso de falha
        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
            }
        });

        new Thread(task).start();
        // Shows the waiting dialog stored above, while the delete-all thread runs.
        ObjetosGlobais.mostrarDialog();
    }

}
