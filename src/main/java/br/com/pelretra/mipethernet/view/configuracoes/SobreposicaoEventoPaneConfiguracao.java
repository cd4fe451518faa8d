/*
 * Builds the settings screen that switches event overlap on or off. The constructor loads the
 * stored configuration, or a blank entity, and shows a labelled checkbox preset from
 * isConfigSobreposicaoEventos. Save skips any validation: a background Task copies the checkbox
 * state into the entity and persists it, and a controller return of 10 means success. Unlike the
 * password screen, the success dialog leaves the current pane in place. Cancel rebuilds the pane,
 * so the checkbox goes back to the stored value.
 */
package br.com.pelretra.mipethernet.view.configuracoes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.configuracoes.ConfiguracaoController;
import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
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
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class SobreposicaoEventoPaneConfiguracao extends BasePaneGerenciador<ConfiguracaoEntity> {

    // Campos de Formulário
    private Label lblSobreposicao;

    // Modelo de dados
    private ConfiguracaoEntity config;

    // Dependência de dados
    private ConfiguracaoController configController;

    public SobreposicaoEventoPaneConfiguracao() {

        super();

        // instancia dado de configuração
        config = getController().buscarConfiguracao();
        // A blank entity stands in when no configuration is stored, so the checkbox preset and the
        // save task always have an object to work on.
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

        // There is a single full-width column, so the checkbox label fills the row.
        colunaLinha1.setPercentWidth(100);
        colunaLinha1.setHgrow(Priority.ALWAYS);

        paneLinha1.getColumnConstraints().add(colunaLinha1);

        // Campos
        lblSobreposicao = ComponentesFactory.criarCheckHorizontal("SOBREPOSICAO_EVENTOS_INFO", ContentDisplay.LEFT);
        // The code later casts the label's graphic to CheckBox, so criarCheckHorizontal must
        // supply a CheckBox graphic, otherwise a ClassCastException is thrown. That checkbox holds
        // the setting's state.
        lblSobreposicao.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_SOBREPOSICAO_EVENTOS_TOOLTIP")));

        // Validação para determinar se exibir o checkbox marcado ou não
        if (config.isConfigSobreposicaoEventos()) {
            ((CheckBox) lblSobreposicao.getGraphic()).setSelected(true);
        } else {
            ((CheckBox) lblSobreposicao.getGraphic()).setSelected(false);
        }

        // Adiciona os campos no pane da linha
        paneLinha1.add(lblSobreposicao, 0, 0);

        // Adiciona a linha no pane de formulário
        paneFormulario.add(paneLinha1, 0, linhaFormulario++);

    }

    @Override
    protected void opcaoSalvar() {

        // The wait modal is prepared at once because this screen has no validation step before
        // saving.
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

        // Chamado de serviço
        Task<Boolean> task = new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {

                // 1. Persistir os dados na base dados
                config.setConfigSobreposicaoEventos(((CheckBox) lblSobreposicao.getGraphic()).isSelected());

                // The checkbox was read on the worker thread just before this and copied into the
                // shared config, so the entity already reflects the new choice even if persisting
                // fails.
                int flag = getController().salvarConfigSobreposicao(config);

                // Only 10 is treated as success; any other return shows the error modal, and
                // exceptions go to onFailed.
                return (flag == 10);

            }
        };

        // Ação de sucesso no serviço
        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

            @Override
            public void handle(WorkerStateEvent event) {

                // On success only a plain dialog is shown, with no reload; the checkbox keeps the
                // state that was just saved.
                if (task.getValue()) {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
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
                // Prints the task's exception and shows an error dialog in place of the wait
                // modal.
                event.getSource().getException().printStackTrace();
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
            }
        });

        // Starts the task on a new thread and then shows the wait modal prepared above.
        new Thread(task).start();

        // Mostra o modal de aguarde
        ObjetosGlobais.mostrarDialog();
    }

    @Override
    protected void opcaoCancelar() {
        // Replaces the content with a new pane, which re-reads the configuration and discards an
        // unsaved checkbox change.
        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new SobreposicaoEventoPaneConfiguracao());
    }

    @Override
    protected String getTitulo() {
        return StringsSistema.getString("PELRETRA_SOBREPOSICAO_EVENTOS_TITULO");
    }

    @Override
    protected String getDescricao() {
        return StringsSistema.getString("PELRETRA_SOBREPOSICAO_EVENTOS_DESCRICAO");
    }

    @Override
    protected String getBreadCrumb() {
        return StringsSistema.getString("PELRETRA_CONFIGURACOES") + " > " + StringsSistema.getString("PELRETRA_SOBREPOSICAO_EVENTOS");
    }

    @Override
    protected void criarPaneCabecalho() {
        // The header takes the current form row, and linhaFormulario advances so the separator and
        // checkbox row follow.
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), false);
        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }

    @Override
    protected void verificaEdicao(ConfiguracaoEntity dado) {
    }

    /**
     * Lazily creates the controller. The constructor's first call fixes the instance used later by
     * save.
     */
    private ConfiguracaoController getController() {
        if (configController == null) {
            configController = new ConfiguracaoController();
        }
        return configController;
    }

}
