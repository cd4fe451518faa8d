package br.com.pelretra.mipethernet.controller.configuracoes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.FeriadoEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.Rede;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

/**
 * Routines that pull network, holiday, device and user data from the
 * controller and store it locally.
 *
 * Return codes: 10 success, 11 communication failure, 133 operation
 * cancelled, 135 failure while saving to the database.
 */
public class SincronizacaoController extends BaseController<TempoArquivoEntity> {

    /**
     * Progress step count passed to setMensagem; shared by every call on this instance.
     */
    private int sincAtual = 0;

    /**
     * Total passed with each progress message; this class never assigns it.
     */
    private int qtdTotal = 0;

    /**
     * With isAtualizacao, this only reads the general network configuration and saves it.
     * Otherwise it pushes IPv4, SCA and MIP client settings in that order, and each step works on
     * the object returned by the one before. Only IPv4 and MIP client are saved locally.
     */
    public int buscarDadosConfiguracaoRede(final ConexaoEntity conexao, ConfiguracaoEntity configuracao, boolean isAtualizacao) {
        int retorno = 10;

        if (ObjetosGlobais.getConexao(conexao) == null) {
            return 11;
        }
        // Without a stored configuration, a new one with id 1 is built from the connection's
        // getCondominio() value.
        if (configuracao == null) {
            configuracao = new ConfiguracaoEntity();
            configuracao.setCondominio(ObjetosGlobais.getConexao(conexao).getCondominio());
            configuracao.setId(1L);
            configuracao.setDataRegistro(this.getData());
            configuracao.setStatus(StatusSistema.ATIVO);
        }
        if (isAtualizacao) {
            // State 4 is set before every device call in this class.
            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
            configuracao = (ConfiguracaoEntity) MIPEthernet.buscarConfiguracaoRedeGeral(configuracao, ObjetosGlobais.getConexao(conexao));
            if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                configuracao.setDataRegistro(this.getData());
                configuracao.setStatus(StatusSistema.ATIVO);
                if (!this.getConfiguracaoService().atualizarConfiguracaoSistemaGeral(configuracao)) {
                    System.out.println("Erro");
                    return 135;
                } else {
                    System.out.println("Sincronismo - Salvando em todas as tabelas de configuracoes - Banco - Retorno SUCESSO");
                }
            }
        } else {
            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
            configuracao = (ConfiguracaoEntity) MIPEthernet.configurarRedeIPV4(configuracao, 9, ObjetosGlobais.getConexao(conexao));
            if (configuracao.getRetorno() != 10 || ObjetosGlobais.isCancelarOperacao()) {
                if (configuracao.getRetorno() == 133) {
                    return 133;
                }
                System.out.println(configuracao.getRetorno());
                return 11;
            } else {
                System.out.println("Sincronismo - Configuracao Rede IPv4 - Retorno SUCESSO");
            }
            // sincAtual is never reset in this class, so it keeps counting across calls. One full
            // run adds 10 steps: 2 here, 1 after discovery, 1 after SCA, 5 after the IPv4 save and
            // 1 after MIP client.
            sincAtual++;
            ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
            sincAtual++;
            ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);

            // Discovery is switched on locally after the IPv4 call, so the SCA call and the IPv4
            // save below carry it.
            configuracao.getConfigRede(Rede.TipoConexao.IPV4).setDiscovery(StatusSistema.ATIVO);

            sincAtual++;
            ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);

            // The link is checked again between device calls; an 11 here does not undo earlier
            // steps.
            if (!ObjetosGlobais.isConectado(conexao) || ObjetosGlobais.isCancelarOperacao()) {
                return 11;
            }

            System.out.println("Sincronismo - Configuracao Rede - Comunicação SCA - Inicio");
            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
            configuracao = (ConfiguracaoEntity) MIPEthernet.configurarServicoComunicacaoSCA(configuracao, 9, ObjetosGlobais.getConexao(conexao));
            if (configuracao.getRetorno() != 10 || ObjetosGlobais.isCancelarOperacao()) {
                if (configuracao.getRetorno() == 133) {
                    return 133;
                }

                return 11;
            }
            System.out.println("Sincronismo - Configuracao Rede - Comunicação SCA - Retorno SUCESSO");
            sincAtual++;
            ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);

            if (!ObjetosGlobais.isConectado(conexao) || ObjetosGlobais.isCancelarOperacao()) {
                return 11;
            }

            System.out.println("Sincronismo - Salvando na tabela de Rede IPv4 - Inicio");
            configuracao.setDataRegistro(this.getData());
            configuracao.setStatus(StatusSistema.ATIVO);
            ((Rede) configuracao.getConfigRede().get(Rede.TipoConexao.IPV4)).setDataRegistro(this.getData());
            ((Rede) configuracao.getConfigRede().get(Rede.TipoConexao.IPV4)).setStatus(StatusSistema.ATIVO);
            if (!this.getConfiguracaoService().atualizarConfigRede(configuracao, Rede.TipoConexao.IPV4)) {
                System.out.println("Erro");
                return 135;
            }
            System.out.println("Sincronismo - Salvando na tabela de Rede IPv4 - Banco - Retorno SUCESSO");
            sincAtual++;
            ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
            sincAtual++;
            ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
            sincAtual++;
            ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
            sincAtual++;
            ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
            sincAtual++;
            ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);

            // The IPv4 row is already saved at this point, so returning 11 here leaves it in
            // place.
            if (!ObjetosGlobais.isConectado(conexao) || ObjetosGlobais.isCancelarOperacao()) {
                return 11;
            }

            System.out.println("Sincronismo - Configuracao Rede MIP Cliente - Inicio");
            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
            configuracao = (ConfiguracaoEntity) MIPEthernet.configurarServicoRedeMIPCliente(configuracao, 9, ObjetosGlobais.getConexao(conexao));
            if (configuracao.getRetorno() != 10 || ObjetosGlobais.isCancelarOperacao()) {
                if (configuracao.getRetorno() == 133) {
                    return 133;
                }
                System.out.println(configuracao.getRetorno());
                return 11;
            }
            System.out.println("Sincronismo - Configuracao Rede MIP Cliente - Retorno SUCESSO");
            configuracao.setDataRegistro(this.getData());
            configuracao.setStatus(StatusSistema.ATIVO);
            // The MIP client row always uses id 1 and the parent's registration date.
            configuracao.getConfigRedeMIPCliente().setId(1L);
            configuracao.getConfigRedeMIPCliente().setDataRegistro(configuracao.getDataRegistro());
            if (!this.getConfiguracaoService().atualizarConfigRedeMIPCliente(configuracao)) {
                return 135;
            }
            System.out.println("Sincronismo - Configuracao Rede MIP Cliente - Banco - Retorno SUCESSO");
            sincAtual++;
            ObjetosGlobais.setMensagem("" + sincAtual, qtdTotal);
        }
        return retorno;
    }

    public int buscarDadosFeriado(ConexaoEntity conexao, final Long idRecurso) {
        int retorno = 10;
        if (ObjetosGlobais.getConexao(conexao) == null) {
            return 11;
        }

        if (!ObjetosGlobais.isConectado(conexao) || ObjetosGlobais.isCancelarOperacao()) {
            return 11;
        }
        System.out.println("Sincronismo - Feriados " + "Buscando FERIADO ID: " + idRecurso);
        FeriadoEntity feriado = new FeriadoEntity();
        feriado.setId(idRecurso);

        //Sincronismo Feriado (Buscando do MIP)
        ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
        feriado = (FeriadoEntity) MIPEthernet.buscarFeriado(feriado, ObjetosGlobais.getConexao(conexao));
        // A successful read still gives 11 when the cancel flag is set, since the 133 branch tests
        // the device code only.
        if (feriado.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
            //Salvar dados
            System.out.println("Sincronismo - Feriados - " + "Buscando Feriado ID: " + idRecurso + " Sucesso");
            feriado.setCondominio(ObjetosGlobais.getConexao(conexao).getCondominio());
            // A date sent by the device is kept; the local date is used only when it is missing.
            if (feriado.getDataRegistro() == null) {
                feriado.setDataRegistro(getData());
            }
            if (!this.getFeriadoService().atualizarFeriado(feriado)) {
                System.out.println("Sincronismo - Feriados - " + "Salvando Feriado no Banco ID: " + idRecurso + " Falha");
                retorno = 135;
            } else {
                System.out.println("Sincronismo - Feriados - " + "Salvando Feriado no Banco ID: " + idRecurso + " Sucesso");
                retorno = 10;
            }
        } else if (feriado.getRetorno() == 133) {
            return 133;
        } else {
            System.out.println("Sincronismo - Feriados - " + "Falha Feriado / Banco ID: " + idRecurso + " Falha");
            return 11;
        }
        return retorno;
    }

    public int buscarDadosDispositivo(ConexaoEntity conexao, Long idRecurso) {
        int retorno = 10;

        if (ObjetosGlobais.getConexao(conexao) == null) {
            return 11;
        }

        if (!ObjetosGlobais.isConectado(conexao) || ObjetosGlobais.isCancelarOperacao()) {
            return 11;
        }
        System.out.println("Sincronismo - Dispositivos " + "Buscando Dispositivo ID: " + idRecurso);
        DispositivoEntity dispositivo = new DispositivoEntity();
        dispositivo.setId(idRecurso);
        ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
        dispositivo = (DispositivoEntity) MIPEthernet.buscarDispositivo(dispositivo, ObjetosGlobais.getConexao(conexao));
        if (dispositivo.getTipoDispositivo() == Dispositivo.TipoDispositivo.MIP1000IP) {
            dispositivo.setUIDMIP(ObjetosGlobais.getConexao().getUIDMIP());
            dispositivo.setComplementoVersao(ObjetosGlobais.getConexao().getComplementoVersao());
        }
        dispositivo.setCondominio(ObjetosGlobais.getConexao(conexao).getCondominio());
        // A successful read still gives 11 when the cancel flag is set, since the 133 branch tests
        // the device code only.
        if (dispositivo.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
            System.out.println("Sincronismo - Dispositivos - " + "Buscando Dispositivo ID: " + idRecurso + " Sucesso");
            //Salvar Dados
            if (!this.getDispositivoService().atualizarDispositivo(dispositivo)) {
                System.out.println("Sincronismo - Dispositivos - " + "Salvando Dispositivo no Banco ID: " + idRecurso + " Falha");
                retorno = 135;
            } else {
                // The device type is recorded only after a successful save.
                addTipoDispositivo(dispositivo.getTipoDispositivo());
                // Inactive devices also refresh the key configuration through the software
                // controller.
                if (dispositivo.getStatus() == StatusSistema.INATIVO) {
                    getSoftwareController().atualizaSoftwareConfigTeclas(dispositivo);
                }
                System.out.println("Sincronismo - Dispositivos - " + "Salvando Dispositivo no Banco ID: " + idRecurso + " Sucesso");
                retorno = 10;
            }

        } else if (dispositivo.getRetorno() == 133) {
            retorno = 133;
        } else {
            System.out.println(dispositivo.getRetorno());
            retorno = 11;
        }
        // Progress is posted for every outcome, with idRecurso as the step and getIdDispositivo()
        // from getInfoSistema as the total.
        ObjetosGlobais.setMensagem("" + idRecurso, ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdDispositivo().intValue());
        return retorno;
    }

    /**
     * Same as the four-argument form with forcarSalvar false.
     */
    public int buscarDadosUsuario(ConexaoEntity conexao, Long idRecurso, boolean atualizacao) {
        return buscarDadosUsuario(conexao, idRecurso, atualizacao, false);
    }

    /**
     * Fetches one user by id and stores, updates or deletes it locally according to its status,
     * atualizacao and the id test. Returns 10, 11, 133 or 135.
     */
    public int buscarDadosUsuario(ConexaoEntity conexao, Long idRecurso, boolean atualizacao, boolean forcarSalvar) {

        int retorno = 10;

        if (!ObjetosGlobais.isConectado(conexao) || ObjetosGlobais.isCancelarOperacao()) {
            return 11;
        }
        System.out.println("Sincronismo - Usuarios " + "Buscando Usuario ID: " + idRecurso);
        UsuarioEntity usuario = new UsuarioEntity();
        usuario.setId(idRecurso);
        ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
        usuario = (UsuarioEntity) MIPEthernet.buscarUsuario(usuario, ObjetosGlobais.getConexao(conexao));
        usuario.setCondominio(ObjetosGlobais.getConexao(conexao).getCondominio());
        // A successful read still fails when the cancel flag is set. The 133 test then looks only
        // at the device code, so the result is 11.
        if (usuario.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
            if (usuario.getStatus().equals(StatusSistema.INATIVO)) {
                // During an update, an inactive user is saved when it passes the id test below or
                // forcarSalvar is set; otherwise it is deleted locally.
                if (atualizacao) {
                    // The id test passes only for an exact match with getInfoSistema. Below
                    // INICIO_ID_VISITANTE the id must equal getIdUsuario(); above it, it must
                    // equal getIdUsuarioVisitante() plus INICIO_ID_VISITANTE. An id equal to
                    // INICIO_ID_VISITANTE passes neither side.
                    if (
                            (usuario.getId() < br.com.pelretra.mipethernet.ObjetosGlobais.INICIO_ID_VISITANTE
                                    && usuario.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()))
                                    ||
                                    (
                                            usuario.getId() > br.com.pelretra.mipethernet.ObjetosGlobais.INICIO_ID_VISITANTE
                                                    && usuario.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante() + br.com.pelretra.mipethernet.ObjetosGlobais.INICIO_ID_VISITANTE)
                                    )
                                    ||
                                    forcarSalvar
                    ) {
                        if (!this.getUsuarioService().atualizarUsuario(usuario, true)) {
                            retorno = 135;
                        } else {
                            System.out.println("Sincronismo - Usuarios - " + "Atualizando Usuarios no Banco ID: " + idRecurso + " Sucesso 1");
                            retorno = 10;
                        }
                    } else if (!this.getUsuarioService().apagar(usuario)) {
                        retorno = 135;
                    } else {
                        System.out.println("Sincronismo - Usuarios - " + "Desativando Usuarios no Banco ID: " + idRecurso + " Sucesso 2");
                        retorno = 10;
                    }

                } else if (
                        (usuario.getId() < br.com.pelretra.mipethernet.ObjetosGlobais.INICIO_ID_VISITANTE
                                && usuario.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()))
                                ||
                                (
                                        usuario.getId() > br.com.pelretra.mipethernet.ObjetosGlobais.INICIO_ID_VISITANTE
                                                && usuario.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante() + br.com.pelretra.mipethernet.ObjetosGlobais.INICIO_ID_VISITANTE)
                                )
                                ||
                                forcarSalvar
                ) {
                    // Outside an update, an inactive user is saved only when it passes the id
                    // test; otherwise nothing is written and 10 is returned.
                    if (!this.getUsuarioService().atualizarUsuario(usuario, true)) {
                        retorno = 135;
                    } else {
                        System.out.println("Sincronismo - Usuarios - " + "Atualizando Usuarios no Banco ID: " + idRecurso + " Sucesso 3");
                        retorno = 10;
                    }
                }
            } else {
                // An active user is always saved during an update, whatever its id.
                if (atualizacao) {
                    System.out.println("Sincronismo - Usuarios - " + "Buscando Usuario ID: " + idRecurso + " Sucesso 4");
                    if (!this.getUsuarioService().atualizarUsuario(usuario, true)) {
                        retorno = 135;
                    } else {
                        System.out.println("Sincronismo - Usuarios - " + "Atualizando Usuarios no Banco ID: " + idRecurso + " Sucesso 4");
                        retorno = 10;
                    }
                } else if (
                        (usuario.getId() < br.com.pelretra.mipethernet.ObjetosGlobais.INICIO_ID_VISITANTE
                                && usuario.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()))
                                ||
                                (
                                        usuario.getId() > br.com.pelretra.mipethernet.ObjetosGlobais.INICIO_ID_VISITANTE
                                                && usuario.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante() + br.com.pelretra.mipethernet.ObjetosGlobais.INICIO_ID_VISITANTE)
                                )
                                ||
                                forcarSalvar
                ) {
                    if (!this.getUsuarioService().atualizarUsuario(usuario, true)) {
                        retorno = 135;
                    } else {
                        System.out.println("Sincronismo - Usuarios - " + "Atualizando Usuarios no Banco ID: " + idRecurso + " Sucesso 5");
                        retorno = 10;
                    }
                } else if (!this.getUsuarioService().criarUsuario(usuario, true)) {
                    if (
                        (usuario.getId() < br.com.pelretra.mipethernet.ObjetosGlobais.INICIO_ID_VISITANTE
                                && usuario.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario()))
                                ||
                                (
                                        usuario.getId() > br.com.pelretra.mipethernet.ObjetosGlobais.INICIO_ID_VISITANTE
                                                && usuario.getId().equals(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante() + br.com.pelretra.mipethernet.ObjetosGlobais.INICIO_ID_VISITANTE)
                                )
                                ||
                                forcarSalvar
                    ) {
                        if (!this.getUsuarioService().atualizarUsuario(usuario, true)) {
                            retorno = 135;
                        } else {
                            System.out.println("Sincronismo - Usuarios - " + "Atualizando Usuarios no Banco ID: " + idRecurso + " Sucesso 6");
                            retorno = 10;
                        }
                    }
                } else {
                    // Reached when an active user that failed the id test was created as new.
                    System.out.println("Sincronismo - Usuarios - " + "Salvando Usuarios no Banco ID: " + idRecurso + " Sucesso 6");
                    retorno = 10;
                }
            }
        } else if (usuario.getRetorno() == 133) {
            return 133;
        } else {
            System.out.println("Sincronismo - Usuarios - " + "Falha Usuarios no MIP - ID: " + idRecurso);
            System.out.println(usuario.getRetorno());
            return 11;
        }
        return retorno;
    }

    /**
     * Visitors take the same path as residents; the id alone decides which range of the id test
     * applies.
     */
    public int buscarDadosUsuarioVisitante(ConexaoEntity conexao, Long idRecurso, boolean atualizacao) {

        System.out.println("Sincronismo - Usuarios Visitante  ID: " + idRecurso);
        return buscarDadosUsuario(conexao, idRecurso, atualizacao);

    }

    /**
     * The result comes back in getRetorno() of the returned entity instead of as an int: 10, 11,
     * 13, 133 or 135.
     */
    public UsuarioEntity buscarDadosUsuarioOtimizado(ConexaoEntity conexao, Long idRecurso, boolean isVisitante) {
        UsuarioEntity usuario = new UsuarioEntity();
        if (!ObjetosGlobais.isConectado(conexao) || ObjetosGlobais.isCancelarOperacao()) {
            usuario.setRetorno(11);
            return usuario;
        }
        System.out.println("Sincronismo - Usuarios " + "Buscando Usuario ID: " + idRecurso);
        usuario.setId(idRecurso);
        ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
        usuario = (UsuarioEntity) MIPEthernet.buscarUsuarioAtivo(usuario, ObjetosGlobais.getConexao(conexao));
        usuario.setCondominio(ObjetosGlobais.getConexao(conexao).getCondominio());
        if (usuario.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
            // This is the upper id bound from getInfoSistemaSGA. With isVisitante, the visitor
            // value is shifted by INICIO_ID_VISITANTE so it lies in the same range as visitor ids;
            // a visitor value of 3 gives INICIO_ID_VISITANTE + 3.
            long totalUsuarioSGA = ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdUsuario();

            if (isVisitante) {
                totalUsuarioSGA = ObjetosGlobais.getConexao(conexao).getInfoSistemaSGA().getIdUsuarioVisitante() + br.com.pelretra.mipethernet.ObjetosGlobais.INICIO_ID_VISITANTE;
            }
            if (usuario.getId() <= totalUsuarioSGA) {
                // When the device answers with an id above idRecurso, the local rows between them
                // are removed first. For idRecurso 5 and an answer of 8, apagarEntreIDs gets 4 and
                // 8. A 135 set here stays set, because a later successful update does not reset
                // the return code.
                if (idRecurso < usuario.getId()) {
                    if (!this.getUsuarioService().apagarEntreIDs(usuario, (idRecurso - 1), usuario.getId())) {
                        usuario.setRetorno(135);
                    } else {
                        System.out.println("Sincronismo - Usuarios - " + "Desativando Usuarios no Banco ID: " + idRecurso + " Sucesso 1");
                    }
                }

                if (!this.getUsuarioService().atualizarUsuario(usuario, true)) {
                    usuario.setRetorno(135);
                } else {
                    System.out.println("Sincronismo - Usuarios - " + "Atualizando Usuarios no Banco ID: " + idRecurso + " Sucesso 2");
                }
            } else {
                // Above the bound the user is created. If creation fails, it is updated only when
                // its id is at or below the matching getInfoSistema limit. Otherwise nothing is
                // written and the code from the device is kept.
                if (!this.getUsuarioService().criarUsuario(usuario, true)) {
                    if (
                        (usuario.getId() < br.com.pelretra.mipethernet.ObjetosGlobais.INICIO_ID_VISITANTE
                                && usuario.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario())
                                ||
                                (
                                        usuario.getId() > br.com.pelretra.mipethernet.ObjetosGlobais.INICIO_ID_VISITANTE
                                                && usuario.getId() <= ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante() + br.com.pelretra.mipethernet.ObjetosGlobais.INICIO_ID_VISITANTE
                                )) {
                        if (!this.getUsuarioService().atualizarUsuario(usuario, true)) {
                            usuario.setRetorno(135);
                        } else {
                            System.out.println("Sincronismo - Usuarios - " + "Atualizando Usuarios no Banco ID: " + idRecurso + " Sucesso 4");
                        }
                    }
                } else {
                    System.out.println("Sincronismo - Usuarios - " + "Salvando Usuarios no Banco ID: " + idRecurso + " Sucesso 3");
                }
            }
        } else if (ObjetosGlobais.isCancelarOperacao()) {
            usuario.setRetorno(133);
            return usuario;
        } else if (usuario.getRetorno() != 13) {
            usuario.setRetorno(11);
        }
        return usuario;
    }

    public UsuarioEntity buscarDadosUsuarioVisitanteOtimizado(ConexaoEntity conexao, Long idRecurso) {

        System.out.println("Sincronismo - Usuarios Visitante  ID: " + idRecurso);
        return buscarDadosUsuarioOtimizado(conexao, idRecurso, true);
    }
}
