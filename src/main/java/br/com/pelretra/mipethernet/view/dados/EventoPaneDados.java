/*
 * Shows the latest access event with its photos above a table of the events before it and, in the
 * changed layout, a quick user-search column beside them. The constructor picks the layout from
 * ObjetosGlobais, loads the caption map, builds the search column when the user may search, then
 * starts the fetch and builds the event panel. acaoBotaoBuscar loads one event more than the table
 * size on a worker thread, keeps the first as the featured evento and puts the rest in the table.
 * atualizaEventos copies evento and the apartment members into the labels and seven image slots,
 * and redimensionar binds each image to its box.
 */
package br.com.pelretra.mipethernet.view.dados;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.EventoController;
import br.com.pelretra.mipethernet.controller.cadastros.UsuarioController;
import br.com.pelretra.mipethernet.controller.configuracoes.ConfiguracaoController;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.EventoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.sdk.model.Rotulo;
import br.com.pelretra.mipethernet.sdk.model.Rotulo.RotuloOpcao;
import br.com.pelretra.mipethernet.sdk.model.Usuario;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusEvento;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoRecurso;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.Conteudo;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneDados;
import br.com.pelretra.mipethernet.view.cadastros.UsuarioPaneCadastro;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

public class EventoPaneDados extends BasePaneDados<EventoEntity> {

    /**
     * ivFotoPrincipal holds the main photo of the featured event; ivFoto1 to ivFoto6 are the
     * secondary slots. ivFoto1 takes either the event user's photo or the first member photo, and
     * the others take member photos. Every slot falls back to the no-photo icon.
     */
    private ImageView ivFotoPrincipal;
    private ImageView ivFoto1;
    private ImageView ivFoto2;
    private ImageView ivFoto3;
    private ImageView ivFoto4;
    private ImageView ivFoto5;
    private ImageView ivFoto6;
    /**
     * Each image view sits alone in the bordered box of the same number. redimensionar binds the
     * view's fit size to its box, so the box limits set in mostrarEventos decide how big the photo
     * is drawn.
     */
    private HBox paneFotoPrincipal;
    private HBox paneFoto1;
    private HBox paneFoto2;
    private HBox paneFoto3;
    private HBox paneFoto4;
    private HBox paneFoto5;
    private HBox paneFoto6;
    /**
     * Holds the six secondary boxes in one row, and is built only by the older layout. The changed
     * layout puts the same boxes into the paneFotos grid instead.
     */
    private HBox paneFotosAntigo;
    private GridPane paneFotos;
    private Label nome;
    private Label apto;
    private Label data;
    private Label placa;
    private Label acesso;
    private Label dispositivo;
    private Label modelo;
    private Label recurso;
    private Label veiculo;
    private Label saida;
    /**
     * Number of rows wanted in the table. The fetch asks for one more, because the first event
     * returned is taken out to fill the featured panel.
     */
    private int quantidadeEventos = 0;
    /**
     * The fetched list after its first element has been removed; it is the same list object that
     * fills the table.
     */
    private List<EventoEntity> eventos;
    /**
     * Apartment members of the featured event's user. It is null unless the fetch handler found a
     * morador or admin user with an id and an apartment, and photos of members are switched on
     * globally.
     */
    private List<UsuarioEntity> membros;
    /**
     * Featured event. It stays null until a fetch returns at least one event, and a fetch that
     * returns none leaves the previous value in place.
     */
    private EventoEntity evento;
    /**
     * Caption map loaded lazily from the configuration controller. Its APARTAMENTO entry supplies
     * the apartment wording used in labels, column headers and the search option, so it must be
     * loaded before any of these are built.
     */
    private Map<RotuloOpcao, Rotulo> labelsAtuais;
    private ConfiguracaoController configuracaoController;
    private UsuarioController usuarioController;
    private EventoController controller;
    /**
     * Both flags are reset at each atualizaEventos call. isRecursoVeiculo is set for RF, TAG,
     * TEMPLATE and FACE events, and isFotoVeiculo when that resource carries photo bytes; together
     * they decide whether the user photo goes to the main image or to ivFoto1.
     */
    private boolean isFotoVeiculo;
    private boolean isRecursoVeiculo;
    /**
     * Two-column grid of the changed layout: the featured-event panel goes in column 0 at 65% of
     * the width and the quick-search column in column 1 at 35%.
     */
    private GridPane paneConteudoEventos;
    //Tipos de célula das tabelas
    private final int DATA = 0;
    /**
     * These cell-type values are constant variables, which is what lets the cell factories use
     * them as case labels; they must stay distinct or those switches stop compiling.
     */
    private final int NOME = 1;
    private final int APTO = 2;
    private final int RECURSO = 3;
    private final int ACESSO = 4;
    private final int DISPOSITIVO = 5;
    private final int PLACA = 6;
    private final int ACOES = 10;
    //Busca Rápida
    private List<String> tiposBusca;
    private ComboBox cBoxTipoBusca;
    private Label busca;
    private Button btnNovoMorador;
    private Button btnNovoVisitante;
    private Button btnLimparPesquisa;
    /**
     * Result of the latest quick search; limpaDadosBusca replaces it with an empty list.
     */
    private List<UsuarioEntity> usuariosBusca;
    private TableView tabelaUsuarios;
    private GridPane paneTabela;
    /**
     * Action column of the search table, holding one edit button per row; its width is pinned to a
     * fifth of the table width.
     */
    protected TableColumn<UsuarioEntity, Void> colunaBotoesBusca;
    /**
     * Decided once in the constructor. When false, none of the search controls, tiposBusca or
     * tabelaUsuarios are created.
     */
    private boolean isPermissaoBusca = false;

    /**
     * The boolean passed to the base class is the same layout flag that every branch below reads.
     * Registering this pane in ObjetosGlobais before any other step is what lets other screens
     * reach it to request a reload.
     */
    public EventoPaneDados() {
        super(ObjetosGlobais.isVersaoLayoutAlterado());
        ObjetosGlobais.setPaneEventos(this);

        // Permission example: with a connection and a logged user of NIVEL_3 the check is false
        // and no search column is built. With no logged user, or with no connection, it is true
        // whatever the level.
        if (ObjetosGlobais.isVersaoLayoutAlterado()) {
            //Se não há usuário logado ou conexão, ou se o nível de acesso do usuário é 1 ou 2, realiza a montagem da tela de busca rápida.
            //Se o usuário estiver desconectado, ele tem permissão por padrão.
            if ((ObjetosGlobais.getUsuarioLogado() == null || ObjetosGlobais.getConexao() == null) || (ObjetosGlobais.getConexao() != null && ObjetosGlobais.getUsuarioLogado() != null && (ObjetosGlobais.getUsuarioLogado().getNivelAcesso() == Usuario.Nivel.NIVEL_1 || ObjetosGlobais.getUsuarioLogado().getNivelAcesso() == Usuario.Nivel.NIVEL_2))) {
                isPermissaoBusca = true;
            }

            // Read before the fetch starts, because acaoBotaoBuscar uses it to size the request.
            quantidadeEventos = ObjetosGlobais.getQtdEventos();

            if (labelsAtuais == null) {
                // Loaded here because montaTelaBuscaRapida and mostrarEventos both read the
                // APARTAMENTO caption while they build their controls.
                labelsAtuais = getConfiguracaoController().carregarConfiguracaoLabels();
            }

            // Both columns may grow; their percent widths keep the split at 65 to 35 when the
            // window is resized.
            ColumnConstraints colunaInfoEvento = new ColumnConstraints();
            colunaInfoEvento.setPercentWidth(65);
            colunaInfoEvento.setHgrow(Priority.ALWAYS);
            ColumnConstraints colunaBuscaRapida = new ColumnConstraints();
            colunaBuscaRapida.setPercentWidth(35);
            colunaBuscaRapida.setHgrow(Priority.ALWAYS);
            paneConteudoEventos = new GridPane();
            paneConteudoEventos.setVgap(5);
            paneConteudoEventos.setHgap(5);
            paneConteudoEventos.getColumnConstraints().addAll(colunaInfoEvento, colunaBuscaRapida);

            if (isPermissaoBusca) {
                // The returned list is extended in place with add, so the controller must hand
                // back a modifiable list. The apartment-block option is appended after the
                // controller's options, so its index follows theirs.
                tiposBusca = getController().buscarTiposBuscaRapida();
                tiposBusca.add(StringsSistema.getString("PELRETRA_APARTAMENTO_ROTULO", labelsAtuais.get(RotuloOpcao.APARTAMENTO).getRotulo()) + " - " + StringsSistema.getString("PELRETRA_BLOCO"));
                montaTelaBuscaRapida();
            }

            // The fetch starts before mostrarEventos creates the labels and image views. Its
            // success handler writes to them, which works because Task handlers are delivered on
            // the FX thread, so when this constructor runs there they cannot fire until it has
            // returned.
            carregarItens();
            mostrarEventos();
        } else {
            // The older layout has no search column and no permission check; it only reads the row
            // count and the captions before loading and building.
            quantidadeEventos = ObjetosGlobais.getQtdEventos();

            if (labelsAtuais == null) {
                labelsAtuais = getConfiguracaoController().carregarConfiguracaoLabels();
            }

            carregarItens();
            mostrarEventos();
        }
    }

    @Override
    protected String getTitulo() {
        return "";
    }

    @Override
    protected String getDescricao() {
        return "";
    }

    @Override
    protected String getBreadCrumb() {
        return "";
    }

    @Override
    protected void carregarItens() {
        acaoBotaoBuscar();
    }

    @Override
    protected void criarColunasTabelas() {
        if (labelsAtuais == null) {
            labelsAtuais = getConfiguracaoController().carregarConfiguracaoLabels();
        }
        
        coluna = new TableColumn(StringsSistema.getString("PELRETRA_DATA"));
        criarFactoryEvento(DATA);
        // Sorting is disabled on every column, so the rows keep the order the controller returned
        // them in.
        coluna.setSortable(false);
        tabela.getColumns().add(coluna);
        coluna = new TableColumn(StringsSistema.getString("PELRETRA_USUARIO"));
        criarFactoryEvento(NOME);
        coluna.setSortable(false);
        tabela.getColumns().add(coluna);
        // Header is the configured apartment caption followed by the block word, the same text as
        // the apartment-block option in the quick search.
        coluna = new TableColumn(StringsSistema.getString("PELRETRA_APARTAMENTO_ROTULO", labelsAtuais.get(RotuloOpcao.APARTAMENTO).getRotulo()) + " - " + StringsSistema.getString("PELRETRA_BLOCO"));
        criarFactoryEvento(APTO);
        coluna.setSortable(false);
        tabela.getColumns().add(coluna);
        // Device and output share one column; the DISPOSITIVO cell joins both values with a dash.
        coluna = new TableColumn(StringsSistema.getString("PELRETRA_DISPOSITIVO") + " - " + StringsSistema.getString("PELRETRA_SAIDA"));
        criarFactoryEvento(DISPOSITIVO);
        coluna.setSortable(false);
        tabela.getColumns().add(coluna);
        coluna = new TableColumn(StringsSistema.getString("PELRETRA_RECURSO"));
        criarFactoryEvento(RECURSO);
        coluna.setSortable(false);
        tabela.getColumns().add(coluna);
        coluna = new TableColumn(StringsSistema.getString("PELRETRA_ACESSO"));
        criarFactoryEvento(ACESSO);
        coluna.setSortable(false);
        tabela.getColumns().add(coluna);
        coluna = new TableColumn(StringsSistema.getString("PELRETRA_VEICULO"));
        criarFactoryEvento(PLACA);
        coluna.setSortable(false);
        tabela.getColumns().add(coluna);

        // The table goes in row 1 because both layouts of mostrarEventos place their event panel
        // in row 0 of paneConteudo.
        paneConteudo.add(tabela, 0, 1);
        GridPane.setVgrow(tabela, Priority.ALWAYS);
        GridPane.setHgrow(tabela, Priority.ALWAYS);
    }

    @Override
    protected void acaoBotaoBuscar() {
        //Realiza a busca dos eventos em segundo plano
        Task<Void> task = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                // The inherited itens field is written on the worker thread and read by the
                // success handler, which runs on the FX thread after the task ends.
                itens = getController().buscarEventos("", quantidadeEventos + 1, true);
                return null;
            }
        };

        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                // With an empty result, evento and membros are not touched, so the featured panel
                // keeps showing the previous event while the table is emptied.
                if (itens.size() > 0) {
                    evento = itens.get(0);
                    itens.remove(0);
                    // Only the featured event has its photos fetched; the table rows are shown
                    // from the data the list query returned.
                    evento = getController().buscarFotosEventoPrincipal(evento);

                    // Members are fetched only when the user has an id and a non-empty apartment,
                    // is MORADOR or ADMIN, and member photos are switched on. Any other event sets
                    // membros to null, which makes atualizaEventos fill every member slot with the
                    // no-photo icon.
                    if (evento.getUsuario() != null && evento.getUsuario().getId() != null && evento.getUsuario().getApartamento() != null && !evento.getUsuario().getApartamento().isEmpty() && (evento.getUsuario().getTipoUsuario() == Categoria.MORADOR || evento.getUsuario().getTipoUsuario() == Categoria.ADMIN) && ObjetosGlobais.isMostrarFotosMembro()) {
                        membros = getUsuarioController().buscarMembrosApartamento(evento.getUsuario());
                    } else {
                        membros = null;
                    }
                }

                // eventos and itens now refer to the same list, which no longer holds the featured
                // event.
                eventos = itens;
                
                // onSucceeded already runs on the FX thread; runLater only queues the repaint to
                // run after this handler returns.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // false keeps atualizaEventos from calling carregarItens, which would
                        // start another fetch and, through this same handler, repeat without end.
                        atualizaEventos(false);
                        tabela.setItems(FXCollections.observableArrayList(eventos));
                    }
                });
            }
        });

        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                // The fetch failed: the error is printed and the table shows the empty-table
                // message, which asks the user to check the connection.
                task.getException().printStackTrace();
                atualizaTextoTabelaVazia();
                tabela.setItems(FXCollections.observableArrayList(new ArrayList<EventoEntity>()));
            }
        });

        // The task is run by a plain thread created here; nothing keeps a reference to it or waits
        // for it.
        Thread th = new Thread(task);
        th.start();
    }

    @Override
    protected void atualizaTextoTabelaVazia() {
        // The placeholder says that no event was found and asks the user to check the connection;
        // it is set only when the fetch fails.
        tabela.setPlaceholder(new Label(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA", StringsSistema.getString("PELRETRA_NENHUM"), StringsSistema.getString("PELRETRA_EVENTO_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADO")) + ". " + StringsSistema.getString("PELRETRA_VERIFIQUE_CONEXAO")));
    }

    /**
     * Events are read-only on this screen: the header, count, edit, delete and create hooks of the
     * base pane are left empty.
     */
    @Override
    protected void criarPaneCabecalho() {

    }

    @Override
    protected void atualizarQuantidadeRegistros() {

    }

    @Override
    protected void acaoBotaoEditar(EventoEntity item) {

    }

    @Override
    protected void acaoBotaoApagar(EventoEntity item) {

    }

    @Override
    protected void acaoBotaoCadastrar() {

    }

    /**
     * Bulk deletion throws UnsupportedOperationException, so nothing may route a delete action to
     * this pane.
     */
    @Override
    protected void acaoBotaoExcluir() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void acaoBotaoExcluirTodos() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    /**
     * Builds the featured-event panel for the active layout, creates every label and image view
     * that atualizaEventos writes, and ends by calling it. At construction evento is still null,
     * so the first pass shows blank captions and no-photo icons until the fetch completes.
     */
    private void mostrarEventos() {
        //Verifica se é a nova implementação do layout de eventos ou a atual
        if (ObjetosGlobais.isVersaoLayoutAlterado()) {
            //Monta o painel da último evento
            GridPane paneEvento = new GridPane();
            paneEvento.setVgap(5);
            paneEvento.setHgap(5);

            // umaColuna is an inherited single-column constraint, so the data grid and the photos
            // grid stack in one column.
            paneEvento.getColumnConstraints().add(umaColuna);

            //Monta painel de dados
            GridPane paneDadosAcesso = new GridPane();
            paneDadosAcesso.setHgap(3);
            paneDadosAcesso.setVgap(3);
            // The same 50% constraint object is added twice, giving two equal columns.
            ColumnConstraints colunaIgual = new ColumnConstraints();
            colunaIgual.setPercentWidth(50);
            paneDadosAcesso.getColumnConstraints().addAll(colunaIgual, colunaIgual);
            // Four rows of two captions: name and date, apartment and device, resource and access,
            // vehicle and output. Each label starts with its caption only and is filled by
            // atualizaEventos.
            nome = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_NOME") + ": ");
            data = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DATA") + ": ");
            paneDadosAcesso.add(nome, 0, 0);
            paneDadosAcesso.add(data, 1, 0);
            apto = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_APARTAMENTO_ROTULO", labelsAtuais.get(RotuloOpcao.APARTAMENTO).getRotulo()) + ": ");
            dispositivo = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DISPOSITIVO") + ": ");
            paneDadosAcesso.add(apto, 0, 1);
            paneDadosAcesso.add(dispositivo, 1, 1);
            recurso = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_RECURSO") + ": ");
            acesso = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_ACESSO") + ": ");
            paneDadosAcesso.add(recurso, 0, 2);
            paneDadosAcesso.add(acesso, 1, 2);
            veiculo = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_VEICULO") + ": ");
            saida = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_SAIDA") + ": ");
            paneDadosAcesso.add(veiculo, 0, 3);
            paneDadosAcesso.add(saida, 1, 3);

            //Monta painel de foto
            Label lblMembros = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_MEMBROS"), ComponentesFactory.TipoFonte.FONTE_SECUNDARIA);
            // Main photo box, at least 150 by 200 and at most 250 by 300. It spans two grid rows
            // so it stands beside both rows of member photos.
            paneFotoPrincipal = new HBox();
            paneFotoPrincipal = (HBox) ComponentesFactory.criarBorda(paneFotoPrincipal);
            paneFotoPrincipal.setMinWidth(150);
            paneFotoPrincipal.setMinHeight(200);
            paneFotoPrincipal.setMaxSize(250, 300);
            paneFotoPrincipal.setAlignment(Pos.CENTER);
            ivFotoPrincipal = new ImageView(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));

            System.out.println("IvFotoMontarEvento:" + ivFotoPrincipal);

            paneFotoPrincipal.getChildren().add(ivFotoPrincipal);
            // Whenever a new image is set, redimensionar runs again and binds the views to their
            // boxes once more. Binding a JavaFX property again replaces its earlier binding, so
            // repeated calls do not pile up.
            ivFotoPrincipal.imageProperty().addListener(new ChangeListener<Image>() {
                @Override
                public void changed(ObservableValue<? extends Image> observable, Image oldValue, Image newValue) {

                    redimensionar();
                }
            });

            // Secondary boxes in this layout are at least 70 by 100 and at most 140 by 170, so
            // they can grow with the window up to that limit.
            paneFoto1 = new HBox();
            paneFoto1 = (HBox) ComponentesFactory.criarBorda(paneFoto1);
            paneFoto1.setMinWidth(70);
            paneFoto1.setMinHeight(100);
            paneFoto1.setMaxSize(140, 170);
            paneFoto1.setAlignment(Pos.CENTER);
            ivFoto1 = new ImageView(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
            ivFoto1.imageProperty().addListener(new ChangeListener<Image>() {
                @Override
                public void changed(ObservableValue<? extends Image> observable, Image oldValue, Image newValue) {

                    redimensionar();
                }
            });
            paneFoto1.getChildren().add(ivFoto1);

            paneFoto2 = new HBox();
            paneFoto2 = (HBox) ComponentesFactory.criarBorda(paneFoto2);
            paneFoto2.setMinWidth(70);
            paneFoto2.setMinHeight(100);
            paneFoto2.setMaxSize(140, 170);
            ivFoto2 = new ImageView(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
            ivFoto2.imageProperty().addListener(new ChangeListener<Image>() {
                @Override
                public void changed(ObservableValue<? extends Image> observable, Image oldValue, Image newValue) {

                    redimensionar();
                }
            });
            paneFoto2.getChildren().add(ivFoto2);

            paneFoto3 = new HBox();
            paneFoto3 = (HBox) ComponentesFactory.criarBorda(paneFoto3);
            paneFoto3.setMinWidth(70);
            paneFoto3.setMinHeight(100);
            paneFoto3.setMaxSize(140, 170);
            paneFoto3.setAlignment(Pos.CENTER);
            ivFoto3 = new ImageView(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
            ivFoto3.imageProperty().addListener(new ChangeListener<Image>() {
                @Override
                public void changed(ObservableValue<? extends Image> observable, Image oldValue, Image newValue) {

                    redimensionar();
                }
            });
            paneFoto3.getChildren().add(ivFoto3);

            paneFoto4 = new HBox();
            paneFoto4 = (HBox) ComponentesFactory.criarBorda(paneFoto4);
            paneFoto4.setMinWidth(70);
            paneFoto4.setMinHeight(100);
            paneFoto4.setMaxSize(140, 170);
            paneFoto4.setAlignment(Pos.CENTER);
            ivFoto4 = new ImageView(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
            ivFoto4.imageProperty().addListener(new ChangeListener<Image>() {
                @Override
                public void changed(ObservableValue<? extends Image> observable, Image oldValue, Image newValue) {

                    redimensionar();
                }
            });
            paneFoto4.getChildren().add(ivFoto4);

            paneFoto5 = new HBox();
            paneFoto5 = (HBox) ComponentesFactory.criarBorda(paneFoto5);
            paneFoto5.setMinWidth(70);
            paneFoto5.setMinHeight(100);
            paneFoto5.setMaxSize(140, 170);
            paneFoto5.setAlignment(Pos.CENTER);
            ivFoto5 = new ImageView(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
            paneFoto5.getChildren().add(ivFoto5);
            ivFoto5.imageProperty().addListener(new ChangeListener<Image>() {
                @Override
                public void changed(ObservableValue<? extends Image> observable, Image oldValue, Image newValue) {

                    redimensionar();
                }
            });

            paneFoto6 = new HBox();
            paneFoto6 = (HBox) ComponentesFactory.criarBorda(paneFoto6);
            paneFoto6.setMinWidth(70);
            paneFoto6.setMinHeight(100);
            paneFoto6.setMaxSize(140, 170);
            paneFoto6.setAlignment(Pos.CENTER);
            ivFoto6 = new ImageView(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
            paneFoto6.getChildren().add(ivFoto6);
            ivFoto6.imageProperty().addListener(new ChangeListener<Image>() {
                @Override
                public void changed(ObservableValue<? extends Image> observable, Image oldValue, Image newValue) {

                    redimensionar();
                }
            });

            // Grid layout: the members caption sits in row 0 starting at column 1 and spans three
            // columns; the main photo fills column 0 over rows 1 and 2; slots 1 to 3 fill row 1
            // and slots 4 to 6 fill row 2, columns 1 to 3.
            paneFotos = new GridPane();
            paneFotos.setVgap(5);
            paneFotos.setHgap(5);
            GridPane.setColumnSpan(lblMembros, 3);
            paneFotos.add(lblMembros, 1, 0);

            GridPane.setRowSpan(paneFotoPrincipal, 2);
            paneFotos.add(paneFotoPrincipal, 0, 1);
            paneFotos.add(paneFoto1, 1, 1);
            paneFotos.add(paneFoto2, 2, 1);
            paneFotos.add(paneFoto3, 3, 1);
            paneFotos.add(paneFoto4, 1, 2);
            paneFotos.add(paneFoto5, 2, 2);
            paneFotos.add(paneFoto6, 3, 2);
            HBox paneFotosEvento = ComponentesFactory.criarPaneHorizontal(5, Pos.CENTER_LEFT, paneFotos);

            //Monta o painel do último evento
            paneEvento.add(paneDadosAcesso, 0, 0);
            paneEvento.add(paneFotosEvento, 0, 1);

            //Adiciona o painel do último evento no paneConteudoEventos
            paneConteudoEventos.add(ComponentesFactory.criarPaneComBordaTitulo(StringsSistema.getString("PELRETRA_ULTIMO_EVENTO"), paneEvento), 0, 0);

            //Adiciona o paneConteudoEventos no paneConteudo
            paneConteudo.add(paneConteudoEventos, 0, 0);

            atualizaEventos(false);
        } else {
            //Monta o painel de evento
            GridPane paneEvento = new GridPane();
            paneEvento.setVgap(5);
            paneEvento.setHgap(5);
            ColumnConstraints colunaFoto = new ColumnConstraints();
            ColumnConstraints colunaPaneDados = new ColumnConstraints();
            colunaFoto.setHgrow(Priority.NEVER);
            colunaPaneDados.setHgrow(Priority.ALWAYS);
            paneEvento.getColumnConstraints().addAll(colunaFoto, colunaPaneDados);

            //Monta painel de foto
            paneFotoPrincipal = new HBox();
            paneFotoPrincipal = (HBox) ComponentesFactory.criarBorda(paneFotoPrincipal);
            // Minimum and maximum are equal, so the main box here is always 175 by 225 whatever
            // the window size.
            paneFotoPrincipal.setMinWidth(175);
            paneFotoPrincipal.setMinHeight(225);
            paneFotoPrincipal.setMaxSize(175, 225);
            paneFotoPrincipal.setAlignment(Pos.CENTER);
            GridPane.setRowSpan(paneFotoPrincipal, 2);
            paneEvento.add(paneFotoPrincipal, 0, 0);
            ivFotoPrincipal = new ImageView(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
            paneFotoPrincipal.getChildren().add(ivFotoPrincipal);
            ivFotoPrincipal.imageProperty().addListener(new ChangeListener<Image>() {
                @Override
                public void changed(ObservableValue<? extends Image> observable, Image oldValue, Image newValue) {
                    redimensionar();
                }
            });

            //Monta painel de dados
            GridPane paneDados = new GridPane();
            paneDados.setHgap(3);
            paneDados.setVgap(3);
            // duasColunasIguais is an inherited constraint, added twice for two equal data
            // columns.
            paneDados.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);
            // This layout creates name, apartment, date, plate, access, model, device and resource
            // labels plus the members caption in row 4; it does not create veiculo or saida.
            nome = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_NOME") + ": ");
            apto = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_APARTAMENTO_ROTULO", labelsAtuais.get(RotuloOpcao.APARTAMENTO).getRotulo()) + ": ");
            paneDados.add(nome, 0, 0);
            paneDados.add(apto, 1, 0);
            data = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DATA") + ": ");
            placa = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_VEICULO_PLACA") + ": ");
            paneDados.add(data, 0, 1);
            paneDados.add(placa, 1, 1);
            acesso = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_ACESSO") + ": ");
            modelo = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_VEICULO_MODELO") + ": ");
            paneDados.add(acesso, 0, 2);
            paneDados.add(modelo, 1, 2);
            dispositivo = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DISPOSITIVO") + ": ");
            recurso = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_RECURSO") + ": ");
            paneDados.add(dispositivo, 0, 3);
            paneDados.add(recurso, 1, 3);
            Label lblMembros = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_MEMBROS"), ComponentesFactory.TipoFonte.FONTE_SECUNDARIA);
            paneDados.add(lblMembros, 0, 4);

            // Secondary boxes here are fixed at 95 by 125, since minimum and maximum are the same.
            paneFoto1 = new HBox();
            paneFoto1 = (HBox) ComponentesFactory.criarBorda(paneFoto1);
            paneFoto1.setMinWidth(95);
            paneFoto1.setMinHeight(125);
            paneFoto1.setMaxSize(95, 125);
            paneFoto1.setAlignment(Pos.CENTER);
            ivFoto1 = new ImageView(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
            ivFoto1.imageProperty().addListener(new ChangeListener<Image>() {
                @Override
                public void changed(ObservableValue<? extends Image> observable, Image oldValue, Image newValue) {

                    redimensionar();
                }
            });
            paneFoto1.getChildren().add(ivFoto1);

            paneFoto2 = new HBox();
            paneFoto2 = (HBox) ComponentesFactory.criarBorda(paneFoto2);
            paneFoto2.setMinWidth(95);
            paneFoto2.setMinHeight(125);
            paneFoto2.setMaxSize(95, 125);
            ivFoto2 = new ImageView(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
            ivFoto2.imageProperty().addListener(new ChangeListener<Image>() {
                @Override
                public void changed(ObservableValue<? extends Image> observable, Image oldValue, Image newValue) {

                    redimensionar();
                }
            });
            paneFoto2.getChildren().add(ivFoto2);

            paneFoto3 = new HBox();
            paneFoto3 = (HBox) ComponentesFactory.criarBorda(paneFoto3);
            paneFoto3.setMinWidth(95);
            paneFoto3.setMinHeight(125);
            paneFoto3.setMaxSize(95, 125);
            paneFoto3.setAlignment(Pos.CENTER);
            ivFoto3 = new ImageView(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
            ivFoto3.imageProperty().addListener(new ChangeListener<Image>() {
                @Override
                public void changed(ObservableValue<? extends Image> observable, Image oldValue, Image newValue) {

                    redimensionar();
                }
            });
            paneFoto3.getChildren().add(ivFoto3);

            paneFoto4 = new HBox();
            paneFoto4 = (HBox) ComponentesFactory.criarBorda(paneFoto4);
            paneFoto4.setMinWidth(95);
            paneFoto4.setMinHeight(125);
            paneFoto4.setMaxSize(95, 125);
            paneFoto4.setAlignment(Pos.CENTER);
            ivFoto4 = new ImageView(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
            ivFoto4.imageProperty().addListener(new ChangeListener<Image>() {
                @Override
                public void changed(ObservableValue<? extends Image> observable, Image oldValue, Image newValue) {

                    redimensionar();
                }
            });
            paneFoto4.getChildren().add(ivFoto4);

            paneFoto5 = new HBox();
            paneFoto5 = (HBox) ComponentesFactory.criarBorda(paneFoto5);
            paneFoto5.setMinWidth(95);
            paneFoto5.setMinHeight(125);
            paneFoto5.setMaxSize(95, 125);
            paneFoto5.setAlignment(Pos.CENTER);
            ivFoto5 = new ImageView(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
            paneFoto5.getChildren().add(ivFoto5);
            ivFoto5.imageProperty().addListener(new ChangeListener<Image>() {
                @Override
                public void changed(ObservableValue<? extends Image> observable, Image oldValue, Image newValue) {

                    redimensionar();
                }
            });

            paneFoto6 = new HBox();
            paneFoto6 = (HBox) ComponentesFactory.criarBorda(paneFoto6);
            paneFoto6.setMinWidth(95);
            paneFoto6.setMinHeight(125);
            paneFoto6.setMaxSize(95, 125);
            paneFoto6.setAlignment(Pos.CENTER);
            ivFoto6 = new ImageView(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
            paneFoto6.getChildren().add(ivFoto6);
            ivFoto6.imageProperty().addListener(new ChangeListener<Image>() {
                @Override
                public void changed(ObservableValue<? extends Image> observable, Image oldValue, Image newValue) {

                    redimensionar();
                }
            });

            // All six secondary boxes go in one horizontal row under the data grid, in the data
            // column.
            paneFotosAntigo = ComponentesFactory.criarPaneHorizontal(5, Pos.CENTER_LEFT, paneFoto1, paneFoto2, paneFoto3, paneFoto4, paneFoto5, paneFoto6);

            //Monta o painel do último evento
            paneEvento.add(paneDados, 1, 0);
            paneEvento.add(paneFotosAntigo, 1, 1);

            //Adiciona o painel do último evento no paneCabecalho
            paneCabecalho.add(paneEvento, 0, 0);

            HBox paneTitulo = new HBox();
            Label titulo = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_ULTIMOS_EVENTOS"), ComponentesFactory.TipoFonte.FONTE_SECUNDARIA);
            titulo.setAlignment(Pos.CENTER);
            GridPane.setHalignment(paneTitulo, HPos.CENTER);
            paneTitulo.setAlignment(Pos.CENTER);
            paneTitulo.getChildren().add(titulo);

            //Adiciona o paneCabecalho no paneConteudo
            paneConteudo.add(paneCabecalho, 0, 0);
            paneCabecalho.add(paneTitulo, 0, 1);

            atualizaEventos(false);
        }
    }
    
    /**
     * Entry point for other screens. The work is posted to the FX thread, and true makes
     * atualizaEventos start a new fetch first. The fetch is asynchronous, so the panel is painted
     * at once with the current evento and again when the fetch handler calls
     * atualizaEventos(false) with the new one.
     */
    public void atualizaEventos() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                atualizaEventos(true);       
            }
        });
    }

    /**
     * Steps, in order: start a fetch when asked, reset the photos, fill the captions from evento,
     * choose the main photo from the resource or the user, place the user photo when the resource
     * has its own, fill the member slots, then rebind sizes. Must run on the FX thread, since it
     * changes nodes that are on screen.
     */
    private void atualizaEventos(boolean carregaItens) {
        if (carregaItens) {
            carregarItens();
        }

        // Limpa a foto principal e as fotos 2 a 6
        ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));

        System.out.println("atualizaEventos:" + ivFotoPrincipal);

        ivFoto2.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
        ivFoto3.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
        ivFoto4.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
        ivFoto5.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
        ivFoto6.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));

        // Preenche os campos do último evento
        if (evento != null) {
            // A missing registration date leaves only the caption.
            data.setText(StringsSistema.getString("PELRETRA_DATA") + ": " + (evento.getDataRegistro() != null ? getDataFormatada(evento.getDataRegistro()) : ""));
            // Se o evento possuir algum status definido, recupera o texto e mostra
            if (evento.getStatusEvento() != null) {
                // Se o status for uma tecla diferente de 0, mostra o status + tecla
                if (evento.getStatusEvento() != null && (evento.getStatusEvento() == StatusEvento.ACIONAMENTO_TECLA1 || evento.getStatusEvento() == StatusEvento.ACIONAMENTO_TECLA2 || evento.getStatusEvento() == StatusEvento.ACIONAMENTO_TECLA3 || evento.getStatusEvento() == StatusEvento.ACIONAMENTO_TECLA4 || evento.getStatusEvento() == StatusEvento.ACIONAMENTO_TECLA5)) {
                    acesso.setText(StringsSistema.getString("PELRETRA_ACESSO") + ": " + StringsSistema.getString("PELRETRA_STATUS_" + evento.getStatusEvento() + "_REDUZIDO"));
                    acesso.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_STATUS_" + evento.getStatusEvento() + "_REDUZIDO")));
                } else {
                    acesso.setText(StringsSistema.getString("PELRETRA_ACESSO") + ": " + StringsSistema.getString("PELRETRA_STATUS_" + evento.getStatusEvento()));
                    acesso.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_STATUS_" + evento.getStatusEvento())));
                }
            } else {
                acesso.setText(StringsSistema.getString("PELRETRA_ACESSO") + ": ");
            }

            if (evento.getUsuario() != null) {
                if (evento.getUsuario().getNome() != null && !evento.getUsuario().getNome().isEmpty()) {
                    nome.setText(StringsSistema.getString("PELRETRA_NOME") + ": " + (evento.getUsuario().getNome() != null ? evento.getUsuario().getNome() : ""));
                    nome.setTooltip(ComponentesFactory.criarToolTip(evento.getUsuario().getNome()));
                } else {
                    nome.setText(StringsSistema.getString("PELRETRA_NOME") + ": ");
                }

                // The controller is asked twice: with false for the label text and, only when that
                // text is not empty, with true for the tooltip text.
                String aptoEvento = getController().buscaAptoEvento(evento.getUsuario(), false);

                if (aptoEvento != null && !aptoEvento.isEmpty()) {
                    apto.setText(StringsSistema.getString("PELRETRA_APARTAMENTO_ROTULO", labelsAtuais.get(RotuloOpcao.APARTAMENTO).getRotulo()) + ": " + aptoEvento);
                    String aptoEventoTooltip = getController().buscaAptoEvento(evento.getUsuario(), true);
                    apto.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_APARTAMENTO_ROTULO", labelsAtuais.get(RotuloOpcao.APARTAMENTO).getRotulo()) + ": " + aptoEventoTooltip));
                } else {
                    apto.setText(StringsSistema.getString("PELRETRA_APARTAMENTO_ROTULO", labelsAtuais.get(RotuloOpcao.APARTAMENTO).getRotulo()) + ": ");
                }
            } else {
                nome.setText(StringsSistema.getString("PELRETRA_NOME") + ": ");
                apto.setText(StringsSistema.getString("PELRETRA_APARTAMENTO_ROTULO", labelsAtuais.get(RotuloOpcao.APARTAMENTO).getRotulo()) + ": ");
            }

            if (evento.getDispositivo() != null) {
                if (evento.getDispositivo().getNome() != null && !evento.getDispositivo().getNome().isEmpty()) {
                    dispositivo.setText(StringsSistema.getString("PELRETRA_DISPOSITIVO") + ": " + evento.getDispositivo().getNome());
                    dispositivo.setTooltip(ComponentesFactory.criarToolTip(evento.getDispositivo().getNome()));
                } else {
                    dispositivo.setText(StringsSistema.getString("PELRETRA_DISPOSITIVO") + ": ");
                }

                // The output text comes from the controller and is only looked up when the event
                // has a device; without one, the device and output captions stay bare.
                String saidaAcionada = getController().buscaSaidaAcionada(evento);

                if (saidaAcionada != null && !saidaAcionada.isEmpty()) {
                    saida.setText(StringsSistema.getString("PELRETRA_SAIDA") + ": " + saidaAcionada);
                    saida.setTooltip(ComponentesFactory.criarToolTip(saidaAcionada));
                } else {
                    saida.setText(StringsSistema.getString("PELRETRA_SAIDA") + ": ");
                }
            } else {
                dispositivo.setText(StringsSistema.getString("PELRETRA_DISPOSITIVO") + ": ");
                saida.setText(StringsSistema.getString("PELRETRA_SAIDA") + ": ");
            }

            // The resource text is looked up only when the event has a resource type; otherwise
            // the caption stays bare.
            if (evento.getTipoRecurso() != null) {
                String recursoEvento = getController().buscaRecursoEvento(evento);

                if (recursoEvento != null && !recursoEvento.isEmpty()) {
                    recurso.setText(StringsSistema.getString("PELRETRA_RECURSO") + ": " + recursoEvento);
                    recurso.setTooltip(ComponentesFactory.criarToolTip(recursoEvento));
                } else {
                    recurso.setText(StringsSistema.getString("PELRETRA_RECURSO") + ": ");
                }
            } else {
                recurso.setText(StringsSistema.getString("PELRETRA_RECURSO") + ": ");
            }

            // The vehicle text is asked of the controller for every event, whatever its resource
            // type.
            String veiculoEvento = getController().buscaVeiculoEvento(evento);

            if (veiculoEvento != null && !veiculoEvento.isEmpty()) {
                veiculo.setText(StringsSistema.getString("PELRETRA_VEICULO") + ": " + veiculoEvento);
                veiculo.setTooltip(ComponentesFactory.criarToolTip(veiculoEvento));
            } else {
                veiculo.setText(StringsSistema.getString("PELRETRA_VEICULO") + ": ");
            }
        } else {
            data.setText(StringsSistema.getString("PELRETRA_DATA") + ": ");
            acesso.setText(StringsSistema.getString("PELRETRA_ACESSO") + ": ");
            nome.setText(StringsSistema.getString("PELRETRA_NOME") + ": ");
            apto.setText(StringsSistema.getString("PELRETRA_APARTAMENTO_ROTULO", labelsAtuais.get(RotuloOpcao.APARTAMENTO).getRotulo()) + ": ");
            dispositivo.setText(StringsSistema.getString("PELRETRA_DISPOSITIVO") + ": ");
            recurso.setText(StringsSistema.getString("PELRETRA_RECURSO") + ": ");
            veiculo.setText(StringsSistema.getString("PELRETRA_VEICULO") + ": ");
            saida.setText(StringsSistema.getString("PELRETRA_SAIDA") + ": ");
        }

        // Reset before each event, so flags from the previous featured event cannot leak into this
        // one.
        isFotoVeiculo = false;
        isRecursoVeiculo = false;

        // Carrega a imagem principal
        if (evento != null) {
            // Only these four resource types carry their own photo. For them isRecursoVeiculo is
            // set even when that photo is missing, so the next block can move the user photo into
            // the main image.
            if (evento.getTipoRecurso() != null && (evento.getTipoRecurso() == TipoRecurso.RF || evento.getTipoRecurso() == TipoRecurso.TAG || evento.getTipoRecurso() == TipoRecurso.TEMPLATE || evento.getTipoRecurso() == TipoRecurso.FACE)) {
                isRecursoVeiculo = true;

                switch (evento.getTipoRecurso()) {
                    case RF:
                        // For RF, TAG, TEMPLATE and FACE, an empty byte array counts as no photo.
                        if (evento.getRf() != null && evento.getRf().getFoto() != null && evento.getRf().getFoto().getFoto() != null && evento.getRf().getFoto().getFoto().length > 0) {
                            isFotoVeiculo = true;

                            // If the bytes cannot be decoded, the stack trace is printed and the
                            // no-photo icon takes their place, so a bad image does not stop the
                            // rest of the refresh.
                            try {
                                ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(evento.getRf().getFoto().getFoto()));
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
                            }
                        } else {
                            ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
                        }

                        break;

                    case TAG:
                        if (evento.getTag() != null && evento.getTag().getFoto() != null && evento.getTag().getFoto().getFoto() != null && evento.getTag().getFoto().getFoto().length > 0) {
                            isFotoVeiculo = true;

                            try {
                                ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(evento.getTag().getFoto().getFoto()));
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
                            }
                        } else {
                            ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
                        }

                        break;

                    case TEMPLATE:
                        if (evento.getTemplate() != null && evento.getTemplate().getFoto() != null && evento.getTemplate().getFoto().getFoto() != null && evento.getTemplate().getFoto().getFoto().length > 0) {
                            isFotoVeiculo = true;

                            try {
                                ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(evento.getTemplate().getFoto().getFoto()));
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
                            }
                        } else {
                            ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
                        }

                        break;

                    case FACE:
                        if (evento.getFace() != null && evento.getFace().getFoto() != null && evento.getFace().getFoto().getFoto() != null && evento.getFace().getFoto().getFoto().length > 0) {
                            isFotoVeiculo = true;

                            try {
                                ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(evento.getFace().getFoto().getFoto()));
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
                            }
                        } else {
                            ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
                        }

                        break;

                    default:
                        ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
                        break;
                }
            } else {
                // For any other resource type, or none, the main image is the user's photo when
                // the user has an id and non-empty photo bytes.
                if (evento.getUsuario() != null && evento.getUsuario().getId() != null && evento.getUsuario().getFoto() != null && evento.getUsuario().getFoto().getFoto() != null && evento.getUsuario().getFoto().getFoto().length > 0) {
                    try {
                        ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(evento.getUsuario().getFoto().getFoto()));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
                    }
                } else {
                    ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
                }
            }
        }

        // Index of the first member to place. 0 means ivFoto1 is still free for a member; 1 means
        // ivFoto1 already holds the user photo.
        int posicaoInicial = 0;

        // Se o recurso não tem foto própria, a foto do usuário vai para a principal; se tem, vai para a primeira foto secundária
        if (isRecursoVeiculo && !isFotoVeiculo) {
            // Example: a TAG event without a tag photo shows the user photo as the main image and
            // leaves ivFoto1 to the first member. A TAG event with a tag photo shows the tag photo
            // as the main image, puts the user photo in ivFoto1, and members start at ivFoto2.
            if (evento.getUsuario() != null && evento.getUsuario().getId() != null && evento.getUsuario().getFoto() != null && evento.getUsuario().getFoto().getFoto() != null && evento.getUsuario().getFoto().getFoto().length > 0) {
                try {
                    ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(evento.getUsuario().getFoto().getFoto()));
                } catch (IOException ex) {
                    ex.printStackTrace();
                    ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
                }
            } else {
                ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
            }
        } else if (isRecursoVeiculo && isFotoVeiculo) {
            posicaoInicial = 1;

            if (evento.getUsuario() != null && evento.getUsuario().getId() != null && evento.getUsuario().getFoto() != null && evento.getUsuario().getFoto().getFoto() != null && evento.getUsuario().getFoto().getFoto().length > 0) {
                try {
                    ivFoto1.setImage(ComponentesFactory.criarImageView(evento.getUsuario().getFoto().getFoto()));
                } catch (IOException ex) {
                    ex.printStackTrace();
                    ivFoto1.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
                }
            } else {
                ivFoto1.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
            }
        }

        // Carrega as membros que possuem fotos
        if (membros != null && membros.size() > 0) {
            List<UsuarioEntity> membrosComFoto = new ArrayList<UsuarioEntity>();
            if (evento.getUsuario() != null && evento.getUsuario().getId() != null && (evento.getUsuario().getTipoUsuario() == Categoria.MORADOR || evento.getUsuario().getTipoUsuario() == Categoria.ADMIN) && ObjetosGlobais.isMostrarFotosMembro()) {
                membrosComFoto = getUsuarioController().buscarMembrosComFoto(membros);
            }

            // When ivFoto1 is free the first member goes there and is removed from the list, so
            // index 0 again points at the next member. Otherwise the index is reset to 0 because
            // no member was used yet; either way ivFoto2 reads index 0.
            if (membrosComFoto.size() > 0) {
                if (posicaoInicial == 0) {
                    try {
                        ivFoto1.setImage(ComponentesFactory.criarImageView(membrosComFoto.get(posicaoInicial).getFoto().getFoto()));
                        membrosComFoto.remove(posicaoInicial);
                    } catch (IOException ex) {
                        ivFoto1.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
                    }
                } else {
                    posicaoInicial = 0;
                }

                try {
                    // Each slot takes the member at the current index or the no-photo icon when
                    // the list is shorter. Example with members A, B, C and ivFoto1 free: ivFoto1
                    // is A, then ivFoto2 is B, ivFoto3 is C and ivFoto4 to ivFoto6 show the icon.
                    // Members past the last slot are not shown.
                    ivFoto2.setImage(membrosComFoto.size() > posicaoInicial ? ComponentesFactory.criarImageView(membrosComFoto.get(posicaoInicial).getFoto().getFoto()) : ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
                } catch (IOException ex) {
                    ivFoto2.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
                }

                posicaoInicial++;

                try {
                    ivFoto3.setImage(membrosComFoto.size() > posicaoInicial ? ComponentesFactory.criarImageView(membrosComFoto.get(posicaoInicial).getFoto().getFoto()) : ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
                } catch (IOException ex) {
                    ivFoto3.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
                }

                posicaoInicial++;

                try {
                    ivFoto4.setImage(membrosComFoto.size() > posicaoInicial ? ComponentesFactory.criarImageView(membrosComFoto.get(posicaoInicial).getFoto().getFoto()) : ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
                } catch (IOException ex) {
                    ivFoto4.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
                }

                posicaoInicial++;

                try {
                    ivFoto5.setImage(membrosComFoto.size() > posicaoInicial ? ComponentesFactory.criarImageView(membrosComFoto.get(posicaoInicial).getFoto().getFoto()) : ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
                } catch (IOException ex) {
                    ivFoto5.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
                }

                posicaoInicial++;

                try {
                    ivFoto6.setImage(membrosComFoto.size() > posicaoInicial ? ComponentesFactory.criarImageView(membrosComFoto.get(posicaoInicial).getFoto().getFoto()) : ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
                } catch (IOException ex) {
                    ivFoto6.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
                }
            } else {
                // ivFoto1 is cleared only when it does not hold the user photo placed above.
                if (posicaoInicial == 0) {
                    ivFoto1.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
                }

                ivFoto2.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
                ivFoto3.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
                ivFoto4.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
                ivFoto5.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
                ivFoto6.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
            }
        } else {
            if (posicaoInicial == 0) {
                ivFoto1.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
            }

            ivFoto2.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
            ivFoto3.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
            ivFoto4.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
            ivFoto5.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
            ivFoto6.setImage(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SEM_FOTO));
        }

        // Called after all images are set; the image listeners also call it each time an image
        // changes.
        redimensionar();
    }

    /**
     * Binds each image view's fit width and height to its box. The changed layout uses the full
     * box size; the older layout subtracts 5, so a 175 by 225 main box gives a fit size of 170 by
     * 220.
     */
    private void redimensionar() {
        if (ObjetosGlobais.isVersaoLayoutAlterado()) {
            //Altera o tamanho da imagem para ser o tamanho do painel
            ivFotoPrincipal.fitWidthProperty().bind(paneFotoPrincipal.widthProperty());
            ivFotoPrincipal.fitHeightProperty().bind(paneFotoPrincipal.heightProperty());
            //Altera o tamanho da imagem para ser o tamanho do painel
            ivFoto1.fitWidthProperty().bind(paneFoto1.widthProperty());
            ivFoto1.fitHeightProperty().bind(paneFoto1.heightProperty());
            //Altera o tamanho da imagem para ser o tamanho do painel
            ivFoto2.fitWidthProperty().bind(paneFoto2.widthProperty());
            ivFoto2.fitHeightProperty().bind(paneFoto2.heightProperty());
            //Altera o tamanho da imagem para ser o tamanho do painel
            ivFoto3.fitWidthProperty().bind(paneFoto3.widthProperty());
            ivFoto3.fitHeightProperty().bind(paneFoto3.heightProperty());
            //Altera o tamanho da imagem para ser o tamanho do painel
            ivFoto4.fitWidthProperty().bind(paneFoto4.widthProperty());
            ivFoto4.fitHeightProperty().bind(paneFoto4.heightProperty());
            //Altera o tamanho da imagem para ser o tamanho do painel
            ivFoto5.fitWidthProperty().bind(paneFoto5.widthProperty());
            ivFoto5.fitHeightProperty().bind(paneFoto5.heightProperty());
            //Altera o tamanho da imagem para ser o tamanho do painel
            ivFoto6.fitWidthProperty().bind(paneFoto6.widthProperty());
            ivFoto6.fitHeightProperty().bind(paneFoto6.heightProperty());
        } else {
            //Altera o tamanho da imagem para ser o tamanho do painel
            ivFotoPrincipal.fitWidthProperty().bind(paneFotoPrincipal.widthProperty().subtract(5));
            ivFotoPrincipal.fitHeightProperty().bind(paneFotoPrincipal.heightProperty().subtract(5));
            //Altera o tamanho da imagem para ser o tamanho do painel
            ivFoto1.fitWidthProperty().bind(paneFoto1.widthProperty().subtract(5));
            ivFoto1.fitHeightProperty().bind(paneFoto1.heightProperty().subtract(5));
            //Altera o tamanho da imagem para ser o tamanho do painel
            ivFoto2.fitWidthProperty().bind(paneFoto2.widthProperty().subtract(5));
            ivFoto2.fitHeightProperty().bind(paneFoto2.heightProperty().subtract(5));
            //Altera o tamanho da imagem para ser o tamanho do painel
            ivFoto3.fitWidthProperty().bind(paneFoto3.widthProperty().subtract(5));
            ivFoto3.fitHeightProperty().bind(paneFoto3.heightProperty().subtract(5));
            //Altera o tamanho da imagem para ser o tamanho do painel
            ivFoto4.fitWidthProperty().bind(paneFoto4.widthProperty().subtract(5));
            ivFoto4.fitHeightProperty().bind(paneFoto4.heightProperty().subtract(5));
            //Altera o tamanho da imagem para ser o tamanho do painel
            ivFoto5.fitWidthProperty().bind(paneFoto5.widthProperty().subtract(5));
            ivFoto5.fitHeightProperty().bind(paneFoto5.heightProperty().subtract(5));
            //Altera o tamanho da imagem para ser o tamanho do painel
            ivFoto6.fitWidthProperty().bind(paneFoto6.widthProperty().subtract(5));
            ivFoto6.fitHeightProperty().bind(paneFoto6.heightProperty().subtract(5));
        }
    }

    /**
     * Sets a cell factory on the column currently held by coluna. No cell value factory is set, so
     * the item passed in is null; each cell instead reads its event from the table items at
     * getIndex(), and empty is true only for rows past the end. Every update builds a new label.
     */
    public void criarFactoryEvento(int tipoCelula) {
        Callback<TableColumn<EventoEntity, String>, TableCell<EventoEntity, String>> stringFactory = new Callback<TableColumn<EventoEntity, String>, TableCell<EventoEntity, String>>() {
            @Override
            public TableCell<EventoEntity, String> call(TableColumn<EventoEntity, String> param) {
                TableCell<EventoEntity, String> celula = new TableCell<EventoEntity, String>() {

                    private Label lblCelula;

                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);

                        if (empty) {
                            lblCelula = ComponentesFactory.criarCampoLabel("");
                            setGraphic(lblCelula);
                        } else {
                            switch (tipoCelula) {
                                case DATA:
                                    // Only the DATA case checks the row object for null; the other
                                    // cases read from it directly.
                                    if (getTableView().getItems().get(getIndex()) != null) {
                                        lblCelula = ComponentesFactory.criarCampoLabel(getDataFormatada(getTableView().getItems().get(getIndex()).getDataRegistro()));
                                        lblCelula.setTooltip(ComponentesFactory.criarToolTip(lblCelula.getText()));
                                    } else {
                                        lblCelula = ComponentesFactory.criarCampoLabel("");
                                    }
                                    break;

                                case NOME:
                                    if (getTableView().getItems().get(getIndex()).getUsuario() != null) {
                                        lblCelula = ComponentesFactory.criarCampoLabel(getTableView().getItems().get(getIndex()).getUsuario().getNome());
                                        lblCelula.setTooltip(ComponentesFactory.criarToolTip(lblCelula.getText()));
                                    } else {
                                        lblCelula = ComponentesFactory.criarCampoLabel("");
                                    }
                                    break;

                                case APTO:
                                    if (getTableView().getItems().get(getIndex()).getUsuario() != null) {
                                        String aptoEventoTooltip = getController().buscaAptoEvento(getTableView().getItems().get(getIndex()).getUsuario(), false);
                                        lblCelula = ComponentesFactory.criarCampoLabel(aptoEventoTooltip);
                                        lblCelula.setTooltip(ComponentesFactory.criarToolTip(aptoEventoTooltip));
                                    } else {
                                        lblCelula = ComponentesFactory.criarCampoLabel("");
                                    }
                                    break;

                                case DISPOSITIVO:
                                    // Shows the device name followed by a dash and the output when
                                    // the controller finds one, only the name otherwise, and
                                    // nothing when the device has no name.
                                    if (getTableView().getItems().get(getIndex()).getDispositivo() != null) {
                                        if (getTableView().getItems().get(getIndex()).getDispositivo().getNome() != null && !getTableView().getItems().get(getIndex()).getDispositivo().getNome().isEmpty()) {
                                            String saidaAcionada = getController().buscaSaidaAcionada(getTableView().getItems().get(getIndex()));

                                            if (saidaAcionada != null && !saidaAcionada.isEmpty()) {
                                                lblCelula = ComponentesFactory.criarCampoLabel(getTableView().getItems().get(getIndex()).getDispositivo().getNome() + " - " + saidaAcionada);
                                                lblCelula.setTooltip(ComponentesFactory.criarToolTip(lblCelula.getText()));
                                            } else {
                                                lblCelula = ComponentesFactory.criarCampoLabel(getTableView().getItems().get(getIndex()).getDispositivo().getNome());
                                                lblCelula.setTooltip(ComponentesFactory.criarToolTip(lblCelula.getText()));
                                            }
                                        } else {
                                            lblCelula = ComponentesFactory.criarCampoLabel("");
                                        }
                                    } else {
                                        lblCelula = ComponentesFactory.criarCampoLabel("");
                                    }
                                    break;

                                case RECURSO:
                                    if (getTableView().getItems().get(getIndex()).getTipoRecurso() != null) {
                                        String recursoEvento = getController().buscaRecursoEvento(getTableView().getItems().get(getIndex()));

                                        if (recursoEvento != null && !recursoEvento.isEmpty()) {
                                            lblCelula = ComponentesFactory.criarCampoLabel(recursoEvento);
                                            lblCelula.setTooltip(ComponentesFactory.criarToolTip(recursoEvento));
                                        } else {
                                            lblCelula = ComponentesFactory.criarCampoLabel("");
                                        }
                                    } else {
                                        lblCelula = ComponentesFactory.criarCampoLabel("");
                                    }
                                    break;

                                case ACESSO:
                                    // The access cell uses the plain status key without the keypad
                                    // _REDUZIDO variant used in the featured panel, and sets no
                                    // tooltip.
                                    lblCelula = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_STATUS_" + getTableView().getItems().get(getIndex()).getStatusEvento()));
                                    break;

                                case PLACA:
                                    String veiculoEvento = getController().buscaVeiculoEvento(getTableView().getItems().get(getIndex()));

                                    if (veiculoEvento != null && !veiculoEvento.isEmpty()) {
                                        lblCelula = ComponentesFactory.criarCampoLabel(veiculoEvento);
                                        lblCelula.setTooltip(ComponentesFactory.criarToolTip(veiculoEvento));
                                    } else {
                                        lblCelula = ComponentesFactory.criarCampoLabel("");
                                    }
                                    break;

                                default:
                                    lblCelula = ComponentesFactory.criarCampoLabel("");
                                    break;
                            }

                            setGraphic(lblCelula);
                        }
                    }
                };

                return celula;
            }
        };

        // Must be called right after coluna is set to the column this factory belongs to.
        coluna.setCellFactory(stringFactory);
    }

    /**
     * Created on first use and kept for the life of the pane.
     */
    private ConfiguracaoController getConfiguracaoController() {
        if (configuracaoController == null) {
            configuracaoController = new ConfiguracaoController();
        }

        return configuracaoController;
    }

    @Override
    protected EventoController getController() {
        // The event controller is given this pane at creation, and the same instance is reused by
        // the fetch, the cells and the featured panel.
        if (controller == null) {
            controller = new EventoController(this);
        }

        return controller;
    }

    private UsuarioController getUsuarioController() {
        if (usuarioController == null) {
            usuarioController = new UsuarioController();
        }

        return usuarioController;
    }

    /**
     * Builds the quick-search column: a filter combo, a text field with a search button, buttons
     * that open the user form for a new resident or a new visitor, and a results table with a
     * clear button that stays hidden until a search runs. It needs tiposBusca and
     * paneConteudoEventos to exist, which the constructor ensures before calling it.
     */
    private void montaTelaBuscaRapida() {
        //Monta o painel de busca rápida
        GridPane paneColunaBusca = new GridPane();
        paneColunaBusca.setVgap(5);
        paneColunaBusca.setHgap(5);

        paneColunaBusca.getColumnConstraints().add(umaColuna);

        //Monta o paneBusca
        GridPane paneBusca = new GridPane();
        paneBusca.setHgap(5);
        paneBusca.setVgap(5);

        //Cria os ColunConstraints usados para definir o tamanho
        ColumnConstraints colunaFixa = new ColumnConstraints();
        colunaFixa.setHgrow(Priority.SOMETIMES);

        ColumnConstraints colunaRedimensionavel = new ColumnConstraints();
        colunaRedimensionavel.setHgrow(Priority.ALWAYS);

        ColumnConstraints colunaIgual = new ColumnConstraints();
        colunaIgual.setPercentWidth(50);

        // The same constraint objects are shared by this grid and paneTextoBusca: fixed outer
        // columns and a middle column that always grows.
        paneBusca.getColumnConstraints().addAll(colunaFixa, colunaRedimensionavel, colunaFixa);

        // Spacer labels with fixed minimum widths fill the outer columns, so the combo and the
        // text field sit in the growing middle column of their grids.
        busca = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_BUSCA") + ": ");
        busca.setMinWidth(20);
        
        // If no option is selected the index is -1, which reaches the default case of the search
        // switch and keeps the all-fields flags.
        cBoxTipoBusca = ComponentesFactory.criarCampoComboBox(tiposBusca);
        cBoxTipoBusca.setMinWidth(80);
        cBoxTipoBusca.setPrefWidth(cBoxTipoBusca.getMinWidth());

        //Label vazia usada com espaçamento
        Label vazio = ComponentesFactory.criarCampoLabel("      ");
        vazio.setMinWidth(32);

        //Adiciona os componentes na paneBusca
        paneBusca.add(busca, 0, 0);
        paneBusca.add(cBoxTipoBusca, 1, 0);
        paneBusca.add(vazio, 2, 0);
        paneBusca.setPadding(new Insets(5, 0, 0, 0));

        //Monta o paneTextoBusca
        GridPane paneTextoBusca = new GridPane();
        paneTextoBusca.setVgap(5);
        paneTextoBusca.setHgap(5);
        paneTextoBusca.getColumnConstraints().addAll(colunaFixa, colunaRedimensionavel, colunaFixa);
        paneTextoBusca.setMinWidth(80);
        paneTextoBusca.setPrefWidth(paneTextoBusca.getMinWidth());

        //Label vazia usada com espaçamento
        Label vazio2 = ComponentesFactory.criarCampoLabel("      ");
        vazio2.setMinWidth(45);
        
        // txtBuscar and btnBuscar are inherited fields; here they become the quick-search input
        // and its trigger.
        txtBuscar = ComponentesFactory.criarCampoTexto();
        btnBuscar = ComponentesFactory.criarBotaoComIcone(ComponentesFactory.ImagemIcone.IMAGEM_BUSCAR);
        btnBuscar.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_BTN_BUSCAR_TOOLTIP")));
        btnBuscar.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                acaoBotaoBuscaRapida();
            }
        });

        //Adiciona os componentes no paneTextoBusca
        paneTextoBusca.add(vazio2, 0, 0);
        paneTextoBusca.add(txtBuscar, 1, 0);
        paneTextoBusca.add(btnBuscar, 2, 0);

        // Both buttons open the user form; true asks for a resident form and false for a visitor
        // or service-provider form, pre-filled from the search text.
        btnNovoMorador = ComponentesFactory.criarBotaoPrimarioMenorAltura(StringsSistema.getString("PELRETRA_NOVO_MORADOR"));
        btnNovoMorador.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                acaoBotaoNovo(true);
            }
        });

        btnNovoVisitante = ComponentesFactory.criarBotaoPrimarioMenorAltura(StringsSistema.getString("PELRETRA_NOVO_PRESTADOR_VISITANTE"));
        btnNovoVisitante.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                acaoBotaoNovo(false);
            }
        });

        //Cria o paneOpcoesCadastro com os botões
        VBox paneOpcoesCadastro = ComponentesFactory.criarPaneVertical(btnNovoMorador, btnNovoVisitante);

        //Cria a paneColunaBusca com os seus componentes
        paneColunaBusca.add(paneBusca, 0, 0);
        paneColunaBusca.add(paneTextoBusca, 0, 1);
        paneColunaBusca.add(paneOpcoesCadastro, 0, 2);

        //Cria as colunas do paneTabela
        paneTabela = new GridPane();
        paneTabela.setHgap(5);
        paneTabela.setVgap(5);
        colunaFixa.setHgrow(Priority.SOMETIMES);
        paneTabela.getColumnConstraints().add(colunaFixa);

        //Cria tabelaUsuarios
        tabelaUsuarios = new TableView();

        //Obtem os rótulos da montagem da coluna de apartamento
        if (labelsAtuais == null) {
            labelsAtuais = getConfiguracaoController().carregarConfiguracaoLabels();
        }

        //Cria colunas em tabelaUsuarios
        coluna = new TableColumn(StringsSistema.getString("PELRETRA_USUARIO"));
        criarFactoryUsuario(NOME);
        tabelaUsuarios.getColumns().add(coluna);

        coluna = new TableColumn(StringsSistema.getString("PELRETRA_APARTAMENTO_ROTULO", labelsAtuais.get(RotuloOpcao.APARTAMENTO).getRotulo()) + " - " + StringsSistema.getString("PELRETRA_BLOCO"));
        criarFactoryUsuario(APTO);
        tabelaUsuarios.getColumns().add(coluna);
        colunaBotoesBusca = new TableColumn("");
        // The action column's cells are Void-typed and only show a button, so the value they
        // receive is not read.
        colunaBotoesBusca.setCellValueFactory(new PropertyValueFactory("acoes"));
        // Minimum, preferred and maximum are all bound to 20% of the table width, fixing the
        // column at that size.
        colunaBotoesBusca.prefWidthProperty().bind(tabelaUsuarios.widthProperty().multiply(0.2));
        colunaBotoesBusca.minWidthProperty().bind(tabelaUsuarios.widthProperty().multiply(0.2));
        colunaBotoesBusca.maxWidthProperty().bind(tabelaUsuarios.widthProperty().multiply(0.2));
        colunaBotoesBusca.setSortable(false);
        criarFactoryBotoes();
        tabelaUsuarios.getColumns().add(colunaBotoesBusca);

        tabelaUsuarios.prefWidthProperty().bind(paneTabela.widthProperty());
        tabelaUsuarios.maxWidthProperty().bind(paneTabela.widthProperty());
        GridPane.setVgrow(tabelaUsuarios, Priority.ALWAYS);

        btnLimparPesquisa = ComponentesFactory.criarBotaoPrimarioMenorAltura(StringsSistema.getString("PELRETRA_LIMPAR_BUSCA"));
        btnLimparPesquisa.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event
            ) {
                limpaDadosBusca();
            }
        });

        //Adiciona na paneTabela usando o layout grid
        paneTabela.add(tabelaUsuarios, 0, 0);
        paneTabela.add(btnLimparPesquisa, 0, 1);

        //Adiciona o paneTabela no paneColunaBusca
        paneColunaBusca.add(paneTabela, 0, 3);
        // The results area stays hidden until a search runs and is hidden again by
        // limpaDadosBusca.
        paneTabela.setVisible(false);
        
        // Key releases bubble up from the controls inside the column, so pressing Enter in the
        // text field or on the combo runs the search.
        paneColunaBusca.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if (event.getCode() == KeyCode.ENTER) {
                    acaoBotaoBuscaRapida();
                }
            }
        });

        //Adiciona paneColunaBusca no paneConteudoEventos
        paneConteudoEventos.add(ComponentesFactory.criarPaneComBordaTitulo(StringsSistema.getString("PELRETRA_BUSCA_RAPIDA"), paneColunaBusca), 1, 0);
    }

    /**
     * Runs the user search on the FX thread. It needs a live connection and a selected condominium
     * with an id; otherwise an error dialog is shown whose OK button disconnects. Before searching
     * it clears any pending cancel flags so the new request is not treated as cancelled.
     */
    private void acaoBotaoBuscaRapida() {
        //Verifica a conexão
        if (ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado()) {
            //Verifica se tem condomínio selecionado e salvo
            if (ObjetosGlobais.getConexao().getCondominio() != null && ObjetosGlobais.getConexao().getCondominio().getId() != null) {
                if (ObjetosGlobais.isCancelarOperacao()) {
                    ObjetosGlobais.setCancelarOperacao(false);
                }

                if (ObjetosGlobais.getConexao().isComandoCancelado()) {
                    ObjetosGlobais.getConexao().setComandoCancelado(false);
                }

                // Text that trims to empty does not search; it clears the previous results
                // instead.
                if (txtBuscar.getText() != null && txtBuscar.getText() != "" && !txtBuscar.getText().trim().isEmpty() && txtBuscar.getText().trim().length() > 0) {
                    // Exactly one flag ends true after the switch. Example: position 2 sets only
                    // isCPF; position 5 sets only isApto; any unmatched position keeps isTodos.
                    boolean isTodos = true;
                    boolean isNome = !isTodos;
                    boolean isCPF = !isTodos;
                    boolean isRG = !isTodos;
                    boolean isApto = !isTodos;
                    boolean isTAG = !isTodos;

                    switch (cBoxTipoBusca.getSelectionModel().getSelectedIndex()) {
                        //Todos
                        case 0:
                            isTodos = true;
                            isNome = !isTodos;
                            isCPF = !isTodos;
                            isRG = !isTodos;
                            isApto = !isTodos;
                            isTAG = !isTodos;
                            break;
                        //Nome
                        case 1:
                            isNome = true;
                            isCPF = !isNome;
                            isRG = !isNome;
                            isApto = !isNome;
                            isTAG = !isNome;
                            isTodos = !isNome;
                            break;

                        //CPF
                        case 2:
                            isCPF = true;
                            isRG = !isCPF;
                            isApto = !isCPF;
                            isTAG = !isCPF;
                            isTodos = !isCPF;
                            isNome = !isCPF;
                            break;

                        //RG
                        case 3:
                            isRG = true;
                            isApto = !isRG;
                            isTAG = !isRG;
                            isTodos = !isRG;
                            isNome = !isRG;
                            isCPF = !isRG;
                            break;

                        //TAG
                        case 4:
                            isTAG = true;
                            isTodos = !isTAG;
                            isNome = !isTAG;
                            isCPF = !isTAG;
                            isRG = !isTAG;
                            isApto = !isTAG;
                            break;

                        //Apto/Bloco
                        case 5:
                            isApto = true;
                            isTAG = !isApto;
                            isTodos = !isApto;
                            isNome = !isApto;
                            isCPF = !isApto;
                            isRG = !isApto;
                            break;
                        default:
                            break;
                    }

                    // The trimmed text is sent, so leading and trailing spaces do not change the
                    // search.
                    usuariosBusca = (getUsuarioController().buscarUsuarios(txtBuscar.getText().trim(), isTodos, isNome, isCPF, isRG, isApto, isTAG));
                    tabelaUsuarios.setItems(FXCollections.observableArrayList(usuariosBusca));
                    tabelaUsuarios.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

                    // The placeholder is only replaced when nothing was found; a search with
                    // results leaves it as it was.
                    if (usuariosBusca.size() == 0) {
                        tabelaUsuarios.setPlaceholder(new Label(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA", StringsSistema.getString("PELRETRA_NENHUM"), StringsSistema.getString("PELRETRA_USUARIO_MINUSCULO"), StringsSistema.getString("PELRETRA_ENCONTRADO"))));
                    }

                    paneTabela.setVisible(true);
                } else {
                    limpaDadosBusca();
                }
            } else {
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO")) {
                    @Override
                    protected void acaoBotaoOk() {
                        ObjetosGlobais.desconectar();
                        super.acaoBotaoOk();
                    }
                }).mostrarDialog();
            }
        } else {
            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO")) {
                @Override
                protected void acaoBotaoOk() {
                    ObjetosGlobais.desconectar();
                    super.acaoBotaoOk();
                }
            }).mostrarDialog();
        }
    }

    /**
     * Resets the results list, hides the results area and empties the text field, so the next
     * search starts from a blank state.
     */
    private void limpaDadosBusca() {
        usuariosBusca = new ArrayList<UsuarioEntity>();
        tabelaUsuarios.setItems(FXCollections.observableArrayList(usuariosBusca));
        paneTabela.setVisible(false);
        txtBuscar.setText("");
    }

    /**
     * Same pattern as the event cells, but rows are users read by getIndex(). Empty rows get no
     * graphic, and the double-click filter only writes to the console.
     */
    public void criarFactoryUsuario(int tipoCelula) {
        Callback<TableColumn<UsuarioEntity, String>, TableCell<UsuarioEntity, String>> stringFactory = new Callback<TableColumn<UsuarioEntity, String>, TableCell<UsuarioEntity, String>>() {
            @Override
            public TableCell<UsuarioEntity, String> call(TableColumn<UsuarioEntity, String> param) {
                TableCell<UsuarioEntity, String> celula = new TableCell<UsuarioEntity, String>() {

                    private Label lblCelula;

                    @Override
                    public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);

                        if (empty) {
                            lblCelula = null;
                            setGraphic(lblCelula);
                        } else {
                            switch (tipoCelula) {
                                case NOME:
                                    if (getTableView().getItems().get(getIndex()) != null) {
                                        lblCelula = ComponentesFactory.criarCampoLabel(getTableView().getItems().get(getIndex()).getNome());
                                    } else {
                                        lblCelula = ComponentesFactory.criarCampoLabel("");
                                    }
                                    break;

                                case APTO:
                                    if (getTableView().getItems().get(getIndex()) != null) {
                                        // The apartment text comes from the event controller's
                                        // apartment lookup, given the row user and false, the same
                                        // call the event table uses.
                                        String aptoEventoTooltip = getController().buscaAptoEvento(getTableView().getItems().get(getIndex()), false);
                                        lblCelula = ComponentesFactory.criarCampoLabel(aptoEventoTooltip);
                                        lblCelula.setTooltip(ComponentesFactory.criarToolTip(aptoEventoTooltip));
                                    } else {
                                        lblCelula = ComponentesFactory.criarCampoLabel("");
                                    }
                                    break;

                                default:
                                    lblCelula = null;
                                    break;
                            }

                            setGraphic(lblCelula);
                        }
                    }
                };
                celula.addEventFilter(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        if (event.getClickCount() > 1) {
                            System.out.println("double clicked!");
                        }
                    }
                });
                return celula;
            }
        };

        coluna.setCellFactory(stringFactory);
    }

    /**
     * Each cell creates one edit button when the cell is built and shows it on every non-empty
     * update. The button reads the row at click time through getIndex(), so a reused cell edits
     * the user it currently shows.
     */
    private void criarFactoryBotoes() {
        Callback<TableColumn<UsuarioEntity, Void>, TableCell<UsuarioEntity, Void>> botoesFactory = new Callback<TableColumn<UsuarioEntity, Void>, TableCell<UsuarioEntity, Void>>() {
            @Override
            public TableCell<UsuarioEntity, Void> call(TableColumn<UsuarioEntity, Void> param) {
                final TableCell<UsuarioEntity, Void> botoesCelula = new TableCell<UsuarioEntity, Void>() {

                    Button btnEditar = ComponentesFactory.criarBotaoComIcone(ComponentesFactory.ImagemIcone.IMAGEM_BUSCAR);

                    {
                        //Ajustes do Botão
                        btnEditar.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_BTN_EDITAR") + " " + StringsSistema.getString("PELRETRA_USUARIO_MINUSCULO")));
                        btnEditar.setMinWidth(Region.USE_PREF_SIZE);
                        btnEditar.autosize();
                        this.setAlignment(Pos.CENTER);

                        btnEditar.setOnAction((event) -> {
                            //Edita o usuário da linha correspondente
                            UsuarioEntity usuario = getTableView().getItems().get(getIndex());
                            // Calls the package-private overload that takes a UsuarioEntity, not
                            // the empty base hook for events.
                            acaoBotaoEditar(usuario);

                        });
                    }

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);

                        if (empty) {
                            setGraphic(null);
                        } else {
                            setGraphic(btnEditar);
                        }

                    }
                }
                ;

                return botoesCelula;
            }
        };

        colunaBotoesBusca.setCellFactory(botoesFactory);
    }

    /**
     * Opens the user form for a new user, pre-filled from the search text according to the
     * selected filter. Example: with filter position 2 and text typed, only the CPF is set; with
     * position 0, or nothing selected, the new user is blank. The same connection and condominium
     * checks as the search apply first.
     */
    private void acaoBotaoNovo(boolean isMorador) {
        //Verifica a conexão
        if (ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado()) {
            //Verifica se tem condomínio selecionado e salvo
            if (ObjetosGlobais.getConexao().getCondominio() != null && ObjetosGlobais.getConexao().getCondominio().getId() != null) {
                if (ObjetosGlobais.isCancelarOperacao()) {
                    ObjetosGlobais.setCancelarOperacao(false);
                }

                if (ObjetosGlobais.getConexao().isComandoCancelado()) {
                    ObjetosGlobais.getConexao().setComandoCancelado(false);
                }

                UsuarioEntity usuario = new UsuarioEntity();

                if (cBoxTipoBusca.getSelectionModel().getSelectedIndex() > 0) {
                    switch (cBoxTipoBusca.getSelectionModel().getSelectedIndex()) {
                        //Nome
                        case 1:
                            usuario.setNome(txtBuscar.getText());
                            break;

                        //CPF
                        case 2:
                            usuario.setCpf(txtBuscar.getText());
                            break;

                        //RG
                        case 3:
                            usuario.setRg(txtBuscar.getText());
                            break;

                        //TAG
                        case 4:
                            // For the TAG filter a key fob is always added, but its code is set
                            // only when the controller considers the text numeric; otherwise the
                            // fob has no code.
                            ChaveiroTAGEntity chaveiro = new ChaveiroTAGEntity();
                            if (getController().isNumerico(txtBuscar.getText())) {
                                chaveiro.setCodigo(Integer.parseInt(txtBuscar.getText()));
                            }

                            usuario.setChaveiros(new ArrayList<ChaveiroTAGEntity>());
                            usuario.getChaveiros().add(chaveiro);
                            break;

                        //Apto/Bloco
                        case 5:
                            usuario.setApartamento(txtBuscar.getText());
                            break;

                        default:
                            break;
                    }
                }

                // The menu is switched to the user section before the form replaces the main
                // content.
                ObjetosGlobais.getMenuPrincipal().atualizaMenu(Conteudo.USUARIO_MENU_INICIAL);
                ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new UsuarioPaneCadastro(usuario, isMorador));
            } else {
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO")) {
                    @Override
                    protected void acaoBotaoOk() {
                        ObjetosGlobais.desconectar();
                        super.acaoBotaoOk();
                    }
                }).mostrarDialog();
            }
        } else {
            ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO")) {
                @Override
                protected void acaoBotaoOk() {
                    ObjetosGlobais.desconectar();
                    super.acaoBotaoOk();
                }
            }).mostrarDialog();
        }
    }

    /**
     * Opens the user form for an existing user, after the same connection and condominium checks.
     * The form is treated as a resident form unless the user is a VISITANTE or PRESTADOR_SERVICO;
     * example: an ADMIN or a null user gives true.
     */
    void acaoBotaoEditar(UsuarioEntity usuario) {
        //Verifica a conexão
        if (ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado()) {
            //Verifica se tem condomínio selecionado e salvo
            if (ObjetosGlobais.getConexao().getCondominio() != null && ObjetosGlobais.getConexao().getCondominio().getId() != null) {
                if (ObjetosGlobais.isCancelarOperacao()) {
                    ObjetosGlobais.setCancelarOperacao(false);
                }

                if (ObjetosGlobais.getConexao().isComandoCancelado()) {
                    ObjetosGlobais.getConexao().setComandoCancelado(false);
                }

                ObjetosGlobais.getMenuPrincipal().atualizaMenu(Conteudo.USUARIO_MENU_INICIAL);
                boolean isMorador = (usuario == null || (usuario != null && usuario.getTipoUsuario() != Categoria.VISITANTE && usuario.getTipoUsuario() != Categoria.PRESTADOR_SERVICO));
                ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new UsuarioPaneCadastro(usuario, isMorador));

            } else {
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, StringsSistema.getString("PELRETRA_MENSAGEM_NAO_CONECTADO")) {
                    @Override
                    protected void acaoBotaoOk() {
                        ObjetosGlobais.desconectar();
                        super.acaoBotaoOk();
                    }
                }).mostrarDialog();
            }
        } else {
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
