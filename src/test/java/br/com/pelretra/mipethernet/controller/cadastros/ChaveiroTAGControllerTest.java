/*
 * Exercises TAG keys end to end against the shared simulator and database. A single owner is
 * created once per class. Each test then registers its own TAG code through a real
 * ChaveiroTAGPaneCadastro screen driven by ChaveiroTAGController and checks the result in the
 * database. Screen work goes through naTela so that it runs on the JavaFX thread, while saves and
 * queries run on the test thread. The tests use codes ID+1, ID+2 and ID+3, so they do not collide
 * with one another within a run.
 */
package br.com.pelretra.mipethernet.controller.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pelretra.mipethernet.AmbienteTeste;
import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.model.VeiculoEntity;
import br.com.pelretra.mipethernet.entity.service.ChaveiroTAGService;
import br.com.pelretra.mipethernet.entity.service.UsuarioService;
import br.com.pelretra.mipethernet.sdk.model.Usuario;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.view.cadastros.ChaveiroTAGPaneCadastro;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Chaveiros TAG pela tela ChaveiroTAGPaneCadastro e pelo ChaveiroTAGController, com o programa
 * conectado ao simulador do MIP e ao PostgreSQL em 127.0.0.1:12355.
 */
class ChaveiroTAGControllerTest {

    /**
     * Lies between 300000000 and 399999999. For example, a clock ending in ...12345678 gives
     * 312345678, and the TAG codes derived from it, such as ID % 100000000 + 1 = 12345679, fit in
     * an int.
     */
    private static final long ID = 300000000L + System.currentTimeMillis() % 100000000L;
    private static UsuarioEntity usuario;

    @BeforeAll
    static void conectar() throws Exception {
        AmbienteTeste.conectar();
        // Platform.startup throws IllegalStateException when the JavaFX toolkit is already
        // running, so catching it lets every class in the same JVM try to start the toolkit.
        try {
            Platform.startup(() -> {
            });
        } catch (IllegalStateException jaIniciado) {
            // outra classe de teste já iniciou o JavaFX
        }
        // The owner is written straight through UsuarioService with the explicit ID, so cadastrar
        // can find it in the screen's owner list by that id.
        usuario = new UsuarioEntity();
        usuario.setId(ID);
        usuario.setDataRegistro(new Date());
        usuario.setStatus(StatusSistema.ATIVO);
        usuario.setNivelAcesso(Usuario.Nivel.NIVEL_1);
        usuario.setTipoUsuario(Categoria.MORADOR);
        usuario.setNome("Dono TAG " + ID);
        usuario.setApartamento("101");
        usuario.setBloco("A");
        usuario.setCondominio(ObjetosGlobais.getConexao().getCondominio());
        assertTrue(new UsuarioService().criar(usuario));
        // O simulador começa vazio e o banco de testes é compartilhado: os ids novos seguem o
        // último do banco, como depois de uma sincronização.
        ObjetosGlobais.setQuantidadeChaveiros(new ChaveiroTAGService().buscarUltimoId(usuario.getCondominio()));
    }

    /**
     * Queues the action on the JavaFX thread and blocks until it finishes; an exception from the
     * action comes back wrapped by get. It must be called from a thread other than the JavaFX
     * thread, or get waits on a task queued behind itself.
     */
    private static <T> T naTela(Callable<T> acao) throws Exception {
        FutureTask<T> tarefa = new FutureTask<>(acao);
        Platform.runLater(tarefa);
        return tarefa.get();
    }

    /**
     * Tela de cadastro novo com o código lido ou digitado e o dono escolhido na lista; salva como
     * ChaveiroTAGPaneCadastro.opcaoSalvar.
     */
    private static ChaveiroTAGEntity cadastrar(int codigo) throws Exception {
        ChaveiroTAGPaneCadastro tela = naTela(() -> new ChaveiroTAGPaneCadastro(new ChaveiroTAGEntity()));
        ChaveiroTAGController controller = new ChaveiroTAGController(tela);
        // The code must not exist yet, so that save creates a record rather than finding a
        // previous one.
        assertFalse(controller.buscarChaveiroPeloCodigo(codigo));
        assertTrue(naTela(() -> {
            // Every item is scanned without stopping; if the owner is missing, nothing is selected
            // and the owner check below fails.
            for (Object item : tela.getNome().getItems()) {
                if (((UsuarioEntity) item).getId().equals(ID)) {
                    tela.getNome().getSelectionModel().select(item);
                }
            }
            tela.getChaveiro().setCodigo(codigo);
            return controller.validar();
        }));
        // The entity held by the screen is the one saved, so the code set during validation goes
        // with it.
        ChaveiroTAGEntity chaveiro = tela.getChaveiro();
        chaveiro.setVeiculo(new VeiculoEntity());
        chaveiro.setStatus(StatusSistema.ATIVO);
        chaveiro.setUsuario((UsuarioEntity) tela.getNome().getSelectionModel().getSelectedItem());
        assertEquals(ID, chaveiro.getUsuario().getId());
        // A return of 10 means the MIP and the database both accepted the key; the lookup
        // afterwards confirms the record by code.
        assertEquals(10, controller.salvar(chaveiro));
        assertTrue(controller.buscarChaveiroPeloCodigo(codigo));
        return chaveiro;
    }

    @Test
    void lerNoMipEVincularAoUsuario() throws Exception {
        int codigo = (int) (ID % 100000000L) + 1;
        // The simulator is scripted first: "ler" and then the code, which lerCodigo(true, null)
        // then reads back as the TAG.
        AmbienteTeste.simulador.digitar("ler");
        AmbienteTeste.simulador.digitar(String.valueOf(codigo));
        ChaveiroTAGEntity lido = new ChaveiroTAGController().lerCodigo(true, null);
        assertEquals(10, lido.getRetorno());
        assertEquals(codigo, lido.getCodigo());

        ChaveiroTAGEntity chaveiro = cadastrar(lido.getCodigo());
        // The owner's list of keys must contain the new id, which shows the key was linked to that
        // user.
        assertTrue(new ChaveiroTAGController().buscarChaveirosIdPorUsuario(usuario).stream()
                .anyMatch(c -> c.getId().equals(chaveiro.getId())));
        assertTrue(new ChaveiroTAGController().apagar(chaveiro));
    }

    @Test
    void digitarEditarApagar() throws Exception {
        int codigo = (int) (ID % 100000000L) + 2;
        ChaveiroTAGEntity chaveiro = cadastrar(codigo);

        // The edit screen is built from the saved entity, so the owner and code are already filled
        // in and validation passes without input.
        ChaveiroTAGPaneCadastro edicao = naTela(() -> new ChaveiroTAGPaneCadastro(chaveiro));
        ChaveiroTAGController controller = new ChaveiroTAGController(edicao);
        assertTrue(naTela(controller::validar));
        ChaveiroTAGEntity editado = edicao.getChaveiro();
        VeiculoEntity veiculo = new VeiculoEntity();
        veiculo.setPlaca("ABC1234");
        editado.setVeiculo(veiculo);
        editado.setUsuario((UsuarioEntity) edicao.getNome().getSelectionModel().getSelectedItem());
        assertEquals(10, controller.salvar(editado));
        // Reads the key back from storage to show that the new plate was persisted, not just held
        // in memory.
        assertEquals("ABC1234", controller.buscarDadosChaveiro(editado).getVeiculo().getPlaca());

        assertTrue(controller.apagar(editado));
        assertFalse(controller.buscarChaveiroPeloCodigo(codigo));
    }

    @Test
    void semCodigoNaoValida() throws Exception {
        // A new entity has no code, so validation must fail and mark the code label with the error
        // style class.
        ChaveiroTAGPaneCadastro tela = naTela(() -> new ChaveiroTAGPaneCadastro(new ChaveiroTAGEntity()));
        assertFalse(naTela(new ChaveiroTAGController(tela)::validar));
        assertTrue(naTela(() -> tela.getLabelCodigo().getStyleClass().contains("pelretra-validacao-erro")));
    }

    /** Um chaveiro que o MIP não tem: a exclusão é recusada e o registro fica no banco. */
    @Test
    void exclusaoRecusadaPeloMip() {
        ChaveiroTAGEntity chaveiro = new ChaveiroTAGEntity();
        // Last id + 1000 gives an id that the simulator, which starts empty, does not hold.
        chaveiro.setId(new ChaveiroTAGService().buscarUltimoId(usuario.getCondominio()) + 1000);
        chaveiro.setCodigo((int) (ID % 100000000L) + 3);
        chaveiro.setUsuario(usuario);
        chaveiro.setVeiculo(new VeiculoEntity());
        chaveiro.setDataRegistro(new Date());
        chaveiro.setStatus(StatusSistema.ATIVO);
        chaveiro.setCondominio(ObjetosGlobais.getConexao().getCondominio());
        // The record is written to the database only, bypassing the MIP.
        assertTrue(new ChaveiroTAGService().criarChaveiro(chaveiro, false));
        ChaveiroTAGController controller = new ChaveiroTAGController();
        // The controller deletes only when the MIP accepts, so it returns false here and the row
        // is still found by code.
        assertFalse(controller.apagar(chaveiro));
        assertTrue(controller.buscarChaveiroPeloCodigo(chaveiro.getCodigo()));
        // Removes the row directly through the service.
        new ChaveiroTAGService().apagar(chaveiro);
    }
}
