/*
 * Sends raw bytes through TransmissaoSocket and waits up to 35000 ms, checking every 10 ms, until
 * the connection reaches DADO_RECEBIDO with a received model. It returns that model's retorno. A
 * timeout or an interrupt gives 26, and a failed send gives 131.
 */
package br.com.pelretra.mipethernet.sdk.service;

import br.com.pelretra.mipethernet.sdk.comunicacao.ComunicacaoEstado;
import br.com.pelretra.mipethernet.sdk.comunicacao.TransmissaoSocket;
import br.com.pelretra.mipethernet.sdk.model.BaseModel;
import br.com.pelretra.mipethernet.sdk.model.Conexao;

/**
 * <p>Classe para processamento de comandos</p>
 *
 */
public class ComandoService extends BaseService<BaseModel> {

    /**
     * <p>Método para enviar um comando para o MIPEthernet</p>
     *
     * @param dados -> Dados para gravação
     * @param conexao -> Conexão de rede
     * @return int
     */
    public int comando(byte[] dados, Conexao conexao) {
        boolean comandoEnviado = TransmissaoSocket.transmitir(dados, conexao);
        int retorno = -1;

        if (comandoEnviado) {
            long inicio = System.currentTimeMillis();

            while ((System.currentTimeMillis() - inicio) < 35000L) {
                // Any model type is accepted here, and cancellation and forced disconnect are not
                // checked.
                if (conexao.getDadosRecebidos() != null && (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO)) {
                    retorno = conexao.getDadosRecebidos().getRetorno();
                    finalizaRequisicao(conexao);
                    return retorno;

                }

                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                    // Restores the interrupt flag, then breaks out of the loop so the request is
                    // cleared and 26 is returned.
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            finalizaRequisicao(conexao);
            return 26;
        } else {
            return 131;
        }
    }
}
