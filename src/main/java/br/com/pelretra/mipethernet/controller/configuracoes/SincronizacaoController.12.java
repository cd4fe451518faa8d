package br.com.pelretra.mipethernet.controller.configuracoes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.ControleRFEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

/**
 * Pulls keychains and RF controls from the device one id at a time and mirrors them into the local
 * database. Each outcome is reported as a numeric result code. Every call checks the registered
 * connection and the global cancel flag before talking to the device.
 */
public class SincronizacaoController extends BaseController<TempoArquivoEntity> {

    /**
     * The result code is in getRetorno(): 10 means saved or deliberately skipped, 11 means not
     * connected or fetch failed, 133 means cancelled after the fetch, and 135 means the local save
     * failed. The returned id may differ from idRecurso.
     */
    public ChaveiroTAGEntity buscarDadosChaveiroTAGOtimizado(ConexaoEntity conexao, Long idRecurso, boolean isVisitante) {
        ChaveiroTAGEntity retorno = new ChaveiroTAGEntity();

        // Without a registered connection the new entity is returned without a result code being
        // set here.
        if (ObjetosGlobais.getConexao(conexao) != null) {
            if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Sincronismo - Chaveiros Buscando Chaveiro ID: " + idRecurso);

                ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);

                retorno.setId(idRecurso);
                // The id set above is the query key; retorno is reassigned to the SDK result.
                retorno = (ChaveiroTAGEntity) MIPEthernet.buscarChaveiroTAGAtivo(retorno, ObjetosGlobais.getConexao(conexao));
                // The condominium is set after the call so it lands on the object that came back,
                // not on the one built above.
                retorno.setCondominio(ObjetosGlobais.getConexao(conexao).getCondominio());

                // Cancellation is checked again after the device call, so a keychain that arrives
                // after a cancel is not saved and the result becomes 133.
                if (retorno.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                    System.out.println("Sincronismo - Chaveiros - Buscando Chaveiro ID: " + idRecurso + " Sucesso");

                    long totalSGA = ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdChaveiro();
                    // The limit comes from getInfoSistemaSGA, while the save-failure checks below
                    // use getInfoSistema. For visitors the count is shifted into the visitor id
                    // space: with 3 visitor keychains the limit is INICIO_ID_VISITANTE + 3. An id
                    // at or below the limit is updated; one above it is created.
                    if (isVisitante) { // Se for visitante, usa o total de chaveiros visitante somado ao início dos IDs de visitante
                        totalSGA = ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdChaveiroVisitante() + ObjetosGlobais.INICIO_ID_VISITANTE;
                    }

                    if (retorno.getId() <= totalSGA) {

                        if (idRecurso < retorno.getId()) {
                            // The returned id can be higher than the one asked for, so the ids
                            // skipped over are removed locally. For example, asking for 5 and
                            // getting 8 calls apagarEntreIDs with 4 and 8. If the removal fails,
                            // 135 is set but the update below still runs, and a successful update
                            // does not clear that 135.
                            if (!getChaveiroService().apagarEntreIDs(retorno, idRecurso - 1, retorno.getId())) {
                                retorno.setRetorno(135);
                            } else {
                                System.out.println("Sincronismo - Chaveiros - Desativando Chaveiro no Banco ID: " + idRecurso + " Sucesso");
                            }
                        }

                        if (!getChaveiroService().atualizarChaveiro(retorno)) {
                            // A failed save is tolerated only when the keychain id and its user id
                            // both fall within the counts in getInfoSistema, in the regular range
                            // or in the visitor range. That case is logged as an inactive user and
                            // the result stays 10; anything else becomes 135. Visitor ids must be
                            // strictly above INICIO_ID_VISITANTE, so an id equal to it matches
                            // neither range.
                            if (retorno.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && retorno.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro() && retorno.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()
                                    || ((retorno.getId() > ObjetosGlobais.INICIO_ID_VISITANTE && retorno.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante() + ObjetosGlobais.INICIO_ID_VISITANTE && retorno.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante() + ObjetosGlobais.INICIO_ID_VISITANTE))) {
                                System.out.println("Sincronismo - Chaveiros - Ignorou chaveiro id = " + idRecurso + " ativo pois usuario está inativo.");
                            } else {
                                retorno.setRetorno(135);
                            }
                        } else {
                            System.out.println("Sincronismo - Chaveiros - Atualizando Chaveiros no Banco ID: " + idRecurso + " Sucesso");
                        }
                    } else {
                        // Past the known total only active keychains are created. An inactive one
                        // there is left alone and the result stays 10.
                        if (retorno.getStatus().equals(StatusSistema.ATIVO)) {
                            if (!getChaveiroService().criarChaveiro(retorno, true)) {
                                // Same tolerance rule as the update branch above.
                                if (retorno.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && retorno.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro() && retorno.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()
                                        || ((retorno.getId() > ObjetosGlobais.INICIO_ID_VISITANTE && retorno.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante() + ObjetosGlobais.INICIO_ID_VISITANTE && retorno.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante() + ObjetosGlobais.INICIO_ID_VISITANTE))) {
                                    System.out.println("Sincronismo - Chaveiros - Ignorou chaveiro id = " + idRecurso + " ativo pois usuario está inativo.");
                                } else {
                                    retorno.setRetorno(135);
                                }
                            } else {
                                System.out.println("Sincronismo - Chaveiros - Salvando Chaveiros no Banco ID: " + idRecurso + " Sucesso");
                            }
                        }
                    }
                } else {
                    if (ObjetosGlobais.isCancelarOperacao()) {
                        retorno.setRetorno(133);
                    } else {
                        // Any device failure code other than 13 is folded into 11; 13 passes
                        // through unchanged.
                        if (retorno.getRetorno() != 13) {
                            retorno.setRetorno(11);
                        }
                    }
                }
            } else {
                // A cancel seen before the request gives 11, not 133.
                retorno.setRetorno(11);
            }
        }
        return retorno;
    }

    public ChaveiroTAGEntity buscarDadosChaveiroTAGVisitanteOtimizado(ConexaoEntity conexao, Long idRecurso) {
        System.out.println("Sincronismo - Chaveiro Visitante  ID: " + idRecurso);
        // Passes isVisitante as true so the known total is taken from the visitor keychain count.
        return buscarDadosChaveiroTAGOtimizado(conexao, idRecurso, true);
    }

    /**
     * Returns 10 on success or deliberate skip, 11 for no connection or a failed fetch, 133 when
     * the device call reports it, and 135 for a local save failure. Codes from buscarDadosUsuario
     * can also come through. The atualizacao flag changes which records are updated, created or
     * deleted.
     */
    public int buscarDadosControleRF(ConexaoEntity conexao, Long idRecurso, boolean atualizacao) {
        int retorno = 10;
        if (ObjetosGlobais.getConexao(conexao) != null) {
            if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {

                System.out.println("Sincronismo - Controles Buscando Controle ID: " + idRecurso);

                ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);

                ControleRFEntity controle = new ControleRFEntity();
                controle.setId(idRecurso);
                controle.setCondominio(ObjetosGlobais.getConexao(conexao).getCondominio());

                controle = (ControleRFEntity) MIPEthernet.buscarControleRF(controle, ObjetosGlobais.getConexao(conexao));

                if (controle.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                    System.out.println("Sincronismo - Controles - Buscando Controle ID: " + idRecurso + " Sucesso");

                    // An inactive control is stored only when it is the last id in getInfoSistema,
                    // regular or visitor. With atualizacao set, any other inactive control is
                    // deleted locally; without it, that control is left as is.
                    if (controle.getStatus().equals(StatusSistema.INATIVO)) {
                        if (atualizacao) {
                            if (controle.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && controle.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle())
                                    || (controle.getId() > ObjetosGlobais.INICIO_ID_VISITANTE && controle.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante() + ObjetosGlobais.INICIO_ID_VISITANTE))) { // Só atualiza se for o Último ID

                                if (!getControleService().atualizarControle(controle)) {
                                    if (controle.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && controle.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle() && controle.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()
                                            || ((controle.getId() > ObjetosGlobais.INICIO_ID_VISITANTE && controle.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante() + ObjetosGlobais.INICIO_ID_VISITANTE && controle.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante() + ObjetosGlobais.INICIO_ID_VISITANTE))) {

                                        // A failed update inside the known ranges fetches the
                                        // control's user, then retries the update once. If that
                                        // fetch returns 135, the control is skipped as belonging
                                        // to an inactive user and the result is reset to 10. Any
                                        // other non-10 code from it is returned unchanged.
                                        retorno = buscarDadosUsuario(conexao, controle.getUsuario().getId(), false, true);
                                        if (retorno == 10) {
                                            if (!getControleService().atualizarControle(controle)) {
                                                if (controle.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && controle.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle() && controle.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()
                                                        || ((controle.getId() > ObjetosGlobais.INICIO_ID_VISITANTE && controle.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante() + ObjetosGlobais.INICIO_ID_VISITANTE && controle.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante() + ObjetosGlobais.INICIO_ID_VISITANTE))) {
                                                    System.out.println("Sincronismo - Controles - Ignorou Controle id = " + idRecurso + " ativo pois usuario está inativo.");
                                                } else {
                                                    retorno = 135; //Falha ao salvar no banco de dados local.
                                                }
                                            } else {
                                                System.out.println("Sincronismo - Controles - Atualizando Controle no Banco ID: " + idRecurso + " Sucesso");
                                            }
                                        } else {
                                            if (retorno == 135) {
                                                retorno = 10;
                                                System.out.println("Sincronismo - Controles - Ignorou Controle id = " + idRecurso + " ativo pois usuario está inativo.");
                                            }
                                        }
                                    } else {
                                        // Outside the known ranges no user fetch is tried and the
                                        // failure is 135.
                                        retorno = 135; //Falha ao salvar no banco de dados local.
                                    }
                                } else {
                                    System.out.println("Sincronismo - Controles - Atualizando Controles no Banco ID: " + idRecurso + " Sucesso");
                                }
                            } else { // Se for outro ID, então apaga o controle do banco
                                // Only reached with atualizacao set, for an inactive control that
                                // is not the last id.
                                if (!getControleService().apagar(controle)) {
                                    retorno = 135; //Falha ao salvar no banco de dados local.
                                } else {
                                    System.out.println("Sincronismo - Controles - Desativando Controle no Banco ID: " + idRecurso + " Sucesso");
                                }

                            }
                        } else { // Else do Atualizar
                            // Without atualizacao, an inactive control that is not the last id is
                            // neither saved nor deleted, and the result stays 10.
                            if (controle.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && controle.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle())
                                    || (controle.getId() > ObjetosGlobais.INICIO_ID_VISITANTE && controle.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante() + ObjetosGlobais.INICIO_ID_VISITANTE))) { // Só atualiza se for o Último ID

                                if (!getControleService().atualizarControle(controle)) {
                                    if (controle.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && controle.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle() && controle.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()
                                            || ((controle.getId() > ObjetosGlobais.INICIO_ID_VISITANTE && controle.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante() + ObjetosGlobais.INICIO_ID_VISITANTE && controle.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante() + ObjetosGlobais.INICIO_ID_VISITANTE))) {

                                        retorno = buscarDadosUsuario(conexao, controle.getUsuario().getId(), false, true);
                                        if (retorno == 10) {
                                            if (!getControleService().atualizarControle(controle)) {
                                                if (controle.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && controle.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle() && controle.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()
                                                        || ((controle.getId() > ObjetosGlobais.INICIO_ID_VISITANTE && controle.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante() + ObjetosGlobais.INICIO_ID_VISITANTE && controle.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante() + ObjetosGlobais.INICIO_ID_VISITANTE))) {
                                                    System.out.println("Sincronismo - Controles - Ignorou Controle id = " + idRecurso + " ativo pois usuario está inativo.");
                                                } else {
                                                    retorno = 135; //Falha ao salvar no banco de dados local.
                                                }
                                            } else {
                                                System.out.println("Sincronismo - Controles - Atualizando Controle no Banco ID: " + idRecurso + " Sucesso");
                                            }
                                        } else {
                                            if (retorno == 135) {
                                                retorno = 10;
                                                System.out.println("Sincronismo - Controles - Ignorou Controle id = " + idRecurso + " ativo pois usuario está inativo.");
                                            }
                                        }
                                    } else {
                                        retorno = 135; //Falha ao salvar no banco de dados local.
                                    }
                                } else {
                                    System.out.println("Sincronismo - Controles - Atualizando Controles no Banco ID: " + idRecurso + " Sucesso");
                                }
                            }
                        }
                    } else {
                        // Controle ativo
                        if (atualizacao) {
                            System.out.println("Sincronismo - Controles - Buscando Controle ID: " + idRecurso + " Sucesso");

                            // During atualizacao an active control is only updated, never created.
                            // A failure inside the ranges is logged and skipped without fetching
                            // the user.
                            if (!getControleService().atualizarControle(controle)) {
                                if (controle.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && controle.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle() && controle.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()
                                        || ((controle.getId() > ObjetosGlobais.INICIO_ID_VISITANTE && controle.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante() + ObjetosGlobais.INICIO_ID_VISITANTE && controle.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante() + ObjetosGlobais.INICIO_ID_VISITANTE))) {
                                    System.out.println("Sincronismo - Controles - Ignorou controle id = " + idRecurso + " ativo pois usuario está inativo.");
                                } else {
                                    retorno = 135; //Falha ao salvar no banco de dados local.
                                }
                            } else {
                                System.out.println("Sincronismo - Controles - Salvando Controle no Banco ID: " + idRecurso + " Sucesso");
                            }
                        } else {
                            // Without atualizacao, the last id goes through update with user fetch
                            // and retry; any other active control is created.
                            if (controle.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && controle.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle())
                                    || (controle.getId() > ObjetosGlobais.INICIO_ID_VISITANTE && controle.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante() + ObjetosGlobais.INICIO_ID_VISITANTE))) { // Só atualiza se for o Último ID
                                if (!getControleService().atualizarControle(controle)) {
                                    if (controle.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && controle.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle() && controle.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()
                                            || ((controle.getId() > ObjetosGlobais.INICIO_ID_VISITANTE && controle.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante() + ObjetosGlobais.INICIO_ID_VISITANTE && controle.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante() + ObjetosGlobais.INICIO_ID_VISITANTE))) {
                                        retorno = buscarDadosUsuario(conexao, controle.getUsuario().getId(), false, true);
                                        if (retorno == 10) {
                                            if (!getControleService().atualizarControle(controle)) {
                                                if (controle.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && controle.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle() && controle.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()
                                                        || ((controle.getId() > ObjetosGlobais.INICIO_ID_VISITANTE && controle.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante() + ObjetosGlobais.INICIO_ID_VISITANTE && controle.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante() + ObjetosGlobais.INICIO_ID_VISITANTE))) {
                                                    System.out.println("Sincronismo - Controles - Ignorou Controle id = " + idRecurso + " ativo pois usuario está inativo.");
                                                } else {
                                                    retorno = 135; //Falha ao salvar no banco de dados local.
                                                }
                                            } else {
                                                System.out.println("Sincronismo - Controles - Atualizando Controles no Banco ID: " + idRecurso + " Sucesso");
                                            }
                                        } else {
                                            if (retorno == 135) {
                                                retorno = 10;

                                                System.out.println("Sincronismo - Controles - Ignorou Controles id = " + idRecurso + " ativo pois usuario está inativo.");
                                            }
                                        }
                                    } else {
                                        retorno = 135; //Falha ao salvar no banco de dados local.
                                    }
                                } else {
                                    System.out.println("Sincronismo - Controles - Atualizando Controles no Banco ID: " + idRecurso + " Sucesso");
                                }
                            } else {
                                // A creation failure uses the same in-range tolerance, with no
                                // user fetch.
                                if (!getControleService().criarControle(controle, true)) {
                                    if (controle.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && controle.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle() && controle.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()
                                            || ((controle.getId() > ObjetosGlobais.INICIO_ID_VISITANTE && controle.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante() + ObjetosGlobais.INICIO_ID_VISITANTE && controle.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante() + ObjetosGlobais.INICIO_ID_VISITANTE))) {
                                        System.out.println("Sincronismo - Controles - Ignorou controle id = " + idRecurso + " ativo pois usuario está inativo.");
                                    } else {
                                        retorno = 135; //Falha ao salvar no banco de dados local.
                                    }
                                } else {
                                    System.out.println("Sincronismo - Controles - Salvando Controle no Banco ID: " + idRecurso + " Sucesso");
                                }
                            }
                        }
                    } // Else controle Ativo
                } else if (controle.getRetorno() == 133) {
                    // Only a 133 reported by the device call maps to 133 here.
                    retorno = 133;
                } else {
                    // A successful fetch followed by a cancel also lands here as 11, unlike the
                    // keychain method, which returns 133 in that case.
                    retorno = 11;
                }
            } else {
                retorno = 11;
            }
        } else {
            // A missing connection gives 11 here, while the keychain method leaves the result
            // unset.
            retorno = 11;
        }
        return retorno;
    }

    public int buscarDadosControleRFVisitante(ConexaoEntity conexao, Long idRecurso, boolean atualizacao) {
        System.out.println("Sincronismo - Controle Visitante  ID: " + idRecurso);
        // Delegates unchanged; the visitor handling inside buscarDadosControleRF depends only on
        // whether the id is above INICIO_ID_VISITANTE.
        return buscarDadosControleRF(conexao, idRecurso, atualizacao);
    }
}
