/*
 * Builds the settings screen for the IPv4 SCA communication port. The constructor loads the IPv4
 * network configuration through a lazily created RedeController, lays out the header, separator
 * and content rows, then fills the controls from that configuration. The SCA checkbox is hidden
 * and takes its state only from the stored value. Saving first validates through the controller; a
 * background Task then copies the control values into the shared config object and persists it
 * while a wait dialog is shown. Saving and cancelling both end by replacing the view with a
 * freshly built pane, which reloads the stored configuration.
 */
package br.com.pelretra.mipethernet.view.configuracoes.rede;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.configuracoes.RedeController;
import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
import br.com.pelretra.mipethernet.sdk.model.Rede;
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

public class RedeComunicacaoSCAPaneConfiguracao extends BasePaneGerenciador<ConfiguracaoEntity> {

    private RedeController redeController;

    /**
     * Loaded once in the constructor. atualizaDados reads it to fill the controls, and the save
     * task writes the edited values back into this same object before handing it to the
     * controller.
     */
    private ConfiguracaoEntity config;

    private TextField txtPorta;

    private Label lblComunicacaoSCA;

    private Label lblPorta;

    /**
     * Set by the save task only when the checkbox is selected and the typed port differs from the
     * stored one. The success dialog's OK action then disconnects before rebuilding the pane.
     */
    private boolean informacaoAlterada = false;
    
    public RedeComunicacaoSCAPaneConfiguracao() {
        super();
        // The configuration must be loaded before atualizaDados runs at the end of the
        // constructor, since every control is filled from it.
        config = getController().buscarConfiguracaoRedeIPV4();
        // criarPaneCabecalho and criarSeparador each append at linhaFormulario and advance it.
        // Their call order therefore fixes the vertical order: header, separator, then the content
        // pane.
        criarPaneCabecalho();
        criarSeparador();

        lblComunicacaoSCA = ComponentesFactory.criarCheckHorizontal("HABILITAR_COMUNICACAO_SCA", ContentDisplay.LEFT);
        lblComunicacaoSCA.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_HABILITAR_COMUNICACAO_SCA_TOOLTIP")));
        ((CheckBox) lblComunicacaoSCA.getGraphic()).selectedProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Re-applies the port controls' enabled state on every toggle, including the
                // programmatic one in atualizaDados.
                verificaCheck();
            }
        });
        // The checkbox stays hidden, so the user cannot toggle it. Its selection comes only from
        // the stored configuration, and the save task reads it from there.
        lblComunicacaoSCA.setVisible(false);

        lblPorta = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_PORTA") + ":" + " *");
        txtPorta = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_DADOS_PORTA_TOOLTIP"), 5, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);

        // Content grid: the port label is at row 0 and its field at row 1, a blank spacer is at
        // row 2, and three notice lines are at rows 3 to 5, each spanning two columns.
        paneConteudo.add(lblPorta, 0, 0);
        paneConteudo.add(txtPorta, 0, 1);

        Label pulaLinha = ComponentesFactory.criarCampoLabel(" ");
        Label lblInformacao = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_MENSAGEM_ATENCAO") + "!");
        Label lblInformacao2 = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_MENSAGEM_TELA_INFORMATIVA"));
        Label lblInformacao3 = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_MENSAGEM_DIRETAMENTE_MIP_IP"));

        GridPane.setColumnSpan(lblInformacao, 2);
        GridPane.setColumnSpan(lblInformacao2, 2);
        GridPane.setColumnSpan(lblInformacao3, 2);

        paneConteudo.add(pulaLinha, 0, 2);
        paneConteudo.add(lblInformacao, 0, 3);
        paneConteudo.add(lblInformacao2, 0, 4);
        paneConteudo.add(lblInformacao3, 0, 5);

        paneFormulario.add(paneConteudo, 0, linhaFormulario++);
        atualizaDados();

        // Save starts disabled once the stored values are shown.
        btnSalvar.setDisable(true);
    }

    private void atualizaDados() {
        // A null stored SCA status leaves the checkbox at its default state instead of reading an
        // ordinal from null.
        if (config.getConfigRede(Rede.TipoConexao.IPV4).getComunicacaoSCA() != null) {
            ((CheckBox) lblComunicacaoSCA.getGraphic()).setSelected(config.getConfigRede(Rede.TipoConexao.IPV4).getComunicacaoSCA().ordinal() == StatusSistema.ATIVO.ordinal());
        }
        // The stored integer port is shown as text; for example, 3000 becomes "3000".
        txtPorta.setText(String.valueOf(config.getConfigRede(Rede.TipoConexao.IPV4).getPorta()));
        verificaCheck();
    }
    
    /**
     * Called from the checkbox listener and at the end of atualizaDados.
     */
    private void verificaCheck() {
        txtPorta.setDisable(!((CheckBox) lblComunicacaoSCA.getGraphic()).isSelected());
        lblPorta.setDisable(!((CheckBox) lblComunicacaoSCA.getGraphic()).isSelected());
        
        txtPorta.setDisable(true);
        lblPorta.setDisable(true);
    }

    @Override
    protected void opcaoSalvar() {
        // The controller receives the pane itself, whose controls are exposed by getPorta and
        // getLblComunicacaoSCA. Nothing is saved when it returns false.
        if (getController().validarRedeComunicacaoSCA(this)) {
            // The wait dialog is registered here but shown only after the task thread has started,
            // so the task runs while it is visible.
            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
            Task<Boolean> task = new Task<Boolean>() {
                @Override
                protected Boolean call() throws Exception {
                    // Runs off the JavaFX thread. The SCA status is taken from the checkbox, and
                    // the IPv4 network status is set to ATIVO whatever the checkbox holds.
                    config.getConfigRede(Rede.TipoConexao.IPV4).setComunicacaoSCA(StatusSistema.getStatus(((CheckBox) lblComunicacaoSCA.getGraphic()).isSelected()));
                    config.getConfigRede(Rede.TipoConexao.IPV4).setStatus(StatusSistema.ATIVO);
                    
                    if(((CheckBox) lblComunicacaoSCA.getGraphic()).isSelected()) {
                        // The port is compared and copied only when the checkbox is selected.
                        // Example: stored 3000 and typed 3001 sets informacaoAlterada; typed 3000
                        // leaves it false. Text that does not parse throws, which fails the task
                        // and leads to the error dialog in setOnFailed.
                        if (config.getConfigRede(Rede.TipoConexao.IPV4).getPorta() != Integer.parseInt(txtPorta.getText())) {
                            informacaoAlterada = true;
                        }
                        config.getConfigRede(Rede.TipoConexao.IPV4).setPorta(Integer.parseInt(txtPorta.getText()));
                    }
                    
                    int flag = getController().salvarConfigRedeComunicacaoSCA(config);
                    // Only a controller return of 10 counts as success. Any other value makes the
                    // task yield false, and the error dialog is shown.
                    return flag == 10;
                }
            };
            // Runs on the JavaFX thread after call() returns normally.
            task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

                @Override
                public void handle(WorkerStateEvent event) {
                    if (task.getValue()) {
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO) {
                            @Override
                            protected void acaoBotaoOk() {
                                super.acaoBotaoOk();
                                // desconectar runs before the pane is rebuilt, and only when the
                                // port changed.
                                if (informacaoAlterada) {
                                    ObjetosGlobais.desconectar(true);
                                }
                                // Rebuilding the pane rereads the configuration through a new
                                // controller, so the screen shows what was stored.
                                ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new RedeComunicacaoSCAPaneConfiguracao());
                            }
                        }).mostrarDialog();
                    } else {
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                    }
                }
            });
			task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
				@Override
				public void handle(WorkerStateEvent event) {
					event.getSource().getException().printStackTrace();
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
				}
			});
			// An exception thrown inside call() ends here: its stack trace is printed, and a new
			// error dialog is registered and shown.
			task.setOnFailed(new EventHandler<WorkerStateEvent>() {
				@Override
				public void handle(WorkerStateEvent event) {
					event.getSource().getException().printStackTrace();
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
				}
			});
            new Thread(task).start();
            ObjetosGlobais.mostrarDialog();
        }
    }

    @Override
    protected void opcaoCancelar() {
        // Discards unsaved edits by replacing the view with a new pane loaded from the stored
        // configuration.
        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new RedeComunicacaoSCAPaneConfiguracao());
    }

    @Override
    protected String getTitulo() {
        return StringsSistema.getString("PELRETRA_REDE_COMUNICACAO_SCA_TITULO");
    }

    @Override
    protected String getDescricao() {
        return StringsSistema.getString("PELRETRA_REDE_COMUNICACAO_SCA_DESCRICAO");
    }

    @Override
    protected String getBreadCrumb() {
        return StringsSistema.getString("PELRETRA_CONFIGURACOES") + " > " + StringsSistema.getString("PELRETRA_REDE_COMUNICACAO_SCA");
    }

    @Override
    protected void criarPaneCabecalho() {
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), true);
        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }

    @Override
    protected void verificaEdicao(ConfiguracaoEntity dado) {

    }

    @Override
    protected void criarSeparador() {
        paneFormulario.add(ComponentesFactory.criarSeparador(), 0, linhaFormulario++);
    }

    /**
     * Exposes the port field outside the pane; opcaoSalvar passes the pane to
     * validarRedeComunicacaoSCA.
     */
    public TextField getPorta() {
        return txtPorta;
    }

    public Label getLblComunicacaoSCA() {
        return lblComunicacaoSCA;
    }

    /**
     * Created on first use. The constructor's first call builds the one controller this pane then
     * reuses.
     */
    private RedeController getController() {
        if (redeController == null) {
            redeController = new RedeController();
        }
        return redeController;
    }
}
