/*
 * Shows the key-fob TAG records kept in ObjetosGlobais in a table with an owner column, a
 * hexadecimal code column and an edit/delete column, and runs the screen's batch actions. Loading
 * only rereads the global list; the controller, created on first use, does the remote work. Each
 * action registers a waiting modal, starts a JavaFX Task on a new thread, then calls
 * ObjetosGlobais.mostrarDialog(). The Task's handlers run on the FX thread and swap in a success
 * or error modal. The succeeded handler also reloads the table, whatever the result; cancelled and
 * failed handlers only show an error.
 */
package br.com.pelretra.mipethernet.view.dados;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.ChaveiroTAGController;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneDados;
import br.com.pelretra.mipethernet.view.cadastros.ChaveiroTAGPaneCadastroEmLote;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

public class ChaveiroTAGPaneDadosEmLote extends BasePaneDados<ChaveiroTAGEntity> {

    private ChaveiroTAGController chaveiroController;

    /**
     * isAddUsuario set to false makes getDescricao and getBreadCrumb choose the plain key-fob
     * texts. The deletion build passes four flags to criarOpcaoPaneAcoes, the other build two.
     */
    public ChaveiroTAGPaneDadosEmLote() {
        isAddUsuario = false;
        if (ObjetosGlobais.isVersaoExclusao()) {
            criarOpcaoPaneAcoes(false, false, true, true);
        } else {
            criarOpcaoPaneAcoes(false, false);
        }
        carregarItens();

        // The three batch buttons are inherited fields; each click only forwards to the matching
        // private action method below.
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
        // coluna is one field reused for each column. criarFactoryCodigo sets its cell factory on
        // whatever coluna holds at call time, so each column must be assigned before its factory
        // call and added to the table after it.
        coluna = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_NOME_PROPRIETARIO"));
        criarFactoryVeiculo(4, ChaveiroTAGEntity.class);
        tabela.getColumns().add(coluna);

        coluna = new TableColumn(StringsSistema.getString("PELRETRA_CODIGO"));
        criarFactoryCodigo();
        tabela.getColumns().add(coluna);

        colunaBotoes = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_ACOES"));
        // BotoesCelula uses only the empty flag, so the value read from acoes never changes what
        // the cell draws; sorting is turned off for this column.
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
        // isAddUsuario picks between the user-specific and the plain description; the constructor
        // sets it to false.
        return isAddUsuario? StringsSistema.getString("PELRETRA_CHAVEIROS_USUARIO_DESCRICAO") : StringsSistema.getString("PELRETRA_CHAVEIROS_DESCRICAO");
    }

    @Override
    protected String getBreadCrumb() {
        // The breadcrumb is empty when isAddUsuario is true, otherwise the registry path joined
        // with " > ".
        return isAddUsuario? "" : StringsSistema.getString("PELRETRA_CADASTROS") + " > " + StringsSistema.getString("PELRETRA_CHAVEIROS");
    }

    @Override
    protected void carregarItens() {
        // Reloading never queries the controller; it reruns acaoBotaoBuscar, which rereads the
        // global list.
        acaoBotaoBuscar();
    }

    @Override
    protected void acaoBotaoEditar(ChaveiroTAGEntity chaveiro) {
        // Opens the batch registration form for the given record in the main view's content area.
        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new ChaveiroTAGPaneCadastroEmLote(chaveiro));
    }

    /**
     * Asks for confirmation, then deletes one record through the controller in the background.
     * Only the succeeded handler reloads the table, and it reloads whether the controller returned
     * true or false. Cancelled and failed print the task's exception and show the error modal
     * without reloading.
     */
    @Override
    protected void acaoBotaoApagar(ChaveiroTAGEntity chaveiro) {
        //Exibir mensagem de confirmação
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO,
                StringsSistema.getString("PELRETRA_EXCLUIR_CHAVEIRO")) {
            @Override
            protected void acaoBotaoOk() {
                // The dialog's own OK handling runs first; only then is the global modal replaced
                // by the waiting one that mostrarDialog shows at the end.
                super.acaoBotaoOk();

                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
                Task<Boolean> task = new Task<Boolean>() {
                    @Override
                    protected Boolean call() throws Exception {
                        // chaveiro is the row entity captured from the enclosing method; the
                        // controller's boolean alone decides between the success and error modals.
                        return (getController().apagarChaveiroEmLote(chaveiro));
                    }
                };

                task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent event) {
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

                new Thread(task).start();
                ObjetosGlobais.mostrarDialog();
            }
        }).mostrarDialog();
    }

    @Override
    protected void acaoBotaoBuscar() {
        // itens keeps the global list itself, while the table gets a copy in a new observable
        // list, so changes to the table's items do not touch itens; the registration limit checks
        // read itens.
        itens = ObjetosGlobais.getListaChaveiros();
        tabela.setItems(FXCollections.observableArrayList(itens));
        // atualizarQuantidadeRegistros is overridden below with an empty body, so this call
        // updates no count on this screen.
        atualizarQuantidadeRegistros();
    }

    @Override
    protected void acaoBotaoCadastrar() {
        //Limite de 25 registros
        if (itens.size() >= ObjetosGlobais.LIMITE_CADASTRO_CHAVEIROS_TAG_EM_LOTE) {
            // When the last loaded list already holds the limit or more, only an error modal
            // naming the resource is shown and no form opens.
            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
                    StringsSistema.getString("PELRETRA_LIMITE_RECURSO", StringsSistema.getString("PELRETRA_CHAVEIROS_MINUSCULO")))).mostrarDialog();
        } else {
            // Below the limit, the form opens with a new empty entity.
            ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new ChaveiroTAGPaneCadastroEmLote(new ChaveiroTAGEntity()));
        }
    }

    @Override
    protected void atualizaTextoTabelaVazia() {
        // The placeholder is one sentence built from the translated parts, followed by ". " and
        // the advice to check the connection.
        tabela.setPlaceholder(new Label(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA", StringsSistema.getString("PELRETRA_NENHUM"), StringsSistema.getString("PELRETRA_CHAVEIRO_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADO"))
                + ". " + StringsSistema.getString("PELRETRA_VERIFIQUE_CONEXAO")));
    }

    @Override
    protected void criarPaneCabecalho() {
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), false);
        // linhaFormulario++ places the header at the current grid row and then advances the
        // counter, so the next component added goes to the row below.
        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }

    /**
     * Left empty: this screen shows no record count.
     */
    @Override
    protected void atualizarQuantidadeRegistros() {
    }

    private void criarFactoryBotoes() {
        // The factory is given this pane so each BotoesCelula's handlers can call acaoBotaoEditar
        // and acaoBotaoApagar here.
        Callback<TableColumn<ChaveiroTAGEntity, Void>, TableCell<ChaveiroTAGEntity, Void>> botoesFactory = new BotoesCelulaFactory(this);
        colunaBotoes.setCellFactory(botoesFactory);
    }

    public void atualizaLista() {
       // Public entry point that reloads the table from the global list.
       carregarItens();
    }

    @Override
    protected ChaveiroTAGController getController() {
        // Created on first use and reused by every later call, including the calls made from
        // background task threads.
        if (chaveiroController == null) {
            chaveiroController = new ChaveiroTAGController();
        }
        return chaveiroController;
    }

    private void criarFactoryCodigo() {
        Callback<TableColumn<ChaveiroTAGEntity, String>, TableCell<ChaveiroTAGEntity, String>> stringFactory
                = new Callback<TableColumn<ChaveiroTAGEntity, String>, TableCell<ChaveiroTAGEntity, String>>() {
            @Override
            public TableCell<ChaveiroTAGEntity, String> call(final TableColumn<ChaveiroTAGEntity, String> param) {
                final TableCell<ChaveiroTAGEntity, String> celula = new TableCell<ChaveiroTAGEntity, String>() {

                    private Label lblCelula;
                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);

                        if (empty) {
                            // Empty rows get a blank label instead of a null graphic, so reused
                            // cells drop their old code text.
                            lblCelula = ComponentesFactory.criarCampoLabel("");
                            setGraphic(lblCelula);
                        } else {
                            // The code comes from the row's entity at getIndex(), not from item.
                            // For example, a code of 4660 gives intValue 4660 and the label
                            // 0x1234, in lowercase and without padding.
                            if (getTableView().getItems().get(getIndex()).getCodigo() != null) {
                                lblCelula = ComponentesFactory.criarCampoLabel("0x" + Integer.toHexString(getTableView().getItems().get(getIndex()).getCodigo().intValue()));
                                setGraphic(lblCelula);
                            } else {
                                // A null code shows as a blank label.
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

    /**
     * Sends the batch through the controller in the background; on success the global list is set
     * to null before the table reloads.
     */
    private void acaoBotaoEnviarEmLote() {
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
        Task<Boolean> task = new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                int flag = getController().enviarEmLote();
                // Only a controller result of exactly 10 counts as success; any other value leads
                // to the error modal.
                return flag == 10;
            }
        };

        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                if (task.getValue()) {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();

                    ObjetosGlobais.setListaChaveiros(null);
                } else {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
                // The reload runs after both the success and the error modal.
                carregarItens();
            }
        });

        // Cancelled and failed tasks show the error modal but neither reload the table nor print
        // the exception, unlike acaoBotaoApagar.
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

        new Thread(task).start();

        ObjetosGlobais.mostrarDialog();
    }

    /**
     * Same flow as acaoBotaoEnviarEmLote, but calls the controller's atualizarBase. Success is
     * again a result of 10, and it clears the global list before the reload.
     */
    private void acaoBotaoAtualizarBase() {
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
        Task<Boolean> task = new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                int flag = getController().atualizarBase();

                return flag == 10;
            }
        };

        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                if (task.getValue()) {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();

                    ObjetosGlobais.setListaChaveiros(null);
                } else {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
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

        new Thread(task).start();

        ObjetosGlobais.mostrarDialog();
    }

    /**
     * Same flow again, calling excluirLote. A result of 10 shows success and clears the global
     * list, anything else shows an error, and both outcomes reload.
     */
    private void acaoBotaoExcluirLote() {
         ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
        Task<Boolean> task = new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                int flag = getController().excluirLote();

                return flag == 10;
            }
        };

        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                if (task.getValue()) {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();

                    ObjetosGlobais.setListaChaveiros(null);
                } else {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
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

        new Thread(task).start();

        ObjetosGlobais.mostrarDialog();
    }

    /**
     * Salva um lote de registros pelo controlador, respeitando o limite de registros.
     */
    @Override
    protected void acaoBotaoCadastrarDez() {
        //Limite de 25 registros
        if (itens.size() >= ObjetosGlobais.LIMITE_CADASTRO_CHAVEIROS_TAG_EM_LOTE) {
            // At or above the limit only the error modal appears, and the controller is never
            // called.
            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
                    StringsSistema.getString("PELRETRA_LIMITE_RECURSO", StringsSistema.getString("PELRETRA_CHAVEIROS_MINUSCULO")))).mostrarDialog();
        } else {
            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
            Task<Boolean> task = new Task<Boolean>() {
                @Override
                protected Boolean call() throws Exception {
                    // Success is a result of 10; unlike the send, update and batch-delete actions,
                    // success here leaves the global list as it is before reloading.
                    int flag = getController().salvarEmLote(null, true);
                    return flag == 10;
                }
            };

            task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                @Override
                public void handle(WorkerStateEvent event) {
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
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
            });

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
    
    /**
     * Sends to SGA in the background, passing both flags unchanged to the controller; the task and
     * its handlers capture the flags.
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
            public void handle(WorkerStateEvent event) {
                if (task.getValue()) {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
                    // The global list is cleared only when isListaEmLote is true and the result
                    // was 10.
                    if (isListaEmLote) {
                        ObjetosGlobais.setListaChaveiros(null);
                    }
                } else {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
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

        new Thread(task).start();

        ObjetosGlobais.mostrarDialog();
    }

    /**
     * Uses the same confirmation text as single delete; on OK it runs the dialog's own OK handling
     * and then acaoBotaoExcluirTodos.
     */
    @Override
    protected void acaoBotaoExcluir() {
        //Exibir mensagem de confirmação
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO,
                StringsSistema.getString("PELRETRA_EXCLUIR_CHAVEIRO")) {
            @Override
            protected void acaoBotaoOk() {
                super.acaoBotaoOk();
                acaoBotaoExcluirTodos();
            }
        }).mostrarDialog();
    }

    /**
     * Deletes all records through the controller's apagarTodos, whose boolean is used directly
     * instead of being compared with 10. The global list is not cleared, and the succeeded handler
     * reloads the table in either case.
     */
    @Override
    protected void acaoBotaoExcluirTodos() {

        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
        Task<Boolean> task = new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                return getController().apagarTodos();
            }
        };

        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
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
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
            }
        });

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
