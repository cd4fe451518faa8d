/*
 * Lists the ControleRFEntity items held in ObjetosGlobais in a table with a column built by
 * criarFactoryVeiculo, a hexadecimal code column and an action column, and runs the operations
 * behind the pane's buttons. Each background operation follows one pattern: register a waiting
 * modal, run a ControleRFController call in a JavaFX Task on a new thread, and show the modal with
 * ObjetosGlobais.mostrarDialog. On success it then shows a success or error modal and reloads the
 * table through carregarItens, which re-reads the shared list. Calls returning an int count as
 * successful only when it equals 10, and several of them null the shared list on success.
 */
package br.com.pelretra.mipethernet.view.dados;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.ControleRFController;
import br.com.pelretra.mipethernet.entity.model.ControleRFEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneDados;
import br.com.pelretra.mipethernet.view.cadastros.ControleRFPaneCadastro;
import br.com.pelretra.mipethernet.view.cadastros.ControleRFPaneCadastroEmLote;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.GridPane;
import javafx.util.Callback;

public class ControleRFPaneDadosEmLote extends BasePaneDados<ControleRFEntity> {

    private ControleRFController controleController;
    private UsuarioEntity usuario;
    private ControleRFPaneCadastro paneCadastro;

    private int indiceGrid;
    private GridPane paneFormularioUsuario;
    private Node botoesUsuario;

    /**
     * isAddUsuario is cleared first because getDescricao and getBreadCrumb pick their text from
     * it. When ObjetosGlobais.isVersaoExclusao() holds, the four-argument criarOpcaoPaneAcoes is
     * used instead of the two-argument one. The table is then filled before the batch buttons get
     * their handlers.
     */
    public ControleRFPaneDadosEmLote() {
        isAddUsuario = false;
        if (ObjetosGlobais.isVersaoExclusao()) {
            criarOpcaoPaneAcoes(false, false, true, true);
        } else {
            criarOpcaoPaneAcoes(false, false);
        }
        carregarItens();

        // Each inherited batch button only forwards its click to the matching private method,
        // which registers its own waiting dialog.
        btnEnvioEmLote.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                acaoBotaoEnviarEmLote();
            }
        });
        btnExcluirLote.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                acaoBotaoExcluirLote();
            }
        });
        btnAtualizarBase.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                acaoBotaoAtualizarBase();
            }
        });
    }

    @Override
    protected void criarColunasTabelas() {

        coluna = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_NOME_PROPRIETARIO"));
        criarFactoryVeiculo(4, ControleRFEntity.class);
        tabela.getColumns().add(coluna);

        // criarFactoryCodigo sets the cell factory on whatever column coluna holds when it is
        // called, so it must follow this assignment and precede any later reassignment of coluna.
        coluna = new TableColumn(StringsSistema.getString("PELRETRA_CODIGO"));
        criarFactoryCodigo();
        tabela.getColumns().add(coluna);

        // Sorting is disabled for this button column; criarFactoryBotoes sets its factory on
        // colunaBotoes, so it must follow this assignment.
        colunaBotoes = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_ACOES"));
        colunaBotoes.setCellValueFactory(new PropertyValueFactory("acoes"));
        colunaBotoes.setSortable(false);
        criarFactoryBotoes();
        tabela.getColumns().add(colunaBotoes);
    }

    @Override
    protected String getTitulo() {
        return StringsSistema.getString("PELRETRA_CONTROLES");
    }

    @Override
    protected String getDescricao() {
        return isAddUsuario ? StringsSistema.getString("PELRETRA_CONTROLES_USUARIO_DESCRICAO") : StringsSistema.getString("PELRETRA_CONTROLES_DESCRICAO");
    }

    @Override
    protected String getBreadCrumb() {
        // The ternary binds more loosely than +, so the whole two-part path is the false branch
        // and the breadcrumb is the empty string when isAddUsuario is set.
        return isAddUsuario ? "" : StringsSistema.getString("PELRETRA_CADASTROS")
                + " > " + StringsSistema.getString("PELRETRA_CONTROLES");
    }

    @Override
    protected void carregarItens() {
        // Loading and searching are the same step here: both copy
        // ObjetosGlobais.getListaControles() into the table.
        acaoBotaoBuscar();
    }

    @Override
    protected void acaoBotaoEditar(final ControleRFEntity controle) {
        // The main content is replaced by the batch registration pane for the given entity; no
        // copy is made here, so that pane receives the row's own object.
        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new ControleRFPaneCadastroEmLote(controle));
    }

    @Override
    protected void acaoBotaoApagar(final ControleRFEntity controle) {
        // Deletion only starts from OK in this confirmation dialog; closing it any other way
        // leaves the row untouched.
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO, StringsSistema
                .getString("PELRETRA_EXCLUIR_CONTROLE")) {

            @Override
            protected void acaoBotaoOk() {
                // super.acaoBotaoOk() runs before the waiting dialog replaces the confirmation
                // dialog as the registered modal.
                super.acaoBotaoOk();
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

                // The deletion runs off the JavaFX thread; Task invokes the succeeded, cancelled
                // and failed handlers back on the JavaFX thread, so they can touch dialogs and the
                // table.
                Task<Boolean> task = new Task<Boolean>() {
                    @Override
                    protected Boolean call() throws Exception {
                        return getController().apagarControleEmLote(controle);
                    }
                };
                task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent t) {
                        // A true result from apagarControleEmLote shows success and false shows
                        // error; in both cases the table is reloaded, and this path does not null
                        // the shared list first.
                        if (task.getValue()) {
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO))
                                    .mostrarDialog();
                        } else {
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                                    .mostrarDialog();
                        }
                        carregarItens();
                    }
                });
                task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent t) {
                        t.getSource().getException().printStackTrace();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                                .mostrarDialog();
                    }
                });
                task.setOnFailed(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent t) {
                        t.getSource().getException().printStackTrace();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                                .mostrarDialog();
                    }
                });

                // The thread is started before ObjetosGlobais.mostrarDialog(), so the task is
                // already running when the waiting dialog is shown.
                Thread processo = new Thread(task);
                processo.start();
                ObjetosGlobais.mostrarDialog();
            }
        }).mostrarDialog();
    }

    @Override
    protected void acaoBotaoBuscar() {
        // itens keeps the shared list itself, while the table gets a new observable list holding
        // the same elements; adding or removing rows in the table's list does not change itens or
        // the shared list.
        itens = ObjetosGlobais.getListaControles();
        tabela.setItems(FXCollections.observableArrayList(itens));
        // atualizarQuantidadeRegistros has an empty body in this class, so this call has no effect
        // here.
        atualizarQuantidadeRegistros();
    }

    @Override
    protected void acaoBotaoCadastrar() {
        // The limit is checked against itens, the last list read by acaoBotaoBuscar. Once its size
        // reaches LIMITE_CADASTRO_CONTROLES_RF_LOTE, an error modal names the resource and no form
        // opens.
        if (itens.size() >= ObjetosGlobais.LIMITE_CADASTRO_CONTROLES_RF_LOTE) {
            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
                    StringsSistema.getString("PELRETRA_LIMITE_RECURSO", StringsSistema.getString("PELRETRA_CONTROLES_MINUSCULO"))))
                    .mostrarDialog();
        } else {

            // A fresh, empty entity opens the same batch registration pane that editing uses.
            ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(
                    new ControleRFPaneCadastroEmLote(new ControleRFEntity()));
        }
    }

    @Override
    protected void atualizaTextoTabelaVazia() {
        // The placeholder is PELRETRA_DADOS_TABELA_VAZIA formatted with three localized words,
        // followed by ". " and PELRETRA_VERIFIQUE_CONEXAO.
        tabela.setPlaceholder(new Label(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA", StringsSistema
                .getString("PELRETRA_NENHUM"), StringsSistema.getString("PELRETRA_CONTROLE_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADO"))
                + ". " + StringsSistema.getString("PELRETRA_VERIFIQUE_CONEXAO")));
    }

    @Override
    protected void criarPaneCabecalho() {
        // The header is placed at row linhaFormulario, and the post-increment moves the next
        // component added to paneFormulario to the following row.
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), false);
        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }

    /**
     * This override does nothing, so acaoBotaoBuscar's call to it changes nothing on this pane.
     */
    @Override
    protected void atualizarQuantidadeRegistros() {
    }

    private void criarFactoryBotoes() {
        // One factory object serves the whole column; it creates one ControleRFBotoesCell per
        // cell, and each cell keeps a reference back to this pane.
        Callback<TableColumn<ControleRFEntity, Void>, TableCell<ControleRFEntity, Void>> botoesFactory = new ControleRFBotoesCellFactory(this);
        colunaBotoes.setCellFactory(botoesFactory);
    }

    public void atualizaLista() {
        carregarItens();
    }

    @Override
    protected ControleRFController getController() {
        // The controller is created on first use and then reused; the Task bodies call this from
        // their background threads, as well as the JavaFX thread.
        if (controleController == null) {
            controleController = new ControleRFController();
        }
        return controleController;
    }

    private void criarFactoryCodigo() {

        Callback<TableColumn<ControleRFEntity, String>, TableCell<ControleRFEntity, String>> stringFactory
                = new Callback<TableColumn<ControleRFEntity, String>, TableCell<ControleRFEntity, String>>() {
            @Override
            public TableCell<ControleRFEntity, String> call(TableColumn<ControleRFEntity, String> param) {
                
                // Although typed as String, the cell ignores its item and reads getCodigo() from
                // the row entity at getIndex().
                TableCell<ControleRFEntity, String> celula = new TableCell<ControleRFEntity, String>() {
                    private Label lblCelula;

                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        // An empty row gets a label with empty text rather than a null graphic.
                        if (empty) {
                            lblCelula = ComponentesFactory.criarCampoLabel("");
                            setGraphic(lblCelula);
                        } else {
                            // código exibido em hexadecimal
                            if (getTableView().getItems().get(getIndex()).getCodigo() != null){
                                // Integer.toHexString gives lower-case digits without leading
                                // zeros and treats negatives as unsigned: 255 becomes 0xff, 4096
                                // becomes 0x1000, and -1 becomes 0xffffffff.
                                lblCelula = ComponentesFactory.criarCampoLabel(("0x"+Integer.toHexString(getTableView().getItems().get(getIndex()).getCodigo())));
                                setGraphic(lblCelula);
                            } 
                            else{
                                // A null code shows an empty label; the setGraphic after the if
                                // installs it.
                                lblCelula = ComponentesFactory.criarCampoLabel("");
                            }
                            setGraphic(lblCelula);
                        }
                    }
                };
                return celula;
            }
        };
        coluna.setCellFactory(stringFactory);
    }

    private void acaoBotaoEnviarEmLote() {
        // The waiting dialog is only registered here; ObjetosGlobais.mostrarDialog() after the
        // thread starts is what shows it.
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

        Task<Boolean> task = new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                int flag = getController().enviarEmLote();

                // retorno 10 indica sucesso
                return flag == 10;
            }
        };
        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent t) {
                // On success the shared list is set to null before carregarItens calls
                // getListaControles again, so the reload does not reuse the list object set before
                // the send.
                if (task.getValue()) {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO))
                            .mostrarDialog();
                    ObjetosGlobais.setListaControles(null);
                } else {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                            .mostrarDialog();
                }
                carregarItens();
            }
        });
        // Cancellation and failure show only an error modal; the table is not reloaded, and unlike
        // acaoBotaoApagar no stack trace is printed.
        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent t) {
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                        .mostrarDialog();
            }
        });
        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent t) {
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                        .mostrarDialog();
            }
        });

        Thread processo = new Thread(task);
        processo.start();
        ObjetosGlobais.mostrarDialog();
    }

    private void acaoBotaoAtualizarBase() {
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

        Task<Boolean> task = new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                // atualizarBase follows the same rule as enviarEmLote: only a return of 10 is
                // success, so any other int, including 0 or a negative, shows the error modal.
                int flag = getController().atualizarBase();

                return flag == 10;
            }
        };
        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent t) {
                if (task.getValue()) {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO))
                            .mostrarDialog();
                    ObjetosGlobais.setListaControles(null);
                } else {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                            .mostrarDialog();
                }
                carregarItens();
            }
        });
        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent t) {
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                        .mostrarDialog();
            }
        });
        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent t) {
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                        .mostrarDialog();
            }
        });

        Thread processo = new Thread(task);
        processo.start();
        ObjetosGlobais.mostrarDialog();
    }

    private void acaoBotaoExcluirLote() {
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

        Task<Boolean> task = new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                // excluirLote uses the same 10-means-success rule, and on success the shared list
                // is nulled before the reload, as after a batch send.
                int flag = getController().excluirLote();

                return flag == 10;
            }
        };
        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent t) {
                if (task.getValue()) {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO))
                            .mostrarDialog();
                    ObjetosGlobais.setListaControles(null);
                } else {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                            .mostrarDialog();
                }
                carregarItens();
            }
        });
        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent t) {
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                        .mostrarDialog();
            }
        });
        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent t) {
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
            }
        });

        Thread processo = new Thread(task);
        processo.start();
        ObjetosGlobais.mostrarDialog();
    }

    @Override
    protected void acaoBotaoCadastrarDez() {

        // This is the same limit check as acaoBotaoCadastrar; below the limit, salvarEmLote(null,
        // true) runs in the background instead of a form being opened.
        if (itens.size() >= ObjetosGlobais.LIMITE_CADASTRO_CONTROLES_RF_LOTE) {
            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
                    StringsSistema.getString("PELRETRA_LIMITE_RECURSO", StringsSistema.getString("PELRETRA_CONTROLES_MINUSCULO"))))
                    .mostrarDialog();
        } else {
            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

            Task<Boolean> task = new Task<Boolean>() {
                @Override
                protected Boolean call() throws Exception {
                    int flag = getController().salvarEmLote(null, true);

                    return flag == 10;
                }
            };
            task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                @Override
                public void handle(WorkerStateEvent t) {
                    // Unlike the send, update and batch-delete paths, a successful save leaves the
                    // shared list in place before carregarItens.
                    if (task.getValue()) {
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO))
                                .mostrarDialog();
                    } else {
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                                .mostrarDialog();
                    }
                    carregarItens();
                }
            });
            task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
                @Override
                public void handle(WorkerStateEvent t) {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                            .mostrarDialog();
                }
            });
            task.setOnFailed(new EventHandler<WorkerStateEvent>() {
                @Override
                public void handle(WorkerStateEvent t) {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                            .mostrarDialog();
                }
            });

            Thread processo = new Thread(task);
            processo.start();
            ObjetosGlobais.mostrarDialog();
        }

    }
    
        /**
         * Both flags are passed straight to enviarEmLoteSGA; isListaEmLote also decides whether
         * the shared list is nulled on success, so with false the reload goes through the existing
         * list.
         */
        @Override
    protected void acaoBotaoEnviarEmLoteSGA(boolean isBancoCompletoSGA, boolean isListaEmLote) {
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

        Task<Boolean> task = new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                int flag = getController().enviarEmLoteSGA(isBancoCompletoSGA, isListaEmLote);

                return flag == 10;
            }
        };
        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent t) {
                if (task.getValue()) {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO))
                            .mostrarDialog();
                    if (isListaEmLote)
                        ObjetosGlobais.setListaControles(null);
                } else {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                            .mostrarDialog();
                }
                carregarItens();
            }
        });
        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent t) {
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                        .mostrarDialog();
            }
        });
        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent t) {
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                        .mostrarDialog();
            }
        });

        Thread processo = new Thread(task);
        processo.start();
        ObjetosGlobais.mostrarDialog();
    }
    
        /**
         * This method only asks for confirmation; OK delegates to acaoBotaoExcluirTodos, which
         * registers its own waiting dialog. It shows the same PELRETRA_EXCLUIR_CONTROLE text as
         * the single-row delete.
         */
        @Override
    protected void acaoBotaoExcluir() {
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO, StringsSistema
                .getString("PELRETRA_EXCLUIR_CONTROLE")) {

            @Override
            protected void acaoBotaoOk() {
                super.acaoBotaoOk();
                acaoBotaoExcluirTodos();
            }
        }).mostrarDialog();
    }

    @Override
    protected void acaoBotaoExcluirTodos() {
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

        Task<Boolean> task = new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                // apagarTodos already returns a boolean, so no comparison with 10 is made;
                // afterwards the shared list is only reloaded, not nulled.
                return getController().apagarTodos();
            }
        };
        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent t) {
                if (task.getValue()) {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO))
                            .mostrarDialog();
                } else {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                            .mostrarDialog();
                }
                carregarItens();
            }
        });
        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent t) {
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                        .mostrarDialog();
            }
        });
        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent t) {
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                        .mostrarDialog();
            }
        });

        Thread processo = new Thread(task);
        processo.start();
        ObjetosGlobais.mostrarDialog();
    }
}
