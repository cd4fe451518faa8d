/*
 * Runs a background loop that watches one device connection and turns what it receives into saved
 * events, keeping the link alive while it is idle. Each pass of the loop, unless a command is
 * being sent, takes one of three paths. It handles a forced-disconnect push, or saves the event at
 * the head of the connection's queue, or, when nothing is queued, checks timers, sends alternating
 * keep-alive commands and fetches events still listed as missing. Shared static counters and flags
 * carry state from pass to pass. A set disconnect flag, or a connection left in the disconnected
 * state, leads to a global disconnect, a refresh of the JavaFX view and, unless the disconnect was
 * forced, a reconnection attempt.
 */
package br.com.pelretra.mipethernet.listener;

import br.com.pelretra.mipethernet.sdk.comunicacao.ComunicacaoEstado;
import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.DispositivoController;
import br.com.pelretra.mipethernet.controller.cadastros.EventoController;
import br.com.pelretra.mipethernet.controller.cadastros.MipController;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.EventoEntity;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.Evento;
import br.com.pelretra.mipethernet.sdk.model.InfoEvento;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoRecurso;

import java.util.Date;

import javafx.application.Platform;

/**
 * Serves as its own Runnable: monitoraEvento starts a thread that runs the instance held in the
 * static listener field, and that thread drives all the logic below.
 */
public class MonitoramentoEventoListener implements Runnable {

    /**
     * Single shared instance, created lazily by getInstance and cleared by removeListener, so the
     * next getInstance call builds a fresh one.
     */
    private static MonitoramentoEventoListener listener;
    private long ultimaAcao = 0;
    private boolean tempoAtivo = false;
    private ConexaoEntity conexao;
    private EventoController eventoController;
    private DispositivoController dispositivoController;
    private final static long TEMPO_VERIFICACAO = 10 * 1000; // 10 segundos
    /**
     * Set by any failure check during an idle pass and acted on at the end of that same pass,
     * where it is reset to false.
     */
    private static boolean desconectar = false;
    /**
     * Counts failed keep-alive or timeout checks. Most checks set desconectar when the count is
     * already 3 before adding one, so a disconnect comes on the fourth failure in a row: counts 0,
     * 1 and 2 only increment, and count 3 triggers it.
     */
    private static int tentativasComando = 0;
    /**
     * Alternates keep-alive attempts: true fetches the last events, false re-enables event
     * sending. It flips after each attempt that completes without an exception.
     */
    private static boolean verificaUltimoEvento = true;
    /**
     * Static, so it outlives a given instance; monitoraEvento clears it before each new thread
     * starts.
     */
    private static boolean isVerificacaoCancelada = false;

    /**
     * Counts passes that found the link down without a forced disconnect; a reconnection runs on
     * the third such pass, and executaDesconexaoEReconexao sets it back to 0.
     */
    private static int qtdChecagens = 0;

    private static MipController mipController;

    /**
     * Idle passes counted while missing events wait to be fetched, so only one fetch happens every
     * fourth pass; any other activity resets it to 0.
     */
    private static int quantidadeRotacoes = 0;

    /**
     * Handle kept so removeListener can interrupt the running loop.
     */
    private Thread threadMonitoramento;

    /**
     * Lazy creation has no synchronization, so it relies on being called from one thread at a time
     * to keep a single instance.
     */
    public static MonitoramentoEventoListener getInstance() {
        if (listener == null) {
            listener = new MonitoramentoEventoListener();
        }
        return listener;
    }

    /**
     * Stores the connection and starts a new monitoring thread. The thread runs the instance in
     * the static field, so it should be called on the object returned by getInstance.
     */
    public void monitoraEvento(ConexaoEntity conexao) {
        this.conexao = conexao;
        isVerificacaoCancelada = false;
        tempoAtivo = true;
        System.out.println("Monitoramento ...");
        // A new thread is created on every call; nothing here stops a thread started by an earlier
        // call.
        threadMonitoramento = new Thread(listener);
        threadMonitoramento.start();
    }

    public void setAtivo(boolean ativo) {
        tempoAtivo = ativo;
    }

    /**
     * Active here means a connection is held, and removeListener clears it.
     */
    public boolean isAtivo() {
        return conexao != null;
    }

    /**
     * The loop runs while a connection is held, its state is not DESCONECTADO and the global flag
     * reports a connection, sleeping 30 ms between passes.
     */
    @Override
    public void run() {

        while (conexao != null && conexao.getComunicacaoEstado().getEstado() != ComunicacaoEstado.DESCONECTADO
                && ObjetosGlobais.isConectado()) {
            System.gc();

            try {
                // While a command is being sent, the pass only logs the queue size (the else at
                // the bottom), so commands and pushed events never overlap.
                if (!ObjetosGlobais.isEviandoComando()) {

                    // Forced-disconnect push: the pushed event sits in the auxiliary received
                    // data, which is cast to Evento, and this path requires the state
                    // DESCONEXAO_FORCADA.
                    if (conexao.getDadosRecebidosAuxiliar() != null && conexao.isConectado() && conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
                        //Tratando PUSH de Desconexao Forçada
                        conexao.setDesconexaoForcada(true);
                        // Any received push means activity, so the missing-event pass counter
                        // restarts.
                        quantidadeRotacoes = 0;

                        System.out.println("-----------------------------------");
                        System.out.println("Tem Push De desconexão..");

                        // Builds the entity from the pushed data and saves it before the global
                        // disconnect, so the event is recorded.
                        final EventoEntity eventoRecebido = getEventoController().montaEvento(conexao, (Evento) conexao.getDadosRecebidosAuxiliar());

                        getEventoController().salvar(eventoRecebido);
                        // The modal is queued with Platform.runLater because JavaFX controls may
                        // only be changed on the FX application thread; eventoRecebido is final so
                        // the anonymous Runnable can capture it. The forced flag set above stops
                        // the reconnection checks at the end of the loop.
                        ObjetosGlobais.desconectar();

                        // Atualiza interface
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println("Mostrando modal de desconexao forcada");
                                ObjetosGlobais.getViewPrincipal().mostrarModalDesconexaoForcada(eventoRecebido);
                            }
                        });

                    } else if (conexao.getEventos().size() > 0 && !ObjetosGlobais.isEviandoComando()) {
                        // Normal push path: the oldest queued event (index 0) is handled first,
                        // one per pass, giving first-in, first-out order.
                        quantidadeRotacoes = 0;
                        boolean isVerificaColetor = false;
                        // Tem pushs
                        System.out.println("-----------------------------------");
                        System.out.println("Tem Push..");
                        System.out.println("Quantidade de eventos na Fila :" + conexao.getEventos().size());
                        // The head is only read here; it leaves the queue only after a save that
                        // returns 10.
                        EventoEntity eventoRecebido = getEventoController().montaEvento(conexao,(Evento) conexao.getEventos().get(0));
                        
                        // Tag events from a known, persisted device are flagged so the collector
                        // check runs after the save.
                        if (eventoRecebido.getDispositivo() !=  null && eventoRecebido.getDispositivo().getId() != null && eventoRecebido.getTipoRecurso() == TipoRecurso.TAG){
                            isVerificaColetor = true;
                        }
                        System.out.println("Evento Final:" + eventoRecebido);
                        if (ObjetosGlobais.isSoftwareSGAClienteAtivo()) {
                            // With the SGA client active, each queued event waits one second
                            // before its save; otherwise both branches do the same work.
                            Thread.sleep(1000);
                            // Only a save result of 10 removes the event, so any other result
                            // leaves it at the head and the next pass retries it. Display events
                            // also raise the global new-event flags.
                            if (getEventoController().salvar(eventoRecebido) == 10) {
                                if (getEventoController().isEventoExibicaoNaTela(eventoRecebido)) {
                                    ObjetosGlobais.setNovoEvento(true);
                                    ObjetosGlobais.setNovoEventoPrimeiroPlano(true);
                                    System.out.println("Evento Salvo e é evento de usuario(acesso). ");
                                } else {
                                    System.out.println("Evento Salvo mas não é de acesso. ");
                                }
                                conexao.getEventos().remove(0);
                            }
                        } else {
                            if (getEventoController().salvar(eventoRecebido) == 10) {
                                if (getEventoController().isEventoExibicaoNaTela(eventoRecebido)) {
                                    ObjetosGlobais.setNovoEvento(true);
                                    ObjetosGlobais.setNovoEventoPrimeiroPlano(true);
                                    System.out.println("Evento Salvo e é evento de usuario(acesso). ");
                                } else {
                                    System.out.println("Evento Salvo mas não é de acesso. ");
                                }
                                conexao.getEventos().remove(0);
                            }
                        }

                        // Runs whether or not the save succeeded, because the flag was set before
                        // saving.
                        if (isVerificaColetor) {
                            getEventoController().verificaColetor(eventoRecebido);
                        }
                        System.gc();
                    } else {
                        System.gc();

                        // Static, so once set every later idle pass returns at once and ends run,
                        // until monitoraEvento resets it. It is set only at the null check below.
                        if (isVerificacaoCancelada) {
                            return;
                        }
                        if (conexao == null) {
                            isVerificacaoCancelada = true;
                            return;
                        }

                        // Idle maintenance runs only when the link is up and no sync or command is
                        // active; otherwise the else below handles a lost link or a stuck sync.
                        if (conexao != null && conexao.isConectado() && !ObjetosGlobais.isSincronizando()
                                && !ObjetosGlobais.isSincronizandoEvento()
                                && !MonitoramentoEventoListener.isVerificacaoCancelada && !ObjetosGlobais.isEviandoComando()) {
                            // With no last-interaction time recorded, none of the timer checks run
                            // on this pass.
                            if (conexao.getDataUltimaIteracao() != null) {
                                // More than 370000 ms, which is 6 min 10 s, without interaction
                                // disconnects at once, with no retry count.
                                if (new Date().getTime() - conexao.getDataUltimaIteracao().getTime() > 370000L) {
                                    // Verificar se desconectou pelo timeout
                                    System.out.println(">>>>> Desconectado Por Timeout  - Verificacao 1<<<< ");
                                    quantidadeRotacoes = 0;
                                    MonitoramentoEventoListener.desconectar = true;
                                } else if (new Date().getTime()
                                        - conexao.getDataUltimaIteracao().getTime() >= (TEMPO_VERIFICACAO + 5000)){
                                    // At 15 s or more idle (TEMPO_VERIFICACAO plus 5000 ms) with
                                    // nothing pending and the state MONITORANDO, one keep-alive
                                    // command is sent per pass. For example, 16000 ms after the
                                    // last interaction this branch runs, while 14000 ms falls
                                    // through to the missing-events check.
                                    if (conexao.getPacoteDadosAtual() == null && conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.MONITORANDO && !ObjetosGlobais.isEviandoComando()) {
                                        try {
                                            quantidadeRotacoes = 0;
                                            // Even attempts query the last events and odd attempts
                                            // turn event sending back on, because the flag flips
                                            // after each completed attempt.
                                            if (verificaUltimoEvento) {
                                                if (!ObjetosGlobais.isEviandoComando()) {
                                                    System.out.println("Verificando ultimo evento");
                                                    // The returned InfoEvento carries a result code and
                                                    // the device's event count.
                                                    InfoEvento keepAlive = MIPEthernet.buscarUltimosEventos(conexao);
                                                    // Codes 136, 131, 26 and 11 are kept out of the
                                                    // success path; 131 or a disconnected state is a
                                                    // hard failure, and any other excluded code counts
                                                    // as a retry.
                                                    if (keepAlive != null && keepAlive
                                                            .getRetorno() != 136
                                                            && keepAlive.getRetorno() != 131
                                                            && keepAlive.getRetorno() != 26
                                                            && keepAlive.getRetorno() != 11) {
                                                        // Result 10 passes the device's event count to the
                                                        // controller. The third argument works out to 100
                                                        // for any count, since q minus (q minus 100) is 100.
                                                        if (keepAlive.getRetorno() == 10) {
                                                            getEventoController().verificaEventosRestantes(conexao,
                                                                    keepAlive.getQuantidadeEventos(),
                                                                    (int) (keepAlive.getQuantidadeEventos()
                                                                            - (keepAlive.getQuantidadeEventos() - 100)));
                                                        }
                                                        System.out.println("Enviou Keep Alive");
                                                        // Clearing the pending packet and buffers and going
                                                        // back to MONITORANDO lets the next keep-alive or
                                                        // push start from a clean state.
                                                        conexao.setPacoteDadosAtual(null);
                                                        conexao.setDadosEnviados(null);
                                                        conexao.setDadosRecebidos(null);
                                                        conexao.getComunicacaoEstado()
                                                                .setEstado(ComunicacaoEstado.MONITORANDO);
                                                        tentativasComando = 0;

                                                    } else if (keepAlive.getRetorno() == 131
                                                            || conexao.getComunicacaoEstado()
                                                            .getEstado() == ComunicacaoEstado.DESCONECTADO) {
                                                        // Falhou
                                                        desconectar = true;
                                                        // A hard failure skips the retry count and
                                                        // disconnects at the end of this pass.
                                                        System.out.println("Falha no envio do Keep Alive. ");
                                                        conexao.setPacoteDadosAtual(null);
                                                        conexao.setDadosEnviados(null);
                                                        conexao.setDadosRecebidos(null);
                                                        tentativasComando = 0;

                                                    } else {
                                                        // Soft failure: checked before the increment, so the
                                                        // fourth failed attempt in a row sets desconectar.
                                                        if (tentativasComando >= 3) {
                                                            desconectar = true;
                                                        }

                                                        tentativasComando++;
                                                    }

                                                    // Flipped only inside the command-not-sending guard,
                                                    // so a skipped attempt is retried with the same
                                                    // command.
                                                    verificaUltimoEvento = !verificaUltimoEvento;
                                                }
                                            } else {
                                                if (!ObjetosGlobais.isEviandoComando()) {
                                                    System.out.println("Ativando Envio de eventos");
                                                    // This command reports its result through the
                                                    // connection itself, so the checks below read
                                                    // conexao.getRetorno().
                                                    MIPEthernet.configurarEnvioEvento(true, conexao);
                                                    // Uses the same code filter as the last-events
                                                    // branch, but only result 10 resets the counter and
                                                    // buffers; other accepted codes leave them as they
                                                    // are.
                                                    if (conexao != null && conexao
                                                            .getRetorno() != 136
                                                            && conexao.getRetorno() != 131
                                                            && conexao.getRetorno() != 26
                                                            && conexao.getRetorno() != 11) {
                                                        if (conexao.getRetorno() == 10) {
                                                            tentativasComando = 0;
                                                            System.out.println("Zerou tentativas de comando");
                                                            conexao.setPacoteDadosAtual(null);
                                                            conexao.setDadosEnviados(null);
                                                            conexao.setDadosRecebidos(null);
                                                            conexao.getComunicacaoEstado()
                                                                    .setEstado(ComunicacaoEstado.MONITORANDO);
                                                        }

                                                    } else if (conexao.getRetorno() == 131
                                                            || conexao.getComunicacaoEstado()
                                                            .getEstado() == ComunicacaoEstado.DESCONECTADO) {
                                                        // Falhou
                                                        desconectar = true;
                                                        System.out.println("Falha no envio do Keep Alive. ");
                                                        conexao.setPacoteDadosAtual(null);
                                                        conexao.setDadosEnviados(null);
                                                        conexao.setDadosRecebidos(null);
                                                        tentativasComando = 0;
                                                    }

                                                    // Always flipped after this command, so the next
                                                    // idle keep-alive queries the last events again.
                                                    verificaUltimoEvento = !verificaUltimoEvento;
                                                }
                                            }

                                        } catch (Exception e) {
                                            System.out.println("Exception no envio/retorno do Keep Alive");
                                            e.printStackTrace();
                                            // An exception counts as a failed attempt, with the
                                            // same fourth-failure rule as a soft failure.
                                            if (tentativasComando >= 3) {
                                                desconectar = true;
                                            }

                                            tentativasComando++;
                                        }

                                    } else if (conexao.getPacoteDadosAtual() == null && conexao.getComunicacaoEstado()
                                            .getEstado() == ComunicacaoEstado.DADO_RECEBIDO_PUSH) {
                                        // A push was received but not yet consumed; after 35 s it
                                        // is dropped and the state goes back to MONITORANDO so
                                        // monitoring can go on.
                                        quantidadeRotacoes = 0;
                                        System.out.println(" >>>> Recebeu Push do Evento");
                                        // Verifica se ja passaram 35 segundos sem tratar o evento
                                        if ((new Date().getTime()
                                                - conexao.getDataUltimaIteracao().getTime()) > 35000L) {
                                            // Clearing the packet and received data drops the
                                            // unhandled push.
                                            conexao.setPacoteDadosAtual(null);
                                            conexao.setDadosRecebidos(null);
                                            conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                                            // The counter is checked and incremented here, and
                                            // then set to 0 just after this block.
                                            if (tentativasComando >= 3) {
                                                desconectar = true;
                                                System.out.println(">>>>> Desconectado  Por nao tratar o pacote 1<<<< ");
                                            }

                                            tentativasComando++;
                                        }
                                        tentativasComando = 0;
                                    } else if (conexao.getPacoteDadosAtual() != null) {
                                        // A command packet is still awaiting a reply; the retry
                                        // counter only moves after the long threshold below.
                                        quantidadeRotacoes = 0;
                                        System.out.println(" >>>> Ja tem Pacote aguardando resposta");
                                        // Verifica se o pacote esta aguardando resposta ha tempo demais
                                        if ((new Date().getTime()
                                                - conexao.getDataUltimaIteracao().getTime()) > 1825000000L) {
                                            if (tentativasComando >= 3) {
                                                desconectar = true;
                                                System.out.println(
                                                        ">>>>> Desconectado  Por nao tratar o pacote -- Verificacao 2<<<< ");
                                            }

                                            tentativasComando++;
                                        }
                                    } else if (conexao.getComunicacaoEstado()
                                            .getEstado() == ComunicacaoEstado.CANCELADO) {
                                        // A cancelled command state is set back to MONITORANDO and
                                        // the cancel flag cleared, so keep-alives can go on.
                                        if ((new Date().getTime()
                                                - conexao.getDataUltimaIteracao().getTime()) > 3000L) {
                                            conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                                            conexao.setComandoCancelado(false);
                                            System.out.println(
                                                    ">>>> Restaurando para Monitorando por conta do status estar em cancelado");
                                        }

                                    }
                                } else if (new Date().getTime()
                                        - conexao.getDataUltimaIteracao().getTime() > 370000L) {
                                    // Verificar se desconectou pelo timeout
                                    if (tentativasComando >= 3) {

                                        desconectar = true;
                                        quantidadeRotacoes = 0;

                                        System.out.println(
                                                ">>>>> Desconectado Por Timeout  (Acabou o Tempo) - Verificacao 2 <<<<");
                                    }

                                    tentativasComando++;
                                } else if (ObjetosGlobais.getEventosRestantes(conexao).size() > 0) {
                                    // Reached only when less than 15 s have passed since the last
                                    // interaction. The counter goes 0, 1, 2, 3, and at 3 it resets
                                    // and one missing event is fetched, so fetches are spaced four
                                    // passes apart.
                                    if (quantidadeRotacoes >= 3) {
                                        quantidadeRotacoes = 0;
                                        if (conexao.getPacoteDadosAtual() == null && conexao.getComunicacaoEstado()
                                                .getEstado() == ComunicacaoEstado.MONITORANDO && ObjetosGlobais
                                                .isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()
                                                && !ObjetosGlobais.isSincronizando()
                                                && !ObjetosGlobais.isSincronizandoEvento() && !ObjetosGlobais
                                                .isEviandoComando()) {
                                            // Tratar o diparo do evento faltante
                                            boolean isVerificaColetor = false;
                                            // Only the id is filled in; buscarEvento returns the
                                            // full event from the device, looked up by that id.
                                            Evento eventoRecebido = new Evento();
                                            eventoRecebido.setId(
                                                    ObjetosGlobais.getEventosRestantes(conexao).get(0));
                                            // Uses the connection registered globally for this
                                            // link rather than the local field.
                                            eventoRecebido = MIPEthernet.buscarEvento(eventoRecebido,
                                                    ObjetosGlobais.getConexao(conexao));
                                            // Result 10 means the event came back, and a cancel
                                            // request made meanwhile skips the save.
                                            if (eventoRecebido.getRetorno() == 10 && !ObjetosGlobais
                                                    .isCancelarOperacao()) {
                                                // Tratou o Evento chama controller de Evento
                                                EventoEntity evento = getEventoController().montaEvento(conexao,eventoRecebido);
                                                System.out.println("Evento Final:" + evento);
                                                if (evento.getDispositivo() != null && evento.getDispositivo()
                                                        .getId() != null && evento.getTipoRecurso()
                                                        .equals(TipoRecurso.TAG)) {
                                                    isVerificaColetor = true;
                                                }
                                                // The id leaves the missing list only after a save
                                                // that returns 10, so a failed save is retried on a
                                                // later fetch.
                                                if (getEventoController().salvar(evento) == 10) {
                                                    if (getEventoController().isEventoExibicaoNaTela(evento)) {
                                                        ObjetosGlobais.setNovoEvento(true);
                                                        System.out.println("Evento Salvo Pela Lista de Eventos. ");
                                                    } else {
                                                        System.out.println("Evento Salvo mas não é de acesso. ");
                                                    }
                                                    // Index 0 matches the id fetched above, as long as
                                                    // the list was not changed in the meantime.
                                                    ObjetosGlobais.getEventosRestantes(conexao).remove(0);
                                                }
                                                // As in the push path, the collector check runs even
                                                // when the save failed.
                                                if (isVerificaColetor) {
                                                    getEventoController().verificaColetor(evento);
                                                }

                                            }
                                        }
                                    } else {
                                        // Each idle pass with missing events pending brings the
                                        // next fetch closer.
                                        quantidadeRotacoes = quantidadeRotacoes + 1;
                                    }

                                }

                            }

                        } else {
                            // No sync is running, so a down link is handled here: a forced
                            // disconnect only sets the flag, and any other loss counts toward a
                            // reconnection.
                            if (!ObjetosGlobais.isSincronizando() && !ObjetosGlobais.isSincronizandoEvento()) {
                                if (!conexao.isConectado() || !ObjetosGlobais.isConectado()) {

                                    // Reads the forced flag from the globally registered
                                    // connection, not the local field.
                                    if (ObjetosGlobais.getConexao().isDesconexaoForcada()) {
                                        desconectar = true;
                                        // atualizar tela desconectar
                                    } else {
                                        // Faz processo de desconecta
                                        if (qtdChecagens > 1) {

                                            // Reached when qtdChecagens is above 1: the first two
                                            // passes only count up to 2, and the third reconnects
                                            // and resets the count.
                                            executaDesconexaoEReconexao();

                                        } else {
                                            qtdChecagens++;
                                        }

                                        // The menu and current pane are refreshed on the FX thread
                                        // after each check, whether or not a reconnection ran.
                                        Platform.runLater(new Runnable() {
                                            @Override
                                            public void run() {
                                                System.gc();
                                                System.out.println("Atualizando a view -- Possivel conexao");
                                                System.out.println(
                                                        "Atualizando a view - Pane Atual" + ObjetosGlobais
                                                                .getViewPrincipal().getPaneAtual());
                                                ObjetosGlobais.getMenuPrincipal().atualizaMenu(
                                                        ObjetosGlobais.getViewPrincipal().getPaneAtual());
                                                ObjetosGlobais.getViewPrincipal().mostraConteudo(
                                                        ObjetosGlobais.getViewPrincipal().getPaneAtual());
                                            }
                                        });
                                    }

                                }
                            } else {
                                // A sync flag left set 70 s after the last interaction is cleared,
                                // so idle maintenance can resume on later passes.
                                if ((new Date().getTime() - this.conexao.getDataUltimaIteracao()
                                        .getTime()) >= (TEMPO_VERIFICACAO * 7)) {// 70 segundos

                                    ObjetosGlobais.setSincronizando(false);
                                    ObjetosGlobais.setSincronizandoEvento(false);
                                }
                            }
                        }

                        // One place applies every disconnect decision made during this pass:
                        // global disconnect, counter reset and a view refresh on the FX thread.
                        if (desconectar == true) {
                            System.out.println("Entrou no desconectar");

                            ObjetosGlobais.desconectar();
                            desconectar = false;
                            tentativasComando = 0;
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    System.gc();
                                    System.out.println("Atualizando a view --Desconexao");
                                    System.out.println(
                                            "Atualizando a view - Pane Atual" + ObjetosGlobais.getViewPrincipal()
                                                    .getPaneAtual());
                                    ObjetosGlobais.getMenuPrincipal().atualizaMenu(
                                            ObjetosGlobais.getViewPrincipal().getPaneAtual());
                                    ObjetosGlobais.getViewPrincipal().mostraConteudo(
                                            ObjetosGlobais.getViewPrincipal().getPaneAtual());
                                }
                            });
                        }
                    }
                } else {
                    if (conexao.getEventos().size() > 0) {
                        System.out.println("-----------------------------------");
                        System.out.println("Quantidade de eventos na Fila :" + conexao.getEventos().size());
                        System.out.println("Aguardando a finalizacao do envio.");
                    }
                }

                // A 30 ms pause between passes keeps the loop from spinning; an interrupt during
                // this sleep lands in the handler below.
                Thread.sleep(30);
            } catch (InterruptedException ex) {
                // The interrupt flag is restored, the connection goes back to MONITORANDO and
                // removeListener clears conexao, so the loop stops at its next check.
                System.out.println("Exception Ex:");
                ex.printStackTrace();
                Thread.currentThread().interrupt();
                conexao.setDadosRecebidos(null);
                conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                // Any other exception ends monitoring the same way, by clearing the connection
                // that the loop condition needs.
                removeListener();
            } catch (Exception e) {
                System.out.println("Exception E:");
                e.printStackTrace();
                conexao.setDadosRecebidos(null);
                conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                removeListener();
            }

            // After every pass, a link found DESCONECTADO triggers a reconnection unless the
            // disconnect was forced, so a forced disconnect is never re-established from here.
            if (conexao != null && conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONECTADO
                    && !conexao.isDesconexaoForcada()) {

                executaDesconexaoEReconexao();
            }
        }

        // The same check runs once more after the loop ends, because the loop stops as soon as the
        // state becomes DESCONECTADO.
        if (conexao != null && conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONECTADO
                && !conexao.isDesconexaoForcada()) {
            executaDesconexaoEReconexao();
        }

    }

    /**
     * Lazily created per instance, so a new instance from getInstance gets its own controller.
     */
    private EventoController getEventoController() {
        if (eventoController == null) {
            eventoController = new EventoController();
        }
        return eventoController;
    }

    /**
     * Interrupts and drops the thread, clears the singleton and the connection; isAtivo then
     * reports false and getInstance builds a fresh instance.
     */
    public void removeListener() {
        System.out.println("Removeu");
        threadMonitoramento.interrupt();
        threadMonitoramento = null;
        // Clearing the static reference means a later monitoraEvento must go through getInstance
        // again.
        listener = null;
        tempoAtivo = false;
        conexao = null;
        if (this.conexao != null){
            this.conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.DESCONECTADO);
        }
    }

    /**
     * Static and lazily created, so one controller is shared by every instance of the listener.
     */
    private static MipController getMIPController() {
        if (mipController == null) {
            mipController = new MipController();
        }
        return mipController;
    }

    /**
     * Disconnects globally before reconnecting, so the reconnection starts from a closed link.
     */
    private void executaDesconexaoEReconexao() {

        ObjetosGlobais.desconectar();
        System.out.println(">>>>> Desconectado <<<<  Tentando Reconectar.");
        // Counting restarts whether or not the reconnection succeeds.
        qtdChecagens = 0;
        // The logged-in user is copied from the connection's condominium before reconnecting.
        conexao.setUsuarioLogado(conexao.getCondominio().getUsuarioLogado());
        // Tenta Reconectar com o MIP
        getMIPController().reconectarMIP(conexao);
        // The connection is registered globally even when the reconnection failed.
        ObjetosGlobais.setConexao(conexao);
        // Only a successful reconnection marks sync as done, restarts the monitors and clears the
        // cancel and forced-disconnect flags.
        if (conexao.isConectado()) {
            System.out.println("Conectado Pelo Listener");
            ObjetosGlobais.setSincronizado(true); // Atualizando Flags de Sincronizacao
            ObjetosGlobais.setSincronizando(false);
            ObjetosGlobais.ativaMonitoramentos(conexao);
            ObjetosGlobais.setCancelarOperacao(false);
            ObjetosGlobais.getConexao().setDesconexaoForcada(false);
        }
    }
}
