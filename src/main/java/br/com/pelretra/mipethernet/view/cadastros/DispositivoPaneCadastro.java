/*
 * Builds the JavaFX form that creates or edits one device record, showing only the fields that the
 * device's type and firmware version support. The constructor first loads the stored record when
 * editing (verificaEdicao), then derives capability flags (verificaVersoes), then lays out
 * GridPane rows whose controls exist only when those flags allow, and finally copies the record
 * into them (atualizaDados). While the user edits, combo-box handlers run the verificaOpcoes
 * methods, which reset and disable choices so that intertravamento, botoeira, arrombamento and
 * carona selections that use the same sensor stay consistent. opcaoSalvar copies the controls back
 * into the same entity on a background Task, passes it to DispositivoController.salvar and shows a
 * success or error dialog that returns to DispositivoPaneDados. The entity and the flags are
 * shared state read by every step, so verificaEdicao and verificaVersoes must finish before any
 * control is built.
 */
package br.com.pelretra.mipethernet.view.cadastros;

import static br.com.pelretra.mipethernet.uteis.StringsSistema.getString;
import static br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.criarCampoComboBox;
import static br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.criarCampoLabel;
import static br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.criarCampoTexto;
import static br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.criarToolTip;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.DispositivoController;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.Botoeira;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.Configuracoes;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.FormaAcionamento;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.FuncaoDispositivo;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.Intertravamento;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.TipoDispositivo;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.Versoes;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.dados.DispositivoPaneDados;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.Estilo;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.TipoMascara;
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
 * Fills the paneFormulario, linhaFormulario and column constraints inherited from
 * BasePaneGerenciador, and overrides its hooks for saving, cancelling, header text, edit detection
 * and separators.
 */
public class DispositivoPaneCadastro extends BasePaneGerenciador<DispositivoEntity> {

	/**
	 * Created on first use by getController, which lets verificaEdicao, the first step of the
	 * constructor, already reach the controller.
	 */
	private DispositivoController dispositivoController;
	/**
	 * The record the form shows and saves; in edit mode verificaEdicao replaces it with the
	 * controller's loaded copy, and opcaoSalvar and verificaOpcoesFuncao change it in place.
	 */
	private DispositivoEntity dispositivo;

	/**
	 * Output-2 controls and the funcao, botoeira, intertravamento, arrombamento and carona combos
	 * are created only for device kinds that use them and stay null for the others, so code that
	 * touches them checks the same flags that decided their creation.
	 */
	private TextField txtNome;
	private TextField txtVersao;
	private TextField txtEndereco;
	private TextField txtTipoDispositivo;
	private ComboBox cBoxBotoeira;
	private ComboBox cBoxIntertravamento;
	private List<TipoDispositivo> tiposDispositivo;
	private List<Botoeira> opcoesBotoeira;
	private List<Intertravamento> opcoesIntertravamento;
	private List<String> listaTiposDispositivo;
	private List<String> listaOpcoesBotoeira;
	private List<String> listaOpcoesIntertravamento;
	private TextField txtTempoAcionamento1;
	private TextField txtTempoSensor1;
	private TextField txtNomeSaida1;
	private ComboBox cBoxAcionamento1;
	private TextField txtTempoAcionamento2;
	private TextField txtTempoSensor2;
	private TextField txtNomeSaida2;
	private ComboBox cBoxAcionamento2;
	private TextField txtNomeSaida3;
	private TextField txtNomeSaida4;

	/**
	 * Set only by verificaEdicao when the record has a positive id; it selects the title,
	 * description and breadcrumb texts and whether atualizaDados fills the controls at all.
	 */
	private boolean isEdicao = false;

	/**
	 * Label lists for the acionamento combos, fetched once in the constructor. atualizaDados swaps
	 * one of them into the combos by device type, and the save path matches the chosen label back
	 * to a FormaAcionamento.
	 */
	private final List<String> listaAcionamentosXRE;
	private final List<String> listaAcionamentosSS;
	private final List<String> listaAcionamentos;
	private final List<String> listaAcionamentosCT;
	private final List<String> listaAcionamentosFacial;
	private final List<String> listaAcionamentosFacialBio;

	private ComboBox cBoxFuncaoDispositivo;
	private ComboBox cBoxFuncaoDispositivoAux;
	private List<FuncaoDispositivo> opcoesFuncaoDispositivo;
	private List<String> listaOpcoesFuncao;
	private List<String> listaOpcoesSaidas;
	private Label lblFuncaoDispositivoAux;

	/**
	 * Capability flags computed by verificaVersoes from type and version before any control
	 * exists; they decide which rows are built and which consistency rules the handlers apply.
	 */
	private boolean isDispositivoXltXpeXre = false;
	private boolean isDispositivoRemote = false;
	private boolean isVersaoColetorDispenser = false;
	private boolean isVersaoArrombamento = false;
	private boolean isVersaoXPEPlusID = false;
	private boolean isVersaoXPEFitID = false;
	private boolean isXPEBio = false;

	private ComboBox cBoxArrombamento;
	private List<String> listaOpcoesArrombamento;
	private List<Configuracoes> opcoesArrombamento;

	private ComboBox cBoxEventoBotoeira;
	private List<String> listaOpcoesEventoBotoeira;
	private List<StatusSistema> opcoesEventoBotoeira;

	private ComboBox cBoxCaronaXre;
	private List<String> listaOpcoesCaronaXre;
	private List<Configuracoes> opcoesCaronaXre;
	private boolean isVersaoCaronaXre = false;
	private boolean isXREPlus = false;
	private boolean isDispositivoCTPB = false;

	private ComboBox cBoxAntiPassBack;
	private List<String> listaOpcoesAntiPassBack;

	/**
	 * The argument must be non-null and carry a device type, since verificaVersoes and the option
	 * lists read it directly. Inside this constructor the name dispositivo means the parameter,
	 * while the field may hold the reloaded copy set by verificaEdicao.
	 */
	public DispositivoPaneCadastro(DispositivoEntity dispositivo) {
		super();

		// Order matters: verificaEdicao sets isEdicao and the entity, verificaVersoes then reads
		// that entity, and both must finish before criarPaneCabecalho builds the title and before
		// any flag-dependent row is created.
		verificaEdicao(dispositivo);
		verificaVersoes();

		GridPane paneDados = new GridPane();
		paneDados.setHgap(5);
		paneDados.setVgap(5);
		paneDados.getColumnConstraints().add(umaColuna);

		// The header is added first so it takes the top row of paneFormulario; paneDados follows
		// it near the end of the constructor.
		criarPaneCabecalho();

		// Row counter for paneDados; each optional row increments it only when it is actually
		// built, so the rows stack without gaps.
		int numeroLinha = 0;

		GridPane paneLinha1 = new GridPane();
		paneLinha1.setHgap(5);
		paneLinha1.setVgap(5);
		paneLinha1.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);

		Label lblNome = criarCampoLabel(getString("PELRETRA_NOME") + ":*");
		txtNome = criarCampoTexto(
				getString("PELRETRA_DADOS_NOME_TOOLTIP") + getString("PELRETRA_PARA_O_DISPOSITIVO_TOOLTIP"), 34);
		paneLinha1.add(lblNome, 0, 0);
		paneLinha1.add(txtNome, 0, 1);

		Label lblEndereco = criarCampoLabel(getString("PELRETRA_DADOS_ENDERECO") + ":*");
		// Address, type and version are displayed but disabled, and opcaoSalvar never reads them
		// back, so they cannot be changed from this form.
		txtEndereco = criarCampoTexto();
		txtEndereco.setDisable(true);
		paneLinha1.add(lblEndereco, 1, 0);
		paneLinha1.add(txtEndereco, 1, 1);

		paneDados.add(paneLinha1, 0, numeroLinha++);

		GridPane paneLinha2 = new GridPane();
		paneLinha2.setHgap(5);
		paneLinha2.setVgap(5);
		paneLinha2.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);

		Label lblCategoria = criarCampoLabel(getString("PELRETRA_TIPO_DISPOSITIVO") + ":*");
		txtTipoDispositivo = criarCampoTexto();
		txtTipoDispositivo.setDisable(true);
		paneLinha2.add(lblCategoria, 0, 0);
		paneLinha2.add(txtTipoDispositivo, 0, 1);

		Label lblVersao = criarCampoLabel(getString("PELRETRA_DADOS_VERSAO") + ":*");
		txtVersao = criarCampoTexto();
		txtVersao.setDisable(true);
		paneLinha2.add(lblVersao, 1, 0);
		paneLinha2.add(txtVersao, 1, 1);

		paneDados.add(paneLinha2, 0, numeroLinha++);

		// These calls read the constructor parameter's type; XPEBIO and CT30002PB pass true to
		// their list builders. isXREPlus must already be set by verificaVersoes before the XRE
		// list is requested.
		listaAcionamentos = getController().buscarListaAcionamentos(
				dispositivo.getTipoDispositivo().equals(TipoDispositivo.XPEBIO));
		listaAcionamentosXRE = getController().buscarListaAcionamentosXRE(isXREPlus);
		listaAcionamentosSS = getController().buscarListaAcionamentosSS();
		listaAcionamentosCT = getController().buscarListaAcionamentosCT(
				dispositivo.getTipoDispositivo().equals(TipoDispositivo.CT30002PB));
		listaAcionamentosFacial = getController().buscarListaAcionamentosFacial();
		listaAcionamentosFacialBio = getController().buscarListaAcionamentosFacialBio();

		// The coletor/dispenser row exists only for XLT1000 at or above VERSAO_COLETOR_DISPENSER;
		// changing the function re-runs verificaOpcoesFuncao, which shows or hides the auxiliary
		// combo.
		if (isVersaoColetorDispenser) {
			GridPane paneLinha5 = new GridPane();
			paneLinha5.setHgap(5);
			paneLinha5.setVgap(5);
			paneLinha5.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);

			Label lblFuncaoDispositivo = criarCampoLabel(getString("PELRETRA_FUNCAO_DISPOSITIVO") + ":*");
			opcoesFuncaoDispositivo = getController().buscarOpcoesFuncaoDispositivo();
			listaOpcoesFuncao = getController().buscarListaOpcoesFuncaoDispositivo();
			cBoxFuncaoDispositivo = criarCampoComboBox(listaOpcoesFuncao);
			cBoxFuncaoDispositivo.setTooltip(criarToolTip(getString("PELRETRA_FUNCAO_DISPOSITIVO_TOOLTIP")));
			cBoxFuncaoDispositivo.setOnAction(new EventHandler() {
				@Override
				public void handle(Event event) {
					verificaOpcoesFuncao();
				}
			});

			lblFuncaoDispositivoAux = criarCampoLabel(getString("PELRETRA_FUNCAO_DISPOSITIVO_AUX") + ":*");
			listaOpcoesSaidas = getController().buscarListaOpcoesSaidas();
			cBoxFuncaoDispositivoAux = criarCampoComboBox(listaOpcoesSaidas);
			cBoxFuncaoDispositivoAux.setTooltip(criarToolTip(getString("PELRETRA_FUNCAO_DISPOSITIVO_AUX_TOOLTIP")));

			paneLinha5.add(lblFuncaoDispositivo, 0, 0);
			paneLinha5.add(cBoxFuncaoDispositivo, 0, 1);
			paneLinha5.add(lblFuncaoDispositivoAux, 1, 0);
			paneLinha5.add(cBoxFuncaoDispositivoAux, 1, 1);

			paneDados.add(paneLinha5, 0, numeroLinha++);

			// Called once here so the auxiliary combo starts with the right visibility; it reads
			// the current combo selection and the entity's stored function.
			verificaOpcoesFuncao();
		}

		// Remote devices get no output rows at all, so everything down to the intertravamento row
		// is skipped; atualizaDados and opcaoSalvar also skip the output fields for REMOTE.
		if (!isDispositivoRemote) {
			GridPane paneLinha3 = new GridPane();
			paneLinha3.setHgap(5);
			paneLinha3.setVgap(5);
			paneLinha3.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);

			Label lblNomeSaida1 = criarCampoLabel(getString("PELRETRA_NOME_SAIDA_1") + ":*");
			txtNomeSaida1 = criarCampoTexto(getString("PELRETRA_NOME_SAIDA_TOOLTIP"), 17);

			Label lblTempoAcionamento1 = criarCampoLabel(getString("PELRETRA_TEMPO_SAIDA_1") + ":*");
			txtTempoAcionamento1 = criarCampoTexto(getString("PELRETRA_TEMPO_SAIDA_TOOLTIP"), 2,
					TipoMascara.APENAS_NUMEROS_POSITIVOS);

			Label lblTempoSensor1 = criarCampoLabel(getString("PELRETRA_TEMPO_SENSOR_1") + ":*");
			txtTempoSensor1 = criarCampoTexto(getString("PELRETRA_TEMPO_SENSOR_TOOLTIP"), 2,
					TipoMascara.APENAS_NUMEROS_POSITIVOS);

			Label lblAcionamento1 = criarCampoLabel(getString("PELRETRA_ACIONAMENTO_1") + ":*");
			// Starts with the generic list; in edit mode atualizaDados replaces the items with the
			// XRE, SS, CT or facial list that matches the device type.
			cBoxAcionamento1 = criarCampoComboBox(listaAcionamentos);
			cBoxAcionamento1.setTooltip(criarToolTip(getString("PELRETRA_FORMA_ACIONAMENTO_TOOLTIP")));

			paneLinha3.add(lblNomeSaida1, 0, 0);
			paneLinha3.add(txtNomeSaida1, 0, 1);
			paneLinha3.add(lblAcionamento1, 0, 2);
			paneLinha3.add(cBoxAcionamento1, 0, 3);
			paneLinha3.add(lblTempoAcionamento1, 0, 4);
			paneLinha3.add(txtTempoAcionamento1, 0, 5);
			paneLinha3.add(lblTempoSensor1, 0, 6);
			paneLinha3.add(txtTempoSensor1, 0, 7);

			// A second output column appears for two-output devices and CT30002PB, and CT30002PB
			// uses the CT list for it. XPE Fit ID leaves the sensor-2 time off the grid, and the
			// save path stores 0 for it.
			if (isDispositivoXltXpeXre || isDispositivoCTPB) {
				Label lblNomeSaida2 = criarCampoLabel(getString("PELRETRA_NOME_SAIDA_2") + ":*");
				txtNomeSaida2 = criarCampoTexto(getString("PELRETRA_NOME_SAIDA_TOOLTIP"), 17);

				Label lblTempoAcionamento2 = criarCampoLabel(getString("PELRETRA_TEMPO_SAIDA_2") + ":*");
				txtTempoAcionamento2 = criarCampoTexto(getString("PELRETRA_TEMPO_SAIDA_TOOLTIP"), 2,
						TipoMascara.APENAS_NUMEROS_POSITIVOS);

				Label lblTempoSensor2 = criarCampoLabel(getString("PELRETRA_TEMPO_SENSOR_2") + ":*");
				txtTempoSensor2 = criarCampoTexto(getString("PELRETRA_TEMPO_SENSOR_TOOLTIP"), 2,
						TipoMascara.APENAS_NUMEROS_POSITIVOS);

				Label lblAcionamento2 = criarCampoLabel(getString("PELRETRA_ACIONAMENTO_2") + ":*");

				if (isDispositivoCTPB) {
					cBoxAcionamento2 = criarCampoComboBox(listaAcionamentosCT);
				} else {
					cBoxAcionamento2 = criarCampoComboBox(listaAcionamentos);
				}

				cBoxAcionamento2.setTooltip(criarToolTip(getString("PELRETRA_FORMA_ACIONAMENTO_TOOLTIP")));

				paneLinha3.add(lblNomeSaida2, 1, 0);
				paneLinha3.add(txtNomeSaida2, 1, 1);
				paneLinha3.add(lblAcionamento2, 1, 2);
				paneLinha3.add(cBoxAcionamento2, 1, 3);
				paneLinha3.add(lblTempoAcionamento2, 1, 4);
				paneLinha3.add(txtTempoAcionamento2, 1, 5);

				if (!isVersaoXPEFitID) {
					paneLinha3.add(lblTempoSensor2, 1, 6);
					paneLinha3.add(txtTempoSensor2, 1, 7);
				}

			} else if (isVersaoArrombamento) {
				Label lblArrombamento = criarCampoLabel(getString("PELRETRA_ARROMBAMENTO") + ":*");
				opcoesArrombamento = getController().buscarOpcoesArrombamento(isDispositivoXltXpeXre);
				listaOpcoesArrombamento = getController().buscarListaOpcoesArrombamento(opcoesArrombamento);
				cBoxArrombamento = criarCampoComboBox(listaOpcoesArrombamento);
				cBoxArrombamento.setTooltip(criarToolTip(getString("PELRETRA_ARROMBAMENTO_TOOLTIP")));
				cBoxArrombamento.setOnAction(new EventHandler() {

					@Override
					public void handle(Event event) {
						if (!(isVersaoXPEPlusID || isXPEBio || isDispositivoCTPB)) {
							verificaOpcoesArrombamento();
						}
					}
				});

				Label lblEventosBotoeira = criarCampoLabel(getString("PELRETRA_EVENTOS_BOTOEIRA") + ":*");
				opcoesEventoBotoeira = getController().buscarOpcoesEventoBotoeira();
				listaOpcoesEventoBotoeira = getController().buscarListaOpcoesEventoBotoeira();
				cBoxEventoBotoeira = criarCampoComboBox(listaOpcoesEventoBotoeira);
				cBoxEventoBotoeira.setTooltip(criarToolTip(getString("PELRETRA_EVENTOS_BOTOEIRA_TOOLTIP")));

				paneLinha3.add(lblArrombamento, 1, 0);
				paneLinha3.add(cBoxArrombamento, 1, 1);
				paneLinha3.add(lblEventosBotoeira, 1, 2);
				paneLinha3.add(cBoxEventoBotoeira, 1, 3);
			}

			paneDados.add(paneLinha3, 0, numeroLinha++);

			// Intertravamento row for two-output devices except XPE Fit ID. The botoeira combo is
			// added beside it only for variants other than XPE Plus ID, XPE Fit ID, XPEBIO and
			// CTPB; those variants save NENHUMA_BOTOEIRA instead.
			if (isDispositivoXltXpeXre && !isVersaoXPEFitID) {
				GridPane paneLinha4 = new GridPane();
				paneLinha4.setHgap(5);
				paneLinha4.setVgap(5);
				paneLinha4.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);

				Label lblIntertravamento = criarCampoLabel(
						getString("PELRETRA_CONFIGURACAO_INTERTRAVAMENTO") + ":*");
				opcoesIntertravamento = getController().buscarOpcoesIntertravamento();
				listaOpcoesIntertravamento = getController().buscarListaOpcoesIntertravamento();
				cBoxIntertravamento = criarCampoComboBox(listaOpcoesIntertravamento);
				cBoxIntertravamento
						.setTooltip(criarToolTip(getString("PELRETRA_INTERTRAVAMENTO_DISPOSITIVO_TOOLTIP")));
				cBoxIntertravamento.setOnAction(new EventHandler() {

					@Override
					public void handle(Event event) {
						// The same exclusion as for the botoeira combo below, because
						// verificaOpcoesIntertravamentoBotoeira reads cBoxBotoeira and
						// opcoesBotoeira, which stay null for these variants.
						if (!(isVersaoXPEPlusID || isVersaoXPEFitID || isXPEBio || isDispositivoCTPB)) {
							verificaOpcoesIntertravamentoBotoeira();
						}
					}
				});

				paneLinha4.add(lblIntertravamento, 0, 0);
				paneLinha4.add(cBoxIntertravamento, 0, 1);

				if (!(isVersaoXPEPlusID || isVersaoXPEFitID || isXPEBio || isDispositivoCTPB)) {
					Label lblBotoeira = criarCampoLabel(getString("PELRETRA_BOTOEIRA") + ":*");
					// Both calls get the same flag because the verificaOpcoes methods index
					// opcoesBotoeira with the combo's selected index, so the constant list and the
					// label list must have the same order and length.
					opcoesBotoeira = getController().buscarOpcoesBotoeira(isVersaoArrombamento);
					listaOpcoesBotoeira = getController().buscarListaOpcoesBotoeira(isVersaoArrombamento);
					cBoxBotoeira = criarCampoComboBox(listaOpcoesBotoeira);
					cBoxBotoeira.setOnAction(new EventHandler() {

						@Override
						public void handle(Event event) {
							verificaOpcoesIntertravamentoBotoeira();
						}
					});
					cBoxBotoeira.setTooltip(criarToolTip(getString("PELRETRA_BOTOEIRA_TOOLTIP")));

					paneLinha4.add(lblBotoeira, 1, 0);
					paneLinha4.add(cBoxBotoeira, 1, 1);
				}

				paneDados.add(paneLinha4, 0, numeroLinha++);
			}
		}

		// Arrombamento row for two-output and CTPB devices that have the feature; here the
		// controller's overload without argument supplies the options.
		if ((isDispositivoXltXpeXre || isDispositivoCTPB) && isVersaoArrombamento) {
			GridPane paneLinha5 = new GridPane();
			paneLinha5.setHgap(5);
			paneLinha5.setVgap(5);
			paneLinha5.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);

			Label lblArrombamento = criarCampoLabel(getString("PELRETRA_ARROMBAMENTO") + ":*");
			opcoesArrombamento = getController().buscarOpcoesArrombamento();
			listaOpcoesArrombamento = getController().buscarListaOpcoesArrombamento(opcoesArrombamento);
			cBoxArrombamento = criarCampoComboBox(listaOpcoesArrombamento);
			cBoxArrombamento.setTooltip(criarToolTip(getString("PELRETRA_ARROMBAMENTO_TOOLTIP")));
			cBoxArrombamento.setOnAction(new EventHandler() {

				@Override
				public void handle(Event event) {
					// Excludes the variants without a botoeira combo, since
					// verificaOpcoesArrombamento reads cBoxBotoeira and opcoesBotoeira.
					if (!(isVersaoXPEPlusID || isVersaoXPEFitID || isXPEBio || isDispositivoCTPB)) {
						verificaOpcoesArrombamento();
					}
				}
			});

			Label lblEventosBotoeira = criarCampoLabel(getString("PELRETRA_EVENTOS_BOTOEIRA") + ":*");
			opcoesEventoBotoeira = getController().buscarOpcoesEventoBotoeira();
			listaOpcoesEventoBotoeira = getController().buscarListaOpcoesEventoBotoeira();
			cBoxEventoBotoeira = criarCampoComboBox(listaOpcoesEventoBotoeira);
			cBoxEventoBotoeira.setTooltip(criarToolTip(getString("PELRETRA_EVENTOS_BOTOEIRA_TOOLTIP")));

			paneLinha5.add(lblArrombamento, 0, 0);
			paneLinha5.add(cBoxArrombamento, 0, 1);
			paneLinha5.add(lblEventosBotoeira, 1, 0);
			paneLinha5.add(cBoxEventoBotoeira, 1, 1);

			paneDados.add(paneLinha5, 0, numeroLinha++);
		}

		// Carona row only for XRE1000 at or above VERSAO_CARONA_XRE; its handler resets botoeira
		// and arrombamento choices that use the sensor the carona selection uses.
		if (isVersaoCaronaXre) {
			GridPane paneLinha6 = new GridPane();
			paneLinha6.setHgap(5);
			paneLinha6.setVgap(5);
			paneLinha6.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);

			Label lblCarona = criarCampoLabel(getString("PELRETRA_CARONA_XRE") + ":*");
			opcoesCaronaXre = getController().buscarOpcoesCaronaXRE();
			listaOpcoesCaronaXre = getController().buscarListaOpcoesCaronaXRE();
			cBoxCaronaXre = criarCampoComboBox(listaOpcoesCaronaXre);
			cBoxCaronaXre.setTooltip(criarToolTip(getString("PELRETRA_CARONA_XRE_TOOLTIP")));
			cBoxCaronaXre.setOnAction(new EventHandler() {

				@Override
				public void handle(Event event) {
					verificaOpcoesCaronaXre();
				}
			});

			paneLinha6.add(lblCarona, 0, 0);
			paneLinha6.add(cBoxCaronaXre, 0, 1);

			paneDados.add(paneLinha6, 0, numeroLinha++);
		}

		// All optional rows live in paneDados, which occupies a single row of paneFormulario below
		// the header.
		paneFormulario.add(paneDados, 0, linhaFormulario++);
		paneFormulario.getStyleClass().add(Estilo.FUNDO_PRINCIPAL.getClasse());

		// Must run after every control exists, because in edit mode it writes the stored values
		// into them.
		atualizaDados();

		// Applies the botoeira and intertravamento rules to the loaded selections; the guard
		// repeats the exact conditions under which both combos were created, since the method
		// dereferences them.
		if (isDispositivoXltXpeXre && !isVersaoXPEPlusID && !isVersaoXPEFitID && !isXPEBio && !isDispositivoCTPB) {
			verificaOpcoesIntertravamentoBotoeira();
		}
	}

	/**
	 * Copies the loaded entity into the controls, only in edit mode; a new device keeps the
	 * combos' initial state. Text fields are written only for non-null values, and combos are
	 * matched either by localized label or by index depending on the field.
	 */
	private void atualizaDados() {
		if (isEdicao) {
			if (dispositivo.getNome() != null) {
				txtNome.setText(dispositivo.getNome());
			}

			if (dispositivo.getTipoDispositivo() != null) {
				// The type label comes from the key "PELRETRA_" plus the enum's string form.
				txtTipoDispositivo.setText(getString("PELRETRA_" + dispositivo.getTipoDispositivo()));
			}

			if (dispositivo.getEndereco() != null) {
				txtEndereco.setText(dispositivo.getEndereco().toString());
			}

			if (dispositivo.getVersao() != null) {
				txtVersao.setText(dispositivo.getVersao().toString());
			}

			// REMOTE has no output controls, so this whole part is skipped for it.
			if (dispositivo.getTipoDispositivo() != TipoDispositivo.REMOTE) {
				if (dispositivo.getNomeSaidaUm() != null) {
					txtNomeSaida1.setText(dispositivo.getNomeSaidaUm());
				}

				// XRE1000 swaps both acionamento combos to the XRE list, which depends on
				// isXREPlus, before selecting, so the stored value is looked up among the matching
				// labels.
				if (dispositivo.getTipoDispositivo() == TipoDispositivo.XRE1000) {
					cBoxAcionamento1.getItems().clear();
					cBoxAcionamento1.getItems().addAll(listaAcionamentosXRE);
					cBoxAcionamento2.getItems().clear();
					cBoxAcionamento2.getItems().addAll(listaAcionamentosXRE);
					txtTempoAcionamento1.setText(String.valueOf(dispositivo.getTempoSaidaUm()));
					txtTempoAcionamento2.setText(String.valueOf(dispositivo.getTempoSaidaDois()));
					txtTempoSensor1.setText(String.valueOf(dispositivo.getTempoSensorUm()));
					txtTempoSensor2.setText(String.valueOf(dispositivo.getTempoSensorDois()));

					if (dispositivo.getFormaAcionamentoUm() != null) {
						// Items are localized strings of "PELRETRA_" plus the enum name.
						// Selecting by that text only works when the list was built from the same
						// keys.
						cBoxAcionamento1.getSelectionModel()
								.select(getString("PELRETRA_" + dispositivo.getFormaAcionamentoUm().name()));
					} else {
						cBoxAcionamento1.getSelectionModel().selectFirst();
					}

					if (dispositivo.getFormaAcionamentoDois() != null) {
						cBoxAcionamento2.getSelectionModel()
								.select(getString("PELRETRA_" + dispositivo.getFormaAcionamentoDois().name()));
					} else {
						cBoxAcionamento2.getSelectionModel().selectFirst();
					}

					if (dispositivo.getNomeSaidaDois() != null) {
						txtNomeSaida2.setText(dispositivo.getNomeSaidaDois());
					}
				} else {
					// SS311MF, SS3420MF and SS3430MF use the SS list for their single output.
					if (dispositivo.getTipoDispositivo() == TipoDispositivo.SS311MF
							|| dispositivo.getTipoDispositivo() == TipoDispositivo.SS3420MF
							|| dispositivo.getTipoDispositivo() == TipoDispositivo.SS3430MF) {
						cBoxAcionamento1.getItems().clear();
						cBoxAcionamento1.getItems().addAll(listaAcionamentosSS);
						txtTempoAcionamento1.setText(String.valueOf(dispositivo.getTempoSaidaUm()));
						txtTempoSensor1.setText(String.valueOf(dispositivo.getTempoSensorUm()));

						if (dispositivo.getFormaAcionamentoUm() != null) {
							cBoxAcionamento1.getSelectionModel()
									.select(getString("PELRETRA_" + dispositivo.getFormaAcionamentoUm().name()));
						} else {
							cBoxAcionamento1.getSelectionModel().selectFirst();
						}
					} else if (dispositivo.getTipoDispositivo() == TipoDispositivo.CT5001P) {
						cBoxAcionamento1.getItems().clear();
						cBoxAcionamento1.getItems().addAll(listaAcionamentosCT);
						txtTempoAcionamento1.setText(String.valueOf(dispositivo.getTempoSaidaUm()));
						txtTempoSensor1.setText(String.valueOf(dispositivo.getTempoSensorUm()));

						if (dispositivo.getFormaAcionamentoUm() != null) {
							cBoxAcionamento1.getSelectionModel()
									.select(getString("PELRETRA_" + dispositivo.getFormaAcionamentoUm().name()));
						} else {
							cBoxAcionamento1.getSelectionModel().selectFirst();
						}
					} else if (getController().isDispositivoFacial(dispositivo.getTipoDispositivo())) {
						cBoxAcionamento1.getItems().clear();
						
						if ((dispositivo.getTipoDispositivo() == TipoDispositivo.SS3540MFBIO) 
								|| (dispositivo.getTipoDispositivo() == TipoDispositivo.SS1530MFBIO)){
							cBoxAcionamento1.getItems().addAll(listaAcionamentosFacialBio);
						} else {
							cBoxAcionamento1.getItems().addAll(listaAcionamentosFacial);
						}
						
						txtTempoAcionamento1.setText(String.valueOf(dispositivo.getTempoSaidaUm()));
						txtTempoSensor1.setText(String.valueOf(dispositivo.getTempoSensorUm()));

						if (dispositivo.getFormaAcionamentoUm() != null) {
							cBoxAcionamento1.getSelectionModel()
									.select(getString("PELRETRA_" + dispositivo.getFormaAcionamentoUm().name()));
						} else {
							cBoxAcionamento1.getSelectionModel().selectFirst();
						}
					} else {
						// Remaining types: CT30002PB uses the CT list and every other type the
						// generic list, for output 1 and, where it exists, output 2.
						cBoxAcionamento1.getItems().clear();

						if (isDispositivoCTPB) {
							cBoxAcionamento1.getItems().addAll(listaAcionamentosCT);
						} else {
							cBoxAcionamento1.getItems().addAll(listaAcionamentos);
						}

						txtTempoAcionamento1.setText(String.valueOf(dispositivo.getTempoSaidaUm()));
						txtTempoSensor1.setText(String.valueOf(dispositivo.getTempoSensorUm()));

						if (dispositivo.getFormaAcionamentoUm() != null) {
							cBoxAcionamento1.getSelectionModel()
									.select(getString("PELRETRA_" + dispositivo.getFormaAcionamentoUm().name()));
						} else {
							cBoxAcionamento1.getSelectionModel().selectFirst();
						}

						if (dispositivo.getNomeSaidaUm() != null) {
							txtNomeSaida1.setText(dispositivo.getNomeSaidaUm());
						}

						// Output 2 exists only on the devices that build it (see the constructor).
						if (isDispositivoXltXpeXre || isDispositivoCTPB) {
							cBoxAcionamento2.getItems().clear();
						
							if (isDispositivoCTPB) {
								cBoxAcionamento2.getItems().addAll(listaAcionamentosCT);
							} else {
								cBoxAcionamento2.getItems().addAll(listaAcionamentos);
							}
						
							txtTempoAcionamento2.setText(String.valueOf(dispositivo.getTempoSaidaDois()));

							if (dispositivo.getFormaAcionamentoDois() != null) {
								cBoxAcionamento2.getSelectionModel()
										.select(getString("PELRETRA_" + dispositivo.getFormaAcionamentoDois().name()));
							} else {
								cBoxAcionamento2.getSelectionModel().selectFirst();
							}

							if (dispositivo.getNomeSaidaDois() != null) {
								txtNomeSaida2.setText(dispositivo.getNomeSaidaDois());
							}

							// The sensor-2 field is not on the grid for XPE Fit ID, so its text is
							// left unset.
							if (!isVersaoXPEFitID) {
								txtTempoSensor2.setText(String.valueOf(dispositivo.getTempoSensorDois()));
							}
						}
					}
				}
			}

			if (isDispositivoXltXpeXre) {
				if (!(isVersaoXPEPlusID || isVersaoXPEFitID || isXPEBio || isDispositivoCTPB)) {
					if (dispositivo.getBotoeira() != null) {
						// Combo index and enum ordinal differ: ordinals up to
						// ATIVA_SENSOR_UM_E_DOIS.getValor() keep their number and higher ones are
						// shown one lower. If getValor() returned 3, a stored ordinal 6 selects
						// index 5, and the save path turns index 5 back into ordinal 6.
						cBoxBotoeira.getSelectionModel()
								.select(dispositivo.getBotoeira().ordinal() > Botoeira.ATIVA_SENSOR_UM_E_DOIS.getValor()
										? dispositivo.getBotoeira().ordinal() - 1 : dispositivo.getBotoeira().ordinal());
					} else {
						cBoxBotoeira.getSelectionModel().selectFirst();
					}
				}

				if (!isVersaoXPEFitID) {
					if (dispositivo.getIntertravamento() != null) {
						// Selected by ordinal, matching the save path's
						// Intertravamento.values()[index], so the combo's order must equal the
						// enum's order.
						cBoxIntertravamento.getSelectionModel().select(dispositivo.getIntertravamento().ordinal());
					} else {
						cBoxIntertravamento.getSelectionModel().selectFirst();
					}
				}
			}

			if (isVersaoColetorDispenser) {
				if (dispositivo.getFuncaoDispositivo().equals(FuncaoDispositivo.COLETOR)) {
					// Stored COLETOR selects index ordinal minus one and any other function
					// selects its ordinal; if COLETOR's ordinal were 2, index 1 would be selected.
					cBoxFuncaoDispositivo.getSelectionModel().select(dispositivo.getFuncaoDispositivo().ordinal() - 1);
				} else {
					cBoxFuncaoDispositivo.getSelectionModel().select(dispositivo.getFuncaoDispositivo().ordinal());
				}

				System.out.println(getString("PELRETRA_" + dispositivo.getFuncaoDispositivo().name()));
				// A stored aux value n above 0 selects index n - 1, and 0 or less selects index 0;
				// a stored 3 selects index 2.
				cBoxFuncaoDispositivoAux.getSelectionModel()
						.select(dispositivo.getFuncaoDispositivoAux() > 0 ? dispositivo.getFuncaoDispositivoAux() - 1 : 0);

				// Re-run so the auxiliary combo's visibility matches the function just restored.
				verificaOpcoesFuncao();
			}

			if (isVersaoArrombamento) {
				// These combos are selected by getValor(), and the save path converts the selected
				// index back with getConfiguracao or getStatus, so each index must equal the
				// constant's valor.
				cBoxArrombamento.getSelectionModel().select(dispositivo.getArrombamento().getValor());
				cBoxEventoBotoeira.getSelectionModel().select(dispositivo.getEventoBotoeira().getValor());
			}

			if (isVersaoCaronaXre) {
				cBoxCaronaXre.getSelectionModel().select(dispositivo.getCaronaXRE().getValor());
			}
		}
	}

	/**
	 * Does nothing unless the controller's validar returns true. Otherwise it registers a wait
	 * dialog, copies the form into the entity and saves it on a worker thread, then replaces the
	 * dialog with a success or error dialog when the task ends.
	 */
	@Override
	protected void opcaoSalvar() {
		if (getController().validar()) {
			// The wait dialog is registered before the thread starts but shown only at the end of
			// this method.
			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

			// call() runs on the new thread, not the JavaFX application thread; it yields true
			// only when salvar returns 10, and any exception thrown inside it ends in setOnFailed.
			Task<Boolean> task = new Task<Boolean>() {
				@Override
				protected Boolean call() throws Exception {
					dispositivo.setNome(txtNome.getText());

					if (dispositivo.getTipoDispositivo() != TipoDispositivo.REMOTE) {
						dispositivo.setNomeSaidaUm(txtNomeSaida1.getText());
						// replaceAll("\\D", "") keeps only digits, so "1a2" parses as 12; a field
						// with no digits leaves an empty string, parseInt throws, and the task
						// fails.
						dispositivo.setTempoSaidaUm(
								Integer.parseInt(txtTempoAcionamento1.getText().replaceAll("\\D", "")));
						dispositivo.setTempoSensorUm(Integer.parseInt(
								txtTempoSensor1.getText().replaceAll("\\D", "")));

						// Output-2 name and times are read only when isDispositivoXltXpeXre is
						// set; XPE Fit ID stores 0 for sensor 2 because that field is not on its
						// form.
						if (isDispositivoXltXpeXre) {
							dispositivo.setNomeSaidaDois(txtNomeSaida2.getText());
							dispositivo.setTempoSaidaDois(
									Integer.parseInt(txtTempoAcionamento2.getText().replaceAll("\\D", "")));

							if (isVersaoXPEFitID) {
								dispositivo.setTempoSensorDois(0);
							} else {
								dispositivo.setTempoSensorDois(Integer.parseInt(
										txtTempoSensor2.getText().replaceAll("\\D", "")));
							}
						}

						for (FormaAcionamento acionamento : FormaAcionamento.values()) {
							// Matched by localized text, and if no constant matches, the previous
							// value stays. The second output is read only for XPEID, XLT1000,
							// XRE1000, XPEBIO and CTPB devices.
							if (cBoxAcionamento1.getSelectionModel().getSelectedItem().equals(getString("PELRETRA_" + acionamento.name()))) {
								System.out.println("Forma Acionamento>:" + acionamento);
								dispositivo.setFormaAcionamentoUm(acionamento);
							}

							if ((dispositivo.getTipoDispositivo() == TipoDispositivo.XPEID 
									|| dispositivo.getTipoDispositivo() == TipoDispositivo.XLT1000 
									|| dispositivo.getTipoDispositivo() == TipoDispositivo.XRE1000 
									|| dispositivo.getTipoDispositivo() == TipoDispositivo.XPEBIO
									|| isDispositivoCTPB)
									&& (cBoxAcionamento2.getSelectionModel().getSelectedItem().equals(getString("PELRETRA_" + acionamento.name())))) {
								System.out.println("Forma Acionamento> 2 :" + acionamento);
								dispositivo.setFormaAcionamentoDois(acionamento);
							}
						}

						// The botoeira combo index is mapped back to an ordinal, reversing
						// atualizaDados: indexes up to ATIVA_SENSOR_UM_E_DOIS.getValor() keep
						// their value and higher ones add one. Variants without the combo store
						// NENHUMA_BOTOEIRA, and XPE Fit ID stores DESABILITADO for
						// intertravamento.
						if (isDispositivoXltXpeXre) {
							if (!(isVersaoXPEPlusID || isVersaoXPEFitID || isXPEBio || isDispositivoCTPB)) {
								dispositivo.setBotoeira(Botoeira.values()[cBoxBotoeira.getSelectionModel().getSelectedIndex() <= Botoeira.ATIVA_SENSOR_UM_E_DOIS.getValor()
										? cBoxBotoeira.getSelectionModel().getSelectedIndex()
										: cBoxBotoeira.getSelectionModel().getSelectedIndex() + 1]);
							} else {
								dispositivo.setBotoeira(Botoeira.NENHUMA_BOTOEIRA);
							}

							if (!isVersaoXPEFitID) {
								dispositivo.setIntertravamento(
										Intertravamento.values()[cBoxIntertravamento.getSelectionModel().getSelectedIndex()]);
							} else {
								dispositivo.setIntertravamento(Intertravamento.DESABILITADO);
							}
						}
					}
					// A DISPENSER label stores ACESSO and any other matching label stores its own
					// constant; devices without the coletor feature store ACESSO.
					if (isVersaoColetorDispenser) {
						for (FuncaoDispositivo funcao : FuncaoDispositivo.values()) {
							if (cBoxFuncaoDispositivo.getSelectionModel().getSelectedItem().equals(getString("PELRETRA_" + funcao.name()))) {
								if (funcao.equals(FuncaoDispositivo.DISPENSER)) {
									dispositivo.setFuncaoDispositivo(FuncaoDispositivo.ACESSO);
								} else {
									dispositivo.setFuncaoDispositivo(funcao);
								}
							}
						}

						dispositivo.setFuncaoDispositivoAux(FuncaoDispositivo.ACESSO.ordinal());
					} else {
						dispositivo.setFuncaoDispositivo(FuncaoDispositivo.ACESSO);
						dispositivo.setFuncaoDispositivoAux(FuncaoDispositivo.ACESSO.ordinal());
					}

					// Without the arrombamento feature, arrombamento becomes DESATIVADO and the
					// stored botoeira event is left unchanged.
					if (isVersaoArrombamento) {
						dispositivo.setArrombamento(Configuracoes.getConfiguracao(cBoxArrombamento.getSelectionModel().getSelectedIndex()));
						dispositivo.setEventoBotoeira(
								StatusSistema.getStatus(cBoxEventoBotoeira.getSelectionModel().getSelectedIndex()));
					} else {
						dispositivo.setArrombamento(Configuracoes.DESATIVADO);
						dispositivo.setFuncaoDispositivoAux(FuncaoDispositivo.ACESSO.ordinal());
					}

					if (isVersaoCaronaXre) {
						dispositivo.setCaronaXRE(Configuracoes.getConfiguracao(cBoxCaronaXre.getSelectionModel().getSelectedIndex()));
					} else {
						dispositivo.setCaronaXRE(Configuracoes.DESATIVADO);
					}

					// Every save marks the record ATIVO, whatever status it had.
					dispositivo.setStatus(StatusSistema.ATIVO);

					// Only the value 10 from salvar counts as success; any other value leads to
					// the error dialog.
					int flag = getController().salvar(dispositivo);

					return (flag == 10);
				}
			};

			// JavaFX runs these handlers on the application thread after the task ends; each
			// outcome shows a dialog whose OK button returns to DispositivoPaneDados.
			task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
				@Override
				public void handle(WorkerStateEvent event) {
					if (task.getValue()) {
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO) {
							@Override
							protected void acaoBotaoOk() {
								super.acaoBotaoOk();
								ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new DispositivoPaneDados());
							}
						}).mostrarDialog();
					} else {
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO) {
							@Override
							protected void acaoBotaoOk() {
								super.acaoBotaoOk();
								ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new DispositivoPaneDados());
							}
						}).mostrarDialog();
					}
				}
			});

			task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
				@Override
				public void handle(WorkerStateEvent event) {
					event.getSource().getException().printStackTrace();
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO) {
						@Override
						protected void acaoBotaoOk() {
							super.acaoBotaoOk();
							ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new DispositivoPaneDados());
						}
					}).mostrarDialog();
				}
			});

			// Exceptions thrown in call(), including a NumberFormatException from a numeric field
			// with no digits, arrive here; the stack trace is printed before the error dialog
			// appears.
			task.setOnFailed(new EventHandler<WorkerStateEvent>() {
				@Override
				public void handle(WorkerStateEvent event) {
					event.getSource().getException().printStackTrace();
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO) {
						@Override
						protected void acaoBotaoOk() {
							super.acaoBotaoOk();
							ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new DispositivoPaneDados());
						}
					}).mostrarDialog();
				}
			});

			// The task runs on a plain new thread, so this method continues straight on to show
			// the wait dialog.
			new Thread(task).start();

			ObjetosGlobais.mostrarDialog();
		}
	}

	/**
	 * Returns to DispositivoPaneDados without copying the controls back into the entity.
	 */
	@Override
	protected void opcaoCancelar() {
		ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new DispositivoPaneDados());
	}

	/**
	 * Title, description and breadcrumb depend on isEdicao, which is correct only after
	 * verificaEdicao; the constructor calls verificaEdicao before criarPaneCabecalho.
	 */
	@Override
	protected String getTitulo() {
		return isEdicao ? getString("PELRETRA_EDITAR") + " " + getString("PELRETRA_DISPOSITIVO")
				: getString("PELRETRA_NOVO") + " " + getString("PELRETRA_DISPOSITIVO");
	}

	@Override
	protected String getDescricao() {
		return isEdicao ? getString("PELRETRA_DISPOSITIVO_DESCRICAO_EDITAR")
				: getString("PELRETRA_DISPOSITIVO_DESCRICAO_NOVO");
	}

	@Override
	protected String getBreadCrumb() {
		// Joins three localized labels with " > ", the last being the edit or the new label.
		return getString("PELRETRA_CADASTROS") + " > " + getString("PELRETRA_DISPOSITIVOS")
				+ " > " + (isEdicao ? getString("PELRETRA_EDITAR") : getString("PELRETRA_NOVO"));
	}

	/**
	 * Adds the header into the next paneFormulario row and advances linhaFormulario, so it must
	 * run before paneDados is added.
	 */
	@Override
	protected void criarPaneCabecalho() {
		paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), true);
		paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
	}

	/**
	 * Edit mode only when the record has a positive id, in which case the entity is replaced by
	 * the controller's loaded copy; a null record, or an id that is null, zero or negative, keeps
	 * the passed object in new mode.
	 */
	@Override
	protected void verificaEdicao(DispositivoEntity dado) {
		dispositivo = dado;
		if (dispositivo != null && dispositivo.getId() != null && dispositivo.getId() > 0) {
			isEdicao = true;
			dispositivo = getController().buscarDadosDispositivo(dispositivo);
		}
	}

	@Override
	protected void criarSeparador() {
		// Adds a separator in the next paneFormulario row and advances the row counter.
		paneFormulario.add(ComponentesFactory.criarSeparador(), 0, linhaFormulario++);
	}

	/**
	 * Public accessors for the form controls; the output-2 getters return null when the device
	 * kind did not build those controls.
	 */
	public TextField getTxtNome() {
		return txtNome;
	}

	public TextField getTxtNomeSaidaUm() {
		return txtNomeSaida1;
	}

	public TextField getTxtNomeSaidaDois() {
		return txtNomeSaida2;
	}

	public ComboBox getFormaAcionamentoUm() {
		return cBoxAcionamento1;
	}

	public ComboBox getFormaAcionamentoDois() {
		return cBoxAcionamento2;
	}

	public TextField getTxtTempoAcionamentoUm() {
		return txtTempoAcionamento1;
	}

	public TextField getTxtTempoAcionamentoDois() {
		return txtTempoAcionamento2;
	}

	public TextField getTxtTempoSensorUm() {
		return txtTempoSensor1;
	}

	public TextField getTxtTempoSensorDois() {
		return txtTempoSensor2;
	}

	/**
	 * Reads the field, so in edit mode it reflects the reloaded entity rather than the constructor
	 * argument.
	 */
	public TipoDispositivo getTipoDispositivo() {
		return dispositivo.getTipoDispositivo();
	}

	/**
	 * Delegates to the controller with the current entity.
	 */
	public boolean isXPEFitID() {
		return getController().isXPEFitID(dispositivo);
	}

	/**
	 * Created on the first call, with this pane passed to the controller, and reused by every
	 * later call.
	 */
	private DispositivoController getController() {
		if (dispositivoController == null) {
			dispositivoController = new DispositivoController(this);
		}
		return dispositivoController;
	}

	/**
	 * A DISPENSER selection is written to the entity as ACESSO right away; other choices leave the
	 * entity's function as loaded. The auxiliary combo and label are then shown only when that
	 * function is neither ACESSO nor COLETOR, and the combo is reset to its first item whenever it
	 * is hidden.
	 */
	private void verificaOpcoesFuncao() {
		for (FuncaoDispositivo funcao : FuncaoDispositivo.values()) {
			if (cBoxFuncaoDispositivo.getSelectionModel().getSelectedItem().equals(getString("PELRETRA_" + funcao.name()))
					&& funcao.equals(FuncaoDispositivo.DISPENSER)) {
				dispositivo.setFuncaoDispositivo(FuncaoDispositivo.ACESSO);
			}
		}

		if (dispositivo.getFuncaoDispositivo().equals(FuncaoDispositivo.ACESSO)
				|| dispositivo.getFuncaoDispositivo().equals(FuncaoDispositivo.COLETOR)) {
			cBoxFuncaoDispositivoAux.setVisible(false);
			lblFuncaoDispositivoAux.setVisible(false);
			cBoxFuncaoDispositivoAux.getSelectionModel().selectFirst();
		} else {
			cBoxFuncaoDispositivoAux.setVisible(true);
			lblFuncaoDispositivoAux.setVisible(true);
		}
	}

	/**
	 * Sets the capability flags from type and version. The first chain is exclusive, so a type the
	 * controller treats as two-output is never marked REMOTE nor reaches the SS arrombamento list.
	 */
	private void verificaVersoes() {
		if (getController().isDispositivo2Acionamentos(dispositivo.getTipoDispositivo())) {
			isDispositivoXltXpeXre = true;
		} else if (dispositivo.getTipoDispositivo() == TipoDispositivo.REMOTE) {
			isDispositivoRemote = true;
		} else if (dispositivo.getTipoDispositivo() == TipoDispositivo.SS3530MF_W
				|| dispositivo.getTipoDispositivo() == TipoDispositivo.SS3530MF
				|| dispositivo.getTipoDispositivo() == TipoDispositivo.SS3430MF
				|| dispositivo.getTipoDispositivo() == TipoDispositivo.SS3420MF
				|| dispositivo.getTipoDispositivo() == TipoDispositivo.SS3540MF
				|| dispositivo.getTipoDispositivo() == TipoDispositivo.SS3540MFBIO
				|| dispositivo.getTipoDispositivo() == TipoDispositivo.SS1530
				|| dispositivo.getTipoDispositivo() == TipoDispositivo.SS1530MF
				|| dispositivo.getTipoDispositivo() == TipoDispositivo.SS1530MFBIO) {
			isVersaoArrombamento = true;
		}

		// Two-output devices gain the arrombamento feature from VERSAO_ARROMBAMENTO on.
		if (isDispositivoXltXpeXre && (dispositivo.getVersao() >= Versoes.VERSAO_ARROMBAMENTO.getVersao())) {
			isVersaoArrombamento = true;
		}

		if ((dispositivo.getTipoDispositivo() == TipoDispositivo.XLT1000)
				&& (dispositivo.getVersao() >= Versoes.VERSAO_COLETOR_DISPENSER.getVersao())) {
			isVersaoColetorDispenser = true;
		}

		if ((dispositivo.getTipoDispositivo() == TipoDispositivo.XRE1000)
				&& (dispositivo.getVersao() >= Versoes.VERSAO_CARONA_XRE.getVersao())) {
			isVersaoCaronaXre = true;
		}

		if ((dispositivo.getTipoDispositivo() == TipoDispositivo.XRE1000)
				&& (dispositivo.getVersao() >= Versoes.VERSAO_XRE_PLUS.getVersao())) {
			isXREPlus = true;
		}

		// XPE ID versions fall into two ranges: from VERSAO_XPE_PLUS_ID up to but excluding
		// VERSAO_XPE_FIT_ID sets Plus ID, and from VERSAO_XPE_FIT_ID on sets Fit ID, so at most
		// one is set; lower versions set neither.
		if (dispositivo.getTipoDispositivo() == TipoDispositivo.XPEID) {
			if ((dispositivo.getVersao() >= Versoes.VERSAO_XPE_PLUS_ID.getVersao())
					&& dispositivo.getVersao() < Versoes.VERSAO_XPE_FIT_ID.getVersao()) {
				isVersaoXPEPlusID = true;
			} else if (dispositivo.getVersao() >= Versoes.VERSAO_XPE_FIT_ID.getVersao()) {
				isVersaoXPEFitID = true;
			}
		}

		if (dispositivo.getTipoDispositivo() == TipoDispositivo.XPEBIO) {
			isXPEBio = true;
		}
		
		if (dispositivo.getTipoDispositivo().equals(TipoDispositivo.CT30002PB)) {
			isDispositivoCTPB = true;
		}
	}

	/**
	 * Changes nothing unless isDispositivoXltXpeXre is set. It first mirrors the intertravamento
	 * rule, where any choice other than index 0 resets and disables botoeira; then, for the
	 * arrombamento feature, it resets botoeira and carona choices that use a sensor the
	 * arrombamento selection uses.
	 */
	private void verificaOpcoesArrombamento() {
		if (isDispositivoXltXpeXre) {
			if (cBoxIntertravamento.getSelectionModel().getSelectedIndex() == 0) {
				cBoxBotoeira.setDisable(false);
			} else {
				cBoxBotoeira.getSelectionModel().select(0);
				cBoxBotoeira.setDisable(true);
			}

			// Botoeira and carona are re-enabled here and disabled again below when
			// intertravamento is active or arrombamento uses both sensors, so moving away from
			// SENSOR_UM_E_DOIS unlocks them.
			if (isVersaoArrombamento) {
				cBoxBotoeira.setDisable(false);

				if (isVersaoCaronaXre) {
					cBoxCaronaXre.setDisable(false);
				}

				if (cBoxIntertravamento.getSelectionModel().getSelectedIndex() > 0) {
					cBoxBotoeira.getSelectionModel().select(0);
					cBoxBotoeira.setDisable(true);

					if (isVersaoCaronaXre) {
						cBoxCaronaXre.getSelectionModel().select(0);
						cBoxCaronaXre.setDisable(true);
					}
				}

				// The arrombamento index is converted with getConfiguracao, while botoeira and
				// carona use their options lists. Example: arrombamento SENSOR_UM with botoeira
				// ATIVA_SENSOR_UM resets botoeira to index 0, and SENSOR_UM_E_DOIS resets and
				// disables both botoeira and carona.
				switch (Configuracoes.getConfiguracao(cBoxArrombamento.getSelectionModel().getSelectedIndex())) {
				case SENSOR_UM:
					if (opcoesBotoeira.get(cBoxBotoeira.getSelectionModel().getSelectedIndex()) == Botoeira.ATIVA_SENSOR_UM
							|| opcoesBotoeira.get(cBoxBotoeira.getSelectionModel()
									.getSelectedIndex()) == Botoeira.ATIVA_SENSOR_UM_FECHADURA_DOIS
							|| opcoesBotoeira.get(cBoxBotoeira.getSelectionModel()
									.getSelectedIndex()) == Botoeira.ATIVA_SENSOR_UM_E_DOIS) {
						cBoxBotoeira.getSelectionModel().select(0);
					}

					if (isVersaoCaronaXre && (opcoesCaronaXre
							.get(cBoxCaronaXre.getSelectionModel().getSelectedIndex()) == Configuracoes.SENSOR_UM
							|| opcoesCaronaXre
									.get(cBoxCaronaXre.getSelectionModel()
											.getSelectedIndex()) == Configuracoes.SENSOR_UM_E_DOIS)) {
						cBoxCaronaXre.getSelectionModel().select(0);
					}
					break;
				case SENSOR_DOIS:
					System.out.println("Arrombamento sensor 2");
					if (opcoesBotoeira.get(cBoxBotoeira.getSelectionModel().getSelectedIndex()) == Botoeira.ATIVA_SENSOR_DOIS
							|| opcoesBotoeira.get(cBoxBotoeira.getSelectionModel()
									.getSelectedIndex()) == Botoeira.ATIVA_SENSOR_DOIS_FECHADURA_UM
							|| opcoesBotoeira.get(cBoxBotoeira.getSelectionModel()
									.getSelectedIndex()) == Botoeira.ATIVA_SENSOR_UM_E_DOIS) {
						cBoxBotoeira.getSelectionModel().select(0);
						System.out.println("Muda opcao botoeira");
					}

					if (isVersaoCaronaXre && (opcoesCaronaXre
							.get(cBoxCaronaXre.getSelectionModel().getSelectedIndex()) == Configuracoes.SENSOR_DOIS
							|| opcoesCaronaXre
									.get(cBoxCaronaXre.getSelectionModel()
											.getSelectedIndex()) == Configuracoes.SENSOR_UM_E_DOIS)) {
						cBoxCaronaXre.getSelectionModel().select(0);
					}
					break;
				case SENSOR_UM_E_DOIS:
					System.out.println("Arrombamento nos dois");
					cBoxBotoeira.getSelectionModel().select(0);
					cBoxBotoeira.setDisable(true);

					if (isVersaoCaronaXre) {
						cBoxCaronaXre.getSelectionModel().select(0);
						cBoxCaronaXre.setDisable(true);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Shared by the intertravamento and botoeira handlers and the end of the constructor. An
	 * active intertravamento resets and disables botoeira; the resulting botoeira choice then
	 * decides the rest, forcing intertravamento to index 0 and resetting arrombamento or carona
	 * choices on any sensor the botoeira uses.
	 */
	private void verificaOpcoesIntertravamentoBotoeira() {
		if (cBoxIntertravamento.getSelectionModel().getSelectedIndex() == 0) {
			cBoxBotoeira.setDisable(false);
		} else {
			cBoxBotoeira.getSelectionModel().select(0);
			cBoxBotoeira.setDisable(true);
		}

		if (isVersaoArrombamento) {
			// Arrombamento is re-enabled on every run, undoing the lock set by the
			// ATIVA_SENSOR_UM_E_DOIS case once the botoeira changes.
			cBoxArrombamento.setDisable(false);
		}

		// Reads the selection after the possible reset above, so an active intertravamento leads
		// into whichever case opcoesBotoeira holds at index 0.
		switch (opcoesBotoeira.get(cBoxBotoeira.getSelectionModel().getSelectedIndex())) {
		case NENHUMA_BOTOEIRA:
			cBoxIntertravamento.setDisable(false);

			if (isVersaoCaronaXre) {
				cBoxCaronaXre.setDisable(false);
			}
			break;
		case ATIVA_SENSOR_UM:
		case ATIVA_SENSOR_UM_FECHADURA_DOIS:
			cBoxIntertravamento.getSelectionModel().select(0);
			cBoxIntertravamento.setDisable(true);

			if (isVersaoArrombamento
					&& (opcoesArrombamento
							.get(cBoxArrombamento.getSelectionModel().getSelectedIndex()) == Configuracoes.SENSOR_UM
					|| opcoesArrombamento.get(cBoxArrombamento.getSelectionModel()
							.getSelectedIndex()) == Configuracoes.SENSOR_UM_E_DOIS)) {
				cBoxArrombamento.getSelectionModel().select(0);
			}

			if (isVersaoCaronaXre && (opcoesCaronaXre
					.get(cBoxCaronaXre.getSelectionModel().getSelectedIndex()) == Configuracoes.SENSOR_UM
					|| opcoesCaronaXre
							.get(cBoxCaronaXre.getSelectionModel().getSelectedIndex()) == Configuracoes.SENSOR_UM_E_DOIS)) {
				cBoxCaronaXre.getSelectionModel().select(0);
			}
			break;
		case ATIVA_SENSOR_DOIS:
		case ATIVA_SENSOR_DOIS_FECHADURA_UM:
			cBoxIntertravamento.getSelectionModel().select(0);
			cBoxIntertravamento.setDisable(true);

			if (isVersaoArrombamento
					&& (opcoesArrombamento.get(
							cBoxArrombamento.getSelectionModel().getSelectedIndex()) == Configuracoes.SENSOR_DOIS
					|| opcoesArrombamento.get(cBoxArrombamento.getSelectionModel()
							.getSelectedIndex()) == Configuracoes.SENSOR_UM_E_DOIS)) {
				cBoxArrombamento.getSelectionModel().select(0);
			}

			if (isVersaoCaronaXre && (opcoesCaronaXre
					.get(cBoxCaronaXre.getSelectionModel().getSelectedIndex()) == Configuracoes.SENSOR_DOIS
					|| opcoesCaronaXre
							.get(cBoxCaronaXre.getSelectionModel().getSelectedIndex()) == Configuracoes.SENSOR_UM_E_DOIS)) {
				cBoxCaronaXre.getSelectionModel().select(0);
			}
			break;
		// Both sensors are taken by the botoeira, so arrombamento and carona are reset and
		// disabled; arrombamento is re-enabled at the top of a later run and carona in the
		// NENHUMA_BOTOEIRA case.
		case ATIVA_SENSOR_UM_E_DOIS:
			cBoxIntertravamento.getSelectionModel().select(0);
			cBoxIntertravamento.setDisable(true);

			if (isVersaoArrombamento) {
				cBoxArrombamento.getSelectionModel().select(0);
				cBoxArrombamento.setDisable(true);
			}

			if (isVersaoCaronaXre) {
				cBoxCaronaXre.getSelectionModel().select(0);
				cBoxCaronaXre.setDisable(true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Carona counterpart of verificaOpcoesArrombamento: an active intertravamento resets and
	 * disables carona, then the carona selection resets botoeira and arrombamento choices on the
	 * same sensor, and SENSOR_UM_E_DOIS disables both of them.
	 */
	private void verificaOpcoesCaronaXre() {
		if (cBoxIntertravamento.getSelectionModel().getSelectedIndex() == 0) {
			cBoxCaronaXre.setDisable(false);
		} else {
			cBoxCaronaXre.getSelectionModel().select(0);
			cBoxCaronaXre.setDisable(true);
		}

		// Carona and arrombamento are re-enabled first so that leaving a both-sensors choice
		// unlocks them, and carona is disabled again when intertravamento is active.
		if (isVersaoCaronaXre) {
			cBoxCaronaXre.setDisable(false);

			if (isVersaoArrombamento) {
				cBoxArrombamento.setDisable(false);
			}

			if (cBoxIntertravamento.getSelectionModel().getSelectedIndex() > 0) {
				cBoxCaronaXre.getSelectionModel().select(0);
				cBoxCaronaXre.setDisable(true);
			}

			// Example: carona SENSOR_DOIS with botoeira ATIVA_SENSOR_DOIS_FECHADURA_UM resets
			// botoeira to index 0, and an arrombamento on SENSOR_DOIS or SENSOR_UM_E_DOIS goes
			// back to index 0.
			switch (Configuracoes.getConfiguracao(cBoxCaronaXre.getSelectionModel().getSelectedIndex())) {
			case SENSOR_UM:
				System.out.println("Carona sensor 1");
				if (opcoesBotoeira.get(cBoxBotoeira.getSelectionModel().getSelectedIndex()) == Botoeira.ATIVA_SENSOR_UM
						|| opcoesBotoeira.get(
								cBoxBotoeira.getSelectionModel().getSelectedIndex()) == Botoeira.ATIVA_SENSOR_UM_FECHADURA_DOIS
						|| opcoesBotoeira.get(
								cBoxBotoeira.getSelectionModel().getSelectedIndex()) == Botoeira.ATIVA_SENSOR_UM_E_DOIS) {
					cBoxBotoeira.getSelectionModel().select(0);
				}

				if (isVersaoArrombamento && (opcoesArrombamento
						.get(cBoxArrombamento.getSelectionModel().getSelectedIndex()) == Configuracoes.SENSOR_UM
						|| opcoesArrombamento.get(cBoxArrombamento.getSelectionModel()
								.getSelectedIndex()) == Configuracoes.SENSOR_UM_E_DOIS)) {
					cBoxArrombamento.getSelectionModel().select(0);
				}
				break;
			case SENSOR_DOIS:
				System.out.println("Carona sensor 2");
				if (opcoesBotoeira.get(cBoxBotoeira.getSelectionModel().getSelectedIndex()) == Botoeira.ATIVA_SENSOR_DOIS
						|| opcoesBotoeira.get(
								cBoxBotoeira.getSelectionModel().getSelectedIndex()) == Botoeira.ATIVA_SENSOR_DOIS_FECHADURA_UM
						|| opcoesBotoeira.get(
								cBoxBotoeira.getSelectionModel().getSelectedIndex()) == Botoeira.ATIVA_SENSOR_UM_E_DOIS) {
					cBoxBotoeira.getSelectionModel().select(0);
					System.out.println("Muda opcao botoeira");
				}

				if (isVersaoArrombamento && (opcoesArrombamento
						.get(cBoxArrombamento.getSelectionModel().getSelectedIndex()) == Configuracoes.SENSOR_DOIS
						|| opcoesArrombamento.get(cBoxArrombamento.getSelectionModel()
								.getSelectedIndex()) == Configuracoes.SENSOR_UM_E_DOIS)) {
					cBoxArrombamento.getSelectionModel().select(0);
				}
				break;
			case SENSOR_UM_E_DOIS:
				System.out.println("Carona nos dois");
				cBoxBotoeira.getSelectionModel().select(0);
				cBoxBotoeira.setDisable(true);

				if (isVersaoArrombamento) {
					cBoxArrombamento.getSelectionModel().select(0);
					cBoxArrombamento.setDisable(true);
				}
				break;
			default:
				break;
			}
		}
	}
}
