/*
 * Shows faces in a table with edit and delete buttons, and works in one of two modes chosen by the
 * inherited isAddUsuario flag. In standalone mode the rows come from a FaceController search.
 * Deleting one face or all faces runs the controller on a new thread behind a wait dialog, and
 * Task handlers on the JavaFX thread show the outcome. When isAddUsuario is set, the rows are the
 * ATIVO faces of the UsuarioEntity given to the five-argument constructor, and removing a face
 * edits that user's face list in memory. Edit and create open a FacePaneCadastro, either as the
 * main content or in place of a child of the user's grid, and each completed delete or removal
 * ends in carregarItens, which refills itens and the table from the mode's source.
 */
package br.com.pelretra.mipethernet.view.dados;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.FaceController;
import br.com.pelretra.mipethernet.entity.model.FaceEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneDados;
import br.com.pelretra.mipethernet.view.cadastros.FacePaneCadastro;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.util.ArrayList;
import java.util.List;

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

public class FacePaneDados extends BasePaneDados<FaceEntity> {

    /**
     * Created on first use by getController and then reused for every search, delete and device
     * check of this pane.
     */
    private FaceController faceController;
    /**
     * Owner of the face list in embedded mode: getFacesAtivas, removeFace and the cadastro pane
     * all read or change its faces.
     */
    private UsuarioEntity usuario;
    /**
     * Holds the most recent pane built by getPaneCadastro(FaceEntity); each edit or create
     * replaces it.
     */
    private FacePaneCadastro paneCadastro;
    /**
     * Set only by the five-argument constructor: edit and create swap the child at indiceGrid of
     * paneFormularioUsuario for the cadastro pane, and botoesUsuario is handed on to that pane.
     */
    private GridPane paneFormularioUsuario;
    private int indiceGrid;
    private Node botoesUsuario;
    private int numeroFace = 0;

    public FacePaneDados() {
        if (ObjetosGlobais.isVersaoExclusao()) {
            criarOpcaoPaneAcoes(true, true, true, true);
        } else {
            criarOpcaoPaneAcoes(true, true);
        }
        // Loads the table at once through acaoBotaoBuscar.
        carregarItens();
    }

    public FacePaneDados(UsuarioEntity usuario, boolean isEdicao, GridPane paneFormularioUsuario,
                         int indiceGrid, Node botoesUsuario) {
        super(true, isEdicao);
        // Must stay before carregarItens: when isAddUsuario is set, that load reads this user's
        // faces through getFacesAtivas, which dereferences usuario.
        this.usuario = usuario;
        if (ObjetosGlobais.isVersaoExclusao()) {
            criarOpcaoPaneAcoes(true, true, false, true);
        } else {
            criarOpcaoPaneAcoes(true, true, false);
        }
        carregarItens();
        // These three fields are stored after the first load, which does not use them; only edit,
        // create and the cadastro pane do. botoesUsuario must be non-null, since it is made
        // visible right away.
        this.indiceGrid = indiceGrid;
        this.paneFormularioUsuario = paneFormularioUsuario;
        this.botoesUsuario = botoesUsuario;
        this.botoesUsuario.setVisible(true);
    }

    @Override
    protected void criarColunasTabelas() {

        // Standalone tables start with an owner-name column; embedded tables, which list one
        // user's faces, start with a row-number column instead.
        if (!isAddUsuario) {
            coluna = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_NOME_PROPRIETARIO"));
            criarFactoryVeiculo(4, FaceEntity.class);
            tabela.getColumns().add(coluna);
        } else {
            colunaStatus = new TableColumn("#");
            colunaStatus.setCellFactory(criarFactoryNumero());
            tabela.getColumns().add(colunaStatus);
        }

        // The coluna field is reused for every column, so each criarFactoryVeiculo call must sit
        // between the assignment and the add of its own column. The table shows columns in add
        // order; the integer passed differs per column and does not follow that order.
        coluna = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_VEICULO_MARCA"));
        criarFactoryVeiculo(1, FaceEntity.class);
        tabela.getColumns().add(coluna);

        coluna = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_VEICULO_MODELO"));
        criarFactoryVeiculo(2, FaceEntity.class);
        tabela.getColumns().add(coluna);

        coluna = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_VEICULO_PLACA"));
        criarFactoryVeiculo(3, FaceEntity.class);
        tabela.getColumns().add(coluna);

        coluna = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_VEICULO_COR"));
        criarFactoryVeiculo(0, FaceEntity.class);
        tabela.getColumns().add(coluna);

        // The action column draws its buttons through criarFactoryBotoes and is not sortable,
        // because its cells ignore the row value.
        colunaBotoes = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_ACOES"));        
        colunaBotoes.setCellValueFactory(new PropertyValueFactory("acoes"));
        colunaBotoes.setSortable(false);
        criarFactoryBotoes();
        tabela.getColumns().add(colunaBotoes);
    }

    @Override
    protected String getTitulo() {
        return StringsSistema.getString("PELRETRA_FACES");
    }

    @Override
    protected String getDescricao() {
        return (isAddUsuario ? (StringsSistema.getString("PELRETRA_FACES_USUARIO_DESCRICAO"))
                : StringsSistema.getString("PELRETRA_FACES_DESCRICAO"));
    }

    @Override
    protected String getBreadCrumb() {
        return (isAddUsuario ? ""
                : (StringsSistema.getString("PELRETRA_CADASTROS") + " > " + StringsSistema.getString("PELRETRA_FACES")));
    }

    @Override
    protected void carregarItens() {
        // Every reload in this class comes here, whether after a delete, a removal or through
        // atualizaLista, so the rows always follow the mode chosen in acaoBotaoBuscar.
        acaoBotaoBuscar();
    }

    @Override
    protected void acaoBotaoEditar(FaceEntity face) {
        // Embedded mode swaps the form content in place. The child at position indiceGrid of the
        // grid's children list is removed, and the cadastro pane is put at column 0, row
        // indiceGrid. The same number serves as list position and as row, so the swap keeps the
        // slot only while those two match.
        if (isAddUsuario) {
            paneFormularioUsuario.getChildren().remove(indiceGrid);
            paneFormularioUsuario.add(getPaneCadastro(face), 0, indiceGrid);
        } else {
            // Standalone mode replaces the main content with a fresh cadastro pane.
            ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(getPaneCadastro(face));
        }
    }

    @Override
    protected void acaoBotaoApagar(FaceEntity face) {
        // Embedded deletion only asks for confirmation here; removeFace then changes the user's
        // in-memory list instead of calling the controller.
        if (isAddUsuario) {            
            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO,                   
                    StringsSistema.getString("PELRETRA_MENSAGEM_CONFIRMACAO_PADRAO"),
                    StringsSistema.getString("PELRETRA_MENSAGEM_REALIZAR_USUARIO")) {
                @Override
                protected void acaoBotaoOk() {

                    super.acaoBotaoOk();
                    removeFace(face);

                }

            }).mostrarDialog();

        } else {
            // Standalone deletion: after confirmation a wait dialog is registered and
            // FaceController.apagar runs on a new thread. The handlers, which Task runs on the
            // JavaFX application thread, then replace the dialog with the outcome.
            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO,
                    StringsSistema.getString("PELRETRA_EXCLUIR_FACE")) {
                @Override
                protected void acaoBotaoOk() {
                    super.acaoBotaoOk();
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE,
                            StringsSistema.getString("PELRETRA_AGUARDE_EXCLUSAO")));
                    Task<Boolean> task = new Task<Boolean>() {
                        @Override
                        protected Boolean call() throws Exception {
                            return getController().apagar(face);
                        }
                    };

                    task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                        @Override
                        public void handle(WorkerStateEvent event) {
                            // A false result from apagar is shown as an error. The table is
                            // reloaded in both cases, so it reflects what the controller returns
                            // now.
                            if (task.getValue()) {
                                ObjetosGlobais.setModalDialog(
                                        new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO))
                                        .mostrarDialog();
                            } else {
                                ObjetosGlobais.setModalDialog(
                                        new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                                        .mostrarDialog();
                            }
                            carregarItens();
                        }
                    });

                    // Cancellation and failure print the task's exception and show an error, but
                    // do not reload the table.
                    task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
                        @Override
                        public void handle(WorkerStateEvent event) {
                            event.getSource().getException().printStackTrace();
                            ObjetosGlobais.setModalDialog(
                                    new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                                    .mostrarDialog();
                        }
                    });

                    task.setOnFailed(new EventHandler<WorkerStateEvent>() {
                        @Override
                        public void handle(WorkerStateEvent event) {
                            event.getSource().getException().printStackTrace();
                            ObjetosGlobais.setModalDialog(
                                    new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                                    .mostrarDialog();
                        }
                    });
                    Thread thread = new Thread(task);
                    thread.start();
                    ObjetosGlobais.mostrarDialog();
                }

            }).mostrarDialog();
        }
    }

    /**
     * Removes a face from the user's list on a worker thread behind a wait dialog, then rebuilds
     * the table from the remaining ATIVO faces. How the face is matched depends on whether it has
     * an id or a facial code.
     */
    private void removeFace(FaceEntity face) {

        if (isAddUsuario) {

            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE,
                    StringsSistema.getString("PELRETRA_AGUARDE_EXCLUSAO")));

            Task<Void> task = new Task<Void>() {
                @Override
                protected Void call() throws Exception {

                    // Matching stops at the first hit. The break after each remove also ends the
                    // for-each before it advances over the changed list, which could otherwise
                    // throw ConcurrentModificationException.
                    for (FaceEntity fac : usuario.getFaces()) {

                        // A face with an id is kept in the list and marked INATIVO, so it leaves
                        // the table (getFacesAtivas skips it) while staying in usuario.getFaces().
                        // For example, deleting the face with id 7 flags the entry whose id
                        // matches 7.
                        if (face.getId() != null) {

                            if (face.getId() == fac.getId()) {

                                // The status is set on the element that indexOf finds for fac,
                                // which it looks up by equals.
                                usuario.getFaces().get(usuario.getFaces().indexOf(fac))
                                        .setStatus(StatusSistema.INATIVO);
                                break;
                            }

                        } else if (face.getCodigoFacial() == null) {
                            // A face with neither an id nor a facial code is matched only by
                            // identity, and its list entry is dropped outright.
                            if (face == fac) {
                                usuario.getFaces().remove(usuario.getFaces().indexOf(fac));
                                break;
                            }
                        } else if (face.getCodigoFacial() == fac.getCodigoFacial()) {

                            // A face with no id but a facial code is matched by that code and
                            // dropped outright; only faces that have an id survive, as INATIVO.
                            usuario.getFaces().remove(usuario.getFaces().indexOf(fac));
                            break;
                        }

                    }

                    return null;
                }
            };

            // On success the table is rebuilt from getFacesAtivas. The table holds its own copy
            // made in acaoBotaoBuscar, so the worker's edits to the user's list never touch the
            // rows the TableView holds.
            task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                @Override
                public void handle(WorkerStateEvent event) {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO))
                            .mostrarDialog();
                    carregarItens();
                }
            });

            // Cancellation or failure shows an error and leaves the table as it was.
            task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
                @Override
                public void handle(WorkerStateEvent event) {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                            .mostrarDialog();
                }
            });

            task.setOnFailed(new EventHandler<WorkerStateEvent>() {
                @Override
                public void handle(WorkerStateEvent event) {

                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                            .mostrarDialog();
                }
            });

            Thread thread = new Thread(task);
            thread.start();
            ObjetosGlobais.mostrarDialog();

        } else {

            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
                    StringsSistema.getString("PELRETRA_AGUARDE_EXCLUSAO")));

            // When isAddUsuario is false, the face is deleted through FaceController.apagar on a
            // worker thread, with the same result handling as the standalone path of
            // acaoBotaoApagar but without printing the exception.
            Task<Boolean> task = new Task<Boolean>() {
                @Override
                protected Boolean call() throws Exception {
                    return getController().apagar(face);
                }
            };

            task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                @Override
                public void handle(WorkerStateEvent event) {
                    if (task.getValue()) {
                        ObjetosGlobais.setModalDialog(
                                new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO))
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
                public void handle(WorkerStateEvent event) {

                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                            .mostrarDialog();
                }
            });

            task.setOnFailed(new EventHandler<WorkerStateEvent>() {
                @Override
                public void handle(WorkerStateEvent event) {

                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                            .mostrarDialog();
                }
            });

            Thread thread = new Thread(task);
            thread.start();
            ObjetosGlobais.mostrarDialog();

        }
    }

    @Override
    protected void acaoBotaoBuscar() {
        // Embedded rows are the user's ATIVO faces, filtered in memory; the record-count label is
        // not updated in this mode.
        if (isAddUsuario) {
            itens = getFacesAtivas();
            tabela.setItems(FXCollections.observableArrayList(itens));
        } else {
            // Standalone rows come from FaceController.buscarFaces with the trimmed search text,
            // or with an empty filter when txtBuscar is null. The table gets its own observable
            // copy of itens.
            itens = getController()
                    .buscarFaces(txtBuscar != null ? txtBuscar.getText().trim() : "");
            tabela.setItems(FXCollections.observableArrayList(itens));
            atualizarQuantidadeRegistros();
        }
    }

    @Override
    protected void acaoBotaoCadastrar() {
       // The limit counts an unfiltered search in standalone mode and the listed ATIVO faces in
       // embedded mode. For example, 3999 still allows a new face, while 4000 blocks it.
       if ((isAddUsuario ? itens : getController().buscarFaces("")).size() >= ObjetosGlobais.LIMITE_CADASTRO_FACES) {
            // A fresh search is used in standalone mode because itens may be narrowed by the
            // search text. The limit is checked before the device, so a full list is reported even
            // when no facial device is available.
            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
                    StringsSistema.getString("PELRETRA_LIMITE_RECURSO",
                            StringsSistema.getString("PELRETRA_FACES_MINUSCULO")))).mostrarDialog();
        } else if (!getController().verificaTipoDispositivoFacial()) {
            // A false result from verificaTipoDispositivoFacial blocks creation with a
            // missing-device message.
            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_SEM_DISPOSITIVO",
                    StringsSistema.getString("PELRETRA_FACIAL_MINUSCULO")))).mostrarDialog();
        } else {           
            // A new, empty FaceEntity goes to the cadastro pane, which is placed the same way as
            // in acaoBotaoEditar.
            if (isAddUsuario) {
                paneFormularioUsuario.getChildren().remove(indiceGrid);
                paneFormularioUsuario.add(getPaneCadastro(new FaceEntity()), 0, indiceGrid);
            } else {
                ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(getPaneCadastro(new FaceEntity()));
            }
        }
    }

    @Override
    protected void atualizaTextoTabelaVazia() {
        // Embedded rows come from the user's in-memory list, so only the standalone message adds
        // the hint to check the connection.
        if (isAddUsuario) {
            tabela.setPlaceholder(new Label(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA",
                    StringsSistema.getString("PELRETRA_NENHUMA"), StringsSistema.getString("PELRETRA_FACE_MINUSCULO"),
                    StringsSistema.getString("PELRETRA_ENCONTRADA"))));
        } else {
            tabela.setPlaceholder(new Label(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA",
                    StringsSistema.getString("PELRETRA_NENHUMA"), StringsSistema.getString("PELRETRA_FACE_MINUSCULO"),
                    StringsSistema.getString("PELRETRA_ENCONTRADA")) + ". "
                    + StringsSistema.getString("PELRETRA_VERIFIQUE_CONEXAO")));
        }
    }

    @Override
    protected void criarPaneCabecalho() {
        // The header goes into the current linhaFormulario row, and the post-increment moves the
        // next component to the row below.
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), false);
        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }

    /**
     * In this class it is called only on the standalone search path, after itens has been
     * replaced.
     */
    @Override
    protected void atualizarQuantidadeRegistros() {
        // Text by count: 0 uses the empty-table message, 1 the singular keys, and anything else
        // the plural keys (for example, 5 with PELRETRA_FACES_MINUSCULO).
        if (itens.isEmpty()) {
            infoRegistro.setText(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA",
                    StringsSistema.getString("PELRETRA_NENHUMA"), StringsSistema.getString("PELRETRA_FACE_MINUSCULO"),
                    StringsSistema.getString("PELRETRA_ENCONTRADA")));
        } else if (itens.size() == 1) {
            infoRegistro.setText(
                    StringsSistema.getString("PELRETRA_INFO_REGISTRO", String.valueOf(itens.size()),
                            StringsSistema.getString("PELRETRA_FACE_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADA")));
        } else {
            infoRegistro
                    .setText(StringsSistema.getString("PELRETRA_INFO_REGISTROS", String.valueOf(itens.size()),
                            StringsSistema.getString("PELRETRA_FACES_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADAS")));
        }
    }

    /**
     * Builds the action column's cells. TableView reuses cells as rows change, so each cell
     * creates its two buttons once. On every updateItem it rebinds their handlers, and the clicked
     * face is looked up at click time from getIndex().
     */
    private void criarFactoryBotoes() {
        Callback<TableColumn<FaceEntity, Void>, TableCell<FaceEntity, Void>> botoesFactory = new Callback<TableColumn<FaceEntity, Void>, TableCell<FaceEntity, Void>>() {
            @Override
            public TableCell<FaceEntity, Void> call(TableColumn<FaceEntity, Void> param) {
                final TableCell<FaceEntity, Void> celula = new TableCell<FaceEntity, Void>() {
                    private final Button botaoEditar = ComponentesFactory
                            .criarBotaoComIcone(ComponentesFactory.ImagemIcone.IMAGEM_EDITAR);
                    private final Button botaoExcluir = ComponentesFactory
                            .criarBotaoComIcone(ComponentesFactory.ImagemIcone.IMAGEM_EXCLUIR);

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty rows drop the graphic, so a reused cell shows no buttons below the
                        // last face.
                        if (empty) {
                            setGraphic(null);
                        } else {

                            botaoEditar.setTooltip(ComponentesFactory
                                    .criarToolTip(StringsSistema.getString("PELRETRA_BTN_EDITAR_TOOLTIP")));
                            botaoEditar.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent event) {
                                    // Before editing, both cancel flags are cleared: the global
                                    // one and, when a connection exists and is connected, the
                                    // connection's own. A cancel state left from earlier is then
                                    // not seen by this action.
                                    if (ObjetosGlobais.isCancelarOperacao()) {
                                        ObjetosGlobais.setCancelarOperacao(false);
                                    }

                                    if (ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado()
                                            && ObjetosGlobais.getConexao().isComandoCancelado()) {
                                        ObjetosGlobais.getConexao().setComandoCancelado(false);

                                    }
                                    acaoBotaoEditar(getTableView().getItems().get(getIndex()));
                                }
                            });
                            botaoExcluir.setTooltip(ComponentesFactory
                                    .criarToolTip(StringsSistema.getString("PELRETRA_BTN_EXCLUIR_TOOLTIP")));
                            botaoExcluir.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                @Override
                                public void handle(MouseEvent event) {

                                    // Same flag reset as for the edit button, followed by the
                                    // delete path of acaoBotaoApagar.
                                    if (ObjetosGlobais.isCancelarOperacao()) {
                                        ObjetosGlobais.setCancelarOperacao(false);
                                    }

                                    if (ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado()
                                            && ObjetosGlobais.getConexao().isComandoCancelado()) {
                                        ObjetosGlobais.getConexao().setComandoCancelado(false);

                                    }
                                    acaoBotaoApagar(getTableView().getItems().get(getIndex()));
                                }
                            });
                            // Delete is enabled only while connected and the connection's
                            // condominio has a non-null id, in both modes. This is checked on each
                            // updateItem, so the state changes only when the cell redraws; the
                            // edit button always stays enabled.
                            if (ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().getCondominio() != null
                                    && ObjetosGlobais.getConexao().getCondominio().getId() != null) {
                                botaoExcluir.setDisable(false);
                            } else {
                                botaoExcluir.setDisable(true);
                            }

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

    private FacePaneCadastro getPaneCadastro() {
        return paneCadastro;
    }

    /**
     * Public entry for a reload; it goes through carregarItens, so the mode decides where the rows
     * come from.
     */
    public void atualizaLista() {
        carregarItens();
    }

    /**
     * Always builds a new cadastro pane and keeps it in paneCadastro. Embedded mode also passes
     * the user, the grid, its row and the user buttons.
     */
    private FacePaneCadastro getPaneCadastro(FaceEntity face) {
        if (isAddUsuario) {
            paneCadastro = new FacePaneCadastro(face, isAddUsuario, getUsuario(), paneFormularioUsuario, indiceGrid,
                    botoesUsuario);
        } else {
            paneCadastro = new FacePaneCadastro(face);
        }
        return paneCadastro;
    }

    private UsuarioEntity getUsuario() {
        return usuario;
    }

    /**
     * Returns null when no user is set. Otherwise a null face list is replaced by an empty
     * ArrayList stored on the user, so callers get a list they can add to, and later reads see
     * that same list.
     */
    public List<FaceEntity> getFaces() {
        if (usuario == null) {
            return null;
        }

        if (usuario.getFaces() == null) {
            usuario.setFaces(new ArrayList<FaceEntity>());
        }
        return usuario.getFaces();
    }

    /**
     * Builds a new list of the user's faces whose status is ATIVO, in list order; for example,
     * faces with statuses ATIVO, INATIVO, ATIVO give two rows. It reads usuario.getFaces()
     * directly, so the user and its list must be non-null.
     */
    public List<FaceEntity> getFacesAtivas() {
        List<FaceEntity> retorno = new ArrayList<FaceEntity>();
        for (FaceEntity face : getUsuario().getFaces()) {
            if (face.getStatus() == StatusSistema.ATIVO) {
                retorno.add(face);
            }
        }
        return retorno;
    }

    @Override
    protected FaceController getController() {
        // Lazy creation keeps a single controller per pane, shared by searches, deletes and the
        // device check.
        if (faceController == null) {
            faceController = new FaceController();
        }
        return faceController;
    }

    /**
     * Row-number cells for the embedded "#" column. The text is the cell's TableRow index plus
     * one, not a value from the row's item, so numbers follow table order: the third row shows 3,
     * also after sorting. Without a TableRow the cell shows 1.
     */
    private Callback<TableColumn<FaceEntity, String>, TableCell<FaceEntity, String>> criarFactoryNumero() {
        Callback<TableColumn<FaceEntity, String>, TableCell<FaceEntity, String>> stringFactory = new Callback<TableColumn<FaceEntity, String>, TableCell<FaceEntity, String>>() {
            @Override
            public TableCell<FaceEntity, String> call(TableColumn<FaceEntity, String> param) {
                TableCell<FaceEntity, String> celula = new TableCell<FaceEntity, String>() {
                    private Label lblCelula;

                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        int linha;
                        if (empty) {
                            // Empty rows get a blank label.
                            lblCelula = ComponentesFactory.criarCampoLabel("");
                        } else {
                            linha = 0;
                            if (getTableRow() != null) {
                                linha = getTableRow().getIndex();
                            }
                            lblCelula = ComponentesFactory.criarCampoLabel("" + (linha + 1));
                        }
                        setGraphic(lblCelula);
                    }
                };
                celula.setStyle("-fx-alignment: CENTER;");
                return celula;
            }
        };
        return stringFactory;
    }

    /**
     * Asks for confirmation with the same message key as a single delete, then deletes all faces
     * through acaoBotaoExcluirTodos.
     */
    @Override
    protected void acaoBotaoExcluir() {
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO,
                StringsSistema.getString("PELRETRA_EXCLUIR_FACE")) {
            @Override
            protected void acaoBotaoOk() {
                super.acaoBotaoOk();
                acaoBotaoExcluirTodos();
            }
        }).mostrarDialog();
    }

    @Override
    protected void acaoBotaoExcluirTodos() {
        // Runs FaceController.apagarTodos on a new thread behind a wait dialog. The table is
        // reloaded after any completed call, whether it returned true or false; cancellation or
        // failure only shows an error.
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
        Task<Boolean> task = new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                return FacePaneDados.this.getController().apagarTodos();
            }
        };

        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                if (task.getValue()) {
                    ObjetosGlobais.setModalDialog(
                            new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO))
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
            public void handle(WorkerStateEvent event) {
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                        .mostrarDialog();
            }
        });

        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                        .mostrarDialog();
            }
        });
        Thread thread = new Thread(task);
        thread.start();
        ObjetosGlobais.mostrarDialog();
    }
}
