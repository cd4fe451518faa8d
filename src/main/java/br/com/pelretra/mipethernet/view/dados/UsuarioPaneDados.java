/*
 * Shows a searchable table of people records and runs registration, edit, delete, delete-all and
 * CSV export through a lazily created UsuarioController. When ObjetosGlobais reports the changed
 * layout, the isMorador flag picks between residents and visitors for columns, search, header,
 * dialogs and texts; otherwise one user list is shown. Construction rebuilds the columns, builds
 * the action pane, loads items and then syncs header and empty-table text. Every load goes through
 * acaoBotaoBuscar, which fills the table and the record label. Deletes and exports run as
 * background Tasks behind a wait modal, and their success handlers reload the list.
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
import br.com.pelretra.mipethernet.view.cadastros.UsuarioPaneCadastro;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteSelecionarArquivo;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.io.File;
import java.util.Map;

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

public class UsuarioPaneDados extends BasePaneDados<UsuarioEntity> {
	// **********************************************************************
	// ATRIBUTOS
	// **********************************************************************
	private UsuarioController usuarioController;
	/**
	 * Configured label map, fetched once on the first column build and reused on later rebuilds.
	 */
	private Map<Rotulo.RotuloOpcao, Rotulo> labelsAtuais;
	private ConfiguracaoController configuracaoController;
	/**
	 * Defaults to true, so the no-argument constructor always shows residents in the changed
	 * layout.
	 */
	boolean isMorador = true;
	/**
	 * Both header panes exist only in the changed layout; they share one grid cell and only one is
	 * visible at a time.
	 */
	private GridPane paneCabecalhoMorador;
	private GridPane paneCabecalhoVisitante;
	/**
	 * Total count from the controller, refreshed on each search; unlike the status label it
	 * ignores the search filter.
	 */
	private long quantidadeRegistros = 0;
	private ComponenteSelecionarArquivo selecionarArquivo;
	/**
	 * Kept as a field so the export Task, which runs on another thread, reads the file chosen in
	 * acaoBotaoExportar.
	 */
	private File arquivo;


	// **********************************************************************
	// CONSTRUTORES
	// **********************************************************************
	public UsuarioPaneDados() {
		// BasePaneDados built the columns before isMorador was initialised, so they are built again.
		atualizarTabela();
		// With the exclusion version flag the four-argument overload of the action pane is used,
		// otherwise the two-argument one.
		if (ObjetosGlobais.isVersaoExclusao())
			criarOpcaoPaneAcoes(true, true, true, true);
		else {
			criarOpcaoPaneAcoes(true, true);
		}
		atualizaOpcoesMenu(isMorador);
		// Must follow atualizarTabela, since the search puts its results into the table built
		// there.
		carregarItens();
		// Needs the header panes already created, because in the changed layout it dereferences
		// both of them.
		verificaCabecalho();
		atualizaTextoTabelaVazia();
	}

	public UsuarioPaneDados(boolean isMorador) {
		// Must be assigned before the calls below. Columns, search, header and texts all branch on
		// it. BasePaneDados built the columns before this assignment, so they are built again.
		this.isMorador = isMorador;
		atualizarTabela();
		if (ObjetosGlobais.isVersaoExclusao())
			criarOpcaoPaneAcoes(true, true, true, true);
		else {
			criarOpcaoPaneAcoes(true, true);
		}
		atualizaOpcoesMenu(isMorador);
		// The search sees the isMorador value assigned above and so picks residents or visitors.
		carregarItens();
		verificaCabecalho();
		atualizaTextoTabelaVazia();
	}

	// **********************************************************************
	// MÉTODOS GET / SET / IS
	// **********************************************************************
	@Override
	protected String getTitulo() {
		// Also used for the resident header, so in the changed layout it reads as residents rather
		// than users.
		if (ObjetosGlobais.isVersaoLayoutAlterado()) 
			return StringsSistema.getString("PELRETRA_MORADORES");
		return StringsSistema.getString("PELRETRA_USUARIOS");
	}

	/**
	 * Used only by criarPaneCabecalho for the hidden visitor header.
	 */
	protected String getTituloVisitante() {
		return StringsSistema.getString("PELRETRA_VISITANTES");
	}

	@Override
	protected String getDescricao() {
		if (ObjetosGlobais.isVersaoLayoutAlterado()) 
			return StringsSistema.getString("PELRETRA_MORADORES_DESCRICAO");		
		return StringsSistema.getString("PELRETRA_USUARIOS_DESCRICAO");
	}

	protected String getDescricaoVisitante() {
		return StringsSistema.getString("PELRETRA_VISITANTES_DESCRICAO");
	}

	@Override
	protected String getBreadCrumb() {
		// Builds a path string such as "Cadastros > Moradores" from two localized keys.
		if (ObjetosGlobais.isVersaoLayoutAlterado())  
			return StringsSistema.getString("PELRETRA_CADASTROS") + " > " + StringsSistema.getString("PELRETRA_MORADORES");
		return StringsSistema.getString("PELRETRA_CADASTROS") + " > " + StringsSistema.getString("PELRETRA_USUARIOS");
	}

	protected String getBreadCrumbVisitante() {
		return StringsSistema.getString("PELRETRA_CADASTROS") + " > " + StringsSistema.getString("PELRETRA_VISITANTES");
	}

	// ***********************************************************************
	// MÉTODOS UTILITÁRIOS
	// ***********************************************************************
	@Override
	protected void carregarItens() {
		// Reloading by searching keeps the current search text, so a refresh after a delete stays
		// filtered.
		acaoBotaoBuscar();
	}

	/**
	 * Clearing first matters because the constructors rebuild columns that the base class already
	 * built. Visitors get 4 columns (name, apartment, block, actions) and residents get 6.
	 */
	@Override
	protected void criarColunasTabelas() {
		// Limpa Colunas anteriores
		tabela.getColumns().clear();

		// Nome
		this.coluna = new TableColumn(StringsSistema.getString("PELRETRA_NOME"));
		// PropertyValueFactory reads the matching property or getter of UsuarioEntity by this
		// name.
		this.coluna.setCellValueFactory(new PropertyValueFactory("nome"));
		this.tabela.getColumns().add(this.coluna);

		// Apartamento
		if (labelsAtuais == null) {
			// Lazy load; only the first build calls the configuration controller.
			labelsAtuais = getConfiguracaoController().carregarConfiguracaoLabels();
		}
		// The configured apartment label is passed as an argument into the localized header
		// template.
		this.coluna = new TableColumn(StringsSistema.getString("PELRETRA_APARTAMENTO_ROTULO", labelsAtuais.get(Rotulo.RotuloOpcao.APARTAMENTO).getRotulo()));
		this.coluna.setCellValueFactory(new PropertyValueFactory("apartamento"));
		this.tabela.getColumns().add(this.coluna);
		
		// Bloco
		this.coluna = new TableColumn(StringsSistema.getString("PELRETRA_BLOCO"));
		this.coluna.setCellValueFactory(new PropertyValueFactory("bloco"));
		this.tabela.getColumns().add(this.coluna);

		// Phone and e-mail columns appear only for residents. Outside the changed layout isMorador
		// stays at its value too.
		if (isMorador) {
			// Telefone
			this.coluna = new TableColumn(StringsSistema.getString("PELRETRA_TELEFONE_RESIDENCIAL"));
			this.coluna.setCellValueFactory(new PropertyValueFactory("telefone"));
			this.tabela.getColumns().add(this.coluna);

			// Email
			this.coluna = new TableColumn(StringsSistema.getString("PELRETRA_EMAIL"));
			this.coluna.setCellValueFactory(new PropertyValueFactory("email"));
			this.tabela.getColumns().add(this.coluna);
		}

		// Ações
		this.colunaBotoes = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_ACOES"));
		// The cells hold no data value; their content comes entirely from the cell factory set in
		// criarFactoryBotoes.
		this.colunaBotoes.setCellValueFactory(new PropertyValueFactory("acoes"));
		this.colunaBotoes.setSortable(false);
		// Must run after colunaBotoes is assigned, because it sets the cell factory on that field.
		criarFactoryBotoes();
		this.tabela.getColumns().add(this.colunaBotoes);
	}

	@Override
	protected void acaoBotaoEditar(UsuarioEntity usuario) {
		// In the changed layout the form gets isMorador too, so it edits the same kind of record
		// the table lists.
		if (ObjetosGlobais.isVersaoLayoutAlterado())  
			ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new UsuarioPaneCadastro(usuario, isMorador));
		else 
			ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new UsuarioPaneCadastro(usuario));

	}

	@Override
	protected void acaoBotaoApagar(UsuarioEntity usuario) {
		// The wait modal is registered before the thread starts and is shown only at the end of
		// this method.
		ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
		Task<Boolean> task = new Task<Boolean>() {
			@Override
			protected Boolean call() throws Exception {
				// Runs off the FX thread; the controller reports success as a boolean.
				return getController().apagar(usuario);
			}
		};

		// Executa após a conclusão com sucesso
		task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				// Succeeded handlers run on the FX thread. A false result shows an error, yet the
				// list is still reloaded.
				if (task.getValue()) {
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
				} else {
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();

				}
				// Reload happens only on success or a false result; the cancel and fail paths
				// leave the table as it was.
				carregarItens();
			}
		});

		// Executa se for cancelada
		task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
			}
		});

		// Executa se falhar
		task.setOnFailed(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
			}
		});

		// Inicia a tarefa em uma nova thread
		new Thread(task).start();
		// Shows the wait modal registered above; the Task handlers later replace it with a result
		// modal.
		ObjetosGlobais.mostrarDialog();
	}


	@Override
	protected void acaoBotaoBuscar() {
		// A null search field gives an empty filter, so the first load lists everything. Text such
		// as "  Ana " is trimmed to "Ana".
		if (ObjetosGlobais.isVersaoLayoutAlterado()) {
			if (isMorador)
				itens = getController().buscarMoradores(this.txtBuscar != null ? this.txtBuscar.getText().trim() : "");
			else
				itens = getController().buscarVisitantes(this.txtBuscar != null ? this.txtBuscar.getText().trim() : "");
		} else {
			itens = getController().buscarUsuarios(this.txtBuscar != null ? this.txtBuscar.getText().trim() : "");
		}
		// A new observable list is built on every search, replacing the table's previous list.
		tabela.setItems(FXCollections.observableArrayList(itens));
		// The total is fetched separately from the filtered list; the registration cap in
		// acaoBotaoCadastrar depends on it.
		quantidadeRegistros = getController().buscarQuantidadeUsuarios();
		// The label uses itens, so it counts the filtered rows, not the total.
		atualizarQuantidadeRegistros();
	}

	@Override
	protected void acaoBotaoCadastrar() {
		// The cap uses the total from the last search: 4000 shows the limit error, 3999 opens an
		// empty form. A record added elsewhere is not counted until the next reload.
		if (quantidadeRegistros >= 4000L) {
			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_LIMITE_RECURSO", StringsSistema.getString("PELRETRA_USUARIOS_MINUSCULO")))).mostrarDialog();
		} else {
			if (ObjetosGlobais.isVersaoLayoutAlterado()) 
				ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new UsuarioPaneCadastro(new UsuarioEntity(), isMorador));
			else 
				ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new UsuarioPaneCadastro(new UsuarioEntity()));
		}
	}

	@Override
	protected void atualizaTextoTabelaVazia() {
		// Visitor mode uses the generic "registro" noun; every variant adds the connection hint
		// after a period.
		if (ObjetosGlobais.isVersaoLayoutAlterado()) {
			if (isMorador)
				tabela.setPlaceholder(new Label(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA", StringsSistema.getString("PELRETRA_NENHUM"), StringsSistema.getString("PELRETRA_MORADOR_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADO")) + ". " + StringsSistema.getString("PELRETRA_VERIFIQUE_CONEXAO")));
			else
				tabela.setPlaceholder(new Label(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA", StringsSistema.getString("PELRETRA_NENHUM"), StringsSistema.getString("PELRETRA_REGISTRO_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADO")) + ". " + StringsSistema.getString("PELRETRA_VERIFIQUE_CONEXAO")));
		} else {
			tabela.setPlaceholder(new Label(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA", StringsSistema.getString("PELRETRA_NENHUM"), StringsSistema.getString("PELRETRA_USUARIO_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADO")) + ". " + StringsSistema.getString("PELRETRA_VERIFIQUE_CONEXAO")));
		}
	}

	@Override
	protected void criarPaneCabecalho() {
		// Only the second add post-increments, so both headers sit in the same row. For example,
		// with linhaFormulario at 0 both land in row 0 and the next row is 1.
		if (ObjetosGlobais.isVersaoLayoutAlterado()) {
			paneCabecalhoMorador = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), false);
			paneCabecalhoVisitante = ComponentesFactory.criarPaneCabecalho(getTituloVisitante(), getDescricaoVisitante(), getBreadCrumbVisitante(), false);
			// The visitor header starts hidden; verificaCabecalho flips visibility to match
			// isMorador.
			paneCabecalhoVisitante.setVisible(false);
			paneFormulario.add(paneCabecalhoMorador, 0, linhaFormulario);
			paneFormulario.add(paneCabecalhoVisitante, 0, linhaFormulario++);
		} else {
			paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), false);			
			paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
		}
	}

	private void verificaCabecalho() {
		// Outside the changed layout nothing happens, which matters because both header fields are
		// null there.
		if (ObjetosGlobais.isVersaoLayoutAlterado())
			if (isMorador) {
				paneCabecalhoMorador.setVisible(true);
				paneCabecalhoVisitante.setVisible(false);
			}
			else {
				paneCabecalhoVisitante.setVisible(true);
				paneCabecalhoMorador.setVisible(false);
			}
	}

	@Override
	protected void atualizarQuantidadeRegistros() {
		// Picks a message by count: zero uses the empty-table text, one the singular key, and more
		// the plural key. For example, 3 residents give PELRETRA_INFO_REGISTROS with "3" and the
		// plural resident noun.
		if (ObjetosGlobais.isVersaoLayoutAlterado()) {
			if (isMorador) {
				if (itens.isEmpty()) {
					infoRegistro.setText(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA", StringsSistema.getString("PELRETRA_NENHUM"), StringsSistema.getString("PELRETRA_MORADOR_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADO")));
				} else if (itens.size() == 1) {
					infoRegistro.setText(StringsSistema.getString("PELRETRA_INFO_REGISTRO", String.valueOf(itens.size()), StringsSistema.getString("PELRETRA_MORADOR_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADO")));
				} else {
					infoRegistro.setText(StringsSistema.getString("PELRETRA_INFO_REGISTROS", String.valueOf(itens.size()), StringsSistema.getString("PELRETRA_MORADORES_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADOS")));
				}
			} else {
				if (itens.isEmpty()) {
					infoRegistro.setText(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA", StringsSistema.getString("PELRETRA_NENHUM"), StringsSistema.getString("PELRETRA_REGISTRO_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADO")));
				} else if (itens.size() == 1) {
					infoRegistro.setText(StringsSistema.getString("PELRETRA_INFO_REGISTRO", String.valueOf(itens.size()), StringsSistema.getString("PELRETRA_REGISTRO_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADO")));
				} else {
					infoRegistro.setText(StringsSistema.getString("PELRETRA_INFO_REGISTROS", String.valueOf(itens.size()), StringsSistema.getString("PELRETRA_REGISTROS_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADOS")));
				}
			}
		} else {
			if (itens.isEmpty()) {
				infoRegistro.setText(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA", StringsSistema.getString("PELRETRA_NENHUM"), StringsSistema.getString("PELRETRA_USUARIO_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADO")));
			} else if (itens.size() == 1) {
				infoRegistro.setText(StringsSistema.getString("PELRETRA_INFO_REGISTRO", String.valueOf(itens.size()), StringsSistema.getString("PELRETRA_USUARIO_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADO")));
			} else {
				infoRegistro.setText(StringsSistema.getString("PELRETRA_INFO_REGISTROS", String.valueOf(itens.size()), StringsSistema.getString("PELRETRA_USUARIOS_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADOS")));
			}
		}
	}

	@SuppressWarnings("rawtypes") 
	private void criarFactoryBotoes() {
		// Each cell makes its own two buttons once and reuses them; handlers, tooltips and enabled
		// state are reapplied on every updateItem.
		Callback<TableColumn<UsuarioEntity, Void>, TableCell<UsuarioEntity, Void>> botoesFactory = new javafx.util.Callback<TableColumn<UsuarioEntity, Void>, TableCell<UsuarioEntity, Void>>() {
			@Override
			public TableCell<UsuarioEntity, Void> call(TableColumn<UsuarioEntity, Void> param) {
				TableCell<UsuarioEntity, Void> celula = new TableCell<UsuarioEntity, Void>() {
					private final Button botaoEditar = ComponentesFactory.criarBotaoComIcone(ComponentesFactory.ImagemIcone.IMAGEM_EDITAR);
					private final Button botaoExcluir = ComponentesFactory.criarBotaoComIcone(ComponentesFactory.ImagemIcone.IMAGEM_EXCLUIR);

					@Override
					public void updateItem(Void item, boolean empty) {
						super.updateItem(item, empty);
						// Rows past the data are empty and show no buttons.
						if (empty) {
							setGraphic(null); // se não houver dados não exibe os botoes
						} else {
							// The cell is captured, not the row item: handlers look the item up by
							// the cell's index at click time, so a recycled cell acts on the row
							// it shows when clicked.
							final TableCell<UsuarioEntity, Void> celulaAtual = this;

							//**************************************************************
							// EDITAR
							//**************************************************************
							botaoEditar.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_BTN_EDITAR_TOOLTIP")));
							botaoEditar.setOnMouseClicked(new EventHandler<MouseEvent>() {
								@Override
								public void handle(MouseEvent event) {
									// The global cancel flag and, when connected, the connection's
									// cancelled-command flag are cleared before any edit.
									if (ObjetosGlobais.isCancelarOperacao())
										ObjetosGlobais.setCancelarOperacao(false);
									// The null check comes first so the later calls on the
									// connection are not made when no connection exists.
									if ((ObjetosGlobais.getConexao() != null) && (ObjetosGlobais.isConectado()) && ((ObjetosGlobais.getConexao().isComandoCancelado())))
										ObjetosGlobais.getConexao().setComandoCancelado(false);
									acaoBotaoEditar(celulaAtual.getTableView().getItems().get(celulaAtual.getIndex()));
								}
							});

							//**************************************************************
							// EXCLUIR
							//**************************************************************
							botaoExcluir.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_BTN_EXCLUIR_TOOLTIP")));
							botaoExcluir.setOnMouseClicked(new EventHandler<MouseEvent>() {
								@Override
								public void handle(MouseEvent event) {
									if (ObjetosGlobais.isCancelarOperacao())
										ObjetosGlobais.setCancelarOperacao(false);
									if ((ObjetosGlobais.getConexao() != null) && (ObjetosGlobais.isConectado()) && ((ObjetosGlobais.getConexao().isComandoCancelado())))
										ObjetosGlobais.getConexao().setComandoCancelado(false);
									// The confirm text follows isMorador only in the changed
									// layout; otherwise it is the generic user text.
									if (ObjetosGlobais.isVersaoLayoutAlterado())
										ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO, isMorador ? StringsSistema.getString("PELRETRA_EXCLUIR_MORADOR") : StringsSistema.getString("PELRETRA_EXCLUIR_VISITANTE")) {
											@Override
											protected void acaoBotaoOk() {
												// The base OK handling runs first, then the row
												// shown by this cell is deleted through
												// acaoBotaoApagar.
												super.acaoBotaoOk();
												acaoBotaoApagar(celulaAtual.getTableView().getItems().get(celulaAtual.getIndex()));
											}
										}).mostrarDialog();
									else
										ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO, StringsSistema.getString("PELRETRA_EXCLUIR_USUARIO")) {
											@Override
											protected void acaoBotaoOk() {
												super.acaoBotaoOk();
												acaoBotaoApagar(celulaAtual.getTableView().getItems().get(celulaAtual.getIndex()));
											}
										}).mostrarDialog();

								}
							});

							// Delete is enabled only while connected and when the connection's
							// condominium has an id; edit stays enabled.
							if ((ObjetosGlobais.isConectado()) && ((ObjetosGlobais.getConexao().getCondominio() != null)) && ((ObjetosGlobais.getConexao().getCondominio().getId() != null))) {
								botaoExcluir.setDisable(false);
							} else {
								botaoExcluir.setDisable(true);
							}

							// Criar um painel para os botões
							HBox pane = ComponentesFactory.criarPaneHorizontal(1, new Node[]{botaoEditar, botaoExcluir});
							setGraphic(pane);
						}
					}
				};
				return celula;
			}
		};
		this.colunaBotoes.setCellFactory(botoesFactory);
	}

	@Override
	protected UsuarioController getController() {
		// Created on first use and then shared by the search, the column build and the background
		// Tasks.
		if (usuarioController == null) {
			usuarioController = new UsuarioController();
		}
		return usuarioController;
	}

	private ConfiguracaoController getConfiguracaoController() {
		if (configuracaoController == null) {
			configuracaoController = new ConfiguracaoController();
		}
		return configuracaoController;
	}


	private void criarNovosBotoes() {
		
	}

	@Override
	protected void acaoBotaoExcluir() {
		// Unlike the row delete, this confirmation text depends on isMorador in both layouts.
		// Confirming runs the bulk delete.
		ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO, isMorador ? StringsSistema.getString("PELRETRA_EXCLUIR_MORADOR") : StringsSistema.getString("PELRETRA_EXCLUIR_VISITANTE")) {
			// OBJETO QUE IRÁ AGUARDAR A RESPOSTA (SIM (aciona o método acaoBotaoOk) / NÃO (simplesmente fecha a tela))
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
		Task<Boolean> task = new Task<Boolean>() {
			@Override
			protected Boolean call() throws Exception {
				// isMorador tells the controller which group to delete.
				return getController().apagarTodos(isMorador);
			}
		};

		// Executa após a conclusão com sucesso
		task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				// A false result shows an error, but the list is still reloaded, as in the single
				// delete.
				if (task.getValue()) {
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
				} else {
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
				}
				carregarItens();
			}
		});

		// Executa se for cancelada
		task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
			}
		});

		// Executa se falhar
		task.setOnFailed(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
			}
		});

		// Inicia a tarefa em uma nova thread
		new Thread(task).start();
		// Shows the wait modal set at the start; the Task handlers replace it when it finishes.
		ObjetosGlobais.mostrarDialog();
	}

	@Override
	protected void acaoBotaoExportar(String tipo) {
		// Inicia os componentes para selecionar um arquivo
		String tituloModal = StringsSistema.getString("PELRETRA_ESCOLHER_DIRETORIO_BACKUP");

		// The chooser is kept in a field and created again on each export.
		selecionarArquivo = new ComponenteSelecionarArquivo(tituloModal, false);

		selecionarArquivo.addExtensoes(ComponenteSelecionarArquivo.TipoExtensoes.TODOS_ARQUIVOS);
		// A null result, when no file is chosen, skips the whole export with no dialog.
		arquivo = selecionarArquivo.abrir();

		if (arquivo != null) {
			ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));

			Task<Boolean> task = new Task<Boolean>() {
				@Override
				protected Boolean call() throws Exception {
					int flag = -1;
					// tipo is matched against localized labels and mapped to codes 1 to 4. For
					// example, the visitor label gives code 4. An unmatched tipo leaves flag at
					// -1, so the result is false and an error is shown.
					if (tipo.equals(StringsSistema.getString("PELRETRA_MORADOR"))) {
						flag = getController().realizarExportacaoCSV(arquivo, 1);
					} else if (tipo.equals(StringsSistema.getString("PELRETRA_PRESTADOR_SERVICO"))) {
						flag = getController().realizarExportacaoCSV(arquivo, 2);
					} else if (tipo.equals(StringsSistema.getString("PELRETRA_MORADOR_PRESTADOR"))) {
						flag = getController().realizarExportacaoCSV(arquivo, 3);
					} else if (tipo.equals(StringsSistema.getString("PELRETRA_VISITANTE"))) {
						flag = getController().realizarExportacaoCSV(arquivo, 4);
					}

					// Only a controller result of 10 counts as success; any other value, including
					// -1, gives false.
					return flag == 10;
				}
			};

			// Executa após a conclusão com sucesso
			task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
				@Override
				public void handle(WorkerStateEvent event) {
					if (task.getValue()) {
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO)).mostrarDialog();
					} else {
						ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
					}
					// The list is reloaded after the export finishes, whether it succeeded or
					// returned false.
					carregarItens();
				}
			});

			// Executa se for cancelada
			task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
				@Override
				public void handle(WorkerStateEvent event) {
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
				}
			});

			// Executa se falhar
			task.setOnFailed(new EventHandler<WorkerStateEvent>() {
				@Override
				public void handle(WorkerStateEvent event) {
					ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
				}
			});

			// Inicia a tarefa em uma nova thread
			new Thread(task).start();
			ObjetosGlobais.mostrarDialog();
		}
	}
}
