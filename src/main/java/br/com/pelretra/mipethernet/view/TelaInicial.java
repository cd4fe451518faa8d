/*
 * Shows a splash window, runs database, camera and resource-folder checks on a background JavaFX
 * Task, and then opens the main view or walks the user through error dialogs. iniciaSplash builds
 * the splash stage, registers it and this instance in ObjetosGlobais, and starts a task whose call
 * runs verificaInformacoes. Its succeeded, cancelled and failed handlers run on the FX thread and
 * close the splash first. When the checks fail and the SGA Cliente status is ATIVO, chained
 * dialogs let the user re-enter host and port. opcaoSalvarSGACliente then saves those settings on
 * another task and, after a success dialog, calls iniciaSplash again, so the whole check sequence
 * repeats on the same instance.
 */
package br.com.pelretra.mipethernet.view;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.MipController;
import br.com.pelretra.mipethernet.controller.configuracoes.BancoDeDadosController;
import br.com.pelretra.mipethernet.controller.configuracoes.SoftwareController;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.SoftwareSGAClienteEntity;
import br.com.pelretra.mipethernet.sdk.DahuaSDK;
import br.com.pelretra.mipethernet.sdk.SDKUtil;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.ArquivoUtil;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class TelaInicial {

    /**
     * Minimum time in milliseconds that verificaInformacoes keeps the splash open, counted from
     * the start of its checks.
     */
    private final long TEMPO_SPLASH = 7000;

    /**
     * Replaced with a new controller at the start of every verificaInformacoes run, so a retry
     * after saving SGA Cliente settings starts from fresh controller state.
     */
    private BancoDeDadosController bdController;
    private SoftwareController softwareController;
    private Stage stagePrincipal;
    private Stage stageSplash;

    /**
     * Filled only when ObjetosGlobais.isVersaoSemFotoBanco() is true; it is used only to create
     * each condominium's resource folders.
     */
    private List<CondominioEntity> listaCondominios;
    private MipController mipController;

    public void iniciaSplash(Stage stagePrincipal) {
        System.gc();

        // Kept so that both the success handler and a later retry through opcaoSalvarSGACliente
        // open the main view on the same primary stage.
        this.stagePrincipal = stagePrincipal;

        // The splash stage is built once and reused when iniciaSplash runs again after a retry;
        // each call sets its title, icon and scene again.
        if (stageSplash == null) {
            stageSplash = ComponentesFactory.configurarModal(TipoModalEnum.MODAL_SPLASH);
        }

        //Seta os atributos para o Stage da splash
        stageSplash.setTitle(StringsSistema.getString("PELRETRA_NOME_SOFTWARE") + " - "
                + StringsSistema.getString("PELRETRA_VERSAO") + ": "
                + getClass().getPackage().getImplementationVersion());

        stageSplash.getIcons().add(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SOFTWARE));
        ImageView logo = new ImageView(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_LOGO_SOFTWARE));

        VBox paneSplash = ComponentesFactory.criarPaneVertical(logo);
        paneSplash.getStyleClass().add(ComponentesFactory.Estilo.MODAL_SPLASH.getClasse());

        Scene sceneSplash = new Scene(paneSplash);

        sceneSplash.getStylesheets().add(getClass().getResource("/styles/pelretra.css").toExternalForm());
        stageSplash.setScene(sceneSplash);

        // Dialogs opened by opcaoSalvarSGACliente take their owner from ObjetosGlobais.getStage(),
        // which this call sets to the splash stage.
        ObjetosGlobais.setStage(stageSplash);
        ObjetosGlobais.setTelaInicial(this);

        // Shown before the task starts, so the logo stays visible while the checks run in the
        // background.
        stageSplash.show();

        // call runs on the worker thread started at the end of this method and only returns the
        // check result; all UI changes happen in the handlers below.
        Task<Boolean> taskSplash = new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {

                return verificaInformacoes();
            }
        };

        // Runs on the FX application thread once verificaInformacoes returns normally; the splash
        // is closed before either the main view or an error dialog appears.
        taskSplash.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {

                stageSplash.close();
                // A true result opens ViewPrincipal; an exception while building it is only
                // printed, so the user sees no dialog in that case.
                if (taskSplash.getValue()) {
                    //Se os dados estiverem ok, inicia o programa
                    try {
                        new ViewPrincipal(stagePrincipal);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Conexao ou configuracoes incorretas
                    if (ObjetosGlobais.getSoftwareSGACliente() != null) {
                        // Only an ATIVO client configuration offers the reconnect path; a null
                        // configuration or any other status ends at the plain database error
                        // dialog.
                        if (ObjetosGlobais.getSoftwareSGACliente().getStatus() == StatusSistema.ATIVO) {
                            //Se tiver SGA Cliente pergunta se deseja tentar conectar automaticamente
                            ObjetosGlobais.setModalDialog(
                                    new ModalDialog(stageSplash, false, TipoModalEnum.MODAL_CONFIRMACAO_ICONE,
                                            StringsSistema.getString("PELRETRA_CONFIGURACAO_SOFTWARE_SGA_CLIENTE"),
                                            StringsSistema.getString("PELRETRA_MENSAGEM_ERRO_CONEXAO_SGA_CLIENTE")
                                            + StringsSistema.getString("PELRETRA_MENSAGEM_CONFIRMACAO_CONEXAO_SGA_CLIENTE"),
                                            "") {
                                        @Override
                                        protected void acaoBotaoOk() {
                                            super.acaoBotaoOk();

                                            //Mostra a modal de configuração 
                                            ObjetosGlobais.setModalDialog(
                                                    new ModalDialog(stageSplash, false, TipoModalEnum.MODAL_SGA_CLIENTE,
                                                            StringsSistema.getString("PELRETRA_MENSAGEM_ERRO_CONEXAO_BANCO_DE_DADOS")) {
                                                        @Override
                                                        protected void acaoBotaoOk() {
                                                            super.acaoBotaoOk();

                                                            // The configuration dialog is closed before
                                                            // opcaoSalvarSGACliente installs its wait dialog in
                                                            // the same global slot.
                                                            ObjetosGlobais.fecharModalDialog();
                                                            SoftwareSGAClienteEntity sgaCliente = new SoftwareSGAClienteEntity();
                                                            // The auto-connect checkbox is the graphic of
                                                            // getConectarAutomatico(). When it is checked, the
                                                            // status is ATIVO and host and port are read from
                                                            // the fields. When it is unchecked, the status is
                                                            // INATIVO with an empty host and
                                                            // ObjetosGlobais.PORTA_PADRAO_SGA_IP as the port.
                                                            sgaCliente.setStatus(((CheckBox) getConectarAutomatico().getGraphic()).isSelected() ? StatusSistema.ATIVO : StatusSistema.INATIVO);
                                                            if (sgaCliente.getStatus() == StatusSistema.ATIVO) {
                                                                sgaCliente.setSGAClienteHost(getIp().getText());
                                                                sgaCliente.setSGAClientePorta(Integer.parseInt(getPorta().getText()));
                                                            } else {
                                                                sgaCliente.setSGAClienteHost("");
                                                                sgaCliente.setSGAClientePorta(ObjetosGlobais.PORTA_PADRAO_SGA_IP);
                                                            }
                                                            //Atualiza as configurações do SGA Cliente
                                                            ObjetosGlobais.setSoftwareSGACliente(sgaCliente);
                                                            // Saves the new settings on a background task; on
                                                            // success the user is sent back through the splash
                                                            // checks.
                                                            opcaoSalvarSGACliente();
                                                        }

                                                        @Override
                                                        protected void acaoBotaoCancelar() {
                                                            super.acaoBotaoCancelar();

                                                            // Cancelling the configuration calls
                                                            // ObjetosGlobais.desconectar(true) and closes the
                                                            // dialog; no new splash run is started.
                                                            ObjetosGlobais.desconectar(true);
                                                            ObjetosGlobais.fecharModalDialog();
                                                        }

                                                    }).mostrarDialog();
                                        }

                                        @Override
                                        protected void acaoBotaoCancelar() {
                                            // Declining the reconnect offer only runs the base
                                            // cancel action, so the application stays at this
                                            // dialog with no retry.
                                            super.acaoBotaoCancelar();

                                        }
                                    }).mostrarDialog();

                        } else {
                            //Se não tiver SGA Cliente mostra a mensagem padrão
                            ObjetosGlobais.setModalDialog(
                                    new ModalDialog(stageSplash, false, TipoModalEnum.MODAL_ERRO,
                                            StringsSistema.getString("PELRETRA_MENSAGEM_ERRO_CONEXAO_BANCO_DE_DADOS")) {
                                        @Override
                                        protected void acaoBotaoOk() {
                                            super.acaoBotaoOk();

                                        }

                                        @Override
                                        protected void acaoBotaoCancelar() {
                                            super.acaoBotaoCancelar();

                                        }
                                    }).
                                    mostrarDialog();
                        }

                    } else {
                        //Se não tiver SGA Cliente mostra a mensagem padrão
                        ObjetosGlobais.setModalDialog(
                                new ModalDialog(stageSplash, false, TipoModalEnum.MODAL_ERRO,
                                        StringsSistema.getString("PELRETRA_MENSAGEM_ERRO_CONEXAO_BANCO_DE_DADOS"))).
                                mostrarDialog();
                    }

                }
            }

        });
        // Handles a cancelled task the same way as a failed one: the exception is printed, the
        // splash is closed and the generic database error dialog is shown.
        taskSplash.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                event.getSource().getException().printStackTrace();
                stageSplash.close();
                ObjetosGlobais.setModalDialog(
                        new ModalDialog(stageSplash, false, TipoModalEnum.MODAL_ERRO,
                                StringsSistema.getString("PELRETRA_MENSAGEM_ERRO_CONEXAO_BANCO_DE_DADOS"))).
                        mostrarDialog();
            }
        });
        // Reached when verificaInformacoes throws, for example from a controller call; the
        // reconnect path is not offered here, only the generic error dialog.
        taskSplash.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                event.getSource().getException().printStackTrace();
                stageSplash.close();
                ObjetosGlobais.setModalDialog(
                        new ModalDialog(stageSplash, false, TipoModalEnum.MODAL_ERRO,
                                StringsSistema.getString("PELRETRA_MENSAGEM_ERRO_CONEXAO_BANCO_DE_DADOS"))).
                        mostrarDialog();
            }
        });
        // A plain thread runs the task so the checks and the minimum-delay sleep never block the
        // FX thread.
        new Thread(taskSplash).start();

    }

    /**
     * Runs on the splash background thread. Returns true only when the database was found or
     * created and the table and field checks passed. The camera and folder steps run whatever the database
     * result, and the method always includes the minimum splash delay.
     */
    private boolean verificaInformacoes() {
        // Overwritten by isBancoOK after the database checks, so only the database result decides
        // the return value.
        boolean retorno = true;

        // Start time in milliseconds; the minimum splash delay at the end is measured from here.
        long tempo = new Date().getTime();

        bdController = new BancoDeDadosController();
        // Runs before any database check. The SGA Cliente status read from ObjetosGlobais further
        // down is consulted after this call.
        bdController.analisaSGACliente();

        boolean isBancoOK = false;
        // Starts as true so that, when the database already exists, the result of
        // verificarTabelaPrincipal alone decides whether the missing-tables branch runs.
        boolean isBancoComTabelas = true;
        // verifica se o banco selecionado existe
        if (!bdController.verificarBancoSGAIP()) {// Banco nao existe
            System.out.println(" Não tem banco. Criar banco vazio do SGA IP.");
            // A database created here is empty, so it is also marked as having no tables, which
            // forces the old-database import attempt below.
            isBancoOK = bdController.criarBanco();
            isBancoComTabelas = false;
        } else {// se tiver criado verifica se está com as tabelas criadas.
            isBancoOK = true;
            isBancoComTabelas = bdController.verificarTabelaPrincipal();

        }
        if (isBancoOK) {

            if (!isBancoComTabelas) { //Se não existem tabelas
                System.out.println("Não tem tabelas no banco. Verificando se tem algum banco antigo do SGA IP instalado.");
                boolean isVersaoCliente = false;
                // Tratamento para caso não seja maquina central
                if (ObjetosGlobais.getSoftwareSGACliente().getStatus().equals(StatusSistema.ATIVO)) {
                    isVersaoCliente = true;
                }
                System.out.println("isVersaoCliente:" + isVersaoCliente);
                if (!isVersaoCliente) {
                    // verifica se tem o banco de dados da versao antiga SGA IP 
                    // instalado na maquina.
                    if (bdController.verificarBancoSGAIPAntigo()) {
                        System.out.println("Tem banco de versão antiga do SGA IP");

                        // Se tiver o banco da versão antiga, então importa os dados para o atual.
                        isBancoComTabelas = bdController.importarBancoSGAIPAntigo();
                    } else {
                        System.out.println("Nao Tem banco de versão antiga do SGA IP");
                        isBancoComTabelas = false;
                    }
                }
            }
            //verifica as tabelas
            isBancoOK = bdController.verificarTabelas();
            // verifica os campos das tabelas 
            isBancoOK = bdController.verificarCampos() && isBancoOK;
        }

        System.out.println("isBancoOK:" + isBancoOK);
        retorno = isBancoOK;

        // Camera builds load the Dahua SDK and delete the stored photos whatever the database
        // result, still on the splash worker thread.
        if (ObjetosGlobais.isVersaoCamera()) {
            inicializaSDKDahua();
            apagaFotos();
        }
        if (ObjetosGlobais.isVersaoSemFotoBanco()) {
            System.out.println("Verificando quantidade de condominios cadastrados no SGA IP.");
            // An empty list skips folder creation. Each listed condominium gets its resource
            // folders through bdController, one at a time.
            listaCondominios = this.getMipController().buscarMIPSDisponiveis();
            //se tiver condominios cadastrados, eles serao utilizados para criar as pastas
            if (listaCondominios.size() > 0) {
                //Cria as pastas de recursos de cada condominio
                for (CondominioEntity condominio : listaCondominios) {
                    System.out.println("Criando pasta. ID:" + condominio.getId());
                    bdController.criarPastasRecursos(condominio);
                    System.out.println("Pastas criadas");
                }
            }
            System.out.println("Verificando quantidade de condominios cadastrados no SGA IP.");
            System.out.println("Verificando quantidade de condominios cadastrados no SGA IP.");
        }

        //controla o tempo minimo de exibicao da Splash
        long tempoTotal = new Date().getTime();
        // The condition is equivalent to elapsed time being under TEMPO_SPLASH. For example, 2000
        // ms elapsed gives a sleep of 5000 ms; 6500 ms elapsed leaves 500 ms, which is raised to
        // the 1000 ms floor; 7000 ms or more skips the sleep.
        if (tempoTotal - TEMPO_SPLASH < tempo) {
            try {
                Thread.sleep((TEMPO_SPLASH - (tempoTotal - tempo)) >= 1000 ? (TEMPO_SPLASH - (tempoTotal - tempo)) : 1000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
                Logger.getLogger(TelaInicial.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        return retorno;

    }

    private void inicializaSDKDahua() {
        // Called from the splash worker thread, so SDK loading adds to the time measured against
        // TEMPO_SPLASH.
        DahuaSDK.loadLibraryAndInit();
    }

    private void apagaFotos() {
        // The image path comes from SDKUtil and is handed to ArquivoUtil.apagarArquivo, so photos
        // kept from earlier runs are removed at each start of a camera build.
        File caminhoArquivo = new File(SDKUtil.getCaminhoImagem());
        ArquivoUtil.apagarArquivo(caminhoArquivo);
    }

    //Avisa ao usuário quando as configurações do SGA Cliente foram salvas corretamente
    //Chama a tela inicial para verificar a conexão do banco de dados
    protected void opcaoSalvarSGACliente() {
        // The wait dialog is registered before the task starts; ObjetosGlobais.mostrarDialog at
        // the end of this method displays it.
        ObjetosGlobais.setModalDialog(
                new ModalDialog(ObjetosGlobais.getStage(), false, TipoModalEnum.MODAL_AGUARDE));

        Task<Boolean> task = new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                // Runs on the worker thread. Only a return code of 10 counts as success; any other
                // value leads to the error dialog.
                int flag = getController().salvarConfigSGACliente(ObjetosGlobais.getSoftwareSGACliente());

                return flag == 10;
            }
        };

        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                if (task.getValue()) {
                    //Sucesso na atualizacao do servidor SGA Cliente
                    ObjetosGlobais.setModalDialog(
                            //OK chama a Splash para verificar os dados
                            new ModalDialog(ObjetosGlobais.getStage(), false, TipoModalEnum.MODAL_SUCESSO) {
                                @Override
                                protected void acaoBotaoOk() {
                                    super.acaoBotaoOk();
                                    // Pressing OK repeats the whole splash sequence on the same
                                    // primary stage, so the database is checked again with the
                                    // saved client settings.
                                    iniciaSplash(stagePrincipal);
                                }
                            }).
                            mostrarDialog();
                } else {
                    //Erro na ataualizacao do servidor SGA Cliente
                    ObjetosGlobais.setModalDialog(
                            new ModalDialog(ObjetosGlobais.getStage(), false, TipoModalEnum.MODAL_ERRO)).
                            mostrarDialog();
                }
            }
        });
        // A cancelled save shows the same error dialog as a failed one, after printing the
        // exception.
        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                event.getSource().getException().printStackTrace();
                ObjetosGlobais.setModalDialog(
                        new ModalDialog(ObjetosGlobais.getStage(), false, TipoModalEnum.MODAL_ERRO)).
                        mostrarDialog();
            }
        });
        // Reached when salvarConfigSGACliente throws; the exception is printed and an error dialog
        // replaces the wait dialog.
        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event
            ) {
                event.getSource().getException().printStackTrace();
                ObjetosGlobais.setModalDialog(
                        new ModalDialog(ObjetosGlobais.getStage(), false, TipoModalEnum.MODAL_ERRO)).
                        mostrarDialog();
            }

        });
        // The thread is started before the wait dialog is shown, so the save can finish while
        // mostrarDialog is still opening it.
        new Thread(task).start();
        ObjetosGlobais.mostrarDialog();

    }

    /**
     * Created on first use, which happens inside the save task's worker thread, and then reused
     * for later saves by this instance.
     */
    private SoftwareController getController() {
        if (softwareController == null) {
            softwareController = new SoftwareController();
        }
        return softwareController;
    }

    /**
     * Created on first use inside verificaInformacoes and kept across splash retries, since the
     * same TelaInicial instance runs them.
     */
    private MipController getMipController() {
        if (mipController == null) {
            mipController = new MipController();
        }
        return mipController;
    }

}
