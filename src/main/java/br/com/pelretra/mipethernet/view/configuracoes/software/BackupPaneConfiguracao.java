/*
 * Builds a settings screen for backup, restore, factory reset and data file generation and
 * conversion, laid out as tabs whose content grid is rebuilt on each tab click. The constructor
 * stacks the header, separator, tab row and a content slot in paneFormulario and records the
 * slot's row in indiceGrid. carregaConteudo then swaps the slot's node using one of the criarPane*
 * builders. Each action button opens a ModalDialog confirmation chain; on OK it usually asks for a
 * file or directory, stores it in the shared arquivo field, and runs a BackupController call
 * inside a JavaFX Task on a new Thread. The task's succeeded, cancelled and failed handlers run on
 * the JavaFX thread and replace the global modal held by ObjetosGlobais with a success or error
 * dialog chosen from the integer the controller returned.
 */
package br.com.pelretra.mipethernet.view.configuracoes.software;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.configuracoes.BackupController;
import br.com.pelretra.mipethernet.entity.model.BackupEntity;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteSelecionarArquivo;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.io.File;
import java.util.List;

import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * Uses BackupEntity only as the generic type required by BasePaneGerenciador; the save, cancel and
 * edit hooks below do nothing here.
 */
public class BackupPaneConfiguracao extends BasePaneGerenciador<BackupEntity> {

    /**
     * Row of tab buttons, added once in the constructor; its children do not change afterwards.
     */
    private HBox paneBotoesAba;
    
    private Button btnAbaBackup;
    private Button btnAbaConversao;
    private Button btnAbaImportacao;
    private Button btnAbaExportacao;
    
    /**
     * Tab button that currently carries the selected style. It is null only until the first
     * carregaConteudo call, which is why each builder checks it before removing the style.
     */
    private Button abaAtual;

    /**
     * Row index of the tab content in paneFormulario. carregaConteudo also uses it as an index
     * into the children list, which points at the content node only while each earlier row
     * contributes exactly one child and the content stays the last child added.
     */
    private int indiceGrid;
    
    /**
     * These action buttons are recreated each time their tab is built, so the fields point at the
     * buttons of the most recent build.
     */
    private Button btnBackupSGAPC;
    private Button btnRestaurarPCSGA;
    private Button btnZerarDadosSGA;
    
    private Button btnGerarArquivosSGAMIP;
    private Button btnConverterArquivosV2IP;
    private Button btnConverterDadosSGAV2IP;

    /**
     * Recreated by every action before a chooser opens; the chosen File ends up in arquivo.
     */
    private ComponenteSelecionarArquivo selecionarArquivo;

    /**
     * Last file or directory picked by any action. The task bodies read this field when they run
     * on the background thread rather than a local copy, so it must not be reassigned while a task
     * is in progress.
     */
    private File arquivo;

    /**
     * Created lazily by getBackupController and then shared by every action and task of this pane.
     */
    private BackupController backupController;

    /**
     * Chooses which builder carregaConteudo calls. Only backup and conversion can be reached from
     * visible buttons, because the import and export tab buttons are hidden.
     */
    private enum Abas {
        INFO_BACKUP,
        INFO_CONVERSAO,
        INFO_IMPORTACAO,
        INFO_EXPORTACAO;
    }
    
    /**
     * Reset to true at the start of acaoGerarArquivosSGAMIP and set to false by the cancel button
     * of the disconnect confirmations.
     */
    boolean continua = true;

    /**
     * Condominium chosen for file generation. It is cleared at each acaoEscolherCondominio call,
     * so an earlier choice never carries over.
     */
    private CondominioEntity condominioSelecionado = null;

    /**
     * Adds the rows in a fixed order: header, separator, tab row, then content. indiceGrid is
     * captured before the content is added so that it names the content's row. The inherited
     * paneConteudo placed there is replaced at once by the backup tab through carregaConteudo.
     */
    public BackupPaneConfiguracao() {
        super(false, false);
        criarPaneCabecalho();
        criarSeparador();
        
        btnAbaBackup = ComponentesFactory.criarBotaoAba(StringsSistema.getString("PELRETRA_CONFIGURACAO_BACKUP"));
        btnAbaBackup.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                carregaConteudo(Abas.INFO_BACKUP);
            }
        });
        
        btnAbaConversao = ComponentesFactory.criarBotaoAba(StringsSistema.getString("PELRETRA_CONFIGURACAO_CONVERSAO"));
        btnAbaConversao.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                carregaConteudo(Abas.INFO_CONVERSAO);
            }
        });

        btnAbaImportacao = ComponentesFactory.criarBotaoAba(StringsSistema.getString("PELRETRA_CONFIGURACAO_IMPORTACAO"));
        btnAbaImportacao.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                carregaConteudo(Abas.INFO_IMPORTACAO);
            }
        });
        // Only visibility is turned off, so the hidden tab buttons still take part in the HBox
        // layout but cannot be clicked.
        btnAbaImportacao.setVisible(false);

        btnAbaExportacao = ComponentesFactory.criarBotaoAba(StringsSistema.getString("PELRETRA_CONFIGURACAO_EXPORTACAO"));
        btnAbaExportacao.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                carregaConteudo(Abas.INFO_EXPORTACAO);
            }
        });
        btnAbaExportacao.setVisible(false);

        paneBotoesAba = new HBox();
        paneBotoesAba.setPadding(new Insets(0, 0, 0, 0));
        // The HBox created just above is replaced here by the factory's pane; the tab buttons are
        // passed in their left-to-right display order.
        paneBotoesAba = ComponentesFactory.criarPaneHorizontal(Pos.CENTER_LEFT, new Node[] {btnAbaBackup, btnAbaConversao, btnAbaImportacao, btnAbaExportacao});
        paneBotoesAba.getStyleClass().add(ComponentesFactory.Estilo.FUNDO_PRINCIPAL.getClasse());
        // The post-increment keeps linhaFormulario pointing at the next free row, which the
        // constructor then stores in indiceGrid.
        paneFormulario.add(paneBotoesAba, 0, linhaFormulario++);

        indiceGrid = linhaFormulario;
        paneFormulario.add(paneConteudo, 0, linhaFormulario++);
        carregaConteudo(Abas.INFO_BACKUP);
    }

    /**
     * Removes the current content node by child index, builds the new one, and adds it back at the
     * same grid row. Because the removal happens before the add, the new node is again the last
     * child, which keeps indiceGrid valid for the next swap. Each builder also moves the selected
     * tab style, so style and content always change together. The default branch falls back to the
     * backup tab.
     */
    private void carregaConteudo(Abas aba) {
        paneFormulario.getChildren().remove(indiceGrid);
        switch (aba) {
        case INFO_BACKUP:
            paneConteudo = criarPaneBackup();
            break;
        case INFO_CONVERSAO:
            paneConteudo = criarPaneConversao();
            break;
        case INFO_IMPORTACAO:
            paneConteudo = criarPaneImportacao();
            break;
        case INFO_EXPORTACAO:
            paneConteudo = criarPaneExportacao();
            break;
        default:
            paneConteudo = criarPaneBackup();
            break;
        }

        paneFormulario.add(paneConteudo, 0, indiceGrid);
    }
    
    /**
     * Moves the selected style from the previous tab to the backup tab. removeAll strips every
     * copy of the style class, so clicking the tab that is already selected removes the class and
     * adds it once, leaving exactly one copy. It then returns a single-column grid with the
     * backup, restore and reset actions stacked vertically.
     */
    private GridPane criarPaneBackup() {
        if(abaAtual != null) {
            abaAtual.getStyleClass().removeAll(ComponentesFactory.Estilo.BOTAO_ABA_SELECIONADO.getClasse());
        }
        btnAbaBackup.getStyleClass().add(ComponentesFactory.Estilo.BOTAO_ABA_SELECIONADO.getClasse());
        abaAtual = btnAbaBackup;

        GridPane paneLinha2 = new GridPane();
        ColumnConstraints colunaIgual = new ColumnConstraints();
        paneLinha2.setHgap(5.0);
        paneLinha2.setVgap(5.0);

        // One column at 100 percent width with ALWAYS grow makes the option column span the whole
        // content width.
        colunaIgual.setPercentWidth(100.0);
        colunaIgual.setHgrow(Priority.ALWAYS);
        paneLinha2.getColumnConstraints().addAll(colunaIgual);
        
        btnBackupSGAPC = ComponentesFactory.criarBotaoPrimarioDialog(StringsSistema.getString("PELRETRA_BACKUP_BACKUP_PC"), false, true, true);
        btnBackupSGAPC.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_BACKUP_BACKUP_PC_TOOLTIP")));
        btnBackupSGAPC.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                acaoBackupSGAPC();
            }
        });
        
        btnRestaurarPCSGA = ComponentesFactory.criarBotaoPrimarioDialog(StringsSistema.getString("PELRETRA_BACKUP_RESTAURAR_DADOS"), false, true, true);
        btnRestaurarPCSGA.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_BACKUP_RESTAURAR_DADOS_TOOLTIP")));
        btnRestaurarPCSGA.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                acaoRestaurarPCSGA();
            }
        });

        btnZerarDadosSGA = ComponentesFactory.criarBotaoPrimarioDialog(StringsSistema.getString("PELRETRA_BACKUP_ZERAR_DADOS"), false, true, true);
        btnZerarDadosSGA.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_BACKUP_ZERAR_DADOS_TOOLTIP")));
        btnZerarDadosSGA.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                acaoZerarDadosSGA();
            }
        });

        VBox paneOpcoesBackup = ComponentesFactory.criarPaneVertical(
                btnBackupSGAPC,
                btnRestaurarPCSGA,
                btnZerarDadosSGA
                );
        paneLinha2.add(paneOpcoesBackup, 0, 0);
        
        return paneLinha2;
    }

    /**
     * Uses the same tab-style switch and single-column grid as the backup tab. Which options
     * appear depends on the SGA client's status, read each time the tab is built.
     */
    private GridPane criarPaneConversao() {
        if(abaAtual != null) {
            abaAtual.getStyleClass().removeAll(ComponentesFactory.Estilo.BOTAO_ABA_SELECIONADO.getClasse());
        }
        btnAbaConversao.getStyleClass().add(ComponentesFactory.Estilo.BOTAO_ABA_SELECIONADO.getClasse());
        abaAtual = btnAbaConversao;
        
        GridPane paneLinha2 = new GridPane();
        ColumnConstraints colunaIgual = new ColumnConstraints();
        paneLinha2.setHgap(5.0);
        paneLinha2.setVgap(5.0);

        colunaIgual.setPercentWidth(100.0);
        colunaIgual.setHgrow(Priority.ALWAYS);
        paneLinha2.getColumnConstraints().addAll(colunaIgual);
        
        btnConverterArquivosV2IP = ComponentesFactory.criarBotaoPrimarioDialog(StringsSistema.getString("PELRETRA_BACKUP_ARQUIVOS_MIP_IP"), false, true, true);
        btnConverterArquivosV2IP.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_BACKUP_ARQUIVOS_MIP_IP_TOOLTIP")));
        btnConverterArquivosV2IP.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
            }
        });
        
        btnGerarArquivosSGAMIP = ComponentesFactory.criarBotaoPrimarioDialog(StringsSistema.getString("PELRETRA_BACKUP_ARQUIVOS_MIP"), false, true, true);
        btnGerarArquivosSGAMIP.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_BACKUP_ARQUIVOS_MIP_TOOLTIP")));
        btnGerarArquivosSGAMIP.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
            	// Generation first resolves which condominium to use. acaoEscolherCondominio then
            	// calls acaoGerarArquivosSGAMIP with dadosConvertidos false.
            	acaoEscolherCondominio();
            }
        });

        btnConverterDadosSGAV2IP = ComponentesFactory.criarBotaoPrimarioDialog(StringsSistema.getString("PELRETRA_BACKUP_ARQUIVOS_SGA_MIP_IP"), false, true, false);
        btnConverterDadosSGAV2IP.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_BACKUP_ARQUIVOS_SGA_MIP_IP_TOOLTIP")));
        btnConverterDadosSGAV2IP.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
            	acaoConverterDadosSGAV2IP();
            }
        });

        VBox paneOpcoesBackup = null;
        // With status ATIVO only the generation button is shown; with any other status the
        // conversion button is shown below it.
        if (ObjetosGlobais.getSoftwareSGACliente().getStatus().equals(StatusSistema.ATIVO)) {
        	paneOpcoesBackup = ComponentesFactory.criarPaneVertical(
        			btnGerarArquivosSGAMIP
                    );
        } else {
        	paneOpcoesBackup = ComponentesFactory.criarPaneVertical(
        			btnGerarArquivosSGAMIP,
        			btnConverterDadosSGAV2IP
                    );
    	}
        paneLinha2.add(paneOpcoesBackup, 0, 0);
        
        return paneLinha2;
    }
    
    /**
     * Applies the same tab-style switch and returns a grid holding an empty vertical pane.
     */
    private GridPane criarPaneImportacao() {
        if(abaAtual != null) {
            abaAtual.getStyleClass().removeAll(ComponentesFactory.Estilo.BOTAO_ABA_SELECIONADO.getClasse());
        }
        btnAbaImportacao.getStyleClass().add(ComponentesFactory.Estilo.BOTAO_ABA_SELECIONADO.getClasse());
        abaAtual = btnAbaImportacao;

        GridPane paneLinha2 = new GridPane();
        ColumnConstraints colunaIgual = new ColumnConstraints();
        paneLinha2.setHgap(5.0);
        paneLinha2.setVgap(5.0);

        colunaIgual.setPercentWidth(100.0);
        colunaIgual.setHgrow(Priority.ALWAYS);
        paneLinha2.getColumnConstraints().addAll(colunaIgual);
        
        VBox paneOpcoesBackup = ComponentesFactory.criarPaneVertical();
        paneLinha2.add(paneOpcoesBackup, 0, 0);
        
        return paneLinha2;
    }
    
    /**
     * Applies the same tab-style switch and returns a grid holding an empty vertical pane.
     */
    private GridPane criarPaneExportacao() {
        if(abaAtual != null) {
            abaAtual.getStyleClass().removeAll(ComponentesFactory.Estilo.BOTAO_ABA_SELECIONADO.getClasse());
        }
        btnAbaExportacao.getStyleClass().add(ComponentesFactory.Estilo.BOTAO_ABA_SELECIONADO.getClasse());
        abaAtual = btnAbaExportacao;

        GridPane paneLinha2 = new GridPane();
        ColumnConstraints colunaIgual = new ColumnConstraints();
        paneLinha2.setHgap(5.0);
        paneLinha2.setVgap(5.0);

        colunaIgual.setPercentWidth(100.0);
        colunaIgual.setHgrow(Priority.ALWAYS);
        paneLinha2.getColumnConstraints().addAll(colunaIgual);
        
        VBox paneOpcoesBackup = ComponentesFactory.criarPaneVertical();
        paneLinha2.add(paneOpcoesBackup, 0, 0);
        
        return paneLinha2;
    }
    
    @Override
    protected void opcaoSalvar() {
        // Não se aplica.
    }

    @Override
    protected void opcaoCancelar() {
        // Não se aplica.
    }
    
    @Override
    protected String getTitulo() {
        return StringsSistema.getString("PELRETRA_BACKUP_TITULO");
    }

    @Override
    protected String getDescricao() {
        return StringsSistema.getString("PELRETRA_BACKUP_DESCRICAO");
    }

    @Override
    protected String getBreadCrumb() {
        // Joins the two localized strings with " > " to form the header breadcrumb.
        return StringsSistema.getString("PELRETRA_CONFIGURACOES") + " > " + StringsSistema.getString("PELRETRA_BACKUP");
    }

    @Override
    protected void criarPaneCabecalho() {
        // Adds the header at the current row and advances the row counter. The constructor calls
        // this first, so the header sits at the top.
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), false);
        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }

    @Override
    protected void verificaEdicao(BackupEntity dado) {
        // Não se aplica.
    }

    /**
     * Shows a confirmation first. On OK it looks up the connected condominium on the JavaFX thread
     * before opening the directory chooser, so the background task only needs the chosen directory
     * and that condominium. If the chooser returns null, the flow ends without any wait dialog.
     */
    private void acaoBackupSGAPC() {
    	ModalDialog modalOpcoes = new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO) {
    		@Override
    		protected void acaoBotaoOk() {
    			super.acaoBotaoOk();

    			// Declared final so the anonymous Task can capture it.
    			final CondominioEntity condominio = getBackupController().buscarCondominioConectado();
    			
    			selecionarArquivo = new ComponenteSelecionarArquivo(StringsSistema.getString("PELRETRA_ESCOLHER_DIRETORIO_BACKUP"), false);
    			selecionarArquivo.addExtensoes(ComponenteSelecionarArquivo.TipoExtensoes.TODOS_ARQUIVOS);
    			
    			arquivo = selecionarArquivo.abrir();
    			
    			if (arquivo != null) {
    				// The wait dialog is registered globally before the thread starts.
    				// ObjetosGlobais.mostrarDialog shows it after the start, and the outcome
    				// handlers replace it through setModalDialog.
    				ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
    				Task<Integer> task = new Task<Integer>() {
    					@Override
    					public Integer call() throws Exception {
    						// The second argument is true when no usable condominium exists: a
    						// null entity, a null id or an id of 0 or less. For example, an id of
    						// 7 passes false, while an id of 0 or no connected condominium passes
    						// true.
    						if (condominio != null && condominio.getId() != null && condominio.getId() > 0) {
    							return getBackupController().fazerBackupSGAPC(arquivo, false, condominio);
    						} else {
    							return getBackupController().fazerBackupSGAPC(arquivo, true, condominio);
    						}
    					}
    				};
    				task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
    					@Override
    					public void handle(WorkerStateEvent t) {
    						// Only a returned value of 10 counts as success (the Integer is
    						// unboxed for the comparison). Any other value shows the generic error
    						// dialog.
    						if (task.getValue() == 10) {
    							ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
    						} else {
    							ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
    						}
    					}
    				});
    				task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
    					@Override
    					public void handle(WorkerStateEvent t) {
    						// Prints the task's stack trace to standard error before showing the
    						// generic error dialog.
    						t.getSource().getException().printStackTrace();
    						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
    					}
    				});
    				task.setOnFailed(new EventHandler<WorkerStateEvent>() {
    					@Override
    					public void handle(WorkerStateEvent t) {
    						t.getSource().getException().printStackTrace();
    						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
    					}
    				});
    				// The controller call runs on a new plain thread so the JavaFX thread stays
    				// free to show the wait dialog. The Task delivers its state handlers back on
    				// the JavaFX thread.
    				new Thread(task).start();
    				ObjetosGlobais.mostrarDialog();
    			}
    		}
    	};
    	
    	modalOpcoes.mostrarDialog();
    }
    
    /**
     * Asks for confirmation with a title and message, then opens a chooser in file mode (true)
     * filtered to the restore extension. A result of 10 shows a success dialog whose OK restarts
     * the application from the splash. Any other result, failure or cancellation shows the generic
     * error dialog.
     */
    private void acaoRestaurarPCSGA() {
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO, StringsSistema.getString("PELRETRA_BACKUP_RESTAURACAO_TITULO"), StringsSistema.getString("PELRETRA_BACKUP_RESTAURACAO_MENSAGEM")){
        	@Override
        	protected void acaoBotaoOk() {
        		super.acaoBotaoOk();
        		selecionarArquivo = new ComponenteSelecionarArquivo(StringsSistema.getString("PELRETRA_ESCOLHER_ARQUIVO_RESTAURACAO"), true);
        		selecionarArquivo.addExtensoes(ComponenteSelecionarArquivo.TipoExtensoes.TIPO_RESTAURACAO);
        		arquivo = selecionarArquivo.abrir();
        		if (arquivo != null) {
        			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
        			
        			Task<Integer> task = new Task<Integer>() {
        				@Override
        				public Integer call() throws Exception {
        					return getBackupController().fazerRestauracaoPCSGA(arquivo);
        				}
        			};
        			
        			task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
        				@Override
        				public void handle(WorkerStateEvent t) {
        					if (task.getValue() == 10) {
        						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO) {
        			                @Override
        			                protected void acaoBotaoOk() {
        			                    super.acaoBotaoOk();
        			                    // The main stage is closed before the splash is started on
        			                    // that same stage object.
        			                    ObjetosGlobais.getStage().close();
        			                    ObjetosGlobais.getTelaInicial().iniciaSplash(ObjetosGlobais.getStage());
        			                }
        			            }).mostrarDialog();
        					} else {
        						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
        					}
        				}
        			});
        			task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
        				@Override
        				public void handle(WorkerStateEvent t) {
        					t.getSource().getException().printStackTrace();
        					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
        				}
        			});
        			task.setOnFailed(new EventHandler<WorkerStateEvent>() {
        				@Override
        				public void handle(WorkerStateEvent t) {
        					t.getSource().getException().printStackTrace();
        					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
        				}
        			});
        			new Thread(task).start();
        			ObjetosGlobais.mostrarDialog();
        		}
        	}
        }
        ).mostrarDialog();
    }

    /**
     * Follows the same confirm, choose directory and run-in-Task pattern as the backup action. The
     * chosen directory is handed to realizarRestauracaoPadraoFabrica, and a result of 10 counts as
     * success.
     */
    private void acaoZerarDadosSGA() {
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO, StringsSistema.getString("PELRETRA_BACKUP_RESTAURACAO_FABRICA_MENSAGEM"), StringsSistema.getString("PELRETRA_BACKUP_RESTAURACAO_FABRICA_INFORMACAO")){
        	@Override
        	protected void acaoBotaoOk() {
        		super.acaoBotaoOk();
            	selecionarArquivo = new ComponenteSelecionarArquivo(StringsSistema.getString("PELRETRA_ESCOLHER_DIRETORIO_BACKUP"), false);
            	selecionarArquivo.addExtensoes(ComponenteSelecionarArquivo.TipoExtensoes.TODOS_ARQUIVOS);
            	arquivo = selecionarArquivo.abrir();
            	if (arquivo != null) {
            		ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
            		
            		Task<Integer> task = new Task<Integer>() {
            			@Override
            			public Integer call() throws Exception {
            				return getBackupController().realizarRestauracaoPadraoFabrica(arquivo);
            			}
            		};
            		
            		task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            			@Override
            			public void handle(WorkerStateEvent t) {
            				if (task.getValue() == 10) {
            					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
            				} else {
            					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
            				}
            			}
            		});
            		task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            			@Override
            			public void handle(WorkerStateEvent t) {
            				t.getSource().getException().printStackTrace();
            				ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
            			}
            		});
            		task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            			@Override
            			public void handle(WorkerStateEvent t) {
            				t.getSource().getException().printStackTrace();
            				ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
            			}
            		});
            		new Thread(task).start();
            		ObjetosGlobais.mostrarDialog();
            	}
        	}
        }).mostrarDialog();
    }
    
    /**
     * Takes one of two paths depending on dadosConvertidos. With false, it copies only the id of
     * the given condominium into a fresh entity, asks for confirmation, and on OK disconnects
     * before choosing the directory. With true, it goes straight to the chooser and passes the
     * condominium as given, which is null when called after conversion. A result of 10 shows
     * success, 136 shows the not-connected message, and anything else shows the generic error.
     */
    private void acaoGerarArquivosSGAMIP(final boolean dadosConvertidos, final CondominioEntity condominio) {
    	continua = true;
    	if (!dadosConvertidos) {
    		// condominio must be non-null on this path. Because only the id is copied, the
    		// controller receives none of the listed entity's other fields.
    		final CondominioEntity condominioUsado = new CondominioEntity();
    		condominioUsado.setId(condominio.getId());
        	ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO, StringsSistema.getString("PELRETRA_MENSAGEM_CONECTAR_INFO") + StringsSistema.getString("PELRETRA_MENSAGEM_DESEJA_CONTINUAR")) {
    			@Override
    			protected void acaoBotaoOk() {
    				super.acaoBotaoOk();
                    // Disconnection happens on the JavaFX thread before the chooser opens, so
                    // cancelling the chooser still leaves the connection closed.
                    ObjetosGlobais.desconectar(true);
                    selecionarArquivo = new ComponenteSelecionarArquivo(StringsSistema.getString("PELRETRA_ESCOLHER_DIRETORIO_BACKUP_ARQUIVOS"), false);
                    selecionarArquivo.addExtensoes(ComponenteSelecionarArquivo.TipoExtensoes.TODOS_ARQUIVOS);
                    arquivo = selecionarArquivo.abrir();
                    if (arquivo != null) {
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
                        Task<Integer> task = new Task<Integer>() {
                            @Override
                            public Integer call() throws Exception {
                                return getBackupController().realizarGeracaoArquivosIP(arquivo, dadosConvertidos, condominioUsado);
                            }
                        };
                        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                            @Override
                            public void handle(WorkerStateEvent t) {
                                if (task.getValue() == 10) {
                                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
                                } else if (task.getValue() == 136) { 
                                	ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO"))).mostrarDialog();
                                } else {
                                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                                }
                            }
                        });
                        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
                            @Override
                            public void handle(WorkerStateEvent t) {
                                t.getSource().getException().printStackTrace();
                                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                            }
                        });
                        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
                            @Override
                            public void handle(WorkerStateEvent t) {
                                t.getSource().getException().printStackTrace();
                                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                            }
                        });
                        new Thread(task).start();
                        ObjetosGlobais.mostrarDialog();
                    }
    			}
    			
    			// Cancel only closes the confirmation and clears continua; there is no
    			// disconnection and no chooser.
    			protected void acaoBotaoCancelar() {
    				super.acaoBotaoCancelar();
    				continua = false;
    			}
    		}).mostrarDialog();
    	} else {
            selecionarArquivo = new ComponenteSelecionarArquivo(StringsSistema.getString("PELRETRA_ESCOLHER_DIRETORIO_BACKUP_ARQUIVOS"), false);
            selecionarArquivo.addExtensoes(ComponenteSelecionarArquivo.TipoExtensoes.TODOS_ARQUIVOS);
            arquivo = selecionarArquivo.abrir();
            if (arquivo != null) {
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
                Task<Integer> task = new Task<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        return getBackupController().realizarGeracaoArquivosIP(arquivo, dadosConvertidos, condominio);
                    }
                };
                task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent t) {
                        if (task.getValue() == 10) {
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
                        } else if (task.getValue() == 136) { 
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO"))).mostrarDialog();
                        } else {
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                        }
                    }
                });
                task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent t) {
                        t.getSource().getException().printStackTrace();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                    }
                });
                task.setOnFailed(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent t) {
                        t.getSource().getException().printStackTrace();
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
                    }
                });
                new Thread(task).start();
                ObjetosGlobais.mostrarDialog();
            }
    	}
    }
    
    /**
     * Shows two confirmations in a row: the conversion warning, then the disconnect warning. After
     * both are accepted, a task disconnects and converts on a background thread. Every outcome
     * handler closes the wait dialog and calls System.gc before showing its result.
     */
    private void acaoConverterDadosSGAV2IP() {
    	ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO, StringsSistema.getString("PELRETRA_CONVERSAO_SGA_IP_MENSAGEM"), StringsSistema.getString("PELRETRA_CONVERSAO_SGA_IP_INFORMACAO")) {
    		@Override
    		protected void acaoBotaoOk() {
    			super.acaoBotaoOk();
    	    	ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO, StringsSistema.getString("PELRETRA_MENSAGEM_CONECTAR_INFO") + StringsSistema.getString("PELRETRA_MENSAGEM_DESEJA_CONTINUAR")) {
	    			@Override
	    			protected void acaoBotaoOk() {
	    				super.acaoBotaoOk();
	    				ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
	    				
	    				Task<Integer> task = new Task<Integer>() {
	    					@Override
	    					public Integer call() throws Exception {
	    						// Unlike file generation, disconnection here runs inside call() on
	    						// the background thread, immediately before the conversion.
	    						ObjetosGlobais.desconectar(true);
	    						return getBackupController().realizarConversaoSGAIP();
	    					}
	    				};
	    				
	    				task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
	    					@Override
	    					public void handle(WorkerStateEvent t) {
	    						// The wait dialog is closed explicitly in all three outcomes
	    						// before any result dialog is set.
	    						ObjetosGlobais.fecharModalDialog();
	    						System.gc();
	    						
	    						// Maps the returned value to a dialog: 10 gives success followed
	    						// by an offer to generate files, 3 the invalid-data message, 11
	    						// and 134 a shared conversion error, and 135 the
	    						// constraint-violation message. Any other value shows no dialog at
	    						// all once the wait dialog has been closed.
	    						switch (task.getValue()) {
									case 10:
										ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO, StringsSistema.getString("PELRETRA_MENSAGEM_CONVERSAO_SUCESSO")){
	    									@Override
	    									protected void acaoBotaoOk() {
	    										super.acaoBotaoOk();
	    										ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO, StringsSistema.getString("PELRETRA_GERAR_ARQUIVOS_IP_MENSAGEM")) {
	    											@Override
	    											protected void acaoBotaoOk() {
	    												super.acaoBotaoOk();
	    												// The dialog is closed and cleared before generation
	    												// starts. Passing true with null skips condominium
	    												// selection and the disconnect prompt, since the
	    												// conversion has already disconnected.
	    												fecharDialog();
	    												limpaDialog();
	    												acaoGerarArquivosSGAMIP(true, null);
	    											}
	    											// Declining generation clears both this dialog and
	    											// the global modal reference.
	    											protected void acaoBotaoCancelar() {
	    												super.acaoBotaoCancelar();
	    												limpaDialog();
                                                        ObjetosGlobais.limparModalDialog();
	    											}
	    										}).mostrarDialog();
	    									}
	    								}).mostrarDialog();
	    								
										break;
									case 3:
										ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_CONVERSAO_INVALIDO"))).mostrarDialog();
										break;
									case 11:
									case 134:
										ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_CONVERSAO_ERRO"))).mostrarDialog();
										break;
									case 135:
										ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_CONVERSAO_CONSTRAINT_VIOLATION"))).mostrarDialog();
										break;
	
									default:
										break;
								}
	    					}
	    				});
	    				task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
	    					@Override
	    					public void handle(WorkerStateEvent t) {
	    						t.getSource().getException().printStackTrace();
	    						ObjetosGlobais.fecharModalDialog();
	    						System.gc();
	    						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
	    					}
	    				});
	    				task.setOnFailed(new EventHandler<WorkerStateEvent>() {
	    					@Override
	    					public void handle(WorkerStateEvent t) {
	    						t.getSource().getException().printStackTrace();
	    						ObjetosGlobais.fecharModalDialog();
	    						System.gc();
	    						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
	    					}
	    				});
	    				new Thread(task).start();
	    				ObjetosGlobais.mostrarDialog();
	    			}
	    			
	    			protected void acaoBotaoCancelar() {
	                    super.acaoBotaoCancelar();
	    				continua = false;
	    			}
	    		}).mostrarDialog();
    		}
    	}).mostrarDialog();
    }
    
    /**
     * Fetches the available MIPs on the JavaFX thread and branches on the list size. With exactly
     * 1 it is used directly. With 2 or more, a selection modal lets the user pick one; pressing OK
     * with nothing selected just closes the modal. With 0, an error dialog is shown.
     */
    private void acaoEscolherCondominio() {
		List<CondominioEntity> listaCondominios = getBackupController().buscarMIPSDisponiveis();
		condominioSelecionado = null;
		if (listaCondominios.size() == 1) {
			condominioSelecionado = listaCondominios.get(0);
			acaoGerarArquivosSGAMIP(false, condominioSelecionado);
		} else if (listaCondominios.size() > 1) {
			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SELECAO, StringsSistema.getString("PELRETRA_OPCOES_ESCOLHER_MIP_IP"), StringsSistema.getString("PELRETRA_OPCOES_ESCOLHER_MIP_IP_TOOLTIP"), listaCondominios) {
	            @Override
	            protected void acaoBotaoOk() {
	                // The selection is read before fecharModalDialog closes the dialog, and
	                // generation starts only if an item was actually selected.
	                condominioSelecionado = (CondominioEntity) getSelecao().getSelectionModel().getSelectedItem();
	                ObjetosGlobais.fecharModalDialog();
	                if(condominioSelecionado != null) {
	                	acaoGerarArquivosSGAMIP(false, condominioSelecionado);
	                }
	            }
	        }).mostrarDialog();
		} else {
			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_SEM_MIPS"))).mostrarDialog();
		}

    }
    
    /**
     * Creates the controller on first use, so building the pane creates none. Later calls,
     * including those from task threads, return the same instance.
     */
    private BackupController getBackupController() {
        if (backupController == null) {
            backupController = new BackupController();
        }
        return backupController;
    }
}
