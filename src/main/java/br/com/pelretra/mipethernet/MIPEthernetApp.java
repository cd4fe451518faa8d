/*
 * JavaFX entry point: main launches the application, and start builds a TelaInicial and passes it
 * the primary stage through iniciaSplash.
 */
package br.com.pelretra.mipethernet;

import br.com.pelretra.mipethernet.view.TelaInicial;

import javafx.application.Application;
import javafx.stage.Stage;

public class MIPEthernetApp extends Application {

    @Override
    public void start(Stage stage) throws Exception {
        TelaInicial telaInicial = new TelaInicial();
        telaInicial.iniciaSplash(stage);
    }

    public static void main(String[] args) {
        launch(args);
    }

}
