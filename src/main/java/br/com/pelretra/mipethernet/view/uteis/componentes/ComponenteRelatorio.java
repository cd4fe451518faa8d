package br.com.pelretra.mipethernet.view.uteis.componentes;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.swing.JRViewer;

/**
 * Monta os relatórios JasperReports (.jasper compilados no build a partir de
 * src/main/resources/relatorios/*.jrxml) e os exibe numa janela Swing.
 */
public class ComponenteRelatorio {

    /**
     * Preenche o relatório com os dados da lista (uma linha por registro, campos = propriedades
     * do bean). Título, filtros e nome do condomínio vão nos parâmetros TITULO, FILTROS e
     * CONDOMINIO, junto dos parâmetros recebidos.
     *
     * @param arquivoRelatorio caminho do .jasper no classpath, ex. /relatorios/RelatorioUsuarios.jasper
     * @return o visualizador do relatório, ou null se não foi possível montá-lo
     */
    public static <T> JRViewer montaRelatorio(String arquivoRelatorio, Map<String, Object> parametros, List<T> dados,
            String filtros, String nomeCondominio, String titulo) {
        try (InputStream relatorio = ComponenteRelatorio.class.getResourceAsStream(arquivoRelatorio)) {
            parametros.put("TITULO", titulo);
            parametros.put("FILTROS", filtros);
            parametros.put("CONDOMINIO", nomeCondominio);
            JasperPrint impressao = JasperFillManager.fillReport(relatorio, parametros,
                    new JRBeanCollectionDataSource(dados));
            return new JRViewer(impressao);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Abre o relatório numa janela própria, maximizada. Pode ser chamado da thread do JavaFX.
     */
    public static void mostrarRelatorio(final JRViewer relatorio, final String titulo, final String texto) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JFrame janela = new JFrame((texto != null && !texto.isEmpty()) ? titulo + " - " + texto : titulo);
                try {
                    janela.setIconImage(ImageIO.read(ComponenteRelatorio.class.getResource(
                            ComponentesFactory.ImagemIcone.IMAGEM_SOFTWARE.getCaminho())));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                janela.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                janela.getContentPane().add(relatorio);
                janela.setSize(1000, 700);
                janela.setLocationRelativeTo(null);
                janela.setExtendedState(JFrame.MAXIMIZED_BOTH);
                janela.setVisible(true);
            }
        });
    }
}
