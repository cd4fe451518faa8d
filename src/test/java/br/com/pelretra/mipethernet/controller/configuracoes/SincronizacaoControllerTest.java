/*
 * Drives a full MIP-to-PC synchronization the way the Início button starts it: records are written
 * straight into the MIP simulator through the MIPEthernet SDK, SincronizacaoController.sincronizar
 * runs on the JavaFX thread, and the entity services then read the records back from the database.
 * Tests run in @Order sequence and share the static conexao and condominio set by conectar; the
 * second test stops the simulator, so the third opens its own connection. Progress is followed
 * through ObjetosGlobais: iniciarSincronismo captures the progress dialog, and esperarFim polls
 * until a different dialog is installed. naTela hands work to the FX thread and blocks until it
 * finishes.
 */
package br.com.pelretra.mipethernet.controller.configuracoes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pelretra.mipethernet.AmbienteTeste;
import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.ControleRFEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.EventoEntity;
import br.com.pelretra.mipethernet.entity.model.FaceEntity;
import br.com.pelretra.mipethernet.entity.model.FeriadoEntity;
import br.com.pelretra.mipethernet.entity.model.TemplateEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.service.ChaveiroTAGService;
import br.com.pelretra.mipethernet.entity.service.ControleRFService;
import br.com.pelretra.mipethernet.entity.service.DispositivoService;
import br.com.pelretra.mipethernet.entity.service.EventoService;
import br.com.pelretra.mipethernet.entity.service.FaceService;
import br.com.pelretra.mipethernet.entity.service.FeriadoService;
import br.com.pelretra.mipethernet.entity.service.SincronizacaoService;
import br.com.pelretra.mipethernet.entity.service.TemplateService;
import br.com.pelretra.mipethernet.entity.service.UsuarioService;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.InfoSistema;
import br.com.pelretra.mipethernet.sdk.model.Template;
import br.com.pelretra.mipethernet.sdk.model.Usuario;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoArquivo;
import br.com.pelretra.mipethernet.view.ViewPrincipal;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Sincronização MIP -> PC como o botão Sincronizar do Início a dispara: registros gravados no
 * simulador do MIP pelo SDK do programa e, depois do sincronismo, lidos do banco pelos serviços.
 * Precisa do PostgreSQL em 127.0.0.1:12355 e de uma tela (xvfb-run em CI).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SincronizacaoControllerTest {

    /**
     * Connection to the fresh MIP opened at the end of conectar; the first two tests write through
     * it directly with the SDK.
     */
    private static ConexaoEntity conexao;
    /**
     * Condominium of that connection; morador places every test user in it, and all id lookups are
     * scoped by it.
     */
    private static CondominioEntity condominio;

    @BeforeAll
    static void conectar() throws Exception {
        // Connects before the JavaFX toolkit and main window start; this connection is replaced
        // further down.
        AmbienteTeste.conectar();
        CountDownLatch iniciado = new CountDownLatch(1);
        try {
            // Platform.startup throws IllegalStateException when the toolkit is already running in
            // this JVM, so the catch releases the latch itself and await cannot block forever.
            Platform.startup(iniciado::countDown);
        } catch (IllegalStateException jaIniciado) {
            iniciado.countDown();
        }
        iniciado.await();
        naTela(() -> {
            // Builds the main window only once per JVM, turning first access off before the
            // constructor runs.
            if (ObjetosGlobais.getViewPrincipal() == null) {
                ObjetosGlobais.setPrimeiroAcesso(false);
                new ViewPrincipal(new Stage());
            }
        });
        // Um MIP novo, como pelo botão Desconectar e outra conexão: o condomínio dele só tem o que
        // este teste grava (o sincronismo percorre os ids do condomínio, e um registro que outra
        // classe gravou só no banco não estaria no MIP).
        naTela(() -> {
            // The forced-disconnect flag is set before desconectar is called on the same FX task.
            ObjetosGlobais.getConexao().setDesconexaoForcada(true);
            ObjetosGlobais.desconectar();
        });
        // Replaces the first connection; every later SDK call in the tests uses this one.
        conexao = AmbienteTeste.conectar();
        condominio = conexao.getCondominio();
    }

    @Test
    @Order(1)
    void sincronizarGravaNoBancoOQueEstaNoMIP() throws Exception {
        // Ids logo acima dos maiores do banco e do MIP: o sincronismo busca os novos em sequência.
        InfoSistema banco = new SincronizacaoService().buscarDadosSincronismoSGA(condominio, false);
        InfoSistema mip = MIPEthernet.verificarSincronismo(conexao);
        // Takes the larger of the two maxima plus one, so the id is new on both sides: a database
        // maximum of 40 and a MIP maximum of 42 give 43.
        long idUsuario = Math.max(banco.getIdUsuario(), mip.getIdUsuario()) + 1;
        long idChaveiro = Math.max(banco.getIdChaveiro(), mip.getIdChaveiro()) + 1;
        long idControle = Math.max(banco.getIdControle(), mip.getIdControle()) + 1;
        long idTemplate = Math.max(banco.getIdTemplate(), mip.getIdTemplate()) + 1;
        long idFace = Math.max(banco.getIdFace(), mip.getIdFace()) + 1;
        // The holiday id is not derived from either maximum; millis mod 20 keeps it between 0 and
        // 19.
        long idFeriado = System.currentTimeMillis() % 20;
        // Uses the last eight digits of the clock so each run writes a different name, which the
        // name assertions depend on.
        String nome = "Sinc " + System.currentTimeMillis() % 100000000L;

        // Event sending is turned off and the communication state set to 4 while the SDK writes
        // directly; it goes back to 3 before synchronization starts.
        MIPEthernet.configurarEnvioEvento(false, conexao);
        conexao.getComunicacaoEstado().setEstado(4);
        UsuarioEntity usuario = morador(idUsuario, nome);
        assertEquals(10, MIPEthernet.adicionarUsuario(usuario, conexao).getRetorno());

        ChaveiroTAGEntity chaveiro = new ChaveiroTAGEntity();
        chaveiro.setId(idChaveiro);
        chaveiro.setDataRegistro(new Date());
        chaveiro.setStatus(StatusSistema.ATIVO);
        chaveiro.setCondominio(condominio);
        // The code equals the id cast to int, which is what the assertion after synchronization
        // compares against.
        chaveiro.setCodigo((int) idChaveiro);
        chaveiro.setUsuario(usuario);
        assertEquals(10, MIPEthernet.adicionarChaveiroTAG(chaveiro, conexao).getRetorno());

        ControleRFEntity controle = new ControleRFEntity();
        controle.setId(idControle);
        controle.setDataRegistro(new Date());
        controle.setStatus(StatusSistema.ATIVO);
        controle.setCondominio(condominio);
        controle.setCodigo((int) idControle);
        controle.setTimestamp(1);
        controle.setUsuario(usuario);
        assertEquals(10, MIPEthernet.adicionarControleRF(controle, conexao).getRetorno());

        TemplateEntity template = new TemplateEntity();
        template.setId(idTemplate);
        template.setDataRegistro(new Date());
        template.setStatus(StatusSistema.ATIVO);
        template.setCondominio(condominio);
        template.setUsuario(usuario);
        template.setTipoTemplate(Template.TipoSelecionado.ACESSO_NORMAL);
        template.setTipoDispositivoTemplate(Template.TipoDispositivoTemplate.DISPOSITIVO_ZK);
        // The size 4 matches the four byte pairs of the hex string below.
        template.setTamanhoCodigo(4);
        template.setCodigoTemplateHexa("0A0B0C0D");
        assertEquals(10, MIPEthernet.adicionarTemplate(template, conexao).getRetorno());

        FaceEntity face = new FaceEntity();
        face.setId(idFace);
        face.setDataRegistro(new Date());
        face.setStatus(StatusSistema.ATIVO);
        face.setCondominio(condominio);
        face.setUsuario(usuario);
        face.setTamanhoCodigo(4);
        face.setCodigoFaceHexa("01020304");
        assertEquals(10, MIPEthernet.adicionarFace(face, conexao).getRetorno());

        // A base (dispositivo 1) deste MIP novo só está no MIP até o sincronismo.
        DispositivoEntity dispositivo = new DispositivoEntity();
        // Checks that device 1 is absent before synchronizing; here the service returns an entity
        // with a null id rather than null, while the check afterwards also handles a null result.
        dispositivo.setId(1L);
        dispositivo.setCondominio(condominio);
        assertNull(new DispositivoService().buscarPorId(dispositivo).getId());

        FeriadoEntity feriado = new FeriadoEntity();
        feriado.setId(idFeriado);
        feriado.setDataRegistro(new Date());
        feriado.setStatus(StatusSistema.ATIVO);
        feriado.setCondominio(condominio);
        feriado.setNome(nome);
        Calendar natal = Calendar.getInstance();
        natal.set(2024, Calendar.DECEMBER, 25);
        feriado.setDataFeriado(natal.getTime());
        assertEquals(10, MIPEthernet.adicionarFeriado(feriado, conexao).getRetorno());
        // O TAG lido no MIP (código digitado no simulador) gera um evento, que fica para o sincronismo.
        AmbienteTeste.simulador.digitar(String.valueOf(idChaveiro));
        // The event count read after the TAG is used as the id of that new event.
        long idEvento = MIPEthernet.buscarUltimosEventos(conexao).getQuantidadeEventos();
        conexao.getComunicacaoEstado().setEstado(3);

        // The progress dialog captured at the start is what esperarFim compares against to detect
        // the end.
        esperarFim(iniciarSincronismo());
        assertTrue(ObjetosGlobais.isSincronizado(), "sincronismo sem sucesso");

        assertEquals(nome, nomeNoBanco(idUsuario));
        assertEquals(Integer.valueOf((int) idChaveiro), new ChaveiroTAGService().buscarPorId(chaveiro).getCodigo());
        assertEquals(Integer.valueOf((int) idControle), new ControleRFService().buscarPorId(controle).getCodigo());
        assertEquals(Long.valueOf(idTemplate), new TemplateService().buscarPorId(template).getId());
        assertEquals(Long.valueOf(idFace), new FaceService().buscarPorId(face).getId());
        dispositivo = new DispositivoService().buscarPorId(dispositivo);
        // After synchronization the base device must exist with the name MIP.
        assertEquals("MIP", dispositivo == null ? null : dispositivo.getNome());
        feriado = new FeriadoService().buscarPorId(feriado);
        assertEquals(nome, feriado == null ? null : feriado.getNome());
        EventoEntity evento = new EventoEntity();
        evento.setId(idEvento);
        evento.setCondominio(condominio);
        evento = new EventoService().buscarPorIdCompleto(evento);
        // The event must come back carrying the user who owns the TAG; a missing event or user
        // makes the comparison fail with null.
        assertEquals(idUsuario, evento == null || evento.getUsuario() == null ? null : evento.getUsuario().getId());
    }

    /** O MIP sai da rede no meio do sincronismo: ele termina em erro, sem travar o programa. */
    @Test
    @Order(2)
    void mipDesligadoNoMeioDoSincronismo() throws Exception {
        // Moradores novos no MIP, para o sincronismo estar buscando quando o simulador parar.
        long primeiro = MIPEthernet.verificarSincronismo(conexao).getIdUsuario() + 1;
        MIPEthernet.configurarEnvioEvento(false, conexao);
        conexao.getComunicacaoEstado().setEstado(4);
        // Writes 30 users, with ids from primeiro to primeiro + 29.
        for (long id = primeiro; id < primeiro + 30; id++) {
            assertEquals(10, MIPEthernet.adicionarUsuario(morador(id, "Sinc " + id), conexao).getRetorno());
        }
        conexao.getComunicacaoEstado().setEstado(3);

        long inicio = System.currentTimeMillis();
        ModalDialog progresso = iniciarSincronismo();
        // Polls every 20 ms, for at most 60 seconds, until the third new user reaches the
        // database, so the simulator stops while synchronization is still fetching.
        while (nomeNoBanco(primeiro + 2) == null && System.currentTimeMillis() - inicio < 60000) {
            Thread.sleep(20);
        }
        AmbienteTeste.simulador.parar();
        // Waits for the run to end after the simulator is gone, which is the path under test.
        esperarFim(progresso);

        // A failed run must leave both flags false, and the last user must never reach the
        // database.
        assertFalse(ObjetosGlobais.isSincronizado());
        assertFalse(ObjetosGlobais.isSincronizando());
        assertNull(nomeNoBanco(primeiro + 29));
        // The whole run, from start to error, must take under two minutes.
        assertTrue(System.currentTimeMillis() - inicio < 120000);
    }

    private static String nomeNoBanco(long idUsuario) {
        // Builds the lookup key with morador and a null name; both a null result and an entity
        // with a null id count as not found.
        UsuarioEntity usuario = new UsuarioService().buscarPorId(morador(idUsuario, null));
        return usuario == null || usuario.getId() == null ? null : usuario.getNome();
    }

    /**
     * Builds an active level-1 resident with a fixed apartment and block and start and end dates
     * set to now; condominio must be set by conectar before this is called.
     */
    private static UsuarioEntity morador(long id, String nome) {
        UsuarioEntity usuario = new UsuarioEntity();
        usuario.setId(id);
        usuario.setDataRegistro(new Date());
        usuario.setStatus(StatusSistema.ATIVO);
        usuario.setNivelAcesso(Usuario.Nivel.NIVEL_1);
        usuario.setTipoUsuario(Categoria.MORADOR);
        usuario.setNome(nome);
        usuario.setApartamento("101");
        usuario.setBloco("A");
        usuario.setDataInicio(new Date());
        usuario.setDataFim(new Date());
        usuario.setCondominio(condominio);
        return usuario;
    }

    /** Como MIPPaneDados.sincronizar, no thread da tela; devolve o diálogo de progresso. */
    private static ModalDialog iniciarSincronismo() throws Exception {
        // A one-element array lets the FX-thread lambda hand the dialog back, since a lambda
        // cannot assign a local variable.
        ModalDialog[] progresso = new ModalDialog[1];
        naTela(() -> {
            ObjetosGlobais.setCancelarOperacao(false);
            new SincronizacaoController().sincronizar(ObjetosGlobais.getConexao());
            // Read right after sincronizar returns, on the same FX task, so it is the dialog that
            // run installed.
            progresso[0] = ObjetosGlobais.getModalDialog();
        });
        return progresso[0];
    }

    /**
     * O fim do sincronismo troca o diálogo de progresso; a tarefa vazia na tela espera o resto do
     * tratamento do resultado.
     */
    private static void esperarFim(ModalDialog progresso) throws Exception {
        // Polls every 200 ms for up to five minutes, then carries on even if the dialog never
        // changed.
        long limite = System.currentTimeMillis() + 300000;
        while (ObjetosGlobais.getModalDialog() == progresso && System.currentTimeMillis() < limite) {
            Thread.sleep(200);
        }
        // Runs an empty task on the FX thread and waits for it; since runLater tasks run in order,
        // anything queued earlier by the result handling has finished first.
        naTela(() -> {
        });
    }

    private static void naTela(Runnable acao) throws Exception {
        CountDownLatch feito = new CountDownLatch(1);
        // The latch is released in finally, so an exception in acao still lets the caller go on;
        // the exception itself stays on the FX thread. Calling naTela from the FX thread would
        // deadlock, because await would block the thread that has to run the task.
        Platform.runLater(() -> {
            try {
                acao.run();
            } finally {
                feito.countDown();
            }
        });
        feito.await();
    }

    /**
     * O MIP avisa que mudou uma face (ARQUIVO_FACIAL): o EventoController busca a face e grava a data
     * dela como o tempo das faces no banco.
     */
    @Test
    @Order(3)
    void tempoDaFaceVindoDoMipFicaGravado() throws Exception {
        // Opens a new connection instead of using the static one, which the previous test left
        // with the simulator stopped.
        ConexaoEntity atual = AmbienteTeste.conectar();
        TempoArquivoEntity tempos = new TempoArquivoEntity();
        tempos.setId(2L);
        tempos.setCondominioEntity(atual.getCondominio());
        // A linha de tempos do SGA, que o sincronismo cria para cada MIP.
        if (new SincronizacaoService().buscarPorId(tempos) == null) {
            tempos.setStatus(StatusSistema.ATIVO);
            tempos.setDataRegistro(new Date());
            assertTrue(new SincronizacaoService().criar(tempos));
        }

        // Drops the milliseconds and goes back one minute, so the exact comparison below does not
        // depend on sub-second digits: 75,400 ms becomes 75,000 and then 15,000.
        Date quando = new Date(System.currentTimeMillis() / 1000 * 1000 - 60000);
        assertEquals(10, new SincronizacaoController().atualizaTempoArquivo(TipoArquivo.TEMPO_FACE, quando));
        tempos = new SincronizacaoService().buscarPorId(tempos);
        // A missing face time becomes null and fails the comparison rather than throwing.
        assertEquals(quando.getTime(), tempos.getFace() == null ? null : tempos.getFace().getTime());
    }
}
