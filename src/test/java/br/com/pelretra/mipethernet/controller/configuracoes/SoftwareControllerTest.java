/*
 * Tests SoftwareController's general, key and remote-database settings against the program's real
 * state. geral saves and reloads the general settings after making sure the main window exists;
 * teclaAcionaSaida creates a device, binds key option 1 to its first output, and fires the key
 * through ObjetosGlobais against the MIP simulator. bancoRemoto writes the remote-database file in
 * the working folder and restores its earlier bytes in finally. valoresRecusados builds two panes
 * on the JavaFX thread and checks their rejection messages.
 */
package br.com.pelretra.mipethernet.controller.configuracoes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.SoftwareConfiguracaoEntity;
import br.com.pelretra.mipethernet.entity.model.SoftwareSGAClienteEntity;
import br.com.pelretra.mipethernet.entity.model.SoftwareTeclaEntity;
import br.com.pelretra.mipethernet.entity.service.DispositivoService;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.ViewPrincipal;
import br.com.pelretra.mipethernet.view.configuracoes.software.SoftwarePaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.software.SoftwareSGAClientePaneConfiguracao;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import javafx.scene.control.CheckBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Configurações do software pelo SoftwareController: geral, teclas (que acionam a saída no simulador do
 * MIP) e banco remoto (mip-server.dat na pasta de trabalho, restaurado no fim).
 */
class SoftwareControllerTest {

    /**
     * Computed once per class load as millis mod 1e9 plus 1.1e9, so it lies between 1,100,000,000
     * and 2,099,999,999, which still fits in an int, and changes between runs.
     */
    private static final long ID = System.currentTimeMillis() % 1000000000L + 1100000000L;
    private final SoftwareController controller = new SoftwareController();

    @BeforeAll
    static void conectar() throws Exception {
        // Reuses ConfiguracaoControllerTest's setup, which must run before
        // ObjetosGlobais.getConexao is used in teclaAcionaSaida.
        ConfiguracaoControllerTest.conectar();
    }

    /** A configuração geral é aplicada à janela principal (monitor de inatividade), como no programa. */
    @Test
    void geral() throws Exception {
        // The general settings are applied to the main window, so one is built on the FX thread
        // only if none exists yet.
        if (ObjetosGlobais.getViewPrincipal() == null) {
            ConfiguracaoControllerTest.naTela(() -> new ViewPrincipal(new Stage()));
        }
        SoftwareConfiguracaoEntity config = controller.buscarConfiguracao();
        config.setQtdEventos(25);
        config.setTempoInatividade(0);
        config.setMostrarFotosMembro(true);
        config.setStatus(StatusSistema.ATIVO);
        config.setTempoTelaInicio(SoftwareConfiguracaoEntity.SoftwareTempo.getTempoSoftware(1));
        config.setHorarioDeVerao(false);
        // 10 is the return code these tests treat as a successful save.
        assertEquals(10, controller.salvarConfig(config));
        SoftwareConfiguracaoEntity lida = controller.buscarConfiguracao();
        assertEquals(25, lida.getQtdEventos());
        assertEquals(0, lida.getTempoInatividade());
        assertTrue(lida.isMostrarFotosMembro());
    }

    @Test
    void teclaAcionaSaida() {
        DispositivoEntity dispositivo = new DispositivoEntity();
        dispositivo.setId(ID);
        dispositivo.setDataRegistro(new Date());
        dispositivo.setStatus(StatusSistema.ATIVO);
        dispositivo.setEndereco(3);
        dispositivo.setVersao(1);
        dispositivo.setNome("Portao " + ID);
        dispositivo.setTipoDispositivo(Dispositivo.TipoDispositivo.XPEID);
        dispositivo.setCondominio(ObjetosGlobais.getConexao().getCondominio());
        // The device must exist in the database before a key can point to it.
        assertTrue(new DispositivoService().criar(dispositivo));

        SoftwareConfiguracaoEntity config = controller.buscarConfiguracaoTeclas();
        // Key option 1 is looked up in the map returned by getTeclaSoftware; the edits land on the
        // entry that salvarConfigTeclas receives.
        SoftwareTeclaEntity tecla = config.getTeclaSoftware().get(SoftwareTeclaEntity.SoftwareTeclasOpcao.getSoftwareTeclasOpcao(1));
        tecla.setDispositivo(dispositivo);
        tecla.setIdentificadorSaida(SoftwareTeclaEntity.SaidaDispositivo.getSaidaDispositivo(1));
        tecla.setStatus(StatusSistema.ATIVO);
        config.setStatus(StatusSistema.ATIVO);
        config.setConfigTeclas(StatusSistema.ATIVO);
        assertEquals(10, controller.salvarConfigTeclas(config));

        // Reloads using the key the entry itself reports, so the lookup matches however option 1
        // maps to a key.
        SoftwareTeclaEntity lida = controller.buscarConfiguracaoTeclas().getTeclaSoftware().get(tecla.getTecla());
        assertEquals(ID, lida.getDispositivo().getId());
        // Fires the key by its enum name and expects 10 from the output command sent to the
        // simulator.
        assertEquals(10, ObjetosGlobais.ativaSaidaPorSoftware(tecla.getTecla().name()));
    }

    @Test
    void bancoRemoto() throws Exception {
        File arquivo = new File(ObjetosGlobais.getNomeArquivoSGACliente());
        // Keeps the file's earlier bytes, or null when it does not exist, so finally can put
        // things back either way.
        byte[] anterior = arquivo.exists() ? Files.readAllBytes(arquivo.toPath()) : null;
        try {
            SoftwareSGAClienteEntity config = new SoftwareSGAClienteEntity();
            config.setStatus(StatusSistema.ATIVO);
            config.setSGAClienteHost("127.0.0.1");
            config.setSGAClientePorta(12355);
            assertEquals(10, controller.salvarConfigSGACliente(config));
            List<String> linhas = Files.readAllLines(arquivo.toPath());
            // The file must hold exactly these three lines, in this order.
            assertEquals(List.of("sga-cliente=ativo", "host=127.0.0.1", "porta=12355"), linhas);
        } finally {
            // Deletes the file when there was none before; otherwise writes the old bytes back,
            // even if an assertion failed.
            if (anterior == null) {
                arquivo.delete();
            } else {
                Files.write(arquivo.toPath(), anterior);
            }
        }
    }

    /** Quantidade de eventos acima de 100 e endereço do banco remoto inválido são recusados com suas mensagens. */
    @Test
    void valoresRecusados() throws Exception {
        ConfiguracaoControllerTest.naTela(() -> {
            SoftwarePaneConfiguracao geral = new SoftwarePaneConfiguracao();
            // 101 is one above the limit of 100 events, the smallest value that must be rejected.
            geral.getTxtEventos().setText("101");
            assertFalse(controller.validarGeral(geral));
            assertEquals(StringsSistema.getString("PELRETRA_VALOR_INVALIDO"), ConfiguracaoControllerTest.mensagem(geral.getTxtEventos()));

            SoftwareSGAClientePaneConfiguracao remoto = new SoftwareSGAClientePaneConfiguracao();
            ((CheckBox) remoto.getCheckStatus().getGraphic()).setSelected(true);
            remoto.getHost().setText("banco remoto");
            // The host contains a space and port 0 is outside the valid range, so each field gets
            // its own message.
            remoto.getPorta().setText("0");
            assertFalse(controller.validarSGACliente(remoto));
            assertEquals(StringsSistema.getString("PELRETRA_ENDERECO_SGA_CLIENTE_INVALIDO"), ConfiguracaoControllerTest.mensagem(remoto.getHost()));
            assertEquals(StringsSistema.getString("PELRETRA_PORTA_INVALIDA"), ConfiguracaoControllerTest.mensagem(remoto.getPorta()));
            return null;
        });
    }
}
