/*
 * Creates a progress bar inside a centred, full-width GridPane and binds the bar to a background
 * Task. The bar is kept in a static field, so every instance drives the bar made by the latest
 * criarBarraProgresso call, and that call must come before ativarBarraProgesso. Status is held per
 * instance, starts as EXECUTANDO and changes only through setStatus.
 */
package br.com.pelretra.mipethernet.view.uteis.componentes;

import javafx.concurrent.Task;
import javafx.geometry.Pos;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public final class ComponenteBarraProgresso {

    private static ProgressBar pb;

    public static enum Status {

        EXECUTANDO, CANCELADO, FINALIZADO, ERRO;
    };

    private Status status = Status.EXECUTANDO;
 
    private static final int INICIO = 0;

    public GridPane criarBarraProgresso() {
            
        pb = new ProgressBar();
        pb.setProgress(INICIO);

        GridPane paneBarraProgresso;

        ColumnConstraints coluna = new ColumnConstraints();
        coluna.setPercentWidth(100.0);
        coluna.setHgrow(Priority.ALWAYS);

        paneBarraProgresso = new GridPane();
        paneBarraProgresso.setHgap(5);
        paneBarraProgresso.setVgap(5);
        paneBarraProgresso.getColumnConstraints().addAll(coluna);
        paneBarraProgresso.setAlignment(Pos.CENTER);

        paneBarraProgresso.add(pb, 0, 0);

        return paneBarraProgresso;
    }

    public void ativarBarraProgesso(Task<?> tarefa) {
               
        // Once bound, the bar follows the task's progress, which JavaFX keeps at -1
        // (indeterminate) until the task reports any; the task then runs on its own new thread.
        pb.progressProperty().bind(tarefa.progressProperty());       
        new Thread(tarefa).start();
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
