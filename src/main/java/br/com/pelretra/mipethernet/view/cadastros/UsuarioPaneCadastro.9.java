package br.com.pelretra.mipethernet.view.cadastros;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.ChaveiroTAGController;
import br.com.pelretra.mipethernet.controller.cadastros.ControleRFController;
import br.com.pelretra.mipethernet.controller.cadastros.GrupoController;
import br.com.pelretra.mipethernet.controller.cadastros.MipController;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.ControleRFEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.model.VeiculoEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteTimePickerSpinner;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;
import java.util.Date;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

public class UsuarioPaneCadastro extends BasePaneGerenciador<UsuarioEntity> {

    private TextField txtTag;
    private TextField txtControle;
    private TextField txtMarcaControle;
    private TextField txtModeloControle;
    private TextField txtCorControle;
    private TextField txtPlacaControle;
    private DatePicker txtDataInicio;
    private DatePicker txtDataFim;

    private GrupoController grupoController;
    UsuarioEntity usuario;
    private Label checkTodosOsDias;

    private boolean isEdicao = false;
    private List<DispositivoEntity> dispositivos;

    private Button btnLerTag;
    private Button btnRemoverTag;
    private Button btnLerControle;
    private Button btnRemoverControle;

    private boolean isMorador = true;

    private ChaveiroTAGController chaveiroController;
    private ControleRFController controleController;

    private ChaveiroTAGEntity chaveiro;
    private ControleRFEntity controle;

    private VeiculoEntity veiculoTag;
    private VeiculoEntity veiculoControle;

    private TableView tabelaVisitante;

    private ComponenteTimePickerSpinner horaInicio;
    private ComponenteTimePickerSpinner horaFim;

    private TextField txtTagHexa;

    private ConexaoEntity conexaoCadastrador;

    private MipController mipController;


    /**
     * The controllers below are created on first use and then reused.
     */
    private GrupoController getGrupoController() {
        if (grupoController == null) {
            grupoController = new GrupoController();
        }
        return grupoController;
    }

    private ChaveiroTAGController getChaveiroController() {
        if (chaveiroController == null)
            chaveiroController = new ChaveiroTAGController();
        return chaveiroController;
    }

    private ControleRFController getControleController() {
        if (controleController == null)
            controleController = new ControleRFController();

        return controleController;
    }

    public boolean isMorador() {
        return isMorador;
    }


    /**
     * The table gets a new observable list built from dispositivos. Later changes to dispositivos
     * show up only after this is called again.
     */
    private void atualizaTabelaVisitantes() {
        tabelaVisitante.setItems(FXCollections.observableArrayList(dispositivos));
    }

    /**
     * Re-enables the period fields, ticks the all-days box and refills date and time from the
     * controller's start and limit dates.
     */
    private void atualizaAcessoTotal() {

        txtDataInicio.setDisable(false);
        txtDataFim.setDisable(false);
        horaInicio.setDisable(false);
        horaFim.setDisable(false);

        alterarPermissaoDispositivo(null, false, null);

        ((CheckBox) checkTodosOsDias.getGraphic()).setSelected(true);


        // The same Date supplies both the date picker and the time spinner, so the two always
        // agree.
        Date data = getController().getDataInicio();
        Date dataLimite = getController().getDataLimite();

        txtDataInicio.setValue(getController().getLocalDate(data));
        txtDataFim.setValue(getController().getLocalDate(dataLimite));

        horaInicio.getValueFactory().setValue(getController().getLocalTime(data));
        horaFim.getValueFactory().setValue(getController().getLocalTime(dataLimite));
    }

    /**
     * Clears the tag or the control from the form and the user.
     */
    private void acaoRemoverRecurso(boolean isChaveiro) {

        if (isChaveiro) {


            if (usuario.getChaveiros() != null && usuario.getChaveiros().size() > 0) {


                // When editing, the stored tag at index 0 is kept but marked INATIVO instead of
                // being removed. Only the entry at index 1 is dropped; any later entries stay.
                if (isEdicao) {
                    ((ChaveiroTAGEntity) usuario.getChaveiros().get(0)).setStatus(StatusSistema.INATIVO);

                    if (usuario.getChaveiros().size() > 1)
                        usuario.getChaveiros().remove(1);

                } else {
                    usuario.getChaveiros().clear();
                }

                // The vehicle fields are shared by the tag and the control, so they are cleared
                // only when the control list is empty. An inactive control still counts, so in
                // edit mode these fields keep their values.
                if (usuario.getControles() == null || (usuario.getControles() != null && usuario.getControles().size() == 0)) {
                    txtMarcaControle.setText("");
                    txtModeloControle.setText("");
                    txtCorControle.setText("");
                    txtPlacaControle.setText("");
                }
            }


            txtTag.setText("");
            txtTagHexa.setText("");
            txtTag.setDisable(false);
            txtTagHexa.setDisable(false);
            btnRemoverTag.setVisible(false);
            btnLerTag.setVisible(true);
            // A fresh vehicle replaces the one tied to the removed tag.
            veiculoTag = new VeiculoEntity();
        } else {
            if (usuario.getControles() != null && usuario.getControles().size() > 0) {

                // Same rule as for tags: the entry at index 0 is deactivated and only index 1 is
                // removed.
                if (isEdicao) {
                    ((ControleRFEntity) usuario.getControles().get(0)).setStatus(StatusSistema.INATIVO);
                    if (usuario.getControles().size() > 1)
                        usuario.getControles().remove(1);
                } else {
                    usuario.getControles().clear();
                }

                // The vehicle fields are cleared only when there are no tags at all, inactive ones
                // included.
                if (usuario.getChaveiros() == null || (usuario.getChaveiros() != null && usuario.getChaveiros().size() == 0)) {
                    txtMarcaControle.setText("");
                    txtModeloControle.setText("");
                    txtCorControle.setText("");
                    txtPlacaControle.setText("");
                }
            }


            btnRemoverControle.setVisible(false);
            btnLerControle.setVisible(true);
            txtControle.setText("");
            txtControle.setDisable(false);
            veiculoControle = new VeiculoEntity();
        }

    }


    /**
     * Fills the hex field from the decimal tag code. For example, 255 gives "ff". A negative code
     * gives the eight-digit two's complement form, so -1 gives "ffffffff". Text that is not a
     * decimal integer makes parseInt throw.
     */
    private void converterCodigo() {

        if (isEdicao) {
            if (usuario.getChaveiros() != null && usuario.getChaveiros().size() > 0) {
                // When editing, an active stored tag at index 0 takes priority. Its code is shown
                // and both fields are locked so it cannot be retyped.
                if (((ChaveiroTAGEntity) usuario.getChaveiros().get(0)).getCodigo() != null && ((ChaveiroTAGEntity) usuario.getChaveiros().get(0)).getStatus() == StatusSistema.ATIVO) {
                    txtTag.setText(((ChaveiroTAGEntity) usuario.getChaveiros().get(0)).getCodigo().toString());
                    txtTag.setDisable(true);

                    txtTagHexa.setText(Integer.toHexString(Integer.parseInt(txtTag.getText())));
                    txtTagHexa.setDisable(true);
                } else if (chaveiro != null && chaveiro.getCodigo() != null) {
                    txtTagHexa.setText(Integer.toHexString(chaveiro.getCodigo()));
                } else if (txtTag.getText() != null && !txtTag.getText().isEmpty()) {
                    txtTagHexa.setText(Integer.toHexString(Integer.parseInt(txtTag.getText())));
                } else {
                    txtTagHexa.setText("");
                }

            } else {
                txtTagHexa.setText("");
                txtTag.setText("");
            }


        } else if (chaveiro != null && chaveiro.getCodigo() != null) {
            txtTagHexa.setText(Integer.toHexString(chaveiro.getCodigo()));
        } else if (txtTag.getText() != null && !txtTag.getText().isEmpty()) {
            txtTagHexa.setText(Integer.toHexString(Integer.parseInt(txtTag.getText())));
        } else {
            txtTagHexa.setText("");
        }

    }

    /**
     * Opens a connection to the enrolling MIP of the device's condominium off the FX thread and,
     * once it connects, hands over to the tag or control reading. The success, failure and cancel
     * handlers run back on the FX thread.
     */
    private void acaoBotaoLerMIPCadastrador(final DispositivoEntity dispositivo, final boolean isTag) {

        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

        Task<ConexaoEntity> task = new Task<ConexaoEntity>() {
            @Override
            protected ConexaoEntity call() throws Exception {

                // Any earlier enrolling connection is closed first, so that only one stays open.
                if (conexaoCadastrador != null && conexaoCadastrador.isConectado())
                    conexaoCadastrador.desconectar();

                if (dispositivo.getCondominio() != null) {

                    conexaoCadastrador = new ConexaoEntity();

                    conexaoCadastrador.setIp(dispositivo.getCondominio().getIp());
                    conexaoCadastrador.setPorta(dispositivo.getCondominio().getPorta());
                    conexaoCadastrador.setUsuarioLogado(dispositivo.getCondominio().getUsuarioLogado());
                    conexaoCadastrador.setCondominio(dispositivo.getCondominio());

                    // Missing or invalid login data: do not try to connect
                    if (conexaoCadastrador.getUsuarioLogado() == null || (conexaoCadastrador.getUsuarioLogado() != null && conexaoCadastrador.getUsuarioLogado().getLogin() == null || conexaoCadastrador.getUsuarioLogado().getLogin().isEmpty() || conexaoCadastrador.getUsuarioLogado().getSenhaSoftware() == null || conexaoCadastrador.getUsuarioLogado().getSenhaSoftware().isEmpty() || (conexaoCadastrador.getUsuarioLogado().getSenhaSoftware() != null && Integer.parseInt(conexaoCadastrador.getUsuarioLogado().getSenhaSoftware()) <= 0))) {
                        // Code 3 has no case in the success switch, so it ends in the generic
                        // connection error dialog.
                        conexaoCadastrador.setRetorno(3);
                        return conexaoCadastrador;
                    }

                    // This line is reached only when the login is filled in and the software
                    // password parses as a positive integer. A non-numeric password makes parseInt
                    // throw, which ends in the onFailed handler.
                    conexaoCadastrador = getMipController().conectarMipLeitura(conexaoCadastrador);
                    return conexaoCadastrador;

                } else {
                    // With no condominium, the connection object from the previous call is reused.
                    // Code 136 also falls to the default case.
                    conexaoCadastrador.desconectar();
                    conexaoCadastrador.setRetorno(136);
                    return conexaoCadastrador;
                }
            }
        };

        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {

                // 10 means the call returned. The flag is still checked because a 10 without a
                // live connection is treated as a connection error. 15 is a rejected login. Every
                // other code closes the connection and shows the connection error.
                switch (conexaoCadastrador.getRetorno()) {
                    case 10:

                        System.out.println("ID:"+conexaoCadastrador.getCondominio().getId());

                        if (conexaoCadastrador.isConectado()) {
                            System.out.println("Conectado no MIP Cadastrador");

                            if (isTag) {
                                acaoBotaoLerTag(false, dispositivo, true);
                            } else {
                                acaoBotaoLerControle(false, dispositivo, true);
                            }

                        } else {
                            conexaoCadastrador.desconectar();
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_ERRO_CONECTAR"))).mostrarDialog();
                        }
                        break;
                    case 15:
                        conexaoCadastrador.desconectar();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_ERRO_ATUTENTICACAO_INVALIDA"))).mostrarDialog();
                        break;
                    case 152:
                        conexaoCadastrador.desconectar();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_ERRO_CONECTAR"))).mostrarDialog();
                        break;
                    default:
                        conexaoCadastrador.desconectar();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_ERRO_CONECTAR"))).mostrarDialog();
                        break;
                }
            }
        });

        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                event.getSource().getException().printStackTrace();
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_ERRO_CONEXAO"))).mostrarDialog();
            }
        });

        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                event.getSource().getException().printStackTrace();
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_ERRO_CONEXAO"))).mostrarDialog();
            }
        });

        // The task is started before the wait dialog is shown, so the dialog is already registered
        // when the handlers replace it.
        new Thread(task).start();
        ObjetosGlobais.mostrarDialog();
    }

    /**
     * Besides the FX thread, this is also called from the background connection task.
     */
    private MipController getMipController() {
        if (mipController == null)
            mipController = new MipController();
        return mipController;
    }

    public boolean isEdicao() {
        return isEdicao;
    }

    public ChaveiroTAGEntity getChaveiro() {
        return chaveiro;
    }

    public ControleRFEntity getControle() {
        return controle;
    }

    public TextField getTxtTag() {
        return txtTag;
    }

    public TextField getTxtTagHexa() {
        return txtTagHexa;
    }

    public TextField getTxtControle() {
        return txtControle;
    }
}
