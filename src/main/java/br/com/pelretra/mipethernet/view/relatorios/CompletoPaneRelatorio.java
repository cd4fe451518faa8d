/*
 * Builds the filter form of the complete report: a start and an end date picker, each followed by
 * hour and minute text fields, and then a row with a user combo and a device combo. The
 * constructor lays out each row as its own GridPane. It adds each row to the inherited
 * paneFormulario at the inherited linhaFormulario counter, post-incrementing the counter so rows
 * stack in the order they are added. User names come from a fresh UsuarioController, and device
 * names come from a RelatorioController that getController creates on first use and then keeps.
 * The title, description and breadcrumb overrides supply the text that criarPaneCabecalho passes
 * to the header factory.
 */
package br.com.pelretra.mipethernet.view.relatorios;

import br.com.pelretra.mipethernet.controller.cadastros.UsuarioController;
import br.com.pelretra.mipethernet.controller.relatorios.RelatorioController;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.RelatorioEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.base.BasePaneRelatorio;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class CompletoPaneRelatorio extends BasePaneRelatorio<RelatorioEntity> {

    /**
     * Hour and minute of the start and end are kept apart from the date pickers, as plain text
     * fields made by ComponentesFactory.
     */
    private TextField txtHoraInicio;
    private TextField txtHoraTermino;
    private TextField txtMinutoInicio;
    private TextField txtMinutoTermino;

    /**
     * Raw combos that hold name strings plus the extra entry given to the factory, not the
     * entities themselves.
     */
    private ComboBox cBoxTempoIntermitencia;
    private ComboBox cBoxUsuarios;
    private ComboBox cBoxDispositivos;

    private RelatorioController relatorioController;

    private DatePicker txtDataInicio;
    private DatePicker txtDataFim;

    /**
     * Entities fetched at construction; the names put into each combo are collected in the same
     * order as these lists.
     */
    private List<UsuarioEntity> listaUsuarios;
    private List<DispositivoEntity> listaDispositivos;

    public CompletoPaneRelatorio() {

        criarSeparador();

        GridPane paneLinha2 = new GridPane();
        ColumnConstraints colunaTipoHora = new ColumnConstraints();
        // The same ColumnConstraints object is added twice, giving two columns of 50% each: start
        // on the left, end on the right.
        paneLinha2.setHgap(30.0);
        paneLinha2.setVgap(5.0);
        colunaTipoHora.setPercentWidth(50.0);
        colunaTipoHora.setHgrow(Priority.ALWAYS);
        paneLinha2.getColumnConstraints().addAll(colunaTipoHora, colunaTipoHora);
        Label lblDataInicio = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DATA_HORA_INICIO") + ":");
        txtDataInicio = ComponentesFactory.criarCampoData();

        // Five columns alternate growing text columns with fixed 20-pixel label columns, in the
        // order date, "H:", hour, "M:", minute.
        GridPane paneHoraInicio = new GridPane();
        ColumnConstraints colunaTexto = new ColumnConstraints();
        ColumnConstraints colunaLabel = new ColumnConstraints();
        paneHoraInicio.setHgap(5.0);
        paneHoraInicio.setVgap(5.0);
        colunaLabel.setMaxWidth(20.0);
        colunaLabel.setMinWidth(20.0);
        colunaTexto.setHgrow(Priority.ALWAYS);
        paneHoraInicio.getColumnConstraints().addAll(colunaTexto, colunaLabel, colunaTexto, colunaLabel, colunaTexto);
        Label lblHi = ComponentesFactory.criarCampoLabel("H:");
        txtHoraInicio = ComponentesFactory.criarCampoTexto();

        Label lblMi = ComponentesFactory.criarCampoLabel("M:");
        txtMinutoInicio = ComponentesFactory.criarCampoTexto();

        // Row 0 of this inner grid puts the date picker and both time fields side by side.
        paneHoraInicio.add(txtDataInicio, 0, 0);
        paneHoraInicio.add(lblHi, 1, 0);
        paneHoraInicio.add(txtHoraInicio, 2, 0);
        paneHoraInicio.add(lblMi, 3, 0);
        paneHoraInicio.add(txtMinutoInicio, 4, 0);

        // Label on row 0 and the date-time group on row 1 of column 0; the end pair goes into
        // column 1 the same way.
        paneLinha2.add(lblDataInicio, 0, 0);
        paneLinha2.add(paneHoraInicio, 0, 1);

        Label lblHoraTermino = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DATA_HORA_TERMINO") + ": ");
        txtDataFim = ComponentesFactory.criarCampoData();

        GridPane paneHoraTermino = new GridPane();
        paneHoraTermino.setHgap(5.0);
        paneHoraTermino.setVgap(5.0);
        colunaTexto.setHgrow(Priority.ALWAYS);
        // Reuses the constraint objects of the start group, so both groups get the same column
        // sizing.
        paneHoraTermino.getColumnConstraints().addAll(colunaTexto, colunaLabel, colunaTexto, colunaLabel, colunaTexto);
        Label lblHt = ComponentesFactory.criarCampoLabel("H:");
        txtHoraTermino = ComponentesFactory.criarCampoTexto();

        Label lblMt = ComponentesFactory.criarCampoLabel("M:");
        txtMinutoTermino = ComponentesFactory.criarCampoTexto();

        paneHoraTermino.add(txtDataFim, 0, 0);
        paneHoraTermino.add(lblHt, 1, 0);
        paneHoraTermino.add(txtHoraTermino, 2, 0);
        paneHoraTermino.add(lblMt, 3, 0);
        paneHoraTermino.add(txtMinutoTermino, 4, 0);

        paneLinha2.add(lblHoraTermino, 1, 0);
        paneLinha2.add(paneHoraTermino, 1, 1);

        // Post-increment places this row under the previous one and leaves the counter on the next
        // free row.
        paneFormulario.add(paneLinha2, 0, linhaFormulario++);

        GridPane paneLinha3 = new GridPane();
        ColumnConstraints colunaIntervalo = new ColumnConstraints();
        paneLinha3.setHgap(5.0);
        paneLinha3.setVgap(5.0);
        colunaIntervalo.setPercentWidth(50.0);
        colunaIntervalo.setHgrow(Priority.ALWAYS);
        paneLinha3.getColumnConstraints().addAll(colunaIntervalo, colunaIntervalo);

        // Users are loaded synchronously while the pane is built; this UsuarioController is
        // created for the call and not kept.
        listaUsuarios = new UsuarioController().buscarUsuarios();
        List<String> lstUsuarios = new ArrayList<>();
        for (UsuarioEntity usuario : listaUsuarios) {
            lstUsuarios.add(usuario.getNome());
        }
        cBoxUsuarios = ComponentesFactory.criarComboBoxComCamposExtras(lstUsuarios, "TODOS");
        cBoxUsuarios.getSelectionModel().selectFirst();

        Label lblUsuarios = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_USUARIO") + ":");
        paneLinha3.add(lblUsuarios, 0, 0);
        paneLinha3.add(cBoxUsuarios, 0, 1);

        Label lblDispositivos = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DISPOSITIVO") + ":");
        // This is the first getController call, so the RelatorioController is created here and
        // reused afterwards.
        listaDispositivos = getController().buscarDispositivos();
        List<String> lstDispositivos = new ArrayList<>();
        for (DispositivoEntity dispositivo : listaDispositivos) {
            lstDispositivos.add(dispositivo.getNome());
        }
        cBoxDispositivos = ComponentesFactory.criarComboBoxComCamposExtras(lstDispositivos, "TODOS");
        cBoxDispositivos.getSelectionModel().selectFirst();
        paneLinha3.add(lblDispositivos, 1, 0);
        paneLinha3.add(cBoxDispositivos, 1, 1);

        paneFormulario.add(paneLinha3, 0, linhaFormulario++);
    }

    @Override
    protected void criarPaneCabecalho() {
        // The header takes the title, description and breadcrumb from the overrides below and goes
        // into the next form row.
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), false);
        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }

    @Override
    protected void opcaoSalvar() {
    }

    @Override
    protected void opcaoCancelar() {
    }

    @Override
    protected String getTitulo() {
        return StringsSistema.getString("PELRETRA_RELATORIO_COMPLETO_TITULO");
    }

    @Override
    protected String getDescricao() {
        return StringsSistema.getString("PELRETRA_RELATORIO_COMPLETO_DESCRICAO");
    }

    @Override
    protected String getBreadCrumb() {
        // Joins two localized strings with " > ", giving the reports section followed by the
        // complete report.
        return StringsSistema.getString("PELRETRA_RELATORIOS") + " > " + StringsSistema.getString("PELRETRA_RELATORIO_COMPLETO");
    }

    /**
     * Lazily creates the controller on first call; every later call returns the same instance.
     */
    private RelatorioController getController() {
        if (relatorioController == null) {
            relatorioController = new RelatorioController();
        }
        return relatorioController;
    }

}
