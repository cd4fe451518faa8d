/*
 * Opens the TCP socket for a Conexao and sends command packets over it, coordinating with the
 * receiving side through the shared connection state. criarConexao connects with a timeout, marks
 * the connection CONECTADO and starts a thread running RecepcaoSocket on it; on failure it only
 * sets return code 130. transmitir resets a per-thread retry counter and hands off to
 * transmitirDados. That method waits until no packet is pending, no received data is set and no
 * push is being handled, then records the packet as pending, writes it and sets AGUARDANDO_RETORNO
 * so the receiver can match the reply.
 */
package br.com.pelretra.mipethernet.sdk.comunicacao;

import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.Converter;
import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.ProtocoloConstantes;
import br.com.pelretra.mipethernet.sdk.model.Conexao;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;

public class TransmissaoSocket implements Serializable {

    // Quantidade de tentativas de envio de comandos, mantida por thread
    private static final ThreadLocal<Integer> quantidadeEnvioComando = ThreadLocal.withInitial(() -> 0);

    /**
     * Construtor
     */
    public TransmissaoSocket() {

    }

    public static Conexao criarConexao(Conexao conexao) {
        // The default connect timeout is 30000 ms, in the unit Socket.connect takes.
        return criarConexao(conexao, 30000);
    }

    public static Conexao criarConexao(Conexao conexao, int timeout) {

        Socket socket = null;

        try {

            socket = new Socket();
            // Blocks for up to timeout ms; a refusal or timeout throws IOException, which the
            // catch turns into return code 130.
            socket.connect(new InetSocketAddress(conexao.getIp(), conexao.getPorta()), timeout);
            conexao.setConectado(socket.isConnected());

            if (socket.isConnected()) {
                conexao.setSocket(socket);
                conexao.setRetorno(10);
                conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.CONECTADO);
                conexao.setLogAtivo(true);

                // Started only after the socket and state are stored on the connection; the
                // reception thread receives the same Conexao instance.
                RecepcaoSocket recepcaoSocket = new RecepcaoSocket(conexao);
                Thread threadRecepcao = new Thread(recepcaoSocket);
                threadRecepcao.start();

                return conexao;

            } else {
                return comandoManutenirErro(conexao, 130);
            }

        } catch (IOException ex) {
            ex.printStackTrace();
            return comandoManutenirErro(conexao, 130);
        }

    }

    // Desconectar
    public static boolean desconectar(Conexao conexao) {

        // Returns whatever Conexao.desconectar reports.
        boolean retorno = true;

        // Desconexão
        if (!conexao.desconectar()) {

            retorno = false;
        }

        return retorno;
    }

    private static Conexao comandoManutenirErro(Conexao conexao, int flag) {
        conexao.setRetorno(flag);
        return conexao;
    }

    /**
     * The retry counter is kept per thread, so it is not shared between threads. It is reset
     * here before each send.
     */
    public static boolean transmitir(byte[] dados, Conexao conexao) {
        quantidadeEnvioComando.set(0);
        return transmitirDados(dados, conexao);
    }

    /**
     * Sends one packet once the connection is idle, looping for at most 365000 ms while connected,
     * not disconnected and retorno is not 12. In one of the four sendable states it waits 500 ms
     * whenever a push is being handled, a packet is pending or received data is still set, then
     * retries by recursion, each retry starting a fresh 365 s window. After ten such waits, about
     * 5.1 s counting the 10 ms pauses, the next pass gives up with FALHA_ENVIO and resets the
     * counter. In other states it loops, re-checking without sleeping.
     */
    private static boolean transmitirDados(byte[] dados, Conexao conexao) {

        long inicio = System.currentTimeMillis();
        long tempo = 365000; // 365s

        while (conexao.isConectado() && (System.currentTimeMillis() - inicio < tempo)
                && conexao.getComunicacaoEstado().getEstado() != ComunicacaoEstado.DESCONECTADO
                && conexao.getComunicacaoEstado().getEstado() != ComunicacaoEstado.DESCONEXAO_FORCADA
                && conexao.getRetorno() != 12) {

            if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.CONECTADO
                    || conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.MONITORANDO
                    || conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO
                    || conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO_PUSH) {

                if (quantidadeEnvioComando.get() == 10) {
                    conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.FALHA_ENVIO);
                    quantidadeEnvioComando.set(0);
                    return false;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                try {

                    if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO_PUSH
                            || conexao.getPacoteDadosAtual() != null || conexao.getDadosRecebidos() != null) {

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                            conexao.setRetorno(11);
                            conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.FALHA_ENVIO);
                            TransmissaoSocket.desconectar(conexao);
                            return false;
                        }

                        quantidadeEnvioComando.set(quantidadeEnvioComando.get() + 1);

                        return transmitirDados(dados, conexao);
                    } else {
                        // When idle, the counter restarts so that a later wait gets the full ten
                        // retries.
                        quantidadeEnvioComando.set(0);
                    }

                    // Verificação necessária para garantir que a thread retorne, caso o processo que tenha chamado esteja morto.
                    if (conexao.isComandoCancelado() || !conexao.isConectado()) {

                        conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.CANCELADO);

                        return false;
                    }
                    
                    // Adiciona ao estado de comunicação e estampa horário de envio
                    conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.DADO_ENVIADO);

                    // Preenche os hora da última iteração e dados enviados
                    conexao.setDataUltimaIteracao(new Date());
                    // The state and pending packet are set before the write, so a reply arriving
                    // right after it meets RecepcaoTratamento's conditions for an awaited answer.
                    conexao.setPacoteDadosAtual(dados);

                    // Envia
                    OutputStream os = conexao.getSocket().getOutputStream();
                    os.flush();
                    // An IOException from the write marks the send failed with retorno 11 and
                    // disconnects.
                    os.write(dados);

                    // Setando status na conexão para receber resposta do comando
                    conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.AGUARDANDO_RETORNO);

                    if (conexao.isLogAtivo()) {
                        System.out.println("Dados Enviados: Hora de envio: " + conexao.getDataUltimaIteracao());
                        System.out.println("Comando: " + ProtocoloConstantes.buscaComando(dados[4]));
                        System.out.println(Converter.pacoteByteArrayToHexaString(dados));
                    }
                    // Dado enviado retornar true
                    return true;

                } catch (IOException ex) {
                    ex.printStackTrace();
                    conexao.setRetorno(11);
                    conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.FALHA_ENVIO);
                    TransmissaoSocket.desconectar(conexao);

                    return false;
                }

            } else if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
                // Se Desconectando, deve abortar imediatamente
                return false;
            } else if (conexao.isComandoCancelado()) {
                // Se Comando Cancelado, deve abortar imediatamente
                conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.CANCELADO);
                return false;
            }

        }
        return false;

    }

}
