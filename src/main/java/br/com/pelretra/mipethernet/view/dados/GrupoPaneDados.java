/*
 * Shows the stored groups in a JavaFX table with a search box and record counter, and lets the
 * user open a group for editing, start a new one, or delete one. Searching asks a lazily created
 * GrupoController for groups matching the trimmed search text, then puts a fresh copy of the
 * result in the table and refreshes the counter. Deletion runs the controller's apagar on a
 * background Task behind a wait modal, then shows a success or error modal and reloads the list on
 * success. Every column except name and actions has no cell value, so its cells read the row's
 * GrupoEntity through getTableView().getItems().get(getIndex()). Editing and creating both swap
 * the main content for a GrupoPaneCadastro.
 */
package br.com.pelretra.mipethernet.view.dados;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.GrupoController;
import br.com.pelretra.mipethernet.entity.model.GrupoEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneDados;
import br.com.pelretra.mipethernet.view.cadastros.GrupoPaneCadastro;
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

public class GrupoPaneDados extends BasePaneDados<GrupoEntity> {
    
    
    /**
     * Null until the first getController() call creates it, so code must reach the controller
     * through getController() and not read this field directly.
     */
    private GrupoController grupoController;
    
    /**
     * Construtor da classe. Cria as opções de ações da tela e invoca o metodo que carrega as informações
     */
    public GrupoPaneDados() {
        // The action options are created before the first load, so the base pane's action area
        // exists when the rows are filled.
        criarOpcaoPaneAcoes(true, true);
        
        // Runs the search at once, on the caller's thread, so the table already holds data when
        // the pane is shown; txtBuscar may still be null here, and acaoBotaoBuscar handles that.
        carregarItens();
    }
    
    
    
    @Override
    protected String getTitulo() {
        return StringsSistema.getString("PELRETRA_GRUPOS");
    }



    @Override
    protected String getDescricao() {
        return StringsSistema.getString("PELRETRA_GRUPOS_DESCRICAO");
    }



    @Override
    protected String getBreadCrumb() {
        // Joins the two translated parts with " > ", giving the path shown in the header, for
        // example the registrations label followed by the groups label.
        return StringsSistema.getString("PELRETRA_CADASTROS") + " > " + StringsSistema.getString("PELRETRA_GRUPOS");
    }



    @Override
    protected void carregarItens() {
        // Entrega a responsabilidade de carregar os itens no método de pesquisa já existente
        acaoBotaoBuscar();
    }
    
    
    @Override
    protected void criarColunasTabelas() {
        // The inherited coluna field is reused for each column, and each criarFactory* method sets
        // the cell factory on whatever coluna holds at that moment. Each column must follow the
        // order assign, set factory, add, or a factory lands on the wrong column.
        coluna = new TableColumn(StringsSistema.getString("PELRETRA_NOME"));
        coluna.setCellValueFactory(new PropertyValueFactory<GrupoEntity, String>("nome"));
        tabela.getColumns().add(coluna);
        
        // This column has no cell value factory, so its item is always null and the cell factory
        // pulls the category from the row's entity instead.
        coluna = new TableColumn(StringsSistema.getString("PELRETRA_CATEGORIA_USUARIO"));
        criarFactoryTipoUsuario();
        tabela.getColumns().add(coluna);
        
        coluna = new TableColumn(StringsSistema.getString("PELRETRA_GRUPO_TIPOS"));
        criarFactoryTipo();
        tabela.getColumns().add(coluna);
        
        coluna = new TableColumn(StringsSistema.getString("PELRETRA_DATA_INICIO"));
        // The boolean chooses which date the shared factory formats: true gives the start date,
        // false the end date.
        criarFactoryData(true);
        tabela.getColumns().add(coluna);
        
        coluna = new TableColumn(StringsSistema.getString("PELRETRA_DATA_FIM"));
        criarFactoryData(false);
        tabela.getColumns().add(coluna);
        
        // The header adds the unit inside parentheses after the period label, matching the HH:MM
        // text the cells build.
        coluna = new TableColumn(StringsSistema.getString("PELRETRA_TOTAL_PERIODO") + "(" + StringsSistema.getString("PELRETRA_HORA_MINUTO") + ")");
        criarFactoryPeriodo();
        tabela.getColumns().add(coluna);
        
        // The actions column uses its own colunaBotoes field, and criarFactoryBotoes installs its
        // factory there. Sorting is turned off because the cells hold buttons and no comparable
        // value.
        colunaBotoes = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_ACOES"));
        colunaBotoes.setCellValueFactory(new PropertyValueFactory<GrupoEntity, Void>("acoes"));
        colunaBotoes.setSortable(false);
        criarFactoryBotoes();
        tabela.getColumns().add(colunaBotoes);
    }




    /**
     * Hands the table's own entity instance to the registration pane, so any changes made there
     * act on the same object the table row shows.
     */
    @Override
    protected void acaoBotaoEditar(GrupoEntity grupo) {

        // Chama a tela de edição do grupo
        
        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new GrupoPaneCadastro(grupo));
    }

    
    @Override
    protected void acaoBotaoApagar(GrupoEntity grupo) {
        // The wait modal is registered before the task exists. The handlers below each register a
        // new dialog when the task ends.
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
        
        // call() runs on the worker thread started below, so the controller's apagar runs off the
        // JavaFX thread. Its boolean result reaches setOnSucceeded through task.getValue().
        Task<Boolean> task = new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                return getController().apagar(grupo);
            }
        };
        
        // Task event handlers run on the JavaFX thread, so they can open dialogs and reload the
        // table. A false result still counts as success for the Task and lands here, showing the
        // error modal.
        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                
                // Se o grupo for apagado com sucesso, exibe uma mensagem para o usuário
                if (task.getValue()) {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
                } else {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
                // Only this path reloads the list. After a cancel or a failure the table keeps its
                // old rows until the next search.
                carregarItens();
            }
        });
        
        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            
            @Override
            public void handle(WorkerStateEvent event) {
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
            }
        });
        
        // Reached when call() throws, for example when the controller raises an exception while
        // deleting.
        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            
            @Override
            public void handle(WorkerStateEvent event) {
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
            }
        });
        
        // The worker thread starts before the wait dialog is shown, so the deletion goes on while
        // the dialog is on screen.
        new Thread(task).start();
        ObjetosGlobais.mostrarDialog();
    }
    
    
    @Override
    protected void acaoBotaoBuscar() {
        // A null txtBuscar, as during construction, searches with an empty string. Otherwise the
        // text is trimmed first, so "  abc " searches for "abc". itens is replaced on every
        // search.
        itens = getController().buscarGrupos(txtBuscar != null ? txtBuscar.getText().trim() : "");
        
        // The table gets a new observable copy of itens, so later changes to itens do not show up
        // unless this method runs again.
        tabela.setItems(FXCollections.observableArrayList(itens));
        // Must run after itens is assigned, because the counter text is chosen from itens.size().
        atualizarQuantidadeRegistros();
    }
    
    
    @Override
    protected void acaoBotaoExcluir() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    
    /**
     * The limit check counts every group through the no-argument buscarGrupos(), whatever the
     * search box holds. With a limit of 10 and 10 stored groups, the error modal appears and the
     * registration form stays closed.
     */
    @Override
    protected void acaoBotaoCadastrar() {
        // Se o limite já foi alcançado, exibe mensagem avisando, senão, abre o cadastro
        if (getController().buscarGrupos().size() >= ObjetosGlobais.LIMITE_CADASTRO_GRUPOS) {
            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), 
                                                          TipoModalEnum.MODAL_ERRO, 
                                                          StringsSistema.getString("PELRETRA_LIMITE_RECURSO", StringsSistema.getString("PELRETRA_GRUPOS_MINUSCULO")))).mostrarDialog();
        } else {
            // A new, empty GrupoEntity puts the registration pane into create mode with no data
            // filled in.
            ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new GrupoPaneCadastro(new GrupoEntity()));
        }
    }

    
    @Override
    protected void acaoBotaoExcluirTodos() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    
    @Override
    protected void atualizaTextoTabelaVazia() {
        // The placeholder joins the translated "none / group / found" message, a period, and a
        // hint to check the connection. The table shows it when it has no rows.
        tabela.setPlaceholder(new Label(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA",
                                                               StringsSistema.getString("PELRETRA_NENHUM"),
                                                               StringsSistema.getString("PELRETRA_GRUPO_MINUSCULO"),
                                                               StringsSistema.getString("PELRETRA_ENCONTRADO")) + 
                                         ". " + 
                                         StringsSistema.getString("PELRETRA_VERIFIQUE_CONEXAO")));
    }

    
    @Override
    protected void criarPaneCabecalho() {
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), false);
        // The post-increment moves the form's grid row on by one, so the next component the base
        // pane adds goes below the header.
        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }

    
    @Override
    protected void atualizarQuantidadeRegistros() {
        // Picks one of three messages by count: the empty message for 0, the singular record
        // message for 1, and the plural one with the count for more. With 3 groups the count "3"
        // goes into PELRETRA_INFO_REGISTROS with the plural words. itens must already be set by a
        // search.
        if (itens.isEmpty()) {
            // Nenhum grupo encontrado
            infoRegistro.setText(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA",
                                                            StringsSistema.getString("PELRETRA_NENHUM"),
                                                            StringsSistema.getString("PELRETRA_GRUPO_MINUSCULO"),
                                                            StringsSistema.getString("PELRETRA_ENCONTRADO")));
        } else if (itens.size() == 1) {
            // Apenas 1 grupo encontrado
            infoRegistro.setText(StringsSistema.getString("PELRETRA_INFO_REGISTRO",
                                                            String.valueOf(itens.size()),
                                                            StringsSistema.getString("PELRETRA_GRUPO_MINUSCULO"),
                                                            StringsSistema.getString("PELRETRA_ENCONTRADO")));
        } else {
            // Mais de 1 grupo encontrado
            infoRegistro.setText(StringsSistema.getString("PELRETRA_INFO_REGISTROS",
                                                            String.valueOf(itens.size()),
                                                            StringsSistema.getString("PELRETRA_GRUPOS_MINUSCULO"),
                                                            StringsSistema.getString("PELRETRA_ENCONTRADOS")));
        }
    }

    
    /**
     * Método para a criação do factory da coluna categoria de usuário
     * (conteúdo será a categoria de usuário relacionada ao grupo)
     */
    private void criarFactoryTipoUsuario() {
        // JavaFX creates a few cells per column and reuses them as rows scroll, so updateItem sets
        // the graphic on every path and no old label stays on a reused cell.
        Callback<TableColumn<GrupoEntity, String>, TableCell<GrupoEntity, String>> stringFactory = new Callback<TableColumn<GrupoEntity, String>,TableCell<GrupoEntity, String>>() {
            @Override
            public TableCell<GrupoEntity, String> call(TableColumn<GrupoEntity, String> param) {
                final TableCell<GrupoEntity, String> celula = new TableCell<GrupoEntity, String>() {
                    
                    // Replaced on each update. The field only keeps the last label built for this
                    // cell.
                    private Label lblTipo;
                    
                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty means the cell has no row behind it, and getIndex() may fall
                        // outside the item list. The row is read only in the other branch.
                        if (empty) {
                            setGraphic(null);
                        } else {
                            // getTipoUsuario() is dereferenced with equals, so every group in the
                            // list must have a user category. Only MORADOR, PRESTADOR_SERVICO and
                            // VISITANTE get a translated label, looked up as "PELRETRA_" plus the
                            // enum name. Any other category shows an empty label.
                            if (getTableView().getItems().get(getIndex()).getTipoUsuario().equals(Categoria.MORADOR) ||
                                getTableView().getItems().get(getIndex()).getTipoUsuario().equals(Categoria.PRESTADOR_SERVICO) ||
                                getTableView().getItems().get(getIndex()).getTipoUsuario().equals(Categoria.VISITANTE)) {
                                // Pega a string referente a tradução da Categoria
                                lblTipo = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_" + getTableView().getItems().get(getIndex()).getTipoUsuario().toString()));
                            } else {
                                // Se for tipo outros tipos, não exibe nada
                                lblTipo = ComponentesFactory.criarCampoLabel("");
                            }
                            
                            // Only the graphic is set and never the text, so the cell shows just
                            // the label built above.
                            setGraphic(lblTipo);
                        }
                    }
                };
                return celula;
                
            }
        };
        
        coluna.setCellFactory(stringFactory);
    }
    
    /**
     * Método para a criação do factory da coluna tipo de grupo
     * (vazia quando a categoria de usuário for morador)
     */
    private void criarFactoryTipo() {
        // Like the category column, this one has no cell value factory and reads the type from the
        // row's entity.
        Callback<TableColumn<GrupoEntity, String>, TableCell<GrupoEntity, String>> stringFactory = new Callback<TableColumn<GrupoEntity, String>,TableCell<GrupoEntity, String>>() {
            @Override
            public TableCell<GrupoEntity, String> call(TableColumn<GrupoEntity, String> param) {
                final TableCell<GrupoEntity, String> celula = new TableCell<GrupoEntity, String>() {
                    
                    private Label lblTipo;
                    
                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty); 
                        if (empty) {
                            // Clears reused cells that now sit below the last row.
                            setGraphic(null);
                        } else {
                                                       
                             // Morador groups have no group type shown. For any other category
                             // getTipoPeriodo() must be non-null, because its name builds the key
                             // "PELRETRA_GRUPO_" plus the enum name.
                             if(getTableView().getItems().get(getIndex()).getTipoUsuario() == Categoria.MORADOR) {
                                 // Compared with == because the category is an enum constant. A
                                 // null category falls into the else branch.
                                 lblTipo = ComponentesFactory.criarCampoLabel("");
                             }
                             else{
                                // Pega a string referente a tradução do tipo de grupo
                                 lblTipo = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_GRUPO_" + getTableView().getItems().get(getIndex()).getTipoPeriodo().toString()));
                             }
                            // Set in both branches, so a reused cell never keeps the label of its
                            // previous row.
                            setGraphic(lblTipo);
                        }
                    }
                };
                return celula;
                
            }
        };
        
        coluna.setCellFactory(stringFactory);
    }
    
    /**
     * Método para a criação do factory da coluna data, através do tipo
     * de data desejado
     * 
     * @param dataInicio True: se for a coluna da data inicio do periodo
     * False: se for a coluna da data fim do periodo
     */
    private void criarFactoryData(boolean dataInicio) {
        // One factory serves both date columns. The dataInicio flag is captured from the enclosing
        // call and stays fixed for every cell this factory makes.
        Callback<TableColumn<GrupoEntity, String>, TableCell<GrupoEntity, String>> stringFactory = new Callback<TableColumn<GrupoEntity, String>,TableCell<GrupoEntity, String>>() {
            @Override
            public TableCell<GrupoEntity, String> call(TableColumn<GrupoEntity, String> param) {
                final TableCell<GrupoEntity, String> celula = new TableCell<GrupoEntity, String>() {
                    
                    private Label lblData;
                    
                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty); 
                        if (empty) {
                            setGraphic(null);
                        } else {
                            // A celula só será preenchida se o Tipo de Grupo for "Entre datas"
                            if (getTableView().getItems().get(getIndex()).getTipoPeriodo() == GrupoEntity.TipoPeriodo.TIPO_ENTRE_DATAS) {
                                // The date pattern comes from the translated strings, so the
                                // display format follows the active language. A new formatter is
                                // built on each update.
                                SimpleDateFormat dataFormatada = new SimpleDateFormat(StringsSistema.getString("PELRETRA_DATA_HORA_FORMATADA_GRUPO"));
                                // A missing date in the chosen field gives an empty label, not an
                                // error.
                                if (dataInicio) {
                                    if (getTableView().getItems().get(getIndex()).getDataInicio() != null) {
                                        lblData = ComponentesFactory.criarCampoLabel(dataFormatada.format(getTableView().getItems().get(getIndex()).getDataInicio()));
                                    } else {
                                        lblData = ComponentesFactory.criarCampoLabel("");
                                    }
                                } else {
                                    if (getTableView().getItems().get(getIndex()).getDataFim() != null) {
                                        lblData = ComponentesFactory.criarCampoLabel(dataFormatada.format(getTableView().getItems().get(getIndex()).getDataFim()));
                                    } else {
                                        lblData = ComponentesFactory.criarCampoLabel("");
                                    }
                                }
                                
                                setGraphic(lblData);
                            } else {
                                // Groups of any other period type leave the date columns blank.
                                setGraphic(null);
                            }
                        }
                    }
                };
                return celula;
                
            }
        };
        
        coluna.setCellFactory(stringFactory);
    }
    
    /**
     * Método para a criação do factory da coluna do tempo total do Grupo,
     * quando o tipo do grupo for tipo tempo
     */
    private void criarFactoryPeriodo() {
        // Fills the total column only for time-based groups, writing the group's total as minutes
        // in HH:MM form.
        Callback<TableColumn<GrupoEntity, String>, TableCell<GrupoEntity, String>> stringFactory = new Callback<TableColumn<GrupoEntity, String>,TableCell<GrupoEntity, String>>() {
            @Override
            public TableCell<GrupoEntity, String> call(TableColumn<GrupoEntity, String> param) {
                final TableCell<GrupoEntity, String> celula = new TableCell<GrupoEntity, String>() {
                    
                    private Label lblPeriodo;
                    
                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        if (empty) {
                            setGraphic(null);
                        } else {
                            // A celula só será preenchida se o Tipo de Grupo for "Tempo"
                            if (getTableView().getItems().get(getIndex()).getTipoPeriodo() == GrupoEntity.TipoPeriodo.TIPO_TEMPO) {
                                // Stays empty when the total is zero or negative, so such groups
                                // show a blank label and not "00:00".
                                StringBuilder valorString = new StringBuilder("");
                                
                                // Formata o total de minutos como HH:MM
                                if (getTableView().getItems().get(getIndex()).getTempoTotal() > 0) {
                                    // Whole hours by integer division: a total of 125 gives 125 /
                                    // 60 = 2, written as "02". Hours above 99 take more digits, so
                                    // 6000 gives "100".
                                    int valor = getTableView().getItems().get(getIndex()).getTempoTotal() / 60;
                                    if (valor < 10) {
                                        valorString.append("0" + valor);
                                    } else {
                                        valorString.append(valor);
                                    }
                                    valorString.append(":");
                                    // The remaining minutes: 125 % 60 = 5, padded to "05", so 125
                                    // minutes shows as "02:05" and 600 as "10:00".
                                    valor =  getTableView().getItems().get(getIndex()).getTempoTotal()%60;
                                    if (valor < 10) {
                                        valorString.append("0" + valor);
                                    } else {
                                        valorString.append(valor);
                                    }
                                }
                                
                                // The label is built even when the text is empty, so the cell
                                // always shows a label for time-based groups.
                                lblPeriodo = ComponentesFactory.criarCampoLabel(valorString.toString());
                                
                                setGraphic(lblPeriodo);
                            } else {
                                // Groups with other period types leave this column blank.
                                setGraphic(null);
                            }
                        }
                    }
                };
                return celula;
                
            }
        };
        
        coluna.setCellFactory(stringFactory);
    }

    
    /**
     * Builds the edit and delete buttons shown on each row. The delete action asks for
     * confirmation before calling acaoBotaoApagar.
     */
    private void criarFactoryBotoes() {
        Callback<TableColumn<GrupoEntity, Void>, TableCell<GrupoEntity, Void>> botoesFactory = new Callback<TableColumn<GrupoEntity, Void>,TableCell<GrupoEntity, Void>>() {
            @Override
            public TableCell<GrupoEntity, Void> call(TableColumn<GrupoEntity, Void> param) {
                final TableCell<GrupoEntity, Void> celula = new TableCell<GrupoEntity, Void>() {
                    
                    // The buttons are created once per cell and reused across rows. Their handlers
                    // are set again on each update and read getIndex() only at click time, so a
                    // click acts on the row the cell shows at that moment.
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
                                    // Any pending global cancel flag is cleared before a new
                                    // action starts, so a cancel left over from an earlier
                                    // operation does not stop the edit.
                                    if (ObjetosGlobais.isCancelarOperacao()) {
                                        ObjetosGlobais.setCancelarOperacao(false);
                                    }

                                    // The connection is checked for null and for being connected
                                    // before its cancel flag is read and cleared.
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
                                    
                                    
                                    // The confirmation modal subclasses ModalDialog so that
                                    // pressing OK first runs the normal OK handling and then
                                    // deletes. The row is looked up only when OK is pressed.
                                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO, StringsSistema.getString("PELRETRA_EXCLUIR_USUARIO")) {

                                                                            @Override
                                                                            protected void acaoBotaoOk() {
                                                                                super.acaoBotaoOk();
                                                                                acaoBotaoApagar(getTableView().getItems().get(getIndex()));
                                                                            }
                                    
                                                                      }).mostrarDialog();
                                }
                            });
                            
                            // Delete is enabled only when connected and the connection's
                            // condominium has an id. The check runs each time the cell updates, so
                            // the button shows the state of the last refresh, not the state at
                            // click time.
                            if (ObjetosGlobais.isConectado() &&
                                ObjetosGlobais.getConexao().getCondominio() != null &&
                                ObjetosGlobais.getConexao().getCondominio().getId() != null) {
                                    // Botão ativo se estiver conectado ao dispositivo
                                    botaoExcluir.setDisable(false);
                            } else {
                                botaoExcluir.setDisable(true);
                            }
                            
                            // Cria um pane que irá conter todos os botões de ação da tabela
                            HBox pane = ComponentesFactory.criarPaneHorizontal(1, botaoEditar, botaoExcluir);
                            
                            // Edit stays enabled whatever the connection state. Only delete
                            // depends on the check above.
                            setGraphic(pane);
                        }
                    }
                };
                return celula;
            }
        };
        
        colunaBotoes.setCellFactory(botoesFactory);
    }
    
    @Override
    protected GrupoController getController() {
        // Lazy creation with no locking. The constructor's carregarItens path creates the
        // controller on the calling thread, so it already exists when the delete task calls
        // getController() from its worker thread.
        if(grupoController == null) {
            grupoController = new GrupoController();
        }
        
        return grupoController;
    }
}
