/*
 * Controller for the access events of the connected condominio: it loads, saves and classifies
 * EventoEntity records through EventoService, converts events received from the SDK into entities,
 * and hands file-update events to SincronizacaoController. When built with an events pane, it
 * starts a 20 ms JavaFX Timeline that polls the global new-event flag and refreshes the pane while
 * the events screen is shown. A background Task can create random test events every 15 seconds,
 * each saved through salvar like a real one. Services and sibling controllers are created lazily
 * by private getters and then reused from their fields.
 */
package br.com.pelretra.mipethernet.controller.cadastros;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.controller.configuracoes.SincronizacaoController;
import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.ControleRFEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.EventoEntity;
import br.com.pelretra.mipethernet.entity.model.FaceEntity;
import br.com.pelretra.mipethernet.entity.model.TemplateEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.model.VeiculoEntity;
import br.com.pelretra.mipethernet.entity.service.ConfiguracaoService;
import br.com.pelretra.mipethernet.entity.service.EventoService;
import br.com.pelretra.mipethernet.entity.service.FotoService;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.Evento;
import br.com.pelretra.mipethernet.sdk.model.Veiculo;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusEvento;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoArquivo;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoRecurso;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.Conteudo;
import br.com.pelretra.mipethernet.view.dados.EventoPaneDados;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.util.Duration;

public class EventoController extends BaseController<EventoEntity> {
	
	private EventoService eventoService;
	private FotoService fotoService;
	
	private ConfiguracaoService configuracaoService;

	/**
	 * Background generator of test events. It is never reset to null, so each controller instance
	 * starts at most one generator, even after that run ends.
	 */
	private Task<Void> taskEvento;
	/**
	 * Number of test events generated so far. The loop in criarEventosTeste stops at
	 * contadorEventoTotal (30). With tempoEspera of 15000 ms between events, a full run lasts
	 * about 30 × 15 s = 7.5 minutes.
	 */
	private int contadorEvento = 0;
	private final int contadorEventoTotal = 30;
	private final int tempoEspera = 15000;

	/**
	 * Holds every TipoRecurso value, so a random pick can also be a type that is neither RF, TAG,
	 * TEMPLATE nor INDEFINIDO; gerarEvento then saves it without user or resource.
	 */
	private final List<TipoRecurso> tipoEventoTeste =  Arrays.asList(TipoRecurso.values());
	/**
	 * Weighted list for uniform random picks: LIBERADO fills 16 of the 23 entries, so about 70% of
	 * test access events are released, and each other status has a 1/23 chance.
	 */
	private final List<StatusEvento> statusEventoTeste = Arrays.asList(StatusEvento.LIBERADO, StatusEvento.LIBERADO, StatusEvento.BLOQUEADO_DISPOSITIVO, StatusEvento.LIBERADO,
			StatusEvento.LIBERADO, StatusEvento.BLOQUEADO_USUARIO, StatusEvento.LIBERADO, StatusEvento.LIBERADO,
			StatusEvento.BLOQUEADO_DADO, StatusEvento.LIBERADO, StatusEvento.LIBERADO, StatusEvento.ARMAZENADO,
			StatusEvento.LIBERADO, StatusEvento.LIBERADO, StatusEvento.IGNORADO, StatusEvento.LIBERADO, StatusEvento.LIBERADO, StatusEvento.PERDIDO_ROUBADO,
			StatusEvento.LIBERADO, StatusEvento.LIBERADO, StatusEvento.LIBERADO_DISPOSITIVO, StatusEvento.LIBERADO, StatusEvento.LIBERADO);
	
	/**
	 * Runs during construction of every instance, including the no-argument one, so creating the
	 * controller already queries EventoService; getEventoService creates that service on demand
	 * here.
	 */
	private final List<StatusEvento> statusEventoDispositivoTeste = buscarListaStatusSaidaDispositivo();
	
	
	private List<DispositivoEntity> dispositivosTeste;
	
	private List<UsuarioEntity> usuariosTeste;
	
	/**
	 * Output numbers drawn at random for the idAcionamento of test access events.
	 */
	private final List<Integer> idAcionamentoTeste = Arrays.asList(1, 2, 3);
	
	private List<ChaveiroTAGEntity> chaveirosTeste;
	private List<ControleRFEntity> controlesTeste;
	private List<TemplateEntity> templatesTeste;
	
	private final Random numeroAleatorio = new Random();
	
	//Controllers
	private DispositivoController dispositivoController;
	private ControleRFController controleController;
	private ChaveiroTAGController chaveiroController;
	private TemplateController templateController;
	private UsuarioController usuarioController;

	/**
	 * Polling timeline. It is null whenever monitoring is stopped, which is what lets
	 * monitoraEventos build a new one.
	 */
	private Timeline monitoramentoEventos;
	
	//Pane Evento
	private EventoPaneDados view;
	
	private SincronizacaoController sincronizacaoController;
	
	public EventoController() {
		
	}
	
	/**
	 * Monitoring starts at once. The timeline stops itself later if the events pane is not shown
	 * or the connection drops.
	 */
	public EventoController(EventoPaneDados view) {
		this.view = view;
		if(ObjetosGlobais.isVersaoTeste() && ObjetosGlobais.isConectado() && !ObjetosGlobais.isSimulandoEvento()) {
		}
		monitoraEventos();
	}
	
	/**
	 * Always true, so nothing is checked before salvar is used.
	 */
	@Override
	public boolean validar() {
		return true;
	}

	public List<StatusEvento> buscarListaStatusSaidaDispositivo() {
		return getEventoService().buscarListaStatusSaidaDispositivo();
	}
	
	/**
	 * A missing condominio, or one whose id is null or 0, is replaced by the connected one before
	 * the full lookup. If no condominio is connected, the event comes back unchanged and
	 * unqueried. Example: an event with condominio id 0 gets the connected condominio and is then
	 * loaded by id.
	 */
	public EventoEntity buscarDadosCompletoEvento(EventoEntity evento) {
		if(evento.getCondominio() == null || //Condominio nulo
				(evento.getCondominio() != null && (evento.getCondominio() != null && (evento.getCondominio().getId() == null || evento.getCondominio().getId() == 0)))) {
			CondominioEntity condominio = buscarCondominioConectado();
			if(condominio != null) {
				evento.setCondominio(condominio);
				return getEventoService().buscarPorIdCompleto(evento);	
			}		
		}else {
			return getEventoService().buscarPorIdCompleto(evento);
		}
		return evento;
	}
	
	/**
	 * Same condominio fallback as buscarDadosCompletoEvento, but the photos of the main event are
	 * loaded. The input is returned untouched when no condominio is connected.
	 */
	public EventoEntity buscarFotosEventoPrincipal(EventoEntity evento) {
		if(evento.getCondominio() == null || //Condominio nulo
				(evento.getCondominio() != null && (evento.getCondominio() != null && (evento.getCondominio().getId() == null || evento.getCondominio().getId() == 0)))) {
			CondominioEntity condominio = buscarCondominioConectado();
			if(condominio != null) {
				evento.setCondominio(condominio);
				return getEventoService().buscarFotosEventoPrincipal(evento);	
			}		
		}else {
			return getEventoService().buscarFotosEventoPrincipal(evento);
		}
		return evento;
	}
	
	/**
	 * The labels follow the declaration order of Categoria, and each one is looked up under the
	 * key "PELRETRA_" plus the enum name, so every included category needs such an entry in
	 * StringsSistema.
	 */
	public List<String> buscarListaCategoriaEvento() {
		List<String> retorno = new ArrayList<String>();
		//Adiciona todas as categorias exceto Administrador e Nao usado
		for (Categoria cat : Categoria.values()) {
			if(cat != Categoria.ADMIN && cat != Categoria.NAO_USADO) {
				retorno.add(StringsSistema.getString("PELRETRA_"+cat.toString()));
			}	
		}
		return retorno;
	}
	
	public List<EventoEntity> buscarEventos() {
		// The default search uses empty text, the globally configured quantity, and does not limit
		// results to user events.
		return buscarEventos("", ObjetosGlobais.getQtdEventos(), false);
	}
	
	/**
	 * Returns an empty, non-null list when no condominio is connected, so callers can iterate
	 * without a null check.
	 */
	public List<EventoEntity> buscarEventos(String texto, int quantidade, boolean apenasUsuarios) {
		CondominioEntity condominio = buscarCondominioConectado();
		if(condominio != null) {
			return getEventoService().buscarEventos(condominio, texto, quantidade, apenasUsuarios);
		}
		return new ArrayList<EventoEntity>();
	}
	
	public void atualizaEventos() {
		// The refresh is posted to the JavaFX application thread, so this method can be called
		// from worker threads such as the test generator.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				view.atualizaEventos();
			}
		});
	}
	
	public boolean apagar(EventoEntity dado) {
		return getEventoService().apagar(dado);
	}
	
	/**
	 * Return codes: 10 success, 134 the last id could not be read, 135 EventoService rejected the
	 * write, 136 no condominio is connected. A new event (null id) gets last id + 1, for example
	 * last 57 gives 58, plus status ATIVO. Existing events keep their id and status. Both kinds
	 * get the current date only when they have none.
	 */
	public int salvar(EventoEntity evento) {
		
		CondominioEntity condominio = buscarCondominioConectado();
		
		System.out.println(evento);
		if(condominio != null) {
			//Preenche campos de condomino
			evento.setCondominio(condominio);
			
			if(evento.getId() == null){
				//Novo evento
				Long id = getEventoService().buscarUltimoId(condominio);
				System.out.println("id:"+id);
				// Without a last id no new id can be derived, so the method returns before
				// anything is written.
				if(id == null){
					//Erro ao buscar ultimo id para inserir evento
					return 134;
				}
				evento.setId(id+1L);
				
				if(evento.getDataRegistro() == null) {
					//Atualiza data do evento
					evento.setDataRegistro(getData());	
				}
				//Status ativo
				evento.setStatus(StatusSistema.ATIVO);
			}else {
				//Evento atualizado
				if(evento.getDataRegistro() == null) {
					//Atualiza data do evento
					evento.setDataRegistro(getData());	
				}
			}

		}else {
			return 136; //Erro interno ao salvar
		}
		
		// atualizarEvento handles both new and existing events. Its boolean result becomes code 10
		// or 135 in either branch of the test-version flag.
		if(!ObjetosGlobais.isVersaoTeste()) {
			if(getEventoService().atualizarEvento(evento)) {
				return 10; //Sucesso
			}else {
				return 135; //Erro ao atualizar Evento
			}
		}else {
			if(getEventoService().atualizarEvento(evento)) {
				return 10; //Sucesso
			}else {
				return 135; //Erro ao atualizar Evento
			}
		}
	}

	/**
	 * Lazy getter. The service is built on first use and reused afterwards; the other private
	 * getters below follow the same pattern.
	 */
	private EventoService getEventoService() {
		if(eventoService == null) {
			eventoService = new EventoService();
		}
		return eventoService;
	}
	
	private ConfiguracaoService getConfiguracaoService() {
		if(configuracaoService == null) {
			configuracaoService = new ConfiguracaoService();
		}
		return configuracaoService;
	}
	
	/**
	 * The global simulation flag is set before anything else so that other controllers skip a
	 * second generator. The device and user lists are read once here and reused for every event,
	 * while each user's RF, TAG and template lists are read again per event inside gerarEvento.
	 */
	private void criarEventosTeste() { 
 		if(taskEvento == null && !ObjetosGlobais.isSimulandoEvento()) {
 			ObjetosGlobais.setSimulandoEvento(true);
			dispositivosTeste = getDispositivoController().buscarDispositivos();
			usuariosTeste = getUsuarioController().buscarUsuariosId();
			
			taskEvento = new Task<Void>() {
				@Override
				protected Void call() throws InterruptedException {
					// The conditions are checked only before each event. After the screen leaves
					// EVENTOS or the connection drops, the thread can still sleep up to 15 s
					// before it exits.
					while(contadorEvento < contadorEventoTotal && ObjetosGlobais.isConectado() && ObjetosGlobais.getViewPrincipal().getPaneAtual() == Conteudo.EVENTOS) {
						gerarEvento();
						Thread.sleep(tempoEspera);	
					}					
					return null;
				}
			};
			
			// Each way the task can end (success, cancellation, failure) clears the global
			// simulation flag, so a later generator can start.
			taskEvento.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
				@Override
				public void handle(WorkerStateEvent event) {
					ObjetosGlobais.setSimulandoEvento(false);
				}
			});
			
			taskEvento.setOnCancelled(new EventHandler<WorkerStateEvent>() {
				@Override
				public void handle(WorkerStateEvent event) {
					ObjetosGlobais.setSimulandoEvento(false);
					event.getSource().getException().printStackTrace();
				}
			});
			
			taskEvento.setOnFailed(new EventHandler<WorkerStateEvent>() {
				@Override
				public void handle(WorkerStateEvent event) {
					ObjetosGlobais.setSimulandoEvento(false);
					event.getSource().getException().printStackTrace();
				}
			});
			
			// The task runs on its own thread, so gerarEvento and salvar execute off the JavaFX
			// thread.
			new Thread(taskEvento).start();	
 		}

	}
	
	/**
	 * Draws a random resource type. INDEFINIDO gets a device-only status and no user, resource or
	 * output. Any other type gets a weighted access status and a random output. RF, TAG and
	 * TEMPLATE also get a random user and one of that user's resources of the matching kind; if
	 * the user has none, the user stays and the resource is null. A random device is then attached
	 * and the event is saved. Example: TAG with a user owning 2 tags means nextInt(2) picks index
	 * 0 or 1, and idRecurso becomes that tag's id.
	 */
	private void gerarEvento() {
		EventoEntity eventoTeste = new EventoEntity();

		//tipo recurso (RF, TAG, Template, Indefinido(eventos do proprio disposito)
		int numeroSorteado = numeroAleatorio.nextInt(tipoEventoTeste.size());
		eventoTeste.setTipoRecurso(tipoEventoTeste.get(numeroSorteado));
		
		if(eventoTeste.getTipoRecurso() != null) {
			if(eventoTeste.getTipoRecurso() == TipoRecurso.INDEFINIDO) {
				//Eventos do proprio dispositivo
				numeroSorteado = numeroAleatorio.nextInt(statusEventoDispositivoTeste.size());
				eventoTeste.setStatusEvento(statusEventoDispositivoTeste.get(numeroSorteado));
				
				eventoTeste.setIdRecurso(null);
				eventoTeste.setRf(null);
				eventoTeste.setTag(null);
				eventoTeste.setTemplate(null);
				eventoTeste.setUsuario(null);
				eventoTeste.setIdAcionamento(null);
			}else {
				//Eventos de acesso
				numeroSorteado = numeroAleatorio.nextInt(statusEventoTeste.size());
				eventoTeste.setStatusEvento(statusEventoTeste.get(numeroSorteado));
				
				numeroSorteado = numeroAleatorio.nextInt(idAcionamentoTeste.size());
				eventoTeste.setIdAcionamento(idAcionamentoTeste.get(numeroSorteado));
				
				//Busca ID Recurso
				if(eventoTeste.getTipoRecurso() == TipoRecurso.RF || eventoTeste.getTipoRecurso() == TipoRecurso.TAG 
						|| eventoTeste.getTipoRecurso() == TipoRecurso.TEMPLATE) {
					//Seleciona usuario aleatorio
					if(usuariosTeste.size() > 0) {
						numeroSorteado = numeroAleatorio.nextInt(usuariosTeste.size());
						eventoTeste.setUsuario(usuariosTeste.get(numeroSorteado));
					}else {
						eventoTeste.setUsuario(null);	
					}
					
					//Busca recurso para usuario (RF, TAG, Template)
					if(eventoTeste.getUsuario() != null) {
						switch (eventoTeste.getTipoRecurso()) {
						case RF:
							controlesTeste = getControleController().buscarControlesIdPorUsuario(eventoTeste.getUsuario());
							System.out.println(controlesTeste.size());
							if(controlesTeste.size() > 0) {
								numeroSorteado = numeroAleatorio.nextInt(controlesTeste.size());
								eventoTeste.setRf(controlesTeste.get(numeroSorteado));
								eventoTeste.setIdRecurso(eventoTeste.getRf().getId());
							}else {
								eventoTeste.setRf(null);
								eventoTeste.setIdRecurso(null);
							}
							break;
						case TAG:
							chaveirosTeste = getChaveiroController().buscarChaveirosIdPorUsuario(eventoTeste.getUsuario());
							System.out.println(chaveirosTeste.size());
							if(chaveirosTeste.size() > 0) {
								numeroSorteado = numeroAleatorio.nextInt(chaveirosTeste.size());
								eventoTeste.setTag(chaveirosTeste.get(numeroSorteado));
								eventoTeste.setIdRecurso(eventoTeste.getTag().getId());
							}else {
								eventoTeste.setTag(null);
								eventoTeste.setIdRecurso(null);
							}
							break;
						case TEMPLATE:
							templatesTeste = getTemplateController().buscarTemplatesIdPorUsuario(eventoTeste.getUsuario());
							System.out.println(templatesTeste.size());
							if(templatesTeste.size() > 0) {
								numeroSorteado = numeroAleatorio.nextInt(templatesTeste.size());
								eventoTeste.setTemplate(templatesTeste.get(numeroSorteado));
								eventoTeste.setIdRecurso(eventoTeste.getTemplate().getId());
							}else {
								eventoTeste.setTemplate(null);
								eventoTeste.setIdRecurso(null);
							}
							break;
						default:
							break;
						}	
					}else {
						//Usuario Nulo
						eventoTeste.setIdRecurso(null);
						eventoTeste.setRf(null);
						eventoTeste.setTag(null);
						eventoTeste.setTemplate(null);
						eventoTeste.setUsuario(null);
					}	
				}else {
					eventoTeste.setIdRecurso(null);
					eventoTeste.setRf(null);
					eventoTeste.setTag(null);
					eventoTeste.setTemplate(null);
					eventoTeste.setUsuario(null);
				}	
			}	
			
			//Busca Dispositivo
			numeroSorteado = numeroAleatorio.nextInt(dispositivosTeste.size());
			
			eventoTeste.setDispositivo(dispositivosTeste.get(numeroSorteado));
			salvar(eventoTeste);
			
			// Counted whether or not salvar succeeded, so a run ends after 30 attempts.
			contadorEvento++;	
		}
	}
	
	/**
	 * Builds and saves a remote-activation event for the given device, using the value of the
	 * device's chosen output as idAcionamento. The salvar return code is not checked. The event is
	 * returned as built, with an id only if salvar got far enough to assign one.
	 */
	public EventoEntity gerarEventoAcionamentoTeste(DispositivoEntity dispositivo) {
		
		EventoEntity evento = new EventoEntity();
		evento.setDataRegistro(getData());
		evento.setStatus(StatusSistema.ATIVO);
		evento.setTipoRecurso(TipoRecurso.INDEFINIDO);
		evento.setStatusEvento(StatusEvento.ACIONAMENTO_REMOTO);
		evento.setDispositivo(dispositivo);
		evento.setIdAcionamento(dispositivo.getSaidaEscolhida().getValor());
		salvar(evento);
		return evento;
	}
	
	/**
	 * The handler runs every 20 ms on the JavaFX thread, about 50 checks per second. It refreshes
	 * only when the events pane is current and a new event is flagged, and it stops the timeline
	 * when the pane changes or the connection drops.
	 */
	private void monitoraEventos() {
		System.out.println("Monitora Eventos.");
		if(monitoramentoEventos == null) {
			monitoramentoEventos = new Timeline(new KeyFrame(
					Duration.millis(20),
					new EventHandler<ActionEvent>() {
						
						@Override
						public void handle(ActionEvent event) {
							if(ObjetosGlobais.getViewPrincipal().getPaneAtual() == Conteudo.EVENTOS && ObjetosGlobais.isNovoEvento()) {
								System.out.println("Tem novo evento.");
								//Caso o pane tenha sido trocado
								if(ObjetosGlobais.getPaneEventos() != null && ObjetosGlobais.getPaneEventos() != view) {
									//pega o pane atual
									view = ObjetosGlobais.getPaneEventos();
									System.out.println("Parou monitoramento de Eventos.");
									//Deleta monitoramento do pane antigo
									monitoramentoEventos.stop();
									monitoramentoEventos = null;
									//Cria Timeline do novo pane
									monitoraEventos();
								}
								// The flag is cleared before the refresh, so an event flagged
								// during the refresh is picked up on the next tick instead of
								// being lost.
								ObjetosGlobais.setNovoEvento(false);
								//Atualiza eventos
								view.atualizaEventos();
							}else if(ObjetosGlobais.getViewPrincipal().getPaneAtual() != Conteudo.EVENTOS 
									|| !ObjetosGlobais.isConectado()){
								System.out.println("Parou monitoramento de Eventos.");
								//para de monitorar evento
								monitoramentoEventos.stop();
								monitoramentoEventos = null;
							}
						}
					},
					new KeyValue[0])); 
			
			monitoramentoEventos.setCycleCount(Timeline.INDEFINITE);
			monitoramentoEventos.play();
		}
	}
	
	private DispositivoController getDispositivoController() {
		if(dispositivoController == null) {
			dispositivoController = new DispositivoController();
		}
		return dispositivoController;
	}
	
	private ControleRFController getControleController() {
		if(controleController == null) {
			controleController = new ControleRFController();
		}
		return controleController;
	}
	
	private ChaveiroTAGController getChaveiroController() {
		if(chaveiroController == null) {
			chaveiroController = new ChaveiroTAGController();
		}
		return chaveiroController;
	}
	
	private TemplateController getTemplateController() {
		if(templateController == null) {
			templateController = new TemplateController();
		}
		return templateController;
	}
	
	private UsuarioController getUsuarioController() {
		if(usuarioController == null) {
			usuarioController = new UsuarioController();
		}
		return usuarioController;
	}

	/**
	 * Deletes the tag of a visitor or service provider right after it is used on a device whose
	 * full record (loaded again through DispositivoController) has the COLETOR function. Only TAG
	 * events with a user id qualify, and nothing happens without a connected condominio. apagar is
	 * called with false as its second argument. The loaded device is used without a null check, so
	 * the lookup must find it.
	 */
	public void verificaColetor(EventoEntity evento) {
		CondominioEntity condominio = buscarCondominioConectado();
		if(condominio != null) {
			DispositivoEntity dispositivoCompleto = getDispositivoController().buscarDadosDispositivo(evento.getDispositivo());
			System.out.println("Dispositivo Funcao:"+dispositivoCompleto.getFuncaoDispositivo());
			//Verifica se dispositivo eh coletor
			if(dispositivoCompleto.getFuncaoDispositivo() == Dispositivo.FuncaoDispositivo.COLETOR) {
				System.out.println("Dispositivo Coletor.");
				//Verifica se usuario eh visitante
				if((evento.getUsuario() != null && evento.getUsuario().getId() != null) && 
						(evento.getTipoRecurso() == TipoRecurso.TAG)) {
					System.out.println("Dispositivo Coletor. Evento feito por tag. Verificando usu\u00e1rio");
					if(evento.getUsuario().getTipoUsuario() == Categoria.VISITANTE
							|| evento.getUsuario().getTipoUsuario() == Categoria.PRESTADOR_SERVICO) {
						System.out.println("Dispositivo Coletor. Usuario \u00e9 visitante. Removendo Tag.");
						getChaveiroController().apagar(evento.getTag(), false);
					}	
				}
			}
		}
	}
	
	/**
	 * Maps a file-update event to the matching SincronizacaoController fetch; a return code of 10
	 * counts as success. On success, the file's sync time is set to the event's dataRegistro. A
	 * null resource type does nothing at all.
	 */
	public void sincronizarInformacao(ConexaoEntity conexao, EventoEntity eventoRecebido) {
		boolean isSucesso = false;
		TipoArquivo tipoArquivo = null;

		if(eventoRecebido.getTipoRecurso() != null) {
			switch (eventoRecebido.getTipoRecurso()) {
			case ARQUIVO_CONDOMINIO:
				isSucesso = getSincronizacaoController().buscarDadosCondominio(conexao, false) == 10;
				tipoArquivo = TipoArquivo.TEMPO_CONDOMINIO;
				break;
			case ARQUIVO_CONFIG:
				isSucesso = getSincronizacaoController().buscarDadosConfiguracao(conexao, null, true) == 10;
				tipoArquivo = TipoArquivo.TEMPO_CONFIG;
				break;
			case ARQUIVO_DISPOSITIVO:
				isSucesso = getSincronizacaoController().buscarDadosDispositivo(conexao, eventoRecebido.getIdRecurso()) == 10;
				tipoArquivo = TipoArquivo.TEMPO_DISPOSITIVO;
				//Atualiza id dispositivo
				if(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdDispositivo() < eventoRecebido.getIdRecurso()) {
					ObjetosGlobais.getConexao(conexao).getInfoSistema().setIdDispositivo(eventoRecebido.getIdRecurso());
				}
				break;
			case ARQUIVO_RF:
				isSucesso = getSincronizacaoController().buscarDadosControleRF(conexao, eventoRecebido.getIdRecurso(), true) == 10;
				tipoArquivo = TipoArquivo.TEMPO_CONTROLE_RF;
				//Atualiza id controle
				if(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControle() < eventoRecebido.getIdRecurso()) {
					ObjetosGlobais.getConexao(conexao).getInfoSistema().setIdControle(eventoRecebido.getIdRecurso());
				}
				break;
			case ARQUIVO_TAG:
				isSucesso = getSincronizacaoController().buscarDadosChaveiroTAG(conexao, eventoRecebido.getIdRecurso(), true) == 10;
				tipoArquivo = TipoArquivo.TEMPO_CHAVEIRO_TAG;
				//Atualiza id chaveiro
				if(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiro() < eventoRecebido.getIdRecurso()) {
					ObjetosGlobais.getConexao(conexao).getInfoSistema().setIdChaveiro(eventoRecebido.getIdRecurso());
				}
				break;
			case ARQUIVO_RELACAO:
				// These three fetches set neither isSucesso nor tipoArquivo, so no sync time is
				// recorded for relations, vehicles or statussm.
				getSincronizacaoController().buscarDadosRelacao(conexao, eventoRecebido.getIdRecurso());
				break;
			case ARQUIVO_VEICULO:
				getSincronizacaoController().buscarDadosVeiculo(conexao, eventoRecebido.getIdRecurso());
				break;
			case ARQUIVO_STATUSM:
				getSincronizacaoController().buscarDadosStatussm(conexao, eventoRecebido.getIdRecurso());
				break;
			case ARQUIVO_USUARIO:
				isSucesso = getSincronizacaoController().buscarDadosUsuario(conexao, eventoRecebido.getIdRecurso(), true) == 10;
				tipoArquivo = TipoArquivo.TEMPO_USUARIO;
				//Atualiza id usuario
				if(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuario() < eventoRecebido.getIdRecurso()) {
					ObjetosGlobais.getConexao(conexao).getInfoSistema().setIdUsuario(eventoRecebido.getIdRecurso());
				}
				break;
			case ARQUIVO_TEMPLATE:
				isSucesso = getSincronizacaoController().buscarDadosTemplate(conexao, eventoRecebido.getIdRecurso(), true) == 10;
				tipoArquivo = TipoArquivo.TEMPO_TEMPLATE;
				//Atualiza id template
				if(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdTemplate() < eventoRecebido.getIdRecurso()) {
					ObjetosGlobais.getConexao(conexao).getInfoSistema().setIdTemplate(eventoRecebido.getIdRecurso());
				}
				break;
			case ARQUIVO_FACIAL:
				isSucesso = getSincronizacaoController().buscarDadosFace(conexao, eventoRecebido.getIdRecurso(), true) == 10;
				tipoArquivo = TipoArquivo.TEMPO_FACE;
				//Atualiza id face
				if(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdFace() < eventoRecebido.getIdRecurso()) {
					
					ObjetosGlobais.getConexao(conexao).getInfoSistema().setIdFace(eventoRecebido.getIdRecurso());
				}
				break;
			case ARQUIVO_CFGNETWORK:
				isSucesso = getSincronizacaoController().buscarDadosConfiguracaoRede(conexao, null, true) == 10;
				tipoArquivo = TipoArquivo.TEMPO_REDE;
				break;
			case ARQUIVO_FERIADO:
				isSucesso = getSincronizacaoController().buscarDadosFeriado(conexao, eventoRecebido.getIdRecurso()) == 10;
				tipoArquivo = TipoArquivo.TEMPO_FERIADO;
				break;
			case ARQUIVO_USUARIO_VISITANTE:
				isSucesso = getSincronizacaoController().buscarDadosUsuarioVisitante(conexao, eventoRecebido.getIdRecurso(), true) == 10;
				tipoArquivo = TipoArquivo.TEMPO_USUARIO_VISITANTE;
				//Atualiza id usuario visitante
				if(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdUsuarioVisitante() < eventoRecebido.getIdRecurso()) {
					ObjetosGlobais.getConexao(conexao).getInfoSistema().setIdUsuarioVisitante(eventoRecebido.getIdRecurso());
				}
				break;
			case ARQUIVO_RF_VISITANTE:
				isSucesso = getSincronizacaoController().buscarDadosControleRFVisitante(conexao, eventoRecebido.getIdRecurso(), true) == 10;
				tipoArquivo = TipoArquivo.TEMPO_CONTROLE_RF_VISITANTE;
				//Atualiza id rf visitante
				if(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdControleVisitante() < eventoRecebido.getIdRecurso()) {
					ObjetosGlobais.getConexao(conexao).getInfoSistema().setIdControleVisitante(eventoRecebido.getIdRecurso());
				}
				break;	
			case ARQUIVO_TAG_VISITANTE:
				isSucesso = getSincronizacaoController().buscarDadosChaveiroTAGVisitante(conexao, eventoRecebido.getIdRecurso(), true) == 10;
				tipoArquivo = TipoArquivo.TEMPO_CHAVEIRO_TAG_VISITANTE;
				//Atualiza id tag visitante
				if(ObjetosGlobais.getConexao(conexao).getInfoSistema().getIdChaveiroVisitante() < eventoRecebido.getIdRecurso()) {
					ObjetosGlobais.getConexao(conexao).getInfoSistema().setIdChaveiroVisitante(eventoRecebido.getIdRecurso());
				}
				break;		
			default:
				break;
			}	
			
			// Both must hold: default or time-less cases leave tipoArquivo null, and failed
			// fetches leave isSucesso false.
			if(isSucesso && tipoArquivo != null) {
				//Atualiza tempo da sincronizacao
				getSincronizacaoController().atualizaTempoArquivo(tipoArquivo, eventoRecebido.getDataRegistro());
			}
		}
	}
	
	private SincronizacaoController getSincronizacaoController() {
		if(sincronizacaoController == null) {
			sincronizacaoController = new SincronizacaoController();
		}
		return sincronizacaoController;
	}
	
	//Verifica se dado deve ser demonstrado na tabela de eventos
	public boolean isEventoExibicaoNaTela(EventoEntity dado) {
		//Eventos nao nulos
		if((dado.getTipoRecurso() != null) && 
				(
						//Eventos que nao sao de atualizacao de arquivo
						(!contem(buscarListaEventosAtualizacaoArquivo(), dado.getTipoRecurso())&& !dado.getTipoRecurso().equals(TipoRecurso.INDEFINIDO))
						||
						//Eventos sem recurso que sao acesso
						(dado.getTipoRecurso().equals(TipoRecurso.INDEFINIDO) && contem(StatusEvento.getListaAcessos(), dado.getStatusEvento()))
				)){
			// Shown when the type is neither a file-update type nor INDEFINIDO, or when it is
			// INDEFINIDO with a status from StatusEvento's access list. A null type is never
			// shown.
			return true;
		}
		return false;
		
	}
	
	//Verifica se dado eh evento de acesso de usuario
	public boolean isEventoAcessoUsuario(EventoEntity dado) {
		//Eventos nao nulos
		if((dado.getTipoRecurso() != null) && 
				(
						//Eventos que sao de acesso
						(contem(TipoRecurso.getListaRecursoEventoAcesso(), dado.getTipoRecurso()))
						||
						//Eventos que sao acesso
						(dado.getTipoRecurso().equals(TipoRecurso.INDEFINIDO) && contem(StatusEvento.getListaAcessos(), dado.getStatusEvento()))
				)){
			// True for any type in the access-resource list, or for INDEFINIDO with an access
			// status; a null type gives false.
			return true;
		}
		return false;
	}
	
	//Verifica se dado eh evento do proprio dispositivo
	public boolean isEventoDispositivo(EventoEntity dado) {
		//Eventos nao nulos
		if((dado.getTipoRecurso() != null) && 
				(
						//Eventos que NAO sao de acesso
						(!contem(TipoRecurso.getListaRecursoEventoAcesso(), dado.getTipoRecurso()) && !contem(TipoRecurso.getListaRecursoAtualizacaoArquivo(), dado.getTipoRecurso()))
						||
						//Eventos que nao sao acesso
						(dado.getTipoRecurso().equals(TipoRecurso.INDEFINIDO) && !contem(StatusEvento.getListaAcessos(), dado.getStatusEvento()))
				)){
			// True when the type is in neither the access-resource nor the file-update list, or
			// when it is INDEFINIDO with a status outside the access list; a null type gives
			// false.
			return true;
		}
		return false;
	}
	
	//Verifica se dado eh evento de atualizacao de arquivo
	public boolean isEventoAtualizacaoArquivo(EventoEntity dado) {
		// The status is compared first, and equals is called on it, so the event must carry a
		// non-null statusEvento. Both the ATUALIZACAO_ARQUIVO status and a file-update resource
		// type are required.
		if(dado.getStatusEvento().equals(StatusEvento.ATUALIZACAO_ARQUIVO) &&
				contem(buscarListaEventosAtualizacaoArquivo(), dado.getTipoRecurso())) {
			return true;
		}
		return false;
	}
	
	public List<TipoRecurso> buscarListaEventosAtualizacaoArquivo(){
		return TipoRecurso.getListaRecursoAtualizacaoArquivo();
	}
	
	public List<TipoRecurso> buscarListaEventosAcesso(){
		return TipoRecurso.getListaRecursoEventoAcesso();
	}

	public EventoEntity montaEvento(ConexaoEntity conexao, Evento eventoRecebido) {
		// Non-report conversion, so RF events carrying a code also update the stored controller.
		return montaEvento(conexao, eventoRecebido, false);
	}
	
	/**
	 * Copies the scalar fields and attaches the connection's condominio to the event and to every
	 * child entity. Device and resource children carry only id, vehicle and condominio, plus codes
	 * where noted. At most one of rf, tag, template or face is set, chosen by tipoRecurso and
	 * present only if the received event has that payload. isRelatorio only suppresses the RF
	 * controller update.
	 */
	public EventoEntity montaEvento(ConexaoEntity conexao, Evento eventoRecebido, boolean isRelatorio) {
		EventoEntity retorno = new EventoEntity();
		retorno.setDataRegistro(eventoRecebido.getDataRegistro());
		retorno.setId(eventoRecebido.getId());
		retorno.setIdAcionamento(eventoRecebido.getIdAcionamento());
		retorno.setIdRecurso(eventoRecebido.getIdRecurso());
		retorno.setRetorno(eventoRecebido.getRetorno());
		retorno.setStatus(eventoRecebido.getStatus());
		retorno.setStatusEvento(eventoRecebido.getStatusEvento());
		retorno.setTipoRecurso(eventoRecebido.getTipoRecurso());
		retorno.setCodigoRecurso(eventoRecebido.getCodigoRecurso());
		
		CondominioEntity condominio = ObjetosGlobais.getConexao(conexao).getCondominio();
		//Condominio
		retorno.setCondominio(condominio);
		
		//Dispositivo
		if(eventoRecebido.getDispositivo() != null) {
			DispositivoEntity dispositivo = new DispositivoEntity();
			dispositivo.setId(eventoRecebido.getDispositivo().getId());
			//Dispositivo de id 1 eh tratado como MIP1000IP
			if(dispositivo.getId() == 1) {
				dispositivo.setTipoDispositivo(Dispositivo.TipoDispositivo.MIP1000IP);
			}
			dispositivo.setCondominio(condominio);
			retorno.setDispositivo(dispositivo);	
		}else {
			retorno.setDispositivo(null);	
		}
		
		//Usuario
		if(eventoRecebido.getUsuario() != null) {
			UsuarioEntity usuario = new UsuarioEntity();
			usuario.setId(eventoRecebido.getUsuario().getId());
			usuario.setTipoUsuario(eventoRecebido.getUsuario().getTipoUsuario());
			usuario.setNome(eventoRecebido.getUsuario().getNome());
			usuario.setApartamento(eventoRecebido.getUsuario().getApartamento());
			usuario.setBloco(eventoRecebido.getUsuario().getBloco());			
			usuario.setCpf(eventoRecebido.getUsuario().getCpf());
			usuario.setRg(eventoRecebido.getUsuario().getRg());
			//Prestador de servico e Visitante
			if(usuario.getTipoUsuario() == Categoria.PRESTADOR_SERVICO || usuario.getTipoUsuario() == Categoria.VISITANTE) {
				//Busca dados complementares do visitante
				usuario = getUsuarioController().buscarDadosComplementoVisitante(usuario);
			}
			retorno.setUsuario(usuario);
		}else {
			retorno.setUsuario(null);	
		}
		
		if(eventoRecebido.getTipoRecurso() == TipoRecurso.RF && eventoRecebido.getRf() != null) {
			ControleRFEntity controle = new ControleRFEntity();
			controle.setId(eventoRecebido.getRf().getId());
			controle.setVeiculo(eventoRecebido.getRf().getVeiculo());
			controle.setCondominio(condominio);
			//Fez registro (atualizacao)
			if(retorno.getCodigoRecurso() != null) {
				//Seta codigo e verifica timestamp para saber se foi renovado
				controle.setCodigo(eventoRecebido.getRf().getCodigo());
				controle.setTimestamp(eventoRecebido.getRf().getTimestamp());
				controle.setBateriaBaixa(eventoRecebido.getRf().isBateriaBaixa());
				if(!isRelatorio) {
					//Atualiza informacoes do controle
					getControleController().atualizarInformacoesControle(controle);	
				}
			}
			
			if(retorno.getDispositivo() != null) {
				// RF events always mark their device as XRE1000, overriding the MIP1000IP type set
				// earlier for device id 1.
				retorno.getDispositivo().setTipoDispositivo(Dispositivo.TipoDispositivo.XRE1000);
			}
			
			retorno.setRf(controle);
		}else if(eventoRecebido.getTipoRecurso() == TipoRecurso.TAG && eventoRecebido.getTag() != null) {
			ChaveiroTAGEntity tag = new ChaveiroTAGEntity();
			tag.setId(eventoRecebido.getTag().getId());
			tag.setVeiculo(eventoRecebido.getTag().getVeiculo());
			//Fez registro (atualizacao)
			if(retorno.getCodigoRecurso() != null) {
				//Seta codigo
				tag.setCodigo(eventoRecebido.getTag().getCodigo());
			}
			tag.setCondominio(condominio);
			retorno.setTag(tag);
		}else if(eventoRecebido.getTipoRecurso() == TipoRecurso.TEMPLATE && eventoRecebido.getTemplate() != null) {
			TemplateEntity template = new TemplateEntity();
			template.setId(eventoRecebido.getTemplate().getId());
			template.setVeiculo(eventoRecebido.getTemplate().getVeiculo());
			template.setCondominio(condominio);
			retorno.setTemplate(template);
		}else if(eventoRecebido.getTipoRecurso() == TipoRecurso.FACE && eventoRecebido.getFace() != null) {
			FaceEntity face = new FaceEntity();
			face.setId(eventoRecebido.getFace().getId());
			face.setVeiculo(eventoRecebido.getFace().getVeiculo());
			face.setCondominio(condominio);
			retorno.setFace(face);
		}
		return retorno;
	}
	
	/**
	 * Never returns null: a null vehicle yields an empty VeiculoEntity with none of the four
	 * fields set.
	 */
	@SuppressWarnings("unused")
	private static VeiculoEntity montaVeiculo(Veiculo veiculo) {
		VeiculoEntity retorno = new VeiculoEntity();
		if(veiculo != null) {
			retorno.setModelo(veiculo.getModelo());
			retorno.setMarca(veiculo.getMarca());
			retorno.setPlaca(veiculo.getPlaca());
			retorno.setCor(veiculo.getCor());
		}
		return retorno;
	}
	
	/**
	 * Asks EventoService which events in the window ending at quantidadeEventos are still missing,
	 * and stores that list on the connection. Nothing happens without a connected condominio.
	 * quantidadeEventos is unboxed, so it must not be null.
	 */
	public void verificaEventosRestantes(ConexaoEntity conexao, Long quantidadeEventos, int qtdEventos) {
		//Verifica eventos que ainda faltam salvar
		CondominioEntity condominio = buscarCondominioConectado();
		if(condominio != null) {
			// The window starts qtdEventos before the total. Example: 500 total and 100 requested
			// start at 400; 50 total and 100 requested give -50, which is clamped to 1.
			long idInicial = quantidadeEventos - qtdEventos ;
			//Id nunca pode ser menor que 1
			if(idInicial < 1) {
				idInicial = 1;
			}
			
			List<Long> eventosRestantes = getEventoService().buscarEventosRestantes(idInicial, quantidadeEventos, qtdEventos,condominio);
			//Adiciona ou atualiza eventos restantes na conexao
			ObjetosGlobais.setEventosRestantes(conexao, eventosRestantes);
		}
	}
	
	/**
	 * The labels are added in a fixed order, so position 0 is always the "all" option, followed by
	 * name, CPF, RG and key fob.
	 */
	public List<String> buscarTiposBuscaRapida() {
		List<String> retorno = new ArrayList<String>();
		retorno.add(StringsSistema.getString("PELRETRA_TODOS"));
		retorno.add(StringsSistema.getString("PELRETRA_NOME"));
		retorno.add(StringsSistema.getString("PELRETRA_CPF"));
		retorno.add(StringsSistema.getString("PELRETRA_RG"));
		retorno.add(StringsSistema.getString("PELRETRA_CHAVEIRO"));
		return retorno;
	}
}
