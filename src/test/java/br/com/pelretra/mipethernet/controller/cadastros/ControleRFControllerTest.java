/*
 * Exercises RF remotes against the shared simulator and database through a real
 * ControleRFPaneCadastro screen and ControleRFController. A single owner is created once per
 * class. A remote read from the simulator is registered, linked, edited and deleted in one test.
 * The other tests check that validation rejects a missing code and that the controller refuses to
 * delete a remote the MIP does not hold. Screen work runs on the JavaFX thread through naTela, and
 * each test uses its own code offset from ID.
 */
package br.com.pelretra.mipethernet.controller.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pelretra.mipethernet.AmbienteTeste;
import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.entity.model.ControleRFEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.model.VeiculoEntity;
import br.com.pelretra.mipethernet.entity.service.ControleRFService;
import br.com.pelretra.mipethernet.entity.service.UsuarioService;
import br.com.pelretra.mipethernet.sdk.model.Usuario;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.view.cadastros.ControleRFPaneCadastro;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Controles RF pela tela ControleRFPaneCadastro e pelo ControleRFController, com o programa
 * conectado ao simulador do MIP e ao PostgreSQL em 127.0.0.1:12355.
 */
class ControleRFControllerTest {

    /**
     * Lies between 600000000 and 699999999, which keeps it apart from the TAG test range. For
     * example, ...12345678 gives 612345678, and the first code is 12345679.
     */
    private static final long ID = 600000000L + System.currentTimeMillis() % 100000000L;
    private static UsuarioEntity usuario;

    @BeforeAll
    static void conectar() throws Exception {
        AmbienteTeste.conectar();
        // A toolkit already started by another class makes startup throw IllegalStateException,
        // which is ignored here.
        try {
            Platform.startup(() -> {
            });
        } catch (IllegalStateException jaIniciado) {
            // outra classe de teste já iniciou o JavaFX
        }
        // Written directly with the explicit ID so that cadastrar can pick it from the screen's
        // owner list.
        usuario = new UsuarioEntity();
        usuario.setId(ID);
        usuario.setDataRegistro(new Date());
        usuario.setStatus(StatusSistema.ATIVO);
        usuario.setNivelAcesso(Usuario.Nivel.NIVEL_1);
        usuario.setTipoUsuario(Categoria.MORADOR);
        usuario.setNome("Dono RF " + ID);
        usuario.setApartamento("101");
        usuario.setBloco("A");
        usuario.setCondominio(ObjetosGlobais.getConexao().getCondominio());
        assertTrue(new UsuarioService().criar(usuario));
        // O simulador começa vazio e o banco de testes é compartilhado: os ids novos seguem o
        // último do banco, como depois de uma sincronização.
        ObjetosGlobais.setQuantidadeControles(new ControleRFService().buscarUltimoId(usuario.getCondominio()));
    }

    /**
     * Runs the action on the JavaFX thread and waits for its result; calling it from that thread
     * would block forever.
     */
    private static <T> T naTela(Callable<T> acao) throws Exception {
        FutureTask<T> tarefa = new FutureTask<>(acao);
        Platform.runLater(tarefa);
        return tarefa.get();
    }

    /**
     * Tela de cadastro novo com o código lido e o dono escolhido na lista; salva como
     * ControleRFPaneCadastro.opcaoSalvar.
     */
    private static ControleRFEntity cadastrar(ControleRFEntity lido) throws Exception {
        // The code and the timestamp both come from the reading, so the saved remote matches what
        // lerCodigo returned.
        int codigo = lido.getCodigo();
        ControleRFPaneCadastro tela = naTela(() -> new ControleRFPaneCadastro(new ControleRFEntity()));
        ControleRFController controller = new ControleRFController(tela);
        // The code must be new before the save, so the later lookup proves that this save created
        // it.
        assertFalse(controller.buscarControlePeloCodigo(codigo));
        assertTrue(naTela(() -> {
            // The owner is selected by id; if it is absent, the selection stays empty and the
            // owner check below fails.
            for (Object item : tela.getNome().getItems()) {
                if (((UsuarioEntity) item).getId().equals(ID)) {
                    tela.getNome().getSelectionModel().select(item);
                }
            }
            tela.getControle().setCodigo(codigo);
            tela.getControle().setTimestamp(lido.getTimestamp());
            return controller.validar();
        }));
        ControleRFEntity controle = tela.getControle();
        controle.setVeiculo(new VeiculoEntity());
        controle.setStatus(StatusSistema.ATIVO);
        controle.setUsuario((UsuarioEntity) tela.getNome().getSelectionModel().getSelectedItem());
        assertEquals(ID, controle.getUsuario().getId());
        // 10 is the success code; the lookup that follows confirms the remote is now stored under
        // its code.
        assertEquals(10, controller.salvar(controle));
        assertTrue(controller.buscarControlePeloCodigo(codigo));
        return controle;
    }

    @Test
    void lerNoMipVincularEditarApagar() throws Exception {
        int codigo = (int) (ID % 100000000L) + 1;
        // The simulator is fed "ler" and then the code, which lerCodigo(true, null) returns
        // together with a timestamp.
        AmbienteTeste.simulador.digitar("ler");
        AmbienteTeste.simulador.digitar(String.valueOf(codigo));
        ControleRFEntity lido = new ControleRFController().lerCodigo(true, null);
        assertEquals(10, lido.getRetorno());
        assertEquals(codigo, lido.getCodigo());

        ControleRFEntity controle = cadastrar(lido);
        // The owner's remote list must contain the new id.
        assertTrue(new ControleRFController().buscarControlesIdPorUsuario(usuario).stream()
                .anyMatch(c -> c.getId().equals(controle.getId())));

        // The edit screen starts from the saved remote, so validation passes without further
        // input.
        ControleRFPaneCadastro edicao = naTela(() -> new ControleRFPaneCadastro(controle));
        ControleRFController controller = new ControleRFController(edicao);
        assertTrue(naTela(controller::validar));
        ControleRFEntity editado = edicao.getControle();
        VeiculoEntity veiculo = new VeiculoEntity();
        veiculo.setPlaca("ABC1234");
        editado.setVeiculo(veiculo);
        editado.setUsuario((UsuarioEntity) edicao.getNome().getSelectionModel().getSelectedItem());
        assertEquals(10, controller.salvar(editado));
        // Reading the remote back shows that the plate was stored.
        assertEquals("ABC1234", controller.buscarDadosControle(editado).getVeiculo().getPlaca());

        assertTrue(controller.apagar(editado));
        assertFalse(controller.buscarControlePeloCodigo(codigo));
    }

    @Test
    void semCodigoNaoValida() throws Exception {
        ControleRFPaneCadastro tela = naTela(() -> new ControleRFPaneCadastro(new ControleRFEntity()));
        assertFalse(naTela(new ControleRFController(tela)::validar));
        assertTrue(naTela(() -> tela.getLabelCodigo().getStyleClass().contains("pelretra-validacao-erro")));
    }

    /** Um controle que o MIP não tem: a exclusão é recusada e o registro fica no banco. */
    @Test
    void exclusaoRecusadaPeloMip() {
        ControleRFEntity controle = new ControleRFEntity();
        // Last id + 1000 is an id unknown to the simulator, which starts empty.
        controle.setId(new ControleRFService().buscarUltimoId(usuario.getCondominio()) + 1000);
        controle.setCodigo((int) (ID % 100000000L) + 3);
        // The remote is built by hand rather than read, so the timestamp is set explicitly.
        controle.setTimestamp(0);
        controle.setUsuario(usuario);
        controle.setVeiculo(new VeiculoEntity());
        controle.setDataRegistro(new Date());
        controle.setStatus(StatusSistema.ATIVO);
        controle.setCondominio(ObjetosGlobais.getConexao().getCondominio());
        // Written to the database only, so the MIP has no matching remote.
        assertTrue(new ControleRFService().criarControle(controle, false));
        ControleRFController controller = new ControleRFController();
        // Deletion depends on the MIP accepting it, so it fails here and the row stays findable by
        // code.
        assertFalse(controller.apagar(controle));
        assertTrue(controller.buscarControlePeloCodigo(controle.getCodigo()));
        new ControleRFService().apagar(controle);
    }
}
