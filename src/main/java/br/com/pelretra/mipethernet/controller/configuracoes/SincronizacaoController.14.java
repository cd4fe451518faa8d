package br.com.pelretra.mipethernet.controller.configuracoes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.EventoEntity;
import br.com.pelretra.mipethernet.entity.model.FaceEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.Evento;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

/**
 * Pulls faces and events from the device one ID at a time and mirrors them into the local
 * database. The int results use 10 for success, 133 when the shared cancel flag is set, 11 when
 * the device is unreachable or the fetch fails, and 135 when a local write could not be completed.
 */
public class SincronizacaoController extends BaseController<TempoArquivoEntity> {

    /**
     * Realiza a busca e sincronismo das faces do equipamento.
     *
     * @param conexao A conexão com o equipamento.
     * @param idRecurso O ID do recurso a ser buscado.
     * @return O código de retorno (10 em caso de sucesso).
     */
    public int buscarDadosFace(ConexaoEntity conexao, Long idRecurso,
            boolean atualizacao) {
        // The atualizacao flag decides what happens to an inactive face. When it is true, inactive
        // faces are deleted locally. When it is false, they are left alone, except for the face
        // whose ID equals the device's last face ID.
        int retorno = 10;
        // Cancel is checked here and again after the device call, so a cancel raised while waiting
        // on the device discards that result.
        if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
            System.out.println("Sincronismo - Faces Buscando Face ID: " + idRecurso);
            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
            FaceEntity face = new FaceEntity();
            face.setId(idRecurso);
            face.setCondominio(ObjetosGlobais.getConexao(conexao).getCondominio());
            face = (FaceEntity) MIPEthernet.buscarFace(face,
                    ObjetosGlobais.getConexao(conexao));

            if (face.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Sincronismo - Faces - Buscando Face ID: " + idRecurso + " Sucesso");
                if (face.getStatus().equals(StatusSistema.INATIVO)) {
                    if (atualizacao == true) {
                        // Only a non-visitor face whose ID equals the device's reported last face
                        // ID is kept by updating it. Every other inactive face is deleted when
                        // atualizacao is true.
                        if (face.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && face.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace())) {
                            if (!getFaceService().atualizarFace(face)) {
                                // A failed update is retried only when both the face ID and its
                                // user ID fall within the device's reported last IDs. Outside that
                                // range the failure is final and returns 135.
                                if (face.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && face.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace() && face.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()) {
                                    // The owner user is synced first so that the second update can
                                    // find it. A 135 from that sync is turned into 10 below, so
                                    // one face is skipped instead of failing the whole run.
                                    retorno = buscarDadosUsuario(conexao, face.getUsuario().getId(), false, true);
                                    if (retorno == 10) {
                                        if (!getFaceService().atualizarFace(face)) {
                                            if (face.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && face.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace() && face.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()) {
                                                System.out.println("Sincronismo - Faces - Ignorou Faces id = " + idRecurso + " ativo pois usuario está inativo.");
                                            }
                                        } else {
                                            System.out.println("Sincronismo - Faces - Atualizando Faces no Banco ID: " + idRecurso + " Sucesso");
                                        }
                                    } else if (retorno == 135) {
                                        retorno = 10;
                                        System.out.println("Sincronismo - Faces - Ignorou Faces id = " + idRecurso + " ativo pois usuario está inativo.");
                                    }
                                } else {
                                    retorno = 135;
                                }
                            } else {
                                System.out.println("Sincronismo - Faces - Atualizando Faces no Banco ID: " + idRecurso + " Sucesso");
                            }
                        } else if (!getFaceService().apagar(face)) {
                            retorno = 135;
                        } else {
                            System.out.println("Sincronismo - Faces - Desativando Face no Banco ID: " + idRecurso + " Sucesso");
                        }
                    } else {
                        // Without atualizacao, inactive faces other than the last-ID face are not
                        // touched at all.
                        if (face.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && face.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace())) {
                            if (!getFaceService().atualizarFace(face)) {
                                if (face.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && face.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace() && face.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()) {
                                    retorno = buscarDadosUsuario(conexao, face.getUsuario().getId(), false, true);
                                    if (retorno == 10) {
                                        if (!getFaceService().atualizarFace(face)) {
                                            if (face.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && face.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace() && face.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()) {
                                                System.out.println("Sincronismo - Faces - Ignorou Faces id = " + idRecurso + " ativo pois usuario está inativo.");
                                            }
                                        } else {
                                            System.out.println("Sincronismo - Faces - Atualizando Faces no Banco ID: " + idRecurso + " Sucesso");
                                        }
                                    } else if (retorno == 135) {
                                        retorno = 10;
                                        System.out.println("Sincronismo - Faces - Ignorou Faces id = " + idRecurso + " ativo pois usuario está inativo.");
                                    }
                                } else {
                                    retorno = 135;
                                }
                            } else {
                                System.out.println("Sincronismo - Faces - Atualizando Faces no Banco ID: " + idRecurso + " Sucesso");
                            }
                        }
                    }
                } else {
                    // For an active face, a failed update inside the device's ID range is only
                    // logged and the result stays 10. Outside that range it returns 135.
                    if (atualizacao == true) {
                        System.out.println("Sincronismo - Faces - Buscando Face ID: " + idRecurso + " Sucesso");
                        if (!getFaceService().atualizarFace(face)) {
                            if (face.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && face.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace() && face.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()) {
                                System.out.println("Sincronismo - Faces - Ignorou face id = " + idRecurso + " ativo pois usuario está inativo.");
                            } else {
                                retorno = 135;
                            }
                        } else {
                            System.out.println("Sincronismo - Faces - Salvando Face no Banco ID: " + idRecurso + " Sucesso");
                        }
                    } else {
                        // The last-ID face goes through update with a user-sync retry. Any other
                        // active face is created with criarFace instead.
                        if (face.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && face.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace())) {
                            if (!getFaceService().atualizarFace(face)) {
                                retorno = buscarDadosUsuario(conexao, face.getUsuario().getId(), false, true);
                                if (retorno == 10) {
                                    if (!getFaceService().atualizarFace(face)) {
                                        if (face.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && face.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace() && face.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()) {
                                            System.out.println("Sincronismo - Faces - Ignorou Faces id = " + idRecurso + " ativo pois usuario está inativo.");
                                        }
                                    } else {
                                        System.out.println("Sincronismo - Faces - Atualizando Faces no Banco ID: " + idRecurso + " Sucesso");
                                    }
                                } else if (retorno == 135) {
                                    retorno = 10;
                                    System.out.println("Sincronismo - Faces - Ignorou Faces id = " + idRecurso + " ativo pois usuario está inativo.");
                                }
                            } else {
                                System.out.println("Sincronismo - Faces - Atualizando Faces no Banco ID: " + idRecurso + " Sucesso");
                            }
                        } else if (!getFaceService().criarFace(face, true)) {
                            if (face.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && face.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace() && face.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()) {
                                System.out.println("Sincronismo - Faces - Ignorou face id = " + idRecurso + " ativo pois usuario está inativo.");
                            } else {
                                retorno = 135;
                            }
                        } else {
                            System.out.println("Sincronismo - Faces - Salvando Face no Banco ID: " + idRecurso + " Sucesso");
                        }
                    }
                }
            } else if (face.getRetorno() == 133) {
                // A 133 from the device is passed through unchanged. Any other device code becomes
                // 11.
                retorno = face.getRetorno();
            } else {
                retorno = 11;
            }
        } else {
            // Here, both a lost connection and a cancel return 11. The other fetch methods return
            // 133 on cancel.
            retorno = 11;
        }
        return retorno;
    }

    /**
     * Always reports success without contacting the device.
     */
    public int buscarDadosFaceVisitante(ConexaoEntity conexao, Long idRecurso) {
        return 10;
    }

    /**
     * The result is returned in the entity itself; its retorno field carries the same codes used
     * by buscarDadosFace.
     */
    public FaceEntity buscarDadosFaceOtimizado(ConexaoEntity conexao, Long idRecurso) {
        FaceEntity retorno = new FaceEntity();

        if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
            System.out.println("Sincronismo - Faces Buscando Face ID: " + idRecurso);
            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);

            retorno.setId(idRecurso);
            retorno = (FaceEntity) MIPEthernet.buscarFaceAtivo(retorno,
                    ObjetosGlobais.getConexao(conexao));

            // The device call replaces the entity built above, so the condominium has to be set on
            // the returned object.
            retorno.setCondominio(ObjetosGlobais.getConexao(conexao).getCondominio());

            if (retorno.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Sincronismo - Faces - Buscando Face ID: " + idRecurso + " Sucesso");
                // Faces with IDs up to the SGA's last face ID already exist locally and are
                // updated or pruned. Higher IDs are new, and only ATIVO ones are created.
                long totalSGA = ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdFace();
                if (retorno.getId() <= totalSGA) {
                    // When the device answers with a higher ID than requested, the local faces
                    // between the two are removed. For example, requesting 5 and receiving 8 calls
                    // apagarEntreIDs with bounds 4 and 8.
                    if (idRecurso < retorno.getId()) {
                        if (!getFaceService().apagarEntreIDs(retorno, (idRecurso - 1L), retorno.getId())) {
                            retorno.setRetorno(135);
                        } else {
                            System.out.println("Sincronismo - Controles - Desativando Controle no Banco ID: " + idRecurso + " Sucesso");
                        }
                    } else {
                        if (!getFaceService().atualizarFace(retorno)) {
                            // A failed write is tolerated only when the face ID is below
                            // INICIO_ID_VISITANTE and both the face and user IDs are within the
                            // device's reported last IDs. Any other failure sets 135.
                            if (retorno.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && retorno.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace()) {
                                if (retorno.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()) {
                                    System.out.println("Sincronismo - Faces - Ignorou face id = " + idRecurso + " ativo pois usuario está inativo.");
                                } else {
                                    retorno.setRetorno(135);
                                }
                            } else {
                                retorno.setRetorno(135);
                            }
                        } else {
                            System.out.println("Sincronismo - Faces - Atualizando Face no Banco ID: " + retorno.getId() + " Sucesso");
                        }
                    }
                } else {
                    if (retorno.getStatus().equals(StatusSistema.ATIVO)) {
                        if (!getFaceService().criarFace(retorno, true)) {
                            if (retorno.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && retorno.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace()) {
                                if (retorno.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()) {
                                    System.out.println("Sincronismo - Faces - Ignorou face id = " + idRecurso + " ativo pois usuario está inativo.");
                                } else {
                                    retorno.setRetorno(135);
                                }
                            } else {
                                retorno.setRetorno(135);
                            }
                        } else {
                            System.out.println("Sincronismo - Faces - Salvando Face no Banco ID: " + retorno.getId() + " Sucesso");
                        }
                    }
                }
            } else if (ObjetosGlobais.isCancelarOperacao()) {
                // Cancel is checked before the device code, so a cancel turns even a successful
                // fetch into 133.
                retorno.setRetorno(133);
            } else if (retorno.getRetorno() != 13) {
                retorno.setRetorno(11);
            }
        } else if (ObjetosGlobais.isCancelarOperacao()) {
            retorno.setRetorno(133);
        } else {
            retorno.setRetorno(11);
        }
        return retorno;
    }

    /**
     * Returns a face carrying only the requested ID with retorno 10. The device is never queried.
     */
    public FaceEntity buscarDadosFaceVisitanteOtimizado(ConexaoEntity conexao, Long idRecurso) {
        FaceEntity face = new FaceEntity();
        face.setId(idRecurso);
        face.setRetorno(10);
        return face;
    }

    /**
     * Realiza a busca e sincronismo dos eventos do equipamento.
     *
     * @param conexao A conexão com o equipamento.
     * @param idRecurso O ID do recurso a ser buscado.
     */
    public int buscarDadosEvento(ConexaoEntity conexao, Long idRecurso) {
        // If the connection is absent, or disconnected without a cancel, the method returns 10
        // without doing anything.
        int retorno = 10;
        if (ObjetosGlobais.getConexao(conexao) != null) {
            if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Sincronismo - Eventos Buscando Evento ID: " + idRecurso);
                Evento eventoRecebido = new Evento();
                eventoRecebido.setId(idRecurso);
                ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
                eventoRecebido = MIPEthernet.buscarEvento(eventoRecebido,
                        ObjetosGlobais.getConexao(conexao));

                // The event read from the device is converted into an entity first. Its retorno
                // then decides whether the event is saved.
                EventoEntity evento = getEventoController().montaEvento(conexao, eventoRecebido);

                // On success the result is montaEvento's code. The outcome of atualizarEvento does
                // not change it.
                if (evento.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                    getEventoService().atualizarEvento(evento);
                    retorno = evento.getRetorno();
                } else {
                    // Either a 133 from the conversion or a cancel raised during the device call
                    // results in 133.
                    if (evento.getRetorno() == 133 || ObjetosGlobais.isCancelarOperacao()) {
                        retorno = 133;
                    } else {
                        retorno = 11;
                    }
                }
            } else if (ObjetosGlobais.isCancelarOperacao()) {
                retorno = 133;
            }
        }
        return retorno;
    }

    /**
     * Apenas registra que a relação não é necessária para a versão IP.
     *
     * @param conexao A conexão com o equipamento.
     * @param idRecurso O ID do recurso a ser buscado.
     */
    public void buscarDadosRelacao(ConexaoEntity conexao, Long idRecurso) {
        System.out.println("Relacao não necessária para versão do IP.");
    }

    /**
     * Apenas registra que o StatusSM não é necessário para a versão IP.
     *
     * @param conexao A conexão com o equipamento.
     * @param idRecurso O ID do recurso a ser buscado.
     */
    public void buscarDadosStatussm(ConexaoEntity conexao, Long idRecurso) {
        System.out.println("StatusSM não necessária para versão do IP.");
    }

    /**
     * Apenas registra que o veiculo não é necessário para a versão IP.
     *
     * @param conexao A conexão com o equipamento.
     * @param idRecurso O ID do recurso a ser buscado.
     */
    public void buscarDadosVeiculo(ConexaoEntity conexao, Long idRecurso) {
        System.out.println("Veiculo ( Separado) não necessário para versão do IP.");
    }

}
