/*
 * Lists RF controls in a table with owner or code, vehicle and battery columns, in one of two
 * modes chosen by isAddUsuario. Standalone, rows come from a controller search and edit or create
 * opens a form in the main view; embedded in a user form, rows are the user's own ATIVO controls
 * and forms replace the row indiceGrid of the user's grid. Deletes and delete-all run the
 * controller call on a background Task behind a wait dialog, then show success or error and reload
 * through carregarItens. Embedded deletes only change the in-memory list held by the user.
 */
package br.com.pelretra.mipethernet.view.dados;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.ControleRFController;
import br.com.pelretra.mipethernet.entity.model.ControleRFEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneDados;
import br.com.pelretra.mipethernet.view.cadastros.ControleRFPaneCadastro;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

public class ControleRFPaneDados extends BasePaneDados<ControleRFEntity> {

	/**
	 * Created lazily by getController, so one controller serves every call made by this pane.
	 */
	private ControleRFController controleController;
	
	/**
	 * Set only by the embedded constructor; in the standalone mode it stays null and getControles
	 * returns null.
	 */
	private UsuarioEntity usuario;
	
	/**
	 * Holds the last form built by getPaneCadastro(controle); each call replaces it.
	 */
	private ControleRFPaneCadastro paneCadastro;
	
	//Usado para saber qual é a linha na grid do formulário que se está editando o Controle
	private int indiceGrid;
	
	//Referência ao painel de formulário do Usuário
	private GridPane paneFormularioUsuario;
	
	//Referência aos botões do paneCadastro de Usuário
	private Node botoesUsuario;
	
	public ControleRFPaneDados() {
		
		
		// The four-flag variant of the action pane is used only when the global exclusion setting
		// is on; otherwise two flags are passed.
		if(ObjetosGlobais.isVersaoExclusao()) {
			criarOpcaoPaneAcoes(Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE);
		} else {
			criarOpcaoPaneAcoes(Boolean.TRUE, Boolean.TRUE);
		}
		
		
		// Loads the table at once through acaoBotaoBuscar, which in this mode queries the
		// controller.
		carregarItens();
	}
	
	/**
	 * Constructor para ser usado quando se estiver cadastrando o controle dentro do cadastro do usuario
	 */
	public ControleRFPaneDados(UsuarioEntity usuario, boolean isEdicao, GridPane paneFormularioUsuario, int indiceGrid, Node botoesUsuario) {
		super(true, isEdicao);
		// Assigned before carregarItens below because the embedded search reads this user's
		// control list; the grid, row index and buttons are only needed later by the button
		// actions.
		this.usuario = usuario;
		
		
		if(ObjetosGlobais.isVersaoExclusao()) {
			// Differs from the standalone constructor in the third flag, which is FALSE here.
			criarOpcaoPaneAcoes(Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.TRUE);
		} else {
			criarOpcaoPaneAcoes(Boolean.TRUE, Boolean.TRUE, Boolean.FALSE);
		}
		
		carregarItens();
		
		this.indiceGrid = indiceGrid;
		this.paneFormularioUsuario = paneFormularioUsuario;
		this.botoesUsuario = botoesUsuario;
		
		// The user's buttons node must be non-null, since it is made visible directly.
		this.botoesUsuario.setVisible(true);
	
		
	}

	@Override
	protected void criarColunasTabelas() {
		
		// The first column depends on the mode: owner name in the standalone list, the hex code of
		// the control when embedded in a user form.
		if(!isAddUsuario) {
			// Each column is stored in coluna before its factory call because criarFactoryVeiculo
			// and criarFactoryCodigo configure whatever coluna holds at that moment.
			coluna = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_NOME_PROPRIETARIO"));
			criarFactoryVeiculo(4, ControleRFEntity.class);
			tabela.getColumns().add(coluna);
		} else {
			coluna = new TableColumn(StringsSistema.getString("PELRETRA_CODIGO"));
			criarFactoryCodigo();
			tabela.getColumns().add(coluna);
		}
		
		// Dados do Veiculo
		coluna = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_VEICULO_MARCA"));
		// The order of columns on screen follows the order of the add calls; the index passed to
		// criarFactoryVeiculo picks the value, not the position.
		criarFactoryVeiculo(1, ControleRFEntity.class);
		tabela.getColumns().add(coluna);
		
		coluna = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_VEICULO_MODELO"));
		criarFactoryVeiculo(2, ControleRFEntity.class);
		tabela.getColumns().add(coluna);
		
		coluna = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_VEICULO_PLACA"));
		criarFactoryVeiculo(3, ControleRFEntity.class);
		tabela.getColumns().add(coluna);
		
		coluna = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_VEICULO_COR"));
		criarFactoryVeiculo(0, ControleRFEntity.class);
		tabela.getColumns().add(coluna);
		
		// Status
		
		colunaStatus = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_BATERIA"));
		criarFactoryStatusBateria();
		tabela.getColumns().add(colunaStatus);
		
		
		colunaBotoes = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_ACOES"));
		colunaBotoes.setCellValueFactory(new PropertyValueFactory("acoes"));
		colunaBotoes.setSortable(Boolean.FALSE);
		
		criarFactoryBotoes();
		tabela.getColumns().add(colunaBotoes);
		
	}
	
	

	@Override
	protected String getTitulo() {
		return StringsSistema.getString("PELRETRA_CONTROLES");
	}

	@Override
	protected String getDescricao() {
		// The embedded mode gets its own description text and an empty breadcrumb, as it lives
		// inside the user form.
		return isAddUsuario ? StringsSistema.getString("PELRETRA_CONTROLES_USUARIO_DESCRICAO") : StringsSistema.getString("PELRETRA_CONTROLES_DESCRICAO");
	}

	@Override
	protected String getBreadCrumb() {
		return isAddUsuario ? "" : StringsSistema.getString("PELRETRA_CADASTROS") + " > " + StringsSistema.getString("PELRETRA_CONTROLES");
	}

	@Override
	protected void carregarItens() {
		// Every reload, including those after deletes, goes through the same search, so the mode
		// decides where rows come from.
		acaoBotaoBuscar();

	}

	@Override
	protected void acaoBotaoEditar(ControleRFEntity controle) {
		// indiceGrid serves both as a position in the grid's child list and as the row for the new
		// form, so the form lands in place only while those two agree.
		if(isAddUsuario) {
			paneFormularioUsuario.getChildren().remove(indiceGrid);
			paneFormularioUsuario.add(getPaneCadastro(controle), 0, indiceGrid);
		} else {
			// Standalone edit swaps the main content for a new form built around this control.
			ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(getPaneCadastro(controle));
		}

	}

	@Override
	protected void acaoBotaoApagar(ControleRFEntity controle) {
		if(isAddUsuario) {
			// Embedded delete asks for confirmation and then hands over to removeControle, which
			// touches only the user's list.
			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO, StringsSistema.getString("PELRETRA_MENSAGEM_CONFIRMACAO_PADRAO"), StringsSistema.getString("PELRETRA_MENSAGEM_REALIZAR_USUARIO")) {
				
				protected void acaoBotaoOk() {
					super.acaoBotaoOk();
					
					
					removeControle(controle);
					
		    	};
		    	
			}).mostrarDialog();
			
			
		} else {
		
			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO, StringsSistema.getString("PELRETRA_EXCLUIR_CONTROLE")) {
				
				protected void acaoBotaoOk() {
					super.acaoBotaoOk();
					
					// The wait dialog is registered before the thread starts and shown at the end
					// of acaoBotaoOk, after the task is already running.
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
					
					Task<Boolean> task = new Task<Boolean>() {
			            
			            @Override
			            protected Boolean call() throws Exception {
			            	
			        		// Runs off the JavaFX thread; the handlers below run back on the
			        		// JavaFX thread, so they can build dialogs and touch the table.
			        		return getController().apagar(controle);
			            }
			        };
			        
			        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
			        	
			        	@Override
			        	public void handle(WorkerStateEvent event) {
			        		// The controller's Boolean picks a success or error dialog; either way
			        		// the list is reloaded afterwards.
			        		if(task.getValue()) {
			        			
			        			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();;
			        		} else {
			        			
			        			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();;
			        		}
			        		
			        		carregarItens();
			        	}
			        });

			        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
			            public void handle(WorkerStateEvent event) {
			                // Cancel and failure print the task's exception trace and show the
			                // error dialog, without reloading the list.
			                event.getSource().getException().printStackTrace();
			                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();;
			            }
			        });

			        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
			            public void handle(WorkerStateEvent event) {
			                event.getSource().getException().printStackTrace();
			                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();;
			            }
			        });
			        new Thread(task).start();
			        
			        ObjetosGlobais.mostrarDialog();
				};
				
			}).mostrarDialog();;
		
		}
		
	}

	@Override
	protected void acaoBotaoBuscar() {
		if(isAddUsuario) {
			
			// Embedded search ignores the search text and shows only ATIVO controls of the user;
			// the record count label is not updated in this mode.
			itens = getControlesAtivos();
			tabela.setItems(FXCollections.observableArrayList(itens));
		} else {
			// txtBuscar is checked for null because the constructor loads items, and the search
			// field may not exist yet then; an empty filter lists everything.
			itens = getController().buscarControles(txtBuscar != null ? txtBuscar.getText().trim() : "");
			tabela.setItems(FXCollections.observableArrayList(itens));
			
			atualizarQuantidadeRegistros();
		}
		
	}
	
	
	
	private void removeControle(ControleRFEntity controle) {
		if(isAddUsuario) {
			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

			Task<Void> task = new Task<Void>() {

				@Override
				protected Void call() throws Exception {

					// The match rule depends on what the target has: with an id, the matching
					// entry is marked INATIVO and stays in the list; with only a code, the first
					// entry with an equal code is removed; with neither, only the very same object
					// is removed.
					for (ControleRFEntity cont : getUsuario().getControles()) {
						if (controle.getId() != null) {
							if (!controle.getId().equals(cont.getId())) {
								continue;
							}
							
							getUsuario().getControles().get(getUsuario().getControles().indexOf(cont)).setStatus(StatusSistema.INATIVO);
						} else if (controle.getCodigo() != null) {
							if (!controle.getCodigo().equals(cont.getCodigo())) {
								continue;
							}
							getUsuario().getControles().remove(getUsuario().getControles().indexOf(cont));
						} else {
							if (controle != cont) {
								continue;
							}
							getUsuario().getControles().remove(getUsuario().getControles().indexOf(cont));
						}
						// Stopping after the first match keeps the for-each from going on over a
						// list it has just changed, which would raise
						// ConcurrentModificationException.
						break;
					}
					return null;
				}
			};
			task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

				@Override
				public void handle(WorkerStateEvent event) {
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
					// The reload reads getControlesAtivos, so entries just marked INATIVO or
					// removed drop out of the table.
					carregarItens();
				}
			});

			task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
				public void handle(WorkerStateEvent event) {
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
				}
			});

			task.setOnFailed(new EventHandler<WorkerStateEvent>() {
				public void handle(WorkerStateEvent event) {
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
				}
			});
			new Thread(task).start();

			ObjetosGlobais.mostrarDialog();
		} else {
			
			
			// Outside the embedded mode this deletes through the controller like the standalone
			// branch of acaoBotaoApagar, but without asking for confirmation.
			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
			
			Task<Boolean> task = new Task<Boolean>() {
	            
	            @Override
	            protected Boolean call() throws Exception {
	            	
	        		return getController().apagar(controle);
	            }
	        };
	        
	        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
	        	
	        	@Override
	        	public void handle(WorkerStateEvent event) {
	        		if(task.getValue()) {
	        			
	        			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();;
	        		} else {
	        			
	        			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();;
	        		}
	        		
	        		carregarItens();
	        	}
	        });

	        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
	            public void handle(WorkerStateEvent event) {
	                
	                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();;
	            }
	        });

	        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
	            public void handle(WorkerStateEvent event) {
	                
	                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();;
	            }
	        });
	        new Thread(task).start();
	        
	        ObjetosGlobais.mostrarDialog();
		
		
		}
	}
	
	@Override
	protected void acaoBotaoCadastrar() {
		// The limit is checked against a search with an empty filter, so it counts every control
		// and not only the listed ones. With 4000 controls the error dialog is shown and no form
		// opens.
		if(getController().buscarControles("").size() >= ObjetosGlobais.LIMITE_CADASTRO_CONTROLES_RF) {
			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_LIMITE_RECURSO", StringsSistema.getString("PELRETRA_CONTROLES_MINUSCULO")))).mostrarDialog();
		} else {

			// Embedded create puts a blank form in the user's grid row; standalone create builds
			// the form directly, so the paneCadastro field is not updated.
			if (isAddUsuario) {
				paneFormularioUsuario.getChildren().remove(indiceGrid);
				paneFormularioUsuario.add(getPaneCadastro(new ControleRFEntity()), 0, indiceGrid);
			} else {
				ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new ControleRFPaneCadastro(new ControleRFEntity()));
			}
		}

		
	}
	
	@Override
	protected void atualizaTextoTabelaVazia() {
		if(isAddUsuario) {
			tabela.setPlaceholder(new Label(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA", StringsSistema.getString("PELRETRA_NENHUM"), StringsSistema.getString("PELRETRA_CONTROLE_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADO"))));
		} else {
			// Only the standalone text adds the hint to check the connection, since only that mode
			// loads from the controller.
			tabela.setPlaceholder(new Label(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA", StringsSistema.getString("PELRETRA_NENHUM"), StringsSistema.getString("PELRETRA_CONTROLE_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADO")) + ". " + StringsSistema.getString("PELRETRA_VERIFIQUE_CONEXAO")	));	
			
		}

	}
	
	@Override
	protected void criarPaneCabecalho() {
		paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(),Boolean.FALSE);
		// The header goes into the current form row and linhaFormulario then advances, so the next
		// component is placed below it.
		paneFormulario.add(paneCabecalho, 0, linhaFormulario++);

	}
	
	@Override
	protected void atualizarQuantidadeRegistros() {
		// Chooses among three messages by count: 0 gives the empty-table text, 1 the singular
		// form, and for example 3 gives PELRETRA_INFO_REGISTROS with "3" and the plural noun.
		if (itens.isEmpty())
			infoRegistro.setText(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA", StringsSistema.getString("PELRETRA_NENHUM"), StringsSistema.getString("PELRETRA_CONTROLE_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADO")));
		else if (itens.size() == 1) {
			infoRegistro.setText(StringsSistema.getString("PELRETRA_INFO_REGISTRO", String.valueOf(itens.size()), StringsSistema.getString("PELRETRA_CONTROLE_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADO")));
		} else {
			infoRegistro.setText(StringsSistema.getString("PELRETRA_INFO_REGISTROS", String.valueOf(itens.size()), StringsSistema.getString("PELRETRA_CONTROLES_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADOS")));
		}
	}
	
	
	
	/**
	 * Criar factory para os botões de ações da grid
	 */
	private void criarFactoryBotoes() {
		Callback<TableColumn<ControleRFEntity, Void>, TableCell<ControleRFEntity, Void>> botoesFactory = new Callback<TableColumn<ControleRFEntity, Void>, TableCell<ControleRFEntity, Void>>() {
			@Override
			public TableCell<ControleRFEntity, Void> call(final TableColumn<ControleRFEntity, Void> param) {
				// Each cell owns one pair of buttons, created once and reused; updateItem sets
				// their tooltips and handlers again each time the cell shows a row.
				final TableCell<ControleRFEntity, Void> celula = new TableCell<ControleRFEntity, Void>() {

					
					private final Button botaoEditar = ComponentesFactory.criarBotaoComIcone(ComponentesFactory.ImagemIcone.IMAGEM_EDITAR);
					private final Button botaoExcluir = ComponentesFactory.criarBotaoComIcone(ComponentesFactory.ImagemIcone.IMAGEM_EXCLUIR);

					@Override
					public void updateItem(Void item, boolean empty) {
						super.updateItem(item, empty);
						if (empty) {
							setGraphic(null);
						} else {
							botaoEditar.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_BTN_EDITAR_TOOLTIP")));
							botaoEditar.setOnMouseClicked(new EventHandler<MouseEvent>() {
								@Override
								public void handle(MouseEvent event) {
									
									// Both global cancel flags are cleared before the action
									// starts; the connection flag is only touched when a
									// connection exists and is connected.
									if(ObjetosGlobais.isCancelarOperacao()) {
										ObjetosGlobais.setCancelarOperacao(false);
									}
									
									if(ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().isComandoCancelado()) {
										ObjetosGlobais.getConexao().setComandoCancelado(false);
									}
									
									// The row is read through getIndex at click time rather than
									// captured, so a reused cell always acts on the row it
									// currently shows.
									acaoBotaoEditar(getTableView().getItems().get(getIndex()));

								}
							});

							
							botaoExcluir.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_BTN_EXCLUIR_TOOLTIP")));
							botaoExcluir.setOnMouseClicked(new EventHandler<MouseEvent>() {
								@Override
								public void handle(MouseEvent event) {
									
									if(ObjetosGlobais.isCancelarOperacao()) {
										ObjetosGlobais.setCancelarOperacao(false);
									}
									if(ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().isComandoCancelado()) {
										ObjetosGlobais.getConexao().setComandoCancelado(false);
									}
									
									acaoBotaoApagar(getTableView().getItems().get(getIndex()));

								}
							});
							
							
							// Delete is enabled only when connected to a connection whose
							// condominium has an id; edit is never disabled here.
							if (ObjetosGlobais.isConectado() && ObjetosGlobais.getConexao().getCondominio() != null && ObjetosGlobais.getConexao().getCondominio().getId() != null) {
								botaoExcluir.setDisable(Boolean.FALSE);
							} else {
								botaoExcluir.setDisable(Boolean.TRUE);
							}
							
							
							
							HBox pane = ComponentesFactory.criarPaneHorizontal(1, botaoEditar, botaoExcluir);
							setGraphic(pane);
						}
					}
				};
				return celula;
			}
		};
		colunaBotoes.setCellFactory(botoesFactory);
		
	}
	
	private ControleRFPaneCadastro getPaneCadastro() {
		return paneCadastro;
	}
	
	/**
	 * Builds a new form on every call; the embedded variant gets the user, the grid, the row index
	 * and the user's buttons along with the control.
	 */
	private ControleRFPaneCadastro getPaneCadastro(ControleRFEntity controle) {
		
		if(isAddUsuario) {
			paneCadastro = new ControleRFPaneCadastro(controle, isAddUsuario, getUsuario(), paneFormularioUsuario, indiceGrid, botoesUsuario);
		} else {
			paneCadastro = new ControleRFPaneCadastro(controle);	
		}
		
		return paneCadastro;
	}

	private UsuarioEntity getUsuario() {
		return usuario;
	}
	
	/**
	 * Public entry point for reloading the table with the current mode's rows.
	 */
	public void atualizaLista() {
		carregarItens();
	}
	
	
	/**
	 * Retorna todos os controles de um usuário
	 */
	public List<ControleRFEntity> getControles() {
		
		// With no user there is no list to give, so null is returned.
		if(usuario == null) {
			return null;
		}
		
		// Both a null and an empty list are replaced by a fresh ArrayList, so a caller holding the
		// old empty list will not see entries added to the new one.
		if(usuario.getControles() == null || usuario.getControles().isEmpty()) {
			usuario.setControles(new ArrayList<>());
		}
		
		return usuario.getControles();
	}
	
	
	/**
	 * Retorna todos os controles de um usuário que estão ativos
	 */
	public List<ControleRFEntity> getControlesAtivos() {
		
		// A new list is built, so changes to it do not reach the user's list; only ATIVO entries
		// are copied, so controls flagged INATIVO by removeControle disappear from view.
		List<ControleRFEntity> retorno = new ArrayList<>();
		
		// Requires a user with a non-null control list; it is called by the embedded search.
		for (ControleRFEntity controle : usuario.getControles()) {
			
			if(controle.getStatus() == StatusSistema.ATIVO) {
				retorno.add(controle);
			}
			
		}
		
		return retorno;
	}
	
	@Override
	protected ControleRFController getController() {
		if (controleController == null)
			controleController = new ControleRFController();
		return controleController;
	}
	
	public void criarFactoryStatusBateria() {
		Callback<TableColumn<ControleRFEntity, String>, TableCell<ControleRFEntity, String>> stringFactory = new Callback<TableColumn<ControleRFEntity, String>, TableCell<ControleRFEntity, String>>() {
			@Override
			public TableCell<ControleRFEntity, String> call(final TableColumn<ControleRFEntity, String> param) {
				final TableCell<ControleRFEntity, String> celula = new TableCell<ControleRFEntity, String>() {

					private Label lblStatus;

					@Override
					public void updateItem(String item, boolean empty) {
						super.updateItem(item, empty);
						if (empty) {
							lblStatus = null;
							setGraphic(lblStatus);
						} else {
							
							// The label comes from the row's entity through getIndex, not from the
							// cell value, and a new label is created on each update.
							if(getTableView().getItems().get(getIndex()).isBateriaBaixa()) {
								lblStatus = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_STATUS_BATERIA_BAIXA"));
							} else {
								lblStatus = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_STATUS_BATERIA_NORMAL"));
							}
							
							setGraphic(lblStatus);
						}
					}
				};
				return celula;
			}
		};
		colunaStatus.setCellFactory(stringFactory);
		
	}
	
	private void criarFactoryCodigo() {
		Callback<TableColumn<ControleRFEntity, String>, TableCell<ControleRFEntity, String>> stringFactory = new Callback<TableColumn<ControleRFEntity, String>, TableCell<ControleRFEntity, String>>() {
			@Override
			public TableCell<ControleRFEntity, String> call(final TableColumn<ControleRFEntity, String> param) {
				final TableCell<ControleRFEntity, String> celula = new TableCell<ControleRFEntity, String>() {

					private Label lblCelula;

					@Override
					public void updateItem(String item, boolean empty) {
						super.updateItem(item, empty);
						if (empty) {
							lblCelula = ComponentesFactory.criarCampoLabel("");
							setGraphic(lblCelula);
						} else {
							
							// The code is shown as lowercase hex without padding: 255 gives
							// "0xff", and a negative int value such as -1 gives "0xffffffff". A
							// null code shows an empty label.
							if(getTableView().getItems().get(getIndex()).getCodigo() != null) {
								lblCelula = ComponentesFactory.criarCampoLabel("0x" + Integer.toHexString(getTableView().getItems().get(getIndex()).getCodigo().intValue()));
								setGraphic(lblCelula);
							} else {
								lblCelula = ComponentesFactory.criarCampoLabel("");
							}
							
							
							
							setGraphic(lblCelula);
						}
					}
				};
				return celula;
			}
		};
		coluna.setCellFactory(stringFactory);
		
	}
	
	@Override
	protected void acaoBotaoExcluir() {
		// Confirmation reuses the single-control delete text, and on OK every control is deleted
		// through acaoBotaoExcluirTodos.
		ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO, StringsSistema.getString("PELRETRA_EXCLUIR_CONTROLE")) {
			
			
			protected void acaoBotaoOk() {
				super.acaoBotaoOk();
				
				acaoBotaoExcluirTodos();
			};
			
		}).mostrarDialog();;
	}
	
	@Override
	protected void acaoBotaoExcluirTodos() {

		
		ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
		
		Task<Boolean> task = new Task<Boolean>() {
            
            @Override
            protected Boolean call() throws Exception {
            	
        		// apagarTodos runs off the JavaFX thread; its Boolean picks the success or error
        		// dialog, and the list is reloaded afterwards in both cases.
        		return getController().apagarTodos();
            }
        };
        
        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
        	
        	@Override
        	public void handle(WorkerStateEvent event) {
        		if(task.getValue()) {
        			
        			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();;
        		} else {
        			
        			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();;
        		}
        		
        		carregarItens();
        	}
        });

        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            public void handle(WorkerStateEvent event) {
                
                // Unlike the delete in acaoBotaoApagar, cancel and failure here show the error
                // dialog without printing the exception.
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();;
            }
        });

        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            public void handle(WorkerStateEvent event) {
                
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();;
            }
        });
        new Thread(task).start();
        
        // Shows the wait dialog registered at the start of the method, after the task is already
        // running.
        ObjetosGlobais.mostrarDialog();
		
	}
	
}
