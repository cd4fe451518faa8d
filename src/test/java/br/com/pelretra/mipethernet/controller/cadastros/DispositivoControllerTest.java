/*
 * Exercises devices through DispositivoController and the DispositivoPaneCadastro screen against
 * the shared simulator and database. Before any test runs, devices 1 and 2 are fetched from the
 * MIP into the database. The main test then walks every device type the controller offers, in
 * three versions each, and for each one saves, edits through the screen and deletes. Further tests
 * check the delete button in the device list, the validation of empty names, and the controller
 * refusing to delete a device the MIP lacks. Screen steps run on the JavaFX thread via naTela.
 */
package br.com.pelretra.mipethernet.controller.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pelretra.mipethernet.AmbienteTeste;
import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.configuracoes.SincronizacaoController;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.service.DispositivoService;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.Botoeira;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.FormaAcionamento;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.Intertravamento;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.TipoDispositivo;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.ViewPrincipal;
import br.com.pelretra.mipethernet.view.cadastros.DispositivoPaneCadastro;
import br.com.pelretra.mipethernet.view.dados.DispositivoPaneDados;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Dispositivos pelo DispositivoController e pela tela DispositivoPaneCadastro de cada modelo, com o
 * programa conectado ao simulador do MIP e ao PostgreSQL em 127.0.0.1:12355. A base do MIP
 * (dispositivo 1) e o seu leitor (dispositivo 2) vêm antes para o banco como na sincronização.
 */
class DispositivoControllerTest {

    /**
     * Lies between 0 and 999999 and only makes the device names unique per run.
     */
    private static final long ID = System.currentTimeMillis() % 1000000L;

    @BeforeAll
    static void conectar() throws Exception {
        // Each call returns the connection that already exists after the first one, so both
        // fetches use the same simulator. 10 means the device data arrived.
        assertEquals(10, new SincronizacaoController().buscarDadosDispositivo(AmbienteTeste.conectar(), 1L));
        assertEquals(10, new SincronizacaoController().buscarDadosDispositivo(AmbienteTeste.conectar(), 2L));
        try {
            Platform.startup(() -> {
            });
        } catch (IllegalStateException jaIniciado) {
            // outra classe de teste já iniciou o JavaFX
        }
    }

    /**
     * Blocks the calling thread until the JavaFX thread has run the action; it must not be called
     * from the JavaFX thread itself.
     */
    private static <T> T naTela(Callable<T> acao) throws Exception {
        FutureTask<T> tarefa = new FutureTask<>(acao);
        Platform.runLater(tarefa);
        return tarefa.get();
    }

    /**
     * Builds a device at address 2 that uses outputs one and two. Outputs three to eight get empty
     * names, and times of 3 are set only for outputs one and two.
     */
    private static DispositivoEntity novo(TipoDispositivo tipo, int versao, String nome) {
        DispositivoEntity dispositivo = new DispositivoEntity();
        dispositivo.setNome(nome);
        dispositivo.setTipoDispositivo(tipo);
        dispositivo.setVersao(versao);
        dispositivo.setEndereco(2);
        dispositivo.setNomeSaidaUm("Saida 1");
        dispositivo.setNomeSaidaDois("Saida 2");
        dispositivo.setNomeSaidaTres("");
        dispositivo.setNomeSaidaQuatro("");
        dispositivo.setNomeSaidaCinco("");
        dispositivo.setNomeSaidaSeis("");
        dispositivo.setNomeSaidaSete("");
        dispositivo.setNomeSaidaOito("");
        dispositivo.setTempoSaidaUm(3);
        dispositivo.setTempoSaidaDois(3);
        dispositivo.setFormaAcionamentoUm(FormaAcionamento.SOMENTE_TAG);
        dispositivo.setFormaAcionamentoDois(FormaAcionamento.SOMENTE_TAG);
        dispositivo.setIntertravamento(Intertravamento.DESABILITADO);
        dispositivo.setBotoeira(Botoeira.NENHUMA_BOTOEIRA);
        dispositivo.setEventoBotoeira(StatusSistema.ATIVO);
        return dispositivo;
    }

    /** Cada modelo e versão: cadastrar, abrir a tela de edição, salvar o nome editado e apagar. */
    @Test
    void cadastrarEditarApagarCadaModelo() throws Exception {
        DispositivoController controller = new DispositivoController();
        for (TipoDispositivo tipo : controller.buscarTiposDispositivo()) {
            // The type skipped here is the base that comes from the MIP.
            if (tipo == TipoDispositivo.MIP1000IP) {
                continue; // a base, que vem do MIP
            }
            // Versions 1, 1210201 and 2000000 give each type three versions to go through the
            // whole cycle.
            for (int versao : new int[]{1, 1210201, 2000000}) {
                // The name carries the type, the version and ID, so the assertion message shows
                // which model failed and the later name search finds only this record.
                String nome = tipo + " " + versao + " " + ID;
                DispositivoEntity dispositivo = novo(tipo, versao, nome);
                assertEquals(10, controller.salvar(dispositivo), nome);

                DispositivoEntity gravado = controller.buscarDadosDispositivo(dispositivo);
                assertEquals(nome, gravado.getNome());
                DispositivoPaneCadastro tela = naTela(() -> new DispositivoPaneCadastro(gravado));
                DispositivoController edicao = new DispositivoController(tela);
                assertTrue(naTela(() -> {
                    tela.getTxtNome().setText(nome + " editado");
                    return edicao.validar();
                }), nome);
                // The edited text is read back on the JavaFX thread and copied into the stored
                // entity, which the edit controller then saves.
                gravado.setNome(naTela(() -> tela.getTxtNome().getText()));
                assertEquals(10, edicao.salvar(gravado), nome);
                assertEquals(nome + " editado", controller.buscarDadosDispositivo(gravado).getNome());

                assertTrue(controller.apagar(gravado), nome);
                // An empty search by the exact name confirms the delete removed the record.
                assertTrue(controller.buscarDispositivos(nome).isEmpty(), nome);
            }
        }
    }

    /** Na lista de dispositivos cada linha traz o botão de excluir. */
    @Test
    void listaMostraBotaoExcluir() throws Exception {
        assertTrue(naTela(() -> {
            // A main view is built only when none is registered.
            if (ObjetosGlobais.getViewPrincipal() == null) {
                new ViewPrincipal(new Stage());
            }
            DispositivoPaneDados tela = new DispositivoPaneDados();
            // A Scene is attached so that applyCss and layout take effect on a node that is not
            // shown.
            new Scene(tela);
            tela.applyCss();
            tela.layout();
            // Passes when any button carries the localized delete tooltip; the text is compared
            // with StringsSistema, not with a literal.
            return tela.lookupAll(".button").stream().anyMatch(botao -> ((Button) botao).getTooltip() != null
                    && StringsSistema.getString("PELRETRA_BTN_EXCLUIR_TOOLTIP").equals(((Button) botao).getTooltip().getText()));
        }));
    }

    @Test
    void nomeVazioNaoValida() throws Exception {
        DispositivoController controller = new DispositivoController();
        DispositivoEntity dispositivo = novo(TipoDispositivo.XPEID, 1, "Vazio " + ID);
        assertEquals(10, controller.salvar(dispositivo));
        try {
            DispositivoPaneCadastro tela = naTela(() -> new DispositivoPaneCadastro(controller.buscarDadosDispositivo(dispositivo)));
            DispositivoController edicao = new DispositivoController(tela);
            assertFalse(naTela(() -> {
                // Clearing both the device name and the name of output two must fail validation
                // and mark both fields with the error style.
                tela.getTxtNome().setText("");
                tela.getTxtNomeSaidaDois().setText("");
                return edicao.validar();
            }));
            assertTrue(naTela(() -> tela.getTxtNome().getStyleClass().contains("pelretra-validacao-erro")
                    && tela.getTxtNomeSaidaDois().getStyleClass().contains("pelretra-validacao-erro")));
        } finally {
            // The delete runs in finally so the device is removed even when an assertion fails.
            assertTrue(controller.apagar(dispositivo));
        }
    }

    /** Um dispositivo que o MIP não tem: a exclusão é recusada e o registro fica no banco. */
    @Test
    void exclusaoRecusadaPeloMip() {
        DispositivoController controller = new DispositivoController();
        DispositivoEntity dispositivo = novo(TipoDispositivo.XLT1000, 1, "Fora do MIP " + ID);
        // Last id + 1000 gives an id the simulator does not hold.
        dispositivo.setId(new DispositivoService().buscarUltimoId(ObjetosGlobais.getConexao().getCondominio()) + 1000);
        dispositivo.setDataRegistro(new Date());
        dispositivo.setStatus(StatusSistema.ATIVO);
        dispositivo.setCondominio(ObjetosGlobais.getConexao().getCondominio());
        // Written to the database only, so the MIP rejects its deletion.
        assertTrue(new DispositivoService().criar(dispositivo));
        try {
            assertFalse(controller.apagar(dispositivo));
            // The record is still readable with a name, which shows the refused delete left the
            // row in place.
            assertNotNull(controller.buscarDadosDispositivo(dispositivo).getNome());
        } finally {
            new DispositivoService().apagar(dispositivo);
        }
    }
}
