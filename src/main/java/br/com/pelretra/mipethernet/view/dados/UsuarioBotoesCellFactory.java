/*
 * A cell factory for the user action column that passes itself to each new cell, which is how
 * cells reach the pane that edits users.
 */
package br.com.pelretra.mipethernet.view.dados;

import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

class UsuarioBotoesCellFactory implements Callback<TableColumn<UsuarioEntity, Void>, TableCell<UsuarioEntity, Void>> {
   /**
    * Read by the click handler through the cell's fabrica field.
    */
   final EventoPaneDados paneDados;
   
   UsuarioBotoesCellFactory(final EventoPaneDados paneDados) {
      this.paneDados = paneDados;
   }
   
   @Override
   public TableCell<UsuarioEntity, Void> call(TableColumn<UsuarioEntity, Void> param) {
      return new UsuarioBotaoEditarCell(this);
   }
}
