/*
 * A code-entry dialog built on BaseDialog that holds a text field and a toggle group, exposed
 * through getters and setters, and builds its own button bar. Clicking OK passes the current field
 * and group back through the setters and then closes the dialog. Cancel routes to fecharDialog,
 * which hides and then closes it.
 */
package br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.old;

import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.BaseDialog;

import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

public class DigitarCodigoDialogOld extends BaseDialog {

	private TextField txtCodigo;

	private Label lblConectarAutomatico;
	
	/**
	 * Created with the instance, so getTipoCodigo returns a group even before any setter call,
	 * unless setTipoCodigo is later given null.
	 */
	private ToggleGroup opcoesCodigo = new ToggleGroup();
	
	private RadioButton opcaoDecimal;
	
	private RadioButton opcaoHexa;

	public DigitarCodigoDialogOld(Stage node) {
		super(node);
	}

	/**
	 * Always accepts, and the OK handler built below does not call it.
	 */
	protected boolean validarCampo() {
		return true;
	}

	@Override
	protected void setTitulo(String titulo) {
		
	}

	/**
	 * Builds a right-aligned horizontal bar with one button per requested type, in the order
	 * given, and sets it as the bottom of the dialog pane. Each call replaces paneBotoes and the
	 * bottom node. If BOTAO_OK is passed twice, two buttons are made and btnSalvar ends up holding
	 * the last one.
	 */
	protected void adicionarBotoes(BaseDialog.TipoBotoes... botoes) {
		
		paneBotoes = ComponentesFactory.criarPaneHorizontal();
		paneBotoes.setAlignment(Pos.BASELINE_RIGHT);
		
		for(final TipoBotoes botao : botoes) {
			switch (botao) {
			case BOTAO_OK:
				btnSalvar = ComponentesFactory.criarBotaoPrimarioDialog(StringsSistema.getString("PELRETRA_BOTAO_OK"));
				btnSalvar.getStyleClass().add(ComponentesFactory.Estilo.BOTAO_DIALOG_PRIMARIO.getClasse());
				btnSalvar.setOnMouseClicked(new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						// Field references are passed through the setters before the close, so any
						// override of those setters sees them while the dialog is still open.
						setDados();
						acaoBotaoOk();
					}
				});
				paneBotoes.getChildren().add(btnSalvar);
				break;
				
			case BOTAO_CANCELAR :
				btnCancelar = ComponentesFactory.criarBotaoSecundarioDialog(StringsSistema.getString("PELRETRA_BOTAO_CANCELAR"));
				btnCancelar.setOnMouseClicked(new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						acaoBotaoCancelar();
					}
				});
				paneBotoes.getChildren().add(btnCancelar);
				break;
			}
		}
		
		paneBotoes.getStyleClass().add(ComponentesFactory.Estilo.DIALOG_BOTOES.getClasse());
		paneDialog.setBottom(paneBotoes);
	}

	public TextField getCodigo() {
		return txtCodigo;
	}
	
	public void setCodigo(TextField txtCodigo) {
		this.txtCodigo = txtCodigo;
	}

	public ToggleGroup getTipoCodigo() {
		return opcoesCodigo;
	}

	public void setTipoCodigo(ToggleGroup opcoesCodigo) {
		this.opcoesCodigo = opcoesCodigo;
	}

	@Override
	protected void setOwner(Stage node) {
		dialog.initOwner(node);
	}

	/**
	 * Hands each field to its own setter, so the stored references do not change.
	 */
	private void setDados() {
		setCodigo(txtCodigo);
		setTipoCodigo(opcoesCodigo);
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
