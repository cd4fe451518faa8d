/*
 * Builds and runs the JavaFX form that creates or edits an access group: its name, user category,
 * responsible user, access period and the devices the group may use. The constructor first loads
 * the group through verificaEdicao, which also keeps a snapshot of the original values when
 * editing. It then lays out the panes, and atualizaDados fills them. The combo-box listeners call
 * verificaTipoEscolhido, which swaps the period panel between a date-range layout and a total-time
 * layout. The table switches edit grupo's device list in memory, and opcaoSalvar compares the form
 * with the snapshot before salvarGrupo saves on a background Task.
 */
package br.com.pelretra.mipethernet.view.cadastros;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.DispositivoController;
import br.com.pelretra.mipethernet.controller.cadastros.GrupoController;
import br.com.pelretra.mipethernet.controller.cadastros.UsuarioController;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.GrupoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.Usuario;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.dados.GrupoPaneDados;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteComboBox;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteTimePickerSpinner;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.util.Callback;

import org.controlsfx.control.ToggleSwitch;

/**
 * View de configuração do grupo de acessos de dispositivos
 */
public class GrupoPaneCadastro extends BasePaneGerenciador<GrupoEntity> {
    private TextField txtNome;

    /**
     * Responsible-user picker, built in verificaEdicao before any layout code runs. Index 0 holds
     * either the group's current responsible user or a placeholder with id 0 named from
     * PELRETRA_NENHUM, and selectFirst relies on that position.
     */
    private ComponenteComboBox cBoxUsuarios;

    /**
     * Period-type combo. Its selected index is turned into GrupoEntity.TipoPeriodo through
     * values() and compared with ordinals, so the list from buscarTiposPeriodo must keep the
     * enum's order, and a selection must exist whenever it is read.
     */
    private ComboBox cBoxTipoPeriodo;

    /**
     * User-category combo. Its index is mapped to Categoria through Categoria.getTipoUsuario and
     * compared with MORADOR.ordinal(), so the order of the names from buscarListaCategoriaUsuario
     * must match the enum.
     */
    private ComboBox cBoxCategoriaUsuario;

    private List<UsuarioEntity> listaUsuarios;

    private List<String> listaTipos;

    /**
     * These date and hour controls are created anew each time exibeTipoEntreDatas runs and are
     * null until then. The totalHoras spinner below is likewise created only by exibeTipoTempo, so
     * code reads each of them only on the branch for its own period type.
     */
    private DatePicker txtDataInicio;

    private DatePicker txtDataFim;

    private ComponenteTimePickerSpinner horaInicio;

    private ComponenteTimePickerSpinner horaFim;

    private ComponenteTimePickerSpinner totalHoras;

    private GrupoController grupoController;

    private UsuarioController usuarioController;

    /**
     * The group being edited or created. The table switches change its device list in place, and
     * salvarGrupo copies the form into this same object before handing it to the controller.
     */
    GrupoEntity grupo;

    private boolean isEdicao = false;

    private GridPane paneCadastro;

    private GridPane paneTipo;

    private GridPane paneInfo;

    private TableView<DispositivoEntity> tabela;

    private TableColumn coluna;

    private TableColumn<DispositivoEntity, Void> colunaBotoes;

    private TableColumn<DispositivoEntity, String> colunaStatus;

    private TableColumn<DispositivoEntity, String> colunaTipo;

    /**
     * Every device returned by DispositivoController. The table shows all of them, whether or not
     * the group already includes them, and the cell factories decide the status by id.
     */
    private List<DispositivoEntity> itens;

    private ScrollPane scrollPane;

    private DispositivoController dispositivoController;

    /**
     * Labels whose graphic is the CheckBox for that day, which is why every read and write casts
     * getGraphic() to CheckBox.
     */
    private Label checkDomingo;

    private Label checkSabado;

    private Label checkFeriado;

    /**
     * Snapshot taken in verificaEdicao of the group as it was loaded. opcaoSalvar uses it only to
     * detect what the user changed, and it stays unset for a new group, where the comparison
     * branch never runs.
     */
    private List<DispositivoEntity> dispositivosAtuais;

    private GrupoEntity.TipoPeriodo tipoPeriodoAtual;

    private Categoria categoriaGrupoAtual;

    private Date dataInicioAtual;

    private Date dataFimAtual;

    private int periodoTempoAtual;

    private boolean isSabadoLiberado;

    private boolean isDomingoLiberado;

    private boolean isFeriadoLiberado;

    /**
     * Change flags computed by opcaoSalvar and read later by the save task, which passes them to
     * GrupoController.salvar. They are reset at the start of each save attempt, so values from an
     * earlier attempt never carry over.
     */
    boolean isTipoPeriodoAlterado = false;
    boolean isCategoriaGrupoAlterada = false;
    boolean isDataAlterada = false;
    boolean isPeriodoAlterado = false;
    boolean isDispositivoAlterado = false;

    /**
     * Método construtor da classe!
     * @param grupo
     */
    public GrupoPaneCadastro(GrupoEntity grupo) {
        //Verifica se é uma edição
        verificaEdicao(grupo);

        //Criar cabecalho
        criarPaneCabecalho();

        criarSeparador();

        // paneCadastro is a single-column grid stacked in rows 1 to 4: name and category, then
        // responsible user and period type, then the period panel, then the device table.
        paneCadastro = new GridPane();
        paneCadastro.setHgap(5);
        paneCadastro.setVgap(5);
        paneCadastro.getStyleClass().add(ComponentesFactory.Estilo.FUNDO_PRINCIPAL.getClasse());
        paneCadastro.getColumnConstraints().add(umaColuna);
        paneFormulario.add(paneCadastro, 0, linhaFormulario++);

        //cria uma linha que contém nome do grupo e a categoria de usuário
        GridPane paneLinha1 = new GridPane();
        paneLinha1.setHgap(5);
        paneLinha1.setVgap(5);
        paneLinha1.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);

        //CAMPO NOME DO GRUPO
        Label lblNome = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_NOME") + ": *");

        txtNome = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_GRUPO_NOME_TOOLTIP"), 50);

        paneLinha1.add(lblNome, 0, 0);
        paneLinha1.add(txtNome, 0, 1);

        //CAMPO CATEGORIA DE USUÁRIO
        Label lblCategoriaUsuario = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_CATEGORIA_USUARIO") + ":");

        // Category names come from the controller. The first one is selected before the listener
        // is attached, so this initial selection does not call verificaTipoEscolhido while
        // paneInfo, paneTipo and cBoxTipoPeriodo are still null.
        List<String> categorias = getController().buscarListaCategoriaUsuario();

        cBoxCategoriaUsuario = ComponentesFactory.criarCampoComboBox(categorias);

        cBoxCategoriaUsuario.getSelectionModel().selectFirst();

        cBoxCategoriaUsuario.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_CATEGORIA_USUARIO_GRUPO_TOOLTIP")));

        // Any later category change re-runs verificaTipoEscolhido, which hides or shows the period
        // panes and rebuilds the period panel.
        cBoxCategoriaUsuario.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue observable, String oldValue, String newValue) {
                verificaTipoEscolhido();
            }
        });

        paneLinha1.add(lblCategoriaUsuario, 1, 0);
        paneLinha1.add(cBoxCategoriaUsuario, 1, 1);

        paneCadastro.add(paneLinha1, 0, 1);

        //Cria um painel que exibirá a lista de usuários registrados
        paneInfo = new GridPane();
        paneInfo.setHgap(5);
        paneInfo.setVgap(5);
        paneInfo.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);

        //cria o campo com a lista de usuários
        Label lblUsuarios = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_GRUPO_USUARIO") + ":");

        //adiciona o componente ComboBox personalizado
        paneInfo.add(lblUsuarios, 0, 0);
        // cBoxUsuarios already exists at this point because verificaEdicao created and filled it
        // before the header and this layout were built.
        paneInfo.add(cBoxUsuarios, 0, 1);

        //cria o campo com a lista de tipos de período
        listaTipos = getController().buscarTiposPeriodo();

        cBoxTipoPeriodo = ComponentesFactory.criarCampoComboBox(listaTipos, cBoxTipoPeriodo);

        cBoxTipoPeriodo.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_GRUPO_TIPOS_TOOLTIP")));

        Label lblTipos = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_GRUPO_TIPOS") + ":");

        // A period-type change re-runs verificaTipoEscolhido, which rebuilds paneTipo and so
        // discards the date, hour and time controls and any values typed into them.
        cBoxTipoPeriodo.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue observable, String oldValue, String newValue) {
                verificaTipoEscolhido();
            }
        });

        paneInfo.add(lblTipos, 1, 0);
        paneInfo.add(cBoxTipoPeriodo, 1, 1);

        // Binding managed to visible makes a hidden pane take no space in the grid instead of
        // leaving an empty row.
        paneInfo.managedProperty().bind(paneInfo.visibleProperty());

        paneCadastro.add(paneInfo, 0, 2);

        paneTipo = new GridPane();
        paneTipo.setHgap(5);
        paneTipo.setVgap(5);
        paneTipo.getStyleClass().add(ComponentesFactory.Estilo.FUNDO_PRINCIPAL.getClasse());
        paneTipo.getColumnConstraints().add(umaColuna);
        //Bind para remover o paneTipo quando fica invisível
        paneTipo.managedProperty().bind(paneTipo.visibleProperty());

        paneCadastro.add(paneTipo, 0, 3);
        // getPaneDispositivo also wraps paneFormulario in the scroll pane and sets it as this
        // view's centre, so the whole form is attached to the view during that call.
        Node paneDispositivo = getPaneDispositivo();

        paneCadastro.add(paneDispositivo, 0, 4);

        // Lays out the panes for the initial selections. atualizaDados must come after it, because
        // it writes into the period controls that this call creates.
        verificaTipoEscolhido();

        //Atualiza o painel
        atualizaDados();
    }

    @Override
    protected void criarPaneCabecalho() {
        // The title, description and breadcrumb all depend on isEdicao, so this must run after
        // verificaEdicao. The header takes the next free row of paneFormulario.
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(),
                getBreadCrumb(), true);
        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }

    @Override
    protected void opcaoSalvar() {
        //Realiza a validação dos dados obrigatórios
        if (getController().validar()) {
            // The flags are cleared first. For a new group no comparison runs and they all stay
            // false, so salvarGrupo is called straight away without the confirmation dialog.
            isTipoPeriodoAlterado = false;
            isCategoriaGrupoAlterada = false;
            isDataAlterada = false;
            isPeriodoAlterado = false;
            isDispositivoAlterado = false;

            //Verifica se tem alterações
            if (isEdicao) {
                //1ª verificação: houve alteração nos dispositivos?

                isDispositivoAlterado = getController().verificarAlteracoesDoGrupo(grupo, dispositivosAtuais);

                //2ª verificação: o tipo de período foi alterado?
                if (!tipoPeriodoAtual.equals(GrupoEntity.TipoPeriodo.values()[cBoxTipoPeriodo.getSelectionModel().getSelectedIndex()])) {
                    // Set when the selected index, mapped through TipoPeriodo.values(), differs
                    // from the type loaded with the group.
                    isTipoPeriodoAlterado = true;
                }

                //3ª verificação: a categoria foi alterada?
                if ((categoriaGrupoAtual.equals(Categoria.MORADOR)
                        && !Categoria.getTipoUsuario(cBoxCategoriaUsuario.getSelectionModel().getSelectedIndex()).equals(Categoria.MORADOR))
                        || ((categoriaGrupoAtual.equals(Categoria.VISITANTE) || categoriaGrupoAtual.equals(Categoria.PRESTADOR_SERVICO))
                        && Categoria.getTipoUsuario(cBoxCategoriaUsuario.getSelectionModel().getSelectedIndex()).equals(Categoria.MORADOR))) {
                    // Only a move across the MORADOR boundary counts: MORADOR to VISITANTE or
                    // PRESTADOR_SERVICO, or either of those back to MORADOR. Switching between
                    // VISITANTE and PRESTADOR_SERVICO leaves this flag false, and the date or time
                    // checks below then run.
                    isCategoriaGrupoAlterada = true;
                }

                //Só verifica as datas ou o tempo se categoria e tipo de período não foram alterados e a categoria do usuário for de VISITANTE ou PRESTADOR DE SERVIÇO
                if (!isTipoPeriodoAlterado && !isCategoriaGrupoAlterada
                        && (Categoria.getTipoUsuario(cBoxCategoriaUsuario.getSelectionModel().getSelectedIndex()).equals(Categoria.VISITANTE)
                        || Categoria.getTipoUsuario(cBoxCategoriaUsuario.getSelectionModel().getSelectedIndex()).equals(Categoria.PRESTADOR_SERVICO))) {
                    //Verifica o tipo de período informado
                    if (GrupoEntity.TipoPeriodo.values()[cBoxTipoPeriodo.getSelectionModel().getSelectedIndex()].equals(GrupoEntity.TipoPeriodo.TIPO_ENTRE_DATAS)) {
                        // The start instant is rebuilt exactly as salvarGrupo will store it: date
                        // from the picker (Calendar months are zero-based, hence the minus one),
                        // hour and minute from the spinner or 00:00 when it is empty, seconds and
                        // milliseconds zeroed. Fields left unset keep the current clock value from
                        // getInstance.
                        Calendar dataInicio = GregorianCalendar.getInstance();
                        if (txtDataInicio.getValue() != null) {
                            dataInicio.set(Calendar.DAY_OF_MONTH, txtDataInicio.getValue().getDayOfMonth());
                            dataInicio.set(Calendar.MONTH, txtDataInicio.getValue().getMonthValue() - 1);
                            dataInicio.set(Calendar.YEAR, txtDataInicio.getValue().getYear());
                        }
                        if (horaInicio.getValue() != null) {
                            // atualizaHora is called before the spinner value is read, here and
                            // before each matching read in salvarGrupo, so both places see the
                            // same hour and minute.
                            horaInicio.atualizaHora();
                            dataInicio.set(Calendar.HOUR_OF_DAY, horaInicio.getValue().getHour());
                            dataInicio.set(Calendar.MINUTE, horaInicio.getValue().getMinute());
                        } else {
                            dataInicio.set(Calendar.HOUR_OF_DAY, 0);
                            dataInicio.set(Calendar.MINUTE, 0);
                        }
                        dataInicio.set(Calendar.SECOND, 0);
                        dataInicio.set(Calendar.MILLISECOND, 0);

                        // The stored start gets the same zeroed seconds and milliseconds, so only
                        // a difference in date, hour or minute makes the two Calendars unequal.
                        // Example: a stored 08:00:30 and a form value of 08:00 compare equal,
                        // while a form value of 08:15 sets isDataAlterada. A group with no stored
                        // start always counts as changed.
                        Calendar dataInicioAtualGrupo = GregorianCalendar.getInstance();
                        if (dataInicioAtual != null) {
                            dataInicioAtualGrupo.setTime(dataInicioAtual);
                            dataInicioAtualGrupo.set(Calendar.SECOND, 0);
                            dataInicioAtualGrupo.set(Calendar.MILLISECOND, 0);

                            //Valida se a data e/ou a hora de ínicio foi alterada
                            if (!dataInicioAtualGrupo.equals(dataInicio)) {
                                isDataAlterada = true;
                            }
                        } else {
                            //Não contém  data de início cadastrada
                            isDataAlterada = true;
                        }

                        // The end follows the same recipe but defaults to 23:59 and always ends at
                        // second 59, so a form end of 18:30 becomes 18:30:59.000.
                        Calendar dataFim = GregorianCalendar.getInstance();
                        if (txtDataFim.getValue() != null) {
                            dataFim.set(Calendar.DAY_OF_MONTH, txtDataFim.getValue().getDayOfMonth());
                            dataFim.set(Calendar.MONTH, txtDataFim.getValue().getMonthValue() - 1);
                            dataFim.set(Calendar.YEAR, txtDataFim.getValue().getYear());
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

                        // Forcing second 59 on the stored end matches the form side, so a stored
                        // 18:30:59 and a form value of 18:30 compare equal, and only a different
                        // date, hour or minute marks a change.
                        Calendar dataFimAtualGrupo = GregorianCalendar.getInstance();
                        if (dataFimAtual != null) {
                            dataFimAtualGrupo.setTime(dataFimAtual);
                            dataFimAtualGrupo.set(Calendar.SECOND, 59);
                            dataFimAtualGrupo.set(Calendar.MILLISECOND, 0);

                            //Valida se a data e/ou a hora de fim foi alterada
                            if (!dataFimAtualGrupo.equals(dataFim)) {
                                isDataAlterada = true;
                            }
                        } else {
                            //Não contém  data de fim cadastrada
                            isDataAlterada = true;
                        }

                        // Toggling the Saturday, Sunday or holiday checkbox also counts as a date
                        // change, which brings up the confirmation dialog.
                        if (isSabadoLiberado != ((CheckBox) checkSabado.getGraphic()).isSelected()
                                || isDomingoLiberado != ((CheckBox) checkDomingo.getGraphic()).isSelected()
                                || isFeriadoLiberado != ((CheckBox) checkFeriado.getGraphic()).isSelected()) {
                            isDataAlterada = true;
                        }
                    } else if (GrupoEntity.TipoPeriodo.values()[cBoxTipoPeriodo.getSelectionModel().getSelectedIndex()].equals(GrupoEntity.TipoPeriodo.TIPO_TEMPO)) {
                        //Verifica o tempo de acesso informado
                        int totalTempo = 0;

                        // Total time is compared in minutes: a spinner value of 01:30 gives 1 * 60
                        // + 30 = 90, which is checked against the tempoTotal loaded with the
                        // group. An empty spinner counts as 0.
                        if (totalHoras.getValue() != null) {
                            totalHoras.atualizaHora();
                            totalTempo = totalHoras.getValue().getHour() * 60 + totalHoras.getValue().getMinute();
                        }

                        if (totalTempo != periodoTempoAtual) {
                            isPeriodoAlterado = true;
                        }
                    }
                }

            }

            //Verifica se houve alterações em algum campo
            if (isDispositivoAlterado || isPeriodoAlterado || isDataAlterada) {
                //EXIBE UM DIALOG PERGUNTANDO SE DESEJA CONTINUAR!
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO,
                        StringsSistema.getString("PELRETRA_MENSAGEM_CONFIRMACAO_PADRAO"),
                        StringsSistema.getString("PELRETRA_MENSAGEM_OPERACAO_DEMORADA")) {
                    // The dialog appears only for device, date or time changes; type and category
                    // changes alone save without it but still reach the controller through their
                    // flags. salvarGrupo runs only from the OK action, after super.acaoBotaoOk().
                    @Override
                    protected void acaoBotaoOk() {
                        super.acaoBotaoOk();
                        //Salvar dados do formulário
                        salvarGrupo();
                    }
                }).mostrarDialog();
            } else {
                //Salvar dados do formulário
                salvarGrupo();
            }
        }

    }

    @Override
    protected void opcaoCancelar() {
        //RETORNANDO PARA GRUPOPANEDADOS
        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new GrupoPaneDados());
    }

    @Override
    protected String getTitulo() {
        // Joins the edit or new label and the group label with a single space, choosing by
        // isEdicao.
        return (isEdicao ? StringsSistema.getString("PELRETRA_EDITAR") : StringsSistema.getString("PELRETRA_NOVO")) + " " + StringsSistema.getString("PELRETRA_GRUPO");
    }

    @Override
    protected String getDescricao() {
        return isEdicao ? StringsSistema.getString("PELRETRA_GRUPO_DESCRICAO_EDITAR") : StringsSistema.getString("PELRETRA_GRUPO_DESCRICAO_NOVO");
    }

    @Override
    protected String getBreadCrumb() {
        // Three parts joined with " > ": the cadastros label, the grupos label, then the edit or
        // new label.
        return StringsSistema.getString("PELRETRA_CADASTROS") + " > " + StringsSistema.getString("PELRETRA_GRUPOS")
                + " > " + (isEdicao ? StringsSistema.getString("PELRETRA_EDITAR") : StringsSistema.getString("PELRETRA_NOVO"));
    }

    @Override
    protected void verificaEdicao(GrupoEntity dado) {
        grupo = dado;
        // A group counts as saved only when it has an id greater than zero. A null or zero id
        // takes the new-group branch.
        if (grupo != null && grupo.getId() != null && grupo.getId() > 0) {
            //É EDIÇÃO
            isEdicao = true;

            //Buscar novamente o grupo com os dados completos
            grupo = getController().buscarDadosCompletoGrupo(grupo);

            //salvar os dados iniciais do grupo para possíveis comparações
            dispositivosAtuais = getController().copiarDispositivosAtuais(grupo);
            // These values are taken before the form can change grupo, giving opcaoSalvar its
            // baseline. The device snapshot comes from copiarDispositivosAtuais because the table
            // switches edit grupo.getDispositivos() in place, so a later comparison against that
            // list itself would show no change.
            tipoPeriodoAtual = grupo.getTipoPeriodo();
            dataInicioAtual = grupo.getDataInicio();
            dataFimAtual = grupo.getDataFim();
            categoriaGrupoAtual = grupo.getTipoUsuario();
            periodoTempoAtual = grupo.getTempoTotal();
            isSabadoLiberado = grupo.isLiberacaoSabado();
            isDomingoLiberado = grupo.isLiberacaoDomingo();
            isFeriadoLiberado = grupo.isLiberacaoFeriado();

            // When editing, the combo lists one entry only: the current responsible user, or a
            // placeholder with id 0 when there is none. The combo is disabled for edits, so no
            // other user can be picked.
            listaUsuarios = new ArrayList<>();

            if (grupo.getUsuarioResponsavel() != null && grupo.getUsuarioResponsavel().getId() > 0) {
                listaUsuarios.add(0, grupo.getUsuarioResponsavel());
            } else {
                UsuarioEntity usuario = new UsuarioEntity();
                usuario.setId(0L);
                usuario.setNome(StringsSistema.getString("PELRETRA_NENHUM"));
                listaUsuarios.add(0, usuario);
            }

        } else {
            //É CADASTRO DE NOVO GRUPO

            listaUsuarios = getUsuarioController().buscarUsuarios(true);

            //Adiciona mais um usuário "NENHUM" para quando não escolher nenhum usuário específico

            UsuarioEntity usuario = new UsuarioEntity();
            // The placeholder with id 0 is put at index 0 so selectFirst picks it, and salvarGrupo
            // turns id 0 into a null responsible user.
            usuario.setId(0L);
            usuario.setNome(StringsSistema.getString("PELRETRA_NENHUM"));

            listaUsuarios.add(0, usuario);

            // A new group starts with an empty device list, which the table switches then fill.
            grupo.setDispositivos(new ArrayList<>());
        }

        cBoxUsuarios = ComponentesFactory.criarComboBox();

        cBoxUsuarios.getItems().addAll(listaUsuarios);
        cBoxUsuarios.getSelectionModel().selectFirst();
        // Selection and autocomplete are set after the items are added, so index 0 is already
        // present when selectFirst runs.
        cBoxUsuarios.habilitaAutoComplete();

        cBoxUsuarios.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_GRUPO_USUARIO_TOOLTIP")));

        // Loads every device for the table; atualizaDados hands them to it once the table exists.
        itens = getDispositivoController().buscarDispositivos();
    }

    // Método usado para atualizar as informações do objeto Grupo antes de mostrá-lo na View
    private void atualizaDados() {
        // Runs only after the layout exists. Selecting the category and period type by ordinal
        // fires their listeners, which rebuild paneTipo, so the date, hour and time controls are
        // filled only after both selections have been made.
        if (isEdicao) {
            //Setar valor para categoria do usuário
            if (grupo.getTipoUsuario() != null) {
                cBoxCategoriaUsuario.getSelectionModel().select(grupo.getTipoUsuario().ordinal());
            } else {
                cBoxUsuarios.getSelectionModel().selectFirst();
                cBoxCategoriaUsuario.getSelectionModel().selectFirst();
            }

            txtNome.setText(grupo.getNome());
            //Setar valor para o tipo de período
            if (grupo.getTipoPeriodo() != null) {
                cBoxTipoPeriodo.getSelectionModel().select(grupo.getTipoPeriodo().ordinal());
            }

            //Atualiza o campo correto de acordo com o tipo do grupo
            if (grupo.getTipoUsuario() == Categoria.VISITANTE
                    || grupo.getTipoUsuario() == Categoria.PRESTADOR_SERVICO) {

                //Setar o valor para o usuário responsável
                if (grupo.getUsuarioResponsavel() != null && grupo.getUsuarioResponsavel().getId() > 0L) {
                    // Selection by object: verificaEdicao placed this same responsible user at
                    // index 0 of the combo's items.
                    cBoxUsuarios.getSelectionModel().select(grupo.getUsuarioResponsavel());
                } else {
                    cBoxUsuarios.getSelectionModel().selectFirst();
                }

                if (cBoxTipoPeriodo.getSelectionModel().getSelectedIndex() == GrupoEntity.TipoPeriodo.TIPO_ENTRE_DATAS.ordinal()) {
                    //Atualiza os campos de TIPO_ENTRE_DATAS caso o objeto tenha datas e horários válidos, senão exibe o valor padrão
                    if (grupo.getDataInicio() != null) {
                        // Calendar months are zero-based, hence the plus one: Calendar.MONTH 0
                        // becomes month 1 for LocalDate.of.
                        Calendar data = GregorianCalendar.getInstance();
                        data.setTime(grupo.getDataInicio());
                        txtDataInicio.setValue(LocalDate.of(data.get(Calendar.YEAR), data.get(Calendar.MONTH) + 1, data.get(Calendar.DAY_OF_MONTH)));
                        // Only hour and minute survive: atTime on today's date followed by
                        // toLocalTime yields a LocalTime, dropping the stored seconds, which
                        // opcaoSalvar also ignores.
                        horaInicio.getValueFactory().setValue(LocalDate.now().atTime(data.get(Calendar.HOUR_OF_DAY), data.get(Calendar.MINUTE)).toLocalTime());
                    }

                    if (grupo.getDataFim() != null) {
                        Calendar data = GregorianCalendar.getInstance();
                        data.setTime(grupo.getDataFim());
                        txtDataFim.setValue(LocalDate.of(data.get(Calendar.YEAR), data.get(Calendar.MONTH) + 1, data.get(Calendar.DAY_OF_MONTH)));
                        horaFim.getValueFactory().setValue(LocalDate.now().atTime(data.get(Calendar.HOUR_OF_DAY), data.get(Calendar.MINUTE)).toLocalTime());
                    }

                    //Atualiza os checkboxes dos dias especiais
                    ((CheckBox) checkSabado.getGraphic()).setSelected(grupo.isLiberacaoSabado());
                    ((CheckBox) checkDomingo.getGraphic()).setSelected(grupo.isLiberacaoDomingo());
                    ((CheckBox) checkFeriado.getGraphic()).setSelected(grupo.isLiberacaoFeriado());
                } else if (cBoxTipoPeriodo.getSelectionModel().getSelectedIndex() == GrupoEntity.TipoPeriodo.TIPO_TEMPO.ordinal()) {
                    //Atualiza o campo TIPO_TEMPO
                    if (grupo.getTempoTotal() > 0) {
                        // Minutes go back to hours and minutes: 90 becomes LocalTime.of(1, 30).
                        // The stored value has to stay below 1440, as LocalTime.of accepts hours 0
                        // to 23 only. A zero total leaves the spinner at its default.
                        totalHoras.getValueFactory().setValue(LocalTime.of(grupo.getTempoTotal() / 60, grupo.getTempoTotal() % 60));
                    }
                }
            }
            // In edit mode the responsible user cannot be changed, whatever the category.
            cBoxUsuarios.setDisable(isEdicao);
        }

        // The table gets a new observable list built from itens, in both modes.
        tabela.setItems(FXCollections.observableArrayList(itens));
    }

    /**
     * The public getters hand out the live controls. The date, hour and time controls are replaced
     * whenever their panel is rebuilt and stay null until it is first shown, so callers should
     * fetch them at the moment of use.
     */
    public TextField getTxtNome() {
        return txtNome;
    }

    public DatePicker getTxtDataInicio() {
        return txtDataInicio;
    }

    public DatePicker getTxtDataFim() {
        return txtDataFim;
    }

    public ComponenteTimePickerSpinner getHoraInicio() {
        return horaInicio;
    }

    public ComponenteTimePickerSpinner getHoraFim() {
        return horaFim;
    }

    public ComponenteTimePickerSpinner getTxtTotalHoras() {
        return totalHoras;
    }

    public ComboBox getTxtTipo() {
        return cBoxTipoPeriodo;
    }

    public ComboBox getTxtCategoriaUsuario() {
        return cBoxCategoriaUsuario;
    }

    /**
     * Created on first use with this view as its argument, and then reused, so the constructor,
     * validar and salvar all work with the same controller instance.
     */
    private GrupoController getController() {
        if (grupoController == null) {
            grupoController = new GrupoController(this);
        }

        return grupoController;
    }

    /**
     * Both this and the user controller are created on first use and then reused.
     */
    private DispositivoController getDispositivoController() {
        if (dispositivoController == null) {
            dispositivoController = new DispositivoController();
        }
        return dispositivoController;
    }

    private UsuarioController getUsuarioController() {
        if (usuarioController == null) {
            usuarioController = new UsuarioController();
        }
        return usuarioController;
    }

    private void verificaTipoEscolhido() {
        // Compares the category index with Categoria ordinals. For MORADOR both period panes are
        // hidden, the responsible user goes back to index 0, and the period type is reset and
        // locked, since salvarGrupo clears it for that category.
        if (cBoxCategoriaUsuario.getSelectionModel().getSelectedIndex() == Categoria.MORADOR.ordinal()) {
            paneInfo.setVisible(false);
            paneTipo.setVisible(false);
            //Seleciona o usuário NENHUM
            cBoxUsuarios.getSelectionModel().selectFirst();
            cBoxUsuarios.setDisable(isEdicao);
            // This selection can fire the period listener, which calls this method again; the
            // nested call takes the same branch and its selectFirst changes nothing, so the calls
            // stop there.
            cBoxTipoPeriodo.getSelectionModel().selectFirst();
            //O Tipo de período não tem importância para o morador.
            cBoxTipoPeriodo.setDisable(true);
        } else {
            paneTipo.setVisible(true);
            paneInfo.setVisible(true);
            // The user combo stays disabled when editing, whatever the category.
            cBoxUsuarios.setDisable(isEdicao);
            cBoxTipoPeriodo.setDisable(false);

            // When no period type is selected, neither layout is built and paneTipo keeps its
            // previous children.
            if (cBoxTipoPeriodo.getSelectionModel().getSelectedIndex() == GrupoEntity.TipoPeriodo.TIPO_ENTRE_DATAS.ordinal()) {
                exibeTipoEntreDatas();
            } else if (cBoxTipoPeriodo.getSelectionModel().getSelectedIndex() == GrupoEntity.TipoPeriodo.TIPO_TEMPO.ordinal()) {
                exibeTipoTempo();
            }
        }
    }

    private void exibeTipoEntreDatas() {
        // Clearing and rebuilding discards the previous controls and their values; when editing,
        // atualizaDados refills them after the listeners have finished.
        paneTipo.getChildren().clear();

        //Montar o layout de identificação dos datas que o usuário tem acesso
        GridPane paneLinhaTipoEntreDatas = new GridPane();
        paneLinhaTipoEntreDatas.setHgap(5);
        paneLinhaTipoEntreDatas.setVgap(5);
        ColumnConstraints colunaData = new ColumnConstraints();
        // The date column takes 35 percent of the row and grows; the hour and day columns use
        // variasColunasIguais.
        colunaData.setPercentWidth(35);
        colunaData.setHgrow(Priority.ALWAYS);
        paneLinhaTipoEntreDatas.getColumnConstraints().addAll(colunaData, variasColunasIguais, variasColunasIguais);

        //LAYOUT DAS DATAS
        GridPane paneData = new GridPane();
        paneData.setHgap(5);
        paneData.setVgap(5);
        paneData.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);

        //CAMPOS DE DATA INICIAL E FINAL
        Label lblDataInicio = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DATA_INICIO_ACESSO") + ": *");
        txtDataInicio = ComponentesFactory.criarCampoData();
        txtDataInicio.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_GRUPO_DATA_INICIO_TOOLTIP")));

        Label lblDataFim = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DATA_FIM_ACESSO") + ": *");
        txtDataFim = ComponentesFactory.criarCampoData();
        txtDataFim.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_GRUPO_DATA_FIM_TOOLTIP")));

        txtDataInicio.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                // Keeps the end date no earlier than the start. If the end is empty or before the
                // new start, it is moved to the start: a start moved to the 10th with the end on
                // the 5th puts the end on the 10th. The end picker's day cell factory is then
                // rebuilt from the new start.
                if (txtDataFim.getValue() == null || txtDataFim.getValue().isBefore(newValue)) {
                    txtDataFim.setValue(newValue);
                }

                txtDataFim.setDayCellFactory(ComponentesFactory.criarDesativacaoData(txtDataInicio.getValue()));
            }
        });

        // The listener is attached before this initial value is set, so it also fills the
        // still-empty end date with the same day.
        Date data = getController().getDataInicio();
        txtDataInicio.setValue(getController().getLocalDate(data));
        txtDataInicio.setValue(getController().getLocalDate(data));

        paneData.add(lblDataInicio, 0, 0);
        paneData.add(txtDataInicio, 0, 1);

        paneData.add(lblDataFim, 1, 0);
        paneData.add(txtDataFim, 1, 1);

        //PAINEL COM OS CAMPOS DE HORA
        GridPane paneHora = new GridPane();
        paneHora.setHgap(5);
        paneHora.setVgap(5);
        paneHora.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);

        //CAMPOS DE HORA INICIAL E FINAL
        Label lblHoraInicio = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_HORA_INICIO_ACESSO") + ":");
        Label lblHoraFim = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_HORA_FIM_ACESSO") + ":");

        // The hour spinners are new objects on each rebuild, so earlier hour values are lost along
        // with the dates.
        horaInicio = ComponentesFactory.criarCampoHoraSpinner();
        horaInicio.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_GRUPO_HORA_INICIO_TOOLTIP")));
        horaFim = ComponentesFactory.criarCampoHoraSpinner();
        horaFim.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_GRUPO_HORA_FIM_TOOLTIP")));

        paneHora.add(lblHoraInicio, 0, 0);
        paneHora.add(horaInicio, 0, 1);

        paneHora.add(lblHoraFim, 1, 0);
        paneHora.add(horaFim, 1, 1);

        //PAINEL COM OS CHECKBOX DOS DIAS
        checkSabado = ComponentesFactory.criarCheckHorizontal(Usuario.DiasSemana.SABADO.toString() + "_COMPLETO",
                ContentDisplay.TOP);

        checkDomingo = ComponentesFactory.criarCheckHorizontal(Usuario.DiasSemana.DOMINGO.toString() + "_COMPLETO",
                ContentDisplay.TOP);

        checkFeriado = ComponentesFactory.criarCheckHorizontal(Usuario.DiasSemana.FERIADO.toString(),
                ContentDisplay.TOP);

        ((CheckBox) checkSabado.getGraphic()).setSelected(true);
        ((CheckBox) checkDomingo.getGraphic()).setSelected(true);
        ((CheckBox) checkFeriado.getGraphic()).setSelected(true);

        // Both days and the holiday start selected; for an edited group atualizaDados then applies
        // the stored values.
        GridPane paneDiasSemana = new GridPane();
        paneDiasSemana.getColumnConstraints().addAll(variasColunasIguais, variasColunasIguais, variasColunasIguais);
        paneDiasSemana.addRow(0, checkSabado, checkDomingo, checkFeriado);

        //Título dos dias liberados
        Label lblDiasLiberados = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DIAS_ESPECIAIS") + ":");

        GridPane paneDias = new GridPane();
        paneDias.setHgap(5);
        paneDias.setVgap(5);
        paneDias.getColumnConstraints().addAll(umaColuna);

        paneDias.add(lblDiasLiberados, 0, 0);
        paneDias.add(paneDiasSemana, 0, 1);

        paneLinhaTipoEntreDatas.add(paneData, 0, 0);
        paneLinhaTipoEntreDatas.add(paneHora, 1, 0);
        paneLinhaTipoEntreDatas.add(paneDias, 2, 0);

        // The date-range row spans two columns of paneTipo.
        GridPane.setColumnSpan(paneLinhaTipoEntreDatas, 2);
        paneTipo.add(paneLinhaTipoEntreDatas, 0, 0);
    }

    private void exibeTipoTempo() {
        // Clears paneTipo and builds a single total-time spinner, which opcaoSalvar and
        // salvarGrupo read as hours and minutes and convert to minutes.
        paneTipo.getChildren().clear();

        //Montar o layout de identificação do tempo que o usuário tem acesso
        GridPane paneLinhaTipoTempo = new GridPane();
        paneLinhaTipoTempo.setHgap(5);
        paneLinhaTipoTempo.setVgap(5);
        paneLinhaTipoTempo.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);

        GridPane paneTempo = new GridPane();
        paneTempo.setHgap(5);
        paneTempo.setVgap(5);
        //Primeira coluna que conterá o texto

        ColumnConstraints colunaTexto = new ColumnConstraints();
        ColumnConstraints colunaLabel = new ColumnConstraints();

        colunaLabel.setMaxWidth(20);
        colunaLabel.setMinWidth(20);

        colunaTexto.setHgrow(Priority.ALWAYS);

        // The same two ColumnConstraints objects are added twice, giving four columns: fixed
        // 20-pixel gutters alternating with growing text columns. The spinner sits in the first
        // text column.
        paneTempo.getColumnConstraints().addAll(colunaLabel, colunaTexto, colunaLabel, colunaTexto);

        //CAMPO DE TEMPO DE ACESSO
        Label lblTempo = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_GRUPO_TEMPO_ACESSO") + ": *");

        totalHoras = ComponentesFactory.criarCampoHoraSpinner(false);
        totalHoras.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_GRUPO_TEMPO_TOOLTIP")));

        // The label goes on row 1 and the spinner pane on row 2; row 0 stays empty.
        paneLinhaTipoTempo.add(lblTempo, 0, 1);
        paneTempo.add(totalHoras, 1, 0);
        paneLinhaTipoTempo.add(paneTempo, 0, 2);

        paneTipo.add(paneLinhaTipoTempo, 0, 0);
    }

    private Node getPaneDispositivo() {
        GridPane paneDispositivo = new GridPane();

        tabela = new TableView<>();
        // The constrained policy shares the table width among the columns, so no horizontal
        // scrolling appears inside the table.
        tabela.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        atualizaTextoTabelaVazia();

        // Cria o scrollpane com as informações do painel
        scrollPane = new ScrollPane();
        // The scroll pane holds the whole paneFormulario, header included, and becomes this view's
        // centre. Only vertical scrolling is allowed, and the content is stretched to fit both
        // directions.
        scrollPane.setContent(paneFormulario);
        scrollPane.setPannable(true);

        //Permitir scroll vertical
        scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        scrollPane.setFitToHeight(true);
        scrollPane.setFitToWidth(true);

        scrollPane.getStyleClass().add(ComponentesFactory.Estilo.FUNDO_PRINCIPAL.getClasse());

        setCenter(scrollPane);

        Label labelDescricaoDispositivo = ComponentesFactory.criarCampoLabel(getDescricaoDispositivo());

        paneDispositivo.add(labelDescricaoDispositivo, 0, 0);
        paneDispositivo.add(tabela, 0, 1);
        // The table grows in both directions to fill the space the device pane gets.
        GridPane.setVgrow(tabela, Priority.ALWAYS);
        GridPane.setHgrow(tabela, Priority.ALWAYS);

        //Criar as colunas da tabela
        criarColunasTabelas();

        return paneDispositivo;
    }

    private void atualizaTextoTabelaVazia() {
        // Placeholder shown when the table has no rows, built from the PELRETRA_DADOS_TABELA_VAZIA
        // template with three filled-in parts and a trailing period.
        tabela.setPlaceholder(new Label(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA",
                StringsSistema.getString("PELRETRA_NENHUM"),
                StringsSistema.getString("PELRETRA_DISPOSITIVO_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADO"))
                + ". "));
    }

    protected void criarColunasTabelas() {
        //Coluna-nome
        coluna = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_NOME"));
        // PropertyValueFactory reads the nome property of each DispositivoEntity by reflection.
        coluna.setCellValueFactory(new PropertyValueFactory("nome"));
        tabela.getColumns().add(coluna);

        //Coluna-tipoDispositivo
        colunaTipo = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_TIPO_DISPOSITIVO"));
        criarFactoryTipo();
        tabela.getColumns().add(colunaTipo);

        //Coluna-status permissao
        colunaStatus = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_STATUS_ACESSO"));
        criarFactoryStatus();
        tabela.getColumns().add(colunaStatus);

        //Coluna-botoes ação
        colunaBotoes = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_ACOES"));
        // The cell in this column is typed Void and builds its switch from the row's device, not
        // from the acoes value; sorting is off because there is no value to sort by.
        colunaBotoes.setCellValueFactory(new PropertyValueFactory("acoes"));
        colunaBotoes.setSortable(false);
        criarFactoryBotoes();
        tabela.getColumns().add(colunaBotoes);
    }

    private String getDescricaoDispositivo() {
        return StringsSistema.getString("PELRETRA_DISPOSITIVOS_GRUPO_DESCRICAO");
    }

    private void criarFactoryBotoes() {
        Callback<TableColumn<DispositivoEntity, Void>, TableCell<DispositivoEntity, Void>> botoesFactory
                = new Callback<TableColumn<DispositivoEntity, Void>, TableCell<DispositivoEntity, Void>>() {
            @Override
            public TableCell<DispositivoEntity, Void> call(final TableColumn<DispositivoEntity, Void> param) {

                final TableCell<DispositivoEntity, Void> celula
                        = new TableCell<DispositivoEntity, Void>() {
                    // Each cell owns one ToggleSwitch that is reused as the cell is recycled for
                    // other rows, so its disabled state, selection and click handler are reset on
                    // every update.
                    private ToggleSwitch btnAlterar = new ToggleSwitch();

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        if (empty) {
                            setGraphic(null);
                        } else {
                            // MIP1000IP devices always show a selected, disabled switch, so they
                            // are never added to or removed from the group through this table.
                            if (getTableView().getItems().get(getIndex()).getTipoDispositivo()
                                    != Dispositivo.TipoDispositivo.MIP1000IP) {
                                boolean encontrado = false;
                                btnAlterar.setDisable(false);
                                btnAlterar.setSelected(false);
                                // Membership is decided by matching the row's id against grupo's
                                // current device list.
                                for (DispositivoEntity dispositivo : grupo.getDispositivos()) {
                                    if (getTableView().getItems().get(getIndex()).getId() == dispositivo.getId()) {
                                        encontrado = true;
                                        break;
                                    }
                                }

                                if (encontrado) {
                                    btnAlterar.setSelected(true);
                                    // For a device already in the group, a click removes it.
                                    btnAlterar.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                        @Override
                                        public void handle(MouseEvent event) {
                                            // Clears a pending global cancel flag and the
                                            // connection's command-cancelled flag before acting,
                                            // so an earlier cancellation does not carry into this
                                            // change.
                                            if (ObjetosGlobais.isCancelarOperacao()) {
                                                ObjetosGlobais.setCancelarOperacao(false);
                                            }

                                            if (ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado()
                                                    && ObjetosGlobais.getConexao().isComandoCancelado()) {
                                                ObjetosGlobais.getConexao().setComandoCancelado(false);
                                            }

                                            acaoBotaoRemover(getTableView().getItems().get(getIndex()));
                                        }
                                    });
                                } else {
                                    btnAlterar.setSelected(false);
                                    // For a device not yet in the group, a click adds it, after
                                    // the same clearing of the cancel flags.
                                    btnAlterar.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                        @Override
                                        public void handle(MouseEvent event) {
                                            //Verifica se já não tem outra operação sendo executada
                                            if (ObjetosGlobais.isCancelarOperacao()) {
                                                ObjetosGlobais.setCancelarOperacao(false);
                                            }

                                            if (ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado()
                                                    && ObjetosGlobais.getConexao().isComandoCancelado()) {
                                                ObjetosGlobais.getConexao().setComandoCancelado(false);
                                            }

                                            acaoBotaoAdicionar(getTableView().getItems().get(getIndex()));
                                        }
                                    });
                                }
                            } else {
                                btnAlterar.setSelected(true);
                                btnAlterar.setDisable(true);
                            }

                            // The switch is wrapped in a horizontal pane from ComponentesFactory
                            // before becoming the cell's graphic.
                            HBox pane = ComponentesFactory.criarPaneHorizontal(btnAlterar);
                            setGraphic(pane);
                        }
                    }
                };
                return celula;
            }
        };

        colunaBotoes.setCellFactory(botoesFactory);
    }

    /**
     * The label text comes from the resource key PELRETRA_ plus the device type name, so every
     * device type needs a matching entry in StringsSistema.
     */
    public void criarFactoryTipo() {
        Callback<TableColumn<DispositivoEntity, String>, TableCell<DispositivoEntity, String>> stringFactory
                = new Callback<TableColumn<DispositivoEntity, String>, TableCell<DispositivoEntity, String>>() {
            @Override
            public TableCell<DispositivoEntity, String> call(final TableColumn<DispositivoEntity, String> param) {

                final TableCell<DispositivoEntity, String> celula
                        = new TableCell<DispositivoEntity, String>() {
                    private Label lblTipo;

                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        if (empty) {
                            setGraphic(null);
                        } else {
                            //Setar o label a partir do tipo do dispositivo
                            lblTipo = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_"
                                    + getTableView().getItems().get(getIndex()).getTipoDispositivo().toString()));
                            setGraphic(lblTipo);
                        }
                    }
                };
                return celula;
            }
        };

        colunaTipo.setCellFactory(stringFactory);
    }

    public void criarFactoryStatus() {
        Callback<TableColumn<DispositivoEntity, String>, TableCell<DispositivoEntity, String>> stringFactory
                = new Callback<TableColumn<DispositivoEntity, String>, TableCell<DispositivoEntity, String>>() {
            @Override
            public TableCell<DispositivoEntity, String> call(final TableColumn<DispositivoEntity, String> param) {

                final TableCell<DispositivoEntity, String> celula
                        = new TableCell<DispositivoEntity, String>() {
                    private Label lblStatus;

                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);

                        if (empty) {
                            lblStatus = null;
                            setGraphic(lblStatus);
                        } else {
                            // Labels mirror the switches: MIP1000IP is always shown as liberado,
                            // and other devices are liberado only when their id is in grupo's
                            // list. A null or empty list shows every other device as bloqueado.
                            if (getTableView().getItems().get(getIndex()).getTipoDispositivo() == Dispositivo.TipoDispositivo.MIP1000IP) {
                                lblStatus = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_ACESSO_LIBERADO"));
                            } else {
                                boolean encontrado = false;
                                if (grupo.getDispositivos() != null && grupo.getDispositivos().size() > 0) {
                                    for (DispositivoEntity dispositivo : grupo.getDispositivos()) {
                                        if (getTableView().getItems().get(getIndex()).getId() == dispositivo.getId()) {
                                            encontrado = true;
                                            break;
                                        }
                                    }
                                }

                                if (encontrado) {
                                    lblStatus = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_ACESSO_LIBERADO"));
                                } else {
                                    lblStatus = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_ACESSO_BLOQUEADO"));
                                }
                            }
                            setGraphic(lblStatus);
                        }
                    }
                };
                return celula;
            }
        };

        colunaStatus.setCellFactory(stringFactory);
    }

    final void acaoBotaoRemover(DispositivoEntity dispositivo) {
        // Both actions share alterarPermissaoDispositivo; the flag chooses removal or addition.
        alterarPermissaoDispositivo(dispositivo, true);
    }

    final void acaoBotaoAdicionar(DispositivoEntity dispositivo) {
        alterarPermissaoDispositivo(dispositivo, false);
    }

    /**
     * Edits grupo.getDispositivos() in place; nothing reaches the controller until salvarGrupo.
     */
    private void alterarPermissaoDispositivo(DispositivoEntity dispositivo, boolean remover) {
        if (remover) {
            //Deve remover o dispositivo da lista do grupo
            for (DispositivoEntity disp : grupo.getDispositivos()) {
                if (disp.getId() == dispositivo.getId()) {
                    //O grupo não tem permissão para exibir, então deve ser bloqueado
                    grupo.getDispositivos().remove(disp);
                    // The loop stops right after remove, so the for-each iterator is never
                    // advanced on the changed list, which would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
        } else {
            //Deve inserir o dispositivo na lista do grupo
            boolean encontrado = false;

            for (Dispositivo disp : grupo.getDispositivos()) {
                if (disp.getId() == dispositivo.getId()) {
                    encontrado = true;
                    break;
                }
            }

            // Adding is skipped when a device with the same id is already present, so repeated
            // clicks never create duplicates.
            if (!encontrado) {
                //Adiciona na lista
                grupo.getDispositivos().add(dispositivo);
            }
        }

        // Setting new cell factories makes the table recreate the status and action cells, which
        // refreshes the status labels and the switch actions after the change.
        criarFactoryStatus();
        criarFactoryBotoes();
    }

    private void salvarGrupo() {
        // The waiting modal is registered before the task starts; each task handler later replaces
        // it with a success or error modal.
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                TipoModalEnum.MODAL_AGUARDE));
        //Chamar thread chamando o controller
        Task<Boolean> task = new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                // call() runs on the new thread and reads the form controls from there, copying
                // them into grupo.
                grupo.setNome(txtNome.getText());
                grupo.setUsuarioResponsavel((UsuarioEntity) cBoxUsuarios.getSelectionModel().getSelectedItem());

                // The placeholder with id 0 means no responsible user, so it is stored as null.
                if (grupo.getUsuarioResponsavel() != null && grupo.getUsuarioResponsavel().getId() == 0) {
                    //Usuário NENHUM deve ser substituído por NULL
                    grupo.setUsuarioResponsavel(null);
                }

                // Period type and category are taken by ordinal from the combo indexes; for
                // MORADOR the period type is cleared further down.
                grupo.setTipoPeriodo(GrupoEntity.TipoPeriodo.values()[cBoxTipoPeriodo.getSelectionModel().getSelectedIndex()]);
                grupo.setTipoUsuario(Categoria.getTipoUsuario(cBoxCategoriaUsuario.getSelectionModel().getSelectedIndex()));

                if (grupo.getTipoUsuario() == Categoria.VISITANTE || grupo.getTipoUsuario() == Categoria.PRESTADOR_SERVICO) {
                    //Verifica o tipo de período informado
                    if (cBoxTipoPeriodo.getSelectionModel().getSelectedIndex() == GrupoEntity.TipoPeriodo.TIPO_ENTRE_DATAS.ordinal()) {
                        // Same date construction as in opcaoSalvar, so both agree on what is
                        // stored: start at second 0 and end at second 59, defaulting to 00:00 and
                        // 23:59 when the hour spinners are empty.
                        Calendar dataInicio = GregorianCalendar.getInstance();
                        if (txtDataInicio.getValue() != null) {
                            dataInicio.set(Calendar.DAY_OF_MONTH, txtDataInicio.getValue().getDayOfMonth());
                            dataInicio.set(Calendar.MONTH, txtDataInicio.getValue().getMonthValue() - 1);
                            dataInicio.set(Calendar.YEAR, txtDataInicio.getValue().getYear());
                        }
                        if (horaInicio.getValue() != null) {
                            horaInicio.atualizaHora();
                            dataInicio.set(Calendar.HOUR_OF_DAY, horaInicio.getValue().getHour());
                            dataInicio.set(Calendar.MINUTE, horaInicio.getValue().getMinute());
                        } else {
                            dataInicio.set(Calendar.HOUR_OF_DAY, 0);
                            dataInicio.set(Calendar.MINUTE, 0);
                        }
                        dataInicio.set(Calendar.SECOND, 0);
                        dataInicio.set(Calendar.MILLISECOND, 0);

                        Calendar dataFim = GregorianCalendar.getInstance();
                        if (txtDataFim.getValue() != null) {
                            dataFim.set(Calendar.DAY_OF_MONTH, txtDataFim.getValue().getDayOfMonth());
                            dataFim.set(Calendar.MONTH, txtDataFim.getValue().getMonthValue() - 1);
                            dataFim.set(Calendar.YEAR, txtDataFim.getValue().getYear());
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

                        grupo.setDataInicio(dataInicio.getTime());
                        grupo.setDataFim(dataFim.getTime());
                        // The day flags are stored only for a date-range group; other types keep
                        // whatever values grupo already had.
                        grupo.setLiberacaoSabado(((CheckBox) checkSabado.getGraphic()).isSelected());
                        grupo.setLiberacaoDomingo(((CheckBox) checkDomingo.getGraphic()).isSelected());
                        grupo.setLiberacaoFeriado(((CheckBox) checkFeriado.getGraphic()).isSelected());
                    } else if (cBoxTipoPeriodo.getSelectionModel().getSelectedIndex() == GrupoEntity.TipoPeriodo.TIPO_TEMPO.ordinal()) {
                        //Verifica o tempo de acesso informado
                        int totalTempo = 0;

                        if (totalHoras.getValue() != null) {
                            totalHoras.atualizaHora();
                            // Stored in minutes, so 02:15 becomes 2 * 60 + 15 = 135.
                            totalTempo = totalHoras.getValue().getHour() * 60 + totalHoras.getValue().getMinute();
                        }

                        grupo.setTempoTotal(totalTempo);
                    }
                } else {
                    //Está salvando um grupo de Morador, então não tem tipo de período de acesso
                    grupo.setTipoPeriodo(null);
                }
                // The flags from opcaoSalvar go along with the group; for a new group they are all
                // false.
                int flag = getController().salvar(grupo, isTipoPeriodoAlterado, isCategoriaGrupoAlterada, isDataAlterada, isPeriodoAlterado, isDispositivoAlterado);

                //10 indica que o dado foi salvo
                return flag == 10;
            }
        };

        // Success means call() returned normally. Its value chooses the success or error modal,
        // and either way the view goes back to GrupoPaneDados.
        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                if (task.getValue()) {
                    //Exibe dialog de alteração com sucesso!
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                            TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
                } else {
                    //Exibe dialog de erro
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                            TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }

                //Após confirmar, retornar para a tela principal
                ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new GrupoPaneDados());
            }
        });

        // Cancellation and failure both print the task exception, show the error modal and go back
        // to the list.
        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                event.getSource().getException().printStackTrace();
                //Exibe dialog de erro
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                        TipoModalEnum.MODAL_ERRO)).mostrarDialog();

                //Após confirmar, retornar para a tela principal
                ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new GrupoPaneDados());
            }
        });

        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                event.getSource().getException().printStackTrace();
                //Exibe dialog de erro
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                        TipoModalEnum.MODAL_ERRO)).mostrarDialog();

                //Após confirmar, retornar para a tela principal
                ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new GrupoPaneDados());
            }
        });

        // The task runs on a new thread; its success, cancel and failure handlers are called on
        // the JavaFX application thread.
        new Thread(task).start();

        //Exibe o Dialog de aguardo
        ObjetosGlobais.mostrarDialog();
    }
}
