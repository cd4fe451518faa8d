/*
 * Builds the action cell of the ControleRFEntity table: each non-empty row shows an edit button
 * and a delete button. Clicks go through the factory's painel to acaoBotaoEditar or
 * acaoBotaoApagar, passing the row's entity. Before delegating, both click handlers clear the
 * global cancel-operation flag and, when connected, the connection's cancelled-command flag. The
 * delete button is enabled only while connected to a condominium that has an id.
 */
package br.com.pelretra.mipethernet.view.dados;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.entity.model.ControleRFEntity;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;

class ControleRFBotoesCell extends TableCell<ControleRFEntity, Void> {

    /**
     * Both buttons are built once per cell and reused as the table recycles the cell across rows;
     * updateItem only swaps their tooltip, handlers and enabled state.
     */
    private final Button botaoEditar = ComponentesFactory.criarBotaoComIcone(ComponentesFactory.ImagemIcone.IMAGEM_EDITAR);
    private final Button botaoExcluir = ComponentesFactory.criarBotaoComIcone(ComponentesFactory.ImagemIcone.IMAGEM_EXCLUIR);

    final ControleRFBotoesCellFactory fabrica;

    ControleRFBotoesCell(ControleRFBotoesCellFactory fabrica) {
        super();

        this.fabrica = fabrica;
    }

    @Override
    public void updateItem(Void item, boolean empty) {
        super.updateItem(item, empty);
        // An empty row, such as one past the end of the list, shows no buttons at all.
        if (empty) {
            setGraphic(null);
        } else {

            botaoEditar.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_BTN_EDITAR_TOOLTIP")));
            // A new handler replaces the previous one on each update, so the cell never stacks
            // click handlers.
            botaoEditar.setOnMouseClicked(new EditarClickHandler(this));

            botaoExcluir.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_BTN_EXCLUIR_TOOLTIP")));
            botaoExcluir.setOnMouseClicked(new ExcluirClickHandler(this));
            
            // This is re-evaluated only when the table updates the cell, so the enabled state
            // follows the connection at the last redraw.
            if (ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().getCondominio() != null
                    && ObjetosGlobais.getConexao().getCondominio().getId() != null) {
                botaoExcluir.setDisable(false);
            } else {
                botaoExcluir.setDisable(true);
            }

            HBox pane = ComponentesFactory.criarPaneHorizontal(1, new Node[]{botaoEditar, botaoExcluir});
            setGraphic(pane);
        }
    }

    class EditarClickHandler implements EventHandler<MouseEvent> {

        final ControleRFBotoesCell celula;

        EditarClickHandler(ControleRFBotoesCell celula) {
            this.celula = celula;
        }

        @Override
        public void handle(MouseEvent t) {

            // Both cancel flags are reset here so the panel's action starts with them cleared.
            if (ObjetosGlobais.isCancelarOperacao()) {
                ObjetosGlobais.setCancelarOperacao(false);
            }
            if (ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().isComandoCancelado()) {

                ObjetosGlobais.getConexao().setComandoCancelado(false);
            }
            // The entity is looked up by the cell's current index in the table's items rather than
            // stored in the cell, so it matches the row being shown when clicked.
            celula.fabrica.painel.acaoBotaoEditar(celula.getTableView().getItems().get(celula.getIndex()));
        }
    }

    class ExcluirClickHandler implements EventHandler<MouseEvent> {

        final ControleRFBotoesCell celula;

        ExcluirClickHandler(ControleRFBotoesCell celula) {
            this.celula = celula;
        }

        @Override
        public void handle(MouseEvent t) {

            if (ObjetosGlobais.isCancelarOperacao()) {
                ObjetosGlobais.setCancelarOperacao(false);
            }
            if (ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().isComandoCancelado()) {

                ObjetosGlobais.getConexao().setComandoCancelado(false);
            }
            celula.fabrica.painel.acaoBotaoApagar(celula.getTableView().getItems().get(celula.getIndex()));
        }
    }
}
