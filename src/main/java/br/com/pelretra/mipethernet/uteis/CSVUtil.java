/*
 * Builds semicolon-separated text for a device: first a header row taken from that device's field
 * enum list, then one line for each RecursoEntity. Each record line holds 28 values in a fixed
 * getter order. The header comes from the enum but the row order is written out by hand, so the
 * two must be kept in the same order and count by hand. Values go through StringBuilder's string
 * conversion, so a null getter result appears as the text null. Semicolons or newlines inside a
 * value are written as they are.
 */
package br.com.pelretra.mipethernet.uteis;

import br.com.pelretra.mipethernet.entity.model.RecursoEntity;
import br.com.pelretra.mipethernet.uteis.enums.CamposEnum;
import br.com.pelretra.mipethernet.uteis.enums.DispositivosEnum;

import java.util.List;

public class CSVUtil {
	
	private static final String CAMPO_DELIMITADOR = ";";
	
	public static StringBuilder criarArquivoCSV(DispositivosEnum dispositivo, List<RecursoEntity> registros) {
		
		StringBuilder sb = new StringBuilder();

        System.out.println("Converter arquivo.");
        
        for (CamposEnum campo : dispositivo.getCampos()) {
        	System.out.println("Campos:" + campo.getCampo());
        	sb.append(campo.getCampo()).append(CAMPO_DELIMITADOR);
        }
        
        //Remove o ultimo caraactere do ponto e virgula
        sb.deleteCharAt(sb.length() -1);
        
        for (RecursoEntity registro : registros) {
        	
        	// Each record begins with a newline instead of ending with one, so the text has no
        	// trailing newline. An empty list gives only the header row.
        	sb.append('\n');
        	sb.append(registro.getUuid()).append(CAMPO_DELIMITADOR);
        	sb.append(registro.getNome()).append(CAMPO_DELIMITADOR);
        	sb.append(registro.getCodigoCartao()).append(CAMPO_DELIMITADOR);
        	sb.append(registro.getTagUHF()).append(CAMPO_DELIMITADOR);
        	sb.append(registro.getSenha()).append(CAMPO_DELIMITADOR);
        	sb.append(registro.getCodigoControle()).append(CAMPO_DELIMITADOR);
        	sb.append(registro.getTimestamp()).append(CAMPO_DELIMITADOR);
        	sb.append(registro.getEmail()).append(CAMPO_DELIMITADOR);
        	sb.append(registro.getUnidade()).append(CAMPO_DELIMITADOR);
        	sb.append(registro.getRg()).append(CAMPO_DELIMITADOR);
        	sb.append(registro.getCpf()).append(CAMPO_DELIMITADOR);
        	sb.append(registro.getCelular()).append(CAMPO_DELIMITADOR);
        	sb.append(registro.getMatricula()).append(CAMPO_DELIMITADOR);
        	sb.append(registro.getEstado()).append(CAMPO_DELIMITADOR);
        	sb.append(registro.getDiaInicio()).append(CAMPO_DELIMITADOR);
        	sb.append(registro.getDiaFim()).append(CAMPO_DELIMITADOR);
        	sb.append(registro.getObservacao()).append(CAMPO_DELIMITADOR);
        	sb.append(registro.getTipoUsuario()).append(CAMPO_DELIMITADOR);
        	sb.append(registro.getGrupoAcesso()).append(CAMPO_DELIMITADOR);
        	sb.append(registro.getDepartamento()).append(CAMPO_DELIMITADOR);
        	sb.append(registro.getNumDigital()).append(CAMPO_DELIMITADOR);
        	sb.append(registro.getBiometria()).append(CAMPO_DELIMITADOR);
        	sb.append(registro.getFoto()).append(CAMPO_DELIMITADOR);
        	sb.append(registro.getModeloDigital()).append(CAMPO_DELIMITADOR);
        	sb.append(registro.getOrigem()).append(CAMPO_DELIMITADOR);
        	sb.append(registro.getTamanhoCartao()).append(CAMPO_DELIMITADOR);
        	sb.append(registro.getTamanhoTagUHF()).append(CAMPO_DELIMITADOR);
        	// The last value has no delimiter after it. This matches the header once its trailing
        	// semicolon has been removed.
        	sb.append(registro.getIdMip());
        }
        
        return sb;
	}
}
