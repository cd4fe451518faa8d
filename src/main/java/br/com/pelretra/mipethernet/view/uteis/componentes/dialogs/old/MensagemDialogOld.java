/*
 * A plain message dialog built on BaseDialog. Its title pane comes from ComponentesFactory and it
 * attaches to the owner stage. OK only closes the dialog, while cancel goes through fecharDialog,
 * which hides and then closes it.
 */
package br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.old;

import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.BaseDialog;

import javafx.stage.Stage;

public class MensagemDialogOld extends BaseDialog {

	public MensagemDialogOld(Stage node) {
		super(node);
	}

	@Override
	protected void setTitulo(String titulo) {
		paneTitulo = ComponentesFactory.adicionarTitulo(titulo);
	}

	@Override
	protected void setOwner(Stage node) {
		dialog.initOwner(node);
	}

	@Override
	protected void acaoBotaoOk() {
		dialog.close();
	}

	@Override
	protected void acaoBotaoCancelar() {
		fecharDialog();
	}

	@Override
	public void mostrarDialog() {
		dialog.show();
	}

	@Override
	public void fecharDialog() {
		dialog.hide();
		dialog.close();
	}

}
