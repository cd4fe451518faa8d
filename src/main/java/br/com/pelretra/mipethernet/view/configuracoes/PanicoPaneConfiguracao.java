/*
 * Presents a form for the panic feature's settings and writes the chosen values back through a
 * controller. The constructor loads the stored configuration, builds the header and four
 * two-column rows of combo boxes filled from controller lists, and then calls atualizaDados to
 * turn the stored enum values into combo indices. opcaoSalvar does the reverse on a background
 * Task: it maps each selected index to an enum, saves the shared config entity and shows a success
 * or error modal. The controller is created lazily once and reused by every lookup and save.
 */
package br.com.pelretra.mipethernet.view.configuracoes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.configuracoes.ConfiguracaoController;
import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
import br.com.pelretra.mipethernet.sdk.model.Panico;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.util.List;

import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class PanicoPaneConfiguracao extends BasePaneGerenciador<ConfiguracaoEntity> {

	/**
	 * Raw-typed combo boxes. atualizaDados sets their selected indices and opcaoSalvar converts
	 * those indices, not the item texts, into Panico enum values, so each list's order must match
	 * the index arithmetic used there.
	 */
	private ComboBox cBoxSaidaAcionamento;
	private ComboBox cBoxTempoAtivacaoPanico;
	private ComboBox cBoxAvisoSonoro;
	private ComboBox cBoxDigitoPanico;
	private ComboBox cBoxTeclaAcionamento;
	private ComboBox cBoxDesativacaoPanico;
	private ComboBox cBoxTempoAtivacaoPanicoTag;
	private ComboBox cBoxPanicoQuantidadeLeitura;

	/**
	 * Created on first use by getController and null until then.
	 */
	private ConfiguracaoController configuracaoController;
	/**
	 * Entity loaded in the constructor. opcaoSalvar edits it in place and hands the same object to
	 * the controller, so repeated saves from one pane reuse it.
	 */
	private ConfiguracaoEntity config;

	public PanicoPaneConfiguracao() {
		// A missing stored configuration is replaced by an empty entity, so later code can use
		// config without null checks. atualizaDados then keeps the combo defaults when the
		// entity's panic part is null.
		config = getController().buscarConfiguracaoPanico();
		if (config == null) {
			config = new ConfiguracaoEntity();
		}
		// The header goes first so it takes the current linhaFormulario row. Each following row
		// pane is added at linhaFormulario, which then advances.
		criarPaneCabecalho();

		criarSeparador();

		GridPane paneLinha2 = new GridPane();
		// One constraints object is added twice, so both columns get 50 percent and grow equally.
		// Each row below places a label in grid row 0 and its combo in grid row 1.
		ColumnConstraints colunaIgual = new ColumnConstraints();
		paneLinha2.setHgap(5);
		paneLinha2.setVgap(5);
		colunaIgual.setPercentWidth(50);
		colunaIgual.setHgrow(Priority.ALWAYS);
		paneLinha2.getColumnConstraints().addAll(colunaIgual, colunaIgual);

		Label lblAvisoSonoro = ComponentesFactory
				.criarCampoLabel(StringsSistema.getString("PELRETRA_PANICO_AVISO_SONORO") + ": *");
		// listaStatus is reused later for the read-count combo, where index 0 means off and any
		// other index means on.
		List<String> listaStatus = getController().buscarListaStatus();
		cBoxAvisoSonoro = ComponentesFactory.criarCampoComboBox(listaStatus);
		cBoxAvisoSonoro.getSelectionModel().selectFirst();
		cBoxAvisoSonoro.setTooltip(
				ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_PANICO_AVISO_SONORO_TOOLTIP")));
		paneLinha2.add(lblAvisoSonoro, 0, 0);
		paneLinha2.add(cBoxAvisoSonoro, 0, 1);

		Label lblDigitoPanico = ComponentesFactory
				.criarCampoLabel(StringsSistema.getString("PELRETRA_PANICO_DIGITO") + ": *");
		List<String> listaDigitoPanico = getController().buscarListaDigitoPanico();
		cBoxDigitoPanico = ComponentesFactory.criarCampoComboBox(listaDigitoPanico);
		cBoxDigitoPanico.getSelectionModel().selectFirst();
		cBoxDigitoPanico
				.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_PANICO_DIGITO_TOOLTIP")));
		paneLinha2.add(lblDigitoPanico, 1, 0);
		paneLinha2.add(cBoxDigitoPanico, 1, 1);

		paneFormulario.add(paneLinha2, 0, (linhaFormulario++));

		GridPane paneLinha3 = new GridPane();

		paneLinha3.setHgap(5);
		paneLinha3.setVgap(5);
		colunaIgual.setPercentWidth(50);
		colunaIgual.setHgrow(Priority.ALWAYS);
		paneLinha3.getColumnConstraints().addAll(colunaIgual, colunaIgual);

		Label lblTeclaAcionamento = ComponentesFactory
				.criarCampoLabel(StringsSistema.getString("PELRETRA_PANICO_BOTAO_ACIONAMENTO") + ": *");
		List<String> listaBotaoAcionamento = getController().buscarListaBotaoAcionamento();
		cBoxTeclaAcionamento = ComponentesFactory.criarCampoComboBox(listaBotaoAcionamento);
		cBoxTeclaAcionamento.getSelectionModel().selectFirst();
		cBoxTeclaAcionamento.setTooltip(
				ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_PANICO_BOTAO_ACIONAMENTO_TOOLTIP")));
		paneLinha3.add(lblTeclaAcionamento, 0, 0);
		paneLinha3.add(cBoxTeclaAcionamento, 0, 1);

		Label lblTempoAcionamento = ComponentesFactory
				.criarCampoLabel(StringsSistema.getString("PELRETRA_PANICO_TEMPO_ACIONAMENTO") + ": *");
		// The true argument asks for the main activation time list, whose indices are half the
		// stored values. The tag time list below uses false and maps its indices one to one.
		List<String> listaTempoAcionamentoPanico = getController().buscarListaTempoAcionamentoPanico(true);
		cBoxTempoAtivacaoPanico = ComponentesFactory.criarCampoComboBox(listaTempoAcionamentoPanico);
		cBoxTempoAtivacaoPanico.getSelectionModel().selectFirst();
		cBoxTempoAtivacaoPanico.setTooltip(
				ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_PANICO_TEMPO_ACIONAMENTO_TOOLTIP")));
		paneLinha3.add(lblTempoAcionamento, 1, 0);
		paneLinha3.add(cBoxTempoAtivacaoPanico, 1, 1);

		paneFormulario.add(paneLinha3, 0, (linhaFormulario++));

		GridPane paneLinha4 = new GridPane();

		paneLinha4.setHgap(5);
		paneLinha4.setVgap(5);
		colunaIgual.setPercentWidth(50);
		colunaIgual.setHgrow(Priority.ALWAYS);
		paneLinha4.getColumnConstraints().addAll(colunaIgual, colunaIgual);

		Label lblIdentificadorSaida = ComponentesFactory
				.criarCampoLabel(StringsSistema.getString("PELRETRA_SAIDA_INFO") + ": *");
		List<String> listaIdentificadorSaidaPanico = getController().buscarListaIdentificadorSaidaPanico();
		cBoxSaidaAcionamento = ComponentesFactory.criarCampoComboBox(listaIdentificadorSaidaPanico);
		cBoxSaidaAcionamento.getSelectionModel().selectFirst();
		cBoxSaidaAcionamento
				.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_PANICO_SAIDA_TOOLTIP")));
		paneLinha4.add(lblIdentificadorSaida, 0, 0);
		paneLinha4.add(cBoxSaidaAcionamento, 0, 1);

		Label lblDesativacaoPanico = ComponentesFactory
				.criarCampoLabel(StringsSistema.getString("PELRETRA_PANICO_DESATIVACAO") + ": *");
		List<String> listaDesativacaoPanico = getController().buscarListaDesativacaoPanico();
		cBoxDesativacaoPanico = ComponentesFactory.criarCampoComboBox(listaDesativacaoPanico);
		cBoxDesativacaoPanico.getSelectionModel().selectFirst();
		cBoxDesativacaoPanico.setTooltip(
				ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_PANICO_DESATIVACAO_TOOLTIP")));
		paneLinha4.add(lblDesativacaoPanico, 1, 0);
		paneLinha4.add(cBoxDesativacaoPanico, 1, 1);

		paneFormulario.add(paneLinha4, 0, (linhaFormulario++));

		GridPane paneLinha5 = new GridPane();

		paneLinha5.setHgap(5);
		paneLinha5.setVgap(5);
		colunaIgual.setPercentWidth(50);
		colunaIgual.setHgrow(Priority.ALWAYS);
		paneLinha5.getColumnConstraints().addAll(colunaIgual, colunaIgual);

		Label lblPanicoQuantidadeDeLeitura = ComponentesFactory
				.criarCampoLabel(StringsSistema.getString("PELRETRA_PANICO_QUANTIDADE_LEITURA_TAG") + ": *");

		// Defaults to the last status entry, which opcaoSalvar treats as enabled whenever the list
		// has more than one item.
		cBoxPanicoQuantidadeLeitura = ComponentesFactory.criarCampoComboBox(listaStatus);
		cBoxPanicoQuantidadeLeitura.getSelectionModel().selectLast();
		cBoxPanicoQuantidadeLeitura.setTooltip(ComponentesFactory
				.criarToolTip(StringsSistema.getString("PELRETRA_PANICO_QUANTIDADE_LEITURA_TAG_TOOLTIP")));

		Label lblTempoAcionamentoTag = ComponentesFactory
				.criarCampoLabel(StringsSistema.getString("PELRETRA_PANICO_TEMPO_ACIONAMENTO_TAG") + ": *");
		List<String> listaTempoAcionamentoPanicoTag = getController().buscarListaTempoAcionamentoPanico(false);
		cBoxTempoAtivacaoPanicoTag = ComponentesFactory.criarCampoComboBox(listaTempoAcionamentoPanicoTag);
		cBoxTempoAtivacaoPanicoTag.getSelectionModel().selectFirst();
		cBoxTempoAtivacaoPanicoTag.setTooltip(ComponentesFactory
				.criarToolTip(StringsSistema.getString("PELRETRA_PANICO_TEMPO_ACIONAMENTO_TAG_TOOLTIP")));

		paneLinha5.add(lblTempoAcionamentoTag, 0, 0);
		paneLinha5.add(cBoxTempoAtivacaoPanicoTag, 0, 1);
		paneLinha5.add(lblPanicoQuantidadeDeLeitura, 1, 0);
		paneLinha5.add(cBoxPanicoQuantidadeLeitura, 1, 1);

		paneFormulario.add(paneLinha5, 0, (linhaFormulario++));

		// Must run after every combo exists, since it selects into all of them.
		atualizaDados();
	}

	@Override
	protected void opcaoSalvar() {
		// The wait modal is registered before the task starts and shown after the thread is
		// launched. The handlers below replace it with a success or error modal.
		ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

		Task<Boolean> task = new Task<Boolean>() {
			@Override
			protected Boolean call() throws Exception {
				// A configuration without a panic part gets a new Panico, so the setters below
				// have an object to write into.
				if (config.getConfigPanico() == null) {
					config.setConfigPanico(new Panico());
				}

				System.out.println(cBoxTeclaAcionamento.getSelectionModel().getSelectedItem());

				config.getConfigPanico().setAvisoSonoro(Panico.Status.getStatus(cBoxAvisoSonoro.getSelectionModel().getSelectedIndex()));
				config.getConfigPanico().setDesativacaoPanico(Panico.DesativacaoPanico
						.getDesativacaoPanico(cBoxDesativacaoPanico.getSelectionModel().getSelectedIndex()));
				// Digit values start at one: index 0 is sent as getDigitoPanico(1), and index 2 as
				// getDigitoPanico(3).
				config.getConfigPanico().setDigitoPanico(Panico.DigitoPanico
						.getDigitoPanico(cBoxDigitoPanico.getSelectionModel().getSelectedIndex() + 1));
				config.getConfigPanico().setSaidaAtivacao(Panico.SaidaAtivacaoPanico
						.getSaidaAtivacaoPanico(cBoxSaidaAcionamento.getSelectionModel().getSelectedIndex()));
				// Saving always marks the panic configuration as ATIVO, whatever its earlier
				// status.
				config.getConfigPanico().setStatus(StatusSistema.ATIVO);
				
				
				// first item is "none", last item is button C, the rest are shifted by one
				if (cBoxTeclaAcionamento.getSelectionModel().getSelectedIndex() == 0) {
					config.getConfigPanico().setTeclaAtivacao(Panico.TeclaAtivacaoPanico
							.getTeclaAtivacaoPanico(cBoxTeclaAcionamento.getSelectionModel().getSelectedIndex()));
				} else if (cBoxTeclaAcionamento.getItems().size() == cBoxTeclaAcionamento.getSelectionModel().getSelectedIndex()+1) {
					config.getConfigPanico().setTeclaAtivacao(Panico.TeclaAtivacaoPanico.BOTAO_C);
				}else {
					
					// Worked case with five items: index 2 becomes getTeclaAtivacaoPanico(3),
					// while index 4 matched the size check above and became BOTAO_C.
					config.getConfigPanico().setTeclaAtivacao(Panico.TeclaAtivacaoPanico
					.getTeclaAtivacaoPanico(cBoxTeclaAcionamento.getSelectionModel().getSelectedIndex() +1));
				}
				
				// Each index of the main time combo stands for twice its value: index 3 is saved
				// as getTempoAcionamento(6), and atualizaDados divides by two to get back to index
				// 3. The tag time below uses the index unchanged.
				config.getConfigPanico().setTempoAcionamento(Panico.TempoAcionamento
						.getTempoAcionamento(cBoxTempoAtivacaoPanico.getSelectionModel().getSelectedIndex() * 2));
				config.getConfigPanico().setTempoAcionamentoTag(Panico.TempoAcionamento
						.getTempoAcionamento(cBoxTempoAtivacaoPanicoTag.getSelectionModel().getSelectedIndex()));

				// Any selection other than the first item enables panic by read count.
				config.getConfigPanico().setPanicoPorQuantidadeDeLeitura(cBoxPanicoQuantidadeLeitura.getSelectionModel().getSelectedIndex() == 0 ? false : true);

				// Only a return code of 10 from the controller counts as success. Any other code
				// makes the task yield false, which leads to the error modal.
				int flag = getController().salvarConfigPanico(config);
				return flag == 10;
			}
		};
		// JavaFX runs Task state handlers on the application thread, so these can open modals
		// directly. The task's Boolean result picks the success or error modal.
		task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent t) {
				if (task.getValue()) {
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO))
							.mostrarDialog();
				} else {
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
							.mostrarDialog();
				}
			}
		});
		// A cancelled task ends like a failed one: the exception is printed and the error modal is
		// shown.
		task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent t) {
				task.getException().printStackTrace();
				ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
						.mostrarDialog();
			}
		});
		// Any exception thrown inside call ends here: its stack trace is printed and the error
		// modal is shown.
		task.setOnFailed(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent t) {
				task.getException().printStackTrace();
				ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
						.mostrarDialog();
			}
		});

		// call runs on a new plain thread. The wait modal is shown only after that thread has been
		// started.
		new Thread(task).start();
		ObjetosGlobais.mostrarDialog();
	}

	@Override
	protected void opcaoCancelar() {
		// Cancelling replaces the content with a fresh pane, which reloads the stored
		// configuration and so drops unsaved selections.
		ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new PanicoPaneConfiguracao());
	}

	@Override
	protected String getTitulo() {
		return StringsSistema.getString("PELRETRA_PANICO_TITULO");
	}

	@Override
	protected String getDescricao() {
		return StringsSistema.getString("PELRETRA_PANICO_DESCRICAO");
	}

	@Override
	protected String getBreadCrumb() {
		// The breadcrumb is the settings title and the panic title joined by " > ".
		return StringsSistema.getString("PELRETRA_CONFIGURACOES") + " > " + StringsSistema.getString("PELRETRA_PANICO");
	}

	@Override
	protected void criarPaneCabecalho() {
		// Overridden to place the header at the current form row and advance it, so the
		// constructor's rows follow beneath.
		paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), true);
		paneFormulario.add(paneCabecalho, 0, (linhaFormulario++));
	}

	@Override
	protected void verificaEdicao(ConfiguracaoEntity dado) {
	}

	private void atualizaDados() {
		if (config.getConfigPanico() != null) {
			// For these four combos, stored enums map back to indices by ordinal, so each list
			// must be in the same order as its enum's constants.
			cBoxAvisoSonoro.getSelectionModel().select(config.getConfigPanico().getAvisoSonoro().ordinal());
			cBoxDesativacaoPanico.getSelectionModel().select(config.getConfigPanico().getDesativacaoPanico().ordinal());
			cBoxDigitoPanico.getSelectionModel().select(config.getConfigPanico().getDigitoPanico().ordinal());
			cBoxSaidaAcionamento.getSelectionModel().select(config.getConfigPanico().getSaidaAtivacao().ordinal());
			
			
			// Reverses the key mapping in opcaoSalvar. NENHUM selects its own value as the index,
			// BOTAO_C selects the last item, and any other key selects its value minus one, so
			// value 3 selects index 2.
			if(config.getConfigPanico().getTeclaAtivacao() == Panico.TeclaAtivacaoPanico.NENHUM) {
				cBoxTeclaAcionamento.getSelectionModel().select(config.getConfigPanico().getTeclaAtivacao().getValor() );
			}else if(config.getConfigPanico().getTeclaAtivacao() == Panico.TeclaAtivacaoPanico.BOTAO_C) {
				cBoxTeclaAcionamento.getSelectionModel().selectLast();
			}else {
				cBoxTeclaAcionamento.getSelectionModel().select(config.getConfigPanico().getTeclaAtivacao().getValor() - 1);
				
			}
			
			
			// Halving undoes the doubling on save, so stored value 6 selects index 3.
			cBoxTempoAtivacaoPanico.getSelectionModel().select(config.getConfigPanico().getTempoAcionamento().getValor() / 2);
			cBoxTempoAtivacaoPanicoTag.getSelectionModel().select(config.getConfigPanico().getTempoAcionamentoTag().getValor());
			// true selects index 1 and false selects index 0, matching the check in opcaoSalvar.
			cBoxPanicoQuantidadeLeitura.getSelectionModel()
					.select(config.getConfigPanico().isPanicoPorQuantidadeDeLeitura() ? 1 : 0);
		}

	}

	private ConfiguracaoController getController() {
		// Lazy creation: the constructor's first call here creates the controller that every later
		// lookup and save shares.
		if (configuracaoController == null) {
			configuracaoController = new ConfiguracaoController();

		}
		return configuracaoController;
	}
}
