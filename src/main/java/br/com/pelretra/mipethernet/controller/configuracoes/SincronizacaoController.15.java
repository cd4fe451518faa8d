package br.com.pelretra.mipethernet.controller.configuracoes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.InfoSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;

/**
 * Runs the full send synchronisation on a background thread and reports the outcome through modal
 * dialogs and the sync flags in ObjetosGlobais.
 */
public class SincronizacaoController extends BaseController<TempoArquivoEntity> {

	private ModalDialog modalSincronizacao;

	private Task<Integer> tarefaSincronismo;

	/**
	 * Envia todas as informacoes para o dispositivo
	 * 
	 * @param conexao
	 */
	public void enviar(ConexaoEntity conexao) {
		// The cancel flag starts from the connection's cancelled-command state, so a cancel
		// already pending makes every step below return 11 before it sends anything.
		ObjetosGlobais.setCancelarOperacao(ObjetosGlobais.getConexao().isComandoCancelado());
		modalSincronizacao = new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SINCRONISMO);
		ObjetosGlobais.setModalDialog(modalSincronizacao);
		armazenarInformacoesConexao(conexao);
		// call() runs on the thread started below. The succeeded, cancelled and failed handlers
		// run on the JavaFX thread, so they are the place where dialogs are shown.
		tarefaSincronismo = new Task<Integer>() {
			@Override
			protected Integer call() throws Exception {
				ObjetosGlobais.setSincronizando(true);
				return verificaSincronismo(conexao, true);
			}
		};
		// Maps the numeric result to a dialog. 10 means success. 133 is the cancel result and
		// always shows the cancel message. 140 still counts as synchronised. 141 to 146 and 151
		// are the per-step failures returned by sincronizarEnvioInformacoes. Any unlisted code
		// shows the generic error.
		tarefaSincronismo.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				ObjetosGlobais.setSincronizando(false);
				ObjetosGlobais.setCancelarOperacao(false);
				ObjetosGlobais.setEnviandoComando(false);
				int retorno = tarefaSincronismo.getValue();
				// Turns event sending back on. It was switched off at the start of the send, and
				// all three handlers restore it.
				MIPEthernet.configurarEnvioEvento(true, ObjetosGlobais.getConexao());
				switch(retorno) {
					case 10:
						modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.FINALIZADO);
						ObjetosGlobais.setSincronizado(true);
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO, StringsSistema.getString("PELRETRA_MENSAGEM_SINCRONIZACAO_SUCESSO"))).mostrarDialog();
						break;
					case 11:
					case 134:
						ObjetosGlobais.setSincronizado(false);
						// On most error codes, a cancel requested during the run replaces the
						// specific failure text with the cancel confirmation.
						if (ObjetosGlobais.isCancelarOperacao()) {
							ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO"))).mostrarDialog();
						} else {
							ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
						}
						break;
					case 131:
						ObjetosGlobais.setSincronizado(false);
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, ObjetosGlobais.isCancelarOperacao() ? StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO") : StringsSistema.getString("PELRETRA_TIMEOUT"))).mostrarDialog();
						break;
					case 133:
						ObjetosGlobais.setSincronizado(false);
						// Here the cancel flag is cleared before the dialog, unlike the other
						// branches, which leave it for the reset after the switch.
						ObjetosGlobais.setCancelarOperacao(false);
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO"))).mostrarDialog();
						break;
					case 136:
						ObjetosGlobais.setSincronizado(false);
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, ObjetosGlobais.isCancelarOperacao() ? StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO") : StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO"))).mostrarDialog();
						break;
					case 140:
						modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.FINALIZADO);
						ObjetosGlobais.setSincronizado(true);
						if (ObjetosGlobais.isCancelarOperacao()) {
							ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO"))).mostrarDialog();
						} else {
							ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO, StringsSistema.getString("PELRETRA_MENSAGEM_SINCRONIZACAO_JA_SINCRONIZADO"))).mostrarDialog();
						}
						break;
					case 141:
						ObjetosGlobais.setSincronizado(false);
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, ObjetosGlobais.isCancelarOperacao() ? StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO") : StringsSistema.getString("PELRETRA_FALHA_CONFIGURACOES"))).mostrarDialog();
						break;
					case 142:
						ObjetosGlobais.setSincronizado(false);
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, ObjetosGlobais.isCancelarOperacao() ? StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO") : StringsSistema.getString("PELRETRA_FALHA_DISPOSITIVOS"))).mostrarDialog();
						break;
					case 143:
						ObjetosGlobais.setSincronizado(false);
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, ObjetosGlobais.isCancelarOperacao() ? StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO") : StringsSistema.getString("PELRETRA_FALHA_USUARIOS"))).mostrarDialog();
						break;
					case 144:
						ObjetosGlobais.setSincronizado(false);
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, ObjetosGlobais.isCancelarOperacao() ? StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO") : StringsSistema.getString("PELRETRA_FALHA_CHAVEIROS"))).mostrarDialog();
						break;
					case 145:
						ObjetosGlobais.setSincronizado(false);
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, ObjetosGlobais.isCancelarOperacao() ? StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO") : StringsSistema.getString("PELRETRA_FALHA_CONTROLES"))).mostrarDialog();
						break;
					case 146:
						ObjetosGlobais.setSincronizado(false);
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, ObjetosGlobais.isCancelarOperacao() ? StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO") : StringsSistema.getString("PELRETRA_FALHA_TEMPLATES"))).mostrarDialog();
						break;
					case 151:
						ObjetosGlobais.setSincronizado(false);
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, ObjetosGlobais.isCancelarOperacao() ? StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO") : StringsSistema.getString("PELRETRA_FALHA_FACES"))).mostrarDialog();
						break;
					default:
						ObjetosGlobais.setSincronizado(false);
						if (ObjetosGlobais.isCancelarOperacao()) {
							ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO"))).mostrarDialog();
						} else {
							ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
						}
						break;
				}
				ObjetosGlobais.setSincronizando(false);
				// Monitoring is re-enabled only after the result has been handled. This clean-up
				// is repeated in the cancelled and failed handlers, so every end state leaves the
				// app in the same idle state.
				ObjetosGlobais.ativaMonitoramentos(conexao);
				ObjetosGlobais.setCancelarOperacao(false);
				ObjetosGlobais.getViewPrincipal().verificaBotoesAcionamento();
			}
		});

		// Cleans up when the task is cancelled. It mirrors onFailed: the progress modal is closed,
		// the flags are reset and a generic error is shown.
		tarefaSincronismo.setOnCancelled(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				MIPEthernet.configurarEnvioEvento(true, ObjetosGlobais.getConexao());
				ObjetosGlobais.fecharModalDialog();
				event.getSource().getException().printStackTrace();
				ObjetosGlobais.setSincronizado(false);
				ObjetosGlobais.setSincronizando(false);
				ObjetosGlobais.setEnviandoComando(false);
				ObjetosGlobais.ativaMonitoramentos(conexao);
				ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
				ObjetosGlobais.setCancelarOperacao(false);
			}
		});

		tarefaSincronismo.setOnFailed(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				MIPEthernet.configurarEnvioEvento(true, ObjetosGlobais.getConexao());
				ObjetosGlobais.fecharModalDialog();
				event.getSource().getException().printStackTrace();
				ObjetosGlobais.setCancelarOperacao(false);
				ObjetosGlobais.setSincronizado(false);
				ObjetosGlobais.setSincronizando(false);
				ObjetosGlobais.setEnviandoComando(false);
				ObjetosGlobais.ativaMonitoramentos(conexao);
				ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
			}
		});
		// The progress modal is shown before the thread starts, because the steps read its status
		// from the first check onward.
		ObjetosGlobais.mostrarDialog();
		Thread tTask = new Thread(tarefaSincronismo);
		tTask.start();
	}

	/**
	 * Executa Sincronismo de envio
	 *
	 * @param conexao
	 * @param qtdRegistrosSGA
	 *
	 * @return
	 */
	private int sincronizarEnvioInformacoes(ConexaoEntity conexao, InfoSistema qtdRegistrosSGA) {
		ModalDialog.Sincronizacao sincronizacao = ModalDialog.Sincronizacao.CONFIGURACOES;
		ObjetosGlobais.setMensagem("0");

		boolean continua = true;

		ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(4);
		// Device event sending stays off for the whole transfer. Every return path relies on the
		// task handlers to turn it back on.
		MIPEthernet.configurarEnvioEvento(false, ObjetosGlobais.getConexao());

		//Inicio ENVIO de Configuracao
		if (continua) {
			try { Thread.sleep(10); } catch(InterruptedException ex) {}
			if (modalSincronizacao.getStatus() == ModalDialog.StatusSincronizacao.EXECUTANDO && ObjetosGlobais.isCancelarOperacao() == false) {
				System.out.println("Inicio Envio Configuracao");
				modalSincronizacao.alterarSincronismo(sincronizacao);
				int retorno = executaEnvioConfiguracao(conexao);
				if (retorno == 10) {
					modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.FINALIZADO);
				} else if (133 == retorno) {
					continua = false;
					modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.CANCELADO);
					return retorno;
				} else {
					continua = false;
					modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.ERRO);
					return 141;
				}
			} else if(ObjetosGlobais.isCancelarOperacao()){
				return 11;
			}
		}

		//Inicio ENVIO de Dispositivos
		if (continua) {
			try { Thread.sleep(10); } catch(InterruptedException ex) {}
			if (modalSincronizacao.getStatus() == ModalDialog.StatusSincronizacao.EXECUTANDO && ObjetosGlobais.isCancelarOperacao() == false) {
				System.out.println("Inicio ENVIO Dispositivos");
				modalSincronizacao.alterarSincronismo(ModalDialog.Sincronizacao.DISPOSITIVOS);
				int retorno = enviarDadosDispositivos(conexao, qtdRegistrosSGA.getIdDispositivo());
				if (retorno == 10) {
					modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.FINALIZADO);
				} else {
					continua = false;
					modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.ERRO);
					return 142;
				}
			} else if(ObjetosGlobais.isCancelarOperacao()){
				return 11;
			}
		}

		//Inicio ENVIO de Usuarios
		if (continua) {
			// The previous step left the modal FINALIZADO, so it is set back to EXECUTANDO here;
			// otherwise the status check below would skip this step.
			modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.EXECUTANDO);
			try { Thread.sleep(10); } catch(InterruptedException ex) {}
			if (modalSincronizacao.getStatus() == ModalDialog.StatusSincronizacao.EXECUTANDO && ObjetosGlobais.isCancelarOperacao() == false) {
				System.out.println("Inicio ENVIO Usuarios");
				modalSincronizacao.alterarSincronismo(ModalDialog.Sincronizacao.USUARIOS);
				int retorno = enviarDadosUsuarios(conexao, qtdRegistrosSGA.getIdUsuario(), qtdRegistrosSGA.getIdUsuarioVisitante());
				if (retorno == 10) {
					modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.FINALIZADO);
				} else {
					continua = false;
					modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.ERRO);
					return 143;
				}
			} else if(ObjetosGlobais.isCancelarOperacao()){
				return 11;
			}
		}

		//Inicio ENVIO de Chaveiros
		if (continua) {
			modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.EXECUTANDO);
			try { Thread.sleep(10); } catch(InterruptedException ex) {}
			if (modalSincronizacao.getStatus() == ModalDialog.StatusSincronizacao.EXECUTANDO && ObjetosGlobais.isCancelarOperacao() == false) {
				System.out.println("Inicio ENVIO Chaveiros");
				modalSincronizacao.alterarSincronismo(ModalDialog.Sincronizacao.CHAVEIROS);
				int retorno = enviarDadosChaveiroTAG(conexao, qtdRegistrosSGA.getIdChaveiro(), qtdRegistrosSGA.getIdChaveiroVisitante());
				if (retorno == 10) {
					modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.FINALIZADO);
				} else {
					continua = false;
					modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.ERRO);
					return 144;
				}
			} else if(ObjetosGlobais.isCancelarOperacao()){
				return 11;
			}
		}

		//Inicio ENVIO de Controles
		if (continua) {
			modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.EXECUTANDO);
			try { Thread.sleep(10); } catch(InterruptedException ex) {}
			if (modalSincronizacao.getStatus() == ModalDialog.StatusSincronizacao.EXECUTANDO && ObjetosGlobais.isCancelarOperacao() == false) {
				System.out.println("Inicio ENVIO Controles");
				modalSincronizacao.alterarSincronismo(ModalDialog.Sincronizacao.CONTROLES);
				int retorno = enviarDadosControleRF(conexao, qtdRegistrosSGA.getIdControle(), qtdRegistrosSGA.getIdControleVisitante());
				if (retorno == 10) {
					modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.FINALIZADO);
				} else {
					continua = false;
					modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.ERRO);
					return 145;
				}
			} else if(ObjetosGlobais.isCancelarOperacao()){
				return 11;
			}
		}

		//Inicio ENVIO de Templates Biometricos
		if (continua) {
			modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.EXECUTANDO);
			try { Thread.sleep(10); } catch(InterruptedException ex) {}
			if (modalSincronizacao.getStatus() == ModalDialog.StatusSincronizacao.EXECUTANDO && ObjetosGlobais.isCancelarOperacao() == false) {
				System.out.println("Inicio ENVIO Templates");
				modalSincronizacao.alterarSincronismo(ModalDialog.Sincronizacao.TEMPLATES);
				int retorno = enviarDadosTemplate(conexao, qtdRegistrosSGA.getIdTemplate());
				if (retorno == 10) {
					modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.FINALIZADO);
				} else {
					continua = false;
					modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.ERRO);
					return 146;
				}
			} else if(ObjetosGlobais.isCancelarOperacao()){
				return 11;
			}
		}

		//Inicio ENVIO de Faces
		if (continua) {
			modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.EXECUTANDO);
			try { Thread.sleep(200); } catch(InterruptedException ex) {}
			if (modalSincronizacao.getStatus() == ModalDialog.StatusSincronizacao.EXECUTANDO && ObjetosGlobais.isCancelarOperacao() == false) {
				System.out.println("Inicio ENVIO Faces");
				modalSincronizacao.alterarSincronismo(ModalDialog.Sincronizacao.FACES);
				int retorno = enviarDadosFace(conexao, qtdRegistrosSGA.getIdFace());
				if (retorno == 10) {
					modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.FINALIZADO);
				} else {
					continua = false;
					modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.ERRO);
					return 151;
				}
			} else if(ObjetosGlobais.isCancelarOperacao()){
				return 11;
			}
		}
		// Steps skipped because the modal was not executing still end in 10 here.
		return 10;
	}

	/**
	 * Etapa de envio de configuracao; atualmente sempre retorna sucesso
	 *
	 * @param conexao
	 *
	 * @return
	 */
	private int executaEnvioConfiguracao(ConexaoEntity conexao) {
	    System.out.println("Entrou Sincronismo Configuracoes");
		int sincConfiguracao = 10;
		return sincConfiguracao;
	}

	/**
	 * Envia dados do condominio para o dispositivo
	 * @param conexao
	 * @return
	 */
	public int enviarDadosCondominio(ConexaoEntity conexao) {
		int retorno = 10;
		if(ObjetosGlobais.getConexao(conexao) == null){
			System.out.println("Falha: conexao é null");
			return 11;
		}
		CondominioEntity condominio = ObjetosGlobais.getConexao(conexao).getCondominio();
		if (condominio == null) {
			return 11;
		}
		// The local id is kept here because the entity is sent with id 1 and only gets its own id
		// back after a successful send.
		long condominioIdAux = condominio.getId();
		condominio = this.getCondominioService().buscarPorId(condominio);
		if(condominio != null){
			condominio.setId(1L);
			conexao.getComunicacaoEstado().setEstado(4);
			condominio = (CondominioEntity) MIPEthernet.editarCondominio(condominio, conexao);
			// A cancel raised while the device call was running turns even a device result of 10
			// into 11.
			if (condominio.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
				System.out.println("Sincronismo - Configuracao - Dados condiminio - Retorno SUCESSO");
				condominio.setId(condominioIdAux);
			} else {
				System.out.println(condominio.getRetorno());
				retorno = 11;
			}
		}
		return retorno;
	}

}
