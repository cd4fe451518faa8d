package br.com.pelretra.mipethernet.uteis;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Util para zipar os arquivos
 *
 */
public class ZipUtil {

    // lista de arquivos que serão zipados ou descompactados
    private static List<String> arquivos;

    // caminho inicial de onde será buscado os arquivos a serem zipados
    // esta propriedade serve apenas para extrair o nome do arquivo com padrão para entrada do zip
    private static String arquivoInicial;

    /**
     * Metodo para gerar o arquivo zip de acordo com o arquivo de entrada ou passando um diretório
     *
     * @param arquivo recebe o diretorio (File)
     * @param arquivoZip
     * @return
     */
    public static int gerarArquivoZip(File arquivo, File arquivoZip) {
        // Return codes: 10 means success, 11 means an I/O error, 134 means no files were found.
        // The static arquivos and arquivoInicial fields are shared, so calls must not overlap.
        int retorno = -1;

        // Zip entry names are stored relative to this path: the directory itself, or the folder
        // holding a single file.
        arquivoInicial = arquivo.isFile() ? arquivo.getAbsoluteFile().getParent() : arquivo.getAbsolutePath();
        arquivos = new ArrayList<String>();
        gerarListaArquivos(arquivo); // gerar a lista de arquivos dentro do diretório
        if (arquivos.size() > 0) {
            System.out.println(arquivos);

            try {
                comprimirArquivosZip(arquivoZip);
                retorno = 10; // Arquivo comprimido com sucesso.
            } catch (IOException ex) {
                ex.printStackTrace();
                retorno = 11; // Erro ao gerar arquivo.ZIP.
            }
        } else {
            retorno = 134; // Nenhum arquivo encontrado para comprimir.
        }

        return retorno;
    }

    /**
     * <p>
     * Para zipar os arqivos precisa gerar primeiro uma lista com todos arquivos. Cada arquivo se for um diretório deverá abrir esse diretório e procurar todos os arquivos.
     * </p>
     *
     * @param arquivo infomação para validar e conter o arquivo
     */
    private static void gerarListaArquivos(File arquivo) {
        if (arquivo != null) {
            if (arquivo.isDirectory()) { // if for um diretório ele deverá abrir e procurar arquivo um a um
                String[] arquivosDiretorio = arquivo.list();
                // Chamar o método novamente para cada elemento dentro do diretório
                // criando assim a recursânvidade do método
                for (String arquivoDiretorio : arquivosDiretorio) {
                    gerarListaArquivos(new File(arquivo, arquivoDiretorio));
                }
            } else if (arquivo.isFile()) {
                adicionarArquivoNaLista(arquivo);
            }
        }
    }

    private static void adicionarArquivoNaLista(File arquivo) {
        // ao adicionar na lista de arquivos removerá o nome diretório totalmente, porém manterá o nome e extensão do arquivo e demais diretórios
        arquivos.add(arquivo.getAbsolutePath().substring(arquivoInicial.length() + 1, arquivo.getAbsolutePath().length()));
    }

    /**
     * <p>
     * Zipar arquivo em arquivos ZIP
     * </p>
     *
     * @param arquivoZip
     * @throws java.io.FileNotFoundException
     */
    private static void comprimirArquivosZip(File arquivoZip) throws FileNotFoundException, IOException {
        byte[] bufferLeitura = new byte[1024];
        FileOutputStream fos = new FileOutputStream(arquivoZip);
        ZipOutputStream zos = new ZipOutputStream(fos);

        for (String arquivo : arquivos) {
            // percorre a lista de todos os arquivos para adicionar na entrada do zip
            ZipEntry arquivoComprimiZip = new ZipEntry(arquivo);
            zos.putNextEntry(arquivoComprimiZip);

            // Rebuilds the disk path from the root plus the relative name, using the system
            // separator.
            FileInputStream fis = new FileInputStream(arquivoInicial + File.separator + arquivo);
            int tamanho;
            // faz a leitura do arquivo original
            while ((tamanho = fis.read(bufferLeitura)) > 0) {
                zos.write(bufferLeitura, 0, tamanho);
            }
            fis.close();
        }
        zos.closeEntry(); // fecha a entrada do zip
        zos.close();
    }

    /**
     * <p>
     * Descompacta um arquivo ZIP e retorna uma lista com os nomes dos arquivos descompactados
     * </p>
     *
     * @param arquivo
     * @return devolve uma lista com o caminho dos arquivos descompactados
     */
    public static List<String> abrirArquivoZip(File arquivo) {
        arquivos = new ArrayList<String>();

        // Extracts into a folder next to the zip, named after it without the extension. For
        // example, C:\x\pacote.zip goes to C:\x\pacote. The name must contain a '.'.
        String nomeArquivo = arquivo.getName().substring(0, arquivo.getName().lastIndexOf("."));
        // The absolute path must contain the system separator.
        String caminhoArquivo = arquivo.getAbsolutePath().substring(0, arquivo.getAbsolutePath().lastIndexOf(File.separator));
        // criar um novo diretório
        File diretorio = ArquivoUtil.criarArquivo(caminhoArquivo + File.separator + nomeArquivo);

        try {
            descomprimirArquivosZip(arquivo, diretorio);
        } catch (IOException ex) {
            ex.printStackTrace();
            // Any I/O error returns null, including a rejected ".." entry. Entries written before
            // the error stay on disk.
            return null;
        }

        return arquivos;
    }

    /**
     * <p>
     * Descomprimir arquivos ZIP
     * </p>
     *
     * @param arquivoZip           endereço do arquivo zip
     * @param enderecoDescomprimir endereço aonde será feito a descompactaçao dos arquivos
     */
    private static void descomprimirArquivosZip(File arquivoZip, File enderecoDescomprimir) throws FileNotFoundException, IOException {
        ZipInputStream zis = new ZipInputStream(new FileInputStream(arquivoZip));
        ZipEntry ze = zis.getNextEntry();
        byte[] buffer = new byte[1024];

        while (ze != null) {
            String nomeArquivo = ze.getName();
            // impedir entradas que saiam do diretório de destino
            for (String parte : nomeArquivo.split("[/\\\\]")) {
                if (parte.equals("..")) {
                    throw new IOException("Entrada inválida no arquivo ZIP: " + nomeArquivo);
                }
            }
            // Records the name as stored in the zip, relative to the target folder.
            arquivos.add(nomeArquivo);
            File novoArquivo = new File(enderecoDescomprimir + File.separator + nomeArquivo);

            System.out.println("Arquivo Descomprimido : " + novoArquivo.getAbsoluteFile());

            if (ze.isDirectory()) {
                ArquivoUtil.criarArquivo(novoArquivo);
                ze = zis.getNextEntry();
                continue;
            }
            ArquivoUtil.criarArquivo(novoArquivo.getParentFile());

            FileOutputStream fos = new FileOutputStream(novoArquivo);
            int tamanho;
            // read returns only the current entry's data and -1 at its end.
            while ((tamanho = zis.read(buffer)) > 0) {
                fos.write(buffer, 0, tamanho);
            }
            fos.close();
            // getNextEntry closes the current entry before moving to the next.
            ze = zis.getNextEntry();
        }
        zis.closeEntry();
        zis.close();
    }

}
