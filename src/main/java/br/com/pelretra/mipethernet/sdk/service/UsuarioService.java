package br.com.pelretra.mipethernet.sdk.service;

import br.com.pelretra.mipethernet.sdk.comunicacao.ComunicacaoEstado;
import br.com.pelretra.mipethernet.sdk.comunicacao.TransmissaoSocket;
import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.Comando;
import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.ProtocoloConstantes;
import br.com.pelretra.mipethernet.sdk.model.Conexao;
import br.com.pelretra.mipethernet.sdk.model.Usuario;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.validacao.Validacao;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Classe UsuarioService, contem operacoes possiveis com os usuarios
 */
public class UsuarioService extends BaseService<Usuario> {
    
    /**
     * Start of the current wait window, shared by every call on this instance.
     */
    private long inicio;
    
    /*
     * Metodo que faz a manutensao de um Usuario
     * 
     * @param usuario Usuario a ser manutenido
     * @param flag Tipo operacao
     * @return Usuario usuario de retorno
     */
    public Usuario comandoManutenirUsuario(Usuario usuario, int flag, Conexao conexao) {
        
        if (validaFlagCRUD(flag)) {
            inicio = System.currentTimeMillis();
            // reenvio is passed as true, so the send loop never resets the timer. The window runs
            // from here across the send and every resend.
            return manutenirUsuario(usuario, flag, conexao, true);
        } else {
            return comandoManutenirErro(usuario, 24);
        }
        
    }
    
    /*
     * Metodo que faz a verificacao do login no equipamento
     * 
     * @param usuario Informacoes do Usuario
     * @param flag Tipo operacao
     * @param conexao Conexao a ser usada
     * @return Usuario informacoes do usuario de retorno
     */
    public Usuario comandoVerificaLogin(Usuario usuario, int flag, Conexao conexao) {
        
        // Flags rejected by validaFlagUrgente return code 24. The login check restarts the timer
        // after its send.
        if (validaFlagUrgente(flag)) {
            inicio = System.currentTimeMillis();
            return verificaLogin(usuario, conexao, false);
        } else {
            return comandoManutenirErro(usuario, 24);
        }
        
    }
    
    /*
     * Metodo que faz a manutensao de um Usuario e analisa o retorno de erro
     * 
     * @param usuario Usuario a ser manutenido
     * @param flag Tipo operacao
     * @param conexao Conexao a ser usada
     * @param reenvio Informa se esta transmitindo uma segunda vez
     * @return Usuario usuario de retorno
     */
    private Usuario manutenirUsuario(Usuario usuario, int flag, Conexao conexao, boolean reenvio) {
        
        //Metodo que insere um usuario no sistema
        //Verifica se o ID do usuario foi preenchido
        if (flag == 6 && usuario.getId() == null) {
            //Verifica se o tipo do usuario e visitante ou prestador
            if (usuario.getTipoUsuario().equals(Categoria.VISITANTE)
                    || usuario.getTipoUsuario().equals(Categoria.PRESTADOR_SERVICO)) {
                //Preenche o ID do usuario com o valor interno do sistema
                usuario.setId(conexao.getInfoSistema().getIdUsuarioVisitante() + 1L);
            } else {
                //Preenche o ID do usuario com o valor interno do sistema
                usuario.setId(conexao.getInfoSistema().getIdUsuario() + 1L);
            }
        }
        
        // With flag 6 and no ID, VISITANTE and PRESTADOR_SERVICO users took idUsuarioVisitante
        // plus one and all others idUsuario plus one (41 gives 42). An ID below 1 or a missing ID
        // returns code 3 unsent.
        if (usuario.getId() != null && usuario.getId() >= 1) {
            int timeout = ProtocoloConstantes.TIMEOUT_CONEXAO;
            // Flag 7 waits 365000 ms. Every other flag waits 35000 ms, measured from the entry
            // point.
            if (flag == 7) {
                timeout = ProtocoloConstantes.TIMEOUT_COMANDO_EXCLUSAO;
            }
            
            //Verifica se as informacoes do usuario estao corretas
            if (verificaUsuario(usuario, flag)) {
                
                // Uses the same command byte as the batch operation.
                boolean comandoEnviado = TransmissaoSocket.transmitir(Comando.comandoMIPEthernet(usuario, ProtocoloConstantes.MU, conexao.getUsuarioLogado(), flag), conexao);
                
                if (comandoEnviado) {
                    conexao.setDadosEnviados(usuario);
                    
                    // incializo o timer uma vez apenas
                    if (!reenvio) {
                        inicio = System.currentTimeMillis();
                    }
                    
                    while ((System.currentTimeMillis() - inicio) < timeout) {
                        //Verifica se a conexao recebeu a resposta da transmissao
                        if (conexao.getDadosRecebidos() != null
                                && conexao.getDadosRecebidos() instanceof Usuario
                                && conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO) {
                            
                            if (conexao.isComandoCancelado()) {
                                finalizaRequisicao(conexao);
                                return comandoManutenirErro(usuario, 133);
                            }
                            
                            // Code 2 resends with reenvio true, keeping the original start time,
                            // so resends consume the same window.
                            if (conexao.getDadosRecebidos().getRetorno() == 2) {
                                finalizaRequisicao(conexao);
                                return manutenirUsuario(usuario, flag, conexao, true);
                            }
                            
                            usuario = (Usuario) conexao.getDadosRecebidos();
                            finalizaRequisicao(conexao);
                            return usuario;
                        }
                        if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
                            finalizaRequisicao(conexao, true);
                            return comandoManutenirErro(usuario, 11);
                        }
                        
                        if (conexao.isComandoCancelado()) {
                            finalizaRequisicao(conexao);
                            return comandoManutenirErro(usuario, 133);
                        }
                    }
                    finalizaRequisicao(conexao);
                    return comandoManutenirErro(usuario, 26);
                } else {
                    return comandoManutenirErro(usuario, 131);
                }
            } else {
                return comandoManutenirErro(usuario, 3);
            }
        } else {
            return comandoManutenirErro(usuario, 3);
        }
    }
    
    /*
     * Metodo que faz a verificacao do usuario no equipatmento e analisa erros de retorno
     * 
     * @param usuario Informacoes do usuario
     * @param conexao Conexao a ser usada
     * @param reenvio Informa se esta transmitindo uma segunda vez
     * @return Usuario informacoes de retorno
     */
    private Usuario verificaLogin(Usuario usuario, Conexao conexao, boolean reenvio) {
        // The login must be non-null, non-empty and not rejected by validaVazio. The password must
        // be non-empty and pass validaApenasNumero. Anything else returns code 3 unsent.
        if (usuario.getLogin() != null && !usuario.getLogin().isEmpty() && !Validacao.validaVazio(usuario.getLogin())) {
            if (usuario.getSenhaSoftware() != null && !usuario.getSenhaSoftware().isEmpty() && Validacao.validaApenasNumero(usuario.getSenhaSoftware(), false, false)) {
                
                // Flag 1 is always sent here. The caller's flag is only checked by
                // validaFlagUrgente.
                boolean comandoEnviado = TransmissaoSocket.transmitir(Comando.comandoMIPEthernet(usuario, ProtocoloConstantes.SL, conexao.getUsuarioLogado(), 1), conexao);
                
                if (comandoEnviado) {
                    conexao.setDadosEnviados(usuario);
                    
                    // incializo o timer uma vez apenas
                    if (!reenvio) {
                        inicio = System.currentTimeMillis();
                    }
                    
                    while ((System.currentTimeMillis() - inicio) < 35000L) {
                        //Verifica se a conexao recebeu a resposta da transmissao
                        if (conexao.getDadosRecebidos() != null
                                && conexao.getDadosRecebidos() instanceof Usuario
                                && conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO) {
                            
                            if (conexao.isComandoCancelado()) {
                                finalizaRequisicao(conexao);
                                return comandoManutenirErro(usuario, 133);
                            }
                            
                            if (conexao.getDadosRecebidos().getRetorno() == 2) {
                                finalizaRequisicao(conexao);
                                return verificaLogin(usuario, conexao, true);
                            }
                            
                            usuario = (Usuario) conexao.getDadosRecebidos();
                            finalizaRequisicao(conexao);
                            return usuario;
                        }
                        if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
                            finalizaRequisicao(conexao, true);
                            return comandoManutenirErro(usuario, 11);
                        }
                        
                        if (conexao.isComandoCancelado()) {
                            finalizaRequisicao(conexao);
                            return comandoManutenirErro(usuario, 133);
                        }
                        
                        // Only the login wait treats state 10 as a failure, returning code 131.
                        if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.TIMEOUT) {
                            finalizaRequisicao(conexao);
                            return comandoManutenirErro(usuario, 131);
                        }
                    }
                    finalizaRequisicao(conexao);
                    return comandoManutenirErro(usuario, 26);
                } else {
                    return comandoManutenirErro(usuario, 131);
                }
            } else {
                return comandoManutenirErro(usuario, 3);
            }
        } else {
            return comandoManutenirErro(usuario, 3);
        }
    }
    
    /*
     * Metodo que verifica se os dados do Usuario estao de acordo com o padrao
     * 
     * @param usuario Usuario para verificacao
     * @param flag Tipo operacao
     * @return boolean Retorno da verificacao
     */
    private boolean verificaUsuario(Usuario usuario, int flag) {
        boolean retorno = true;
        
        // The ID is checked for every flag. Flags 9, 7 and 40 skip all the other checks.
        retorno = retorno && Validacao.validaNumero(usuario.getId(), false);
        
        if (flag != 9 && flag != 7
                && flag != 40) {
            // CPF and email below are checked only when present. An empty string counts as absent.
            retorno = retorno && Validacao.validaTexto(usuario.getNome());
            
            if (usuario.getCpf() != null && !usuario.getCpf().isEmpty()) {
                retorno = retorno && Validacao.validaCPF(usuario.getCpf());
            }
            
            if (usuario.getEmail() != null && !usuario.getEmail().isEmpty()) {
                retorno = retorno && Validacao.validaEmail(usuario.getEmail());
            }
            
            // The access level is dereferenced only when present, so a null level yields
            // false.
            retorno = retorno && usuario.getNivelAcesso() != null && Validacao.validaTexto(usuario.getNivelAcesso().name());
            
            // Login and password are checked as a pair. A password requires a valid login text,
            // and a login requires a password that passes validaApenasNumero.
            if (usuario.getSenhaSoftware() != null && !usuario.getSenhaSoftware().isEmpty()) {
                retorno = retorno && Validacao.validaTexto(usuario.getLogin());
            }
            
            if (usuario.getLogin() != null && !usuario.getLogin().isEmpty()) {
                retorno = retorno && Validacao.validaApenasNumero(usuario.getSenhaSoftware(), false, true);
            }
            
            retorno = retorno && Validacao.validaTexto(usuario.getApartamento());
        }
        return retorno;
    }
    
    
    /**
     * The timer starts here and is never reset, so the whole batch has 300000 ms (five minutes)
     * from this call.
     */
    public Usuario comandoManutenirUsuarioEmLote(List<? extends Usuario> usuarios, int flag, Conexao conexao) {
        inicio = System.currentTimeMillis();
        return manutenirUsuarioEmLote(usuarios, flag, conexao);
    }
    
    
    private Usuario manutenirUsuarioEmLote(List<? extends Usuario> usuarios, int flag, Conexao conexao) {
        // The placeholder with retorno -1 is what is stored as sent and what carries error codes
        // back.
        Usuario usuario = new Usuario();
        usuario.setRetorno(-1);
        // The whole list goes out as one command.
        boolean comandoEnviado = TransmissaoSocket.transmitir(Comando.comandoMIPEthernet(usuarios, ProtocoloConstantes.MU, conexao.getUsuarioLogado(), flag), conexao);
        
        if (comandoEnviado) {
            conexao.setDadosEnviados(usuario);
            while ((System.currentTimeMillis() - inicio) < 300000L) {
                //Verifica se a conexao recebeu a resposta da transmissao
                if (conexao.getDadosRecebidos() != null
                        && conexao.getDadosRecebidos() instanceof Usuario
                        && conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO) {
                    if (conexao.isComandoCancelado()) {
                        finalizaRequisicao(conexao);
                        return comandoManutenirErro(usuario, 133);
                    }
                	
                	// The batch never resends on code 2. The placeholder returns code 2 to the
                	// caller.
                	if (conexao.getDadosRecebidos().getRetorno() == 2) {
                        usuario.setRetorno(conexao.getDadosRecebidos().getRetorno());
                        finalizaRequisicao(conexao);
                        return usuario;
                    } else {
                        usuario = (Usuario) conexao.getDadosRecebidos();
                        finalizaRequisicao(conexao);
                        return usuario;
                    }
                }
                if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
                    finalizaRequisicao(conexao, true);
                    return comandoManutenirErro(usuario, 11);
                }

                if (conexao.isComandoCancelado()) {
                    finalizaRequisicao(conexao);
                    return comandoManutenirErro(usuario, 133);
                }                
                
                // A 10 ms pause between polls. An interruption ends the wait as a cancelled
                // command.
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                    Logger.getLogger(UsuarioService.class.getName()).log(Level.SEVERE, null, ex);
                    Thread.currentThread().interrupt();
                    finalizaRequisicao(conexao);
                    return comandoManutenirErro(usuario, 133);
                }
            }

            finalizaRequisicao(conexao);
            return comandoManutenirErro(usuario, 26);
        } else {
            return comandoManutenirErro(usuario, 131);
        }
    }
}
