/*
 * Exercises facial records through FaceController the way FacePaneCadastro calls it. A resident is
 * saved once per class. The main test reads a face code from a local device in the simulator,
 * attaches a PNG photo, saves it, reads it back, finds it by the owner's name and deletes it. The
 * second test checks that an empty screen fails validation with the invalid-code message. The
 * JavaFX helpers and the error-message check are the static ones imported from
 * TemplateControllerTest.
 */
package br.com.pelretra.mipethernet.controller.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static br.com.pelretra.mipethernet.controller.cadastros.TemplateControllerTest.assertMensagemErro;
import static br.com.pelretra.mipethernet.controller.cadastros.TemplateControllerTest.naTela;

import br.com.pelretra.mipethernet.AmbienteTeste;
import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.configuracoes.SincronizacaoController;
import br.com.pelretra.mipethernet.entity.enums.TipoDispositivoAcessoEnum;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.FaceEntity;
import br.com.pelretra.mipethernet.entity.model.FotoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.model.VeiculoEntity;
import br.com.pelretra.mipethernet.sdk.model.Usuario;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.view.cadastros.FacePaneCadastro;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javafx.scene.control.Label;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Faces pelo FaceController como o FacePaneCadastro o chama: leitura num dispositivo do MIP (simulador),
 * com a foto de um arquivo, e exclusão. Precisa do PostgreSQL em 127.0.0.1:12355.
 */
class FaceControllerTest {

    /**
     * Lies between 5000 and 1000004999. It serves as the code typed into the simulator and makes
     * the resident's name unique.
     */
    private static final long ID = System.currentTimeMillis() % 1000000000L + 5000;
    private static UsuarioEntity usuario;

    @BeforeAll
    static void conectar() throws Exception {
        // Device 1 is copied from the MIP into the database before any face is read.
        assertEquals(10, new SincronizacaoController().buscarDadosDispositivo(AmbienteTeste.conectar(), 1L));
        // Both global counters are seeded with ID before the resident and the face are saved.
        ObjetosGlobais.setQuantidadeUsuarios(ID);
        ObjetosGlobais.setQuantidadeFaces(ID);
        usuario = new UsuarioEntity();
        usuario.setNivelAcesso(Usuario.Nivel.NIVEL_1);
        usuario.setTipoUsuario(Categoria.MORADOR);
        usuario.setNome("Teste Face " + ID);
        usuario.setApartamento("102");
        usuario.setBloco("A");
        assertEquals(10, new UsuarioController().salvar(usuario));
    }

    @Test
    void lerNoDispositivoComFotoEApagar() throws Exception {
        TemplateControllerTest.dispositivoBiometria();
        FaceController controller = new FaceController();
        // Takes the first local-access device; an empty list for that key would throw here.
        DispositivoEntity dispositivo = controller.buscarDispositivos(false).get(TipoDispositivoAcessoEnum.TIPO_LOCAL).get(0);
        // The simulator is scripted with "ler" and then ID, and lerCodigo answers with return 10
        // and a facial code.
        AmbienteTeste.simulador.digitar("ler");
        AmbienteTeste.simulador.digitar(String.valueOf(ID));
        FaceEntity face = controller.lerCodigo(dispositivo);
        assertEquals(10, face.getRetorno());
        assertNotNull(face.getCodigoFacial());

        // A foto como o ComponenteFoto a guarda de um arquivo de imagem: os bytes do PNG.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 170 × 220 RGB image encoded as PNG, whose byte count is compared after the
        // reload.
        ImageIO.write(new BufferedImage(170, 220, BufferedImage.TYPE_INT_RGB), "png", png);
        FotoEntity foto = new FotoEntity();
        foto.setFoto(png.toByteArray());
        foto.setStatus(StatusSistema.ATIVO);
        face.setFoto(foto);
        face.setVeiculo(new VeiculoEntity());
        face.setStatus(StatusSistema.ATIVO);
        face.setUsuario(usuario);
        assertEquals(10, controller.salvar(face));

        FaceEntity gravada = controller.buscarDadosFace(face);
        assertEquals(face.getCodigoFacial(), gravada.getCodigoFacial());
        // An equal length shows that the whole stored photo came back.
        assertEquals(png.size(), gravada.getFoto().getFoto().length);
        // The search by the owner's name must list this face's id, and after the delete it must
        // not.
        assertTrue(controller.buscarFaces(usuario.getNome()).stream().anyMatch(f -> f.getId().equals(face.getId())));

        assertTrue(controller.apagar(gravada));
        assertFalse(controller.buscarFaces(usuario.getNome()).stream().anyMatch(f -> f.getId().equals(face.getId())));
    }

    @Test
    void semFaceLidaATelaMostraOCodigoInvalido() throws Exception {
        // The screen is built and validated on the JavaFX thread; only the label is handed back
        // for the message check.
        Label codigo = naTela(() -> {
            FacePaneCadastro tela = new FacePaneCadastro(new FaceEntity());
            assertFalse(new FaceController(tela).validar());
            return tela.getLabelCodigo();
        });
        assertMensagemErro(codigo, "PELRETRA_CODIGO_INVALIDO_TOOLTIP");
    }
}
