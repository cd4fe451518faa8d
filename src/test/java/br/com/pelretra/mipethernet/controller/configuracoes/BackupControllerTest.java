package br.com.pelretra.mipethernet.controller.configuracoes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pelretra.mipethernet.AmbienteTeste;
import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.MipController;
import br.com.pelretra.mipethernet.entity.enums.BancoDeDadosEnum;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Backup da BackupPaneConfiguracao pelo BackupController, numa pasta temporária: pg_dump (as
 * ferramentas em psql/bin da pasta de trabalho) e a sua restauração pelo pg_restore, arquivos do
 * MIP e os erros da restauração. O backup e a restauração desconectam o MIP; a conexão do
 * AmbienteTeste é posta de lado e volta no fim.
 */
class BackupControllerTest {

    private final BackupController controller = new BackupController();
    private ConexaoEntity compartilhada;

    @TempDir
    Path pasta;

    @BeforeEach
    void porDeLado() throws Exception {
        compartilhada = AmbienteTeste.conectar();
        ObjetosGlobais.setConexao(new ConexaoEntity());
    }

    @AfterEach
    void restaurar() {
        ObjetosGlobais.setConexao(compartilhada);
    }

    @Test
    void backupComPgDumpERestauracao() throws Exception {
        assertEquals(10, controller.fazerBackupSGAPC(pasta.toFile(), false, compartilhada.getCondominio()));
        File[] zips = pasta.toFile().listFiles((d, nome) -> nome.endsWith(".zip"));
        assertEquals(1, zips.length);
        try (ZipFile zip = new ZipFile(zips[0])) {
            assertTrue(zip.stream().anyMatch(e -> e.getName().endsWith(".backup") && e.getSize() > 1000));
        }
        // A restauração só aceita o backup que o próprio programa nomeia (sga_ip...).
        assertEquals(10, controller.fazerRestauracaoPCSGA(zips[0]));
        assertEquals(compartilhada.getCondominio().getId(),
                new MipController().buscarDadosMIP(compartilhada.getCondominio()).getId());
    }

    @Test
    void gerarArquivosDoMip() {
        // Os arquivos saem do que a sincronização gravou: aqui só as configurações, lidas do MIP.
        ObjetosGlobais.setConexao(compartilhada);
        ConfiguracaoEntity configuracao = new ConfiguracaoEntity();
        configuracao.setCondominio(compartilhada.getCondominio());
        configuracao.setId(1L);
        configuracao.setDataRegistro(new Date());
        configuracao.setStatus(StatusSistema.ATIVO);
        SincronizacaoController sincronizacao = new SincronizacaoController();
        assertEquals(10, sincronizacao.buscarDadosConfiguracao(compartilhada, configuracao, false));
        assertEquals(10, sincronizacao.buscarDadosConfiguracaoRede(compartilhada, configuracao, false));
        assertEquals(10, controller.realizarGeracaoArquivosIP(pasta.toFile(), false, compartilhada.getCondominio()));
        assertTrue(new File(pasta.toFile(), "CONDMIP.CON").length() > 0);
        assertTrue(new File(pasta.toFile(), "MORADOR.USR").exists());
        // Sem banco antigo do SGA não há o que converter.
        assertEquals(135, controller.realizarConversaoSGAIP());
    }

    /** Um zip que não é zip e um arquivo de outro tipo: 2, e o banco fica como estava. */
    @Test
    void restaurarArquivoRuim() throws Exception {
        File zipRuim = Files.writeString(pasta.resolve("copia.zip"), "nao e zip").toFile();
        assertEquals(2, controller.fazerRestauracaoPCSGA(zipRuim));
        File outro = Files.writeString(pasta.resolve("copia.txt"), "texto").toFile();
        assertEquals(2, controller.fazerRestauracaoPCSGA(outro));
    }

    /** Um backup do programa (sga_ip...) danificado: o pg_restore falha, e a restauração dá 11, não 10. */
    @Test
    void restaurarBackupDanificado() throws Exception {
        File danificado = Files.writeString(pasta.resolve("sga_ip_danificado.backup"), "nao e um backup").toFile();
        assertEquals(11, controller.fazerRestauracaoPCSGA(danificado));
    }

    /** Exportação em zip com o arquivo do condomínio vazio: 11, e os dados dos MIPs já gravados ficam. */
    @Test
    void restaurarZipSemCondominio() throws Exception {
        File zip = pasta.resolve("exportacao.zip").toFile();
        try (ZipOutputStream saida = new ZipOutputStream(new FileOutputStream(zip))) {
            saida.putNextEntry(new ZipEntry(BancoDeDadosEnum.TABELA_CONDOMINIOS.getNomeTabela() + ".json"));
            saida.putNextEntry(new ZipEntry(BancoDeDadosEnum.TABELA_CONFIGURACOES.getNomeTabela() + ".json"));
            saida.write("{}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(11, controller.fazerRestauracaoPCSGA(zip));
        assertNotNull(new MipController().buscarDadosMIP(compartilhada.getCondominio()));
    }

    /** Zip com uma pasta e um arquivo numa subpasta: a extração não para, e o zip só não é reconhecido (2). */
    @Test
    void restaurarZipComSubpastas() throws Exception {
        File zip = pasta.resolve("pastas.zip").toFile();
        try (ZipOutputStream saida = new ZipOutputStream(new FileOutputStream(zip))) {
            saida.putNextEntry(new ZipEntry("fotos/"));
            saida.putNextEntry(new ZipEntry("dados/leiame.txt"));
            saida.write("texto".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(2, controller.fazerRestauracaoPCSGA(zip));
    }
}
