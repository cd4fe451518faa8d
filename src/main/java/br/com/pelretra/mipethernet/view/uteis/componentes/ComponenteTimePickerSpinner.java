package br.com.pelretra.mipethernet.view.uteis.componentes;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.util.StringConverter;

/**
 * Campo de hora (HH:mm) editável, com setas que avançam ou voltam um minuto.
 */
public class ComponenteTimePickerSpinner extends Spinner<LocalTime> {

    private static final DateTimeFormatter FORMATO_HORA = DateTimeFormatter.ofPattern("HH:mm");

    /**
     * Inicia com a hora atual, sem segundos.
     */
    public ComponenteTimePickerSpinner() {
        this(LocalTime.now().withSecond(0).withNano(0));
    }

    public ComponenteTimePickerSpinner(LocalTime hora) {
        setEditable(true);

        final StringConverter<LocalTime> conversor = new StringConverter<LocalTime>() {

            @Override
            public String toString(LocalTime hora) {
                if (hora != null) {
                    return FORMATO_HORA.format(hora);
                }
                return "";
            }

            // Um texto que não é uma hora válida mantém o valor atual.
            @Override
            public LocalTime fromString(String texto) {
                try {
                    return LocalTime.parse(texto.trim(), FORMATO_HORA);
                } catch (DateTimeParseException | NullPointerException e) {
                    return getValue();
                }
            }
        };

        SpinnerValueFactory<LocalTime> fabricaValores = new SpinnerValueFactory<LocalTime>() {

            {
                setConverter(conversor);
                setValue(hora);
            }

            @Override
            public void decrement(int passos) {
                if (getValue() != null) {
                    setValue(getValue().minusMinutes(passos));
                }
            }

            @Override
            public void increment(int passos) {
                if (getValue() != null) {
                    setValue(getValue().plusMinutes(passos));
                }
            }
        };

        setValueFactory(fabricaValores);
        setMaxWidth(Double.MAX_VALUE);
    }

    /**
     * Passa para o valor a hora digitada no campo e reescreve o texto no formato HH:mm.
     */
    public void atualizaHora() {
        LocalTime hora = getValueFactory().getConverter().fromString(getEditor().getText());
        getValueFactory().setValue(hora);
        getEditor().setText(getValueFactory().getConverter().toString(hora));
    }
}
