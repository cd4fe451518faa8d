package br.com.pelretra.mipethernet.sdk;

import br.com.pelretra.mipethernet.sdk.model.BaseModel;
import br.com.pelretra.mipethernet.sdk.model.ChaveiroTAG;
import br.com.pelretra.mipethernet.sdk.model.Condominio;
import br.com.pelretra.mipethernet.sdk.model.Conexao;
import br.com.pelretra.mipethernet.sdk.model.Configuracao;
import br.com.pelretra.mipethernet.sdk.model.ControleRF;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.Evento;
import br.com.pelretra.mipethernet.sdk.model.Face;
import br.com.pelretra.mipethernet.sdk.model.Feriado;
import br.com.pelretra.mipethernet.sdk.model.InfoEvento;
import br.com.pelretra.mipethernet.sdk.model.InfoSistema;
import br.com.pelretra.mipethernet.sdk.model.Panico;
import br.com.pelretra.mipethernet.sdk.model.PorteiroAlerta;
import br.com.pelretra.mipethernet.sdk.model.Rede;
import br.com.pelretra.mipethernet.sdk.model.RedeDDNS;
import br.com.pelretra.mipethernet.sdk.model.RedeMIPCliente;
import br.com.pelretra.mipethernet.sdk.model.RedeSNTP;
import br.com.pelretra.mipethernet.sdk.model.Rotulo;
import br.com.pelretra.mipethernet.sdk.model.Saida;
import br.com.pelretra.mipethernet.sdk.model.Tecla;
import br.com.pelretra.mipethernet.sdk.model.Template;
import br.com.pelretra.mipethernet.sdk.model.TempoArquivo;
import br.com.pelretra.mipethernet.sdk.model.Usuario;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoArquivo;
import br.com.pelretra.mipethernet.sdk.service.ChaveiroTAGService;
import br.com.pelretra.mipethernet.sdk.service.ComandoService;
import br.com.pelretra.mipethernet.sdk.service.CondominioService;
import br.com.pelretra.mipethernet.sdk.service.ConexaoService;
import br.com.pelretra.mipethernet.sdk.service.ConfiguracaoService;
import br.com.pelretra.mipethernet.sdk.service.ControleRFService;
import br.com.pelretra.mipethernet.sdk.service.DispositivoService;
import br.com.pelretra.mipethernet.sdk.service.EventoService;
import br.com.pelretra.mipethernet.sdk.service.FaceService;
import br.com.pelretra.mipethernet.sdk.service.FeriadoService;
import br.com.pelretra.mipethernet.sdk.service.InfoSistemaService;
import br.com.pelretra.mipethernet.sdk.service.TemplateService;
import br.com.pelretra.mipethernet.sdk.service.TempoArquivoService;
import br.com.pelretra.mipethernet.sdk.service.UsuarioService;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

/**
 * Classe que disponibiliza todos os métodos
 * 
 */
public class MIPEthernet {
	/**
	 * Each service field starts null and is filled by its getter on first use. The fields are
	 * never reset, so one instance per service lives for the life of the class.
	 */
	private static UsuarioService usuarioService;
	private static ConexaoService conexaoService;
	private static DispositivoService dispositivoService;
	private static ControleRFService controleRFService;
	private static ChaveiroTAGService chaveiroTAGService;
	private static TemplateService templateService;
	private static CondominioService condominioService;
	private static EventoService eventoService;
	private static TempoArquivoService tempoArquivoService;
	private static InfoSistemaService infoSistemaService;
	private static ConfiguracaoService configuracaoService;
	private static FeriadoService feriadoService;
	private static ComandoService comandoService;
	private static FaceService faceService;

	/**
	 * Verifica se o dispositivo está online na rede e cria uma conexão.
	 * 
	 * @param conexao
	 * @return
	 * @see Conexao
	 */
	public static Conexao conectar(Conexao conexao) {
		return getConexaoService().conectar(conexao);
	}

	/**
	 * Same check as the single-argument overload, but with a caller-chosen timeout passed straight
	 * through to the service.
	 */
	public static Conexao conectar(Conexao conexao, int timeout) {
		return getConexaoService().conectar(conexao, timeout);
	}

	/**
	 * Verifica se existe o usuário e senha informado já cadastrado no dispositivo.
	 * 
	 * @param login
	 * @param senha
	 * @param conexao
	 * @return
	 * @see Usuario
	 * @see Conexao
	 */
	public static Usuario verificaLogin(String login, String senha, Conexao conexao) {
		// Only the login and the software password are filled in; every other Usuario field keeps
		// its constructor default. Verification then runs through the Usuario overload with flag
		// 1.
		Usuario usuario = new Usuario();
		usuario.setLogin(login);
		usuario.setSenhaSoftware(senha);
		return verificaLogin(usuario, conexao);
	}

	/**
	 * Verifica se existe o usuário informado já cadastrado no dispositivo.
	 * 
	 * @param usuario
	 * @param conexao
	 * @return
	 * @see Usuario
	 * @see Conexao
	 */
	public static Usuario verificaLogin(Usuario usuario, Conexao conexao) {
		// Flag 1 is used for this check, unlike the 6/7/8/9/40 maintenance flags used by the other
		// user methods.
		return getUsuarioService().comandoVerificaLogin(usuario, 1, conexao);
	}

	/**
	 * Envia o comando solicitado para o dispositivo.
	 * 
	 * @param comando
	 * @param conexao
	 * @return
	 */
	public static int enviaComando(byte[] comando, Conexao conexao) {
		// The raw bytes are sent without any framing added here. The int result is whatever the
		// service returns.
		return getComandoService().comando(comando, conexao);
	}

	/**
	 * Adiciona o usuário enviado, no dispositivo.
	 * 
	 * @param usuario
	 * @param conexao
	 * @return
	 * @see Usuario
	 * @see Conexao
	 */
	public static Usuario adicionarUsuario(Usuario usuario, Conexao conexao) {
		return getUsuarioService().comandoManutenirUsuario(usuario, 6, conexao);
	}

	/**
	 * Edita o usuário enviado, no dispositivo.
	 * 
	 * @param usuario
	 * @param conexao
	 * @return
	 * @see Usuario
	 * @see Conexao
	 */
	public static Usuario editarUsuario(Usuario usuario, Conexao conexao) {
		return getUsuarioService().comandoManutenirUsuario(usuario, 8, conexao);
	}

	/**
	 * Busca o usuário enviado, no dispositivo.
	 * 
	 * @param usuario
	 * @param conexao
	 * @return
	 * @see Usuario
	 * @see Conexao
	 */
	public static Usuario buscarUsuario(Usuario usuario, Conexao conexao) {
		return getUsuarioService().comandoManutenirUsuario(usuario, 9, conexao);
	}

	/**
	 * Busca os dados do usuario que está cadastrado em uma determinada posição, o
	 * usuario enviado por parametro precisa ter a posição para que consiga retornar
	 * os dados.
	 * 
	 * @param usuario
	 * @param conexao
	 * @return
	 * @see Usuario
	 * @see Conexao
	 */
	public static Usuario buscarUsuarioAtivo(Usuario usuario, Conexao conexao) {
		// Flag 40 looks the user up by position, so usuario must already carry the position or
		// nothing can be returned.
		return getUsuarioService().comandoManutenirUsuario(usuario, 40, conexao);
	}

	/**
	 * Exclui o usuário enviado, no dispositivo.
	 * 
	 * @param usuario
	 * @param conexao
	 * @return
	 * @see Usuario
	 * @see Conexao
	 */
	public static Usuario excluirUsuario(Usuario usuario, Conexao conexao) {
		return getUsuarioService().comandoManutenirUsuario(usuario, 7, conexao);
	}

	/**
	 * The flag goes to the service unchanged. The named wrappers above use 6 to add, 7 to delete,
	 * 8 to edit, 9 to fetch and 40 to fetch by position. Any other value is the caller's
	 * responsibility.
	 */
	public static Usuario manutenirUsuario(Usuario usuario, int flag, Conexao conexao) {
		return getUsuarioService().comandoManutenirUsuario(usuario, flag, conexao);
	}

	/**
	 * Adiciona o dispositivo enviado, no dispositivo.
	 * 
	 * @param dispositivo
	 * @param conexao
	 * @return
	 * @see Dispositivo
	 * @see Conexao
	 */
	public static Dispositivo adicionarDispositivo(Dispositivo dispositivo, Conexao conexao) {
		return getDispositivoService().comandoManutenirDispositivo(dispositivo, 6, conexao);
	}

	/**
	 * Edita o dispositivo enviado, no dispositivo.
	 * 
	 * @param dispositivo
	 * @param conexao
	 * @return
	 * @see Dispositivo
	 * @see Conexao
	 */
	public static Dispositivo editarDispositivo(Dispositivo dispositivo, Conexao conexao) {
		return getDispositivoService().comandoManutenirDispositivo(dispositivo, 8, conexao);
	}

	/**
	 * Busca o dispositivo enviado, no dispositivo.
	 * 
	 * @param dispositivo
	 * @param conexao
	 * @return
	 * @see Dispositivo
	 * @see Conexao
	 */
	public static Dispositivo buscarDispositivo(Dispositivo dispositivo, Conexao conexao) {
		return getDispositivoService().comandoManutenirDispositivo(dispositivo, 9, conexao);
	}

	/**
	 * Exclui o dispositivo enviado, no dispositivo.
	 * 
	 * @param dispositivo
	 * @param conexao
	 * @return
	 * @see Dispositivo
	 * @see Conexao
	 */
	public static Dispositivo excluirDispositivo(Dispositivo dispositivo, Conexao conexao) {
		return getDispositivoService().comandoManutenirDispositivo(dispositivo, 7, conexao);
	}

	/**
	 * The flag is passed through unchecked. The named wrappers use 6, 7, 8 and 9.
	 */
	public static Dispositivo manutenirDispositivo(Dispositivo dispositivo, int flag, Conexao conexao) {
		return getDispositivoService().comandoManutenirDispositivo(dispositivo, flag, conexao);
	}

	/**
	 * Lê o UID do MIP.
	 * 
	 * @param conexao
	 * @return
	 * @see Dispositivo
	 * @see Conexao
	 */
	public static Dispositivo buscarUIDMIP(Conexao conexao) {
		// The id of 1 matches what the overload below forces onto a caller-supplied Dispositivo,
		// so both overloads send the same request.
		Dispositivo dispositivo = new Dispositivo(0x1L);
		return getDispositivoService().comandoUIDMIP(dispositivo, 9, conexao);
	}

	/**
	 * Lê o UID do MIP.
	 * 
	 * @param dispositivo
	 * @param conexao
	 * @return
	 * @see Dispositivo
	 * @see Conexao
	 */
	public static Dispositivo buscarUIDMIP(Dispositivo dispositivo, Conexao conexao) {
		// This overwrites whatever id the caller set on dispositivo with 1. The caller's object is
		// changed in place, and the same object is passed on to the service.
		dispositivo.setId(0x1L);
		return getDispositivoService().comandoUIDMIP(dispositivo, 9, conexao);
	}

	/**
	 * Aciona uma saída de um dispositivo remoto acoplado ao MIP.
	 * 
	 * @param dispositivo
	 * @param conexao
	 * @return
	 * @see Dispositivo
	 * @see Conexao
	 */
	public static Dispositivo acionarSaidaRemotamente(Dispositivo dispositivo, Conexao conexao) {
		// Flag 1 is used; the output to trigger is taken from dispositivo.
		return getDispositivoService().comandoAcionarSaidaRemotamente(dispositivo, 1, conexao);
	}

	/**
	 * Solicita o reset do dispositivo.
	 * 
	 * @param tempoEspera
	 * @param conexao
	 * @return
	 * @see Dispositivo
	 * @see Conexao
	 */
	public static Dispositivo solicitarReset(int tempoEspera, Conexao conexao) {
		// tempoEspera is passed through unchecked, and flag 1 is used, as for the other one-shot
		// commands.
		return getDispositivoService().comandoSolicitarReset(tempoEspera, 1, conexao);
	}

	/**
	 * Adiciona o chaveiroTAG enviado, no dispositivo.
	 * 
	 * @param chaveiroTAG
	 * @param conexao
	 * @return
	 * @see ChaveiroTAG
	 * @see Conexao
	 */
	public static ChaveiroTAG adicionarChaveiroTAG(ChaveiroTAG chaveiroTAG, Conexao conexao) {
		return getChaveiroTAGService().comandoManutenirChaveiroTAG(chaveiroTAG, 6, conexao);
	}

	/**
	 * Atualiza os dados do chaveiroTAG enviado, no dispositivo.
	 * 
	 * @param chaveiroTAG
	 * @param conexao
	 * @return
	 * @see ChaveiroTAG
	 * @see Conexao
	 */
	public static ChaveiroTAG editarChaveiroTAG(ChaveiroTAG chaveiroTAG, Conexao conexao) {
		return getChaveiroTAGService().comandoManutenirChaveiroTAG(chaveiroTAG, 8, conexao);
	}

	/**
	 * Busca o chaveiroTAG enviado, no dispositivo.
	 * 
	 * @param chaveiroTAG
	 * @param conexao
	 * @return
	 * @see ChaveiroTAG
	 * @see Conexao
	 */
	public static ChaveiroTAG buscarChaveiroTAG(ChaveiroTAG chaveiroTAG, Conexao conexao) {
		return getChaveiroTAGService().comandoManutenirChaveiroTAG(chaveiroTAG, 9, conexao);
	}

	/**
	 * Busca os dados do chaveiroTAG que está cadastrado em uma determinada posição,
	 * o chaveiroTAG enviado por parametro precisa ter a posição para que consiga
	 * retornar os dados.
	 * 
	 * @param chaveiroTAG
	 * @param conexao
	 * @return
	 * @see ChaveiroTAG
	 * @see Conexao
	 */
	public static ChaveiroTAG buscarChaveiroTAGAtivo(ChaveiroTAG chaveiroTAG, Conexao conexao) {
		return getChaveiroTAGService().comandoManutenirChaveiroTAG(chaveiroTAG, 40,
				conexao);
	}

	/**
	 * Exclui o chaveiroTAG enviado, no dispositivo.
	 * 
	 * @param chaveiroTAG
	 * @param conexao
	 * @return
	 * @see ChaveiroTAG
	 * @see Conexao
	 */
	public static ChaveiroTAG excluirChaveiroTAG(ChaveiroTAG chaveiroTAG, Conexao conexao) {
		return getChaveiroTAGService().comandoManutenirChaveiroTAG(chaveiroTAG, 7, conexao);
	}

	/**
	 * The flag is passed through unchecked. The named wrappers use 6, 7, 8, 9 and 40.
	 */
	public static ChaveiroTAG manutenirChaveiroTAG(ChaveiroTAG chaveiroTAG, int flag, Conexao conexao) {
		return getChaveiroTAGService().comandoManutenirChaveiroTAG(chaveiroTAG, flag, conexao);
	}

	/**
	 * Lê um chaveiroTag que foi aproximado do leitor do MIP.
	 * 
	 * @param conexao
	 * @return
	 * @see ChaveiroTAG
	 * @see Conexao
	 */
	public static ChaveiroTAG lerChaveiroTAG(Conexao conexao) {
		// Flag 1 with no model argument, since the tag is read from whatever is presented at the
		// reader.
		return getChaveiroTAGService().comandoLerChaveiroTAG(1, conexao);
	}

	/**
	 * Lê um chaveiroTag que foi aproximado do leitor de um dispositivo remoto
	 * acoplado ao MIP.
	 * 
	 * @param dispositivo
	 * @param conexao
	 * @return
	 */
	public static ChaveiroTAG lerChaveiroTAGRemotamente(Dispositivo dispositivo, Conexao conexao) {
		return getChaveiroTAGService().comandoLerChaveiroTAGRemotamente(dispositivo, 1, conexao);
	}

	/**
	 * Adiciona o controleRF enviado, no dispositivo.
	 * 
	 * @param controleRF
	 * @param conexao
	 * @return
	 * @see ControleRF
	 * @see Conexao
	 */
	public static ControleRF adicionarControleRF(ControleRF controleRF, Conexao conexao) {
		return getControleRFService().comandoManutenirControleRF(controleRF, 6, conexao);
	}

	/**
	 * Edita os dados do controleRF enviado, no dispositivo.
	 * 
	 * @param controleRF
	 * @param conexao
	 * @return
	 * @see ControleRF
	 * @see Conexao
	 */
	public static ControleRF editarControleRF(ControleRF controleRF, Conexao conexao) {
		return getControleRFService().comandoManutenirControleRF(controleRF, 8, conexao);
	}

	/**
	 * Busca o controleRF enviado, no dispositivo.
	 * 
	 * @param controleRF
	 * @param conexao
	 * @return
	 * @see ControleRF
	 * @see Conexao
	 */
	public static ControleRF buscarControleRF(ControleRF controleRF, Conexao conexao) {
		return getControleRFService().comandoManutenirControleRF(controleRF, 9, conexao);
	}

	/**
	 * Busca os dados do controleRF que está cadastrado em uma determinada posição, o
	 * controleRF enviado por parametro precisa ter a posição para que consiga
	 * retornar os dados.
	 * 
	 * @param controleRF
	 * @param conexao
	 * @return
	 * @see ControleRF
	 * @see Conexao
	 */
	public static ControleRF buscarControleRFAtivo(ControleRF controleRF, Conexao conexao) {
		return getControleRFService().comandoManutenirControleRF(controleRF, 40,
				conexao);
	}

	/**
	 * Exclui o controleRF enviado, no dispositivo.
	 * 
	 * @param controleRF
	 * @param conexao
	 * @return
	 * @see ControleRF
	 * @see Conexao
	 */
	public static ControleRF excluirControleRF(ControleRF controleRF, Conexao conexao) {
		return getControleRFService().comandoManutenirControleRF(controleRF, 7, conexao);
	}

	/**
	 * The flag is passed through unchecked. The named wrappers use 6, 7, 8, 9 and 40.
	 */
	public static ControleRF manutenirControleRF(ControleRF controleRF, int flag, Conexao conexao) {
		return getControleRFService().comandoManutenirControleRF(controleRF, flag, conexao);
	}

	/**
	 * Lê um controleRF que foi ativado na base do MIP.
	 * 
	 * @param conexao
	 * @return
	 * @see ControleRF
	 * @see Conexao
	 */
	public static ControleRF lerControleRF(Conexao conexao) {
		// Flag 1 with no model argument; the RF remote comes from what the base receives.
		return getControleRFService().comandoLerControleRF(1, conexao);
	}

	/**
	 * Adiciona o template enviado, no dispositivo.
	 * 
	 * @param template
	 * @param conexao
	 * @return
	 * @see Template
	 * @see Conexao
	 */
	public static Template adicionarTemplate(Template template, Conexao conexao) {
		return getTemplateService().comandoManutenirTemplate(template, 6, conexao);
	}

	/**
	 * Edita os dados do template enviado, no dispositivo.
	 * 
	 * @param template
	 * @param conexao
	 * @return
	 * @see Template
	 * @see Conexao
	 */
	public static Template editarTemplate(Template template, Conexao conexao) {
		return getTemplateService().comandoManutenirTemplate(template, 8, conexao);
	}

	/**
	 * Busca o template enviado, no dispositivo.
	 * 
	 * @param template
	 * @param conexao
	 * @return
	 * @see Template
	 * @see Conexao
	 */
	public static Template buscarTemplate(Template template, Conexao conexao) {
		return getTemplateService().comandoManutenirTemplate(template, 9, conexao);
	}

	/**
	 * Flag 40, as in the other buscar*Ativo methods, selects the template by the position it
	 * carries.
	 */
	public static Template buscarTemplateAtivo(Template template, Conexao conexao) {
		return getTemplateService().comandoManutenirTemplate(template, 40, conexao);
	}

	/**
	 * Exclui o template enviado, no dispositivo.
	 * 
	 * @param template
	 * @param conexao
	 * @return
	 * @see Template
	 * @see Conexao
	 */
	public static Template excluirTemplate(Template template, Conexao conexao) {
		return getTemplateService().comandoManutenirTemplate(template, 7, conexao);
	}

	/**
	 * The flag is passed through unchecked. The named wrappers use 6, 7, 8, 9 and 40.
	 */
	public static Template manutenirTemplate(Template template, int flag, Conexao conexao) {
		return getTemplateService().comandoManutenirTemplate(template, flag, conexao);
	}

	/**
	 * Lê um template de um dispositivo.
	 * 
	 * @param dispositivo
	 * @param flag
	 * @param conexao
	 * @return
	 */
	public static Template lerTemplate(Dispositivo dispositivo, int flag, Conexao conexao) {
		// Unlike the fixed-flag reads, the caller chooses the flag here, and it is sent as given.
		return getTemplateService().comandoLerTemplate(dispositivo, flag, conexao);
	}

	/**
	 * Edita os dados do condominio enviado, no dispositivo.
	 * 
	 * @param condominio
	 * @param conexao
	 * @return
	 * @see Condominio
	 * @see Conexao
	 */
	public static Condominio editarCondominio(Condominio condominio, Conexao conexao) {
		return getCondominioService().comandoManutenirCondominio(condominio, 8, conexao);
	}

	/**
	 * Busca os dados do condominio enviado, no dispositivo.
	 * 
	 * @param condominio
	 * @param conexao
	 * @return
	 * @see Condominio
	 * @see Conexao
	 */
	public static Condominio buscarCondominio(Condominio condominio, Conexao conexao) {
		return getCondominioService().comandoManutenirCondominio(condominio, 9, conexao);
	}

	/**
	 * The flag is passed through unchecked. Only edit (8) and fetch (9) have named wrappers for
	 * Condominio.
	 */
	public static Condominio manutenirCondominio(Condominio condominio, int flag, Conexao conexao) {
		return getCondominioService().comandoManutenirCondominio(condominio, flag, conexao);
	}

	/**
	 * Busca os dados de um evento específico pelo id do evento.
	 * 
	 * @param id
	 * @param conexao
	 * @return
	 */
	public static Evento buscarEvento(int id, Conexao conexao) {
		// Only the id is set on the new Evento, so the service gets a lookup key and nothing else.
		Evento evento = new Evento(id);
		return getEventoService().comandoManutenirEvento(evento, 9, conexao);
	}

	/**
	 * Busca os dados de um evento específico se informado o evento.
	 * 
	 * @param evento
	 * @param conexao
	 * @return
	 * @see Evento
	 * @see Conexao
	 */
	public static Evento buscarEvento(Evento evento, Conexao conexao) {
		return getEventoService().comandoManutenirEvento(evento, 9, conexao);
	}

	/**
	 * Despite the manutenir name, this always uses flag 9, the same as buscarEvento(int). It only
	 * fetches; no flag parameter is offered.
	 */
	public static Evento manutenirEvento(int id, Conexao conexao) {
		Evento evento = new Evento(id);
		return getEventoService().comandoManutenirEvento(evento, 9, conexao);
	}

	/**
	 * Always flag 9, identical to buscarEvento(Evento, Conexao).
	 */
	public static Evento manutenirEvento(Evento evento, Conexao conexao) {
		return getEventoService().comandoManutenirEvento(evento, 9, conexao);
	}

	/**
	 * Busca os últimos eventos gerados do dispositivo especificado.
	 * 
	 * @param conexao
	 * @return
	 * @see Evento
	 * @see Conexao
	 */
	public static InfoEvento buscarUltimosEventos(Conexao conexao) {
		return getEventoService().comandoBuscarUltimosEventos(1, conexao);
	}

	/**
	 * Busca os eventos dentro de um período gerados do dispositivo especificado.
	 * 
	 * @param dataInicial
	 * @param dataFinal
	 * @param conexao
	 * @return
	 * @see Evento
	 * @see Conexao
	 */
	public static InfoEvento buscarEventosPorPeriodo(Date dataInicial, Date dataFinal, Conexao conexao) {
		// Both dates are passed as given. The range is not checked or reordered here, and the
		// query uses flag 9.
		return getEventoService().comandoBuscarEventosPorPeriodo(dataInicial, dataFinal, 9,
				conexao);
	}

	/**
	 * Busca as datas que foram adicionados/removidos/modificados determinado
	 * arquivo específicado no TempoArquivo, sendo necessário informar somente o
	 * TipoArquivo desejado.
	 * 
	 * @param tempoArquivo
	 * @param conexao
	 * @return
	 * @see TempoArquivo
	 * @see Conexao
	 */
	public static TempoArquivo buscarTempoUpdateDosArquivos(TempoArquivo tempoArquivo, Conexao conexao) {
		return getTempoArquivoService().comandoTempoUpdateArquivo(tempoArquivo, 9, conexao);
	}

	/**
	 * Busca as datas que foram adicionados/removidos/modificados de todos os
	 * arquivos cadastrados no dispositivo.
	 * 
	 * @param conexao
	 * @return
	 * @see TempoArquivo
	 * @see Conexao
	 */
	public static TempoArquivo buscarTempoUpdateDosArquivos(Conexao conexao) {
		// TEMPO_TODOS_ARQUIVOS asks for the times of every file type at once. The other overload
		// uses whatever TipoArquivo the caller set.
		TempoArquivo tempoArquivo = new TempoArquivo(TipoArquivo.TEMPO_TODOS_ARQUIVOS);
		return getTempoArquivoService().comandoTempoUpdateArquivo(tempoArquivo, 9, conexao);
	}

	/**
	 * Verifica o Status de Sincronismo dos arquivos do dispositivo.
	 * 
	 * @param conexao
	 * @return
	 * @see InfoSistema
	 * @see Conexao
	 */
	public static InfoSistema verificarSincronismo(Conexao conexao) {
		return getInfoSistemaService().comandoVerificarSincronismo(1, conexao);
	}

	/**
	 * Busca todos as configurações gerais de um dispositivo.
	 * 
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao buscarConfiguracaoGeral(Conexao conexao) {
		// An empty Configuracao is created so the Configuracao overload can be reused. The service
		// fills in this object, which is what is returned.
		Configuracao config = new Configuracao();
		return buscarConfiguracaoGeral(config, conexao);
	}

	/**
	 * Busca todos as configurações gerais de um dispositivo.
	 * 
	 * @param config
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao buscarConfiguracaoGeral(Configuracao config, Conexao conexao) {
		return getConfiguracaoService().configuracaoGeral(config, 9, conexao);
	}

	/**
	 * Busca todos as configurações de rede de um dispositivo.
	 * 
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao buscarConfiguracaoRedeGeral(Conexao conexao) {
		// An empty Configuracao is handed to the overload below, whose service call with flag 9
		// produces the result.
		Configuracao config = new Configuracao();
		return buscarConfiguracaoRedeGeral(config, conexao);
	}

	/**
	 * Busca todos as configurações de rede de um dispositivo.
	 * 
	 * @param config
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao buscarConfiguracaoRedeGeral(Configuracao config, Conexao conexao) {
		return getConfiguracaoService().configuracaoRedeGeral(config, 9, conexao);
	}

	/**
	 * Configura a data-hora do dispositivo para data-hora atual do sistema
	 * utilizado.
	 * 
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarDataHora(Conexao conexao) {
		GregorianCalendar gc = new GregorianCalendar();
		// Milliseconds are zeroed so that only whole seconds reach the device. For example, a
		// clock reading of 10:15:30.742 is sent as 10:15:30.000, and two calls within the same
		// second produce equal Date values.
		gc.set(GregorianCalendar.MILLISECOND, 0);
		return getConfiguracaoService().comandoConfiguracaoDataHora(new Configuracao(gc.getTime()),
				1, conexao);
	}

	/**
	 * Configura a data-hora do dispositivo para a data-hora informada.
	 * 
	 * @param dataHora
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarDataHora(Date dataHora, Conexao conexao) {
		return getConfiguracaoService().comandoConfiguracaoDataHora(new Configuracao(dataHora), 1,
				conexao);
	}

	/**
	 * Configura a data-hora do dispositivo para a data-hora informada na
	 * configuração.
	 * 
	 * @param config
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarDataHora(Configuracao config, Conexao conexao) {
		// A caller may pass the same Configuracao again after an earlier command. Clearing its
		// return state first keeps the earlier result from being read as this one.
		config.resetRetorno();
		return getConfiguracaoService().comandoConfiguracaoDataHora(config, 1, conexao);
	}

	/**
	 * Configura uma única tecla do MIP.
	 * 
	 * @param tecla
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarTeclas(Tecla tecla, int flag, Conexao conexao) {
		Configuracao config = new Configuracao();
		config.setConfigTecla(tecla);
		// The single key's own option is passed as the selector. The list and map overloads pass
		// null instead, so the service tells "one key" from "whole set" by this argument. A null
		// tecla throws here, after config has already been filled.
		return configurarTeclas(config, tecla.getTecla(), flag, conexao);
	}

	/**
	 * Configura todas as teclas do MIP.
	 * 
	 * @param teclas
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarTeclas(List<Tecla> teclas, int flag, Conexao conexao) {
		Configuracao config = new Configuracao();
		config.setConfigTeclas(teclas);
		return configurarTeclas(config, null, flag, conexao);
	}

	/**
	 * Configura todas as teclas do MIP.
	 * 
	 * @param teclas
	 * @param tecla
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarTeclas(List<Tecla> teclas, Tecla.MIPTeclasOpcao tecla, int flag,
			Conexao conexao) {
		Configuracao config = new Configuracao();
		config.setConfigTeclas(teclas);
		return configurarTeclas(config, tecla, flag, conexao);
	}

	/**
	 * Configura todas as teclas do MIP.
	 * 
	 * @param teclas
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarTeclas(Map<Tecla.MIPTeclasOpcao, Tecla> teclas, int flag, Conexao conexao) {
		Configuracao config = new Configuracao();
		config.setConfigTeclas(teclas);
		return configurarTeclas(config, null, flag, conexao);
	}

	/**
	 * Configura todas as teclas do MIP.
	 * 
	 * @param teclas
	 * @param tecla
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarTeclas(Map<Tecla.MIPTeclasOpcao, Tecla> teclas, Tecla.MIPTeclasOpcao tecla,
			int flag, Conexao conexao) {
		Configuracao config = new Configuracao();
		config.setConfigTeclas(teclas);
		return configurarTeclas(config, tecla, flag, conexao);
	}

	/**
	 * Configura todas as teclas do MIP.
	 * 
	 * @param config
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarTeclas(Configuracao config, int flag, Conexao conexao) {
		config.resetRetorno();
		return configurarTeclas(config, null, flag, conexao);
	}

	/**
	 * Configura as teclas do MIP.
	 * 
	 * @param config
	 * @param tecla
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarTeclas(Configuracao config, Tecla.MIPTeclasOpcao tecla, int flag,
			Conexao conexao) {
		// Any return state left in a reused Configuracao is cleared before it is sent, so the
		// result read after this call reflects only this command. The overloads above that call
		// resetRetorno and then delegate here clear it twice, which has no further effect.
		config.resetRetorno();
		return getConfiguracaoService().comandoConfiguracaoTecla(config, tecla, flag, conexao);
	}

	/**
	 * Configura o Pânico.
	 * 
	 * @param panico
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarPanico(Panico panico, int flag, Conexao conexao) {
		Configuracao config = new Configuracao();
		config.setConfigPanico(panico);
		return getConfiguracaoService().comandoConfiguracaoPanico(config, flag, conexao);
	}

	/**
	 * Configura o Pânico.
	 * 
	 * @param config
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarPanico(Configuracao config, int flag, Conexao conexao) {
		config.resetRetorno();
		return getConfiguracaoService().comandoConfiguracaoPanico(config, flag, conexao);
	}

	/**
	 * Configura o porteiro.
	 * 
	 * @param porteiroAlerta
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarPorteiroAlerta(PorteiroAlerta porteiroAlerta, int flag, Conexao conexao) {
		Configuracao config = new Configuracao();
		config.setConfigPorteiroAlerta(porteiroAlerta);
		return getConfiguracaoService().comandoConfiguracaoPorteiroAlerta(config, flag, conexao);
	}

	/**
	 * Configura o porteiro.
	 * 
	 * @param config
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarPorteiroAlerta(Configuracao config, int flag, Conexao conexao) {
		config.resetRetorno();
		return getConfiguracaoService().comandoConfiguracaoPorteiroAlerta(config, flag, conexao);
	}

	/**
	 * Configura o buzzer no dispositivo informado.
	 * 
	 * @param buzzerDispositivos
	 * @param buzzerMip
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarBuzzer(Configuracao.StatusBuzzer buzzerDispositivos,
			Configuracao.StatusBuzzer buzzerMip, int flag, Conexao conexao) {
		Configuracao config = new Configuracao();
		config.setConfigBuzzerDispositivo(buzzerDispositivos);
		config.setConfigBuzzerMip(buzzerMip);
		return getConfiguracaoService().comandoConfiguracaoBuzzer(config, flag, conexao);
	}

	/**
	 * Configura o buzzer no dispositivo informado.
	 * 
	 * @param buzzerDispositivos
	 * @param buzzerMip
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarBuzzer(boolean buzzerDispositivos, boolean buzzerMip, int flag,
			Conexao conexao) {
		Configuracao config = new Configuracao();
		// Each boolean is converted through getStatusBuzzer, so this overload and the StatusBuzzer
		// one send the same values for the same choices.
		config.setConfigBuzzerDispositivo(Configuracao.StatusBuzzer.getStatusBuzzer(buzzerDispositivos));
		config.setConfigBuzzerMip(Configuracao.StatusBuzzer.getStatusBuzzer(buzzerMip));
		return getConfiguracaoService().comandoConfiguracaoBuzzer(config, flag, conexao);
	}

	/**
	 * Configura o buzzer no dispositivo informado.
	 * 
	 * @param config
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarBuzzer(Configuracao config, int flag, Conexao conexao) {
		config.resetRetorno();
		return getConfiguracaoService().comandoConfiguracaoBuzzer(config, flag, conexao);
	}

	/**
	 * Configura o tempo de intervalo de leitura no dispositivo informado.
	 * 
	 * @param interval
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarIntervaloLeitura(int interval, int flag, Conexao conexao) {
		Configuracao config = new Configuracao();
		// The interval is stored without any range check here; limits, if any, belong to the
		// service or the device.
		config.setConfigIntervaloLeituraTag(interval);
		return getConfiguracaoService().comandoConfiguracaoIntervaloLeitura(config, flag, conexao);
	}

	/**
	 * Configura o tempo de intervalo de leitura no dispositivo informado.
	 * 
	 * @param config
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarIntervaloLeitura(Configuracao config, int flag, Conexao conexao) {
		config.resetRetorno();
		return getConfiguracaoService().comandoConfiguracaoIntervaloLeitura(config, flag, conexao);
	}

	/**
	 * Configura um único label(rótulo) do MIP.
	 * 
	 * @param label
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarLabels(Rotulo label, int flag, Conexao conexao) {
		Configuracao config = new Configuracao();
		config.setConfigLabel(label);
		// The single label's own identifier selects which label to configure. Whole-set overloads
		// pass null. A null label throws on getIdentificadorRotulo.
		return configurarLabels(config, label.getIdentificadorRotulo(), flag, conexao);
	}

	/**
	 * Configura todos os labels(rótulos) do MIP.
	 * 
	 * @param labels
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarLabels(List<Rotulo> labels, int flag, Conexao conexao) {
		Configuracao config = new Configuracao();
		config.setConfigLabels(labels);
		return configurarLabels(config, null, flag, conexao);
	}

	/**
	 * Configura todos os labels(rótulos) do MIP.
	 * 
	 * @param labels
	 * @param label
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarLabels(List<Rotulo> labels, Rotulo.RotuloOpcao label, int flag,
			Conexao conexao) {
		Configuracao config = new Configuracao();
		config.setConfigLabels(labels);
		return configurarLabels(config, label, flag, conexao);
	}

	/**
	 * Configura todos os labels(rótulos) do MIP.
	 * 
	 * @param labels
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarLabels(Map<Rotulo.RotuloOpcao, Rotulo> labels, int flag, Conexao conexao) {
		Configuracao config = new Configuracao();
		config.setConfigLabels(labels);
		return configurarLabels(config, null, flag, conexao);
	}

	/**
	 * Configura todos os labels(rótulos) do MIP.
	 * 
	 * @param labels
	 * @param label
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarLabels(Map<Rotulo.RotuloOpcao, Rotulo> labels, Rotulo.RotuloOpcao label,
			int flag, Conexao conexao) {
		Configuracao config = new Configuracao();
		config.setConfigLabels(labels);
		return configurarLabels(config, label, flag, conexao);
	}

	/**
	 * Configura todos os labels(rótulos) do MIP.
	 * 
	 * @param config
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarLabels(Configuracao config, int flag, Conexao conexao) {
		return configurarLabels(config, null, flag, conexao);
	}

	/**
	 * Configura todos os labels(rótulos) do MIP.
	 * 
	 * @param config
	 * @param label
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarLabels(Configuracao config, Rotulo.RotuloOpcao label, int flag,
			Conexao conexao) {
		// Return state is cleared here, so configurarLabels(Configuracao, int, Conexao), which
		// does not reset, still sends a cleared config.
		config.resetRetorno();
		return getConfiguracaoService().comandoConfiguracaoLabel(config, label, flag, conexao);
	}

	/**
	 * Busca o Baudrate configurado no MIP.
	 * 
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao buscarConfiguracaoBaudrate(Conexao conexao) {
		// This is a read only, using flag 9; no baudrate value is sent.
		return getConfiguracaoService().comandoConfiguracaoBaudrate(9, conexao);
	}

	/**
	 * Configura o tempo de uma única fechadura ativa do MIP.
	 * 
	 * @param fechaduraAtiva
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarTempoFechadurasAtivas(Saida fechaduraAtiva, int flag, Conexao conexao) {
		Configuracao config = new Configuracao();
		config.setConfigFechaduraAtiva(fechaduraAtiva);
		// The single output's own SaidaEscolhida is the selector. The list and map overloads pass
		// null. A null fechaduraAtiva throws on getSaida.
		return configurarTempoFechadurasAtivas(config, fechaduraAtiva.getSaida(), flag, conexao);
	}

	/**
	 * Configura o tempo de todas as fechaduras ativas do MIP.
	 * 
	 * @param fechadurasAtiva
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarTempoFechadurasAtivas(List<Saida> fechadurasAtiva, int flag, Conexao conexao) {
		Configuracao config = new Configuracao();
		config.setConfigFechadurasAtivas(fechadurasAtiva);
		return configurarTempoFechadurasAtivas(config, null, flag, conexao);
	}

	/**
	 * Configura o tempo de todas as fechaduras ativas do MIP.
	 * 
	 * @param fechadurasAtiva
	 * @param saida
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarTempoFechadurasAtivas(List<Saida> fechadurasAtiva,
			Saida.SaidaEscolhida saida, int flag, Conexao conexao) {
		Configuracao config = new Configuracao();
		config.setConfigFechadurasAtivas(fechadurasAtiva);
		return configurarTempoFechadurasAtivas(config, saida, flag, conexao);
	}

	/**
	 * Configura o tempo de todas as fechaduras ativas do MIP.
	 * 
	 * @param fechadurasAtiva
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarTempoFechadurasAtivas(Map<Saida.SaidaEscolhida, Saida> fechadurasAtiva,
			int flag, Conexao conexao) {
		Configuracao config = new Configuracao();
		config.setConfigFechadurasAtivas(fechadurasAtiva);
		return configurarTempoFechadurasAtivas(config, null, flag, conexao);
	}

	/**
	 * Configura o tempo de todas as fechaduras ativas do MIP.
	 * 
	 * @param fechadurasAtiva
	 * @param saida
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarTempoFechadurasAtivas(Map<Saida.SaidaEscolhida, Saida> fechadurasAtiva,
			Saida.SaidaEscolhida saida, int flag, Conexao conexao) {
		Configuracao config = new Configuracao();
		config.setConfigFechadurasAtivas(fechadurasAtiva);
		return configurarTempoFechadurasAtivas(config, saida, flag, conexao);
	}

	/**
	 * Configura o tempo de todas as fechaduras ativas do MIP.
	 * 
	 * @param config
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarTempoFechadurasAtivas(Configuracao config, int flag, Conexao conexao) {
		config.resetRetorno();
		return configurarTempoFechadurasAtivas(config, null, flag, conexao);
	}

	/**
	 * Configura o tempo das fechaduras do MIP.
	 * 
	 * @param config
	 * @param saida
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarTempoFechadurasAtivas(Configuracao config, Saida.SaidaEscolhida saida,
			int flag, Conexao conexao) {
		// Every fechadura overload funnels into this one, so the return state is always cleared
		// just before the service call.
		config.resetRetorno();
		return getConfiguracaoService().comandoConfiguracaoTempoFechaduraAtiva(config, saida, flag, conexao);
	}

	/**
	 * Configura o tempo de um único Sensor de porta do MIP.
	 * 
	 * @param portaAberta
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarTempoSensorPortaAberta(Saida portaAberta, int flag, Conexao conexao) {
		Configuracao config = new Configuracao();
		config.setConfigTempoSensorPortaAberta(portaAberta);
		// The sensor's own SaidaEscolhida is the selector. Whole-set overloads pass null. A null
		// portaAberta throws on getSaida.
		return configurarTempoSensorPortaAberta(config, portaAberta.getSaida(), flag, conexao);
	}

	/**
	 * Configura os Tempos de todos os Sensores de Portas do MIP.
	 * 
	 * @param portaAberta
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarTempoSensoresPortasAbertas(List<Saida> portaAberta, int flag,
			Conexao conexao) {
		Configuracao config = new Configuracao();
		config.setConfigTempoSensorPortaAberta(portaAberta);
		return configurarTempoSensorPortaAberta(config, null, flag, conexao);
	}

	/**
	 * Configura os Tempos de todos os Sensores de Portas do MIP.
	 * 
	 * @param portaAberta
	 * @param sensor
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarTempoSensoresPortasAbertas(List<Saida> portaAberta,
			Saida.SaidaEscolhida sensor, int flag, Conexao conexao) {
		Configuracao config = new Configuracao();
		config.setConfigTempoSensorPortaAberta(portaAberta);
		return configurarTempoSensorPortaAberta(config, sensor, flag, conexao);
	}

	/**
	 * Configura os Tempos de todos os Sensores de Portas do MIP.
	 * 
	 * @param portaAberta
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarTempoSensorPortaAberta(Map<Saida.SaidaEscolhida, Saida> portaAberta, int flag,
			Conexao conexao) {
		Configuracao config = new Configuracao();
		config.setConfigTempoSensorPortaAberta(portaAberta);
		return configurarTempoSensorPortaAberta(config, null, flag, conexao);
	}

	/**
	 * Configura os Tempos de todos os Sensores de Portas do MIP.
	 * 
	 * @param portaAberta
	 * @param sensor
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarTempoSensorPortaAberta(Map<Saida.SaidaEscolhida, Saida> portaAberta,
			Saida.SaidaEscolhida sensor, int flag, Conexao conexao) {
		Configuracao config = new Configuracao();
		config.setConfigTempoSensorPortaAberta(portaAberta);
		return configurarTempoSensorPortaAberta(config, sensor, flag, conexao);
	}

	/**
	 * Configura os Tempos de todos os Sensores de Portas do MIP.
	 * 
	 * @param config
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarTempoSensorPortaAberta(Configuracao config, int flag, Conexao conexao) {
		config.resetRetorno();
		return configurarTempoSensorPortaAberta(config, null, flag, conexao);
	}

	/**
	 * Configura os Tempos de todos os Sensores de Portas do MIP.
	 * 
	 * @param config
	 * @param sensor
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarTempoSensorPortaAberta(Configuracao config, Saida.SaidaEscolhida sensor,
			int flag, Conexao conexao) {
		// Every sensor overload ends here, so a reused Configuracao never carries an earlier
		// return state into the service.
		config.resetRetorno();
		return getConfiguracaoService().comandoConfiguracaoTempoSensorPortaAberta(config, sensor, flag, conexao);
	}

	/**
	 * Configura a mensagem de descanso do MIP.
	 * 
	 * @param msg
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarMensagemDescanso(String msg, int flag, Conexao conexao) {
		Configuracao config = new Configuracao();
		// The message is stored as given. Length and character limits are not checked in this
		// method.
		config.setConfigMensagemDescanso(msg);
		return getConfiguracaoService().comandoConfiguracaoMensagemDescanso(config, flag, conexao);
	}

	/**
	 * Configura a mensagem de descanso do MIP.
	 * 
	 * @param config
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarMensagemDescanso(Configuracao config, int flag, Conexao conexao) {
		config.resetRetorno();
		return getConfiguracaoService().comandoConfiguracaoMensagemDescanso(config, flag, conexao);
	}

	/**
	 * Configura o Intertravamento do MIP.
	 * 
	 * @param status
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarIntertravamento(boolean status, int flag, Conexao conexao) {
		Configuracao config = new Configuracao();
		// The boolean is stored directly on the new Configuracao, and no other field is set.
		config.setConfigIntertravamento(status);
		return getConfiguracaoService().comandoConfiguracaoIntertravamento(config, flag, conexao);
	}

	/**
	 * Configura o Intertravamento do MIP.
	 * 
	 * @param config
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarIntertravamento(Configuracao config, int flag, Conexao conexao) {
		config.resetRetorno();
		return getConfiguracaoService().comandoConfiguracaoIntertravamento(config, flag, conexao);
	}

	/**
	 * Configura Tempo de Exibição de eventos do MIP.
	 * 
	 * @param tempo
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarTempoExibicaoEvento(int tempo, int flag, Conexao conexao) {
		Configuracao config = new Configuracao();
		// tempo is stored unchecked, and no unit is applied here.
		config.setConfigTempoExibicaoEventos(tempo);
		return getConfiguracaoService().comandoConfiguracaoTempoExibicaoEvento(config, flag, conexao);
	}

	/**
	 * Configura Tempo de Exibição de eventos do MIP.
	 * 
	 * @param config
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarTempoExibicaoEvento(Configuracao config, int flag, Conexao conexao) {
		config.resetRetorno();
		return getConfiguracaoService().comandoConfiguracaoTempoExibicaoEvento(config, flag, conexao);
	}

	/**
	 * Configura a Sobreposição de Eventos do MIP.
	 * 
	 * @param status
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarSobreposicaoEvento(boolean status, int flag, Conexao conexao) {
		Configuracao config = new Configuracao();
		// Only the overlap status is set on this Configuracao.
		config.setConfigSobreposicaoEventos(status);
		return getConfiguracaoService().comandoConfiguracaoSobreposicaoEvento(config, flag, conexao);
	}

	/**
	 * Configura a Sobreposição de Eventos do MIP.
	 * 
	 * @param config
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarSobreposicaoEvento(Configuracao config, int flag, Conexao conexao) {
		config.resetRetorno();
		return getConfiguracaoService().comandoConfiguracaoSobreposicaoEvento(config, flag, conexao);
	}

	/**
	 * Configura a Rede IPV4 do MIP.
	 * 
	 * @param rede
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarRedeIPV4(Rede rede, int flag, Conexao conexao) {
		Configuracao config = new Configuracao();
		// The whole Rede is stored as the IPV4 configuration without validation.
		config.setConfigRedeIPV4(rede);
		return getConfiguracaoService().comandoConfiguracaoRedeIPV4(config, flag, conexao);
	}

	/**
	 * Configura a Rede IPV4 do MIP.
	 * 
	 * @param config
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarRedeIPV4(Configuracao config, int flag, Conexao conexao) {
		config.resetRetorno();
		return getConfiguracaoService().comandoConfiguracaoRedeIPV4(config, flag, conexao);
	}

	/**
	 * Configura o Discovery (status para busca na rede) do MIP.
	 * 
	 * @param status
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarServicoRedeSSDP(boolean status, int flag, Conexao conexao) {
		return configurarServicoRedeSSDP(status, null, flag, conexao);
	}

	/**
	 * Configura o Discovery (status para busca na rede) do MIP.
	 * 
	 * @param status
	 * @param tipoConexao
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarServicoRedeSSDP(boolean status, Rede.TipoConexao tipoConexao, int flag,
			Conexao conexao) {
		// Only the discovery status is set on this new Rede. Every other network field stays at
		// whatever Rede's constructor gives it.
		Rede rede = new Rede();
		// true and false are mapped to StatusSistema through getStatus, so this overload and the
		// StatusSistema one build the same Rede for the same status.
		rede.setDiscovery(StatusSistema.getStatus(status));
		Configuracao config = new Configuracao();
		config.setConfigRedeSSDP(rede);
		return configurarServicoRedeSSDP(config, tipoConexao, flag, conexao);
	}

	/**
	 * Configura o Discovery (status para busca na rede) do MIP.
	 * 
	 * @param status
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarServicoRedeSSDP(StatusSistema status, int flag, Conexao conexao) {
		return configurarServicoRedeSSDP(status, null, flag, conexao);
	}

	/**
	 * Configura o Discovery (status para busca na rede) do MIP.
	 * 
	 * @param status
	 * @param tipoConexao
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarServicoRedeSSDP(StatusSistema status, Rede.TipoConexao tipoConexao, int flag,
			Conexao conexao) {
		// Same construction as the boolean overload, except the StatusSistema is used as given. A
		// null status goes straight into setDiscovery.
		Rede rede = new Rede();
		rede.setDiscovery(status);
		Configuracao config = new Configuracao();
		config.setConfigRedeSSDP(rede);
		return configurarServicoRedeSSDP(config, tipoConexao, flag, conexao);
	}

	/**
	 * Configura o Discovery (status para busca na rede) do MIP.
	 * 
	 * @param rede
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarServicoRedeSSDP(Rede rede, int flag, Conexao conexao) {
		Configuracao config = new Configuracao();
		config.setConfigRedeSSDP(rede);
		// The connection type comes from the Rede itself, so the Rede must not be null. A null
		// rede fails on getTipoConexao after it has already been stored in the new Configuracao.
		return configurarServicoRedeSSDP(config, rede.getTipoConexao(), flag, conexao);
	}

	/**
	 * Configura o Discovery (status para busca na rede) do MIP.
	 * 
	 * @param config
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarServicoRedeSSDP(Configuracao config, int flag, Conexao conexao) {
		// Passes a null connection type, leaving its meaning to the service. The SCA equivalent
		// passes IPV4 instead.
		return configurarServicoRedeSSDP(config, null, flag, conexao);
	}

	/**
	 * Configura o Discovery (status para busca na rede) do MIP.
	 * 
	 * @param config
	 * @param tipoConexao
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarServicoRedeSSDP(Configuracao config, Rede.TipoConexao tipoConexao, int flag,
			Conexao conexao) {
		// Every SSDP overload reaches this method, including those built from a boolean or
		// StatusSistema, so clearing the return state here covers them all.
		config.resetRetorno();
		return getConfiguracaoService().comandoConfiguracaoServicoRedeSSDP(config, tipoConexao, flag, conexao);
	}

	/**
	 * Configura o serviço de comunicação SCA do MIP.
	 * 
	 * @param rede
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarServicoComunicacaoSCA(Rede rede, int flag, Conexao conexao) {
		Configuracao config = new Configuracao();
		config.setConfigRedeComunicacaoSCA(rede);
		// As in the SSDP Rede overload, the connection type is read from rede, so a null rede
		// throws here.
		return configurarServicoComunicacaoSCA(config, rede.getTipoConexao(), flag, conexao);
	}

	/**
	 * Configura o serviço de comunicação SCA do MIP, via IPV4.
	 * 
	 * @param config
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarServicoComunicacaoSCA(Configuracao config, int flag, Conexao conexao) {
		// When no connection type is given, this overload always uses IPV4. The SSDP overload that
		// also omits the type passes null instead, so the two services do not default the same
		// way.
		return configurarServicoComunicacaoSCA(config, Rede.TipoConexao.IPV4, flag, conexao);
	}

	/**
	 * Configura o serviço de comunicação SCA do MIP.
	 * 
	 * @param config
	 * @param tipoConexao
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarServicoComunicacaoSCA(Configuracao config, Rede.TipoConexao tipoConexao,
			int flag, Conexao conexao) {
		// Both the Rede overload and the IPV4-default overload pass through here, so the return
		// state is cleared once for all SCA calls.
		config.resetRetorno();
		return getConfiguracaoService().comandoConfiguracaoComunicacaoSCA(config, tipoConexao, flag, conexao);
	}

	/**
	 * Configura a Rede SNTP do MIP.
	 * 
	 * @param rede
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarServicoRedeSNTP(RedeSNTP rede, int flag, Conexao conexao) {
		Configuracao config = new Configuracao();
		// The RedeSNTP is stored as given, and the Configuracao overload then clears the return
		// state and sends it.
		config.setConfigRedeSNTP(rede);
		return configurarServicoRedeSNTP(config, flag, conexao);
	}

	/**
	 * Configura a Rede SNTP do MIP.
	 * 
	 * @param config
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarServicoRedeSNTP(Configuracao config, int flag, Conexao conexao) {
		config.resetRetorno();
		return getConfiguracaoService().comandoConfiguracaoServicoRedeSNTP(config, flag, conexao);
	}

	/**
	 * Configura a Rede DDNS do MIP.
	 * 
	 * @param rede
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarServicoRedeDDNS(RedeDDNS rede, int flag, Conexao conexao) {
		Configuracao config = new Configuracao();
		// The RedeDDNS is stored as given before the Configuracao overload sends it.
		config.setConfigRedeDDNS(rede);
		return configurarServicoRedeDDNS(config, flag, conexao);
	}

	/**
	 * Configura a Rede DDNS do MIP.
	 * 
	 * @param config
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarServicoRedeDDNS(Configuracao config, int flag, Conexao conexao) {
		config.resetRetorno();
		return getConfiguracaoService().comandoConfiguracaoServicoRedeDDNS(config, flag, conexao);
	}

	/**
	 * Configura a Rede MIP Cliente do MIP.
	 * 
	 * @param rede
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarServicoRedeMIPCliente(RedeMIPCliente rede, int flag, Conexao conexao) {
		Configuracao config = new Configuracao();
		// The RedeMIPCliente is stored as given before the Configuracao overload sends it.
		config.setConfigRedeMIPCliente(rede);
		return configurarServicoRedeMIPCliente(config, flag, conexao);
	}

	/**
	 * Configura a Rede MIP Cliente do MIP.
	 * 
	 * @param config
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarServicoRedeMIPCliente(Configuracao config, int flag, Conexao conexao) {
		config.resetRetorno();
		return getConfiguracaoService().comandoConfiguracaoServicoRedeMIPCliente(config, flag, conexao);
	}

	/**
	 * Configura a senha de Administrador do MIP.
	 * 
	 * @param config
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarSenhaAdministrador(Configuracao config, int flag, Conexao conexao) {
		return getConfiguracaoService().comandoConfiguracaoSenhaAdministrador(config, flag, conexao);
	}

	/**
	 * Configura a senha de Administrador do MIP.
	 * 
	 * @param senha
	 * @param flag
	 * @param conexao
	 * @return
	 * @see Configuracao
	 * @see Conexao
	 */
	public static Configuracao configurarSenhaAdministrador(int senha, int flag, Conexao conexao) {
		Configuracao config = new Configuracao();
		// The password is sent as the decimal text of the int, so leading zeros cannot be
		// expressed. For example, 123 becomes "123" and 0 becomes "0", and a negative value such
		// as -5 becomes "-5" with its sign.
		config.setSenhaAdministrador(String.valueOf(senha));
		return getConfiguracaoService().comandoConfiguracaoSenhaAdministrador(config, flag, conexao);
	}

	/**
	 * Adiciona um Feriado.
	 * 
	 * @param feriado
	 * @param conexao
	 * @return
	 * @see Feriado
	 * @see Conexao
	 */
	public static Feriado adicionarFeriado(Feriado feriado, Conexao conexao) {
		return getFeriadoService().comandoManutenirFeriado(feriado, 8, conexao);
	}

	/**
	 * Edita um Feriado.
	 * 
	 * @param feriado
	 * @param conexao
	 * @return
	 * @see Feriado
	 * @see Conexao
	 */
	public static Feriado editarFeriado(Feriado feriado, Conexao conexao) {
		return getFeriadoService().comandoManutenirFeriado(feriado, 8, conexao);
	}

	/**
	 * Busca todos os Feriado configurados.
	 * 
	 * @param feriado
	 * @param conexao
	 * @return
	 * @see Feriado
	 * @see Conexao
	 */
	public static Feriado buscarFeriado(Feriado feriado, Conexao conexao) {
		return getFeriadoService().comandoManutenirFeriado(feriado, 9, conexao);
	}

	/**
	 * Remove um Feriado.
	 * 
	 * @param feriado
	 * @param conexao
	 * @return
	 * @see Feriado
	 * @see Conexao
	 */
	public static Feriado excluirFeriado(Feriado feriado, Conexao conexao) {
		return getFeriadoService().comandoManutenirFeriado(feriado, 8, conexao);
	}

	/**
	 * The flag is passed through unchecked to the holiday service.
	 */
	public static Feriado configurarFeriado(Feriado feriado, int flag, Conexao conexao) {
		return getFeriadoService().comandoManutenirFeriado(feriado, flag, conexao);
	}

	/**
	 * Envia o status do envio de eventos.
	 * 
	 * @param isAtivo
	 * @param conexao
	 * @return
	 * @see Conexao
	 */
	public static Conexao configurarEnvioEvento(boolean isAtivo, Conexao conexao) {
		// The third argument is always false through this facade. Only isAtivo varies, and the
		// returned value is the Conexao, not a Configuracao.
		return getConfiguracaoService().configurarEnvioEvento(conexao, isAtivo, false);
	}

	public static Face adicionarFace(Face face, Conexao conexao) {
		return getFaceService().comandoManutenirFace(face, 6, conexao);
	}

	public static Face editarFace(Face face, Conexao conexao) {
		return getFaceService().comandoManutenirFace(face, 8, conexao);
	}

	public static Face buscarFace(Face face, Conexao conexao) {
		return getFaceService().comandoManutenirFace(face, 9, conexao);
	}

	/**
	 * Flag 40 selects the face by position, as for users, tags and RF remotes.
	 */
	public static Face buscarFaceAtivo(Face face, Conexao conexao) {
		return getFaceService().comandoManutenirFace(face, 40, conexao);
	}

	public static Face excluirFace(Face face, Conexao conexao) {
		return getFaceService().comandoManutenirFace(face, 7, conexao);
	}

	/**
	 * The flag is passed through unchecked. The Face wrappers above use 6, 7, 8, 9 and 40.
	 */
	public static Face manutenirFace(Face face, int flag, Conexao conexao) {
		return getFaceService().comandoManutenirFace(face, flag, conexao);
	}

	/**
	 * The flag is supplied by the caller. dispositivo names the remote unit to read from.
	 */
	public static Face lerFaceRemotamente(Dispositivo dispositivo, int flag, Conexao conexao) {
		return getFaceService().comandoLerFaceRemotamente(dispositivo, flag, conexao);
	}

	/**
	 * The service is created on first use and kept in a static field. Every later call through
	 * this class, for any Conexao, shares that one instance. The same pattern holds for every
	 * getter below.
	 */
	private static UsuarioService getUsuarioService() {
		if (usuarioService == null) {
			usuarioService = new UsuarioService();
		}
		return usuarioService;
	}

	private static ConexaoService getConexaoService() {
		if (conexaoService == null) {
			conexaoService = new ConexaoService();
		}
		return conexaoService;
	}

	private static DispositivoService getDispositivoService() {
		if (dispositivoService == null) {
			dispositivoService = new DispositivoService();
		}
		return dispositivoService;
	}

	private static ChaveiroTAGService getChaveiroTAGService() {
		if (chaveiroTAGService == null) {
			chaveiroTAGService = new ChaveiroTAGService();
		}
		return chaveiroTAGService;
	}

	private static ControleRFService getControleRFService() {
		if (controleRFService == null) {
			controleRFService = new ControleRFService();
		}
		return controleRFService;
	}

	private static TemplateService getTemplateService() {
		if (templateService == null) {
			templateService = new TemplateService();
		}
		return templateService;
	}

	private static CondominioService getCondominioService() {
		if (condominioService == null) {
			condominioService = new CondominioService();
		}
		return condominioService;
	}

	private static EventoService getEventoService() {
		if (eventoService == null) {
			eventoService = new EventoService();
		}
		return eventoService;
	}

	private static TempoArquivoService getTempoArquivoService() {
		if (tempoArquivoService == null) {
			tempoArquivoService = new TempoArquivoService();
		}
		return tempoArquivoService;
	}

	private static InfoSistemaService getInfoSistemaService() {
		if (infoSistemaService == null) {
			infoSistemaService = new InfoSistemaService();
		}
		return infoSistemaService;
	}

	private static ConfiguracaoService getConfiguracaoService() {
		if (configuracaoService == null) {
			configuracaoService = new ConfiguracaoService();
		}
		return configuracaoService;
	}

	private static FeriadoService getFeriadoService() {
		if (feriadoService == null) {
			feriadoService = new FeriadoService();
		}
		return feriadoService;
	}

	private static ComandoService getComandoService() {
		if (comandoService == null) {
			comandoService = new ComandoService();
		}
		return comandoService;
	}

	private static FaceService getFaceService() {
		if (faceService == null) {
			faceService = new FaceService();
		}
		return faceService;
	}

	/**
	 * Batch upload of users. Every item of listaUsuarios goes in one call, and a single Usuario is
	 * returned rather than one per item.
	 */
	public static Usuario enviarUsuarioEmLote(List<? extends Usuario> listaUsuarios, Conexao conexao) {
		// Flag 42 is the batch-send flag, shared by the user, key-tag and RF-remote batch methods.
		// The wildcard lets callers pass lists of Usuario subclasses without copying them.
		return getUsuarioService().comandoManutenirUsuarioEmLote(listaUsuarios, 42,
				conexao);
	}

	public static Usuario excluirUsuarioEmLote(Conexao conexao) {
		List<Usuario> listaUsuarios = new ArrayList<Usuario>();
		// The list is always empty here. Flag 43 alone selects the batch operation, and the list
		// only fills the parameter the batch method requires.
		return getUsuarioService().comandoManutenirUsuarioEmLote(listaUsuarios, 43,
				conexao);
	}

	public static BaseModel atualizarBase(Conexao conexao) {
		// Takes only the connection, like resetarMIPIP, and returns the generic BaseModel rather
		// than a specific model.
		return getDispositivoService().comandoAtualizarBase(conexao);
	}

	/**
	 * Batch upload of key tags with flag 42. The wildcard accepts lists of ChaveiroTAG subclasses.
	 */
	public static ChaveiroTAG enviarChaveiroEmLote(List<? extends ChaveiroTAG> lista, Conexao conexao) {
		return getChaveiroTAGService().comandoManutenirChaveiroEmLote(lista, 42, conexao);
	}

	public static ChaveiroTAG excluirChaveiroEmLote(Conexao conexao) {
		// The list is always empty, as in excluirUsuarioEmLote. Flag 43 selects the operation and
		// no ChaveiroTAG is sent.
		List<ChaveiroTAG> lista = new ArrayList<ChaveiroTAG>();
		return getChaveiroTAGService().comandoManutenirChaveiroEmLote(lista, 43, conexao);
	}

	/**
	 * Batch upload of RF remotes with flag 42. The wildcard accepts lists of ControleRF
	 * subclasses.
	 */
	public static ControleRF enviarControleEmLote(List<? extends ControleRF> lista, Conexao conexao) {
		return getControleRFService().comandoManutenirControleEmLote(lista, 42, conexao);
	}

	public static ControleRF excluirControleEmLote(Conexao conexao) {
		// The list is always empty, as in the other batch deletes. Flag 43 selects the operation
		// and no ControleRF is sent.
		List<ControleRF> lista = new ArrayList<ControleRF>();
		return getControleRFService().comandoManutenirControleEmLote(lista, 43, conexao);
	}

	/**
	 * Formata o IP do dispositivo.
	 * 
	 * @param conexao
	 * @return
	 */
	public static BaseModel resetarMIPIP(Conexao conexao) {
		// No Dispositivo or flag is sent; the service builds the whole request from the connection
		// alone.
		return getDispositivoService().comandoResetarMIPIP(conexao);
	}

}
