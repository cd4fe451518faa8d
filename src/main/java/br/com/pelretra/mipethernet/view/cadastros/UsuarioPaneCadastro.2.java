package br.com.pelretra.mipethernet.view.cadastros;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.ControleRFEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.GrupoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.model.VeiculoEntity;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.Rotulo;
import br.com.pelretra.mipethernet.sdk.model.Usuario;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.uteis.ValidacaoTela;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteFoto;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteTimePickerSpinner;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;

/**
 * Registration form for one user. isMorador picks which set of fields criarCampos builds, and each
 * field's listener writes its value straight into usuario as it changes.
 */
public class UsuarioPaneCadastro extends BasePaneGerenciador<UsuarioEntity> {

	private TextField txtLocalVisita;
	private TextField txtCorControle;
	private TextField txtPlacaControle;
	private DatePicker txtDataInicio;
	private DatePicker txtDataFim;
	private ComponenteTimePickerSpinner horaInicio;
	private ComponenteTimePickerSpinner horaFim;
	private ToggleGroup opcoesLocalVisita;
	private RadioButton opcaoApto;
	private RadioButton opcaoLocal;
	private Label lblMarcaControle;
	private Label lblModeloControle;
	private Label lblCorControle;
	private Label lblPlacaControle;
	private Label lblAutorizacao;
	private Label lblBloco;
	private TextField txtAutorizacao;
	private TextField txtBloco;
	private TextField txtEmpresa;
	private Label lblEmpresa;
	private Label lblPwdSenhaSoftware;
	private Label lblPwdConfirmacaoSenhaSoftware;
	private Label lblControle;
	private HBox paneFotoUsuario;
	/**
	 * Every field listener writes into this entity, so it must be set before criarCampos runs.
	 * criarCampos also reads its photo without a null check.
	 */
	UsuarioEntity usuario;
	private ComponenteFoto ivFotoUsuario;
	private Label lblGrupoAcesso;
	private ComboBox cBoxGrupos;
	/**
	 * Read only inside criarCampos, so it must hold its final value before that call. When true,
	 * the tag, remote, vehicle, visit-location and device-reader fields are never created and stay
	 * null. When false, cBoxCategoriaUsuario, lblApartamento and the resident password labels stay
	 * null.
	 */
	private boolean isMorador = true;
	/**
	 * Order must match the group entries in cBoxGrupos. In the visitor combo the group names start
	 * at index 2, and the listener maps index n to grupos.get(n - 2).
	 */
	private List<GrupoEntity> grupos;
	private List<String> gruposString;
	private Label lblNome;
	private TextField txtNome;
	private Label lblEmail;
	private TextField txtEmail;
	private Label lblTelResidencial;
	private TextField txtTelResidencial;
	private Label lblTelCelular;
	private TextField txtTelCelular;
	private Label lblApartamento;
	private TextField txtApartamento;
	private Label checkTodosOsDias;
	private Label checkDomingo;
	private Label checkSegunda;
	private Label checkTerca;
	private Label checkQuarta;
	private Label checkQuinta;
	private Label checkSexta;
	private Label checkSabado;
	private Label checkFeriado;
	private Label lblPwdSenha;
	private PasswordField txtPwdSenha;
	private Label lblPwdConfirmacaoSenha;
	private PasswordField txtPwdConfirmacaoSenha;
	private Label lblLogin;
	private TextField txtLogin;
	private PasswordField txtPwdSenhaSoftware;
	private PasswordField txtPwdConfirmacaoSenhaSoftware;
	private Label lblCpf;
	private TextField txtCpf;
	private Label lblRg;
	private TextField txtRg;
	private Label lblDocumento;
	private ToggleGroup opcoesDocumento;
	private RadioButton opcaoRG;
	private RadioButton opcaoCPF;
	private Label lblTag;
	private TextField txtTag;
	private TextField txtControle;
	/**
	 * Must hold an APARTAMENTO entry before criarCampos. Its label is read without a null check in
	 * several places.
	 */
	private Map<Rotulo.RotuloOpcao, Rotulo> labelsAtuais;
	private ComboBox cBoxNivelAcesso;
	/**
	 * The selected index plus one is passed to Usuario.Nivel.getNivelUsuario, so the list order
	 * must follow the level numbering starting at 1.
	 */
	private List<String> listaNiveisAcesso;
	private List<DispositivoEntity> dispositivosLeitura;
	private List<DispositivoEntity> dispositivosLeituraControle;
	private Button btnLerTag;
	private Button btnLerControle;
	private ComboBox cBoxDispositivosTag;
	private ComboBox cBoxDispositivosControle;
	/**
	 * Created lazily by the txtControle listener the first time a non-empty code is entered.
	 */
	private ControleRFEntity controle;
	/**
	 * Created lazily by the decimal or hex tag listener the first time a non-empty code is
	 * entered.
	 */
	private ChaveiroTAGEntity chaveiro;
	private Button btnRemoverTag;
	private Button btnRemoverControle;
	private List<String> categoriasUsuario;
	private TextField txtSenhaVisitante;
	private TextField txtMarcaControle;
	private TextField txtModeloControle;
	private Label lblCategoriaUsuario;
	private ComboBox cBoxCategoriaUsuario;
	/**
	 * Vehicle data is written to both this object and veiculoTag with identical values. Each is
	 * created on the first edit of any vehicle field.
	 */
	private VeiculoEntity veiculoControle;
    private VeiculoEntity veiculoTag;

    /**
     * While false, clearing the group selection does not call atualizaAcessoTotal.
     */
    private boolean isDadosAtualizados = false;

	private ToggleGroup opcoesTAGCodigo;
	private RadioButton opcaoTAGDecimal;
	private RadioButton opcaoTAGHexa;
	private TextField txtTagHexa;


	/**
	 * Builds every control, wires its listener to usuario, and creates the branch-specific fields
	 * for residents or visitors. It needs usuario, labelsAtuais and isMorador already set.
	 * getController, getGrupoController and getDispositivoController are also queried here.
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
		// Block accepts up to 5 characters with no mask, unlike the apartment field, which is
		// numeric.
		txtBloco = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_BLOCO_PADRAO_TOOLTIP"), 5);
		
		//Criando combobox para selecionar nível de acesso
		listaNiveisAcesso = getController().buscarListaNivelAcesso(labelsAtuais);
		// Holds the levels from listaNiveisAcesso. The action handler below turns the index back
		// into a level.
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
		// The apartment radio label uses the configurable APARTAMENTO label, not a fixed string.
		opcaoApto = ComponentesFactory.criarCampoRadioButton(StringsSistema.getString("PELRETRA_APARTAMENTO_ROTULO", labelsAtuais.get(Rotulo.RotuloOpcao.APARTAMENTO).getRotulo()));
		opcaoLocal = ComponentesFactory.criarCampoRadioButton(StringsSistema.getString("PELRETRA_LOCAL"));
		
		//Inicializando o componente de foto
		paneFotoUsuario = new HBox();
		//Função da ComponentesFactory que cria a borda
		paneFotoUsuario = (HBox) ComponentesFactory.criarBorda(paneFotoUsuario);

		// Stays null when the user has no stored photo, so ComponenteFoto is built from null bytes
		// in that case.
		byte[] fotoUsuario = null;
		// A photo counts as stored only when it has an id. An unsaved photo object is treated as
		// no photo.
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
		// Every image change, including removal, is copied back into usuario. The pane is resized
		// first.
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
				// Empty text is stored as an empty string, never as null. Both branches give the
				// same result for "", and the same holds for every text listener below.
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
		// The default selection is the last level in the list.
		cBoxNivelAcesso.getSelectionModel().selectLast();
		cBoxNivelAcesso.setOnAction(new EventHandler() {
			@Override
			public void handle(Event event) {
				// The index is zero-based and levels start at 1: index 0 gives level 1, index 2
				// gives level 3.
				usuario.setNivelAcesso(br.com.pelretra.mipethernet.sdk.model.Usuario.Nivel.getNivelUsuario(cBoxNivelAcesso.getSelectionModel().getSelectedIndex() + 1));
			}
		});

		txtPwdSenha = ComponentesFactory.criarCampoSenha();
		txtPwdConfirmacaoSenha = ComponentesFactory.criarCampoSenha();
		
		txtPwdSenhaSoftware = ComponentesFactory.criarCampoSenha();
		txtPwdConfirmacaoSenhaSoftware = ComponentesFactory.criarCampoSenha();

		lblEmpresa = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_OBSERVACAO") + ":");
		lblAutorizacao = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_AUTORIZACAO") + ":");

		// The "Empresa" field is labelled and stored as observacao, up to 50 characters.
		txtEmpresa = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_OBSERVACAO_TOOLTIP"), 50);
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

	
		if (isMorador) {
			lblCategoriaUsuario = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_CATEGORIA_USUARIO") + ":");
			categoriasUsuario = getController().buscarListaCategoriaUsuario(isMorador);
			cBoxCategoriaUsuario = ComponentesFactory.criarCampoComboBox(categoriasUsuario);
			cBoxCategoriaUsuario.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_CATEGORIA_USUARIO_TOOLTIP")));
			// A "none" entry is placed at index 0 ahead of the group names. In this resident
			// combo, group i therefore sits at index i + 1.
			gruposString = getGrupoController().buscarListaGrupo(grupos);
			String grupoNenhum = StringsSistema.getString("PELRETRA_NENHUM");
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

			// atualizaCampoTexto must hand back the same PasswordField it received, since the
			// result is cast back. The lock password allows up to 8 digits.
			txtPwdSenha = (PasswordField) ComponentesFactory.atualizaCampoTexto(txtPwdSenha, 8, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
			txtPwdSenha.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_SENHA_FECHADURA_TOOLTIP")));
			txtPwdSenha.textProperty().addListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                                    if(newValue.isEmpty() || newValue.equals(""))
                                        usuario.setSenhaSecundaria("");
                                    else
                                        usuario.setSenhaSecundaria(newValue);
				}
			});
			// The confirmation field has no listener. Only txtPwdSenha is copied to usuario, and
			// comparing the two must happen elsewhere.
			txtPwdConfirmacaoSenha = (PasswordField) ComponentesFactory.atualizaCampoTexto(txtPwdConfirmacaoSenha, 8, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
			txtPwdConfirmacaoSenha.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_CONFIRMACAO_SENHA_FECHADURA_TOOLTIP")));

			// The login is copied to usuario only in the resident form. In the visitor form
			// txtLogin exists but nothing reads it.
			txtLogin.textProperty().addListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                                    if(newValue.isEmpty() || newValue.equals(""))
                                        usuario.setLogin("");
                                    else
                                        usuario.setLogin(newValue);
				}
			});

			// The software password allows up to 6 digits, unlike the 8-digit lock password. Its
			// confirmation field is also not copied to usuario.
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
			// Group names are appended after the visitor categories, and the selection listener
			// treats indexes 0 and 1 as non-groups. This only lines up if the category list holds
			// exactly two entries.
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

			// The visitor password goes into the same senhaSecundaria slot as the resident lock
			// password, up to 8 digits.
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
			
			opcoesTAGCodigo = new ToggleGroup();
			opcaoTAGDecimal = ComponentesFactory.criarCampoRadioButton(StringsSistema.getString("PELRETRA_DECIMAL"));
			opcaoTAGHexa = ComponentesFactory.criarCampoRadioButton(StringsSistema.getString("PELRETRA_HEXA"));
			
			btnLerTag = ComponentesFactory.criarBotaoPrimarioMenorAltura(StringsSistema.getString("PELRETRA_LER_CHAVEIRO"));

			btnRemoverTag = ComponentesFactory.criarBotaoPrimarioMenorAltura(StringsSistema.getString("PELRETRA_REMOVER"));
			btnRemoverTag.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_REMOVER_CHAVEIRO_TOOLTIP")));

			btnLerTag.setOnMouseClicked(new EventHandler<Event>() {
				@Override
				public void handle(Event event) {
					// The first reader entry is handled apart from the real devices: it is passed
					// as null with the first flag true. All other entries are cast to
					// DispositivoEntity.
					if (cBoxDispositivosTag.getSelectionModel().getSelectedIndex() == 0) {
						acaoBotaoLerTag(true, null, false);
					} else {
						// MIP1000IP readers use a separate read path. The boolean passed there is
						// true for a tag and false for a remote, as in the remote handler below.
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
					// true selects the tag; the remote button passes false.
					acaoRemoverRecurso(true);
				}
			});
			btnLerControle = ComponentesFactory.criarBotaoPrimarioMenorAltura(StringsSistema.getString("PELRETRA_LER_CONTROLE"));
			btnRemoverControle = ComponentesFactory.criarBotaoPrimarioMenorAltura(StringsSistema.getString("PELRETRA_REMOVER"));
			btnRemoverControle.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_REMOVER_CONTROLE_TOOLTIP")));

			btnLerControle.setOnMouseClicked(new EventHandler<Event>() {
				@Override
				public void handle(Event event) {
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

			cBoxGrupos.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue observable, String oldValue, String newValue) {
					// atualizaCheckBox(true, null) runs before any day box is set below, on every
					// selection change including non-group entries.
					atualizaCheckBox(true, null);
					//os índices 0 e 1 não correspondem a grupos cadastrados
					if (cBoxGrupos.getSelectionModel().getSelectedIndex() != 0 && cBoxGrupos.getSelectionModel().getSelectedIndex() != 1) {
						GrupoEntity grupo;
						// Index 2 is the first registered group, so index 2 maps to grupos.get(0)
						// and index 5 to grupos.get(3).
						grupo = grupos.get(cBoxGrupos.getSelectionModel().getSelectedIndex() - 2);
						usuario.setGrupo(grupo);
						boolean isPeriodoEntreDatas = false;
						Integer diaSemanaInicio = null;
						Integer diaSemanaFim = null;
						// Both ends start from the controller's current date with milliseconds
						// zeroed. Groups without dates keep that value, and the day difference
						// below is computed on the same basis.
						Calendar dataInicio = GregorianCalendar.getInstance();
						dataInicio.setTime(getController().getData());
						Calendar dataFim = GregorianCalendar.getInstance();
						dataFim.setTime(getController().getData());
						dataInicio.set(Calendar.MILLISECOND, 0);
						dataFim.set(Calendar.MILLISECOND, 0);
						if (grupo.getTipoPeriodo() == GrupoEntity.TipoPeriodo.TIPO_ENTRE_DATAS) {
							isPeriodoEntreDatas = true;
							if (grupo.getDataInicio() != null) {
								dataInicio.setTime(grupo.getDataInicio());
								// Calendar.MONTH is zero-based and LocalDate months start at 1,
								// hence the + 1. Only hour and minute reach the spinner; seconds
								// are dropped.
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
							txtDataInicio.setValue(LocalDate.of(dataInicio.get(Calendar.YEAR), dataInicio.get(Calendar.MONTH) + 1, dataInicio.get(Calendar.DAY_OF_MONTH)));
							horaInicio.getValueFactory().setValue(LocalDate.now().atTime(dataInicio.get(Calendar.HOUR_OF_DAY), dataInicio.get(Calendar.MINUTE)).toLocalTime());
							diaSemanaInicio = dataInicio.get(Calendar.DAY_OF_WEEK);
							// A duration group ends tempoTotal minutes after now. Calendar.add
							// rolls the day, month and year as needed: 90 minutes from 23:00 ends
							// at 00:30 the next day, so diaSemanaFim is the following weekday.
							dataFim.add(Calendar.MINUTE, grupo.getTempoTotal());
							txtDataFim.setValue(LocalDate.of(dataFim.get(Calendar.YEAR), dataFim.get(Calendar.MONTH) + 1, dataFim.get(Calendar.DAY_OF_MONTH)));
							horaFim.getValueFactory().setValue(LocalDate.now().atTime(dataFim.get(Calendar.HOUR_OF_DAY), dataFim.get(Calendar.MINUTE)).toLocalTime());
							diaSemanaFim = dataFim.get(Calendar.DAY_OF_WEEK);
						}
						// Counts whole 24-hour spans between the two instants, truncated. 7 days
						// and 23 hours gives 7, which does not pass the "> 7" test below. The
						// holiday box follows the group's holiday flag only for date-range groups;
						// duration groups always get it checked.
						long diferencaDeDias = ChronoUnit.DAYS.between(dataInicio.toInstant(), dataFim.toInstant());
						//feriado conforme o grupo no período entre datas, senão sempre ativo
						if (isPeriodoEntreDatas) {
							((CheckBox) checkFeriado.getGraphic()).setSelected(grupo.isLiberacaoFeriado());
						} else {
                                                    ((CheckBox)checkFeriado.getGraphic()).setSelected(true);
						}
						//Checks de acordo com os grupos cadastrados
						if (diferencaDeDias > 7) {
							// A span of more than 7 whole days covers every weekday. i runs over
							// the Calendar constants SUNDAY = 1 through SATURDAY = 7.
							for (int i = 1; i <= 7; i++) {
								switch (i) {
									case Calendar.SUNDAY:
										// Sunday and Saturday follow the group's own flags only
										// for date-range groups. Weekdays are always checked, and
										// this rule repeats in every loop below.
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
							// The range wraps past Saturday. Friday (6) to Tuesday (3) marks 6 to
							// 7 here, then 1 to 3 in the next loop.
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
							// Second half of the wrap: from Sunday up to and including the end
							// weekday.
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
							// The range stays within one week: Monday (2) to Thursday (5) marks 2,
							// 3, 4 and 5. Equal start and end days mark one day.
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
						// Device permissions are only changed when the group has at least one
						// device.
						if (grupo.getDispositivos() != null && grupo.getDispositivos().size() > 0) {
							alterarPermissaoDispositivo(null, true, grupo);
						}
						// A group with a responsible user fills apartment, block and authorization
						// from that user and locks the authorization field. The text listeners
						// already copy apartment and block, and the explicit setters below repeat
						// them.
						if (grupo.getUsuarioResponsavel() != null) {
							txtApartamento.setText(grupo.getUsuarioResponsavel().getApartamento());
							txtBloco.setText(grupo.getUsuarioResponsavel().getBloco());
							txtAutorizacao.setText(grupo.getUsuarioResponsavel().getNome());
							txtAutorizacao.setDisable(true);
                                                        usuario.setApartamento(txtApartamento.getText());
                                                        usuario.setBloco(txtBloco.getText());
						} else {
							// Without a responsible user, the fields are unlocked and reset. The
							// apartment becomes "0" in both the field and usuario, and
							// authorization and block are cleared.
							txtApartamento.setDisable(false);
							txtAutorizacao.setDisable(false);
                                                        
                                                        txtAutorizacao.setText("");
							txtApartamento.setText("0");
							txtBloco.setText("");

							usuario.setApartamento("0");
                                                        usuario.setBloco("");
                                                        usuario.setAutorizacao("");
						}
					} else {
						// This reads the previously selected group, so it must run before
						// setGrupo(null) below. Fields are reset only if that group had filled
						// them from a responsible user.
						if (usuario.getGrupo() != null && usuario.getGrupo().getUsuarioResponsavel() != null) {
							txtAutorizacao.setDisable(false);
							txtAutorizacao.setText("");
							txtApartamento.setText("0");
                                                        usuario.setApartamento("0");
                                                        usuario.setBloco("");
						}
						usuario.setGrupo(null);
						if (isDadosAtualizados) {
							atualizaAcessoTotal();
						}
					}
					// Runs for every selection change, group or not.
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
			// Plate accepts up to 7 characters.
			txtPlacaControle = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_VEICULO_PLACA_TOOLTIP"), 7);
			
			// Each vehicle field writes the same value into both veiculoTag and veiculoControle,
			// creating either one if it is still null. The same pattern repeats for model, color
			// and plate.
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
			
			// The decimal field allows up to 10 digits and the hex field up to 8. The hex field
			// starts hidden, so decimal is the default entry mode.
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
                                        // anything above 2147483647 turns negative.
                                        Long numberCodeLong = Long.parseLong(newValue.trim());
                                        chaveiro.setCodigo(numberCodeLong.intValue());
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
                                        // Parsed in base 16 and narrowed to int. "7FFFFFFF" gives
                                        // 2147483647, while "80000000" gives -2147483648 and
                                        // "FFFFFFFF" gives -1.
                                        Long numberCodeLong = Long.parseLong(newValue.trim(),16);
                                        chaveiro.setCodigo(numberCodeLong.intValue());
                                    }
				}
			});
			
			
			txtControle = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_CONTROLE_RF_TOOLTIP"), 10, ComponentesFactory.TipoMascara.APENAS_NUMEROS);
			// The user cannot type into this field, so its value only comes from code setting the
			// text.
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
			
			// The tag combo lists every reader, and the remote combo lists the subset returned by
			// separarDispositivosLerControle. Both start on their first entry, which the read
			// handlers treat as the no-device case.
			dispositivosLeitura = getDispositivoController().buscarDispositivosLerRecurso();

			cBoxDispositivosTag = ComponentesFactory.criarComboBox();
			cBoxDispositivosTag.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_DISPOSITIVO_LEITURA_TOOLTIP") + " " + StringsSistema.getString("PELRETRA_DO_CHAVEIRO_TOOLTIP")));
			cBoxDispositivosTag.setItems(FXCollections.observableArrayList(dispositivosLeitura));
			cBoxDispositivosTag.getSelectionModel().selectFirst();

			dispositivosLeituraControle = getDispositivoController().separarDispositivosLerControle(dispositivosLeitura);

			cBoxDispositivosControle = ComponentesFactory.criarComboBox();
			cBoxDispositivosControle.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_DISPOSITIVO_LEITURA_TOOLTIP") + " " + StringsSistema.getString("PELRETRA_DO_CONTROLE_TOOLTIP")));
			cBoxDispositivosControle.setItems(FXCollections.observableArrayList(dispositivosLeituraControle));
			cBoxDispositivosControle.getSelectionModel().selectFirst();

		}
	}

}
