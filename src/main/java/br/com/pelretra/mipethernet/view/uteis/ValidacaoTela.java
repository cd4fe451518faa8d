/*
 * Static checks for JavaFX form controls that return true when the control's value is acceptable,
 * wrapping the String checks inherited from Validacao. Blank text passes the CPF and e-mail
 * checks, so those fields are optional, while the hour and minute checks require content.
 */
package br.com.pelretra.mipethernet.view.uteis;

import br.com.pelretra.mipethernet.sdk.model.BaseModel;
import br.com.pelretra.mipethernet.sdk.validacao.Validacao;

import java.math.BigInteger;

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;

public class ValidacaoTela extends Validacao {

	/**
	 * Returns true when the field holds non-blank text; null, "" and all-space text give false.
	 */
	public static boolean validaVazio(TextField txt) {
		if (txt.getText() == null || txt.getText().trim().equals("") || txt.getText().trim().isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * Inverse of the check above: true for null, "" or all-space text.
	 */
	public static boolean validaPermiteVazio(TextField txt) {
		if (txt.getText() == null || txt.getText().trim().equals("") || txt.getText().trim().isEmpty()) {
			return true;
		}
		return false;
	}

	public static boolean validaApenasNumero(TextField txt, boolean permiteVazio, boolean permiteZero) {

		// Non-digits are stripped first, e.g. "12.3-4" becomes "1234", and that digit string goes
		// to the inherited validaVazio(String).
		String texto = getApenasNumeros(txt);

		if (validaVazio(texto)) {
			if (permiteVazio) {
				return true;
			}
			return false;
		}

		// The sign of the digits is passed on, 0 for "000" and 1 otherwise; BigInteger handles
		// digit runs of any length.
		return validaNumero(new BigInteger(texto).signum(), permiteZero);


	}

	public static String getApenasNumeros(TextField txt) {
		return txt.getText().trim().replaceAll("\\D", "");
	}

	public static boolean validaCPF(TextField txt) {
		if (validaPermiteVazio(txt)) {
			return true;
		}
		return validaCPF(txt.getText());
	}

	public static boolean validaEmail(TextField txt) {
		if (validaPermiteVazio(txt)) {
			return true;
		}
		return validaEmail(txt.getText());
	}

	/**
	 * True when textoAComparar equals any of textos ignoring case; with no textos the result is
	 * false, and textoAComparar must not be null.
	 */
	public static boolean validaIguais(String textoAComparar, String... textos) {
		for (String texto : textos) {
			if (textoAComparar.equalsIgnoreCase(texto)) {
				return true;
			}
		}
		return false;
	}

	public static boolean validaVazio(ComboBox cBox) {
		System.out.println(cBox.getSelectionModel().getSelectedItem());
		// Passes only when the selection is a BaseModel with a non-null id; a selection of any
		// other type throws ClassCastException.
		if (cBox.getSelectionModel().getSelectedItem() == null || ((BaseModel) cBox.getSelectionModel().getSelectedItem()).getId() == null) {
			return false;
		}
		return true;

	}

	public static boolean validaData(DatePicker txtData) {
		return (txtData.getValue() != null);
	}

	public static boolean validaHora(TextField txtHora) {
		if (validaVazio(txtHora) && validaApenasNumero(txtHora, false, true)) {
			// The raw text must also be digits only, so "1a" fails even though its digits pass;
			// "23" passes and "24" fails.
			return txtHora.getText().matches("\\d+") && Integer.parseInt(txtHora.getText()) < 24;
		}
		return false;
	}

	public static boolean validaMinuto(TextField txtHora) {
		if (validaVazio(txtHora) && validaApenasNumero(txtHora, false, true)) {
			// Same steps as validaHora with a limit of 60, so "59" passes and "60" fails.
			return txtHora.getText().matches("\\d+") && Integer.parseInt(txtHora.getText()) < 60;
		}
		return false;
	}

}
