/*
 * Tests group registration through GrupoController. Setup connects, copies device 1 into the
 * database and sets the visitor id counter. One test saves a visitor group, adds a member through
 * UsuarioController and edits the group twice, checking after each edit that the change reached
 * the member's copy on the device. Another drives the screen's validation inside a single FX task
 * and finds the error icons on labels located by rotulo. A third saves a resident group without a
 * period and opens it on the screen. FX work goes through naTela from TemplateControllerTest.
 */
package br.com.pelretra.mipethernet.controller.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static br.com.pelretra.mipethernet.controller.cadastros.TemplateControllerTest.assertMensagemErro;
import static br.com.pelretra.mipethernet.controller.cadastros.TemplateControllerTest.naTela;

import br.com.pelretra.mipethernet.AmbienteTeste;
import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.configuracoes.SincronizacaoController;
import br.com.pelretra.mipethernet.entity.model.GrupoEntity;
import br.com.pelretra.mipethernet.entity.model.GrupoEntity.TipoPeriodo;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.Usuario;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.view.cadastros.GrupoPaneCadastro;

import java.util.ArrayList;
import java.util.Date;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Grupos pelo GrupoController como o GrupoPaneCadastro o chama: um grupo de visitantes com período,
 * dias e dispositivos, um visitante do grupo, e a edição do período que reenvia o membro ao MIP
 * (simulador). Precisa do PostgreSQL em 127.0.0.1:12355.
 */
class GrupoControllerTest {

    /**
     * Run-unique value used in names, and passed to setQuantidadeUsuariosVisitante so visitor ids
     * from this run start away from rows of earlier runs in the shared database.
     */
    private static final long ID = System.currentTimeMillis() % 1000000000L + 10000;

    @BeforeAll
    static void conectar() throws Exception {
        // Device 1 must be in the database before a group refers to devices; the call must return
        // 10.
        assertEquals(10, new SincronizacaoController().buscarDadosDispositivo(AmbienteTeste.conectar(), 1L));
        ObjetosGlobais.setQuantidadeUsuariosVisitante(ID);
    }

    @Test
    void grupoAplicadoAosMembros() {
        GrupoController controller = new GrupoController();
        GrupoEntity grupo = new GrupoEntity();
        grupo.setNome("Teste Grupo " + ID);
        grupo.setTipoUsuario(Categoria.VISITANTE);
        grupo.setTipoPeriodo(TipoPeriodo.TIPO_ENTRE_DATAS);
        grupo.setDataInicio(new Date());
        // End date one week ahead: 7 × 24 × 3600 × 1000 = 604,800,000 ms.
        grupo.setDataFim(new Date(System.currentTimeMillis() + 7L * 24 * 3600 * 1000));
        grupo.setLiberacaoSabado(true);
        grupo.setDispositivos(new ArrayList<>());
        // The biometric reader is the group's only device, and the later edit asserts a count of
        // one.
        grupo.getDispositivos().add(TemplateControllerTest.dispositivoBiometria());
        // All five flags are false on the first save. The later edits set the third flag and then
        // the first.
        assertEquals(10, controller.salvar(grupo, false, false, false, false, false));
        // The save assigns grupo its id, which the search by name must return.
        assertTrue(controller.buscarGrupos(grupo.getNome()).stream().anyMatch(g -> g.getId().equals(grupo.getId())));

        // O visitante escolhe o grupo na tela de usuários: categoria, dispositivos e período do grupo.
        UsuarioEntity visitante = new UsuarioEntity();
        visitante.setNivelAcesso(Usuario.Nivel.NIVEL_1);
        visitante.setNome("Teste Grupo Visitante " + ID);
        visitante.setTipoUsuario(grupo.getTipoUsuario());
        visitante.setGrupo(grupo);
        visitante.setDispositivos(grupo.getDispositivos());
        visitante.setDataInicio(grupo.getDataInicio());
        visitante.setDataFim(grupo.getDataFim());
        // The visitor is saved through UsuarioController, which sends it to the device. Its id
        // then finds its copy on the device below.
        assertEquals(10, new UsuarioController().salvar(visitante));

        // Edição das datas: o novo fim vai a cada membro no MIP.
        GrupoEntity edicao = controller.buscarDadosCompletoGrupo(grupo);
        // The 30L matters here: 30 × 24 × 3600 × 1000 = 2,592,000,000 exceeds the int maximum of
        // 2,147,483,647, so int arithmetic would overflow.
        edicao.setDataFim(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        assertEquals(10, controller.salvar(edicao, false, false, true, false, false));
        Usuario noMip = new Usuario();
        noMip.setId(visitante.getId());
        noMip = MIPEthernet.buscarUsuario(noMip, ObjetosGlobais.getConexao());
        // Compared in whole seconds, so a difference in milliseconds between the edited date and
        // the device date does not fail the check.
        assertEquals(edicao.getDataFim().getTime() / 1000, noMip.getDataFim().getTime() / 1000);

        // Edição: o período passa a ser de 90 minutos, aplicado e reenviado a cada membro.
        edicao = controller.buscarDadosCompletoGrupo(grupo);
        // The group is reloaded after the first edit, and its single device must still be
        // attached.
        assertEquals(1, edicao.getDispositivos().size());
        edicao.setTipoPeriodo(TipoPeriodo.TIPO_TEMPO);
        edicao.setTempoTotal(90);
        // Saved with the first flag set. The stored member and its copy on the device must then
        // span exactly 90 minutes, for example 10:00 to 11:30, computed as the millisecond
        // difference divided by 60000.
        assertEquals(10, controller.salvar(edicao, true, false, false, false, false));

        UsuarioEntity gravado = new UsuarioController().buscarDadosCompletoUsuario(visitante);
        long minutos = (gravado.getDataFim().getTime() - gravado.getDataInicio().getTime()) / 60000;
        assertEquals(90, minutos);
        noMip = MIPEthernet.buscarUsuario(noMip, ObjetosGlobais.getConexao());
        // A result of 10 confirms the device found the member before its period is compared.
        assertEquals(10, noMip.getRetorno());
        assertEquals(90, (noMip.getDataFim().getTime() - noMip.getDataInicio().getTime()) / 60000);
    }

    @Test
    void aTelaMostraONomeEOTempoInvalidos() throws Exception {
        // Every step runs in one FX task because the screen, its combo boxes and validar must be
        // used on the FX thread. A failing assertion inside the task makes naTela throw.
        naTela(() -> {
            GrupoPaneCadastro tela = new GrupoPaneCadastro(new GrupoEntity());
            GrupoController controller = new GrupoController(tela);
            // A new entity has no name, so the first validation fails on the name label.
            assertFalse(controller.validar());
            assertMensagemErro(rotulo(tela.getTxtNome()), "PELRETRA_NOME_INVALIDO");

            // Visitantes por tempo total: 00:00 não é um tempo de acesso.
            tela.getTxtNome().setText("Teste Grupo " + ID);
            // Items are chosen by enum ordinal, which requires the screen to list Categoria and
            // TipoPeriodo values in declaration order.
            tela.getTxtCategoriaUsuario().getSelectionModel().select(Categoria.VISITANTE.ordinal());
            tela.getTxtTipo().getSelectionModel().select(TipoPeriodo.TIPO_TEMPO.ordinal());
            assertFalse(controller.validar());
            // With no hours entered, the total stays 00:00 and validation fails. The message sits
            // on the label above the hours field's parent panel, not above the field itself.
            assertMensagemErro(rotulo(tela.getTxtTotalHoras().getParent()), "PELRETRA_VALOR_TOTAL_INVALIDO");
            return null;
        });
    }

    /** O rótulo logo acima do campo (ou do painel do campo) na sua grade. */
    private static Label rotulo(Node campo) {
        // Looks among the siblings in the grid for the node in the same column, one row above.
        // Every sibling needs both row and column constraints: a missing one makes equals or the
        // unboxing of getRowIndex throw NullPointerException.
        for (Node no : campo.getParent().getChildrenUnmodifiable()) {
            if (GridPane.getColumnIndex(no).equals(GridPane.getColumnIndex(campo))
                    && GridPane.getRowIndex(no) == GridPane.getRowIndex(campo) - 1) {
                return (Label) no;
            }
        }
        // Reached when no node sits directly above the field.
        throw new AssertionError("campo sem rótulo");
    }

    /** Um grupo de moradores não tem período: relido, continua sem tipo de período, e abre na tela de edição. */
    @Test
    void grupoDeMoradoresSemPeriodo() throws Exception {
        GrupoController controller = new GrupoController();
        GrupoEntity grupo = new GrupoEntity();
        grupo.setNome("Teste Grupo Moradores " + ID);
        grupo.setTipoUsuario(Categoria.MORADOR);
        grupo.setDispositivos(new ArrayList<>());
        assertEquals(10, controller.salvar(grupo, false, false, false, false, false));
        // A resident group is saved without a period type, and after reloading it must still have
        // none.
        assertNull(controller.buscarDadosCompletoGrupo(grupo).getTipoPeriodo());

        GrupoEntity daLista = controller.buscarGrupos(grupo.getNome()).get(0);
        // The screen is built on the FX thread from the first list entry and must show its name.
        assertEquals(grupo.getNome(), naTela(() -> new GrupoPaneCadastro(daLista).getTxtNome().getText()));
        // Deletes the only group this test created.
        assertTrue(controller.apagar(daLista));
    }
}
