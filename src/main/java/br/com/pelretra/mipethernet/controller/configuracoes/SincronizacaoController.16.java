package br.com.pelretra.mipethernet.controller.configuracoes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.entity.enums.ConfiguracoesEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.Rede;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

/**
 * Pushes the stored configuration to the device one section at a time through MIPEthernet and
 * reports progress with ObjetosGlobais.setMensagem. Results are int codes: 10 for success, 133
 * passed through from the device, 11 for any other failure, and 135 when the database update after
 * a successful send fails. sincAtual is an instance field, so progress keeps counting across both
 * methods on the same controller.
 */
public class SincronizacaoController extends BaseController<TempoArquivoEntity> {

    //Controla o número da sincronização atual
    private int sincAtual = 0;
    //Quantidade total informada na mensagem de progresso
    private int qtdTotal = 0;

    /**
     * Loads the condominium configuration and sends thirteen sections in a fixed order. Any
     * failure returns at once, so later sections are not sent and sections already accepted by the
     * device are not undone here. On full success sincAtual has grown by 15: two each for buzzer
     * and admin password, one for each of the other eleven.
     */
    public int enviarDadosConfiguracao(ConexaoEntity conexao) {
        //Retorno padrao de sucesso
        int retorno = 10;

        // instancia um objeto configurar
        ConfiguracaoEntity configuracao;

        /* Verifica se a conexao existe */
        if (ObjetosGlobais.getConexao(conexao) == null) {
            // The connection is checked for null only here. Every later use calls
            // getConexao(conexao) again instead of keeping it in a local variable.
            return 11;
        }

        // instancia que contem os dados do condomonio
        CondominioEntity condominio;

        // obtem os dados do condominio
        condominio = ObjetosGlobais.getConexao(conexao).getCondominio();

        // instancia um novo objeto configurar
        configuracao = new ConfiguracaoEntity();

        // preenche o objeto
        configuracao.setId(1L);
        // adiciona o codomonio
        configuracao.setCondominio(condominio);
        // adiciona o data do registro
        configuracao.setDataRegistro(getData());
        // adiciona o status
        configuracao.setStatus(StatusSistema.ATIVO);

        //Obtem as configuracoes do banco
        configuracao = getConfiguracaoService().buscarPorId(configuracao);

        // The first lookup loads the base record. Each call below loads one more section by its
        // ConfiguracoesEnum key and copies only that section into configuracao. These must run
        // before the sends, because each send works from this object.
        configuracao.setConfigLabels(getConfiguracaoService().buscarPorId(configuracao, ConfiguracoesEnum.CONFIG_LABELS).getConfigLabels());
        configuracao.setConfigPanico(getConfiguracaoService().buscarPorId(configuracao, ConfiguracoesEnum.CONFIG_PANICO).getConfigPanico());
        configuracao.setConfigPorteiroAlerta(getConfiguracaoService().buscarPorId(configuracao, ConfiguracoesEnum.CONFIG_PORTEIRO_ALERTA).getConfigPorteiroAlerta());
        configuracao.setConfigTempoSensorPortaAberta(getConfiguracaoService().buscarPorId(configuracao, ConfiguracoesEnum.CONFIG_SENSOR_PORTA_ABERTA).getConfigTempoSensorPortaAberta());
        configuracao.setConfigTeclas(getConfiguracaoService().buscarPorId(configuracao, ConfiguracoesEnum.CONFIG_TECLAS_MIP).getConfigTeclas());
        configuracao.setConfigFechadurasAtivas(getConfiguracaoService().buscarPorId(configuracao, ConfiguracoesEnum.CONFIG_TEMPO_FECHADURA).getConfigFechadurasAtivas());

        // Every step below is gated on the connection still being up and no cancel having been
        // requested. A disconnect or cancel between steps ends the method with 11 before the next
        // send.
        if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {

            System.out.println("Sincronismo - Buzzer - Inicio");
            // The communication state is set to 4 before every send, and the same argument 8 is
            // passed to every MIPEthernet call in this class.
            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
            // configuracao is replaced by what the device call returns. Each later step reads from
            // that returned object, not from the one loaded above.
            configuracao = (ConfiguracaoEntity) MIPEthernet.configurarBuzzer(configuracao, 8, ObjetosGlobais.getConexao(conexao));

            // Success needs both return 10 and no pending cancel. A cancel that arrives after the
            // device has accepted this section still sends control to the else branch, which
            // returns 11.
            if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Sincronismo - Buzzer - Retorno SUCESSO");
                // Atualiza a mensagem
                sincAtual++;
                // The buzzer step counts as two progress units, so the counter goes from n to n+2
                // with a message for each. Changing this shifts every later progress value.
                ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                sincAtual++;
                ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
            } else {
                // verifica o codigo de erro retornado
                if (configuracao.getRetorno() == 133) {
                    // 133 is returned unchanged so callers can tell it apart from the generic 11.
                    // Every other device code becomes 11.
                    return 133;
                } else {
                    return 11;
                }
            }

            if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Sincronismo - Intertravamento - Inicio");
                ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
                configuracao = (ConfiguracaoEntity) MIPEthernet.configurarIntertravamento(configuracao, 8, ObjetosGlobais.getConexao(conexao));

                if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                    System.out.println("Sincronismo - Intertravamento - Retorno SUCESSO");
                    // Atualiza a mensagem
                    sincAtual++;
                    ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                } else {
                    // verifica o codigo de erro retornado
                    if (configuracao.getRetorno() == 133) {
                        return 133;
                    } else {
                        // The device code is only printed before being reduced to 11. The caller
                        // never receives it.
                        System.out.println(configuracao.getRetorno());
                        return 11;
                    }
                }

                if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
                    System.out.println("Sincronismo - Intervalo Leitura TAG - Inicio");
                    ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
                    configuracao = (ConfiguracaoEntity) MIPEthernet.configurarIntervaloLeitura(configuracao, 8, ObjetosGlobais.getConexao(conexao));

                    if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                        System.out.println("Sincronismo - Intervalo Leitura TAG - Retorno SUCESSO");
                        // Atualiza a mensagem
                        sincAtual++;
                        ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                    } else {
                        // verifica o codigo de erro retornado
                        if (configuracao.getRetorno() == 133) {
                            return 133;
                        } else {
                            System.out.println(configuracao.getRetorno());
                            return 11;
                        }
                    }

                    if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
                        System.out.println("Sincronismo - Mensagem Descanso - Inicio");
                        ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
                        configuracao = (ConfiguracaoEntity) MIPEthernet.configurarMensagemDescanso(configuracao, 8, ObjetosGlobais.getConexao(conexao));

                        if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                            System.out.println("Sincronismo - Mensagem Descanso - Retorno SUCESSO");
                            // Atualiza a mensagem
                            sincAtual++;
                            ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                        } else {
                            // verifica o codigo de erro retornado
                            if (configuracao.getRetorno() == 133) {
                                return 133;
                            } else {
                                System.out.println(configuracao.getRetorno());
                                return 11;
                            }
                        }

                        if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
                            System.out.println("Sincronismo - Tempo de Exibicao dos eventos - Inicio");
                            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
                            configuracao = (ConfiguracaoEntity) MIPEthernet.configurarTempoExibicaoEvento(configuracao, 8, ObjetosGlobais.getConexao(conexao));

                            if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                                System.out.println("Sincronismo - Tempo de Exibicao dos eventos - Retorno SUCESSO");
                                // Atualiza a mensagem
                                sincAtual++;
                                ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                            } else {
                                // verifica o codigo de erro retornado
                                if (configuracao.getRetorno() == 133) {
                                    return 133;
                                } else {
                                    System.out.println(configuracao.getRetorno());
                                    return 11;
                                }
                            }

                            if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
                                System.out.println("Sincronismo - Sobreposicao de eventos - Inicio");
                                ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
                                configuracao = (ConfiguracaoEntity) MIPEthernet.configurarSobreposicaoEvento(configuracao, 8, ObjetosGlobais.getConexao(conexao));

                                if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                                    System.out.println("Sincronismo - Sobreposicao de eventos - Retorno SUCESSO");
                                    // Atualiza a mensagem
                                    sincAtual++;
                                    ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                } else {
                                    // verifica o codigo de erro retornado
                                    if (configuracao.getRetorno() == 133) {
                                        return 133;
                                    } else {
                                        System.out.println(configuracao.getRetorno());
                                        return 11;
                                    }
                                }

                                if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
                                    System.out.println("Sincronismo - Senha de Admin - Inicio");
                                    ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
                                    configuracao = (ConfiguracaoEntity) MIPEthernet.configurarSenhaAdministrador(configuracao, 8, ObjetosGlobais.getConexao(conexao));

                                    if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                                        System.out.println("Sincronismo - Senha de Admin - Retorno SUCESSO");
                                        // Atualiza a mensagem
                                        sincAtual++;
                                        // The admin password step also counts as two progress
                                        // units, like the buzzer.
                                        ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                        sincAtual++;
                                        ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                    } else {
                                        // verifica o codigo de erro retornado
                                        if (configuracao.getRetorno() == 133) {
                                            return 133;
                                        } else {
                                            System.out.println(configuracao.getRetorno());
                                            return 11;
                                        }
                                    }

                                    if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
                                        System.out.println("Sincronismo - Configuracao Labels - Inicio");
                                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(4);
                                        configuracao = (ConfiguracaoEntity) MIPEthernet.configurarLabels(configuracao, 8, ObjetosGlobais.getConexao());

                                        if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                                            System.out.println("Sincronismo - Configuracao Labels - Retorno SUCESSO");
                                            // Atualiza a mensagem
                                            sincAtual++;
                                            ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                        } else {
                                            // verifica o codigo de erro retornado
                                            if (configuracao.getRetorno() == 133) {
                                                return 133;
                                            } else {
                                                System.out.println(configuracao.getRetorno());
                                                return 11;
                                            }
                                        }

                                        if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
                                            System.out.println("Sincronismo - Configuracao Panico - Inicio");
                                            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
                                            configuracao = (ConfiguracaoEntity) MIPEthernet.configurarPanico(configuracao, 8, ObjetosGlobais.getConexao(conexao));

                                            if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                                                System.out.println("Sincronismo - Configuracao Panico - Retorno SUCESSO");
                                                // Atualiza a mensagem
                                                sincAtual++;
                                                ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                            } else {
                                                // verifica o codigo de erro retornado
                                                if (configuracao.getRetorno() == 133) {
                                                    return 133;
                                                } else {
                                                    System.out.println(configuracao.getRetorno());
                                                    return 11;
                                                }
                                            }

                                            if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
                                                System.out.println("Sincronismo - Configuracao Porteiro Alerta - Inicio");
                                                ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
                                                configuracao = (ConfiguracaoEntity) MIPEthernet.configurarPorteiroAlerta(configuracao, 8, ObjetosGlobais.getConexao(conexao));

                                                if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                                                    System.out.println("Sincronismo - Configuracao Porteiro Alerta - Retorno SUCESSO");
                                                    // Atualiza a mensagem
                                                    sincAtual++;
                                                    ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                                } else {
                                                    // verifica o codigo de erro retornado
                                                    if (configuracao.getRetorno() == 133) {
                                                        return 133;
                                                    } else {
                                                        System.out.println(configuracao.getRetorno());
                                                        return 11;
                                                    }
                                                }

                                                if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
                                                    System.out.println("Sincronismo - Configuracao Sensor Porta Aberta - Inicio");
                                                    ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
                                                    configuracao = (ConfiguracaoEntity) MIPEthernet.configurarTempoSensorPortaAberta(configuracao, 8, ObjetosGlobais.getConexao(conexao));

                                                    if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                                                        System.out.println("Sincronismo - Configuracao Sensor Porta Aberta - Retorno SUCESSO");
                                                        // Atualiza a mensagem
                                                        sincAtual++;
                                                        ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                                    } else {
                                                        // verifica o codigo de erro retornado
                                                        if (configuracao.getRetorno() == 133) {
                                                            return 133;
                                                        } else {
                                                            System.out.println(configuracao.getRetorno());
                                                            return 11;
                                                        }
                                                    }

                                                    if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
                                                        System.out.println("Sincronismo - Configuracao Teclas MIP - Inicio");
                                                        ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
                                                        configuracao = (ConfiguracaoEntity) MIPEthernet.configurarTeclas(configuracao, 8, ObjetosGlobais.getConexao(conexao));

                                                        if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                                                            System.out.println("Sincronismo - Configuracao Teclas MIP - Retorno SUCESSO");
                                                            // Atualiza a mensagem
                                                            sincAtual++;
                                                            ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                                        } else {
                                                            // verifica o codigo de erro retornado
                                                            if (configuracao.getRetorno() == 133) {
                                                                return 133;
                                                            } else {
                                                                System.out.println(configuracao.getRetorno());
                                                                return 11;
                                                            }
                                                        }

                                                        if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
                                                            System.out.println("Sincronismo -Configuracao Tempo Fechadura - Inicio");
                                                            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
                                                            configuracao = (ConfiguracaoEntity) MIPEthernet.configurarTempoFechadurasAtivas(configuracao, 8, ObjetosGlobais.getConexao(conexao));

                                                            if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                                                                System.out.println("Sincronismo - Configuracao Tempo Fechadura - Retorno SUCESSO");
                                                                // Atualiza a mensagem
                                                                sincAtual++;
                                                                ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                                                            } else {
                                                                // verifica o codigo de erro retornado
                                                                if (configuracao.getRetorno() == 133) {
                                                                    return 133;
                                                                } else {
                                                                    System.out.println(configuracao.getRetorno());
                                                                    return 11;
                                                                }
                                                            }
                                                        } else {
                                                            // These else branches handle a lost connection or a
                                                            // cancel found before a step starts. No device call
                                                            // is made and the result is 11.
                                                            return 11;
                                                        }
                                                    } else {
                                                        return 11;
                                                    }
                                                } else {
                                                    return 11;
                                                }
                                            } else {
                                                return 11;
                                            }
                                        } else {
                                            return 11;
                                        }
                                    } else {
                                        // verifica o codigo de erro retornado
                                        if (configuracao.getRetorno() == 133) {
                                            return 133;
                                        } else {
                                            return 11;
                                        }
                                    }
                                } else {
                                    return 11;
                                }
                            } else {
                                return 11;
                            }
                        } else {
                            return 11;
                        }
                    } else {
                        return 11;
                    }
                } else {
                    return 11;
                }
            } else {
                return 11;
            }
        } else {
            return 11;
        }
        // Reached only when all thirteen sections return 10 with no cancel, so this returns 10.
        return retorno;
    }

    /**
     * Sends the network sections: IPv4, the SCA communication service, and the MIP client service.
     * After the MIP client send succeeds, it persists that section. It returns 10, 133, 11, or 135
     * with the same meanings as above. On full success sincAtual has grown by 10: IPv4 1, two
     * plain steps 2, SCA 1, five plain steps 5, MIP client 1. Run after enviarDadosConfiguracao
     * from 0, the counter ends at 25.
     */
    public int enviarDadosConfiguracaoRede(ConexaoEntity conexao) {
        // instancia que contem os dados do condomonio
        CondominioEntity condominio;
        // Returned only when every step below succeeds.
        int retorno = 10;

        // instancia um objeto configurar
        ConfiguracaoEntity configuracao;

        /* Verifica se a conexao existe */
        if (ObjetosGlobais.getConexao(conexao) == null) {
            return 11;
        }

        // obtem os dados do condominio
        condominio = ObjetosGlobais.getConexao(conexao).getCondominio();

        // instancia um novo objeto configurar
        configuracao = new ConfiguracaoEntity();

        // preenche o objeto
        configuracao.setId(1L);
        // adiciona o codomonio
        configuracao.setCondominio(condominio);
        // adiciona o data do registro
        configuracao.setDataRegistro(getData());
        // adiciona o status
        configuracao.setStatus(StatusSistema.ATIVO);

        // Only the CONFIG_REDE section is loaded. Unlike enviarDadosConfiguracao, the other
        // sections are not merged into this object.
        configuracao = getConfiguracaoService().buscarPorId(configuracao, ConfiguracoesEnum.CONFIG_REDE);

        // This first send is not gated on isConectado or an earlier cancel. Cancel is checked only
        // on its result.
        ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
        configuracao = (ConfiguracaoEntity) MIPEthernet.configurarRedeIPV4(configuracao, 8, ObjetosGlobais.getConexao(conexao));

        // A cancel after a device return of 10 still falls into the else branch and yields 11.
        if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
            System.out.println("Sincronismo - Configuracao Rede IPv4 - Retorno SUCESSO");
            // Atualiza a mensagem
            sincAtual++;
            ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
        } else {
            // verifica o codigo de erro retornado
            if (configuracao.getRetorno() == 133) {
                return 133;
            } else {
                System.out.println(configuracao.getRetorno());
                return 11;
            }
        }
        // Two progress units are added around the discovery change with no device call of their
        // own.
        sincAtual++;
        ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
        // Discovery is set after configurarRedeIPV4 has returned, so that call did not carry it.
        // The later calls receive this object with discovery active.
        configuracao.getConfigRede(Rede.TipoConexao.IPV4).setDiscovery(StatusSistema.ATIVO);
        sincAtual++;
        ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);

        // Gated like every later step: a lost connection or a pending cancel returns 11 before the
        // SCA send.
        if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
            System.out.println("Sincronismo - Configuracao Rede - Comunicação SCA - Inicio");
            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
            configuracao = (ConfiguracaoEntity) MIPEthernet.configurarServicoComunicacaoSCA(configuracao, 8, ObjetosGlobais.getConexao(conexao));

            if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Sincronismo - Configuracao Rede - Comunicação SCA - Retorno SUCESSO");
                sincAtual++;
                ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
            } else {
                // verifica o codigo de erro retornado
                if (configuracao.getRetorno() == 133) {
                    return 133;
                } else {
                    // Unlike the other failure paths, the SCA device code is not printed before
                    // being turned into 11.
                    return 11;
                }
            }
        } else {
            return 11;
        }
        // Five progress units are added with no device traffic. The per-call total of 10 and every
        // later progress value depend on this count.
        sincAtual++;
        ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
        sincAtual++;
        ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
        sincAtual++;
        ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
        sincAtual++;
        ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
        sincAtual++;
        ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);

        // A lost connection or a cancel here returns 11 after the progress above has already
        // advanced.
        if (ObjetosGlobais.isConectado(conexao) && !ObjetosGlobais.isCancelarOperacao()) {
            System.out.println("Sincronismo - Configuracao Rede MIP Cliente - Inicio");
            ObjetosGlobais.getConexao(conexao).getComunicacaoEstado().setEstado(4);
            configuracao = (ConfiguracaoEntity) MIPEthernet.configurarServicoRedeMIPCliente(configuracao, 8, ObjetosGlobais.getConexao(conexao));

            if (configuracao.getRetorno() == 10 && !ObjetosGlobais.isCancelarOperacao()) {
                System.out.println("Sincronismo - Configuracao Rede MIP Cliente - Retorno SUCESSO");
                // The stamp is taken after the device accepted the MIP client section. The parent
                // record and the MIP client record share the same registration date.
                configuracao.setDataRegistro(getData());
                configuracao.setStatus(StatusSistema.ATIVO);
                // The MIP client record is forced to id 1, so the update below always targets that
                // single row whatever id came back from the device call.
                configuracao.getConfigRedeMIPCliente().setId(1L);
                configuracao.getConfigRedeMIPCliente().setDataRegistro(configuracao.getDataRegistro());

                // The database is written only after the device has accepted the section. The
                // device change stays in place when this write fails.
                if (getConfiguracaoService().atualizarConfigRedeMIPCliente(configuracao)) {
                    System.out.println("Sincronismo - Configuracao Rede MIP Cliente - Banco - Retorno SUCESSO");
                    // Atualiza a mensagem
                    sincAtual++;
                    ObjetosGlobais.setMensagem(sincAtual + "", qtdTotal);
                } else {
                    // 135 means the device accepted the MIP client section but the database update
                    // returned false. Progress is not advanced for this step.
                    return 135;
                }
            } else {
                // verifica o codigo de erro retornado
                if (configuracao.getRetorno() == 133) {
                    return 133;
                } else {
                    System.out.println(configuracao.getRetorno());
                    return 11;
                }
            }
        } else {
            return 11;
        }

        // Reached only when IPv4, SCA, MIP client and the database update all succeed with no
        // cancel, so this returns 10.
        return retorno;
    }

}
