/*
 * Builds and drives a JavaFX modal whose layout is picked by a TipoModalEnum value. The full
 * constructor stores the texts and data, then criarModal hands off to one builder, which usually
 * clears state, sizes the window, adds a header, stacks rows into a one-column grid and ends with
 * a button bar. Buttons, Enter, Escape and the header close label all lead to acaoBotaoOk or
 * acaoBotaoCancelar. These close the window or, for reading, sync and report modals, raise
 * cancellation flags in ObjetosGlobais. Background threads stream webcam frames and poll
 * ObjetosGlobais for progress, sharing volatile fields with the FX thread.
 */
package br.com.pelretra.mipethernet.view.uteis.componentes.dialogs;

import static br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.BaseDialog.TipoBotoes.*;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.CameraController;
import br.com.pelretra.mipethernet.entity.model.CameraEntity;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.sdk.model.BaseModel;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.uteis.ValidacaoTela;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteJFrameCamera;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;

import com.github.sarxos.webcam.Webcam;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.apache.commons.validator.routines.DomainValidator;
import org.apache.commons.validator.routines.InetAddressValidator;

/**
 * The fields dialog, paneDialog, paneBotoes, umaColuna and the btn* buttons are not declared here
 * and are inherited. Callers build the dialog, show it with mostrarDialog, and read the entered
 * widgets back through the getters once it closes.
 */
public class ModalDialog extends BaseDialog {

    /**
     * STATUS DA SINCRONIZAÇÃO.
     *
     */
    public enum StatusSincronizacao {

        /**
         * A progress task keeps looping only while the volatile status field holds EXECUTANDO, and
         * any other value ends it. CANCELADO and ERRO also skip the final jump to 100%, while
         * FINALIZADO gets it.
         */
        EXECUTANDO, CANCELADO, FINALIZADO, ERRO
    }

    /**
     * LISTA TIPOS DE SINCRONIZAÇÃO.
     *
     */
    public enum Sincronizacao {

        /**
         * Each constant name is appended to "PELRETRA_SINCRONIZACAO_" to find the message shown
         * for that step.
         */
        DISPOSITIVOS, CONFIGURACOES, USUARIOS, CHAVEIROS, CONTROLES, TEMPLATES, FACES, EVENTOS
    }
    // - VARIÁVEIS ----- ----- ----- ----- ----- ----- -----
    private volatile StatusSincronizacao status = StatusSincronizacao.EXECUTANDO;
    /**
     * Classpath resource paths that criarConteudoIcone passes to
     * ComponentesFactory.criarImageView, each shown in its own grid row above the message.
     */
    private static final String ICONE_SUCESSO = "/imagens/icone-sucesso.png";
    private static final String ICONE_ERRO = "/imagens/icone-erro.png";
    private static final String ICONE_TAG = "/imagens/icone-tag.png";
    private static final String ICONE_CONTROLE = "/imagens/icone-controle.png";
    /**
     * Also the fallback icon for device template reading when dado is null or its device type has
     * no case of its own.
     */
    private static final String ICONE_SS311 = "/imagens/icone-biometria-dispositivo.png";
    private static final String ICONE_SS3430 = "/imagens/icone-ss3430.png";
    private static final String ICONE_SS3420 = "/imagens/icone-ss3420.png";
    private static final String ICONE_XPEBIO = "/imagens/icone-xpebio.png";
    private static final String ICONE_SS3540BIO = "/imagens/icone-ss3540bio.png";
    private static final String ICONE_SS1530BIO = "/imagens/icone-ss1530bio.png";
    /**
     * Fallback icon for desk template reading whenever dado is null or its id differs from the one
     * reader id checked.
     */
    private static final String ICONE_LEITOR_ZK = "/imagens/icone-leitor-zk.png";
    private static final String ICONE_LEITOR_BR_MICRO = "/imagens/icone-leitor-br-micro.png";
    private static final String ICONE_FACE = "/imagens/icone-face.png";
    /**
     * Texts of the current layout. limparModal blanks all three, so a builder that calls it first
     * must take the values it needs as arguments.
     */
    private String titulo;
    private String mensagem;
    private String mensagemObservacao;
    /**
     * Kept so that alterarMensagem and the confirmation styling can reach the message label after
     * layout. criarConteudoMensagem sets it and limparModal nulls it.
     */
    private Label lblMensagem;
    private Label lblMensagemObservacao;
    /**
     * Root of the modal: the header goes on top, the content grid in the center and the buttons at
     * the bottom. criarModal creates it once and places it in the center of paneDialog.
     */
    private BorderPane paneModal;
    /**
     * Next free row in paneConteudoModal. Each criarConteudo* helper takes it and then increments
     * it, so the call order is the top-to-bottom order. For example, icon, title and message end
     * up in rows 0, 1 and 2.
     */
    private int posicaoConteudo = 0;
    private GridPane paneConteudoModal;
    /**
     * False until the first configurarModal call and true from then on. The value is handed to
     * ComponentesFactory.configurarModal on each call.
     */
    private boolean modalCriado = false;
    private TextField txtIp;
    private TextField txtPorta;
    private TextField txtLogin;
    /**
     * Holds no field of its own. setDados points it at the decimal or the hex field, whichever is
     * selected when OK or Enter is pressed, and getCodigo returns it.
     */
    private TextField txtCodigo;
    private TextField txtCodigoDecimal;
    private TextField txtCodigoHexa;
    private PasswordField pwdSenha;
    private Label lblConectarAutomatico;
    /**
     * Created with the instance so that criarModalDigitarCodigo can attach its radio buttons and
     * listener. setTipoCodigo can replace the reference.
     */
    private ToggleGroup opcoesCodigo = new ToggleGroup();
    private RadioButton opcaoDecimal;
    private RadioButton opcaoHexa;
    /**
     * Set once by the constructor. It chooses the OK label, which modals answer to Enter and
     * Escape, what OK and Cancel do, and where focus starts. The public criarModal* methods do not
     * change it, even though each sizes the window for its own type.
     */
    private TipoModalEnum tipoModal = TipoModalEnum.MODAL_AGUARDE;
    private ComboBox cBoxWebCam;
    /**
     * Filled from Webcam.getWebcams() when the webcam modal is built. The combo box offers these
     * devices.
     */
    private List<Webcam> listaWebCam;
    private ImageView imgWebCam;
    /**
     * Written by the camera-opening task and read by the streaming loop on another thread.
     * Replacing it makes an older loop, which compares it with the camera it captured, stop and
     * close that camera.
     */
    private volatile Webcam webCam;
    /**
     * Set on the FX thread by OK or Cancel in the webcam modal, and read by the streaming loop on
     * its background thread.
     */
    private volatile boolean stopCamera;
    /**
     * Frames are set here only on the FX thread through Platform.runLater. imgWebCam is bound to
     * it, so each new frame repaints the preview.
     */
    private ObjectProperty<Image> imageProperty = new SimpleObjectProperty<Image>();
    // - BARRA PROGRESSO
    private ProgressBar barraProgresso;
    /**
     * Shows the polling task's message, such as "25%", once criarTarefaBarraProgresso binds it.
     */
    private Label lblPorcentagem;
    /**
     * Current progress polling task. limparModal drops the reference without cancelling it, so an
     * unreferenced task stops only when status leaves EXECUTANDO.
     */
    private Task<Void> tarefa;
    // --- CÂMERA IP
    private List<CameraEntity> listaCameras;
    private ComboBox cBoxCamera;
    private ImageView imgCamera;
    /**
     * Created on first use by getCameraController.
     */
    private CameraController cameraController;
    /**
     * Options for the selection combo. It is stored as List<BaseModel> because T is bounded by
     * BaseModel. limparModal nulls it, but dado is left alone.
     */
    private List<BaseModel> dados;
    private List<String> listaOpcoes;
    private ComboBox cBoxOpcoes;
    /**
     * Single entity passed by the caller. The template builders cast it to DispositivoEntity to
     * choose an icon.
     */
    private BaseModel dado;

    /**
     * MODAL INFORMANDO O TIPO.
     *
     * @param node
     * @param tipoModal
     */
    public ModalDialog(Stage node, TipoModalEnum tipoModal) {
        // Uses the standard (isModalPadrao true) window with no message or observation, so the
        // builder falls back to its default texts.
        this(node, true, tipoModal, "", "");
    }

    /**
     * MODAL INFORMANDO SE É UM MODAL QUE PERMITE TRANSPARENCIA.
     *
     * @param node
     * @param isModalPadrao
     * @param tipoModal
     */
    public ModalDialog(Stage node, boolean isModalPadrao, TipoModalEnum tipoModal) {
        this(node, isModalPadrao, tipoModal, "", "");
    }

    /**
     * MODAL INFORMANDO UM DADO.
     *
     * @param <T>
     * @param node
     * @param tipoModal
     * @param dado
     */
    public <T extends BaseModel> ModalDialog(Stage node, TipoModalEnum tipoModal, T dado) {
        // Resolves to the six-argument generic constructor with a null list, so only dado reaches
        // the builder, as the template-reading modals expect.
        this(node, tipoModal, "", "", null, dado);
    }

    public <T extends BaseModel> ModalDialog(Stage node, TipoModalEnum tipoModal, List<T> dados) {
        // Resolves to the six-argument generic constructor with empty texts and no single entity.
        // It is meant for MODAL_SELECAO, whose combo is filled from this list.
        this(node, tipoModal, "", "", dados, null);
    }

    /**
     * MODAL INFORMANDO MENSAGEM PADRÃO (CASO VAZIO).
     *
     * @param node
     * @param tipoModal
     * @param mensagem
     */
    public ModalDialog(Stage node, TipoModalEnum tipoModal, String mensagem) {
        // The message may be empty, in which case the aguarde, sucesso and erro builders
        // substitute their default message key.
        this(node, true, tipoModal, mensagem, "");
    }

    /**
     * MODAL INFORMANDO MENSAGEM PADRÃO (CASO VAZIO) E PERMITE TRANSPARENCIA.
     *
     * @param node
     * @param isModalPadrao
     * @param tipoModal
     * @param mensagem
     */
    public ModalDialog(Stage node, boolean isModalPadrao, TipoModalEnum tipoModal, String mensagem) {
        this(node, isModalPadrao, tipoModal, mensagem, "");
    }

    /**
     * MODAL INFORMANDO MENSAGEM E MENSAGEM DE OBSERVAÇÃO.
     *
     * @param node
     * @param tipoModal
     * @param mensagem
     * @param mensagemObservacao
     */
    public ModalDialog(Stage node, TipoModalEnum tipoModal, String mensagem, String mensagemObservacao) {
        // The title is left empty here. The confirmation builders replace an empty title with the
        // default confirmation title.
        this(node, true, tipoModal, "", mensagem, mensagemObservacao, null, null);
    }

    /**
     * MODAL INFORMANDO MENSAGEM E MENSAGEM DE OBSERVAÇÃO E PERMITE
     * TRANSPARENCIA.
     *
     * @param node
     * @param isModalPadrao
     * @param tipoModal
     * @param mensagem
     * @param mensagemObservacao
     */
    public ModalDialog(Stage node, boolean isModalPadrao, TipoModalEnum tipoModal, String mensagem, String mensagemObservacao) {
        this(node, isModalPadrao, tipoModal, "", mensagem, mensagemObservacao, null, null);
    }

    /**
     * MODAL INFORMANDO TITULO, MENSAGEM E MENSAGEM DE OBSERVAÇÃO.
     *
     * @param node
     * @param isModalPadrao
     * @param tipoModal
     * @param titulo
     * @param mensagem
     * @param mensagemObservacao
     */
    public ModalDialog(Stage node, boolean isModalPadrao, TipoModalEnum tipoModal,
            String titulo, String mensagem, String mensagemObservacao) {
        this(node, isModalPadrao, tipoModal, titulo, mensagem, mensagemObservacao, null, null);
    }

    public <T extends BaseModel> ModalDialog(Stage node, TipoModalEnum tipoModal, String mensagem, List<T> dados) {
        // The observation is empty, so the selection modal uses the default tooltip text for its
        // combo.
        this(node, tipoModal, mensagem, "", dados, null);
    }

    public <T extends BaseModel> ModalDialog(Stage node, TipoModalEnum tipoModal,
            String mensagem, String mensagemObservacao, List<T> dados) {
        this(node, tipoModal, mensagem, mensagemObservacao, dados, null);
    }

    public <T extends BaseModel> ModalDialog(Stage node, boolean isModalPadrao, TipoModalEnum tipoModal,
            String mensagem, String mensagemObservacao, List<T> dados) {
        this(node, isModalPadrao, tipoModal, "", mensagem, mensagemObservacao, dados, null);
    }

    public <T extends BaseModel> ModalDialog(Stage node, TipoModalEnum tipoModal,
            String mensagem, String mensagemObservacao, List<T> dados, T dado) {
        this(node, true, tipoModal, "", mensagem, mensagemObservacao, dados, dado);
    }

    /**
     * MODAL INFORMANDO TITULO, MENSAGEM, MENSAGEM DE OBSERVAÇÃO E DADOS.
     *
     * @param <T>
     * @param node
     * @param isModalPadrao
     * @param tipoModal
     * @param titulo
     * @param mensagem
     * @param mensagemObservacao
     * @param dados
     * @param dado
     */
    public <T extends BaseModel> ModalDialog(Stage node, boolean isModalPadrao, TipoModalEnum tipoModal,
            String titulo, String mensagem, String mensagemObservacao, List<T> dados, T dado) {
        // The BaseDialog constructor must run first because it provides dialog and paneDialog. The
        // fields must then be assigned before criarModal, because some builders read mensagem,
        // dados and dado straight from the fields instead of from arguments.
        super(node, isModalPadrao);
        this.titulo = titulo;
        this.mensagem = mensagem;
        this.mensagemObservacao = mensagemObservacao;
        this.tipoModal = tipoModal;
        this.dados = (List<BaseModel>) dados;
        this.dado = dado;
        // Builds the layout at once, so a later call to one of the public criarModal* methods
        // rebuilds paneModal in place on the same window.
        criarModal(tipoModal);
    }

    /**
     * CRIA UM MODAL BASEADO NO TIPO DO MODAL.
     *
     * @param tipoModal
     */
    private void criarModal(TipoModalEnum tipoModal) {
        paneModal = new BorderPane();
        // Each case maps one type to one builder. A type with no case here leaves paneModal empty
        // apart from what a later public builder call adds.
        switch (tipoModal) {
            case MODAL_AGUARDE:
                criarModalAguarde(mensagem);
                break;
            case MODAL_SUCESSO:
                criarModalSucesso(mensagem);
                break;
            case MODAL_ERRO:
                criarModalErro(mensagem);
                break;
            case MODAL_LER_CHAVEIRO:
                criarModalLerChaveiro();
                break;
            case MODAL_LER_CONTROLE:
                criarModalLerControle();
                break;
            case MODAL_LER_TEMPLATE:
                criarModalLerTemplateDispositivo();
                break;
            case MODAL_LER_MESA:
                criarModalLerTemplateMesa();
                break;
            case MODAL_CONFIRMACAO:
                criarModalConfirmacao(titulo, mensagem, mensagemObservacao);
                break;
            case MODAL_NOVA_CONEXAO:
                criarModalNovaConexao();
                break;
            case MODAL_DIGITAR_CODIGO:
                criarModalDigitarCodigo();
                break;
            case MODAL_OPCOES_FOTO:
                criarModalOpcoesFoto();
                break;
            case MODAL_WEBCAM:
                criarModalOpcoesWebcam();
                break;
            case MODAL_RELATORIO:
                criarModalOpcoesRelatorio();
                break;
            case MODAL_SINCRONISMO:
                criarModalSincronismo();
                break;
            // The camera builder closes this window straight away and opens a separate frame, so
            // nothing is shown in this modal for that type.
            case MODAL_CAMERA:
                criarModalOpcoesCamera();
                break;
            case MODAL_SELECAO:
                criarModalSelecao();
                break;
            case MODAL_LER_FACE:
                criarModalLerFace();
                break;
            case MODAL_DESCONEXAO_FORCADA:
                criarModalDesconexaoForcada();
                break;
            case MODAL_CONFIRMACAO_ICONE:
                criarModalConfirmacaoComIcone(titulo, mensagem, mensagemObservacao);
                break;
            case MODAL_SGA_CLIENTE:
                criarModalSGACliente();
                break;
        }
        // paneModal is attached after the builder has filled it. Later public builder calls reuse
        // the same paneModal, so the attachment stays valid.
        paneDialog.setCenter(paneModal);
    }

    /**
     * CRIA O PANE DE FECHAMENTO DO MODAL.
     *
     * @param addBotao
     */
    private void criarPaneFechar(boolean addBotao) {
        // Header without a title. A true flag adds the close label, and false leaves a blank
        // header that the user cannot use to dismiss the modal.
        criarPaneFechar(addBotao, false);
    }

    private void criarPaneFechar(boolean addBotao, boolean addTitulo) {
        HBox paneCabecalho = new HBox();
        // Success and error layouts add no button bar, so their Enter, Escape and click-to-close
        // handlers are installed here instead of in criarConteudoBotoes.
        if (tipoModal == TipoModalEnum.MODAL_ERRO || tipoModal == TipoModalEnum.MODAL_SUCESSO) {
            criarListenerTeclado();
        }
        if (addBotao) {
            Label labelFechar = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_OPCAO_FECHAR_X"));
            if (addTitulo) {
                Label labelTitulo = ComponentesFactory.criarCampoLabel(titulo);
                labelTitulo.getStyleClass().add(ComponentesFactory.Estilo.MODAL_FECHAR_TITULO.getClasse());
                // Two regions that each grow to fill free space sit on either side of the title.
                // This centers the title and pushes the close label to the right edge.
                Region region1 = new Region();
                HBox.setHgrow(region1, Priority.ALWAYS);
                Region region2 = new Region();
                HBox.setHgrow(region2, Priority.ALWAYS);
                paneCabecalho.getChildren().addAll(region1, labelTitulo, region2, labelFechar);
                paneCabecalho.getStyleClass().add(ComponentesFactory.Estilo.MODAL_FECHAR.getClasse());
            } else {
                paneCabecalho.getChildren().add(labelFechar);
                paneCabecalho.getStyleClass().add(ComponentesFactory.Estilo.MODAL_FECHAR.getClasse());

            }

            labelFechar.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    // Closing a success modal counts as OK. Every other type counts as Cancel, so
                    // closing a sync, report or tag-reading modal also raises the cancellation
                    // flags.
                    if (tipoModal == TipoModalEnum.MODAL_SUCESSO) {
                        acaoBotaoOk();
                    } else {
                        acaoBotaoCancelar();
                    }
                    // The click must not also reach paneDialog, whose handler closes it again.
                    event.consume();
                }
            });
        } else {
            // Without a close action the header still gets a blank label and a separate style
            // class. Modals built this way can only be closed by code calling fecharDialog.
            Label labelFechar = ComponentesFactory.criarCampoLabel(" ");
            paneCabecalho.getChildren().add(labelFechar);
            paneCabecalho.getStyleClass().add(ComponentesFactory.Estilo.MODAL_FECHAR_VAZIO.getClasse());
        }

        paneModal.setTop(paneCabecalho);
    }

    /**
     * CRIA MODAL TIPO AGUARDE.
     */
    public void criarModalAguarde() {
        // Uses the default wait title and message keys.
        criarModalAguarde(StringsSistema.getString("PELRETRA_AGUARDE"),
                StringsSistema.getString("PELRETRA_AGUARDE_MENSAGEM"));
    }

    /**
     * CRIA MODAL TIPO AGUARDE INFORMANDO UMA MENSAGEM PERSONALIZADA.
     *
     * @param mensagem
     */
    public void criarModalAguarde(String mensagem) {
        // mensagem must not be null because isEmpty is called on it. An empty string selects the
        // default wait message key.
        criarModalAguarde(StringsSistema.getString("PELRETRA_AGUARDE"),
                mensagem.isEmpty() ? StringsSistema.getString("PELRETRA_AGUARDE_MENSAGEM") : mensagem);
    }

    /**
     * CRIA MODAL TIPO AGUARDE INFORMANDO TITULO E MENSAGEM PERSONALIZADA.
     *
     * @param titulo
     * @param mensagem
     */
    public void criarModalAguarde(String titulo, String mensagem) {
        // Clearing comes first so rows start again at 0. The title and message are stored after
        // the clear, which would otherwise blank them.
        limparModal();
        this.titulo = titulo;
        this.mensagem = mensagem;
        configurarModal(TipoModalEnum.MODAL_AGUARDE);
        // No close label and no buttons. The wait modal does not appear in the keyboard list
        // either, so only code can dismiss it.
        criarPaneFechar(false);
        criarModalConteudo();
        // The spinner takes the first row and is centered, with the title and message placed below
        // it.
        ProgressIndicator pi = new ProgressIndicator();
        paneConteudoModal.add(pi, 0, posicaoConteudo++);
        GridPane.setHalignment(pi, HPos.CENTER);
        paneConteudoModal.setAlignment(Pos.CENTER);
        criarConteudoTitulo(titulo, Pos.CENTER, HPos.CENTER);
        criarConteudoMensagem(mensagem, Pos.CENTER, HPos.CENTER);
        paneModal.setCenter(paneConteudoModal);
    }

    /**
     * CRIA MODAL TIPO SUCESSO.
     */
    public void criarModalSucesso() {
        criarModalSucesso(StringsSistema.getString("PELRETRA_SUCESSO"),
                StringsSistema.getString("PELRETRA_SUCESSO_MENSAGEM"));
    }

    /**
     * CRIA MODAL TIPO SUCESSO INFORMANDO UMA MENSAGEM.
     *
     * @param mensagem
     */
    public void criarModalSucesso(String mensagem) {
        criarModalSucesso(StringsSistema.getString("PELRETRA_SUCESSO"),
                mensagem.isEmpty() ? StringsSistema.getString("PELRETRA_SUCESSO_MENSAGEM") : mensagem);
    }

    /**
     * CRIA MODAL TIPO SUCESSO INFORMANDO UMA TITULO E MENSAGEM PERSONALIZADA.
     *
     * @param titulo
     * @param mensagem
     */
    public void criarModalSucesso(String titulo, String mensagem) {
        limparModal();
        this.titulo = titulo;
        this.mensagem = mensagem;
        configurarModal(TipoModalEnum.MODAL_SUCESSO);
        // The header close label acts as OK here because of the MODAL_SUCESSO check in
        // criarPaneFechar. That check reads the constructor's tipoModal, not the type of this
        // builder.
        criarPaneFechar(true);
        criarModalConteudo();
        criarConteudoIcone(ICONE_SUCESSO);
        criarConteudoTitulo(titulo, Pos.CENTER, HPos.CENTER);
        criarConteudoMensagem(mensagem, Pos.CENTER, HPos.CENTER);
        paneModal.setCenter(paneConteudoModal);
    }

    /**
     * CRIA MODAL TIPO ERRO.
     */
    public void criarModalErro() {
        criarModalErro(StringsSistema.getString("PELRETRA_ERRO"), StringsSistema.getString("PELRETRA_ERRO_MENSAGEM"));
    }

    /**
     * CRIA MODAL TIPO ERRO INFORMANDO UMA MENSAGEM PERSONALIZADA.
     *
     * @param mensagem
     */
    public void criarModalErro(String mensagem) {
        // As with the other one-argument builders, an empty message selects the default error
        // text, and null is not accepted.
        criarModalErro(StringsSistema.getString("PELRETRA_ERRO"),
                mensagem.isEmpty() ? StringsSistema.getString("PELRETRA_ERRO_MENSAGEM") : mensagem);
    }

    /**
     * CRIA MODAL TIPO ERRO INFORMANDO UM TITULO E MENSAGEM PERSONALIZADA.
     *
     * @param titulo
     * @param mensagem
     */
    public void criarModalErro(String titulo, String mensagem) {
        limparModal();
        this.titulo = titulo;
        this.mensagem = mensagem;
        configurarModal(TipoModalEnum.MODAL_ERRO);
        criarPaneFechar(true);
        criarModalConteudo();
        criarConteudoIcone(ICONE_ERRO);
        criarConteudoTitulo(titulo, Pos.CENTER, HPos.CENTER);
        criarConteudoMensagem(mensagem, Pos.CENTER, HPos.CENTER);
        paneModal.setCenter(paneConteudoModal);
    }

    /**
     * CRIA MODAL LER CHAVEIRO.
     */
    public void criarModalLerChaveiro() {
        limparModal();
        configurarModal(TipoModalEnum.MODAL_LER_CHAVEIRO);
        criarPaneFechar(true);
        criarModalConteudo();
        criarConteudoIcone(ICONE_TAG);
        criarConteudoMensagem(StringsSistema.getString("PELRETRA_MENSAGEM_LER_TAG"),
                Pos.CENTER, HPos.CENTER);
        // The only button is Cancel. Pressing it marks the sync status CANCELADO and sets the
        // global and connection cancel flags before closing.
        criarConteudoBotoes(true, BOTAO_CANCELAR);
        paneModal.setCenter(paneConteudoModal);
    }

    /**
     * CRIA MODAL LER O CONTROLE.
     */
    public void criarModalLerControle() {
        limparModal();
        configurarModal(TipoModalEnum.MODAL_LER_CONTROLE);
        // No close label and no buttons, so this modal stays up until code closes it.
        criarPaneFechar(false);
        criarModalConteudo();
        criarConteudoIcone(ICONE_CONTROLE);
        criarConteudoMensagem(StringsSistema.getString("PELRETRA_MENSAGEM_LER_CONTROLE"),
                Pos.CENTER, HPos.CENTER);
        paneModal.setCenter(paneConteudoModal);
    }

    /**
     * CRIA MODAL LER TEMPLATE DISPOSITIVO.
     */
    public void criarModalLerTemplateDispositivo() {
        limparModal();
        configurarModal(TipoModalEnum.MODAL_LER_TEMPLATE);
        criarPaneFechar(false);
        criarModalConteudo();
        // dado must be a DispositivoEntity when present. The device type picks the icon, SS3420MF
        // and CT30002PB share one, and unlisted types use the default icon.
        if (dado != null) {
            switch (((DispositivoEntity) dado).getTipoDispositivo()) {
                case SS311MF:
                    criarConteudoIcone(ICONE_SS311);
                    break;
                case SS3420MF:
                case CT30002PB:
                    criarConteudoIcone(ICONE_SS3420);
                    break;
                case SS3430MF:
                    criarConteudoIcone(ICONE_SS3430);
                    break;
                case XPEBIO:
                    criarConteudoIcone(ICONE_XPEBIO);
                    break;
                case SS3540MFBIO:
                    criarConteudoIcone(ICONE_SS3540BIO);
                    break;
                case SS1530MFBIO:
                    criarConteudoIcone(ICONE_SS1530BIO);
                    break;
                default:
                    criarConteudoIcone(ICONE_SS311);
                    break;
            }
        } else {
            criarConteudoIcone(ICONE_SS311);
        }
        criarConteudoMensagem(StringsSistema.getString("PELRETRA_MENSAGEM_LER_BIOMETRIA_DISPOSITIVO"),
                Pos.CENTER, HPos.CENTER);
        paneModal.setCenter(paneConteudoModal);
    }

    /**
     * CRIA MODAL LER TEMPLATE MESA.
     */
    public void criarModalLerTemplateMesa() {
        limparModal();
        configurarModal(TipoModalEnum.MODAL_LER_MESA);
        criarPaneFechar(false);
        criarModalConteudo();
        if (dado != null) {
            // Only the reader whose id equals ObjetosGlobais.ID_LEITOR_BIOMETRICO_BR_MICRO gets
            // its own icon. Any other id, or no dado, shows the other reader icon.
            if (((DispositivoEntity) dado).getId() == ObjetosGlobais.ID_LEITOR_BIOMETRICO_BR_MICRO) {
                criarConteudoIcone(ICONE_LEITOR_BR_MICRO);
            } else {
                criarConteudoIcone(ICONE_LEITOR_ZK);
            }
        } else {
            criarConteudoIcone(ICONE_LEITOR_ZK);
        }
        criarConteudoMensagem(StringsSistema.getString("PELRETRA_MENSAGEM_LER_BIOMETRIA_MESA"),
                Pos.CENTER, HPos.CENTER);
        paneModal.setCenter(paneConteudoModal);
    }

    /**
     * CRIA MODAL LER FACE.
     */
    public void criarModalLerFace() {
        limparModal();
        configurarModal(TipoModalEnum.MODAL_LER_FACE);
        criarPaneFechar(false);
        criarModalConteudo();
        criarConteudoIcone(ICONE_FACE);
        criarConteudoMensagem(StringsSistema.getString("PELRETRA_MENSAGEM_LER_FACE"),
                Pos.CENTER, HPos.CENTER);
        paneModal.setCenter(paneConteudoModal);
    }

    /**
     * MODAL DE CONFIRMAÇÃO, SEM ICONE, COM TITULO E MENSAGEM PADRÃO.
     */
    public void criarModalConfirmacao() {
        // Passes the current mensagemObservacao field, so an observation given to the constructor
        // survives. The three-argument overload clears the field before reading its own argument.
        criarModalConfirmacao(StringsSistema.getString("PELRETRA_CONFIRMACAO"),
                StringsSistema.getString("PELRETRA_MENSAGEM_CONFIRMACAO_PADRAO"), mensagemObservacao);
    }

    /**
     * MODAL DE CONFIRMAÇÃO, SEM ICONE, INFORMANDO A MENSAGEM.
     *
     * @param mensagem
     */
    public void criarModalConfirmacao(String mensagem) {
        criarModalConfirmacao(StringsSistema.getString("PELRETRA_CONFIRMACAO"),
                mensagem.isEmpty() ? StringsSistema.getString("PELRETRA_MENSAGEM_CONFIRMACAO_PADRAO") : mensagem,
                mensagemObservacao);
    }

    /**
     * MODAL DE CONFIRMAÇÃO, SEM ICONE, INFORMANDO TITULO, MENSAGEM E
     * MENSAGEM DE OBSERVAÇÃO, COM BOTÕES CANCELAR E OK.
     *
     * @param titulo
     * @param mensagem
     * @param mensagemObservacao
     */
    public void criarModalConfirmacao(String titulo, String mensagem, String mensagemObservacao) {
        limparModal();
        // Null or empty title and message fall back to the default confirmation keys, so the
        // arguments may be null here, unlike in the one-argument overloads.
        titulo = (titulo != null && !titulo.isEmpty()) ? titulo : StringsSistema.getString("PELRETRA_CONFIRMACAO");
        mensagem = (mensagem != null && !mensagem.isEmpty()) ? mensagem : StringsSistema.getString("PELRETRA_MENSAGEM_CONFIRMACAO_PADRAO");
        this.titulo = titulo;
        this.mensagem = mensagem;
        this.mensagemObservacao = mensagemObservacao;
        configurarModal(TipoModalEnum.MODAL_CONFIRMACAO);
        criarPaneFechar(true);
        criarModalConteudo();
        criarConteudoTitulo(titulo, Pos.CENTER, HPos.CENTER);
        criarConteudoMensagem(mensagem, Pos.CENTER, HPos.CENTER);
        // MENSAGEM DE OBSERVAÇÃO
        if (mensagemObservacao != null && !mensagemObservacao.isEmpty()) {
            criarConteudoMensagemObservacao(mensagemObservacao, Pos.CENTER, HPos.CENTER);
        } else {
            // Without an observation row, the message gets an extra style class so the layout can
            // adapt to the missing line.
            lblMensagem.getStyleClass().add(ComponentesFactory.Estilo.MODAL_MENSAGEM_SEM_OBSERVACAO.getClasse());
        }
        paneModal.setCenter(paneConteudoModal);
        // Cancel is added before OK, so OK sits on the right. The OK label comes from the
        // tipoModal switch in criarConteudoBotoes.
        criarConteudoBotoes(true, BOTAO_CANCELAR, BOTAO_OK);
    }

    private void criarModalNovaConexao() {
        limparModal();
        configurarModal(TipoModalEnum.MODAL_NOVA_CONEXAO);
        criarPaneFechar(true);
        criarModalConteudo();
        // The title is set after limparModal, because clearing first would blank it.
        titulo = StringsSistema.getString("PELRETRA_NOVA_CONEXAO_MIP");
        criarConteudoTitulo(titulo, Pos.CENTER, HPos.CENTER);
        ColumnConstraints colunaIP = new ColumnConstraints();
        ColumnConstraints colunaPorta = new ColumnConstraints();
        // IP/host and port share a row at 70% and 30% of the width, and only the host column
        // grows.
        colunaIP.setPercentWidth(70);
        colunaPorta.setPercentWidth(30);
        colunaIP.setHgrow(Priority.ALWAYS);
        GridPane paneRede = new GridPane();
        paneRede.setHgap(5);
        paneRede.setVgap(5);
        paneRede.getColumnConstraints().addAll(colunaIP, colunaPorta);
        Label lblIp = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_IP_DNS") + " :");
        Label lblPorta = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_PORTA") + " :");
        // Host text is limited to 40 characters. The port takes up to 5 positive digits, so
        // "65535" fits and "655350" does not.
        txtIp = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_DADOS_IP_DNS_TOOLTIP"), 40);
        txtPorta = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_DADOS_PORTA_TOOLTIP"), 5,
                ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
        Label lblLogin = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_LOGIN") + " :");
        Label lblSenha = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_SENHA_SOFTWARE_INICIAL") + " :");
        txtLogin = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_LOGIN_TOOLTIP"));
        pwdSenha = ComponentesFactory.criarCampoSenha();
        // The password field is re-created with a mask of up to 6 positive digits and cast back to
        // PasswordField. The tooltip is set on the returned instance.
        pwdSenha = (PasswordField) ComponentesFactory.atualizaCampoTexto(pwdSenha, 6, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
        pwdSenha.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_SENHA_SOFTWARE_TOOLTIP")));
        // The factory returns a Label whose graphic is a CheckBox. The SGA builder relies on that
        // when it casts getGraphic().
        lblConectarAutomatico = ComponentesFactory.criarCheckHorizontal("CONECTAR_AUTOMATICAMENTE", ContentDisplay.LEFT);
        lblConectarAutomatico.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_CONECTAR_AUTOMATICAMENTE_TOOLTIP")));
        // Rows 0 to 3 alternate labels and fields for host/port and login/password. The
        // auto-connect checkbox sits alone in row 4.
        paneRede.add(lblIp, 0, 0);
        paneRede.add(lblPorta, 1, 0);
        paneRede.add(txtIp, 0, 1);
        paneRede.add(txtPorta, 1, 1);
        paneRede.add(lblLogin, 0, 2);
        paneRede.add(lblSenha, 1, 2);
        paneRede.add(txtLogin, 0, 3);
        paneRede.add(pwdSenha, 1, 3);
        paneRede.add(lblConectarAutomatico, 0, 4);
        paneConteudoModal.add(paneRede, 0, posicaoConteudo++);
        paneModal.setCenter(paneConteudoModal);
        criarConteudoBotoes(true, BOTAO_CANCELAR, BOTAO_OK);
        // Focus is requested later on the FX thread, once the fields are in the scene graph.
        iniciaFoco();
    }

    private void criarModalDigitarCodigo() {
        limparModal();
        // The window is sized with the MODAL_NOVA_CONEXAO settings, while tipoModal still selects
        // this modal's OK label and its keyboard handling.
        configurarModal(TipoModalEnum.MODAL_NOVA_CONEXAO);
        criarPaneFechar(true);
        criarModalConteudo();
        titulo = StringsSistema.getString("PELRETRA_DIGITAR_CODIGO_TITULO");
        criarConteudoTitulo(titulo, Pos.CENTER, HPos.CENTER);
        GridPane paneCodigo = new GridPane();
        paneCodigo.setHgap(5);
        paneCodigo.setVgap(5);
        paneCodigo.getColumnConstraints().addAll(umaColuna);
        Label lblTipoCodigo = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_TIPO_CODIGO") + " :");
        opcaoDecimal = ComponentesFactory.criarCampoRadioButton(StringsSistema.getString("PELRETRA_DECIMAL"));
        opcaoDecimal.setToggleGroup(opcoesCodigo);
        // Decimal is selected before the listener is attached, so that first selection fires
        // nothing, and the hex field is hidden by hand to match.
        opcaoDecimal.setSelected(true);
        opcaoHexa = ComponentesFactory.criarCampoRadioButton(StringsSistema.getString("PELRETRA_HEXADECIMAL"));
        opcaoHexa.setToggleGroup(opcoesCodigo);
        HBox paneOpcoes = ComponentesFactory.criarPaneHorizontal(10, Pos.CENTER_LEFT, opcaoDecimal, opcaoHexa);
        Label lblCodigo = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_CODIGO") + " :");
        // Decimal codes take up to 10 digits and hex codes up to 8 hex characters, so both fit a
        // 32-bit code.
        txtCodigoDecimal = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_CODIGO_TOOLTIP"), 10, ComponentesFactory.TipoMascara.APENAS_NUMEROS);
        txtCodigoHexa = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_CODIGO_TOOLTIP"), 8, ComponentesFactory.TipoMascara.APENAS_HEXA);
        txtCodigoHexa.setVisible(false);
        opcoesCodigo.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> ov, Toggle valorAntigo, Toggle valorNovo) {
                // The chosen field is found by comparing the radio text with the localized label
                // strings, so the labels and these comparisons must use the same keys. Both fields
                // are reset to the default validation look on every switch.
                if (((RadioButton) valorNovo).getText().equals(StringsSistema.getString("PELRETRA_DECIMAL"))) {
                    txtCodigoHexa.setVisible(false);
                    txtCodigoDecimal.setVisible(true);
                    txtCodigoDecimal.requestFocus();
                } else if (((RadioButton) valorNovo).getText().equals(StringsSistema.getString("PELRETRA_HEXADECIMAL"))) {
                    txtCodigoHexa.setVisible(true);
                    txtCodigoDecimal.setVisible(false);
                    txtCodigoHexa.requestFocus();
                }
                ComponentesFactory.configurarValidacao(txtCodigoDecimal, ComponentesFactory.TipoValidacao.DEFAULT, "");
                ComponentesFactory.configurarValidacao(txtCodigoHexa, ComponentesFactory.TipoValidacao.DEFAULT, "");
            }
        });
        Tooltip tooltipOpcoes = ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_TIPO_CODIGO_TOOLTIP"));
        opcaoDecimal.setTooltip(tooltipOpcoes);
        opcaoHexa.setTooltip(tooltipOpcoes);
        Tooltip.install(paneOpcoes, tooltipOpcoes);
        paneCodigo.add(lblTipoCodigo, 0, 0);
        paneCodigo.add(paneOpcoes, 0, 1);
        paneCodigo.add(lblCodigo, 0, 2);
        // Both code fields share row 3, and visibility decides which one shows, so the row never
        // changes height when the user switches.
        paneCodigo.add(txtCodigoDecimal, 0, 3);
        paneCodigo.add(txtCodigoHexa, 0, 3);
        paneConteudoModal.add(paneCodigo, 0, posicaoConteudo++);
        paneModal.setCenter(paneConteudoModal);
        criarConteudoBotoes(true, BOTAO_CANCELAR, BOTAO_OK);
        iniciaFoco();
    }

    /**
     * CRIA MODAL COM OPÇÕES PARA INSERIR UMA FOTO DO USUÁRIO.
     */
    private void criarModalOpcoesFoto() {
        limparModal();
        configurarModal(TipoModalEnum.MODAL_OPCOES_FOTO);
        criarPaneFechar(true);
        criarModalConteudo();
        titulo = StringsSistema.getString("PELRETRA_OPCOES_FOTO_TITULO");
        mensagem = StringsSistema.getString("PELRETRA_OPCOES_FOTO_DESCRICAO");
        criarConteudoTitulo(titulo, Pos.CENTER, HPos.CENTER);
        criarConteudoMensagem(mensagem, Pos.CENTER, HPos.CENTER);
        paneModal.setCenter(paneConteudoModal);
        // The video button is offered only when ObjetosGlobais.isVersaoCamera() is true. Buttons
        // are added as icons in the given order.
        if (ObjetosGlobais.isVersaoCamera()) {
            criarConteudoBotoes(true, true, BOTAO_ARQUIVO, BOTAO_WEBCAM, BOTAO_VIDEO, BOTAO_APAGAR, BOTAO_CANCELAR);
        } else {
            criarConteudoBotoes(true, true, BOTAO_ARQUIVO, BOTAO_WEBCAM, BOTAO_APAGAR, BOTAO_CANCELAR);
        }
    }

    /**
     * CRIA MODAL PARA CAPTURAR IMAGEM USANDO A WEBCAM.
     */
    private void criarModalOpcoesWebcam() {
        limparModal();
        configurarModal(TipoModalEnum.MODAL_WEBCAM);
        criarPaneFechar(true);
        criarModalConteudo();
        titulo = StringsSistema.getString("PELRETRA_OPCOES_WEBCAM_TITULO");
        criarConteudoTitulo(titulo, Pos.CENTER, HPos.CENTER);
        GridPane paneWebCam = new GridPane();
        paneWebCam.setHgap(5);
        paneWebCam.setVgap(5);
        paneWebCam.getColumnConstraints().addAll(umaColuna);
        Label lblOpcoesWebcam = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_OPCOES_WEBCAM_ESCOLHER") + " :");
        // Lists the devices the webcam library finds at build time. With none, the combo is empty
        // and nothing streams.
        listaWebCam = Webcam.getWebcams();
        cBoxWebCam = new ComboBox();
        cBoxWebCam.setItems(FXCollections.observableArrayList(listaWebCam));
        cBoxWebCam.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_OPCOES_WEBCAM_ESCOLHER_TOOLTIP")));
        // Picking a device starts it. Picking another one starts a new task that replaces webCam,
        // and the previous loop then stops and closes its camera.
        cBoxWebCam.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Webcam>() {
            @Override
            public void changed(ObservableValue<? extends Webcam> ov, Webcam valorAntigo, Webcam valorNovo) {
                if (valorNovo != null) {
                    inicializarWebCam(valorNovo);
                }
            }
        });
        imgWebCam = new ImageView();
        paneWebCam.add(lblOpcoesWebcam, 0, 0);
        paneWebCam.add(cBoxWebCam, 0, 1);
        paneWebCam.add(imgWebCam, 0, 2);
        paneConteudoModal.add(paneWebCam, 0, posicaoConteudo++);
        paneModal.setCenter(paneConteudoModal);
        // Full-size buttons. OK is labelled for image capture and, through acaoBotaoOk, stops the
        // stream before closing.
        criarConteudoBotoes(false, BOTAO_CANCELAR, BOTAO_OK);
    }

    /**
     * FECHA O MODAL E ABRE A JANELA PARA CAPTURAR IMAGEM USANDO A CÂMERA IP.
     */
    private void criarModalOpcoesCamera() {
        limparModal();
        // The modal is closed before the camera frame opens. The frame receives a null camera
        // entity.
        fecharDialog();
        CameraEntity camera = null;
        ComponenteJFrameCamera frameCamera = new ComponenteJFrameCamera(ComponenteJFrameCamera.TipoComponente.FOTO_CAMERA, camera);
        frameCamera.exibeFrame(true);
    }

    public void criarModalOpcoesRelatorio() {
        limparModal();
        configurarModal(TipoModalEnum.MODAL_RELATORIO);
        criarPaneFechar(true);
        criarModalConteudo();
        titulo = StringsSistema.getString("PELRETRA_AGUARDE");
        mensagem = StringsSistema.getString("PELRETRA_AGUARDE_RELATORIO_EVENTO");
        criarConteudoTitulo(titulo, Pos.CENTER, HPos.CENTER);
        criarConteudoMensagem(mensagem, Pos.CENTER, HPos.CENTER);
        paneModal.setCenter(paneConteudoModal);
        // The bar tracks the content grid, 20 px narrower and 100 px shorter, so it resizes with
        // the modal.
        barraProgresso = new ProgressBar(0);
        barraProgresso.prefWidthProperty().bind(paneConteudoModal.widthProperty().subtract(20));
        barraProgresso.prefHeightProperty().bind(paneConteudoModal.heightProperty().subtract(100));
        StackPane paneBarraProgresso = new StackPane();
        lblPorcentagem = ComponentesFactory.criarCampoLabel("0%", Pos.CENTER);
        lblPorcentagem.getStyleClass().add(ComponentesFactory.Estilo.MODAL_PORCENTAGEM.getClasse());
        // The bindings are cleared before criarTarefaBarraProgresso rebinds them to the new task,
        // so the bar and label start from their set values.
        lblPorcentagem.textProperty().unbind();  // Limpa a ligação.
        barraProgresso.progressProperty().unbind();  // Limpa a ligação.
        paneBarraProgresso.getChildren().addAll(barraProgresso, lblPorcentagem);
        paneConteudoModal.add(paneBarraProgresso, 0, posicaoConteudo++);
        GridPane.setHalignment(paneBarraProgresso, HPos.CENTER);
        // The report modal starts polling at once. The sync modal instead waits for
        // alterarSincronismo to start a task for each step.
        criarTarefaBarraProgresso();
        // Exibindo a tela
        paneModal.setCenter(paneConteudoModal);
        // Only Cancel is offered. acaoBotaoOk ignores this type, so Enter does not close it and
        // only cancellation or code ends it.
        criarConteudoBotoes(true, BOTAO_CANCELAR);
    }

    public void criarModalSincronismo() {
        limparModal();
        configurarModal(TipoModalEnum.MODAL_SINCRONISMO);
        criarPaneFechar(true);
        criarModalConteudo();
        mensagem = StringsSistema.getString("PELRETRA_SINCRONIZACAO_NORMAL");
        titulo = StringsSistema.getString("PELRETRA_SINCRONIZACAO");
        criarConteudoTitulo(titulo, Pos.CENTER, HPos.CENTER);
        criarConteudoMensagem(mensagem, Pos.CENTER, HPos.CENTER);
        barraProgresso = new ProgressBar(0);
        barraProgresso.prefWidthProperty().bind(paneConteudoModal.widthProperty().subtract(20));
        barraProgresso.prefHeightProperty().bind(paneConteudoModal.heightProperty().subtract(100));
        StackPane paneBarraProgresso = new StackPane();
        lblPorcentagem = ComponentesFactory.criarCampoLabel("0%", Pos.CENTER);
        lblPorcentagem.getStyleClass().add(ComponentesFactory.Estilo.MODAL_PORCENTAGEM.getClasse());
        lblPorcentagem.textProperty().unbind();  // Limpa a ligação.
        barraProgresso.progressProperty().unbind();  // Limpa a ligação.
        paneBarraProgresso.getChildren().addAll(barraProgresso, lblPorcentagem);
        paneConteudoModal.add(paneBarraProgresso, 0, posicaoConteudo++);
        GridPane.setHalignment(paneBarraProgresso, HPos.CENTER);
        // Exibindo a tela
        paneModal.setCenter(paneConteudoModal);
        criarConteudoBotoes(true, BOTAO_CANCELAR);
    }

    /**
     * MODAL DE DESCONEXÃO FORÇADA, COM BOTÕES OK E NÃO.
     */
    public void criarModalDesconexaoForcada() {
        // limparModal is not called here, so the mensagem given to the constructor is still in the
        // field and shown under the icon. Rows continue from posicaoConteudo as it stands.
        configurarModal(TipoModalEnum.MODAL_DESCONEXAO_FORCADA);
        criarPaneFechar(true);
        criarModalConteudo();
        titulo = StringsSistema.getString("PELRETRA_TITULO_DESCONEXAO_FORCADA");
        criarConteudoTitulo(titulo, Pos.CENTER, HPos.CENTER);
        criarConteudoIcone(ICONE_ERRO);
        criarConteudoMensagem(mensagem, Pos.CENTER, HPos.CENTER);
        // OK comes first. Because of the MODAL_DESCONEXAO_FORCADA check in criarConteudoBotoes,
        // Cancel is built as a primary button with its own label key.
        criarConteudoBotoes(true, BOTAO_OK, BOTAO_CANCELAR);
        // Exibindo a tela
        paneModal.setCenter(paneConteudoModal);
    }

    /**
     * MODAL DE CONFIRMAÇÃO TIPO ERRO, COM ICONE, INFORMNDO O BOTÃO DE CANCELAR
     * E OK.
     */
    public void criarModalConfirmacaoComIcone(String titulo, String mensagem, String mensagemObservacao) {
        limparModal();
        titulo = (titulo != null && !titulo.isEmpty()) ? titulo : StringsSistema.getString("PELRETRA_CONFIRMACAO");
        mensagem = (mensagem != null && !mensagem.isEmpty()) ? mensagem : StringsSistema.getString("PELRETRA_MENSAGEM_CONFIRMACAO_PADRAO");
        this.titulo = titulo;
        this.mensagem = mensagem;
        this.mensagemObservacao = mensagemObservacao;
        configurarModal(TipoModalEnum.MODAL_CONFIRMACAO_ICONE);
        // The title goes into the header between the spacers instead of into the content grid. The
        // observation is only stored, and this layout adds no row for it.
        criarPaneFechar(true, true);
        criarModalConteudo();
        criarConteudoIcone(ICONE_ERRO);
        criarConteudoMensagem(mensagem, Pos.CENTER, HPos.CENTER);
        criarConteudoBotoes(true, BOTAO_CANCELAR, BOTAO_OK);
        paneModal.setCenter(paneConteudoModal);
    }

    private void criarModalSGACliente() {
        limparModal();
        configurarModal(TipoModalEnum.MODAL_SGA_CLIENTE);
        criarPaneFechar(true);
        criarModalConteudo();
        titulo = StringsSistema.getString("PELRETRA_CONFIGURACAO_SOFTWARE_SGA_CLIENTE");
        criarConteudoTitulo(titulo, Pos.CENTER, HPos.CENTER);
        ColumnConstraints colunaIP = new ColumnConstraints();
        ColumnConstraints colunaPorta = new ColumnConstraints();
        colunaIP.setPercentWidth(70);
        colunaPorta.setPercentWidth(30);
        colunaIP.setHgrow(Priority.ALWAYS);
        GridPane paneRede = new GridPane();
        paneRede.setHgap(5);
        paneRede.setVgap(5);
        paneRede.getColumnConstraints().addAll(colunaIP, colunaPorta);
        Label lblIp = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_HOST_MIP_CLIENTE") + " :");
        Label lblPorta = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_PORTA") + " :");
        // Host text is limited to 34 characters. The port is filled with PORTA_PADRAO_SGA_IP and
        // disabled, so the user cannot edit it here.
        txtIp = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_DADOS_HOST_MIP_CLIENTE_TOOLTIP"), 34);
        txtPorta = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_DADOS_PORTA_TOOLTIP"), 5,
                ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
        txtPorta.setText(String.valueOf(ObjetosGlobais.PORTA_PADRAO_SGA_IP));
        txtPorta.setDisable(true);
        lblConectarAutomatico = ComponentesFactory.criarCheckHorizontal("DADOS_HABILITA_SGA_CLIENTE", ContentDisplay.LEFT);
        lblConectarAutomatico.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_DADOS_HOST_SGA_CLIENTE_TOOLTIP")));
        // The enable checkbox spans both columns of row 0, above the host and port rows.
        GridPane.setColumnSpan(lblConectarAutomatico, 2);
        paneRede.add(lblConectarAutomatico, 0, 0);
        ((CheckBox) lblConectarAutomatico.getGraphic()).selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean valorAntigo, Boolean valorNovo) {
                txtIp.setDisable(!valorNovo);
                lblIp.setDisable(!valorNovo);
            }
        });
        paneRede.add(lblIp, 0, 1);
        paneRede.add(txtIp, 0, 2);
        paneRede.add(lblPorta, 1, 1);
        paneRede.add(txtPorta, 1, 2);
        paneConteudoModal.add(paneRede, 0, posicaoConteudo++);
        paneModal.setCenter(paneConteudoModal);
        criarConteudoBotoes(true, BOTAO_CANCELAR, BOTAO_OK);
        // A stored SGA configuration preloads the form: the box is checked only when its status is
        // ATIVO, and the saved host and port replace the defaults.
        if (ObjetosGlobais.getSoftwareSGACliente() != null) {
            ((CheckBox) lblConectarAutomatico.getGraphic()).setSelected(ObjetosGlobais.getSoftwareSGACliente().getStatus() == StatusSistema.ATIVO);
            txtIp.setText(ObjetosGlobais.getSoftwareSGACliente().getSGAClienteHost());
            txtPorta.setText(ObjetosGlobais.getSoftwareSGACliente().getSGAClientePorta().toString());
        }
        // The listener fires only on a change, so the enabled state is set explicitly here. This
        // covers an unchecked box that never changed.
        txtIp.setDisable(!((CheckBox) lblConectarAutomatico.getGraphic()).isSelected());
        lblIp.setDisable(!((CheckBox) lblConectarAutomatico.getGraphic()).isSelected());

        iniciaFoco();
    }

    /**
     * CONFIGURA OS TAMANHOS E OUTROS ATRIBUTOS PADRÕES PARA O MODAL.
     *
     * @param tipoModal
     */
    private void configurarModal(TipoModalEnum tipoModal) {
        // The factory may return a new or adjusted dialog, so its result replaces the field before
        // the dialog is centered.
        dialog = ComponentesFactory.configurarModal(dialog, tipoModal, modalCriado);
        centralizarDialog();
        modalCriado = true;
    }

    /**
     * LIMPA AS VARIÁVEIS E POSIÇÃO PARA SER ESCREVER UM NOVO MODAL.
     */
    private void limparModal() {
        // Resets layout state for a new build. dado, the status-free widgets and the text fields
        // are kept, and status returns to EXECUTANDO, which fecharDialog undoes for a loop still
        // running.
        tarefa = null;
        posicaoConteudo = 0;
        lblMensagem = null;
        mensagem = "";
        mensagemObservacao = "";
        titulo = "";
        dados = null;
        // paneModal is null only before criarModal creates it. Afterwards its children and style
        // classes are replaced by the default modal style.
        if (paneModal != null) {
            paneModal.getChildren().clear();
            paneModal.getStyleClass().clear();
            paneModal.getStyleClass().add(ComponentesFactory.Estilo.MODAL_PADRAO.getClasse());
        }
        status = StatusSincronizacao.EXECUTANDO;
    }

    /**
     * CRIA O CONTEUDO DO MODAL, TERÁ SEU STYLESHEET CONFIGURADO E PARA ONDE
     * SERÃO ADICIONADOS OS CONTEUDOS INTERNOS COMO: ICONE, LABELS, BOTOES, ...
     */
    private void criarModalConteudo() {
        // A new grid is created on each build. Every criarConteudo* helper adds to it, so this
        // call must come before any of them.
        paneConteudoModal = new GridPane();
        paneConteudoModal.getColumnConstraints().add(umaColuna);
        paneConteudoModal.getStyleClass().addAll(ComponentesFactory.Estilo.MODAL_CONTEUDO.getClasse());
    }

    /**
     * ADICIONA O ICONE DE ACORDO COM O TIPO.
     *
     * @param icone
     */
    private void criarConteudoIcone(String icone) {
        ImageView iconeNotificacao = new ImageView();
        // Loads the image from the given resource path through the factory and centers it in its
        // own row.
        iconeNotificacao.setImage(ComponentesFactory.criarImageView(icone));
        paneConteudoModal.add(iconeNotificacao, 0, posicaoConteudo++);
        GridPane.setHalignment(iconeNotificacao, HPos.CENTER);
        paneConteudoModal.setAlignment(Pos.CENTER);
    }

    /**
     * ADICINA O TITULO DA TELA.
     *
     * @param titulo
     * @param posicao
     * @param posicaoHorizontal
     */
    private void criarConteudoTitulo(String titulo, Pos posicao, HPos posicaoHorizontal) {
        Label lblTitulo = ComponentesFactory.criarCampoLabel(titulo, posicao);
        lblTitulo.setWrapText(true);
        lblTitulo.getStyleClass().add(ComponentesFactory.Estilo.MODAL_TITULO.getClasse());
        paneConteudoModal.add(lblTitulo, 0, posicaoConteudo++);
        GridPane.setHalignment(lblTitulo, posicaoHorizontal);
    }

    /**
     * ADICIONA A MENSAGEM DO MODAL.
     *
     * @param mensagem
     * @param posicao
     * @param posicaoHorizontal
     */
    private void criarConteudoMensagem(String mensagem, Pos posicao, HPos posicaoHorizontal) {
        // Stores the label so alterarMensagem and the confirmation styling can change it later.
        // The id lets stylesheets target it.
        lblMensagem = ComponentesFactory.criarCampoLabel(mensagem, posicao);
        lblMensagem.setWrapText(true);
        lblMensagem.getStyleClass().add(ComponentesFactory.Estilo.MODAL_MENSAGEM.getClasse());
        lblMensagem.setId("labelMensagem");
        paneConteudoModal.add(lblMensagem, 0, posicaoConteudo++);
        GridPane.setHalignment(lblMensagem, posicaoHorizontal);
    }

    /**
     * CASO TENHA UMA MENSAGEM DE OBSERVAÇÃO, ELA SERÁ EXIBIDA NO MODAL.
     *
     * @param mensagem
     * @param posicao
     * @param posicaoHorizontal
     */
    private void criarConteudoMensagemObservacao(String mensagem, Pos posicao, HPos posicaoHorizontal) {
        // Uses its own style class and id so the observation can be styled apart from the main
        // message.
        lblMensagemObservacao = ComponentesFactory.criarCampoLabel(mensagem, posicao);
        lblMensagemObservacao.setWrapText(true);
        lblMensagemObservacao.getStyleClass().add(ComponentesFactory.Estilo.MODAL_MENSAGEM_OBSERVACAO.getClasse());
        lblMensagemObservacao.setId("labelMensagemObservacao");
        paneConteudoModal.add(lblMensagemObservacao, 0, posicaoConteudo++);
        GridPane.setHalignment(lblMensagemObservacao, posicaoHorizontal);
    }

    /**
     * ADICIONA OS BOTÕES DO PANE.
     *
     * @param tamanhoReduzido
     * @param botoes
     */
    private void criarConteudoBotoes(boolean tamanhoReduzido, TipoBotoes... botoes) {
        // Text buttons, placed at the bottom right.
        criarConteudoBotoes(tamanhoReduzido, false, botoes);
    }

    /**
     * A new button bar replaces any earlier one. Icon mode sets margins, while text mode aligns
     * the buttons to the bottom right.
     */
    private void criarConteudoBotoes(boolean tamanhoReduzido, boolean icone, TipoBotoes... botoes) {
        paneBotoes = ComponentesFactory.criarPaneHorizontal();
        if (icone) {
            HBox.setMargin(paneBotoes, new Insets(5, 0, 10, 0));
        } else {
            paneBotoes.setAlignment(Pos.BOTTOM_RIGHT);
        }
        paneBotoes.getStyleClass().add(ComponentesFactory.Estilo.MODAL_BOTOES.getClasse());
        // Installed for every button bar, but only the types listed in criarListenerTeclado get
        // any handlers.
        criarListenerTeclado();
        // Buttons are added in argument order, so callers control left-to-right placement.
        for (TipoBotoes botao : botoes) {
            switch (botao) {
                case BOTAO_OK:
                    // A null tipoModal is checked first because a switch on null would throw. It
                    // gets the default OK label.
                    if (tipoModal == null) {
                        btnSalvar = ComponentesFactory.criarBotaoPrimarioDialog(StringsSistema.getString("PELRETRA_BOTAO_SIM"), tamanhoReduzido);
                    } else {
                        switch (tipoModal) {
                            case MODAL_NOVA_CONEXAO:
                                btnSalvar = ComponentesFactory.criarBotaoPrimarioDialog(StringsSistema.getString("PELRETRA_BOTAO_CONECTAR"), tamanhoReduzido);
                                break;
                            case MODAL_DIGITAR_CODIGO:
                                btnSalvar = ComponentesFactory.criarBotaoPrimarioDialog(StringsSistema.getString("PELRETRA_BOTAO_SALVAR"), tamanhoReduzido, true);
                                break;
                            case MODAL_WEBCAM:
                                btnSalvar = ComponentesFactory.criarBotaoPrimarioDialog(StringsSistema.getString("PELRETRA_BOTAO_CAPTURAR_IMAGEM"), tamanhoReduzido, true);
                                break;
                            case MODAL_SELECAO:
                                btnSalvar = ComponentesFactory.criarBotaoPrimarioDialog(StringsSistema.getString("PELRETRA_BOTAO_OK"), tamanhoReduzido);
                                break;
                            default:
                                btnSalvar = ComponentesFactory.criarBotaoPrimarioDialog(StringsSistema.getString("PELRETRA_BOTAO_SIM"), tamanhoReduzido);
                                break;
                        }
                    }
                    // setDados runs before acaoBotaoOk so the chosen code field is recorded before
                    // the dialog may close.
                    btnSalvar.setOnMouseClicked(new EventHandler<MouseEvent>() {
                        @Override
                        public void handle(MouseEvent event) {
                            setDados();
                            acaoBotaoOk();
                        }
                    });
                    paneBotoes.getChildren().add(btnSalvar);
                    break;
                case BOTAO_CANCELAR:
                    // The forced-disconnect modal shows Cancel as a primary button with its own
                    // key. Icon mode uses an image button with a tooltip.
                    if (tipoModal == TipoModalEnum.MODAL_DESCONEXAO_FORCADA) {
                        btnCancelar = ComponentesFactory.criarBotaoPrimarioDialog(StringsSistema.getString("PELRETRA_BOTAO_NAO"), tamanhoReduzido);
                    } else if (icone) {
                        btnCancelar = ComponentesFactory.criarBotaoComIcone(ComponentesFactory.ImagemIcone.IMAGEM_CANCELAR, true);
                        btnCancelar.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_BOTAO_CANCELAR_TOOLTIP")));
                    } else {
                        btnCancelar = ComponentesFactory.criarBotaoSecundarioDialog(StringsSistema.getString("PELRETRA_BOTAO_CANCELAR"), tamanhoReduzido);
                    }
                    btnCancelar.setOnMouseClicked(new EventHandler<MouseEvent>() {
                        @Override
                        public void handle(MouseEvent event) {
                            acaoBotaoCancelar();
                        }
                    });
                    paneBotoes.getChildren().add(btnCancelar);
                    break;
                // The file option closes through acaoBotaoOk without setDados. The webcam, video
                // and delete options below close the window directly.
                case BOTAO_ARQUIVO:
                    if (icone) {
                        btnArquivo = ComponentesFactory.criarBotaoComIcone(ComponentesFactory.ImagemIcone.IMAGEM_ARQUIVO, true);
                        btnArquivo.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_BOTAO_ARQUIVO_TOOLTIP")));
                    } else {
                        btnArquivo = ComponentesFactory.criarBotaoPrimarioDialog(StringsSistema.getString("PELRETRA_BOTAO_ARQUIVO"), tamanhoReduzido);
                    }
                    btnArquivo.setOnMouseClicked(new EventHandler<MouseEvent>() {
                        @Override
                        public void handle(MouseEvent event) {
                            acaoBotaoOk();
                        }
                    });
                    paneBotoes.getChildren().add(btnArquivo);
                    break;
                case BOTAO_WEBCAM:
                    if (icone) {
                        btnWebcam = ComponentesFactory.criarBotaoComIcone(ComponentesFactory.ImagemIcone.IMAGEM_WEBCAM, true);
                        btnWebcam.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_BOTAO_WEBCAM_TOOLTIP")));
                    } else {
                        btnWebcam = ComponentesFactory.criarBotaoPrimarioDialog(StringsSistema.getString("PELRETRA_BOTAO_WEBCAM"), tamanhoReduzido);
                    }
                    btnWebcam.setOnMouseClicked(new EventHandler<MouseEvent>() {
                        @Override
                        public void handle(MouseEvent event) {
                            acaoBotaoWebCam();
                        }
                    });
                    paneBotoes.getChildren().add(btnWebcam);
                    break;
                case BOTAO_VIDEO:
                    if (icone) {
                        btnVideo = ComponentesFactory.criarBotaoComIcone(ComponentesFactory.ImagemIcone.IMAGEM_VIDEO, true);
                        btnVideo.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_BOTAO_VIDEO_TOOLTIP")));
                    } else {
                        btnVideo = ComponentesFactory.criarBotaoPrimarioDialog(StringsSistema.getString("PELRETRA_BOTAO_VIDEO"), tamanhoReduzido);
                    }
                    btnVideo.setOnMouseClicked(new EventHandler<MouseEvent>() {
                        @Override
                        public void handle(MouseEvent event) {
                            acaoBotaoVideo();
                        }
                    });
                    paneBotoes.getChildren().add(btnVideo);
                    break;
                case BOTAO_APAGAR:
                    if (icone) {
                        btnApagar = ComponentesFactory.criarBotaoComIcone(ComponentesFactory.ImagemIcone.IMAGEM_EXCLUIR, true);
                        btnApagar.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_BOTAO_APAGAR_TOOLTIP")));
                    } else {
                        btnApagar = ComponentesFactory.criarBotaoSecundarioDialog(StringsSistema.getString("PELRETRA_BOTAO_APAGAR"), tamanhoReduzido);
                    }
                    btnApagar.setOnMouseClicked(new EventHandler<MouseEvent>() {
                        @Override
                        public void handle(MouseEvent event) {
                            acaoBotaoDelete();
                        }
                    });
                    paneBotoes.getChildren().add(btnApagar);
                    break;
                // The Fechar button is stored in btnSalvar, so btnSalvar holds whichever of OK and
                // Fechar was added last.
                case BOTAO_FECHAR:
                    btnSalvar = ComponentesFactory.criarBotaoPrimarioDialog(StringsSistema.getString("PELRETRA_BOTAO_FECHAR"), tamanhoReduzido);
                    btnSalvar.setOnMouseClicked(new EventHandler<MouseEvent>() {
                        @Override
                        public void handle(MouseEvent event) {
                            acaoBotaoOk();
                        }
                    });
                    paneBotoes.getChildren().add(btnSalvar);
                    break;
            }
        }
        // The bar is placed after all buttons are added, replacing any earlier bottom node.
        paneModal.setBottom(paneBotoes);
    }

    /**
     * EVENTOS DE TECLADO [ENTER = OK; ESC = CANCELAR].
     */
    private void criarListenerTeclado() {
        // FUNÇÕES DE EVENTOS DE TECLADO
        if (tipoModal == TipoModalEnum.MODAL_CONFIRMACAO
                || tipoModal == TipoModalEnum.MODAL_DIGITAR_CODIGO
                || tipoModal == TipoModalEnum.MODAL_SUCESSO
                || tipoModal == TipoModalEnum.MODAL_ERRO
                || tipoModal == TipoModalEnum.MODAL_NOVA_CONEXAO
                || tipoModal == TipoModalEnum.MODAL_SGA_CLIENTE
                || tipoModal == TipoModalEnum.MODAL_SINCRONISMO
                || tipoModal == TipoModalEnum.MODAL_RELATORIO
                || tipoModal == TipoModalEnum.MODAL_SELECAO) {
            // Focus goes to paneDialog so it receives key presses. setOnKeyPressed replaces any
            // earlier handler, so installing it from both the header and the button bar does no
            // harm. Enter does the same as an OK click.
            paneDialog.requestFocus();
            paneDialog.setOnKeyPressed(new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent tecla) {
                    switch (tecla.getCode()) {
                        case ENTER:
                            setDados();
                            acaoBotaoOk();
                            break;
                        case ESCAPE:
                            acaoBotaoCancelar();
                            break;
                    }
                }
            });
        }
        // For success and error, a click anywhere on the dialog acts as OK and closes it.
        if (tipoModal == TipoModalEnum.MODAL_SUCESSO
                || tipoModal == TipoModalEnum.MODAL_ERRO) {
            // FUNÇÕES DE EVENTOS DE MOUSE
            paneDialog.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    acaoBotaoOk();
                }
            });
        }
    }

    @Override
    public void mostrarDialog() {
        // show() returns at once and does not wait for the user, so callers read results from
        // their button handling or after closing.
        dialog.show();
    }

    /**
     * When a connection is given, its host and port are copied into txtIp and txtPorta first. This
     * needs a modal that created those fields, that is the new-connection or SGA layout.
     */
    public void mostrarDialog(ConexaoEntity conexao) {
        if (conexao != null) {
            atualizaCampos(conexao);
        }
        mostrarDialog();
    }

    @Override
    public void fecharDialog() {
        if (dialog != null) {
            // Closing only when dialog is still referenced lets limpaDialog turn this into a
            // no-op.
            dialog.hide();
            dialog.close();
        }
        // State is cleared after closing, so titulo, mensagem and dados are blank once the dialog
        // is gone. The sync status is kept so a running progress loop still sees it.
        StatusSincronizacao statusAtual = status;
        limparModal();
        status = statusAtual;
        System.gc();
    }

    @Override
    protected void setOwner(Stage node) {
        // The owner is the stage whose window this modal blocks.
        dialog.initOwner(node);
    }

    @Override
    protected void setTitulo(String titulo) {
    }

    public void limpaDialog() {
        // After this, fecharDialog and the webcam, video and delete actions skip closing because
        // they check dialog for null.
        dialog = null;
    }

    @Override
    protected void acaoBotaoOk() {
        // Webcam OK first stops the streaming loop, which closes the camera. Sync and report
        // ignore OK, so only Cancel or a status change ends them. All other types close.
        if (tipoModal == TipoModalEnum.MODAL_WEBCAM) {
            stopCamera = true;
            fecharDialog();
        } else if (tipoModal != TipoModalEnum.MODAL_SINCRONISMO
                && tipoModal != TipoModalEnum.MODAL_RELATORIO) {
            fecharDialog();
        }
    }

    @Override
    protected void acaoBotaoCancelar() {
        // Tag reading, report and sync cancel the running work: status becomes CANCELADO, and both
        // the global operation and the current connection command are flagged. The connection must
        // exist. The webcam case only stops the stream. Every type then closes.
        switch (tipoModal) {
            case MODAL_LER_CHAVEIRO:
            case MODAL_RELATORIO:
            case MODAL_SINCRONISMO:
                status = StatusSincronizacao.CANCELADO;
                ObjetosGlobais.setCancelarOperacao(true);
                ObjetosGlobais.getConexao().setComandoCancelado(true);
                break;
            case MODAL_WEBCAM:
                stopCamera = true;
                break;
        }
        fecharDialog();
    }

    /**
     * Returns the host field created by the new-connection or SGA layout, or null for other types.
     */
    public TextField getIp() {
        return txtIp;
    }

    public TextField getLogin() {
        return txtLogin;
    }

    public TextField getSenha() {
        return pwdSenha;
    }

    /**
     * setDados passes the current fields back in, so for dialogs built here these setters keep the
     * same references.
     */
    public void setIp(TextField campoTexto) {
        this.txtIp = campoTexto;
    }

    public TextField getPorta() {
        return txtPorta;
    }

    public void setPorta(TextField campoTexto2) {
        this.txtPorta = campoTexto2;
    }

    /**
     * The returned Label carries the checkbox as its graphic. Callers read the selection through
     * getGraphic().
     */
    public Label getConectarAutomatico() {
        return lblConectarAutomatico;
    }

    public void setConectarAutomatico(Label lblConectarAutomatico) {
        this.lblConectarAutomatico = lblConectarAutomatico;
    }

    /**
     * For connection and SGA modals the current fields are re-stored as they are. For the code
     * modal, txtCodigo points at the field matching the selected radio text, and the group is
     * stored again.
     */
    private void setDados() {
        if (tipoModal == TipoModalEnum.MODAL_NOVA_CONEXAO
                || tipoModal == TipoModalEnum.MODAL_SGA_CLIENTE) {
            setPorta(txtPorta);
            setIp(txtIp);
            setConectarAutomatico(lblConectarAutomatico);
        } else if (tipoModal == TipoModalEnum.MODAL_DIGITAR_CODIGO) {
            if (((RadioButton) opcoesCodigo.getSelectedToggle()).getText().equals(StringsSistema.getString("PELRETRA_DECIMAL"))) {
                setCodigo(txtCodigoDecimal);
            } else if (((RadioButton) opcoesCodigo.getSelectedToggle()).getText().equals(StringsSistema.getString("PELRETRA_HEXADECIMAL"))) {
                setCodigo(txtCodigoHexa);
            }
            setTipoCodigo(opcoesCodigo);
        }
    }

    public TextField getCodigo() {
        return txtCodigo;
    }

    public void setCodigo(TextField txtCodigo) {
        this.txtCodigo = txtCodigo;
    }

    public ToggleGroup getTipoCodigo() {
        return opcoesCodigo;
    }

    public void setTipoCodigo(ToggleGroup opcoesCodigo) {
        this.opcoesCodigo = opcoesCodigo;
    }

    /**
     * Copies only host and port. Port must be non-null because toString is called on it.
     */
    private void atualizaCampos(ConexaoEntity conexao) {
        txtIp.setText(conexao.getIp());
        txtPorta.setText(conexao.getPorta().toString());
    }

    protected boolean validarCampo() {
        boolean retorno = InetAddressValidator.getInstance().isValidInet4Address(getIp().getText())
                || InetAddressValidator.getInstance().isValidInet6Address(getIp().getText())
                || DomainValidator.getInstance().isValid(getIp().getText()) || "localhost".equals(getIp().getText().toLowerCase());
        // Every field starts at the default look, so marks from an earlier attempt disappear
        // before the new checks mark errors.
        ComponentesFactory.configurarValidacao(getPorta(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        ComponentesFactory.configurarValidacao(getIp(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        ComponentesFactory.configurarValidacao(getLogin(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        ComponentesFactory.configurarValidacao(getSenha(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        if (!retorno) {
            ComponentesFactory.configurarValidacao(getIp(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_ENDERECO_INVALIDO"));
        } else {
            ComponentesFactory.configurarValidacao(getIp(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        }
        // PORTA
        if (ValidacaoTela.validaApenasNumero(getPorta(), true, false)) {
            ComponentesFactory.configurarValidacao(getPorta(), ComponentesFactory.TipoValidacao.DEFAULT, "");
            if (getPorta().getText().isEmpty()) {
                getPorta().setText(String.valueOf(ObjetosGlobais.PORTA_PADRAO));
            }
        } else {//Validação campo porta
            if (Integer.parseInt(getPorta().getText()) > 0 && Integer.parseInt(getPorta().getText()) <= ObjetosGlobais.VALOR_MAXIMO_PORTA) {
                ComponentesFactory.configurarValidacao(getPorta(), ComponentesFactory.TipoValidacao.DEFAULT, "");
            } else {
                ComponentesFactory.configurarValidacao(getPorta(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_PORTA_INVALIDA"));
                retorno = false;
            }
        }
        // LOGIN
        if (ValidacaoTela.validaVazio(getLogin())) {
            ComponentesFactory.configurarValidacao(getLogin(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        } else {
            ComponentesFactory.configurarValidacao(getLogin(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
            retorno = false;
        }
        // SENHA
        if (ValidacaoTela.validaVazio(getSenha())) {
            ComponentesFactory.configurarValidacao(getSenha(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        } else {
            ComponentesFactory.configurarValidacao(getSenha(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
            retorno = false;
        }
        // Focus returns to the host field whatever the outcome, and the result combines all
        // checks.
        getIp().requestFocus();
        return retorno;
    }

    /**
     * Closes the window without going through fecharDialog, so limparModal does not run and the
     * fields stay readable. The same holds for the video and delete actions below.
     */
    protected void acaoBotaoWebCam() {
        if (dialog != null) {
            dialog.close();
        }
    }

    protected void acaoBotaoVideo() {
        if (dialog != null) {
            dialog.close();
        }
    }

    protected void acaoBotaoDelete() {
        if (dialog != null) {
            dialog.close();
        }
    }

    private void inicializarWebCam(Webcam webcam) {
        // Opening the camera can block, so it runs on a daemon thread that also starts the
        // streaming loop. webCam is assigned before open, so an older loop sees the change and
        // stops.
        Task<Void> webCamTask = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                webCam = webcam;
                webCam.open();
                startWebCamStream();
                return null;
            }
        };
        Thread webCamThread = new Thread(webCamTask);
        webCamThread.setDaemon(true);
        webCamThread.start();
        // The preview is capped at 400 by 400 with the aspect ratio kept, so a 640x480 frame shows
        // at 400x300.
        double height = 400;
        double width = 400;
        imgWebCam.setFitHeight(height);
        imgWebCam.setFitWidth(width);
        imgWebCam.prefHeight(height);
        imgWebCam.prefWidth(width);
        imgWebCam.setPreserveRatio(true);
    }

    protected void startWebCamStream() {
        // Runs on the opening task's thread. It clears stopCamera and records the camera this loop
        // serves.
        stopCamera = false;
        final Webcam camAtual = webCam;
        Task<Void> task = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                final AtomicReference<WritableImage> ref = new AtomicReference<WritableImage>();
                BufferedImage img = null;
                // Frames are pulled as fast as the camera delivers them, until OK or Cancel sets
                // stopCamera or another device replaces webCam.
                while (!stopCamera && webCam == camAtual) {

                    try {
                        if ((img = camAtual.getImage()) != null) {
                            // A new WritableImage is allocated per frame so the one being shown
                            // is never rewritten off the FX thread.
                            ref.set(SwingFXUtils.toFXImage(img, null));
                            // After conversion the AWT image is flushed to release its resources.
                            // The FX copy in ref is what gets shown.
                            img.flush();

                            // Scene-graph-bound properties may only change on the FX thread, so
                            // the frame is handed over with runLater.
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    imageProperty.set(ref.get());
                                }
                            });
                        }
                    } catch (Exception e) {
                        // A failing frame is printed and skipped. The loop keeps polling until
                        // stopCamera is set or another camera is selected.
                        e.printStackTrace();
                    }
                }

                // The loop's own camera is closed when it exits. A new selection has already
                // opened its own camera through webCam.
                if (stopCamera || webCam != camAtual) {
                    camAtual.close();
                }

                return null;
            }
        };
        Thread th = new Thread(task);
        th.setDaemon(true);
        th.start();
        // The preview follows imageProperty, so frames set on the FX thread appear without further
        // code.
        imgWebCam.imageProperty().bind(imageProperty);
    }

    public BufferedImage tirarFoto() {
        // Reads a fresh frame straight from the selected camera. A camera must have been chosen in
        // the combo first.
        return webCam.getImage();
    }

    public void criarTarefaBarraProgresso() {
        System.gc();
        // An earlier task is cancelled before the reference is replaced, so the bar does not
        // follow two tasks at once.
        if (tarefa != null) {
            tarefa.cancel();
        }
        tarefa = new Task<Void>() {
            @Override
            public Void call() throws InterruptedException {
                // Every 50 ms the loop reads the shared message as the processed count and
                // getQtdTotal as the total. For example, "30" out of 120 gives progress 0.25 and
                // "25%". Text that is not a number counts as 0.
                long valorAtual = 0;
                long valorTotal = 100;
                while (status == StatusSincronizacao.EXECUTANDO) {
                    // Obtem quantidade atual já processada.
                    if (ObjetosGlobais.getMensagem() != null
                            && !ObjetosGlobais.getMensagem().isEmpty()
                            && !ObjetosGlobais.getMensagem().equals("")
                            && !ObjetosGlobais.getMensagem().trim().equals("")) {
                        try {
                            valorAtual = Integer.parseInt(ObjetosGlobais.getMensagem());
                        } catch (java.lang.NumberFormatException nf) {
                            nf.printStackTrace();
                            valorAtual = 0;
                        } catch (Exception e) {
                            e.printStackTrace();
                            valorAtual = 0;
                        }
                    } else {
                        valorAtual = 0;
                    }
                    // Obtem quantidade total a ser processada.
                    if (ObjetosGlobais.getQtdTotal() <= 0) {
                        valorTotal = 0;
                    } else {
                        valorTotal = ObjetosGlobais.getQtdTotal();
                    }
                    if (valorTotal > 0) {
                        updateProgress(valorAtual, valorTotal);
                        int porcentagem = (int) ((1.0 * valorAtual / valorTotal) * 100);
                        // Counts above the total are capped, so 150 of 100 shows "100%" and not
                        // "150%".
                        porcentagem = (porcentagem > 100) ? 100 : porcentagem;
                        updateMessage(porcentagem + "%");
                    } else {
                        updateProgress(valorAtual, valorAtual);
                        int porcentagem = 0;
                        updateMessage(porcentagem + "%");
                    }
                    Thread.sleep(50);
                }
                // After a normal finish the bar is filled to 100%. Cancel and error leave it where
                // it stopped.
                if (status != StatusSincronizacao.CANCELADO
                        && status != StatusSincronizacao.ERRO) {
                    updateProgress(valorTotal, valorTotal);
                    int porcentagem = 100;
                    updateMessage(porcentagem + "%");
                }
                // Zera mensagem.
                ObjetosGlobais.setMensagem("", 0L);
                // Status returns to EXECUTANDO so the task started for the next sync step loops
                // again.
                status = StatusSincronizacao.EXECUTANDO;
                return null;
            }
        };
        // The bindings are created on the FX thread because this method may run on a worker thread
        // during sync.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                lblPorcentagem.textProperty().bind(tarefa.messageProperty());
                barraProgresso.progressProperty().bind(tarefa.progressProperty());
            }
        });
        if (tarefa == null || tarefa.isDone() || tarefa.isCancelled()) {
            lblPorcentagem.textProperty().unbind();  // Limpa a ligação.
            barraProgresso.progressProperty().unbind();  // Limpa a ligação.
        }
        // The task runs on a plain thread. The caller's thread then pauses 50 ms so the task can
        // start before the caller moves on.
        Thread thread = new Thread(tarefa);
        thread.start();
        try {
            Thread.sleep(50);
        } catch (InterruptedException ex) {
            Logger.getLogger(ModalDialog.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void alterarStatus(StatusSincronizacao statusSincronizacao) {
        // Any value other than EXECUTANDO ends the polling loop within about 50 ms. FINALIZADO
        // fills the bar, while CANCELADO and ERRO leave it.
        status = statusSincronizacao;
    }

    public StatusSincronizacao getStatus() {
        return status;
    }

    /**
     * Each synchronisation step swaps the message and starts a new polling task. The text key is
     * built from the constant name, so EVENTOS reads "PELRETRA_SINCRONIZACAO_EVENTOS". A new
     * constant needs both a case here and a matching string key.
     */
    public void alterarSincronismo(Sincronizacao sincronizacao) {
        // Every listed step shares one path. The label update is queued to the FX thread and a
        // fresh polling task replaces the previous one.
        switch (sincronizacao) {
            case CONFIGURACOES:
            case DISPOSITIVOS:
            case USUARIOS:
            case CHAVEIROS:
            case CONTROLES:
            case TEMPLATES:
            case FACES:
            case EVENTOS:
                mensagem = StringsSistema.getString("PELRETRA_SINCRONIZACAO_" + sincronizacao.name());
                alterarMensagem(mensagem);
                criarTarefaBarraProgresso();
                break;
        }
    }

    private void iniciaFoco() {
        // Deferred so the fields are in the scene before focus is requested. Only the
        // new-connection and code-entry types move focus.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                switch (tipoModal) {
                    case MODAL_NOVA_CONEXAO:
                        txtIp.requestFocus();
                        break;
                    case MODAL_DIGITAR_CODIGO:
                        txtCodigoDecimal.requestFocus();
                        break;
                };
            }
        });
    }

    public void alterarMensagem(String msg) {
        // Safe to call from worker threads because the label change runs on the FX thread. It
        // needs a layout that created lblMensagem, which limparModal clears.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                lblMensagem.setText(msg);
            }
        });
    }

    public CameraController getCameraController() {
        // Created on first call and reused afterwards.
        if (cameraController == null) {
            cameraController = new CameraController();
        }
        return cameraController;
    }

    private void criarModalSelecao() {
        // limparModal is not called, so the mensagem, mensagemObservacao and dados given to the
        // constructor are still in the fields when this builder reads them. The window is sized
        // for the constructor's type.
        configurarModal(tipoModal);
        criarPaneFechar(true);
        criarModalConteudo();
        titulo = StringsSistema.getString("PELRETRA_OPCOES_SELECAO");
        criarConteudoTitulo(titulo, Pos.CENTER, HPos.CENTER);
        GridPane pane = new GridPane();
        pane.setHgap(5);
        pane.setVgap(5);
        pane.getColumnConstraints().addAll(umaColuna);
        // A non-empty message becomes the label text with " :" appended. Otherwise the default
        // prompt key is used.
        Label lblOpcoes = ComponentesFactory.criarCampoLabel((mensagem != null && !mensagem.isEmpty()) ? mensagem + " :"
                : StringsSistema.getString("PELRETRA_OPCOES_ESCOLHER_PADRAO") + " :");
        cBoxOpcoes = ComponentesFactory.criarComboBox();
        // The combo holds the entities from dados, with the first one preselected, so OK always
        // has a choice when the list is not empty.
        cBoxOpcoes.getItems().addAll(dados);
        cBoxOpcoes.getSelectionModel().selectFirst();
        cBoxOpcoes.setTooltip(ComponentesFactory.criarToolTip((mensagemObservacao != null && !mensagemObservacao.isEmpty()) ? mensagemObservacao + " :"
                : StringsSistema.getString("PELRETRA_OPCOES_ESCOLHER_PADRAO_TOOLTIP") + " :"));
        pane.add(lblOpcoes, 0, 0);
        pane.add(cBoxOpcoes, 0, 1);
        paneConteudoModal.add(pane, 0, posicaoConteudo++);
        paneModal.setCenter(paneConteudoModal);
        // OK uses the plain OK label for this type. Enter also closes, because MODAL_SELECAO is in
        // the keyboard list.
        criarConteudoBotoes(false, BOTAO_CANCELAR, BOTAO_OK);
    }

    /**
     * Callers read the chosen entity from this combo's selection model after the dialog closes.
     */
    public ComboBox getSelecao() {
        return cBoxOpcoes;
    }
}
