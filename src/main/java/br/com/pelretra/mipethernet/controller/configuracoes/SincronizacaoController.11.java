package br.com.pelretra.mipethernet.controller.configuracoes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

/**
 * Synchronisation steps that copy key-chain tags from a connected device into the local database.
 * The methods return 10 on success, 11 when the device is unavailable, the operation was cancelled
 * or the device gave an unexpected code, 133 when the device itself returned 133, and 135 when a
 * local write could not be made.
 */
public class SincronizacaoController extends BaseController<TempoArquivoEntity> {

    /**
     * Fetches a key-chain TAG from the connected device and creates, updates or
     * deletes it in the local database, including visitor keys.
     */
    public int buscarDadosChaveiroTAG(ConexaoEntity conexao, Long idRecurso, boolean atualizacao){
        // Starts as success. Paths that only log "Ignorou" leave it at 10, so skipped keys still
        // count as synchronised.
        int pRetorno = 10;
        // Without a live, uncancelled connection nothing is read or written and the result is 11.
        if(ObjetosGlobais.getConexao(conexao) !=null && ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()){
            System.out.println("Sincronismo - Chaveiros Buscando Chaveiro ID: "+idRecurso);
            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
            ChaveiroTAGEntity pChaveiro = new ChaveiroTAGEntity();
            pChaveiro.setId(idRecurso);
            // The fetch result replaces the probe object, so every later check uses the ID, status
            // and user the device returned.
            pChaveiro = (ChaveiroTAGEntity) MIPEthernet.buscarChaveiroTAG(pChaveiro,ObjetosGlobais.getConexao(conexao));
            // Set before any branch so that every create, update or delete carries the
            // connection's condominium.
            pChaveiro.setCondominio(ObjetosGlobais.getConexao(conexao).getCondominio());
            // Cancellation is checked again after the device round trip. A cancel during the fetch
            // skips all writes and ends in 11, even when the device answered 10.
            if(pChaveiro.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()){
                System.out.println("Sincronismo - Chaveiros - Buscando Chaveiro ID: "+idRecurso+" Sucesso");
                //  --> Apagar chaveiro no banco
                if(pChaveiro.getStatus().equals(StatusSistema.INATIVO)){
                    if(atualizacao){
                        // True only for the newest key ID the device reports: a regular ID equal
                        // to getIdChaveiro, or a visitor ID equal to getIdChaveiroVisitante plus
                        // INICIO_ID_VISITANTE. Both tests are strict, so an ID exactly equal to
                        // INICIO_ID_VISITANTE is never treated as newest and goes to the delete
                        // branch.
                        if((pChaveiro.getId()<ObjetosGlobais.INICIO_ID_VISITANTE && pChaveiro.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro())) || (pChaveiro.getId() > ObjetosGlobais.INICIO_ID_VISITANTE && pChaveiro.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante()+ObjetosGlobais.INICIO_ID_VISITANTE))){
                            // The newest inactive key is updated rather than deleted.
                            if(!getChaveiroService().atualizarChaveiro(pChaveiro)){
                                // Diagnostic output only. It prints the pieces of the range test
                                // below.
                                System.out.println("Não foi possivel salvar o chaveiro. Verificando se o usuario está no banco");
                                System.out.println(pChaveiro.getId());
                                System.out.println(pChaveiro.getId() < ObjetosGlobais.INICIO_ID_VISITANTE);
                                System.out.println(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro());
                                System.out.println(pChaveiro.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro());
                                System.out.println("Chaveiro Visitante");
                                System.out.println(pChaveiro.getId() > ObjetosGlobais.INICIO_ID_VISITANTE);
                                System.out.println(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante()+ObjetosGlobais.INICIO_ID_VISITANTE);
                                System.out.println((pChaveiro.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante()+ObjetosGlobais.INICIO_ID_VISITANTE));
                                System.out.println(pChaveiro.getUsuario().getId());
                                System.out.println(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante()+ObjetosGlobais.INICIO_ID_VISITANTE);
                                System.out.println((pChaveiro.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante()+ObjetosGlobais.INICIO_ID_VISITANTE));
                                // Retry only when both the key ID and its user ID lie within the
                                // ranges the device reports. For example, with getIdChaveiro 40
                                // and getIdUsuario 12, key 40 with user 12 qualifies, but user 13
                                // gives 135.
                                if((pChaveiro.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && pChaveiro.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro() && pChaveiro.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()) || (pChaveiro.getId() > ObjetosGlobais.INICIO_ID_VISITANTE && pChaveiro.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante()+ObjetosGlobais.INICIO_ID_VISITANTE && pChaveiro.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante()+ObjetosGlobais.INICIO_ID_VISITANTE)){
                                    // Pull the owning user first, then retry the key write.
                                    pRetorno = buscarDadosUsuario(conexao,pChaveiro.getUsuario().getId(),false, true);
                                    if(pRetorno == 10){
                                        if(getChaveiroService().atualizarChaveiro(pChaveiro)){
                                            System.out.println("Sincronismo - Chaveiros - Atualizando Chaveiros no Banco ID: "+idRecurso+" Sucesso");
                                        }else{
                                            // The retry failed. A key still within range is logged
                                            // as ignored and keeps 10. Only an out-of-range key
                                            // becomes 135.
                                            if((pChaveiro.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && pChaveiro.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro() && pChaveiro.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()) || (pChaveiro.getId() > ObjetosGlobais.INICIO_ID_VISITANTE && pChaveiro.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante()+ObjetosGlobais.INICIO_ID_VISITANTE && pChaveiro.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante()+ObjetosGlobais.INICIO_ID_VISITANTE)){
                                                System.out.println("Sincronismo - Chaveiros - Ignorou chaveiro id = "+idRecurso+" ativo pois usuario está inativo.");
                                            }else{
                                                pRetorno = 135;
                                            }
                                        }
                                    }else if(pRetorno == 135){
                                        pRetorno = 10;
                                        System.out.println("Sincronismo - Chaveiros - Ignorou chaveiro id = "+idRecurso+" ativo pois usuario está inativo.");
                                    }
                                }else{
                                    pRetorno = 135;
                                }
                            }else{
                                System.out.println("Sincronismo - Chaveiros - Atualizando Chaveiros no Banco ID: "+idRecurso+" Sucesso");
                            }
                        }else{
                            // Older inactive keys are removed locally. A failed delete is reported
                            // as 135.
                            if(!getChaveiroService().apagar(pChaveiro)){
                                pRetorno = 135;
                            }else{
                                System.out.println("Sincronismo - Chaveiros - Desativando Chaveiros no Banco ID: "+idRecurso+" Sucesso");
                            }
                        }
                    }else{
                        // Without atualizacao, only the newest inactive key is written. Other
                        // inactive keys are left untouched and the result stays 10.
                        if((pChaveiro.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && pChaveiro.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro())) || (pChaveiro.getId() > ObjetosGlobais.INICIO_ID_VISITANTE && pChaveiro.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante()+ObjetosGlobais.INICIO_ID_VISITANTE))){
                            if(!getChaveiroService().atualizarChaveiro(pChaveiro)){
                                if((pChaveiro.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && pChaveiro.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro() && pChaveiro.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()) || (pChaveiro.getId() > ObjetosGlobais.INICIO_ID_VISITANTE && pChaveiro.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante()+ObjetosGlobais.INICIO_ID_VISITANTE && pChaveiro.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante()+ObjetosGlobais.INICIO_ID_VISITANTE)){
                                    pRetorno = buscarDadosUsuario(conexao,pChaveiro.getUsuario().getId(),false,true);
                                    if(pRetorno == 10){
                                        if(getChaveiroService().atualizarChaveiro(pChaveiro)){
                                            System.out.println("Sincronismo - Chaveiros - Atualizando Chaveiros no Banco ID: "+idRecurso+" Sucesso");
                                        }else{
                                            if((pChaveiro.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && pChaveiro.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro() && pChaveiro.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()) || (pChaveiro.getId() > ObjetosGlobais.INICIO_ID_VISITANTE && pChaveiro.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante()+ObjetosGlobais.INICIO_ID_VISITANTE && pChaveiro.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante()+ObjetosGlobais.INICIO_ID_VISITANTE)){
                                                System.out.println("Sincronismo - Chaveiros - Ignorou chaveiro id = "+idRecurso+" ativo pois usuario está inativo.");
                                            }else{
                                                pRetorno = 135;
                                            }
                                        }
                                    }else if(pRetorno == 135){
                                        pRetorno = 10;
                                        System.out.println("Sincronismo - Chaveiros - Ignorou chaveiro id = "+idRecurso+" ativo pois usuario está inativo.");
                                    }
                                }else{
                                    pRetorno = 135;
                                }
                            }else{
                                System.out.println("Sincronismo - Chaveiros - Atualizando Chaveiros no Banco ID: "+idRecurso+" Sucesso");
                            }
                        }
                    }
                }else{
                    // Update of an active key. Unlike the other branches, a failed update does not
                    // fetch the user before deciding between ignoring and 135.
                    if(atualizacao){
                        System.out.println("Sincronismo - Chaveiros - Buscando Chaveiro ID: "+idRecurso+" Sucesso");
                        if(!getChaveiroService().atualizarChaveiro(pChaveiro)){
                            if((pChaveiro.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && pChaveiro.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro() && pChaveiro.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()) || (pChaveiro.getId() > ObjetosGlobais.INICIO_ID_VISITANTE && pChaveiro.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante()+ObjetosGlobais.INICIO_ID_VISITANTE && pChaveiro.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante()+ObjetosGlobais.INICIO_ID_VISITANTE)){
                                System.out.println("Sincronismo - Chaveiros - Ignorou chaveiro id = "+idRecurso+" ativo pois usuario está inativo.");
                            }else{
                                pRetorno = 135;
                            }
                        }else{
                            System.out.println("Sincronismo - Chaveiros - Salvando Chaveiro no Banco ID: "+idRecurso+" Sucesso");
                        }
                    }else{
                        // Same newest-ID test as in the inactive branch. The newest key is updated
                        // with the user-fetch retry, and any other active key is created.
                        if((pChaveiro.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && pChaveiro.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro())) || (pChaveiro.getId() > ObjetosGlobais.INICIO_ID_VISITANTE && pChaveiro.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante()+ObjetosGlobais.INICIO_ID_VISITANTE))){
                            if(!getChaveiroService().atualizarChaveiro(pChaveiro)){
                                if((pChaveiro.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && pChaveiro.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro() && pChaveiro.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()) || (pChaveiro.getId() > ObjetosGlobais.INICIO_ID_VISITANTE && pChaveiro.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante()+ObjetosGlobais.INICIO_ID_VISITANTE && pChaveiro.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante()+ObjetosGlobais.INICIO_ID_VISITANTE)){
                                    pRetorno = buscarDadosUsuario(conexao,pChaveiro.getUsuario().getId(),false,true);
                                    if(pRetorno == 10){
                                        if(getChaveiroService().atualizarChaveiro(pChaveiro)){
                                            System.out.println("Sincronismo - Chaveiros - Atualizando Chaveiros no Banco ID: "+idRecurso+" Sucesso");
                                        }else{
                                            if((pChaveiro.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && pChaveiro.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro() && pChaveiro.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()) || (pChaveiro.getId() > ObjetosGlobais.INICIO_ID_VISITANTE && pChaveiro.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante()+ObjetosGlobais.INICIO_ID_VISITANTE && pChaveiro.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante()+ObjetosGlobais.INICIO_ID_VISITANTE)){
                                                System.out.println("Sincronismo - Chaveiros - Ignorou chaveiro id = "+idRecurso+" ativo pois usuario está inativo.");
                                            }else{
                                                pRetorno = 135;
                                            }
                                        }
                                    }else if(pRetorno == 135){
                                        pRetorno = 10;
                                        System.out.println("Sincronismo - Chaveiros - Ignorou chaveiro id = "+idRecurso+" ativo pois usuario está inativo.");
                                    }
                                }else{
                                    pRetorno = 135;
                                }
                            }else{
                                System.out.println("Sincronismo - Chaveiros - Atualizando Chaveiros no Banco ID: "+idRecurso+" Sucesso");
                            }
                        }else{
                            // No user fetch on this path. A failed create within range is ignored,
                            // and outside range it becomes 135.
                            if(!getChaveiroService().criarChaveiro(pChaveiro, true)){
                                if((pChaveiro.getId() < ObjetosGlobais.INICIO_ID_VISITANTE && pChaveiro.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro() && pChaveiro.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()) || (pChaveiro.getId() > ObjetosGlobais.INICIO_ID_VISITANTE && pChaveiro.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante()+ObjetosGlobais.INICIO_ID_VISITANTE && pChaveiro.getUsuario().getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante()+ObjetosGlobais.INICIO_ID_VISITANTE)){
                                    System.out.println("Sincronismo - Chaveiros - Ignorou chaveiro id = "+idRecurso+" ativo pois usuario está inativo.");
                                }else{
                                    pRetorno = 135;
                                }
                            }else{
                                System.out.println("Sincronismo - Chaveiros - Salvando Chaveiro no Banco ID: "+idRecurso+" Sucesso");
                            }
                        }
                    }
                }
            }else if (pChaveiro.getRetorno() == 133){
                // Passed through so that callers can tell this device answer apart from 11.
                pRetorno = 133;
            }else{
                System.out.println(pChaveiro.getRetorno());
                // Every other device code collapses to 11 after being logged.
                pRetorno = 11;
            }
        }else{
            pRetorno = 11;
        }
        return pRetorno;
    }

    /**
     * Same logic as buscarDadosChaveiroTAG. No offset is added to idRecurso here, so the visitor
     * branches apply only when the fetched key's ID is above INICIO_ID_VISITANTE.
     */
    public int buscarDadosChaveiroTAGVisitante(ConexaoEntity conexao, Long idRecurso, boolean atualizacao){
        System.out.println("Sincronismo - Chaveiro Visitante  ID: "+idRecurso);
        return buscarDadosChaveiroTAG(conexao,idRecurso,atualizacao);
    }

}
