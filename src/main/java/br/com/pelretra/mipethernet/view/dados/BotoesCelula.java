/*
 * Draws the actions cell of the key-fob table: an edit and a delete button side by side on every
 * non-empty row, and no graphic on empty rows. Each update gives the buttons new click handlers
 * that keep this cell. Those handlers reach the data pane through the cell's factory.
 */
package br.com.pelretra.mipethernet.view.dados;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.layout.HBox;

class BotoesCelula extends TableCell<ChaveiroTAGEntity, Void> {

        private final Button botaoEditar
                = ComponentesFactory.criarBotaoComIcone(ComponentesFactory.ImagemIcone.IMAGEM_EDITAR);
        private final Button botaoExcluir
                = ComponentesFactory.criarBotaoComIcone(ComponentesFactory.ImagemIcone.IMAGEM_EXCLUIR);
        final BotoesCelulaFactory fabrica;

        BotoesCelula(BotoesCelulaFactory fabrica) {
            this.fabrica = fabrica;

        }

        @Override
        public void updateItem(Void item, boolean empty) {
            super.updateItem(item, empty);
            if (empty) {
                setGraphic(null);
            } else {
                //Eventos botão editar

                botaoEditar.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_BTN_EDITAR_TOOLTIP")));
                // Handlers read getIndex() only when clicked, so a cell reused for another row
                // acts on the row it shows at that moment.
                botaoEditar.setOnMouseClicked(new EditarClickHandler(this));

                //Eventos botão excluir
                botaoExcluir.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_BTN_EXCLUIR_TOOLTIP")));
                botaoExcluir.setOnMouseClicked(new ExcluirClickHandler(this));

                // Delete stays disabled unless a connection is active and both its condominium and
                // that condominium's id are non-null; edit is never disabled here.
                if (ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().getCondominio() != null && ObjetosGlobais.getConexao().getCondominio().getId() != null) {
                    botaoExcluir.setDisable(false);
                } else {
                    botaoExcluir.setDisable(true);
                }

                HBox pane = ComponentesFactory.criarPaneHorizontal(1, new Node[]{botaoEditar, botaoExcluir});

                setGraphic(pane);
            }
        }
    }
