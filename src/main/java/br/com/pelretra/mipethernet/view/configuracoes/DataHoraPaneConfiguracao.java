/*
 * Builds a settings form for the date and time: a checkbox row, then a date picker and separate
 * hour and minute fields. All three fields are filled from the controller's current date when the
 * pane is built and again each time the checkbox changes. Ticking the checkbox disables the fields
 * and unticking enables them. Saving first validates the form through the controller. It then
 * joins the picked date, hour and minute into a Date on a background task and hands it to the
 * controller, with a wait dialog up while it runs and a success or error dialog replacing it
 * afterwards.
 */
package br.com.pelretra.mipethernet.view.configuracoes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.configuracoes.ConfiguracaoController;
import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.Conteudo;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class DataHoraPaneConfiguracao extends BasePaneGerenciador<ConfiguracaoEntity> {

	private DatePicker txtData;
	private TextField txtHora;
	private TextField txtMinuto;
	private Label lblDataComputador;
	Task<Void> task = null;
	private boolean verificaDataHora = false;
	/**
	 * Created lazily by getController, so one controller instance serves every call this pane
	 * makes.
	 */
	private ConfiguracaoController configController;

	public DataHoraPaneConfiguracao() {
		super();

		// The header and separator are added first, each taking the next row of paneFormulario
		// through linhaFormulario, so the form rows built below land under them.
		criarPaneCabecalho();
		criarSeparador();

		GridPane paneLinha1 = new GridPane();
		ColumnConstraints colunaLinha1 = new ColumnConstraints();

		paneLinha1.setHgap(5);
		paneLinha1.setVgap(5);
		colunaLinha1.setPercentWidth(100);
		colunaLinha1.setHgrow(Priority.ALWAYS);

		paneLinha1.getColumnConstraints().add(colunaLinha1);

		// The factory returns a Label whose graphic is the CheckBox; the listener below and
		// getCheckDataHora both cast the graphic back to reach it.
		lblDataComputador = ComponentesFactory.criarCheckHorizontal("DATA_HORA_COMPUTADOR", ContentDisplay.LEFT);
		lblDataComputador.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_DATA_HORA_COMPUTADOR_TOOLTIP")));

		((CheckBox) lblDataComputador.getGraphic()).selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Every toggle switches the fields' disabled state and also reloads them from the
				// controller, so anything typed before toggling is overwritten either way.
				verificaCheck(newValue);
			}
		});

		paneLinha1.add(lblDataComputador, 0, 0);

		paneFormulario.add(paneLinha1, 0, linhaFormulario++);

		GridPane paneLinha2 = new GridPane();
		ColumnConstraints colunaTipoData = new ColumnConstraints();
		ColumnConstraints colunaTipoHora = new ColumnConstraints();

		paneLinha2.setHgap(5);
		paneLinha2.setVgap(5);
		colunaTipoData.setPercentWidth(60);
		colunaTipoHora.setPercentWidth(40);
		colunaTipoHora.setHgrow(Priority.ALWAYS);

		paneLinha2.getColumnConstraints().addAll(colunaTipoData, colunaTipoHora);

		Label lblData = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DATA") + ": *");
		txtData = ComponentesFactory.criarCampoData(true, true);
		txtData.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_DATA_TOOLTIP")));

		Label lblHora = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_HORA") + ": *");

		GridPane paneHora = new GridPane();
		ColumnConstraints colunaTexto = new ColumnConstraints();
		ColumnConstraints colunaLabel = new ColumnConstraints();

		paneHora.setHgap(5);
		paneHora.setVgap(5);
		// colunaLabel is added twice to the constraints below, giving columns 0 and 2 a fixed
		// 20-pixel width for the H: and M: labels, while the two text columns share the remaining
		// space.
		colunaLabel.setMaxWidth(20);
		colunaLabel.setMinWidth(20);
		colunaTexto.setHgrow(Priority.ALWAYS);

		paneHora.getColumnConstraints().addAll(colunaLabel, colunaTexto, colunaLabel, colunaTexto);

		Label lblH = ComponentesFactory.criarCampoLabel("H:");
		txtHora = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_HORA_TOOLTIP"), 2, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
		Label lblM = ComponentesFactory.criarCampoLabel("M:");
		txtMinuto = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_MINUTO_TOOLTIP"), 2, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);

		paneHora.add(lblH, 0, 0);
		paneHora.add(txtHora, 1, 0);
		paneHora.add(lblM, 2, 0);
		paneHora.add(txtMinuto, 3, 0);

		paneLinha2.add(lblData, 0, 0);
		paneLinha2.add(txtData, 0, 1);

		paneLinha2.add(lblHora, 1, 0);
		paneLinha2.add(paneHora, 1, 1);

		paneFormulario.add(paneLinha2, 0, linhaFormulario++);
		// Starts with the fields enabled and filled with the controller's current date and time.
		verificaCheck(false);
	}

	/**
	 * Disables the editable fields when valor is true and enables them when it is false, then
	 * refreshes them from the controller whatever the value.
	 */
	private void verificaCheck(Boolean valor) {
		txtData.setDisable(valor);
		txtHora.setDisable(valor);
		txtMinuto.setDisable(valor);
		atualizaDataHora();
	}

	@Override
	protected void opcaoSalvar() {
		// Nothing happens unless validarData accepts this pane; it receives the pane itself and
		// can read the fields through the public getters below.
		if (getController().validarData(this)) {

			// The wait dialog is registered as the global dialog here and only shown after the
			// task's thread has started; the task handlers later replace it with a success or
			// error dialog.
			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

			Task<Boolean> task = new Task<Boolean>() {

				@Override
				protected Boolean call() throws Exception {
					// Calendar starts at the current instant and only the day, month, year, hour
					// and minute are overwritten, so seconds and milliseconds keep the current
					// values.
					Calendar data = GregorianCalendar.getInstance();

					data.set(Calendar.DAY_OF_MONTH, txtData.getValue().getDayOfMonth());
					// Calendar months are zero-based while LocalDate months run from 1 to 12, so
					// March (3) is stored as 2.
					data.set(Calendar.MONTH, txtData.getValue().getMonthValue() - 1);
					data.set(Calendar.YEAR, txtData.getValue().getYear());
					// parseInt throws on blank or non-numeric text, and that exception fails the
					// task so the failed handler shows the error dialog. A GregorianCalendar is
					// lenient by default, so an hour of 24 rolls over to hour 0 of the next day.
					data.set(Calendar.HOUR_OF_DAY, Integer.parseInt(txtHora.getText().trim()));
					data.set(Calendar.MINUTE, Integer.parseInt(txtMinuto.getText().trim()));
					System.out.println(data.getTime());
					ConfiguracaoEntity config = new ConfiguracaoEntity();
					config.setConfigDataHora(data.getTime());

					int flag = getController().salvarDataHora(config);

					// The save counts as successful only when the controller returns exactly 10;
					// any other code leads to the error dialog.
					return flag == 10;
				}

			};

			task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

				@Override
				public void handle(WorkerStateEvent event) {
					// Runs on the JavaFX application thread after call has returned, so getValue
					// holds the boolean computed above.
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

			// A separate thread runs the task so the controller call stays off the JavaFX thread
			// while the wait dialog is displayed.
			new Thread(task).start();

			ObjetosGlobais.mostrarDialog();
		}
	}
	

	@Override
	protected void opcaoCancelar() {
		// Discards edits by replacing the content with a new instance, whose constructor reloads
		// the fields from the controller.
		ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new DataHoraPaneConfiguracao());
	}

	@Override
	protected String getTitulo() {
		return StringsSistema.getString("PELRETRA_DATA_HORA_TITULO");
	}

	@Override
	protected String getDescricao() {
		return StringsSistema.getString("PELRETRA_DATA_HORA_DESCRICAO");
	}

	@Override
	protected String getBreadCrumb() {
		return StringsSistema.getString("PELRETRA_CONFIGURACOES") + " > " + StringsSistema.getString("PELRETRA_DATA_HORA");
	}

	@Override
	protected void criarPaneCabecalho() {
		// The header built from this pane's title, description and breadcrumb takes the next row
		// of paneFormulario.
		paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), true);
		paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
	}

	@Override
	protected void verificaEdicao(ConfiguracaoEntity dado) {
	}

	/**
	 * @return the txtData
	 */
	public DatePicker getTxtData() {
		return txtData;
	}

	/**
	 * @return the txtHora
	 */
	public TextField getTxtHora() {
		return txtHora;
	}

	/**
	 * @return the txtMinuto
	 */
	public TextField getTxtMinuto() {
		return txtMinuto;
	}

	/**
	 * @return the checkDataHora
	 */
	public CheckBox getCheckDataHora() {
		// The checkbox is not kept in a field; it is the graphic of lblDataComputador, so this
		// cast depends on criarCheckHorizontal placing a CheckBox there.
		return (CheckBox) lblDataComputador.getGraphic();
	}

	private void taskDataHora(Boolean valor) {

		verificaDataHora = valor;
		System.out.println("VerificaDataHora:" + verificaDataHora);
		System.gc();

		if (verificaDataHora) {

			if (task == null) {

				task = new Task<Void>() {
					@Override
					protected Void call() throws Exception {
						while (verificaDataHora) {
							System.gc();

							System.out.println("Verificando Data Hora");

							try {
								// Atualiza os campos a cada 500 ms enquanto a tela de data/hora estiver aberta.
								if (ObjetosGlobais.getViewPrincipal().getPaneAtual() == null) {

									verificaDataHora = false;

								} else {

									if (ObjetosGlobais.getViewPrincipal().getPaneAtual() == Conteudo.CONFIGURACAO_DATA_HORA) {

										atualizaDataHora();
										Thread.sleep(500);

									} else {

										verificaDataHora = false;

									}
								}

							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						return null;
					}

				};

				new Thread(task).start();

			}else {
				
				task.cancel();
				task = null;
				verificaDataHora = false;
				
			}
			
		} else {
			
			if (task != null) {
				
				task = null;
				verificaDataHora = false;
			
			}	
		}
		
		System.gc();
	}
	
	/**
	 * Converts the controller's Date in the system default zone; the hour and minute are written
	 * without zero padding, so 9:05 shows as 9 and 5.
	 */
	private void atualizaDataHora() {
		Date data = getController().getData();
		this.txtData.setValue(data.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
		this.txtHora	.setText(String.valueOf(data.toInstant().atZone(ZoneId.systemDefault()).toLocalTime().getHour()));
		this.txtMinuto	.setText(String.valueOf(data.toInstant().atZone(ZoneId.systemDefault()).toLocalTime().getMinute()));
	}
	
	private ConfiguracaoController getController() {
		// The first call made during construction, through verificaCheck and atualizaDataHora, is
		// what creates the controller.
		if (this.configController == null) {
			this.configController = new ConfiguracaoController();
		}
		return this.configController;
	}
}
