package br.com.pelretra.mipethernet.controller.cadastros;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pelretra.mipethernet.AmbienteTeste;
import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import mip.SimuladorMIP;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Os MIPs do Início pelo MipController, como a MIPPaneDados o chama, contra um simulador próprio
 * numa outra porta. Cada conexão nova vira a conexão global; a do AmbienteTeste volta no fim.
 */
class MipControllerTest {

    private final MipController controller = new MipController();
    private ConexaoEntity compartilhada;
    private SimuladorMIP simulador;
    private int porta;

    @BeforeEach
    void iniciar() throws Exception {
        compartilhada = AmbienteTeste.conectar();
        porta = AmbienteTeste.portaLivre();
        simulador = new SimuladorMIP(porta, "admin", "123456");
        simulador.iniciar();
    }

    @AfterEach
    void restaurar() {
        simulador.parar();
        ObjetosGlobais.setConexao(compartilhada);
    }

    /** Novo (diálogo de conexão), editar, conectar automaticamente, desconectar, próximo início, excluir. */
    @Test
    void cadastrarEditarConectarAutomaticamenteEApagar() throws Exception {
        ConexaoEntity conexao = controller.conectarNovoMip(AmbienteTeste.novaConexao(porta, "admin", "123456"));
        assertEquals(10, conexao.getRetorno());
        assertTrue(controller.atualizarMIPSDisponiveis(conexao));
        CondominioEntity mip = conexao.getCondominio();
        // O simulador desta porta é outro MIP (outro UID): o registro é só deste teste.
        assertNotEquals(compartilhada.getCondominio().getId(), mip.getId());
        assertTrue(controller.buscarMIPSDisponiveis().stream().anyMatch(m -> m.getId().equals(mip.getId())));

        mip.setNomeMip("MIP " + porta);
        assertTrue(controller.atualizarMIP(mip));
        assertEquals("MIP " + porta, controller.buscarDadosMIP(mip).getNomeMip());

        mip.setConectarAutomaticamente(true);
        assertTrue(controller.atualizarMIPSConectarAutomaticamente(mip, true));
        conexao.desconectar();
        assertFalse(conexao.isConectado());

        // Próximo início: MIPPaneDados.verificaConexao conecta o MIP marcado, com o usuário guardado.
        CondominioEntity automatico = controller.buscarConexaoAutomatica();
        assertEquals(mip.getId(), automatico.getId());
        ConexaoEntity novaConexao = new ConexaoEntity();
        novaConexao.setIp(automatico.getIp());
        novaConexao.setPorta(automatico.getPorta());
        novaConexao.setConectarAutomaticamente(true);
        novaConexao.setUsuarioLogado(automatico.getUsuarioLogado());
        novaConexao = controller.conectarNovoMip(novaConexao);
        assertEquals(10, novaConexao.getRetorno());
        assertTrue(controller.atualizarMIPSDisponiveis(novaConexao));
        assertEquals(mip.getId(), novaConexao.getCondominio().getId());

        mip.setConectarAutomaticamente(false);
        assertTrue(controller.atualizarMIPSConectarAutomaticamente(mip, false));
        novaConexao.desconectar();
        assertTrue(controller.apagarMIP(mip));
        assertFalse(controller.buscarMIPSDisponiveis().stream().anyMatch(m -> m.getId().equals(mip.getId())));
    }

    /** Senha errada: 15, que a MIPPaneDados mostra como autenticação inválida; MIP que some: 130. */
    @Test
    void senhaErradaEMipDesligado() throws Exception {
        ConexaoEntity conexao = controller.conectarNovoMip(AmbienteTeste.novaConexao(porta, "admin", "654321"));
        assertEquals(15, conexao.getRetorno());
        conexao.desconectar();
        // Com mais de dez dígitos (fora do int) também 15, sem NumberFormatException.
        conexao = controller.conectarNovoMip(AmbienteTeste.novaConexao(porta, "admin", "65432109876"));
        assertEquals(15, conexao.getRetorno());
        conexao.desconectar();

        conexao = controller.conectarNovoMip(AmbienteTeste.novaConexao(porta, "admin", "123456"));
        assertEquals(10, conexao.getRetorno());
        simulador.parar();
        // O listener do monitoramento reconecta assim quando a conexão cai.
        assertEquals(130, controller.reconectarMIP(conexao).getRetorno());
        conexao.desconectar();
    }

    /**
     * Cada resposta do MIP chega em duas partes, a primeira com 10 bytes (rede lenta): o programa
     * junta as partes e conecta como com respostas inteiras.
     */
    @Test
    void respostasEmPartes() throws Exception {
        try (ServerSocket repasse = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread respostas = new Thread(() -> {
                try (Socket programa = repasse.accept(); Socket mip = new Socket("127.0.0.1", porta)) {
                    Thread pedidos = new Thread(() -> {
                        try {
                            programa.getInputStream().transferTo(mip.getOutputStream());
                        } catch (Exception e) {
                        }
                    });
                    pedidos.setDaemon(true);
                    pedidos.start();
                    DataInputStream entrada = new DataInputStream(mip.getInputStream());
                    OutputStream saida = programa.getOutputStream();
                    byte[] cabecalho = new byte[22];
                    while (true) {
                        entrada.readFully(cabecalho);
                        byte[] resto = new byte[(cabecalho[18] & 0xFF) + ((cabecalho[19] & 0xFF) << 8) + 2];
                        entrada.readFully(resto);
                        saida.write(cabecalho, 0, 10);
                        saida.flush();
                        Thread.sleep(100);
                        saida.write(cabecalho, 10, 12);
                        saida.write(resto);
                        saida.flush();
                    }
                } catch (Exception e) {
                }
            });
            respostas.setDaemon(true);
            respostas.start();
            ConexaoEntity conexao = controller.conectarNovoMip(AmbienteTeste.novaConexao(repasse.getLocalPort(), "admin", "123456"));
            assertEquals(10, conexao.getRetorno());
            conexao.desconectar();
        }
    }
}
