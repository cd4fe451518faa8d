/*
 * Builds a JavaFX form for the single condominium record, loads that record through a controller,
 * and saves edits on a background task. The record is fetched by a field initializer before the
 * constructor body runs. The constructor lays out a header, a separator and four grid rows, then
 * copies the entity's values into the text fields. Saving validates first, shows a wait dialog,
 * writes the field text back into the same entity object on a worker thread, and shows a success
 * or error dialog depending on the controller's integer result. Cancelling rebuilds the whole
 * pane, which reloads the record.
 */
package br.com.pelretra.mipethernet.view.configuracoes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.CondominioController;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

/**
 * Typed with CondominioEntity; it uses the inherited paneFormulario, paneCabecalho and
 * linhaFormulario to place each block one grid row below the last.
 */
public class CondominioPaneConfiguracao extends BasePaneGerenciador<CondominioEntity> {

    private TextField txtNome;
    private TextField txtResponsavel;
    private TextField txtEmail;
    private TextField txtTelResidencial;
    private TextField txtEndereco;
    private TextField txtNumero;
    private TextField txtBairro;
    private TextField txtCnpj;
    
    /**
     * Runs after the superclass constructor but before the constructor body. On this first call
     * getController creates the controller, and because condominioController has no initializer of
     * its own, that instance is kept.
     */
    private CondominioEntity condominio = getController().buscarCondominio();

    private CondominioController condominioController;
  
    public CondominioPaneConfiguracao() {
    	
    	// With no stored record, a blank entity is used so the loading and saving code below can
    	// call its getters and setters. Saving then hands this new entity to salvar.
    	if(condominio == null) {
    		condominio = new CondominioEntity();
    	}
    	
        // The header must come first: criarPaneCabecalho adds at the current linhaFormulario and
        // advances it, so every later block lands below it.
        criarPaneCabecalho();

        criarSeparador();

        //Linha 1
        GridPane paneLinha1 = new GridPane();
        // A single column at 100% lets the name field span the full row.
        ColumnConstraints colunasPrincipais = new ColumnConstraints();
        
        paneLinha1.setHgap(5);
        paneLinha1.setVgap(5);

        colunasPrincipais.setPercentWidth(100);
        colunasPrincipais.setHgrow(Priority.ALWAYS);
        paneLinha1.getColumnConstraints().addAll(colunasPrincipais);
        
        Label lblNome = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_NOME")+":");
        txtNome = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_NOME_CONDOMINIO_TOOLTIP"), 34);

        // Each inner grid puts labels in row 0 and their fields in row 1 of the same column.
        paneLinha1.add(lblNome, 0, 0);
        paneLinha1.add(txtNome, 0, 1);

        //Adiciona a primeira linha no formulário
        paneFormulario.add(paneLinha1, 0, linhaFormulario++);

        //Linha 2
        GridPane paneLinha2 = new GridPane();
        ColumnConstraints colunasIguais = new ColumnConstraints(); 
        
        paneLinha2.setHgap(5);
        paneLinha2.setVgap(5);
        
        colunasIguais.setPercentWidth(50);
        colunasIguais.setHgrow(Priority.ALWAYS);

        // Adding the same constraints object twice gives two columns of 50% each; row 3 below does
        // the same.
        paneLinha2.getColumnConstraints().addAll(colunasIguais, colunasIguais);
        
        
        Label lblResponsavel = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_RESPONSAVEL")+":");
        txtResponsavel = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_NOME_RESPONSAVEL_TOOLTIP"), 34);

        paneLinha2.add(lblResponsavel, 0, 0);
        paneLinha2.add(txtResponsavel, 0, 1);
                
        Label lblCnpj = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_CNPJ"));
        txtCnpj = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_CNPJ_TOOLTIP"), 20);

        paneLinha2.add(lblCnpj, 1, 0);
        paneLinha2.add(txtCnpj, 1, 1);

        //Adiciona a segunda linha no formulário
        paneFormulario.add(paneLinha2, 0, linhaFormulario++);
        
        //Linha 3
        GridPane paneLinha3 = new GridPane();
        ColumnConstraints colunaEmail = new ColumnConstraints();
        
        paneLinha3.setHgap(5);
        paneLinha3.setVgap(5);
        
        colunaEmail.setPercentWidth(50);
        colunaEmail.setHgrow(Priority.ALWAYS);

        paneLinha3.getColumnConstraints().addAll(colunaEmail, colunaEmail);        
        
        Label lblEmail = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_EMAIL"));
        txtEmail = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_EMAIL_TOOLTIP"), 34);

        paneLinha3.add(lblEmail, 0, 0);
        paneLinha3.add(txtEmail, 0, 1);
        
        
        Label lblTelResidencial = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_TELEFONE_RESIDENCIAL")+":");
        txtTelResidencial = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_TELEFONE_RESIDENCIAL_TOOLTIP"), 12);

        paneLinha3.add(lblTelResidencial, 1, 0);
        paneLinha3.add(txtTelResidencial, 1, 1);

        //Adiciona a terceira linha no formulário
        paneFormulario.add(paneLinha3, 0, linhaFormulario++);
        
        //Linha 4
        GridPane paneLinha4 = new GridPane();
        ColumnConstraints colunaEndereco = new ColumnConstraints();
        ColumnConstraints colunaBairro   = new ColumnConstraints();
        ColumnConstraints colunaNumero   = new ColumnConstraints();
        
        paneLinha4.setHgap(5);
        paneLinha4.setVgap(5);
        
        colunaEndereco.setPercentWidth(45);
        colunaBairro.setPercentWidth(35);
        colunaNumero.setPercentWidth(20);
        
        colunaEndereco.setHgrow(Priority.ALWAYS);

        // Column index follows the addAll order, not the declaration order. Column 0 (endereco)
        // gets 45%, column 1 (numero) 20% and column 2 (bairro) 35%, which totals 100. Only the
        // endereco column grows with extra space.
        paneLinha4.getColumnConstraints().addAll(colunaEndereco, colunaNumero, colunaBairro);        
        
        Label lblEndereco = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_ENDERECO")+":");
        txtEndereco = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_ENDERECO_TOOLTIP"), 34);
        
        Label lblNumero = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_NUMERO")+":");
        // This is the only field created with a mask argument, and it is also the only one
        // filtered to digits again when loading.
        txtNumero = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_NUMERO_TOOLTIP"), 6, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);

        Label lblBairro = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_BAIRRO")+":");
        txtBairro = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_BAIRRO_TOOLTIP"), 34);
        
        paneLinha4.add(lblEndereco, 0, 0);
        paneLinha4.add(txtEndereco, 0, 1);

        paneLinha4.add(lblNumero, 1, 0);
        paneLinha4.add(txtNumero, 1, 1);
        
        paneLinha4.add(lblBairro, 2, 0);
        paneLinha4.add(txtBairro, 2, 1);

        //Adiciona a quarta linha no formulário
        paneFormulario.add(paneLinha4, 0, linhaFormulario++); 
        
        // Must run last, because it writes into all eight text fields, which stay null until the
        // rows above create them.
        atualizaDados();

    }
    
    @Override
    protected void opcaoSalvar() {
        // When validar returns false, nothing is shown or saved.
        if (getController().validar()) {

            // The wait dialog is registered globally before the task starts, so the handlers below
            // can replace it with the result dialog.
            ObjetosGlobais.setModalDialog(
                    new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE)
            );
            Task<Boolean> task = new Task<Boolean>() {
                @Override
                protected Boolean call() throws Exception {
                	
                    // Name, email and responsible fall back to "" when getText returns null;
                    // bairro and endereco are passed through unchanged.
                    condominio.setNome(txtNome.getText() != null ? txtNome.getText() : "");
                    condominio.setEmail(txtEmail.getText() != null ? txtEmail.getText() : "");
                    condominio.setResponsavel(txtResponsavel.getText() != null ? txtResponsavel.getText() : "");
                    condominio.setBairro(txtBairro.getText());
                    condominio.setEndereco(txtEndereco.getText());
                    // The "\\D" pattern removes every non-digit, so input such as "(11) 3333-4444"
                    // is stored as "1133334444", and a blank field becomes "".
                    condominio.setTelefone(txtTelResidencial.getText().replaceAll("\\D", ""));
                    condominio.setNumero(txtNumero.getText().replaceAll("\\D", ""));
                    condominio.setCnpj(txtCnpj.getText().replaceAll("\\D", ""));
                    
                    // Only a return value of 10 counts as success; any other value makes the task
                    // return false, which shows the error dialog.
                    int flag = getController().salvar(condominio);
                    return flag == 10;
                }
            };

            // Task event handlers run on the JavaFX application thread, so dialogs can be shown
            // here; getValue holds the boolean returned by call.
            task.setOnSucceeded((EventHandler<WorkerStateEvent>) (WorkerStateEvent event) -> {
                if (task.getValue()) {
                    ObjetosGlobais.setModalDialog(
                            new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)
                    ).mostrarDialog();
                } else {
                    ObjetosGlobais.setModalDialog(
                            new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)
                    ).mostrarDialog();
                }
            });

            // Cancellation and failure are handled alike: the stack trace is printed and the same
            // error dialog is shown.
            task.setOnCancelled((EventHandler<WorkerStateEvent>) (WorkerStateEvent event) -> {
                event.getSource().getException().printStackTrace();
                ObjetosGlobais.setModalDialog(
                        new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)
                ).mostrarDialog();
            });

            task.setOnFailed((EventHandler<WorkerStateEvent>) (WorkerStateEvent event) -> {
                event.getSource().getException().printStackTrace();
                ObjetosGlobais.setModalDialog(
                        new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)
                ).mostrarDialog();
            });

            // The task runs on a plain new thread, which is started before the wait dialog is
            // shown through ObjetosGlobais.
            new Thread(task).start();
            ObjetosGlobais.mostrarDialog();
        }
    }

    @Override
    protected void opcaoCancelar() {
        // The content is replaced with a new instance rather than resetting the fields, so the
        // record is fetched again and unsaved edits are lost.
        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new CondominioPaneConfiguracao());
    }

    @Override
    protected String getTitulo() {
        return StringsSistema.getString("PELRETRA_CONDOMINIO_TITULO"); //NOI18N
    }

    @Override
    protected String getDescricao() {
        return StringsSistema.getString("PELRETRA_CONDOMINIO_DESCRICAO"); //NOI18N
    }

    @Override
    protected String getBreadCrumb() {
        // Joins the two localized strings with " > ".
        return StringsSistema.getString("PELRETRA_CONFIGURACOES")+" > "+StringsSistema.getString("PELRETRA_CONDOMINIO"); //NOI18N
    }

    @Override
    protected void criarPaneCabecalho() {
        // The final argument passed to the factory is false; the header is built from the title,
        // description and breadcrumb getters above.
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), false);
        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }

    @Override
    protected void verificaEdicao(CondominioEntity dado) {
        
    }

    /**
     * Only the name, responsible and email fields have public accessors.
     */
    public TextField getTxtNome() {
        return txtNome;
    }

    public TextField getTxtNomeResponsavel() {
        return txtResponsavel;
    }

    public TextField getTxtEmail() {
        return txtEmail;
    }
    
    /**
     * Copies the shared entity into the fields, turning each null value into "" so no field
     * receives null.
     */
    private void atualizaDados() {
        
        txtNome.setText(condominio.getNome() != null ? condominio.getNome() : "");
        txtResponsavel.setText(condominio.getResponsavel() != null ? condominio.getResponsavel() : "");
        txtEmail.setText(condominio.getEmail() != null ? condominio.getEmail() : "");
        txtBairro.setText(condominio.getBairro() != null ? condominio.getBairro() : "");
        txtEndereco.setText(condominio.getEndereco() != null ? condominio.getEndereco() : "");
        txtTelResidencial.setText(condominio.getTelefone() != null ? condominio.getTelefone() : "");
        // Numero is stripped of non-digits on load too, and null or empty gives "". Phone and CNPJ
        // are shown as stored, which after a save from this form is digits only.
        txtNumero.setText(condominio.getNumero() != null && !condominio.getNumero().isEmpty()
				? condominio.getNumero().replaceAll("\\D", "") : "");
        txtCnpj.setText(condominio.getCnpj() != null ? condominio.getCnpj() : "");
        
        
    }

    private CondominioController getController() {
        // The controller is created lazily. The first call comes from the field initializer, so
        // the controller receives this before any text field has been created.
        if (condominioController == null) {
        	condominioController = new CondominioController(this);
        }
        return condominioController;
    }
}
