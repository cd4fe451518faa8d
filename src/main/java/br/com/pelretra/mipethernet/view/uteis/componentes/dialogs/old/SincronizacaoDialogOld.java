/*
 * Shows a progress dialog while a synchronization runs, polling a global progress value and
 * closing itself once the run leaves the EXECUTANDO state. mostrarDialog starts a background task
 * that reads ObjetosGlobais.getMensagem every 50 ms into the bound progress bar. The volatile
 * status field, changed by the cancel button or by setStatus from another thread, is what ends
 * that loop. The sincroniza flags and recursoSincronizacao decide which icon each resource pane
 * gets: success when the resource is not synchronized, a spinner or an error icon for the resource
 * in progress, and the start icon for the rest. barraProgresso must be supplied through
 * setBarraProgresso before mostrarDialog, because the task's progress is bound to it.
 */
package br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.old;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.BaseDialog;

import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

public class SincronizacaoDialogOld extends BaseDialog {

	public enum StatusSincronizacao {
		EXECUTANDO, CANCELADO, FINALIZADO, ERRO;
	}

	public enum Sincronizacao {
		DISPOSITIVOS, CONFIGURACOES, USUARIOS, CHAVEIROS, CONTROLES, TEMPLATES;
	}

	/**
	 * Read by the polling task on its own thread and written from the FX thread or by callers,
	 * hence volatile; any value other than EXECUTANDO stops the task.
	 */
	private volatile StatusSincronizacao status = StatusSincronizacao.EXECUTANDO;

	private ProgressBar barraProgresso;

	private ProgressIndicator progressoSincronizacao;

	/**
	 * The resource currently being synchronized, which is the only one that can show the spinner
	 * or the error icon.
	 */
	private Sincronizacao recursoSincronizacao = Sincronizacao.CONFIGURACOES;

	private boolean sincronizaConfiguracao;
	private boolean sincronizaDispositivo;
	private boolean sincronizaUsuario;
	private boolean sincronizaChaveiro;
	private boolean sincronizaControle;
	private boolean sincronizaBiometria;
	private boolean mostraBotaoOk = false;
	private boolean mostraBotaoCancelar = true;
	private Task<Void> task;
	private static final String ICONE_SUCESSO = "/imagens/icone-sincronismo-sucesso.png";
	private static final String ICONE_ERRO = "/imagens/icone-sincronismo-erro.png";
	private static final String ICONE_DEFAULT = "/imagens/icone-sincronismo-inicio.png";

	private GridPane paneImagemConfiguracao;
	private GridPane paneImagemDispositivo;
	private GridPane paneImagemUsuario;
	private GridPane paneImagemChaveiro;
	private GridPane paneImagemControle;
	private GridPane paneImagemBiometria;

	public SincronizacaoDialogOld(Stage node, boolean sincronizaConfiguracao, boolean sincronizaDispositivo,
			boolean sincronizaUsuario, boolean sincronizaChaveiro, boolean sincronizaControle,
			boolean sincronizaBiometria, Sincronizacao recursoSincronizacao) {
		super(node);
		this.sincronizaConfiguracao = sincronizaConfiguracao;
		this.sincronizaDispositivo = sincronizaDispositivo;
		this.sincronizaUsuario = sincronizaUsuario;
		this.sincronizaChaveiro = sincronizaChaveiro;
		this.sincronizaControle = sincronizaControle;
		this.sincronizaBiometria = sincronizaBiometria;
		this.recursoSincronizacao = recursoSincronizacao;
	}

	@Override
	protected void setTitulo(String titulo) {
		paneTitulo = ComponentesFactory.adicionarTitulo(titulo);
	}

	protected void adicionarBotoes(TipoBotoes... botoes) {
		paneBotoes = ComponentesFactory.criarPaneHorizontal();
		// Items are centered here, and because alteraBotao replaces the pane's contents, only the
		// last button in the arguments stays visible; for example, (BOTAO_OK, BOTAO_CANCELAR)
		// leaves only Cancel.
		paneBotoes.setAlignment(Pos.BASELINE_CENTER);

		for (final TipoBotoes botao : botoes) {

			switch (botao) {

			case BOTAO_OK:
				btnSalvar = ComponentesFactory
						.criarBotaoPrimarioDialog(StringsSistema.getString("PELRETRA_BOTAO_OK"));
				btnSalvar.getStyleClass().add(ComponentesFactory.Estilo.BOTAO_DIALOG_PRIMARIO.getClasse());
				btnSalvar.setOnMouseClicked(new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						acaoBotaoOk();
					}
				});
				alteraBotao(btnSalvar);
				break;

			case BOTAO_CANCELAR:
				btnCancelar = ComponentesFactory
						.criarBotaoSecundarioDialog(StringsSistema.getString("PELRETRA_BOTAO_CANCELAR"));
				btnCancelar.setOnMouseClicked(new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						acaoBotaoCancelar();
					}
				});
				alteraBotao(btnCancelar);

				break;
			}
		}

		paneBotoes.getStyleClass().add(ComponentesFactory.Estilo.DIALOG_BOTOES.getClasse());
		paneDialog.setBottom(paneBotoes);
	}

	@Override
	protected void setOwner(Stage node) {
		dialog.initOwner(node);
	}

	@Override
	protected void acaoBotaoOk() {
		// Closes the dialog without touching status, so a polling task still in EXECUTANDO keeps
		// running until something else changes the status.
		dialog.close();
	}

	@Override
	protected void acaoBotaoCancelar() {
		// Only flips the status; the dialog closes later, when the polling task sees the change,
		// finishes and its success handler runs.
		status = StatusSincronizacao.CANCELADO;
	}

	@Override
	public void mostrarDialog() {
		// The task and its binding are set up before the stage is shown, so the bar already tracks
		// progress when it appears.
		ativarBarraProgesso();
		dialog.show();
	}

	@Override
	public void fecharDialog() {
		dialog.hide();
		dialog.close();
	}

	private void ativarBarraProgesso() {
		task = new Task<Void>() {

			@Override
			public Void call() throws InterruptedException {
				while (status == StatusSincronizacao.EXECUTANDO) {
					// The global value is read as a percentage out of 100, so a value of 40 puts
					// the bar at 0.4.
					updateProgress(Integer.valueOf(ObjetosGlobais.getMensagem()), 100);
					// Sleeping 50 ms between reads limits the loop to about twenty updates a
					// second.
					Thread.sleep(50);
					System.out.println("status:" + status);
				}
				return null;
			}
		};
		// The success handler runs on the FX thread, and its lone default branch closes the dialog
		// whatever the final status is, whether cancelled, finished or an error.
		task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(final WorkerStateEvent event) {
				switch (status) {
				default:
					fecharDialog();
					break;
				}
			}
		});

		barraProgresso.progressProperty().bind(task.progressProperty());
		// This thread is not a daemon, so the task keeps running until the status leaves
		// EXECUTANDO.
		new Thread(task).start();
	}

	public Sincronizacao getRecursoSincronizacao() {
		return recursoSincronizacao;
	}

	public void setRecursoSincronizacao(Sincronizacao recursoSincronizacao) {
		this.recursoSincronizacao = recursoSincronizacao;
	}

	public StatusSincronizacao getStatus() {
		return status;
	}

	public void setStatus(StatusSincronizacao status) {
		this.status = status;
	}

	public ProgressBar getBarraProgresso() {
		return barraProgresso;
	}

	public void setBarraProgresso(ProgressBar barraProgresso) {
		this.barraProgresso = barraProgresso;
	}

	public boolean isSincronizaConfiguracao() {
		return sincronizaConfiguracao;
	}

	public void setSincronizaConfiguracao(boolean sincronizaConfiguracao) {
		this.sincronizaConfiguracao = sincronizaConfiguracao;
	}

	public boolean isSincronizaDispositivo() {
		return sincronizaDispositivo;
	}

	public void setSincronizaDispositivo(boolean sincronizaDispositivo) {
		this.sincronizaDispositivo = sincronizaDispositivo;
	}

	public boolean isSincronizaUsuario() {
		return sincronizaUsuario;
	}

	public void setSincronizaUsuario(boolean sincronizaUsuario) {
		this.sincronizaUsuario = sincronizaUsuario;
	}

	public boolean isSincronizaChaveiro() {
		return sincronizaChaveiro;
	}

	public void setSincronizaChaveiro(boolean sincronizaChaveiro) {
		this.sincronizaChaveiro = sincronizaChaveiro;
	}

	public boolean isSincronizaControle() {
		return sincronizaControle;
	}

	public void setSincronizaControle(boolean sincronizaControle) {
		this.sincronizaControle = sincronizaControle;
	}

	public boolean isSincronizaBiometria() {
		return sincronizaBiometria;
	}

	public void setSincronizaBiometria(boolean sincronizaBiometria) {
		this.sincronizaBiometria = sincronizaBiometria;
	}

	public Task<Void> getTask() {
		return task;
	}

	public void setTask(Task<Void> task) {
		this.task = task;
	}

	private void configuraImagensSincronismo() {
		// Builds a new pane for each of the six resources and lets verificaImagemSincronismo pick
		// its icon from that resource's flag.
		for (Sincronizacao opcoesSincronizacao : Sincronizacao.values()) {
			switch (opcoesSincronizacao) {
			case CONFIGURACOES:
				paneImagemConfiguracao = new GridPane();
				verificaImagemSincronismo(paneImagemConfiguracao, isSincronizaConfiguracao(),
						Sincronizacao.CONFIGURACOES);
				break;

			case DISPOSITIVOS:
				paneImagemDispositivo = new GridPane();
				verificaImagemSincronismo(paneImagemDispositivo, isSincronizaDispositivo(), Sincronizacao.DISPOSITIVOS);
				break;

			case USUARIOS:
				paneImagemUsuario = new GridPane();
				verificaImagemSincronismo(paneImagemUsuario, isSincronizaUsuario(), Sincronizacao.USUARIOS);
				break;

			case CHAVEIROS:
				paneImagemChaveiro = new GridPane();
				verificaImagemSincronismo(paneImagemChaveiro, isSincronizaChaveiro(), Sincronizacao.CHAVEIROS);
				break;

			case CONTROLES:
				paneImagemControle = new GridPane();
				verificaImagemSincronismo(paneImagemControle, isSincronizaControle(), Sincronizacao.CONTROLES);
				break;

			case TEMPLATES:
				paneImagemBiometria = new GridPane();
				verificaImagemSincronismo(paneImagemBiometria, isSincronizaBiometria(), Sincronizacao.TEMPLATES);
				break;
			}

		}

	}

	private void verificaImagemSincronismo(GridPane pane, boolean sincroniza, Sincronizacao tipoSincronizacao) {

		// A resource that is not part of this run shows the success icon.
		if (!sincroniza) {
			ComponentesFactory.criarImagemIcone(pane, ICONE_SUCESSO, ComponentesFactory.Estilo.ICONE_SUCESSO);
		} else {
			if (recursoSincronizacao.equals(tipoSincronizacao)) {

				// For the current resource, EXECUTANDO shows a spinner and ERRO or CANCELADO shows
				// the error icon; FINALIZADO adds nothing to the pane.
				if (status.equals(StatusSincronizacao.EXECUTANDO)) {
					progressoSincronizacao = new ProgressIndicator();
					pane.add(progressoSincronizacao, 0, 0);
				} else if (status.equals(StatusSincronizacao.ERRO) || status.equals(StatusSincronizacao.CANCELADO)) {
					ComponentesFactory.criarImagemIcone(pane, ICONE_ERRO, ComponentesFactory.Estilo.ICONE_ERRO);
				}

			} else {
				// Resources that are selected but not yet reached keep the start icon.
				ComponentesFactory.criarImagemIcone(pane, ICONE_DEFAULT, ComponentesFactory.Estilo.ICONE_DEFAULT);
			}
		}
	}

	private void alteraBotao(Button botao) {
		// The pane is cleared before each add, so it holds at most one button.
		paneBotoes.getChildren().clear();
		paneBotoes.getChildren().add(botao);
	}
}
