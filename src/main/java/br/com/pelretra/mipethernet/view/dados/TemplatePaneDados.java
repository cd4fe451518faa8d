/*
 * Shows biometric templates in a table and drives their search, creation, editing and deletion in
 * one of two modes picked by the constructor. In standalone mode, items come from
 * TemplateController searches, and the edit or new pane replaces the main content view. In the
 * embedded mode used inside a user form, items are the user's active biometrias, and the edit or
 * new pane replaces the grid child at indiceGrid. The base class's isAddUsuario flag selects the
 * branch taken. Controller deletions run on a background Task behind a wait dialog, then show a
 * result dialog and reload through carregarItens.
 */
package br.com.pelretra.mipethernet.view.dados;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.TemplateController;
import br.com.pelretra.mipethernet.entity.model.TemplateEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneDados;
import br.com.pelretra.mipethernet.view.cadastros.TemplatePaneCadastro;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.GridPane;
import javafx.util.Callback;

public class TemplatePaneDados extends BasePaneDados<TemplateEntity> {
	
	/**
	 * Created lazily by getController and reused for all later calls.
	 */
	private TemplateController templateController;
	/**
	 * Set only by the embedded constructor; its biometrias list is both the table's source and
	 * what removeTemplate changes, and it stays null in standalone mode.
	 */
	private UsuarioEntity usuario;
	private TemplatePaneCadastro paneCadastro;
	/**
	 * paneFormularioUsuario and indiceGrid locate this pane in the user form: edit and new remove
	 * the child at list position indiceGrid and add the cadastro pane at column 0, row indiceGrid,
	 * which assumes both positions refer to the same node.
	 */
	private GridPane paneFormularioUsuario;
	private int indiceGrid;
	private Node botoesUsuario;
	private int numeroTemplate = 0;

	/**
	 * Standalone mode; carregarItens runs inside the constructor, so if txtBuscar does not exist
	 * yet the first search uses the empty string.
	 */
	public TemplatePaneDados() {
		super();
        if(ObjetosGlobais.isVersaoExclusao()) {
		    criarOpcaoPaneAcoes(true, true, true, true);
        } else {
            criarOpcaoPaneAcoes(true, true);
        }
		carregarItens();
	}

	public TemplatePaneDados(UsuarioEntity usuario, boolean isEdicao, GridPane paneFormularioUsuario, int indiceGrid, Node botoesUsuario) {
		super(true, isEdicao);
		// usuario must be assigned before carregarItens, because the embedded search reads its
		// biometrias; the grid fields below are only needed later by edit and new.
		this.usuario = usuario;
		if(ObjetosGlobais.isVersaoExclusao()) {
		    criarOpcaoPaneAcoes(true, true, false, true);
		} else {
            criarOpcaoPaneAcoes(true, true, false);
        }
		carregarItens();

		this.indiceGrid = indiceGrid;
		this.paneFormularioUsuario = paneFormularioUsuario;
		this.botoesUsuario = botoesUsuario;
        // botoesUsuario must not be null, since it is made visible here unconditionally.
        this.botoesUsuario.setVisible(true);
	}

	@Override
	protected void criarColunasTabelas() {
		// coluna is one shared field, and each criarFactory call configures whatever coluna holds
		// at that moment, so every assignment below must come right before its factory call;
		// embedded mode swaps the owner-name column for a row-number column.
		if(!isAddUsuario) {
			coluna = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_NOME_PROPRIETARIO"));
			criarFactoryVeiculo(4, TemplateEntity.class);
			tabela.getColumns().add(coluna);
		} else {
			colunaStatus = new TableColumn("#");
			colunaStatus.setCellFactory(criarFactoryNumero());
			tabela.getColumns().add(colunaStatus);
		}

		coluna = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_TIPO_TEMPLATE"));
		criarFactoryTipo();
		tabela.getColumns().add(coluna);

		coluna = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_VEICULO_MARCA"));
		criarFactoryVeiculo(1, TemplateEntity.class);
		tabela.getColumns().add(coluna);

		coluna = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_VEICULO_MODELO"));
		criarFactoryVeiculo(2, TemplateEntity.class);
		tabela.getColumns().add(coluna);

		coluna = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_VEICULO_PLACA"));
		criarFactoryVeiculo(3, TemplateEntity.class);
		tabela.getColumns().add(coluna);

		coluna = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_VEICULO_COR"));
		criarFactoryVeiculo(0, TemplateEntity.class);
		tabela.getColumns().add(coluna);

		colunaBotoes = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_ACOES"));
		// The column's value type is Void; CelulaBotoes draws its buttons from the row index
		// rather than from any "acoes" value.
		colunaBotoes.setCellValueFactory(new PropertyValueFactory("acoes"));
		colunaBotoes.setSortable(false);
		criarFactoryBotoes();
		tabela.getColumns().add(colunaBotoes);
	}

	@Override
	protected String getTitulo() {
		return StringsSistema.getString("PELRETRA_TEMPLATES");
	}

	@Override
	protected String getDescricao() {
		// Embedded mode uses a user-specific description and, below, an empty breadcrumb.
		return isAddUsuario ? StringsSistema.getString("PELRETRA_TEMPLATES_USUARIO_DESCRICAO") : StringsSistema.getString("PELRETRA_TEMPLATES_DESCRICAO");
	}

	@Override
	protected String getBreadCrumb() {
		return isAddUsuario ? "" : StringsSistema.getString("PELRETRA_CADASTROS") + " > " + StringsSistema.getString("PELRETRA_TEMPLATES");
	}

	@Override
	protected void carregarItens() {
		// Every reload, including those after a deletion, reruns acaoBotaoBuscar, so the
		// standalone table keeps the current search text.
		acaoBotaoBuscar();
	}

	@Override
	protected void acaoBotaoEditar(TemplateEntity template) {
		if(isAddUsuario) {
			paneFormularioUsuario.getChildren().remove(indiceGrid);
			paneFormularioUsuario.add(getPaneCadastro(template), 0, indiceGrid);
		} else {
			ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(getPaneCadastro(template));
		}
	}

	@Override
	protected void acaoBotaoApagar(TemplateEntity template) {

		if(isAddUsuario) {
			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO, StringsSistema.getString("PELRETRA_MENSAGEM_CONFIRMACAO_PADRAO"), StringsSistema.getString("PELRETRA_MENSAGEM_REALIZAR_USUARIO")) {
				@Override
				protected void acaoBotaoOk() {
					super.acaoBotaoOk();
					removeTemplate(template);
				}
			}).mostrarDialog();
		} else {

			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO, StringsSistema.getString("PELRETRA_EXCLUIR_TEMPLATE")) {
				@Override
				protected void acaoBotaoOk() {
					super.acaoBotaoOk();

					// The wait dialog is only registered here; ObjetosGlobais.mostrarDialog shows
					// it after the thread starts, and the handlers below replace it with the
					// result dialog.
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE, StringsSistema.getString("PELRETRA_AGUARDE_EXCLUSAO")));

					Task<Boolean> task = new Task<Boolean>() {
						@Override
						protected Boolean call() throws Exception {
							return getController().apagar(template);
						}
					};

					task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
						@Override
						public void handle(WorkerStateEvent event) {
							// A true result gives the success dialog, anything else the error
							// dialog; the table is reloaded either way so it matches the stored
							// data.
							if(task.getValue()) {
								ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
							} else {
								ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
							}

							carregarItens();
						}
					});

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

					// Task event handlers run on the JavaFX application thread, so they may touch
					// dialogs and the table; only call() runs on this new thread.
					new Thread(task).start();
					ObjetosGlobais.mostrarDialog();
				}
			}).mostrarDialog();
		}
	}

	/**
	 * Matches the template against usuario's biometrias: one with an id is kept and marked
	 * INATIVO, so it drops out of getTemplatesAtivas but stays in the list; one without an id is
	 * removed, matched by identity when codigoTemplate is null and by codigoTemplate otherwise.
	 * Example: with A (id set), B (no id, no code) and C (no id, code set), deleting B removes it,
	 * while deleting A leaves three entries and the table shows B and C.
	 */
	private void removeTemplate(TemplateEntity template) {
		if(isAddUsuario) {
			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE, StringsSistema.getString("PELRETRA_AGUARDE_EXCLUSAO")));

			Task<Void> task = new Task<Void>() {
				@Override
				protected Void call() throws Exception {
					for(TemplateEntity temp : usuario.getBiometrias()) {
						if(template.getId() != null) {
							if(template.getId() == temp.getId()) {
								usuario.getBiometrias().get(usuario.getBiometrias().indexOf(temp)).setStatus(StatusSistema.INATIVO);
								break;
							}
						} else {
                            if(template.getCodigoTemplate() == null) {
                                if(temp == template) {
								    usuario.getBiometrias().remove(usuario.getBiometrias().indexOf(temp));
								    // The break right after each removal ends the for-each;
								    // continuing after a remove would make the iterator throw
								    // ConcurrentModificationException.
								    break;
                                }
                                continue;
                            }

							if(template.getCodigoTemplate() == temp.getCodigoTemplate()) {
								usuario.getBiometrias().remove(usuario.getBiometrias().indexOf(temp));
								break;
							}
						}
					}
					return null;
				}
			};

			task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
				@Override
				public void handle(WorkerStateEvent event) {
					// call() returns null whether or not anything matched, so an unmatched
					// template still ends here with the success dialog; the reload then shows the
					// remaining active templates.
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
					carregarItens();
				}
			});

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
		} else {

			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_AGUARDE_EXCLUSAO")));

			// Same controller deletion and result handling as the standalone path of
			// acaoBotaoApagar.
			Task<Boolean> task = new Task<Boolean>() {
				@Override
				protected Boolean call() throws Exception {
					return getController().apagar(template);
				}
			};
			task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
				@Override
				public void handle(WorkerStateEvent event) {
					if(task.getValue()) {
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
					} else {
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
					}

					carregarItens();
				}
			});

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
	protected void acaoBotaoBuscar() {

        // Embedded mode filters the user's list to ATIVO entries and leaves the record count
        // untouched; standalone mode searches by the trimmed search text, or by "" when txtBuscar
        // is null.
        if(isAddUsuario) {
            itens = getTemplatesAtivas();
            // The table gets a new observable copy, so later changes to itens or to the user's
            // list appear only after the next search.
            tabela.setItems(FXCollections.observableArrayList(itens));
        } else {
            itens = getController().buscarTemplates(txtBuscar != null ? txtBuscar.getText().trim() : "");
            tabela.setItems(FXCollections.observableArrayList(itens));
            atualizarQuantidadeRegistros();
        }
	}

	@Override
	protected void acaoBotaoCadastrar() {
	    // The 4,000 limit is checked against an unfiltered search in standalone mode and against
	    // itens, the active templates, in embedded mode.
	    if((isAddUsuario ? itens : getController().buscarTemplates("")).size() >= ObjetosGlobais.LIMITE_CADASTRO_TEMPLATES) {
            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_LIMITE_RECURSO", StringsSistema.getString("PELRETRA_TEMPLATES_MINUSCULO")))).mostrarDialog();
        } else if(isAddUsuario) {
			paneFormularioUsuario.getChildren().remove(indiceGrid);
			paneFormularioUsuario.add(getPaneCadastro(new TemplateEntity()), 0, indiceGrid);
		} else {
			ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(getPaneCadastro(new TemplateEntity()));
		}
	}

	@Override
	protected void atualizaTextoTabelaVazia() {
		if(isAddUsuario) {
			tabela.setPlaceholder(new Label(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA", StringsSistema.getString("PELRETRA_NENHUMA"), StringsSistema.getString("PELRETRA_TEMPLATE_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADA"))));
		} else {
			// Standalone mode appends a hint to check the connection to the empty-table text.
			tabela.setPlaceholder(new Label(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA", StringsSistema.getString("PELRETRA_NENHUMA"), StringsSistema.getString("PELRETRA_TEMPLATE_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADA")) + ". " + StringsSistema.getString("PELRETRA_VERIFIQUE_CONEXAO")));
		}
	}

	@Override
	protected void criarPaneCabecalho() {
		paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), false);
		// linhaFormulario++ places the header in the next free form row and advances the counter
		// for the rows added after it.
		paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
	}

	@Override
	protected void atualizarQuantidadeRegistros() {
		// Picks the message by count: 0 uses the none-found text, 1 the singular form, and any
		// other count the plural; for example, 3 items give PELRETRA_INFO_REGISTROS with "3".
		if(itens.isEmpty()) {
			infoRegistro.setText(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA", StringsSistema.getString("PELRETRA_NENHUMA"), StringsSistema.getString("PELRETRA_TEMPLATE_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADA")));
		} else if(itens.size() == 1) {
			infoRegistro.setText(StringsSistema.getString("PELRETRA_INFO_REGISTRO", String.valueOf(itens.size()), StringsSistema.getString("PELRETRA_TEMPLATE_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADA")));
		} else {
			infoRegistro.setText(StringsSistema.getString("PELRETRA_INFO_REGISTROS", String.valueOf(itens.size()), StringsSistema.getString("PELRETRA_TEMPLATES_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADAS")));
		}
	}

	private void criarFactoryBotoes() {
		// Override da função de atualização do item para exibir os botões
		Callback<TableColumn<TemplateEntity, Void>, TableCell<TemplateEntity, Void>> botoesFactory = new CelulaBotoesFactory(this);
		// The factory hands this pane to every CelulaBotoes, so button clicks land in
		// acaoBotaoEditar and acaoBotaoApagar here.
		colunaBotoes.setCellFactory(botoesFactory);
	}

	/**
	 * Configures the current coluna, so it must run just after the type column is assigned.
	 */
	private void criarFactoryTipo() {
		Callback<TableColumn<TemplateEntity, String>, TableCell<TemplateEntity, String>> stringFactory = new Callback<TableColumn<TemplateEntity, String>, TableCell<TemplateEntity, String>>() {
			@Override
			public TableCell<TemplateEntity, String> call(TableColumn<TemplateEntity, String> param) {
				TableCell<TemplateEntity, String> celula = new TableCell<TemplateEntity, String>() {
					private Label lblTipo;

					@Override
					public void updateItem(String item, boolean empty) {
						super.updateItem(item, empty);
						if(empty) {
							setGraphic(null);

						} else {
							TemplateEntity dados = getTableView().getItems().get(getIndex());
							// The column has no value factory, so the entity is read by row index.
							// The label key is "PELRETRA_" plus tipoTemplate's toString, so
							// tipoTemplate must be non-null and every type needs a matching string
							// key.
							lblTipo = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_" + dados.getTipoTemplate().toString()));
							setGraphic(lblTipo);
						}
					}
				};
				return celula;
			}
		};
		coluna.setCellFactory(stringFactory);
	}

	private TemplatePaneCadastro getPaneCadastro() {
		return paneCadastro;
	}

	/**
	 * Public way to reload the table through carregarItens.
	 */
	public void atualizaLista() {
		carregarItens();
	}

	private TemplatePaneCadastro getPaneCadastro(TemplateEntity template) {
		// Embedded mode passes the user and the grid position so the cadastro pane works inside
		// the same form cell; each call replaces paneCadastro.
		if(isAddUsuario) {
			paneCadastro = new TemplatePaneCadastro(template, isAddUsuario, getUsuario(), paneFormularioUsuario, indiceGrid, botoesUsuario);
		} else {
			paneCadastro = new TemplatePaneCadastro(template);
		}
		return paneCadastro;
	}

	private UsuarioEntity getUsuario() {
		return usuario;
	}

	public List<TemplateEntity> getTemplates() {
		// Returns the user's live list, creating an empty one on first use, or null in standalone
		// mode, where usuario is null.
		if(usuario == null)
			return null;

		if(usuario.getBiometrias() == null)
			usuario.setBiometrias(new ArrayList<TemplateEntity>());

		return usuario.getBiometrias();
	}

	public List<TemplateEntity> getTemplatesAtivas() {
		// Requires usuario and its biometrias to be non-null; only ATIVO entries are copied into a
		// new list, so templates marked INATIVO by removeTemplate are hidden.
		List<TemplateEntity> retorno = new ArrayList<>();

		for(TemplateEntity template : usuario.getBiometrias()) {
			if(template.getStatus() == StatusSistema.ATIVO)
				retorno.add(template);
		}

		return retorno;
	}

	@Override
	protected TemplateController getController() {
		if(templateController == null)
			templateController = new TemplateController();
		return templateController;
	}

	/**
	 * Row numbers come from the TableRow's index rather than from any item value, so they are
	 * 1-based positions in the displayed order: the third row, index 2, shows "3". An empty row
	 * still gets an empty label, and each cell is centred.
	 */
	private Callback<TableColumn<TemplateEntity, String>, TableCell<TemplateEntity, String>> criarFactoryNumero() {
		Callback<TableColumn<TemplateEntity, String>, TableCell<TemplateEntity, String>> stringFactory = new Callback<TableColumn<TemplateEntity, String>, TableCell<TemplateEntity, String>>() {
			@Override
			public TableCell<TemplateEntity, String> call(TableColumn<TemplateEntity, String> param) {
				TableCell<TemplateEntity, String> celula = new TableCell<TemplateEntity, String>() {
					private Label lblCelula;

					@Override
					public void updateItem(String item, boolean empty) {
						super.updateItem(item, empty);
						if(empty) {
							lblCelula = ComponentesFactory.criarCampoLabel("");
						} else {
							int linha = 0;

							if(getTableRow() != null)
								linha = getTableRow().getIndex();

							lblCelula = ComponentesFactory.criarCampoLabel("" + (linha + 1));
						}

						setGraphic(lblCelula);
					}
				};
				celula.setStyle("-fx-alignment: CENTER;");
				return celula;
			}
		};
		return stringFactory;
	}

    @Override
    protected void acaoBotaoExcluir() {
        // Uses the same confirmation text as a single deletion; OK hands over to
        // acaoBotaoExcluirTodos.
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO, StringsSistema.getString("PELRETRA_EXCLUIR_TEMPLATE")) {
            @Override
            protected void acaoBotaoOk() {
				super.acaoBotaoOk();
				acaoBotaoExcluirTodos();
            }
        }).mostrarDialog();
    }

    @Override
    protected void acaoBotaoExcluirTodos() {
	    // Deletes every template through the controller behind a wait dialog; the table is
	    // reloaded only when the task succeeds, not when it fails or is cancelled.
	    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

		Task<Boolean> task = new Task<Boolean>() {
			@Override
			protected Boolean call() throws Exception {
				return getController().apagarTodos();
			}
		};
		task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				if(task.getValue()) {
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
				} else {
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
				}

				carregarItens();
			}
		});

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
