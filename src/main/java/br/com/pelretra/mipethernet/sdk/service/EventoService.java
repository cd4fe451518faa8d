/*
 * Sends event commands to a device over a Conexao and waits for the matching reply. There are
 * three flows: maintaining a single Evento (ME), fetching the latest events (BE), and fetching
 * events in a date range (BEP). Each public method checks the flag, returning code 24 if it is
 * rejected, then hands off to a private method. That method transmits through TransmissaoSocket,
 * records the sent object on the connection, and polls until a reply of the expected type arrives,
 * the link is forcibly dropped, the command is cancelled, or 35000 ms pass. Errors come back as
 * the same model type with retorno set to a code, not as exceptions, and all three flows share the
 * one inicio field.
 */
package br.com.pelretra.mipethernet.sdk.service;

import br.com.pelretra.mipethernet.sdk.comunicacao.ComunicacaoEstado;
import br.com.pelretra.mipethernet.sdk.comunicacao.TransmissaoSocket;
import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.Comando;
import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.ProtocoloConstantes;
import br.com.pelretra.mipethernet.sdk.model.Conexao;
import br.com.pelretra.mipethernet.sdk.model.Evento;
import br.com.pelretra.mipethernet.sdk.model.InfoEvento;
import br.com.pelretra.mipethernet.sdk.validacao.Validacao;

import java.util.Date;

public class EventoService extends BaseService<Evento> {

    /**
     * Start of the current 35000 ms wait, in epoch milliseconds. It is set on the first send and
     * kept across resends, so every resend of one request draws from the same window.
     */
    private long inicio;

    public EventoService() {
    }

    /**
     * Accepts only flags that validaFlagLer allows. Any other flag returns the event untouched
     * except for retorno 24, and nothing is sent.
     */
    public Evento comandoManutenirEvento(Evento evento, int flag, Conexao conexao) {
        if (validaFlagLer(flag)) {
            inicio = System.currentTimeMillis();
            return manutenirEvento(evento, flag, conexao, false);
        } else {
            return comandoManutenirErro(evento, 24);
        }
    }

    /**
     * Unlike the other two entry points, this one checks the flag with validaFlagUrgente. The
     * fresh InfoEvento serves both as the request and as the object returned with an error code.
     */
    public InfoEvento comandoBuscarUltimosEventos(int flag, Conexao conexao) {
        InfoEvento infoEvento = new InfoEvento();
        if (validaFlagUrgente(flag)) {
            inicio = System.currentTimeMillis();
            return comandoBuscarUltimoEvento(infoEvento, flag, conexao, false);
        } else {
            return comandoManutenirInfoEventoErro(infoEvento, 24);
        }
    }

    /**
     * The InfoEvento created here only carries error 24. On a valid flag, the request object is
     * built inside manutenirEventosPorPeriodo from the two dates.
     */
    public InfoEvento comandoBuscarEventosPorPeriodo(Date dataInicial, Date dataFinal, int flag, Conexao conexao) {
        InfoEvento infoEvento = new InfoEvento();
        if(validaFlagLer(flag)){
            inicio = System.currentTimeMillis();
            return manutenirEventosPorPeriodo(dataInicial, dataFinal, flag, conexao, false);
        } else {
            return comandoManutenirInfoEventoErro(infoEvento, 24);
        }
    }

    /**
     * An id that is null or below 1 ends with retorno 3 before any transmission. A reply with
     * retorno 2 sends the same command again with reenvio true, while any other retorno is handed
     * back to the caller as received.
     */
    private Evento manutenirEvento(Evento evento, int flag, Conexao conexao, boolean reenvio) {
        if (evento.getId() == null || evento.getId() < 1L)
            return comandoManutenirErro(evento, 3);
        if (verificaEvento(evento)) {
            if (TransmissaoSocket.transmitir(Comando.comandoMIPEthernet(evento, ProtocoloConstantes.ME, conexao.getUsuarioLogado(), flag), conexao)) {
                conexao.setDadosEnviados(evento);
                // Only a first send restarts the clock. If the first send went out at t=0 and
                // retorno 2 came at t=20000, the resend has just 15000 ms left.
                if (!reenvio)
                    inicio = System.currentTimeMillis();
                // Polls the connection continuously without pausing; the fields it reads are
                // filled by whatever receives the device's reply.
                while ((System.currentTimeMillis() - inicio) < 35000L) {
                    // A reply counts only when data is present, is an Evento and the state is
                    // DADO_RECEBIDO. Data of another type sitting on the connection is not taken.
                    if (conexao.getDadosRecebidos() != null && conexao.getDadosRecebidos() instanceof Evento && conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO) {
                        // Cancellation is checked before the reply is used, so a command cancelled
                        // after its answer arrived still returns 133.
                        if (conexao.isComandoCancelado()) {
                            finalizaRequisicao(conexao);
                            return comandoManutenirErro(evento, 133);
                        }

                        //Valida se deve reenviar comando
                        if (conexao.getDadosRecebidos().getRetorno() == 2) {
                            finalizaRequisicao(conexao);
                            return manutenirEvento(evento, flag, conexao, true);
                        }

                        // The returned object is the one the connection received, not the argument
                        // passed in.
                        evento = (Evento) conexao.getDadosRecebidos();
                        finalizaRequisicao(conexao);
                        return evento;
                    } else if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
                        // Forced disconnection is the only path that calls finalizaRequisicao with
                        // true.
                        finalizaRequisicao(conexao, true);
                        return comandoManutenirErro(evento, 11);
                    } else if (conexao.isComandoCancelado()) {
                        finalizaRequisicao(conexao);
                        return comandoManutenirErro(evento, 133);
                    }
                }
                // Reached only when the window expires with no accepted reply; code 26 marks the
                // timeout.
                finalizaRequisicao(conexao);
                return comandoManutenirErro(evento, 26);
            } else {
                // Code 131 is returned when transmitir reports false. No wait starts and
                // finalizaRequisicao is not called.
                return comandoManutenirErro(evento, 131);
            }
        } else {
            return comandoManutenirErro(evento, 3);
        }
    }

    /**
     * Sends the BE command with an empty InfoEvento and returns the InfoEvento the device answers
     * with. On retorno 2 it resends with the same request object inside the same window.
     */
    private InfoEvento comandoBuscarUltimoEvento(InfoEvento infoEvento, int flag, Conexao conexao, boolean reenvio) {
        if (TransmissaoSocket.transmitir(Comando.comandoMIPEthernet(infoEvento, ProtocoloConstantes.BE, conexao.getUsuarioLogado(), flag), conexao)) {
            conexao.setDadosEnviados(infoEvento);
            if (!reenvio)
                inicio = System.currentTimeMillis();
            while ((System.currentTimeMillis() - inicio) < 35000L) {
                if (conexao.getDadosRecebidos() != null && conexao.getDadosRecebidos() instanceof InfoEvento && conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO) {
                    if (conexao.isComandoCancelado()) {
                        finalizaRequisicao(conexao);
                        return comandoManutenirInfoEventoErro(infoEvento, 133);

                    } else if (conexao.getDadosRecebidos().getRetorno() == 2) {
                        finalizaRequisicao(conexao);
                        return comandoBuscarUltimoEvento(infoEvento, flag, conexao, true);
                    }
                    infoEvento = (InfoEvento) conexao.getDadosRecebidos();
                    finalizaRequisicao(conexao);
                    return infoEvento;

                } else if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
                    finalizaRequisicao(conexao, true);
                    return comandoManutenirInfoEventoErro(infoEvento, 11);

                } else if (conexao.isComandoCancelado()) {
                    finalizaRequisicao(conexao);
                    return comandoManutenirInfoEventoErro(infoEvento, 133);
                }
            }
            finalizaRequisicao(conexao);
            return comandoManutenirInfoEventoErro(infoEvento, 26);
        } else {
            return comandoManutenirInfoEventoErro(infoEvento, 131);
        }
    }

    /**
     * Builds a new InfoEvento carrying the start and end dates on each call, including each
     * resend, so a resend transmits the same range again.
     */
    private InfoEvento manutenirEventosPorPeriodo(Date dataInicial, Date dataFinal, int flag, Conexao conexao, boolean reenvio) {
        InfoEvento infoEvento = new InfoEvento();
        infoEvento.setDataEventoInicial(dataInicial);
        infoEvento.setDataEventoFinal(dataFinal);

        if (TransmissaoSocket.transmitir(Comando.comandoMIPEthernet(infoEvento, ProtocoloConstantes.BEP, conexao.getUsuarioLogado(), flag), conexao)) {
            conexao.setDadosEnviados(infoEvento);
            if (!reenvio)
                inicio = System.currentTimeMillis();
            while ((System.currentTimeMillis() - inicio) < 35000L) {
                if (conexao.getDadosRecebidos() != null && conexao.getDadosRecebidos() instanceof InfoEvento && conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO) {

                    if (conexao.isComandoCancelado()) {
                        finalizaRequisicao(conexao);
                        return comandoManutenirInfoEventoErro(infoEvento, 133);
                    } else if (conexao.getDadosRecebidos().getRetorno() == 2) {
                        finalizaRequisicao(conexao);
                        return manutenirEventosPorPeriodo(dataInicial, dataFinal, flag, conexao, true);
                    }

                    infoEvento = (InfoEvento) conexao.getDadosRecebidos();
                    finalizaRequisicao(conexao);
                    return infoEvento;
                } else if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
                    finalizaRequisicao(conexao, true);
                    return comandoManutenirInfoEventoErro(infoEvento, 11);
                } else if (conexao.isComandoCancelado()) {
                    finalizaRequisicao(conexao);
                    return comandoManutenirInfoEventoErro(infoEvento, 133);
                }
            }
            finalizaRequisicao(conexao);
            return comandoManutenirInfoEventoErro(infoEvento, 26);
        }
        // A failed transmission falls through to here with code 131.
        return comandoManutenirInfoEventoErro(infoEvento, 131);
    }

    /**
     * Checks only the event id through Validacao.validaNumero. manutenirEvento has already ruled
     * out a null id, so the unboxing cannot meet null.
     */
    private boolean verificaEvento(Evento evento) {
        boolean retorno = true;
        retorno = retorno && Validacao.validaNumero(evento.getId().intValue(), false);
        return retorno;
    }

    /**
     * InfoEvento counterpart of comandoManutenirErro: it writes the code into retorno and returns
     * the same object. The parameter named flag holds the error code.
     */
    private InfoEvento comandoManutenirInfoEventoErro(InfoEvento infoEvento, int flag) {
        infoEvento.setRetorno(flag);
        return infoEvento;
    }
}
