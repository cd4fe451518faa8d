/*
 * Builds the form for the access-events report and, on save, turns the filled fields into a
 * criteria map and a readable summary for RelatorioController. The constructor loads the
 * configured labels, users, access resources, devices and device types once. It keeps the lists in
 * fields so that a chosen combo index can be mapped back to the value that is sent. opcaoSalvar
 * wraps that work in a Task whose call() runs on a new thread started by gerarComModal, a static
 * method this class shares with the device-events report. gerarComModal registers the success,
 * cancel and failure handlers, starts the thread, shows the report modal, and picks the viewer or
 * a message from the returned code.
 */
package br.com.pelretra.mipethernet.view.relatorios;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.UsuarioController;
import br.com.pelretra.mipethernet.controller.configuracoes.ConfiguracaoController;
import br.com.pelretra.mipethernet.controller.relatorios.RelatorioController;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.RelatorioEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.Rotulo;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoRecurso;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneRelatorio;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteComboBox;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteRelatorio;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.geometry.VPos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

/**
 * Painel do relatório de eventos de acesso. Recebe o período, o usuário, o apartamento, a
 * categoria do usuário, o recurso, o dispositivo, o tipo de dispositivo, a quantidade de
 * registros e a opção de somente ativos, e pede ao RelatorioController o RELATORIO_EVENTOS (que
 * antes busca no MIP os eventos que faltam no banco).
 */
public class EventoPaneRelatorio extends BasePaneRelatorio<RelatorioEntity> {

    private TextField txtHoraInicio;
    private TextField txtHoraTermino;
    private TextField txtMinutoInicio;
    private TextField txtMinutoTermino;
    /**
     * Apartment number as typed. It is sent as text, and only when it parses to a number above 0.
     */
    private TextField txtApartamento;
    private TextField txtQuantidadeRegistros;
    private DatePicker txtDataInicio;
    private DatePicker txtDataFim;
    /**
     * Holds UsuarioEntity objects rather than strings, so opcaoSalvar takes the id straight from
     * the selected item.
     */
    private ComponenteComboBox cBoxUsuarios;
    private ComboBox cBoxCategoriaUsuario;
    private ComboBox cBoxRecursos;
    private ComboBox cBoxDispositivos;
    private ComboBox cBoxTiposDispositivos;
    private Label lblSomenteAtivo;
    /**
     * Begins with an added entry at index 0 (id 0), followed by the users returned by the
     * controller.
     */
    private List<UsuarioEntity> listaUsuarios;
    private List<TipoRecurso> listaRecursos;
    private List<DispositivoEntity> listaDispositivos;
    private List<Dispositivo.TipoDispositivo> listaTiposDispositivos;
    /**
     * Configured labels by option. The constructor and opcaoSalvar both read the APARTAMENTO entry
     * to name the apartment field and its summary entry.
     */
    private Map<Rotulo.RotuloOpcao, Rotulo> labelsAtuais;
    /**
     * Each of the three controllers is created on first use by its getter and then reused for the
     * life of the pane.
     */
    private RelatorioController relatorioController;
    private ConfiguracaoController configuracaoController;
    private UsuarioController usuarioController;

    /**
     * Adds the rows top to bottom. Each paneFormulario.add with linhaFormulario++ takes the next
     * free row, so block order is screen order.
     */
    public EventoPaneRelatorio() {
        super();
        super.criarSeparador();

        // Must run before the apartment block below, which reads the APARTAMENTO entry from this
        // map.
        labelsAtuais = getConfiguracaoController().carregarConfiguracaoLabels();

        GridPane paneLinha2 = new GridPane();
        ColumnConstraints colunaTipoHora = new ColumnConstraints();
        paneLinha2.setHgap(30);
        paneLinha2.setVgap(5);
        colunaTipoHora.setPercentWidth(50);
        colunaTipoHora.setHgrow(Priority.ALWAYS);
        // One constraint object for both columns gives each column half the width.
        paneLinha2.getColumnConstraints().addAll(colunaTipoHora, colunaTipoHora);

        // *** Data e hora de início ***
        Label lblDataInicio = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DATA_HORA_INICIO") + ":");
        txtDataInicio = ComponentesFactory.criarCampoData();
        txtDataInicio.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_DATA_INICIO_PADRAO_TOOLTIP")));

        GridPane paneHoraInicio = new GridPane();
        ColumnConstraints colunaTexto = new ColumnConstraints();
        ColumnConstraints colunaLabel = new ColumnConstraints();
        paneHoraInicio.setHgap(5);
        paneHoraInicio.setVgap(5);
        colunaLabel.setMaxWidth(20);
        colunaLabel.setMinWidth(20);
        colunaTexto.setHgrow(Priority.ALWAYS);
        // Date picker, H:, hour, M:, minute. The label columns are fixed at 20 px and the three
        // input columns share the remaining space.
        paneHoraInicio.getColumnConstraints().addAll(colunaTexto, colunaLabel, colunaTexto, colunaLabel, colunaTexto);

        Label lblHi = ComponentesFactory.criarCampoLabel("H:");
        // Numeric only. Values above 23 are not blocked here; lerCampo replaces them when the
        // report runs.
        txtHoraInicio = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_HORA_INICIO_PADRAO_TOOLTIP"),
                2,
                ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
        Label lblMi = ComponentesFactory.criarCampoLabel("M:");
        // Minutes are consulted only when the hour next to them is filled.
        txtMinutoInicio = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_MINUTO_INICIO_PADRAO_TOOLTIP"),
                2,
                ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
        paneHoraInicio.add(txtDataInicio, 0, 0);
        paneHoraInicio.add(lblHi, 1, 0);
        paneHoraInicio.add(txtHoraInicio, 2, 0);
        paneHoraInicio.add(lblMi, 3, 0);
        paneHoraInicio.add(txtMinutoInicio, 4, 0);
        paneLinha2.add(lblDataInicio, 0, 0);
        paneLinha2.add(paneHoraInicio, 0, 1);

        // *** Data e hora de término ***
        Label lblHoraTermino = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DATA_HORA_TERMINO") + ": ");
        txtDataFim = ComponentesFactory.criarCampoData();
        txtDataFim.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_DATA_FIM_PADRAO_TOOLTIP")));

        GridPane paneHoraTermino = new GridPane();
        paneHoraTermino.setHgap(5);
        paneHoraTermino.setVgap(5);
        // Same constraint objects as the start row, so the start and end groups line up column for
        // column.
        paneHoraTermino.getColumnConstraints().addAll(colunaTexto, colunaLabel, colunaTexto, colunaLabel, colunaTexto);

        Label lblHt = ComponentesFactory.criarCampoLabel("H:");
        txtHoraTermino = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_HORA_FIM_PADRAO_TOOLTIP"),
                2,
                ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
        Label lblMt = ComponentesFactory.criarCampoLabel("M:");
        txtMinutoTermino = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_MINUTO_FIM_PADRAO_TOOLTIP"),
                2,
                ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
        paneHoraTermino.add(txtDataFim, 0, 0);
        paneHoraTermino.add(lblHt, 1, 0);
        paneHoraTermino.add(txtHoraTermino, 2, 0);
        paneHoraTermino.add(lblMt, 3, 0);
        paneHoraTermino.add(txtMinutoTermino, 4, 0);
        paneLinha2.add(lblHoraTermino, 1, 0);
        paneLinha2.add(paneHoraTermino, 1, 1);

        // Start and end sit side by side in one form row.
        paneFormulario.add(paneLinha2, 0, linhaFormulario++);

        GridPane paneLinha3 = new GridPane();
        ColumnConstraints colunaIntervalo = new ColumnConstraints();
        paneLinha3.setHgap(5);
        paneLinha3.setVgap(5);
        colunaIntervalo.setPercentWidth(50);
        colunaIntervalo.setHgrow(Priority.ALWAYS);
        paneLinha3.getColumnConstraints().addAll(colunaIntervalo, colunaIntervalo);

        // *** Usuário: o índice 0 é "Todos" (id 0) ***
        listaUsuarios = getUsuarioController().buscarUsuarios();
        // A plain combo filled with entity objects, unlike the string combos that
        // criarComboBoxComCamposExtras builds for the other filters.
        cBoxUsuarios = ComponentesFactory.criarComboBox();
        // Extra entry with id 0 and the localized "all" name. Index 0 in the combo therefore means
        // no user filter.
        UsuarioEntity usuario = new UsuarioEntity();
        usuario.setId(0L);
        usuario.setNome(StringsSistema.getString("PELRETRA_TODOS"));
        // Inserting at index 0 of listaUsuarios keeps the list and the combo items in the same
        // order.
        listaUsuarios.add(0, usuario);
        cBoxUsuarios.getItems().addAll(listaUsuarios);
        cBoxUsuarios.getSelectionModel().selectFirst();
        cBoxUsuarios.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_NOME_USUARIO_TOOLTIP")));
        Label lblUsuarios = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_USUARIO") + ":");
        paneLinha3.add(lblUsuarios, 0, 0);
        paneLinha3.add(cBoxUsuarios, 0, 1);

        // *** Apartamento ***
        Label lblApartamento = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_APARTAMENTO_ROTULO",
                labelsAtuais.get(Rotulo.RotuloOpcao.APARTAMENTO).getRotulo()) + ":");
        // Both the label text and the tooltip come from the configured APARTAMENTO label. Input is
        // numeric only.
        txtApartamento = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_APARTAMENTO_ROTULO",
                labelsAtuais.get(Rotulo.RotuloOpcao.APARTAMENTO).getRotulo()),
                5,
                ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
        paneLinha3.add(lblApartamento, 1, 0);
        paneLinha3.add(txtApartamento, 1, 1);

        paneFormulario.add(paneLinha3, 0, linhaFormulario++);

        GridPane paneLinha4 = new GridPane();
        paneLinha4.setHgap(5);
        paneLinha4.setVgap(5);
        paneLinha4.getColumnConstraints().addAll(colunaIntervalo, colunaIntervalo);

        // *** Categoria do usuário: a posição na lista menos 1 é o código da Categoria ***
        Label lblCategoriaUsuario = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_CATEGORIA_USUARIO") + ":");
        // The category list comes from the user controller. Its order matters because opcaoSalvar
        // passes the combo index minus one to Categoria.getTipoUsuario.
        cBoxCategoriaUsuario = ComponentesFactory.criarComboBoxComCamposExtras(getUsuarioController().buscarListaCategoriaUsuario(), "TODOS");
        cBoxCategoriaUsuario.getSelectionModel().selectFirst();
        cBoxCategoriaUsuario.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_CATEGORIA_USUARIO_TOOLTIP")));
        paneLinha4.add(lblCategoriaUsuario, 0, 0);
        paneLinha4.add(cBoxCategoriaUsuario, 0, 1);

        // *** Recurso de acesso ***
        listaRecursos = getController().buscarListaTipoRecursoAcesso();
        // Resources are labelled by PELRETRA_RECURSO_ plus the enum name. The enum list stays in
        // listaRecursos for the index lookup at save time.
        List<String> lstRecursos = new ArrayList<>();
        for (TipoRecurso recurso : listaRecursos) {
            lstRecursos.add(StringsSistema.getString("PELRETRA_RECURSO_" + recurso.name()));
        }
        cBoxRecursos = ComponentesFactory.criarComboBoxComCamposExtras(lstRecursos, "TODOS");
        cBoxRecursos.getSelectionModel().selectFirst();
        Label lblRecursos = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_RECURSO") + ":");
        paneLinha4.add(lblRecursos, 1, 0);
        paneLinha4.add(cBoxRecursos, 1, 1);

        paneFormulario.add(paneLinha4, 0, linhaFormulario++);

        GridPane paneLinha5 = new GridPane();
        paneLinha5.setHgap(5);
        paneLinha5.setVgap(5);
        paneLinha5.getColumnConstraints().addAll(colunaIntervalo, colunaIntervalo);

        // *** Dispositivo: a posição no combo menos 1 é a posição em listaDispositivos ***
        listaDispositivos = getController().buscarDispositivos();
        // Only names go into the combo. The id is taken from listaDispositivos at save time.
        List<String> lstDispositivos = new ArrayList<>();
        for (DispositivoEntity dispositivo : listaDispositivos) {
            lstDispositivos.add(dispositivo.getNome());
        }
        cBoxDispositivos = ComponentesFactory.criarComboBoxComCamposExtras(lstDispositivos, "TODOS");
        cBoxDispositivos.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_NOME_DISPOSITIVO_TOOLTIP")));
        cBoxDispositivos.getSelectionModel().selectFirst();
        Label lblDispositivos = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_NOME_DISPOSITIVO") + ":");
        paneLinha5.add(lblDispositivos, 0, 0);
        paneLinha5.add(cBoxDispositivos, 0, 1);

        // *** Tipo de dispositivo ***
        listaTiposDispositivos = ObjetosGlobais.getListaDispositivo();
        List<String> lstTiposDispositivos = new ArrayList<>();
        for (Dispositivo.TipoDispositivo tipoDispositivo : listaTiposDispositivos) {
            // Each type's label is the entry named PELRETRA_ plus the enum name.
            lstTiposDispositivos.add(StringsSistema.getString("PELRETRA_" + tipoDispositivo.name()));
        }
        cBoxTiposDispositivos = ComponentesFactory.criarComboBoxComCamposExtras(lstTiposDispositivos, "TODOS");
        cBoxTiposDispositivos.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_TIPO_DISPOSITIVO_TOOLTIP")));
        cBoxTiposDispositivos.getSelectionModel().selectFirst();
        Label lblTiposDispositivos = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_TIPO_DISPOSITIVO") + ":");
        paneLinha5.add(lblTiposDispositivos, 1, 0);
        paneLinha5.add(cBoxTiposDispositivos, 1, 1);

        paneFormulario.add(paneLinha5, 0, linhaFormulario++);

        GridPane paneLinha6 = new GridPane();
        paneLinha6.setHgap(5);
        paneLinha6.setVgap(5);
        paneLinha6.getColumnConstraints().addAll(colunaIntervalo, colunaIntervalo);

        Label lblQuantidadeRegistros = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_QUANTIDADE_REGISTROS") + ":");
        // Numeric-only field. It may be left blank, because opcaoSalvar then uses the maximum.
        txtQuantidadeRegistros = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_QUANTIDADE_REGISTROS_TOOLTIP"),
                5,
                ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);

        // A Label wrapping a CheckBox, which opcaoSalvar reads by casting its graphic. It spans
        // two rows in the column beside the quantity field.
        lblSomenteAtivo = ComponentesFactory.criarCheckHorizontal("SOMENTE_USUARIOS_ATIVOS", ContentDisplay.LEFT, true);
        lblSomenteAtivo.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_SOMENTE_ATIVOS_TOOLTIP")));
        GridPane.setRowSpan(lblSomenteAtivo, 2);
        GridPane.setValignment(lblSomenteAtivo, VPos.BASELINE);

        paneLinha6.add(lblQuantidadeRegistros, 0, 0);
        paneLinha6.add(txtQuantidadeRegistros, 0, 1);
        paneLinha6.add(lblSomenteAtivo, 1, 1);

        paneFormulario.add(paneLinha6, 0, linhaFormulario++);
    }

    @Override
    protected void criarPaneCabecalho() {
        // Builds the header from getTitulo, getDescricao and getBreadCrumb and places it in the
        // next free form row.
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), false);
        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }

    @Override
    protected void opcaoCancelar() {

    }

    /**
     * Hands the report to gerarComModal. All filter reading happens inside the Task's call(), not
     * on this thread.
     */
    @Override
    protected void opcaoSalvar() {
        gerarComModal(new Task<Integer>() {
            @Override
            protected Integer call() throws Exception {
                // Keys present in this map are the only filters the controller receives; an absent
                // key means "no restriction".
                Map<RelatorioEntity.FiltroRelatorio, Object> criterioRelatorio = new HashMap<>();
                StringBuilder filtrosRelatorio = new StringBuilder("");

                //filtrar pelo usuário
                if (cBoxUsuarios.getSelectionModel().getSelectedIndex() > 0) {
                    // An index above 0 means a real user. The item is the UsuarioEntity itself, so
                    // its id goes to the map and its name to the summary.
                    UsuarioEntity usuario = (UsuarioEntity) cBoxUsuarios.getSelectionModel().getSelectedItem();
                    criterioRelatorio.put(RelatorioEntity.FiltroRelatorio.FILTRO_NOME, usuario.getId());
                    filtrosRelatorio.append(StringsSistema.getString("PELRETRA_FILTRO_NOME") + ":" + usuario.getNome() + "; ");
                }

                //filtrar pelo apartamento
                if (txtApartamento.getText() != null && !txtApartamento.getText().isEmpty() && Integer.parseInt(txtApartamento.getText()) > 0) {
                    // Example: "12" passes and is sent as the String "12", while "0" or "000"
                    // parses to 0 and is skipped. Non-numeric text makes parseInt throw in the
                    // condition above, which fails the task.
                    criterioRelatorio.put(RelatorioEntity.FiltroRelatorio.FILTRO_NUMERO, txtApartamento.getText());
                    filtrosRelatorio.append(StringsSistema.getString("PELRETRA_APARTAMENTO_ROTULO", labelsAtuais.get(Rotulo.RotuloOpcao.APARTAMENTO).getRotulo())
                            + ": " + txtApartamento.getText() + "; ");
                }

                //filtrar pela categoria do usuário
                if (cBoxCategoriaUsuario.getSelectionModel().getSelectedIndex() > 0) {
                    // Example: the second real category sits at combo index 2, so
                    // Categoria.getTipoUsuario(1) is sent under FILTRO_TIPO.
                    criterioRelatorio.put(RelatorioEntity.FiltroRelatorio.FILTRO_TIPO, Categoria.getTipoUsuario(cBoxCategoriaUsuario.getSelectionModel().getSelectedIndex() - 1));
                    filtrosRelatorio.append(StringsSistema.getString("PELRETRA_FILTRO_TIPO") + ": " + cBoxCategoriaUsuario.getSelectionModel().getSelectedItem() + "; ");
                }

                //filtrar pelo recurso
                if (cBoxRecursos.getSelectionModel().getSelectedIndex() > 0) {
                    // The TipoRecurso constant is sent, picked from listaRecursos at index minus
                    // one.
                    criterioRelatorio.put(RelatorioEntity.FiltroRelatorio.FILTRO_RECURSO, listaRecursos.get(cBoxRecursos.getSelectionModel().getSelectedIndex() - 1));
                    filtrosRelatorio.append(StringsSistema.getString("PELRETRA_RECURSO") + ": " + cBoxRecursos.getSelectionModel().getSelectedItem() + "; ");
                }

                //filtrar pelo dispositivo
                if (cBoxDispositivos.getSelectionModel().getSelectedIndex() > 0) {
                    criterioRelatorio.put(RelatorioEntity.FiltroRelatorio.FILTRO_NOME_DISPOSITIVO, listaDispositivos.get(cBoxDispositivos.getSelectionModel().getSelectedIndex() - 1).getId());
                    filtrosRelatorio.append(StringsSistema.getString("PELRETRA_DISPOSITIVO") + ": " + cBoxDispositivos.getSelectionModel().getSelectedItem() + "; ");
                }

                //filtrar pelo tipo do dispositivo
                if (cBoxTiposDispositivos.getSelectionModel().getSelectedIndex() > 0) {
                    // Sends the TipoDispositivo constant itself rather than its label.
                    criterioRelatorio.put(RelatorioEntity.FiltroRelatorio.FILTRO_TIPO_DISPOSITIVO, listaTiposDispositivos.get(cBoxTiposDispositivos.getSelectionModel().getSelectedIndex() - 1));
                    filtrosRelatorio.append(StringsSistema.getString("PELRETRA_FILTRO_TIPO_DISPOSITIVO") + ": " + cBoxTiposDispositivos.getSelectionModel().getSelectedItem() + "; ");
                }

                //filtrar somente ativos
                if (((CheckBox) lblSomenteAtivo.getGraphic()).isSelected()) {
                    // Only a ticked box adds this key. An unticked box leaves it out of the map.
                    criterioRelatorio.put(RelatorioEntity.FiltroRelatorio.FILTRO_APENAS_ATIVOS, true);
                    filtrosRelatorio.append(StringsSistema.getString("PELRETRA_FILTRO_APENAS_ATIVOS", StatusSistema.ATIVO.name()) + "; ");
                }

                // *** QUANTIDADE DE REGISTROS: vazio ou acima de 60000 vira 60000 ***
                String quantidade = txtQuantidadeRegistros.getText();
                // Example: a blank field or "70000" gives the maximum and rewrites the field,
                // while "250" is kept as typed.
                if (txtQuantidadeRegistros.getText() == null || txtQuantidadeRegistros.getText().isEmpty()
                        || Integer.parseInt(txtQuantidadeRegistros.getText()) > ObjetosGlobais.VALOR_MAXIMO_RELATORIO) {
                    quantidade = String.valueOf(ObjetosGlobais.VALOR_MAXIMO_RELATORIO);
                    // The field is a scene node and this runs on the worker thread, so the update
                    // goes through Platform.runLater.
                    Platform.runLater(() -> txtQuantidadeRegistros.setText(String.valueOf(ObjetosGlobais.VALOR_MAXIMO_RELATORIO)));
                }
                // Parses either the already tested field text or the maximum, so it sees the same
                // value as the check above.
                criterioRelatorio.put(RelatorioEntity.FiltroRelatorio.FILTRO_QUANTIDADE_REGISTRO, Integer.parseInt(quantidade));
                filtrosRelatorio.append(StringsSistema.getString("PELRETRA_FILTRO_QUANTIDADE_REGISTRO") + ": " + quantidade + "; ");

                // Dates go last, so the period always closes the summary string.
                adicionarDatas(criterioRelatorio, filtrosRelatorio);

                // The int returned becomes task.getValue() in gerarComModal's success handler.
                return getController().gerarRelatorio(RelatorioEntity.TipoRelatorio.RELATORIO_EVENTOS, criterioRelatorio, filtrosRelatorio.toString());
            }
        });
    }

    /**
     * Roda a tarefa do relatório e mostra o resultado; também serve ao relatório de eventos de
     * dispositivos.
     */
    static void gerarComModal(final Task<Integer> task) {
        // O modal de relatório mostra o andamento da busca dos eventos no MIP e permite cancelá-la.
        final ModalDialog modalRelatorio = ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_RELATORIO));

        // The three handlers are registered before the thread starts, so none can miss the end of
        // the task. This success handler runs on the JavaFX thread once call() returns. It marks
        // the report modal finished and chooses what to show from the returned int.
        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                modalRelatorio.alterarStatus(ModalDialog.StatusSincronizacao.FINALIZADO);
                // The code that RelatorioController.gerarRelatorio returned through call(),
                // unboxed to int.
                int retorno = task.getValue();

                switch (retorno) {
                    // Code 10 closes the modal and opens the viewer.
                    case 10:
                        ObjetosGlobais.fecharModalDialog();
                        // Reads the viewer, title and text held in ObjetosGlobais before
                        // zeraDadosRelatorio below clears them, so these two steps must keep this
                        // order.
                        ComponenteRelatorio.mostrarRelatorio(ObjetosGlobais.getViewerRelatorio(),
                                ObjetosGlobais.getTituloRelatorio(),
                                ObjetosGlobais.getTextoRelatorio());
                        break;

                    // Codes 11, 135 and 150 all lead to the report-failure message.
                    case 11:
                    case 135:
                    case 150:
                        // Replaces the global modal with an error modal carrying the message and
                        // shows it.
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                                TipoModalEnum.MODAL_ERRO,
                                StringsSistema.getString("PELRETRA_MENSAGEM_RELATORIO_FALHA"))).mostrarDialog();
                        break;

                    // Codes 26 and 136 lead to the not-connected message.
                    case 26:
                    case 136:
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                                TipoModalEnum.MODAL_ERRO,
                                StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO"))).mostrarDialog();
                        break;

                    // Code -1 leads to the no-data message.
                    case -1:
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                                TipoModalEnum.MODAL_ERRO,
                                StringsSistema.getString("PELRETRA_MENSAGEM_RELATORIO_SEM_DADOS"))).mostrarDialog();
                        break;

                    // Any other code only closes the modal and shows no message.
                    default:
                        ObjetosGlobais.fecharModalDialog();
                        break;
                }

                // Runs after every case, clearing the stored report data once this result has been
                // handled.
                ObjetosGlobais.zeraDadosRelatorio();
            }
        });

        // Cancel handler: marks the report modal with ERRO, prints the task's exception and shows
        // a generic error modal with no specific message.
        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                modalRelatorio.alterarStatus(ModalDialog.StatusSincronizacao.ERRO);
                event.getSource().getException().printStackTrace();
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
            }
        });

        // Failure handler: reached when call() throws, for example a NumberFormatException from a
        // non-numeric field. It marks ERRO, prints the stack trace and shows a generic error
        // modal.
        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                modalRelatorio.alterarStatus(ModalDialog.StatusSincronizacao.ERRO);
                event.getSource().getException().printStackTrace();
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
            }
        });

        // call() runs on this new thread while the JavaFX thread goes on to show the dialog. The
        // handlers above then run back on the JavaFX thread.
        new Thread(task).start();
        // Called after the thread starts, so the task is already running when the dialog appears.
        ObjetosGlobais.mostrarDialog();
    }

    /**
     * Põe nos critérios as datas preenchidas (hora vazia: início 00:00:00, término 23:59:59) e
     * descreve o período nos filtros.
     */
    private void adicionarDatas(Map<RelatorioEntity.FiltroRelatorio, Object> criterioRelatorio, StringBuilder filtrosRelatorio) {
        // Each bound stays null unless its picker holds a date. The summary step at the end
        // chooses its wording from which bounds were set.
        Calendar dataInicio = null;
        Calendar dataFim = null;

        if (txtDataInicio.getValue() != null) {
            // Starts at the current moment, but day, month, year, hour, minute, second and
            // millisecond are all overwritten below, so no trace of the current time is left.
            dataInicio = GregorianCalendar.getInstance();
            dataInicio.set(Calendar.DATE, txtDataInicio.getValue().getDayOfMonth());
            // LocalDate months run from 1 to 12 and Calendar months from 0 to 11, hence the minus
            // one. Calendar recomputes only at getTime, so setting the day before the month does
            // not roll over.
            dataInicio.set(Calendar.MONTH, txtDataInicio.getValue().getMonthValue() - 1);
            dataInicio.set(Calendar.YEAR, txtDataInicio.getValue().getYear());
            // Start hour: a blank field and a value above 23 both give 0.
            dataInicio.set(Calendar.HOUR_OF_DAY, lerCampo(txtHoraInicio, 23, 0, 0));
            // Minutes count only when the hour is filled. Example: hour 14 with minute 5 gives
            // 14:05:00.000, while a blank hour with minute 45 still gives 00:00.
            dataInicio.set(Calendar.MINUTE, txtHoraInicio.getText().trim().isEmpty() ? 0 : lerCampo(txtMinutoInicio, 59, 0, 0));
            dataInicio.set(Calendar.SECOND, 0);
            dataInicio.set(Calendar.MILLISECOND, 0);
            criterioRelatorio.put(RelatorioEntity.FiltroRelatorio.FILTRO_DATA_INICIAL, dataInicio.getTime());
        }

        if (txtDataFim.getValue() != null) {
            dataFim = GregorianCalendar.getInstance();
            dataFim.set(Calendar.DATE, txtDataFim.getValue().getDayOfMonth());
            dataFim.set(Calendar.MONTH, txtDataFim.getValue().getMonthValue() - 1);
            dataFim.set(Calendar.YEAR, txtDataFim.getValue().getYear());
            // End hour: a blank field and a value above 23 both give 23.
            dataFim.set(Calendar.HOUR_OF_DAY, lerCampo(txtHoraTermino, 23, 23, 23));
            // Example: hour 18 with a blank minute gives 18:59:59.000, and a minute of 80 becomes
            // 59. A blank hour gives 23:59 regardless of the minute field.
            dataFim.set(Calendar.MINUTE, txtHoraTermino.getText().trim().isEmpty() ? 59 : lerCampo(txtMinutoTermino, 59, 59, 59));
            // Seconds fixed at 59 keep events from anywhere in the final minute inside the range.
            dataFim.set(Calendar.SECOND, 59);
            dataFim.set(Calendar.MILLISECOND, 0);
            criterioRelatorio.put(RelatorioEntity.FiltroRelatorio.FILTRO_DATA_FINAL, dataFim.getTime());
        }

        // Both dates set gives the "between" text, only the start gives "after", and only the end
        // gives "before". With neither, the summary and the map get no date entry.
        if (dataInicio != null && dataFim != null) {
            filtrosRelatorio.append(StringsSistema.getString("PELRETRA_FILTRO_DATA_ENTRE",
                    getDataFormatada(dataInicio.getTime()),
                    getDataFormatada(dataFim.getTime())) + "; ");
        } else if (dataInicio != null) {
            filtrosRelatorio.append(StringsSistema.getString("PELRETRA_FILTRO_DATA_APOS",
                    getDataFormatada(dataInicio.getTime())) + "; ");
        } else if (dataFim != null) {
            filtrosRelatorio.append(StringsSistema.getString("PELRETRA_FILTRO_DATA_ANTES",
                    getDataFormatada(dataFim.getTime())) + "; ");
        }
    }

    /**
     * Valor numérico do campo: vazio dá valorVazio; acima de maximo dá valorExcedido, que também é
     * escrito de volta no campo.
     */
    private int lerCampo(TextField campo, int maximo, int valorVazio, int valorExcedido) {
        // Blank or whitespace-only text returns valorVazio before any parsing, so it never throws.
        if (campo.getText() == null || campo.getText().trim().isEmpty()) {
            return valorVazio;
        }
        // Example: lerCampo(txtMinutoTermino, 59, 59, 59) with "75" returns 59 and rewrites the
        // field, while "30" returns 30. Non-numeric text throws NumberFormatException.
        if (Integer.parseInt(campo.getText().trim()) > maximo) {
            // Posted to the JavaFX thread, because this method runs inside the report task.
            Platform.runLater(() -> campo.setText(String.valueOf(valorExcedido)));
            return valorExcedido;
        }
        return Integer.parseInt(campo.getText().trim());
    }

    /**
     * Title, description and breadcrumb are the three texts criarPaneCabecalho places in the
     * header.
     */
    @Override
    protected String getTitulo() {
        return StringsSistema.getString("PELRETRA_RELATORIO_EVENTOS_TITULO");
    }

    @Override
    protected String getDescricao() {
        return StringsSistema.getString("PELRETRA_RELATORIO_EVENTOS_DESCRICAO");
    }

    @Override
    protected String getBreadCrumb() {
        return StringsSistema.getString("PELRETRA_RELATORIOS") + " > " + StringsSistema.getString("PELRETRA_RELATORIO_EVENTOS_ACESSO");
    }

    /**
     * Creates one report controller per pane on first use. The constructor's first lookup creates
     * it, so the worker thread only reuses it.
     */
    private RelatorioController getController() {
        if (relatorioController == null) {
            relatorioController = new RelatorioController();
        }
        return relatorioController;
    }

    /**
     * Created on first use. The constructor calls it first, to load the labels.
     */
    private ConfiguracaoController getConfiguracaoController() {
        if (configuracaoController == null) {
            configuracaoController = new ConfiguracaoController();
        }
        return configuracaoController;
    }

    /**
     * Created on first use. The constructor uses it for the user list and the category list.
     */
    private UsuarioController getUsuarioController() {
        if (usuarioController == null) {
            usuarioController = new UsuarioController();
        }
        return usuarioController;
    }
}
