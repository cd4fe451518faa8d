/*
 * Builds a settings screen that binds a software key to a device output: a checkbox turns the
 * feature on, one combo picks the key, and two more pick the device and its output. The
 * constructor loads the stored key map (or the controller's defaults) and fills the combos. It
 * then calls atualizaDados, which copies the selected key's stored device and output into the
 * combos; choosing another key repeats that load. opcaoSalvar writes the current selections into
 * the selected key's entry on a background task, saves the whole configuration and reloads a fresh
 * pane on success. Combo indexes double as identifiers: the key index selects the enum entry, the
 * output index is the output value, and index 0 means none.
 */
package br.com.pelretra.mipethernet.view.configuracoes.software;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.DispositivoController;
import br.com.pelretra.mipethernet.controller.configuracoes.SoftwareController;
import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.SoftwareConfiguracaoEntity;
import br.com.pelretra.mipethernet.entity.model.SoftwareTeclaEntity;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;

public class SoftwareTeclasPaneConfiguracao extends BasePaneGerenciador<ConfiguracaoEntity> {

	/**
	 * The key combo holds strings. The device combo holds DispositivoEntity items, with an id-0
	 * placeholder first. The output combo holds one of the output lists below.
	 */
	private ComboBox cBoxTeclasAcionamento, cBoxDispositivos, cBoxSaidaAcionamento;
	/**
	 * Devices offered in the device combo. The constructor inserts a placeholder with id 0 at
	 * index 0, so atualizaDados can always fall back to get(0).
	 */
	private List<DispositivoEntity> listaDispositivos;
	/**
	 * Output lists, each built for a fixed number of outputs with the localized none label
	 * prepended, so list index n corresponds to output value n. getSaidaAcionamento hands out
	 * these shared instances directly.
	 */
	private List<String> listaAcionamentosRemote, listaAcionamentosBioInox;
	private List<String> listaAcionamentos, listaAcionamentosXPEFit;
	/**
	 * Stored entries per key, keyed by the enum value that the key combo's index maps to. When
	 * config's map is non-empty, this is that same map object, so edits made through config are
	 * visible here.
	 */
	private Map<SoftwareTeclaEntity.SoftwareTeclasOpcao, SoftwareTeclaEntity> teclasAtuais;
	/**
	 * Output counts passed to buscarListaSaidaDispositivos. With the none entry each list holds
	 * the count plus one items; for example, 2 gives three entries.
	 */
	private final int QUANTIDADE_ACIONAMENTOS_DISPOSITIVOS = 2;
	private final int QUANTIDADE_ACIONAMENTO_UNICO = 1;
	private final int QUANTIDADE_ACIONAMENTOS_REMOTE = 8;
	private final String ACIONAMENTO_NENHUM = "NENHUM";
	private SoftwareController configuracaoController;
	private DispositivoController dispositivoController;
	private SoftwareConfiguracaoEntity config;
	private Label lblHabilitarAcionamento;
	private boolean isVersaoFit;

	/**
	 * Construtor
	 * 
	 */
	public SoftwareTeclasPaneConfiguracao() {

		// Recupera a configuracao das teclas
		config = getController().buscarConfiguracaoTeclas(config);

		teclasAtuais = config.getTeclaSoftware();

		// Verifica se o retorno e nulo ou vazio
		if (teclasAtuais == null || teclasAtuais.isEmpty()) {
			// Falls back to the controller's default key map when nothing is stored, so
			// atualizaDados has a map to read.
			teclasAtuais = getController().carregarConfiguracaoTeclasPadrao();
		}

		// Buscar dispositivos
		listaDispositivos = getDispositivoController().buscarDispositivosMenosRemote();

		// Definir o cabecalho da tela
		criarPaneCabecalho();

		// Criar separador
		criarSeparador();
		
		GridPane paneLinha1 = new GridPane();
		paneLinha1.setHgap(5d);
		paneLinha1.setVgap(5d);
		paneLinha1.getColumnConstraints().addAll(umaColuna);

		// Configurar a primeira linha
		lblHabilitarAcionamento = ComponentesFactory.criarCheckHorizontal("SOFTWARE_HABILITAR_TECLA", ContentDisplay.LEFT);
		paneLinha1.add(lblHabilitarAcionamento, 0, 0);
		
		((CheckBox) lblHabilitarAcionamento.getGraphic()).selectedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				verificaCheck(newValue);
			}
		});
		
		lblHabilitarAcionamento.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_SOFTWARE_HABILITAR_TECLAS_TOOLTIP")));

		paneFormulario.add(paneLinha1, 0, linhaFormulario++);
		
		GridPane paneLinha2 = new GridPane();
		paneLinha2.setHgap(5d);
		paneLinha2.setVgap(5d);
		paneLinha2.getColumnConstraints().addAll(umaColuna);

		// Configurar a segunda linha
		Label lblTeclasAcionamento = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_TECLA_INFO") + ": *");

		List<String> listaTeclasAcionamento = getController().buscarListaTeclasAcionamento();

		cBoxTeclasAcionamento = ComponentesFactory.criarCampoComboBox(listaTeclasAcionamento);
		cBoxTeclasAcionamento.setOnAction(new EventHandler<Event>() {

			@Override
			public void handle(Event event) {
				// Changing the key reloads the combos from that key's stored entry in
				// teclasAtuais, so a device or output chosen for the previous key but not saved is
				// discarded.
				atualizaDados();
			}
		});

		cBoxTeclasAcionamento.getSelectionModel().selectFirst();

		cBoxTeclasAcionamento.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_SOFTWARE_TECLAS_TOOLTIP")));

		paneLinha2.add(lblTeclasAcionamento, 0, 0);
		paneLinha2.add(cBoxTeclasAcionamento, 0, 1);

		paneFormulario.add(paneLinha2, 0, linhaFormulario++);

		GridPane paneLinha3 = new GridPane();
		paneLinha3.setHgap(5d);
		paneLinha3.setVgap(5d);
		paneLinha3.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);

		// Configurar a terceira linha
		Label lblDispositivo = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DISPOSITIVO") + ": *");

		cBoxDispositivos = ComponentesFactory.criarComboBox();

		// Placeholder meaning no device. Every device check in this class treats a null device, a
		// null id or id 0 the same way.
		DispositivoEntity dispositivo = new DispositivoEntity();
		dispositivo.setId(0L);
		dispositivo.setNome(StringsSistema.getString("PELRETRA_NENHUM"));

		listaDispositivos.add(0, dispositivo);

		cBoxDispositivos.getItems().addAll(listaDispositivos);
		cBoxDispositivos.getSelectionModel().selectFirst();

		cBoxDispositivos.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_TECLAS_DISPOSITIVOS_TOOLTIP")));

		cBoxDispositivos.setOnAction(new EventHandler<Event>() {

			// Picking a real device swaps in the output list for its type and selects the none
			// entry. Picking the placeholder keeps the current list and only selects index 0.
			@Override
			public void handle(Event event) {

				// Recuperando o dispositivo selecionado
				DispositivoEntity disp = (DispositivoEntity) cBoxDispositivos.getSelectionModel().getSelectedItem();

				// Verificando se o dispositivo foi selecionado
				if (disp == null || disp.getId() == null || disp.getId() == 0) {

					cBoxSaidaAcionamento.getSelectionModel().select(0);

				} else {

					cBoxSaidaAcionamento.getItems().clear();

					cBoxSaidaAcionamento.getItems().addAll(getSaidaAcionamento(disp));

					cBoxSaidaAcionamento.getSelectionModel().selectFirst();
				}
			}
		});

		paneLinha3.add(lblDispositivo, 0, 0);
		paneLinha3.add(cBoxDispositivos, 0, 1);

		Label lblAcionamento = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_SAIDA_INFO") + ": *");

		// A count of 2 gives, once none is added at index 0 below, three entries: none followed by
		// the two outputs.
		listaAcionamentos = getController().buscarListaSaidaDispositivos(QUANTIDADE_ACIONAMENTOS_DISPOSITIVOS);
		listaAcionamentosXPEFit = getController().buscarListaSaidaDispositivos(QUANTIDADE_ACIONAMENTO_UNICO);
		listaAcionamentosRemote = getController().buscarListaSaidaDispositivos(QUANTIDADE_ACIONAMENTOS_REMOTE);
		listaAcionamentosBioInox = getController().buscarListaSaidaDispositivos(QUANTIDADE_ACIONAMENTO_UNICO);

		listaAcionamentos.add(0, StringsSistema.getString("PELRETRA_NENHUM"));
		listaAcionamentosXPEFit.add(0, StringsSistema.getString("PELRETRA_NENHUM"));
		listaAcionamentosRemote.add(0, StringsSistema.getString("PELRETRA_NENHUM"));
		listaAcionamentosBioInox.add(0, StringsSistema.getString("PELRETRA_NENHUM"));

		// Starts with the two-output list; atualizaDados replaces its items to match the stored
		// device.
		cBoxSaidaAcionamento = ComponentesFactory.criarCampoComboBox(listaAcionamentos);
		
		cBoxSaidaAcionamento.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_TECLAS_SAIDA_TOOLTIP")));
		
		paneLinha3.add(lblAcionamento, 1, 0);
		paneLinha3.add(cBoxSaidaAcionamento, 1, 1);

		paneFormulario.add(paneLinha3, 0, linhaFormulario++);

		// Loads the first key's stored state into the checkbox and combos once every control
		// exists.
		atualizaDados();
	}

	@Override
	protected void opcaoSalvar() {

		// Registers the wait dialog before the worker starts; the ObjetosGlobais.mostrarDialog
		// call at the end of the method displays it.
		ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

		final Task<Boolean> task = new Task<Boolean>() {

			@Override
			protected Boolean call() throws Exception {

				// When the stored configuration had no key map, the map loaded in the constructor
				// (possibly the defaults) is attached so the selected key has an entry to update.
				if (config.getTeclaSoftware() == null) {

					config.setTeclaSoftware(teclasAtuais);

				}

				// Only the entry of the currently selected key is changed; the other keys' entries
				// go to the save as they were loaded.
				DispositivoEntity dispositivo = (DispositivoEntity) cBoxDispositivos.getSelectionModel()
						.getSelectedItem();

				// Verificando se o dispositivo foi selecionado
				if (dispositivo == null || dispositivo.getId() == null || dispositivo.getId() == 0) {

					// No device chosen: the key loses its device and output and becomes inactive.
					config.getTeclaSoftware()
							.get(SoftwareTeclaEntity.SoftwareTeclasOpcao.getSoftwareTeclasOpcao(
									cBoxTeclasAcionamento.getSelectionModel().getSelectedIndex()))
							.setDispositivo(null);
					config.getTeclaSoftware()
							.get(SoftwareTeclaEntity.SoftwareTeclasOpcao.getSoftwareTeclasOpcao(
									cBoxTeclasAcionamento.getSelectionModel().getSelectedIndex()))
							.setIdentificadorSaida(null);
					config.getTeclaSoftware()
							.get(SoftwareTeclaEntity.SoftwareTeclasOpcao.getSoftwareTeclasOpcao(
									cBoxTeclasAcionamento.getSelectionModel().getSelectedIndex())).setStatus(StatusSistema.INATIVO);
					
				} else {

					// Verificando se o indexSelecionado foi a primeira linha, que é a linha vazia.
					if (cBoxSaidaAcionamento.getSelectionModel().getSelectedIndex() == 0) {

						// A device with the none output selected is saved the same way as no
						// device at all.
						config.getTeclaSoftware()
								.get(SoftwareTeclaEntity.SoftwareTeclasOpcao.getSoftwareTeclasOpcao(
										cBoxTeclasAcionamento.getSelectionModel().getSelectedIndex()))
								.setDispositivo(null);
						config.getTeclaSoftware()
								.get(SoftwareTeclaEntity.SoftwareTeclasOpcao.getSoftwareTeclasOpcao(
										cBoxTeclasAcionamento.getSelectionModel().getSelectedIndex()))
								.setIdentificadorSaida(null);
						config.getTeclaSoftware()
								.get(SoftwareTeclaEntity.SoftwareTeclasOpcao.getSoftwareTeclasOpcao(
										cBoxTeclasAcionamento.getSelectionModel().getSelectedIndex()))
								.setStatus(StatusSistema.INATIVO);

					} else {

						// Device and output chosen: the output index becomes the output value,
						// e.g. index 2 in the two-output list becomes output 2, and the key
						// becomes active.
						config.getTeclaSoftware()
								.get(SoftwareTeclaEntity.SoftwareTeclasOpcao.getSoftwareTeclasOpcao(
										cBoxTeclasAcionamento.getSelectionModel().getSelectedIndex()))
								.setDispositivo(dispositivo);
						config.getTeclaSoftware()
								.get(SoftwareTeclaEntity.SoftwareTeclasOpcao.getSoftwareTeclasOpcao(
										cBoxTeclasAcionamento.getSelectionModel().getSelectedIndex()))
								.setIdentificadorSaida(SoftwareTeclaEntity.SaidaDispositivo.getSaidaDispositivo(
										cBoxSaidaAcionamento.getSelectionModel().getSelectedIndex()));
						config.getTeclaSoftware()
								.get(SoftwareTeclaEntity.SoftwareTeclasOpcao.getSoftwareTeclasOpcao(
										cBoxTeclasAcionamento.getSelectionModel().getSelectedIndex())).setStatus(StatusSistema.ATIVO);
					}
				}

				// The overall status and the key-configuration status both follow the checkbox, so
				// unchecking it deactivates the feature without clearing the key entries.
				config.setStatus(((CheckBox) lblHabilitarAcionamento.getGraphic()).isSelected() ? StatusSistema.ATIVO
						: StatusSistema.INATIVO);
				config.setConfigTeclas(((CheckBox) lblHabilitarAcionamento.getGraphic()).isSelected()
						? StatusSistema.ATIVO : StatusSistema.INATIVO);

				int flag = getController().salvarConfigTeclas(config);

				// Only a return value of 10 from salvarConfigTeclas counts as success; any other
				// value leads to the error dialog.
				return flag == 10;
			}
		};

		// Task completion handlers run on the JavaFX application thread, so they can open dialogs
		// and rebuild the pane.
		task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

			@Override
			public void handle(WorkerStateEvent event) {

				verificaPaneBotoesAtivacao();
				
				if (task.getValue()) {

					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO) {

						@Override
						protected void acaoBotaoOk() {
							super.acaoBotaoOk();
							// After confirmation the screen is replaced by a new instance, which
							// reloads the saved configuration through the controller.
							ObjetosGlobais.getViewPrincipal()
									.mostraConteudoPrincipal(new SoftwareTeclasPaneConfiguracao());
						}
					}).mostrarDialog();

				} else {
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
							.mostrarDialog();
				}
			}
		});

		// Cancellation and failure both print the task's exception and show the same error dialog.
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

		// Runs the save on a new thread so the JavaFX thread is not held while salvarConfigTeclas
		// executes.
		new Thread(task).start();

		ObjetosGlobais.mostrarDialog();
	}

	@Override
	protected void opcaoCancelar() {
		// Discards unsaved changes by replacing the screen with a fresh instance built from the
		// stored configuration.
		ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new SoftwareTeclasPaneConfiguracao());
	}

	@Override
	protected String getTitulo() {
		return StringsSistema.getString("PELRETRA_SOFTWARE_TECLA_TITULO");
	}

	@Override
	protected String getDescricao() {
		return StringsSistema.getString("PELRETRA_SOFTWARE_TECLAS_DESCRICAO");
	}

	@Override
	protected String getBreadCrumb() {
		return StringsSistema.getString("PELRETRA_CONFIGURACOES_SOFTWARE") + " > "
				+ StringsSistema.getString("PELRETRA_TECLAS_SOFTWARE");
	}

	@Override
	protected void criarPaneCabecalho() {
		// The header is added to the next form row, above the separator and the three rows built
		// in the constructor.
		paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), true);
		paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
	}

	@Override
	protected void verificaEdicao(ConfiguracaoEntity dado) {
	}

	/**
	 * Copies the stored state into the controls: the checkbox from config's key status, then the
	 * device and output of the selected key from teclasAtuais. The stored device is matched to
	 * listaDispositivos by id so the combo selects one of its own items. A missing match or an
	 * unset device resets both combos to none with the two-output list.
	 */
	private void atualizaDados() {

		if (config.getConfigTeclas() != null) {

			((CheckBox) lblHabilitarAcionamento.getGraphic()).setSelected(config.getConfigTeclas() == StatusSistema.ATIVO);
		}

		// Called explicitly because the checkbox listener fires only on a change; setSelected with
		// the current value would leave the combos' enabled state as it was.
		verificaCheck(((CheckBox) lblHabilitarAcionamento.getGraphic()).isSelected());

		// Criando uma referencia ao dispositivo da tecla selecionada
		Dispositivo disp = teclasAtuais.get(SoftwareTeclaEntity.SoftwareTeclasOpcao.getSoftwareTeclasOpcao(
				cBoxTeclasAcionamento.getSelectionModel().getSelectedIndex())).getDispositivo();

		if (disp != null && disp.getId() != null && disp.getId() != 0) {

			boolean encontrado = false;

			for (DispositivoEntity dispositivo : listaDispositivos) {

				if (disp.getId().equals(dispositivo.getId())) {

					cBoxDispositivos.getSelectionModel().select(dispositivo);

					// Items are rebuilt after the device is selected, so the output list matches
					// this device's type whatever the device combo's handler did.
					cBoxSaidaAcionamento.getItems().clear();

					cBoxSaidaAcionamento.getItems().addAll(getSaidaAcionamento(dispositivo));

					SoftwareTeclaEntity.SaidaDispositivo saida = teclasAtuais
							.get(SoftwareTeclaEntity.SoftwareTeclasOpcao.getSoftwareTeclasOpcao(
									cBoxTeclasAcionamento.getSelectionModel().getSelectedIndex()))
							.getIdentificadorSaida();

					// The stored output value is used directly as the combo index, e.g. value 1
					// selects the first output after none; a null or 0 value selects none.
					if (saida != null && saida.getValor() != 0) {

						cBoxSaidaAcionamento.getSelectionModel().select(saida.getValor());

					} else {

						cBoxSaidaAcionamento.getSelectionModel().selectFirst();
					}

					// Stops at the first id match. If no device matches, the combos are reset
					// to "none" below.
					encontrado = true;
					break;
				}
			}

			if (!encontrado) {

				cBoxDispositivos.getSelectionModel().select(listaDispositivos.get(0));

				cBoxSaidaAcionamento.getItems().clear();

				cBoxSaidaAcionamento.getItems().addAll(listaAcionamentos);

				cBoxSaidaAcionamento.getSelectionModel().select(0);
			}

		} else {

			cBoxDispositivos.getSelectionModel().select(listaDispositivos.get(0));

			cBoxSaidaAcionamento.getItems().clear();

			cBoxSaidaAcionamento.getItems().addAll(listaAcionamentos);
			
			cBoxSaidaAcionamento.getSelectionModel().select(0);
		}
	}
	
	/**
	 * Unchecking disables all three combos, including the key combo, so no other key can be viewed
	 * until the feature is enabled again.
	 */
	private void verificaCheck(boolean valor) {

		cBoxDispositivos.setDisable(!valor);
		cBoxSaidaAcionamento.setDisable(!valor);
		cBoxTeclasAcionamento.setDisable(!valor);
	}
	
	/**
	 * Picks the output list by device type. REMOTE gets the eight-output list, types the device
	 * controller reports as single-output get a one-output list, and every other type, XPEID
	 * included, gets the two-output list. The shared field instance is returned, not a copy.
	 */
	private List<String> getSaidaAcionamento(DispositivoEntity dispositivo) {

		List<String> saidas;

		if (dispositivo.getTipoDispositivo().equals(Dispositivo.TipoDispositivo.REMOTE)) {

			saidas = listaAcionamentosRemote;

		} else if (getDispositivoController().isDispositivo1Acionamento(dispositivo.getTipoDispositivo())) {

			saidas = listaAcionamentosBioInox;
			
		} else if (dispositivo.getTipoDispositivo() == Dispositivo.TipoDispositivo.XPEID) {

			saidas = listaAcionamentos;
			
		} else {
			
			saidas = listaAcionamentos;
		}

		return saidas;
	}

	private SoftwareController getController() {
		// Created on first use, so the constructor can call it before any other setup; one
		// controller instance serves the whole pane.
		if (configuracaoController == null) {
			configuracaoController = new SoftwareController();
		}
		return configuracaoController;
	}
	
	private DispositivoController getDispositivoController() {
		// Created lazily in the same way; the constructor uses it for the device list and
		// getSaidaAcionamento for the single-output check.
		if (dispositivoController == null) {
			dispositivoController = new DispositivoController();
		}
		return dispositivoController;
	}
}
