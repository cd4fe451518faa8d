/*
 * Shows recent access events: the first event returned goes into a header with a large photo, text
 * fields and a strip of six thumbnails, and the rest fill a table below it. The constructor reads
 * the event count and the label configuration, runs carregarItens, which fetches one event more
 * than the count and splits off the first, and then runs mostrarEventos, which builds the header
 * and fills it through atualizaEventos(false). The public atualizaEventos() repeats the fetch and
 * the fill on the JavaFX application thread. The fields evento, membros and eventos carry state
 * between these steps, and the column cell factories read each row's EventoEntity straight from
 * the table's items.
 */
package br.com.pelretra.mipethernet.view.dados;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.EventoController;
import br.com.pelretra.mipethernet.controller.cadastros.UsuarioController;
import br.com.pelretra.mipethernet.controller.configuracoes.ConfiguracaoController;
import br.com.pelretra.mipethernet.entity.model.EventoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.sdk.model.Rotulo;
import br.com.pelretra.mipethernet.sdk.model.Rotulo.RotuloOpcao;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoRecurso;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.base.BasePaneDados;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.ImagemIcone;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.TipoFonte;

import static br.com.pelretra.mipethernet.sdk.model.Rotulo.RotuloOpcao.APARTAMENTO;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.util.Callback;

/**
 * Specialises the generic data pane for EventoEntity rows; the edit, delete and register actions
 * are empty here and both exclude actions throw, so the pane only displays events.
 */
public class EventoPaneDadosOld extends BasePaneDados<EventoEntity> {

    /**
     * Large header picture: a vehicle photo when the event's resource carries one, otherwise the
     * user's photo, otherwise the no-photo icon.
     */
    private ImageView ivFotoPrincipal;
    /**
     * First thumbnail: holds the user's photo when the main picture shows a vehicle, otherwise the
     * first apartment member with a photo.
     */
    private ImageView ivFoto1;
    /**
     * Thumbnails two to six are filled in order from the apartment members that have photos and
     * show the no-photo icon once the members run out.
     */
    private ImageView ivFoto2;
    private ImageView ivFoto3;
    private ImageView ivFoto4;
    private ImageView ivFoto5;
    private ImageView ivFoto6;
    /**
     * Bordered boxes that hold the image views; redimensionar binds every view's fit size to its
     * box, so all boxes and views must exist before any image is replaced, since each replacement
     * triggers it.
     */
    private HBox paneFotoPrincipal;
    private HBox paneFoto1;
    private HBox paneFoto2;
    private HBox paneFoto3;
    private HBox paneFoto4;
    private HBox paneFoto5;
    private HBox paneFoto6;
    /**
     * Horizontal strip holding the six thumbnail boxes, placed under the text fields.
     */
    private HBox paneFotos;
    /**
     * Header text fields; each shows its caption followed by ": " and the value, or the caption
     * alone when the value is missing.
     */
    private Label nome, apto, data, placa, acesso, dispositivo, modelo, recurso;

    /**
     * Number of table rows, read from ObjetosGlobais in the constructor; one event more than this
     * is fetched, the extra one going to the header.
     */
    private int quantidadeEventos = 0;
    /**
     * Events after the first, as last handed to the table.
     */
    private List<EventoEntity> eventos;
    /**
     * Members of the header user's apartment; null when that user does not qualify for member
     * photos, which makes atualizaEventos show icons in the member slots.
     */
    private List<UsuarioEntity> membros;
    /**
     * First event of the last fetch, loaded with its complete data and shown in the header rather
     * than in the table.
     */
    private EventoEntity evento;
    /**
     * Configurable labels; here only the APARTAMENTO entry is read, for the apartment caption in
     * the column title and in the apto field.
     */
    private Map<RotuloOpcao, Rotulo> labelsAtuais;
    private ConfiguracaoController configuracaoController;
    private UsuarioController usuarioController;
    private EventoController controller;

    /**
     * Set by atualizaEventos: isRecursoVeiculo when the event's resource is RF, TAG or TEMPLATE,
     * isFotoVeiculo when that resource also has non-empty photo bytes; together they decide
     * whether the user's photo goes to the main picture or to the first thumbnail.
     */
    private boolean isFotoVeiculo, isRecursoVeiculo;

    /**
     * Selectors passed to criarFactoryEvento to choose what a cell shows; being final int fields
     * with constant values, the anonymous cell can use them as switch labels. They do not fix
     * column position: criarColunasTabelas adds DISPOSITIVO before RECURSO.
     */
    private final int DATA = 0;
    private final int NOME = 1;
    private final int APTO = 2;
    private final int RECURSO = 3;
    private final int ACESSO = 4;
    private final int DISPOSITIVO = 5;
    private final int PLACA = 6;

    /**
     * Order matters here: quantidadeEventos and the labels must be ready before carregarItens
     * fetches and before mostrarEventos builds the apartment captions, and carregarItens must run
     * first so that atualizaEventos(false) finds evento and membros already set.
     */
    public EventoPaneDadosOld() {
        super();
        quantidadeEventos = ObjetosGlobais.getQtdEventos();
        // Loads the labels only if they are not there yet; criarColunasTabelas makes the same
        // check, so whichever runs first loads them and the other reuses the map.
        if (labelsAtuais == null) {
            labelsAtuais = getConfiguracaoController().carregarConfiguracaoLabels();
        }
        carregarItens();
        mostrarEventos();
    }

    /**
     * The pane shows no title, description or breadcrumb, so the base class receives empty strings
     * for all three.
     */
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
        // Loading the items is the same as a search on this pane, so both the constructor and the
        // public refresh end up in acaoBotaoBuscar.
        acaoBotaoBuscar();
    }

    /**
     * Builds seven columns in display order date, user, apartment, device, resource, access and
     * plate. Each is created into the inherited coluna field, given its cell factory and then
     * added, so criarFactoryEvento must run after coluna is assigned and before the next
     * assignment, or the factory would land on the wrong column.
     */
    @Override
    protected void criarColunasTabelas() {
        if (labelsAtuais == null) {
            labelsAtuais = getConfiguracaoController().carregarConfiguracaoLabels();
        }

        coluna = new TableColumn(StringsSistema.getString("PELRETRA_DATA"));
        criarFactoryEvento(DATA);
        tabela.getColumns().add(coluna);

        coluna = new TableColumn(StringsSistema.getString("PELRETRA_USUARIO"));
        criarFactoryEvento(NOME);
        tabela.getColumns().add(coluna);

        // The title takes the configurable APARTAMENTO label as its argument, so renaming that
        // label also renames the column.
        coluna = new TableColumn(StringsSistema.getString("PELRETRA_APARTAMENTO_ROTULO", labelsAtuais.get(APARTAMENTO).getRotulo()));
        criarFactoryEvento(APTO);
        tabela.getColumns().add(coluna);

        coluna = new TableColumn(StringsSistema.getString("PELRETRA_DISPOSITIVO"));
        criarFactoryEvento(DISPOSITIVO);
        tabela.getColumns().add(coluna);

        coluna = new TableColumn(StringsSistema.getString("PELRETRA_RECURSO"));
        criarFactoryEvento(RECURSO);
        tabela.getColumns().add(coluna);

        coluna = new TableColumn(StringsSistema.getString("PELRETRA_ACESSO"));
        criarFactoryEvento(ACESSO);
        tabela.getColumns().add(coluna);

        coluna = new TableColumn(StringsSistema.getString("PELRETRA_VEICULO_PLACA"));
        criarFactoryEvento(PLACA);
        tabela.getColumns().add(coluna);
    }

    @Override
    protected void acaoBotaoBuscar() {
        itens = getController().buscarEventos("", quantidadeEventos + 1, true);

        // The header event is replaced only when at least one event came back.
        if (itens.size() > 0) {
            evento = itens.get(0);
            // Removed so the header event does not also appear as a table row.
            itens.remove(0);
            // The list entry is swapped for the controller's complete version; the header reads
            // user, device, resource, vehicle and photo data from this object.
            evento = getController().buscarDadosCompletoEvento(evento);
            // Member photos are looked up only for a user with an id, a non-empty apartment and
            // category MORADOR or ADMIN, and only while the global member-photo option is on;
            // otherwise membros is cleared so an earlier event's members are not shown with this
            // one.
            if (evento.getUsuario() != null && evento.getUsuario().getId() != null && evento.getUsuario().getApartamento() != null && !evento.getUsuario().getApartamento().isEmpty()
                    && (evento.getUsuario().getTipoUsuario() == Categoria.MORADOR || evento.getUsuario().getTipoUsuario() == Categoria.ADMIN)
                    && ObjetosGlobais.isMostrarFotosMembro()) {
                membros = getUsuarioController().buscarMembrosApartamento(evento.getUsuario());
            } else {
                membros = null;
            }
        }

        // When nothing came back, evento and membros keep their earlier values and the table
        // receives an empty list.
        eventos = itens;
        tabela.setItems(FXCollections.observableArrayList(eventos));
    }

    @Override
    protected void atualizaTextoTabelaVazia() {
        // The empty-table text fills a template with three words and then appends ". " and the
        // check-connection text.
        tabela.setPlaceholder(new Label(StringsSistema.getString("PELRETRA_DADOS_TABELA_VAZIA",
                StringsSistema.getString("PELRETRA_NENHUM"),
                StringsSistema.getString("PELRETRA_EVENTO_MINUSCULO"),
                StringsSistema.getString("PELRETRA_ENCONTRADO")) + ". " + StringsSistema.getString("PELRETRA_VERIFIQUE_CONEXAO")));
    }

    @Override
    protected void criarPaneCabecalho() {
        // Single-column grid: mostrarEventos puts the event panel in row 0 and the title in row 1.
        paneCabecalho = new GridPane();
        paneCabecalho.setVgap(5);
        paneCabecalho.setHgap(5);
        paneCabecalho.setPadding(new Insets(5, 0, 0, 0));
        paneCabecalho.getColumnConstraints().addAll(umaColuna);
    }

    /**
     * No record count is kept on this pane; this override and the edit, delete and register
     * actions below do nothing.
     */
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
     * Builds the header once: a two-column grid whose fixed photo column holds the main picture
     * across two rows and whose growing column holds the text grid above the thumbnail strip. It
     * relies on the inherited paneCabecalho, paneConteudo and duasColunasIguais, and it ends by
     * filling the fields without a new fetch.
     */
    private void mostrarEventos() {
        GridPane paneEvento = new GridPane();
        paneEvento.setVgap(5);
        paneEvento.setHgap(5);
        ColumnConstraints colunaFoto = new ColumnConstraints();
        ColumnConstraints colunaPaneDados = new ColumnConstraints();
        colunaFoto.setHgrow(Priority.NEVER);
        colunaPaneDados.setHgrow(Priority.ALWAYS);
        paneEvento.getColumnConstraints().addAll(colunaFoto, colunaPaneDados);

        //Foto Principal
        paneFotoPrincipal = new HBox();
        // criarBorda returns a more general type, so the result is cast back to HBox; the main box
        // is fixed at 175 by 225.
        paneFotoPrincipal = (HBox) ComponentesFactory.criarBorda(paneFotoPrincipal);
        paneFotoPrincipal.setMinWidth(175);
        paneFotoPrincipal.setMinHeight(225);
        paneFotoPrincipal.setMaxSize(175, 225);
        paneFotoPrincipal.setAlignment(Pos.CENTER);

        // Spanning two rows lets the picture sit beside both the text grid in row 0 and the
        // thumbnail strip in row 1.
        GridPane.setRowSpan(paneFotoPrincipal, 2);
        paneEvento.add(paneFotoPrincipal, 0, 0);

        ivFotoPrincipal = new ImageView(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
        paneFotoPrincipal.getChildren().add(ivFotoPrincipal);
        // Any new image re-runs redimensionar so the view's fit size stays bound to its box; every
        // image view below gets the same listener.
        ivFotoPrincipal.imageProperty().addListener(new ChangeListener<Image>() {
            @Override
            public void changed(ObservableValue<? extends Image> observable, Image oldValue, Image newValue) {
                redimensionar();
            }
        });
        //Final Foto Principal

        //Dados
        GridPane paneDados = new GridPane();
        paneDados.setHgap(5);
        paneDados.setVgap(5);
        // Two equal columns, so each text row pairs a left field with a right field.
        paneDados.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);

        //Linha 1
        nome = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_NOME") + ": ");
        apto = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_APARTAMENTO_ROTULO", labelsAtuais.get(APARTAMENTO).getRotulo()) + ": ");
        paneDados.add(nome, 0, 0);
        paneDados.add(apto, 1, 0);

        //Linha 2
        data = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DATA") + ": ");
        placa = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_VEICULO_PLACA") + ": ");
        paneDados.add(data, 0, 1);
        paneDados.add(placa, 1, 1);

        //Linha 3
        acesso = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_ACESSO") + ": ");
        modelo = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_VEICULO_MODELO") + ": ");
        paneDados.add(acesso, 0, 2);
        paneDados.add(modelo, 1, 2);

        //Linha 4
        dispositivo = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DISPOSITIVO") + ": ");
        recurso = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_RECURSO") + ": ");
        paneDados.add(dispositivo, 0, 3);
        paneDados.add(recurso, 1, 3);

        //Linha 5
        Label lblMembros = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_MEMBROS"), TipoFonte.FONTE_SECUNDARIA);
        // Caption for the thumbnail strip; it is fixed text and atualizaEventos never changes it.
        paneDados.add(lblMembros, 0, 4);
        //Fim dados

        //Outras Fotos
        paneFoto1 = new HBox();
        paneFoto1 = (HBox) ComponentesFactory.criarBorda(paneFoto1);
        paneFoto1.setMinWidth(95);
        paneFoto1.setMinHeight(125);
        paneFoto1.setMaxSize(95, 125);
        paneFoto1.setAlignment(Pos.CENTER);
        ivFoto1 = new ImageView(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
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
        ivFoto2 = new ImageView(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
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
        ivFoto3 = new ImageView(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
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
        ivFoto4 = new ImageView(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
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
        ivFoto5 = new ImageView(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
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
        ivFoto6 = new ImageView(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
        paneFoto6.getChildren().add(ivFoto6);
        ivFoto6.imageProperty().addListener(new ChangeListener<Image>() {
            @Override
            public void changed(ObservableValue<? extends Image> observable, Image oldValue, Image newValue) {
                redimensionar();
            }
        });
        //FIM - Outras Fotos

        paneFotos = ComponentesFactory.criarPaneHorizontal(5, Pos.CENTER_LEFT, paneFoto1, paneFoto2, paneFoto3, paneFoto4, paneFoto5, paneFoto6);

        //Organiza Elementos
        paneEvento.add(paneDados, 1, 0);
        // The strip goes in row 1 of the data column, under the text grid in row 0 and beside the
        // lower half of the main picture.
        paneEvento.add(paneFotos, 1, 1);

        // The event panel takes row 0 of the header and the title row 1, so the title sits below
        // the event details.
        paneCabecalho.add(paneEvento, 0, 0);

        //Criar Título
        HBox paneTitulo = new HBox();
        Label titulo = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_ULTIMOS_EVENTOS"), TipoFonte.FONTE_SECUNDARIA);
        titulo.setAlignment(Pos.CENTER);
        // The title is centred both inside its own box and within its header grid cell.
        GridPane.setHalignment(paneTitulo, HPos.CENTER);
        paneTitulo.setAlignment(Pos.CENTER);
        paneTitulo.getChildren().add(titulo);
        //FIM - Criar Título

        paneConteudo.add(paneCabecalho, 0, 0);
        paneCabecalho.add(paneTitulo, 0, 1);

        // false skips the fetch because the constructor ran carregarItens just before this.
        atualizaEventos(false);
    }

    /**
     * Public refresh: queues a fetch and a full redraw on the JavaFX application thread, so it can
     * be called from any thread; the work runs later, not before this method returns.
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
     * Fills the header from evento and membros in four steps: text fields, main picture, placement
     * of the user's photo, then member thumbnails. posicaoInicial carries from the third step to
     * the fourth whether ivFoto1 is already taken.
     */
    private void atualizaEventos(boolean carregaItens) {
        if (carregaItens) {
            carregarItens();
        }

        // Several views are reset to the no-photo icon first; the branches below overwrite them
        // wherever a photo exists.
        ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
        ivFoto2.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
        ivFoto3.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
        ivFoto4.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
        ivFoto5.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
        ivFoto5.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));

        if (evento != null) {
            // A missing date leaves only the caption, so getDataFormatada is called only with a
            // non-null date.
            data.setText(StringsSistema.getString("PELRETRA_DATA") + ": "
                    + ((evento.getDataRegistro() != null) ? getDataFormatada(evento.getDataRegistro()) : ""));

            if (evento.getStatusEvento() != null) {
                // The status text is looked up under a key built from the status value, for
                // example "PELRETRA_STATUS_" followed by its string form.
                acesso.setText(StringsSistema.getString("PELRETRA_ACESSO") + ": " + StringsSistema.getString("PELRETRA_STATUS_" + evento.getStatusEvento()));
            } else {
                acesso.setText(StringsSistema.getString("PELRETRA_ACESSO") + ": ");
            }

            // Name and apartment come from the event's own user; with no user both fields show
            // only their captions.
            if (evento.getUsuario() != null) {
                nome.setText(StringsSistema.getString("PELRETRA_NOME") + ": " + ((evento.getUsuario().getNome() != null) ? evento.getUsuario().getNome() : ""));
                apto.setText(StringsSistema.getString("PELRETRA_APARTAMENTO_ROTULO", labelsAtuais.get(APARTAMENTO).getRotulo()) + ": " + ((evento.getUsuario().getApartamento() != null) ? evento.getUsuario().getApartamento() : ""));
            } else {
                nome.setText(StringsSistema.getString("PELRETRA_NOME") + ": ");
                apto.setText(StringsSistema.getString("PELRETRA_APARTAMENTO_ROTULO", labelsAtuais.get(APARTAMENTO).getRotulo()) + ": ");
            }

            // The device field shows the device name, or the caption alone when there is no device
            // or it has no name.
            if (evento.getDispositivo() != null) {
                dispositivo.setText(StringsSistema.getString("PELRETRA_DISPOSITIVO") + ": " + ((evento.getDispositivo().getNome() != null) ? evento.getDispositivo().getNome() : ""));
            } else {
                dispositivo.setText(StringsSistema.getString("PELRETRA_DISPOSITIVO") + ": ");
            }

            if (evento.getTipoRecurso() != null) {
                // Like the access status, the resource text is looked up under a key built from
                // the enum's string form.
                recurso.setText(StringsSistema.getString("PELRETRA_RECURSO") + ": " + StringsSistema.getString("PELRETRA_RECURSO_" + evento.getTipoRecurso()));
            } else {
                recurso.setText(StringsSistema.getString("PELRETRA_RECURSO") + ": ");
            }

            // Plate and model come from the first of RF, tag or template that has a vehicle,
            // checked in that order and regardless of getTipoRecurso; an event with both an RF
            // vehicle and a tag vehicle shows the RF one.
            if (evento.getRf() != null && evento.getRf().getVeiculo() != null) {
                placa.setText(StringsSistema.getString("PELRETRA_VEICULO_PLACA") + ": " + ((evento.getRf().getVeiculo().getPlaca() != null) ? evento.getRf().getVeiculo().getPlaca() : ""));
                modelo.setText(StringsSistema.getString("PELRETRA_VEICULO_MODELO") + ": " + ((evento.getRf().getVeiculo().getModelo() != null) ? evento.getRf().getVeiculo().getModelo() : ""));
            } else if (evento.getTag() != null && evento.getTag().getVeiculo() != null) {
                placa.setText(StringsSistema.getString("PELRETRA_VEICULO_PLACA") + ": " + ((evento.getTag().getVeiculo().getPlaca() != null) ? evento.getTag().getVeiculo().getPlaca() : ""));
                modelo.setText(StringsSistema.getString("PELRETRA_VEICULO_MODELO") + ": " + ((evento.getTag().getVeiculo().getModelo() != null) ? evento.getTag().getVeiculo().getModelo() : ""));
            } else if (evento.getTemplate() != null && evento.getTemplate().getVeiculo() != null) {
                placa.setText(StringsSistema.getString("PELRETRA_VEICULO_PLACA") + ": " + ((evento.getTemplate().getVeiculo().getPlaca() != null) ? evento.getTemplate().getVeiculo().getPlaca() : ""));
                modelo.setText(StringsSistema.getString("PELRETRA_VEICULO_MODELO") + ": " + ((evento.getTemplate().getVeiculo().getModelo() != null) ? evento.getTemplate().getVeiculo().getModelo() : ""));
            } else {
                placa.setText(StringsSistema.getString("PELRETRA_VEICULO_PLACA") + ": ");
                modelo.setText(StringsSistema.getString("PELRETRA_VEICULO_MODELO") + ": ");
            }
        } else {
            // With no event every field shows only its caption.
            data.setText(StringsSistema.getString("PELRETRA_DATA") + ": ");
            acesso.setText(StringsSistema.getString("PELRETRA_ACESSO") + ": ");
            nome.setText(StringsSistema.getString("PELRETRA_NOME") + ": ");
            apto.setText(StringsSistema.getString("PELRETRA_APARTAMENTO_ROTULO", labelsAtuais.get(APARTAMENTO).getRotulo()) + ": ");
            dispositivo.setText(StringsSistema.getString("PELRETRA_DISPOSITIVO") + ": ");
            recurso.setText(StringsSistema.getString("PELRETRA_RECURSO") + ": ");
            placa.setText(StringsSistema.getString("PELRETRA_VEICULO_PLACA") + ": ");
            modelo.setText(StringsSistema.getString("PELRETRA_VEICULO_MODELO") + ": ");
        }

        // Both flags are cleared on each call so values from the previous event cannot carry over
        // to this one.
        isFotoVeiculo = false;
        isRecursoVeiculo = false;

        if (evento != null) {
            //Foto principal
            if (evento.getTipoRecurso() != null && (evento.getTipoRecurso() == TipoRecurso.RF || evento.getTipoRecurso() == TipoRecurso.TAG
                    || evento.getTipoRecurso() == TipoRecurso.TEMPLATE)) {
                isRecursoVeiculo = true;
                switch (evento.getTipoRecurso()) {
                    case RF:
                        if (evento.getRf() != null && evento.getRf().getFoto() != null && evento.getRf().getFoto().getFoto() != null && evento.getRf().getFoto().getFoto().length > 0) {
                            // The flag is set before decoding, so isFotoVeiculo stays true even
                            // when decoding throws and the icon is shown instead.
                            isFotoVeiculo = true;
                            try {
                                ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(evento.getRf().getFoto().getFoto()));
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
                            }
                        } else {
                            ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
                        }
                        break;
                    case TAG:
                        if (evento.getTag() != null && evento.getTag().getFoto() != null && evento.getTag().getFoto().getFoto() != null && evento.getTag().getFoto().getFoto().length > 0) {
                            isFotoVeiculo = true;
                            try {
                                ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(evento.getTag().getFoto().getFoto()));
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
                            }
                        } else {
                            ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
                        }
                        break;
                    case TEMPLATE:
                        if (evento.getTemplate() != null && evento.getTemplate().getFoto() != null && evento.getTemplate().getFoto().getFoto() != null && evento.getTemplate().getFoto().getFoto().length > 0) {
                            isFotoVeiculo = true;
                            try {
                                ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(evento.getTemplate().getFoto().getFoto()));
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
                            }
                        } else {
                            ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
                        }
                        break;
                    default:
                        ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
                        break;
                }
            } else if (evento.getUsuario() != null && evento.getUsuario().getId() != null && evento.getUsuario().getFoto() != null
                    && evento.getUsuario().getFoto().getFoto() != null && evento.getUsuario().getFoto().getFoto().length > 0) {
                try {
                    ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(evento.getUsuario().getFoto().getFoto()));
                } catch (IOException ex) {
                    ex.printStackTrace();
                    ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
                }
            } else {
                ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
            }
        }

        // posicaoInicial is 1 when ivFoto1 already holds the user's photo and 0 when ivFoto1 is
        // free for a member.
        int posicaoInicial = 0;
        // A vehicle resource without a vehicle photo falls back to the user's photo in the main
        // picture, as a non-vehicle resource would.
        if (isRecursoVeiculo && !isFotoVeiculo) {
            if (evento.getUsuario() != null && evento.getUsuario().getId() != null && evento.getUsuario().getFoto() != null
                    && evento.getUsuario().getFoto().getFoto() != null && evento.getUsuario().getFoto().getFoto().length > 0) {
                try {
                    ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(evento.getUsuario().getFoto().getFoto()));
                } catch (IOException ex) {
                    ex.printStackTrace();
                    ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
                }
            } else {
                ivFotoPrincipal.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
            }
        } else if (isRecursoVeiculo && isFotoVeiculo) {
            // With a vehicle photo in the main picture, the user's photo moves to the first
            // thumbnail and members start at the second.
            posicaoInicial = 1;
            if (evento.getUsuario() != null && evento.getUsuario().getId() != null && evento.getUsuario().getFoto() != null
                    && evento.getUsuario().getFoto().getFoto() != null && evento.getUsuario().getFoto().getFoto().length > 0) {
                try {
                    ivFoto1.setImage(ComponentesFactory.criarImageView(evento.getUsuario().getFoto().getFoto()));
                } catch (IOException ex) {
                    ex.printStackTrace();
                    ivFoto1.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
                }
            } else {
                ivFoto1.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
            }
        }

        // Example with three members A, B and C that have photos: if posicaoInicial is 0, ivFoto1
        // shows A and A is removed, then ivFoto2 and ivFoto3 show B and C and ivFoto4 to ivFoto6
        // the icon; if it is 1, the index is reset to 0, so ivFoto2 to ivFoto4 show A, B and C and
        // ivFoto5 and ivFoto6 the icon.
        if (membros != null && membros.size() > 0) {
            List<UsuarioEntity> membrosComFoto = getUsuarioController().buscarMembrosComFoto(membros);
            if (membrosComFoto.size() > 0) {
                if (posicaoInicial == 0) {
                    try {
                        ivFoto1.setImage(ComponentesFactory.criarImageView(membrosComFoto.get(posicaoInicial).getFoto().getFoto()));
                        // Removing the shown member lets the following slots read from index 0 in
                        // both branches.
                        membrosComFoto.remove(posicaoInicial);
                    } catch (IOException ex) {
                        ivFoto1.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
                    }
                } else {
                    posicaoInicial = 0;
                }

                try {
                    // Each slot checks the list size before reading, so fewer members than slots
                    // leave the icon in the rest; the index is advanced after every slot.
                    ivFoto2.setImage((membrosComFoto.size() > posicaoInicial) ? ComponentesFactory.criarImageView(membrosComFoto.get(posicaoInicial).getFoto().getFoto()) : ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
                } catch (IOException ex) {
                    Logger.getLogger(EventoPaneDados.class.getName()).log(Level.SEVERE, null, ex);
                    ivFoto2.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
                }
                posicaoInicial++;

                try {
                    ivFoto3.setImage((membrosComFoto.size() > posicaoInicial) ? ComponentesFactory.criarImageView(membrosComFoto.get(posicaoInicial).getFoto().getFoto()) : ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
                } catch (IOException ex) {
                    Logger.getLogger(EventoPaneDados.class.getName()).log(Level.SEVERE, null, ex);
                    ivFoto3.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
                }
                posicaoInicial++;

                try {
                    ivFoto4.setImage((membrosComFoto.size() > posicaoInicial) ? ComponentesFactory.criarImageView(membrosComFoto.get(posicaoInicial).getFoto().getFoto()) : ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
                } catch (IOException ex) {
                    Logger.getLogger(EventoPaneDados.class.getName()).log(Level.SEVERE, null, ex);
                    ivFoto4.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
                }
                posicaoInicial++;

                try {
                    ivFoto5.setImage((membrosComFoto.size() > posicaoInicial) ? ComponentesFactory.criarImageView(membrosComFoto.get(posicaoInicial).getFoto().getFoto()) : ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
                } catch (IOException ex) {
                    Logger.getLogger(EventoPaneDados.class.getName()).log(Level.SEVERE, null, ex);
                    ivFoto5.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
                }
                posicaoInicial++;

                try {
                    ivFoto6.setImage((membrosComFoto.size() > posicaoInicial) ? ComponentesFactory.criarImageView(membrosComFoto.get(posicaoInicial).getFoto().getFoto()) : ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
                } catch (IOException ex) {
                    Logger.getLogger(EventoPaneDados.class.getName()).log(Level.SEVERE, null, ex);
                    ivFoto6.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
                }
            } else {
                // No member has a photo: every thumbnail gets the icon except ivFoto1 when it
                // already holds the user's photo.
                if (posicaoInicial == 0) {
                    ivFoto1.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
                }
                ivFoto2.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
                ivFoto3.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
                ivFoto4.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
                ivFoto5.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
                ivFoto6.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
            }
        } else {
            // Same clearing when no members were loaded, again keeping ivFoto1 if the user's photo
            // is there.
            if (posicaoInicial == 0) {
                ivFoto1.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
            }
            ivFoto2.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
            ivFoto3.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
            ivFoto4.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
            ivFoto5.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
            ivFoto6.setImage(ComponentesFactory.criarImageView(ImagemIcone.IMAGEM_SEM_FOTO));
        }

        redimensionar();
    }

    /**
     * Binds each view's fit width and height to its box size minus 5 so the image stays inside the
     * border: the 175 by 225 box gives 170 by 220 and a 95 by 125 box gives 90 by 120. Binding
     * again replaces the earlier binding, so the repeated calls from the image listeners and from
     * atualizaEventos do not stack up.
     */
    private void redimensionar() {
        ivFotoPrincipal.fitWidthProperty().bind(paneFotoPrincipal.widthProperty().subtract(5));
        ivFotoPrincipal.fitHeightProperty().bind(paneFotoPrincipal.heightProperty().subtract(5));

        ivFoto1.fitWidthProperty().bind(paneFoto1.widthProperty().subtract(5));
        ivFoto1.fitHeightProperty().bind(paneFoto1.heightProperty().subtract(5));
        ivFoto2.fitWidthProperty().bind(paneFoto2.widthProperty().subtract(5));
        ivFoto2.fitHeightProperty().bind(paneFoto2.heightProperty().subtract(5));
        ivFoto3.fitWidthProperty().bind(paneFoto3.widthProperty().subtract(5));
        ivFoto3.fitHeightProperty().bind(paneFoto3.heightProperty().subtract(5));
        ivFoto4.fitWidthProperty().bind(paneFoto4.widthProperty().subtract(5));
        ivFoto4.fitHeightProperty().bind(paneFoto4.heightProperty().subtract(5));
        ivFoto5.fitWidthProperty().bind(paneFoto5.widthProperty().subtract(5));
        ivFoto5.fitHeightProperty().bind(paneFoto5.heightProperty().subtract(5));
        ivFoto6.fitWidthProperty().bind(paneFoto6.widthProperty().subtract(5));
        ivFoto6.fitHeightProperty().bind(paneFoto6.heightProperty().subtract(5));
    }

    /**
     * Installs on the current coluna a cell factory whose cells show a Label chosen by tipoCelula.
     * Each cell reads its row's EventoEntity from the table's items at the cell index instead of
     * using the item argument, and builds a new Label on every update.
     */
    public void criarFactoryEvento(final int tipoCelula) {
        Callback<TableColumn<EventoEntity, String>, TableCell<EventoEntity, String>> stringFactory
                = new Callback<TableColumn<EventoEntity, String>, TableCell<EventoEntity, String>>() {
                    @Override
                    public TableCell<EventoEntity, String> call(TableColumn<EventoEntity, String> param) {
                        TableCell<EventoEntity, String> celula = new TableCell<EventoEntity, String>() {
                            private Label lblCelula;

                            @Override
                            public void updateItem(String item, boolean empty) {
                                super.updateItem(item, empty);
                                // Empty rows drop the graphic so a reused cell shows nothing from
                                // the row it showed before.
                                if (empty) {
                                    lblCelula = null;
                                    setGraphic(lblCelula);
                                } else {
                                    switch (tipoCelula) {
                                        case DATA:
                                            // The date case is the only one that checks the row
                                            // item itself for null, showing an empty label in that
                                            // case.
                                            if (getTableView().getItems().get(getIndex()) != null) {
                                                lblCelula = ComponentesFactory.criarCampoLabel(getDataFormatada(getTableView().getItems().get(getIndex()).getDataRegistro()));
                                            } else {
                                                lblCelula = ComponentesFactory.criarCampoLabel("");
                                            }
                                            break;
                                        case NOME:
                                            if (getTableView().getItems().get(getIndex()).getUsuario() != null) {
                                                lblCelula = ComponentesFactory.criarCampoLabel(getTableView().getItems().get(getIndex()).getUsuario().getNome());
                                            } else {
                                                lblCelula = ComponentesFactory.criarCampoLabel("");
                                            }
                                            break;
                                        case APTO:
                                            if (getTableView().getItems().get(getIndex()).getUsuario() != null && getTableView().getItems().get(getIndex()).getUsuario().getApartamento() != null) {
                                                lblCelula = ComponentesFactory.criarCampoLabel(getTableView().getItems().get(getIndex()).getUsuario().getApartamento().toString());
                                            } else {
                                                lblCelula = ComponentesFactory.criarCampoLabel("");
                                            }
                                            break;
                                        case RECURSO:
                                            // A null resource type or status still builds a key,
                                            // ending in null through string concatenation.
                                            lblCelula = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_RECURSO_" + getTableView().getItems().get(getIndex()).getTipoRecurso()));
                                            break;
                                        case ACESSO:
                                            lblCelula = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_STATUS_" + getTableView().getItems().get(getIndex()).getStatusEvento()));
                                            break;
                                        case PLACA:
                                            // Same RF, tag, template order as the header's plate
                                            // field.
                                            if (getTableView().getItems().get(getIndex()).getRf() != null && getTableView().getItems().get(getIndex()).getRf().getVeiculo() != null) {
                                                lblCelula = ComponentesFactory.criarCampoLabel(getTableView().getItems().get(getIndex()).getRf().getVeiculo().getPlaca());
                                            } else if (getTableView().getItems().get(getIndex()).getTag() != null && getTableView().getItems().get(getIndex()).getTag().getVeiculo() != null) {
                                                lblCelula = ComponentesFactory.criarCampoLabel(getTableView().getItems().get(getIndex()).getTag().getVeiculo().getPlaca());
                                            } else if (getTableView().getItems().get(getIndex()).getTemplate() != null && getTableView().getItems().get(getIndex()).getTemplate().getVeiculo() != null) {
                                                lblCelula = ComponentesFactory.criarCampoLabel(getTableView().getItems().get(getIndex()).getTemplate().getVeiculo().getPlaca());
                                            } else {
                                                lblCelula = ComponentesFactory.criarCampoLabel("");
                                            }
                                            break;
                                        case DISPOSITIVO:
                                            if (getTableView().getItems().get(getIndex()).getDispositivo() != null) {
                                                lblCelula = ComponentesFactory.criarCampoLabel(getTableView().getItems().get(getIndex()).getDispositivo().getNome());
                                            } else {
                                                lblCelula = ComponentesFactory.criarCampoLabel("");
                                            }
                                            break;
                                        default:
                                            // A selector outside the listed ones leaves the cell
                                            // without a graphic.
                                            lblCelula = null;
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

    /**
     * Created on first use, by the first label load, and reused afterwards.
     */
    private ConfiguracaoController getConfiguracaoController() {
        if (configuracaoController == null) {
            configuracaoController = new ConfiguracaoController();
        }

        return configuracaoController;
    }

    @Override
    protected EventoController getController() {
        if (controller == null) {
        }

        return controller;
    }

    /**
     * Created on first use, by the member lookups, and reused afterwards.
     */
    private UsuarioController getUsuarioController() {
        if (usuarioController == null) {
            usuarioController = new UsuarioController();
        }

        return usuarioController;
    }

    /**
     * Excluding one or all events is not offered by this pane; both calls throw
     * UnsupportedOperationException.
     */
    @Override
    protected void acaoBotaoExcluir() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void acaoBotaoExcluirTodos() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
