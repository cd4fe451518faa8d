/*
 * Runs as a thread that polls a connection's socket input stream and rebuilds whole packets,
 * however the reads split or join them. The fields carry a partial packet from one read to the
 * next. That partial is either a prefix too short to give the packet length, or a buffer already
 * sized to the full packet and being filled. A packet's length is 24 plus a two-byte value read at
 * offset 18, so at least 20 bytes are needed before the size is known. Each complete packet goes
 * to enviaDadosTratamento, which checks the connection's state and pending request and then either
 * starts a RecepcaoTratamento thread or only logs the packet.
 */
package br.com.pelretra.mipethernet.sdk.comunicacao;

import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.Converter;
import br.com.pelretra.mipethernet.sdk.model.Conexao;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Date;

public class RecepcaoSocket extends Thread implements Serializable {

    private Conexao conexao;
    private boolean enviarParaTratamento = false;
    private byte[] pacoteCompleto = null;
    /**
     * Sized to the full packet once its length is known; it holds the bytes of that packet
     * received so far.
     */
    private byte[] pacoteDadosAux = null;
    /**
     * Holds a prefix of fewer than 20 bytes, kept before the length field can be read.
     */
    private byte[] pacoteDadosAuxSemTamanho = null;
    /**
     * True while pacoteDadosAuxSemTamanho holds such a prefix.
     */
    private boolean isAguardandoPacote = false;
    /**
     * Full length of the current packet; 0 means its length has not been read yet.
     */
    private int tamanhoPacoteCompleto = 0;
    /**
     * Count of bytes of the current packet already held in one of the two buffers.
     */
    private int tamanhoPacoteDadosAux = 0;
    private InputStream is;

    public RecepcaoSocket(Conexao conexao) {
        this.conexao = conexao;
    }

    public Conexao getConexao() {
        return conexao;
    }

    public void setConexao(Conexao conexao) {
        this.conexao = conexao;
    }

    @Override
    public void run() {
        System.out.println("Rodando recepção Socket...");
        byte[] dadosRecebidos;
        int tamanhoDadosRecebidos = 0;
        int pacoteDadosRestantes = 0;
        try {
            if (conexao.isConectado()) {
                is = conexao.getSocket().getInputStream();
                while (conexao.isConectado()) {
                    // Checks available() instead of blocking in read, and sleeps 10 ms between
                    // checks, so the loop condition is re-tested and the thread ends when the
                    // connection stops reporting connected.
                    if (is.available() > 0) {
                        System.out.println("---- Recebeu dados do MIP IP ---");
                        tamanhoDadosRecebidos = is.available();
                        dadosRecebidos = new byte[tamanhoDadosRecebidos];
                        // The arithmetic below treats tamanhoDadosRecebidos as the number of bytes
                        // in dadosRecebidos.
                        is.read(dadosRecebidos);
                        int tamanhoPacoteDadosComando = 0;
                        if (conexao.isLogAtivo()) {
                            System.out.println("Horario: " + new Date());
                            System.out.println("Dados Recebidos (Hexa) : ");
                            System.out.println(Converter.pacoteByteArrayToHexaString(dadosRecebidos));
                        }
                        // Not enough bytes for the length field yet, so this read is appended to
                        // the stored prefix and the loop waits. Example: reads of 8 and then 7
                        // bytes leave a 15-byte prefix with isAguardandoPacote true.
                        if (tamanhoPacoteCompleto == 0 && tamanhoPacoteDadosAux + tamanhoDadosRecebidos < 20) {
                            byte[] inicioPacote = new byte[tamanhoPacoteDadosAux + tamanhoDadosRecebidos];
                            if (tamanhoPacoteDadosAux > 0) {
                                System.arraycopy(pacoteDadosAuxSemTamanho, 0, inicioPacote, 0, tamanhoPacoteDadosAux);
                            }
                            System.arraycopy(dadosRecebidos, 0, inicioPacote, tamanhoPacoteDadosAux, tamanhoDadosRecebidos);
                            pacoteDadosAuxSemTamanho = inicioPacote;
                            tamanhoPacoteDadosAux = inicioPacote.length;
                            isAguardandoPacote = true;
                            continue;
                        }
                        if (tamanhoPacoteCompleto == 0) {                            
                            // The stored prefix plus this read now reach 20 bytes.
                            // lerTamanhoDadosComando joins them to read the length, and the prefix
                            // moves into a buffer sized for the whole packet.
                            if (isAguardandoPacote) {
                                tamanhoPacoteCompleto = 24;
                                tamanhoPacoteDadosComando = lerTamanhoDadosComando(pacoteDadosAuxSemTamanho, tamanhoPacoteDadosAux, dadosRecebidos);
                                tamanhoPacoteCompleto += tamanhoPacoteDadosComando;
                                pacoteDadosAux = new byte[tamanhoPacoteCompleto];
                                System.arraycopy(pacoteDadosAuxSemTamanho, 0, pacoteDadosAux, 0, tamanhoPacoteDadosAux);
                                pacoteDadosAuxSemTamanho = null;
                                isAguardandoPacote = false;
                            } else {
                                // No prefix is stored, so this read alone has at least 20 bytes
                                // and the length is at its offset 18. Example: a value of 10 there
                                // gives a 34-byte packet.
                                tamanhoPacoteCompleto = 24;
                                tamanhoPacoteDadosComando = Converter.pacoteByteArrayToInt(dadosRecebidos, 18, 2);
                                tamanhoPacoteCompleto += tamanhoPacoteDadosComando;
                            }
                        } else if (isAguardandoPacote) {
                            tamanhoPacoteCompleto = 24;
                            tamanhoPacoteDadosComando = Converter.pacoteByteArrayToInt(dadosRecebidos, 18 - tamanhoPacoteDadosAux, 2);
                            tamanhoPacoteCompleto += tamanhoPacoteDadosComando;
                            pacoteDadosAux = new byte[tamanhoPacoteCompleto];
                            System.arraycopy(pacoteDadosAuxSemTamanho, 0, pacoteDadosAux, 0, tamanhoPacoteDadosAux);
                            pacoteDadosAuxSemTamanho = null;
                        }

                        // This read supplies exactly the missing bytes. The held part and the read
                        // are joined, the packet is handed off, and all carry-over state is reset.
                        if (tamanhoDadosRecebidos == tamanhoPacoteCompleto - tamanhoPacoteDadosAux) {
                            pacoteCompleto = new byte[tamanhoPacoteCompleto];
                            if (tamanhoPacoteDadosAux > 0) {
                                System.arraycopy(pacoteDadosAux, 0, pacoteCompleto, 0, tamanhoPacoteDadosAux);
                            }
                            System.arraycopy(dadosRecebidos, 0, pacoteCompleto, tamanhoPacoteDadosAux, tamanhoDadosRecebidos);
                            enviaDadosTratamento(pacoteCompleto);
                            pacoteCompleto = null;
                            pacoteDadosAux = null;
                            pacoteDadosAuxSemTamanho = null;
                            tamanhoPacoteCompleto = 0;
                            tamanhoPacoteDadosAux = 0;
                            isAguardandoPacote = false;
                        } else if (tamanhoDadosRecebidos < tamanhoPacoteCompleto - tamanhoPacoteDadosAux) {
                            if (tamanhoPacoteDadosAux == 0) {
                                pacoteDadosAux = new byte[tamanhoPacoteCompleto];
                            }
                            System.arraycopy(dadosRecebidos, 0, pacoteDadosAux, tamanhoPacoteDadosAux, tamanhoDadosRecebidos);
                            tamanhoPacoteDadosAux += tamanhoDadosRecebidos;
                        } else {                           
                            pacoteCompleto = new byte[tamanhoPacoteCompleto];
                            if (tamanhoPacoteDadosAux > 0) {
                                System.arraycopy(pacoteDadosAux, 0, pacoteCompleto, 0, tamanhoPacoteDadosAux);
                            }
                            System.arraycopy(dadosRecebidos, 0, pacoteCompleto, tamanhoPacoteDadosAux, tamanhoPacoteCompleto - tamanhoPacoteDadosAux);
                            pacoteDadosRestantes = tamanhoDadosRecebidos - (tamanhoPacoteCompleto - tamanhoPacoteDadosAux);
                            enviaDadosTratamento(pacoteCompleto);                                        
                                                  
                            pacoteCompleto = null;
                            pacoteDadosAux = null;
                            pacoteDadosAuxSemTamanho = null;
                            isAguardandoPacote = false;
                            // Splits further packets off the surplus. With 20 or more bytes, the
                            // length is read. A whole packet is handed off and the loop continues
                            // on what follows it; a partial packet is kept in pacoteDadosAux. With
                            // fewer than 20 bytes, the surplus is kept as a prefix that waits for
                            // more data.
                            while (pacoteDadosRestantes > 0) {
                                pacoteDadosAuxSemTamanho = new byte[pacoteDadosRestantes];
                                // On the first pass, the surplus starts right after the bytes that
                                // completed the previous packet. Example: with 10 bytes held of a
                                // 34-byte packet and a 40-byte read, 16 bytes are copied from
                                // offset 24. On later passes both sizes have been zeroed and
                                // dadosRecebidos replaced by the remainder, so the copy starts at
                                // 0.
                                System.arraycopy(dadosRecebidos, tamanhoPacoteCompleto - tamanhoPacoteDadosAux, pacoteDadosAuxSemTamanho, 0, pacoteDadosRestantes);                               
                                tamanhoPacoteCompleto = 0;
                                tamanhoPacoteDadosAux = pacoteDadosRestantes;
                                if (pacoteDadosRestantes >= 20) {
                                    tamanhoPacoteDadosComando = Converter.pacoteByteArrayToInt(pacoteDadosAuxSemTamanho, 18, 2);
                                    tamanhoPacoteCompleto = 24;
                                    tamanhoPacoteCompleto += tamanhoPacoteDadosComando;
                                    pacoteDadosAux = new byte[tamanhoPacoteCompleto];
                                    if (tamanhoPacoteCompleto <= tamanhoPacoteDadosAux) {                                        
                                        System.arraycopy(pacoteDadosAuxSemTamanho, 0, pacoteDadosAux, 0, tamanhoPacoteCompleto);
                                        enviaDadosTratamento(pacoteDadosAux);
                                        pacoteDadosRestantes = tamanhoPacoteDadosAux - tamanhoPacoteCompleto;
                                        dadosRecebidos = new byte[pacoteDadosRestantes];
                                        System.arraycopy(pacoteDadosAuxSemTamanho, tamanhoPacoteCompleto, dadosRecebidos, 0, pacoteDadosRestantes);
                                        pacoteCompleto = null;
                                        pacoteDadosAux = null;
                                        pacoteDadosAuxSemTamanho = null;
                                        isAguardandoPacote = false;
                                        tamanhoPacoteCompleto = 0;
                                        tamanhoPacoteDadosAux = 0;
                                    } else {
                                        System.arraycopy(pacoteDadosAuxSemTamanho, 0, pacoteDadosAux, 0, tamanhoPacoteDadosAux);
                                        pacoteDadosRestantes = 0;
                                    }
                                } else {
                                    isAguardandoPacote = true;
                                    pacoteDadosRestantes = 0;
                                }                                
                            }                        
                        }
                        System.gc();
                    }                                        
                    Thread.sleep(10);
                }
                // Reached only after the connection stops reporting connected; an exception skips
                // the close, prints its trace and ends the thread.
                is.close();
                System.gc();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.out.println("fim thread");
    }

    private void enviaDadosTratamento(byte[] dados) {
        enviaDadosTratamento(dados, false);
    }

    /**
     * Fills the first 20 bytes from the stored prefix and the start of the new read, then reads
     * the two-byte length at offset 18. Example: a 15-byte prefix takes 5 bytes from dados.
     */
    private int lerTamanhoDadosComando(byte[] inicio, int tamanhoInicio, byte[] dados) {
        byte[] cabecalho = new byte[20];
        System.arraycopy(inicio, 0, cabecalho, 0, tamanhoInicio);
        System.arraycopy(dados, 0, cabecalho, tamanhoInicio, 20 - tamanhoInicio);
        return Converter.pacoteByteArrayToInt(cabecalho, 18, 2);
    }

    /**
     * A request is pending when the connection has a non-empty current packet and sent data. If
     * one is pending and the state is INICIO_ENVIO_DADO, DADO_ENVIADO or AGUARDANDO_RETORNO, the
     * packet is processed only when its byte 4 matches byte 4 of the pending packet. With no
     * pending request, in MONITORANDO or DADO_RECEBIDO_PUSH, the packet is processed as
     * unsolicited data. Any other case is only logged.
     */
    private void enviaDadosTratamento(byte[] dados, boolean reenvio) {
        try {
            // Holds the receive thread for 5 ms on every packet before the state checks, so
            // reading pauses for that time.
            Thread.sleep(5);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        if (conexao.getPacoteDadosAtual() != null && conexao.getPacoteDadosAtual().length > 0 && conexao.getDadosEnviados() != null && (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.AGUARDANDO_RETORNO || conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_ENVIADO
                || conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)) {
            byte comandoResposta = dados[4];

            if (comandoResposta == conexao.getPacoteDadosAtual()[4]) {
                RecepcaoTratamento trataResposta = new RecepcaoTratamento(conexao, dados);
                Thread threadRecepcaoTratamento = new Thread(trataResposta);
                // The response handler runs as a daemon thread and does not keep the JVM alive;
                // the unsolicited-data handler below is not a daemon.
                threadRecepcaoTratamento.setDaemon(true);
                threadRecepcaoTratamento.start();
            } else {
                System.out.println("Comando diferente");
            }
        } else if (conexao.getPacoteDadosAtual() == null && conexao.getDadosEnviados() == null && (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.MONITORANDO || conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO_PUSH)) {
            RecepcaoTratamento trataResposta = new RecepcaoTratamento(conexao, dados);
            Thread threadRecepcaoTratamento = new Thread(trataResposta);
            threadRecepcaoTratamento.start();        
        } else {
            System.out.println("Recepcao antes da maquina de estado");
        }
    }
}
