package br.com.pelretra.mipethernet.controller.configuracoes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.ControleRFEntity;
import br.com.pelretra.mipethernet.entity.model.TemplateEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

// Synchronization routines for remote-control and template records: they fetch data from
// the device and then create, update or remove the matching records in the local database.
public class SincronizacaoController extends BaseController<TempoArquivoEntity> {

    /**
     * The result travels in the entity's return code. The caller has to read getRetorno, because a
     * returned entity does not by itself mean the record was stored.
     */
    public ControleRFEntity buscarDadosControleRFOtimizado(final ConexaoEntity conexao, final Long idRecurso, boolean isVisitante) {
        ControleRFEntity retorno = new ControleRFEntity();

        // Without a registered connection the device is never contacted, and 11 is returned.
        if (ObjetosGlobais.getConexao(conexao) != null) {
            if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Sincronismo - Controles Buscando Controle ID: " + idRecurso);
                ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
                retorno.setId(idRecurso);
                // This reassigns retorno to the object the device call returns, so every field set
                // before this line other than the id may be lost. The id it carries can differ
                // from idRecurso.
                retorno = (ControleRFEntity) MIPEthernet.buscarControleRFAtivo(retorno, ObjetosGlobais.getConexao(conexao));
                // The condominium is set after the fetch so that it lands on the returned object,
                // which is the one written to the database.
                retorno.setCondominio(ObjetosGlobais.getConexao(conexao).getCondominio());
                // Cancellation is checked again after the device reply. A good reply is still
                // discarded if the operation was cancelled during the request.
                if (retorno.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                    System.out.println("Sincronismo - Controles - Buscando Controle ID: " + idRecurso + " Sucesso");
                    long totalSGA = ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdControle();

                    if (isVisitante) {
                        // Visitor controls live in an offset id space. With 3 visitor controls the
                        // limit becomes INICIO_ID_VISITANTE + 3 instead of the plain control
                        // count.
                        totalSGA = ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdControleVisitante() + ObjetosGlobais.INICIO_ID_VISITANTE;
                    }
                    
                    // Ids within the device's current limit go to the existing-record path (range
                    // removal or update). Higher ids are only created, and only when their status
                    // is ATIVO. Otherwise nothing is stored and the device's reply code is kept.
                    if (retorno.getId() <= totalSGA) {
                        // The device returns the next active record at or after the requested id,
                        // so a higher returned id means the ids in between have no active record.
                        // With idRecurso 5 and a returned id of 8, the local records are cleared
                        // with the bounds 4 and 8.
                        if (idRecurso < retorno.getId()) {
                            if (!getControleService().apagarEntreIDs(retorno, (idRecurso - 1), retorno.getId())) {
                                retorno.setRetorno(135);
                            } else {
                                System.out.println("Sincronismo - Controles - Desativando Controle no Banco ID: " + idRecurso + " Sucesso");
                            }
                            // atualiza controle existente
                        } else if (!getControleService().atualizarControle(retorno)) {
                            // A failed write is tolerated, with the code left unchanged, when the
                            // control and its user fall inside the locally known limits. An id
                            // exactly equal to INICIO_ID_VISITANTE matches neither strict
                            // comparison, so a failure for that id always sets 135.
                            if ((retorno.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && retorno.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle() && retorno.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario())
                                    || (retorno.getId() > ObjetosGlobais.INICIO_ID_VISITANTE && retorno.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante() + ObjetosGlobais.INICIO_ID_VISITANTE && retorno.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante() + ObjetosGlobais.INICIO_ID_VISITANTE)) {
                                System.out.println("Sincronismo - Controles - Ignorou controle id = " + idRecurso + " ativo pois usuario está inativo.");
                            } else {
                                retorno.setRetorno(135);
                            }
                        } else {
                            System.out.println("Sincronismo - Controles - Atualizando Controle no Banco ID: " + idRecurso + " Sucesso");
                        }
                    } else if (retorno.getStatus().equals(StatusSistema.ATIVO)) {
                        if (!getControleService().criarControle(retorno, true)) {
                            // This uses the same tolerance rule as the update branch. A failed
                            // create inside the known limits is only logged; any other failure
                            // sets 135.
                            if ((retorno.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && retorno.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle() && retorno.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario())
                                    || (retorno.getId() > ObjetosGlobais.INICIO_ID_VISITANTE && retorno.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante() + ObjetosGlobais.INICIO_ID_VISITANTE && retorno.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante() + ObjetosGlobais.INICIO_ID_VISITANTE)) {
                                System.out.println("Sincronismo - Controles - Ignorou controle id = " + idRecurso + " ativo pois usuario está inativo.");
                            } else {
                                retorno.setRetorno(135);
                            }
                        } else {
                            System.out.println("Sincronismo - Controles - Salvando Controle no Banco ID: " + idRecurso + " Sucesso");
                        }
                    }
                } else if (ObjetosGlobais.isCancelarOperacao()) {
                    retorno.setRetorno(133);
                } else if (retorno.getRetorno() != 13) {
                    retorno.setRetorno(11);
                }
            } else if (ObjetosGlobais.isCancelarOperacao()) {
                retorno.setRetorno(133);
            } else {
                retorno.setRetorno(11);
            }
        } else {
            retorno.setRetorno(11);
        }
        return retorno;
    }
    
    /**
     * This only logs and delegates with the visitor flag set, which moves the id limit into the
     * visitor range.
     */
    public ControleRFEntity buscarDadosControleRFVisitanteOtimizado(final ConexaoEntity conexao, final Long idRecurso) {
        System.out.println("Sincronismo - Controle Visitante  ID: " + idRecurso);
        return buscarDadosControleRFOtimizado(conexao, idRecurso, true);
    }
    
    /**
     * The return value starts at 10 and keeps it unless a branch below overrides it. atualizacao
     * chooses between update/remove handling and create handling.
     */
    public int buscarDadosTemplate(final ConexaoEntity conexao, final Long idRecurso, final boolean atualizacao) {
        int retorno = 10;

        if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
            System.out.println("Sincronismo - Templates Buscando Template ID: " + idRecurso);
            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
            TemplateEntity template = new TemplateEntity();
            template.setId(idRecurso);
            template.setCondominio(ObjetosGlobais.getConexao(conexao).getCondominio());
            template = (TemplateEntity) MIPEthernet.buscarTemplate(template, ObjetosGlobais.getConexao(conexao));
            // When cancellation is raised after a reply of 10, this falls to the branch below. The
            // reply is not 133, so the method returns 11, not 133.
            if (template.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Sincronismo - Templates - Buscando Template ID: " + idRecurso + " Sucesso");
                // When atualizacao is set, an inactive template is removed unless its id is the
                // one the system info reports. Without atualizacao, an inactive template is left
                // alone.
                if (template.getStatus().equals(StatusSistema.INATIVO)) {
                    
                    if (template.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && template.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdTemplate()) ) {
                        // Atualiza template ID Existente
                        if (!getTemplateService().atualizarTemplate(template)) {
                            // Se a atualizacao falhou e o usuario existe, busca o usuario e tenta novamente
                            if (template.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && template.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdTemplate() && template.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()) {
                                // The update may fail because the owning user is missing locally,
                                // so the user is fetched first and the update is retried once. A
                                // user fetch result other than 10 or 135 is returned unchanged.
                                retorno = buscarDadosUsuario(conexao, template.getUsuario().getId(), false, true);
                                if (retorno == 10) {
                                    if (!getTemplateService().atualizarTemplate(template)) {
                                        if (template.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && template.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdTemplate() && template.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()) {
                                            System.out.println("Sincronismo - Templates - Ignorou template id = " + idRecurso + " ativo pois usuario está inativo.");
                                        }
                                    } else {
                                        System.out.println("Sincronismo - Templates - Atualizando Templates no Banco ID: " + idRecurso + " Sucesso");
                                    }
                                } else if (retorno == 135) {
                                    retorno = 10;
                                    System.out.println("Sincronismo - Templates - Ignorou Templates id = " + idRecurso + " ativo pois usuario está inativo.");
                                }
                            } else {
                                retorno = 135;
                            }
                        } else {
                            System.out.println("Sincronismo - Templates - Atualizando Templates no Banco ID: " + idRecurso + " Sucesso");
                        }
                    } else {
                        if (atualizacao) {
                            if (!getTemplateService().apagar(template)) {
                                retorno = 135;
                            } else {
                                System.out.println("Sincronismo - Templates - Desativando Template no Banco ID: " + idRecurso + " Sucesso");
                            }
                        } else if (template.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && template.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdTemplate())) {
                            // Atualiza template ID Existente
                            if (!getTemplateService().atualizarTemplate(template)) {
                                if (template.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && template.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdTemplate() && template.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()) {
                                    retorno = buscarDadosUsuario(conexao, template.getUsuario().getId(), false, true);
                                    if (retorno == 10) {
                                        if (!getTemplateService().atualizarTemplate(template)) {
                                            if (template.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && template.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdTemplate() && template.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()) {
                                                System.out.println("Sincronismo - Templates - Ignorou template id = " + idRecurso + " ativo pois usuario está inativo.");
                                            }
                                        } else {
                                            System.out.println("Sincronismo - Templates - Atualizando Templates no Banco ID: " + idRecurso + " Sucesso");
                                        }
                                    } else if (retorno == 135) {
                                        retorno = 10;
                                        System.out.println("Sincronismo - Templates - Ignorou Templates id = " + idRecurso + " ativo pois usuario está inativo.");
                                    }
                                } else {
                                    retorno = 135;
                                }
                            } else {
                                System.out.println("Sincronismo - Templates - Atualizando Templates no Banco ID: " + idRecurso + " Sucesso");
                            }
                        }
                    }
                } else {
                    // With atualizacao, an active template is only updated, never created, and the
                    // user-fetch retry is not attempted.
                    if (atualizacao) {
                        System.out.println("Sincronismo - Templates - Buscando Template ID: " + idRecurso + " Sucesso");
                        if (!getTemplateService().atualizarTemplate(template)) {
                            if (template.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && template.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdTemplate() && template.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()) {
                                System.out.println("Sincronismo - Templates - Ignorou template id = " + idRecurso + " ativo pois usuario está inativo.");
                            } else {
                                retorno = 135;
                            }
                        } else {
                            System.out.println("Sincronismo - Templates - Salvando Template no Banco ID: " + idRecurso + " Sucesso");
                        }
                    } else if (template.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && template.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdTemplate())) {
                        if (!getTemplateService().atualizarTemplate(template)) {
                            // Unlike the inactive path, the user fetch here runs on any update
                            // failure, without first checking the id and user limits.
                            retorno = buscarDadosUsuario(conexao, template.getUsuario().getId(), false, true);
                            if (retorno == 10) {
                                if (!getTemplateService().atualizarTemplate(template)) {
                                    if (template.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && template.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdTemplate() && template.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()) {
                                        System.out.println("Sincronismo - Templates - Ignorou template id = " + idRecurso + " ativo pois usuario está inativo.");
                                    }
                                } else {
                                    System.out.println("Sincronismo - Templates - Atualizando Templates no Banco ID: " + idRecurso + " Sucesso");
                                }
                            } else if (retorno == 135) {
                                retorno = 10;
                                System.out.println("Sincronismo - Templates - Ignorou Templates id = " + idRecurso + " ativo pois usuario está inativo.");
                            }
                        } else {
                            System.out.println("Sincronismo - Templates - Atualizando Templates no Banco ID: " + idRecurso + " Sucesso");
                        }
                    } else if (!getTemplateService().criarTemplate(template, true)) {
                        if (template.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && template.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdTemplate() && template.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()) {
                            System.out.println("Sincronismo - Templates - Ignorou template id = " + idRecurso + " ativo pois usuario está inativo.");
                        } else {
                            retorno = 135;
                        }
                    } else {
                        System.out.println("Sincronismo - Templates - Salvando Template no Banco ID: " + idRecurso + " Sucesso");
                    }
                }
            } else if (template.getRetorno() == 133) {
                retorno = 133;
            } else {
                retorno = 11;
            }
        } else {
            retorno = 11;
        }
        return retorno;
    }
    
    /**
     * This always returns 10 without contacting the device or the database.
     */
    public int buscarDadosTemplateVisitante(final ConexaoEntity conexao, final Long idRecurso) {
        return 10;
    }

    public TemplateEntity buscarDadosTemplateOtimizado(final ConexaoEntity conexao, final Long idRecurso) {
        TemplateEntity retorno = new TemplateEntity();

        if (ObjetosGlobais.getConexao(conexao) != null) {
            if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Sincronismo - Templates Buscando Template ID: " + idRecurso);
                retorno.setId(idRecurso);
                retorno = (TemplateEntity) MIPEthernet.buscarTemplateAtivo(retorno, ObjetosGlobais.getConexao(conexao));
                retorno.setCondominio(ObjetosGlobais.getConexao(conexao).getCondominio());
                if (retorno.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                    System.out.println("Sincronismo - Templates - Buscando Template ID: " + idRecurso + " Sucesso");
                    // Templates have no visitor offset here, so the limit is the device's template
                    // count as it stands.
                    long totalSGA = ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdTemplate();

                    if (retorno.getId() <= totalSGA) {
                        // A returned id above idRecurso means the device skipped the ids in
                        // between. With idRecurso 5 and a returned id of 8, the bounds passed here
                        // are 4 and 8.
                        if (idRecurso < retorno.getId()) {
                            if (!getTemplateService().apagarEntreIDs(retorno, (idRecurso - 1), retorno.getId())) {
                                retorno.setRetorno(135);
                            } else {
                                System.out.println("Sincronismo - Templates - Desativando Template no Banco ID: " + idRecurso + " Sucesso");
                            }
                            // atualiza template existente
                        } else if (!getTemplateService().atualizarTemplate(retorno)) {
                            // The tolerance applies only to non-visitor ids. A failed update for a
                            // visitor-range template always sets 135.
                            if (retorno.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && retorno.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdTemplate() && retorno.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()) {
                                System.out.println("Sincronismo - Templates - Ignorou template id = " + idRecurso + " ativo pois usuario está inativo.");
                            } else {
                                retorno.setRetorno(135);
                            }
                        } else {
                            System.out.println("Sincronismo - Templates - Atualizando Template no Banco ID: " + idRecurso + " Sucesso");
                        }
                    } else if (retorno.getStatus().equals(StatusSistema.ATIVO)) {
                        if (!getTemplateService().criarTemplate(retorno, true)) {
                            if (retorno.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && retorno.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdTemplate() && retorno.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()) {
                                System.out.println("Sincronismo - Templates - Ignorou template id = " + idRecurso + " ativo pois usuario está inativo.");
                            } else {
                                retorno.setRetorno(135);
                            }
                        } else {
                            System.out.println("Sincronismo - Templates - Salvando Template no Banco ID: " + idRecurso + " Sucesso");
                        }
                    }
                } else if (ObjetosGlobais.isCancelarOperacao()) {
                    retorno.setRetorno(133);
                } else if (retorno.getRetorno() != 13) {
                    retorno.setRetorno(11);
                }
            } else if (ObjetosGlobais.isCancelarOperacao()) {
                retorno.setRetorno(133);
            } else {
                retorno.setRetorno(11);
            }
        } else {
            retorno.setRetorno(11);
        }
        return retorno;
    }

    /**
     * This always reports code 10 for the requested id without contacting the device, so callers
     * treat every visitor template as already synchronized.
     */
    public TemplateEntity buscarDadosTemplateVisitanteOtimizado( final ConexaoEntity conexao, final Long idRecurso) {
        TemplateEntity template = new TemplateEntity();
        template.setId(idRecurso);
        template.setRetorno(10);
        return template;
    }
}
