/*
 * A pane for switching network discovery on or off. It loads the IPV4 network configuration once,
 * shows a single checkbox reflecting the stored discovery value, and on save writes the checkbox
 * into that same config object in a background Task. A waiting modal covers the save. The result
 * leads to a success modal that reloads the pane, or to an error modal. Cancelling also replaces
 * the view with a fresh instance, so edits that were not saved are dropped.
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

import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;

public class RedeSSDPPaneConfiguracao extends BasePaneGerenciador<ConfiguracaoEntity> {
    private RedeController redeController;
    /**
     * The discovery flag is read from and written to the IPV4 entry of this configuration. The
     * object is loaded once, before the constructor body runs, and reused by opcaoSalvar.
     */
    private ConfiguracaoEntity config = getController().buscarConfiguracaoRedeIPV4();
    private Label lblDiscovery;

    public RedeSSDPPaneConfiguracao() {
        criarPaneCabecalho();
        criarSeparador();
        lblDiscovery = ComponentesFactory.criarCheckHorizontal("HABILITAR_DISCOVERY", ContentDisplay.LEFT);
        lblDiscovery.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_HABILITAR_DISCOVERY_TOOLTIP")));
        // The checkbox is the only control, at column 0, row 0 of paneConteudo. The whole content
        // grid then becomes one row of the form.
        paneConteudo.add(lblDiscovery, 0, 0);
        paneFormulario.add(paneConteudo, 0, linhaFormulario++);

        atualizaDados();
    }

    private void atualizaDados() {
        // A null discovery value leaves the checkbox as it was created. Otherwise the box is
        // checked when the stored value's ordinal equals ATIVO's ordinal.
        if (config.getConfigRede(Rede.TipoConexao.IPV4).getDiscovery() != null) {
            ((CheckBox) lblDiscovery.getGraphic()).
                    setSelected(config.getConfigRede(Rede.TipoConexao.IPV4).getDiscovery().ordinal() == StatusSistema.ATIVO.ordinal());
        }
    }

    @Override
    protected void opcaoSalvar() {
        // Unlike the SNTP pane, there is no validation step: saving always starts the task.
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
        Task<Boolean> task = new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                // getStatus converts the checked state into a StatusSistema value before it is
                // stored as the discovery setting.
                config.getConfigRede(Rede.TipoConexao.IPV4).setDiscovery(StatusSistema.getStatus(((CheckBox) lblDiscovery.getGraphic()).isSelected()));
                // The IPV4 entry's general status is always set to ATIVO, whatever the checkbox
                // says.
                config.getConfigRede(Rede.TipoConexao.IPV4).setStatus(StatusSistema.ATIVO);
                int flag = getController().salvarConfigRedeSSDP(config);

                // Only a controller return of 10 counts as success. Any other value shows the
                // error modal.
                return flag == 10;
            }
        };
        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                // On success, the OK button of the modal replaces the view with a new pane, which
                // reloads the saved configuration.
                if (task.getValue()) {

                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                            TipoModalEnum.MODAL_SUCESSO) {
                        @Override
                        protected void acaoBotaoOk() {
                            super.acaoBotaoOk();
                            ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new RedeSSDPPaneConfiguracao());
                        }
                    }).mostrarDialog();
                } else {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                            TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
            }
        });

        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                // Cancellation and failure both print the task's exception and show an error
                // modal.
                event.getSource().getException().printStackTrace();
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                        TipoModalEnum.MODAL_ERRO)).mostrarDialog();
            }
        });

        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                event.getSource().getException().printStackTrace();
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                        TipoModalEnum.MODAL_ERRO)).mostrarDialog();
            }
        });

        // The task runs on its own thread, and the waiting modal registered at the start of the
        // method is shown after the thread starts.
        new Thread(task).start();
        ObjetosGlobais.mostrarDialog();
    }

    @Override
    protected void opcaoCancelar() {
        // Cancelling shows a new instance, which reloads the configuration and drops any change to
        // the checkbox.
        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new RedeSSDPPaneConfiguracao());

    }

    @Override
    protected String getTitulo() {
        return StringsSistema.getString("PELRETRA_REDE_SSDP_TITULO");
    }

    @Override
    protected String getDescricao() {
        return StringsSistema.getString("PELRETRA_REDE_SSDP_DESCRICAO");
    }

    @Override
    protected String getBreadCrumb() {
        return StringsSistema.getString("PELRETRA_CONFIGURACOES") + " > " +
                StringsSistema.getString("PELRETRA_REDE_SSDP");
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
     * The controller is created on first use. The first call comes from the config field
     * initializer.
     */
    private RedeController getController() {
        if (redeController == null) {
            redeController = new RedeController();
        }
        return redeController;
    }
}
