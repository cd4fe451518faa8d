/*
 * Maintains a Feriado on the device through the CF command and waits for the answer.
 * comandoManutenirFeriado checks the flag with validaFlagCRUD (code 24 on rejection) and calls
 * manutenirFeriado. That method validates the record, transmits, records the sent object on the
 * connection, and polls for up to 35000 ms measured from the first send. A reply with retorno 2 or
 * 27 is sent again. Other replies, forced disconnection (11), cancellation (133), timeout (26) and
 * failed transmission (131) end the call.
 */
package br.com.pelretra.mipethernet.sdk.service;

import br.com.pelretra.mipethernet.sdk.comunicacao.ComunicacaoEstado;
import br.com.pelretra.mipethernet.sdk.comunicacao.TransmissaoSocket;
import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.Comando;
import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.ProtocoloConstantes;
import br.com.pelretra.mipethernet.sdk.model.Conexao;
import br.com.pelretra.mipethernet.sdk.model.Feriado;
import br.com.pelretra.mipethernet.sdk.validacao.Validacao;

public class FeriadoService extends BaseService<Feriado> {

    /**
     * Start of the 35000 ms wait in epoch milliseconds; resends leave it unchanged.
     */
    private long inicio;


    public FeriadoService() {
    }

    public Feriado comandoManutenirFeriado(Feriado feriado, int flag, Conexao conexao) {
        if (validaFlagCRUD(flag)) {
            inicio = System.currentTimeMillis();
            return manutenirFeriado(feriado, flag, conexao, false);
        } else {
            return comandoManutenirErro(feriado, 24);
        }
    }

    /**
     * A null Feriado or a null id ends with code 3 before any transmission. Unlike the event and
     * face flows, there is no lower bound on the id here.
     */
    private Feriado manutenirFeriado(Feriado feriado, int flag, Conexao conexao, boolean reenvio) {
        boolean status = true;
        if(feriado == null) status = false;
        else if(feriado.getId() == null) status = false;

        if(!status)
            return comandoManutenirErro(feriado, 3);

        if (verificaFeriado(feriado)) {
            if (TransmissaoSocket.transmitir(Comando.comandoMIPEthernet(feriado, ProtocoloConstantes.CF, conexao.getUsuarioLogado(), flag), conexao)) {
                conexao.setDadosEnviados(feriado);
                if (!reenvio)
                    inicio = System.currentTimeMillis();
                while ((System.currentTimeMillis() - inicio) < 35000L) {
                    // Takes the reply only when it is a Feriado and the state is DADO_RECEBIDO; a
                    // cancel flag set by then still returns 133.
                    if (conexao.getDadosRecebidos() != null && conexao.getDadosRecebidos() instanceof Feriado && conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO) {
                        if (conexao.isComandoCancelado()) {
                            finalizaRequisicao(conexao);
                            return comandoManutenirErro(feriado, 133);
                        }

                        //Valida se deve reenviar comando
                        if (conexao.getDadosRecebidos().getRetorno() == 2 ||
                                conexao.getDadosRecebidos().getRetorno() == 27) {
                            finalizaRequisicao(conexao);
                            return manutenirFeriado(feriado, flag, conexao, true);
                        }

                        // Hands back the Feriado the device returned, not the argument.
                        feriado = (Feriado) conexao.getDadosRecebidos();
                        finalizaRequisicao(conexao);
                        return feriado;
                    } else if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
                        finalizaRequisicao(conexao, true);
                        return comandoManutenirErro(feriado, 11);
                    } else if (conexao.isComandoCancelado()) {
                        finalizaRequisicao(conexao);
                        return comandoManutenirErro(feriado, 133);
                    }
                }
                finalizaRequisicao(conexao);
                return comandoManutenirErro(feriado, 26);
            } else {
                return comandoManutenirErro(feriado, 131);
            }
        } else {
            return comandoManutenirErro(feriado, 3);
        }
    }

    /**
     * Checks the id with validaNumero passing true, where the event and face id checks pass false.
     */
    private boolean verificaFeriado(Feriado feriado) {
        boolean retorno = true;
        retorno = retorno && Validacao.validaNumero(feriado.getId().intValue(), true);
        return retorno;
    }
}
