package br.com.pelretra.mipethernet.view.cadastros;

import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;

import javafx.scene.Node;
import javafx.scene.control.TableCell;
import javafx.scene.layout.HBox;

import org.controlsfx.control.ToggleSwitch;

/**
 * Table cell showing one toggle per device row, selected when the device belongs to the user being
 * edited.
 */
class UsuarioPaneCadastro$73$1 extends TableCell<DispositivoEntity, Void> {

	private ToggleSwitch btnAlterar = new ToggleSwitch();

	final UsuarioPaneCadastro$73 callback;

	UsuarioPaneCadastro$73$1(UsuarioPaneCadastro$73 callback) {
		this.callback = callback;
	}

	@Override
	public void updateItem(Void item, boolean empty) {
		super.updateItem(item, empty);
		if (empty) {
			setGraphic(null);
		} else {

			// MIP1000IP rows always show a selected toggle that cannot be changed.
			if (getTableView().getItems().get(getIndex()).getTipoDispositivo() != Dispositivo.TipoDispositivo.MIP1000IP) {

				boolean encontrado = false;
				// Cells are reused across rows, so disabled and selected are reset before each row
				// is evaluated.
				btnAlterar.setDisable(false);
				btnAlterar.setSelected(false);
				for (Dispositivo dispositivo : callback.usuarioPane.usuario.getDispositivos()) {
					if (getTableView().getItems().get(getIndex()).getId() == dispositivo.getId()) {
						encontrado = true;
						break;
					}
				}
				// A click on a linked device removes it; a click on an unlinked one adds it.
				if (encontrado) {
					btnAlterar.setSelected(true);
					btnAlterar.setOnMouseClicked(new UsuarioPaneCadastro$73$1$1(this));
				} else {
					btnAlterar.setSelected(false);
					btnAlterar.setOnMouseClicked(new UsuarioPaneCadastro$73$1$2(this));
				}
			} else {
				btnAlterar.setSelected(true);
				btnAlterar.setDisable(true);
			}
			HBox pane = ComponentesFactory.criarPaneHorizontal(new Node[] { btnAlterar });
			setGraphic(pane);
		}
	}

}
