/*
 * Builds the JavaFX form that creates or edits an RF control record, which holds a code and
 * timestamp read from a device, vehicle fields, a photo and an owner. It works in two modes.
 * Standalone, it has an owner combo, saves through ControleRFController and then returns the main
 * view to ControleRFPaneDados. Embedded in a user form (isAddUsuario), it changes only the given
 * user's control list in memory and swaps itself for ControleRFPaneDados at row indiceGrid. Codes
 * are read on background Tasks; a MIP1000IP device is first connected by
 * acaoBotaoLerMIPCadastrador, which shares the conexao field with acaoBotaoLerCodigo. The
 * constructor must assign usuario and call verificaEdicao before building the layout, because that
 * call loads controle and creates the combo boxes the layout adds.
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
import br.com.pelretra.mipethernet.view.dados.ControleRFPaneDados;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteComboBox;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteFoto;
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
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * isAddUsuario, isEdicao, btnSalvar, paneFormulario, paneCabecalho, linhaFormulario, umaColuna and
 * duasColunasIguais are used but not declared here, so they come from BasePaneGerenciador. The
 * super constructor receives isAddUsuario before anything else runs, and verificaEdicao,
 * opcaoSalvar, opcaoCancelar and the title methods override its hooks.
 */
public class ControleRFPaneCadastro extends BasePaneGerenciador<ControleRFEntity> {

    // Text
    private TextField txtMarca;
    private TextField txtModelo;
    private TextField txtCor;
    private TextField txtPlaca;

    // ComboBox
    private ComponenteComboBox cBoxUsuarios;
    /**
     * Created only by verificaEdicao for a new control; when editing it stays null, and the
     * constructor's edit branch never reads it.
     */
    private ComboBox cBoxDispositivos;

    // Imagem
    private ComponenteFoto ivFotoVeiculo;
    /**
     * Its text listener turns btnSalvar on or off, so clearing this label to "" is how every
     * failed or rejected read blocks saving.
     */
    private Label labelCodigo;

    // Controllers
    private UsuarioController usuarioController;

    // Entidades
    private UsuarioEntity usuario;
    private ControleRFController controleController;
    private List<UsuarioEntity> usuarios;
    private List<DispositivoEntity> dispositivosLeitura;
    /**
     * The single entity that every read result, vehicle field and photo is written into;
     * opcaoSalvar either sends it to the controller or puts it in the user's control list.
     */
    private ControleRFEntity controle;

    // Propriedades mantidas no seu estado
    private Button btnLerCodigo;
    /**
     * Last code accepted from a read. It starts at 0 and is set to null whenever a read fails or
     * is rejected, and the label listener enables saving only while it is non-null.
     */
    private Integer codigoGerado = 0;
    /**
     * Timestamp that goes with codigoGerado; it is set and cleared together with it.
     */
    private Integer timeStamp = 0;

    private Tab abaControles;

    private HBox paneFoto;

    // Grid
    private GridPane paneFormularioUsuario;
    /**
     * Row of paneFormularioUsuario that holds this pane in user-form mode. Cancel and save remove
     * the child at this position in the children list and add the list pane back at this grid row,
     * so the child order must match the row order.
     */
    private int indiceGrid;
    private Node botoesUsuario;
    /**
     * Opened by acaoBotaoLerMIPCadastrador and then used and closed by acaoBotaoLerCodigo when
     * isMIPCadastrador is true; both methods read and write this one field.
     */
    private ConexaoEntity conexao;
    private MipController mipController;
    private DispositivoController dispositivoController;

    /**
     * txtCodigo and txtTimestamp are created only when ObjetosGlobais.isVersaoDigitarControle() is
     * true, and they are read only under that same check.
     */
    private TextField txtCodigo;
    private Label lblCodigo;

    private TextField txtTimestamp;
    private Label lblTimestamp;
    
    /**
     * Standalone form: not embedded in a user form, with no owner, no parent grid, row 0 and no
     * user buttons.
     */
    public ControleRFPaneCadastro(ControleRFEntity controle) {
        this(controle, false,  null, null, 0, null);
    }

    public ControleRFPaneCadastro(ControleRFEntity controleRF,
                                   boolean isAddUsuario, UsuarioEntity usuario, GridPane paneFormularioUsuario, int indiceGrid, Node botoesUsuario) {
        // The base class gets isAddUsuario first, because verificaEdicao and the layout below
        // branch on it.
        super(isAddUsuario);
        // Must come before verificaEdicao, which copies this user into controle in user-form mode.
        this.usuario = usuario;
        // Loads or prepares controle, sets isEdicao and creates cBoxUsuarios and cBoxDispositivos,
        // which are all needed by the layout that follows.
        this.verificaEdicao(controleRF);
        criarPaneCabecalho();

        this.paneFormularioUsuario = paneFormularioUsuario;
        this.indiceGrid = indiceGrid;

        // While this pane is open inside the user form, that form's own buttons are hidden;
        // botoesUsuario is expected to be non-null in this mode.
        if (this.isAddUsuario) {
            this.botoesUsuario = botoesUsuario;
            this.botoesUsuario.setVisible(false);
        }

        criarSeparador();

        GridPane paneInfo = new GridPane();
        // The vertical bar appears only when needed, and fitToWidth makes paneInfo follow the
        // viewport width, so no horizontal bar is used.
        ScrollPane scrollFormulario = new ScrollPane();
        scrollFormulario.setContent(paneInfo);
        scrollFormulario.setPannable(true);
        scrollFormulario.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        scrollFormulario.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        scrollFormulario.setFitToHeight(true);
        scrollFormulario.setFitToWidth(true);
        paneInfo.setVgap(10);
        paneInfo.setPadding(new Insets(5));
        int numeroLinha = 0;

        GridPane.setVgrow(paneInfo, Priority.ALWAYS);
        paneInfo.getColumnConstraints().add(umaColuna);

        GridPane paneBlocoLinha1 = new GridPane();
        paneBlocoLinha1.setHgap(5);
        paneBlocoLinha1.setVgap(5);

        ColumnConstraints colunaFoto = new ColumnConstraints();
        ColumnConstraints colunaBlocoLinha1 = new ColumnConstraints();

        // The photo column keeps its own width and the form column takes the rest of the row.
        colunaFoto.setHgrow(Priority.NEVER);
        colunaBlocoLinha1.setHgrow(Priority.ALWAYS);
        paneBlocoLinha1.getColumnConstraints().addAll(colunaFoto, colunaBlocoLinha1);

        paneFoto = new HBox();

        byte[] fotoVeiculo = null;
        // An existing photo is shown when it is already persisted (non-null id), or in user-form
        // mode when it has bytes but no id yet; otherwise the component starts empty.
        if ((controle.getFoto() != null && controle.getFoto().getId() != null)
                || (this.isAddUsuario && (controle.getFoto() != null && controle.getFoto().getFoto() != null))) {
            fotoVeiculo = controle.getFoto().getFoto();
            ivFotoVeiculo = new ComponenteFoto(fotoVeiculo, controle.getFoto());
        } else {
            ivFotoVeiculo = new ComponenteFoto(fotoVeiculo);
        }

        Tooltip tooltipFoto = ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_FOTO_TOOLTIP") 
                + " " + StringsSistema.getString("PELRETRA_DO_VEICULO_TOOLTIP"));
        Tooltip.install(paneFoto, tooltipFoto);
        // paneFoto is replaced by the HBox that criarBorda returns, and that result gets the fixed
        // 95 by 125 size and spans two rows beside the form.
        paneFoto = (HBox) ComponentesFactory.criarBorda(paneFoto);
        paneFoto.setMinWidth(95);
        paneFoto.setMinHeight(125);
        paneFoto.setMaxSize(95, 125);
        paneFoto.setAlignment(Pos.CENTER);
        paneFoto.getChildren().add(ivFotoVeiculo);
        paneFoto.setCursor(Cursor.HAND);
        GridPane.setRowSpan(paneFoto, 2);
        paneBlocoLinha1.add(paneFoto, 0, 0);

        // A click anywhere in the frame opens the photo component; the image listener below reacts
        // to whatever it loads.
        paneFoto.setOnMouseClicked(new EventHandler<Event>() {

            @Override
            public void handle(Event event) {
                acaoAdicionarFoto();
            }
        });

        // Each new image rebinds the fit size. In user-form mode, an image object different from
        // the previous one raises the global "information changed" flag.
        ivFotoVeiculo.imageProperty().addListener(new ChangeListener<Image>() {

            @Override
            public void changed(ObservableValue<? extends Image> observable, Image oldValue, Image newValue) {
                redimensionar();

                if (isAddUsuario) {
                    if (!newValue.equals(oldValue)) {
                        ObjetosGlobais.setInformacaoAlterada(true);
                    }
                }
            }
        });

        // Bound once up front so the initial image already fits the frame before any change fires.
        redimensionar();

        GridPane paneLinha1 = new GridPane();
        paneLinha1.setHgap(5);
        paneLinha1.setVgap(5);

        paneLinha1.getColumnConstraints().addAll(umaColuna);

        // Only a new control gets the device selector and read button; an edited control shows its
        // stored code as fixed text and cannot be read again.
        if (!isEdicao) {
            btnLerCodigo = ComponentesFactory.criarBotaoPrimarioDialog(StringsSistema.getString("PELRETRA_LER_CONTROLE"));
            btnLerCodigo.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_LER_CONTROLE_TOOLTIP")));

            btnLerCodigo.setOnMouseClicked(new EventHandler<Event>() {

                @Override
                public void handle(Event event) {
                    // The read path depends on the selection. Index 0 reads with isMip true and no
                    // device. A device of type MIP1000IP is connected first through
                    // acaoBotaoLerMIPCadastrador, which then starts the read. Any other device is
                    // read with isMip false and that device.
                    if (cBoxDispositivos.getSelectionModel().getSelectedIndex() == 0) {
                        acaoBotaoLerCodigo(true, null, false);
                    } else if (((DispositivoEntity) cBoxDispositivos.getSelectionModel()
                            .getSelectedItem()).getTipoDispositivo().equals(Dispositivo.TipoDispositivo.MIP1000IP)) {
                        acaoBotaoLerMIPCadastrador(((DispositivoEntity) cBoxDispositivos.getSelectionModel()
                                .getSelectedItem()));
                    } else {
                        acaoBotaoLerCodigo(false, ((DispositivoEntity) cBoxDispositivos.getSelectionModel()
                                .getSelectedItem()), false);
                    }
                }

            });

            labelCodigo = ComponentesFactory.criarCampoLabel("");

            GridPane paneSelecaoDispositivo = new GridPane();
            paneSelecaoDispositivo.setHgap(5);
            paneSelecaoDispositivo.setVgap(5);

            ColumnConstraints colunaDispositivos = new ColumnConstraints();
            ColumnConstraints colunaBotoes = new ColumnConstraints();
            // The button and code column takes 60 percent of the width, and the device combo grows
            // over the remainder.
            colunaBotoes.setPercentWidth(60);
            colunaDispositivos.setHgrow(Priority.ALWAYS);

            paneSelecaoDispositivo.getColumnConstraints().addAll(colunaDispositivos, colunaBotoes);
            Label lblDispositivos = ComponentesFactory
                    .criarCampoLabel(StringsSistema.getString("PELRETRA_SELECIONE_DISPOSITIVO") + ": *");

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

            // Built before the listener below is attached, so this initial "code: value" text does
            // not pass through the save-enabling logic.
            labelCodigo = ComponentesFactory
                    .criarCampoLabel(StringsSistema.getString("PELRETRA_CODIGO") + ": " + controle.getCodigo());
            HBox paneOpcaoBotoes = ComponentesFactory.criarPaneHorizontal(5, Pos.CENTER_LEFT, labelCodigo);

            paneSelecaoDispositivo.add(paneOpcaoBotoes, 0, 1);

            paneLinha1.add(paneSelecaoDispositivo, 0, 0);

        }

        // Saving is enabled when the label has text and codigoGerado is non-null. The success path
        // sets codigoGerado before it writes the label, and failures null it and clear the label,
        // which disables saving. In user-form mode an accepted code also raises the changed flag.
        labelCodigo.textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> ov, String oldValue, String newValue) {

                if (newValue != null && (!newValue.equals("") || newValue.length() > 0) && codigoGerado != null) {
                    btnSalvar.setDisable(false);
                    if (isAddUsuario) {
                        ObjetosGlobais.setInformacaoAlterada(true);
                    }
                } else {
                    btnSalvar.setDisable(true);
                }
            }
        });

        // The owner combo appears only in standalone mode; in user-form mode the owner is the
        // usuario passed to the constructor.
        if (!this.isAddUsuario) {
            Label lblUsuario = ComponentesFactory
                    .criarCampoLabel(StringsSistema.getString("PELRETRA_NOME_PROPRIETARIO") + ": *");
            paneLinha1.add(lblUsuario, 0, 1);
            paneLinha1.add(cBoxUsuarios, 0, 2);
        }

        paneBlocoLinha1.add(paneLinha1, 1, 0);
        paneInfo.add(paneBlocoLinha1, 0, numeroLinha++);

        GridPane paneLinhaControle = new GridPane();
        paneLinhaControle.setHgap(5);
        paneLinhaControle.setVgap(5);
        paneLinhaControle.getColumnConstraints().addAll(duasColunasIguais,duasColunasIguais);

        // In manual-code mode an extra row with code and timestamp fields is added, so numeroLinha
        // advances past it only in that mode.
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
        paneLinha2.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);

        Label lblMarca = ComponentesFactory
                .criarCampoLabel(StringsSistema.getString("PELRETRA_VEICULO_MARCA") + ":");
        txtMarca = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_VEICULO_MARCA_TOOLTIP"), 18);
        paneLinha2.add(lblMarca, 0, 0);
        paneLinha2.add(txtMarca, 0, 1);

        Label lblModelo = ComponentesFactory
                .criarCampoLabel(StringsSistema.getString("PELRETRA_VEICULO_MODELO") + ":");
        txtModelo = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_VEICULO_MODELO_TOOLTIP"), 18);
        paneLinha2.add(lblModelo, 1, 0);
        paneLinha2.add(txtModelo, 1, 1);
        paneInfo.add(paneLinha2, 0, numeroLinha++);

        GridPane paneLinha3 = new GridPane();
        paneLinha3.setHgap(5);
        paneLinha3.setVgap(5);
        paneLinha3.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);

        Label lblCor = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_VEICULO_COR") + ":");
        txtCor = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_VEICULO_COR_TOOLTIP"), 18);
        paneLinha3.add(lblCor, 0, 0);
        paneLinha3.add(txtCor, 0, 1);

        Label lblPlaca = ComponentesFactory
                .criarCampoLabel(StringsSistema.getString("PELRETRA_VEICULO_PLACA") + ":");
        txtPlaca = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_VEICULO_PLACA_TOOLTIP"), 7);
        paneLinha3.add(lblPlaca, 1, 0);
        paneLinha3.add(txtPlaca, 1, 1);

        paneInfo.add(paneLinha3, 0, numeroLinha++);

        // The whole block goes into the inherited paneFormulario on the next row, below the header
        // added by criarPaneCabecalho.
        paneFormulario.add(paneInfo, 0, linhaFormulario++);

        // Fills the fields from controle before the change listeners below are attached, so
        // loading stored values does not mark the user form as changed.
        atualizaDados();

        // A new control cannot be saved until a read fills labelCodigo, except in manual-code
        // mode, where the user types the code and timestamp.
        if (!isEdicao && !ObjetosGlobais.isVersaoDigitarControle()) {
            btnSalvar.setDisable(true);
        }

        if (isAddUsuario) {
            // Each field compares its new text with the stored vehicle value; with no stored
            // vehicle, any non-empty text counts as a change. For example, with a stored placa of
            // ABC1234, typing ABC1235 raises the flag. Typing ABC1234 back does not raise it, but
            // nothing here clears a flag that is already raised.
            txtMarca.textProperty().addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    if (!newValue.equals(oldValue)) {
                        if (controle.getVeiculo() != null) {
                            if (!newValue.equals(controle.getVeiculo().getMarca())) {
                                ObjetosGlobais.setInformacaoAlterada(true);
                            }
                        } else if (!newValue.isEmpty() && !newValue.equals("")) {
                            ObjetosGlobais.setInformacaoAlterada(true);
                        }
                    }

                }
            });

            txtModelo.textProperty().addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    if (!newValue.equals(oldValue)) {
                        if (controle.getVeiculo() != null) {
                            if (!newValue.equals(controle.getVeiculo().getModelo())) {
                                ObjetosGlobais.setInformacaoAlterada(true);
                            }
                        } else if (!newValue.isEmpty() && !newValue.equals("")) {
                            ObjetosGlobais.setInformacaoAlterada(true);
                        }
                    }
                }
            });

            txtPlaca.textProperty().addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    if (!newValue.equals(oldValue)) {
                        if (controle.getVeiculo() != null) {
                            if (!newValue.equals(controle.getVeiculo().getPlaca())) {
                                ObjetosGlobais.setInformacaoAlterada(true);
                            }
                        } else if (!newValue.isEmpty() && !newValue.equals("")) {
                            ObjetosGlobais.setInformacaoAlterada(true);
                        }
                    }
                }
            });

            txtCor.textProperty().addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    if (!newValue.equals(oldValue)) {
                        if (controle.getVeiculo() != null) {
                            if (!newValue.equals(controle.getVeiculo().getCor())) {
                                ObjetosGlobais.setInformacaoAlterada(true);
                            }
                        } else if (!newValue.isEmpty() && !newValue.equals("")) {
                            ObjetosGlobais.setInformacaoAlterada(true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Reads a control code off the FX thread, and the Task handlers then run on the FX thread.
     * When isMIPCadastrador is true, conexao must already be open, and every outcome disconnects
     * it. Every failed outcome nulls codigoGerado and timeStamp, copies those nulls into controle
     * and clears labelCodigo, so saving stays disabled.
     */
    private void acaoBotaoLerCodigo(final boolean isMip, final DispositivoEntity dispositivo, final boolean isMIPCadastrador) {
        // Registers the reading dialog; it is shown by mostrarDialog at the end, after the thread
        // starts.
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_LER_CONTROLE));

        final Task<ControleRFEntity> task = new Task<ControleRFEntity>() {
            @Override
            protected ControleRFEntity call() throws Exception {
                // In test mode no device is touched: the thread sleeps 5000 ms and then returns
                // getController().gerarCodigo().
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
                if (isMIPCadastrador) {
                    conexao.desconectar();
                }
                ControleRFEntity retorno = task.getValue();
                // A result is accepted when retorno is 10 (with any code) or when retorno is 2
                // with a non-null, non-zero code. For example, retorno 2 with code 0 falls through
                // to the last branch and shows the generic error, while retorno 14 shows the
                // "control already exists" error.
                if ((retorno != null && retorno.getRetorno() == 10)
                        || (retorno != null && retorno.getRetorno() == 2 && retorno.getCodigo() != null && retorno.getCodigo() != 0)) {

                    // Shows the code and timestamp in decimal and hex and fills the text fields
                    // with hex, which opcaoSalvar parses back. For example, code 255 shows as "ff"
                    // and is parsed back to 255.
                    if (ObjetosGlobais.isVersaoDigitarControle()) {
                        lblCodigo.setText(" Código: " + retorno.getCodigo() + "\n Código Hexa: " + Integer.toHexString(retorno.getCodigo()));
                        lblTimestamp.setText(" Timestamp: " + retorno.getTimestamp() + "\n Timestamp Hexa: " + Integer.toHexString(retorno.getTimestamp()) + "\n");
                        
                        
                        txtCodigo.setText(Integer.toHexString( retorno.getCodigo()));                        
                        txtTimestamp.setText(Integer.toHexString(retorno.getTimestamp()));
                    }
                    
                    // Only a retorno of 10 can arrive here with a null code. This branch shows an
                    // error without closing the reading dialog first and leaves timeStamp
                    // untouched.
                    if (retorno.getCodigo() == null) {
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                        codigoGerado = null;
                        controle.setCodigo(codigoGerado);
                        labelCodigo.setText("");
                    } else if (!buscarPeloCodigo(retorno.getCodigo())) {
                        if (!getController().buscarControlePeloCodigo(retorno.getCodigo())) {
                            ObjetosGlobais.fecharModalDialog();
                            // The dialog is closed and the state is set before the label text
                            // changes, so the label listener sees a non-null codigoGerado and
                            // enables saving.
                            codigoGerado = retorno.getCodigo();
                            timeStamp = retorno.getTimestamp();

                            controle.setCodigo(codigoGerado);
                            controle.setTimestamp(timeStamp);
                            labelCodigo.setText(StringsSistema.getString("PELRETRA_CODIGO") + ": *" + retorno.getCodigo());
                        } else {
                            ObjetosGlobais.fecharModalDialog();
                            codigoGerado = null;
                            timeStamp = null;
                            controle.setCodigo(codigoGerado);
                            controle.setTimestamp(timeStamp);
                            labelCodigo.setText("");
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
                                    StringsSistema.getString("PELRETRA_CONTROLE_EXISTENTE"))).mostrarDialog();
                        }
                    } else {
                        ObjetosGlobais.fecharModalDialog();
                        codigoGerado = null;
                        timeStamp = null;
                        controle.setCodigo(codigoGerado);
                        controle.setTimestamp(timeStamp);
                        labelCodigo.setText("");
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
                                StringsSistema.getString("PELRETRA_CONTROLE_EXISTENTE"))).mostrarDialog();
                    }
                } else if (retorno != null && retorno.getRetorno() == 14) {
                    ObjetosGlobais.fecharModalDialog();
                    codigoGerado = null;
                    timeStamp = null;
                    controle.setCodigo(codigoGerado);
                    controle.setTimestamp(timeStamp);
                    labelCodigo.setText("");
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
                            StringsSistema.getString("PELRETRA_CONTROLE_EXISTENTE"))).mostrarDialog();
                } else {
                    ObjetosGlobais.fecharModalDialog();
                    codigoGerado = null;
                    timeStamp = null;
                    controle.setCodigo(codigoGerado);
                    controle.setTimestamp(timeStamp);
                    labelCodigo.setText("");
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
            }

        });
        // Cancel and failure are handled the same way: print the exception, close any MIP
        // connection, reset the code state and show the generic error.
        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {

            @Override
            public void handle(WorkerStateEvent event) {
                ((Task<ControleRFEntity>) event.getSource()).getException().printStackTrace();
                if (isMIPCadastrador) {
                    conexao.desconectar();
                }
                ObjetosGlobais.fecharModalDialog();
                codigoGerado = null;
                timeStamp = null;
                controle.setCodigo(codigoGerado);
                controle.setTimestamp(timeStamp);
                labelCodigo.setText("");
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
            }

        });
        task.setOnFailed(new EventHandler<WorkerStateEvent>() {

            @Override
            public void handle(WorkerStateEvent event) {
                ((Task<ControleRFEntity>) event.getSource()).getException().printStackTrace();
                if (isMIPCadastrador) {
                    conexao.desconectar();
                }
                ObjetosGlobais.fecharModalDialog();
                codigoGerado = null;
                timeStamp = null;
                controle.setCodigo(codigoGerado);
                controle.setTimestamp(timeStamp);
                labelCodigo.setText("");
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
            }
        });
        // The task runs on a plain new thread, and mostrarDialog then shows the modal registered
        // at the top. The handlers close it or replace it with their own dialog.
        new Thread(task).start();
        ObjetosGlobais.mostrarDialog();
    }

    private void acaoAdicionarFoto() {
        // The photo component does the selection itself; the imageProperty listener picks up the
        // result.
        ivFotoVeiculo.iniciaComponente();
    }

    @Override
    protected void criarPaneCabecalho() {
        // Called from the constructor after verificaEdicao, so getTitulo and the other methods
        // already see the final isEdicao; the header takes the first form row.
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(this.getTitulo(), this.getDescricao(), this.getBreadCrumb(), true);
        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }

    @Override
    protected void opcaoSalvar() {
        // Manual-code mode parses both fields as hex through Long, so 8 hex digits above the int
        // range still fit. For example, "ffffffff" parses to 4294967295 and intValue gives -1.
        // Text that is not hex throws NumberFormatException before validation runs.
        if(ObjetosGlobais.isVersaoDigitarControle()){
        Long numberCodeLong = Long.parseLong(txtCodigo.getText().trim(), 16);
        controle.setCodigo(numberCodeLong.intValue());
        
        Long timestampLong = Long.parseLong(txtTimestamp.getText().trim(), 16);
        controle.setTimestamp(timestampLong.intValue());    
        }
        // Nothing below runs unless the controller created with this pane accepts the data.
        if (getController().validar()) {
            // In user-form mode, after confirmation, a background task changes only usuario's
            // control list and does not call salvar. Both outcomes end by putting
            // ControleRFPaneDados back at indiceGrid.
            if (isAddUsuario) {
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                        TipoModalEnum.MODAL_CONFIRMACAO,
                        StringsSistema.getString("PELRETRA_MENSAGEM_CONFIRMACAO_PADRAO"),
                        StringsSistema.getString("PELRETRA_MENSAGEM_REALIZAR_USUARIO")) {

                    @Override
                    protected void acaoBotaoOk() {
                        super.acaoBotaoOk();
                        // The changed flag is cleared as soon as OK is pressed, before the task
                        // runs.
                        ObjetosGlobais.setInformacaoAlterada(false);
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
                        final Task<Boolean> task = new Task<Boolean>() {
                            @Override
                            protected Boolean call() throws Exception {
                                // controle is marked edited when it has no vehicle yet or when any
                                // of the four stored vehicle fields differs from its text field.
                                if (controle.getVeiculo() == null
                                        || (controle.getVeiculo() != null
                                        && (!controle.getVeiculo().getCor().equals(txtCor.getText())
                                        || !controle.getVeiculo().getModelo().equals(txtModelo.getText())
                                        || !controle.getVeiculo().getPlaca().equals(txtPlaca.getText())
                                        || !controle.getVeiculo().getMarca().equals(txtMarca.getText())))) {
                                    controle.setEdicao(true);
                                }
                                // The photo counts as changed when one side is missing, when the
                                // status differs, or when the byte arrays are different objects.
                                // Because the comparison is by identity, an equal copy in a new
                                // array also counts as a change.
                                if ((controle.getFoto() == null && ivFotoVeiculo.getFoto() != null)
                                        || (controle.getFoto() != null && ivFotoVeiculo.getFoto() == null)
                                        || (controle.getFoto() != null && ivFotoVeiculo.getFoto() != null
                                        && (controle.getFoto().getStatus() != ivFotoVeiculo.getFoto().getStatus()
                                        || controle.getFoto().getFoto() != ivFotoVeiculo.getFoto().getFoto()))) {
                                    controle.setEdicao(true);
                                }
                                VeiculoEntity veiculo = new VeiculoEntity();
                                veiculo.setCor(txtCor.getText());
                                veiculo.setModelo(txtModelo.getText());
                                veiculo.setPlaca(txtPlaca.getText());
                                veiculo.setMarca(txtMarca.getText());
                                controle.setVeiculo(veiculo);
                                controle.setStatus(StatusSistema.ATIVO);

                                // The photo is kept only when it has at least one byte; otherwise
                                // controle's photo is set to null.
                                if (ivFotoVeiculo.getFoto() != null
                                        && ivFotoVeiculo.getFoto().getFoto() != null
                                        && ivFotoVeiculo.getFoto().getFoto().length > 0) {
                                    controle.setFoto(ivFotoVeiculo.getFoto());
                                } else {
                                    controle.setFoto(null);
                                }
                                // An edited control replaces its matching entry through
                                // atualizaControles, whose false result leads to the error dialog;
                                // a new control is appended and always reports success.
                                if (isEdicao) {
                                    return atualizaControles();
                                } else {
                                    usuario.getControles().add(controle);
                                    return true;
                                }
                            }
                        };

                        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                            @Override
                            public void handle(WorkerStateEvent event) {
                                // On success the list pane is restored right away; on error or
                                // failure it is restored only when the user presses OK on the
                                // error dialog.
                                if (task.getValue()) {
                                    paneFormularioUsuario.getChildren().remove(indiceGrid);
                                    paneFormularioUsuario.add(new ControleRFPaneDados(usuario, false, paneFormularioUsuario, indiceGrid, botoesUsuario), 0, indiceGrid);
                                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
                                } else {
                                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO) {

                                        @Override
                                        protected void acaoBotaoOk() {
                                            super.acaoBotaoOk();
                                            paneFormularioUsuario.getChildren().remove(indiceGrid);
                                            paneFormularioUsuario.add(new ControleRFPaneDados(usuario, false, paneFormularioUsuario, indiceGrid, botoesUsuario), 0, indiceGrid);
                                        }

                                    }).mostrarDialog();
                                }

                            }
                        });
                        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
                            @Override
                            public void handle(WorkerStateEvent event) {
                                ((Task<Boolean>) event.getSource()).getException().printStackTrace();
                                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO) {

                                    @Override
                                    protected void acaoBotaoOk() {
                                        super.acaoBotaoOk();
                                        paneFormularioUsuario.getChildren().remove(indiceGrid);
                                        paneFormularioUsuario.add(new ControleRFPaneDados(usuario, false, paneFormularioUsuario, indiceGrid, botoesUsuario), 0, indiceGrid);
                                    }

                                }).mostrarDialog();
                            }
                        });
                        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
                            @Override
                            public void handle(WorkerStateEvent event) {
                                ((Task<Boolean>) event.getSource()).getException().printStackTrace();
                                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO) {

                                    @Override
                                    protected void acaoBotaoOk() {
                                        super.acaoBotaoOk();
                                        paneFormularioUsuario.getChildren().remove(indiceGrid);
                                        paneFormularioUsuario.add(new ControleRFPaneDados(usuario, false, paneFormularioUsuario, indiceGrid, botoesUsuario), 0, indiceGrid);
                                    }

                                }).mostrarDialog();
                            }
                        });
                        new Thread(task).start();
                        ObjetosGlobais.mostrarDialog();
                    }

                }).mostrarDialog();
            } else {
                // Standalone path: the changed flag is cleared, and the task builds the vehicle
                // and photo as above, takes the owner from cBoxUsuarios and calls salvar. Only a
                // flag of 10 counts as success. Every outcome returns to a new ControleRFPaneDados
                // once the user presses OK.
                ObjetosGlobais.setInformacaoAlterada(false);
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
                final Task<Boolean> task = new Task<Boolean>() {
                    @Override
                    protected Boolean call() throws Exception {
                        VeiculoEntity veiculo = new VeiculoEntity();
                        veiculo.setCor(txtCor.getText());
                        veiculo.setModelo(txtModelo.getText());
                        veiculo.setPlaca(txtPlaca.getText());
                        veiculo.setMarca(txtMarca.getText());
                        controle.setVeiculo(veiculo);
                        controle.setStatus(StatusSistema.ATIVO);

                        if (ivFotoVeiculo.getFoto() != null
                                && ivFotoVeiculo.getFoto().getFoto() != null
                                && ivFotoVeiculo.getFoto().getFoto().length > 0) {
                            controle.setFoto(ivFotoVeiculo.getFoto());
                        } else {
                            controle.setFoto(null);
                        }
                        controle.setUsuario((UsuarioEntity) cBoxUsuarios.getSelectionModel().getSelectedItem());

                        int flag = getController().salvar(controle);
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
                                    ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new ControleRFPaneDados());
                                }

                            }).mostrarDialog();
                        } else {
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO) {

                                @Override
                                protected void acaoBotaoOk() {
                                    super.acaoBotaoOk();
                                    ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new ControleRFPaneDados());
                                }

                            }).mostrarDialog();
                        }

                    }
                });
                task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent event) {
                        ((Task<Boolean>) event.getSource()).getException().printStackTrace();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO) {

                            @Override
                            protected void acaoBotaoOk() {
                                super.acaoBotaoOk();
                                ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new ControleRFPaneDados());
                            }

                        }).mostrarDialog();
                    }
                });
                task.setOnFailed(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent event) {
                        ((Task<Boolean>) event.getSource()).getException().printStackTrace();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO) {

                            @Override
                            protected void acaoBotaoOk() {
                                super.acaoBotaoOk();
                                ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new ControleRFPaneDados());
                            }
                        }).mostrarDialog();
                    }
                });
                new Thread(task).start();
                ObjetosGlobais.mostrarDialog();
            }
        }
    }

    @Override
    protected void opcaoCancelar() {
        // Discards the form without saving. In user-form mode it clears the changed flag and puts
        // the list pane back at indiceGrid; standalone, it opens a fresh ControleRFPaneDados in
        // the main view.
        if (isAddUsuario) {
            ObjetosGlobais.setInformacaoAlterada(false);
            paneFormularioUsuario.getChildren().remove(indiceGrid);
            paneFormularioUsuario.add(new ControleRFPaneDados(usuario, false, paneFormularioUsuario, indiceGrid, botoesUsuario), 0, indiceGrid);
        } else {
            ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new ControleRFPaneDados());
        }
    }

    @Override
    protected String getTitulo() {
        // For example, when editing, this gives the PELRETRA_EDITAR text, a space and the
        // PELRETRA_CONTROLE text.
        return (isEdicao ? StringsSistema.getString("PELRETRA_EDITAR") : StringsSistema.getString("PELRETRA_NOVO")) + " " + StringsSistema.getString("PELRETRA_CONTROLE");
    }

    @Override
    protected String getDescricao() {
        // The user-form mode uses its own pair of description keys, and each mode chooses between
        // its edit and new texts by isEdicao.
        if (isAddUsuario) {
            return (isEdicao ? StringsSistema.getString("PELRETRA_CONTROLE_USUARIO_DESCRICAO_EDITAR")
                    : StringsSistema.getString("PELRETRA_CONTROLE_USUARIO_DESCRICAO_NOVO"));
        }
        return (isEdicao ? StringsSistema.getString("PELRETRA_CONTROLE_DESCRICAO_EDITAR")
                : StringsSistema.getString("PELRETRA_CONTROLE_DESCRICAO_NOVO"));
    }

    @Override
    protected String getBreadCrumb() {
        // Empty in user-form mode; otherwise the texts for PELRETRA_CADASTROS, PELRETRA_CONTROLES
        // and PELRETRA_EDITAR or PELRETRA_NOVO are joined with " > ".
        return isAddUsuario ? "" : StringsSistema.getString("PELRETRA_CADASTROS") + " > "
                + StringsSistema.getString("PELRETRA_CONTROLES") + " > "
                + (isEdicao ? StringsSistema.getString("PELRETRA_EDITAR")
                : StringsSistema.getString("PELRETRA_NOVO"));
    }

    @Override
    protected void verificaEdicao(ControleRFEntity dado) {
        controle = dado;

        if (isAddUsuario) {
            controle.setUsuario(usuario);
        }

        // In user-form mode a non-zero code means edit. The control is reloaded from the
        // controller only when it has a positive id and is not already marked edited, so changes
        // held only in memory are not replaced. A null or zero code means new, so the reader
        // device combo is built.
        if (controle != null && isAddUsuario) {
            if (controle.getCodigo() != null && controle.getCodigo() != 0) {
                isEdicao = true;
                if (controle.getId() != null && controle.getId() > 0 && !controle.isEdicao()) {
                    controle = getController().buscarDadosControle(controle);
                }
            } else {
                dispositivosLeitura = getDispositivoController().buscarDispositivosLerControle();

                cBoxDispositivos = ComponentesFactory.criarComboBox();
                cBoxDispositivos.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_DISPOSITIVO_LEITURA_TOOLTIP")
                        + " " + StringsSistema.getString("PELRETRA_DO_CHAVEIRO_TOOLTIP")));
                cBoxDispositivos.setItems(FXCollections.observableArrayList(dispositivosLeitura));
                cBoxDispositivos.getSelectionModel().selectFirst();
            }
            // The owner list holds only the control's current owner.
            usuarios = new ArrayList<>();
            usuarios.add(0, (UsuarioEntity) controle.getUsuario());
        } else if (controle != null && controle.getId() != null && controle.getId() != 0) {
            isEdicao = true;
            controle = getController().buscarDadosControle(controle);
            usuarios = new ArrayList<>();
            usuarios.add(0, (UsuarioEntity) controle.getUsuario());
        } else {
            // New standalone control: every user is offered as owner, and the reader device combo
            // is built with its first entry selected.
            usuarios = getUsuarioController().buscarUsuarios();
            dispositivosLeitura = getDispositivoController().buscarDispositivosLerControle();

            cBoxDispositivos = ComponentesFactory.criarComboBox();
            cBoxDispositivos.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_DISPOSITIVO_LEITURA_TOOLTIP")
                    + " " + StringsSistema.getString("PELRETRA_DO_CHAVEIRO_TOOLTIP")));
            cBoxDispositivos.setItems(FXCollections.observableArrayList(dispositivosLeitura));
            cBoxDispositivos.getSelectionModel().selectFirst();
        }

        // Built in all three cases from usuarios with the first entry selected; atualizaDados
        // later selects the actual owner when editing.
        cBoxUsuarios = ComponentesFactory.criarComboBox();
        cBoxUsuarios.getItems().addAll(usuarios);
        cBoxUsuarios.getSelectionModel().selectFirst();
        cBoxUsuarios.habilitaAutoComplete();
    }

    /**
     * Puts controle into the user's list and reports whether it did so. Entries with a different
     * id, or with no id and a different code, are skipped. The first entry with a matching id or
     * code is replaced, and the first entry with neither id nor code makes controle be appended.
     * For example, with ids [5, 7] and controle id 7, the second entry is replaced and the method
     * returns true; with [5] and id 9, it returns false and nothing changes. Each change is
     * followed by break, so the loop does not keep iterating a list that was just changed.
     */
    private boolean atualizaControles() {
        boolean retorno = false;
        if (usuario.getControles().size() > 0) {
            for (ControleRFEntity cont : usuario.getControles()) {
                if (cont.getId() != null) {
                    if (cont.getId().equals(controle.getId())) {
                        usuario.getControles().set(usuario.getControles().indexOf(cont), controle);
                        retorno = true;
                        break;
                    }
                } else if (cont.getCodigo() != null) {
                    if (cont.getCodigo().equals(controle.getCodigo())) {
                        usuario.getControles().set(usuario.getControles().indexOf(cont), controle);
                        retorno = true;
                        break;
                    }
                } else {
                    usuario.getControles().add(controle);
                    retorno = true;
                    break;
                }
            }
        } else {
            usuario.getControles().add(controle);
            retorno = true;
        }
        return retorno;
    }

    private void atualizaDados() {
        // When editing, selects the stored owner and fills the vehicle fields if a vehicle exists.
        // The owner combo is disabled when editing or embedded, so the owner cannot change there.
        if (isEdicao) {
            cBoxUsuarios.getSelectionModel().select(controle.getUsuario());
            if (controle.getVeiculo() != null) {
                txtCor.setText(controle.getVeiculo().getCor());
                txtMarca.setText(controle.getVeiculo().getMarca());
                txtModelo.setText(controle.getVeiculo().getModelo());
                txtPlaca.setText(controle.getVeiculo().getPlaca());
            }
        }
        this.cBoxUsuarios.setDisable(isEdicao || isAddUsuario);
    }

    public boolean isAddUsuario() {
        return this.isAddUsuario;
    }

    /**
     * Returns the owner combo box.
     */
    public ComboBox getNome() {
        return this.cBoxUsuarios;
    }

    public Label getLabelCodigo() {
        return this.labelCodigo;
    }

    public void setLabelCodigo(String texto) {
        this.labelCodigo.setText(texto);
    }

    public ComboBox getDispositivos() {
        return cBoxDispositivos;
    }

    public ControleRFEntity getControle() {
        return this.controle;
    }

    private boolean buscarPeloCodigo(int numeroDigitadoInt) {
        // True when the user's in-memory list already has a control with this code; a code of zero
        // or below never matches. The loop variable hides the controle field.
        if (usuario != null && usuario.getControles() != null && usuario.getControles().size() > 0) {
            for (ControleRFEntity controle : usuario.getControles()) {
                if (numeroDigitadoInt > 0 && numeroDigitadoInt == controle.getCodigo()) {
                    return true;
                }
            }
        }
        return false;
    }

    private ControleRFController getController() {
        // Created once, with this pane, and then reused, so every call in the form works on the
        // same controller instance.
        if (controleController == null) {
            controleController = new ControleRFController(this);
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
     * Binds the image fit size to the frame size. Binding again to the same property leaves the
     * existing binding in place.
     */
    private void redimensionar() {
        ivFotoVeiculo.fitWidthProperty().bind((ObservableValue<? extends Number>) paneFoto.widthProperty());
        ivFotoVeiculo.fitHeightProperty().bind((ObservableValue<? extends Number>) paneFoto.heightProperty());
    }

    /**
     * Builds a connection from the device's condominio (ip, port and logged-in user) and connects
     * on a background thread. Only a retorno of 10 with isConectado true goes on to read through
     * acaoBotaoLerCodigo with isMIPCadastrador true; every other retorno disconnects and shows an
     * error.
     */
    private void acaoBotaoLerMIPCadastrador(final DispositivoEntity dispositivo) {
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
        final Task<ConexaoEntity> task = new Task<ConexaoEntity>() {
            @Override
            protected ConexaoEntity call() throws Exception {
                if (dispositivo.getCondominio() != null) {
                    conexao = new ConexaoEntity();
                    conexao.setIp(dispositivo.getCondominio().getIp());
                    conexao.setPorta(dispositivo.getCondominio().getPorta());
                    conexao.setUsuarioLogado(dispositivo.getCondominio().getUsuarioLogado());
                    // Conexao condominio
                    conexao.setCondominio(dispositivo.getCondominio());
                    // Conecta apenas com usuario logado com login e senha numerica preenchidos
                    if (conexao.getUsuarioLogado() != null
                            && (conexao.getUsuarioLogado() == null
                            || conexao.getUsuarioLogado().getLogin() != null
                            && !conexao.getUsuarioLogado().getLogin().isEmpty()
                            && conexao.getUsuarioLogado().getSenhaSoftware() != null
                            && !conexao.getUsuarioLogado().getSenhaSoftware().isEmpty()
                            && (conexao.getUsuarioLogado().getSenhaSoftware() == null
                            || (Integer.parseInt(conexao.getUsuarioLogado().getSenhaSoftware()) > 0)))) {
                        conexao = getMipController().conectarMipLeitura(conexao);
                        System.out.println(conexao.getRetorno());
                    } else {
                        conexao.setRetorno(3);
                    }
                } else {
                    // With no condominio, an existing connection is reused or a new one is
                    // created, closed, and given retorno 136, which reaches the default error
                    // branch.
                    if (conexao == null) {
                        conexao = new ConexaoEntity();
                    }
                    conexao.desconectar();
                    conexao.setRetorno(136);
                }
                return conexao;
            }
        };

        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

            @Override
            public void handle(WorkerStateEvent event) {
                // Reads the conexao field, which is the same object that call() returned.
                switch (conexao.getRetorno()) {
                    case 10:
                        System.out.println("ID:" + conexao.getCondominio().getId());
                        if (conexao.isConectado()) {
                            System.out.println("Conectado no MIP Cadastrador");
                            // Hands the open connection to acaoBotaoLerCodigo, which replaces the
                            // waiting dialog with the reading dialog and closes the connection
                            // when the read ends.
                            acaoBotaoLerCodigo(false, dispositivo, true);
                        } else {
                            conexao.desconectar();
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
                                    StringsSistema.getString("PELRETRA_ERRO_CONECTAR"))).mostrarDialog();
                        }
                        break;
                    case 15:
                        conexao.desconectar();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
                                StringsSistema.getString("PELRETRA_ERRO_ATUTENTICACAO_INVALIDA"))).mostrarDialog();
                        break;
                    // An empty-data flag from FlagEntity gets the same connect-error message as
                    // the default branch.
                    case FlagEntity.DADOS_VAZIOS:
                        conexao.desconectar();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
                                StringsSistema.getString("PELRETRA_ERRO_CONECTAR"))).mostrarDialog();
                        break;
                    default:
                        conexao.desconectar();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
                                StringsSistema.getString("PELRETRA_ERRO_CONECTAR"))).mostrarDialog();
                        break;
                }
            }

        });

        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {

            @Override
            public void handle(WorkerStateEvent event) {
                ((Task<ConexaoEntity>) event.getSource()).getException().printStackTrace();
                // Cancel and failure show the PELRETRA_ERRO_CONEXAO text, not the
                // PELRETRA_ERRO_CONECTAR text used in the success handler.
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
                        StringsSistema.getString("PELRETRA_ERRO_CONEXAO"))).mostrarDialog();
            }
        });

        task.setOnFailed(new EventHandler<WorkerStateEvent>() {

            @Override
            public void handle(WorkerStateEvent event) {
                ((Task<ConexaoEntity>) event.getSource()).getException().printStackTrace();
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
                        StringsSistema.getString("PELRETRA_ERRO_CONEXAO"))).mostrarDialog();
            }
        });
        // Same pattern as the read: start the thread, then show the waiting dialog registered at
        // the top.
        new Thread(task).start();
        ObjetosGlobais.mostrarDialog();
    }

    private MipController getMipController() {
        // Created on first use and then reused for every later connection attempt from this pane.
        if (mipController == null) {
            mipController = new MipController();
        }
        return mipController;
    }
}
