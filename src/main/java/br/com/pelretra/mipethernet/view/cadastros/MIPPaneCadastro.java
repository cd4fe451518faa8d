/*
 * Builds the form for a condominium's MIP connection: MIP name, host and port, login and a numeric
 * software password, plus "connect automatically" and "connect now" checkboxes. The constructor
 * first calls verificaEdicao, which keeps the entity and, for a positive id, replaces it with the
 * stored data and sets edit mode; the fields are then built and, when editing, filled from that
 * entity. Saving copies the fields into the entity on the JavaFX thread and then calls the
 * controller's atualizarMIP in a background Task. On success the dialog's OK button opens the
 * start screen, and passes the condominium only when "connect now" is checked. Errors show an
 * error dialog and leave the form open.
 */
package br.com.pelretra.mipethernet.view.cadastros;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.MipController;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.Conteudo;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

/**
 * Tela de cadastro da conexao com o MIP.
 *
 */
public class MIPPaneCadastro extends BasePaneGerenciador<CondominioEntity> {
    
    /**
     * Instancia Nome do MIP.
     *
     */
    private TextField txtNome;
    
    /**
     * Instancia host.
     *
     */
    private TextField txtIp;
    
    /**
     * Instancia Porta.
     *
     */
    
    private TextField txtPorta;
    
    /**
     * Each of these labels carries a CheckBox as its graphic, and the checked state is read by
     * casting getGraphic().
     */
    private Label lblConectarAutomatico;
    private Label lblConectar;
    
    private TextField txtLogin;
    private PasswordField txtSenha;
    
    /**
     * Created lazily by getController; see that method.
     */
    private MipController mipController;
    
    /**
     * The entity that the form reads from and writes to; set by verificaEdicao and possibly
     * replaced by the stored copy.
     */
    private CondominioEntity condominio;
    
    public MIPPaneCadastro(CondominioEntity condominio) {
        // Must come first: it sets condominio and isEdicao, which the header text and the field
        // filling below depend on.
        verificaEdicao(condominio);
        
        criarPaneCabecalho();
        criarSeparador();
        
        GridPane paneLinha1 = new GridPane();
        paneLinha1.getColumnConstraints().addAll(umaColuna);
        
        Label lblNome = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_NOME") + ": *");
        txtNome = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_DADOS_NOME_TOOLTIP") + " " + StringsSistema.getString("PELRETRA_DADOS_PARA_O_MIP_TOOLTIP"), 50);
        paneLinha1.add(lblNome, 0, 0);
        paneLinha1.add(txtNome, 0, 1);
        
        paneFormulario.add(paneLinha1, 0, linhaFormulario++);
        
        GridPane paneLinha2 = new GridPane();
        paneLinha2.setHgap(5);
        paneLinha2.setVgap(5);
        
        ColumnConstraints colunaIP = new ColumnConstraints();
        ColumnConstraints colunaPorta = new ColumnConstraints();
        
        // The host column takes 70% and the port column 30%, and the host column is the one set to
        // grow.
        colunaIP.setPercentWidth(70);
        colunaPorta.setPercentWidth(30);
        
        colunaIP.setHgrow(Priority.ALWAYS);
        
        paneLinha2.getColumnConstraints().addAll(colunaIP, colunaPorta);
        
        Label lblIp = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_IP_DNS") + ": *");
        Label lblPorta = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_PORTA") + ": *");
        txtIp = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_DADOS_IP_DNS_TOOLTIP"), 40);
        // The port field uses the positive-digits mask because opcaoSalvar turns its text into an
        // int with Integer.parseInt.
        txtPorta = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_DADOS_PORTA_TOOLTIP"), 5, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
        
        paneLinha2.add(lblIp, 0, 0);
        paneLinha2.add(txtIp, 0, 1);
        
        paneLinha2.add(lblPorta, 1, 0);
        paneLinha2.add(txtPorta, 1, 1);
        
        paneFormulario.add(paneLinha2, 0, linhaFormulario++);
        
        GridPane paneLinhaLogin = new GridPane();
        paneLinhaLogin.setHgap(5);
        paneLinhaLogin.setVgap(5);
        
        paneLinhaLogin.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);
        
        Label lblLogin = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_LOGIN") + " : *");
        Label lblSenha = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_SENHA_SOFTWARE_INICIAL") + " : *");
        txtLogin = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_LOGIN_TOOLTIP"), 10);
        txtSenha = ComponentesFactory.criarCampoSenha();
        // The numeric mask is applied to the existing password field, and the returned control is
        // cast back so the field keeps the PasswordField type.
        txtSenha = (PasswordField) ComponentesFactory.atualizaCampoTexto(txtSenha, 6, ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
        txtSenha.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_SENHA_SOFTWARE_TOOLTIP")));
        
        paneLinhaLogin.add(lblLogin, 0, 0);
        paneLinhaLogin.add(txtLogin, 0, 1);
        paneLinhaLogin.add(lblSenha, 1, 0);
        paneLinhaLogin.add(txtSenha, 1, 1);
        
        paneFormulario.add(paneLinhaLogin, 0, linhaFormulario++);
        
        GridPane paneLinha3 = new GridPane();
        paneLinha1.setHgap(5);
        paneLinha1.setVgap(5);
        
        // The first argument is a key for the factory, not text already looked up through
        // StringsSistema like the tooltip.
        lblConectarAutomatico = ComponentesFactory.criarCheckHorizontal("CONECTAR_AUTOMATICAMENTE", ContentDisplay.LEFT);
        lblConectarAutomatico.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_CONECTAR_AUTOMATICAMENTE_TOOLTIP")));
        paneLinha3.getColumnConstraints().addAll(umaColuna);
        
        paneLinha3.add(lblConectarAutomatico, 0, 0);
        
        paneFormulario.add(paneLinha3, 0, linhaFormulario++);
        
        GridPane paneLinha4 = new GridPane();
        paneLinha4.setHgap(5);
        paneLinha4.setVgap(5);
        
        paneLinha4.getColumnConstraints().addAll(umaColuna);
        
        // This checkbox is never filled from the entity or saved; it is read only in the success
        // dialog to decide whether to connect right away.
        lblConectar = ComponentesFactory.criarCheckHorizontal("CONECTAR_AGORA", ContentDisplay.LEFT);
        lblConectar.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_CONECTAR_AGORA_TOOLTIP")));
        
        paneLinha4.add(lblConectar, 0, 0);
        
        paneFormulario.add(paneLinha4, 0, linhaFormulario++);
        
        // Edit mode fills the fields from the stored entity; a new record keeps empty fields.
        if (isEdicao) {
            txtNome.setText(condominio.getNomeMip());
            txtIp.setText(condominio.getIp());
            // The int port is shown as text; for example, port 8080 becomes "8080".
            txtPorta.setText(String.valueOf(condominio.getPorta()));
            ((CheckBox) lblConectarAutomatico.getGraphic()).setSelected(condominio.isConectarAutomaticamente());
            
            // Login and password are filled only when the entity already has a logged-in user
            // attached.
            if (condominio.getUsuarioLogado() != null) {
                txtLogin.setText(condominio.getUsuarioLogado().getLogin());
                txtSenha.setText(condominio.getUsuarioLogado().getSenhaSoftware());
            }
            
        }
    }
    
    @Override
    protected void opcaoSalvar() {
        if (getController().validar()) {
            // The entity is changed here on the JavaFX thread before the task starts, so the
            // background call only reads it; if the update fails, these changes stay in the
            // in-memory object.
            condominio.setNomeMip(txtNome.getText());
            condominio.setIp(txtIp.getText());
            // Integer.parseInt throws NumberFormatException on empty or non-numeric text, so this
            // relies on validar and the digit mask having rejected such input.
            condominio.setPorta(Integer.parseInt(txtPorta.getText()));
            condominio.setConectarAutomaticamente(((CheckBox) lblConectarAutomatico.getGraphic()).isSelected());
            
            // A user object is created when missing so the login and password setters below always
            // have a target.
            if (condominio.getUsuarioLogado() == null) {
                condominio.setUsuarioLogado(new UsuarioEntity());
            }
            
            condominio.getUsuarioLogado().setLogin(txtLogin.getText());
            condominio.getUsuarioLogado().setSenhaSoftware(txtSenha.getText());
            
            // The wait dialog is registered now and shown after the worker thread starts.
            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
            Task<Boolean> task = new Task<Boolean>() {
                
                @Override
                protected Boolean call() throws Exception {
                    return getController().atualizarMIP(condominio);
                }
            };
            
            task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                
                @Override
                public void handle(WorkerStateEvent event) {
                    if (task.getValue()) {
                        // The anonymous subclass makes the OK button also navigate, so the start
                        // screen opens only after the user dismisses the success message.
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO) {
                            
                            @Override
                            protected void acaoBotaoOk() {
                                super.acaoBotaoOk();
                                // With "connect now" checked, the condominium is passed to the
                                // start screen; otherwise null is passed.
                                if (((CheckBox) lblConectar.getGraphic()).isSelected()) {
                                    ObjetosGlobais.getViewPrincipal().mostraConteudo(Conteudo.INICIO, condominio);
                                } else {
                                    ObjetosGlobais.getViewPrincipal().mostraConteudo(Conteudo.INICIO, null);
                                }
                            }
                        }).mostrarDialog();
                        
                    } else {
                        // No navigation on failure, so the form stays filled and the user can
                        // correct it and save again.
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                    }
                }
            });
            
            // Cancellation and failure both show only the error dialog and leave the form in
            // place.
            task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
                
                @Override
                public void handle(WorkerStateEvent event) {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
            });
            
            task.setOnFailed(new EventHandler<WorkerStateEvent>() {
                
                @Override
                public void handle(WorkerStateEvent event) {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
            });
            new Thread(task).start();
            ObjetosGlobais.mostrarDialog();
        }
    }
    
    @Override
    protected void opcaoCancelar() {
        // Returns to the start screen without saving the form or calling the controller.
        ObjetosGlobais.getViewPrincipal().mostraConteudo(Conteudo.INICIO);
    }
    
    @Override
    protected String getTitulo() {
        return (isEdicao ? StringsSistema.getString("PELRETRA_EDITAR") : StringsSistema.getString("PELRETRA_NOVO")) + " "
        + StringsSistema.getString("PELRETRA_CONEXAO_MIP");
    }
    
    @Override
    protected String getDescricao() {
        return isEdicao ? StringsSistema.getString("PELRETRA_CONEXAO_MIP_DESCRICAO") : StringsSistema.getString("PELRETRA_CONEXAO_MIP_DESCRICAO");
    }
    
    @Override
    protected String getBreadCrumb() {
        // The breadcrumb is the same in new and edit mode.
        return StringsSistema.getString("PELRETRA_INICIO") + " > " + StringsSistema.getString("PELRETRA_CONEXAO_MIP_BREADCRUMB");
    }
    
    @Override
    protected void criarPaneCabecalho() {
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(this.getTitulo(), this.getDescricao(), this.getBreadCrumb(), true);
        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }
    
    /**
     * Created on first use with this pane as argument; the first call happens in verificaEdicao
     * while the constructor runs.
     */
    private MipController getController() {
        if (mipController == null) {
            mipController = new MipController(this);
        }
        return mipController;
    }
    
    /**
     * Gets the txt nome.
     *
     * @return the txt nome
     */
    public TextField getTxtNome() {
        return txtNome;
    }
    
    /**
     * Sets the txt nome.
     *
     * @param txtNome the new txt nome
     */
    public void setTxtNome(TextField txtNome) {
        this.txtNome = txtNome;
    }
    
    /**
     * Gets the txt ip.
     *
     * @return the txt ip
     */
    public TextField getTxtIp() {
        return txtIp;
    }
    
    /**
     * Sets the txt ip.
     *
     * @param txtIp the new txt ip
     */
    public void setTxtIp(TextField txtIp) {
        this.txtIp = txtIp;
    }
    
    /**
     * Gets the txt porta.
     *
     * @return the txt porta
     */
    public TextField getTxtPorta() {
        return txtPorta;
    }
    
    /**
     * Sets the txt porta.
     *
     * @param txtPorta the new txt porta
     */
    public void setTxtPorta(TextField txtPorta) {
        this.txtPorta = txtPorta;
    }
    
    /**
     * Gets the txt login.
     *
     * @return the txtLogin
     */
    public TextField getTxtLogin() {
        return txtLogin;
    }
    
    /**
     * Sets the txtLogin.
     *
     * @param txtLogin the txtLogin to set
     */
    public void setTxtLogin(TextField txtLogin) {
        this.txtLogin = txtLogin;
    }
    
    /**
     * Gets the txt senha.
     *
     * @return the txtSenha
     */
    public TextField getTxtSenha() {
        return txtSenha;
    }
    
    /**
     * Sets the txtSenha.
     *
     * @param txtSenha the txtSenha to set
     */
    public void setTxtSenha(TextField txtSenha) {
        // The argument is cast to PasswordField, so passing a plain TextField throws
        // ClassCastException.
        this.txtSenha = (PasswordField) txtSenha;
    }
    
    @Override
    protected void verificaEdicao(CondominioEntity dado) {
        // The argument is stored first, so a new record (null or non-positive id) is edited in
        // place; dado must not be null, since getId is called on it.
        condominio = dado;
        if (dado.getId() != null && dado.getId() > 0) {
            // The stored copy replaces the argument even when it does not switch on edit mode, for
            // example when the returned entity has a null id.
            condominio = getController().buscarDadosMIP(dado);
            if (condominio.getId() != null && condominio.getId() > 0) {
                // Edit mode needs a positive id both on the argument and on the loaded data; for
                // example, id 0 is treated as a new connection and id 7 loaded back as id 7 as an
                // edit.
                isEdicao = true;
            }
        }
    }
    
}
