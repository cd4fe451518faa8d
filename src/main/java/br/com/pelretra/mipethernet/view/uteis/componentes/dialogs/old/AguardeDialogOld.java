/*
 * A wait dialog built on BaseDialog that attaches to its owner stage and can be shown and closed,
 * while its title, OK and cancel hooks do nothing.
 */
package br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.old;

import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.BaseDialog;

import javafx.stage.Stage;

public class AguardeDialogOld extends BaseDialog {

	public AguardeDialogOld(Stage node) {
		// With no message given, the PELRETRA_AGUARDE entry from StringsSistema is passed on as
		// the message.
		this(node, StringsSistema.getString("PELRETRA_AGUARDE"));
	}

	public AguardeDialogOld(Stage node, String mensagem) {
		super(node);
	}

	@Override
	protected void setTitulo(String titulo) {
		
	}

	@Override
	protected void setOwner(Stage node) {
		dialog.initOwner(node);
	}

	@Override
	protected void acaoBotaoOk() {
		
	}

	@Override
	protected void acaoBotaoCancelar() {
		
	}

	@Override
	public void mostrarDialog() {
		dialog.show();
	}

	@Override
	public void fecharDialog() {
		System.out.println("fechou dialog");
		dialog.hide();
		dialog.close();
	}

}
