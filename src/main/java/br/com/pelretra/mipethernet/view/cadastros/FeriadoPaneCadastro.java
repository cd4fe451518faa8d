/*
 * Builds the form for creating or editing a holiday: a name field and a date picker whose text
 * uses the localized date mask. The constructor works out edit mode first and, when editing,
 * reloads the entity through the controller, because the header text depends on that flag and the
 * fields are filled from the reloaded entity. Saving runs in a background JavaFX Task that copies
 * the form into the entity and calls the controller. A shared wait dialog is shown meanwhile and
 * replaced by a success or error dialog, and the screen then returns to the holiday listing.
 */
package br.com.pelretra.mipethernet.view.cadastros;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.FeriadoController;
import br.com.pelretra.mipethernet.entity.model.FeriadoEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.dados.FeriadoPaneDados;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.util.StringConverter;

/**
 * Tela de cadastro de feriado.
 *
 */
public class FeriadoPaneCadastro extends BasePaneGerenciador<FeriadoEntity> {
    
    /**
     * Campo da data do feriado.
     *
     */
    private DatePicker txtDataDia;
    
    private TextField txtNome;
    
    /**
     * Feriado controller.
     *
     */
    private FeriadoController feriadoController;
    
    /**
     * Feriado edicao.
     *
     */
    private FeriadoEntity feriado;
    
    /**
     * Construtor da Classe.
     *
     * @param feriado Feriado.
     */
    public FeriadoPaneCadastro(FeriadoEntity feriado) {
        // A holiday with an id is being edited, so the stored copy is fetched through the
        // controller and that copy, not the argument, is what gets changed and saved.
        if (feriado != null && feriado.getId() != null) {
            this.isEdicao = true;
            this.feriado = this.getController().buscarFeriadoId(feriado);
        } else {
            // A holiday without an id is kept as passed and filled in on save.
            this.feriado = feriado;
        }

        // Runs after isEdicao is set, because getTitulo, getDescricao and getBreadCrumb read that
        // flag to build the header.
        criarPaneCabecalho();
        criarSeparador();
        
        GridPane paneLinha1 = new GridPane();
        paneLinha1.setHgap(5);
        paneLinha1.setVgap(5);
        paneLinha1.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);
        
        Label lblNome = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_FERIADO_NOME") + ": *");
        txtNome = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_FERIADO_NOME_TOOLTIP"), 34);
        paneLinha1.add(lblNome, 0, 0);
        paneLinha1.add(txtNome, 0, 1);
        
        Label lblData = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_FERIADO_DATA") + ": *");
        txtDataDia = ComponentesFactory.criarCampoData();
        txtDataDia.setPromptText(StringsSistema.getString("PELRETRA_FERIADO_DATA_MASCARA"));
        txtDataDia.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_FERIADO_DATA_TOOLTIP")));
        
        // The same localized mask is used as the prompt and as the parse and format pattern, so
        // typed text must match what the prompt shows.
        final DateTimeFormatter formatter = DateTimeFormatter.ofPattern(StringsSistema.getString("PELRETRA_FERIADO_DATA_MASCARA"));
        txtDataDia.setConverter(new StringConverter<LocalDate>() {
            
            @Override
            public String toString(LocalDate date) {
                if (date == null) {
                    return "";
                } else {
                    return formatter.format(date);
                }
            }
            
            @Override
            public LocalDate fromString(String string) {
                // Empty or null text clears the value instead of parsing; text that does not match
                // the mask makes formatter.parse throw DateTimeParseException.
                if (string != null && !string.isEmpty()) {
                    return LocalDate.from(formatter.parse(string));
                } else {
                    return null;
                }
            }
        });
        paneLinha1.add(lblData, 1, 0);
        paneLinha1.add(txtDataDia, 1, 1);
        
        // The post-increment gives the next form row to whatever is added after this one.
        paneFormulario.add(paneLinha1, 0, linhaFormulario++);
        
        // Must come after the fields are created, since it writes into txtNome and txtDataDia.
        atualizaDados();
    }
    
    @Override
    protected void opcaoSalvar() {
        // Nothing is saved and no dialog opens unless the controller's validation passes.
        if (getController().validar()) {
            // The wait dialog is registered here but only shown after the worker thread starts;
            // each handler below replaces it with a result dialog.
            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
            Task<Boolean> task = new Task<Boolean>() {
                
                @Override
                protected Boolean call() throws Exception {
                    feriado.setNome(txtNome.getText());
                    
                    // The calendar starts at the current moment and only the day and month are
                    // overwritten, so the stored date takes the current year and time of day; for
                    // example, picking 25/12 gives 25 December of the year the save runs.
                    Calendar dataFeriado = GregorianCalendar.getInstance();
                    
                    if (txtDataDia.getValue() != null) {
                        dataFeriado.set(Calendar.DAY_OF_MONTH, txtDataDia.getValue().getDayOfMonth());
                        // Calendar months count from zero, so LocalDate month 12 becomes 11.
                        dataFeriado.set(Calendar.MONTH, txtDataDia.getValue().getMonthValue() - 1);
                        feriado.setDataFeriado(dataFeriado.getTime());
                        feriado.setStatus(StatusSistema.ATIVO);
                        
                        // O controller retorna 10 quando o salvamento foi bem-sucedido
                        int flag = getController().salvar(feriado);
                        return flag == 10;
                    } else {
                        // With no date the controller is never called and the task reports false,
                        // which leads to the error dialog.
                        return false;
                    }
                }
            };
            
            task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                
                @Override
                public void handle(WorkerStateEvent event) {
                    // JavaFX runs this handler on the application thread, so getValue returns the
                    // Boolean from call().
                    if (task.getValue()) {
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
                    } else {
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                    }
                    // The listing is shown whatever the outcome, so a failed save also leaves the
                    // form.
                    ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new FeriadoPaneDados());
                }
            });
            
            task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
                
                @Override
                public void handle(WorkerStateEvent event) {
                    event.getSource().getException().printStackTrace();
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                    ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new FeriadoPaneDados());
                }
            });
            
            task.setOnFailed(new EventHandler<WorkerStateEvent>() {
                
                @Override
                public void handle(WorkerStateEvent event) {
                    event.getSource().getException().printStackTrace();
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                    ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new FeriadoPaneDados());
                }
            });
            // A plain thread runs the task; its state handlers are invoked back on the JavaFX
            // thread.
            new Thread(task).start();
            ObjetosGlobais.mostrarDialog();
        }
    }
    
    @Override
    protected void opcaoCancelar() {
        // Leaves without touching the entity or calling the controller.
        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new FeriadoPaneDados());
    }
    
    /**
     * Gets the titulo.
     *
     * @return the titulo
     */
    @Override
    protected String getTitulo() {
        // Joins the edit or new label, a space and the holiday label, so in edit mode it reads as
        // the "edit" text followed by the holiday text.
        return (this.isEdicao ? StringsSistema.getString("PELRETRA_EDITAR") : StringsSistema.getString("PELRETRA_NOVO")) + " "
        + StringsSistema.getString("PELRETRA_FERIADO");
    }
    
    /**
     * Gets the descricao.
     *
     * @return the descricao
     */
    @Override
    protected String getDescricao() {
        return this.isEdicao ? StringsSistema.getString("PELRETRA_FERIADO_DESCRICAO_EDITAR") : StringsSistema.getString("PELRETRA_FERIADO_DESCRICAO_NOVO");
    }
    
    /**
     * Gets the bread crumb.
     *
     * @return the bread crumb
     */
    @Override
    protected String getBreadCrumb() {
        return StringsSistema.getString("PELRETRA_CADASTROS") + " > " + StringsSistema.getString("PELRETRA_FERIADOS") + " > "
        + (this.isEdicao ? StringsSistema.getString("PELRETRA_EDITAR") : StringsSistema.getString("PELRETRA_NOVO"));
    }
    
    @Override
    protected void criarPaneCabecalho() {
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(this.getTitulo(), this.getDescricao(), this.getBreadCrumb(), true);
        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }
    
    /**
     * Left empty: edit detection and reloading happen in the constructor.
     */
    @Override
    protected void verificaEdicao(FeriadoEntity dado) {
    }
    
    /**
     * Gets the txt nome.
     *
     * @return the txt nome
     */
    public TextField getTxtNome() {
        return this.txtNome;
    }
    
    /**
     * Gets the txt data.
     *
     * @return the txt data
     */
    public DatePicker getTxtData() {
        return this.txtDataDia;
    }
    
    /**
     * Atualiza dados.
     */
    private void atualizaDados() {
        if (isEdicao) {
            Calendar data = GregorianCalendar.getInstance();
            // The stored java.util.Date is turned into day, month and year through a Calendar set
            // to the default time zone.
            data.setTime(this.feriado.getDataFeriado());
            
            // The +1 converts Calendar's zero-based month to LocalDate's one-based month, so
            // Calendar month 0 becomes January (1).
            this.txtDataDia.setValue(LocalDate.of(data.get(Calendar.YEAR), data.get(Calendar.MONTH) + 1, data.get(Calendar.DAY_OF_MONTH)));
            this.txtNome.setText(this.feriado.getNome());
        }
    }
    
    /**
     * Retorna controller instanciada.
     *
     * @return the controller
     */
    private FeriadoController getController() {
        // Created on first use with this pane as argument; in edit mode that first use is the
        // lookup in the constructor.
        if (this.feriadoController == null) {
            this.feriadoController = new FeriadoController(this);
        }
        return this.feriadoController;
    }
}
