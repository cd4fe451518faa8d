/*
 * Cell factory for the actions column: each call returns a new BotoesCelula holding this factory,
 * whose paneDados field is how the cell's click handlers reach the owning screen.
 */
package br.com.pelretra.mipethernet.view.dados;

import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

class BotoesCelulaFactory implements Callback<TableColumn<ChaveiroTAGEntity, Void>, TableCell<ChaveiroTAGEntity, Void>> {

        final ChaveiroTAGPaneDadosEmLote paneDados;

        BotoesCelulaFactory(ChaveiroTAGPaneDadosEmLote paneDados) {
            this.paneDados = paneDados;
        }

        @Override
        public TableCell<ChaveiroTAGEntity, Void> call(final TableColumn<ChaveiroTAGEntity, Void> param) {
            return new BotoesCelula(this);
        }
    }
