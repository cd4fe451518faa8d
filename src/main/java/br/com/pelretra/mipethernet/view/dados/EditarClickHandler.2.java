package br.com.pelretra.mipethernet.view.dados;

import br.com.pelretra.mipethernet.ObjetosGlobais;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class EditarClickHandler implements EventHandler<MouseEvent> {

    final ControleRFBotoesCell celula;

    EditarClickHandler(ControleRFBotoesCell celula) {
        this.celula = celula;
    }

    @Override
    public void handle(MouseEvent t) {

        // Clears a leftover cancel flag, global and on the connection, so an earlier cancellation
        // does not carry into the edit.
        if (ObjetosGlobais.isCancelarOperacao()) {
            ObjetosGlobais.setCancelarOperacao(false);
        }
        if (ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().isComandoCancelado()) {

            ObjetosGlobais.getConexao().setComandoCancelado(false);
        }
        celula.fabrica.painel.acaoBotaoEditar(celula.getTableView().getItems().get(celula.getIndex()));
    }
}
