/*
 * Renders the actions column of the templates table: each non-empty row gets an edit and a delete
 * button side by side, and an empty row gets no graphic. Clicks reach the owning TemplatePaneDados
 * through fabrica.painel, passing the entity found at the cell's current index in the table items.
 * Before that, both handlers clear the global cancel-operation flag and, when connected, the
 * connection's cancelled-command flag. The delete button's enabled state is recomputed on every
 * update from the global connection.
 */
package br.com.pelretra.mipethernet.view.dados;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.entity.model.TemplateEntity;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;

class CelulaBotoes extends TableCell<TemplateEntity, Void> {

    /**
     * Both buttons are created once per cell and reused as JavaFX recycles the cell across rows;
     * updateItem resets only their tooltips, handlers and disabled state.
     */
    private final Button botaoEditar = ComponentesFactory.criarBotaoComIcone(ComponentesFactory.ImagemIcone.IMAGEM_EDITAR);
    private final Button botaoExcluir = ComponentesFactory.criarBotaoComIcone(ComponentesFactory.ImagemIcone.IMAGEM_EXCLUIR);
    /**
     * Kept so the click handlers can reach the pane through fabrica.painel.
     */
    final CelulaBotoesFactory fabrica;

    CelulaBotoes(CelulaBotoesFactory fabrica) {
        super();
        this.fabrica = fabrica;
    }

    // Exibe os botões de editar e excluir apenas em linhas não vazias
    @Override
    public void updateItem(Void item, boolean empty) {
        super.updateItem(item, empty);
        if(empty) {
            setGraphic(null);
        } else {
            botaoEditar.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_BTN_EDITAR_TOOLTIP")));
            // setOnMouseClicked replaces the previous handler, so a recycled cell never keeps more
            // than one handler per button.
            botaoEditar.setOnMouseClicked(new EditarClickHandler(this));

            botaoExcluir.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_BTN_EXCLUIR_TOOLTIP")));
            botaoExcluir.setOnMouseClicked(new ExcluirClickHandler(this));

            // Desabilita o botão para apagar um template caso não esteja conectado ou nenhum condomínio tenha sido selecionado
            if(ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().getCondominio() != null && ObjetosGlobais.getConexao().getCondominio().getId() != null) {
                botaoExcluir.setDisable(false);
            } else {
                botaoExcluir.setDisable(true);
            }

            HBox pane = ComponentesFactory.criarPaneHorizontal(1, new Node[]{botaoEditar, botaoExcluir});
            setGraphic(pane);

        }
    }

    /**
     * Stores the cell, not an entity, so the row is resolved at click time from the cell's index,
     * which stays correct after the cell is reused for another row.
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

            celula.fabrica.painel.acaoBotaoEditar(celula.getTableView().getItems().get(celula.getIndex()));
        }
    }

    class ExcluirClickHandler implements EventHandler<MouseEvent> {
        final CelulaBotoes celula;

        ExcluirClickHandler(CelulaBotoes celula) {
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

            celula.fabrica.painel.acaoBotaoApagar(celula.getTableView().getItems().get(celula.getIndex()));
        }
    }
}
