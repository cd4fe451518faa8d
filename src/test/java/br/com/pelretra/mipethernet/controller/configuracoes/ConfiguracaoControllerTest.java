/*
 * Saves each group of MIP settings through ConfiguracaoController or CondominioController, expects
 * the return code 10, and rereads to confirm the new values were kept. It then drives the screens'
 * validation. The JavaFX toolkit is started once for the class, and every screen is built and used
 * on the FX thread through naTela. mensagem reads back the error text that a validation left on a
 * field. Tests share the connection made in conectar and the stored configuration record, so each
 * test reads the current record before it changes it.
 */
package br.com.pelretra.mipethernet.controller.configuracoes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pelretra.mipethernet.AmbienteTeste;
import br.com.pelretra.mipethernet.controller.cadastros.CondominioController;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.sdk.model.Configuracao;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.Panico;
import br.com.pelretra.mipethernet.sdk.model.PorteiroAlerta;
import br.com.pelretra.mipethernet.sdk.model.Rotulo;
import br.com.pelretra.mipethernet.sdk.model.Saida;
import br.com.pelretra.mipethernet.sdk.model.Tecla;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.configuracoes.CondominioPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.DataHoraPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.IntervaloLeituraTagPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.RotuloPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.SenhaAdministradorPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.TeclaPaneConfiguracao;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Configurações do MIP salvas pelo ConfiguracaoController e pelo CondominioController com os valores
 * que cada tela passa: o simulador do MIP responde 10, o PostgreSQL em 127.0.0.1:12355 guarda e a
 * releitura (como ao reabrir a tela) traz os valores novos. Depois, as validações das telas.
 */
class ConfiguracaoControllerTest {

    /**
     * Ranges over 0..999999 and changes from run to run (a millisecond count ending in 1234567
     * gives 234567), so a reread name proves that this run's save took effect.
     */
    private static final long ID = System.currentTimeMillis() % 1000000L;
    /**
     * JUnit creates a new test instance per test method, so each test gets its own controller.
     */
    private final ConfiguracaoController controller = new ConfiguracaoController();

    @BeforeAll
    static void conectar() throws Exception {
        // Static @BeforeAll, so the connection is made once for all the tests in the class.
        AmbienteTeste.conectar();
        try {
            // Platform.startup may be called only once per JVM. A second call throws
            // IllegalStateException, which is swallowed so the toolkit started by another class is
            // reused.
            Platform.startup(() -> {
            });
        } catch (IllegalStateException jaIniciado) {
            // outra classe de teste já iniciou o JavaFX
        }
    }

    /**
     * Runs the action on the FX application thread and blocks in get() until it ends. Anything
     * thrown inside, assertion failures included, comes back wrapped in ExecutionException, so the
     * test fails instead of losing the error on the other thread.
     */
    static <T> T naTela(Callable<T> acao) throws Exception {
        FutureTask<T> tarefa = new FutureTask<>(acao);
        Platform.runLater(tarefa);
        return tarefa.get();
    }

    /** A mensagem do ícone de erro que a validação põe na legenda do campo (acima dele na grade). */
    static String mensagem(Node campo) {
        // Walks up from the field itself, stopping at the root, whose parent is null.
        for (Node no = campo; no.getParent() != null; no = no.getParent()) {
            // Only an ancestor that sits directly in a GridPane with a row index can have a
            // caption cell above it.
            if (no.getParent() instanceof GridPane && GridPane.getRowIndex(no) != null) {
                for (Node legenda : no.getParent().getChildrenUnmodifiable()) {
                    // The caption must carry a graphic styled pelretra-icone-erro, in the same
                    // column and exactly one row higher: a field at column 1, row 4 matches a
                    // caption at column 1, row 3.
                    if (legenda instanceof Label && ((Label) legenda).getGraphic() != null
                            && ((Label) legenda).getGraphic().getStyleClass().contains("pelretra-icone-erro")
                            && Objects.equals(GridPane.getColumnIndex(legenda), GridPane.getColumnIndex(no))
                            && Objects.equals(GridPane.getRowIndex(legenda), GridPane.getRowIndex(no) - 1)) {
                        // The tooltip is read from the graphic's properties under the key that
                        // JavaFX uses for an installed Tooltip.
                        return ((Tooltip) ((Label) legenda).getGraphic().getProperties().get("javafx.scene.control.Tooltip")).getText();
                    }
                }
            }
        }
        // Null when no error caption is found, so an assertEquals against an expected message
        // fails.
        return null;
    }

    /** Dados do condomínio: a conexão (ip) guardada no mesmo registro continua a mesma. */
    @Test
    void condominio() {
        // This local controller shadows the ConfiguracaoController field.
        CondominioController controller = new CondominioController();
        CondominioEntity condominio = controller.buscarCondominio();
        // Captured before the save, to show that salvar leaves the stored connection address
        // unchanged.
        String ip = condominio.getIp();
        condominio.setNome("Residencial " + ID);
        condominio.setEmail("portaria@exemplo.com");
        condominio.setResponsavel("Sindico");
        condominio.setBairro("Centro");
        condominio.setEndereco("Rua A");
        condominio.setTelefone("1123456789");
        condominio.setNumero("100");
        condominio.setCnpj("12345678000199");
        assertEquals(10, controller.salvar(condominio));
        CondominioEntity lido = controller.buscarCondominio();
        assertEquals("Residencial " + ID, lido.getNome());
        assertEquals("100", lido.getNumero());
        assertEquals(ip, lido.getIp());
    }

    /** Buzzer, intervalo de leitura, tempo de exibição, mensagem de descanso, intertravamento e sobreposição. */
    @Test
    void simples() {
        // Each save starts from a fresh read, so it sends what the previous save stored. The final
        // reread then checks that no later save undid an earlier one's field.
        ConfiguracaoEntity config = controller.buscarConfiguracao();
        config.setConfigBuzzerMip(Configuracao.StatusBuzzer.LIGADO);
        config.setConfigBuzzerDispositivo(Configuracao.StatusBuzzer.DESLIGADO);
        assertEquals(10, controller.salvarConfigBuzzer(config), "buzzer");
        config = controller.buscarConfiguracao();
        config.setConfigIntervaloLeituraTag(7);
        assertEquals(10, controller.salvarConfigIntervalo(config), "intervalo");
        config = controller.buscarConfiguracao();
        config.setConfigTempoExibicaoEventos(9);
        assertEquals(10, controller.salvarConfigTempoExibicao(config), "exibicao");
        config = controller.buscarConfiguracao();
        config.setConfigMensagemDescanso("Bem vindo");
        assertEquals(10, controller.salvarConfigMensagem(config), "mensagem");
        config = controller.buscarConfiguracao();
        config.setConfigIntertravamento(true);
        assertEquals(10, controller.salvarConfigIntertravamento(config), "intertravamento");
        config = controller.buscarConfiguracao();
        config.setConfigSobreposicaoEventos(true);
        assertEquals(10, controller.salvarConfigSobreposicao(config), "sobreposicao");
        ConfiguracaoEntity lido = controller.buscarConfiguracao();
        assertEquals(Configuracao.StatusBuzzer.LIGADO, lido.getConfigBuzzerMip());
        assertEquals(Configuracao.StatusBuzzer.DESLIGADO, lido.getConfigBuzzerDispositivo());
        assertEquals(7, lido.getConfigIntervaloLeituraTag());
        assertEquals(9, lido.getConfigTempoExibicaoEventos());
        assertEquals("Bem vindo", lido.getConfigMensagemDescanso());
        assertEquals(true, lido.isConfigIntertravamento());
        assertEquals(true, lido.isConfigSobreposicaoEventos());
    }

    @Test
    void dataHora() {
        // A new entity, not one read from storage, carries only the date to send.
        ConfiguracaoEntity config = new ConfiguracaoEntity();
        config.setConfigDataHora(new Date());
        assertEquals(10, controller.salvarDataHora(config));
    }

    /**
     * Como na tela depois do sincronismo: a senha atual é a que o MIP tem (a do simulador, até outra ser gravada) e a
     * troca passa pela validação da tela.
     */
    @Test
    void senha() throws Exception {
        // With a null configuration, the sync loads the MIP's current settings, so the screen
        // below sees the simulator's password.
        assertEquals(10, new SincronizacaoController().buscarDadosConfiguracao(AmbienteTeste.conectar(), null, false));
        // A taxa de comunicação do MIP (115200 no simulador) também volta na releitura, como a restauração de
        // arquivos a lê para enviar ao MIP.
        assertEquals(Configuracao.TaxaComunicacao.TAXA_115200, controller.buscarConfiguracao().getConfigTaxaComunicacao());
        naTela(() -> {
            SenhaAdministradorPaneConfiguracao tela = new SenhaAdministradorPaneConfiguracao();
            // The screen's saved password must equal the one the MIP reported during the sync.
            assertEquals("123456", tela.getSenhaSalva());
            tela.getTxtSenha().setText("123456");
            tela.getTxtNovaSenha().setText("654321");
            tela.getTxtNovaSenhaConfirma().setText("654321");
            // Only validates: the new password is written by the save below.
            assertTrue(controller.validarSenhaAdministrador(tela));
            return null;
        });
        ConfiguracaoEntity config = controller.buscarConfiguracao();
        config.setSenhaAdministrador("654321");
        config.setStatus(StatusSistema.ATIVO);
        assertEquals(10, controller.salvarConfigSenhaAdministrador(config));
        assertEquals("654321", controller.buscarConfiguracao().getSenhaAdministrador());
    }

    @Test
    void panico() {
        // With no stored panic settings, a new Panico is filled in instead.
        ConfiguracaoEntity config = controller.buscarConfiguracaoPanico();
        if (config.getConfigPanico() == null) {
            config.setConfigPanico(new Panico());
        }
        Panico p = config.getConfigPanico();
        // Each option is looked up by its numeric code, for example getDigitoPanico(2).
        p.setAvisoSonoro(Panico.Status.getStatus(1));
        p.setDesativacaoPanico(Panico.DesativacaoPanico.getDesativacaoPanico(1));
        p.setDigitoPanico(Panico.DigitoPanico.getDigitoPanico(2));
        p.setSaidaAtivacao(Panico.SaidaAtivacaoPanico.getSaidaAtivacaoPanico(1));
        p.setStatus(StatusSistema.ATIVO);
        p.setTeclaAtivacao(Panico.TeclaAtivacaoPanico.getTeclaAtivacaoPanico(2));
        p.setTempoAcionamento(Panico.TempoAcionamento.getTempoAcionamento(4));
        p.setTempoAcionamentoTag(Panico.TempoAcionamento.getTempoAcionamento(3));
        p.setPanicoPorQuantidadeDeLeitura(true);
        assertEquals(10, controller.salvarConfigPanico(config));
        Panico lido = controller.buscarConfiguracaoPanico().getConfigPanico();
        // The reread is compared on the digit, the activation time and the key only.
        assertEquals(p.getDigitoPanico(), lido.getDigitoPanico());
        assertEquals(p.getTempoAcionamento(), lido.getTempoAcionamento());
        assertEquals(p.getTeclaAtivacao(), lido.getTeclaAtivacao());
    }

    @Test
    void porteiro() {
        ConfiguracaoEntity config = controller.buscarConfiguracaoPorteiroAlerta();
        if (config.getConfigPorteiroAlerta() == null) {
            config.setConfigPorteiroAlerta(new PorteiroAlerta());
        }
        Calendar c = Calendar.getInstance();
        // Today's date at 08:05:00.000 becomes the start time.
        c.set(Calendar.HOUR_OF_DAY, 8); c.set(Calendar.MINUTE, 5); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
        config.getConfigPorteiroAlerta().setHoraInicio(c.getTime());
        // Only the hour changes, so the end time is 22:05:00.000.
        c.set(Calendar.HOUR_OF_DAY, 22);
        config.getConfigPorteiroAlerta().setHoraFim(c.getTime());
        config.getConfigPorteiroAlerta().setDesativacao(PorteiroAlerta.FormaDesativacao.getFormaDesativacao(1));
        config.getConfigPorteiroAlerta().setSaidaAtivacao(PorteiroAlerta.SaidaAtivacao.getSaidaAtivacao(1));
        config.getConfigPorteiroAlerta().setStatus(StatusSistema.ATIVO);
        // The third TempoIntermitencia constant, chosen by position, not by code.
        config.getConfigPorteiroAlerta().setTempoIntermitencia(PorteiroAlerta.TempoIntermitencia.values()[2]);
        assertEquals(10, controller.salvarConfigPorteiroAlerta(config));
        PorteiroAlerta lido = controller.buscarConfiguracaoPorteiroAlerta().getConfigPorteiroAlerta();
        assertEquals(PorteiroAlerta.TempoIntermitencia.values()[2], lido.getTempoIntermitencia());
    }

    @Test
    void rotulo() {
        ConfiguracaoEntity config = controller.buscarConfiguracaoLabels();
        // The labels map is keyed by RotuloOpcao, and only the NIVEL_2 entry is edited.
        Rotulo r = config.getConfigLabels().get(Rotulo.RotuloOpcao.NIVEL_2);
        r.setRotulo("Sindico");
        r.setStatus(StatusSistema.ATIVO);
        config.setStatus(StatusSistema.ATIVO);
        // The whole entity and the single edited label go to the save together.
        assertEquals(10, controller.salvarConfigLabels(config, r));
        assertEquals("Sindico", controller.buscarConfiguracaoLabels().getConfigLabels().get(Rotulo.RotuloOpcao.NIVEL_2).getRotulo());
    }

    /** Sem registro ainda, as telas de sensor, fechadura e teclas editam o mapa padrão. */
    @Test
    void sensorEFechadura() {
        ConfiguracaoEntity config = controller.buscarConfiguracaoTempoSensor();
        // getSaida(1) picks output 1 from the default map; its time is changed to 12.
        Saida s = config.getConfigTempoSensorPortaAberta().get(Saida.SaidaEscolhida.getSaida(1));
        s.setTempoAtivo(12);
        s.setStatus(StatusSistema.ATIVO);
        config.setStatus(StatusSistema.ATIVO);
        assertEquals(10, controller.salvarConfigTempoSensor(config, s));
        assertEquals(12, controller.buscarConfiguracaoTempoSensor().getConfigTempoSensorPortaAberta().get(Saida.SaidaEscolhida.getSaida(1)).getTempoAtivo());

        // Same read, edit and reread sequence for the lock times, this time on output 1 of the
        // lock map.
        config = controller.buscarConfiguracaoTempoFechadura();
        s = config.getConfigFechadurasAtivas().get(Saida.SaidaEscolhida.getSaida(1));
        s.setTempoAtivo(5);
        s.setStatus(StatusSistema.ATIVO);
        config.setStatus(StatusSistema.ATIVO);
        assertEquals(10, controller.salvarConfigTempoFechadura(config, s));
        assertEquals(5, controller.buscarConfiguracaoTempoFechadura().getConfigFechadurasAtivas().get(Saida.SaidaEscolhida.getSaida(1)).getTempoAtivo());
    }

    @Test
    void tecla() {
        ConfiguracaoEntity config = controller.buscarConfiguracaoTeclas();
        Tecla t = config.getConfigTeclas().get(Tecla.MIPTeclasOpcao.getMIPTeclasOpcao(1));
        // Key 1 is cleared: it gets no device and no output.
        t.setDispositivo(null);
        t.setIdentificadorSaida(null);
        t.setStatus(StatusSistema.ATIVO);
        config.setStatus(StatusSistema.ATIVO);
        assertEquals(10, controller.salvarConfigTeclas(config, t));
    }

    /** Valores que as telas recusam: campo vazio, hora fora da faixa, senha atual errada e senhas diferentes, e-mail inválido. */
    @Test
    void valoresRecusados() throws Exception {
        // All screen construction and validation happen on the FX thread.
        naTela(() -> {
            IntervaloLeituraTagPaneConfiguracao intervalo = new IntervaloLeituraTagPaneConfiguracao();
            intervalo.getTxtTempo().setText("");
            assertFalse(controller.validarIntervalo(intervalo));
            assertEquals(StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"), mensagem(intervalo.getTxtTempo()));

            DataHoraPaneConfiguracao dataHora = new DataHoraPaneConfiguracao();
            // Hour 24 is out of range and must be rejected with the hour/minute message.
            dataHora.getTxtHora().setText("24");
            assertFalse(controller.validarData(dataHora));
            assertEquals(StringsSistema.getString("PELRETRA_HORA_MINUTO_INVALIDO"), mensagem(dataHora.getTxtHora()));

            SenhaAdministradorPaneConfiguracao senha = new SenhaAdministradorPaneConfiguracao();
            // Chooses a current password that always differs from the saved one: 999998 when
            // 999999 is saved, otherwise 999999.
            senha.getTxtSenha().setText("999999".equals(senha.getSenhaSalva()) ? "999998" : "999999");
            // The new password and its confirmation differ, so the confirmation field gets its own
            // error.
            senha.getTxtNovaSenha().setText("111111");
            senha.getTxtNovaSenhaConfirma().setText("222222");
            assertFalse(controller.validarSenhaAdministrador(senha));
            assertEquals(StringsSistema.getString("PELRETRA_SENHA_INVALIDA"), mensagem(senha.getTxtSenha()));
            assertEquals(StringsSistema.getString("PELRETRA_SENHA_DIFERENTE"), mensagem(senha.getTxtNovaSenhaConfirma()));

            RotuloPaneConfiguracao rotulo = new RotuloPaneConfiguracao();
            // A single space is rejected the same way as an empty field.
            rotulo.getTxtNovoLabel().setText(" ");
            assertFalse(controller.validarRotulos(rotulo));
            assertEquals(StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"), mensagem(rotulo.getTxtNovoLabel()));

            CondominioPaneConfiguracao condominio = new CondominioPaneConfiguracao();
            // An address with nothing after the "@" must fail the e-mail check.
            condominio.getTxtEmail().setText("portaria@");
            // This CondominioController is bound to the pane, so validar checks that pane's
            // fields.
            assertFalse(new CondominioController(condominio).validar());
            assertEquals(StringsSistema.getString("PELRETRA_EMAIL_INVALIDO"), mensagem(condominio.getTxtEmail()));
            return null;
        });
    }

    /**
     * Tela de teclas: a tecla 3 aciona a base (dispositivo 1); a tecla 4 guarda um dispositivo que
     * não está mais na lista (apagado). Escolhida a tecla 3 e depois a 4, a tela mostra "nenhum" na
     * tecla 4, e não a base da tecla 3, que o salvar gravaria na tecla 4.
     */
    @Test
    void teclaComDispositivoForaDaLista() throws Exception {
        // Loads device 1 from the MIP, so it is in the device list that the key screen shows.
        assertEquals(10, new SincronizacaoController().buscarDadosDispositivo(AmbienteTeste.conectar(), 1L));
        ConfiguracaoEntity config = controller.buscarConfiguracaoTeclas();
        Tecla comBase = config.getConfigTeclas().get(Tecla.MIPTeclasOpcao.TECLA_ACIONAMENTO_3);
        Dispositivo base = new Dispositivo();
        base.setId(1L);
        comBase.setDispositivo(base);
        comBase.setIdentificadorSaida(Tecla.SaidaDispositivo.getSaidaDispositivo(1));
        comBase.setStatus(StatusSistema.ATIVO);
        config.setStatus(StatusSistema.ATIVO);
        assertEquals(10, controller.salvarConfigTeclas(config, comBase));
        Tecla comApagado = config.getConfigTeclas().get(Tecla.MIPTeclasOpcao.TECLA_ACIONAMENTO_4);
        Dispositivo apagado = new Dispositivo();
        // Gives an id between 900000 and 999999 (ID 234567 gives 967567), one the test treats as
        // absent from the device list.
        apagado.setId(900000L + ID % 100000L);
        comApagado.setDispositivo(apagado);
        comApagado.setIdentificadorSaida(Tecla.SaidaDispositivo.getSaidaDispositivo(1));
        comApagado.setStatus(StatusSistema.ATIVO);
        // Both keys are saved into the same configuration record, so the screen reads them
        // together.
        assertEquals(10, controller.salvarConfigTeclas(config, comApagado));

        naTela(() -> {
            TeclaPaneConfiguracao tela = new TeclaPaneConfiguracao();
            // Na janela, como no programa: só com a aparência criada a troca de tecla dispara a ação.
            new Scene(tela);
            tela.applyCss();
            // The test relies on the first ComboBox in the form being the key selector.
            ComboBox teclas = primeiroCombo(tela);
            // Selects by ordinal, so the combo's order must match the MIPTeclasOpcao order.
            teclas.getSelectionModel().select(Tecla.MIPTeclasOpcao.TECLA_ACIONAMENTO_3.ordinal());
            assertEquals(1L, ((DispositivoEntity) tela.getDispositivo().getSelectionModel().getSelectedItem()).getId());
            teclas.getSelectionModel().select(Tecla.MIPTeclasOpcao.TECLA_ACIONAMENTO_4.ordinal());
            // Id 0 is the "none" entry. If the selection from key 3 carried over, this would be 1.
            assertEquals(0L, ((DispositivoEntity) tela.getDispositivo().getSelectionModel().getSelectedItem()).getId());
            // The output combo also falls back to its first entry.
            assertEquals(0, tela.getSaida().getSelectionModel().getSelectedIndex());
            return null;
        });
    }

    /** O primeiro ComboBox da tela, na ordem em que foi posto no formulário. */
    private static ComboBox primeiroCombo(Node no) {
        // Depth-first: the first ComboBox met in the order of the children is returned.
        if (no instanceof ComboBox) {
            return (ComboBox) no;
        }
        // The ScrollPane's content is followed directly rather than through its children, so the
        // form inside is searched.
        if (no instanceof ScrollPane && ((ScrollPane) no).getContent() != null) {
            return primeiroCombo(((ScrollPane) no).getContent());
        }
        if (no instanceof Parent) {
            for (Node filho : ((Parent) no).getChildrenUnmodifiable()) {
                ComboBox combo = primeiroCombo(filho);
                if (combo != null) {
                    return combo;
                }
            }
        }
        // Null when the subtree holds no ComboBox, so the caller moves on to the next sibling.
        return null;
    }
}
