/*
 * Shows the users held in ObjetosGlobais.getListaUsuarios() in a table with name, apartment and
 * block columns and per-row edit and delete buttons, and offers batch actions over that list.
 * Every remote action follows one pattern. A waiting ModalDialog is stored as the global modal, a
 * JavaFX Task calls a UsuarioController method on a new thread, and the global dialog is then
 * shown. The Task's handlers then show a success or error dialog on the FX thread. A completed
 * task ends in carregarItens, which rebuilds the table from the global list, while a cancelled or
 * failed task only shows the error dialog. Several actions set the global list to null on success
 * before that reload.
 */
package br.com.pelretra.mipethernet.view.dados;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.UsuarioController;
import br.com.pelretra.mipethernet.controller.configuracoes.ConfiguracaoController;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.sdk.model.Rotulo;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneDados;
import br.com.pelretra.mipethernet.view.cadastros.UsuarioPaneCadastroEmLote;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.util.Map;

import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

public class UsuarioPaneDadosEmLote extends BasePaneDados<UsuarioEntity> {

	private UsuarioController usuarioController;
	/**
	 * Loaded from the configuration on the first criarColunasTabelas call and kept for the pane's
	 * lifetime; its APARTAMENTO entry supplies the apartment column header.
	 */
	private Map<Rotulo.RotuloOpcao, Rotulo> labelsAtuais;

	private ConfiguracaoController configuracaoController;
	private long quantidadeRegistros = 0;
	/**
	 * Chooses between the resident and visitor confirmation texts and is passed to apagarTodos;
	 * nothing in this class assigns it, so it stays true unless other code changes it.
	 */
	boolean isMorador = true;

	/**
	 * Uses the four-argument criarOpcaoPaneAcoes variant when ObjetosGlobais.isVersaoExclusao() is
	 * true and the two-argument one otherwise. It then loads the table, binds the inherited batch
	 * buttons to the private actions below and sets the empty-table text.
	 */
	public UsuarioPaneDadosEmLote() {
		if (ObjetosGlobais.isVersaoExclusao()) {
			criarOpcaoPaneAcoes(false, false, false, true);
		} else {
			criarOpcaoPaneAcoes(false, false);
		}
		// carregarItens runs acaoBotaoBuscar, which fills tabela from the global user list, so the
		// table has its rows before any button handler can fire.
		carregarItens();

		btnEnvioEmLote.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event event) {
				acaoBotaoEnviarEmLote();
			}
		});

		btnExcluirLote.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event event) {
				acaoBotaoExcluirLote();
			}
		});

		btnAtualizarBase.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event event) {
				acaoBotaoAtualizarBase();
			}
		});

		atualizaTextoTabelaVazia();
	}

	@Override
	protected String getTitulo() {
		// The changed layout names the records residents instead of users; getDescricao and
		// getBreadCrumb make the same choice so the whole header stays consistent.
		if(ObjetosGlobais.isVersaoLayoutAlterado()) {
			return StringsSistema.getString("PELRETRA_MORADORES");
		} else {
			return StringsSistema.getString("PELRETRA_USUARIOS");
		}
	}

	@Override
	protected String getDescricao() {
		if(ObjetosGlobais.isVersaoLayoutAlterado()) {
			return StringsSistema.getString("PELRETRA_MORADORES_DESCRICAO");
		} else {
			return StringsSistema.getString("PELRETRA_USUARIOS_DESCRICAO");
		}
	}

	@Override
	protected String getBreadCrumb() {
		if(ObjetosGlobais.isVersaoLayoutAlterado()) {
			return StringsSistema.getString("PELRETRA_CADASTROS") + " > " + StringsSistema.getString("PELRETRA_MORADORES");
		} else {
			return StringsSistema.getString("PELRETRA_CADASTROS") + " > " + StringsSistema.getString("PELRETRA_USUARIOS");
		}
	}

	@Override
	protected void carregarItens() {
		acaoBotaoBuscar();
	}

	@Override
	protected void criarColunasTabelas() {
		// Clearing first lets this method run again without duplicating columns; the inherited
		// coluna field is reused for each data column and each instance is added before it is
		// replaced.
		tabela.getColumns().clear();

		coluna = new TableColumn<>(StringsSistema.getString("PELRETRA_NOME"));
		// PropertyValueFactory resolves "nome" on each UsuarioEntity through a nomeProperty()
		// method or a getNome() getter; the same lookup applies to apartamento and bloco below.
		coluna.setCellValueFactory(new PropertyValueFactory<>("nome"));
		tabela.getColumns().add(coluna);

		// Loaded lazily and cached, so later rebuilds of the columns reuse the same labels instead
		// of reading the configuration again.
		if (labelsAtuais == null) {
			labelsAtuais = getConfiguracaoController().carregarConfiguracaoLabels();
		}

		// The header is formatted with the configured apartment label, so the map must hold an
		// APARTAMENTO entry; without it get returns null and the getRotulo call throws.
		coluna = new TableColumn<>(StringsSistema.getString("PELRETRA_APARTAMENTO_ROTULO", labelsAtuais.get(Rotulo.RotuloOpcao.APARTAMENTO).getRotulo()));
		coluna.setCellValueFactory(new PropertyValueFactory<>("apartamento"));
		tabela.getColumns().add(coluna);

		coluna = new TableColumn<>(StringsSistema.getString("PELRETRA_BLOCO"));
		coluna.setCellValueFactory(new PropertyValueFactory<>("bloco"));
		tabela.getColumns().add(coluna);

		colunaBotoes = new TableColumn<>(StringsSistema.getString("PELRETRA_DADOS_ACOES"));
		colunaBotoes.setCellValueFactory(new PropertyValueFactory<>("acoes"));
		// The cells of this column hold buttons rather than data, so sorting on it is turned off.
		colunaBotoes.setSortable(false);

		// The cell factory is set on colunaBotoes before the column joins the table, so every row
		// shows the edit and delete buttons.
		criarFactoryBotoes();
		tabela.getColumns().add(colunaBotoes);
	}

	@Override
	protected void acaoBotaoEditar(UsuarioEntity usuario) {
		// Opens the batch registration form in the main view, preloaded with the chosen user.
		ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new UsuarioPaneCadastroEmLote(usuario));
	}

	@Override
	protected void acaoBotaoApagar(final UsuarioEntity usuario) {
		// The waiting dialog is registered before the Task exists so that
		// ObjetosGlobais.mostrarDialog at the end shows it while the deletion runs.
		ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

		final Task<Boolean> task = new Task<Boolean>() {

			@Override
			protected Boolean call() throws Exception {
				// Runs off the FX thread; the Boolean returned here is what task.getValue() yields
				// in the success handler.
				return getController().apagarUsuarioEmLote(usuario);
			}
		};

		task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

			@Override
			public void handle(WorkerStateEvent event) {
				// True shows the success dialog and false the error dialog; both reload the table,
				// and unlike the batch actions the global list is not set to null here.
				if (task.getValue()) {
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
				} else {
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
				}
				carregarItens();
			}
		});

		// Cancelled and failed tasks show only the error dialog and skip carregarItens, so the
		// table keeps its previous rows.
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

		// The Task runs on a plain new thread, and its state handlers are delivered back on the FX
		// application thread, where the dialogs and table may be touched.
		Thread thread = new Thread(task);
		thread.start();
		// Called right after start, so the task may already be running when the waiting dialog
		// appears.
		ObjetosGlobais.mostrarDialog();
	}

	@Override
	protected void acaoBotaoBuscar() {
		// itens keeps the list reference from ObjetosGlobais, while the table receives a new
		// observable copy, so changes to the table's items do not alter itens.
		itens = ObjetosGlobais.getListaUsuarios();

		tabela.setItems(FXCollections.observableArrayList(itens));
		atualizarQuantidadeRegistros();
	}

	@Override
	protected void acaoBotaoCadastrar() {
		// The limit check counts itens, the list last read by acaoBotaoBuscar. At or above
		// ObjetosGlobais.LIMITE_CADASTRO_USUARIOS_EM_LOTE an error dialog names the resource, and
		// with one entry fewer the empty form opens.
		if (itens.size() >= ObjetosGlobais.LIMITE_CADASTRO_USUARIOS_EM_LOTE) {
			ObjetosGlobais
					.setModalDialog(
							new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
									StringsSistema.getString("PELRETRA_LIMITE_RECURSO",
											StringsSistema.getString("PELRETRA_USUARIOS_MINUSCULO"))
							)).mostrarDialog();
		} else {
			// A fresh UsuarioEntity makes the registration form start blank.
			ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new UsuarioPaneCadastroEmLote(new UsuarioEntity()));
		}
	}

	@Override
	protected void atualizaTextoTabelaVazia() {
		// Shown when the table has no rows; three word fragments fill the
		// PELRETRA_DADOS_TABELA_VAZIA format, and a hint to check the connection follows.
		tabela.setPlaceholder(new Label(
				StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA", StringsSistema.getString("PELRETRA_NENHUM"),
						StringsSistema.getString("PELRETRA_USUARIO_MINUSCULO"),
						StringsSistema.getString("PELRETRA_ENCONTRADO")) + ". "
						+ StringsSistema.getString("PELRETRA_VERIFIQUE_CONEXAO")));
	}

	@Override
	protected void criarPaneCabecalho() {
		paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), false);
		// The header takes the current form row and linhaFormulario is advanced afterwards, so the
		// next component added lands on the row below.
		paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
	}

	@Override
	protected void atualizarQuantidadeRegistros() {
	}

	/**
	 * Builds the cell factory for the actions column. Each cell owns one edit and one delete
	 * button, created once per cell and reused as the table recycles cells for other rows.
	 */
	private void criarFactoryBotoes() {
		Callback<TableColumn<UsuarioEntity, Void>, TableCell<UsuarioEntity, Void>> botoesFactory = new Callback<TableColumn<UsuarioEntity, Void>, TableCell<UsuarioEntity, Void>>() {

			@Override
			public TableCell<UsuarioEntity, Void> call(TableColumn<UsuarioEntity, Void> param) {
				final TableCell<UsuarioEntity, Void> celula = new TableCell<UsuarioEntity, Void>() {
					private final Button botaoEditar = ComponentesFactory.criarBotaoComIcone(ComponentesFactory.ImagemIcone.IMAGEM_EDITAR);
					private final Button botaoExcluir = ComponentesFactory.criarBotaoComIcone(ComponentesFactory.ImagemIcone.IMAGEM_EXCLUIR);

					@Override
					public void updateItem(Void item, boolean empty) {
						super.updateItem(item, empty);

						// Empty cells, such as those below the last row, drop their buttons so
						// recycled cells show nothing.
						if (empty) {
							setGraphic(null);
						} else {
							botaoEditar.setTooltip(ComponentesFactory
									.criarToolTip(StringsSistema.getString("PELRETRA_BTN_EDITAR_TOOLTIP")));
							// Handlers are reattached on every update, and the row item is looked
							// up through getIndex() at click time, so the action uses whichever
							// item the cell shows then.
							botaoEditar.setOnMouseClicked(new EventHandler<MouseEvent>() {

								@Override
								public void handle(MouseEvent event) {
									// Resets the global cancel flag and, when a connected
									// connection exists, its command-cancelled flag, so the edit
									// starts with both flags cleared; the delete handler does the
									// same.
									if (ObjetosGlobais.isCancelarOperacao()) {
										ObjetosGlobais.setCancelarOperacao(false);
									}

									// The null and isConectado checks come before
									// isComandoCancelado so no method is called on a missing
									// connection.
									if (ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado()
											&& ObjetosGlobais.getConexao().isComandoCancelado()) {
										ObjetosGlobais.getConexao().setComandoCancelado(false);
									}

									acaoBotaoEditar(getTableView().getItems().get(getIndex()));
								}
							});
							botaoExcluir.setTooltip(ComponentesFactory
									.criarToolTip(StringsSistema.getString("PELRETRA_BTN_EXCLUIR_TOOLTIP")));
							botaoExcluir.setOnMouseClicked(new EventHandler<MouseEvent>() {

								@Override
								public void handle(MouseEvent event) {
									if (ObjetosGlobais.isCancelarOperacao()) {
										ObjetosGlobais.setCancelarOperacao(false);
									}

									if (ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado()
											&& ObjetosGlobais.getConexao().isComandoCancelado()) {
										ObjetosGlobais.getConexao().setComandoCancelado(false);
									}

									// In the changed layout the prompt depends on isMorador;
									// otherwise a generic user prompt is used. Both anonymous
									// dialogs override acaoBotaoOk to run the base OK behaviour
									// first and then acaoBotaoApagar on the row item.
									if(ObjetosGlobais.isVersaoLayoutAlterado()) {
										ObjetosGlobais.setModalDialog(
												new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO,
														isMorador ? StringsSistema.getString("PELRETRA_EXCLUIR_MORADOR") :
														StringsSistema.getString("PELRETRA_EXCLUIR_VISITANTE")) {

															@Override
															protected void acaoBotaoOk() {
																super.acaoBotaoOk();
																acaoBotaoApagar(getTableView().getItems().get(getIndex()));
															}
												}).mostrarDialog();
									} else {
										ObjetosGlobais.setModalDialog(
												new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO,
														StringsSistema.getString("PELRETRA_EXCLUIR_USUARIO")) {

													@Override
													protected void acaoBotaoOk() {
														super.acaoBotaoOk();
														acaoBotaoApagar(getTableView().getItems().get(getIndex()));
													}
												}).mostrarDialog();
									}
								}
							});
							// Deletion is enabled only when connected and the connection's
							// condominium exists with a non-null id; for example, connected but
							// with a null condominium leaves it disabled, while editing stays
							// available in every case.
							if (ObjetosGlobais.isConectado()
									&& ObjetosGlobais.getConexao().getCondominio() != null
									&& ObjetosGlobais.getConexao().getCondominio().getId() != null) {
								botaoExcluir.setDisable(false);
							} else {
								botaoExcluir.setDisable(true);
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

	@Override
	protected UsuarioController getController() {
		// Lazily creates one controller per pane; the background tasks call this too and reuse the
		// same instance once it exists.
		if (usuarioController == null) {
			usuarioController = new UsuarioController();
		}
		return usuarioController;
	}

	private ConfiguracaoController getConfiguracaoController() {
		// Same lazy creation, used by criarColunasTabelas to load the labels.
		if (configuracaoController == null) {
			configuracaoController = new ConfiguracaoController();
		}

		return configuracaoController;
	}

	/**
	 * Sends the batch through enviarEmLote on a background thread; only a result code of exactly
	 * 10 counts as success, and any other value shows the error dialog.
	 */
	private void acaoBotaoEnviarEmLote() {
		ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

		final Task<Boolean> task = new Task<Boolean>() {

			@Override
			protected Boolean call() throws Exception {

				int flag = getController().enviarEmLote();

				return (flag == 10);
			}
		};

		task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

			@Override
			public void handle(WorkerStateEvent event) {
				if (task.getValue()) {
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
					// On success the global user list is set to null before carregarItens reads it
					// back, so the reload does not get the previous list object.
					ObjetosGlobais.setListaUsuarios(null);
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

		Thread thread = new Thread(task);
		thread.start();
		ObjetosGlobais.mostrarDialog();
	}

	/**
	 * Same flow as acaoBotaoEnviarEmLote but calls atualizarBase; code 10 shows success and nulls
	 * the global list, and the table is reloaded either way.
	 */
	private void acaoBotaoAtualizarBase() {
		ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

		final Task<Boolean> task = new Task<Boolean>() {

			@Override
			protected Boolean call() throws Exception {

				int flag = getController().atualizarBase();

				return (flag == 10);
			}
		};

		task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

			@Override
			public void handle(WorkerStateEvent event) {
				if (task.getValue()) {
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
					ObjetosGlobais.setListaUsuarios(null);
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

		Thread thread = new Thread(task);
		thread.start();
		ObjetosGlobais.mostrarDialog();
	}

	/**
	 * Same flow with excluirLote: code 10 shows success and nulls the global user list, any other
	 * code shows the error dialog, and the table is reloaded in both cases.
	 */
	private void acaoBotaoExcluirLote() {
		ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

		final Task<Boolean> task = new Task<Boolean>() {

			@Override
			protected Boolean call() throws Exception {

				int flag = getController().excluirLote();

				return (flag == 10);
			}
		};

		task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

			@Override
			public void handle(WorkerStateEvent event) {
				if (task.getValue()) {
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
					ObjetosGlobais.setListaUsuarios(null);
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

		Thread thread = new Thread(task);
		thread.start();
		ObjetosGlobais.mostrarDialog();
	}

	@Override
	protected void acaoBotaoCadastrarDez() {
		// Same limit check as acaoBotaoCadastrar; only below the limit does the background save
		// start.
		if (itens.size() >= ObjetosGlobais.LIMITE_CADASTRO_USUARIOS_EM_LOTE) {
			ObjetosGlobais
					.setModalDialog(
							new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
									StringsSistema.getString("PELRETRA_LIMITE_RECURSO",
											StringsSistema.getString("PELRETRA_USUARIOS_MINUSCULO"))
							)).mostrarDialog();
		} else {
			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

			final Task<Boolean> task = new Task<Boolean>() {

				@Override
				protected Boolean call() throws Exception {

					// salvarEmLote receives a null entity and true. Success, meaning code 10,
					// leaves the global list in place and only reloads the table.
					int flag = getController().salvarEmLote(null, true);

					return (flag == 10);
				}
			};

			task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

				@Override
				public void handle(WorkerStateEvent event) {
					if (task.getValue()) {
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

			Thread thread = new Thread(task);
			thread.start();
			ObjetosGlobais.mostrarDialog();
		}

	}

	/**
	 * Passes both flags unchanged to enviarEmLoteSGA. On code 10 the global list is dropped only
	 * when isListaEmLote is true; for example, the arguments true and false show success but
	 * reload from the list still held in ObjetosGlobais.
	 */
	@Override
	protected void acaoBotaoEnviarEmLoteSGA(final boolean isBancoCompletoSGA, final boolean isListaEmLote) {
		ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

		final Task<Boolean> task = new Task<Boolean>() {

			@Override
			protected Boolean call() throws Exception {

				int flag = getController().enviarEmLoteSGA(isBancoCompletoSGA, isListaEmLote);

				return (flag == 10);
			}
		};

		task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

			@Override
			public void handle(WorkerStateEvent event) {
				if (task.getValue()) {
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
					if (isListaEmLote) {
						ObjetosGlobais.setListaUsuarios(null);
					}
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

		Thread thread = new Thread(task);
		thread.start();
		ObjetosGlobais.mostrarDialog();
	}

	/**
	 * Asks for confirmation with the resident or visitor text; only the overridden OK path runs
	 * the base OK behaviour and then starts acaoBotaoExcluirTodos.
	 */
	@Override
	protected void acaoBotaoExcluir() {
		ObjetosGlobais.setModalDialog(
				new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO,
						isMorador ? StringsSistema.getString("PELRETRA_EXCLUIR_MORADOR") : StringsSistema.getString("PELRETRA_EXCLUIR_VISITANTE")) {

							@Override
							protected void acaoBotaoOk() {
								super.acaoBotaoOk();
								acaoBotaoExcluirTodos();
							}
						}).mostrarDialog();
	}

	@Override
	protected void acaoBotaoExcluirTodos() {
		ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

		final Task<Boolean> task = new Task<Boolean>() {

			@Override
			protected Boolean call() throws Exception {

				// apagarTodos receives isMorador, and its Boolean is used as is, with no numeric
				// code; true shows success, false the error dialog, and both reload without
				// clearing the global list.
				return getController().apagarTodos(isMorador);
			}
		};

		task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

			@Override
			public void handle(WorkerStateEvent event) {
				if (task.getValue()) {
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

		Thread thread = new Thread(task);
		thread.start();
		ObjetosGlobais.mostrarDialog();
	}

}
