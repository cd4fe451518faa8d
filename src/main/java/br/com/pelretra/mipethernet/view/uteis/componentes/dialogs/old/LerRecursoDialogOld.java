/*
 * A resource-reading dialog built on BaseDialog with a message label whose text can be changed
 * from any thread. Each TipoRecurso pairs a reading kind with an image resource path. The title
 * pane comes from ComponentesFactory, no buttons are added and the OK and cancel hooks are empty,
 * so the dialog closes only through fecharDialog.
 */
package br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.old;

import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.BaseDialog;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

public class LerRecursoDialogOld extends BaseDialog {

	private ImageView iconeNotificacao;

	private String mensagem;

	private Label lblMensagem = new Label();

	/**
	 * The constants read the outer class's icon strings, which are compile-time constants and so
	 * already hold their values when the enum initializes.
	 */
	public enum TipoRecurso {
		LER_TAG(ICONE_TAG), 
		LER_CONTROLE(ICONE_CONTROLE), 
		LER_BIOMETRIA_DISPOSITIVO(ICONE_BIOMETRIA_DISPOSITIVO),
		LER_BIOMETRIA_MESA(ICONE_BIOMETRIA_MESA);

		private final String icone;

		private TipoRecurso(String icone) {
			this.icone = icone;
		}

		private String getIcone() {
			return icone;
		}
	}

	private static final String ICONE_TAG = "/imagens/icone-tag.png";

	private static final String ICONE_CONTROLE = "/imagens/icone-controle.png";

	private static final String ICONE_BIOMETRIA_DISPOSITIVO = "/imagens/icone-biometria-dispositivo.png";
	
	private static final String ICONE_BIOMETRIA_MESA = "/imagens/icone-biometria-mesa.png";

	public LerRecursoDialogOld(Stage node, TipoRecurso tipoRecurso) {
		super(node);
	}

	public void alterarTexto(final String msg) {

		// The label must change on the JavaFX application thread, so the update is queued with
		// Platform.runLater and may run after this method returns.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				lblMensagem.setText(msg);				
			}
		});		
	}

	@Override
	protected void setTitulo(String titulo) {
		paneTitulo = ComponentesFactory.adicionarTitulo(titulo);
	}

	/**
	 * Adds nothing, so this dialog gets no button bar.
	 */
	protected void adicionarBotoes(BaseDialog.TipoBotoes... botoes) {
		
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
		dialog.hide();
		dialog.close();
	}

}
