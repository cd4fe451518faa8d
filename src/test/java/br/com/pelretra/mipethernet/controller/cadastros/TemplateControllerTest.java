package br.com.pelretra.mipethernet.controller.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pelretra.mipethernet.AmbienteTeste;
import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.configuracoes.SincronizacaoController;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.TemplateEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.model.VeiculoEntity;
import br.com.pelretra.mipethernet.sdk.model.Template;
import br.com.pelretra.mipethernet.sdk.model.Usuario;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.cadastros.TemplatePaneCadastro;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Templates pelo TemplateController como o TemplatePaneCadastro o chama: leitura num dispositivo do MIP
 * (simulador) e no leitor de mesa (substituto do SDK ZK), edição e exclusão. Precisa do PostgreSQL em
 * 127.0.0.1:12355 e de uma tela (o diálogo de leitura é JavaFX: xvfb-run em CI).
 */
class TemplateControllerTest {

    private static final long ID = System.currentTimeMillis() % 1000000000L;
    private static UsuarioEntity usuario;

    @BeforeAll
    static void conectar() throws Exception {
        // A base do MIP (dispositivo 1) vem antes para o banco, como na sincronização.
        assertEquals(10, new SincronizacaoController().buscarDadosDispositivo(AmbienteTeste.conectar(), 1L));
        // Ids novos além dos que o banco compartilhado já tem: como se o MIP já tivesse até ID.
        ObjetosGlobais.setQuantidadeUsuarios(ID);
        ObjetosGlobais.setQuantidadeTemplates(ID);
        usuario = new UsuarioEntity();
        usuario.setNivelAcesso(Usuario.Nivel.NIVEL_1);
        usuario.setTipoUsuario(Categoria.MORADOR);
        usuario.setNome("Teste Template " + ID);
        usuario.setApartamento("101");
        usuario.setBloco("A");
        assertEquals(10, new UsuarioController().salvar(usuario));
    }

    /** O leitor biométrico e facial do MIP (dispositivo 2) na lista da tela (depois dos dois leitores de mesa), trazido como na sincronização. */
    static synchronized DispositivoEntity dispositivoBiometria() {
        DispositivoController controller = new DispositivoController();
        if (controller.buscarDispositivosLerBiometria().size() <= 2) {
            assertEquals(10, new SincronizacaoController().buscarDadosDispositivo(ObjetosGlobais.getConexao(), 2L));
        }
        return controller.buscarDispositivosLerBiometria().get(2);
    }

    private TemplateEntity gravar(TemplateEntity lido) {
        assertEquals(10, lido.getRetorno());
        assertNotNull(lido.getCodigoTemplate());
        lido.setTipoTemplate(Template.TipoSelecionado.ACESSO_NORMAL);
        lido.setVeiculo(new VeiculoEntity());
        lido.setStatus(StatusSistema.ATIVO);
        lido.setUsuario(usuario);
        assertEquals(10, new TemplateController().salvar(lido));
        return lido;
    }

    @Test
    void lerNoDispositivoEditarEApagar() {
        DispositivoEntity dispositivo = dispositivoBiometria();
        AmbienteTeste.simulador.digitar("ler");
        AmbienteTeste.simulador.digitar(String.valueOf(ID));
        TemplateController controller = new TemplateController();
        TemplateEntity template = gravar(controller.lerCodigo(dispositivo,
                new DispositivoController().isDispositivoZK(dispositivo.getTipoDispositivo())));
        assertTrue(controller.buscarTemplates(usuario.getNome()).stream().anyMatch(t -> t.getId().equals(template.getId())));

        TemplateEntity edicao = controller.buscarDadosTemplate(template);
        edicao.getVeiculo().setPlaca("TPL" + ID % 10000);
        edicao.setTipoTemplate(Template.TipoSelecionado.ACESSO_PANICO);
        assertEquals(10, controller.salvar(edicao));
        TemplateEntity editado = controller.buscarDadosTemplate(template);
        assertEquals("TPL" + ID % 10000, editado.getVeiculo().getPlaca());
        assertEquals(Template.TipoSelecionado.ACESSO_PANICO, editado.getTipoTemplate());

        assertTrue(controller.apagar(editado));
        assertFalse(controller.buscarTemplates(usuario.getNome()).stream().anyMatch(t -> t.getId().equals(template.getId())));
    }

    @Test
    void lerNoLeitorDeMesa() throws Exception {
        TemplateController controller = new TemplateController();
        DispositivoEntity leitor = new DispositivoController().buscarDispositivosLerBiometria().get(0);
        assertTrue(controller.verificaLeitorBiometrico(true));
        TemplateEntity template = gravar(controller.lerCodigoMesa(dialogo(leitor), leitor));
        assertEquals(Template.TipoDispositivoTemplate.DISPOSITIVO_ZK, controller.buscarDadosTemplate(template).getTipoDispositivoTemplate());
    }

    @Test
    void semDigitalLidaATelaMostraOCodigoInvalido() throws Exception {
        Label codigo = naTela(() -> {
            TemplatePaneCadastro tela = new TemplatePaneCadastro(new TemplateEntity());
            assertFalse(new TemplateController(tela).validar());
            return tela.getLabelCodigo();
        });
        assertMensagemErro(codigo, "PELRETRA_CODIGO_INVALIDO_TOOLTIP");
    }

    /** O ícone de erro que a validação põe no rótulo do campo, com a mensagem da chave no seu tooltip. */
    static void assertMensagemErro(Label rotulo, String chave) {
        assertNotNull(rotulo.getGraphic(), chave);
        Tooltip dica = (Tooltip) rotulo.getGraphic().getProperties().get("javafx.scene.control.Tooltip");
        assertEquals(StringsSistema.getString(chave), dica.getText());
    }

    /** Executa na thread do JavaFX (iniciado uma vez por JVM). */
    static <T> T naTela(Callable<T> acao) throws Exception {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException jaIniciado) {
            // plataforma JavaFX já iniciada por outra classe de teste
        }
        FutureTask<T> tarefa = new FutureTask<>(acao);
        Platform.runLater(tarefa);
        return tarefa.get(30, TimeUnit.SECONDS);
    }

    private static ModalDialog dialogo(DispositivoEntity leitor) throws Exception {
        return naTela(() -> {
            Stage janela = new Stage();
            Region modal = new Region();
            modal.setId("modal");
            janela.setScene(new Scene(new StackPane(modal)));
            return new ModalDialog(janela, TipoModalEnum.MODAL_LER_MESA, leitor);
        });
    }
}
