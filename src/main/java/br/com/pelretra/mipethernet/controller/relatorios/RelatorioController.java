/*
 * Builds the device, user, event and device-event reports as JasperReports viewers and, for the
 * two event reports, first pulls missing events from the connected controller into storage.
 * gerarRelatorio is the entry point: it dispatches on the report type, and for event reports runs
 * montaBuscaEventos, which asks the controller for the latest events or for a date range and hands
 * the resulting id range to buscarEventos. buscarEventos fetches and saves each id the event
 * service still lists as missing. Each gerar method then queries its service, fills a map of
 * localized labels and publishes the viewer, title and condominium name through ObjetosGlobais.
 * Results are integer codes, and the sync flag, progress message and connection state in
 * ObjetosGlobais are shared with the rest of the program.
 */
package br.com.pelretra.mipethernet.controller.relatorios;

import br.com.pelretra.mipethernet.sdk.comunicacao.ComunicacaoEstado;
import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.controller.cadastros.EventoController;
import br.com.pelretra.mipethernet.controller.configuracoes.ConfiguracaoController;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.EventoEntity;
import br.com.pelretra.mipethernet.entity.model.RelatorioEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.service.CondominioService;
import br.com.pelretra.mipethernet.entity.service.ConfiguracaoService;
import br.com.pelretra.mipethernet.entity.service.DispositivoService;
import br.com.pelretra.mipethernet.entity.service.EventoService;
import br.com.pelretra.mipethernet.entity.service.UsuarioService;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.Evento;
import br.com.pelretra.mipethernet.sdk.model.InfoEvento;
import br.com.pelretra.mipethernet.sdk.model.InfoSistema;
import br.com.pelretra.mipethernet.sdk.model.Rotulo;
import br.com.pelretra.mipethernet.sdk.model.Usuario;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusEvento;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoRecurso;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteRelatorio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.swing.JRViewer;

/**
 * Services and the two helper controllers are created on first use by the private getters, so one
 * instance of this controller reuses them across reports.
 */
public class RelatorioController extends BaseController<RelatorioEntity> {

	private DispositivoService dispositivoService;
	private EventoService eventoService;
	private ConfiguracaoService configuracaoService;
	private CondominioService condominioService;
	private ConfiguracaoController configuracaoController;
	private UsuarioService usuarioService;
	/**
	 * Mirror the tipoEvento codes that montaBuscaEventos passes to buscarEventos as literals: 1
	 * for the latest events when no date filter is given, 2 for events looked up by period.
	 */
	private static final int EVENTO_TOTAL = 1;
	private static final int EVENTO_POR_PERIODO = 2;
	private EventoController eventoController;

	/**
	 * With no connected condominium this returns an empty mutable list rather than null. Otherwise
	 * it asks the service for the condominium's devices, passing an empty string as the second
	 * argument.
	 */
	public List<DispositivoEntity> buscarDispositivos() {

		CondominioEntity condominio = buscarCondominioConectado();
		if (condominio != null) {
			return getDispositivoService().buscarDispositivos(condominio, "");
		}
		return new ArrayList<DispositivoEntity>();
	}

	/**
	 * These list helpers delegate straight to the services and do not check for a connected
	 * condominium.
	 */
	public List<Dispositivo.TipoDispositivo> buscarListaDispositivos() {

		return getDispositivoService().buscarListaDispositivos();
	}

	public List<TipoRecurso> buscarListaTipoRecursoAcesso() {
		return getEventoService().buscarListaTipoRecursoAcesso();
	}

	public List<TipoRecurso> buscarListaTipoRecursoDispositivo() {
		return getEventoService().buscarListaTipoRecursoDispositivo();
	}

	public List<StatusEvento> buscarListaStatusSaidaDispositivo() {
		return getEventoService().buscarListaStatusSaidaDispositivo();
	}

	/**
	 * Produces one display name per Usuario.Nivel, in enum order. RotuloOpcao.valueOf needs a
	 * constant with the same name as each level, or it throws IllegalArgumentException. With a
	 * connected condominium, a custom label is used when it exists and is not blank after
	 * trimming. Otherwise the localized PELRETRA_<level> string is used, so a label of "   " falls
	 * back to it. Without a condominium every level gets the localized string.
	 */
	public List<String> buscarListaNivelAcesso(Map<Rotulo.RotuloOpcao, Rotulo> labelsAtuais) {
		CondominioEntity condominio = buscarCondominioConectado();
		List<String> retorno = new ArrayList<String>();
		if (condominio != null) {

			for (Usuario.Nivel nivel : Usuario.Nivel.values()) {
				if (labelsAtuais.get(Rotulo.RotuloOpcao.valueOf(nivel.name())) != null
						&& labelsAtuais.get(Rotulo.RotuloOpcao.valueOf(nivel.name())).getRotulo() != null
						&& !labelsAtuais.get(Rotulo.RotuloOpcao.valueOf(nivel.name())).getRotulo().trim().isEmpty()) {
					retorno.add(labelsAtuais.get(Rotulo.RotuloOpcao.valueOf(nivel.name())).getRotulo());
				} else
					retorno.add(StringsSistema.getString("PELRETRA_" + nivel.name()));
			}

		} else
			for (Usuario.Nivel nivel : Usuario.Nivel.values())
				retorno.add(StringsSistema.getString("PELRETRA_" + nivel.toString()));
		return retorno;
	}

	/**
	 * Returns the code of the chosen path: 10 on success, 11 when no viewer could be built, -1
	 * when the query found no rows, and 136 without a connected condominium. The event reports can
	 * also return the sync codes from montaBuscaEventos. A type not handled by the switch returns
	 * the initial 10, and a null tipo makes the switch throw NullPointerException.
	 */
	public int gerarRelatorio(RelatorioEntity.TipoRelatorio tipo,
			Map<RelatorioEntity.FiltroRelatorio, Object> criterios, String filtros) {
		int retorno = 10;
		// Resets the shared progress message before any path runs.
		ObjetosGlobais.setMensagem("0", 0);

		switch (tipo) {

		case RELATORIO_DISPOSITIVOS:
			retorno = gerarRelatorioDispositivos(criterios, filtros);

			break;

		case RELATORIO_USUARIOS:
			retorno = gerarRelatorioUsuarios(criterios, filtros);

			break;

		case RELATORIO_EVENTOS:
			// In test mode the controller sync is skipped and retorno is forced to 10. The report
			// is then built only from events the service already holds.
			if (!ObjetosGlobais.isVersaoTeste()) {
				retorno = montaBuscaEventos(criterios, true);
				ObjetosGlobais.setSincronizandoEvento(false);
			} else
				retorno = 10;

			// The user-event report is still built after other sync codes, such as 150 or 11 from
			// a failed event fetch. The device-event path below builds only when sync returned
			// exactly 10.
			if (retorno != 136 && retorno != 135 && retorno != 26)
				retorno = gerarRelatorioEventos(criterios, filtros);
			// Cleared on every path, including test mode, where montaBuscaEventos never ran. Some
			// early returns in buscarEventos leave the flag set, so this reset is needed.
			ObjetosGlobais.setSincronizandoEvento(false);

			break;
		case RELATORIO_EVENTOS_DISPOSITIVOS:
			retorno = montaBuscaEventos(criterios, false);
			ObjetosGlobais.setSincronizandoEvento(false);
			if (retorno == 10)
				retorno = gerarRelatorioEventosDispositivos(criterios, filtros);
			ObjetosGlobais.setSincronizandoEvento(false);
			break;
		}

		return retorno;

	}

	private DispositivoService getDispositivoService() {

		if (dispositivoService == null) {

			dispositivoService = new DispositivoService();

		}

		return dispositivoService;
	}

	private EventoService getEventoService() {

		if (eventoService == null) {

			eventoService = new EventoService();

		}

		return eventoService;
	}

	private ConfiguracaoService getConfiguracaoService() {

		if (configuracaoService == null)

			return new ConfiguracaoService();

		else
			return configuracaoService;
	}

	/**
	 * Always accepts; this controller has no entity state to check.
	 */
	@Override
	public boolean validar() {

		return true;
	}

	/**
	 * Queries the devices that match criterios. The condominium is reloaded by id so its name can
	 * go in the header. Enum-driven parameter keys use the constant name and take the localized
	 * PELRETRA_<name> string, so a device type FOO gets the key FOO with the text of PELRETRA_FOO.
	 * Returns 10 when the viewer is built and published, 11 when montaRelatorio returns null, -1
	 * for a null or empty query and 136 with no connected condominium.
	 */
	private int gerarRelatorioDispositivos(Map<RelatorioEntity.FiltroRelatorio, Object> criterios, String filtros) {
		int retorno = 10;
		CondominioEntity condominio = buscarCondominioConectado();
		String ARQUIVO_RELATORIO = "/relatorios/RelatorioDispositivos.jasper";

		if (condominio != null) {
			List<DispositivoEntity> dados = getDispositivoService().buscarDispositivos(condominio, criterios);
			condominio = this.getCondodminioService().buscarPorId(condominio);
			if (dados != null && dados.size() > 0) {
				Map<String, Object> parametrosRelatorio = new HashMap<String, Object>();
				// This report stamps its date from ObjetosGlobais.getData(); the other three
				// reports use new Date().
				parametrosRelatorio.put("DATA", getDataFormatada(ObjetosGlobais.getData()));
				parametrosRelatorio.put("NOME", StringsSistema.getString("PELRETRA_NOME"));
				parametrosRelatorio.put("CATEGORIA", StringsSistema.getString("PELRETRA_CATEGORIA"));
				for (Dispositivo.TipoDispositivo dispositivo : Dispositivo.TipoDispositivo.getTiposDispositivo())
					parametrosRelatorio.put(dispositivo.name(),
							StringsSistema.getString("PELRETRA_" + dispositivo.name()));

				for (Dispositivo.FormaAcionamento acionamento : Dispositivo.FormaAcionamento.values())
					parametrosRelatorio.put(acionamento.name(),
							StringsSistema.getString("PELRETRA_" + acionamento.name()));

				parametrosRelatorio.put("TEMPO_SAIDA_UM", StringsSistema.getString("PELRETRA_TEMPO_SAIDA_1"));
				parametrosRelatorio.put("TEMPO_SAIDA_DOIS", StringsSistema.getString("PELRETRA_TEMPO_SAIDA_2"));
				parametrosRelatorio.put("TEMPO_SENSOR_UM", StringsSistema.getString("PELRETRA_TEMPO_SENSOR_1"));
				parametrosRelatorio.put("TEMPO_SENSOR_DOIS", StringsSistema.getString("PELRETRA_TEMPO_SENSOR_2"));
				parametrosRelatorio.put("FORMA_ACIONAMENTO_UM", StringsSistema.getString("PELRETRA_ACIONAMENTO_1"));
				parametrosRelatorio.put("FORMA_ACIONAMENTO_DOIS", StringsSistema.getString("PELRETRA_ACIONAMENTO_2"));
				parametrosRelatorio.put("STATUS", StringsSistema.getString("PELRETRA_DADOS_STATUS"));
				parametrosRelatorio.put("ATIVO", StringsSistema.getString("PELRETRA_ATIVO"));
				parametrosRelatorio.put("INATIVO", StringsSistema.getString("PELRETRA_INATIVO"));
				parametrosRelatorio.put("VERSAO", StringsSistema.getString("PELRETRA_DADOS_VERSAO"));

				// The condominium name, or an empty string when the condominium or its name is
				// null, goes into the header passed to montaRelatorio. The same text is stored
				// with setTextoRelatorio below.
				JRViewer relatorio = ComponenteRelatorio.montaRelatorio(ARQUIVO_RELATORIO, parametrosRelatorio, dados,
						filtros, (condominio != null && condominio.getNome() != null) ? condominio.getNome() : "",
						StringsSistema.getString("PELRETRA_RELATORIO_DISPOSITIVOS_TITULO"));
				// The viewer, title and text are published only when the viewer was built, so a 11
				// result leaves the previous values in ObjetosGlobais.
				if (relatorio != null) {
					ObjetosGlobais.setViewerRelatorio(relatorio);
					ObjetosGlobais
							.setTituloRelatorio(StringsSistema.getString("PELRETRA_RELATORIO_DISPOSITIVOS_TITULO"));
					ObjetosGlobais
							.setTextoRelatorio((condominio != null && condominio.getNome() != null) ? condominio
									.getNome() : "");
					retorno = 10;
				} else
					retorno = 11;
			} else
				retorno = -1;
		} else
			retorno = 136;

		return retorno;
	}

	/**
	 * Follows the device report's flow with the configured labels added. labelsAtuais must hold
	 * entries for APARTAMENTO and NIVEL_1 to NIVEL_4, because getRotulo is called on each without
	 * a null check.
	 */
	private int gerarRelatorioUsuarios(Map<RelatorioEntity.FiltroRelatorio, Object> criterios, String filtros) {
		int retorno = 10;
		String ARQUIVO_RELATORIO = "/relatorios/RelatorioUsuarios.jasper";
		// Labels are loaded before the condominium check, so configuration is read even on the 136
		// path.
		Map<Rotulo.RotuloOpcao, Rotulo> labelsAtuais = this.getConfiguracaoController().carregarConfiguracaoLabels();
		CondominioEntity condominio = buscarCondominioConectado();
		if (condominio != null) {
			List<UsuarioEntity> dados = getUsuarioService().buscarUsuarios(condominio, criterios);
			if (dados != null && dados.size() > 0) {
				condominio = this.getCondodminioService().buscarPorId(condominio);
				Map<String, Object> parametrosRelatorio = new HashMap<String, Object>();
				parametrosRelatorio.put("DATA", getDataFormatada(new Date()));
				parametrosRelatorio.put("NOME", StringsSistema.getString("PELRETRA_NOME"));
				parametrosRelatorio.put("CATEGORIA", StringsSistema.getString("PELRETRA_CATEGORIA"));
				parametrosRelatorio.put("NENHUM", StringsSistema.getString("PELRETRA_NENHUM"));
				parametrosRelatorio.put("STATUS", StringsSistema.getString("PELRETRA_DADOS_STATUS"));
				parametrosRelatorio.put("ATIVO", StringsSistema.getString("PELRETRA_ATIVO"));
				parametrosRelatorio.put("INATIVO", StringsSistema.getString("PELRETRA_INATIVO"));
				// The localized apartment caption is formatted with the custom apartment label as
				// its argument.
				parametrosRelatorio
						.put("APARTAMENTO",
								StringsSistema.getString("PELRETRA_APARTAMENTO_ROTULO",
										labelsAtuais.get(Rotulo.RotuloOpcao.APARTAMENTO).getRotulo()));
				parametrosRelatorio.put("NIVEL_ACESSO", StringsSistema.getString("PELRETRA_NIVEL_ACESSO"));
				parametrosRelatorio.put("NIVEL_1", labelsAtuais.get(Rotulo.RotuloOpcao.NIVEL_1).getRotulo());
				parametrosRelatorio.put("NIVEL_2", labelsAtuais.get(Rotulo.RotuloOpcao.NIVEL_2).getRotulo());
				parametrosRelatorio.put("NIVEL_3", labelsAtuais.get(Rotulo.RotuloOpcao.NIVEL_3).getRotulo());
				parametrosRelatorio.put("NIVEL_4", labelsAtuais.get(Rotulo.RotuloOpcao.NIVEL_4).getRotulo());
				parametrosRelatorio.put("MORADOR", StringsSistema.getString("PELRETRA_MORADOR"));
				parametrosRelatorio
						.put("PRESTADOR_SERVICO", StringsSistema.getString("PELRETRA_PRESTADOR_SERVICO"));
				parametrosRelatorio.put("VISITANTE", StringsSistema.getString("PELRETRA_VISITANTE"));
				parametrosRelatorio.put("CHAVEIROS", StringsSistema.getString("PELRETRA_CHAVEIROS"));
				parametrosRelatorio.put("CONTROLES", StringsSistema.getString("PELRETRA_CONTROLES"));
				// The BIOMETRIAS parameter takes its text from the PELRETRA_TEMPLATES string.
				parametrosRelatorio.put("BIOMETRIAS", StringsSistema.getString("PELRETRA_TEMPLATES"));
				parametrosRelatorio.put("FACES", StringsSistema.getString("PELRETRA_FACES"));
				parametrosRelatorio.put("BLOCO", StringsSistema.getString("PELRETRA_BLOCO"));

				JRViewer relatorio = ComponenteRelatorio.montaRelatorio(ARQUIVO_RELATORIO, parametrosRelatorio, dados,
						filtros, (condominio != null && condominio.getNome() != null) ? condominio.getNome() : "",
						StringsSistema.getString("PELRETRA_RELATORIO_USUARIOS_TITULO"));
				if (relatorio != null) {
					ObjetosGlobais.setViewerRelatorio(relatorio);
					ObjetosGlobais.setTituloRelatorio(StringsSistema.getString("PELRETRA_RELATORIO_USUARIOS_TITULO"));
					ObjetosGlobais
							.setTextoRelatorio((condominio != null && condominio.getNome() != null) ? condominio
									.getNome() : "");
					retorno = 10;
				} else
					retorno = 11;
			} else
				retorno = -1;
		} else
			retorno = 136;

		return retorno;
	}

	/**
	 * Reads the condominium's stored events with buscarEventos(..., false) and logs the count. The
	 * device-event report passes true instead. The return codes match the other reports.
	 */
	private int gerarRelatorioEventos(Map<RelatorioEntity.FiltroRelatorio, Object> criterios, String filtros) {
		int retorno = 10;
		String ARQUIVO_RELATORIO = "/relatorios/RelatorioEventos.jasper";
		// APARTAMENTO must be present in labelsAtuais, since its getRotulo is called without a
		// null check.
		Map<Rotulo.RotuloOpcao, Rotulo> labelsAtuais = this.getConfiguracaoController().carregarConfiguracaoLabels();
		CondominioEntity condominio = buscarCondominioConectado();
		if (condominio != null) {
			List<EventoEntity> dados = getEventoService().buscarEventos(condominio, criterios, false);
			System.out.println("Quantidade de eventos do Relatorio:" + (dados != null ? dados.size() : 0));
			if (dados != null && dados.size() > 0) {
				condominio = this.getCondodminioService().buscarPorId(condominio);
				Map<String, Object> parametrosRelatorio = new HashMap<String, Object>();
				parametrosRelatorio.put("DATA", getDataFormatada(new Date()));
				parametrosRelatorio.put("DATA_FORMATO", StringsSistema.getString("PELRETRA_DATA_HORA_FORMATADA"));
				parametrosRelatorio.put("DATA_REGISTRO", StringsSistema.getString("PELRETRA_DATA_REGISTRO"));
				parametrosRelatorio.put("NOME", StringsSistema.getString("PELRETRA_NOME"));
				parametrosRelatorio.put("CATEGORIA", StringsSistema.getString("PELRETRA_CATEGORIA"));
				parametrosRelatorio.put("NENHUM", StringsSistema.getString("PELRETRA_NENHUM"));
				parametrosRelatorio.put("STATUS", StringsSistema.getString("PELRETRA_DADOS_STATUS"));
				parametrosRelatorio.put("ATIVO", StringsSistema.getString("PELRETRA_ATIVO"));
				parametrosRelatorio.put("INATIVO", StringsSistema.getString("PELRETRA_INATIVO"));
				parametrosRelatorio.put("APARTAMENTO_STRING",
						StringsSistema.getString("PELRETRA_APARTAMENTO_ROTULO", labelsAtuais.get(
								Rotulo.RotuloOpcao.APARTAMENTO).getRotulo()));
				parametrosRelatorio.put("STATUS_EVENTO", StringsSistema.getString("PELRETRA_STATUS_EVENTO"));
				parametrosRelatorio.put("RECURSO", StringsSistema.getString("PELRETRA_RECURSO"));
				parametrosRelatorio.put("DISPOSITIVO", StringsSistema.getString("PELRETRA_DISPOSITIVO"));
				parametrosRelatorio.put("BLOCO_STRING", StringsSistema.getString("PELRETRA_BLOCO"));

				// Parameter keys are enum names, and each name must match what the template reads.
				for (Dispositivo.TipoDispositivo tipo : Dispositivo.TipoDispositivo.getTiposDispositivo())
					parametrosRelatorio.put(tipo.name(), StringsSistema.getString("PELRETRA_" + tipo.name()));

				// INDEFINIDO gets no parameter; every other TipoRecurso gets
				// PELRETRA_RECURSO_<name>.
				for (TipoRecurso tipo : TipoRecurso.values())
					if (tipo != TipoRecurso.INDEFINIDO)
						parametrosRelatorio.put(tipo.name(),
								StringsSistema.getString("PELRETRA_RECURSO_" + tipo.name()));

				// Each listed status gets PELRETRA_STATUS_<name>. The map keeps one entry per key,
				// so the repeated ACIONAMENTO_REMOTO rewrites the same key with the same value.
				for (StatusEvento tipo : Arrays.asList(new StatusEvento[] { StatusEvento.LIBERADO,
						StatusEvento.LIBERADO_DISPOSITIVO, StatusEvento.ACIONAMENTO_REMOTO,
						StatusEvento.BLOQUEADO_USUARIO, StatusEvento.BLOQUEADO_DADO,
						StatusEvento.PERDIDO_ROUBADO, StatusEvento.ARMAZENADO, StatusEvento.IGNORADO,
						StatusEvento.BLOQUEADO_DISPOSITIVO, StatusEvento.ACIONAMENTO_TECLA1,
						StatusEvento.ACIONAMENTO_TECLA2, StatusEvento.ACIONAMENTO_TECLA3,
						StatusEvento.ACIONAMENTO_TECLA4, StatusEvento.ACIONAMENTO_TECLA5,
						StatusEvento.ACIONAMENTO_PANICO, StatusEvento.ACIONAMENTO_REMOTO })) {
					parametrosRelatorio.put(tipo.name(), StringsSistema.getString("PELRETRA_STATUS_" + tipo.name()));
				}
				parametrosRelatorio.put("MORADOR", StringsSistema.getString("PELRETRA_MORADOR"));
				parametrosRelatorio
						.put("PRESTADOR_SERVICO", StringsSistema.getString("PELRETRA_PRESTADOR_SERVICO"));
				parametrosRelatorio.put("VISITANTE", StringsSistema.getString("PELRETRA_VISITANTE"));

				parametrosRelatorio.put("SAIDA", StringsSistema.getString("PELRETRA_SAIDA"));
				// Only the two outputs SAIDA_1 and SAIDA_2 get captions, from PELRETRA_<name>.
				for (Dispositivo.SaidaEscolhida saida : Arrays.asList(new Dispositivo.SaidaEscolhida[] {
						Dispositivo.SaidaEscolhida.SAIDA_1, Dispositivo.SaidaEscolhida.SAIDA_2 })) {
					parametrosRelatorio.put(saida.name(), StringsSistema.getString("PELRETRA_" + saida.name()));
				}

				JRViewer relatorio = ComponenteRelatorio.montaRelatorio(ARQUIVO_RELATORIO, parametrosRelatorio, dados,
						filtros, (condominio != null && condominio.getNome() != null) ? condominio.getNome() : "",
						StringsSistema.getString("PELRETRA_RELATORIO_EVENTOS_TITULO"));
				if (relatorio != null) {
					ObjetosGlobais.setViewerRelatorio(relatorio);
					ObjetosGlobais.setTituloRelatorio(StringsSistema.getString("PELRETRA_RELATORIO_EVENTOS_TITULO"));
					ObjetosGlobais
							.setTextoRelatorio((condominio != null && condominio.getNome() != null) ? condominio
									.getNome() : "");
					retorno = 10;
				} else
					retorno = 11;
			} else
				retorno = -1;
		} else
			retorno = 136;

		return retorno;
	}

	/**
	 * Reads stored events with buscarEventos(..., true) and drops the CT5001P sensor events before
	 * deciding between -1 and building the report.
	 */
	private int gerarRelatorioEventosDispositivos(Map<RelatorioEntity.FiltroRelatorio, Object> criterios,
			String filtros) {
		int retorno = 10;
		String ARQUIVO_RELATORIO = "/relatorios/RelatorioEventosDispositivos.jasper";
		Map<Rotulo.RotuloOpcao, Rotulo> labelsAtuais = this.getConfiguracaoController().carregarConfiguracaoLabels();
		CondominioEntity condominio = buscarCondominioConectado();
		if (condominio != null) {
			List<EventoEntity> dados = getEventoService().buscarEventos(condominio, criterios, true);
			// Filtering runs before the emptiness check, so a list emptied here returns -1.
			if (dados != null)
				dados = removeEventosSensorCT(dados);
			if (dados != null && dados.size() > 0) {
				condominio = this.getCondodminioService().buscarPorId(condominio);
				Map<String, Object> parametrosRelatorio = new HashMap<String, Object>();
				parametrosRelatorio.put("DATA", getDataFormatada(new Date()));
				parametrosRelatorio.put("DATA_FORMATO", StringsSistema.getString("PELRETRA_DATA_HORA_FORMATADA"));
				parametrosRelatorio.put("DATA_REGISTRO", StringsSistema.getString("PELRETRA_DATA_REGISTRO"));
				parametrosRelatorio.put("NOME", StringsSistema.getString("PELRETRA_NOME"));
				parametrosRelatorio.put("CATEGORIA", StringsSistema.getString("PELRETRA_CATEGORIA"));
				parametrosRelatorio.put("NENHUM", StringsSistema.getString("PELRETRA_NENHUM"));
				parametrosRelatorio.put("STATUS", StringsSistema.getString("PELRETRA_DADOS_STATUS"));
				parametrosRelatorio.put("ATIVO", StringsSistema.getString("PELRETRA_ATIVO"));
				parametrosRelatorio.put("INATIVO", StringsSistema.getString("PELRETRA_INATIVO"));
				parametrosRelatorio
						.put("APARTAMENTO_STRING",
								StringsSistema.getString("PELRETRA_APARTAMENTO_ROTULO",
										labelsAtuais.get(Rotulo.RotuloOpcao.APARTAMENTO).getRotulo()));
				// In this report the STATUS_EVENTO column caption comes from
				// PELRETRA_TIPO_EVENTO_DISPOSITIVO rather than PELRETRA_STATUS_EVENTO.
				parametrosRelatorio.put("STATUS_EVENTO",
						StringsSistema.getString("PELRETRA_TIPO_EVENTO_DISPOSITIVO"));
				parametrosRelatorio.put("DISPOSITIVO", StringsSistema.getString("PELRETRA_DISPOSITIVO"));
				// Status captions come from the same list the screen gets from
				// buscarListaStatusSaidaDispositivo, so the report and the filter options share
				// one set of keys.
				for (StatusEvento tipo : getEventoService().buscarListaStatusSaidaDispositivo())
					parametrosRelatorio.put(tipo.name(), StringsSistema.getString((new StringBuilder("PELRETRA_STATUS_")).append(tipo.name()).toString()));
				JRViewer relatorio = ComponenteRelatorio.montaRelatorio(ARQUIVO_RELATORIO, parametrosRelatorio, dados,
						filtros, (condominio != null && condominio.getNome() != null) ? condominio.getNome() : "",
						StringsSistema.getString("PELRETRA_RELATORIO_EVENTOS_DISPOSITIVOS_TITULO"));
				if (relatorio != null) {
					ObjetosGlobais.setViewerRelatorio(relatorio);
					ObjetosGlobais
							.setTituloRelatorio(StringsSistema.getString("PELRETRA_RELATORIO_EVENTOS_DISPOSITIVOS_TITULO"));
					ObjetosGlobais
							.setTextoRelatorio((condominio != null && condominio.getNome() != null) ? condominio
									.getNome() : "");
					retorno = 10;
				} else
					retorno = 11;
			} else
				retorno = -1;
		} else
			retorno = 136;

		return retorno;
	}

	/**
	 * Asks the controller which event ids to sync, then delegates to buscarEventos. Returns 10 at
	 * once if a cancel is pending, 136 without a connected condominium, and otherwise the code
	 * from buscarEventos. The sync flag is set true around the device call and cleared before
	 * delegating.
	 */
	private int montaBuscaEventos(Map<RelatorioEntity.FiltroRelatorio, Object> criterios, boolean isEventoUsuario) {
		int tipoEvento = 0;
		InfoEvento retorno;

		ObjetosGlobais.setMensagem("0", 0);

		if (buscarCondominioConectado() != null) {
			if (ObjetosGlobais.isCancelarOperacao()) {
				ObjetosGlobais.setSincronizandoEvento(false);
				return 10;
			}
			// The shared connection must be non-null here, because its communication state is
			// changed before each device call.
			ConexaoEntity conexao = ObjetosGlobais.getConexao();
			ObjetosGlobais.setSincronizandoEvento(true);
			// With neither date filter it asks for the latest events (tipoEvento 1). With at least
			// one filter it searches by period (tipoEvento 2), and a missing bound is filled from
			// getDataInicio(true) or getDataLimite(true). For example, with only FILTRO_DATA_FINAL
			// set, the start comes from getDataInicio(true) and the end from the filter.
			if ((!criterios.containsKey(RelatorioEntity.FiltroRelatorio.FILTRO_DATA_INICIAL))
					&& (!criterios.containsKey(RelatorioEntity.FiltroRelatorio.FILTRO_DATA_FINAL))) {
				tipoEvento = 1;

				conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
				retorno = MIPEthernet.buscarUltimosEventos(conexao);
			} else {
				Date dataInicio;
				if (criterios.containsKey(RelatorioEntity.FiltroRelatorio.FILTRO_DATA_INICIAL))
					dataInicio = (Date) criterios.get(RelatorioEntity.FiltroRelatorio.FILTRO_DATA_INICIAL);
				else {
					dataInicio = getDataInicio(true);
				}
				Date dataFim;
				if (criterios.containsKey(RelatorioEntity.FiltroRelatorio.FILTRO_DATA_FINAL))
					dataFim = (Date) criterios.get(RelatorioEntity.FiltroRelatorio.FILTRO_DATA_FINAL);
				else {
					dataFim = getDataLimite(true);
				}
				tipoEvento = 2;

				conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
				retorno = MIPEthernet.buscarEventosPorPeriodo(dataInicio, dataFim, conexao);
			}

			// Puts the connection back to MONITORANDO only if the device call left it in
			// INICIO_ENVIO_DADO, so any other state it set is kept.
			if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
				ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
			}

			ObjetosGlobais.setSincronizandoEvento(false);
			return buscarEventos(tipoEvento, retorno, criterios, isEventoUsuario);
		}
		
		// Reached only without a connected condominium; the connection state is still restored
		// before returning 136.
		if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
			ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
		}

		ObjetosGlobais.setSincronizandoEvento(false);
		return 136;
	}

	private CondominioService getCondodminioService() {

		if (condominioService == null)

			condominioService = new CondominioService();

		return condominioService;
	}

	private UsuarioService getUsuarioService() {

		if (usuarioService == null)

			usuarioService = new UsuarioService();

		return usuarioService;
	}

	private ConfiguracaoController getConfiguracaoController() {

		if (this.configuracaoController == null)
			configuracaoController = new ConfiguracaoController();

		return configuracaoController;
	}

	/**
	 * Walks event ids downward from eventoFinal to eventoInicial and fetches from the controller
	 * only the ids that buscarEventosRestantes lists as missing. Each fetched event is saved. The
	 * walk stops once quantidadeAtual reaches quantidadeTotal, once quantidadeBusca ids have been
	 * visited, or when the range runs out. Returns 10 on normal or cancelled completion, 150 for
	 * incomplete controller responses, 26 on disconnect, 11 or 26 from a failed fetch, and 135
	 * when saving fails.
	 */
	private int buscarEventos(int tipoEvento, InfoEvento retorno,
			Map<RelatorioEntity.FiltroRelatorio, Object> criterios, boolean isEventoUsuario) {
		long eventoInicial = 1L, eventoFinal = 1L;
		boolean isEventoPorPeriodo = false;
		boolean isContemCriterio = false;
		long quantidadeAtual = 0L;
		// FILTRO_QUANTIDADE_REGISTRO must be present and hold an Integer. A missing value fails
		// unboxing with NullPointerException, and another type throws ClassCastException.
		long quantidadeTotal = ((Integer) criterios.get(RelatorioEntity.FiltroRelatorio.FILTRO_QUANTIDADE_REGISTRO))
				.intValue();
		// By default at most 60000 ids are visited; the steps below can lower this.
		long quantidadeBusca = 60000L;
		boolean isBuscaFinalizada = false;
		// Inicializar a contagem de eventos ignorados
		int quantidadeEventosIgnorados = 0;

		if (retorno == null) {
			ObjetosGlobais.setSincronizandoEvento(false);
			System.out.println("Retorno da busca NULL");
			return 150;
		}
		// A controller answer of 133 ends the sync as a success with nothing fetched.
		if (retorno.getRetorno() == 133) {
			ObjetosGlobais.setSincronizandoEvento(false);
			return 10;
		}

		ObjetosGlobais.setSincronizandoEvento(true);

		CondominioEntity condominio = buscarCondominioConectado();
		if (condominio != null) {
			// Called before getInfoSistema is read, because that info's getIdEvento caps
			// eventoFinal below.
			buscarDadosSincronismo(ObjetosGlobais.getConexao());

			InfoSistema qtdRegistrosMIP = ObjetosGlobais.getConexao().getInfoSistema();
			// tipoEvento 1 syncs ids 1 to the reported event count, and tipoEvento 2 syncs the id
			// range the controller returned for the period. Missing values return 150.
			if (tipoEvento == 1) {
				if (retorno.getQuantidadeEventos() == null) {
					System.out.println("Retorno  da busca da quantidade de eventos NULL");
					ObjetosGlobais.setSincronizandoEvento(false);
					return 150;
				}
				eventoInicial = 1L;
				eventoFinal = retorno.getQuantidadeEventos().longValue();
				isEventoPorPeriodo = false;
			} else if (tipoEvento == 2) {
				System.out.println("Busca evento por periodo: BEP.");
				if ((retorno.getIdEventoInicial() == null) || (retorno.getIdEventoFinal() == null)) {
					System.out.println("Retorno  da busca da quantidade por periodo NULL");
					ObjetosGlobais.setSincronizandoEvento(false);
					return 150;
				}
				eventoInicial = retorno.getIdEventoInicial().longValue();
				eventoFinal = retorno.getIdEventoFinal().longValue();
				isEventoPorPeriodo = true;
				System.out.println("BEP - Evento inicial:" + eventoInicial);
				System.out.println("BEP - Evento final:" + eventoFinal);
			}

			// Ids above the controller's highest event id are never requested.
			if (eventoFinal > qtdRegistrosMIP.getIdEvento())
				eventoFinal = qtdRegistrosMIP.getIdEvento();

			// These early returns leave the sync flag set; gerarRelatorio clears it after
			// montaBuscaEventos returns.
			if (eventoFinal <= 0L) {
				ObjetosGlobais.setMensagem("0", 0);
				return 10;
			}

			if (eventoFinal < eventoInicial) {
				ObjetosGlobais.setMensagem("0", 0);
				return 10;
			}

			// Keeps the window at 60001 ids at most. Example: for ids 1 to 100000, eventoInicial
			// becomes 40000.
			if (eventoFinal - eventoInicial > 60000L)
				eventoInicial = eventoFinal - 60000L;

			// When the window is smaller than the requested count, both limits shrink to the
			// window size. For example, ids 1 to 200 with a request of 500 set quantidadeTotal and
			// quantidadeBusca to 200.
			if (eventoFinal - eventoInicial < quantidadeTotal) {
				quantidadeTotal = eventoFinal - eventoInicial + 1L;
				quantidadeBusca = quantidadeTotal;
			}
			// Example: ids 100 to 150 with a request of 20 leave quantidadeTotal at 20, and the
			// visit limit drops from 60000 to 150.
			if (eventoFinal < quantidadeBusca)
				quantidadeBusca = eventoFinal;

			System.out.println("eventoInicial:" + eventoInicial);
			System.out.println("eventoFinal:" + eventoFinal);
			System.out.println("quantidadeTotal:" + quantidadeTotal);
			System.out.println("quantidadeBusca:" + quantidadeBusca);
			int quantidadeEventos = 0;
			// Progress starts at 0 out of the visit limit.
			ObjetosGlobais.setMensagem("" + quantidadeEventos, quantidadeBusca);

			if (eventoInicial <= eventoFinal) {
				List<Long> eventosRestantes = getEventoService().buscarEventosRestantes(eventoInicial, eventoFinal,
						30000, condominio);
				System.out.println("quantidade de eventos restantes:"
						+ (eventosRestantes != null ? eventosRestantes.size() : 0));

				// When nothing is missing the loop is skipped and the method finishes with 10
				// below.
				if ((eventosRestantes != null) && (eventosRestantes.size() > 0)) {
					long id = eventoFinal;
					while (id >= eventoInicial) {

						boolean isEventoNovo = false;
						boolean isEventoOk = false;
						// Checked before every id, so a disconnect returns 26 and a cancel returns
						// 10 without touching further ids.
						if (!ObjetosGlobais.isConectado()) {
							ObjetosGlobais.setSincronizandoEvento(false);
							return 26;
						}
						if (ObjetosGlobais.isCancelarOperacao()) {
							ObjetosGlobais.setSincronizandoEvento(false);
							return 10;
						}
						quantidadeEventos++;
						EventoEntity evento = new EventoEntity();
						Evento eventoRecebido = null;

						evento.setId(Long.valueOf(id));
						evento.setCondominio(condominio);
						// A missing id is fetched from the controller and converted by
						// montaEvento. An id already stored is not fetched; it is marked 27 and
						// the connection's last-iteration date is refreshed.
						if (eventosRestantes.contains(Long.valueOf(id))) {
							eventoRecebido = new Evento();
							eventoRecebido.setId(id);
							System.out.println("Buscando Evento no MIP IP:" + id);

							ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
							eventoRecebido = MIPEthernet.buscarEvento(eventoRecebido, ObjetosGlobais.getConexao());
							evento = getEventoController().montaEvento(ObjetosGlobais.getConexao(), eventoRecebido,
									true);
							isEventoNovo = true;
						} else {
							System.out.println("Evento j\u00e1 est\u00e1 no SGA:" + id);
							ObjetosGlobais.getConexao().setDataUltimaIteracao(getData());
							evento.setRetorno(27);
							isEventoOk = false;
						}
						// A 133 from the conversion ends the whole sync as a success.
						if (evento.getRetorno() == 133) {
							ObjetosGlobais.setSincronizandoEvento(false);
							return 10;
						}
						System.out.println("EventoRecebidoFinal:" + evento);
						// Codes 26 and 11 abort with that code. Any other code besides 10 and 27
						// skips the event: it counts as visited in quantidadeEventos but adds
						// nothing to quantidadeAtual or the ignored counter.
						if (evento.getRetorno() != 10 && evento.getRetorno() != 27) {
							if ((evento.getRetorno() == 26) || (evento.getRetorno() == 11)) {
								ObjetosGlobais.setSincronizandoEvento(false);
								if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
									ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
								}
								return evento.getRetorno();
							}

						} else {
							boolean isValidaCriterio = true;
							evento.setCondominio(condominio);
							if (isEventoNovo) {
								// Only newly fetched events are saved, and a failed save aborts
								// with 135.
								if (!getEventoService().atualizarEvento(evento)) {
									ObjetosGlobais.setSincronizandoEvento(false);
									return 135;
								}
								isEventoOk = true;
							}
							// Already-stored events go to the ignored branch below.
							if (evento.getRetorno() == 27)
								isEventoOk = false;
							if (isEventoOk) {
								// Filters apply only to latest-event syncs. Once set,
								// isContemCriterio stays true for the rest of the walk, since
								// criterios does not change.
								if ((tipoEvento == 1)
										&& ((criterios.containsKey(RelatorioEntity.FiltroRelatorio.FILTRO_NOME_DISPOSITIVO))
												|| (criterios
														.containsKey(RelatorioEntity.FiltroRelatorio.FILTRO_TIPO_DISPOSITIVO))
												|| (criterios
														.containsKey(RelatorioEntity.FiltroRelatorio.FILTRO_RECURSO))
												|| (criterios.containsKey(RelatorioEntity.FiltroRelatorio.FILTRO_NOME)) || (criterios
													.containsKey(RelatorioEntity.FiltroRelatorio.FILTRO_NUMERO)))) {

									isContemCriterio = true;
								}
								if (isContemCriterio) {
									if (criterios.containsKey(RelatorioEntity.FiltroRelatorio.FILTRO_NOME_DISPOSITIVO)) {
										System.out
												.println("Filtro Dispositivo ID:"
														+ (Long) criterios
																.get(RelatorioEntity.FiltroRelatorio.FILTRO_NOME_DISPOSITIVO));
										// An event with no device never matches a device filter;
										// ids are compared as primitive longs.
										if ((evento.getDispositivo() == null)
												|| ((evento.getDispositivo() != null) && (evento.getDispositivo()
														.getId() != ((Long) criterios
														.get(RelatorioEntity.FiltroRelatorio.FILTRO_NOME_DISPOSITIVO))
														.longValue()))) {
											isValidaCriterio = false;
											System.out.println("Filtro Dispositivo:" + isValidaCriterio);
										}
									}
									if (criterios.containsKey(RelatorioEntity.FiltroRelatorio.FILTRO_TIPO_DISPOSITIVO)) {
										System.out
												.println("Filtro Tipo Dispositivo:"
														+ (Dispositivo.TipoDispositivo) criterios
																.get(RelatorioEntity.FiltroRelatorio.FILTRO_TIPO_DISPOSITIVO));
										// Device types are enum constants, so comparing with !=
										// checks identity.
										if ((evento.getDispositivo() == null)
												|| ((evento.getDispositivo() != null) && (evento.getDispositivo()
														.getTipoDispositivo() != (Dispositivo.TipoDispositivo) criterios
														.get(RelatorioEntity.FiltroRelatorio.FILTRO_TIPO_DISPOSITIVO)))) {
											isValidaCriterio = false;
											System.out.println("Filtro Tipo Dispositivo:" + isValidaCriterio);
										}
									}
									if (criterios.containsKey(RelatorioEntity.FiltroRelatorio.FILTRO_RECURSO)) {
										System.out.println("Filtro Tipo Recurso:"
												+ criterios.get(RelatorioEntity.FiltroRelatorio.FILTRO_RECURSO));
										// O relatório de dispositivos filtra pelo StatusEvento, o de usuários pelo TipoRecurso.
										Object recurso = isEventoUsuario ? evento.getTipoRecurso() : evento.getStatusEvento();
										// The criterion value is compared by reference, which
										// matches only the same enum constant.
										if ((recurso == null) || (recurso != criterios
														.get(RelatorioEntity.FiltroRelatorio.FILTRO_RECURSO))) {
											isValidaCriterio = false;
											System.out.println("Filtro Tipo Recurso:" + isValidaCriterio);
										}
									}

									// The user name and apartment filters apply only to the
									// user-event report.
									if (isEventoUsuario) {
										if (criterios.containsKey(RelatorioEntity.FiltroRelatorio.FILTRO_NOME)) {

											if ((evento.getUsuario() == null)
													|| ((evento.getUsuario() != null) && (evento.getUsuario().getId() != ((Long) criterios
															.get(RelatorioEntity.FiltroRelatorio.FILTRO_NOME))
															.longValue()))) {
												isValidaCriterio = false;
												System.out.println("Filtro Nome Usuario:" + isValidaCriterio);
											}
										}
										// A user with a null apartment does not match the number.
										if (criterios.containsKey(RelatorioEntity.FiltroRelatorio.FILTRO_NUMERO)) {
											if (evento.getUsuario() == null) {
												isValidaCriterio = false;
												System.out.println("Filtro Apartamento Usuario Vazio:" + isValidaCriterio);
											} else if (!((String) criterios.get(RelatorioEntity.FiltroRelatorio.FILTRO_NUMERO))
													.equals(evento.getUsuario().getApartamento())) {
												isValidaCriterio = false;
												System.out.println("Filtro Apartamento Usuario:" + isValidaCriterio);
											}
										}
									}
								}
								// Whatever the filters say, the event must also be a user access
								// event or a device event, depending on the report.
								if (isEventoUsuario) {
									if (!getEventoController().isEventoAcessoUsuario(evento)) {
										isValidaCriterio = false;
										System.out.println("N\u00e3o \u00e9 evento de Acesso de Usuario:" + isValidaCriterio);
									}
								} else if (!getEventoController().isEventoDispositivo(evento)) {
									isValidaCriterio = false;
									System.out.println("N\u00e3o \u00e9 evento de Dispositivo:" + isValidaCriterio);
								}
								// A match adds 1, and every third non-match also adds 1. For
								// example, a match followed by three misses gives quantidadeAtual
								// 2. This lets a walk over mostly filtered or already-stored ids
								// still reach quantidadeTotal.
								if (isValidaCriterio)
									quantidadeAtual += 1;
								else if (++quantidadeEventosIgnorados >= 3) {
									quantidadeAtual += 1;
									quantidadeEventosIgnorados = 0;
								}
								// With filters active, progress shows ids visited out of
								// quantidadeBusca; otherwise it shows counted events out of
								// quantidadeTotal.
								if (isContemCriterio)
									ObjetosGlobais.setMensagem("" + quantidadeEventos, quantidadeBusca);
								else {
									ObjetosGlobais.setMensagem("" + quantidadeAtual, quantidadeTotal);
								}
								if ((quantidadeEventos >= quantidadeBusca) || (quantidadeAtual >= quantidadeTotal)) {
									isBuscaFinalizada = true;
								}
							} else // fim isEventoOk
							{
								// Already-stored ids count here, so six stored ids in a row add 2
								// to quantidadeAtual.
								if (++quantidadeEventosIgnorados >= 3) {
									quantidadeAtual += 1;
									quantidadeEventosIgnorados = 0;
								}
								ObjetosGlobais.setMensagem("" + quantidadeAtual, quantidadeTotal);
								if ((quantidadeEventos >= quantidadeBusca) || (quantidadeAtual >= quantidadeTotal)) {
									isBuscaFinalizada = true;
								}
							}
							// On completion, progress is shown as full, the connection state is
							// restored and 10 is returned.
							if (isBuscaFinalizada) {
								ObjetosGlobais.setSincronizandoEvento(false);
								ObjetosGlobais.setMensagem("" + quantidadeTotal, quantidadeTotal);
								if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
									ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
								}
								return 10;
							}
						}
						// Walks from newest to oldest, so the most recent events are synced first.
						id -= 1L;
					}
				}
				// Reached when every id in the window was visited without hitting a limit, or when
				// nothing was missing.
				ObjetosGlobais.setSincronizandoEvento(false);
				System.out.println("Todos os eventos est\u00e3o no Banco:");
			}
		}
		// Progress is reported as full whichever way the walk ended.
		ObjetosGlobais.setMensagem("" + quantidadeTotal, quantidadeTotal);

		ObjetosGlobais.setSincronizandoEvento(false);
		if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
			ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
		}
		return 10;
	}

	private EventoController getEventoController() {
		if (this.eventoController == null)
			this.eventoController = new EventoController();
		return this.eventoController;
	}

	/**
	 * Returns a new list and leaves the input unchanged. It keeps every event except those from a
	 * CT5001P device whose status passes the contem test against
	 * StatusEvento.getListaSensoresIgnorados(). Events with no device are always kept.
	 */
	private List<EventoEntity> removeEventosSensorCT(List<EventoEntity> dados) {
		List<EventoEntity> retorno = new ArrayList<EventoEntity>();
		for (EventoEntity evento : dados) {
			if (evento.getDispositivo() != null) {
				if (evento.getDispositivo().getTipoDispositivo() == Dispositivo.TipoDispositivo.CT5001P) {
					if (!contem(StatusEvento.getListaSensoresIgnorados(), evento.getStatusEvento()))
						retorno.add(evento);
				} else
					retorno.add(evento);
			} else
				retorno.add(evento);
		}
		return retorno;
	}
}
