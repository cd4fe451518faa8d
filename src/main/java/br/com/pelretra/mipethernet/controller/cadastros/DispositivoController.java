/*
 * Connects the device registration screen, the local DispositivoService store and the MIPEthernet
 * device protocol for the building returned by buscarCondominioConectado. Save, delete and
 * remote-output actions share one sequence. They raise the command flag in ObjetosGlobais, move
 * the connection's ComunicacaoEstado to INICIO_ENVIO_DADO and talk to the device. The local store
 * changes only when the device answers 10. The state then goes back to MONITORANDO and the flag is
 * cleared before returning. Lookup methods turn service enum lists into screen labels read from
 * StringsSistema, and build reader lists in which some device types become one entry per reader.
 */
package br.com.pelretra.mipethernet.controller.cadastros;

import br.com.pelretra.mipethernet.sdk.comunicacao.ComunicacaoEstado;
import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity.TipoUpdateArquivo;
import br.com.pelretra.mipethernet.entity.service.ConfiguracaoService;
import br.com.pelretra.mipethernet.entity.service.DispositivoService;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.Botoeira;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.Configuracoes;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.FormaAcionamento;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.FuncaoDispositivo;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.Intertravamento;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.SaidaEscolhida;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.TipoDispositivo;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.Versoes;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoArquivo;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.cadastros.DispositivoPaneCadastro;
import br.com.pelretra.mipethernet.view.uteis.ValidacaoTela;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.TipoValidacao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DispositivoController extends BaseController<DispositivoEntity> {

    /**
     * Created on first use by getDispositivoService and reused by this instance; every service
     * call in this class goes through that getter rather than this field.
     */
    private DispositivoService dispositivoService;
    /**
     * Created on first use by getConfiguracaoService and then reused.
     */
    private ConfiguracaoService configuracaoService;
    /**
     * Screen whose fields validar reads and marks; it is only set by the one-argument constructor,
     * so validar needs an instance built with a view.
     */
    private DispositivoPaneCadastro view;

    /**
     * Leaves view null, so this instance can serve the lookup, save and delete methods but not
     * validar.
     */
    public DispositivoController() {
    }

    public DispositivoController(DispositivoPaneCadastro view) {
        this.view = view;
    }

    public List<DispositivoEntity> buscarDispositivos() {
        // Empty search text is passed on to the filtered overload.
        return buscarDispositivos("");
    }

    public List<DispositivoEntity> buscarDispositivos(String texto) {
        // With no connected building, a new empty list is returned so callers can iterate without
        // a null check; otherwise the service filters that building's devices by texto.
        CondominioEntity condominio = buscarCondominioConectado();
        if (condominio != null) {
            return getDispositivoService().buscarDispositivos(condominio, texto);
        }
        return new ArrayList<>();
    }

    public List<TipoDispositivo> buscarTiposDispositivo() {
        return getDispositivoService().buscarListaDispositivos();
    }

    /**
     * Each label key is "PELRETRA_" plus the enum constant name. A new constant needs a matching
     * entry in StringsSistema.
     */
    public List<String> buscarListaTiposDispositivo() {
        // Labels follow the order in which the service returns the types.
        List<TipoDispositivo> tipos = getDispositivoService().buscarListaDispositivos();
        List<String> retorno = new ArrayList<>();
        for (TipoDispositivo tipo : tipos) {
            retorno.add(StringsSistema.getString("PELRETRA_" + tipo.name()));
        }
        return retorno;
    }

    public List<Botoeira> buscarOpcoesBotoeira(boolean isVersaoArrombamento) {
        return getDispositivoService().buscarOpcoesBotoeira(isVersaoArrombamento);
    }

    public List<String> buscarListaOpcoesBotoeira(boolean isVersaoArrombamento) {
        // Applies the same PELRETRA_ label lookup as the type list to the botoeira options for the
        // given version flag.
        List<Botoeira> opcoes = getDispositivoService().buscarOpcoesBotoeira(isVersaoArrombamento);
        List<String> retorno = new ArrayList<>();
        for (Botoeira opcao : opcoes) {
            retorno.add(StringsSistema.getString("PELRETRA_" + opcao.name()));
        }
        return retorno;
    }

    public List<Intertravamento> buscarOpcoesIntertravamento() {
        return getDispositivoService().buscarOpcoesIntertravamento();
    }

    public List<String> buscarListaOpcoesIntertravamento() {
        // Same label lookup, applied to the interlock options.
        List<Intertravamento> opcoes = getDispositivoService().buscarOpcoesIntertravamento();
        List<String> retorno = new ArrayList<>();
        for (Intertravamento opcao : opcoes) {
            retorno.add(StringsSistema.getString("PELRETRA_" + opcao.name()));
        }
        return retorno;
    }

    public DispositivoEntity buscarDadosDispositivo(DispositivoEntity dispositivo) {
        // The connected building is written onto the caller's entity before the id lookup, so that
        // object is changed even when the service finds nothing; null is returned when no building
        // is connected.
        CondominioEntity condominio = buscarCondominioConectado();
        if (condominio != null) {
            dispositivo.setCondominio(condominio);
            return getDispositivoService().buscarPorId(dispositivo);
        }
        return null;
    }

    //<editor-fold desc="Servicos" defaultstate="collapsed">
    private DispositivoService getDispositivoService() {
        // Lazy creation; the same service instance serves every later call on this controller.
        if (dispositivoService == null) {
            dispositivoService = new DispositivoService();
        }
        return dispositivoService;
    }

    private ConfiguracaoService getConfiguracaoService() {
        if (configuracaoService == null) {
            configuracaoService = new ConfiguracaoService();
        }
        return configuracaoService;
    }
    //</editor-fold>

    //<editor-fold desc="Validacao" defaultstate="collapsed">
    @Override
    public boolean validar() {
        // Starts true and is only ever lowered, so every field is still checked and marked after
        // an earlier failure.
        boolean retorno = true;
        // Resets the name field to its neutral look first, clearing an error mark left by a
        // previous run.
        ComponentesFactory.configurarValidacao(view.getTxtNome(), TipoValidacao.DEFAULT, "");
        retorno = ValidacaoTela.validaVazio(view.getTxtNome()) && retorno;
        if (!retorno) {
            ComponentesFactory.configurarValidacao(view.getTxtNome(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_NOME_INVALIDO"));
        } else {
            ComponentesFactory.configurarValidacao(view.getTxtNome(), TipoValidacao.DEFAULT, "");
        }

        // For REMOTE only the name is validated, and none of the output fields are touched.
        if (!view.getTipoDispositivo().equals(TipoDispositivo.REMOTE)) {
            // Output fields are reset first so that an error mark from an earlier validation does
            // not linger when the field now passes.
            ComponentesFactory.configurarValidacao(view.getTxtTempoAcionamentoUm(), TipoValidacao.DEFAULT, "");
            ComponentesFactory.configurarValidacao(view.getTxtTempoSensorUm(), TipoValidacao.DEFAULT, "");
            ComponentesFactory.configurarValidacao(view.getTxtNomeSaidaUm(), TipoValidacao.DEFAULT, "");

            // The first output's name must not be empty; a failure marks the field with
            // PELRETRA_CAMPO_INVALIDO.
            if (ValidacaoTela.validaVazio(view.getTxtNomeSaidaUm())) {
                ComponentesFactory.configurarValidacao(view.getTxtNomeSaidaUm(), TipoValidacao.DEFAULT, "");
            } else {
                ComponentesFactory.configurarValidacao(view.getTxtNomeSaidaUm(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
                retorno = false;
            }
            // Activation and sensor times must both pass validaApenasNumero with the flags false
            // and true; each failure marks only its own field.
            if (ValidacaoTela.validaApenasNumero(view.getTxtTempoAcionamentoUm(), false, true)) {
                ComponentesFactory.configurarValidacao(view.getTxtTempoAcionamentoUm(), TipoValidacao.DEFAULT, "");
            } else {
                ComponentesFactory.configurarValidacao(view.getTxtTempoAcionamentoUm(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
                retorno = false;
            }

            if (ValidacaoTela.validaApenasNumero(view.getTxtTempoSensorUm(), false, true)) {
                ComponentesFactory.configurarValidacao(view.getTxtTempoSensorUm(), TipoValidacao.DEFAULT, "");
            } else {
                ComponentesFactory.configurarValidacao(view.getTxtTempoSensorUm(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
                retorno = false;
            }

            // Second-output fields are checked only for types in
            // listaDispositivo2Acionamentos(false), and only when the view does not report an XPE
            // Fit ID; otherwise their content is ignored even if invalid.
            if (isDispositivo2Acionamentos(view.getTipoDispositivo()) && !view.isXPEFitID()) {
                ComponentesFactory.configurarValidacao(view.getTxtTempoAcionamentoDois(), TipoValidacao.DEFAULT, "");
                ComponentesFactory.configurarValidacao(view.getTxtTempoSensorDois(), TipoValidacao.DEFAULT, "");
                ComponentesFactory.configurarValidacao(view.getTxtNomeSaidaDois(), TipoValidacao.DEFAULT, "");

                if (ValidacaoTela.validaVazio(view.getTxtNomeSaidaDois())) {
                    ComponentesFactory.configurarValidacao(view.getTxtNomeSaidaDois(), TipoValidacao.DEFAULT, "");
                } else {
                    ComponentesFactory.configurarValidacao(view.getTxtNomeSaidaDois(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
                    retorno = false;
                }

                if (ValidacaoTela.validaApenasNumero(view.getTxtTempoAcionamentoDois(), false, true)) {
                    ComponentesFactory.configurarValidacao(view.getTxtTempoAcionamentoDois(), TipoValidacao.DEFAULT, "");
                } else {
                    ComponentesFactory.configurarValidacao(view.getTxtTempoAcionamentoDois(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
                    retorno = false;
                }

                if (ValidacaoTela.validaApenasNumero(view.getTxtTempoSensorDois(), false, true)) {
                    ComponentesFactory.configurarValidacao(view.getTxtTempoSensorDois(), TipoValidacao.DEFAULT, "");
                } else {
                    ComponentesFactory.configurarValidacao(view.getTxtTempoSensorDois(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
                    retorno = false;
                }
            }
        }

        // Example: on a non-REMOTE device, an empty name and a non-numeric first activation time
        // mark both fields ERRO and return false, and the other fields are shown neutral.
        return retorno;
    }
    //</editor-fold>

    public int salvar(DispositivoEntity dispositivo) {
        // Returns a status code: the device's getRetorno value, 134 when no last id can be read,
        // 135 when the local update fails after the device accepted, and 136 when no building is
        // connected. In test mode the device is skipped and only 10 or 135 come back.
        System.out.println("Tentando Salvar");
        CondominioEntity condominio = buscarCondominioConectado();
        boolean isNovo = false;
        Long id;
        int retorno;
        int flag;
        // Set before the building check, so every return path below must clear it again, and each
        // one does.
        ObjetosGlobais.setEnviandoComando(true);

        if (condominio != null) {
            dispositivo.setCondominio(condominio);

            // Marks the start of the exchange. Each exit restores MONITORANDO only while the state
            // is still INICIO_ENVIO_DADO, so a state set elsewhere in the meantime is left alone.
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);

            // A null id marks a new record, whose id is the building's highest stored id plus one;
            // for example, a last id of 7 gives the new device id 8.
            if (dispositivo.getId() == null) {
                id = getDispositivoService().buscarUltimoId(condominio);
                System.out.println("id:" + id);
                // Without a last id no new id can be assigned, so the state is restored and 134 is
                // returned before the device is contacted.
                if (id == null) {
                    if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                    }
                    ObjetosGlobais.setEnviandoComando(false);
                    return 134;
                }
                isNovo = true;
                dispositivo.setId(id + 1);
                // Registration date and ATIVO status are set only for new devices; edits keep the
                // values already on the entity.
                dispositivo.setDataRegistro(getData());
                dispositivo.setStatus(StatusSistema.ATIVO);
            } else {
                isNovo = false;
            }

            // Outside test mode the device is contacted first, and the local copy changes only
            // after it answers 10.
            if (!ObjetosGlobais.isVersaoTeste()) {
                flag = -1;

                if (isNovo) {
                    // The protocol's returned object replaces dispositivo. What is then persisted
                    // and passed to atualizaTeclaAcionamento is that answer, which carries the
                    // retorno code.
                    dispositivo = (DispositivoEntity) MIPEthernet.adicionarDispositivo(dispositivo, ObjetosGlobais.getConexao());
                    flag = dispositivo.getRetorno();
                    System.out.println("Retorno do MIP." + flag);
                    if (flag == 10) {
                        // The same atualizarDispositivo call stores both new and edited devices.
                        // If it fails, the device already holds the change, the method reports
                        // 135, and the time-file update is skipped.
                        if (getDispositivoService().atualizarDispositivo(dispositivo)) {
                            // Records a TEMPO_DISPOSITIVO change for ARQUIVO_SGA only after both
                            // the device and the local store have succeeded.
                            salvarTempoArquivo(TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_DISPOSITIVO);
                            flag = 10;
                        } else {
                            flag = 135;
                        }
                    }
                } else {
                    dispositivo = (DispositivoEntity) MIPEthernet.editarDispositivo(dispositivo, ObjetosGlobais.getConexao());
                    flag = dispositivo.getRetorno();
                    System.out.println("Retorno do MIP." + flag);

                    if (flag == 10) {
                        // Same local update and time-file rule as for a new device, applied to the
                        // edited one.
                        if (getDispositivoService().atualizarDispositivo(dispositivo)) {
                            salvarTempoArquivo(TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_DISPOSITIVO);
                            flag = 10;
                        } else {
                            flag = 135;
                        }
                    }
                }

                // Runs only when both the device and the local store succeeded, for new and edited
                // devices alike.
                if (flag == 10) {
                    atualizaTeclaAcionamento(dispositivo);
                }

                if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                }
                ObjetosGlobais.setEnviandoComando(false);
                return flag;
            } else {
                // Test mode never calls MIPEthernet; the local update result alone chooses between
                // 10 and 135.
                if (getDispositivoService().atualizarDispositivo(dispositivo)) {
                    retorno = 10;
                } else {
                    retorno = 135;
                }
                if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                }
                ObjetosGlobais.setEnviandoComando(false);
                return retorno;
            }
        }
        // Reached only when no building is connected. This method did not set INICIO_ENVIO_DADO on
        // this path, so the check acts only if something else left that state.
        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
        }
        ObjetosGlobais.setEnviandoComando(false);
        return 136;
    }

    public boolean apagar(DispositivoEntity dispositivo) {
        // Returns true only when the record was removed. In test mode the local delete result
        // decides. Otherwise the device must answer 10 and the local delete must then succeed.
        CondominioEntity condominio = buscarCondominioConectado();
        int flag;
        // Cleared again on each of the three return paths below.
        ObjetosGlobais.setEnviandoComando(true);
        if (condominio != null) {
            dispositivo.setCondominio(condominio);

            // Test mode deletes only the local record and returns without touching
            // ComunicacaoEstado.
            if (ObjetosGlobais.isVersaoTeste()) {
                boolean apagado = getDispositivoService().apagar(dispositivo);
                ObjetosGlobais.setEnviandoComando(false);
                return apagado;
            } else {
                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);

                // excluirDispositivo's answer replaces the entity, and its retorno decides whether
                // the local record is touched.
                dispositivo = (DispositivoEntity) MIPEthernet.excluirDispositivo(dispositivo, ObjetosGlobais.getConexao());
                flag = dispositivo.getRetorno();
                System.out.println("Retorno do MIP." + flag);
                // The && order matters: the local delete runs only after the device answered 10.
                // If the local delete then fails, control falls through to return false while the
                // device is already changed.
                if (flag == 10
                        && getDispositivoService().apagar(dispositivo)) {
                    salvarTempoArquivo(TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_DISPOSITIVO);
                    if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                    }
                    ObjetosGlobais.setEnviandoComando(false);
                    return true;
                }
            }
        }
        // Shared exit for a missing building, a device answer other than 10, or a failed local
        // delete.
        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
        }
        ObjetosGlobais.setEnviandoComando(false);
        return false;
    }

    public List<String> buscarListaAcionamentos(boolean isXPEBio) {

        // Label keys come from string concatenation with the enum constant, which uses its
        // toString. Arrays.asList returns a fixed-size list, so callers cannot add or remove
        // labels.
        if (isXPEBio) {
            // With isXPEBio there are seven options that add the biometric combinations; otherwise
            // only tag, password and tag with password are offered, in that order.
            return Arrays.asList(
                    StringsSistema.getString("PELRETRA_" + FormaAcionamento.SOMENTE_TAG),
                    StringsSistema.getString("PELRETRA_" + FormaAcionamento.SOMENTE_SENHA),
                    StringsSistema.getString("PELRETRA_" + FormaAcionamento.SOMENTE_BIOMETRIA),
                    StringsSistema.getString("PELRETRA_" + FormaAcionamento.TAG_SENHA),
                    StringsSistema.getString("PELRETRA_" + FormaAcionamento.TAG_BIOMETRIA),
                    StringsSistema.getString("PELRETRA_" + FormaAcionamento.BIOMETRIA_SENHA),
                    StringsSistema.getString("PELRETRA_" + FormaAcionamento.SENHA_TAG_BIOMETRIA));
        } else {
            return Arrays.asList(
                    StringsSistema.getString("PELRETRA_" + FormaAcionamento.SOMENTE_TAG),
                    StringsSistema.getString("PELRETRA_" + FormaAcionamento.SOMENTE_SENHA),
                    StringsSistema.getString("PELRETRA_" + FormaAcionamento.TAG_SENHA));
        }
    }

    public List<String> buscarListaAcionamentosXRE(boolean isXREPlus) {
        // The XRE Plus list inserts BOTAO_C between BOTAO_B and BOTAO_P, which moves BOTAO_P from
        // index 3 to index 4.
        if (isXREPlus) {
            return Arrays.asList(
                    StringsSistema.getString("PELRETRA_" + FormaAcionamento.NENHUM),
                    StringsSistema.getString("PELRETRA_" + FormaAcionamento.BOTAO_A),
                    StringsSistema.getString("PELRETRA_" + FormaAcionamento.BOTAO_B),
                    StringsSistema.getString("PELRETRA_" + FormaAcionamento.BOTAO_C),
                    StringsSistema.getString("PELRETRA_" + FormaAcionamento.BOTAO_P));
        } else {
            return Arrays.asList(
                    StringsSistema.getString("PELRETRA_" + FormaAcionamento.NENHUM),
                    StringsSistema.getString("PELRETRA_" + FormaAcionamento.BOTAO_A),
                    StringsSistema.getString("PELRETRA_" + FormaAcionamento.BOTAO_B),
                    StringsSistema.getString("PELRETRA_" + FormaAcionamento.BOTAO_P));
        }
    }

    public List<String> buscarListaAcionamentosSS() {
        // Fixed order: biometry only, tag only, then tag with biometry.
        return Arrays.asList(
                StringsSistema.getString("PELRETRA_" + FormaAcionamento.SOMENTE_BIOMETRIA),
                StringsSistema.getString("PELRETRA_" + FormaAcionamento.SOMENTE_TAG),
                StringsSistema.getString("PELRETRA_" + FormaAcionamento.TAG_BIOMETRIA));
    }

    public List<String> buscarListaAcionamentosCT(boolean isCTPB) {
        // CTPB gets the same three options as the SS list; otherwise the list holds SOMENTE_TAG
        // alone.
        if (isCTPB) {
            return Arrays.asList(
                    StringsSistema.getString("PELRETRA_" + FormaAcionamento.SOMENTE_BIOMETRIA),
                    StringsSistema.getString("PELRETRA_" + FormaAcionamento.SOMENTE_TAG),
                    StringsSistema.getString("PELRETRA_" + FormaAcionamento.TAG_BIOMETRIA));
        } else {
            return Arrays.asList(
                    StringsSistema.getString("PELRETRA_" + FormaAcionamento.SOMENTE_TAG));
        }
    }

    public List<String> buscarListaAcionamentosFacial() {
        // Fixed order: face, tag only, then face with tag.
        return Arrays.asList(
                StringsSistema.getString("PELRETRA_" + FormaAcionamento.FACE),
                StringsSistema.getString("PELRETRA_" + FormaAcionamento.SOMENTE_TAG),
                StringsSistema.getString("PELRETRA_" + FormaAcionamento.FACE_TAG));
    }

    public List<FuncaoDispositivo> buscarOpcoesFuncaoDispositivo() {
        return getDispositivoService().buscarOpcoesFuncaoDispositivo();
    }

    public List<String> buscarListaOpcoesFuncaoDispositivo() {
        // DISPENSER is left out, so after any DISPENSER entry the positions here no longer match
        // the list from buscarOpcoesFuncaoDispositivo.
        List<FuncaoDispositivo> opcoes = getDispositivoService().buscarOpcoesFuncaoDispositivo();
        List<String> retorno = new ArrayList<>();
        for (FuncaoDispositivo opcao : opcoes) {
            if (!opcao.equals(FuncaoDispositivo.DISPENSER)) {
                retorno.add(StringsSistema.getString("PELRETRA_" + opcao.name()));
            }
        }
        return retorno;
    }

    public List<String> buscarListaOpcoesSaidas() {
        // Two fixed labels, SAIDA_1 first and SAIDA_2 second.
        return Arrays.asList(
                StringsSistema.getString("PELRETRA_" + SaidaEscolhida.SAIDA_1),
                StringsSistema.getString("PELRETRA_" + SaidaEscolhida.SAIDA_2));
    }

    public List<Configuracoes> buscarOpcoesArrombamento() {
        // Defaults to the variant with isXpeXltXre set to true.
        return buscarOpcoesArrombamento(true);
    }

    public List<Configuracoes> buscarOpcoesArrombamento(boolean isXpeXltXre) {
        return getDispositivoService().buscarOpcoesArrombamento(isXpeXltXre);
    }

    /**
     * Label keys here use the "PELRETRA_ARROMBAMENTO_" prefix, not the plain one.
     */
    public List<String> buscarListaOpcoesArrombamento(List<Configuracoes> opcoes) {
        // Converts whatever list the caller passes, so it pairs with the options from
        // buscarOpcoesArrombamento(boolean).
        List<String> retorno = new ArrayList<>();
        for (Configuracoes opcao : opcoes) {
            retorno.add(StringsSistema.getString("PELRETRA_ARROMBAMENTO_" + opcao.name()));
        }
        return retorno;
    }

    public List<String> buscarListaOpcoesArrombamento() {
        // Uses the service's no-argument buscarOpcoesArrombamento, not this class's no-argument
        // version that passes true, so the two come from different service calls.
        List<Configuracoes> opcoes = getDispositivoService().buscarOpcoesArrombamento();
        List<String> retorno = new ArrayList<>();
        for (Configuracoes opcao : opcoes) {
            retorno.add(StringsSistema.getString("PELRETRA_ARROMBAMENTO_" + opcao.name()));
        }
        return retorno;
    }

    public List<StatusSistema> buscarOpcoesEventoBotoeira() {
        return getDispositivoService().buscarOpcoesEventoBotoeira();
    }

    public List<String> buscarListaOpcoesEventoBotoeira() {
        // Each event option is labelled with the plain PELRETRA_ prefix plus its StatusSistema
        // name.
        List<StatusSistema> opcoes = getDispositivoService().buscarOpcoesEventoBotoeira();
        List<String> retorno = new ArrayList<>();
        for (StatusSistema opcao : opcoes) {
            retorno.add(StringsSistema.getString("PELRETRA_" + opcao.name()));
        }
        return retorno;
    }

    public List<Configuracoes> buscarOpcoesCaronaXRE() {
        return getDispositivoService().buscarOpcoesCaronaXRE();
    }

    /**
     * Label keys here use the "PELRETRA_CARONA_" prefix.
     */
    public List<String> buscarListaOpcoesCaronaXRE() {
        // Options come from the service's XRE carona list; the label order follows that list.
        List<Configuracoes> opcoes = getDispositivoService().buscarOpcoesCaronaXRE();
        List<String> retorno = new ArrayList<>();
        for (Configuracoes opcao : opcoes) {
            retorno.add(StringsSistema.getString("PELRETRA_CARONA_" + opcao.name()));
        }
        return retorno;
    }

    public List<DispositivoEntity> buscarDispositivosLerRecurso() {
        // Builds the list of devices whose resources can be read. With no connected building, the
        // result is the empty list created below.
        CondominioEntity condominio = buscarCondominioConectado();
        List<DispositivoEntity> retorno = new ArrayList<>();
        if (condominio != null) {

            retorno = getDispositivoService().buscarDispositivosLerRecurso(condominio);

            if (retorno != null && !retorno.isEmpty()) {
                // When the first stored device is a MIP1000IP and the building has a non-empty MIP
                // name, that object, as returned by the service, is renamed to the MIP name.
                if (retorno.size() > 0
                        && retorno.get(0).getTipoDispositivo().equals(TipoDispositivo.MIP1000IP)
                        && condominio.getNomeMip() != null && !condominio.getNomeMip().isEmpty()) {
                    retorno.get(0).setNome(condominio.getNomeMip());
                }

                List<DispositivoEntity> dispositivosRetorno = new ArrayList<>();
                DispositivoEntity dispositivoNovo;

                for (DispositivoEntity dispositivo : retorno) {

                    // CT30002PB, SS3420MF and SS3430MF are kept out of the direct copy. Only
                    // CT30002PB is expanded afterwards, so SS3420MF and SS3430MF devices do not
                    // appear in the result.
                    if (!dispositivo.getTipoDispositivo().equals(TipoDispositivo.CT30002PB)
                            && !dispositivo.getTipoDispositivo().equals(TipoDispositivo.SS3420MF)
                            && !dispositivo.getTipoDispositivo().equals(TipoDispositivo.SS3430MF)) {

                        dispositivosRetorno.add(dispositivo);

                    } else {
                        if (dispositivo.getTipoDispositivo().equals(TipoDispositivo.CT30002PB)) {
                            // Each CT30002PB yields four entries that share its id, address,
                            // version and building and differ in leitorEscolhido, from 1 to 4. For
                            // example, a device named Portaria becomes Portaria - plus the
                            // PELRETRA_LEITOR label and 1, then 2, 3 and 4.
                            for (int leitorCT = 1; leitorCT
                                    <= 4; leitorCT++) {
                                dispositivoNovo = new DispositivoEntity();
                                dispositivoNovo.setId(dispositivo.getId());
                                dispositivoNovo.setDataRegistro(dispositivo.getDataRegistro());
                                dispositivoNovo.setNome(dispositivo.getNome() + " - " + StringsSistema.getString("PELRETRA_LEITOR")
                                        + " " + leitorCT);
                                dispositivoNovo.setTipoDispositivo(dispositivo.getTipoDispositivo());
                                dispositivoNovo.setEndereco(dispositivo.getEndereco());
                                dispositivoNovo.setVersao(dispositivo.getVersao());
                                dispositivoNovo.setLeitorEscolhido(leitorCT);
                                dispositivoNovo.setCondominio(dispositivo.getCondominio());

                                dispositivosRetorno.add(dispositivoNovo);

                            }
                        }
                    }
                }
                return dispositivosRetorno;
            } else {
                // No stored devices gives a single placeholder with id 1 and address 1. Its name
                // is the building's MIP name, or the PELRETRA_NOME_MIP label when that name is
                // null or empty; no device type is set on it.
                retorno = new ArrayList<>();
                DispositivoEntity dispositivo = new DispositivoEntity();
                dispositivo.setId(1L);
                dispositivo.setNome(condominio.getNomeMip() != null && !condominio.getNomeMip().isEmpty() ? condominio.getNomeMip() : StringsSistema.getString("PELRETRA_NOME_MIP"));
                dispositivo.setEndereco(1);
                dispositivo.setCondominio(condominio);
                retorno.add(dispositivo);
            }
        }

        return retorno;
    }

    public List<DispositivoEntity> buscarDispositivosLerControle() {
        // Builds the resource-reader list first and then keeps only its MIP1000IP entries.
        List<DispositivoEntity> retorno = buscarDispositivosLerRecurso();

        return separarDispositivosLerControle(retorno);
    }

    public List<DispositivoEntity> separarDispositivosLerControle(List<DispositivoEntity> dispositivos) {
        // Keeps only MIP1000IP entries. A null or empty input yields the same id 1 placeholder
        // that buscarDispositivosLerRecurso builds, and no connected building yields an empty
        // list.
        CondominioEntity condominio = buscarCondominioConectado();
        List<DispositivoEntity> retorno = new ArrayList<>();
        if (condominio != null) {

            if (dispositivos != null && !dispositivos.isEmpty()) {
                for (DispositivoEntity dispositivo : dispositivos) {
                    if (dispositivo.getTipoDispositivo().equals(TipoDispositivo.MIP1000IP)) {
                        retorno.add(dispositivo);
                    }
                }
            } else {
                DispositivoEntity dispositivo = new DispositivoEntity();
                dispositivo.setId(1L);
                dispositivo.setNome(condominio.getNomeMip() != null && !condominio.getNomeMip().isEmpty() ? condominio.getNomeMip() : StringsSistema.getString("PELRETRA_NOME_MIP"));
                dispositivo.setEndereco(1);
                dispositivo.setCondominio(condominio);
                retorno.add(dispositivo);
            }

        }

        return retorno;
    }

    public List<DispositivoEntity> buscarDispositivosLerBiometria() {
        // With no connected building the result is an empty list; otherwise the two fixed reader
        // entries built below always lead it.
        CondominioEntity condominio = buscarCondominioConectado();
        List<DispositivoEntity> retorno = new ArrayList<>();
        if (condominio != null) {
            retorno = getDispositivoService().buscarDispositivosLerBiometria(condominio);

            // Fixed reader entry with id 1000 carrying the ZK reader version constant from
            // ObjetosGlobais.
            DispositivoEntity dispositivoLeitor = new DispositivoEntity();
            dispositivoLeitor.setNome(StringsSistema.getString("PELRETRA_LEITOR_BIOMETRICO"));
            dispositivoLeitor.setId(1000L);

            dispositivoLeitor.setVersao(ObjetosGlobais.VERSAO_LEITOR_BIOMETRICO_ZK);

            DispositivoEntity dispositivoLeitorBrMicro = new DispositivoEntity();
            dispositivoLeitorBrMicro.setNome(StringsSistema.getString("PELRETRA_LEITOR_BIOMETRICO_BR_MICRO"));

            // Second fixed reader entry with id 1001 carrying the BR Micro reader version
            // constant.
            dispositivoLeitorBrMicro.setId(1001L);
            dispositivoLeitorBrMicro.setVersao(ObjetosGlobais.VERSAO_LEITOR_BIOMETRICO_BR_MICRO);

            if (retorno != null && !retorno.isEmpty()) {

                List<DispositivoEntity> dispositivosRetorno = new ArrayList<>();
                DispositivoEntity dispositivoNovo;

                for (DispositivoEntity dispositivo : retorno) {

                    // Here only CT30002PB is expanded into four per-reader entries. Every other
                    // type, SS models included, passes through unchanged, unlike in
                    // buscarDispositivosLerRecurso.
                    if (dispositivo.getTipoDispositivo().equals(TipoDispositivo.CT30002PB)) {
                        for (int leitorCT = 1; leitorCT
                                <= 4; leitorCT++) {
                            dispositivoNovo = new DispositivoEntity();
                            dispositivoNovo.setId(dispositivo.getId());
                            dispositivoNovo.setDataRegistro(dispositivo.getDataRegistro());
                            dispositivoNovo.setNome(dispositivo.getNome() + " - " + StringsSistema.getString("PELRETRA_LEITOR")
                                    + " " + leitorCT);
                            dispositivoNovo.setTipoDispositivo(dispositivo.getTipoDispositivo());
                            dispositivoNovo.setEndereco(dispositivo.getEndereco());
                            dispositivoNovo.setVersao(dispositivo.getVersao());
                            dispositivoNovo.setLeitorEscolhido(leitorCT);
                            dispositivoNovo.setCondominio(dispositivo.getCondominio());

                            dispositivosRetorno.add(dispositivoNovo);
                        }
                    } else {
                        dispositivosRetorno.add(dispositivo);

                    }
                }

                // Inserted after the loop at indexes 0 and 1, so stored devices start at index 2.
                dispositivosRetorno.add(0, dispositivoLeitor);
                dispositivosRetorno.add(1, dispositivoLeitorBrMicro);

                return dispositivosRetorno;
            } else {
                // A null or empty service result still yields the two fixed reader entries.
                retorno = new ArrayList<>();
                retorno.add(dispositivoLeitor);
                retorno.add(dispositivoLeitorBrMicro);
            }
        }
        return retorno;
    }

    public void buscarTiposDispositivos() {
        // Nothing is returned; the building's type list is stored on the global connection and
        // read later through ObjetosGlobais.
        CondominioEntity condominio = buscarCondominioConectado();
        if (condominio != null) {
            List<TipoDispositivo> tipos = getDispositivoService().buscarListaTiposDispositivos(condominio);
            ObjetosGlobais.getConexao().setListaTiposDispositivos(tipos);
        }
    }

    public boolean isDispositivo2Acionamentos(TipoDispositivo tipoDispositivo) {
        return isDispositivo2Acionamentos(tipoDispositivo, false);
    }

    public boolean isDispositivo2Acionamentos(TipoDispositivo tipoDispositivo, boolean addMip) {
        // addMip is passed on to the service's list builder, and membership is tested with contem
        // from the base class.
        return contem(getDispositivoService().listaDispositivo2Acionamentos(addMip), tipoDispositivo);
    }

    public boolean isDispositivoFacial(TipoDispositivo tipoDispositivo) {
        // Membership test against the facial list that buscarListaDispositivosFacial returns.
        return contem(buscarListaDispositivosFacial(), tipoDispositivo);
    }

    public List<TipoDispositivo> buscarListaDispositivosFacial() {
        // Asks the service for face-reading types with its flag set to false.
        return getDispositivoService().buscarListaDispositivosLerFace(false);
    }

    public boolean isDispositivo1Acionamento(TipoDispositivo tipoDispositivo) {
        return isDispositivo1Acionamento(tipoDispositivo, false);
    }

    public boolean isDispositivo1Acionamento(TipoDispositivo tipoDispositivo, boolean addMip) {
        return contem(getDispositivoService().listaDispositivo1Acionamento(false), tipoDispositivo);
    }

    public DispositivoEntity acionarSaidaDispositivo(DispositivoEntity dispositivo) {
        // Puts the logged-in user on the entity and returns the protocol's answer. With no
        // connected building, the argument itself comes back with retorno 136 and the device is
        // not contacted.
        DispositivoEntity result;
        CondominioEntity condominio = buscarCondominioConectado();
        ObjetosGlobais.setEnviandoComando(true);
        if (condominio != null) {
            dispositivo.setUsuario(ObjetosGlobais.getConexao().getUsuarioLogado());
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);

            result = (DispositivoEntity) MIPEthernet.acionarSaidaRemotamente(dispositivo, ObjetosGlobais.getConexao());

        } else {
            result = dispositivo;
            result.setRetorno(136);
        }

        // Restores MONITORANDO only if the state is still the one set at line start, then clears
        // the command flag, on both paths.
        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
        }
        ObjetosGlobais.setEnviandoComando(false);
        return result;
    }

    //<editor-fold desc="Validacoes" defaultstate="collapsed">
    public boolean isXPEFitID(DispositivoEntity dispositivo) {
        // Fit ID covers any XPEID at or above the Fit ID version. isXPEPlusID stops just below
        // that version, so a device matches at most one of the two.
        return dispositivo.getTipoDispositivo() == TipoDispositivo.XPEID
                && dispositivo.getVersao() >= Versoes.VERSAO_XPE_FIT_ID.getVersao();
    }

    public boolean isXPEPlusID(DispositivoEntity dispositivo) {
        // Lower bound inclusive, upper bound exclusive: a version equal to VERSAO_XPE_FIT_ID is
        // Fit, not Plus.
        return dispositivo.getTipoDispositivo() == TipoDispositivo.XPEID
                && dispositivo.getVersao() >= Versoes.VERSAO_XPE_PLUS_ID.getVersao()
                && dispositivo.getVersao() < Versoes.VERSAO_XPE_FIT_ID.getVersao();
    }

    public boolean isXREPlus(DispositivoEntity dispositivo) {
        // Any XRE1000 at or above the XRE Plus version counts, with no upper bound.
        return dispositivo.getTipoDispositivo() == TipoDispositivo.XRE1000
                && dispositivo.getVersao() >= Versoes.VERSAO_XRE_PLUS.getVersao();
    }

    public boolean isDispositivoLinhaBioT(TipoDispositivo tipoDispositivo) {
        // Membership test against the service's BioT line list.
        return contem(getDispositivoService().listaDispositivoLinhaBioT(), tipoDispositivo);
    }

    /**
     * Label keys here use the "PELRETRA_ANTIPASSBACK_" prefix.
     */
    public List<String> buscarListaOpcoesAntiPassBack() {
        // Options come from the service's anti-passback list, and each is labelled with the
        // PELRETRA_ANTIPASSBACK_ prefix plus its name.
        List<StatusSistema> opcoes = getDispositivoService().buscarOpcoesAntiPassBack();
        List<String> retorno = new ArrayList<>();
        for (StatusSistema opcao : opcoes) {
            retorno.add(StringsSistema.getString("PELRETRA_ANTIPASSBACK_" + opcao.name()));
        }
        return retorno;
    }

    public List<DispositivoEntity> buscarDispositivosMenosRemote() {
        // Removes REMOTE devices in place, through the iterator, from the list that
        // buscarDispositivos returned; a null list is passed through unchanged.
        List<DispositivoEntity> lista = buscarDispositivos();
        if (lista != null) {
            Iterator itLista = lista.iterator();
            while (itLista.hasNext()) {
                if (((DispositivoEntity) itLista.next()).getTipoDispositivo().equals(TipoDispositivo.REMOTE)) {
                    itLista.remove();
                }
            }
        }
        return lista;
    }

    public List<String> buscarListaAcionamentosFacialBio() {
        // Seven fixed options that combine face, tag and biometry, in this literal order.
        return Arrays.asList(
                StringsSistema.getString("PELRETRA_" + FormaAcionamento.FACE),
                StringsSistema.getString("PELRETRA_" + FormaAcionamento.SOMENTE_TAG),
                StringsSistema.getString("PELRETRA_" + FormaAcionamento.SOMENTE_BIOMETRIA),
                StringsSistema.getString("PELRETRA_" + FormaAcionamento.FACE_TAG),
                StringsSistema.getString("PELRETRA_" + FormaAcionamento.FACE_BIOMETRIA),
                StringsSistema.getString("PELRETRA_" + FormaAcionamento.FACE_BIOMETRIA_TAG),
                StringsSistema.getString("PELRETRA_" + FormaAcionamento.TAG_BIOMETRIA));
    }

    public boolean isDispositivoBRMicro(TipoDispositivo tipoDispositivo) {
        // Membership test against the service's BR Micro device list.
        return contem(getDispositivoService().listaDispositivoBRMicro(), tipoDispositivo);
    }

    public boolean isDispositivoZK(TipoDispositivo tipoDispositivo) {
        // Membership test against the service's ZK device list.
        return contem(getDispositivoService().listaDispositivoZK(), tipoDispositivo);
    }
    //</editor-fold>
}
