/*
 * A notification dialog built on BaseDialog that closes itself after a fixed display time, on any
 * click, or on Enter or Escape. Showing it sets the display flag, starts a five-second
 * PauseTransition and installs the key and mouse handlers on the dialog pane. Every close path
 * ends in fecharDialog, which clears the flag, stops and drops the timer, then hides and closes
 * the dialog.
 */
package br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.old;

import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.BaseDialog;

import javafx.animation.PauseTransition;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.util.Duration;

/**
 * Esta classe monta a estrutura de uma tela de notificacao para as telas do sistema.
 */
public class NotificacaoDialogOld extends BaseDialog {

	/**
	 * Each type pairs an icon resource path with a CSS style class name.
	 */
	public enum TipoNotificacao {
		NOTIFICACAO_SUCESSO(ICONE_SUCESSO, CLASSE_SUCESSO), 
		NOTIFICACAO_ALERTA(ICONE_ALERTA, CLASSE_ALERTA), 
		NOTIFICACAO_INFORMACAO(ICONE_INFORMACAO, CLASSE_INFORMACAO), 
		NOTIFICACAO_ERRO(ICONE_ERRO, CLASSE_ERRO);

		private final String icone;
		private final String classe;

		private TipoNotificacao(String icone, String classe) {
			this.icone = icone;
			this.classe = classe;
		}

		private String getIcone() {
			return icone;
		}

		private String getClasse() {
			return classe;
		}
	}

	/**
	 * True from mostrarDialog until fecharDialog; the timer callback tests it to know whether the
	 * notification is still open.
	 */
	private boolean isExibindoNotificacao;

	private Duration tempoExibicao = Duration.seconds(5);

	private PauseTransition contagemTempoExibicao;

	private ImageView iconeNotificacao;


	private static final String ICONE_SUCESSO = "/imagens/icone-sucesso.png";

	private static final String ICONE_ALERTA = "/imagens/icone-alerta.png";

	private static final String ICONE_INFORMACAO = "/imagens/icone-informacao.png";

	private static final String ICONE_ERRO = "/imagens/icone-erro.png";

	private static final String CLASSE_SUCESSO = "pelretra-notificacao-sucesso";

	private static final String CLASSE_ALERTA = "pelretra-notificacao-alerta";

	private static final String CLASSE_INFORMACAO = "pelretra-notificacao-informacao";

	private static final String CLASSE_ERRO = "pelretra-notificacao-erro";

	private static final String CLASSE_NOTIFICACAO_TEXTO = "pelretra-notificacao-texto";

	public NotificacaoDialogOld(Stage node, TipoNotificacao tipoNotificacao) {
		this(node, tipoNotificacao, "");
	}

	public NotificacaoDialogOld(Stage node, TipoNotificacao tipoNotificacao, String mensagem) {
		super(node);
	}

	/**
	 * Each call builds a new transition, and the reference is kept so that pausaContagemTempo can
	 * stop it early.
	 */
	private void iniciaContagemTempo() {
		contagemTempoExibicao = new PauseTransition(tempoExibicao);
		contagemTempoExibicao.setOnFinished(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent sleepEvent) {
				// acaoBotaoOk ends in pausaContagemTempo, which clears the flag, so the body runs
				// once and the loop ends. If the callback fires after a click or key has already
				// closed the dialog, the flag is false and nothing runs.
				while(isExibindoNotificacao){
					acaoBotaoOk();
				}
			}
		});

		contagemTempoExibicao.play();
	}

	/**
	 * Works even when no timer exists, because the null check skips stop. Dropping the reference
	 * makes the next mostrarDialog build a fresh transition.
	 */
	private void pausaContagemTempo() {
		isExibindoNotificacao = false;

		if (contagemTempoExibicao != null) {
			contagemTempoExibicao.stop();
		}

		contagemTempoExibicao = null;
	}

	@Override
	protected void setTitulo(String titulo) {
		paneTitulo = ComponentesFactory.adicionarTitulo(titulo, Pos.TOP_RIGHT, HPos.RIGHT);
		paneTitulo.getStyleClass().addAll(ComponentesFactory.Estilo.NOTIFICACAO_TEXTO.getClasse());
	}

	protected void adicionarBotoes(BaseDialog.TipoBotoes... botoes) {
		// Notificacao nao possui botoes
	}

	@Override
	protected void setOwner(Stage node) {
		dialog.initOwner(node);
	}

	@Override
	protected void acaoBotaoOk() {
		fecharDialog();
	}

	@Override
	protected void acaoBotaoCancelar() {
		acaoBotaoOk();
	}

	@Override
	public void mostrarDialog() {
		// The flag is set before the timer starts so the callback sees the dialog as open. The
		// timer starts just before show, so the five seconds count from about when the dialog
		// appears.
		isExibindoNotificacao = true;
		acaoTempoEClick();
		dialog.show();
	}

	@Override
	public void fecharDialog() {
		pausaContagemTempo();
		dialog.hide();
		dialog.close();
	}

	private void acaoTempoEClick() {

		iniciaContagemTempo();

		paneDialog.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent tecla) {

				// Enter and Escape both end in fecharDialog, because cancel delegates to OK; every
				// other key is ignored.
				switch (tecla.getCode()) {
	
				case ENTER:
					acaoBotaoOk();
					break;
				case ESCAPE:
					acaoBotaoCancelar();
					break;
				default:
					break;
				}
			}
		});

		paneDialog.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				acaoBotaoOk();
			}
		});
	}
}
