package br.com.pelretra.mipethernet.controller.configuracoes;

import br.com.pelretra.mipethernet.sdk.comunicacao.ComunicacaoEstado;
import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.entity.enums.ConfiguracoesEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.service.ConfiguracaoService;
import br.com.pelretra.mipethernet.entity.service.DispositivoService;
import br.com.pelretra.mipethernet.entity.service.UsuarioService;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.BaseModel;
import br.com.pelretra.mipethernet.sdk.model.Panico;
import br.com.pelretra.mipethernet.sdk.model.PorteiroAlerta;
import br.com.pelretra.mipethernet.sdk.model.Rede;
import br.com.pelretra.mipethernet.sdk.model.RedeDDNS;
import br.com.pelretra.mipethernet.sdk.model.RedeSNTP;
import br.com.pelretra.mipethernet.sdk.model.Rotulo;
import br.com.pelretra.mipethernet.sdk.model.Saida;
import br.com.pelretra.mipethernet.sdk.model.Tecla;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoArquivo;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.configuracoes.DataHoraPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.IntervaloLeituraTagPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.MensagemDescansoPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.PorteiroAlertaPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.RotuloPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.SenhaAdministradorPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.TeclaPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.TempoExibicaoEventoPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.TempoFechaduraAtivaPaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.TempoSensorPortaAbertaPaneConfiguracao;
import br.com.pelretra.mipethernet.view.uteis.ValidacaoTela;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * getData, buscarCondominioConectado and salvarTempoArquivo are not declared here, so they come
 * from BaseController or its ancestors. Every save and every buscar method depends on
 * buscarCondominioConectado returning a non-null condominium.
 */
public class ConfiguracaoController extends BaseController<ConfiguracaoEntity> {

    private UsuarioEntity usuario;

    private UsuarioService usuarioService;
    private DispositivoService dispositivoService;
    /**
     * Read only through getConfiguracaoService, which hands out a fresh ConfiguracaoService
     * whenever this field is null.
     */
    private ConfiguracaoService configuracaoService;
    /**
     * Source of the stored maps that the carregar*Padrao methods return when those maps are
     * non-empty. getConfiguracaoEntity substitutes an empty entity while this is null.
     */
    private ConfiguracaoEntity configuracao;

    private static final int CONFIG = 1;
    private static final int CONFIG_LABELS = 2;
    private static final int CONFIG_PANICO = 3;
    private static final int CONFIG_PORTEIRO_ALERTA = 4;
    private static final int CONFIG_REDE_IPV4 = 5;
    private static final int CONFIG_REDE_IPV6 = 6;
    private static final int CONFIG_REDE_MQTT = 7;
    private static final int CONFIG_REDE_SNTP = 8;
    private static final int CONFIG_SENSOR_PORTA_ABERTA = 9;
    private static final int CONFIG_TECLAS_MIP = 10;
    private static final int CONFIG_TEMPO_FECHADURA = 11;
    private static final int CONFIG_BUZZER = 12;
    private static final int CONFIG_INTERVALO = 13;
    private static final int CONFIG_TEMPO_EXIBICAO = 14;
    private static final int CONFIG_MENSAGEM_DESCANSO = 15;
    private static final int CONFIG_INTERTRAVAMENTO = 16;
    private static final int CONFIG_SOBREPOSICAO = 17;
    private static final int CONFIG_REDE = 18;
    private static final int CONFIG_SENHA_ADMIN = 19;

    private static final int CONFIG_DATA_HORA = 20;


	/**
	 * Always true. The real field checks are the per-pane validar* methods below, and each of them
	 * takes its own pane.
	 */
	@Override
	public boolean validar() {
		return true;
	}

    /**
     * Checks the pane's one time field with validaApenasNumero, using the same two flags as every
     * other numeric field in this class. A pass resets the field to DEFAULT with an empty message,
     * which clears an error mark left by an earlier attempt. A failure marks the field ERRO with
     * PELRETRA_CAMPO_INVALIDO.
     */
    public boolean validarIntervalo(IntervaloLeituraTagPaneConfiguracao view) {

        boolean retorno = false;

        // The result starts true and only a failing check sets it to false. The returned value is
        // therefore the AND of all checks, while every field still gets its own mark.
        retorno = true;

        if (ValidacaoTela.validaApenasNumero(view.getTxtTempo(), false, true)) {
            ComponentesFactory.configurarValidacao(view.getTxtTempo(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        } else {
            ComponentesFactory.configurarValidacao(view.getTxtTempo(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
            retorno = false;
        }

        return retorno;

    }

    /**
     * Same numeric rule and marking as validarIntervalo, applied to this pane's time field.
     */
    public boolean validarTempoExibicao(TempoExibicaoEventoPaneConfiguracao view) {

        boolean retorno = false;

        retorno = true;

        if (ValidacaoTela.validaApenasNumero(view.getTxtTempo(), false, true)) {
            ComponentesFactory.configurarValidacao(view.getTxtTempo(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        } else {
            ComponentesFactory.configurarValidacao(view.getTxtTempo(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
            retorno = false;
        }

        return retorno;

    }

    /**
     * Performs no check on this pane and returns true every time. No field styling is touched.
     */
    public boolean validarMensagem(MensagemDescansoPaneConfiguracao view) {

        boolean retorno = false;

        retorno = true;

        return retorno;

    }

    /**
     * Date and time fields are marked with two different calls: configurarValidacao for the date
     * and configurarValidacaoPaneTempo for the hour and minute fields.
     */
    public boolean validarData(DataHoraPaneConfiguracao view) {

        boolean retorno = false;

        retorno = true;

        // When the check box is selected, the typed date and time are not validated at all. The
        // three fields are only reset to DEFAULT so that earlier error marks disappear, and true
        // is returned.
        if (view.getCheckDataHora().isSelected()) {
            ComponentesFactory.configurarValidacao(view.getTxtData(), ComponentesFactory.TipoValidacao.DEFAULT, "");
            ComponentesFactory.configurarValidacaoPaneTempo(view.getTxtHora(), ComponentesFactory.TipoValidacao.DEFAULT, "");
            ComponentesFactory.configurarValidacaoPaneTempo(view.getTxtMinuto(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        } else {

            // The date is judged apart from the time, so one call can flag the date and the
            // hour/minute pair together.
            if (ValidacaoTela.validaData(view.getTxtData())) {
                ComponentesFactory.configurarValidacao(view.getTxtData(), ComponentesFactory.TipoValidacao.DEFAULT, "");
            } else {
                ComponentesFactory.configurarValidacao(view.getTxtData(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_DATA_INVALIDA"));
                retorno = false;
            }

            // Hour and minute are judged as a pair: the minute is checked only after the hour
            // passes, and any failure marks both fields with the same message. Example: a valid
            // hour with a bad minute turns both fields ERRO and the result false. A bad hour skips
            // the minute check but still marks it.
            if (ValidacaoTela.validaHora(view.getTxtHora())) {
                if (ValidacaoTela.validaMinuto(view.getTxtMinuto())) {
                    ComponentesFactory.configurarValidacaoPaneTempo(view.getTxtHora(), ComponentesFactory.TipoValidacao.DEFAULT, "");
                    ComponentesFactory.configurarValidacaoPaneTempo(view.getTxtMinuto(), ComponentesFactory.TipoValidacao.DEFAULT, "");
                } else {
                    ComponentesFactory.configurarValidacaoPaneTempo(view.getTxtHora(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_HORA_MINUTO_INVALIDO"));
                    ComponentesFactory.configurarValidacaoPaneTempo(view.getTxtMinuto(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_HORA_MINUTO_INVALIDO"));
                    retorno = false;
                }
            } else {
                ComponentesFactory.configurarValidacaoPaneTempo(view.getTxtHora(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_HORA_MINUTO_INVALIDO"));
                ComponentesFactory.configurarValidacaoPaneTempo(view.getTxtMinuto(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_HORA_MINUTO_INVALIDO"));
                retorno = false;
            }
        }

        return retorno;

    }

    /**
     * Applies validarData's hour/minute pair rule twice, first to the start fields and then to the
     * end fields. The two pairs are checked independently, so both can be flagged in one pass. No
     * check compares the start time with the end time.
     */
    public boolean validarPorteiroAlerta(PorteiroAlertaPaneConfiguracao view) {

        boolean retorno = false;

        retorno = true;

        if (ValidacaoTela.validaHora(view.getTxtHoraInicio())) {
            if (ValidacaoTela.validaMinuto(view.getTxtMinutoInicio())) {
                ComponentesFactory.configurarValidacaoPaneTempo(view.getTxtHoraInicio(), ComponentesFactory.TipoValidacao.DEFAULT, "");
                ComponentesFactory.configurarValidacaoPaneTempo(view.getTxtMinutoInicio(), ComponentesFactory.TipoValidacao.DEFAULT, "");
            } else {
                ComponentesFactory.configurarValidacaoPaneTempo(view.getTxtHoraInicio(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_HORA_MINUTO_INVALIDO"));
                ComponentesFactory.configurarValidacaoPaneTempo(view.getTxtMinutoInicio(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_HORA_MINUTO_INVALIDO"));
                retorno = false;
            }
        } else {
            ComponentesFactory.configurarValidacaoPaneTempo(view.getTxtHoraInicio(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_HORA_MINUTO_INVALIDO"));
            ComponentesFactory.configurarValidacaoPaneTempo(view.getTxtMinutoInicio(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_HORA_MINUTO_INVALIDO"));
            retorno = false;
        }

        if (ValidacaoTela.validaHora(view.getTxtHoraFim())) {
            if (ValidacaoTela.validaMinuto(view.getTxtMinutoFim())) {
                ComponentesFactory.configurarValidacaoPaneTempo(view.getTxtHoraFim(), ComponentesFactory.TipoValidacao.DEFAULT, "");
                ComponentesFactory.configurarValidacaoPaneTempo(view.getTxtMinutoFim(), ComponentesFactory.TipoValidacao.DEFAULT, "");
            } else {
                ComponentesFactory.configurarValidacaoPaneTempo(view.getTxtHoraFim(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_HORA_MINUTO_INVALIDO"));
                ComponentesFactory.configurarValidacaoPaneTempo(view.getTxtMinutoFim(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_HORA_MINUTO_INVALIDO"));
                retorno = false;
            }
        } else {
            ComponentesFactory.configurarValidacaoPaneTempo(view.getTxtHoraFim(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_HORA_MINUTO_INVALIDO"));
            ComponentesFactory.configurarValidacaoPaneTempo(view.getTxtMinutoFim(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_HORA_MINUTO_INVALIDO"));
            retorno = false;
        }

        return retorno;

    }

    /**
     * Only the new-label field is checked, through validaVazio. A failure marks it with
     * PELRETRA_CAMPO_INVALIDO and returns false.
     */
    public boolean validarRotulos(RotuloPaneConfiguracao view) {

        boolean retorno = false;

        retorno = true;

        if (ValidacaoTela.validaVazio(view.getTxtNovoLabel())) {
            ComponentesFactory.configurarValidacao(view.getTxtNovoLabel(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        } else {
            ComponentesFactory.configurarValidacao(view.getTxtNovoLabel(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
            retorno = false;
        }

        return retorno;

    }

    /**
     * Same numeric rule as validarIntervalo, applied to the sensor time field.
     */
    public boolean validarTempoSensor(TempoSensorPortaAbertaPaneConfiguracao view) {

        boolean retorno = false;

        retorno = true;

        if (ValidacaoTela.validaApenasNumero(view.getTxtTempoSensor(), false, true)) {
            ComponentesFactory.configurarValidacao(view.getTxtTempoSensor(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        } else {
            ComponentesFactory.configurarValidacao(view.getTxtTempoSensor(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
            retorno = false;
        }

        return retorno;
    }

    /**
     * Same numeric rule as validarIntervalo, applied to the lock time field.
     */
    public boolean validarTempoFechadura(TempoFechaduraAtivaPaneConfiguracao view) {

        boolean retorno = false;

        retorno = true;

        if (ValidacaoTela.validaApenasNumero(view.getTxtTempo(), false, true)) {
            ComponentesFactory.configurarValidacao(view.getTxtTempo(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        } else {
            ComponentesFactory.configurarValidacao(view.getTxtTempo(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
            retorno = false;
        }

        return retorno;

    }

    /**
     * Checks three fields: the current password, the new password and its confirmation. All three
     * must pass for true.
     */
    public boolean validarSenhaAdministrador(SenhaAdministradorPaneConfiguracao view) {

        boolean retorno = false;

        retorno = true;

        // All three fields are reset first. Without this, a mark from an earlier attempt could
        // stay on a field that the branches below leave untouched, such as the new-password field
        // when no comparison is made.
        ComponentesFactory.configurarValidacao(view.getTxtSenha(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        ComponentesFactory.configurarValidacao(view.getTxtNovaSenha(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        ComponentesFactory.configurarValidacao(view.getTxtNovaSenhaConfirma(), ComponentesFactory.TipoValidacao.DEFAULT, "");

        // The current password must pass validaVazio, then validaApenasNumero, then equal
        // getSenhaSalva exactly as text. Only a mismatch with the saved value shows
        // PELRETRA_SENHA_INVALIDA; the other two failures show PELRETRA_CAMPO_INVALIDO.
        if (ValidacaoTela.validaVazio(view.getTxtSenha())) {
            if (ValidacaoTela.validaApenasNumero(view.getTxtSenha(), false, true)) {
                if (view.getTxtSenha().getText().equals(view.getSenhaSalva())) {
                    ComponentesFactory.configurarValidacao(view.getTxtSenha(), ComponentesFactory.TipoValidacao.DEFAULT, "");
                } else {
                    ComponentesFactory.configurarValidacao(view.getTxtSenha(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_SENHA_INVALIDA"));
                    retorno = false;
                }
            } else {
                ComponentesFactory.configurarValidacao(view.getTxtSenha(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
                retorno = false;
            }
        } else {
            ComponentesFactory.configurarValidacao(view.getTxtSenha(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
            retorno = false;
        }

        // Set only when the new password passes both of its checks, so the match test below runs
        // only against a well-formed new value.
        boolean senhaNova = false;
        if (ValidacaoTela.validaVazio(view.getTxtNovaSenha())) {
            if (ValidacaoTela.validaApenasNumero(view.getTxtNovaSenha(), false, true)) {
                ComponentesFactory.configurarValidacao(view.getTxtNovaSenha(), ComponentesFactory.TipoValidacao.DEFAULT, "");
                senhaNova = true;
            } else {
                ComponentesFactory.configurarValidacao(view.getTxtNovaSenha(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
                retorno = false;
            }
        } else {
            ComponentesFactory.configurarValidacao(view.getTxtNovaSenha(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
            retorno = false;
        }

        if (ValidacaoTela.validaVazio(view.getTxtNovaSenhaConfirma())) {
            if (ValidacaoTela.validaApenasNumero(view.getTxtNovaSenhaConfirma(), false, true)) {
                ComponentesFactory.configurarValidacao(view.getTxtNovaSenhaConfirma(), ComponentesFactory.TipoValidacao.DEFAULT, "");
                // Example: new "1234" and confirmation "1243" both pass the numeric check, so both
                // fields end as ERRO with PELRETRA_SENHA_DIFERENTE. If the new field failed, the
                // confirmation keeps the DEFAULT set just above and no comparison is made.
                if (senhaNova) {
                    if (view.getTxtNovaSenha().getText().equals(view.getTxtNovaSenhaConfirma().getText())) {
                        ComponentesFactory.configurarValidacao(view.getTxtNovaSenha(), ComponentesFactory.TipoValidacao.DEFAULT, "");
                        ComponentesFactory.configurarValidacao(view.getTxtNovaSenhaConfirma(), ComponentesFactory.TipoValidacao.DEFAULT, "");
                    } else {
                        ComponentesFactory.configurarValidacao(view.getTxtNovaSenhaConfirma(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_SENHA_DIFERENTE"));
                        ComponentesFactory.configurarValidacao(view.getTxtNovaSenha(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_SENHA_DIFERENTE"));
                        retorno = false;
                    }
                }
            } else {
                ComponentesFactory.configurarValidacao(view.getTxtNovaSenhaConfirma(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
                retorno = false;
            }
        } else {
            ComponentesFactory.configurarValidacao(view.getTxtNovaSenhaConfirma(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
            retorno = false;
        }

        return retorno;

    }

    /**
     * Selected index 0 stands for "nothing chosen" in both selections. The pane passes when the
     * device and the output are both chosen or both left at 0.
     */
    public boolean validarTeclas(TeclaPaneConfiguracao view) {

        boolean retorno = false;

        retorno = true;

        // Device chosen with output at 0: the output is marked ERRO. Device at 0 with output
        // chosen: the device selection is marked ERRO instead. Both at 0: both are cleared and the
        // result stays true.
        if (view.getDispositivo().getSelectionModel().getSelectedIndex() != 0) {
            ComponentesFactory.configurarValidacao(view.getDispositivo(), ComponentesFactory.TipoValidacao.DEFAULT, "");

            if (view.getSaida().getSelectionModel().getSelectedIndex() != 0) {
                ComponentesFactory.configurarValidacao(view.getSaida(), ComponentesFactory.TipoValidacao.DEFAULT, "");
            } else {
                ComponentesFactory.configurarValidacao(view.getSaida(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
                retorno = false;
            }
        } else {
            ComponentesFactory.configurarValidacao(view.getDispositivo(), ComponentesFactory.TipoValidacao.DEFAULT, "");

            if (view.getSaida().getSelectionModel().getSelectedIndex() != 0) {
                ComponentesFactory.configurarValidacao(view.getDispositivo(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
                retorno = false;
            } else {
                ComponentesFactory.configurarValidacao(view.getSaida(), ComponentesFactory.TipoValidacao.DEFAULT, "");
                ComponentesFactory.configurarValidacao(view.getDispositivo(), ComponentesFactory.TipoValidacao.DEFAULT, "");
            }
        }

        return retorno;

    }

    /**
     * Each salvarConfig* wrapper hands its ConfiguracoesEnum constant to salvar and returns
     * salvar's int code unchanged.
     */
    public int salvarConfigBuzzer(ConfiguracaoEntity config) {
        return salvar(config, ConfiguracoesEnum.CONFIG_BUZZER);
    }

    public int salvarConfigIntervalo(ConfiguracaoEntity config) {
        return salvar(config, ConfiguracoesEnum.CONFIG_INTERVALO);
    }

    public int salvarConfigTempoExibicao(ConfiguracaoEntity config) {
        return salvar(config, ConfiguracoesEnum.CONFIG_TEMPO_EXIBICAO);
    }

    public int salvarConfigMensagem(ConfiguracaoEntity config) {
        return salvar(config, ConfiguracoesEnum.CONFIG_MENSAGEM_DESCANSO);
    }

    public int salvarConfigIntertravamento(ConfiguracaoEntity config) {
        return salvar(config, ConfiguracoesEnum.CONFIG_INTERTRAVAMENTO);
    }

    public int salvarConfigSobreposicao(ConfiguracaoEntity config) {
        return salvar(config, ConfiguracoesEnum.CONFIG_SOBREPOSICAO);
    }

    public int salvarDataHora(ConfiguracaoEntity config) {
        return salvar(config, ConfiguracoesEnum.CONFIG_DATA_HORA);
    }

    public int salvarConfigPanico(ConfiguracaoEntity config) {
        return salvar(config, ConfiguracoesEnum.CONFIG_PANICO);
    }

    public int salvarConfigPorteiroAlerta(ConfiguracaoEntity config) {
        return salvar(config, ConfiguracoesEnum.CONFIG_PORTEIRO_ALERTA);
    }

    /**
     * rotulo's getIdentificadorRotulo picks the label entry that salvar stamps and passes to
     * MIPEthernet.configurarLabels. salvar casts opcaoAlterada to Rotulo, so the argument must be
     * one.
     */
    public int salvarConfigLabels(ConfiguracaoEntity config, Rotulo rotulo) {
        return salvar(config, ConfiguracoesEnum.CONFIG_LABELS, rotulo);
    }

    /**
     * saida.getSaida() picks the entry of the sensor-open-time map that is stamped and sent.
     * salvar casts opcaoAlterada to Saida.
     */
    public int salvarConfigTempoSensor(ConfiguracaoEntity config, Saida saida) {
        return salvar(config, ConfiguracoesEnum.CONFIG_SENSOR_PORTA_ABERTA, saida);
    }

    /**
     * fechadura.getSaida() picks the lock-time entry that is stamped and sent. salvar casts
     * opcaoAlterada to Saida.
     */
    public int salvarConfigTempoFechadura(ConfiguracaoEntity config, Saida fechadura) {
        return salvar(config, ConfiguracoesEnum.CONFIG_TEMPO_FECHADURA, fechadura);
    }

    /**
     * tecla.getTecla() picks the key entry that is stamped and sent. salvar casts opcaoAlterada to
     * Tecla.
     */
    public int salvarConfigTeclas(ConfiguracaoEntity config, Tecla tecla) {
        return salvar(config, ConfiguracoesEnum.CONFIG_TECLAS_MIP, tecla);
    }

    public int salvarConfigSenhaAdministrador(ConfiguracaoEntity config) {
        return salvar(config, ConfiguracoesEnum.CONFIG_SENHA_ADMIN);
    }


    /**
     * Passes null as opcaoAlterada. This fits only the cases that never cast it; the label,
     * sensor, lock and key cases need the three-argument form.
     */
    private int salvar(ConfiguracaoEntity config, ConfiguracoesEnum tipoConfiguracao) {
        return salvar(config, tipoConfiguracao, null);
    }

    /**
     * Possible results: the value the device call leaves in getRetorno; 135 when that value was 10
     * but the local update fails; 136 when no condominium is connected; 25 when the switch has no
     * case for the enum value. In test-version mode nothing is sent, and the result is 10 or 135
     * from the service update alone.
     */
    private int salvar(ConfiguracaoEntity config, ConfiguracoesEnum tipoConfiguracao, BaseModel opcaoAlterada) {

        // An entity without an id is given 1L before any branch runs. A caller's non-null id is
        // kept here, though the key case below overwrites it.
        if (config.getId() == null) {
            config.setId(1L);
        }

        // The entity is stamped before the condominium lookup, so the stamp is applied even when
        // 136 is returned. Some cases stamp their nested setting with a separate getData call.
        config.setDataRegistro(getData());

        CondominioEntity condominio = buscarCondominioConectado();

        if (condominio != null) {

            // Raised before any branch, outside test-version mode, so the global state shows a
            // command in progress; each device branch clears it again before returning.
            if (!ObjetosGlobais.isVersaoTeste()) {
                ObjetosGlobais.setEnviandoComando(true);
            }

            // The condominium is attached before the switch, so both the SDK call and the service
            // update see it.
            config.setCondominio(condominio);

            // Every case returns on each of its paths, so control never falls from one case into
            // the next.
            switch (tipoConfiguracao) {

                case CONFIG_BUZZER:

                    if (!ObjetosGlobais.isVersaoTeste()) {

                        // The state moves to INICIO_ENVIO_DADO before the call. Afterwards it goes
                        // back to MONITORANDO only if it still reads INICIO_ENVIO_DADO, so a
                        // different state found after the call is left in place.
                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);

                        // config is reassigned to what the SDK call returns. getRetorno and the
                        // service update below therefore read the returned object, not the one
                        // passed in.
                        config = (ConfiguracaoEntity) MIPEthernet.configurarBuzzer(config, 8, ObjetosGlobais.getConexao());

                        // Only 10 leads to the local update. Any other device value is returned as
                        // it is and the database is not touched. When 10 is returned and the
                        // update succeeds, salvarTempoArquivo is called with TEMPO_CONFIG; when
                        // the update fails, 135 replaces 10.
                        int flag = config.getRetorno();
                        if (flag == 10) {
                            if (getConfiguracaoService().atualizarConfigBuzzer(config)) {
                                flag = 10;
                                salvarTempoArquivo(TipoArquivo.TEMPO_CONFIG, null);
                            } else {
                                flag = 135;
                            }
                        }

                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }

                        // Clears the sending flag raised before the switch, on both the 10 path
                        // and the other paths.
                        ObjetosGlobais.setEnviandoComando(false);

                        return flag;
                    } else {
                        // Test-version mode: only the service update runs, giving 10 or 135. No
                        // SDK call is made, the connection state is not touched and
                        // salvarTempoArquivo is not called.
                        if (getConfiguracaoService().atualizarConfigBuzzer(config)) {
                            return 10;
                        } else {
                            return 135;
                        }
                    }
                // Same send-then-persist sequence as CONFIG_BUZZER, using
                // configurarIntervaloLeitura and atualizarConfigIntervaloLeitura.
                case CONFIG_INTERVALO:

                    if (!ObjetosGlobais.isVersaoTeste()) {

                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);

                        config = (ConfiguracaoEntity) MIPEthernet.configurarIntervaloLeitura(config, 8, ObjetosGlobais.getConexao());

                        int flag = config.getRetorno();
                        if (flag == 10) {
                            if (getConfiguracaoService().atualizarConfigIntervaloLeitura(config)) {
                                salvarTempoArquivo(TipoArquivo.TEMPO_CONFIG, null);
                                flag = 10;
                            } else {
                                flag = 135;
                            }
                        }

                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }

                        ObjetosGlobais.setEnviandoComando(false);

                        return flag;
                    } else {
                        if (getConfiguracaoService().atualizarConfigIntervaloLeitura(config)) {
                            return 10;
                        } else {
                            return 135;
                        }
                    }
                // Same sequence as CONFIG_BUZZER, using configurarTempoExibicaoEvento and
                // atualizarConfigTempoExibicaoEventos.
                case CONFIG_TEMPO_EXIBICAO:

                    if (!ObjetosGlobais.isVersaoTeste()) {

                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);

                        config = (ConfiguracaoEntity) MIPEthernet.configurarTempoExibicaoEvento(config, 8, ObjetosGlobais.getConexao());

                        int flag = config.getRetorno();
                        if (flag == 10) {
                            if (getConfiguracaoService().atualizarConfigTempoExibicaoEventos(config)) {
                                salvarTempoArquivo(TipoArquivo.TEMPO_CONFIG, null);
                                flag = 10;
                            } else {
                                flag = 135;
                            }
                        }

                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }

                        ObjetosGlobais.setEnviandoComando(false);

                        return flag;
                    } else {
                        if (getConfiguracaoService().atualizarConfigTempoExibicaoEventos(config)) {
                            return 10;
                        } else {
                            return 135;
                        }
                    }

                // Same sequence as CONFIG_BUZZER, using configurarMensagemDescanso and
                // atualizarConfigMensagemDescanso.
                case CONFIG_MENSAGEM_DESCANSO:

                    if (!ObjetosGlobais.isVersaoTeste()) {

                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);

                        config = (ConfiguracaoEntity) MIPEthernet.configurarMensagemDescanso(config, 8, ObjetosGlobais.getConexao());

                        int flag = config.getRetorno();
                        if (flag == 10) {
                            if (getConfiguracaoService().atualizarConfigMensagemDescanso(config)) {
                                salvarTempoArquivo(TipoArquivo.TEMPO_CONFIG, null);
                                flag = 10;
                            } else {
                                flag = 135;
                            }
                        }

                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }

                        ObjetosGlobais.setEnviandoComando(false);

                        return flag;
                    } else {
                        if (getConfiguracaoService().atualizarConfigMensagemDescanso(config)) {
                            return 10;
                        } else {
                            return 135;
                        }
                    }
                // Same sequence as CONFIG_BUZZER, using configurarIntertravamento and
                // atualizarConfigIntertravamento.
                case CONFIG_INTERTRAVAMENTO:

                    if (!ObjetosGlobais.isVersaoTeste()) {

                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);

                        config = (ConfiguracaoEntity) MIPEthernet.configurarIntertravamento(config, 8, ObjetosGlobais.getConexao());

                        int flag = config.getRetorno();
                        if (flag == 10) {
                            if (getConfiguracaoService().atualizarConfigIntertravamento(config)) {
                                salvarTempoArquivo(TipoArquivo.TEMPO_CONFIG, null);
                                flag = 10;
                            } else {
                                flag = 135;
                            }
                        }

                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }

                        ObjetosGlobais.setEnviandoComando(false);

                        return flag;
                    } else {
                        if (getConfiguracaoService().atualizarConfigIntertravamento(config)) {
                            return 10;
                        } else {
                            return 135;
                        }
                    }
                // Same sequence as CONFIG_BUZZER, using configurarSobreposicaoEvento and
                // atualizarConfigSobreposicaoEvento.
                case CONFIG_SOBREPOSICAO:

                    if (!ObjetosGlobais.isVersaoTeste()) {

                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);

                        config = (ConfiguracaoEntity) MIPEthernet.configurarSobreposicaoEvento(config, 8, ObjetosGlobais.getConexao());

                        int flag = config.getRetorno();
                        if (flag == 10) {
                            if (getConfiguracaoService().atualizarConfigSobreposicaoEvento(config)) {
                                salvarTempoArquivo(TipoArquivo.TEMPO_CONFIG, null);
                                flag = 10;
                            } else {
                                flag = 135;
                            }
                        }

                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }

                        ObjetosGlobais.setEnviandoComando(false);

                        return flag;
                    } else {
                        if (getConfiguracaoService().atualizarConfigSobreposicaoEvento(config)) {
                            return 10;
                        } else {
                            return 135;
                        }
                    }
                // The parent's id and registration date are copied onto the label entry chosen by
                // identificadorRotulo before the mode check, so both modes persist that entry with
                // the same stamp as the entity.
                case CONFIG_LABELS:

                    config.getConfigLabel(((Rotulo)opcaoAlterada).getIdentificadorRotulo()).setId(config.getId());
                    config.getConfigLabel(((Rotulo)opcaoAlterada).getIdentificadorRotulo()).setDataRegistro(config.getDataRegistro());

                    if (!ObjetosGlobais.isVersaoTeste()) {

                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);

                        // The label identifier is passed to the SDK together with the entity, and
                        // the rest of the sequence matches CONFIG_BUZZER.
                        config = (ConfiguracaoEntity) MIPEthernet.configurarLabels(config, ((Rotulo)opcaoAlterada).getIdentificadorRotulo(), 8, ObjetosGlobais.getConexao());

                        int flag = config.getRetorno();
                        if (flag == 10) {
                            if (getConfiguracaoService().atualizarConfigLabels(config)) {
                                salvarTempoArquivo(TipoArquivo.TEMPO_CONFIG, null);
                                flag = 10;
                            } else {
                                flag = 135;
                            }
                        }

                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }

                        ObjetosGlobais.setEnviandoComando(false);

                        return flag;
                    } else {
                        if (getConfiguracaoService().atualizarConfigLabels(config)) {
                            return 10;
                        } else {
                            return 135;
                        }
                    }
                // The panic sub-setting is given id 1L and a fresh getData stamp only in device
                // mode. The test-mode update receives the panic object with whatever id and date
                // it came with.
                case CONFIG_PANICO:

                    if (!ObjetosGlobais.isVersaoTeste()) {

                        config.getConfigPanico().setId(1L);
                        config.getConfigPanico().setDataRegistro(getData());

                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);

                        config = (ConfiguracaoEntity) MIPEthernet.configurarPanico(config, 8, ObjetosGlobais.getConexao());

                        int flag = config.getRetorno();
                        if (flag == 10) {
                            if (getConfiguracaoService().atualizarConfigPanico(config)) {
                                salvarTempoArquivo(TipoArquivo.TEMPO_CONFIG, null);
                                flag = 10;
                            } else {
                                flag = 135;
                            }
                        }

                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }

                        ObjetosGlobais.setEnviandoComando(false);

                        return flag;
                    } else {
                        if (getConfiguracaoService().atualizarConfigPanico(config)) {
                            return 10;
                        } else {
                            return 135;
                        }
                    }
                case CONFIG_PORTEIRO_ALERTA:

                    // Unlike the panic case, the alert sub-setting gets id 1L and its stamp before
                    // the mode check, so both modes persist it with them.
                    config.getConfigPorteiroAlerta().setId(1L);
                    config.getConfigPorteiroAlerta().setDataRegistro(getData());

                    if (!ObjetosGlobais.isVersaoTeste()) {

                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);

                        config = (ConfiguracaoEntity) MIPEthernet.configurarPorteiroAlerta(config, 8, ObjetosGlobais.getConexao());

                        int flag = config.getRetorno();
                        if (flag == 10) {
                            if (getConfiguracaoService().atualizarConfigPorteiroAlerta(config)) {
                                salvarTempoArquivo(TipoArquivo.TEMPO_CONFIG, null);
                                flag = 10;
                            } else {
                                flag = 135;
                            }
                        }

                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }

                        ObjetosGlobais.setEnviandoComando(false);

                        return flag;
                    } else {
                        if (getConfiguracaoService().atualizarConfigPorteiroAlerta(config)) {
                            return 10;
                        } else {
                            return 135;
                        }
                    }
                // The sensor entry for the chosen output gets id 1L and a fresh stamp in both
                // modes. The same output is then passed to the SDK, so the stamped entry is the
                // one sent.
                case CONFIG_SENSOR_PORTA_ABERTA:

                    config.getConfigTempoSensorPortaAberta(((Saida)opcaoAlterada).getSaida()).setId(1L);
                    config.getConfigTempoSensorPortaAberta(((Saida)opcaoAlterada).getSaida()).setDataRegistro(getData());

                    if (!ObjetosGlobais.isVersaoTeste()) {

                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);

                        config = (ConfiguracaoEntity) MIPEthernet.configurarTempoSensorPortaAberta(config, ((Saida)opcaoAlterada).getSaida(), 8, ObjetosGlobais.getConexao());

                        int flag = config.getRetorno();
                        if (flag == 10) {
                            if (getConfiguracaoService().atualizarConfigTempoSensorPortaAberta(config)) {
                                salvarTempoArquivo(TipoArquivo.TEMPO_CONFIG, null);
                                flag = 10;
                            } else {
                                flag = 135;
                            }
                        }

                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }

                        ObjetosGlobais.setEnviandoComando(false);

                        return flag;
                    } else {
                        if (getConfiguracaoService().atualizarConfigTempoSensorPortaAberta(config)) {
                            return 10;
                        } else {
                            return 135;
                        }
                    }
                case CONFIG_TEMPO_FECHADURA:


                    // The lock entry for the chosen output gets id 1L and a stamp in both modes.
                    // In device mode the parent entity is stamped again just before sending.
                    config.getConfigFechaduraAtiva(((Saida)opcaoAlterada).getSaida()).setId(1L);
                    config.getConfigFechaduraAtiva(((Saida)opcaoAlterada).getSaida()).setDataRegistro(getData());

                    if (!ObjetosGlobais.isVersaoTeste()) {

                        config.setDataRegistro(getData());

                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);

                        config = (ConfiguracaoEntity) MIPEthernet.configurarTempoFechadurasAtivas(config, ((Saida)opcaoAlterada).getSaida(), 8, ObjetosGlobais.getConexao());

                        int flag = config.getRetorno();
                        if (flag == 10) {
                            if (getConfiguracaoService().atualizarConfigTempoFechaduras(config)) {
                                salvarTempoArquivo(TipoArquivo.TEMPO_CONFIG, null);
                                flag = 10;
                            } else {
                                flag = 135;
                            }
                        }

                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }

                        ObjetosGlobais.setEnviandoComando(false);

                        return flag;
                    } else {
                        // In test-version mode this case also restores the connection state and
                        // clears the sending flag. The flag was never raised in this mode, so the
                        // clear only lowers it if something else raised it.
                        if (getConfiguracaoService().atualizarConfigTempoFechaduras(config)) {
                            if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                            }

                            ObjetosGlobais.setEnviandoComando(false);

                            return 10;
                        } else {
                            if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                            }

                            ObjetosGlobais.setEnviandoComando(false);

                            return 135;
                        }
                    }

                // Unlike other cases, the entity id is forced to 1L even when the caller supplied
                // another id. The chosen key entry also gets id 1L and a stamp before the mode
                // check.
                case CONFIG_TECLAS_MIP:

                    config.setId(1L);
                    config.getConfigTecla(((Tecla)opcaoAlterada).getTecla()).setId(1L);
                    config.getConfigTecla(((Tecla)opcaoAlterada).getTecla()).setDataRegistro(getData());

                    if (!ObjetosGlobais.isVersaoTeste()) {

                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);

                        config = (ConfiguracaoEntity) MIPEthernet.configurarTeclas(config, ((Tecla)opcaoAlterada).getTecla(), 8, ObjetosGlobais.getConexao());

                        int flag = config.getRetorno();
                        if (flag == 10) {
                            if (getConfiguracaoService().atualizarConfigTeclas(config)) {
                                salvarTempoArquivo(TipoArquivo.TEMPO_CONFIG, null);
                                flag = 10;
                            } else {
                                flag = 135;
                            }
                        }

                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }

                        ObjetosGlobais.setEnviandoComando(false);

                        return flag;
                    } else {
                        if (getConfiguracaoService().atualizarConfigTeclas(config)) {
                            if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                            }

                            ObjetosGlobais.setEnviandoComando(false);

                            return 10;
                        } else {
                            if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                            }

                            ObjetosGlobais.setEnviandoComando(false);

                            return 135;
                        }
                    }

                // Same device sequence as CONFIG_BUZZER with configurarSenhaAdministrador. Like
                // the lock and key cases, its test-mode branch also restores the state and clears
                // the flag before returning 10 or 135.
                case CONFIG_SENHA_ADMIN:

                    if (!ObjetosGlobais.isVersaoTeste()) {

                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);

                        config = (ConfiguracaoEntity) MIPEthernet.configurarSenhaAdministrador(config, 8, ObjetosGlobais.getConexao());

                        int flag = config.getRetorno();
                        if (flag == 10) {
                            if (getConfiguracaoService().atualizarConfigSenhaAdministrador(config)) {
                                salvarTempoArquivo(TipoArquivo.TEMPO_CONFIG, null);
                                flag = 10;
                            } else {
                                flag = 135;
                            }
                        }

                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }

                        ObjetosGlobais.setEnviandoComando(false);

                        return flag;
                    } else {
                        if (getConfiguracaoService().atualizarConfigSenhaAdministrador(config)) {
                            if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                            }

                            ObjetosGlobais.setEnviandoComando(false);

                            return 10;
                        } else {
                            if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                            }

                            ObjetosGlobais.setEnviandoComando(false);

                            return 135;
                        }
                    }
                // No local persistence in either mode. Device mode returns the device value
                // directly, with no 135 path and no salvarTempoArquivo; this SDK call takes only
                // the entity and the connection. Test mode returns 10.
                case CONFIG_DATA_HORA:

                    if (!ObjetosGlobais.isVersaoTeste()) {

                        ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);

                        config = (ConfiguracaoEntity) MIPEthernet.configurarDataHora(config, ObjetosGlobais.getConexao());

                        int flag = config.getRetorno();

                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }

                        ObjetosGlobais.setEnviandoComando(false);

                        return flag;
                    } else {

                        if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                            ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                        }

                        ObjetosGlobais.setEnviandoComando(false);

                        return 10;
                    }

            }
        } else {
            // No condominium connected: nothing is sent or saved. The state and the sending flag
            // are brought back to idle and 136 is returned.
            if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
            }

            ObjetosGlobais.setEnviandoComando(false);

            return 136;
        }

        // Reached only by a ConfiguracoesEnum value with no case above, for example CONFIG_REDE.
        return 25;
    }

    /**
     * One localized string per SaidaEscolhida in declaration order. The key is PELRETRA_ followed
     * by the constant name.
     */
    public List<String> buscarListaTempoFechaduraAtiva() {

        List<String> retorno = new ArrayList<>();

        for (Saida.SaidaEscolhida saida : Saida.SaidaEscolhida.values()) {
            retorno.add(StringsSistema.getString("PELRETRA_" + saida.toString()));
        }

        return retorno;
    }

    /**
     * Builds the same list as buscarListaTempoFechaduraAtiva: one PELRETRA_<constant> text per
     * SaidaEscolhida in declaration order, so list index i matches values()[i].
     */
    public List<String> buscarSaidasMIP() {

        List<String> retorno = new ArrayList<>();

        for (Saida.SaidaEscolhida saida : Saida.SaidaEscolhida.values()) {
            retorno.add(StringsSistema.getString("PELRETRA_" + saida.toString()));
        }

        return retorno;
    }

    /**
     * Returns the lock map of getConfiguracaoEntity when it holds entries. When it is null or
     * empty, builds one Saida per SaidaEscolhida with active time 0, in a LinkedHashMap that keeps
     * declaration order.
     */
    public Map<Saida.SaidaEscolhida, Saida> carregarConfiguracaoTempoFechaduraAtivaPadrao() {

        Map<Saida.SaidaEscolhida, Saida> retorno = getConfiguracaoEntity().getConfigFechadurasAtivas();

        if (retorno == null || retorno.isEmpty()) {
            retorno = new LinkedHashMap<>();

            for (Saida.SaidaEscolhida saida : Saida.SaidaEscolhida.values()) {
                Saida saidaFechadura = new Saida();
                saidaFechadura.setSaida(saida);
                saidaFechadura.setTempoAtivo(0);
                retorno.put(saida, saidaFechadura);
            }
        }

        return retorno;
    }

    /**
     * Same fallback as the lock map, but each default Tecla has only its key option set, so all
     * other key fields keep Tecla's own defaults.
     */
    public Map<Tecla.MIPTeclasOpcao, Tecla> carregarConfiguracaoTeclasPadrao() {

        Map<Tecla.MIPTeclasOpcao, Tecla> retorno = getConfiguracaoEntity().getConfigTeclas();

        if (retorno == null || retorno.isEmpty()) {
            retorno = new LinkedHashMap<>();

            for (Tecla.MIPTeclasOpcao teclaOpcao : Tecla.MIPTeclasOpcao.values()) {
                Tecla tecla = new Tecla();

                tecla.setTecla(teclaOpcao);

                retorno.put(teclaOpcao, tecla);
            }
        }

        return retorno;
    }

    /**
     * Same fallback, with one Rede per TipoConexao carrying only its connection type.
     */
    public Map<Rede.TipoConexao, Rede> carregarConfiguracaoRedePadrao() {

        Map<Rede.TipoConexao, Rede> retorno = getConfiguracaoEntity().getConfigRede();

        if (retorno == null || retorno.isEmpty()) {
            retorno = new LinkedHashMap<>();

            for (Rede.TipoConexao conexao : Rede.TipoConexao.values()) {
                Rede rede = new Rede();

                rede.setTipoConexao(conexao);

                retorno.put(conexao, rede);
            }
        }

        return retorno;
    }

    /**
     * Walks SaidaEscolhida like buscarSaidasMIP, so index i still matches values()[i], but each
     * lookup key has SAIDA swapped for SENSOR.
     */
    public List<String> buscarSensoresMIP() {

        List<String> retorno = new ArrayList<>();

        for (Saida.SaidaEscolhida saida : Saida.SaidaEscolhida.values()) {

            // replace changes every occurrence; a constant named SAIDA_2 would be looked up as
            // PELRETRA_SENSOR_2.
            String sensor = saida.toString().replace("SAIDA", "SENSOR");

            retorno.add(StringsSistema.getString("PELRETRA_" + sensor));
        }

        return retorno;
    }

    /**
     * One PELRETRA_<constant> text per Rede.StatusConfiguracao, in declaration order.
     */
    public List<String> buscarListaTipoEnderecamento() {

        List<String> retorno = new ArrayList<>();

        for (Rede.StatusConfiguracao tipo : Rede.StatusConfiguracao.values()) {
            retorno.add(StringsSistema.getString("PELRETRA_" + tipo.toString()));
        }

        return retorno;
    }

    /**
     * Same default rule as the lock map. Outputs get active time 0, and the defaults are built
     * from SaidaEscolhida as well.
     */
    public Map<Saida.SaidaEscolhida, Saida> carregarConfiguracaoSensorPortaAbertaPadrao() {

        Map<Saida.SaidaEscolhida, Saida> retorno = getConfiguracaoEntity().getConfigTempoSensorPortaAberta();

        if (retorno == null || retorno.isEmpty()) {
            retorno = new LinkedHashMap<>();

            for (Saida.SaidaEscolhida saida : Saida.SaidaEscolhida.values()) {
                Saida saidaFechadura = new Saida();
                saidaFechadura.setSaida(saida);
                saidaFechadura.setTempoAtivo(0);
                retorno.put(saida, saidaFechadura);
            }
        }

        return retorno;
    }

    /**
     * Without a condominium, the defaults are returned. With one, the stored labels are used, and
     * any entry whose text is null or whitespace only is repaired in place. Its identifier is set
     * to its key and its text to the localized default, so the caller always gets a text for those
     * entries.
     */
    public Map<Rotulo.RotuloOpcao, Rotulo> carregarConfiguracaoLabels() {

        CondominioEntity condominio = buscarCondominioConectado();

        if (condominio == null) {
            return carregarConfiguracaoLabelsPadrao();
        } else {
            Map<Rotulo.RotuloOpcao, Rotulo> retorno = getConfiguracaoService().buscarConfiguracaoLabels(condominio);
            if (retorno == null || retorno.isEmpty()) {
                retorno = carregarConfiguracaoLabelsPadrao();
            } else {
                for (Map.Entry<Rotulo.RotuloOpcao, Rotulo> label : retorno.entrySet()) {
                    // Example: a stored text of "   " trims to empty, so that entry receives
                    // PELRETRA_<key> as its text. Only the values are changed during the loop; no
                    // keys are added or removed.
                    if (label.getValue().getRotulo() == null || (label.getValue().getRotulo() != null && (label.getValue().getRotulo().trim().isEmpty() || label.getValue().getRotulo().trim().equals("")))) {
                        retorno.get(label.getKey()).setIdentificadorLabel(label.getKey());
                        retorno.get(label.getKey()).setRotulo(StringsSistema.getString("PELRETRA_" + label.getKey().toString()));
                    }
                }
            }

            return retorno;
        }
    }

    /**
     * Asks the service for stored default labels first. Only when it returns null or nothing is a
     * map built locally, with one Rotulo per option whose text is the localized PELRETRA_<option>
     * string.
     */
    public Map<Rotulo.RotuloOpcao, Rotulo> carregarConfiguracaoLabelsPadrao() {

        Map<Rotulo.RotuloOpcao, Rotulo> rotulosPadrao = getConfiguracaoService().buscarConfigLabelsPadrao();

        if (rotulosPadrao == null || rotulosPadrao.isEmpty()) {

            rotulosPadrao = new LinkedHashMap<>();

            // The options come from RotuloOpcao.getRotulos() rather than values(), so the default
            // map holds exactly what that method yields, in its order.
            for (Rotulo.RotuloOpcao rotulo : Rotulo.RotuloOpcao.getRotulos()) {
                Rotulo rotuloOpcao = new Rotulo();

                rotuloOpcao.setIdentificadorLabel(rotulo);
                rotuloOpcao.setRotulo(StringsSistema.getString("PELRETRA_" + rotulo.toString()));

                rotulosPadrao.put(rotulo, rotuloOpcao);
            }
        }

        return rotulosPadrao;
    }

    /**
     * Turns the map into display texts in the map's iteration order. A null value or an empty text
     * gets the localized default. A whitespace-only text is kept as it is, unlike in
     * carregarConfiguracaoLabels, which trims.
     */
    public List<String> getListaRotulos(Map<Rotulo.RotuloOpcao, Rotulo> labelsAtuais) {
        List<String> retorno = new ArrayList<>();

        for (Map.Entry<Rotulo.RotuloOpcao, Rotulo> rotulo : labelsAtuais.entrySet()) {
            if (rotulo.getValue() == null || (rotulo.getValue() != null && rotulo.getValue().getRotulo() != null && rotulo.getValue().getRotulo().isEmpty())) {
                retorno.add(StringsSistema.getString("PELRETRA_" + rotulo.getKey()));
            } else {
                retorno.add(rotulo.getValue().getRotulo());
            }
        }

        return retorno;
    }

    /**
     * One localized text per PorteiroAlerta.TempoIntermitencia, in declaration order, so list
     * index i matches values()[i].
     */
    public List<String> buscarListaTempoIntermitencia() {

        List<String> retorno = new ArrayList<>();

        for (PorteiroAlerta.TempoIntermitencia tempo : PorteiroAlerta.TempoIntermitencia.values()) {
            retorno.add(StringsSistema.getString("PELRETRA_" + tempo.toString()));
        }

        return retorno;
    }

    /**
     * One localized text per Panico.Status, in declaration order.
     */
    public List<String> buscarListaStatus() {

        List<String> retorno = new ArrayList<>();

        for (Panico.Status status : Panico.Status.values()) {
            retorno.add(StringsSistema.getString("PELRETRA_" + status.toString()));
        }

        return retorno;

    }

    /**
     * One localized text per Panico.TeclaAtivacaoPanico, in declaration order.
     */
    public List<String> buscarListaBotaoAcionamento() {

        List<String> retorno = new ArrayList<>();

        for (Panico.TeclaAtivacaoPanico tecla : Panico.TeclaAtivacaoPanico.values()) {
            retorno.add(StringsSistema.getString("PELRETRA_" + tecla.toString()));
        }

        return retorno;
    }

    /**
     * One localized text per Panico.DigitoPanico, in declaration order.
     */
    public List<String> buscarListaDigitoPanico() {

        List<String> retorno = new ArrayList<>();

        for (Panico.DigitoPanico digitoPanico : Panico.DigitoPanico.values()) {
            retorno.add(StringsSistema.getString("PELRETRA_" + digitoPanico.toString()));
        }

        return retorno;
    }

    /**
     * The flag chooses which subset of TempoAcionamento is listed: getTempoAcionamentoXRE when
     * true, getTempoAcionamentoXLT when false. List indexes follow the subset's order, not the
     * enum's ordinals.
     */
    public List<String> buscarListaTempoAcionamentoPanico(boolean isAcionamentoXRE) {

        List<String> retorno = new ArrayList<>();

        if (isAcionamentoXRE) {
            for (Panico.TempoAcionamento tempoAcionamento : Panico.TempoAcionamento.getTempoAcionamentoXRE()) {
                retorno.add(StringsSistema.getString("PELRETRA_" + tempoAcionamento.toString()));
            }
        } else {
            for (Panico.TempoAcionamento tempoAcionamento : Panico.TempoAcionamento.getTempoAcionamentoXLT()) {
                retorno.add(StringsSistema.getString("PELRETRA_" + tempoAcionamento.toString()));
            }
        }

        return retorno;
    }

    /**
     * One localized text per Panico.SaidaAtivacaoPanico, in declaration order.
     */
    public List<String> buscarListaIdentificadorSaidaPanico() {

        List<String> retorno = new ArrayList<>();

        for (Panico.SaidaAtivacaoPanico saidaAtivacao : Panico.SaidaAtivacaoPanico.values()) {
            retorno.add(StringsSistema.getString("PELRETRA_" + saidaAtivacao.toString()));
        }

        return retorno;
    }

    /**
     * One localized text per Panico.DesativacaoPanico, in declaration order.
     */
    public List<String> buscarListaDesativacaoPanico() {

        List<String> retorno = new ArrayList<>();

        for (Panico.DesativacaoPanico desativacao : Panico.DesativacaoPanico.values()) {
            retorno.add(StringsSistema.getString("PELRETRA_" + desativacao.toString()));
        }

        return retorno;
    }

    /**
     * One localized text per PorteiroAlerta.SaidaAtivacao, in declaration order.
     */
    public List<String> buscarListaIdentificadorSaidaPorteiro() {

        List<String> retorno = new ArrayList<>();

        for (PorteiroAlerta.SaidaAtivacao saidaAtivacao : PorteiroAlerta.SaidaAtivacao.values()) {
            retorno.add(StringsSistema.getString("PELRETRA_" + saidaAtivacao.toString()));
        }

        return retorno;
    }

    /**
     * One localized text per PorteiroAlerta.FormaDesativacao, in declaration order.
     */
    public List<String> buscarListaDesativacaoPorteiro() {

        List<String> retorno = new ArrayList<>();

        for (PorteiroAlerta.FormaDesativacao desativacao : PorteiroAlerta.FormaDesativacao.values()) {
            retorno.add(StringsSistema.getString("PELRETRA_" + desativacao.toString()));
        }

        return retorno;
    }

    /**
     * One localized text per Tecla.MIPTeclasOpcao, in declaration order, matching the key order of
     * the default map from carregarConfiguracaoTeclasPadrao.
     */
    public List<String> buscarListaTeclasAcionamento() {

        List<String> retorno = new ArrayList<>();

        for (Tecla.MIPTeclasOpcao teclas : Tecla.MIPTeclasOpcao.values()) {
            retorno.add(StringsSistema.getString("PELRETRA_" + teclas.toString()));
        }

        return retorno;
    }

    /**
     * Lists Tecla.SaidaDispositivo texts in declaration order, cut off at quantidadeAcionamentos
     * entries. Example: with 2, the first two constants are listed.
     */
    public List<String> buscarListaSaidaDispositivos(int quantidadeAcionamentos) {

        List<String> retorno = new ArrayList<>();

        for (Tecla.SaidaDispositivo saida : Tecla.SaidaDispositivo.values()) {
            retorno.add(StringsSistema.getString("PELRETRA_" + saida.toString()));

            // The size is tested after each add, so it is at least 1 when compared. A count of 0
            // or less never matches and the whole enum is listed; a count above the enum's size
            // also lists all.
            if (retorno.size() == quantidadeAcionamentos) {
                break;
            }
        }

        return retorno;
    }

    /**
     * With a connected condominium, returns whatever buscarPorId gives for it, null included.
     * Without one, returns a blank entity that has no condominium.
     */
    public ConfiguracaoEntity buscarConfiguracao() {

        CondominioEntity condominio = buscarCondominioConectado();

        ConfiguracaoEntity config = new ConfiguracaoEntity();

        if (condominio != null) {
            config.setCondominio(condominio);

            return getConfiguracaoService().buscarPorId(config);
        }

        return config;
    }

    /**
     * Same rule as buscarConfiguracao, but asks the service for the panic setting only.
     */
    public ConfiguracaoEntity buscarConfiguracaoPanico() {
        CondominioEntity condominio = buscarCondominioConectado();

        ConfiguracaoEntity config = new ConfiguracaoEntity();

        if (condominio != null) {
            config.setCondominio(condominio);
            return getConfiguracaoService().buscarPorId(config, ConfiguracoesEnum.CONFIG_PANICO);
        }
        return config;
    }

    /**
     * Same rule as buscarConfiguracao, but asks the service for the porter-alert setting only.
     */
    public ConfiguracaoEntity buscarConfiguracaoPorteiroAlerta() {
        CondominioEntity condominio = buscarCondominioConectado();

        ConfiguracaoEntity config = new ConfiguracaoEntity();

        if (condominio != null) {
            config.setCondominio(condominio);
            return getConfiguracaoService().buscarPorId(config, ConfiguracoesEnum.CONFIG_PORTEIRO_ALERTA);
        }
        return config;
    }

    /**
     * Always returns a new entity. Its labels come from carregarConfiguracaoLabels, and the
     * condominium is attached only when one is connected.
     */
    public ConfiguracaoEntity buscarConfiguracaoLabels() {

        CondominioEntity condominio = buscarCondominioConectado();

        ConfiguracaoEntity config = new ConfiguracaoEntity();

        if (condominio != null) {
            config.setCondominio(condominio);
        }

        config.setConfigLabels(carregarConfiguracaoLabels());

        return config;
    }

    /**
     * Unlike the panic and alert lookups, this lookup never returns null: a missing record is
     * replaced by defaults.
     */
    public ConfiguracaoEntity buscarConfiguracaoTempoSensor() {

        CondominioEntity condominio = buscarCondominioConectado();

        ConfiguracaoEntity config = new ConfiguracaoEntity();

        if (condominio != null) {
            config.setCondominio(condominio);
            config = getConfiguracaoService().buscarPorId(config, ConfiguracoesEnum.CONFIG_SENSOR_PORTA_ABERTA);

            // A stored entity without an id counts as missing too. The replacement keeps the
            // condominium and gets the default sensor map.
            if (config == null || config.getId() == null) {
                config = new ConfiguracaoEntity();
                config.setCondominio(condominio);
                config.setConfigTempoSensorPortaAberta(carregarConfiguracaoSensorPortaAbertaPadrao());
            }

            return config;
        } else {
            config = new ConfiguracaoEntity();
            config.setConfigTempoSensorPortaAberta(carregarConfiguracaoSensorPortaAbertaPadrao());
            return config;
        }
    }

    /**
     * Same lookup-or-default rule as buscarConfiguracaoTempoSensor, using the lock-time map.
     */
    public ConfiguracaoEntity buscarConfiguracaoTempoFechadura() {

        CondominioEntity condominio = buscarCondominioConectado();

        ConfiguracaoEntity config = new ConfiguracaoEntity();

        if (condominio != null) {
            config.setCondominio(condominio);
            config = getConfiguracaoService().buscarPorId(config, ConfiguracoesEnum.CONFIG_TEMPO_FECHADURA);

            if (config == null || config.getId() == null) {
                config = new ConfiguracaoEntity();
                config.setCondominio(condominio);
                config.setConfigFechadurasAtivas(carregarConfiguracaoTempoFechaduraAtivaPadrao());
            }

            return config;
        } else {
            config = new ConfiguracaoEntity();
            config.setConfigFechadurasAtivas(carregarConfiguracaoTempoFechaduraAtivaPadrao());
            return config;
        }
    }

    /**
     * Same lookup-or-default rule, using the default key map.
     */
    public ConfiguracaoEntity buscarConfiguracaoTeclas() {

        CondominioEntity condominio = buscarCondominioConectado();

        ConfiguracaoEntity config = new ConfiguracaoEntity();

        if (condominio != null) {
            config.setCondominio(condominio);
            config = getConfiguracaoService().buscarPorId(config, ConfiguracoesEnum.CONFIG_TECLAS_MIP);

            if (config == null || config.getId() == null) {
                config = new ConfiguracaoEntity();
                config.setCondominio(condominio);
                config.setConfigTeclas(carregarConfiguracaoTeclasPadrao());
            }

            return config;
        } else {
            config = new ConfiguracaoEntity();
            config.setConfigTeclas(carregarConfiguracaoTeclasPadrao());
            return config;
        }
    }

    /**
     * With a condominium, the result always carries DDNS and SNTP objects, empty ones if none were
     * stored. Without a condominium, only the default network map is set.
     */
    public ConfiguracaoEntity buscarConfiguracaoRede() {

        CondominioEntity condominio = buscarCondominioConectado();

        ConfiguracaoEntity config = new ConfiguracaoEntity();

        if (condominio != null) {
            config.setCondominio(condominio);
            config = getConfiguracaoService().buscarPorId(config, ConfiguracoesEnum.CONFIG_REDE);

            // Only null triggers the default maps here. A stored entity without an id is kept,
            // unlike in the sensor, lock and key lookups.
            if (config == null) {
                config = new ConfiguracaoEntity();
                config.setCondominio(condominio);
                config.setConfigRedes(carregarConfiguracaoRedePadrao());
            }

            if (config.getConfigRedeDDNS() == null) {
                config.setConfigRedeDDNS(new RedeDDNS());
            }

            if (config.getConfigRedeSNTP() == null) {
                config.setConfigRedeSNTP(new RedeSNTP());
            }

            return config;
        } else {
            config = new ConfiguracaoEntity();
            config.setConfigRedes(carregarConfiguracaoRedePadrao());
            return config;
        }
    }

    /**
     * Returns the field when set. Otherwise it builds a new service on every call without storing
     * it, so successive calls get separate instances.
     */
    private ConfiguracaoService getConfiguracaoService() {
        if (configuracaoService == null) {
            return new ConfiguracaoService();
        } else {
            return configuracaoService;
        }
    }

    /**
     * Returns the field or, while it is null, a new empty entity on each call. The carregar*Padrao
     * methods then see null maps and fall back to defaults.
     */
    private ConfiguracaoEntity getConfiguracaoEntity() {
        if (configuracao == null) {
            return new ConfiguracaoEntity();
        } else {
            return configuracao;
        }
    }

    /**
     * Unlike getConfiguracaoService, this stores the instance it creates, so later calls reuse the
     * same DispositivoService.
     */
    private DispositivoService getDispositivoService() {
        if (dispositivoService == null) {
            dispositivoService = new DispositivoService();
        }

        return dispositivoService;
    }

}
