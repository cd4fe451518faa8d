/*
 * Builds the JavaFX controls, layouts and windows used across the views, so that each one gets a
 * shared look from CSS style class names in Estilo and from fonts loaded from bundled files. Most
 * factory calls funnel through a few core builders. Styled buttons go through criarEstiloBotao,
 * labels through criarCampoLabel(String, TipoFonte, Pos), and text and password fields through
 * adicionarListener, which enforces masks and lengths. Stages are sized by configurar methods that
 * set the minimum, maximum and current size to the same value. Validation pairs a style class on
 * the field with an error icon and tooltip placed on the Label one GridPane row above it. The only
 * mutable state is a set of static Font fields, each filled on first request and then shared.
 */
package br.com.pelretra.mipethernet.view.uteis.componentes;

import br.com.pelretra.mipethernet.sdk.model.BaseModel;
import br.com.pelretra.mipethernet.uteis.Converter;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.Conteudo;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;
import java.util.Map;

import static java.util.Arrays.asList;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.CacheHint;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Control;
import javafx.scene.control.DateCell;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Separator;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.TextAlignment;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Callback;
import javafx.util.Duration;
import javafx.util.StringConverter;

import javax.imageio.ImageIO;

/**
 * Static-only factory whose public methods each create or configure a node or stage and return it.
 * Apart from the lazily cached Font fields further down, all fields are constants.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class ComponentesFactory {

    // Window sizes in pixels. The configurarModal methods apply them as equal minimum, maximum and
    // current size, which locks the stage: standard 293 by 213, splash 470 by 260 and connection
    // 350 by 260.
    private static final int TAMANHO_MODAL_LARGURA_PADRAO = 293;
    private static final int TAMANHO_MODAL_ALTURA_PADRAO = 213;

    private static final int TAMANHO_MODAL_LARGURA_SPLASH = 470;
    private static final int TAMANHO_MODAL_ALTURA_SPLASH = 260;

    private static final int TAMANHO_MODAL_LARGURA_NOVA_CONEXAO = 350;
    private static final int TAMANHO_MODAL_ALTURA_NOVA_CONEXAO = 260;

    // Only a width. configurarModalOpcoesFoto pairs it with the standard 213 height, giving 450 by
    // 213.
    private static final int TAMANHO_MODAL_LARGURA_EXTENDIDA = 450;
    
    // Webcam size of 500 by 500, shared by configurarModal for MODAL_WEBCAM and MODAL_CAMERA and
    // by configurarDialogWebCam.
    public static final int TAMANHO_MODAL_ALTURA_WEBCAM = 500; 
    public static final int TAMANHO_MODAL_LARGURA_WEBCAM = 500;
    
    // Full 1024 by 768 size that configurarDialogRelatorio locks its stage to.
    public static final int TAMANHO_HORIZONTAL = 1024;
    public static final int TAMANHO_VERTICAL = 768;
    
    public static final int TAMANHO_IMAGEM_EVENTO_HORIZONTAL = 170;
    public static final int TAMANHO_IMAGEM_EVENTO_VERTICAL = 220;
    
    public static final int TAMANHO_IMAGEM_CADASTRO_HORIZONTAL = 90;
    public static final int TAMANHO_IMAGEM_CADASTRO_VERTICAL = 120;
    
    public static final int TAMANHO_VIDEO_HORIZONTAL = 480;
    public static final int TAMANHO_VIDEO_VERTICAL = 360;
    
    public static final int TAMANHO_IMAGEM_HORIZONTAL = 90;
    public static final int TAMANHO_IMAGEM_VERTICAL = 120;
    
    public static final int TAMANHO_VIDEO_FOTO_HORIZONTAL = 320;
    public static final int TAMANHO_VIDEO_FOTO_VERTICAL = 240;
    
    public static final int FRAME_VIDEO_FOTO_HORIZONTAL = 680;
    public static final int FRAME_VIDEO_FOTO_VERTICAL = 480;
    
    public static final int FRAME_APENAS_VIDEO_HORIZONTAL= 640;
    public static final int FRAME_APENAS_VIDEO_VERTICAL = 480;
    
    // Sizes read by configurarDialog. Its two flags pick the height (200 or 250) and the width
    // (380 or 450) independently. configurarDialogSincronismo combines the 250 height with the 380
    // width.
    private static final int DIALOG_ALTURA_PADRAO = 200;
    private static final int DIALOG_ALTURA_EXTENDIDA = 250;
    private static final int DIALOG_LARGURA_PADRAO = 380;
    private static final int DIALOG_LARGURA_EXTENDIDA = 450;
    
    // Notification dialog size of 260 wide by 120 high, applied by configurarDialogNotificacao.
    private static final int NOTIFICACAO_ALTURA_PADRAO = 120;
    private static final int NOTIFICACAO_LARGURA_PADRAO = 260;
    
    private static final int DIALOG_ALTURA_WEBCAM = 500; 
    private static final int DIALOG_LARGURA_WEBCAM = 500; 
    
    // Border colour for both criarBorda overloads, parsed from its hex string once when the class
    // loads.
    public static final Color COR_BORDA = Color.valueOf("#d2d3d5");
    public static final Color COR_BORDA_CONFIRMACAO = Color.valueOf("#00A335");

    // Classpath paths of the bundled font files. Each lazy getter below loads one of these files
    // at its own point size.
    private static final String FONTE_300 = "/fonts/MuseoSans_300.otf";
    private static final String FONTE_500 = "/fonts/MuseoSans_500.otf";
    private static final String FONTE_700 = "/fonts/MuseoSans_700.otf";

    private static final int INICIO = 0;

    public static enum TipoDialog {
        DIALOG_SEM_BORDA, DIALOG_BORDA_PADRAO,
        DIALOG_NOTIFICACAO;
    }

    // Maps each visual role to a CSS class name. The factories add getClasse() to a node's style
    // class list, so the actual look comes from whatever stylesheet the scene loads.
    public static enum Estilo {
    	FUNDO_PRINCIPAL("pelretra-fundo-principal"),
    	FUNDO_MENU("pelretra-fundo-menu-usuario"),
    	MENU_LATERAL("pelretra-menu-lateral"),
        BOTAO_PADRAO("pelretra-botao"),
        BOTAO_ICONE("pelretra-botao-icone"),
        BOTAO_ICONE_MEDIO("pelretra-botao-icone-md"),
        BOTAO_PRIMARIO("pelretra-botao-primario"),
        BOTAO_SECUNDARIO("pelretra-botao-secundario"),
        BOTAO_CANCELAR("pelretra-botao-cancelar"),
        BOTAO_TAMANHO_PEQUENO("pelretra-botao-sm"),
       	BOTAO_TAMANHO_PEQUENO_SL("pelretra-botao-sm-sl"),
        BOTAO_TAMANHO_REDUZIDO("pelretra-botao-rd"),
        BOTAO_TAMANHO_MEDIO("pelretra-botao-md"),
        BOTAO_TAMANHO_MEDIO_SL("pelretra-botao-md-sl"),
        BOTAO_TAMANHO_GRANDE("pelretra-botao-lg"),
        BOTAO_TAMANHO_LIVRE("pelretra-botao-sl"),
        BOTAO_TAMANHO_MAXIMO("pelretra-botao-mx"),
        BOTAO_DIALOG_PRIMARIO("pelretra-dialog-botao-primario"),
        DIALOG_BORDA_PADRAO("pelretra-dialog-borda-padrao"),
        DIALOG_TITULO("pelretra-dialog-titulo"),
        DIALOG_CONTEUDO("pelretra-dialog-conteudo"),
        DIALOG_BOTOES("pelretra-dialog-botoes"),
        DIALOG_BOTOES_SM("pelretra-dialog-botoes-sm"),
        NOTIFICACAO("pelretra-notificacao"),
        NOTIFICACAO_CONTEUDO("pelretra-notificacao-conteudo"),
        NOTIFICACAO_TEXTO("pelretra-notificacao-texto"),
        CLASSE_ERRO("pelretra-erro"),
        CLASSE_ERRO_ABA("pelretra-erro-aba"),
        ICONE_ERRO("pelretra-icone-erro"),
        ICONE_SUCESSO("pelretra-icone-sucesso"),
        ICONE_DEFAULT("pelretra-icone-default"),
        BOTAO_ABA("pelretra-botao-aba"),
        BOTAO_ABA_SELECIONADO("pelretra-botao-aba-selecionado"),
        BOTAO_TECLA("pelretra-botao-tecla"),
        LOGO_PELRETRA("pelretra-logo"), 
        MODAL_OVERLAY("pelretra-modal-overlay"), 
        MODAL_AGUARDE("pelretra-modal-aguarde"), 
        MODAL_PADRAO("pelretra-modal-padrao"),
        MODAL_FECHAR("pelretra-modal-fechar"),
        MODAL_FECHAR_TITULO("pelretra-modal-fechar-titulo"),
        MODAL_FECHAR_VAZIO("pelretra-modal-fechar-vazio"),
        MODAL_CONTEUDO("pelretra-modal-conteudo"),
        MODAL_NOTIFICACAO("pelretra-modal-notificacao"),
        MODAL_TITULO("pelretra-modal-titulo"),
        MODAL_MENSAGEM("pelretra-modal-mensagem"),
        MODAL_MENSAGEM_OBSERVACAO("pelretra-modal-mensagem-observacao"),
        MODAL_MENSAGEM_SEM_OBSERVACAO("pelretra-modal-mensagem-sem-observacao"),
        MODAL_SUCESSO("pelretra-modal-sucesso"),
        MODAL_ERRO("pelretra-modal-erro"),
        MODAL_PORCENTAGEM("pelretra-modal-porcentagem"), 
        MODAL_BOTOES("pelretra-modal-botoes"),
        MODAL_SPLASH("pelretra-modal-splash"),
        BOTAO_PRIMARIO_MENOR_ALTURA("pelretra-botao-primario-menor-altura"),
        MENU_PADRAO("pelretra-menu"),
        MENU_PRIMARIO("pelretra-menu-primario");

        private final String classe;

        private Estilo(String classe) {
            this.classe = classe;
        }

        public String getClasse() {
            return this.classe;
        }
    }

    // Classpath locations of icon images. The criarImageView overloads turn these paths into Image
    // objects.
    public static enum ImagemIcone {
        IMAGEM_USUARIO("/imagens/icone-usuario.png"),
        IMAGEM_ADICIONAR("/imagens/icone-adicionar.png"),
        IMAGEM_USUARIO_PEQUENA("/imagens/icone-usuario-aba.png"),
        IMAGEM_ACESSO_PEQUENA("/imagens/icone-acesso-aba.png"),
        IMAGEM_DISPOSITIVO("/imagens/icone-dispositivo.png"),
        IMAGEM_DISPOSITIVO_PEQUENA("/imagens/icone-dispositivo-aba.png"),
        IMAGEM_CONTROLE("/imagens/icone-controle.png"),
        IMAGEM_CONTROLE_PEQUENA("/imagens/icone-controle-aba.png"),
        IMAGEM_CHAVEIRO("/imagens/icone-chaveiro.png"),
        IMAGEM_CHAVEIRO_PEQUENA("/imagens/icone-chaveiro-aba.png"),
        IMAGEM_TEMPLATE("/imagens/icone-template.png"),
        IMAGEM_TEMPLATE_PEQUENA("/imagens/icone-template-aba.png"),
        IMAGEM_SOFTWARE("/imagens/icone-software.png"),
        IMAGEM_LOGO_SOFTWARE("/imagens/logo-software.png"),
        IMAGEM_EDITAR("/imagens/icone-editar.png"),
        IMAGEM_BUSCAR("/imagens/icone-buscar.png"),
        IMAGEM_NOVO("/imagens/icone-novo.png"),
        IMAGEM_EXCLUIR("/imagens/icone-excluir.png"),
        IMAGEM_CONECTAR("/imagens/icone-conectar.png"),
        IMAGEM_SINCRONIZAR("/imagens/icone-sincronizar.png"),
        IMAGEM_NAO_CONECTAR_AUTOMATICAMENTE("/imagens/icone-nao-conectar-automaticamente.png"),
        IMAGEM_CONECTAR_AUTOMATICAMENTE("/imagens/icone-conectar-automaticamente.png"),
        IMAGEM_SEM_FOTO("/imagens/icone-sem-foto.png"),
        IMAGEM_INFORMACAO_ERRO("/imagens/icone-informacao-erro.png"),
        IMAGEM_DESCONECTAR("/imagens/icone-desconectar.png"),
        IMAGEM_VIDEO("/imagens/icone-video.png"),
        IMAGEM_WEBCAM("/imagens/icone-webcam.png"),
        IMAGEM_ARQUIVO("/imagens/icone-arquivo.png"),
        IMAGEM_CANCELAR("/imagens/icone-cancelar.png"),
        IMAGEM_TIRA_FOTO("/imagens/icone-tirar-foto.png"),
        IMAGEM_FACE("/imagens/icone-face.png"),
        IMAGEM_FACE_PEQUENA("/imagens/icone-face-aba.png"),
        IMAGEM_ACIONAMENTO("/imagens/icone-acionamento.png"),
        IMAGEM_ENVIAR("/imagens/icone-upload.png");

        private final String caminho;

        private ImagemIcone(String caminho) {
            this.caminho = caminho;
        }

        public String getCaminho() {
            return this.caminho;
        }
    }

    // Key passed to criarFonte to choose one of the cached fonts. The matching getters below give
    // each one's file and point size.
    public static enum TipoFonte {
        FONTE_PRINCIPAL,
        FONTE_SECUNDARIA,
        FONTE_TEXTOS,
        FONTE_HIPERLINK,
        FONTE_BOTOES;
    }

    // States taken by configurarValidacao and configurarValidacaoPaneTempo. ERRO and SUCESSO swap
    // the two validation style classes, and DEFAULT clears both and removes the error icon.
    public static enum TipoValidacao {
        SUCESSO, ERRO, DEFAULT;
    }

    // Regular expressions that adicionarListener tests against the whole new text with
    // String.matches. NENHUM's empty pattern switches the test off.
    public static enum TipoMascara {
        NENHUM(""),
        /**
         * One or more digits; the trailing $ adds nothing because matches already covers the whole
         * text. adicionarListener skips the test for empty text, so "12" and "" are kept while
         * "1a" is rejected.
         */
        APENAS_NUMEROS_POSITIVOS("[0-9]{1,}$"),
        /**
         * Optional leading minus followed by digits starting with 1-9, all optional: "-", "-42"
         * and "7" pass, while "4a" fails. adicionarListener also gives this mask its own length
         * rule, which does not count the minus.
         */
        APENAS_NUMEROS("-?([1-9][0-9]*)?"),
        APENAS_LETRAS("[a-zA-Z]*"),
        NUMEROS_E_LETRAS("[a-zA-Z0-9]*"),
    	/**
    	 * One or more hex digits in either case: "1aF" passes and "1g" fails.
    	 */
    	APENAS_HEXA("[a-fA-F0-9]{1,}$");

        private final String mascara;

        private TipoMascara(String mascara) {
            this.mascara = mascara;
        }

        public String getMascara() {
            return this.mascara;
        }
    }


    /**
     * Metodos Reponsaveis por construir os componentes (TextField, Label,
     * Botões, Painel) com o estilo padrão.
     */

    public static Button criarBotao() {
        // Plain button with the button font and no style classes. The chain ends in
        // criarBotao(String, TipoFonte).
        return criarBotao("");
    }
    
    public static RadioButton criarCampoRadioButton(String texto) {
    	// Radio button carrying the text font; no style class is added.
    	RadioButton radio = new RadioButton(texto);
    	radio.setFont(getFonteTexto());
    	return radio;
    }

    public static Button criarBotao(String titulo) {
        return criarBotao(titulo, TipoFonte.FONTE_BOTOES);
    }

    public static Button criarBotao(String titulo, TipoFonte fonte) {
        // Only the font is set here, so buttons from this chain carry no Estilo classes unless the
        // caller adds them.
        Button botao = new Button(titulo);
        botao.setFont(criarFonte(fonte));
        return botao;
    }

    public static Button criarBotaoPrimario() {
        return criarBotaoPrimario(false);
    }

    public static Button criarBotaoPrimario(boolean semTamanho) {
        // semTamanho selects BOTAO_TAMANHO_MEDIO_SL in place of BOTAO_TAMANHO_MEDIO. Both paths
        // also get BOTAO_PRIMARIO and the base class through criarEstiloBotao, and no text is set.
        Button botao = new Button();
        if(semTamanho) {
        	botao = criarEstiloBotao(botao, asList(Estilo.BOTAO_PRIMARIO, Estilo.BOTAO_TAMANHO_MEDIO_SL));
        } else {
        	botao = criarEstiloBotao(botao, asList(Estilo.BOTAO_PRIMARIO, Estilo.BOTAO_TAMANHO_MEDIO));
        }
        return botao;
    }
    
    public static Button criarBotaoAba(String titulo) {
    	// Tab-style button with text only; the null icon skips the graphic branch below.
    	return criarBotaoAba(titulo, null);
    }

    public static Button criarBotaoAba(String titulo, ImagemIcone tipoIcone) {
        Button botao = new Button();
        // titulo must not be null because it is upper-cased here, so the button always shows
        // capitals whatever case the caller passes.
        botao.setText(titulo.toUpperCase());
        botao = criarEstiloBotao(botao, asList(Estilo.BOTAO_ABA));
        // Set after criarEstiloBotao, which has just applied the 14-point button font, so the
        // 12-point tab font is the one that remains.
        botao.setFont(getFonteAba());
        // A null icon leaves the button text-only. Otherwise the image is loaded straight from its
        // path, bypassing the fallback switch in criarImageView(ImagemIcone).
        if (tipoIcone != null) {
            ImageView icone = new ImageView();
            icone.setImage(criarImageView(tipoIcone.getCaminho()));
            botao.setGraphic(icone);
        }
        return botao;
    }   

    public static Button criarBotaoTeclas() {
        // Starts from criarBotao() and then adds the base class and BOTAO_TECLA. criarEstiloBotao
        // resets the font to the same cached button font that criarBotao had already set.
        Button botao = criarBotao();
        botao = criarEstiloBotao(botao, asList(Estilo.BOTAO_TECLA));
        return botao;
    }

    public static Font criarFonte(TipoFonte tipoFonte) {
        // Each case returns a lazily cached Font shared by every caller. A font that failed to
        // load comes back as null, and setFont(null) then leaves the control's default font. The
        // default branch falls back to the text font.
        switch (tipoFonte) {
            case FONTE_PRINCIPAL:
                return getFontePrincipal();
            case FONTE_SECUNDARIA:
                return getFonteSecundaria();
            case FONTE_TEXTOS:
                return getFonteTexto();
            case FONTE_HIPERLINK:
                return getFonteHiperLink();
            case FONTE_BOTOES:
                return getFonteBotoes();
            default:
                return getFonteTexto();
        }
    }

    // Cached fonts, one per TipoFonte plus one for tabs. Each stays null until its getter first
    // runs and is then reused, so every control using the same TipoFonte holds the same Font
    // instance.
    private static Font fontePrincipal;

    private static Font carregarFonte(String caminho, double tamanho) {
        // try-with-resources closes the stream once the font is read, and an IOException yields
        // null. Font.loadFont also returns null when it cannot load the data as a font, so callers
        // may receive null either way.
        try (InputStream in = ComponentesFactory.class.getResourceAsStream(caminho)) {
            return Font.loadFont(in, tamanho);
        } catch (IOException e) {
            return null;
        }
    }

    private static Font getFontePrincipal() {
        // A null result is not remembered: the null check runs again on the next call, so a failed
        // load is retried each time. This getter loads the FONTE_300 file at 50 points.
        if (fontePrincipal == null) {
            fontePrincipal = carregarFonte(FONTE_300, 50.0);
        }
        return fontePrincipal;
    }

    private static Font fonteSecundaria;

    private static Font getFonteSecundaria() {
        // FONTE_700 at 15 points. adicionarTitulo and criarPaneCabecalho use it for titles through
        // FONTE_SECUNDARIA.
        if (fonteSecundaria == null) {
            fonteSecundaria = carregarFonte(FONTE_700, 15.0);
        }
        return fonteSecundaria;
    }

    private static Font fonteTextos;

    private static Font getFonteTexto() {
        // FONTE_300 at 14 points. It is the default font for labels, text fields, tooltips and
        // combo cells, and the fallback in criarFonte.
        if (fonteTextos == null) {
            fonteTextos = carregarFonte(FONTE_300, 14.0);
        }
        return fonteTextos;
    }

    private static Font fonteHiperLinks;

    private static Font getFonteHiperLink() {
        // FONTE_700 at 13 points. criarPaneCabecalho uses it for the breadcrumb label.
        if (fonteHiperLinks == null) {
            fonteHiperLinks = carregarFonte(FONTE_700, 13.0);
        }
        return fonteHiperLinks;
    }

    private static Font fonteBotoes;

    private static Font getFonteBotoes() {
        // FONTE_500 at 14 points. criarEstiloBotao applies it to every styled button, and
        // criarMenu and criarSubMenu apply it to menu labels.
        if (fonteBotoes == null) {
            fonteBotoes = carregarFonte(FONTE_500, 14.0);
        }
        return fonteBotoes;
    }

    private static Font fonteAba;

    private static Font getFonteAba() {
        // FONTE_500 at 12 points, used only by criarBotaoAba.
        if (fonteAba == null) {
            fonteAba = carregarFonte(FONTE_500, 12.0);
        }
        return fonteAba;
    }

    public static Button criarBotaoComIcone(ImagemIcone tipoIcone) {
    	// Icon button at the standard size, without the BOTAO_ICONE_MEDIO class.
    	return criarBotaoComIcone(tipoIcone,false);
    }    
    public static Button criarBotaoComIcone(ImagemIcone tipoIcone, boolean tamanhoMaior) {
        Button botao = new Button();
        // The button gets the base class, BOTAO_PRIMARIO and BOTAO_ICONE. tamanhoMaior appends
        // BOTAO_ICONE_MEDIO after them, and the button has no text.
        botao = criarEstiloBotao(botao, asList(Estilo.BOTAO_PRIMARIO, Estilo.BOTAO_ICONE));
        if(tamanhoMaior) {
        	botao.getStyleClass().add(Estilo.BOTAO_ICONE_MEDIO.getClasse());
        }
        ImageView icone = new ImageView();
        // Loads the path directly rather than through criarImageView(ImagemIcone), so every icon
        // shows its own image here instead of the sem-foto fallback.
        icone.setImage(criarImageView(tipoIcone.getCaminho()));
        ColorAdjust blackout = new ColorAdjust();
        // Brightness 1 pushes every visible pixel to white, so the icon appears as a white
        // silhouette. Caching with the SPEED hint avoids recomputing the effect on each repaint.
        blackout.setBrightness(1);
        icone.setEffect(blackout);
        icone.setCache(true);
        icone.setCacheHint(CacheHint.SPEED);
        botao.setGraphic(icone);
        return botao;
    }

    public static Button criarBotaoPrimario(String titulo) {
        // Same classes as criarBotaoPrimario(false), with the given text.
        Button botao = new Button();
        botao.setText(titulo);
        botao = criarEstiloBotao(botao, asList(Estilo.BOTAO_PRIMARIO, Estilo.BOTAO_TAMANHO_MEDIO));
        return botao;
    }

    public static Button criarBotaoSecundario() {
        // Secondary-style button at the medium size with no text. The String overload below adds
        // the text.
        Button botao = new Button();
        botao = criarEstiloBotao(botao, asList(Estilo.BOTAO_SECUNDARIO, Estilo.BOTAO_TAMANHO_MEDIO));
        return botao;
    }

    public static Button criarBotaoSecundario(String titulo) {
        Button botao = new Button();
        botao.setText(titulo);
        botao = criarEstiloBotao(botao, asList(Estilo.BOTAO_SECUNDARIO, Estilo.BOTAO_TAMANHO_MEDIO));
        return botao;
    }

    /**
     * Cria um TitledPane de opções: o primeiro item vira o título e os
     * demais viram botões do conteúdo.
     *
     * @param itens (Conteudo=id do componente, String=texto exibido).
     * @return TitledPane montado.
     */
    public static TitledPane criarTitledPaneOpcao(Map<Conteudo, String> itens) {

        TitledPane pane = new TitledPane();
        pane.setFont(criarFonte(TipoFonte.FONTE_TEXTOS));
        // Flips after the first entry, so only that entry becomes the header graphic and every
        // later entry becomes an option button. Which entry comes first depends on the Map's
        // iteration order, for example insertion order in a LinkedHashMap.
        boolean tituloMenu = false;
        if (itens.size() > 0) {
            VBox conteudo = new VBox();

            for (Map.Entry<Conteudo, String> item : itens.entrySet()) {
                Label label = ComponentesFactory.criarCampoLabel(item.getValue());
                if (!tituloMenu) {
                    pane.setGraphic(label);
                    label.setAlignment(Pos.CENTER);
                    // The pane's id is the first key's enum name, so a lookup by that name finds
                    // the pane.
                    pane.setId(item.getKey().name());
                    tituloMenu = true;
                    System.out.println(item.getKey().name());
                } else {
                    Button botao = criarBotao();
                    label.setAlignment(Pos.CENTER_LEFT);
                    // Each option button can grow to fill the VBox width, with its label graphic
                    // left-aligned inside it.
                    botao.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
                    botao.setAlignment(Pos.CENTER_LEFT);
                    botao.setGraphic(label);
                    // Button ids are the key names, so a clicked button's id maps back to its
                    // Conteudo value through Conteudo.valueOf.
                    botao.setId(item.getKey().name());
                    conteudo.getChildren().add(botao);
                }
            }
            
            // With a single entry there are no option buttons, so no content is set and the pane
            // shows only its header.
            if(conteudo.getChildren().size() > 0) {
            	pane.setContent(conteudo);
            }
        } else {
            // An empty map yields a pane with no header graphic, no id and no content, and it
            // cannot be collapsed.
            pane.setCollapsible(false);
        }
        return pane;
    }

    public static HBox criarPaneHorizontal() {
        return new HBox();
    }

    public static BorderPane criarPane() {
        return new BorderPane();
    }

    /**
     * Metodos de criação de campos de texto.
     */
    public static TextField criarCampoTexto() {
        // An empty tooltip text means the field gets neither a tooltip nor a listener.
        return criarCampoTexto("");
    }

    public static TextField criarCampoTexto(TipoMascara mascara) {
        // A length of 0 disables the length limit in adicionarListener, leaving only the mask test
        // and the accent step.
        return criarCampoTexto("", 0, mascara);
    }

    public static TextField criarCampoTexto(int tamanhoTotal) {
        return criarCampoTexto("", tamanhoTotal, TipoMascara.NENHUM);
    }

    public static TextField criarCampoTexto(int tamanhoTotal, TipoMascara mascara) {
        return criarCampoTexto("", tamanhoTotal, mascara);
    }

    public static TextField criarCampoTexto(String textoTooltip) {
        TextField texto = new TextField();
        texto.setFont(criarFonte(TipoFonte.FONTE_TEXTOS));
        // A tooltip is added only for non-blank text: null, "" and "   " all skip it.
        if (textoTooltip != null && !textoTooltip.isEmpty() && !textoTooltip.trim().isEmpty()) {
        	texto.setTooltip(criarToolTip(textoTooltip));        	
        }
        return texto;
    }

    public static TextField criarCampoTexto(String textoTooltip, int tamanhoTotal) {
        return criarCampoTexto(textoTooltip, tamanhoTotal, TipoMascara.NENHUM);
    }

    public static TextField criarCampoTexto(String textoTooltip, TipoMascara mascara) {
        return criarCampoTexto(textoTooltip, 0, mascara);
    }

    public static TextField criarCampoTexto(String textoTooltip, int tamanhoTotal, TipoMascara mascara) {
        // Builds the field first, then attaches one listener that carries both the length limit
        // and the mask.
        TextField texto = criarCampoTexto(textoTooltip);
        adicionarListener(texto, tamanhoTotal, mascara);
        return texto;
    }
    
    public static TextField atualizaCampoTexto(TextField texto, int tamanhoTotal, TipoMascara mascara) {    	
    	// Adds another listener to an existing field. Each call adds one more, and all of them run
    	// on every text change, so repeated calls stack their rules rather than replace them.
    	adicionarListener(texto, tamanhoTotal, mascara);
    	return texto;
    }

    public static TextField atualizaCampoTexto(TextField texto, int tamanhoTotal) {
    	adicionarListener(texto, tamanhoTotal, TipoMascara.NENHUM);
    	return texto;
    }

    private static void adicionarListener(final TextField tf, final int tamanhoMaximo, final TipoMascara mascara) {
        // The pattern is read once, when the listener is attached. NENHUM yields "", which skips
        // the pattern test below.
        final String mascaraUsada = mascara.getMascara();
        // On every change the rules run in this order: null text becomes "", then the mask test,
        // then the length limit, and finally accent removal for any mask except APENAS_NUMEROS.
        // Rejected input is undone by writing oldValue back, which fires this listener again with
        // a value that passes. For example, typing "12a" into an APENAS_NUMEROS_POSITIVOS field
        // restores "12".
        tf.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                if (newValue == null) {
                    tf.setText("");
                    return;
                }

                // Empty text passes every mask, so a field can always be cleared. A mismatch
                // restores the previous text, or "" when there was none.
                if (!mascaraUsada.isEmpty() && !newValue.isEmpty() && !newValue.matches(mascaraUsada)) {
                    if (oldValue == null) {
                        tf.setText("");
                    } else {
                        tf.setText(oldValue);
                    }
                    return;
                }

                // APENAS_NUMEROS uses a length rule that does not count a leading minus. With
                // tamanhoMaximo 3, "-123" (4 characters) is kept, while "-1234" and "1234" are
                // reverted. Text in this branch never reaches the accent step.
                if (mascara == TipoMascara.APENAS_NUMEROS) {
                    if (tamanhoMaximo > 0) {
                        // A lone "-" has length 1, so it falls to the plain length test and is
                        // accepted whenever tamanhoMaximo is at least 1.
                        if (newValue.length() > 1 && newValue.charAt(0) == '-') {
                            if (newValue.length() > tamanhoMaximo + 1) {
                                tf.setText(oldValue);
                            }
                        } else if (tamanhoMaximo > 0 && newValue.length() > tamanhoMaximo) {
                            tf.setText(oldValue);
                        }
                    }
                } else if (tamanhoMaximo > 0 && newValue.length() > tamanhoMaximo) {
                    tf.setText(oldValue);
                } else {
                	/*
                	 * Caso campos de texto não possuam acentuação e ç, chama-se o método 
                	 * de removerAcentuacao para remover os caracteres não aceitos. 
                	 */
                	newValue = Converter.removerAcentuacao(newValue);
                	// If stripping accents changed the text, this set fires one more change, and
                	// that value passes through unchanged. If nothing changed, the property sees
                	// an equal value and raises no event, so the listener does not loop.
                	tf.setText(newValue);
                }

            }
        });
    }

    // Keeps only digits: any text containing other characters is replaced by the same text with
    // them removed, so "1a2" becomes "12". The follow-up change then passes the \d* test and
    // stops.
    private static void adicionarListenerApenasNumero(final TextField texto) {
        texto.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (!newValue.matches("\\d*")) {
                    texto.setText(newValue.replaceAll("[^\\d]", ""));
                }
            }
        });
    }
    
    // Reads the private BEHAVIOR field of Tooltip and its activationTimer Timeline by reflection,
    // then replaces the timer's key frames with a single 250 ms frame to set how long the pointer
    // must rest before the tooltip shows. Any failure, such as a runtime without these private
    // fields or one that refuses setAccessible, is printed, and the tooltip is still built with
    // the default delay.
    public static Tooltip criarToolTip(String texto) {
    	Tooltip tooltip = new Tooltip();
    	try {
    	    Field fieldBehavior = tooltip.getClass().getDeclaredField("BEHAVIOR");
    	    fieldBehavior.setAccessible(true);
    	    Object objBehavior = fieldBehavior.get(tooltip);

    	    Field fieldTimer = objBehavior.getClass().getDeclaredField("activationTimer");
    	    fieldTimer.setAccessible(true);
    	    Timeline objTimer = (Timeline) fieldTimer.get(objBehavior);

    	    objTimer.getKeyFrames().clear();
    	    objTimer.getKeyFrames().add(new KeyFrame(new Duration(250)));
    	} catch (Exception e) {
    	    e.printStackTrace();
    	}
    	
        // The text wraps, and the tooltip hides automatically on Escape and through autoHide.
        tooltip.setText(texto);
        tooltip.setWrapText(true);
        tooltip.setAutoHide(true);
        tooltip.setHideOnEscape(true);
        tooltip.setFont(criarFonte(TipoFonte.FONTE_TEXTOS));        
        return tooltip;
    }

    public static void adicionarClasseErro(Control campo) {
        // Only TextFields, including PasswordFields, receive CLASSE_ERRO; other controls are left
        // unchanged. Each call appends another copy of the class.
        if (campo instanceof TextField) {
            (campo).getStyleClass().add(Estilo.CLASSE_ERRO.getClasse());
        }
        System.out.println(campo.getStyleClass());
    }

    public static TextField criarCampoTextoComPlaceHolder(String texto) {
        // The prompt text shows while the field is empty. No tooltip is attached, because
        // criarCampoTexto() passes "".
        TextField textField = criarCampoTexto();
        textField.setPromptText(texto);
        return textField;
    }

    public static Label criarCampoLabel(String texto) {
        return criarCampoLabel(texto, TipoFonte.FONTE_TEXTOS);
    }

    public static Label criarCampoLabel(String texto, Estilo classe) {
        // Every label overload ends in criarCampoLabel(String, TipoFonte, Pos), which sets the
        // text, alignment and font; the other overloads only add style classes. The defaults are
        // FONTE_TEXTOS and CENTER_LEFT.
        return criarCampoLabel(texto, Pos.CENTER_LEFT, TipoFonte.FONTE_TEXTOS, classe.getClasse());
    }

    public static Label criarCampoLabel(String texto, Pos posicao, Estilo classe) {
        return criarCampoLabel(texto, posicao, TipoFonte.FONTE_TEXTOS, classe.getClasse());
    }
    
    public static Label criarCampoLabel(String texto, Pos posicao, Estilo... classes) {
        Label label = criarCampoLabel(texto, TipoFonte.FONTE_TEXTOS, posicao);
        // Each given Estilo is added in argument order. With none, the label carries no style
        // class.
        for(Estilo classe : classes) {
        	label.getStyleClass().add(classe.getClasse());
        }
        return label;
    }

    public static Label criarCampoLabel(String texto, Pos posicao, ComponentesFactory.TipoFonte fonte) {
        return criarCampoLabel(texto, posicao, fonte, "");
    }

    public static Label criarCampoLabel(String texto, Pos posicao, ComponentesFactory.TipoFonte fonte, String classe) {
        Label label = criarCampoLabel(texto, fonte, posicao);
        // An empty class string means no class is added. classe must not be null, because isEmpty
        // is called on it.
        if (!classe.isEmpty()) {
            label.getStyleClass().add(classe);
        }
        return label;
    }

    public static Label criarCampoLabel(String texto, Pos posicao) {
        return criarCampoLabel(texto, TipoFonte.FONTE_TEXTOS, posicao);
    }

    public static Label criarCampoLabel(String texto, TipoFonte tipoFonte) {
        return criarCampoLabel(texto, tipoFonte, Pos.CENTER_LEFT);
    }

    public static Label criarCampoLabel(String texto, TipoFonte tipoFonte, Pos posicao) {
        // Core label builder. Alignment positions the text within the label's own bounds, which
        // matters only when the label is wider or taller than its text.
        Label label = new Label(texto);
        label.setAlignment(posicao);
        label.setFont(criarFonte(tipoFonte));
        return label;
    }

    /**
     * Metodos relacioados ao campo senha.
     */
    public static PasswordField criarCampoSenha() {
        // Bare password field with no font, tooltip or listener, unlike the fields from
        // criarCampoTexto.
        PasswordField pass = new PasswordField();
        return pass;
    }

    public static PasswordField criarCampoSenha(int tamanho) {
        PasswordField pass = new PasswordField();
        // PasswordField is a TextField, so it gets the same listener. With NENHUM, accepted input
        // also passes through accent removal.
        adicionarListener(pass, tamanho, TipoMascara.NENHUM);
        return pass;
    }

    public static PasswordField criarCampoSenha(int tamanho, TipoMascara mascara) {
        PasswordField pass = new PasswordField();
        adicionarListener(pass, tamanho, mascara);
        return pass;
    }

    /**
     * Cria um DatePicker sem data definida e com todos os dias habilitados.
     *
     * @return DatePicker configurado.
     */
    public static DatePicker criarCampoData() {
        return criarCampoData(false, false);
    }

    /**
     * Cria um DatePicker; quando setarData for verdadeiro, o dia atual é
     * selecionado. Nenhum dia é desativado.
     *
     * @return DatePicker configurado.
     */
    public static DatePicker criarCampoData(boolean setarData) {
        return criarCampoData(setarData, false);
    }

    /**
     * Cria um DatePicker; quando setarData for verdadeiro, o dia atual é
     * selecionado e, se desativarData também for verdadeiro, os dias
     * anteriores a ele ficam desativados.
     *
     * @return DatePicker configurado.
     */
    public static DatePicker criarCampoData(boolean setarData, boolean desativarData) {
        DatePicker data = new DatePicker();

        // Without setarData the value stays null and desativarData has no effect, because the
        // disabling callback uses the selected date as its cutoff.
        if (setarData) {
            data.setValue(LocalDate.now());
            if (desativarData) {
                // The cutoff is today's date as set just above. Changing the picker's value later
                // does not move it.
                data.setDayCellFactory(criarDesativacaoData(data.getValue()));
            }
        }
        return data;
    }

    // Builds a cell factory in which every day before dataInicial is disabled, while dataInicial
    // itself and later days stay selectable. It is returned as a raw Callback.
    public static Callback criarDesativacaoData(final LocalDate dataInicial) {
        Callback<DatePicker, DateCell> callBackDesativacaoData = new Callback<DatePicker, DateCell>() {
            @Override
            public DateCell call(DatePicker componenteData) {
                return new DateCell() {
                    @Override
                    public void updateItem(LocalDate item, boolean empty) {
                        // super.updateItem runs first, so the cell's normal text and state are in
                        // place before the date check.
                        super.updateItem(item, empty);

                        if (item.isBefore(dataInicial)) {
                            setDisable(true);
                        }
                    }
                };
            }
        };
        return callBackDesativacaoData;
    }


    private static Button criarEstiloBotao(Button botao, List<Estilo> estilos) {
    	// The base BOTAO_PADRAO class always comes first, followed by the given classes in list
    	// order. The 14-point button font is then set, replacing any font set earlier on the same
    	// button.
    	botao.getStyleClass().add(Estilo.BOTAO_PADRAO.getClasse());
        for (Estilo estilo : estilos) {
            botao.getStyleClass().add(estilo.getClasse());
        }        
        botao.setFont(getFonteBotoes());
        return botao;
    }

   public static GridPane criarPaneCabecalho(String titulo,String descricao,String breadCrumb,boolean camposObrigatorios){
        // One full-width column with 5 px row gaps. Row 0 holds the title on the left and the
        // breadcrumb on the right, and row 1 stays empty. Row 2 holds both the description and the
        // required-fields note, which share the cell, with the note right-aligned over it.
        GridPane grid = new GridPane();
        grid.setVgap(5);

        ColumnConstraints colunasPrincipais = new ColumnConstraints();
        colunasPrincipais.setPercentWidth(100);
        grid.getColumnConstraints().addAll(colunasPrincipais);

        BorderPane paneTitulo = new BorderPane();
        paneTitulo.setPadding(new Insets(5, 0, 0, 0));
        Label lblTitulo = criarCampoLabel(titulo,TipoFonte.FONTE_SECUNDARIA);
        Label lblBreadCrumb = criarCampoLabel(breadCrumb,TipoFonte.FONTE_HIPERLINK);
        lblBreadCrumb.setAlignment(Pos.BOTTOM_RIGHT);
        paneTitulo.setLeft(lblTitulo);
        paneTitulo.setRight(lblBreadCrumb);
        grid.add(paneTitulo,0,0);

        Label lblDescricao = criarCampoLabel(descricao,TipoFonte.FONTE_TEXTOS);
        grid.add(lblDescricao,0,2);

        // When camposObrigatorios is false, the note label is still added but is empty, so the
        // grid keeps the same structure.
        Label lblCampoObrigatorio = criarCampoLabel(camposObrigatorios ? StringsSistema.getString("PELRETRA_CAMPOS_OBRIGATORIOS") : "");

        GridPane.setHalignment(lblCampoObrigatorio,HPos.RIGHT);
        grid.add(lblCampoObrigatorio,0,2);

        return grid;
    }

    public static HBox criarPaneHorizontal(Node... nodes) {
        // The defaults are 10 px spacing and CENTER alignment. Nodes are added in argument order,
        // and a node already attached elsewhere is moved into this box.
        return criarPaneHorizontal(10, nodes);
    }

    public static HBox criarPaneHorizontal(Pos posicao, Node... nodes) {
        return criarPaneHorizontal(10, posicao, nodes);
    }

    public static HBox criarPaneHorizontal(int espaco, Node... nodes) {
        return criarPaneHorizontal(espaco, Pos.CENTER, nodes);
    }

    public static HBox criarPaneHorizontal(int espaco, Pos posicao, Node... nodes) {
        HBox hBox = new HBox();
        hBox.setSpacing(espaco);
        hBox.setAlignment(posicao);
        // The length check only guards the loop; calling with no nodes returns an empty box with
        // the spacing and alignment already set.
        if (nodes.length > 0) {
            for (Node node : nodes) {
                hBox.getChildren().add(node);
            }
        }
        return hBox;
    }
    
    public static VBox criarPaneVertical(Pos posicao, Node... nodes) {
        // Vertical counterpart, with 10 px spacing and the given alignment.
        return criarPaneVertical(10, posicao, nodes);
    }    

    public static VBox criarPaneVertical(int espaco, Pos posicao, Node... nodes) {
        VBox vBox = new VBox();
        vBox.setSpacing(espaco);
        vBox.setAlignment(posicao);
        // Nodes are stacked top to bottom in argument order; calling with no nodes gives an empty
        // box.
        if (nodes.length > 0) {
            for (Node node : nodes) {
                vBox.getChildren().add(node);
            }
        }
        return vBox;
    }
    
    public static VBox criarPaneVertical(Node... nodes) {
        // Same result as criarPaneVertical(10, Pos.CENTER, nodes), built inline.
        VBox vBox = new VBox();
        vBox.setSpacing(10);
        vBox.setAlignment(Pos.CENTER);
        if (nodes.length > 0) {
            for (Node node : nodes) {
                vBox.getChildren().add(node);
            }
        }
        return vBox;
    }

    public static Pane criarBorda(Pane componente){
        // Applies a 1.5 px solid, square-cornered border in COR_BORDA and returns the same pane
        // for chaining.
        componente.setBorder(new Border(new BorderStroke(
                COR_BORDA,
                BorderStrokeStyle.SOLID,
                new CornerRadii(0),
                new BorderWidths(1.5)
        )));
        return componente;
    }

    public static Border criarBorda(){
        // Same border as the overload above, returned as a new Border object for the caller to
        // set.
        return new Border(new BorderStroke(
                COR_BORDA,
                BorderStrokeStyle.SOLID,
                new CornerRadii(0),
                new BorderWidths(1.5)
        ));
    }
    
    public static Button criarBotaoBuscar(String texto){
    	// Plain button with text only: no font and no style classes.
    	Button botao = new Button();
    	botao.setText(texto);
    	return botao;
    }

    public static Image criarImageView(ComponentesFactory.ImagemIcone icone){
        // Icons outside the list, such as IMAGEM_FACE or IMAGEM_ADICIONAR, come back as the
        // sem-foto image. So criarPaneAba(texto, IMAGEM_FACE_PEQUENA) shows that image on its tab.
        switch (icone){
            /**
            * Ícones listados aqui usam a própria imagem; os demais usam a imagem sem foto.
            */
            case IMAGEM_CHAVEIRO:
            case IMAGEM_CONTROLE:
            case IMAGEM_TEMPLATE:
            case IMAGEM_USUARIO_PEQUENA:
            case IMAGEM_DISPOSITIVO:
            case IMAGEM_USUARIO:
            case IMAGEM_SOFTWARE:
            case IMAGEM_LOGO_SOFTWARE:
            case IMAGEM_ACESSO_PEQUENA:
            case IMAGEM_CHAVEIRO_PEQUENA:
            case IMAGEM_CONTROLE_PEQUENA:
            case IMAGEM_CONECTAR_AUTOMATICAMENTE:
            case IMAGEM_DESCONECTAR:
            case IMAGEM_BUSCAR:
            case IMAGEM_CONECTAR:
            case IMAGEM_DISPOSITIVO_PEQUENA:
            case IMAGEM_EDITAR:
            case IMAGEM_EXCLUIR:
            case IMAGEM_INFORMACAO_ERRO:
            case IMAGEM_NAO_CONECTAR_AUTOMATICAMENTE:
            case IMAGEM_NOVO:
            case IMAGEM_SINCRONIZAR:
            case IMAGEM_TEMPLATE_PEQUENA:
            	return criarImageView(icone.getCaminho());
            default:
                return criarImageView(ImagemIcone.IMAGEM_SEM_FOTO .getCaminho());
        }
    }
    
    public static Image criarImageView(String caminho) {
		// The path is resolved on the classpath relative to this class, so a leading "/" makes it
		// absolute. A missing resource makes getResource return null, and this line then throws
		// NullPointerException. The Image loads synchronously from the URL.
		return new Image(ComponentesFactory.class.getResource(caminho).toExternalForm());
	}
    public static Image criarImageView(String caminho, double largura, double altura) {
		// Scales the image to fit within largura by altura, keeping the aspect ratio and
		// smoothing. For example, a 180 by 240 file requested at 90 by 90 uses the smaller factor
		// 0.375 and comes out about 68 by 90.
		return new Image(ComponentesFactory.class.getResource(caminho).toExternalForm(),largura,altura,true,true);
	}


    public static <T extends BaseModel> ComponenteComboBox<T> criarComboBox(){
        ComponenteComboBox<T> combo = new ComponenteComboBox<>();
        return combo;
    }

    public static ComboBox criarCampoComboBox(){
        // The combo stretches to the available width. Its cells use the text font and show each
        // item's string, and empty cells clear their text so a recycled cell shows no stale value.
        // Items are expected to be Strings.
        ComboBox combo = new ComboBox();
        combo.setMaxWidth(Double.MAX_VALUE);
        combo.setCellFactory(new Callback<ListView<String>, ListCell<String>> () {
            @Override
            public ListCell<String> call(ListView<String> param) {
                final ListCell<String> cell = new ListCell<String>() {
                    {
                        setFont(criarFonte(TipoFonte.FONTE_TEXTOS));
                    }

                    @Override
                    public void updateItem(String item,
                            boolean empty) {
                        super.updateItem(item, empty);
                        if (item != null) {
                            setText(item);
                        }
                        else {
                            setText(null);
                        }
                    }
                };

                return cell;
            }
        });

        return combo;
    }

    public static ComboBox criarCampoComboBox(List<String> lista){
        return criarCampoComboBox(lista, null);
    }

    public static ComboBox criarCampoComboBox(List<String> lista, ComboBox combo){
        // A null combo is replaced by a new styled one. An existing combo keeps its current items,
        // and the list is appended after them.
        if (combo == null){
            combo = criarCampoComboBox();
        }


        combo.getItems().addAll(lista);

        // Selects index 0, which is the first item already present when a combo was passed in;
        // with no items, nothing is selected.
        combo.getSelectionModel().selectFirst();

        return combo;
    }

    public static Label[] criarGrupoCheckHorizontal(List<String> lista){
        // Creates one check label per string, with the check box above its text, stored at that
        // string's index in the list. indexOf returns the first match, so duplicate strings all
        // land in the first matching slot and leave later slots null.
        Label[] retorno = new Label[lista.size()];

        for(String valor : lista){
            Label label = criarCheckHorizontal(valor, ContentDisplay.TOP);
            retorno[lista.indexOf(valor)] = label;
            
        }
        return retorno;
    }

    public static Label criarCheckHorizontal(String dado, ContentDisplay posicaoTexto){
        return criarCheckHorizontal(dado, posicaoTexto, false);
    }

    public static Label criarCheckHorizontal(String dado, ContentDisplay posicaoTexto, boolean checked){
        // The label text comes from the key "PELRETRA_" followed by dado.
        Label retorno = criarCampoLabel(StringsSistema.getString("PELRETRA_" + dado));
        // The new check box starts unselected unless checked is true.
        CheckBox check  = criarCampoCheck();
        check.setSelected(checked);
        retorno.setGraphic(check);
        retorno.setContentDisplay(posicaoTexto);
        // Clicking the label toggles the box and moves focus to it. The handler reads the box back
        // from the label's graphic, so that graphic must remain a CheckBox for the cast to hold.
        retorno.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                CheckBox checkBox = (CheckBox) ((Label) event.getSource()).getGraphic();
                checkBox.requestFocus();
                checkBox .setSelected(!checkBox .isSelected());
            }
        });
        return retorno;

    }

    public static CheckBox criarCampoCheck() {
        CheckBox check = new CheckBox();
        return check;
    }

    public static ComboBox criarComboBoxComCamposExtras(List<String> lista, String campoExtra){
        // Clears the new combo, puts the translated extra text at index 0 and then appends the
        // list. Because selectFirst runs afterwards, the extra entry starts selected: extra "X"
        // with list [a, b] gives [text for PELRETRA_X, a, b] with the first one selected.
        ComboBox combo = criarCampoComboBox();
        combo.getItems().clear();

        /**
         * Carregar o campo extra para o grupo,por padrão fica na posição no Topo.
         */

        combo.getItems().add(0, StringsSistema.getString("PELRETRA_" + campoExtra));

        return criarCampoComboBox(lista, combo);
    }

    public static Tab criarPaneAba(String texto, ComponentesFactory.ImagemIcone icone){
        // The tab cannot be closed. Its icon passes through criarImageView(ImagemIcone), so icons
        // outside that method's list show the sem-foto image.
        Tab tab = new Tab();
        tab.setText(texto);
        tab.setGraphic(new ImageView(criarImageView(icone)));
        tab.setClosable(false);
        return tab;
    }

    public static Stage configurarModal(TipoModalEnum tipoModal){
        // New stage, made undecorated and sized according to tipoModal.
        return configurarModal(new Stage(), tipoModal, false);
    }
    
    public static Stage configurarModal(Stage dialog, TipoModalEnum tipoModal){
        return configurarModal(dialog, tipoModal, false);
    }
    
    public static Stage configurarModal(Stage dialog, TipoModalEnum tipoModal, boolean modalCriado) {
        // initStyle can only be set before a stage is first shown, so modalCriado true skips it
        // for a stage that was already set up. The sizing switch below still runs either way.
        if (!modalCriado) {
            dialog.initStyle(StageStyle.UNDECORATED);
        }
    	// Groups the modal types by size: standard 293 by 213, connection 350 by 260, splash 470
    	// by 260, photo options 450 by 213 and webcam 500 by 500. Any other type returns the stage
    	// without changing its size.
    	switch(tipoModal) {
        	case MODAL_AGUARDE:
        	case MODAL_SUCESSO:
        	case MODAL_ERRO:
        	case MODAL_CONFIRMACAO:
        	case MODAL_SINCRONISMO:
        	case MODAL_RELATORIO:
        	case MODAL_SELECAO:
        	case MODAL_SGA_CLIENTE:
        		return configurarModalPadrao(dialog);
        	case MODAL_LER_CONTROLE:
        	case MODAL_LER_MESA:
        	case MODAL_LER_TEMPLATE:
        	case MODAL_LER_CHAVEIRO:
        	case MODAL_NOVA_CONEXAO:
        	case MODAL_DIGITAR_CODIGO:
        	case MODAL_MIP_IP:
        	case MODAL_LER_FACE:
        	case MODAL_DESCONEXAO_FORCADA:
        	case MODAL_CONFIRMACAO_ICONE:
        		return configurarModalConexao(dialog);
        	case MODAL_SPLASH:
        		return configurarModalSplash(dialog);
        	case MODAL_OPCOES_FOTO:
        		return configurarModalOpcoesFoto(dialog);
        	case MODAL_WEBCAM:
             case MODAL_CAMERA:
        		return configurarModalWebCam(dialog);
			default:
				return dialog;
        }
    }

    public static Stage configurarModalPadrao(Stage dialog){
    	// The maximum, minimum and current size are all set to the same value, locking the stage
    	// at 293 by 213. The sibling methods below repeat this pattern with their own sizes.
    	dialog.setMaxHeight(TAMANHO_MODAL_ALTURA_PADRAO);
        dialog.setMinHeight(TAMANHO_MODAL_ALTURA_PADRAO);
        dialog.setHeight(TAMANHO_MODAL_ALTURA_PADRAO);
        dialog.setMaxWidth(TAMANHO_MODAL_LARGURA_PADRAO);
        dialog.setMinWidth(TAMANHO_MODAL_LARGURA_PADRAO);
        dialog.setWidth(TAMANHO_MODAL_LARGURA_PADRAO);
        return dialog;
    }   
    
    public static Stage configurarModalWebCam(Stage dialog){
    	// Locks the stage at 500 by 500 using the public webcam constants.
    	dialog.setMaxHeight(TAMANHO_MODAL_ALTURA_WEBCAM);
        dialog.setMinHeight(TAMANHO_MODAL_ALTURA_WEBCAM);
        dialog.setHeight(TAMANHO_MODAL_ALTURA_WEBCAM);
        dialog.setMaxWidth(TAMANHO_MODAL_LARGURA_WEBCAM);
        dialog.setMinWidth(TAMANHO_MODAL_LARGURA_WEBCAM);
        dialog.setWidth(TAMANHO_MODAL_LARGURA_WEBCAM);
        return dialog;
    } 

    public static Stage configurarModalOpcoesFoto(Stage dialog){
    	// Locks the stage at 450 wide by 213 high: the extended width with the standard height.
    	dialog.setMaxHeight(TAMANHO_MODAL_ALTURA_PADRAO);
        dialog.setMinHeight(TAMANHO_MODAL_ALTURA_PADRAO);
        dialog.setHeight(TAMANHO_MODAL_ALTURA_PADRAO);
        dialog.setMaxWidth(TAMANHO_MODAL_LARGURA_EXTENDIDA);
        dialog.setMinWidth(TAMANHO_MODAL_LARGURA_EXTENDIDA);
        dialog.setWidth(TAMANHO_MODAL_LARGURA_EXTENDIDA);
        return dialog;
    }    

    public static Stage configurarModalSplash(Stage dialog){
    	// Locks the stage at 470 by 260 for the splash window.
    	dialog.setMaxHeight(TAMANHO_MODAL_ALTURA_SPLASH);
        dialog.setMinHeight(TAMANHO_MODAL_ALTURA_SPLASH);
        dialog.setHeight(TAMANHO_MODAL_ALTURA_SPLASH);
        dialog.setMaxWidth(TAMANHO_MODAL_LARGURA_SPLASH);
        dialog.setMinWidth(TAMANHO_MODAL_LARGURA_SPLASH);
        dialog.setWidth(TAMANHO_MODAL_LARGURA_SPLASH);
        return dialog;
    }  
    
    public static Stage configurarModalConexao(Stage dialog){
    	// Locks the stage at 350 by 260, shared by every connection-sized modal type.
    	dialog.setMaxHeight(TAMANHO_MODAL_ALTURA_NOVA_CONEXAO);
        dialog.setMinHeight(TAMANHO_MODAL_ALTURA_NOVA_CONEXAO);
        dialog.setHeight(TAMANHO_MODAL_ALTURA_NOVA_CONEXAO);
        dialog.setMaxWidth(TAMANHO_MODAL_LARGURA_NOVA_CONEXAO);
        dialog.setMinWidth(TAMANHO_MODAL_LARGURA_NOVA_CONEXAO);
        dialog.setWidth(TAMANHO_MODAL_LARGURA_NOVA_CONEXAO);
        return dialog;
    }

    public static Stage configurarDialog(Stage dialog){
        // Standard dialog of 380 wide by 200 high.
        return configurarDialog(dialog, false);
    }
    
    public static Stage configurarDialogRelatorio(Stage dialog){
        // Makes the stage application-modal and undecorated, so this must run before the stage is
        // first shown. It is then locked at 1024 by 768.
        dialog.initModality(Modality.APPLICATION_MODAL);
        dialog.initStyle(StageStyle.UNDECORATED);
        dialog.setMaxHeight(TAMANHO_VERTICAL);
        dialog.setMinHeight(TAMANHO_VERTICAL);
        dialog.setHeight(TAMANHO_VERTICAL);
        dialog.setMaxWidth(TAMANHO_HORIZONTAL);
        dialog.setMinWidth(TAMANHO_HORIZONTAL);
        dialog.setWidth(TAMANHO_HORIZONTAL);

        return dialog;
    }
    
    public static Stage configurarDialogWebCam(Stage dialog){
        // Same 500 by 500 size as configurarModalWebCam, but it also sets modality and style, so
        // it needs a stage that has not been shown yet.
        dialog.initModality(Modality.APPLICATION_MODAL);
        dialog.initStyle(StageStyle.UNDECORATED);
        dialog.setMaxHeight(TAMANHO_MODAL_ALTURA_WEBCAM);
        dialog.setMinHeight(TAMANHO_MODAL_ALTURA_WEBCAM);
        dialog.setHeight(TAMANHO_MODAL_ALTURA_WEBCAM);
        dialog.setMaxWidth(TAMANHO_MODAL_LARGURA_WEBCAM);
        dialog.setMinWidth(TAMANHO_MODAL_LARGURA_WEBCAM);
        dialog.setWidth(TAMANHO_MODAL_LARGURA_WEBCAM);

        return dialog;
    }

    public static Stage configurarDialog(Stage dialog, boolean larguraExtendida){
        return configurarDialog(dialog, larguraExtendida, false);
    }

    public static Stage configurarDialog(Stage dialog, boolean larguraExtendida, boolean alturaExtendida){
        // Modality and style must be set before the stage is first shown. Each flag switches one
        // axis independently: (true, false) gives 450 wide by 200 high, and (false, true) gives
        // 380 by 250.
        dialog.initModality(Modality.APPLICATION_MODAL);
        dialog.initStyle(StageStyle.UNDECORATED);
        
        if (alturaExtendida) {
            dialog.setMaxHeight(DIALOG_ALTURA_EXTENDIDA);
            dialog.setMinHeight(DIALOG_ALTURA_EXTENDIDA);
            dialog.setHeight(DIALOG_ALTURA_EXTENDIDA);
        }else {
        	dialog.setMaxHeight(DIALOG_ALTURA_PADRAO);
            dialog.setMinHeight(DIALOG_ALTURA_PADRAO);
            dialog.setHeight(DIALOG_ALTURA_PADRAO);
        }
        
        if (larguraExtendida) {
            dialog.setMaxWidth(DIALOG_LARGURA_EXTENDIDA);
            dialog.setMinWidth(DIALOG_LARGURA_EXTENDIDA);
            dialog.setWidth(DIALOG_LARGURA_EXTENDIDA);
        } else {
            dialog.setMaxWidth(DIALOG_LARGURA_PADRAO);
            dialog.setMinWidth(DIALOG_LARGURA_PADRAO);
            dialog.setWidth(DIALOG_LARGURA_PADRAO);
        }
        return dialog;
    }

    public static Stage configurarDialogNotificacao(Stage dialog){
        // Locked at 260 wide by 120 high, with maximum, minimum and current size all matching as
        // in the other dialogs.
        dialog.initModality(Modality.APPLICATION_MODAL);
        dialog.initStyle(StageStyle.UNDECORATED);
        dialog.setMaxHeight(NOTIFICACAO_ALTURA_PADRAO);
        dialog.setMaxWidth(NOTIFICACAO_LARGURA_PADRAO);
        dialog.setMinHeight(NOTIFICACAO_ALTURA_PADRAO);
        dialog.setMinWidth(NOTIFICACAO_LARGURA_PADRAO);
        dialog.setHeight(NOTIFICACAO_ALTURA_PADRAO);
        dialog.setWidth(NOTIFICACAO_LARGURA_PADRAO);

        return dialog;
    }

    public static Stage configurarDialogSincronismo(Stage dialog){
        // Locked at 380 wide by 250 high: the standard width with the extended height.
        dialog.initModality(Modality.APPLICATION_MODAL);
        dialog.initStyle(StageStyle.UNDECORATED);
        dialog.setMaxHeight(DIALOG_ALTURA_EXTENDIDA);
        dialog.setMaxWidth(DIALOG_LARGURA_PADRAO);
        dialog.setMinHeight(DIALOG_ALTURA_EXTENDIDA);
        dialog.setMinWidth(DIALOG_LARGURA_PADRAO);
        dialog.setHeight(DIALOG_ALTURA_EXTENDIDA);
        dialog.setWidth(DIALOG_LARGURA_PADRAO);

        return dialog;
    }

    public static GridPane adicionarTitulo(String titulo) {
        // Centres both the text and the label within the single column.
        return adicionarTitulo(titulo, Pos.CENTER, HPos.CENTER);
    }

    public static GridPane adicionarTitulo(String titulo, Pos posicao, HPos posicaoTitulo) {
        // A single full-width column that grows with its parent. posicao aligns the text inside
        // the label, and posicaoTitulo places the label within its cell.
        GridPane pane = new GridPane();
        ColumnConstraints umaColuna = new ColumnConstraints();
        umaColuna.setPercentWidth(100);
        umaColuna.setHgrow(Priority.ALWAYS);
        pane.getColumnConstraints().add(umaColuna);
        Label tituloPanel = criarCampoLabel(titulo);
        // Replaces the text font that criarCampoLabel set with the 15-point secondary font.
        tituloPanel.setFont(criarFonte(TipoFonte.FONTE_SECUNDARIA));
        tituloPanel.setAlignment(posicao);
        GridPane.setHalignment(tituloPanel, posicaoTitulo);
        pane.add(tituloPanel, 0, 0);
        return pane;
    }

    public static Button criarBotaoPrimarioDialog(String texto){
        // The default is the small size, BOTAO_TAMANHO_PEQUENO.
        return criarBotaoPrimarioDialog(texto, false, false);
    }


    public static Button criarBotaoPrimarioDialog(String texto, boolean tamanhoReduzido){
        return criarBotaoPrimarioDialog(texto, tamanhoReduzido, false);
    }

    public static Button criarBotaoPrimarioDialog(String texto, boolean tamanhoReduzido, boolean tamanhoLivre){
        return criarBotaoPrimarioDialog(texto, tamanhoReduzido, tamanhoLivre, false);
    }
    public static Button criarBotaoPrimarioDialog(String texto, boolean tamanhoReduzido, boolean tamanhoLivre, boolean tamanhoMaximo){
        Button botao = new Button(texto);
        botao.setFont(criarFonte(TipoFonte.FONTE_BOTOES));
        // Size class chosen from the flags: reduced and free gives PEQUENO_SL, reduced alone gives
        // REDUZIDO, free and maximum gives MAXIMO, free alone gives LIVRE, and none gives PEQUENO.
        // tamanhoMaximo only counts when tamanhoLivre is true and tamanhoReduzido is false.
        if(tamanhoReduzido) {
        	if(tamanhoLivre) {
        		botao = criarEstiloBotao(botao, asList(Estilo.BOTAO_PRIMARIO,Estilo.BOTAO_TAMANHO_PEQUENO_SL));
        	} else {
        		botao = criarEstiloBotao(botao, asList(Estilo.BOTAO_PRIMARIO,Estilo.BOTAO_TAMANHO_REDUZIDO));
        	}
        } else if(tamanhoLivre) {
        	if(tamanhoMaximo) {
        		botao = criarEstiloBotao(botao, asList(Estilo.BOTAO_PRIMARIO,Estilo.BOTAO_TAMANHO_MAXIMO));
        	} else {
        		botao = criarEstiloBotao(botao, asList(Estilo.BOTAO_PRIMARIO,Estilo.BOTAO_TAMANHO_LIVRE));
        	} 
        } else {
        	botao = criarEstiloBotao(botao, asList(Estilo.BOTAO_PRIMARIO,Estilo.BOTAO_TAMANHO_PEQUENO));
        }
        return botao;
    }

    public static Button criarBotaoPrimarioMenorAltura(String texto){
        // Primary button with the BOTAO_PRIMARIO_MENOR_ALTURA class in place of a size class.
        Button botao = new Button(texto);
        botao.setFont(criarFonte(TipoFonte.FONTE_BOTOES));
        botao = criarEstiloBotao(botao, asList(Estilo.BOTAO_PRIMARIO, Estilo.BOTAO_PRIMARIO_MENOR_ALTURA));
        return botao;
    }
    
    public static Button criarBotaoSecundarioDialog(String texto){
        return criarBotaoSecundarioDialog(texto, false);
    }

    public static Button criarBotaoSecundarioDialog(String texto, boolean tamanhoReduzido){
        Button botao = new Button(texto);
        botao.setFont(criarFonte(TipoFonte.FONTE_BOTOES));
        // tamanhoReduzido picks BOTAO_TAMANHO_REDUZIDO; otherwise BOTAO_TAMANHO_PEQUENO is used,
        // as for the primary dialog button.
        if(tamanhoReduzido) {
        	botao = criarEstiloBotao(botao, asList(Estilo.BOTAO_SECUNDARIO,Estilo.BOTAO_TAMANHO_REDUZIDO));
        } else {
        	botao = criarEstiloBotao(botao, asList(Estilo.BOTAO_SECUNDARIO,Estilo.BOTAO_TAMANHO_PEQUENO));
        }
        
        return botao;
    }

    public static void configurarValidacao(Control campo, TipoValidacao tipoValidacao, String texto){
        // ERRO appends the error class on every call, so repeated errors stack copies of it. The
        // removeAll calls in the other branches clear every copy. The DEFAULT case and the default
        // branch do the same work.
        switch (tipoValidacao){
            case ERRO:
                campo.getStyleClass().removeAll("pelretra-validacao-sucesso");
                campo.getStyleClass().add("pelretra-validacao-erro");
                // The icon goes on the Label in the row above the field within its GridPane, or on
                // the field itself when it is a Label outside a GridPane.
                adicionarIconeErro(campo, texto);
                break;
            case SUCESSO:
                campo.getStyleClass().removeAll("pelretra-validacao-erro");
                campo.getStyleClass().add("pelretra-validacao-sucesso");
                break;
            case DEFAULT:
                campo.getStyleClass().removeAll("pelretra-validacao-erro","pelretra-validacao-sucesso");
                removerIconeErro(campo);
                break;
            default:
                campo.getStyleClass().removeAll("pelretra-validacao-erro","pelretra-validacao-sucesso");
                removerIconeErro(campo);
                break;
        }
    }

    
    public static void configurarValidacaoPaneTempo(Control campo, TipoValidacao tipoValidacao, String texto) {
    	// Same style-class handling as configurarValidacao, but the icon is placed one level
    	// higher: the field must sit inside a container that is itself a GridPane child.
    	switch (tipoValidacao){
    	case ERRO:
    		campo.getStyleClass().removeAll("pelretra-validacao-sucesso");
    		campo.getStyleClass().add("pelretra-validacao-erro");
    		adicionarIconeErroPaneTempo(campo, texto);
    		break;
    	case SUCESSO:
    		campo.getStyleClass().removeAll("pelretra-validacao-erro");
    		campo.getStyleClass().add("pelretra-validacao-sucesso");
    		break;
    	case DEFAULT:
    		campo.getStyleClass().removeAll("pelretra-validacao-erro","pelretra-validacao-sucesso");
    		removerIconeErroPaneTempo(campo);
    		break;
    	default:
    		campo.getStyleClass().removeAll("pelretra-validacao-erro","pelretra-validacao-sucesso");
    		removerIconeErroPaneTempo(campo);
    		break;
    	}
    }

    public static ProgressBar criarBarraProgresso(){
        // Progress starts at 0, not in the indeterminate state a new ProgressBar has by default.
        ProgressBar barraProgresso = new ProgressBar();
        barraProgresso.setProgress(0);
        return barraProgresso;
    }

    private static void adicionarIconeErro(Control campo, String texto){
        // Finds the node in the same column and the row just above the field, so a field at column
        // 1, row 3 looks for column 1, row 2. The field and every child scanned must have explicit
        // indexes, because the Integer values are unboxed, and the match must be a Label, because
        // it is cast.
        if (campo.getParent() instanceof GridPane){
            Node resultado = null;
            GridPane layout = (GridPane) campo.getParent();
            int coluna = GridPane.getColumnIndex(campo);
            int linha = GridPane.getRowIndex(campo);
            for (Node campoTexto : layout.getChildren()) {
                if (GridPane.getColumnIndex(campoTexto) == coluna && GridPane.getRowIndex(campoTexto) == linha - 1) {
                    resultado = campoTexto;
                    break;
                }
            }
            if (resultado != null) {
                // The icon and tooltip are created only when the label has no graphic yet. A
                // second error on the same field therefore keeps the first message's tooltip text.
                if(((Label) resultado).getGraphic() == null) {
                	ImageView icone = new ImageView(criarImageView(ImagemIcone.IMAGEM_INFORMACAO_ERRO.getCaminho()));
                    // Same white-silhouette treatment as criarBotaoComIcone. The icon is wrapped
                    // in a BorderPane that carries pelretra-icone-erro, and the error-styled
                    // tooltip is installed on that pane.
                    ColorAdjust blackout = new ColorAdjust();
                    blackout.setBrightness(1);
                    icone.setEffect(blackout);
                    icone.setCache(true);
                    icone.setCacheHint(CacheHint.SPEED);
                    BorderPane paneIcone = new BorderPane();
                    paneIcone.setCenter(icone);
                    paneIcone.getStyleClass().add("pelretra-icone-erro");
                    Tooltip tooltip = criarToolTip(texto);
                    tooltip.getStyleClass().add("pelretra-erro");
                    Tooltip.install(paneIcone, tooltip);
                    ((Label) resultado).setGraphic(paneIcone);
                }
                ((Label) resultado).setContentDisplay(ContentDisplay.RIGHT);
            }
        } else if(campo instanceof Label){
        	// When the field is itself a Label outside a GridPane, the icon goes on that label,
        	// replacing its graphic on every call, and appears to the right of the text.
        	ImageView icone = new ImageView(criarImageView(ImagemIcone.IMAGEM_INFORMACAO_ERRO.getCaminho()));
            ColorAdjust blackout = new ColorAdjust();
            blackout.setBrightness(1);
            icone.setEffect(blackout);
            icone.setCache(true);
            icone.setCacheHint(CacheHint.SPEED);
            BorderPane paneIcone = new BorderPane();
            paneIcone.setCenter(icone);
            paneIcone.getStyleClass().add("pelretra-icone-erro");
            Tooltip tooltip = criarToolTip(texto);
            tooltip.getStyleClass().add("pelretra-erro");
            Tooltip.install(paneIcone, tooltip);
            ((Label) campo).setGraphic(paneIcone);
        	((Label) campo).setContentDisplay(ContentDisplay.RIGHT);        	
        }
    }
    
    private static void adicionarIconeErroPaneTempo(Control campo, String texto){
        // Uses the position of campo's parent within its grandparent GridPane. getParent() is
        // chained without a null check, so campo needs a parent. When the grandparent is not a
        // GridPane, no icon is added.
        if (campo.getParent().getParent() instanceof GridPane){
            Node resultado = null;
            GridPane layout = (GridPane) campo.getParent().getParent();
            int coluna = GridPane.getColumnIndex(campo.getParent());
            int linha = GridPane.getRowIndex(campo.getParent());
            for (Node campoTexto : layout.getChildren()) {
                if (GridPane.getColumnIndex(campoTexto) == coluna && GridPane.getRowIndex(campoTexto) == linha - 1) {
                    resultado = campoTexto;
                    break;
                }
            }
            if (resultado != null) {
                if(((Label) resultado).getGraphic() == null) {
                	ImageView icone = new ImageView(criarImageView(ImagemIcone.IMAGEM_INFORMACAO_ERRO.getCaminho()));
                    ColorAdjust blackout = new ColorAdjust();
                    blackout.setBrightness(1);
                    icone.setEffect(blackout);
                    icone.setCache(true);
                    icone.setCacheHint(CacheHint.SPEED);
                    BorderPane paneIcone = new BorderPane();
                    paneIcone.setCenter(icone);
                    paneIcone.getStyleClass().add("pelretra-icone-erro");
                    Tooltip tooltip = criarToolTip(texto);
                    tooltip.getStyleClass().add("pelretra-erro");
                    Tooltip.install(paneIcone, tooltip);
                    ((Label) resultado).setGraphic(paneIcone);
                }
                ((Label) resultado).setContentDisplay(ContentDisplay.RIGHT);
            }
        } 
    }
    
    private static void removerIconeErro(Control campo){
        // Mirrors adicionarIconeErro's lookup of the label one row above. It strips the validation
        // and error classes from the field, then clears the label's error class and graphic. A
        // label without a graphic still has its error class removed.
        if (campo.getParent() instanceof GridPane){
            Node resultado = null;
            GridPane layout = (GridPane) campo.getParent();
            int coluna = GridPane.getColumnIndex(campo);
            int linha = GridPane.getRowIndex(campo);
            for (Node campoTexto : layout.getChildren()) {
                if (GridPane.getColumnIndex(campoTexto) == coluna && GridPane.getRowIndex(campoTexto) == linha - 1) {
                    resultado = campoTexto;
                    break;
                }
            }
            campo.getStyleClass().removeAll("pelretra-validacao-erro","pelretra-validacao-sucesso","pelretra-erro");
            if (resultado != null) {
            	if(((Label) resultado).getGraphic() != null) {
            		((Label) resultado).getGraphic().getStyleClass().remove("pelretra-erro");
            		((Label) resultado).getStyleClass().remove("pelretra-erro");
            		Tooltip.uninstall(((Label) resultado).getGraphic(), null);
            		((Label) resultado).setGraphic(null);
            	} else {
            		((Label) resultado).getStyleClass().remove("pelretra-erro");
            		((Label) resultado).setGraphic(null);
            	}                
            }
        } else if(campo instanceof Label){
        	// Label outside a GridPane: its own classes are cleared and its graphic is set to
        	// null, which also drops the installed tooltip pane.
        	campo.getStyleClass().removeAll("pelretra-validacao-erro","pelretra-validacao-sucesso","pelretra-erro");
        	if(((Label) campo).getGraphic() != null) {
        		((Label) campo).getGraphic().getStyleClass().remove("pelretra-erro");
                ((Label) campo).getStyleClass().remove("pelretra-erro");
        		Tooltip.uninstall(((Label) campo).getGraphic(), null);
        		((Label) campo).setGraphic(null);
        	} else {
        		((Label) campo).getStyleClass().remove("pelretra-erro");
                ((Label) campo).setGraphic(null);
        	}        	
        }
        
    }
    
    private static void removerIconeErroPaneTempo(Control campo){
        // Same lookup as adicionarIconeErroPaneTempo, through the parent and grandparent. It
        // clears the field's classes and the label's icon, and it does nothing when the
        // grandparent is not a GridPane.
        if (campo.getParent().getParent() instanceof GridPane){
            Node resultado = null;
            GridPane layout = (GridPane) campo.getParent().getParent();
            int coluna = GridPane.getColumnIndex(campo.getParent());
            int linha = GridPane.getRowIndex(campo.getParent());
            for (Node campoTexto : layout.getChildren()) {
                if (GridPane.getColumnIndex(campoTexto) == coluna && GridPane.getRowIndex(campoTexto) == linha - 1) {
                    resultado = campoTexto;
                    break;
                }
            }
            campo.getStyleClass().removeAll("pelretra-validacao-erro","pelretra-validacao-sucesso","pelretra-erro");
            if (resultado != null) {
            	if(((Label) resultado).getGraphic() != null) {
            		((Label) resultado).getGraphic().getStyleClass().remove("pelretra-erro");
            		((Label) resultado).getStyleClass().remove("pelretra-erro");
            		Tooltip.uninstall(((Label) resultado).getGraphic(), null);
            		((Label) resultado).setGraphic(null);
            	} else {
            		((Label) resultado).getStyleClass().remove("pelretra-erro");
            		((Label) resultado).setGraphic(null);
            	}                
            }
        }
    }
    
    public static void criarImagemIcone(GridPane pane, String caminho, Estilo... classes) {
    	// Adds a white-tinted icon at cell (0,0) of the given grid and centres the grid's content.
    	// The Estilo classes go on the wrapping BorderPane. Anything already at (0,0) stays, so
    	// the icon overlaps it.
    	ImageView icone = new ImageView(criarImageView(caminho));
        ColorAdjust blackout = new ColorAdjust();
        blackout.setBrightness(1);
        icone.setEffect(blackout);
        icone.setCache(true);
        icone.setCacheHint(CacheHint.SPEED);
        BorderPane paneIcone = new BorderPane();
        paneIcone.setCenter(icone);
        for(Estilo classe : classes) {
        	paneIcone.getStyleClass().add(classe.getClasse());
        }        
        pane.add(paneIcone, 0, 0);
        pane.setAlignment(Pos.CENTER);
    }
    
    public static Image criarImageView(byte[] foto) throws IOException {
    	// ImageIO.read returns null instead of throwing when no installed reader recognises the
    	// bytes, so that case is turned into an IOException here. A null array fails in the
    	// ByteArrayInputStream constructor.
    	ByteArrayInputStream bis = new ByteArrayInputStream(foto);
        BufferedImage read = ImageIO.read(bis);
        if (read == null) {
            throw new IOException("Formato de imagem não reconhecido");
        }
        // Passing null makes SwingFXUtils allocate a new WritableImage of the decoded image's
        // size.
        return SwingFXUtils.toFXImage(read, null);
	}
    
    
    public static Separator criarSeparador() {
    	// Horizontal separator by default.
    	return criarSeparador(Orientation.HORIZONTAL);		
	}
    
    public static Separator criarSeparador(Orientation sentido) {
    	Separator sepHor = new Separator(); 
        sepHor.setOrientation(sentido);
        // Zero padding, so the line adds no extra space around itself in the layout.
        sepHor.setPadding(new Insets(0,0,0,0));
		return sepHor;
	}
    
    public static ImageView centralizarImagem(ImageView imageView){
        // Shifts the view so the image sits centred inside the fit box, using fitWidth and
        // fitHeight; a view with no image is returned untouched.
        Image img = imageView.getImage();
        if (img != null)
        {
            double w = 0;
            double h = 0;

            double ratioX = imageView.getFitWidth() / img.getWidth();
            double ratioY = imageView.getFitHeight() / img.getHeight();

            double reducCoeff = 0;
            // The smaller ratio wins, so the scaled image fits inside the box on both axes.
            if(ratioX >= ratioY) {
                reducCoeff = ratioY;
            } else {
                reducCoeff = ratioX;
            }

            w = img.getWidth() * reducCoeff;
            h = img.getHeight() * reducCoeff;

            // For a 90 by 120 fit box and a 300 by 300 image, the ratios are 0.3 and 0.4, so w = h
            // = 90, x = 0 and y = 15. With no fit size set (0), both offsets become 0.
            imageView.setX((imageView.getFitWidth() - w) / 2);
            imageView.setY((imageView.getFitHeight() - h) / 2);
        }
        return imageView;
    }

    public static HBox criarPaneHorizontalCentralizado(){
        // Plain HBox whose only addition is the LOGO_PELRETRA style class.
        HBox retorno = criarPaneHorizontal();
        retorno.getStyleClass().add(Estilo.LOGO_PELRETRA.getClasse());
        return retorno;
    }
    
    public static ComponenteComboBoxEnum criarComboBoxEnum(){
    	// Returns a new ComponenteComboBoxEnum with nothing else configured.
    	ComponenteComboBoxEnum combo = new ComponenteComboBoxEnum();
        return combo;
    }
    
    public static <T extends BaseModel> ComboBox<T> criarComboBoxComAutoComplete(List<T> lista){ 
    	// The list is copied into a new observable list, so later changes to lista do not reach
    	// the combo. Both the cells and the converter display getNome().
    	ComboBox<T> combo = new ComboBox<>();
    	combo.setItems(FXCollections.observableArrayList(lista));
    	Callback<ListView<T>, ListCell<T>> callBackComboBox = 
    			new Callback<ListView<T>, ListCell<T>>() {
            @Override
            public ListCell<T> call(ListView<T> param) {
                final ListCell<T> cell = new ListCell<T>() {
                	{
                		setFont(criarFonte(TipoFonte.FONTE_TEXTOS));
                    }

                    @Override
                    public void updateItem(T item,
                            boolean empty) {
                        super.updateItem(item, empty);
                        if (item != null) {
                            setText(item.getNome());
                            
                        }
                        else {
                            setText(null);
                        }
                    }
                };
                
                return cell;
            }
        };
        combo.setCellFactory(callBackComboBox);
    	combo.setConverter(new StringConverter<T>() {

			@Override
			public String toString(T item) {
				if (item != null) {
		            return item.getNome();
		        }
		        return null;
			}

			@Override
			public T fromString(String string) {
				// Maps typed text back to the first item whose name equals it exactly,
				// case-sensitive; with no match, it returns null.
				for (T item : combo.getItems()) {
		            if (item.getNome().equals(string)) {
		                return item;
		            }
		        }
		        return null;
			}
		});
    	// Lets the combo stretch to the full width its parent offers.
    	combo.setMaxWidth(Double.MAX_VALUE);
		
    	@SuppressWarnings({"unused"})
		AutoCompleteComboBoxListener<T> autoCompleteCombo = new AutoCompleteComboBoxListener<T>(combo);
        
        return combo;
    }
    
    public static ComponenteTimePickerSpinner criarCampoHoraSpinner() {
    	return criarCampoHoraSpinner(true);
    }

    public static ComponenteTimePickerSpinner criarCampoHoraSpinner(boolean isHoraAtual) {
        // false starts the spinner at 00:00; true uses the no-argument constructor.
        if (isHoraAtual) {
            return new ComponenteTimePickerSpinner();
        } else {
        	System.out.println( "LocalTime.of(0, 0):" + LocalTime.of(0, 0));
        	return new ComponenteTimePickerSpinner(LocalTime.of(0, 0));
        }
    }
    
    public static Node criarPaneComBordaTitulo(String titulo,Node pane) {
    	// The title is padded with one space on each side and pinned top-left in the outer
    	// StackPane, layered over the content. The three bordered-titled-* classes carry the
    	// styling, and without stylesheet rules for them the title overlaps the content's top-left
    	// corner.
    	Label title = new Label(" "+titulo+" ");
    	title.getStyleClass().add("bordered-titled-title");
    	StackPane contentPane = new StackPane();
        StackPane.setAlignment(title, Pos.TOP_LEFT);
        pane.getStyleClass().add("bordered-titled-content");
        contentPane.getChildren().add(pane);
        StackPane retorno = new StackPane();
    	retorno.getStyleClass().add("bordered-titled-border");
        retorno.getChildren().addAll(title, contentPane);
    	return retorno;
    }

    public static Menu criarMenu(MenuBar mb, String titulo) {
    	// The menu's own text stays empty. The title is a Label graphic using the button font, and
    	// the menu receives the base button class plus MENU_PRIMARIO.
    	Menu menu = new Menu();
        Label t = new Label(titulo);
        t.setFont(getFonteBotoes());
        t.setTextAlignment(TextAlignment.CENTER);
        
        menu.setGraphic(t); 
        menu = criarEstiloMenu(menu, asList(Estilo.MENU_PRIMARIO));
        return menu;
    }

    public static Menu criarSubMenu(Menu menu, List<String> subsMenu) {
    	// Appends one item per string to the menu's existing items. Each item's id equals its
    	// text, so a caller can find an item by its text through the id, and duplicate strings
    	// produce duplicate ids.
    	for (String texto : subsMenu) {
    		MenuItem item = new MenuItem();
    		item.setId(texto);
    		Label t = new Label(texto);
            t.setFont(getFonteBotoes());
            t.setTextAlignment(TextAlignment.CENTER);
            item.setGraphic(t);
            menu.getItems().add(item);    		
    	}
    	return menu;
    }
    
    private static Menu criarEstiloMenu(Menu menu, List<Estilo> estilos) {
    	// Same class order as criarEstiloBotao, with the base class first, but no font is set.
    	menu.getStyleClass().add(Estilo.BOTAO_PADRAO.getClasse());
        for (Estilo estilo : estilos) {
        	menu.getStyleClass().add(estilo.getClasse());
        }
        return menu;
    } 
        
}
