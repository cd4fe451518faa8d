/*
 * Builds a JavaFX settings form for the software configuration, loaded from the controller or
 * started as a new entity when none is found. The constructor lays out a header and three grid
 * rows, then atualizaDados copies the entity's values into the controls. opcaoSalvar copies the
 * control values back into that same config object in a background Task, saves it through the
 * controller, and shows wait, success or error modals. Cancelling, or pressing OK on the success
 * modal, replaces the view with a fresh instance, so the form is reloaded from what the controller
 * returns.
 */
package br.com.pelretra.mipethernet.view.configuracoes.software;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.configuracoes.SoftwareController;
import br.com.pelretra.mipethernet.entity.model.SoftwareConfiguracaoEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.util.List;

import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class SoftwarePaneConfiguracao extends BasePaneGerenciador<SoftwareConfiguracaoEntity> {

	/**
	 * Raw-typed combo whose selected index is mapped to a SoftwareConfiguracaoEntity.SoftwareTempo
	 * value on save. It is created in both branches of the constructor, so it is never null
	 * afterwards.
	 */
	private ComboBox cBoxTempoPrimeiroPlano;
	private TextField txtQtdEventos;
	private TextField txtTempoInatividade;
	/**
	 * Each of these is a horizontal label whose graphic is a CheckBox; atualizaDados and
	 * opcaoSalvar cast getGraphic() to read and set the check state.
	 */
	private Label lblMoverPrimeiroPlano, lblFotoMembro, lblHorarioVerao;

	/**
	 * Created lazily by getController, because the config initializer below runs before the
	 * constructor body.
	 */
	private SoftwareController softwareController;
	/**
	 * Runs after super() and before the constructor body; getController creates the controller
	 * here, since softwareController is still null at this point.
	 */
	private SoftwareConfiguracaoEntity config = getController().buscarConfiguracao();

	public SoftwarePaneConfiguracao() {
		super();

		// A missing saved configuration becomes an empty entity, so the save path always has an
		// object to fill.
		if (config == null) {
			config = new SoftwareConfiguracaoEntity();
		}

		this.criarPaneCabecalho();
		this.criarSeparador();

		// Linha 2
		GridPane paneLinha2 = new GridPane();
		// One constraint instance is shared by all three row grids, giving each row two columns of
		// 50% width.
		ColumnConstraints colunaIgual = new ColumnConstraints();
		paneLinha2.setHgap(5);
		paneLinha2.setVgap(5);
		colunaIgual.setPercentWidth(50);
		colunaIgual.setHgrow(Priority.ALWAYS);
		paneLinha2.getColumnConstraints().addAll(colunaIgual, colunaIgual);

		Label lblQtdEventos = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_SOFTWARE_QUANTIDADE_EVENTOS") + ": *");
		this.txtQtdEventos = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_SOFTWARE_QUANTIDADE_EVENTOS_TOOLTIP"), 3, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
		// Default shown when the entity has no positive event count; atualizaDados overwrites it
		// only for values above zero.
		this.txtQtdEventos.setText("10");
		paneLinha2.add(lblQtdEventos, 0, 0);
		paneLinha2.add(this.txtQtdEventos, 0, 1);

		Label lblTempoInatividade = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_SOFTWARE_TEMPO_INATIVIDADE") + " " + StringsSistema.getString("PELRETRA_EM_MINUTOS") + ":");
		this.txtTempoInatividade = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_SOFTWARE_TEMPO_INATIVIDADE_TOOLTIP"), 2, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
		paneLinha2.add(lblTempoInatividade, 1, 0);
		paneLinha2.add(this.txtTempoInatividade, 1, 1);

		this.paneFormulario.add(paneLinha2, 0, this.linhaFormulario++);

		// Linha 3
		GridPane paneLinha3 = new GridPane();
		paneLinha3.setHgap(5);
		paneLinha3.setVgap(5);
		paneLinha3.getColumnConstraints().addAll(colunaIgual, colunaIgual);

		// Both branches create all three controls; they differ only in whether the foreground
		// checkbox and the time combo are added to the grid.
		if (ObjetosGlobais.isVersaoMonitoramentoPrimeiroPlano()) {
			lblMoverPrimeiroPlano = ComponentesFactory.criarCheckHorizontal("SOFTWARE_PRIMEIRO_PLANO", ContentDisplay.LEFT);
			lblMoverPrimeiroPlano.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_SOFTWARE_PRIMEIRO_PLANO_TOOLTIP")));
			lblFotoMembro = ComponentesFactory.criarCheckHorizontal("SOFTWARE_FOTOS_MEMBRO", ContentDisplay.LEFT);
			lblFotoMembro.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_SOFTWARE_FOTOS_MEMBRO_TOOLTIP")));

			paneLinha3.add(lblMoverPrimeiroPlano, 0, 0);
			paneLinha3.add(lblFotoMembro, 0, 1);

			Label lblTempo = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_SOFTWARE_TEMPO_PRIMEIRO_PLANO") + " " + StringsSistema.getString("PELRETRA_EM_SEGUNDOS") + ": *");
			List<String> listaTempoPrimeiroPlano = getController().buscarListaTempo();
			this.cBoxTempoPrimeiroPlano = ComponentesFactory.criarCampoComboBox(listaTempoPrimeiroPlano);
			this.cBoxTempoPrimeiroPlano.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_SOFTWARE_TEMPO_PRIMEIRO_PLANO_TOOLTIP")));

			paneLinha3.add(lblTempo, 1, 0);
			paneLinha3.add(this.cBoxTempoPrimeiroPlano, 1, 1);

		} else {

			lblMoverPrimeiroPlano = ComponentesFactory.criarCheckHorizontal("SOFTWARE_PRIMEIRO_PLANO", ContentDisplay.LEFT);
			lblMoverPrimeiroPlano.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_SOFTWARE_PRIMEIRO_PLANO_TOOLTIP")));
			lblFotoMembro = ComponentesFactory.criarCheckHorizontal("SOFTWARE_FOTOS_MEMBRO", ContentDisplay.LEFT);
			lblFotoMembro.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_SOFTWARE_FOTOS_MEMBRO_TOOLTIP")));

			paneLinha3.add(lblFotoMembro, 0, 0);

			// The combo box is created but not shown, so atualizaDados and opcaoSalvar still work
			ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_SOFTWARE_TEMPO_PRIMEIRO_PLANO") + " " + StringsSistema.getString("PELRETRA_EM_SEGUNDOS") + ": *");
			// The combo must be filled with the same list here so that the index saved in
			// opcaoSalvar means the same thing whether or not the control is visible.
			List<String> listaTempoPrimeiroPlano = getController().buscarListaTempo();
			this.cBoxTempoPrimeiroPlano = ComponentesFactory.criarCampoComboBox(listaTempoPrimeiroPlano);
			this.cBoxTempoPrimeiroPlano.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_SOFTWARE_TEMPO_PRIMEIRO_PLANO_TOOLTIP")));
		}

		this.paneFormulario.add(paneLinha3, 0, this.linhaFormulario++);

		// Linha 4
		GridPane paneLinha4 = new GridPane();
		paneLinha4.setHgap(5);
		paneLinha4.setVgap(5);
		paneLinha4.getColumnConstraints().addAll(colunaIgual, colunaIgual);

		lblHorarioVerao = ComponentesFactory.criarCheckHorizontal("SOFTWARE_HORARIO_VERAO", ContentDisplay.LEFT);
		lblHorarioVerao.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_SOFTWARE_HORARIO_VERAO_TOOLTIP")));

		paneLinha4.add(lblHorarioVerao, 0, 0);

		this.paneFormulario.add(paneLinha4, 0, this.linhaFormulario++);

		// Must come after all controls exist, because it dereferences every field without null
		// checks.
		atualizaDados();
	}

	private void atualizaDados() {
		if (this.config != null) {

			// A stored count of 0 or less keeps the "10" default in the field.
			if (config.getQtdEventos() > 0)
				txtQtdEventos.setText(String.valueOf(config.getQtdEventos()));

			((CheckBox) this.lblMoverPrimeiroPlano.getGraphic()).setSelected(config.isMoverPraPrimeiroPlano());
			((CheckBox) this.lblFotoMembro.getGraphic()).setSelected(config.isMostrarFotosMembro());
			// Always written, so an inactivity time of 0 shows as "0" rather than an empty field.
			txtTempoInatividade.setText(String.valueOf(config.getTempoInatividade()));

			// The enum's ordinal is used as the combo index, so the list from buscarListaTempo
			// must be in the same order as SoftwareTempo's constants for loading and saving to
			// match.
			if (config.getTempoTelaInicio() != null) {
				this.cBoxTempoPrimeiroPlano.getSelectionModel().select(config.getTempoTelaInicio().ordinal());
			}

			// The checkbox is only set when the flag is true; when false it keeps the state it was
			// created with.
			if (config.isHorarioDeVerao()) {
				((CheckBox) this.lblHorarioVerao.getGraphic()).setSelected(config.isHorarioDeVerao());
			}

		}
	}

	@Override
	protected void verificaEdicao(SoftwareConfiguracaoEntity dado) {
	}

	@Override
	protected void opcaoSalvar() {
		// Nothing is built or saved unless the controller accepts the whole pane; the getters
		// getTxtEventos and getTxtTempo expose the fields it may inspect.
		if (getController().validarGeral(this)) {

			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
			Task<Boolean> task = new Task<Boolean>() {
				@Override
				protected Boolean call() throws Exception {

					SoftwarePaneConfiguracao.this.config.setMoverPraPrimeiroPlano(((CheckBox) lblMoverPrimeiroPlano.getGraphic()).isSelected());
					// An empty or non-numeric count makes parseInt throw, which fails the task and
					// leads to the error modal via setOnFailed.
					SoftwarePaneConfiguracao.this.config.setQtdEventos(Integer.parseInt(SoftwarePaneConfiguracao.this.txtQtdEventos.getText()));
					SoftwarePaneConfiguracao.this.config.setMostrarFotosMembro(((CheckBox) lblFotoMembro.getGraphic()).isSelected());
					// An empty inactivity field is stored as 0 instead of being parsed.
					if (txtTempoInatividade.getText().length() > 0) {
						SoftwarePaneConfiguracao.this.config.setTempoInatividade(Integer.parseInt(SoftwarePaneConfiguracao.this.txtTempoInatividade.getText()));
					} else {
						SoftwarePaneConfiguracao.this.config.setTempoInatividade(0);
					}

					SoftwarePaneConfiguracao.this.config.setStatus(StatusSistema.ATIVO);

					// When no item is selected, getSelectedIndex returns -1 and that value is
					// passed to getTempoSoftware as it is.
					SoftwarePaneConfiguracao.this.config
							.setTempoTelaInicio(SoftwareConfiguracaoEntity.SoftwareTempo.getTempoSoftware(SoftwarePaneConfiguracao.this.cBoxTempoPrimeiroPlano.getSelectionModel().getSelectedIndex()));

					SoftwarePaneConfiguracao.this.config.setHorarioDeVerao(((CheckBox) lblHorarioVerao.getGraphic()).isSelected());

					int flag = getController().salvarConfig(SoftwarePaneConfiguracao.this.config);
					// Only a controller result of exactly 10 counts as success; any other value
					// leads to the error modal.
					return flag == 10;
				}
			};

			task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
				@Override
				public void handle(WorkerStateEvent event) {
					// Runs on the JavaFX thread after call() returns, so it is the place where the
					// result dialogs are shown.
					if (task.getValue()) {
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO) {
							@Override
							protected void acaoBotaoOk() {
								super.acaoBotaoOk();
								// The saved entity is published globally and the pane is rebuilt
								// only when the user confirms the success modal.
								ObjetosGlobais.setConfigSoftware(SoftwarePaneConfiguracao.this.config);
								ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new SoftwarePaneConfiguracao());
							}
						}).mostrarDialog();
					} else {
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
					}
				}
			});

			task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
				@Override
				public void handle(WorkerStateEvent event) {
					// Both the cancel and failure handlers print the task's exception and show the
					// same error modal.
					event.getSource().getException().printStackTrace();
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
				}
			});

			task.setOnFailed(new EventHandler<WorkerStateEvent>() {
				@Override
				public void handle(WorkerStateEvent event) {
					event.getSource().getException().printStackTrace();
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
				}
			});
			// The save runs on a plain new thread, and the wait modal is shown straight after it
			// starts; the handlers above then replace it.
			new Thread(task).start();
			ObjetosGlobais.mostrarDialog();
		}
	}

	@Override
	protected void opcaoCancelar() {
		// Discards any edits by rebuilding the pane, which reloads the configuration through a new
		// controller.
		ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new SoftwarePaneConfiguracao());
	}

	@Override
	protected String getTitulo() {
		return StringsSistema.getString("PELRETRA_SOFTWARE_TITULO");
	}

	@Override
	protected String getDescricao() {
		return StringsSistema.getString("PELRETRA_SOFTWARE_DESCRICAO");
	}

	@Override
	protected String getBreadCrumb() {
		// An empty breadcrumb is passed to the header factory.
		return "";
	}

	@Override
	protected void criarPaneCabecalho() {
		paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), true);
		// Takes the next form row and advances linhaFormulario, so the header is placed before the
		// separator and the three setting rows added by the constructor.
		paneFormulario.add(paneCabecalho, 0, this.linhaFormulario++);
	}

	public TextField getTxtEventos() {
		return txtQtdEventos;
	}

	public TextField getTxtTempo() {
		return txtTempoInatividade;
	}

	/**
	 * Creates the controller on first use and reuses it for the lifetime of the pane.
	 */
	private SoftwareController getController() {
		if (softwareController == null) {
			softwareController = new SoftwareController();
		}
		return softwareController;
	}
}
