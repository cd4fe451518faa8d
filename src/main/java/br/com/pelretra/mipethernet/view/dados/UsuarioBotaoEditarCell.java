/*
 * A table cell for the user list's action column that shows one edit button on rows that hold data
 * and nothing on empty rows. It keeps the factory that made it, so its click handler can reach the
 * pane through fabrica.paneDados.
 */
package br.com.pelretra.mipethernet.view.dados;

import static br.com.pelretra.mipethernet.uteis.StringsSistema.getString;
import static br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.criarBotaoComIcone;
import static br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.criarPaneHorizontal;
import static br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.criarToolTip;

import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.ImagemIcone;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.layout.HBox;

class UsuarioBotaoEditarCell extends TableCell<UsuarioEntity, Void> {
   /**
    * One button for each cell, reused as the cell moves between rows.
    */
   private final Button botaoEditar = criarBotaoComIcone(ImagemIcone.IMAGEM_EDITAR);
   final UsuarioBotoesCellFactory fabrica;
   
   UsuarioBotaoEditarCell(final UsuarioBotoesCellFactory fabrica) {
      super();
      this.fabrica = fabrica;
   }
   
   @Override
   public void updateItem(Void item, boolean empty) {
      super.updateItem(item, empty);
      if (empty) {
         setGraphic(null);
      } else {
         botaoEditar.setTooltip(criarToolTip(getString("PELRETRA_BTN_EDITAR_TOOLTIP")));
         // A new handler is set on each update; it reads the cell's index when clicked, so it
         // edits the row shown at that moment.
         botaoEditar.setOnMouseClicked(new EditarUsuarioClickHandler(this));
         HBox pane = criarPaneHorizontal(1, new Node[]{botaoEditar});
         setGraphic(pane);
      }
   }
}
