package br.com.pelretra.mipethernet.view.cadastros;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.DispositivoController;
import br.com.pelretra.mipethernet.controller.cadastros.UsuarioController;
import br.com.pelretra.mipethernet.controller.configuracoes.ConfiguracaoController;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.ControleRFEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.GrupoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;
import java.util.ArrayList;
import java.util.List;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.util.Callback;

public class UsuarioPaneCadastro extends BasePaneGerenciador<UsuarioEntity> {
	private TextField txtTag;
	private TextField txtControle;
	private UsuarioController usuarioController;
	private ConfiguracaoController configuracaoController;
	private DispositivoController dispositivoController;

	UsuarioEntity usuario;
	private List<DispositivoEntity> dispositivos;
	private ChaveiroTAGEntity chaveiro;
	private ControleRFEntity controle;
	private TableView tabelaVisitante;
	private TableColumn<DispositivoEntity, Void> colunaVisitanteBotoes;
	private TableColumn<DispositivoEntity, String> colunaVisitanteStatus;
	private RadioButton opcaoTAGHexa;
	private TextField txtTagHexa;
	private ConexaoEntity conexaoCadastrador;

	/**
	 * Faz a leitura de uma TAG para cadastro e verifica se o código lido já está
	 * cadastrado. Essa operação pode ocorrer com o dispositivo MIP ou com o MIP
	 * cadastrador
	 *
	 * @param isMip indica que a operação está ligada ao dispositivo MIP
	 * @param dispositivo dispositivo usado na leitura
	 * @param isMIPCadastrador indica que a leitura é feita pelo MIP cadastrador
	 */
	private void acaoBotaoLerTag(boolean isMip, DispositivoEntity dispositivo, boolean isMIPCadastrador) {		
		// The dialog is registered before the task starts, so the result handlers can close it or
		// replace it with an error dialog.
		ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_LER_CHAVEIRO));
		
		Task<ChaveiroTAGEntity> task = new Task<ChaveiroTAGEntity>() {
			@Override
			protected ChaveiroTAGEntity call() throws Exception {
				// In the test version, no device is contacted. A code is generated after a
				// five-second wait that stands in for the read time.
				if (!ObjetosGlobais.isVersaoTeste()) {
					if (isMIPCadastrador)
						return getChaveiroController().lerCodigoMIPCadastrador(isMip, dispositivo, conexaoCadastrador);
					else
						return getChaveiroController().lerCodigo(isMip, dispositivo);
				} else {
					Thread.sleep(5000);
					return getChaveiroController().gerarCodigo();
				}
			}
		};
		// Task handlers run on the JavaFX application thread, so they update the text fields
		// directly. When the registrar was used, each outcome (success, cancellation, failure)
		// closes its connection first.
		task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				ChaveiroTAGEntity retorno = task.getValue();
				if (isMIPCadastrador)
					conexaoCadastrador.desconectar();
				// Retorno 10, ou 2 com código diferente de zero, indica leitura bem-sucedida.
				if ((retorno != null && retorno.getRetorno() == 10)
						|| (retorno != null && retorno.getRetorno() == 2
								&& (retorno.getCodigo() != null && retorno.getCodigo().intValue() != 0))) {
					System.out.println("Leu a Tag com sucesso");

					// Clears the global cancel flags so the next command on the connection does
					// not start out cancelled. The cancelled and failed handlers below do not
					// clear them.
					ObjetosGlobais.setCancelarOperacao(false);
					ObjetosGlobais.getConexao().setComandoCancelado(false);

					System.out.println("Não tem TAG Cadastrada. Tag NoVa");
					if (!isMIPCadastrador) {

						// Only for reads that do not go through the registrar: the stored keychain
						// with this code is deleted before the duplicate lookup below.
						if (getChaveiroController().apagarChaveiroPeloCodigo(retorno.getCodigo())) {
							System.out.println("Apagando a tag do SGA pois ela nao está no MIP..");
						}
					}
					// Only a code with no stored keychain is accepted. Otherwise the code and both
					// text fields are cleared, so the rejected code cannot be saved.
					if (!getChaveiroController().buscarChaveiroPeloCodigo(retorno.getCodigo())) {
						ObjetosGlobais.fecharModalDialog();
						System.out.println("Codigo Tag:" + retorno.getCodigo());
						txtTag.setText(retorno.getCodigo().toString());
						chaveiro.setCodigo(retorno.getCodigo());
						// Runs after txtTag and the keychain code have been set.
						if (opcaoTAGHexa.isSelected())
							converterCodigo();
					} else {
						ObjetosGlobais
								.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
										StringsSistema.getString("PELRETRA_CHAVEIRO_EXISTENTE")))
								.mostrarDialog();
						chaveiro.setCodigo(null);
						txtTag.setText("");
						txtTagHexa.setText("");
					}
				}
				// Se tiver o retorno como 14 é porque o Codigo Enviado está cadastrado e nao serve, pois nao deve ter TAG repetida.
				else if (retorno != null && retorno.getRetorno() == 14) {
					ObjetosGlobais.setCancelarOperacao(false);
					ObjetosGlobais.getConexao().setComandoCancelado(false);

					System.out.println("Leu a Tag com Identificador Recusado");
					chaveiro.setCodigo(null);
					txtTag.setText("");
					txtTagHexa.setText("");
					ObjetosGlobais
							.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO,
									StringsSistema.getString("PELRETRA_CHAVEIRO_EXISTENTE")))
							.mostrarDialog();
				}
				// Se tiver o retorno como 133 é porque a operação foi cancelada
				else if (retorno != null && retorno.getRetorno() == 133) {
					// Result 133 resets the same fields and flags as the other branches, but shows
					// the cancel-confirmation text instead of a generic error.
					chaveiro.setCodigo(null);
					txtTag.setText("");
					txtTagHexa.setText("");

					ObjetosGlobais.setCancelarOperacao(false);
					ObjetosGlobais.getConexao().setComandoCancelado(false);
					ObjetosGlobais.setModalDialog(
							new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_CONFIRMACAO")))
							.mostrarDialog();
				} else {
					ObjetosGlobais.setCancelarOperacao(false);
					ObjetosGlobais.getConexao().setComandoCancelado(false);

					chaveiro.setCodigo(null);
					txtTag.setText("");
					txtTagHexa.setText("");
					ObjetosGlobais
							.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
							.mostrarDialog();
				}
			}
		});
		// Both this handler and the failed handler leave the keychain code null and both tag
		// fields empty, the same as a rejected read.
		task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				// Uma tarefa cancelada normalmente não tem exceção.
				if (event.getSource().getException() != null)
					event.getSource().getException().printStackTrace();
				if (isMIPCadastrador)
					conexaoCadastrador.desconectar();
				chaveiro.setCodigo(null);
				txtTag.setText("");
				txtTagHexa.setText("");
				ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
						.mostrarDialog();
			}
		});
		// A failed task always carries its exception, so no null check is made here.
		task.setOnFailed(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				event.getSource().getException().printStackTrace();
				if (isMIPCadastrador)
					conexaoCadastrador.desconectar();
				chaveiro.setCodigo(null);
				txtTag.setText("");
				txtTagHexa.setText("");
				ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
						.mostrarDialog();
			}
		});
		new Thread(task).start();
		ObjetosGlobais.mostrarDialog();

	}

	/**
	 * Faz a leitura de um controle remoto para cadastro e verifica se o código
	 * lido já está cadastrado. Essa operação pode ocorrer com o dispositivo MIP
	 * ou com o MIP cadastrador
	 *
	 * @param isMip indica que a operação está ligada ao dispositivo MIP
	 * @param dispositivo dispositivo usado na leitura
	 * @param isMIPCadastrador indica que a leitura é feita pelo MIP cadastrador
	 */
	private void acaoBotaoLerControle(boolean isMip, DispositivoEntity dispositivo, boolean isMIPCadastrador) {
		// Same flow as the tag read. The remote's timestamp is stored and cleared together with
		// its code.
		ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_LER_CONTROLE));
		Task<ControleRFEntity> task = new Task<ControleRFEntity>() {
			@Override
			protected ControleRFEntity call() throws Exception {
				if (!ObjetosGlobais.isVersaoTeste()) {
					if (isMIPCadastrador)
						return getControleController().lerCodigoMIPCadastrador(isMip, dispositivo,
								conexaoCadastrador);
					else
						return getControleController().lerCodigo(isMip, dispositivo);
				} else {
					Thread.sleep(5000);
					return getControleController().gerarCodigo();
				}
			}
		};
		task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				ControleRFEntity retorno = task.getValue();
				if (isMIPCadastrador)
					conexaoCadastrador.desconectar();
				// Retorno 10, ou 2 com código diferente de zero, indica leitura bem-sucedida.
				if ((retorno != null && retorno.getRetorno() == 10)
						|| (retorno != null && retorno.getRetorno() == 2
								&& (retorno.getCodigo() != null && retorno.getCodigo().intValue() != 0))) {
					// Unlike the tag read, nothing is deleted before the duplicate lookup. There
					// is no 133 branch here either, so a cancelled read ends in the generic error
					// dialog.
					if (!getControleController().buscarControlePeloCodigo(retorno.getCodigo())) {
						ObjetosGlobais.fecharModalDialog();
						txtControle.setText("" + retorno.getCodigo());
						controle.setCodigo(retorno.getCodigo());
						controle.setTimestamp(retorno.getTimestamp());
					} else {
						controle.setCodigo(null);
						controle.setTimestamp(null);
						txtControle.setText("");
						ObjetosGlobais.setModalDialog(
								new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_CONTROLE_EXISTENTE")))
								.mostrarDialog();
					}
				}
				// Se tiver o retorno como 14 é porque o Codigo Enviado está cadastrado e nao
				// serve, pois nao deve ter controle repetido.
				else if (retorno != null && retorno.getRetorno() == 14) {
					controle.setCodigo(null);
					controle.setTimestamp(null);
					txtControle.setText("");
					ObjetosGlobais.setModalDialog(
							new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_CONTROLE_EXISTENTE")))
							.mostrarDialog();
				} else {
					controle.setCodigo(null);
					controle.setTimestamp(null);
					txtControle.setText("");
					ObjetosGlobais
							.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
							.mostrarDialog();
				}
			}
		});
		task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				// Uma tarefa cancelada normalmente não tem exceção.
				if (event.getSource().getException() != null)
					event.getSource().getException().printStackTrace();
				if (isMIPCadastrador)
					conexaoCadastrador.desconectar();
				controle.setCodigo(null);
				controle.setTimestamp(null);
				txtControle.setText("");
				ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
						.mostrarDialog();
			}
		});
		task.setOnFailed(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				event.getSource().getException().printStackTrace();
				if (isMIPCadastrador)
					conexaoCadastrador.desconectar();
				controle.setCodigo(null);
				controle.setTimestamp(null);
				txtControle.setText("");
				ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
						.mostrarDialog();
			}
		});
		new Thread(task).start();
		ObjetosGlobais.mostrarDialog();
	}

	/**
	 * Column 0 of the grid holds the description label in row 0 and the table in row 1. Only the
	 * table grows horizontally.
	 */
	private Node getPaneDispositivoVisitante() {
		GridPane paneDispositivo = new GridPane();

		tabelaVisitante = new TableView();
		atualizaTextoTabelaVazia();

		Label labelDescricaoDispositivo = ComponentesFactory.criarCampoLabel(getDescricaoDispositivo());
		paneDispositivo.add(labelDescricaoDispositivo, 0, 0);
		paneDispositivo.add(tabelaVisitante, 0, 1);

		criarColunasTabelas();

		GridPane.setHgrow(tabelaVisitante, Priority.ALWAYS);
		return paneDispositivo;
	}

	private void atualizaTextoTabelaVazia() {
		tabelaVisitante.setPlaceholder(new Label(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA",
				StringsSistema.getString("PELRETRA_NENHUM"),
				StringsSistema.getString("PELRETRA_DISPOSITIVO_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADO")) + ". "));
	}

	/**
	 * Columns are added in the order name, status, actions. The table is filled last, after both
	 * cell factories are installed.
	 */
	protected void criarColunasTabelas() {
		tabelaVisitante.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

		coluna = new TableColumn(StringsSistema.getString("PELRETRA_DADOS_NOME"));
		coluna.setCellValueFactory(new PropertyValueFactory("nome"));
		tabelaVisitante.getColumns().add(coluna);

		colunaVisitanteStatus = new TableColumn<>(StringsSistema.getString("PELRETRA_DADOS_STATUS"));
		criarFactoryStatus();
		tabelaVisitante.getColumns().add(colunaVisitanteStatus);

		colunaVisitanteBotoes = new TableColumn<>(StringsSistema.getString("PELRETRA_DADOS_ACOES"));
		// The "acoes" value is Void. The button cells ignore the item and take the row's
		// DispositivoEntity by index.
		colunaVisitanteBotoes.setCellValueFactory(new PropertyValueFactory<DispositivoEntity, Void>("acoes"));
		colunaVisitanteBotoes.setSortable(false);
		criarFactoryBotoes();
		tabelaVisitante.getColumns().add(colunaVisitanteBotoes);

		atualizaTabelaVisitantes();
	}

	private String getDescricaoDispositivo() {
		return StringsSistema.getString("PELRETRA_DISPOSITIVOS_USUARIOS_DESCRICAO");
	}

	private void criarFactoryBotoes() {
		Callback<TableColumn<DispositivoEntity, Void>, TableCell<DispositivoEntity, Void>> botoesFactory = new Callback<TableColumn<DispositivoEntity, Void>, TableCell<DispositivoEntity, Void>>() {
			@Override
			public TableCell<DispositivoEntity, Void> call(final TableColumn<DispositivoEntity, Void> param) {
				// Cells are reused across rows, so each click handler reads the row from the
				// cell's index at click time, not at creation.
				final TableCell<DispositivoEntity, Void> celula = new TableCell<DispositivoEntity, Void>() {
					private Button btnAdicionar;

					private Button btnRemover;
					private HBox boxBotoes;
					{
						btnAdicionar = new Button("+");
						btnAdicionar.setOnAction(event -> {
							DispositivoEntity dispositivo = getTableView().getItems().get(getIndex());
							acaoBotaoAdicionar(dispositivo);
						});

						btnRemover = new Button("-");
						btnRemover.setOnAction(event -> {
							DispositivoEntity dispositivo = getTableView().getItems().get(getIndex());
							acaoBotaoRemover(dispositivo);
						});

						boxBotoes = new HBox(btnAdicionar, btnRemover);
						// Widens the HBox's existing spacing by 5 pixels. For example, a spacing
						// of 0 becomes 5.
						double spacing = boxBotoes.getSpacing();
						int padding = 5;
						boxBotoes.setSpacing(spacing + padding);
					}

					@Override
					public void updateItem(Void item, boolean empty) {
						super.updateItem(item, empty);
						if (empty) {
							setGraphic(null);
							setText(null);
						} else {
							DispositivoEntity dispositivo = getTableView().getItems().get(getIndex());
							// MIP1000IP devices always show access granted in the status column,
							// so both buttons are disabled for them.
							if (dispositivo.getTipoDispositivo() == Dispositivo.TipoDispositivo.MIP1000IP) {
								btnAdicionar.setDisable(true);
								btnRemover.setDisable(true);
							} else {
								// Habilita adicionar ou remover conforme o dispositivo esteja na lista
								// de dispositivos permitidos para este usuário.
								boolean encontrado = false;
								// A null or empty device list counts as "not found", which enables
								// only the add button. The usuario field must be set before the
								// table renders, because it is dereferenced here without a null
								// check.
								if (usuario.getDispositivos() != null && usuario.getDispositivos().size() > 0) {
									for (Dispositivo dispositivoAcesso : usuario.getDispositivos()) {
										// Devices are matched by id, not by object, both here and
										// in the status column and alterarPermissaoDispositivo.
										if (dispositivo.getId() == dispositivoAcesso.getId()) {
											encontrado = true;
											break;
										}
									}
								}
								// Exactly one of the two buttons is enabled for every device other
								// than MIP1000IP.
								if (!encontrado) {
									btnAdicionar.setDisable(false);
									btnRemover.setDisable(true);
								} else {
									btnAdicionar.setDisable(true);
									btnRemover.setDisable(false);
								}
							}
							setGraphic(boxBotoes);
							setText(null);
						}
					}
				};
				return celula;
			}
		};
		colunaVisitanteBotoes.setCellFactory(botoesFactory);
	}

	public void criarFactoryStatus() {
		Callback<TableColumn<DispositivoEntity, String>, TableCell<DispositivoEntity, String>> stringFactory = new Callback<TableColumn<DispositivoEntity, String>, TableCell<DispositivoEntity, String>>() {
			@Override
			public TableCell<DispositivoEntity, String> call(TableColumn<DispositivoEntity, String> param) {
				TableCell<DispositivoEntity, String> celula = new TableCell<DispositivoEntity, String>() {

					private Label lblStatus;

					@Override
					public void updateItem(String item, boolean empty) {
						super.updateItem(item, empty);
						// An empty row has no device to look up, so the graphic is cleared before
						// getIndex is used.
						if (empty) {
							lblStatus = null;
							setGraphic(lblStatus);
						} else {
							// Dispositivos MIP1000IP têm acesso sempre liberado.
							if (getTableView().getItems().get(getIndex())
									.getTipoDispositivo() == Dispositivo.TipoDispositivo.MIP1000IP) {
								lblStatus = ComponentesFactory
										.criarCampoLabel(StringsSistema.getString("PELRETRA_ACESSO_LIBERADO"));
							} else {
								// O acesso é liberado se o dispositivo estiver na lista de dispositivos
								// permitidos para este usuário, e bloqueado caso contrário.
								boolean encontrado = false;
								if (usuario.getDispositivos() != null && usuario.getDispositivos().size() > 0) {
									for (Dispositivo dispositivoAcesso : usuario.getDispositivos()) {
										if (getTableView().getItems().get(getIndex())
												.getId() == dispositivoAcesso.getId()) {
											encontrado = true;
											break;
										}
									}
								}
								if (encontrado) {
									lblStatus = ComponentesFactory.criarCampoLabel(
											StringsSistema.getString("PELRETRA_ACESSO_LIBERADO"));
								} else {
									lblStatus = ComponentesFactory.criarCampoLabel(
											StringsSistema.getString("PELRETRA_ACESSO_BLOQUEADO"));
								}

							}
							setGraphic(lblStatus);
						}
					}
				};
				return celula;
			}
		};
		colunaVisitanteStatus.setCellFactory(stringFactory);
	}

	/**
	 * Both buttons pass a null group, so the group step in alterarPermissaoDispositivo is skipped.
	 */
	final void acaoBotaoRemover(DispositivoEntity dispositivo) {
		alterarPermissaoDispositivo(dispositivo, true, null);
	}

	final void acaoBotaoAdicionar(DispositivoEntity dispositivo) {
		alterarPermissaoDispositivo(dispositivo, false, null);
	}

	/**
	 * Altera a lista de dispositivos para o usuário, adicionando ou tirando
	 * dispositivo de acordo com o parametro "remover" ou atualizando a lista
	 * anterior em caso dos elementos de grupo
	 *
	 * @param dispositivo dispositivo alterado; nulo para todos os dispositivos
	 * @param remover     indica se o dispositivo deve ser removido
	 * @param grupo       grupo alterado. nulo para usuário
	 */
	private void alterarPermissaoDispositivo(DispositivoEntity dispositivo, boolean remover, GrupoEntity grupo) {
		// Branches: with a device, remove or add just that one. With no device, remove all or add
		// every loaded device. A non-null group then overrides the result.
		if (remover) {
			if (dispositivo != null) {
				// The list is changed inside the for-each and the loop breaks right after, so
				// iteration never continues over the modified list. Only the first entry with that
				// id is removed.
				for (Dispositivo disp : usuario.getDispositivos()) {
					if (disp.getId() == dispositivo.getId()) {
						usuario.getDispositivos().remove(disp);
						break;
					}
				}
			} else {
				// Besides clearing, the user gets a new empty list. A list obtained before this
				// call is not the one the user holds afterwards.
				usuario.getDispositivos().clear();
				usuario.setDispositivos(new ArrayList<Dispositivo>());
			}
		} else {
			if (dispositivo != null) {
				boolean encontrado = false;
				for (Dispositivo disp : usuario.getDispositivos()) {
					if (disp.getId() == dispositivo.getId()) {
						encontrado = true;
						break;
					}
				}
				// Adding a device already present by id is a no-op, so the list never holds the
				// same id twice.
				if (!encontrado) {
					usuario.getDispositivos().add(dispositivo);
				}
			} else {
				// The user gets a new list holding every device currently loaded in the
				// dispositivos field, not the field's own list. Later changes to one list do not
				// affect the other.
				List<Dispositivo> lista = new ArrayList<Dispositivo>();
				for (Dispositivo disp : dispositivos) {
					lista.add(disp);
				}

				usuario.setDispositivos(lista);
			}
		}
		// The group's devices replace whatever the steps above produced. They are copied into a
		// new list, so the user and the group do not share one list.
		if (grupo != null) {
			List<Dispositivo> lista = new ArrayList<Dispositivo>();
			for (Dispositivo disp : grupo.getDispositivos()) {
				lista.add(disp);
			}

			usuario.setDispositivos(lista);
		}
		// Installing a new cell factory makes the table rebuild the status cells from the updated
		// list. The button column's factory is not reinstalled here.
		criarFactoryStatus();
	}

	/**
	 * Created on first use. The controller receives this pane.
	 */
	private UsuarioController getController() {
		if (usuarioController == null) {
			usuarioController = new UsuarioController(this);
		}
		return usuarioController;
	}

	private ConfiguracaoController getConfiguracaoController() {
		if (configuracaoController == null) {
			configuracaoController = new ConfiguracaoController();
		}
		return configuracaoController;
	}

	private DispositivoController getDispositivoController() {
		if (dispositivoController == null)
			dispositivoController = new DispositivoController();
		return dispositivoController;
	}

}
