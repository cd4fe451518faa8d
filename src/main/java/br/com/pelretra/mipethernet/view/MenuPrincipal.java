/*
 * Builds the side navigation menu: a logo row above an Accordion of TitledPanes, each made by
 * ComponentesFactory from an ordered map of Conteudo keys to localized labels. Panes and their
 * item nodes carry Conteudo names as ids, which the click handlers parse with Conteudo.valueOf
 * before calling ViewPrincipal.mostraConteudo and moving the selection style classes. Which groups
 * appear depends on the logged user's access level, the connection and global version flags, all
 * read when criarMenuOpcoes runs. verificaNivelAcesso rebuilds the whole menu from that state, and
 * atualizaMenu lets other code highlight a group from outside.
 */
package br.com.pelretra.mipethernet.view;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.sdk.model.Usuario;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.Conteudo;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Accordion;
import javafx.scene.control.TitledPane;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class MenuPrincipal extends VBox {

	/**
	 * Read only when a click arrives; assigned by the ViewPrincipal constructor after this() has
	 * already built the menu, and stays null with the no-argument constructor.
	 */
	private ViewPrincipal viewPrincipal;
	/**
	 * Replaced on every build; selection styling and atualizaMenu walk its panes, so they always
	 * see the latest build.
	 */
	private Accordion menuAccordion;
	private HBox paneLogo;
	/**
	 * Groups in display order for one build, then handed to a fresh Accordion.
	 */
	private List<TitledPane> menuOpcoes;

	public MenuPrincipal() {
		getStyleClass().add(ComponentesFactory.Estilo.FUNDO_MENU.getClasse());
		getStyleClass().add(ComponentesFactory.Estilo.MENU_LATERAL.getClasse());

		// Kept as a field so every rebuild can put the same logo row back above the new accordion.
		paneLogo = ComponentesFactory.criarPaneHorizontalCentralizado();

		final ImageView logo = new ImageView(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_LOGO_SOFTWARE));
		paneLogo.getChildren().add(logo);

		criarMenuOpcoes();

		// -1 is Region.USE_COMPUTED_SIZE, so the minimum height follows the computed size of the
		// children.
		setMinHeight(-1);
	}

	/**
	 * A pane with content is treated as a group whose content is a VBox of item nodes; a pane
	 * without content behaves as a single link identified by its own id.
	 */
	private void criarEventoClique(final TitledPane pane) {
		if (pane.getContent() != null) {
			// Clicking the group header opens its first item, unless that item is the manual
			pane.setOnMouseClicked(new EventHandler<MouseEvent>() {

				@Override
				public void handle(MouseEvent event) {
					// The header handler needs at least one item in the VBox; get(0) on an empty
					// group throws IndexOutOfBoundsException.
					final Node btnPrimeiroPane = ((VBox) pane.getContent()).getChildren().get(0);
					// valueOf throws IllegalArgumentException for an id that is not exactly a
					// Conteudo name, so every item id must match a constant.
					if (Conteudo.valueOf(btnPrimeiroPane.getId()) != Conteudo.MANUAL) {
						atualizaClasseSelecionado(null, btnPrimeiroPane);
						viewPrincipal.mostraConteudo(Conteudo.valueOf(btnPrimeiroPane.getId()));
					}
				}
			});

			// Each item gets its own handler; AJUDA and MANUAL open a dialog or the browser
			// instead of switching content, so they never move the selection highlight.
			for (final Node btnAcoes : ((VBox) pane.getContent()).getChildren()) {
				btnAcoes.setOnMouseClicked(new EventHandler<MouseEvent>() {

					@Override
					public void handle(MouseEvent event) {
						if (Conteudo.valueOf(btnAcoes.getId()) == Conteudo.AJUDA) {
							ObjetosGlobais.getAjudaDialog().mostrarDialog();
						} else if (Conteudo.valueOf(btnAcoes.getId()) == Conteudo.MANUAL) {
							try {
								// Opens the manual page in the default browser through AWT
								// Desktop; IO and URI errors are only printed, leaving the current
								// view and selection as they were.
								Desktop.getDesktop().browse(new URI("https://www.manufacturer.example/pt-br/modulo-inteligente-de-portaria-ip-mip-1000-ip#suporte"));
							} catch (IOException e1) {
								e1.printStackTrace();
							} catch (URISyntaxException e1) {
								e1.printStackTrace();
							}
						} else {

							// Highlighting comes before the switch, so the item gets the item
							// class and its group the group class even while the new content
							// loads.
							atualizaClasseSelecionado(null, btnAcoes);
							viewPrincipal.mostraConteudo(Conteudo.valueOf(btnAcoes.getId()));
						}
					}
				});
			}
		} else {
			pane.setOnMouseClicked(new EventHandler<MouseEvent>() {

				@Override
				public void handle(MouseEvent event) {

					// No item nodes exist here, so only the pane itself is highlighted.
					atualizaClasseSelecionado(pane, null);
					viewPrincipal.mostraConteudo(Conteudo.valueOf(pane.getId()));
				}
			});
		}
	}

	/**
	 * Clears both selection classes everywhere, then adds them back. An item whose id equals
	 * botaoSelecionado's id gets the item class and also marks its group, and the group equal to
	 * menuSelecionado gets the group class. Either argument may be null; with both null everything
	 * is just cleared. Matching is by id, so the same Conteudo placed in two groups would light up
	 * in both.
	 */
	private void atualizaClasseSelecionado(TitledPane menuSelecionado, Node botaoSelecionado) {

		for (TitledPane menu : menuAccordion.getPanes()) {
			// removeAll drops every copy of the class, so repeated addAll calls from earlier
			// clicks never pile up.
			menu.getStyleClass().removeAll("pelretra-selecionado-menu");

			if (menu.getContent() != null) {
				for (Node btnAcoes : ((VBox) menu.getContent()).getChildren()) {
					btnAcoes.getStyleClass().removeAll("pelretra-selecionado-menu-item");
					// Every item node must have a non-null id or this comparison throws.
					if (botaoSelecionado != null && btnAcoes.getId().equals(botaoSelecionado.getId())) {
						btnAcoes.getStyleClass().add("pelretra-selecionado-menu-item");
						menu.getStyleClass().addAll("pelretra-selecionado-menu");
					}
				}
			}

			if (menuSelecionado != null && menu.equals(menuSelecionado)) {
				menu.getStyleClass().addAll("pelretra-selecionado-menu");
			}
		}
	}

	/**
	 * Safe to assign after this(), because the handlers built there dereference viewPrincipal only
	 * at click time.
	 */
	public MenuPrincipal(ViewPrincipal view) {
		this();
		viewPrincipal = view;
	}

	/**
	 * Rebuilds everything from the current user and connection and returns this for chaining; the
	 * old accordion is dropped, so any selection resets to INICIO.
	 */
	public MenuPrincipal verificaNivelAcesso() {
		criarMenuOpcoes();
		return this;
	}

	private void criarMenuOpcoes() {
		menuOpcoes = new ArrayList<TitledPane>();
		TitledPane titlePane;

		Map<Conteudo, String> mapInicio = new LinkedHashMap<Conteudo, String>();
		mapInicio.put(Conteudo.INICIO, StringsSistema.getString("PELRETRA_INICIO"));

		final TitledPane titlePaneInicio = ComponentesFactory.criarTitledPaneOpcao(mapInicio);
		criarEventoClique(titlePaneInicio);
		// A fresh build always shows INICIO as the selected group.
		titlePaneInicio.getStyleClass().add("pelretra-selecionado-menu");

		menuOpcoes.add(titlePaneInicio);

		Map<Conteudo, String> mapEvento = new LinkedHashMap<Conteudo, String>();
		mapEvento.put(Conteudo.EVENTOS, StringsSistema.getString("PELRETRA_VISUALIZAR_EVENTOS"));

		titlePane = ComponentesFactory.criarTitledPaneOpcao(mapEvento);
		criarEventoClique(titlePane);
		menuOpcoes.add(titlePane);

		// Without a logged user or connection every menu is shown; otherwise it depends on the access level
		if ((ObjetosGlobais.getUsuarioLogado() == null || ObjetosGlobais.getConexao() == null)
				|| ((ObjetosGlobais.getConexao() != null && ObjetosGlobais.getUsuarioLogado() != null)
						&& (ObjetosGlobais.getUsuarioLogado().getNivelAcesso() == Usuario.Nivel.NIVEL_1
								|| ObjetosGlobais.getUsuarioLogado().getNivelAcesso() == Usuario.Nivel.NIVEL_2))) {
			Map<Conteudo, String> mapCadastro = new LinkedHashMap<Conteudo, String>();
			mapCadastro.put(Conteudo.CADASTROS, StringsSistema.getString("PELRETRA_CADASTROS"));
			// With the altered-layout flag the users entry takes the PELRETRA_MORADORES label and
			// a VISITANTE_MENU_INICIAL entry follows; otherwise one USUARIO entry uses
			// PELRETRA_USUARIOS. LinkedHashMap keeps insertion order, so entries appear in the
			// order they are put.
			if (ObjetosGlobais.isVersaoLayoutAlterado()) {
				mapCadastro.put(Conteudo.USUARIO_MENU_INICIAL, StringsSistema.getString("PELRETRA_MORADORES"));
				mapCadastro.put(Conteudo.VISITANTE_MENU_INICIAL, StringsSistema.getString("PELRETRA_VISITANTES"));
			}else {
				mapCadastro.put(Conteudo.USUARIO_MENU_INICIAL, StringsSistema.getString("PELRETRA_USUARIOS"));
			}
			mapCadastro.put(Conteudo.DISPOSITIVO_MENU_INICIAL, StringsSistema.getString("PELRETRA_DISPOSITIVOS"));
			mapCadastro.put(Conteudo.CHAVEIRO_MENU_INICIAL, StringsSistema.getString("PELRETRA_CHAVEIROS"));
			mapCadastro.put(Conteudo.CONTROLE_MENU_INICIAL, StringsSistema.getString("PELRETRA_CONTROLES"));
			mapCadastro.put(Conteudo.TEMPLATE_MENU_INICIAL, StringsSistema.getString("PELRETRA_TEMPLATES"));
			mapCadastro.put(Conteudo.FACE_MENU_INICIAL, StringsSistema.getString("PELRETRA_FACES"));
			mapCadastro.put(Conteudo.FERIADO_MENU_INICIAL, StringsSistema.getString("PELRETRA_FERIADOS"));
			mapCadastro.put(Conteudo.GRUPO_MENU_INICIAL, StringsSistema.getString("PELRETRA_GRUPOS"));
			if (ObjetosGlobais.isVersaoCamera()) {
				mapCadastro.put(Conteudo.CAMERA_MENU_INICIAL, StringsSistema.getString("PELRETRA_CAMERAS"));
			}

			titlePane = ComponentesFactory.criarTitledPaneOpcao(mapCadastro);
			criarEventoClique(titlePane);
			menuOpcoes.add(titlePane);

			// Nested in the cadastros condition, so the batch group needs that same access level
			// plus the optimized-sync flag.
			if (ObjetosGlobais.isVersaoSincronismoOtimizado()) {
				Map<Conteudo, String> mapCadastroEmLote = new LinkedHashMap<Conteudo, String>();
				mapCadastroEmLote.put(Conteudo.CADASTROS_EM_LOTE, StringsSistema.getString("PELRETRA_CADASTROS_EM_LOTE"));
				mapCadastroEmLote.put(Conteudo.USUARIO_MENU_INICIAL_EM_LOTE, StringsSistema.getString("PELRETRA_USUARIOS"));
				mapCadastroEmLote.put(Conteudo.CHAVEIRO_MENU_INICIAL_EM_LOTE, StringsSistema.getString("PELRETRA_CHAVEIROS"));
				mapCadastroEmLote.put(Conteudo.CONTROLE_MENU_INICIAL_EM_LOTE, StringsSistema.getString("PELRETRA_CONTROLES"));

				titlePane = ComponentesFactory.criarTitledPaneOpcao(mapCadastroEmLote);
				criarEventoClique(titlePane);
				menuOpcoes.add(titlePane);
			}
		}

		// Reports are hidden only for a connected, logged user at NIVEL_4; a NIVEL_3 user, for
		// example, sees reports but neither cadastros nor configuration.
		if ((ObjetosGlobais.getUsuarioLogado() == null || ObjetosGlobais.getConexao() == null)
				|| ((ObjetosGlobais.getConexao() != null && ObjetosGlobais.getUsuarioLogado() != null)
						&& ObjetosGlobais.getUsuarioLogado().getNivelAcesso() != Usuario.Nivel.NIVEL_4)) {
			Map<Conteudo, String> mapRelatorio = new LinkedHashMap<Conteudo, String>();
			mapRelatorio.put(Conteudo.RELATORIOS, StringsSistema.getString("PELRETRA_RELATORIOS"));
			mapRelatorio.put(Conteudo.RELATORIO_EVENTOS, StringsSistema.getString("PELRETRA_RELATORIO_EVENTOS_ACESSO"));
			mapRelatorio.put(Conteudo.RELATORIO_EVENTOS_DISPOSITIVOS,
					StringsSistema.getString("PELRETRA_RELATORIO_EVENTOS_DISPOSITIVOS"));
			mapRelatorio.put(Conteudo.RELATORIO_DISPOSITIVOS, StringsSistema.getString("PELRETRA_RELATORIO_LISTA_DISPOSITIVOS"));
			mapRelatorio.put(Conteudo.RELATORIO_USUARIOS, StringsSistema.getString("PELRETRA_RELATORIO_LISTA_USUARIOS"));

			titlePane = ComponentesFactory.criarTitledPaneOpcao(mapRelatorio);
			criarEventoClique(titlePane);
			menuOpcoes.add(titlePane);
		}

		// Configuration groups appear only without a user or connection, or for NIVEL_1.
		if ((ObjetosGlobais.getUsuarioLogado() == null || ObjetosGlobais.getConexao() == null)
				|| ((ObjetosGlobais.getConexao() != null && ObjetosGlobais.getUsuarioLogado() != null)
						&& ObjetosGlobais.getUsuarioLogado().getNivelAcesso() == Usuario.Nivel.NIVEL_1)) {
			Map<Conteudo, String> mapConfig = new LinkedHashMap<Conteudo, String>();
			mapConfig.put(Conteudo.CONFIGURACOES, StringsSistema.getString("PELRETRA_CONFIGURACOES"));
			mapConfig.put(Conteudo.CONFIGURACAO_CONDOMINIO, StringsSistema.getString("PELRETRA_CONFIGURACAO_CONDOMINIO"));
			mapConfig.put(Conteudo.CONFIGURACAO_DATA_HORA, StringsSistema.getString("PELRETRA_CONFIGURACAO_DATA_HORA"));
			mapConfig.put(Conteudo.CONFIGURACAO_TECLAS, StringsSistema.getString("PELRETRA_CONFIGURACAO_TECLAS"));
			mapConfig.put(Conteudo.CONFIGURACAO_PANICO, StringsSistema.getString("PELRETRA_CONFIGURACAO_PANICO"));
			mapConfig.put(Conteudo.CONFIGURACAO_PORTEIRO_ALERTA, StringsSistema.getString("PELRETRA_CONFIGURACAO_PORTEIRO_ALERTA"));
			mapConfig.put(Conteudo.CONFIGURACAO_BUZZER, StringsSistema.getString("PELRETRA_CONFIGURACAO_BUZZER"));
			mapConfig.put(Conteudo.CONFIGURACAO_LABELS, StringsSistema.getString("PELRETRA_CONFIGURACAO_LABELS"));
			mapConfig
					.put(Conteudo.CONFIGURACAO_TEMPO_SENSOR_PORTA_ABERTA, StringsSistema.getString("PELRETRA_CONFIGURACAO_TEMPO_SENSOR_PORTA_ABERTA"));
			mapConfig.put(Conteudo.CONFIGURACAO_TEMPO_FECHADURA_ATIVA,
					StringsSistema.getString("PELRETRA_CONFIGURACAO_TEMPO_FECHADURA_ATIVA"));
			mapConfig.put(Conteudo.CONFIGURACAO_MENSAGEM_DESCANSO, StringsSistema.getString("PELRETRA_CONFIGURACAO_MENSAGEM_DESCANSO"));
			mapConfig.put(Conteudo.CONFIGURACAO_INTERTRAVAMENTO, StringsSistema.getString("PELRETRA_CONFIGURACAO_INTERTRAVAMENTO"));
			mapConfig.put(Conteudo.CONFIGURACAO_TEMPO_EXIBICAO_EVENTO, StringsSistema.getString("PELRETRA_CONFIGURACAO_TEMPO_EXIBICAO_EVENTO"));
			mapConfig.put(Conteudo.CONFIGURACAO_SOBREPOSICAO_EVENTO, StringsSistema.getString("PELRETRA_CONFIGURACAO_SOBREPOSICAO_EVENTO"));
			mapConfig.put(Conteudo.CONFIGURACAO_SENHA_ADMINISTRADOR, StringsSistema.getString("PELRETRA_CONFIGURACAO_SENHA_ADMINISTRADOR"));

			final TitledPane titlePaneConfiguracao = ComponentesFactory.criarTitledPaneOpcao(mapConfig);
			criarEventoClique(titlePaneConfiguracao);

			Map<Conteudo, String> mapConfigRede = new LinkedHashMap<Conteudo, String>();
			mapConfigRede.put(Conteudo.CONFIGURACAO_REDE, StringsSistema.getString("PELRETRA_CONFIGURACAO_REDE"));
			mapConfigRede.put(Conteudo.CONFIGURACAO_REDE_IPV4, StringsSistema.getString("PELRETRA_CONFIGURACAO_REDE_IPV4"));
			mapConfigRede.put(Conteudo.CONFIGURACAO_REDE_COMUNICACAO_SCA, StringsSistema.getString("PELRETRA_CONFIGURACAO_REDE_COMUNICACAO_SCA"));
			mapConfigRede.put(Conteudo.CONFIGURACAO_REDE_MIP_CLIENTE, StringsSistema.getString("PELRETRA_CONFIGURACAO_REDE_MIP_CLIENTE"));

			final TitledPane titlePaneConfiguracaoRede = ComponentesFactory.criarTitledPaneOpcao(mapConfigRede);
			criarEventoClique(titlePaneConfiguracaoRede);

			Map<Conteudo, String> mapConfigSoftware = new LinkedHashMap<Conteudo, String>();
			mapConfigSoftware.put(Conteudo.CONFIGURACOES_SOFTWARE, StringsSistema.getString("PELRETRA_CONFIGURACOES_SOFTWARE"));
			mapConfigSoftware.put(Conteudo.CONFIGURACAO_SOFTWARE_GERAL, StringsSistema.getString("PELRETRA_CONFIGURACAO_GERAL"));
			mapConfigSoftware.put(Conteudo.CONFIGURACAO_SOFTWARE_TECLAS, StringsSistema.getString("PELRETRA_CONFIGURACAO_SOFTWARE_TECLAS"));
			mapConfigSoftware.put(Conteudo.CONFIGURACAO_BACKUP, StringsSistema.getString("PELRETRA_CONFIGURACAO_BACKUP"));

			if (ObjetosGlobais.isVersaoSGACliente()) {
				mapConfigSoftware.put(Conteudo.CONFIGURACAO_SOFTWARE_SGA_CLIENTE, StringsSistema.getString("PELRETRA_CONFIGURACAO_SOFTWARE_SGA_CLIENTE"));
			}

			final TitledPane titlePaneConfiguracaoSoftware = ComponentesFactory.criarTitledPaneOpcao(mapConfigSoftware);
			criarEventoClique(titlePaneConfiguracaoSoftware);

			// The three configuration panes are built first and added together, keeping the order
			// general, network, software.
			menuOpcoes.add(titlePaneConfiguracao);
			menuOpcoes.add(titlePaneConfiguracaoRede);
			menuOpcoes.add(titlePaneConfiguracaoSoftware);
		}

		// Information and exit groups are added for every access level.
		Map<Conteudo, String> mapInformacao = new LinkedHashMap<Conteudo, String>();
		mapInformacao.put(Conteudo.INFORMACOES, StringsSistema.getString("PELRETRA_INFORMACOES"));
		mapInformacao.put(Conteudo.MANUAL, StringsSistema.getString("PELRETRA_MANUAL"));
		mapInformacao.put(Conteudo.AJUDA, StringsSistema.getString("PELRETRA_AJUDA"));

		titlePane = ComponentesFactory.criarTitledPaneOpcao(mapInformacao);
		criarEventoClique(titlePane);
		menuOpcoes.add(titlePane);

		Map<Conteudo, String> mapSair = new LinkedHashMap<Conteudo, String>();
		mapSair.put(Conteudo.SAIR, StringsSistema.getString("PELRETRA_SAIR"));

		titlePane = ComponentesFactory.criarTitledPaneOpcao(mapSair);
		// Sair gets its own handler instead of criarEventoClique, so clicking it never calls
		// mostraConteudo or changes the highlight.
		titlePane.setOnMouseClicked(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				// The dialog is also stored in ObjetosGlobais, where other code can reach the open
				// modal.
				ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO,
						StringsSistema.getString("PELRETRA_MENSAGEM_SAIR")) {

					@Override
					protected void acaoBotaoOk() {
						// The base OK action runs first, then the session is closed.
						super.acaoBotaoOk();

						// Disconnect comes before shutdown so the connection is closed while the
						// application is still running; Platform.exit stops JavaFX and System.exit
						// ends the JVM.
						ObjetosGlobais.desconectar(true);
						System.gc();
						Platform.exit();
						System.exit(0);
					}
				}).mostrarDialog();
			}
		});
		menuOpcoes.add(titlePane);

		menuAccordion = new Accordion();
		menuAccordion.getPanes().addAll(menuOpcoes);

		// Clearing removes the previous logo row and accordion before re-adding, so a rebuild
		// never duplicates children; this instance is also registered globally as the current
		// menu.
		getChildren().clear();
		ObjetosGlobais.setMenuPrincipal(this);
		getChildren().addAll(paneLogo, menuAccordion);
	}

	/**
	 * Focuses and highlights the pane whose id equals conteudo.name() and collapses every other
	 * pane, leaving the matching pane's expanded state unchanged. If no pane matches, all panes
	 * collapse and the selection classes stay as they were. A pane with a null id throws here.
	 */
	public void atualizaMenu(Conteudo conteudo) {
		for (TitledPane menu : menuAccordion.getPanes()) {
			if (menu.getId().equals(conteudo.name())) {
				menu.requestFocus();
				atualizaClasseSelecionado(menu, null);
			} else {
				menu.setExpanded(false);
			}
		}
	}
}
