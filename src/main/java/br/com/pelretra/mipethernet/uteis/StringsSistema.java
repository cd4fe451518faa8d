package br.com.pelretra.mipethernet.uteis;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;

/**
 * Textos traduzidos do sistema.
 *
 */
public class StringsSistema {

    public enum Lingaguens {
        PT_BR, EN, ES
    };

    /**
     * locale must stay declared before prop. carregarArquivo runs during class initialization and
     * reads locale, so moving it below would pass null to Locale.setDefault.
     */
    private static Locale locale = new Locale("pt", "BR");
    private static final String RESOURCE_PACOTE = "mensagens";
    private static Properties prop = carregarArquivo();

    /**
     * Recuperar as informações do properties de acordo com locale.
     *
     * @return arquivo properties
     */
    private static Properties carregarArquivo() {
        // This also changes the JVM-wide default locale.
        Locale.setDefault(locale);

        // load the properties
        prop = new Properties();
        InputStream inputStream = null;

        try {
            // Resolves to, e.g., "mensagens/pt_BR.properties" or "mensagens/en_US.properties"
            // through the system class loader.
            inputStream = ClassLoader.getSystemResourceAsStream(RESOURCE_PACOTE + "/" + locale.toString() + ".properties");

            prop.load(inputStream);
            inputStream.close();
        } catch (IOException ex) {
            return null;
        }

        return prop;
    }

    /**
     * Recupara a mensagem de acordo com a chave. Retorna em qual linguagem
     * estiver configurada.
     *
     * @param chave valor presente no properties que será retornado
     * @return retorna a string contida no properties de acordo com a chave
     * enviada.
     */
    public static String getString(String chave) {

        try {
            String texto = prop.getProperty(chave);
            if (texto != null) {
                return texto;
            } else {
                // A missing key returns "!chave!" instead of null.
                return '!' + chave + '!';
            }
        } catch (MissingResourceException e) {
            return '!' + chave + '!';
        }
    }

    /**
     * COntrutor de mensagens com possiveis parametros.
     *
     * @param chave chave que sera procurada no die de textos
     * @param parametros variaveis ou textos que serao inseridos na String
     * @return retona o texto
     */
    public static String getString(String chave, String... parametros) {
        // Replaces every occurrence of {0}, {1}, ... in index order, so "x {0} y {1}" with ("a",
        // "b") gives "x a y b". A value containing a later placeholder is replaced again. A null
        // parameter throws NullPointerException.
        String texto = getString(chave);

        if (parametros.length > 0) {
            for (int i = 0; i < parametros.length; i++) {
                texto = texto.replace("{" + i + "}", parametros[i]);
            }
        }

        return texto;
    }

    /**
     * <p>
     * A linguagem de exibição do sistema e alterada pelo usuário.
     * </p>
     *
     * @param linguagem pt_BR - Português | es - Espanhol | en - Ingles
     */
    public static void alterarLinguagem(Lingaguens linguagem) {
        switch (linguagem) {
            case PT_BR:
                locale = new Locale("pt", "BR");
                prop = carregarArquivo();
                break;
            case EN:
                locale = new Locale("en", "US");
                prop = carregarArquivo();
                break;
            case ES:
                locale = new Locale("es", "ES");
                prop = carregarArquivo();
                break;
            default:
                break;
        }
    }

    /**
     * Retorna a linguagem atual.
     *
     * @return
     */
    public static Locale getLocale() {
        return locale;
    }

}
