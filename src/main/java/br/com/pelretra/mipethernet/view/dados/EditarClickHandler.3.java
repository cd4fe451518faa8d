package br.com.pelretra.mipethernet.view.dados;

import br.com.pelretra.mipethernet.ObjetosGlobais;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

/**
 * Opens the clicked row for editing. Both cancel flags are cleared first, so the edit does not
 * start with a stale cancel signal from an earlier operation.
 */
class EditarClickHandler implements EventHandler<MouseEvent> {
    final CelulaBotoes celula;

    EditarClickHandler(CelulaBotoes celula) {
        this.celula = celula;
    }

    @Override
    public void handle(MouseEvent event) {
        // Limpa a sinalização de operação cancelada
        if(ObjetosGlobais.isCancelarOperacao()) {
            ObjetosGlobais.setCancelarOperacao(false);
        }

        // Limpa a sinalização de comando cancelado na conexão
        if(ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().isComandoCancelado()) {
            ObjetosGlobais.getConexao().setComandoCancelado(false);
        }

        // The row is resolved from the cell's current index at click time.
        celula.fabrica.painel.acaoBotaoEditar(celula.getTableView().getItems().get(celula.getIndex()));
    }
}
