/*
 * Sends device commands to the MIPEthernet over a Conexao and blocks until a matching reply, a
 * forced disconnect, a cancellation or a deadline arrives. Each public method checks the flag
 * through a BaseService helper, stamps the shared inicio field and hands off to a private worker.
 * Each worker builds a frame with Comando.comandoMIPEthernet, transmits it through
 * TransmissaoSocket, records the sent object with setDadosEnviados and then polls the connection
 * for a Dispositivo in state DADO_RECEBIDO. Every path after a successful transmission calls
 * finalizaRequisicao before returning, and failures return the working object through
 * comandoManutenirErro with a numeric code. Because inicio is an instance field, two commands
 * running at once on one instance would overwrite each other's start time.
 */
package br.com.pelretra.mipethernet.sdk.service;

import br.com.pelretra.mipethernet.sdk.comunicacao.ComunicacaoEstado;
import br.com.pelretra.mipethernet.sdk.comunicacao.TransmissaoSocket;
import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.Comando;
import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.ProtocoloConstantes;
import br.com.pelretra.mipethernet.sdk.model.BaseModel;
import br.com.pelretra.mipethernet.sdk.model.Conexao;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.validacao.Validacao;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DispositivoService extends BaseService<Dispositivo> {

    /**
     * Start time, in milliseconds, of the wait that the public entry points and the workers share.
     * manutenirDispositivo and manutenirUIDMIP reset it only on the first send, so a
     * retransmission inherits the remaining time instead of getting a fresh 35 s.
     */
    private long inicio;

    /**
     * Verifica se o dispositivo é válido e em seguida executa o comando para o MIPEthernet.
     *
     * @param dispositivo Dispositivo em uso.
     * @param flag        Ação.
     * @param conexao     Conexão ativa.
     * @return Dispositivo cadastrado, lido, editado ou apagado.
     */
    public Dispositivo comandoManutenirDispositivo(Dispositivo dispositivo, int flag, Conexao conexao) {
        // A flag rejected by validaFlagCRUD never reaches the device: the dispositivo comes back
        // through comandoManutenirErro with code 24, and nothing is transmitted or finalized.
        if (validaFlagCRUD(flag)) {
            inicio = System.currentTimeMillis();
            return manutenirDispositivo(dispositivo, flag, conexao, false);
        }
        return comandoManutenirErro(dispositivo, 24);
    }

    /**
     * Lê o UID do MIPEthernet.
     *
     * @param dispositivo Dispositivo em uso.
     * @param flag        Ação.
     * @param conexao     Conexão ativa.
     * @return Dispositivo lido.
     */
    public Dispositivo comandoUIDMIP(Dispositivo dispositivo, int flag, Conexao conexao) {
        // validaFlagLer only gates this call; the flag itself is not forwarded, because
        // manutenirUIDMIP always sends flag 9.
        if (validaFlagLer(flag)) {
            inicio = System.currentTimeMillis();
            return manutenirUIDMIP(dispositivo, conexao, false);
        }
        return comandoManutenirErro(dispositivo, 24);
    }

    /**
     * Aciona uma saída remotamente no MIPEthernet.
     *
     * @param dispositivo Dispositivo em uso.
     * @param flag        Ação.
     * @param conexao     Conexão ativa.
     * @return Dispositivo.
     */
    public Dispositivo comandoAcionarSaidaRemotamente(Dispositivo dispositivo, int flag, Conexao conexao) {
        // The caller's flag goes unchanged to both verificaDispositivo and the ASR frame.
        if (validaFlagUrgente(flag)) {
            inicio = System.currentTimeMillis();
            return acionarSaidaRemotamente(dispositivo, flag, conexao);
        }
        return comandoManutenirErro(dispositivo, 24);
    }

    /**
     * Solicita um reset para o MIPEthernet.
     *
     * @param tempoEspera Tempo de espera do reset.
     * @param flag        Ação.
     * @param conexao     Conexão ativa.
     * @return Dispositivo.
     */
    public Dispositivo comandoSolicitarReset(int tempoEspera, int flag, Conexao conexao) {
        // A new Dispositivo is created here because the caller supplies only tempoEspera; when the
        // flag is rejected, this empty object is what comes back with code 24.
        Dispositivo dispositivo = new Dispositivo();
        if (validaFlagUrgente(flag)) {
            inicio = System.currentTimeMillis();
            return solicitarReset(tempoEspera, dispositivo, conexao);
        }
        return comandoManutenirErro(dispositivo, 24);
    }

    /**
     * Ação requisitada pelo usuário.
     *
     * @param dispositivo Objeto que contém os dados do dispositivo.
     * @param flag        Ação.
     * @param conexao     Objeto que contém as informações da conexão.
     * @param reenvio     Faz o reenvio do comando por causa da perda de integridade da informação.
     */
    private Dispositivo manutenirDispositivo(Dispositivo dispositivo, int flag, Conexao conexao, boolean reenvio) {
        //-------- Adicionando ID à requisição --------
        if (flag == 6 && dispositivo.getId() == null) {
            // For flag 6 with no id, the next id is derived from the system info cached on the
            // connection. For example, if getIdDispositivo() reports 4, the device is sent with id
            // 5. An id supplied by the caller is kept as is.
            dispositivo.setId(conexao.getInfoSistema().getIdDispositivo() + 1L);
        }
        //Verificação anti-bug para quando o ID faltar.
        if (dispositivo.getId() == null || dispositivo.getId() < 1) {
            // A null id, or one below 1, is refused with code 3 before any validation or
            // transmission. This check also means verificaDispositivo never receives a null id
            // from this path.
            return comandoManutenirErro(dispositivo, 3);
        }
        if (verificaDispositivo(dispositivo, flag)) {
            boolean comandoEnviado = TransmissaoSocket.transmitir(Comando.comandoMIPEthernet(dispositivo, ProtocoloConstantes.MD, conexao.getUsuarioLogado(), flag), conexao);
            if (comandoEnviado) {
                // The sent object is recorded on the connection only after transmitir reports
                // success. A failed send leaves the earlier dadosEnviados untouched and returns
                // code 131.
                conexao.setDadosEnviados(dispositivo);
                // On a retransmission the clock is not restarted, so all resends share one 35 s
                // window measured from the first successful send. For example, a resend requested
                // at 20 s has only 15 s left to get its answer.
                if (!reenvio) {
                    inicio = System.currentTimeMillis();
                }
                while ((System.currentTimeMillis() - inicio) < 35000L) {
                    // A reply is accepted only when it is a Dispositivo and the connection state
                    // is DADO_RECEBIDO. Any other received object is ignored, and the loop keeps
                    // checking until the deadline.
                    if (conexao.getDadosRecebidos() != null && conexao.getDadosRecebidos() instanceof Dispositivo
                            && conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO) {
                        // A cancellation that arrives together with the reply takes precedence:
                        // the reply is discarded and code 133 is returned.
                        if (conexao.isComandoCancelado()) {
                            finalizaRequisicao(conexao);
                            return comandoManutenirErro(dispositivo, 133);
                        }
                        //Verifica se o MIPEthernet solicitou o reenvio do pacote.
                        if (conexao.getDadosRecebidos().getRetorno() == 2) {
                            // A reply whose retorno is 2 makes the worker finalize this request
                            // and send the same dispositivo again by recursion with reenvio true.
                            // There is no limit on the number of resends, only the shared
                            // deadline. If that deadline has already passed, the resend still goes
                            // out, but the loop is skipped and code 26 follows.
                            finalizaRequisicao(conexao);
                            return manutenirDispositivo(dispositivo, flag, conexao, true);
                        }
                        // The received object replaces the caller's dispositivo, so the returned
                        // instance is the one taken from the connection, not the argument.
                        dispositivo = (Dispositivo) conexao.getDadosRecebidos();
                        finalizaRequisicao(conexao);
                        return dispositivo;
                    } else if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
                        // A forced disconnect is the only exit here that uses the two-argument
                        // finalizaRequisicao with true; it returns code 11.
                        finalizaRequisicao(conexao, true);
                        return comandoManutenirErro(dispositivo, 11);
                    }
                    // Cancellation is checked on every pass, not only when data has arrived, so a
                    // cancel during the wait ends the request with code 133 without waiting for
                    // the deadline.
                    if (conexao.isComandoCancelado()) {
                        finalizaRequisicao(conexao);
                        return comandoManutenirErro(dispositivo, 133);
                    }
                }
                // Reaching this point means 35000 ms passed since inicio with no usable reply,
                // forced disconnect or cancellation; the request is finalized and code 26 is
                // returned.
                finalizaRequisicao(conexao);
                return comandoManutenirErro(dispositivo, 26);
            }
            return comandoManutenirErro(dispositivo, 131);
        }
        // Code 3 is shared by a missing id and a failed verificaDispositivo, so the code alone
        // cannot tell these two cases apart.
        return comandoManutenirErro(dispositivo, 3);
    }

    /**
     * Ação requisitada pelo usuário.
     *
     * @param dispositivo Objeto que contém os dados do dispositivo.
     * @param conexao     Objeto que contém as informações da conexão.
     * @param reenvio     Faz o reenvio do comando por causa da perda de integridade da informação.
     */
    private Dispositivo manutenirUIDMIP(Dispositivo dispositivo, Conexao conexao, boolean reenvio) {
        // Flag 9 is fixed for the UID frame whatever flag passed validaFlagLer, and neither an id
        // check nor verificaDispositivo runs before sending.
        boolean comandoEnviado = TransmissaoSocket.transmitir(Comando.comandoMIPEthernet(dispositivo, ProtocoloConstantes.UID, conexao.getUsuarioLogado(), 9), conexao);
        if (comandoEnviado) {
            conexao.setDadosEnviados(dispositivo);
            if (!reenvio) {
                inicio = System.currentTimeMillis();
            }
            while ((System.currentTimeMillis() - inicio) < 35000L) {
                if (conexao.getDadosRecebidos() != null && conexao.getDadosRecebidos() instanceof Dispositivo
                        && conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO) {
                    if (conexao.isComandoCancelado()) {
                        finalizaRequisicao(conexao);
                        return comandoManutenirErro(dispositivo, 133);
                    }
                    //Verifica se o MIPEthernet solicitou o reenvio do pacote.
                    if (conexao.getDadosRecebidos().getRetorno() == 2) {
                        // The resend rule matches manutenirDispositivo: retorno 2 resends with
                        // reenvio true and keeps the original start time.
                        finalizaRequisicao(conexao);
                        return manutenirUIDMIP(dispositivo, conexao, true);
                    }
                    dispositivo = (Dispositivo) conexao.getDadosRecebidos();
                    finalizaRequisicao(conexao);
                    return dispositivo;
                } else if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
                    finalizaRequisicao(conexao, true);
                    return comandoManutenirErro(dispositivo, 11);
                }
                if (conexao.isComandoCancelado()) {
                    finalizaRequisicao(conexao);
                    return comandoManutenirErro(dispositivo, 133);
                }
            }
            finalizaRequisicao(conexao);
            return comandoManutenirErro(dispositivo, 26);
        }
        return comandoManutenirErro(dispositivo, 131);
    }

    /**
     * Ação requisitada pelo usuário.
     *
     * @param dispositivo Objeto que contém os dados do dispositivo.
     * @param flag        Ação.
     * @param conexao     Objeto que contém as informações da conexão.
     */
    private Dispositivo acionarSaidaRemotamente(Dispositivo dispositivo, int flag, Conexao conexao) {
        // The caller's flag decides which checks apply. With flag 1 only the id number is checked,
        // and id 1 is rejected for every flag except 1 and 9.
        if (verificaDispositivo(dispositivo, flag)) {
            boolean comandoEnviado = TransmissaoSocket.transmitir(Comando.comandoMIPEthernet(dispositivo, ProtocoloConstantes.ASR, conexao.getUsuarioLogado(), flag), conexao);
            if (comandoEnviado) {
                conexao.setDadosEnviados(dispositivo);
                // This local inicio shadows the field, so the 35 s wait counts from the successful
                // send and ignores the time stamped by comandoAcionarSaidaRemotamente.
                long inicio = System.currentTimeMillis();
                while ((System.currentTimeMillis() - inicio) < 35000L) {
                    if (conexao.getDadosRecebidos() != null && conexao.getDadosRecebidos() instanceof Dispositivo
                            && conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO) {
                        if (conexao.isComandoCancelado()) {
                            finalizaRequisicao(conexao);
                            return comandoManutenirErro(dispositivo, 133);
                        }
                        // There is no retorno 2 check here, so any Dispositivo reply, including
                        // one with retorno 2, is returned directly without a resend.
                        dispositivo = (Dispositivo) conexao.getDadosRecebidos();
                        finalizaRequisicao(conexao);
                        return dispositivo;
                    } else if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
                        finalizaRequisicao(conexao, true);
                        return comandoManutenirErro(dispositivo, 11);
                    }
                    if (conexao.isComandoCancelado()) {
                        finalizaRequisicao(conexao);
                        return comandoManutenirErro(dispositivo, 133);
                    }
                }
                finalizaRequisicao(conexao);
                return comandoManutenirErro(dispositivo, 26);
            }
            return comandoManutenirErro(dispositivo, 131);
        }
        return comandoManutenirErro(dispositivo, 3);
    }


    /**
     * Ação requisitada pelo usuário.
     *
     * @param tempoEspera Tempo de espera do reset.
     * @param dispositivo Objeto que contém os dados do dispositivo.
     * @param conexao     Objeto que contém as informações da conexão.
     */
    private Dispositivo solicitarReset(int tempoEspera, Dispositivo dispositivo, Conexao conexao) {
        // tempoEspera is set on the new dispositivo before the frame is built, so
        // Comando.comandoMIPEthernet sees it when building the SE command with flag 1.
        dispositivo.setTempoEspera(tempoEspera);
        boolean comandoEnviado = TransmissaoSocket.transmitir(Comando.comandoMIPEthernet(dispositivo, ProtocoloConstantes.SE, conexao.getUsuarioLogado(), 1), conexao);
        if (comandoEnviado) {
            conexao.setDadosEnviados(dispositivo);
            // As in acionarSaidaRemotamente, a local start time shadows the field, and the reply
            // is returned without any resend on retorno 2.
            long inicio = System.currentTimeMillis();
            while ((System.currentTimeMillis() - inicio) < 35000L) {
                if (conexao.getDadosRecebidos() != null && conexao.getDadosRecebidos() instanceof Dispositivo
                        && conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO) {
                    if (conexao.isComandoCancelado()) {
                        finalizaRequisicao(conexao);
                        return comandoManutenirErro(dispositivo, 133);
                    }
                    dispositivo = (Dispositivo) conexao.getDadosRecebidos();
                    finalizaRequisicao(conexao);
                    return dispositivo;
                } else if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
                    finalizaRequisicao(conexao, true);
                    return comandoManutenirErro(dispositivo, 11);
                }
                if (conexao.isComandoCancelado()) {
                    finalizaRequisicao(conexao);
                    return comandoManutenirErro(dispositivo, 133);
                }
            }
            finalizaRequisicao(conexao);
            return comandoManutenirErro(dispositivo, 26);
        }
        return comandoManutenirErro(dispositivo, 131);
    }

    /**
     * Executa validações necessárias.
     *
     * @param dispositivo Objeto com as informações do dispositivo.
     * @return variável verdadeiro ou falso.
     */
    private boolean verificaDispositivo(Dispositivo dispositivo, int flag) {
        boolean retorno = true;
        // Validacao.validaNumero runs first for every flag, and its result is what the early
        // returns for flags 1 and 9 hand back.
        retorno = (retorno && Validacao.validaNumero(dispositivo.getId().intValue(), false));
        // Id 1 is accepted only with flags 9 and 1. For example, id 1 with flag 6 returns false at
        // once, while id 1 with flag 9 returns just the result of the number check.
        if (dispositivo.getId() == 1 && flag != 9 && flag != 1) {
            return false;
        } else if (flag == 1) {
            return retorno; //Não é necessário validar mais nada.
        }

        //Nas leituras não é necessário validar nome e tipo do dispositivo.
        if (flag == 9 || flag == 1) {
            return retorno;
        }
        // Flags other than 1 and 9 also require validaTexto to accept the name and tipoDispositivo
        // to be non-null; if either fails, the result is false.
        retorno = (retorno && Validacao.validaTexto(dispositivo.getNome()));
        if (dispositivo.getTipoDispositivo() == null) {
            retorno = false;
        }
        return retorno;
    }

    /**
     * Entry point for the ATB command. It stamps inicio, and the worker does not restart it, so
     * the 5-minute window also covers the time spent transmitting.
     */
    public BaseModel comandoAtualizarBase(Conexao conexao) {
        inicio = System.currentTimeMillis();
        return atualizarBase(conexao);
    }

    private BaseModel atualizarBase(Conexao conexao) {
        Dispositivo retorno = new Dispositivo();
        // The placeholder carries retorno -1 until a reply replaces it. This same object is
        // registered with setDadosEnviados and used for every error return.
        retorno.setRetorno(-1);
        boolean comandoEnviado = TransmissaoSocket.transmitir(Comando.comandoMIPEthernet(retorno, ProtocoloConstantes.ATB, conexao.getUsuarioLogado(), 1), conexao);
        if (comandoEnviado) {
            conexao.setDadosEnviados(retorno);
            // The wait lasts 300000 ms (5 min) from comandoAtualizarBase, and the 10 ms sleep on
            // each pass spaces out the polling, which the 35 s workers do not do.
            while ((System.currentTimeMillis() - inicio) < 300000L) { //5 min
                if (conexao.getDadosRecebidos() != null && conexao.getDadosRecebidos() instanceof Dispositivo
                        && conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO) {
                    if (conexao.isComandoCancelado()) {
                        finalizaRequisicao(conexao);
                        return comandoManutenirErro(retorno, 133);
                    }
                    //Verifica se o MIPEthernet solicitou o reenvio do pacote.
                    if (conexao.getDadosRecebidos().getRetorno() == 2) {
                        // A retorno of 2 is not resent here. It is copied onto the placeholder,
                        // which is returned after finalizing, so any retry is left to the caller.
                        retorno.setRetorno(conexao.getDadosRecebidos().getRetorno());
                        finalizaRequisicao(conexao);
                        return retorno;
                    }
                    retorno = (Dispositivo) conexao.getDadosRecebidos();
                    finalizaRequisicao(conexao);
                    return retorno;
                } else if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
                    finalizaRequisicao(conexao, true);
                    return comandoManutenirErro(retorno, 11);
                }
                if (conexao.isComandoCancelado()) {
                    finalizaRequisicao(conexao);
                    return comandoManutenirErro(retorno, 133);
                }
                try {
                    // Polls every 10 ms. An interrupt ends the wait as a cancelled command.
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                    Logger.getLogger(UsuarioService.class.getName()).log(Level.SEVERE, null, ex);
                    Thread.currentThread().interrupt();
                    finalizaRequisicao(conexao);
                    return comandoManutenirErro(retorno, 133);
                }
            }
            finalizaRequisicao(conexao);
            return comandoManutenirErro(retorno, 26);
        }
        return comandoManutenirErro(retorno, 131);
    }

    public BaseModel comandoResetarMIPIP(Conexao conexao) {
        inicio = System.currentTimeMillis();
        return resetarMIPIP(conexao);
    }

    private BaseModel resetarMIPIP(Conexao conexao) {
        Dispositivo retorno = new Dispositivo();
        // Unlike solicitarReset, the wait value is fixed at 1 and the SE frame goes out with flag
        // 7 instead of 1.
        retorno.setTempoEspera(1);
        retorno.setRetorno(-1);
        boolean comandoEnviado = TransmissaoSocket.transmitir(Comando.comandoMIPEthernet(retorno, ProtocoloConstantes.SE, conexao.getUsuarioLogado(), 7), conexao);
        if (comandoEnviado) {
            conexao.setDadosEnviados(retorno);
            // The 5-minute window is measured from the inicio set in comandoResetarMIPIP. Polling,
            // the 10 ms sleep and the return of retorno 2 to the caller follow atualizarBase.
            while ((System.currentTimeMillis() - inicio) < 300000L) { //5 min
                if (conexao.getDadosRecebidos() != null && conexao.getDadosRecebidos() instanceof Dispositivo
                        && conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO) {
                    if (conexao.isComandoCancelado()) {
                        finalizaRequisicao(conexao);
                        return comandoManutenirErro(retorno, 133);
                    }
                    //Verifica se o MIPEthernet solicitou o reenvio do pacote.
                    if (conexao.getDadosRecebidos().getRetorno() == 2) {
                        retorno.setRetorno(conexao.getDadosRecebidos().getRetorno());
                        finalizaRequisicao(conexao);
                        return retorno;
                    }
                    retorno = (Dispositivo) conexao.getDadosRecebidos();
                    finalizaRequisicao(conexao);
                    return retorno;
                } else if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
                    finalizaRequisicao(conexao, true);
                    return comandoManutenirErro(retorno, 11);
                }
                if (conexao.isComandoCancelado()) {
                    finalizaRequisicao(conexao);
                    return comandoManutenirErro(retorno, 133);
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                    Logger.getLogger(UsuarioService.class.getName()).log(Level.SEVERE, null, ex);
                    // Restoring the interrupt flag lets code further up the stack see the
                    // interrupt; the request is then finalized and reported with code 133.
                    Thread.currentThread().interrupt();
                    finalizaRequisicao(conexao);
                    return comandoManutenirErro(retorno, 133);
                }
            }
            finalizaRequisicao(conexao);
            return comandoManutenirErro(retorno, 26);
        }
        return comandoManutenirErro(retorno, 131);
    }
}
