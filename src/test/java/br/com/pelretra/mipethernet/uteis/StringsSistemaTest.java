/*
 * Checks the message bundle from the side of the sources. The first test walks src/main/java (a
 * path relative to the working directory) and collects every literal PELRETRA_ key passed to
 * getString. Any key StringsSistema cannot resolve goes into a sorted set, which must end empty.
 * The second test formats and re-parses a fixed date with each date-pattern key, and checks that
 * backup and export names hold no path or time separators.
 */
package br.com.pelretra.mipethernet.uteis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * mensagens/pt_BR.properties has a text for every key the sources ask StringsSistema for, and the
 * date pattern keys work with the formatters that read them.
 */
class StringsSistemaTest {

    /**
     * The pattern allows spaces and an optional parenthesis before the quoted key, and the key
     * must end in a letter or digit. A prefix such as getString("PELRETRA_ERRO_" + codigo) is
     * therefore skipped, because its literal ends in "_".
     */
    private static final Pattern CHAVE = Pattern.compile("getString\\(\\s*\\(?\\s*\"(PELRETRA_[\\w.]*[A-Za-z0-9])\"");

    @Test
    void todaChaveLiteralDasFontesTemTexto() throws Exception {
        TreeSet<String> semTexto = new TreeSet<>();
        List<Path> fontes;
        try (Stream<Path> arquivos = Files.walk(Paths.get("src/main/java"))) {
            fontes = arquivos.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
        }
        for (Path fonte : fontes) {
            // ISO-8859-1 maps every byte to a character, so a source in any encoding is read
            // without errors, and the ASCII keys come out unchanged.
            Matcher chave = CHAVE.matcher(new String(Files.readAllBytes(fonte), StandardCharsets.ISO_8859_1));
            while (chave.find()) {
                // A key counts as missing when getString answers it wrapped in exclamation marks.
                if (StringsSistema.getString(chave.group(1)).equals("!" + chave.group(1) + "!")) {
                    semTexto.add(chave.group(1));
                }
            }
        }
        // Comparing with an empty TreeSet makes a failure print the missing keys in sorted order.
        assertEquals(new TreeSet<String>(), semTexto);
    }

    @Test
    void padroesDeDataFormatamELeem() throws Exception {
        Date data = new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 30, 0).getTime();
        for (String chave : new String[] { "PELRETRA_DATA_HORA_FORMATADA", "PELRETRA_DATA_HORA_FORMATADA_GRUPO",
                "PELRETRA_DATA_HORA_FORMATADA_BACKUP", "PELRETRA_DATA_HORA_FORMATADA_EXPORTACAO" }) {
            SimpleDateFormat formato = new SimpleDateFormat(StringsSistema.getString(chave));
            // Formatting and parsing must give back the same Date. The seconds are 0, so a pattern
            // that stops at minutes still passes.
            assertEquals(data, formato.parse(formato.format(data)), chave);
        }
        // Backup and export dates become folder and file names.
        String backup = new SimpleDateFormat(StringsSistema.getString("PELRETRA_DATA_HORA_FORMATADA_BACKUP")).format(data)
                + new SimpleDateFormat(StringsSistema.getString("PELRETRA_DATA_HORA_FORMATADA_EXPORTACAO")).format(data);
        assertFalse(backup.contains("/") || backup.contains(":") || backup.contains("\\"), backup);

        DateTimeFormatter feriado = DateTimeFormatter.ofPattern(StringsSistema.getString("PELRETRA_FERIADO_DATA_MASCARA"));
        LocalDate dia = LocalDate.of(2024, 11, 15);
        // LocalDate.from needs a full date after parsing, so the holiday mask must carry a year as
        // well as day and month.
        assertEquals(dia, LocalDate.from(feriado.parse(feriado.format(dia))));
    }
}
