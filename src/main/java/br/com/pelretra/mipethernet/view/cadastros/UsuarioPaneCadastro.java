package br.com.pelretra.mipethernet.view.cadastros;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.ChaveiroTAGController;
import br.com.pelretra.mipethernet.controller.cadastros.ControleRFController;
import br.com.pelretra.mipethernet.controller.cadastros.DispositivoController;
import br.com.pelretra.mipethernet.controller.cadastros.GrupoController;
import br.com.pelretra.mipethernet.controller.cadastros.MipController;
import br.com.pelretra.mipethernet.controller.cadastros.UsuarioController;
import br.com.pelretra.mipethernet.controller.configuracoes.ConfiguracaoController;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.ControleRFEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.GrupoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.model.VeiculoEntity;
import br.com.pelretra.mipethernet.entity.protocolo.FlagEntity;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.Rotulo;
import br.com.pelretra.mipethernet.sdk.model.Usuario.DiasSemana;
import br.com.pelretra.mipethernet.sdk.model.Usuario;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.dados.ChaveiroTAGPaneDados;
import br.com.pelretra.mipethernet.view.dados.ControleRFPaneDados;
import br.com.pelretra.mipethernet.view.dados.DispositivoPaneDados;
import br.com.pelretra.mipethernet.view.dados.FacePaneDados;
import br.com.pelretra.mipethernet.view.dados.TemplatePaneDados;
import br.com.pelretra.mipethernet.view.dados.UsuarioPaneDados;
import br.com.pelretra.mipethernet.view.uteis.ValidacaoTela;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteFoto;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteTimePickerSpinner;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.Estilo;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.util.Callback;
import org.controlsfx.control.ToggleSwitch;

import static br.com.pelretra.mipethernet.sdk.model.Usuario.DiasSemana.DOMINGO;
import static br.com.pelretra.mipethernet.sdk.model.Usuario.DiasSemana.QUARTA;
import static br.com.pelretra.mipethernet.sdk.model.Usuario.DiasSemana.QUINTA;
import static br.com.pelretra.mipethernet.sdk.model.Usuario.DiasSemana.SABADO;
import static br.com.pelretra.mipethernet.sdk.model.Usuario.DiasSemana.SEGUNDA;
import static br.com.pelretra.mipethernet.sdk.model.Usuario.DiasSemana.SEXTA;
import static br.com.pelretra.mipethernet.sdk.model.Usuario.DiasSemana.TERCA;
import static br.com.pelretra.mipethernet.sdk.model.Usuario.DiasSemana.TODOS_DIAS;

/*
 * Pane de cadastro de usuário: monta o cabeçalho, o separador, os campos e
 * a tela de morador ou de visitante/prestador de serviço.
 * <p>
 * Registration form for one user. isMorador picks which set of fields criarCampos builds, and each
 * field's listener writes its value straight into usuario as it changes.
 * <p>
 * Registration form for a user, split into tabs. Each criarPane* method builds a new GridPane, but
 * the input controls are fields of this class, so values typed in one tab survive switching to
 * another and back.
 * <p>
 * Form for creating or editing a resident, or a visitor or service provider, and saving it in the
 * background.
 * <p>
 * Registration form for one user; isMorador switches every step between resident and visitor
 * handling, and isEdicao separates an existing record from a new one.
 * <p>
 * User registration pane that groups the user's data into tabs. It opens in the morador mode,
 * where every day of the week is allowed.
 */
public class UsuarioPaneCadastro extends BasePaneGerenciador<UsuarioEntity> {

    /*
     * Declarações
     */
    /**
     * Campos
     */
    // Aba informações pessoais
    //Campos dados pessoais
    private TextField txtNome;
    private TextField txtCpf;
    private TextField txtRg;
    private TextField txtEmail;
    private TextField txtTelResidencial;
    private TextField txtTelCelular;
    private TextField txtApartamento;
    /**
     * Visitor-only text for a free-form place. It sits in the same grid cell as txtApartamento,
     * and the apartment/place radio pair decides which of the two is visible. Each of the two
     * writes its own entity property, apartamento or localVisita.
     */
    private TextField txtLocalVisita;
    private TextField txtBloco;
    private TextField txtAndar;

    // Aba informações de acesso
    //Campo dados acesso
    private TextField txtLogin;
    /**
     * Decimal keyring code entry. Its listener parses the text into chaveiro's code as the user
     * types. opcaoSalvar parses it once more when the decimal radio is the selected format, so the
     * saved code follows the visible field.
     */
    private TextField txtTag;
    /**
     * Remote code display. It is disabled when created, so its value comes from a device read or
     * from the stored remote; acaoRemoverRecurso enables it again after a remove.
     */
    private TextField txtControle;

    // Aba informações usuário visitante
    private TextField txtEmpresa;
    private TextField txtAutorizacao;
    private TextField txtSenhaVisitante;
    /**
     * The brand, model, colour and plate fields each write the same value into both veiculoTag and
     * veiculoControle, creating those objects on first use. The keyring and the remote therefore
     * carry identical vehicle data, whichever one is saved.
     */
    private TextField txtMarcaControle;
    private TextField txtModeloControle;
    private TextField txtCorControle;
    private TextField txtPlacaControle;
    /**
     * Created for both modes, but only the resident branch of criarCampos reconfigures it and
     * attaches the listener that writes senhaSecundaria. Visitors type their password in
     * txtSenhaVisitante, and this field is never laid out on their screen.
     */
    private PasswordField txtPwdSenha;
    /**
     * The two confirmation fields have no listener, so their text never reaches usuario. They are
     * filled from the entity only when editing, and other classes reach them through the public
     * getters.
     */
    private PasswordField txtPwdConfirmacaoSenha;

    private PasswordField txtPwdSenhaSoftware;
    private PasswordField txtPwdConfirmacaoSenhaSoftware;

    //Seletor de nivel de acesso
    private ComboBox cBoxNivelAcesso;
    private ComboBox cBoxCategoriaUsuario;
    /**
     * Start of the visitor access window. opcaoSalvar combines it with horaInicio into usuario's
     * dataInicio, and an empty picker leaves the current date. The group listener and
     * atualizaAcessoTotal also fill it programmatically.
     */
    private DatePicker txtDataInicio;
    private DatePicker txtDataFim;


    /**
     * Controllers start null and are created on first use by the private get methods, so code here
     * reaches them through those getters rather than through the fields.
     */
    private UsuarioController usuarioController;
    private ConfiguracaoController configuracaoController;
    private DispositivoController dispositivoController;
    private GrupoController grupoController;

    //Armazena dados do usuário
    /**
     * The entity being created or edited. It is filled in place from the form and then passed to
     * salvar.
     * Every field listener writes into this entity, so it must be set before criarCampos runs.
     * criarCampos also reads its photo without a null check.
     * Entity being edited by this pane. atualizaCheckBox writes the allowed days into it.
     */
    UsuarioEntity usuario;
    //Labels
    private Label checkTodosOsDias;
    /**
     * Each day selector is a Label whose graphic is the real CheckBox. Selection is read and set
     * through getGraphic(), while setDisable is applied to the Label itself. checkTodosOsDias,
     * above, works the same way and stands for all days at once.
     */
    private Label checkDomingo;
    private Label checkSegunda;
    private Label checkTerca;
    private Label checkQuarta;
    private Label checkQuinta;
    private Label checkSexta;
    private Label checkSabado;
    private Label checkFeriado;

    private Label labelFoto;

    private Label lblNome;
    private Label lblApartamento;
    private Label lblCpf;
    private Label lblRg;
    private Label lblEmail;
    private Label lblTelResidencial;
    private Label lblTelCelular;
    private Label lblPwdSenha;
    private Label lblPwdConfirmacaoSenha;
    private Label lblLogin;
    private Label lblPwdSenhaSoftware;
    private Label lblPwdConfirmacaoSenhaSoftware;
    private Label lblDocumento;
    private Label lblGrupoAcesso;
    private Label lblCategoriaUsuario;
    private Label lblTag;
    private Label lblControle;
    private Label lblEmpresa;
    private Label lblAutorizacao;
    private Label lblBloco;
    private Label lblMarcaControle;
    private Label lblModeloControle;
    private Label lblCorControle;
    private Label lblPlacaControle;
    /**
     * Groups the RG and CPF radios. Only the visitor screen adds the radios to this group and lays
     * them out; there txtRg and txtCpf share one cell, and the selected radio decides which one is
     * visible. The resident tab shows both fields side by side.
     */
    private ToggleGroup opcoesDocumento;
    private RadioButton opcaoRG;
    private RadioButton opcaoCPF;

    //========================= Aba informações de acesso ======================================

    /**
     * Seletor de Grupo de Acesso
     */
    private ComboBox cBoxGrupos;

    //variavel global para foto
    private ComponenteFoto ivFotoUsuario;

    //Abas
    /**
     * One constant per tab; the matching tab buttons are declared further down.
     * The declaration order here differs from the order of the tab buttons, where the access tab
     * comes last, so the ordinals do not give the on-screen position.
     */
    private enum Abas {
        INFO_PESSOAL,
        INFO_ACESSO,
        INFO_DISPOSITIVO,
        INFO_CHAVEIRO,
        INFO_CONTROLE,
        INFO_TEMPLATE,
        INFO_FACE
    }

    //Variáveis de apoio
    /**
     * Starts false; it is the only default before the constructor runs.
     * Switches the titles between edit and new. For visitors it also selects the branch that keeps
     * existing keyrings and remotes.
     */
    private boolean isEdicao = false;
    /**
     * Row of paneFormulario that holds the current tab's content. It is set once in
     * criaTelaMorador and used by carregaConteudo to swap content, and the keyring, remote,
     * template and face sub-panes receive it too. The visitor screen never assigns it, so there it
     * keeps its default 0.
     */
    private int indiceGrid;
    /**
     * One flag per DiasSemana constant, indexed by ordinal, so its length follows the enum.
     * atualizaCheckBox fills it from the boxes and hands it to usuario. Loading a stored visitor
     * replaces it with the entity's own array.
     */
    private boolean[] diasLiberados = new boolean[Usuario.DiasSemana.values().length];

    private ComponenteFoto fotoComponente;

    /**
     * Display labels from configuration, keyed by label option. criarCampos reads the APARTAMENTO
     * entry for several captions and tooltips, so that entry must exist before the fields are
     * built.
     */
    private Map<Rotulo.RotuloOpcao, Rotulo> labelsAtuais;
    private List<Usuario.DiasSemana> diasSemana;
    /**
     * All devices from buscarDispositivos, loaded in verificaEdicao. A new user takes this list as
     * its allowed devices, atualizaAcessoTotal copies it back into usuario, and the visitor table
     * shows one row per entry.
     */
    private List<DispositivoEntity> dispositivos;
    /**
     * Loaded with the mode flag before criarCampos runs. The group combo's captions and both index
     * offsets derive from this list's order, and the saved group is looked up by its position
     * here.
     */
    private List<GrupoEntity> grupos;
    /**
     * Captions of the access levels. The access tab reads entries 0 to 3 for its explanation
     * lines, so the list must hold at least four.
     */
    private List<String> listaNiveisAcesso;

    /**
     * Sub-panes for the resident tabs, created on first use by the getPane methods and reused
     * afterwards. Later visits only call atualizaLista, so work done in one of them survives a tab
     * switch. opcaoSalvar reads their lists and creates any pane that was never opened.
     */
    private DispositivoPaneDados paneDispositivo;
    private ChaveiroTAGPaneDados paneChaveiro;
    private ControleRFPaneDados paneControle;
    private TemplatePaneDados paneTemplate;
    private FacePaneDados paneFace;

    private HBox paneFotoUsuario;
    private HBox paneBotoesAba;

    // Botões das abas.
    private Button btnAbaInformacoes;
    private Button btnAbaInformacoesAcesso;
    private Button btnAbaDispositivos;
    private Button btnAbaChaveiros;
    private Button btnAbaControles;
    private Button btnAbaTemplates;
    private Button btnAbaFaces;

    private Button btnLerTag;
    private Button btnRemoverTag;

    private Button btnLerControle;
    private Button btnRemoverControle;

    /**
     * Tab button currently marked as selected. Every tab builder removes the selected style from
     * it, styles its own button and then stores its own button here, so only one tab looks active.
     */
    private Button abaAtual;

    private List<String> categoriasUsuario;
    private List<String> gruposString;

    /**
     * This default is always overwritten, because both constructors assign the flag.
     * Selects both the save path and the texts. Defaults to the resident form.
     * criarCampos reads it, so it must hold its final value before that call. When true,
     * the tag, remote, vehicle, visit-location and device-reader fields are never created and stay
     * null. When false, cBoxCategoriaUsuario, lblApartamento and the resident password labels stay
     * null.
     */
    private boolean isMorador = true; // o padrao sera a tela de morador

    /**
     * Devices offered for reading a keyring code, fetched once in criarCampos. The read button
     * treats item 0 of its combo differently from the rest: that entry goes to acaoBotaoLerTag
     * with isMip true and no device object.
     */
    private List<DispositivoEntity> dispositivosLeitura;
    /**
     * Subset of dispositivosLeitura picked by separarDispositivosLerControle for remote reads. Its
     * combo gives item 0 the same special treatment as the keyring combo.
     */
    private List<DispositivoEntity> dispositivosLeituraControle;
    private ComboBox cBoxDispositivosTag;
    private ComboBox cBoxDispositivosControle;

    // Controladores.
    private ChaveiroTAGController chaveiroController;
    private ControleRFController controleController;

    // TAG e Controle do usuário.
    private ChaveiroTAGEntity chaveiro;
    /**
     * Remote being added during this session, kept apart from the stored remotes in usuario in the
     * same way as chaveiro above. Its code and read timestamp come from acaoBotaoLerControle, and
     * opcaoSalvar inserts it into the user's remote list when a code is set.
     */
    private ControleRFEntity controle;

    // Veículos da TAG e do Controle.
    private VeiculoEntity veiculoTag;
    /**
     * veiculoTag and this field are separate objects that the vehicle listeners fill with the same
     * four values. opcaoSalvar attaches them to the keyring and the remote, and acaoRemoverRecurso
     * replaces the one whose resource was removed with an empty entity.
     */
    private VeiculoEntity veiculoControle;

    // Tabela de dispositivos para Visitante / Prestador de serviço.
    private TableView tabelaVisitante;
    private TableColumn<DispositivoEntity, Void> colunaVisitanteBotoes;
    private TableColumn<DispositivoEntity, String> colunaVisitanteStatus;
    private TableColumn<DispositivoEntity, String> colunaVisitanteTipo;
    private List<DispositivoEntity> itens;

    // Componentes referentes à data/hora de visita.
    private ComponenteTimePickerSpinner horaInicio;
    private ComponenteTimePickerSpinner horaFim;
    private ToggleGroup opcoesLocalVisita;
    /**
     * Toggle order in opcoesLocalVisita matters. Its listener reads index 0 as apartment and index
     * 1 as free-form place, which matches the order in which criaTelaVisitantePrestador adds these
     * two radios.
     */
    private RadioButton opcaoApto;
    private RadioButton opcaoLocal;

    /**
     * Starts false for every new pane.
     * While false, clearing the group selection does not call atualizaAcessoTotal.
     */
    private boolean isDadosAtualizados = false;

    /**
     * Decimal or hex format for the keyring code. The selected radio decides which of txtTag and
     * txtTagHexa is visible and which one opcaoSalvar parses, in base 10 or base 16.
     */
    private ToggleGroup opcoesTAGCodigo;
    private RadioButton opcaoTAGDecimal;
    private RadioButton opcaoTAGHexa;
    private TextField txtTagHexa;

    /**
     * Connection to the device used as cadastrador. acaoBotaoLerMIPCadastrador opens it in a
     * background task and then starts a read that uses it. Each read's handlers disconnect it when
     * the read went through it.
     */
    private ConexaoEntity conexaoCadastrador;

    private MipController mipController;
    /**
     * Opens the resident form, so callers that pass only the entity get the tabbed screen.
     */
    public UsuarioPaneCadastro(UsuarioEntity usuario) {
        this(usuario, true);
    }


    /**
     * Order matters here. isMorador is set first because verificaEdicao, the group query and
     * criarCampos all branch on it. verificaEdicao runs before the header so that getTitulo sees
     * the final isEdicao. usuario, labelsAtuais and grupos must all be loaded before criarCampos
     * builds the controls that read them.
     */
    public UsuarioPaneCadastro(UsuarioEntity usuario, boolean isMorador) {

        // Start time for the load-time print at the end, which covers everything from label
        // loading to the finished screen, in milliseconds.
        long tempoInicial = new Date().getTime();

        this.isMorador = isMorador;
        // Loads the label configuration unless it is already present; criarCampos needs its
        // APARTAMENTO entry.
        if (this.labelsAtuais == null)
            this.labelsAtuais = getConfiguracaoController().carregarConfiguracaoLabels();
        verificaEdicao(usuario);

        // Here usuario is the constructor argument, which shadows the field. The list therefore
        // comes from the entity passed in, even when verificaEdicao has replaced the field with a
        // reloaded copy.
        this.diasSemana = usuario.buscarListaDiasdaSemana();

        // Groups are fetched for the current mode, and their order fixes the offsets used by the
        // group combo on both screens.
        this.grupos = getGrupoController().buscarGruposCompleto(isMorador);

        criarPaneCabecalho();
        criarSeparador();

        criarCampos();

        // Residents get tab buttons over a swappable content row; visitors get one fixed screen.
        // Both layouts end by calling atualizaDados, which copies the entity into the controls
        // built above.
        if (isMorador) {
            criaTelaMorador();
        } else {
            criaTelaVisitantePrestador();
        }

        System.out.println("Tempo de carregamento:");
        System.out.println(""+ (new Date().getTime() - tempoInicial) + " ms");

    }

	/**
	 * Builds every control once, for both layouts, and attaches the listeners that write edits
	 * into usuario. The mode split at the end creates the resident-only or visitor-only controls
	 * and leaves the others null. It reads usuario's photo, labelsAtuais and grupos, so it must
	 * run after verificaEdicao and the group load.
	 */
	private void criarCampos() {
		//Labels específicas dos campos
		lblNome = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_NOME") + ": *");
		lblEmail = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_EMAIL") + ":");
		lblCpf = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_CPF") + ":");
		lblRg = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_RG") + ":");
		lblTelResidencial = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_TELEFONE_RESIDENCIAL") + ":");
		lblTelCelular = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_TELEFONE_CELULAR") + ":");
		lblDocumento = ComponentesFactory.criarCampoLabel("");
		lblGrupoAcesso = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_GRUPO_ACESSO") + ": ");
		lblTag = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_CHAVEIRO") + " - " + StringsSistema.getString("PELRETRA_CODIGO") + ": ");
		lblControle = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_CONTROLE") + " - " + StringsSistema.getString("PELRETRA_CODIGO") + ": ");
		lblBloco = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_BLOCO") + " :");

		//Grupo de opções para RG ou CPF, apenas um pode ser selecionado
		opcoesDocumento = new ToggleGroup();
		opcaoRG = ComponentesFactory.criarCampoRadioButton(StringsSistema.getString("PELRETRA_RG"));
		opcaoCPF = ComponentesFactory.criarCampoRadioButton(StringsSistema.getString("PELRETRA_CPF"));

		//Campos de texto para inserir dados
		txtNome = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_NOME_COMPLETO_TOOLTIP") + " " + StringsSistema.getString("PELRETRA_DO_USUARIO_TOOLTIP"), 34);
		txtEmail = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_EMAIL_TOOLTIP"), 34);
		txtTelCelular = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_TELEFONE_CELULAR_TOOLTIP"), 11, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
		txtTelResidencial = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_TELEFONE_RESIDENCIAL_TOOLTIP"), 10, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);

		txtCpf = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_CPF_TOOLTIP"), 11, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
		txtRg = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_RG_TOOLTIP"), 16, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
		txtBloco = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_BLOCO_PADRAO_TOOLTIP"), 5);
		
		//Criando combobox para selecionar nível de acesso
		listaNiveisAcesso = getController().buscarListaNivelAcesso(labelsAtuais);
		cBoxNivelAcesso = ComponentesFactory.criarCampoComboBox(listaNiveisAcesso);

		//Textfield para inserir login
		txtLogin = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_LOGIN_TOOLTIP"), 10, ComponentesFactory.TipoMascara.NUMEROS_E_LETRAS);

		//Settando os campos de seleção dos dias da semana
		checkTodosOsDias = ComponentesFactory.criarCheckHorizontal(Usuario.DiasSemana.TODOS_DIAS.toString(), ContentDisplay.TOP);
		checkDomingo = ComponentesFactory.criarCheckHorizontal(Usuario.DiasSemana.DOMINGO.toString(), ContentDisplay.TOP);
		checkSegunda = ComponentesFactory.criarCheckHorizontal(Usuario.DiasSemana.SEGUNDA.toString(), ContentDisplay.TOP);
		checkTerca = ComponentesFactory.criarCheckHorizontal(Usuario.DiasSemana.TERCA.toString(), ContentDisplay.TOP);
		checkQuarta = ComponentesFactory.criarCheckHorizontal(Usuario.DiasSemana.QUARTA.toString(), ContentDisplay.TOP);
		checkQuinta = ComponentesFactory.criarCheckHorizontal(Usuario.DiasSemana.QUINTA.toString(), ContentDisplay.TOP);
		checkSexta = ComponentesFactory.criarCheckHorizontal(Usuario.DiasSemana.SEXTA.toString(), ContentDisplay.TOP);
		checkSabado = ComponentesFactory.criarCheckHorizontal(Usuario.DiasSemana.SABADO.toString(), ContentDisplay.TOP);
		checkFeriado = ComponentesFactory.criarCheckHorizontal(Usuario.DiasSemana.FERIADO.toString(), ContentDisplay.TOP);
		
		//Datas e horários
		txtDataInicio = ComponentesFactory.criarCampoData();
		txtDataFim = ComponentesFactory.criarCampoData();
		horaInicio = ComponentesFactory.criarCampoHoraSpinner();
		horaFim = ComponentesFactory.criarCampoHoraSpinner();
		
		
		opcoesLocalVisita = new ToggleGroup();
		// The apartment radio uses the configured apartment caption. Together with opcaoLocal it
		// chooses which visit-location field the visitor screen shows.
		opcaoApto = ComponentesFactory.criarCampoRadioButton(StringsSistema.getString("PELRETRA_APARTAMENTO_ROTULO", labelsAtuais.get(Rotulo.RotuloOpcao.APARTAMENTO).getRotulo()));
		opcaoLocal = ComponentesFactory.criarCampoRadioButton(StringsSistema.getString("PELRETRA_LOCAL"));
		
		//Inicializando o componente de foto
		paneFotoUsuario = new HBox();
		//Função da ComponentesFactory que cria a borda
		paneFotoUsuario = (HBox) ComponentesFactory.criarBorda(paneFotoUsuario);

		byte[] fotoUsuario = null;
		// Only a photo that already has an id hands its entity and bytes to the component. A new
		// user or an unsaved photo starts the component with null bytes.
		if (usuario.getFoto() != null && usuario.getFoto().getId() != null) {
			//esse usuário já tem foto, então existe um byte[]
			fotoUsuario = usuario.getFoto().getFoto();
			ivFotoUsuario = new ComponenteFoto(fotoUsuario, usuario.getFoto());
		} else {
			//sem foto cadastrada, o componente recebe bytes nulos
			ivFotoUsuario = new ComponenteFoto(fotoUsuario);
		}
		Tooltip tooltipFoto = ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_FOTO_TOOLTIP") + " " + StringsSistema.getString("PELRETRA_DO_USUARIO_TOOLTIP"));
		Tooltip.install(ivFotoUsuario, tooltipFoto);
		paneFotoUsuario.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				acaoAdicionarFoto();
			}
		});
		// Every image change rebinds the fit size and copies the component's photo entity into
		// usuario, so the saved record follows the picture on screen.
		ivFotoUsuario.imageProperty().addListener(new ChangeListener<Image>() {
			@Override
			public void changed(ObservableValue<? extends Image> observable, Image oldValue, Image newValue) {
				redimensionar();
				usuario.setFoto(ivFotoUsuario.getFoto());
			}
		});

		// Listeners para os campos
		txtNome.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Every text listener in this method follows this pattern: an emptied field stores
				// an empty string instead of keeping the previous value. These listeners exist
				// before atualizaDados fills the fields, so loading a record also writes each
				// value back into usuario.
				if(newValue.isEmpty() || newValue.equals(""))
                                    usuario.setNome("");
                                else
                                    usuario.setNome(newValue);
			}
		});
		txtCpf.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                            if(newValue.isEmpty() || newValue.equals(""))
                                usuario.setCpf("");
                            else
                                usuario.setCpf(newValue);
			}
		});
		txtRg.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                            if(newValue.isEmpty() || newValue.equals(""))
                                usuario.setRg("");
                            else
                                usuario.setRg(newValue);
			}
		});
                
                txtBloco.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                            if(newValue.isEmpty() || newValue.equals(""))
                                usuario.setBloco("");
                            else
                                usuario.setBloco(newValue);
			}
		});
		txtEmail.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                            if(newValue.isEmpty() || newValue.equals(""))
                                usuario.setEmail("");
                            else
                                usuario.setEmail(newValue);
			}
		});
		txtTelResidencial.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                            if(newValue.isEmpty() || newValue.equals(""))
                                usuario.setTelefone("");
                            else
                                usuario.setTelefone(newValue);
			}
		});
		txtTelCelular.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                            if(newValue.isEmpty() || newValue.equals(""))
                                usuario.setCelular("");
                            else
                                usuario.setCelular(newValue);
			}
		});
		((CheckBox) checkTodosOsDias.getGraphic()).selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Each day box routes through atualizaCheckBox with its own DiasSemana. That
				// method may change other boxes, whose listeners re-enter it with their own day.
				// Re-entry stops because setting a box to the value it already holds fires no
				// change.
				atualizaCheckBox(false, Usuario.DiasSemana.TODOS_DIAS);
			}
		});
		((CheckBox) checkDomingo.getGraphic()).selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				atualizaCheckBox(false, Usuario.DiasSemana.DOMINGO);
			}
		});
		((CheckBox) checkSegunda.getGraphic()).selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				atualizaCheckBox(false, Usuario.DiasSemana.SEGUNDA);
			}
		});
		((CheckBox) checkTerca.getGraphic()).selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				atualizaCheckBox(false, Usuario.DiasSemana.TERCA);
			}
		});
		((CheckBox) checkQuarta.getGraphic()).selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				atualizaCheckBox(false, Usuario.DiasSemana.QUARTA);
			}
		});
		((CheckBox) checkQuinta.getGraphic()).selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				atualizaCheckBox(false, Usuario.DiasSemana.QUINTA);
			}
		});
		((CheckBox) checkSexta.getGraphic()).selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				atualizaCheckBox(false, Usuario.DiasSemana.SEXTA);
			}
		});
		((CheckBox) checkSabado.getGraphic()).selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				atualizaCheckBox(false, Usuario.DiasSemana.SABADO);
			}
		});
		((CheckBox) checkFeriado.getGraphic()).selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				atualizaCheckBox(false, Usuario.DiasSemana.FERIADO);
			}
		});
		
		cBoxNivelAcesso.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_NIVEL_ACESSO_TOOLTIP")));
		// Preselects the last level before the action handler below is attached, so this default
		// is not written into usuario. Only later selections are written, including the one
		// atualizaDados makes on the access tab.
		cBoxNivelAcesso.getSelectionModel().selectLast();
		cBoxNivelAcesso.setOnAction(new EventHandler() {
			@Override
			public void handle(Event event) {
				usuario.setNivelAcesso(br.com.pelretra.mipethernet.sdk.model.Usuario.Nivel.getNivelUsuario(cBoxNivelAcesso.getSelectionModel().getSelectedIndex() + 1));
			}
		});

		// Password fields exist in both modes. Only the resident branch below reconfigures them,
		// and it attaches a listener to the first lock password and to the first software
		// password.
		txtPwdSenha = ComponentesFactory.criarCampoSenha();
		txtPwdConfirmacaoSenha = ComponentesFactory.criarCampoSenha();
		
		txtPwdSenhaSoftware = ComponentesFactory.criarCampoSenha();
		txtPwdConfirmacaoSenhaSoftware = ComponentesFactory.criarCampoSenha();

		lblEmpresa = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_OBSERVACAO") + ":");
		lblAutorizacao = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_AUTORIZACAO") + ":");

		txtEmpresa = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_OBSERVACAO_TOOLTIP"), 50);
		// Writes observacao, which matches the observation label and tooltip given to this field.
		txtEmpresa.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                            if(newValue.isEmpty() || newValue.equals(""))
                                usuario.setObservacao("");
                            else
                                usuario.setObservacao(newValue);

			}
		});

		txtAutorizacao = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_AUTORIZACAO_TOOLTIP"), 50);
		txtAutorizacao.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                            if(newValue.isEmpty() || newValue.equals(""))
                                usuario.setAutorizacao("");
                            else
                                usuario.setAutorizacao(newValue);
			}
		});

	
		// Mode split. Residents get the category combo, a group combo with a leading 'none' entry,
		// the apartment field and two password pairs. Visitors get a combined category-and-group
		// combo, place and password fields, keyring and remote reading, vehicle fields and the
		// group-driven schedule.
		if (isMorador) {
			lblCategoriaUsuario = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_CATEGORIA_USUARIO") + ":");
			categoriasUsuario = getController().buscarListaCategoriaUsuario(isMorador);
			cBoxCategoriaUsuario = ComponentesFactory.criarCampoComboBox(categoriasUsuario);
			cBoxCategoriaUsuario.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_CATEGORIA_USUARIO_TOOLTIP")));
			gruposString = getGrupoController().buscarListaGrupo(grupos);
			String grupoNenhum = StringsSistema.getString("PELRETRA_NENHUM");
			// Putting the 'none' entry at position 0 shifts each group down by one. That is why
			// the resident handler uses grupos.get(index - 1) and atualizaDados selects the found
			// position plus one.
			gruposString.add(0, grupoNenhum);
			cBoxGrupos = ComponentesFactory.criarCampoComboBox(gruposString);
			lblApartamento = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_APARTAMENTO_ROTULO", labelsAtuais.get(Rotulo.RotuloOpcao.APARTAMENTO).getRotulo()) + ": *");
			// The tooltip article depends on whether validaIguais accepts the current apartment
			// label against the two default apartment strings. PELRETRA_O is used when it does,
			// PELRETRA_O_A otherwise.
			txtApartamento = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_APARTAMENTO_TOOLTIP", (ValidacaoTela.validaIguais(labelsAtuais.get(Rotulo.RotuloOpcao.APARTAMENTO).getRotulo(), StringsSistema.getString("PELRETRA_APARTAMENTO"), StringsSistema.getString("PELRETRA_APARTAMENTO_COMPLETO")) ? StringsSistema.getString("PELRETRA_O") : StringsSistema.getString("PELRETRA_O_A")), labelsAtuais.get(Rotulo.RotuloOpcao.APARTAMENTO).getRotulo()), 5,  ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
			txtApartamento.textProperty().addListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                                    if(newValue.isEmpty() || newValue.equals(""))
                                        usuario.setApartamento("");
                                    else
                                        usuario.setApartamento(newValue);
				}
			});
			lblPwdSenha = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_SENHA_FECHADURA") + ":");
			lblPwdConfirmacaoSenha = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_CONFIRMACAO_SENHA_FECHADURA") + ":");
			lblLogin = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_LOGIN") + ":");
			lblPwdSenhaSoftware = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_SENHA_SOFTWARE") + ":");
			lblPwdConfirmacaoSenhaSoftware = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_CONFIRMACAO_SENHA_SOFTWARE") + ":");

			// atualizaCampoTexto returns the reconfigured field, cast back to PasswordField. The
			// lock pair gets 8 with a positive-number mask and the software pair below gets 6,
			// passed in the same argument slot as the size given to criarCampoTexto.
			txtPwdSenha = (PasswordField) ComponentesFactory.atualizaCampoTexto(txtPwdSenha, 8, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
			txtPwdSenha.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_SENHA_FECHADURA_TOOLTIP")));
			// Only the first lock password writes senhaSecundaria; the confirmation field gets a
			// tooltip and nothing else.
			txtPwdSenha.textProperty().addListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                                    if(newValue.isEmpty() || newValue.equals(""))
                                        usuario.setSenhaSecundaria("");
                                    else
                                        usuario.setSenhaSecundaria(newValue);
				}
			});
			txtPwdConfirmacaoSenha = (PasswordField) ComponentesFactory.atualizaCampoTexto(txtPwdConfirmacaoSenha, 8, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
			txtPwdConfirmacaoSenha.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_CONFIRMACAO_SENHA_FECHADURA_TOOLTIP")));

			// txtLogin exists in both modes, but only residents get this listener, so a visitor's
			// login is never edited on this form.
			txtLogin.textProperty().addListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                                    if(newValue.isEmpty() || newValue.equals(""))
                                        usuario.setLogin("");
                                    else
                                        usuario.setLogin(newValue);
				}
			});

			txtPwdSenhaSoftware = (PasswordField) ComponentesFactory.atualizaCampoTexto(txtPwdSenhaSoftware, 6, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
			txtPwdSenhaSoftware.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_SENHA_SOFTWARE_TOOLTIP")));
			txtPwdSenhaSoftware.textProperty().addListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                                    if(newValue.isEmpty() || newValue.equals(""))
                                        usuario.setSenhaSoftware("");
                                    else
                                        usuario.setSenhaSoftware(newValue);
				}
			});
			txtPwdConfirmacaoSenhaSoftware = (PasswordField) ComponentesFactory.atualizaCampoTexto(txtPwdConfirmacaoSenhaSoftware, 6, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
			txtPwdConfirmacaoSenhaSoftware.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_CONFIRMACAO_SENHA_SOFTWARE_TOOLTIP")));
		} else {
			categoriasUsuario = getController().buscarListaCategoriaUsuario(isMorador);
			gruposString = getGrupoController().buscarListaGrupo(grupos);
			// For visitors the category entries come first and the group names are appended after
			// them. The group listener and opcaoSalvar treat items 0 and 1 as categories and map
			// item i to grupos.get(i - 2), so this layout expects exactly two category entries.
			categoriasUsuario.addAll(categoriasUsuario.size(), gruposString);
			cBoxGrupos = ComponentesFactory.criarCampoComboBox(categoriasUsuario);

			txtApartamento = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_APARTAMENTO_ROTULO_VISITANTE_TOOLTIP", labelsAtuais.get(Rotulo.RotuloOpcao.APARTAMENTO).getRotulo(), StringsSistema.getString("PELRETRA_VISITANTE_INDO")), 5, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
			txtApartamento.textProperty().addListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                                    if(newValue.isEmpty() || newValue.equals(""))
                                        usuario.setApartamento("");
                                    else
                                        usuario.setApartamento(newValue);
				}
			});
			txtLocalVisita = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_LOCAL_VISITANTE_TOOLTIP", StringsSistema.getString("PELRETRA_VISITANTE_INDO")));
			txtLocalVisita.textProperty().addListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                                    if(newValue.isEmpty() || newValue.equals(""))
                                        usuario.setLocalVisita("");
                                    else
                                        usuario.setLocalVisita(newValue);
				}
			});
			lblPwdSenha = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_SENHA") + ":");

			// The visitor password writes senhaSecundaria, the same property the resident lock
			// password uses. opcaoSalvar copies this field's text once more before saving.
			txtSenhaVisitante = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_SENHA_VISITANTE_TOOLTIP"), 8, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
			txtSenhaVisitante.textProperty().addListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                                    if(newValue.isEmpty() || newValue.equals(""))
                                        usuario.setSenhaSecundaria("");
                                    else
                                        usuario.setSenhaSecundaria(newValue);
				}
			});
			
			// Decimal and hex radios for the keyring code. criaTelaVisitantePrestador groups them,
			// selects decimal and attaches the listener that swaps the two code fields.
			opcoesTAGCodigo = new ToggleGroup();
			opcaoTAGDecimal = ComponentesFactory.criarCampoRadioButton(StringsSistema.getString("PELRETRA_DECIMAL"));
			opcaoTAGHexa = ComponentesFactory.criarCampoRadioButton(StringsSistema.getString("PELRETRA_HEXA"));
			
			btnLerTag = ComponentesFactory.criarBotaoPrimarioMenorAltura(StringsSistema.getString("PELRETRA_LER_CHAVEIRO"));

			btnRemoverTag = ComponentesFactory.criarBotaoPrimarioMenorAltura(StringsSistema.getString("PELRETRA_REMOVER"));
			btnRemoverTag.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_REMOVER_CHAVEIRO_TOOLTIP")));

			btnLerTag.setOnMouseClicked(new EventHandler<Event>() {
				@Override
				public void handle(Event event) {
					// Item 0 of the reader combo is read with isMip true and no device. Any other
					// entry of type MIP1000IP first opens a cadastrador connection through
					// acaoBotaoLerMIPCadastrador, which then starts the read. Other devices are
					// read directly with that device.
					if (cBoxDispositivosTag.getSelectionModel().getSelectedIndex() == 0) {
						acaoBotaoLerTag(true, null, false);
					} else {
						if (((DispositivoEntity) cBoxDispositivosTag.getSelectionModel().getSelectedItem()).getTipoDispositivo().equals(Dispositivo.TipoDispositivo.MIP1000IP)) {
							acaoBotaoLerMIPCadastrador(((DispositivoEntity) cBoxDispositivosTag.getSelectionModel().getSelectedItem()), true);
						} else {
							acaoBotaoLerTag(false, ((DispositivoEntity) cBoxDispositivosTag.getSelectionModel().getSelectedItem()), false);
						}
					}
				}
			});
			btnRemoverTag.setOnMouseClicked(new EventHandler<Event>() {
				@Override
				public void handle(Event event) {
					// Passing true selects the keyring path of acaoRemoverRecurso; the remote
					// button below passes false.
					acaoRemoverRecurso(true);
				}
			});
			btnLerControle = ComponentesFactory.criarBotaoPrimarioMenorAltura(StringsSistema.getString("PELRETRA_LER_CONTROLE"));
			btnRemoverControle = ComponentesFactory.criarBotaoPrimarioMenorAltura(StringsSistema.getString("PELRETRA_REMOVER"));
			btnRemoverControle.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_REMOVER_CONTROLE_TOOLTIP")));

			btnLerControle.setOnMouseClicked(new EventHandler<Event>() {
				@Override
				public void handle(Event event) {
					// Same three-way choice as the keyring button, made over the remote reader
					// combo.
					if (cBoxDispositivosControle.getSelectionModel().getSelectedIndex() == 0) {
						acaoBotaoLerControle(true, null, false);
					} else {
						if (((DispositivoEntity) cBoxDispositivosControle.getSelectionModel().getSelectedItem()).getTipoDispositivo().equals(Dispositivo.TipoDispositivo.MIP1000IP)) {
							acaoBotaoLerMIPCadastrador(((DispositivoEntity) cBoxDispositivosControle.getSelectionModel().getSelectedItem()), false);
						} else {
							acaoBotaoLerControle(false, ((DispositivoEntity) cBoxDispositivosControle.getSelectionModel().getSelectedItem()), false);
						}
					}
				}
			});

			btnRemoverControle.setOnMouseClicked(new EventHandler<Event>() {
				@Override
				public void handle(Event event) {
					acaoRemoverRecurso(false);
				}
			});

			// Visitor group handler. It first clears and unlocks every day box. For a real group
			// it then rebuilds dates, times, days, devices and the authorizing resident from that
			// group; for items 0 and 1 it drops the group. Selections made while a stored record
			// loads run with isDadosAtualizados false, so the resets below stay off.
			cBoxGrupos.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue observable, String oldValue, String newValue) {
					atualizaCheckBox(true, null);
					//os índices 0 e 1 não correspondem a grupos cadastrados
					if (cBoxGrupos.getSelectionModel().getSelectedIndex() != 0 && cBoxGrupos.getSelectionModel().getSelectedIndex() != 1) {
						GrupoEntity grupo;
						// The offset of 2 skips the two category entries at the top of the combo.
						grupo = grupos.get(cBoxGrupos.getSelectionModel().getSelectedIndex() - 2);
						usuario.setGrupo(grupo);
						boolean isPeriodoEntreDatas = false;
						Integer diaSemanaInicio = null;
						Integer diaSemanaFim = null;
						// Both ends start at the controller's current date with milliseconds
						// zeroed. A group whose period type is neither of the two handled below
						// keeps both ends at that instant, so only the current weekday gets
						// checked.
						Calendar dataInicio = GregorianCalendar.getInstance();
						dataInicio.setTime(getController().getData());
						Calendar dataFim = GregorianCalendar.getInstance();
						dataFim.setTime(getController().getData());
						dataInicio.set(Calendar.MILLISECOND, 0);
						dataFim.set(Calendar.MILLISECOND, 0);
						// TIPO_ENTRE_DATAS copies the group's own start and end into the pickers
						// and spinners, each only when set. An unset end stays at the current
						// instant.
						if (grupo.getTipoPeriodo() == GrupoEntity.TipoPeriodo.TIPO_ENTRE_DATAS) {
							isPeriodoEntreDatas = true;
							if (grupo.getDataInicio() != null) {
								dataInicio.setTime(grupo.getDataInicio());
								txtDataInicio.setValue(LocalDate.of(dataInicio.get(Calendar.YEAR), dataInicio.get(Calendar.MONTH) + 1, dataInicio.get(Calendar.DAY_OF_MONTH)));
								horaInicio.getValueFactory().setValue(LocalDate.now().atTime(dataInicio.get(Calendar.HOUR_OF_DAY), dataInicio.get(Calendar.MINUTE)).toLocalTime());
								diaSemanaInicio = dataInicio.get(Calendar.DAY_OF_WEEK);
								
							}
							if (grupo.getDataFim() != null) {
								dataFim.setTime(grupo.getDataFim());
								txtDataFim.setValue(LocalDate.of(dataFim.get(Calendar.YEAR), dataFim.get(Calendar.MONTH) + 1, dataFim.get(Calendar.DAY_OF_MONTH)));
								horaFim.getValueFactory().setValue(LocalDate.now().atTime(dataFim.get(Calendar.HOUR_OF_DAY), dataFim.get(Calendar.MINUTE)).toLocalTime());
								diaSemanaFim = dataFim.get(Calendar.DAY_OF_WEEK);
								
							}
						} else if (grupo.getTipoPeriodo() == GrupoEntity.TipoPeriodo.TIPO_TEMPO) {
							// TIPO_TEMPO starts at the current instant and ends tempoTotal minutes
							// later. Example: a Friday at 22:30 with tempoTotal 120 gives an end
							// on Saturday at 00:30, which are weekdays 6 and 7 in Calendar
							// numbering.
							txtDataInicio.setValue(LocalDate.of(dataInicio.get(Calendar.YEAR), dataInicio.get(Calendar.MONTH) + 1, dataInicio.get(Calendar.DAY_OF_MONTH)));
							horaInicio.getValueFactory().setValue(LocalDate.now().atTime(dataInicio.get(Calendar.HOUR_OF_DAY), dataInicio.get(Calendar.MINUTE)).toLocalTime());
							diaSemanaInicio = dataInicio.get(Calendar.DAY_OF_WEEK);
							dataFim.add(Calendar.MINUTE, grupo.getTempoTotal());
							txtDataFim.setValue(LocalDate.of(dataFim.get(Calendar.YEAR), dataFim.get(Calendar.MONTH) + 1, dataFim.get(Calendar.DAY_OF_MONTH)));
							horaFim.getValueFactory().setValue(LocalDate.now().atTime(dataFim.get(Calendar.HOUR_OF_DAY), dataFim.get(Calendar.MINUTE)).toLocalTime());
							diaSemanaFim = dataFim.get(Calendar.DAY_OF_WEEK);
						}
						// Counts complete 24-hour spans between the two instants. The 22:30 to
						// 00:30 example gives 0, so the weekday comparison below chooses which
						// boxes to check.
						long diferencaDeDias = ChronoUnit.DAYS.between(dataInicio.toInstant(), dataFim.toInstant());
						// An end that was not taken from the group falls back to the weekday of
						// its current value.
						if (diaSemanaInicio == null)
							diaSemanaInicio = dataInicio.get(Calendar.DAY_OF_WEEK);
						if (diaSemanaFim == null)
							diaSemanaFim = dataFim.get(Calendar.DAY_OF_WEEK);
						//feriado conforme o grupo no período entre datas, senão sempre ativo
						if (isPeriodoEntreDatas) {
							((CheckBox) checkFeriado.getGraphic()).setSelected(grupo.isLiberacaoFeriado());
						} else {
                                                    ((CheckBox)checkFeriado.getGraphic()).setSelected(true);
						}
						//Checks de acordo com os grupos cadastrados
						if (diferencaDeDias > 7) {
							// A span of more than seven full days covers every weekday, so all
							// seven day boxes are set. Sunday and Saturday still follow the
							// group's own flags when the period is between dates.
							for (int i = 1; i <= 7; i++) {
								switch (i) {
									// Calendar numbers Sunday as 1 through Saturday as 7, so the
									// switch can use these constants directly on the loop index.
									case Calendar.SUNDAY:
										if (isPeriodoEntreDatas) {
											((CheckBox) checkDomingo.getGraphic()).setSelected(grupo.isLiberacaoDomingo());
										} else {
                                                                                    ((CheckBox)checkDomingo.getGraphic()).setSelected(true);
										}
										break;
									// Monday to Friday are set unconditionally in every branch.
									// Each setSelected fires that box's listener, which records
									// the day in diasLiberados and usuario once isDadosAtualizados
									// is true.
									case Calendar.MONDAY:
                                                                                ((CheckBox)checkSegunda.getGraphic()).setSelected(true);
										break;
									case Calendar.TUESDAY:
										((CheckBox) checkTerca.getGraphic()).setSelected(true);
										break;
									case Calendar.WEDNESDAY:
                                                                                ((CheckBox)checkQuarta.getGraphic()).setSelected(true);
										break;
									case Calendar.THURSDAY:
                                                                                ((CheckBox)checkQuinta.getGraphic()).setSelected(true);
										break;
									case Calendar.FRIDAY:
                                                                                ((CheckBox)checkSexta.getGraphic()).setSelected(true);
										break;
									case Calendar.SATURDAY:
										if (isPeriodoEntreDatas) {
                                                                                    ((CheckBox) checkSabado.getGraphic()).setSelected(grupo.isLiberacaoSabado());

										} else {
                                                                                    ((CheckBox)checkSabado.getGraphic()).setSelected(true);
										}
										break;
								}
							}
						} else if (diaSemanaInicio > diaSemanaFim) {
							// The start weekday is later than the end, so the span wraps over the
							// weekend: it checks start through Saturday, then Sunday through end.
							// Example: Friday (6) to Monday (2) checks Friday, Saturday, Sunday
							// and Monday.
							for (int i = diaSemanaInicio; i <= 7; i++) {
								switch (i) {
									case Calendar.SUNDAY:
										if (isPeriodoEntreDatas) {
											((CheckBox) checkDomingo.getGraphic()).setSelected(grupo.isLiberacaoDomingo());
										} else {
                                                                                    ((CheckBox)checkDomingo.getGraphic()).setSelected(true);
										}
										break;
									case Calendar.MONDAY:
                                                                                ((CheckBox)checkSegunda.getGraphic()).setSelected(true);
										break;
									case Calendar.TUESDAY:
                                                                                ((CheckBox)checkTerca.getGraphic()).setSelected(true);
										break;
									case Calendar.WEDNESDAY:
                                                                                ((CheckBox)checkQuarta.getGraphic()).setSelected(true);
										break;
									case Calendar.THURSDAY:
                                                                                ((CheckBox)checkQuinta.getGraphic()).setSelected(true);
										break;
									case Calendar.FRIDAY:
                                                                                ((CheckBox)checkSexta.getGraphic()).setSelected(true);
										break;
									case Calendar.SATURDAY:
										if (isPeriodoEntreDatas) {
											((CheckBox) checkSabado.getGraphic()).setSelected(grupo.isLiberacaoSabado());
										} else {
                                                                                    ((CheckBox)checkSabado.getGraphic()).setSelected(true);
										}
										break;
								}
							}
							for (int i = 1; i <= diaSemanaFim; i++) {
								switch (i) {
									case Calendar.SUNDAY:
										if (isPeriodoEntreDatas) {
											((CheckBox) checkDomingo.getGraphic()).setSelected(grupo.isLiberacaoDomingo());
										} else {
                                                                                    ((CheckBox)checkDomingo.getGraphic()).setSelected(true);
										}
										break;
									case Calendar.MONDAY:
                                                                                ((CheckBox)checkSegunda.getGraphic()).setSelected(true);
										break;
									case Calendar.TUESDAY:
                                                                                ((CheckBox)checkTerca.getGraphic()).setSelected(true);
										break;
									case Calendar.WEDNESDAY:
                                                                                ((CheckBox)checkQuarta.getGraphic()).setSelected(true);
										break;
									case Calendar.THURSDAY:
                                                                                ((CheckBox)checkQuinta.getGraphic()).setSelected(true);
										break;
									case Calendar.FRIDAY:
                                                                                ((CheckBox)checkSexta.getGraphic()).setSelected(true);
										break;
									case Calendar.SATURDAY:
										if (isPeriodoEntreDatas) {
                                                                                    ((CheckBox) checkSabado.getGraphic()).setSelected(grupo.isLiberacaoSabado());
										} else {
                                                                                    ((CheckBox)checkSabado.getGraphic()).setSelected(true);
										}
										break;
								}
							}
						} else {
							// Same-week span, checked from start to end inclusive. In the Friday
							// 22:30 plus 120 minutes example this marks Friday and Saturday, and
							// Saturday is set true because a TIPO_TEMPO group is not a
							// between-dates period.
							for (int i = diaSemanaInicio; i <= diaSemanaFim; i++) {
								switch (i) {
									case Calendar.SUNDAY:
										if (isPeriodoEntreDatas) {
											((CheckBox) checkDomingo.getGraphic()).setSelected(grupo.isLiberacaoDomingo());
										} else {
                                                                                    ((CheckBox)checkDomingo.getGraphic()).setSelected(true);
										}
										break;
									case Calendar.MONDAY:
                                                                                ((CheckBox)checkSegunda.getGraphic()).setSelected(true);
										break;
									case Calendar.TUESDAY:
                                                                                ((CheckBox)checkTerca.getGraphic()).setSelected(true);
										break;
									case Calendar.WEDNESDAY:
                                                                                ((CheckBox)checkQuarta.getGraphic()).setSelected(true);
										break;
									case Calendar.THURSDAY:
                                                                                ((CheckBox)checkQuinta.getGraphic()).setSelected(true);
										break;
									case Calendar.FRIDAY:
                                                                                ((CheckBox)checkSexta.getGraphic()).setSelected(true);
										break;
									case Calendar.SATURDAY:
										if (isPeriodoEntreDatas) {
                                                                                    ((CheckBox) checkSabado.getGraphic()).setSelected(grupo.isLiberacaoSabado());
										} else {
                                                                                    ((CheckBox)checkSabado.getGraphic()).setSelected(true);
										}
										break;
								}
							}
						}
						// A group with devices replaces the user's device list with a copy of the
						// group's list. A group without devices leaves the current list as it is.
						if (grupo.getDispositivos() != null && grupo.getDispositivos().size() > 0) {
							alterarPermissaoDispositivo(null, true, grupo);
						}
						// With an authorizing resident, that resident's apartment, block and name
						// are copied into the form and the authorization field is locked.
						// Apartment and block are also set on usuario directly.
						if (grupo.getUsuarioResponsavel() != null) {
							txtApartamento.setText(grupo.getUsuarioResponsavel().getApartamento());
							txtBloco.setText(grupo.getUsuarioResponsavel().getBloco());
							txtAutorizacao.setText(grupo.getUsuarioResponsavel().getNome());
							txtAutorizacao.setDisable(true);
                                                        usuario.setApartamento(txtApartamento.getText());
                                                        usuario.setBloco(txtBloco.getText());
						} else {
							// Without a responsible user, the fields are unlocked and, once the
							// stored data has been loaded, reset. The
							// apartment becomes "0" in both the field and usuario, and
							// authorization and block are cleared.
							txtApartamento.setDisable(false);
							txtAutorizacao.setDisable(false);
                                                        
                                                        if (isDadosAtualizados) {
                                                        txtAutorizacao.setText("");
							txtApartamento.setText("0");
							txtBloco.setText("");

							usuario.setApartamento("0");
                                                        usuario.setBloco("");
                                                        usuario.setAutorizacao("");
                                                        }
						}
					} else {
						// Items 0 and 1 are categories, not groups. If the group being left had an
						// authorizing resident, the apartment it filled is reset to '0' and the
						// authorization field is cleared and unlocked.
						if (usuario.getGrupo() != null && usuario.getGrupo().getUsuarioResponsavel() != null) {
							txtAutorizacao.setDisable(false);
							txtAutorizacao.setText("");
							txtApartamento.setText("0");
                                                        usuario.setApartamento("0");
                                                        usuario.setBloco("");
						}
						// Dropping the group restores full access (every device, every day,
						// default date range) only after a stored record has loaded. Showing a
						// saved visitor without a group therefore keeps its saved schedule.
						usuario.setGrupo(null);
						if (isDadosAtualizados) {
							atualizaAcessoTotal();
						}
					}
					// Reinstalling the status cell factory makes the device table redraw each
					// row's allowed or blocked label from the device list that was just changed.
					criarFactoryStatus();
				}
			});
			lblMarcaControle = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_VEICULO_MARCA") + ":");
			txtMarcaControle = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_VEICULO_MARCA_TOOLTIP"), 18);
			lblModeloControle = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_VEICULO_MODELO") + ":");
			txtModeloControle = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_VEICULO_MODELO_TOOLTIP"), 18);
			lblCorControle = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_VEICULO_COR") + ":");
			txtCorControle = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_VEICULO_COR_TOOLTIP"), 18);
			lblPlacaControle = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_VEICULO_PLACA") + ":");
			txtPlacaControle = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_VEICULO_PLACA_TOOLTIP"), 7);
			
			// Each vehicle field listener creates veiculoTag and veiculoControle on first use and
			// writes the same value into both. A vehicle typed once therefore goes with whichever
			// resource is saved.
			txtMarcaControle.textProperty().addListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                                    if(veiculoTag == null)
                                        veiculoTag = new VeiculoEntity();
                                    if(veiculoControle == null)
                                        veiculoControle = new VeiculoEntity();

                                    if(newValue.isEmpty() || newValue.equals("")){
                                        veiculoControle.setMarca("");
                                        veiculoTag.setMarca("");
                                    }
                                    else{
                                        veiculoTag.setMarca(newValue);
                                        veiculoControle.setMarca(newValue);
                                    }
				}
			});
			
			txtModeloControle.textProperty().addListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                                    if(veiculoTag == null)
                                        veiculoTag = new VeiculoEntity();
                                    if(veiculoControle == null)
                                        veiculoControle = new VeiculoEntity();

                                    if(newValue.isEmpty() || newValue.equals("")){
                                        veiculoControle.setModelo("");
                                        veiculoTag.setModelo("");
                                    }
                                    else{
                                        veiculoControle.setModelo(newValue);
                                        veiculoTag.setModelo(newValue);
                                    }
				}
			});
			
			txtCorControle.textProperty().addListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                                    if(veiculoTag == null)
                                        veiculoTag = new VeiculoEntity();
                                    if(veiculoControle == null)
                                        veiculoControle = new VeiculoEntity();

                                    if(newValue.isEmpty() || newValue.equals("")){
                                        veiculoControle.setCor("");
                                        veiculoTag.setCor("");
                                    }
                                    else{
                                        veiculoControle.setCor(newValue);
                                        veiculoTag.setCor(newValue);
                                    }
				}
			});
			
			txtPlacaControle.textProperty().addListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                                    if(veiculoTag == null)
                                        veiculoTag = new VeiculoEntity();
                                    if(veiculoControle == null)
                                        veiculoControle = new VeiculoEntity();

                                    if(newValue.isEmpty() || newValue.equals("")){
                                        veiculoControle.setPlaca("");
                                        veiculoTag.setPlaca("");
                                    }
                                    else{
                                        veiculoControle.setPlaca(newValue);
                                        veiculoTag.setPlaca(newValue);
                                    }
				}
			});
			
			txtDataInicio.valueProperty().addListener(new ChangeListener<LocalDate>() {
				@Override
				public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                                    if (newValue != null){
                                        Calendar dataInicio = Calendar.getInstance();
					dataInicio.setTime(getController().getData());
					if (usuario.getDataInicio() != null) {
						dataInicio.setTime(usuario.getDataInicio());
					}
					dataInicio.set(Calendar.DAY_OF_MONTH, newValue.getDayOfMonth());
					dataInicio.set(Calendar.MONTH, newValue.getMonthValue() - 1);
					dataInicio.set(Calendar.YEAR, newValue.getYear());
					dataInicio.set(Calendar.MILLISECOND, 0);
                                    }
				}
			});
			
			txtDataFim.valueProperty().addListener(new ChangeListener<LocalDate>() {
				@Override
				public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
					if (newValue != null){
                                            Calendar dataFim = Calendar.getInstance();
                                            if (usuario.getDataFim() != null) {
                                                dataFim.setTime(usuario.getDataFim());
                                            }
                                            dataFim.set(Calendar.DAY_OF_MONTH, newValue.getDayOfMonth());
                                            dataFim.set(Calendar.MONTH, newValue.getMonthValue() - 1);
                                            dataFim.set(Calendar.YEAR, newValue.getYear());
                                            dataFim.set(Calendar.MILLISECOND, 0);
                                        }
				}
			});
			
			horaInicio.valueProperty().addListener(new ChangeListener<LocalTime>() {
				@Override
				public void changed(ObservableValue<? extends LocalTime> observable, LocalTime oldValue, LocalTime newValue) {
					
				}
			});
			
			horaFim.valueProperty().addListener(new ChangeListener<LocalTime>() {
				@Override
				public void changed(ObservableValue<? extends LocalTime> observable, LocalTime oldValue, LocalTime newValue) {
					
				}
			});
			
			// The decimal and hex code fields occupy one grid cell. The hex field starts hidden
			// because decimal is the default format, and that default is selected before the
			// format listener exists.
			txtTag = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_CHAVEIRO_TAG_TOOLTIP"), 10, ComponentesFactory.TipoMascara.APENAS_NUMEROS);
			txtTagHexa = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_CHAVEIRO_TAG_TOOLTIP"), 8, ComponentesFactory.TipoMascara.APENAS_HEXA);
			txtTagHexa.setVisible(false);
			txtTag.textProperty().addListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                                    if(newValue.isEmpty() || newValue.equals("")){
                                        chaveiro.setCodigo(null);
                                    }
                                    else{
                                        if (chaveiro == null)
                                              chaveiro = new ChaveiroTAGEntity();
                                        // The code is parsed as a long and narrowed to int,
                                        // keeping the low 32 bits. "4294967295" becomes -1, and
                                        // anything above 2147483647 turns negative. Text that is
                                        // not a number, such as a lone "-", clears the code.
                                        try {
                                        Long numberCodeLong = Long.parseLong(newValue.trim());
                                        chaveiro.setCodigo(numberCodeLong.intValue());
                                        } catch (NumberFormatException e) {
                                        chaveiro.setCodigo(null);
                                        }
                                    }
				}
			});
			
			txtTagHexa.textProperty().addListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                                    if(newValue.isEmpty() || newValue.equals("")){
                                        chaveiro.setCodigo(null);
                                    }
                                    else{
                                        if (chaveiro == null)
                                               chaveiro = new ChaveiroTAGEntity();
                                        // Base-16 parse, narrowed to int in the same way as the
                                        // decimal field. '1A' gives 26, and 'FFFFFFFF' gives
                                        // 4294967295, which then becomes -1.
                                        Long numberCodeLong = Long.parseLong(newValue.trim(),16);
                                        chaveiro.setCodigo(numberCodeLong.intValue());
                                    }
				}
			});
			
			
			txtControle = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_CONTROLE_RF_TOOLTIP"), 10, ComponentesFactory.TipoMascara.APENAS_NUMEROS);
			txtControle.setDisable(true);
			txtControle.textProperty().addListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                                    if(newValue.isEmpty() || newValue.equals("")){
                                        controle.setCodigo(null);
                                    }
                                    else{
                                        if (controle == null)
                                                controle = new ControleRFEntity();
                                        controle.setCodigo(Integer.parseInt(newValue));
                                    }
				}
			});
			
			// Reader devices are fetched once when the form is built. The remote combo gets the
			// subset that separarDispositivosLerControle picks from this same list.
			dispositivosLeitura = getDispositivoController().buscarDispositivosLerRecurso();

			cBoxDispositivosTag = ComponentesFactory.criarComboBox();
			cBoxDispositivosTag.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_DISPOSITIVO_LEITURA_TOOLTIP") + " " + StringsSistema.getString("PELRETRA_DO_CHAVEIRO_TOOLTIP")));
			cBoxDispositivosTag.setItems(FXCollections.observableArrayList(dispositivosLeitura));
			// selectFirst makes item 0, the entry the read buttons send down the isMip path, the
			// default choice.
			cBoxDispositivosTag.getSelectionModel().selectFirst();

			dispositivosLeituraControle = getDispositivoController().separarDispositivosLerControle(dispositivosLeitura);

			cBoxDispositivosControle = ComponentesFactory.criarComboBox();
			cBoxDispositivosControle.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_DISPOSITIVO_LEITURA_TOOLTIP") + " " + StringsSistema.getString("PELRETRA_DO_CONTROLE_TOOLTIP")));
			cBoxDispositivosControle.setItems(FXCollections.observableArrayList(dispositivosLeituraControle));
			cBoxDispositivosControle.getSelectionModel().selectFirst();

		}
	}

    /**
     * Cria a interface da aba de informações pessoais
     *
     * @return GridPane
     */
    private GridPane criarPaneInformacoesPessoais() {
        // Steps shared by every tab builder: unmark the previous tab button, clear the
        // unsaved-change flag, mark this button, build a fresh grid and finally record this button
        // in abaAtual.
        if (abaAtual != null) {
            abaAtual.getStyleClass().removeAll(Estilo.BOTAO_ABA_SELECIONADO.getClasse());
        }

        // verificaAlteracaoInformacao checks this flag before the next switch, so clearing it
        // means a freshly built tab starts with no pending edits.
        ObjetosGlobais.setInformacaoAlterada(false);

        btnAbaInformacoes.getStyleClass().add(Estilo.BOTAO_ABA_SELECIONADO.getClasse());

        GridPane paneInformacoesPessoais = new GridPane();
        paneInformacoesPessoais.setVgap(5);
        paneInformacoesPessoais.setHgap(5);

        int numeroLinha = 0;

        GridPane.setVgrow(paneInformacoesPessoais, Priority.ALWAYS);
        paneInformacoesPessoais.getColumnConstraints().add(umaColuna);

        /*
         * Cria bloco com os campos do formulário
         */
        //Primeiro cria o pane que vai conter o bloco
        GridPane paneBlocoLinha1 = new GridPane();
        paneBlocoLinha1.setHgap(5);
        paneBlocoLinha1.setVgap(5);

        //E define o tamanho de cada coluna do bloco
        ColumnConstraints colunaFoto = new ColumnConstraints();
        ColumnConstraints colunaBlocoLinha1 = new ColumnConstraints();

        //Coluna da foto não deve crescer na horizontal
        colunaFoto.setHgrow(Priority.NEVER);
        colunaBlocoLinha1.setHgrow(Priority.ALWAYS);

        //De fato adiciona a definição de largura das i colunas
        paneBlocoLinha1.getColumnConstraints().addAll(colunaFoto, colunaBlocoLinha1);
        
        //Adiciona o painel da imagem no campo determinado
        paneFotoUsuario.setMinWidth(95);
        paneFotoUsuario.setMinHeight(125);
        paneFotoUsuario.setMaxSize(95, 125);
        paneFotoUsuario.setAlignment(Pos.CENTER);
        // The frame and the image component are reused each time this tab is rebuilt. Clearing
        // first avoids adding the same child twice, which JavaFX rejects.
        paneFotoUsuario.getChildren().clear();
        paneFotoUsuario.getChildren().add(ivFotoUsuario);
        paneFotoUsuario.setCursor(Cursor.HAND);
        
        // Spanning two rows puts the photo beside both the name row and the apartment, CPF and RG
        // row.
        GridPane.setRowSpan(paneFotoUsuario, 2);
        paneBlocoLinha1.add(paneFotoUsuario, 0, 0);
        
        // Binding again replaces the earlier binding, so the image follows the frame after each
        // rebuild.
        redimensionar();
        
        
        /*
         * Bloco do corpo
         */
        //Primeira linha do bloco e respectivos campos
        GridPane paneLinha1 = new GridPane();
        paneLinha1.setHgap(5);
        paneLinha1.setVgap(5.0);
        paneLinha1.getColumnConstraints().addAll(umaColuna);

        //Labels e campos de Nome
        paneLinha1.add(lblNome, 0, 0);
        paneLinha1.add(txtNome, 0, 1);

        //Adiciona a linha ao pane do bloco
        paneBlocoLinha1.add(paneLinha1, 1, 0);

        /*
         * Linha2 do bloco corpo
         */
        //Cria linha do bloco do corpo
        GridPane paneLinha = new GridPane();
        paneLinha.setHgap(5);
        paneLinha.setVgap(5.0);

        //Define a quantidade e tamanho das colunas.
        paneLinha.getColumnConstraints().addAll(variasColunasIguais,
                variasColunasIguais, variasColunasIguais);

        paneLinha.add(lblApartamento, 0, 0);
        paneLinha.add(txtApartamento, 0, 1);
        paneLinha.add(lblCpf, 1, 0);
        paneLinha.add(txtCpf, 1, 1);
        paneLinha.add(lblRg, 2, 0);
        paneLinha.add(txtRg, 2, 1);

        //Adiciona a linha ao pane do bloco
        paneBlocoLinha1.add(paneLinha, 1, 1);

        //Adiciona o primeiro bloco ao formulário
        paneInformacoesPessoais.add(paneBlocoLinha1, 0, numeroLinha++);

        //Responsável por criar linha 2, com os campos bloco e E-mail
        GridPane paneLinha3 = new GridPane();
        paneLinha3.setHgap(5);
        paneLinha3.setVgap(5.0);

        //E-mail e bloco
        paneLinha3.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);

        //Define a a linha na qual sera adicionado
        paneLinha3.add(lblBloco, 1, 0);
        paneLinha3.add(txtBloco, 1, 1);
        paneLinha3.add(lblEmail, 0, 0);
        paneLinha3.add(txtEmail, 0, 1);

        //Atualiza a instancia de usuario
        usuario.setAndar("");

        //Adiciona a linha ao pane formulario
        paneInformacoesPessoais.add(paneLinha3, 0, numeroLinha++);

        //Cria uma nova linha do layout do formulário a de telefones
        GridPane paneLinhaTelefone = new GridPane();
        paneLinhaTelefone.setHgap(5);
        paneLinhaTelefone.setVgap(5.0);

        //Telefone residencial, celular
        paneLinhaTelefone.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);

        //Telefone Residencial e celular
        paneLinhaTelefone.add(lblTelResidencial, 0, 0);
        paneLinhaTelefone.add(txtTelResidencial, 0, 1);
        paneLinhaTelefone.add(lblTelCelular, 1, 0);
        paneLinhaTelefone.add(txtTelCelular, 1, 1);

        paneInformacoesPessoais.add(paneLinhaTelefone, 0, numeroLinha++);

        //Bloco de Senha e grupo
        //Cria uma nova linha de formulário a de senha e grupo
        GridPane paneLinhaGrupoSenha = new GridPane();

        paneLinhaGrupoSenha.setHgap(5);
        paneLinhaGrupoSenha.setVgap(5.0);


        // Um painel com a definição de colunas, para o bloco senha e grupo de acesso
        ColumnConstraints colunaCategoria = new ColumnConstraints();
        ColumnConstraints colunaSenha = new ColumnConstraints();
        colunaSenha.setHgrow(Priority.ALWAYS);
        colunaCategoria.setHgrow(Priority.ALWAYS);
        // Percent widths of 30 + 35 + 35 fill the row exactly, since colunaSenha is added twice.
        colunaSenha.setPercentWidth(35);
        colunaCategoria.setPercentWidth(30);
        
        //Adiciona as colunas
        paneLinhaGrupoSenha.getColumnConstraints().addAll(colunaCategoria,
                colunaSenha, colunaSenha);

        //Ajusta o checkbox para "todos os dias" por padrão
        ((CheckBox) checkTodosOsDias.getGraphic()).setSelected(true);

        //Action para combobox de grupos
        cBoxGrupos.setOnAction(new EventHandler() {
            // Resident group handler, replaced each time this tab is built. A ComboBox fires its
            // action whenever its value changes, so the select made by atualizaDados below can run
            // it too. Item 0 empties the device list and clears the group; item i > 0 takes
            // grupos.get(i - 1) and that group's devices.
            @Override
            public void handle(Event event) {
                //Verifica se foi selecionado algum item do combobox
                if (cBoxGrupos.getSelectionModel().getSelectedIndex() > 0) {
                    GrupoEntity grupo = grupos.get(cBoxGrupos.getSelectionModel().getSelectedIndex() - 1);
                    usuario.setGrupo(grupo);

                    // Atribui à lista de dispositivos o valor dos dispositvos do grupo
                    if (usuario.getDispositivos() == null) {
                        usuario.setDispositivos(new ArrayList<>());
                    }
                    usuario.setDispositivos(grupo.getDispositivos());
                } else {
                    usuario.setDispositivos(new ArrayList<>());
                    usuario.setGrupo(null);
                }
            }
        });

        //Um Label e o seletor de grupos de acesso
        paneLinhaGrupoSenha.add(lblGrupoAcesso, 0, 0);
        paneLinhaGrupoSenha.add(cBoxGrupos, 0, 1);
        paneLinhaGrupoSenha.add(lblPwdSenha, 1, 0);
        paneLinhaGrupoSenha.add(txtPwdSenha, 1, 1);
        paneLinhaGrupoSenha.add(lblPwdConfirmacaoSenha, 2, 0);
        paneLinhaGrupoSenha.add(txtPwdConfirmacaoSenha, 2, 1);

        paneInformacoesPessoais.add(paneLinhaGrupoSenha, 0, numeroLinha++);


        //Define o Background
        paneInformacoesPessoais.getStyleClass().add(Estilo.FUNDO_PRINCIPAL.getClasse());

        // atualizaDados runs last, after the handlers exist, so loading the stored values also
        // passes through them.
        abaAtual = btnAbaInformacoes;
        atualizaDados(Abas.INFO_PESSOAL);
        //Retorna o pane formulário
        return paneInformacoesPessoais;
    }

    /**
     * Cria a interface da aba de Informações do acesso
     *
     * @return GridPane
     */
    private GridPane criarPaneInformacoesAcessos() {
        if (abaAtual != null) {
            abaAtual.getStyleClass().removeAll(Estilo.BOTAO_ABA_SELECIONADO.getClasse());
        }
        ObjetosGlobais.setInformacaoAlterada(false);

        btnAbaInformacoesAcesso.getStyleClass().add(Estilo.BOTAO_ABA_SELECIONADO.getClasse());

        GridPane paneInformacoesAcesso = new GridPane();
        paneInformacoesAcesso.setHgap(5);
        paneInformacoesAcesso.setVgap(5);

        int numeroLinha = 0;

        paneInformacoesAcesso.getColumnConstraints().add(umaColuna);

        /*
         * Bloco do corpo
         */
        //Cria linha do bloco do corpo
        GridPane paneLinha7 = new GridPane();
        paneLinha7.setHgap(5);
        paneLinha7.setVgap(5.0);
        paneLinha7.getColumnConstraints().addAll(duasColunasIguais,
                duasColunasIguais);
        Label lblNivelAcesso = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_NIVEL_ACESSO") + ":*");
        paneLinha7.add(lblNivelAcesso, 0, 0);
        paneLinha7.add(cBoxNivelAcesso, 0, 1);
        paneLinha7.add(lblLogin, 1, 0);
        paneLinha7.add(txtLogin, 1, 1);

        //Adiciona a linha ao pane do bloco
        paneInformacoesAcesso.add(paneLinha7, 0, numeroLinha++);

        /*
         * Linha2 do bloco corpo
         */
        GridPane paneLinha8 = new GridPane();
        paneLinha8.setHgap(5);
        paneLinha8.setVgap(5.0);
        paneLinha8.getColumnConstraints().addAll(duasColunasIguais,
                duasColunasIguais);

        paneLinha8.add(lblPwdSenhaSoftware, 0, 0);
        paneLinha8.add(txtPwdSenhaSoftware, 0, 1);
        paneLinha8.add(lblPwdConfirmacaoSenhaSoftware, 1, 0);
        paneLinha8.add(txtPwdConfirmacaoSenhaSoftware, 1, 1);

        //Adiciona a linha ao pane do bloco
        paneInformacoesAcesso.add(paneLinha8, 0, numeroLinha++);

        /*
         * Linha 9 do bloco corpo
         */
        GridPane paneLinha9 = new GridPane();
        paneLinha8.setHgap(5);
        paneLinha9.setVgap(10.0);
        paneLinha9.getColumnConstraints().addAll(umaColuna);
        Label lblConfigNive1 = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_CONFIGURACOES_NIVEL_ACESSO") + ":");
        // The explanation lines use listaNiveisAcesso entries 0 to 3, so a list with fewer than
        // four entries makes this tab throw.
        Label lblNive11 = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_CONFIGURACOES_NIVEL_ACESSO_1", listaNiveisAcesso.get(0))+";");
        Label lblNive12 = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_CONFIGURACOES_NIVEL_ACESSO_2", listaNiveisAcesso.get(1))+";");
        Label lblNive13 = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_CONFIGURACOES_NIVEL_ACESSO_3", listaNiveisAcesso.get(2))+";");
        Label lblNive14 = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_CONFIGURACOES_NIVEL_ACESSO_4", listaNiveisAcesso.get(3))+".");
        paneLinha9.add(lblConfigNive1, 0, 0);
        paneLinha9.add(lblNive11, 0, 1);
        paneLinha9.add(lblNive12, 0, 2);
        paneLinha9.add(lblNive13, 0, 3);
        paneLinha9.add(lblNive14, 0, 4);
        paneInformacoesAcesso.add(paneLinha9, 0, numeroLinha++);

        //Define o background
        paneInformacoesAcesso.getStyleClass().add(Estilo.FUNDO_PRINCIPAL.getClasse());


        abaAtual = btnAbaInformacoesAcesso;
        // Loads login, software password and level, then calls atualizaCheckBox, which for
        // residents marks every day.
        atualizaDados(Abas.INFO_ACESSO);
        //retorna o pane formulario
        return paneInformacoesAcesso;
    }

    /**
     * Cria a interface ada aba de Informações dos dispositivos com acesso
     *
     * @return GridPane
     */
    private GridPane criarPaneInformacoesDispositivos() {
        if (abaAtual != null) {
            abaAtual.getStyleClass().removeAll(Estilo.BOTAO_ABA_SELECIONADO.getClasse());
        }
        ObjetosGlobais.setInformacaoAlterada(false);
        btnAbaDispositivos.getStyleClass().add(Estilo.BOTAO_ABA_SELECIONADO.getClasse());

        //Pane principal, a do formulario
        GridPane paneInformacoesDispositivo = new GridPane();

        paneInformacoesDispositivo.getColumnConstraints().add(umaColuna);


        // This tab skips atualizaDados. The sub-pane keeps the entity and edit flag it was created
        // with and refreshes its own list.
        paneInformacoesDispositivo.add(getPaneDispositivo(usuario, isEdicao), 0, 0);
        abaAtual = btnAbaDispositivos;
        return paneInformacoesDispositivo;
    }

    private DispositivoPaneDados getPaneDispositivo() {
        return getPaneDispositivo(usuario, isEdicao);
    }

    private DispositivoPaneDados getPaneDispositivo(UsuarioEntity usuario, boolean isEdicao) {
        // Created on first use with the given entity. Later calls refresh the existing pane
        // through atualizaLista instead of rebuilding it, so choices made there persist across tab
        // switches.
        if (paneDispositivo == null) {
            paneDispositivo = new DispositivoPaneDados(usuario, isEdicao);
        } else {
            paneDispositivo.atualizaLista();
        }

        return paneDispositivo;
    }

    private GridPane criarPaneInformacoesControles() {
        if (abaAtual != null) {
            abaAtual.getStyleClass().removeAll(Estilo.BOTAO_ABA_SELECIONADO.getClasse());
        }
        ObjetosGlobais.setInformacaoAlterada(false);

        btnAbaControles.getStyleClass().add(Estilo.BOTAO_ABA_SELECIONADO.getClasse());

        //Pane principal, a do formulario
        GridPane paneInformacoesControles = new GridPane();

        paneInformacoesControles.getColumnConstraints().add(umaColuna);

        paneInformacoesControles.add(getPaneControle(usuario), 0, 0);

        abaAtual = btnAbaControles;
        return paneInformacoesControles;
    }

    private ControleRFPaneDados getPaneControle() {
        return getPaneControle(usuario);
    }

    private ControleRFPaneDados getPaneControle(UsuarioEntity usuario) {
        if (paneControle == null) {
            // The keyring, remote, template and face panes also receive the form grid, the content
            // row indiceGrid and the bottom button bar. These are the same pieces this class uses
            // to swap tab content and to show the main buttons.
            paneControle = new ControleRFPaneDados(usuario, isEdicao, paneFormulario, indiceGrid, getBottom());
        } else {
            paneControle.atualizaLista();
        }

        return paneControle;
    }

    private GridPane criarPaneInformacoesChaveiros() {
        if (abaAtual != null) {
            abaAtual.getStyleClass().removeAll(Estilo.BOTAO_ABA_SELECIONADO.getClasse());
        }
        ObjetosGlobais.setInformacaoAlterada(false);

        btnAbaChaveiros.getStyleClass().add(Estilo.BOTAO_ABA_SELECIONADO.getClasse());

        //Pane principal, a do formulario
        GridPane paneInformacoesChaveiros = new GridPane();

        paneInformacoesChaveiros.getColumnConstraints().add(umaColuna);

        paneInformacoesChaveiros.add(getPaneChaveiro(usuario), 0, 0);
        abaAtual = btnAbaChaveiros;
        return paneInformacoesChaveiros;
    }

    private ChaveiroTAGPaneDados getPaneChaveiro() {
        return getPaneChaveiro(usuario);
    }

    private ChaveiroTAGPaneDados getPaneChaveiro(UsuarioEntity usuario) {
        if (paneChaveiro == null) {
            paneChaveiro = new ChaveiroTAGPaneDados(usuario, isEdicao, paneFormulario, indiceGrid, getBottom());
        } else {
            paneChaveiro.atualizaLista();
        }

        return paneChaveiro;
    }

    private GridPane criarPaneInformacoesTemplates() {
        if (abaAtual != null) {
            abaAtual.getStyleClass().removeAll(Estilo.BOTAO_ABA_SELECIONADO.getClasse());
        }
        ObjetosGlobais.setInformacaoAlterada(false);

        btnAbaTemplates.getStyleClass().add(Estilo.BOTAO_ABA_SELECIONADO.getClasse());

        //Pane principal, a do formulario
        GridPane paneInformacoesTemplates = new GridPane();

        paneInformacoesTemplates.getColumnConstraints().add(umaColuna);

        paneInformacoesTemplates.add(getPaneTemplate(usuario), 0, 0);
        abaAtual = btnAbaTemplates;
        return paneInformacoesTemplates;
    }

    private TemplatePaneDados getPaneTemplate() {
        return getPaneTemplate(usuario);
    }

    private TemplatePaneDados getPaneTemplate(UsuarioEntity usuario) {
        if (paneTemplate == null) {
            paneTemplate = new TemplatePaneDados(usuario, isEdicao, paneFormulario, indiceGrid, getBottom());
        } else {
            paneTemplate.atualizaLista();
        }

        return paneTemplate;
    }

    private GridPane criarPaneInformacoesFaces() {
        if (abaAtual != null) {
            abaAtual.getStyleClass().removeAll(Estilo.BOTAO_ABA_SELECIONADO.getClasse());
        }
        ObjetosGlobais.setInformacaoAlterada(false);

        btnAbaFaces.getStyleClass().add(Estilo.BOTAO_ABA_SELECIONADO.getClasse());

        //Pane principal, a do formulario
        GridPane paneInformacoesFaces = new GridPane();

        paneInformacoesFaces.getColumnConstraints().add(umaColuna);

        paneInformacoesFaces.add(getPaneFace(usuario), 0, 0);
        abaAtual = btnAbaFaces;
        return paneInformacoesFaces;
    }

    private FacePaneDados getPaneFace() {
        return getPaneFace(usuario);
    }

    private FacePaneDados getPaneFace(UsuarioEntity usuario) {
        if (paneFace == null) {
            paneFace = new FacePaneDados(usuario, isEdicao, paneFormulario, indiceGrid, getBottom());
        } else {
            paneFace.atualizaLista();
        }

        return paneFace;
    }

    @Override
    protected void criarPaneCabecalho() {
        // getTitulo, getDescricao and getBreadCrumb read isEdicao and isMorador, so this must run
        // after verificaEdicao. The header takes the next form row and advances linhaFormulario.
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(),
                getBreadCrumb(), true);
        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }

    @Override
    protected void opcaoSalvar() {
        // Nothing is saved unless the controller's validar accepts the form.
        if (getController().validar()) {
            if (isMorador) {
                // Collects the lists from the five sub-panes. A getPane method creates any pane
                // that was never opened, so that pane's list then starts from the entity it was
                // created with.
                usuario.setDispositivos(getPaneDispositivo().getDispositivos());
                usuario.setChaveiros(getPaneChaveiro().getChaveiros());
                usuario.setControles(getPaneControle().getControles());
                usuario.setBiometrias(getPaneTemplate().getTemplates());
                usuario.setFaces(getPaneFace().getFaces());
                // The wait dialog is registered before the task starts; the mostrarDialog call
                // after starting the thread shows it.
                ObjetosGlobais.setModalDialog(
                        new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
                Task<Boolean> task = new Task<Boolean>() {
                    @Override
                    protected Boolean call() throws Exception {
                        int flag = getController().salvar(usuario);
                        // Only a salvar result of exactly 10 counts as success; any other value
                        // shows the error dialog.
                        return flag == 10;
                    }

                };
                // JavaFX runs these handlers on the application thread, so the dialogs and the
                // switch to the user list happen there. Success, cancel and failure all finish by
                // opening the list for the same mode.
                task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent event) {
                        if (task.getValue()) {
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO))
                                    .mostrarDialog();
                        } else {
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                                    .mostrarDialog();
                        }

                        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new UsuarioPaneDados(isMorador));
                    }
                });
                task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent event) {
                        event.getSource().getException().printStackTrace();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                                .mostrarDialog();
                        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new UsuarioPaneDados(isMorador));
                    }
                });
                task.setOnFailed(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent event) {
                        event.getSource().getException().printStackTrace();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                                .mostrarDialog();
                        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new UsuarioPaneDados(isMorador));
                    }
                });

                // The task runs on a plain new thread, and this form stays the current content
                // until a handler replaces it.
                new Thread(task).start();
                ObjetosGlobais.mostrarDialog();
            } else {
                // The visitor save first turns the pickers and spinners into start and end
                // instants. A picker left empty keeps today's date from getInstance.
                Calendar dataInicio = GregorianCalendar.getInstance();

                if (txtDataInicio.getValue() != null) {
                    dataInicio.set(Calendar.YEAR, txtDataInicio.getValue().getYear());
                    dataInicio.set(Calendar.MONTH, txtDataInicio.getValue().getMonthValue() - 1);
                    dataInicio.set(Calendar.DAY_OF_MONTH, txtDataInicio.getValue().getDayOfMonth());
                }

                if (horaInicio.getValue() != null) {
                    // atualizaHora is called on the spinner before its value is read.
                    horaInicio.atualizaHora();
                    dataInicio.set(Calendar.HOUR_OF_DAY, horaInicio.getValue().getHour());
                    dataInicio.set(Calendar.MINUTE, horaInicio.getValue().getMinute());
                } else {
                    // Without a start time the window opens at 00:00:00; without an end time it
                    // closes at 23:59:59 below. A single day with no times therefore covers the
                    // whole day.
                    dataInicio.set(Calendar.HOUR_OF_DAY, 0);
                    dataInicio.set(Calendar.MINUTE, 0);
                }
                dataInicio.set(Calendar.SECOND, 0);
                dataInicio.set(Calendar.MILLISECOND, 0);

                usuario.setDataInicio(dataInicio.getTime());

                Calendar dataFim = GregorianCalendar.getInstance();

                if (txtDataFim.getValue() != null) {
                    dataFim.set(Calendar.YEAR, txtDataFim.getValue().getYear());
                    dataFim.set(Calendar.MONTH, txtDataFim.getValue().getMonthValue() - 1);
                    dataFim.set(Calendar.DAY_OF_MONTH, txtDataFim.getValue().getDayOfMonth());
                }

                if (horaFim.getValue() != null) {
                    horaFim.atualizaHora();
                    dataFim.set(Calendar.HOUR_OF_DAY, horaFim.getValue().getHour());
                    dataFim.set(Calendar.MINUTE, horaFim.getValue().getMinute());
                } else {
                    dataFim.set(Calendar.HOUR_OF_DAY, 23);
                    dataFim.set(Calendar.MINUTE, 59);
                }

                dataFim.set(Calendar.SECOND, 59);
                dataFim.set(Calendar.MILLISECOND, 0);

                usuario.setDataFim(dataFim.getTime());

                // Copied from the visitor password field again, overriding the value the listener
                // stored.
                usuario.setSenhaSecundaria(txtSenhaVisitante.getText());

                // Edit branch. Index 0 of each list is the stored resource. If it is still active,
                // only its vehicle is refreshed. If acaoRemoverRecurso marked it inactive, a newly
                // read resource with a code is inserted at index 1, next to the inactive entry.
                if (isEdicao) {
                    if (veiculoTag == null)
                        veiculoTag = new VeiculoEntity();

                    if (veiculoControle == null)
                        veiculoControle = new VeiculoEntity();

                    if (usuario.getChaveiros() != null && usuario.getChaveiros().size() > 0) {
                        if (usuario.getChaveiros().get(0) != null) {
                            if (usuario.getChaveiros().get(0).getStatus() == StatusSistema.ATIVO) {
                                // chaveiro only carries the vehicle here. It receives veiculoTag,
                                // whose missing fields are turned into empty strings, and that
                                // vehicle is then set on the stored keyring.
                                chaveiro.setVeiculo(veiculoTag);

                                if (chaveiro.getVeiculo() != null) {
                                    if (chaveiro.getVeiculo().getCor() == null)
                                        chaveiro.getVeiculo().setCor("");

                                    if (chaveiro.getVeiculo().getMarca() == null)
                                        chaveiro.getVeiculo().setMarca("");

                                    if (chaveiro.getVeiculo().getModelo() == null)
                                        chaveiro.getVeiculo().setModelo("");

                                    if (chaveiro.getVeiculo().getPlaca() == null)
                                        chaveiro.getVeiculo().setPlaca("");
                                    // Se atualizou um chaveiro ja existente
                                    usuario.getChaveiros().get(0).setVeiculo(chaveiro.getVeiculo());
                                }
                            } else {
                                if (chaveiro != null && chaveiro.getCodigo() != null) {
                                    // Criamos uma nova entidade de chaveiro
                                    chaveiro.setVeiculo(veiculoTag);
                                    chaveiro.setFoto(null);
                                    chaveiro.setStatus(StatusSistema.ATIVO);

                                    if (chaveiro.getVeiculo().getCor() == null)
                                        chaveiro.getVeiculo().setCor("");

                                    if (chaveiro.getVeiculo().getMarca() == null)
                                        chaveiro.getVeiculo().setMarca("");

                                    if (chaveiro.getVeiculo().getModelo() == null)
                                        chaveiro.getVeiculo().setModelo("");

                                    if (chaveiro.getVeiculo().getPlaca() == null)
                                        chaveiro.getVeiculo().setPlaca("");

                                    Long numberCodeLong = 0L;

                                    // The code is parsed again from the visible format, base 16 or
                                    // base 10, and narrowed to int as the listeners do. This value
                                    // overrides whatever code the listener stored.
                                    if (opcaoTAGHexa.isSelected()) {
                                        numberCodeLong = Long.parseLong(txtTagHexa.getText().trim(), 16);// Hexadecimal
                                    } else {
                                        numberCodeLong = Long.parseLong(txtTag.getText().trim());// Decimal
                                    }

                                    chaveiro.setCodigo(numberCodeLong.intValue());

                                    // Inserted after the inactive stored keyring. Removing the
                                    // keyring again before saving drops this index-1 entry in
                                    // acaoRemoverRecurso.
                                    usuario.getChaveiros().add(1, chaveiro);
                                }
                            }
                        }
                    } else {
                        // An edited user with no stored keyring: the list is created only when
                        // there is a code to add, and the new keyring goes first.
                        if (usuario.getChaveiros() == null && chaveiro != null && chaveiro.getCodigo() != null)
                            usuario.setChaveiros(new ArrayList<>());

                        if (chaveiro != null && chaveiro.getCodigo() != null) {
                            if (veiculoTag == null)
                                veiculoTag = new VeiculoEntity();

                            chaveiro.setVeiculo(veiculoTag);
                            chaveiro.setFoto(null);
                            chaveiro.setStatus(StatusSistema.ATIVO);

                            if (chaveiro.getVeiculo().getCor() == null)
                                chaveiro.getVeiculo().setCor("");

                            if (chaveiro.getVeiculo().getMarca() == null)
                                chaveiro.getVeiculo().setMarca("");

                            if (chaveiro.getVeiculo().getModelo() == null)
                                chaveiro.getVeiculo().setModelo("");

                            if (chaveiro.getVeiculo().getPlaca() == null)
                                chaveiro.getVeiculo().setPlaca("");

                            Long numberCodeLong = 0L;

                            if (opcaoTAGHexa.isSelected()) {
                                numberCodeLong = Long.parseLong(txtTagHexa.getText().trim(), 16);// Hexadecimal
                            } else {
                                numberCodeLong = Long.parseLong(txtTag.getText().trim());// Decimal
                            }

                            chaveiro.setCodigo(numberCodeLong.intValue());

                            usuario.getChaveiros().add(0, chaveiro);
                        }
                    }

                    // Remotes follow the keyring rules. The vehicle of an active stored remote is
                    // refreshed; otherwise a new remote with a code is inserted at index 1, after
                    // the inactive entry.
                    if (usuario.getControles() != null && usuario.getControles().size() > 0) {
                        if (usuario.getControles().get(0) != null) {
                            if (usuario.getControles().get(0).getStatus() == StatusSistema.ATIVO) {

                                controle.setVeiculo(veiculoTag);

                                if (controle.getVeiculo() != null) {
                                    if (controle.getVeiculo().getCor() == null)
                                        controle.getVeiculo().setCor("");

                                    if (controle.getVeiculo().getMarca() == null)
                                        controle.getVeiculo().setMarca("");

                                    if (controle.getVeiculo().getModelo() == null)
                                        controle.getVeiculo().setModelo("");

                                    if (controle.getVeiculo().getPlaca() == null)
                                        controle.getVeiculo().setPlaca("");
                                    // Se atualizou um controle ja existente
                                    usuario.getControles().get(0).setVeiculo(controle.getVeiculo());
                                }
                            } else {
                                if (controle != null && controle.getCodigo() != null) {

                                    controle.setVeiculo(veiculoControle);
                                    controle.setFoto(null);
                                    controle.setStatus(StatusSistema.ATIVO);

                                    if (controle.getVeiculo().getCor() == null)
                                        controle.getVeiculo().setCor("");

                                    if (controle.getVeiculo().getMarca() == null)
                                        controle.getVeiculo().setMarca("");

                                    if (controle.getVeiculo().getModelo() == null)
                                        controle.getVeiculo().setModelo("");

                                    if (controle.getVeiculo().getPlaca() == null)
                                        controle.getVeiculo().setPlaca("");

                                    usuario.getControles().add(1, controle);
                                }
                            }
                        }
                    } else {
                        if (usuario.getControles() == null && controle != null && controle.getCodigo() != null)
                            usuario.setControles(new ArrayList<>());

                        if (controle != null && controle.getCodigo() != null) {

                            controle.setVeiculo(veiculoControle);
                            controle.setFoto(null);
                            controle.setStatus(StatusSistema.ATIVO);

                            if (controle.getVeiculo().getCor() == null)
                                controle.getVeiculo().setCor("");

                            if (controle.getVeiculo().getMarca() == null)
                                controle.getVeiculo().setMarca("");

                            if (controle.getVeiculo().getModelo() == null)
                                controle.getVeiculo().setModelo("");

                            if (controle.getVeiculo().getPlaca() == null)
                                controle.getVeiculo().setPlaca("");

                            usuario.getControles().add(0, controle);
                        }
                    }

                    // Visitors are saved with biometrias and faces set to null.
                    usuario.setBiometrias(null);
                    usuario.setFaces(null);

                    // Item 0 saves as VISITANTE and item 1 as PRESTADOR_SERVICO, both without a
                    // group. Any later item takes grupos.get(index - 2) and copies that group's
                    // user type.
                    if (cBoxGrupos.getSelectionModel().getSelectedIndex() == 0) {
                        usuario.setGrupo(null);
                        usuario.setTipoUsuario(Categoria.VISITANTE);
                    } else if (cBoxGrupos.getSelectionModel().getSelectedIndex() == 1) {
                        usuario.setGrupo(null);
                        usuario.setTipoUsuario(Categoria.PRESTADOR_SERVICO);
                    } else {
                        GrupoEntity grupo = grupos.get(cBoxGrupos.getSelectionModel().getSelectedIndex() - 2);
                        usuario.setTipoUsuario(grupo.getTipoUsuario());
                        usuario.setGrupo(grupo);
                    }

                } else {
                    // New visitor: verificaEdicao already gave usuario empty keyring and remote
                    // lists, so a new keyring or remote with a code goes in at index 0.
                    if (usuario.getChaveiros() == null && chaveiro != null && chaveiro.getCodigo() != null)
                        usuario.setChaveiros(new ArrayList<>());

                    if (chaveiro != null && chaveiro.getCodigo() != null) {

                        if (veiculoTag == null)
                            veiculoTag = new VeiculoEntity();

                        chaveiro.setVeiculo(veiculoTag);
                        chaveiro.setFoto(null);
                        chaveiro.setStatus(StatusSistema.ATIVO);

                        if (chaveiro.getVeiculo().getCor() == null)
                            chaveiro.getVeiculo().setCor("");

                        if (chaveiro.getVeiculo().getMarca() == null)
                            chaveiro.getVeiculo().setMarca("");

                        if (chaveiro.getVeiculo().getModelo() == null)
                            chaveiro.getVeiculo().setModelo("");

                        if (chaveiro.getVeiculo().getPlaca() == null)
                            chaveiro.getVeiculo().setPlaca("");

                        Long numberCodeLong = 0L;

                        if (opcaoTAGHexa.isSelected()) {
                            numberCodeLong = Long.parseLong(txtTagHexa.getText().trim(), 16);// Hexadecimal
                        } else {
                            numberCodeLong = Long.parseLong(txtTag.getText().trim());// Decimal
                        }

                        chaveiro.setCodigo(numberCodeLong.intValue());
                        usuario.getChaveiros().add(0, chaveiro);
                    }

                    if (usuario.getControles() == null && controle != null && controle.getCodigo() != null)
                        usuario.setControles(new ArrayList<>());

                    if (controle != null && controle.getCodigo() != null) {

                        if (veiculoControle == null)
                            veiculoControle = new VeiculoEntity();

                        controle.setVeiculo(veiculoControle);
                        controle.setFoto(null);
                        controle.setStatus(StatusSistema.ATIVO);

                        if (controle.getVeiculo().getCor() == null)
                            controle.getVeiculo().setCor("");

                        if (controle.getVeiculo().getMarca() == null)
                            controle.getVeiculo().setMarca("");

                        if (controle.getVeiculo().getModelo() == null)
                            controle.getVeiculo().setModelo("");

                        if (controle.getVeiculo().getPlaca() == null)
                            controle.getVeiculo().setPlaca("");
                        usuario.getControles().add(0, controle);
                    }

                    usuario.setBiometrias(null);
                    usuario.setFaces(null);

                    if (cBoxGrupos.getSelectionModel().getSelectedIndex() == 0) {
                        usuario.setGrupo(null);
                        usuario.setTipoUsuario(Categoria.VISITANTE);
                    } else if (cBoxGrupos.getSelectionModel().getSelectedIndex() == 1) {
                        usuario.setGrupo(null);
                        usuario.setTipoUsuario(Categoria.PRESTADOR_SERVICO);
                    } else {
                        GrupoEntity grupo = grupos.get(cBoxGrupos.getSelectionModel().getSelectedIndex() - 2);
                        usuario.setTipoUsuario(grupo.getTipoUsuario());
                        usuario.setGrupo(grupo);
                    }
                }

                // Apartment normalisation: null, empty or negative becomes '0'. Example: '' and
                // '-3' both save as '0', while '12' stays as it is. The value is parsed as an int,
                // so it has to be numeric at this point.
                if ((usuario.getApartamento() == null)
                        || ((usuario.getApartamento() != null)
                                && (usuario.getApartamento().isEmpty() || Integer.parseInt(usuario.getApartamento()) < 0))) {
                    usuario.setApartamento("0");
                }

                // From here the visitor save runs the same background task and handlers as the
                // resident path.
                ObjetosGlobais.setModalDialog(
                        new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
                
                Task<Boolean> task = new Task<Boolean>() {
                    @Override
                    protected Boolean call() throws Exception {
                        int flag = getController().salvar(usuario);
                        return flag == 10;
                    }

                };

                task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent event) {
                        if (task.getValue()) {
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO))
                                    .mostrarDialog();
                        } else {
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                                    .mostrarDialog();
                        }

                        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new UsuarioPaneDados(isMorador));
                    }
                });
                task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent event) {
                        event.getSource().getException().printStackTrace();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                                .mostrarDialog();
                        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new UsuarioPaneDados(isMorador));
                    }
                });
                task.setOnFailed(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent event) {
                        event.getSource().getException().printStackTrace();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                                .mostrarDialog();
                        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new UsuarioPaneDados(isMorador));
                    }
                });

                new Thread(task).start();

                ObjetosGlobais.mostrarDialog();
            }
        }
    }

    @Override
    protected void opcaoCancelar() {
        // Returns to the list for the same mode without calling salvar.
        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new UsuarioPaneDados(isMorador));
    }

    @Override
    protected String getTitulo() {
        // Joins two localized words. An edited resident gives PELRETRA_EDITAR followed by
        // PELRETRA_MORADOR; a new visitor gives PELRETRA_NOVO followed by
        // PELRETRA_VISITANTE_PRESTADOR.
        return (isEdicao ? StringsSistema.getString("PELRETRA_EDITAR") : StringsSistema.getString("PELRETRA_NOVO")) + " "
                + (isMorador ? StringsSistema.getString("PELRETRA_MORADOR") : StringsSistema.getString("PELRETRA_VISITANTE_PRESTADOR"));
    }

    @Override
    protected String getDescricao() {
        if (isMorador) {
            return isEdicao ? StringsSistema.getString("PELRETRA_MORADOR_DESCRICAO_EDITAR")
                    : StringsSistema.getString("PELRETRA_MORADOR_DESCRICAO_NOVO");
        } else {
            return isEdicao ? StringsSistema.getString("PELRETRA_VISITANTE_DESCRICAO_EDITAR")
                    : StringsSistema.getString("PELRETRA_VISITANTE_DESCRICAO_NOVO");
        }
    }

    @Override
    protected String getBreadCrumb() {
        // Three parts joined by ' > '. For a new resident this is PELRETRA_CADASTROS >
        // PELRETRA_MORADORES > PELRETRA_NOVO.
        return StringsSistema.getString("PELRETRA_CADASTROS") +
                " > " +
                (isMorador ? StringsSistema.getString("PELRETRA_MORADORES") :
                        StringsSistema.getString("PELRETRA_VISITANTES")) +
                " > " +
                (isEdicao ? StringsSistema.getString("PELRETRA_EDITAR") : StringsSistema.getString("PELRETRA_NOVO"));
    }

    @Override
    protected void verificaEdicao(UsuarioEntity dado) {
        // Residents raise isDadosAtualizados at once, and their day boxes are forced on
        // regardless. Visitors raise it only at the end of atualizaDados, after the stored values
        // are on screen.
        if (isMorador) isDadosAtualizados = true;
        this.usuario = dado;
        // Loaded before the edit check because a new user takes this list as its allowed devices.
        dispositivos = getDispositivoController().buscarDispositivos();
        // A record counts as existing only when its id is positive. It is then reloaded in full,
        // and the reloaded copy replaces the argument in usuario.
        if (usuario != null && usuario.getId() != null && usuario.getId() > 0) {
            isEdicao = true;

            usuario = getController().buscarDadosCompletoUsuario(usuario);
        } else {
            // New users start with every device allowed and with empty remote, biometric and face
            // lists.
            usuario.setDispositivos(dispositivos);
            usuario.setControles(new ArrayList<>());
            usuario.setBiometrias(new ArrayList<>());
            usuario.setFaces(new ArrayList<>());

            if (!isMorador) {
                controle = new ControleRFEntity();
                chaveiro = new ChaveiroTAGEntity();

                // A new visitor may arrive with a keyring whose code is already known. The code
                // moves into chaveiro and the entity's list is emptied, so opcaoSalvar later adds
                // it back as a new active keyring.
                if (Objects.nonNull(usuario.getChaveiros()) && usuario.getChaveiros().size() > 0) {
                    if (Objects.nonNull(usuario.getChaveiros().get(0).getCodigo())) {
                        int codigo = usuario.getChaveiros().get(0).getCodigo();
                        chaveiro.setCodigo(codigo);
                        usuario.setChaveiros(new ArrayList<>());
                    } else {
                        usuario.setChaveiros(new ArrayList<>());
                    }
                } else {
                    chaveiro = new ChaveiroTAGEntity();
                    usuario.setChaveiros(new ArrayList<>());
                }
            } else {
                // New residents only need a non-null keyring list; their keyrings are handled by
                // the keyring tab.
                if (Objects.isNull(usuario.getChaveiros())) usuario.setChaveiros(new ArrayList<>());
            }
        }
    }

    private void acaoAdicionarFoto() {
        // Delegates to the photo component; the image listener set up in criarCampos copies the
        // result into usuario.
        ivFotoUsuario.iniciaComponente();
    }

    /**
     * Valida se tinha alguma info em aberto no outro formulário
     */
    private void verificaAlteracaoInformacao(Abas aba) {
        // When unsaved changes are flagged, the switch happens only through the confirmation
        // dialog's OK action. Without them, the tab loads at once.
        if (ObjetosGlobais.isInformacaoAlterada()) {
            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                    TipoModalEnum.MODAL_CONFIRMACAO,
                    StringsSistema.getString("PELRETRA_MENSAGEM_ALTERACOES_NAO_SALVAS")) {
                @Override
                protected void acaoBotaoOk() {
                    super.acaoBotaoOk();
                    UsuarioPaneCadastro.this.carregaConteudo(aba);
                }
            }).mostrarDialog();
        } else {
            carregaConteudo(aba);
        }
    }

    private void carregaConteudo(Abas aba) {
        // getChildren().remove(int) removes by position in the children list, while indiceGrid
        // holds a grid row. The two agree only while every earlier row holds exactly one child
        // added in row order and the content is the last child.
        paneFormulario.getChildren().remove(indiceGrid);

        switch (aba) {
            case INFO_PESSOAL:
                paneConteudo = criarPaneInformacoesPessoais();
                break;
            case INFO_ACESSO:
                paneConteudo = criarPaneInformacoesAcessos();
                break;
            case INFO_DISPOSITIVO:
                paneConteudo = criarPaneInformacoesDispositivos();
                break;
            case INFO_CHAVEIRO:
                paneConteudo = criarPaneInformacoesChaveiros();
                break;
            case INFO_CONTROLE:
                paneConteudo = criarPaneInformacoesControles();
                break;
            case INFO_TEMPLATE:
                paneConteudo = criarPaneInformacoesTemplates();
                break;
            case INFO_FACE:
                paneConteudo = criarPaneInformacoesFaces();
                break;
            default:
                paneConteudo = criarPaneInformacoesPessoais();
                break;
        }
        // The new content is appended at the end of the children list, so it is again the child at
        // position indiceGrid for the next switch.
        paneFormulario.add(paneConteudo, 0, indiceGrid);
        // Every tab switch makes the main button bar visible.
        mostrarBotoesPrincipais(true);
    }

    @Override
    protected void criarSeparador() {
        paneFormulario.add(ComponentesFactory.criarSeparador(), 0, linhaFormulario++);
    }


    /**
     * Copies usuario into the controls. Residents load one tab at a time; visitors ignore aba and
     * load everything at once, which is why criaTelaVisitantePrestador can pass null.
     */
    private void atualizaDados(Abas aba) {
        if (isMorador) {
            switch (aba) {
                case INFO_PESSOAL:
                    // The photo is pushed into the component both as an entity and as bytes.
                    if (usuario.getFoto() != null) {
                        ivFotoUsuario.setFoto(usuario.getFoto());
                        ivFotoUsuario.adicionaFoto(usuario.getFoto().getFoto());
                    }

                    txtNome.setText(usuario.getNome());
                    txtEmail.setText(usuario.getEmail());
                    txtApartamento.setText(usuario.getApartamento());
                    txtCpf.setText(usuario.getCpf());
                    txtBloco.setText(usuario.getBloco());

                    txtTelResidencial.setText(usuario.getTelefone());
                    txtTelCelular.setText(usuario.getCelular());

                    txtNome.setText(usuario.getNome());
                    txtRg.setText(usuario.getRg());

                    // A stored access password with no secondary password is migrated: the
                    // secondary becomes the access password followed by the apartment, and the
                    // access password is emptied. Example: access '1234' with apartment '101'
                    // gives secondary '1234101'.
                    if (Objects.nonNull(usuario.getSenhaAcesso()) && !usuario.getSenhaAcesso().isEmpty()) {
                        if (Objects.isNull(usuario.getSenhaSecundaria()) || usuario.getSenhaSecundaria().isEmpty()) {
                            usuario.setSenhaSecundaria(usuario.getSenhaAcesso() + usuario.getApartamento());
                            usuario.setSenhaAcesso("");
                        }
                    }

                    txtPwdSenha.setText(usuario.getSenhaSecundaria());

                    // Only an edit pre-fills both confirmation boxes with the stored values; a new
                    // record starts them empty.
                    if (isEdicao) {
                        txtPwdConfirmacaoSenhaSoftware.setText(usuario.getSenhaSoftware());
                        txtPwdConfirmacaoSenha.setText(usuario.getSenhaSecundaria());
                    }

                    // Finds the user's group by id. The combo index is the position in grupos plus
                    // one for the 'none' entry. Example: the third group (position 2) is item 3. A
                    // group not in the list selects 'none'.
                    if (Objects.nonNull(usuario.getGrupo())) {
                        int indice = 0;
                        boolean encontrou = false;
                        for (GrupoEntity grupo : grupos) {
                            if (grupo.getId().equals(usuario.getGrupo().getId())) {
                                encontrou = true;
                                break;
                            }
                            indice++;
                        }

                        if (encontrou)
                            cBoxGrupos.getSelectionModel().select(indice + 1);
                        else
                            cBoxGrupos.getSelectionModel().selectFirst();
                    } else {
                        cBoxGrupos.getSelectionModel().selectFirst();
                    }
                    break;

                case INFO_ACESSO:
                    txtLogin.setText(usuario.getLogin());
                    txtPwdSenhaSoftware.setText(usuario.getSenhaSoftware());
                    // Level value v selects item v - 1, so getNivelAcesso must not be null here.
                    cBoxNivelAcesso.getSelectionModel().select(usuario.getNivelAcesso().getValor() - 1);
                    atualizaCheckBox();
                    break;
                case INFO_DISPOSITIVO:
                    break;
                case INFO_CHAVEIRO:
                    break;
                case INFO_CONTROLE:
                    break;
                case INFO_TEMPLATE:
                    break;
                case INFO_FACE:
                    break;
            }
        } else {

            // RG is chosen when the entity has an RG, and CPF only when it has a CPF and no RG.
            // The radio's listener then shows the matching field.
            if (Objects.nonNull(usuario.getRg()) && !usuario.getRg().isEmpty())
                opcaoRG.setSelected(true);
            else if (Objects.nonNull(usuario.getCpf()) && !usuario.getCpf().isEmpty())
                opcaoCPF.setSelected(true);

            // Same rule for the visit location: an apartment wins over a free-form place, and the
            // radio listener shows the matching field.
            if (Objects.nonNull(usuario.getApartamento()) && !usuario.getApartamento().isEmpty())
                opcaoApto.setSelected(true);
            else if (Objects.nonNull(usuario.getLocalVisita()) && !usuario.getLocalVisita().isEmpty())
                opcaoLocal.setSelected(true);

            if (usuario.getFoto() != null) {
                ivFotoUsuario.setFoto(usuario.getFoto());
                ivFotoUsuario.adicionaFoto(usuario.getFoto().getFoto());
            }

            txtNome.setText(usuario.getNome());
            txtApartamento.setText(usuario.getApartamento());
            txtCpf.setText(usuario.getCpf());
            txtBloco.setText(usuario.getBloco());

            txtTelResidencial.setText(usuario.getTelefone());
            txtTelCelular.setText(usuario.getCelular());

            txtNome.setText(usuario.getNome());
            txtRg.setText(usuario.getRg());

            if (isEdicao) {

                // Same migration as for residents: when no secondary password is stored, the
                // access password plus the apartment becomes the secondary password.
                if (Objects.nonNull(usuario.getSenhaAcesso()) && !usuario.getSenhaAcesso().isEmpty()) {
                    if (Objects.isNull(usuario.getSenhaSecundaria()) || usuario.getSenhaSecundaria().isEmpty()) {
                        usuario.setSenhaSecundaria(usuario.getSenhaAcesso() + usuario.getApartamento());
                        usuario.setSenhaAcesso("");
                    }
                }
                txtSenhaVisitante.setText(usuario.getSenhaSecundaria());

                if (Objects.nonNull(usuario.getChaveiros()) && usuario.getChaveiros().size() > 0) {
                    if (Objects.nonNull(usuario.getChaveiros().get(0).getCodigo())) {
                        // The stored code is shown and locked. converterCodigo fills the hex field
                        // from it, and the hex field is locked too.
                        txtTag.setText(usuario.getChaveiros().get(0).getCodigo().toString());
                        txtTag.setDisable(true);
                        converterCodigo();
                        txtTagHexa.setDisable(true);
                    }

                    // chaveiro is replaced by an empty entity after the stored code is shown, so
                    // it only ever holds a code read or typed later. The stored keyring stays in
                    // usuario's list.
                    chaveiro = new ChaveiroTAGEntity();
                    if (Objects.nonNull(usuario.getChaveiros().get(0).getVeiculo())) {
                        txtMarcaControle.setText(usuario.getChaveiros().get(0).getVeiculo().getMarca() != null ? usuario.getChaveiros().get(0).getVeiculo().getMarca() : "");
                        txtModeloControle.setText(usuario.getChaveiros().get(0).getVeiculo().getModelo() != null ? usuario.getChaveiros().get(0).getVeiculo().getModelo() : "");
                        txtPlacaControle.setText(usuario.getChaveiros().get(0).getVeiculo().getPlaca() != null ? usuario.getChaveiros().get(0).getVeiculo().getPlaca() : "");
                        txtCorControle.setText(usuario.getChaveiros().get(0).getVeiculo().getCor() != null ? usuario.getChaveiros().get(0).getVeiculo().getCor() : "");
                    }
                    // A stored keyring swaps the read button for the remove button, which shares
                    // its grid cell.
                    btnRemoverTag.setVisible(true);
                    btnLerTag.setVisible(false);
                } else chaveiro = new ChaveiroTAGEntity();

                if (Objects.nonNull(usuario.getControles()) && usuario.getControles().size() > 0) {
                    if (Objects.nonNull(usuario.getControles().get(0).getCodigo()))
                        txtControle.setText(usuario.getControles().get(0).getCodigo().toString());

                    controle = new ControleRFEntity();

                    // Remote vehicle data is loaded after the keyring's, so when both exist the
                    // shared vehicle fields end up showing the remote's values.
                    if (Objects.nonNull(usuario.getControles().get(0).getVeiculo())) {
                        txtMarcaControle.setText(usuario.getControles().get(0).getVeiculo().getMarca() != null ? usuario.getControles().get(0).getVeiculo().getMarca() : "");
                        txtModeloControle.setText(usuario.getControles().get(0).getVeiculo().getModelo() != null ? usuario.getControles().get(0).getVeiculo().getModelo() : "");
                        txtPlacaControle.setText(usuario.getControles().get(0).getVeiculo().getPlaca() != null ? usuario.getControles().get(0).getVeiculo().getPlaca() : "");
                        txtCorControle.setText(usuario.getControles().get(0).getVeiculo().getCor() != null ? usuario.getControles().get(0).getVeiculo().getCor() : "");
                    }

                    btnRemoverControle.setVisible(true);
                    btnLerControle.setVisible(false);
                } else controle = new ControleRFEntity();

                // Selecting the combo item fires the group listener while isDadosAtualizados is
                // still false. That listener may fill dates, times and days from the group, and
                // the stored values set below then overwrite them.
                if (Objects.isNull(usuario.getGrupo())) {
                    if (Objects.nonNull(usuario.getTipoUsuario())) {
                        if (usuario.getTipoUsuario() ==
                                Categoria.VISITANTE) {
                            cBoxGrupos.getSelectionModel().select(0);
                        } else if (usuario.getTipoUsuario() ==
                                Categoria.PRESTADOR_SERVICO) {
                            cBoxGrupos.getSelectionModel().select(1);
                        }
                    } else {
                        cBoxGrupos.getSelectionModel().selectFirst();
                    }
                } else {
                    int indice = 0;
                    boolean encontrou = false;
                    for (GrupoEntity grupo : grupos) {
                        if (grupo.getId().equals(usuario.getGrupo().getId())) {
                            encontrou = true;
                            break;
                        }
                        indice++;
                    }

                    // Visitor items are offset by the two category entries, so the group at
                    // position 2 in grupos is item 4.
                    if (encontrou)
                        cBoxGrupos.getSelectionModel().select(indice + 2);
                    else
                        cBoxGrupos.getSelectionModel().selectFirst();
                }

                diasLiberados = usuario.getDiasDaSemana();

                // The stored start and end replace whatever the group listener set; the time keeps
                // only hours and minutes.
                if (Objects.nonNull(usuario.getDataInicio())) {
                    Calendar data = GregorianCalendar.getInstance();
                    data.setTime(usuario.getDataInicio());
                    txtDataInicio.setValue(LocalDate.of(data.get(Calendar.YEAR), data.get(Calendar.MONTH) + 1, data.get(Calendar.DAY_OF_MONTH)));
                    horaInicio.getValueFactory().setValue(LocalDate.now().atTime(data.get(Calendar.HOUR_OF_DAY), data.get(Calendar.MINUTE)).toLocalTime());
                }
                if (Objects.nonNull(usuario.getDataFim())) {
                    Calendar data = GregorianCalendar.getInstance();
                    data.setTime(usuario.getDataFim());
                    txtDataFim.setValue(LocalDate.of(data.get(Calendar.YEAR), data.get(Calendar.MONTH) + 1, data.get(Calendar.DAY_OF_MONTH)));
                    horaFim.getValueFactory().setValue(LocalDate.now().atTime(data.get(Calendar.HOUR_OF_DAY), data.get(Calendar.MINUTE)).toLocalTime());
                }

                atualizaCheckBox();
                // Set again after the group listener may have changed them, so the form shows the
                // stored apartment, place, authorization and observation.
                txtApartamento.setText(usuario.getApartamento());
                txtLocalVisita.setText(usuario.getLocalVisita());
                txtAutorizacao.setText(usuario.getAutorizacao());
                txtEmpresa.setText(usuario.getObservacao());

                ((CheckBox) checkTodosOsDias.getGraphic()).setSelected(usuario.getDiasDaSemana()[TODOS_DIAS.ordinal()] ||
                        usuario.getDiasDaSemana()[SEGUNDA.ordinal()] && usuario.getDiasDaSemana()[TERCA.ordinal()] && usuario.getDiasDaSemana()[QUARTA.ordinal()] &&
                                usuario.getDiasDaSemana()[QUINTA.ordinal()] && usuario.getDiasDaSemana()[SEXTA.ordinal()] && usuario.getDiasDaSemana()[SABADO.ordinal()] &&
                                usuario.getDiasDaSemana()[DOMINGO.ordinal()] && usuario.getDiasDaSemana()[Usuario.DiasSemana.FERIADO.ordinal()]);

                ((CheckBox) checkSegunda.getGraphic()).setSelected(usuario.getDiasDaSemana()[TODOS_DIAS.ordinal()] || usuario.getDiasDaSemana()[SEGUNDA.ordinal()]);
                ((CheckBox) checkTerca.getGraphic()).setSelected(usuario.getDiasDaSemana()[TODOS_DIAS.ordinal()] || usuario.getDiasDaSemana()[TERCA.ordinal()]);
                ((CheckBox) checkQuarta.getGraphic()).setSelected(usuario.getDiasDaSemana()[TODOS_DIAS.ordinal()] || usuario.getDiasDaSemana()[QUARTA.ordinal()]);
                ((CheckBox) checkQuinta.getGraphic()).setSelected(usuario.getDiasDaSemana()[TODOS_DIAS.ordinal()] || usuario.getDiasDaSemana()[QUINTA.ordinal()]);
                ((CheckBox) checkSexta.getGraphic()).setSelected(usuario.getDiasDaSemana()[TODOS_DIAS.ordinal()] || usuario.getDiasDaSemana()[SEXTA.ordinal()]);
                ((CheckBox) checkSabado.getGraphic()).setSelected(usuario.getDiasDaSemana()[TODOS_DIAS.ordinal()] || usuario.getDiasDaSemana()[SABADO.ordinal()]);
                ((CheckBox) checkDomingo.getGraphic()).setSelected(usuario.getDiasDaSemana()[TODOS_DIAS.ordinal()] || usuario.getDiasDaSemana()[DOMINGO.ordinal()]);
                ((CheckBox) checkFeriado.getGraphic()).setSelected(usuario.getDiasDaSemana()[TODOS_DIAS.ordinal()] || usuario.getDiasDaSemana()[Usuario.DiasSemana.FERIADO.ordinal()]);

                isDadosAtualizados = true;
            } else {
                isDadosAtualizados = true;
                // A new visitor starts with full access: every device, every day and the
                // controller's default date range.
                atualizaAcessoTotal();
                // Shows a code carried over from verificaEdicao, together with its hex form.
                if (Objects.nonNull(chaveiro) && Objects.nonNull(chaveiro.getCodigo())) {
                    txtTag.setText(chaveiro.getCodigo().toString());
                    converterCodigo();
                }
            }
        }
    }

    public TextField getTxtNome() {
        return txtNome;
    }

    public TextField getTxtApartamento() {
        return txtApartamento;
    }

    public TextField getTxtCpf() {
        return txtCpf;
    }

    public TextField getTxtEmail() {
        return this.txtEmail;
    }

    public TextField getTxtRg() {
        return this.txtRg;
    }

    public TextField getTxtTelefone() {
        return this.txtTelResidencial;
    }

    public TextField getTxtCelular() {
        return this.txtTelCelular;
    }

    /**
     * Resident lock password. For visitors this field exists but is never placed on screen; their
     * password is in getPwdSenhaVisitante.
     */
    public TextField getPwdSenha() {
        return this.txtPwdSenha;
    }

    /**
     * No listener feeds this field into usuario, so this getter is how other classes can read the
     * confirmation.
     */
    public TextField getPwdConfirmacaoSenha() {
        return this.txtPwdConfirmacaoSenha;
    }

    public TextField getTxtLogin() {
        return this.txtLogin;
    }

    public TextField getPwdSenhaSoftware() {
        return this.txtPwdSenhaSoftware;
    }

    public TextField getPwdConfirmacaoSenhaSoftware() {
        return this.txtPwdConfirmacaoSenhaSoftware;
    }

    /**
     * Null for residents, since only the visitor branch of criarCampos creates it.
     */
    public TextField getPwdSenhaVisitante() {
        return this.txtSenhaVisitante;
    }
    
    public Button getBtnAbaInformacoes() {
        return this.btnAbaInformacoes;
    }
    
    public Button getBtnAbaInformacoesAcesso() {
        return this.btnAbaInformacoesAcesso;
    }
    
    /**
     * Returns the entity after verificaEdicao. For an edit, that is the reloaded copy rather than
     * the constructor argument.
     */
    public UsuarioEntity getUsuario() {
        return this.usuario;
    }
    
    /**
     * Called with no day. Residents get every day forced on; visitors, once data is loaded, get
     * every box copied into diasLiberados and usuario.
     */
    public void atualizaCheckBox() {
        atualizaCheckBox(false, null);
    }
    
    private void atualizaCheckBox(boolean zeraTodos,
            DiasSemana dia) {
        if (this.isMorador) {
            // Resident flags and boxes are all set to true whatever was asked. Box changes
            // re-enter this method and meet the same branch.
            this.diasLiberados[DiasSemana.TODOS_DIAS.ordinal()] = true;
            this.diasLiberados[DiasSemana.DOMINGO.ordinal()] = true;
            this.diasLiberados[DiasSemana.SEGUNDA.ordinal()] = true;
            this.diasLiberados[DiasSemana.TERCA.ordinal()] = true;
            this.diasLiberados[DiasSemana.QUARTA.ordinal()] = true;
            this.diasLiberados[DiasSemana.QUINTA.ordinal()] = true;
            this.diasLiberados[DiasSemana.SEXTA.ordinal()] = true;
            this.diasLiberados[DiasSemana.SABADO.ordinal()] = true;
            this.diasLiberados[DiasSemana.FERIADO.ordinal()] = true;

            ((CheckBox) this.checkTodosOsDias.getGraphic()).setSelected(true);
            ((CheckBox) this.checkSegunda.getGraphic()).setSelected(true);
            ((CheckBox) this.checkTerca.getGraphic()).setSelected(true);
            ((CheckBox) this.checkQuarta.getGraphic()).setSelected(true);
            ((CheckBox) this.checkQuinta.getGraphic()).setSelected(true);
            ((CheckBox) this.checkSexta.getGraphic()).setSelected(true);
            ((CheckBox) this.checkSabado.getGraphic()).setSelected(true);
            ((CheckBox) this.checkDomingo.getGraphic()).setSelected(true);
            ((CheckBox) this.checkFeriado.getGraphic()).setSelected(true);
        } else {
            // The group listener uses this before it checks the group's days, so no box from a
            // previous group survives.
            if (zeraTodos) {
                // preciso zerar todas antes de marcar
                ((CheckBox) this.checkTodosOsDias.getGraphic()).setSelected(false);
                ((CheckBox) this.checkSegunda.getGraphic()).setSelected(false);
                ((CheckBox) this.checkTerca.getGraphic()).setSelected(false);
                ((CheckBox) this.checkQuarta.getGraphic()).setSelected(false);
                ((CheckBox) this.checkQuinta.getGraphic()).setSelected(false);
                ((CheckBox) this.checkSexta.getGraphic()).setSelected(false);
                ((CheckBox) this.checkSabado.getGraphic()).setSelected(false);
                ((CheckBox) this.checkDomingo.getGraphic()).setSelected(false);
                ((CheckBox) this.checkFeriado.getGraphic()).setSelected(false);
                
                this.checkDomingo.setDisable(false);
                this.checkSegunda.setDisable(false);
                this.checkTerca.setDisable(false);
                this.checkQuarta.setDisable(false);
                this.checkQuinta.setDisable(false);
                this.checkSexta.setDisable(false);
                this.checkSabado.setDisable(false);
                this.checkFeriado.setDisable(false);
            } else if (this.isDadosAtualizados) {
                if (((CheckBox) this.checkDomingo.getGraphic()).isSelected() && 
                        ((CheckBox) this.checkSegunda.getGraphic()).isSelected() && 
                        ((CheckBox) this.checkTerca.getGraphic()).isSelected() && 
                        ((CheckBox) this.checkQuarta.getGraphic()).isSelected() && 
                        ((CheckBox) this.checkQuinta.getGraphic()).isSelected() && 
                        ((CheckBox) this.checkSexta.getGraphic()).isSelected() && 
                        ((CheckBox) this.checkSabado.getGraphic()).isSelected() && 
                        ((CheckBox) this.checkFeriado.getGraphic()).isSelected() && 
                        !((CheckBox) this.checkDomingo.getGraphic()).isDisabled()) {
                    ((CheckBox) this.checkTodosOsDias.getGraphic()).setSelected(true);
                } else {
                    ((CheckBox) this.checkTodosOsDias.getGraphic()).setSelected(((CheckBox) this.checkTodosOsDias.getGraphic()).isSelected());
                }

                // com todos_dias selecionado, todos os dias ficam marcados e bloqueados
                ((CheckBox) this.checkSegunda.getGraphic()).setSelected(((CheckBox) this.checkTodosOsDias.getGraphic()).isSelected() || ((CheckBox) this.checkSegunda.getGraphic()).isSelected());
                ((CheckBox) this.checkTerca.getGraphic()).setSelected(((CheckBox) this.checkTodosOsDias.getGraphic()).isSelected() || ((CheckBox) this.checkTerca.getGraphic()).isSelected());
                ((CheckBox) this.checkQuarta.getGraphic()).setSelected(((CheckBox) this.checkTodosOsDias.getGraphic()).isSelected() || ((CheckBox) this.checkQuarta.getGraphic()).isSelected());
                ((CheckBox) this.checkQuinta.getGraphic()).setSelected(((CheckBox) this.checkTodosOsDias.getGraphic()).isSelected() || ((CheckBox) this.checkQuinta.getGraphic()).isSelected());
                ((CheckBox) this.checkSexta.getGraphic()).setSelected(((CheckBox) this.checkTodosOsDias.getGraphic()).isSelected() || ((CheckBox) this.checkSexta.getGraphic()).isSelected());
                ((CheckBox) this.checkSabado.getGraphic()).setSelected(((CheckBox) this.checkTodosOsDias.getGraphic()).isSelected() || ((CheckBox) this.checkSabado.getGraphic()).isSelected());
                ((CheckBox) this.checkDomingo.getGraphic()).setSelected(((CheckBox) this.checkTodosOsDias.getGraphic()).isSelected() || ((CheckBox) this.checkDomingo.getGraphic()).isSelected());
                ((CheckBox) this.checkFeriado.getGraphic()).setSelected(((CheckBox) this.checkTodosOsDias.getGraphic()).isSelected() || ((CheckBox) this.checkFeriado.getGraphic()).isSelected());

                this.checkDomingo.setDisable(((CheckBox) this.checkTodosOsDias.getGraphic()).isSelected());
                this.checkSegunda.setDisable(((CheckBox) this.checkTodosOsDias.getGraphic()).isSelected());
                this.checkTerca.setDisable(((CheckBox) this.checkTodosOsDias.getGraphic()).isSelected());
                this.checkQuarta.setDisable(((CheckBox) this.checkTodosOsDias.getGraphic()).isSelected());
                this.checkQuinta.setDisable(((CheckBox) this.checkTodosOsDias.getGraphic()).isSelected());
                this.checkSexta.setDisable(((CheckBox) this.checkTodosOsDias.getGraphic()).isSelected());
                this.checkSabado.setDisable(((CheckBox) this.checkTodosOsDias.getGraphic()).isSelected());
                this.checkFeriado.setDisable(((CheckBox) this.checkTodosOsDias.getGraphic()).isSelected());
            }

            if (this.isDadosAtualizados) {
                if (dia != null) {
                    switch (dia) {
                        case DOMINGO:
                            this.diasLiberados[DiasSemana.DOMINGO.ordinal()] = 
                                ((CheckBox) this.checkDomingo.getGraphic()).isSelected();
                            break;

                        case SEGUNDA:
                            this.diasLiberados[DiasSemana.SEGUNDA.ordinal()] = 
                                ((CheckBox) this.checkSegunda.getGraphic()).isSelected();
                            break;

                        case TERCA:
                            this.diasLiberados[DiasSemana.TERCA.ordinal()] = 
                                ((CheckBox) this.checkTerca.getGraphic()).isSelected();
                            break;

                        case QUARTA:
                            this.diasLiberados[DiasSemana.QUARTA.ordinal()] = 
                                ((CheckBox) this.checkQuarta.getGraphic()).isSelected();
                            break;

                        case QUINTA:
                            this.diasLiberados[DiasSemana.QUINTA.ordinal()] = 
                                ((CheckBox) this.checkQuinta.getGraphic()).isSelected();
                            break;

                        case SEXTA:
                            this.diasLiberados[DiasSemana.SEXTA.ordinal()] = 
                                ((CheckBox) this.checkSexta.getGraphic()).isSelected();
                            break;

                        case SABADO:
                            this.diasLiberados[DiasSemana.SABADO.ordinal()] = 
                                ((CheckBox) this.checkSabado.getGraphic()).isSelected();
                            break;

                        case FERIADO:
                            this.diasLiberados[DiasSemana.FERIADO.ordinal()] = 
                                ((CheckBox) this.checkFeriado.getGraphic()).isSelected();
                            break;

                        case TODOS_DIAS:
                            this.diasLiberados[DiasSemana.TODOS_DIAS.ordinal()] = 
                                    ((CheckBox) this.checkTodosOsDias.getGraphic()).isSelected() || 
                                    ((CheckBox) this.checkDomingo.getGraphic()).isSelected() && 
                                    ((CheckBox) this.checkSegunda.getGraphic()).isSelected() && 
                                    ((CheckBox) this.checkTerca.getGraphic()).isSelected() && 
                                    ((CheckBox) this.checkQuarta.getGraphic()).isSelected() && 
                                    ((CheckBox) this.checkQuinta.getGraphic()).isSelected() && 
                                    ((CheckBox) this.checkSexta.getGraphic()).isSelected() && 
                                    ((CheckBox) this.checkSabado.getGraphic()).isSelected() && 
                                    ((CheckBox) this.checkFeriado.getGraphic()).isSelected();
                            break;

                        default:
                            break;
                    }

                    this.diasLiberados[DiasSemana.TODOS_DIAS.ordinal()] = 
                            ((CheckBox) this.checkTodosOsDias.getGraphic()).isSelected() || 
                            ((CheckBox) this.checkDomingo.getGraphic()).isSelected() && 
                            ((CheckBox) this.checkSegunda.getGraphic()).isSelected() && 
                            ((CheckBox) this.checkTerca.getGraphic()).isSelected() && 
                            ((CheckBox) this.checkQuarta.getGraphic()).isSelected() && 
                            ((CheckBox) this.checkQuinta.getGraphic()).isSelected() && 
                            ((CheckBox) this.checkSexta.getGraphic()).isSelected() && 
                            ((CheckBox) this.checkSabado.getGraphic()).isSelected() && 
                            ((CheckBox) this.checkFeriado.getGraphic()).isSelected();
                } else {
                    // Without a specific day, every box is copied, as happens after the group
                    // listener clears and refills them.
                    this.diasLiberados[DiasSemana.TODOS_DIAS.ordinal()] = 
                            ((CheckBox) this.checkTodosOsDias.getGraphic()).isSelected() || 
                            ((CheckBox) this.checkDomingo.getGraphic()).isSelected() && 
                            ((CheckBox) this.checkSegunda.getGraphic()).isSelected() && 
                            ((CheckBox) this.checkTerca.getGraphic()).isSelected() && 
                            ((CheckBox) this.checkQuarta.getGraphic()).isSelected() && 
                            ((CheckBox) this.checkQuinta.getGraphic()).isSelected() && 
                            ((CheckBox) this.checkSexta.getGraphic()).isSelected() && 
                            ((CheckBox) this.checkSabado.getGraphic()).isSelected() && 
                            ((CheckBox) this.checkFeriado.getGraphic()).isSelected();

                    this.diasLiberados[DiasSemana.DOMINGO.ordinal()] = ((CheckBox) this.checkDomingo.getGraphic()).isSelected();
                    this.diasLiberados[DiasSemana.SEGUNDA.ordinal()] = ((CheckBox) this.checkSegunda.getGraphic()).isSelected();
                    this.diasLiberados[DiasSemana.TERCA.ordinal()] = ((CheckBox) this.checkTerca.getGraphic()).isSelected();
                    this.diasLiberados[DiasSemana.QUARTA.ordinal()] = ((CheckBox) this.checkQuarta.getGraphic()).isSelected();
                    this.diasLiberados[DiasSemana.QUINTA.ordinal()] = ((CheckBox) this.checkQuinta.getGraphic()).isSelected();
                    this.diasLiberados[DiasSemana.SEXTA.ordinal()] = ((CheckBox) this.checkSexta.getGraphic()).isSelected();
                    this.diasLiberados[DiasSemana.SABADO.ordinal()] = ((CheckBox) this.checkSabado.getGraphic()).isSelected();
                    this.diasLiberados[DiasSemana.FERIADO.ordinal()] = ((CheckBox) this.checkFeriado.getGraphic()).isSelected();
                }
            }
        }
                        
        // Written to usuario only once data is loaded, or for residents, so the loading pass of a
        // stored visitor cannot overwrite its saved days.
        if (this.isDadosAtualizados || this.isMorador) {            
            this.usuario.setDiasDaSemana(diasLiberados);
        }        
    }
    
    private void redimensionar() {
        // The image fits the frame minus 5 in each direction: a 95 by 125 frame gives a 90 by 120
        // image.
        final int BORDA_FOTO = 5;
        
        this.ivFotoUsuario.fitWidthProperty().bind(this.paneFotoUsuario.
                    widthProperty().subtract(BORDA_FOTO));
        this.ivFotoUsuario.fitHeightProperty().bind(this.paneFotoUsuario.
                    heightProperty().subtract(BORDA_FOTO));
    }
    
    private void mostrarBotoesPrincipais(boolean valor) {
        this.getBottom().setVisible(valor);
    }
    
    private void criaTelaMorador() {
        // The tab buttons are created first. The order of the HBox below, not the enum order, sets
        // their order on screen, with the access tab last.
        btnAbaInformacoes = ComponentesFactory.criarBotaoAba(StringsSistema.getString("PELRETRA_INFORMACOES_MORADOR"),
                ComponentesFactory.ImagemIcone.IMAGEM_USUARIO_PEQUENA);        
        btnAbaInformacoes.setOnAction(new EventHandler() {

            @Override
            public void handle(Event event) {
                verificaAlteracaoInformacao(Abas.INFO_PESSOAL);
            }

        });

        btnAbaDispositivos = ComponentesFactory.criarBotaoAba(StringsSistema.getString("PELRETRA_INFORMACOES_DISPOSITIVO"),
                ComponentesFactory.ImagemIcone.IMAGEM_DISPOSITIVO_PEQUENA);
        btnAbaDispositivos.setOnAction(new EventHandler() {

            @Override
            public void handle(Event event) {
                verificaAlteracaoInformacao(Abas.INFO_DISPOSITIVO);
            }

        });

        btnAbaChaveiros = ComponentesFactory.criarBotaoAba(StringsSistema.getString("PELRETRA_INFORMACOES_CHAVEIRO"),
                ComponentesFactory.ImagemIcone.IMAGEM_CHAVEIRO_PEQUENA);
        btnAbaChaveiros.setOnAction(new EventHandler() {

            @Override
            public void handle(Event event) {
                verificaAlteracaoInformacao(Abas.INFO_CHAVEIRO);
            }

        });

        btnAbaControles = ComponentesFactory.criarBotaoAba(StringsSistema.getString("PELRETRA_INFORMACOES_CONTROLE"),
                ComponentesFactory.ImagemIcone.IMAGEM_CONTROLE_PEQUENA);
        btnAbaControles.setOnAction(new EventHandler() {

            @Override
            public void handle(Event event) {
                verificaAlteracaoInformacao(Abas.INFO_CONTROLE);
            }

        });

         btnAbaTemplates= ComponentesFactory.criarBotaoAba(
                 StringsSistema.getString("PELRETRA_INFORMACOES_TEMPLATE"),
                 ComponentesFactory.ImagemIcone.IMAGEM_TEMPLATE_PEQUENA);

        btnAbaTemplates.setOnAction(new EventHandler() {

            @Override
            public void handle(Event event) {
                verificaAlteracaoInformacao(Abas.INFO_TEMPLATE);
            }

        });
        
         btnAbaFaces = ComponentesFactory.criarBotaoAba(
                 StringsSistema.getString("PELRETRA_INFORMACOES_FACE"),
                 ComponentesFactory.ImagemIcone.IMAGEM_FACE_PEQUENA);

        btnAbaFaces.setOnAction(new EventHandler() {

            @Override
            public void handle(Event event) {
                verificaAlteracaoInformacao(Abas.INFO_FACE);
            }

        });

        this.btnAbaInformacoesAcesso = ComponentesFactory.criarBotaoAba(StringsSistema.
                getString("PELRETRA_INFORMACOES_MORADOR_SGA"),
                ComponentesFactory.ImagemIcone.IMAGEM_ACESSO_PEQUENA);

        this.btnAbaInformacoesAcesso.setOnAction(new EventHandler() {

            @Override
            public void handle(Event event) {
                verificaAlteracaoInformacao(Abas.INFO_ACESSO);
            }

        });

        paneBotoesAba = new HBox();        
        
        paneBotoesAba.setPadding(new Insets(0, 0, 0, 0));
        // criarPaneHorizontal returns a new box, which replaces the one created and padded just
        // above.
        paneBotoesAba = ComponentesFactory.criarPaneHorizontal(Pos.CENTER_LEFT, new Node[]{
                                            btnAbaInformacoes,
                                            btnAbaDispositivos,
                                            btnAbaChaveiros,
                                            btnAbaControles,
                                            btnAbaTemplates,
                                            btnAbaFaces,
                                            btnAbaInformacoesAcesso});        
        paneBotoesAba.getStyleClass().add(ComponentesFactory.Estilo.FUNDO_PRINCIPAL.getClasse());
        paneFormulario.add(paneBotoesAba, 0, linhaFormulario++);

        // aplica estilo ao formulario
        paneConteudo.getColumnConstraints().removeAll(new ColumnConstraints[0]);
        paneConteudo.getColumnConstraints().add(umaColuna);
        
        // The content row is recorded before the placeholder content is added; carregaConteudo
        // then swaps that placeholder for the personal tab.
        indiceGrid = linhaFormulario;
        paneFormulario.add(paneConteudo, 0, linhaFormulario++);

        // adiciona a tela principal de informacoes
        this.carregaConteudo(Abas.INFO_PESSOAL);
    }

	/**
	 * Lays out the single visitor screen in four titled blocks: registration and schedule,
	 * resources and device access, release data, and other information. Several radios pick which
	 * of two stacked fields shows, and each default is set either before or after its listener
	 * exists, which decides whether that listener runs at start.
	 */
	private void criaTelaVisitantePrestador()
	{
		paneConteudo.getColumnConstraints().clear();
		paneConteudo.getColumnConstraints().removeAll(new ColumnConstraints[0]);
		paneConteudo.getColumnConstraints().addAll(umaColuna);
		paneConteudo.setVgap(10);
		paneConteudo.setHgap(5);

		int numeroLinha = 0;

		//Linha 1
		GridPane paneLinha1 = new GridPane();
		paneLinha1.setHgap(5);
		paneLinha1.setVgap(5);
		
		paneLinha1.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);
		
		//Linha 2
		GridPane paneLinha2 = new GridPane();
		paneLinha2.setHgap(5);
		paneLinha2.setVgap(5);
		
		paneLinha2.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);
		
		//Linha 1, coluna 1, bloco, linha 1
		GridPane paneBlocoLinha1 = new GridPane();
		paneBlocoLinha1.setHgap(5);
		paneBlocoLinha1.setVgap(5);
		
		ColumnConstraints colunaFoto = new ColumnConstraints();
		ColumnConstraints colunaBlocoLinha1 = new ColumnConstraints();
		
		colunaFoto.setHgrow(Priority.NEVER);
		colunaBlocoLinha1.setHgrow(Priority.ALWAYS);
		
		paneBlocoLinha1.getColumnConstraints().addAll(colunaFoto, colunaBlocoLinha1);

		paneFotoUsuario.setMinWidth(95);
		paneFotoUsuario.setMinHeight(125);
		paneFotoUsuario.setMaxSize(95, 125);
		paneFotoUsuario.setAlignment(Pos.CENTER);
		// Added without clearing, since this screen is built once, unlike the resident personal
		// tab.
		paneFotoUsuario.getChildren().add(ivFotoUsuario);
		paneFotoUsuario.setCursor(Cursor.HAND);
		
		GridPane.setRowSpan(paneFotoUsuario, 2);
		
		this.redimensionar();
			
		//Linha 1, coluna 1, bloco, linha 1, coluna 2
		GridPane paneDocumento = new GridPane();
		paneDocumento.setHgap(5);
		paneDocumento.setVgap(5);
		
		paneDocumento.getColumnConstraints().addAll(umaColuna);
		
		opcaoRG.setToggleGroup(opcoesDocumento);
		// RG is selected before the listener is attached, so the listener does not run; hiding
		// txtCpf by hand gives the matching initial state.
		opcaoRG.setSelected(true);
		opcaoCPF.setToggleGroup(opcoesDocumento);
		
		txtCpf.setVisible(false);
		
		opcoesDocumento.selectedToggleProperty().addListener(new ChangeListener<Toggle>()
		{
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue)
			{
				// Decides by comparing the radio's text with the localized RG and CPF strings.
				if( ((RadioButton) newValue).getText().equals(StringsSistema.getString("PELRETRA_RG")) )
				{
					txtCpf.setVisible(false);
					txtRg.setVisible(true);
					
					txtRg.requestFocus();
				}
				else if( ((RadioButton) newValue).getText().equals(StringsSistema.getString("PELRETRA_CPF")) )
				{
					txtCpf.setVisible(true);
					txtRg.setVisible(false);
					
					txtCpf.requestFocus();
				}
			}
		});
		
		Tooltip tooltipOpcoes = ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_TIPO_DOCUMENTO_TOOLTIP"));
		opcaoRG.setTooltip(tooltipOpcoes);
		opcaoCPF.setTooltip(tooltipOpcoes);
		
		GridPane paneRGCPF = new GridPane();
		paneRGCPF.setHgap(5);
		paneRGCPF.setVgap(5);
		
		paneRGCPF.getColumnConstraints().addAll(umaColuna);
		
		// CPF and RG share one cell, and only the visible one can be seen and used.
		paneRGCPF.add(txtCpf, 0, 0);
		paneRGCPF.add(txtRg, 0, 0);
		
		HBox paneOpcoes = ComponentesFactory.criarPaneHorizontal(5, Pos.CENTER_LEFT, opcaoRG, opcaoCPF, paneRGCPF);
		
		HBox.setHgrow(paneRGCPF, Priority.ALWAYS);
		
		Tooltip.install(paneOpcoes, tooltipOpcoes);
		
		paneDocumento.add(lblNome, 0, 0);
		paneDocumento.add(txtNome, 0, 1);
		paneDocumento.add(paneOpcoes, 0, 2);
		
		GridPane paneGrupo = new GridPane();
		
		paneGrupo.setHgap(5);
		paneGrupo.setVgap(5);
		
		paneGrupo.getColumnConstraints().addAll(umaColuna);
		
		paneGrupo.add(lblGrupoAcesso, 0, 0);
		paneGrupo.add(cBoxGrupos, 0, 1);
		
		//Linha 1, coluna 1, bloco, linha 1, colunas 1 e 2
		paneBlocoLinha1.add(paneFotoUsuario, 0, 0);
		paneBlocoLinha1.add(paneDocumento, 1, 0);
		paneBlocoLinha1.add(paneGrupo, 1, 1);
		
		//Linha 1, coluna 2
		GridPane paneDiaHora = new GridPane();
		paneDiaHora.setHgap(5);
		paneDiaHora.setVgap(5);
		
		paneDiaHora.getColumnConstraints().addAll(umaColuna);
		
		Label lblDiasLiberados = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DIAS_LIBERADOS") + ":");
		
		GridPane paneDiasSemana = new GridPane();
		
		paneDiasSemana.getColumnConstraints().addAll(variasColunasIguais, variasColunasIguais, variasColunasIguais,
				variasColunasIguais, variasColunasIguais, variasColunasIguais, variasColunasIguais, variasColunasIguais);
		
		paneDiasSemana.addRow(0, checkTodosOsDias, checkDomingo, checkSegunda, checkTerca, checkQuarta,
				checkQuinta, checkSexta, checkSabado, checkFeriado);
		
		Tooltip diasSemanaTooltip = ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_DIAS_SEMANA_TOOLTIP"));
		
		Tooltip.install(paneDiasSemana, diasSemanaTooltip);
		
		GridPane paneData = new GridPane();
		paneData.setHgap(3);
		paneData.setVgap(3);
		
		ColumnConstraints colunaData = new ColumnConstraints();
		ColumnConstraints colunaHora = new ColumnConstraints();
		
		// Two date columns of 27% and two time columns of 23% fill the row exactly.
		colunaData.setPercentWidth(27);
		colunaData.setHgrow(Priority.ALWAYS);
		colunaHora.setPercentWidth(23);
		colunaHora.setHgrow(Priority.ALWAYS);
		
		paneData.getColumnConstraints().addAll(colunaData, colunaData, colunaHora, colunaHora);
		
		Label lblDataInicio = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DATA_INICIO_ACESSO") + ":");
		Label lblDataFim = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DATA_FIM_ACESSO") + ":");
		Label lblHoraInicio = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_HORA_INICIO_ACESSO") + ":");
		Label lblHoraFim = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_HORA_FIM_ACESSO") + ":");
		
		paneData.add(lblDataInicio, 0, 0);
		paneData.add(txtDataInicio, 0, 1);
		
		paneData.add(lblDataFim, 1, 0);
		paneData.add(txtDataFim, 1, 1);
		
		paneData.add(lblHoraInicio, 2, 0);
		paneData.add(horaInicio, 2, 1);
		
		paneData.add(lblHoraFim, 3, 0);
		paneData.add(horaFim, 3, 1);
		
		paneDiaHora.add(lblDiasLiberados, 0, 0);
		paneDiaHora.add(paneDiasSemana, 0, 1);
		paneDiaHora.add(paneData, 0, 2);
		
		paneLinha1.add(ComponentesFactory.criarPaneComBordaTitulo(
				StringsSistema.getString("PELRETRA_INFORMACOES_CADASTRO"), paneBlocoLinha1), 0, 0);
		
		paneLinha1.add(ComponentesFactory.criarPaneComBordaTitulo(
				StringsSistema.getString("PELRETRA_INFORMACOES_DATA"), paneDiaHora), 1, 0);
		
		//Linha 2
		GridPane paneSenha = new GridPane();
		paneSenha.setHgap(5);
		paneSenha.setVgap(5);
		
		ColumnConstraints colunaCodigo = new ColumnConstraints();
		// A 35% code column beside an equal-share column; the keyring and remote rows below reuse
		// it.
		colunaCodigo.setPercentWidth(35);
		colunaCodigo.setHgrow(Priority.ALWAYS);
		
		paneSenha.getColumnConstraints().addAll(colunaCodigo, variasColunasIguais);
		
		paneSenha.add(lblPwdSenha, 0, 0);
		paneSenha.add(txtSenhaVisitante, 0, 1);
		
		opcaoTAGDecimal.setToggleGroup(opcoesTAGCodigo);
		opcaoTAGHexa.setToggleGroup(opcoesTAGCodigo);
		
		// Decimal is selected before the listener below exists, so txtTagHexa stays hidden as
		// criarCampos left it.
		opcaoTAGDecimal.setSelected(true);
		
		opcoesTAGCodigo.selectedToggleProperty().addListener(new ChangeListener<Toggle>()
		{
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue)
			{
				// Switching to hex shows the hex field and fills it from the current code through
				// converterCodigo.
				if( ((RadioButton) newValue).getText().equals(StringsSistema.getString("PELRETRA_HEXA")) )
				{
					txtTag.setVisible(false);
					txtTagHexa.setVisible(true);
					txtTagHexa.requestFocus();
					
					converterCodigo();
				}
				else
				{
					txtTag.setVisible(true);
					txtTagHexa.setVisible(false);
					
					// Switching back to decimal: an edited user with an active stored keyring sees
					// that code, locked, in both fields. Otherwise the decimal field shows
					// chaveiro's code, or nothing.
					if(isEdicao) {
						if(usuario.getChaveiros() != null && usuario.getChaveiros().size() > 0 ) {
							
							if(usuario.getChaveiros().get(0).getCodigo() != null && usuario.getChaveiros().get(0).getStatus() == StatusSistema.ATIVO) {
								txtTag.setText(usuario.getChaveiros().get(0).getCodigo().toString());
								txtTag.setDisable(true);
								// Example: a stored code 255 shows '255' in the decimal field and
								// 'ff' in the hex field.
								txtTagHexa.setText(Integer.toHexString(Integer.parseInt(txtTag.getText()))); 
								txtTagHexa.setDisable(true);
							}else {
								if(chaveiro != null && chaveiro.getCodigo() != null)
									txtTag.setText(chaveiro.getCodigo().toString());
								else
									txtTag.setText("");
								}
						}else {
							if(chaveiro != null && chaveiro.getCodigo() != null)
								txtTag.setText(chaveiro.getCodigo().toString());
							else
								txtTag.setText("");
							}
						
					}else {
					
						if(chaveiro != null && chaveiro.getCodigo() != null)
							txtTag.setText(chaveiro.getCodigo().toString());
						else
							txtTag.setText("");
					}
					
					txtTag.requestFocus();
				}
			}
		});
		
		Tooltip tooltipTAGOpcoes = ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_CODIGO_TOOLTIP"));
		opcaoTAGDecimal.setTooltip(tooltipTAGOpcoes);
		opcaoTAGHexa.setTooltip(tooltipTAGOpcoes);
		
		HBox paneTAGOpcoes = ComponentesFactory.criarPaneHorizontal(5, Pos.CENTER_LEFT, lblTag, opcaoTAGDecimal, opcaoTAGHexa);
		HBox.setHgrow(paneTAGOpcoes, Priority.ALWAYS);
		
		Tooltip.install(paneTAGOpcoes, tooltipTAGOpcoes);
		
		GridPane paneTagVisitante = new GridPane();
		paneTagVisitante.setHgap(5);
		paneTagVisitante.setVgap(5);
		
		paneTagVisitante.getColumnConstraints().addAll(colunaCodigo, colunaCodigo, variasColunasIguais);
		
		GridPane.setColumnSpan(paneTAGOpcoes, 3);
		paneTagVisitante.add(paneTAGOpcoes, 0, 0);
		paneTagVisitante.add(txtTag, 0, 1);
		paneTagVisitante.add(txtTagHexa, 0, 1);
		paneTagVisitante.add(cBoxDispositivosTag, 1, 1);
		// The read and remove buttons share one cell. Remove starts hidden and is shown when a
		// stored keyring is loaded.
		paneTagVisitante.add(btnLerTag, 2, 1);
		paneTagVisitante.add(btnRemoverTag, 2, 1);
		btnRemoverTag.setVisible(false);
		
		GridPane paneControleVisitante = new GridPane();
		paneControleVisitante.setHgap(5);
		paneControleVisitante.setVgap(5);
		
		paneControleVisitante.getColumnConstraints().addAll(colunaCodigo, colunaCodigo, variasColunasIguais);
		
		paneControleVisitante.add(lblControle, 0, 0);
		GridPane.setColumnSpan(lblControle, 2);
		paneControleVisitante.add(txtControle, 0, 1);
		paneControleVisitante.add(cBoxDispositivosControle, 1, 1);
		paneControleVisitante.add(btnLerControle, 2, 1);
		paneControleVisitante.add(btnRemoverControle, 2, 1);
		btnRemoverControle.setVisible(false);
		
		GridPane paneVeiculoControle = new GridPane();
		paneVeiculoControle.setHgap(5);
		paneVeiculoControle.setVgap(5);
		
		paneVeiculoControle.getColumnConstraints().addAll(variasColunasIguais, variasColunasIguais, variasColunasIguais,
				variasColunasIguais);
		
		paneVeiculoControle.add(lblMarcaControle, 0, 0);
		paneVeiculoControle.add(txtMarcaControle, 0, 1);
		paneVeiculoControle.add(lblModeloControle, 1, 0);
		paneVeiculoControle.add(txtModeloControle, 1, 1);
		paneVeiculoControle.add(lblCorControle, 2, 0);
		paneVeiculoControle.add(txtCorControle, 2, 1);
		paneVeiculoControle.add(lblPlacaControle, 3, 0);
		paneVeiculoControle.add(txtPlacaControle, 3, 1);
		
		GridPane paneRecursos = new GridPane();
		paneRecursos.setHgap(5);
		paneRecursos.setVgap(5);
		
		paneRecursos.getColumnConstraints().addAll(umaColuna);
		
		paneRecursos.add(paneSenha, 0, 0);
		paneRecursos.add(paneTagVisitante, 0, 1);
		paneRecursos.add(paneControleVisitante, 0, 2);
		paneRecursos.add(paneVeiculoControle, 0, 3);
		
		paneLinha2.add(ComponentesFactory.criarPaneComBordaTitulo(
				StringsSistema.getString("PELRETRA_RECURSOS_DISPONIVEIS"), paneRecursos), 0, 0);
		paneLinha2.add(ComponentesFactory.criarPaneComBordaTitulo(
				StringsSistema.getString("PELRETRA_ACESSO_DISPOSITIVOS"), this.getPaneDispositivoVisitante()), 1, 0);
		
		//Linha 4
		//Linha 4, coluna 1
		GridPane paneLinha4 = new GridPane();
		paneLinha4.setHgap(10);
		paneLinha4.setVgap(5);
		
		paneLinha4.getColumnConstraints().addAll(umaColuna);
		
		GridPane paneAutorizacao = new GridPane();
		paneAutorizacao.setHgap(5);
		paneAutorizacao.setVgap(5);
		
		ColumnConstraints colunaOpcaoVisita = new ColumnConstraints();
		colunaOpcaoVisita.setPercentWidth(25);
		
		paneAutorizacao.getColumnConstraints().addAll(colunaOpcaoVisita, variasColunasIguais, variasColunasIguais, duasColunasIguais);
		
		opcaoApto.setToggleGroup(opcoesLocalVisita);
		opcaoLocal.setToggleGroup(opcoesLocalVisita);
		
		opcoesLocalVisita.selectedToggleProperty().addListener(new ChangeListener<Toggle>()
		{
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue)
			{
				// Chooses by the toggle's position in the group: 0 is apartment, 1 is place.
				if(opcoesLocalVisita.getToggles().indexOf(opcoesLocalVisita.getSelectedToggle()) == 0) 
				{
					txtLocalVisita.setVisible(false);
					txtApartamento.setVisible(true);
					
					txtApartamento.requestFocus();
				}
				else if(opcoesLocalVisita.getToggles().indexOf(opcoesLocalVisita.getSelectedToggle()) == 1) 
				{
					txtApartamento.setVisible(false);
					txtLocalVisita.setVisible(true);
					
					txtLocalVisita.requestFocus();
				}
			}
		});
		
		// Selected after the listener is attached, so the listener runs and hides the place field
		// from the start.
		opcaoApto.setSelected(true);
		
		Tooltip tooltipOpcoesLocalVisita = ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_LOCAL_VISITA_TOOLTIP"));
		opcaoApto.setTooltip(tooltipOpcoesLocalVisita);
		opcaoLocal.setTooltip(tooltipOpcoesLocalVisita);
		
		HBox paneOpcoesLocalVisita = ComponentesFactory.criarPaneHorizontal(5, Pos.CENTER_LEFT, opcaoApto, opcaoLocal);
		Tooltip.install(paneOpcoesLocalVisita, tooltipOpcoesLocalVisita);
		
		GridPane paneOpcoesLocal = new GridPane();
		paneOpcoesLocal.setHgap(5);
		paneOpcoesLocal.setVgap(5);
		
		paneOpcoesLocal.getColumnConstraints().addAll(umaColuna);
		
		paneOpcoesLocal.add(paneOpcoesLocalVisita, 0, 0);
		paneAutorizacao.add(paneOpcoesLocal, 0, 0);
		GridPane.setColumnSpan(paneOpcoesLocalVisita, 2);
		
		paneAutorizacao.add(txtApartamento, 0, 1);
		paneAutorizacao.add(txtLocalVisita, 0, 1);
		
		paneAutorizacao.add(lblBloco, 1, 0);
		paneAutorizacao.add(txtBloco, 1, 1);
		
		paneAutorizacao.add(lblAutorizacao, 2, 0);
		paneAutorizacao.add(txtAutorizacao, 2, 1);
		
		paneAutorizacao.add(lblEmpresa, 3, 0);
		paneAutorizacao.add(txtEmpresa, 3, 1);
		
		paneLinha4.add(paneAutorizacao, 0, 0);
		
		//Linha 6, coluna 1
		GridPane paneLinha6 = new GridPane();
		paneLinha6.setHgap(5);
		paneLinha6.setVgap(5);
		
		paneLinha6.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);
		
		paneLinha6.add(lblTelResidencial, 0, 0);
		paneLinha6.add(txtTelResidencial, 0, 1);
		paneLinha6.add(lblTelCelular, 1, 0);
		paneLinha6.add(txtTelCelular, 1, 1);
		
		int linhaConteudo = 0;
		
		paneConteudo.add(paneLinha1, 0, linhaConteudo++);
		paneConteudo.add(paneLinha2, 0, linhaConteudo++);
		paneConteudo.add(ComponentesFactory.criarPaneComBordaTitulo(
				StringsSistema.getString("PELRETRA_LIBERACAO"), paneLinha4), 0, linhaConteudo++);
		paneConteudo.add(ComponentesFactory.criarPaneComBordaTitulo(
				StringsSistema.getString("PELRETRA_OUTRAS_INFORMACOES"), paneLinha6), 0, linhaConteudo++);
		
		// The visitor screen has no tab row, so its content goes in the next form row after the
		// header and the separator.
		paneFormulario.add(paneConteudo, 0, linhaFormulario++);
		
		// null is accepted here because the visitor branch of atualizaDados never reads its aba
		// argument.
		this.atualizaDados(null);
	}

	/**
	 * Faz a leitura de uma TAG para cadastro e verifica se o código lido já está
	 * cadastrado. Essa operação pode ocorrer com o dispositivo MIP ou com o MIP
	 * cadastrador
	 *
	 * @param isMip indica que a operação está ligada ao dispositivo MIP
	 * @param dispositivo dispositivo usado na leitura
	 * @param isMIPCadastrador indica que a leitura é feita pelo MIP cadastrador
	 */
	private void acaoBotaoLerTag(boolean isMip, DispositivoEntity dispositivo, boolean isMIPCadastrador) {		
		// Shows the read dialog and runs the read in a background task. In the test version the
		// task waits 5000 ms and returns a generated code instead of reading a device.
		ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_LER_CHAVEIRO));
		
		Task<ChaveiroTAGEntity> task = new Task<ChaveiroTAGEntity>() {
			@Override
			protected ChaveiroTAGEntity call() throws Exception {
				if (!ObjetosGlobais.isVersaoTeste()) {
					if (isMIPCadastrador)
						return getChaveiroController().lerCodigoMIPCadastrador(isMip, dispositivo, conexaoCadastrador);
					else
						return getChaveiroController().lerCodigo(isMip, dispositivo);
				} else {
					Thread.sleep(5000);
					return getChaveiroController().gerarCodigo();
				}
			}
		};
		task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				ChaveiroTAGEntity retorno = task.getValue();
				// A read made through the cadastrador closes that connection in every handler of
				// this task.
				if (isMIPCadastrador)
					conexaoCadastrador.desconectar();
				// Retorno 10, ou 2 com código diferente de zero, indica leitura bem-sucedida.
				if ((retorno != null && retorno.getRetorno() == 10)
						|| (retorno != null && retorno.getRetorno() == 2
								&& (retorno.getCodigo() != null && retorno.getCodigo().intValue() != 0))) {
					System.out.println("Leu a Tag com sucesso");

					// Each of the four outcomes handled on success resets the global cancel flags;
					// the cancelled and failed handlers below do not.
					ObjetosGlobais.setCancelarOperacao(false);
					ObjetosGlobais.getConexao().setComandoCancelado(false);

					System.out.println("Não tem TAG Cadastrada. Tag NoVa");
					if (!isMIPCadastrador) {

						// Reads not made through the cadastrador first call
						// apagarChaveiroPeloCodigo, so the lookup below sees the state after that
						// call.
						if (getChaveiroController().apagarChaveiroPeloCodigo(retorno.getCodigo())) {
							System.out.println("Apagando a tag do SGA pois ela nao está no MIP..");
						}
					}
					// A code unknown to the system is accepted. Writing it to txtTag also sets
					// chaveiro's code through the listener, and the hex field is refreshed when
					// hex is the chosen format. A known code is rejected and cleared.
					if (!getChaveiroController().buscarChaveiroPeloCodigo(retorno.getCodigo())) {
						ObjetosGlobais.fecharModalDialog();
						System.out.println("Codigo Tag:" + retorno.getCodigo());
						txtTag.setText(retorno.getCodigo().toString());
						chaveiro.setCodigo(retorno.getCodigo());
						if (opcaoTAGHexa.isSelected())
							converterCodigo();
					} else {
						ObjetosGlobais
								.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
										StringsSistema.getString("PELRETRA_CHAVEIRO_EXISTENTE")))
								.mostrarDialog();
						chaveiro.setCodigo(null);
						txtTag.setText("");
						txtTagHexa.setText("");
					}
				}
				// Se tiver o retorno como 14 é porque o Codigo Enviado está cadastrado e nao serve, pois nao deve ter TAG repetida.
				else if (retorno != null && retorno.getRetorno() == 14) {
					ObjetosGlobais.setCancelarOperacao(false);
					ObjetosGlobais.getConexao().setComandoCancelado(false);

					System.out.println("Leu a Tag com Identificador Recusado");
					chaveiro.setCodigo(null);
					txtTag.setText("");
					txtTagHexa.setText("");
					ObjetosGlobais
							.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
									StringsSistema.getString("PELRETRA_CHAVEIRO_EXISTENTE")))
							.mostrarDialog();
				}
				// Se tiver o retorno como 133 é porque a operação foi cancelada
				else if (retorno != null && retorno.getRetorno() == 133) {
					chaveiro.setCodigo(null);
					txtTag.setText("");
					txtTagHexa.setText("");

					ObjetosGlobais.setCancelarOperacao(false);
					ObjetosGlobais.getConexao().setComandoCancelado(false);
					ObjetosGlobais.setModalDialog(
							new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO")))
							.mostrarDialog();
				} else {
					ObjetosGlobais.setCancelarOperacao(false);
					ObjetosGlobais.getConexao().setComandoCancelado(false);

					chaveiro.setCodigo(null);
					txtTag.setText("");
					txtTagHexa.setText("");
					ObjetosGlobais
							.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
							.mostrarDialog();
				}
			}
		});
		task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				// Uma tarefa cancelada normalmente não tem exceção.
				if (event.getSource().getException() != null)
					event.getSource().getException().printStackTrace();
				if (isMIPCadastrador)
					conexaoCadastrador.desconectar();
				// A cancelled read clears the code and both fields, in the same way as a failed
				// one.
				chaveiro.setCodigo(null);
				txtTag.setText("");
				txtTagHexa.setText("");
				ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
						.mostrarDialog();
			}
		});
		task.setOnFailed(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				event.getSource().getException().printStackTrace();
				if (isMIPCadastrador)
					conexaoCadastrador.desconectar();
				chaveiro.setCodigo(null);
				txtTag.setText("");
				txtTagHexa.setText("");
				ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
						.mostrarDialog();
			}
		});
		new Thread(task).start();
		ObjetosGlobais.mostrarDialog();

	}

	/**
	 * Faz a leitura de um controle remoto para cadastro e verifica se o código
	 * lido já está cadastrado. Essa operação pode ocorrer com o dispositivo MIP
	 * ou com o MIP cadastrador
	 *
	 * @param isMip indica que a operação está ligada ao dispositivo MIP
	 * @param dispositivo dispositivo usado na leitura
	 * @param isMIPCadastrador indica que a leitura é feita pelo MIP cadastrador
	 */
	private void acaoBotaoLerControle(boolean isMip, DispositivoEntity dispositivo, boolean isMIPCadastrador) {
		// Same flow as acaoBotaoLerTag, for remotes, with three differences: there is no delete
		// before the lookup, no separate branch for value 133, and the read's timestamp is kept
		// with the code. The cancel flags are not reset here.
		ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_LER_CONTROLE));
		Task<ControleRFEntity> task = new Task<ControleRFEntity>() {
			@Override
			protected ControleRFEntity call() throws Exception {
				if (!ObjetosGlobais.isVersaoTeste()) {
					if (isMIPCadastrador)
						return getControleController().lerCodigoMIPCadastrador(isMip, dispositivo,
								conexaoCadastrador);
					else
						return getControleController().lerCodigo(isMip, dispositivo);
				} else {
					Thread.sleep(5000);
					return getControleController().gerarCodigo();
				}
			}
		};
		task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				ControleRFEntity retorno = task.getValue();
				if (isMIPCadastrador)
					conexaoCadastrador.desconectar();
				// Retorno 10, ou 2 com código diferente de zero, indica leitura bem-sucedida.
				if ((retorno != null && retorno.getRetorno() == 10)
						|| (retorno != null && retorno.getRetorno() == 2
								&& (retorno.getCodigo() != null && retorno.getCodigo().intValue() != 0))) {
					// An unknown code is accepted into txtControle and controle; a known one is
					// rejected and cleared together with its timestamp.
					if (!getControleController().buscarControlePeloCodigo(retorno.getCodigo())) {
						ObjetosGlobais.fecharModalDialog();
						txtControle.setText("" + retorno.getCodigo());
						controle.setCodigo(retorno.getCodigo());
						controle.setTimestamp(retorno.getTimestamp());
					} else {
						controle.setCodigo(null);
						controle.setTimestamp(null);
						txtControle.setText("");
						ObjetosGlobais.setModalDialog(
								new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_CONTROLE_EXISTENTE")))
								.mostrarDialog();
					}
				}
				// Se tiver o retorno como 14 é porque o Codigo Enviado está cadastrado e nao
				// serve, pois nao deve ter controle repetido.
				else if (retorno != null && retorno.getRetorno() == 14) {
					controle.setCodigo(null);
					controle.setTimestamp(null);
					txtControle.setText("");
					ObjetosGlobais.setModalDialog(
							new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_CONTROLE_EXISTENTE")))
							.mostrarDialog();
				} else {
					controle.setCodigo(null);
					controle.setTimestamp(null);
					txtControle.setText("");
					ObjetosGlobais
							.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
							.mostrarDialog();
				}
			}
		});
		task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				// Uma tarefa cancelada normalmente não tem exceção.
				if (event.getSource().getException() != null)
					event.getSource().getException().printStackTrace();
				if (isMIPCadastrador)
					conexaoCadastrador.desconectar();
				controle.setCodigo(null);
				controle.setTimestamp(null);
				txtControle.setText("");
				ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
						.mostrarDialog();
			}
		});
		task.setOnFailed(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				event.getSource().getException().printStackTrace();
				if (isMIPCadastrador)
					conexaoCadastrador.desconectar();
				controle.setCodigo(null);
				controle.setTimestamp(null);
				txtControle.setText("");
				ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
						.mostrarDialog();
			}
		});
		new Thread(task).start();
		ObjetosGlobais.mostrarDialog();
	}

	/**
	 * Builds the visitor device block: a description label over a table with name, status and
	 * toggle columns, filled with every device.
	 */
	private Node getPaneDispositivoVisitante() {
		GridPane paneDispositivo = new GridPane();

		tabelaVisitante = new TableView();
		atualizaTextoTabelaVazia();

		Label labelDescricaoDispositivo = ComponentesFactory.criarCampoLabel(getDescricaoDispositivo());
		paneDispositivo.add(labelDescricaoDispositivo, 0, 0);
		paneDispositivo.add(tabelaVisitante, 0, 1);

		criarColunasTabelas();

		GridPane.setHgrow(tabelaVisitante, Priority.ALWAYS);
		return paneDispositivo;
	}

	private void atualizaTextoTabelaVazia() {
		tabelaVisitante.setPlaceholder(new Label(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA",
				StringsSistema.getString("PELRETRA_NENHUM"),
				StringsSistema.getString("PELRETRA_DISPOSITIVO_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADO")) + ". "));
	}

	protected void criarColunasTabelas() {
		tabelaVisitante.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

		// coluna is inherited. The name cell reads each device's 'nome' property through
		// PropertyValueFactory.
		coluna = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_NOME"));
		coluna.setCellValueFactory(new PropertyValueFactory("nome"));
		tabelaVisitante.getColumns().add(coluna);

		colunaVisitanteStatus = new TableColumn<>(StringsSistema.getString("PELRETRA_DADOS_STATUS"));
		criarFactoryStatus();
		tabelaVisitante.getColumns().add(colunaVisitanteStatus);

		colunaVisitanteBotoes = new TableColumn<>(StringsSistema.getString("PELRETRA_DADOS_ACOES"));
		colunaVisitanteBotoes.setCellValueFactory(new PropertyValueFactory<DispositivoEntity, Void>("acoes"));
		colunaVisitanteBotoes.setSortable(false);
		criarFactoryBotoes();
		tabelaVisitante.getColumns().add(colunaVisitanteBotoes);

		atualizaTabelaVisitantes();
	}

	private String getDescricaoDispositivo() {
		return StringsSistema.getString("PELRETRA_DISPOSITIVOS_USUARIOS_DESCRICAO");
	}

	private void criarFactoryBotoes() {
		Callback<TableColumn<DispositivoEntity, Void>, TableCell<DispositivoEntity, Void>> botoesFactory = new Callback<TableColumn<DispositivoEntity, Void>, TableCell<DispositivoEntity, Void>>() {
			@Override
			public TableCell<DispositivoEntity, Void> call(final TableColumn<DispositivoEntity, Void> param) {
				// Cells are reused across rows, so each click handler reads the row from the
				// cell's index at click time, not at creation.
				// Table cell showing one toggle per device row, selected when the device belongs to the user being
				// edited.
				final TableCell<DispositivoEntity, Void> celula = new TableCell<DispositivoEntity, Void>() {
					// One switch per cell, reused when the cell shows another row, so its state
					// and click action are reset on every update.
					private ToggleSwitch btnAlterar = new ToggleSwitch();

					@Override
					public void updateItem(Void item, boolean empty) {
						super.updateItem(item, empty);
						if (empty) {
							setGraphic(null);
							setText(null);
						} else {

							// MIP1000IP rows get a selected, locked switch. Other rows are
							// switched on when the device id is in usuario's list.
							if (getTableView().getItems().get(getIndex()).getTipoDispositivo() != Dispositivo.TipoDispositivo.MIP1000IP) {

								// Habilita adicionar ou remover conforme o dispositivo esteja na lista
								// de dispositivos permitidos para este usuário.
								boolean encontrado = false;
								btnAlterar.setDisable(false);
								btnAlterar.setSelected(false);
								// A null or empty device list counts as "not found", which leaves
								// the toggle off. The usuario field must be set before the
								// table renders, because it is dereferenced here without a null
								// check.
								if (usuario.getDispositivos() != null && usuario.getDispositivos().size() > 0) {
									for (Dispositivo dispositivo : usuario.getDispositivos()) {
										if (getTableView().getItems().get(getIndex()).getId() == dispositivo.getId()) {
											encontrado = true;
											break;
										}
									}
								}
								if (encontrado) {
									btnAlterar.setSelected(true);
									btnAlterar.setOnMouseClicked(new EventHandler<MouseEvent>() {
										@Override
										public void handle(MouseEvent event) {
											// Clears the global cancel flags before changing
											// permissions.
											if (ObjetosGlobais.isCancelarOperacao()) {
												ObjetosGlobais.setCancelarOperacao(false);
											}
											if (ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado()) {
												if (ObjetosGlobais.getConexao().isComandoCancelado()) {
													ObjetosGlobais.getConexao().setComandoCancelado(false);
												}
											}

											// A switch that was on removes the device from the
											// list.
											acaoBotaoRemover(getTableView().getItems().get(getIndex()));
										}
									});
								} else {
									btnAlterar.setSelected(false);
									btnAlterar.setOnMouseClicked(new EventHandler<MouseEvent>() {
										@Override
										public void handle(MouseEvent event) {
											if (ObjetosGlobais.isCancelarOperacao()) {
												ObjetosGlobais.setCancelarOperacao(false);
											}
											if (ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado()) {
												if (ObjetosGlobais.getConexao().isComandoCancelado()) {
													ObjetosGlobais.getConexao().setComandoCancelado(false);
												}
											}
											// A switch that was off adds the device.
											acaoBotaoAdicionar(getTableView().getItems().get(getIndex()));
										}
									});
								}
							} else {
								btnAlterar.setSelected(true);
								btnAlterar.setDisable(true);
							}
							HBox pane = ComponentesFactory.criarPaneHorizontal(new Node[] { btnAlterar });
							setGraphic(pane);
							setText(null);
						}
					}
				};
				return celula;
			}
		};
		colunaVisitanteBotoes.setCellFactory(botoesFactory);
	}

	/**
	 * Public because the group listener also calls it. Installing a new factory makes the table
	 * redraw the status labels from usuario's current device list.
	 */
	public void criarFactoryStatus() {
		Callback<TableColumn<DispositivoEntity, String>, TableCell<DispositivoEntity, String>> stringFactory = new Callback<TableColumn<DispositivoEntity, String>, TableCell<DispositivoEntity, String>>() {
			@Override
			public TableCell<DispositivoEntity, String> call(TableColumn<DispositivoEntity, String> param) {
				TableCell<DispositivoEntity, String> celula = new TableCell<DispositivoEntity, String>() {

					private Label lblStatus;

					@Override
					public void updateItem(String item, boolean empty) {
						super.updateItem(item, empty);
						if (empty) {
							lblStatus = null;
							setGraphic(lblStatus);
						} else {
							// Dispositivos MIP1000IP têm acesso sempre liberado.
							if (getTableView().getItems().get(getIndex())
									.getTipoDispositivo() == Dispositivo.TipoDispositivo.MIP1000IP) {
								lblStatus = ComponentesFactory
										.criarCampoLabel(StringsSistema.getString("PELRETRA_ACESSO_LIBERADO"));
							} else {
								// O acesso é liberado se o dispositivo estiver na lista de dispositivos
								// permitidos para este usuário, e bloqueado caso contrário.
								boolean encontrado = false;
								if (usuario.getDispositivos() != null && usuario.getDispositivos().size() > 0) {
									for (Dispositivo dispositivoAcesso : usuario.getDispositivos()) {
										if (getTableView().getItems().get(getIndex())
												.getId() == dispositivoAcesso.getId()) {
											encontrado = true;
											break;
										}
									}
								}
								if (encontrado) {
									lblStatus = ComponentesFactory.criarCampoLabel(
											StringsSistema.getString("PELRETRA_ACESSO_LIBERADO"));
								} else {
									lblStatus = ComponentesFactory.criarCampoLabel(
											StringsSistema.getString("PELRETRA_ACESSO_BLOQUEADO"));
								}

							}
							setGraphic(lblStatus);
						}
					}
				};
				return celula;
			}
		};
		colunaVisitanteStatus.setCellFactory(stringFactory);
	}

	/**
	 * Called from a switch that was on; drops one device by id.
	 */
	final void acaoBotaoRemover(DispositivoEntity dispositivo) {
		alterarPermissaoDispositivo(dispositivo, true, null);
	}

	/**
	 * Called from a switch that was off; adds the device if its id is not already present.
	 */
	final void acaoBotaoAdicionar(DispositivoEntity dispositivo) {
		alterarPermissaoDispositivo(dispositivo, false, null);
	}

	/**
	 * Altera a lista de dispositivos para o usuário, adicionando ou tirando
	 * dispositivo de acordo com o parametro "remover" ou atualizando a lista
	 * anterior em caso dos elementos de grupo
	 *
	 * @param dispositivo dispositivo alterado; nulo para todos os dispositivos
	 * @param remover     indica se o dispositivo deve ser removido
	 * @param grupo       grupo alterado. nulo para usuário
	 */
	private void alterarPermissaoDispositivo(DispositivoEntity dispositivo, boolean remover, GrupoEntity grupo) {
		// Four cases, then a group override. Remove one: drop the first entry with the same id.
		// Remove all (null device): clear and start a new empty list. Add one: append if absent.
		// Add all: copy every device from dispositivos. A non-null grupo then replaces the list
		// with a copy of the group's devices, whatever happened above.
		if (remover) {
			if (dispositivo != null) {
				for (Dispositivo disp : usuario.getDispositivos()) {
					if (disp.getId() == dispositivo.getId()) {
						usuario.getDispositivos().remove(disp);
						// Breaking right after the removal ends the loop before the iterator moves
						// again.
						break;
					}
				}
			} else {
				usuario.getDispositivos().clear();
				usuario.setDispositivos(new ArrayList<Dispositivo>());
			}
		} else {
			if (dispositivo != null) {
				boolean encontrado = false;
				for (Dispositivo disp : usuario.getDispositivos()) {
					if (disp.getId() == dispositivo.getId()) {
						encontrado = true;
						break;
					}
				}
				if (!encontrado) {
					usuario.getDispositivos().add(dispositivo);
				}
			} else {
				List<Dispositivo> lista = new ArrayList<Dispositivo>();
				for (Dispositivo disp : dispositivos) {
					lista.add(disp);
				}

				usuario.setDispositivos(lista);
			}
		}
		// Example: the group listener calls this with no device, remover true and the group. The
		// list is first cleared and then replaced by the group's devices.
		if (grupo != null) {
			List<Dispositivo> lista = new ArrayList<Dispositivo>();
			for (Dispositivo disp : grupo.getDispositivos()) {
				lista.add(disp);
			}

			usuario.setDispositivos(lista);
		}
		// Installing new cell factories makes the table rebuild the status and button cells from
		// the updated list, so each switch gets the action that matches its new state.
		criarFactoryStatus();
		criarFactoryBotoes();
	}

	private UsuarioController getController() {
		if (usuarioController == null) {
			// The user controller is given this pane.
			usuarioController = new UsuarioController(this);
		}
		return usuarioController;
	}

	private ConfiguracaoController getConfiguracaoController() {
		if (configuracaoController == null) {
			configuracaoController = new ConfiguracaoController();
		}
		return configuracaoController;
	}

	private DispositivoController getDispositivoController() {
		if (dispositivoController == null)
			dispositivoController = new DispositivoController();
		return dispositivoController;
	}

    private GrupoController getGrupoController() {
        if (grupoController == null) {
            grupoController = new GrupoController();
        }
        return grupoController;
    }

    private ChaveiroTAGController getChaveiroController() {
        if (chaveiroController == null)
            chaveiroController = new ChaveiroTAGController();
        return chaveiroController;
    }

    private ControleRFController getControleController() {
        if (controleController == null)
            controleController = new ControleRFController();

        return controleController;
    }

    public boolean isMorador() {
        return isMorador;
    }


    private void atualizaTabelaVisitantes() {
        // Rows are every device in dispositivos, not only the allowed ones; the status and switch
        // columns show which are allowed.
        tabelaVisitante.setItems(FXCollections.observableArrayList(dispositivos));
    }

    private void atualizaAcessoTotal() {

        txtDataInicio.setDisable(false);
        txtDataFim.setDisable(false);
        horaInicio.setDisable(false);
        horaFim.setDisable(false);

        alterarPermissaoDispositivo(null, false, null);

        ((CheckBox) checkTodosOsDias.getGraphic()).setSelected(true);


        // The start and limit instants come from the controller; the pickers take their dates and
        // the spinners their times.
        Date data = getController().getDataInicio();
        Date dataLimite = getController().getDataLimite();

        txtDataInicio.setValue(getController().getLocalDate(data));
        txtDataFim.setValue(getController().getLocalDate(dataLimite));

        horaInicio.getValueFactory().setValue(getController().getLocalTime(data));
        horaFim.getValueFactory().setValue(getController().getLocalTime(dataLimite));
    }

    private void acaoRemoverRecurso(boolean isChaveiro) {

        // Keyring removal. In an edit, the stored keyring at index 0 is marked inactive and any
        // replacement at index 1 is dropped; in a new record the list is emptied. The vehicle
        // fields are cleared only when no remote entry remains, since both resources share them.
        if (isChaveiro) {


            if (usuario.getChaveiros() != null && usuario.getChaveiros().size() > 0) {


                if (isEdicao) {
                    usuario.getChaveiros().get(0).setStatus(StatusSistema.INATIVO);

                    if (usuario.getChaveiros().size() > 1)
                        usuario.getChaveiros().remove(1);

                } else {
                    usuario.getChaveiros().clear();
                }

                if (usuario.getControles() == null || (usuario.getControles() != null && usuario.getControles().size() == 0)) {
                    txtMarcaControle.setText("");
                    txtModeloControle.setText("");
                    txtCorControle.setText("");
                    txtPlacaControle.setText("");
                }
            }


            txtTag.setText("");
            txtTagHexa.setText("");
            txtTag.setDisable(false);
            txtTagHexa.setDisable(false);
            btnRemoverTag.setVisible(false);
            btnLerTag.setVisible(true);
            // The tag fields are cleared and unlocked, the read button returns, and veiculoTag
            // starts empty.
            veiculoTag = new VeiculoEntity();
        } else {
            // Remote removal mirrors the keyring case and clears the shared vehicle fields only
            // when no keyring entry remains.
            if (usuario.getControles() != null && usuario.getControles().size() > 0) {

                if (isEdicao) {
                    usuario.getControles().get(0).setStatus(StatusSistema.INATIVO);
                    if (usuario.getControles().size() > 1)
                        usuario.getControles().remove(1);
                } else {
                    usuario.getControles().clear();
                }

                if (usuario.getChaveiros() == null || (usuario.getChaveiros() != null && usuario.getChaveiros().size() == 0)) {
                    txtMarcaControle.setText("");
                    txtModeloControle.setText("");
                    txtCorControle.setText("");
                    txtPlacaControle.setText("");
                }
            }


            btnRemoverControle.setVisible(false);
            btnLerControle.setVisible(true);
            txtControle.setText("");
            txtControle.setDisable(false);
            veiculoControle = new VeiculoEntity();
        }

    }


    /**
     * Fills txtTagHexa from the best available code. In an edit with an active stored keyring,
     * that code is shown and both fields are locked. Otherwise chaveiro's code is used, then the
     * decimal text, and failing both the field is emptied. Example: code 255 gives 'ff', and a
     * negative int such as -1 gives 'ffffffff'.
     */
    private void converterCodigo() {

        if (isEdicao) {
            if (usuario.getChaveiros() != null && usuario.getChaveiros().size() > 0) {
                if (usuario.getChaveiros().get(0).getCodigo() != null && usuario.getChaveiros().get(0).getStatus() == StatusSistema.ATIVO) {
                    txtTag.setText(usuario.getChaveiros().get(0).getCodigo().toString());
                    txtTag.setDisable(true);

                    txtTagHexa.setText(Integer.toHexString(Integer.parseInt(txtTag.getText())));
                    txtTagHexa.setDisable(true);
                } else if (chaveiro != null && chaveiro.getCodigo() != null) {
                    txtTagHexa.setText(Integer.toHexString(chaveiro.getCodigo()));
                } else if (txtTag.getText() != null && !txtTag.getText().isEmpty()) {
                    txtTagHexa.setText(Integer.toHexString(Integer.parseInt(txtTag.getText())));
                } else {
                    txtTagHexa.setText("");
                }

            } else {
                // An edit with no stored keyring empties both fields.
                txtTagHexa.setText("");
                txtTag.setText("");
            }


        } else if (chaveiro != null && chaveiro.getCodigo() != null) {
            txtTagHexa.setText(Integer.toHexString(chaveiro.getCodigo()));
        } else if (txtTag.getText() != null && !txtTag.getText().isEmpty()) {
            txtTagHexa.setText(Integer.toHexString(Integer.parseInt(txtTag.getText())));
        } else {
            txtTagHexa.setText("");
        }

    }

    /**
     * Opens a connection to the cadastrador behind the chosen device in a background task, then
     * starts the keyring or remote read through it. The connection is built from the device's
     * condominium: address, port, logged user and the condominium itself.
     */
    private void acaoBotaoLerMIPCadastrador(final DispositivoEntity dispositivo, final boolean isTag) {

        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

        Task<ConexaoEntity> task = new Task<ConexaoEntity>() {
            @Override
            protected ConexaoEntity call() throws Exception {

                // Any previous cadastrador connection is closed first, so only one is open at a
                // time.
                if (conexaoCadastrador != null && conexaoCadastrador.isConectado())
                    conexaoCadastrador.desconectar();

                if (dispositivo.getCondominio() != null) {

                    conexaoCadastrador = new ConexaoEntity();

                    conexaoCadastrador.setIp(dispositivo.getCondominio().getIp());
                    conexaoCadastrador.setPorta(dispositivo.getCondominio().getPorta());
                    conexaoCadastrador.setUsuarioLogado(dispositivo.getCondominio().getUsuarioLogado());
                    conexaoCadastrador.setCondominio(dispositivo.getCondominio());

                    // Missing or invalid login data: do not try to connect
                    if (conexaoCadastrador.getUsuarioLogado() == null || (conexaoCadastrador.getUsuarioLogado() != null && conexaoCadastrador.getUsuarioLogado().getLogin() == null || conexaoCadastrador.getUsuarioLogado().getLogin().isEmpty() || conexaoCadastrador.getUsuarioLogado().getSenhaSoftware() == null || conexaoCadastrador.getUsuarioLogado().getSenhaSoftware().isEmpty() || (conexaoCadastrador.getUsuarioLogado().getSenhaSoftware() != null && Integer.parseInt(conexaoCadastrador.getUsuarioLogado().getSenhaSoftware()) <= 0))) {
                        conexaoCadastrador.setRetorno(3);
                        return conexaoCadastrador;
                    }

                    conexaoCadastrador = getMipController().conectarMipLeitura(conexaoCadastrador);
                    return conexaoCadastrador;

                } else {
                    // With no condominium, the connection object from the previous call is reused,
                    // or a new one on the first call. Code 136 also falls to the default case.
                    if (conexaoCadastrador == null) {
                        conexaoCadastrador = new ConexaoEntity();
                    }
                    conexaoCadastrador.desconectar();
                    conexaoCadastrador.setRetorno(136);
                    return conexaoCadastrador;
                }
            }
        };

        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {

                // Only value 10 with a live connection continues to the read. Value 15 shows the
                // authentication error, and every other value, including DADOS_VAZIOS, closes the
                // connection and shows the connection error.
                switch (conexaoCadastrador.getRetorno()) {
                    case 10:

                        System.out.println("ID:"+conexaoCadastrador.getCondominio().getId());

                        if (conexaoCadastrador.isConectado()) {
                            System.out.println("Conectado no MIP Cadastrador");

                            // The read runs with isMip false and isMIPCadastrador true, so it uses
                            // conexaoCadastrador and closes it when done.
                            if (isTag) {
                                acaoBotaoLerTag(false, dispositivo, true);
                            } else {
                                acaoBotaoLerControle(false, dispositivo, true);
                            }

                        } else {
                            conexaoCadastrador.desconectar();
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_ERRO_CONECTAR"))).mostrarDialog();
                        }
                        break;
                    case 15:
                        conexaoCadastrador.desconectar();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_ERRO_ATUTENTICACAO_INVALIDA"))).mostrarDialog();
                        break;
                    case FlagEntity.DADOS_VAZIOS:
                        conexaoCadastrador.desconectar();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_ERRO_CONECTAR"))).mostrarDialog();
                        break;
                    default:
                        conexaoCadastrador.desconectar();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_ERRO_CONECTAR"))).mostrarDialog();
                        break;
                }
            }
        });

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

        new Thread(task).start();
        ObjetosGlobais.mostrarDialog();
    }

    private MipController getMipController() {
        if (mipController == null)
            mipController = new MipController();
        return mipController;
    }

    /**
     * True only when the constructor's entity had a positive id.
     */
    public boolean isEdicao() {
        return isEdicao;
    }

    /**
     * For visitors this holds only a code read or typed in this session. An edited visitor's
     * stored keyring stays in usuario's list while this entity starts empty.
     */
    public ChaveiroTAGEntity getChaveiro() {
        return chaveiro;
    }

    public ControleRFEntity getControle() {
        return controle;
    }

    /**
     * Decimal code field; only one of it and getTxtTagHexa is visible at a time, chosen by the
     * format radio. Null for residents.
     */
    public TextField getTxtTag() {
        return txtTag;
    }

    public TextField getTxtTagHexa() {
        return txtTagHexa;
    }

    /**
     * Null for residents. For visitors its text comes only from reads or from the stored remote,
     * since the field is disabled.
     */
    public TextField getTxtControle() {
        return txtControle;
    }
}
