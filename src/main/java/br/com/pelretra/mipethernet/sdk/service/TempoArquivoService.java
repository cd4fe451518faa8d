package br.com.pelretra.mipethernet.sdk.service;

import br.com.pelretra.mipethernet.sdk.comunicacao.ComunicacaoEstado;
import br.com.pelretra.mipethernet.sdk.comunicacao.TransmissaoSocket;
import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.Comando;
import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.ProtocoloConstantes;
import br.com.pelretra.mipethernet.sdk.model.Conexao;
import br.com.pelretra.mipethernet.sdk.model.TempoArquivo;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoArquivo;

import java.util.GregorianCalendar;

/*
 * Classe TempoArquivoService, contem operacoes possiveis de ler o tempo de atualizacao dos arquivos
 */
public class TempoArquivoService extends BaseService<TempoArquivo> {
    
    /**
     * Start of the current wait window, shared by every call on this instance.
     */
    private long inicio;
    
    /*
     * Metodo que efetua a comunicacao para ler o ultimo update de um arquivo
     * 
     * @param tempoArquivo Objeto com os detalhes da transmissao
     * @param flag Tipo da operacao
     * @param conexao Objeto com os detalhes da conexao
     * @return TempoArquivo Objeto com as informacoes do TempoArquivo
     */
    public TempoArquivo comandoTempoUpdateArquivo(TempoArquivo tempoArquivo, int flag, Conexao conexao) {
        // Flags rejected by validaFlagLer return code 24 unsent.
        if (validaFlagLer(flag)) {
            inicio = System.currentTimeMillis();
            return manutenirTempoArquivo(tempoArquivo, flag, conexao, false);
        } else {
            return comandoManutenirErro(tempoArquivo, 24);
        }
    }
    
    /*
     * Metodo que efetua a comunicacao para ler o ultimo update de um arquivo
     * 
     * @param tempoArquivo Objeto com os detalhes da transmissao
     * @param flag Tipo da operacao
     * @param conexao Objeto com os detalhes da conexao
     * @return TempoArquivo Objeto com as informacoes do TempoArquivo
     */
    private TempoArquivo manutenirTempoArquivo(TempoArquivo tempoArquivo, int flag, Conexao conexao, boolean reenvio) {
        // The only requirement is a non-null tipoArquivo. Without it, code 3 is returned.
        if (verificaTempoArquivo(tempoArquivo)) {
            //Verifica se e pra ler a ultima atualizacao de todos os arquivo
            if (tempoArquivo.getTipoArquivo() == TipoArquivo.TEMPO_TODOS_ARQUIVOS) {
                
                //Preenche todos os arquivos para serem verificados
                for (TipoArquivo tipo : TipoArquivo.getTiposArquivos()) {
                    
                    //So adiciona os tipos do equipamento
                    if (tipo != TipoArquivo.TEMPO_STATUSSM
                            && tipo != TipoArquivo.TEMPO_TEMPLATE_VISITANTE) {
                        
                        // One object is reused for every file type. Its type is overwritten before
                        // each send, and it is replaced by what transmitir returns, so earlier
                        // values survive only if the returned object carries them.
                        tempoArquivo.setTipoArquivo(tipo);
                        // reenvio is false on this path, so each type restarts the timer and gets
                        // its own 35000 ms window.
                        tempoArquivo = transmitir(tempoArquivo, flag, conexao, reenvio);
                        // Codes 26, 131, 11 and 133 stop the sweep. Other codes move on
                        // to the next type.
                        if (tempoArquivo.getRetorno() == 26
                                || tempoArquivo.getRetorno() == 131
                                || tempoArquivo.getRetorno() == 11
                                || tempoArquivo.getRetorno() == 133) {
                            
                            // The aggregate type is restored so that the caller sees the type it
                            // asked for, even when the sweep stops early.
                            tempoArquivo.setTipoArquivo(TipoArquivo.TEMPO_TODOS_ARQUIVOS);
                            return tempoArquivo;
                        }
                    } else if (tipo == TipoArquivo.TEMPO_STATUSSM) {
                        // This type is never asked of the device. It is stamped with the current
                        // local time, milliseconds cleared (10:15:30.742 becomes 10:15:30.000).
                        GregorianCalendar gc = new GregorianCalendar();
                        gc.set(GregorianCalendar.MILLISECOND, 0);
                        tempoArquivo.setStatussm(gc.getTime());
                    } else if (tipo == TipoArquivo.TEMPO_TEMPLATE_VISITANTE) {
                        GregorianCalendar gc = new GregorianCalendar();
                        gc.set(GregorianCalendar.MILLISECOND, 0);
                        tempoArquivo.setTemplateVisitante(gc.getTime());
                    }
                    
                }
                
                // After a full sweep the object again carries the aggregate type it came in with.
                tempoArquivo.setTipoArquivo(TipoArquivo.TEMPO_TODOS_ARQUIVOS);
                
                return tempoArquivo;
                
            } else {
                return transmitir(tempoArquivo, flag, conexao, reenvio);
            }
            
        } else {
            return comandoManutenirErro(tempoArquivo, 3);
        }
    }
    
    /*
     * Metodo que efetua a transmissao para ler o ultimo update de um arquivo
     * 
     * @param tempoArquivo Objeto com os detalhes da transmissao
     * @param flag Tipo da operacao
     * @param conexao Objeto com os detalhes da conexao
     * @param reenvio Informa se esta transmitindo uma segunda vez
     * @return TempoArquivo Objeto com as informacoes do TempoArquivo
     */
    private TempoArquivo transmitir(TempoArquivo tempoArquivo, int flag, Conexao conexao, boolean reenvio) {
        //Tenta efetuar a transmissao do comando
        boolean comandoEnviado = TransmissaoSocket.transmitir(Comando.comandoMIPEthernet(tempoArquivo, ProtocoloConstantes.TUA, conexao.getUsuarioLogado(), flag), conexao);
        
        //Verifica se a tentativa ocorreu com sucesso
        if (comandoEnviado) {
            conexao.setDadosEnviados(tempoArquivo);
            
            if (!reenvio) {
                inicio = System.currentTimeMillis();
            }
            
            while ((System.currentTimeMillis() - inicio) < 35000L) {
                //Verifica se a conexao recebeu a resposta da transmissao
                if (conexao.getDadosRecebidos() != null
                        && conexao.getDadosRecebidos() instanceof TempoArquivo
                        && conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO) {
                    
                    if (conexao.isComandoCancelado()) {
                        finalizaRequisicao(conexao);
                        return comandoManutenirErro(tempoArquivo, 133);
                    }
                    
                    //Verifica se ocorreu algum erro no equipamento
                    if (conexao.getDadosRecebidos().getRetorno() == 2) {
                        // A first code 2 finishes the request and resends once with reenvio true,
                        // inside the same window. A second code 2 falls through and is returned as
                        // received.
                        if (!reenvio) {
                            finalizaRequisicao(conexao);
                        }
                        if (!reenvio) {
                            return transmitir(tempoArquivo, flag, conexao, true);
                        }

                    }
                    
                    tempoArquivo = (TempoArquivo) conexao.getDadosRecebidos();
                    finalizaRequisicao(conexao);
                    return tempoArquivo;
                }
                
                if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
                    finalizaRequisicao(conexao, true);
                    return comandoManutenirErro(tempoArquivo, 11);
                }
                
                // Cancellation is also honoured while no reply has arrived yet.
                if (conexao.isComandoCancelado()) {
                    finalizaRequisicao(conexao);
                    return comandoManutenirErro(tempoArquivo, 133);
                }
            }
            
            finalizaRequisicao(conexao);
            return comandoManutenirErro(tempoArquivo, 26);
        } else {
            return comandoManutenirErro(tempoArquivo, 131);
        }
    }
    
    /*
     * Metodo que verifica se os dados do TempoArquivo foram corretamente definidos
     * 
     * @param tempoArquivo Objeto com os detalhes da transmissao
     * @return boolean Retorno da verificacao
     */
    private boolean verificaTempoArquivo(TempoArquivo tempoArquivo) {
        boolean retorno = true;
        retorno = retorno && tempoArquivo.getTipoArquivo() != null;
        return retorno;
    }
    
}
