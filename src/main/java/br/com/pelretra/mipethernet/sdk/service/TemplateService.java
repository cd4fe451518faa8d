package br.com.pelretra.mipethernet.sdk.service;

import br.com.pelretra.mipethernet.sdk.comunicacao.ComunicacaoEstado;
import br.com.pelretra.mipethernet.sdk.comunicacao.TransmissaoSocket;
import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.Comando;
import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.ProtocoloConstantes;
import br.com.pelretra.mipethernet.sdk.model.Conexao;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.Template;
import br.com.pelretra.mipethernet.sdk.validacao.Validacao;

/*
 * Classe TemplateService, contem operacoes possiveis com os Templates
 */
public class TemplateService extends BaseService<Template> {
    
    /**
     * Start of the current wait window in milliseconds. It is shared by every call on this
     * instance, so the entry points and the send loop reset it before waiting.
     */
    private long inicio;
    
    /*
     * Metodo que cria ou edita um Template
     * 
     * @param Template Template a ser criado / editado
     * @param flag Tipo da operacao
     * @return Template Template do equipamento
     */
    public Template comandoManutenirTemplate(Template template, int flag, Conexao conexao) {
        
        // Flags rejected by validaFlagCRUD return error code 24 without sending anything.
        if (validaFlagCRUD(flag)) {
            inicio = System.currentTimeMillis();
            return manutenirTemplate(template, flag, conexao, false);
        } else {
            return comandoManutenirErro(template, 24);
        }
    }
    
    /*
     * Metodo que le o Template do equipamento
     * 
     * @param Dispotivo Dispositivo a ser lido
     * @param flag Tipo de operacao
     * @return Template Template do equipamento
     */
    public Template comandoLerTemplate(Dispositivo dispositivo, int flag, Conexao conexao) {
        
        Template template = new Template();
        
        // Only flags 31 and 32 reach the device. Any other flag returns code 24.
        if (validaFlagLerTemplate(flag)) {
            inicio = System.currentTimeMillis();
            return lerTemplate(template, dispositivo, flag, conexao, false);
        } else {
            return comandoManutenirErro(template, 24);
        }
        
    }
    
    /*
     * Metodo que cria ou edita um Template e analisa o retorno
     * 
     * @param Template Template a ser criado / editado
     * @param flag Tipo de operacao
     * @param reenvio Informa se esta transmitindo uma segunda vez
     * @return Template Template do equipamento
     */
    private Template manutenirTemplate(Template template, int flag, Conexao conexao, boolean reenvio) {
        
        //Verifica se o ID do template foi preenchido na insercao
        if (flag == 6 && template.getId() == null) {
            //Preenche o ID do template com o valor interno do sistema
            template.setId(conexao.getInfoSistema().getIdTemplate() + 1L);
        }
        
        // With flag 6 and no ID, the ID was just set to the system's idTemplate plus one (41 gives
        // 42). A missing ID on any other flag, or an ID below 1, returns code 3 unsent.
        if (template.getId() != null && template.getId() >= 1) {
            int timeout = ProtocoloConstantes.TIMEOUT_CONEXAO;
            // Flag 7 waits 365000 ms (just over six minutes). Every other flag waits 35000 ms.
            if (flag == 7) {
                timeout = ProtocoloConstantes.TIMEOUT_COMANDO_EXCLUSAO;
            }
            
            //Verifica se os dados do template estao corretos
            if (verificaTemplate(template, flag)) {
                
                //Tenta efetuar a transmissao do comando
                boolean comandoEnviado = TransmissaoSocket.transmitir(Comando.comandoMIPEthernet(template, ProtocoloConstantes.MTE, conexao.getUsuarioLogado(), flag), conexao);
                
                //Verifica se a tentativa ocorreu com sucesso
                if (comandoEnviado) {
                    conexao.setDadosEnviados(template);
                    // The timer starts on the first send only, so resends share one timeout window.
                    if (!reenvio) {
                        inicio = System.currentTimeMillis();
                    }
                    while ((System.currentTimeMillis() - inicio) < timeout) {
                        //Verifica se a conexao recebeu a resposta da transmissao
                        if (conexao.getDadosRecebidos() != null
                                && conexao.getDadosRecebidos() instanceof Template
                                && conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO) {
                            
                            // A cancellation seen together with a reply wins: the reply is dropped
                            // and code 133 is returned.
                            if (conexao.isComandoCancelado()) {
                                finalizaRequisicao(conexao);
                                return comandoManutenirErro(template, 133);
                            }
                            
                            //Verifica se ocorreu algum erro no equipamento
                            if (conexao.getDadosRecebidos().getRetorno() == 2) {
                                // Reply code 2 resends the same request inside whatever is left of
                                // the timeout window.
                                finalizaRequisicao(conexao);
                                return manutenirTemplate(template, flag, conexao, true);
                            }
                            
                            // On success the caller gets the object received on the connection,
                            // not the one it passed in.
                            template = (Template) conexao.getDadosRecebidos();
                            finalizaRequisicao(conexao);
                            return template;
                        }
                        
                        // State 9 ends the request through the two-argument finalizaRequisicao and
                        // returns code 11.
                        if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
                            finalizaRequisicao(conexao, true);
                            return comandoManutenirErro(template, 11);
                        }
                        
                        if (conexao.isComandoCancelado()) {
                            finalizaRequisicao(conexao);
                            return comandoManutenirErro(template, 133);
                        }
                        
                    }
                    finalizaRequisicao(conexao);
                    return comandoManutenirErro(template, 26);
                } else {
                    // Nothing was stored on the connection for this attempt, so it returns without
                    // finalizaRequisicao.
                    return comandoManutenirErro(template, 131);
                }
                
            } else {
                return comandoManutenirErro(template, 3);
            }
        } else {
            return comandoManutenirErro(template, 3);
        }
    }
    
    /*
     * Metodo que le uma Template a partir de um Dispositivo e analisa o retorno
     * 
     * @param Template Template a ser criado / editado
     * @param Dispotivo Dispositivo a ser lido
     * @param flag Tipo da operacao
     * @param reenvio Informa se esta transmitindo uma segunda vez
     * @return Template Template do equipamento
     */
    private Template lerTemplate(Template template, Dispositivo dispositivo, int flag, Conexao conexao, boolean reenvio) {
        
        //Tenta efetuar a transmissao do comando
        boolean comandoEnviado = TransmissaoSocket.transmitir(Comando.comandoMIPEthernet(template, dispositivo, ProtocoloConstantes.LTR, conexao.getUsuarioLogado(), flag), conexao);
        
        //Verifica se a tentativa ocorreu com sucesso
        if (comandoEnviado) {
        	conexao.setDadosEnviados(template);
            
        	// incializo o timer uma vez apenas
            if (!reenvio) {
                inicio = System.currentTimeMillis();
            }
            
            // This bound is inclusive (elapsed up to and including 50000 ms), unlike the strict
            // bounds in the other loops.
            while ((System.currentTimeMillis() - inicio) <= 50000L) {
                //Verifica se a conexao recebeu a resposta da transmissao
                if (conexao.getDadosRecebidos() != null
                        && conexao.getDadosRecebidos() instanceof Template
                        && conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO) {
                    
                    if (conexao.isComandoCancelado()) {
                        finalizaRequisicao(conexao);
                        return comandoManutenirErro(template, 133);
                    }

                    // Codes 27 and 2 resend with the same flag inside whatever is left of the
                    // window.
                    if (conexao.getDadosRecebidos().getRetorno() == 27
                            || conexao.getDadosRecebidos().getRetorno() == 2) {
                        finalizaRequisicao(conexao);
                        return lerTemplate(template, dispositivo, flag, conexao, true);
                    }
                    
                    // Code 10 on flag 31 retries with flag 32. A code 10 on flag 32 falls through
                    // and is returned as the received template.
                    if (conexao.getDadosRecebidos().getRetorno() == 10
                            && flag == 31) {
                        // Forcing reenvio keeps the original start time for the flag 32 retry.
                        if (!reenvio) {
                            reenvio = true;
                        } //Fim !reenvio

                        finalizaRequisicao(conexao);
                        return lerTemplate(template, dispositivo, 32, conexao, reenvio);
                    }

                    template = (Template) conexao.getDadosRecebidos();
                    finalizaRequisicao(conexao);
                    return template;
                }
                
                if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
                    finalizaRequisicao(conexao, true);
                    return comandoManutenirErro(template, 11);
                }
                
                if (conexao.isComandoCancelado()) {
                    finalizaRequisicao(conexao);
                    return comandoManutenirErro(template, 133);
                }
                
            }
            finalizaRequisicao(conexao);
            return comandoManutenirErro(template, 26);
        } else {
            return comandoManutenirErro(template, 131);
        }
    }
    
    /*
     * Metodo que verifica se os dados da Template estao de acordo com o padrao
     * 
     * @param Template Template para ser verificado
     * @return boolean Retorno da verificacao
     */
    private boolean verificaTemplate(Template template, int flag) {
        boolean retorno = true;
        retorno = retorno && Validacao.validaNumero(template.getId(), false);
        // For flags 9, 7 and 40 only the ID is checked. Every other flag also needs a user whose
        // non-null ID passes validaNumero, otherwise the result is false.
        if (flag != 9 && flag != 7 && flag != 40) {
            if (template.getUsuario() != null && template.getUsuario().getId() != null) {
                retorno = retorno && Validacao.validaNumero(template.getUsuario().getId(), false);
            } else {
                retorno = false;
            }
        }
        return retorno;
    }
    
    /*
     * Metodo que valida o tipo da operacao para leitura
     * 
     * @param flag Valor do tipo da operacao
     * @return boolean Retorno da verificacao
     */
    protected boolean validaFlagLerTemplate(int flag) {
        switch (flag) {
            case 31:
            case 32:
                return true;
            default:
                return false;
        }
    }
}
