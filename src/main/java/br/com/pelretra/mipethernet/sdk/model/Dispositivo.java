/*
 * Holds the configuration and identity of one device as a single mutable model. Most per-output
 * settings are stored as eight separate fields, numbered Um through Oito: exit time, sensor time,
 * access method and exit name. The nested enums convert between numeric codes and named values.
 * Six of them use the constant's ordinal as its code, SaidaEscolhida uses codes 1 to 8, and
 * TipoDispositivo carries three explicit codes per constant. Several getters put a default into a
 * null field on first read, so reading can change the object. The int "Aux" fields are stored
 * apart from their enum counterparts, and nothing in this class keeps the two in step.
 */
package br.com.pelretra.mipethernet.sdk.model;

import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe que representa o dispositivo
 */
public class Dispositivo extends BaseModel {

	private String nome;
	private TipoDispositivo tipoDispositivo;
	/**
	 * First of eight exit times, Um through Oito. Each is a plain int that stays 0 until set, and
	 * no setter checks its range.
	 */
	private int tempoSaidaUm;
	private int tempoSaidaDois;
	private int tempoSaidaTres;
	private int tempoSaidaQuatro;
	private int tempoSaidaCinco;
	private int tempoSaidaSeis;
	private int tempoSaidaSete;
	private int tempoSaidaOito;
	/**
	 * First of eight sensor times, Um through Oito. Like the exit times, they default to 0 and are
	 * stored without any check.
	 */
	private int tempoSensorUm;
	private int tempoSensorDois;
	private int tempoSensorTres;
	private int tempoSensorQuatro;
	private int tempoSensorCinco;
	private int tempoSensorSeis;
	private int tempoSensorSete;
	private int tempoSensorOito;
	/**
	 * First of eight access methods, one per output. Each is null until set, but its getter
	 * replaces null with FormaAcionamento.NENHUM.
	 */
	private Dispositivo.FormaAcionamento formaAcionamentoUm;
	private Dispositivo.FormaAcionamento formaAcionamentoDois;
	private Dispositivo.FormaAcionamento formaAcionamentoTres;
	private Dispositivo.FormaAcionamento formaAcionamentoQuatro;
	private Dispositivo.FormaAcionamento formaAcionamentoCinco;
	private Dispositivo.FormaAcionamento formaAcionamentoSeis;
	private Dispositivo.FormaAcionamento formaAcionamentoSete;
	private Dispositivo.FormaAcionamento formaAcionamentoOito;
	/**
	 * Null until set or first read. getIntertravamento then stores DESABILITADO.
	 */
	private Dispositivo.Intertravamento intertravamento;
	/**
	 * Null until set or first read. getBotoeira then stores NENHUMA_BOTOEIRA.
	 */
	private Dispositivo.Botoeira botoeira;
	/**
	 * Boxed, so it stays null until setEndereco is called. No default is applied on read.
	 */
	private Integer endereco;
	private boolean adicionarUsuario;
	private Integer versao;
	/**
	 * Boxed, so getUIDMIP returns null before the first setUIDMIP call.
	 */
	private Integer uidMip;
	private String mac;
	/**
	 * Boxed. getConfiguracaoDispositivo turns null into 0 on first read.
	 */
	private Integer configuracaoDispositivo;
	/**
	 * First of eight exit names. Each stays null until set, and no getter supplies a default.
	 */
	private String nomeSaidaUm;
	private String nomeSaidaDois;
	private String nomeSaidaTres;
	private String nomeSaidaQuatro;
	private String nomeSaidaCinco;
	private String nomeSaidaSeis;
	private String nomeSaidaSete;
	private String nomeSaidaOito;
	/**
	 * May stay null, and SaidaEscolhida.getSaidaEscolhida also returns null for codes outside 1 to
	 * 8.
	 */
	private Dispositivo.SaidaEscolhida saidaEscolhida;
	private Usuario usuario;
	private int tempoEspera;
	private Dispositivo.FuncaoDispositivo funcaoDispositivo;
	/**
	 * Raw int kept apart from funcaoDispositivo. Setting either one leaves the other unchanged.
	 */
	private int funcaoDispositivoAux;
	private Dispositivo.ModoAcesso modoAcesso;
	/**
	 * Raw int kept apart from modoAcesso. The two are set independently.
	 */
	private int modoAcessoAux;
	/**
	 * arrombamento and caronaXRE both use the Configuracoes enum, and both are returned as stored,
	 * possibly null.
	 */
	private Dispositivo.Configuracoes arrombamento;
	private StatusSistema eventoBotoeira;
	private Dispositivo.Configuracoes caronaXRE;
	private String complementoVersao;
	/**
	 * Stored as a raw int with no enum or range check.
	 */
	private int antiPassBack;
	private int leitorEscolhido;

	/**
	 * Retorna o mac address do dispositivo
	 */
	public String getMac() {
		return this.mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}


	/**
	 * Informa o tempo de espera
	 */
	public int getTempoEspera() {
		return tempoEspera;
	}

	public void setTempoEspera(int tempoEspera) {
		this.tempoEspera = tempoEspera;
	}

	/** 
	 * Construtor Default
	 */
	public Dispositivo() {

	}

	/**
	 * Construtor com id
	 * 
	 * @param id
	 *            id do dispositivo
	 */
	public Dispositivo(long id) {
		// Sets the id field inherited from BaseModel. Every other field keeps its Java default:
		// ints 0, booleans false, references null.
		this.id = id;
	}

	/**
	 * Usuario referente ao dispositivo
	 * 
	 * @return usuario
	 */
	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	/**
	 * Saida escolhida do dispositivo
	 * 
	 * @return saidaEscolhida
	 */
	public Dispositivo.SaidaEscolhida getSaidaEscolhida() {
		return saidaEscolhida;
	}

	public void setSaidaEscolhida(Dispositivo.SaidaEscolhida saidaEscolhida) {
		this.saidaEscolhida = saidaEscolhida;
	}
	/**
	 *
	 * @return a String with the dispositivo name
	 */
	@Override
	public String getNome() {
		// Returns this class's own nome field in place of the BaseModel accessor it overrides.
		return nome;
	}

	/**
	 * 
	 * @param nome
	 *            a String with the dispositivo name 
	 */
	public void setNome(String nome) {
		this.nome = nome;
	}

	/**
	 * 
	 * @return a Dispositivo.TipoDispositivo with the dispositivo type
	 */
	public Dispositivo.TipoDispositivo getTipoDispositivo() {
		return tipoDispositivo;
	}
	
	/**
	 * 
	 * @param tipoDispositivo 
	 * 		a Dispositivo.TipoDispositivo with the dispositivo type
	 */
	public void setTipoDispositivo(Dispositivo.TipoDispositivo tipoDispositivo) {
		this.tipoDispositivo = tipoDispositivo;
	}
	
	/**
	 *
	 * @return a int with the open door waiting time for the first door
	 */
	public int getTempoSaidaUm() {
		return tempoSaidaUm;
	}
	
	/**
	 * 
	 * @param tempoSaidaUm 
	 * 		a int with the open door waiting time for the first door
	 */
	public void setTempoSaidaUm(int tempoSaidaUm) {
		this.tempoSaidaUm = tempoSaidaUm;
	}
	
	/**
	 *
	 * @return a int with the open door waiting time for the second door
	 */
	public int getTempoSaidaDois() {
		return tempoSaidaDois;
	}
	
	/**
	 * 
	 * @param tempoSaidaDois 
	 * 		a int with the open door waiting time for the second door
	 */
	public void setTempoSaidaDois(int tempoSaidaDois) {
		this.tempoSaidaDois = tempoSaidaDois;
	}

	public int getTempoSaidaTres() {
		return tempoSaidaTres;
	}
	
	public void setTempoSaidaTres(int tempoSaidaTres) {
		this.tempoSaidaTres = tempoSaidaTres;
	}

	public int getTempoSaidaQuatro() {
		return tempoSaidaQuatro;
	}
	
	public void setTempoSaidaQuatro(int tempoSaidaQuatro) {
		this.tempoSaidaQuatro = tempoSaidaQuatro;
	}

	public int getTempoSaidaCinco() {
		return tempoSaidaCinco;
	}
	
	public void setTempoSaidaCinco(int tempoSaidaCinco) {
		this.tempoSaidaCinco = tempoSaidaCinco;
	}

	public int getTempoSaidaSeis() {
		return tempoSaidaSeis;
	}
	
	public void setTempoSaidaSeis(int tempoSaidaSeis) {
		this.tempoSaidaSeis = tempoSaidaSeis;
	}

	public int getTempoSaidaSete() {
		return tempoSaidaSete;
	}
	
	public void setTempoSaidaSete(int tempoSaidaSete) {
		this.tempoSaidaSete = tempoSaidaSete;
	}

	public int getTempoSaidaOito() {
		return tempoSaidaOito;
	}
	
	public void setTempoSaidaOito(int tempoSaidaOito) {
		this.tempoSaidaOito = tempoSaidaOito;
	}

	
	/**
	 *
	 * @return a int with the open door waiting time after the sensor
	 */
	public int getTempoSensorUm() {
		return tempoSensorUm;
	}
	
	/**
	 * 
	 * @param tempoSensorUm 
	 * 		a int with the open door waiting time after the sensor
	 */
	public void setTempoSensorUm(int tempoSensorUm) {
		this.tempoSensorUm = tempoSensorUm;
	}
	
	/**
	 *
	 * @return a int with the open door waiting time after the sensor for the second door
	 */
	public int getTempoSensorDois() {
		return tempoSensorDois;
	}
	
	/**
	 *
	 * @param tempoSensorDois
	 *            a int with the open door waiting time after the sensor for the second door
	 */
	public void setTempoSensorDois(int tempoSensorDois) {
		this.tempoSensorDois = tempoSensorDois;
	}

	public int getTempoSensorTres() {
		return tempoSensorTres;
	}
	
	public void setTempoSensorTres(int tempoSensorTres) {
		this.tempoSensorTres = tempoSensorTres;
	}

	public int getTempoSensorQuatro() {
		return tempoSensorQuatro;
	}
	
	public void setTempoSensorQuatro(int tempoSensorQuatro) {
		this.tempoSensorQuatro = tempoSensorQuatro;
	}

	public int getTempoSensorCinco() {
		return tempoSensorCinco;
	}
	
	public void setTempoSensorCinco(int tempoSensorCinco) {
		this.tempoSensorCinco = tempoSensorCinco;
	}

	public int getTempoSensorSeis() {
		return tempoSensorSeis;
	}
	
	public void setTempoSensorSeis(int tempoSensorSeis) {
		this.tempoSensorSeis = tempoSensorSeis;
	}

	public int getTempoSensorSete() {
		return tempoSensorSete;
	}
	
	public void setTempoSensorSete(int tempoSensorSete) {
		this.tempoSensorSete = tempoSensorSete;
	}

	public int getTempoSensorOito() {
		return tempoSensorOito;
	}
	
	public void setTempoSensorOito(int tempoSensorOito) {
		this.tempoSensorOito = tempoSensorOito;
	}

	
	/**
	 *
	 * @return a FormaAcionamento with the access method for the first door, NENHUM if unset
	 */
	public Dispositivo.FormaAcionamento getFormaAcionamentoUm() {
		// The null check writes NENHUM back through the setter, so the first read changes the
		// object's state. Later direct reads of the field see NENHUM, and setting null again is
		// undone by the next read.
		if(this.formaAcionamentoUm == null)
			setFormaAcionamentoUm(Dispositivo.FormaAcionamento.NENHUM);
		return formaAcionamentoUm;
	}
	
	/**
	 *
	 * @param formaAcionamentoUm
	 *            the access method for the first door
	 */
	public void setFormaAcionamentoUm(Dispositivo.FormaAcionamento formaAcionamentoUm) {
		this.formaAcionamentoUm = formaAcionamentoUm;
	}
	
	/**
	 *
	 * @return a FormaAcionamento with the access method for the second door, NENHUM if unset
	 */
	public Dispositivo.FormaAcionamento getFormaAcionamentoDois() {
		// Same lazy default as output one. Outputs Tres through Oito below repeat this pattern.
		if(this.formaAcionamentoDois == null)
			setFormaAcionamentoDois(Dispositivo.FormaAcionamento.NENHUM);
		return formaAcionamentoDois;
	}
	
	/**
	 *
	 * @param formaAcionamentoDois
	 *            the access method for the second door
	 */
	public void setFormaAcionamentoDois(Dispositivo.FormaAcionamento formaAcionamentoDois) {
		this.formaAcionamentoDois = formaAcionamentoDois;
	}

	public Dispositivo.FormaAcionamento getFormaAcionamentoTres() {
		if(this.formaAcionamentoTres == null)
			setFormaAcionamentoTres(Dispositivo.FormaAcionamento.NENHUM);
		return formaAcionamentoTres;
	}
	
	public void setFormaAcionamentoTres(Dispositivo.FormaAcionamento formaAcionamentoTres) {
		this.formaAcionamentoTres = formaAcionamentoTres;
	}

	public Dispositivo.FormaAcionamento getFormaAcionamentoQuatro() {
		if(this.formaAcionamentoQuatro == null)
			setFormaAcionamentoQuatro(Dispositivo.FormaAcionamento.NENHUM);
		return formaAcionamentoQuatro;
	}
	
	public void setFormaAcionamentoQuatro(Dispositivo.FormaAcionamento formaAcionamentoQuatro) {
		this.formaAcionamentoQuatro = formaAcionamentoQuatro;
	}

	public Dispositivo.FormaAcionamento getFormaAcionamentoCinco() {
		if(this.formaAcionamentoCinco == null)
			setFormaAcionamentoCinco(Dispositivo.FormaAcionamento.NENHUM);
		return formaAcionamentoCinco;
	}
	
	public void setFormaAcionamentoCinco(Dispositivo.FormaAcionamento formaAcionamentoCinco) {
		this.formaAcionamentoCinco = formaAcionamentoCinco;
	}

	public Dispositivo.FormaAcionamento getFormaAcionamentoSeis() {
		if(this.formaAcionamentoSeis == null)
			setFormaAcionamentoSeis(Dispositivo.FormaAcionamento.NENHUM);
		return formaAcionamentoSeis;
	}
	
	public void setFormaAcionamentoSeis(Dispositivo.FormaAcionamento formaAcionamentoSeis) {
		this.formaAcionamentoSeis = formaAcionamentoSeis;
	}

	public Dispositivo.FormaAcionamento getFormaAcionamentoSete() {
		if(this.formaAcionamentoSete == null)
			setFormaAcionamentoSete(Dispositivo.FormaAcionamento.NENHUM);
		return formaAcionamentoSete;
	}
	
	public void setFormaAcionamentoSete(Dispositivo.FormaAcionamento formaAcionamentoSete) {
		this.formaAcionamentoSete = formaAcionamentoSete;
	}
	
	public Dispositivo.FormaAcionamento getFormaAcionamentoOito() {
		if(this.formaAcionamentoOito == null)
			setFormaAcionamentoOito(Dispositivo.FormaAcionamento.NENHUM);
		return formaAcionamentoOito;
	}
	
	public void setFormaAcionamentoOito(Dispositivo.FormaAcionamento formaAcionamentoOito) {
		this.formaAcionamentoOito = formaAcionamentoOito;
	}


	/**
	 *
	 * @return the status of intertravamento, DESABILITADO if unset.
	 */
	public Dispositivo.Intertravamento getIntertravamento() {
		// Stores DESABILITADO through the setter when the field is null, so callers never get null
		// from this getter.
		if(this.intertravamento == null)
			setIntertravamento(Dispositivo.Intertravamento.DESABILITADO);
		return intertravamento;
	}
	
	/**
	 *
	 * @param intertravamento
	 *            the status of intertravamento
	 */
	public void setIntertravamento(Dispositivo.Intertravamento intertravamento) {
		this.intertravamento = intertravamento;
	}
	

	/**
	 *
	 * @return the botoeira that is plugged to the dispositivo, NENHUMA_BOTOEIRA if unset.
	 */
	public Dispositivo.Botoeira getBotoeira() {
		// Stores NENHUMA_BOTOEIRA when the field is null, in the same way as the access-method
		// getters.
		if(this.botoeira == null)
			setBotoeira(Dispositivo.Botoeira.NENHUMA_BOTOEIRA);
		return botoeira;
	}
	
	/**
	 *
	 * @param botoeira
	 *            informando a botoeira do dispositivo.
	 */
	public void setBotoeira(Dispositivo.Botoeira botoeira) {
		this.botoeira = botoeira;
	}
	

	/**
	 *
	 * @return a Integer with the dispositivo address.
	 */
	public Integer getEndereco() {
		return endereco;
	}
	
	/**
	 *
	 * @param endereco
	 *            informando um endereco para o dispositivo
	 */
	public void setEndereco(Integer endereco) {
		this.endereco = endereco;
	}
	

	/**
	 *
	 * @return True if the dispositivo should add the user, False otherwise.
	 */
	public boolean isAdicionarUsuario() {
		return adicionarUsuario;
	}
	
	/**
	 *
	 * @param adicionarUsuario
	 *            True if the dispositivo should add the user, False otherwise.
	 */
	public void setAdicionarUsuario(boolean adicionarUsuario) {
		this.adicionarUsuario = adicionarUsuario;
	}
	

	/**
	 *
	 * @return a Integer with the dispositivo version.
	 */
	public Integer getVersao() {
		return versao;
	}
	
	/**
	 *
	 * @param versao
	 *            a int with the dispositivo version
	 */
	public void setVersao(Integer versao) {
		this.versao = versao;
	}
	
	/**
	 *
	 * @return a Integer with the UID of the MIP
	 */
	public Integer getUIDMIP() {
		return uidMip;
	}

	/**
	 *
	 * @param uiddispositivo
	 *            a int with the UID of the MIP
	 */
	public void setUIDMIP(int uiddispositivo) {
		// The int argument is autoboxed into the Integer field, so once set the value can no
		// longer be null.
		this.uidMip = uiddispositivo;
	}

	/**
	 *
	 * @return a String with the name of the first exit.
	 */
	public String getNomeSaidaUm() {
		return nomeSaidaUm;
	}

	public void setNomeSaidaUm(String nomeSaidaUm) {
		this.nomeSaidaUm = nomeSaidaUm;
	}

	public String getNomeSaidaDois() {
		return nomeSaidaDois;
	}
	
	public void setNomeSaidaDois(String nomeSaidaDois) {
		this.nomeSaidaDois = nomeSaidaDois;
	}

	public String getNomeSaidaTres() {
		return nomeSaidaTres;
	}

	public void setNomeSaidaTres(String nomeSaidaTres) {
		this.nomeSaidaTres = nomeSaidaTres;
	}

	public String getNomeSaidaQuatro() {
		return nomeSaidaQuatro;
	}
	
	public void setNomeSaidaQuatro(String nomeSaidaQuatro) {
		this.nomeSaidaQuatro = nomeSaidaQuatro;
	}

	public String getNomeSaidaCinco() {
		return nomeSaidaCinco;
	}
	
	public void setNomeSaidaCinco(String nomeSaidaCinco) {
		this.nomeSaidaCinco = nomeSaidaCinco;
	}

	public String getNomeSaidaSeis() {
		return nomeSaidaSeis;
	}
	
	public void setNomeSaidaSeis(String nomeSaidaSeis) {
		this.nomeSaidaSeis = nomeSaidaSeis;
	}

	public String getNomeSaidaSete() {
		return nomeSaidaSete;
	}
	
	public void setNomeSaidaSete(String nomeSaidaSete) {
		this.nomeSaidaSete = nomeSaidaSete;
	}

	public String getNomeSaidaOito() {
		return nomeSaidaOito;
	}
	
	public void setNomeSaidaOito(String nomeSaidaOito) {
		this.nomeSaidaOito = nomeSaidaOito;
	}
	

	/**
	 *
	 * @return a Integer with the dispositivo configuration, 0 if unset
	 */
	public Integer getConfiguracaoDispositivo() {
		// Replaces null with 0 through the setter. Callers can then unbox the result without a
		// null check.
		if(this.configuracaoDispositivo == null)
			setConfiguracaoDispositivo(0);
		return configuracaoDispositivo;
	}
	
	/**
	 *
	 * @param configuracaoDispositivo
	 *            a int with the dispositivo configuration
	 */
	public void setConfiguracaoDispositivo(Integer configuracaoDispositivo) {
		this.configuracaoDispositivo = configuracaoDispositivo;
	}

	/**
	 *
	 * @return the dispositivo function.
	 */
	public Dispositivo.FuncaoDispositivo getFuncaoDispositivo() {
		return funcaoDispositivo;
	}

	public void setFuncaoDispositivo(Dispositivo.FuncaoDispositivo funcaoDispositivo) {
		this.funcaoDispositivo = funcaoDispositivo;
	}

	public int getFuncaoDispositivoAux() {
		return this.funcaoDispositivoAux;
	}
	
	public void setFuncaoDispositivoAux(int funcaoDispositivo) {
		this.funcaoDispositivoAux = funcaoDispositivo;
	}

	public int getModoAcessoAux() {
		return modoAcessoAux;
	}

	public void setModoAcessoAux(int modoAcesso) {
		this.modoAcessoAux = modoAcesso;
	}

	/**
	 *
	 * @return the dispositivo access mode.
	 */
	public Dispositivo.ModoAcesso getModoAcesso() {
		return modoAcesso;
	}

	public void setModoAcesso(Dispositivo.ModoAcesso modoAcesso) {
		this.modoAcesso = modoAcesso;
	}

	public Dispositivo.Configuracoes getArrombamento() {
		return arrombamento;
	}

	public void setArrombamento(Dispositivo.Configuracoes arrombamento) {
		this.arrombamento = arrombamento;
	}

	public StatusSistema getEventoBotoeira() {
		return eventoBotoeira;
	}

	public void setEventoBotoeira(StatusSistema eventoBotoeira) {
		this.eventoBotoeira = eventoBotoeira;
	}


	public Dispositivo.Configuracoes getCaronaXRE() {
		return caronaXRE;
	}

	public void setCaronaXRE(Dispositivo.Configuracoes caronaXRE) {
		this.caronaXRE = caronaXRE;
	}

	/**
	 * Complemento para identificacao da versao
	 */
	public String getComplementoVersao() { return complementoVersao; }

	public void setComplementoVersao(String complementoVersao) {
		this.complementoVersao = complementoVersao;
	}

	public int getAntiPassBack() {
		return antiPassBack;
	}

	public void setAntiPassBack(int antiPassBack) {
		this.antiPassBack = antiPassBack;
	}

	/**
	 * Leitor escolhido
	 */
	public int getLeitorEscolhido() { return leitorEscolhido; }

	public void setLeitorEscolhido(int leitorEscolhido) {
		this.leitorEscolhido = leitorEscolhido;
	}

	/**
	 * Represent the list of device type
	 */
	public enum TipoDispositivo{
		/**
		 * Each constant has a sequential code, a signed byte and an int hex code. The byte and the
		 * hex code hold the same bit pattern. For example, XL1000 has hex 0xA1 = 161 and byte
		 * (byte)0xA1 = -95. The sequential codes skip 8 to 10 and 12.
		 */
		XL1000(1,(byte)0xA1,0xA1),
		XLT1000(2,(byte)0xA2,0xA2),
		XPEID(3,(byte)0xA3,0xA3),
		MIP1000IP(4,(byte)0xA4,0xA4),
		XRE1000(5,(byte)0xA5,0xA5),
		ETHERNET(6,(byte)0xA6,0xA6),
		XPEBIO(7,(byte)0xA7,0xA7),
		SS3420MF(11,(byte)0xAB,0xAB),
		REMOTE(13,(byte)0xAD,0xAD),
		SS311MF(14,(byte)0xAE,0xAE),
		CT5001P(15,(byte)0xAF,0xAF),
		CT5002P(16,(byte)0xB0,0xB0),
		CT5004P(17,(byte)0xB1,0xB1),
		CT30001PB(18,(byte)0xB2,0xB2),
		CT30002PB(19,(byte)0xB3,0xB3),
		CT30004PB(20,(byte)0xB4,0xB4),
		SS3430MF(21,(byte)0xB5,0xB5),
		SS3530MF(22,(byte)0xB6,0xB6),
		SS3530MF_W(23,(byte)0xB7,0xB7),
		SS3540MF(24,(byte)0xB8,0xB8),
		SS3540MFBIO(25,(byte)0xB9,0xB9),
		SS1530(26,(byte)0xBA,0xBA),
		SS1530MF(27,(byte)0xBB,0xBB),
		SS1530MFBIO(28,(byte)0xBC,0xBC),

		/**
		 * The sentinel uses 0xFF for all three codes, which is -1 as a signed byte. The static
		 * lookups below use these values as their upper bound, so it must stay at or above every
		 * other code.
		 */
		DISPOSITIVO_DESCONHECIDO(0xFF, (byte)0xFF,0XFF);

		private int valorDispositivo;

		private byte valorByteDispositivo;

		private int valorHexaDispositivo;

		TipoDispositivo(int valor, byte valorByte, int valorHexa){
			valorDispositivo = valor;
			valorByteDispositivo = valorByte;
			valorHexaDispositivo = valorHexa;
		}

		/**
		 * The loop meets at least this constant itself, so the result is this constant's own
		 * valorDispositivo. For example, SS1530.getValor() returns 26.
		 */
		public int getValor(){

			for(TipoDispositivo dispositivo: TipoDispositivo.values()){
				if(dispositivo.valorDispositivo == valorDispositivo) return dispositivo.valorDispositivo;
			}
			return DISPOSITIVO_DESCONHECIDO.valorDispositivo;

		}

		/**
		 * Returns this constant's own hex code in the same way. For example, CT5002P gives 0xB0 =
		 * 176.
		 */
		public int getValorHexa(){

			for(TipoDispositivo dispositivo: TipoDispositivo.values()){
				if(dispositivo.valorHexaDispositivo == valorHexaDispositivo) return dispositivo.valorHexaDispositivo;
			}
			return DISPOSITIVO_DESCONHECIDO.valorHexaDispositivo;

		}

		/**
		 * Returns this constant's own signed byte in the same way. For example, SS3420MF gives
		 * (byte)0xAB = -85.
		 */
		public byte getValorByte(){

			for(TipoDispositivo dispositivo: TipoDispositivo.values()){
				if(dispositivo.valorByteDispositivo == valorByteDispositivo) return dispositivo.valorByteDispositivo;
			}
			return DISPOSITIVO_DESCONHECIDO.valorByteDispositivo;

		}

		public static Dispositivo.TipoDispositivo getTipo(int valor){

			// Codes of 255 or more return the sentinel at once. Any other code is found by a
			// linear scan. For example, getTipo(13) gives REMOTE, while getTipo(8) matches nothing
			// and ends at the sentinel.
			if(valor >= DISPOSITIVO_DESCONHECIDO.getValor()) return DISPOSITIVO_DESCONHECIDO;
			for(Dispositivo.TipoDispositivo dispositivo: Dispositivo.TipoDispositivo.values()){
				if(dispositivo.getValor() == valor) return dispositivo;
			}

			return DISPOSITIVO_DESCONHECIDO;
		}

		public static Dispositivo.TipoDispositivo getTipoPorHexa(int valor){

			// Same scheme on the hex code. For example, getTipoPorHexa(0xB2) gives CT30001PB, and
			// anything from 0xFF up gives the sentinel.
			if(valor >= DISPOSITIVO_DESCONHECIDO.getValorHexa()) return DISPOSITIVO_DESCONHECIDO;
			for(Dispositivo.TipoDispositivo dispositivo: Dispositivo.TipoDispositivo.values()){
				if(dispositivo.getValorHexa() == valor) return dispositivo;
			}

			return DISPOSITIVO_DESCONHECIDO;
		}

		public static Dispositivo.TipoDispositivo getTipoPorByte(byte valor){

			// Byte comparison is signed and the sentinel's byte is -1. Any byte from -1 to 127
			// returns the sentinel immediately. The known bytes 0xA1 to 0xBC are -95 to -68, so
			// they pass the guard and are scanned. For example, (byte)0xAB = -85 resolves to
			// SS3420MF.
			if(valor >= DISPOSITIVO_DESCONHECIDO.getValorByte()) return DISPOSITIVO_DESCONHECIDO;
			for(Dispositivo.TipoDispositivo dispositivo: Dispositivo.TipoDispositivo.values()){
				if(dispositivo.getValorByte() == valor) return dispositivo;
			}

			return DISPOSITIVO_DESCONHECIDO;
		}

		public static List<Dispositivo.TipoDispositivo> getTiposDispositivo(){

			List<Dispositivo.TipoDispositivo> retorno = new ArrayList<>();

			// The loop stops before the sentinel's ordinal, 24, so the result is the 24 known
			// types in declaration order. This depends on the sentinel being declared last. Each
			// call builds a new list.
			for(int i = 0; i < DISPOSITIVO_DESCONHECIDO.ordinal(); i++){
				retorno.add(Dispositivo.TipoDispositivo.values()[i]);
			}

			return retorno;
		}

		public static Dispositivo.TipoDispositivo getTipoPorNome(String TipoDispositivo) {
			// Returns the sentinel for null, because a switch on a null String would throw
			// NullPointerException.
			if(TipoDispositivo == null) return DISPOSITIVO_DESCONHECIDO;

			// Matching is exact and case-sensitive. Most types also accept a short alias, such as
			// "XL" or "SS3530_W". Names with no case fall to the default, including "ETHERNET",
			// even though getTipo(6) resolves ETHERNET.
			switch (TipoDispositivo){
				case "XL":
				case "XL1000":
					return XL1000;
				case "XLT":
				case "XLT1000":
					return Dispositivo.TipoDispositivo.XLT1000;
				case "XPE":
				case "XPEID":
					return Dispositivo.TipoDispositivo.XPEID;
				case "MIP":
				case "MIP1000IP":
					return Dispositivo.TipoDispositivo.MIP1000IP;
				case "XRE":
				case "XRE1000":
					return Dispositivo.TipoDispositivo.XRE1000;
				case "SS3420":
				case "SS3420MF":
					return Dispositivo.TipoDispositivo.SS3420MF;
				case "REMOTE":
					return Dispositivo.TipoDispositivo.REMOTE;
				case "SS311":
				case "SS311MF":
					return Dispositivo.TipoDispositivo.SS311MF;
				case "CT5001P":
					return Dispositivo.TipoDispositivo.CT5001P;
				case "CT5002P":
					return Dispositivo.TipoDispositivo.CT5002P;
				case "CT5004P":
					return Dispositivo.TipoDispositivo.CT5004P;
				case "SS3430":
				case "SS3430MF":
					return Dispositivo.TipoDispositivo.SS3430MF;
				case "SS3530":
				case "SS3530MF":
					return Dispositivo.TipoDispositivo.SS3530MF;
				case "SS3530_W":
				case "SS3530MF_W":
					return Dispositivo.TipoDispositivo.SS3530MF_W;
				case "SS3540":
				case "SS3540MF":
					return Dispositivo.TipoDispositivo.SS3540MF;
				case "XPEBIO":
					return Dispositivo.TipoDispositivo.XPEBIO;
				case "CT30001PB":
					return Dispositivo.TipoDispositivo.CT30001PB;
				case "CT30002PB":
					return Dispositivo.TipoDispositivo.CT30002PB;
				case "CT30004PB":
					return Dispositivo.TipoDispositivo.CT30004PB;
				case "SS3540MFBIO":
					return Dispositivo.TipoDispositivo.SS3540MFBIO;
				case "SS1530":
					return Dispositivo.TipoDispositivo.SS1530;
				case "SS1530MF":
					return Dispositivo.TipoDispositivo.SS1530MF;
				case "SS1530MFBIO":
					return Dispositivo.TipoDispositivo.SS1530MFBIO;
				default: return DISPOSITIVO_DESCONHECIDO;

			}
		}

	}
	
	/**
	 * Represent the list of form acionamento
	 */
	public enum FormaAcionamento{
		/**
		 * getValor uses the ordinal as the wire code, so reordering constants changes every code
		 * after the move. Here TAG_SENHA is 0, NENHUM is 17, NAO_IMPLEMENTADO is 18 and
		 * FACE_BIOMETRIA_SENHA is 22.
		 */
		TAG_SENHA,
		SOMENTE_SENHA,
		BOTAO_P,
		BOTAO_A,
		BOTAO_B,
		SOMENTE_TAG,
		TAG_BIOMETRIA,
		SOMENTE_BIOMETRIA,
		SENHA_BIOMETRIA,
		VALIDACAO,
		SENHA_TAG_BIOMETRIA,
		BIOMETRIA_SENHA, 
		BOTAO_C,
		FACE,
		FACE_TAG,
		FACE_TAG_SENHA,
		FACE_SENHA,
		
		NENHUM,
		NAO_IMPLEMENTADO,

		FACE_BIOMETRIA_TAG_SENHA,
		FACE_BIOMETRIA_TAG,
		FACE_BIOMETRIA,
		FACE_BIOMETRIA_SENHA;
		
		public static FormaAcionamento getFormaAcionamento(int valor) {
			// Codes above 22 decode as NENHUM. A negative code is not caught here, and
			// values()[valor] then throws ArrayIndexOutOfBoundsException.
			if (valor > FormaAcionamento.FACE_BIOMETRIA_SENHA.ordinal()) {
				return NENHUM;
			} else {
				// Code 8 decodes to BIOMETRIA_SENHA (ordinal 11), so decoding never yields
				// SENHA_BIOMETRIA. getValor on SENHA_BIOMETRIA still encodes 8.
				if(valor == FormaAcionamento.SENHA_BIOMETRIA.ordinal()) {
					return FormaAcionamento.BIOMETRIA_SENHA;
				}	
				return FormaAcionamento.values()[valor];
			}	
		}

		public int getValor(){
			// Encodes as the ordinal. For example, FACE gives 13 and NENHUM gives 17.
			return this == null? NENHUM.ordinal(): this.ordinal();
		}
	}

	/**
	 * Represent the exit chosen from the dispositivo
	 */
	public enum SaidaEscolhida{
		/**
		 * Codes are 1-based, unlike the ordinal-coded enums: SAIDA_1 is 1, not 0.
		 */
		SAIDA_1,
		SAIDA_2,
		SAIDA_3,
		SAIDA_4,
		SAIDA_5,
		SAIDA_6,
		SAIDA_7,
		SAIDA_8;

		/**
		 * Only 1 to 8 map to a constant. Every other value, including 0, returns null, which
		 * callers must handle.
		 */
		public static SaidaEscolhida getSaidaEscolhida(int valor){
			switch (valor){
				case 1: return SaidaEscolhida.SAIDA_1;
				case 2: return SaidaEscolhida.SAIDA_2;
				case 3: return SaidaEscolhida.SAIDA_3;
				case 4: return SaidaEscolhida.SAIDA_4;
				case 5: return SaidaEscolhida.SAIDA_5;
				case 6: return SaidaEscolhida.SAIDA_6;
				case 7: return SaidaEscolhida.SAIDA_7;
				case 8: return SaidaEscolhida.SAIDA_8;
				default: return null;
			}
		}

		/**
		 * Each of the eight constants has its own case, so the results run from 1 to 8 and mirror
		 * getSaidaEscolhida.
		 */
		public int getValor(){
			switch (this){
				case SAIDA_1: return 1;
				case SAIDA_2: return 2;
				case SAIDA_3: return 3;
				case SAIDA_4: return 4;
				case SAIDA_5: return 5;
				case SAIDA_6: return 6;
				case SAIDA_7: return 7;
				case SAIDA_8: return 8;
				default: return 0;
			}
		}
	}
	
	/**
	 * Represent the intertravamento
	 */
	public enum Intertravamento{
		DESABILITADO,
		HABILITADO;
		
		/**
		 * 0 gives DESABILITADO, 1 gives HABILITADO, and anything above 1 returns null instead of a
		 * default. A negative code reaches values()[valor] and throws.
		 */
		public static Intertravamento getIntertravamento(int valor) {
			if (valor > Intertravamento.HABILITADO.ordinal()) {
				return null;
			}
			else
				return Intertravamento.values()[valor];	
		}

		public int getValor(){
			// Encodes as the ordinal: DESABILITADO is 0 and HABILITADO is 1.
			return this == null? 0: this.ordinal();
		}
	}

	/**
	 * Represent the Botoeira
	 */
	public enum Botoeira{
		NENHUMA_BOTOEIRA,
		ATIVA_SENSOR_UM,
		ATIVA_SENSOR_DOIS,
		ATIVA_SENSOR_UM_E_DOIS,
		NAO_IMPLEMENTADO,
		ATIVA_SENSOR_UM_FECHADURA_DOIS,
		ATIVA_SENSOR_DOIS_FECHADURA_UM;


		public static Botoeira getBotoeira(int valor) {
			// Codes above 6, and code 4, decode as NENHUMA_BOTOEIRA. For example, 5 gives
			// ATIVA_SENSOR_UM_FECHADURA_DOIS. Negative codes are not checked and throw on the
			// array access.
			if (valor > Botoeira.ATIVA_SENSOR_DOIS_FECHADURA_UM.ordinal() || valor == Botoeira.NAO_IMPLEMENTADO.ordinal()) {
				return NENHUMA_BOTOEIRA;
			} else {
				return Botoeira.values()[valor];
			}	
		}

		public int getValor(){
			// NAO_IMPLEMENTADO encodes as 0, the same as NENHUMA_BOTOEIRA, so it becomes
			// NENHUMA_BOTOEIRA after a decode/encode round trip.
			return this == null || this == Botoeira.NAO_IMPLEMENTADO? 0 : this.ordinal();
		}
	}
	
	/**
	 * Represent the list of device function
	 */
	public enum FuncaoDispositivo{
		ACESSO,
		DISPENSER,
		COLETOR;
		
		public static FuncaoDispositivo getFuncaoDispositivo(int valor){
			// Codes above 2, and code 1, decode as ACESSO. Only 0 and 2 reach the array, so 2
			// gives COLETOR and 1 never yields DISPENSER.
			if (valor > FuncaoDispositivo.COLETOR.ordinal() || valor == FuncaoDispositivo.DISPENSER.ordinal()) {
				return ACESSO;
			} else {
				return FuncaoDispositivo.values()[valor];
			}
		}

		public int getValor(){
			// DISPENSER encodes as 0, so it reads back as ACESSO. ACESSO is 0 and COLETOR is 2.
			return this == null || this == FuncaoDispositivo.DISPENSER? 0 : this.ordinal();
		}
	}
	
	/**
	 * Represent the list of acess mode
	 */
	public enum ModoAcesso{
		MODO_INFORMA_QUESTIONA,          //Informa, questiona
		MODO_QUESTIONA_INFORMA,          //Questiona, informa
		MODO_SOMENTE_QUESTIONA,          //Questiona
		MODO_SOMENTE_INFORMA;            //Informa
		
		public static ModoAcesso getModoAcesso(int valor){
			// Codes above 3 are clamped to the last constant, MODO_SOMENTE_INFORMA, not to the
			// first. A negative code reaches values()[valor] and throws.
			if (valor > ModoAcesso.MODO_SOMENTE_INFORMA.ordinal()) {
				return MODO_SOMENTE_INFORMA;
			} else {
				return ModoAcesso.values()[valor];
			}
		}

		public int getValor(){
			// Encodes as the ordinal, 0 to 3, in the order the constants are declared.
			return this == null? 0 : this.ordinal();
		}
	}
	
	/**
	 * Represent the list of configurations
	 */
	public enum Configuracoes {
		DESATIVADO,
		SENSOR_UM,
		SENSOR_DOIS,
		SENSOR_UM_E_DOIS;
		
		public static Configuracoes getConfiguracao(int valor){
			// The only decoder here that bounds both ends: negative codes and codes above 3 both
			// give DESATIVADO. For example, 2 gives SENSOR_DOIS.
			if (valor > Configuracoes.SENSOR_UM_E_DOIS.ordinal() || valor < 0) {
				return DESATIVADO;
			} else {
				return Configuracoes.values()[valor];
			}	
		}

		public int getValor(){
			// Encodes as the ordinal, so DESATIVADO is 0 and SENSOR_UM_E_DOIS is 3.
			return this == null ? DESATIVADO.ordinal() : this.ordinal();
		}
	}
	
	/**
	 * Represent the device version
	 */
	public enum Versoes{
		/**
		 * Each constant holds a number that getVersao returns. VERSAO_INICIAL_MIP_IP and
		 * VERSAO_COLETOR_DISPENSER hold the same number, so comparing by number cannot tell them
		 * apart.
		 */
		VERSAO_INICIAL_MIP_IP(210201),
		VERSAO_COLETOR_DISPENSER(210201),
		VERSAO_ARROMBAMENTO(200402),
		VERSAO_CARONA_XRE(200802),
		VERSAO_XRE_PLUS(1210201),
		VERSAO_XPE_PLUS_ID(1000000),
		VERSAO_XPE_FIT_ID(2000000);

		private int versao;
		Versoes(int versao){
			this.versao = versao;
		}

		public int getVersao(){
			return versao;
		}

	}

}
