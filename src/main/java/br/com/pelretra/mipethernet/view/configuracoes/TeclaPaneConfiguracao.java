/*
 * Builds the form that links each keypad key to a device and one of that device's outputs, and
 * saves the link for the chosen key. The configuration is read once when the pane is created. Its
 * key map, or a default map when it has none, is what atualizaDados reads to fill the device and
 * output combos whenever the key selection changes. Picking a real device swaps the output list
 * for one sized to that device's type, and each of these lists starts with a "none" entry.
 * opcaoSalvar writes only the selected key's entry, on a background task, and on success the pane
 * is rebuilt so it shows the saved state.
 */
package br.com.pelretra.mipethernet.view.configuracoes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.DispositivoController;
import br.com.pelretra.mipethernet.controller.configuracoes.ConfiguracaoController;
import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.TipoDispositivo;
import br.com.pelretra.mipethernet.sdk.model.Tecla;
import br.com.pelretra.mipethernet.sdk.model.Tecla.MIPTeclasOpcao;
import br.com.pelretra.mipethernet.sdk.model.Tecla.SaidaDispositivo;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.util.List;
import java.util.Map;

import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

/**
 * Classe Pane das Teclas
 *
 */
public class TeclaPaneConfiguracao extends BasePaneGerenciador<ConfiguracaoEntity>  {
    // Campos
    private ComboBox cBoxTeclasAcionamento;
    /**
     * Holds an id-0 placeholder at index 0 that means "no device", so the handlers test for id 0
     * and not only for null.
     */
    private ComboBox cBoxDispositivos;
    /**
     * Its items are replaced to suit the device type; index 0 is the "none" entry in each list, so
     * a selected index of 0 means no output and any higher index goes straight to
     * SaidaDispositivo.getSaidaDispositivo.
     */
    private ComboBox cBoxSaidaAcionamento;

    /**
     * Devices loaded in the constructor, with the id-0 placeholder inserted at position 0;
     * atualizaDados falls back to this first element.
     */
    private List<DispositivoEntity> listaDispositivos;
    /**
     * Built once with eight outputs plus the leading "none" entry, and given to the output combo
     * for REMOTE devices.
     */
    private List<String> listaAcionamentosRemote;
    /**
     * Two-output list used as the default and whenever no real device is chosen.
     */
    private List<String> listaAcionamentos;
    /**
     * Single-output list used for device types that the device controller reports as having one
     * output.
     */
    private List<String> listaAcionamentosBioInox;
    /**
     * Key-to-Tecla map read by atualizaDados; when the stored configuration already had entries it
     * is the same object as config.getConfigTeclas(), so values set during a save are seen here
     * too.
     */
    private Map<MIPTeclasOpcao, Tecla> teclasAtuais;

    // Números de acionamento
    private final int QUANTIDADE_ACIONAMENTOS_DISPOSITIVOS = 2;
    /**
     * Output counts passed to buscarListaSaidaDispositivos when the three output lists are built.
     */
    private final int QUANTIDADE_ACIONAMENTOS_BIOINOX = 1;
    private final int QUANTIDADE_ACIONAMENTOS_REMOTE = 8;
    private final String ACIONAMENTO_NENHUM = "NENHUM";

    /**
     * Both controllers are created lazily by their getters, so the config initializer below can
     * use getController before the constructor body runs.
     */
    private ConfiguracaoController configuracaoController;
    private DispositivoController dispositivoController;

    /**
     * Loaded during field initialization, before the constructor body, and kept for the pane's
     * lifetime; opcaoSalvar changes and saves this same object.
     */
    private ConfiguracaoEntity config = getController().buscarConfiguracaoTeclas();

    /**
     * Construtor
     */
    public TeclaPaneConfiguracao() {

        teclasAtuais = config.getConfigTeclas();

        // Carrega a configuração padrão se não houver teclas e saídas salvas
        if (teclasAtuais == null || teclasAtuais.isEmpty()) {
            // A null or empty stored map is replaced by the controller's defaults so atualizaDados
            // has key entries to read.
            teclasAtuais = getController().carregarConfiguracaoTeclasPadrao();
        }
        // The returned list gets the placeholder inserted at index 0 below, so it has to be
        // modifiable.
        listaDispositivos = getDispositivoController().buscarDispositivosMenosRemote();

        // Configuração do cabeçalho
        criarPaneCabecalho();
       
        // Separador
        criarSeparador();

        // Configura o layout do formulário
        final GridPane paneLinha2 = new GridPane();
        ColumnConstraints colunaIgual = new ColumnConstraints();
        paneLinha2.setHgap(5);
        paneLinha2.setVgap(5);
        colunaIgual.setPercentWidth(50);
        colunaIgual.setHgrow(Priority.ALWAYS);
        // Single column at half width for the key combo row.
        paneLinha2.getColumnConstraints().addAll(colunaIgual);

        Label lblTeclasAcionamento = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_TECLA_INFO") + ": *");
        List<String> listaTeclasAcionamento = getController().buscarListaTeclasAcionamento();
        cBoxTeclasAcionamento = ComponentesFactory.criarCampoComboBox(listaTeclasAcionamento);
        // Changing the key reloads the device and output selections from teclasAtuais; choices not
        // yet saved for the previous key are lost, because a save writes only the selected key.
        cBoxTeclasAcionamento.setOnAction(new EventHandler() {
            @Override
            public void handle(Event event) {
            	atualizaDados();
            }
        });
        cBoxTeclasAcionamento.getSelectionModel().selectFirst();
        cBoxTeclasAcionamento.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_TECLAS_TOOLTIP")));
        paneLinha2.add(lblTeclasAcionamento, 0, 0);
        paneLinha2.add(cBoxTeclasAcionamento, 0, 1);
        // linhaFormulario is advanced after each add, so the header and each row stack in
        // successive rows of paneFormulario.
        paneFormulario.add(paneLinha2, 0, linhaFormulario++);
        
        final GridPane paneLinha3 = new GridPane();
        paneLinha3.setHgap(5);
        paneLinha3.setVgap(5);
        colunaIgual.setPercentWidth(50);
        colunaIgual.setHgrow(Priority.ALWAYS);
        // The same ColumnConstraints instance is added twice, giving the device column and the
        // output column 50 percent each.
        paneLinha3.getColumnConstraints().addAll(colunaIgual,colunaIgual);

        Label lblDispositivo = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DISPOSITIVO") + ": *");
        cBoxDispositivos = ComponentesFactory.criarComboBox();
        // Placeholder device with id 0 and the translated "none" name; a save treats it the same
        // as no device, clearing the key's link.
        DispositivoEntity dispositivo = new DispositivoEntity();
        dispositivo.setId((long) 0);
        dispositivo.setNome(StringsSistema.getString("PELRETRA_NENHUM"));
        listaDispositivos.add(0, dispositivo);
        cBoxDispositivos.getItems().addAll(listaDispositivos);
        cBoxDispositivos.getSelectionModel().selectFirst();
        cBoxDispositivos.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_TECLAS_DISPOSITIVOS_TOOLTIP")));
        // For a real device the output items are replaced by the list for its type and reset to
        // "none". For the placeholder the current items stay and only index 0 is selected, so
        // switching from a remote to "none" leaves the eight-output list showing.
        cBoxDispositivos.setOnAction(new EventHandler() {
            @Override
            public void handle(Event event) {
            	DispositivoEntity disp = (DispositivoEntity) cBoxDispositivos.getSelectionModel().getSelectedItem();
            	if (disp != null && disp.getId() != null && disp.getId() != 0) {
            		cBoxSaidaAcionamento.getItems().clear();
            		cBoxSaidaAcionamento.getItems().addAll(getSaidaAcionamento(disp.getTipoDispositivo()));
                    cBoxSaidaAcionamento.getSelectionModel().selectFirst();
            	} else {
                    cBoxSaidaAcionamento.getSelectionModel().select(0);
            	}
            }
        });
        paneLinha3.add(lblDispositivo, 0, 0);
        paneLinha3.add(cBoxDispositivos, 0, 1);
        
        Label lblAcionamento = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_SAIDA_INFO") + ": *");
        listaAcionamentos = getController().buscarListaSaidaDispositivos(QUANTIDADE_ACIONAMENTOS_DISPOSITIVOS);
        listaAcionamentosRemote = getController().buscarListaSaidaDispositivos(QUANTIDADE_ACIONAMENTOS_REMOTE);
        listaAcionamentosBioInox = getController().buscarListaSaidaDispositivos(QUANTIDADE_ACIONAMENTOS_BIOINOX);
        // The leading "none" entry shifts each real output to index 1 and up, which lets a
        // selected index be passed to SaidaDispositivo.getSaidaDispositivo and compared with
        // getValor.
        listaAcionamentos.add(0, StringsSistema.getString("PELRETRA_NENHUM"));
        listaAcionamentosRemote.add(0, StringsSistema.getString("PELRETRA_NENHUM"));
        listaAcionamentosBioInox.add(0, StringsSistema.getString("PELRETRA_NENHUM"));
        cBoxSaidaAcionamento = ComponentesFactory.criarCampoComboBox(listaAcionamentos);
        cBoxSaidaAcionamento.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_TECLAS_SAIDA_TOOLTIP")));
        paneLinha3.add(lblAcionamento, 1, 0);
        paneLinha3.add(cBoxSaidaAcionamento, 1, 1);
        paneFormulario.add(paneLinha3, 0, linhaFormulario++);

        // Carrega os dados inicias
        atualizaDados();        
       
    }
    
    @Override
    protected void opcaoSalvar() {
        // Validation receives the pane itself; getDispositivo and getSaida expose its device and
        // output combos.
        if (getController().validarTeclas(this)) {
            // The waiting modal is registered before the task is built and shown by
            // ObjetosGlobais.mostrarDialog only after the worker thread starts.
            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
            final Task<Boolean> task = new Task<Boolean>() {

                @Override
                protected Boolean call() throws Exception {
                	// With no stored map, the map shown in the form (the defaults) is attached to
                	// config so the selected key has an entry to update.
                	if (config.getConfigTeclas() == null) {
                		config.setConfigTeclas(teclasAtuais);
                	}
                	DispositivoEntity dispositivo = (DispositivoEntity) cBoxDispositivos.getSelectionModel().getSelectedItem();
                	// Three outcomes for the selected key: a real device with output index 0
                	// clears both device and output, a real device with an output stores both, and
                	// the placeholder clears both. Example: a device with output index 2 stores
                	// that device and SaidaDispositivo.getSaidaDispositivo(2).
                	if (dispositivo != null && dispositivo.getId() != null && dispositivo.getId() != 0) {
                		if (cBoxSaidaAcionamento.getSelectionModel().getSelectedIndex() == 0) {
                			// The key combo's selected index becomes the key through
                			// MIPTeclasOpcao.getMIPTeclasOpcao, so the order of the key list has
                			// to match that numbering.
                			config.getConfigTeclas().get(MIPTeclasOpcao.getMIPTeclasOpcao(cBoxTeclasAcionamento.getSelectionModel().getSelectedIndex())).setDispositivo(null);
                			config.getConfigTeclas().get(MIPTeclasOpcao.getMIPTeclasOpcao(cBoxTeclasAcionamento.getSelectionModel().getSelectedIndex())).setIdentificadorSaida(null);
                        } else {
                        	config.getConfigTeclas().get(MIPTeclasOpcao.getMIPTeclasOpcao(cBoxTeclasAcionamento.getSelectionModel().getSelectedIndex())).setDispositivo(dispositivo);
                        	config.getConfigTeclas().get(MIPTeclasOpcao.getMIPTeclasOpcao(cBoxTeclasAcionamento.getSelectionModel().getSelectedIndex())).setIdentificadorSaida(SaidaDispositivo.getSaidaDispositivo(cBoxSaidaAcionamento.getSelectionModel().getSelectedIndex()));
                        }
                	} else {
            			config.getConfigTeclas().get(MIPTeclasOpcao.getMIPTeclasOpcao(cBoxTeclasAcionamento.getSelectionModel().getSelectedIndex())).setDispositivo(null);
            			config.getConfigTeclas().get(MIPTeclasOpcao.getMIPTeclasOpcao(cBoxTeclasAcionamento.getSelectionModel().getSelectedIndex())).setIdentificadorSaida(null);
                	}
                    // The key entry and the whole configuration are both marked active, whether a
                    // link was set or cleared.
                    config.getConfigTeclas().get(MIPTeclasOpcao.getMIPTeclasOpcao(cBoxTeclasAcionamento.getSelectionModel().getSelectedIndex())).setStatus(StatusSistema.ATIVO);
                    config.setStatus(StatusSistema.ATIVO);
                    // Only the selected key's Tecla is passed along with config; a return of 10
                    // counts as success and any other value as failure.
                    int flag = getController().salvarConfigTeclas(config, config.getConfigTeclas().get(MIPTeclasOpcao.getMIPTeclasOpcao(cBoxTeclasAcionamento.getSelectionModel().getSelectedIndex())));
                    return flag == 10 ? true : false;
                }
            };
            task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                @Override
                public void handle(WorkerStateEvent event) {
                    // On success the OK button rebuilds the pane, which reloads the configuration
                    // through a new controller.
                    if (task.getValue()) {
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO) {
                            @Override
                            protected void acaoBotaoOk() {
                                super.acaoBotaoOk();
                                ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new TeclaPaneConfiguracao());
                            }
                        }).mostrarDialog();
                    } else {
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                    }
                }
            });
            // Cancelled and failed tasks are handled alike: the exception's stack trace is printed
            // and the error modal is shown.
            task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
                @Override
                public void handle(WorkerStateEvent event) {
                    event.getSource().getException().printStackTrace();
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
            });
            task.setOnFailed(new EventHandler<WorkerStateEvent>() {
                @Override
                public void handle(WorkerStateEvent event) {
                    event.getSource().getException().printStackTrace();
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                }
            });
            // The save runs on a plain new thread, while the Task callbacks above run on the
            // JavaFX application thread.
            new Thread(task).start();
            ObjetosGlobais.mostrarDialog();
        }
    }

    @Override
    protected void opcaoCancelar() {
        // Discards unsaved selections by replacing the content with a fresh pane that reloads the
        // stored configuration.
        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new TeclaPaneConfiguracao());
    }

    @Override
    protected String getTitulo() {
        return StringsSistema.getString("PELRETRA_TECLAS_TITULO");
    }

    @Override
    protected String getDescricao() {
        return StringsSistema.getString("PELRETRA_TECLAS_DESCRICAO");
    }

    @Override
    protected String getBreadCrumb() {
        return StringsSistema.getString("PELRETRA_CONFIGURACOES") + " > " + StringsSistema.getString("PELRETRA_TECLAS");
    }

    @Override
    protected void criarPaneCabecalho() {
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), true);
        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
        
    }

    /**
     * Left empty, since this pane has no separate edit-entry step.
     */
    @Override
    protected void verificaEdicao(ConfiguracaoEntity dado) {
    }
    
    /**
     * Método que ajusta os dados do formulário com a tecla selecionada
     */
    private void atualizaDados() {
        // Reads the Tecla for the selected key; its device is matched only by id against
        // listaDispositivos.
        Dispositivo disp = teclasAtuais.get(MIPTeclasOpcao.getMIPTeclasOpcao(cBoxTeclasAcionamento.getSelectionModel().getSelectedIndex())).getDispositivo();
        if (disp != null && disp.getId() != null && disp.getId() != 0) {
        	// The device is matched by id against the loaded list. If no entry matches, the loop
        	// ends and the form falls back to the "none" entries below.
        	for (DispositivoEntity dispositivo : listaDispositivos) {
        		if (disp.getId().equals(dispositivo.getId())) {
        			cBoxDispositivos.getSelectionModel().select(dispositivo);
        	        cBoxSaidaAcionamento.getItems().clear();
        	        cBoxSaidaAcionamento.getItems().addAll(getSaidaAcionamento(dispositivo.getTipoDispositivo()));
        	        SaidaDispositivo saida = teclasAtuais.get(MIPTeclasOpcao.getMIPTeclasOpcao(cBoxTeclasAcionamento.getSelectionModel().getSelectedIndex())).getIdentificadorSaida(); 
        	        // A saved output with a nonzero getValor selects that index directly, which
        	        // relies on "none" sitting at index 0.
        	        if (saida != null && saida.getValor() != 0) {
        	        	cBoxSaidaAcionamento.getSelectionModel().select(saida.getValor());
        	        } else {
        	        	cBoxSaidaAcionamento.getSelectionModel().selectFirst();
        	        }
        			return;
        		}
        	}
        }
        // Also reached when the key has no device: the placeholder device, the two-output list and
        // "none" are selected.
        cBoxDispositivos.getSelectionModel().select(listaDispositivos.get(0));
        cBoxSaidaAcionamento.getItems().clear();
        cBoxSaidaAcionamento.getItems().addAll(listaAcionamentos);
        cBoxSaidaAcionamento.getSelectionModel().select(0);
    }
   
    /**
     * Método que traz o campo dispositivo
     * @return cBoxDispositivos
     */
    public ComboBox getDispositivo() {
        return cBoxDispositivos;
    }

    /**
     * Método que traz o campo saída do dispositivo
     * @return cBoxSaidaAcionamento
     */
    public ComboBox getSaida() {
        return cBoxSaidaAcionamento;
    }
    
    /**
     * Método que traz a saída do acionamento para o tipo de dispositivo
     * @param tipoDispositivo
     * @return lista de acionamentos
     */
    private List<String> getSaidaAcionamento(TipoDispositivo tipoDispositivo) {
    	// Remote
        if (tipoDispositivo == TipoDispositivo.REMOTE) {
        	return listaAcionamentosRemote;
        } else if (getDispositivoController().isDispositivo1Acionamento(tipoDispositivo)) { // 1 Acionamentos
        	return listaAcionamentosBioInox;
        } else { // 2 Acionamentos
        	return listaAcionamentos;
        }
    }

    /**
     * Método que traz os dados da controller
     * @return configuracaoController
     */
    private ConfiguracaoController getController() {
        // Created on first use and reused afterwards.
        if(configuracaoController == null) {
            configuracaoController = new ConfiguracaoController();
        }
        return configuracaoController;
    }

    /**
     * Método que traz os dados da controller
     * @return dispositivoController
     */
    private DispositivoController getDispositivoController() {
        if(dispositivoController == null) {
            dispositivoController = new DispositivoController();
        }
        return dispositivoController;
    }
}
