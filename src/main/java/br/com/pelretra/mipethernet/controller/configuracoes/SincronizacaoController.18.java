package br.com.pelretra.mipethernet.controller.configuracoes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.controller.cadastros.EventoController;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.FaceEntity;
import br.com.pelretra.mipethernet.entity.model.TemplateEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.service.ChaveiroTAGService;
import br.com.pelretra.mipethernet.entity.service.CondominioService;
import br.com.pelretra.mipethernet.entity.service.ConfiguracaoService;
import br.com.pelretra.mipethernet.entity.service.ControleRFService;
import br.com.pelretra.mipethernet.entity.service.DispositivoService;
import br.com.pelretra.mipethernet.entity.service.EventoService;
import br.com.pelretra.mipethernet.entity.service.FaceService;
import br.com.pelretra.mipethernet.entity.service.FeriadoService;
import br.com.pelretra.mipethernet.entity.service.TemplateService;
import br.com.pelretra.mipethernet.entity.service.UsuarioService;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.InfoSistema;
import java.util.List;

/**
 * Pushes the condominium's users, templates and faces to the device one at a time. Every send
 * method returns 10 on success, 11 on failure, cancellation or a missing connection, and passes a
 * device reply of 133 straight through.
 */
public class SincronizacaoController extends BaseController<TempoArquivoEntity> {

    private CondominioService condominioService;
    private ConfiguracaoService configuracaoService;
    private DispositivoService dispositivoService;
    private UsuarioService usuarioService;
    private FeriadoService feriadoService;
    private TemplateService templateService;
    private ChaveiroTAGService chaveiroService;
    private ControleRFService controleService;
    private EventoService eventoService;
    private EventoController eventoController;
    private FaceService faceService;
    /**
     * Progress counters shared by all send methods. Each method resets them, so only one sync may
     * run on an instance at a time.
     */
    private int sincAtual = 0;
    private int qtdTotal = 0;
    private SoftwareController softwareController;
    /**
     * Rebuilt before every item and used to reconnect after the forced disconnect.
     */
    private ConexaoEntity conexaoBackup;

    /**
     * Sends residents only when idRecursoMorador > 0 and visitors only when idRecursoVisitante >
     * 0. Null or zero skips that group.
     */
    public int enviarDadosUsuarios(ConexaoEntity conexao, Long idRecursoMorador, Long idRecursoVisitante) {
        int retorno = 10;
        if (ObjetosGlobais.getConexao(conexao) != null) {
            // Event sending is switched off before any transfer and is not switched back on in
            // this method.
            MIPEthernet.configurarEnvioEvento(false, ObjetosGlobais.getConexao());
            CondominioEntity condominio = ObjetosGlobais.getConexao(conexao).getCondominio();
            if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
                qtdTotal = 0;
                sincAtual = 0;

                /*Mensagem para tela, informando quantidade de recursos*/
                if ((idRecursoMorador != null) && (idRecursoMorador > 0)) {
                    // The total is the larger of the requested id and the device's last id,
                    // narrowed to int. Example: 50 requested and 30 on the device adds 50;
                    // visitors with 20 requested and 25 on the device add 25, giving 75.
                    if ((ObjetosGlobais.getConexao(conexao).getInfoSistema() != null) && (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario() != null)) {
                        if (idRecursoMorador.intValue() > ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario().intValue()) {
                            qtdTotal += idRecursoMorador;
                        } else {
                            qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario().intValue();
                        }
                    } else {
                        // With no device info this group adds nothing to the total, but its list
                        // is still sent below.
                        qtdTotal += 0;
                    }
                }

                if ((idRecursoVisitante != null) && (idRecursoVisitante > 0)) {
                    if ((ObjetosGlobais.getConexao(conexao).getInfoSistema() != null) && (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante() != null)) {
                        if (idRecursoVisitante.intValue() > ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante().intValue()) {
                            qtdTotal += idRecursoVisitante;
                        } else {
                            qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante().intValue();
                        }
                    } else {
                        qtdTotal += 0;
                    }
                }

                // Shows 0 of the total first. When there is work, it then shows 1 of total+1, so a
                // total of 75 displays "1" of 76 until the first success.
                ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
                if (qtdTotal > 0) {  // fixar em 1/Atual
                    ObjetosGlobais.setMensagem("" + (sincAtual + 1), qtdTotal + 1);
                }

                System.out.println("Sincronismo - Usuarios  - Total :" + qtdTotal);

                //envia usuários morador
                if ((idRecursoMorador != null) && (idRecursoMorador > 0)) {
                    // Same query as the visitor block except for the last flag.
                    List<UsuarioEntity> lista = getUsuarioService().buscarTodosUsuarios(condominio, false, true, true);
                    ObjetosGlobais.setEnviandoComando(true);
                    // The list size is only logged. It does not affect the total or the loop.
                    int idMoradorSGA = lista.size();
                    System.out.println("Quantidade recurso Usuario:" + idRecursoMorador);
                    System.out.println("Quantidade Lista Usuario:" + idMoradorSGA);
                    System.out.println("Quantidade Usuario MIP:" + ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario());
                    for (UsuarioEntity usuario : lista) {
                        // Setar estado da comunicação
                        ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
                        armazenarInformacoesConexao(conexao);
                        ObjetosGlobais.desconectar();
                        MIPEthernet.conectar(conexaoBackup);
                        //se o ultimo id do usuario do SGA for menor que o ultimo id do usuario do MIP, editar, caso contrario, enviar

                        if (usuario.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()) {

                            // Reached when the id is at most the device's last user id. With 30 on
                            // the device, ids 1 to 30 are edited and 31 and up are added.
                            usuario = (UsuarioEntity) MIPEthernet.editarUsuario(usuario, ObjetosGlobais.getConexao(conexao));
                        } else {
                            usuario = (UsuarioEntity) MIPEthernet.adicionarUsuario(usuario, ObjetosGlobais.getConexao(conexao));
                        }
                        // A reply of 10 counts as success only if no cancellation was requested. A
                        // cancel after a good reply falls through and returns 11.
                        if ((usuario.getRetorno() == 10) && (!ObjetosGlobais.isCancelarOperacao())) {
                            System.out.println("Sincronismo - Usuarios - Enviando Usuario ID: " + usuario.getId() + " Sucesso");
                            sincAtual++;
                            ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
                        } else {
                            // 133 is returned without logging, and the progress counters are left
                            // where they stopped.
                            if (usuario.getRetorno() == 133) {
                                return 133;
                            }
                            System.out.println("Sincronismo - Usuarios - ID:" + usuario.getId() + " Falha");
                            System.out.println(usuario.getRetorno());
                            // Any other failure ends the whole sync. Remaining residents and all
                            // visitors are not sent.
                            retorno = 11;
                            /*Se algum resultado foi falso, cancelar o processo todo*/
                            return retorno;
                        }
                    }
                }
                //envia usuários visitantes
                if ((idRecursoVisitante != null) && (idRecursoVisitante > 0)) {
                    List<UsuarioEntity> lista = getUsuarioService().buscarTodosUsuarios(condominio, false, true, false);
                    lista.size();
                    for (UsuarioEntity usuario : lista) {
                        // Setar estado da comunicação
                        ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
                        armazenarInformacoesConexao(conexao);
                        ObjetosGlobais.desconectar();
                        MIPEthernet.conectar(conexaoBackup);
                        // se o ultimo id do usuario visitante do SGA for menor que o ultimo id do usuario visitante do MIP, editar, caso contrario, enviar
                        if (usuario.getId() <= ObjetosGlobais.INICIO_ID_VISITANTE + ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante()) {
                            // Visitor ids are offset by INICIO_ID_VISITANTE. With 5 reported by
                            // the device, ids up to INICIO_ID_VISITANTE + 5 are edited and higher
                            // ones added.
                            usuario = (UsuarioEntity) MIPEthernet.editarUsuario(usuario, ObjetosGlobais.getConexao(conexao));
                        } else {
                            usuario = (UsuarioEntity) MIPEthernet.adicionarUsuario(usuario, ObjetosGlobais.getConexao(conexao));
                        }

                        if ((usuario.getRetorno() == 10) && (!ObjetosGlobais.isCancelarOperacao())) {
                            System.out.println("Sincronismo - Usuarios - Enviando Usuario ID: " + usuario.getId() + " Sucesso");
                            sincAtual++;
                            ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
                        } else {
                            if (usuario.getRetorno() == 133) {
                                return 133;
                            }
                            System.out.println("Sincronismo - Usuarios - ID:" + usuario.getId() + " Falha");
                            System.out.println(usuario.getRetorno());
                            retorno = 11;
                            /*Se algum resultado foi falso, cancelar o processo todo*/
                            return retorno;
                        }
                    }
                }
            } else {
                retorno = 11;
            }
        } else {
            retorno = 11;
        }
        return retorno;
    }

    /**
     * Sends templates only when idRecursoMorador > 0. It uses the same return codes and total rule
     * as the user sync.
     */
    public int enviarDadosTemplate(ConexaoEntity conexao, Long idRecursoMorador) {
        int retorno = 10;
        if (ObjetosGlobais.getConexao(conexao) != null) {
            CondominioEntity condominio = ObjetosGlobais.getConexao(conexao).getCondominio();
            if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
                qtdTotal = 0;
                sincAtual = 0;

                /*Mensagem para tela, informando quantidade de recursos*/
                if ((idRecursoMorador != null) && (idRecursoMorador > 0)) {
                    if ((ObjetosGlobais.getConexao(conexao).getInfoSistema() != null) && (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdTemplate() != null)) {
                        if (idRecursoMorador.intValue() > ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdTemplate().intValue()) {
                            qtdTotal += idRecursoMorador;
                        } else {
                            qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdTemplate().intValue();
                        }
                    } else {
                        qtdTotal += 0;
                    }
                }
                ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
                if (qtdTotal > 0) {  // fixar em 1/Atual
                    ObjetosGlobais.setMensagem("" + (sincAtual + 1), qtdTotal + 1);
                }
                //envia Template Morador
                if ((idRecursoMorador != null) && (idRecursoMorador > 0)) {

                    List<TemplateEntity> lista = getTemplateService().buscarTodasTemplates(condominio, false);
                    lista.size();
                    for (TemplateEntity recurso : lista) {
                        // Setar estado da comunicação
                        ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
                        armazenarInformacoesConexao(conexao);
                        ObjetosGlobais.desconectar();
                        MIPEthernet.conectar(conexaoBackup);
                        // Ids of 1 or less are never sent, but they still count toward progress
                        // below.
                        if (recurso.getId() > 1) {
                            // se o id da template do SGA nao passar do ultimo id de template do MIP, editar, caso contrario, enviar

                            if (recurso.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdTemplate()) {
                                recurso = (TemplateEntity) MIPEthernet.editarTemplate(recurso, ObjetosGlobais.getConexao(conexao));
                            } else {
                                recurso = (TemplateEntity) MIPEthernet.adicionarTemplate(recurso, ObjetosGlobais.getConexao(conexao));
                            }
                            // A cancel after a reply of 10 only sets the result to 11. The loop
                            // keeps going, since it stops only when the reply itself is not 10.
                            if ((recurso.getRetorno() == 10) && (!ObjetosGlobais.isCancelarOperacao())) {
                                System.out.println("Sincronismo - Template - Enviando Template ID: " + recurso.getId() + " Sucesso");
                            } else {
                                if (recurso.getRetorno() == 133) {
                                    return 133;
                                }
                                System.out.println("Sincronismo - Template - ID:" + recurso.getId() + " Falha");
                                System.out.println(recurso.getRetorno());
                                retorno = 11;
                                /*Se algum resultado foi falso, cancelar o processo todo*/
                            }
                            if (recurso.getRetorno() != 10) {
                                return retorno;
                            }
                        }
                        // Counted whether the template was sent or skipped.
                        sincAtual++;
                        ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
                    }
                }
            } else {
                retorno = 11;
            }
        } else {
            retorno = 11;
        }
        return retorno;
    }

    /**
     * Sends faces with the same rules as templates. Here, though, a cancellation stops the loop at
     * once.
     */
    public int enviarDadosFace(ConexaoEntity conexao, Long idRecursoMorador) {
        int retorno = 10;
        if (ObjetosGlobais.getConexao(conexao) != null) {
            CondominioEntity condominio = ObjetosGlobais.getConexao(conexao).getCondominio();
            if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
                qtdTotal = 0;
                sincAtual = 0;
                if ((idRecursoMorador != null) && (idRecursoMorador > 0)) {
                    if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null && ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace() != null) {
                        if (idRecursoMorador.intValue() > ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace().intValue()) {
                            qtdTotal += idRecursoMorador;
                        } else {
                            qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace().intValue();
                        }
                    } else {
                        qtdTotal += 0;
                    }
                }
                ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
                if (qtdTotal > 0) {  // fixar em 1/Atual
                    ObjetosGlobais.setMensagem("" + (sincAtual + 1), qtdTotal + 1);
                }
                if ((idRecursoMorador != null) && (idRecursoMorador > 0)) {
                    List<FaceEntity> lista = getFaceService().buscarTodasFaces(condominio, false);
                    lista.size();
                    for (FaceEntity recurso : lista) {
                        // Setar estado da comunicação
                        ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
                        armazenarInformacoesConexao(conexao);
                        ObjetosGlobais.desconectar();
                        MIPEthernet.conectar(conexaoBackup);
                        // Ids of 1 or less are skipped but counted, as with templates.
                        if (recurso.getId() > 1) {
                            // se o id da face do SGA nao passar do ultimo id de face do MIP, editar, caso contrario, enviar

                            if (recurso.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace()) {
                                recurso = (FaceEntity) MIPEthernet.editarFace(recurso, ObjetosGlobais.getConexao(conexao));
                            } else {
                                recurso = (FaceEntity) MIPEthernet.adicionarFace(recurso, ObjetosGlobais.getConexao(conexao));
                            }

                            // Unlike templates, a cancel here returns 11 immediately, even after a
                            // reply of 10.
                            if ((recurso.getRetorno() == 10) && (!ObjetosGlobais.isCancelarOperacao())) {
                                System.out.println("Sincronismo - Face - Enviando Face ID: " + recurso.getId() + " Sucesso");
                            } else {
                                if (recurso.getRetorno() == 133) {
                                    return 133;
                                }
                                System.out.println("Sincronismo - Face - ID:" + recurso.getId() + " Falha");
                                System.out.println(recurso.getRetorno());
                                retorno = 11;
                                /*Se algum resultado foi falso, cancelar o processo todo*/
                                return retorno;
                            }
                            // Only reachable when the reply was 10, so this never returns.
                            if (recurso.getRetorno() != 10) {
                                return retorno;
                            }
                        }
                        sincAtual++;
                        ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
                    }
                    // One more step after the loop. With 3 faces the final message shows 4.
                    sincAtual++;
                    ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
                }
            } else {
                retorno = 11;
            }
        } else {
            retorno = 11;
        }
        return retorno;
    }

    /*Armazena informacoes da conexao para desconectar/conectar durante sincronismo*/
    private void armazenarInformacoesConexao(ConexaoEntity conexao) {
        // A fresh object on every call, so an earlier backup is never reused.
        conexaoBackup = new ConexaoEntity();
        conexaoBackup.setIp(conexao.getIp());
        conexaoBackup.setPorta(conexao.getPorta());
        // Marks the reconnect as a normal connection, not a forced disconnect.
        conexaoBackup.setDesconexaoForcada(false);
        UsuarioEntity usuarioBackup = new UsuarioEntity();
        usuarioBackup.setLogin(conexao.getUsuarioLogado().getLogin());
        usuarioBackup.setSenhaSoftware(conexao.getUsuarioLogado().getSenhaSoftware());
        conexaoBackup.setUsuarioLogado(usuarioBackup);
        // Taken from the global connection, not the argument. The global entry must still exist
        // when this runs.
        InfoSistema infoSistemaBackup = ObjetosGlobais.getConexao(conexao).getInfoSistema();
        conexaoBackup.setInfoSistema(infoSistemaBackup);
    }

    /**
     * Services are created on first use and reused by this instance after that. There is no
     * locking.
     */
    private CondominioService getCondominioService() {
        if (condominioService == null) {
            condominioService = new CondominioService();
        }
        return condominioService;
    }

    private ConfiguracaoService getConfiguracaoService() {
        if (configuracaoService == null) {
            configuracaoService = new ConfiguracaoService();
        }
        return configuracaoService;
    }

    private DispositivoService getDispositivoService() {
        if (dispositivoService == null) {
            dispositivoService = new DispositivoService();
        }
        return dispositivoService;
    }

    private UsuarioService getUsuarioService() {
        if (usuarioService == null) {
            usuarioService = new UsuarioService();
        }
        return usuarioService;
    }

    private FeriadoService getFeriadoService() {
        if (feriadoService == null) {
            feriadoService = new FeriadoService();
        }
        return feriadoService;
    }

    private ChaveiroTAGService getChaveiroService() {
        if (chaveiroService == null) {
            chaveiroService = new ChaveiroTAGService();
        }
        return chaveiroService;
    }

    private ControleRFService getControleService() {
        if (controleService == null) {
            controleService = new ControleRFService();
        }
        return controleService;
    }

    private TemplateService getTemplateService() {
        if (templateService == null) {
            templateService = new TemplateService();
        }
        return templateService;
    }

    private EventoService getEventoService() {
        if (eventoService == null) {
            eventoService = new EventoService();
        }
        return eventoService;
    }

    private EventoController getEventoController() {
        if (eventoController == null) {
            eventoController = new EventoController();
        }
        return eventoController;
    }

    private FaceService getFaceService() {
        if (faceService == null) {
            faceService = new FaceService();
        }
        return faceService;
    }

    private SoftwareController getSoftwareController() {
        if (softwareController == null) {
            softwareController = new SoftwareController();
        }
        return softwareController;
    }
}
