package br.com.pelretra.mipethernet.controller.configuracoes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.controller.cadastros.EventoController;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity;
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
import br.com.pelretra.mipethernet.sdk.model.enums.TipoArquivo;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;
import java.util.Date;

import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;

/**
 * Drives synchronization with a device over a ConexaoEntity and keeps the file update times read
 * from it. Results travel as int codes, and 10 is the success code throughout.
 */
public class SincronizacaoController extends BaseController<TempoArquivoEntity> {

    private ModalDialog modalSincronizacao;
    private CondominioService condominioService;
    private ConfiguracaoService configuracaoService;
    private DispositivoService dispositivoService;
    private UsuarioService usuarioService;
    private FeriadoService feriadoService;
    private TemplateService templateService;
    private ChaveiroTAGService chaveiroService;
    private ControleRFService controleService;
    private boolean retornoSincronizacao;

    private Task<Integer> tarefaSincronismo;

    private EventoService eventoService;
    private EventoController eventoController;

    private FaceService faceService;
    private int sincAtual = 0;
    private int qtdTotal = 0;

    private SoftwareController softwareController;

    private ConexaoEntity conexaoBackup;

    @Override
    public boolean validar() {
        return false;
    }

    /**
     * Returns as soon as the background thread starts. The outcome is reported only through the
     * handlers below, which JavaFX runs on the application thread once the task leaves the running
     * state.
     */
    public void sincronizar(ConexaoEntity conexao) {
        // Seeds the global cancel flag from the connection before the task starts, so a cancel
        // already issued on the connection carries into this run.
        ObjetosGlobais.setCancelarOperacao(ObjetosGlobais.getConexao().isComandoCancelado());

        modalSincronizacao = new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SINCRONISMO);
        ObjetosGlobais.setModalDialog(modalSincronizacao);

        // call() runs on the background thread. The sincronizando flag is raised there and lowered
        // again by every one of the three handlers.
        tarefaSincronismo = new Task<Integer>() {

            @Override
            protected Integer call() throws Exception {
                ObjetosGlobais.setSincronizando(true);
                return verificaSincronismo(conexao, false);
            }

        };
        // Reads the code from tarefaSincronismo, the field, not from the event. A second call to
        // sincronizar before this handler fires replaces the task this handler reads.
        tarefaSincronismo.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override public void handle(WorkerStateEvent t) {
                ObjetosGlobais.setSincronizando(false);
                ObjetosGlobais.setCancelarOperacao(false);
                int retorno = tarefaSincronismo.getValue();
                // Only codes 10 and 140 mark the system as synchronized. Every other code leaves
                // it unsynchronized and shows an error dialog. Where a cancel is flagged, the
                // cancel message takes precedence over the code's own message.
                switch (retorno) {
                    case 10:
                        modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.FINALIZADO);
                        ObjetosGlobais.setSincronizado(true);
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                                        TipoModalEnum.MODAL_SUCESSO,
                                        StringsSistema.getString("PELRETRA_MENSAGEM_SINCRONIZACAO_SUCESSO")))
                                .mostrarDialog();
                        break;
                    // Treated as a finished synchronization. It shows the already-synchronized
                    // message, or the cancel message if a cancel is flagged.
                    case 140:
                        modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.FINALIZADO);
                        ObjetosGlobais.setSincronizado(true);
                        if (ObjetosGlobais.isCancelarOperacao()) {
                            ObjetosGlobais.setModalDialog(
                                            new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
                                                    StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO")))
                                    .mostrarDialog();
                        } else {
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                                            TipoModalEnum.MODAL_SUCESSO,
                                            StringsSistema.getString("PELRETRA_MENSAGEM_SINCRONIZACAO_JA_SINCRONIZADO")))
                                    .mostrarDialog();
                        }
                        break;
                    // Shows the not-connected message.
                    case 136:
                        ObjetosGlobais.setSincronizado(false);
                        if (ObjetosGlobais.isCancelarOperacao()) {
                            ObjetosGlobais.setModalDialog(
                                            new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
                                                    StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO")))
                                    .mostrarDialog();
                        } else {
                            ObjetosGlobais.setModalDialog(
                                            new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
                                                    StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO")))
                                    .mostrarDialog();
                        }
                        break;
                    // buscarTemposArquivos returns this code when the connection is not up, and
                    // here it shows the timeout message.
                    case 131:
                        ObjetosGlobais.setSincronizado(false);
                        if (ObjetosGlobais.isCancelarOperacao()) {
                            ObjetosGlobais.setModalDialog(
                                            new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
                                                    StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO")))
                                    .mostrarDialog();
                        } else {
                            ObjetosGlobais.setModalDialog(
                                            new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
                                                    StringsSistema.getString("PELRETRA_TIMEOUT")))
                                    .mostrarDialog();
                        }
                        break;
                    // Always shows the cancel message, whatever the flag holds, and clears the
                    // flag itself.
                    case 133:
                        ObjetosGlobais.setSincronizado(false);
                        ObjetosGlobais.setCancelarOperacao(false);
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                                        TipoModalEnum.MODAL_ERRO,
                                        StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO")))
                                .mostrarDialog();
                        break;
                    // 11 is what atualizaTempoArquivo returns when saving fails. 134 is what
                    // buscarTemposArquivos returns when the device reply carries 134. Both get the
                    // generic error dialog, the same as the default branch.
                    case 11:
                    case 134:
                        ObjetosGlobais.setSincronizado(false);
                        if (ObjetosGlobais.isCancelarOperacao()) {
                            // Caso tenha recebido o comando de cancelamento enquanto está rodando
                            // a tarefa
                            ObjetosGlobais.setModalDialog(
                                            new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
                                                    StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO")))
                                    .mostrarDialog();
                        } else {
                            ObjetosGlobais.setModalDialog(
                                            new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                                    .mostrarDialog();
                        }
                        break;
                    // Codes 141 to 146 and 151 each map to the failure message for one kind of
                    // data: settings, devices, users, key tags, remotes, templates and faces.
                    case 141:
                        ObjetosGlobais.setSincronizado(false);
                        if (ObjetosGlobais.isCancelarOperacao()) {
                            ObjetosGlobais.setModalDialog(
                                            new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
                                                    StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO")))
                                    .mostrarDialog();
                        } else {
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                                            TipoModalEnum.MODAL_ERRO,
                                            StringsSistema.getString("PELRETRA_FALHA_CONFIGURACOES")))
                                    .mostrarDialog();
                        }
                        break;
                    case 142:
                        ObjetosGlobais.setSincronizado(false);
                        if (ObjetosGlobais.isCancelarOperacao()) {
                            ObjetosGlobais.setModalDialog(
                                            new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
                                                    StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO")))
                                    .mostrarDialog();
                        } else {
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                                            TipoModalEnum.MODAL_ERRO,
                                            StringsSistema.getString("PELRETRA_FALHA_DISPOSITIVOS")))
                                    .mostrarDialog();
                        }
                        break;
                    case 143:
                        ObjetosGlobais.setSincronizado(false);
                        if (ObjetosGlobais.isCancelarOperacao()) {
                            ObjetosGlobais.setModalDialog(
                                            new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
                                                    StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO")))
                                    .mostrarDialog();
                        } else {
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                                            TipoModalEnum.MODAL_ERRO,
                                            StringsSistema.getString("PELRETRA_FALHA_USUARIOS")))
                                    .mostrarDialog();
                        }
                        break;
                    case 144:
                        ObjetosGlobais.setSincronizado(false);
                        if (ObjetosGlobais.isCancelarOperacao()) {
                            ObjetosGlobais.setModalDialog(
                                            new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
                                                    StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO")))
                                    .mostrarDialog();
                        } else {
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                                            TipoModalEnum.MODAL_ERRO,
                                            StringsSistema.getString("PELRETRA_FALHA_CHAVEIROS")))
                                    .mostrarDialog();
                        }
                        break;
                    case 145:
                        ObjetosGlobais.setSincronizado(false);
                        if (ObjetosGlobais.isCancelarOperacao()) {
                            ObjetosGlobais.setModalDialog(
                                            new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
                                                    StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO")))
                                    .mostrarDialog();
                        } else {
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                                            TipoModalEnum.MODAL_ERRO,
                                            StringsSistema.getString("PELRETRA_FALHA_CONTROLES")))
                                    .mostrarDialog();
                        }
                        break;
                    case 146:
                        ObjetosGlobais.setSincronizado(false);
                        if (ObjetosGlobais.isCancelarOperacao()) {
                            ObjetosGlobais.setModalDialog(
                                            new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
                                                    StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO")))
                                    .mostrarDialog();
                        } else {
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                                            TipoModalEnum.MODAL_ERRO,
                                            StringsSistema.getString("PELRETRA_FALHA_TEMPLATES")))
                                    .mostrarDialog();
                        }
                        break;
                    case 151:
                        ObjetosGlobais.setSincronizado(false);
                        if (ObjetosGlobais.isCancelarOperacao()) {
                            ObjetosGlobais.setModalDialog(
                                            new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
                                                    StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO")))
                                    .mostrarDialog();
                        } else {
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                                            TipoModalEnum.MODAL_ERRO,
                                            StringsSistema.getString("PELRETRA_FALHA_FACES")))
                                    .mostrarDialog();
                        }
                        break;
                    default:
                        ObjetosGlobais.setSincronizado(false);
                        if (ObjetosGlobais.isCancelarOperacao()) {
                            ObjetosGlobais.setModalDialog(
                                            new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
                                                    StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO")))
                                    .mostrarDialog();
                        } else {
                            ObjetosGlobais.setModalDialog(
                                            new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                                    .mostrarDialog();
                        }
                        break;
                }
                // Runs after every code. Monitoring on the connection resumes, the flags are reset
                // and the main view's buttons are refreshed, whatever the result.
                ObjetosGlobais.setSincronizando(false);
                ObjetosGlobais.ativaMonitoramentos(conexao);
                ObjetosGlobais.setCancelarOperacao(false);
                ObjetosGlobais.getViewPrincipal().verificaBotoesAcionamento();
                System.gc();
            }
        });
        // A cancelled task may carry no exception, so it is checked before printing. The progress
        // modal is closed before the error dialog replaces it.
        tarefaSincronismo.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            @Override public void handle(WorkerStateEvent t) {
                ObjetosGlobais.fecharModalDialog();
                Throwable excecao = t.getSource().getException();
                if (excecao != null) {
                    excecao.printStackTrace();
                }
                // Leaves the same state as a failure: not synchronized, not running, and
                // monitoring reactivated.
                ObjetosGlobais.setSincronizado(false);
                ObjetosGlobais.setSincronizando(false);
                ObjetosGlobais.ativaMonitoramentos(conexao);
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                        .mostrarDialog();
                ObjetosGlobais.setCancelarOperacao(false);
                System.gc();
            }
        });
        // A failed JavaFX task holds the exception that ended call(), so it is printed without a
        // null check.
        tarefaSincronismo.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override public void handle(WorkerStateEvent t) {
                ObjetosGlobais.fecharModalDialog();
                t.getSource().getException().printStackTrace();
                ObjetosGlobais.setCancelarOperacao(false);
                ObjetosGlobais.setSincronizado(false);
                ObjetosGlobais.setSincronizando(false);
                ObjetosGlobais.ativaMonitoramentos(conexao);
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                        .mostrarDialog();
                System.gc();
            }
        });

        // The progress dialog is shown before the thread starts, so it is already up when any
        // handler closes or replaces it.
        ObjetosGlobais.mostrarDialog();
        // A plain thread, not an executor. Each call to sincronizar starts its own.
        Thread tTask = new Thread(tarefaSincronismo);
        tTask.start();
    }

    /**
     * Asks the device for the times of every file type at once.
     */
    public int buscarTemposArquivos(ConexaoEntity conexao) {
        TempoArquivoEntity tempoArquivo = new TempoArquivoEntity();
        tempoArquivo.setTipoArquivo(TipoArquivo.TEMPO_TODOS_ARQUIVOS);
        return buscarTemposArquivos(tempoArquivo, conexao);
    }

    /**
     * Returns 131 without contacting the device when the connection is down. Returns 10 after
     * storing the times on the connection, or 134 when the device reply carries 134.
     */
    public int buscarTemposArquivos(TempoArquivoEntity arquivo, ConexaoEntity conexao) {
        System.out.println("Iniciando Sincronismo");
        if (!ObjetosGlobais.isConectado(conexao)) {
            System.out.println("N\u00e3o sincroniza!");
            return 131;
        }
        // The connection state is set to 4 for the length of the request.
        conexao.getComunicacaoEstado().setEstado(4);
        // The returned entity replaces the one passed in. Its retorno decides the result, and it
        // is what gets stored on the connection.
        arquivo = (TempoArquivoEntity) MIPEthernet.buscarTempoUpdateDosArquivos(arquivo, conexao);
        if (conexao.getComunicacaoEstado()
                .equals(4)) {
            conexao.getComunicacaoEstado().setEstado(3);
        }
        System.out.println("tempoArquivos:" + arquivo);
        // Any retorno other than 134 counts as success, and the reply becomes the connection's
        // file times.
        if (arquivo.getRetorno() != 134) {
            conexao.setTemposArquivo(arquivo);
            return 10;
        } else {
            return 134;
        }
    }

    /**
     * @return 10 em caso de sucesso, 11 em caso de falha
     */
    public int atualizaTempoArquivo(TipoArquivo tipoArquivo, Date data) {
        // No entity and no update type. Only the file type and date reach salvarTempoArquivo.
        return atualizaTempoArquivo(null, null, tipoArquivo, data);
    }

    /**
     * @return 10 em caso de sucesso, 11 em caso de falha
     */
    public int atualizaTempoArquivo(TipoArquivo tipoArquivo, TempoArquivoEntity.TipoUpdateArquivo tipoUpdateArquivo) {
        // No date is passed, and the update type is what salvarTempoArquivo receives.
        return atualizaTempoArquivo(null, tipoUpdateArquivo, tipoArquivo, null);
    }

    /**
     * @return 10 em caso de sucesso, 11 em caso de falha
     */
    public int atualizaTempoArquivo(TempoArquivoEntity tempoArquivo,
            TempoArquivoEntity.TipoUpdateArquivo tipoUpdateArquivo) {
        // The file type comes from tempoArquivo in the full overload. If tempoArquivo is null, the
        // type reaches salvarTempoArquivo as null.
        return atualizaTempoArquivo(tempoArquivo, tipoUpdateArquivo, null, null);
    }

    /**
     * Salva o tempo do arquivo; sem tipo de arquivo informado, usa o do tempoArquivo.
     *
     * @return 10 em caso de sucesso, 11 em caso de falha
     */
    public int atualizaTempoArquivo(TempoArquivoEntity tempoArquivo,
            TempoArquivoEntity.TipoUpdateArquivo tipoUpdateArquivo, TipoArquivo tipoArquivo, Date data) {
        // An explicit tipoArquivo wins over the entity's own type. When both are null,
        // salvarTempoArquivo receives a null type.
        if (tipoArquivo == null && tempoArquivo != null)
            tipoArquivo = tempoArquivo.getTipoArquivo();

        // Converts the boolean from salvarTempoArquivo into the codes that the handler in
        // sincronizar switches on: 10 for true, 11 for false.
        if (salvarTempoArquivo(tempoArquivo, tipoArquivo, tipoUpdateArquivo, data)) {
            return 10;
        } else {
            return 11;
        }
    }
}
