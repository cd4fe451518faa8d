package br.com.pelretra.mipethernet.view.cadastros;

import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Cell factory for the device column; every call builds a new cell with its own toggle.
 */
class UsuarioPaneCadastro$73
		implements Callback<TableColumn<DispositivoEntity, Void>, TableCell<DispositivoEntity, Void>> {

	final UsuarioPaneCadastro usuarioPane;

	UsuarioPaneCadastro$73(UsuarioPaneCadastro usuarioPane) {
		this.usuarioPane = usuarioPane;
	}

	@Override
	public TableCell<DispositivoEntity, Void> call(final TableColumn<DispositivoEntity, Void> param) {
		final TableCell<DispositivoEntity, Void> celula = new UsuarioPaneCadastro$73$1(this);
		return celula;
	}
}
