package br.com.pelretra.mipethernet.view.uteis.componentes;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.control.ComboBox;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * Torna o combo editável e, a cada tecla, mostra apenas os itens cujo texto (o do conversor do
 * combo) contém o que foi digitado, sem diferenciar maiúsculas.
 */
public class AutoCompleteComboBoxListener<T> implements EventHandler<KeyEvent> {

    private ComboBox<T> comboBox;
    private ObservableList<T> dados;
    private boolean moveCaretToPos = false;
    private int caretPos;

    public AutoCompleteComboBoxListener(final ComboBox<T> comboBox) {
        this.comboBox = comboBox;
        // Guarda a lista completa; o filtro sempre procura nela.
        dados = comboBox.getItems();

        this.comboBox.setEditable(true);
        this.comboBox.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent t) {
                comboBox.hide();
            }
        });
        this.comboBox.setOnKeyReleased(AutoCompleteComboBoxListener.this);
    }

    @Override
    public void handle(KeyEvent event) {
        if (event.getCode() == KeyCode.UP) {
            caretPos = -1;
            moveCaret(comboBox.getEditor().getText().length());
            return;
        } else if (event.getCode() == KeyCode.DOWN) {
            if (!comboBox.isShowing()) {
                comboBox.show();
            }
            caretPos = -1;
            moveCaret(comboBox.getEditor().getText().length());
            return;
        } else if (event.getCode() == KeyCode.BACK_SPACE || event.getCode() == KeyCode.DELETE) {
            moveCaretToPos = true;
            caretPos = comboBox.getEditor().getCaretPosition();
        }

        if (event.getCode() == KeyCode.RIGHT || event.getCode() == KeyCode.LEFT
                || event.isControlDown() || event.getCode() == KeyCode.HOME
                || event.getCode() == KeyCode.END || event.getCode() == KeyCode.TAB
                || event.getCode() == KeyCode.ENTER) {
            return;
        }

        String texto = comboBox.getEditor().getText();
        ObservableList<T> lista = FXCollections.observableArrayList();
        for (T item : dados) {
            String textoItem = comboBox.getConverter().toString(item);
            if (textoItem != null && textoItem.toLowerCase().contains(texto.toLowerCase())) {
                lista.add(item);
            }
        }

        // Trocar os itens apaga o editor, então o texto digitado é devolvido em seguida.
        comboBox.setItems(lista);
        comboBox.getEditor().setText(texto);
        if (!moveCaretToPos) {
            caretPos = -1;
        }
        moveCaret(texto.length());
        if (!lista.isEmpty()) {
            comboBox.show();
        }
    }

    /**
     * Põe o cursor em caretPos, ou no fim do texto quando caretPos é -1.
     */
    private void moveCaret(int tamanhoTexto) {
        if (caretPos == -1) {
            comboBox.getEditor().positionCaret(tamanhoTexto);
        } else {
            comboBox.getEditor().positionCaret(caretPos);
        }
        moveCaretToPos = false;
    }
}
