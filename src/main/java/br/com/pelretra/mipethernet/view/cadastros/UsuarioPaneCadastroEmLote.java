/*
 * Builds the JavaFX form for registering residents or visitors in batch and saves it through
 * UsuarioController.salvarEmLote. The constructor loads the configured labels, decides between a
 * new and an edited record, and fetches the device list. It then builds the header, the separator,
 * the input fields and the tab bar, and opens the personal-data tab. Text-field listeners write
 * straight into the shared UsuarioEntity, and switching tabs swaps the node at grid row
 * indiceGrid, reusing cached device, key-fob and remote panes. Saving sets fixed defaults, runs
 * the batch save on a background thread behind a wait modal, reports the outcome and returns to
 * the batch listing pane.
 */
package br.com.pelretra.mipethernet.view.cadastros;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.DispositivoController;
import br.com.pelretra.mipethernet.controller.cadastros.MipController;
import br.com.pelretra.mipethernet.controller.cadastros.UsuarioController;
import br.com.pelretra.mipethernet.controller.configuracoes.ConfiguracaoController;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.sdk.model.Rotulo;
import br.com.pelretra.mipethernet.sdk.model.Usuario;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.dados.ChaveiroTAGPaneDados;
import br.com.pelretra.mipethernet.view.dados.ControleRFPaneDados;
import br.com.pelretra.mipethernet.view.dados.DispositivoPaneDados;
import br.com.pelretra.mipethernet.view.dados.UsuarioPaneDadosEmLote;
import br.com.pelretra.mipethernet.view.uteis.ValidacaoTela;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteTimePickerSpinner;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * Relies on paneFormulario, paneConteudo, linhaFormulario, umaColuna and duasColunasIguais
 * inherited from BasePaneGerenciador; linhaFormulario is advanced each time a row is appended.
 */
public class UsuarioPaneCadastroEmLote extends BasePaneGerenciador<UsuarioEntity> {
    private TextField txtNome;
    private TextField txtApartamento;
    private PasswordField txtPwdSenha;
    private ComboBox cBoxCategoriaUsuario;
    private DatePicker txtDataInicio;
    private DatePicker txtDataFim;
    private UsuarioController usuarioController;
    private ConfiguracaoController configuracaoController;
    private DispositivoController dispositivoController;
    /**
     * Entidade do usuário
     */
    private UsuarioEntity usuario;
    private Label checkTodosOsDias;
    private Label checkDomingo;
    private Label checkSegunda;
    private Label checkTerca;
    private Label checkQuarta;
    private Label checkQuinta;
    private Label checkSexta;
    private Label checkSabado;
    private Label checkFeriado;
    private Label lblNome;
    private Label lblApartamento;
    private Label lblPwdSenha;
    private Label lblCategoriaUsuario;

    /**
     * Lista de abas
     */
    private enum Abas {
        INFO_PESSOAL,
        INFO_DISPOSITIVO,
        INFO_CHAVEIRO,
        INFO_CONTROLE
    }

    /**
     * Set to true by verificaEdicao only when the entity already has a positive id. It drives the
     * title, description and breadcrumb texts and is passed on to the device, key-fob and remote
     * panes.
     */
    private boolean isEdicao = false;
    /**
     * Grid row, and the expected child position, of the swappable tab content inside
     * paneFormulario; it is fixed in criaTelaMorador before any tab pane is built.
     */
    private int indiceGrid;
    private boolean[] diasLiberados = new boolean[Usuario.DiasSemana.values().length];
    /**
     * Read when the apartment label and tooltip are built, so it must be loaded before criarCampos
     * runs.
     */
    private Map<Rotulo.RotuloOpcao, Rotulo> labelsAtuais;
    private List<DispositivoEntity> dispositivos;
    private List<String> listaNiveisAcesso;
    /**
     * Created on first use and then reused, so list refreshes and the devices read at save time
     * come from the same instance.
     */
    private DispositivoPaneDados paneDispositivo;
    private ChaveiroTAGPaneDados paneChaveiro;
    private ControleRFPaneDados paneControle;
    private HBox paneBotoesAba;
    private Button btnAbaInformacoes;
    private Button btnAbaInformacoesAcesso;
    private Button btnAbaDispositivos;
    private Button btnAbaChaveiros;
    private Button btnAbaControles;
    /**
     * Tab button that currently holds the selected style; each tab builder strips the style from
     * it before marking its own button.
     */
    private Button abaAtual;
    private List<String> categoriasUsuario;
    private List<Usuario.DiasSemana> diasSemana;

    private boolean isMorador = true; // Sempre setar antes de fazer editar
    private List<DispositivoEntity> itens;
    private ComponenteTimePickerSpinner horaInicio;
    private ComponenteTimePickerSpinner horaFim;
    /**
     * Becomes true in verificaEdicao for residents; together with isMorador it allows
     * atualizaCheckBox to copy diasLiberados into the entity.
     */
    private boolean isDadosAtualizados = false;
    private MipController mipController;

    /**
     * Construtor do pane de cadastro em lote, considerando o usuario como morador
     */

    public UsuarioPaneCadastroEmLote(UsuarioEntity usuario) {
        // Delegates with isMorador set to true, so the title, breadcrumb and category list are the
        // resident ones.
        this(usuario, true);
    }

    /**
     * Construtor do pane de cadastro em lote
     */

    public UsuarioPaneCadastroEmLote(UsuarioEntity usuario, boolean isMorador) {
        new Date().getTime();
        // Must be assigned before verificaEdicao and criarCampos, because both read isMorador to
        // pick flags and the category list.
        this.isMorador = isMorador;
        if (labelsAtuais == null) {
            // Loaded before the fields are built, because the apartment label and tooltip read the
            // APARTAMENTO rotulo from this map.
            labelsAtuais = getConfiguracaoController().carregarConfiguracaoLabels();
        }

        // Sets usuario, isEdicao and the device list; every later step reads usuario, so this call
        // has to come first.
        verificaEdicao(usuario); // Verifica se o usuário está sendo inserido ou atualizado
        diasSemana = usuario.buscarListaDiasdaSemana();
        // Order matters: the header text depends on isEdicao, and criaTelaMorador places controls
        // that criarCampos creates and opens the personal tab.
        criarPaneCabecalho();
        criarSeparador();
        criarCampos();
        criaTelaMorador();

    }

    /**
     * Cria os campos do formulario
     */
    private void criarCampos() {
        /**
         * Elementos do formulario
         */
        lblNome = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_NOME") + ": *");
        txtNome = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_NOME_COMPLETO_TOOLTIP") + " " + StringsSistema.getString("PELRETRA_DO_USUARIO_TOOLTIP"), 34);
        // Every edit is written straight into usuario, so the entity always mirrors the field;
        // clearing the field stores an empty string.
        txtNome.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (!newValue.isEmpty() && !newValue.equals("")) {
                    usuario.setNome(newValue);
                } else {
                    usuario.setNome("");
                }
            }
        });

        // Each factory label carries a CheckBox as its graphic, which is why the listeners below
        // cast getGraphic() to CheckBox.
        checkTodosOsDias = ComponentesFactory.criarCheckHorizontal(Usuario.DiasSemana.TODOS_DIAS.toString(), ContentDisplay.TOP);

        checkDomingo = ComponentesFactory.criarCheckHorizontal(Usuario.DiasSemana.DOMINGO.toString(), ContentDisplay.TOP);
        checkSegunda = ComponentesFactory.criarCheckHorizontal(Usuario.DiasSemana.SEGUNDA.toString(), ContentDisplay.TOP);
        checkTerca = ComponentesFactory.criarCheckHorizontal(Usuario.DiasSemana.TERCA.toString(), ContentDisplay.TOP);
        checkQuarta = ComponentesFactory.criarCheckHorizontal(Usuario.DiasSemana.QUARTA.toString(), ContentDisplay.TOP);
        checkQuinta = ComponentesFactory.criarCheckHorizontal(Usuario.DiasSemana.QUINTA.toString(), ContentDisplay.TOP);
        checkSexta = ComponentesFactory.criarCheckHorizontal(Usuario.DiasSemana.SEXTA.toString(), ContentDisplay.TOP);
        checkSabado = ComponentesFactory.criarCheckHorizontal(Usuario.DiasSemana.SABADO.toString(), ContentDisplay.TOP);
        checkFeriado = ComponentesFactory.criarCheckHorizontal(Usuario.DiasSemana.FERIADO.toString(), ContentDisplay.TOP);
        txtDataInicio = ComponentesFactory.criarCampoData();
        txtDataFim = ComponentesFactory.criarCampoData();
        horaInicio = ComponentesFactory.criarCampoHoraSpinner();
        horaFim = ComponentesFactory.criarCampoHoraSpinner();
        ((CheckBox) checkTodosOsDias.getGraphic()).selectedProperty().addListener(new ChangeListener<Boolean>() {
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Every day listener calls atualizaCheckBox, which reselects all boxes. Unchecking
                // one box therefore fires this listener again when it flips back to true; that
                // second pass changes nothing, so the chain stops there.
                atualizaCheckBox(false, Usuario.DiasSemana.TODOS_DIAS);
            }
        });
        ((CheckBox) checkDomingo.getGraphic()).selectedProperty().addListener(new ChangeListener<Boolean>() {
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                atualizaCheckBox(false, Usuario.DiasSemana.DOMINGO);
            }
        });

        ((CheckBox) checkSegunda.getGraphic()).selectedProperty().addListener(new ChangeListener<Boolean>() {
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                atualizaCheckBox(false, Usuario.DiasSemana.SEGUNDA);
            }
        });
        ((CheckBox) checkTerca.getGraphic()).selectedProperty().addListener(new ChangeListener<Boolean>() {
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                atualizaCheckBox(false, Usuario.DiasSemana.TERCA);
            }
        });
        ((CheckBox) checkQuarta.getGraphic()).selectedProperty().addListener(new ChangeListener<Boolean>() {
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                atualizaCheckBox(false, Usuario.DiasSemana.QUARTA);
            }
        });
        ((CheckBox) checkQuinta.getGraphic()).selectedProperty().addListener(new ChangeListener<Boolean>() {
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                atualizaCheckBox(false, Usuario.DiasSemana.QUINTA);
            }
        });
        ((CheckBox) checkSexta.getGraphic()).selectedProperty().addListener(new ChangeListener<Boolean>() {
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                atualizaCheckBox(false, Usuario.DiasSemana.SEXTA);
            }
        });
        ((CheckBox) checkSabado.getGraphic()).selectedProperty().addListener(new ChangeListener<Boolean>() {
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                atualizaCheckBox(false, Usuario.DiasSemana.SABADO);
            }
        });

        ((CheckBox) checkFeriado.getGraphic()).selectedProperty().addListener(new ChangeListener<Boolean>() {
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                atualizaCheckBox(false, Usuario.DiasSemana.FERIADO);
            }
        });


        // Built as a plain password field here and then reconfigured by atualizaCampoTexto further
        // down, once its label exists.
        txtPwdSenha = ComponentesFactory.criarCampoSenha();
        lblCategoriaUsuario = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_CATEGORIA_USUARIO") + ":");
        // The category choices depend on isMorador, which the constructor assigns before this
        // runs.
        categoriasUsuario = getController().buscarListaCategoriaUsuario(isMorador);
        cBoxCategoriaUsuario = ComponentesFactory.criarCampoComboBox(categoriasUsuario);
        cBoxCategoriaUsuario.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_CATEGORIA_USUARIO_TOOLTIP")));
        // The label text is built from the configured APARTAMENTO rotulo, followed by ": *".
        lblApartamento = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_APARTAMENTO_ROTULO", labelsAtuais.get(Rotulo.RotuloOpcao.APARTAMENTO).getRotulo()) + ": *");
        // The tooltip uses PELRETRA_O when the configured rotulo equals one of the two default
        // apartment strings, and PELRETRA_O_A otherwise. Input is capped at 5 characters and
        // accepts positive digits only.
        txtApartamento = ComponentesFactory.criarCampoTexto(
                StringsSistema.getString("PELRETRA_APARTAMENTO_TOOLTIP", (
                        ValidacaoTela.validaIguais(
                                labelsAtuais.get(Rotulo.RotuloOpcao.APARTAMENTO).getRotulo(),
                                StringsSistema.getString("PELRETRA_APARTAMENTO"),
                                StringsSistema.getString("PELRETRA_APARTAMENTO_COMPLETO")
                        )
                                ? StringsSistema.getString("PELRETRA_O")
                                : StringsSistema.getString("PELRETRA_O_A")), labelsAtuais.get(Rotulo.RotuloOpcao.APARTAMENTO).getRotulo()
                ),
                5,
                ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS
        );

        // Mirrors the apartment text into usuario on every change; an empty field stores an empty
        // string.
        txtApartamento.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (!newValue.isEmpty() && !newValue.equals("")) {
                    usuario.setApartamento(newValue);
                } else {
                    usuario.setApartamento("");
                }
            }
        });
        lblPwdSenha = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_SENHA_FECHADURA") + ":");
        // The result is cast back to PasswordField, and input is limited to 8 positive digits.
        txtPwdSenha = (PasswordField) ComponentesFactory.atualizaCampoTexto(txtPwdSenha, 8, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
        txtPwdSenha.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_SENHA_FECHADURA_TOOLTIP")));

        // Stores the typed value as the secondary password; atualizaDados also writes into this
        // field, so programmatic setText calls pass through here too.
        txtPwdSenha.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.isEmpty() && !newValue.equals("")) {
                usuario.setSenhaSecundaria(newValue);
            } else {
                usuario.setSenhaSecundaria("");
            }
        });
    }

    private GridPane criarPaneInformacoesPessoais() {
        // removeAll clears every copy of the selected style from the previous tab. When the same
        // tab is clicked again, the button ends up with exactly one copy after the add below.
        if (abaAtual != null) {
            abaAtual.getStyleClass().removeAll(ComponentesFactory.Estilo.BOTAO_ABA_SELECIONADO.getClasse());
        }
        // Each tab builder resets the global changed-information flag, so opening a tab starts it
        // clean.
        ObjetosGlobais.setInformacaoAlterada(false);
        btnAbaInformacoes.getStyleClass().add(ComponentesFactory.Estilo.BOTAO_ABA_SELECIONADO.getClasse());
        GridPane paneInformacoesPessoais = new GridPane();
        paneInformacoesPessoais.setVgap(5.0);
        paneInformacoesPessoais.setHgap(5.0);
        int numeroLinha = 0;
        GridPane.setVgrow(paneInformacoesPessoais, Priority.ALWAYS);
        // The outer grid has a single column; the inner blocks below supply their own column
        // constraints.
        paneInformacoesPessoais.getColumnConstraints().add(umaColuna);

        /**
         * Linha 1: Nome
         */
        GridPane paneBlocoLinha1 = new GridPane();
        paneBlocoLinha1.setHgap(5.0);
        paneBlocoLinha1.setVgap(5.0);
        // Column 0 does not grow and stays empty here; the name and apartment rows go in column 1,
        // which takes all extra width.
        ColumnConstraints colunaFoto = new ColumnConstraints();
        ColumnConstraints colunaBlocoLinha1 = new ColumnConstraints();
        colunaFoto.setHgrow(Priority.NEVER);
        colunaBlocoLinha1.setHgrow(Priority.ALWAYS);
        paneBlocoLinha1.getColumnConstraints().addAll(colunaFoto, colunaBlocoLinha1);

        GridPane paneLinha1 = new GridPane();
        paneLinha1.setHgap(5.0);
        paneLinha1.setVgap(5.0);
        paneLinha1.getColumnConstraints().addAll(umaColuna);

        paneLinha1.add(lblNome, 0, 0);
        paneLinha1.add(txtNome, 0, 1);
        paneBlocoLinha1.add(paneLinha1, 1, 0);

        /**
         * Linha 2: Apartamento / Senha da fechadura
         */
        GridPane paneLinha = new GridPane();
        paneLinha.setHgap(5.0);
        paneLinha.setVgap(5.0);
        // Two equal columns: apartment on the left, lock password on the right, with the label in
        // row 0 and the field in row 1.
        paneLinha.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);

        paneLinha.add(lblApartamento, 0, 0);
        paneLinha.add(txtApartamento, 0, 1);
        paneLinha.add(lblPwdSenha, 1, 0);
        paneLinha.add(txtPwdSenha, 1, 1);
        paneBlocoLinha1.add(paneLinha, 1, 1);

        paneInformacoesPessoais.add(paneBlocoLinha1, 0, numeroLinha++);

        // Every time this tab is built, the floor is cleared and "all days" is selected. Selecting
        // it fires the day listener when it was unselected, which sets every day.
        usuario.setAndar("");
        ((CheckBox) checkTodosOsDias.getGraphic()).setSelected(true);

        /**
         * Adiciona a cor de fundo principal
         */
        paneInformacoesPessoais.getStyleClass().add(ComponentesFactory.Estilo.FUNDO_PRINCIPAL.getClasse());
        // abaAtual must be updated before atualizaDados, and atualizaDados must run after the
        // fields are placed, because it writes the entity values into them.
        abaAtual = btnAbaInformacoes;
        atualizaDados(Abas.INFO_PESSOAL);
        return paneInformacoesPessoais;
    }

    /**
     * Cria o pane de informacoes do dispositivo
     */

    private GridPane criarPaneInformacoesDispositivos() {

        // Same selection handling as the personal tab: clear the old style, reset the global flag,
        // then mark this tab's button.
        if (abaAtual != null) {
            abaAtual.getStyleClass().removeAll(ComponentesFactory.Estilo.BOTAO_ABA_SELECIONADO.getClasse());
        }

        ObjetosGlobais.setInformacaoAlterada(false);
        btnAbaDispositivos.getStyleClass().add(ComponentesFactory.Estilo.BOTAO_ABA_SELECIONADO.getClasse());
        GridPane paneInformacoesDispositivo = new GridPane();
        paneInformacoesDispositivo.getColumnConstraints().add(umaColuna);
        // Uses the cached device pane when one exists, so its list is refreshed rather than
        // rebuilt.
        paneInformacoesDispositivo.add(getPaneDispositivo(usuario, isEdicao), 0, 0);
        abaAtual = btnAbaDispositivos;
        return paneInformacoesDispositivo;
    }

    private DispositivoPaneDados getPaneDispositivo() {
        return getPaneDispositivo(usuario, isEdicao);
    }

    /**
     * The arguments only matter on the first call, which builds the pane; later calls ignore them
     * and just call atualizaLista on the cached pane.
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
            abaAtual.getStyleClass().removeAll(ComponentesFactory.Estilo.BOTAO_ABA_SELECIONADO.getClasse());
        }

        ObjetosGlobais.setInformacaoAlterada(false);
        btnAbaControles.getStyleClass().add(ComponentesFactory.Estilo.BOTAO_ABA_SELECIONADO.getClasse());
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
            // Receives paneFormulario, indiceGrid and the bottom node, so it has to be built after
            // criaTelaMorador has set indiceGrid.
            paneControle = new ControleRFPaneDados(usuario, isEdicao, paneFormulario, indiceGrid, getBottom());
        } else {
            paneControle.atualizaLista();
        }
        return paneControle;
    }

    private GridPane criarPaneInformacoesChaveiros() {

        if (abaAtual != null) {
            abaAtual.getStyleClass().removeAll(ComponentesFactory.Estilo.BOTAO_ABA_SELECIONADO.getClasse());
        }

        ObjetosGlobais.setInformacaoAlterada(false);
        btnAbaChaveiros.getStyleClass().add(ComponentesFactory.Estilo.BOTAO_ABA_SELECIONADO.getClasse());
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
            // Built once with the same form, row and bottom node as the remote pane; later calls
            // only refresh its list.
            paneChaveiro = new ChaveiroTAGPaneDados(usuario, isEdicao, paneFormulario, indiceGrid, getBottom());
        } else {
            paneChaveiro.atualizaLista();
        }
        return paneChaveiro;
    }

    /**
     * Create:
     * Breadcrumb
     * Titulo
     * Descricao
     */
    @Override
    protected void criarPaneCabecalho() {
        // The title, description and breadcrumb all depend on isEdicao and isMorador, so both must
        // be set before this runs.
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), true);
        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }

    @Override
    protected void opcaoSalvar() {
        // Calling getPaneDispositivo builds the device pane if the device tab was never opened, so
        // a device list is always read here.
        usuario.setDispositivos(getPaneDispositivo().getDispositivos());
        // Batch records always get NIVEL_4 and empty contact and document fields, whatever the
        // entity held before.
        usuario.setNivelAcesso(Usuario.Nivel.NIVEL_4);
        usuario.setTelefone("");
        usuario.setCelular("");
        usuario.setCpf("");
        usuario.setRg("");
        // Key fobs, remotes, biometrics and faces are set to null rather than empty lists for the
        // batch save.
        usuario.setChaveiros(null);
        usuario.setControles(null);
        usuario.setBiometrias(null);
        usuario.setFaces(null);
        // The wait modal is stored globally before the task starts, so the handlers below can
        // replace it with a result modal.
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

        Task<Boolean> task = new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                // Runs on the worker thread. The task reports success only when salvarEmLote
                // returns exactly 10; any other value, such as 0 or 9, ends in the error modal.
                int flag = getController().salvarEmLote(usuario);
                return flag == 10;
            }
        };

        // JavaFX runs Task state handlers on the FX Application Thread, so this one can show
        // dialogs and change the view directly.
        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {

                if (task.getValue()) {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
                } else {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }

                ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new UsuarioPaneDadosEmLote());

            }
        });

        // Cancellation and failure follow the same path: print the stored exception, show the
        // error modal and return to the batch listing.
        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                event.getSource().getException().printStackTrace();
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new UsuarioPaneDadosEmLote());

            }
        });

        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                event.getSource().getException().printStackTrace();
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new UsuarioPaneDadosEmLote());
            }
        });

        // A plain thread runs the task so the save does not block the FX thread while the wait
        // modal is visible.
        Thread minhaThread = new Thread(task);
        minhaThread.start();

        // Called only after the worker thread has started; the success, cancel and failure
        // handlers each set a new modal when the task ends.
        ObjetosGlobais.mostrarDialog();
    }

    @Override
    protected void opcaoCancelar() {
        // Cancelling discards the form and shows a new batch listing pane; nothing in usuario is
        // saved.
        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new UsuarioPaneDadosEmLote());
    }

    @Override
    protected String getTitulo() {
        // Example: an existing resident gives PELRETRA_EDITAR + " " + PELRETRA_MORADOR, and a new
        // visitor gives PELRETRA_NOVO + " " + PELRETRA_VISITANTE_PRESTADOR.
        return (isEdicao ? StringsSistema.getString("PELRETRA_EDITAR") : StringsSistema.getString("PELRETRA_NOVO")) + " "
                + (isMorador ? StringsSistema.getString("PELRETRA_MORADOR") : StringsSistema.getString("PELRETRA_VISITANTE_PRESTADOR"));
    }

    @Override
    protected String getDescricao() {
        // Four cases, chosen first by resident or visitor and then by edit or new.
        if (isMorador) {
            return isEdicao ? StringsSistema.getString("PELRETRA_MORADOR_DESCRICAO_EDITAR") : StringsSistema.getString("PELRETRA_MORADOR_DESCRICAO_NOVO");
        } else {
            return isEdicao ? StringsSistema.getString("PELRETRA_VISITANTE_DESCRICAO_EDITAR") : StringsSistema.getString("PELRETRA_VISITANTE_DESCRICAO_NOVO");
        }
    }

    @Override
    protected String getBreadCrumb() {
        // Example: a new resident yields PELRETRA_CADASTROS > PELRETRA_MORADORES > PELRETRA_NOVO.
        return StringsSistema.getString("PELRETRA_CADASTROS") + " > "
                + (isMorador ? StringsSistema.getString("PELRETRA_MORADORES") : StringsSistema.getString("PELRETRA_VISITANTES")) + " > "
                + (isEdicao ? StringsSistema.getString("PELRETRA_EDITAR") : StringsSistema.getString("PELRETRA_NOVO"));
    }

    @Override
    protected void verificaEdicao(UsuarioEntity dado) {
        // isMorador is already assigned in the constructor at this point, so residents start with
        // isDadosAtualizados set to true.
        if (isMorador) {
            isDadosAtualizados = true;
        }
        usuario = dado;
        // The full device list is always fetched, but it is assigned to the entity only for new
        // records.
        dispositivos = getDispositivoController().buscarDispositivos();
        // A null id or an id of zero or less counts as a new record. It gets every device and
        // empty credential lists, while a positive id switches the form into edit mode.
        if (usuario == null || usuario.getId() == null || usuario.getId() <= 0L) {
            usuario.setDispositivos(dispositivos);
            usuario.setControles(new ArrayList<>());
            usuario.setBiometrias(new ArrayList<>());
            usuario.setFaces(new ArrayList<>());
            usuario.setChaveiros(new ArrayList<>());
        } else {
            isEdicao = true;
        }
        // Both new and edited records leave this method at NIVEL_4.
        usuario.setNivelAcesso(Usuario.Nivel.NIVEL_4);
    }

    /**
     * Carrega conteudo do painel
     */
    private void carregaConteudo(Abas aba) {
        // remove(int) works on the position in the child list, not on the grid row, and add
        // appends to the end of that list. The swap therefore holds only while the content pane is
        // the child at position indiceGrid.
        paneFormulario.getChildren().remove(indiceGrid);

        // Each tab builder also moves the selected-tab style and resets the global changed flag
        // before its pane is placed.
        switch (aba) {

            case INFO_PESSOAL:
                paneConteudo = criarPaneInformacoesPessoais();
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

            // An unexpected tab value falls back to the personal-data pane.
            default:
                paneConteudo = criarPaneInformacoesPessoais();
                break;
        }
        // The new tab content takes the same grid row the removed node had.
        paneFormulario.add(paneConteudo, 0, indiceGrid);
    }

    /**
     * Linha para separar o conteúdo
     */
    @Override
    protected void criarSeparador() {
        // Takes the next form row and advances linhaFormulario, so it has to run between the
        // header and the tab bar.
        paneFormulario.add(ComponentesFactory.criarSeparador(), 0, linhaFormulario++);
    }

    private void atualizaDados(Abas aba) {
        // Only residents get their stored values copied back into the fields, and only on the
        // personal-data tab.
        if (isMorador) {
            switch (aba) {
                case INFO_PESSOAL:
                    txtNome.setText(usuario.getNome());
                    txtApartamento.setText(usuario.getApartamento());
                    txtNome.setText(usuario.getNome());
                    if (usuario.getSenhaAcesso() != null && !usuario.getSenhaAcesso().isEmpty() &&
                            (usuario.getSenhaSecundaria() == null || usuario.getSenhaSecundaria().isEmpty())) {
                        // Moves a legacy access password into the secondary password with the
                        // apartment appended. For example, access "12" with apartment "101"
                        // becomes "12101", and the access password is then cleared.
                        usuario.setSenhaSecundaria(usuario.getSenhaAcesso() + usuario.getApartamento());
                        usuario.setSenhaAcesso("");
                    }
                    // Setting the field fires its listener, which writes the same value back into
                    // usuario.
                    txtPwdSenha.setText(usuario.getSenhaSecundaria());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Retorna o campo de nome
     */
    public TextField getTxtNome() {
        return txtNome;
    }

    /**
     * Retorna o campo do apartamento
     */
    public TextField getTxtApartamento() {
        return txtApartamento;
    }

    /**
     * Retorna o campo da senha da fechadura
     */
    public TextField getPwdSenha() {
        return txtPwdSenha;
    }

    public Button getBtnAbaInformacoesAcesso() {
        return btnAbaInformacoesAcesso;
    }

    public UsuarioEntity getUsuario() {
        return usuario;
    }

    /**
     * Public entry point with no specific day; the private overload is run with no day selected.
     */
    public void atualizaCheckBox() {
        atualizaCheckBox(false, null);
    }

    private void atualizaCheckBox(boolean zeraTodos, Usuario.DiasSemana dia) {
        diasLiberados[Usuario.DiasSemana.TODOS_DIAS.ordinal()] = true;
        diasLiberados[Usuario.DiasSemana.DOMINGO.ordinal()] = true;
        diasLiberados[Usuario.DiasSemana.SEGUNDA.ordinal()] = true;
        diasLiberados[Usuario.DiasSemana.TERCA.ordinal()] = true;
        diasLiberados[Usuario.DiasSemana.QUARTA.ordinal()] = true;
        diasLiberados[Usuario.DiasSemana.QUINTA.ordinal()] = true;
        diasLiberados[Usuario.DiasSemana.SEXTA.ordinal()] = true;
        diasLiberados[Usuario.DiasSemana.SABADO.ordinal()] = true;
        diasLiberados[Usuario.DiasSemana.FERIADO.ordinal()] = true;

        ((CheckBox) checkTodosOsDias.getGraphic()).setSelected(true);
        ((CheckBox) checkSegunda.getGraphic()).setSelected(true);
        ((CheckBox) checkTerca.getGraphic()).setSelected(true);
        ((CheckBox) checkQuarta.getGraphic()).setSelected(true);
        ((CheckBox) checkQuinta.getGraphic()).setSelected(true);
        ((CheckBox) checkSexta.getGraphic()).setSelected(true);
        ((CheckBox) checkSabado.getGraphic()).setSelected(true);
        ((CheckBox) checkDomingo.getGraphic()).setSelected(true);
        ((CheckBox) checkFeriado.getGraphic()).setSelected(true);
        // The array is copied into the entity only for residents, or once verificaEdicao has set
        // isDadosAtualizados.
        if (isDadosAtualizados || isMorador) {
            usuario.setDiasDaSemana(diasLiberados);
        }
    }

    private void criaTelaMorador() {

        /**
         * Botoes
         */
        btnAbaInformacoes = ComponentesFactory.criarBotaoAba(StringsSistema.getString("PELRETRA_INFORMACOES_MORADOR"), ComponentesFactory.ImagemIcone.IMAGEM_USUARIO_PEQUENA);
        // Tab clicks go through verificaAlteracaoInformacao, which reloads the chosen tab content.
        btnAbaInformacoes.setOnAction(new EventHandler() {
            @Override
            public void handle(Event event) {
                verificaAlteracaoInformacao(Abas.INFO_PESSOAL);
            }
        });
        btnAbaDispositivos = ComponentesFactory.criarBotaoAba(StringsSistema.getString("PELRETRA_INFORMACOES_DISPOSITIVO"), ComponentesFactory.ImagemIcone.IMAGEM_DISPOSITIVO_PEQUENA);
        btnAbaDispositivos.setOnAction(new EventHandler() {
            @Override
            public void handle(Event event) {
                verificaAlteracaoInformacao(Abas.INFO_DISPOSITIVO);
            }
        });

        btnAbaChaveiros = ComponentesFactory.criarBotaoAba(StringsSistema.getString("PELRETRA_INFORMACOES_CHAVEIRO"), ComponentesFactory.ImagemIcone.IMAGEM_CHAVEIRO_PEQUENA);
        btnAbaControles = ComponentesFactory.criarBotaoAba(StringsSistema.getString("PELRETRA_INFORMACOES_CONTROLE"), ComponentesFactory.ImagemIcone.IMAGEM_CONTROLE_PEQUENA);
        btnAbaInformacoesAcesso = ComponentesFactory.criarBotaoAba(StringsSistema.getString("PELRETRA_INFORMACOES_MORADOR_SGA"), ComponentesFactory.ImagemIcone.IMAGEM_ACESSO_PEQUENA);

        paneBotoesAba = new HBox();
        paneBotoesAba.setPadding(new Insets(0, 0, 0, 0));
        // The factory returns the horizontal pane that goes into the form, holding the
        // personal-data and device tab buttons.
        paneBotoesAba = ComponentesFactory.criarPaneHorizontal(Pos.CENTER_LEFT, btnAbaInformacoes, btnAbaDispositivos);
        paneBotoesAba.getStyleClass().add(ComponentesFactory.Estilo.FUNDO_PRINCIPAL.getClasse());
        // The tab bar takes the row after the separator; the row after it is recorded as
        // indiceGrid for the swappable content.
        paneFormulario.add(paneBotoesAba, 0, linhaFormulario++);


        /**
         * Conteudo
         */
        paneConteudo.getColumnConstraints().removeAll();
        paneConteudo.getColumnConstraints().add(umaColuna);
        // indiceGrid has to be recorded before the placeholder is added, because carregaConteudo
        // removes and replaces the node at that position.
        indiceGrid = linhaFormulario;
        paneFormulario.add(paneConteudo, 0, linhaFormulario++);
        // Opening the personal tab places the fields, fills them from usuario and selects "all
        // days".
        carregaConteudo(Abas.INFO_PESSOAL);
    }

    private UsuarioController getController() {
        // All three controllers are created lazily on first use and then kept for the life of the
        // pane.
        if (usuarioController == null) {
            usuarioController = new UsuarioController();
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
        if (dispositivoController == null) {
            dispositivoController = new DispositivoController();
        }
        return dispositivoController;
    }

    public boolean isMorador() {
        return isMorador;
    }

    public boolean isEdicao() {
        return isEdicao;
    }

    /**
     * Tab clicks only reload the chosen content; the global changed flag is not consulted before
     * switching.
     */
    private void verificaAlteracaoInformacao(Abas aba) {
        carregaConteudo(aba);
    }
}
