/*
 * Lists registered cameras in a table with name, IP, port and channel columns and a column of
 * edit, test and delete buttons for each row, filtered by the search text. Searching calls the
 * CameraController, which is created on first use, and then replaces both the table rows and the
 * record count text. Delete and connection test run their controller call on a background Task
 * while a waiting dialog is held in ObjetosGlobais. Their Task handlers then show a success or
 * error dialog on the JavaFX thread. Edit and new-camera actions swap the main view to
 * CameraPaneCadastro.
 */
package br.com.pelretra.mipethernet.view.dados;

import static br.com.pelretra.mipethernet.uteis.StringsSistema.getString;
import static br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.criarBotaoComIcone;
import static br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.criarPaneHorizontal;
import static br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.criarToolTip;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.CameraController;
import br.com.pelretra.mipethernet.entity.model.CameraEntity;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneDados;
import br.com.pelretra.mipethernet.view.cadastros.CameraPaneCadastro;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteJFrameCamera;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.ImagemIcone;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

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
import javafx.scene.layout.HBox;
import javafx.util.Callback;

import javax.swing.SwingUtilities;

public class CameraPaneDados extends BasePaneDados<CameraEntity> {
   /**
    * Created on first use by getController and then reused for every later search, delete and
    * test.
    */
   private CameraController cameraController;
   
   /**
    * The constructor runs the first search itself, so a new pane already holds the rows that match
    * the current filter.
    */
   public CameraPaneDados() {
      criarOpcaoPaneAcoes(true, true);
      carregarItens();
   }
   
   @Override protected String getTitulo() {
      return getString("PELRETRA_CAMERAS");
   }
   
   @Override protected String getDescricao() {
      return getString("PELRETRA_CAMERAS_DESCRICAO");
   }
   
   /**
    * For example, this gives the translated Cadastros text, then " > ", then the translated
    * Cameras text.
    */
   @Override protected String getBreadCrumb() {
      return getString("PELRETRA_CADASTROS") + " > " + getString("PELRETRA_CAMERAS");
   }
   
   /**
    * Loading is just a search with the current filter text, so the reload after a delete keeps
    * that filter.
    */
   @Override protected void carregarItens() {
      acaoBotaoBuscar();
   }
   
   /**
    * Each PropertyValueFactory looks up the named property or getter on CameraEntity by
    * reflection, so if a property is renamed in the entity and not in these strings, that column
    * shows empty cells.
    */
   @Override protected void criarColunasTabelas() {
      coluna = new TableColumn<>(getString("PELRETRA_NOME"));
      coluna.setCellValueFactory(new PropertyValueFactory<>("nome"));
      tabela.getColumns().add(coluna);
      
      coluna3 = new TableColumn<>(getString("PELRETRA_DADOS_IP"));
      coluna3.setCellValueFactory(new PropertyValueFactory<>("ip"));
      tabela.getColumns().add(coluna3);
      
      coluna4 = new TableColumn<>(getString("PELRETRA_DADOS_PORTA"));
      coluna4.setCellValueFactory(new PropertyValueFactory<>("porta"));
      tabela.getColumns().add(coluna4);
      
      coluna5 = new TableColumn<>(getString("PELRETRA_DADOS_CANAL"));
      coluna5.setCellValueFactory(new PropertyValueFactory<>("canal"));
      tabela.getColumns().add(coluna5);
      
      // The actions column carries no value of its own; the cell factory set in criarFactoryBotoes
      // draws its cells, and sorting is off because the Void cells give nothing to compare.
      colunaBotoes = new TableColumn<>(getString("PELRETRA_DADOS_ACOES"));
      colunaBotoes.setCellValueFactory(new PropertyValueFactory<>("acoes"));
      colunaBotoes.setSortable(false);
      criarFactoryBotoes();
      tabela.getColumns().add(colunaBotoes);
   }
   
   /**
    * Replaces the main content with the registration form, filled with the chosen camera.
    */
   @Override protected void acaoBotaoEditar(final CameraEntity dado) {
      ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new CameraPaneCadastro(dado));
   }
   
   @Override protected void acaoBotaoExcluir() {
   }
   
   @Override protected void acaoBotaoExcluirTodos() {
   }
   
   /**
    * getController().apagar runs on a new thread, so the JavaFX thread is not blocked during the
    * delete; the Task handlers below run back on the JavaFX thread.
    */
   @Override protected void acaoBotaoApagar(final CameraEntity dado) {
      // The waiting dialog is stored in ObjetosGlobais before the task is built or started.
      ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
      final Task<Boolean> task = new Task<Boolean>() {
         @Override protected Boolean call() throws Exception {
            return getController().apagar(dado);
         }
      };
      
      task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
         @Override
         public void handle(WorkerStateEvent event) {
            // True shows success and false shows error; in both cases the list is searched again
            // with the current filter, so a deleted camera drops out of the table.
            if(task.getValue()) 
               ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
            else
               ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();

            carregarItens();
         }
      });

      // Cancel and failure only show the error dialog and leave the table as it was, with no
      // reload.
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

      // The thread starts before ObjetosGlobais.mostrarDialog is called, but the Task handlers are
      // queued to the JavaFX thread, so none of them can run before this method returns.
      new Thread(task).start();
      ObjetosGlobais.mostrarDialog();
   }

   /**
    * Asks the controller to connect to the camera on a worker thread and opens the camera test
    * window only when the returned code is 10; any other code, a cancel or a failure shows the
    * error dialog.
    */
   final void acaoBotaoTestar(final CameraEntity dado) {
      ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
      final Task<Integer> task = new Task<Integer>() {
         @Override protected Integer call() throws Exception {
            return getController().conectar(dado);
         }
      };
      
      task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
         @Override
         public void handle(WorkerStateEvent event) {
            int retorno = task.getValue();
            if (retorno == 10) {
               // The camera window is built and shown on the Swing event dispatch thread through
               // invokeLater, not on the JavaFX thread that runs this handler.
               SwingUtilities.invokeLater(new Runnable() {
                  @Override
                  public void run() {
                     System.out.println("Camera Selecionada:" + dado);

                  ComponenteJFrameCamera frameCamera = new ComponenteJFrameCamera(ComponenteJFrameCamera.TipoComponente.TESTE_CAMERA, dado);
                  frameCamera.exibeFrame(true);
                  }
               });

            } else if (retorno == 15) {
               ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
            } else {
               ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
            }
         }
      });
      
      task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
         @Override
         public void handle(WorkerStateEvent event) {
            event.getSource().getException().printStackTrace();
            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
         }
      });
      
      // The worker's exception is printed before the error dialog appears, which is the only
      // record of why the test failed.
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
   
   /**
    * A null txtBuscar means an empty filter, and the text is otherwise trimmed, so "  cam "
    * searches for "cam"; the result stays in itens and the table gets a new observable list copied
    * from it.
    */
   @Override protected void acaoBotaoBuscar() {
      itens = getController().buscarCameras((txtBuscar != null ? txtBuscar.getText().trim() : ""));
      tabela.setItems(FXCollections.observableArrayList(itens));
      // The count text reads itens, so it has to be refreshed after itens is replaced.
      atualizarQuantidadeRegistros();
   }
   
   @Override protected void acaoBotaoCadastrar() {
      // The limit of 50 is checked against a search with an empty filter, so it counts every
      // camera and not only those that match the current filter.
      if(getController().buscarCameras("").size() >= ObjetosGlobais.LIMITE_CADASTRO_CAMERAS){
         // At or above the limit, the error text fills PELRETRA_LIMITE_RECURSO with the lowercase
         // plural camera word and no form opens; below it, a blank CameraEntity opens the form for
         // a new camera.
         ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
                 getString("PELRETRA_LIMITE_RECURSO" ,getString("PELRETRA_CAMERAS_MINUSCULO"))))
                 .mostrarDialog();
      }
      else
        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new CameraPaneCadastro(new CameraEntity()));
   }
   
   /**
    * The table shows this label when it has no rows: the none-found sentence, then ". ", then the
    * check-connection hint.
    */
   @Override protected void atualizaTextoTabelaVazia(){
     tabela.setPlaceholder(new Label(getString("PELRETRA_DADOS_TABELA_VAZIA",
      getString("PELRETRA_NENHUMA"), getString("PELRETRA_CAMERA_MINUSCULO"), getString("PELRETRA_ENCONTRADA")) + ". " +
      getString("PELRETRA_VERIFIQUE_CONEXAO")));
   }
   
   /**
    * Adds the header at the current form row and then increments linhaFormulario, so the next
    * component goes on the row below.
    */
   @Override protected void criarPaneCabecalho() {
      paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), false);
      paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
   }
   
   /**
    * There are three texts: none found, singular for exactly 1, and plural otherwise. For example,
    * 3 items give PELRETRA_INFO_REGISTROS with "3". itens must not be null.
    */
   @Override protected void atualizarQuantidadeRegistros() {
      if (itens.isEmpty()) {
            infoRegistro.setText(getString("PELRETRA_DADOS_TABELA_VAZIA",
            getString("PELRETRA_NENHUMA"), getString("PELRETRA_CAMERA_MINUSCULO"), getString("PELRETRA_ENCONTRADA")));
      } else {
         // Exactly one item uses the singular key and words, for example "1" with
         // PELRETRA_INFO_REGISTRO and PELRETRA_ENCONTRADA.
         if (itens.size() == 1) {
            infoRegistro.setText(getString("PELRETRA_INFO_REGISTRO", String.valueOf(itens.size()), getString("PELRETRA_CAMERA_MINUSCULO"),
               getString("PELRETRA_ENCONTRADA")));
         } else {
            infoRegistro.setText(getString("PELRETRA_INFO_REGISTROS", String.valueOf(itens.size()), getString("PELRETRA_CAMERAS_MINUSCULO"),
               getString("PELRETRA_ENCONTRADAS")));
         }
      }
   }
   
   /**
    * Each cell made by this factory builds its three buttons once, then sets their tooltips and
    * handlers again whenever it is given a non-empty row.
    */
   private void criarFactoryBotoes(){
      Callback<TableColumn<CameraEntity, Void>, TableCell<CameraEntity, Void>> botoesFactory =
            new Callback<TableColumn<CameraEntity, Void>, TableCell<CameraEntity, Void>>() {
         @Override public TableCell<CameraEntity, Void> call(TableColumn<CameraEntity, Void> param) {
            final TableCell<CameraEntity, Void> celula = new TableCell<CameraEntity, Void>() {
               private final Button botaoEditar = criarBotaoComIcone(ImagemIcone.IMAGEM_EDITAR);
               private final Button botaoTestar = criarBotaoComIcone(ImagemIcone.IMAGEM_VIDEO);
               private final Button botaoExcluir = criarBotaoComIcone(ImagemIcone.IMAGEM_EXCLUIR);
               @Override public void updateItem(Void item, boolean empty) {
                  super.updateItem(item, empty);
                  // Empty rows, such as the filler rows below the data, get no buttons.
                  if (empty) {
                     setGraphic(null);
                  } else {
                     // The handlers call celulaAtual.getIndex() at click time rather than now, so
                     // a reused cell acts on the row it shows when clicked.
                     final TableCell<CameraEntity, Void> celulaAtual = this;
                     botaoEditar.setTooltip(criarToolTip(getString("PELRETRA_BTN_EDITAR_TOOLTIP")));
                     botaoEditar.setOnMouseClicked(new EventHandler<MouseEvent>() {
                        @Override public void handle(MouseEvent event) {
                           // Each button first sets the global cancel flag back to false before
                           // its action starts.
                           if (ObjetosGlobais.isCancelarOperacao()) {
                              ObjetosGlobais.setCancelarOperacao(false);
                           }
                           // This is true only when a connection object exists, the app reports
                           // being connected and that connection has its cancelled-command flag
                           // set; the flag is then cleared.
                           if (!(ObjetosGlobais.getConexao() == null || !ObjetosGlobais.isConectado()) &&
                              ObjetosGlobais.getConexao().isComandoCancelado()) {
                              ObjetosGlobais.getConexao().setComandoCancelado(false);
                           }
                           acaoBotaoEditar(celulaAtual.getTableView().getItems().get(celulaAtual.getIndex()));
                        }
                     });
                     
                     botaoTestar.setTooltip(criarToolTip(getString("PELRETRA_BTN_TESTAR_TOOLTIP")));
                     botaoTestar.setOnMouseClicked(new EventHandler<MouseEvent>() {
                        @Override public void handle(MouseEvent event) {
                           if (ObjetosGlobais.isCancelarOperacao()) {
                              ObjetosGlobais.setCancelarOperacao(false);
                           }
                           if (!(ObjetosGlobais.getConexao() == null || !ObjetosGlobais.isConectado()) &&
                              ObjetosGlobais.getConexao().isComandoCancelado()) {
                              ObjetosGlobais.getConexao().setComandoCancelado(false);
                           }
                           acaoBotaoTestar(celulaAtual.getTableView().getItems().get(celulaAtual.getIndex()));
                        }
                     });
                     
                     botaoExcluir.setTooltip(criarToolTip(getString("PELRETRA_BTN_EXCLUIR_TOOLTIP")));
                     botaoExcluir.setOnMouseClicked(new EventHandler<MouseEvent>() {
                        @Override public void handle(MouseEvent event) {
                           if (ObjetosGlobais.isCancelarOperacao()) {
                              ObjetosGlobais.setCancelarOperacao(false);
                           }
                           if (!(ObjetosGlobais.getConexao() == null || !ObjetosGlobais.isConectado()) &&
                              ObjetosGlobais.getConexao().isComandoCancelado()) {
                              ObjetosGlobais.getConexao().setComandoCancelado(false);
                           }
                           // Deletion waits for confirmation: the dialog's OK override first runs
                           // the base OK behaviour, then deletes the camera in this row.
                           ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO, 
                                      getString("PELRETRA_EXCLUIR_CAMERA")) {
                              @Override protected void acaoBotaoOk() {
                                 super.acaoBotaoOk();
                                 acaoBotaoApagar(celulaAtual.getTableView().getItems().get(celulaAtual.getIndex()));
                              }
                           }).mostrarDialog();
                        }
                     });
                     // Delete is enabled only while connected with a condominium whose id is not
                     // null; for example, connected with getCondominio() returning null leaves it
                     // disabled.
                     if(ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().getCondominio() != null &&
                             ObjetosGlobais.getConexao().getCondominio().getId() != null)
                       botaoExcluir.setDisable(false);
                     else
                       botaoExcluir.setDisable(true);
                     // The box lays the buttons out left to right in array order: edit, test,
                     // delete.
                     HBox pane = criarPaneHorizontal(1, new Node[]{botaoEditar, botaoTestar, botaoExcluir});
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
    * The first call happens in the constructor's initial search, so the worker threads in delete
    * and test reuse the instance created then.
    */
   @Override protected CameraController getController() {
      if (cameraController == null) {
         cameraController = new CameraController();
      }
      
      return cameraController;
   }
}
