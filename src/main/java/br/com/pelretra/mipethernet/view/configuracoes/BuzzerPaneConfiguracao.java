/*
 * Builds a settings form with two checkboxes for the MIP and device buzzer status and saves them
 * through ConfiguracaoController. The constructor loads the stored configuration into the config
 * field and ticks each box from it. opcaoSalvar copies the box states back into that same config
 * object on a background Task, then shows a success or error modal from the Task's outcome.
 * opcaoCancelar discards edits by showing a freshly built pane, which reloads the stored values.
 */
package br.com.pelretra.mipethernet.view.configuracoes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.configuracoes.ConfiguracaoController;
import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
import br.com.pelretra.mipethernet.sdk.model.Configuracao;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class BuzzerPaneConfiguracao extends BasePaneGerenciador<ConfiguracaoEntity> {

	private Label lblStatusBuzzerMIP;

	private Label lblStatusBuzzerDispositivo;

	private ConfiguracaoEntity config;

	private ConfiguracaoController configController;

	public BuzzerPaneConfiguracao() {
		// getController creates the controller on first use, so this call also sets
		// configController for the later save.
		config = getController().buscarConfiguracao();

		// With no stored configuration, an empty entity stands in, so the getters below have an
		// object to call and the later save has one to fill.
		if (config == null) {
			config = new ConfiguracaoEntity();
		}

		// Each form section takes the next grid row through linhaFormulario++, so this call order
		// sets the top-to-bottom layout.
		criarPaneCabecalho();

		criarSeparador();

		GridPane paneLinha1 = new GridPane();
		ColumnConstraints colunaLinha1 = new ColumnConstraints();
		paneLinha1.setHgap(5);
		paneLinha1.setVgap(10);
		colunaLinha1.setPercentWidth(100);
		colunaLinha1.setHgrow(Priority.ALWAYS);
		paneLinha1.getColumnConstraints().add(colunaLinha1);

		// The factory returns a Label whose graphic is the CheckBox, which is why later code casts
		// getGraphic() to CheckBox.
		lblStatusBuzzerMIP = ComponentesFactory.criarCheckHorizontal("BUZZER_MIP_INFO", ContentDisplay.LEFT);
		lblStatusBuzzerMIP.setTooltip(
				ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_BUZZER_MIP_INFO_TOOLTIP")));
		paneLinha1.add(lblStatusBuzzerMIP, 0, 0);

		// Only LIGADO ticks the box; a null or any other status leaves it unticked.
		if (config.getConfigBuzzerMip() != null && config.getConfigBuzzerMip() == Configuracao.StatusBuzzer.LIGADO) {
			((CheckBox) lblStatusBuzzerMIP.getGraphic()).setSelected(true);
		} else {
			((CheckBox) lblStatusBuzzerMIP.getGraphic()).setSelected(false);
		}

		lblStatusBuzzerDispositivo = ComponentesFactory.criarCheckHorizontal("BUZZER_DISPOSITIVO_INFO",
				ContentDisplay.LEFT);
		lblStatusBuzzerDispositivo.setTooltip(ComponentesFactory
				.criarToolTip(StringsSistema.getString("PELRETRA_BUZZER_DISPOSITIVO_INFO_TOOLTIP")));
		paneLinha1.add(lblStatusBuzzerDispositivo, 0, 1);

		if (config.getConfigBuzzerDispositivo() != null
				&& config.getConfigBuzzerDispositivo() == Configuracao.StatusBuzzer.LIGADO) {
			((CheckBox) lblStatusBuzzerDispositivo.getGraphic()).setSelected(true);
		} else {
			((CheckBox) lblStatusBuzzerDispositivo.getGraphic()).setSelected(false);
		}

		paneFormulario.add(paneLinha1, 0, linhaFormulario++);

	}

	@Override
	protected void opcaoSalvar() {
		// The wait modal is registered before the worker starts and is shown only after the thread
		// is launched.
		ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
		Task<Boolean> task = new Task<Boolean>() {
			@Override
			protected Boolean call() throws Exception {
				// Each box's boolean is mapped to a StatusBuzzer and written into the shared
				// config field before the whole entity is saved.
				config.setConfigBuzzerDispositivo(Configuracao.StatusBuzzer
						.getStatusBuzzer(((CheckBox) lblStatusBuzzerDispositivo.getGraphic()).isSelected()));
				config.setConfigBuzzerMip(
						Configuracao.StatusBuzzer.getStatusBuzzer(((CheckBox) lblStatusBuzzerMIP.getGraphic()).isSelected()));
				int flag = getController().salvarConfigBuzzer(config);
				// 10 is the controller's success code
				if (flag == 10) {
					return true;
				} else {
					return false;
				}
			}
		};

		// These handlers are Task event handlers, which JavaFX runs on the FX application thread,
		// so showing dialogs here is done on the UI thread.
		task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				// getValue holds the Boolean from call(): true shows the success modal, false the
				// error modal.
				if (task.getValue()) {
					ObjetosGlobais.setModalDialog(
							new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
				} else {
					ObjetosGlobais
							.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
							.mostrarDialog();
				}
			}
		});

		task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				event.getSource().getException().printStackTrace();
				ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
						.mostrarDialog();
			}
		});

		// An exception thrown in call() or in the save lands here, and its stack trace is printed
		// before the error modal.
		task.setOnFailed(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				event.getSource().getException().printStackTrace();
				ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
						.mostrarDialog();
			}
		});

		// A plain thread runs the save so the UI stays responsive while the wait modal is up.
		new Thread(task).start();

		ObjetosGlobais.mostrarDialog();
	}

	@Override
	protected void opcaoCancelar() {
		// Building a new pane reloads the stored configuration, so unsaved checkbox changes are
		// dropped.
		ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new BuzzerPaneConfiguracao());
	}

	/**
	 * The body is empty, so this pane does no edit-state check.
	 */
	@Override
	protected void verificaEdicao(ConfiguracaoEntity dado) {
	}

	@Override
	protected String getTitulo() {
		return StringsSistema.getString("PELRETRA_BUZZER_TITULO");
	}

	@Override
	protected String getDescricao() {
		return StringsSistema.getString("PELRETRA_BUZZER_DESCRICAO");
	}

	@Override
	protected String getBreadCrumb() {
		// The breadcrumb joins the settings and buzzer labels with " > ".
		return StringsSistema.getString("PELRETRA_CONFIGURACOES") + " > "
				+ StringsSistema.getString("PELRETRA_BUZZER");
	}

	@Override
	protected void criarPaneCabecalho() {
		paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), false);
		paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
	}

	/**
	 * The controller is created only when first needed and then reused on later calls.
	 */
	private ConfiguracaoController getController() {
		if (configController == null) {
			configController = new ConfiguracaoController();
		}
		return configController;
	}
}
