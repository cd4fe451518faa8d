package br.com.pelretra.mipethernet.uteis;

import java.nio.ByteBuffer;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

/**
 * Static helpers that decode fields from received byte packets. Multi-byte numbers are read
 * little-endian, as in the MIP protocol, so the first byte is the least significant.
 */
public class Converter {

    /**
     * <p>
     * Metodo para remover do string todos os caracteres que não são números(0 a 9)
     * </p>
     *
     * @param str String que contem o valor que será convertido.
     * @return
     */
    public static String apenasNumeros(String str) {
        // "\\D" matches every non-digit, so "123.456-78" becomes "12345678". A null str throws
        // NullPointerException.
        return str.replaceAll("\\D", "");
    }

    /**
     * <p>
     * Converter o pacote que e recebido por byte[] e converter para string. Cada valor do array e convertido em hexadecimal.
     * </p>
     *
     * @param dados
     * @return
     */
    public static String pacoteByteArrayToHexaString(byte[] dados) {
        // The output starts with a newline and puts a space before each byte. For example, {0x0A,
        // (byte) 0xFF} gives "\n 0a ff".
        String buffer = "\n";
        for (int bf = 0; bf < dados.length; bf++) {
            // %02x prints a byte in its unsigned form, so -1 prints as "ff".
            buffer += " " + String.format("%02x", dados[bf]);
        }
        return buffer;
    }

    /**
     * <p>
     * Converter o pacote que e recebido por byte[] e converter para string. Cada valor do array e convertido em hexadecimal.
     * </p>
     *
     * @param dados               pacote recebido
     * @param inicioCampoLeitura  Posição inicial do campo que será convertido(0 até pacote.length).
     * @param tamanhoCampoLeitura Tamanho total do campo que será convertido.
     * @return
     */
    public static String pacoteByteArrayToHexaString(byte[] dados, int inicioCampoLeitura, int tamanhoCampoLeitura) {
        String buffer = "";
        // Reads the range [inicio, inicio + tamanho). Reading past the array throws
        // ArrayIndexOutOfBoundsException.
        for (int bf = inicioCampoLeitura; bf < inicioCampoLeitura + tamanhoCampoLeitura; bf++) {
            buffer += String.format("%02x", dados[bf]) + " ";
        }
        // Drops the trailing space. tamanhoCampoLeitura must be at least 1, because an empty
        // buffer makes substring(0, -1) throw.
        buffer = buffer.substring(0, buffer.length() - 1);

        return buffer;
    }

    /**
     * Converter o pacote recebido por byte[] para string.
     *
     * @param dados              pacote recebido
     * @param inicioCampoLeitura Posição inicial do campo que será convertido.
     * @param tamanhoCampoLeitura       Tamanho total do campo que será convertido.
     *
     * @return retorna o campo solicitado em string.
     */
    public static String pacoteByteArrayToString(byte[] dados, int inicioCampoLeitura, int tamanhoCampoLeitura) {
        StringBuilder valor = new StringBuilder("");
        for (int i = inicioCampoLeitura; i < inicioCampoLeitura + tamanhoCampoLeitura; i++) {
            // The byte is sign-extended into a char, so only bytes 0x00 to 0x7F map to the same
            // character.
            valor.append((char) dados[i]);
        }
        System.out.println(valor);
        // trim() removes characters up to ' ' at both ends, which includes NUL padding.
        return valor.toString().trim(); /*trim() removi os espaços extras do final*/
    }

    /**
     * <p>
     * Converter o pacote recebido por byte[] para int.
     * </p>
     *
     * @param dados              pacote recebido.
     * @param inicioCampoLeitura Posição inicial do campo que será convertido.
     * @param tamanhoCampoLeitura       Tamanho total do campo que será convertido.
     * @return retorna o campo Solicitado em Int.
     */
    public static Integer pacoteByteArrayToInt(byte[] dados, int inicioCampoLeitura, int tamanhoCampoLeitura) {
        // Proteger contra a leitura maior que 4 Byte.
        if (tamanhoCampoLeitura > 4) {
            // Fields longer than 4 bytes return 0 instead of throwing. Use pacoteByteArrayToLong
            // for those.
            return 0; // Erro de programação! Usar Long
        }

        // With a size of 0 or less the loop never runs and the result is 0.
        int valor = 0;
        int inicioLeituraPacote = inicioCampoLeitura + tamanhoCampoLeitura - 1;
        for (int i = inicioLeituraPacote; i >= inicioCampoLeitura; i--) {
            // The byte at inicio is shifted by 0 and the last byte by (tamanho-1)*8. For example,
            // {0x01, 0x02} with size 2 gives (2 << 8) + 1 = 513.
            int shift = (tamanhoCampoLeitura - 1 - (inicioLeituraPacote - i)) * 8;
            // The mask stops sign extension of each byte. With size 4 and a last byte of 0x80 or
            // more, the int result is negative.
            valor += (dados[i] & 0x000000FF) << shift;
        }

        return valor;
    }

    /**
     * <p>
     * Converter o pacote recebido por byte[] para long.
     * </p>
     *
     * @param dados              pacotoe recebido por byte[]
     * @param inicioCampoLeitura Posição inicial do campo que será convertido.
     * @param tamanhoCampoLeitura       Tamanho total do campo que será convertido.
     * @return campo solicitado em long
     */
    public static Long pacoteByteArrayToLong(byte[] dados, int inicioCampoLeitura, int tamanhoCampoLeitura) {
        long valor = 0;
        int inicioLeituraPacote = inicioCampoLeitura + tamanhoCampoLeitura - 1;
        for (int i = inicioLeituraPacote; i >= inicioCampoLeitura; i--) {
            int shift = (tamanhoCampoLeitura - 1 - (inicioLeituraPacote - i)) * 8;
            // The cast must come before the shift. An int shift distance wraps modulo 32, so bytes
            // beyond the fourth would overlap.
            valor += (long) (dados[i] & 0x000000FF) << shift;
        }

        return valor;
    }

    /**
     * <p>
     * Converter o pacote recebido de byte[] para String.
     * </p>
     *
     * @param dados              pacote recebido
     * @param inicioCampoLeitura Posição inicial do campo que será convertido.
     * @param tamanhoCampoLeitura       Tamanho total do campo que será convertido.
     * @return campo solicitado em String. | Exemplo: cpf 12345678990
     */
    public static String pacoteByteArrayToStringBase2(byte[] dados, int inicioCampoLeitura, int tamanhoCampoLeitura) {
        String valor = "";
        boolean zeros = true;

        // Bytes are read from last to first, high nibble then low nibble. A nibble of 0xF is
        // filler and is skipped. For example, {0x90, 0x78} gives "7890". A nibble from 0xA to 0xE
        // appends "10" to "14".
        for (int i = inicioCampoLeitura + tamanhoCampoLeitura - 1; i >= inicioCampoLeitura; i--) {
            if (dados[i] != 0) {
                zeros = false;
            }
            if (((dados[i] & 0x000000FF) >> 4) != 0xF) {
                valor += (dados[i] & 0x000000FF) >> 4;
            }
            if ((dados[i] & 0x0000000F) != 0xF) {
                valor += (dados[i] & 0x0000000F);
            }
        }

        // When every byte is zero the result is "", not a string of zeros.
        if (zeros) {
            return "";
        } else {
            return valor;
        }
    }

    /**
     * <p>
     * Converter o pacote recebido de byte[] para String.
     * </p>
     *
     * @param dados              pacote recebido
     * @param inicioCampoLeitura Posição inicial do campo que será convertido.
     * @param tamanhoCampoLeitura       Tamanho total do campo que será convertido.
     * @return campo solicitado em String ou null se todos os bytes forem 0xFF. | Exemplo: cpf 12345678990
     */
    public static String pacoteByteArrayToStringBase2BCD(byte[] dados, int inicioCampoLeitura, int tamanhoCampoLeitura) {
        String valor = "";
        boolean semValor = true;

        for (int i = inicioCampoLeitura + tamanhoCampoLeitura - 1; i >= inicioCampoLeitura; i--) {
            // Returns null only when every byte is 0xFF. All-zero bytes still produce "00...".
            if ((dados[i] & 0x000000FF) != 0xFF) {
                semValor = false;
            }
            if (((dados[i] & 0x000000FF) >> 4) != 0xF) {
                valor += (dados[i] & 0x000000FF) >> 4;
            }
            if ((dados[i] & 0x0000000F) != 0xF) {
                valor += (dados[i] & 0x0000000F);
            }
        }

        if (semValor) {
            return null;
        } else {
            return valor;
        }

    }

    /**
     * Bits come out least significant first, and resposta[0] is bit 0 of the first byte, as the
     * MIP packs its device flags. For example, 0x05 gives T,F,T,F,F,F,F,F.
     */
    public static boolean[] pacoteByteArrayToBinary(byte[] dados, int inicioCampoLeitura, int tamanhoCampoLeitura) {
        boolean[] resposta = new boolean[tamanhoCampoLeitura * 8];
        for (int i = inicioCampoLeitura; i < inicioCampoLeitura + (tamanhoCampoLeitura * 8); i++) {
            //i % 8 -> sempre da 0 até 7 -> precisa ser regressivo até chegar a 0(Da a volta)
            // & com o byte em questão
            resposta[i - inicioCampoLeitura] = (((dados[((i - inicioCampoLeitura) / 8) + inicioCampoLeitura]) << (7 - ((i - inicioCampoLeitura) % 8))) & 0x80) != 0;
        }
        return resposta;
    }

    /**
     * Retornar um vetor booleano da classe byte.
     *
     * @param dados
     * @return
     */
    public static boolean[] byteToBinary(byte dados) {
        // Most significant bit first, the reverse of pacoteByteArrayToBinary. %8s pads with
        // leading spaces, which are turned into zeros, so 5 becomes "00000101".
        boolean[] resposta = new boolean[8];

        /*Converter para binario*/
        String campoBinario = String.format("%8s", Integer.toBinaryString(dados & 0xFF)).replace(" ", "0");

        for (int i = 0; i < campoBinario.length(); i++) {
            resposta[i] = campoBinario.charAt(i) == '1';
        }

        return resposta;
    }

    /**
     * <p>
     * Converter o pacote que e recebido por byte[] e converter para Date
     * </p>
     *
     * @param dados              pacote recebido.
     * @param inicioCampoLeitura posição inicial da leitura do pacote. DD MM YY hh mm ss
     * @return data no formato Date
     */
    public static Date pacoteByteArrayToDate(byte[] dados, int inicioCampoLeitura) {
        // Expects six plain binary bytes (not BCD): DD MM YY hh mm ss. An empty array returns
        // null. Time zone and fields not set here come from the current default calendar.
        if (dados.length > 0) {
            GregorianCalendar gc = new GregorianCalendar();
            gc.set(Calendar.DAY_OF_MONTH, pacoteByteArrayToInt(dados, inicioCampoLeitura, 1));
            inicioCampoLeitura++;
            // Calendar months start at 0, so a byte of 1 means January.
            gc.set(Calendar.MONTH, pacoteByteArrayToInt(dados, inicioCampoLeitura, 1) - 1);
            inicioCampoLeitura++;
            // The year byte is an offset from 2000, so 0 to 255 maps to 2000 to 2255.
            gc.set(Calendar.YEAR, pacoteByteArrayToInt(dados, inicioCampoLeitura, 1) + 2000);
            inicioCampoLeitura++;
            gc.set(Calendar.HOUR_OF_DAY, pacoteByteArrayToInt(dados, inicioCampoLeitura, 1));
            inicioCampoLeitura++;
            gc.set(Calendar.MINUTE, pacoteByteArrayToInt(dados, inicioCampoLeitura, 1));
            inicioCampoLeitura++;
            gc.set(Calendar.SECOND, pacoteByteArrayToInt(dados, inicioCampoLeitura, 1));
            // Clearing the milliseconds makes two decodes of the same bytes compare equal.
            gc.set(Calendar.MILLISECOND, 00);

            return gc.getTime();
        }

        return null;
    }

    /**
     * <p>
     * Converter o pacote recebido por byte[] para BCD.
     * </p>
     *
     * @param dadosCorretos Pacotoe recebido.
     * @param inicio        início da leitura do pacote
     * @return campo solicitado em inteiro
     */
    public static int pacoteByteArrayToBCD(byte[] dadosCorretos, int inicio) {
        // 0x25 gives 2*10+5 = 25. Java bytes are signed, so the byte is masked to 0..255 first and
        // (byte) 0x95 gives 9*10+5 = 95.
        return (((dadosCorretos[inicio] & 0xFF) / 16) * 10) + (dadosCorretos[inicio] & 0xFF) % 16;
    }

    /**
     * <p>
     * Converter de Int para Binário. Sendo o valor máximo até um único byte.
     * </p>
     */
    public static String intToBinaryString(int valor) {
        // Only the low 8 bits are kept, so 300 becomes "00101100".
        return String.format("%8s", Integer.toBinaryString(valor & 0xFF))
                .replace(" ", "0");
    }

    /**
     * <p>
     * Converter de Int para BCD
     * </p>
     */
    public static int intToBCD(int valor) {
        // Each decimal character becomes 4 bits. For example, 25 gives "0010"+"0101" = 0x25 = 37.
        // An 8-digit value whose first digit is 8 or more needs 32 bits and makes parseInt throw
        // NumberFormatException.
        String valorString = String.valueOf(valor);
        StringBuilder binarioString = new StringBuilder();
        for (char digito : valorString.toCharArray()) {
            binarioString.append(String.format("%4s", Integer.toBinaryString(digito & 0xF))
                    .replace(" ", "0"));
        }

        return Integer.parseInt(binarioString.toString(), 2);
    }

    /**
     * <p>
     * Remover acentuação do texto.
     * </p>
     *
     * @param texto texto<String> que contem o valor que será validado e convertido.
     * @return converte o texto para texto sem acentuação.
     */
    public static String removerAcentuacao(String texto) {
        // NFD splits accented letters into a base letter plus combining marks, which the pattern
        // removes, so "ção" becomes "cao".
        String textoFormatado = Normalizer.normalize(texto, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

        return pattern.matcher(textoFormatado).replaceAll("")
                .replaceAll("[^\\p{ASCII}]", "") // remover os caracteres que não são ASCII
                .replaceAll("['^\"()$#!#%&+|\\\\]", ""); // Remover do texto os caracteres {' ^ " ( ) $ # ! % & + | \}

    }

    /**
     * <p>
     * Converte o template da digital para uma String em Base64.
     * </p>
     *
     * @param dadosCorretos template da digital novo ou anterior.
     * @return retorna uma string contendo o template da digital do usuario
     */
    public static String converterBytesTemplateEmString(byte[] dadosCorretos) {
        return Base64.getEncoder().encodeToString(dadosCorretos);
    }

    /**
     * <p>
     * Converter o objeto Date para String[dd/MM/yyyy].
     * </p>
     *
     * @param registerDate data que será convertida em string.
     * @return String contendo a data formatada.
     */
    public static String converteData(Date registerDate) {
        // A new formatter is created on every call because SimpleDateFormat keeps mutable state.
        // It uses the default time zone.
        SimpleDateFormat data = new SimpleDateFormat("dd/MM/yyyy");
        return data.format(registerDate);
    }

    /**
     * <p>
     * Converter o byte array em long.
     * </p>
     *
     * @param array array que contem as informações que serão convertidas.
     * @return Retorna o valor em Long.
     */
    public static Long convertToLong(byte[] array) {
        // getLong reads the first 8 bytes big-endian. Fewer than 8 bytes throws
        // BufferUnderflowException, and any extra bytes are ignored.
        ByteBuffer buffer = ByteBuffer.wrap(array);
        return buffer.getLong();
    }

    /**
     * <p>
     * Tornar um numero Int maior para o numero Long
     * </p>
     *
     * @param valor valor(Int) em int
     * @return
     */
    public static Long convertIntegerToUnsignedLong(int valor) {
        // -1 becomes 4294967295.
        return Integer.toUnsignedLong(valor);
    }
}
