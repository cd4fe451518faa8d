/*
 * Shows and saves the SGA client settings: an enable checkbox, a host field and a read-only port
 * field. The constructor loads the stored entity through a lazily created SoftwareController, lays
 * out header, separator and content rows in order, then fills the controls from the entity. Saving
 * validates through the controller, writes the entity on a background Task behind a wait dialog,
 * and reports the result in a modal. If the status or host changed, confirming that modal
 * disconnects and restarts from the splash screen; otherwise the pane is rebuilt from storage.
 */
package br.com.pelretra.mipethernet.view.configuracoes.software;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.configuracoes.SoftwareController;
import br.com.pelretra.mipethernet.entity.model.SoftwareSGAClienteEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

public class SoftwareSGAClientePaneConfiguracao extends BasePaneGerenciador<SoftwareSGAClienteEntity> {

    private SoftwareController controller;
    /**
     * Entity loaded from the controller, or null when nothing is stored. atualizaDados replaces
     * null with a new entity holding the default port, so it is non-null after construction.
     */
    private SoftwareSGAClienteEntity config;
    private TextField txtHostSGACliente;
    private TextField txtPortaSGACliente;
    private Label lblHostSGACliente;
    /**
     * A Label whose graphic is the CheckBox, so every read or write of the checked state casts
     * getGraphic() to CheckBox.
     */
    private Label checkSGACliente;
    private Label lblPortaSGACliente;

    /**
     * Set on the background save thread when the status or host differs from what was loaded. Read
     * and cleared in the success dialog's OK action to choose between a full reconnect and a plain
     * reload.
     */
    private boolean informacaoAlterada = false;

    public SoftwareSGAClientePaneConfiguracao() {
        super();
        // getController creates the controller on first use, since no field initializer does so
        // before this call.
        this.config = this.getController().buscarConfiguracaoSGACliente();
        this.criarPaneCabecalho();
        this.criarSeparador();

        int linha = 0;
        checkSGACliente = ComponentesFactory.criarCheckHorizontal("DADOS_HABILITA_SGA_CLIENTE", ContentDisplay.LEFT);
        checkSGACliente.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_DADOS_HOST_SGA_CLIENTE_TOOLTIP")));
        ((CheckBox) checkSGACliente.getGraphic()).selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                atualizaDadosPane(newValue);
            }
        });
        paneConteudo.add(checkSGACliente, 0, linha++);

        lblHostSGACliente = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_HOST_MIP_CLIENTE") + ": *");
        txtHostSGACliente = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_DADOS_HOST_MIP_CLIENTE_TOOLTIP"), 34);
        lblPortaSGACliente = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_PORTA") + ": *");
        txtPortaSGACliente = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_DADOS_PORTA_TOOLTIP"), 5, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
        // This default is overwritten by atualizaDados from the entity. Because the field stays
        // disabled, the saved port is always the loaded or default value.
        txtPortaSGACliente.setText(String.valueOf(ObjetosGlobais.PORTA_PADRAO_SGA_IP));
        txtPortaSGACliente.setDisable(true);

        paneConteudo.add(lblHostSGACliente, 0, linha);
        paneConteudo.add(lblPortaSGACliente, 1, linha++);
        paneConteudo.add(txtHostSGACliente, 0, linha);
        paneConteudo.add(txtPortaSGACliente, 1, linha++);

        Label pulaLinha = ComponentesFactory.criarCampoLabel(" ");
        Label lblInformacao = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_MENSAGEM_ATENCAO") + "!");
        Label lblInformacao2 = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_MENSAGEM_LIBERAR_FIREWALL"));
        GridPane.setColumnSpan(lblInformacao, 2);
        GridPane.setColumnSpan(lblInformacao2, 2);
        paneConteudo.add(pulaLinha, 0, linha++);
        paneConteudo.add(lblInformacao, 0, linha++);
        paneConteudo.add(lblInformacao2, 0, linha++);

        // Header and separator were added first, each taking the next linhaFormulario row, so the
        // content lands below them.
        paneFormulario.add(paneConteudo, 0, linhaFormulario++);
        this.atualizaDados();
    }

    /**
     * Copies the entity into the controls; it runs once, after every control exists.
     */
    private void atualizaDados() {
        if (this.config == null) {
            this.config = new SoftwareSGAClienteEntity();
            this.config.setSGAClientePorta(ObjetosGlobais.PORTA_PADRAO_SGA_IP);
        }

        ((CheckBox) checkSGACliente.getGraphic()).setSelected(this.config.getStatus() == StatusSistema.ATIVO ? true : false);
        txtHostSGACliente.setText(this.config.getSGAClienteHost());
        txtPortaSGACliente.setText(this.config.getSGAClientePorta().toString());
        // Called directly because setSelected does not notify the listener when the value is
        // unchanged. For example, an inactive entity keeps the box at false, so the host field
        // would otherwise stay enabled.
        this.atualizaDadosPane(((CheckBox) checkSGACliente.getGraphic()).isSelected());
    }

    private void atualizaDadosPane(boolean isOpcaoAtiva) {
        txtHostSGACliente.setDisable(!isOpcaoAtiva);
        lblHostSGACliente.setDisable(!isOpcaoAtiva);
    }

    @Override
    protected void opcaoSalvar() {
        // The controller receives the pane itself and reads the controls through the public
        // getters below.
        if (this.getController().validarSGACliente(this)) {

            // Registered as the wait dialog; ObjetosGlobais.mostrarDialog at the end shows it
            // while the task runs.
            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

            Task<Boolean> task = new Task<Boolean>() {
                @Override
                protected Boolean call() throws Exception {

                    // A status change alone is enough to force the reconnect path, even when the
                    // host is unchanged.
                    if (!config.getStatus().equals(StatusSistema.getStatus(((CheckBox) checkSGACliente.getGraphic()).isSelected()))) {
                        informacaoAlterada = true;
                    }

                    config.setStatus(StatusSistema.getStatus(((CheckBox) checkSGACliente.getGraphic()).isSelected()));

                    if (config.getStatus() == StatusSistema.ATIVO) {
                        // Only a host change is tracked here. A port change does not set the flag,
                        // because the port field cannot be edited.
                        if (!config.getSGAClienteHost().equals(txtHostSGACliente.getText())) {
                            informacaoAlterada = true;
                        }
                        config.setSGAClienteHost(txtHostSGACliente.getText());
                        config.setSGAClientePorta(Integer.parseInt(txtPortaSGACliente.getText()));
                    } else if (config == null || config.getStatus() == StatusSistema.INATIVO) {
                        config.setSGAClienteHost("");
                        config.setSGAClientePorta(ObjetosGlobais.PORTA_PADRAO_SGA_IP);
                    }

                    int flag = getController().salvarConfigSGACliente(config);
                    // Any result from salvarConfigSGACliente other than 10 counts as failure and
                    // leads to the error modal.
                    return (flag == 10);
                }
            };

            // Handlers run on the FX thread and are attached before the thread starts, so none of
            // them can be missed.
            task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                @Override
                public void handle(WorkerStateEvent event) {
                    if (task.getValue()) {
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO) {
                            @Override
                            protected void acaoBotaoOk() {
                                super.acaoBotaoOk();
                                // A changed status or host needs a new connection, so the app
                                // disconnects, closes the stage and restarts through the splash
                                // screen. Otherwise a new pane is built so the view shows what was
                                // stored.
                                if (informacaoAlterada) {
                                    informacaoAlterada = false;
                                    ObjetosGlobais.desconectar(true);
                                    ObjetosGlobais.getStage().close();
                                    ObjetosGlobais.getTelaInicial().iniciaSplash(ObjetosGlobais.getStage());
                                } else {
                                    ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new SoftwareSGAClientePaneConfiguracao());
                                }
                            }
                        }).mostrarDialog();
                    } else
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
            });

            task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
                @Override
                public void handle(WorkerStateEvent event) {
                    // Cancellation and failure share one path: the stack trace is printed and the
                    // error modal replaces the wait dialog.
                    event.getSource().getException().printStackTrace();
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
            });

            task.setOnFailed(new EventHandler<WorkerStateEvent>() {
                @Override
                public void handle(WorkerStateEvent event) {
                    event.getSource().getException().printStackTrace();
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
            });

            // The save runs off the FX thread, so the wait modal shown next can stay responsive.
            new Thread(task).start();

            ObjetosGlobais.mostrarDialog();
        }
    }

    @Override
    protected void opcaoCancelar() {
        // Discards unsaved edits by building a new pane, which reloads the stored entity through a
        // new controller.
        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new SoftwareSGAClientePaneConfiguracao());
    }

    @Override
    protected String getTitulo() {
        return StringsSistema.getString("PELRETRA_SGA_CLIENTE_TITULO");
    }

    @Override
    protected String getDescricao() {
        return StringsSistema.getString("PELRETRA_SGA_CLIENTE_DESCRICAO");
    }

    @Override
    protected String getBreadCrumb() {
        // Breadcrumb text joins the section and page strings with " > ".
        return StringsSistema.getString("PELRETRA_CONFIGURACOES") + " > " + StringsSistema.getString("PELRETRA_SGA_CLIENTE");
    }

    @Override
    protected void criarPaneCabecalho() {
        // The final true is passed to the factory along with title, description and breadcrumb.
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(this.getTitulo(), this.getDescricao(), this.getBreadCrumb(), true);
        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }

    @Override
    protected void verificaEdicao(SoftwareSGAClienteEntity dado) {
    }

    @Override
    protected void criarSeparador() {
        paneFormulario.add(ComponentesFactory.criarSeparador(), 0, linhaFormulario++);
    }

    /**
     * Public access to the host, port and checkbox controls, used alongside
     * validarSGACliente(this).
     */
    public TextField getHost() {
        return txtHostSGACliente;
    }

    public TextField getPorta() {
        return txtPortaSGACliente;
    }

    public Label getCheckStatus() {
        return checkSGACliente;
    }

    /**
     * Created on first call and reused afterwards; the constructor is the first caller.
     */
    private SoftwareController getController() {
        if (controller == null) {
            controller = new SoftwareController();
        }
        return controller;
    }

}
