/*
 * Handles a click on a user row's edit button: it clears the global cancel flag, then clears the
 * command-cancelled flag when connected, then hands the user at the cell's current index to the
 * pane through its factory.
 */
package br.com.pelretra.mipethernet.view.dados;

import br.com.pelretra.mipethernet.ObjetosGlobais;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class EditarUsuarioClickHandler implements EventHandler<MouseEvent> {
   final UsuarioBotaoEditarCell celula;
   EditarUsuarioClickHandler(UsuarioBotaoEditarCell celula) { this.celula = celula; }
   
   @Override
   public void handle(MouseEvent event) {
      if (ObjetosGlobais.isCancelarOperacao()) {
         ObjetosGlobais.setCancelarOperacao(false);
      }
      if (!(ObjetosGlobais.getConexao() == null || !ObjetosGlobais.isConectado()) &&
         ObjetosGlobais.getConexao().isComandoCancelado()) {
         ObjetosGlobais.getConexao().setComandoCancelado(false);
      }
      celula.fabrica.paneDados.acaoBotaoEditar(celula.getTableView().getItems().get(celula.getIndex()));
   }
}
