package br.com.pelretra.mipethernet.controller.configuracoes;

import br.com.pelretra.mipethernet.sdk.comunicacao.ComunicacaoEstado;
import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.controller.cadastros.EventoController;
import br.com.pelretra.mipethernet.entity.enums.BancoDeDadosEnum;
import br.com.pelretra.mipethernet.entity.enums.ConfiguracoesEnum;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
import br.com.pelretra.mipethernet.entity.model.ControleRFEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.EventoEntity;
import br.com.pelretra.mipethernet.entity.model.FaceEntity;
import br.com.pelretra.mipethernet.entity.model.FeriadoEntity;
import br.com.pelretra.mipethernet.entity.model.TemplateEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.protocolo.FlagEntity;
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
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.Evento;
import br.com.pelretra.mipethernet.sdk.model.InfoEvento;
import br.com.pelretra.mipethernet.sdk.model.InfoSistema;
import br.com.pelretra.mipethernet.sdk.model.Rede;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoArquivo;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog.Sincronizacao;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog.StatusSincronizacao;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;

/**
 * Drives synchronization with a device over a ConexaoEntity and keeps the file update times read
 * from it. Results travel as int codes, and 10 is the success code throughout.
 *
 * <p>
 * Controller for the file-time records (TempoArquivoEntity) of a connection; row id 1 holds the
 * MIP times and row id 2 the SGA times of a condominium.
 *
 * <p>
 * Controller that runs a system synchronization over one connection and reflects each step's
 * progress and outcome in a modal dialog.
 *
 * <p>
 * Each executa method returns an int code. 10 is the only value that lets the next step run; any
 * other value stops the sequence and is passed back unchanged, and 11 is what these methods return
 * themselves when the connection drops, the operation is cancelled or needed data is absent.
 *
 * <p>
 * Drives the user and key-fob sync stages for one connection and reports progress through
 * ObjetosGlobais.setMensagem as a "current" string over a total.
 *
 * <p>
 * Controlador responsável pelas rotinas de sincronização de dados
 * (Chaveiros e Controles).
 *
 * <p>
 * sincAtual and qtdTotal are instance fields. Each sync method resets them at its start and
 * reports them through setMensagem as progress of the current pass.
 *
 * <p>
 * Syncs faces, events and condominium data from the device. sincAtual and qtdTotal are shared
 * progress counters that each sync resets before it starts, so only one sync should run at a time.
 *
 * <p>
 * Controller that sends configuration groups to the device through the connection held by
 * ObjetosGlobais and stores the replies through the configuration service. It reports progress
 * through ObjetosGlobais.setMensagem. Its BaseController type parameter is TempoArquivoEntity,
 * while buscarDadosConfiguracao works on ConfiguracaoEntity.
 *
 * <p>
 * Routines that pull network, holiday, device and user data from the
 * controller and store it locally.
 *
 * Return codes: 10 success, 11 communication failure, 133 operation
 * cancelled, 135 failure while saving to the database.
 *
 * <p>
 * Synchronisation steps that copy key-chain tags from a connected device into the local database.
 * The methods return 10 on success, 11 when the device is unavailable, the operation was cancelled
 * or the device gave an unexpected code, 133 when the device itself returned 133, and 135 when a
 * local write could not be made.
 *
 * <p>
 * Pulls keychains and RF controls from the device one id at a time and mirrors them into the local
 * database. Each outcome is reported as a numeric result code. Every call checks the registered
 * connection and the global cancel flag before talking to the device.
 *
 * <p>
 * Synchronization routines for remote-control and template records: they fetch data from
 * the device and then create, update or remove the matching records in the local database.
 *
 * <p>
 * Pulls faces and events from the device one ID at a time and mirrors them into the local
 * database. The int results use 10 for success, 133 when the shared cancel flag is set, 11 when
 * the device is unreachable or the fetch fails, and 135 when a local write could not be completed.
 *
 * <p>
 * Runs the full send synchronisation on a background thread and reports the outcome through modal
 * dialogs and the sync flags in ObjetosGlobais.
 *
 * <p>
 * Pushes the stored configuration to the device one section at a time through MIPEthernet and
 * reports progress with ObjetosGlobais.setMensagem. Results are int codes: 10 for success, 133
 * passed through from the device, 11 for any other failure, and 135 when the database update after
 * a successful send fails. sincAtual is an instance field, so progress keeps counting across both
 * methods on the same controller.
 *
 * <p>
 * Pushes holidays, RF controls and TAG keychains from the database to the module and reads devices
 * back. Every method returns 10 on success, 133 on a communication failure and 11 on any other
 * failure; enviarDadosDispositivos can also return 135.
 *
 * <p>
 * Pushes the condominium's users, templates and faces to the device one at a time. Every send
 * method returns 10 on success, 11 on failure, cancellation or a missing connection, and passes a
 * device reply of 133 straight through.
 */
public class SincronizacaoController extends BaseController<TempoArquivoEntity> {

    /**
     * Must be set before sincronizarSistema runs, because its status both shows progress and gates
     * every step.
     */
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
    // Variaveis utilizadas para acompanhar o Sincronismo
    /**
     * Progress counters shared by the sync methods and reset at the start of each, so two
     * methods must not run at the same time on one instance. sincAtual is the processed count and
     * qtdTotal the expected total, both passed to ObjetosGlobais.setMensagem.
     * sincAtual and qtdTotal are the progress counters passed to ObjetosGlobais.setMensagem. They
     * live on the instance, so consecutive calls share them.
     * sincAtual is not reset in buzscarDadosConfiguracao. Repeated calls on the same instance keep
     * counting up from the previous value.
     */
    //Controla o número da sincronização atual
    private int sincAtual = 0;
    //Quantidade total informada na mensagem de progresso
    /**
     * Total passed with each progress message.
     */
    private int qtdTotal = 0; // Indica o total de recursos do condominio

    private SoftwareController softwareController;

    /**
     * Connection data kept so each item can be sent on a fresh connection.
     * Rebuilt before every item and used to reconnect after the forced disconnect.
     */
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
                    case FlagEntity.DADOS_SINCRONIZADOS:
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
                    case FlagEntity.SEM_CONEXOES:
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
                    case FlagEntity.ERRO:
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
                    case FlagEntity.FALHA_CONFIGURACAO:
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
                    case FlagEntity.FALHA_DISPOSITIVO:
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
                    case FlagEntity.FALHA_USUARIO:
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
                    case FlagEntity.FALHA_CHAVEIRO:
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
                    case FlagEntity.FALHA_CONTROLE:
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
                    case FlagEntity.FALHA_TEMPLATE:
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
                    case FlagEntity.FALHA_FACE:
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
        conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
        // The returned entity replaces the one passed in. Its retorno decides the result, and it
        // is what gets stored on the connection.
        arquivo = (TempoArquivoEntity) MIPEthernet.buscarTempoUpdateDosArquivos(arquivo, conexao);
        if (conexao.getComunicacaoEstado()
                .getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
            conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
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

    // Compares the MIP and SGA file times and record ids to decide which data groups must be synchronized.
    private int verificaSincronismo(final ConexaoEntity conexao, boolean isEnvioSGA){
        // Return values produced here: 136 when there is no connection or it is not connected, 134
        // when there is no MIP info, 11 when both MIP fetches fail. Otherwise the result comes
        // from sincronizarEnvioInformacoes or sincronizarSistema.
        System.out.println("Iniciando Sincronismo");
        int flagInfoSistemaMIP = 10;
        int flagTempoArquivoMIP = 10;
        boolean condominio = false;
        boolean configuracao = false;
        boolean configuracaoRede = false;
        boolean configuracaoFeriado = false;

        boolean dispositivo = false;
        boolean usuario = false;
        boolean chaveiro = false;
        boolean controle = false;
        boolean template = false;

        boolean usuarioVisitante = false;
        boolean chaveiroVisitante = false;
        boolean controleVisitante = false;
        boolean templateVisitante = false;

        boolean face = false;
        // Events start true and nothing in this method clears them, so every run that reaches the
        // end hands off to sincronizarSistema.
        boolean evento = true;

        // The connection is looked up again before each use. When it is missing or disconnected,
        // the global connection is marked not synchronized.
        if(ObjetosGlobais.getConexao(conexao)==null){
            System.out.println("Não sincroniza! - Conexao == NULL");
            ObjetosGlobais.getConexao().setSincronizado(false);
            return 136;
        }else if (!ObjetosGlobais.getConexao(conexao).isConectado()) {
            System.out.println("Não sincroniza!");
            ObjetosGlobais.getConexao().setSincronizado(false);
            return 136;
        }

        // Any result other than 10 marks the MIP record info as not refreshed. This alone does not
        // stop the run; see the check after the merge.
        if(buscarDadosSincronismo(conexao)!= 10){
            flagInfoSistemaMIP = 11;
        }

        // Active (true) and total (false) SGA infos are stored on the connection before the send
        // branch, so both paths see fresh values.
        InfoSistema qtdRegistrosSGA = buscarDadosSincronismoSGA(conexao, true);
        ObjetosGlobais.getConexao(conexao).setInfoSistemaAtivoSGA(qtdRegistrosSGA);
        InfoSistema qtdRegistrosTotaisSGA = buscarDadosSincronismoSGA(conexao, false);
        ObjetosGlobais.getConexao(conexao).setInfoSistemaSGA(qtdRegistrosTotaisSGA);

        // The send path returns here, so it never reads or merges MIP times.
        if(isEnvioSGA){
            return sincronizarEnvioInformacoes(conexao, qtdRegistrosSGA);
        }

        InfoSistema qtdRegistrosMIP = ObjetosGlobais.getConexao(conexao).getInfoSistema();
        // apagarDadosInvalidos is called before the null check and can receive null.
        apagarDadosInvalidos(qtdRegistrosMIP);
        if(qtdRegistrosMIP == null){
            return 134;
        }

        TempoArquivoEntity tempoArquivosMIP = new TempoArquivoEntity();
        tempoArquivosMIP.setCondominioEntity(ObjetosGlobais.getConexao(conexao).getCondominio());
        // Ids 1 and 2 select the MIP and SGA rows of the same condominium.
        tempoArquivosMIP.setId(1L);
        TempoArquivoEntity tempoArquivosSGA = new TempoArquivoEntity();
        tempoArquivosSGA.setCondominioEntity(ObjetosGlobais.getConexao(conexao).getCondominio());
        tempoArquivosSGA.setId(2L);

        tempoArquivosMIP = getSincronizacaoService().buscarPorId(tempoArquivosMIP);
        tempoArquivosSGA = getSincronizacaoService().buscarPorId(tempoArquivosSGA);

        System.out.println("Quantidade de registros Ativos SGA:"+qtdRegistrosSGA);
        System.out.println("Quantidade de registros SGA:"+qtdRegistrosTotaisSGA);
        System.out.println("Quantidade de registros MIP:"+qtdRegistrosMIP);
        System.out.println("Tempo Arquivo SGA:"+tempoArquivosSGA);
        System.out.println("Tempo Arquivo MIP:"+tempoArquivosMIP);

        // A missing MIP row is created and persisted, so the merge below always has an object to
        // fill.
        if(tempoArquivosMIP == null){
            TempoArquivoEntity tempoArquivo = new TempoArquivoEntity();
            tempoArquivo.setId(1L);
            tempoArquivo.setStatus(StatusSistema.ATIVO);
            tempoArquivo.setDataRegistro(getData());
            tempoArquivo.setCondominioEntity(ObjetosGlobais.getConexao(conexao).getCondominio());
            getSincronizacaoService().criar(tempoArquivo);

            tempoArquivosMIP = tempoArquivo;
        }

        // The device is asked for times only when the connection holds none. On success its record
        // replaces the stored MIP row for the merge; on failure flagTempoArquivoMIP becomes 11.
        if(ObjetosGlobais.getConexao(conexao).getTemposArquivo() == null){
            TempoArquivoEntity tempoArquivo = new TempoArquivoEntity();
            tempoArquivo.setTipoArquivo(TipoArquivo.TEMPO_TODOS_ARQUIVOS);
            if(buscarTemposArquivos(tempoArquivo, conexao)==10) {
                tempoArquivosMIP = (TempoArquivoEntity) ObjetosGlobais.getConexao(conexao).getTemposArquivo();
            }else{
                flagTempoArquivoMIP = 11;
            }
        }

        // Merge rule used for every group below: the stored MIP time takes the device time when
        // the stored one is null or earlier, so each field keeps the later of the two.
        if(tempoArquivosMIP.getCondominio() ==null || (ObjetosGlobais.getConexao(conexao).getTemposArquivo().getCondominio() !=null
                && tempoArquivosMIP.getCondominio().compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getCondominio()) < 0)){
            tempoArquivosMIP.setCondominio(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getCondominio());
        }
        if(tempoArquivosMIP.getConfig() == null ||(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getConfig() != null
                && tempoArquivosMIP.getConfig().compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getConfig())<0)){
            tempoArquivosMIP.setConfig(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getConfig());
        }

        if(tempoArquivosMIP.getRede() == null || (ObjetosGlobais.getConexao(conexao).getTemposArquivo().getRede() != null
                && tempoArquivosMIP.getRede().compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getRede())< 0)){
            tempoArquivosMIP.setRede(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getRede());
        }

        if(tempoArquivosMIP.getFeriado() == null || (ObjetosGlobais.getConexao(conexao).getTemposArquivo().getFeriado() != null
                && tempoArquivosMIP.getFeriado().compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getFeriado())<0)){
            tempoArquivosMIP.setFeriado(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getFeriado());
        }

        if(tempoArquivosMIP.getDispositivo() == null ||(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getDispositivo() != null
                && tempoArquivosMIP.getDispositivo().compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getDispositivo())< 0)){
            tempoArquivosMIP.setDispositivo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getDispositivo());
        }
        if(tempoArquivosMIP.getUsuario() == null ||(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuario() != null
                && tempoArquivosMIP.getUsuario().compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuario())< 0)){
            tempoArquivosMIP.setUsuario(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuario());
        }

        if(tempoArquivosMIP.getChaveiroTAG() == null || (ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAG() != null
                && tempoArquivosMIP.getChaveiroTAG().compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAG())< 0 )){
            tempoArquivosMIP.setChaveiroTAG(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAG());
        }
        if(tempoArquivosMIP.getControleRF() == null || (ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRF() != null &&
                tempoArquivosMIP.getControleRF().compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRF())< 0 )){
            tempoArquivosMIP.setControleRF(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRF());
        }

        if(tempoArquivosMIP.getTemplate() == null || (ObjetosGlobais.getConexao(conexao).getTemposArquivo().getTemplate() != null && tempoArquivosMIP.getTemplate().compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getTemplate())< 0 )){
            tempoArquivosMIP.setTemplate(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getTemplate());
        }

        if(tempoArquivosMIP.getUsuarioVisitante() == null || (ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuarioVisitante() != null &&
                tempoArquivosMIP.getUsuarioVisitante().compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuarioVisitante())< 0 )){
            tempoArquivosMIP.setUsuarioVisitante(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuarioVisitante());
        }
        if(tempoArquivosMIP.getChaveiroTAGVisitante() == null || (ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAGVisitante() != null &&
                tempoArquivosMIP.getChaveiroTAGVisitante().compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAGVisitante())< 0 )){
            tempoArquivosMIP.setChaveiroTAGVisitante(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAGVisitante());
        }
        if(tempoArquivosMIP.getControleRFVisitante() == null || (ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRFVisitante() != null &&
                tempoArquivosMIP.getControleRFVisitante().compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRFVisitante())< 0 )){
            tempoArquivosMIP.setControleRFVisitante(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRFVisitante());
        }

        if(tempoArquivosMIP.getFace() == null || (ObjetosGlobais.getConexao(conexao).getTemposArquivo().getFace() != null &&
                tempoArquivosMIP.getFace().compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getFace())< 0 )){
            tempoArquivosMIP.setFace(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getFace());
        }

        // Returns 11 only when both the info fetch and the time fetch failed; one success is
        // enough to continue. This check runs after the merge above.
        if(flagInfoSistemaMIP!= 10 && flagTempoArquivoMIP != 10){
            return 11;
        }
        System.out.println("Tempo Arquivo MIP Alterado:"+tempoArquivosMIP);
        // A missing SGA row is created here, but tempoArquivosSGA stays null. The first run
        // therefore falls to the branch that flags every group.
        if(tempoArquivosSGA == null){
            TempoArquivoEntity tempoArquivo = new TempoArquivoEntity();
            tempoArquivo.setId(2L);
            tempoArquivo.setStatus(StatusSistema.ATIVO);
            tempoArquivo.setDataRegistro(getData());
            tempoArquivo.setCondominioEntity(ObjetosGlobais.getConexao(conexao).getCondominio());
            getSincronizacaoService().criar(tempoArquivo);
        }

        // Comparison needs both time rows and at least one SGA info. Dispositivo is compared
        // against the active SGA counts; the other id checks use the total SGA counts.
        if(tempoArquivosMIP!=null && tempoArquivosSGA != null && (qtdRegistrosSGA != null ||  qtdRegistrosTotaisSGA!= null)){

            // A group is flagged when either time is missing or the SGA time is earlier than the
            // MIP time.
            if(tempoArquivosSGA.getCondominio() == null || tempoArquivosMIP.getCondominio()==null || tempoArquivosSGA.getCondominio().compareTo(tempoArquivosMIP.getCondominio())<0){
                condominio = true;
            }
            if(tempoArquivosSGA.getConfig() == null || tempoArquivosMIP.getConfig()==null || tempoArquivosSGA.getConfig().compareTo(tempoArquivosMIP.getConfig())<0){
                configuracao = true;
            }
            if(tempoArquivosSGA.getRede() == null || tempoArquivosMIP.getRede()==null || tempoArquivosSGA.getRede().compareTo(tempoArquivosMIP.getRede())<0){
                configuracaoRede = true;
            }
            if(tempoArquivosSGA.getFeriado() == null || tempoArquivosMIP.getFeriado()==null || tempoArquivosSGA.getFeriado().compareTo(tempoArquivosMIP.getFeriado())<0){
                configuracaoFeriado = true;
            }
            // Besides the time rule, the group is flagged when the SGA id value is below the MIP
            // one.
            if(qtdRegistrosSGA.getIdDispositivo()<qtdRegistrosMIP.getIdDispositivo() || tempoArquivosSGA.getDispositivo() == null || tempoArquivosMIP.getDispositivo()==null || tempoArquivosSGA.getDispositivo().compareTo(tempoArquivosMIP.getDispositivo())<0){
                dispositivo = true;
            }

            // Besides the SGA-older rule, a group is also flagged when MIP is older than SGA but
            // the SGA time lies after getData(). For example, with now 10:00, MIP 09:00 and SGA
            // 11:00 it is flagged; with SGA 09:30 this clause does not flag it.
            if(qtdRegistrosTotaisSGA.getIdUsuario()<qtdRegistrosMIP.getIdUsuario() || tempoArquivosSGA.getUsuario() == null || tempoArquivosMIP.getUsuario()==null ||
                    tempoArquivosSGA.getUsuario().compareTo(tempoArquivosMIP.getUsuario()) < 0 || (tempoArquivosMIP.getUsuario().compareTo(tempoArquivosSGA.getUsuario())<0 && getData().compareTo(tempoArquivosSGA.getUsuario())<0)){
                usuario = true;
            }

            if(qtdRegistrosTotaisSGA.getIdChaveiro()<qtdRegistrosMIP.getIdChaveiro() || tempoArquivosSGA.getChaveiroTAG() == null || tempoArquivosMIP.getChaveiroTAG()==null ||
                    tempoArquivosSGA.getChaveiroTAG().compareTo(tempoArquivosMIP.getChaveiroTAG()) < 0 || (tempoArquivosMIP.getChaveiroTAG().compareTo(tempoArquivosSGA.getChaveiroTAG())<0 && getData().compareTo(tempoArquivosSGA.getChaveiroTAG())<0)){
                chaveiro = true;
            }
            if(qtdRegistrosTotaisSGA.getIdControle()<qtdRegistrosMIP.getIdControle() || tempoArquivosSGA.getControleRF() == null || tempoArquivosMIP.getControleRF()==null
                    || tempoArquivosSGA.getControleRF().compareTo(tempoArquivosMIP.getControleRF()) < 0 || (tempoArquivosMIP.getControleRF().compareTo(tempoArquivosSGA.getControleRF())<0 && getData().compareTo(tempoArquivosSGA.getControleRF())<0)){
                controle = true;
            }
            if(qtdRegistrosTotaisSGA.getIdTemplate()<qtdRegistrosMIP.getIdTemplate() || tempoArquivosSGA.getTemplate() == null || tempoArquivosMIP.getTemplate()==null ||
                    tempoArquivosSGA.getTemplate().compareTo(tempoArquivosMIP.getTemplate()) < 0|| (tempoArquivosMIP.getTemplate().compareTo(tempoArquivosSGA.getTemplate())<0 && getData().compareTo(tempoArquivosSGA.getTemplate())<0)){
                template = true;
            }

            if(qtdRegistrosTotaisSGA.getIdUsuarioVisitante()<qtdRegistrosMIP.getIdUsuarioVisitante() || tempoArquivosSGA.getUsuarioVisitante() == null || tempoArquivosMIP.getUsuarioVisitante()==null ||
                    tempoArquivosSGA.getUsuarioVisitante().compareTo(tempoArquivosMIP.getUsuarioVisitante()) < 0 || (tempoArquivosMIP.getUsuarioVisitante().compareTo(tempoArquivosSGA.getUsuarioVisitante())<0 && getData().compareTo(tempoArquivosSGA.getUsuarioVisitante())<0)){
                usuarioVisitante = true;
            }
            if(qtdRegistrosTotaisSGA.getIdChaveiroVisitante()<qtdRegistrosMIP.getIdChaveiroVisitante() || tempoArquivosSGA.getChaveiroTAGVisitante() == null || tempoArquivosMIP.getChaveiroTAGVisitante()==null ||
                    tempoArquivosSGA.getChaveiroTAGVisitante().compareTo(tempoArquivosMIP.getChaveiroTAGVisitante()) < 0 || (tempoArquivosMIP.getChaveiroTAGVisitante().compareTo(tempoArquivosSGA.getChaveiroTAGVisitante())<0 && getData().compareTo(tempoArquivosSGA.getChaveiroTAGVisitante())<0)){
                chaveiroVisitante = true;
            }
            if(qtdRegistrosTotaisSGA.getIdControleVisitante()<qtdRegistrosMIP.getIdControleVisitante() || tempoArquivosSGA.getControleRFVisitante() == null || tempoArquivosMIP.getControleRFVisitante()==null ||
                    tempoArquivosSGA.getControleRFVisitante().compareTo(tempoArquivosMIP.getControleRFVisitante()) < 0 || (tempoArquivosMIP.getControleRFVisitante().compareTo(tempoArquivosSGA.getControleRFVisitante())<0 && getData().compareTo(tempoArquivosSGA.getControleRFVisitante())<0)){
                controleVisitante = true;
            }

            if(qtdRegistrosTotaisSGA.getIdFace()<qtdRegistrosMIP.getIdFace() || tempoArquivosSGA.getFace() == null || tempoArquivosMIP.getFace()==null ||
                    tempoArquivosSGA.getFace().compareTo(tempoArquivosMIP.getFace()) < 0 || (tempoArquivosMIP.getFace().compareTo(tempoArquivosSGA.getFace())<0 && getData().compareTo(tempoArquivosSGA.getFace())<0)){
                face = true;
            }

        }else{
            // Without both rows or any SGA info, every group is synchronized.
            condominio = true;
            configuracao = true;
            configuracaoRede = true;
            configuracaoFeriado = true;
            usuario = true;
            chaveiro = true;
            controle = true;
            template = true;
            dispositivo = true;
            usuarioVisitante = true;
            chaveiroVisitante = true;
            controleVisitante = true;
            face = true;
        }


        System.out.println("Sincronização:condominio:"+condominio+",configuracao:"+configuracao+",configuracaoFeriado:"+configuracaoFeriado+",configuracaoRede:"+configuracaoRede+",dispositivo:"+dispositivo+",usuario:"+usuario + ",chaveiro:"+chaveiro + ",controle:"+controle + ",template:"+template
        +",usuarioVisitante:"+usuarioVisitante+",chaveiroVisitante:"+chaveiroVisitante+",controleVisitante:"+controleVisitante+",face:"+face);
        if(condominio || configuracao || configuracaoFeriado || configuracaoRede || dispositivo || usuario || chaveiro || controle || template ||
                usuarioVisitante||chaveiroVisitante|| controleVisitante||face || evento){
            // The last argument chooses the optimized sync mode from the connection version.
            return sincronizarSistema(conexao, condominio, configuracao, configuracaoFeriado, configuracaoRede,dispositivo,usuario,chaveiro,controle,
                    template, usuarioVisitante,chaveiroVisitante,controleVisitante,face,evento,ObjetosGlobais.isVersaoSincronismoOtimizado(conexao.getVersao()));
        }

        return 140;
    }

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
                        if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }
                        return retorno;
                    } else {
                        modalSincronizacao.alterarStatus(StatusSincronizacao.ERRO);
                        if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }
                        return 141;
                    }
                } else {
                    modalSincronizacao.alterarStatus(StatusSincronizacao.FINALIZADO);
                }
            } else if (ObjetosGlobais.isCancelarOperacao()) {
                if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                    ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                }
                return 11;
            }
        }
        System.out.println("Continua:" + continua);
        if (continua) {
            modalSincronizacao.alterarStatus(StatusSincronizacao.EXECUTANDO);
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
                    if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                        ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                    }
                    return 142;
                } else {
                    modalSincronizacao.alterarStatus(StatusSincronizacao.FINALIZADO);
                }
            } else if (ObjetosGlobais.isCancelarOperacao()) {
                if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                    ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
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
                        if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }
                        return 143;
                    } else {
                        modalSincronizacao.alterarStatus(StatusSincronizacao.FINALIZADO);
                    }
                } else {
                    if (executaSincronismoUsuarios(conexao, sincUsuario, sincUsuarioVisitante) != 10) {
                        continua = false;
                        modalSincronizacao.alterarStatus(StatusSincronizacao.ERRO);
                        if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }
                        return 143;
                    } else {
                        modalSincronizacao.alterarStatus(StatusSincronizacao.FINALIZADO);
                    }
                }
            } else if (ObjetosGlobais.isCancelarOperacao()) {
                if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                    ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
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
                        if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }
                        return 144;
                    } else {
                        modalSincronizacao.alterarStatus(StatusSincronizacao.FINALIZADO);
                    }
                } else {
                    if (executaSincronismoChaveiros(conexao, sincChaveiro, sincChaveiroVisitante) != 10) {
                        continua = false;
                        modalSincronizacao.alterarStatus(StatusSincronizacao.ERRO);
                        if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }
                        return 144;
                    } else {
                        modalSincronizacao.alterarStatus(StatusSincronizacao.FINALIZADO);
                    }
                }
            } else if (ObjetosGlobais.isCancelarOperacao()) {
                if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                    ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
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
                        if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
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
                        if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }
                        return 145;
                    } else {
                        modalSincronizacao.alterarStatus(StatusSincronizacao.FINALIZADO);
                    }
                }
            } else if (ObjetosGlobais.isCancelarOperacao()) {
                if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                    ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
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
                        if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }
                        return 146;
                    } else {
                        modalSincronizacao.alterarStatus(StatusSincronizacao.FINALIZADO);
                    }
                } else {
                    if (executaSincronismoTemplates(conexao, sincTemplate) != 10) {
                        continua = false;
                        modalSincronizacao.alterarStatus(StatusSincronizacao.ERRO);
                        if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }
                        return 146;
                    } else {
                        modalSincronizacao.alterarStatus(StatusSincronizacao.FINALIZADO);
                    }
                }
            } else if (ObjetosGlobais.isCancelarOperacao()) {
                if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                    ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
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
                        if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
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
                        if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }
                        return 151;
                    } else {
                        modalSincronizacao.alterarStatus(StatusSincronizacao.FINALIZADO);
                    }
                }
            } else if (ObjetosGlobais.isCancelarOperacao()) {
                if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                    ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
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
                    if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                        ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                    }
                    return 150;
                } else {
                    modalSincronizacao.alterarStatus(StatusSincronizacao.FINALIZADO);
                }
            } else if (ObjetosGlobais.isCancelarOperacao()) {
                if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                    ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                }
                return 11;
            }
        }
        // Same state reset as on the early exits, done once more before success is reported.
        if (ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
        }

        // This is also reached when no flag is set or every step was skipped, so a result of 10
        // does not mean any data was exchanged.
        return 10;
    }

	/**
	 * Steps run in a fixed order: condominium, configuration, network, holidays, then date/time,
	 * which runs whatever the flags are. qtdTotal counts progress units per step, e.g. all four
	 * flags give 1 + 1 + 15 + 10 + 20 = 47.
	 */
	private int executaSincronizacaoConfiguracao(ConexaoEntity conexao, boolean sincCondominio, boolean sincConfig, boolean sincConfiguracaoFeriado, boolean sincConfiguracaoRede) {
		System.out.println("Entrou Sincronismo Configuracoes");
    	int sincConfiguracao = 10;
    	// Starts at 1 for the date/time step, which is never skipped.
    	qtdTotal=1;
    	sincAtual=0;
    	if (sincCondominio){
    		qtdTotal++;
    	}    
    	if (sincConfig){
    		qtdTotal+=15;
    	}
    	if (sincConfiguracaoRede){
    		qtdTotal+=10;
    	}    	
    	if (sincConfiguracaoFeriado){
    		qtdTotal+=20;
    	}
    	
    	ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
        
    	if (sincCondominio){    	
    		// Verifica se o modal ainda esta sendo preenchido
	 		if (!ObjetosGlobais.isConectado(conexao)||sincConfiguracao!=10||modalSincronizacao.getStatus() != ModalDialog.StatusSincronizacao.EXECUTANDO||ObjetosGlobais.isCancelarOperacao()){
	 			return 11;
	 		}
	
	 		System.out.println("Sincronismo - Configuracao - Dados condiminio");
	 		sincConfiguracao =  buscarDadosCondominio(conexao, false);
	 		if (sincConfiguracao!=10){
	 			return sincConfiguracao;
	 		} 
	 		sincAtual ++;
	 		ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
    	}
 		// The configuration entity takes its condominium from this connection, so a missing
 		// connection ends the run with 11 here, before any configuration request.
 		if (ObjetosGlobais.getConexao(conexao) == null){
 			return 11;
 		}
 		
 		ConfiguracaoEntity configuracao = new ConfiguracaoEntity();
	    configuracao.setCondominio(ObjetosGlobais.getConexao(conexao).getCondominio());
	    configuracao.setId(1L);
	    configuracao.setDataRegistro(getData());
	    configuracao.setStatus(StatusSistema.ATIVO);
     	
	 	if (sincConfig){
     	
	 	    sincConfiguracao = buscarDadosConfiguracao(conexao, configuracao, false);
	 	    if (sincConfiguracao!=10){
	 	    	return sincConfiguracao;
	 	    }
	 	}
		ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
		if (sincConfiguracaoRede){
	 		if (!ObjetosGlobais.isConectado(conexao)||sincConfiguracao!=10||ObjetosGlobais.isCancelarOperacao()){
	 			return 11;
	 		}
	 		System.out.println("Sincronismo - Configuracao Rede IPv4 - Inicio");
			sincConfiguracao = buscarDadosConfiguracaoRede(conexao, configuracao, false);
			if (sincConfiguracao!=10){
				return sincConfiguracao;
			}	
		}
		ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
    	
		if (sincConfiguracaoFeriado){
	 		if (!ObjetosGlobais.isConectado(conexao)||sincConfiguracao!=10||ObjetosGlobais.isCancelarOperacao()){
	 			return 11;
	 		}
	 		System.out.println("Sincronismo - Configuracao Feriado - Inicio");
	 		// Holiday IDs 0 to 19, one request and one progress unit each, matching the 20 units
	 		// added to qtdTotal.
	 		for (long r = 0; r<20; r++){	
	 			if (sincConfiguracao == 10){
	 				
	 				sincConfiguracao = buscarDadosFeriado(conexao, r);
	 				if (sincConfiguracao!=10){
	 					System.out.println("Sincronismo - Configuracao Feriado - Falha ID:" + r  + "Falha:" + sincConfiguracao);
	 					return sincConfiguracao;
	 				}
	 				sincAtual ++;
	 				ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
	 			}else{
	 				System.out.println("Sincronismo - Configuracao Feriado - Falha ID:" + r);
	 				return 11;
	 			}         
	 		}
		}
 		// Last point where a cancel or a lost connection prevents the date/time write.
 		if (!ObjetosGlobais.isConectado(conexao)||ObjetosGlobais.isCancelarOperacao()){
 			return 11;
 		}
 		
 		System.out.println("Sincronismo - Hora - Inicio");

 		configuracao.setConfigDataHora(getData());
	 	// Communication state 4 is set only for the duration of the date/time call.
	 	ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
        configuracao = (ConfiguracaoEntity)MIPEthernet.configurarDataHora(configuracao, ObjetosGlobais.getConexao());
        configuracao.setRetorno(10);
        
        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
        }      
        
        if (configuracao.getRetorno() == 10 && sincConfiguracao == 10) {
			System.out.println("Sincronismo - Hora - Retorno SUCESSO");
			sincAtual ++;
			ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
	 		System.out.println(" Retorno Sincronismo Configuracao: " + sincConfiguracao);
	 		if (sincConfiguracao == 10){
	 			// Timestamps for all five files are saved together and only after every selected
	 			// step returned 10, so a run that stops early saves none of them.
	 			salvarTempoArquivo(null, TipoArquivo.TEMPO_CONDOMINIO, TipoArquivo.TEMPO_CONFIG, TipoArquivo.TEMPO_FERIADO, TipoArquivo.TEMPO_REDE, TipoArquivo.TEMPO_STATUSSM);
	 			// Forces the progress display to full, whatever sincAtual reached.
	 			ObjetosGlobais.setMensagem("" + qtdTotal, qtdTotal);
	 			
	 		}
	 		return sincConfiguracao;
	 	}else{
	 		return configuracao.getRetorno();
	 	}       
    }

	/**
	 * Devices are numbered 1 to getIdDispositivo. After the first code other than 10 the loop
	 * keeps counting but sends no more requests, and the device timestamp is saved only when every
	 * device returned 10.
	 */
	private int executaSincronismoDispositivos(ConexaoEntity conexao){
		System.out.println("Entrou Sincronismo Dispositivos");
    	
    	int sincDispositivos = 10;	
	 	if (ObjetosGlobais.isConectado(conexao)&&sincDispositivos==10&&!ObjetosGlobais.isCancelarOperacao()){
	 		System.out.println("Sincronismo - Dispositivos ");
	 		if (ObjetosGlobais.getConexao(conexao).getInfoSistema()!=null){
	 			ObjetosGlobais.setMensagem("0", ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdDispositivo().intValue());
	 			if (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdDispositivo() > 0){
	 				// Progress is shown as "1" only when at least one device exists.
	 				ObjetosGlobais.setMensagem("1", ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdDispositivo().intValue());
	 				for (long d = 1; d <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdDispositivo(); d++){
	 		     		if (sincDispositivos == 10){
	 		     			sincDispositivos = buscarDadosDispositivo(conexao, d);
	 				 	}
	 		        }
	 			}
	 			if (sincDispositivos == 10){
	 				ObjetosGlobais.setMensagem("" + qtdTotal, qtdTotal);
	 				salvarTempoArquivo(null, TipoArquivo.TEMPO_DISPOSITIVO);
	 			}
	 			return sincDispositivos; 
	 		}else{
	 			return 11;
	 		}
	 		 
	 	}else{
	 	    return 11;
	    }
    }

   
	/**
	 * Each user type is read in two passes: first the IDs in the local active list (flag true),
	 * then every ID above the last one recorded in getInfoSistemaSGA up to the device's highest
	 * (flag false). The total is new IDs plus list size, e.g. device 50, recorded 40, 5 active
	 * gives 10 + 5 = 15.
	 */
	private int executaSincronismoUsuarios(ConexaoEntity conexao, boolean sincronizarUsuario, boolean sincronizarUsuarioVisitante){
		System.out.println("Entrou Sincronismo Usuarios");
    	
    	int sincUsuarios = 10;
    	sincAtual= 0;
    	qtdTotal = 0;
    	List<Long> listaUsuariosAtivos = new ArrayList<Long>();
    	List<Long> listaVisitantesAtivos = new ArrayList<Long>();
    	if (sincronizarUsuario){
    		if (ObjetosGlobais.getConexao(conexao).getInfoSistema()!=null&&ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()!=null){
    			if (ObjetosGlobais.getConexao(conexao).getInfoSistemaAtivoSGA().getIdUsuario() > 0 ){
    				listaUsuariosAtivos = getUsuarioService().buscarListaID(BancoDeDadosEnum.TABELA_USUARIOS, ObjetosGlobais.getConexao(conexao).getCondominio(), 1L, ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario(), 0, false, true, true);
    				qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario().intValue() -
    		    			   	 ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdUsuario().intValue() +
    		    			   	 listaUsuariosAtivos.size();
					
    			}else{
    				qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario().intValue() -
    						    ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdUsuario().intValue();	
    			}
   		
    		}else{
    			qtdTotal += 0;
    		}    		
    	}
    	if (sincronizarUsuarioVisitante){
	    	if (ObjetosGlobais.getConexao(conexao).getInfoSistema()!=null&&ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante()!=null){
	    		if (ObjetosGlobais.getConexao(conexao).getInfoSistemaAtivoSGA().getIdUsuarioVisitante() > 0 ){
	    			// The visitor list is queried in the range offset by INICIO_ID_VISITANTE.
	    			listaVisitantesAtivos = getUsuarioService().buscarListaID(BancoDeDadosEnum.TABELA_USUARIOS, ObjetosGlobais.getConexao(conexao).getCondominio(), ObjetosGlobais.INICIO_ID_VISITANTE, ObjetosGlobais.INICIO_ID_VISITANTE+ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante(), 0, false, true, true);
	    			qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante().intValue() -
	    		    			   	 ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdUsuarioVisitante().intValue() +
	    				   	 listaVisitantesAtivos.size();
					
	    		}else{
	    			qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante().intValue() -
	    					    ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdUsuarioVisitante().intValue();	
	    		}
   		
	    	}else{
	    		qtdTotal += 0;
	    	}
    	}
    	ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
    	if (qtdTotal>0){
    		// With work pending this shows one extra unit on both sides, e.g. 15 becomes 1 of 16.
    		ObjetosGlobais.setMensagem("" + (sincAtual+1), qtdTotal+1);
    	}
    	System.out.println("Sincronismo - Usuarios  - Total :" + qtdTotal);
    	if (sincronizarUsuario){
		 	if (ObjetosGlobais.isConectado(conexao)&&sincUsuarios==10&&!ObjetosGlobais.isCancelarOperacao()){
		 		System.out.println("Sincronismo - Usuarios ");
		 		
		 		if (ObjetosGlobais.getConexao(conexao).getInfoSistema()!=null){
		 			if (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario() > 0 ){
		 				if (ObjetosGlobais.getConexao(conexao).getInfoSistemaAtivoSGA().getIdUsuario() > 0 ){
		 					for (long u : listaUsuariosAtivos){
		 						if (sincUsuarios == 10){
		 			     			sincUsuarios = buscarDadosUsuario(conexao, u, true);
		 			     			if (sincUsuarios!=10){
		 			     				return sincUsuarios;
		 			     			}
		 			     			sincAtual ++;
		 			     			ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
		 					 	}else{
		 					 		return 11;
		 					    }  
		 					}
		 					ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
		 				}
	
		 				if (ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdUsuario() < ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario() ){
			 				for (long u = ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdUsuario() + 1; u <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario(); u++){
								if (sincUsuarios == 10){
					     			sincUsuarios = buscarDadosUsuario(conexao, u, false);
					     			if (sincUsuarios!=10){
					     				return sincUsuarios;
					     			}
					     			sincAtual ++;
					     			ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
							 	}else{
							 		return 11;
							    }  
			 				}
		 				}
		
		 			}
		 		}else{
		 			sincUsuarios = 11;
		 		}
		 	}else{
		 		sincUsuarios =  11;
		 	}
		 	System.out.println("Sincronismo -  Finalização Usuarios - Sucesso : " + (sincUsuarios==10));
		 	if (sincUsuarios == 10){
		 		Date dataUsuario = getData();
		 		// A saved timestamp never moves backwards: if the clock is earlier than the stored
		 		// time, the stored time is kept.
		 		if (dataUsuario.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuario())<0){
		 			dataUsuario = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuario(); 
		 		}
		 		salvarTempoArquivo(null, dataUsuario,  TipoArquivo.TEMPO_USUARIO);
		 	}
    	}

		if (sincronizarUsuarioVisitante){
		 	// Visitors are read only if the user pass left the code at 10 or was not requested.
		 	if (ObjetosGlobais.isConectado(conexao)&&sincUsuarios==10&&!ObjetosGlobais.isCancelarOperacao()){
		 		System.out.println("Sincronismo - Usuarios Visitantes ");
		 		if (ObjetosGlobais.getConexao(conexao).getInfoSistema()!=null){
		 			ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
		 			if (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante() > 0 ){
		 				if (ObjetosGlobais.getConexao(conexao).getInfoSistemaAtivoSGA().getIdUsuarioVisitante() > 0 ){
	
		 					for (long u : listaVisitantesAtivos){
		 						if (sincUsuarios == 10){
		 			     			sincUsuarios = buscarDadosUsuarioVisitante(conexao, u, true);
		 			     			if (sincUsuarios!=10){
		 			     				return sincUsuarios;
		 			     			}
		 			     			sincAtual ++;
		 			     			ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
		 					 	}else{
		 					 		return 11;
		 					    }  
		 					}
		 					ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
		 				}

		 				if (ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdUsuarioVisitante() < ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante() ){
			 				for (long u = ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdUsuarioVisitante() + 1; u <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante(); u++){
								if (sincUsuarios == 10){
					     			// The loop counts in relative numbers starting after the last
					     			// recorded visitor; INICIO_ID_VISITANTE is added to get the ID
					     			// sent to the device.
					     			sincUsuarios = buscarDadosUsuarioVisitante(conexao, ObjetosGlobais.INICIO_ID_VISITANTE+u, false);
					     			if (sincUsuarios!=10){
					     				return sincUsuarios;
					     			}
					     			sincAtual ++;
					     			ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
							 	}else{
							 		return 11;
							    }  
			 				}
		 				}
		
		 			}
		 		}else{
		 			sincUsuarios = 11;
		 		}
		 	}else{
		 		sincUsuarios = 11;
		 	}
		 	if (sincUsuarios == 10){
		 		Date dataVisitante= getData();
		 		if (dataVisitante.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuarioVisitante())<0){
		 			dataVisitante = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuarioVisitante(); 
		 		}
		 		salvarTempoArquivo(null, dataVisitante,  TipoArquivo.TEMPO_USUARIO_VISITANTE);
		 	}
 		}
    	// On success, timestamps for types that were not requested are saved too, with the same
    	// never-earlier rule, so both user files always end the run with a timestamp.
    	if (sincUsuarios == 10){
    		// Forces the progress display to full, whatever sincAtual reached.
    		sincAtual = qtdTotal;
    		ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
    		if (!sincronizarUsuario){
    			Date dataUsuario = getData();
    	 		if (dataUsuario.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuario())<0){
    	 			dataUsuario = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuario(); 
    	 		}
    	 		salvarTempoArquivo(null, dataUsuario,  TipoArquivo.TEMPO_USUARIO);
    		}
    		if (!sincronizarUsuarioVisitante){
    			Date dataVisitante = getData();
		 		if (dataVisitante.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuarioVisitante())<0){
		 			dataVisitante = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuarioVisitante(); 
		 		}
		 		salvarTempoArquivo(null, dataVisitante,  TipoArquivo.TEMPO_USUARIO_VISITANTE);
    		}
    	}
		return sincUsuarios;
		
    }

    /**
     * Syncs residents first, then visitors. Returns 10 when every requested stage finished. Any
     * fetch result other than 10 or 13 is returned as is. 11 means not connected, cancelled, no
     * system info, or an earlier stage did not end with 10.
     */
    private int executaSincronismoUsuariosOtimizado(ConexaoEntity conexao, boolean sincronizarUsuario, boolean sincronizarUsuarioVisitante)
    {
        int sincUsuarios = 10;
        System.out.println("Entrou Sincronismo Usuarios");
        sincAtual = 0;
        qtdTotal = 0;
        if(sincronizarUsuario)
        {
            // A missing system info or id adds nothing to the total. The sync loop still unboxes
            // getIdUsuario, so this null check covers only the count.
            if(ObjetosGlobais.getConexao(conexao).getInfoSistema() == null || ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario() == null)
                qtdTotal += 0;
            else
                qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario();
        }
        if(sincronizarUsuarioVisitante)
        {
            if(ObjetosGlobais.getConexao(conexao).getInfoSistema() == null || ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante() == null)
                qtdTotal += 0;
            else
                qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante();
        }

        ObjetosGlobais.setMensagem(sincAtual+"",qtdTotal);
        // When there is work, a second message follows the zero one with both values shifted by
        // one. For example, a total of 40 shows "0"/40 and then "1"/41.
        if(qtdTotal>0)
            ObjetosGlobais.setMensagem((sincAtual+1)+"",qtdTotal+1);

        System.out.println("Sincronismo - Usuarios  - Total :"+qtdTotal);

        // Execucao do Sincronismo de Usuários - Importante -> o usuario visitante inicia somente depois do usuario morador
        if (sincronizarUsuario) {
            // Because sincUsuarios starts at 10, this stage runs unless there is no connection or
            // a cancel was requested.
            if (ObjetosGlobais.isConectado(conexao) && sincUsuarios == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Sincronismo - Usuarios ");

                if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null) {
                    if (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario() > 0) {

                        long i=1;

                        while (i <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()) {
                            if (sincUsuarios != 10)
                                return 11;
                            UsuarioEntity usuario = new UsuarioEntity();

                            // Executando somente o comando select
                            usuario =  buscarDadosUsuarioOtimizado(conexao, i, false);

                            // 10 means go on, 13 ends the scan early as a success, and any other
                            // value aborts the whole method with no time saved.
                            sincUsuarios = usuario.getRetorno();
                            if (sincUsuarios != 10 && sincUsuarios!=13)
                                return sincUsuarios;
                            if(sincUsuarios== 13){
                                sincUsuarios=10;
                                // On 13, progress jumps to the highest resident id, so the visitor
                                // count continues from there.
                                sincAtual = (int)ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario().longValue();
                                ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                break;
                            }else {
                                // The fetch may return a later id than requested. In that case
                                // progress skips the gap and the scan resumes after the returned
                                // id. With i = 5 and a returned id of 8, progress grows by 3 and
                                // the next request is 9.
                                if(i==usuario.getId()){
                                    sincAtual = (sincAtual + 1);
                                    ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                    i++;
                                }else{
                                    sincAtual = sincAtual + (int) (usuario.getId() - i);
                                    ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                    i = usuario.getId() + 1;
                                }
                            }
                        }


                        // Validar alteracao
                        if (ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdUsuario() < ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()) {
                            sincUsuarios = buscarDadosUsuario(conexao,(long) ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario(),true);
                        }
                        ObjetosGlobais.setMensagem(sincAtual+"",qtdTotal);
                    }
                } else {
                    sincUsuarios = 11;
                }
            } else {
                sincUsuarios = 11;
            }
            System.out.println("Sincronismo -  Finalização Usuarios - Sucesso : "+(sincUsuarios==10));
            if(sincUsuarios==10){
                Date dataUsuario = getData();
                // The saved time is the later of now and the stored time, so it never moves
                // backwards.
                if(dataUsuario.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuario())<0){
                    dataUsuario = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuario();
                }
                salvarTempoArquivo(null, dataUsuario, TipoArquivo.TEMPO_USUARIO);
            }
        }

        // Execucao do Sincronismo de Usuários Visitantes - Importante -> o usuario visitante inicia somente depois do usuario morador
        if (sincronizarUsuarioVisitante) {
            // Visitors start only if the resident stage left the status at 10. When residents were
            // not requested, the status is still the initial 10.
            if (ObjetosGlobais.isConectado(conexao) && sincUsuarios == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Sincronismo - Usuarios Visitantes ");

                if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null) {

                    ObjetosGlobais.setMensagem(sincAtual+"",qtdTotal);
                    if (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante() > 0) {

                        long i=1;

                        while (i <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante()) {
                            if (sincUsuarios != 10)
                                return 11;

                            UsuarioEntity usuario = new UsuarioEntity();

                            // Executando somente o comando select
                            usuario =  buscarDadosUsuarioVisitanteOtimizado(conexao, ObjetosGlobais.INICIO_ID_VISITANTE + i);

                            sincUsuarios = usuario.getRetorno();
                            if (sincUsuarios != 10 && sincUsuarios!=13)
                                return sincUsuarios;
                            if(sincUsuarios== 13){
                                sincUsuarios=10;
                                sincAtual = qtdTotal;
                                ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                break;
                            }else {
                                // The returned id is converted back to a relative index before it
                                // is compared with i or used to resume.
                                if (i == usuario.getId() - ObjetosGlobais.INICIO_ID_VISITANTE) {
                                    sincAtual = (sincAtual + 1);
                                    ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                    i++;
                                } else {
                                    sincAtual = sincAtual + (int) (usuario.getId() - ObjetosGlobais.INICIO_ID_VISITANTE) - (int) i;
                                    ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                    i = usuario.getId() - ObjetosGlobais.INICIO_ID_VISITANTE + 1;
                                }
                            }
                            ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                        }


                        // Validar alteracao
                        if (ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdUsuarioVisitante() < ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante()) {
                            sincUsuarios = buscarDadosUsuarioVisitante(conexao, ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante()+ ObjetosGlobais.INICIO_ID_VISITANTE,true);
                        }
                        ObjetosGlobais.setMensagem(sincAtual+"",qtdTotal);

                    }

                } else {
                    sincUsuarios = 11;
                }
            } else {
                sincUsuarios = 11;
            }

            if(sincUsuarios==10){
                Date dataVisitante = getData();
                if(dataVisitante.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuarioVisitante())<0){
                    dataVisitante = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuarioVisitante();
                }
                salvarTempoArquivo(null, dataVisitante, TipoArquivo.TEMPO_USUARIO_VISITANTE);
            }
        }

        // Finalização
        if(sincUsuarios ==10){
            // On overall success, progress is forced to the total. The time of any category that
            // was not requested is also advanced, to the later of now and its stored value.
            sincAtual = qtdTotal;
            ObjetosGlobais.setMensagem(sincAtual+"",qtdTotal);
            if(!sincronizarUsuario) {
                Date dataUsuario = getData();
                if (dataUsuario.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuario()) < 0) {
                    dataUsuario = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuario();
                }
                salvarTempoArquivo(null, dataUsuario, TipoArquivo.TEMPO_USUARIO);

            }
            if(!sincronizarUsuarioVisitante) {
                Date dataVisitante = getData();
                if (dataVisitante.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuarioVisitante()) < 0) {
                    dataVisitante = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuarioVisitante();
                }
                salvarTempoArquivo(null, dataVisitante, TipoArquivo.TEMPO_USUARIO_VISITANTE);
            }
        }

        return sincUsuarios;
    }

    /**
     * Same pattern for key fobs. Fobs already marked active are re-fetched, then ids above the
     * last synced one are fetched. Returns 10 on success and 11 when a stage could not run, as in
     * the user method. Any other fetch result is returned as is.
     */
    private int executaSincronismoChaveiros(ConexaoEntity conexao, boolean sincronizarChaveiro, boolean sincronizarChaveiroVisitante)
    {
        int sincChaveiros = 10;
        System.out.println("Entrou Sincronismo Chaveiros");
        sincAtual = 0;
        qtdTotal = 0;

        List<Long> listaChaveirosAtivos = new ArrayList<>();
        List<Long> listaChaveirosVisitantesAtivos = new ArrayList<>();

        if(sincronizarChaveiro)
        {
            if(ObjetosGlobais.getConexao(conexao).getInfoSistema() == null || ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro() == null)
                qtdTotal += 0;
            else
            {
                // The active list is loaded once here and reused by the sync loop, so the count
                // and the loop iterations match. When the active id is not above 0, the list stays
                // empty.
                if (ObjetosGlobais.getConexao(conexao).getInfoSistemaAtivoSGA().getIdChaveiro() > 0)
                {
                    listaChaveirosAtivos = getChaveiroService().buscarListaID(BancoDeDadosEnum.TABELA_CHAVEIROS_TAG, ObjetosGlobais.getConexao(conexao).getCondominio(),
                            1L,
                            (long) ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro(),
                            0, false, true, true);
                    // Total = new ids + active ones. For example, system id 120, SGA id 100 and 5
                    // active fobs give 25.
                    qtdTotal += (int)(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro()-ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdChaveiro()) + listaChaveirosAtivos.size();

                }
                else
                {
                    qtdTotal += (int)(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro()-ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdChaveiro());
                }
            }
        }
        if(sincronizarChaveiroVisitante)
        {
            if(ObjetosGlobais.getConexao(conexao).getInfoSistema() == null || ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante() == null)
                qtdTotal += 0;
            else
            {
                if (ObjetosGlobais.getConexao(conexao).getInfoSistemaAtivoSGA().getIdChaveiroVisitante() > 0)
                {
                    // The visitor range is queried in absolute ids, from INICIO_ID_VISITANTE to
                    // INICIO_ID_VISITANTE + last visitor id.
                    listaChaveirosVisitantesAtivos = getChaveiroService().buscarListaID(BancoDeDadosEnum.TABELA_CHAVEIROS_TAG, ObjetosGlobais.getConexao(conexao).getCondominio(),
                            ObjetosGlobais.INICIO_ID_VISITANTE,
                            ObjetosGlobais.INICIO_ID_VISITANTE+ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante(),
                            0, false, true, true);
                    qtdTotal += (int)(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante()-ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdChaveiroVisitante()) + listaChaveirosVisitantesAtivos.size();
                }
                else
                {
                    qtdTotal += (int)(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante()-ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdChaveiroVisitante());
                }
            }
        }

        ObjetosGlobais.setMensagem(sincAtual+"",qtdTotal);
        if(qtdTotal>0)
            ObjetosGlobais.setMensagem((sincAtual+1)+"",qtdTotal+1);

        System.out.println("Sincronismo - Chaveiros  - Total :"+qtdTotal);

        // Execucao do Sincronismo de Chaveiros - Importante -> o chaveiro visitante inicia somente depois do chaveiro morador
        if (sincronizarChaveiro) {
            if (ObjetosGlobais.isConectado(conexao) && sincChaveiros == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Sincronismo - Chaveiros ");

                if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null) {
                    if (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro() > 0) {

                        // Correção Chaveiros ativos
                        if (ObjetosGlobais.getConexao(conexao).getInfoSistemaAtivoSGA().getIdChaveiro() > 0) {

                            // Active fobs are fetched with the flag true, unlike new ones. Any
                            // result other than 10 stops the method and returns that result.
                            for (long i : listaChaveirosAtivos){
                                if (sincChaveiros != 10)
                                    return 11;
                                sincChaveiros = buscarDadosChaveiroTAG(conexao, i, true);
                                if (sincChaveiros != 10)
                                    return sincChaveiros;

                                sincAtual++;
                                ObjetosGlobais.setMensagem(sincAtual+"",qtdTotal);
                            }
                            ObjetosGlobais.setMensagem(sincAtual+"",qtdTotal);
                        }

                        // Chaveiros novos, acima do ultimo id ja sincronizado
                        if (ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdChaveiro() < ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro())
                        {
                            // Only ids after the last SGA one are fetched, inclusive of the
                            // system's last id. For example, SGA 100 and system 103 fetch 101, 102
                            // and 103.
                            for (long i=ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdChaveiro()+1; i<= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro();i++)
                            {
                                if (sincChaveiros != 10)
                                    return 11;

                                sincChaveiros = buscarDadosChaveiroTAG(conexao, i, false);
                                if (sincChaveiros != 10)
                                    return sincChaveiros;

                                sincAtual++;
                                ObjetosGlobais.setMensagem(sincAtual+"",qtdTotal);
                            }
                        }
                    }
                } else {
                    sincChaveiros = 11;
                }
            } else {
                sincChaveiros = 11;
            }
            System.out.println("Sincronismo -  Finalização Chaveiros - Sucesso : "+(sincChaveiros==10));
            if(sincChaveiros==10)
            {
                Date dataRecurso = getData();
                // The saved time is the later of now and the stored fob time.
                if(dataRecurso.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAG())<0){
                    dataRecurso = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAG();
                }
                salvarTempoArquivo(null, dataRecurso, TipoArquivo.TEMPO_CHAVEIRO_TAG);
            }
        }

        // Execucao do Sincronismo de Chaveiros Visitantes - Importante -> o chaveiro visitante inicia somente depois do chaveiro morador
        if (sincronizarChaveiroVisitante) {
            // Visitor fobs run only if the resident fob stage left the status at 10.
            if (ObjetosGlobais.isConectado(conexao) && sincChaveiros == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Sincronismo - Chaveiros Visitantes ");

                if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null) {

                    ObjetosGlobais.setMensagem(sincAtual+"",qtdTotal);
                    if (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante() > 0) {

                        // Correção Visitantes ativos
                        if (ObjetosGlobais.getConexao(conexao).getInfoSistemaAtivoSGA().getIdChaveiroVisitante() > 0) {
                            for (long i : listaChaveirosVisitantesAtivos){
                                if (sincChaveiros != 10)
                                    return 11;
                                sincChaveiros = buscarDadosChaveiroTAGVisitante(conexao, i, true);
                                if (sincChaveiros != 10)
                                    return sincChaveiros;

                                sincAtual++;
                                ObjetosGlobais.setMensagem(sincAtual+"",qtdTotal);
                            }
                            ObjetosGlobais.setMensagem(sincAtual+"",qtdTotal);
                        }

                        // Chaveiros visitantes novos, acima do ultimo id ja sincronizado
                        if (ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdChaveiroVisitante() < ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante()) {
                            for (long i=ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdChaveiroVisitante()+1; i<= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante();i++){
                                if (sincChaveiros != 10)
                                    return 11;
                                // Loop bounds are relative visitor ids. The offset is added only
                                // for the fetch. The active list above already holds absolute ids.
                                sincChaveiros = buscarDadosChaveiroTAGVisitante(conexao, ObjetosGlobais.INICIO_ID_VISITANTE+i,false);
                                if (sincChaveiros != 10)
                                    return sincChaveiros;

                                sincAtual++;
                                ObjetosGlobais.setMensagem(sincAtual+"",qtdTotal);
                            }
                        }
                    }
                } else {
                    sincChaveiros = 11;
                }
            } else {
                sincChaveiros = 11;
            }

            if(sincChaveiros==10)
            {
                Date dataRecursoVisitante = getData();
                if(dataRecursoVisitante.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAGVisitante())<0){
                    dataRecursoVisitante = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAGVisitante();
                }
                salvarTempoArquivo(null, dataRecursoVisitante, TipoArquivo.TEMPO_CHAVEIRO_TAG_VISITANTE);
            }
        }

        // Finalização Chaveiros normais ou visitantes
        if(sincChaveiros ==10)
        {
            // As with users, a fob category that was not requested still has its time advanced
            // when the run succeeds.
            sincAtual = qtdTotal;
            ObjetosGlobais.setMensagem(sincAtual+"",qtdTotal);
            if(!sincronizarChaveiro)
            {
                Date dataRecurso = getData();
                if(dataRecurso.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAG())<0){
                    dataRecurso = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAG();
                }
                salvarTempoArquivo(null, dataRecurso, TipoArquivo.TEMPO_CHAVEIRO_TAG);
            }
            if(!sincronizarChaveiroVisitante)
            {
                Date dataRecursoVisitante = getData();
                if(dataRecursoVisitante.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAGVisitante())<0){
                    dataRecursoVisitante = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAGVisitante();
                }
                salvarTempoArquivo(null, dataRecursoVisitante, TipoArquivo.TEMPO_CHAVEIRO_TAG_VISITANTE);
            }
        }

        return sincChaveiros;
    }

    /**
     * Sincronização de Chaveiros do Equipamento para Aplicação.
     *
     * @param sincronizarChaveiro boolean <b>true</b> Sincronizar Chaveiros
     * permanentes <b>false</b> Não sincronizar Chaveiros permanentes
     * @param sincronizarChaveiroVisitante boolean <b>true</b> Sincronizar
     * Chaveiros visitantes <b>false</b> Não sincronizar Chaveiros visitantes
     * @return int Código indicativo de sincronização efetuada ou não: 10
     * Sincronização concluída, 11 Sincronização interrompida, outros valores
     * Código de erro retornado pelo Equipamento envolvido
     */
    private int executaSincronismoChaveirosOtimizado(ConexaoEntity conexao, boolean sincronizarChaveiro,
                                                     boolean sincronizarChaveiroVisitante) {
        // The permanent stage runs first and the visitor stage second. Both share sincChaveiros,
        // so the visitor stage is skipped (result 11) unless the permanent stage ended with 10 or
        // was not requested.
        System.out.println("Entrou Sincronismo Chaveiros");

        // 10 means success and 11 means interrupted. A device error code is returned at once. Code
        // 13 from a fetch is accepted as the end of a range.
        int sincChaveiros = 10;
        sincAtual = 0;
        qtdTotal = 0;

        if (sincronizarChaveiro) {
            // Sincronização Permanente
            if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null &&
                    ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro() != null) {
                // The total is the highest permanent ID reported by the device, so progress counts
                // ID slots, not existing records.
                qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro();
            } else {
                qtdTotal += 0;
            }
        }

        if (sincronizarChaveiroVisitante) {
            // Sincronização Visitante
            if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null &&
                    ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante() != null) {
                qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante();
            } else {
                qtdTotal += 0;
            }
        }

        ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
        // Shows one more than processed against one more than the total, so the bar never looks
        // full while work is still going. For example, qtdTotal 50 shows "1" of 51.
        if (qtdTotal > 0) {
            // Evitar Barra Cheia enquanto está processando
            ObjetosGlobais.setMensagem("" + (sincAtual + 1), qtdTotal + 1);
        }

        System.out.println("Sincronismo - Chaveiros  - Total :" + qtdTotal);

        // Sincronização Chaveiro Permanente
        if (sincronizarChaveiro) {

            // isConectado indica se há conexão; isCancelarOperacao indica se a operação foi cancelada
            if (ObjetosGlobais.isConectado(conexao) && sincChaveiros == 10
                    && !ObjetosGlobais.isCancelarOperacao()) {

                System.out.println("Sincronismo - Chaveiros ");

                if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null) {

                    // Buscar todos os Chaveiros do Equipamento
                    if (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro() > 0) {
                        // IDs are walked from 1 up to the device maximum. The bound is re-read
                        // from getInfoSistema on every pass.
                        long i = 1;
                        while (i <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro()) {
                            // Any non-10 result already returns inside the loop, so this check
                            // only matters if sincChaveiros is changed elsewhere in the loop.
                            if (sincChaveiros == 10) {
                                ChaveiroTAGEntity item = buscarDadosChaveiroTAGOtimizado(conexao, i, false);
                                sincChaveiros = item.getRetorno();
                                if (sincChaveiros == 10 ||
                                        sincChaveiros == 13
                                ) {
                                    // 13 ends the scan as a success. Progress jumps to the
                                    // permanent maximum, and the post-loop check below still runs
                                    // after the break.
                                    if (sincChaveiros == 13) {
                                        sincChaveiros = 10;
                                        sincAtual = ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro()
                                                .intValue();
                                        // Quantidade Processada  / Quantidade Total
                                        ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
                                        break;
                                    }
                                    // The fetch can return a record with a higher ID than
                                    // requested. Only an exact match advances by one.
                                    if (i == item.getId()) {
                                        // Registro Permanente encontrado na sequência
                                        sincAtual++;
                                        ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);

                                        i++;
                                    } else {
                                        // Alguns registros Permanentes não foram encontrados
                                        sincAtual += item.getId() - i;
                                        ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);

                                        i = item.getId() + 1;
                                    }
                                    // Quantidade Processada  / Quantidade Total
                                    ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
                                } else {
                                    // Erro retornado pelo Equipamento ao buscar Dados Chaveiros Permanentes
                                    return sincChaveiros;
                                }
                            } else {
                                // Sincronização interrompida
                                return 11;
                            }
                        }

                        // Garantir que estamos com todos os Chaveiros
                        if (ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdChaveiro() <
                                ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro()) {
                            // Runs when the SGA side still holds a lower maximum than the device.
                            // Its result replaces sincChaveiros, so anything but 10 here prevents
                            // the time save below and blocks the visitor stage.
                            sincChaveiros = buscarDadosChaveiroTAG(conexao,
                                    ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro(), true);
                        }

                        // Quantidade Processada  / Quantidade Total
                        ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);

                    }
                } else {
                    // Sincronização interrompida
                    sincChaveiros = 11;
                }
            } else {
                // Sincronização interrompida
                sincChaveiros = 11;
            }

            // The time is saved only after a fully successful permanent stage.
            System.out.println("Sincronismo -  Finalização Chaveiros - Sucesso : " + (sincChaveiros == 10));
            if (sincChaveiros == 10) {
                Date dataRecurso = getData();
                // Keeps the later of the current time and the stored file time, so the saved time
                // never moves backwards. Date.compareTo throws on null, so the stored time must be
                // set.
                if (dataRecurso.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAG()) < 0) {
                    dataRecurso = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAG();
                }
                // Salva o tempo do Arquivo de configuração de Chaveiros do Equipamento
                salvarTempoArquivo(null, dataRecurso, TipoArquivo.TEMPO_CHAVEIRO_TAG);
            }
        }


        // Sincronização Chaveiros Visitantes
        if (sincronizarChaveiroVisitante) {

            // isConectado indica se há conexão; isCancelarOperacao indica se a operação foi cancelada
            if (ObjetosGlobais.isConectado(conexao) && sincChaveiros == 10
                    && !ObjetosGlobais.isCancelarOperacao()) {

                // Same walk as the permanent stage. Here i is relative and INICIO_ID_VISITANTE is
                // added for each fetch.
                System.out.println("Sincronismo - Chaveiros Visitantes ");

                // Re-posts the progress left by the permanent stage before the visitor IDs start
                // adding to it.
                if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null) {

                    // Quantidade Processada  / Quantidade Total
                    ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);

                    // Buscar todos os Chaveiros do Equipamento
                    if (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante() > 0) {
                        long i = 1;
                        while (i <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante()) {
                            if (sincChaveiros == 10) {
                                // The absolute visitor ID is the offset plus i. For example,
                                // offset 1000 and i = 5 request ID 1005.
                                ChaveiroTAGEntity item = buscarDadosChaveiroTAGVisitanteOtimizado(conexao,
                                        ObjetosGlobais.INICIO_ID_VISITANTE + i);
                                sincChaveiros = item.getRetorno();
                                if (sincChaveiros == 10 ||
                                        sincChaveiros == 13
                                ) {
                                    if (sincChaveiros == 13) {
                                        sincChaveiros = 10;
                                        // Unlike the permanent branch, 13 here sets progress to
                                        // the overall total, because the visitor stage is the last
                                        // one.
                                        sincAtual = qtdTotal;
                                        // Quantidade Processada  / Quantidade Total
                                        ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
                                        break;
                                    }
                                    // Returned IDs are absolute. Subtracting the offset puts them
                                    // back on the same scale as i.
                                    if (i == item.getId() - ObjetosGlobais.INICIO_ID_VISITANTE) {
                                        // Registro Visitante encontrado na sequência
                                        sincAtual++;
                                        // Quantidade Processada  / Quantidade Total
                                        ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);

                                        i++;
                                    } else {
                                        // Alguns registros Visitantes não foram encontrados
                                        sincAtual += (int) (item.getId() - ObjetosGlobais.INICIO_ID_VISITANTE - i);
                                        // Quantidade Processada  / Quantidade Total
                                        ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);

                                        i = item.getId() - ObjetosGlobais.INICIO_ID_VISITANTE + 1;
                                    }
                                    // Quantidade Processada  / Quantidade Total
                                    ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
                                } else {
                                    // Erro retornado pelo Equipamento ao buscar Dados dos Chaveiros Visitantes
                                    return sincChaveiros;
                                }
                            } else {
                                // Sincronização interrompida
                                return 11;
                            }
                        }

                        // Garantir que estamos com todos os Chaveiros Visitantes
                        if (ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdChaveiroVisitante() <
                                ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante()) {
                            // The target is the absolute ID of the last visitor slot on the
                            // device. The result replaces sincChaveiros in the same way as the
                            // permanent check.
                            sincChaveiros = buscarDadosChaveiroTAGVisitante(conexao, ObjetosGlobais.INICIO_ID_VISITANTE +
                                    ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante(), true);
                        }

                        // Quantidade Processada  / Quantidade Total
                        ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);

                    }
                } else {
                    // Sincronização interrompida
                    sincChaveiros = 11;
                }
            } else {
                // Sincronização interrompida
                sincChaveiros = 11;
            }

            // The visitor time is saved only when both stages that ran ended with 10.
            if (sincChaveiros == 10) {

                Date dataRecursoVisitante = getData();
                if (dataRecursoVisitante.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo()
                        .getChaveiroTAGVisitante()) < 0) {
                    dataRecursoVisitante = ObjetosGlobais.getConexao(conexao).getTemposArquivo()
                            .getChaveiroTAGVisitante();
                }

                // Salva o tempo do Arquivo de configuração de Chaveiros Visitantes do Equipamento
                salvarTempoArquivo(null, dataRecursoVisitante, TipoArquivo.TEMPO_CHAVEIRO_TAG_VISITANTE);
            }
        }

        // On overall success the bar is forced to full. Categories that were not requested also
        // get their time saved, so they count as up to date.
        if (sincChaveiros == 10) {
            sincAtual = qtdTotal;
            // Quantidade Processada  / Quantidade Total
            ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);

            if (!sincronizarChaveiro) {
                Date dataRecurso = getData();
                if (dataRecurso.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAG()) < 0) {
                    dataRecurso = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getChaveiroTAG();
                }
                // Salva o tempo do Arquivo de configuração de Chaveiros do Equipamento
                salvarTempoArquivo(null, dataRecurso, TipoArquivo.TEMPO_CHAVEIRO_TAG);
            }

            if (!sincronizarChaveiroVisitante) {
                Date dataRecursoVisitante = getData();
                if (dataRecursoVisitante.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo()
                        .getChaveiroTAGVisitante()) < 0) {
                    dataRecursoVisitante = ObjetosGlobais.getConexao(conexao).getTemposArquivo()
                            .getChaveiroTAGVisitante();
                }

                // Salva o tempo do Arquivo de configuração de Chaveiros Visitantes do Equipamento
                salvarTempoArquivo(null, dataRecursoVisitante, TipoArquivo.TEMPO_CHAVEIRO_TAG_VISITANTE);
            }
        }

        // Returns 10, 11, or the device code that stopped the work.
        return sincChaveiros;
    }

    /**
     * Sincronização de Controles Remotos do Equipamento para Aplicação
     *
     * @param sincronizarControle boolean <b>true</b> Sincronizar Controle Remoto
     * permanente <b>false</b> Não sincronizar Controle Remoto permanentes
     * @param sincronizarControleVisitante boolean <b>true</b> Sincronizar
     * Controles Remotos visitantes <b>false</b> Não sincronizar Controles
     * Remotos visitantes
     * @return int Código indicativo de sincronização efetuada ou não: 10
     * Sincronização concluída, 11 Sincronização interrompida, outros valores
     * Código de erro retornado pelo Equipamento envolvido
     */
    private int executaSincronismoControles(ConexaoEntity conexao, boolean sincronizarControle,
                                            boolean sincronizarControleVisitante) {
        // Same flow as the keychain sync. Each stage first re-fetches the records the SGA lists as
        // active, then fetches the IDs the device has above the SGA maximum.
        System.out.println("Entrou Sincronismo Controles");

        // 10 means success and 11 means interrupted. Any other value is a device error code,
        // returned at once.
        int sincControles = 10;
        sincAtual = 0;
        qtdTotal = 0;

        // Listas de IDs dos Controles e Visitantes ativos a sincronizar
        List<Long> listaAtivos = new ArrayList<>();
        // Both lists start empty, so the re-fetch loops do nothing unless the SGA reports active
        // records.
        List<Long> listaVisitantesAtivos = new ArrayList<>();

        if (sincronizarControle) {
            // Sincronização Permanente
            if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null &&
                    ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle() != null) {
                // With active records present, these are queried by ID from 1 to the device
                // maximum.
                if (ObjetosGlobais.getConexao(conexao).getInfoSistemaAtivoSGA().getIdControle() > 0) {
                    // Buscar todos os Controles Ativos e seus IDs
                    listaAtivos = getControleService().buscarListaID(BancoDeDadosEnum.TABELA_CONTROLES_RF,
                            ObjetosGlobais.getConexao(conexao).getCondominio(), 1L,
                            ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle(), 0,
                            false, true, true);
                    // The total is the new IDs on the device plus the active records to re-fetch.
                    // For example, device 120, SGA 100 and 30 active give 50.
                    qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle() -
                            ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdControle() + listaAtivos.size();
                } else {
                    // Cadastrar todos os Controles do Equipamento
                    qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle() -
                            ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdControle();
                }
            } else {
                qtdTotal += 0;
            }
        }

        if (sincronizarControleVisitante) {
            // Sincronização Visitante
            if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null &&
                    ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante() != null) {
                // The visitor query range is absolute, from INICIO_ID_VISITANTE to the offset plus
                // the device visitor maximum.
                if (ObjetosGlobais.getConexao(conexao).getInfoSistemaAtivoSGA().getIdControleVisitante() > 0) {
                    // Buscar todos os Controles Ativos Visitantes e seus IDs
                    listaVisitantesAtivos = getControleService().buscarListaID(BancoDeDadosEnum.TABELA_CONTROLES_RF,
                            ObjetosGlobais.getConexao(conexao).getCondominio(), ObjetosGlobais.INICIO_ID_VISITANTE,
                            ObjetosGlobais.INICIO_ID_VISITANTE +
                                    ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante(), 0,
                            false, true, true);
                    // Same formula as the permanent total. The count difference is relative, and
                    // the list size is added.
                    qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante() -
                            ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdControleVisitante() +
                            listaVisitantesAtivos.size();
                } else {
                    // Cadastrar todos os Controles Visitantes do Equipamento
                    qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante() -
                            ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdControleVisitante();
                }
            } else {
                qtdTotal += 0;
            }
        }

        // Quantidade Processada  / Quantidade Total
        ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
        // Shows one more than processed against one more than the total, so the bar does not look
        // full before work starts.
        if (qtdTotal > 0) {
            // Evitar Barra Cheia enquanto está processando
            ObjetosGlobais.setMensagem("" + (sincAtual + 1), qtdTotal + 1);
        }

        System.out.println("Sincronismo - Controles  - Total :" + qtdTotal);

        // Sincronização Controles Remotos Permanentes
        if (sincronizarControle) {

            // isConectado indica se há conexão; isCancelarOperacao indica se a operação foi cancelada
            if (ObjetosGlobais.isConectado(conexao) && sincControles == 10
                    && !ObjetosGlobais.isCancelarOperacao()) {

                System.out.println("Sincronismo - Controles ");

                if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null) {
                    if (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle() > 0) {
                        // Active records are re-fetched with the flag set to true. New IDs below
                        // use false.
                        if (ObjetosGlobais.getConexao(conexao).getInfoSistemaAtivoSGA().getIdControle() > 0) {
                            // Sincronizar os Controles Ativos individualmente
                            for (long i : listaAtivos) {
                                // Checked before each fetch. A non-10 result has already returned,
                                // so this only guards against an outside change.
                                if (sincControles != 10) {
                                    // Sincronização interrompida
                                    return 11;
                                }

                                // Buscando Dados do Controle Remoto
                                sincControles = buscarDadosControleRF(conexao, i, true);
                                if (sincControles == 10) {
                                    // Quantidade Processada  / Quantidade Total
                                    sincAtual += 1;
                                    ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
                                } else {
                                    // Erro retornado pelo Equipamento ao buscar Dados dos Controles Permanentes
                                    return sincControles;
                                }
                            }
                            // Quantidade Processada  / Quantidade Total
                            ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
                        }

                        // Only IDs above the SGA maximum are fetched, starting right after it. For
                        // example, SGA 100 and device 120 fetch 101 to 120.
                        if (ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdControle() <
                                ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle()) {
                            // Buscar todos os Controles do Equipamento
                            long inicio = ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdControle() + 1;
                            // The bound is re-read from getInfoSistema on every pass.
                            for (long i = inicio; i <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle(); i++) {
                                if (sincControles != 10) {
                                    // Sincronização interrompida
                                    return 11;
                                }

                                // Buscando Dados do Controle Remoto
                                sincControles = buscarDadosControleRF(conexao, i, false);
                                if (sincControles == 10) {
                                    sincAtual += 1;
                                    // Quantidade Processada  / Quantidade Total
                                    ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
                                } else {
                                    // Erro retornado pelo Equipamento ao buscar Dados dos Controles Permanentes
                                    return sincControles;
                                }
                            }
                        }
                    }
                } else {
                    // Sincronização interrompida
                    sincControles = 11;
                }
            } else {
                // Sincronização interrompida
                sincControles = 11;
            }

            // The time is saved only after a fully successful permanent stage.
            System.out.println("Sincronismo -  Finalização Controles  - Sucesso : " + (sincControles == 10));
            if (sincControles == 10) {

                Date dataRecurso = getData();
                // Keeps the later of the current time and the stored time, so the saved time never
                // goes backwards. The stored time must not be null.
                if (dataRecurso.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRF()) < 0) {
                    dataRecurso = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRF();
                }

                // Salva o tempo do Arquivo de configuração de Controles Remotos do Equipamento
                salvarTempoArquivo(null, dataRecurso, TipoArquivo.TEMPO_CONTROLE_RF);
            }
        }

        // Sincronização Controles Remotos Visitantes
        if (sincronizarControleVisitante) {

            // isConectado indica se há conexão; isCancelarOperacao indica se a operação foi cancelada
            if (ObjetosGlobais.isConectado(conexao) && sincControles == 10
                    && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Sincronismo - Controles Visitantes ");

                // Re-posts the permanent progress before the visitor counts are added to it.
                if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null) {

                    // Quantidade Processada  / Quantidade Total
                    ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);

                    if (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante() > 0) {
                        // The list already holds absolute IDs from the query, so they are passed
                        // without adding the offset.
                        if (ObjetosGlobais.getConexao(conexao).getInfoSistemaAtivoSGA().getIdControleVisitante() > 0) {
                            // Sincronizar os Controles Ativos Visitantes individualmente
                            for (long i : listaVisitantesAtivos) {
                                if (sincControles != 10) {
                                    // Sincronização interrompida
                                    return 11;
                                }

                                // Buscando Dados do Controle Remoto
                                sincControles = buscarDadosControleRFVisitante(conexao, i, true);
                                if (sincControles == 10) {
                                    // Quantidade Processada  / Quantidade Total
                                    sincAtual += 1;
                                    ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
                                } else {
                                    // Erro retornado pelo Equipamento ao buscar Dados dos Controles Visitantes
                                    return sincControles;
                                }
                            }
                            // Quantidade Processada  / Quantidade Total
                            ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
                        }

                        if (ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdControleVisitante() <
                                ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante()) {
                            // Buscar todos os Controles Visitantes do Equipamento
                            long inicio = ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdControleVisitante() + 1;
                            for (long i = inicio;
                                 i <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante(); i++) {
                                if (sincControles != 10) {
                                    // Sincronização interrompida
                                    return 11;
                                }

                                // Buscando Dados do Controle Remoto
                                sincControles = buscarDadosControleRFVisitante(conexao,
                                        ObjetosGlobais.INICIO_ID_VISITANTE + i, false);
                                if (sincControles == 10) {
                                    sincAtual += 1;
                                    // Quantidade Processada  / Quantidade Total
                                    ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
                                } else {
                                    // Erro retornado pelo Equipamento ao buscar os Dados dos Controles Visitantes
                                    return sincControles;
                                }
                            }
                        }
                    }
                } else {
                    // Sincronização interrompida
                    sincControles = 11;
                }
            } else {
                // Sincronização interrompida
                sincControles = 11;
            }

            // The visitor time is saved only when every stage that ran ended with 10.
            if (sincControles == 10) {

                Date dataRecursoVisitante = getData();
                if (dataRecursoVisitante.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo()
                        .getControleRFVisitante()) < 0) {
                    dataRecursoVisitante = ObjetosGlobais.getConexao(conexao).getTemposArquivo()
                            .getControleRFVisitante();
                }

                // Salva o tempo do Arquivo de configuração de Controles Remotos Visitantes do Equipamento
                salvarTempoArquivo(null, dataRecursoVisitante, TipoArquivo.TEMPO_CONTROLE_RF_VISITANTE);
            }
        }

        // On overall success the bar is forced to full. Times for categories that were not
        // requested are also saved, so they count as up to date.
        if (sincControles == 10) {
            sincAtual = qtdTotal;
            // Quantidade Processada  / Quantidade Total
            ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);

            if (!sincronizarControle) {
                Date dataRecurso = getData();
                if (dataRecurso.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRF()) < 0) {
                    dataRecurso = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRF();
                }
                // Salva o tempo do Arquivo de configuração de Controles Remotos do Equipamento
                salvarTempoArquivo(null, dataRecurso, TipoArquivo.TEMPO_CONTROLE_RF);
            }

            if (!sincronizarControleVisitante) {
                Date dataRecursoVisitante = getData();
                if (dataRecursoVisitante.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo()
                        .getControleRFVisitante()) < 0) {
                    dataRecursoVisitante = ObjetosGlobais.getConexao(conexao).getTemposArquivo()
                            .getControleRFVisitante();
                }

                // Salva o tempo do Arquivo de configuração de Controles Remotos Visitantes do Equipamento
                salvarTempoArquivo(null, dataRecursoVisitante, TipoArquivo.TEMPO_CONTROLE_RF_VISITANTE);
            }
        }

        // Returns 10, 11, or the device code that stopped the work.
        return sincControles;
    }

	// Return codes: 10 = success, 11 = failure, 13 = end of records (counts as success)
	private int executaSincronismoControlesOtimizado(ConexaoEntity conexao,
			boolean sincronizarControle, boolean sincronizarControleVisitante) {
		// Returns 10 on success, 11 when a phase could not start, or the non-success code of the
		// first failing fetch.
		System.out.println("Entrou Sincronismo Controles");

		int  sincControles = 10;

		sincAtual = 0;
		qtdTotal = 0;

		if (sincronizarControle) {
			if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null
					&& ObjetosGlobais.getConexao(conexao).getInfoSistema()
							.getIdControle() != null) 
				
				        qtdTotal += (ObjetosGlobais.getConexao(conexao).getInfoSistema()
							.getIdControle().intValue()); 
			else
				qtdTotal += 0;
		}
		
		if (sincronizarControleVisitante) {
			if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null
					&& ObjetosGlobais.getConexao(conexao).getInfoSistema()
							.getIdControleVisitante() != null) 
				
				        qtdTotal += (ObjetosGlobais.getConexao(conexao).getInfoSistema()
							.getIdControleVisitante().intValue()); 
			else
				qtdTotal += 0;
		}
		
  		ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
		// This posts a provisional progress of 1 out of qtdTotal + 1 before the first fetch. The
		// next update inside the loop goes back to the real total.
		if (qtdTotal > 0) ObjetosGlobais.setMensagem("" + (sincAtual + 1), qtdTotal + 1);
		
		
		System.out.println("Sincronismo - Controles  - Total :" + qtdTotal);
		if (sincronizarControle) {
			if (ObjetosGlobais.isConectado(conexao) && sincControles == 10 && !ObjetosGlobais.isCancelarOperacao()) {
				System.out.println("Sincronismo - Controles ");
				if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null) {
					if (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle() > 0) {
						long i = 1;
						ControleRFEntity item;
						while (i <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle()) {
		 					if (sincControles == 10) {
		 						item = buscarDadosControleRFOtimizado(conexao, i, false); 
		 						sincControles = item.getRetorno();
								if (sincControles == 10 || sincControles == 13) {
									if (sincControles == 13) {
										sincControles = 10;
										// Code 13 ends the walk early and is turned into success.
										// Progress jumps to the device's control count, because
										// nothing after this id is left to fetch.
										sincAtual = ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle().intValue();
										ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
										break;
									}
									// The device may skip empty ids and return the next filled one
	       							if (i == item.getId()) { 
	       								sincAtual = sincAtual + 1;
	       								ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
	       								i++;
									} else {
	        								// The device may answer with a later filled id. The
	        								// ids from i up to just before the returned one are
	        								// counted as done, and the loop resumes after it. For
	        								// example, i = 3 and a returned id of 7 add 4 to
	        								// sincAtual, and the next request is for 8.
	        								sincAtual = sincAtual + (int) (item.getId() - i);
	        								ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
	        								i = item.getId() + 1;
									}
								} else
									return sincControles;	
							} else
 								return 11;
    						ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
						}
				
						// The last id is fetched again through the non-optimized call with the
						// flag set whenever SGA holds fewer controls than the device. Its return
						// code replaces the result of the loop.
						if (ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdControle() < ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle()) {
 							sincControles = buscarDadosControleRF(conexao, ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle(), true);
						}
    					ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
					}
				} else
					sincControles = 11;
			} else 
				sincControles = 11;
			System.out.println("Sincronismo -  Finalização Controles  - Sucesso : "
							+ (sincControles == 10));
			if (sincControles == 10) {
				// Atualiza tempo do arquivo
				
				Date dataRecurso = getData();
				// The stored file time takes the later of now and the time already saved, so it
				// never moves backwards.
				if (dataRecurso.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRF()) < 0)
					dataRecurso = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRF();
				salvarTempoArquivo(null,dataRecurso, TipoArquivo.TEMPO_CONTROLE_RF);
			}
		}
		
		if (sincronizarControleVisitante) {
			// The visitor pass runs only if the control pass left the code at 10. If the
			// connection or system info was missing there, 11 carries over and this pass is
			// skipped as well.
			if (ObjetosGlobais.isConectado(conexao) && sincControles == 10 && !ObjetosGlobais.isCancelarOperacao()) {
				System.out.println("Sincronismo - Controles Visitantes ");
				if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null) {
					ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
					if (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante() > 0) {
						long i = 1;
						ControleRFEntity item;
						while (i <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante()) {
		 					if (sincControles == 10) {
		 						item = buscarDadosControleRFVisitanteOtimizado(conexao, ObjetosGlobais.INICIO_ID_VISITANTE + i); 
		 						sincControles = item.getRetorno();
								if (sincControles == 10 || sincControles == 13) {
									if (sincControles == 13) {
										sincControles = 10;
										// Progress jumps straight to qtdTotal here, because the
										// visitor pass is the last one counted in the total.
										sincAtual = qtdTotal;
										ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
										break;
									}
	       							if (i == (item.getId().longValue() - ObjetosGlobais.INICIO_ID_VISITANTE.longValue())) { 
	       								sincAtual = sincAtual + 1;
	       								ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
	       								i++;
									} else {
	        								// Visitor ids on the device are offset by
	        								// INICIO_ID_VISITANTE, while i is the index relative
	        								// to that offset. With i = 2 and a returned id of
	        								// offset + 5, sincAtual grows by 3 and i becomes 6.
	        								sincAtual = sincAtual + (int) (item.getId() - ObjetosGlobais.INICIO_ID_VISITANTE) - (int) i;
	        								ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
	        								i = item.getId() - ObjetosGlobais.INICIO_ID_VISITANTE + 1;
									}
								} else
									return sincControles;	
							} else
 								return 11;
    						ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
						}
				
						if (ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdControleVisitante() < ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante()) {
 							sincControles = buscarDadosControleRFVisitante(conexao, ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante() + ObjetosGlobais.INICIO_ID_VISITANTE, true);
						}
    					ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
					}
				} else
					sincControles = 11;
			} else 
				sincControles = 11;

			if (sincControles == 10) {
				// Atualiza tempo do arquivo
				Date dataRecursoVisitante = getData();
				if (dataRecursoVisitante.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRFVisitante()) < 0)
					dataRecursoVisitante = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRFVisitante();
				salvarTempoArquivo(null, dataRecursoVisitante, TipoArquivo.TEMPO_CONTROLE_RF_VISITANTE);
			}
		}
		
		// After overall success, the file time of a kind that was not selected is also stamped.
		// Both control kinds end up with a time saved.
		if (sincControles == 10) {
      		// Progress is forced to the full total, whatever the skip arithmetic counted along the
      		// way.
      		sincAtual = qtdTotal;
    		ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
			if (!sincronizarControle) {
				Date dataRecurso = getData();
				if (dataRecurso.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRF()) < 0)
					dataRecurso = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRF();
				salvarTempoArquivo(null,dataRecurso, TipoArquivo.TEMPO_CONTROLE_RF);
			}

			if (!sincronizarControleVisitante) {
				Date dataRecursoVisitante = getData();
				if (dataRecursoVisitante.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRFVisitante()) < 0)
					dataRecursoVisitante = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRFVisitante();
				salvarTempoArquivo(null,dataRecursoVisitante,TipoArquivo.TEMPO_CONTROLE_RF_VISITANTE);
			}
		}		
		return sincControles;
	}
	
	/**
	 * Runs in two passes. First it fetches the ids listed as active with the flag set. Then it
	 * fetches each id above SGA's last one up to the device's last one with the flag cleared.
	 */
	private int executaSincronismoTemplates(ConexaoEntity conexao, boolean sincronizarTemplate) {
		System.out.println("Entrou Sincronismo Templates");
		
		int sincTemplates = 10;
		List<Long> listaAtivos = new ArrayList<>();
		
		sincAtual = 0;
		qtdTotal = 0;
					
		if (sincronizarTemplate) {
			if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null
					&& ObjetosGlobais.getConexao(conexao).getInfoSistema()
							.getIdTemplate() != null) {
				// listaAtivos is filled only under this condition, and the same condition gates
				// the first fetch pass below. Otherwise the list stays empty.
				if (ObjetosGlobais.getConexao(conexao).getInfoSistemaAtivoSGA().getIdTemplate() > 0) {
					listaAtivos = getTemplateService()
							.buscarListaID(
									BancoDeDadosEnum.TABELA_TEMPLATES_DIGITAL,
									ObjetosGlobais.getConexao(conexao)
											.getCondominio(),
									1L,
									ObjetosGlobais
											.getConexao(conexao)
											.getInfoSistema()
											.getIdTemplate(),
											0,
											false,
											true, 
											true);
					// The total is the number of new ids plus the active ones. For example, a
					// device at 50, SGA at 40 and 12 active ids give 22.
					qtdTotal += (ObjetosGlobais.getConexao(conexao)
							.getInfoSistema().getIdTemplate().intValue()
							- ObjetosGlobais.getConexao(conexao)
							.getInfoSistemaSGA().getIdTemplate().intValue()) + listaAtivos.size();
				}
				else
					qtdTotal += (ObjetosGlobais.getConexao(conexao)
							.getInfoSistema().getIdTemplate().intValue()
							- ObjetosGlobais.getConexao(conexao)
							.getInfoSistemaSGA().getIdTemplate()
							.intValue());
			} else
				qtdTotal += 0;
		}
		
 		ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
		if (qtdTotal > 0) ObjetosGlobais.setMensagem("" + (sincAtual + 1), qtdTotal + 1);
		
		System.out.println("Sincronismo - Templates  - Total :" + qtdTotal);
		
		if (sincronizarTemplate) {
			if (ObjetosGlobais.isConectado(conexao) && sincTemplates == 10 && !ObjetosGlobais.isCancelarOperacao()) {
				System.out.println("Sincronismo - Templates ");
				if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null) {
					if (ObjetosGlobais.getConexao(conexao)
							.getInfoSistema().getIdTemplate() > 0) {
						if (ObjetosGlobais.getConexao(conexao)
								.getInfoSistemaAtivoSGA().getIdTemplate() > 0) { // Seleção de não vazios
							// Buscar dados da lista de não vazios
							for (long i : listaAtivos) {
		 						if (sincTemplates == 10) {
									// Any code other than 10 aborts and is returned as is. Here 13
									// is not mapped to success.
									sincTemplates = buscarDadosTemplate(conexao, i, true);
									if (sincTemplates != 10)
										return sincTemplates;	
								} else
									return 11;
								sincAtual = sincAtual + 1;
								ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
							}
							ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
						}

						// Buscar demais dados dos templates pendentes
						if (ObjetosGlobais.getConexao(conexao)
								.getInfoSistemaSGA().getIdTemplate() < ObjetosGlobais
								.getConexao(conexao).getInfoSistema()
								.getIdTemplate()) {
							// With SGA at 40 and the device at 50, this fetches ids 41 through 50.
							for (long i = (ObjetosGlobais.getConexao(conexao)
									.getInfoSistemaSGA().getIdTemplate() + 1); i <= ObjetosGlobais
									.getConexao(conexao).getInfoSistema()
									.getIdTemplate(); i++) {
		 						if (sincTemplates == 10) {
							 		sincTemplates = buscarDadosTemplate(conexao, i, false);
							 		if (sincTemplates != 10)
							 			return sincTemplates;	
 								} else
 									return 11;
								sincAtual = sincAtual + 1;
								ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
							}
						}
					}
				} else
					sincTemplates = 11;
			} else 
				sincTemplates = 11;

			System.out.println("Sincronismo -  Finalização Template  - Sucesso : " + (sincTemplates == 10));
		}
		
		if (sincTemplates == 10) {
      		sincAtual = qtdTotal;
    		ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
			// Atualiza tempo do arquivo
			Date dataRecurso = getData();
			if (dataRecurso.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getTemplate()) < 0)
				dataRecurso = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getTemplate();
 			salvarTempoArquivo(null,dataRecurso,TipoArquivo.TEMPO_TEMPLATE);
		}
 		return sincTemplates;
	}		
	
	/**
	 * Walks template ids from 1 to the device's last id. The device may return the next filled id,
	 * and code 13 marks the end of the records.
	 */
	private int executaSincronismoTemplatesOtimizado(ConexaoEntity conexao, boolean sincronizarTemplate) {
		System.out.println("Entrou Sincronismo Templates");
		
		int sincTemplates = 10;
		
		sincAtual = 0;
		qtdTotal = 0;
					
		if (sincronizarTemplate) {
			if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null
					&& ObjetosGlobais.getConexao(conexao).getInfoSistema()
							.getIdTemplate() != null) 
				
					qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdTemplate().intValue();
			else
				qtdTotal += 0;
		}
		
 		ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
		if (qtdTotal > 0) ObjetosGlobais.setMensagem("" + (sincAtual + 1), qtdTotal + 1);
		
		System.out.println("Sincronismo - Templates  - Total :" + qtdTotal);
		
		if (sincronizarTemplate) {
			if (ObjetosGlobais.isConectado(conexao) && sincTemplates == 10 && !ObjetosGlobais.isCancelarOperacao()) {
				System.out.println("Sincronismo - Templates ");
				if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null) {
					if (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdTemplate() > 0) {
						long i = 1;
						TemplateEntity item;
						while (i <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdTemplate()) {
		 					if (sincTemplates == 10) {
		 						item = buscarDadosTemplateOtimizado(conexao, i); 
		 						sincTemplates = item.getRetorno();
								if (sincTemplates == 10 || sincTemplates == 13) {
									if (sincTemplates == 13) {
										sincTemplates = 10;
										// End of records moves progress to the device's template
										// count and counts as success.
										sincAtual = ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdTemplate().intValue();
										ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
										break;
									}
      								if (i == item.getId()) { 
      									sincAtual = sincAtual + 1;
      									ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
      								i++;
									} else {
       									// The skip arithmetic matches the control loop. For
       									// example, i = 3 and a returned id of 7 add 4, and the
       									// next request is for 8.
       									sincAtual = sincAtual + (int) (item.getId() - i);
       									ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
       								i = item.getId() + 1;
									}
								} else
									return sincTemplates;	
							} else
 								return 11;
    						ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
						}
				
						// As with controls, the last template id is fetched again with the flag
						// set when SGA is behind the device, and its code becomes the result.
						if (ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdTemplate() < ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdTemplate()) {
 							sincTemplates = buscarDadosTemplate(conexao, ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdTemplate(), true);
						}
    					ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
					}
				} else
					sincTemplates = 11;
			} else 
				sincTemplates = 11;

			System.out.println("Sincronismo -  Finalização Template  - Sucesso : " + (sincTemplates == 10));
		}
		
		if (sincTemplates == 10) {
      		sincAtual = qtdTotal;
    		ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
    		// Atualiza tempo do arquivo
			Date dataRecurso = getData();
			if (dataRecurso.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getTemplate()) < 0)
				dataRecurso = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getTemplate();
 			salvarTempoArquivo(null,dataRecurso,TipoArquivo.TEMPO_TEMPLATE);
		}
 		return sincTemplates;
	}  

    /**
     * Sincroniza as faces ativas e as faces novas do dispositivo, atualizando o progresso e o tempo do arquivo de faces
     */
    private int executaSincronismoFaces(ConexaoEntity conexao, boolean sincronizarFace){
        System.out.println("Entrou Sincronismo Faces");
        int sincFaces = 10;

        sincAtual=0;

        qtdTotal = 0;
        List<Long> listaAtivos = new ArrayList<>();

        if(sincronizarFace){
            if(ObjetosGlobais.getConexao(conexao).getInfoSistema()!=null&&ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace()!=null){
                if (ObjetosGlobais.getConexao(conexao).getInfoSistemaAtivoSGA().getIdFace() > 0){
                    listaAtivos = getFaceService().buscarListaID(BancoDeDadosEnum.TABELA_FACES, ObjetosGlobais.getConexao(conexao).getCondominio(), 1L, ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace(), 0, false, true, true);

                    // The total is the new device ids plus the active faces to recheck. For
                    // example, device idFace 50, SGA idFace 40 and 5 active faces give 15.
                    qtdTotal += (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace()-ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdFace()+ listaAtivos.size());
                }else{
                    qtdTotal += (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace()-ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdFace());
                }
            }else{
                qtdTotal+=0;
            }
        }

        ObjetosGlobais.setMensagem(String.valueOf(sincAtual), qtdTotal);
        // When there is work, progress shows "1 of total+1" at once, before the first fetch
        // returns.
        if(qtdTotal>0)
            ObjetosGlobais.setMensagem(String.valueOf(sincAtual+1), qtdTotal+1);
        System.out.println("Sincronismo - Faces  - Total :"+qtdTotal);

        if(sincronizarFace){
            if (ObjetosGlobais.isConectado(conexao) && sincFaces == 10 && !ObjetosGlobais.isCancelarOperacao()){
                System.out.println("Sincronismo - Faces ");
                if(ObjetosGlobais.getConexao(conexao).getInfoSistema()!=null){
                    if(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace()>0){
                        if (ObjetosGlobais.getConexao(conexao).getInfoSistemaAtivoSGA().getIdFace() > 0){

                            // Active faces are re-fetched with the flag true before new ids are
                            // fetched with false. The first code other than 10 stops the sync and
                            // is returned.
                            for (long i  : listaAtivos){
                                if(sincFaces == 10){
                                    sincFaces = buscarDadosFace(conexao, i, true);
                                    if(sincFaces != 10){
                                        return sincFaces;
                                    }
                                }else{
                                    return 11;
                                }

                                sincAtual++;
                                ObjetosGlobais.setMensagem(String.valueOf(sincAtual), qtdTotal);
                            }
                            ObjetosGlobais.setMensagem(String.valueOf(sincAtual), qtdTotal);
                        }

                        if (ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdFace() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace()) {
                            // Fetches ids after the SGA id up to the device id, inclusive. With
                            // SGA 40 and device 50 that is ids 41 to 50, ten fetches.
                            for(long i = ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdFace() + 1; i <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace(); ++i) {

                                if(sincFaces == 10) {
                                    sincFaces = buscarDadosFace(conexao, i, false);
                                    if(sincFaces != 10) {
                                        return sincFaces;
                                    }
                                }else{
                                    return 11;
                                }

                                sincAtual++;
                                ObjetosGlobais.setMensagem(String.valueOf(sincAtual), qtdTotal);
                            }
                        }
                    }
                }else{
                    sincFaces=11;
                }
            }else{
                sincFaces=11;
            }

            System.out.println("Sincronismo -  Finalização Faces  - Sucesso : "+(sincFaces==10));
        }

        // Only a full success saves the face time. The saved date is the later of now and the
        // stored face time, so it never moves backwards.
        if(sincFaces == 10) {
            sincAtual=qtdTotal;
            ObjetosGlobais.setMensagem(String.valueOf(sincAtual), qtdTotal);
            Date dataRecurso = getData();
            if(dataRecurso.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getFace())<0){
                dataRecurso = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getFace();
            }
            salvarTempoArquivo(null, dataRecurso, TipoArquivo.TEMPO_FACE);
        }

        return sincFaces;

    }


    /**
     * Walks ids from 1 to the device idFace, jumping over gaps using the id of the face the device
     * returns. Code 13 ends the walk as a success, and any code other than 10 or 13 is returned at
     * once.
     */
    private int executaSincronismoFacesOtimizado(ConexaoEntity conexao, boolean sincronizarFace){
        System.out.println("Entrou Sincronismo Faces");
        int sincFaces = 10;

        sincAtual=0;

        qtdTotal = 0;
        if(sincronizarFace){
            if(ObjetosGlobais.getConexao(conexao).getInfoSistema()!=null&&ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace()!=null){
                // The total is the device's highest face id, not a count of faces, so gaps are
                // counted as progress when they are skipped.
                qtdTotal+=ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace();
            }else{
                qtdTotal+=0;
            }
        }

        ObjetosGlobais.setMensagem(String.valueOf(sincAtual), qtdTotal);
        if(qtdTotal>0)
            ObjetosGlobais.setMensagem(String.valueOf(sincAtual+1), qtdTotal+1);
        System.out.println("Sincronismo - Faces  - Total :"+qtdTotal);

        if(sincronizarFace){
            if (ObjetosGlobais.isConectado(conexao) && sincFaces == 10 && !ObjetosGlobais.isCancelarOperacao()){
                System.out.println("Sincronismo - Faces ");
                if(ObjetosGlobais.getConexao(conexao).getInfoSistema()!=null){
                    if(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace()>0){
                        FaceEntity ultimoId = null;
                        // o dispositivo devolve a proxima face existente, permitindo saltar os ids vazios
                        for(long i=1; i <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace();){
                            if(sincFaces == 10){
                                ultimoId = buscarDadosFaceOtimizado(conexao, i);
                                sincFaces = ultimoId.getRetorno();
                                if(sincFaces != 10 && sincFaces != 13){
                                    return sincFaces;
                                }
                            }else{
                                return 11;
                            }
                            // Code 13 means no further face exists. Progress jumps straight to the
                            // device's highest id and the result is reset to 10.
                            if(sincFaces == 13){
                                sincFaces = 10;
                                sincAtual=ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace().intValue();
                                ObjetosGlobais.setMensagem(String.valueOf(sincAtual), qtdTotal);
                                break;
                            }
                            // If the returned face is at the requested id, the walk advances by
                            // one. Otherwise it skips to the id after the returned face. For
                            // example, i=5 with returned id 9 adds 4 to progress and resumes at
                            // 10.
                            if(i==ultimoId.getId()){
                                sincAtual++;
                                ObjetosGlobais.setMensagem(String.valueOf(sincAtual), qtdTotal);
                                i++;
                            }else{
                                sincAtual+=(ultimoId.getId()-i);
                                ObjetosGlobais.setMensagem(String.valueOf(sincAtual), qtdTotal);
                                i=ultimoId.getId()+1;
                            }

                            ObjetosGlobais.setMensagem(String.valueOf(sincAtual), qtdTotal);

                        }
                        // When the device has a higher id than SGA, the last face is fetched again
                        // with the flag true. Its code replaces the walk's result.
                        if (ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdFace() < ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace()) {
                            sincFaces = buscarDadosFace(conexao, ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace(), true);
                        }
                        ObjetosGlobais.setMensagem(String.valueOf(sincAtual), qtdTotal);
                    }
                }else{
                    sincFaces=11;
                }
            }else{
                sincFaces=11;
            }
            System.out.println("Sincronismo -  Finalização Faces  - Sucesso : "+(sincFaces==10));
        }

        if(sincFaces == 10) {
            sincAtual=qtdTotal;
            ObjetosGlobais.setMensagem(String.valueOf(qtdTotal), qtdTotal);
            Date dataRecurso = getData();
            if(dataRecurso.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getFace())<0){
                dataRecurso = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getFace();
            }
            salvarTempoArquivo(null, dataRecurso, TipoArquivo.TEMPO_FACE);
        }

        return sincFaces;
    }


    /**
     * Syncs at most getQtdEventos() of the most recent device events and fetches only those the
     * event service lists as remaining. A disconnect or cancel in the loop returns 10.
     */
    private int executaSincronismoEventos(ConexaoEntity conexao){
        System.out.println("Entrou Sincronismo Faces");
        int sincEventos = 10;

        sincAtual=0;

        qtdTotal = ObjetosGlobais.getQtdEventos();

        ObjetosGlobais.setMensagem(String.valueOf(sincAtual), qtdTotal);
        if(qtdTotal>0)
            ObjetosGlobais.setMensagem(String.valueOf(sincAtual+1), qtdTotal);

        if(ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()){

            System.out.println("Sincronismo - Ultimos Eventos");

            // State 4 is set before each device call in this class.
            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
            InfoEvento retorno = MIPEthernet.buscarUltimosEventos(ObjetosGlobais.getConexao(conexao));

            long eventoInicial = 1;
            long eventoFinal = 1;

            if(retorno.getRetorno()==10&&!ObjetosGlobais.isCancelarOperacao()){

                eventoFinal = retorno.getQuantidadeEventos();

                // Limits the range to the last qtdTotal events. Final 500 with a total of 100
                // gives 400 to 500. Final 50 with a total of 100 keeps the start at 1 and cuts the
                // total to 49.
                if((eventoFinal-qtdTotal)>eventoInicial){
                    eventoInicial = (eventoFinal-qtdTotal);
                }else{
                    qtdTotal = (int)(eventoFinal-eventoInicial);
                }
                CondominioEntity condominio = ObjetosGlobais.getConexao(conexao).getCondominio();
                if(eventoInicial<=eventoFinal){

                    List<Long> eventosRestantes = getEventoService().buscarEventosRestantes(eventoInicial, eventoFinal, qtdTotal, condominio);
                    if(eventosRestantes!=null&&eventosRestantes.size()>0){

                        // percorre do evento mais recente ao mais antigo
                        for(Long contador = eventoFinal; contador >= eventoInicial; contador--){
                            if(!ObjetosGlobais.isConectado(conexao)) {

                                if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                                }

                                return 10;
                            }

                            if(ObjetosGlobais.isCancelarOperacao()){
                                if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                                }

                                return 10;
                            }

                            // Events not listed as remaining are not fetched but still count
                            // toward progress.
                            if(eventosRestantes.contains(contador)){
                                sincEventos = buscarDadosEvento(conexao, contador);
                                // A single event failure does not stop the loop because it becomes
                                // 10. 133 is kept, but the loop goes on and the next fetch
                                // overwrites it, so only the last fetched event's code reaches the
                                // return.
                                if(sincEventos != 10 && sincEventos != 133){
                                    sincEventos = 10;
                                }
                            }


                            sincAtual++;
                            ObjetosGlobais.setMensagem(String.valueOf(sincAtual), qtdTotal);

                        }
                    }
                }
            }
        }

        if(sincEventos == 10) {
            ObjetosGlobais.setMensagem(String.valueOf(qtdTotal), qtdTotal);
        }

        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
        }

        return sincEventos;
    }



    /**
     * Reads the condominium from the device and, unless isAtualizacao, also reads the version from
     * device record 1, then saves it. Returns 10 on success, 11 on failure or a missing
     * condominium, 133 when the version read reports a cancel, and 135 when saving fails.
     */
    public int buscarDadosCondominio(ConexaoEntity conexao, boolean isAtualizacao){

        int retorno = 10;

        if (ObjetosGlobais.getConexao(conexao) == null) {
            System.out.println("Falha: conexao é null");
            return 11;
        }
        //busca os dados do condominio
        CondominioEntity condominio = ObjetosGlobais.getConexao(conexao).getCondominio();

        if(condominio==null){
            retorno = 11;
        }else{

            // The local id is captured before the device call and written back onto the returned
            // object before saving.
            long condominioIdAux = condominio.getId();

            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
            // The returned object replaces the local reference, so the checks below use the
            // device's reply.
            condominio = (CondominioEntity)MIPEthernet.buscarCondominio(condominio, ObjetosGlobais.getConexao(conexao));

            if (condominio.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Sincronismo - Configuracao - Dados condiminio - Retorno SUCESSO");

                //busca a versão do MIP
                if(!isAtualizacao) {
                    DispositivoEntity dispositivo = new DispositivoEntity();
                    dispositivo.setId(1L);
                    ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                    dispositivo = (DispositivoEntity) MIPEthernet.buscarDispositivo(dispositivo, ObjetosGlobais.getConexao(conexao));

                    if (dispositivo.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                        System.out.println("Sincronismo - Configuracao - Dados condiminio - Versao do MIP: Sucesso");
                        condominio.setVersao(dispositivo.getVersao());

                        //atualiza o objeto de condominio na sessão
                        ObjetosGlobais.getConexao().getCondominio().setVersao(dispositivo.getVersao());
                    } else {
                        if (dispositivo.getRetorno() == 133) {
                            System.out.println("Sincronismo - Configuracao - Dados condiminio - Versao do MIP: Comando Cancelado");
                            retorno = 133;
                        } else {
                            System.out.println("Sincronismo - Configuracao - Dados condiminio - Versao do MIP: Falha");
                            System.out.println(dispositivo.getRetorno());
                            retorno = 11;
                        }
                    }
                }


                if(retorno==10) {
                    condominio.setId(condominioIdAux);
                    // The session condominium is saved first. The device reply replaces it in the
                    // session only if that save succeeds.
                    if(!getCondominioService().atualizarDadosCondominio(ObjetosGlobais.getConexao(conexao).getCondominio())){
                        retorno = 135;
                    }else{
                        ObjetosGlobais.getConexao(conexao).setCondominio(condominio);
                        System.out.println("Sincronismo - Configuracao - Dados condiminio - Atualização Condominio : Sucesso");
                    }

                }

            }else{

                System.out.println(condominio.getRetorno());

                if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                }

                retorno = 11;
            }

        }

        return retorno;

    }

    // With atualizacao set, reads the general configuration from the device and stores it; otherwise
    // sends each configuration group to the device in turn and stores it. Returns 10 when done,
    // otherwise the first error code met (11, 133 or 135).
    public int buscarDadosConfiguracao(final ConexaoEntity conexaoEntity, ConfiguracaoEntity configuracaoEntity,
            boolean atualizacao) {
        // Never reassigned, so the final return always yields 10.
        int retorno = 10;
        // With no connection for this entity, nothing is sent, stored or counted.
        if (ObjetosGlobais.getConexao(conexaoEntity) == null)
            return 11;

        // A null entity is replaced by a new one with id 1, the connection's condominium, the
        // current date and ATIVO status. This way every device call in either branch receives a
        // non-null entity.
        if (configuracaoEntity == null) {
            configuracaoEntity = new ConfiguracaoEntity();
            configuracaoEntity.setCondominio(ObjetosGlobais.getConexao(conexaoEntity).getCondominio());
            configuracaoEntity.setId(1L);
            configuracaoEntity.setDataRegistro(getData());
            configuracaoEntity.setStatus(StatusSistema.ATIVO);
        }
        if (atualizacao) {
            // Each exchange with the device is preceded by setting the communication state to 4.
            ObjetosGlobais.getConexao(conexaoEntity).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
            ConfiguracaoEntity config = (ConfiguracaoEntity) MIPEthernet.buscarConfiguracaoGeral(configuracaoEntity,
                    ObjetosGlobais.getConexao(conexaoEntity));

            // The general configuration is stored only when the device answered 10 and no
            // cancellation was requested.
            if (config.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                config.setDataRegistro(getData());
                config.setStatus(StatusSistema.ATIVO);
                // A false result from the service means the store failed, which is reported as
                // 135, the same code used by every save in the other branch.
                if (!getConfiguracaoService().atualizarConfiguracaoSistemaGeral(config)) {
                    System.out.println("Erro");
                    if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                    return 135;
                }
                System.out.println(
                        "Sincronismo - Salvando em todas as tabelas de configuracoes - Banco - Retorno SUCESSO");
            }
        } else {
            // The chain starts only while the device is connected and no cancellation is pending.
            // Every later step repeats this check before talking to the device.
            if (ObjetosGlobais.isConectado(conexaoEntity) && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Sincronismo - Buzzer - Inicio");
                ObjetosGlobais.getConexao(conexaoEntity).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                // Each device call returns the entity handed to the next step, so the variable is
                // overwritten every time and later steps send whatever the previous reply carried.
                // getRetorno is read straight from the reply, so a call must not return null.
                configuracaoEntity = (ConfiguracaoEntity) MIPEthernet.configurarBuzzer(configuracaoEntity, 9,
                        ObjetosGlobais.getConexao(conexaoEntity));
                // A step counts as done only when the reply is 10 and no cancellation arrived
                // during the call. Cancelling mid-call therefore stops the chain even though the
                // device accepted the setting.
                if (configuracaoEntity.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                    System.out.println("Sincronismo - Buzzer - Retorno SUCESSO");
                    // A successful buzzer step moves the progress counter by two. A full run
                    // starting from sincAtual 0 therefore ends at 15 after the lock-time step: 2
                    // for the buzzer plus 13 single steps, counting the two stores that have no
                    // device call of their own.
                    sincAtual++;
                    // The progress count is passed as text, the total as a number.
                    ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
                    sincAtual++;
                    ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
                    // Losing the connection or cancelling between two steps ends the chain with
                    // 11, and no 133 check is made at that point.
                    if (ObjetosGlobais.isConectado(conexaoEntity) && !ObjetosGlobais.isCancelarOperacao()) {
                        System.out.println("Sincronismo - Intertravamento - Inicio");
                        ObjetosGlobais.getConexao(conexaoEntity).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                        // The entity returned by the buzzer call is what gets sent here, so both
                        // settings travel in the same object.
                        configuracaoEntity = (ConfiguracaoEntity) MIPEthernet
                                .configurarIntertravamento(configuracaoEntity, 9, ObjetosGlobais.getConexao(conexaoEntity));
                        if (configuracaoEntity.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                            System.out.println("Sincronismo - Intertravamento - Retorno SUCESSO");
                            // Each accepted device step advances progress by one, except the
                            // buzzer step above.
                            sincAtual++;
                            ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                            if (ObjetosGlobais.isConectado(conexaoEntity) && !ObjetosGlobais.isCancelarOperacao()) {
                                System.out.println("Sincronismo - Intervalo Leitura TAG - Inicio");
                                ObjetosGlobais.getConexao(conexaoEntity).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                                configuracaoEntity = (ConfiguracaoEntity) MIPEthernet
                                        .configurarIntervaloLeitura(configuracaoEntity, 9,
                                                ObjetosGlobais.getConexao(conexaoEntity));
                                if (configuracaoEntity.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                                    System.out.println("Sincronismo - Intervalo Leitura TAG - Retorno SUCESSO");
                                    sincAtual++;
                                    ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                    if (ObjetosGlobais.isConectado(conexaoEntity) && !ObjetosGlobais.isCancelarOperacao()) {
                                        System.out.println("Sincronismo - Mensagem Descanso - Inicio");
                                        ObjetosGlobais.getConexao(conexaoEntity).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                                        configuracaoEntity = (ConfiguracaoEntity) MIPEthernet
                                                .configurarMensagemDescanso(configuracaoEntity, 9,
                                                        ObjetosGlobais.getConexao(conexaoEntity));
                                        if (configuracaoEntity.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                                            System.out.println("Sincronismo - Mensagem Descanso - Retorno SUCESSO");
                                            sincAtual++;
                                            ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                            if (ObjetosGlobais.isConectado(conexaoEntity)
                                                    && !ObjetosGlobais.isCancelarOperacao()) {
                                                // The order of the device steps is fixed by the
                                                // nesting. Moving a step means moving its whole
                                                // if/else block together with its failure returns.
                                                System.out.println(
                                                        "Sincronismo - Tempo de Exibicao dos eventos - Inicio");
                                                ObjetosGlobais.getConexao(conexaoEntity).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                                                configuracaoEntity = (ConfiguracaoEntity) MIPEthernet
                                                        .configurarTempoExibicaoEvento(configuracaoEntity, 9,
                                                                ObjetosGlobais.getConexao(conexaoEntity));
                                                if (configuracaoEntity.getRetorno() == 10
                                                        && !ObjetosGlobais.isCancelarOperacao()) {
                                                    System.out.println(
                                                            "Sincronismo - Tempo de Exibicao dos eventos - Retorno SUCESSO");
                                                    sincAtual++;
                                                    ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                                    if (ObjetosGlobais.isConectado(conexaoEntity)
                                                            && !ObjetosGlobais.isCancelarOperacao()) {
                                                        System.out
                                                                .println("Sincronismo - Sobreposicao de eventos - Inicio");
                                                        ObjetosGlobais.getConexao(conexaoEntity).getComunicacaoEstado()
                                                                .setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                                                        configuracaoEntity = (ConfiguracaoEntity) MIPEthernet
                                                                .configurarSobreposicaoEvento(configuracaoEntity, 9,
                                                                        ObjetosGlobais.getConexao(conexaoEntity));
                                                        if (configuracaoEntity.getRetorno() == 10
                                                                && !ObjetosGlobais.isCancelarOperacao()) {
                                                            System.out.println(
                                                                    "Sincronismo - Sobreposicao de eventos - Retorno SUCESSO");
                                                            sincAtual++;
                                                            ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                                            if (ObjetosGlobais.isConectado(conexaoEntity)
                                                                    && !ObjetosGlobais.isCancelarOperacao()) {
                                                                System.out
                                                                        .println("Sincronismo - Senha de Admin - Inicio");
                                                                ObjetosGlobais.getConexao(conexaoEntity)
                                                                        .getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                                                                // The admin password goes to the device in the same
                                                                // object that is stored by the save below, so the
                                                                // save includes whatever the password reply carried.
                                                                configuracaoEntity = (ConfiguracaoEntity) MIPEthernet
                                                                        .configurarSenhaAdministrador(configuracaoEntity,
                                                                                9,
                                                                                ObjetosGlobais.getConexao(conexaoEntity));
                                                                if (configuracaoEntity.getRetorno() == 10
                                                                        && !ObjetosGlobais.isCancelarOperacao()) {
                                                                    System.out.println(
                                                                            "Sincronismo - Senha de Admin - Retorno SUCESSO");
                                                                    sincAtual++;
                                                                    ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                                                    // Checked again before the first store, so a
                                                                    // cancellation after the password step leaves the
                                                                    // device updated but nothing stored.
                                                                    if (ObjetosGlobais.isConectado(conexaoEntity)
                                                                            && !ObjetosGlobais
                                                                                    .isCancelarOperacao()) {
                                                                        // The replies from buzzer through admin password are
                                                                        // stored together by this one save. If it fails, 135
                                                                        // is returned even though all of those settings were
                                                                        // already sent to the device.
                                                                        System.out.println(
                                                                                "Sincronismo - Salvando na tabela configuracoes - Inicio");
                                                                        // The date and status are stamped just before the
                                                                        // save so the stored record reflects this run rather
                                                                        // than the values the device reply carried.
                                                                        configuracaoEntity.setDataRegistro(getData());
                                                                        configuracaoEntity.setStatus(StatusSistema.ATIVO);
                                                                        // Stores the accumulated reply of the first seven
                                                                        // device steps in one call.
                                                                        if (!getConfiguracaoService()
                                                                                .atualizarConfiguracao(configuracaoEntity)) {
                                                                            System.out.println("Erro");
                                                                            if (ObjetosGlobais.getConexao()
                                                                                    .getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                                                ObjetosGlobais.getConexao()
                                                                                        .getComunicacaoEstado()
                                                                                        .setEstado(ComunicacaoEstado.MONITORANDO);
                                                                            return 135;
                                                                        }
                                                                        System.out.println(
                                                                                "Sincronismo - Salvando na tabela configuracoes - Banco - Retorno SUCESSO");
                                                                        // The store itself counts as a progress step,
                                                                        // although no device call is made for it.
                                                                        sincAtual++;
                                                                        ObjetosGlobais.setMensagem(sincAtual + "",
                                                                                qtdTotal);
                                                                        // The labels step runs only after the combined save
                                                                        // succeeded, so labels are never sent while the
                                                                        // earlier groups are still unstored.
                                                                        if (ObjetosGlobais.isConectado(conexaoEntity)
                                                                                && !ObjetosGlobais
                                                                                        .isCancelarOperacao()) {
                                                                            System.out.println(
                                                                                    "Sincronismo - Configuracao Labels - Inicio");
                                                                            ObjetosGlobais.getConexao()
                                                                                    .getComunicacaoEstado()
                                                                                    .setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                                                                            configuracaoEntity = (ConfiguracaoEntity) MIPEthernet
                                                                                    .configurarLabels(
                                                                                            configuracaoEntity, 9,
                                                                                            ObjetosGlobais.getConexao());
                                                                            if (configuracaoEntity
                                                                                    .getRetorno() == 10
                                                                                    && !ObjetosGlobais
                                                                                            .isCancelarOperacao()) {
                                                                                System.out.println(
                                                                                        "Sincronismo - Configuracao Labels - Retorno SUCESSO");
                                                                                // From here on each group (labels, panic, door
                                                                                // alert, open-door sensor, keys, lock time) is
                                                                                // stored right after its own device call. A storage
                                                                                // failure (135) leaves the earlier groups stored,
                                                                                // and the later ones are neither sent nor stored.
                                                                                configuracaoEntity
                                                                                        .setDataRegistro(getData());
                                                                                configuracaoEntity
                                                                                        .setStatus(StatusSistema.ATIVO);
                                                                                // Labels are stored through their own service call
                                                                                // rather than the combined save.
                                                                                if (!getConfiguracaoService()
                                                                                        .atualizarConfigLabels(
                                                                                                configuracaoEntity)) {
                                                                                    if (ObjetosGlobais.getConexao()
                                                                                            .getComunicacaoEstado()
                                                                                            .getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                                                        ObjetosGlobais.getConexao()
                                                                                                .getComunicacaoEstado()
                                                                                                .setEstado(ComunicacaoEstado.MONITORANDO);
                                                                                    return 135;
                                                                                }
                                                                                System.out.println(
                                                                                        "Sincronismo - Configuracao Labels - Banco - Retorno SUCESSO");
                                                                                // Progress for the labels step is advanced only
                                                                                // after both the device call and the store
                                                                                // succeeded.
                                                                                sincAtual++;
                                                                                ObjetosGlobais.setMensagem(sincAtual + "",
                                                                                        qtdTotal);
                                                                                if (ObjetosGlobais
                                                                                        .isConectado(conexaoEntity)
                                                                                        && !ObjetosGlobais
                                                                                                .isCancelarOperacao()) {
                                                                                    System.out.println(
                                                                                            "Sincronismo - Configuracao Panico - Inicio");
                                                                                    ObjetosGlobais.getConexao(
                                                                                            conexaoEntity)
                                                                                            .getComunicacaoEstado()
                                                                                            .setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                                                                                    // The panic settings are sent in the same entity
                                                                                    // that carries the stored labels reply.
                                                                                    configuracaoEntity = (ConfiguracaoEntity) MIPEthernet
                                                                                            .configurarPanico(
                                                                                                    configuracaoEntity,
                                                                                                    9,
                                                                                                    ObjetosGlobais
                                                                                                            .getConexao(
                                                                                                                    conexaoEntity));
                                                                                    if (configuracaoEntity
                                                                                            .getRetorno() == 10
                                                                                            && !ObjetosGlobais
                                                                                                    .isCancelarOperacao()) {
                                                                                        System.out.println(
                                                                                                "Sincronismo - Configuracao Panico - Retorno SUCESSO");
                                                                                        // The nested panic record is stamped with its own
                                                                                        // date and status in addition to the parent entity,
                                                                                        // which gets the same stamp below.
                                                                                        configuracaoEntity
                                                                                                .getConfigPanico()
                                                                                                .setDataRegistro(
                                                                                                        getData());
                                                                                        configuracaoEntity
                                                                                                .getConfigPanico()
                                                                                                .setStatus(
                                                                                                        StatusSistema.ATIVO);
                                                                                        configuracaoEntity
                                                                                                .setDataRegistro(
                                                                                                        getData());
                                                                                        configuracaoEntity
                                                                                                .setStatus(
                                                                                                        StatusSistema.ATIVO);
                                                                                        // Storing the panic settings is a separate save, so
                                                                                        // a failure here leaves the labels already stored.
                                                                                        if (!getConfiguracaoService()
                                                                                                .atualizarConfigPanico(
                                                                                                        configuracaoEntity)) {
                                                                                            if (ObjetosGlobais
                                                                                                    .getConexao()
                                                                                                    .getComunicacaoEstado()
                                                                                                    .getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                                                                ObjetosGlobais
                                                                                                        .getConexao()
                                                                                                        .getComunicacaoEstado()
                                                                                                        .setEstado(ComunicacaoEstado.MONITORANDO);
                                                                                            return 135;
                                                                                        }
                                                                                        System.out.println(
                                                                                                "Sincronismo - Configuracao Panico - Banco - Retorno SUCESSO");
                                                                                        // One progress step covers both the panic device
                                                                                        // call and its store.
                                                                                        sincAtual++;
                                                                                        ObjetosGlobais.setMensagem(
                                                                                                sincAtual + "",
                                                                                                qtdTotal);
                                                                                        if (ObjetosGlobais
                                                                                                .isConectado(
                                                                                                        conexaoEntity)
                                                                                                && !ObjetosGlobais
                                                                                                        .isCancelarOperacao()) {
                                                                                            System.out.println(
                                                                                                    "Sincronismo - Configuracao Porteiro Alerta - Inicio");
                                                                                            ObjetosGlobais
                                                                                                    .getConexao(
                                                                                                            conexaoEntity)
                                                                                                    .getComunicacaoEstado()
                                                                                                    .setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                                                                                            configuracaoEntity = (ConfiguracaoEntity) MIPEthernet
                                                                                                    .configurarPorteiroAlerta(
                                                                                                            configuracaoEntity,
                                                                                                            9,
                                                                                                            ObjetosGlobais
                                                                                                                    .getConexao(
                                                                                                                            conexaoEntity));
                                                                                            if (configuracaoEntity
                                                                                                    .getRetorno() == 10
                                                                                                    && !ObjetosGlobais
                                                                                                            .isCancelarOperacao()) {
                                                                                                System.out.println(
                                                                                                        "Sincronismo - Configuracao Porteiro Alerta - Retorno SUCESSO");
                                                                                                // As with panic, the nested door-alert record gets
                                                                                                // its own date and status alongside the parent.
                                                                                                configuracaoEntity
                                                                                                        .getConfigPorteiroAlerta()
                                                                                                        .setDataRegistro(
                                                                                                                getData());
                                                                                                configuracaoEntity
                                                                                                        .getConfigPorteiroAlerta()
                                                                                                        .setStatus(
                                                                                                                StatusSistema.ATIVO);
                                                                                                configuracaoEntity
                                                                                                        .setDataRegistro(
                                                                                                                getData());
                                                                                                configuracaoEntity
                                                                                                        .setStatus(
                                                                                                                StatusSistema.ATIVO);
                                                                                                // Failure to store the door-alert settings returns
                                                                                                // 135 with the panic and labels groups already
                                                                                                // stored.
                                                                                                if (!getConfiguracaoService()
                                                                                                        .atualizarConfigPorteiroAlerta(
                                                                                                                configuracaoEntity)) {
                                                                                                    if (ObjetosGlobais
                                                                                                            .getConexao()
                                                                                                            .getComunicacaoEstado()
                                                                                                            .getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                                                                        ObjetosGlobais
                                                                                                                .getConexao()
                                                                                                                .getComunicacaoEstado()
                                                                                                                .setEstado(ComunicacaoEstado.MONITORANDO);
                                                                                                    return 135;
                                                                                                }
                                                                                                System.out.println(
                                                                                                        "Sincronismo - Configuracao Porteiro Alerta - Banco - Retorno SUCESSO");
                                                                                                // One progress step covers both the door-alert
                                                                                                // device call and its store.
                                                                                                sincAtual++;
                                                                                                ObjetosGlobais
                                                                                                        .setMensagem(
                                                                                                                sincAtual + "",
                                                                                                                qtdTotal);
                                                                                                if (ObjetosGlobais
                                                                                                        .isConectado(
                                                                                                                conexaoEntity)
                                                                                                        && !ObjetosGlobais
                                                                                                                .isCancelarOperacao()) {
                                                                                                    System.out.println(
                                                                                                            "Sincronismo - Configuracao Sensor Porta Aberta - Inicio");
                                                                                                    ObjetosGlobais
                                                                                                            .getConexao(
                                                                                                                    conexaoEntity)
                                                                                                            .getComunicacaoEstado()
                                                                                                            .setEstado(
                                                                                                                    4);
                                                                                                    configuracaoEntity = (ConfiguracaoEntity) MIPEthernet
                                                                                                            .configurarTempoSensorPortaAberta(
                                                                                                                    configuracaoEntity,
                                                                                                                    9,
                                                                                                                    ObjetosGlobais
                                                                                                                            .getConexao(
                                                                                                                                    conexaoEntity));
                                                                                                    if (configuracaoEntity
                                                                                                            .getRetorno() == 10
                                                                                                            && !ObjetosGlobais
                                                                                                                    .isCancelarOperacao()) {
                                                                                                        System.out.println(
                                                                                                                "Sincronismo - Configuracao Sensor Porta Aberta - Retorno SUCESSO");
                                                                                                        // Only the parent entity is stamped for the
                                                                                                        // open-door sensor; no nested record is touched
                                                                                                        // here.
                                                                                                        configuracaoEntity
                                                                                                                .setDataRegistro(
                                                                                                                        getData());
                                                                                                        configuracaoEntity
                                                                                                                .setStatus(
                                                                                                                        StatusSistema.ATIVO);
                                                                                                        // The sensor time is stored through its own service
                                                                                                        // call, separate from the earlier groups.
                                                                                                        if (!getConfiguracaoService()
                                                                                                                .atualizarConfigTempoSensorPortaAberta(
                                                                                                                        configuracaoEntity)) {
                                                                                                            if (ObjetosGlobais
                                                                                                                    .getConexao()
                                                                                                                    .getComunicacaoEstado()
                                                                                                                    .getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                                                                                ObjetosGlobais
                                                                                                                        .getConexao()
                                                                                                                        .getComunicacaoEstado()
                                                                                                                        .setEstado(ComunicacaoEstado.MONITORANDO);
                                                                                                            return 135;
                                                                                                        }
                                                                                                        System.out.println(
                                                                                                                "Sincronismo - Configuracao Sensor Porta Aberta - Banco - Retorno SUCESSO");
                                                                                                        // One progress step covers both the open-door sensor
                                                                                                        // call and its store.
                                                                                                        sincAtual++;
                                                                                                        ObjetosGlobais
                                                                                                                .setMensagem(
                                                                                                                        sincAtual
                                                                                                                                + "",
                                                                                                                        qtdTotal);
                                                                                                        if (ObjetosGlobais
                                                                                                                .isConectado(
                                                                                                                        conexaoEntity)
                                                                                                                && !ObjetosGlobais
                                                                                                                        .isCancelarOperacao()) {
                                                                                                            System.out.println(
                                                                                                                    "Sincronismo - Configuracao Teclas MIP - Inicio");
                                                                                                            ObjetosGlobais
                                                                                                                    .getConexao(
                                                                                                                            conexaoEntity)
                                                                                                                    .getComunicacaoEstado()
                                                                                                                    .setEstado(
                                                                                                                            4);
                                                                                                            configuracaoEntity = (ConfiguracaoEntity) MIPEthernet
                                                                                                                    .configurarTeclas(
                                                                                                                            configuracaoEntity,
                                                                                                                            9,
                                                                                                                            ObjetosGlobais
                                                                                                                                    .getConexao(
                                                                                                                                            conexaoEntity));
                                                                                                            if (configuracaoEntity
                                                                                                                    .getRetorno() == 10
                                                                                                                    && !ObjetosGlobais
                                                                                                                            .isCancelarOperacao()) {
                                                                                                                System.out.println(
                                                                                                                        "Sincronismo - Configuracao Teclas MIP - Retorno SUCESSO");
                                                                                                                // The keys reply is stamped before storing, as the
                                                                                                                // other single-group saves are.
                                                                                                                configuracaoEntity
                                                                                                                        .setDataRegistro(
                                                                                                                                getData());
                                                                                                                configuracaoEntity
                                                                                                                        .setStatus(
                                                                                                                                StatusSistema.ATIVO);
                                                                                                                if (!getConfiguracaoService()
                                                                                                                        .atualizarConfigTeclas(
                                                                                                                                configuracaoEntity)) {
                                                                                                                    if (ObjetosGlobais
                                                                                                                            .getConexao()
                                                                                                                            .getComunicacaoEstado()
                                                                                                                            .getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                                                                                        ObjetosGlobais
                                                                                                                                .getConexao()
                                                                                                                                .getComunicacaoEstado()
                                                                                                                                .setEstado(ComunicacaoEstado.MONITORANDO);
                                                                                                                    return 135;
                                                                                                                }
                                                                                                                System.out.println(
                                                                                                                        "Sincronismo - Configuracao Teclas MIP - Banco - Retorno SUCESSO");
                                                                                                                // After this increment the count stands at 14 on a
                                                                                                                // run that started from 0.
                                                                                                                sincAtual++;
                                                                                                                ObjetosGlobais
                                                                                                                        .setMensagem(
                                                                                                                                sincAtual
                                                                                                                                        + "",
                                                                                                                                qtdTotal);
                                                                                                            } else {
                                                                                                                // A device reply of 133 goes back to the caller
                                                                                                                // unchanged. Any other reply that is not 10 ends as
                                                                                                                // 11. So does a 10 reply that arrives after a
                                                                                                                // cancellation was requested, because the retorno
                                                                                                                // check fails and the code falls through.
                                                                                                                if (configuracaoEntity
                                                                                                                        .getRetorno() == 133) {
                                                                                                                    if (ObjetosGlobais
                                                                                                                            .getConexao()
                                                                                                                            .getComunicacaoEstado()
                                                                                                                            .getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                                                                                        ObjetosGlobais
                                                                                                                                .getConexao()
                                                                                                                                .getComunicacaoEstado()
                                                                                                                                .setEstado(ComunicacaoEstado.MONITORANDO);
                                                                                                                    return 133;
                                                                                                                }
                                                                                                                System.out
                                                                                                                        .println(configuracaoEntity
                                                                                                                                .getRetorno());
                                                                                                                if (ObjetosGlobais
                                                                                                                        .getConexao()
                                                                                                                        .getComunicacaoEstado()
                                                                                                                        .getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                                                                                    ObjetosGlobais
                                                                                                                            .getConexao()
                                                                                                                            .getComunicacaoEstado()
                                                                                                                            .setEstado(ComunicacaoEstado.MONITORANDO);
                                                                                                                return 11;
                                                                                                            }

                                                                                                            // Only reached after the keys step succeeded,
                                                                                                            // because every failure of that step returns just
                                                                                                            // above. Unlike the earlier steps, this check is not
                                                                                                            // nested inside the success branch. A step added
                                                                                                            // between the two must also return on failure, or
                                                                                                            // the lock-time step would run after a failed keys
                                                                                                            // step.
                                                                                                            if (ObjetosGlobais
                                                                                                                    .isConectado(
                                                                                                                            conexaoEntity)
                                                                                                                    && !ObjetosGlobais
                                                                                                                            .isCancelarOperacao()) {
                                                                                                                System.out.println(
                                                                                                                        "Sincronismo -Configuracao Tempo Fechadura - Inicio");
                                                                                                                ObjetosGlobais
                                                                                                                        .getConexao(
                                                                                                                                conexaoEntity)
                                                                                                                        .getComunicacaoEstado()
                                                                                                                        .setEstado(
                                                                                                                                4);
                                                                                                                // The lock-time call receives the entity returned by
                                                                                                                // the keys step.
                                                                                                                configuracaoEntity = (ConfiguracaoEntity) MIPEthernet
                                                                                                                        .configurarTempoFechadurasAtivas(
                                                                                                                                configuracaoEntity,
                                                                                                                                9,
                                                                                                                                ObjetosGlobais
                                                                                                                                        .getConexao(
                                                                                                                                                conexaoEntity));
                                                                                                                if (configuracaoEntity
                                                                                                                        .getRetorno() == 10
                                                                                                                        && !ObjetosGlobais
                                                                                                                                .isCancelarOperacao()) {
                                                                                                                    System.out.println(
                                                                                                                            "Sincronismo - Configuracao Tempo Fechadura - Retorno SUCESSO");
                                                                                                                    // Stores the lock-time reply. A false result returns
                                                                                                                    // 135 like every other save.
                                                                                                                    if (!getConfiguracaoService()
                                                                                                                            .atualizarConfigTempoFechaduras(
                                                                                                                                    configuracaoEntity)) {
                                                                                                                        if (ObjetosGlobais
                                                                                                                                .getConexao()
                                                                                                                                .getComunicacaoEstado()
                                                                                                                                .getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                                                                                            ObjetosGlobais
                                                                                                                                    .getConexao()
                                                                                                                                    .getComunicacaoEstado()
                                                                                                                                    .setEstado(
                                                                                                                                            3);
                                                                                                                        return 135;
                                                                                                                    }
                                                                                                                    System.out.println(
                                                                                                                            "Sincronismo - Configuracao Tempo Fechadura - Banco - Retorno SUCESSO");
                                                                                                                    // The last increment of a full run. Starting from 0
                                                                                                                    // the count ends at 15 here.
                                                                                                                    sincAtual++;
                                                                                                                    ObjetosGlobais.setMensagem(
                                                                                                                            sincAtual + "",
                                                                                                                            qtdTotal);
                                                                                                                } else {
                                                                                                                    // Same failure split as the other device steps: 133
                                                                                                                    // is passed through, and anything else, including
                                                                                                                    // cancellation, becomes 11.
                                                                                                                    if (configuracaoEntity
                                                                                                                            .getRetorno() == 133) {
                                                                                                                        if (ObjetosGlobais
                                                                                                                                .getConexao()
                                                                                                                                .getComunicacaoEstado()
                                                                                                                                .getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                                                                                            ObjetosGlobais
                                                                                                                                    .getConexao()
                                                                                                                                    .getComunicacaoEstado()
                                                                                                                                    .setEstado(
                                                                                                                                            3);
                                                                                                                        return 133;
                                                                                                                    }
                                                                                                                    System.out
                                                                                                                            .println(configuracaoEntity
                                                                                                                                    .getRetorno());
                                                                                                                    if (ObjetosGlobais
                                                                                                                            .getConexao()
                                                                                                                            .getComunicacaoEstado()
                                                                                                                            .getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                                                                                        ObjetosGlobais
                                                                                                                                .getConexao()
                                                                                                                                .getComunicacaoEstado()
                                                                                                                                .setEstado(
                                                                                                                                        3);
                                                                                                                    return 11;
                                                                                                                }
                                                                                                            } else {
                                                                                                                // Not connected or cancelled after the keys step:
                                                                                                                // the keys are stored, the lock time is neither sent
                                                                                                                // nor stored, and the result is 11.
                                                                                                                if (ObjetosGlobais
                                                                                                                        .getConexao()
                                                                                                                        .getComunicacaoEstado()
                                                                                                                        .getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                                                                                    ObjetosGlobais
                                                                                                                            .getConexao()
                                                                                                                            .getComunicacaoEstado()
                                                                                                                            .setEstado(ComunicacaoEstado.MONITORANDO);
                                                                                                                return 11;
                                                                                                            }
                                                                                                        } else {
                                                                                                            // Not connected or cancelled after the sensor step:
                                                                                                            // the chain ends with 11 before the keys step.
                                                                                                            if (ObjetosGlobais
                                                                                                                    .getConexao()
                                                                                                                    .getComunicacaoEstado()
                                                                                                                    .getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                                                                                ObjetosGlobais
                                                                                                                        .getConexao()
                                                                                                                        .getComunicacaoEstado()
                                                                                                                        .setEstado(ComunicacaoEstado.MONITORANDO);
                                                                                                            return 11;
                                                                                                        }
                                                                                                    } else {
                                                                                                        // Open-door sensor failure: 133 is passed through,
                                                                                                        // and any other reply is printed and becomes 11.
                                                                                                        if (configuracaoEntity
                                                                                                                .getRetorno() == 133) {
                                                                                                            if (ObjetosGlobais
                                                                                                                    .getConexao()
                                                                                                                    .getComunicacaoEstado()
                                                                                                                    .getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                                                                                ObjetosGlobais
                                                                                                                        .getConexao()
                                                                                                                        .getComunicacaoEstado()
                                                                                                                        .setEstado(ComunicacaoEstado.MONITORANDO);
                                                                                                            return 133;
                                                                                                        }
                                                                                                        System.out
                                                                                                                .println(configuracaoEntity
                                                                                                                        .getRetorno());
                                                                                                        if (ObjetosGlobais
                                                                                                                .getConexao()
                                                                                                                .getComunicacaoEstado()
                                                                                                                .getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                                                                            ObjetosGlobais
                                                                                                                    .getConexao()
                                                                                                                    .getComunicacaoEstado()
                                                                                                                    .setEstado(ComunicacaoEstado.MONITORANDO);
                                                                                                        return 11;
                                                                                                    }
                                                                                                } else {
                                                                                                    // Not connected or cancelled after the door-alert
                                                                                                    // step: the chain ends with 11.
                                                                                                    if (ObjetosGlobais
                                                                                                            .getConexao()
                                                                                                            .getComunicacaoEstado()
                                                                                                            .getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                                                                        ObjetosGlobais
                                                                                                                .getConexao()
                                                                                                                .getComunicacaoEstado()
                                                                                                                .setEstado(ComunicacaoEstado.MONITORANDO);
                                                                                                    return 11;
                                                                                                }
                                                                                            } else {
                                                                                                // Door-alert failure: 133 is passed through, and any
                                                                                                // other reply is printed and becomes 11.
                                                                                                if (configuracaoEntity
                                                                                                        .getRetorno() == 133) {
                                                                                                    if (ObjetosGlobais
                                                                                                            .getConexao()
                                                                                                            .getComunicacaoEstado()
                                                                                                            .getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                                                                        ObjetosGlobais
                                                                                                                .getConexao()
                                                                                                                .getComunicacaoEstado()
                                                                                                                .setEstado(
                                                                                                                        3);
                                                                                                    return 133;
                                                                                                }
                                                                                                System.out
                                                                                                        .println(configuracaoEntity
                                                                                                                .getRetorno());
                                                                                                if (ObjetosGlobais
                                                                                                        .getConexao()
                                                                                                        .getComunicacaoEstado()
                                                                                                        .getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                                                                    ObjetosGlobais
                                                                                                            .getConexao()
                                                                                                            .getComunicacaoEstado()
                                                                                                            .setEstado(ComunicacaoEstado.MONITORANDO);
                                                                                                return 11;
                                                                                            }
                                                                                        } else {
                                                                                            // Not connected or cancelled after the panic step:
                                                                                            // the chain ends with 11.
                                                                                            if (ObjetosGlobais
                                                                                                    .getConexao()
                                                                                                    .getComunicacaoEstado()
                                                                                                    .getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                                                                ObjetosGlobais
                                                                                                        .getConexao()
                                                                                                        .getComunicacaoEstado()
                                                                                                        .setEstado(ComunicacaoEstado.MONITORANDO);
                                                                                            return 11;
                                                                                        }
                                                                                    } else {
                                                                                        // Panic failure: 133 is passed through, and any
                                                                                        // other reply is printed and becomes 11.
                                                                                        if (configuracaoEntity
                                                                                                .getRetorno() == 133) {
                                                                                            if (ObjetosGlobais
                                                                                                    .getConexao()
                                                                                                    .getComunicacaoEstado()
                                                                                                    .getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                                                                ObjetosGlobais
                                                                                                        .getConexao()
                                                                                                        .getComunicacaoEstado()
                                                                                                        .setEstado(ComunicacaoEstado.MONITORANDO);
                                                                                            return 133;
                                                                                        }
                                                                                        System.out
                                                                                                .println(configuracaoEntity
                                                                                                        .getRetorno());
                                                                                        if (ObjetosGlobais.getConexao()
                                                                                                .getComunicacaoEstado()
                                                                                                .getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                                                            ObjetosGlobais.getConexao()
                                                                                                    .getComunicacaoEstado()
                                                                                                    .setEstado(ComunicacaoEstado.MONITORANDO);
                                                                                        return 11;
                                                                                    }
                                                                                } else {
                                                                                    // Not connected or cancelled after the labels step:
                                                                                    // the chain ends with 11.
                                                                                    if (ObjetosGlobais.getConexao()
                                                                                            .getComunicacaoEstado()
                                                                                            .getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                                                        ObjetosGlobais.getConexao()
                                                                                                .getComunicacaoEstado()
                                                                                                .setEstado(ComunicacaoEstado.MONITORANDO);
                                                                                    return 11;
                                                                                }
                                                                            } else {
                                                                                // A labels reply of 133 is not singled out here.
                                                                                // Every failure of this step, including a
                                                                                // cancellation, returns 11.
                                                                                System.out
                                                                                        .println(configuracaoEntity
                                                                                                .getRetorno());
                                                                                if (ObjetosGlobais.getConexao()
                                                                                        .getComunicacaoEstado()
                                                                                        .getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                                                    ObjetosGlobais.getConexao()
                                                                                            .getComunicacaoEstado()
                                                                                            .setEstado(ComunicacaoEstado.MONITORANDO);
                                                                                return 11;
                                                                            }
                                                                        } else {
                                                                            if (configuracaoEntity
                                                                                    .getRetorno() == 133) {
                                                                                if (ObjetosGlobais.getConexao()
                                                                                        .getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                                                    ObjetosGlobais.getConexao()
                                                                                            .getComunicacaoEstado()
                                                                                            .setEstado(ComunicacaoEstado.MONITORANDO);
                                                                                return 133;
                                                                            }
                                                                            if (ObjetosGlobais.getConexao()
                                                                                    .getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                                                ObjetosGlobais.getConexao()
                                                                                        .getComunicacaoEstado()
                                                                                        .setEstado(ComunicacaoEstado.MONITORANDO);
                                                                            return 11;
                                                                        }
                                                                    } else {
                                                                        if (configuracaoEntity
                                                                                .getRetorno() == 133) {
                                                                            if (ObjetosGlobais.getConexao()
                                                                                    .getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                                                ObjetosGlobais.getConexao()
                                                                                        .getComunicacaoEstado()
                                                                                        .setEstado(ComunicacaoEstado.MONITORANDO);
                                                                            return 133;
                                                                        }
                                                                        if (ObjetosGlobais.getConexao()
                                                                                .getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                                            ObjetosGlobais.getConexao()
                                                                                    .getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                                                                        return 11;
                                                                    }
                                                                } else {
                                                                    // Admin password failure: 133 is passed through, and
                                                                    // any other reply is printed and becomes 11. Nothing
                                                                    // from this run has been stored yet at this point.
                                                                    if (configuracaoEntity
                                                                            .getRetorno() == 133) {
                                                                        if (ObjetosGlobais.getConexao()
                                                                                .getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                                            ObjetosGlobais.getConexao()
                                                                                    .getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                                                                        return 133;
                                                                    }
                                                                    System.out
                                                                            .println(configuracaoEntity.getRetorno());
                                                                    if (ObjetosGlobais.getConexao()
                                                                            .getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                                        ObjetosGlobais.getConexao()
                                                                                .getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                                                                    return 11;
                                                                }
                                                            } else {
                                                                if (ObjetosGlobais.getConexao()
                                                                        .getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                                    ObjetosGlobais.getConexao().getComunicacaoEstado()
                                                                            .setEstado(ComunicacaoEstado.MONITORANDO);
                                                                return 11;
                                                            }
                                                        } else {
                                                            // Event-overlap failure: 133 is passed through, and
                                                            // any other reply is printed and becomes 11.
                                                            if (configuracaoEntity
                                                                    .getRetorno() == 133) {
                                                                if (ObjetosGlobais.getConexao()
                                                                        .getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                                    ObjetosGlobais.getConexao().getComunicacaoEstado()
                                                                            .setEstado(ComunicacaoEstado.MONITORANDO);
                                                                return 133;
                                                            }
                                                            System.out.println(configuracaoEntity.getRetorno());
                                                            if (ObjetosGlobais.getConexao()
                                                                    .getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                                ObjetosGlobais.getConexao().getComunicacaoEstado()
                                                                        .setEstado(ComunicacaoEstado.MONITORANDO);
                                                            return 11;
                                                        }
                                                    } else {
                                                        if (ObjetosGlobais.getConexao()
                                                                .getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                            ObjetosGlobais.getConexao()
                                                                    .getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                                                        return 11;
                                                    }
                                                } else {
                                                    // Event-display-time failure: 133 is passed through,
                                                    // and any other reply is printed and becomes 11.
                                                    if (configuracaoEntity.getRetorno() == 133) {
                                                        if (ObjetosGlobais.getConexao().getComunicacaoEstado()
                                                                .getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                            ObjetosGlobais.getConexao().getComunicacaoEstado()
                                                                    .setEstado(ComunicacaoEstado.MONITORANDO);
                                                        return 133;
                                                    }
                                                    System.out.println(configuracaoEntity.getRetorno());
                                                    if (ObjetosGlobais.getConexao()
                                                            .getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                        ObjetosGlobais.getConexao().getComunicacaoEstado()
                                                                .setEstado(ComunicacaoEstado.MONITORANDO);
                                                    return 11;
                                                }
                                            } else {
                                                if (ObjetosGlobais.getConexao().getComunicacaoEstado()
                                                        .getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                                                return 11;
                                            }
                                        } else {
                                            // Idle-message failure: 133 is passed through, and any
                                            // other reply is printed and becomes 11.
                                            if (configuracaoEntity.getRetorno() == 133) {
                                                if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                                                return 133;
                                            }
                                            System.out.println(configuracaoEntity.getRetorno());
                                            if (ObjetosGlobais.getConexao()
                                                    .getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                                            return 11;
                                        }
                                    } else {
                                        if (ObjetosGlobais.getConexao().getComunicacaoEstado()
                                                .getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                                        return 11;
                                    }
                                } else {
                                    // Tag-read-interval failure: 133 is passed through, and any
                                    // other reply is printed and becomes 11.
                                    if (configuracaoEntity.getRetorno() == 133) {
                                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                                        return 133;
                                    }
                                    System.out.println(configuracaoEntity.getRetorno());
                                    if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                                    return 11;
                                }
                            } else {
                                if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                                return 11;
                            }
                        } else {
                            // Interlock failure: 133 is passed through, and any other reply is
                            // printed and becomes 11.
                            if (configuracaoEntity.getRetorno() == 133) {
                                if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                                return 133;
                            }
                            System.out.println(configuracaoEntity.getRetorno());
                            if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                            return 11;
                        }
                    } else {
                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        return 11;
                    }
                } else {
                    // Buzzer failure: 133 is passed through and any other reply becomes 11. Unlike
                    // the later steps, the reply code is not printed here.
                    if (configuracaoEntity.getRetorno() == 133) {
                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        return 133;
                    }
                    if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                    return 11;
                }
            } else {
                // Not connected or cancelled before the first step: nothing is sent, stored or
                // counted, and the result is 11.
                if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                return 11;
            }
        }
        // Reached only after the atualizacao branch, or after the lock-time step was sent and
        // stored. Every other path has already returned.
        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO)
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
        return retorno;
    }

    /**
     * With isAtualizacao, this only reads the general network configuration and saves it.
     * Otherwise it pushes IPv4, SCA and MIP client settings in that order, and each step works on
     * the object returned by the one before. Only IPv4 and MIP client are saved locally.
     */
    public int buscarDadosConfiguracaoRede(final ConexaoEntity conexao, ConfiguracaoEntity configuracao, boolean isAtualizacao) {
        int retorno = 10;

        if (ObjetosGlobais.getConexao(conexao) == null) {
            return 11;
        }
        // Without a stored configuration, a new one with id 1 is built from the connection's
        // getCondominio() value.
        if (configuracao == null) {
            configuracao = new ConfiguracaoEntity();
            configuracao.setCondominio(ObjetosGlobais.getConexao(conexao).getCondominio());
            configuracao.setId(1L);
            configuracao.setDataRegistro(this.getData());
            configuracao.setStatus(StatusSistema.ATIVO);
        }
        if (isAtualizacao) {
            // State 4 is set before every device call in this class.
            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
            configuracao = (ConfiguracaoEntity) MIPEthernet.buscarConfiguracaoRedeGeral(configuracao, ObjetosGlobais.getConexao(conexao));
            if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                configuracao.setDataRegistro(this.getData());
                configuracao.setStatus(StatusSistema.ATIVO);
                if (!this.getConfiguracaoService().atualizarConfiguracaoSistemaGeral(configuracao)) {
                    System.out.println("Erro");
                    return 135;
                } else {
                    System.out.println("Sincronismo - Salvando em todas as tabelas de configuracoes - Banco - Retorno SUCESSO");
                }
            }
        } else {
            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
            configuracao = (ConfiguracaoEntity) MIPEthernet.configurarRedeIPV4(configuracao, 9, ObjetosGlobais.getConexao(conexao));
            if (configuracao.getRetorno() != 10 || ObjetosGlobais.isCancelarOperacao()) {
                if (configuracao.getRetorno() == 133) {
                    return 133;
                }
                System.out.println(configuracao.getRetorno());
                return 11;
            } else {
                System.out.println("Sincronismo - Configuracao Rede IPv4 - Retorno SUCESSO");
            }
            // sincAtual is never reset in this class, so it keeps counting across calls. One full
            // run adds 10 steps: 2 here, 1 after discovery, 1 after SCA, 5 after the IPv4 save and
            // 1 after MIP client.
            sincAtual++;
            ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
            sincAtual++;
            ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);

            // Discovery is switched on locally after the IPv4 call, so the SCA call and the IPv4
            // save below carry it.
            configuracao.getConfigRede(Rede.TipoConexao.IPV4).setDiscovery(StatusSistema.ATIVO);

            sincAtual++;
            ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);

            // The link is checked again between device calls; an 11 here does not undo earlier
            // steps.
            if (!ObjetosGlobais.isConectado(conexao) || ObjetosGlobais.isCancelarOperacao()) {
                return 11;
            }

            System.out.println("Sincronismo - Configuracao Rede - Comunicação SCA - Inicio");
            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
            configuracao = (ConfiguracaoEntity) MIPEthernet.configurarServicoComunicacaoSCA(configuracao, 9, ObjetosGlobais.getConexao(conexao));
            if (configuracao.getRetorno() != 10 || ObjetosGlobais.isCancelarOperacao()) {
                if (configuracao.getRetorno() == 133) {
                    return 133;
                }

                return 11;
            }
            System.out.println("Sincronismo - Configuracao Rede - Comunicação SCA - Retorno SUCESSO");
            sincAtual++;
            ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);

            if (!ObjetosGlobais.isConectado(conexao) || ObjetosGlobais.isCancelarOperacao()) {
                return 11;
            }

            System.out.println("Sincronismo - Salvando na tabela de Rede IPv4 - Inicio");
            configuracao.setDataRegistro(this.getData());
            configuracao.setStatus(StatusSistema.ATIVO);
            configuracao.getConfigRede().get(Rede.TipoConexao.IPV4).setDataRegistro(this.getData());
            configuracao.getConfigRede().get(Rede.TipoConexao.IPV4).setStatus(StatusSistema.ATIVO);
            if (!this.getConfiguracaoService().atualizarConfigRede(configuracao, Rede.TipoConexao.IPV4)) {
                System.out.println("Erro");
                return 135;
            }
            System.out.println("Sincronismo - Salvando na tabela de Rede IPv4 - Banco - Retorno SUCESSO");
            sincAtual++;
            ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
            sincAtual++;
            ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
            sincAtual++;
            ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
            sincAtual++;
            ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
            sincAtual++;
            ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);

            // The IPv4 row is already saved at this point, so returning 11 here leaves it in
            // place.
            if (!ObjetosGlobais.isConectado(conexao) || ObjetosGlobais.isCancelarOperacao()) {
                return 11;
            }

            System.out.println("Sincronismo - Configuracao Rede MIP Cliente - Inicio");
            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
            configuracao = (ConfiguracaoEntity) MIPEthernet.configurarServicoRedeMIPCliente(configuracao, 9, ObjetosGlobais.getConexao(conexao));
            if (configuracao.getRetorno() != 10 || ObjetosGlobais.isCancelarOperacao()) {
                if (configuracao.getRetorno() == 133) {
                    return 133;
                }
                System.out.println(configuracao.getRetorno());
                return 11;
            }
            System.out.println("Sincronismo - Configuracao Rede MIP Cliente - Retorno SUCESSO");
            configuracao.setDataRegistro(this.getData());
            configuracao.setStatus(StatusSistema.ATIVO);
            // The MIP client row always uses id 1 and the parent's registration date.
            configuracao.getConfigRedeMIPCliente().setId(1L);
            configuracao.getConfigRedeMIPCliente().setDataRegistro(configuracao.getDataRegistro());
            if (!this.getConfiguracaoService().atualizarConfigRedeMIPCliente(configuracao)) {
                return 135;
            }
            System.out.println("Sincronismo - Configuracao Rede MIP Cliente - Banco - Retorno SUCESSO");
            sincAtual++;
            ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
        }
        return retorno;
    }

    public int buscarDadosFeriado(ConexaoEntity conexao, final Long idRecurso) {
        int retorno = 10;
        if (ObjetosGlobais.getConexao(conexao) == null) {
            return 11;
        }

        if (!ObjetosGlobais.isConectado(conexao) || ObjetosGlobais.isCancelarOperacao()) {
            return 11;
        }
        System.out.println("Sincronismo - Feriados " + "Buscando FERIADO ID: " + idRecurso);
        FeriadoEntity feriado = new FeriadoEntity();
        feriado.setId(idRecurso);

        //Sincronismo Feriado (Buscando do MIP)
        ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
        feriado = (FeriadoEntity) MIPEthernet.buscarFeriado(feriado, ObjetosGlobais.getConexao(conexao));
        // A successful read still gives 11 when the cancel flag is set, since the 133 branch tests
        // the device code only.
        if (feriado.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
            //Salvar dados
            System.out.println("Sincronismo - Feriados - " + "Buscando Feriado ID: " + idRecurso + " Sucesso");
            feriado.setCondominio(ObjetosGlobais.getConexao(conexao).getCondominio());
            // A date sent by the device is kept; the local date is used only when it is missing.
            if (feriado.getDataRegistro() == null) {
                feriado.setDataRegistro(getData());
            }
            if (!this.getFeriadoService().atualizarFeriado(feriado)) {
                System.out.println("Sincronismo - Feriados - " + "Salvando Feriado no Banco ID: " + idRecurso + " Falha");
                retorno = 135;
            } else {
                System.out.println("Sincronismo - Feriados - " + "Salvando Feriado no Banco ID: " + idRecurso + " Sucesso");
                retorno = 10;
            }
        } else if (feriado.getRetorno() == 133) {
            return 133;
        } else {
            System.out.println("Sincronismo - Feriados - " + "Falha Feriado / Banco ID: " + idRecurso + " Falha");
            return 11;
        }
        return retorno;
    }

    public int buscarDadosDispositivo(ConexaoEntity conexao, Long idRecurso) {
        int retorno = 10;

        if (ObjetosGlobais.getConexao(conexao) == null) {
            return 11;
        }

        if (!ObjetosGlobais.isConectado(conexao) || ObjetosGlobais.isCancelarOperacao()) {
            return 11;
        }
        System.out.println("Sincronismo - Dispositivos " + "Buscando Dispositivo ID: " + idRecurso);
        DispositivoEntity dispositivo = new DispositivoEntity();
        dispositivo.setId(idRecurso);
        ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
        dispositivo = (DispositivoEntity) MIPEthernet.buscarDispositivo(dispositivo, ObjetosGlobais.getConexao(conexao));
        if (dispositivo.getTipoDispositivo() == Dispositivo.TipoDispositivo.MIP1000IP) {
            dispositivo.setUIDMIP(ObjetosGlobais.getConexao().getUIDMIP());
            dispositivo.setComplementoVersao(ObjetosGlobais.getConexao().getComplementoVersao());
        }
        dispositivo.setCondominio(ObjetosGlobais.getConexao(conexao).getCondominio());
        // A successful read still gives 11 when the cancel flag is set, since the 133 branch tests
        // the device code only.
        if (dispositivo.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
            System.out.println("Sincronismo - Dispositivos - " + "Buscando Dispositivo ID: " + idRecurso + " Sucesso");
            //Salvar Dados
            if (!this.getDispositivoService().atualizarDispositivo(dispositivo)) {
                System.out.println("Sincronismo - Dispositivos - " + "Salvando Dispositivo no Banco ID: " + idRecurso + " Falha");
                retorno = 135;
            } else {
                // The device type is recorded only after a successful save.
                addTipoDispositivo(dispositivo.getTipoDispositivo());
                // Inactive devices also refresh the key configuration through the software
                // controller.
                if (dispositivo.getStatus() == StatusSistema.INATIVO) {
                    getSoftwareController().atualizaSoftwareConfigTeclas(dispositivo);
                }
                System.out.println("Sincronismo - Dispositivos - " + "Salvando Dispositivo no Banco ID: " + idRecurso + " Sucesso");
                retorno = 10;
            }

        } else if (dispositivo.getRetorno() == 133) {
            retorno = 133;
        } else {
            System.out.println(dispositivo.getRetorno());
            retorno = 11;
        }
        // Progress is posted for every outcome, with idRecurso as the step and getIdDispositivo()
        // from getInfoSistema as the total.
        ObjetosGlobais.setMensagem("" + idRecurso, ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdDispositivo().intValue());
        return retorno;
    }

    /**
     * Same as the four-argument form with forcarSalvar false.
     */
    public int buscarDadosUsuario(ConexaoEntity conexao, Long idRecurso, boolean atualizacao) {
        return buscarDadosUsuario(conexao, idRecurso, atualizacao, false);
    }

    /**
     * Fetches one user by id and stores, updates or deletes it locally according to its status,
     * atualizacao and the id test. Returns 10, 11, 133 or 135.
     */
    public int buscarDadosUsuario(ConexaoEntity conexao, Long idRecurso, boolean atualizacao, boolean forcarSalvar) {

        int retorno = 10;

        if (!ObjetosGlobais.isConectado(conexao) || ObjetosGlobais.isCancelarOperacao()) {
            return 11;
        }
        System.out.println("Sincronismo - Usuarios " + "Buscando Usuario ID: " + idRecurso);
        UsuarioEntity usuario = new UsuarioEntity();
        usuario.setId(idRecurso);
        ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
        usuario = (UsuarioEntity) MIPEthernet.buscarUsuario(usuario, ObjetosGlobais.getConexao(conexao));
        usuario.setCondominio(ObjetosGlobais.getConexao(conexao).getCondominio());
        // A successful read still fails when the cancel flag is set. The 133 test then looks only
        // at the device code, so the result is 11.
        if (usuario.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
            if (usuario.getStatus().equals(StatusSistema.INATIVO)) {
                // During an update, an inactive user is saved when it passes the id test below or
                // forcarSalvar is set; otherwise it is deleted locally.
                if (atualizacao) {
                    // The id test passes only for an exact match with getInfoSistema. Below
                    // INICIO_ID_VISITANTE the id must equal getIdUsuario(); above it, it must
                    // equal getIdUsuarioVisitante() plus INICIO_ID_VISITANTE. An id equal to
                    // INICIO_ID_VISITANTE passes neither side.
                    if (
                            (usuario.getId() < br.com.pelretra.mipethernet.ObjetosGlobais.INICIO_ID_VISITANTE
                                    && usuario.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()))
                                    ||
                                    (
                                            usuario.getId() > br.com.pelretra.mipethernet.ObjetosGlobais.INICIO_ID_VISITANTE
                                                    && usuario.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante() + br.com.pelretra.mipethernet.ObjetosGlobais.INICIO_ID_VISITANTE)
                                    )
                                    ||
                                    forcarSalvar
                    ) {
                        if (!this.getUsuarioService().atualizarUsuario(usuario, true)) {
                            retorno = 135;
                        } else {
                            System.out.println("Sincronismo - Usuarios - " + "Atualizando Usuarios no Banco ID: " + idRecurso + " Sucesso 1");
                            retorno = 10;
                        }
                    } else if (!this.getUsuarioService().apagar(usuario)) {
                        retorno = 135;
                    } else {
                        System.out.println("Sincronismo - Usuarios - " + "Desativando Usuarios no Banco ID: " + idRecurso + " Sucesso 2");
                        retorno = 10;
                    }

                } else if (
                        (usuario.getId() < br.com.pelretra.mipethernet.ObjetosGlobais.INICIO_ID_VISITANTE
                                && usuario.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()))
                                ||
                                (
                                        usuario.getId() > br.com.pelretra.mipethernet.ObjetosGlobais.INICIO_ID_VISITANTE
                                                && usuario.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante() + br.com.pelretra.mipethernet.ObjetosGlobais.INICIO_ID_VISITANTE)
                                )
                                ||
                                forcarSalvar
                ) {
                    // Outside an update, an inactive user is saved only when it passes the id
                    // test; otherwise nothing is written and 10 is returned.
                    if (!this.getUsuarioService().atualizarUsuario(usuario, true)) {
                        retorno = 135;
                    } else {
                        System.out.println("Sincronismo - Usuarios - " + "Atualizando Usuarios no Banco ID: " + idRecurso + " Sucesso 3");
                        retorno = 10;
                    }
                }
            } else {
                // An active user is always saved during an update, whatever its id.
                if (atualizacao) {
                    System.out.println("Sincronismo - Usuarios - " + "Buscando Usuario ID: " + idRecurso + " Sucesso 4");
                    if (!this.getUsuarioService().atualizarUsuario(usuario, true)) {
                        retorno = 135;
                    } else {
                        System.out.println("Sincronismo - Usuarios - " + "Atualizando Usuarios no Banco ID: " + idRecurso + " Sucesso 4");
                        retorno = 10;
                    }
                } else if (
                        (usuario.getId() < br.com.pelretra.mipethernet.ObjetosGlobais.INICIO_ID_VISITANTE
                                && usuario.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()))
                                ||
                                (
                                        usuario.getId() > br.com.pelretra.mipethernet.ObjetosGlobais.INICIO_ID_VISITANTE
                                                && usuario.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante() + br.com.pelretra.mipethernet.ObjetosGlobais.INICIO_ID_VISITANTE)
                                )
                                ||
                                forcarSalvar
                ) {
                    if (!this.getUsuarioService().atualizarUsuario(usuario, true)) {
                        retorno = 135;
                    } else {
                        System.out.println("Sincronismo - Usuarios - " + "Atualizando Usuarios no Banco ID: " + idRecurso + " Sucesso 5");
                        retorno = 10;
                    }
                } else if (!this.getUsuarioService().criarUsuario(usuario, true)) {
                    if (
                        (usuario.getId() < br.com.pelretra.mipethernet.ObjetosGlobais.INICIO_ID_VISITANTE
                                && usuario.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()))
                                ||
                                (
                                        usuario.getId() > br.com.pelretra.mipethernet.ObjetosGlobais.INICIO_ID_VISITANTE
                                                && usuario.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante() + br.com.pelretra.mipethernet.ObjetosGlobais.INICIO_ID_VISITANTE)
                                )
                                ||
                                forcarSalvar
                    ) {
                        if (!this.getUsuarioService().atualizarUsuario(usuario, true)) {
                            retorno = 135;
                        } else {
                            System.out.println("Sincronismo - Usuarios - " + "Atualizando Usuarios no Banco ID: " + idRecurso + " Sucesso 6");
                            retorno = 10;
                        }
                    }
                } else {
                    // Reached when an active user that failed the id test was created as new.
                    System.out.println("Sincronismo - Usuarios - " + "Salvando Usuarios no Banco ID: " + idRecurso + " Sucesso 6");
                    retorno = 10;
                }
            }
        } else if (usuario.getRetorno() == 133) {
            return 133;
        } else {
            System.out.println("Sincronismo - Usuarios - " + "Falha Usuarios no MIP - ID: " + idRecurso);
            System.out.println(usuario.getRetorno());
            return 11;
        }
        return retorno;
    }

    /**
     * Visitors take the same path as residents; the id alone decides which range of the id test
     * applies.
     */
    public int buscarDadosUsuarioVisitante(ConexaoEntity conexao, Long idRecurso, boolean atualizacao) {

        System.out.println("Sincronismo - Usuarios Visitante  ID: " + idRecurso);
        return buscarDadosUsuario(conexao, idRecurso, atualizacao);

    }

    /**
     * The result comes back in getRetorno() of the returned entity instead of as an int: 10, 11,
     * 13, 133 or 135.
     */
    public UsuarioEntity buscarDadosUsuarioOtimizado(ConexaoEntity conexao, Long idRecurso, boolean isVisitante) {
        UsuarioEntity usuario = new UsuarioEntity();
        if (!ObjetosGlobais.isConectado(conexao) || ObjetosGlobais.isCancelarOperacao()) {
            usuario.setRetorno(11);
            return usuario;
        }
        System.out.println("Sincronismo - Usuarios " + "Buscando Usuario ID: " + idRecurso);
        usuario.setId(idRecurso);
        ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
        usuario = (UsuarioEntity) MIPEthernet.buscarUsuarioAtivo(usuario, ObjetosGlobais.getConexao(conexao));
        usuario.setCondominio(ObjetosGlobais.getConexao(conexao).getCondominio());
        if (usuario.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
            // This is the upper id bound from getInfoSistemaSGA. With isVisitante, the visitor
            // value is shifted by INICIO_ID_VISITANTE so it lies in the same range as visitor ids;
            // a visitor value of 3 gives INICIO_ID_VISITANTE + 3.
            long totalUsuarioSGA = ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdUsuario();

            if (isVisitante) {
                totalUsuarioSGA = ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdUsuarioVisitante() + br.com.pelretra.mipethernet.ObjetosGlobais.INICIO_ID_VISITANTE;
            }
            if (usuario.getId() <= totalUsuarioSGA) {
                // When the device answers with an id above idRecurso, the local rows between them
                // are removed first. For idRecurso 5 and an answer of 8, apagarEntreIDs gets 4 and
                // 8. A 135 set here stays set, because a later successful update does not reset
                // the return code.
                if (idRecurso < usuario.getId()) {
                    if (!this.getUsuarioService().apagarEntreIDs(usuario, (idRecurso - 1), usuario.getId())) {
                        usuario.setRetorno(135);
                    } else {
                        System.out.println("Sincronismo - Usuarios - " + "Desativando Usuarios no Banco ID: " + idRecurso + " Sucesso 1");
                    }
                }

                if (!this.getUsuarioService().atualizarUsuario(usuario, true)) {
                    usuario.setRetorno(135);
                } else {
                    System.out.println("Sincronismo - Usuarios - " + "Atualizando Usuarios no Banco ID: " + idRecurso + " Sucesso 2");
                }
            } else {
                // Above the bound the user is created. If creation fails, it is updated only when
                // its id is at or below the matching getInfoSistema limit. Otherwise nothing is
                // written and the code from the device is kept.
                if (!this.getUsuarioService().criarUsuario(usuario, true)) {
                    if (
                        (usuario.getId() < br.com.pelretra.mipethernet.ObjetosGlobais.INICIO_ID_VISITANTE
                                && usuario.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario())
                                ||
                                (
                                        usuario.getId() > br.com.pelretra.mipethernet.ObjetosGlobais.INICIO_ID_VISITANTE
                                                && usuario.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante() + br.com.pelretra.mipethernet.ObjetosGlobais.INICIO_ID_VISITANTE
                                )) {
                        if (!this.getUsuarioService().atualizarUsuario(usuario, true)) {
                            usuario.setRetorno(135);
                        } else {
                            System.out.println("Sincronismo - Usuarios - " + "Atualizando Usuarios no Banco ID: " + idRecurso + " Sucesso 4");
                        }
                    }
                } else {
                    System.out.println("Sincronismo - Usuarios - " + "Salvando Usuarios no Banco ID: " + idRecurso + " Sucesso 3");
                }
            }
        } else if (ObjetosGlobais.isCancelarOperacao()) {
            usuario.setRetorno(133);
            return usuario;
        } else if (usuario.getRetorno() != 13) {
            usuario.setRetorno(11);
        }
        return usuario;
    }

    public UsuarioEntity buscarDadosUsuarioVisitanteOtimizado(ConexaoEntity conexao, Long idRecurso) {

        System.out.println("Sincronismo - Usuarios Visitante  ID: " + idRecurso);
        return buscarDadosUsuarioOtimizado(conexao, idRecurso, true);
    }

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
            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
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

                ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);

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

                ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);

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
                ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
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
            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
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
            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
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
            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);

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
                ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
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

	/**
	 * Envia todas as informacoes para o dispositivo
	 * 
	 * @param conexao
	 */
	public void enviar(ConexaoEntity conexao) {
		// The cancel flag starts from the connection's cancelled-command state, so a cancel
		// already pending makes every step below return 11 before it sends anything.
		ObjetosGlobais.setCancelarOperacao(ObjetosGlobais.getConexao().isComandoCancelado());
		modalSincronizacao = new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SINCRONISMO);
		ObjetosGlobais.setModalDialog(modalSincronizacao);
		armazenarInformacoesConexao(conexao);
		// call() runs on the thread started below. The succeeded, cancelled and failed handlers
		// run on the JavaFX thread, so they are the place where dialogs are shown.
		tarefaSincronismo = new Task<Integer>() {
			@Override
			protected Integer call() throws Exception {
				ObjetosGlobais.setSincronizando(true);
				return verificaSincronismo(conexao, true);
			}
		};
		// Maps the numeric result to a dialog. 10 means success. 133 is the cancel result and
		// always shows the cancel message. 140 still counts as synchronised. 141 to 146 and 151
		// are the per-step failures returned by sincronizarEnvioInformacoes. Any unlisted code
		// shows the generic error.
		tarefaSincronismo.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				ObjetosGlobais.setSincronizando(false);
				ObjetosGlobais.setCancelarOperacao(false);
				ObjetosGlobais.setEnviandoComando(false);
				int retorno = tarefaSincronismo.getValue();
				// Turns event sending back on. It was switched off at the start of the send, and
				// all three handlers restore it.
				MIPEthernet.configurarEnvioEvento(true, ObjetosGlobais.getConexao());
				switch(retorno) {
					case 10:
						modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.FINALIZADO);
						ObjetosGlobais.setSincronizado(true);
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO, StringsSistema.getString("PELRETRA_MENSAGEM_SINCRONIZACAO_SUCESSO"))).mostrarDialog();
						break;
					case 11:
					case FlagEntity.ERRO:
						ObjetosGlobais.setSincronizado(false);
						// On most error codes, a cancel requested during the run replaces the
						// specific failure text with the cancel confirmation.
						if (ObjetosGlobais.isCancelarOperacao()) {
							ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO"))).mostrarDialog();
						} else {
							ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
						}
						break;
					case 131:
						ObjetosGlobais.setSincronizado(false);
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, ObjetosGlobais.isCancelarOperacao() ? StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO") : StringsSistema.getString("PELRETRA_TIMEOUT"))).mostrarDialog();
						break;
					case 133:
						ObjetosGlobais.setSincronizado(false);
						// Here the cancel flag is cleared before the dialog, unlike the other
						// branches, which leave it for the reset after the switch.
						ObjetosGlobais.setCancelarOperacao(false);
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO"))).mostrarDialog();
						break;
					case FlagEntity.SEM_CONEXOES:
						ObjetosGlobais.setSincronizado(false);
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, ObjetosGlobais.isCancelarOperacao() ? StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO") : StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO"))).mostrarDialog();
						break;
					case FlagEntity.DADOS_SINCRONIZADOS:
						modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.FINALIZADO);
						ObjetosGlobais.setSincronizado(true);
						if (ObjetosGlobais.isCancelarOperacao()) {
							ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO"))).mostrarDialog();
						} else {
							ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO, StringsSistema.getString("PELRETRA_MENSAGEM_SINCRONIZACAO_JA_SINCRONIZADO"))).mostrarDialog();
						}
						break;
					case FlagEntity.FALHA_CONFIGURACAO:
						ObjetosGlobais.setSincronizado(false);
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, ObjetosGlobais.isCancelarOperacao() ? StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO") : StringsSistema.getString("PELRETRA_FALHA_CONFIGURACOES"))).mostrarDialog();
						break;
					case FlagEntity.FALHA_DISPOSITIVO:
						ObjetosGlobais.setSincronizado(false);
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, ObjetosGlobais.isCancelarOperacao() ? StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO") : StringsSistema.getString("PELRETRA_FALHA_DISPOSITIVOS"))).mostrarDialog();
						break;
					case FlagEntity.FALHA_USUARIO:
						ObjetosGlobais.setSincronizado(false);
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, ObjetosGlobais.isCancelarOperacao() ? StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO") : StringsSistema.getString("PELRETRA_FALHA_USUARIOS"))).mostrarDialog();
						break;
					case FlagEntity.FALHA_CHAVEIRO:
						ObjetosGlobais.setSincronizado(false);
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, ObjetosGlobais.isCancelarOperacao() ? StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO") : StringsSistema.getString("PELRETRA_FALHA_CHAVEIROS"))).mostrarDialog();
						break;
					case FlagEntity.FALHA_CONTROLE:
						ObjetosGlobais.setSincronizado(false);
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, ObjetosGlobais.isCancelarOperacao() ? StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO") : StringsSistema.getString("PELRETRA_FALHA_CONTROLES"))).mostrarDialog();
						break;
					case FlagEntity.FALHA_TEMPLATE:
						ObjetosGlobais.setSincronizado(false);
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, ObjetosGlobais.isCancelarOperacao() ? StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO") : StringsSistema.getString("PELRETRA_FALHA_TEMPLATES"))).mostrarDialog();
						break;
					case FlagEntity.FALHA_FACE:
						ObjetosGlobais.setSincronizado(false);
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, ObjetosGlobais.isCancelarOperacao() ? StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO") : StringsSistema.getString("PELRETRA_FALHA_FACES"))).mostrarDialog();
						break;
					default:
						ObjetosGlobais.setSincronizado(false);
						if (ObjetosGlobais.isCancelarOperacao()) {
							ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO"))).mostrarDialog();
						} else {
							ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
						}
						break;
				}
				ObjetosGlobais.setSincronizando(false);
				// Monitoring is re-enabled only after the result has been handled. This clean-up
				// is repeated in the cancelled and failed handlers, so every end state leaves the
				// app in the same idle state.
				ObjetosGlobais.ativaMonitoramentos(conexao);
				ObjetosGlobais.setCancelarOperacao(false);
				ObjetosGlobais.getViewPrincipal().verificaBotoesAcionamento();
			}
		});

		// Cleans up when the task is cancelled. It mirrors onFailed: the progress modal is closed,
		// the flags are reset and a generic error is shown.
		tarefaSincronismo.setOnCancelled(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				MIPEthernet.configurarEnvioEvento(true, ObjetosGlobais.getConexao());
				ObjetosGlobais.fecharModalDialog();
				event.getSource().getException().printStackTrace();
				ObjetosGlobais.setSincronizado(false);
				ObjetosGlobais.setSincronizando(false);
				ObjetosGlobais.setEnviandoComando(false);
				ObjetosGlobais.ativaMonitoramentos(conexao);
				ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
				ObjetosGlobais.setCancelarOperacao(false);
			}
		});

		tarefaSincronismo.setOnFailed(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				MIPEthernet.configurarEnvioEvento(true, ObjetosGlobais.getConexao());
				ObjetosGlobais.fecharModalDialog();
				event.getSource().getException().printStackTrace();
				ObjetosGlobais.setCancelarOperacao(false);
				ObjetosGlobais.setSincronizado(false);
				ObjetosGlobais.setSincronizando(false);
				ObjetosGlobais.setEnviandoComando(false);
				ObjetosGlobais.ativaMonitoramentos(conexao);
				ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
			}
		});
		// The progress modal is shown before the thread starts, because the steps read its status
		// from the first check onward.
		ObjetosGlobais.mostrarDialog();
		Thread tTask = new Thread(tarefaSincronismo);
		tTask.start();
	}

	/**
	 * Executa Sincronismo de envio
	 *
	 * @param conexao
	 * @param qtdRegistrosSGA
	 *
	 * @return
	 */
	private int sincronizarEnvioInformacoes(ConexaoEntity conexao, InfoSistema qtdRegistrosSGA) {
		ModalDialog.Sincronizacao sincronizacao = ModalDialog.Sincronizacao.CONFIGURACOES;
		ObjetosGlobais.setMensagem("0");

		boolean continua = true;

		ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
		// Device event sending stays off for the whole transfer. Every return path relies on the
		// task handlers to turn it back on.
		MIPEthernet.configurarEnvioEvento(false, ObjetosGlobais.getConexao());

		//Inicio ENVIO de Configuracao
		if (continua) {
			try { Thread.sleep(10); } catch(InterruptedException ex) {}
			if (modalSincronizacao.getStatus() == ModalDialog.StatusSincronizacao.EXECUTANDO && ObjetosGlobais.isCancelarOperacao() == false) {
				System.out.println("Inicio Envio Configuracao");
				modalSincronizacao.alterarSincronismo(sincronizacao);
				int retorno = executaEnvioConfiguracao(conexao);
				if (retorno == 10) {
					modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.FINALIZADO);
				} else if (133 == retorno) {
					continua = false;
					modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.CANCELADO);
					return retorno;
				} else {
					continua = false;
					modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.ERRO);
					return 141;
				}
			} else if(ObjetosGlobais.isCancelarOperacao()){
				return 11;
			}
		}

		//Inicio ENVIO de Dispositivos
		if (continua) {
			try { Thread.sleep(10); } catch(InterruptedException ex) {}
			if (modalSincronizacao.getStatus() == ModalDialog.StatusSincronizacao.EXECUTANDO && ObjetosGlobais.isCancelarOperacao() == false) {
				System.out.println("Inicio ENVIO Dispositivos");
				modalSincronizacao.alterarSincronismo(ModalDialog.Sincronizacao.DISPOSITIVOS);
				int retorno = enviarDadosDispositivos(conexao, qtdRegistrosSGA.getIdDispositivo());
				if (retorno == 10) {
					modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.FINALIZADO);
				} else {
					continua = false;
					modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.ERRO);
					return 142;
				}
			} else if(ObjetosGlobais.isCancelarOperacao()){
				return 11;
			}
		}

		//Inicio ENVIO de Usuarios
		if (continua) {
			// The previous step left the modal FINALIZADO, so it is set back to EXECUTANDO here;
			// otherwise the status check below would skip this step.
			modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.EXECUTANDO);
			try { Thread.sleep(10); } catch(InterruptedException ex) {}
			if (modalSincronizacao.getStatus() == ModalDialog.StatusSincronizacao.EXECUTANDO && ObjetosGlobais.isCancelarOperacao() == false) {
				System.out.println("Inicio ENVIO Usuarios");
				modalSincronizacao.alterarSincronismo(ModalDialog.Sincronizacao.USUARIOS);
				int retorno = enviarDadosUsuarios(conexao, qtdRegistrosSGA.getIdUsuario(), qtdRegistrosSGA.getIdUsuarioVisitante());
				if (retorno == 10) {
					modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.FINALIZADO);
				} else {
					continua = false;
					modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.ERRO);
					return 143;
				}
			} else if(ObjetosGlobais.isCancelarOperacao()){
				return 11;
			}
		}

		//Inicio ENVIO de Chaveiros
		if (continua) {
			modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.EXECUTANDO);
			try { Thread.sleep(10); } catch(InterruptedException ex) {}
			if (modalSincronizacao.getStatus() == ModalDialog.StatusSincronizacao.EXECUTANDO && ObjetosGlobais.isCancelarOperacao() == false) {
				System.out.println("Inicio ENVIO Chaveiros");
				modalSincronizacao.alterarSincronismo(ModalDialog.Sincronizacao.CHAVEIROS);
				int retorno = enviarDadosChaveiroTAG(conexao, qtdRegistrosSGA.getIdChaveiro(), qtdRegistrosSGA.getIdChaveiroVisitante());
				if (retorno == 10) {
					modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.FINALIZADO);
				} else {
					continua = false;
					modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.ERRO);
					return 144;
				}
			} else if(ObjetosGlobais.isCancelarOperacao()){
				return 11;
			}
		}

		//Inicio ENVIO de Controles
		if (continua) {
			modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.EXECUTANDO);
			try { Thread.sleep(10); } catch(InterruptedException ex) {}
			if (modalSincronizacao.getStatus() == ModalDialog.StatusSincronizacao.EXECUTANDO && ObjetosGlobais.isCancelarOperacao() == false) {
				System.out.println("Inicio ENVIO Controles");
				modalSincronizacao.alterarSincronismo(ModalDialog.Sincronizacao.CONTROLES);
				int retorno = enviarDadosControleRF(conexao, qtdRegistrosSGA.getIdControle(), qtdRegistrosSGA.getIdControleVisitante());
				if (retorno == 10) {
					modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.FINALIZADO);
				} else {
					continua = false;
					modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.ERRO);
					return 145;
				}
			} else if(ObjetosGlobais.isCancelarOperacao()){
				return 11;
			}
		}

		//Inicio ENVIO de Templates Biometricos
		if (continua) {
			modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.EXECUTANDO);
			try { Thread.sleep(10); } catch(InterruptedException ex) {}
			if (modalSincronizacao.getStatus() == ModalDialog.StatusSincronizacao.EXECUTANDO && ObjetosGlobais.isCancelarOperacao() == false) {
				System.out.println("Inicio ENVIO Templates");
				modalSincronizacao.alterarSincronismo(ModalDialog.Sincronizacao.TEMPLATES);
				int retorno = enviarDadosTemplate(conexao, qtdRegistrosSGA.getIdTemplate());
				if (retorno == 10) {
					modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.FINALIZADO);
				} else {
					continua = false;
					modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.ERRO);
					return 146;
				}
			} else if(ObjetosGlobais.isCancelarOperacao()){
				return 11;
			}
		}

		//Inicio ENVIO de Faces
		if (continua) {
			modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.EXECUTANDO);
			try { Thread.sleep(200); } catch(InterruptedException ex) {}
			if (modalSincronizacao.getStatus() == ModalDialog.StatusSincronizacao.EXECUTANDO && ObjetosGlobais.isCancelarOperacao() == false) {
				System.out.println("Inicio ENVIO Faces");
				modalSincronizacao.alterarSincronismo(ModalDialog.Sincronizacao.FACES);
				int retorno = enviarDadosFace(conexao, qtdRegistrosSGA.getIdFace());
				if (retorno == 10) {
					modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.FINALIZADO);
				} else {
					continua = false;
					modalSincronizacao.alterarStatus(ModalDialog.StatusSincronizacao.ERRO);
					return 151;
				}
			} else if(ObjetosGlobais.isCancelarOperacao()){
				return 11;
			}
		}
		// Steps skipped because the modal was not executing still end in 10 here.
		return 10;
	}

	/**
	 * Etapa de envio de configuracao; atualmente sempre retorna sucesso
	 *
	 * @param conexao
	 *
	 * @return
	 */
	private int executaEnvioConfiguracao(ConexaoEntity conexao) {
	    System.out.println("Entrou Sincronismo Configuracoes");
		return 10;
	}

	/**
	 * Envia dados do condominio para o dispositivo
	 * @param conexao
	 * @return
	 */
	public int enviarDadosCondominio(ConexaoEntity conexao) {
		int retorno = 10;
		if(ObjetosGlobais.getConexao(conexao) == null){
			System.out.println("Falha: conexao é null");
			return 11;
		}
		CondominioEntity condominio = ObjetosGlobais.getConexao(conexao).getCondominio();
		if (condominio == null) {
			return 11;
		}
		// The local id is kept here because the entity is sent with id 1 and only gets its own id
		// back after a successful send.
		long condominioIdAux = condominio.getId();
		condominio = this.getCondominioService().buscarPorId(condominio);
		if(condominio != null){
			condominio.setId(1L);
			conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
			condominio = (CondominioEntity) MIPEthernet.editarCondominio(condominio, conexao);
			// A cancel raised while the device call was running turns even a device result of 10
			// into 11.
			if (condominio.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
				System.out.println("Sincronismo - Configuracao - Dados condiminio - Retorno SUCESSO");
				condominio.setId(condominioIdAux);
			} else {
				System.out.println(condominio.getRetorno());
				retorno = 11;
			}
		}
		return retorno;
	}

    /**
     * Loads the condominium configuration and sends thirteen sections in a fixed order. Any
     * failure returns at once, so later sections are not sent and sections already accepted by the
     * device are not undone here. On full success sincAtual has grown by 15: two each for buzzer
     * and admin password, one for each of the other eleven.
     */
    public int enviarDadosConfiguracao(ConexaoEntity conexao) {
        //Retorno padrao de sucesso
        int retorno = 10;

        // instancia um objeto configurar
        ConfiguracaoEntity configuracao;

        /* Verifica se a conexao existe */
        if (ObjetosGlobais.getConexao(conexao) == null) {
            // The connection is checked for null only here. Every later use calls
            // getConexao(conexao) again instead of keeping it in a local variable.
            return 11;
        }

        // instancia que contem os dados do condomonio
        CondominioEntity condominio;

        // obtem os dados do condominio
        condominio = ObjetosGlobais.getConexao(conexao).getCondominio();

        // instancia um novo objeto configurar
        configuracao = new ConfiguracaoEntity();

        // preenche o objeto
        configuracao.setId(1L);
        // adiciona o codomonio
        configuracao.setCondominio(condominio);
        // adiciona o data do registro
        configuracao.setDataRegistro(getData());
        // adiciona o status
        configuracao.setStatus(StatusSistema.ATIVO);

        //Obtem as configuracoes do banco
        configuracao = getConfiguracaoService().buscarPorId(configuracao);

        // The first lookup loads the base record. Each call below loads one more section by its
        // ConfiguracoesEnum key and copies only that section into configuracao. These must run
        // before the sends, because each send works from this object.
        configuracao.setConfigLabels(getConfiguracaoService().buscarPorId(configuracao, ConfiguracoesEnum.CONFIG_LABELS).getConfigLabels());
        configuracao.setConfigPanico(getConfiguracaoService().buscarPorId(configuracao, ConfiguracoesEnum.CONFIG_PANICO).getConfigPanico());
        configuracao.setConfigPorteiroAlerta(getConfiguracaoService().buscarPorId(configuracao, ConfiguracoesEnum.CONFIG_PORTEIRO_ALERTA).getConfigPorteiroAlerta());
        configuracao.setConfigTempoSensorPortaAberta(getConfiguracaoService().buscarPorId(configuracao, ConfiguracoesEnum.CONFIG_SENSOR_PORTA_ABERTA).getConfigTempoSensorPortaAberta());
        configuracao.setConfigTeclas(getConfiguracaoService().buscarPorId(configuracao, ConfiguracoesEnum.CONFIG_TECLAS_MIP).getConfigTeclas());
        configuracao.setConfigFechadurasAtivas(getConfiguracaoService().buscarPorId(configuracao, ConfiguracoesEnum.CONFIG_TEMPO_FECHADURA).getConfigFechadurasAtivas());

        // Every step below is gated on the connection still being up and no cancel having been
        // requested. A disconnect or cancel between steps ends the method with 11 before the next
        // send.
        if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {

            System.out.println("Sincronismo - Buzzer - Inicio");
            // The communication state is set to 4 before every send, and the same argument 8 is
            // passed to every MIPEthernet call in this class.
            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
            // configuracao is replaced by what the device call returns. Each later step reads from
            // that returned object, not from the one loaded above.
            configuracao = (ConfiguracaoEntity) MIPEthernet.configurarBuzzer(configuracao, 8, ObjetosGlobais.getConexao(conexao));

            // Success needs both return 10 and no pending cancel. A cancel that arrives after the
            // device has accepted this section still sends control to the else branch, which
            // returns 11.
            if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Sincronismo - Buzzer - Retorno SUCESSO");
                // Atualiza a mensagem
                sincAtual++;
                // The buzzer step counts as two progress units, so the counter goes from n to n+2
                // with a message for each. Changing this shifts every later progress value.
                ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                sincAtual++;
                ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
            } else {
                // verifica o codigo de erro retornado
                if (configuracao.getRetorno() == 133) {
                    // 133 is returned unchanged so callers can tell it apart from the generic 11.
                    // Every other device code becomes 11.
                    return 133;
                } else {
                    return 11;
                }
            }

            if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Sincronismo - Intertravamento - Inicio");
                ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                configuracao = (ConfiguracaoEntity) MIPEthernet.configurarIntertravamento(configuracao, 8, ObjetosGlobais.getConexao(conexao));

                if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                    System.out.println("Sincronismo - Intertravamento - Retorno SUCESSO");
                    // Atualiza a mensagem
                    sincAtual++;
                    ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                } else {
                    // verifica o codigo de erro retornado
                    if (configuracao.getRetorno() == 133) {
                        return 133;
                    } else {
                        // The device code is only printed before being reduced to 11. The caller
                        // never receives it.
                        System.out.println(configuracao.getRetorno());
                        return 11;
                    }
                }

                if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
                    System.out.println("Sincronismo - Intervalo Leitura TAG - Inicio");
                    ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                    configuracao = (ConfiguracaoEntity) MIPEthernet.configurarIntervaloLeitura(configuracao, 8, ObjetosGlobais.getConexao(conexao));

                    if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                        System.out.println("Sincronismo - Intervalo Leitura TAG - Retorno SUCESSO");
                        // Atualiza a mensagem
                        sincAtual++;
                        ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                    } else {
                        // verifica o codigo de erro retornado
                        if (configuracao.getRetorno() == 133) {
                            return 133;
                        } else {
                            System.out.println(configuracao.getRetorno());
                            return 11;
                        }
                    }

                    if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
                        System.out.println("Sincronismo - Mensagem Descanso - Inicio");
                        ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                        configuracao = (ConfiguracaoEntity) MIPEthernet.configurarMensagemDescanso(configuracao, 8, ObjetosGlobais.getConexao(conexao));

                        if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                            System.out.println("Sincronismo - Mensagem Descanso - Retorno SUCESSO");
                            // Atualiza a mensagem
                            sincAtual++;
                            ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                        } else {
                            // verifica o codigo de erro retornado
                            if (configuracao.getRetorno() == 133) {
                                return 133;
                            } else {
                                System.out.println(configuracao.getRetorno());
                                return 11;
                            }
                        }

                        if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
                            System.out.println("Sincronismo - Tempo de Exibicao dos eventos - Inicio");
                            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                            configuracao = (ConfiguracaoEntity) MIPEthernet.configurarTempoExibicaoEvento(configuracao, 8, ObjetosGlobais.getConexao(conexao));

                            if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                                System.out.println("Sincronismo - Tempo de Exibicao dos eventos - Retorno SUCESSO");
                                // Atualiza a mensagem
                                sincAtual++;
                                ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                            } else {
                                // verifica o codigo de erro retornado
                                if (configuracao.getRetorno() == 133) {
                                    return 133;
                                } else {
                                    System.out.println(configuracao.getRetorno());
                                    return 11;
                                }
                            }

                            if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
                                System.out.println("Sincronismo - Sobreposicao de eventos - Inicio");
                                ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                                configuracao = (ConfiguracaoEntity) MIPEthernet.configurarSobreposicaoEvento(configuracao, 8, ObjetosGlobais.getConexao(conexao));

                                if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                                    System.out.println("Sincronismo - Sobreposicao de eventos - Retorno SUCESSO");
                                    // Atualiza a mensagem
                                    sincAtual++;
                                    ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                } else {
                                    // verifica o codigo de erro retornado
                                    if (configuracao.getRetorno() == 133) {
                                        return 133;
                                    } else {
                                        System.out.println(configuracao.getRetorno());
                                        return 11;
                                    }
                                }

                                if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
                                    System.out.println("Sincronismo - Senha de Admin - Inicio");
                                    ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                                    configuracao = (ConfiguracaoEntity) MIPEthernet.configurarSenhaAdministrador(configuracao, 8, ObjetosGlobais.getConexao(conexao));

                                    if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                                        System.out.println("Sincronismo - Senha de Admin - Retorno SUCESSO");
                                        // Atualiza a mensagem
                                        sincAtual++;
                                        // The admin password step also counts as two progress
                                        // units, like the buzzer.
                                        ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                        sincAtual++;
                                        ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                    } else {
                                        // verifica o codigo de erro retornado
                                        if (configuracao.getRetorno() == 133) {
                                            return 133;
                                        } else {
                                            System.out.println(configuracao.getRetorno());
                                            return 11;
                                        }
                                    }

                                    if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
                                        System.out.println("Sincronismo - Configuracao Labels - Inicio");
                                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                                        configuracao = (ConfiguracaoEntity) MIPEthernet.configurarLabels(configuracao, 8, ObjetosGlobais.getConexao());

                                        if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                                            System.out.println("Sincronismo - Configuracao Labels - Retorno SUCESSO");
                                            // Atualiza a mensagem
                                            sincAtual++;
                                            ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                        } else {
                                            // verifica o codigo de erro retornado
                                            if (configuracao.getRetorno() == 133) {
                                                return 133;
                                            } else {
                                                System.out.println(configuracao.getRetorno());
                                                return 11;
                                            }
                                        }

                                        if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
                                            System.out.println("Sincronismo - Configuracao Panico - Inicio");
                                            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                                            configuracao = (ConfiguracaoEntity) MIPEthernet.configurarPanico(configuracao, 8, ObjetosGlobais.getConexao(conexao));

                                            if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                                                System.out.println("Sincronismo - Configuracao Panico - Retorno SUCESSO");
                                                // Atualiza a mensagem
                                                sincAtual++;
                                                ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                            } else {
                                                // verifica o codigo de erro retornado
                                                if (configuracao.getRetorno() == 133) {
                                                    return 133;
                                                } else {
                                                    System.out.println(configuracao.getRetorno());
                                                    return 11;
                                                }
                                            }

                                            if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
                                                System.out.println("Sincronismo - Configuracao Porteiro Alerta - Inicio");
                                                ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                                                configuracao = (ConfiguracaoEntity) MIPEthernet.configurarPorteiroAlerta(configuracao, 8, ObjetosGlobais.getConexao(conexao));

                                                if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                                                    System.out.println("Sincronismo - Configuracao Porteiro Alerta - Retorno SUCESSO");
                                                    // Atualiza a mensagem
                                                    sincAtual++;
                                                    ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                                } else {
                                                    // verifica o codigo de erro retornado
                                                    if (configuracao.getRetorno() == 133) {
                                                        return 133;
                                                    } else {
                                                        System.out.println(configuracao.getRetorno());
                                                        return 11;
                                                    }
                                                }

                                                if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
                                                    System.out.println("Sincronismo - Configuracao Sensor Porta Aberta - Inicio");
                                                    ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                                                    configuracao = (ConfiguracaoEntity) MIPEthernet.configurarTempoSensorPortaAberta(configuracao, 8, ObjetosGlobais.getConexao(conexao));

                                                    if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                                                        System.out.println("Sincronismo - Configuracao Sensor Porta Aberta - Retorno SUCESSO");
                                                        // Atualiza a mensagem
                                                        sincAtual++;
                                                        ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                                    } else {
                                                        // verifica o codigo de erro retornado
                                                        if (configuracao.getRetorno() == 133) {
                                                            return 133;
                                                        } else {
                                                            System.out.println(configuracao.getRetorno());
                                                            return 11;
                                                        }
                                                    }

                                                    if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
                                                        System.out.println("Sincronismo - Configuracao Teclas MIP - Inicio");
                                                        ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                                                        configuracao = (ConfiguracaoEntity) MIPEthernet.configurarTeclas(configuracao, 8, ObjetosGlobais.getConexao(conexao));

                                                        if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                                                            System.out.println("Sincronismo - Configuracao Teclas MIP - Retorno SUCESSO");
                                                            // Atualiza a mensagem
                                                            sincAtual++;
                                                            ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                                        } else {
                                                            // verifica o codigo de erro retornado
                                                            if (configuracao.getRetorno() == 133) {
                                                                return 133;
                                                            } else {
                                                                System.out.println(configuracao.getRetorno());
                                                                return 11;
                                                            }
                                                        }

                                                        if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
                                                            System.out.println("Sincronismo -Configuracao Tempo Fechadura - Inicio");
                                                            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                                                            configuracao = (ConfiguracaoEntity) MIPEthernet.configurarTempoFechadurasAtivas(configuracao, 8, ObjetosGlobais.getConexao(conexao));

                                                            if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                                                                System.out.println("Sincronismo - Configuracao Tempo Fechadura - Retorno SUCESSO");
                                                                // Atualiza a mensagem
                                                                sincAtual++;
                                                                ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                                            } else {
                                                                // verifica o codigo de erro retornado
                                                                if (configuracao.getRetorno() == 133) {
                                                                    return 133;
                                                                } else {
                                                                    System.out.println(configuracao.getRetorno());
                                                                    return 11;
                                                                }
                                                            }
                                                        } else {
                                                            // These else branches handle a lost connection or a
                                                            // cancel found before a step starts. No device call
                                                            // is made and the result is 11.
                                                            return 11;
                                                        }
                                                    } else {
                                                        return 11;
                                                    }
                                                } else {
                                                    return 11;
                                                }
                                            } else {
                                                return 11;
                                            }
                                        } else {
                                            return 11;
                                        }
                                    } else {
                                        // verifica o codigo de erro retornado
                                        if (configuracao.getRetorno() == 133) {
                                            return 133;
                                        } else {
                                            return 11;
                                        }
                                    }
                                } else {
                                    return 11;
                                }
                            } else {
                                return 11;
                            }
                        } else {
                            return 11;
                        }
                    } else {
                        return 11;
                    }
                } else {
                    return 11;
                }
            } else {
                return 11;
            }
        } else {
            return 11;
        }
        // Reached only when all thirteen sections return 10 with no cancel, so this returns 10.
        return retorno;
    }

    /**
     * Sends the network sections: IPv4, the SCA communication service, and the MIP client service.
     * After the MIP client send succeeds, it persists that section. It returns 10, 133, 11, or 135
     * with the same meanings as above. On full success sincAtual has grown by 10: IPv4 1, two
     * plain steps 2, SCA 1, five plain steps 5, MIP client 1. Run after enviarDadosConfiguracao
     * from 0, the counter ends at 25.
     */
    public int enviarDadosConfiguracaoRede(ConexaoEntity conexao) {
        // instancia que contem os dados do condomonio
        CondominioEntity condominio;
        // Returned only when every step below succeeds.
        int retorno = 10;

        // instancia um objeto configurar
        ConfiguracaoEntity configuracao;

        /* Verifica se a conexao existe */
        if (ObjetosGlobais.getConexao(conexao) == null) {
            return 11;
        }

        // obtem os dados do condominio
        condominio = ObjetosGlobais.getConexao(conexao).getCondominio();

        // instancia um novo objeto configurar
        configuracao = new ConfiguracaoEntity();

        // preenche o objeto
        configuracao.setId(1L);
        // adiciona o codomonio
        configuracao.setCondominio(condominio);
        // adiciona o data do registro
        configuracao.setDataRegistro(getData());
        // adiciona o status
        configuracao.setStatus(StatusSistema.ATIVO);

        // Only the CONFIG_REDE section is loaded. Unlike enviarDadosConfiguracao, the other
        // sections are not merged into this object.
        configuracao = getConfiguracaoService().buscarPorId(configuracao, ConfiguracoesEnum.CONFIG_REDE);

        // This first send is not gated on isConectado or an earlier cancel. Cancel is checked only
        // on its result.
        ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
        configuracao = (ConfiguracaoEntity) MIPEthernet.configurarRedeIPV4(configuracao, 8, ObjetosGlobais.getConexao(conexao));

        // A cancel after a device return of 10 still falls into the else branch and yields 11.
        if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
            System.out.println("Sincronismo - Configuracao Rede IPv4 - Retorno SUCESSO");
            // Atualiza a mensagem
            sincAtual++;
            ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
        } else {
            // verifica o codigo de erro retornado
            if (configuracao.getRetorno() == 133) {
                return 133;
            } else {
                System.out.println(configuracao.getRetorno());
                return 11;
            }
        }
        // Two progress units are added around the discovery change with no device call of their
        // own.
        sincAtual++;
        ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
        // Discovery is set after configurarRedeIPV4 has returned, so that call did not carry it.
        // The later calls receive this object with discovery active.
        configuracao.getConfigRede(Rede.TipoConexao.IPV4).setDiscovery(StatusSistema.ATIVO);
        sincAtual++;
        ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);

        // Gated like every later step: a lost connection or a pending cancel returns 11 before the
        // SCA send.
        if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
            System.out.println("Sincronismo - Configuracao Rede - Comunicação SCA - Inicio");
            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
            configuracao = (ConfiguracaoEntity) MIPEthernet.configurarServicoComunicacaoSCA(configuracao, 8, ObjetosGlobais.getConexao(conexao));

            if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Sincronismo - Configuracao Rede - Comunicação SCA - Retorno SUCESSO");
                sincAtual++;
                ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
            } else {
                // verifica o codigo de erro retornado
                if (configuracao.getRetorno() == 133) {
                    return 133;
                } else {
                    // Unlike the other failure paths, the SCA device code is not printed before
                    // being turned into 11.
                    return 11;
                }
            }
        } else {
            return 11;
        }
        // Five progress units are added with no device traffic. The per-call total of 10 and every
        // later progress value depend on this count.
        sincAtual++;
        ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
        sincAtual++;
        ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
        sincAtual++;
        ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
        sincAtual++;
        ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
        sincAtual++;
        ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);

        // A lost connection or a cancel here returns 11 after the progress above has already
        // advanced.
        if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
            System.out.println("Sincronismo - Configuracao Rede MIP Cliente - Inicio");
            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
            configuracao = (ConfiguracaoEntity) MIPEthernet.configurarServicoRedeMIPCliente(configuracao, 8, ObjetosGlobais.getConexao(conexao));

            if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Sincronismo - Configuracao Rede MIP Cliente - Retorno SUCESSO");
                // The stamp is taken after the device accepted the MIP client section. The parent
                // record and the MIP client record share the same registration date.
                configuracao.setDataRegistro(getData());
                configuracao.setStatus(StatusSistema.ATIVO);
                // The MIP client record is forced to id 1, so the update below always targets that
                // single row whatever id came back from the device call.
                configuracao.getConfigRedeMIPCliente().setId(1L);
                configuracao.getConfigRedeMIPCliente().setDataRegistro(configuracao.getDataRegistro());

                // The database is written only after the device has accepted the section. The
                // device change stays in place when this write fails.
                if (getConfiguracaoService().atualizarConfigRedeMIPCliente(configuracao)) {
                    System.out.println("Sincronismo - Configuracao Rede MIP Cliente - Banco - Retorno SUCESSO");
                    // Atualiza a mensagem
                    sincAtual++;
                    ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                } else {
                    // 135 means the device accepted the MIP client section but the database update
                    // returned false. Progress is not advanced for this step.
                    return 135;
                }
            } else {
                // verifica o codigo de erro retornado
                if (configuracao.getRetorno() == 133) {
                    return 133;
                } else {
                    System.out.println(configuracao.getRetorno());
                    return 11;
                }
            }
        } else {
            return 11;
        }

        // Reached only when IPv4, SCA, MIP client and the database update all succeed with no
        // cancel, so this returns 10.
        return retorno;
    }

    /**
     * Método que enviará os dados dos feriados para o módulo
     */
    public int enviarDadosFeriado(ConexaoEntity conexao){
        // Returned only if every holiday is sent; an empty holiday list also yields 10.
        int result = 10;

        // A connection that is not registered in ObjetosGlobais is reported as a generic failure.
        if (ObjetosGlobais.getConexao(conexao) == null){
            return 11;
        }

        //Armazena o condomínio para uso interno
        CondominioEntity condominio = ObjetosGlobais.getConexao(conexao).getCondominio();
        List<FeriadoEntity> feriados = getFeriadoService().buscarTodosFeriados(condominio);
        //Percorre todos os feriados
        for (FeriadoEntity feriado : feriados) {
            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
            //Envia o feriado para o módulo
            feriado = (FeriadoEntity) MIPEthernet.adicionarFeriado(feriado, ObjetosGlobais.getConexao(conexao));
            //Se estiver OK
            if((feriado.getRetorno() == 10) && !ObjetosGlobais.isCancelarOperacao()){
                System.out.println("Sincronismo - Feriados - Atualizando Feriado ID: " + feriado.getId() + " Sucesso");
                sincAtual ++;
                // Continues the count left by the last RF control or keychain sync, because the
                // counters are not reset here.
                ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
            }else{ //Ocorreu erro ao tentar enviar os dados para o módulo
                if(feriado.getRetorno() == 133){ //Verifica se foi falha de comunicação
                    return 133;
                }else{ //Erro qualquer
                    System.out.println("Sincronismo - Feriados - Falha Feriado ID: " + feriado.getId());
                    return 11;
                }
            }
        }

        return result;
    }


    /**
     * Método que busca o dispositivo no módulo e o salva no banco
     */
    public int enviarDadosDispositivos(ConexaoEntity conexao,
                           Long idRecurso){
        // Unlike the other methods, failures here set the result and still reach the progress
        // update below instead of returning early.
        int result = 10;

        if (ObjetosGlobais.getConexao(conexao) == null){
            return 11;
        }

        if (ObjetosGlobais.getConexao(conexao) != null){

            if(ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {

                //Armazena o condomínio para uso interno
                CondominioEntity condominio = ObjetosGlobais.getConexao(conexao).getCondominio();
                getDispositivoService().buscarTodosDispositivos(condominio);

                System.out.println("Sincronismo - Dispositivos Buscando Dispositivo ID: " + idRecurso);

                DispositivoEntity dispositivoConsulta = new DispositivoEntity();
                dispositivoConsulta.setId(idRecurso);
                //Busca o dispositivo no módulo
                ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                dispositivoConsulta = (DispositivoEntity) MIPEthernet.buscarDispositivo(dispositivoConsulta, ObjetosGlobais.getConexao(conexao));

                // MIP1000IP devices also take UIDMIP and the version complement from the global
                // connection before saving.
                if(dispositivoConsulta.getTipoDispositivo() == Dispositivo.TipoDispositivo.MIP1000IP) {
                    dispositivoConsulta.setUIDMIP(ObjetosGlobais.getConexao().getUIDMIP());
                    dispositivoConsulta.setComplementoVersao(ObjetosGlobais.getConexao().getComplementoVersao());
                }

                // The condominium is set on every device, so it is saved under the connection's
                // condominium even when the fetch failed.
                dispositivoConsulta.setCondominio(ObjetosGlobais.getConexao(conexao).getCondominio());

                //Se estiver OK
                if((dispositivoConsulta.getRetorno() == 10) && !ObjetosGlobais.isCancelarOperacao()){
                    System.out.println("Sincronismo - Dispositivos - Buscando Dispositivo ID: " + idRecurso + " Sucesso");
                    if(!getDispositivoService().atualizarDispositivo(dispositivoConsulta)){
                        System.out.println("Sincronismo - Dispositivos - Salvando Dispositivo no Banco ID: " + idRecurso + " Falha");
                        // A module read that worked but a database save that failed is reported as
                        // 135, separate from the module codes.
                        result = 135;
                    }else{
                        //Registra o tipo do dispositivo
                        addTipoDispositivo(dispositivoConsulta.getTipoDispositivo());

                        // Software and key settings are refreshed only for devices in INATIVO
                        // status, and only after the save succeeded.
                        if(dispositivoConsulta.getStatus() == StatusSistema.INATIVO) {
                            //Atualiza o software e a configuração de teclas
                            getSoftwareController().atualizaSoftwareConfigTeclas(dispositivoConsulta);
                        }

                        System.out.println("Sincronismo - Dispositivos - Salvando Dispositivo no Banco ID: " + idRecurso + " Sucesso");
                    }
                }else{ //Ocorreu erro ao tentar buscar os dados no módulo
                    if(dispositivoConsulta.getRetorno() == 133){ //Verifica se foi falha de comunicação
                        result = 133;
                    }else{ //Erro qualquer
                        System.out.println(dispositivoConsulta.getRetorno());
                        result = 11;
                    }
                }

                // Progress reports idRecurso against the module's last device id, so callers
                // iterate device ids up to that value.
                ObjetosGlobais.setMensagem(idRecurso + "", ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdDispositivo().intValue());

            }else{
                result = 11;
            }

        }else{
            result = 11;
        }

        return result;
    }

    /**
     * Método que enviará os dados dos controles para o módulo
     */
    public int enviarDadosControleRF(ConexaoEntity conexao,
                               Long idRecursoControleMorador,
                               Long idRecursoControleVisitante){
        int result = 10;

        if (ObjetosGlobais.getConexao(conexao) == null){
            return 11;
        }

        //Armazena o condomínio para uso interno
        CondominioEntity condominio = ObjetosGlobais.getConexao(conexao).getCondominio();

        if(ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {

            // The progress counters are reset here and in enviarDadosChaveiroTAG only.
            // enviarDadosFeriado keeps counting from whatever these calls left behind.
            qtdTotal = 0;
            sincAtual = 0;
            // Each category adds the larger of the requested id and the module's current id to the
            // total. Morador 50 against a module at 30 adds 50; visitante 20 against 40 adds 40,
            // so qtdTotal is 90. A missing InfoSistema or a missing count adds nothing.
            if (idRecursoControleMorador != null && idRecursoControleMorador > 0) {
                if(ObjetosGlobais.getConexao(conexao).getInfoSistema() != null &&
                        ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle() != null) {
                    if(idRecursoControleMorador.intValue() > ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle().intValue()) {
                        qtdTotal += idRecursoControleMorador;
                    } else {
                        qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle().intValue();
                    }
                }else {
                    qtdTotal += 0;
                }
            }
            if (idRecursoControleVisitante != null && idRecursoControleVisitante > 0) {
                if(ObjetosGlobais.getConexao(conexao).getInfoSistema() != null &&
                        ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante() != null) {
                    if(idRecursoControleVisitante.intValue() > ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante().intValue()) {
                        qtdTotal += idRecursoControleVisitante;
                    } else {
                        qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante().intValue();
                    }
                }else {
                    qtdTotal += 0;
                }
            }

            // The progress shows 0 of qtdTotal first, then 1 of qtdTotal + 1 when there is
            // anything to send. The counter itself stays at 0.
            ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
            if(qtdTotal > 0) {
                ObjetosGlobais.setMensagem((sincAtual+1) + "", qtdTotal+1);
            }

            if (idRecursoControleMorador != null && idRecursoControleMorador > 0) {

                //Busca todos os controles de moradores do condomínio
                List<ControleRFEntity> todosOsControles = getControleService().buscarTodosControles(condominio, true, false);
                // The local list size is kept as the point where reading back from the module
                // starts.
                int idRecursoSGA = todosOsControles.size();

                //Percorre todos os controles
                for (ControleRFEntity controleRF : todosOsControles) {
                    ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);

                    // The reconnect below uses conexaoBackup, so it is refreshed from the current
                    // connection before disconnecting. Disconnecting first would leave nothing
                    // current to reconnect with.
                    armazenarInformacoesConexao(conexao);

                    //Reconecta antes de cada envio
                    ObjetosGlobais.desconectar();

                    MIPEthernet.conectar(conexaoBackup);

                    //Envia o controle de rf para o módulo
                    if(controleRF.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle()) {
                        controleRF = (ControleRFEntity) MIPEthernet.editarControleRF(controleRF, ObjetosGlobais.getConexao(conexao));
                    } else {
                        controleRF = (ControleRFEntity) MIPEthernet.adicionarControleRF(controleRF, ObjetosGlobais.getConexao(conexao));
                    }
                    //Se estiver OK
                    if((controleRF.getRetorno() == 10) && !ObjetosGlobais.isCancelarOperacao()){
                        System.out.println("Sincronismo - Controle - Enviando Controle ID: " + controleRF.getId() + " Sucesso");
                        sincAtual ++;
                        ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                    }else{ //Ocorreu erro ao tentar enviar os dados para o módulo
                        if(controleRF.getRetorno() == 133){ //Verifica se foi falha de comunicação
                            // The first failure ends the whole synchronization. The remaining
                            // morador and all visitante controls are not sent.
                            return 133;
                        }else{ //Erro qualquer
                            System.out.println("Sincronismo - Controle - ID:" + controleRF.getId() + " Falha");
                            System.out.println(controleRF.getRetorno());
                            return 11;
                        }
                    }
                }

                // The local list size is taken as the first module id to read back. Every id from
                // there up to the module's last control id, inclusive, is fetched and written
                // back. With 20 local controls and a module at 25, ids 20 through 25 are read,
                // which is six reads.
                if(idRecursoSGA < ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle()){
                    for(long i = idRecursoSGA; i <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle() ; i++) {
                        ControleRFEntity controleRFConsulta = new ControleRFEntity();
                        controleRFConsulta.setId(i);
                        ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                        //Busca o controle no módulo
                        controleRFConsulta = (ControleRFEntity) MIPEthernet.buscarControleRF(controleRFConsulta, ObjetosGlobais.getConexao(conexao));
                        //Se estiver OK
                        if ((controleRFConsulta.getRetorno() == 10) && !ObjetosGlobais.isCancelarOperacao()) {
                            System.out.println("Sincronismo - Controle - Buscando Controle ID: " + i + " Sucesso");
                            controleRFConsulta.setCondominio(ObjetosGlobais.getConexao(conexao).getCondominio());

                            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                            // Only the preceding fetch decides whether this id counts as
                            // synchronized; the value returned by this edit is never tested.
                            controleRFConsulta = (ControleRFEntity) MIPEthernet.editarControleRF(controleRFConsulta, ObjetosGlobais.getConexao(conexao));

                            sincAtual ++;
                            ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                        } else { //Ocorreu erro ao tentar buscar os dados no módulo
                            if(controleRFConsulta.getRetorno() == 133){ //Verifica se foi falha de comunicação
                                return 133;
                            }else{ //Erro qualquer
                                System.out.println("Sincronismo - Controles - ID:" + i + " Falha");
                                System.out.println(controleRFConsulta.getRetorno());
                                return 11;
                            }
                        }
                    }
                }
            }

            // Visitor controls are sent only after all morador controls have succeeded, because
            // any morador failure has already returned.
            if (idRecursoControleVisitante != null && idRecursoControleVisitante > 0) {

                //Busca todos os controles de visitantes do condomínio
                List<ControleRFEntity> todosOsControles = getControleService().buscarTodosControles(condominio, false, false);

                //Percorre todos os controles
                for (ControleRFEntity controleRF : todosOsControles) {
                    ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                    armazenarInformacoesConexao(conexao);

                    //Reconecta antes de cada envio
                    ObjetosGlobais.desconectar();

                    MIPEthernet.conectar(conexaoBackup);

                    //Envia o controle de rf para o módulo
                    if(controleRF.getId() <= ObjetosGlobais.INICIO_ID_VISITANTE + ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante()) {
                        controleRF = (ControleRFEntity) MIPEthernet.editarControleRF(controleRF, ObjetosGlobais.getConexao(conexao));
                    } else {
                        controleRF = (ControleRFEntity) MIPEthernet.adicionarControleRF(controleRF, ObjetosGlobais.getConexao(conexao));
                    }
                    //Se estiver OK
                    if((controleRF.getRetorno() == 10) && !ObjetosGlobais.isCancelarOperacao()){
                        System.out.println("Sincronismo - Coontrole - Enviando Controle ID: " + controleRF.getId() + " Sucesso");
                        sincAtual ++;
                        ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                    }else{ //Ocorreu erro ao tentar enviar os dados para o módulo
                        if(controleRF.getRetorno() == 133){ //Verifica se foi falha de comunicação
                            return 133;
                        }else{ //Erro qualquer
                            System.out.println("Sincronismo - Controle - ID:" + controleRF.getId() + " Falha");
                            System.out.println(controleRF.getRetorno());
                            return 11;
                        }
                    }
                }
            }
        }else{
            // Not connected, or cancelled before starting: nothing is sent and the counters keep
            // their previous values.
            result = 11;
        }

        return result;
    }

    /**
     * Método que enviará os dados dos chaveiros para o módulo
     */
    public int enviarDadosChaveiroTAG(ConexaoEntity conexao,
                               Long idRecursoChaveiroMorador,
                               Long idRecursoChaveiroVisitante){
        int result = 10;

        if (ObjetosGlobais.getConexao(conexao) == null){
            return 11;
        }

        //Armazena o condomínio para uso interno
        CondominioEntity condominio = ObjetosGlobais.getConexao(conexao).getCondominio();

        if(ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {

            // Same progress setup as enviarDadosControleRF, using the keychain counts from
            // InfoSistema.
            qtdTotal = 0;
            sincAtual = 0;
            if (idRecursoChaveiroMorador != null && idRecursoChaveiroMorador > 0) {
                if(ObjetosGlobais.getConexao(conexao).getInfoSistema() != null &&
                        ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro() != null) {
                    if(idRecursoChaveiroMorador.intValue() > ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro().intValue()) {
                        qtdTotal += idRecursoChaveiroMorador;
                    } else {
                        qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro().intValue();
                    }
                }else {
                    qtdTotal += 0;
                }
            }
            if (idRecursoChaveiroVisitante != null && idRecursoChaveiroVisitante > 0) {
                if(ObjetosGlobais.getConexao(conexao).getInfoSistema() != null &&
                        ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante() != null) {
                    if(idRecursoChaveiroVisitante.intValue() > ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante().intValue()) {
                        qtdTotal += idRecursoChaveiroVisitante;
                    } else {
                        qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante().intValue();
                    }
                }else {
                    qtdTotal += 0;
                }
            }

            ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
            if(qtdTotal > 0) {
                ObjetosGlobais.setMensagem((sincAtual+1) + "", qtdTotal+1);
            }

            if (idRecursoChaveiroMorador != null && idRecursoChaveiroMorador > 0) {

                //Busca todos os chaveiros de moradores do condomínio
                List<ChaveiroTAGEntity> todosOsChaveiros = getChaveiroService().buscarTodosChaveiros(condominio, true, false);

                //Percorre todos os chaveiros
                for (ChaveiroTAGEntity chaveiroTag : todosOsChaveiros) {
                    ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                    armazenarInformacoesConexao(conexao);

                    //Reconecta antes de cada envio
                    ObjetosGlobais.desconectar();

                    MIPEthernet.conectar(conexaoBackup);

                    //Envia o chaveiro Tag para o módulo
                    if(chaveiroTag.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro()) {
                        chaveiroTag = (ChaveiroTAGEntity) MIPEthernet.editarChaveiroTAG(chaveiroTag, ObjetosGlobais.getConexao(conexao));
                    } else {
                        chaveiroTag = (ChaveiroTAGEntity) MIPEthernet.adicionarChaveiroTAG(chaveiroTag, ObjetosGlobais.getConexao(conexao));
                    }
                    //Se estiver OK
                    if((chaveiroTag.getRetorno() == 10) && !ObjetosGlobais.isCancelarOperacao()){
                        System.out.println("Sincronismo - Chaveiro - Enviando Chaveiro ID: " + chaveiroTag.getId() + " Sucesso");
                        sincAtual ++;
                        ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                    }else{ //Ocorreu erro ao tentar enviar os dados para o módulo
                        if(chaveiroTag.getRetorno() == 133){ //Verifica se foi falha de comunicação
                            return 133;
                        }else{ //Erro qualquer
                            System.out.println("Sincronismo - Chaveiro - ID:" + chaveiroTag.getId() + " Falha");
                            System.out.println(chaveiroTag.getRetorno());
                            return 11;
                        }
                    }
                }
            }

            // Visitor keychains run only after every morador keychain succeeded. Unlike controls,
            // no read-back loop follows for keychains.
            if (idRecursoChaveiroVisitante != null && idRecursoChaveiroVisitante > 0) {

                //Busca todos os chaveiros de visitantes do condomínio
                List<ChaveiroTAGEntity> todosOsChaveiros = getChaveiroService().buscarTodosChaveiros(condominio, false, false);

                //Percorre todos os chaveiros
                for (ChaveiroTAGEntity chaveiroTag : todosOsChaveiros) {
                    ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                    armazenarInformacoesConexao(conexao);

                    //Reconecta antes de cada envio
                    ObjetosGlobais.desconectar();

                    MIPEthernet.conectar(conexaoBackup);

                    //Envia o chaveiro Tag para o módulo

                    if(chaveiroTag.getId() <= ObjetosGlobais.INICIO_ID_VISITANTE + ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante()) {
                        chaveiroTag = (ChaveiroTAGEntity) MIPEthernet.editarChaveiroTAG(chaveiroTag, ObjetosGlobais.getConexao(conexao));
                    } else {
                        chaveiroTag = (ChaveiroTAGEntity) MIPEthernet.adicionarChaveiroTAG(chaveiroTag, ObjetosGlobais.getConexao(conexao));
                    }
                    //Se estiver OK
                    if((chaveiroTag.getRetorno() == 10) && !ObjetosGlobais.isCancelarOperacao()){
                        System.out.println("Sincronismo - Chaveiro - Enviando Chaveiro ID: " + chaveiroTag.getId() + " Sucesso");
                        sincAtual ++;
                        ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                    }else{ //Ocorreu erro ao tentar enviar os dados para o módulo
                        if(chaveiroTag.getRetorno() == 133){ //Verifica se foi falha de comunicação
                            return 133;
                        }else{ //Erro qualquer
                            System.out.println("Sincronismo - Chaveiro - ID:" + chaveiroTag.getId() + " Falha");
                            System.out.println(chaveiroTag.getRetorno());
                            return 11;
                        }
                    }
                }
            }
        }else{
            result = 11;
        }

        return result;
    }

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
                        ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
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
                        ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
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
                        ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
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
                        ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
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
