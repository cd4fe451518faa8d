/*
 * Builds configuration commands for a MIP Ethernet device from a Configuracao model, sends them
 * over the connection's socket and waits for the matching reply. Each public method checks the
 * flag with one of the validaFlag methods, stamps the shared inicio clock and hands off to a
 * private worker. The worker checks or fills the part of the model it needs, depending on whether
 * flag is 8 or 9, then calls one of the two enviaComando overloads. enviaComando transmits through
 * TransmissaoSocket, polls the Conexao until a Configuracao reply arrives in state DADO_RECEBIDO,
 * and returns that reply in place of the model passed in. Cancellation, forced disconnection,
 * timeout and transmit failure each end in comandoManutenirErro with their own code, while
 * configurarEnvioEvento runs the same wait loop but sets codes directly on the Conexao.
 */
package br.com.pelretra.mipethernet.sdk.service;

import br.com.pelretra.mipethernet.sdk.comunicacao.ComunicacaoEstado;
import br.com.pelretra.mipethernet.sdk.comunicacao.TransmissaoSocket;
import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.Comando;
import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.ProtocoloConstantes;
import br.com.pelretra.mipethernet.sdk.model.BaseModel;
import br.com.pelretra.mipethernet.sdk.model.Conexao;
import br.com.pelretra.mipethernet.sdk.model.Configuracao;
import br.com.pelretra.mipethernet.sdk.model.Rede;
import br.com.pelretra.mipethernet.sdk.model.Rede.TipoConexao;
import br.com.pelretra.mipethernet.sdk.model.RedeDDNS;
import br.com.pelretra.mipethernet.sdk.model.RedeMIPCliente;
import br.com.pelretra.mipethernet.sdk.model.RedeSNTP;
import br.com.pelretra.mipethernet.sdk.model.Rotulo;
import br.com.pelretra.mipethernet.sdk.model.Rotulo.RotuloOpcao;
import br.com.pelretra.mipethernet.sdk.model.Saida;
import br.com.pelretra.mipethernet.sdk.model.Saida.SaidaEscolhida;
import br.com.pelretra.mipethernet.sdk.model.Tecla;
import br.com.pelretra.mipethernet.sdk.model.Tecla.MIPTeclasOpcao;
import br.com.pelretra.mipethernet.sdk.validacao.Validacao;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

 public class ConfiguracaoService extends BaseService<Configuracao> {
  /**
   * Start time in milliseconds of the current wait, shared by every method of this instance; the
   * reply loops measure elapsed time against it. Public methods and first sends set it, and
   * resends keep it.
   */
  private long inicio;
  
  public ConfiguracaoService() {}
  
  /**
   * Each public comando method has this shape: a rejected flag returns error code 24 without
   * sending anything, otherwise inicio is stamped and the private worker runs with reenvio false.
   * Here the check is validaFlagUrgente, yet the worker always sends flag 1 whatever value passed.
   */
  public Configuracao comandoConfiguracaoDataHora(Configuracao config, int flag, Conexao conexao) {
    if (validaFlagUrgente(flag)) {
      this.inicio = System.currentTimeMillis();
      return configuracaoDataHora(config, conexao, false);
    } 
    return comandoManutenirErro(config, 24);
  }
  
  /**
   * opcaoTecla may be null, in which case the worker sends one command per key held in the model's
   * key map instead of one.
   */
  public Configuracao comandoConfiguracaoTecla(Configuracao config, MIPTeclasOpcao opcaoTecla, int flag, Conexao conexao) {
    if (validaFlagLerEscrever(flag)) {
      this.inicio = System.currentTimeMillis();
      return configuracaoTecla(config, opcaoTecla, flag, conexao, false);
    } 
    return comandoManutenirErro(config, 24);
  }
  
  public Configuracao comandoConfiguracaoPanico(Configuracao config, int flag, Conexao conexao) {
    if (validaFlagLerEscrever(flag)) {
      this.inicio = System.currentTimeMillis();
      return configuracaoPanico(config, flag, conexao, false);
    } 
    return comandoManutenirErro(config, 24);
  }
  
  public Configuracao comandoConfiguracaoPorteiroAlerta(Configuracao config, int flag, Conexao conexao) {
    if (validaFlagLerEscrever(flag)) {
      this.inicio = System.currentTimeMillis();
      return configuracaoPorteiroAlerta(config, flag, conexao, false);
    } 
    return comandoManutenirErro(config, 24);
  }
  
  public Configuracao comandoConfiguracaoBuzzer(Configuracao config, int flag, Conexao conexao) {
    if (validaFlagLerEscrever(flag)) {
      this.inicio = System.currentTimeMillis();
      return configuracaoBuzzer(config, flag, conexao, false);
    } 
    return comandoManutenirErro(config, 24);
  }
  
  public Configuracao comandoConfiguracaoIntervaloLeitura(Configuracao config, int flag, Conexao conexao) {
    if (validaFlagLerEscrever(flag)) {
      this.inicio = System.currentTimeMillis();
      return configuracaoIntervaloLeitura(config, flag, conexao, false);
    } 
    return comandoManutenirErro(config, 24);
  }
  
  public Configuracao comandoConfiguracaoLabel(Configuracao config, RotuloOpcao opcaoLabel, int flag, Conexao conexao) {
    if (validaFlagLerEscrever(flag)) {
      this.inicio = System.currentTimeMillis();
      return configuracaoLabel(config, opcaoLabel, flag, conexao, false);
    } 
    return comandoManutenirErro(config, 24);
  }
  
  /**
   * Takes no model from the caller: a fresh Configuracao is built and only validaFlagLer is
   * applied, so the returned values come from the device reply alone.
   */
  public Configuracao comandoConfiguracaoBaudrate(int flag, Conexao conexao) {
    Configuracao config = new Configuracao();
    if (validaFlagLer(flag)) {
      this.inicio = System.currentTimeMillis();
      return configuracaoBaudrate(config, flag, conexao, false);
    } 
    return comandoManutenirErro(config, 24);
  }
  
  public Configuracao comandoConfiguracaoTempoFechaduraAtiva(Configuracao config, SaidaEscolhida opcaoSaida, int flag, Conexao conexao) {
    if (validaFlagLerEscrever(flag)) {
      this.inicio = System.currentTimeMillis();
      return configuracaoTempoFechaduraAtiva(config, opcaoSaida, flag, conexao, false);
    } 
    return comandoManutenirErro(config, 24);
  }
  
  public Configuracao comandoConfiguracaoTempoSensorPortaAberta(Configuracao config, SaidaEscolhida sensorEscolhido, int flag, Conexao conexao) {
    if (validaFlagLerEscrever(flag)) {
      this.inicio = System.currentTimeMillis();
      return configuracaoTempoSensorPortaAberta(config, sensorEscolhido, flag, conexao, false);
    } 
    return comandoManutenirErro(config, 24);
  }
  
  public Configuracao comandoConfiguracaoMensagemDescanso(Configuracao config, int flag, Conexao conexao) {
    if (validaFlagLerEscrever(flag)) {
      this.inicio = System.currentTimeMillis();
      return configuracaoMensagemDescanso(config, flag, conexao, false);
    } 
    return comandoManutenirErro(config, 24);
  }
  
  public Configuracao comandoConfiguracaoIntertravamento(Configuracao config, int flag, Conexao conexao) {
    if (validaFlagLerEscrever(flag)) {
      this.inicio = System.currentTimeMillis();
      return configuracaoIntertravamento(config, flag, conexao, false);
    } 
    return comandoManutenirErro(config, 24);
  }
  
  public Configuracao comandoConfiguracaoTempoExibicaoEvento(Configuracao config, int flag, Conexao conexao) {
    if (validaFlagLerEscrever(flag)) {
      this.inicio = System.currentTimeMillis();
      return configuracaoTempoExibicaoEvento(config, flag, conexao, false);
    } 
    return comandoManutenirErro(config, 24);
  }
  
  public Configuracao comandoConfiguracaoSobreposicaoEvento(Configuracao config, int flag, Conexao conexao) {
    if (validaFlagLerEscrever(flag)) {
      this.inicio = System.currentTimeMillis();
      return configuracaoSobreposicaoEvento(config, flag, conexao, false);
    } 
    return comandoManutenirErro(config, 24);
  }
  
  /**
   * Always passes TipoConexao.IPV4, the only type configuracaoRede will actually send.
   */
  public Configuracao comandoConfiguracaoRedeIPV4(Configuracao config, int flag, Conexao conexao) {
    if (validaFlagLerEscrever(flag)) {
      this.inicio = System.currentTimeMillis();
      return configuracaoRede(config, TipoConexao.IPV4, flag, conexao, false);
    } 
    return comandoManutenirErro(config, 24);
  }
  
  /**
   * A null tipoConexao makes the worker act on every entry of the network map rather than on a
   * single type.
   */
  public Configuracao comandoConfiguracaoServicoRedeSSDP(Configuracao config, TipoConexao tipoConexao, int flag, Conexao conexao) {
    if (validaFlagLerEscrever(flag)) {
      this.inicio = System.currentTimeMillis();
      return configuracaoServicoRedeSSDP(config, tipoConexao, flag, conexao, false);
    } 
    return comandoManutenirErro(config, 24);
  }
  
  public Configuracao comandoConfiguracaoComunicacaoSCA(Configuracao config, TipoConexao tipoConexao, int flag, Conexao conexao) {
    if (validaFlagLerEscrever(flag)) {
      this.inicio = System.currentTimeMillis();
      return configuracaoComunicacaoSCA(config, tipoConexao, flag, conexao, false);
    } 
    return comandoManutenirErro(config, 24);
  }
  
  public Configuracao comandoConfiguracaoServicoRedeSNTP(Configuracao config, int flag, Conexao conexao) {
    if (validaFlagLerEscrever(flag)) {
      this.inicio = System.currentTimeMillis();
      return configuracaoServicoRedeSNTP(config, flag, conexao, false);
    } 
    return comandoManutenirErro(config, 24);
  }
  
  public Configuracao comandoConfiguracaoServicoRedeDDNS(Configuracao config, int flag, Conexao conexao) {
    if (validaFlagLerEscrever(flag)) {
      this.inicio = System.currentTimeMillis();
      return configuracaoServicoRedeDDNS(config, flag, conexao, false);
    } 
    return comandoManutenirErro(config, 24);
  }
  
  public Configuracao comandoConfiguracaoServicoRedeMIPCliente(Configuracao config, int flag, Conexao conexao) {
    if (validaFlagLerEscrever(flag)) {
      this.inicio = System.currentTimeMillis();
      return configuracaoServicoRedeMIPCliente(config, flag, conexao, false);
    } 
    return comandoManutenirErro(config, 24);
  }
  
  /**
   * Runs six network steps one after another; configuracaoServicoRedeGeral shows how each step's
   * result feeds the next.
   */
  public Configuracao comandoConfiguracaoServicoRedeGeral(Configuracao config, TipoConexao tipoConexao, int flag, Conexao conexao) {
    if (validaFlagLerEscrever(flag)) {
      this.inicio = System.currentTimeMillis();
      return configuracaoServicoRedeGeral(config, tipoConexao, flag, conexao, false);
    } 
    return comandoManutenirErro(config, 24);
  }
  
  public Configuracao comandoConfiguracaoSenhaAdministrador(Configuracao config, int flag, Conexao conexao) {
    if (validaFlagLerEscrever(flag)) {
      this.inicio = System.currentTimeMillis();
      return configuracaoSenhaAdministrador(config, flag, conexao, false);
    } 
    return comandoManutenirErro(config, 24);
  }
  
  /**
   * Public entry for the general read; it shares its name with the private worker, which Java
   * picks by the extra boolean parameter.
   */
  public Configuracao configuracaoGeral(Configuracao config, int flag, Conexao conexao) {
    if (validaFlagLer(flag)) {
      this.inicio = System.currentTimeMillis();
      return configuracaoGeral(config, flag, conexao, false);
    } 
    return comandoManutenirErro(config, 24);
  }
  
  public Configuracao configuracaoRedeGeral(Configuracao config, int flag, Conexao conexao) {
    if (validaFlagLer(flag)) {
      this.inicio = System.currentTimeMillis();
      return configuracaoRedeGeral(config, flag, conexao, false);
    } 
    return comandoManutenirErro(config, 24);
  }
  
  /**
   * With flag 8 the password must be present and pass Validacao.validaApenasNumero, so a null
   * password gives error 3. Other flag values skip the check and send the whole model under CSA.
   */
  private Configuracao configuracaoSenhaAdministrador(Configuracao config, int flag, Conexao conexao, boolean reenvio) {
    boolean status = true;
    if (flag == 8 && (config
      .getSenhaAdministrador() == null || (config
      .getSenhaAdministrador() != null && 
      !Validacao.validaApenasNumero(config
        .getSenhaAdministrador(), false, true)))) {
      status = false;
    }
    if (status)
      return enviaComando(config, ProtocoloConstantes.CSA, conexao, flag, reenvio); 
    return comandoManutenirErro(config, 3);
  }
  
  /**
   * Only requires the date-time part to be present; flag 1 is fixed in the send regardless of the
   * flag the caller gave.
   */
  private Configuracao configuracaoDataHora(Configuracao config, Conexao conexao, boolean reenvio) {
    if (config.getConfigDataHora() != null)
      return enviaComando(config, ProtocoloConstantes.CD, conexao, 1, reenvio); 
    return comandoManutenirErro(config, 3);
  }
  
  /**
   * With flag 8 the named key must already exist, or, when none is named, at least one of the five
   * TECLA_ACIONAMENTO entries; otherwise error 3. With flag 9 missing entries are created so each
   * command has an object to carry.
   */
  private Configuracao configuracaoTecla(Configuracao config, MIPTeclasOpcao opcaoTecla, int flag, Conexao conexao, boolean reenvio) {
    boolean status = true;
    if (flag == 8) {
      if (opcaoTecla != null) {
        if (config
          .getConfigTeclas() == null || (config
          .getConfigTeclas() != null && config
          .getConfigTeclas().get(opcaoTecla) == null))
          status = false; 
      } else if (config
        .getConfigTeclas() == null || (config
        .getConfigTeclas() != null && config
        .getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_1) == null && config
        .getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_2) == null && config
        .getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_3) == null && config
        .getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_4) == null && config
        .getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_5) == null)) {
        status = false;
      } 
    } else if (flag == 9) {
      if (opcaoTecla != null) {
        if (config
          .getConfigTeclas() == null || (config
          .getConfigTeclas() != null && config
          .getConfigTeclas().get(opcaoTecla) == null)) {
          // A bare Tecla tagged with its option is enough to build the frame for this key.
          Tecla tecla = new Tecla();
          tecla.setTecla(opcaoTecla);
          config.getConfigTeclas().put(opcaoTecla, tecla);
        } 
      } else if (config
        .getConfigTeclas() == null || (config
        .getConfigTeclas() != null && config
        .getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_1) == null && config
        .getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_2) == null && config
        .getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_3) == null && config
        .getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_4) == null && config
        .getConfigTeclas().get(MIPTeclasOpcao.TECLA_ACIONAMENTO_5) == null)) {
        // The map is filled with one Tecla per MIPTeclasOpcao constant only when all five checked
        // entries are absent. If any one exists, the map is left as it is.
        for (MIPTeclasOpcao opcao : MIPTeclasOpcao.values()) {
          Tecla tecla = new Tecla();
          tecla.setTecla(opcao);
          config.getConfigTeclas().put(opcao, tecla);
        } 
      } 
    } 
    if (status) {
      // With a key named, one CT command is sent with that key's object. Otherwise the loop walks
      // the map taken from the original model even though config is replaced by each reply, so the
      // value returned is the reply to the last command sent.
      if (opcaoTecla != null) {
        config = enviaComando(config, config
            .getConfigTecla(opcaoTecla), ProtocoloConstantes.CT, conexao, flag, reenvio);
      } else {
        for (Map.Entry<MIPTeclasOpcao, Tecla> tecla : config.getConfigTeclas().entrySet()) {
          if (tecla.getValue() != null) {
            // Re-stamps each Tecla with its map key so the frame names the right key even if the
            // object held another option or none.
            tecla.getValue().setTecla(tecla.getKey());
            config = enviaComando(config, tecla.getValue(), ProtocoloConstantes.CT, conexao, flag, reenvio);
          } 
        } 
      } 
      return config;
    } 
    return comandoManutenirErro(config, 3);
  }
  
  /**
   * With flag 8 the panic part must be present. The frame is built from that part alone, while the
   * whole config is what enviaComando records as sent.
   */
  private Configuracao configuracaoPanico(Configuracao config, int flag, Conexao conexao, boolean reenvio) {
    boolean status = true;
    if (flag == 8 && config
      .getConfigPanico() == null)
      status = false; 
    if (status)
      return enviaComando(config, config.getConfigPanico(), ProtocoloConstantes.CP, conexao, flag, reenvio); 
    return comandoManutenirErro(config, 3);
  }
  
  /**
   * Same rule as configuracaoPanico, applied to getConfigPorteiroAlerta and command CA.
   */
  private Configuracao configuracaoPorteiroAlerta(Configuracao config, int flag, Conexao conexao, boolean reenvio) {
    boolean status = true;
    if (flag == 8 && config
      .getConfigPorteiroAlerta() == null)
      status = false; 
    if (status)
      return enviaComando(config, config
          .getConfigPorteiroAlerta(), ProtocoloConstantes.CA, conexao, flag, reenvio); 
    return comandoManutenirErro(config, 3);
  }
  
  /**
   * With flag 8 both getConfigBuzzerDispositivo and getConfigBuzzerMip must be set; one missing
   * value is enough for error 3.
   */
  private Configuracao configuracaoBuzzer(Configuracao config, int flag, Conexao conexao, boolean reenvio) {
    boolean status = true;
    if (flag == 8 && (config
      .getConfigBuzzerDispositivo() == null || config
      .getConfigBuzzerMip() == null))
      status = false; 
    if (status)
      return enviaComando(config, ProtocoloConstantes.CB, conexao, flag, reenvio); 
    return comandoManutenirErro(config, 3);
  }
  
  /**
   * With flag 8 a negative interval is rejected with error 3, while zero and positive values pass.
   */
  private Configuracao configuracaoIntervaloLeitura(Configuracao config, int flag, Conexao conexao, boolean reenvio) {
    boolean status = true;
    if (flag == 8 && config
      .getConfigIntervaloLeituraTag() < 0)
      status = false; 
    if (status)
      return enviaComando(config, ProtocoloConstantes.CI, conexao, flag, reenvio); 
    return comandoManutenirErro(config, 3);
  }
  
  /**
   * Mirrors configuracaoTecla for labels. With flag 8 and no option named, at least one of NIVEL_1
   * to NIVEL_4 or APARTAMENTO must exist, and with flag 9 missing labels are created before the CL
   * commands go out.
   */
  private Configuracao configuracaoLabel(Configuracao config, RotuloOpcao opcaoLabel, int flag, Conexao conexao, boolean reenvio) {
    boolean status = true;
    if (flag == 8) {
      if (opcaoLabel != null) {
        if (config
          .getConfigLabels() == null || (config
          .getConfigLabels() != null && config
          .getConfigLabels().get(opcaoLabel) == null))
          status = false; 
      } else if (config
        .getConfigLabels() == null || (config
        .getConfigLabels() != null && config
        .getConfigLabels().get(RotuloOpcao.NIVEL_1) == null && config
        .getConfigLabels().get(RotuloOpcao.NIVEL_2) == null && config
        .getConfigLabels().get(RotuloOpcao.NIVEL_3) == null && config
        .getConfigLabels().get(RotuloOpcao.NIVEL_4) == null && config
        .getConfigLabels().get(RotuloOpcao.APARTAMENTO) == null)) {
        status = false;
      } 
    } else if (flag == 9) {
      if (opcaoLabel != null) {
        if (config
          .getConfigLabels() == null || (config
          .getConfigLabels() != null && config
          .getConfigLabels().get(opcaoLabel) == null)) {
          Rotulo label = new Rotulo();
          label.setIdentificadorLabel(opcaoLabel);
          config.getConfigLabels().put(opcaoLabel, label);
        } 
      } else if (config
        .getConfigLabels() == null || (config
        .getConfigLabels() != null && config
        .getConfigLabels().get(RotuloOpcao.NIVEL_1) == null && config
        .getConfigLabels().get(RotuloOpcao.NIVEL_2) == null && config
        .getConfigLabels().get(RotuloOpcao.NIVEL_3) == null && config
        .getConfigLabels().get(RotuloOpcao.NIVEL_4) == null && config
        .getConfigLabels().get(RotuloOpcao.APARTAMENTO) == null)) {
        // Fills one label per option returned by RotuloOpcao.getRotulos(), but only when all five
        // checked entries are absent.
        for (RotuloOpcao opcao : RotuloOpcao.getRotulos()) {
          Rotulo label = new Rotulo();
          label.setIdentificadorLabel(opcao);
          config.getConfigLabels().put(opcao, label);
        } 
      } 
    } 
    if (status) {
      if (opcaoLabel != null) {
        config = enviaComando(config, config
            .getConfigLabel(opcaoLabel), ProtocoloConstantes.CL, conexao, flag, reenvio);
      } else {
        // Sends one CL command per non-null label after re-stamping its identifier from the map
        // key; the result is the reply to the last one.
        for (Map.Entry<RotuloOpcao, Rotulo> label : config.getConfigLabels().entrySet()) {
          if (label.getValue() != null) {
            label.getValue().setIdentificadorLabel(label.getKey());
            config = enviaComando(config, label.getValue(), ProtocoloConstantes.CL, conexao, flag, reenvio);
          } 
        } 
      } 
      return config;
    } 
    return comandoManutenirErro(config, 3);
  }
  
  /**
   * Sends CR with no checks on the model, since the public method only lets validaFlagLer flags
   * through.
   */
  private Configuracao configuracaoBaudrate(Configuracao config, int flag, Conexao conexao, boolean reenvio) {
    return enviaComando(config, ProtocoloConstantes.CR, conexao, flag, reenvio);
  }
  
  /**
   * Unlike keys and labels, with flag 8 and no output named both SAIDA_1 and SAIDA_2 must exist:
   * SAIDA_1 set with SAIDA_2 null gives error 3. With flag 9 the same condition refills every
   * SaidaEscolhida constant, which also replaces an existing SAIDA_1 entry when only SAIDA_2 was
   * missing.
   */
  private Configuracao configuracaoTempoFechaduraAtiva(Configuracao config, SaidaEscolhida opcaoSaida, int flag, Conexao conexao, boolean reenvio) {
    boolean status = true;
    if (flag == 8) {
      if (opcaoSaida != null) {
        if (config
          .getConfigFechadurasAtivas() == null || (config
          .getConfigFechadurasAtivas() != null && config
          .getConfigFechadurasAtivas().get(opcaoSaida) == null))
          status = false; 
      } else if (config
        .getConfigFechadurasAtivas() == null || (config
        .getConfigFechadurasAtivas() != null && (config
        .getConfigFechadurasAtivas().get(SaidaEscolhida.SAIDA_1) == null || config
        .getConfigFechadurasAtivas().get(SaidaEscolhida.SAIDA_2) == null))) {
        status = false;
      } 
    } else if (flag == 9) {
      if (opcaoSaida != null) {
        if (config
          .getConfigFechadurasAtivas() == null || (config
          .getConfigFechadurasAtivas() != null && config
          .getConfigFechadurasAtivas().get(opcaoSaida) == null)) {
          Saida saida = new Saida();
          saida.setSaida(opcaoSaida);
          config.getConfigFechadurasAtivas().put(opcaoSaida, saida);
        } 
      } else if (config
        .getConfigFechadurasAtivas() == null || (config
        .getConfigFechadurasAtivas() != null && (config
        .getConfigFechadurasAtivas().get(SaidaEscolhida.SAIDA_1) == null || config
        .getConfigFechadurasAtivas().get(SaidaEscolhida.SAIDA_2) == null))) {
        for (SaidaEscolhida saidaEscolhida : SaidaEscolhida.values()) {
          Saida saida = new Saida();
          saida.setSaida(saidaEscolhida);
          config.getConfigFechadurasAtivas().put(saidaEscolhida, saida);
        } 
      } 
    } 
    // One CS command goes out for the named output, or one per non-null entry, each re-stamped
    // with its map key; config ends as the last reply.
    if (status) {
      if (opcaoSaida != null) {
        config = enviaComando(config, config
            .getConfigFechaduraAtiva(opcaoSaida), ProtocoloConstantes.CS, conexao, flag, reenvio);
      } else {
        for (Map.Entry<SaidaEscolhida, Saida> saida : config.getConfigFechadurasAtivas().entrySet()) {
          if (saida.getValue() != null) {
            saida.getValue().setSaida(saida.getKey());
            config = enviaComando(config, saida.getValue(), ProtocoloConstantes.CS, conexao, flag, reenvio);
          } 
        } 
      } 
      return config;
    } 
    return comandoManutenirErro(config, 3);
  }
  
  /**
   * Same rules as configuracaoTempoFechaduraAtiva, applied to getConfigTempoSensorPortaAberta and
   * command CN.
   */
  private Configuracao configuracaoTempoSensorPortaAberta(Configuracao config, SaidaEscolhida sensorEscolhido, int flag, Conexao conexao, boolean reenvio) {
    boolean status = true;
    if (flag == 8) {
      if (sensorEscolhido != null) {
        if (config
          .getConfigTempoSensorPortaAberta() == null || (config
          .getConfigTempoSensorPortaAberta() != null && config
          .getConfigTempoSensorPortaAberta().get(sensorEscolhido) == null))
          status = false; 
      } else if (config
        .getConfigTempoSensorPortaAberta() == null || (config
        .getConfigTempoSensorPortaAberta() != null && (config
        .getConfigTempoSensorPortaAberta().get(SaidaEscolhida.SAIDA_1) == null || config
        .getConfigTempoSensorPortaAberta().get(SaidaEscolhida.SAIDA_2) == null))) {
        status = false;
      } 
    } else if (flag == 9) {
      if (sensorEscolhido != null) {
        if (config
          .getConfigTempoSensorPortaAberta() == null || (config
          .getConfigTempoSensorPortaAberta() != null && config
          .getConfigTempoSensorPortaAberta().get(sensorEscolhido) == null)) {
          Saida saida = new Saida();
          saida.setSaida(sensorEscolhido);
          config.getConfigTempoSensorPortaAberta().put(sensorEscolhido, saida);
        } 
      } else if (config
        .getConfigTempoSensorPortaAberta() == null || (config
        .getConfigTempoSensorPortaAberta() != null && (config
        .getConfigTempoSensorPortaAberta().get(SaidaEscolhida.SAIDA_1) == null || config
        .getConfigTempoSensorPortaAberta().get(SaidaEscolhida.SAIDA_2) == null))) {
        for (SaidaEscolhida saidaEscolhida : SaidaEscolhida.values()) {
          Saida saida = new Saida();
          saida.setSaida(saidaEscolhida);
          config.getConfigTempoSensorPortaAberta().put(saidaEscolhida, saida);
        } 
      } 
    } 
    if (status) {
      if (sensorEscolhido != null) {
        config = enviaComando(config, config
            .getConfigTempoSensorPortaAberta(sensorEscolhido), ProtocoloConstantes.CN, conexao, flag, reenvio);
      } else {
        for (Map.Entry<SaidaEscolhida, Saida> sensor : config.getConfigTempoSensorPortaAberta().entrySet()) {
          if (sensor.getValue() != null) {
            sensor.getValue().setSaida(sensor.getKey());
            config = enviaComando(config, sensor.getValue(), ProtocoloConstantes.CN, conexao, flag, reenvio);
          } 
        } 
      } 
      return config;
    } 
    return comandoManutenirErro(config, 3);
  }
  
  /**
   * With flag 8 a null or empty message is set to an empty string, so this step never ends in
   * error 3; MG then carries the whole model.
   */
  private Configuracao configuracaoMensagemDescanso(Configuracao config, int flag, Conexao conexao, boolean reenvio) {
    boolean status = true;
    if (flag == 8 && (config
      .getConfigMensagemDescanso() == null || config
      .getConfigMensagemDescanso().isEmpty()))
      config.setConfigMensagemDescanso(""); 
    if (status)
      return enviaComando(config, ProtocoloConstantes.MG, conexao, flag, reenvio); 
    return comandoManutenirErro(config, 3);
  }
  
  /**
   * This worker and the next two send their command with no checks on the model: CVM here, then CX
   * and CSE.
   */
  private Configuracao configuracaoIntertravamento(Configuracao config, int flag, Conexao conexao, boolean reenvio) {
    return enviaComando(config, ProtocoloConstantes.CVM, conexao, flag, reenvio);
  }
  
  private Configuracao configuracaoTempoExibicaoEvento(Configuracao config, int flag, Conexao conexao, boolean reenvio) {
    return enviaComando(config, ProtocoloConstantes.CX, conexao, flag, reenvio);
  }
  
  private Configuracao configuracaoSobreposicaoEvento(Configuracao config, int flag, Conexao conexao, boolean reenvio) {
    return enviaComando(config, ProtocoloConstantes.CSE, conexao, flag, reenvio);
  }
  
  /**
   * With flags 8 and 9 a null tipoConexao returns error 3 at once. With flag 8 the entry for the
   * type must exist, and with flag 9 a new Rede of that type is added when missing.
   */
  private Configuracao configuracaoRede(Configuracao config, TipoConexao tipoConexao, int flag, Conexao conexao, boolean reenvio) {
    boolean status = true;
    if (flag == 8) {
      if (tipoConexao != null) {
        if (config
          .getConfigRede() == null || (config
          .getConfigRede() != null && config
          .getConfigRede().get(tipoConexao) == null)) {
          status = false;
        }
      } else {
        return comandoManutenirErro(config, 3);
      } 
    } else if (flag == 9) {
      if (tipoConexao != null) {
        if (config
          .getConfigRede() == null || (config
          .getConfigRede() != null && config
          .getConfigRede().get(tipoConexao) == null)) {
          Rede rede = new Rede(tipoConexao);
          config.getConfigRede().put(tipoConexao, rede);
        } 
      } else {
        return comandoManutenirErro(config, 3);
      } 
    } 
    if (status) {
      if (tipoConexao != null) {
        // Apenas IPv4 é suportado
        if (tipoConexao == TipoConexao.IPV4) {
          return enviaComando(config, config
              .getConfigRede(TipoConexao.IPV4), ProtocoloConstantes.NIPV4, conexao, flag, reenvio);
        }
        // A type other than IPV4 ends here with error 3, even after flag 9 has created its entry.
        return comandoManutenirErro(config, 3);
      } 
      return comandoManutenirErro(config, 3);
    } 
    return comandoManutenirErro(config, 3);
  }
  
  /**
   * With a type named, flag 8 needs that entry and flag 9 adds it when missing. With none named
   * the IPV4 entry is the test: flag 8 fails when it is absent, and flag 9 then puts a new Rede
   * for every TipoConexao, replacing entries already held for other types.
   */
  private Configuracao configuracaoServicoRedeSSDP(Configuracao config, TipoConexao tipoConexao, int flag, Conexao conexao, boolean reenvio) {
    boolean status = true;
    if (flag == 8) {
      if (tipoConexao != null) {
        if (config
          .getConfigRede() == null || (config
          .getConfigRede() != null && config
          .getConfigRede().get(tipoConexao) == null))
          status = false; 
      } else if (config
        .getConfigRede() == null || (config
        .getConfigRede() != null && config
        .getConfigRede().get(TipoConexao.IPV4) == null)) {
        status = false;
      } 
    } else if (flag == 9) {
      if (tipoConexao != null) {
        if (config
          .getConfigRede() == null || (config
          .getConfigRede() != null && config
          .getConfigRede().get(tipoConexao) == null)) {
          Rede rede = new Rede(tipoConexao);
          config.getConfigRede().put(tipoConexao, rede);
        } 
      } else if (config
        .getConfigRede() == null || (config
        .getConfigRede() != null && config
        .getConfigRede().get(TipoConexao.IPV4) == null)) {
        for (TipoConexao opcaoConexao : TipoConexao.values()) {
          Rede rede = new Rede(opcaoConexao);
          config.getConfigRede().put(opcaoConexao, rede);
        } 
      } 
    } 
    // NSSDP is sent for the named type only, or once per non-null entry with its type re-stamped
    // from the key; config ends as the last reply.
    if (status) {
      if (tipoConexao != null) {
        config = enviaComando(config, config
            .getConfigRede(tipoConexao), ProtocoloConstantes.NSSDP, conexao, flag, reenvio);
      } else {
        for (Map.Entry<TipoConexao, Rede> rede : config.getConfigRede().entrySet()) {
          if (rede.getValue() != null) {
            rede.getValue().setTipoConexao(rede.getKey());
            config = enviaComando(config, rede.getValue(), ProtocoloConstantes.NSSDP, conexao, flag, reenvio);
          } 
        } 
      } 
      return config;
    } 
    return comandoManutenirErro(config, 3);
  }
  
  /**
   * With flag 8 the SNTP part must exist; with flag 9 an empty RedeSNTP is supplied so the command
   * has an object to build from. Any other flag sends whatever the model holds.
   */
  private Configuracao configuracaoServicoRedeSNTP(Configuracao config, int flag, Conexao conexao, boolean reenvio) {
    boolean status = true;
    if (flag == 8) {
      if (config
        .getConfigRedeSNTP() == null)
        status = false; 
    } else if (flag == 9 && 
      config.getConfigRedeSNTP() == null) {
      RedeSNTP rede = new RedeSNTP();
      config.setConfigRedeSNTP(rede);
    } 
    if (status) {
      config = enviaComando(config, config.getConfigRedeSNTP(), ProtocoloConstantes.NSNTP, conexao, flag, reenvio);
      return config;
    } 
    return comandoManutenirErro(config, 3);
  }
  
  /**
   * Same checks as configuracaoServicoRedeSSDP, except that with flag 9 and no type named the loop
   * adds a Rede only for types that lack one, so existing entries are kept.
   */
  private Configuracao configuracaoComunicacaoSCA(Configuracao config, TipoConexao tipoConexao, int flag, Conexao conexao, boolean reenvio) {
    boolean status = true;
    if (flag == 8) {
      if (tipoConexao != null) {
        if (config
          .getConfigRede() == null || (config
          .getConfigRede() != null && config
          .getConfigRede().get(tipoConexao) == null))
          status = false; 
      } else if (config
        .getConfigRede() == null || (config
        .getConfigRede() != null && config
        .getConfigRede().get(TipoConexao.IPV4) == null)) {
        status = false;
      } 
    } else if (flag == 9) {
      if (tipoConexao != null) {
        if (config
          .getConfigRede() == null || (config
          .getConfigRede() != null && config
          .getConfigRede().get(tipoConexao) == null)) {
          Rede rede = new Rede(tipoConexao);
          config.getConfigRede().put(tipoConexao, rede);
        } 
      } else if (config
        .getConfigRede() == null || (config
        .getConfigRede() != null && config
        .getConfigRede().get(TipoConexao.IPV4) == null)) {
        for (TipoConexao opcaoConexao : TipoConexao.values()) {
          if (config
            .getConfigRede() == null || (config
            .getConfigRede() != null && config
            .getConfigRede().get(opcaoConexao) == null)) {
            Rede rede = new Rede(opcaoConexao);
            config.getConfigRede().put(opcaoConexao, rede);
          } 
        } 
      } 
    } 
    // Sends NSCAP per named type or per non-null entry, re-stamping each type from its key as the
    // SSDP step does.
    if (status) {
      if (tipoConexao != null) {
        config = enviaComando(config, config
            .getConfigRede(tipoConexao), ProtocoloConstantes.NSCAP, conexao, flag, reenvio);
      } else {
        for (Map.Entry<TipoConexao, Rede> rede : config.getConfigRede().entrySet()) {
          if (rede.getValue() != null) {
            rede.getValue().setTipoConexao(rede.getKey());
            config = enviaComando(config, rede.getValue(), ProtocoloConstantes.NSCAP, conexao, flag, reenvio);
          } 
        } 
      } 
      return config;
    } 
    return comandoManutenirErro(config, 3);
  }
  
  /**
   * Same pattern as the SNTP step, for getConfigRedeDDNS and command NDDNS.
   */
  private Configuracao configuracaoServicoRedeDDNS(Configuracao config, int flag, Conexao conexao, boolean reenvio) {
    boolean status = true;
    if (flag == 8) {
      if (config
        .getConfigRedeDDNS() == null)
        status = false; 
    } else if (flag == 9 && 
      config.getConfigRedeDDNS() == null) {
      RedeDDNS rede = new RedeDDNS();
      config.setConfigRedeDDNS(rede);
    } 
    if (status) {
      config = enviaComando(config, config.getConfigRedeDDNS(), ProtocoloConstantes.NDDNS, conexao, flag, reenvio);
      return config;
    } 
    return comandoManutenirErro(config, 3);
  }
  
  /**
   * Same pattern again, for getConfigRedeMIPCliente and command NSCAP_CLI.
   */
  private Configuracao configuracaoServicoRedeMIPCliente(Configuracao config, int flag, Conexao conexao, boolean reenvio) {
    boolean status = true;
    if (flag == 8) {
      if (config
        .getConfigRedeMIPCliente() == null)
        status = false; 
    } else if (flag == 9 && 
      config.getConfigRedeMIPCliente() == null) {
      RedeMIPCliente rede = new RedeMIPCliente();
      config.setConfigRedeMIPCliente(rede);
    } 
    if (status) {
      config = enviaComando(config, config.getConfigRedeMIPCliente(), ProtocoloConstantes.NSCAP_CLI, conexao, flag, reenvio);
      return config;
    } 
    return comandoManutenirErro(config, 3);
  }
  
  /**
   * Requires a non-null network map, else error 3. Each of the six steps receives the model
   * returned by the previous one, so from the second step on, the checks read the device reply or
   * the comandoManutenirErro result rather than the caller's model. A failing step does not stop
   * later ones, and the value returned is the last step's result.
   */
  private Configuracao configuracaoServicoRedeGeral(Configuracao config, TipoConexao tipoConexao, int flag, Conexao conexao, boolean reenvio) {
    if (config
      .getConfigRede() != null) {
      config = configuracaoRede(config, tipoConexao, flag, conexao, reenvio);
      config = configuracaoServicoRedeSSDP(config, tipoConexao, flag, conexao, reenvio);
      config = configuracaoServicoRedeSNTP(config, flag, conexao, reenvio);
      config = configuracaoComunicacaoSCA(config, tipoConexao, flag, conexao, reenvio);
      config = configuracaoServicoRedeDDNS(config, flag, conexao, reenvio);
      config = configuracaoServicoRedeMIPCliente(config, flag, conexao, reenvio);
      return config;
    } 
    return comandoManutenirErro(config, 3);
  }
  
  /**
   * A null model goes to the error 3 path; otherwise MCS is sent with the caller's flag and the
   * reply is returned.
   */
  private Configuracao configuracaoGeral(Configuracao config, int flag, Conexao conexao, boolean reenvio) {
    boolean status = true;
    if (config == null)
      status = false; 
    if (status) {
      config = enviaComando(config, ProtocoloConstantes.MCS, conexao, flag, reenvio);
      return config;
    } 
    return comandoManutenirErro(config, 3);
  }
  
  /**
   * Same as configuracaoGeral but with command MCN.
   */
  private Configuracao configuracaoRedeGeral(Configuracao config, int flag, Conexao conexao, boolean reenvio) {
    boolean status = true;
    if (config == null)
      status = false; 
    if (status) {
      config = enviaComando(config, ProtocoloConstantes.MCN, conexao, flag, reenvio);
      return config;
    } 
    return comandoManutenirErro(config, 3);
  }
  
  /**
   * Sends a frame built from the whole model and blocks until a reply, cancellation, forced
   * disconnection or the time limit. A reply is accepted only when it is non-null, is a
   * Configuracao and arrives while the state is DADO_RECEBIDO, and it then becomes the return
   * value.
   */
  private Configuracao enviaComando(Configuracao config, byte comando, Conexao conexao, int flag, boolean reenvio) {
    boolean comandoEnviado = TransmissaoSocket.transmitir(Comando.comandoMIPEthernet(config, comando, conexao
          .getUsuarioLogado(), flag), conexao);
    boolean respostaTratada = false;
    if (comandoEnviado) {
      // Records the model as the data sent on this connection before the wait begins.
      conexao.setDadosEnviados(config);
      if (!reenvio)
        this.inicio = System.currentTimeMillis(); 
      // Aguarda a resposta do dispositivo por até 35 segundos
      while (System.currentTimeMillis() - this.inicio < 35000L) {
        if (conexao.getDadosRecebidos() != null && conexao
          .getDadosRecebidos() instanceof Configuracao && conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO) {
          // Cancellation is checked again after a reply arrives, so a cancelled command returns
          // code 133 even when its reply is already in.
          if (conexao.isComandoCancelado()) {
            finalizaRequisicao(conexao);
            return comandoManutenirErro(config, 133);
          } 
          // Retorno 2: o dispositivo pediu o reenvio do comando
          if (conexao.getDadosRecebidos().getRetorno() == 2) {
            finalizaRequisicao(conexao);
            // The resend passes reenvio true, so inicio is not reset and the retry shares the
            // first attempt's deadline: a resend requested 10000 ms in has only 25000 ms left.
            return enviaComando(config, comando, conexao, flag, true);
          } 
          config = (Configuracao)conexao.getDadosRecebidos();
          respostaTratada = true;
          break;
        } 
        // Forced disconnection ends the wait with code 11 and is the only exit that calls the
        // two-argument finalizaRequisicao with true.
        if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
          finalizaRequisicao(conexao, true);
          return comandoManutenirErro(config, 11);
        } 
        if (conexao.isComandoCancelado()) {
          finalizaRequisicao(conexao);
          return comandoManutenirErro(config, 133);
        } 
      } 
      // Leaving the loop without an accepted reply means the time limit passed, which gives code
      // 26.
      if (!respostaTratada) {
        finalizaRequisicao(conexao);
        return comandoManutenirErro(config, 26);
      } 
    } else {
      // Transmit failure gives code 131; finalizaRequisicao still runs below before returning.
      config = comandoManutenirErro(config, 131);
    } 
    finalizaRequisicao(conexao);
    return config;
  }
  
  /**
   * Same flow as the overload above, but the frame is built from dadoAux, the part being
   * configured. config is what gets recorded as sent and passed to error results, and the returned
   * value is the reply model, not dadoAux.
   */
  private Configuracao enviaComando(Configuracao config, BaseModel dadoAux, byte comando, Conexao conexao, int flag, boolean reenvio) {
    boolean comandoEnviado = TransmissaoSocket.transmitir(Comando.comandoMIPEthernet(dadoAux, comando, conexao
          .getUsuarioLogado(), flag), conexao);
    boolean respostaTratada = false;
    if (comandoEnviado) {
      conexao.setDadosEnviados(config);
      if (!reenvio)
        this.inicio = System.currentTimeMillis(); 
      // Same deadline rule: a first send stamps inicio here, a resend keeps the earlier stamp.
      while (System.currentTimeMillis() - this.inicio < 35000L) {
        if (conexao.getDadosRecebidos() != null && conexao
          .getDadosRecebidos() instanceof Configuracao && conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO) {
          if (conexao.isComandoCancelado()) {
            finalizaRequisicao(conexao);
            return comandoManutenirErro(config, 133);
          } 
          if (conexao.getDadosRecebidos().getRetorno() == 2) {
            finalizaRequisicao(conexao);
            // Resends the same part with reenvio true, keeping the original deadline.
            return enviaComando(config, dadoAux, comando, conexao, flag, true);
          } 
          config = (Configuracao)conexao.getDadosRecebidos();
          respostaTratada = true;
          break;
        } 
        if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
          finalizaRequisicao(conexao, true);
          return comandoManutenirErro(config, 11);
        } 
        if (conexao.isComandoCancelado()) {
          finalizaRequisicao(conexao);
          return comandoManutenirErro(config, 133);
        } 
      } 
      if (!respostaTratada) {
        finalizaRequisicao(conexao);
        return comandoManutenirErro(config, 26);
      } 
    } else {
      config = comandoManutenirErro(config, 131);
    } 
    finalizaRequisicao(conexao);
    return config;
  }
  
  /**
   * Resolves the Rede's ip with InetAddress.getByName and returns true only for an IPv4 address on
   * an IPV4 entry; an unresolvable value returns false. A host name rather than a literal address
   * can cause a name lookup here.
   */
  private boolean verificaConfiguracaoRede(Rede config) {
    try {
      InetAddress address = InetAddress.getByName(config.getIp());
      return (address instanceof Inet4Address && config
        .getTipoConexao() == TipoConexao.IPV4);
    } catch (UnknownHostException ex) {
      return false;
    } 
  }
  
  /**
   * Switches event sending: isAtivo maps to flag 1, otherwise 0, and the Conexao itself is both
   * the model sent and the one polled. The loop matches enviaComando but accepts only a Conexao
   * reply, and errors are set with setRetorno on the connection rather than through
   * comandoManutenirErro.
   */
  public Conexao configurarEnvioEvento(Conexao conexao, boolean isAtivo, boolean reenvio) {
    int flag = 25;
    if (isAtivo) {
      flag = 1;
    } else {
      flag = 0;
    } 
    boolean comandoEnviado = TransmissaoSocket.transmitir(Comando.comandoMIPEthernet(conexao, ProtocoloConstantes.EVC, conexao
          .getUsuarioLogado(), flag), conexao);
    if (comandoEnviado) {
      conexao.setDadosEnviados(conexao);
      if (!reenvio)
        this.inicio = System.currentTimeMillis(); 
      // As in enviaComando, a first send stamps inicio and a resend with reenvio true keeps it.
      while (System.currentTimeMillis() - this.inicio < 35000L) {
        if (conexao.getDadosRecebidos() != null && conexao
          .getDadosRecebidos() instanceof Conexao && conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DADO_RECEBIDO) {
          if (conexao.isComandoCancelado()) {
            finalizaRequisicao(conexao);
            conexao.setRetorno(133);
            return conexao;
          } 
          if (conexao.getDadosRecebidos().getRetorno() == 2) {
            finalizaRequisicao(conexao);
            return configurarEnvioEvento(conexao, isAtivo, true);
          } 
          // The received Conexao replaces the local reference, so finalizaRequisicao and the
          // return both use the reply object, not the one passed in.
          conexao = (Conexao)conexao.getDadosRecebidos();
          finalizaRequisicao(conexao);
          return conexao;
        } 
        // Forced disconnection: the two-argument finalizaRequisicao runs with true and code 11 is
        // set on the connection.
        if (conexao.getComunicacaoEstado().getEstado() == ComunicacaoEstado.DESCONEXAO_FORCADA) {
          finalizaRequisicao(conexao, true);
          conexao.setRetorno(11);
          return conexao;
        } 
        if (conexao.isComandoCancelado()) {
          finalizaRequisicao(conexao);
          conexao.setRetorno(133);
          return conexao;
        } 
      } 
      // Time limit reached without an accepted reply, so code 26 is set.
      finalizaRequisicao(conexao);
      conexao.setRetorno(26);
      return conexao;
    } 
    // On transmit failure code 131 is set and the method returns without calling
    // finalizaRequisicao, unlike the enviaComando overloads.
    conexao.setRetorno(131);
    return conexao;
  }
}
