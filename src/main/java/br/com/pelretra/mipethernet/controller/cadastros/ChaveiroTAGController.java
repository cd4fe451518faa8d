/*
 * Keeps keychain tag records in step between the registration screen, the local store reached
 * through ChaveiroTAGService and the device reached through MIPEthernet over the shared connection
 * in ObjetosGlobais. Device operations follow one sequence: raise the global enviandoComando flag,
 * set the connection state to INICIO_ENVIO_DADO, turn device event sending off, send the command,
 * turn events back on, and return to MONITORANDO only if the state is still INICIO_ENVIO_DADO. The
 * local store is changed only after the device answers 10. Batch methods collect keychains in
 * ObjetosGlobais' list and send it in one call, or page through the store using a progress id also
 * kept in ObjetosGlobais.
 */
package br.com.pelretra.mipethernet.controller.cadastros;

import br.com.pelretra.mipethernet.sdk.comunicacao.ComunicacaoEstado;
import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.model.VeiculoEntity;
import br.com.pelretra.mipethernet.entity.service.ChaveiroTAGService;
import br.com.pelretra.mipethernet.entity.service.DispositivoService;
import br.com.pelretra.mipethernet.entity.service.FotoService;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.ChaveiroTAG;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoArquivo;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.cadastros.ChaveiroTAGPaneCadastro;
import br.com.pelretra.mipethernet.view.uteis.ValidacaoTela;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Every method that needs a condominium first calls buscarCondominioConectado and returns an empty
 * or failing result when it gets null. The int results are device or controller codes that callers
 * must interpret.
 */
public class ChaveiroTAGController extends BaseController<UsuarioEntity> {

    /**
     * One generator is shared by all instances and is used only by gerarCodigo.
     */
    private static final SecureRandom GERADOR_CODIGO = new SecureRandom();

    /**
     * Each service field stays null until its lazy getter below first creates it.
     */
    private ChaveiroTAGService chaveiroService;
    private DispositivoService dispositivoService;
    private FotoService fotoService;

    /**
     * Set only by the one-argument constructor. validar dereferences it, so a controller built
     * with no arguments must not call validar.
     */
    private ChaveiroTAGPaneCadastro view;

    /**
     * Leaves view null, which is enough for every method except validar.
     */
    public ChaveiroTAGController() {
        super();
    }

    public ChaveiroTAGController(ChaveiroTAGPaneCadastro view) {
        super();
        this.view = view;
    }

    @Override
    public boolean validar() {
        boolean retorno = true;
        //VALIDACAO DOS CAMPOS EM COMUM
        //<editor-fold defaultstate="collapsed" desc="Validação 1 - do campo NOME - Obrigatorio">
        if (!view.isAddUsuario()) {

            // validaVazio sits before "&& retorno" so it is evaluated even when retorno is already
            // false.
            retorno = ValidacaoTela.validaVazio(view.getNome()) && retorno;
            if (!retorno) {
                ComponentesFactory.configurarValidacao(view.getNome(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema
                        .getString("PELRETRA_CAMPO_INVALIDO"));
            } else {
                ComponentesFactory.configurarValidacao(view.getNome(), ComponentesFactory.TipoValidacao.DEFAULT, "");
            }
        }
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc="Validação 2 - do campo CODIGO - Diferente de zero">
        if (view.getChaveiro() == null || view.getChaveiro().getCodigo() == null ||view.getChaveiro().getCodigo() == 0) {
            // The label text is cleared before it is marked as invalid.
            view.setLabelCodigo("");
            ComponentesFactory.configurarValidacao(view.getLabelCodigo(), ComponentesFactory.TipoValidacao.ERRO,
                    StringsSistema.getString("PELRETRA_CODIGO_INVALIDO_TOOLTIP"));  
            retorno = false;
        } else {
             ComponentesFactory.configurarValidacao(view.getLabelCodigo(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        }
        //</editor-fold>
        
        
        
        return retorno;
    }

    /**
     * Returns a new empty list when no condominium is connected, so callers can iterate without a
     * null check.
     */
    public List<ChaveiroTAGEntity> buscarChaveiros(String texto) {
        CondominioEntity condominio = buscarCondominioConectado();
        if (condominio != null) {
            return getChaveiroService().buscarChaveiros(condominio, texto);
        }
        return new ArrayList<ChaveiroTAGEntity>();
    }

    /**
     * Goes straight to the store without a condominium check.
     */
    public ChaveiroTAGEntity buscarDadosChaveiro(ChaveiroTAGEntity chaveiro) {

        return getChaveiroService().buscarPorId(chaveiro);
    }

    /**
     * Builds a probe entity holding only the code and the condominium. With no condominium it
     * returns false, the same answer as "not found".
     */
    public boolean buscarChaveiroPeloCodigo(int codigoChaveiro) {
        CondominioEntity condominio = buscarCondominioConectado();
        if (condominio != null) {
            ChaveiroTAGEntity chaveiro = new ChaveiroTAGEntity();
            chaveiro.setCodigo(codigoChaveiro);
            chaveiro.setCondominio(condominio);
            return getChaveiroService().buscarPeloCodigo(chaveiro);
        }
        return false;
    }

    /**
     * Reads a tag code from the local device when isMip is true, or through dispositivo otherwise.
     * The result is never null; with no condominium it is a blank entity with no return code set.
     */
    public ChaveiroTAGEntity lerCodigo(boolean isMip, DispositivoEntity dispositivo) {

        CondominioEntity condominio = buscarCondominioConectado();
        ChaveiroTAGEntity retorno = new ChaveiroTAGEntity();
        if (condominio != null) {

            // The flag is raised before the connection is touched. Both branches below lower it
            // again.
            ObjetosGlobais.setEnviandoComando(true);
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
            // Events are switched off first, and the connection's return code after this call
            // decides whether the read is sent at all.
            MIPEthernet.configurarEnvioEvento(false, ObjetosGlobais.getConexao());

            // Only codes 10, 27 and 2 let the read go ahead. Any other code is copied into the
            // result in the else branch.
            if ((ObjetosGlobais.getConexao().getRetorno() == 10
                 || ObjetosGlobais.getConexao().getRetorno() == 27
                 || ObjetosGlobais.getConexao().getRetorno() == 2)) {
                // The state is set again so the read starts from INICIO_ENVIO_DADO, whatever the
                // previous call left behind.
                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);

                ChaveiroTAG chaveiro;
                if (isMip) {
                    chaveiro = MIPEthernet.lerChaveiroTAG(ObjetosGlobais.getConexao());
                } else {
                    chaveiro = MIPEthernet.lerChaveiroTAGRemotamente(dispositivo, ObjetosGlobais.getConexao());
                }
                // The caller gets both the device's return code and the code read, even when the
                // read failed.
                retorno.setRetorno(chaveiro.getRetorno());

                retorno.setCodigo(chaveiro.getCodigo());

                System.out.println("Retorno do MIP: " + chaveiro);
                System.out.println("Retorno do MIP." + retorno.getRetorno());
                // Events are turned back on, then the state becomes MONITORANDO only if nothing
                // else changed it during the exchange.
                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                MIPEthernet.configurarEnvioEvento(true, ObjetosGlobais.getConexao());
                if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                }
                ObjetosGlobais.setEnviandoComando(false);
            } else {
                ObjetosGlobais.setEnviandoComando(false);

                // Here the command was never sent, so only the state and the flag are restored.
                if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                }
                // The connection's own code is returned so the caller sees why the read was
                // refused.
                retorno.setRetorno(ObjetosGlobais.getConexao().getRetorno());
            }
        }
        return retorno;
    }

    /**
     * Always reads with lerChaveiroTAG on the connection passed in, not the global one, and needs
     * no condominium. It disconnects that connection before returning, so callers cannot reuse it.
     */
    public ChaveiroTAGEntity lerCodigoMIPCadastrador(boolean isMip, DispositivoEntity dispositivo, ConexaoEntity conexao) {

        ChaveiroTAGEntity retorno = new ChaveiroTAGEntity();
        //Sincronizacao
        conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
        MIPEthernet.configurarEnvioEvento(false, conexao);

        conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);

        ChaveiroTAG chaveiro;

        chaveiro = MIPEthernet.lerChaveiroTAG(conexao);

        System.out.println("Retorno do MIP Cadatrador (Chaveiro): " + chaveiro);
        //Codigo lido com retorno 14 e tratado como leitura correta
        if (chaveiro.getCodigo() != null && chaveiro.getRetorno() == 14) {
            chaveiro.setRetorno(10);
        }
        retorno.setRetorno(chaveiro.getRetorno());

        retorno.setCodigo(chaveiro.getCodigo());

        System.out.println("Retorno do MIP Cadatrador." + retorno.getRetorno());
        //Sincroniza
        MIPEthernet.configurarEnvioEvento(true, conexao);
        if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
            conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
        }

        // The connection is closed only after the state has been restored.
        conexao.desconectar();
        return retorno;
    }

    /**
     * Passing false means this call manages the global flag, event sending and file timestamps
     * itself.
     */
    public int salvar(ChaveiroTAGEntity chaveiro) {
        return salvar(chaveiro, false);
    }

    /**
     * Saves to the device first, then to the store. With isUsuarioCompleto true the caller owns
     * the flag, event sending and timestamps, so they are skipped here. Returns 136 with no
     * condominium, 134 when no id is available, 135 when the store or the SGA clear fails, 11 when
     * an edit comes back with a higher id, and otherwise the device code, where 10 means
     * everything was saved.
     */
    public int salvar(ChaveiroTAGEntity chaveiro, boolean isUsuarioCompleto) {
        CondominioEntity condominio = buscarCondominioConectado();
        boolean isNovo = false;
        Long id = null;
        // A keychain counts as a resident's unless its user is VISITANTE or PRESTADOR_SERVICO. The
        // two groups use separate id ranges and counters.
        boolean isMorador = true;
        if (condominio != null) {

            // The condominium is attached first so every later store call sees it.
            chaveiro.setCondominio(condominio);

            if (!isUsuarioCompleto) {
                ObjetosGlobais.setEnviandoComando(true);
            }

            // The state is moved to INICIO_ENVIO_DADO even when the caller owns the session.
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);

            if (chaveiro.getUsuario() != null 
                    && chaveiro.getUsuario().getTipoUsuario() != null  
                    && (chaveiro.getUsuario().getTipoUsuario().equals(Categoria.VISITANTE) 
                        || chaveiro.getUsuario().getTipoUsuario().equals(Categoria.PRESTADOR_SERVICO))) {
                isMorador = false;
            }

            // A null id marks a new keychain.
            if (chaveiro.getId() == null) {
                System.out.println("CADASTRO: == IS MORADOR:" + isMorador);
                if (isMorador) {
                    // Resident ids continue from the global resident counter. Visitor ids are
                    // offset by INICIO_ID_VISITANTE: with a visitor count of 4, the new id is
                    // INICIO_ID_VISITANTE + 5.
                    id = ObjetosGlobais.getQuantidadeChaveiros();
                } else {
                    System.out.println("CADASTRO Chaveiro Ultimo ID Visitante:" + ObjetosGlobais.getQuantidadeChaveirosVisitante());
                    id = ObjetosGlobais.INICIO_ID_VISITANTE + ObjetosGlobais.getQuantidadeChaveirosVisitante();
                }
                System.out.println("id:" + id);
                
                // Only the resident branch can leave id null, which happens when the global
                // resident counter is unset. The visitor sum is always boxed to a non-null value.
                if (id == null) {
                    
                    if (!isUsuarioCompleto) {
                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }
                        ObjetosGlobais.setEnviandoComando(false);
                    }
                    // Before returning 134, monitoring is restored and the flag cleared, unless
                    // the caller owns them.
                    return 134;
                }
                

                isNovo = true;
                // The counters hold the last id used, so a counter of 41 gives the new keychain id
                // 42.
                chaveiro.setId(id + 1);
                chaveiro.setDataRegistro(getData());
                chaveiro.setStatus(StatusSistema.ATIVO);

                // so registra a foto se houver conteudo
                if (chaveiro.getFoto() != null && chaveiro.getFoto().getFoto() != null && chaveiro.getFoto().getFoto().length > 0) {
                    System.out.println("Tem foto");
                    chaveiro.getFoto().setDataRegistro(getData());
                    chaveiro.getFoto().setStatus(StatusSistema.ATIVO);
                    chaveiro.getFoto().setCondominio(condominio);
                } else {
                    System.out.println("Nao tem foto");
                    chaveiro.setFoto(null);
                }
            } else {
                // The original id is kept so it can be compared with the id the device reports
                // after the edit.
                id = chaveiro.getId();
                // An existing photo with content gets a new date and condominium but keeps its
                // status. A new photo with content is also set to ATIVO. Any photo without content
                // is removed from the entity.
                if (chaveiro.getFoto() != null && chaveiro.getFoto().getId() != null && chaveiro.getFoto().getFoto() != null && chaveiro.getFoto().getFoto().length > 0) {
                    System.out.println("Tem Foto");
                    chaveiro.getFoto().setDataRegistro(getData());
                    chaveiro.getFoto().setCondominio(condominio);
                } else if (chaveiro.getFoto() != null && chaveiro.getFoto().getId() == null && chaveiro.getFoto().getFoto() != null && chaveiro.getFoto().getFoto().length > 0) {
                    chaveiro.getFoto().setDataRegistro(getData());
                    chaveiro.getFoto().setStatus(StatusSistema.ATIVO);
                    chaveiro.getFoto().setCondominio(condominio);
                } else {
                    chaveiro.setFoto(null);
                }
                isNovo = false;
            }

            // Both branches below overwrite this starting value with the device reply.
            int flag = -1;
            if (!isUsuarioCompleto) {
                // Only when this call owns the session: events are switched off, and a connection
                // code other than 10, 27 or 2 is returned before anything is sent.
                MIPEthernet.configurarEnvioEvento(false, ObjetosGlobais.getConexao());

                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                if (ObjetosGlobais.getConexao().getRetorno() != 10
                    && ObjetosGlobais.getConexao().getRetorno() != 27
                    && ObjetosGlobais.getConexao().getRetorno() != 2) {
                    if (!isUsuarioCompleto) {
                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }
                        ObjetosGlobais.setEnviandoComando(false);
                    }
                    return ObjetosGlobais.getConexao().getRetorno();
                }            
            }
            if (isNovo) {
                // The device reply replaces the entity, so from here on its id and return code are
                // what the device sent back.
                chaveiro = (ChaveiroTAGEntity) MIPEthernet.adicionarChaveiroTAG(chaveiro, ObjetosGlobais.getConexao());
                flag = chaveiro.getRetorno();
                System.out.println("Retorno do MIP." + flag);
                // Code 133 is returned at once, after events and monitoring are restored for a
                // self-managed call.
                if (flag == 133) {
                    if (!isUsuarioCompleto) {
                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                        MIPEthernet.configurarEnvioEvento(true, ObjetosGlobais.getConexao());
                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }
                        ObjetosGlobais.setEnviandoComando(false);
                    }
    
                    return flag;
                } else if (flag == 13) {
                    // Example: a visitor reply of id 7 is moved into the visitor range as
                    // INICIO_ID_VISITANTE + 7 before the comparison.
                    if (!isMorador && chaveiro.getId() < ObjetosGlobais.INICIO_ID_VISITANTE) {
                        long novoId = ObjetosGlobais.INICIO_ID_VISITANTE + chaveiro.getId();
                        chaveiro.setId(novoId);
                    }
                    if (chaveiro.getId() > (id + 1)) {
                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                        chaveiro = (ChaveiroTAGEntity) MIPEthernet.adicionarChaveiroTAG(chaveiro, ObjetosGlobais.getConexao());
                        flag = chaveiro.getRetorno();
                        System.out.println("Retorno do MIP." + flag);
                    } else if (chaveiro.getId() < (id + 1)) {
                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                        // If clearing the SGA fails, events are turned back on and 135 is returned
                        // without adding anything.
                        if (!getChaveiroService().apagarChaveirosSGA(chaveiro, isMorador)) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                            MIPEthernet.configurarEnvioEvento(true, ObjetosGlobais.getConexao());
                            if (!isUsuarioCompleto) {
                                if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                                }
                                ObjetosGlobais.setEnviandoComando(false);
                            }
                            return 135;
                        }
                        chaveiro = (ChaveiroTAGEntity) MIPEthernet.adicionarChaveiroTAG(chaveiro, ObjetosGlobais.getConexao());
                        flag = chaveiro.getRetorno();
                        System.out.println("Retorno do MIP." + flag);
                    }
                }
            } else {
                // Editing sends editarChaveiroTAG, and the reply replaces the entity just as with
                // an add.
                chaveiro = (ChaveiroTAGEntity) MIPEthernet.editarChaveiroTAG(chaveiro, ObjetosGlobais.getConexao());
                flag = chaveiro.getRetorno();
                System.out.println("Retorno do MIP." + flag);

                // On 13, a reply id above the original ends the call with 11. Otherwise the
                // keychain is added and marked as new, so the store creates it instead of updating
                // it.
                if (flag == 13) {
                    if (chaveiro.getId() > (id)) {
                        if (!isUsuarioCompleto) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                            MIPEthernet.configurarEnvioEvento(true, ObjetosGlobais.getConexao());
                            if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                            }
                            ObjetosGlobais.setEnviandoComando(false);
                        }
                        return 11;
                    } else {
                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                        chaveiro = (ChaveiroTAGEntity) MIPEthernet.adicionarChaveiroTAG(chaveiro, ObjetosGlobais.getConexao());
                        flag = chaveiro.getRetorno();
                        System.out.println("Retorno do MIP." + flag);
                        isNovo = true;
                    }
                }

            }
            // Only a final device code of 10 reaches the store. A failing store call turns the
            // result into 135.
            if (flag == 10) {
                boolean retorno = false;
                if (isNovo) {
                    retorno = getChaveiroService().criarChaveiro(chaveiro, false);
                } else {
                    retorno = getChaveiroService().atualizarChaveiro(chaveiro);
                }

                if (retorno) {
                    if (isNovo) {
                        //Controle para todos os ID do tipo morador menores que o especificado como a partir do visitante
                        if (isMorador) {
                            ObjetosGlobais.setQuantidadeChaveiros(chaveiro.getId());
                        } else {
                            System.out.println("Usuario Chaveiro salvo = ID:" + chaveiro.getId());
                            ObjetosGlobais.setQuantidadeChaveirosVisitante(chaveiro.getId() - ObjetosGlobais.INICIO_ID_VISITANTE > 0 ? chaveiro.getId() - ObjetosGlobais.INICIO_ID_VISITANTE : 0L);
                            System.out.println("Ultimo ID Visitante = ID:" + ObjetosGlobais.getQuantidadeChaveirosVisitante());
                        }
                    }
                    // The timestamp for the keychain's category is saved only when this call owns
                    // the session. Batch callers save it themselves.
                    if (!isUsuarioCompleto) {
                        if (isMorador) {
                            salvarTempoArquivo(TempoArquivoEntity.TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_CHAVEIRO_TAG);
                        } else {
                            salvarTempoArquivo(TempoArquivoEntity.TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_CHAVEIRO_TAG_VISITANTE);
                        }
                    }
                    flag = 10;
                } else {
                    flag = 135;
                }
            }

            // Every path through the condominium branch that did not return early ends with this
            // cleanup.
            if (!isUsuarioCompleto) {
                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                MIPEthernet.configurarEnvioEvento(true, ObjetosGlobais.getConexao());
                if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                }
                ObjetosGlobais.setEnviandoComando(false);
            }
            return flag;
        } else {
            // Event sending was never switched off on this path, so only the state and the flag
            // are restored before returning 136.
            if (!isUsuarioCompleto) {
                if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                }
                ObjetosGlobais.setEnviandoComando(false);
            }
            return 136;
        }
    }

    /**
     * Gives an empty list when no condominium is connected.
     */
    public List<ChaveiroTAGEntity> buscarChaveirosIdPorUsuario(UsuarioEntity usuario) {
        CondominioEntity condominio = buscarCondominioConectado();
        if (condominio != null) {
            return getChaveiroService().buscarChaveirosIdPorUsuario(condominio, usuario);
        }
        return new ArrayList<ChaveiroTAGEntity>();
    }

    /**
     * Deletes on the device as well, and lets this call save the timestamp.
     */
    public boolean apagar(ChaveiroTAGEntity chaveiro) {
        return apagar(chaveiro, true);
    }

    /**
     * Leaves the timestamp save to this call (isUsuarioCompleto false).
     */
    public boolean apagar(ChaveiroTAGEntity chaveiro, boolean isExcluirChaveiroMIP) {
        return apagar(chaveiro, isExcluirChaveiroMIP, false);
    }

    /**
     * Returns true only when the device answers 10, or the device step is skipped, and the store
     * then deletes the keychain. Timestamp saving depends on isUsuarioCompleto, but the state and
     * the flag are reset on every return except the isVersaoTeste one.
     */
    public boolean apagar(ChaveiroTAGEntity chaveiro, boolean isExcluirChaveiroMIP, boolean isUsuarioCompleto) {
        CondominioEntity condominio = buscarCondominioConectado();
        if (condominio != null) {
            chaveiro.setCondominio(condominio);
            // In this mode only the store row is deleted: no device call, no timestamp and no
            // state change.
            if (ObjetosGlobais.isVersaoTeste()) {
                return getChaveiroService().apagar(chaveiro);
            }
            
            // Same resident/visitor split as in salvar. It only chooses which timestamp to save.
            boolean isMorador = true;

            if (chaveiro.getUsuario() != null 
                    && chaveiro.getUsuario().getTipoUsuario() != null  
                    && (chaveiro.getUsuario().getTipoUsuario().equals(Categoria.VISITANTE) 
                        || chaveiro.getUsuario().getTipoUsuario().equals(Categoria.PRESTADOR_SERVICO))) {
                isMorador = false;
            }
            int flag;
            // When the device is skipped, a 10 is set by hand so the store deletion below still
            // runs.
            if (isExcluirChaveiroMIP) {
                ObjetosGlobais.setEnviandoComando(true);
                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                // The device reply replaces the entity and carries the code checked below.
                chaveiro = (ChaveiroTAGEntity) MIPEthernet.excluirChaveiroTAG(chaveiro, ObjetosGlobais.getConexao());
            } else {
                chaveiro.setRetorno(10);
            }

            flag = chaveiro.getRetorno();
            System.out.println("Retorno do MIP." + flag);
            if (flag == 10) {
                if (getChaveiroService().apagar(chaveiro)) {
                    if (!isUsuarioCompleto) {
                        if (isMorador) {
                            salvarTempoArquivo(TempoArquivoEntity.TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_CHAVEIRO_TAG);
                        } else {
                            salvarTempoArquivo(TempoArquivoEntity.TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_CHAVEIRO_TAG_VISITANTE);
                        }
                    }
                    // The flag is cleared here even when isUsuarioCompleto is true.
                    if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                    }
                    ObjetosGlobais.setEnviandoComando(false);
                    return true;
                }
            }
        }

        // Reached when there is no condominium, when the device code is not 10, or when the store
        // deletion fails.
        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
        }
        ObjetosGlobais.setEnviandoComando(false);
        return false;
    }

    /**
     * nextInt(100000000) gives 0 to 99,999,999, so codes run from 1 to 100,000,000. They are never
     * 0 and pass validar. The 10 matches what a successful read returns.
     */
    public ChaveiroTAGEntity gerarCodigo() {
        ChaveiroTAGEntity retorno = new ChaveiroTAGEntity();
        retorno.setRetorno(10);
        retorno.setCodigo(GERADOR_CODIGO.nextInt(100000000) + 1);
        return retorno;
    }

    /**
     * Lazy creation with no locking. Each controller keeps its own instance.
     */
    private FotoService getFotoService() {
        if (fotoService == null) {
            fotoService = new FotoService();
        }
        return fotoService;
    }

    private DispositivoService getDispositivoService() {
        if (dispositivoService == null) {
            dispositivoService = new DispositivoService();
        }
        return dispositivoService;
    }

    private ChaveiroTAGService getChaveiroService() {
        if (chaveiroService == null) {
            chaveiroService = new ChaveiroTAGService();
        }
        return chaveiroService;
    }

    /**
     * Package-private. It attaches the condominium before the store lookup and returns false when
     * none is connected.
     */
    boolean buscarChaveiroRepetido(ChaveiroTAGEntity chaveiro, boolean isEdicao) {
        CondominioEntity condominio = buscarCondominioConectado();
        if (condominio != null) {
            chaveiro.setCondominio(condominio);
            return getChaveiroService().buscarChaveiroRepetido(chaveiro, isEdicao);
        }
        return false;
    }

    /**
     * Staging only: nothing is sent to the device here.
     */
    public int salvarEmLote(ChaveiroTAGEntity chaveiro) {
        return salvarEmLote(chaveiro, false);
    }

    /**
     * Collects keychains in ObjetosGlobais and always returns 10, even when no condominium is
     * connected. With isDezUsuarios true, the given entity is ignored and up to ten generated
     * entries are staged instead.
     */
    public int salvarEmLote(ChaveiroTAGEntity chaveiro, boolean isDezUsuarios) {
        CondominioEntity condominio = buscarCondominioConectado();
        if (condominio != null) {
            if (!isDezUsuarios) {
                // An id of null or 0 means a new entry. Its id is one above the larger of the
                // resident counter and the highest staged id. Example: counter 30 with staged ids
                // 31 and 33 gives 34.
                if (chaveiro.getId() == null || chaveiro.getId() == 0) {
                    System.out.println("Novo");
                    Long id = ObjetosGlobais.getQuantidadeChaveiros() != null ? ObjetosGlobais.getQuantidadeChaveiros().longValue() : 0L;
                    for (ChaveiroTAGEntity chaveiroLote : ObjetosGlobais.getListaChaveiros()) {
                        if (chaveiroLote.getId() > id) {
                            id = chaveiroLote.getId();
                        }
                    }
                    chaveiro.setId(id + 1);
                    chaveiro.setDataRegistro(getData());
                    chaveiro.setStatus(StatusSistema.ATIVO);
                    ObjetosGlobais.setChaveiro(chaveiro);
                } else {
                    System.out.println("Edicao");
                    // Replaces the staged entry that has the same id. set does not change the list
                    // size, so the loop stays valid. An id that is not found is ignored.
                    for (ChaveiroTAGEntity chaveiroLote : ObjetosGlobais.getListaChaveiros()) {
                        if (chaveiro.getId().equals(chaveiroLote.getId())) {
                            ObjetosGlobais.getListaChaveiros().set(ObjetosGlobais.getListaChaveiros().indexOf(chaveiroLote), chaveiro);
                            break;
                        }
                    }
                }
            } else {
                // Uses the same next-id rule as a single new entry, so generated ids follow both
                // the counter and the staged list.
                Long id = ObjetosGlobais.getQuantidadeChaveiros() != null ? ObjetosGlobais.getQuantidadeChaveiros().longValue() : 0L;

                for (ChaveiroTAGEntity chaveiroLote : ObjetosGlobais.getListaChaveiros()) {
                    if (chaveiroLote.getId() > id) {
                        id = chaveiroLote.getId();
                    }
                }

                VeiculoEntity veiculo = new VeiculoEntity();

                // Ids run from id + 1 to id + 10, and each code is a fixed base plus i. The size
                // check runs on every pass, so staging stops once the list holds 25 entries. All
                // items share one VeiculoEntity.
                for (int i = 1; i <= 10; i++) {
                    if (ObjetosGlobais.getListaChaveiros().size() < 25) {
                        ChaveiroTAGEntity item = new ChaveiroTAGEntity();
                        item.setId(id + i);
                        item.setCodigo(1285935716 + i);
                        item.setDataRegistro(getData());
                        item.setStatus(StatusSistema.ATIVO);
                        item.setVeiculo(veiculo);

                        UsuarioEntity usuario = new UsuarioEntity();
                        // Each generated user takes its keychain's id, for example "Usuario 34".
                        usuario.setId(item.getId());
                        usuario.setNome("Usuario " + usuario.getId());
                        item.setUsuario(usuario);
                        ObjetosGlobais.setChaveiro(item);
                    }
                }
            }
        }
        return 10;
    }

    /**
     * Always returns true, whether or not a match was found or a condominium is connected.
     */
    public Boolean apagarChaveiroEmLote(ChaveiroTAGEntity chaveiro) {
        CondominioEntity condominio = buscarCondominioConectado();
        if (condominio != null) {
            for (ChaveiroTAGEntity chaveiroLote : ObjetosGlobais.getListaChaveiros()) {
                if (chaveiro.getId().equals(chaveiroLote.getId())) {
                    // The break is required: going on iterating after remove would make the
                    // for-each throw ConcurrentModificationException.
                    ObjetosGlobais.getListaChaveiros().remove(ObjetosGlobais.getListaChaveiros().indexOf(chaveiroLote));
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Sends the whole staged list in one device call. It returns 10 when there is no condominium
     * or the list is empty, and the device code otherwise. Event sending is left unchanged.
     */
    public int enviarEmLote() {
        CondominioEntity condominio = buscarCondominioConectado();
        int flag = 10;
        ChaveiroTAG retorno;
        ObjetosGlobais.setEnviandoComando(true);
        if (condominio != null && ObjetosGlobais.getListaChaveiros().size() > 0) {

            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
            retorno = (ChaveiroTAGEntity) MIPEthernet.enviarChaveiroEmLote(ObjetosGlobais.getListaChaveiros(), ObjetosGlobais.getConexao());

            flag = retorno.getRetorno();
            System.out.println("Retorno do MIP." + flag);
        }

        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);        
        }
        ObjetosGlobais.setEnviandoComando(false);
        return flag;
    }

    /**
     * Asks the device to delete its batch with no list argument. It returns 10 when no condominium
     * is connected.
     */
    public int excluirLote() {
        CondominioEntity condominio = buscarCondominioConectado();
        int flag = 10;
        ChaveiroTAG retorno;
        ObjetosGlobais.setEnviandoComando(true);
        if (condominio != null) {
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
            retorno = (ChaveiroTAGEntity) MIPEthernet.excluirChaveiroEmLote(ObjetosGlobais.getConexao());
            flag = retorno.getRetorno();
            System.out.println("Retorno do MIP." + flag);
        }
        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);        
        }
        ObjetosGlobais.setEnviandoComando(false);
        return flag;
    }

    /**
     * Deletes only the store row that matches the code. The device is not contacted.
     */
    public boolean apagarChaveiroPeloCodigo(int codigoChaveiro) {
        CondominioEntity condominio = buscarCondominioConectado();
        if (condominio != null) {
            ChaveiroTAGEntity chaveiro = new ChaveiroTAGEntity();
            chaveiro.setCodigo(codigoChaveiro);
            chaveiro.setCondominio(condominio);
            return getChaveiroService().apagarPeloCodigo(chaveiro);
        }
        return false;
    }

    /**
     * Sends resident keychains from the store in pages, starting after the progress id kept in
     * ObjetosGlobais. With isSGACompleto true it loops until the last resident id is reached or
     * the device fails. Otherwise it sends one page per call, so repeated calls resume where the
     * last one stopped.
     */
    public int enviarEmLoteSGA(boolean isSGACompleto, boolean isListaEmLote) {
        CondominioEntity condominio = buscarCondominioConectado();
        int flag = 10;
        ChaveiroTAG retorno;
        if (condominio != null) {

            ObjetosGlobais.setEnviandoComando(true);
            long ultimoIDSGA = getChaveiroService().buscarUltimoIdMorador(condominio);
            long ultimoIDEnviado = ObjetosGlobais.getUltimoIDChaveiroEnviado();
            List<ChaveiroTAGEntity> lista;

            // With no resident in the store (last id 0), no page is sent.
            if (ultimoIDSGA > 0) {

                if (isSGACompleto) {
                    //envia em lotes ate alcancar o ultimo ID
                    while (ultimoIDEnviado < ultimoIDSGA) {
                        lista = getChaveiroService().buscarChaveirosEmLote(condominio, ultimoIDEnviado);

                        if (lista != null && lista.size() > 0) {

                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                            retorno = MIPEthernet.enviarChaveiroEmLote(lista, ObjetosGlobais.getConexao());
                            flag = retorno.getRetorno();
                            System.out.println("Retorno do MIP." + flag);
                            if (flag != 10) {
                                break;
                            }
                            // Progress moves to the last id of the page that was just sent.
                            ultimoIDEnviado = lista.get(lista.size() - 1).getId();
                            ObjetosGlobais.setUltimoIDChaveiroEnviado(ultimoIDEnviado);

                        }
                    }
                    // Progress is reset to 0 after the loop, even after a failure, so the next
                    // full send starts from the beginning.
                    ObjetosGlobais.setUltimoIDChaveiroEnviado(0L);
                } else {
                    
                    lista = getChaveiroService().buscarChaveirosEmLote(condominio, ultimoIDEnviado);

                    if (lista != null && lista.size() > 0) {
                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
                        retorno = MIPEthernet.enviarChaveiroEmLote(lista, ObjetosGlobais.getConexao());

                        flag = retorno.getRetorno();
                        System.out.println("Retorno do MIP." + flag);

                        // Progress moves only on success, so a failed page is sent again on the
                        // next call. Example: a page ending at id 100 stores 100, and the next
                        // call passes 100.
                        if (flag == 10) {
                            ultimoIDEnviado = lista.get(lista.size() - 1).getId();

                            ObjetosGlobais.setUltimoIDChaveiroEnviado(ultimoIDEnviado);
                        }
                    }
                    // enviou tudo: reinicia o controle
                    if (ultimoIDEnviado >= ultimoIDSGA) {
                        ObjetosGlobais.setUltimoIDChaveiroEnviado(0L);
                    }
                }
            }
            // The staged list is also sent, and its code replaces the SGA result.
            if (isListaEmLote) {
                flag = enviarEmLote();
            }
        }
        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);        
        }
        ObjetosGlobais.setEnviandoComando(false);
        return flag;
    }

    /**
     * Deletes residents by id from 1 up to the last resident id, then visitors from
     * INICIO_ID_VISITANTE up to the last visitor id. Each id goes through apagar with the device
     * included and isUsuarioCompleto true, and the first failure stops the run.
     */
    public boolean apagarTodos() {
        CondominioEntity condominio = buscarCondominioConectado();
        ObjetosGlobais.setEnviandoComando(true);
        boolean retorno = true;
        if (condominio != null) {
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
            // One entity is reused for every id. Since it has no user, apagar treats each one as a
            // resident, which does not matter because timestamps are skipped there.
            ChaveiroTAGEntity recurso = new ChaveiroTAGEntity();
            recurso.setCondominio(condominio);
            long ultimoRecursoMorador = getChaveiroService().buscarUltimoIdMorador(condominio);
            long ultimoRecursoVisitante = getChaveiroService().buscarUltimoIdVisitante(condominio);

            if (ultimoRecursoMorador > 0) {
                for (long id = 1; id <= ultimoRecursoMorador; id++) {
                    recurso.setId(id);
                    if (!apagar(recurso, true, true)) {
                        retorno = false;
                        break;
                    }
                }
            }
            // Visitors are deleted only if every resident deletion succeeded.
            if (ultimoRecursoVisitante > 0 && retorno) {
                for (long id = ObjetosGlobais.INICIO_ID_VISITANTE; id <= ultimoRecursoVisitante; id++) {
                    recurso.setId(id);
                    if (!apagar(recurso, true, true)) {
                        retorno = false;
                        break;
                    }
                }
            }

            //Salva data modificacao do banco
            salvarTempoArquivo(TempoArquivoEntity.TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_CHAVEIRO_TAG);
            salvarTempoArquivo(TempoArquivoEntity.TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_CHAVEIRO_TAG_VISITANTE);
            
            if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);        
            }
            ObjetosGlobais.setEnviandoComando(false);            
        } else {
            // Without a condominium nothing is deleted and the result is false.
            retorno = false;
        }
        // The final reset runs on both paths and covers the no-condominium case.
        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);        
        }
        ObjetosGlobais.setEnviandoComando(false);
        return retorno;
    }

}
