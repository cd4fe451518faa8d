package br.com.pelretra.mipethernet.uteis;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class ArquivoUtil {
	
	/**
	 * The path is always created as a directory, parents included. The mkdirs result is not
	 * checked, so the returned File may still not exist.
	 */
	public static File criarArquivo(String caminho) {
		File diretorio = new File(caminho);
		
		if (!diretorio.exists()) {
			diretorio.mkdirs();
		}
		
		return diretorio;
	}
	
	public static File criarArquivo(File arquivo) {
		
		if (!arquivo.exists()) {
			arquivo.mkdirs();
		}
		
		return arquivo;
	}
	
	/**
	 * Children are deleted before their directory, because File.delete fails on a non-empty
	 * directory. Null and nonexistent paths do nothing, and failed deletes are ignored.
	 */
	public static void apagarArquivo(File arquivo) {
		
		if (arquivo == null) {
			return;
		}
		
		if (arquivo.isDirectory()) {
			
			File[] arquivosDiretorio = arquivo.listFiles();
			
			if (arquivosDiretorio != null) {
				
				for (File file : arquivosDiretorio) {
					apagarArquivo(file);
				}
			}
			
			arquivo.delete();
		} else if (arquivo.isFile()) {
			arquivo.delete();
		}
	}
	
	public static List<String> pegarConteudoArquivo(File arquivo) {
		
		List<String> conteudo = new ArrayList<String>();
		
		// A missing file returns an empty list. On a read error, the trace is printed and the
		// lines read so far are returned. Text is decoded with the platform default charset.
		if (arquivo.exists()) {
			
			System.out.println("Tem o arquivo.");
			
			try (FileInputStream fis = new FileInputStream(arquivo);
	            BufferedReader leitor = new BufferedReader(new InputStreamReader(fis))) {
	            
	            String line = null;
	            while ((line = leitor.readLine()) != null) {
	            	conteudo.add(line);
	            }
	            
	            leitor.close();
	            fis.close();
	        } catch(FileNotFoundException ex) {
	            ex.printStackTrace();
	        } catch(IOException ex) {
	            ex.printStackTrace();
	        }
		}
		
		return conteudo;
	}
	
	public static String pegarExtensaoArquivo(File arquivo) {
		return pegarExtensaoArquivo(arquivo.getName());
	}
	
	public static String pegarExtensaoArquivo(String arquivo) {
		String resultado = "";
		
		if (arquivo.contains(".")) {
			// The extension is the text after the last dot, so "a.tar.gz" gives "gz". With no dot,
			// the result is "".
			resultado = arquivo.substring(arquivo.lastIndexOf(".") + 1);
		}
		
		return resultado;
	}
	
	/**
	 * Verifica se o diretório informado pode ser lido
	 * 
	 * @param diretorio - Diretório a ser verificado
	 * @return True se o diretório pode ser lido, false se não pode
	 */
	public static boolean isDiretorioValido(String diretorio) {
		
		File diretorioArquivo = new File(diretorio);
		return diretorioArquivo.canRead();
	}
	
	/**
	 * Cria um diretório
	 * 
	 * @param caminho - Caminho a ser criado o diretório
	 * @return True se o diretório foi criado com sucesso
	 */
	public static boolean criarDiretorio(String caminho) {
		return new File(caminho).mkdirs();
	}
	
	/**
	 * Recebe o texto e faz a escrita do arquivo
	 * 
	 * @param path - Diret&oacute;rio onde o arquivo ser&aacute; salvo
	 * @param dados - Dados a serem escritos no arquivo
	 * @param nomeArquivo - Nome do arquivo a ser escrito
	 * @return Inteiro - Com o c&oacute;digo do resultado
	 */
	public static int criarArquivo(String path, StringBuilder dados, String nomeArquivo) {
		
		// Result codes: 10 means written, 11 means write failure, and -1 means null data. The
		// directory is created before the null check.
		int resultado = 10;
		
		criarArquivo(path);
		File arquivoDestino = new File(path + File.separator + nomeArquivo);
		
		try {
			
			if (dados == null) {
				return -1;
			}
			
			// false opens the file in overwrite mode, replacing any existing content.
			try (BufferedWriter escritor = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(arquivoDestino, false)))) {
				escritor.write(dados.toString());
				
				escritor.flush();
				escritor.close();
			}
		 } catch (IOException ex) {
			 ex.printStackTrace();
			 return 11;
		 } catch (Exception e) {
			 e.printStackTrace();
			 return 11;
		} 
		
		System.gc();
		
		return resultado;
	}
	
}
