/*
 * Builds the JavaFX form that registers or edits an RF remote control in batch mode, linking it to
 * an owner and to optional vehicle details. The constructor first calls verificaEdicao to choose
 * edit or new mode and build the user and device combo boxes, then lays out the grid rows, and
 * then fills them through atualizaDados. In new mode the read button starts a background Task that
 * reads a code either directly or, for a MIP1000IP device, after a separate connection Task has
 * opened the shared conexao. Read results go into controle, codigoGerado, timeStamp and
 * labelCodigo, and the label's listener enables the save button. opcaoSalvar then sends controle
 * to salvarEmLote on another Task and returns to the batch list.
 */
package br.com.pelretra.mipethernet.view.cadastros;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.ControleRFController;
import br.com.pelretra.mipethernet.controller.cadastros.DispositivoController;
import br.com.pelretra.mipethernet.controller.cadastros.MipController;
import br.com.pelretra.mipethernet.controller.cadastros.UsuarioController;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.ControleRFEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.model.VeiculoEntity;
import br.com.pelretra.mipethernet.entity.protocolo.FlagEntity;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.dados.ControleRFPaneDadosEmLote;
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
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * Extends BasePaneGerenciador, which supplies paneFormulario, btnSalvar, isEdicao, isAddUsuario,
 * linhaFormulario and the column constraints used below; this class overrides the save, cancel and
 * header hooks.
 */
public class ControleRFPaneCadastroEmLote extends BasePaneGerenciador<ControleRFEntity> {
    /**
     * Vehicle fields; on each save their text is copied into a new VeiculoEntity.
     */
    private TextField txtMarca, txtModelo, txtCor, txtPlaca;
    private ComponenteComboBox cBoxUsuarios;
    private ComboBox cBoxDispositivos;
    private Label labelCodigo;
    private UsuarioController usuarioController;
    private ControleRFController controleController;
    /**
     * Owner choices: only the stored owner when editing, otherwise the list returned by
     * buscarUsuarios.
     */
    private List<UsuarioEntity> usuarios;
    /**
     * Devices from buscarDispositivosLerControle; the combo selects the first one, and the read
     * button treats index 0 as the MIP reader.
     */
    private List<DispositivoEntity> dispositivosLeitura;
    /**
     * The entity being edited or created; read handlers write its code and timestamp, and
     * opcaoSalvar fills the rest before saving it.
     */
    private ControleRFEntity controle;
    private Button btnLerCodigo;
    /**
     * codigoGerado holds the last accepted code and timeStamp its timestamp; a rejected or failed
     * read sets both to null, and a null codigoGerado keeps save disabled through the labelCodigo
     * listener.
     */
    private Integer codigoGerado = 0, timeStamp = 0;
    /**
     * Connection shared by acaoBotaoLerMIPCadastrador, which opens it, and the read task in
     * MIP-cadastrador mode, whose handlers disconnect it.
     */
    private ConexaoEntity conexao;
    private MipController mipController;
    private DispositivoController dispositivoController;

    // Componentes view digitar codigo
    private TextField txtCodigo;
    /**
     * Distinct from labelCodigo: in the typed-control build these show the last read in decimal
     * and hex above the editable hex fields.
     */
    private Label lblCodigo;
    private TextField txtTimestamp;
    private Label lblTimestamp;

    /**
     * Extra owners taken from the global batch list, appended to the combo only for new controls;
     * empty in edit mode.
     */
    private List<UsuarioEntity> usuariosEmLote;

    /**
     * The single-argument form opens the pane outside the add-user flow, with isAddUsuario false.
     */
    public ControleRFPaneCadastroEmLote(ControleRFEntity controle) {
        this(controle,false);
    }

    /**
     * Order matters: verificaEdicao sets isEdicao and creates both combo boxes, which the header
     * title and the grid rows depend on, and atualizaDados runs last because it writes into the
     * text fields created here.
     */
    public ControleRFPaneCadastroEmLote(ControleRFEntity controleRF, boolean isAddUsuario) {
        super(isAddUsuario);
        verificaEdicao(controleRF);
        criarPaneCabecalho();
        criarSeparador();

        GridPane paneInfo  = new GridPane();
        // The form scrolls only vertically; fitToWidth makes the grid follow the pane width
        // instead of showing a horizontal bar.
        ScrollPane scrollFormulario = new ScrollPane();
        scrollFormulario.setContent(paneInfo);
        scrollFormulario.setPannable(true);
        scrollFormulario.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        scrollFormulario.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        scrollFormulario.setFitToHeight(true);
        scrollFormulario.setFitToWidth(true);
        paneInfo.setVgap(10);
        paneInfo.setPadding(new Insets(5));
        // Row counter for paneInfo; each block takes the next row, so when the optional
        // code/timestamp block is present it pushes the vehicle rows down by one.
        int numeroLinha = 0;
        GridPane.setVgrow(paneInfo, Priority.ALWAYS);
        paneInfo.getColumnConstraints().add(umaColuna);

        GridPane paneBlocoLinha1 = new GridPane();
        paneBlocoLinha1.setHgap(5);
        paneBlocoLinha1.setVgap(5);
        ColumnConstraints colunaBlocoLinha1 = new ColumnConstraints();
        colunaBlocoLinha1.setHgrow(Priority.ALWAYS);
        paneBlocoLinha1.getColumnConstraints().addAll(colunaBlocoLinha1);

        GridPane paneLinha1 = new GridPane();
        paneLinha1.setHgap(5);
        paneLinha1.setVgap(5);
        paneLinha1.getColumnConstraints().addAll(umaColuna);

        // Only new controls get the device selector and read button; in edit mode the stored code
        // is shown as a plain label and cannot be read again.
        if (!isEdicao) {
            btnLerCodigo = ComponentesFactory.criarBotaoPrimarioDialog(StringsSistema.getString("PELRETRA_LER_CONTROLE"));
            btnLerCodigo.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_LER_CONTROLE_TOOLTIP")));
            btnLerCodigo.setOnMouseClicked(new EventHandler<Event>() {
                @Override
                public void handle(Event event) {
                    // Index 0 is read as a MIP with no device entity; a MIP1000IP device must be
                    // connected first and goes through acaoBotaoLerMIPCadastrador; any other
                    // device is read directly.
                    if(cBoxDispositivos.getSelectionModel().getSelectedIndex() == 0){
                        acaoBotaoLerCodigo(true, null, false);
                    }else if (((DispositivoEntity)cBoxDispositivos.getSelectionModel().getSelectedItem()).getTipoDispositivo().equals(Dispositivo.TipoDispositivo.MIP1000IP)) {
                        acaoBotaoLerMIPCadastrador((DispositivoEntity)cBoxDispositivos.getSelectionModel().getSelectedItem());
                    } else {
                        acaoBotaoLerCodigo(false,
                                (DispositivoEntity)cBoxDispositivos.getSelectionModel().getSelectedItem(), false);
                    }
                }
            });

            labelCodigo = ComponentesFactory.criarCampoLabel("");

            GridPane paneSelecaoDispositivo = new GridPane();
            paneSelecaoDispositivo.setHgap(5);
            paneSelecaoDispositivo.setVgap(5);
            ColumnConstraints colunaDispositivos = new ColumnConstraints();
            ColumnConstraints colunaBotoes = new ColumnConstraints();
            // The button column takes 60% of the width and the device column grows into the rest.
            colunaBotoes.setPercentWidth(60);
            colunaDispositivos.setHgrow(Priority.ALWAYS);
            paneSelecaoDispositivo.getColumnConstraints().addAll(colunaDispositivos, colunaBotoes);
            Label lblDispositivos = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_SELECIONE_DISPOSITIVO")
                    + ": *");
            paneSelecaoDispositivo.add(lblDispositivos, 0, 0);
            paneSelecaoDispositivo.add(cBoxDispositivos, 0, 1);
            HBox paneOpcaoBotoes = ComponentesFactory.criarPaneHorizontal(5, Pos.CENTER_LEFT, btnLerCodigo, labelCodigo);
            paneSelecaoDispositivo.add(paneOpcaoBotoes, 1, 1);
            paneLinha1.add(paneSelecaoDispositivo, 0, 0);

        } else {
            GridPane paneSelecaoDispositivo = new GridPane();
            paneSelecaoDispositivo.setHgap(5);
            paneSelecaoDispositivo.setVgap(5);
            paneSelecaoDispositivo.getColumnConstraints().addAll(umaColuna);
            labelCodigo = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_CODIGO") + ": " +
                                                                     controle.getCodigo());
            HBox paneOpcaoBotoes = ComponentesFactory.criarPaneHorizontal(5, Pos.CENTER_LEFT, labelCodigo);
            paneSelecaoDispositivo.add(paneOpcaoBotoes, 0, 1);
            paneLinha1.add(paneSelecaoDispositivo, 0, 0);
        }

        // Save is gated on the code label: empty text or a null codigoGerado disables btnSalvar,
        // and any other text enables it. For this reason the read handlers assign codigoGerado
        // before they set the label text. In the add-user flow a valid code also marks the global
        // data as changed.
        labelCodigo.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> ov,
                                String oldValue, String newValue) {
                if (newValue == null || (newValue.equals("") && newValue.length() <= 0) || codigoGerado == null) {
                    btnSalvar.setDisable(true);
                } else {
                    btnSalvar.setDisable(false);
                    if (isAddUsuario) {
                        ObjetosGlobais.setInformacaoAlterada(true);
                    }
                }
            }
        });

        Label lblUsuario = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_NOME_PROPRIETARIO") + ": *");
        paneLinha1.add(lblUsuario, 0, 1);
        paneLinha1.add(cBoxUsuarios, 0, 2);

        paneBlocoLinha1.add(paneLinha1, 0, 0);
        paneInfo.add(paneBlocoLinha1, 0, numeroLinha++);

        GridPane paneLinhaControle = new GridPane();
        paneLinhaControle.setHgap(5);
        paneLinhaControle.setVgap(5);
        paneLinhaControle.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);
        // Informações referente ao binário do controle
        if (ObjetosGlobais.isVersaoDigitarControle()) {
            lblCodigo = ComponentesFactory.criarCampoLabel("Código:");
            lblTimestamp = ComponentesFactory.criarCampoLabel("Timestamp:");
            txtCodigo = ComponentesFactory.criarCampoTexto();
            txtTimestamp = ComponentesFactory.criarCampoTexto();
            paneLinhaControle.add(lblCodigo, 0, 0);
            paneLinhaControle.add(txtCodigo, 0, 1);
            paneLinhaControle.add(lblTimestamp, 1, 0);
            paneLinhaControle.add(txtTimestamp, 1, 1);
            paneInfo.add(paneLinhaControle, 0, numeroLinha++);
        }

        GridPane paneLinha2 = new GridPane();
        paneLinha2.setHgap(5);
        paneLinha2.setVgap(5);
        paneLinha2.getColumnConstraints().addAll(duasColunasIguais,duasColunasIguais);
        Label lblMarca = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_VEICULO_MARCA") + ":");
        txtMarca = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_VEICULO_MARCA_TOOLTIP"), 18);
        paneLinha2.add(lblMarca, 0, 0);
        paneLinha2.add(txtMarca, 0, 1);
        Label lblModelo = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_VEICULO_MODELO") + ":");
        txtModelo = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_VEICULO_MODELO_TOOLTIP"), 18);
        paneLinha2.add(lblModelo, 1, 0);
        paneLinha2.add(txtModelo, 1, 1);
        paneInfo.add(paneLinha2, 0, numeroLinha++);

        GridPane paneLinha3 = new GridPane();
        paneLinha3.setHgap(5);
        paneLinha3.setVgap(5);
        paneLinha3.getColumnConstraints().addAll(duasColunasIguais,duasColunasIguais);
        Label lblCor = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_VEICULO_COR") + ":");
        txtCor = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_VEICULO_COR_TOOLTIP"), 18);
        paneLinha3.add(lblCor, 0, 0);
        paneLinha3.add(txtCor, 0, 1);
        Label lblPlaca = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_VEICULO_PLACA") + ":");
        txtPlaca = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_VEICULO_PLACA_TOOLTIP"), 7);
        paneLinha3.add(lblPlaca, 1, 0);
        paneLinha3.add(txtPlaca, 1, 1);
        paneInfo.add(paneLinha3, 0, numeroLinha++);

        // paneInfo goes into the base form on the row after the header that criarPaneCabecalho
        // added.
        paneFormulario.add(paneInfo, 0, linhaFormulario++);
        atualizaDados();
    }

    /**
     * Reads a control code on a background Task while the read dialog is open. isMip and
     * dispositivo choose the reader, and isMIPCadastrador sends the read through the already open
     * conexao; in that mode every outcome handler disconnects it afterwards.
     */
    private void acaoBotaoLerCodigo(boolean isMip, DispositivoEntity dispositivo, boolean isMIPCadastrador) {
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                TipoModalEnum.MODAL_LER_CONTROLE));
        Task<ControleRFEntity> task = new Task<ControleRFEntity>() {
            @Override
            protected ControleRFEntity call() throws Exception {
                // In the test build no hardware is used: the task sleeps five seconds and returns
                // a code from gerarCodigo.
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

        // Task handlers run on the JavaFX thread, so they can update labels and controle directly.
        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                if (isMIPCadastrador) {
                    conexao.desconectar();
                }
                ControleRFEntity retorno = task.getValue();
                // && binds tighter than ||, so a result is accepted when retorno is 10 whatever
                // its code, or when retorno is 2 with a non-null, non-zero code; a 10 with a null
                // code is caught just below and shown as an error.
                if (retorno != null && retorno.getRetorno() == 10 || retorno != null && retorno.getRetorno() == 2
                                && retorno.getCodigo() != null && retorno.getCodigo() != 0) {
                    // Shows the raw values in decimal and hex and preloads the typed fields with
                    // hex, e.g. code 255 becomes "ff"; opcaoSalvar later parses these fields back
                    // as hex.
                    if (ObjetosGlobais.isVersaoDigitarControle() && retorno.getCodigo() != null) {
                        lblCodigo.setText(" Código: " + retorno.getCodigo() + "\n Código Hexa: " + Integer.toHexString(retorno.getCodigo()));
                        lblTimestamp.setText(" Timestamp: " + retorno.getTimestamp() + "\n"
                                             + " Timestamp Hexa: " + Integer.toHexString(retorno.getTimestamp()) + "\n");

                        txtCodigo.setText(Integer.toHexString(retorno.getCodigo()));
                        txtTimestamp.setText(Integer.toHexString(retorno.getTimestamp()));
                    }

                    if (retorno.getCodigo() == null) {
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                                TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                        codigoGerado = null;
                        controle.setCodigo(codigoGerado);
                        labelCodigo.setText("");
                    } else {
                        // This lookup against stored controls runs on the JavaFX thread after the
                        // read; only an unused code is kept, otherwise code and timestamp are
                        // cleared and the duplicate message is shown.
                        boolean existeCodigo = getController().buscarControlePeloCodigo(retorno.getCodigo());
                        if (!existeCodigo) {
                            ObjetosGlobais.fecharModalDialog();
                            codigoGerado = retorno.getCodigo();
                            timeStamp = retorno.getTimestamp();
                            labelCodigo.setText(StringsSistema.getString("PELRETRA_CODIGO") + ": *" +
                                                        retorno.getCodigo());
                            System.out.println("Codigo controle: " + codigoGerado);
                            controle.setCodigo(codigoGerado);
                            controle.setTimestamp(timeStamp);
                        } else {
                            ObjetosGlobais.fecharModalDialog();
                            codigoGerado = null;
                            timeStamp = null;
                            controle.setCodigo(codigoGerado);
                            controle.setTimestamp(timeStamp);
                            labelCodigo.setText("");
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                                    TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_CONTROLE_EXISTENTE"))).mostrarDialog();
                        }
                    }
                    // Evento de exceção porque o codigo já está cadastrado. 0x0E
                } else if (retorno != null && retorno.getRetorno() == 14) {
                    // The same reset as the other failure paths: the fields and controle lose code
                    // and timestamp, and clearing the label disables save.
                    ObjetosGlobais.fecharModalDialog();
                    codigoGerado = null;
                    timeStamp = null;
                    controle.setCodigo(codigoGerado);
                    controle.setTimestamp(timeStamp);
                    labelCodigo.setText("");
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                            TipoModalEnum.MODAL_ERRO, StringsSistema.getString( "PELRETRA_CONTROLE_EXISTENTE"))).mostrarDialog();
                } else {
                    // Any other result, including a null entity, ends in the generic error dialog
                    // after the same reset.
                    ObjetosGlobais.fecharModalDialog();
                    codigoGerado = null;
                    timeStamp = null;
                    controle.setCodigo(codigoGerado);
                    controle.setTimestamp(timeStamp);
                    labelCodigo.setText("");
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                            TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
            }
        });

        // Cancellation and failure reset state exactly as a rejected read does, and close the MIP
        // connection when this read used it.
        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                event.getSource().getException().printStackTrace();
                if (isMIPCadastrador) {
                    conexao.desconectar();
                }
                ObjetosGlobais.fecharModalDialog();
                codigoGerado = null;
                timeStamp = null;
                controle.setCodigo(codigoGerado);
                controle.setTimestamp(timeStamp);
                labelCodigo.setText("");
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                        TipoModalEnum.MODAL_ERRO)).mostrarDialog();
            }
        });

        // An exception thrown by the controller call ends here; its stack trace is printed before
        // the reset.
        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                event.getSource().getException().printStackTrace();
                if (isMIPCadastrador) {
                    conexao.desconectar();
                }
                ObjetosGlobais.fecharModalDialog();
                codigoGerado = null;
                timeStamp = null;
                controle.setCodigo(codigoGerado);
                controle.setTimestamp(timeStamp);
                labelCodigo.setText("");
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                        TipoModalEnum.MODAL_ERRO)).mostrarDialog();
            }
        });

        // The worker starts before the dialog is shown; the handlers above close or replace that
        // dialog when the read ends.
        new Thread(task).start();
        ObjetosGlobais.mostrarDialog();
    }

    @Override
    protected void criarPaneCabecalho() {
        // Runs after verificaEdicao, so the title, description and breadcrumb already reflect edit
        // mode and the add-user flow.
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), true);
        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }

    @Override
    protected void opcaoSalvar() {
        // In the typed-control build a new control takes its code and timestamp from the hex
        // fields, overriding any read value. Parsing goes through long so that eight-digit values
        // above Integer.MAX_VALUE fit: "ffffffff" gives 4294967295, and intValue turns that into
        // -1, the value Integer.toHexString printed. Empty or non-hex text throws
        // NumberFormatException here, before any task starts.
        if(ObjetosGlobais.isVersaoDigitarControle() && !isEdicao) {
            Long numberCodeLong = Long.parseLong(txtCodigo.getText().trim(), 16);
            controle.setCodigo(numberCodeLong.intValue());

            Long timestampLong = Long.parseLong(txtTimestamp.getText().trim(), 16);
            controle.setTimestamp(timestampLong.intValue());
        }

        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                TipoModalEnum.MODAL_AGUARDE));
        Task<Boolean> task = new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                // Each save builds a fresh vehicle from the four text fields, replacing any
                // vehicle controle held; it also sets the status to active and clears the photo.
                VeiculoEntity veiculo = new VeiculoEntity();
                veiculo.setCor(txtCor.getText());
                veiculo.setModelo(txtModelo.getText());
                veiculo.setPlaca(txtPlaca.getText());
                veiculo.setMarca(txtMarca.getText());
                controle.setVeiculo(veiculo);

                controle.setStatus(StatusSistema.ATIVO);
                controle.setFoto(null);
                // The owner is whatever the user combo holds; in edit mode the combo is disabled
                // and stays on the stored owner.
                controle.setUsuario((UsuarioEntity) cBoxUsuarios.getSelectionModel().getSelectedItem());
                // Only a flag of 10 from salvarEmLote counts as a successful save.
                int flag = getController().salvarEmLote(controle);

                return flag == 10;
            }
        };

        // The success and error dialogs both open the batch list pane when OK is pressed, so the
        // form closes whatever the outcome.
        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                if (task.getValue()) {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO) {
                        @Override
                        protected void acaoBotaoOk() {
                            super.acaoBotaoOk();
                            ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new ControleRFPaneDadosEmLote());
                        }
                    }).mostrarDialog();
                } else {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO) {
                        @Override
                        protected void acaoBotaoOk() {
                            super.acaoBotaoOk();
                            ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new ControleRFPaneDadosEmLote());
                        }
                    }).mostrarDialog();
                }
            }
        });

        // A cancelled or failed save also ends on the error dialog and then the batch list.
        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                event.getSource().getException().printStackTrace();

                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO) {
                    @Override
                    protected void acaoBotaoOk() {
                        super.acaoBotaoOk();
                        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new ControleRFPaneDadosEmLote());
                    }
                }).mostrarDialog();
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
                        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new ControleRFPaneDadosEmLote());
                    }
                }).mostrarDialog();
            }
        });

        new Thread(task).start();
        ObjetosGlobais.mostrarDialog();
    }

    @Override
    protected void opcaoCancelar() {
        // Leaves without saving; nothing read into controle is persisted.
        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new ControleRFPaneDadosEmLote());
    }

    @Override
    protected String getTitulo() {
        // The edit or new text, a space, then the control text, e.g. edit mode gives the
        // PELRETRA_EDITAR string followed by the PELRETRA_CONTROLE string.
        return (isEdicao ? StringsSistema.getString("PELRETRA_EDITAR") : StringsSistema.getString("PELRETRA_NOVO"))
                + " " + StringsSistema.getString("PELRETRA_CONTROLE");
    }

    @Override
    protected String getDescricao() {
        // Both flags decide the description, giving four possible strings.
        if (isAddUsuario) {
            return isEdicao ? StringsSistema.getString("PELRETRA_CONTROLE_USUARIO_DESCRICAO_EDITAR") :
                    StringsSistema.getString("PELRETRA_CONTROLE_USUARIO_DESCRICAO_NOVO");
        } else {
            return isEdicao ? StringsSistema.getString("PELRETRA_CONTROLE_DESCRICAO_EDITAR") :
                    StringsSistema.getString("PELRETRA_CONTROLE_DESCRICAO_NOVO");
        }
    }

    @Override
    protected String getBreadCrumb() {
        // The add-user flow shows no breadcrumb; otherwise the PELRETRA_CADASTROS,
        // PELRETRA_CONTROLES and edit-or-new texts are joined with " > ".
        return isAddUsuario ? "" : StringsSistema.getString("PELRETRA_CADASTROS") + " > " + StringsSistema.getString("PELRETRA_CONTROLES")
                + " > " + (isEdicao ? StringsSistema.getString("PELRETRA_EDITAR") :
                StringsSistema.getString("PELRETRA_NOVO"));
    }

    @Override
    protected void verificaEdicao(ControleRFEntity dado) {
        controle = dado;
        if (controle != null && controle.getCodigo() != null && controle.getCodigo() != 0) {
            isEdicao = true;
            usuarios = new ArrayList<>();
            usuariosEmLote = new ArrayList<>();
            usuarios.add(0, (UsuarioEntity) controle.getUsuario());
        } else if (controle != null && controle.getId() != null && controle.getId() != 0) {
            isEdicao = true;
            usuarios = new ArrayList<>();
            usuariosEmLote = new ArrayList<>();
            usuarios.add(0, (UsuarioEntity) controle.getUsuario());
        } else {
            usuarios = getUsuarioController().buscarUsuarios();
            usuariosEmLote = ObjetosGlobais.getListaUsuarios();
        }

        dispositivosLeitura = getDispositivoController().buscarDispositivosLerControle();
        cBoxDispositivos = ComponentesFactory.criarComboBox();
        cBoxDispositivos.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_DISPOSITIVO_LEITURA_TOOLTIP") + " " +
                                                                            StringsSistema.getString("PELRETRA_DO_CHAVEIRO_TOOLTIP")));

        cBoxDispositivos.setItems(FXCollections.observableArrayList(dispositivosLeitura));
        cBoxDispositivos.getSelectionModel().selectFirst();
        cBoxUsuarios = ComponentesFactory.criarComboBox();
        cBoxUsuarios.getItems().addAll(usuarios);

        // Batch users are appended after the regular users, and only for new controls.
        if (!isEdicao && usuariosEmLote.size() > 0) {
            cBoxUsuarios.getItems().addAll(usuariosEmLote);
        }

        cBoxUsuarios.getSelectionModel().selectFirst();
        cBoxUsuarios.habilitaAutoComplete();
    }

    /**
     * In edit mode, fills the form from controle; the owner combo is disabled there so the owner
     * cannot change, and stays enabled for new controls.
     */
    private void atualizaDados() {
        if (isEdicao) {
            cBoxUsuarios.getSelectionModel().select(controle.getUsuario());
            // The vehicle fields stay blank when the stored control has no vehicle.
            if (controle.getVeiculo() != null) {
                txtCor.setText(controle.getVeiculo().getCor());
                txtMarca.setText(controle.getVeiculo().getMarca());
                txtModelo.setText((controle.getVeiculo().getModelo()));
                txtPlaca.setText(controle.getVeiculo().getPlaca());
            }
        }

        cBoxUsuarios.setDisable(isEdicao);
    }

    public boolean isAddUsuario() {
        return isAddUsuario;
    }

    /**
     * getNome returns the owner combo box itself, not a name.
     */
    public ComboBox getNome() {
        return cBoxUsuarios;
    }

    public Label getLabelCodigo() {
        return labelCodigo;
    }

    /**
     * Setting this text fires the listener on labelCodigo, so it also enables or disables save.
     */
    public void setLabelCodigo(String texto) {
        labelCodigo.setText(texto);
    }

    public ComboBox getDispositivos() {
        return cBoxDispositivos;
    }

    public ControleRFEntity getControle() {
        return controle;
    }

    /**
     * Controllers are created on first use and then reused for the life of the pane.
     */
    private ControleRFController getController() {
        if (controleController == null) {
            controleController = new ControleRFController();
        }

        return controleController;
    }

    private UsuarioController getUsuarioController() {
        if (usuarioController == null) {
            usuarioController = new UsuarioController();
        }
        return usuarioController;
    }

    private DispositivoController getDispositivoController() {
        if (dispositivoController == null) {
            dispositivoController = new DispositivoController();
        }
        return dispositivoController;
    }

    /**
     * Opens a connection to the condominio of a MIP1000IP device on a background task and, once
     * connected, hands over to acaoBotaoLerCodigo in MIP-cadastrador mode. The result is kept in
     * the shared conexao field, and the success handler reads that field rather than the task
     * value.
     */
    private void acaoBotaoLerMIPCadastrador(DispositivoEntity dispositivo) {
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                TipoModalEnum.MODAL_AGUARDE));

        Task<ConexaoEntity> task = new Task<ConexaoEntity>() {
            @Override
            protected ConexaoEntity call() throws Exception {
                // A device without a condominio cannot be connected: an existing or new conexao is
                // disconnected and marked 136, which the switch below reports as a connection
                // error.
                if (dispositivo.getCondominio() != null) {
                    conexao = new ConexaoEntity();
                    conexao.setIp(dispositivo.getCondominio().getIp());
                    conexao.setPorta(dispositivo.getCondominio().getPorta());
                    conexao.setUsuarioLogado(dispositivo.getCondominio().getUsuarioLogado());
                    conexao.setCondominio(dispositivo.getCondominio());

                    // A connection is tried only when the logged user has a non-empty login and a
                    // non-empty software password that parses to an integer above zero. A
                    // non-numeric password throws NumberFormatException and ends in the failure
                    // handler; every other case is marked 3 and reported as a connection error.
                    if (conexao.getUsuarioLogado() != null && (conexao.getUsuarioLogado() == null ||
                            conexao.getUsuarioLogado().getLogin() != null && !conexao.getUsuarioLogado().getLogin().isEmpty() &&
                            conexao.getUsuarioLogado().getSenhaSoftware() != null &&
                            !conexao.getUsuarioLogado().getSenhaSoftware().isEmpty() && (
                                    conexao.getUsuarioLogado().getSenhaSoftware() == null ||
                                            Integer.parseInt(conexao.getUsuarioLogado().getSenhaSoftware()) > 0))){
                        conexao = getMipController().conectarMipLeitura(conexao);
                        System.out.println(conexao.getRetorno());
                        return conexao;
                    } else {
                        conexao.setRetorno(3);
                    }
                } else {
                    if (conexao == null) {
                        conexao = new ConexaoEntity();
                    }
                    conexao.desconectar();
                    conexao.setRetorno(136);
                }

                return conexao;
            }
        };

        task.setOnSucceeded((new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {

                // Retorno 10 with a live connection goes on to the read; 15 reports invalid
                // authentication; FlagEntity.DADOS_VAZIOS and every other value report a
                // connection failure. Each error path disconnects first.
                switch (conexao.getRetorno()) {
                    case 10:
                        System.out.println("ID:" + conexao.getCondominio().getId());
                        if (conexao.isConectado()) {
                            System.out.println("Conectado no MIP Cadastrador");
                            // The read task reuses this open conexao and disconnects it when the
                            // read ends.
                            acaoBotaoLerCodigo(false, dispositivo, true);
                        } else {
                            conexao.desconectar();
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                                    TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_ERRO_CONECTAR"))).mostrarDialog();
                        }
                        break;
                    case 15:
                        conexao.desconectar();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                                TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_ERRO_ATUTENTICACAO_INVALIDA"))).mostrarDialog();
                        break;
                    case FlagEntity.DADOS_VAZIOS:
                        conexao.desconectar();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                                TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_ERRO_CONECTAR"))).mostrarDialog();
                        break;
                    default:
                        conexao.desconectar();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                                TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_ERRO_CONECTAR"))).mostrarDialog();
                        break;
                }
            }
        }));

        // Cancellation or an exception while connecting shows the connection error dialog.
        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                event.getSource().getException().printStackTrace();
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                        TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_ERRO_CONEXAO"))).mostrarDialog();
            }
        });

        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                event.getSource().getException().printStackTrace();
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                        TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_ERRO_CONEXAO"))).mostrarDialog();
            }
        });

        new Thread(task).start();
        ObjetosGlobais.mostrarDialog();
    }

    /**
     * Created lazily like the other controllers.
     */
    private MipController getMipController() {
        if (mipController == null) {
            mipController = new MipController();
        }
        return mipController;
    }
}
