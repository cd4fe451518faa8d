/*
 * Sends face commands to a device and waits for the reply. MTF maintains a Face record, and LFR
 * asks a given Dispositivo to read a face remotely. The public methods check the flag with
 * validaFlagCRUD or validaFlagLerFace (code 24 on rejection), set the inicio start time, and call
 * the private flows. Those flows transmit through TransmissaoSocket, store the sent Face on the
 * connection, and poll until a Face reply, forced disconnection, cancellation, or a timeout taken
 * from ProtocoloConstantes according to the operation. Errors are returned as a Face whose retorno
 * holds the code.
 */
package br.com.pelretra.mipethernet.sdk.service;

import br.com.pelretra.mipethernet.sdk.comunicacao.ComunicacaoEstado;
import br.com.pelretra.mipethernet.sdk.comunicacao.TransmissaoSocket;
import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.Comando;
import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.ProtocoloConstantes;
import br.com.pelretra.mipethernet.sdk.model.Conexao;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.Face;
import br.com.pelretra.mipethernet.sdk.validacao.Validacao;

public class FaceService extends BaseService<Face> {

    /**
     * Start of the current wait in epoch milliseconds, shared by both flows of one instance.
     */
    private long inicio;

    public FaceService() {
    }

    public Face comandoManutenirFace(Face face, int flag, Conexao conexao) {
        if(validaFlagCRUD(flag)) {
            inicio = System.currentTimeMillis();
            return manutenirFace(face, flag, conexao, false);
        } else {
            return comandoManutenirErro(face, 24);
        }
    }

    /**
     * Always builds an empty Face for the request; the device to read from travels separately in
     * the command.
     */
    public Face comandoLerFaceRemotamente(Dispositivo dispositivo,  int flag, Conexao conexao) {
        Face face = new Face();
        if(validaFlagLerFace(flag)) {
            inicio = System.currentTimeMillis();
            return lerFaceRemotamente(face, dispositivo, flag, conexao, false);
        } else {
            return comandoManutenirErro(face, 24);
        }
    }

    /**
     * For flag 6, a missing id is filled from the connection's InfoSistema: with idFace 41, the
     * new face gets id 42. After that, a null id or one below 1 ends with code 3.
     */
    private Face manutenirFace(Face face, int flag, Conexao conexao, boolean reenvio) {
        if (flag == 6 && face.getId() == null)
            face.setId(conexao.getInfoSistema().getIdFace() + 1L);

        if (face.getId() == null || face.getId() < 1L)
            return comandoManutenirErro(face, 3);

        // Deletion (flag 7) waits for TIMEOUT_COMANDO_EXCLUSAO; every other flag waits for
        // TIMEOUT_CONEXAO.
        int timeout = ProtocoloConstantes.TIMEOUT_CONEXAO;
        if (flag == 7)
            timeout = ProtocoloConstantes.TIMEOUT_COMANDO_EXCLUSAO;

        if (verificaFace(face, flag)) {
            if (TransmissaoSocket.transmitir(Comando.comandoMIPEthernet(face, ProtocoloConstantes.MTF, conexao.getUsuarioLogado(), flag), conexao)) {
                conexao.setDadosEnviados(face);
                // Resends keep the start time of the first send, so retorno 2 resends share one
                // window.
                if (!reenvio)
                    inicio = System.currentTimeMillis();
                while ((System.currentTimeMillis() - inicio) < timeout) {
                    // The reply is accepted only as a Face in state DADO_RECEBIDO, and a
                    // cancellation still wins over a reply that has already arrived.
                    if (conexao.getDadosRecebidos() != null && conexao.getDadosRecebidos() instanceof Face && conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO) {

                        if (conexao.isComandoCancelado()) {
                            finalizaRequisicao(conexao);
                            return comandoManutenirErro(face, 133);

                        } else if (conexao.getDadosRecebidos().getRetorno() == 2) {
                            finalizaRequisicao(conexao);
                            return manutenirFace(face, flag, conexao, true);
                        }

                        // Returns the Face the device sent back, replacing the request object.
                        face = (Face) conexao.getDadosRecebidos();
                        finalizaRequisicao(conexao);
                        return face;
                    } else if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
                        // Forced disconnection is the one path calling finalizaRequisicao with
                        // true.
                        finalizaRequisicao(conexao, true);
                        return comandoManutenirErro(face, 11);

                    } else if (conexao.isComandoCancelado()) {
                        finalizaRequisicao(conexao);
                        return comandoManutenirErro(face, 133);
                    }
                }
                finalizaRequisicao(conexao);
                return comandoManutenirErro(face, 26);
            } else {
                return comandoManutenirErro(face, 131);
            }
        } else {
            return comandoManutenirErro(face, 3);
        }
    }

    /**
     * Waits up to TIMEOUT_COMANDO_CAPTURA. Retorno 27 or 2 resends with the same flag, retorno 10
     * on flag 31 retries with flag 32, and any other retorno is returned as received.
     */
    private Face lerFaceRemotamente(Face face, Dispositivo dispositivo,  int flag, Conexao conexao, boolean reenvio) {
        int timeout = ProtocoloConstantes.TIMEOUT_COMANDO_CAPTURA;

        if (TransmissaoSocket.transmitir(Comando.comandoMIPEthernet(face, dispositivo, ProtocoloConstantes.LFR, conexao.getUsuarioLogado(), flag), conexao)) {
            conexao.setDadosEnviados(face);
            if (!reenvio)
                inicio = System.currentTimeMillis();
            while ((System.currentTimeMillis() - inicio) < timeout) {
                if (conexao.getDadosRecebidos() != null && conexao.getDadosRecebidos() instanceof Face && conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO) {
                    if (conexao.isComandoCancelado()) {
                        finalizaRequisicao(conexao);
                        return comandoManutenirErro(face, 133);
                    }

                    // Valida se deve reenviar comando
                    if (conexao.getDadosRecebidos().getRetorno() == 27
                            || conexao.getDadosRecebidos().getRetorno() == 2) {
                        finalizaRequisicao(conexao);
                        return lerFaceRemotamente(face, dispositivo, flag, conexao, true);
                    }

                    // Com retorno 10 na leitura com flag 31, tenta nova leitura remota com flag 32
                    if(conexao.getDadosRecebidos().getRetorno() == 10 && flag == 31) {
                        // Forces reenvio to true so the flag 32 attempt does not restart the clock
                        // and must finish within what is left of the first attempt's window.
                        if(!reenvio)
                            reenvio = true;

                        finalizaRequisicao(conexao);
                        // The retry passes flag 32, so a second retorno 10 no longer matches the
                        // flag 31 test and is returned to the caller.
                        return lerFaceRemotamente(face, dispositivo, 32, conexao, reenvio);
                    }

                    face = (Face) conexao.getDadosRecebidos();
                    finalizaRequisicao(conexao);
                    return face;
                } else if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
                    finalizaRequisicao(conexao, true);
                    return comandoManutenirErro(face, 11);
                } else if (conexao.isComandoCancelado()) {
                    finalizaRequisicao(conexao);
                    return comandoManutenirErro(face, 133);
                }
            }
            finalizaRequisicao(conexao);
            return comandoManutenirErro(face, 26);
        } else {
            return comandoManutenirErro(face, 131);
        }
    }

    /**
     * The id must pass validaNumero for every flag. Flags 9, 7 and 40 skip the user check; every
     * other flag needs a Usuario with a non-null id that also passes, otherwise the result is
     * false and the caller returns code 3.
     */
    private boolean verificaFace(Face face, int flag) {
        boolean retorno = true;
        retorno = retorno && Validacao.validaNumero(face.getId().longValue(), false);
        if (flag != 9 && flag != 7 && flag != 40) {
            if (face.getUsuario() != null && face.getUsuario().getId() != null)
                retorno = retorno && Validacao.validaNumero(face.getUsuario().getId().longValue(), false);
            else
                retorno = false;
        }
        return retorno;
    }

    /**
     * Only flags 31 and 32 are accepted for remote reading.
     */
    protected boolean validaFlagLerFace(int flag) {
        switch (flag) {
            case 31:
            case 32:
                return true;
            default: return false;
        }
    }
}
