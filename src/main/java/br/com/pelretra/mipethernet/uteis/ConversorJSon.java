/*
 * Writes entities to JSON files and reads them back with Gson, using the table enum to choose the
 * Java type. Both public methods first get a Type from pegarTipoArquivo. Configuration,
 * software-configuration and condominium tables map to one entity object, the other listed tables
 * map to an ArrayList of entities, and any table without a case gives null. converterParaJSON
 * returns 10 on success, 11 on an I/O or Gson write failure and -1 for an unmapped table.
 * converterParaObjeto returns the parsed object, null on an I/O failure, or the Integer -1 for an
 * unmapped table, so callers must check what kind of result they got.
 */
package br.com.pelretra.mipethernet.uteis;

import br.com.pelretra.mipethernet.entity.enums.BancoDeDadosEnum;
import br.com.pelretra.mipethernet.entity.model.CameraEntity;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
import br.com.pelretra.mipethernet.entity.model.ControleRFEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoGrupoEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoUsuarioEntity;
import br.com.pelretra.mipethernet.entity.model.EventoEntity;
import br.com.pelretra.mipethernet.entity.model.FaceEntity;
import br.com.pelretra.mipethernet.entity.model.FeriadoEntity;
import br.com.pelretra.mipethernet.entity.model.FotoEntity;
import br.com.pelretra.mipethernet.entity.model.GrupoEntity;
import br.com.pelretra.mipethernet.entity.model.SoftwareConfiguracaoEntity;
import br.com.pelretra.mipethernet.entity.model.TemplateEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class ConversorJSon {

	/**
	 * Converter uma Entidade para um arquivo Json
	 * 
	 * @param objetoSerializado - Objeto a ser convertido em arquivo JSON
	 * @param tabela - Tabela do objeto convertido
	 * @param caminho - Caminho a ser salvo o arquivo
	 * @return Inteiro - C&oacute;digo do resultado da convers&atilde;o
	 */
	@SuppressWarnings("resource")
	public int converterParaJSON(Object objetoSerializado, BancoDeDadosEnum tabela, String caminho) {
		
        try {
        	
        	Type tipoArquivo = pegarTipoArquivo(tabela);

            if (tipoArquivo == null) {
                return -1;
            }
            
            // FileWriter empties any existing file at caminho. It is opened only after the type
            // check, so an unmapped table leaves the file untouched.
            FileWriter fileWriter = new FileWriter(caminho);
            JsonWriter writer = new JsonWriter(fileWriter);
            Gson gson = new GsonBuilder().create();
            try {
                gson.toJson(objetoSerializado, tipoArquivo, writer);
            } finally {
                // Closing the JsonWriter also closes fileWriter, and the finally makes this happen
                // even when toJson throws. The later close calls run on streams that are already
                // closed.
                writer.close();
            }

            writer.close();
            fileWriter.close();
            
            writer = null;
            gson = null;
            fileWriter = null;
            tipoArquivo = null;
            
            // Clearing the locals and calling System.gc() only asks the JVM for a collection. The
            // returned code does not depend on it.
            System.gc();

            return 10;
        } catch (IOException | JsonIOException ex) {
            ex.printStackTrace();
            return 11;
        }
    }

	/**
	 * Converter um arquivo JSON em uma Entidade
	 * 
	 * @param tabela - Tabela da entidade
	 * @param caminho - Caminho do arquivo a ser lido
	 * @return Objeto - objeto recebido do JSON
	 */
    @SuppressWarnings("resource")
	public Object converterParaObjeto(BancoDeDadosEnum tabela, String caminho) {
    	
        try {
        	
        	Type tipoArquivo = pegarTipoArquivo(tabela);

            if (tipoArquivo == null) {
                // The int -1 is autoboxed to an Integer and returned as the Object result. This is
                // different from the null returned on an I/O failure.
                return -1;
            }
        	
            Gson gson = new Gson();
            
            // A missing file makes FileReader throw FileNotFoundException, which is an
            // IOException, so the method returns null.
            BufferedReader leitor = new BufferedReader(new FileReader(caminho));
            JsonReader reader = new JsonReader(leitor);
        	
            Object retorno;
            try {
                // For an empty file fromJson returns null. Malformed content throws the unchecked
                // JsonSyntaxException, which the IOException catch below does not handle, so it
                // reaches the caller.
                retorno = gson.fromJson(reader, tipoArquivo);
            } finally {
                reader.close();
            }
            
            leitor.close();
            reader.close();
            
            leitor = null;
            reader = null;
            gson = null;
            tipoArquivo = null;
            
            System.gc();
            
            return retorno;
        } catch (IOException ex) {
        	ex.printStackTrace();
        	return null;
        }
    }

    /**
     * Pega o tipo do arquivo conforme a tabela a ser usada
     * 
     * @param tabela - Tabela a ser usada
     * @return Tipo definido pelo Sistema
     */
    private Type pegarTipoArquivo(BancoDeDadosEnum tabela) {
    	
        // Starts as null, so any table that falls through to default is returned as null, and both
        // callers report that as -1.
        Type tipoArquivo = null;

        // A null tabela makes this switch throw NullPointerException, and neither caller catches
        // it.
        switch (tabela) {
            case TABELA_CONDOMINIOS:
            	tipoArquivo = new TypeToken<CondominioEntity>() {}.getType();
                break;
            case TABELA_CONFIGURACOES:
            // All these configuration tables share ConfiguracaoEntity, so each of their files
            // holds a single object rather than a list.
            case TABELA_CONFIGURACOES_PORTEIRO_ALERTA:
            case TABELA_CONFIGURACOES_LABELS:
            case TABELA_CONFIGURACOES_SENSOR_PORTA_ABERTA:
            case TABELA_CONFIGURACOES_TECLAS_MIP:
            case TABELA_CONFIGURACOES_TEMPO_FECHADURA:
            case TABELA_CONFIGURACOES_REDE_IPV4:
            case TABELA_CONFIGURACOES_REDE_MIP_CLIENTE:
            case TABELA_CONFIGURACOES_PANICO:
            	tipoArquivo = new TypeToken<ConfiguracaoEntity>() {}.getType();
                break;
            case TABELA_FERIADOS:
            	// List types are built with an anonymous TypeToken subclass so the element type
            	// survives erasure. With a raw ArrayList, Gson would read each element as a map.
            	tipoArquivo = new TypeToken<ArrayList<FeriadoEntity>>() {}.getType();
                break;
            case TABELA_CONFIGURACOES_SOFTWARE:
            // Both software tables share SoftwareConfiguracaoEntity and hold a single object.
            case TABELA_CONFIGURACOES_SOFTWARE_TECLAS:
            	tipoArquivo = new TypeToken<SoftwareConfiguracaoEntity>() {}.getType();
                break;
            case TABELA_FOTOS:
            	tipoArquivo = new TypeToken<ArrayList<FotoEntity>>() {}.getType();
                break;
            case TABELA_DISPOSITIVOS:
            	tipoArquivo = new TypeToken<ArrayList<DispositivoEntity>>() {}.getType();
                break;
            case TABELA_USUARIOS:
            	tipoArquivo = new TypeToken<ArrayList<UsuarioEntity>>() {}.getType();
                break;
            case TABELA_DISPOSITIVOS_USUARIOS:
            	tipoArquivo = new TypeToken<ArrayList<DispositivoUsuarioEntity>>() {}.getType();
            	break;
            case TABELA_CHAVEIROS_TAG:
            	tipoArquivo = new TypeToken<ArrayList<ChaveiroTAGEntity>>() {}.getType();
            	break;
            case TABELA_CONTROLES_RF:
            	tipoArquivo = new TypeToken<ArrayList<ControleRFEntity>>() {}.getType();
            	break;
            case TABELA_TEMPLATES_DIGITAL:
            	tipoArquivo = new TypeToken<ArrayList<TemplateEntity>>() {}.getType();
            	break;
            case TABELA_FACES:
            	tipoArquivo = new TypeToken<ArrayList<FaceEntity>>() {}.getType();
            	break;
            case TABELA_GRUPOS:
            	tipoArquivo = new TypeToken<ArrayList<GrupoEntity>>() {}.getType();
            	break;
            case TABELA_EVENTOS:
            	tipoArquivo = new TypeToken<ArrayList<EventoEntity>>() {}.getType();
            	break;
            case TABELA_TEMPOS_ARQUIVOS:
            	tipoArquivo = new TypeToken<ArrayList<TempoArquivoEntity>>() {}.getType();
            	break;
            case TABELA_DISPOSITIVOS_GRUPOS:
            	tipoArquivo = new TypeToken<ArrayList<DispositivoGrupoEntity>>() {}.getType();
            	break;
            case TABELA_CAMERAS:
            	tipoArquivo = new TypeToken<ArrayList<CameraEntity>>() {}.getType();
            	break;
            default:
            	break;
        }

        return tipoArquivo;
    }
}
