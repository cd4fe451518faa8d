/*
 * Builds the form that turns a MIP client connection on or off and sets its host and port. The
 * configuration is fetched while the fields are initialized. The constructor lays out a check
 * label and the two fields and then calls atualizaDados, which copies the stored status, host and
 * port into the controls. A listener on the check box enables the host and port controls only
 * while it is checked. Saving validates through the controller, then a background Task writes the
 * check state and, when it is active, the host and parsed port into the shared config and asks the
 * controller to save it. Save and cancel both end by showing a fresh pane.
 */
package br.com.pelretra.mipethernet.view.configuracoes.rede;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.configuracoes.RedeController;
import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
import br.com.pelretra.mipethernet.sdk.model.RedeMIPCliente;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class RedeMIPClientePaneConfiguracao extends BasePaneGerenciador<ConfiguracaoEntity> {

	private RedeController redeController;
	/**
	 * The field initializer runs before the constructor body, so config is ready for
	 * atualizaDados; getController creates the controller at this point.
	 */
	private ConfiguracaoEntity config = getController().buscarConfiguracaoRedeMIPCliente();

	private TextField txtHostMIPCliente;
	private TextField txtPortaMIPCliente;

	private Label lblHostMIPCliente;
	private Label checkMIPCliente;
	private Label lblPortaMIPCliente;

	public RedeMIPClientePaneConfiguracao() {
		criarPaneCabecalho();
		criarSeparador();

		int linha = 0;

		// The check box is the graphic of a Label, so every read or write of its state casts
		// getGraphic() to CheckBox.
		checkMIPCliente = ComponentesFactory.criarCheckHorizontal("DADOS_HABILITA_MIP_CLIENTE", ContentDisplay.LEFT);
		checkMIPCliente.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_DADOS_HABILITA_MIP_CLIENTE_TOOLTIP")));
		((CheckBox) checkMIPCliente.getGraphic()).selectedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Runs on each change of the check state and enables or disables the host and port
				// controls to match.
				atualizaDadosPane(newValue);
			}
		});
		paneConteudo.add(checkMIPCliente, 0, linha++);

		lblHostMIPCliente = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_HOST_MIP_CLIENTE")+ ": *");
		txtHostMIPCliente = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_DADOS_HOST_MIP_CLIENTE_TOOLTIP"), 34);
		lblPortaMIPCliente = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_PORTA")+ ": *");
		txtPortaMIPCliente = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_DADOS_PORTA_TOOLTIP"), 5, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
		// Row 0 holds the check, row 1 the host label in column 0 and the port label in column 1,
		// and row 2 the matching fields.
		paneConteudo.add(lblHostMIPCliente, 0, linha);
		paneConteudo.add(lblPortaMIPCliente, 1, linha++);
		paneConteudo.add(txtHostMIPCliente, 0, linha);
		paneConteudo.add(txtPortaMIPCliente, 1, linha++);

		paneFormulario.add(paneConteudo, 0, linhaFormulario++);

		atualizaDados();
	}

	private void atualizaDados() {

		// A missing client entry is replaced with a new RedeMIPCliente stored in config, so the
		// reads below and the later save work on the same non-null object.
		if (config.getConfigRedeMIPCliente() == null) {
			config.setConfigRedeMIPCliente(new RedeMIPCliente());
		}

		((CheckBox) checkMIPCliente.getGraphic()).setSelected(config.getConfigRedeMIPCliente().getStatus() == StatusSistema.ATIVO);
		txtHostMIPCliente.setText(config.getConfigRedeMIPCliente().getMipClienteHost());
		// The port is held as an object and converted to text for the field.
		txtPortaMIPCliente.setText(config.getConfigRedeMIPCliente().getMipClientePorta().toString());
		// Called explicitly because setSelected only notifies the listener when the value changes;
		// with an inactive status the box stays unchecked, no event fires, and the fields would
		// otherwise stay enabled.
		atualizaDadosPane(((CheckBox) checkMIPCliente.getGraphic()).isSelected());
	}

	/**
	 * Disables the host and port controls when the option is off, and enables them when it is on.
	 */
	private void  atualizaDadosPane(boolean isOpcaoAtiva) {
		txtHostMIPCliente.setDisable(!isOpcaoAtiva);
		txtPortaMIPCliente.setDisable(!isOpcaoAtiva);
		lblHostMIPCliente.setDisable(!isOpcaoAtiva);
		lblPortaMIPCliente.setDisable(!isOpcaoAtiva);
	}

	@Override
	protected void opcaoSalvar() {
		if (getController().validarRedeMIPCliente(this)) {
			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
			Task<Boolean> task = new Task<Boolean>() {

				@Override
				protected Boolean call() throws Exception {

					// Runs on the worker thread; the status comes from the check box state through
					// StatusSistema.getStatus.
					config.getConfigRedeMIPCliente().setStatus(StatusSistema.getStatus(((CheckBox) checkMIPCliente.getGraphic()).isSelected()));

					// Host and port are copied only when active, so turning the option off keeps
					// the stored host and port. Integer.parseInt turns "8080" into 8080, but
					// throws on empty, non-numeric or out-of-range text, which fails the task and
					// shows the error modal.
					if (config.getConfigRedeMIPCliente().getStatus() == StatusSistema.ATIVO) {
						config.getConfigRedeMIPCliente().setMipClienteHost(txtHostMIPCliente.getText());
						config.getConfigRedeMIPCliente().setMipClientePorta(Integer.parseInt(txtPortaMIPCliente.getText()));
					}

					// Only a controller result of 10 counts as success; any other value leads to
					// the error modal.
					int flag = getController().salvarConfigRedeMIPCliente(config);

					return flag == 10;
				}
			};

			task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

				@Override
				public void handle(WorkerStateEvent event) {
					if(task.getValue()) {
						// Pressing OK after a successful save shows a new pane, which reloads the
						// saved configuration.
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),TipoModalEnum.MODAL_SUCESSO) {
							@Override
							protected void acaoBotaoOk() {
								super.acaoBotaoOk();
								ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new RedeMIPClientePaneConfiguracao());
							}
						}).mostrarDialog();
					} else {
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
					}
				}
			});
			// Cancellation and failure both print the task's exception and show the error modal.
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
			// Starts the save off the UI thread, then shows the waiting modal registered above.
			new Thread(task).start();
			ObjetosGlobais.mostrarDialog();
		}
	}

	@Override
	protected void opcaoCancelar() {
		// Discards unsaved edits by showing a new instance that fetches the configuration again.
		ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new RedeMIPClientePaneConfiguracao());
	}

	@Override
	protected String getTitulo() {
		return StringsSistema.getString("PELRETRA_REDE_MIP_CLIENTE_TITULO");
	}

	@Override
	protected String getDescricao() {
		return StringsSistema.getString("PELRETRA_REDE_MIP_CLIENTE_DESCRICAO");
	}

	@Override
	protected String getBreadCrumb() {
		// Joins the settings label and the MIP client label with " > ".
		return StringsSistema.getString("PELRETRA_CONFIGURACOES")
				+ " > "
				+ StringsSistema.getString("PELRETRA_REDE_MIP_CLIENTE");
	}

	@Override
	protected void criarPaneCabecalho() {
		// Adds the header at the current form row and advances the row, so the separator and
		// content follow below it.
		paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), true);
		paneFormulario.add(this.paneCabecalho, 0, this.linhaFormulario++);
	}

	@Override
	protected void verificaEdicao(ConfiguracaoEntity dado) {
		/** não possui edição */
	}


	@Override
	protected void criarSeparador() {
		this.paneFormulario.add(ComponentesFactory.criarSeparador(), 0, this.linhaFormulario++);
	}

	/**
	 * These getters let code holding the pane, such as the validation call that receives this,
	 * read the host, port and check controls.
	 */
	public TextField getHost() {
		return txtHostMIPCliente;
	}
	public TextField getPorta() {
		return txtPortaMIPCliente;
	}
	public Label getCheckStatus() {
		return checkMIPCliente;
	}

	/**
	 * Creates the controller on first use; here that first use is the config field initializer.
	 */
	private RedeController getController() {
		if (redeController == null) {
			redeController = new RedeController();
		}
		return redeController;
	}

}
