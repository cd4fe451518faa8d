package br.com.pelretra.mipethernet.view.cadastros;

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
import br.com.pelretra.mipethernet.sdk.model.Rotulo;
import br.com.pelretra.mipethernet.sdk.model.Usuario;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.dados.ChaveiroTAGPaneDados;
import br.com.pelretra.mipethernet.view.dados.ControleRFPaneDados;
import br.com.pelretra.mipethernet.view.dados.DispositivoPaneDados;
import br.com.pelretra.mipethernet.view.dados.FacePaneDados;
import br.com.pelretra.mipethernet.view.dados.TemplatePaneDados;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteFoto;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteTimePickerSpinner;
import java.util.Date;
import java.util.List;
import java.util.Map;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;

/*
 * Pane de cadastro de usuário: monta o cabeçalho, o separador, os campos e
 * a tela de morador ou de visitante/prestador de serviço.
 */
public class UsuarioPaneCadastro extends BasePaneGerenciador<UsuarioEntity> {

    /**
     * Campos
     */
    // Aba informações pessoais
    private TextField txtNome;
    private TextField txtCpf;
    private TextField txtRg;
    private TextField txtEmail;
    private TextField txtTelResidencial;
    private TextField txtTelCelular;
    private TextField txtApartamento;
    private TextField txtLocalVisita;
    private TextField txtBloco;
    private TextField txtAndar;

    // Aba informações de acesso
    private TextField txtLogin;
    private TextField txtTag;
    private TextField txtControle;

    // Aba informações usuário visitante
    private TextField txtEmpresa;
    private TextField txtAutorizacao;
    private TextField txtSenhaVisitante;
    private TextField txtMarcaControle;
    private TextField txtModeloControle;
    private TextField txtCorControle;
    private TextField txtPlacaControle;
    private PasswordField txtPwdSenha;
    private PasswordField txtPwdConfirmacaoSenha;

    private PasswordField txtPwdSenhaSoftware;
    private PasswordField txtPwdConfirmacaoSenhaSoftware;

    private ComboBox cBoxNivelAcesso;
    private ComboBox cBoxCategoriaUsuario;
    private DatePicker txtDataInicio;
    private DatePicker txtDataFim;


    private UsuarioController usuarioController;
    private ConfiguracaoController configuracaoController;
    private DispositivoController dispositivoController;
    private GrupoController grupoController;

    UsuarioEntity usuario;
    private Label checkTodosOsDias;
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
    private ToggleGroup opcoesDocumento;
    private RadioButton opcaoRG;
    private RadioButton opcaoCPF;

    //========================= Aba informações de acesso ======================================

    private ComboBox cBoxGrupos;

    private ComponenteFoto ivFotoUsuario;

    /**
     * One constant per tab; the matching tab buttons are declared further down.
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

    /**
     * Starts false; it is the only default before the constructor runs.
     */
    private boolean isEdicao = false;
    private int indiceGrid;
    /**
     * One flag per DiasSemana constant, so the array grows or shrinks with the enum. All flags
     * start false.
     */
    private boolean[] diasLiberados = new boolean[Usuario.DiasSemana.values().length];

    private ComponenteFoto fotoComponente;

    private Map<Rotulo.RotuloOpcao, Rotulo> labelsAtuais;
    private List<Usuario.DiasSemana> diasSemana;
    private List<DispositivoEntity> dispositivos;
    private List<GrupoEntity> grupos;
    private List<String> listaNiveisAcesso;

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

    private Button abaAtual;

    private List<String> categoriasUsuario;
    private List<String> gruposString;

    /**
     * This default is always overwritten, because both constructors assign the flag.
     */
    private boolean isMorador = true;

    private List<DispositivoEntity> dispositivosLeitura;
    private List<DispositivoEntity> dispositivosLeituraControle;
    private ComboBox cBoxDispositivosTag;
    private ComboBox cBoxDispositivosControle;

    // Controladores.
    private ChaveiroTAGController chaveiroController;
    private ControleRFController controleController;

    // TAG e Controle do usuário.
    private ChaveiroTAGEntity chaveiro;
    private ControleRFEntity controle;

    // Veículos da TAG e do Controle.
    private VeiculoEntity veiculoTag;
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
    private RadioButton opcaoApto;
    private RadioButton opcaoLocal;

    /**
     * Starts false for every new pane.
     */
    private boolean isDadosAtualizados = false;

    private ToggleGroup opcoesTAGCodigo;
    private RadioButton opcaoTAGDecimal;
    private RadioButton opcaoTAGHexa;
    private TextField txtTagHexa;

    private ConexaoEntity conexaoCadastrador;

    private MipController mipController;

    /**
     * Defaults to the resident screen; use the two-argument constructor for a visitor or service
     * provider.
     */
    public UsuarioPaneCadastro(UsuarioEntity usuario) {
        this(usuario, true);
    }


    /**
     * Both constructors end up here, so isMorador is always set from the argument before anything
     * else uses it. The argument usuario must not be null, because a method is called on it
     * further down.
     */
    public UsuarioPaneCadastro(UsuarioEntity usuario, boolean isMorador) {

        // Start time in milliseconds, used only for the load-time message printed at the end of
        // the constructor.
        long tempoInicial = new Date().getTime();

        this.isMorador = isMorador;
        // No initializer sets this field, so the labels are loaded here, before the fields and
        // screens are built.
        if (this.labelsAtuais == null)
            this.labelsAtuais = getConfiguracaoController().carregarConfiguracaoLabels();
        verificaEdicao(usuario);

        // The weekday list comes from the user passed in, not from the configuration.
        this.diasSemana = usuario.buscarListaDiasdaSemana();

        // Groups are fetched with the same flag that picks the screen, so the list shown matches
        // the user type.
        this.grupos = getGrupoController().buscarGruposCompleto(isMorador);

        // Header and separator come first, then the common fields, and only then the part that
        // depends on the user type.
        criarPaneCabecalho();
        criarSeparador();

        criarCampos();

        // The screen type is fixed once per instance; changing it later needs a new pane.
        if (isMorador) {
            criaTelaMorador();
        } else {
            criaTelaVisitantePrestador();
        }

        // Printed to standard output, not to a log; the value is the time between the start of the
        // constructor body and this point, in milliseconds.
        System.out.println("Tempo de carregamento:");
        System.out.println(""+ (new Date().getTime() - tempoInicial) + " ms");

    }
}
