/*
 * Checks that a TAG typed into the simulator turns into a stored event that carries the resident's
 * name, and that the quick search finds the same resident by each kind of field. The resident,
 * with a TAG key, is saved once through UsuarioController. The event test turns on the monitoring
 * listener for the length of the test, then polls EventoController until the event shows up.
 */
package br.com.pelretra.mipethernet.controller.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pelretra.mipethernet.AmbienteTeste;
import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.listener.MonitoramentoEventoListener;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import java.util.ArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Visualizar eventos: o evento de acesso que o simulador envia por um TAG digitado é salvo pelo
 * MonitoramentoEventoListener (que a MIPPaneDados liga ao conectar) e lido pelo EventoController
 * com o nome do morador; a busca rápida acha o morador por nome, CPF, RG, apartamento e TAG.
 */
class EventoControllerTest {

    /**
     * Lies between 0 and 99999. It makes the name, the TAG (700000 to 799999), the apartment (ID %
     * 10000), the RG and the CPF base unique per run.
     */
    private static final long ID = System.currentTimeMillis() % 100000L;
    private static final String NOME = "Evento " + ID;
    private static final int TAG = (int) (700000 + ID);
    private static UsuarioEntity morador;

    @BeforeAll
    static void cadastrarMorador() throws Exception {
        AmbienteTeste.conectar();
        morador = new UsuarioEntity();
        morador.setNome(NOME);
        morador.setTipoUsuario(Categoria.MORADOR);
        morador.setStatus(StatusSistema.ATIVO);
        morador.setApartamento(String.valueOf(ID % 10000));
        morador.setBloco("E");
        // The CPF gets valid check digits; for ID 0, the base 100000000 becomes 10000000019.
        morador.setCpf(cpf(String.valueOf(100000000L + ID)));
        morador.setRg(String.valueOf(20000000L + ID));
        ChaveiroTAGEntity chaveiro = new ChaveiroTAGEntity();
        chaveiro.setCodigo(TAG);
        chaveiro.setStatus(StatusSistema.ATIVO);
        morador.setChaveiros(new ArrayList<>());
        morador.getChaveiros().add(chaveiro);
        assertEquals(10, new UsuarioController().salvar(morador));
    }

    @Test
    void eventoDoTagChegaComONomeEFicaSalvo() throws Exception {
        // The listener is started on the global connection before the typing, so the event the
        // simulator sends is caught; it is removed in finally.
        MonitoramentoEventoListener.getInstance().monitoraEvento(ObjetosGlobais.getConexao());
        try {
            AmbienteTeste.simulador.digitar(String.valueOf(TAG));
            boolean chegou = false;
            // Up to 100 polls 100 ms apart, about ten seconds, waiting for an event whose user has
            // the resident's name.
            for (int i = 0; i < 100 && !chegou; i++) {
                Thread.sleep(100);
                chegou = new EventoController().buscarEventos("", 20, true).stream()
                        .anyMatch(e -> e.getUsuario() != null && NOME.equals(e.getUsuario().getNome()));
            }
            assertTrue(chegou, "evento do TAG " + TAG + " sem o nome " + NOME);
            assertTrue(ObjetosGlobais.isNovoEvento());
        } finally {
            MonitoramentoEventoListener.getInstance().removeListener();
        }
    }

    /** Os tipos da busca rápida da EventoPaneDados: nome, CPF, RG, TAG e apartamento. */
    @Test
    void buscaRapida() {
        UsuarioController controller = new UsuarioController();
        // Each call sets exactly one flag: the second means name, the third CPF, the fourth RG,
        // the fifth apartment and the sixth TAG.
        assertTrue(acha(controller.buscarUsuarios(NOME, false, true, false, false, false, false)));
        assertTrue(acha(controller.buscarUsuarios(morador.getCpf(), false, false, true, false, false, false)));
        assertTrue(acha(controller.buscarUsuarios(morador.getRg(), false, false, false, true, false, false)));
        assertTrue(acha(controller.buscarUsuarios(String.valueOf(TAG), false, false, false, false, false, true)));
        assertTrue(acha(controller.buscarUsuarios(morador.getApartamento(), false, false, false, false, true, false)));
    }

    /** Os nove dígitos com os dois verificadores do CPF. */
    private static String cpf(String digitos) {
        // Two passes: n = 9 weights the first nine digits from 10 down to 2, and n = 10 weights
        // ten digits from 11 down to 2. Each digit is (sum × 10 mod 11) mod 10. For 100000000, the
        // sum 10 gives digit 1; then 1 × 11 + 1 × 2 = 13, and 130 mod 11 = 9, which gives
        // 10000000019.
        for (int n = 9; n < 11; n++) {
            int soma = 0;
            for (int i = 0; i < n; i++) {
                soma += (digitos.charAt(i) - '0') * (n + 1 - i);
            }
            digitos += (soma * 10 % 11) % 10;
        }
        return digitos;
    }

    /**
     * Matches by id rather than by name, so other users with similar data do not count.
     */
    private static boolean acha(java.util.List<UsuarioEntity> usuarios) {
        return usuarios.stream().anyMatch(u -> u.getId().equals(morador.getId()));
    }
}
