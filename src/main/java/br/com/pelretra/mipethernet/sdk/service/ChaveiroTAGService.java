/*
 * Sends key-tag (ChaveiroTAG) commands over a Conexao and blocks the calling thread until a reply
 * arrives, the command is cancelled, the connection is forcibly dropped or a deadline passes. Each
 * public entry validates the flag, records the start time in inicio and hands off to a private
 * routine. That routine transmits through TransmissaoSocket, stores the sent object on the
 * connection, then polls the connection state, which is changed outside these methods while this
 * thread waits. Errors come back as a ChaveiroTAG whose retorno is set by comandoManutenirErro.
 * Every exit after a successful send calls finalizaRequisicao to clear the connection's request
 * fields.
 */
package br.com.pelretra.mipethernet.sdk.service;

import br.com.pelretra.mipethernet.sdk.comunicacao.ComunicacaoEstado;
import br.com.pelretra.mipethernet.sdk.comunicacao.TransmissaoSocket;
import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.Comando;
import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.ProtocoloConstantes;
import br.com.pelretra.mipethernet.sdk.model.ChaveiroTAG;
import br.com.pelretra.mipethernet.sdk.model.Conexao;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.validacao.Validacao;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>Classe responsável por validar o chaveiro TAG</p>
 *
 */
public class ChaveiroTAGService extends BaseService<ChaveiroTAG> {

    /**
     * Start of the current request in ms. Public entries set it; resends (reenvio true) leave it
     * alone, so a retry counts against the first attempt's deadline.
     */
    private long inicio;

    /**
     * <p>Método para processar o ChaveiroTAG</p>
     *
     * @param chaveiro
     * @param flag -> Tipo de comando
     * @param conexao -> Conexão de rede
     * @return ChaveiroTAG
     */
    public ChaveiroTAG comandoManutenirChaveiroTAG(ChaveiroTAG chaveiro, int flag, Conexao conexao) {
        // Only flags 6, 7, 8, 9 and 40 pass; any other flag sets retorno 24 on the caller's tag
        // and nothing is sent.
        if (validaFlagCRUD(flag)) {
            inicio = System.currentTimeMillis();
            return manutenirChaveiroTAG(chaveiro, flag, conexao, false);
        } else {
            return comandoManutenirErro(chaveiro, 24);
        }
    }

    /**
     * <p>Método para processar a leitura do ChaveiroTAG</p>
     *
     * @param flag -> Tipo de comando
     * @param conexao -> Conexão de rede
     * @return ChaveiroTAG
     */
    public ChaveiroTAG comandoLerChaveiroTAG(int flag, Conexao conexao) {
        // A fresh empty tag is the read request. Flag 1 is the only accepted value; anything else
        // sets retorno 24 on that empty tag.
        ChaveiroTAG chaveiro = new ChaveiroTAG();
        if (validaFlagUrgente(flag)) {
            inicio = System.currentTimeMillis();
            return lerChaveiroTAG(chaveiro, conexao, false);
        } else {
            return comandoManutenirErro(chaveiro, 24);
        }
    }

    /**
     * <p>Método para processar a leitura remota do ChaveiroTAG</p>
     *
     * @param dispositivo -> Dados do dispostivo
     * @param flag -> Tipo de comando
     * @param conexao -> Conexão de rede
     * @return ChaveiroTAG
     */
    public ChaveiroTAG comandoLerChaveiroTAGRemotamente(Dispositivo dispositivo, int flag, Conexao conexao) {
        ChaveiroTAG chaveiro = new ChaveiroTAG();
        // The caller's flag (1 or 34) is only validated. The flag actually sent depends on the
        // device: a DISPENSER sends 34 and any other function sends 1. For example, a caller
        // passing 1 for a dispenser still sends 34.
        if (validaFlagLerRemotamente(flag)) {
            if (dispositivo.getFuncaoDispositivo() == Dispositivo.FuncaoDispositivo.DISPENSER) {
                flag = 34;
            } else {
                flag = 1;
            }

            inicio = System.currentTimeMillis();
            return lerChaveiroTAGRemotamente(chaveiro, dispositivo, flag, conexao, false);
        } else {
            return comandoManutenirErro(chaveiro, 24);
        }
    }

    /**
     * <p>Método para processar o ChaveiroTAG</p>
     *
     * @param chaveiro
     * @param flag -> Tipo de comando
     * @param conexao -> Conexão de rede
     * @param reenvio
     * @return ChaveiroTAG
     */
    private ChaveiroTAG manutenirChaveiroTAG(ChaveiroTAG chaveiro, int flag, Conexao conexao, boolean reenvio) {

        // For flag 6 with no id, the id becomes one past the connection's last known id. Visitors
        // and service providers take getIdChaveiroVisitante() + 1, and other or unknown user types
        // take getIdChaveiro() + 1. For example, a last id of 41 gives 42.
        if ((flag == 6) && (chaveiro.getId() == null)) {
            chaveiro.setId(conexao.getInfoSistema().getIdChaveiro() + 1L);

            if ((chaveiro.getUsuario() != null) && (chaveiro.getUsuario().getTipoUsuario() != null)) {
                if (chaveiro.getUsuario().getTipoUsuario().equals(Categoria.VISITANTE) || chaveiro.getUsuario().getTipoUsuario().equals(Categoria.PRESTADOR_SERVICO)) {
                    chaveiro.setId(conexao.getInfoSistema().getIdChaveiroVisitante() + 1L);
                } else {
                    chaveiro.setId(conexao.getInfoSistema().getIdChaveiro() + 1L);
                }
            } else {
                chaveiro.setId(conexao.getInfoSistema().getIdChaveiro() + 1L);
            }
        }

        // A missing id, or one below 1, is rejected with retorno 3 before anything is sent.
        if ((chaveiro.getId() != null) && (chaveiro.getId() >= 1L)) {
            int timeout = ProtocoloConstantes.TIMEOUT_CONEXAO;

            // Flag 7 waits for TIMEOUT_COMANDO_EXCLUSAO instead of TIMEOUT_CONEXAO.
            if (flag == 7) {
                timeout = ProtocoloConstantes.TIMEOUT_COMANDO_EXCLUSAO;
            }

            if (verificaChaveiroTAG(chaveiro, flag)) {
                // A failed transmission returns retorno 131 without calling finalizaRequisicao and
                // without storing anything on the connection.
                boolean comandoEnviado = TransmissaoSocket.transmitir(Comando.comandoMIPEthernet(chaveiro, ProtocoloConstantes.MT, conexao.getUsuarioLogado(), flag), conexao);

                if (comandoEnviado) {
                    // dadosEnviados is set only after the command has gone out.
                    conexao.setDadosEnviados(chaveiro);

                    // Only the first attempt starts the clock; a recursive resend keeps the
                    // original inicio.
                    if (!reenvio) {
                        inicio = System.currentTimeMillis();
                    }

                    // Polls with no pause between checks until the elapsed time reaches the chosen
                    // timeout.
                    while ((System.currentTimeMillis() - inicio) < timeout) {
                        if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
                            finalizaRequisicao(conexao, true);
                            return comandoManutenirErro(chaveiro, 11);
                        }

                        // A reply counts only if it is a ChaveiroTAG and the state is
                        // DADO_RECEBIDO. If the command was cancelled, retorno 133 is returned
                        // even when a reply is ready.
                        if (conexao.getDadosRecebidos() != null && (conexao.getDadosRecebidos() instanceof ChaveiroTAG) && (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO)) {
                            if (conexao.isComandoCancelado()) {
                                finalizaRequisicao(conexao);
                                return comandoManutenirErro(chaveiro, 133);
                            } else {
                                // A reply with retorno 2 clears the request and resends the same
                                // tag recursively with reenvio true. Repeated 2s keep resending
                                // until another reply, a cancel, a disconnect or the shared
                                // deadline ends it.
                                if (conexao.getDadosRecebidos().getRetorno() == 2) {
                                    finalizaRequisicao(conexao);
                                    return manutenirChaveiroTAG(chaveiro, flag, conexao, true);
                                } else {
                                    // Any other reply replaces the caller's object; the received
                                    // tag is what gets returned.
                                    chaveiro = (ChaveiroTAG) conexao.getDadosRecebidos();
                                    finalizaRequisicao(conexao);
                                    return chaveiro;
                                }
                            }
                        }

                        if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
                            finalizaRequisicao(conexao, true);
                            return comandoManutenirErro(chaveiro, 11);
                        }

                        if (conexao.isComandoCancelado()) {
                            finalizaRequisicao(conexao);
                            return comandoManutenirErro(chaveiro, 133);
                        }
                    }

                    // The deadline passed without a usable reply, so retorno 26 is set.
                    finalizaRequisicao(conexao);
                    return comandoManutenirErro(chaveiro, 26);
                } else {
                    return comandoManutenirErro(chaveiro, 131);
                }
            } else {
                // A failed verificaChaveiroTAG gives the same retorno 3 as a bad id.
                return comandoManutenirErro(chaveiro, 3);
            }
        } else {
            return comandoManutenirErro(chaveiro, 3);
        }
    }

    /**
     * <p>Método para ler o ChaveiroTAG</p>
     *
     * @param chaveiro
     * @param conexao -> Conexão de rede
     * @param reenvio
     * @return ChaveiroTAG
     */
    private ChaveiroTAG lerChaveiroTAG(ChaveiroTAG chaveiro, Conexao conexao, boolean reenvio) {
        // Sends the empty tag with the LT command and a fixed flag 1, then waits up to 35000 ms
        // measured from inicio.
        boolean comandoEnviado = TransmissaoSocket.transmitir(Comando.comandoMIPEthernet(chaveiro, ProtocoloConstantes.LT, conexao.getUsuarioLogado(), 1), conexao);

        if (comandoEnviado) {
            conexao.setDadosEnviados(chaveiro);

            // Resends keep inicio. For example, a retry triggered by a reply at 20000 ms has 15000
            // ms left, not a new 35000.
            if (!reenvio) {
                inicio = System.currentTimeMillis();
            }

            while ((System.currentTimeMillis() - inicio) < 35000L) {
                if (conexao.getDadosRecebidos() != null && (conexao.getDadosRecebidos() instanceof ChaveiroTAG) && (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO)) {
                    if (conexao.isComandoCancelado()) {
                        finalizaRequisicao(conexao);
                        return comandoManutenirErro(chaveiro, 133);
                    } else {
                        // Resend when the reply has retorno 27, or retorno 2 with a codigo above
                        // 0. A reply with retorno 2 and a null or zero codigo is returned to the
                        // caller as the result.
                        if (conexao.getDadosRecebidos().getRetorno() == 27 || (conexao.getDadosRecebidos().getRetorno() == 2 && ((ChaveiroTAG) conexao.getDadosRecebidos()).getCodigo() != null && ((ChaveiroTAG) conexao.getDadosRecebidos()).getCodigo().intValue() > 0)) {
                            finalizaRequisicao(conexao);
                            return lerChaveiroTAG(chaveiro, conexao, true);
                        } else {
                            chaveiro = (ChaveiroTAG) conexao.getDadosRecebidos();
                            finalizaRequisicao(conexao);
                            return chaveiro;
                        }
                    }
                }

                // Unlike manutenirChaveiroTAG, a forced disconnect is checked only after the reply
                // check.
                if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
                    finalizaRequisicao(conexao, true);
                    return comandoManutenirErro(chaveiro, 11);
                }

                if (conexao.isComandoCancelado()) {
                    finalizaRequisicao(conexao);
                    return comandoManutenirErro(chaveiro, 133);
                }
            }

            finalizaRequisicao(conexao);
            return comandoManutenirErro(chaveiro, 26);
        } else {
            return comandoManutenirErro(chaveiro, 131);
        }
    }

    /**
     * <p>Método para ler o ChaveiroTAG remotamente</p>
     *
     * @param chaveiro
     * @param dispositivo
     * @param conexao -> Conexão de rede
     * @param reenvio
     * @return ChaveiroTAG
     */
    private ChaveiroTAG lerChaveiroTAGRemotamente(ChaveiroTAG chaveiro, Dispositivo dispositivo, int flag, Conexao conexao, boolean reenvio) {
        // Sends with the LCR command, naming the device. The flag is the one chosen by the entry
        // point, or 1 on the dispenser fallback.
        boolean comandoEnviado = TransmissaoSocket.transmitir(Comando.comandoMIPEthernet(chaveiro, dispositivo, ProtocoloConstantes.LCR, conexao.getUsuarioLogado(), flag), conexao);
        if (comandoEnviado) {

            conexao.setDadosEnviados(chaveiro);

            if (!reenvio) {
                inicio = System.currentTimeMillis();
            }

            while ((System.currentTimeMillis() - inicio) < 35000L) {
                if (conexao.getDadosRecebidos() != null
                        && (conexao.getDadosRecebidos() instanceof ChaveiroTAG)
                        && (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO)) {

                    if (conexao.isComandoCancelado()) {
                        finalizaRequisicao(conexao);
                        return comandoManutenirErro(chaveiro, 133);
                    } else {
                        // Uses the same resend rule as lerChaveiroTAG and keeps the device and
                        // flag for the retry.
                        if (conexao.getDadosRecebidos().getRetorno() == 27 || (conexao.getDadosRecebidos().getRetorno() == 2 && ((ChaveiroTAG) conexao.getDadosRecebidos()).getCodigo() != null && ((ChaveiroTAG) conexao.getDadosRecebidos()).getCodigo().intValue() > 0)) {
                            finalizaRequisicao(conexao);
                            return lerChaveiroTAGRemotamente(chaveiro, dispositivo, flag, conexao, true);
                        } else if (conexao.getDadosRecebidos().getRetorno() == 10 && flag == 34) {
                            if ((((ChaveiroTAG) conexao.getDadosRecebidos()) == null) || ((ChaveiroTAG) conexao.getDadosRecebidos()).getCodigo() == null || ((ChaveiroTAG) conexao.getDadosRecebidos()).getCodigo().intValue() <= 0) {
                                if (!reenvio) {
                                    reenvio = true;
                                }
                                finalizaRequisicao(conexao);
                                return lerChaveiroTAGRemotamente(chaveiro, dispositivo, 1, conexao, reenvio);
                            } else {
                                chaveiro = (ChaveiroTAG) conexao.getDadosRecebidos();
                                finalizaRequisicao(conexao);
                                return chaveiro;
                            }
                        } else {
                            // Any other reply, including retorno 10 to a flag 1 read, is returned
                            // directly.
                            chaveiro = (ChaveiroTAG) conexao.getDadosRecebidos();
                            finalizaRequisicao(conexao);
                            return chaveiro;
                        }
                    }
                }

                if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
                    finalizaRequisicao(conexao, true);
                    return comandoManutenirErro(chaveiro, 11);
                }

                if (conexao.isComandoCancelado()) {
                    finalizaRequisicao(conexao);
                    return comandoManutenirErro(chaveiro, 133);
                }

            }

            finalizaRequisicao(conexao);
            return comandoManutenirErro(chaveiro, 26);
        } else {
            return comandoManutenirErro(chaveiro, 131);
        }
    }

    /**
     * <p>Método para validar os dados do ChaveiroTAG</p>
     *
     * @param chaveiro
     * @param flag -> Tipo de comando
     * @return boolean
     */
    private boolean verificaChaveiroTAG(ChaveiroTAG chaveiro, int flag) {
        // The id must pass validaNumero. Flags 9, 7 and 40 need nothing more. The other accepted
        // flags, 6 and 8, also need a user with an id that passes validaNumero; a missing user or
        // user id fails.
        boolean retorno = true;
        // getId() is non-null here because manutenirChaveiroTAG checks it before calling.
        retorno = retorno && Validacao.validaNumero(chaveiro.getId().longValue(), false);

        if (flag != 9 && flag != 7 && flag != 40) {
            if (chaveiro.getUsuario() != null && chaveiro.getUsuario().getId() != null) {
                retorno = retorno && Validacao.validaNumero(chaveiro.getUsuario().getId().longValue(), false);
            } else {
                retorno = false;
            }
        }

        return retorno;
    }

    /**
     * Método para validar o flag de leitura remota
     *
     * @param flag
     * @return boolean
     */
    private boolean validaFlagLerRemotamente(int flag) {
        // Accepts only 1 and 34.
        switch (flag) {
            case 1:
            case 34:
                return true;
            default:
                return false;
        }
    }

    /**
     * The clock starts before the batch command is built, so time spent transmitting also counts
     * against the 300 s limit.
     */
    public ChaveiroTAG comandoManutenirChaveiroEmLote(List<? extends ChaveiroTAG> lista, int flag, Conexao conexao) {
        inicio = System.currentTimeMillis();
        return manutenirChaveiroEmLote(lista, flag, conexao);
    }

    private ChaveiroTAG manutenirChaveiroEmLote(List<? extends ChaveiroTAG> lista, int flag, Conexao conexao) {
        // Placeholder result preset to -1. It is stored as dadosEnviados in place of the list, and
        // it is returned carrying an error or reply code unless the received tag itself is
        // returned.
        ChaveiroTAG retorno = new ChaveiroTAG();
        retorno.setRetorno(-1);

        // The whole list goes out in one MT command with the caller's flag; the flag is not
        // validated on this path.
        boolean comandoEnviado = TransmissaoSocket.transmitir(Comando.comandoMIPEthernet(lista, ProtocoloConstantes.MT, conexao.getUsuarioLogado(), flag), conexao);

        if (comandoEnviado) {
            conexao.setDadosEnviados(retorno);

            // Polls every 10 ms for up to 300 s. An interrupt ends the wait as a cancelled
            // command.
            while ((System.currentTimeMillis() - inicio) < 300000L) {
                if (conexao.getDadosRecebidos() != null && (conexao.getDadosRecebidos() instanceof ChaveiroTAG) && (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO)) {
                    if (conexao.isComandoCancelado()) {
                        finalizaRequisicao(conexao);
                        return comandoManutenirErro(retorno, 133);
                    } else {
                        // Unlike the single-tag path, retorno 2 causes no resend; the placeholder
                        // comes back carrying retorno 2.
                        if (conexao.getDadosRecebidos().getRetorno() == 2) {
                            retorno.setRetorno(conexao.getDadosRecebidos().getRetorno());
                            finalizaRequisicao(conexao);
                            return retorno;
                        } else {
                            // Any other reply is returned as received.
                            retorno = (ChaveiroTAG) conexao.getDadosRecebidos();
                            finalizaRequisicao(conexao);
                            return retorno;
                        }
                    }
                }

                if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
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
                    Thread.currentThread().interrupt();
                    finalizaRequisicao(conexao);
                    return comandoManutenirErro(retorno, 133);
                }
            }

            finalizaRequisicao(conexao);
            return comandoManutenirErro(retorno, 26);
        } else {
            return comandoManutenirErro(retorno, 131);
        }
    }
}
