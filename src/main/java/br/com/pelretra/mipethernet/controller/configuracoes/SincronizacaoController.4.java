package br.com.pelretra.mipethernet.controller.configuracoes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.entity.enums.BancoDeDadosEnum;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoArquivo;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Each executa method returns an int code. 10 is the only value that lets the next step run; any
 * other value stops the sequence and is passed back unchanged, and 11 is what these methods return
 * themselves when the connection drops, the operation is cancelled or needed data is absent.
 */
public class SincronizacaoController extends BaseController<TempoArquivoEntity> {

	private ModalDialog modalSincronizacao;
	private int sincAtual = 0;
	private int qtdTotal = 0;

	/**
	 * Steps run in a fixed order: condominium, configuration, network, holidays, then date/time,
	 * which runs whatever the flags are. qtdTotal counts progress units per step, e.g. all four
	 * flags give 1 + 1 + 15 + 10 + 20 = 47.
	 */
	private int executaSincronizacaoConfiguracao(ConexaoEntity conexao, boolean sincCondominio, boolean sincConfig, boolean sincConfiguracaoFeriado, boolean sincConfiguracaoRede) {
		System.out.println("Entrou Sincronismo Configuracoes");
    	int sincConfiguracao = 10;
    	// Starts at 1 for the date/time step, which is never skipped.
    	qtdTotal=1;
    	sincAtual=0;
    	if (sincCondominio){
    		qtdTotal++;
    	}    
    	if (sincConfig){
    		qtdTotal+=15;
    	}
    	if (sincConfiguracaoRede){
    		qtdTotal+=10;
    	}    	
    	if (sincConfiguracaoFeriado){
    		qtdTotal+=20;
    	}
    	
    	ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
        
    	if (sincCondominio){    	
    		// Verifica se o modal ainda esta sendo preenchido
	 		if (!ObjetosGlobais.isConectado(conexao)||sincConfiguracao!=10||modalSincronizacao.getStatus() != ModalDialog.StatusSincronizacao.EXECUTANDO||ObjetosGlobais.isCancelarOperacao()){
	 			return 11;
	 		}
	
	 		System.out.println("Sincronismo - Configuracao - Dados condiminio");
	 		sincConfiguracao =  buscarDadosCondominio(conexao, false);
	 		if (sincConfiguracao!=10){
	 			return sincConfiguracao;
	 		} 
	 		sincAtual ++;
	 		ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
    	}
 		// The configuration entity takes its condominium from this connection, so a missing
 		// connection ends the run with 11 here, before any configuration request.
 		if (ObjetosGlobais.getConexao(conexao) == null){
 			return 11;
 		}
 		
 		ConfiguracaoEntity configuracao = new ConfiguracaoEntity();
	    configuracao.setCondominio(ObjetosGlobais.getConexao(conexao).getCondominio());
	    configuracao.setId(1L);
	    configuracao.setDataRegistro(getData());
	    configuracao.setStatus(StatusSistema.ATIVO);
     	
	 	if (sincConfig){
     	
	 	    sincConfiguracao = buscarDadosConfiguracao(conexao, configuracao, false);
	 	    if (sincConfiguracao!=10){
	 	    	return sincConfiguracao;
	 	    }
	 	}
		ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
		if (sincConfiguracaoRede){
	 		if (!ObjetosGlobais.isConectado(conexao)||sincConfiguracao!=10||ObjetosGlobais.isCancelarOperacao()){
	 			return 11;
	 		}
	 		System.out.println("Sincronismo - Configuracao Rede IPv4 - Inicio");
			sincConfiguracao = buscarDadosConfiguracaoRede(conexao, configuracao, false);
			if (sincConfiguracao!=10){
				return sincConfiguracao;
			}	
		}
		ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
    	
		if (sincConfiguracaoFeriado){
	 		if (!ObjetosGlobais.isConectado(conexao)||sincConfiguracao!=10||ObjetosGlobais.isCancelarOperacao()){
	 			return 11;
	 		}
	 		System.out.println("Sincronismo - Configuracao Feriado - Inicio");
	 		// Holiday IDs 0 to 19, one request and one progress unit each, matching the 20 units
	 		// added to qtdTotal.
	 		for (long r = 0; r<20; r++){	
	 			if (sincConfiguracao == 10){
	 				
	 				sincConfiguracao = buscarDadosFeriado(conexao, r);
	 				if (sincConfiguracao!=10){
	 					System.out.println("Sincronismo - Configuracao Feriado - Falha ID:" + r  + "Falha:" + sincConfiguracao);
	 					return sincConfiguracao;
	 				}
	 				sincAtual ++;
	 				ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
	 			}else{
	 				System.out.println("Sincronismo - Configuracao Feriado - Falha ID:" + r);
	 				return 11;
	 			}         
	 		}
		}
 		// Last point where a cancel or a lost connection prevents the date/time write.
 		if (!ObjetosGlobais.isConectado(conexao)||ObjetosGlobais.isCancelarOperacao()){
 			return 11;
 		}
 		
 		System.out.println("Sincronismo - Hora - Inicio");

 		configuracao.setConfigDataHora(getData());
	 	// Communication state 4 is set only for the duration of the date/time call.
	 	ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(4);
        configuracao = (ConfiguracaoEntity)MIPEthernet.configurarDataHora(configuracao, ObjetosGlobais.getConexao());
        configuracao.setRetorno(10);
        
        if (ObjetosGlobais.getConexao().getComunicacaoEstado().equals(4)) {
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(3);
        }      
        
        if (configuracao.getRetorno() == 10 && sincConfiguracao == 10) {
			System.out.println("Sincronismo - Hora - Retorno SUCESSO");
			sincAtual ++;
			ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
	 		System.out.println(" Retorno Sincronismo Configuracao: " + sincConfiguracao);
	 		if (sincConfiguracao == 10){
	 			// Timestamps for all five files are saved together and only after every selected
	 			// step returned 10, so a run that stops early saves none of them.
	 			salvarTempoArquivo(null, TipoArquivo.TEMPO_CONDOMINIO, TipoArquivo.TEMPO_CONFIG, TipoArquivo.TEMPO_FERIADO, TipoArquivo.TEMPO_REDE, TipoArquivo.TEMPO_STATUSSM);
	 			// Forces the progress display to full, whatever sincAtual reached.
	 			ObjetosGlobais.setMensagem("" + qtdTotal, qtdTotal);
	 			
	 		}
	 		return sincConfiguracao;
	 	}else{
	 		return configuracao.getRetorno();
	 	}       
    }

	/**
	 * Devices are numbered 1 to getIdDispositivo. After the first code other than 10 the loop
	 * keeps counting but sends no more requests, and the device timestamp is saved only when every
	 * device returned 10.
	 */
	private int executaSincronismoDispositivos(ConexaoEntity conexao){
		System.out.println("Entrou Sincronismo Dispositivos");
    	
    	int sincDispositivos = 10;	
	 	if (ObjetosGlobais.isConectado(conexao)&&sincDispositivos==10&&!ObjetosGlobais.isCancelarOperacao()){
	 		System.out.println("Sincronismo - Dispositivos ");
	 		if (ObjetosGlobais.getConexao(conexao).getInfoSistema()!=null){
	 			ObjetosGlobais.setMensagem("0", ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdDispositivo().intValue());
	 			if (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdDispositivo() > 0){
	 				// Progress is shown as "1" only when at least one device exists.
	 				ObjetosGlobais.setMensagem("1", ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdDispositivo().intValue());
	 				for (long d = 1; d <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdDispositivo(); d++){
	 		     		if (sincDispositivos == 10){
	 		     			sincDispositivos = buscarDadosDispositivo(conexao, d);
	 				 	}
	 		        }
	 			}
	 			if (sincDispositivos == 10){
	 				ObjetosGlobais.setMensagem("" + qtdTotal, qtdTotal);
	 				salvarTempoArquivo(null, TipoArquivo.TEMPO_DISPOSITIVO);
	 			}
	 			return sincDispositivos; 
	 		}else{
	 			return 11;
	 		}
	 		 
	 	}else{
	 	    return 11;
	    }
    }

   
	/**
	 * Each user type is read in two passes: first the IDs in the local active list (flag true),
	 * then every ID above the last one recorded in getInfoSistemaSGA up to the device's highest
	 * (flag false). The total is new IDs plus list size, e.g. device 50, recorded 40, 5 active
	 * gives 10 + 5 = 15.
	 */
	private int executaSincronismoUsuarios(ConexaoEntity conexao, boolean sincronizarUsuario, boolean sincronizarUsuarioVisitante){
		System.out.println("Entrou Sincronismo Usuarios");
    	
    	int sincUsuarios = 10;
    	sincAtual= 0;
    	qtdTotal = 0;
    	List<Long> listaUsuariosAtivos = new ArrayList<Long>();
    	List<Long> listaVisitantesAtivos = new ArrayList<Long>();
    	if (sincronizarUsuario){
    		if (ObjetosGlobais.getConexao(conexao).getInfoSistema()!=null&&ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()!=null){
    			if (ObjetosGlobais.getConexao(conexao).getInfoSistemaAtivoSGA().getIdUsuario() > 0 ){
    				listaUsuariosAtivos = getUsuarioService().buscarListaID(BancoDeDadosEnum.TABELA_USUARIOS, ObjetosGlobais.getConexao(conexao).getCondominio(), 1L, ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario(), 0, false, true, true);
    				qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario().intValue() -
    		    			   	 ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdUsuario().intValue() +
    		    			   	 listaUsuariosAtivos.size();
					
    			}else{
    				qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario().intValue() -
    						    ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdUsuario().intValue();	
    			}
   		
    		}else{
    			qtdTotal += 0;
    		}    		
    	}
    	if (sincronizarUsuarioVisitante){
	    	if (ObjetosGlobais.getConexao(conexao).getInfoSistema()!=null&&ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante()!=null){
	    		if (ObjetosGlobais.getConexao(conexao).getInfoSistemaAtivoSGA().getIdUsuarioVisitante() > 0 ){
	    			// The visitor list is queried in the range offset by INICIO_ID_VISITANTE.
	    			listaVisitantesAtivos = getUsuarioService().buscarListaID(BancoDeDadosEnum.TABELA_USUARIOS, ObjetosGlobais.getConexao(conexao).getCondominio(), ObjetosGlobais.INICIO_ID_VISITANTE, ObjetosGlobais.INICIO_ID_VISITANTE+ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante(), 0, false, true, true);
	    			qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante().intValue() -
	    		    			   	 ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdUsuarioVisitante().intValue() +
	    				   	 listaVisitantesAtivos.size();
					
	    		}else{
	    			qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante().intValue() -
	    					    ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdUsuarioVisitante().intValue();	
	    		}
   		
	    	}else{
	    		qtdTotal += 0;
	    	}
    	}
    	ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
    	if (qtdTotal>0){
    		// With work pending this shows one extra unit on both sides, e.g. 15 becomes 1 of 16.
    		ObjetosGlobais.setMensagem("" + (sincAtual+1), qtdTotal+1);
    	}
    	System.out.println("Sincronismo - Usuarios  - Total :" + qtdTotal);
    	if (sincronizarUsuario){
		 	if (ObjetosGlobais.isConectado(conexao)&&sincUsuarios==10&&!ObjetosGlobais.isCancelarOperacao()){
		 		System.out.println("Sincronismo - Usuarios ");
		 		
		 		if (ObjetosGlobais.getConexao(conexao).getInfoSistema()!=null){
		 			if (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario() > 0 ){
		 				if (ObjetosGlobais.getConexao(conexao).getInfoSistemaAtivoSGA().getIdUsuario() > 0 ){
		 					for (long u : listaUsuariosAtivos){
		 						if (sincUsuarios == 10){
		 			     			sincUsuarios = buscarDadosUsuario(conexao, u, true);
		 			     			if (sincUsuarios!=10){
		 			     				return sincUsuarios;
		 			     			}
		 			     			sincAtual ++;
		 			     			ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
		 					 	}else{
		 					 		return 11;
		 					    }  
		 					}
		 					ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
		 				}
	
		 				if (ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdUsuario() < ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario() ){
			 				for (long u = ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdUsuario() + 1; u <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario(); u++){
								if (sincUsuarios == 10){
					     			sincUsuarios = buscarDadosUsuario(conexao, u, false);
					     			if (sincUsuarios!=10){
					     				return sincUsuarios;
					     			}
					     			sincAtual ++;
					     			ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
							 	}else{
							 		return 11;
							    }  
			 				}
		 				}
		
		 			}
		 		}else{
		 			sincUsuarios = 11;
		 		}
		 	}else{
		 		sincUsuarios =  11;
		 	}
		 	System.out.println("Sincronismo -  Finalização Usuarios - Sucesso : " + (sincUsuarios==10));
		 	if (sincUsuarios == 10){
		 		Date dataUsuario = getData();
		 		// A saved timestamp never moves backwards: if the clock is earlier than the stored
		 		// time, the stored time is kept.
		 		if (dataUsuario.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuario())<0){
		 			dataUsuario = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuario(); 
		 		}
		 		salvarTempoArquivo(null, dataUsuario,  TipoArquivo.TEMPO_USUARIO);
		 	}
    	}

		if (sincronizarUsuarioVisitante){
		 	// Visitors are read only if the user pass left the code at 10 or was not requested.
		 	if (ObjetosGlobais.isConectado(conexao)&&sincUsuarios==10&&!ObjetosGlobais.isCancelarOperacao()){
		 		System.out.println("Sincronismo - Usuarios Visitantes ");
		 		if (ObjetosGlobais.getConexao(conexao).getInfoSistema()!=null){
		 			ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
		 			if (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante() > 0 ){
		 				if (ObjetosGlobais.getConexao(conexao).getInfoSistemaAtivoSGA().getIdUsuarioVisitante() > 0 ){
	
		 					for (long u : listaVisitantesAtivos){
		 						if (sincUsuarios == 10){
		 			     			sincUsuarios = buscarDadosUsuarioVisitante(conexao, u, true);
		 			     			if (sincUsuarios!=10){
		 			     				return sincUsuarios;
		 			     			}
		 			     			sincAtual ++;
		 			     			ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
		 					 	}else{
		 					 		return 11;
		 					    }  
		 					}
		 					ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
		 				}

		 				if (ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdUsuarioVisitante() < ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante() ){
			 				for (long u = ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdUsuarioVisitante() + 1; u <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante(); u++){
								if (sincUsuarios == 10){
					     			// The loop counts in relative numbers starting after the last
					     			// recorded visitor; INICIO_ID_VISITANTE is added to get the ID
					     			// sent to the device.
					     			sincUsuarios = buscarDadosUsuarioVisitante(conexao, ObjetosGlobais.INICIO_ID_VISITANTE+u, false);
					     			if (sincUsuarios!=10){
					     				return sincUsuarios;
					     			}
					     			sincAtual ++;
					     			ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
							 	}else{
							 		return 11;
							    }  
			 				}
		 				}
		
		 			}
		 		}else{
		 			sincUsuarios = 11;
		 		}
		 	}else{
		 		sincUsuarios = 11;
		 	}
		 	if (sincUsuarios == 10){
		 		Date dataVisitante= getData();
		 		if (dataVisitante.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuarioVisitante())<0){
		 			dataVisitante = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuarioVisitante(); 
		 		}
		 		salvarTempoArquivo(null, dataVisitante,  TipoArquivo.TEMPO_USUARIO_VISITANTE);
		 	}
 		}
    	// On success, timestamps for types that were not requested are saved too, with the same
    	// never-earlier rule, so both user files always end the run with a timestamp.
    	if (sincUsuarios == 10){
    		// Forces the progress display to full, whatever sincAtual reached.
    		sincAtual = qtdTotal;
    		ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
    		if (!sincronizarUsuario){
    			Date dataUsuario = getData();
    	 		if (dataUsuario.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuario())<0){
    	 			dataUsuario = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuario(); 
    	 		}
    	 		salvarTempoArquivo(null, dataUsuario,  TipoArquivo.TEMPO_USUARIO);
    		}
    		if (!sincronizarUsuarioVisitante){
    			Date dataVisitante = getData();
		 		if (dataVisitante.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuarioVisitante())<0){
		 			dataVisitante = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getUsuarioVisitante(); 
		 		}
		 		salvarTempoArquivo(null, dataVisitante,  TipoArquivo.TEMPO_USUARIO_VISITANTE);
    		}
    	}
		return sincUsuarios;
		
    }


}
