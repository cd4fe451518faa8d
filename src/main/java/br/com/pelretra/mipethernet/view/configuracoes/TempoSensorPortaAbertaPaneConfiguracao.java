/*
 * A JavaFX form that edits, sensor by sensor, how long a door may stay open. The constructor reads
 * the stored sensor configuration; when its map is null or empty, the controller's default map is
 * used instead. A combo box lists the sensors from the controller, and a text field shows the time
 * of the chosen one. On save, validation gates a background Task that writes the typed value into
 * the entity and sends it to the controller. The result code picks a success or error modal.
 * Success-then-OK and cancel both rebuild this pane.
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
 * Classe para editar o tempo de porta aberta de cada sensor
 *
 */
public class TempoSensorPortaAbertaPaneConfiguracao extends BasePaneGerenciador<ConfiguracaoEntity> {

	private TextField txtTempoExibicao;

	/**
	 * The selected position is mapped to a Saida.SaidaEscolhida key, so the order of
	 * buscarSensoresMIP entries decides which map entry each sensor edits.
	 */
	private ComboBox cBoxTempoSensorPortaAberta;

	private ConfiguracaoController configuracaoController;

	/**
	 * Per-sensor times shared by the combo handler and the save task; it is the entity's own map
	 * unless defaults were loaded.
	 */
	private Map<Saida.SaidaEscolhida, Saida> tempoSensorPortaAberta;
	
    /**
     * Field initializers run before the constructor body, so the controller is created here
     * through the lazy getter and reused afterwards.
     */
    private ConfiguracaoEntity config = getController().buscarConfiguracaoTempoSensor();
	
	public TempoSensorPortaAbertaPaneConfiguracao() {
		
		this.tempoSensorPortaAberta = config.getConfigTempoSensorPortaAberta();
		// Defaults replace a missing or empty map so the text field can be filled for the first
		// sensor.
		if(tempoSensorPortaAberta == null || tempoSensorPortaAberta.isEmpty())
			this.tempoSensorPortaAberta = getController().carregarConfiguracaoSensorPortaAbertaPadrao();
		
		this.criarPaneCabecalho();

		this.criarSeparador();

		GridPane paneLinha1 = new GridPane();
		ColumnConstraints colunaLinha1 = new ColumnConstraints();
		paneLinha1.setHgap(5.0);
		paneLinha1.setVgap(5.0);

		colunaLinha1.setPercentWidth(50);
		colunaLinha1.setHgrow(Priority.ALWAYS);
		// One ColumnConstraints instance serves both columns, each taking half the width.
		paneLinha1.getColumnConstraints().addAll(colunaLinha1, colunaLinha1);

		Label lblSaida = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_SENSOR_INFO") + ": *");

		List<String> sensoresPortaAberta = this.getController().buscarSensoresMIP();

		this.cBoxTempoSensorPortaAberta = ComponentesFactory.criarCampoComboBox(sensoresPortaAberta);
		// Selecting first makes index 0 the key source for the initial text below instead of -1.
		this.cBoxTempoSensorPortaAberta.getSelectionModel().selectFirst();
		
		// Replaces the field text with the stored time of the newly chosen sensor, discarding any
		// unsaved typing.
		this.cBoxTempoSensorPortaAberta.setOnAction(new EventHandler() {

			@Override
			public void handle(Event event) {				
				txtTempoExibicao.setText(tempoSensorPortaAberta
						.get(Saida.SaidaEscolhida.getSaida(cBoxTempoSensorPortaAberta.getSelectionModel().getSelectedIndex())).getTempoAtivo().toString());				
			}			
		});
		
		this.cBoxTempoSensorPortaAberta
				.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_TEMPO_SENSOR_TOOLTIP")));

		paneLinha1.add(lblSaida, 0, 0);
		paneLinha1.add(this.cBoxTempoSensorPortaAberta, 0, 1);

		Label lblTempo = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_TEMPO_INFO") + " "
				+ StringsSistema.getString("PELRETRA_EM_SEGUNDOS") + ": *");

		this.txtTempoExibicao = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_TEMPO_SENSOR_TEMPO_TOOLTIP"), 2,
				ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);

		System.out.println(tempoSensorPortaAberta);
		// Initial display: index 0 goes through getSaida(0), and that entry's getTempoAtivo() is
		// shown as text.
		this.txtTempoExibicao.setText(tempoSensorPortaAberta
				.get(Saida.SaidaEscolhida.getSaida(cBoxTempoSensorPortaAberta.getSelectionModel().getSelectedIndex())).getTempoAtivo().toString());				
		
		paneLinha1.add(lblTempo, 1, 0);
		paneLinha1.add(this.txtTempoExibicao, 1, 1);

		this.paneFormulario.add(paneLinha1, 0, this.linhaFormulario++);
		
	}

	@Override
	protected void opcaoSalvar() {

		// Validation receives the whole pane and reads its time field through getTxtTempoSensor;
		// nothing is saved if it fails.
		if (this.getController().validarTempoSensor(this)) {
			
			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

			final Task<Boolean> task = new Task<Boolean>() {

				@Override
				protected Boolean call() throws Exception {

					// A null entity map is replaced by the displayed one, so the lookup below
					// finds the entry being edited.
					if(config.getConfigTempoSensorPortaAberta() == null)
						config.setConfigTempoSensorPortaAberta(tempoSensorPortaAberta);
					
					config.getConfigTempoSensorPortaAberta().get(Saida.SaidaEscolhida.getSaida(cBoxTempoSensorPortaAberta.getSelectionModel().getSelectedIndex()))
							.setTempoAtivo(Integer.parseInt(txtTempoExibicao.getText()));		
					config.getConfigTempoSensorPortaAberta().get(Saida.SaidaEscolhida.getSaida(cBoxTempoSensorPortaAberta.getSelectionModel().getSelectedIndex()))
							.setStatus(StatusSistema.ATIVO);
					// Both the edited sensor entry and the configuration are marked ATIVO before
					// saving; the other sensors' entries are not touched.
					config.setStatus(StatusSistema.ATIVO);

					final int flag = getController().salvarConfigTempoSensor(config, config.getConfigTempoSensorPortaAberta().get(Saida.SaidaEscolhida.getSaida(cBoxTempoSensorPortaAberta.getSelectionModel().getSelectedIndex())));
					
					// A controller result of 10 means success; every other value is reported as an
					// error.
					return flag == 10;
					
				}

			};

			task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

				@Override
				public void handle(WorkerStateEvent event) {

					// Runs on the JavaFX thread with the value returned by call().
					if (task.getValue().booleanValue()) {

						ObjetosGlobais.setModalDialog(
								new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO) {

									@Override
									protected void acaoBotaoOk() {

										super.acaoBotaoOk();

										ObjetosGlobais.getViewPrincipal()
												.mostraConteudoPrincipal(new TempoSensorPortaAbertaPaneConfiguracao());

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

			// call() runs on this new thread after all three handlers are attached; the waiting
			// dialog is shown right after the start.
			new Thread(task).start();
			ObjetosGlobais.mostrarDialog();
			
		}

	}

	@Override
	protected void opcaoCancelar() {

		// Discards unsaved edits by rebuilding the pane from the stored configuration.
		ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new TempoSensorPortaAbertaPaneConfiguracao());

	}

	@Override
	protected String getTitulo() {

		return StringsSistema.getString("PELRETRA_TEMPO_SENSOR_PORTA_ABERTA_TITULO");

	}

	@Override
	protected String getDescricao() {

		return StringsSistema.getString("PELRETRA_TEMPO_SENSOR_PORTA_ABERTA_DESCRICAO");

	}

	@Override
	protected String getBreadCrumb() {

		return StringsSistema.getString("PELRETRA_CONFIGURACOES") + " > "
				+ StringsSistema.getString("PELRETRA_TEMPO_SENSOR_PORTA_ABERTA");

	}

	@Override
	protected void criarPaneCabecalho() {

		this.paneCabecalho = ComponentesFactory.criarPaneCabecalho(this.getTitulo(), this.getDescricao(), this.getBreadCrumb(), true);

		this.paneFormulario.add(this.paneCabecalho, 0, this.linhaFormulario++);

	}

	@Override
	protected void verificaEdicao(ConfiguracaoEntity dado) {
	}

	/**
	 * Public so that code outside the pane can read the time field.
	 */
	public TextField getTxtTempoSensor() {
		
		return this.txtTempoExibicao;
		
	}

	private ConfiguracaoController getController() {

		if (this.configuracaoController == null)

			this.configuracaoController = new ConfiguracaoController();

		return this.configuracaoController;

	}

}
