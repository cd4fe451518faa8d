package br.com.pelretra.mipethernet.view.uteis.componentes;

import br.com.pelretra.mipethernet.ObjetosGlobais;

import java.io.File;

import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;

/**
 * Janela para escolher um arquivo ou um diretório. Devolve null quando o usuário cancela.
 */
public class ComponenteSelecionarArquivo {

    public static enum TipoExtensoes {
        TODOS_ARQUIVOS,
        TIPO_IMAGEM,
        TIPO_RESTAURACAO
    }

    private FileChooser seletorArquivo;
    private DirectoryChooser seletorDiretorio;
    private boolean isArquivo;

    /**
     * Seletor de arquivo com o título padrão do sistema.
     */
    public ComponenteSelecionarArquivo() {
        this(null, true);
    }

    /**
     * @param titulo título da janela
     * @param isArquivo true escolhe um arquivo; false escolhe um diretório
     */
    public ComponenteSelecionarArquivo(String titulo, boolean isArquivo) {
        this.isArquivo = isArquivo;
        seletorArquivo = new FileChooser();
        seletorDiretorio = new DirectoryChooser();
        if (titulo != null) {
            seletorArquivo.setTitle(titulo);
            seletorDiretorio.setTitle(titulo);
        }
    }

    /**
     * Os filtros valem apenas para a escolha de arquivo.
     */
    public void addExtensoes(TipoExtensoes tipo) {
        switch (tipo) {
            case TODOS_ARQUIVOS:
                seletorArquivo.getExtensionFilters().add(new FileChooser.ExtensionFilter("*.*", "*.*"));
                break;
            case TIPO_IMAGEM:
                seletorArquivo.getExtensionFilters().add(new FileChooser.ExtensionFilter("PNG, JPG, JPEG, BMP, GIF",
                        "*.png", "*.jpg", "*.jpeg", "*.bmp", "*.gif"));
                break;
            case TIPO_RESTAURACAO:
                seletorArquivo.getExtensionFilters().add(new FileChooser.ExtensionFilter("ZIP, BACKUP",
                        "*.zip", "*.backup"));
                break;
        }
    }

    public File abrir() {
        return abrir(isArquivo);
    }

    /**
     * @param isArquivo true abre a escolha de arquivo; false a de diretório
     * @return o arquivo ou diretório escolhido, ou null
     */
    public File abrir(boolean isArquivo) {
        if (isArquivo) {
            return seletorArquivo.showOpenDialog(ObjetosGlobais.getStage());
        } else {
            return seletorDiretorio.showDialog(ObjetosGlobais.getStage());
        }
    }
}
