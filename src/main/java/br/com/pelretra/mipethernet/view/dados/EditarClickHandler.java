/*
 * Handles a click on a row's edit button. It resets the global cancel-operation flag and, when
 * connected, the connection's cancelled-command flag, then asks the data pane to edit the row's
 * entity.
 */
package br.com.pelretra.mipethernet.view.dados;

import br.com.pelretra.mipethernet.ObjetosGlobais;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class EditarClickHandler implements EventHandler<MouseEvent> {

        final BotoesCelula celula;

        EditarClickHandler(BotoesCelula celula) {
            this.celula = celula;
        }

        @Override
        public void handle(MouseEvent event) {
            if(ObjetosGlobais.isCancelarOperacao()) {
                ObjetosGlobais.setCancelarOperacao(false);
            }

            if (ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().isComandoCancelado()) {
                ObjetosGlobais.getConexao().setComandoCancelado(false);
            }

            // The row is looked up by the cell's index at click time.
            celula.fabrica.paneDados.acaoBotaoEditar(celula.getTableView().getItems().get(celula.getIndex()));
        }
    }
