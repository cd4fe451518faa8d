/*
 * Handles one buffer received from the device on its own thread. The constructor stores the
 * connection and the bytes, and run() passes them to trataPacoteDados. That method trims the
 * buffer to header plus declared payload and decides whether it answers the packet currently
 * pending on the connection. A matched reply is translated through TraduzComando into the
 * connection's received data, then the pending packet and sent data are cleared and the state
 * becomes DADO_RECEBIDO. Event packets (ME) become Evento objects queued on the connection or, for
 * a forced disconnect, stored aside with the state moved to DESCONEXAO_FORCADA; the Conexao is the
 * state shared with the sending thread.
 */
package br.com.pelretra.mipethernet.sdk.comunicacao;

import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.Converter;
import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.Flag;
import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.ProtocoloConstantes;
import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.TraduzComando;
import br.com.pelretra.mipethernet.sdk.model.Conexao;
import br.com.pelretra.mipethernet.sdk.model.Evento;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusEvento;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Each instance handles only the buffer given to its constructor, and its results are written to
 * the shared Conexao rather than returned.
 */
public class RecepcaoTratamento implements Runnable{

    private Conexao conexao;

    /**
     * Raw bytes as received; only the first packet in them (header plus declared length) is
     * processed, and any bytes after it are dropped.
     */
    private byte[] dados;

    public RecepcaoTratamento(Conexao conexao, byte[] dados) {
        this.conexao = conexao;
        this.dados = dados;
        System.out.println("Verificando dados recebidos");
    }

    @Override
    public void run() {
        // Forçando a coleta de lixo da memória antes do processamento dos dados
        System.gc();
        // Several branches of trataPacoteComandoDados set this field to null after handling; since
        // the bytes have already been passed on here, that only drops this instance's reference.
        trataPacoteDados(dados);
    }

    private void trataPacoteDados(byte[] dados) {
        // Nothing is done for a null buffer or when the connection's current command is cancelled,
        // so a late reply to a cancelled command leaves all state untouched.
        if (dados !=null && !conexao.isComandoCancelado()) {
            boolean isAguardandoResposta = false;
            // A reply is expected only when a packet is pending, the sent-data object passed to
            // TraduzComando exists, and the state is DADO_ENVIADO or AGUARDANDO_RETORNO, the two
            // states TransmissaoSocket sets around its socket write.
            if (conexao.getPacoteDadosAtual() != null && conexao.getPacoteDadosAtual().length > 0 && conexao.getDadosEnviados() !=null) {
                if(conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.AGUARDANDO_RETORNO || conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_ENVIADO) {
                    isAguardandoResposta = true;
                }
            }
            // A buffer that is too short or whose length field is inconsistent is ignored
            // entirely, without logging or state change.
            byte[] dadosReal = getDadosReal(dados);
            if (dadosReal == null) {
                return;
            }

            if (conexao.isLogAtivo()) {
                System.out.println("Dados recebidos Hexa:");
                System.out.println(Converter.pacoteByteArrayToHexaString(dadosReal));
                System.out.println("Tamanho total dos dados: " + dadosReal.length);
            }

            // The state is read again here; if it is now MONITORANDO, the packet is handled as
            // unsolicited even if the earlier check saw a pending command.
            if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.MONITORANDO) {
                isAguardandoResposta = false;
            }

            trataPacoteComandoDados(dadosReal, isAguardandoResposta);
            if (isAguardandoResposta) {
                isAguardandoResposta = false;
            }

        }
    }

    /**
     * Returns a copy of the first packet: the header plus the length read from the two-byte field
     * at POSICAO_CAMPO_DADOS. It returns null when the buffer is shorter than the header or when
     * the declared length is negative or exceeds what follows the header. For example, a buffer 8
     * bytes longer than the header whose length field reads 5 yields header plus 5 bytes and drops
     * the last 3, while a field reading 9 yields null.
     */
    private byte[] getDadosReal(byte[] dado) {

        int tamanhoDadosReal = ProtocoloConstantes.TAMANHO_CABECALHO;

        //Supondo que os dados não vem quebrados !!!!!!!!
        if (dado == null || dado.length < tamanhoDadosReal) {
            return null;
        }

        // Tamanho dos dados do pacote (2 bytes a partir do índice 18), somado ao cabeçalho
        int tamanhoPacoteDados = Converter.pacoteByteArrayToInt(dado,ProtocoloConstantes.POSICAO_CAMPO_DADOS,2);
        if (tamanhoPacoteDados < 0 || tamanhoPacoteDados > dado.length - tamanhoDadosReal) {
            return null;
        }
        tamanhoDadosReal += tamanhoPacoteDados;

        byte[] dadosReal = new byte[tamanhoDadosReal];
        System.arraycopy(dado, 0, dadosReal, 0, tamanhoDadosReal);
        return dadosReal;
    }

    /**
     * Dispatches on the reply's command byte along three paths. When a reply is expected, the
     * packet is matched to the pending command, or handled as an access refusal (EN), an event
     * (ME), or ignored. When no reply is expected and no synchronisation runs, ME is queued and BE
     * and EN reset to monitoring. Otherwise, while synchronising, EN moves the connection to
     * DESCONECTADO.
     */
    private void trataPacoteComandoDados(byte[] dadosReal, boolean isAguardandoResposta) {

        byte comandoResposta = dadosReal[ProtocoloConstantes.POSICAO_COMANDO];
        // Controle para saber se o evento já foi tratado
        boolean isRespostaTratada = false;
        if (isAguardandoResposta) {
            // Only a reply whose command byte equals the pending packet's command byte is taken as
            // the answer; anything else goes to the else branch below.
            if (comandoResposta == conexao.getPacoteDadosAtual()[ProtocoloConstantes.POSICAO_COMANDO]) {
                // Commands not listed in this switch leave isRespostaTratada false, so the pending
                // packet stays and the state is unchanged.
                switch (comandoResposta) {
                    // Each of these commands has a single reply. It is decoded via TraduzComando
                    // using the sent-data object and the flag value of the pending packet, not of
                    // the reply, and stored as the connection's received data.
                    case ProtocoloConstantes.MU:
                    case ProtocoloConstantes.MC:
                    case ProtocoloConstantes.MD:
                    case ProtocoloConstantes.MT:
                    case ProtocoloConstantes.MR:
                    case ProtocoloConstantes.CD:
                    case ProtocoloConstantes.BE:
                    case ProtocoloConstantes.CT:
                    case ProtocoloConstantes.CP:
                    case ProtocoloConstantes.CA:
                    case ProtocoloConstantes.CB:
                    case ProtocoloConstantes.CI:
                    case ProtocoloConstantes.CL:
                    case ProtocoloConstantes.SE:
                    case ProtocoloConstantes.CR:
                    case ProtocoloConstantes.CS:
                    case ProtocoloConstantes.VS:
                    case ProtocoloConstantes.ASR:
                    case ProtocoloConstantes.CN:
                    case ProtocoloConstantes.LT:
                    case ProtocoloConstantes.MG:
                    case ProtocoloConstantes.CVM:
                    case ProtocoloConstantes.CX:
                    case ProtocoloConstantes.CSE:
                    case ProtocoloConstantes.RF:
                    case ProtocoloConstantes.CSA:
                    case ProtocoloConstantes.UID:
                    case ProtocoloConstantes.BEP:
                    case ProtocoloConstantes.MTE:
                    case ProtocoloConstantes.NIPV4:
                    case ProtocoloConstantes.NIPV6:
                    case ProtocoloConstantes.NSSDP:
                    case ProtocoloConstantes.NSNTP:
                    case ProtocoloConstantes.NSCAP:
                    case ProtocoloConstantes.LCR:
                    case ProtocoloConstantes.NDDNS:
                    case ProtocoloConstantes.CF:
                    case ProtocoloConstantes.SL:
                    case ProtocoloConstantes.MCS:
                    case ProtocoloConstantes.MCN:
                    case ProtocoloConstantes.EVC:
                    case ProtocoloConstantes.NSCAP_CLI:
                    case ProtocoloConstantes.MTF:
                    case ProtocoloConstantes.ATB:

                        //Supondo que os dados não vem quebrados !!!!!!!!
                        conexao.setDadosRecebidos(TraduzComando.comandoMIPEthernet(dadosReal, comandoResposta, conexao.getDadosEnviados(), Flag.getFlagByteValor(conexao.getPacoteDadosAtual()[ProtocoloConstantes.POSICAO_FLAG])));

                        isRespostaTratada = true;

                        break;
                    // Trata comandos de eventos (train)
                    case ProtocoloConstantes.ME:

                        // For an ME reply with flag value 10, the four bytes at indexes 22-25 of
                        // the sent and received packets are compared, which tells the answer to
                        // this command apart from an event about something else. With any other
                        // flag value the reply is taken as the answer directly.
                        if (Flag.getFlagByteValor(dadosReal[ProtocoloConstantes.POSICAO_FLAG]) == 10) {

                            // Capturando o id do comando (Faixa de 4 bytes: 23,24,25,e 26) (index 22-25)
                            long idDadoEnviado = Converter.pacoteByteArrayToLong(conexao.getPacoteDadosAtual(), 22, 4);
                            long idDadoRecebido = Converter.pacoteByteArrayToLong(dadosReal, 22, 4);

                            if (conexao.isLogAtivo()) {
                                System.out.println("Comando ME - Id Enviado:" + idDadoEnviado);
                                System.out.println("Comando ME - Id Recebido:" + idDadoRecebido);
                            }
                            
                            // Matching ids mean this packet is the answer to the pending ME
                            // command.
                            if (idDadoEnviado == idDadoRecebido) {
                                conexao.setDadosRecebidos(TraduzComando.comandoMIPEthernet(dadosReal, comandoResposta, conexao.getDadosEnviados(), Flag.getFlagByteValor(conexao.getPacoteDadosAtual()[ProtocoloConstantes.POSICAO_FLAG])));
                                isRespostaTratada = true;
                            } else {
                                // With a different id, the packet is decoded into a fresh Evento
                                // with flag 1 instead of into the pending command's sent data.
                                Evento eventoRecebido = (Evento) TraduzComando.comandoMIPEthernet(dadosReal, comandoResposta, new Evento(), 1);
                                // Desconectado !
                                if (eventoRecebido.getStatusEvento() == StatusEvento.DESCONEXAO_FORCADA) {
                                    // For a forced disconnect the event goes to the auxiliary slot
                                    // and isRespostaTratada stays false, so the pending packet is
                                    // not cleared below.
                                    conexao.setDadosRecebidosAuxiliar(eventoRecebido);
                                    conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.DESCONEXAO_FORCADA);
                                } else {
                                    // Evento de outro comando: adicionado na fila de eventos
                                    eventoRecebido.setRetorno(27);
                                    // Other events are queued with retorno 27 and count as
                                    // handled, so the pending packet is cleared below as well.
                                    conexao.addEvento(eventoRecebido);
                                    isRespostaTratada = true;
                                }

                            }

                        } else {
                            conexao.setDadosRecebidos(TraduzComando.comandoMIPEthernet(dadosReal, comandoResposta, conexao.getDadosEnviados(), Flag.getFlagByteValor(conexao.getPacoteDadosAtual()[ProtocoloConstantes.POSICAO_FLAG])));
                            isRespostaTratada = true;
                        }

                        break;
                    case ProtocoloConstantes.TUA:
                        if (Flag.getFlagByteValor(dadosReal[ProtocoloConstantes.POSICAO_FLAG]) == 10) {

                            // For TUA with flag 10, byte 22 of the pending packet is compared with
                            // byte 28 of the reply; both outcomes decode and store the reply in
                            // the same way.
                            if (conexao.getPacoteDadosAtual()[22] == dadosReal[28]) {
                                conexao.setDadosRecebidos(TraduzComando.comandoMIPEthernet(dadosReal, comandoResposta, conexao.getDadosEnviados(), Flag.getFlagByteValor(conexao.getPacoteDadosAtual()[ProtocoloConstantes.POSICAO_FLAG])));
                                isRespostaTratada = true;

                            } else {
                                conexao.setDadosRecebidos(TraduzComando.comandoMIPEthernet(dadosReal, comandoResposta, conexao.getDadosEnviados(), Flag.getFlagByteValor(conexao.getPacoteDadosAtual()[ProtocoloConstantes.POSICAO_FLAG])));
                                isRespostaTratada = true;

                            }

                        } else {
                            conexao.setDadosRecebidos(TraduzComando.comandoMIPEthernet(dadosReal, comandoResposta, conexao.getDadosEnviados(), Flag.getFlagByteValor(conexao.getPacoteDadosAtual()[ProtocoloConstantes.POSICAO_FLAG])));
                            isRespostaTratada = true;
                        }

                        break;
                    case ProtocoloConstantes.LTR:
                    case ProtocoloConstantes.LFR:

                        // LTR and LFR branch on the pending packet's flag value (31, 32 or any
                        // other), and each branch decodes and stores the reply identically.
                        switch (Flag.getFlagByteValor(conexao.getPacoteDadosAtual()[ProtocoloConstantes.POSICAO_FLAG])) {

                            case 31:

                                conexao.setDadosRecebidos(TraduzComando.comandoMIPEthernet(dadosReal, comandoResposta, conexao.getDadosEnviados(), Flag.getFlagByteValor(conexao.getPacoteDadosAtual()[ProtocoloConstantes.POSICAO_FLAG])));
                                isRespostaTratada = true;

                                break;

                            case 32:
                                conexao.setDadosRecebidos(TraduzComando.comandoMIPEthernet(dadosReal, comandoResposta, conexao.getDadosEnviados(), Flag.getFlagByteValor(conexao.getPacoteDadosAtual()[ProtocoloConstantes.POSICAO_FLAG])));
                                isRespostaTratada = true;
                                
                                break;

                            default:
                                
                                conexao.setDadosRecebidos(TraduzComando.comandoMIPEthernet(dadosReal, comandoResposta, conexao.getDadosEnviados(), Flag.getFlagByteValor(conexao.getPacoteDadosAtual()[ProtocoloConstantes.POSICAO_FLAG])));
                                isRespostaTratada = true;
                                
                        }

                        break;
                }

                // Clearing the pending packet and moving to DADO_RECEBIDO lifts one of the
                // conditions TransmissaoSocket waits on. It also waits while received data is
                // non-null, which this path has just set.
                if (isRespostaTratada) {
                    conexao.setPacoteDadosAtual(null);
                    conexao.setDadosEnviados(null);
                    conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.DADO_RECEBIDO);
                    conexao.setDataUltimaIteracao(new Date());
                }

            } else {

                // Resposta -96 (acesso recusado) é repassada como resposta do comando pendente
                if (comandoResposta == ProtocoloConstantes.EN) {
                    // EN in place of the expected reply is decoded as the answer to the pending
                    // command. The pending packet's command byte is passed instead of EN, together
                    // with the reply's own flag and the extra true argument, and the pending
                    // command is then closed as for a normal reply.
                    conexao.setDadosRecebidos(TraduzComando.comandoMIPEthernet(dadosReal, conexao.getPacoteDadosAtual()[ProtocoloConstantes.POSICAO_COMANDO], conexao.getDadosEnviados(), Flag.getFlagByteValor(dadosReal[ProtocoloConstantes.POSICAO_FLAG]), true));
                    conexao.setPacoteDadosAtual(null);
                    conexao.setDadosEnviados(null);
                    conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.DADO_RECEBIDO);
                    conexao.setDataUltimaIteracao(new Date());

                    dados = null;

                } else if (comandoResposta == ProtocoloConstantes.ME) {

                    // An ME packet arriving while another command is pending is treated purely as
                    // an event, with no id comparison, and the pending command stays open.
                    Evento eventoRecebido = (Evento) TraduzComando.comandoMIPEthernet(dadosReal, comandoResposta, new Evento(), 1);
                    // Desconectado !
                    if (eventoRecebido.getStatusEvento() == StatusEvento.DESCONEXAO_FORCADA) {
                        conexao.setDadosRecebidosAuxiliar(eventoRecebido);
                        conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.DESCONEXAO_FORCADA);
                    } else {
                        conexao.addEvento(eventoRecebido);
                    }

                } else {
                    // Any other mismatched command only refreshes the timestamp and puts the state
                    // back to AGUARDANDO_RETORNO, so the handler keeps waiting for the real reply.
                    conexao.setDataUltimaIteracao(new Date());
                    conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.AGUARDANDO_RETORNO);
                }
            }

        } else if (!conexao.isSincronizando() && !conexao.isSincronizandoEvento()) {

            // Here no reply is expected and no synchronisation is in progress. Events are queued,
            // while BE and EN drop any leftover pending state and return the connection to
            // MONITORANDO.
            if (comandoResposta == ProtocoloConstantes.ME) {

                Evento eventoRecebido = (Evento) TraduzComando.comandoMIPEthernet(dadosReal, comandoResposta, new Evento(), 1);
                // Desconectado !
                if (eventoRecebido.getStatusEvento() == StatusEvento.DESCONEXAO_FORCADA) {
                    conexao.setDadosRecebidosAuxiliar(eventoRecebido);
                    conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.DESCONEXAO_FORCADA);
                } else {
                    conexao.addEvento(eventoRecebido);
                    conexao.setDataUltimaIteracao(new Date());
                }

            } else if (comandoResposta == ProtocoloConstantes.BE) {
                conexao.setPacoteDadosAtual(null);
                conexao.setDadosEnviados(null);
                conexao.setDadosRecebidos(null);
                conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                conexao.setDataUltimaIteracao(new Date());
            } else if (comandoResposta == ProtocoloConstantes.EN) {
                conexao.setPacoteDadosAtual(null);
                conexao.setDadosEnviados(null);
                conexao.setDadosRecebidos(null);
                conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                conexao.setDataUltimaIteracao(new Date());
                // For EN the reply's flag value is also stored as the connection's return code.
                conexao.setRetorno(Flag.getFlagByteValor(dadosReal[ProtocoloConstantes.POSICAO_FLAG]));
            } else {
                conexao.setDataUltimaIteracao(new Date());
                // Os dados restantes são descartados
                dados = null;
            }

        } else {

            // Reached when no reply is expected while a synchronisation runs. Here EN ends in
            // DESCONECTADO instead of MONITORANDO, and BE gets no special handling.
            if (comandoResposta == ProtocoloConstantes.ME) {

                Evento eventoRecebido = (Evento) TraduzComando.comandoMIPEthernet(dadosReal, comandoResposta, new Evento(), 1);
                // Desconectado !
                if (eventoRecebido.getStatusEvento() == StatusEvento.DESCONEXAO_FORCADA) {
                    conexao.setDadosRecebidosAuxiliar(eventoRecebido);
                    conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.DESCONEXAO_FORCADA);
                } else {
                    conexao.addEvento(eventoRecebido);
                    conexao.setDataUltimaIteracao(new Date());
                }

            } else if (comandoResposta == ProtocoloConstantes.EN) {
                conexao.setPacoteDadosAtual(null);
                conexao.setDadosEnviados(null);
                conexao.setDadosRecebidos(null);
                conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.DESCONECTADO);
                conexao.setDataUltimaIteracao(new Date());
                conexao.setRetorno(Flag.getFlagByteValor(dadosReal[ProtocoloConstantes.POSICAO_FLAG]));
            } else {
                conexao.setDataUltimaIteracao(new Date());
                // Os dados restantes são descartados
                dados = null;
            }

        }

    }

    /**
     * Sorts received packets so that those answering the pending command come first. resposta1 is
     * checked first: if its command byte equals the pending command's, it sorts before the other
     * (-1); otherwise a match by resposta2 gives 1. For ME, a match counts only when the id bytes
     * 22-25 equal the pending packet's or the packet decodes to a forced-disconnect event; a
     * mismatched ordinary event or an untrimmable buffer compares equal (0). Non-matching packets
     * keep their order because Collections.sort is stable. A non-null pending packet is required.
     */
    private void reordenaComandoResposta(List<byte[]> dados) {

        Collections.sort(dados, new Comparator<byte[]>() {
            @Override
            public int compare(byte[] resposta1, byte[] resposta2) {

                byte comandoResposta1 = resposta1[ProtocoloConstantes.POSICAO_COMANDO];
                byte comandoResposta2 = resposta2[ProtocoloConstantes.POSICAO_COMANDO];
                byte resposta = conexao.getPacoteDadosAtual()[ProtocoloConstantes.POSICAO_COMANDO];

                if (comandoResposta1 == resposta) {

                    switch (comandoResposta1) {
                        case ProtocoloConstantes.ME:

                            // Capturando o id do comando (Faixa de 4 bytes: 23,24,25,e 26) (index 22-25)
                            byte[] dadosReal = getDadosReal(resposta1);
                            if (dadosReal == null) {
                                return 0;
                            }
                            long idDadoEnviado = Converter.pacoteByteArrayToLong(conexao.getPacoteDadosAtual(), 22, 4);
                            long idDadoRecebido = Converter.pacoteByteArrayToLong(dadosReal, 22, 4);
                            if (idDadoEnviado == idDadoRecebido) {
                                return -1;
                            } else {
                                Evento eventoRecebido = (Evento) TraduzComando.comandoMIPEthernet(dadosReal, comandoResposta1, new Evento(), 1);
                                // Desconectado !
                                if (eventoRecebido.getStatusEvento() == StatusEvento.DESCONEXAO_FORCADA) {
                                    return -1;
                                } else {
                                    return 0;
                                }
                            }

                    }

                    return -1;

                } else if (comandoResposta2 == resposta) {
                    // Trata comandos de eventos (train)
                    switch (comandoResposta2) {
                        case ProtocoloConstantes.ME:

                            // Capturando o id do comando (Faixa de 4 bytes: 23,24,25,e 26) (index 22-25)
                            byte[] dadosReal = getDadosReal(resposta2);
                            if (dadosReal == null) {
                                return 0;
                            }
                            long idDadoEnviado = Converter.pacoteByteArrayToLong(conexao.getPacoteDadosAtual(), 22, 4);
                            long idDadoRecebido = Converter.pacoteByteArrayToLong(dadosReal, 22, 4);
                            if (idDadoEnviado == idDadoRecebido) {
                                return 1;
                            } else {
                                Evento eventoRecebido = (Evento) TraduzComando.comandoMIPEthernet(dadosReal, comandoResposta2, new Evento(), 1);
                                // Desconectado !
                                if (eventoRecebido.getStatusEvento() == StatusEvento.DESCONEXAO_FORCADA) {

                                    return 1;
                                } else {
                                    return 0;
                                }
                            }

                    }

                    return 1;
                }

                return 0;
            }
        });

    }
}
