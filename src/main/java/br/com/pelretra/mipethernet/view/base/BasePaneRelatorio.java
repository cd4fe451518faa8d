/*
 * A base for report screens: the constructor builds the header, a one-column content grid and a
 * bottom bar with a single Generate button, and puts paneFormulario directly at the center with no
 * scroll pane. It uses BasePane's default constructor, so the key row is included. Generate clears
 * the cancel flags and calls opcaoSalvar only when connected with a condominium id; otherwise it
 * shows an error modal.
 */
package br.com.pelretra.mipethernet.view.base;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.sdk.model.BaseModel;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.ColumnConstraints;

public abstract class BasePaneRelatorio<T extends BaseModel> extends BasePane<T> {

    protected static final String TODOS = "TODOS";

    public BasePaneRelatorio() {
        // This is called from the constructor, so a subclass override runs before that subclass's
        // own field initializers and constructor body.
        criarPaneCabecalho();

        paneConteudo.getColumnConstraints().addAll(umaColuna);

        paneBotoes = ComponentesFactory.criarPaneHorizontal();
        paneBotoes.setAlignment(Pos.BASELINE_CENTER);

        btnSalvar = ComponentesFactory.criarBotaoPrimario(StringsSistema.getString("PELRETRA_BOTAO_GERAR"));
        btnSalvar.setOnMouseClicked(new EventHandler<Event>() {

            @Override
            public void handle(Event event) {
                if (ObjetosGlobais.isCancelarOperacao()) {
                    ObjetosGlobais.setCancelarOperacao(false);
                }

                if (ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado()) {
                    if (ObjetosGlobais.getConexao().isComandoCancelado()) {
                        ObjetosGlobais.getConexao().setComandoCancelado(false);
                    }
                }

                // Same connection test as just above, now deciding whether the report may be
                // generated.
                if (ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado()) {
                    if (ObjetosGlobais.getConexao().getCondominio() != null && ObjetosGlobais.getConexao().getCondominio().getId() != null) {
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
                } else { // Não está conectado.
                    // Not connected: the modal's Ok only runs the base handling and does not call
                    // desconectar.
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO")) {
                        @Override
                        protected void acaoBotaoOk() {
                            super.acaoBotaoOk();
                        }
                    }).mostrarDialog();
                }
            }
        });

        paneBotoes.getChildren().addAll(btnSalvar);
        paneBotoes.setSpacing(20);
        paneBotoes.setPadding(new Insets(10, 0, 10, 0));

        paneBotoes.getStyleClass().add("pelretra-fundo-principal");

        // Panel principal
        setBottom(paneBotoes);
        // Unlike BasePaneGerenciador, the form is not wrapped in a ScrollPane, so tall content
        // does not scroll.
        setCenter(paneFormulario);
    }

    protected abstract void opcaoSalvar();

    protected abstract void opcaoCancelar();
}
