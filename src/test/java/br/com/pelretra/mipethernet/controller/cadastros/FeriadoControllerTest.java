/*
 * Exercises holiday registration end to end. Setup connects, starts JavaFX and copies the 20
 * holiday slots of the device into the database. Each test then builds FeriadoPaneCadastro on the
 * FX thread through naTela, drives FeriadoController, and checks the stored rows through buscar.
 * The helper salvar fills the entity the way the screen does after validating, so a test can save
 * without pressing the screen's button. Created names carry the per-run ID, so rows that earlier
 * runs left in the shared database do not match the lookups.
 */
package br.com.pelretra.mipethernet.controller.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pelretra.mipethernet.AmbienteTeste;
import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.configuracoes.SincronizacaoController;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.FeriadoEntity;
import br.com.pelretra.mipethernet.sdk.comunicacao.ComunicacaoEstado;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.view.cadastros.FeriadoPaneCadastro;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Feriados pela tela FeriadoPaneCadastro e pelo FeriadoController, com o programa conectado ao
 * simulador do MIP e ao PostgreSQL em 127.0.0.1:12355. Os 20 feriados do MIP vêm antes para o banco
 * como na sincronização.
 */
class FeriadoControllerTest {

    /**
     * Per-run suffix for created names, the clock modulo 1,000,000, so it has at most six digits;
     * for example, a clock of 1700000123456 ms gives 123456.
     */
    private static final long ID = System.currentTimeMillis() % 1000000L;

    @BeforeAll
    static void conectar() throws Exception {
        // Returns the connection that the synchronization loop below reads from.
        ConexaoEntity conexao = AmbienteTeste.conectar();
        // Platform.startup may run only once per JVM, and a second call throws
        // IllegalStateException. Swallowing it lets any test class be the first to run.
        try {
            Platform.startup(() -> {
            });
        } catch (IllegalStateException jaIniciado) {
            // outra classe de teste já iniciou o JavaFX
        }
        SincronizacaoController sincronizacao = new SincronizacaoController();
        // Copies slots 0 to 19 one by one, and each call must return 10. The limit test counts its
        // free places against the same total of 20.
        for (long id = 0; id < 20; id++) {
            assertEquals(10, sincronizacao.buscarDadosFeriado(conexao, id));
        }
    }

    /**
     * Runs acao on the JavaFX application thread and blocks the test until it ends. It returns the
     * value, or lets get throw an ExecutionException that wraps the failure. There is no timeout,
     * so a stuck FX task hangs the test.
     */
    private static <T> T naTela(Callable<T> acao) throws Exception {
        FutureTask<T> tarefa = new FutureTask<>(acao);
        Platform.runLater(tarefa);
        return tarefa.get();
    }

    /** O que FeriadoPaneCadastro.opcaoSalvar faz depois de validar. */
    private static int salvar(FeriadoController controller, FeriadoEntity feriado, String nome, LocalDate data) {
        feriado.setNome(nome);
        // The Calendar starts at the current date and time, and only day and month are copied into
        // it. The year of data is therefore dropped and the current year is stored, which is why
        // the edit check expects 15 November of this year.
        Calendar dataFeriado = Calendar.getInstance();
        dataFeriado.set(Calendar.DAY_OF_MONTH, data.getDayOfMonth());
        // Calendar months count from zero, so November (11) becomes 10.
        dataFeriado.set(Calendar.MONTH, data.getMonthValue() - 1);
        feriado.setDataFeriado(dataFeriado.getTime());
        feriado.setStatus(StatusSistema.ATIVO);
        return controller.salvar(feriado);
    }

    /**
     * Keeps only an exact name match among the search results and returns null when there is none;
     * the deletion checks rely on that null.
     */
    private static FeriadoEntity buscar(String nome) {
        for (FeriadoEntity feriado : new FeriadoController().buscarFeriados(nome)) {
            if (feriado.getNome().equals(nome)) {
                return feriado;
            }
        }
        return null;
    }

    @Test
    void cadastrarEditarApagar() throws Exception {
        String nome = "Feriado " + ID;
        FeriadoEntity feriado = new FeriadoEntity();
        // The controller is bound to this screen, so validar reads the screen's fields.
        FeriadoPaneCadastro tela = naTela(() -> new FeriadoPaneCadastro(feriado));
        FeriadoController controller = new FeriadoController(tela);
        // The fields are set and validar is called in one FX task, so the validation sees the new
        // values.
        assertTrue(naTela(() -> {
            tela.getTxtNome().setText(nome);
            tela.getTxtData().setValue(LocalDate.of(2024, 11, 15));
            return controller.validar();
        }));
        // The test requires 10 from every successful save.
        assertEquals(10, salvar(controller, feriado, nome, LocalDate.of(2024, 11, 15)));
        FeriadoEntity gravado = buscar(nome);
        assertTrue(gravado != null);

        // Reopening the stored row checks that the screen loads the name and date back. The
        // expected year is the current one because salvar keeps only day and month.
        FeriadoPaneCadastro edicao = naTela(() -> new FeriadoPaneCadastro(gravado));
        assertEquals(nome, naTela(() -> edicao.getTxtNome().getText()));
        assertEquals(LocalDate.of(LocalDate.now().getYear(), 11, 15), naTela(() -> edicao.getTxtData().getValue()));
        // The edit works on the complete record loaded by id, not on the list entry, and saves it
        // through a controller bound to the edit screen.
        FeriadoEntity editado = new FeriadoController().buscarFeriadoId(gravado);
        assertEquals(10, salvar(new FeriadoController(edicao), editado, nome + " editado", LocalDate.of(2024, 12, 25)));
        assertTrue(buscar(nome + " editado") != null);

        // The row is looked up again by its edited name to be deleted, and afterwards the
        // exact-name lookup must return null.
        assertTrue(new FeriadoController().apagar(buscar(nome + " editado")));
        assertTrue(buscar(nome + " editado") == null);
    }

    /** Um feriado sem id não chega ao MIP (erro 3 na validação): a conexão volta a monitorar. */
    @Test
    void apagarSemIdVoltaAMonitorar() {
        assertFalse(new FeriadoController().apagar(new FeriadoEntity()));
        assertEquals(ComunicacaoEstado.MONITORANDO, ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado());
    }

    @Test
    void campoVazioNaoValida() throws Exception {
        // An empty entity leaves both name and date blank, so validar must return false.
        FeriadoPaneCadastro tela = naTela(() -> new FeriadoPaneCadastro(new FeriadoEntity()));
        FeriadoController controller = new FeriadoController(tela);
        assertFalse(naTela(controller::validar));
        // Style classes are control state, so they are read on the FX thread.
        assertTrue(naTela(() -> tela.getTxtNome().getStyleClass().contains("pelretra-validacao-erro")
                && tela.getTxtData().getStyleClass().contains("pelretra-validacao-erro")));
    }

    @Test
    void limiteDeVinteFeriados() {
        FeriadoController controller = new FeriadoController();
        List<FeriadoEntity> criados = new ArrayList<>();
        try {
            // Counts the holidays already stored, so the loop fills only the free places whatever
            // earlier runs left; with none free, the loop does not run.
            int livres = 20 - controller.buscarFeriados().size();
            for (int i = 0; i < livres; i++) {
                FeriadoEntity feriado = new FeriadoEntity();
                // Each holiday gets its own name and the January day 1 + i. Since i stays below
                // 20, the day is always valid.
                assertEquals(10, salvar(controller, feriado, "Limite " + ID + " " + i, LocalDate.of(2024, 1, 1 + i)));
                criados.add(feriado);
            }
            // With all 20 places taken, one more save must return 12 instead of 10.
            assertEquals(12, salvar(controller, new FeriadoEntity(), "Limite " + ID + " extra", LocalDate.of(2024, 2, 1)));
        } finally {
            for (FeriadoEntity feriado : criados) {
                assertTrue(controller.apagar(feriado));
            }
        }
    }
}
