/*
 * Builds the settings screen for changing the administrator password. The constructor loads the
 * stored configuration, or a blank entity if there is none, and lays out three password fields
 * under a header and separator. On save, the controller validates the form by reading this pane
 * through its getters. A background Task then writes the new password and an active status into
 * the loaded entity and persists it, and only a controller return of 10 counts as success. The
 * result handlers show a success or error modal, and success reloads a fresh pane. The controller
 * is created lazily and shared by the constructor and save.
 */
package br.com.pelretra.mipethernet.view.configuracoes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.configuracoes.ConfiguracaoController;
import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class SenhaAdministradorPaneConfiguracao extends BasePaneGerenciador<ConfiguracaoEntity> {

    // Campos de Formulário
    private PasswordField txtSenhaAtual;
    private PasswordField txtSenhaNova;
    private PasswordField txtSenhaNovaConfirma;

    // Modelo de dados
    private ConfiguracaoEntity config;

    // Dependência de dados
    private ConfiguracaoController configuracaoController;

    public SenhaAdministradorPaneConfiguracao() {

        // The base constructor runs first so that the inherited paneFormulario and linhaFormulario
        // exist before anything is added to them.
        super();
        // instancia dado de configuração
        config = getController().buscarConfiguracao();
        // Falls back to an empty entity when nothing is stored, so getSenhaSalva and the save task
        // never work on a null config.
        if (config == null) {
            config = new ConfiguracaoEntity();
        }

        // Cria cabecalho
        criarPaneCabecalho();

        // Cria separador
        criarSeparador();

        // Linha 1
        GridPane paneLinha1 = new GridPane();
        ColumnConstraints colunaLinha1 = new ColumnConstraints();

        // Formatação de tela
        paneLinha1.setHgap(5);
        paneLinha1.setVgap(5);

        // The only column is given half of the form width, and every label and field below goes
        // into it.
        colunaLinha1.setPercentWidth(50);
        colunaLinha1.setHgrow(Priority.ALWAYS);

        paneLinha1.getColumnConstraints().add(colunaLinha1);

        Label lblSenhaAtual = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_SENHA_ADMINISTRADOR_ATUAL") + ": *");
        txtSenhaAtual = ComponentesFactory.criarCampoSenha();
        // The factory result is cast back to PasswordField, so atualizaCampoTexto must return a
        // PasswordField here, otherwise a ClassCastException is thrown; it applies 6 and the
        // positive-numbers-only mask.
        txtSenhaAtual = (PasswordField) ComponentesFactory.atualizaCampoTexto(txtSenhaAtual, 6, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
        txtSenhaAtual.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_SENHA_ADMINISTRADOR_ATUAL_TOOLTIP")));

        Label lblSenhaNova = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_SENHA_ADMINISTRADOR_NOVA") + ": *");
        txtSenhaNova = ComponentesFactory.criarCampoSenha();
        txtSenhaNova = (PasswordField) ComponentesFactory.atualizaCampoTexto(txtSenhaNova, 6, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
        txtSenhaNova.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_SENHA_ADMINISTRADOR_NOVA_TOOLTIP")));
        
        Label lblSenhaNovaConfirma = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_SENHA_ADMINISTRADOR_CONFIRMACAO")+ ": *");
        txtSenhaNovaConfirma = ComponentesFactory.criarCampoSenha();
        txtSenhaNovaConfirma = (PasswordField) ComponentesFactory.atualizaCampoTexto(txtSenhaNovaConfirma, 6, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
        txtSenhaNovaConfirma.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_SENHA_ADMINISTRADOR_CONFIRMACAO_TOOLTIP")));

        // Each label sits on the row directly above its field: rows 0/1, 2/3 and 4/5, all in
        // column 0.
        paneLinha1.add(lblSenhaAtual, 0, 0);
        paneLinha1.add(txtSenhaAtual, 0, 1);

        paneLinha1.add(lblSenhaNova, 0, 2);
        paneLinha1.add(txtSenhaNova, 0, 3);
        
        paneLinha1.add(lblSenhaNovaConfirma, 0, 4);
        paneLinha1.add(txtSenhaNovaConfirma, 0, 5);
        
        // The post-increment places the block at the current form row and then moves
        // linhaFormulario on, so later additions land below it.
        paneFormulario.add(paneLinha1, 0, linhaFormulario++);

    }

    /**
     * Nothing happens, not even the wait modal, unless validarSenhaAdministrador accepts the
     * values read through this pane's getters.
     */
    @Override
    protected void opcaoSalvar() {

        // 1. Validar campos de configuração
        if (getController().validarSenhaAdministrador(this)) {

            // Instancia e abre o modal de aguarde
            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

            // Chamado de serviço
            Task<Boolean> task = new Task<Boolean>() {
                // Runs on the worker thread. It reads the new-password field and changes the same
                // config instance that getSenhaSalva returns, setting the status to ATIVO together
                // with the password.
                @Override
                protected Boolean call() throws Exception {

                    // 1. Persistir os dados na base dados
                    config.setSenhaAdministrador(txtSenhaNova.getText());
                    config.setStatus(StatusSistema.ATIVO);

                    // Only a return of 10 yields true; any other value gives false and the error
                    // modal, while an exception sends the task to onFailed instead.
                    int flag = getController().salvarConfigSenhaAdministrador(config);

                    return (flag == 10);

                }
            };

            // Ação de sucesso no serviço
            task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

                @Override
                public void handle(WorkerStateEvent event) {

                    // JavaFX delivers onSucceeded on the FX application thread, so building
                    // dialogs here is allowed; getValue holds the Boolean returned by call().
                    if (task.getValue()) {
                        // The anonymous subclass keeps the default OK behaviour and then replaces
                        // the content with a new pane, which re-reads the saved configuration and
                        // clears the three fields.
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO) {
                            @Override
                            protected void acaoBotaoOk() {
                                super.acaoBotaoOk();
                                ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new SenhaAdministradorPaneConfiguracao());
                            }

                        }).mostrarDialog();
                    } else {
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                    }

                }
            });

            // Ação de cancelamento do serviço
            task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
                @Override
                public void handle(WorkerStateEvent event) {
                    event.getSource().getException().printStackTrace();
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
            });

            // Ação de falha do serviço
            task.setOnFailed(new EventHandler<WorkerStateEvent>() {
                @Override
                public void handle(WorkerStateEvent event) {
                    // Prints the task's exception and replaces the global modal with an error
                    // dialog.
                    event.getSource().getException().printStackTrace();
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
            });

            // The task starts on a plain new thread before the wait modal is shown; the result
            // handlers come back on the FX thread.
            new Thread(task).start();

            // Mostra o modal de aguarde
            ObjetosGlobais.mostrarDialog();
        }

    }

    @Override
    protected void opcaoCancelar() {
        // Cancel rebuilds the screen from a new instance, which discards anything typed and
        // reloads the stored configuration.
        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new SenhaAdministradorPaneConfiguracao());
    }

    @Override
    protected String getTitulo() {
        return StringsSistema.getString("PELRETRA_SENHA_ADMINISTRADOR_TITULO");
    }

    @Override
    protected String getDescricao() {
        return StringsSistema.getString("PELRETRA_SENHA_ADMINISTRADOR_DESCRICAO");
    }

    @Override
    protected String getBreadCrumb() {
        return StringsSistema.getString("PELRETRA_CONFIGURACOES") + " > " + StringsSistema.getString("PELRETRA_SENHA_ADMINISTRADOR");
    }

    @Override
    protected void criarPaneCabecalho() {
        // The header is added at the current form row, and the row counter moves past it so the
        // separator and fields follow.
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), true);
        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }

    @Override
    protected void verificaEdicao(ConfiguracaoEntity dado) {
    }

    /**
     * Returns the password from the entity loaded when this pane was built, or from the save
     * task's update after it has run. It does not fetch it again.
     */
    public String getSenhaSalva() {
        return config.getSenhaAdministrador();
    }

    /**
     * These getters expose the fields typed as TextField, which is how the controller's validation
     * receives them.
     */
    public TextField getTxtSenha() {
        return txtSenhaAtual;
    }

    public TextField getTxtNovaSenha() {
        return txtSenhaNova;
    }
    
    public TextField getTxtNovaSenhaConfirma() {
        return txtSenhaNovaConfirma;
    }

    /**
     * Lazy creation. Because the constructor calls this first, the pane keeps one controller for
     * both loading and saving.
     */
    private ConfiguracaoController getController() {
        if (configuracaoController == null) {
            configuracaoController = new ConfiguracaoController();
        }
        return configuracaoController;
    }

}
