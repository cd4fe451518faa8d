/*
 * Tests report generation from start to finish. The @BeforeAll setup connects through
 * AmbienteTeste and writes one device, one user and two events for this run's condominium, all
 * named NOME. Each test then calls assertRelatorio, which runs RelatorioController.gerarRelatorio.
 * It reads back, by reflection, the JasperPrint that the shared viewer in ObjetosGlobais now
 * holds, and looks for a text element equal to the expected name. The tests share the static
 * condominio and the records written in setup, so they depend on conectarEGravar having run first.
 * Two tests also drive the MIP simulator through AmbienteTeste before generating.
 */
package br.com.pelretra.mipethernet.controller.relatorios;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pelretra.mipethernet.AmbienteTeste;
import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.configuracoes.SincronizacaoController;
import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.enums.CriteriosEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.EventoEntity;
import br.com.pelretra.mipethernet.entity.model.RelatorioEntity.FiltroRelatorio;
import br.com.pelretra.mipethernet.entity.model.RelatorioEntity.TipoRelatorio;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.service.DispositivoService;
import br.com.pelretra.mipethernet.entity.service.EventoService;
import br.com.pelretra.mipethernet.entity.service.UsuarioService;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.Usuario;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusEvento;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoRecurso;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerController;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Os quatro relatórios pelo RelatorioController, sobre registros gravados pelo teste, com o
 * programa conectado ao simulador do MIP (os relatórios de eventos buscam antes os eventos no MIP).
 * Precisa do PostgreSQL em 127.0.0.1:12355 e de uma tela (o JRViewer é Swing: xvfb-run em CI).
 */
class RelatorioControllerTest {

    private static CondominioEntity condominio;
    /**
     * The clock in milliseconds modulo one billion gives each run its own key below 1,000,000,000.
     * For example, 1712345678901 ms gives 345678901. The device, the user and the first event use
     * it; the second event uses ID + 1.
     */
    private static final long ID = System.currentTimeMillis() % 1000000000L;
    /**
     * The name carries ID, so the text each report is searched for can only come from the rows
     * this run wrote.
     */
    private static final String NOME = "Teste Relatorio " + ID;

    @BeforeAll
    static void conectarEGravar() throws Exception {
        // This is kept static because gravarEvento and the criteria search test read the
        // condominium after setup.
        condominio = AmbienteTeste.conectar().getCondominio();

        DispositivoEntity dispositivo = new DispositivoEntity();
        dispositivo.setId(ID);
        dispositivo.setDataRegistro(new Date());
        dispositivo.setStatus(StatusSistema.ATIVO);
        dispositivo.setEndereco(1);
        dispositivo.setVersao(1);
        dispositivo.setNome(NOME);
        dispositivo.setTipoDispositivo(Dispositivo.TipoDispositivo.XPEID);
        dispositivo.setCondominio(condominio);
        // A failed insert fails the whole @BeforeAll, so none of the tests run against missing
        // rows.
        assertTrue(new DispositivoService().criar(dispositivo));

        UsuarioEntity usuario = new UsuarioEntity();
        usuario.setId(ID);
        usuario.setDataRegistro(new Date());
        usuario.setStatus(StatusSistema.ATIVO);
        usuario.setNivelAcesso(Usuario.Nivel.NIVEL_1);
        usuario.setTipoUsuario(Categoria.MORADOR);
        usuario.setNome(NOME);
        usuario.setApartamento("101");
        usuario.setBloco("A");
        usuario.setCondominio(condominio);
        assertTrue(new UsuarioService().criar(usuario));

        // The first event is a TAG access that was let through and carries the user. The second
        // has no user, resource INDEFINIDO and status ACIONAMENTO_SENSOR1, which the filter test
        // looks for.
        gravarEvento(ID, dispositivo, usuario, TipoRecurso.TAG, StatusEvento.LIBERADO);
        gravarEvento(ID + 1, dispositivo, null, TipoRecurso.INDEFINIDO, StatusEvento.ACIONAMENTO_SENSOR1);
    }

    private static void gravarEvento(long id, DispositivoEntity dispositivo, UsuarioEntity usuario, TipoRecurso recurso,
            StatusEvento status) {
        EventoEntity evento = new EventoEntity();
        evento.setId(id);
        evento.setDataRegistro(new Date());
        evento.setStatus(StatusSistema.ATIVO);
        evento.setTipoRecurso(recurso);
        evento.setStatusEvento(status);
        evento.setDispositivo(dispositivo);
        evento.setUsuario(usuario);
        evento.setCondominio(condominio);
        assertTrue(new EventoService().atualizarEvento(evento));
    }

    @Test
    void relatorioDispositivos() throws Exception {
        assertRelatorio(TipoRelatorio.RELATORIO_DISPOSITIVOS, NOME);
    }

    @Test
    void relatorioUsuarios() throws Exception {
        assertRelatorio(TipoRelatorio.RELATORIO_USUARIOS, NOME);
    }

    @Test
    void relatorioEventos() throws Exception {
        assertRelatorio(TipoRelatorio.RELATORIO_EVENTOS, NOME);
    }

    @Test
    void relatorioEventosDispositivos() throws Exception {
        assertRelatorio(TipoRelatorio.RELATORIO_EVENTOS_DISPOSITIVOS, NOME);
    }

    /** O tipo de evento do relatório de dispositivos é um StatusEvento, também nos eventos novos do MIP. */
    @Test
    void relatorioEventosDispositivosPorTipoDeEvento() throws Exception {
        Dispositivo saida = new Dispositivo();
        saida.setId(1L);
        saida.setEndereco(1);
        saida.setSaidaEscolhida(Dispositivo.SaidaEscolhida.SAIDA_1);
        // This asks the MIP to fire output 1 of device 1 at address 1; 10 is the return code these
        // tests treat as success, here and after every report.
        assertEquals(10, MIPEthernet.acionarSaidaRemotamente(saida, ObjetosGlobais.getConexao()).getRetorno());
        // Filtering the device report by resource with the StatusEvento value must still list
        // NOME, through the second event written in setup.
        assertRelatorio(TipoRelatorio.RELATORIO_EVENTOS_DISPOSITIVOS, NOME,
                Map.of(FiltroRelatorio.FILTRO_RECURSO, StatusEvento.ACIONAMENTO_SENSOR1));
    }

    /**
     * Os eventos que o MIP gera (um código lido no leitor da base e o sensor da base) vêm dele para os relatórios de
     * eventos de acesso e de dispositivos, com o dispositivo, sincronizado antes como no Início.
     */
    @Test
    void relatoriosComEventosDoMIP() throws Exception {
        // Device 1 is synchronised from the MIP into the database first, so that its name can be
        // read on the next lines and expected in both reports.
        assertEquals(10, new SincronizacaoController().buscarDadosDispositivo(AmbienteTeste.conectar(), 1L));
        DispositivoEntity base = new DispositivoEntity();
        base.setId(1L);
        base.setCondominio(condominio);
        String nomeBase = new DispositivoService().buscarPorId(base).getNome();
        // The current time is rounded down to the whole second, so 1712345678901 becomes
        // 1712345678000 and the start filter is not later than the events the simulator records
        // next.
        Date inicio = new Date(System.currentTimeMillis() / 1000 * 1000);
        // Typing the run's ID at the base reader and then "sensor" makes the simulator produce the
        // two events the reports must show.
        AmbienteTeste.simulador.digitar(String.valueOf(ID));
        AmbienteTeste.simulador.digitar("sensor");
        assertRelatorio(TipoRelatorio.RELATORIO_EVENTOS, nomeBase, Map.of(FiltroRelatorio.FILTRO_DATA_INICIAL, inicio));
        assertRelatorio(TipoRelatorio.RELATORIO_EVENTOS_DISPOSITIVOS, nomeBase, Map.of(FiltroRelatorio.FILTRO_DATA_INICIAL, inicio));
    }

    /** A busca de eventos por critério com uma lista de campos lê só as colunas que o SQL traz. */
    @Test
    void buscaDeEventosComListaDeCampos() {
        Map<String, Object> criterios = new HashMap<>();
        criterios.put(CriteriosEnum.CRITERIO_ID.getCriterio(), ID);
        criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());
        // Only the status column is requested. Id ID matches just the first event (the second has
        // ID + 1), so exactly one row is expected, with status ATIVO.
        List<EventoEntity> eventos = new EventoService().buscarPorCriterio(List.of(CamposEnum.CAMPO_STATUS), criterios);
        assertEquals(1, eventos.size());
        assertEquals(StatusSistema.ATIVO, eventos.get(0).getStatus());
    }

    private void assertRelatorio(TipoRelatorio tipo, String texto) throws Exception {
        assertRelatorio(tipo, texto, Map.of());
    }

    /**
     * Gera o relatório com a quantidade e os filtros dados e procura o registro gravado nas linhas.
     */
    private void assertRelatorio(TipoRelatorio tipo, String texto, Map<FiltroRelatorio, Object> filtros) throws Exception {
        // The filters are copied into a mutable map because Map.of is immutable. Up to 60000
        // records are requested so the report reaches the rows written by this run.
        Map<FiltroRelatorio, Object> criterios = new HashMap<>(filtros);
        criterios.put(FiltroRelatorio.FILTRO_QUANTIDADE_REGISTRO, 60000);
        // The third argument is the text describing the filters; the controller returns 10 when
        // the report was built.
        assertEquals(10, new RelatorioController().gerarRelatorio(tipo, criterios, "filtros; "));

        // JRViewer keeps its JRViewerController in the private field viewerContext, so reflection
        // is the way to reach the JasperPrint that the controller loaded into the shared viewer.
        Field contexto = JRViewer.class.getDeclaredField("viewerContext");
        contexto.setAccessible(true);
        JasperPrint impressao = ((JRViewerController) contexto.get(ObjetosGlobais.getViewerRelatorio())).getJasperPrint();
        boolean contem = false;
        for (JRPrintPage pagina : impressao.getPages()) {
            for (JRPrintElement elemento : pagina.getElements()) {
                // The |= keeps contem true once any page has matched. Only text elements are
                // compared, and they must equal the expected text in full, not merely contain it.
                contem |= elemento instanceof JRPrintText && texto.equals(((JRPrintText) elemento).getFullText());
            }
        }
        assertTrue(contem, tipo + " sem a linha " + texto);
        // Clearing the report data after a passing check leaves the shared viewer state empty for
        // the next test.
        ObjetosGlobais.zeraDadosRelatorio();
    }
}
