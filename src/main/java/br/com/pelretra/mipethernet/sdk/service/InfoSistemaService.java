/*
 * Requests the device's system information with the VS command as a synchronism check and waits up
 * to 35000 ms for an InfoSistema reply. The public overloads validate the flag with
 * validaFlagUrgente (code 24 on rejection), create an empty InfoSistema, and call
 * verificarSincronismo. That method transmits, stores the request on the connection, and polls for
 * the reply. Retorno 2 or 27 resends within the same window; other outcomes return either the
 * received InfoSistema or the request with an error code.
 */
package br.com.pelretra.mipethernet.sdk.service;

import br.com.pelretra.mipethernet.sdk.comunicacao.ComunicacaoEstado;
import br.com.pelretra.mipethernet.sdk.comunicacao.TransmissaoSocket;
import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.Comando;
import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.ProtocoloConstantes;
import br.com.pelretra.mipethernet.sdk.model.Conexao;
import br.com.pelretra.mipethernet.sdk.model.InfoSistema;

public class InfoSistemaService extends BaseService<InfoSistema>{

    /**
     * Start of the wait in epoch milliseconds; a resend leaves it untouched.
     */
    private long inicio;

    /**
     * Defaults isVersaoIP to true.
     */
    public InfoSistema comandoVerificarSincronismo(int flag, Conexao conexao) {
        return comandoVerificarSincronismo(flag, conexao, true);
    }

    public InfoSistema comandoVerificarSincronismo(int flag, Conexao conexao, boolean isVersaoIP) {
        InfoSistema infoSistema = new InfoSistema();
        if (validaFlagUrgente(flag)) {
            inicio = System.currentTimeMillis();
            return verificarSincronismo(infoSistema, conexao, false, isVersaoIP);
        } else {
            return comandoManutenirErro(infoSistema, 24);
        }
    }

    private InfoSistema verificarSincronismo(InfoSistema infoSistema, Conexao conexao, boolean reenvio, boolean isVersaoIP) {

        // The command is always sent with flag 1; the caller's flag is only checked, not
        // forwarded. isVersaoIP is passed through to Comando.
        if (TransmissaoSocket.transmitir(Comando.comandoMIPEthernet(infoSistema, ProtocoloConstantes.VS, conexao.getUsuarioLogado(), 1, isVersaoIP), conexao)) {
            conexao.setDadosEnviados(infoSistema);
            if(!reenvio)
                inicio = System.currentTimeMillis();
            while((System.currentTimeMillis() - inicio) < 35000L){
                // The reply counts only as an InfoSistema with state DADO_RECEBIDO, and
                // cancellation is checked before it is used.
                if (conexao.getDadosRecebidos() != null && conexao.getDadosRecebidos() instanceof InfoSistema && conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO) {
                    if (conexao.isComandoCancelado()) {
                        finalizaRequisicao(conexao);
                        return comandoManutenirErro(infoSistema, 133);
                    }

                    //Valida se deve reenviar comando
                    if(conexao.getDadosRecebidos().getRetorno() == 2 ||
                            conexao.getDadosRecebidos().getRetorno() == 27){
                        finalizaRequisicao(conexao);
                        return verificarSincronismo(infoSistema,conexao,true, isVersaoIP);
                    }

                    infoSistema = (InfoSistema) conexao.getDadosRecebidos();
                    finalizaRequisicao(conexao);
                    return infoSistema;
                }   else if(conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
                    finalizaRequisicao(conexao, true);
                    return comandoManutenirErro(infoSistema, 11);
                }
                else if(conexao.isComandoCancelado()) {
                    finalizaRequisicao(conexao);
                    return comandoManutenirErro(infoSistema, 133);
                }
            }

            // The window expired without an accepted reply, so code 26 is returned.
            finalizaRequisicao(conexao);
            return comandoManutenirErro(infoSistema,26);
        }
        else {
            return comandoManutenirErro(infoSistema,131);
        }
    }
}
