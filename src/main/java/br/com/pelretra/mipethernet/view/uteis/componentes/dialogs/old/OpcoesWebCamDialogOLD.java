/*
 * Shows a live webcam preview in a dialog and lets a caller grab a frame. startWebCamStream runs a
 * loop on a daemon thread that pulls frames, converts each one to a JavaFX image and hands it to
 * imageProperty on the FX thread, and the image view is bound to that property. The volatile
 * stopCamera flag is shared between that loop and the button and close handlers: setting it ends
 * the loop, which then closes the camera. webCam and imgWebCam must be set before
 * startWebCamStream is called, since both are dereferenced there.
 */
package br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.old;

import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.BaseDialog;

import com.github.sarxos.webcam.Webcam;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.Task;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.ComboBox;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

public class OpcoesWebCamDialogOLD extends BaseDialog {

	private ComboBox cBoxWebCam;
	private List<Webcam> listaWebCam;
	private ImageView imgWebCam;
	private Webcam webCam;
	/**
	 * Written on the FX thread by the handlers and read by the streaming thread, so it is volatile
	 * to make the stop visible to the loop.
	 */
	private volatile boolean stopCamera;
	/**
	 * Only the FX thread sets this property, and the image view is bound to it, so the view never
	 * changes off the FX thread.
	 */
	private ObjectProperty<Image> imageProperty = new SimpleObjectProperty<Image>();

	public OpcoesWebCamDialogOLD(Stage node) {
		super(node);
	}

	protected void startWebCamStream() {
		// Cleared first so that a stream started after an earlier stop does not exit at once.
		stopCamera = false;
		Task<Void> task = new Task<Void>() {
			@Override
			protected Void call() throws Exception {
				final AtomicReference<WritableImage> ref = new AtomicReference<>();
				BufferedImage img = null;
				while (!stopCamera) {
					try {
						// Frames that come back null are skipped, and the loop polls again.
						if ((img = webCam.getImage()) != null) {
							// A new WritableImage is allocated per frame so the one being shown
							// is never rewritten off the FX thread.
							ref.set(SwingFXUtils.toFXImage(img, null));
							// Releases the AWT frame once it has been copied into the FX image.
							img.flush();
							Platform.runLater(new Runnable() {
								@Override
								public void run() {
									imageProperty.set(ref.get());
								}
							});
						}
					} catch (Exception e) {
						// A failure on one frame is printed and the loop carries on with the next
						// frame.
						e.printStackTrace();
					}
				}
				// The loop exits only after stopCamera is set, so the camera is closed on the
				// worker thread after its last frame.
				if (stopCamera)
					webCam.close();
				return null;
			}
		};

		Thread th = new Thread(task);
		// As a daemon thread, it does not keep the JVM running if the dialog is never stopped.
		th.setDaemon(true);
		th.start();
		imgWebCam.imageProperty().bind(imageProperty);
	}

	protected boolean validarCampo() {
		return true;
	}

	@Override
	protected void setTitulo(String titulo) {
		paneTitulo = ComponentesFactory.adicionarTitulo(titulo);
	}

	protected void adicionarBotoes(TipoBotoes... botoes) {
		paneBotoes = ComponentesFactory.criarPaneHorizontal();
		paneBotoes.setAlignment(Pos.BASELINE_RIGHT);

		for (final TipoBotoes botao : botoes) {

			switch (botao) {

			case BOTAO_OK:
				// The OK button is labelled as an image capture, and both requested buttons stay
				// in the pane.
				btnSalvar = ComponentesFactory.criarBotaoPrimarioDialog(
						StringsSistema.getString("PELRETRA_BOTAO_CAPTURAR_IMAGEM"), false, true);
				btnSalvar.setOnMouseClicked(new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						acaoBotaoOk();
					}
				});
				paneBotoes.getChildren().add(btnSalvar);

				break;

			case BOTAO_CANCELAR:
				btnCancelar = ComponentesFactory
						.criarBotaoSecundarioDialog(StringsSistema.getString("PELRETRA_BOTAO_CANCELAR"));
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

	@Override
	protected void setOwner(Stage node) {
		dialog.initOwner(node);
	}

	@Override
	protected void acaoBotaoOk() {
		// Closes the stage directly rather than through fecharDialog, so it has to set the stop
		// flag itself.
		stopCamera = true;
		dialog.close();
	}

	@Override
	protected void acaoBotaoCancelar() {
		stopCamera = true;
		fecharDialog();
	}

	@Override
	public void mostrarDialog() {
		dialog.show();
	}

	@Override
	public void fecharDialog() {
		stopCamera = true;
		dialog.hide();
		dialog.close();
	}

	/**
	 * Reads a new frame from the camera instead of the one being shown.
	 */
	public BufferedImage tirarFoto() {
		return webCam.getImage();
	}
}
