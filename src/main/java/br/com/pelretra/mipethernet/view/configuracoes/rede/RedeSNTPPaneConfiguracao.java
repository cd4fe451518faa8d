/*
 * A pane for editing SNTP settings. It loads the SNTP configuration once, builds a checkbox, a
 * server field, a time-zone combo box and a daylight-saving checkbox, and then fills them from the
 * loaded values. The enable checkbox turns the other controls on or off. On save, the controller
 * validates the pane. A background Task then copies the control values into the same config object
 * and sends it to the controller, while a waiting modal is shown. Success, error, cancel and reset
 * all end either in a modal or in a fresh instance of this pane.
 */
package br.com.pelretra.mipethernet.view.configuracoes.rede;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.configuracoes.RedeController;
import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
import br.com.pelretra.mipethernet.entity.model.RedeSNTPEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class RedeSNTPPaneConfiguracao extends BasePaneGerenciador<ConfiguracaoEntity> {
    private RedeController redeController;
    /**
     * The field initializer runs before the constructor body, so atualizaDados can read this
     * object. opcaoSalvar later edits and sends back this same instance instead of reloading it.
     */
    private ConfiguracaoEntity config = getController().buscarConfiguracaoRedeSNTP();


    private TextField txtIpSNTP;
    /**
     * These labels are built as check rows whose graphic is a CheckBox, which is why the code
     * casts getGraphic() whenever it reads or sets the checked state.
     */
    private Label lblHorarioVerao, lblHabilitarSNTP, lblIpSNTP, lblFuso;
    private List<String> lstFuso;
    /**
     * Positions in this combo box are treated as RedeSNTPEntity.Fuso positions: loading selects by
     * getOrdemPeloFuso and saving indexes Fuso.values() by the selected index. The list from
     * buscarListaFusoHorario must therefore follow the enum's order.
     */
    private ComboBox cBoxFuso;

    public RedeSNTPPaneConfiguracao( ) {

        // The header and separator are added first so they take the top rows of paneFormulario,
        // above the content grid.
        criarPaneCabecalho();
        criarSeparador();
        // linha counts rows inside paneConteudo only. It is separate from linhaFormulario, which
        // counts rows of the outer form.
        int linha = 0;
        lblHabilitarSNTP = ComponentesFactory.criarCheckHorizontal("HABILITAR_SNTP", ContentDisplay.LEFT);
        lblHabilitarSNTP.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_HABILITAR_SNTP_TOOLTIP")));
        ((CheckBox) lblHabilitarSNTP.getGraphic()).selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // The listener runs on every toggle, so the dependent fields are enabled or
                // disabled as soon as the user clicks.
                verificaCheck();
            }
        });
        paneConteudo.add(lblHabilitarSNTP, 0, linha++);
        lblIpSNTP = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_IP_DNS_SNTP") + ": *");
        lblFuso = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_FUSO") + ": *");
        paneConteudo.add(lblIpSNTP, 0, linha);
        // linha is incremented only after the second label, so the server and time-zone labels
        // share one row in columns 0 and 1.
        paneConteudo.add(lblFuso, 1, linha++);
        txtIpSNTP = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_DADOS_IP_DNS_SNTP_TOOLTIP"), 34);
        lstFuso = getController().buscarListaFusoHorario();
        cBoxFuso = ComponentesFactory.criarCampoComboBox(lstFuso);
        // Selecting the first entry is only a starting default; atualizaDados replaces it at the
        // end of the constructor.
        cBoxFuso.getSelectionModel().selectFirst();
        cBoxFuso.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_DADOS_FUSO_TOOLTIP")));
        paneConteudo.add(txtIpSNTP, 0, linha);
        paneConteudo.add(cBoxFuso, 1, linha++);
        lblHorarioVerao = ComponentesFactory.criarCheckHorizontal("HABILITAR_HORARIO_VERAO", ContentDisplay.LEFT);
        lblHorarioVerao.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_HABILITAR_HORARIO_VERAO_TOOLTIP")));
        paneConteudo.add(lblHorarioVerao, 0, linha++);
        paneFormulario.add(paneConteudo, 0, linhaFormulario++);

        // This must run after every control exists, because it writes into all of them.
        atualizaDados();
    }

    private void atualizaDados() {

        System.out.println(config.getConfigRedeSNTP().getSNTPStatus());
        // If the stored status is null, the checkbox keeps the state it was created with.
        // Otherwise it is checked only when the status is ATIVO.
        if (config.getConfigRedeSNTP().getSNTPStatus() != null) {
            ((CheckBox) lblHabilitarSNTP.getGraphic()).setSelected((config.getConfigRedeSNTP().getSNTPStatus() ==
                    StatusSistema.ATIVO));
        }

        if (config.getConfigRedeSNTP().getSNTPFuso() != null) {
            // The stored zone value is turned into a list position by getOrdemPeloFuso. A null
            // value falls back to the SAO_PAULO constant's ordinal.
            cBoxFuso.getSelectionModel().select(RedeSNTPEntity.Fuso.getOrdemPeloFuso(config.getConfigRedeSNTP().getSNTPFuso()));
        } else {
            cBoxFuso.getSelectionModel().select(RedeSNTPEntity.Fuso.SAO_PAULO.ordinal());
        }

        if (config.getConfigRedeSNTP().getSNTPHorarioVerao() != null) {
            ((CheckBox) lblHorarioVerao.getGraphic()).setSelected(config.getConfigRedeSNTP().getSNTPHorarioVerao() == StatusSistema.ATIVO);
        }
        txtIpSNTP.setText(config.getConfigRedeSNTP().getSNTPNomeServidor());
        // This is called directly because the listener fires only when the checked state changes.
        // If loading leaves the checkbox as it was, the enabled states would otherwise not match
        // it.
        verificaCheck();
    }

    /**
     * All five dependent controls follow the enable checkbox: each is disabled exactly when the
     * box is unchecked.
     */
    private void verificaCheck() {
        txtIpSNTP.setDisable(!((CheckBox) lblHabilitarSNTP.getGraphic()).isSelected());
        lblIpSNTP.setDisable(!((CheckBox) lblHabilitarSNTP.getGraphic()).isSelected());
        cBoxFuso.setDisable(!((CheckBox) lblHabilitarSNTP.getGraphic()).isSelected());
        lblFuso.setDisable(!((CheckBox) lblHabilitarSNTP.getGraphic()).isSelected());
        lblHorarioVerao.setDisable(!((CheckBox) lblHabilitarSNTP.getGraphic()).isSelected());

    }



    @Override
    protected void opcaoSalvar() {
        // When the controller rejects the pane, the method returns before any dialog or task is
        // created.
        if (!getController().validarRedeSNTP(this)) {
            return;
        }
        // The waiting modal is registered here and only displayed at the end of the method, after
        // the worker thread has started.
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
        Task<Boolean> task = new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                if (((CheckBox) lblHabilitarSNTP.getGraphic()).isSelected()) {
                    // The selected index picks the Fuso constant, and its getHorario value is what
                    // gets stored. For example, index 0 stores the first constant's horario.
                    config.getConfigRedeSNTP().setSNTPFuso(RedeSNTPEntity.Fuso.values()[cBoxFuso.getSelectionModel().
                            getSelectedIndex()].getHorario());
                    config.getConfigRedeSNTP().setSNTPHorarioVerao(StatusSistema.getStatus(((CheckBox) lblHorarioVerao.
                            getGraphic()).isSelected()));
                    config.getConfigRedeSNTP().setSNTPNomeServidor(txtIpSNTP.getText());
                } else {
                    // When SNTP is disabled, only the zone is reset, to SAO_PAULO. The
                    // daylight-saving flag and server name keep the values already in config.
                    config.getConfigRedeSNTP().setSNTPFuso(RedeSNTPEntity.Fuso.SAO_PAULO.getHorario());
                }
                // Both the SNTP-specific status and the entry's general status are set from the
                // same enable checkbox.
                config.getConfigRedeSNTP().setSNTPStatus(StatusSistema.getStatus(((CheckBox) lblHabilitarSNTP.
                        getGraphic()).isSelected()));
                config.getConfigRedeSNTP().setStatus(StatusSistema.getStatus(((CheckBox) lblHabilitarSNTP.
                        getGraphic()).isSelected()));
                int flag = getController().salvarConfigRedeSNTP(config);

                // The task reports success only when the controller returns 10. Any other value
                // leads to the error modal in the success handler.
                return flag == 10;
            }
        };
        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                // On success, the OK button of the modal replaces the view with a new pane, which
                // reloads the configuration from the controller.
                if (task.getValue()) {

                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                            TipoModalEnum.MODAL_SUCESSO) {
                        @Override
                        protected void acaoBotaoOk() {
                            super.acaoBotaoOk();
                            ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new RedeSNTPPaneConfiguracao());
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
                // Cancellation and failure are handled the same way: the exception is printed and
                // an error modal is shown.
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

        // The save runs on a new thread so the call to the controller does not run on the JavaFX
        // thread.
        new Thread(task).start();
        ObjetosGlobais.mostrarDialog();
    }

    @Override
    protected void opcaoCancelar() {
        // Cancelling discards unsaved edits by showing a new instance, which reloads the stored
        // configuration.
        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new RedeSNTPPaneConfiguracao());
    }

    @Override
    protected String getTitulo() {
        return StringsSistema.getString("PELRETRA_REDE_SNTP_TITULO");
    }

    @Override
    protected String getDescricao() {
        return StringsSistema.getString("PELRETRA_REDE_SNTP_DESCRICAO");
    }

    @Override
    protected String getBreadCrumb() {
        return StringsSistema.getString("PELRETRA_CONFIGURACOES") + " > " +
                StringsSistema.getString("PELRETRA_REDE_SNTP");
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
     * These public accessors are the only way code outside this class can reach these private
     * controls. validarRedeSNTP is given the pane itself.
     */
    public TextField getEnderecoSNTP() {
        return txtIpSNTP;
    }

    public Label getStatusSNTP() {
        return lblHabilitarSNTP;
    }

    /**
     * The controller is created on first use. The first call comes from the config field
     * initializer, before the constructor body runs.
     */
    private RedeController getController() {
        if (redeController == null) {
            redeController = new RedeController();
        }
        return redeController;
    }
}
