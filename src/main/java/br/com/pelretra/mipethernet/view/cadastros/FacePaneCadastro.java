/*
 * Builds and runs a JavaFX form that registers a new face credential or edits an existing one,
 * together with vehicle details and a vehicle photo. The form can stand alone or sit inside a
 * user's form. The constructor first calls verificaEdicao, which picks edit or new mode and
 * prepares the device and owner combo boxes, then lays out the grid and calls atualizaDados to
 * fill the fields. In new mode the read button runs acaoBotaoLerCodigo on a background Task that
 * writes the captured code into the shared face entity, and the save button unlocks only through
 * the code label's listener. opcaoSalvar either persists through FaceController or, when embedded,
 * changes the user's face list and puts a FacePaneDados back in the host grid.
 */
package br.com.pelretra.mipethernet.view.cadastros;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.FaceController;
import br.com.pelretra.mipethernet.controller.cadastros.UsuarioController;
import br.com.pelretra.mipethernet.entity.enums.TipoDispositivoAcessoEnum;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.FaceEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.model.VeiculoEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.dados.FacePaneDados;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteComboBox;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteFoto;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * The base manager supplies the header, the form grid, the save button, the column constraints and
 * the isEdicao and isAddUsuario flags used throughout. The type argument binds it to FaceEntity.
 */
public class FacePaneCadastro extends BasePaneGerenciador<FaceEntity> {

	private TextField txtMarca;
	private TextField txtModelo;
	private TextField txtCor;
	private TextField txtPlaca;

	/**
	 * Owner selector filled by verificaEdicao. It is always created, even when embedded where it
	 * is never added to the layout, because atualizaDados and getNome use it. atualizaDados
	 * disables it in edit or embedded mode.
	 */
	private ComponenteComboBox cBoxUsuarios;
	/**
	 * Created only on the new-face paths of verificaEdicao and left null in edit mode. Code that
	 * reads it must run only when isEdicao is false, as the constructor's layout branch does.
	 */
	private ComboBox cBoxDispositivos;
	private ComboBox cBoxTipos;

	private ComponenteFoto ivFotoVeiculo;
	private Label labelCodigo;

	private UsuarioController usuarioController;
	/**
	 * Owner passed in embedded mode. On save, its faces list receives this face, and the list pane
	 * shown after save or cancel is rebuilt from it.
	 */
	private UsuarioEntity usuario;

	private FaceController faceController;

	private List<UsuarioEntity> usuarios;
	private Map<TipoDispositivoAcessoEnum, List<DispositivoEntity>> dispositivos;
	private List<DispositivoEntity> dispositivosLeitura;

	/**
	 * Entity shown by the form. verificaEdicao may replace it with the controller's reloaded copy.
	 * Later, reads and saves change this same instance.
	 */
	private FaceEntity face;
	private Button btnLerCodigo;

	/**
	 * Last code read from a device. It starts at 0 and becomes null after any failed or cancelled
	 * read. The code label listener needs it non-null before it enables save.
	 */
	private Long codigoGerado = (long) 0;
	private Integer tamanhoCodigo = 0;
	private String codigoTextoHexa = "";
	/**
	 * In embedded mode, the host grid and the child index where this pane sits. After save or
	 * cancel the child at that index is replaced by a FacePaneDados.
	 */
	private GridPane paneFormularioUsuario;
	private int indiceGrid;
	private HBox paneFoto;
	/**
	 * Buttons of the host user form. They are hidden while this sub-form is open and passed on to
	 * the FacePaneDados that replaces it.
	 */
	private Node botoesUsuario;

	/**
	 * Standalone entry point: embedded mode is off, so there is no owner, host grid or host
	 * buttons.
	 */
	public FacePaneCadastro(FaceEntity face) {
		this(face, false, null, null, 0, null);
	}

	public FacePaneCadastro(FaceEntity facial, boolean isAddUsuario, UsuarioEntity usuario, GridPane paneFormularioUsuario, int indiceGrid, Node botoesUsuario) {
		super(isAddUsuario);
		this.usuario = usuario;
		// Must run before anything that reads isEdicao, face, cBoxDispositivos or cBoxUsuarios,
		// since it sets or creates all of them.
		verificaEdicao(facial);
		// Built after verificaEdicao because the title, description and breadcrumb all depend on
		// isEdicao.
		criarPaneCabecalho();
		criarSeparador();

		this.paneFormularioUsuario = paneFormularioUsuario;
		this.indiceGrid = indiceGrid;
		// In embedded mode botoesUsuario must be non-null, or this call throws. The host's buttons
		// are hidden until a FacePaneDados takes this pane's place.
		if (isAddUsuario) {
			this.botoesUsuario = botoesUsuario;
			this.botoesUsuario.setVisible(false);
		}

		GridPane paneInfo = new GridPane();

		ScrollPane scrollFormulario = new ScrollPane();
		scrollFormulario.setContent(paneInfo);
		scrollFormulario.setPannable(true);
		scrollFormulario.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
		scrollFormulario.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
		scrollFormulario.setFitToHeight(true);
		scrollFormulario.setFitToWidth(true);

		paneInfo.setVgap(10);
		paneInfo.setPadding(new Insets(5));

		int numeroLinha = 0;
		GridPane.setVgrow(paneInfo, Priority.ALWAYS);
		paneInfo.getColumnConstraints().add(umaColuna);

		GridPane paneBlocoLinha1 = new GridPane();
		paneBlocoLinha1.setHgap(5);
		paneBlocoLinha1.setVgap(5);

		// The photo column keeps its size while the field column takes the spare width.
		ColumnConstraints colunaFoto = new ColumnConstraints();
		ColumnConstraints colunaBlocoLinha1 = new ColumnConstraints();
		colunaFoto.setHgrow(Priority.NEVER);
		colunaBlocoLinha1.setHgrow(Priority.ALWAYS);
		paneBlocoLinha1.getColumnConstraints().addAll(colunaFoto, colunaBlocoLinha1);

		paneFoto = new HBox();
		byte[] fotoVeiculo = null;
		// Shows the stored photo when it already has a database id or, in embedded mode, when it
		// holds bytes without an id, which covers a face added to the user but not yet saved.
		// Otherwise the component starts empty.
		if ((face.getFoto() != null && face.getFoto().getId() != null) || ((isAddUsuario) && (face.getFoto() != null) && (face.getFoto().getFoto() != null))) {
			fotoVeiculo = face.getFoto().getFoto();
			ivFotoVeiculo = new ComponenteFoto(fotoVeiculo, face.getFoto());
		} else {
			ivFotoVeiculo = new ComponenteFoto(fotoVeiculo);
		}

		Tooltip tooltipFoto = ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_FOTO_TOOLTIP") + " " + StringsSistema.getString("PELRETRA_DO_VEICULO_TOOLTIP"));
		Tooltip.install(paneFoto, tooltipFoto);
		// paneFoto is reassigned to whatever criarBorda returns. The size limits, the child image,
		// the cursor and the click handler below all go on that returned box.
		paneFoto = (HBox) ComponentesFactory.criarBorda(paneFoto);
		paneFoto.setMinWidth(95);
		paneFoto.setMinHeight(125);
		paneFoto.setMaxSize(95, 125);
		paneFoto.setAlignment(Pos.CENTER);
		paneFoto.getChildren().add(ivFotoVeiculo);
		paneFoto.setCursor(Cursor.HAND);
		// Spanning two rows lets the 95 by 125 photo box sit beside the device and owner rows.
		GridPane.setRowSpan(paneFoto, 2);
		paneBlocoLinha1.add(paneFoto, 0, 0);

		// A click anywhere in the box opens photo selection through the photo component.
		paneFoto.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				acaoAdicionarFoto();
			}
		});

		// Every new image rebinds its fit size to the box. In embedded mode it also raises the
		// global unsaved-changes flag when the image differs from the old one.
		ivFotoVeiculo.imageProperty().addListener(new ChangeListener<Image>() {

			@Override
			public void changed(ObservableValue<? extends Image> observable, Image oldValue, Image newValue) {
				redimensionar();
				if ((FacePaneCadastro.this.isAddUsuario)) {
					if (!newValue.equals(oldValue)) {
						ObjetosGlobais.setInformacaoAlterada(true);
					}
				}
			}
		});
		// Binds once up front, so an initial photo fits the box before any image change fires.
		redimensionar();

		GridPane paneLinha1 = new GridPane();
		paneLinha1.setHgap(5);
		paneLinha1.setVgap(5);
		paneLinha1.getColumnConstraints().addAll(umaColuna);

		// New mode shows a device picker, the read button and an empty label that will show the
		// captured code.
		if (!isEdicao) {
			btnLerCodigo = ComponentesFactory.criarBotaoPrimarioDialog(StringsSistema.getString("PELRETRA_LER_FACE"));
			btnLerCodigo.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_LER_FACE_TOOLTIP")));
			btnLerCodigo.setOnMouseClicked(new EventHandler<Event>() {
				@Override
				public void handle(Event event) {
					acaoBotaoLerCodigo((DispositivoEntity) cBoxDispositivos.getSelectionModel().getSelectedItem());
				}
			});

			labelCodigo = ComponentesFactory.criarCampoLabel("");

			GridPane paneSelecaoDispositivo = new GridPane();
			paneSelecaoDispositivo.setHgap(5);
			paneSelecaoDispositivo.setVgap(5);

			ColumnConstraints colunaDispositivos = new ColumnConstraints();
			ColumnConstraints colunaBotoes = new ColumnConstraints();
			// The button-and-label column takes 60 percent of the width and the device column
			// grows into the rest.
			colunaBotoes.setPercentWidth(60);
			colunaDispositivos.setHgrow(Priority.ALWAYS);

			paneSelecaoDispositivo.getColumnConstraints().addAll(colunaDispositivos, colunaBotoes);

			Label lblDispositivos = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_SELECIONE_DISPOSITIVO") + ": *");
			paneSelecaoDispositivo.add(lblDispositivos, 0, 0);

			paneSelecaoDispositivo.add(cBoxDispositivos, 0, 1);

			HBox paneOpcaoBotoes = ComponentesFactory.criarPaneHorizontal(5, Pos.CENTER_LEFT, btnLerCodigo, labelCodigo);
			paneSelecaoDispositivo.add(paneOpcaoBotoes, 1, 1);

			paneLinha1.add(paneSelecaoDispositivo, 0, 0);
		} else {
			GridPane paneSelecaoDispositivo = new GridPane();
			paneSelecaoDispositivo.setHgap(5);
			paneSelecaoDispositivo.setVgap(5);
			paneSelecaoDispositivo.getColumnConstraints().addAll(umaColuna);

			labelCodigo = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_CODIGO") + ": " + face.getCodigoFacial());
			HBox paneOpcaoBotoes = ComponentesFactory.criarPaneHorizontal(5, Pos.CENTER_LEFT, labelCodigo);
			paneSelecaoDispositivo.add(paneOpcaoBotoes, 0, 1);

			paneLinha1.add(paneSelecaoDispositivo, 0, 0);
		}

		// In new mode this listener is the only thing that enables save. For example, a read
		// returning 1234 sets codigoGerado to 1234 and the label to "Code: 1234", which enables
		// save. A failed read sets the label to "", which disables it. In edit mode the label text
		// is set before this listener exists, so it does not fire at construction.
		labelCodigo.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> ov, String oldValue, String newValue) {
				// Both tests in the inner parentheses check for a non-empty string.
				if ((newValue != null) && ((!newValue.equals("")) || (newValue.length() > 0)) && (codigoGerado != null)) {
					btnSalvar.setDisable(false);
					if ((isAddUsuario)) {
						ObjetosGlobais.setInformacaoAlterada(true);
					}
				} else {
					btnSalvar.setDisable(true);
				}
			}
		});

		// The owner selector is shown only when standalone. Embedded, the owner is fixed to
		// usuario.
		if (!isAddUsuario) {
			Label lblUsuario = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_NOME_PROPRIETARIO") + ": *");
			paneLinha1.add(lblUsuario, 0, 1);
			paneLinha1.add(cBoxUsuarios, 0, 2);
		}

		paneBlocoLinha1.add(paneLinha1, 1, 0);
		paneInfo.add(paneBlocoLinha1, 0, numeroLinha++);

		GridPane paneLinha2 = new GridPane();
		paneLinha2.setHgap(5);
		paneLinha2.setVgap(5);
		paneLinha2.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);

		Label lblMarca = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_VEICULO_MARCA") + ":");
		txtMarca = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_VEICULO_MARCA_TOOLTIP"), 18);
		paneLinha2.add(lblMarca, 0, 0);
		paneLinha2.add(txtMarca, 0, 1);

		Label lblModelo = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_VEICULO_MODELO") + ":");
		txtModelo = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_VEICULO_MODELO_TOOLTIP"), 18);
		paneLinha2.add(lblModelo, 1, 0);
		paneLinha2.add(txtModelo, 1, 1);

		paneInfo.add(paneLinha2, 0, numeroLinha++);

		GridPane paneLinha3 = new GridPane();
		paneLinha3.setHgap(5);
		paneLinha3.setVgap(5);
		paneLinha3.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);

		Label lblCor = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_VEICULO_COR") + ":");
		txtCor = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_VEICULO_COR_TOOLTIP"), 18);
		paneLinha3.add(lblCor, 0, 0);
		paneLinha3.add(txtCor, 0, 1);

		Label lblPlaca = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_VEICULO_PLACA") + ":");
		txtPlaca = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_VEICULO_PLACA_TOOLTIP"), 7);
		paneLinha3.add(lblPlaca, 1, 0);
		paneLinha3.add(txtPlaca, 1, 1);
		paneInfo.add(paneLinha3, 0, numeroLinha++);

		// paneFormulario and linhaFormulario come from the base class. The form goes in the row
		// after the header.
		paneFormulario.add(paneInfo, 0, linhaFormulario++);

		// Fields are filled before the text listeners below are attached, so loading stored values
		// never raises the unsaved-changes flag.
		atualizaDados();

		// A new face starts with save disabled until a code is read. In edit mode save stays as
		// the base class left it.
		if (!isEdicao) {
			btnSalvar.setDisable(true);
		}

		// Change tracking for the embedded form: each listener raises the global flag when the
		// text differs from the stored vehicle value or, with no vehicle, when the text is
		// non-empty. For example, with stored marca "Fiat", typing "Fia" raises the flag, and
		// typing back to "Fiat" does not clear it.
		if ((isAddUsuario)) {

			txtMarca.textProperty().addListener(new ChangeListener<String>() {

				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
					if (!newValue.equals(oldValue)) {

						if (face.getVeiculo() != null) {
							if (!newValue.equals(face.getVeiculo().getMarca())) {
								ObjetosGlobais.setInformacaoAlterada(true);
							}
						} else {
							// Either side of the OR means the same thing, non-empty text.
							if ((!newValue.isEmpty()) || (!newValue.equals(""))) {
								ObjetosGlobais.setInformacaoAlterada(true);
							}
						}
					}
				}
			});

			txtModelo.textProperty().addListener(new ChangeListener<String>() {

				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
					if (!newValue.equals(oldValue)) {
						if (face.getVeiculo() != null) {
							if (!newValue.equals(face.getVeiculo().getModelo())) {
								ObjetosGlobais.setInformacaoAlterada(true);
							}
						} else {
							if ((!newValue.isEmpty()) || (!newValue.equals(""))) {
								ObjetosGlobais.setInformacaoAlterada(true);
							}
						}
					}
				}
			});

			txtPlaca.textProperty().addListener(new ChangeListener<String>() {

				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
					if (!newValue.equals(oldValue)) {
						if (face.getVeiculo() != null) {
							if (!newValue.equals(face.getVeiculo().getPlaca())) {
								ObjetosGlobais.setInformacaoAlterada(true);
							}
						} else {
							if ((!newValue.isEmpty()) || (!newValue.equals(""))) {
								ObjetosGlobais.setInformacaoAlterada(true);
							}
						}
					}
				}
			});

			txtCor.textProperty().addListener(new ChangeListener<String>() {

				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
					if (!newValue.equals(oldValue)) {
						if (face.getVeiculo() != null) {
							if (!newValue.equals(face.getVeiculo().getCor())) {
								ObjetosGlobais.setInformacaoAlterada(true);
							}
						} else {
							if ((!newValue.isEmpty()) || (!newValue.equals(""))) {
								ObjetosGlobais.setInformacaoAlterada(true);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Opens a modal and asks the controller to capture a face on the given device in a worker
	 * thread. The result handlers run on the JavaFX application thread, where they change the
	 * label, the fields and the entity.
	 */
	private void acaoBotaoLerCodigo(final DispositivoEntity dispositivo) {
		// The modal is registered before the thread starts, so the success handler's
		// fecharModalDialog has a dialog to close.
		ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_LER_FACE));

		final Task<FaceEntity> task = new Task<FaceEntity>() {
			@Override
			protected FaceEntity call() throws Exception {
				// The blocking device read runs off the UI thread so the modal can stay
				// responsive.
				return getController().lerCodigo(dispositivo);
			}
		};
		task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				ObjetosGlobais.fecharModalDialog();
				FaceEntity faceLeitura = task.getValue();

				// Return code 10 is handled as a successful capture. Codes 14 and 26 show their
				// own message strings. Every other code shows a generic error. All non-success
				// paths clear the code fields on both the pane and the entity.
				switch (faceLeitura.getRetorno()) {
				case 10:
					codigoGerado = faceLeitura.getCodigoFacial();
					// Even with code 10, a null code from the device is handled like a failure.
					if (codigoGerado != null) {
						tamanhoCodigo = faceLeitura.getTamanhoCodigo();
						codigoTextoHexa = faceLeitura.getCodigoFaceHexa();
						face.setCodigoFace(codigoGerado);
						face.setTamanhoCodigo(tamanhoCodigo);
						face.setCodigoFaceHexa(codigoTextoHexa);
						// Setting non-empty label text fires the listener that enables save.
						labelCodigo.setText(StringsSistema.getString("PELRETRA_CODIGO") + ": " + codigoGerado);
					} else {
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
						codigoGerado = null;
						tamanhoCodigo = 0;
						codigoTextoHexa = null;
						face.setCodigoFace(codigoGerado);
						face.setTamanhoCodigo(tamanhoCodigo);
						face.setCodigoFaceHexa(codigoTextoHexa);
						// Clearing the label disables save through the same listener.
						labelCodigo.setText("");
					}
					break;
				case 11:
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
					codigoGerado = null;
					tamanhoCodigo = 0;
					codigoTextoHexa = null;
					face.setCodigoFace(codigoGerado);
					face.setTamanhoCodigo(tamanhoCodigo);
					face.setCodigoFaceHexa(codigoTextoHexa);
					labelCodigo.setText("");
					break;
				case 13:
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
					codigoGerado = null;
					tamanhoCodigo = 0;
					codigoTextoHexa = null;
					face.setCodigoFace(codigoGerado);
					face.setTamanhoCodigo(tamanhoCodigo);
					face.setCodigoFaceHexa(codigoTextoHexa);
					labelCodigo.setText("");
					break;
				case 14:
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_FACE_EXISTENTE"))).mostrarDialog();
					codigoGerado = null;
					tamanhoCodigo = 0;
					codigoTextoHexa = null;
					face.setCodigoFace(codigoGerado);
					face.setTamanhoCodigo(tamanhoCodigo);
					face.setCodigoFaceHexa(codigoTextoHexa);
					labelCodigo.setText("");
					break;
				case 26:
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_TIMEOUT"))).mostrarDialog();
					codigoGerado = null;
					tamanhoCodigo = 0;
					codigoTextoHexa = null;
					face.setCodigoFace(codigoGerado);
					face.setTamanhoCodigo(tamanhoCodigo);
					face.setCodigoFaceHexa(codigoTextoHexa);
					labelCodigo.setText("");
					break;
				default:
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
					codigoGerado = null;
					tamanhoCodigo = 0;
					codigoTextoHexa = null;
					face.setCodigoFace(codigoGerado);
					face.setTamanhoCodigo(tamanhoCodigo);
					face.setCodigoFaceHexa(codigoTextoHexa);
					labelCodigo.setText("");
					break;
				}
			}
		});

		// A cancelled read clears the captured code the same way, except that tamanhoCodigo
		// becomes null here instead of 0.
		task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				event.getSource().getException().printStackTrace();
				codigoGerado = null;
				tamanhoCodigo = null;
				codigoTextoHexa = null;
				face.setCodigoFace(codigoGerado);
				face.setTamanhoCodigo(tamanhoCodigo);
				face.setCodigoFaceHexa(codigoTextoHexa);
				labelCodigo.setText("");
				ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
			}
		});

		// A failed read, where call threw, gets the same clearing and error dialog as a cancelled
		// one.
		task.setOnFailed(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				event.getSource().getException().printStackTrace();
				codigoGerado = null;
				tamanhoCodigo = null;
				codigoTextoHexa = null;
				face.setCodigoFace(codigoGerado);
				face.setTamanhoCodigo(tamanhoCodigo);
				face.setCodigoFaceHexa(codigoTextoHexa);
				labelCodigo.setText("");
				ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
			}
		});

		// A plain thread runs the task, and the wait modal is shown right after it starts.
		new Thread(task).start();
		ObjetosGlobais.mostrarDialog();
	}

	/**
	 * Photo selection and loading are handled by the photo component, and its image change
	 * triggers the listener set up in the constructor.
	 */
	private void acaoAdicionarFoto() {
		ivFotoVeiculo.iniciaComponente();
	}

	@Override
	protected void opcaoSalvar() {
		// Nothing happens unless the controller's validation passes.
		if (getController().validar()) {
			// In embedded mode the work runs only after the user confirms in the dialog, inside
			// its acaoBotaoOk.
			if (isAddUsuario) {// edicao a partir da janela de usuario
				ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO, StringsSistema.getString("PELRETRA_MENSAGEM_CONFIRMACAO_PADRAO"), StringsSistema.getString("PELRETRA_MENSAGEM_REALIZAR_USUARIO")) {
					@Override
					protected void acaoBotaoOk() {
						super.acaoBotaoOk();
						// Confirming counts as taking the changes, so the global unsaved flag is
						// cleared before the work starts.
						ObjetosGlobais.setInformacaoAlterada(false);
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
						final Task<Boolean> task = new Task<Boolean>() {
							@Override
							protected Boolean call() throws Exception {
								// face.setEdicao(true) marks pending local changes: a face without
								// a vehicle always counts as changed, and one with a vehicle
								// counts when any of the four texts differs. verificaEdicao reads
								// this flag to avoid reloading the face from the controller.
								if (face.getVeiculo() == null) {
									face.setEdicao(true);
								} else {
									if (face.getVeiculo() != null) {
										if (!face.getVeiculo().getCor().equals(txtCor.getText()) || !face.getVeiculo().getModelo().equals(txtModelo.getText()) || !face.getVeiculo().getPlaca().equals(txtPlaca.getText()) || !face.getVeiculo().getMarca().equals(txtMarca.getText())) {
											face.setEdicao(true);
										}
									}
								}
								// verifica troca de imagem
								if ((face.getFoto() == null && ivFotoVeiculo.getFoto() != null) || (face.getFoto() != null && ivFotoVeiculo.getFoto() == null) || (face.getFoto() != null && ivFotoVeiculo.getFoto() != null && (face.getFoto().getStatus() != ivFotoVeiculo.getFoto().getStatus() || face.getFoto().getFoto() != ivFotoVeiculo.getFoto().getFoto()))) {
									face.setEdicao(true);
								}

								// A new vehicle object is built from the text fields on every
								// save, replacing any earlier one.
								VeiculoEntity veiculo = new VeiculoEntity();
								veiculo.setCor(txtCor.getText());
								veiculo.setModelo(txtModelo.getText());
								veiculo.setPlaca(txtPlaca.getText());
								veiculo.setMarca(txtMarca.getText());
								face.setVeiculo(veiculo);

								face.setStatus(StatusSistema.ATIVO);
								// A photo is kept only when it has non-empty bytes. Otherwise the
								// face's photo is set to null.
								if ((ivFotoVeiculo.getFoto() != null) && (ivFotoVeiculo.getFoto().getFoto() != null) && (ivFotoVeiculo.getFoto().getFoto().length > 0)) {
									face.setFoto(ivFotoVeiculo.getFoto());
								} else {
									face.setFoto(null);
								}

								// No controller save happens on this path. An edited face replaces
								// its entry in usuario's faces list through atualizaFaces, and a
								// new one is appended.
								if (isEdicao) {
									return atualizaFaces();
								} else {
									// usuario must be non-null here. It is set only through the
									// embedded constructor.
									usuario.getFaces().add(face);
									return true;
								}
							}
						};
						task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
							@Override
							public void handle(WorkerStateEvent event) {
								// On success or error alike, OK swaps this pane for a fresh
								// FacePaneDados. Only the dialog type differs.
								if (task.getValue()) {
									ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO) {
										@Override
										protected void acaoBotaoOk() {
											super.acaoBotaoOk();
											// remove takes a child index, so this relies on this
											// pane being at position indiceGrid in the host's
											// children. add then puts the new pane in row
											// indiceGrid, column 0.
											paneFormularioUsuario.getChildren().remove(indiceGrid);
											paneFormularioUsuario.add(new FacePaneDados(usuario, false, paneFormularioUsuario, indiceGrid, botoesUsuario), 0, indiceGrid);
										}
									}).mostrarDialog();
								} else {
									ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO) {
										@Override
										protected void acaoBotaoOk() {
											super.acaoBotaoOk();
											paneFormularioUsuario.getChildren().remove(indiceGrid);
											paneFormularioUsuario.add(new FacePaneDados(usuario, false, paneFormularioUsuario, indiceGrid, botoesUsuario), 0, indiceGrid);
										}
									}).mostrarDialog();
								}
							}
						});
						task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
							@Override
							public void handle(WorkerStateEvent event) {
								event.getSource().getException().printStackTrace();
								ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO) {
									@Override
									protected void acaoBotaoOk() {
										super.acaoBotaoOk();
										paneFormularioUsuario.getChildren().remove(indiceGrid);
										paneFormularioUsuario.add(new FacePaneDados(usuario, false, paneFormularioUsuario, indiceGrid, botoesUsuario), 0, indiceGrid);
									}
								}).mostrarDialog();
							}
						});
						task.setOnFailed(new EventHandler<WorkerStateEvent>() {
							@Override
							public void handle(WorkerStateEvent event) {
								event.getSource().getException().printStackTrace();
								ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO) {
									@Override
									protected void acaoBotaoOk() {
										super.acaoBotaoOk();
										paneFormularioUsuario.getChildren().remove(indiceGrid);
										paneFormularioUsuario.add(new FacePaneDados(usuario, false, paneFormularioUsuario, indiceGrid, botoesUsuario), 0, indiceGrid);
									}
								}).mostrarDialog();
							}
						});
						new Thread(task).start();
						ObjetosGlobais.mostrarDialog();
					}
				}).mostrarDialog();
			}// cadastro
			else {
				// The standalone save has no confirmation step and goes straight to the wait modal
				// and the controller.
				ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
				final Task<Boolean> task = new Task<Boolean>() {
					@Override
					protected Boolean call() throws Exception {
						VeiculoEntity veiculo = new VeiculoEntity();
						veiculo.setCor(txtCor.getText());
						veiculo.setModelo(txtModelo.getText());
						veiculo.setPlaca(txtPlaca.getText());
						veiculo.setMarca(txtMarca.getText());
						face.setVeiculo(veiculo);

						if ((ivFotoVeiculo.getFoto() != null) && (ivFotoVeiculo.getFoto().getFoto() != null) && (ivFotoVeiculo.getFoto().getFoto().length > 0)) {
							face.setFoto(ivFotoVeiculo.getFoto());
						} else {
							face.setFoto(null);
						}
						face.setStatus(StatusSistema.ATIVO);
						// The owner comes from the combo box, which holds the first user unless
						// another was chosen.
						face.setUsuario((UsuarioEntity) cBoxUsuarios.getSelectionModel().getSelectedItem());

						// The controller returns an int status, and 10 counts as success, as with
						// reads.
						int flag = getController().salvar(face);

						return flag == 10;
					}
				};
				task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
					@Override
					public void handle(WorkerStateEvent event) {
						if (task.getValue()) {
							ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO) {
								@Override
								protected void acaoBotaoOk() {
									super.acaoBotaoOk();
									// Every result path returns the main content area to a new
									// face list.
									ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new FacePaneDados());
								}
							}).mostrarDialog();
						} else {
							ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO) {
								@Override
								protected void acaoBotaoOk() {
									super.acaoBotaoOk();
									ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new FacePaneDados());
								}
							}).mostrarDialog();
						}
					}
				});
				task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
					@Override
					public void handle(WorkerStateEvent event) {
						event.getSource().getException().printStackTrace();
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO) {
							@Override
							protected void acaoBotaoOk() {
								super.acaoBotaoOk();
								ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new FacePaneDados());
							}
						}).mostrarDialog();
					}
				});
				task.setOnFailed(new EventHandler<WorkerStateEvent>() {
					@Override
					public void handle(WorkerStateEvent event) {
						event.getSource().getException().printStackTrace();
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO) {
							@Override
							protected void acaoBotaoOk() {
								super.acaoBotaoOk();
								ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new FacePaneDados());
							}
						}).mostrarDialog();
					}
				});
				new Thread(task).start();
				ObjetosGlobais.mostrarDialog();
			}

		}
	}

	@Override
	protected void opcaoCancelar() {
		// Embedded cancel drops pending changes by clearing the global flag and putting the list
		// pane back at the same grid index. Standalone cancel returns to the face list.
		if ((isAddUsuario)) {
			ObjetosGlobais.setInformacaoAlterada(false);
			paneFormularioUsuario.getChildren().remove(indiceGrid);
			paneFormularioUsuario.add(new FacePaneDados(usuario, false, paneFormularioUsuario, indiceGrid, botoesUsuario), 0, indiceGrid);
		} else {
			ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new FacePaneDados());
		}

	}

	@Override
	protected String getTitulo() {
		// The title is "Editar Face" or "Nova Face" style text, built from the keys for edit or
		// new.
		return (isEdicao ? StringsSistema.getString("PELRETRA_EDITAR") + " " + StringsSistema.getString("PELRETRA_FACE") : StringsSistema.getString("PELRETRA_NOVA") + " " + StringsSistema.getString("PELRETRA_FACE"));
	}

	@Override
	protected String getDescricao() {
		if (isAddUsuario) {
			return (isEdicao ? StringsSistema.getString("PELRETRA_FACE_USUARIO_DESCRICAO_EDITAR") : StringsSistema.getString("PELRETRA_FACE_USUARIO_DESCRICAO_NOVO"));
		} else {
			return (isEdicao ? StringsSistema.getString("PELRETRA_FACE_DESCRICAO_EDITAR") : StringsSistema.getString("PELRETRA_FACE_DESCRICAO_NOVO"));
		}
	}

	@Override
	protected String getBreadCrumb() {
		// Embedded mode shows no breadcrumb. Standalone mode shows Cadastros > Faces > Editar or
		// Nova.
		return isAddUsuario ? "" : StringsSistema.getString("PELRETRA_CADASTROS") + " > " + StringsSistema.getString("PELRETRA_FACES") + " > " + (isEdicao ? StringsSistema.getString("PELRETRA_EDITAR") : StringsSistema.getString("PELRETRA_NOVA"));
	}

	@Override
	protected void criarPaneCabecalho() {
		paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), true);
		paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
	}

	@SuppressWarnings({ "unchecked", "rawtypes", "restriction" })
	@Override
	protected void verificaEdicao(FaceEntity dado) {
		this.face = dado;
		if (isAddUsuario) {
			// In embedded mode, face must be non-null, because setUsuario is called before the
			// null check below.
			this.face.setUsuario(usuario);
		}

		if ((this.face != null) && (isAddUsuario)) {
			if ((this.face.getCodigoFacial() != null) && (this.face.getCodigoFacial() != 0)) {
				this.isEdicao = true;
				// Pending edits flagged in opcaoSalvar would be lost by reloading, so reloading is
				// skipped when isEdicao() is true on the entity.
				if ((this.face.getId() != null) && (this.face.getId() > 0) && (!this.face.isEdicao())) {
					this.face = getController().buscarDadosFace(this.face);
				}
			} else {
				dispositivos = getController().buscarDispositivos(false);

				cBoxDispositivos = ComponentesFactory.criarComboBox();
				cBoxDispositivos.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_DISPOSITIVO_LEITURA_TOOLTIP")));
				// Only devices under TIPO_LOCAL are offered, and the first one is preselected.
				cBoxDispositivos.setItems(FXCollections.observableArrayList(dispositivos.get(TipoDispositivoAcessoEnum.TIPO_LOCAL)));
				cBoxDispositivos.getSelectionModel().selectFirst();
			}
			usuarios = new ArrayList();
			usuarios.add(0, (UsuarioEntity) this.face.getUsuario());
		} else if ((this.face != null) && (this.face.getId() != null) && (this.face.getId() > 0)) {
			this.isEdicao = true;
			this.face = getController().buscarDadosFace(this.face);
			usuarios = new ArrayList();
			usuarios.add(0, (UsuarioEntity) this.face.getUsuario());
		} else {
			dispositivos = getController().buscarDispositivos(false);

			cBoxDispositivos = ComponentesFactory.criarComboBox();
			cBoxDispositivos.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_DISPOSITIVO_LEITURA_TOOLTIP")));
			cBoxDispositivos.setItems(FXCollections.observableArrayList(dispositivos.get(TipoDispositivoAcessoEnum.TIPO_LOCAL)));
			cBoxDispositivos.getSelectionModel().selectFirst();
			// A standalone new face may belong to any user, so the full user list is loaded.
			usuarios = getUsuarioController().buscarUsuarios(true);
		}

		cBoxUsuarios = ComponentesFactory.criarComboBox();
		cBoxUsuarios.getItems().addAll(usuarios);
		cBoxUsuarios.getSelectionModel().selectFirst();
		// Typing in the owner box filters the list through the component's autocomplete.
		cBoxUsuarios.habilitaAutoComplete();
	}

	/**
	 * Puts face into usuario's faces list and reports whether it did. A matching id, or a null id
	 * with an equal code, replaces the existing entry in place. For example, with faces [A id 5, B
	 * id null code 7] and face id null code 7, A fails the id test and B matches by code, so index
	 * 1 is replaced. An entry with neither id nor code makes the loop append face and stop, and no
	 * match at all returns false.
	 */
	private boolean atualizaFaces() {
		boolean retorno = false;
		if (usuario.getFaces().size() > 0) {
			for (FaceEntity fac : usuario.getFaces()) {
				if (fac.getId() != null) {
					if (fac.getId().equals(face.getId())) {
						usuario.getFaces().set(usuario.getFaces().indexOf(fac), face);
						retorno = true;
						break;
					}
				} else {
					if (fac.getCodigoFacial() != null) {
						if (fac.getCodigoFacial().equals(face.getCodigoFacial())) {
							usuario.getFaces().set(usuario.getFaces().indexOf(fac), face);
							retorno = true;
							break;
						}
					} else {
						usuario.getFaces().add(face);
						retorno = true;
						break;
					}
				}
			}
		} else {
			// An empty list simply gets the face appended.
			usuario.getFaces().add(face);
			retorno = true;
		}
		return retorno;
	}

	private void atualizaDados() {
		if (isEdicao) {
			// Selects the owner and fills the vehicle fields only in edit mode. A face without a
			// vehicle leaves the fields empty.
			cBoxUsuarios.getSelectionModel().select(face.getUsuario());
			if (face.getVeiculo() != null) {
				txtCor.setText(face.getVeiculo().getCor());
				txtMarca.setText(face.getVeiculo().getMarca());
				txtModelo.setText(face.getVeiculo().getModelo());
				txtPlaca.setText(face.getVeiculo().getPlaca());
			}
		}
		// The owner can be changed only when standalone and creating.
		cBoxUsuarios.setDisable(isEdicao || isAddUsuario);

	}

	public boolean isAddUsuario() {
		return isAddUsuario;
	}

	/**
	 * Returns the owner combo box, whatever the getter's name suggests.
	 */
	public ComboBox getNome() {
		return cBoxUsuarios;
	}

	public Label getLabelCodigo() {
		return labelCodigo;
	}

	public void setLabelCodigo(String texto) {
		labelCodigo.setText(texto);
	}

	public ComboBox getDispositivos() {
		return cBoxDispositivos;
	}

	public FaceEntity getFace() {
		return face;
	}

	/**
	 * Created lazily with this pane passed in, and the same instance is reused for reads,
	 * validation, loading and saving.
	 */
	private FaceController getController() {
		if (faceController == null) {
			faceController = new FaceController(this);
		}
		return faceController;
	}

	/**
	 * Created lazily. Only the standalone new-face path of verificaEdicao uses it.
	 */
	private UsuarioController getUsuarioController() {
		if (usuarioController == null) {
			usuarioController = new UsuarioController();
		}
		return usuarioController;
	}

	/**
	 * Binding again replaces the previous binding, so calling this on each image change keeps the
	 * image fitted to the photo box.
	 */
	private void redimensionar() {
		ivFotoVeiculo.fitWidthProperty().bind(paneFoto.widthProperty());
		ivFotoVeiculo.fitHeightProperty().bind(paneFoto.heightProperty());
	}

	private Long getCodigoGerado() {
		return codigoGerado;
	}
}
