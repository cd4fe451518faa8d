package br.com.pelretra.mipethernet.view.cadastros;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.ControleRFEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.GrupoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.sdk.model.Usuario;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteFoto;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteTimePickerSpinner;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;

import static br.com.pelretra.mipethernet.sdk.model.Usuario.DiasSemana.DOMINGO;
import static br.com.pelretra.mipethernet.sdk.model.Usuario.DiasSemana.QUARTA;
import static br.com.pelretra.mipethernet.sdk.model.Usuario.DiasSemana.QUINTA;
import static br.com.pelretra.mipethernet.sdk.model.Usuario.DiasSemana.SABADO;
import static br.com.pelretra.mipethernet.sdk.model.Usuario.DiasSemana.SEGUNDA;
import static br.com.pelretra.mipethernet.sdk.model.Usuario.DiasSemana.SEXTA;
import static br.com.pelretra.mipethernet.sdk.model.Usuario.DiasSemana.TERCA;
import static br.com.pelretra.mipethernet.sdk.model.Usuario.DiasSemana.TODOS_DIAS;

/**
 * Registration form for one user; isMorador switches every step between resident and visitor
 * handling, and isEdicao separates an existing record from a new one.
 */
public class UsuarioPaneCadastro extends BasePaneGerenciador<UsuarioEntity> {

    private TextField txtNome;
    private TextField txtCpf;
    private TextField txtRg;
    private TextField txtEmail;
    private TextField txtTelResidencial;
    private TextField txtTelCelular;
    private TextField txtApartamento;
    private TextField txtLocalVisita;
    private TextField txtBloco;
    private TextField txtLogin;
    private TextField txtTag;
    private TextField txtControle;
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
    private DatePicker txtDataInicio;
    private DatePicker txtDataFim;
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

    private RadioButton opcaoRG;
    private RadioButton opcaoCPF;

    private ComboBox cBoxGrupos;

    private ComponenteFoto ivFotoUsuario;

    private enum Abas {
        INFO_PESSOAL,
        INFO_ACESSO,
        INFO_DISPOSITIVO,
        INFO_CHAVEIRO,
        INFO_CONTROLE,
        INFO_TEMPLATE,
        INFO_FACE
    }

    ;

    private boolean isEdicao = false;
    private int indiceGrid;
    private boolean[] diasLiberados = new boolean[Usuario.DiasSemana.values().length];
    private List<DispositivoEntity> dispositivos;
    private List<GrupoEntity> grupos;
    private Button btnLerTag;
    private Button btnRemoverTag;
    private Button btnLerControle;
    private Button btnRemoverControle;
    private boolean isMorador = true;
    private ChaveiroTAGEntity chaveiro;
    private ControleRFEntity controle;
    private ComponenteTimePickerSpinner horaInicio;
    private ComponenteTimePickerSpinner horaFim;
    private RadioButton opcaoApto;
    private RadioButton opcaoLocal;
    private boolean isDadosAtualizados = false;
    private TextField txtTagHexa;

    @Override
    protected String getBreadCrumb() {
        return StringsSistema.getString("PELRETRA_CADASTROS") +
                " > " +
                (isMorador ? StringsSistema.getString("PELRETRA_MORADORES") :
                        StringsSistema.getString("PELRETRA_VISITANTES")) +
                " > " +
                (isEdicao ? StringsSistema.getString("PELRETRA_EDITAR") : StringsSistema.getString("PELRETRA_NOVO"));
    }

    @Override
    protected void verificaEdicao(UsuarioEntity dado) {
        // Residents count as loaded at once; visitors only get this flag inside atualizaDados.
        if (isMorador) isDadosAtualizados = true;
        this.usuario = dado;
        dispositivos = getDispositivoController().buscarDispositivos();
        // Only a positive id counts as an edit; a null or zero id is treated as a new user, whose
        // entity must still be non-null because the else branch writes to it.
        if (usuario != null && usuario.getId() != null && usuario.getId() > 0) {
            isEdicao = true;

            // The entity passed in is replaced by the full record, so later steps read the
            // controller's copy and not the caller's.
            usuario = getController().buscarDadosCompletoUsuario(usuario);
        } else {
            // A new user starts linked to every device returned above, with empty control,
            // biometric and face lists.
            usuario.setDispositivos(dispositivos);
            usuario.setControles(new ArrayList<>());
            usuario.setBiometrias(new ArrayList<>());
            usuario.setFaces(new ArrayList<>());

            if (!isMorador) {
                controle = new ControleRFEntity();
                chaveiro = new ChaveiroTAGEntity();

                // For a new visitor, only the code of the first keychain survives. It is copied
                // into chaveiro and the list is emptied, and atualizaDados later puts that code in
                // txtTag.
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
                // A new resident keeps any keychains it already has; only a null list is replaced.
                if (Objects.isNull(usuario.getChaveiros())) usuario.setChaveiros(new ArrayList<>());
            }
        }
    }

    private void acaoAdicionarFoto() {
        ivFotoUsuario.iniciaComponente();
    }

    /**
     * Valida se tinha alguma info em aberto no outro formulário
     */
    private void verificaAlteracaoInformacao(Abas aba) {
        // If another form left unsaved changes, the tab is loaded only after the user confirms;
        // cancelling leaves the current content in place.
        if (ObjetosGlobais.isInformacaoAlterada()) {
            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                    TipoModalEnum.MODAL_CONFIRMACAO,
                    StringsSistema.getString("PELRETRA_MENSAGEM_ALTERACOES_NAO_SALVAS")) {
                @Override
                protected void acaoBotaoOk() {
                    super.acaoBotaoOk();
                    // The outer instance is named because this runs inside an anonymous
                    // ModalDialog subclass.
                    UsuarioPaneCadastro.this.carregaConteudo(aba);
                }
            }).mostrarDialog();
        } else {
            carregaConteudo(aba);
        }
    }

    private void carregaConteudo(Abas aba) {
        // indiceGrid is the grid row holding the tab content. The old content is removed by index
        // and the new one added at the same row, so that row must already hold a child.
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
        paneFormulario.add(paneConteudo, 0, indiceGrid);
        mostrarBotoesPrincipais(true);
    }

    @Override
    protected void criarSeparador() {
        // The post-increment moves the next component one row down.
        paneFormulario.add(ComponentesFactory.criarSeparador(), 0, linhaFormulario++);
    }


    private void atualizaDados(Abas aba) {
        if (isMorador) {
            switch (aba) {
                case INFO_PESSOAL:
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

                    // A stored access password with no secondary password is moved once. The
                    // secondary becomes access password plus apartment, and the access password is
                    // cleared. Example: "1234" with apartment "101" gives "1234101".
                    if (Objects.nonNull(usuario.getSenhaAcesso()) && !usuario.getSenhaAcesso().isEmpty()) {
                        if (Objects.isNull(usuario.getSenhaSecundaria()) || usuario.getSenhaSecundaria().isEmpty()) {
                            usuario.setSenhaSecundaria(usuario.getSenhaAcesso() + usuario.getApartamento());
                            usuario.setSenhaAcesso("");
                        }
                    }

                    txtPwdSenha.setText(usuario.getSenhaSecundaria());

                    if (isEdicao) {
                        // Confirmation fields are filled only when editing, so a new resident has
                        // to type both passwords.
                        txtPwdConfirmacaoSenhaSoftware.setText(usuario.getSenhaSoftware());
                        txtPwdConfirmacaoSenha.setText(usuario.getSenhaSecundaria());
                    }

                    if (Objects.nonNull(usuario.getGrupo())) {
                        int indice = 0;
                        boolean encontrou = false;
                        // grupos must be loaded before this runs, in the same order as the combo
                        // entries. Ids are compared with equals, not ==.
                        for (GrupoEntity grupo : grupos) {
                            if (grupo.getId().equals(usuario.getGrupo().getId())) {
                                encontrou = true;
                                break;
                            }
                            indice++;
                        }

                        // The resident combo has one entry before the groups, so grupos position 0
                        // is combo index 1.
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
                    // Access levels are numbered from 1 and the combo from 0: level 1 selects
                    // index 0. A null nivelAcesso fails here.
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

            // RG wins over CPF and apartment wins over visit location when both are filled; if
            // neither is filled, no option is selected.
            if (Objects.nonNull(usuario.getRg()) && !usuario.getRg().isEmpty())
                opcaoRG.setSelected(true);
            else if (Objects.nonNull(usuario.getCpf()) && !usuario.getCpf().isEmpty())
                opcaoCPF.setSelected(true);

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

                // Same one-time move to the secondary password as for residents, but visitors get
                // it only when editing.
                if (Objects.nonNull(usuario.getSenhaAcesso()) && !usuario.getSenhaAcesso().isEmpty()) {
                    if (Objects.isNull(usuario.getSenhaSecundaria()) || usuario.getSenhaSecundaria().isEmpty()) {
                        usuario.setSenhaSecundaria(usuario.getSenhaAcesso() + usuario.getApartamento());
                        usuario.setSenhaAcesso("");
                    }
                }
                txtSenhaVisitante.setText(usuario.getSenhaSecundaria());

                // Only the first keychain is shown. With a code, the tag fields are locked and
                // converterCodigo runs after txtTag is set.
                if (Objects.nonNull(usuario.getChaveiros()) && usuario.getChaveiros().size() > 0) {
                    if (Objects.nonNull(usuario.getChaveiros().get(0).getCodigo())) {
                        txtTag.setText(usuario.getChaveiros().get(0).getCodigo().toString());
                        txtTag.setDisable(true);
                        converterCodigo();
                        txtTagHexa.setDisable(true);
                    }

                    // chaveiro is reset even when a keychain exists, so the code kept for new
                    // visitors is not reused when editing.
                    chaveiro = new ChaveiroTAGEntity();
                    if (Objects.nonNull(usuario.getChaveiros().get(0).getVeiculo())) {
                        txtMarcaControle.setText(usuario.getChaveiros().get(0).getVeiculo().getMarca() != null ? usuario.getChaveiros().get(0).getVeiculo().getMarca() : "");
                        txtModeloControle.setText(usuario.getChaveiros().get(0).getVeiculo().getModelo() != null ? usuario.getChaveiros().get(0).getVeiculo().getModelo() : "");
                        txtPlacaControle.setText(usuario.getChaveiros().get(0).getVeiculo().getPlaca() != null ? usuario.getChaveiros().get(0).getVeiculo().getPlaca() : "");
                        txtCorControle.setText(usuario.getChaveiros().get(0).getVeiculo().getCor() != null ? usuario.getChaveiros().get(0).getVeiculo().getCor() : "");
                    }
                    // Once a keychain exists, only removal is offered, not reading a new one.
                    btnRemoverTag.setVisible(true);
                    btnLerTag.setVisible(false);
                } else chaveiro = new ChaveiroTAGEntity();

                // Only the first control is shown. Its vehicle data goes into the same fields as
                // the keychain's, so it overwrites those values when both have a vehicle.
                if (Objects.nonNull(usuario.getControles()) && usuario.getControles().size() > 0) {
                    if (Objects.nonNull(usuario.getControles().get(0).getCodigo()))
                        txtControle.setText(usuario.getControles().get(0).getCodigo().toString());

                    controle = new ControleRFEntity();

                    if (Objects.nonNull(usuario.getControles().get(0).getVeiculo())) {
                        txtMarcaControle.setText(usuario.getControles().get(0).getVeiculo().getMarca() != null ? usuario.getControles().get(0).getVeiculo().getMarca() : "");
                        txtModeloControle.setText(usuario.getControles().get(0).getVeiculo().getModelo() != null ? usuario.getControles().get(0).getVeiculo().getModelo() : "");
                        txtPlacaControle.setText(usuario.getControles().get(0).getVeiculo().getPlaca() != null ? usuario.getControles().get(0).getVeiculo().getPlaca() : "");
                        txtCorControle.setText(usuario.getControles().get(0).getVeiculo().getCor() != null ? usuario.getControles().get(0).getVeiculo().getCor() : "");
                    }

                    btnRemoverControle.setVisible(true);
                    btnLerControle.setVisible(false);
                } else controle = new ControleRFEntity();

                // With no group, the category chooses a fixed entry: visitor selects index 0,
                // service provider index 1, and any other category leaves the selection unchanged.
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

                    // The visitor combo has two fixed entries before the groups, so grupos
                    // position 0 is combo index 2.
                    if (encontrou)
                        cBoxGrupos.getSelectionModel().select(indice + 2);
                    else
                        cBoxGrupos.getSelectionModel().selectFirst();
                }

                // From here diasLiberados is the user's own array, not a copy, so changes made
                // through it reach the entity.
                diasLiberados = usuario.getDiasDaSemana();

                if (Objects.nonNull(usuario.getDataInicio())) {
                    Calendar data = GregorianCalendar.getInstance();
                    data.setTime(usuario.getDataInicio());
                    // Calendar.MONTH counts from 0: March is 2 and becomes 3 for LocalDate.
                    txtDataInicio.setValue(LocalDate.of(data.get(Calendar.YEAR), data.get(Calendar.MONTH) + 1, data.get(Calendar.DAY_OF_MONTH)));
                    // Only hour and minute are kept. Today's date is just a carrier, dropped by
                    // toLocalTime, and seconds are lost.
                    horaInicio.getValueFactory().setValue(LocalDate.now().atTime(data.get(Calendar.HOUR_OF_DAY), data.get(Calendar.MINUTE)).toLocalTime());
                }
                if (Objects.nonNull(usuario.getDataFim())) {
                    Calendar data = GregorianCalendar.getInstance();
                    data.setTime(usuario.getDataFim());
                    txtDataFim.setValue(LocalDate.of(data.get(Calendar.YEAR), data.get(Calendar.MONTH) + 1, data.get(Calendar.DAY_OF_MONTH)));
                    horaFim.getValueFactory().setValue(LocalDate.now().atTime(data.get(Calendar.HOUR_OF_DAY), data.get(Calendar.MINUTE)).toLocalTime());
                }

                atualizaCheckBox();
                txtApartamento.setText(usuario.getApartamento());
                txtLocalVisita.setText(usuario.getLocalVisita());
                txtAutorizacao.setText(usuario.getAutorizacao());
                // The company field shows the observacao value.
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
                // A new visitor starts from atualizaAcessoTotal instead of stored days and times.
                isDadosAtualizados = true;
                atualizaAcessoTotal();
                // Shows the keychain code that verificaEdicao kept for a new visitor.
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

}
