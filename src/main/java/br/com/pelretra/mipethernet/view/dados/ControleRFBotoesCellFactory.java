/*
 * Supplies the cells of the action column; each one is a ControleRFBotoesCell that reaches the
 * owning ControleRFPaneDadosEmLote through painel.
 */
package br.com.pelretra.mipethernet.view.dados;

import br.com.pelretra.mipethernet.entity.model.ControleRFEntity;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

class ControleRFBotoesCellFactory implements Callback<TableColumn<ControleRFEntity, Void>, TableCell<ControleRFEntity, Void>> {

    final ControleRFPaneDadosEmLote painel;

    ControleRFBotoesCellFactory(ControleRFPaneDadosEmLote painel) {
        this.painel = painel;

    }

    @Override
    public TableCell<ControleRFEntity, Void> call(final TableColumn<ControleRFEntity, Void> param) {

        // param is not used; every call yields a new cell.
        return new ControleRFBotoesCell(this);
    }
}
