/*
 * Tests RedeController's load, edit and save cycle for the IPv4, SCA communication, MIP client and
 * DDNS network settings, plus two checks on the screens. Each persistence test loads a
 * ConfiguracaoEntity with a buscar method, edits the sub-object for one connection type, saves it
 * with the matching salvar method and expects 10, then loads again and compares fields. The screen
 * tests build panes on the JavaFX thread through ConfiguracaoControllerTest.naTela and read field
 * messages through ConfiguracaoControllerTest.mensagem. Every test relies on the setup run once in
 * conectar.
 */
package br.com.pelretra.mipethernet.controller.configuracoes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
import br.com.pelretra.mipethernet.sdk.model.Rede;
import br.com.pelretra.mipethernet.sdk.model.RedeDDNS;
import br.com.pelretra.mipethernet.sdk.model.RedeMIPCliente;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.configuracoes.rede.RedeMIPClientePaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.rede.RedePaneConfiguracao;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Configurações de rede pelo RedeController com os valores que as telas passam: os endereços só vão
 * ao simulador do MIP e ao PostgreSQL, nenhum é contatado.
 */
class RedeControllerTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets its own controller; the
     * tests share only the database and simulator state.
     */
    private final RedeController controller = new RedeController();

    @BeforeAll
    static void conectar() throws Exception {
        // Reuses ConfiguracaoControllerTest's setup, so this class needs whatever that setup
        // starts before any controller call.
        ConfiguracaoControllerTest.conectar();
    }

    @Test
    void ipv4() {
        ConfiguracaoEntity config = controller.buscarConfiguracaoRedeIPV4();
        Rede rede = config.getConfigRede(Rede.TipoConexao.IPV4);
        rede.setConfiguracao(Rede.StatusConfiguracao.ESTATICO);
        rede.setIp("192.168.10.20");
        rede.setDns("192.168.10.1");
        rede.setMascara("255.255.255.0");
        rede.setGateway("192.168.10.1");
        rede.setStatus(StatusSistema.ATIVO);
        // 10 is the return code that every save in these tests treats as success.
        assertEquals(10, controller.salvarConfigRedeIPV4(config));
        // Loads again instead of reusing config, so the assertions see what the save persisted
        // rather than the edited object in memory.
        Rede lida = controller.buscarConfiguracaoRedeIPV4().getConfigRede(Rede.TipoConexao.IPV4);
        assertEquals("192.168.10.20", lida.getIp());
        assertEquals(Rede.StatusConfiguracao.ESTATICO, lida.getConfiguracao());
    }

    @Test
    void comunicacaoSCA() {
        ConfiguracaoEntity config = controller.buscarConfiguracaoRedeIPV4();
        // The SCA settings are saved through their own method but read back through the IPv4
        // loader, so they live on the same IPV4 Rede entry.
        config.getConfigRede(Rede.TipoConexao.IPV4).setComunicacaoSCA(StatusSistema.ATIVO);
        config.getConfigRede(Rede.TipoConexao.IPV4).setStatus(StatusSistema.ATIVO);
        config.getConfigRede(Rede.TipoConexao.IPV4).setPorta(12360);
        assertEquals(10, controller.salvarConfigRedeComunicacaoSCA(config));
        Rede lida = controller.buscarConfiguracaoRedeIPV4().getConfigRede(Rede.TipoConexao.IPV4);
        assertEquals(12360, lida.getPorta());
        assertEquals(StatusSistema.ATIVO, lida.getComunicacaoSCA());
    }

    @Test
    void mipCliente() {
        ConfiguracaoEntity config = controller.buscarConfiguracaoRedeMIPCliente();
        RedeMIPCliente cliente = config.getConfigRedeMIPCliente();
        cliente.setStatus(StatusSistema.ATIVO);
        cliente.setMipClienteHost("servidor.exemplo.com");
        cliente.setMipClientePorta(12370);
        assertEquals(10, controller.salvarConfigRedeMIPCliente(config));
        RedeMIPCliente lido = controller.buscarConfiguracaoRedeMIPCliente().getConfigRedeMIPCliente();
        assertEquals("servidor.exemplo.com", lido.getMipClienteHost());
        assertEquals(12370, lido.getMipClientePorta());
    }

    /** Com o cliente MIP ativo, endereço e porta fora da regra são recusados com suas mensagens. */
    @Test
    void mipClienteRecusado() throws Exception {
        ConfiguracaoControllerTest.naTela(() -> {
            RedeMIPClientePaneConfiguracao tela = new RedeMIPClientePaneConfiguracao();
            ((CheckBox) tela.getCheckStatus().getGraphic()).setSelected(true);
            // The host contains a space and 70000 is above 65535, the largest TCP port, so both
            // fields must fail with their own message.
            tela.getHost().setText("servidor .exemplo");
            tela.getPorta().setText("70000");
            assertFalse(controller.validarRedeMIPCliente(tela));
            assertEquals(StringsSistema.getString("PELRETRA_ENDERECO_MIP_ETHERNET_INVALIDO"), ConfiguracaoControllerTest.mensagem(tela.getHost()));
            assertEquals(StringsSistema.getString("PELRETRA_PORTA_INVALIDA"), ConfiguracaoControllerTest.mensagem(tela.getPorta()));
            return null;
        });
    }

    /** Na RedePaneConfiguracao o IP digitado na aba IPv4 continua lá depois de abrir a aba de serviços e voltar. */
    @Test
    void redeMantemIpv4EntreAbas() throws Exception {
        // Saves the loaded IPv4 configuration back unchanged before the pane is built, which also
        // checks that a save with no edits returns 10.
        assertEquals(10, controller.salvarConfigRedeIPV4(controller.buscarConfiguracaoRedeIPV4()));
        ConfiguracaoControllerTest.naTela(() -> {
            RedePaneConfiguracao tela = new RedePaneConfiguracao();
            // The pane must sit in a Scene for applyCss to resolve style classes; without it
            // lookupAll(".button") would not find the tab buttons.
            new Scene(tela);
            tela.applyCss();
            // Selects by enum ordinal, which assumes the combo lists StatusConfiguracao values in
            // declaration order.
            tela.getConexaoIPV4().getSelectionModel().select(Rede.StatusConfiguracao.ESTATICO.ordinal());
            tela.getIPV4().setText("192.168.10.77");
            // Clicks the services tab button and then the IPv4 one, matching each button's text
            // case-insensitively against the localized label; findFirst().get() throws if no
            // button carries that text.
            for (String aba : new String[]{"PELRETRA_DADOS_SERVICOS", "PELRETRA_DADOS_IPV4"}) {
                tela.lookupAll(".button").stream().map(botao -> (Button) botao)
                        .filter(botao -> StringsSistema.getString(aba).equalsIgnoreCase(botao.getText())).findFirst().get().fire();
            }
            assertEquals("192.168.10.77", tela.getIPV4().getText());
            return null;
        });
    }

    /** Como na RedeDDNSPaneConfiguracao: trocar o serviço de um DDNS já salvo grava o novo serviço e mantém o status. */
    @Test
    void ddnsTrocaServico() {
        ConfiguracaoEntity config = controller.buscarConfiguracaoRedeDDNS();
        RedeDDNS ddns = config.getConfigRedeDDNS();
        ddns.setDDNSTipoServico(RedeDDNS.TipoServicoDDNS.DDNS_NOIP);
        ddns.setStatus(StatusSistema.ATIVO);
        ddns.setDDNSHost("portaria.exemplo.com");
        ddns.setDDNSLogin("portaria");
        ddns.setDDNSSenha("123456");
        assertEquals(10, controller.salvarConfigRedeDDNS(config));
        // Reloads between the two saves, so the second save changes a DDNS entry that is already
        // stored instead of creating the first one.
        config = controller.buscarConfiguracaoRedeDDNS();
        config.getConfigRedeDDNS().setDDNSTipoServico(RedeDDNS.TipoServicoDDNS.DDNS_DYNDNS);
        // The status is set again before the second save, and the last assertion checks it
        // survives the change of service.
        config.getConfigRedeDDNS().setStatus(StatusSistema.ATIVO);
        assertEquals(10, controller.salvarConfigRedeDDNS(config));
        RedeDDNS lido = controller.buscarConfiguracaoRedeDDNS().getConfigRedeDDNS();
        assertEquals(RedeDDNS.TipoServicoDDNS.DDNS_DYNDNS, lido.getDDNSTipoServico());
        assertEquals(StatusSistema.ATIVO, lido.getStatus());
    }
}
