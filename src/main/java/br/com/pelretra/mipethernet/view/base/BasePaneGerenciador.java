/*
 * A base for management screens: paneFormulario is wrapped in a vertical-only ScrollPane at the
 * center, with a two-column content grid and an optional Cancel/Save bar at the bottom. Save reads
 * the current screen from ObjetosGlobais. For a fixed list of screens it resets the cancel flags
 * and calls opcaoSalvar with no further checks. Any other screen also needs a connection with a
 * condominium id; otherwise an error modal opens and disconnects on Ok. Cancel asks for
 * confirmation before calling opcaoCancelar, which subclasses implement along with opcaoSalvar and
 * verificaEdicao.
 */
package br.com.pelretra.mipethernet.view.base;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.sdk.model.BaseModel;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.Conteudo;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.util.List;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;

public abstract class BasePaneGerenciador<T extends BaseModel> extends BasePane<T> {

    protected ScrollPane scrollPane;
    protected boolean isEdicao = false;
    protected TableView<T> tabela;

    protected TableColumn coluna;
    protected TableColumn coluna2;
    protected TableColumn coluna3;
    protected TableColumn coluna4;
    protected TableColumn coluna5;
    protected TableColumn coluna6;
    protected TableColumn coluna7;
    protected TableColumn coluna8;
    protected TableColumn coluna9;
    protected TableColumn<T, Void> colunaBotoes;
    protected TableColumn<T, String> colunaStatus;
    protected TableColumn<T, String> colunaTipo;

    protected List<T> itens;

    /**
     * Not in add-user mode, with the Save/Cancel bar.
     */
    public BasePaneGerenciador() {
        this(false, true);
    }

    public BasePaneGerenciador(boolean isAddUsuario) {
        this(isAddUsuario, true);
    }

    public BasePaneGerenciador(boolean isAddUsuario, boolean addBotoes) {
        // The superclass builds paneFormulario and, unless in add-user mode, its key row before it
        // is placed in the scroll pane.
        super(isAddUsuario);

        scrollPane = new ScrollPane();
        scrollPane.setContent(paneFormulario);
        scrollPane.setPannable(true);
        scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        // With no horizontal bar and fit-to-width, the form is held to the viewport width and only
        // scrolls vertically.
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        scrollPane.setFitToHeight(true);
        scrollPane.setFitToWidth(true);

        paneBotoes = ComponentesFactory.criarPaneHorizontal();
        paneBotoes.setAlignment(Pos.BASELINE_CENTER);

        // Two 50% columns, both using the same shared constraint object.
        paneConteudo.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);

        // Painel de botões Salvar e Cancelar
        if (addBotoes) {
            // Add-user mode uses the dialog-styled buttons and the "add" label instead of "save".
            if (isAddUsuario) {
                btnSalvar = ComponentesFactory.criarBotaoPrimarioDialog(StringsSistema.getString("PELRETRA_BOTAO_ADICIONAR"));
                btnCancelar = ComponentesFactory.criarBotaoSecundarioDialog(StringsSistema.getString("PELRETRA_BOTAO_CANCELAR"));
            } else {
                btnSalvar = ComponentesFactory.criarBotaoPrimario(StringsSistema.getString("PELRETRA_BOTAO_SALVAR"));
                btnCancelar = ComponentesFactory.criarBotaoSecundario(StringsSistema.getString("PELRETRA_BOTAO_CANCELAR"));
            }

            btnSalvar.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    // On these screens Save skips the connection and condominium checks; on any
                    // other screen it needs both.
                    if (ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.INICIO)
                            || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.CONFIGURACAO_SOFTWARE_GERAL)
                            || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.EVENTOS)
                            || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.AJUDA)
                            || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.MANUAL)
                            || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.INFORMACOES)
                            || ObjetosGlobais.getViewPrincipal().getPaneAtual().equals(Conteudo.CONFIGURACAO_SOFTWARE_SGA_CLIENTE)) {

                        // The global cancel flag is cleared before opcaoSalvar runs. The
                        // connection's command-cancel flag is cleared too, but only when a
                        // connection exists and is connected.
                        if (ObjetosGlobais.isCancelarOperacao()) {
                            ObjetosGlobais.setCancelarOperacao(false);
                        }

                        // The null check comes first so getConexao() is never dereferenced when
                        // there is no connection.
                        if (ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado()) {
                            if (ObjetosGlobais.getConexao().isComandoCancelado()) {
                                ObjetosGlobais.getConexao().setComandoCancelado(false);
                            }
                        }

                        opcaoSalvar();
                    } else {
                        if (ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado()) {
                            // A connection counts as usable only when its condominium is present
                            // and has a non-null id.
                            if (ObjetosGlobais.getConexao().getCondominio() != null && ObjetosGlobais.getConexao().getCondominio().getId() != null) {
                                if (ObjetosGlobais.isCancelarOperacao()) {
                                    ObjetosGlobais.setCancelarOperacao(false);
                                }

                                if (ObjetosGlobais.getConexao().isComandoCancelado()) {
                                    ObjetosGlobais.getConexao().setComandoCancelado(false);
                                }

                                opcaoSalvar();
                            } else { // Conexão sem condomínio identificado, desconectar.
                                                // O desconectar será executado somente após clicar no botão Ok do modal de dialogo.
                                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO")) {
                                    @Override
                                    protected void acaoBotaoOk() {
                                        ObjetosGlobais.desconectar();

                                        super.acaoBotaoOk();
                                    }
                                }).mostrarDialog();
                            }
                        } else { // Não está conectado, desconectar.
                                        // O desconectar será executado somente após clicar no botão Ok do modal de dialogo.
                            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO")) {
                                @Override
                                protected void acaoBotaoOk() {
                                    ObjetosGlobais.desconectar();

                                    super.acaoBotaoOk();
                                }
                            }).mostrarDialog();
                        }
                    }
                }
            });
            btnCancelar.setOnMouseClicked(new EventHandler<MouseEvent>() {

                @Override
                public void handle(MouseEvent event) {
                    acaoBotaoCancelar();
                }
            });

            // Cancel is added before Save, so it appears on the left.
            paneBotoes.getChildren().addAll(btnCancelar, btnSalvar);
            paneBotoes.setSpacing(20);
            paneBotoes.setPadding(new Insets(10, 0, 10, 0));

            paneBotoes.getStyleClass().add(ComponentesFactory.Estilo.FUNDO_PRINCIPAL.getClasse());

            // Only with addBotoes is the bar placed at the bottom; otherwise paneBotoes stays
            // empty and is never shown.
            setBottom(paneBotoes);
        }

        scrollPane.getStyleClass().add(ComponentesFactory.Estilo.FUNDO_PRINCIPAL.getClasse());

        setCenter(scrollPane);
    }

    /**
     * Overridable. The default opens a confirmation modal and calls opcaoCancelar only when the
     * user confirms with Ok, before the base Ok handling.
     */
    protected void acaoBotaoCancelar() {
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_CONFIRMACAO, StringsSistema.getString("PELRETRA_MENSAGEM_CANCELAR_PADRAO")) {
            @Override
            protected void acaoBotaoOk() {
                opcaoCancelar();

                super.acaoBotaoOk();
            }
        }).mostrarDialog();
    }

    protected abstract void opcaoSalvar();

    protected abstract void opcaoCancelar();

    /**
     * Verifica se deve editar um objeto existente ou adicionar um novo objeto.
     *
     * @param objeto Objeto que deve ser verificado.
     */
    protected abstract void verificaEdicao(T objeto);
}
