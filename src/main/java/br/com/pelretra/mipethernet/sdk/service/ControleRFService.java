package br.com.pelretra.mipethernet.sdk.service;

import br.com.pelretra.mipethernet.sdk.comunicacao.ComunicacaoEstado;
import br.com.pelretra.mipethernet.sdk.comunicacao.TransmissaoSocket;
import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.Comando;
import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.ProtocoloConstantes;
import br.com.pelretra.mipethernet.sdk.model.Conexao;
import br.com.pelretra.mipethernet.sdk.model.ControleRF;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.validacao.Validacao;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends RF remote commands to the MIPEthernet, then polls the connection until one of four things
 * happens: a matching ControleRF reply, a state change, a cancel, or the time limit.
 */
public class ControleRFService extends BaseService<ControleRF> {

    /**
     * Start of the current wait in milliseconds. Every call on this instance writes it, so calls
     * on one instance must not overlap.
     */
    private long inicio;

    /**
     * Verifica se o controle é válido e em seguida executa o comando para o MIPEthernet.
     *
     * @param controle Controle em uso.
     * @param flag     Ação.
     * @param conexao  Conexão ativa.
     * @return Controle cadastrado, lido, editado ou apagado.
     */
    public ControleRF comandoManutenirControleRF(ControleRF controle, int flag, Conexao conexao) {
        if (validaFlagCRUD(flag)) {
            inicio = System.currentTimeMillis();
            return manutenirControleRF(controle, flag, conexao, false);
        }
        return comandoManutenirErro(controle, 24);
    }

    /**
     * Lê os controles cadastrados no MIPEthernet.
     *
     * @param flag    Ação.
     * @param conexao Conexão ativa.
     * @return Controle cadastrado no equipamento.
     */
    public ControleRF comandoLerControleRF(int flag, Conexao conexao) {
        ControleRF controle = new ControleRF();
        // The flag only gates the call; the read request itself always carries flag 1.
        if (validaFlagUrgente(flag)) {
            inicio = System.currentTimeMillis();
            return lerControleRF(controle, conexao, false);
        }
        return comandoManutenirErro(controle, 24);
    }

    /**
     * Ação requisitada pelo usuário.
     *
     * @param controle Objeto que contém os dados do controle.
     * @param flag     Ação.
     * @param conexao  Objeto que contém as informações da conexão.
     * @param reenvio  Faz o reenvio do comando por causa da perda de integridade da informação.
     */
    private ControleRF manutenirControleRF(ControleRF controle, int flag, Conexao conexao, boolean reenvio) {
        //-------- Adicionando ID à requisição --------
        if (flag == 6 && controle.getId() == null) {
            //Controle de visitante não é contabilizado pelo MIPEth
            if (controle.getUsuario() != null && controle.getUsuario().getTipoUsuario() != null
                    && (controle.getUsuario().getTipoUsuario().equals(Categoria.VISITANTE)
                    || controle.getUsuario().getTipoUsuario().equals(Categoria.PRESTADOR_SERVICO))) {
                // Visitor and service-provider remotes are numbered from their own counter. For
                // example, with idControleVisitante at 9 the new remote gets ID 10, and idControle
                // is not used.
                controle.setId(conexao.getInfoSistema().getIdControleVisitante() + 1L);
            } else {
                controle.setId(conexao.getInfoSistema().getIdControle() + 1L);
            }
        }
        //Verificação anti-bug para quando o ID faltar.
        if (controle.getId() == null || controle.getId() < 1) {
            return comandoManutenirErro(controle, 3);
        }
        // Waits are 35 000 ms (35 s), except flag 7, which gets 365 000 ms (6 min 5 s).
        int timeout = ProtocoloConstantes.TIMEOUT_CONEXAO;
        if (flag == 7) {
            timeout = ProtocoloConstantes.TIMEOUT_COMANDO_EXCLUSAO;
        }
        if (verificaControleRF(controle, flag)) {
            boolean comandoEnviado = TransmissaoSocket.transmitir(Comando.comandoMIPEthernet(controle, ProtocoloConstantes.MR, conexao.getUsuarioLogado(), flag), conexao);
            if (comandoEnviado) {
                conexao.setDadosEnviados(controle);
                if (!reenvio) {
                    // A resend keeps the original start time, so all retries share one deadline
                    // instead of each getting a fresh wait.
                    inicio = System.currentTimeMillis();
                }
                while ((System.currentTimeMillis() - inicio) < timeout) {
                    if (conexao.getDadosRecebidos() != null && conexao.getDadosRecebidos() instanceof ControleRF
                            && conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO) {
                        // A cancel that arrives together with the reply wins over the reply.
                        if (conexao.isComandoCancelado()) {
                            finalizaRequisicao(conexao);
                            return comandoManutenirErro(controle, 133);
                        }
                        //Verifica se o MIPEthernet solicitou o reenvio do pacote.
                        if (conexao.getDadosRecebidos().getRetorno() == 27
                                ||  conexao.getDadosRecebidos().getRetorno() == 2) {
                            finalizaRequisicao(conexao);
                            // The resend recurses with reenvio set. Each retry waits only for
                            // whatever is left of the first deadline.
                            return manutenirControleRF(controle, flag, conexao, true);
                        }
                        controle = (ControleRF) conexao.getDadosRecebidos();
                        finalizaRequisicao(conexao);
                        return controle;
                    } else if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
                        // State 9 ends the request through the two-argument finalizaRequisicao and
                        // reports error 11.
                        finalizaRequisicao(conexao, true);
                        return comandoManutenirErro(controle, 11);
                    }
                    if (conexao.isComandoCancelado()) {
                        finalizaRequisicao(conexao);
                        return comandoManutenirErro(controle, 133);
                    }
                }
                // The deadline passed with no usable reply, so this gives error 26. A failed send
                // returns 131 without waiting.
                finalizaRequisicao(conexao);
                return comandoManutenirErro(controle, 26);
            }
            return comandoManutenirErro(controle, 131);
        }
        // Error 3 covers both a missing or non-positive ID and a failed field check.
        return comandoManutenirErro(controle, 3);
    }

    /**
     * Ação requisitada pelo usuário.
     *
     * @param controle Objeto que contém os dados do controle.
     * @param conexao  Objeto que contém as informações da conexão.
     * @param reenvio  Faz o reenvio do comando por causa da perda de integridade da informação.
     */
    private ControleRF lerControleRF(ControleRF controle, Conexao conexao, boolean reenvio) {
        // Reads use command byte 38, while maintenance uses byte 7.
        boolean comandoEnviado = TransmissaoSocket.transmitir(Comando.comandoMIPEthernet(controle, ProtocoloConstantes.RF, conexao.getUsuarioLogado(), 1), conexao);
        if (comandoEnviado) {
            conexao.setDadosEnviados(controle);
            if (!reenvio) {
                inicio = System.currentTimeMillis();
            }
            while ((System.currentTimeMillis() - inicio) < 35000L) {
                if (conexao.getDadosRecebidos() != null && conexao.getDadosRecebidos() instanceof ControleRF
                        && conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO) {
                    if (conexao.isComandoCancelado()) {
                        finalizaRequisicao(conexao);
                        return comandoManutenirErro(controle, 133);
                    }
                    //Verifica se o MIPEthernet solicitou o reenvio do pacote.
                    if (conexao.getDadosRecebidos().getRetorno() == 27
                            || (conexao.getDadosRecebidos().getRetorno() == 2
                                && (((ControleRF) conexao.getDadosRecebidos()).getCodigo() != null
                                    && ((ControleRF) conexao.getDadosRecebidos()).getCodigo() > 0))) {
                        // Retorno 27 always resends. Retorno 2 resends only when the received
                        // codigo is set and above zero; otherwise the reply carrying 2 is handed
                        // back to the caller as it is.
                        finalizaRequisicao(conexao);
                        return lerControleRF(controle, conexao, true);
                    }
                    controle = (ControleRF) conexao.getDadosRecebidos();
                    finalizaRequisicao(conexao);
                    return controle;
                } else if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
                    finalizaRequisicao(conexao, true);
                    return comandoManutenirErro(controle, 11);
                }
                if (conexao.isComandoCancelado()) {
                    finalizaRequisicao(conexao);
                    return comandoManutenirErro(controle, 133);
                }
            }
            finalizaRequisicao(conexao);
            return comandoManutenirErro(controle, 26);
        }
        return comandoManutenirErro(controle, 131);
    }

    /**
     * Executa validações necessárias.
     *
     * @param controle Objeto com as informações do controle.
     * @return variável verdadeiro ou falso.
     */
    private boolean verificaControleRF(ControleRF controle, int flag) {
        boolean retorno = true;
        // getId() must be non-null here; manutenirControleRF checks it before calling.
        retorno = (retorno && Validacao.validaNumero(controle.getId().longValue(), false));
        // Flags 9, 7 and 40 need only the remote ID. All other flags also need a user with a valid
        // ID.
        if (flag == 9 || flag == 7 || flag == 40) {
            return retorno;
        }
        if (controle.getUsuario() == null || controle.getUsuario().getId() == null) {
            return false;
        }
        retorno = (retorno && Validacao.validaNumero(controle.getUsuario().getId().longValue(), false));
        return retorno;
    }

    /**
     * Executa o comando para os controles em lote no MIPEthernet.
     *
     * @param controles Lista de controles em uso.
     * @param flag      Ação.
     * @param conexao   Conexão ativa.
     * @return Controles cadastrados.
     */
    public ControleRF comandoManutenirControleEmLote(List<? extends ControleRF> controles, int flag, Conexao conexao) {
        inicio = System.currentTimeMillis();
        return manutenirControleEmLote(controles, flag, conexao);
    }

    /**
     * Ação requisitada pelo usuário.
     *
     * @param controles Objeto que contém os dados do(s) controle(s) RF.
     * @param flag      Ação.
     * @param conexao   Objeto que contém as informações da conexão.
     */
    private ControleRF manutenirControleEmLote(List<? extends ControleRF> controles, int flag, Conexao conexao) {
        ControleRF retorno = new ControleRF();
        // -1 marks that no reply has been taken yet. A batch has no single remote, so
        // setDadosEnviados records this placeholder.
        retorno.setRetorno(-1);
        boolean comandoEnviado = TransmissaoSocket.transmitir(Comando.comandoMIPEthernet(controles, ProtocoloConstantes.MR, conexao.getUsuarioLogado(), flag), conexao);
        if (comandoEnviado) {
            conexao.setDadosEnviados(retorno);
            // A batch may wait 300 000 ms (5 min), polling every 10 ms.
            while ((System.currentTimeMillis() - inicio) < 300000L) { //5 min
                if (conexao.getDadosRecebidos() != null && conexao.getDadosRecebidos() instanceof ControleRF
                        && conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO) {
                    if (conexao.isComandoCancelado()) {
                        finalizaRequisicao(conexao);
                        return comandoManutenirErro(retorno, 133);
                    }
                    //Verifica se o MIPEthernet solicitou o reenvio do pacote.
                    if (conexao.getDadosRecebidos().getRetorno() == 2) {
                        // In batch mode retorno 2 is not resent. The caller gets the placeholder
                        // carrying 2, not the received object.
                        retorno.setRetorno(conexao.getDadosRecebidos().getRetorno());
                        finalizaRequisicao(conexao);
                        return retorno;
                    }
                    retorno = (ControleRF) conexao.getDadosRecebidos();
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
                    // The interrupt status is restored and the request ends as cancelled.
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
}
