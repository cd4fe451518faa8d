/*
 * Builds a settings form with one numeric field for the tag-read interval, prefilled from the
 * stored configuration, and saves it on a background JavaFX Task. The configuration is loaded
 * while fields initialise, through the lazily created controller, and a new entity is used when
 * none is found. Saving runs the controller's validation on this pane, shows a wait modal and
 * starts the task, whose handlers swap the global modal for a success or error dialog. Cancelling
 * replaces the pane with a new instance, which reloads the stored value.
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
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

/**
 * 
 * Classe que cria a tela de {@link IntervaloLeituraTagPaneConfiguracao}.
 * Estende {@link BasePaneGerenciador}.
 *
 */
public class IntervaloLeituraTagPaneConfiguracao extends BasePaneGerenciador<ConfiguracaoEntity> {

	private TextField txtTempo;
	/**
	 * Runs before the constructor body and calls getController(), which assigns configController;
	 * that value survives because the later field declaration has no initializer to reset it.
	 */
	private ConfiguracaoEntity config = getController().buscarConfiguracao();
	private ConfiguracaoController configController;

	public IntervaloLeituraTagPaneConfiguracao() {

		// buscarConfiguracao() may return null, so a new entity keeps the getter below and the
		// save task from dereferencing null.
		if (config == null) {
			config = new ConfiguracaoEntity();
		}

		// Monta o cabeçalho
		criarPaneCabecalho();
		criarSeparador();

		// Monta a primeira linha do formulário
		GridPane paneLinha1 = new GridPane();
		ColumnConstraints colunaLinha1 = new ColumnConstraints();
		paneLinha1.setHgap(5);
		paneLinha1.setVgap(5);
		colunaLinha1.setPercentWidth(50);
		colunaLinha1.setHgrow(Priority.ALWAYS);
		paneLinha1.getColumnConstraints().add(colunaLinha1);

		// Campo tempo
		Label lblTempo = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_TEMPO_INFO") + " "
				+ StringsSistema.getString("PELRETRA_EM_SEGUNDOS") + ": *");
		txtTempo = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_INTERVALO_LEITURA_TAG_TOOLTIP"),
				2, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
		// Prefills the field so the user edits the value currently stored.
		txtTempo.setText(String.valueOf(config.getConfigIntervaloLeituraTag()));

		// Adiciona os componentes na primeira linha do formulário
		paneLinha1.add(lblTempo, 0, 0);
		paneLinha1.add(txtTempo, 0, 1);

		// Adiciona a primeira linha do formulário
		paneFormulario.add(paneLinha1, 0, linhaFormulario++);

	}

	@Override
	protected void opcaoSalvar() {

		// The controller receives the pane itself and reads the field through getTxtTempo();
		// nothing is saved when it returns false.
		if (getController().validarIntervalo(this)) {

			// Exibe a modal de aguarde
			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

			// The task is started before the wait modal is shown, so the save proceeds even if
			// showing the modal blocks until it is closed.
			final Task<Boolean> task = new Task<Boolean>() {
				@Override
				protected Boolean call() throws Exception {
					// Runs on the worker thread; non-numeric text makes parseInt throw, which
					// fails the task and leads to the onFailed handler.
					config.setConfigIntervaloLeituraTag(Integer.parseInt(txtTempo.getText()));

					int flag = getController().salvarConfigIntervalo(config);

					// Only a return code of exactly 10 counts as success; any other code shows the
					// error modal.
					return flag == 10;
				}
			};

			// Evento disparado quando a thread executa a tarefa com sucesso.
			task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

				@Override
				public void handle(WorkerStateEvent event) {
					// JavaFX calls this on the application thread, so the dialog can be built
					// here; it replaces the wait modal held in ObjetosGlobais.
					if (task.getValue()) {
						ObjetosGlobais
								.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO))
								.mostrarDialog();
					} else {
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
								.mostrarDialog();
					}
				}
			});

			// Evento disparado quando a thread é cancelada.
			task.setOnCancelled(new EventHandler<WorkerStateEvent>() {

				@Override
				public void handle(WorkerStateEvent event) {
					event.getSource().getException().printStackTrace();
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
							.mostrarDialog();
				}
			});

			// Evento disparado quando a thread falha.
			task.setOnFailed(new EventHandler<WorkerStateEvent>() {

				@Override
				public void handle(WorkerStateEvent event) {
					event.getSource().getException().printStackTrace();
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
							.mostrarDialog();
				}
			});

			// Instancia a thread
			new Thread(task).start();

			// Exibe o dialog
			ObjetosGlobais.mostrarDialog();

		}
	}

	/**
	 * A new pane rereads the configuration through its own controller, so unsaved edits are
	 * dropped.
	 */
	@Override
	protected void opcaoCancelar() {
		// Recarrega a tela para limpar os campos
		ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new IntervaloLeituraTagPaneConfiguracao());
	}

	@Override
	protected String getTitulo() {
		return StringsSistema.getString("PELRETRA_INTERVALO_LEITURA_TAG_TITULO");
	}

	@Override
	protected String getDescricao() {
		return StringsSistema.getString("PELRETRA_INTERVALO_LEITURA_TAG_DESCRICAO");
	}

	@Override
	protected String getBreadCrumb() {
		return StringsSistema.getString("PELRETRA_CONFIGURACOES") + " > "
				+ StringsSistema.getString("PELRETRA_INTERVALO_LEITURA_TAG");
	}

	/**
	 * Public so the controller's validation can read the typed value.
	 */
	public TextField getTxtTempo() {
		return txtTempo;
	}

	/**
	 * Called by the constructor before the separator; the header takes the first free form row and
	 * advances linhaFormulario.
	 */
	@Override
	protected void criarPaneCabecalho() {
		// Monta o cabeçalho
		paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), true);

		// Adiciona o cabeçalho
		paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
	}

	/**
	 * Does nothing, so a value passed in has no effect on this form.
	 */
	@Override
	protected void verificaEdicao(ConfiguracaoEntity dado) {
	}

	/**
	 * Lazy creation lets the config field initializer use the controller before the constructor
	 * runs; later calls reuse that instance.
	 */
	private ConfiguracaoController getController() {
		if (configController == null) {
			configController = new ConfiguracaoController();
		}

		return configController;
	}

}
