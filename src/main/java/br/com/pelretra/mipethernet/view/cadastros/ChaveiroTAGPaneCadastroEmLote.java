/*
 * Builds a JavaFX form that creates or edits one keyring tag: its code, its owner picked from a
 * combo box, and the vehicle make, model, color and plate. The constructor first runs
 * verificaEdicao, which sets edit mode and builds both combo boxes. It then lays out the grid
 * rows, and finally atualizaDados copies the stored values into the fields. In new mode the code
 * comes from a device read (acaoBotaoLerCodigo, preceded by acaoBotaoLerMIPCadastrador for a
 * MIP1000IP) or from a typed value; both write codigoGerado, chaveiro and labelCodigo, whose text
 * listener enables saving. Reads, connections and saves run in background Tasks while
 * ObjetosGlobais holds a modal dialog that the handlers close or replace.
 */
package br.com.pelretra.mipethernet.view.cadastros;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.ChaveiroTAGController;
import br.com.pelretra.mipethernet.controller.cadastros.DispositivoController;
import br.com.pelretra.mipethernet.controller.cadastros.MipController;
import br.com.pelretra.mipethernet.controller.cadastros.UsuarioController;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.model.VeiculoEntity;
import br.com.pelretra.mipethernet.entity.protocolo.FlagEntity;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.dados.ChaveiroTAGPaneDadosEmLote;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteComboBox;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * Painel de cadastro e edição em lote de um chaveiro TAG
 */
public class ChaveiroTAGPaneCadastroEmLote extends BasePaneGerenciador<ChaveiroTAGEntity> {

    //Campos do formulário
    private TextField txtMarca;
    /**
     * Vehicle text fields. atualizaDados fills them in edit mode, and opcaoSalvar copies their
     * text into a new VeiculoEntity on every save.
     */
    private TextField txtModelo;
    private TextField txtCor;
    private TextField txtPlaca;

    /**
     * Owner selector. It is created and filled in verificaEdicao before the constructor places it,
     * and it is disabled in edit mode.
     */
    private ComponenteComboBox cBoxUsuarios;

    /**
     * Reading-device selector, filled from buscarDispositivosLerRecurso with the first entry
     * preselected. The read button treats selected index 0 specially and dispatches other entries
     * by device type.
     */
    private ComboBox cBoxDispositivos;

    /**
     * Shows the current code. The listener added in the constructor watches its text, so any
     * change here can enable or disable the save button.
     */
    private Label labelCodigo;

    //Controller
    private UsuarioController usuarioController;
    /**
     * The controllers are created lazily by their getters and then reused for the life of the
     * pane.
     */
    private ChaveiroTAGController chaveiroController;

    //Dados
    private List<UsuarioEntity> usuarios;

    /**
     * Devices offered for reading a tag. They are loaded in both modes, but only the new-mode
     * layout shows them.
     */
    private List<DispositivoEntity> dispositivosLeitura;

    /**
     * The entity being created or edited. Every read or typed entry sets its code, and opcaoSalvar
     * fills in the vehicle, owner, status and photo before saving it.
     */
    private ChaveiroTAGEntity chaveiro;

    /**
     * The read and type buttons are created only in new mode and stay null when editing.
     */
    private Button btnLerCodigo;

    private Button btnDigitarCodigo;

    /**
     * The last accepted code. It starts at 0, takes the tag code on a successful read or entry,
     * and becomes null on a failure. The label listener requires it to be non-null before saving
     * is enabled.
     */
    private Integer codigoGerado = 0;

    //Controller
    private DispositivoController dispositivoController;
    /**
     * Opened by acaoBotaoLerMIPCadastrador and passed to lerCodigoMIPCadastrador. When
     * isMIPCadastrador is set, the read handlers disconnect it.
     */
    private ConexaoEntity conexao;
    private MipController mipController;
    /**
     * Extra owners taken from ObjetosGlobais. In new mode they are appended to the owner list; in
     * edit mode the list is empty.
     */
    private List<UsuarioEntity> usuariosEmLote;
    

    /**
     * Construtor padrão
     * @param chaveiroTAG chaveiro a ser editado
     */
    public ChaveiroTAGPaneCadastroEmLote(ChaveiroTAGEntity chaveiroTAG) {
        // Delegates with isAddUsuario false, which selects the regular description and breadcrumb.
        this(chaveiroTAG, false);
    }

    /**
     * isAddUsuario goes to the base class. It also picks the add-user description, blanks the
     * breadcrumb, and makes a valid code mark ObjetosGlobais information as changed.
     */
    public ChaveiroTAGPaneCadastroEmLote(ChaveiroTAGEntity chaveiroTAG, boolean isAddUsuario) {
        super(isAddUsuario);
        // This call must come before the header and the layout. It sets chaveiro and isEdicao,
        // which the title, description and breadcrumb read. It also creates cBoxDispositivos and
        // cBoxUsuarios, which the grid code below adds as nodes.
        verificaEdicao(chaveiroTAG);
        criarPaneCabecalho();
        criarSeparador();

        // Holds the three form rows. Each row is a nested grid placed at numeroLinha, which
        // advances by one per row.
        GridPane paneInfo = new GridPane();
        ScrollPane scrollFormulario = new ScrollPane();
        scrollFormulario.setContent(paneInfo);
        scrollFormulario.setPannable(true);
        scrollFormulario.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        scrollFormulario.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        scrollFormulario.setFitToHeight(true);
        scrollFormulario.setFitToWidth(true);

        paneInfo.setVgap(10.0);
        paneInfo.setPadding(new Insets(5.0));
        int numeroLinha = 0;

        GridPane.setVgrow(paneInfo, Priority.ALWAYS);

        // umaColuna, duasColunasIguais, btnSalvar, paneFormulario, linhaFormulario, isEdicao and
        // isAddUsuario are not declared here, so they come from BasePaneGerenciador.
        paneInfo.getColumnConstraints().add(umaColuna);

        //Painel da 1a linha
        GridPane paneBlocoLinha1 = new GridPane();
        paneBlocoLinha1.setHgap(5.0);
        paneBlocoLinha1.setVgap(5.0);
        ColumnConstraints colunaBlocoLinha1 = new ColumnConstraints();
        colunaBlocoLinha1.setHgrow(Priority.ALWAYS);
        paneBlocoLinha1.getColumnConstraints().addAll(colunaBlocoLinha1);

        GridPane paneLinha1 = new GridPane();
        paneLinha1.setHgap(5.0);
        paneLinha1.setVgap(5.0);
        paneLinha1.getColumnConstraints().addAll(umaColuna);
        // In new mode the first row offers the device selector and the read and type buttons. In
        // edit mode it shows only the stored code, because no control here can change it.
        if (!isEdicao) {
            btnLerCodigo = ComponentesFactory.criarBotaoPrimarioDialog(StringsSistema.getString("PELRETRA_LER_CHAVEIRO"));
            btnLerCodigo.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_LER_CHAVEIRO_TOOLTIP")));
            btnLerCodigo.setOnMouseClicked(new EventHandler<Event>() {

                @Override
                public void handle(Event event) {
                     // Selected index 0 reads with isMip true and no device. A MIP1000IP first
                     // opens a connection: for example, picking one at index 2 calls
                     // acaoBotaoLerMIPCadastrador, and a connected result then calls
                     // acaoBotaoLerCodigo(false, device, true). Any other device is read directly
                     // with isMip false.
                     if (cBoxDispositivos.getSelectionModel().getSelectedIndex() == 0) {
                        acaoBotaoLerCodigo(true, null, false);
                    } else if (((DispositivoEntity) cBoxDispositivos.getSelectionModel().getSelectedItem()).getTipoDispositivo().equals(Dispositivo.TipoDispositivo.MIP1000IP)) {
                       acaoBotaoLerMIPCadastrador((DispositivoEntity) cBoxDispositivos.getSelectionModel().getSelectedItem());
                    } else {
                        acaoBotaoLerCodigo(false, (DispositivoEntity) cBoxDispositivos.getSelectionModel().getSelectedItem(),false);  
                    }     
                }
            });
            btnDigitarCodigo = ComponentesFactory.criarBotaoPrimarioDialog(StringsSistema.getString("PELRETRA_DIGITAR_CODIGO"), true, true);
            btnDigitarCodigo.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_DIGITAR_CODIGO_TOOLTIP")));
            btnDigitarCodigo.setOnMouseClicked(new EventHandler<Event>() {

                @Override
                public void handle(Event event) {
                    acaoBotaoDigitarCodigo();
                }
            });
            // Starts empty, so no code is shown until a read or typed entry succeeds.
            labelCodigo = ComponentesFactory.criarCampoLabel("");

            GridPane paneSelecaoDispositivo = new GridPane();
            paneSelecaoDispositivo.setHgap(5.0);
            paneSelecaoDispositivo.setVgap(5.0);
            ColumnConstraints colunaDispositivos = new ColumnConstraints();
            ColumnConstraints colunaBotoes = new ColumnConstraints();
            // The buttons column takes 60 percent of the width, and the device column grows into
            // the rest.
            colunaBotoes.setPercentWidth(60);
            colunaDispositivos.setHgrow(Priority.ALWAYS);
            paneSelecaoDispositivo.getColumnConstraints().addAll(colunaDispositivos, colunaBotoes);

            Label lblDispositivos = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_SELECIONE_DISPOSITIVO") + ": *");
            paneSelecaoDispositivo.add(lblDispositivos, 0, 0);
            paneSelecaoDispositivo.add(cBoxDispositivos, 0, 1);

            HBox paneOpcaoBotoes = ComponentesFactory.criarPaneHorizontal(5, Pos.CENTER_LEFT, btnLerCodigo, btnDigitarCodigo, labelCodigo);
            paneSelecaoDispositivo.add(paneOpcaoBotoes, 1, 1);

            paneLinha1.add(paneSelecaoDispositivo, 0, 0);
        } else {
            GridPane paneSelecaoDispositivo = new GridPane();
            paneSelecaoDispositivo.setHgap(5.0);
            paneSelecaoDispositivo.setVgap(5.0);
            paneSelecaoDispositivo.getColumnConstraints().addAll(umaColuna);

            // The edit label is built once from the stored code. Nothing in edit mode changes it
            // later, so the listener below does not fire there.
            labelCodigo = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_CODIGO") + ": " + chaveiro.getCodigo());
            HBox paneOpcaoBotoes = ComponentesFactory.criarPaneHorizontal(5, Pos.CENTER_LEFT, labelCodigo);
            paneSelecaoDispositivo.add(paneOpcaoBotoes, 0, 1);

            paneLinha1.add(paneSelecaoDispositivo, 0, 0);
        }

        // Registered in both modes, after labelCodigo exists in either branch. Saving is enabled
        // only when the new text is non-empty and codigoGerado is non-null. That is why handlers
        // assign codigoGerado before setting the text: a read of 1234 stores 1234 first, and the
        // label change then enables save. Setting "" disables save.
        labelCodigo.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> ov, String oldValue, String newValue) {
                if (newValue != null && (!newValue.equals("") || newValue.length() > 0) && codigoGerado != null) {
                    btnSalvar.setDisable(false);
                    // In the add-user variant, a valid code also flags unsaved information in
                    // ObjetosGlobais.
                    if(isAddUsuario){
                        ObjetosGlobais.setInformacaoAlterada(true);
                    }
                } else {
                    btnSalvar.setDisable(true);
                }
            }
        });


        Label lblUsuario = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_NOME_PROPRIETARIO") + ": *");
        paneLinha1.add(lblUsuario, 0, 1);
        paneLinha1.add(cBoxUsuarios, 0, 2);

        paneBlocoLinha1.add(paneLinha1, 0, 0);

        paneInfo.add(paneBlocoLinha1, 0, numeroLinha++);

        //Painel da 2a linha
        GridPane paneLinha2 = new GridPane();
        paneLinha2.setHgap(5.0);
        paneLinha2.setVgap(5.0);
        paneLinha2.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);

        Label lblMarca = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_VEICULO_MARCA") + ":");
        txtMarca = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_VEICULO_MARCA_TOOLTIP"), 18);
        paneLinha2.add(lblMarca, 0, 0);
        paneLinha2.add(txtMarca, 0, 1);

        Label lblModelo = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_VEICULO_MODELO") + ":");
        txtModelo = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_VEICULO_MODELO_TOOLTIP"), 18);
        paneLinha2.add(lblModelo, 1, 0);
        paneLinha2.add(txtModelo, 1, 1);

        paneInfo.add(paneLinha2, 0, numeroLinha++);

        //Painel da 3a linha
        GridPane paneLinha3 = new GridPane();
        paneLinha3.setHgap(5.0);
        paneLinha3.setVgap(5.0);
        paneLinha3.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);

        Label lblCor = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_VEICULO_COR") + ":");
        txtCor = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_VEICULO_COR_TOOLTIP"), 18);
        paneLinha3.add(lblCor, 0, 0);
        paneLinha3.add(txtCor, 0, 1);

        Label lblPlaca = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_VEICULO_PLACA") + ":");
        txtPlaca = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_VEICULO_PLACA_TOOLTIP"), 7);
        paneLinha3.add(lblPlaca, 1, 0);
        paneLinha3.add(txtPlaca, 1, 1);

        paneInfo.add(paneLinha3, 0, numeroLinha++);

        // The form rows go below the header, which criarPaneCabecalho already placed at an earlier
        // linhaFormulario.
        paneFormulario.add(paneInfo, 0, linhaFormulario++);

        // Runs last because it writes into the owner combo and the text fields created above.
        atualizaDados();
    }
    
    /**
     * Reads a tag code on a background thread and applies the outcome on the JavaFX thread, where
     * Task handlers run. isMip and dispositivo are passed to the controller. isMIPCadastrador
     * selects lerCodigoMIPCadastrador with the open conexao and makes each handler disconnect it.
     * In the test version the task sleeps five seconds and asks the controller to generate a code
     * instead.
     */
    private void acaoBotaoLerCodigo(final boolean isMip, final DispositivoEntity dispositivo, final boolean isMIPCadastrador) {
        // The reading dialog is stored before the thread starts and shown at the end of this
        // method; the handlers later close or replace it.
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_LER_CHAVEIRO));
        final Task<ChaveiroTAGEntity> task = new Task<ChaveiroTAGEntity>() {
            @Override
            protected ChaveiroTAGEntity call() throws Exception {
                if (!ObjetosGlobais.isVersaoTeste()) {
                    if (isMIPCadastrador) {
                        return getController().lerCodigoMIPCadastrador(isMip, dispositivo, conexao);
                    } else {
                        return getController().lerCodigo(isMip, dispositivo);
                    }
                } else {
                    Thread.sleep(5000);
                    return getController().gerarCodigo();
                }
            }
        };

        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                // Outcomes: result 10, or result 2 with a non-null, non-zero code, counts as a
                // read. Result 14 shows the existing-keyring message, 133 shows the
                // cancel-confirmation message, and anything else, including a null result, shows a
                // generic error. For example, result 2 with code 0 fails the first test, matches
                // neither 14 nor 133, and ends in the generic error. Every branch resets the
                // global cancel flags.
                ChaveiroTAGEntity retorno = task.getValue();
                // The connection was opened only for this read, so it is closed before the result
                // is examined.
                if (isMIPCadastrador) {
                    conexao.desconectar();
                }
                if ((retorno != null) && ((retorno.getRetorno() == 10) || ((retorno.getRetorno() == 2) && ((retorno.getCodigo() != null) && (retorno.getCodigo() != 0))))) {
                    System.out.println("Leu a Tag com sucesso");
                    ObjetosGlobais.setCancelarOperacao(false);
                    ObjetosGlobais.getConexao().setComandoCancelado(false);
                    // Result 10 does not require a code, so a null code still ends here as an
                    // error and clears the code.
                    if (retorno.getCodigo() == null) {
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                        codigoGerado = null;
                        chaveiro.setCodigo(codigoGerado);
                        labelCodigo.setText("");
                    } else {
                        System.out.println("Não tem TAG Cadastrada. Tag NoVa");
                        // A code is accepted only if no stored keyring already has it. For
                        // example, a read of 1234 with no match closes the dialog, stores 1234 in
                        // codigoGerado and the entity, then shows it with ":*", which enables
                        // save.
                        if (!getController().buscarChaveiroPeloCodigo(retorno.getCodigo())) {
                            ObjetosGlobais.fecharModalDialog();
                            codigoGerado = retorno.getCodigo();
                            labelCodigo.setText(StringsSistema.getString("PELRETRA_CODIGO") + ":* " + retorno.getCodigo());
                            chaveiro.setCodigo(codigoGerado);
                        } else {
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_CHAVEIRO_EXISTENTE"))).mostrarDialog();
                            codigoGerado = null;
                            chaveiro.setCodigo(codigoGerado);
                            labelCodigo.setText("");
                        }
                    }
                } else if ((retorno != null) && (retorno.getRetorno() == 14)) {
                    ObjetosGlobais.setCancelarOperacao(false);
                    ObjetosGlobais.getConexao().setComandoCancelado(false);
                    System.out.println("Leu a Tag com Identificador Recusado");
                    codigoGerado = null;
                    chaveiro.setCodigo(codigoGerado);
                    labelCodigo.setText("");
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_CHAVEIRO_EXISTENTE"))).mostrarDialog();
                } else if ((retorno != null) && (retorno.getRetorno() == 133)) {
                    codigoGerado = null;
                    chaveiro.setCodigo(codigoGerado);
                    labelCodigo.setText("");
                    ObjetosGlobais.setCancelarOperacao(false);
                    ObjetosGlobais.getConexao().setComandoCancelado(false);
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO"))).mostrarDialog();
                } else {
                    ObjetosGlobais.setCancelarOperacao(false);
                    ObjetosGlobais.getConexao().setComandoCancelado(false);
                    codigoGerado = null;
                    chaveiro.setCodigo(codigoGerado);
                    labelCodigo.setText("");
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
            }
        });
        // Cancellation and failure print the stack trace, disconnect any cadastrador connection,
        // clear the code and label, and show a generic error.
        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                event.getSource().getException().printStackTrace();
                if (isMIPCadastrador) {
                    conexao.desconectar();
                }
                codigoGerado = null;
                chaveiro.setCodigo(codigoGerado);
                labelCodigo.setText("");
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
            }
        });
        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                event.getSource().getException().printStackTrace();
                if (isMIPCadastrador) {
                    conexao.desconectar();
                }
                codigoGerado = null;
                chaveiro.setCodigo(codigoGerado);
                labelCodigo.setText("");
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
            }
        });
        // The task starts on its own thread before the dialog stored above is shown.
        new Thread(task).start();
        ObjetosGlobais.mostrarDialog();
    }

    /**
     * Opens a dialog where the user types a code in hexadecimal or decimal. Its OK action parses
     * the text, checks the value against stored keyrings, and updates codigoGerado, the entity and
     * the label before the base OK handling runs.
     */
    private void acaoBotaoDigitarCodigo() {
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_DIGITAR_CODIGO) {
            @Override
            protected void acaoBotaoOk() {
                String numeroDigitado = getCodigo().getText();
                // The base is chosen by comparing the selected radio button's text with the
                // localized hexadecimal and decimal strings.
                String tipoCodigo = ((RadioButton) getTipoCodigo().getSelectedToggle()).getText();

                Integer numeroDigitadoInt = 0;
                // Blank input clears the code. Non-blank input that parses to zero changes
                // nothing: decimal "0", or hex "100000000" (4294967296, whose low 32 bits are 0),
                // leaves the previous code and label as they were.
                if (numeroDigitado.trim().length() > 0) {
                    try {
                    if (tipoCodigo.equals(StringsSistema.getString("PELRETRA_HEXADECIMAL"))) {
                        // The value is parsed as a long and then cut to its low 32 bits. For
                        // example, hex "FFFFFFFF" is 4294967295L, which becomes -1 as an int.
                        Long numberCodeLong = Long.parseLong(numeroDigitado.trim(), 16);
                        numeroDigitadoInt = numberCodeLong.intValue();
                    } else if (tipoCodigo.equals(StringsSistema.getString("PELRETRA_DECIMAL"))) {
                        // Decimal input is also cut to 32 bits. For example, "4294967297" becomes
                        // 1, and "-5" stays -5, which is non-zero and so goes on to the lookup.
                        Long numberCodeLong = Long.parseLong(numeroDigitado.trim());
                        numeroDigitadoInt = numberCodeLong.intValue();
                    } else {
                        // A base matching neither string clears the code. numeroDigitadoInt stays
                        // 0, so the lookup below is skipped.
                        codigoGerado = null;
                        chaveiro.setCodigo(codigoGerado);
                        labelCodigo.setText("");
                    }
                    } catch (NumberFormatException e) {
                        // Text that is not valid for the selected base, such as a lone "-",
                        // clears the code.
                        numeroDigitadoInt = 0;
                        codigoGerado = null;
                        chaveiro.setCodigo(codigoGerado);
                        labelCodigo.setText("");
                    }
                    if (numeroDigitadoInt != 0) {
                        // Uses the same uniqueness rule as a device read. For example, decimal
                        // "42" with no stored match sets codigoGerado to 42 before the label text
                        // changes, so the listener enables save.
                        if (!getController().buscarChaveiroPeloCodigo(numeroDigitadoInt)) {
                            codigoGerado = numeroDigitadoInt;
                            labelCodigo.setText(StringsSistema.getString("PELRETRA_CODIGO") + ": " + numeroDigitadoInt);
                            chaveiro.setCodigo(codigoGerado);
                        } else {
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_CHAVEIRO_EXISTENTE"))).mostrarDialog();
                            codigoGerado = null;
                            chaveiro.setCodigo(codigoGerado);
                            labelCodigo.setText("");
                        }
                    }
                } else {
                    labelCodigo.setText("");
                    codigoGerado = null;
                    chaveiro.setCodigo(codigoGerado);
                }

                // Runs the base OK behaviour only after the code fields have been updated.
                super.acaoBotaoOk();
            }
        }).mostrarDialog();
    }

    /**
     * Saves on a background thread through salvarEmLote. Whatever the result, the OK button of the
     * dialog that follows returns to ChaveiroTAGPaneDadosEmLote.
     */
    @Override
    protected void opcaoSalvar() {
        // Clears the unsaved-information flag before the save starts, so it stays cleared even
        // when the save then fails.
        ObjetosGlobais.setInformacaoAlterada(false);        
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
        final Task<Integer> task = new Task<Integer>() {
            @Override
            protected Integer call() throws Exception {
                // A fresh vehicle replaces whatever the entity held. In edit mode it receives the
                // values that atualizaDados loaded into the fields, plus any edits.
                VeiculoEntity veiculo = new VeiculoEntity();
                veiculo.setCor(txtCor.getText());
                veiculo.setModelo(txtModelo.getText());
                veiculo.setPlaca(txtPlaca.getText());
                veiculo.setMarca(txtMarca.getText());
                chaveiro.setVeiculo(veiculo);
                chaveiro.setFoto(null);
                chaveiro.setStatus(StatusSistema.ATIVO);
                // In edit mode the combo is disabled and holds only the entity's own owner, so
                // that owner is saved unchanged.
                chaveiro.setUsuario((UsuarioEntity) cBoxUsuarios.getSelectionModel().getSelectedItem());
                return getController().salvarEmLote(chaveiro);
            }
        };
        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                // The Integer result is unboxed. 10 shows success, 133 shows the
                // cancel-confirmation message, and any other value shows a generic error.
                int flag = task.getValue();
                if (flag == 10) {                    
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO) {
                        @Override
                        protected void acaoBotaoOk() {
                            super.acaoBotaoOk();
                            ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new ChaveiroTAGPaneDadosEmLote());
                        }
                    }).mostrarDialog();
                } else if (flag == 133) {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO")) {
                        @Override
                        protected void acaoBotaoOk() {
                            super.acaoBotaoOk();
                            ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new ChaveiroTAGPaneDadosEmLote());
                        }
                    }).mostrarDialog();
                } else {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO) {
                        @Override
                        protected void acaoBotaoOk() {
                            super.acaoBotaoOk();
                            ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new ChaveiroTAGPaneDadosEmLote());
                        }
                    }
                    ).mostrarDialog();
                }
            }
        });
        // Cancellation and failure print the stack trace and show a generic error whose OK also
        // returns to the list pane.
        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                event.getSource().getException().printStackTrace();
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO) {
                    @Override
                    protected void acaoBotaoOk() {
                        super.acaoBotaoOk();
                        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new ChaveiroTAGPaneDadosEmLote());
                    }
                }
                ).mostrarDialog();
            }
        });
        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                event.getSource().getException().printStackTrace();
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO) {
                    @Override
                    protected void acaoBotaoOk() {
                        super.acaoBotaoOk();
                        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new ChaveiroTAGPaneDadosEmLote());
                    }
                }
                ).mostrarDialog();
            }
        });
        new Thread(task).start();
        ObjetosGlobais.mostrarDialog();
    }

    /**
     * Discards the form without saving and shows the list pane.
     */
    @Override
    protected void opcaoCancelar() {
        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new ChaveiroTAGPaneDadosEmLote());
    }

    @Override
    protected String getTitulo() {
        return (isEdicao ? StringsSistema.getString("PELRETRA_EDITAR") : StringsSistema.getString("PELRETRA_NOVO")) + " " + StringsSistema.getString("PELRETRA_CHAVEIRO");
    }

    @Override
    protected String getDescricao() {
        // Four descriptions, picked by isAddUsuario and then by isEdicao.
        if (isAddUsuario) {
            return isEdicao ? StringsSistema.getString("PELRETRA_CHAVEIRO_USUARIO_DESCRICAO_EDITAR") : StringsSistema.getString("PELRETRA_CHAVEIRO_USUARIO_DESCRICAO_NOVO");
        }
        return isEdicao ? StringsSistema.getString("PELRETRA_CHAVEIRO_DESCRICAO_EDITAR") : StringsSistema.getString("PELRETRA_CHAVEIRO_DESCRICAO_NOVO");
    }

    @Override
    protected String getBreadCrumb() {
        // The add-user variant gets an empty breadcrumb. Otherwise the path ends in the edit or
        // new label.
        return isAddUsuario ? "" : StringsSistema.getString("PELRETRA_CADASTROS") + " > " + StringsSistema.getString("PELRETRA_CHAVEIROS") + " > " + (isEdicao ? StringsSistema.getString("PELRETRA_EDITAR") : StringsSistema.getString("PELRETRA_NOVO"));
    }

    @Override
    protected void criarPaneCabecalho() {
        // Called by the constructor after verificaEdicao, so the title, description and breadcrumb
        // see the final isEdicao. The header takes the current form row, and the row counter then
        // advances.
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), true);

        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }

    /**
     * Decides edit mode and prepares both combo boxes. Editing applies when the entity has a
     * non-null, non-zero code, or else a positive id. For example, code 0 with id 7 is edited,
     * while code 0 with id null or 0 is new. When editing, the owner list holds only the entity's
     * owner and the batch list is empty.
     */
    @Override
    protected void verificaEdicao(ChaveiroTAGEntity dado) {
        chaveiro = dado;
        if (chaveiro != null && chaveiro.getCodigo() != null && chaveiro.getCodigo() != 0) {
            isEdicao = true;
            usuarios = new ArrayList<UsuarioEntity>();
            usuariosEmLote = new ArrayList<UsuarioEntity>();
            usuarios.add(0, (UsuarioEntity) chaveiro.getUsuario());
        } else if (chaveiro != null && chaveiro.getId() != null && chaveiro.getId() > 0) {
            isEdicao = true;
            usuarios = new ArrayList<UsuarioEntity>();
            usuariosEmLote = new ArrayList<>();
            usuarios.add(0, (UsuarioEntity) chaveiro.getUsuario());
        } else {
            // New keyring: owners come from the user controller, and the batch owners from
            // ObjetosGlobais.
            usuarios = getUsuarioController().buscarUsuarios();
            usuariosEmLote = ObjetosGlobais.getListaUsuarios();
        }
        dispositivosLeitura = getDispositivoController().buscarDispositivosLerRecurso();
        cBoxDispositivos = ComponentesFactory.criarComboBox();
        cBoxDispositivos.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_DISPOSITIVO_LEITURA_TOOLTIP") + " " + StringsSistema.getString("PELRETRA_DO_CHAVEIRO_TOOLTIP")));
        cBoxDispositivos.setItems(FXCollections.observableArrayList(dispositivosLeitura));
        // Preselecting the first device gives the read button a selection. Index 0 leads to the
        // isMip read.
        cBoxDispositivos.getSelectionModel().selectFirst();
        cBoxUsuarios = ComponentesFactory.criarComboBox();
        cBoxUsuarios.getItems().addAll(usuarios);
        // Batch owners are appended after the controller's owners, and only for a new keyring.
        if(!isEdicao && usuariosEmLote.size() > 0){
            cBoxUsuarios.getItems().addAll(usuariosEmLote);
        }
        // Preselects the first owner, so a save has an owner even if the user picks none.
        cBoxUsuarios.getSelectionModel().selectFirst();
        cBoxUsuarios.habilitaAutoComplete();
        cBoxUsuarios.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_NOME_PROPRIETARIO_TOOLTIP")));
    }

    /**
     * In edit mode it selects the stored owner and copies the vehicle fields when a vehicle
     * exists. The owner combo is disabled exactly when editing.
     */
    private void atualizaDados() {
        if (isEdicao) {
            cBoxUsuarios.getSelectionModel().select(chaveiro.getUsuario());
            if (chaveiro.getVeiculo() != null) {
                txtCor.setText(chaveiro.getVeiculo().getCor());
                txtMarca.setText(chaveiro.getVeiculo().getMarca());
                txtModelo.setText(chaveiro.getVeiculo().getModelo());
                txtPlaca.setText(chaveiro.getVeiculo().getPlaca());
            }
        }
        cBoxUsuarios.setDisable(isEdicao);
    }

    public boolean isAddUsuario() {
        return isAddUsuario;
    }

    /**
     * Returns the owner combo box built in verificaEdicao.
     */
    public ComboBox getNome() {
        return cBoxUsuarios;
    }

    public Label getLabelCodigo() {
        return labelCodigo;
    }

    /**
     * Setting the text passes through the label listener, so an empty string disables save.
     */
    public void setLabelCodigo(String texto) {
        labelCodigo.setText(texto);
    }

    public ComboBox getDispositivos() {
        return cBoxDispositivos;
    }

    public ChaveiroTAGEntity getChaveiro() {
        return chaveiro;
    }

    /**
     * Created on first use. The same instance serves reads, generated codes, duplicate lookups and
     * saves.
     */
    private ChaveiroTAGController getController() {
        if (chaveiroController == null) {
            chaveiroController = new ChaveiroTAGController();
        }
        return chaveiroController;
    }

    /**
     * Lazy, like getController. verificaEdicao uses it only for a new keyring.
     */
    private UsuarioController getUsuarioController() {
        if (usuarioController == null) {
            usuarioController = new UsuarioController();
        }
        return usuarioController;
    }

    /**
     * Lazy, like getController. verificaEdicao uses it to load the reading devices.
     */
    private DispositivoController getDispositivoController() {
        if (dispositivoController == null) {
            dispositivoController = new DispositivoController();
        }
        return dispositivoController;
    }

    /**
     * Opens a connection to a MIP1000IP device's condominio on a background thread and keeps it in
     * the shared field conexao. On a connected result it continues into acaoBotaoLerCodigo with
     * isMIPCadastrador set.
     */
    private void acaoBotaoLerMIPCadastrador(final DispositivoEntity dispositivo) {
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
        final Task<ConexaoEntity> task = new Task<ConexaoEntity>() {
            @Override
            protected ConexaoEntity call() throws Exception {
                // With a condominio, the IP, port, logged user and condominio are copied into a
                // fresh connection before the credential check.
                if (dispositivo.getCondominio() != null) {
                    conexao = new ConexaoEntity();
                    conexao.setIp(dispositivo.getCondominio().getIp());
                    conexao.setPorta(dispositivo.getCondominio().getPorta());
                    conexao.setUsuarioLogado(dispositivo.getCondominio().getUsuarioLogado());
                    conexao.setCondominio(dispositivo.getCondominio());
                    // Só conecta com usuário logado que tenha login e senha numérica positiva
                    if (conexao.getUsuarioLogado() != null && (conexao.getUsuarioLogado() == null || (conexao.getUsuarioLogado().getLogin() != null && !conexao.getUsuarioLogado().getLogin().isEmpty() && conexao.getUsuarioLogado().getSenhaSoftware() != null && !conexao.getUsuarioLogado().getSenhaSoftware().isEmpty() && (conexao.getUsuarioLogado().getSenhaSoftware() == null || Integer.parseInt(conexao.getUsuarioLogado().getSenhaSoftware()) > 0)))) {
                        // Example: a password of "0" fails the check and gives result 3, which
                        // reaches the default error below. A non-numeric password such as "abc"
                        // makes parseInt throw, so the task fails and onFailed shows the
                        // connection error.
                        conexao = getMipController().conectarMipLeitura(conexao);
                    } else {
                        // Result 3 has no case of its own below, so it ends in the default
                        // connection error.
                        conexao.setRetorno(3);
                        return conexao;
                    }
                } else {
                    // Without a condominio, the existing connection is reused or a new one is
                    // created. It is disconnected and given result 136, which also reaches the
                    // default branch.
                    if (conexao == null) {
                        conexao = new ConexaoEntity();
                    }
                    conexao.desconectar();
                    conexao.setRetorno(136);
                    return conexao;
                }
                return conexao;
            }
        };

        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                // Switches on the field conexao, which call() assigned, so it is the same object
                // as the task's value. Only result 10 with a live connection continues to the tag
                // read. Every other path disconnects and shows the authentication message for 15
                // or the connection error otherwise.
                switch (conexao.getRetorno()) {
                    case 10:
                        // Operação bem sucedida
                        System.out.println("ID:" + conexao.getCondominio().getId());
                        if (conexao.isConectado()) {
                            System.out.println("Conectado no MIP Cadastrador");
                            acaoBotaoLerCodigo(false, dispositivo, true);
                        } else {
                            conexao.desconectar();
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_ERRO_CONECTAR"))).mostrarDialog();
                        }
                        break;
                    case 15: // Erro de autenticação
                        conexao.desconectar();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_ERRO_ATUTENTICACAO_INVALIDA"))).mostrarDialog();
                        break;
                    case FlagEntity.DADOS_VAZIOS:
                        conexao.desconectar();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_ERRO_CONECTAR"))).mostrarDialog();
                        break;
                    default:
                        conexao.desconectar();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_ERRO_CONECTAR"))).mostrarDialog();
                }
            }
        });

        // Cancellation and failure print the stack trace and show the connection error message.
        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                event.getSource().getException().printStackTrace();
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_ERRO_CONEXAO"))).mostrarDialog();
            }
        });

        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                event.getSource().getException().printStackTrace();
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_ERRO_CONEXAO"))).mostrarDialog();
            }
        });
        // Same order as the other actions: start the thread, then show the waiting dialog stored
        // above.
        new Thread(task).start();
        ObjetosGlobais.mostrarDialog();
    }

    /**
     * Created on first use and reused for each later connection attempt.
     */
    private MipController getMipController() {
        if (mipController == null) {
            mipController = new MipController();
        }
        return mipController;
    }

}
