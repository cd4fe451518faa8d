/*
 * Builds a settings form with one text field for the rest message, prefilled from the stored
 * configuration, and saves it on a background JavaFX Task. The configuration is fetched during
 * field initialisation via the lazily created controller, and an empty entity is used if none
 * exists. Saving runs the controller's message validation on this pane, then shows a wait modal
 * while the task writes the entity and picks a success or error dialog from the returned code.
 * Cancelling rebuilds the pane, which reloads the stored message.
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
 * Classe que cria a tela de {@link MensagemDescansoPaneConfiguracao}. Estende {@link BasePaneGerenciador}.
 *
 */
public class MensagemDescansoPaneConfiguracao extends BasePaneGerenciador<ConfiguracaoEntity> {

	private TextField txtMensagem;
	/**
	 * Evaluated before the constructor body; getController() sets configController here, and the
	 * following declaration has no initializer that would clear it.
	 */
	private ConfiguracaoEntity config = getController().buscarConfiguracao();
	private ConfiguracaoController configController;

	public MensagemDescansoPaneConfiguracao() {

		// Guards against buscarConfiguracao() returning null so the getter below and the save task
		// have an entity to use.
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

		// Campo Mensagem
		Label lblMensagem = ComponentesFactory
				.criarCampoLabel(StringsSistema.getString("PELRETRA_MENSAGEM_DESCANSO_INFO") + ":");
		txtMensagem = ComponentesFactory.criarCampoTexto(
				StringsSistema.getString("PELRETRA_MENSAGEM_DESCANSO_TOOLTIP"),
				20);

		// Shows the stored message so editing starts from the current value.
		txtMensagem.setText(config.getConfigMensagemDescanso());

		// Adiciona os componentes na primeira linha do formulário
		paneLinha1.add(lblMensagem, 0, 0);
		paneLinha1.add(txtMensagem, 0, 1);

		// Adiciona a primeira linha do formulário
		paneFormulario.add(paneLinha1, 0, linhaFormulario++);

	}

	@Override
	protected void opcaoSalvar() {

		// Validation reads the field through getTxtMensagem(); when it returns false no modal
		// appears and nothing is saved.
		if (getController().validarMensagem(this)) {

			// Exibe a modal de aguarde
			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

			// The thread starts before the wait modal is shown, so saving goes on even if showing
			// the modal blocks.
			final Task<Boolean> task = new Task<Boolean>() {
				@Override
				protected Boolean call() throws Exception {
					// The text is stored exactly as typed, with no parsing, on the worker thread.
					config.setConfigMensagemDescanso(txtMensagem.getText());

					int flag = getController().salvarConfigMensagem(config);

					// Success means a return code of exactly 10; anything else falls to the error
					// dialog.
					return flag == 10;
				}
			};

			// Evento disparado quando a thread executa a tarefa com sucesso.
			task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

				@Override
				public void handle(WorkerStateEvent event) {
					// Runs on the JavaFX application thread after call() returns, replacing the
					// wait modal with the result dialog.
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
					// Exceptions thrown by call() or the controller end up here; the trace is
					// printed and the error modal replaces the wait modal.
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
	 * Building a fresh pane fetches the configuration again, discarding anything typed but not
	 * saved.
	 */
	@Override
	protected void opcaoCancelar() {
		// Recarrega a tela para limpar os campos
		ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new MensagemDescansoPaneConfiguracao());
	}

	@Override
	protected String getTitulo() {
		return StringsSistema.getString("PELRETRA_MENSAGEM_DESCANSO_TITULO");
	}

	@Override
	protected String getDescricao() {
		return StringsSistema.getString("PELRETRA_MENSAGEM_DESCANSO_DESCRICAO");
	}

	@Override
	protected String getBreadCrumb() {
		return StringsSistema.getString("PELRETRA_CONFIGURACOES") + " > "
				+ StringsSistema.getString("PELRETRA_MENSAGEM_DESCANSO");
	}

	/**
	 * The constructor calls this first; the header occupies the first free row and linhaFormulario
	 * moves past it.
	 */
	@Override
	protected void criarPaneCabecalho() {
		// Monta o cabeçalho
		paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), false);

		// Adiciona o cabeçalho
		paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
	}

	/**
	 * Public so ConfiguracaoController.validarMensagem can inspect the entered text.
	 */
	public TextField getTxtMensagem() {
		return txtMensagem;
	}

	/**
	 * Intentionally empty here: the passed value is ignored.
	 */
	@Override
	protected void verificaEdicao(ConfiguracaoEntity dado) {
	}

	/**
	 * Created on first use so the field initializer of config can already reach it; every later
	 * call returns the same controller.
	 */
	private ConfiguracaoController getController() {
		if (configController == null) {
			configController = new ConfiguracaoController();
		}

		return configController;
	}
}
