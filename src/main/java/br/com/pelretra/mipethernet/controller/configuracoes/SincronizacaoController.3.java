package br.com.pelretra.mipethernet.controller.configuracoes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoArquivo;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog.Sincronizacao;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog.StatusSincronizacao;

/**
 * Controller that runs a system synchronization over one connection and reflects each step's
 * progress and outcome in a modal dialog.
 */
public class SincronizacaoController extends BaseController<TempoArquivoEntity> {
    /**
     * Must be set before sincronizarSistema runs, because its status both shows progress and gates
     * every step.
     */
    private ModalDialog modalSincronizacao;

    /*
     * Runs the selected synchronization steps in order for the given connection,
     * reporting progress and errors to the modal dialog. Returns 10 on success,
     * 11 when cancelled, or the error code of the step that failed.
     */
    private int sincronizarSistema(ConexaoEntity conexao, boolean sincCondominio, boolean sincConfig,
            boolean sincConfiguracaoFeriado, boolean sincConfiguracaoRede, boolean sincDispositivo,
            boolean sincUsuario, boolean sincChaveiro, boolean sincControle, boolean sincTemplate,
            boolean sincUsuarioVisitante, boolean sincChaveiroVisitante, boolean sincControleVisitante,
            boolean sincFaces, boolean sincEventos, boolean sincronismoOtimizado) {

        ModalDialog.Sincronizacao sincronizacao = Sincronizacao.CONFIGURACOES;

        // Picks the first selected step in the same order the steps run below. With no flag set,
        // the value stays CONFIGURACOES.
        if (sincCondominio || sincConfig || sincConfiguracaoFeriado || sincConfiguracaoRede) {
            sincronizacao = Sincronizacao.CONFIGURACOES;
        } else if (sincDispositivo) {
            sincronizacao = Sincronizacao.DISPOSITIVOS;
        } else if (sincUsuario || sincUsuarioVisitante) {
            sincronizacao = Sincronizacao.USUARIOS;
        } else if (sincChaveiro || sincChaveiroVisitante) {
            sincronizacao = Sincronizacao.CHAVEIROS;
        } else if (sincControle || sincControleVisitante) {
            sincronizacao = Sincronizacao.CONTROLES;
        } else if (sincTemplate) {
            sincronizacao = Sincronizacao.TEMPLATES;
        } else if (sincFaces) {
            sincronizacao = Sincronizacao.FACES;
        } else if (sincEventos) {
            sincronizacao = Sincronizacao.EVENTOS;
        }

        int retorno;

        ObjetosGlobais.setMensagem("0");
        boolean continua = true;

        if (continua) {
            // Waits 200 ms before each step. An interrupt is caught and ignored, so the step still
            // runs after it.
            try {
                Thread.sleep(200);
            } catch (InterruptedException e1) {
            }
            // The step runs only when it is selected, the dialog is still EXECUTANDO and no cancel
            // is pending. A pending cancel returns 11. Otherwise, an unselected step or a dialog
            // in another status is skipped and the next step is tried.
            if ((sincCondominio || sincConfig || sincConfiguracaoFeriado || sincConfiguracaoRede)
                    && modalSincronizacao.getStatus() == StatusSincronizacao.EXECUTANDO
                    && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Inicio Sincronismo Configuracao");
                modalSincronizacao.alterarSincronismo(sincronizacao);
                // The four configuration flags are handled by a single call, and only a result of
                // 10 counts as success.
                retorno = executaSincronizacaoConfiguracao(conexao, sincCondominio, sincConfig, sincConfiguracaoFeriado,
                        sincConfiguracaoRede);
                if (retorno != 10) {
                    continua = false;
                    // A cancel reported by the configuration step is passed back as 133, not the
                    // 11 the other cancel paths return. Any other failure from that step becomes
                    // 141.
                    if (retorno == 133) {
                        modalSincronizacao.alterarStatus(StatusSincronizacao.CANCELADO);
                        // Every exit, success included, moves a communication state of 4 on this
                        // connection back to 3. A new return path must repeat this check to keep
                        // that rule.
                        if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().equals(4)) {
                            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(3);
                        }
                        return retorno;
                    } else {
                        modalSincronizacao.alterarStatus(StatusSincronizacao.ERRO);
                        if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().equals(4)) {
                            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(3);
                        }
                        return 141;
                    }
                } else {
                    modalSincronizacao.alterarStatus(StatusSincronizacao.FINALIZADO);
                }
            } else if (ObjetosGlobais.isCancelarOperacao()) {
                if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().equals(4)) {
                    ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(3);
                }
                return 11;
            }
        }
        System.out.println("Continua:" + continua);
        if (continua) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e1) {
            }
            if (sincDispositivo && modalSincronizacao.getStatus() == StatusSincronizacao.EXECUTANDO
                    && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Inicio Sincronismo Dispositivos");
                modalSincronizacao.alterarSincronismo(Sincronizacao.DISPOSITIVOS);
                // Any result other than 10 stops the run with code 142. Unlike the configuration
                // step, no cancel result is told apart here.
                if (executaSincronismoDispositivos(conexao) != 10) {
                    continua = false;
                    modalSincronizacao.alterarStatus(StatusSincronizacao.ERRO);
                    if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().equals(4)) {
                        ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(3);
                    }
                    return 142;
                } else {
                    modalSincronizacao.alterarStatus(StatusSincronizacao.FINALIZADO);
                }
            } else if (ObjetosGlobais.isCancelarOperacao()) {
                if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().equals(4)) {
                    ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(3);
                }
                return 11;
            }
        }
        if (continua) {
            // Each step's guard requires the dialog status to be EXECUTANDO, and a finished step
            // leaves it FINALIZADO, so the status is set back here before the guard is checked.
            modalSincronizacao.alterarStatus(StatusSincronizacao.EXECUTANDO);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e1) {
            }
            if ((sincUsuario || sincUsuarioVisitante) && modalSincronizacao.getStatus() == StatusSincronizacao.EXECUTANDO
                    && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Inicio Sincronismo Usuarios");
                modalSincronizacao.alterarSincronismo(Sincronizacao.USUARIOS);
                // The flag picks the optimized or the plain variant. Both report failure as 143
                // and mark the dialog the same way.
                if (sincronismoOtimizado) {
                    if (executaSincronismoUsuariosOtimizado(conexao, sincUsuario, sincUsuarioVisitante) != 10) {
                        continua = false;
                        modalSincronizacao.alterarStatus(StatusSincronizacao.ERRO);
                        if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().equals(4)) {
                            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(3);
                        }
                        return 143;
                    } else {
                        modalSincronizacao.alterarStatus(StatusSincronizacao.FINALIZADO);
                    }
                } else {
                    if (executaSincronismoUsuarios(conexao, sincUsuario, sincUsuarioVisitante) != 10) {
                        continua = false;
                        modalSincronizacao.alterarStatus(StatusSincronizacao.ERRO);
                        if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().equals(4)) {
                            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(3);
                        }
                        return 143;
                    } else {
                        modalSincronizacao.alterarStatus(StatusSincronizacao.FINALIZADO);
                    }
                }
            } else if (ObjetosGlobais.isCancelarOperacao()) {
                if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().equals(4)) {
                    ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(3);
                }
                return 11;
            }
        }
        if (continua) {
            modalSincronizacao.alterarStatus(StatusSincronizacao.EXECUTANDO);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e1) {
            }
            if ((sincChaveiro || sincChaveiroVisitante)
                    && modalSincronizacao.getStatus() == StatusSincronizacao.EXECUTANDO
                    && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Inicio Sincronismo Chaveiros");
                modalSincronizacao.alterarSincronismo(Sincronizacao.CHAVEIROS);
                // Both keyring variants get the regular and visitor flags, and both fail with 144.
                if (sincronismoOtimizado) {
                    if (executaSincronismoChaveirosOtimizado(conexao, sincChaveiro, sincChaveiroVisitante) != 10) {
                        continua = false;
                        modalSincronizacao.alterarStatus(StatusSincronizacao.ERRO);
                        if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().equals(4)) {
                            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(3);
                        }
                        return 144;
                    } else {
                        modalSincronizacao.alterarStatus(StatusSincronizacao.FINALIZADO);
                    }
                } else {
                    if (executaSincronismoChaveiros(conexao, sincChaveiro, sincChaveiroVisitante) != 10) {
                        continua = false;
                        modalSincronizacao.alterarStatus(StatusSincronizacao.ERRO);
                        if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().equals(4)) {
                            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(3);
                        }
                        return 144;
                    } else {
                        modalSincronizacao.alterarStatus(StatusSincronizacao.FINALIZADO);
                    }
                }
            } else if (ObjetosGlobais.isCancelarOperacao()) {
                if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().equals(4)) {
                    ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(3);
                }
                return 11;
            }
        }
        if (continua) {
            modalSincronizacao.alterarStatus(StatusSincronizacao.EXECUTANDO);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e1) {
            }
            if ((sincControle || sincControleVisitante)
                    && modalSincronizacao.getStatus() == StatusSincronizacao.EXECUTANDO
                    && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Inicio Sincronismo Controles");
                modalSincronizacao.alterarSincronismo(Sincronizacao.CONTROLES);
                // Both control variants fail with 145. Only the optimized variant's success path
                // also saves time files.
                if (sincronismoOtimizado) {
                    if (executaSincronismoControlesOtimizado(conexao, sincControle, sincControleVisitante) != 10) {
                        continua = false;
                        modalSincronizacao.alterarStatus(StatusSincronizacao.ERRO);
                        if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().equals(4)) {
                            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(3);
                        }
                        return 145;
                    } else {
                        // Only the optimized controls path records the RF control time files, for
                        // both the regular and the visitor kind, and only after the step
                        // succeeded.
                        salvarTempoArquivo(null, TipoArquivo.TEMPO_CONTROLE_RF, TipoArquivo.TEMPO_CONTROLE_RF_VISITANTE);
                        modalSincronizacao.alterarStatus(StatusSincronizacao.FINALIZADO);
                    }
                } else {
                    if (executaSincronismoControles(conexao, sincControle, sincControleVisitante) != 10) {
                        continua = false;
                        modalSincronizacao.alterarStatus(StatusSincronizacao.ERRO);
                        if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().equals(4)) {
                            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(3);
                        }
                        return 145;
                    } else {
                        modalSincronizacao.alterarStatus(StatusSincronizacao.FINALIZADO);
                    }
                }
            } else if (ObjetosGlobais.isCancelarOperacao()) {
                if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().equals(4)) {
                    ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(3);
                }
                return 11;
            }
        }
        if (continua) {
            modalSincronizacao.alterarStatus(StatusSincronizacao.EXECUTANDO);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e1) {
            }
            // The template step passes only its own flag, and either variant fails with 146.
            if (sincTemplate && modalSincronizacao.getStatus() == StatusSincronizacao.EXECUTANDO
                    && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Inicio Sincronismo Templates");
                modalSincronizacao.alterarSincronismo(Sincronizacao.TEMPLATES);
                if (sincronismoOtimizado) {
                    if (executaSincronismoTemplatesOtimizado(conexao, sincTemplate) != 10) {
                        continua = false;
                        modalSincronizacao.alterarStatus(StatusSincronizacao.ERRO);
                        if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().equals(4)) {
                            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(3);
                        }
                        return 146;
                    } else {
                        modalSincronizacao.alterarStatus(StatusSincronizacao.FINALIZADO);
                    }
                } else {
                    if (executaSincronismoTemplates(conexao, sincTemplate) != 10) {
                        continua = false;
                        modalSincronizacao.alterarStatus(StatusSincronizacao.ERRO);
                        if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().equals(4)) {
                            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(3);
                        }
                        return 146;
                    } else {
                        modalSincronizacao.alterarStatus(StatusSincronizacao.FINALIZADO);
                    }
                }
            } else if (ObjetosGlobais.isCancelarOperacao()) {
                if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().equals(4)) {
                    ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(3);
                }
                return 11;
            }
        }
        if (continua) {
            modalSincronizacao.alterarStatus(StatusSincronizacao.EXECUTANDO);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e1) {
            }
            if (sincFaces && modalSincronizacao.getStatus() == StatusSincronizacao.EXECUTANDO
                    && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Inicio Sincronismo Faces");
                modalSincronizacao.alterarSincronismo(Sincronizacao.FACES);
                if (sincronismoOtimizado) {
                    if (executaSincronismoFacesOtimizado(conexao, sincFaces) != 10) {
                        continua = false;
                        modalSincronizacao.alterarStatus(StatusSincronizacao.ERRO);
                        if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().equals(4)) {
                            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(3);
                        }
                        // Faces fail with 151 and events with 150, so the error codes do not
                        // follow the order the steps run in.
                        return 151;
                    } else {
                        modalSincronizacao.alterarStatus(StatusSincronizacao.FINALIZADO);
                    }
                } else {
                    if (executaSincronismoFaces(conexao, sincFaces) != 10) {
                        continua = false;
                        modalSincronizacao.alterarStatus(StatusSincronizacao.ERRO);
                        if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().equals(4)) {
                            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(3);
                        }
                        return 151;
                    } else {
                        modalSincronizacao.alterarStatus(StatusSincronizacao.FINALIZADO);
                    }
                }
            } else if (ObjetosGlobais.isCancelarOperacao()) {
                if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().equals(4)) {
                    ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(3);
                }
                return 11;
            }
        }
        if (continua) {
            modalSincronizacao.alterarStatus(StatusSincronizacao.EXECUTANDO);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e1) {
            }
            if (sincEventos && modalSincronizacao.getStatus() == StatusSincronizacao.EXECUTANDO
                    && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Inicio Sincronismo dos Ultimos Eventos");
                modalSincronizacao.alterarSincronismo(Sincronizacao.EVENTOS);
                // The events step has no optimized variant, and any result other than 10 ends the
                // run with 150.
                if (executaSincronismoEventos(conexao) != 10) {
                    continua = false;
                    modalSincronizacao.alterarStatus(StatusSincronizacao.ERRO);
                    if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().equals(4)) {
                        ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(3);
                    }
                    return 150;
                } else {
                    modalSincronizacao.alterarStatus(StatusSincronizacao.FINALIZADO);
                }
            } else if (ObjetosGlobais.isCancelarOperacao()) {
                if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().equals(4)) {
                    ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(3);
                }
                return 11;
            }
        }
        // Same state reset as on the early exits, done once more before success is reported.
        if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().equals(4)) {
            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(3);
        }

        // This is also reached when no flag is set or every step was skipped, so a result of 10
        // does not mean any data was exchanged.
        return 10;
    }

}
