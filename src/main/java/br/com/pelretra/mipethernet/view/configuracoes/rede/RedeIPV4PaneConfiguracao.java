/*
 * Builds the IPv4 network settings form, with an addressing-type combo box, IP, mask, gateway and
 * DNS fields, and notice labels. The constructor loads the stored configuration through a
 * RedeController created on first use. It lays out the grid and calls atualizaDados, which selects
 * the combo item from the stored status and lets verificaCheck decide which fields are enabled and
 * what text they show. Saving asks the controller to validate the pane, then a background Task
 * copies the combo and field values into the same config entity and asks the controller to save
 * it. Both save and cancel end by showing a freshly built pane.
 */
package br.com.pelretra.mipethernet.view.configuracoes.rede;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.configuracoes.RedeController;
import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
import br.com.pelretra.mipethernet.sdk.model.Rede;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.util.List;

import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/**
 * Pane for the IPv4 configuration; config is fetched once per instance and is both the source of
 * the displayed values and the object written back on save.
 */
public class RedeIPV4PaneConfiguracao extends BasePaneGerenciador<ConfiguracaoEntity> {

	private ComboBox cBoxEnderecamento;
	private List<String> lstEnderecamento;
	private RedeController redeController;
	private ConfiguracaoEntity config;

	private TextField txtIp;
	private TextField txtMascara;
	private TextField txtGateway;
	private TextField txtDns;
	private Label     lblIp;
	private Label     lblMascara;
	private Label     lblGateway;
	private Label     lblDns;

	private boolean informacaoAlterada = false;

	public RedeIPV4PaneConfiguracao() {
		// Must run before atualizaDados and verificaCheck, which read config; getController
		// creates the controller here on first use.
		config = getController().buscarConfiguracaoRedeIPV4();

		criarPaneCabecalho();
		criarSeparador();

		int linha = 0;

		// The list order has to follow Rede.StatusConfiguracao, because the selected index is
		// turned into a status with getStatusConfiguracao(index), and a status is selected back by
		// its ordinal().
		lstEnderecamento = getController().buscarListaTipoEnderecamento();
		this.cBoxEnderecamento = ComponentesFactory.criarCampoComboBox(lstEnderecamento);
		// A provisional selection only; atualizaDados below replaces it with the stored status.
		this.cBoxEnderecamento.getSelectionModel().selectFirst();
		this.cBoxEnderecamento.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_DADOS_TIPO_ENDERECAMENTO_TOOLTIP")));
		Label lblEnderecamento = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_TIPO_ENDERECAMENTO") + ": *");
		// Grid rows come out as 0 for the combo label, 1 for the combo, 2 and 3 for the IP and
		// mask labels and fields, 4 and 5 for gateway and DNS, 6 for a blank spacer and 7 to 9 for
		// the notices.
		paneConteudo.add(lblEnderecamento, 0, linha++);
		paneConteudo.add(this.cBoxEnderecamento, 0, linha++);
		// Each selection change re-runs verificaCheck to re-apply the enabled state and field text
		// for the chosen status.
		this.cBoxEnderecamento.setOnAction(new EventHandler() {
			@Override public void handle(Event event) {
				verificaCheck();
			}
		});

		this.lblIp = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_REDE_IP") + ": *");
		this.lblMascara = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_MASCARA") + ": *");
		// IP and gateway go in column 0, mask and DNS in column 1, so each pair shares a row.
		paneConteudo.add(this.lblIp, 0, linha);
		paneConteudo.add(this.lblMascara, 1, linha++);
		this.txtIp = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_DADOS_REDE_IP_TOOLTIP"), 20);
		this.txtMascara = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_DADOS_MASCARA_TOOLTIP"), 20);
		paneConteudo.add(this.txtIp, 0, linha);
		paneConteudo.add(this.txtMascara, 1, linha++);

		this.lblGateway = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_GATEWAY") + ": *");
		this.lblDns = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_DNS") + ":");
		paneConteudo.add(this.lblGateway, 0, linha);
		paneConteudo.add(this.lblDns, 1, linha++);
		this.txtGateway = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_DADOS_GATEWAY_TOOLTIP"), 20);
		this.txtDns = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_DADOS_DNS_TOOLTIP"), 20);
		paneConteudo.add(this.txtGateway, 0, linha);
		paneConteudo.add(this.txtDns, 1, linha++);

		Label pulaLinha          = ComponentesFactory.criarCampoLabel(" ");
		Label lblInformacao      = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_MENSAGEM_ATENCAO") + "!");
		Label lblInformacao2     = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_MENSAGEM_TELA_INFORMATIVA"));
		Label lblInformacao3     = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_MENSAGEM_DIRETAMENTE_MIP_IP"));
		// The notice labels span both columns so their text is not cut to the width of one field
		// column.
		GridPane.setColumnSpan(lblInformacao, 2);
		GridPane.setColumnSpan(lblInformacao2, 2);
		GridPane.setColumnSpan(lblInformacao3, 2);
		paneConteudo.add(pulaLinha, 0, linha++);
		paneConteudo.add(lblInformacao, 0, linha++);
		paneConteudo.add(lblInformacao2, 0, linha++);
		paneConteudo.add(lblInformacao3, 0, linha++);

		// The content is added after the header and separator, which criarPaneCabecalho and
		// criarSeparador already placed by advancing linhaFormulario.
		this.paneFormulario.add(this.paneConteudo, 0, this.linhaFormulario++);

		// Fills the controls from config before the pane is shown; the save button then starts
		// disabled.
		this.atualizaDados();
		this.btnSalvar.setDisable(true);
	}

	private void atualizaDados() {

		// With no IPv4 entry, or an entry without a status, the combo falls back to DESATIVADO;
		// that branch of verificaCheck does not read config, so the missing entry is never
		// dereferenced.
		if (this.config.getConfigRede(Rede.TipoConexao.IPV4) != null && this.config.getConfigRede(Rede.TipoConexao.IPV4).getConfiguracao() != null) {
			this.cBoxEnderecamento.getSelectionModel().select(this.config.getConfigRede(Rede.TipoConexao.IPV4).getConfiguracao().ordinal());
		}
		else {
			this.cBoxEnderecamento.getSelectionModel().select(Rede.StatusConfiguracao.DESATIVADO.ordinal());
		}
		this.verificaCheck();
	}

	/**
	 * Sets the enabled state and text of the fields from the selected status. DESATIVADO disables
	 * everything and leaves the text as it is. AUTOMATICO disables everything and shows the stored
	 * values. ESTATICO enables the fields and shows the stored values. The block after the switch
	 * then disables mask, gateway and the combo, so in ESTATICO only IP and DNS remain editable.
	 */
	private void verificaCheck() {
		switch(Rede.StatusConfiguracao.getStatusConfiguracao(cBoxEnderecamento.getSelectionModel().getSelectedIndex())) {
			case DESATIVADO:
				this.lblIp.setDisable(true);
				this.txtIp.setDisable(true);
				this.lblMascara.setDisable(true);
				this.txtMascara.setDisable(true);
				this.lblGateway.setDisable(true);
				this.txtGateway.setDisable(true);
				this.lblDns.setDisable(true);
				this.txtDns.setDisable(true);
				break;
			case AUTOMATICO:
				this.lblIp.setDisable(true);
				this.txtIp.setDisable(true);
				this.lblMascara.setDisable(true);
				this.txtMascara.setDisable(true);
				this.lblGateway.setDisable(true);
				this.txtGateway.setDisable(true);
				this.lblDns.setDisable(true);
				this.txtDns.setDisable(true);
				// The stored values are shown read-only here, so the user sees the address
				// currently held for automatic mode.
				this.txtIp.setText(this.config.getConfigRede(Rede.TipoConexao.IPV4).getIp());
				this.txtMascara.setText(this.config.getConfigRede(Rede.TipoConexao.IPV4).getMascara());
				this.txtGateway.setText(this.config.getConfigRede(Rede.TipoConexao.IPV4).getGateway());
				this.txtDns.setText(this.config.getConfigRede(Rede.TipoConexao.IPV4).getDns());
				break;
			case ESTATICO:
				this.lblIp.setDisable(false);
				this.txtIp.setDisable(false);
				this.lblMascara.setDisable(false);
				this.txtMascara.setDisable(false);
				this.lblGateway.setDisable(false);
				this.txtGateway.setDisable(false);
				this.lblDns.setDisable(false);
				this.txtDns.setDisable(false);
				this.txtIp.setText(this.config.getConfigRede(Rede.TipoConexao.IPV4).getIp());
				this.txtMascara.setText(this.config.getConfigRede(Rede.TipoConexao.IPV4).getMascara());
				this.txtGateway.setText(this.config.getConfigRede(Rede.TipoConexao.IPV4).getGateway());
				this.txtDns.setText(this.config.getConfigRede(Rede.TipoConexao.IPV4).getDns());
				break;
		}
		// Máscara, gateway e tipo de endereçamento ficam sempre bloqueados
		this.lblMascara.setDisable(true);
		this.txtMascara.setDisable(true);
		this.lblGateway.setDisable(true);
		this.txtGateway.setDisable(true);
		this.cBoxEnderecamento.setDisable(true);
	}

	@Override
	protected void opcaoSalvar() {
		if (getController().validarRedeIPV4(this)) {
			// The waiting modal is registered globally here and shown only after the worker thread
			// starts.
			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
			Task<Boolean> task = new Task<Boolean>() {

				@Override
				protected Boolean call() throws Exception {
					// Runs on the worker thread; it reads the combo selection and the text fields
					// and mutates the shared config entity in place.
					RedeIPV4PaneConfiguracao.this.config.getConfigRede(Rede.TipoConexao.IPV4).setConfiguracao(Rede.StatusConfiguracao.getStatusConfiguracao(RedeIPV4PaneConfiguracao.this.cBoxEnderecamento.getSelectionModel().getSelectedIndex()));

					// Typed values are copied only for ESTATICO; in the other modes the stored IP,
					// mask, gateway and DNS are kept unchanged.
					if (Rede.StatusConfiguracao.getStatusConfiguracao(RedeIPV4PaneConfiguracao.this.cBoxEnderecamento.getSelectionModel().getSelectedIndex()) == Rede.StatusConfiguracao.ESTATICO) {
						RedeIPV4PaneConfiguracao.this.config.getConfigRede(Rede.TipoConexao.IPV4).setIp(RedeIPV4PaneConfiguracao.this.txtIp.getText());
						RedeIPV4PaneConfiguracao.this.config.getConfigRede(Rede.TipoConexao.IPV4).setDns(RedeIPV4PaneConfiguracao.this.txtDns.getText());
						RedeIPV4PaneConfiguracao.this.config.getConfigRede(Rede.TipoConexao.IPV4).setMascara(RedeIPV4PaneConfiguracao.this.txtMascara.getText());
						RedeIPV4PaneConfiguracao.this.config.getConfigRede(Rede.TipoConexao.IPV4).setGateway(RedeIPV4PaneConfiguracao.this.txtGateway.getText());
					}

					// The status is active for every mode except DESATIVADO, so both AUTOMATICO
					// and ESTATICO save as active.
					RedeIPV4PaneConfiguracao.this.config.getConfigRede(Rede.TipoConexao.IPV4).setStatus(StatusSistema.getStatus(Rede.StatusConfiguracao.getStatusConfiguracao(RedeIPV4PaneConfiguracao.this.cBoxEnderecamento.getSelectionModel().getSelectedIndex()) != Rede.StatusConfiguracao.DESATIVADO));

					// Only a controller result of 10 counts as success; any other value reaches
					// the succeeded handler as false and shows the error modal, while an exception
					// goes to the failed handler.
					int flag = RedeIPV4PaneConfiguracao.this.getController().salvarConfigRedeIPV4(RedeIPV4PaneConfiguracao.this.config);

					return flag == 10;
				}
			};

			task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
				@Override
				public void handle(WorkerStateEvent event) {
					if(task.getValue()) {
						// On success, pressing OK replaces the view with a new pane, which fetches
						// the configuration again and shows what was saved.
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),TipoModalEnum.MODAL_SUCESSO) {
							@Override
							protected void acaoBotaoOk() {
								super.acaoBotaoOk();
								ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new RedeIPV4PaneConfiguracao());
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
			// The task runs on a separate thread so the save does not block the UI; its handlers
			// are called back on the JavaFX application thread.
			new Thread(task).start();
			ObjetosGlobais.mostrarDialog();
		}
	}

	@Override
	protected void opcaoCancelar() {
		// Discards unsaved edits by showing a new instance, which reloads the configuration from
		// the controller.
		ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new RedeIPV4PaneConfiguracao());
	}

	@Override
	protected String getTitulo() {
		// The title and description use localized templates filled with the IPv4 label text.
		return StringsSistema.getString("PELRETRA_REDE_TITULO", StringsSistema.getString("PELRETRA_DADOS_IPV4"));
	}

	@Override
	protected String getDescricao() {
		return StringsSistema.getString("PELRETRA_REDE_DESCRICAO", StringsSistema.getString("PELRETRA_DADOS_IPV4"));
	}

	@Override
	protected String getBreadCrumb() {

		// Joins the settings label and the filled network label with " > ".
		return StringsSistema.getString("PELRETRA_CONFIGURACOES")
				+ " > "
				+ StringsSistema.getString("PELRETRA_REDE", StringsSistema.getString("PELRETRA_DADOS_IPV4"));
	}

	@Override
	protected void criarPaneCabecalho() {
		// Adds the header at the current form row and advances the row, so the separator and
		// content go below it.
		this.paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), this.getBreadCrumb(), true);
		this.paneFormulario.add(this.paneCabecalho, 0, this.linhaFormulario++);
	}

	/**
	 * Intentionally empty; this pane has no edit mode for a passed-in entity.
	 */
	@Override
	protected void verificaEdicao(ConfiguracaoEntity dado) {
		/** não possui edição */
	}


	@Override
	protected void criarSeparador() {
		this.paneFormulario.add(ComponentesFactory.criarSeparador(), 0, this.linhaFormulario++);
	}

	/**
	 * These getters give code holding the pane, such as the validation call that receives this,
	 * access to the controls.
	 */
	public ComboBox getConexaoIPV4() {
		return cBoxEnderecamento;
	}

	public TextField getIPV4() {
		return txtIp;
	}

	public TextField getMascaraIPV4(){
		return txtMascara;
	}

	public TextField getGatewayIPV4()
	{
		return txtGateway;
	}

	/**
	 * Creates the controller on first use and reuses it for the life of this pane.
	 */
	private RedeController getController() {
		if (this.redeController == null) {
			this.redeController = new RedeController();
		}
		return this.redeController;
	}
}
