package br.com.pelretra.mipethernet.sdk.model;

import br.com.pelretra.mipethernet.sdk.model.Rede.TipoConexao;
import br.com.pelretra.mipethernet.sdk.model.Rotulo.RotuloOpcao;
import br.com.pelretra.mipethernet.sdk.model.Saida.SaidaEscolhida;
import br.com.pelretra.mipethernet.sdk.model.Tecla.MIPTeclasOpcao;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Configuração do NEP2 e MIP
 */
public class Configuracao extends BaseModel {

    /**
     * Data e hora (uso apenas durante conexão)
     *
     * @see #setConfigDataHora(Date)
     */
    private Date configDataHora;
    /**
     * Configurações das teclas do MIP
     *
     * @see #setConfigTeclas(Map)
     */
    private Map<MIPTeclasOpcao, Tecla> configTeclas;
    /**
     * Configuração do pânico
     *
     * @see #setConfigPanico(Panico)
     */
    private Panico configPanico;
    /**
     * Configuração de alerta do porteiro
     *
     * @see #setConfigPorteiroAlerta(PorteiroAlerta)
     */
    private PorteiroAlerta configPorteiroAlerta;
    /**
     * Estado do buzzer do NEP2 e MIP
     *
     * @see #setConfigBuzzerDispositivo(StatusBuzzer)
     * @see #setConfigBuzzerMip(StatusBuzzer)
     */
    private StatusBuzzer configBuzzerDispositivo, configBuzzerMip;
    /**
     * Intervalo de leitura de tag
     *
     * @see #setConfigIntervaloLeituraTag(int)
     */
    private int configIntervaloLeituraTag;
    /**
     * Configurações dos labels
     *
     * @see #setConfigLabels(Map)
     */
    private Map<RotuloOpcao, Rotulo> configLabels;
    /**
     * Modo da(s) porta(s)
     *
     * @see #setConfigFechadurasAtivas(Map)
     */
    private Map<SaidaEscolhida, Saida> configFechadurasAtivas;
    /**
     * Mensagem de descanso do MIP
     *
     * @see #setConfigMensagemDescanso(String)
     */
    private String configMensagemDescanso;
    /**
     * Intertravamento tipo 1
     *
     * @see #setConfigIntertravamento(boolean)
     */
    private boolean configIntertravamento;
    /**
     * Tempo visualização de evento
     *
     * @see #setConfigTempoExibicaoEventos(int)
     */
    private int configTempoExibicaoEventos;
    /**
     * Tempo de espera em segundos para abertura da fechadura
     *
     * @see #setConfigTempoEspera(int)
     */
    private int configTempoEspera;
    /**
     * Sobreposição de mensagens de eventos de comando e cadastro
     *
     * @see #setConfigSobreposicaoEventos(boolean)
     */
    private boolean configSobreposicaoEventos;
    /**
     * Taxa de comunicação do dispositivo
     *
     * @see #setConfigTaxaComunicacao(TaxaComunicacao)
     */
    private TaxaComunicacao taxaComunicacao;
    /**
     * Tempo de espera sensor de porta aberta
     *
     * @see #setConfigTempoSensorPortaAberta(Map)
     */
    private Map<SaidaEscolhida, Saida> configTempoSensorPortaAberta;
    /**
     * Configuração de rede
     *
     * @see #setConfigRedes(Map)
     */
    private Map<TipoConexao, Rede> configRede;
    /**
     * Senha do adminstrador
     *
     * @see #setSenhaAdministrador(String)
     */
    private String senhaAdministrador;
    /**
     * Configuração de rede SNTP
     *
     * @see #setConfigRedeSNTP(RedeSNTP)
     */
    private RedeSNTP configRedeSNTP;
    /**
     * Configuração de rede DDNS
     *
     * @see #setConfigRedeDDNS(RedeDDNS)
     */
    private RedeDDNS configRedeDDNS;
    /**
     * Configuração de rede do MIP - cliente
     *
     * @see #setConfigRedeMIPCliente(RedeMIPCliente)
     */
    private RedeMIPCliente configRedeMIPCliente;

    /**
     * Estados para o buzzer do NEP2 e MIP
     */
    public enum StatusBuzzer {
        /**
         * The declaration order is the mapping used by getStatusBuzzer(int): DESLIGADO is 0 and
         * LIGADO is 1. Inserting or reordering constants changes what every received value means.
         */
        DESLIGADO,
        LIGADO;

        /**
         * Converte o valor para a Enum pela posição (0 DESLIGADO, 1 LIGADO)
         *
         * @param valor valor recebido pelo comunicador
         * @return Retorna um Enum
         */
        public static StatusBuzzer getStatusBuzzer(int valor) {
            // Indexes values() by position, so only 0 and 1 are accepted. Any other value,
            // including a negative one, throws ArrayIndexOutOfBoundsException rather than falling
            // back to a default.
            return StatusBuzzer.values()[valor];
        }

        /**
         * Converte o valor para a Enum (true LIGADO, false DESLIGADO)
         *
         * @param valor valor recebido pelo comunicador
         * @return Retorna um Enum
         */
        public static StatusBuzzer getStatusBuzzer(boolean valor) {
            if (valor) {
                return LIGADO;
            } else {
                return DESLIGADO;
            }
        }
    }

    /**
     * Taxas de comunicação disponiveis para o leitor
     */
    public enum TaxaComunicacao {
        /**
         * Unlike StatusBuzzer, these constants are mapped by explicit switches, not by position,
         * so reordering them changes nothing. The numeric rates live only in the two switches
         * below, and those switches must be kept in step.
         */
        TAXA_38400,
        TAXA_57600,
        TAXA_115200;

        /**
         * Get int da Enum
         *
         * @return Retorna inteiro da velocidade
         */
        public int getValor() {
            // TAXA_57600 shares the default branch, so any constant added later without its own
            // case also reports 57600.
            int valor;
            switch (this) {
                case TAXA_38400:
                    valor = 38400;
                    break;
                case TAXA_115200:
                    valor = 115200;
                    break;
                case TAXA_57600:
                default:
                    valor = 57600;
                    break;
            }
            return valor;
        }

        /**
         * Get Enum pelo int
         *
         * @param valor valor recebido pelo comunicador
         * @return Retorna um Enum
         */
        public static TaxaComunicacao getTaxaComunicacao(int valor) {
            TaxaComunicacao taxaComunicacao;
            // Any rate other than 38400 or 115200 falls to TAXA_57600 without error. For example,
            // 9600 gives TAXA_57600, and getValor() then returns 57600, so an unsupported rate
            // does not survive a round trip.
            switch (valor) {
                case 38400:
                    taxaComunicacao = TAXA_38400;
                    break;
                case 115200:
                    taxaComunicacao = TAXA_115200;
                    break;
                case 57600:
                default:
                    taxaComunicacao = TAXA_57600;
                    break;
            }
            return taxaComunicacao;
        }
    }

    /**
     * Construtor vazio
     */
    public Configuracao() {
    }

    /**
     * Componente para configurar a data e hora durante a conexão
     *
     * @param data Data e hora
     */
    public Configuracao(Date data) {
        // Stores the caller's Date reference, not a copy. Every other field keeps its default:
        // maps stay null until first accessed, ints are 0, booleans are false and enums are null.
        this.configDataHora = data;
    }

    /**
     * Componente para configurar o pânico
     *
     * @param panico Configuração pânico
     */
    public Configuracao(Panico panico) {
        this.configPanico = panico;
    }

    public String getSenhaAdministrador() {
        return senhaAdministrador;
    }

    /**
     * Define a senha do administrador
     *
     * @param senhaAdministrador Senha
     */
    public void setSenhaAdministrador(String senhaAdministrador) {
        this.senhaAdministrador = senhaAdministrador;
    }

    public int getConfigTempoEspera() {
        return configTempoEspera;
    }

    /**
     * Definir o tempo de espera da fechadura em segundos
     *
     * @param tempo Tempo em segundos
     */
    public void setConfigTempoEspera(int tempo) {
        // Stored as given with no range check, so zero or negative seconds pass through.
        this.configTempoEspera = tempo;
    }

    /**
     * Configuração de rede (ipv4,ipv6)
     *
     * @param rede Rede
     */
    public void setConfigRede(Rede rede) {
        // The entry is keyed by the network's own connection type. A Rede with no type is filed
        // under IPV4, but its tipoConexao stays null. A null rede throws NullPointerException. An
        // existing entry for the same key is replaced and keeps its original position in the map.
        verificaConfigRede();
        if (rede.getTipoConexao() != null) {
            configRede.put(rede.getTipoConexao(), rede);
        } else {
            configRede.put(TipoConexao.IPV4, rede);
        }
    }

    /**
     * Definir as configurações de rede (IPV4,IPV6)
     *
     * @param redes Rede a ser alterada
     */
    public void setConfigRedes(List<Rede> redes) {
        // The map is created even when the list is empty, so a later getConfigRede() sees an empty
        // map. A null list throws NullPointerException, and so does a null element, inside
        // setConfigRede.
        verificaConfigRede();
        for (Rede rede : redes) {
            setConfigRede(rede);
        }
    }

    /**
     * Definir as configurações de rede
     *
     * @param redes Rede a ser alterada
     */
    public void setConfigRedes(Map<TipoConexao, Rede> redes) {
        // Entries with a null key or a null value are skipped silently. When a value's tipoConexao
        // is missing or differs from its key, the value object itself is changed to match the key.
        // The caller's Rede instances are therefore modified, then stored by reference.
        verificaConfigRede();
        for (Map.Entry<TipoConexao, Rede> rede : redes.entrySet()) {
            if (rede.getKey() != null && rede.getValue() != null) {
                if (rede.getValue().getTipoConexao() == null || rede.getValue().getTipoConexao() != rede.getKey()) {
                    rede.getValue().setTipoConexao(rede.getKey());
                }
                configRede.put(rede.getKey(), rede.getValue());
            }
        }
    }

    /**
     * Buscar configuração dessa rede. Será exibido o ipv4, ipv6 e ssdp (caso habilitado)
     *
     * @param rede Rede a ser buscada
     * @return Configuração da rede buscada
     */
    public Rede getConfigRede(Rede rede) {
        // Looks up by the argument's tipoConexao. When that is null the result is null, because
        // the setters in this class never store a null key.
        verificaConfigRede();
        return configRede.get(rede.getTipoConexao());
    }

    /**
     * Buscar configuração dessa rede. Será exibido o ipv4, ipv6 e ssdp (caso habilitado)
     *
     * @param rede Rede a ser buscada
     * @return Configuração da rede buscada
     */
    public Rede getConfigRede(TipoConexao rede) {
        verificaConfigRede();
        return configRede.get(rede);
    }

    /**
     * Buscar as configurações de rede. Será exibido o ipv4, ipv6 e ssdp (caso habilitado)
     *
     * @return Redes
     */
    public Map<TipoConexao, Rede> getConfigRede() {
        // Returns the internal map itself, never null, so changes made through it alter this
        // configuration directly.
        verificaConfigRede();
        return configRede;
    }

    /**
     * Definir as configurações de rede IPV4
     *
     * @param rede Valores a serem alterados
     */
    public void setConfigRedeIPV4(Rede rede) {
        // When an IPV4 entry already exists, its fields are overwritten one by one from rede and
        // the existing object is kept. Discovery is not among those fields, so a value set by
        // setConfigRedeSSDP survives. When no entry exists, rede itself is stored and its
        // tipoConexao is left as the caller set it.
        verificaConfigRede();
        if (configRede.get(TipoConexao.IPV4) != null) {
            configRede.get(TipoConexao.IPV4).setIp(rede.getIp());
            configRede.get(TipoConexao.IPV4).setConfiguracao(rede.getConfiguracao());
            configRede.get(TipoConexao.IPV4).setMascara(rede.getMascara());
            configRede.get(TipoConexao.IPV4).setGateway(rede.getGateway());
            configRede.get(TipoConexao.IPV4).setDns(rede.getDns());
            configRede.get(TipoConexao.IPV4).setTipoConexao(TipoConexao.IPV4);
            configRede.get(TipoConexao.IPV4).setPorta(rede.getPorta());
            configRede.get(TipoConexao.IPV4).setComunicacaoSCA(rede.getComunicacaoSCA());
        } else {
            configRede.put(TipoConexao.IPV4, rede);
        }
    }

    /**
     * Definir as configurações de rede SSDP,
     *
     * @param rede Valores a serem alterados
     */
    public void setConfigRedeSSDP(Rede rede) {
        // Only discovery is merged into an existing entry, and a null tipoConexao is treated as
        // IPV4. When no entry exists for that type, the whole rede is stored, so all its other
        // fields come along as well.
        verificaConfigRede();
        if (rede.getTipoConexao() == null) {
            if (configRede.get(TipoConexao.IPV4) != null) {
                configRede.get(TipoConexao.IPV4).setDiscovery(rede.getDiscovery());
            } else {
                configRede.put(TipoConexao.IPV4, rede);
            }
        } else {
            if (configRede.get(rede.getTipoConexao()) != null) {
                configRede.get(rede.getTipoConexao()).setDiscovery(rede.getDiscovery());
            } else {
                configRede.put(rede.getTipoConexao(), rede);
            }
        }
    }

    /**
     * Definir as configurações SNTP
     *
     * @param rede Valores a serem alterados
     */
    public void setConfigRedeSNTP(RedeSNTP rede) {
        this.configRedeSNTP = rede;
    }

    /**
     * Buscar configuração dessa rede. Será exibido o SNTP
     *
     * @return Configuração da rede buscada
     */
    public RedeSNTP getConfigRedeSNTP() {
        return this.configRedeSNTP;
    }

    /**
     * Definir as configurações de comunição SCA,
     *
     * @param rede Valores a serem alterados
     */
    public void setConfigRedeComunicacaoSCA(Rede rede) {
        // Follows the same pattern as setConfigRedeSSDP but merges only porta and comunicacaoSCA.
        // A null tipoConexao targets IPV4, and a missing entry is filled with the whole rede.
        verificaConfigRede();
        if (rede.getTipoConexao() == null) {
            if (configRede.get(TipoConexao.IPV4) != null) {
                configRede.get(TipoConexao.IPV4).setPorta(rede.getPorta());
                configRede.get(TipoConexao.IPV4).setComunicacaoSCA(rede.getComunicacaoSCA());
            } else {
                configRede.put(TipoConexao.IPV4, rede);
            }
        } else {
            if (configRede.get(rede.getTipoConexao()) != null) {
                configRede.get(rede.getTipoConexao()).setPorta(rede.getPorta());
                configRede.get(rede.getTipoConexao()).setComunicacaoSCA(rede.getComunicacaoSCA());
            } else {
                configRede.put(rede.getTipoConexao(), rede);
            }
        }
    }

    /**
     * Buscar configuração dessa DDNS. Será exibido o DDNS
     *
     * @return Configuração da DDNS buscada
     */
    public RedeDDNS getConfigRedeDDNS() {
        return configRedeDDNS;
    }

    /**
     * Definir as configurações DDNS
     *
     * @param configRedeDDNS Valores a serem alterados
     */
    public void setConfigRedeDDNS(RedeDDNS configRedeDDNS) {
        this.configRedeDDNS = configRedeDDNS;
    }

    /**
     * Buscar configuração desta rede.
     *
     * @return Configuração da rede buscada
     */
    public RedeMIPCliente getConfigRedeMIPCliente() {
        return configRedeMIPCliente;
    }

    /**
     * Definir as configurações desta rede.
     *
     * @param configRedeMIPCliente Valores a serem alterados
     */
    public void setConfigRedeMIPCliente(RedeMIPCliente configRedeMIPCliente) {
        this.configRedeMIPCliente = configRedeMIPCliente;
    }

    /**
     * Cria o mapa
     */
    private void verificaConfigRede() {
        // The maps are created lazily here rather than at construction, so every public accessor
        // calls this first and never returns null. LinkedHashMap keeps keys in first-insertion
        // order, which is the order callers see when iterating.
        if (configRede == null) {
            configRede = new LinkedHashMap<>();
        }
    }

    /**
     * Alterar configuração da tecla
     *
     * @param tecla Tecla existente
     */
    public void setConfigTecla(Tecla tecla) {
        // A Tecla with no getTecla() value is dropped without error. A null tecla throws
        // NullPointerException.
        verificaConfigTeclas();
        if (tecla.getTecla() != null) {
            configTeclas.put(tecla.getTecla(), tecla);
        }
    }

    /**
     * Configuração das teclas do MIP
     *
     * @param teclas Teclas
     */
    public void setConfigTeclas(List<Tecla> teclas) {
        verificaConfigTeclas();
        for (Tecla configTecla : teclas) {
            setConfigTecla(configTecla);
        }
    }

    /**
     * Configuração das teclas do MIP
     *
     * @param teclas Teclas
     */
    public void setConfigTeclas(Map<MIPTeclasOpcao, Tecla> teclas) {
        // Follows the same rules as setConfigRedes(Map): null keys or values are skipped, and each
        // value's key field is rewritten to match its map key before the value is stored by
        // reference.
        verificaConfigTeclas();
        for (Map.Entry<MIPTeclasOpcao, Tecla> tecla : teclas.entrySet()) {
            if (tecla.getKey() != null && tecla.getValue() != null) {
                if (tecla.getValue().getTecla() == null || tecla.getValue().getTecla() != tecla.getKey()) {
                    tecla.getValue().setTecla(tecla.getKey());
                }
                configTeclas.put(tecla.getKey(), tecla.getValue());
            }
        }
    }

    /**
     * Cria o mapa teclas
     */
    private void verificaConfigTeclas() {
        if (configTeclas == null) {
            configTeclas = new LinkedHashMap<>();
        }
    }

    /**
     * Buscar as configurações da tecla
     *
     * @param tecla Tecla a ser configurada
     * @return Configuração de tecla.
     */
    public Tecla getConfigTecla(Tecla tecla) {
        verificaConfigTeclas();
        // Finds the entry by the argument's getTecla(). A null option yields null, because
        // setConfigTecla never stores a null key.
        return configTeclas.get(tecla.getTecla());
    }

    /**
     * Buscar as configurações da tecla
     *
     * @param tecla Tecla a ser configurada
     * @return Configuração de tecla.
     */
    public Tecla getConfigTecla(MIPTeclasOpcao tecla) {
        verificaConfigTeclas();
        return configTeclas.get(tecla);
    }

    /**
     * Buscar as configurações de todas teclas
     *
     * @return Configurações de tecla.
     */
    public Map<MIPTeclasOpcao, Tecla> getConfigTeclas() {
        verificaConfigTeclas();
        return configTeclas;
    }

    /**
     * Configurar o label
     *
     * @param label Label a ser configurada
     */
    public void setConfigLabel(Rotulo label) {
        verificaConfigLabels();
        // A Rotulo whose identifier is null is ignored without error.
        if (label.getIdentificadorRotulo() != null) {
            configLabels.put(label.getIdentificadorRotulo(), label);
        }
    }

    /**
     * Configurar os labels do MIP
     *
     * @param labels Lista de Labels
     */
    public void setConfigLabels(List<Rotulo> labels) {
        verificaConfigLabels();
        for (Rotulo configLabel : labels) {
            setConfigLabel(configLabel);
        }
    }

    /**
     * Configurar os labels do MIP
     *
     * @param labels Mapa de Labels
     */
    public void setConfigLabels(Map<RotuloOpcao, Rotulo> labels) {
        verificaConfigLabels();
        for (Map.Entry<RotuloOpcao, Rotulo> configLabel : labels.entrySet()) {
            if (configLabel.getKey() != null && configLabel.getValue() != null) {
                // When the value's identifier is missing or differs from its key,
                // setIdentificadorLabel rewrites it to the key, which changes the caller's Rotulo.
                if (configLabel.getValue().getIdentificadorRotulo() == null || configLabel.getValue().getIdentificadorRotulo() != configLabel.getKey()) {
                    configLabel.getValue().setIdentificadorLabel(configLabel.getKey());
                }
                configLabels.put(configLabel.getKey(), configLabel.getValue());
            }
        }
    }

    /**
     * Cria o mapa
     */
    private void verificaConfigLabels() {
        if (configLabels == null) {
            configLabels = new LinkedHashMap<>();
        }
    }

    /**
     * Buscar configurações do label
     *
     * @param label Label a ser buscada
     * @return Configuração do label
     */
    public Rotulo getConfigLabel(Rotulo label) {
        verificaConfigLabels();
        return configLabels.get(label.getIdentificadorRotulo());
    }

    /**
     * Buscar configurações do label
     *
     * @param label Label a ser buscada
     * @return Configuração do label
     */
    public Rotulo getConfigLabel(RotuloOpcao label) {
        verificaConfigLabels();
        return configLabels.get(label);
    }

    /**
     * Buscar configurações de todos labels
     *
     * @return Configurações dos labels
     */
    public Map<RotuloOpcao, Rotulo> getConfigLabels() {
        verificaConfigLabels();
        return configLabels;
    }

    /**
     * Configurar as portas ativas
     *
     * @param portas Lista de portas a serem configuradas
     */
    public void setConfigFechadurasAtivas(List<Saida> portas) {
        verificaConfigFechadurasAtivas();
        for (Saida fechaduraAtiva : portas) {
            // Each element goes through setConfigFechaduraAtiva, so elements with no getSaida()
            // are skipped and a null element throws NullPointerException.
            setConfigFechaduraAtiva(fechaduraAtiva);
        }
    }

    /**
     * Configurar os portas ativas
     *
     * @param portas Mapa com as configurações
     */
    public void setConfigFechadurasAtivas(Map<SaidaEscolhida, Saida> portas) {
        verificaConfigFechadurasAtivas();
        for (Map.Entry<SaidaEscolhida, Saida> fechaduraAtiva : portas.entrySet()) {
            if (fechaduraAtiva.getKey() != null && fechaduraAtiva.getValue() != null) {
                // The value's saida is forced to match its map key, which changes the caller's
                // Saida object.
                if (fechaduraAtiva.getValue().getSaida() == null || fechaduraAtiva.getValue().getSaida() != fechaduraAtiva.getKey()) {
                    fechaduraAtiva.getValue().setSaida(fechaduraAtiva.getKey());
                }
                configFechadurasAtivas.put(fechaduraAtiva.getKey(), fechaduraAtiva.getValue());
            }
        }
    }

    /**
     * Configurar a portas ativas
     *
     * @param porta Porta
     */
    public void setConfigFechaduraAtiva(Saida porta) {
        verificaConfigFechadurasAtivas();
        // Keyed by getSaida(), so a later call with the same saida replaces the earlier Saida.
        if (porta.getSaida() != null) {
            configFechadurasAtivas.put(porta.getSaida(), porta);
        }
    }

    /**
     * Cria o mapa fechaduras ativas
     */
    private void verificaConfigFechadurasAtivas() {
        if (configFechadurasAtivas == null) {
            configFechadurasAtivas = new LinkedHashMap<>();
        }
    }

    /**
     * Buscar as configurações da porta
     *
     * @param porta Porta ser buscada.
     * @return Configuração da porta.
     */
    public Saida getConfigFechaduraAtiva(Saida porta) {
        verificaConfigFechadurasAtivas();
        return configFechadurasAtivas.get(porta.getSaida());
    }

    /**
     * Buscar as configurações da porta
     *
     * @param porta Porta ser buscada.
     * @return Configuração da porta.
     */
    public Saida getConfigFechaduraAtiva(SaidaEscolhida porta) {
        verificaConfigFechadurasAtivas();
        return configFechadurasAtivas.get(porta);
    }

    /**
     * Buscar todas as configurações da porta
     *
     * @return Configurações das portas.
     */
    public Map<SaidaEscolhida, Saida> getConfigFechadurasAtivas() {
        verificaConfigFechadurasAtivas();
        return configFechadurasAtivas;
    }

    /**
     * Configurar o tempo para o sensor de porta aberta
     *
     * @param portas Portas
     */
    public void setConfigTempoSensorPortaAberta(List<Saida> portas) {
        // Calls the single-Saida overload for each element. With three overloads of this name
        // taking List, Map and Saida, a bare null argument does not compile because the call is
        // ambiguous.
        verificaConfigTempoSensorPortaAberta();
        for (Saida tempoSensor : portas) {
            setConfigTempoSensorPortaAberta(tempoSensor);
        }
    }

    /**
     * Configurar os tempos para os sensores de porta aberta
     *
     * @param portas Mapa com as portas
     */
    public void setConfigTempoSensorPortaAberta(Map<SaidaEscolhida, Saida> portas) {
        // This map is separate from configFechadurasAtivas, although both use SaidaEscolhida keys.
        // Both store Saida objects by reference, so if one instance is passed to both and its key
        // is rewritten here, the entry held there changes too.
        verificaConfigTempoSensorPortaAberta();
        for (Map.Entry<SaidaEscolhida, Saida> tempoSensor : portas.entrySet()) {
            if (tempoSensor.getKey() != null && tempoSensor.getValue() != null) {
                if (tempoSensor.getValue().getSaida() == null || tempoSensor.getValue().getSaida() != tempoSensor.getKey()) {
                    tempoSensor.getValue().setSaida(tempoSensor.getKey());
                }
                configTempoSensorPortaAberta.put(tempoSensor.getKey(), tempoSensor.getValue());
            }
        }
    }

    /**
     * Configurar a porta
     *
     * @param porta Porta
     */
    public void setConfigTempoSensorPortaAberta(Saida porta) {
        verificaConfigTempoSensorPortaAberta();
        if (porta.getSaida() != null) {
            configTempoSensorPortaAberta.put(porta.getSaida(), porta);
        }
    }

    /**
     * Cria o mapa tempoSensorPortaAberta
     */
    private void verificaConfigTempoSensorPortaAberta() {
        if (configTempoSensorPortaAberta == null) {
            configTempoSensorPortaAberta = new LinkedHashMap<>();
        }
    }

    /**
     * Buscar o tempo da porta
     *
     * @param porta Porta ser buscada.
     * @return Configuração da porta.
     */
    public Saida getConfigTempoSensorPortaAberta(Saida porta) {
        verificaConfigTempoSensorPortaAberta();
        return configTempoSensorPortaAberta.get(porta.getSaida());
    }

    /**
     * Buscar o tempo da porta
     *
     * @param porta Porta ser buscada.
     * @return Configuração da porta.
     */
    public Saida getConfigTempoSensorPortaAberta(SaidaEscolhida porta) {
        verificaConfigTempoSensorPortaAberta();
        return configTempoSensorPortaAberta.get(porta);
    }

    /**
     * Buscar o tempo de todas as portas
     *
     * @return Configurações das portas.
     */
    public Map<SaidaEscolhida, Saida> getConfigTempoSensorPortaAberta() {
        verificaConfigTempoSensorPortaAberta();
        return configTempoSensorPortaAberta;
    }

    /**
     * Buscar data e hora.
     *
     * @return Data hora
     */
    public Date getConfigDataHora() {
        return configDataHora;
    }

    /**
     * Configurar data hora (uso apenas durante conexão)
     *
     * @param configDataHora Data hora
     */
    public void setConfigDataHora(Date configDataHora) {
        this.configDataHora = configDataHora;
    }

    /**
     * Buscar configurações do pânico
     *
     * @return Configurações do pânico.
     */
    public Panico getConfigPanico() {
        return configPanico;
    }

    /**
     * Configurar o alerta do pânico
     *
     * @param configPanico Configuração do pânico
     */
    public void setConfigPanico(Panico configPanico) {
        this.configPanico = configPanico;
    }

    /**
     * Buscar configurações do alerta do porteiro
     *
     * @return Configurações do alerta do porteiro.
     */
    public PorteiroAlerta getConfigPorteiroAlerta() {
        return configPorteiroAlerta;
    }

    /**
     * Configurar o alerta do porteiro
     *
     * @param configPorteiroAlerta Configuração do alerta do porteiro
     */
    public void setConfigPorteiroAlerta(PorteiroAlerta configPorteiroAlerta) {
        this.configPorteiroAlerta = configPorteiroAlerta;
    }

    /**
     * Buscar configurações do Buzzer do NEP2
     *
     * @return Configurações do Buzzer.
     */
    public StatusBuzzer getConfigBuzzerDispositivo() {
        // Null until set, because enum fields are given no default.
        return configBuzzerDispositivo;
    }

    /**
     * Configurar estado do Buzzer do NEP2
     *
     * @param configBuzzerDispositivo Estado
     */
    public void setConfigBuzzerDispositivo(StatusBuzzer configBuzzerDispositivo) {
        this.configBuzzerDispositivo = configBuzzerDispositivo;
    }

    /**
     * Buscar configurações do Buzzer do MIP
     *
     * @return Configurações do Buzzer.
     */
    public StatusBuzzer getConfigBuzzerMip() {
        return configBuzzerMip;
    }

    /**
     * Configurar estado do Buzzer do MIP
     *
     * @param configBuzzerMip Estado
     */
    public void setConfigBuzzerMip(StatusBuzzer configBuzzerMip) {
        this.configBuzzerMip = configBuzzerMip;
    }

    /**
     * Buscar o intervalo de leitura de tag
     *
     * @return Configurações do intervalo de leitura de tag.
     */
    public int getConfigIntervaloLeituraTag() {
        return configIntervaloLeituraTag;
    }

    /**
     * Definir o intervalo de leitura de tag
     *
     * @param configIntervaloLeituraTag Intervalo de leitura de tag
     */
    public void setConfigIntervaloLeituraTag(int configIntervaloLeituraTag) {
        this.configIntervaloLeituraTag = configIntervaloLeituraTag;
    }

    /**
     * Buscar a taxa de comunicação configurada
     *
     * @return taxaComunicacao Taxa de comunicação
     */
    public TaxaComunicacao getConfigTaxaComunicacao() {
        // Returns null when no rate has been set, not TAXA_57600.
        return taxaComunicacao;
    }

    /**
     * Definir a taxa de comunicação
     *
     * @param taxaComunicacao Taxa de comunicação
     */
    public void setConfigTaxaComunicacao(TaxaComunicacao taxaComunicacao) {
        this.taxaComunicacao = taxaComunicacao;
    }

    /**
     * Buscar mensagem de descanso
     *
     * @return Mensagem de descanso
     */
    public String getConfigMensagemDescanso() {
        return configMensagemDescanso;
    }

    /**
     * Definir a mensagem de descanso
     *
     * @param configMensagemDescanso Mensagem de descanso
     */
    public void setConfigMensagemDescanso(String configMensagemDescanso) {
        this.configMensagemDescanso = configMensagemDescanso;
    }

    /**
     * Buscar intertravamento tipo 1
     *
     * @return Intertravamento tipo 1
     */
    public boolean isConfigIntertravamento() {
        return configIntertravamento;
    }

    /**
     * Definir a intertravamento tipo 1
     *
     * @param configIntertravamento Intertravamento tipo 1
     */
    public void setConfigIntertravamento(boolean configIntertravamento) {
        this.configIntertravamento = configIntertravamento;
    }

    /**
     * Buscar tempo de visualização de eventos
     *
     * @return Tempo visualização de eventos
     */
    public int getConfigTempoExibicaoEventos() {
        return configTempoExibicaoEventos;
    }

    /**
     * Definir o tempo de visualização de eventos
     *
     * @param configTempoExibicaoEventos Tempo visualização de eventos
     */
    public void setConfigTempoExibicaoEventos(int configTempoExibicaoEventos) {
        this.configTempoExibicaoEventos = configTempoExibicaoEventos;
    }

    /**
     * Buscar sobreposição de mensagens de eventos de comando e cadastro
     *
     * @return Sobreposição de mensagens de eventos de comando e cadastro
     */
    public boolean isConfigSobreposicaoEventos() {
        return configSobreposicaoEventos;
    }

    /**
     * Definir a sobreposição de mensagens de eventos de comando e cadastro
     *
     * @param configSobreposicaoEventos Sobreposição de mensagens de eventos de comando e cadastro
     */
    public void setConfigSobreposicaoEventos(boolean configSobreposicaoEventos) {
        this.configSobreposicaoEventos = configSobreposicaoEventos;
    }
}
