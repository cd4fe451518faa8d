package br.com.pelretra.mipethernet.sdk.validacao;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Classe responsavel por realizar as validacoes do sistema
 *
 */
public class Validacao {

	/**
	 * The address must end in a dot followed by at least two letters. The pattern is compiled with
	 * CASE_INSENSITIVE, so uppercase letters in that ending also match.
	 */
	private static final String EMAIL_REGEX = "^[\\w-\\+]+(\\.[\\w]+)*@[\\w-]+(\\.[\\w]+)*(\\.[a-z]{2,})$";
	
	/**
	 * Metodo responsavel por validar o CPF
	 * 
	 * @param cpf - CPF a ser validado
	 * @return - true se o CPF for um CPF valido, false se o CPF for um CPF invalido
	 */
	public static boolean validaCPF(String cpf) {
		
		if (cpf == null) {
			return false;
		}
    	
    	// Spaces are removed, then dots, slashes, underscores and hyphens. So "123.456.789-09"
    	// becomes "12345678909".
    	cpf = ajustaTexto(cpf);
    	cpf = removeCaracteres(cpf);
    	// A string of one repeated digit satisfies both check digits, so these are rejected
    	// explicitly. Anything that is not exactly 11 characters after stripping is also rejected.
    	if (cpf.equals("00000000000") || cpf.equals("11111111111") || cpf.equals("22222222222") || cpf.equals("33333333333") ||
    		cpf.equals("44444444444") || cpf.equals("55555555555") || cpf.equals("66666666666") || cpf.equals("77777777777") ||
    		cpf.equals("88888888888") || cpf.equals("99999999999") ||
    		(cpf.length() != 11)) {
    		return false;
    	}
    	
    	try {
    		int soma = 0;
    		int peso = 10;
    		int i, numero;
    		char digitoVerificador1 = 0;
    		char digitoVerificador2 = 0;
    		
    		for (i = 0; i < 9; i++) {
    			// Subtracting 48 ('0') turns a digit character into its value. Letters are not
    			// stripped, so they give out-of-range values that only fail the digit comparison
    			// and throw nothing.
    			numero = cpf.charAt(i) - 48;
    			soma += numero * peso;
    			peso -= 1;
    		}
    		
    		// A remainder result of 10 or 11 maps to '0'. Otherwise adding 48 gives the digit
    		// character. For 123456789, the weighted sum is 210, 210 % 11 = 1, and 11 - 1 = 10, so
    		// the digit is '0'.
    		int resto = 11 - (soma % 11);
    		if ((resto == 10) || (resto == 11)) {
    			digitoVerificador1 = '0';
    		} else {
    			digitoVerificador1 = (char)(resto + 48);
    		}
    		
    		if (digitoVerificador1 != cpf.charAt(9)) {
    			return false;
    		}
    		
    		soma = 0;
    		// The second check digit weights the first ten digits from 11 down to 2, so it
    		// includes the first check digit. For 1234567890, the sum is 255, 255 % 11 = 2, and 11
    		// - 2 = 9.
    		peso = 11;
    		
    		for (i = 0; i < 10; i++) {
    			numero = cpf.charAt(i) - 48;
    			soma += numero * peso;
    			peso -= 1;
    		}
    		
    		resto = 11 - (soma % 11);
    		if ((resto == 10) || (resto == 11)) {
    			digitoVerificador2 = '0';
    		} else {
    			digitoVerificador2 = (char)(resto + 48);
    		}
    		
    		if ((digitoVerificador1 == cpf.charAt(9)) && (digitoVerificador2 == cpf.charAt(10))) {
    			return true;
    		}

    		return false;
    	} catch (ExceptionInInitializerError ex) {
    		return false;
    	}
	}
	
	/**
	 * Valida se um numero inteiro for maior que zero ou zero
	 * 
	 * @param numero - N&uacute;mero a ser validado
	 * @param permiteZero - True se aceitar valores que iniciem do Zero, false se o valor deve ser maior que Zero
	 * @return True se o valor for v&aacute;lido e maior do que Zero, false se ele for menor
	 */
	public static boolean validaNumero(int numero, boolean permiteZero) {
		
		if (permiteZero) {
			return numero >= 0;
		} else {
			return numero > 0;
		}
	}
	
	/**
	 * Valida se um numero inteiro longo for maior que zero ou zero
	 * 
	 * @param numero - N&uacute;mero a ser validado
	 * @param permiteZero - True se aceitar valores que iniciem do Zero, false se o valor deve ser maior que Zero
	 * @return True se o valor for v&aacute;lido e maior do que Zero, false se ele for menor
	 */
	public static boolean validaNumero(long numero, boolean permiteZero) {
		
		if (permiteZero) {
			return numero >= 0;
		} else {
			return numero > 0;
		}
	}
	
	/**
	 * Valida se um texto n&atilde;o &eacute; nulo nem vazio
	 * 
	 * @param texto - Texto a ser validado
	 * @return True se o texto for v&aacute;lido, false se estiver vazio ou nulo
	 */
	public static boolean validaTexto(String texto) {
		
		if (texto == null) {
			return false;
		} else if (validaVazio(texto)) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Valida se o texto est&aacute; vazio
	 * 
	 * @param texto - Texto a ser validado
	 * @return True se o texto est&aacute; vazio, false se estiver cheio
	 */
	public static boolean validaVazio(String texto) {
		
		// Null and whitespace-only text both count as empty.
		if (texto == null || ajustaTexto(texto).trim().equals("") || ajustaTexto(texto).trim().isEmpty()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Remove pontos, barras, underlines, espa&ccedil;os e h&iacute;fens do texto
	 * 
	 * @param texto - Texto a ser ajustado
	 * @return Texto sem os caracteres removidos
	 */
	private static String removeCaracteres(String texto) {
		return texto.replaceAll("[\\./_ -]", "");
	}
	
	// Remove os espacos do texto
	private static String ajustaTexto(String texto) {
		return texto.replace(" ", "");
	}
	
	/**
	 * Valida se os n&uacute;meros contidos no texto formam um n&uacute;mero v&aacute;lido
	 * 
	 * @param texto - Texto a ser validado
	 * @param permiteVazio - True se for para aceitar vazio, false se n&atilde;o
	 * @param permiteZero - True se aceitar valores que iniciem do Zero, false se o valor deve ser maior que Zero
	 * @return True se tudo foi validado, false caso alguma das valida&ccedil;&otilde;es falhe
	 */
	public static boolean validaApenasNumero(String texto, boolean permiteVazio, boolean permiteZero) {
		
		// All non-digits are dropped first, so "-5" is read as 5 and the sign is lost. Null input
		// throws. A digit run of any length is accepted, such as "3000000000".
		texto = texto.replaceAll("\\D", "");
		
		if (validaVazio(texto)) {
			
			if (permiteVazio) {
				return true;
			} else {
				return false;
			}
		} else {
			return validaNumero(new BigInteger(texto).signum(), permiteZero);
		}
	}
	
	/**
	 * Obt&eacute;m apenas os n&uacute;meros de um texto
	 * 
	 * @param texto - Texto a ser pego os d&iacute;gitos
	 * @return Texto com os n&uacute;meros
	 */
	public static String getApenasNumeros(String texto) {
		return texto.trim().replaceAll("\\D", "");
	}
	
	/**
	 * Valida se o texto digitado &eacute; um Email v&aacute;lido
	 * 
	 * @param email - Email a ser validado
	 * @return True se o E-mail for v&aacute;lido, false se n&atilde;o for
	 */
	public static boolean validaEmail(String email) {
		
		boolean validado = false;
		
		// Null or blank addresses count as valid, so this only rejects a non-empty address that
		// does not match.
		if (validaVazio(email)) {
			validado = true;
		} else {
			Pattern padrao = Pattern.compile(EMAIL_REGEX, Pattern.CASE_INSENSITIVE);
			Matcher comparador = padrao.matcher(email);
			validado = comparador.matches();
		}
		
		return validado;
	}
	
	/**
	 * Valida se o texto digitado &eacute; um Texto com D&iacute;gito v&aacute;lido
	 * 
	 * @param texto - Texto a ser avaliado
	 * @param permiteVazio - True se for para aceitar vazio, false se n&atilde;o
	 * @return True se o texto for v&aacute;lido, false se o texto n&atilde;o for v&aacute;lido
	 */
	public static boolean validaTextoDigito(String texto, boolean permiteVazio) {
		
		if (texto == null) {
			return false;
		}
		
		texto = retornaTextoDigito(texto);
		
		// \W keeps letters, digits and underscores, and removeCaracteres then drops underscores.
		// So "___" counts as empty.
		if (validaVazio(removeCaracteres(texto))) {
			
			if (permiteVazio) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
	
	/**
	 * Retorna somente os D&iacute;gitos de um texto
	 * 
	 * @param texto - Texto a ser avaliado
	 * @return Texto com os d&iacute;gitos do texto
	 */
	private static String retornaTextoDigito(String texto) {
		return texto.replaceAll("\\W", "");
	}

	/**
	 * Verifica se uma letra informada &eacute; apenas n&uacute;mero
	 *
	 * @param strNum - Letra a ser comparada
	 * @return True se for apenas n&uacute;mero, false se n&atilde;o for
	 */
	private static boolean validaSeApenasNumero(String strNum) {
	    try {
	        // Surrounding spaces are allowed. Null input returns false through the caught
	        // NullPointerException.
	        Integer.parseInt(strNum.trim());
	    } catch (NumberFormatException | NullPointerException nfe) {
	        return false;
	    }
	    return true;
	}
	
}
