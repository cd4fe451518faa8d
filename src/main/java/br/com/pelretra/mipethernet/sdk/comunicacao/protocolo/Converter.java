package br.com.pelretra.mipethernet.sdk.comunicacao.protocolo;

import java.util.Date;
import java.util.GregorianCalendar;

public class Converter {

    /** Exclui no texto todas as ocorrencias que não forem números 0-9 */
    protected static String  apenasNumeros(String texto) {
        return texto.replaceAll("\\D","");
    }

    /** Retorna o pacote de dados em hexa string */
    public static String  pacoteByteArrayToHexaString(byte[] dados) {
        StringBuilder buffer = new StringBuilder("");
        if(dados.length > 0) {
            for (int bf = 0; bf < dados.length; bf++) {
                buffer.append(String.format("%02x", dados[bf])).append(" ");
            }
            return buffer.toString().substring(0, buffer.toString().lastIndexOf(" "));
        }
        return buffer.toString();
    }

    /** Retorna o campo geral do pacote de dados em hexa string */
    protected static String  pacoteByteArrayToHexaString(byte[] dados, int inicioCampoLeitura, int tamanhoCampoLeitura) {
        StringBuilder  buffer = new StringBuilder("");
        for (int bf = inicioCampoLeitura; bf < (inicioCampoLeitura + tamanhoCampoLeitura); bf++) {
            buffer.append(String.format("%02x", dados[bf])).append(" ");
        }
        return buffer.toString().substring(0, buffer.toString().lastIndexOf(" "));
    }

    /** Retorna o campo geral do pacote de dados em string */
    protected static String  pacoteByteArrayToString(byte[] dados, int inicioCampoLeitura, int tamanhoCampoLeitura) {
        StringBuilder valor = new StringBuilder("");
        for (int i = inicioCampoLeitura; (i < inicioCampoLeitura + tamanhoCampoLeitura); i++) {
            if(dados[i] == 0x00)
                break;
            valor.append((char) dados[i]);
        }
        return valor.toString().trim();
    }

    /** Retorna o campo geral do pacote de dados em inteiro */
    public static Integer pacoteByteArrayToInt(byte[] dados, int inicioCampoLeitura, int tamanhoCampoLeitura) {
        if(tamanhoCampoLeitura > 4) {
            return 0;
        }
        int valor = 0;
        int inicioLeituraPacote = (inicioCampoLeitura + tamanhoCampoLeitura) - 1;
        for(int i = inicioLeituraPacote; i >= inicioCampoLeitura; i--) {
            int shift = ((tamanhoCampoLeitura - 1) - (inicioLeituraPacote - i)) * 8;
            valor += ((dados[i] & (long)0xFF) << shift);
        }
        return valor;
    }

    /** Retorna o campo geral do pacote de dados em inteiro com/sem byte 0xFF */
    public static Integer pacoteByteArrayToInt(byte[] dados, int inicioCampoLeitura, int tamanhoCampoLeitura, boolean ignoreFF) {
        if(tamanhoCampoLeitura > 4) {
            return 0;
        }
        int valor = 0;
        int inicioLeituraPacote = (inicioCampoLeitura + tamanhoCampoLeitura) - 1;
        for(int i = inicioLeituraPacote; i >= inicioCampoLeitura; i--) {
            if(!ignoreFF || dados[i] != (byte) 0xFF) {
                int shift = ((tamanhoCampoLeitura - 1) - (inicioLeituraPacote - i)) * 8;
                valor += ((dados[i] & (long)0xFF) << shift);
            }
        }
        return valor;
    }

    /** Retorna o campo geral do pacote de dados em long */
    public static Long pacoteByteArrayToLong(byte[] dados, int inicioCampoLeitura, int tamanhoCampoLeitura) {
        long valor = 0L;
        int inicioLeituraPacote = (inicioCampoLeitura + tamanhoCampoLeitura) - 1;
        for(int i = inicioLeituraPacote; i >= inicioCampoLeitura; i--) {
            int shift = ((tamanhoCampoLeitura - 1) - (inicioLeituraPacote - i)) * 8;
            valor += ((dados[i] & (long)0xFF) << shift);
        }
        return valor;
    }

    /** Retorna os dígitos (nibbles) do campo geral, do último byte ao primeiro, ignorando os nibbles 0xF */
    protected static String pacoteByteArrayToStringBase2(byte[] dados, int inicioCampoLeitura, int tamanhoCampoLeitura) {
        StringBuilder valor = new StringBuilder();
        boolean zeros = true;
        for(int i = (inicioCampoLeitura + tamanhoCampoLeitura) - 1; i >= inicioCampoLeitura; i--) {
            if(dados[i] != 0x00) {
                zeros = false;
            }
            if(dados[i] != (byte) 0xFF) {
                if(((dados[i] & 0xFF) >> 4) != 0xF)
                    valor.append((dados[i] & 0xFF) >> 4);
                if((dados[i] & 0xF) != 0xF)
                    valor.append((dados[i]) & 0xF);
            }
        }
        if(zeros) {
            return "";
        } else {
            return valor.toString();
        }
    }

    /** Retorna os dígitos do campo geral em Binary Coded Decimal, ou null se todos os bytes forem 0xFF */
    protected static String pacoteByteArrayToStringBase2BCD(byte[] dados, int inicioCampoLeitura, int tamanhoCampoLeitura) {
        StringBuilder valor = new StringBuilder("");
        boolean semValor = true;
        for (int i = (inicioCampoLeitura + tamanhoCampoLeitura) - 1; i >= inicioCampoLeitura; i--) {
            if((dados[i] & 0xFF) != 0xFF) {
                semValor = false;
            }
            if (((dados[i] & 0xFF) >> 4) != 0xF)
                valor.append((dados[i] & 0xFF) >> 4);
            if ((dados[i] & 0xF) != 0xF)
                valor.append((dados[i]) & 0xF);
        }
        if(semValor) {
            return null;
        } else {
            return valor.toString();
        }
    }

    /** Retorna os bits do campo como um array de boolean com 8 posições por byte */
    protected static boolean[]  pacoteByteArrayToBinary(byte[] dados, int inicioCampoLeitura, int tamanhoCampoLeitura) {
        boolean[] resposta = new boolean[(tamanhoCampoLeitura * 8)];
        for (int i = inicioCampoLeitura; (i < (inicioCampoLeitura + (tamanhoCampoLeitura * 8)));i++) {
            resposta[(i - inicioCampoLeitura)] = (((dados[((i - inicioCampoLeitura) / 8) + inicioCampoLeitura]) << ((7 - (i - inicioCampoLeitura) % 8)) & 0x80)) != 0;
        }
        return resposta;
    }

    /** Retorna os 8 bits do byte como um array de boolean, do bit mais significativo ao menos significativo */
    protected static boolean[]  byteToBinary(byte dados) {
        boolean[] resposta = new boolean[8];
        String campoBinario = String.format("%8s", Integer.toBinaryString(dados & 0xFF)).replace(" ", "0");
        for(int i = 0; i < campoBinario.length(); i++) {
            resposta[i] = campoBinario.charAt(i) == '1';
        }
        return resposta;
    }

    /** Retorna a data (dd/MM/yyyy hh:mm:ss) do pacote de dados em Date */
    protected static Date pacoteByteArrayToDate(byte[] dados, int inicioCampoLeitura) {
        if (dados.length > 0) {
            GregorianCalendar gc = new GregorianCalendar();
            gc.set(GregorianCalendar.DAY_OF_MONTH     , pacoteByteArrayToInt(dados, inicioCampoLeitura, 1));     inicioCampoLeitura++;
            gc.set(GregorianCalendar.MONTH            , pacoteByteArrayToInt(dados, inicioCampoLeitura, 1) - 1); inicioCampoLeitura++;
            gc.set(GregorianCalendar.YEAR             , pacoteByteArrayToInt(dados, inicioCampoLeitura, 1) + 2000);inicioCampoLeitura++;
            gc.set(GregorianCalendar.HOUR_OF_DAY      , pacoteByteArrayToInt(dados, inicioCampoLeitura, 1));     inicioCampoLeitura++;
            gc.set(GregorianCalendar.MINUTE           , pacoteByteArrayToInt(dados, inicioCampoLeitura, 1));     inicioCampoLeitura++;
            gc.set(GregorianCalendar.SECOND           , pacoteByteArrayToInt(dados, inicioCampoLeitura, 1));
            gc.set(GregorianCalendar.MILLISECOND      , 0);
            return gc.getTime();
        } else {
            return null;
        }
    }

    /** Converte um BCD de 1 byte para inteiro */
    protected static int pacoteByteArrayToBCD(byte[] dadosCorretos, int inicio) {
        return (( (((dadosCorretos[inicio] & 0xFF) / 0x10) * 10) + ((dadosCorretos[inicio] & 0xFF) % 0x10)));
    }

    /** Converte um inteiro em uma string de 8 caracteres '0''1' para binário */
    protected static String intToBinaryString(int valor) {
      return String.format("%8s", Integer.toBinaryString(valor & 0xFF)).replace(" ", "0");
    }

    /** Converte um inteiro para BCD */
    protected static int intToBCD(int valor) {
        String valorString = String.valueOf(valor);
        StringBuilder binarioString = new StringBuilder();
        for(char digito : valorString.toCharArray()) {
            binarioString.append(String.format("%4s", Integer.toBinaryString(digito & 0xF)).replace(" ", "0"));
        }
        return Integer.parseInt(binarioString.toString(), 2);
    }

    /** Retorna o valor com deslocamento de bits */
    protected static int getBitValor(int valor, int posicao, boolean isDeslocamentoDireita) {
        if(isDeslocamentoDireita) {
            return (valor >> posicao);
        } else {
            return (valor << posicao);
        }
    }

    /** Retorna a metade alta ou baixa dos bits do byte menos significativo do valor */
    protected static int getParteValor(int valor, boolean isMaiorValor) {
        if(isMaiorValor) {
            return (valor & 0xF0);
        } else {
            return (valor & 0x0F);
        }
    }

    public static byte[] intToBcdByteArray(int valor) {
        return intToBcdByteArray(valor, 4);
    }

    /** Converte um inteiro em BCD, dois dígitos por byte, começando pelos dígitos menos significativos */
    public static byte[] intToBcdByteArray(int valor, int tamanho) {
        byte[] ret = new byte[tamanho];

        for (int i = 0; i < tamanho; i++) {
            ret[i] = (byte)(valor % 10);
            valor /= 10;
            ret[i] |= (byte)((valor % 10) << 4);
            valor /= 10;
        }

        return ret;
    }
}
