/*
 * Builds a separate, maximized JavaFX window that shows the bundled help page /manual/ajuda.html
 * in a WebView, styled by /manual/css/pelretra.css. The constructor does all the setup, and
 * mostrarDialog and fecharDialog only show and close that one stage.
 */
package br.com.pelretra.mipethernet.view.uteis.componentes.dialogs;

import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;

import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class AjudaDialog
{
    Stage stage;

    public AjudaDialog()
    {

	// DIALOG STAGE
	stage = new Stage();
	// getImplementationVersion reads the JAR manifest, so when the code does not run from a
	// packaged JAR the title ends in "null".
	stage.setTitle(StringsSistema.getString("PELRETRA_NOME_SOFTWARE") + " - " + StringsSistema.getString("PELRETRA_VERSAO") + ": "
	    + getClass().getPackage().getImplementationVersion());
	stage.getIcons().add(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_SOFTWARE));
	WebView browser = new WebView();
	WebEngine webEngine = browser.getEngine();
	// getResource returns null for a missing resource, so a missing help file fails here with a
	// NullPointerException.
	webEngine.load(getClass().getResource("/manual/ajuda.html").toExternalForm());
	webEngine.setUserStyleSheetLocation(getClass().getResource("/manual/css/pelretra.css").toExternalForm());
	BorderPane root = new BorderPane(browser);
	stage.setMaximized(true);
	// The minimum sizes apply only when the screen's usable area is at least 1024 by 768, so the
	// minimum never exceeds the screen.
	if (Screen.getPrimary().getVisualBounds().getWidth() >= 1024)
	    stage.setMinWidth(1024);
	if (Screen.getPrimary().getVisualBounds().getHeight() >= 768)
	    stage.setMinHeight(768);
	Scene scene = new Scene(root);
	scene.getStylesheets().add(getClass().getResource("/manual/css/pelretra.css").toExternalForm());

	stage.setScene(scene);
    }

    public void mostrarDialog()
    {
	stage.show();
    }

    public void fecharDialog()
    {
	stage.close();
    }
}
