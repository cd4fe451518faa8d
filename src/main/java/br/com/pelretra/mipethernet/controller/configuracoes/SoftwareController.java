/*
 * Backs the software configuration screens: it builds localized option lists, validates form
 * fields, and loads and saves the general and key-binding configurations through
 * SoftwareConfiguracaoService. Lookups and saves for key bindings depend on the condominium
 * returned by buscarCondominioConectado. A successful save also publishes the entity to
 * ObjetosGlobais, so other code sees it without reloading. A key's bound output can be fired
 * remotely through DispositivoController, and keys bound to a given device can be unbound and
 * saved again. Settings for the SGA client are kept in ObjetosGlobais and written to a plain
 * key=value file.
 */
package br.com.pelretra.mipethernet.controller.configuracoes;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.controller.cadastros.DispositivoController;
import br.com.pelretra.mipethernet.controller.cadastros.EventoController;
import br.com.pelretra.mipethernet.entity.enums.ConfiguracoesEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.SoftwareConfiguracaoEntity;
import br.com.pelretra.mipethernet.entity.model.SoftwareConfiguracaoEntity.SoftwareTempo;
import br.com.pelretra.mipethernet.entity.model.SoftwareSGAClienteEntity;
import br.com.pelretra.mipethernet.entity.model.SoftwareTeclaEntity;
import br.com.pelretra.mipethernet.entity.model.SoftwareTeclaEntity.SaidaDispositivo;
import br.com.pelretra.mipethernet.entity.model.SoftwareTeclaEntity.SoftwareTeclasOpcao;
import br.com.pelretra.mipethernet.entity.service.SoftwareConfiguracaoService;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.ArquivoUtil;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.configuracoes.software.SoftwarePaneConfiguracao;
import br.com.pelretra.mipethernet.view.configuracoes.software.SoftwareSGAClientePaneConfiguracao;
import br.com.pelretra.mipethernet.view.uteis.ValidacaoTela;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.TipoValidacao;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.scene.control.CheckBox;

import org.apache.commons.validator.routines.DomainValidator;
import org.apache.commons.validator.routines.InetAddressValidator;

public class SoftwareController extends BaseController<SoftwareConfiguracaoEntity> {

    /**
     * Service and helper controllers are created lazily by the private getters below, so these
     * fields stay null until first use.
     */
    private SoftwareConfiguracaoService configuracaoService;
    private SoftwareConfiguracaoEntity configuracao;
    private EventoController eventoController;
    private DispositivoController dispositivoController;

    /**
     * Labels follow enum declaration order, each read from the key "PELRETRA_" plus the constant
     * name.
     */
    public List<String> buscarListaTempo() {
        List<String> retorno = new ArrayList<>();
        for (SoftwareTempo tempo : SoftwareTempo.values()) {
            retorno.add(StringsSistema.getString("PELRETRA_" + tempo.toString()));
        }
        return retorno;
    }

    /**
     * Labels follow SoftwareTeclasOpcao declaration order, each read from the key "PELRETRA_" plus
     * the constant name.
     */
    public List<String> buscarListaTeclasAcionamento() {
        List<String> retorno = new ArrayList<>();
        for (SoftwareTeclasOpcao tecla : SoftwareTeclasOpcao.values()) {
            retorno.add(StringsSistema.getString("PELRETRA_" + tecla.toString()));
        }
        return retorno;
    }

    /**
     * Returns the labels of the first quantidadeAcionamentos SaidaDispositivo constants, for
     * example the first two when it is 2. The size check runs only after an add, so 0 or a
     * negative count never matches and every constant is returned.
     */
    public List<String> buscarListaSaidaDispositivos(int quantidadeAcionamentos) {
        List<String> retorno = new ArrayList<>();

        for (SaidaDispositivo saida : SaidaDispositivo.values()) {
            retorno.add(StringsSistema.getString("PELRETRA_" + saida.toString()));
            if (retorno.size() == quantidadeAcionamentos) {
                break;
            }
        }

        return retorno;
    }

    /**
     * Reads from getConfiguracaoEntity, which yields a fresh entity while the configuracao field
     * is null.
     */
    public Map<SoftwareTeclasOpcao, SoftwareTeclaEntity> carregarConfiguracaoTeclasPadrao() {
        return getConfiguracaoEntity().getTeclaSoftware();
    }

    public SoftwareConfiguracaoEntity buscarConfiguracaoTeclas() {
        return buscarConfiguracaoTeclas(null);
    }

    /**
     * With a connected condominium, the stored CONFIG_SOFTWARE_TECLAS record is returned, or a new
     * entity with default keys if none exists. Without one, the given or new entity gets default
     * keys and is marked INATIVO.
     */
    public SoftwareConfiguracaoEntity buscarConfiguracaoTeclas(SoftwareConfiguracaoEntity config) {
        CondominioEntity condominio = buscarCondominioConectado();
        if (config == null) {
            config = new SoftwareConfiguracaoEntity();
        }
        if (condominio != null) {
            config.setCondominio(condominio);
            // The lookup result replaces config, so the caller's entity is not updated in place; a
            // null result is handled just below.
            config = getConfiguracaoService().buscarPorId(config, ConfiguracoesEnum.CONFIG_SOFTWARE_TECLAS);

            if (config == null) {
                config = new SoftwareConfiguracaoEntity();
                config.setTeclaSoftware(carregarConfiguracaoTeclasPadrao());
            }
            return config;
        }

        config.setTeclaSoftware(carregarConfiguracaoTeclasPadrao());
        config.setConfigTeclas(StatusSistema.INATIVO);
        return config;
    }

    public SoftwareConfiguracaoEntity buscarConfiguracao() {
        CondominioEntity condominio = buscarCondominioConectado();
        // The condominium is set even when null, and the CONFIG_SOFTWARE lookup runs anyway. A
        // missing record yields an empty entity rather than null.
        SoftwareConfiguracaoEntity config = new SoftwareConfiguracaoEntity();

        config.setCondominio(condominio);
        config = getConfiguracaoService().buscarPorId(config, ConfiguracoesEnum.CONFIG_SOFTWARE);

        if (config == null) {
            config = new SoftwareConfiguracaoEntity();
        }

        System.out.println("config:" + config);
        return config;
    }

    @Override
    public boolean validar() {
        return true;
    }

    /**
     * Checks the events field and the time field in turn and returns false if either fails, while
     * marking each field as valid or in error on the view.
     */
    public boolean validarGeral(SoftwarePaneConfiguracao view) {
        boolean retorno = true;

        // Both fields are reset to the neutral state first so that marks from an earlier run do
        // not remain.
        ComponentesFactory.configurarValidacao(view.getTxtEventos(), TipoValidacao.DEFAULT, "");
        ComponentesFactory.configurarValidacao(view.getTxtTempo(), TipoValidacao.DEFAULT, "");

        if (ValidacaoTela.validaApenasNumero(view.getTxtEventos(), false, false)) {
            // Only digit-checked text reaches parseInt; for example "150" exceeds 100 and is
            // marked with the invalid-value message.
            if (Integer.parseInt(view.getTxtEventos().getText()) > 100) {
                ComponentesFactory.configurarValidacao(view.getTxtEventos(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_VALOR_INVALIDO"));
                retorno = false;
            } else {
                ComponentesFactory.configurarValidacao(view.getTxtEventos(), TipoValidacao.DEFAULT, "");
            }
        } else {
            ComponentesFactory.configurarValidacao(view.getTxtEventos(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
            retorno = false;
        }

        // An empty time field is accepted. Otherwise it must pass the digit check and be at most
        // 30, so "45" is rejected.
        if (ValidacaoTela.validaPermiteVazio(view.getTxtTempo())) {
            ComponentesFactory.configurarValidacao(view.getTxtTempo(), TipoValidacao.DEFAULT, "");
        } else if (ValidacaoTela.validaApenasNumero(view.getTxtTempo(), false, true)) {
            if (Integer.parseInt(view.getTxtTempo().getText()) > 30) {
                ComponentesFactory.configurarValidacao(view.getTxtTempo(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_VALOR_INVALIDO"));
                retorno = false;
            } else {
                ComponentesFactory.configurarValidacao(view.getTxtTempo(), TipoValidacao.DEFAULT, "");
            }
        } else {
            ComponentesFactory.configurarValidacao(view.getTxtTempo(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
            retorno = false;
        }

        return retorno;
    }

    public int salvarConfigTeclas(SoftwareConfiguracaoEntity config) {
        return salvar(config, ConfiguracoesEnum.CONFIG_SOFTWARE_TECLAS);
    }

    public int salvarConfig(SoftwareConfiguracaoEntity config) {
        return salvar(config, ConfiguracoesEnum.CONFIG_SOFTWARE);
    }

    /**
     * Shared save path that forces id 1 and the current date, and attaches the connected
     * condominium. It returns 136 when key bindings are saved with no condominium, 10 after the
     * service accepts the update, 135 when it rejects it, and 25 for any other configuration type.
     */
    private int salvar(SoftwareConfiguracaoEntity config, ConfiguracoesEnum tipoConfiguracao) {
        if (config.getId() == null) {
            config.setId(1L);
            config.setDataRegistro(getData());
        }
        CondominioEntity condominio = buscarCondominioConectado();
        // General configuration may be saved with a null condominium, but key bindings may not.
        if (condominio == null && tipoConfiguracao != ConfiguracoesEnum.CONFIG_SOFTWARE) {
            return 136;
        }

        config.setId(1L);
        config.setDataRegistro(getData());
        config.setCondominio(condominio);

        switch (tipoConfiguracao) {
            case CONFIG_SOFTWARE:
                if (getConfiguracaoService().atualizarConfiguracao(config)) {
                    // The global copy is replaced only after the service reports the update as
                    // stored.
                    ObjetosGlobais.setConfigSoftware(config);
                    return 10;
                }

                return 135;

            case CONFIG_SOFTWARE_TECLAS:
                if (getConfiguracaoService().atualizarConfigTeclas(config)) {
                    ObjetosGlobais.setTeclasSoftware(config);
                    return 10;
                }
                return 135;

            default:
                return 25;
        }
    }

    /**
     * Returns -1 unless a condominium is connected and the key has both a device and an output.
     * Otherwise it reloads the device, tags it with the logged-in user, and returns the device's
     * getRetorno value after the output is fired.
     */
    public int ativaSaidaPorSoftware(SoftwareTeclaEntity tecla) {
        CondominioEntity condominio = buscarCondominioConectado();

        System.out.println("Enviando comando para acionar remotamente.");

        if (condominio != null && tecla != null && tecla.getDispositivo() != null && tecla.getIdentificadorSaida() != null) {
            DispositivoEntity dispositivo = new DispositivoEntity();

            dispositivo.setId(tecla.getDispositivo().getId());
            dispositivo.setCondominio(condominio);
            dispositivo = getDispositivoController().buscarDadosDispositivo(dispositivo);
            dispositivo.setUsuario(ObjetosGlobais.getUsuarioLogado());
            // The key's output is converted by constant name, so Dispositivo.SaidaEscolhida needs
            // a constant with the same name, or valueOf throws IllegalArgumentException.
            dispositivo.setSaidaEscolhida(Dispositivo.SaidaEscolhida.valueOf(tecla.getIdentificadorSaida().name()));

            int flag = -1;
            System.out.println("Enviando COmando");
            dispositivo = getDispositivoController().acionarSaidaDispositivo(dispositivo);
            flag = dispositivo.getRetorno();
            return flag;
        }
        return -1;
    }

    /**
     * Called with a device so that every key bound to that device in the global software
     * configuration is set to INATIVO and loses its device and output. The configuration is saved
     * as key bindings only if at least one key changed.
     */
    public void atualizaSoftwareConfigTeclas(DispositivoEntity dispositivo) {
        SoftwareConfiguracaoEntity configSoftware = ObjetosGlobais.getConfigSoftware();
        boolean isDesativacaoTecla = false;

        if (configSoftware != null && configSoftware.getTeclaSoftware() != null) {
            for (Map.Entry<SoftwareTeclasOpcao, SoftwareTeclaEntity> tecla : configSoftware.getTeclaSoftware().entrySet()) {
                if (tecla.getValue() != null && tecla.getValue().getDispositivo() != null && dispositivo.getId() == tecla.getValue().getDispositivo().getId()) {
                    tecla.getValue().setStatus(StatusSistema.INATIVO);
                    tecla.getValue().setDispositivo(null);
                    tecla.getValue().setIdentificadorSaida(null);
                    // Puts the modified value back under its existing key, which leaves the map's
                    // key set unchanged while it is being iterated.
                    configSoftware.getTeclaSoftware().put(tecla.getKey(), tecla.getValue());
                    isDesativacaoTecla = true;
                }
            }
            if (isDesativacaoTecla) {
                // The save result is not checked; with no connected condominium, salvar returns
                // 136 and nothing is stored.
                salvar(configSoftware, ConfiguracoesEnum.CONFIG_SOFTWARE_TECLAS);
            }
        }
    }

    private SoftwareConfiguracaoEntity getConfiguracaoEntity() {
        if (this.configuracao == null) {
            return new SoftwareConfiguracaoEntity();
        } else {
            return this.configuracao;
        }
    }

    // SERVICES
    private SoftwareConfiguracaoService getConfiguracaoService() {
        if (this.configuracaoService == null) {
            this.configuracaoService = new SoftwareConfiguracaoService();
        }
        return this.configuracaoService;
    }

    // CONTROLLER
    private EventoController getEventoController() {
        if (this.eventoController == null) {
            this.eventoController = new EventoController();
        }
        return this.eventoController;
    }

    private DispositivoController getDispositivoController() {
        if (this.dispositivoController == null) {
            this.dispositivoController = new DispositivoController();
        }
        return this.dispositivoController;
    }

    public SoftwareSGAClienteEntity buscarConfiguracaoSGACliente() {
        return ObjetosGlobais.getSoftwareSGACliente();
    }

    /**
     * Updates the global SGA client settings first, then recreates the settings file and writes
     * three lines: sga-cliente with the lowercase status name, host in lowercase, and porta.
     * Returns 134 if writing fails and 10 otherwise, and the global copy stays updated in both
     * cases.
     */
    public int salvarConfigSGACliente(SoftwareSGAClienteEntity config) {
        ObjetosGlobais.setSoftwareSGACliente(config);

        File arquivo = new File(ObjetosGlobais.getNomeArquivoSGACliente());
        
        // The old file is deleted and a new File is built from the same name, so the writer starts
        // with empty content.
        ArquivoUtil.apagarArquivo(arquivo);

        arquivo = new File(ObjetosGlobais.getNomeArquivoSGACliente());

        try {
            // A failed creation is only logged; FileWriter below still tries to open the file, and
            // its failure is what yields 134.
            arquivo.createNewFile();
        } catch (IOException ex) {
            System.out.println("Nao conseguiu criar.");
            ex.printStackTrace();
        }

        // try-with-resources closes the writer, flushing the buffered lines to disk before 10 is
        // returned.
        try (BufferedWriter bf = new BufferedWriter(new FileWriter(arquivo))) {
            bf.write("sga-cliente=" + config.getStatus().name().toLowerCase());
            bf.newLine();
            bf.write("host=" + config.getSGAClienteHost().toLowerCase());
            bf.newLine();
            bf.write("porta=" + config.getSGAClientePorta());
        } catch (IOException erroEscrita) {
            erroEscrita.printStackTrace();
            return 134;
        }
        
        return 10;
    }

    /**
     * Calls the inherited apagarDadosInvalidos only when a condominium is connected and the
     * connection carries system info. It returns 10 in every case.
     */
    public int limparConfiguracaoTeclas(ConexaoEntity conexao) {
        if (buscarCondominioConectado() != null && conexao != null && conexao.getInfoSistema() != null) {
            apagarDadosInvalidos(conexao.getInfoSistema(), true);
        }
        return 10;
    }
    
    /**
     * Resets all three fields to the neutral state, then validates host and port only when the
     * status checkbox is selected. An unselected checkbox always passes.
     */
    public boolean validarSGACliente(SoftwareSGAClientePaneConfiguracao view) {
        boolean retorno = true;
        
        ComponentesFactory.configurarValidacao(view.getCheckStatus(), TipoValidacao.DEFAULT, "");
        ComponentesFactory.configurarValidacao(view.getHost(), TipoValidacao.DEFAULT, "");
        ComponentesFactory.configurarValidacao(view.getPorta(), TipoValidacao.DEFAULT, "");
        
        
        // The status control holds a CheckBox as its graphic, and the selection state is read from
        // that CheckBox.
        if (((CheckBox) view.getCheckStatus().getGraphic()).isSelected()) {
            System.out.println(view.getHost().getText());
            // The host passes as an IPv4 or IPv6 literal, a domain name accepted by Commons
            // Validator's DomainValidator, or "localhost" in any letter case.
            boolean check = InetAddressValidator.getInstance().isValidInet4Address(view.getHost().getText()) || InetAddressValidator.getInstance().isValidInet6Address(view.getHost().getText()) || DomainValidator.getInstance().isValid(view.getHost().getText()) || "localhost".equals(view.getHost().getText().toLowerCase());

            if (check) {
                ComponentesFactory.configurarValidacao(view.getHost(), TipoValidacao.DEFAULT, "");
            } else {
                ComponentesFactory.configurarValidacao(view.getHost(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_ENDERECO_SGA_CLIENTE_INVALIDO"));
                retorno = false;
            }
            
            if (ValidacaoTela.validaApenasNumero(view.getPorta(), false, false)) {
                // The port must be digits in the range 1 to ObjetosGlobais.VALOR_MAXIMO_PORTA; for
                // example "0" passes the digit check but fails the lower bound.
                if (Integer.parseInt(view.getPorta().getText()) > 0 && Integer.parseInt(view.getPorta().getText()) <= ObjetosGlobais.VALOR_MAXIMO_PORTA) {
                    ComponentesFactory.configurarValidacao(view.getPorta(), TipoValidacao.DEFAULT, "");
                } else {
                    ComponentesFactory.configurarValidacao(view.getPorta(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_PORTA_INVALIDA"));
                    retorno = false;
                }
            } else {
                ComponentesFactory.configurarValidacao(view.getPorta(), TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_PORTA_INVALIDA"));
                retorno = false;
            }
        }
        
        
        return retorno;
    }
    
}
