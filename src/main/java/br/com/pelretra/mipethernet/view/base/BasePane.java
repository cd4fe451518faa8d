/*
 * A JavaFX BorderPane base for screens that stacks rows in a single-column form grid and, unless
 * built for adding a user, puts a row of software key buttons first, built from
 * ObjetosGlobais.getConfigSoftware(). criaPaneBotoes builds that row from scratch.
 * criarPaneBotoesAtivacao adds it the first time, and verificaPaneBotoesAtivacao swaps a rebuilt
 * copy into the same child slot later. A click on a key runs acaoAcionarSaida, which shows a wait
 * modal and calls ObjetosGlobais.ativaSaidaPorSoftware on a background Task. The teclaAtivada
 * flag, taken through the synchronized reservaTecla, lets only one activation run at a time on a
 * given pane.
 */
package br.com.pelretra.mipethernet.view.base;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.entity.model.SoftwareConfiguracaoEntity;
import br.com.pelretra.mipethernet.entity.model.SoftwareTeclaEntity;
import br.com.pelretra.mipethernet.sdk.model.BaseModel;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public abstract class BasePane<T extends BaseModel> extends BorderPane {

    /**
     * Main form grid with one 100% column; each row is added at linhaFormulario, so rows stack in
     * the order they are added.
     */
    protected GridPane paneFormulario;
    protected GridPane paneCabecalho;
    protected GridPane paneConteudo;
    protected HBox paneBotoes;

    protected Button btnSalvar;
    protected Button btnCancelar;

    protected ColumnConstraints colunaPaneFormulario;
    protected ColumnConstraints umaColuna;
    protected ColumnConstraints duasColunasIguais;
    protected ColumnConstraints variasColunasIguais;

    /**
     * Next free row of paneFormulario, post-incremented by every add. When the key row is built in
     * the constructor it takes row 0, so subclass rows start at 1; otherwise they start at 0.
     */
    protected int linhaFormulario = 0;
    private List<Node> botoesTecla;
    /**
     * One constraint per key, rebuilt on each criaPaneBotoes, so the key grid's column count
     * matches the number of configured keys.
     */
    private List<ColumnConstraints> colunas;
    /**
     * Replaced by a new instance on every rebuild; verificaPaneBotoesAtivacao locates the old
     * instance among paneFormulario's children to know which slot to overwrite.
     */
    private GridPane paneBotoesSoftware;
    protected boolean isAddUsuario = false;
    /**
     * True while a key activation is running. It is set from the task thread through reservaTecla
     * and cleared in the task handlers on the JavaFX thread, hence volatile.
     */
    private volatile boolean teclaAtivada = false;

    public BasePane() {
        this(false);
    }

    public BasePane(boolean isAddUsuario) {
        this.isAddUsuario = isAddUsuario;

        // These constraint objects are shared: the same instance is added for several columns and
        // in several grids, so changing one changes all of them.
        umaColuna = new ColumnConstraints();
        umaColuna.setPercentWidth(100);
        umaColuna.setHgrow(Priority.ALWAYS);

        duasColunasIguais = new ColumnConstraints();
        duasColunasIguais.setPercentWidth(50);
        duasColunasIguais.setHgrow(Priority.ALWAYS);

        // No percent width is set, so columns using this constraint split the space through
        // Priority.ALWAYS growth.
        variasColunasIguais = new ColumnConstraints();
        variasColunasIguais.setHgrow(Priority.ALWAYS);

        paneFormulario = new GridPane();
        paneFormulario.setPadding(new Insets(0, 10, 0, 10));
        paneFormulario.setVgap(10);

        paneFormulario.getColumnConstraints().addAll(umaColuna);
        paneFormulario.getStyleClass().add(ComponentesFactory.Estilo.FUNDO_PRINCIPAL.getClasse());

        getStyleClass().add(ComponentesFactory.Estilo.FUNDO_PRINCIPAL.getClasse());

        paneConteudo = new GridPane();
        paneConteudo.setHgap(5);
        paneConteudo.setVgap(5);

        // With isAddUsuario the key row is skipped here, and verificaPaneBotoesAtivacao also does
        // nothing.
        if (!this.isAddUsuario) {
            // Painel de botões de acionamento
            criarPaneBotoesAtivacao();
        }
    }

    protected void criarSeparador() {
        paneFormulario.add(ComponentesFactory.criarSeparador(), 0, linhaFormulario++);
    }

    protected void criarPaneBotoesAtivacao() {
        // indexOf returns -1 until the panel is a child of paneFormulario, including while
        // paneBotoesSoftware is still null. The first call builds and appends the panel, and later
        // calls rebuild it in place, so the row is never added twice.
        if (paneFormulario.getChildren().indexOf(paneBotoesSoftware) == -1) {
            criaPaneBotoes();
            paneFormulario.add(paneBotoesSoftware, 0, linhaFormulario++);
        } else {
            verificaPaneBotoesAtivacao();
        }
    }

    /**
     * Rebuilds the key row from the current global configuration. On a pane built with
     * isAddUsuario the panel was never added, so this takes the first branch and appends it.
     */
    public void atualizaBotoesTecla() {
        criarPaneBotoesAtivacao();
    }

    protected void verificaPaneBotoesAtivacao() {
        if (!isAddUsuario) {
            // The index must be read before criaPaneBotoes reassigns paneBotoesSoftware; after
            // that, indexOf would look for the new instance and get -1.
            int indiceGrid = paneFormulario.getChildren().indexOf(paneBotoesSoftware);
            criaPaneBotoes();

            paneFormulario.getChildren().set(indiceGrid, paneBotoesSoftware);
        }
    }

    /**
     * A new SimpleDateFormat is built on every call, so no formatter instance is shared between
     * threads. The pattern comes from the PELRETRA_DATA_HORA_FORMATADA resource.
     */
    protected String getDataFormatada(Date data) {
        SimpleDateFormat dataFormatada = new SimpleDateFormat(StringsSistema.getString("PELRETRA_DATA_HORA_FORMATADA"));
        return dataFormatada.format(data);
    }

    /**
     * Builds a three-column outer grid with the title in row 0 and the key grid in row 1, both in
     * the middle column. The key grid has one column per entry in the configured key map.
     */
    private void criaPaneBotoes() {
        SoftwareConfiguracaoEntity configSoftware = ObjetosGlobais.getConfigSoftware();

        colunas = new ArrayList<>();

        botoesTecla = new ArrayList<>();

        paneBotoesSoftware = new GridPane();
        paneBotoesSoftware.setHgap(5);
        paneBotoesSoftware.setVgap(5);
        paneBotoesSoftware.getColumnConstraints().addAll(variasColunasIguais, variasColunasIguais, variasColunasIguais);
        // The whole panel is disabled unless the global key setting is ATIVO; each button's own
        // state is decided below.
        paneBotoesSoftware.setDisable(configSoftware.getConfigTeclas() == StatusSistema.ATIVO ? false : true);

        GridPane paneTecla = new GridPane();
        paneTecla.setHgap(5);
        paneTecla.setVgap(5);

        // Teclas
        int indice = 0;
        // The map's iteration order sets the column order; indice is the column of the current
        // key.
        for (Map.Entry<SoftwareTeclaEntity.SoftwareTeclasOpcao, SoftwareTeclaEntity> tecla : configSoftware.getTeclaSoftware().entrySet()) {
            Button botao = ComponentesFactory.criarBotaoTeclas();
            Label infoDispositivo = ComponentesFactory.criarCampoLabel("");
            Label infoSaida = ComponentesFactory.criarCampoLabel("");

            VBox paneTeclaAcionamento = new VBox();

            // Verifica se a tecla esta ativada ou desativada
            if (tecla.getValue().getStatus() == StatusSistema.ATIVO
                    && configSoftware.getConfigTeclas() == StatusSistema.ATIVO) {

                // Verifica se tem dispositivo cadastrado
                if (tecla.getValue().getDispositivo() != null) {

                    // Nome do dispositivo e tooltip
                    String nomeDispositivo = "";
                    if (tecla.getValue().getDispositivo().getNome() != null
                            && !tecla.getValue().getDispositivo().getNome().isEmpty()
                            && tecla.getValue().getDispositivo().getNome().length() > 0) {
                        // Names longer than 10 characters are cut for the label, while the tooltip
                        // keeps the full name. For example, a 14-character name shows only its
                        // first 10 characters.
                        if (tecla.getValue().getDispositivo().getNome().length() > 10) {
                            nomeDispositivo = StringsSistema.getString("PELRETRA_TEXTO", tecla.getValue().getDispositivo().getNome().substring(0, 10));
                        } else {
                            nomeDispositivo = StringsSistema.getString("PELRETRA_TEXTO", tecla.getValue().getDispositivo().getNome());
                        }
                    }
                    infoDispositivo.setText(nomeDispositivo);
                    infoDispositivo.setTooltip(ComponentesFactory.criarToolTip(
                            tecla.getValue().getDispositivo().getNome() != null
                            && !tecla.getValue().getDispositivo().getNome().isEmpty()
                            && tecla.getValue().getDispositivo().getNome().length() > 0
                                    ? StringsSistema.getString("PELRETRA_TEXTO", tecla.getValue().getDispositivo().getNome())
                                    : ""));

                    // Tipo de saida
                    infoSaida.setText(StringsSistema.getString("PELRETRA_" + tecla.getValue().getIdentificadorSaida().toString()));

                    botao.setDisable(false);
                } else {
                    // The key is active but has no device, so its button stays disabled and its
                    // labels are blank; the click handler is still attached below.
                    botao.setDisable(true);

                    infoDispositivo.setText("");
                    infoSaida.setText("");
                    infoDispositivo.setTooltip(null);
                }

                botao.setCursor(Cursor.HAND);
                botao.setOnMouseClicked(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent mouseEvent) {
                        if (mouseEvent.getButton().equals(MouseButton.PRIMARY)) {
                            if (mouseEvent.getClickCount() == 1) {
                                // The button is disabled before the task starts, so repeated
                                // clicks are blocked until a task handler enables it again.
                                botao.setDisable(true);

                                acaoAcionarSaida(botao);
                            }
                        }
                    }
                });
            } else {
                botao.setDisable(true);

                infoDispositivo.setText("");
                infoSaida.setText("");
            }

            // The id is the key enum's name. acaoAcionarSaida passes it to ativaSaidaPorSoftware
            // to say which output to trigger.
            botao.setId(tecla.getKey().name());

            colunas.add(variasColunasIguais);

            paneTeclaAcionamento.getChildren().addAll(botao, infoDispositivo, infoSaida);
            paneTeclaAcionamento.setAlignment(Pos.CENTER);
            paneTecla.add(paneTeclaAcionamento, indice, 0);

            indice++;
        }

        paneTecla.getColumnConstraints().addAll(colunas);

        Label lblTituloTeclas = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_TECLAS_ACIONAMENTO"), Pos.CENTER,
                ComponentesFactory.TipoFonte.FONTE_SECUNDARIA);
        GridPane.setHalignment(lblTituloTeclas, HPos.CENTER);

        paneBotoesSoftware.add(lblTituloTeclas, 1, 0);
        paneBotoesSoftware.add(paneTecla, 1, 1);
    }

    /**
     * Creates the wait modal, runs the activation on a new thread, then shows the modal. The
     * success handler closes it for results 10 and 25 and shows an error modal for any other
     * value. The failed and cancelled handlers also show an error modal, and every handler enables
     * the button again.
     */
    private void acaoAcionarSaida(Button botao) {
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
        // Records whether this click owns teclaAtivada. It is written on the task thread and read
        // in the success handler.
        AtomicBoolean isTeclaReservada = new AtomicBoolean(false);

        Task<Integer> task = new Task<Integer>() {
            @Override
            protected Integer call() throws Exception {
                int retorno = 25;

                if (reservaTecla()) { // Este controle não deixa executar mais de um comando por vez
                    isTeclaReservada.set(true);

                    botao.setDisable(true);

                    retorno = ObjetosGlobais.ativaSaidaPorSoftware(botao.getId());
                } else { // Ignora o clique e desativa o botão
                    botao.setDisable(true);

                    // 10 marks a click that was ignored because another activation held the flag.
                    // The success handler closes the modal without showing an error.
                    retorno = 10;
                }

                return retorno;
            }
        };

        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                if (task.getValue() == 10 || task.getValue() == 25) {
                    ObjetosGlobais.fecharModalDialog();
                } else {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
                botao.setDisable(false);
                // teclaAtivada is cleared in the succeeded, cancelled and failed handlers alike. Here
                // only the click that set it clears it, not a click that was ignored while it ran.
                // If it were left set, every later key press would be ignored with 10.
                if (isTeclaReservada.get()) {
                    teclaAtivada = false;
                }
            }
        });

        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                event.getSource().getException().printStackTrace();
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                botao.setDisable(false);
                // Unlike the success handler, the cancelled and failed handlers clear teclaAtivada
                // whether or not this click reserved it.
                teclaAtivada = false;
            }
        });

        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                event.getSource().getException().printStackTrace();
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                botao.setDisable(false);
                teclaAtivada = false;
            }
        });

        // The Task's call runs on this new thread, while its onSucceeded, onCancelled and onFailed
        // handlers run on the JavaFX application thread.
        new Thread(task).start();

        ObjetosGlobais.mostrarDialog();
    }

    /**
     * Check and set happen under the pane's lock, so of two tasks racing here, only one sees false
     * and gets true back.
     */
    private synchronized boolean reservaTecla() {
        if (teclaAtivada) {
            return false;
        }
        teclaAtivada = true;
        return true;
    }

    protected abstract String getTitulo();

    protected abstract String getDescricao();

    protected abstract String getBreadCrumb();

    protected abstract void criarPaneCabecalho();
}
