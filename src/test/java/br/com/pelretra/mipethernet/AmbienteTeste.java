/*
 * Builds the shared environment for the controller tests: prepararBanco checks or creates the
 * database, portaLivre picks a loopback port, novaConexao fills in the connection data, and
 * conectar ties these together by starting the MIP simulator on that port and connecting the
 * program to it. conectar is synchronized and keeps its result in the simulador field and in
 * ObjetosGlobais, so the first caller builds everything and later callers get the same open
 * connection back.
 */
package br.com.pelretra.mipethernet;

import br.com.pelretra.mipethernet.controller.cadastros.DispositivoController;
import br.com.pelretra.mipethernet.controller.cadastros.MipController;
import br.com.pelretra.mipethernet.controller.configuracoes.BancoDeDadosController;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;

import java.net.InetAddress;
import java.net.ServerSocket;

import mip.SimuladorMIP;

/**
 * Ambiente dos testes: o banco criado como na TelaInicial (PostgreSQL em 127.0.0.1:12355) e o
 * programa conectado, como no Inicio, ao simulador do MIP numa porta livre de 127.0.0.1. A conexao
 * e o simulador valem para todas as classes de teste da mesma JVM.
 */
public final class AmbienteTeste {

    /**
     * Set by conectar before the connection is tried; tests feed readings to it with digitar.
     */
    public static SimuladorMIP simulador;

    private AmbienteTeste() {
    }

    public static void prepararBanco() {
        BancoDeDadosController banco = new BancoDeDadosController();
        banco.analisaSGACliente();
        // The database is created only when verificarBancoSGAIP reports it missing; the table and
        // column checks run on every call.
        if (!banco.verificarBancoSGAIP()) {
            banco.criarBanco();
        }
        banco.verificarTabelas();
        banco.verificarCampos();
    }

    public static int portaLivre() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address; the socket closes on
        // return, so the port number is handed on unbound.
        try (ServerSocket livre = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return livre.getLocalPort();
        }
    }

    public static ConexaoEntity novaConexao(int porta, String login, String senha) {
        ConexaoEntity dados = new ConexaoEntity();
        dados.setIp("127.0.0.1");
        dados.setPorta(porta);
        UsuarioEntity usuario = new UsuarioEntity();
        usuario.setLogin(login);
        usuario.setSenhaSoftware(senha);
        dados.setUsuarioLogado(usuario);
        return dados;
    }

    /** Conecta como MIPPaneDados.conectarMIP faz com o retorno 10. */
    public static synchronized ConexaoEntity conectar() throws Exception {
        // The live connection is reused only when the simulator exists and the global connection
        // still reports isConectado; otherwise a new simulator starts on a new port.
        if (simulador != null && ObjetosGlobais.getConexao() != null && ObjetosGlobais.getConexao().isConectado()) {
            return ObjetosGlobais.getConexao();
        }
        prepararBanco();
        int porta = portaLivre();
        simulador = new SimuladorMIP(porta, "admin", "123456");
        simulador.iniciar();
        MipController controller = new MipController();
        ConexaoEntity conexao = controller.conectarNovoMip(novaConexao(porta, "admin", "123456"));
        // 10 is the success code checked here and throughout the tests; any other return, or a MIP
        // list that cannot be refreshed, stops with the return code in the message.
        if (conexao.getRetorno() != 10 || !controller.atualizarMIPSDisponiveis(conexao)) {
            throw new IllegalStateException("Sem conexao com o simulador: " + conexao.getRetorno());
        }
        ObjetosGlobais.setConexao(conexao);
        new DispositivoController().buscarTiposDispositivos();
        return conexao;
    }
}
