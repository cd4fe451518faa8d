/*
 * Builds a settings form with a single checkbox that mirrors the configIntertravamento flag of the
 * configuration entity. The entity is loaded through the controller while fields are initialized,
 * before the constructor body runs. Saving copies the checkbox state into that same entity on a
 * background task and sends it to the controller, showing a wait dialog and then a success or
 * error dialog. Cancelling rebuilds the pane, which loads the entity again.
 */
package br.com.pelretra.mipethernet.view.configuracoes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.configuracoes.ConfiguracaoController;
import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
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

public class IntertravamentoPaneConfiguracao extends BasePaneGerenciador<ConfiguracaoEntity> {

	private Label lblIntertravamento;
	/**
	 * Initialized before the constructor body runs, through getController, which creates the
	 * controller on first use.
	 */
	private ConfiguracaoEntity config = getController().buscarConfiguracao();
	/**
	 * Declared without an initializer, so the controller created while loading config stays
	 * assigned. An explicit initializer here would run after config's and overwrite it.
	 */
	private ConfiguracaoController configController;

	public IntertravamentoPaneConfiguracao() {
		super();
		
		// A null lookup result is replaced with a new entity, so the flag check below and the save
		// always work on a non-null object.
		if (config == null) {
			config = new ConfiguracaoEntity();
		}

		criarPaneCabecalho();
		criarSeparador();

		GridPane paneLinha1 = new GridPane();
		ColumnConstraints colunaLinha1 = new ColumnConstraints();

		paneLinha1.setHgap(5);
		paneLinha1.setVgap(5);
		colunaLinha1.setPercentWidth(100);
		colunaLinha1.setHgrow(Priority.ALWAYS);

		paneLinha1.getColumnConstraints().add(colunaLinha1);

		lblIntertravamento = ComponentesFactory.criarCheckHorizontal("INTERTRAVAMENTO_INFO", ContentDisplay.LEFT);
		lblIntertravamento.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_INTERTRAVAMENTO_TOOLTIP")));

		// The checkbox starts in the same state as the stored flag.
		if (config.isConfigIntertravamento()) {
			((CheckBox) lblIntertravamento.getGraphic()).setSelected(true);
		} else {
			((CheckBox) lblIntertravamento.getGraphic()).setSelected(false);
		}
		
		paneLinha1.add(lblIntertravamento, 0, 0);

		paneFormulario.add(paneLinha1, 0, linhaFormulario++);
		

	}

	@Override
	protected void opcaoSalvar() {

			// There is no validation step here, so every save attempt starts the task and its wait
			// dialog.
			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

			Task<Boolean> task = new Task<Boolean>() {

				@Override
				protected Boolean call() throws Exception {
					// Modifies the entity loaded at construction, so a later save from the same
					// pane sends the same object again with the latest checkbox state.
					config.setConfigIntertravamento(((CheckBox)lblIntertravamento.getGraphic()).isSelected());

					int flag = getController().salvarConfigIntertravamento(config);

					// Success means the controller returned exactly 10; any other value shows the
					// error dialog.
					return flag == 10;
				}

			};

			task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

				@Override
				public void handle(WorkerStateEvent event) {
					if (task.getValue()) {
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();

					} else {
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
					}
				}

			});

			task.setOnCancelled(new EventHandler<WorkerStateEvent>() {

				@Override
				public void handle(WorkerStateEvent event) {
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

			// The controller call runs on its own thread, while the handlers above run back on the
			// JavaFX thread and replace the wait dialog.
			new Thread(task).start();

			ObjetosGlobais.mostrarDialog();
	}

	@Override
	protected void opcaoCancelar() {
		// A new instance re-reads the stored configuration, dropping any unsaved checkbox change.
		ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new IntertravamentoPaneConfiguracao());
	}

	@Override
	protected String getTitulo() {
		return StringsSistema.getString("PELRETRA_INTERTRAVAMENTO_TITULO");
	}

	@Override
	protected String getDescricao() {
		return StringsSistema.getString("PELRETRA_INTERTRAVAMENTO_DESCRICAO");
	}

	@Override
	protected String getBreadCrumb() {
		return StringsSistema.getString("PELRETRA_CONFIGURACOES") + " > " + StringsSistema.getString("PELRETRA_INTERTRAVAMENTO");
	}

	@Override
	protected void criarPaneCabecalho() {
		paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), false);
		paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
	}

	@Override
	protected void verificaEdicao(ConfiguracaoEntity dado) {
	}
	
	private ConfiguracaoController getController() {
		if (this.configController == null) {
			this.configController = new ConfiguracaoController();
		}
		return this.configController;
	}
}
