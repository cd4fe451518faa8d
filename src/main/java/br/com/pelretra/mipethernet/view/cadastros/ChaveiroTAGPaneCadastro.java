/*
 * Lets a user register a new keychain tag or edit one, either as a standalone screen or in a slot
 * of a user's form. The constructor resolves the mode in verificaEdicao, lays out the photo, code,
 * owner and vehicle fields, then fills them through atualizaDados. A code comes from a device
 * read, optionally preceded by a MIP connection, or from typing. Each accepted code is stored in
 * codigoGerado, the keychain and labelCodigo, whose listener enables saving. opcaoSalvar then
 * updates the user's in-memory keychain list or saves through the controller, running device and
 * save work as background Tasks handled in their callbacks.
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
import br.com.pelretra.mipethernet.view.dados.ChaveiroTAGPaneDados;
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
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * Keeps the keychain being edited in chaveiro and the accepted code in codigoGerado. Wherever a
 * code is accepted or cleared, both are updated together with labelCodigo.
 */
public class ChaveiroTAGPaneCadastro extends BasePaneGerenciador<ChaveiroTAGEntity> {

    private TextField txtMarca;
    private TextField txtModelo;
    private TextField txtCor;
    private TextField txtPlaca;

    /**
     * Owner combo. Outside the user form it lists all users; inside it holds only the keychain's
     * own user. It is disabled whenever the keychain is being edited or the pane is embedded.
     */
    private ComponenteComboBox cBoxUsuarios;
    /**
     * Reader device combo, created only by verificaEdicao in its new-keychain branches. In edit
     * mode it stays null, so getDispositivos returns null there.
     */
    private ComboBox cBoxDispositivos;
    private ComponenteFoto ivFotoVeiculo;
    private Label labelCodigo;
    private UsuarioController usuarioController;
    private UsuarioEntity usuario;
    private ChaveiroTAGController chaveiroController;
    /**
     * Items for cBoxUsuarios: a single entry with the keychain's user when editing or embedded,
     * otherwise every user returned by the user controller.
     */
    private List<UsuarioEntity> usuarios;
    private List<DispositivoEntity> dispositivosLeitura;
    private ChaveiroTAGEntity chaveiro;
    private Button btnLerCodigo;
    private Button btnDigitarCodigo;
    /**
     * Code accepted for the keychain. It starts at 0 and becomes null whenever a read or typed
     * code is rejected. The labelCodigo listener enables saving only while this is non-null and
     * the label has text, so it must be set before the label text changes.
     */
    private Integer codigoGerado = 0;

    /**
     * User form this pane is embedded in. indiceGrid is both the child position removed and the
     * grid row where the data pane is put back; both are used only when the pane was opened from
     * the user form.
     */
    private GridPane paneFormularioUsuario;
    private int indiceGrid;
    private HBox paneFoto;

    /**
     * Buttons of the enclosing user form, hidden while this pane is open. The constructor
     * dereferences it whenever isAddUsuario is true, so it must be given in that case.
     */
    private Node botoesUsuario;
    private DispositivoController dispositivoController;
    /**
     * Connection opened by acaoBotaoLerMIPCadastrador and reused by acaoBotaoLerCodigo for the
     * cadastrador read, whose result handlers disconnect it when the read ends.
     */
    private ConexaoEntity conexao;
    private MipController mipController;

    /**
     * Standalone form: not embedded in a user form, so no user, grid or buttons are passed.
     */
    public ChaveiroTAGPaneCadastro(ChaveiroTAGEntity chaveiroTAG) {
        this(chaveiroTAG, false, null, null, 0, null);
    }

    /**
     * Builds the whole form. chaveiroTAG must not be null, since its photo is read during layout
     * and, in the user form, its user is set before any null check. Order matters here. usuario is
     * stored before verificaEdicao attaches it to the keychain. verificaEdicao runs before the
     * header so the title and description see the resolved edit mode, and it also creates the
     * combos the layout places.
     */
    public ChaveiroTAGPaneCadastro(ChaveiroTAGEntity chaveiroTAG, boolean isAddUsuario,
            UsuarioEntity usuario, GridPane paneFormularioUsuario, int indiceGrid, Node botoesUsuario) {
        super(isAddUsuario);
        this.usuario = usuario;
        verificaEdicao(chaveiroTAG);
        this.paneFormularioUsuario = paneFormularioUsuario;
        this.indiceGrid = indiceGrid;

        if (isAddUsuario) {
            this.botoesUsuario = botoesUsuario;
            // The user form's own buttons stay hidden while this pane is open. opcaoCancelar and
            // the save callbacks put a ChaveiroTAGPaneDados back and hand botoesUsuario to it.
            this.botoesUsuario.setVisible(false);
        }

        criarPaneCabecalho();
        criarSeparador();

        GridPane paneInfo = new GridPane();
        // The field grid scrolls vertically only and fits its width and height to the viewport.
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

        colunaFoto.setHgrow(Priority.NEVER);
        colunaBlocoLinha1.setHgrow(Priority.ALWAYS);

        paneBlocoLinha1.getColumnConstraints().addAll(colunaFoto, colunaBlocoLinha1);

        paneFoto = new HBox();
        byte[] fotoVeiculo = null;
        // A photo is shown with its entity when it has an id, or, in the user form, when it has
        // bytes even without an id. Otherwise the component starts empty.
        if ((chaveiro.getFoto() != null && chaveiro.getFoto().getId() != null) || (isAddUsuario && chaveiro.getFoto() != null && chaveiro.getFoto().getFoto() != null)) {
            fotoVeiculo = chaveiro.getFoto().getFoto();
             ivFotoVeiculo = new ComponenteFoto(fotoVeiculo, chaveiro.getFoto());
        } else {
             ivFotoVeiculo = new ComponenteFoto(fotoVeiculo);
        }

        Tooltip tooltipFoto = ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_FOTO_TOOLTIP") + " " + StringsSistema.getString("PELRETRA_DO_VEICULO_TOOLTIP"));
        Tooltip.install(paneFoto, tooltipFoto);

        // The photo box is fixed at 95 by 125 and spans both rows of the first block, beside the
        // code and owner fields. Clicking it starts the photo component.
        paneFoto = (HBox) ComponentesFactory.criarBorda(paneFoto);
        paneFoto.setMinWidth(95);
        paneFoto.setMinHeight(125);
        paneFoto.setMaxSize(95, 125);
        paneFoto.setAlignment(Pos.CENTER);
        paneFoto.getChildren().add(ivFotoVeiculo);
        paneFoto.setCursor(Cursor.HAND);
        GridPane.setRowSpan(paneFoto, 2);
        paneBlocoLinha1.add(paneFoto, 0, 0);

        paneFoto.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                acaoAdicionarFoto();
            }
        });

        // Each image change rebinds the image fit size to the box. In the user form it also marks
        // the global information as changed when the new image differs from the old one.
        ivFotoVeiculo.imageProperty().addListener(new ChangeListener<Image>() {
            @Override
            public void changed(ObservableValue<? extends Image> observable, Image oldValue, Image newValue) {
                redimensionar();
                if (isAddUsuario) {
                    if(!newValue.equals(oldValue)) {
                    ObjetosGlobais.setInformacaoAlterada(true);
                }}
            }
        });

        // Binds the initial image to the box size before any change fires.
        redimensionar();

        GridPane paneLinha1 = new GridPane();
        paneLinha1.setHgap(5);
        paneLinha1.setVgap(5);
        paneLinha1.getColumnConstraints().addAll(umaColuna);

        // A new keychain gets the device combo plus the read and type buttons. An edited one only
        // shows its stored code, since the form offers no way to change it there.
        if (!isEdicao) {
            btnLerCodigo = ComponentesFactory.criarBotaoPrimarioDialog(StringsSistema.getString("PELRETRA_LER_CHAVEIRO"));
            btnLerCodigo.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_LER_CHAVEIRO_TOOLTIP")));
            btnLerCodigo.setOnMouseClicked(new EventHandler<Event>() {
                @Override
                public void handle(Event event) {
                    // The first combo entry reads with isMip true and no device. A MIP1000IP
                    // device first opens its own connection through acaoBotaoLerMIPCadastrador.
                    // Any other device is read directly.
                    if (cBoxDispositivos.getSelectionModel().getSelectedIndex() == 0) {
                        acaoBotaoLerCodigo(true, null, false);
                    } else if (((DispositivoEntity) cBoxDispositivos.getSelectionModel().getSelectedItem()).getTipoDispositivo().equals(Dispositivo.TipoDispositivo.MIP1000IP)) {
                        acaoBotaoLerMIPCadastrador(((DispositivoEntity) cBoxDispositivos.getSelectionModel().getSelectedItem()));
                    } else {
                        acaoBotaoLerCodigo(false, ((DispositivoEntity) cBoxDispositivos.getSelectionModel().getSelectedItem()), false);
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
            // The label starts empty, so the first accepted code is a real text change and reaches
            // the listener below.
            labelCodigo = ComponentesFactory.criarCampoLabel("");

            GridPane paneSelecaoDispositivo = new GridPane();
            paneSelecaoDispositivo.setHgap(5);
            paneSelecaoDispositivo.setVgap(5);
            ColumnConstraints colunaDispositivos = new ColumnConstraints();
            ColumnConstraints colunaBotoes = new ColumnConstraints();
            // The buttons take 60 percent of the width, and the device combo grows into the rest.
            colunaBotoes.setPercentWidth(60d);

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
            paneSelecaoDispositivo.setHgap(5);
            paneSelecaoDispositivo.setVgap(5);
            paneSelecaoDispositivo.getColumnConstraints().addAll(umaColuna);
            // In edit mode the label is built with the stored code, so it already has text before
            // the listener below is attached.
            labelCodigo = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_CODIGO") + ": " + chaveiro.getCodigo());
            HBox paneOpcaoBotoes = ComponentesFactory.criarPaneHorizontal(5, Pos.CENTER_LEFT, labelCodigo);
            paneSelecaoDispositivo.add(paneOpcaoBotoes, 0, 1);
            paneLinha1.add(paneSelecaoDispositivo, 0, 0);
        }

        // Enables saving only when the label shows text and codigoGerado is non-null, so every
        // place that accepts a code sets codigoGerado before the label text; clearing the label
        // disables saving. The listener fires only on an actual text change, so reading the same
        // code twice leaves the button state as it was.
        labelCodigo.textProperty().addListener(new javafx.beans.value.ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> ov, String oldValue, String newValue) {
                System.out.println("newValue:" + newValue);
                System.out.println("codigoGerado:" + codigoGerado);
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

        // The owner row appears only outside the user form, where the owner is not already fixed
        // by the enclosing user.
        if (!isAddUsuario) {
            Label lblUsuario = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_NOME_PROPRIETARIO") + ": *");
            paneLinha1.add(lblUsuario, 0, 1);
            paneLinha1.add(cBoxUsuarios, 0, 2);
        }
        paneBlocoLinha1.add(paneLinha1, 1, 0);
        // numeroLinha advances once per block, placing the first block, marca/modelo and cor/placa
        // on rows 0, 1 and 2.
        paneInfo.add(paneBlocoLinha1, 0, numeroLinha++);

        GridPane paneLinha2 = new GridPane();
        paneLinha2.setHgap(5);
        paneLinha2.setVgap(5);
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

        GridPane paneLinha3 = new GridPane();
        paneLinha3.setHgap(5);
        paneLinha3.setVgap(5);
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

        // The field grid goes below the header in the inherited form, on the next form row.
        paneFormulario.add(paneInfo, 0, linhaFormulario++);

        // Fills the fields from the stored vehicle before the change listeners below are attached,
        // so loading the existing values does not mark the information as changed.
        atualizaDados();

        if (!isEdicao) {
            // A new keychain starts with saving disabled until a code is accepted.
            btnSalvar.setDisable(true);
        }

        // In the user form, each vehicle field marks the global information as changed when its
        // text changes. If the keychain has a vehicle, the text must also differ from that
        // vehicle's stored value, so typing the stored value back adds no new flag.
        if (isAddUsuario) {
            txtMarca.textProperty().addListener(new javafx.beans.value.ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    if (!newValue.equals(oldValue)) {
                        if (chaveiro.getVeiculo() != null) {
                            if (!newValue.equals(chaveiro.getVeiculo().getMarca())) {
                                ObjetosGlobais.setInformacaoAlterada(true);
                            }
                        } else if (!newValue.isEmpty() || !newValue.equals("") || newValue != "") {
                            ObjetosGlobais.setInformacaoAlterada(true);
                        }
                    }
                }
            });

            txtModelo.textProperty().addListener(new javafx.beans.value.ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    if (!newValue.equals(oldValue)) {
                        if (chaveiro.getVeiculo() != null) {
                            if (!newValue.equals(chaveiro.getVeiculo().getModelo())) {
                                ObjetosGlobais.setInformacaoAlterada(true);
                            }
                        } else if (!newValue.isEmpty() || !newValue.equals("") || newValue != "") {
                            ObjetosGlobais.setInformacaoAlterada(true);
                        }
                    }
                }
            });

            txtPlaca.textProperty().addListener(new javafx.beans.value.ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    if (!newValue.equals(oldValue)) {
                        if (chaveiro.getVeiculo() != null) {
                            if (!newValue.equals(chaveiro.getVeiculo().getPlaca())) {
                                ObjetosGlobais.setInformacaoAlterada(true);
                            }
                        } else if (!newValue.isEmpty() || !newValue.equals("") || newValue != "") {
                            ObjetosGlobais.setInformacaoAlterada(true);
                        }
                    }
                }
            });

            txtCor.textProperty().addListener(new javafx.beans.value.ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    if (!newValue.equals(oldValue)) {
                        if (chaveiro.getVeiculo() != null) {
                            if (!newValue.equals(chaveiro.getVeiculo().getCor())) {
                                ObjetosGlobais.setInformacaoAlterada(true);
                            }
                        } else if (!newValue.isEmpty() || !newValue.equals("") || newValue != "") {
                            ObjetosGlobais.setInformacaoAlterada(true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Reads a tag code in the background and applies the result on the FX thread. isMip and
     * dispositivo choose what the controller reads from. isMIPCadastrador routes the read through
     * the connection in conexao, which every result handler disconnects. The read dialog is set
     * before the thread starts and shown after it. Each outcome either accepts the code into
     * codigoGerado, the keychain and the label, or clears all three and shows an error.
     */
    private void acaoBotaoLerCodigo(boolean isMip, DispositivoEntity dispositivo, boolean isMIPCadastrador) {
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_LER_CHAVEIRO));

        Task<ChaveiroTAGEntity> task = new Task<ChaveiroTAGEntity>() {
            @Override
            protected ChaveiroTAGEntity call() throws Exception {
                // In the test version no device is used: after a 5000 ms pause the controller
                // generates a code.
                if (!ObjetosGlobais.isVersaoTeste()) {
                    // The cadastrador read also passes the connection opened beforehand by
                    // acaoBotaoLerMIPCadastrador.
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
                ChaveiroTAGEntity retorno = task.getValue();
                // The cadastrador connection is closed first, whatever the result.
                if (isMIPCadastrador) {
                    conexao.desconectar();
                }

                // A result of 10, or of 2 with a non-null nonzero code, is handled as a read. The
                // cancel flags are reset in every branch of this handler. A result of 10 alone
                // does not guarantee a code, so a null code is still rejected next.
                if ((retorno != null && retorno.getRetorno() == 10) || (retorno != null && retorno.getRetorno() == 2 && retorno.getCodigo() != null && retorno.getCodigo() != 0)) {
                    System.out.println("Leu a Tag com sucesso");
                    ObjetosGlobais.setCancelarOperacao(false);
                    ObjetosGlobais.getConexao().setComandoCancelado(false);
                    if (retorno.getCodigo() == null) {
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                        codigoGerado = null;
                        chaveiro.setCodigo(codigoGerado);
                        labelCodigo.setText("");
                    } else if (!buscarPeloCodigo(retorno.getCodigo())) {
                        System.out.println("Não tem TAG Cadastrada. Tag NoVa");
                        if (!isMIPCadastrador) {
                            // Outside the cadastrador path, the controller's
                            // apagarChaveiroPeloCodigo runs before the stored lookup below, so
                            // that lookup sees the state after the call.
                            if (getController().apagarChaveiroPeloCodigo(retorno.getCodigo())) {
                                System.out.println("Apagando a tag do SGA pois ela nao está no MIP..");
                            }
                        }

                        /* Procura se está cadastrado no SGA */
                        if (!getController().buscarChaveiroPeloCodigo(retorno.getCodigo())) {
                            // Accepted: the modal closes and codigoGerado is set before the label,
                            // so the listener enables saving.
                            ObjetosGlobais.fecharModalDialog();
                            codigoGerado = retorno.getCodigo();
                            chaveiro.setCodigo(codigoGerado);
                            labelCodigo.setText(StringsSistema.getString("PELRETRA_CODIGO") + ":* " + retorno.getCodigo());
                        } else {
                            // The code is already stored, so it is cleared and reported as an
                            // existing keychain.
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_CHAVEIRO_EXISTENTE"))).mostrarDialog();
                            codigoGerado = null;
                            chaveiro.setCodigo(codigoGerado);
                            labelCodigo.setText("");
                        }
                    } else {
                        System.out.println("TAG Já Cadastrada.");
                        // The code is already in the user's list, so it is cleared and reported as
                        // an existing keychain.
                        codigoGerado = null;
                        chaveiro.setCodigo(codigoGerado);
                        labelCodigo.setText("");
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_CHAVEIRO_EXISTENTE"))).mostrarDialog();
                    }
                } else if (retorno != null && retorno.getRetorno() == 14) {
                    // A result of 14 gets the same existing-keychain message as a duplicate.
                    ObjetosGlobais.setCancelarOperacao(false);
                    ObjetosGlobais.getConexao().setComandoCancelado(false);
                    System.out.println("Leu a Tag com Identificador Recusado");
                    codigoGerado = null;
                    chaveiro.setCodigo(codigoGerado);
                    labelCodigo.setText("");
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_CHAVEIRO_EXISTENTE"))).mostrarDialog();
                } else if (retorno != null && retorno.getRetorno() == 133) {
                    // A result of 133 clears the code and shows the cancel confirmation message.
                    codigoGerado = null;
                    chaveiro.setCodigo(codigoGerado);
                    labelCodigo.setText("");
                    ObjetosGlobais.setCancelarOperacao(false);
                    ObjetosGlobais.getConexao().setComandoCancelado(false);
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO"))).mostrarDialog();
                } else {
                    // Any other result, including a null one, clears the code and shows a generic
                    // error.
                    ObjetosGlobais.setCancelarOperacao(false);
                    ObjetosGlobais.getConexao().setComandoCancelado(false);
                    codigoGerado = null;
                    chaveiro.setCodigo(codigoGerado);
                    labelCodigo.setText("");
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
            }
        });

        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                // Cancellation and failure print the exception, close any cadastrador connection
                // and clear the code the same way.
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

        // The task runs on its own thread. ObjetosGlobais.mostrarDialog shows the read dialog set
        // at the start.
        Thread th = new Thread(task);
        th.start();
        ObjetosGlobais.mostrarDialog();
    }

    /**
     * Delegates the photo pick to the component; the image listener in the constructor handles the
     * resulting change.
     */
    private void acaoAdicionarFoto() {
        ivFotoVeiculo.iniciaComponente();
    }

    /**
     * Opens the typing dialog. On OK the text is parsed in the chosen base and accepted only if
     * the code is neither in the user's list nor stored. For example, "1A" in hexadecimal and "26"
     * in decimal both give 26. Parsing goes through long and keeps the low 32 bits, so hexadecimal
     * "FFFFFFFF" becomes -1. That passes the nonzero check but can never match in
     * buscarPeloCodigo, which only matches positive codes.
     */
    private void acaoBotaoDigitarCodigo() {
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_DIGITAR_CODIGO) {
            @Override
            protected void acaoBotaoOk() {
                String numeroDigitado = getCodigo().getText();
                String tipoCodigo = ((RadioButton) getTipoCodigo().getSelectedToggle()).getText();
                Integer numeroDigitadoInt = 0;
                // Blank text clears the code. Otherwise the base is taken from the selected radio
                // button's text.
                if (numeroDigitado.trim().length() > 0) {
                    try {
                    if (tipoCodigo.equals(StringsSistema.getString("PELRETRA_HEXADECIMAL"))) {
                        Long numberCodeLong = Long.parseLong(numeroDigitado.trim(), 16);
                        numeroDigitadoInt = numberCodeLong.intValue();
                    } else if (tipoCodigo.equals(StringsSistema.getString("PELRETRA_DECIMAL"))) {
                        Long numberCodeLong = Long.parseLong(numeroDigitado.trim());
                        numeroDigitadoInt = numberCodeLong.intValue();
                    } else {
                        // A selection matching neither base clears the code and leaves
                        // numeroDigitadoInt at 0.
                        codigoGerado = null;
                        chaveiro.setCodigo(codigoGerado);
                        labelCodigo.setText("");
                    }
                    } catch (NumberFormatException e) {
                        // Text that is not valid for the selected base clears the code.
                        numeroDigitadoInt = 0;
                        codigoGerado = null;
                        chaveiro.setCodigo(codigoGerado);
                        labelCodigo.setText("");
                    }

                    // A value of 0 skips the checks. After a failed parse or an unknown base the
                    // code is already cleared. Text that parses to 0, such as "0", leaves the
                    // previous code and label unchanged.
                    if (numeroDigitadoInt != 0) {
                    if (!buscarPeloCodigo(numeroDigitadoInt)) {
                        if (!getController().buscarChaveiroPeloCodigo(numeroDigitadoInt)) {
                            // Accepted: codigoGerado is set before the label text, so the listener
                            // enables saving.
                            codigoGerado = numeroDigitadoInt;
                            chaveiro.setCodigo(codigoGerado);
                            labelCodigo.setText(StringsSistema.getString("PELRETRA_CODIGO") + ": " + numeroDigitadoInt);
                        } else {
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_CHAVEIRO_EXISTENTE"))).mostrarDialog();
                            codigoGerado = null;
                            chaveiro.setCodigo(codigoGerado);
                            labelCodigo.setText("");
                        }
                    } else {
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_CHAVEIRO_EXISTENTE"))).mostrarDialog();
                        codigoGerado = null;
                        chaveiro.setCodigo(codigoGerado);
                        labelCodigo.setText("");
                    }}
                } else {
                    labelCodigo.setText("");
                    codigoGerado = null;
                    chaveiro.setCodigo(codigoGerado);
                }

                // Runs in every path, after the code state is settled.
                super.acaoBotaoOk();
            }
        }).mostrarDialog();
    }

    /**
     * Saves only after the controller's validar passes. In the user form nothing is stored here:
     * the keychain is confirmed, rebuilt and put into the user's in-memory list, and the data pane
     * takes this pane's slot back. Standalone, the keychain is rebuilt the same way with the
     * selected owner and handed to the controller's salvar, whose flag chooses the result dialog.
     */
    @Override
    protected void opcaoSalvar() {
        if (getController().validar()) {
            if (isAddUsuario) {
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO,
                        StringsSistema.getString("PELRETRA_MENSAGEM_CONFIRMACAO_PADRAO"), StringsSistema.getString("PELRETRA_MENSAGEM_REALIZAR_USUARIO")) {
                    @Override
                    protected void acaoBotaoOk() {
                        super.acaoBotaoOk();
                        // The changed flag is cleared on confirmation, whether or not the task
                        // later succeeds.
                        ObjetosGlobais.setInformacaoAlterada(false);
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE, StringsSistema.getString("PELRETRA_AGUARDE")));
                        final Task<Boolean> task = new Task<Boolean>() {
                            @Override
                            protected Boolean call() throws Exception {
                                // Only an edit marks the keychain as edited. That happens when it
                                // had no vehicle, when any vehicle field differs from its text, or
                                // when the photo changed as below. A new keychain keeps its
                                // edition flag as it was.
                                if (isEdicao) {
                                    if ((chaveiro.getVeiculo() == null) || (chaveiro.getVeiculo() != null && (!chaveiro.getVeiculo().getCor().equals(txtCor.getText())
                                            || !chaveiro.getVeiculo().getModelo().equals(txtModelo.getText())
                                            || !chaveiro.getVeiculo().getPlaca().equals(txtPlaca.getText())
                                            || !chaveiro.getVeiculo().getMarca().equals(txtMarca.getText())))) {
                                        chaveiro.setEdicao(true);
                                    }

                                    // A photo counts as changed when it was added or removed. When
                                    // both exist, it counts when the status differs or the byte
                                    // arrays are different objects, because != compares
                                    // references, not content.
                                    if (chaveiro.getFoto() == null && ivFotoVeiculo.getFoto() != null
                                            || chaveiro.getFoto() != null && ivFotoVeiculo.getFoto() == null
                                            || chaveiro.getFoto() != null && ivFotoVeiculo.getFoto() != null && (chaveiro.getFoto().getStatus() != ivFotoVeiculo.getFoto().getStatus()
                                            || chaveiro.getFoto().getFoto() != ivFotoVeiculo.getFoto().getFoto())) {
                                        chaveiro.setEdicao(true);
                                    }
                                }

                                // In both the new and edit cases, the vehicle is replaced by a new
                                // one built from the fields and the status is set to ATIVO.
                                VeiculoEntity veiculo = new VeiculoEntity();
                                veiculo.setCor(txtCor.getText());
                                veiculo.setModelo(txtModelo.getText());
                                veiculo.setPlaca(txtPlaca.getText());
                                veiculo.setMarca(txtMarca.getText());
                                chaveiro.setVeiculo(veiculo);
                                chaveiro.setStatus(StatusSistema.ATIVO);

                                // A photo is kept only when it has at least one byte; otherwise
                                // the keychain's photo is cleared.
                                if (ivFotoVeiculo.getFoto() != null
                                        && ivFotoVeiculo.getFoto().getFoto() != null
                                        && ivFotoVeiculo.getFoto().getFoto().length > 0) {
                                    chaveiro.setFoto(ivFotoVeiculo.getFoto());
                                } else {
                                    chaveiro.setFoto(null);
                                }

                                /* Atualiza a lista de chaveiros do usuário */
                                if (isEdicao) {
                                    // An edit replaces the matching entry in the user's list and
                                    // returns false when none matches. A new keychain is appended.
                                    return atualizaChaveiros();
                                } else {
                                    usuario.getChaveiros().add(chaveiro);
                                    return true;
                                }
                            }
                        };

                        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                            @Override
                            public void handle(WorkerStateEvent event) {
                                // Whether the result is success or error, OK puts a data pane for
                                // the user back in the same slot; only the dialog differs.
                                if (task.getValue()) {
                                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO) {
                                        @Override
                                        protected void acaoBotaoOk() {
                                            super.acaoBotaoOk();
                                            // remove takes a position in the children list, while
                                            // add takes a grid row. This pane must therefore sit
                                            // at position indiceGrid of the children for the swap
                                            // to replace it.
                                            paneFormularioUsuario.getChildren().remove(indiceGrid);
                                            paneFormularioUsuario.add(new ChaveiroTAGPaneDados(usuario, false, paneFormularioUsuario, indiceGrid, botoesUsuario), 0, indiceGrid);
                                        }
                                    }).mostrarDialog();
                                } else {
                                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO) {
                                        @Override
                                        protected void acaoBotaoOk() {
                                            super.acaoBotaoOk();
                                            paneFormularioUsuario.getChildren().remove(indiceGrid);
                                            paneFormularioUsuario.add(new ChaveiroTAGPaneDados(usuario, false, paneFormularioUsuario, indiceGrid, botoesUsuario), 0, indiceGrid);
                                        }
                                    }).mostrarDialog();
                                }
                            }
                        });

                        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
                            @Override
                            public void handle(WorkerStateEvent event) {
                                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO) {
                                    @Override
                                    protected void acaoBotaoOk() {
                                        super.acaoBotaoOk();
                                        paneFormularioUsuario.getChildren().remove(indiceGrid);
                                        paneFormularioUsuario.add(new ChaveiroTAGPaneDados(usuario, false, paneFormularioUsuario, indiceGrid, botoesUsuario), 0, indiceGrid);
                                    }
                                }).mostrarDialog();
                            }
                        });

                        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
                            @Override
                            public void handle(WorkerStateEvent event) {
                                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO) {
                                    @Override
                                    protected void acaoBotaoOk() {
                                        super.acaoBotaoOk();
                                        paneFormularioUsuario.getChildren().remove(indiceGrid);
                                        paneFormularioUsuario.add(new ChaveiroTAGPaneDados(usuario, false, paneFormularioUsuario, indiceGrid, botoesUsuario), 0, indiceGrid);
                                    }
                                }).mostrarDialog();
                            }
                        });

                        Thread th = new Thread(task);
                        th.start();
                        ObjetosGlobais.mostrarDialog();
                    }
                }).mostrarDialog();
            } else {
                // Standalone save: the changed flag is cleared and a wait dialog is set before the
                // background save.
                ObjetosGlobais.setInformacaoAlterada(false);
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
                Task<Integer> task = new Task<Integer>() {
                    @Override
                    protected Integer call() throws Exception {
                        VeiculoEntity veiculo = new VeiculoEntity();
                        veiculo.setCor(txtCor.getText());
                        veiculo.setModelo(txtModelo.getText());
                        veiculo.setPlaca(txtPlaca.getText());
                        veiculo.setMarca(txtMarca.getText());
                        chaveiro.setVeiculo(veiculo);

                        if (ivFotoVeiculo.getFoto() != null
                                && ivFotoVeiculo.getFoto().getFoto() != null
                                && ivFotoVeiculo.getFoto().getFoto().length > 0) {
                            chaveiro.setFoto(ivFotoVeiculo.getFoto());
                        } else {
                            chaveiro.setFoto(null);
                        }

                        chaveiro.setStatus(StatusSistema.ATIVO);
                        // The owner is taken from the combo, which holds only the keychain's own
                        // user when editing.
                        chaveiro.setUsuario((UsuarioEntity) cBoxUsuarios.getSelectionModel().getSelectedItem());
                        return getController().salvar(chaveiro);
                    }
                };
                task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent event) {
                        int flag = task.getValue();
                        // A flag of 10 shows success, 133 shows the cancel confirmation message,
                        // and anything else shows a generic error. Every path, including cancel
                        // and failure, returns to the keychain list after OK.
                        if (flag == 10) {
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO) {
                                @Override
                                protected void acaoBotaoOk() {
                                    super.acaoBotaoOk();
                                    ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new ChaveiroTAGPaneDados());
                                }
                            }).mostrarDialog();
                        } else if (flag == 133) {
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO")) {
                                @Override
                                protected void acaoBotaoOk() {
                                    super.acaoBotaoOk();
                                    ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new ChaveiroTAGPaneDados());
                                }
                            }).mostrarDialog();
                        } else {
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO) {
                                @Override
                                protected void acaoBotaoOk() {
                                    super.acaoBotaoOk();
                                    ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new ChaveiroTAGPaneDados());
                                }
                            }).mostrarDialog();
                        }
                    }
                });
                task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent event) {
                        event.getSource().getException().printStackTrace();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO) {
                            @Override
                            protected void acaoBotaoOk() {
                                super.acaoBotaoOk();
                                ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new ChaveiroTAGPaneDados());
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
                                ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new ChaveiroTAGPaneDados());
                            }
                        }).mostrarDialog();
                    }
                });
                Thread th = new Thread(task);
                th.start();
                ObjetosGlobais.mostrarDialog();
            }
        }
    }

    /**
     * Discards the form. In the user form the flag is cleared and the data pane goes back into
     * this pane's slot; standalone, the keychain list is shown.
     */
    @Override
    protected void opcaoCancelar() {
        if (isAddUsuario) {
            ObjetosGlobais.setInformacaoAlterada(false);
            paneFormularioUsuario.getChildren().remove(indiceGrid);
            paneFormularioUsuario.add(new ChaveiroTAGPaneDados(usuario, false, paneFormularioUsuario, indiceGrid, botoesUsuario), 0, indiceGrid);
        } else {
            ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new ChaveiroTAGPaneDados());
        }
    }

    /**
     * The title depends on isEdicao, so it is correct only after verificaEdicao has run.
     */
    @Override
    protected String getTitulo() {
        return (isEdicao ? StringsSistema.getString("PELRETRA_EDITAR") : StringsSistema.getString("PELRETRA_NOVO")) + " " + StringsSistema.getString("PELRETRA_CHAVEIRO");
    }

    @Override
    protected String getDescricao() {
        // The user form and the standalone screen use different descriptions for new and edited
        // keychains.
        if (isAddUsuario) {
            return isEdicao ? StringsSistema.getString("PELRETRA_CHAVEIRO_USUARIO_DESCRICAO_EDITAR") : StringsSistema.getString("PELRETRA_CHAVEIRO_USUARIO_DESCRICAO_NOVO");
        }
        return isEdicao ? StringsSistema.getString("PELRETRA_CHAVEIRO_DESCRICAO_EDITAR") : StringsSistema.getString("PELRETRA_CHAVEIRO_DESCRICAO_NOVO");
    }

    @Override
    protected String getBreadCrumb() {
        // The breadcrumb is empty inside the user form.
        return isAddUsuario ? "" : (StringsSistema.getString("PELRETRA_CADASTROS") + " > " + StringsSistema.getString("PELRETRA_CHAVEIROS") + " > " + (isEdicao ? StringsSistema.getString("PELRETRA_EDITAR") : StringsSistema.getString("PELRETRA_NOVO")));
    }

    /**
     * Adds the header on the next form row. It is called from the constructor after
     * verificaEdicao, so the edit mode is already known.
     */
    @Override
    protected void criarPaneCabecalho() {
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), true);
        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }

    /**
     * Resolves the mode and prepares data for the layout. In the user form, a keychain with a
     * nonzero code is an edit. It is reloaded only when it has a stored id and no pending edition,
     * so changes kept in the user's list are not overwritten; otherwise the device combo is
     * loaded. Standalone, a positive id means an edit reloaded from the controller, and anything
     * else is new, with devices and all users loaded.
     */
    @Override
    protected void verificaEdicao(ChaveiroTAGEntity dado) {
        chaveiro = dado;
        if (isAddUsuario) {
            // In the user form the keychain is tied to the form's user before the checks. This
            // dereferences dado, so it must not be null here.
            chaveiro.setUsuario(usuario);
        }

        if (chaveiro != null && isAddUsuario) {
            if (chaveiro.getCodigo() != null && chaveiro.getCodigo() != 0) {
                isEdicao = true;
                /* Busca dados do chaveiro */
                if (chaveiro.getId() != null && chaveiro.getId() > 0 && !chaveiro.isEdicao()) {
                    chaveiro = getController().buscarDadosChaveiro(chaveiro);
                }
            } else {
                dispositivosLeitura = getDispositivoController().buscarDispositivosLerRecurso();
                cBoxDispositivos = ComponentesFactory.criarComboBox();
                cBoxDispositivos.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_DISPOSITIVO_LEITURA_TOOLTIP") + " " + StringsSistema.getString("PELRETRA_DO_CHAVEIRO_TOOLTIP")));
                cBoxDispositivos.setItems(FXCollections.observableArrayList(dispositivosLeitura));
                // The first device is selected by default, so a read without another choice takes
                // the isMip path.
                cBoxDispositivos.getSelectionModel().selectFirst();
            }
            usuarios = new ArrayList<>();
            // In both the edit and user-form cases, the only owner offered is the keychain's own
            // user.
            usuarios.add(0, (UsuarioEntity) chaveiro.getUsuario());

        } else if (chaveiro != null && chaveiro.getId() != null && chaveiro.getId() > 0) {
            isEdicao = true;
            /* Busca dados do chaveiro */
            chaveiro = getController().buscarDadosChaveiro(chaveiro);
            usuarios = new ArrayList<>();
            usuarios.add(0, (UsuarioEntity) chaveiro.getUsuario());
        } else {
            dispositivosLeitura = getDispositivoController().buscarDispositivosLerRecurso();
            cBoxDispositivos = ComponentesFactory.criarComboBox();
            cBoxDispositivos.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_DISPOSITIVO_LEITURA_TOOLTIP") + " " + StringsSistema.getString("PELRETRA_DO_CHAVEIRO_TOOLTIP")));
            cBoxDispositivos.setItems(FXCollections.observableArrayList(dispositivosLeitura));
            cBoxDispositivos.getSelectionModel().selectFirst();
            usuarios = getUsuarioController().buscarUsuarios();
        }

        // The owner combo is built in every case, with autocomplete and the first item selected;
        // atualizaDados later selects the keychain's own user when editing.
        cBoxUsuarios = ComponentesFactory.criarComboBox();
        cBoxUsuarios.getItems().addAll(usuarios);
        cBoxUsuarios.getSelectionModel().selectFirst();
        cBoxUsuarios.habilitaAutoComplete();
        cBoxUsuarios.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_NOME_PROPRIETARIO_TOOLTIP")));
    }

    /**
     * Replaces the matching entry in the user's keychain list with chaveiro, matching by id when
     * the entry has one and by code otherwise. For example, with entries A (id 5) and B (no id,
     * code 77), a keychain with id 5 replaces A, and one with no id and code 77 replaces B. If an
     * entry with neither id nor code is reached first, chaveiro is appended instead. With no match
     * at all, the list is unchanged and false is returned.
     */
    private boolean atualizaChaveiros() {
        boolean retorno = false;
        if (usuario.getChaveiros().size() > 0) {
            for (ChaveiroTAGEntity chav : usuario.getChaveiros()) {
                if (chav.getId() != null) {
                    if (chav.getId().equals(chaveiro.getId())) {
                        usuario.getChaveiros().set(usuario.getChaveiros().indexOf(chav), chaveiro);
                        retorno = true;
                        // Leaving right after set or add keeps the for-each from continuing over
                        // the list it just changed.
                        break;
                    }
                } else if (chav.getCodigo() != null) {
                    if (chav.getCodigo().equals(chaveiro.getCodigo())) {
                        usuario.getChaveiros().set(usuario.getChaveiros().indexOf(chav), chaveiro);
                        retorno = true;
                        break;
                    }
                } else {
                    usuario.getChaveiros().add(chaveiro);
                    retorno = true;
                    break;
                }
            }

        } else {
            // An empty list simply receives the keychain.
            usuario.getChaveiros().add(chaveiro);
            retorno = true;
        }
        return retorno;
    }

    /**
     * When editing, fills the owner and vehicle fields from the stored keychain; a keychain
     * without a vehicle leaves the fields empty. The owner combo stays enabled only for a new
     * standalone keychain.
     */
    private void atualizaDados() {
        if (isEdicao) {
            this.cBoxUsuarios.getSelectionModel().select(chaveiro.getUsuario());
            if (chaveiro.getVeiculo() != null) {
                this.txtCor.setText(chaveiro.getVeiculo().getCor());
                this.txtMarca.setText(chaveiro.getVeiculo().getMarca());
                this.txtModelo.setText(chaveiro.getVeiculo().getModelo());
                this.txtPlaca.setText(chaveiro.getVeiculo().getPlaca());
            }
        }
        this.cBoxUsuarios.setDisable(isEdicao || isAddUsuario);
    }

    public boolean isAddUsuario() {
        return isAddUsuario;
    }

    /**
     * Returns the owner combo.
     */
    public ComboBox getNome() {
        return cBoxUsuarios;
    }

    public Label getLabelCodigo() {
        return labelCodigo;
    }

    /**
     * Setting the text goes through the label listener, so it enables or disables saving like any
     * other change.
     */
    public void setLabelCodigo(String texto) {
        this.labelCodigo.setText(texto);
    }

    /**
     * Null when editing, since the combo is created only for new keychains.
     */
    public ComboBox getDispositivos() {
        return cBoxDispositivos;
    }

    public ChaveiroTAGEntity getChaveiro() {
        return chaveiro;
    }

    /**
     * Returns true when a positive code already belongs to one of the user's in-memory keychains.
     * Returns false with no user, no list, an empty list, or a code of 0 or less.
     */
    private boolean buscarPeloCodigo(int numeroDigitadoInt) {
        if (this.usuario != null) {
            if (this.usuario.getChaveiros() != null) {
                if (this.usuario.getChaveiros().size() > 0) {
                    for (ChaveiroTAGEntity chav : this.usuario.getChaveiros()) {
                        if (numeroDigitadoInt > 0 && numeroDigitadoInt == chav.getCodigo()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Controllers are created on first use and kept; this one is given this pane.
     */
    private ChaveiroTAGController getController() {
        if (chaveiroController == null) {
            chaveiroController = new ChaveiroTAGController(this);
        }
        return chaveiroController;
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
     * Binding replaces any earlier binding, so calling this on each image change keeps a single
     * binding to the box size.
     */
    private void redimensionar() {
        ivFotoVeiculo.fitWidthProperty().bind(paneFoto.widthProperty());
        ivFotoVeiculo.fitHeightProperty().bind(paneFoto.heightProperty());
    }

    /**
     * Opens a connection to the MIP of the selected device in the background. When it connects, it
     * goes on to acaoBotaoLerCodigo with isMIPCadastrador true, which uses and later disconnects
     * the same conexao field. Every other result reaching the success handler disconnects here and
     * shows a connection or authentication error.
     */
    private void acaoBotaoLerMIPCadastrador(final DispositivoEntity dispositivo) {
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
        Task<ConexaoEntity> task = new Task<ConexaoEntity>() {
            @Override
            protected ConexaoEntity call() throws Exception {
                // Without a condominium there is nothing to connect to, so any earlier connection
                // is closed and a fresh one carries result 136.
                if (dispositivo.getCondominio() != null) {
                    /* Monta a conexão com o MIP do dispositivo selecionado */
                    conexao = new ConexaoEntity();
                    conexao.setIp(dispositivo.getCondominio().getIp());
                    conexao.setPorta(dispositivo.getCondominio().getPorta());
                    conexao.setUsuarioLogado(dispositivo.getCondominio().getUsuarioLogado());
                    conexao.setCondominio(dispositivo.getCondominio());

                    // Connects only when the device's logged user has a non-empty login and a
                    // non-empty software password that parses to a number above 0; otherwise the
                    // result is 3. A password that is not a number makes parseInt throw, which
                    // ends in the failed handler.
                    if (conexao.getUsuarioLogado() != null
                            && (conexao.getUsuarioLogado() == null
                            || conexao.getUsuarioLogado().getLogin() != null && !conexao.getUsuarioLogado().getLogin().isEmpty()
                            && conexao.getUsuarioLogado().getSenhaSoftware() != null && !conexao.getUsuarioLogado().getSenhaSoftware().isEmpty()
                            && (conexao.getUsuarioLogado().getSenhaSoftware() == null || Integer.parseInt(conexao.getUsuarioLogado().getSenhaSoftware()) > 0))) {
                        // The returned connection replaces the field, so the handler below reads
                        // the same object the task returns.
                        conexao = getMipController().conectarMipLeitura(conexao);
                        return conexao;
                    }
                    conexao.setRetorno(3);
                } else {
                    if (conexao != null) {
                        conexao.desconectar();
                    }
                    conexao = new ConexaoEntity();
                    conexao.setRetorno(136);
                }
                return conexao;
            }
        };

        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                // Result 10 with an open connection proceeds to the read. Result 10 without a
                // connection, 15, DADOS_VAZIOS and any other result disconnect and show an error;
                // 15 gets the authentication message.
                switch (conexao.getRetorno()) {
                    case 10: {
                        System.out.println("ID:" + conexao.getCondominio().getId());
                        if (conexao.isConectado()) {
                            System.out.println("Conectado no MIP Cadastrador");
                            acaoBotaoLerCodigo(false, dispositivo, true);
                        } else {
                            conexao.desconectar();
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_ERRO_CONECTAR"))).mostrarDialog();
                        }
                        break;
                    }
                    case 15: {
                        conexao.desconectar();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_ERRO_ATUTENTICACAO_INVALIDA"))).mostrarDialog();
                        break;
                    }
                    case FlagEntity.DADOS_VAZIOS: {
                        conexao.desconectar();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_ERRO_CONECTAR"))).mostrarDialog();
                        break;
                    }
                    default: {
                        conexao.desconectar();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_ERRO_CONECTAR"))).mostrarDialog();
                        break;
                    }
                }
            }
        });
        // Cancellation and failure print the exception and show a connection error.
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

        // As with the read, the wait dialog set at the start is shown after the thread starts.
        Thread th = new Thread(task);
        th.start();
        ObjetosGlobais.mostrarDialog();
    }

    /**
     * Created on first use and kept for later connections.
     */
    private MipController getMipController() {
        if (mipController == null) {
            mipController = new MipController();
        }
        return mipController;
    }    
}
