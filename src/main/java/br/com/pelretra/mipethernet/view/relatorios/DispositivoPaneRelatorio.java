/*
 * Builds the device report form and turns its inputs into a filter map for RelatorioController.
 * The constructor lays out start and end date-and-time fields, device and device-type combo boxes,
 * a record limit and an active-only check box, and loads the device list once from the controller.
 * opcaoSalvar shows a wait dialog and runs a background Task. The task reads the controls, clamps
 * out-of-range values, fills a FiltroRelatorio map plus a readable summary of the filters, and
 * asks the controller for the report. The integer the controller returns decides, on the FX
 * thread, whether the report viewer or an error dialog appears, and the global report data is
 * cleared afterwards.
 */
package br.com.pelretra.mipethernet.view.relatorios;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.relatorios.RelatorioController;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.RelatorioEntity;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneRelatorio;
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
 * Form pane for the device report; each row it builds goes into the inherited paneFormulario at
 * the inherited row counter linhaFormulario.
 */
public class DispositivoPaneRelatorio extends BasePaneRelatorio<RelatorioEntity> {

    private TextField txtHoraInicio;
    private TextField txtHoraTermino;
    private TextField txtMinutoInicio;
    private TextField txtMinutoTermino;
    private ComboBox cBoxTempoIntermitencia;
    private ComboBox cBoxTiposDispositivos;
    private ComboBox cBoxDispositivos;
    /**
     * Created on first use by getController(), which first happens in the constructor when the
     * devices are loaded.
     */
    private RelatorioController relatorioController;
    private DatePicker txtDataInicio;
    private DatePicker txtDataFim;
    /**
     * Device types from ObjetosGlobais, kept so opcaoSalvar can match the selected label back to a
     * type.
     */
    private List<Dispositivo.TipoDispositivo> listaTiposDispositivos;
    /**
     * Loaded in the constructor. Its order matches the combo entries after the leading extra item,
     * and opcaoSalvar relies on that to map a selected index back to an id.
     */
    private List<DispositivoEntity> listaDispositivos;
    /**
     * Label whose graphic is the active-only CheckBox; opcaoSalvar casts getGraphic() to CheckBox
     * to read its state.
     */
    private Label lblSomenteAtivo;
    private TextField txtQuantidadeRegistros;

    /**
     * Builds the rows top to bottom. Each paneFormulario.add uses linhaFormulario++, so every
     * block lands on the next free row after the separator.
     */
    public DispositivoPaneRelatorio() {
        super();
        super.criarSeparador();

        GridPane paneLinha2 = new GridPane();
        ColumnConstraints colunaTipoHora = new ColumnConstraints();
        paneLinha2.setHgap(30);
        paneLinha2.setVgap(5);
        colunaTipoHora.setPercentWidth(50);
        colunaTipoHora.setHgrow(Priority.ALWAYS);
        // The same constraints object is added twice, which gives two equal half-width columns:
        // start on the left, end on the right.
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
        // Five columns: date, a fixed 20-pixel label, hour, label, minute. The three text columns
        // grow to share the remaining width.
        paneHoraInicio.getColumnConstraints().addAll(colunaTexto, colunaLabel, colunaTexto, colunaLabel, colunaTexto);

        Label lblHi = ComponentesFactory.criarCampoLabel("H:");
        txtHoraInicio = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_HORA_INICIO_PADRAO_TOOLTIP"),
                2,
                ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);

        Label lblMi = ComponentesFactory.criarCampoLabel("M:");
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
        // Reuses the start pane's constraint objects, so both time rows line up column for column.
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

        paneFormulario.add(paneLinha2, 0, linhaFormulario++);

        GridPane paneLinha3 = new GridPane();
        ColumnConstraints colunaIntervalo = new ColumnConstraints();
        paneLinha3.setHgap(5);
        paneLinha3.setVgap(5);
        colunaIntervalo.setPercentWidth(50);
        colunaIntervalo.setHgrow(Priority.ALWAYS);
        paneLinha3.getColumnConstraints().addAll(colunaIntervalo, colunaIntervalo);

        // *** ComboBox Lista de Dispositivos ***
        Label lblDispositivos = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_NOME_DISPOSITIVO") + ":");
        // Devices are read only here, so a device added later does not appear in the combo until
        // this pane is built again.
        listaDispositivos = getController().buscarDispositivos();
        List<String> lstDispositivos = new ArrayList<>();

        for (DispositivoEntity dispositivo : listaDispositivos) {
            lstDispositivos.add(dispositivo.getNome());
        }
        cBoxDispositivos = ComponentesFactory.criarComboBoxComCamposExtras(lstDispositivos, "TODOS");
        cBoxDispositivos.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_NOME_DISPOSITIVO_TOOLTIP")));
        // Starting on the first entry makes the default report unfiltered by device.
        cBoxDispositivos.getSelectionModel().selectFirst();
        paneLinha3.add(lblDispositivos, 0, 0);
        paneLinha3.add(cBoxDispositivos, 0, 1);

        // *** ComboBox Lista de Tipos Dispositivos ***
        listaTiposDispositivos = ObjetosGlobais.getListaDispositivo();
        List<String> lstTiposDispositivos = new ArrayList<>();
        for (Dispositivo.TipoDispositivo tipoDispositivo : listaTiposDispositivos) {
            // Labels are built from the enum name with the "PELRETRA_" prefix. The same key
            // pattern is used again to turn the selected label back into a type.
            lstTiposDispositivos.add(StringsSistema.getString("PELRETRA_" + tipoDispositivo.name()));
        }

        cBoxTiposDispositivos = ComponentesFactory.criarComboBoxComCamposExtras(lstTiposDispositivos, "TODOS");
        cBoxTiposDispositivos.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_TIPO_DISPOSITIVO_TOOLTIP")));
        cBoxTiposDispositivos.getSelectionModel().selectFirst();

        Label lblTiposDispositivos = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_TIPO_DISPOSITIVO") + ":");
        paneLinha3.add(lblTiposDispositivos, 1, 0);
        paneLinha3.add(cBoxTiposDispositivos, 1, 1);

        paneFormulario.add(paneLinha3, 0, linhaFormulario++);

        GridPane paneLinha4 = new GridPane();
        paneLinha4.setHgap(5);
        paneLinha4.setVgap(5);
        // colunaIntervalo is the object already attached to paneLinha3. Setting the same values
        // again leaves that row unchanged and gives this row the same two half-width columns.
        colunaIntervalo.setPercentWidth(50);
        colunaIntervalo.setHgrow(Priority.ALWAYS);
        paneLinha4.getColumnConstraints().addAll(colunaIntervalo, colunaIntervalo);

        Label lblQuantidadeRegistros = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_QUANTIDADE_REGISTROS") + ":");
        // The mask allows up to five positive digits. An empty field falls back to the report
        // maximum when the report is generated.
        txtQuantidadeRegistros = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_QUANTIDADE_REGISTROS_TOOLTIP"),
                5,
                ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);

        // The returned Label carries the check box as its graphic, which is why opcaoSalvar casts
        // getGraphic().
        lblSomenteAtivo = ComponentesFactory.criarCheckHorizontal("SOMENTE_DISPOSITIVOS_ATIVOS", ContentDisplay.LEFT, true);
        lblSomenteAtivo.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_SOMENTE_ATIVOS_TOOLTIP")));
        // Spans rows 1 and 2 of this grid with baseline alignment, next to the quantity field in
        // column 0.
        GridPane.setRowSpan(lblSomenteAtivo, 2);
        GridPane.setValignment(lblSomenteAtivo, VPos.BASELINE);

        paneLinha4.add(lblQuantidadeRegistros, 0, 0);
        paneLinha4.add(txtQuantidadeRegistros, 0, 1);
        paneLinha4.add(lblSomenteAtivo, 1, 1);

        paneFormulario.add(paneLinha4, 0, linhaFormulario++);
    }

    @Override
    protected void criarPaneCabecalho() {
        // Header text comes from the three getters below.
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), false);
        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }

    @Override
    protected void opcaoCancelar() {

    }

    @Override
    protected void opcaoSalvar() {
        // The wait dialog is stored globally before the task is built. The success handler later
        // closes this stored dialog or replaces it with an error dialog.
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE, StringsSistema.getString("PELRETRA_AGUARDE_RELATORIO")));

        // call() runs off the FX thread. It only reads control values there, and every write back
        // to a field is posted through Platform.runLater.
        final Task<Integer> task = new Task<Integer>() {
            @Override
            protected Integer call() throws Exception {
                // Only filters the user actually set go into the map, so a missing key means no
                // restriction on that field. filtrosRelatorio collects the same choices as text
                // separated by "; " for display in the report.
                Map<RelatorioEntity.FiltroRelatorio, Object> criterioRelatorio = new HashMap<>();
                StringBuilder filtrosRelatorio = new StringBuilder("");

                //filtrar pelo nome do dispositivo
                if (!(cBoxDispositivos.getSelectionModel().getSelectedIndex() == 0)) {
                    criterioRelatorio.put(RelatorioEntity.FiltroRelatorio.FILTRO_NOME, listaDispositivos.get(cBoxDispositivos.getSelectionModel().getSelectedIndex() - 1).getId());
                    filtrosRelatorio.append(StringsSistema.getString("PELRETRA_FILTRO_NOME") + ":" + cBoxDispositivos.getSelectionModel().getSelectedItem() + "; ");
                }

                //filtrar pelo tipo do dispositivo
                if (!(cBoxTiposDispositivos.getSelectionModel().getSelectedIndex() == 0)) {
                    // The selected label is compared with each type's localized label. The first
                    // match wins and stops the loop; if nothing matches, no type filter is added.
                    for (Dispositivo.TipoDispositivo tipo : listaTiposDispositivos) {
                        if (cBoxTiposDispositivos.getSelectionModel().getSelectedItem().equals(StringsSistema.getString("PELRETRA_" + tipo.name()))) {
                            criterioRelatorio.put(RelatorioEntity.FiltroRelatorio.FILTRO_TIPO, tipo);
                            filtrosRelatorio.append(StringsSistema.getString("PELRETRA_FILTRO_TIPO_DISPOSITIVO") + ": " + cBoxTiposDispositivos.getSelectionModel().getSelectedItem() + "; ");
                            break;
                        }
                    }
                }

                //filtrar somente dispositivos ativos
                if (((CheckBox) lblSomenteAtivo.getGraphic()).isSelected()) {
                    // The key is put only when the box is checked, so an unchecked box means no
                    // status filter at all rather than a false value.
                    criterioRelatorio.put(RelatorioEntity.FiltroRelatorio.FILTRO_APENAS_ATIVOS, ((CheckBox) lblSomenteAtivo.getGraphic()).isSelected());
                    filtrosRelatorio.append(StringsSistema.getString("PELRETRA_FILTRO_APENAS_ATIVOS",
                            ((CheckBox) lblSomenteAtivo.getGraphic()).isSelected() ? StatusSistema.ATIVO.name() : StatusSistema.INATIVO.name()) + "; ");
                }

                // *** QUANTIDADE DE REGISTROS ***
                if (txtQuantidadeRegistros.getText() == null || txtQuantidadeRegistros.getText().isEmpty() || (txtQuantidadeRegistros.getText() != null
                        && Integer.parseInt(txtQuantidadeRegistros.getText()) > ObjetosGlobais.VALOR_MAXIMO_RELATORIO)) {
                    // An empty field, or one above VALOR_MAXIMO_RELATORIO, falls back to that
                    // maximum, and the field is updated on the FX thread to show the value used.
                    // Text that parseInt cannot read throws, which ends the task through the
                    // failed handler.
                    Platform.runLater(() -> txtQuantidadeRegistros.setText(String.valueOf(ObjetosGlobais.VALOR_MAXIMO_RELATORIO)));
                    criterioRelatorio.put(RelatorioEntity.FiltroRelatorio.FILTRO_QUANTIDADE_REGISTRO, ObjetosGlobais.VALOR_MAXIMO_RELATORIO);
                    filtrosRelatorio.append(StringsSistema.getString("PELRETRA_FILTRO_QUANTIDADE_REGISTRO") + ": " + ObjetosGlobais.VALOR_MAXIMO_RELATORIO + "; ");

                } else {
                    // A value within the limit is used as typed; "0" or "00" passes this check and
                    // is sent as 0.
                    criterioRelatorio.put(RelatorioEntity.FiltroRelatorio.FILTRO_QUANTIDADE_REGISTRO, Integer.parseInt(txtQuantidadeRegistros.getText()));
                    filtrosRelatorio.append(StringsSistema.getString("PELRETRA_FILTRO_QUANTIDADE_REGISTRO") + ": " + txtQuantidadeRegistros.getText() + "; ");
                }

                // *** DATAS ***
                Calendar dataInicio = null;
                // Both stay null unless their picker has a date. The summary text below chooses
                // its wording from which of the two are set.
                Calendar dataFim = null;

                // Adicionando data início, caso esteja preenchida
                if (txtDataInicio.getValue() != null) {
                    // getInstance starts from the current moment, so every field from date down to
                    // millisecond is set below and none of the current time remains.
                    dataInicio = GregorianCalendar.getInstance();

                    // Data de início
                    dataInicio.set(Calendar.DATE, txtDataInicio.getValue().getDayOfMonth());
                    // Calendar months are zero-based while LocalDate months run from 1 to 12,
                    // hence the minus one: March, 3, becomes 2.
                    dataInicio.set(Calendar.MONTH, txtDataInicio.getValue().getMonthValue() - 1);
                    dataInicio.set(Calendar.YEAR, txtDataInicio.getValue().getYear());

                    // Hora de início
                    if (txtHoraInicio.getText().trim() != null && !txtHoraInicio.getText().trim().isEmpty()) {
                        // An hour above 23 is reset to 0, both in the filter and in the field, so
                        // "30" becomes 00. The minute is read only when an hour was typed.
                        if (Integer.parseInt(txtHoraInicio.getText().trim()) > 23) {
                            Platform.runLater(() -> txtHoraInicio.setText(String.valueOf(0)));
                            dataInicio.set(Calendar.HOUR_OF_DAY, 0);

                        } else {
                            dataInicio.set(Calendar.HOUR_OF_DAY, Integer.parseInt(txtHoraInicio.getText().trim()));
                        }

                        // Minuto de início
                        if (txtMinutoInicio.getText().trim() != null && !txtMinutoInicio.getText().trim().isEmpty()) {
                            // A minute above 59 becomes 0 as well, so hour 7 with minute "75"
                            // gives 07:00.
                            if (Integer.parseInt(txtMinutoInicio.getText().trim()) > 59) {
                                Platform.runLater(() -> txtMinutoInicio.setText(String.valueOf(0)));
                                dataInicio.set(Calendar.MINUTE, 0);

                            } else {
                                dataInicio.set(Calendar.MINUTE, Integer.parseInt(txtMinutoInicio.getText().trim()));
                            }

                        } else {
                            dataInicio.set(Calendar.MINUTE, 0);
                        }

                    } else {
                        // With no hour the start is the beginning of the day, so 5 March with
                        // empty time fields gives 5 March 00:00:00.000 and any typed minute is
                        // ignored.
                        dataInicio.set(Calendar.HOUR_OF_DAY, 0);
                        dataInicio.set(Calendar.MINUTE, 0);
                    }

                    // Segundo e milésimo são sempre setados como 0, não há como manipular pelo usuário
                    dataInicio.set(Calendar.SECOND, 0);
                    dataInicio.set(Calendar.MILLISECOND, 0);

                    // getTime() turns the calendar into a java.util.Date for the map.
                    criterioRelatorio.put(RelatorioEntity.FiltroRelatorio.FILTRO_DATA_INICIAL, dataInicio.getTime());
                }

                // Adicionando data fim, caso esteja preenchida
                if (txtDataFim.getValue() != null) {
                    // The end defaults toward the last second of its day, the mirror image of the
                    // start defaulting to the first.
                    dataFim = GregorianCalendar.getInstance();

                    // Data de fim
                    dataFim.set(Calendar.DATE, txtDataFim.getValue().getDayOfMonth());
                    dataFim.set(Calendar.MONTH, txtDataFim.getValue().getMonthValue() - 1);
                    dataFim.set(Calendar.YEAR, txtDataFim.getValue().getYear());

                    // Hora de fim
                    if (txtHoraTermino.getText().trim() != null && !txtHoraTermino.getText().trim().isEmpty()) {
                        // Unlike the start, an end hour above 23 becomes 23, so an out-of-range
                        // end hour keeps the latest hour of the day.
                        if (Integer.parseInt(txtHoraTermino.getText().trim()) > 23) {
                            Platform.runLater(() -> txtHoraTermino.setText(String.valueOf(23)));
                            dataFim.set(Calendar.HOUR_OF_DAY, 23);

                        } else {
                            dataFim.set(Calendar.HOUR_OF_DAY, Integer.parseInt(txtHoraTermino.getText().trim()));
                        }

                        // Minuto de fim
                        if (txtMinutoTermino.getText().trim() != null && !txtMinutoTermino.getText().trim().isEmpty()) {
                            // A minute above 59 becomes 59 here, keeping the end at the close of
                            // the typed hour.
                            if (Integer.parseInt(txtMinutoTermino.getText().trim()) > 59) {
                                Platform.runLater(() -> txtMinutoTermino.setText(String.valueOf(59)));
                                dataFim.set(Calendar.MINUTE, 59);

                            } else {
                                dataFim.set(Calendar.MINUTE, Integer.parseInt(txtMinutoTermino.getText().trim()));
                            }

                        } else {
                            // With an hour but no minute the end covers that whole hour, so hour
                            // "18" gives 18:59:59.
                            dataFim.set(Calendar.MINUTE, 59);
                        }

                    } else {
                        // No hour gives 23:59:59.000, so the same date in both pickers spans that
                        // whole day.
                        dataFim.set(Calendar.HOUR_OF_DAY, 23);
                        dataFim.set(Calendar.MINUTE, 59);
                    }

                    // Segundo é sempre setado como 59 e milésimo como 0, não há como manipular pelo usuário
                    dataFim.set(Calendar.SECOND, 59);
                    dataFim.set(Calendar.MILLISECOND, 0);

                    criterioRelatorio.put(RelatorioEntity.FiltroRelatorio.FILTRO_DATA_FINAL, dataFim.getTime());
                }

                // Filtros para informar ao usuário no relatório qual tipo de busca por data foi realizada
                if (dataInicio != null && dataFim != null) {
                    // Both dates produce a "between" text, and only one produces "after" or
                    // "before". With neither, no date text is added and no date key is in the map.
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

                // gerarRelatorio runs on this background thread, and its Integer result becomes
                // task.getValue() in the success handler.
                return getController().gerarRelatorio(RelatorioEntity.TipoRelatorio.RELATORIO_DISPOSITIVOS, criterioRelatorio, filtrosRelatorio.toString());
            }
        };

        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                int retorno = task.getValue();

                // Each listed code maps to one outcome. Any other code only closes the wait dialog
                // and shows nothing else.
                switch (retorno) {
                    case 10:
                        // The wait dialog is closed before the viewer opens. The viewer, title and
                        // text are all read from ObjetosGlobais.
                        ObjetosGlobais.fecharModalDialog();
                        ComponenteRelatorio.mostrarRelatorio(ObjetosGlobais.getViewerRelatorio(),
                                ObjetosGlobais.getTituloRelatorio(),
                                ObjetosGlobais.getTextoRelatorio());
                        break;

                    case 11:
                        // Error codes replace the stored modal with an error dialog carrying that
                        // code's message: 11 the failure text, 136 not connected, and -1 no data.
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                                TipoModalEnum.MODAL_ERRO,
                                StringsSistema.getString("PELRETRA_MENSAGEM_RELATORIO_FALHA"))).mostrarDialog();
                        break;

                    case 136:
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                                TipoModalEnum.MODAL_ERRO,
                                StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO"))).mostrarDialog();
                        break;

                    case -1:
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(),
                                TipoModalEnum.MODAL_ERRO,
                                StringsSistema.getString("PELRETRA_MENSAGEM_RELATORIO_SEM_DADOS"))).mostrarDialog();
                        break;

                    default:
                        ObjetosGlobais.fecharModalDialog();
                        break;
                }

                // Runs after every code, so the global report data is cleared whether the viewer
                // was shown or an error was reported.
                ObjetosGlobais.zeraDadosRelatorio();
            }
        });

        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                // Prints the task's exception and shows an error dialog with no specific message.
                event.getSource().getException().printStackTrace();
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
            }
        });

        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                // Reached when call() throws, for example on an hour, minute or quantity that
                // parseInt cannot read. It prints the exception and shows an error dialog with no
                // message.
                event.getSource().getException().printStackTrace();
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
            }
        });

        // Runs on a plain thread; the handlers above run on the FX thread once the task ends.
        new Thread(task).start();
        // Shows the stored wait dialog only after the worker thread has been started.
        ObjetosGlobais.mostrarDialog();
    }

    @Override
    protected String getTitulo() {
        return StringsSistema.getString("PELRETRA_RELATORIO_DISPOSITIVOS_TITULO");
    }

    @Override
    protected String getDescricao() {
        return StringsSistema.getString("PELRETRA_RELATORIO_DISPOSITIVOS_DESCRICAO");
    }

    @Override
    protected String getBreadCrumb() {
        // The breadcrumb joins the reports section and this report with " > ".
        return StringsSistema.getString("PELRETRA_RELATORIOS") + " > " + StringsSistema.getString("PELRETRA_RELATORIO_DISPOSITIVOS");
    }

    /**
     * Creates the controller on the first call and reuses it afterwards. The constructor makes
     * that first call, so when the task thread calls it later the instance already exists.
     */
    private RelatorioController getController() {
        if (relatorioController == null) {
            relatorioController = new RelatorioController();
        }
        return relatorioController;
    }
}
