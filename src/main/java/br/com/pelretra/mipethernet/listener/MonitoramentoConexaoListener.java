/*
 * Runs a watchdog for one device connection on a background Timer, firing every 6 s. Each tick
 * reads how long ago the connection last interacted. It then either sends a keep-alive or an
 * event-enable command, counts failures, or tries to reconnect. All state is static, so counters
 * and flags carry over between ticks. When a failure finds the counter already at three, the
 * connection is dropped through ObjetosGlobais and the menu and view are refreshed on the JavaFX
 * thread. addListenerConexao schedules only while no timer exists, and removeListenerConexao
 * clears the timer, the task and the counters so a later add starts fresh.
 */
package br.com.pelretra.mipethernet.listener;

import br.com.pelretra.mipethernet.sdk.comunicacao.ComunicacaoEstado;
import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.CondominioController;
import br.com.pelretra.mipethernet.controller.cadastros.EventoController;
import br.com.pelretra.mipethernet.controller.cadastros.MipController;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.InfoEvento;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;

public class MonitoramentoConexaoListener {

	/**
	 * Singleton held by getInstance and cleared by removeListenerConexao.
	 */
	private static MonitoramentoConexaoListener listener;
	private static TimerTask monitoramentoInatividade;
	private static Timer timerMonitoramentoInatividade;
	private static final long TEMPO_VERIFICACAO = 10*1000;
	/**
	 * Set by any check during a tick and acted on once at the end of verificaInatividade.
	 */
	private static boolean desconectar = false;
	/**
	 * Consecutive failure counter. The flag is raised only when a new failure finds it already at
	 * 3, so failures counted 0→1→2→3 pass and the fourth triggers the disconnect.
	 */
	private static int tentativasComando = 0;
	/**
	 * Ticks seen in the disconnected state. A reconnect is tried on the tick where it is already
	 * above 1, which is the third such tick.
	 */
	private static int qtdChecagens = 0;
	private static MipController mipController;
	private static CondominioController condominioController;
	private static EventoController eventoController;
	/**
	 * Alternates eligible keep-alive ticks between querying the latest events and enabling event
	 * sending.
	 */
	private static boolean verificaUltimoEvento = true;
	/**
	 * Set when the connection is null. The next tick of the task then calls removeListenerConexao
	 * instead of checking.
	 */
	private static boolean isVerificacaoCancelada = false;
	
	/**
	 * Does nothing while a timer exists, so calling it again before removal keeps the first
	 * connection being watched.
	 */
	public void addListenerConexao(ConexaoEntity conexao) {
		System.gc();
		if (timerMonitoramentoInatividade == null) {
			timerMonitoramentoInatividade = new Timer();
			desconectar = false;
			tentativasComando = 0;
			qtdChecagens = 0;
			isVerificacaoCancelada = false;
			if (ObjetosGlobais.isSoftwareSGAClienteAtivo()) {
				// Both branches repeat every 6000 ms and differ only in the first delay, 6000 ms
				// versus 4000 ms.
				timerMonitoramentoInatividade.scheduleAtFixedRate(monitoramentoConexao(conexao), 6000L, 6000L);
			} else {
				timerMonitoramentoInatividade.scheduleAtFixedRate(monitoramentoConexao(conexao), 4000L, 6000L);
			}
		}
	}

	private static void verificaInatividade(ConexaoEntity conexao) {
		System.gc();

		if (isVerificacaoCancelada) {
			return;
		} 
		
		// A null connection cannot be checked, so monitoring is shut down on the next tick rather
		// than failing every 6 s.
		if (conexao == null) {
			isVerificacaoCancelada = true;
			return;
		}
		// Idle checks run only while connected and with no sync of data or events in progress.
		// Otherwise the disconnected or syncing handling below runs.
		if (conexao != null && conexao.isConectado() && !ObjetosGlobais.isSincronizando() && !ObjetosGlobais.isSincronizandoEvento() && !isVerificacaoCancelada) {
			if (conexao.getDataUltimaIteracao() != null) {
				// After more than 70 s of silence this branch sets the disconnect flag only if
				// three failures were already counted, and then increments the counter.
				if (new Date().getTime() - conexao.getDataUltimaIteracao().getTime() > 70000) {
					System.out.println(">>>>> Desconectado Por Timeout  - Verificacao 1<<<< ");
					System.out.println(">>>>> Tentativas de envio de comando: " + tentativasComando);
					if (tentativasComando >= 3) {
						desconectar = true;
					}
					tentativasComando++;
					
				} else {
					// Under 15 s since the last interaction the link counts as live and nothing is
					// sent.
					if (new Date().getTime() - conexao.getDataUltimaIteracao().getTime() >= 15000) {
						// Enviar a cada 15 seg apenas um Keep Alive para validar a conexao.
						if (conexao.getPacoteDadosAtual() == null && conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.MONITORANDO) {
							try {
								if (verificaUltimoEvento) {
									System.out.println("Verificando ultimo evento");
									InfoEvento keepAlive = MIPEthernet.buscarUltimosEventos(conexao);// Keep Alive
									// A null result or any of these three return codes counts as a
									// failed keep-alive. Any other result resets the failure
									// counter.
									if (keepAlive != null && keepAlive.getRetorno() != 136 && keepAlive.getRetorno() != 131 
											&& keepAlive.getRetorno() != 26) {
										System.out.println("Enviou Keep Alive");
										conexao.setPacoteDadosAtual(null);
										conexao.setDadosEnviados(null);
										conexao.setDadosRecebidos(null);
										conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
										tentativasComando = 0;
									} else {
										if (tentativasComando >= 3) {
											desconectar = true;
										}
										tentativasComando ++;
									}
									// Flips the mode so the next eligible tick enables event
									// sending instead.
									verificaUltimoEvento = !verificaUltimoEvento;
								} else {
									System.out.println("Ativando Envio de eventos");
									MIPEthernet.configurarEnvioEvento(true, conexao);
									// Only a return of 10 resets the counter. Any other value
									// leaves it unchanged, without counting a failure.
									if (conexao.getRetorno() == 10) {
										tentativasComando = 0;
										System.out.println("Zerou tentativas de comando");
									}
									// The pending packet is cleared and MONITORANDO is restored
									// whatever the return, so the next tick qualifies for a
									// keep-alive again.
									conexao.setPacoteDadosAtual(null);
									conexao.setDadosEnviados(null);
									conexao.setDadosRecebidos(null);
									conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
									verificaUltimoEvento = !verificaUltimoEvento;
								}
							} catch (Exception e) {
								System.out.println("Exception no envio/retorno do Keep Alive");
								e.printStackTrace();
								if (tentativasComando >= 3) {
									desconectar = true;
								}
								tentativasComando++;
							}
						} else if (conexao.getPacoteDadosAtual() == null && conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO_PUSH) {
								System.out.println(" >>>> Recebeu Push do Evento");
								// Se teve um push de evento
								if (new Date().getTime() - conexao.getDataUltimaIteracao().getTime() > 35000) {
									conexao.setPacoteDadosAtual(null);
									conexao.setDadosRecebidos(null);
									conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
									if (tentativasComando >= 3) {
										desconectar = true;
										System.out.println(">>>>> Desconectado  Por nao tratar o pacote 1<<<< ");
									}
									tentativasComando++;
								}
								tentativasComando = 0;
								
						} else if (conexao.getPacoteDadosAtual() != null){
							System.out.println(" >>>> Ja tem Pacote aguardando resposta");
							// Pacote aguardando resposta.
							if (new Date().getTime() - conexao.getDataUltimaIteracao().getTime() > 70000) {
								if (tentativasComando >= 3) {
									desconectar = true;
									System.out.println(">>>>> Desconectado  Por nao tratar o pacote 2<<<< ");
								}
								tentativasComando++;
							}
						} else {
							if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.CANCELADO) {
								// Cancelado
								if (new Date().getTime() - conexao.getDataUltimaIteracao().getTime() > ObjetosGlobais.TIMEOUT_CANCELADO) {
									conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
									conexao.setComandoCancelado(false);
									System.out.println(">>>> Restaurando para Monitorando por conta do status estar em cancelado");
								}
							}
							System.out.println("Não entrou em nenhum caso.");
						}
						System.out.println("Conectado");
					} else {
						if (new Date().getTime() - conexao.getDataUltimaIteracao().getTime() > 45000) {
							if (tentativasComando >= 3) {
								desconectar = true;
								System.out.println(">>>>> Desconectado Por Timeout  (Acabou o Tempo) - Verificacao 2 <<<<");
							}
							tentativasComando++;							
						}
					}
				}
			} else {
				// A connection marked connected but with no interaction time counts as a failure
				// toward the disconnect threshold.
				System.out.println(">>>>>Nao tem ultima iteracao -- Desconectado <<<< ");
				if (tentativasComando >= 3) {
					desconectar = true;
					System.out.println(">>>>> Vai ser enviado para Desconexao <<<< ");
				}
				tentativasComando++;
			}
		} else {
			if (!ObjetosGlobais.isSincronizando() && !ObjetosGlobais.isSincronizandoEvento()) {		
				if (!conexao.isConectado() || !ObjetosGlobais.isConectado()) {
					// Se o usuario desconectou o MIP
					if (ObjetosGlobais.getConexao().isDesconexaoForcada()) {
						desconectar = true;
					} else {
						// After reconnecting, the same connection is stored globally and its
						// monitors are restarted. The sync and forced-disconnect flags are set
						// only if the reconnect succeeded.
						if (qtdChecagens > 1) {
							ObjetosGlobais.desconectar();
							System.out.println(">>>>> Desconectado <<<<  Tentando Reconectar.");
							
							qtdChecagens = 0;
							conexao.setUsuarioLogado(conexao.getCondominio().getUsuarioLogado());
							// Reconectar o MIP
							getMIPController().reconectarMIP(conexao);
							ObjetosGlobais.setConexao(conexao);
							if (conexao.isConectado()) {
								System.out.println("Conectado Pelo Listener");
								ObjetosGlobais.setSincronizado(true);
								ObjetosGlobais.setSincronizando(false);
								ObjetosGlobais.ativaMonitoramentos(conexao);
								ObjetosGlobais.setCancelarOperacao(false);
								ObjetosGlobais.getConexao().setDesconexaoForcada(false);
							}
						} else {
							qtdChecagens++;
						}
						// Timer ticks run off the JavaFX Application Thread, so UI updates are
						// posted with runLater. This posting happens on every disconnected tick,
						// including ones that only increment qtdChecagens.
						Platform.runLater(new Runnable() {
							@Override
							public void run() {
								System.gc();
								System.out.println("Atualizando a view -- Possivel conexao");
								System.out.println("Atualizando a view - Pane Atual" + ObjetosGlobais.getViewPrincipal().getPaneAtual());
								ObjetosGlobais.getMenuPrincipal().atualizaMenu(ObjetosGlobais.getViewPrincipal().getPaneAtual());
								ObjetosGlobais.getViewPrincipal().mostraConteudo(ObjetosGlobais.getViewPrincipal().getPaneAtual());			
							}
						});
					}
				}
			} else {
				System.out.println(">>>>> Sincronizando informações :" + ObjetosGlobais.isSincronizando());
				System.out.println(">>>>> Sincronizando eventos :" + ObjetosGlobais.isSincronizandoEvento());
				// Sync flags older than 70 s since the last interaction are cleared, so a stalled
				// sync cannot block the idle checks forever.
				if (conexao.getDataUltimaIteracao() != null && new Date().getTime() - conexao.getDataUltimaIteracao().getTime() >= 70000) {
					ObjetosGlobais.setSincronizando(false);
					ObjetosGlobais.setSincronizandoEvento(false);
				} 
			}
		}
		// Teardown resets the flag and the counter, so failures after a disconnect are counted
		// from zero.
		if (desconectar) {
			System.out.println("Entrou no desconectar");
			ObjetosGlobais.desconectar();
			desconectar = false;
			tentativasComando = 0;
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					System.gc();
					System.out.println("Atualizando a view --Desconexao");
					System.out.println("Atualizando a view - Pane Atual" + ObjetosGlobais.getViewPrincipal().getPaneAtual());
					ObjetosGlobais.getMenuPrincipal().atualizaMenu(ObjetosGlobais.getViewPrincipal().getPaneAtual());
					ObjetosGlobais.getViewPrincipal().mostraConteudo(ObjetosGlobais.getViewPrincipal().getPaneAtual());
				}
			});
		} 
	}

	/**
	 * Timer.cancel may be called from the timer's own task, which is how a cancelled check removes
	 * itself. Nulling both references lets addListenerConexao build a new Timer and TimerTask,
	 * since a cancelled task cannot be scheduled again.
	 */
	public static void removeListenerConexao() {
		System.gc();
		if (timerMonitoramentoInatividade != null) {
			timerMonitoramentoInatividade.cancel();
			timerMonitoramentoInatividade.purge();
			timerMonitoramentoInatividade = null;
			desconectar = false;
			tentativasComando = 0;
			qtdChecagens = 0;
		}
		if (monitoramentoInatividade != null) {
			monitoramentoInatividade.cancel();
			monitoramentoInatividade = null;
			desconectar = false;
			tentativasComando = 0;
			qtdChecagens = 0;
		}
		isVerificacaoCancelada = false;
		listener = null;
	}

	/**
	 * Creates the shared task lazily and reuses it while it exists. The task captures the
	 * connection passed on its first creation.
	 */
	private static TimerTask monitoramentoConexao(ConexaoEntity conexao) {
		if (monitoramentoInatividade == null) {
			monitoramentoInatividade = new TimerTask() {
				@Override
				public void run() {
					if (isVerificacaoCancelada) {
						removeListenerConexao();
					} else {
						verificaInatividade(conexao);
					}
				}
			};
		}
		return monitoramentoInatividade;
	}

	/**
	 * True while either the timer or the task is still held, meaning removeListenerConexao has not
	 * run since the last add.
	 */
	public boolean isAtivo() {
		return (monitoramentoInatividade != null) || (timerMonitoramentoInatividade != null);
	}

	public static MonitoramentoConexaoListener getInstance(){
		if(listener == null){
			listener = new MonitoramentoConexaoListener();
		}
		return listener;
	}
	
	/**
	 * Created lazily and reused for every reconnect attempt.
	 */
	private static MipController getMIPController() {
		if (mipController == null) {
			mipController = new MipController();
		}
		return mipController;
	}
}
