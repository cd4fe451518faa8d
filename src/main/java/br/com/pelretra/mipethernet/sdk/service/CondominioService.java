/*
 * Sends condominium data with the MC command and blocks until a reply, a cancel, a forced
 * disconnect or 35000 ms. The public entry accepts only flags 8 and 9. The private routine forces
 * id 1, checks it, transmits, stores the sent object on the connection and polls its state. A
 * reply with retorno 2 triggers a resend that keeps the first deadline. Errors come back on the
 * caller's object through comandoManutenirErro.
 */
package br.com.pelretra.mipethernet.sdk.service;

import br.com.pelretra.mipethernet.sdk.comunicacao.ComunicacaoEstado;
import br.com.pelretra.mipethernet.sdk.comunicacao.TransmissaoSocket;
import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.Comando;
import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.ProtocoloConstantes;
import br.com.pelretra.mipethernet.sdk.model.Condominio;
import br.com.pelretra.mipethernet.sdk.model.Conexao;
import br.com.pelretra.mipethernet.sdk.validacao.Validacao;

/**
 *
 * <p>Classe responsável por validar os dados do condomínio</p>
 *
 */
public class CondominioService extends BaseService<Condominio> {

    /**
     * Start of the current wait in ms, shared by the first send and all of its resends.
     */
    private long inicio;

    /**
     * <p>Método para processar o condomínio</p>
     *
     * @param condominio
     * @param flag -> Tipo de comando
     * @param conexao -> Conexão de rede
     * @return Condominio
     */
    public Condominio comandoManutenirCondominio(Condominio condominio, int flag, Conexao conexao) {

        if (validaFlagLerEscrever(flag)) {
            // Cleared here; manutenirCondominio sets the real start because this first call passes
            // reenvio false.
            inicio = 0;
            return manutenirCondominio(condominio, flag, conexao, false);
        } else {
            return comandoManutenirErro(condominio, 24);
        }
    }

    /**
     * <p>Método para processar o condomínio</p>
     *
     * @param condominio
     * @param flag -> Tipo de comando
     * @param conexao -> Conexão de rede
     * @param reenvio
     * @return Condominio
     */
    private Condominio manutenirCondominio(Condominio condominio, int flag, Conexao conexao, boolean reenvio) {
        // Every request targets id 1, whatever id the caller set.
        condominio.setId(1L);

        // A failed check returns retorno 3 without sending anything.
        if (verificaCondominio(condominio, flag)) {
            boolean comandoEnviado = TransmissaoSocket.transmitir(Comando.comandoMIPEthernet(condominio, ProtocoloConstantes.MC, conexao.getUsuarioLogado(), flag), conexao);

            if (comandoEnviado) {
                conexao.setDadosEnviados(condominio);

                if (!reenvio) {
                    inicio = System.currentTimeMillis();
                }

                // Polls with no pause between checks. For example, a reply with retorno 2 at 10000
                // ms triggers a resend that has only 25000 ms left.
                while ((System.currentTimeMillis() - inicio) < 35000L) {
                    if (conexao.getDadosRecebidos() != null && (conexao.getDadosRecebidos() instanceof Condominio) && (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO)) {
                        if (conexao.isComandoCancelado()) {
                            finalizaRequisicao(conexao);
                            return comandoManutenirErro(condominio, 133);
                        } else {
                            if (conexao.getDadosRecebidos().getRetorno() == 2) {
                                finalizaRequisicao(conexao);
                                return manutenirCondominio(condominio, flag, conexao, true);
                            } else {
                                // Any reply other than retorno 2 replaces the caller's object and
                                // is returned.
                                condominio = (Condominio) conexao.getDadosRecebidos();
                                finalizaRequisicao(conexao);
                                return condominio;
                            }
                        }
                    }

                    if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
                        finalizaRequisicao(conexao, true);
                        return comandoManutenirErro(condominio, 11);
                    }

                    if (conexao.isComandoCancelado()) {
                        finalizaRequisicao(conexao);
                        return comandoManutenirErro(condominio, 133);
                    }
                }

                finalizaRequisicao(conexao);
                return comandoManutenirErro(condominio, 26);
            } else {
                // A failed transmission returns retorno 131 without clearing the connection's
                // request fields.
                return comandoManutenirErro(condominio, 131);
            }
        } else {
            return comandoManutenirErro(condominio, 3);
        }
    }

    /**
     * <p>Método para validar o condomínio</p>
     *
     * @param condominio
     * @param flag -> Tipo de comando
     * @return boolean
     */
    private boolean verificaCondominio(Condominio condominio, int flag) {
        boolean retorno = true;
        // Only the id is checked; the flag does not change the result.
        retorno = retorno && Validacao.validaNumero(condominio.getId().intValue(), false);

        if (flag != 9 && flag != 7) {
            return retorno;
        }

        return retorno;
    }

}
