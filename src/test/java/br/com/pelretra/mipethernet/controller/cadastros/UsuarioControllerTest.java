/*
 * Tests residents and visitors end to end. Setup connects, creates one test device, points the
 * resident and visitor id counters at a run-unique value and starts JavaFX. Screen tests build
 * UsuarioPaneCadastro through naTela, fill and validate it on the FX thread, save through
 * UsuarioController, then check the database searches and the device's copy fetched by
 * buscarNoMip. Other tests write rows straight into the database through noBanco and
 * UsuarioService to check searches, updates and deletes without the device. Users saved through
 * the controller are recorded in CRIADOS and deleted after all tests, followed by the test device.
 */
package br.com.pelretra.mipethernet.controller.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pelretra.mipethernet.AmbienteTeste;
import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.enums.CriteriosEnum;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.FotoEntity;
import br.com.pelretra.mipethernet.entity.model.GrupoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.model.VeiculoEntity;
import br.com.pelretra.mipethernet.entity.service.ChaveiroTAGService;
import br.com.pelretra.mipethernet.entity.service.DispositivoService;
import br.com.pelretra.mipethernet.entity.service.UsuarioService;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.Usuario;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.cadastros.UsuarioPaneCadastro;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Moradores e visitantes pela tela de cadastro (UsuarioPaneCadastro, montada e preenchida na
 * thread do JavaFX) e pelo UsuarioController, como o opcaoSalvar da tela faz, com o programa
 * conectado ao simulador do MIP e ao PostgreSQL em 127.0.0.1:12355.
 */
class UsuarioControllerTest {

    /**
     * Run value used as the test device id, as the start of the id counters, and in names,
     * apartments and passwords.
     */
    private static final long ID = System.currentTimeMillis() % 1000000000L;
    /**
     * Users that apagarCriados deletes after all tests. A test that deletes its own user removes
     * it from this list first.
     */
    private static final List<UsuarioEntity> CRIADOS = new ArrayList<>();
    /**
     * Created once in setup with id ID. A new resident receives every registered device, so
     * salvarMorador's users must list this one.
     */
    private static final DispositivoEntity DISPOSITIVO = new DispositivoEntity();
    /**
     * Shared by salvarMorador and noBanco and incremented before use, so the first call gets 1 and
     * every later call a different value.
     */
    private static int sequencia = 0;

    @BeforeAll
    static void conectar() throws Exception {
        CondominioEntity condominio = AmbienteTeste.conectar().getCondominio();
        // Um dispositivo do teste: o morador novo recebe todos os dispositivos cadastrados.
        DISPOSITIVO.setId(ID);
        DISPOSITIVO.setDataRegistro(new Date());
        DISPOSITIVO.setStatus(StatusSistema.ATIVO);
        DISPOSITIVO.setEndereco(1);
        DISPOSITIVO.setVersao(1);
        DISPOSITIVO.setNome("Dispositivo " + ID);
        DISPOSITIVO.setTipoDispositivo(Dispositivo.TipoDispositivo.XPEID);
        DISPOSITIVO.setCondominio(condominio);
        // Written directly into the database through DispositivoService, and creation must return
        // true.
        assertTrue(new DispositivoService().criar(DISPOSITIVO));
        // O banco é compartilhado e o simulador começa vazio: os novos ids partem de um valor único.
        ObjetosGlobais.setQuantidadeUsuarios(ID);
        ObjetosGlobais.setQuantidadeUsuariosVisitante(ID);
        // A second Platform.startup in the same JVM throws IllegalStateException, so the exception
        // is swallowed.
        try {
            Platform.startup(() -> {
            });
        } catch (IllegalStateException jaIniciado) {
            // outra classe de teste já iniciou o JavaFX
        }
    }

    @AfterAll
    static void apagarCriados() {
        // Deletion results are ignored, so one failed removal does not stop the rest. The device
        // goes last, after the users that list it.
        for (UsuarioEntity usuario : CRIADOS) {
            new UsuarioController().apagar(usuario);
        }
        new DispositivoService().apagar(DISPOSITIVO);
    }

    /**
     * Runs acao on the FX thread and waits for it without a timeout, returning its value or
     * throwing ExecutionException on failure.
     */
    private static <T> T naTela(Callable<T> acao) throws Exception {
        FutureTask<T> tarefa = new FutureTask<>(acao);
        Platform.runLater(tarefa);
        return tarefa.get();
    }

    /** Preenche e salva um morador novo como o usuário faz na tela; devolve o registro da lista. */
    private static UsuarioEntity salvarMorador(String nome) throws Exception {
        // n makes the apartment, password and login differ per call. The apartment is (ID + n) mod
        // 100000, the password is 1 followed by (ID + n) mod 1000000, and the login is m followed
        // by the same number. For example, ID 123456789 and n 1 give apartment 56790, password
        // 1456790 and login m456790.
        int n = ++sequencia;
        // The second argument is true here, for a resident; the visitor screens pass false.
        UsuarioPaneCadastro tela = naTela(() -> new UsuarioPaneCadastro(new UsuarioEntity(), true));
        UsuarioController controller = new UsuarioController(tela);
        assertTrue(naTela(() -> {
            tela.getTxtNome().setText(nome);
            tela.getTxtApartamento().setText(String.valueOf((ID + n) % 100000));
            tela.getPwdSenha().setText("1" + (ID + n) % 1000000);
            tela.getPwdConfirmacaoSenha().setText("1" + (ID + n) % 1000000);
            tela.getTxtLogin().setText("m" + (ID + n) % 1000000);
            tela.getPwdSenhaSoftware().setText("4321");
            tela.getPwdConfirmacaoSenhaSoftware().setText("4321");
            return controller.validar();
        }));
        // The entity taken from the screen carries the typed fields. Bloco, access level and photo
        // are set on it directly because the test does not drive those controls.
        UsuarioEntity usuario = tela.getUsuario();
        usuario.setBloco("B");
        usuario.setNivelAcesso(Usuario.Nivel.NIVEL_2);
        usuario.setFoto(fotoPng());
        assertEquals(10, controller.salvar(usuario));
        // Added only after a successful save, so apagarCriados deletes only stored users.
        CRIADOS.add(usuario);
        // The name contains ID, so exactly one resident must match. The list entry is returned,
        // not the entity that was saved.
        List<UsuarioEntity> lista = controller.buscarMoradores(nome);
        assertEquals(1, lista.size());
        return lista.get(0);
    }

    /** A foto como o ComponenteFoto a guarda depois de escolhido o arquivo. */
    private static FotoEntity fotoPng() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 17 by 22 RGB image with all pixels zero, encoded as PNG, gives real image bytes to
        // store.
        ImageIO.write(new BufferedImage(17, 22, BufferedImage.TYPE_INT_RGB), "png", png);
        FotoEntity foto = new FotoEntity();
        foto.setFoto(png.toByteArray());
        foto.setStatus(StatusSistema.ATIVO);
        return foto;
    }

    /**
     * Asks the device, over the global connection, for the user with this id. The tests read a
     * result of 10 as found.
     */
    private static Usuario buscarNoMip(long id) {
        Usuario usuario = new Usuario();
        usuario.setId(id);
        return MIPEthernet.buscarUsuario(usuario, ObjetosGlobais.getConexao());
    }

    @Test
    void salvarMorador() throws Exception {
        // Loads the complete record so that bloco, login, photo and devices can be checked.
        UsuarioEntity salvo = new UsuarioController().buscarDadosCompletoUsuario(salvarMorador("Morador " + ID));
        assertEquals("B", salvo.getBloco());
        assertTrue(salvo.getLogin().startsWith("m"));
        assertNotNull(salvo.getFoto());
        // The device created in setup must be among the resident's devices.
        assertTrue(salvo.getDispositivos().stream().anyMatch(d -> d.getId().equals(ID)));
        Usuario noMip = buscarNoMip(salvo.getId());
        assertEquals(10, noMip.getRetorno());
        // Trimmed before comparing, so trailing spaces in the device's copy of the name are
        // ignored.
        assertEquals("Morador " + ID, noMip.getNome().trim());
    }

    @Test
    void salvarVisitanteComValidade() throws Exception {
        // False opens the screen for a visitor, and name plus RG are enough for validar to pass.
        UsuarioPaneCadastro tela = naTela(() -> new UsuarioPaneCadastro(new UsuarioEntity(), false));
        UsuarioController controller = new UsuarioController(tela);
        assertTrue(naTela(() -> {
            tela.getTxtNome().setText("Visitante " + ID);
            tela.getTxtRg().setText(String.valueOf(ID));
            return controller.validar();
        }));
        UsuarioEntity usuario = tela.getUsuario();
        usuario.setTipoUsuario(Categoria.VISITANTE);
        // Both dates are cut to whole seconds (divide by 1000, multiply back) so the end date read
        // back can equal fim exactly. The end is 7 × 86400 s later; for example, now =
        // 1700000000000 ms gives fim = 1700604800000 ms.
        Date fim = new Date((System.currentTimeMillis() / 1000 + 7 * 86400) * 1000);
        usuario.setDataInicio(new Date(System.currentTimeMillis() / 1000 * 1000));
        usuario.setDataFim(fim);
        assertEquals(10, controller.salvar(usuario));
        CRIADOS.add(usuario);

        UsuarioEntity salvo = controller.buscarVisitantes("Visitante " + ID).get(0);
        // The new visitor's id must lie above INICIO_ID_VISITANTE.
        assertTrue(salvo.getId() > ObjetosGlobais.INICIO_ID_VISITANTE);
        assertEquals(fim, new UsuarioController().buscarDadosCompletoUsuario(salvo).getDataFim());
        assertEquals(10, buscarNoMip(salvo.getId()).getRetorno());
    }

    @Test
    void editarMorador() throws Exception {
        UsuarioEntity daLista = salvarMorador("Editar " + ID);
        // The list entry opens in edit mode, and only the name changes.
        UsuarioPaneCadastro tela = naTela(() -> new UsuarioPaneCadastro(daLista, true));
        UsuarioController controller = new UsuarioController(tela);
        assertTrue(naTela(() -> {
            tela.getTxtNome().setText("Editado " + ID);
            return controller.validar();
        }));
        // The save must update both the database search and the device's copy under the same id.
        assertEquals(10, controller.salvar(tela.getUsuario()));
        assertEquals(1, controller.buscarMoradores("Editado " + ID).size());
        assertEquals("Editado " + ID, buscarNoMip(daLista.getId()).getNome().trim());
    }

    @Test
    void apagarMorador() throws Exception {
        UsuarioEntity daLista = salvarMorador("Apagar " + ID);
        UsuarioController controller = new UsuarioController();
        // After deletion the database search finds nothing, while the device keeps the user with
        // status INATIVO.
        assertTrue(controller.apagar(daLista));
        assertTrue(controller.buscarMoradores("Apagar " + ID).isEmpty());
        assertEquals(StatusSistema.INATIVO, buscarNoMip(daLista.getId()).getStatus());
    }

    @Test
    void exportarMoradoresCSV(@TempDir File pasta) throws Exception {
        salvarMorador("Exportar " + ID);
        // Export must return 10 and leave exactly one zip in the temporary folder.
        assertEquals(10, new UsuarioController().realizarExportacaoCSV(pasta, 1));
        File[] zips = pasta.listFiles((dir, nome) -> nome.endsWith(".zip"));
        assertEquals(1, zips.length);
        boolean temLinha = false;
        boolean temFoto = false;
        try (ZipFile zip = new ZipFile(zips[0])) {
            for (ZipEntry entrada : Collections.list(zip.entries())) {
                if (entrada.getName().endsWith(".csv")) {
                    // Each CSV entry is read in full, and temLinha is overwritten for each one, so
                    // with several CSV entries the last one decides.
                    temLinha = new String(zip.getInputStream(entrada).readAllBytes()).contains("Exportar " + ID);
                }
                // Any entry named with the blob_ prefix counts as a photo, and |= keeps the flag
                // true once set.
                temFoto |= entrada.getName().startsWith("blob_");
            }
        }
        assertTrue(temLinha, "CSV sem o morador");
        assertTrue(temFoto, "zip sem as fotos");
    }

    /** Nome vazio e senhas diferentes: a tela marca os campos com as mensagens do validar. */
    @Test
    void validacaoMostraMensagens() throws Exception {
        UsuarioPaneCadastro tela = naTela(() -> new UsuarioPaneCadastro(new UsuarioEntity(), true));
        UsuarioController controller = new UsuarioController(tela);
        // The name stays empty and the two passwords differ, so validar must return false.
        assertFalse(naTela(() -> {
            tela.getTxtApartamento().setText("1");
            tela.getPwdSenha().setText("12345");
            tela.getPwdConfirmacaoSenha().setText("54321");
            return controller.validar();
        }));
        // Both messages are read on the FX thread and compared with the texts that StringsSistema
        // gives for the same keys.
        assertEquals(StringsSistema.getString("PELRETRA_NOME_INVALIDO"), naTela(() -> mensagem(tela.getTxtNome())));
        assertEquals(StringsSistema.getString("PELRETRA_SENHAS_NAO_CONFEREM"), naTela(() -> mensagem(tela.getPwdSenha())));
    }

    /** O texto do ícone de erro que configurarValidacao põe no rótulo acima do campo. */
    private static String mensagem(Control campo) {
        // Finds the label in the same grid column one row above the field. It returns the text of
        // the tooltip kept in the icon's properties under the key javafx.scene.control.Tooltip, or
        // null when the label has no icon.
        for (Node rotulo : campo.getParent().getChildrenUnmodifiable()) {
            if (GridPane.getColumnIndex(rotulo).equals(GridPane.getColumnIndex(campo))
                    && GridPane.getRowIndex(rotulo) == GridPane.getRowIndex(campo) - 1) {
                Node icone = ((Label) rotulo).getGraphic();
                return icone == null ? null : ((Tooltip) icone.getProperties().get("javafx.scene.control.Tooltip")).getText();
            }
        }
        // Also null when no node sits directly above the field.
        return null;
    }

    /** Um usuário que o MIP não tem: a exclusão é recusada e o registro fica no banco. */
    @Test
    void mipRecusaExclusao() throws Exception {
        // The user is written only to the database, with id ID + 500, and never sent to the
        // device.
        UsuarioEntity usuario = new UsuarioEntity();
        usuario.setId(ID + 500);
        usuario.setDataRegistro(new Date());
        usuario.setStatus(StatusSistema.ATIVO);
        usuario.setNivelAcesso(Usuario.Nivel.NIVEL_1);
        usuario.setTipoUsuario(Categoria.MORADOR);
        usuario.setNome("Recusado " + ID);
        usuario.setApartamento("1");
        usuario.setDataInicio(new Date());
        usuario.setDataFim(new Date());
        usuario.setCondominio(ObjetosGlobais.getConexao().getCondominio());
        assertTrue(new UsuarioService().criar(usuario));

        UsuarioController controller = new UsuarioController();
        // The device has no such user, so apagar must return false and the row stays. The service
        // then removes it directly.
        assertFalse(controller.apagar(usuario));
        assertEquals(1, controller.buscarMoradores("Recusado " + ID).size());
        assertTrue(new UsuarioService().apagar(usuario));
    }

    /** Visitante de um grupo sem responsável: abrir a edição mantém apartamento, bloco e autorização. */
    @Test
    void editarVisitanteDeGrupoSemResponsavel() throws Exception {
        GrupoController grupos = new GrupoController();
        GrupoEntity grupo = new GrupoEntity();
        grupo.setNome("Sem Responsavel " + ID);
        grupo.setTipoUsuario(Categoria.VISITANTE);
        grupo.setTipoPeriodo(GrupoEntity.TipoPeriodo.TIPO_ENTRE_DATAS);
        grupo.setDataInicio(new Date());
        grupo.setDataFim(new Date(System.currentTimeMillis() + 7L * 24 * 3600 * 1000));
        grupo.setDispositivos(new ArrayList<>());
        // The group has no devices, so its visitor is saved with an empty device list.
        assertEquals(10, grupos.salvar(grupo, false, false, false, false, false));

        UsuarioEntity visitante = new UsuarioEntity();
        visitante.setNivelAcesso(Usuario.Nivel.NIVEL_1);
        visitante.setNome("Visitante Sem Responsavel " + ID);
        visitante.setTipoUsuario(grupo.getTipoUsuario());
        visitante.setGrupo(grupo);
        visitante.setApartamento("12");
        visitante.setBloco("B");
        visitante.setAutorizacao("Portaria");
        visitante.setDispositivos(grupo.getDispositivos());
        visitante.setDataInicio(grupo.getDataInicio());
        visitante.setDataFim(grupo.getDataFim());
        UsuarioController controller = new UsuarioController();
        assertEquals(10, controller.salvar(visitante));
        CRIADOS.add(visitante);

        UsuarioEntity daLista = controller.buscarVisitantes("Visitante Sem Responsavel " + ID).get(0);
        // Built from the list entry, and the entity is read right after construction, before
        // anything is typed. Opening the screen must not clear group, apartment, bloco or
        // authorization.
        UsuarioPaneCadastro tela = naTela(() -> new UsuarioPaneCadastro(daLista, false));
        UsuarioEntity naEdicao = tela.getUsuario();
        assertEquals(grupo.getId(), naEdicao.getGrupo().getId());
        assertEquals("12", naEdicao.getApartamento());
        assertEquals("B", naEdicao.getBloco());
        assertEquals("Portaria", naEdicao.getAutorizacao());
        assertEquals("12", naTela(() -> tela.getTxtApartamento().getText()));
        // Result ignored. The entry leaves CRIADOS so apagarCriados does not delete it a second
        // time, and the group is deleted after its member.
        controller.apagar(naEdicao);
        CRIADOS.remove(visitante);
        assertTrue(grupos.apagar(grupo));
    }

    /** Um morador gravado só no banco, sem foto, no andar 4. */
    private static UsuarioEntity noBanco(String nome) {
        UsuarioEntity usuario = new UsuarioEntity();
        // The id is ID + 600 plus the next sequence value, so each call differs; for example, ID
        // 123456789 with sequencia becoming 3 gives 123457392.
        usuario.setId(ID + 600 + ++sequencia);
        usuario.setDataRegistro(new Date());
        usuario.setStatus(StatusSistema.ATIVO);
        usuario.setNivelAcesso(Usuario.Nivel.NIVEL_1);
        usuario.setTipoUsuario(Categoria.MORADOR);
        usuario.setNome(nome);
        usuario.setApartamento(String.valueOf(ID % 100000));
        usuario.setBloco("C");
        usuario.setAndar("4");
        // Access password 9 followed by ID mod 100000, which the password-only search below reads
        // back.
        usuario.setSenhaAcesso("9" + ID % 100000);
        usuario.setDataInicio(new Date());
        usuario.setDataFim(new Date());
        usuario.setCondominio(ObjetosGlobais.getConexao().getCondominio());
        assertTrue(new UsuarioService().criar(usuario));
        return usuario;
    }

    /**
     * Id and condominium together select a single user.
     */
    private static Map<String, Object> criterios(UsuarioEntity usuario) {
        Map<String, Object> criterios = new HashMap<>();
        criterios.put(CriteriosEnum.CRITERIO_ID.getCriterio(), usuario.getId());
        criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), usuario.getCondominio().getId());
        return criterios;
    }

    /** Busca por andar sem busca de dados: o andar restringe, não abre a busca a outros usuários. */
    @Test
    void buscaPorAndar() {
        UsuarioEntity usuario = noBanco("Andar " + ID);
        Map<String, Object> criterios = new HashMap<>();
        criterios.put(CriteriosEnum.CRITERIO_NOME.getCriterio(), usuario.getNome());
        // The name matches, but floor 3 differs from the stored 4. With no search text and only
        // the name field requested, the result must be empty.
        criterios.put(CriteriosEnum.CRITERIO_ANDAR.getCriterio(), "3");
        criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), usuario.getCondominio().getId());
        assertTrue(new UsuarioService().buscarUsuarios(null, List.of(CamposEnum.CAMPO_NOME), criterios).isEmpty());
        new UsuarioService().apagar(usuario);
    }

    /** Membro do apartamento sem foto continua na lista de membros. */
    @Test
    void membroSemFoto() {
        UsuarioEntity membro = noBanco("Membro " + ID);
        UsuarioEntity outro = new UsuarioEntity();
        // Another user with id 0 and the same apartment and bloco asks for the members, and the
        // member stored without a photo must be in the list.
        outro.setId(0L);
        outro.setApartamento(membro.getApartamento());
        outro.setBloco(membro.getBloco());
        assertTrue(new UsuarioController().buscarMembrosApartamento(outro).stream().anyMatch(u -> u.getId().equals(membro.getId())));
        new UsuarioService().apagar(membro);
    }

    /** Usuário sem datas de acesso pode ser alterado, como pode ser incluído. */
    @Test
    void alterarSemDatas() {
        UsuarioEntity usuario = noBanco("Sem Datas " + ID);
        usuario.setDataInicio(null);
        usuario.setDataFim(null);
        // Both access dates are null, and the update must still return true.
        assertTrue(new UsuarioService().alterar(usuario));
        new UsuarioService().apagar(usuario);
    }

    /** Busca rápida pela TAG digitada com ponto (decimal) ou hífen (hexa). */
    @Test
    void buscaRapidaTagComSeparador() {
        UsuarioEntity usuario = noBanco("TAG Separador " + ID);
        ChaveiroTAGEntity chaveiro = new ChaveiroTAGEntity();
        // The id is 2000 past the condominium's latest tag id, to stay clear of existing tags.
        chaveiro.setId(new ChaveiroTAGService().buscarUltimoId(usuario.getCondominio()) + 2000);
        // The code is 0xA000000 plus ID mod 0x1000000, so it lies between 167,772,160 and
        // 184,549,375. That gives nine decimal digits and seven hex digits, enough room for the
        // separators below.
        chaveiro.setCodigo(0xA000000 + (int) (ID % 0x1000000));
        chaveiro.setUsuario(usuario);
        chaveiro.setVeiculo(new VeiculoEntity());
        chaveiro.setDataRegistro(new Date());
        chaveiro.setStatus(StatusSistema.ATIVO);
        chaveiro.setCondominio(usuario.getCondominio());
        assertTrue(new ChaveiroTAGService().criarChaveiro(chaveiro, false));
        String decimal = String.valueOf(chaveiro.getCodigo());
        String hexa = Integer.toHexString(chaveiro.getCodigo());
        UsuarioController controller = new UsuarioController();
        // Decimal with a dot after the third digit and hex with a hyphen after the second: a code
        // of 0xA000000 is searched as 167.772160 and as a0-00000. Only the seventh flag is set.
        assertTrue(controller.buscarUsuarios(decimal.substring(0, 3) + "." + decimal.substring(3), false, false, false, false, false, true)
                .stream().anyMatch(u -> u.getId().equals(usuario.getId())));
        assertTrue(controller.buscarUsuarios(hexa.substring(0, 2) + "-" + hexa.substring(2), false, false, false, false, false, true)
                .stream().anyMatch(u -> u.getId().equals(usuario.getId())));
        // The tag is deleted before the user it belongs to.
        new ChaveiroTAGService().apagar(chaveiro);
        new UsuarioService().apagar(usuario);
    }

    /** Busca por critério pedindo só a senha de acesso. */
    @Test
    void buscaSoSenhaAcesso() {
        UsuarioEntity usuario = noBanco("Senha " + ID);
        // Only the access password is requested, and the criteria by id must return exactly this
        // user with that password.
        List<UsuarioEntity> lista = new UsuarioService().buscarUsuarios(null, List.of(CamposEnum.CAMPO_SENHA_ACESSO), criterios(usuario));
        assertEquals(1, lista.size());
        assertEquals(usuario.getSenhaAcesso(), lista.get(0).getSenhaAcesso());
        new UsuarioService().apagar(usuario);
    }

    /** Busca por critério com todos os campos ou com o campo da foto traz a foto do usuário. */
    @Test
    void buscaPorCriterioComFoto() throws Exception {
        UsuarioEntity daLista = salvarMorador("Foto " + ID);
        UsuarioService service = new UsuarioService();
        // A null field list requests all fields. Both this and the photo field alone must load the
        // photo that salvarMorador stored.
        assertNotNull(service.buscarUsuarios(null, null, criterios(daLista)).get(0).getFoto());
        assertNotNull(service.buscarUsuarios(null, List.of(CamposEnum.CAMPO_FOTO_ID), criterios(daLista)).get(0).getFoto());
    }
}
