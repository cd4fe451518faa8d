package br.com.pelretra.mipethernet.view.dados;

import br.com.pelretra.mipethernet.ObjetosGlobais;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class ExcluirClickHandler implements EventHandler<MouseEvent> {

    final ControleRFBotoesCell celula;

    ExcluirClickHandler(ControleRFBotoesCell celula) {
        this.celula = celula;
    }

    @Override
    public void handle(MouseEvent t) {

        // Clears a leftover cancel flag, global and on the connection, so an earlier cancellation
        // does not carry into the delete.
        if (ObjetosGlobais.isCancelarOperacao()) {
            ObjetosGlobais.setCancelarOperacao(false);
        }
        if (ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().isComandoCancelado()) {

            ObjetosGlobais.getConexao().setComandoCancelado(false);
        }
        // The row comes from the cell's current index at click time.
        celula.fabrica.painel.acaoBotaoApagar(celula.getTableView().getItems().get(celula.getIndex()));
    }
}
