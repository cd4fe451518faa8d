/*
 * A JavaFX form that edits how long each lock output stays active, one output at a time. The
 * constructor loads the stored configuration and uses the controller's default map when the stored
 * one is null or empty. It then builds the header and a two-column row: an output combo box, and a
 * time field that mirrors the chosen output's value. Saving validates the pane, then writes the
 * typed time into the entity's map on a background Task and reports the result through the shared
 * modal dialog. Both cancelling and confirming a successful save rebuild a fresh pane.
 */
package br.com.pelretra.mipethernet.view.configuracoes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.configuracoes.ConfiguracaoController;
import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
import br.com.pelretra.mipethernet.sdk.model.Saida;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.util.List;
import java.util.Map;

import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

/**
 * 
 * Classe para editar o tempo em quanto a fechadura ativa
 *
 */
public class TempoFechaduraAtivaPaneConfiguracao extends BasePaneGerenciador<ConfiguracaoEntity> {

	private TextField txtTempoExibicao;

	/**
	 * Raw ComboBox whose selected index, not its text, is turned into a map key by
	 * Saida.SaidaEscolhida.getSaida, so each entry's position decides which output it edits.
	 */
	private ComboBox cBoxTempoFechaduraAtiva;

	private ConfiguracaoController configuracaoController;

	/**
	 * Times per output, read by the combo handler and by the save task. When it comes from the
	 * entity, it is that entity's own map object, so edits through either reference are the same
	 * edits.
	 */
	private Map<Saida.SaidaEscolhida, Saida> tempoFechaduraAtiva;
	
    /**
     * Runs before the constructor body. getController() creates the controller lazily here, and
     * because configuracaoController has no initializer of its own, that instance is kept
     * afterwards.
     */
    private ConfiguracaoEntity config = getController().buscarConfiguracaoTempoFechadura();
	
	public TempoFechaduraAtivaPaneConfiguracao() {
		this.tempoFechaduraAtiva = config.getConfigFechadurasAtivas();
		// Falling back to defaults gives the setText calls below an entry to read even for a fresh
		// configuration.
		if(tempoFechaduraAtiva == null || tempoFechaduraAtiva.isEmpty())
			this.tempoFechaduraAtiva = getController().carregarConfiguracaoTempoFechaduraAtivaPadrao();
		
		this.criarPaneCabecalho();

		this.criarSeparador();

		GridPane paneLinha1 = new GridPane();
		ColumnConstraints colunaLinha1 = new ColumnConstraints();
		paneLinha1.setHgap(5.0);
		paneLinha1.setVgap(5.0);

		colunaLinha1.setPercentWidth(50);
		colunaLinha1.setHgrow(Priority.ALWAYS);
		// The same constraints object is added twice, giving two columns of 50% each that grow
		// with the pane.
		paneLinha1.getColumnConstraints().addAll(colunaLinha1, colunaLinha1);

		Label lblSaida = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_SAIDA_INFO") + ": *");

		List<String> saidasFechadura = this.getController().buscarSaidasMIP();

		this.cBoxTempoFechaduraAtiva = ComponentesFactory.criarCampoComboBox(saidasFechadura);
		// Selecting first makes the selected index 0 rather than -1 when the initial setText below
		// turns it into a key.
		this.cBoxTempoFechaduraAtiva.getSelectionModel().selectFirst();
		

		// Each selection change overwrites the time field with the newly chosen output's stored
		// value, so a typed but unsaved value for the previous output is lost.
		this.cBoxTempoFechaduraAtiva.setOnAction(new EventHandler() {

			@Override
			public void handle(Event event) {
				txtTempoExibicao.setText(tempoFechaduraAtiva
						.get(Saida.SaidaEscolhida.getSaida(cBoxTempoFechaduraAtiva.getSelectionModel().getSelectedIndex())).getTempoAtivo().toString());
				
			}
		
		});
		
		this.cBoxTempoFechaduraAtiva
				.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_TEMPO_FECHADURA_TOOLTIP")));

		paneLinha1.add(lblSaida, 0, 0);
		paneLinha1.add(this.cBoxTempoFechaduraAtiva, 0, 1);

		Label lblTempo = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_TEMPO_INFO") + " "
				+ StringsSistema.getString("PELRETRA_EM_SEGUNDOS") + " " + StringsSistema.getString("PELRETRA_0.5") + ": *");


		this.txtTempoExibicao = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_TEMPO_FECHADURA_TEMPO_TOOLTIP"), 2,
				ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);

		this.txtTempoExibicao.setText(tempoFechaduraAtiva
				.get(Saida.SaidaEscolhida.getSaida(cBoxTempoFechaduraAtiva.getSelectionModel().getSelectedIndex())).getTempoAtivo().toString());
		
		paneLinha1.add(lblTempo, 1, 0);
		paneLinha1.add(this.txtTempoExibicao, 1, 1);

		this.paneFormulario.add(paneLinha1, 0, this.linhaFormulario++);
	}

	@Override
	protected void opcaoSalvar() {

		if (this.getController().validarTempoFechadura(this)) {
			
			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

			final Task<Boolean> task = new Task<Boolean>() {

				@Override
				protected Boolean call() throws Exception {

					// If the entity had no map, the map shown on screen (possibly the defaults) is
					// attached so the edit below lands in it.
					if(config.getConfigFechadurasAtivas() == null)
						config.setConfigFechadurasAtivas(tempoFechaduraAtiva);
					
					// Only the selected output's entry changes: its time becomes the parsed text
					// and it is marked ATIVO, as is the whole configuration afterwards.
					config.getConfigFechadurasAtivas().get(Saida.SaidaEscolhida.getSaida(cBoxTempoFechaduraAtiva.getSelectionModel().getSelectedIndex()))
							.setTempoAtivo(Integer.parseInt(txtTempoExibicao.getText()));
					config.getConfigFechadurasAtivas().get(Saida.SaidaEscolhida.getSaida(cBoxTempoFechaduraAtiva.getSelectionModel().getSelectedIndex()))
							.setStatus(StatusSistema.ATIVO);
					config.setStatus(StatusSistema.ATIVO);

					final int flag = getController().salvarConfigTempoFechadura(config, config.getConfigFechadurasAtivas().get(Saida.SaidaEscolhida.getSaida(cBoxTempoFechaduraAtiva.getSelectionModel().getSelectedIndex())));

					// Only a result of exactly 10 counts as success; any other value makes the
					// success handler show the error dialog.
					return flag == 10;
					
				}

			};

			task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

				@Override
				public void handle(WorkerStateEvent event) {

					if (task.getValue().booleanValue()) {

						ObjetosGlobais.setModalDialog(
								new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO) {

									@Override
									protected void acaoBotaoOk() {

										super.acaoBotaoOk();

										// OK replaces the content with a new pane, which reads the
										// saved configuration again.
										ObjetosGlobais.getViewPrincipal()
												.mostraConteudoPrincipal(new TempoFechaduraAtivaPaneConfiguracao());

									}

								}).mostrarDialog();

					} else {

						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
								.mostrarDialog();

					}

				}

			});
			task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
				@Override
				public void handle(WorkerStateEvent event) {
					// Cancellation and failure both log the exception and show the same error
					// dialog.
					event.getSource().getException().printStackTrace();
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
							.mostrarDialog();
				}
			});
			task.setOnFailed(new EventHandler<WorkerStateEvent>() {
				@Override
				public void handle(WorkerStateEvent event) {
					event.getSource().getException().printStackTrace();
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
							.mostrarDialog();
				}
			});

			new Thread(task).start();
			// Shows the waiting dialog registered before the Task was built; the result handlers
			// later register their own dialog in its place.
			ObjetosGlobais.mostrarDialog();
			
		}

	}

	@Override
	protected void opcaoCancelar() {

		ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new TempoFechaduraAtivaPaneConfiguracao());

	}

	@Override
	protected String getTitulo() {

		return StringsSistema.getString("PELRETRA_TEMPO_FECHADURA_ATIVA_TITULO");

	}

	@Override
	protected String getDescricao() {

		return StringsSistema.getString("PELRETRA_TEMPO_FECHADURA_ATIVA_DESCRICAO");

	}

	@Override
	protected String getBreadCrumb() {

		return StringsSistema.getString("PELRETRA_CONFIGURACOES") + " > "
				+ StringsSistema.getString("PELRETRA_TEMPO_FECHADURA_ATIVA");

	}

	@Override
	protected void criarPaneCabecalho() {

		this.paneCabecalho = ComponentesFactory.criarPaneCabecalho(this.getTitulo(), this.getDescricao(), this.getBreadCrumb(), true);

		this.paneFormulario.add(this.paneCabecalho, 0, this.linhaFormulario++);
		
	}

	@Override
	protected void verificaEdicao(ConfiguracaoEntity dado) {
	}

	public TextField getTxtTempo() {
		
		return this.txtTempoExibicao;
		
	}
	
	private ConfiguracaoController getController() {

		// The lazy creation is what lets the config field initializer call this before the
		// constructor runs.
		if (this.configuracaoController == null)

			this.configuracaoController = new ConfiguracaoController();

		return this.configuracaoController;

	}

}
