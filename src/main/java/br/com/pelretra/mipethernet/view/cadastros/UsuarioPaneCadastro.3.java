package br.com.pelretra.mipethernet.view.cadastros;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.entity.model.GrupoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.dados.ChaveiroTAGPaneDados;
import br.com.pelretra.mipethernet.view.dados.ControleRFPaneDados;
import br.com.pelretra.mipethernet.view.dados.DispositivoPaneDados;
import br.com.pelretra.mipethernet.view.dados.FacePaneDados;
import br.com.pelretra.mipethernet.view.dados.TemplatePaneDados;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteFoto;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.Estilo;
import java.util.ArrayList;
import java.util.List;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * Registration form for a user, split into tabs. Each criarPane* method builds a new GridPane, but
 * the input controls are fields of this class, so values typed in one tab survive switching to
 * another and back.
 */
public class UsuarioPaneCadastro
        extends BasePaneGerenciador<UsuarioEntity> {

    /*
     * Declarações
     */
    //Campos dados pessoais
    private TextField txtNome;
    private TextField txtCpf;
    private TextField txtRg;
    private TextField txtEmail;
    private TextField txtTelResidencial;
    private TextField txtTelCelular;
    private TextField txtApartamento;
    private TextField txtBloco;

    //Campo dados acesso
    private TextField txtLogin;
    private PasswordField txtPwdSenha;
    private PasswordField txtPwdConfirmacaoSenha;
    private PasswordField txtPwdSenhaSoftware;
    private PasswordField txtPwdConfirmacaoSenhaSoftware;

    //Seletor de nivel de acesso
    private ComboBox cBoxNivelAcesso;

    //Armazena dados do usuário
    UsuarioEntity usuario;

    //Labels
    private Label checkTodosOsDias;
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
    private Label lblGrupoAcesso;
    private Label lblBloco;

    /**
     * Seletor de Grupo de Acesso
     */
    private ComboBox cBoxGrupos;
    
    //variavel global para foto
    private ComponenteFoto ivFotoUsuario;

    
    //Abas
    private enum Abas {
        INFO_PESSOAL,
        INFO_ACESSO,
        INFO_DISPOSITIVO,
        INFO_CHAVEIRO,
        INFO_CONTROLE,
        INFO_TEMPLATE,
        INFO_FACE
    };
    
    //Variáveis de apoio
    private boolean isEdicao = false;
    private int indiceGrid;
    private List<GrupoEntity> grupos;
    private List<String> listaNiveisAcesso;
    private DispositivoPaneDados paneDispositivo;
    private ChaveiroTAGPaneDados paneChaveiro;
    private ControleRFPaneDados paneControle;
    private TemplatePaneDados paneTemplate;
    private FacePaneDados paneFace;
    
    private HBox paneFotoUsuario;
    
    private Button btnAbaInformacoes;
    private Button btnAbaInformacoesAcesso;
    private Button btnAbaDispositivos;
    private Button btnAbaChaveiros;
    private Button btnAbaControles;
    private Button btnAbaTemplates;
    private Button btnAbaFaces;
    
    private Button abaAtual;
    


    
    /**
     * Cria a interface da aba de informações pessoais
     *
     * @return GridPane
     */
    private GridPane criarPaneInformacoesPessoais() {
        // Every tab builder follows the same order. It removes the selected style from the
        // previous tab button, resets the global changed flag, marks its own button, and finally
        // records itself in abaAtual. That last step lets the next switch clear the right button.
        if (abaAtual != null) {
            abaAtual.getStyleClass().removeAll(Estilo.BOTAO_ABA_SELECIONADO.getClasse());
        }

        // The changed-information flag is reset whenever a tab is built, so switching tabs starts
        // it again from false.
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
        // Caps the photo box at 95 x 125, the same as its minimum, so the photo area has a fixed
        // size.
        paneFotoUsuario.setMaxSize(95, 125);
        paneFotoUsuario.setAlignment(Pos.CENTER);
        // The same HBox and photo component are reused every time this tab is rebuilt. Clearing
        // first avoids adding ivFotoUsuario twice to the same children list, which JavaFX rejects.
        paneFotoUsuario.getChildren().clear();
        paneFotoUsuario.getChildren().add(ivFotoUsuario);
        paneFotoUsuario.setCursor(Cursor.HAND);
        
        // Spanning two rows keeps the photo beside both the name row and the apartment/CPF/RG row
        // in column 1.
        GridPane.setRowSpan(paneFotoUsuario, 2);
        paneBlocoLinha1.add(paneFotoUsuario, 0, 0);
        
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
        // Percentages add up to 100: 30 for the group column plus 35 for each password column. The
        // same colunaSenha object is used for both password columns.
        colunaSenha.setPercentWidth(35);
        colunaCategoria.setPercentWidth(30);
        
        //Adiciona as colunas
        paneLinhaGrupoSenha.getColumnConstraints().addAll(colunaCategoria,
                colunaSenha, colunaSenha);

        //Ajusta o checkbox para "todos os dias" por padrão
        ((CheckBox) checkTodosOsDias.getGraphic()).setSelected(true);

        //Action para combobox de grupos
        cBoxGrupos.setOnAction(new EventHandler() {
            @Override
            public void handle(Event event) {
                //Verifica se foi selecionado algum item do combobox
                if (cBoxGrupos.getSelectionModel().getSelectedIndex() > 0) {
                    // Subtracts one because item 0 of the combo is not a group. Index 0 and index
                    // -1 (nothing selected) both go to the else branch. This only works while
                    // grupos stays in the same order as the combo items after the first.
                    GrupoEntity grupo = grupos.get(cBoxGrupos.getSelectionModel().getSelectedIndex() - 1);
                    usuario.setGrupo(grupo);

                    // Atribui à lista de dispositivos o valor dos dispositvos do grupo
                    if (usuario.getDispositivos() == null) {
                        usuario.setDispositivos(new ArrayList<>());
                    }
                    // The user's devices are replaced by the selected group's device list, so the
                    // list assigned just above never survives this branch.
                    usuario.setDispositivos(grupo.getDispositivos());
                } else {
                    // With no group chosen, the user keeps an empty device list rather than a
                    // stale one from the previous group.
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

        // abaAtual is updated before atualizaDados runs, so that call already sees this tab as the
        // current one.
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
        // This label is created again on every build, unlike the other labels, which are fields
        // reused across builds.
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
        // listaNiveisAcesso must hold at least four entries, or these lookups throw
        // IndexOutOfBoundsException. Each entry is passed as the argument of its own message.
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


        // The devices tab passes the current usuario and isEdicao, but only the first creation of
        // the pane uses them. This builder does not call atualizaDados.
        paneInformacoesDispositivo.add(getPaneDispositivo(usuario, isEdicao), 0, 0);
        abaAtual = btnAbaDispositivos;
        return paneInformacoesDispositivo;
    }

    private DispositivoPaneDados getPaneDispositivo() {
        return getPaneDispositivo(usuario, isEdicao);
    }

    /**
     * The pane is created only on the first call, so only that call's usuario and isEdicao take
     * effect. Later calls ignore both arguments and just refresh the existing pane's list.
     */
    private DispositivoPaneDados getPaneDispositivo(UsuarioEntity usuario, boolean isEdicao) {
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

        // The controls pane is reused between visits. Later visits only refresh its list.
        paneInformacoesControles.add(getPaneControle(usuario), 0, 0);

        abaAtual = btnAbaControles;
        return paneInformacoesControles;
    }

    private ControleRFPaneDados getPaneControle() {
        return getPaneControle(usuario);
    }

    private ControleRFPaneDados getPaneControle(UsuarioEntity usuario) {
        if (paneControle == null) {
            // Unlike the devices pane, this pane also receives the form grid, indiceGrid and the
            // bottom area. It is built once with the values they have on the first call.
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
        // The header goes into the form grid at the current linhaFormulario, and the
        // post-increment leaves the next row free for the content that follows.
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(),
                getBreadCrumb(), true);
        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }
}
