package br.com.pelretra.mipethernet.view.cadastros;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.ControleRFEntity;
import br.com.pelretra.mipethernet.entity.model.GrupoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.model.VeiculoEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.dados.UsuarioPaneDados;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteTimePickerSpinner;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;

/**
 * Form for creating or editing a resident, or a visitor or service provider, and saving it in the
 * background.
 */
public class UsuarioPaneCadastro extends BasePaneGerenciador<UsuarioEntity> {

    private TextField txtTag;
    private TextField txtSenhaVisitante;
    private DatePicker txtDataInicio;
    private DatePicker txtDataFim;
    /**
     * The entity being created or edited. It is filled in place from the form and then passed to
     * salvar.
     */
    UsuarioEntity usuario;

    private ComboBox cBoxGrupos;

    /**
     * Switches the titles between edit and new. For visitors it also selects the branch that keeps
     * existing keyrings and remotes.
     */
    private boolean isEdicao = false;

    private List<GrupoEntity> grupos;

    /**
     * Selects both the save path and the texts. Defaults to the resident form.
     */
    private boolean isMorador = true;

    private ChaveiroTAGEntity chaveiro;

    private ControleRFEntity controle;

    private VeiculoEntity veiculoTag;

    private VeiculoEntity veiculoControle;

    private ComponenteTimePickerSpinner horaInicio;

    private ComponenteTimePickerSpinner horaFim;

    private RadioButton opcaoTAGHexa;
    private TextField txtTagHexa;

    @Override
    protected void opcaoSalvar() {
        // Nothing is built or saved unless the controller's validation passes.
        if (getController().validar()) {
            if (isMorador) {
                // A resident is saved with the devices, keyrings, remotes, fingerprints and faces
                // currently held by the sub-panes. These replace whatever the entity held before.
                usuario.setDispositivos(getPaneDispositivo().getDispositivos());
                usuario.setChaveiros(getPaneChaveiro().getChaveiros());
                usuario.setControles(getPaneControle().getControles());
                usuario.setBiometrias(getPaneTemplate().getTemplates());
                usuario.setFaces(getPaneFace().getFaces());
                // The wait modal is registered before the task starts. The completion handlers
                // replace it with a success or error modal.
                ObjetosGlobais.setModalDialog(
                        new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
                // salvar runs inside a JavaFX Task on a separate thread so the UI is not blocked
                // while saving. The result is read back in the handlers.
                Task<Boolean> task = new Task<Boolean>() {
                    @Override
                    protected Boolean call() throws Exception {
                        int flag = getController().salvar(usuario);
                        // Only a return of exactly 10 from salvar counts as success; every other
                        // code shows the error modal, even when no exception was thrown.
                        return flag == 10;
                    }

                };
                // JavaFX delivers Task state handlers on the FX Application thread, so showing
                // dialogs and changing panes from here is allowed.
                task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent event) {
                        if (task.getValue()) {
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO))
                                    .mostrarDialog();
                        } else {
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                                    .mostrarDialog();
                        }

                        // Whatever the outcome, the screen returns to the data pane for the same
                        // kind of user.
                        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new UsuarioPaneDados(isMorador));
                    }
                });
                task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent event) {
                        event.getSource().getException().printStackTrace();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                                .mostrarDialog();
                        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new UsuarioPaneDados(isMorador));
                    }
                });
                // A failure prints the exception, shows the error modal and leaves the form, just
                // as an unsuccessful result does.
                task.setOnFailed(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent event) {
                        event.getSource().getException().printStackTrace();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                                .mostrarDialog();
                        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new UsuarioPaneDados(isMorador));
                    }
                });

                // The thread is started before the wait dialog is shown, so saving proceeds while
                // the dialog is displayed.
                new Thread(task).start();
                ObjetosGlobais.mostrarDialog();
            } else {
                // getInstance starts from the current moment, so an empty start date keeps today's
                // date and only the time fields below are replaced.
                Calendar dataInicio = GregorianCalendar.getInstance();

                if (txtDataInicio.getValue() != null) {
                    dataInicio.set(Calendar.YEAR, txtDataInicio.getValue().getYear());
                    // LocalDate months run from 1 to 12, while Calendar months start at 0. March
                    // gives getMonthValue() of 3, and 3 - 1 = 2 = Calendar.MARCH.
                    dataInicio.set(Calendar.MONTH, txtDataInicio.getValue().getMonthValue() - 1);
                    dataInicio.set(Calendar.DAY_OF_MONTH, txtDataInicio.getValue().getDayOfMonth());
                }

                if (horaInicio.getValue() != null) {
                    // The spinner's hour is refreshed before its hour and minute are read.
                    horaInicio.atualizaHora();
                    dataInicio.set(Calendar.HOUR_OF_DAY, horaInicio.getValue().getHour());
                    dataInicio.set(Calendar.MINUTE, horaInicio.getValue().getMinute());
                } else {
                    dataInicio.set(Calendar.HOUR_OF_DAY, 0);
                    dataInicio.set(Calendar.MINUTE, 0);
                }
                // Seconds and milliseconds are zeroed so the start falls exactly on the minute.
                // With no time chosen, the start is 00:00:00.000 of the chosen day.
                dataInicio.set(Calendar.SECOND, 0);
                dataInicio.set(Calendar.MILLISECOND, 0);

                // getTime copies the calendar's instant into the entity at this point, so later
                // changes to the calendar do not affect it.
                usuario.setDataInicio(dataInicio.getTime());

                Calendar dataFim = GregorianCalendar.getInstance();

                if (txtDataFim.getValue() != null) {
                    dataFim.set(Calendar.YEAR, txtDataFim.getValue().getYear());
                    dataFim.set(Calendar.MONTH, txtDataFim.getValue().getMonthValue() - 1);
                    dataFim.set(Calendar.DAY_OF_MONTH, txtDataFim.getValue().getDayOfMonth());
                }

                if (horaFim.getValue() != null) {
                    horaFim.atualizaHora();
                    dataFim.set(Calendar.HOUR_OF_DAY, horaFim.getValue().getHour());
                    dataFim.set(Calendar.MINUTE, horaFim.getValue().getMinute());
                } else {
                    dataFim.set(Calendar.HOUR_OF_DAY, 23);
                    dataFim.set(Calendar.MINUTE, 59);
                }

                // The end is pushed to second 59 so the whole final minute is included. With no
                // time chosen, the end is 23:59:59.000 of the chosen day.
                dataFim.set(Calendar.SECOND, 59);
                dataFim.set(Calendar.MILLISECOND, 0);

                usuario.setDataFim(dataFim.getTime());

                usuario.setSenhaSecundaria(txtSenhaVisitante.getText());

                if (isEdicao) {
                    if (veiculoTag == null)
                        veiculoTag = new VeiculoEntity();

                    if (veiculoControle == null)
                        veiculoControle = new VeiculoEntity();

                    // When editing with an ATIVO keyring at index 0, only the vehicle of that
                    // existing keyring is replaced. Otherwise a new keyring with a code is
                    // inserted at index 1, and the entry at index 0 stays in place.
                    if (usuario.getChaveiros() != null && usuario.getChaveiros().size() > 0) {
                        if (usuario.getChaveiros().get(0) != null) {
                            if (usuario.getChaveiros().get(0).getStatus() == StatusSistema.ATIVO) {
                                chaveiro.setVeiculo(veiculoTag);

                                if (chaveiro.getVeiculo() != null) {
                                    // Missing vehicle fields are stored as empty strings, so the
                                    // saved vehicle never holds null colour, brand, model or
                                    // plate.
                                    if (chaveiro.getVeiculo().getCor() == null)
                                        chaveiro.getVeiculo().setCor("");

                                    if (chaveiro.getVeiculo().getMarca() == null)
                                        chaveiro.getVeiculo().setMarca("");

                                    if (chaveiro.getVeiculo().getModelo() == null)
                                        chaveiro.getVeiculo().setModelo("");

                                    if (chaveiro.getVeiculo().getPlaca() == null)
                                        chaveiro.getVeiculo().setPlaca("");
                                    // Se atualizou um chaveiro ja existente
                                    usuario.getChaveiros().get(0).setVeiculo(chaveiro.getVeiculo());
                                }
                            } else {
                                if (chaveiro != null && chaveiro.getCodigo() != null) {
                                    // Criamos uma nova entidade de chaveiro
                                    chaveiro.setVeiculo(veiculoTag);
                                    chaveiro.setFoto(null);
                                    chaveiro.setStatus(StatusSistema.ATIVO);

                                    if (chaveiro.getVeiculo().getCor() == null)
                                        chaveiro.getVeiculo().setCor("");

                                    if (chaveiro.getVeiculo().getMarca() == null)
                                        chaveiro.getVeiculo().setMarca("");

                                    if (chaveiro.getVeiculo().getModelo() == null)
                                        chaveiro.getVeiculo().setModelo("");

                                    if (chaveiro.getVeiculo().getPlaca() == null)
                                        chaveiro.getVeiculo().setPlaca("");

                                    // The code comes from the hex field when the hex option is
                                    // selected, otherwise from the decimal field, and surrounding
                                    // spaces are trimmed. Empty or invalid text makes parseLong
                                    // throw NumberFormatException on the UI thread.
                                    Long numberCodeLong = 0L;

                                    if (opcaoTAGHexa.isSelected()) {
                                        numberCodeLong = Long.parseLong(txtTagHexa.getText().trim(), 16);// Hexadecimal
                                    } else {
                                        numberCodeLong = Long.parseLong(txtTag.getText().trim());// Decimal
                                    }

                                    // intValue keeps only the low 32 bits of the parsed long, so a
                                    // hex code of FFFFFFFF is stored as -1 and any code above the
                                    // int range wraps around.
                                    chaveiro.setCodigo(numberCodeLong.intValue());

                                    // Index 1 is valid because the enclosing check guarantees at
                                    // least one element. With a one-element list this appends.
                                    usuario.getChaveiros().add(1, chaveiro);
                                }
                            }
                        }
                    } else {
                        // The list is created only when there is a keyring with a code to add, so
                        // a user without one keeps a null list.
                        if (usuario.getChaveiros() == null && chaveiro != null && chaveiro.getCodigo() != null)
                            usuario.setChaveiros(new ArrayList<>());

                        if (chaveiro != null && chaveiro.getCodigo() != null) {
                            if (veiculoTag == null)
                                veiculoTag = new VeiculoEntity();

                            chaveiro.setVeiculo(veiculoTag);
                            chaveiro.setFoto(null);
                            chaveiro.setStatus(StatusSistema.ATIVO);

                            if (chaveiro.getVeiculo().getCor() == null)
                                chaveiro.getVeiculo().setCor("");

                            if (chaveiro.getVeiculo().getMarca() == null)
                                chaveiro.getVeiculo().setMarca("");

                            if (chaveiro.getVeiculo().getModelo() == null)
                                chaveiro.getVeiculo().setModelo("");

                            if (chaveiro.getVeiculo().getPlaca() == null)
                                chaveiro.getVeiculo().setPlaca("");

                            Long numberCodeLong = 0L;

                            if (opcaoTAGHexa.isSelected()) {
                                numberCodeLong = Long.parseLong(txtTagHexa.getText().trim(), 16);// Hexadecimal
                            } else {
                                numberCodeLong = Long.parseLong(txtTag.getText().trim());// Decimal
                            }

                            chaveiro.setCodigo(numberCodeLong.intValue());

                            usuario.getChaveiros().add(0, chaveiro);
                        }
                    }

                    if (usuario.getControles() != null && usuario.getControles().size() > 0) {
                        if (usuario.getControles().get(0) != null) {
                            if (usuario.getControles().get(0).getStatus() == StatusSistema.ATIVO) {

                                controle.setVeiculo(veiculoTag);

                                if (controle.getVeiculo() != null) {
                                    if (controle.getVeiculo().getCor() == null)
                                        controle.getVeiculo().setCor("");

                                    if (controle.getVeiculo().getMarca() == null)
                                        controle.getVeiculo().setMarca("");

                                    if (controle.getVeiculo().getModelo() == null)
                                        controle.getVeiculo().setModelo("");

                                    if (controle.getVeiculo().getPlaca() == null)
                                        controle.getVeiculo().setPlaca("");
                                    // Se atualizou um controle ja existente
                                    usuario.getControles().get(0).setVeiculo(controle.getVeiculo());
                                }
                            } else {
                                if (controle != null && controle.getCodigo() != null) {

                                    controle.setVeiculo(veiculoControle);
                                    controle.setFoto(null);
                                    controle.setStatus(StatusSistema.ATIVO);

                                    if (controle.getVeiculo().getCor() == null)
                                        controle.getVeiculo().setCor("");

                                    if (controle.getVeiculo().getMarca() == null)
                                        controle.getVeiculo().setMarca("");

                                    if (controle.getVeiculo().getModelo() == null)
                                        controle.getVeiculo().setModelo("");

                                    if (controle.getVeiculo().getPlaca() == null)
                                        controle.getVeiculo().setPlaca("");

                                    // Same layout as for keyrings: the new remote goes to index 1,
                                    // behind the inactive entry at index 0.
                                    usuario.getControles().add(1, controle);
                                }
                            }
                        }
                    } else {
                        // As with keyrings, the remote list is created only when a remote with a
                        // code is about to be added.
                        if (usuario.getControles() == null && controle != null && controle.getCodigo() != null)
                            usuario.setControles(new ArrayList<>());

                        if (controle != null && controle.getCodigo() != null) {

                            controle.setVeiculo(veiculoControle);
                            controle.setFoto(null);
                            controle.setStatus(StatusSistema.ATIVO);

                            if (controle.getVeiculo().getCor() == null)
                                controle.getVeiculo().setCor("");

                            if (controle.getVeiculo().getMarca() == null)
                                controle.getVeiculo().setMarca("");

                            if (controle.getVeiculo().getModelo() == null)
                                controle.getVeiculo().setModelo("");

                            if (controle.getVeiculo().getPlaca() == null)
                                controle.getVeiculo().setPlaca("");

                            usuario.getControles().add(0, controle);
                        }
                    }

                    // Visitor and service-provider saves always send no fingerprints and no faces,
                    // unlike the resident path, which copies them from the sub-panes.
                    usuario.setBiometrias(null);
                    usuario.setFaces(null);

                    // Index 0 and index 1 are fixed categories that carry no group. Any later
                    // index takes its category from the chosen group.
                    if (cBoxGrupos.getSelectionModel().getSelectedIndex() == 0) {
                        usuario.setGrupo(null);
                        usuario.setTipoUsuario(Categoria.VISITANTE);
                    } else if (cBoxGrupos.getSelectionModel().getSelectedIndex() == 1) {
                        usuario.setGrupo(null);
                        usuario.setTipoUsuario(Categoria.PRESTADOR_SERVICO);
                    } else {
                        // The combo box starts with two fixed entries before the groups, so the
                        // selected index is shifted by two. For example, index 2 maps to
                        // grupos.get(0) and index 5 maps to grupos.get(3).
                        GrupoEntity grupo = grupos.get(cBoxGrupos.getSelectionModel().getSelectedIndex() - 2);
                        usuario.setTipoUsuario(grupo.getTipoUsuario());
                        usuario.setGrupo(grupo);
                    }

                } else {
                    if (usuario.getChaveiros() == null && chaveiro != null && chaveiro.getCodigo() != null)
                        usuario.setChaveiros(new ArrayList<>());

                    if (chaveiro != null && chaveiro.getCodigo() != null) {

                        if (veiculoTag == null)
                            veiculoTag = new VeiculoEntity();

                        chaveiro.setVeiculo(veiculoTag);
                        chaveiro.setFoto(null);
                        chaveiro.setStatus(StatusSistema.ATIVO);

                        if (chaveiro.getVeiculo().getCor() == null)
                            chaveiro.getVeiculo().setCor("");

                        if (chaveiro.getVeiculo().getMarca() == null)
                            chaveiro.getVeiculo().setMarca("");

                        if (chaveiro.getVeiculo().getModelo() == null)
                            chaveiro.getVeiculo().setModelo("");

                        if (chaveiro.getVeiculo().getPlaca() == null)
                            chaveiro.getVeiculo().setPlaca("");

                        Long numberCodeLong = 0L;

                        if (opcaoTAGHexa.isSelected()) {
                            numberCodeLong = Long.parseLong(txtTagHexa.getText().trim(), 16);// Hexadecimal
                        } else {
                            numberCodeLong = Long.parseLong(txtTag.getText().trim());// Decimal
                        }

                        chaveiro.setCodigo(numberCodeLong.intValue());
                    }
                    usuario.getChaveiros().add(0, chaveiro);

                    if (usuario.getControles() == null && controle != null && controle.getCodigo() != null)
                        usuario.setControles(new ArrayList<>());

                    if (controle != null && controle.getCodigo() != null) {

                        if (veiculoControle == null)
                            veiculoControle = new VeiculoEntity();

                        controle.setVeiculo(veiculoControle);
                        controle.setFoto(null);
                        controle.setStatus(StatusSistema.ATIVO);

                        if (controle.getVeiculo().getCor() == null)
                            controle.getVeiculo().setCor("");

                        if (controle.getVeiculo().getMarca() == null)
                            controle.getVeiculo().setMarca("");

                        if (controle.getVeiculo().getModelo() == null)
                            controle.getVeiculo().setModelo("");

                        if (controle.getVeiculo().getPlaca() == null)
                            controle.getVeiculo().setPlaca("");
                    }
                    usuario.getControles().add(0, controle);

                    usuario.setBiometrias(null);
                    usuario.setFaces(null);

                    if (cBoxGrupos.getSelectionModel().getSelectedIndex() == 0) {
                        usuario.setGrupo(null);
                        usuario.setTipoUsuario(Categoria.VISITANTE);
                    } else if (cBoxGrupos.getSelectionModel().getSelectedIndex() == 1) {
                        usuario.setGrupo(null);
                        usuario.setTipoUsuario(Categoria.PRESTADOR_SERVICO);
                    } else {
                        // Same offset as the edit branch: the first two combo entries are not
                        // groups, so index 2 is the first group.
                        GrupoEntity grupo = grupos.get(cBoxGrupos.getSelectionModel().getSelectedIndex() - 2);
                        usuario.setTipoUsuario(grupo.getTipoUsuario());
                        usuario.setGrupo(grupo);
                    }
                }

                // isEmpty is checked before parseInt, so an empty apartment is never parsed. Null,
                // empty or negative values become "0". A non-numeric value makes parseInt throw
                // here, on the UI thread, before any modal is created.
                if ((usuario.getApartamento() == null)
                        || ((usuario.getApartamento() != null)
                                && (usuario.getApartamento().isEmpty() || Integer.parseInt(usuario.getApartamento()) < 0))) {
                    usuario.setApartamento("0");
                }

                // The visitor path ends with the same asynchronous save as the resident path. It
                // starts only after every field above has been copied into usuario.
                ObjetosGlobais.setModalDialog(
                        new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
                
                Task<Boolean> task = new Task<Boolean>() {
                    @Override
                    protected Boolean call() throws Exception {
                        int flag = getController().salvar(usuario);
                        // Same rule as the resident path: only a salvar result of 10 is treated as
                        // success.
                        return flag == 10;
                    }

                };

                task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent event) {
                        if (task.getValue()) {
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO))
                                    .mostrarDialog();
                        } else {
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                                    .mostrarDialog();
                        }

                        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new UsuarioPaneDados(isMorador));
                    }
                });
                task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent event) {
                        event.getSource().getException().printStackTrace();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                                .mostrarDialog();
                        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new UsuarioPaneDados(isMorador));
                    }
                });
                task.setOnFailed(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent event) {
                        event.getSource().getException().printStackTrace();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                                .mostrarDialog();
                        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new UsuarioPaneDados(isMorador));
                    }
                });

                new Thread(task).start();

                ObjetosGlobais.mostrarDialog();
            }
        }
    }

    @Override
    protected void opcaoCancelar() {
        // Cancelling saves nothing and returns to the data pane for the same kind of user.
        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new UsuarioPaneDados(isMorador));
    }

    @Override
    protected String getTitulo() {
        // The title joins the edit or new prefix with the resident or visitor/service-provider
        // label, separated by a space.
        return (isEdicao ? StringsSistema.getString("PELRETRA_EDITAR") : StringsSistema.getString("PELRETRA_NOVO")) + " "
                + (isMorador ? StringsSistema.getString("PELRETRA_MORADOR") : StringsSistema.getString("PELRETRA_VISITANTE_PRESTADOR"));
    }

    @Override
    protected String getDescricao() {
        // The description depends on both flags, which gives four possible texts.
        if (isMorador) {
            return isEdicao ? StringsSistema.getString("PELRETRA_MORADOR_DESCRICAO_EDITAR")
                    : StringsSistema.getString("PELRETRA_MORADOR_DESCRICAO_NOVO");
        } else {
            return isEdicao ? StringsSistema.getString("PELRETRA_VISITANTE_DESCRICAO_EDITAR")
                    : StringsSistema.getString("PELRETRA_VISITANTE_DESCRICAO_NOVO");
        }
    }

}
