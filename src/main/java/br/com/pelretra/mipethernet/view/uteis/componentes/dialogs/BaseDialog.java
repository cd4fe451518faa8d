/*
 * Abstract base for the application's JavaFX dialogs. The constructor builds a padded, styled
 * BorderPane scene inside a new Stage and ties the stage to the main window through the subclass's
 * setOwner. It keeps the dialog centred on that window by listening to the window's size and
 * position. Subclasses fill paneDialog, populate the protected button and pane fields, and
 * implement showing, closing, the title and the button actions. By default it also binds the main
 * window's modal overlay to whether this dialog is showing.
 */
package br.com.pelretra.mipethernet.view.uteis.componentes.dialogs;

import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

public abstract class BaseDialog
{

    protected Stage dialog;

    protected BorderPane paneDialog;

    protected GridPane paneTitulo;

    protected HBox paneBotoes;

    protected Button btnSalvar;

    protected Button btnCancelar;

    protected Button btnArquivo;

    protected Button btnWebcam;

    protected Button btnApagar;
    
    protected Button btnVideo;

    protected Button btnTirarFoto;

    protected Scene dialogScene;

    protected Stage viewPrincipal;

    protected ColumnConstraints umaColuna;

    public enum TipoBotoes
    {
	BOTAO_OK, BOTAO_CONECTAR, BOTAO_CANCELAR, BOTAO_ARQUIVO, BOTAO_WEBCAM, BOTAO_FECHAR, BOTAO_APAGAR, BOTAO_VIDEO
    };

    public BaseDialog(final Stage node)
    {
	this(node, true);
    }

    public BaseDialog(final Stage node, boolean isModalPadrao)
    {

	// GARBAGE COLLECTOR
	System.gc();

	// COLUNA
	if (dialog == null)
	    dialog = new Stage();
	if (umaColuna == null)
	{
	    umaColuna = new ColumnConstraints();
	    umaColuna.setPercentWidth(100);
	    umaColuna.setHgrow(Priority.ALWAYS);
	}

	// COMPONENTES VIEW PRINCIPAL
	setOwner(node);
	viewPrincipal = node;
	// Each call builds its own listener, so a move or resize of the main window re-centres the
	// dialog through the listener on that one property.
	viewPrincipal.widthProperty().addListener(listenerDialog());
	viewPrincipal.heightProperty().addListener(listenerDialog());
	viewPrincipal.xProperty().addListener(listenerDialog());
	viewPrincipal.yProperty().addListener(listenerDialog());

	// STAGE | SCENE
	paneDialog = new BorderPane();
	paneDialog.setPadding(new Insets(10));
	paneDialog.getStyleClass().add(ComponentesFactory.Estilo.FUNDO_PRINCIPAL.getClasse());
	paneDialog.requestFocus();
	dialogScene = new Scene(paneDialog);

	dialog.setTitle(StringsSistema.getString("PELRETRA_NOME_SOFTWARE") + " - " + StringsSistema.getString("PELRETRA_VERSAO") + ": "
	    + getClass().getPackage().getImplementationVersion());
	dialog.getIcons().add(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SOFTWARE));

	dialogScene.getStylesheets().add(getClass().getResource("/styles/pelretra.css").toExternalForm());
	dialog.setScene(dialogScene);

	// MODAL
	if (isModalPadrao)
	    ((Region) ((StackPane) viewPrincipal.getScene().getRoot()).lookup("#modal")).visibleProperty().bind(dialog.showingProperty());
    }

    protected void centralizarDialog()
    {
	// POSICIONAMENTO
	if (dialog != null)
	{
	    // Puts the dialog's centre on the owner's centre. An owner at x 100 with width 800 and a
	    // dialog 400 wide gives x = 100 + 400 - 200 = 300.
	    dialog.setX(dialog.getOwner().getX() + dialog.getOwner().getWidth() / 2 - dialog.getWidth() / 2);
	    dialog.setY(dialog.getOwner().getY() + dialog.getOwner().getHeight() / 2 - dialog.getHeight() / 2);
	}
    }

    private ChangeListener listenerDialog()
    {

	return new ChangeListener<Number>()
	{
	    @Override
	    public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
	    {
		// A null dialog makes the listener detach itself from all four properties of the main
		// window instead of re-centring.
		if (dialog == null)
		{
		    viewPrincipal.widthProperty().removeListener(this);
		    viewPrincipal.heightProperty().removeListener(this);
		    viewPrincipal.xProperty().removeListener(this);
		    viewPrincipal.yProperty().removeListener(this);
		}
		else
		{
		    centralizarDialog();
		}
	    }
	};
    }

    public abstract void mostrarDialog();

    public abstract void fecharDialog();

    protected abstract void setOwner(final Stage node);

    protected abstract void setTitulo(final String titulo);

    protected abstract void acaoBotaoOk();

    protected abstract void acaoBotaoCancelar();
}
