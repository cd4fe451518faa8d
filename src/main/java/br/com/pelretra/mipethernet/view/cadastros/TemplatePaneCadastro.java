/*
 * Builds a JavaFX form that registers or edits a fingerprint template together with vehicle data
 * (brand, model, colour, plate), a template type and a vehicle photo. The constructor first calls
 * verificaEdicao, which loads or prepares the template, decides isEdicao and creates the combo
 * boxes. It then lays out the grid and calls atualizaDados to fill the fields. Reading a code runs
 * in a background Task chosen by device kind, and its handlers write the result both into the
 * codigoGerado/tamanhoCodigo/codigoTextoHexa fields and into the template. The pane works
 * standalone, where saving goes through the controller and returns to the template list, or
 * embedded in a user form (isAddUsuario), where saving only updates the user's in-memory biometria
 * list and swaps this pane back for a TemplatePaneDados at indiceGrid in the parent grid.
 */
package br.com.pelretra.mipethernet.view.cadastros;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.DispositivoController;
import br.com.pelretra.mipethernet.controller.cadastros.TemplateController;
import br.com.pelretra.mipethernet.controller.cadastros.UsuarioController;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.TemplateEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.model.VeiculoEntity;
import br.com.pelretra.mipethernet.sdk.model.Template;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.dados.TemplatePaneDados;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteComboBox;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteFoto;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.util.ArrayList;
import java.util.List;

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
 * Classe que controla a visualização do cadastro de templates
 */
public class TemplatePaneCadastro extends BasePaneGerenciador<TemplateEntity> {
	private TextField txtMarca;
	private TextField txtModelo;
	private TextField txtCor;
	private TextField txtPlaca;
	/**
	 * Owner combo: it holds only the template's own user in edit or embedded mode, and every user
	 * returned by buscarUsuarios(true) when creating a standalone template.
	 */
	private ComponenteComboBox cBoxUsuarios;
	/**
	 * Created by verificaEdicao only on the paths that read a new code, so it stays null in edit
	 * mode, where no read button is built either.
	 */
	private ComboBox cBoxDispositivos;
	private ComboBox cBoxTipos;
	private ComponenteFoto ivFotoVeiculo;
	private Label labelCodigo;
	private UsuarioController usuarioController;
	private UsuarioEntity usuario;
	private TemplateController templateController;
	private List<UsuarioEntity> usuarios;
	private List<DispositivoEntity> dispositivosLeitura;
	/**
	 * The template being edited. In edit mode verificaEdicao may replace it with the copy reloaded
	 * by the controller, so it can differ from the object passed to the constructor.
	 */
	private TemplateEntity template;
	private Button btnLerCodigo;
	/**
	 * Last code obtained from a read. The labelCodigo listener enables the save button only while
	 * this is non-null, so it must be assigned before the label text is set.
	 */
	private Long codigoGerado = 0L;
	private Integer tamanhoCodigo = 0;
	private String codigoTextoHexa = "";
	/**
	 * Parent grid and row that hold this pane when it is embedded in the user form; every return
	 * path removes this pane and puts a TemplatePaneDados back at the same index.
	 */
	private GridPane paneFormularioUsuario;
	private int indiceGrid;
	private HBox paneFoto;
	/**
	 * Buttons of the user form, hidden while this pane is shown.
	 */
	private Node botoesUsuario;
	/**
	 * Set by acaoBotaoLerCodigo before each read and then read by the background task and by
	 * verificaLeitorBiometrico.
	 */
	boolean isLeitor = false;
	boolean isDispositivoZK = false;
	private DispositivoController dispositivoController;

	/**
	 * Construtor padrão
	 * 
	 * @param template
	 *            Template a ser exibido
	 */
	public TemplatePaneCadastro(TemplateEntity template) {
		// Standalone mode; the null parent grid, row 0 and null buttons are only used when
		// isAddUsuario is true, so they are never touched here.
		this(template, false, null, null, 0, null);
	}

	public TemplatePaneCadastro(TemplateEntity templateDigital, boolean isAddUsuario, UsuarioEntity usuario,
			GridPane paneFormularioUsuario, int indiceGrid, Node botoesUsuario) {
		// Must run first so that isAddUsuario is already set when verificaEdicao reads it.
		super(isAddUsuario);
		this.usuario = usuario;
		// Runs before the header is built because getTitulo, getDescricao and getBreadCrumb depend
		// on isEdicao, and before the layout because it creates the combo boxes placed below.
		verificaEdicao(templateDigital);
		criarPaneCabecalho();
		criarSeparador();
		this.paneFormularioUsuario = paneFormularioUsuario;
		this.indiceGrid = indiceGrid;
		// In embedded mode botoesUsuario must not be null, since it is hidden right away.
		if (isAddUsuario) {
			this.botoesUsuario = botoesUsuario;
			this.botoesUsuario.setVisible(false);

		}

		GridPane paneInfo = new GridPane();

		// Only vertical scrolling; the content fits the width so the two-column rows shrink
		// instead of scrolling sideways.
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

		// Bloco formado pela coluna da esquerda e pela linha1 à direita
		GridPane paneBlocoLinha1 = new GridPane();
		paneBlocoLinha1.setHgap(5);
		paneBlocoLinha1.setVgap(5);
		ColumnConstraints colunaFoto = new ColumnConstraints();
		ColumnConstraints colunaBlocoLinha1 = new ColumnConstraints();
		colunaFoto.setHgrow(Priority.NEVER);
		colunaBlocoLinha1.setHgrow(Priority.ALWAYS);
		paneBlocoLinha1.getColumnConstraints().addAll(colunaFoto, colunaBlocoLinha1);

		// Container para a foto do veiculo
		paneFoto = new HBox();
		byte[] fotoVeiculo = null;
		// Shows the stored photo when it has a database id, or, in embedded mode, when it only has
		// bytes (a photo kept in the user's list but not yet saved); otherwise the component
		// starts empty.
		if ((template.getFoto() != null && template.getFoto().getId() != null)
				|| (this.isAddUsuario && template.getFoto() != null && template.getFoto().getFoto() != null)) {
			fotoVeiculo = template.getFoto().getFoto();
			ivFotoVeiculo = new ComponenteFoto(fotoVeiculo, template.getFoto());
		} else {
			ivFotoVeiculo = new ComponenteFoto(fotoVeiculo);
		}
		Tooltip tooltipFoto = ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_FOTO_TOOLTIP") + " "
				+ StringsSistema.getString("PELRETRA_DO_VEICULO_TOOLTIP"));
		Tooltip.install(paneFoto, tooltipFoto);

		// Create a border
		paneFoto = (HBox) ComponentesFactory.criarBorda(paneFoto);
		paneFoto.setMinWidth(95);
		paneFoto.setMinHeight(125);
		paneFoto.setMaxSize(95, 125);
		paneFoto.setAlignment(Pos.CENTER);
		paneFoto.getChildren().add(ivFotoVeiculo);
		paneFoto.setCursor(Cursor.HAND);
		// The photo spans two rows so it sits beside both the device selector and the owner line.
		GridPane.setRowSpan(paneFoto, 2);
		paneBlocoLinha1.add(paneFoto, 0, 0);

		// Bind
		paneFoto.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event event) {
				acaoAdicionarFoto();
			}

		});

		// Rebinding the fit size on each image change keeps the picture sized to its frame. In
		// embedded mode any image different from the previous one also marks the user form as
		// changed.
		ivFotoVeiculo.imageProperty().addListener(new ChangeListener<Image>() {

			@Override
			public void changed(ObservableValue<? extends Image> observable, Image oldValue, Image newValue) {
				redimensionar();
				if (isAddUsuario && !newValue.equals(oldValue)) {
					ObjetosGlobais.setInformacaoAlterada(true);
				}
			}

		});
		redimensionar();

		// Linha 1
		GridPane paneLinha1 = new GridPane();
		paneLinha1.setHgap(5);
		paneLinha1.setVgap(5);
		paneLinha1.getColumnConstraints().addAll(umaColuna);

		// Only a new template gets the read button and device selector; an existing one just shows
		// its stored code.
		if (!isEdicao) {
			btnLerCodigo = ComponentesFactory.criarBotaoPrimarioDialog(StringsSistema.getString("PELRETRA_LER_DIGITAL"));
			btnLerCodigo.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_LER_DIGITAL_TOOLTIP")));

			btnLerCodigo.setOnMouseClicked(new EventHandler<Event>() {

				@Override
				public void handle(Event event) {
					// Passes the currently selected device; verificaEdicao selects the first
					// device, so one is selected whenever the list is not empty.
					acaoBotaoLerCodigo((DispositivoEntity) cBoxDispositivos.getSelectionModel().getSelectedItem());

				}

			});

			labelCodigo = ComponentesFactory.criarCampoLabel("");

			GridPane paneSelecaoDispositivo = new GridPane();
			paneSelecaoDispositivo.setHgap(5);
			paneSelecaoDispositivo.setVgap(5);
			ColumnConstraints colunaDispositivos = new ColumnConstraints();
			ColumnConstraints colunaBotoes = new ColumnConstraints();
			// The button column takes 60% of the width and the device column takes the rest.
			colunaBotoes.setPercentWidth(60D);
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
			labelCodigo = ComponentesFactory
					.criarCampoLabel(StringsSistema.getString("PELRETRA_CODIGO") + ": " + template.getCodigoTemplate());
			HBox paneOpcaoBotoes = ComponentesFactory.criarPaneHorizontal(5, Pos.CENTER_LEFT, labelCodigo);
			paneSelecaoDispositivo.add(paneOpcaoBotoes, 0, 1);
			paneLinha1.add(paneSelecaoDispositivo, 0, 0);

		}

		// The code label acts as the save gate. A read that sets "Código: 123" after codigoGerado
		// = 123 enables save, and a failed read that clears the label to "" disables it again. In
		// edit mode the label text is set before this listener is attached, so it does not fire
		// there.
		labelCodigo.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> ov, String oldValue, String newValue) {
				if (newValue != null && (!newValue.equals("") || newValue.length() > 0) && codigoGerado != null) {
					btnSalvar.setDisable(false);

					if (isAddUsuario) {
						ObjetosGlobais.setInformacaoAlterada(true);
					}
				} else {
					btnSalvar.setDisable(true);
				}
			}
		});

		// Combo box Nome
		if (!isAddUsuario) {
			Label lblUsuario = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_NOME_PROPRIETARIO") + ": *");
			paneLinha1.add(lblUsuario, 0, 1);
			paneLinha1.add(cBoxUsuarios, 0, 2);
		}

		paneBlocoLinha1.add(paneLinha1, 1, 0);

		// numeroLinha advances once per block, so each block gets its own row of the single-column
		// grid.
		paneInfo.add(paneBlocoLinha1, 0, numeroLinha++);

		GridPane paneLinha = new GridPane();
		paneLinha.setHgap(5);
		paneLinha.setVgap(5);
		paneLinha.getColumnConstraints().addAll(duasColunasIguais);
		// Tipo
		Label lblTipo = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_TIPO_TEMPLATE") + ":");
		paneLinha.add(lblTipo, 0, 0);
		paneLinha.add(cBoxTipos, 0, 1);
		paneInfo.add(paneLinha, 0, numeroLinha++);

		GridPane paneLinha2 = new GridPane();
		paneLinha2.setHgap(5);
		paneLinha2.setVgap(5);
		// The same constraint is added twice to get two equal columns.
		paneLinha2.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);
		// Marca

		Label lblMarca = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_VEICULO_MARCA") + ":");
		txtMarca = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_VEICULO_MARCA_TOOLTIP"), 18);
		paneLinha2.add(lblMarca, 0, 0);
		paneLinha2.add(txtMarca, 0, 1);

		// Modelo
		Label lblModelo = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_VEICULO_MODELO") + ":");
		txtModelo = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_VEICULO_MODELO_TOOLTIP"), 18);

		paneLinha2.add(lblModelo, 1, 0);
		paneLinha2.add(txtModelo, 1, 1);
		paneInfo.add(paneLinha2, 0, numeroLinha++);

		// Linha 3
		GridPane paneLinha3 = new GridPane();
		paneLinha3.setHgap(5);
		paneLinha3.setVgap(5);
		paneLinha3.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);

		// Cor
		Label lblCor = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_VEICULO_COR") + ":");
		txtCor = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_VEICULO_COR_TOOLTIP"), 18);
		paneLinha3.add(lblCor, 0, 0);
		paneLinha3.add(txtCor, 0, 1);

		// Placa
		Label lblPlaca = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_VEICULO_PLACA") + ":");
		txtPlaca = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_VEICULO_PLACA_TOOLTIP"), 7);
		paneLinha3.add(lblPlaca, 1, 0);
		paneLinha3.add(txtPlaca, 1, 1);
		paneInfo.add(paneLinha3, 0, numeroLinha++);

		// paneFormulario and linhaFormulario come from the base class; the header was added at the
		// earlier row.
		paneFormulario.add(paneInfo, 0, linhaFormulario++);

		// Must run after every field exists, because it writes into them.
		atualizaDados();

		// A new template cannot be saved until a read sets the code label.
		if (!isEdicao) {
			btnSalvar.setDisable(true);
		}

		// Listeners para informar alterações em formulários que estao na tela de
		// cadastro de usuario
		if (isAddUsuario) {
			// adiciona listeners nos campos não obrigatórios para indicar alterações
			cBoxTipos.valueProperty().addListener(new ChangeListener<String>() {

				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
					// seta que ouve alteração quando tiver mudanças
					if (!newValue.equals(oldValue)) {
						if (template.getTipoTemplate() != null) {
							if (!newValue.equals(StringsSistema.getString("PELRETRA_" + template.getTipoTemplate().toString()))) {
								ObjetosGlobais.setInformacaoAlterada(true);
							}
						} else if (!newValue.isEmpty() && !newValue.equals("")) {
							ObjetosGlobais.setInformacaoAlterada(true);
						}
					}

				}
			});
			// Each vehicle field is compared with the stored vehicle value; when the template has
			// no vehicle yet, any non-empty text counts as a change.
			txtMarca.textProperty().addListener(new ChangeListener<String>() {

				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
					// seta que ouve alteração quando tiver mudanças
					if (!newValue.equals(oldValue)) {
						if (template.getVeiculo() != null) {
							if (!newValue.equals(template.getVeiculo().getMarca())) {
								ObjetosGlobais.setInformacaoAlterada(true);
							}
						} else if (!newValue.isEmpty() && !newValue.equals("")) {
							ObjetosGlobais.setInformacaoAlterada(true);
						}
					}
				}
			});
			txtModelo.textProperty().addListener(new ChangeListener<String>() {

				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
					// seta que ouve alteração quando tiver mudanças
					if (!newValue.equals(oldValue)) {
						if (template.getVeiculo() != null) {
							if (!newValue.equals(template.getVeiculo().getModelo())) {
								ObjetosGlobais.setInformacaoAlterada(true);
							}
						} else if (!newValue.isEmpty() && !newValue.equals("")) {
							ObjetosGlobais.setInformacaoAlterada(true);
						}
					}
				}
			});
			txtPlaca.textProperty().addListener(new ChangeListener<String>() {

				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
					// seta que ouve alteração quando tiver mudanças
					if (!newValue.equals(oldValue)) {
						if (template.getVeiculo() != null) {
							if (!newValue.equals(template.getVeiculo().getPlaca())) {
								ObjetosGlobais.setInformacaoAlterada(true);
							}
						} else if (!newValue.isEmpty() && !newValue.equals("")) {
							ObjetosGlobais.setInformacaoAlterada(true);
						}
					}
				}
			});
			txtCor.textProperty().addListener(new ChangeListener<String>() {

				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
					// seta que ouve alteração quando tiver mudanças
					if (!newValue.equals(oldValue)) {
						if (template.getVeiculo() != null) {
							if (!newValue.equals(template.getVeiculo().getCor())) {
								ObjetosGlobais.setInformacaoAlterada(true);
							}
						} else if (!newValue.isEmpty() && !newValue.equals("")) {
							ObjetosGlobais.setInformacaoAlterada(true);
						}
					}

				}
			});

		}

	}

	/**
	 * Método responsável pela ação do botão 'ler digital'
	 * 
	 * @param dispositivo
	 *            Dispositivo que fará a leitura
	 */
	private void acaoBotaoLerCodigo(DispositivoEntity dispositivo) {
		// Identifica se o dispositivo é uma mesa biométrica (leitor) e se é ZK
		if (dispositivo.getId() == ObjetosGlobais.ID_LEITOR_BIOMETRICO_ZK && dispositivo.getVersao() == ObjetosGlobais.VERSAO_LEITOR_BIOMETRICO_ZK) {
			this.isLeitor = true;
			this.isDispositivoZK = true;
		} else if (dispositivo.getId() == ObjetosGlobais.ID_LEITOR_BIOMETRICO_BR_MICRO && dispositivo.getVersao() == ObjetosGlobais.VERSAO_LEITOR_BIOMETRICO_BR_MICRO) {
			this.isLeitor = true;
			this.isDispositivoZK = false;
		} else {
			if (getDispositivoController().isDispositivoZK(dispositivo.getTipoDispositivo())) {
				this.isLeitor = false;
				this.isDispositivoZK = true;

			} else {
				this.isLeitor = false;
				this.isDispositivoZK = false;
			}
		}

		// A non-reader device gets the read dialog at once. A reader is first checked for
		// connection, and if it is missing, an error is shown and no task starts.
		if (!this.isLeitor) {
			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_LER_TEMPLATE, dispositivo));
		} else {
			boolean isLeitorConectado = verificaLeitorBiometrico();
			if (isLeitorConectado) {
				ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_LER_MESA, dispositivo));
			} else {
				ObjetosGlobais.setModalDialog(
						new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MESA_NAO_ENCONTRADA")))
								.mostrarDialog();
				return;
			}
		}

		// Tarefa assíncrona de leitura do código
		final Task<TemplateEntity> task = new Task<TemplateEntity>() {
			@Override
			public TemplateEntity call() throws Exception {
				if (!ObjetosGlobais.isVersaoTeste()) {
					if (isLeitor) {
						if (isDispositivoZK) {
							return getController().lerCodigoMesa(ObjetosGlobais.getModalDialog(), dispositivo);
						} else {
							return getController().lerCodigoMesaBrMicro(ObjetosGlobais.getModalDialog(), dispositivo);
						}

					} else {
						return getController().lerCodigo(dispositivo, isDispositivoZK);
					}

				} else {
					if (isLeitor) {
						if (isDispositivoZK) {
							return getController().lerCodigoMesa(ObjetosGlobais.getModalDialog(), dispositivo);
						} else {
							return getController().lerCodigoMesaBrMicro(ObjetosGlobais.getModalDialog(), dispositivo);
						}
					} else {
						Thread.sleep(5000);
						return getController().gerarCodigo();
					}

				}
			}
		};

		// Runs on the FX thread once the task completes, so it can update the label and the
		// template directly.
		task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

			@Override
			public void handle(final WorkerStateEvent event) {
				if (!ObjetosGlobais.isVersaoTeste()) {
					ObjetosGlobais.fecharModalDialog();
					TemplateEntity templateLeitura = task.getValue();
					// Only retorno 10 keeps a code; every other value shows an error, clears the
					// code fields on the form and the template, and empties the label so save is
					// disabled again. Case 26 differs only in showing the timeout message.
					switch (templateLeitura.getRetorno()) {
					case 10:
						codigoGerado = templateLeitura.getCodigoTemplate();
						// Even with retorno 10, a null code is handled as a failure.
						if (codigoGerado != null) {
							tamanhoCodigo = templateLeitura.getTamanhoCodigo();
							codigoTextoHexa = templateLeitura.getCodigoTemplateHexa();
							template.setCodigoTemplate(codigoGerado);
							template.setTamanhoCodigo(tamanhoCodigo);
							template.setCodigoTemplateHexa(codigoTextoHexa);
							template.setTipoDispositivoTemplate(templateLeitura.getTipoDispositivoTemplate());
							// codigoGerado is assigned at the top of this case, so when the label
							// changes the listener sees a non-null code and enables save.
							labelCodigo.setText(StringsSistema.getString("PELRETRA_CODIGO") + ": " + codigoGerado);
						} else {
							(ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))).mostrarDialog();
							codigoGerado = null;
							tamanhoCodigo = 0;
							codigoTextoHexa = null;
							template.setCodigoTemplate(codigoGerado);
							template.setTamanhoCodigo(tamanhoCodigo);
							template.setCodigoTemplateHexa(codigoTextoHexa);
							labelCodigo.setText("");
						}
						break;
					case 11:
						(ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))).mostrarDialog();
						codigoGerado = null;
						tamanhoCodigo = 0;
						codigoTextoHexa = null;
						template.setCodigoTemplate(codigoGerado);
						template.setTamanhoCodigo(tamanhoCodigo);
						template.setCodigoTemplateHexa(codigoTextoHexa);
						labelCodigo.setText("");
						template.setTipoDispositivoTemplate(null);
						break;

					case 13:
						(ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))).mostrarDialog();
						codigoGerado = null;
						tamanhoCodigo = 0;
						codigoTextoHexa = null;
						template.setCodigoTemplate(codigoGerado);
						template.setTamanhoCodigo(tamanhoCodigo);
						template.setCodigoTemplateHexa(codigoTextoHexa);
						labelCodigo.setText("");
						template.setTipoDispositivoTemplate(null);
						break;
					case 14:
						(ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))).mostrarDialog();
						codigoGerado = null;
						tamanhoCodigo = 0;
						codigoTextoHexa = null;
						template.setCodigoTemplate(codigoGerado);
						template.setTamanhoCodigo(tamanhoCodigo);
						template.setCodigoTemplateHexa(codigoTextoHexa);
						labelCodigo.setText("");
						template.setTipoDispositivoTemplate(null);
						break;
					case 26:
						(ObjetosGlobais.setModalDialog(
								new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_TIMEOUT"))))
										.mostrarDialog();
						codigoGerado = null;
						tamanhoCodigo = 0;
						codigoTextoHexa = null;
						template.setCodigoTemplate(codigoGerado);
						template.setTamanhoCodigo(tamanhoCodigo);
						template.setCodigoTemplateHexa(codigoTextoHexa);
						labelCodigo.setText("");
						template.setTipoDispositivoTemplate(null);
						break;
					default:
						(ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))).mostrarDialog();
						codigoGerado = null;
						tamanhoCodigo = 0;
						codigoTextoHexa = null;
						template.setCodigoTemplate(codigoGerado);
						template.setTamanhoCodigo(tamanhoCodigo);
						template.setCodigoTemplateHexa(codigoTextoHexa);
						labelCodigo.setText("");
						template.setTipoDispositivoTemplate(null);
						break;

					}

				} else {
					// In the test version a reader result is applied only for retorno 10; any
					// other value leaves the previous code and label untouched.
					ObjetosGlobais.fecharModalDialog();
					if (isLeitor) {
						TemplateEntity templateLeitura = task.getValue();
						switch (templateLeitura.getRetorno()) {
						case 10:
							codigoGerado = templateLeitura.getCodigoTemplate();
							labelCodigo.setText(StringsSistema.getString("PELRETRA_CODIGO") + ": " + codigoGerado);
							tamanhoCodigo = templateLeitura.getTamanhoCodigo();
							codigoTextoHexa = templateLeitura.getCodigoTemplateHexa();
							template.setCodigoTemplate(codigoGerado);
							template.setTamanhoCodigo(tamanhoCodigo);
							template.setCodigoTemplateHexa(codigoTextoHexa);
							template.setTipoDispositivoTemplate(templateLeitura.getTipoDispositivoTemplate());

							break;
						default:
							break;
						}
					} else {
						// The test version without a reader takes the code from the task value.
						// The code is kept only if it is found
						// neither among this user's templates nor in the database; otherwise
						// everything is cleared.
						long codigo = task.getValue().getCodigoTemplate();
						System.out.println(codigo);
						// Verifica se o código já existe nas digitais do usuário
						if (buscarPeloCodigo(codigo)) {
							codigoGerado = null;
							tamanhoCodigo = null;
							codigoTextoHexa = null;
							template.setCodigoTemplate(codigoGerado);
							template.setTamanhoCodigo(tamanhoCodigo);
							template.setCodigoTemplateHexa(codigoTextoHexa);
							labelCodigo.setText("");
						} else {
							// The database lookup runs here on the FX thread, not inside the task.
							boolean templateComFoneBase = getController().buscarTemplatePeloCodigo(codigo);
							// Verifica se o template já está cadastrado no banco de dados
							if (!templateComFoneBase) {
								// Size and hex are not taken from the task result on this path;
								// the template gets whatever the fields already held.
								codigoGerado = codigo;
								labelCodigo.setText(StringsSistema.getString("PELRETRA_CODIGO") + ": " + codigo);
								template.setCodigoTemplate(codigoGerado);
								template.setTamanhoCodigo(tamanhoCodigo);
								template.setCodigoTemplateHexa(codigoTextoHexa);
								template.setCodigoTemplate(codigoGerado);
							} else {
								codigoGerado = null;
								tamanhoCodigo = null;
								codigoTextoHexa = null;
								template.setTamanhoCodigo(tamanhoCodigo);
								template.setCodigoTemplateHexa(codigoTextoHexa);
								template.setCodigoTemplate(codigoGerado);
								labelCodigo.setText("");
							}
						}
					}

				}

			}
		});
		// Cancellation and failure follow the same path: print the task's exception, close the
		// dialog, clear the code on the form and the template, empty the label so save is
		// disabled, and show an error.
		task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(final WorkerStateEvent event) {
				event.getSource().getException().printStackTrace();
				ObjetosGlobais.fecharModalDialog();
				codigoGerado = null;
				tamanhoCodigo = null;
				codigoTextoHexa = null;
				template.setCodigoTemplate(codigoGerado);
				template.setTamanhoCodigo(tamanhoCodigo);
				template.setCodigoTemplateHexa(codigoTextoHexa);
				labelCodigo.setText("");
				template.setTipoDispositivoTemplate(null);
				(ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))).mostrarDialog();
			}
		});
		task.setOnFailed(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(final WorkerStateEvent event) {
				event.getSource().getException().printStackTrace();
				ObjetosGlobais.fecharModalDialog();
				codigoGerado = null;
				tamanhoCodigo = null;
				codigoTextoHexa = null;
				template.setCodigoTemplate(codigoGerado);
				template.setTamanhoCodigo(tamanhoCodigo);
				template.setCodigoTemplateHexa(codigoTextoHexa);
				labelCodigo.setText("");
				template.setTipoDispositivoTemplate(null);
				(ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))).mostrarDialog();
			}
		});

		// The task runs on a plain new thread. mostrarDialog then shows the dialog prepared above,
		// and the task handlers close it.
		Thread task1 = new Thread(task);
		task1.start();
		ObjetosGlobais.mostrarDialog();
	}

	/**
	 * Método para adicionar/alterar a imagem da foto do veiculo
	 */
	private void acaoAdicionarFoto() {
		// The photo component handles picking the image; the listener set in the constructor
		// reacts to the new image.
		ivFotoVeiculo.iniciaComponente();
	}

	/**
	 * Observa a opção de salvar o template
	 */
	@Override
	protected void opcaoSalvar() {
		// Nothing happens unless the controller's validation passes. Embedded mode asks for
		// confirmation first and only changes the user's list; standalone mode saves through the
		// controller.
		if (getController().validar()) {
			// Veio da tela de cadastro de usuario
			if (isAddUsuario) {
				ObjetosGlobais
						.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO,
								StringsSistema.getString("PELRETRA_MENSAGEM_CONFIRMACAO_PADRAO"),
								StringsSistema.getString("PELRETRA_MENSAGEM_REALIZAR_USUARIO")) {
							@Override
							protected void acaoBotaoOk() {
								super.acaoBotaoOk();
								// indica que não teve alteração nas informações
								ObjetosGlobais.setInformacaoAlterada(false);
								ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
								final Task<Boolean> task = new Task<Boolean>() {
									@Override
									public Boolean call() throws Exception {
										// The template is flagged as edited when it has no vehicle
										// yet, when the vehicle exists and any of its four fields
										// differs from the text boxes, or when the chosen type
										// differs from the stored one.
										if (template.getVeiculo() == null || (template.getVeiculo() != null)
												&& (!template.getVeiculo().getCor().equals(txtCor.getText())
														|| !template.getVeiculo().getModelo().equals(txtModelo.getText())
														|| !template.getVeiculo().getPlaca().equals(txtPlaca.getText())
														|| !template.getVeiculo().getMarca().equals(txtMarca.getText()))
												|| template.getTipoTemplate() != Template.TipoSelecionado
														.getTipoSelecionado(cBoxTipos.getSelectionModel().getSelectedIndex())) {
											template.setEdicao(true);

										}
										// The photo counts as changed when it appears, disappears,
										// or has a different status or byte array. The arrays are
										// compared by reference, so a new array with the same
										// content also counts.
										if (template.getFoto() == null && ivFotoVeiculo.getFoto() != null
												|| template.getFoto() != null && ivFotoVeiculo.getFoto() == null
												|| template.getFoto() != null && ivFotoVeiculo.getFoto() != null
														&& (template.getFoto().getStatus() != ivFotoVeiculo.getFoto().getStatus()
														|| template.getFoto().getFoto() != ivFotoVeiculo.getFoto().getFoto())) {
											template.setEdicao(true);

										}
										// The vehicle is rebuilt from the text boxes on every save
										// rather than updated in place.
										VeiculoEntity veiculo = new VeiculoEntity();
										veiculo.setCor(txtCor.getText());
										veiculo.setModelo(txtModelo.getText());
										veiculo.setPlaca(txtPlaca.getText());
										veiculo.setMarca(txtMarca.getText());
										template.setVeiculo(veiculo);
										template.setStatus(StatusSistema.ATIVO);

										// seta a foto do veiculo
										if (ivFotoVeiculo.getFoto() != null && ivFotoVeiculo.getFoto().getFoto() != null
												&& ivFotoVeiculo.getFoto().getFoto().length > 0) {
											template.setFoto(ivFotoVeiculo.getFoto());
										} else {
											template.setFoto(null);
										}
										template.setTipoTemplate(Template.TipoSelecionado.getTipoSelecionado(cBoxTipos.getSelectionModel().getSelectedIndex()));

										// Atualiza as biometrias do usuário se for edição, senão adiciona o template
										if (isEdicao) {
											return atualizaTemplates();
										} else {
											usuario.getBiometrias().add(template);
										}

										return true;
									}
								};
								// Success and error both end by putting the data pane back at
								// indiceGrid of the parent grid; only the dialog type differs.
								task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
									@Override
									public void handle(WorkerStateEvent event) {
										if (task.getValue()) {
											ObjetosGlobais
													.setModalDialog(
															new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO) {

																@Override
																protected void acaoBotaoOk() {
																	super.acaoBotaoOk();
																	// Volta para a tela de cadastro de usuario
																	paneFormularioUsuario.getChildren().remove(indiceGrid);
																	paneFormularioUsuario
																			.add(new TemplatePaneDados(usuario, false,
																					paneFormularioUsuario, indiceGrid,
																					botoesUsuario),
																					0, indiceGrid);
																}

															})
													.mostrarDialog();
										} else {
											ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO) {

												@Override
												protected void acaoBotaoOk() {
													super.acaoBotaoOk();
													// Volta para a tela de cadastro de usuario
													paneFormularioUsuario.getChildren().remove(indiceGrid);
													paneFormularioUsuario.add(
															new TemplatePaneDados(usuario, false, paneFormularioUsuario, indiceGrid, botoesUsuario), 0,
															indiceGrid);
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
												// Volta para a tela de cadastro de usuario
												paneFormularioUsuario.getChildren().remove(indiceGrid);
												paneFormularioUsuario.add(
														new TemplatePaneDados(usuario, false, paneFormularioUsuario, indiceGrid, botoesUsuario), 0,
														indiceGrid);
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
												// Volta para a tela de cadastro de usuario
												paneFormularioUsuario.getChildren().remove(indiceGrid);
												paneFormularioUsuario.add(
														new TemplatePaneDados(usuario, false, paneFormularioUsuario, indiceGrid, botoesUsuario), 0,
														indiceGrid);
											}

										}).mostrarDialog();
									}
								});

								Thread task1 = new Thread(task);
								task1.start();
								ObjetosGlobais.mostrarDialog();

							}

						}).mostrarDialog();

			} else {
				// Standalone save: the form values are copied into the template, including the
				// owner from the combo, and the controller persists it.
				ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
				final Task<Boolean> task = new Task<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						VeiculoEntity veiculo = new VeiculoEntity();
						veiculo.setCor(txtCor.getText());
						veiculo.setModelo(txtModelo.getText());
						veiculo.setPlaca(txtPlaca.getText());
						veiculo.setMarca(txtMarca.getText());
						template.setVeiculo(veiculo);
						template.setTipoTemplate(Template.TipoSelecionado.getTipoSelecionado(cBoxTipos.getSelectionModel().getSelectedIndex()));

						// seta a foto do veiculo
						if (ivFotoVeiculo.getFoto() != null && ivFotoVeiculo.getFoto().getFoto() != null && ivFotoVeiculo.getFoto().getFoto().length > 0) {
							template.setFoto(ivFotoVeiculo.getFoto());
						} else {
							template.setFoto(null);
						}
						template.setStatus(StatusSistema.ATIVO);
						template.setUsuario((UsuarioEntity) cBoxUsuarios.getSelectionModel().getSelectedItem());
						// Salva o template
						int flag = getController().salvar(template);
						// Only a return of 10 from salvar counts as saved; any other value shows
						// the error dialog.
						if (flag == 10) {
							return true;// NOSONAR
						}
						return false; // NOSONAR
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
									// Both outcomes return to a fresh template list after the
									// dialog's OK.
									ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new TemplatePaneDados());
								}

							}).mostrarDialog();
						} else {
							ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO) {

								@Override
								protected void acaoBotaoOk() {
									super.acaoBotaoOk();
									ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new TemplatePaneDados());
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
								ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new TemplatePaneDados());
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
								ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new TemplatePaneDados());
							}

						}).mostrarDialog();
					}
				});

				Thread task1 = new Thread(task);
				task1.start();
				ObjetosGlobais.mostrarDialog();

			}
		}
	}

	/**
	 * Observa a opção de cancelar o registro
	 */
	@Override
	protected void opcaoCancelar() {
		// Embedded mode discards the changes and restores the data pane in the parent grid;
		// standalone mode goes back to the template list.
		if (isAddUsuario) {
			// indica que não teve alteração nas informações
			ObjetosGlobais.setInformacaoAlterada(false);
			paneFormularioUsuario.getChildren().remove(indiceGrid);
			paneFormularioUsuario.add(new TemplatePaneDados(usuario, false, paneFormularioUsuario, indiceGrid, botoesUsuario), 0, indiceGrid);
		} else {
			ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new TemplatePaneDados());
		}
	}

	@Override
	protected String getTitulo() {
		// Title is "Editar Template" or "Novo Template" style text depending on isEdicao, so it
		// needs verificaEdicao to have run first.
		return isEdicao ? StringsSistema.getString("PELRETRA_EDITAR") + " " + StringsSistema.getString("PELRETRA_TEMPLATE")
				: StringsSistema.getString("PELRETRA_NOVO") + " " + StringsSistema.getString("PELRETRA_TEMPLATE");
	}

	@Override
	protected String getDescricao() {
		if (isAddUsuario) {
			return isEdicao ? StringsSistema.getString("PELRETRA_TEMPLATE_USUARIO_DESCRICAO_EDITAR")
					: StringsSistema.getString("PELRETRA_TEMPLATE_USUARIO_DESCRICAO_NOVO");
		} else {
			return isEdicao ? StringsSistema.getString("PELRETRA_TEMPLATE_DESCRICAO_EDITAR")
					: StringsSistema.getString("PELRETRA_TEMPLATE_DESCRICAO_NOVO");
		}

	}

	@Override
	protected String getBreadCrumb() {
		// No breadcrumb when embedded; standalone shows Cadastros > Templates > Editar/Novo.
		return isAddUsuario ? "" : StringsSistema.getString("PELRETRA_CADASTROS") + " > " + StringsSistema.getString("PELRETRA_TEMPLATES") + " > "
				+ (isEdicao ? StringsSistema.getString("PELRETRA_EDITAR") : StringsSistema.getString("PELRETRA_NOVO"));
	}

	@Override
	protected void criarPaneCabecalho() {
		// Adds the header at the base form's current row and advances it, so it must be called
		// before the form content is added.
		paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), true);
		paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
	}

	@Override
	protected void verificaEdicao(TemplateEntity dado) {
		// The template passed in must not be null in embedded mode, because the user is assigned
		// to it before any null check.
		template = dado;
		if (isAddUsuario) {
			template.setUsuario(usuario);
		}

		// Recendo da tela de usuario
		if (template != null && isAddUsuario) {
			// Vem da tela de template dados
			if (template.getCodigoTemplate() != null && template.getCodigoTemplate() != 0 && !template.isEdicao()) {
				isEdicao = true;
				// Only templates with a positive database id are reloaded; unsaved ones from the
				// user's list are used as they are.
				if (template.getId() != null && template.getId() > 0) {
					template = getController().buscarDadosTemplate(template);
				}

			} else {
				// Template que não teve alteracoes ou novos
				dispositivosLeitura = getDispositivoController().buscarDispositivosLerBiometria();
				cBoxDispositivos = ComponentesFactory.criarComboBox();
				cBoxDispositivos.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_DISPOSITIVO_LEITURA_TOOLTIP")));
				cBoxDispositivos.setItems(FXCollections.observableArrayList(dispositivosLeitura));
				cBoxDispositivos.getSelectionModel().selectFirst();
			}
			// Template é do usuário forçando o mesmo
			usuarios = new ArrayList<UsuarioEntity>();
			usuarios.add(0, (UsuarioEntity) template.getUsuario());

		} else if (template != null && template.getId() != null && template.getId() > 0) {
			isEdicao = true;
			template = getController().buscarDadosTemplate(template);
			usuarios = new ArrayList<UsuarioEntity>();
			usuarios.add(0, (UsuarioEntity) template.getUsuario());

		} else {
			// Standalone new template: load the devices that can read biometrics and every user
			// returned by buscarUsuarios(true).
			dispositivosLeitura = getDispositivoController().buscarDispositivosLerBiometria();
			cBoxDispositivos = ComponentesFactory.criarComboBox();
			cBoxDispositivos.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_DISPOSITIVO_LEITURA_TOOLTIP")));
			cBoxDispositivos.setItems(FXCollections.observableArrayList(dispositivosLeitura));
			cBoxDispositivos.getSelectionModel().selectFirst();
			usuarios = getUsuarioController().buscarUsuarios(true);

		}

		// atualizaDados later selects by enum ordinal, so the order of this list is expected to
		// follow the template type enum.
		cBoxTipos = ComponentesFactory.criarCampoComboBox(getController().buscarTiposTemplateString());
		cBoxTipos.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_TIPO_TEMPLATE_TOOLTIP")));
		cBoxTipos.getSelectionModel().selectFirst();

		cBoxUsuarios = ComponentesFactory.criarComboBox();
		// usuarios is filled on every path above, so the combo always receives a list.
		cBoxUsuarios.getItems().addAll(usuarios);

		cBoxUsuarios.getSelectionModel().selectFirst();
		cBoxUsuarios.habilitaAutoComplete();

	}

	/**
	 * Método para atualizar as entidades de biometrias no usuarioEntity
	 * 
	 * @return boolean
	 */
	private boolean atualizaTemplates() {
		// Replaces the entry matching the template by id, or by code for entries without an id.
		// Example: with entries of id 5 and 7, a template with id 7 replaces the second entry and
		// returns true, while id 9 matches nothing and returns false without adding anything.
		boolean retorno = false;
		// Se a lista não estiver vazia, busca por identificador, senão por código;
		// templates sem identificador e sem código levam a adicionar o template à lista
		if (usuario.getBiometrias().size() > 0) {
			for (TemplateEntity temp : usuario.getBiometrias()) {
				if (temp.getId() != null) {
					if (temp.getId().equals(template.getId())) {
						usuario.getBiometrias().set(usuario.getBiometrias().indexOf(temp), template);
						retorno = true;
						break;
					} else {
						continue;
					}

				} else if (temp.getCodigoTemplate() != null) {
					if (temp.getCodigoTemplate().equals(template.getCodigoTemplate())) {
						usuario.getBiometrias().set(usuario.getBiometrias().indexOf(temp), template);
						retorno = true;
						break;
					} else {
						continue;
					}
				} else {
					// An entry with neither id nor code makes the template get appended. The break
					// that follows stops the for-each right after the list is structurally
					// changed.
					usuario.getBiometrias().add(template);
					retorno = true;
					break;
				}

			}

		} else {
			// An empty list simply receives the template.
			usuario.getBiometrias().add(template);
			retorno = true;
		}

		return retorno;
	}

	@SuppressWarnings("unchecked")
	private void atualizaDados() {
		// Only edit mode copies the stored owner and vehicle into the fields; a new template keeps
		// them empty.
		if (isEdicao) {
			cBoxUsuarios.getSelectionModel().select(template.getUsuario());

			if (template.getVeiculo() != null) {
				txtCor.setText(template.getVeiculo().getCor());
				txtMarca.setText(template.getVeiculo().getMarca());
				txtModelo.setText(template.getVeiculo().getModelo());
				txtPlaca.setText(template.getVeiculo().getPlaca());
			}
		}

		// A template without a type selects the first entry.
		cBoxTipos.getSelectionModel().select(template.getTipoTemplate() != null ? template.getTipoTemplate().ordinal() : 0);
		// The owner can be chosen only when creating a standalone template.
		cBoxUsuarios.setDisable(isEdicao || isAddUsuario);

	}

	public boolean isAddUsuario() {
		return isAddUsuario;
	}

	public ComboBox getNome() {
		return cBoxUsuarios;
	}

	public Label getLabelCodigo() {
		return labelCodigo;
	}

	/**
	 * Changing the text fires the label listener, so this also enables or disables the save
	 * button.
	 */
	public void setLabelCodigo(String texto) {
		this.labelCodigo.setText(texto);
	}

	/**
	 * Returns null in edit mode, where the device combo is never created.
	 */
	public ComboBox getDispositivos() {
		return cBoxDispositivos;
	}

	public TemplateEntity getTemplate() {
		return template;
	}

	/**
	 * Método para validar se codigo existe em algum template do usuário
	 * 
	 * @param codigo
	 *            Código a ser verificado
	 * @return boolean
	 */
	private boolean buscarPeloCodigo(long codigo) {
		// Returns true only for a positive code equal to the code of one of the user's templates;
		// with no user or no templates it is false.
		boolean isAchado = false;
		// Se lista de templates nao é nula e nem vazia
		if (!(this.usuario == null) && this.usuario.getBiometrias() != null && this.usuario.getBiometrias().size() > 0) {
			// The loop variable shadows the template field, so inside the loop template refers to
			// the list entry.
			for (TemplateEntity template : usuario.getBiometrias()) {
				// Verifica se codigo ja existe
				if (codigo > 0 && codigo == template.getCodigoTemplate()) {
					isAchado = true;
					break;
				} else {
					continue;
				}
			}
		}
		return isAchado;
	}

	/**
	 * Método para verificar se leitor existe
	 * 
	 * @return retorno boolean
	 */
	private boolean verificaLeitorBiometrico() {
		// Depends on isDispositivoZK, so it must be called after acaoBotaoLerCodigo has set the
		// flags.
		return getController().verificaLeitorBiometrico(this.isDispositivoZK);
	}

	/**
	 * Created lazily with this pane as its argument, and reused for the pane's lifetime.
	 */
	private TemplateController getController() {
		if (templateController == null) {
			templateController = new TemplateController(this);
		}
		return templateController;
	}

	private UsuarioController getUsuarioController() {
		if (usuarioController == null) {
			usuarioController = new UsuarioController();
		}
		return usuarioController;
	}

	/**
	 * Método para redimensionar o tamanho da foto
	 */
	private void redimensionar() {
		// Binding again replaces the previous binding, so the repeated calls from the image
		// listener do not stack.
		ivFotoVeiculo.fitWidthProperty().bind(paneFoto.widthProperty());
		ivFotoVeiculo.fitHeightProperty().bind(paneFoto.heightProperty());

	}

	/**
	 * Método para retornar o código gerado do digital.
	 * 
	 * @return Long
	 */
	private Long getCodigoGerado() {
		return this.codigoGerado;
	}

	/**
	 * Created lazily on first use and then reused.
	 */
	private DispositivoController getDispositivoController() {
		if (dispositivoController == null) {
			dispositivoController = new DispositivoController();
		}
		return dispositivoController;
	}

}
