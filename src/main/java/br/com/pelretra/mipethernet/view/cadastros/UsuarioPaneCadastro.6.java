package br.com.pelretra.mipethernet.view.cadastros;

import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.sdk.model.Usuario.DiasSemana;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteFoto;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.HBox;

/**
 * User registration pane that groups the user's data into tabs. It opens in the morador mode,
 * where every day of the week is allowed.
 */
public class UsuarioPaneCadastro
extends BasePaneGerenciador<UsuarioEntity> {
    private TextField txtRg;
    private TextField txtEmail;
    private TextField txtTelResidencial;
    private TextField txtTelCelular;
    
    private TextField txtLogin;
    private TextField txtSenhaVisitante;
    private PasswordField txtPwdSenha;
    private PasswordField txtPwdConfirmacaoSenha;
    private PasswordField txtPwdSenhaSoftware;
    private PasswordField txtPwdConfirmacaoSenhaSoftware;
    
    /**
     * Entity being edited by this pane. atualizaCheckBox writes the allowed days into it.
     */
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
    private ComponenteFoto ivFotoUsuario;
    
    /**
     * The declaration order here differs from the order of the tab buttons, where the access tab
     * comes last, so the ordinals do not give the on-screen position.
     */
    private enum Abas {INFO_PESSOAL, INFO_ACESSO, INFO_DISPOSITIVO, INFO_CHAVEIRO, INFO_CONTROLE, INFO_TEMPLATE, INFO_FACE}
    private int indiceGrid;
    private boolean[] diasLiberados = new boolean[DiasSemana.values().length];
    
    private HBox paneFotoUsuario;
    private HBox paneBotoesAba;
    private Button btnAbaInformacoes;
    private Button btnAbaInformacoesAcesso;
    private Button btnAbaDispositivos;
    private Button btnAbaChaveiros;
    private Button btnAbaControles;
    private Button btnAbaTemplates;
    private Button btnAbaFaces;

    private boolean isMorador = true; // o padrao sera a tela de morador
    private boolean isDadosAtualizados = false;

    public TextField getTxtEmail() {
        return this.txtEmail;
    }

    public TextField getTxtRg() {
        return this.txtRg;
    }

    /**
     * Returns the residential phone field.
     */
    public TextField getTxtTelefone() {
        return this.txtTelResidencial;
    }

    public TextField getTxtCelular() {
        return this.txtTelCelular;
    }

    /**
     * The password getters return PasswordField instances under the TextField type, since
     * PasswordField extends TextField.
     */
    public TextField getPwdSenha() {
        return this.txtPwdSenha;
    }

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
     * Unlike the other password getters, this one returns a plain TextField, so the visitor
     * password is shown unmasked.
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
    
    public UsuarioEntity getUsuario() {
        return this.usuario;
    }
    
    /**
     * Refreshes from the current boxes without clearing them and without a specific changed day.
     */
    public void atualizaCheckBox() {
        atualizaCheckBox(false, null);
    }
    
    /**
     * Keeps the day checkboxes, the diasLiberados array and the user entity in sync. Each day is a
     * Label whose graphic must be a CheckBox, otherwise the casts throw ClassCastException.
     */
    private void atualizaCheckBox(boolean zeraTodos,
            DiasSemana dia) {
        // In the morador mode every day is always allowed: the arguments are ignored, all entries
        // and boxes are set to true, and the disabled state of the day labels is left as it was.
        if (this.isMorador) {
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

            // The array is written only once isDadosAtualizados is set, so until then the boxes
            // can change while the days held for the user do not.
            if (this.isDadosAtualizados) {
                // The dia argument names the box the user just changed, and only that day's entry
                // is copied from the UI.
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
                        
        // usuario must be non-null whenever either flag is true. It is given this pane's array, so
        // the entity ends up holding the same values as diasLiberados.
        if (this.isDadosAtualizados || this.isMorador) {            
            this.usuario.setDiasDaSemana(diasLiberados);
        }        
    }
    
    private void redimensionar() {
        // Example: a 200 x 150 photo pane gives a 195 x 145 image, which keeps a 5 px margin. The
        // bindings follow every later resize of the pane.
        final int BORDA_FOTO = 5;
        
        this.ivFotoUsuario.fitWidthProperty().bind(this.paneFotoUsuario.
                    widthProperty().subtract(BORDA_FOTO));
        this.ivFotoUsuario.fitHeightProperty().bind(this.paneFotoUsuario.
                    heightProperty().subtract(BORDA_FOTO));
    }
    
    private void mostrarBotoesPrincipais(boolean valor) {
        // Shows or hides the node in the pane's bottom slot as a whole.
        this.getBottom().setVisible(valor);
    }
    
    /**
     * Creates the morador tab bar. Every tab button goes through verificaAlteracaoInformacao with
     * its own tab rather than switching tabs directly.
     */
    private void criaTelaMorador() {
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
        paneBotoesAba = ComponentesFactory.criarPaneHorizontal(Pos.CENTER_LEFT, new Node[]{
                                            btnAbaInformacoes,
                                            btnAbaDispositivos,
                                            btnAbaChaveiros,
                                            btnAbaControles,
                                            btnAbaTemplates,
                                            btnAbaFaces,
                                            btnAbaInformacoesAcesso});        
        paneBotoesAba.getStyleClass().add(ComponentesFactory.Estilo.FUNDO_PRINCIPAL.getClasse());
        // The tab bar takes the current form row, and the post-increment moves the next component
        // one row down.
        paneFormulario.add(paneBotoesAba, 0, linhaFormulario++);

        // aplica estilo ao formulario
        paneConteudo.getColumnConstraints().removeAll(new ColumnConstraints[0]);
        // Leaves the content grid with the single umaColuna constraint.
        paneConteudo.getColumnConstraints().add(umaColuna);
        
        // Remembers the grid row that holds paneConteudo, taken before linhaFormulario is
        // incremented past it.
        indiceGrid = linhaFormulario;
        paneFormulario.add(paneConteudo, 0, linhaFormulario++);

        // adiciona a tela principal de informacoes
        this.carregaConteudo(Abas.INFO_PESSOAL);
    }
}
