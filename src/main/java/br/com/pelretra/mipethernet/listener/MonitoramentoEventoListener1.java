/*
 * Runs a polling loop, as a Runnable, that watches one device connection and turns the data it
 * pushes into saved events. Callers get the shared instance from getInstance, give it a connection
 * with monitoraEvento, and then run it. While no command is being sent, each pass handles a
 * forced-disconnection push, then an ordinary event push, and otherwise does keep-alive checks,
 * drains the connection's pending event IDs or tries to reconnect. Events are built and saved
 * through EventoController, and connection state is split between the shared ConexaoEntity and
 * ObjetosGlobais. Retry counters and disconnect flags are static, so they outlive removeListener
 * and carry into the next instance.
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

public class MonitoramentoEventoListener1 implements Runnable {
    /**
     * Lazily created single instance. removeListener sets it back to null, so the next getInstance
     * call builds a fresh object while the static counters below keep their values.
     */
    private static MonitoramentoEventoListener1 listener;

    private long ultimaAcao = 0;
    private boolean tempoAtivo = false;
    /**
     * Volatile because monitoraEvento and removeListener write it from other threads while run
     * reads it. Readers that need one consistent reference copy it into a local first.
     */
    private volatile ConexaoEntity conexao;
    private EventoController eventoController;
    private DispositivoController dispositivoController;
    private static final long TEMPO_VERIFICACAO = 10000L;
    /**
     * Raised by several timeout and failure checks during a pass. It is acted on only once, at the
     * end of the monitoring branch, where ObjetosGlobais.desconectar is called and the flag is
     * cleared.
     */
    private static boolean desconectar = false;
    /**
     * Counts consecutive failed keep-alive and packet checks. Each check tests the count for >= 3
     * before incrementing it. From 0, failures leave 1, 2 and 3, and the fourth failure finds 3
     * and sets desconectar.
     */
    private static int tentativasComando = 0;
    /**
     * Toggled after every keep-alive attempt. Passes that reach the keep-alive step therefore
     * alternate between querying the last stored events and re-enabling event sending.
     */
    private static boolean verificaUltimoEvento = true;
    /**
     * Static, so once one instance sets it, every instance's run loop stops at the cancellation
     * check until monitoraEvento clears it again.
     */
    private static boolean isVerificacaoCancelada = false;
    /**
     * Counts passes that found the connection down. A reconnect is tried only when the count is
     * above 1, which is the third such pass in a row, and the count is then reset to 0.
     */
    private static int qtdChecagens = 0;
    /**
     * Shared by every instance through getMIPController. It is created on first use, during a
     * reconnect attempt.
     */
    private static MipController mipController;
    /**
     * Idle passes counted while pending event IDs exist. Push handling and keep-alive work reset
     * it to 0, so pending events are fetched only during quiet stretches.
     */
    private static int quantidadeRotacoes = 0;


    /**
     * Check-then-create with no synchronization. Two first calls racing on different threads could
     * each get their own instance.
     */
    public static MonitoramentoEventoListener1 getInstance() {
        if (listener == null) {
            listener = new MonitoramentoEventoListener1();
        }
        return listener;
    }

    /**
     * Must be called before run is started. Otherwise isMonitorando sees a null connection and run
     * returns at once. Clearing isVerificacaoCancelada here lets a loop stopped by that flag keep
     * going on its next pass. This method does not start a thread itself.
     */
    public void monitoraEvento(ConexaoEntity conexao) {
        this.conexao = conexao;
        isVerificacaoCancelada = false;
        tempoAtivo = true;
        System.out.println("Tratando Push...");

    }

    public void setAtivo(boolean ativo) {
        tempoAtivo = ativo;
    }

    /**
     * Judged only by whether a connection is set, not by the tempoAtivo flag written by setAtivo
     * and monitoraEvento.
     */
    public boolean isAtivo() {
        return conexao != null;
    }

    /**
     * Loops until isMonitorando turns false. Any exception thrown inside a pass is caught, the
     * received data is dropped and the state goes back to MONITORANDO, and the loop goes on. In
     * that case the 20 ms sleep is skipped for that pass.
     */
    public void run() {
        while (isMonitorando()) {
            // Asks for a garbage collection on every pass, whether or not a command is being sent.
            System.gc();
            try {
                //Apenas quando não está enviando comando
                if (!ObjetosGlobais.isEviandoComando()) {
                    // Verifica se é push de desconexão
                    if (this.conexao.getDadosRecebidosAuxiliar() != null && this.conexao.isConectado() && this.conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
                        // Marks the disconnection as forced. The reconnect branch below reads this
                        // flag through ObjetosGlobais.getConexao and disconnects for good instead
                        // of reconnecting, until a later successful reconnect clears it.
                        this.conexao.setDesconexaoForcada(true);
                        quantidadeRotacoes = 0;
                        System.out.println("-----------------------------------");
                        System.out.println("Tem Push De desconexão..");
                        // Reads the auxiliary received data, not getDadosRecebidos, and casts it
                        // to Evento. The event is saved before the global disconnect so it is
                        // stored even though the session then ends.
                        EventoEntity eventoRecebido = this.getEventoController().montaEvento(this.conexao, (Evento) this.conexao.getDadosRecebidosAuxiliar());
                        this.getEventoController().salvar(eventoRecebido);
                        ObjetosGlobais.desconectar();
                        // The modal is posted with Platform.runLater because JavaFX UI objects may
                        // only be changed on the JavaFX Application Thread, not on this polling
                        // thread.
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println("Mostrando modal de desconexao forcada");
                                ObjetosGlobais.getViewPrincipal().mostrarModalDesconexaoForcada(eventoRecebido);
                            }
                        });
                    }
                    //Se houver push do evento
                    else if (this.conexao.getDadosEnviados() == null && this.conexao.getDadosRecebidos() != null && this.conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO_PUSH) {
                        // Resetting the idle counter here means a push always puts back the three
                        // quiet passes needed before the next pending-event fetch.
                        quantidadeRotacoes = 0;
                        boolean isVerificaColetor = false;
                        System.out.println("-----------------------------------");
                        System.out.println("Tem Push..");
                        // Chosen only when nothing is waiting in getDadosEnviados, so a response
                        // to an outgoing command is not mistaken for a pushed event.
                        EventoEntity eventoRecebido = this.getEventoController().montaEvento(this.conexao, (Evento) this.conexao.getDadosRecebidos());
                        //Se for evento de coletor
                        if (eventoRecebido.getDispositivo() != null && eventoRecebido.getDispositivo().getId() != null && eventoRecebido.getTipoRecurso() == TipoRecurso.TAG) {
                            // Set when the event has a dispositivo with an id and its resource
                            // type is TAG. verificaColetor then runs once before and once after
                            // the save.
                            isVerificaColetor = true;
                            this.getEventoController().verificaColetor(eventoRecebido);
                        }

                        System.out.println("Evento Final:" + eventoRecebido);
                        if (ObjetosGlobais.isSoftwareSGAClienteAtivo()) {
                            // Adds a one-second delay before saving, and only when ObjetosGlobais
                            // reports the SGA client software as active. Otherwise the save path
                            // is the same as the else branch below.
                            Thread.sleep(1000);
                            // The new-event flags are raised only when salvar returns 10 and
                            // isEventoExibicaoNaTela approves the event. Any other return saves
                            // nothing further here and raises no flag.
                            if (this.getEventoController().salvar(eventoRecebido) == 10) {
                                if (this.getEventoController().isEventoExibicaoNaTela(eventoRecebido)) {
                                    ObjetosGlobais.setNovoEvento(true);
                                    ObjetosGlobais.setNovoEventoPrimeiroPlano(true);
                                    System.out.println("Evento Salvo e é evento de usuario(acesso). ");
                                } else {
                                    System.out.println("Evento Salvo mas não é de acesso. ");
                                }
                            }

                        } else {
                            if (this.getEventoController().salvar(eventoRecebido) == 10) {
                                if (this.getEventoController().isEventoExibicaoNaTela(eventoRecebido)) {
                                    ObjetosGlobais.setNovoEvento(true);
                                    ObjetosGlobais.setNovoEventoPrimeiroPlano(true);
                                    System.out.println("Evento Salvo e é evento de usuario(acesso). ");
                                } else {
                                    System.out.println("Evento Salvo mas não é de acesso. ");
                                }

                            }

                        }
                        //Se for evento de coletor
                        if (isVerificaColetor) {
                            this.getEventoController().verificaColetor(eventoRecebido);
                        }
                        // The push fields are cleared and the state returned to MONITORANDO only
                        // if the state is still DADO_RECEBIDO_PUSH. If another thread changed the
                        // state while the event was processed, that newer state and its data are
                        // left as they are.
                        if (this.conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO_PUSH) {
                            this.conexao.setDadosRecebidos(null);
                            this.conexao.setPacoteDadosAtual(null);
                            this.conexao.setDadosEnviados(null);
                            this.conexao.setDadosRecebidosAuxiliar(null);
                            this.conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }


                    } else {
                        //Apenas em casos que não estão enviando comandos
                        if (this.conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO_PUSH) {
                            // Reached when the state says push received but the data checks above
                            // failed, for example because getDadosEnviados is set. The push is
                            // dropped so the state does not stay stuck there.
                            quantidadeRotacoes = 0;
                            this.conexao.setDadosRecebidos(null);
                            this.conexao.setPacoteDadosAtual(null);
                            this.conexao.setDadosEnviados(null);
                            this.conexao.setDadosRecebidosAuxiliar(null);
                            this.conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);

                        } else {
                            //Limpar memoria
                            System.gc();
                            //Se verificacao está cancelada
                            if (isVerificacaoCancelada) {
                                // Once set, every later pass of any instance returns here and
                                // ends run() until monitoraEvento resets this static flag.
                                return;
                            }
                            //Verifica se conexao é nula
                            if (this.conexao == null) {
                                // Sets the static cancel flag before returning. Later passes of
                                // any instance then stop at the check above until monitoraEvento
                                // resets it.
                                isVerificacaoCancelada = true;
                                return;
                            }
                            //3 - MONITORANDO
                            if (this.conexao != null && this.conexao.isConectado() && !ObjetosGlobais.isSincronizando() && !ObjetosGlobais.isSincronizandoEvento() && !isVerificacaoCancelada && !ObjetosGlobais.isEviandoComando()) {
                                //Se há data da última iteração
                                if (this.conexao.getDataUltimaIteracao() != null) {
                                    //Maior que 6 minutos e 10 segundos sem iteração
                                    if (new Date().getTime() - this.conexao.getDataUltimaIteracao().getTime() > 370000) {
                                        // 370000 ms is 6 min 10 s without a recorded interaction.
                                        // This only sets desconectar, and the actual disconnect
                                        // happens at the end of the same pass.
                                        System.out.println(">>>>> Desconectado Por Timeout  - Verificacao 1<<<< ");
                                        quantidadeRotacoes = 0;
                                        desconectar = true;
                                    }
                                    //Verifica 15 segundos ou mais sem iteração
                                    //Keep Alive
                                    else if (new Date().getTime() - this.conexao.getDataUltimaIteracao().getTime() >= 15000) {
                                        //Configura Evento
                                        //Verificar se está sem pacote entre vários pacotes
                                        //Ent se estiver é a ultima verificacao de qual ponto do sistemas houve a interrupcao e evitar timeout
                                        if (this.conexao.getPacoteDadosAtual() == null && this.conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.MONITORANDO && !ObjetosGlobais.isEviandoComando()) {
                                            // Keep-alive step, taken only when no packet is
                                            // outstanding, the state is MONITORANDO and no command
                                            // is being sent. It alternates between the two actions
                                            // below through verificaUltimoEvento.
                                            try {
                                                quantidadeRotacoes = 0;
                                                if (verificaUltimoEvento) {
                                                    //VERIFICA ULTIMO EVENTO ARMAZENADO
                                                    System.out.println("Verificando ultimo evento");
                                                    // The result counts as a failure when it is null or
                                                    // its return is 136, 131 or 26. Failures add to
                                                    // tentativasComando, and any other return resets it
                                                    // to 0.
                                                    InfoEvento keepAlive = MIPEthernet.buscarUltimosEventos(this.conexao);
                                                    if (keepAlive != null && (keepAlive.getRetorno() != 136 && keepAlive.getRetorno() != 131 && keepAlive.getRetorno() != 26)) {
                                                        //VERIFICAR SE EVENTO RESTANTES É > 0
                                                        if (keepAlive.getRetorno() == 10) {
                                                            // The third argument works out to 100 whatever the
                                                            // quantity is. For example, quantity 250 gives 250 -
                                                            // (250 - 100) = 100.
                                                            this.getEventoController().verificaEventosRestantes(this.conexao, keepAlive.getQuantidadeEventos(), (int) (keepAlive.getQuantidadeEventos() - (keepAlive.getQuantidadeEventos() - 100)));
                                                        }

                                                        System.out.println("Enviou Keep Alive");
                                                        // The packet, sent and received fields are cleared
                                                        // and the state reset so the next pass sees an idle
                                                        // MONITORANDO connection. Without this, leftovers
                                                        // from the request would send later passes into the
                                                        // push or pending-packet branches.
                                                        this.conexao.setPacoteDadosAtual(null);
                                                        this.conexao.setDadosEnviados(null);
                                                        this.conexao.setDadosRecebidos(null);
                                                        this.conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                                                        tentativasComando = 0;
                                                    } else {
                                                        if (tentativasComando >= 3) {
                                                            desconectar = true;
                                                        }
                                                        tentativasComando++;
                                                    }
                                                    verificaUltimoEvento = !verificaUltimoEvento;
                                                } else {
                                                    //ENVIANDO EVENTO
                                                    System.out.println("Ativando Envio de eventos");
                                                    // The outcome is read back from the connection's own
                                                    // retorno field. Only a return of 10 resets
                                                    // tentativasComando, and a different value neither
                                                    // adds to nor resets it.
                                                    MIPEthernet.configurarEnvioEvento(true, this.conexao);
                                                    if (this.conexao.getRetorno() == 10) {
                                                        tentativasComando = 0;
                                                        System.out.println("Zerou tentativas de comando");
                                                    }
                                                    this.conexao.setPacoteDadosAtual(null);
                                                    this.conexao.setDadosEnviados(null);
                                                    this.conexao.setDadosRecebidos(null);
                                                    this.conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                                                    verificaUltimoEvento = !verificaUltimoEvento;
                                                }
                                            } catch (Exception e) {
                                                // A thrown keep-alive call counts as one failed
                                                // attempt, with the same 4th-failure rule as a bad
                                                // return.
                                                System.out.println("Exception no envio/retorno do Keep Alive");
                                                e.printStackTrace();
                                                if (tentativasComando >= 3) {
                                                    desconectar = true;
                                                }
                                                tentativasComando++;
                                            }
                                        } else if (this.conexao.getPacoteDadosAtual() == null && this.conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO_PUSH) {
                                            // Handles a push seen at this point. If more than
                                            // 35000 ms have passed since the last interaction, the
                                            // push data is dropped and the state goes back to
                                            // MONITORANDO.
                                            quantidadeRotacoes = 0;
                                            System.out.println(" >>>> Recebeu Push do Evento");
                                            if (new Date().getTime() - this.conexao.getDataUltimaIteracao().getTime() > 35000) {
                                                this.conexao.setPacoteDadosAtual(null);
                                                this.conexao.setDadosRecebidos(null);
                                                this.conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);

                                                if (tentativasComando >= 3) {
                                                    desconectar = true;
                                                    System.out.println(">>>>> Desconectado  Por nao tratar o pacote 1<<<< ");
                                                }
                                                tentativasComando++;
                                            }
                                            tentativasComando = 0;
                                            //Se tiver um pacote aguardando resposta
                                        } else if (this.conexao.getPacoteDadosAtual() != null) {
                                            // A packet is still waiting for its reply, so no
                                            // keep-alive is sent while it is pending.
                                            quantidadeRotacoes = 0;
                                            System.out.println(" >>>> Ja tem Pacote aguardando resposta");
                                            if (new Date().getTime() - this.conexao.getDataUltimaIteracao().getTime() > 1825000000) {
                                                if (tentativasComando >= 3) {
                                                    desconectar = true;
                                                    System.out.println(">>>>> Desconectado  Por nao tratar o pacote -- Verificacao 2<<<< ");
                                                }
                                                tentativasComando++;
                                            }
                                        } //ticando quando o status estado da controller/conexao esta em cancelado (13)
                                        else if (this.conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.CANCELADO) {
                                            // A connection left in CANCELADO returns to
                                            // MONITORANDO, with comandoCancelado cleared, once
                                            // ObjetosGlobais.TIMEOUT_CANCELADO ms have passed
                                            // without an interaction.
                                            if (new Date().getTime() - this.conexao.getDataUltimaIteracao().getTime() > ObjetosGlobais.TIMEOUT_CANCELADO) {
                                                //Colocar como a 3 - MONITORANDO

                                                this.conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                                                this.conexao.setComandoCancelado(false);
                                                System.out.println(">>>> Restaurando para Monitorando por conta do status estar em cancelado");
                                            }

                                        } else if (this.conexao.getPacoteDadosAtual() == null && ObjetosGlobais.isEviandoComando()) {
                                        }
                                    } // Aqui verifica se o tempo está maior que 6 (ou seja ultrapassou os 6 minutos) e ainda não fez nada
                                    //Entoa fecha a controller
                                    else if (new Date().getTime() - this.conexao.getDataUltimaIteracao().getTime() > 370000) {
                                        if (tentativasComando >= 3) {
                                            desconectar = true;
                                            quantidadeRotacoes = 0;
                                            System.out.println(">>>>> Desconectado Por Timeout  (Acabou o Tempo) - Verificacao 2 <<<<");
                                        }
                                        tentativasComando++;
                                    } //Se não enviar o KAEEPALIVE e estiver tranquilo ele busca os eventos salvos no picote ainda
                                    else {
                                        //Como já está salvo já checar se tem algo para enviar
                                        if (ObjetosGlobais.getEventosRestantes(this.conexao).size() > 0) {
                                            if (quantidadeRotacoes >= 3) {
                                                quantidadeRotacoes = 0;
                                                // The counter is reset before these guards. If any
                                                // guard fails, such as a sync running or an
                                                // operation cancelled, this fetch is skipped and
                                                // three more quiet passes must go by.
                                                if (this.conexao.getPacoteDadosAtual() == null && this.conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.MONITORANDO && ObjetosGlobais.isConectado(this.conexao) && !ObjetosGlobais.isCancelarOperacao() && !ObjetosGlobais.isSincronizando() && !ObjetosGlobais.isSincronizandoEvento() && !ObjetosGlobais.isEviandoComando()) {
                                                    boolean isVerificaColetor = false;
                                                    Evento eventoRecebido = new Evento();
                                                    //Pega o primeiro elemento da lista
                                                    eventoRecebido.setId(ObjetosGlobais.getEventosRestantes(this.conexao).get(0));
                                                    eventoRecebido = MIPEthernet.buscarEvento(eventoRecebido, ObjetosGlobais.getConexao(this.conexao));

                                                    if (eventoRecebido.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                                                        EventoEntity evento = this.getEventoController().montaEvento(this.conexao, eventoRecebido);
                                                        System.out.println("Evento Final:" + evento);

                                                        if (evento.getDispositivo() != null && evento.getDispositivo().getId() != null && evento.getTipoRecurso().equals(TipoRecurso.TAG)) {
                                                            isVerificaColetor = true;
                                                            this.getEventoController().verificaColetor(evento);
                                                        }
                                                        if (this.getEventoController().salvar(evento) == 10) {
                                                            if (this.getEventoController().isEventoExibicaoNaTela(evento)) {
                                                                ObjetosGlobais.setNovoEvento(true);
                                                                System.out.println("Evento Salvo Pela Lista de Eventos. ");
                                                            } else {
                                                                System.out.println("Evento Salvo mas não é de acesso. ");
                                                            }
                                                            // The ID is removed only after salvar returns 10. An
                                                            // event that fails to save stays at the head of the
                                                            // list and is tried again on a later fetch.
                                                            ObjetosGlobais.getEventosRestantes(this.conexao).remove(0);
                                                        }
                                                        if (isVerificaColetor) {
                                                            this.getEventoController().verificaColetor(evento);
                                                        }

                                                    }
                                                }
                                            } else {
                                                quantidadeRotacoes++;
                                            }
                                        }
                                    }
                                }

                            } //Se não estiver sincronizando verifica se a conexao caiu
                            else if (!ObjetosGlobais.isSincronizando() && !ObjetosGlobais.isSincronizandoEvento()) {

                                //Como já tem timer aqui verificar estado atual da conexao  mais uma vez
                                if (!this.conexao.isConectado() || !ObjetosGlobais.isConectado()) {
                                    //Se for desconexão forçada desconecta sem tentar reconectar
                                    if (ObjetosGlobais.getConexao().isDesconexaoForcada()) {
                                        // A forced disconnection flagged on the global connection
                                        // skips the reconnect attempts and goes straight to the
                                        // desconectar handling at the end of the pass.
                                        desconectar = true;
                                    } else {
                                        if (qtdChecagens > 1) {
                                            //Garante que desconecta true
                                            ObjetosGlobais.desconectar();

                                            System.out.println(">>>>> Desconectado <<<<  Tentando Reconectar.");
                                            qtdChecagens = 0;

                                            //Depois disso já seta nas globais
                                            this.conexao.setUsuarioLogado(this.conexao.getCondominio().getUsuarioLogado());
                                            this.getMIPController().reconectarMIP(this.conexao);

                                            // The connection is published globally whether or not
                                            // the reconnect worked. The sync flags, monitoring and
                                            // forced-disconnect flag are restored only when it
                                            // reports connected.
                                            ObjetosGlobais.setConexao(conexao);
                                            if (this.conexao.isConectado()) {
                                                System.out.println("Conectado Pelo Listener");
                                                ObjetosGlobais.setSincronizado(true);
                                                ObjetosGlobais.setSincronizando(false);
                                                ObjetosGlobais.ativaMonitoramentos(this.conexao);
                                                ObjetosGlobais.setCancelarOperacao(false);
                                                ObjetosGlobais.getConexao().setDesconexaoForcada(false);
                                            }


                                        } else {
                                            qtdChecagens++;
                                        }
                                        // The menu and content refresh is posted on every pass
                                        // that sees the connection down, not only when a reconnect
                                        // is tried, so the UI follows the connection state.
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
                                //Verifica tempo de sincronização
                                if (this.conexao.getDataUltimaIteracao() != null && new Date().getTime() - this.conexao.getDataUltimaIteracao().getTime() >= 70000) {
                                    // Sync flags still set 70000 ms or more after the last
                                    // interaction are cleared. Without this, a sync that never
                                    // finished would keep the monitoring branch above from ever
                                    // running again.
                                    ObjetosGlobais.setSincronizando(false);
                                    ObjetosGlobais.setSincronizandoEvento(false);
                                }
                            }
                            // The single place where the desconectar flag raised by earlier checks
                            // turns into a real disconnect. tentativasComando is cleared with it
                            // so the next session starts from zero failures.
                            if (MonitoramentoEventoListener1.desconectar) {
                                System.out.println("Entrou no desconectar");
                                ObjetosGlobais.desconectar();
                                desconectar = false;
                                tentativasComando = 0;
                                // Posted to the JavaFX thread so the menu and visible pane show
                                // the disconnected state.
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
                    }

                }
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                System.out.println("Exception Ex:");
                ex.printStackTrace();
                // The volatile field is copied into a local so that a removeListener call between
                // the null check and the use cannot cause a NullPointerException.
                ConexaoEntity atual = this.conexao;
                if (atual != null) {
                    atual.setDadosRecebidos(null);
                    atual.getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                }
            } catch (Exception e) {
                System.out.println("Exception E:");
                e.printStackTrace();
                ConexaoEntity atual = this.conexao;
                if (atual != null) {
                    atual.setDadosRecebidos(null);
                    atual.getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                }

            }

        }

    }

    /**
     * The connection is read into a local once so all three conditions are judged against the same
     * reference. Monitoring continues only while a connection is set, its state is not
     * DESCONECTADO and ObjetosGlobais reports a connection.
     */
    private boolean isMonitorando() {
        ConexaoEntity atual = this.conexao;
        return atual != null && atual.getComunicacaoEstado().getEstado() != ComunicacaoEstado.DESCONECTADO && ObjetosGlobais.isConectado();
    }

    /**
     * Created lazily, one per instance, so a fresh instance after removeListener gets its own
     * controller.
     */
    private EventoController getEventoController() {
        if (eventoController == null) {
            eventoController = new EventoController();
        }

        return eventoController;
    }

    /**
     * Marking the connection DESCONECTADO and then nulling it makes isMonitorando false, so a
     * running loop ends at its next check. Clearing the static instance means the next getInstance
     * call creates a new object, while the static counters are not reset.
     */
    public void removeListener() {
        System.out.println("Removeu");
        listener = null;
        tempoAtivo = false;
        if (conexao != null) {
            conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.DESCONECTADO);
        }
        conexao = null;
    }

    /**
     * Static and lazily created, so every instance shares one MipController.
     */
    private static MipController getMIPController() {
        if (mipController == null) {
            mipController = new MipController();
        }

        return mipController;
    }

}
