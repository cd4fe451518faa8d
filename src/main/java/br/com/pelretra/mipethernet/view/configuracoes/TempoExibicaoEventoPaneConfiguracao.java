/*
 * Shows one numeric field for the event display time kept in the stored configuration, and saves
 * it back. The configuration is loaded during field initialization, and a new empty entity is used
 * when the controller returns null; the constructor fills the field from it. opcaoSalvar validates
 * through the controller, parses the field on a background task and reports the result in a modal,
 * and the pane stays as it is after a success.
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
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

/**
 * Classe Pane da Configuração do Tempo de Exibição de Evento
 * 
 */
public class TempoExibicaoEventoPaneConfiguracao extends BasePaneGerenciador<ConfiguracaoEntity> {

	// Campos
    private TextField txtTempoExibicao;

    /**
     * Loaded before the constructor body runs, through getController, which creates
     * configController on its first call.
     */
    private ConfiguracaoEntity config = getController().buscarConfiguracao();

    private ConfiguracaoController configController;
    
    /**
     * Construtor
     */
    public TempoExibicaoEventoPaneConfiguracao() {
    	// With nothing stored, a new entity gives the form and the save code an object to read and
    	// update.
    	if (config == null) {
    		config = new ConfiguracaoEntity();
    	}
        criarPaneCabecalho();
        
        criarSeparador();

        // Configuração Layout do formulário
        final GridPane paneLinha1 = new GridPane();
        ColumnConstraints colunaLinha1 = new ColumnConstraints();
        paneLinha1.setHgap(5);
        paneLinha1.setVgap(5);
        colunaLinha1.setPercentWidth(50);
        colunaLinha1.setHgrow(Priority.ALWAYS);
        paneLinha1.getColumnConstraints().add(colunaLinha1);
        Label lblTempo = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_TEMPO_EXIBICAO_INFO") + ": *");
        txtTempoExibicao = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_TEMPO_EXIBICAO_TOOLTIP"), 2, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
        // The stored value is shown as text through String.valueOf.
        txtTempoExibicao.setText(String.valueOf(config.getConfigTempoExibicaoEventos()));
        paneLinha1.add(lblTempo, 0, 0);
        paneLinha1.add(txtTempoExibicao, 0, 1);
        paneFormulario.add(paneLinha1, 0, linhaFormulario++);
        
    }
    
    @Override
    protected void opcaoSalvar() {
        // Validation receives the pane itself; getTxtTempo exposes the field.
        if (getController().validarTempoExibicao(this)) {
            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
            final Task<Boolean> task = new Task<Boolean>() {

                @Override
                protected Boolean call() throws Exception {
                	// Integer.parseInt runs on the worker thread, and text it can't parse throws
                	// NumberFormatException, which fails the task and shows the error modal
                	// through onFailed. Example: "15" stores 15, while "" fails.
                	config.setConfigTempoExibicaoEventos(Integer.parseInt(txtTempoExibicao.getText()));
                    int flag = getController().salvarConfigTempoExibicao(config);
                    // A controller return of 10 counts as success and any other value as failure.
                    return flag == 10 ? true : false;
                }
            };
            task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                @Override
                public void handle(WorkerStateEvent event) {
                    if (task.getValue()) {
                        // Unlike the key pane, a success leaves the form as it is, still showing
                        // the value just saved.
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
                    } else {
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                    }
                }
            });
            // Cancelled and failed tasks both print the exception and show the error modal.
            task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
                @Override
                public void handle(WorkerStateEvent event) {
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
            // The task runs on a new thread and the waiting modal is shown after it starts.
            new Thread(task).start();
            ObjetosGlobais.mostrarDialog();
        }
    }

    @Override
    protected void opcaoCancelar() {
        // Rebuilds the pane, which reloads the stored value and drops any edit not yet saved.
        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new TempoExibicaoEventoPaneConfiguracao());
    }

    @Override
    protected String getTitulo() {
        return StringsSistema.getString("PELRETRA_TEMPO_EXIBICAO_TITULO");
    }

    @Override
    protected String getDescricao() {
        return StringsSistema.getString("PELRETRA_TEMPO_EXIBICAO_DESCRICAO");
    }

    @Override
    protected String getBreadCrumb() {
        return StringsSistema.getString("PELRETRA_CONFIGURACOES") + " > " + StringsSistema.getString("PELRETRA_TEMPO_EXIBICAO");
    }

    @Override
    protected void criarPaneCabecalho() {
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), true);
        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }
    
    /**
     * Método que traz o campo tempo exibição do formulário
     * @return txtTempoExibicao
     */
    public TextField getTxtTempo() {
        return txtTempoExibicao;
    }
    
    /**
     * Left empty, since this pane has no separate edit-entry step.
     */
    @Override
    protected void verificaEdicao(ConfiguracaoEntity dado) {
    }

    /**
     * Método que traz os dados da controller
     */
    private ConfiguracaoController getController() {
        // Created on first use, so the field initializer and the save share one controller.
        if(configController == null) {
        	configController = new ConfiguracaoController();
        }
        return configController;
    }
}
