/*
 * Handles a click on a row's delete button. It resets the global cancel-operation flag and, when
 * connected, the connection's cancelled-command flag, then hands the row's entity to
 * acaoBotaoApagar, which asks for confirmation.
 */
package br.com.pelretra.mipethernet.view.dados;

import br.com.pelretra.mipethernet.ObjetosGlobais;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class ExcluirClickHandler implements EventHandler<MouseEvent> {

        final BotoesCelula celula;

        ExcluirClickHandler(BotoesCelula celula) {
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

            // The entity is read by the cell's current index when clicked.
            celula.fabrica.paneDados.acaoBotaoApagar(celula.getTableView().getItems().get(celula.getIndex()));
        }
    }
