/*
 * Builds the JavaFX settings screen for the doorman alert ("porteiro alerta") and saves it. The
 * screen has start and end time fields, each split into hour and minute, plus three combo boxes:
 * interval time, deactivation mode and output. A ConfiguracaoEntity is loaded through
 * ConfiguracaoController when the object is built, and atualizaDados copies it into the controls.
 * On save, opcaoSalvar validates the input and rebuilds the entity's PorteiroAlerta from the
 * controls on a background Task. It then persists the entity and reports the result in a modal
 * dialog. Cancel replaces the screen with a new instance, which reloads the stored data.
 */
package br.com.pelretra.mipethernet.view.configuracoes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.configuracoes.ConfiguracaoController;
import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
import br.com.pelretra.mipethernet.sdk.model.PorteiroAlerta;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.util.Calendar;
import java.util.List;

import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

/**
 * Each form row is a GridPane added to the inherited paneFormulario at linhaFormulario, which is
 * then incremented, so rows appear in the order they are added.
 */
public class PorteiroAlertaPaneConfiguracao extends BasePaneGerenciador<ConfiguracaoEntity>{
    
    private TextField txtHoraInicio;
    private TextField txtHoraTermino;
    private TextField txtMinutoInicio;
    private TextField txtMinutoTermino;
    private ComboBox cBoxTempoIntermitencia;
    private ComboBox cBoxDesativacao;
    private ComboBox cBoxSaidaAcionamento;
    /**
     * Created lazily by getController, because the config field initializer needs a controller
     * before the constructor body runs.
     */
    private ConfiguracaoController configuracaoController;
    /**
     * Field initializers run before the constructor body, so this query runs before any control
     * exists. It may return null, which the constructor replaces with an empty entity.
     */
    private ConfiguracaoEntity config = getController().buscarConfiguracaoPorteiroAlerta();
    
    public PorteiroAlertaPaneConfiguracao() {
        
        // A null config is replaced here so that opcaoSalvar and atualizaDados can always
        // dereference it. An empty entity has no PorteiroAlerta, so the form keeps its defaults.
        if(config == null){
            config = new ConfiguracaoEntity();
        }

        criarPaneCabecalho();
        criarSeparador();


        GridPane paneLinha2 = new GridPane();
        ColumnConstraints colunaTipoHora = new ColumnConstraints();

        paneLinha2.setHgap(30);
        paneLinha2.setVgap(5);

        colunaTipoHora.setPercentWidth(50);
        colunaTipoHora.setHgrow(Priority.ALWAYS);

        // The same ColumnConstraints instance is used for both columns, so each column takes 50%
        // of the width.
        paneLinha2.getColumnConstraints().addAll(colunaTipoHora, colunaTipoHora);

        //Inicio Hora - modo de exibição hora:minuto
        Label lblHoraInicio = ComponentesFactory.criarCampoLabel(
                StringsSistema.getString("PELRETRA_HORA_INICIO") + ": *");
        
        GridPane paneHoraInicio = new GridPane();
        ColumnConstraints colunaTexto = new ColumnConstraints();
        ColumnConstraints colunaLabel = new ColumnConstraints();

        paneHoraInicio.setHgap(5);
        paneHoraInicio.setVgap(5);
        
        // colunaLabel is a fixed 20-pixel column for the "H:" and "M:" labels. colunaTexto grows
        // to fill what is left, so the two text fields share the remaining width.
        colunaLabel.setMaxWidth(20);
        colunaLabel.setMinWidth(20);
        
        colunaTexto.setHgrow(Priority.ALWAYS);
        
        // The label and text constraints alternate, matching the column indexes 0 to 3 used by the
        // add calls below.
        paneHoraInicio.getColumnConstraints().addAll(colunaLabel, colunaTexto, colunaLabel, colunaTexto);
        
        Label lblHi = ComponentesFactory.criarCampoLabel("H:");
        // Each field holds at most 2 characters and accepts only positive digits, so it can hold
        // hours and minutes such as "23" or "59".
        txtHoraInicio = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_HORA_INICIO_PORTEIRO_TOOLTIP"), 2, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
        Label lblMi = ComponentesFactory.criarCampoLabel("M:");
        txtMinutoInicio = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_MINUTO_INICIO_PORTEIRO_TOOLTIP"), 2, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
        
        
        paneHoraInicio.add(lblHi, 0, 0);
        paneHoraInicio.add(txtHoraInicio, 1, 0);
        paneHoraInicio.add(lblMi , 2, 0);
        paneHoraInicio.add(txtMinutoInicio, 3, 0);

        paneLinha2.add(lblHoraInicio, 0, 0);
        paneLinha2.add(paneHoraInicio, 0, 1);
        
        //Término Hora - modo de exibição hora:minuto
        Label lblHoraTermino = ComponentesFactory.criarCampoLabel(
                StringsSistema.getString("PELRETRA_HORA_TERMINO") + ": *");
        
        GridPane paneHoraTermino = new GridPane();

        paneHoraTermino.setHgap(5);
        paneHoraTermino.setVgap(5);
        
        // colunaTexto is the instance already configured for the start-time grid. Setting hgrow
        // again changes nothing, and any new setting on it would affect both grids.
        colunaTexto.setHgrow(Priority.ALWAYS);
        
        paneHoraTermino.getColumnConstraints().addAll(colunaLabel, colunaTexto, colunaLabel, colunaTexto);
        
        Label lblHt = ComponentesFactory.criarCampoLabel("H:");
        txtHoraTermino = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_HORA_FIM_PORTEIRO_TOOLTIP"), 2, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
        Label lblMt = ComponentesFactory.criarCampoLabel("M:");
        txtMinutoTermino = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_MINUTO_FIM_PORTEIRO_TOOLTIP"), 2, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);

        paneHoraTermino.add(lblHt, 0, 0);
        paneHoraTermino.add(txtHoraTermino, 1, 0);
        paneHoraTermino.add(lblMt, 2, 0);
        paneHoraTermino.add(txtMinutoTermino, 3, 0);

        

        paneLinha2.add(lblHoraTermino, 1, 0);
        paneLinha2.add(paneHoraTermino, 1, 1);
        
        // Start and end times share one row: the labels go in grid row 0 and the hour/minute grids
        // in grid row 1, in columns 0 and 1.
        paneFormulario.add(paneLinha2, 0, linhaFormulario++);

        //Segunda linha
        GridPane paneLinha3 = new GridPane();
        ColumnConstraints colunaIntervalo = new ColumnConstraints();

        paneLinha3.setHgap(5);
        paneLinha3.setVgap(5);

        colunaIntervalo.setPercentWidth(50);
        colunaIntervalo.setHgrow(Priority.ALWAYS);

        paneLinha3.getColumnConstraints().addAll(colunaIntervalo, colunaIntervalo);

        //Tempo intervalo 
        List<String> listaTempoIntermitencia = getController().buscarListaTempoIntermitencia();
        cBoxTempoIntermitencia = ComponentesFactory.criarCampoComboBox(listaTempoIntermitencia);
        // The first entry is only a default. atualizaDados later selects the stored value when a
        // saved configuration exists.
        cBoxTempoIntermitencia.getSelectionModel().selectFirst();
        cBoxTempoIntermitencia.setTooltip(ComponentesFactory.criarToolTip(
                StringsSistema.getString("PELRETRA_TEMPO_INTERVALO_PORTEIRO_TOOLTIP")));

        Label lblTempoIntermitencia = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_TEMPO") + " "+ StringsSistema.getString("PELRETRA_EM_MINUTOS") +": *");
        paneLinha3.add(lblTempoIntermitencia, 0, 0);
        paneLinha3.add(cBoxTempoIntermitencia, 0, 1);

        //Desativação 
        Label lblDesativacao = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_PORTEIRO_DESATIVACAO") + ": *");
        List<String> listaDesativacao = getController().buscarListaDesativacaoPorteiro();
        cBoxDesativacao = ComponentesFactory.criarCampoComboBox(listaDesativacao);
        cBoxDesativacao.getSelectionModel().selectFirst();
        cBoxDesativacao.setTooltip(ComponentesFactory.criarToolTip(
                StringsSistema.getString("PELRETRA_PORTEIRO_DESATIVACAO_TOOLTIP")));

        paneLinha3.add(lblDesativacao, 1, 0);
        paneLinha3.add(cBoxDesativacao, 1, 1);

        paneFormulario.add(paneLinha3, 0, linhaFormulario++);

        //Terceira linha
        GridPane paneLinha4 = new GridPane();

        paneLinha4.setHgap(5);
        paneLinha4.setVgap(5);

        // The colunaIntervalo instance is reused, so this row also has two 50% columns, even
        // though only column 0 is filled.
        paneLinha4.getColumnConstraints().addAll(colunaIntervalo, colunaIntervalo);

        //Sáida Acionamento 
        Label lblIdentificadorSaida = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_SAIDA_INFO") + ": *");
        List<String> listaIdentificadorSaidaPorteiro = getController().buscarListaIdentificadorSaidaPorteiro();
        cBoxSaidaAcionamento = ComponentesFactory.criarCampoComboBox(listaIdentificadorSaidaPorteiro);
        cBoxSaidaAcionamento.getSelectionModel().selectFirst();
        cBoxSaidaAcionamento.setTooltip(ComponentesFactory.criarToolTip(
                StringsSistema.getString("PELRETRA_PORTEIRO_SAIDA_TOOLTIP")));

        paneLinha4.add(lblIdentificadorSaida, 0, 0);
        paneLinha4.add(cBoxSaidaAcionamento, 0, 1);
        
        paneFormulario.add(paneLinha4, 0, linhaFormulario++);
        
        // Must run last, because it writes into the text fields and combo boxes created above.
        atualizaDados();
    }

    @Override
    protected void opcaoSalvar() {
        // The controller receives the pane itself and can read the time fields through the public
        // getters. Nothing is saved if it returns false.
        if (getController().validarPorteiroAlerta(this)) {

            // The wait dialog is registered before the task starts. ObjetosGlobais.mostrarDialog
            // at the end of this method shows it.
            ObjetosGlobais.setModalDialog(
                    new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
            
            final Task<Boolean> task = new Task<Boolean>() {
                @Override
                protected Boolean call() throws Exception
                {
                    // A configuration with no alert yet gets a new PorteiroAlerta, so the setters
                    // below always have a target.
                    if(config.getConfigPorteiroAlerta() == null){
                        config.setConfigPorteiroAlerta(new PorteiroAlerta());
                    }

                    if(txtHoraInicio.getText() != null && txtMinutoInicio.getText() != null){
                        // The stored value is today's date with the typed hour and minute, and
                        // seconds and milliseconds set to zero. For example, "8" and "45" become
                        // 08:45:00.000 on the day of saving. Only the time of day is read back by
                        // atualizaDados.
                        Calendar dataInicio = Calendar.getInstance();
                        // Integer.parseInt on text that is not a number throws. The exception
                        // fails the task, which sends control to the setOnFailed handler.
                        dataInicio.set(Calendar.HOUR_OF_DAY, Integer.parseInt(txtHoraInicio.getText().trim()));
                        dataInicio.set(Calendar.MINUTE, Integer.parseInt(txtMinutoInicio.getText().trim()));
                        dataInicio.set(Calendar.SECOND, 0);
                        dataInicio.set(Calendar.MILLISECOND, 0);
                        config.getConfigPorteiroAlerta().setHoraInicio(dataInicio.getTime());
                    }
                    else {
                        config.getConfigPorteiroAlerta().setHoraInicio(null);
                    }

                    if(txtHoraTermino.getText() != null && txtMinutoTermino.getText() != null){
                        Calendar dataFim = Calendar.getInstance();
                        dataFim.set(Calendar.HOUR_OF_DAY, Integer.parseInt(txtHoraTermino.getText().trim()));
                        dataFim.set(Calendar.MINUTE, Integer.parseInt(txtMinutoTermino.getText().trim()));
                        dataFim.set(Calendar.SECOND, 0);
                        dataFim.set(Calendar.MILLISECOND, 0);
                        config.getConfigPorteiroAlerta().setHoraFim(dataFim.getTime());                 
                    }
                    else {
                        config.getConfigPorteiroAlerta().setHoraFim(null);
                    }


                    // The combo box index is mapped to an enum, so the order of the list from
                    // buscarListaDesativacaoPorteiro must match what getFormaDesativacao expects.
                    // atualizaDados uses the reverse mapping through ordinal().
                    config.getConfigPorteiroAlerta().setDesativacao(
                            PorteiroAlerta.FormaDesativacao.getFormaDesativacao(cBoxDesativacao.getSelectionModel().getSelectedIndex()));
                    
                    config.getConfigPorteiroAlerta().setSaidaAtivacao(
                            PorteiroAlerta.SaidaAtivacao.getSaidaAtivacao(cBoxSaidaAcionamento.getSelectionModel().getSelectedIndex()));
                    
                    // Every save through this screen marks the alert as ATIVO, whatever its
                    // earlier status.
                    config.getConfigPorteiroAlerta().setStatus(StatusSistema.ATIVO);
                    
                    // The index is used directly as the enum ordinal, so the list from
                    // buscarListaTempoIntermitencia must list entries in TempoIntermitencia
                    // declaration order.
                    config.getConfigPorteiroAlerta().setTempoIntermitencia(
                            PorteiroAlerta.TempoIntermitencia.values()[cBoxTempoIntermitencia.getSelectionModel().getSelectedIndex()]);

                    int flag = getController().salvarConfigPorteiroAlerta(config);
                    // The save counts as successful only when the controller returns exactly 10.
                    // Any other value makes the success handler show the error dialog.
                    return flag == 10;
                }
            };

            task.setOnSucceeded(new EventHandler<WorkerStateEvent>()
            {
                @Override
                public void handle(WorkerStateEvent event)
                {   
                    // JavaFX calls this handler on the application thread, where getValue holds
                    // the Boolean returned by call.
                    if(task.getValue()) {
                        ObjetosGlobais.setModalDialog(
                                new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
                    }
                    else {
                        ObjetosGlobais.setModalDialog(
                                new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                    }
                }
            });

            task.setOnCancelled(new EventHandler<WorkerStateEvent>()
            {
                @Override
                public void handle(WorkerStateEvent event)
                {
                    event.getSource().getException().printStackTrace();
                    ObjetosGlobais.setModalDialog(
                            new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
            });

            // A parse error or a controller exception ends up here. The stack trace is printed and
            // the error dialog replaces the wait dialog.
            task.setOnFailed(new EventHandler<WorkerStateEvent>()
            {
                @Override
                public void handle(WorkerStateEvent event)
                {
                    event.getSource().getException().printStackTrace();
                    ObjetosGlobais.setModalDialog(
                            new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
            });

            // The task runs on a new plain thread, so the save does not block the JavaFX
            // application thread.
            new Thread(task).start();
            ObjetosGlobais.mostrarDialog();
        }
    }

    @Override
    protected void opcaoCancelar() {
        // Unsaved edits are discarded by building a new pane. Its field initializer queries the
        // stored configuration again.
        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new PorteiroAlertaPaneConfiguracao());
    }

    @Override
    protected String getTitulo() {
        return StringsSistema.getString("PELRETRA_PORTEIRO_ALERTA_TITULO");
    }

    @Override
    protected String getDescricao() {
        return StringsSistema.getString("PELRETRA_PORTEIRO_ALERTA_DESCRICAO");
    }

    @Override
    protected String getBreadCrumb() {
        return StringsSistema.getString("PELRETRA_CONFIGURACOES") + " > " + StringsSistema.getString("PELRETRA_PORTEIRO_ALERTA");
    }

    @Override
    protected void criarPaneCabecalho() {
        // The final true argument is passed to the factory as is. The header takes the first form
        // row, before the separator and the field rows.
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(),
                getDescricao(), getBreadCrumb(), true);
        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }

    @Override
    protected void verificaEdicao(ConfiguracaoEntity dado) {}

    /**
     * These accessors let code holding the pane, such as the validation called in opcaoSalvar,
     * read the four time fields.
     */
    public TextField getTxtHoraInicio() {
        return txtHoraInicio;
    }

    public TextField getTxtHoraFim() {
        return txtHoraTermino;
    }

    public TextField getTxtMinutoInicio() {
        return txtMinutoInicio;
    }

    public TextField getTxtMinutoFim() {
        return txtMinutoTermino;
    }

 

    
    /**
     * Copies the stored alert into the controls and leaves the defaults when the entity has no
     * PorteiroAlerta. Times are written without zero padding, so 07:05 shows as "7" and "5", which
     * opcaoSalvar parses back to the same values.
     */
    private void atualizaDados(){
        if(config.getConfigPorteiroAlerta() != null){
            if (config.getConfigPorteiroAlerta().getHoraInicio() != null) {
                Calendar horaInicio = Calendar.getInstance();
                horaInicio.setTime(config.getConfigPorteiroAlerta().getHoraInicio());

                txtHoraInicio.setText(String.valueOf(horaInicio.get(Calendar.HOUR_OF_DAY)));
                txtMinutoInicio.setText(String.valueOf(horaInicio.get(Calendar.MINUTE)));
            }

            if (config.getConfigPorteiroAlerta().getHoraFim() != null) {
                Calendar horaFim = Calendar.getInstance();
                horaFim.setTime(config.getConfigPorteiroAlerta().getHoraFim());

                txtHoraTermino.setText(String.valueOf(horaFim.get(Calendar.HOUR_OF_DAY)));
                txtMinutoTermino.setText(String.valueOf(horaFim.get(Calendar.MINUTE)));
            }

            // Each enum's ordinal is used as the combo box index, the reverse of the index-to-enum
            // mapping used when saving.
            cBoxTempoIntermitencia.getSelectionModel().select(config.getConfigPorteiroAlerta().getTempoIntermitencia().ordinal());
            cBoxDesativacao.getSelectionModel().select(config.getConfigPorteiroAlerta().getDesativacao().ordinal());
            cBoxSaidaAcionamento.getSelectionModel().select(config.getConfigPorteiroAlerta().getSaidaAtivacao().ordinal());
        }


    }
    
    
    /**
     * Creates the controller on first use and reuses it afterwards. Called first from the config
     * field initializer, and later by the constructor, opcaoSalvar and its task.
     */
    private ConfiguracaoController getController() {
        if (configuracaoController == null) {
            configuracaoController = new ConfiguracaoController();
        }
        return configuracaoController;
    }
}
