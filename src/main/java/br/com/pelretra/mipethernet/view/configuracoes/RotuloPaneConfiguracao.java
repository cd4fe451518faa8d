/*
 * Shows the current text of the apartment label and the four level labels, and lets the user pick
 * one of them in a combo box and type a new text for it. The constructor reads the saved label map
 * through the controller, or the default map when none is saved, and fills read-only fields and
 * the combo from it. Saving runs the controller's validation, writes the typed text into the
 * chosen map entry, persists it on a background JavaFX Task, and shows wait, success or error
 * dialogs. After a successful save or a cancel, a fresh instance of this pane replaces the current
 * one, so the data is read again.
 */
package br.com.pelretra.mipethernet.view.configuracoes;

import static br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.*;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.configuracoes.ConfiguracaoController;
import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
import br.com.pelretra.mipethernet.sdk.model.Rotulo;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.util.List;
import java.util.Map;

import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class RotuloPaneConfiguracao extends BasePaneGerenciador<ConfiguracaoEntity> {

    private TextField txtApartamento;
    private TextField txtBloco;
    private TextField txtAndar;
    private TextField txtNivel1;
    private TextField txtNivel2;
    private TextField txtNivel3;
    private TextField txtNivel4;
    private TextField txtLabelApartamento;
    private TextField txtLabelNivel;
    private ComboBox cBoxRotulos;
    /**
     * Label map shown and edited by this pane. When saved labels exist, it is the same map that
     * config holds, so changes to its entries also change config.
     */
    private Map<Rotulo.RotuloOpcao, Rotulo> labelsAtuais;
    /**
     * Field initializers run in declaration order, so getController() runs here before
     * configuracaoController is reached. That field has no initializer of its own, so the
     * controller created here is kept and reused later.
     */
    private ConfiguracaoEntity config = getController().buscarConfiguracaoLabels();
    private ConfiguracaoController configuracaoController;

    public RotuloPaneConfiguracao() {

        labelsAtuais = config.getConfigLabels();
        // Both a null and an empty saved map fall back to the defaults. In either case config
        // itself keeps its own map, which opcaoSalvar deals with for the null case.
        if ((labelsAtuais == null) || labelsAtuais.isEmpty()) {
            labelsAtuais = getController().carregarConfiguracaoLabelsPadrao();
        }

        // The header goes in first, so it takes the top row of paneFormulario; each later row
        // takes the next index through linhaFormulario++.
        criarPaneCabecalho();
        criarSeparador();

        /**
         * Linha 1
         */
        GridPane paneLinha1 = new GridPane();
        // One constraint instance is added twice, giving two equal columns of 50% each that share
        // any extra width.
        ColumnConstraints colunaLinhaUnica = new ColumnConstraints();

        paneLinha1.setHgap(5);
        paneLinha1.setVgap(5);
        colunaLinhaUnica.setPercentWidth(50);
        colunaLinhaUnica.setHgrow(Priority.ALWAYS);
        paneLinha1.getColumnConstraints().addAll(colunaLinhaUnica, colunaLinhaUnica);

        Label lblApartamento = criarCampoLabel(StringsSistema.getString("PELRETRA_APARTAMENTO") + ":");
        txtApartamento = criarCampoTexto();
        // Disabled fields only display the current label texts; editing happens in the row with
        // the combo box.
        txtApartamento.setDisable(true);
        // Expects labelsAtuais to hold an APARTAMENTO entry; a missing key gives null here and the
        // getRotulo() call throws.
        txtApartamento.setText(labelsAtuais.get(Rotulo.RotuloOpcao.APARTAMENTO).getRotulo());

        paneLinha1.add(lblApartamento, 0, 0);
        paneLinha1.add(txtApartamento, 0, 1);

        paneFormulario.add(paneLinha1, 0, linhaFormulario++);

        /*
         * Linha 3
         */
        GridPane paneLinha3 = new GridPane();

        paneLinha3.setHgap(5);
        paneLinha3.setVgap(5);
        paneLinha3.getColumnConstraints().addAll(colunaLinhaUnica, colunaLinhaUnica);

        Label lblNivel1 = criarCampoLabel(StringsSistema.getString("PELRETRA_NIVEL_1") + ":");
        txtNivel1 = criarCampoTexto();
        txtNivel1.setDisable(true);
        txtNivel1.setText(labelsAtuais.get(Rotulo.RotuloOpcao.NIVEL_1).getRotulo());

        paneLinha3.add(lblNivel1, 0, 0);
        paneLinha3.add(txtNivel1, 0, 1);

        Label lblNivel2 = criarCampoLabel(StringsSistema.getString("PELRETRA_NIVEL_2") + ":");
        txtNivel2 = criarCampoTexto();
        txtNivel2.setDisable(true);
        txtNivel2.setText(labelsAtuais.get(Rotulo.RotuloOpcao.NIVEL_2).getRotulo());

        paneLinha3.add(lblNivel2, 1, 0);
        paneLinha3.add(txtNivel2, 1, 1);
        paneFormulario.add(paneLinha3, 0, linhaFormulario++);

        /*
         * Linha 4
         */
        GridPane paneLinha4 = new GridPane();

        paneLinha4.setHgap(5);
        paneLinha4.setVgap(5);
        paneLinha4.getColumnConstraints().addAll(colunaLinhaUnica, colunaLinhaUnica);

        Label lblNivel3 = criarCampoLabel(StringsSistema.getString("PELRETRA_NIVEL_3") + ":");
        txtNivel3 = criarCampoTexto();
        txtNivel3.setDisable(true);
        txtNivel3.setText(labelsAtuais.get(Rotulo.RotuloOpcao.NIVEL_3).getRotulo());

        paneLinha4.add(lblNivel3, 0, 0);
        paneLinha4.add(txtNivel3, 0, 1);

        Label lblNivel4 = criarCampoLabel(StringsSistema.getString("PELRETRA_NIVEL_4") + ":");
        txtNivel4 = criarCampoTexto();
        txtNivel4.setDisable(true);
        txtNivel4.setText(labelsAtuais.get(Rotulo.RotuloOpcao.NIVEL_4).getRotulo());

        paneLinha4.add(lblNivel4, 1, 0);
        paneLinha4.add(txtNivel4, 1, 1);
        paneFormulario.add(paneLinha4, 0, linhaFormulario++);

        /*
         * Linha 5
         */
        GridPane paneLinha5 = new GridPane();

        paneLinha5.setHgap(5);
        paneLinha5.setVgap(5);
        paneLinha5.getColumnConstraints().addAll(colunaLinhaUnica, colunaLinhaUnica);

        Label lblRotuloAtual = criarCampoLabel(StringsSistema.getString("PELRETRA_ROTULO_ATUAL") + ":*");
        // The combo's selected index is later turned into a RotuloOpcao by getRotuloOpcao, so the
        // order of this list must match that index mapping.
        List<String> rotulosDisponiveis = getController().getListaRotulos(labelsAtuais);
        cBoxRotulos = criarCampoComboBox(rotulosDisponiveis);
        cBoxRotulos.setTooltip(criarToolTip(StringsSistema.getString("PELRETRA_ROTULOS_ATUAL_TOOLTIP")));

        paneLinha5.add(lblRotuloAtual, 0, 0);
        paneLinha5.add(cBoxRotulos, 0, 1);

        Label lblRotuloNovo = criarCampoLabel(StringsSistema.getString("PELRETRA_ROTULO_NOVO") + ":*");

        // Two editors share one grid cell, and visibility decides which one is shown: the
        // apartment one for APARTAMENTO and the level one for every other option.
        txtLabelApartamento = criarCampoTexto(StringsSistema.getString("PELRETRA_NOVO_ROTULO_TOOLTIP"), 4);
        txtLabelNivel = criarCampoTexto(StringsSistema.getString("PELRETRA_NOVO_ROTULO_TOOLTIP"), 10);

        cBoxRotulos.setOnAction(new EventHandler() {

            @Override
            public void handle(Event event) {
                // Picks the editor from the option mapped from the selected index. For example, if
                // the index maps to NIVEL_2, the level field is shown and gets the current NIVEL_2
                // text.
                if (Rotulo.RotuloOpcao.getRotuloOpcao(cBoxRotulos.getSelectionModel().getSelectedIndex()) == Rotulo.RotuloOpcao.APARTAMENTO) {
                    txtLabelNivel.setVisible(false);
                    txtLabelApartamento.setVisible(true);
                    txtLabelApartamento
                            .setText(labelsAtuais.get(Rotulo.RotuloOpcao.getRotuloOpcao(cBoxRotulos.getSelectionModel().getSelectedIndex())).getRotulo());
                    txtLabelApartamento.requestFocus();
                } else {

                    txtLabelApartamento.setVisible(false);
                    txtLabelNivel.setVisible(true);
                    txtLabelNivel.setText(labelsAtuais.get(Rotulo.RotuloOpcao.getRotuloOpcao(cBoxRotulos.getSelectionModel().getSelectedIndex())).getRotulo());
                    txtLabelNivel.requestFocus();
                }
                // Both editors go back to DEFAULT validation with an empty message on every change
                // of choice, not only the one now shown.
                configurarValidacao(txtLabelNivel, TipoValidacao.DEFAULT, "");
                configurarValidacao(txtLabelApartamento, TipoValidacao.DEFAULT, "");
            }
        });

        // The lines after selection set up the first option directly: the level editor is hidden
        // and the apartment editor is filled. This matches the handler only when index 0 maps to
        // APARTAMENTO.
        cBoxRotulos.getSelectionModel().selectFirst();
        txtLabelNivel.setVisible(false);
        txtLabelApartamento.setText(labelsAtuais.get(Rotulo.RotuloOpcao.getRotuloOpcao(cBoxRotulos.getSelectionModel().getSelectedIndex())).getRotulo());

        paneLinha5.add(lblRotuloNovo, 1, 0);
        paneLinha5.add(txtLabelApartamento, 1, 1);
        paneLinha5.add(txtLabelNivel, 1, 1);

        paneFormulario.add(paneLinha5, 0, linhaFormulario++);

    }

    @Override
    protected void opcaoSalvar() {
        // The controller gets the pane itself to validate. Nothing happens unless it returns true.
        if (getController().validarRotulos(this)) {
            // The wait dialog is registered as the global dialog before the task starts. It is
            // shown only at the end of this method, after the thread is launched.
            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

            final Task<Boolean> task = new Task<Boolean>() {

                @Override
                protected Boolean call() throws Exception {

                    // When the constructor fell back to the defaults because nothing was saved,
                    // config has no map yet. It is given labelsAtuais so the entry lookups below
                    // find the edited entries.
                    if (config.getConfigLabels() == null) {
                        config.setConfigLabels(labelsAtuais);
                    }
                    // The text is taken from whichever editor belongs to the selected option, the
                    // same rule the combo handler uses to decide which one is visible.
                    if (Rotulo.RotuloOpcao.getRotuloOpcao(cBoxRotulos.getSelectionModel().getSelectedIndex()) == Rotulo.RotuloOpcao.APARTAMENTO) {

                        config.getConfigLabels().get(Rotulo.RotuloOpcao.getRotuloOpcao(cBoxRotulos.getSelectionModel().getSelectedIndex()))
                                .setRotulo(txtLabelApartamento.getText());
                    } else {

                        config.getConfigLabels().get(Rotulo.RotuloOpcao.getRotuloOpcao(cBoxRotulos.getSelectionModel().getSelectedIndex()))
                                .setRotulo(txtLabelNivel.getText());
                    }
                    config.getConfigLabels().get(Rotulo.RotuloOpcao.getRotuloOpcao(cBoxRotulos.getSelectionModel().getSelectedIndex()))
                            .setStatus(StatusSistema.ATIVO);

                    config.setStatus(StatusSistema.ATIVO);

                    // Only the selected entry is passed with the whole config. The controller's
                    // integer reply decides success.
                    int flag = getController().salvarConfigLabels(config,
                            config.getConfigLabels().get(Rotulo.RotuloOpcao.getRotuloOpcao(cBoxRotulos.getSelectionModel().getSelectedIndex())));

                    // 10 indica que o controller salvou com sucesso
                    return (flag == 10);
                }

            };

            // JavaFX runs Task state handlers on the application thread, so creating and showing
            // dialogs here is done on the UI thread.
            task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

                @Override
                public void handle(WorkerStateEvent event) {

                    if (task.getValue()) {
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO) {

                            @Override
                            protected void acaoBotaoOk() {
                                super.acaoBotaoOk();

                                // On OK, a new pane is built, which reads the labels through a new
                                // controller, so the read-only fields show the saved value.
                                ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new RotuloPaneConfiguracao());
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
                    // Cancelled and failed tasks are handled the same way: the exception is
                    // printed and the generic error dialog is shown.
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

            // call() runs on this plain new thread, not on the application thread.
            new Thread(task).start();

            ObjetosGlobais.mostrarDialog();
        }
    }

    @Override
    protected void opcaoCancelar() {
        // Discards any typed text by replacing the view with a new pane, which reads the
        // configuration again.
        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new RotuloPaneConfiguracao());
    }

    @Override
    protected String getTitulo() {
        return StringsSistema.getString("PELRETRA_LABELS_TITULO");
    }

    @Override
    protected String getDescricao() {
        return StringsSistema.getString("PELRETRA_LABELS_DESCRICAO");
    }

    @Override
    protected String getBreadCrumb() {
        // Breadcrumb is built as section and page names joined by " > ".
        return StringsSistema.getString("PELRETRA_CONFIGURACOES") + " > " + StringsSistema.getString("PELRETRA_LABELS");
    }

    @Override
    protected void criarPaneCabecalho() {
        // Overrides the base header so it is built from this pane's title, description and
        // breadcrumb and placed at the current form row.
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), true);

        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }

    /**
     * Left empty: this pane fills itself from the configuration loaded in its constructor, not
     * from an entity passed in.
     */
    @Override
    protected void verificaEdicao(ConfiguracaoEntity dado) {
    }

    /**
     * Returns only the apartment editor; the level editor has no getter here.
     */
    public TextField getTxtNovoLabel() {
        return txtLabelApartamento;
    }

    /**
     * Creates the controller lazily on first use and returns the same instance after that,
     * including during field initialization.
     */
    private ConfiguracaoController getController() {
        if (configuracaoController == null) {
            configuracaoController = new ConfiguracaoController();
        }

        return configuracaoController;
    }
}
