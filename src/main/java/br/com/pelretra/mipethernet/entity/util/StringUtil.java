/*
 * Joins a list into one delimited string, using enum names, BaseModel names from getNome or enum
 * ordinals. The shorter overloads pass a comma, and quoting where the method takes it. Each item
 * may be wrapped in single quotes, separators go only between items, and a null or empty list
 * gives "".
 */
package br.com.pelretra.mipethernet.entity.util;

import br.com.pelretra.mipethernet.sdk.model.BaseModel;

import java.util.List;

public class StringUtil {

	private static final String SEPARADOR_VIRGULA = ",";
	private static final String SEPARADOR_PONTO_E_VIRGULA = ";";
	private static final String SEPARADOR_ESPACO = " ";

	public static <T extends Enum<T>> String getStringListaEnum(List<T> lista) {
		return getStringListaEnum(lista, SEPARADOR_VIRGULA, true);
	}

	/**
	 * A null or empty separator falls back to a comma. Items go through toString, so enums give
	 * their constant name unless toString is overridden. Example: [A, B] with the defaults gives
	 * "'A','B'", and with isBusca false and ";" it gives "A;B".
	 */
	public static <T extends Enum<T>> String getStringListaEnum(List<T> lista, String separador, boolean isBusca) {
		if (separador == null || separador.length() == 0 || separador.equals("")) {
			separador = SEPARADOR_VIRGULA;
		}
		// A null or empty list returns an empty string, never null.
		if (lista != null && lista.size() > 0) {
			StringBuilder retorno = new StringBuilder();
			int posicao = 0;
			for (T item : lista) {
				if (isBusca) {
					retorno.append("'" + item.toString() + "'");
				} else {
					retorno.append(item.toString());
				}

				// A separator is skipped only after the item in the last position, so
				// the result gets no trailing separator.
				if (++posicao < lista.size()) {
					retorno.append(separador);
				}
			}
			return retorno.toString();
		}
		return "";
	}

	public static <T extends BaseModel> String getListaString(List<T> lista) {
		return getListaString(lista, SEPARADOR_VIRGULA, true);
	}

	/**
	 * Same scheme as the enum variant, reading getNome from each model. A null name is appended as
	 * the text "null", so quoted it shows as 'null'.
	 */
	public static <T extends BaseModel> String getListaString(List<T> lista, String separador, boolean isBusca) {
		if (separador == null || separador.length() == 0 || separador.equals("")) {
			separador = SEPARADOR_VIRGULA;
		}

		if (lista != null && lista.size() > 0) {
			StringBuilder retorno = new StringBuilder();
			int posicao = 0;
			for (T item : lista) {
				if (isBusca) {
					retorno.append("'" + item.getNome() + "'");
				} else {
					retorno.append(item.getNome());
				}

				if (++posicao < lista.size()) {
					retorno.append(separador);
				}
			}
			return retorno.toString();
		}
		return "";
	}

	public static <T extends Enum<T>> String getStringListaEnumOrdinal(List<T> lista) {
		return getStringListaEnumOrdinal(lista, SEPARADOR_VIRGULA);
	}

	/**
	 * No quoting option here. Example: constants declared at positions 0 and 2 give "0,2".
	 */
	public static <T extends Enum<T>> String getStringListaEnumOrdinal(List<T> lista, String separador) {
		if (separador == null || separador.length() == 0 || separador.equals("")) {
			separador = SEPARADOR_VIRGULA;
		}
		if (lista != null && lista.size() > 0) {
			StringBuilder retorno = new StringBuilder();
			int posicao = 0;
			for (T item : lista) {
				retorno.append(item.ordinal());
				if (++posicao < lista.size()) {
					retorno.append(separador);
				}
			}
			return retorno.toString();
		}
		return "";
	}
}
