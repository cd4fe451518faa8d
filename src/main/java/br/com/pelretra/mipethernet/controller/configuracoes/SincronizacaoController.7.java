package br.com.pelretra.mipethernet.controller.configuracoes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.entity.enums.BancoDeDadosEnum;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.ControleRFEntity;
import br.com.pelretra.mipethernet.entity.model.TemplateEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoArquivo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * sincAtual and qtdTotal are instance fields. Each sync method resets them at its start and
 * reports them through setMensagem as progress of the current pass.
 */
public class SincronizacaoController extends BaseController<TempoArquivoEntity> {

	private int sincAtual = 0;
	private int qtdTotal = 0;

	// Return codes: 10 = success, 11 = failure, 13 = end of records (counts as success)
	private int executaSincronismoControlesOtimizado(ConexaoEntity conexao,
			boolean sincronizarControle, boolean sincronizarControleVisitante) {
		// Returns 10 on success, 11 when a phase could not start, or the non-success code of the
		// first failing fetch.
		System.out.println("Entrou Sincronismo Controles");

		int  sincControles = 10;

		sincAtual = 0;
		qtdTotal = 0;

		if (sincronizarControle) {
			if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null
					&& ObjetosGlobais.getConexao(conexao).getInfoSistema()
							.getIdControle() != null) 
				
				        qtdTotal += (ObjetosGlobais.getConexao(conexao).getInfoSistema()
							.getIdControle().intValue()); 
			else
				qtdTotal += 0;
		}
		
		if (sincronizarControleVisitante) {
			if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null
					&& ObjetosGlobais.getConexao(conexao).getInfoSistema()
							.getIdControleVisitante() != null) 
				
				        qtdTotal += (ObjetosGlobais.getConexao(conexao).getInfoSistema()
							.getIdControleVisitante().intValue()); 
			else
				qtdTotal += 0;
		}
		
  		ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
		// This posts a provisional progress of 1 out of qtdTotal + 1 before the first fetch. The
		// next update inside the loop goes back to the real total.
		if (qtdTotal > 0) ObjetosGlobais.setMensagem("" + (sincAtual + 1), qtdTotal + 1);
		
		
		System.out.println("Sincronismo - Controles  - Total :" + qtdTotal);
		if (sincronizarControle) {
			if (ObjetosGlobais.isConectado(conexao) && sincControles == 10 && !ObjetosGlobais.isCancelarOperacao()) {
				System.out.println("Sincronismo - Controles ");
				if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null) {
					if (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle() > 0) {
						long i = 1;
						ControleRFEntity item;
						while (i <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle()) {
		 					if (sincControles == 10) {
		 						item = buscarDadosControleRFOtimizado(conexao, i, false); 
		 						sincControles = item.getRetorno();
								if (sincControles == 10 || sincControles == 13) {
									if (sincControles == 13) {
										sincControles = 10;
										// Code 13 ends the walk early and is turned into success.
										// Progress jumps to the device's control count, because
										// nothing after this id is left to fetch.
										sincAtual = ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle().intValue();
										ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
										break;
									}
									// The device may skip empty ids and return the next filled one
	       							if (i == item.getId()) { 
	       								sincAtual = sincAtual + 1;
	       								ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
	       								i++;
									} else {
	        								// The device may answer with a later filled id. The
	        								// ids from i up to just before the returned one are
	        								// counted as done, and the loop resumes after it. For
	        								// example, i = 3 and a returned id of 7 add 4 to
	        								// sincAtual, and the next request is for 8.
	        								sincAtual = sincAtual + (int) (item.getId() - i);
	        								ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
	        								i = item.getId() + 1;
									}
								} else
									return sincControles;	
							} else
 								return 11;
    						ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
						}
				
						// The last id is fetched again through the non-optimized call with the
						// flag set whenever SGA holds fewer controls than the device. Its return
						// code replaces the result of the loop.
						if (ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdControle() < ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle()) {
 							sincControles = buscarDadosControleRF(conexao, ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle(), true);
						}
    					ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
					}
				} else
					sincControles = 11;
			} else 
				sincControles = 11;
			System.out.println("Sincronismo -  Finalização Controles  - Sucesso : "
							+ (sincControles == 10));
			if (sincControles == 10) {
				// Atualiza tempo do arquivo
				
				Date dataRecurso = getData();
				// The stored file time takes the later of now and the time already saved, so it
				// never moves backwards.
				if (dataRecurso.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRF()) < 0)
					dataRecurso = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRF();
				salvarTempoArquivo(null,dataRecurso, TipoArquivo.TEMPO_CONTROLE_RF);
			}
		}
		
		if (sincronizarControleVisitante) {
			// The visitor pass runs only if the control pass left the code at 10. If the
			// connection or system info was missing there, 11 carries over and this pass is
			// skipped as well.
			if (ObjetosGlobais.isConectado(conexao) && sincControles == 10 && !ObjetosGlobais.isCancelarOperacao()) {
				System.out.println("Sincronismo - Controles Visitantes ");
				if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null) {
					ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
					if (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante() > 0) {
						long i = 1;
						ControleRFEntity item;
						while (i <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante()) {
		 					if (sincControles == 10) {
		 						item = buscarDadosControleRFVisitanteOtimizado(conexao, ObjetosGlobais.INICIO_ID_VISITANTE + i); 
		 						sincControles = item.getRetorno();
								if (sincControles == 10 || sincControles == 13) {
									if (sincControles == 13) {
										sincControles = 10;
										// Progress jumps straight to qtdTotal here, because the
										// visitor pass is the last one counted in the total.
										sincAtual = qtdTotal;
										ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
										break;
									}
	       							if (i == (item.getId().longValue() - ObjetosGlobais.INICIO_ID_VISITANTE.longValue())) { 
	       								sincAtual = sincAtual + 1;
	       								ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
	       								i++;
									} else {
	        								// Visitor ids on the device are offset by
	        								// INICIO_ID_VISITANTE, while i is the index relative
	        								// to that offset. With i = 2 and a returned id of
	        								// offset + 5, sincAtual grows by 3 and i becomes 6.
	        								sincAtual = sincAtual + (int) (item.getId() - ObjetosGlobais.INICIO_ID_VISITANTE) - (int) i;
	        								ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
	        								i = item.getId() - ObjetosGlobais.INICIO_ID_VISITANTE + 1;
									}
								} else
									return sincControles;	
							} else
 								return 11;
    						ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
						}
				
						if (ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdControleVisitante() < ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante()) {
 							sincControles = buscarDadosControleRFVisitante(conexao, ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante() + ObjetosGlobais.INICIO_ID_VISITANTE, true);
						}
    					ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
					}
				} else
					sincControles = 11;
			} else 
				sincControles = 11;

			if (sincControles == 10) {
				// Atualiza tempo do arquivo
				Date dataRecursoVisitante = getData();
				if (dataRecursoVisitante.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRFVisitante()) < 0)
					dataRecursoVisitante = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRFVisitante();
				salvarTempoArquivo(null, dataRecursoVisitante, TipoArquivo.TEMPO_CONTROLE_RF_VISITANTE);
			}
		}
		
		// After overall success, the file time of a kind that was not selected is also stamped.
		// Both control kinds end up with a time saved.
		if (sincControles == 10) {
      		// Progress is forced to the full total, whatever the skip arithmetic counted along the
      		// way.
      		sincAtual = qtdTotal;
    		ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
			if (!sincronizarControle) {
				Date dataRecurso = getData();
				if (dataRecurso.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRF()) < 0)
					dataRecurso = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRF();
				salvarTempoArquivo(null,dataRecurso, TipoArquivo.TEMPO_CONTROLE_RF);
			}

			if (!sincronizarControleVisitante) {
				Date dataRecursoVisitante = getData();
				if (dataRecursoVisitante.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRFVisitante()) < 0)
					dataRecursoVisitante = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getControleRFVisitante();
				salvarTempoArquivo(null,dataRecursoVisitante,TipoArquivo.TEMPO_CONTROLE_RF_VISITANTE);
			}
		}		
		return sincControles;
	}
	
	/**
	 * Runs in two passes. First it fetches the ids listed as active with the flag set. Then it
	 * fetches each id above SGA's last one up to the device's last one with the flag cleared.
	 */
	private int executaSincronismoTemplates(ConexaoEntity conexao, boolean sincronizarTemplate) {
		System.out.println("Entrou Sincronismo Templates");
		
		int sincTemplates = 10;
		List<Long> listaAtivos = new ArrayList<>();
		
		sincAtual = 0;
		qtdTotal = 0;
					
		if (sincronizarTemplate) {
			if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null
					&& ObjetosGlobais.getConexao(conexao).getInfoSistema()
							.getIdTemplate() != null) {
				// listaAtivos is filled only under this condition, and the same condition gates
				// the first fetch pass below. Otherwise the list stays empty.
				if (ObjetosGlobais.getConexao(conexao).getInfoSistemaAtivoSGA().getIdTemplate() > 0) {
					listaAtivos = getTemplateService()
							.buscarListaID(
									BancoDeDadosEnum.TABELA_TEMPLATES_DIGITAL,
									ObjetosGlobais.getConexao(conexao)
											.getCondominio(),
									1L,
									ObjetosGlobais
											.getConexao(conexao)
											.getInfoSistema()
											.getIdTemplate(),
											0,
											false,
											true, 
											true);
					// The total is the number of new ids plus the active ones. For example, a
					// device at 50, SGA at 40 and 12 active ids give 22.
					qtdTotal += (ObjetosGlobais.getConexao(conexao)
							.getInfoSistema().getIdTemplate().intValue()
							- ObjetosGlobais.getConexao(conexao)
							.getInfoSistemaSGA().getIdTemplate().intValue()) + listaAtivos.size();
				}
				else
					qtdTotal += (ObjetosGlobais.getConexao(conexao)
							.getInfoSistema().getIdTemplate().intValue()
							- ObjetosGlobais.getConexao(conexao)
							.getInfoSistemaSGA().getIdTemplate()
							.intValue());
			} else
				qtdTotal += 0;
		}
		
 		ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
		if (qtdTotal > 0) ObjetosGlobais.setMensagem("" + (sincAtual + 1), qtdTotal + 1);
		
		System.out.println("Sincronismo - Templates  - Total :" + qtdTotal);
		
		if (sincronizarTemplate) {
			if (ObjetosGlobais.isConectado(conexao) && sincTemplates == 10 && !ObjetosGlobais.isCancelarOperacao()) {
				System.out.println("Sincronismo - Templates ");
				if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null) {
					if (ObjetosGlobais.getConexao(conexao)
							.getInfoSistema().getIdTemplate() > 0) {
						if (ObjetosGlobais.getConexao(conexao)
								.getInfoSistemaAtivoSGA().getIdTemplate() > 0) { // Seleção de não vazios
							// Buscar dados da lista de não vazios
							for (long i : listaAtivos) {
		 						if (sincTemplates == 10) {
									// Any code other than 10 aborts and is returned as is. Here 13
									// is not mapped to success.
									sincTemplates = buscarDadosTemplate(conexao, i, true);
									if (sincTemplates != 10)
										return sincTemplates;	
								} else
									return 11;
								sincAtual = sincAtual + 1;
								ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
							}
							ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
						}

						// Buscar demais dados dos templates pendentes
						if (ObjetosGlobais.getConexao(conexao)
								.getInfoSistemaSGA().getIdTemplate() < ObjetosGlobais
								.getConexao(conexao).getInfoSistema()
								.getIdTemplate()) {
							// With SGA at 40 and the device at 50, this fetches ids 41 through 50.
							for (long i = (ObjetosGlobais.getConexao(conexao)
									.getInfoSistemaSGA().getIdTemplate() + 1); i <= ObjetosGlobais
									.getConexao(conexao).getInfoSistema()
									.getIdTemplate(); i++) {
		 						if (sincTemplates == 10) {
							 		sincTemplates = buscarDadosTemplate(conexao, i, false);
							 		if (sincTemplates != 10)
							 			return sincTemplates;	
 								} else
 									return 11;
								sincAtual = sincAtual + 1;
								ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
							}
						}
					}
				} else
					sincTemplates = 11;
			} else 
				sincTemplates = 11;

			System.out.println("Sincronismo -  Finalização Template  - Sucesso : " + (sincTemplates == 10));
		}
		
		if (sincTemplates == 10) {
      		sincAtual = qtdTotal;
    		ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
			// Atualiza tempo do arquivo
			Date dataRecurso = getData();
			if (dataRecurso.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getTemplate()) < 0)
				dataRecurso = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getTemplate();
 			salvarTempoArquivo(null,dataRecurso,TipoArquivo.TEMPO_TEMPLATE);
		}
 		return sincTemplates;
	}		
	
	/**
	 * Walks template ids from 1 to the device's last id. The device may return the next filled id,
	 * and code 13 marks the end of the records.
	 */
	private int executaSincronismoTemplatesOtimizado(ConexaoEntity conexao, boolean sincronizarTemplate) {
		System.out.println("Entrou Sincronismo Templates");
		
		int sincTemplates = 10;
		
		sincAtual = 0;
		qtdTotal = 0;
					
		if (sincronizarTemplate) {
			if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null
					&& ObjetosGlobais.getConexao(conexao).getInfoSistema()
							.getIdTemplate() != null) 
				
					qtdTotal += ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdTemplate().intValue();
			else
				qtdTotal += 0;
		}
		
 		ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
		if (qtdTotal > 0) ObjetosGlobais.setMensagem("" + (sincAtual + 1), qtdTotal + 1);
		
		System.out.println("Sincronismo - Templates  - Total :" + qtdTotal);
		
		if (sincronizarTemplate) {
			if (ObjetosGlobais.isConectado(conexao) && sincTemplates == 10 && !ObjetosGlobais.isCancelarOperacao()) {
				System.out.println("Sincronismo - Templates ");
				if (ObjetosGlobais.getConexao(conexao).getInfoSistema() != null) {
					if (ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdTemplate() > 0) {
						long i = 1;
						TemplateEntity item;
						while (i <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdTemplate()) {
		 					if (sincTemplates == 10) {
		 						item = buscarDadosTemplateOtimizado(conexao, i); 
		 						sincTemplates = item.getRetorno();
								if (sincTemplates == 10 || sincTemplates == 13) {
									if (sincTemplates == 13) {
										sincTemplates = 10;
										// End of records moves progress to the device's template
										// count and counts as success.
										sincAtual = ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdTemplate().intValue();
										ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
										break;
									}
      								if (i == item.getId()) { 
      									sincAtual = sincAtual + 1;
      									ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
      								i++;
									} else {
       									// The skip arithmetic matches the control loop. For
       									// example, i = 3 and a returned id of 7 add 4, and the
       									// next request is for 8.
       									sincAtual = sincAtual + (int) (item.getId() - i);
       									ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
       								i = item.getId() + 1;
									}
								} else
									return sincTemplates;	
							} else
 								return 11;
    						ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
						}
				
						// As with controls, the last template id is fetched again with the flag
						// set when SGA is behind the device, and its code becomes the result.
						if (ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdTemplate() < ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdTemplate()) {
 							sincTemplates = buscarDadosTemplate(conexao, ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdTemplate(), true);
						}
    					ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
					}
				} else
					sincTemplates = 11;
			} else 
				sincTemplates = 11;

			System.out.println("Sincronismo -  Finalização Template  - Sucesso : " + (sincTemplates == 10));
		}
		
		if (sincTemplates == 10) {
      		sincAtual = qtdTotal;
    		ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
    		// Atualiza tempo do arquivo
			Date dataRecurso = getData();
			if (dataRecurso.compareTo(ObjetosGlobais.getConexao(conexao).getTemposArquivo().getTemplate()) < 0)
				dataRecurso = ObjetosGlobais.getConexao(conexao).getTemposArquivo().getTemplate();
 			salvarTempoArquivo(null,dataRecurso,TipoArquivo.TEMPO_TEMPLATE);
		}
 		return sincTemplates;
	}  

}
