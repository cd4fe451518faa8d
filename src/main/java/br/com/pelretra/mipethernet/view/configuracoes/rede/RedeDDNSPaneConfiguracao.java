/*
 * Builds the DDNS settings screen: a service-type combo box plus host, login and password fields,
 * filled from the DDNS configuration loaded through a lazily created RedeController. The combo's
 * selected index and the TipoServicoDDNS ordinals are used interchangeably, both when loading and
 * when saving. Choosing DDNS_DESATIVADO disables the other fields through verificaCheck. Saving
 * validates through the controller; a background Task then writes the selection and field values
 * into the shared config object and persists it while a wait dialog is shown. Saving and
 * cancelling both end by rebuilding the pane from the stored configuration.
 */
package br.com.pelretra.mipethernet.view.configuracoes.rede;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.configuracoes.RedeController;
import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
import br.com.pelretra.mipethernet.sdk.model.RedeDDNS;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.util.List;

import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class RedeDDNSPaneConfiguracao extends BasePaneGerenciador<ConfiguracaoEntity> {

    private RedeController redeController;

    /**
     * Field initializers run after super() and before the constructor body, so this configuration
     * is already loaded when atualizaDados runs. This is also the first call to getController,
     * which creates the controller.
     */
    private ConfiguracaoEntity config = getController().buscarConfiguracaoRedeDDNS();

    private ComboBox cBoxTipoServico;

    private TextField txtHostDDNS;

    private TextField txtLoginDDNS;

    private TextField txtSenhaDDNS;

    private Label lblSenhaDDNS;

    private Label lblLoginDDNS;

    private Label lblHostDDNS;

    /**
     * Display names of the service types, in combo order. Positions must line up with
     * TipoServicoDDNS ordinals, because the pane converts indexes to ordinals and back without any
     * other mapping.
     */
    private List<String> lstTipoServico;

    public RedeDDNSPaneConfiguracao() {
        super();
        criarPaneCabecalho();
        criarSeparador();

        // Next free row in paneConteudo. Each add with linha++ moves to a new row, while an add at
        // linha without ++ shares the row, in column 0 or 1, with the next add.
        int linha = 0;

        lstTipoServico = getController().buscarListaTipoServicoDDNS();
        cBoxTipoServico = ComponentesFactory.criarCampoComboBox(lstTipoServico);
        // Only a default; atualizaDados replaces this selection at the end of the constructor.
        cBoxTipoServico.getSelectionModel().selectFirst();
        cBoxTipoServico.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_DADOS_SERVIDOR_DDNS_TOOLTIP")));

        Label lblTipoServico = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_SERVIDOR_DDNS") + ":" + " *");

        paneConteudo.add(lblTipoServico, 0, linha++);
        paneConteudo.add(cBoxTipoServico, 0, linha++);
        // Each combo action re-applies the enabled state of the host, login and password controls.
        cBoxTipoServico.setOnAction(new EventHandler() {
            @Override
            public void handle(Event event) {
                verificaCheck();
            }
        });

        lblHostDDNS = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_HOST_DDNS") + ":" + " *");
        lblLoginDDNS = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_LOGIN_DDNS") + ":" + " *");

        // The host and login labels share one row and their fields the next; the password label
        // and field take the two rows below.
        paneConteudo.add(lblHostDDNS, 0, linha);
        paneConteudo.add(lblLoginDDNS, 1, linha++);

        txtHostDDNS = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_DADOS_HOST_DDNS_TOOLTIP"), 34);
        txtLoginDDNS = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_DADOS_LOGIN_DDNS_TOOLTIP"), 34);

        paneConteudo.add(txtHostDDNS, 0, linha);
        paneConteudo.add(txtLoginDDNS, 1, linha++);

        lblSenhaDDNS = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_SENHA_DDNS") + ":" + " *");

        paneConteudo.add(lblSenhaDDNS, 0, linha++);

        txtSenhaDDNS = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_DADOS_SENHA_DDNS_TOOLTIP"), 17);
        paneConteudo.add(txtSenhaDDNS, 0, linha++);

        // Placed below the header and separator, each of which advanced linhaFormulario.
        paneFormulario.add(paneConteudo, 0, linhaFormulario++);
        atualizaDados();
    }

    private void atualizaDados() {
        // A null stored service type selects the DDNS_DESATIVADO entry, so the other fields load
        // disabled. Otherwise the stored type's ordinal is used as the combo index; for example,
        // ordinal 2 selects the third list entry.
        if(config.getConfigRedeDDNS().getDDNSTipoServico() == null) {
            cBoxTipoServico.getSelectionModel().select(RedeDDNS.TipoServicoDDNS.DDNS_DESATIVADO.ordinal());
        }
        else{
            cBoxTipoServico.getSelectionModel().select(config.getConfigRedeDDNS().getDDNSTipoServico().ordinal());
        }

        // Host, login and password are copied as stored, even when DDNS is deactivated.
        txtHostDDNS.setText(config.getConfigRedeDDNS().getDDNSHost());
        txtLoginDDNS.setText(config.getConfigRedeDDNS().getDDNSLogin());
        txtSenhaDDNS.setText(config.getConfigRedeDDNS().getDDNSSenha());

        verificaCheck();
    }

    private void verificaCheck() {
        // Each of the six controls is disabled exactly when the selected index equals the
        // DDNS_DESATIVADO ordinal, and enabled for any other selection.
        txtHostDDNS.setDisable(cBoxTipoServico.getSelectionModel().getSelectedIndex() == RedeDDNS.TipoServicoDDNS.DDNS_DESATIVADO.ordinal());
        lblHostDDNS.setDisable(cBoxTipoServico.getSelectionModel().getSelectedIndex() == RedeDDNS.TipoServicoDDNS.DDNS_DESATIVADO.ordinal());
        txtLoginDDNS.setDisable(cBoxTipoServico.getSelectionModel().getSelectedIndex() == RedeDDNS.TipoServicoDDNS.DDNS_DESATIVADO.ordinal());
        lblLoginDDNS.setDisable(cBoxTipoServico.getSelectionModel().getSelectedIndex() == RedeDDNS.TipoServicoDDNS.DDNS_DESATIVADO.ordinal());
        txtSenhaDDNS.setDisable(cBoxTipoServico.getSelectionModel().getSelectedIndex() == RedeDDNS.TipoServicoDDNS.DDNS_DESATIVADO.ordinal());
        lblSenhaDDNS.setDisable(cBoxTipoServico.getSelectionModel().getSelectedIndex() == RedeDDNS.TipoServicoDDNS.DDNS_DESATIVADO.ordinal());
    }

    @Override
    protected void opcaoSalvar() {
        // Validation receives the pane itself, whose getters expose the controls. Nothing is saved
        // when it returns false.
        if (getController().validarRedeDDNS(this)) {
            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
            Task<Boolean> task = new Task<Boolean>() {
                @Override
                protected Boolean call() throws Exception {
                    // Runs off the JavaFX thread. The selected index maps straight to an enum
                    // value; for example, index 1 stores values()[1]. With no selection the index
                    // is -1, the array access throws, and the task fails into setOnFailed.
                    config.getConfigRedeDDNS().setDDNSTipoServico(RedeDDNS.TipoServicoDDNS.values()[cBoxTipoServico.getSelectionModel().getSelectedIndex()]);
                    // The status is derived from whether the chosen service differs from
                    // DDNS_DESATIVADO.
                    config.getConfigRedeDDNS().setStatus(StatusSistema.getStatus(config.getConfigRedeDDNS().getDDNSTipoServico() != RedeDDNS.TipoServicoDDNS.DDNS_DESATIVADO));
                    // With DDNS deactivated, the previously stored host, login and password are
                    // kept rather than overwritten with the field contents.
                    if (config.getConfigRedeDDNS().getDDNSTipoServico() != RedeDDNS.TipoServicoDDNS.DDNS_DESATIVADO) {
                        config.getConfigRedeDDNS().setDDNSHost(txtHostDDNS.getText());
                        config.getConfigRedeDDNS().setDDNSLogin(txtLoginDDNS.getText());
                        config.getConfigRedeDDNS().setDDNSSenha(txtSenhaDDNS.getText());
                    }
                    int flag = getController().salvarConfigRedeDDNS(config);
                    // Only a controller return of 10 counts as success. Any other value yields
                    // false and the error dialog.
                    return flag == 10;
                }
            };
            task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

                @Override
                public void handle(WorkerStateEvent event) {
                    if (task.getValue()) {
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO) {
                            @Override
                            protected void acaoBotaoOk() {
                                super.acaoBotaoOk();
                                // After OK the pane is rebuilt, rereading the stored DDNS
                                // configuration; unlike the SCA screen, no disconnect happens
                                // here.
                                ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new RedeDDNSPaneConfiguracao());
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
			// An exception thrown by call(), including one from an out-of-range index, prints its
			// stack trace and shows a newly registered error dialog.
			task.setOnFailed(new EventHandler<WorkerStateEvent>() {
				@Override
				public void handle(WorkerStateEvent event) {
					event.getSource().getException().printStackTrace();
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
				}
			});
            // All handlers are attached before the thread starts. The wait dialog registered
            // earlier is shown right after, while the task runs.
            new Thread(task).start();
            ObjetosGlobais.mostrarDialog();
        }
    }

    @Override
    protected void opcaoCancelar() {
        // Discards edits by rebuilding the pane from the stored configuration.
        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new RedeDDNSPaneConfiguracao());
    }

    @Override
    protected String getTitulo() {
        return StringsSistema.getString("PELRETRA_REDE_DDNS_TITULO");
    }

    @Override
    protected String getDescricao() {
        return StringsSistema.getString("PELRETRA_REDE_DDNS_DESCRICAO");
    }

    @Override
    protected String getBreadCrumb() {
        return StringsSistema.getString("PELRETRA_CONFIGURACOES") + " > " + StringsSistema.getString("PELRETRA_REDE_DDNS");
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
     * These accessors expose the combo and fields outside the pane; opcaoSalvar passes the pane to
     * validarRedeDDNS.
     */
    public ComboBox getTipoServidor() {
        return cBoxTipoServico;
    }

    public TextField getHost() {
        return txtHostDDNS;
    }

    public TextField getLogin() {
        return txtLoginDDNS;
    }

    public TextField getSenha() {
        return txtSenhaDDNS;
    }

    /**
     * Lazily creates the controller. The config field initializer makes the first call, before the
     * constructor body runs.
     */
    private RedeController getController() {
        if (redeController == null) {
            redeController = new RedeController();
        }
        return redeController;
    }

}
