package br.com.pelretra.mipethernet.controller.base;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.entity.enums.BancosSGAEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.EventoEntity;
import br.com.pelretra.mipethernet.entity.model.FotoEntity;
import br.com.pelretra.mipethernet.entity.model.SoftwareConfiguracaoEntity;
import br.com.pelretra.mipethernet.entity.model.SoftwareTeclaEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity.TipoUpdateArquivo;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.protocolo.FlagEntity;
import br.com.pelretra.mipethernet.entity.service.SincronizacaoService;
import br.com.pelretra.mipethernet.sdk.DahuaSDK;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.BaseModel;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo.TipoDispositivo;
import br.com.pelretra.mipethernet.sdk.model.InfoSistema;
import br.com.pelretra.mipethernet.sdk.model.Veiculo;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoArquivo;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoRecurso;
import br.com.pelretra.mipethernet.uteis.StringsSistema;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Base for controllers of one model type. It holds the shared date rules, the file-time
 * bookkeeping and the event-text helpers. Every date helper here starts from getData.
 */
public abstract class BaseController<T extends BaseModel> {

	private SincronizacaoService sincronizacaoService;
	private DahuaSDK dahuaSDK;

	public abstract boolean validar();

	/**
	 * Retorna o condominio conectado para fazer busca nas informacoes no banco de
	 * dados.
	 * 
	 * @return CondominioEntity retorna a instancia do condominioEntity.
	 */
	public CondominioEntity buscarCondominioConectado() {
		// The connection's condominio is returned only when connected and when it has an id. In
		// the test version criaVersaoTeste runs and the lookup is retried. The retry repeats for
		// as long as the test flag stays set and no such condominio is found.
		if (ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado()) {
			if (ObjetosGlobais.getConexao().getCondominio() != null
					&& ObjetosGlobais.getConexao().getCondominio().getId() != null) {
				return ObjetosGlobais.getConexao().getCondominio();
			} else {
				if (ObjetosGlobais.isVersaoTeste()) {
					ObjetosGlobais.criaVersaoTeste();
					return buscarCondominioConectado();
				}
				return null;
			}
		} else {
			if (ObjetosGlobais.isVersaoTeste()) {
				ObjetosGlobais.criaVersaoTeste();
				return buscarCondominioConectado();
			}
			return null;

		}
	}

	/**
	 * Retorna data atual para ser inserido no registro.
	 * 
	 * @return Date retorna a data atual.
	 */
	public Date getData() {
		// Milliseconds are dropped, so every time produced here and by the methods built on it has
		// whole seconds.
		final Calendar gc = GregorianCalendar.getInstance();
		gc.set(Calendar.MILLISECOND, 0);
		if (ObjetosGlobais.isLogHorarioVeraoAtivo()) {
			System.out.println("gc Horario Java:" + gc.getTime());
			System.out.println("gc:" + gc);
			System.out.println("gc Timezone:" + gc.getTimeZone());
		}

		// Ajusta uma hora conforme a configuracao de horario de verao do software.
		if (ObjetosGlobais.getConfigSoftware().isHorarioDeVerao()) {
			if (ObjetosGlobais.isLogHorarioVeraoAtivo()) {
				System.out.println("Config Software:  habilitado horario de verão.");
				System.out.println("gc.getTimeZone().useDaylightTime():" + gc.getTimeZone().useDaylightTime());
			}

			if (gc.getTimeZone().useDaylightTime()) {
				if (!gc.getTimeZone().inDaylightTime(gc.getTime())) {
					if (ObjetosGlobais.isLogHorarioVeraoAtivo()) {
						System.out.println("gc.getTimeZone().inDaylightTime:"
								+ gc.getTimeZone().inDaylightTime(gc.getTime()));
						System.out.println("Config Software:  habilitado horario de verão. Adiciona 1 hora");
					}

					gc.add(Calendar.HOUR, +1);
				}
			} else {
				if (ObjetosGlobais.isLogHorarioVeraoAtivo()) {
					System.out.println("Config Software:  habilitado horario de verão. Adiciona 1 hora");
				}

				gc.add(Calendar.HOUR, +1);
			}

		} else {// Subtrai 1 hora quando o fuso esta em dia de horario de verao.
			if (ObjetosGlobais.isLogHorarioVeraoAtivo()) {
				System.out.println("Config Software:  desabilitado horario de verão.");
				System.out.println("gc.getTimeZone().useDaylightTime():" + gc.getTimeZone().useDaylightTime());
			}
			if (gc.getTimeZone().useDaylightTime()) {
				if (ObjetosGlobais.isLogHorarioVeraoAtivo()) {
					System.out
							.println("gc.getTimeZone().inDaylightTime:" + gc.getTimeZone().inDaylightTime(gc.getTime()));
				}
				if (gc.getTimeZone().inDaylightTime(gc.getTime())) {
					if (ObjetosGlobais.isLogHorarioVeraoAtivo()) {
						System.out.println(
								"Está em dia de horário de verão , prevalece os dados do SGA.  Subtrai uma hora");
					}

					gc.add(Calendar.HOUR, -1);
				}
			}
		}

		// The hour shift above also reaches getDataLimite, getDataInicio, getLocalDate and
		// getLocalTime, since they all start from this value.
		return gc.getTime();
	}

	/**
	 * Retorna data atual e as horas setada para ser maximo 23:59:59.
	 * 
	 * @return Date retorna a data atual modificada a data.
	 */
	public Date getDataLimite() {
		return this.getDataLimite(false);
	}

	/**
	 * Retorna data atual do aparelho modificada para ser enviado para o MIP, colocado a data de
	 * limite, para o limite maximo inserido.
	 * 
	 * @param isLimiteMaximo Booleano para definir o limite maximo.
	 * 
	 * @return Date retorna a data atual modificada a data.
	 */
	public Date getDataLimite(boolean isLimiteMaximo) {
		final Calendar gc = GregorianCalendar.getInstance();
		// The date part follows the hour shift from getData, so at 23:30 an added hour moves the
		// limit to the next day.
		gc.setTime(this.getData());

		// Validacao para fazer a data maxima.
		if (isLimiteMaximo) {
			// Calendar months are zero-based, so 11 is December and the maximum limit is
			// 31/12/2099 23:59:59.
			gc.set(Calendar.YEAR, 2099);
			gc.set(Calendar.MONTH, 11);
			gc.set(Calendar.DAY_OF_MONTH, 31);
		}

		// Milliseconds are already zero from getData, so the end of day is exactly 23:59:59.000.
		gc.set(Calendar.HOUR_OF_DAY, 23);
		gc.set(Calendar.MINUTE, 59);
		gc.set(Calendar.SECOND, 59);

		return gc.getTime();
	}

	/**
	 * Retorna data atual do aparelho modificada para ser enviado para o MIP, com as
	 * horas como 00:00:00.
	 * 
	 * @return retorna data instanciada pela data atual modificad
	 */
	public Date getDataInicio() {
		return this.getDataInicio(false);
	}

	/**
	 * Retorna data atual do aparelho modificada para ser enviado para o MIP, com as
	 * horas como 00:00:00 e, no limite minimo, a data como 01/01/2017.
	 * 
	 * @param isLimiteMinimo Booleano para definir o limite minimo.
	 * 
	 * @return retorna data instanciada pela data atual modificad
	 */
	public Date getDataInicio(boolean isLimiteMinimo) {
		final Calendar gc = GregorianCalendar.getInstance();
		gc.setTime(this.getData());

		// Validacao para fazer o limite minimo.
		if (isLimiteMinimo) {
			// With the minimum limit the result is always 01/01/2017 00:00:00, whatever the
			// current date.
			gc.set(Calendar.YEAR, 2017);
			gc.set(Calendar.MONTH, Calendar.JANUARY);
			gc.set(Calendar.DAY_OF_MONTH, 1);
		}

		gc.set(Calendar.HOUR_OF_DAY, 0);
		gc.set(Calendar.MINUTE, 0);
		gc.set(Calendar.SECOND, 0);

		return gc.getTime();
	}

	/**
	 * Retorna a data atual do registro sem as horas.
	 * 
	 * @return LocalDate retorna a data de hoje sem as horas.
	 */
	public LocalDate getLocalDate() {
		return this.getLocalDate(this.getData());
	}

	/**
	 * Retorna a data informada sem as horas.
	 * 
	 * @param data Data para retirar as horas.
	 * 
	 * @return LocalDate retorna a data de hoje sem as horas.
	 */
	public LocalDate getLocalDate(Date data) {
		// Converts in the system default zone. A Date from getData already carries the
		// daylight-saving shift.
		return data.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/**
	 * Retorna a hora informada sem a data.
	 *
	 * @return LocalTime retorna hora atual.
	 */
	public LocalTime getLocalTime() {
		return this.getLocalTime(this.getData());
	}

	/**
	 * Retorna a hora informada sem a data.
	 * 
	 * @param data Objeto com data para obter a hora
	 * 
	 * @return LocalTime retorna objeto LocalTime com data incorporada.
	 */
	public LocalTime getLocalTime(Date data) {
		return data.toInstant().atZone(ZoneId.systemDefault()).toLocalTime();
	}

	/**
	 * Retorna Data Formatada do objeto date.
	 * 
	 * @param data Data para formatar
	 * 
	 * @return String Retorna string formatada.
	 */
	protected String getDataFormatada(Date data) {
		return this.getDataFormatada(data, StringsSistema.getString("PELRETRA_DATA_HORA_FORMATADA"));
	}

	/**
	 * Retorna Data Formatada do objeto date com formato customizado.
	 * 
	 * @param data        Data para formatar
	 * @param formatoData formato da data/hora para ter no objeto retornado.
	 * 
	 * @return String Retorna string formatada.
	 */
	protected String getDataFormatada(Date data, String formatoData) {

		SimpleDateFormat dataFormatada = new SimpleDateFormat(formatoData);
		return dataFormatada.format(data);
	}

	/**
	 * Salva o tempo dos arquivos de forma geral com o tempo atual.
	 * 
	 * @param arquivo             TipoArquivo para salvar no banco a identificacao
	 *                            do arquivo.
	 * @param tipoUpdateArquivo   TipoArquivo para salvar no banco a identificacao
	 *                            de quem que vai carregar o arquivo (quem fez
	 *                            update).
	 * 
	 * @return boolean true caso tenha auterado o tempo do arquivo no banco
	 */
	protected boolean salvarTempoArquivo(TipoArquivo arquivo, TipoUpdateArquivo tipoUpdateArquivo) {
		return this.salvarTempoArquivo(null, arquivo, tipoUpdateArquivo);
	}

	/**
	 * Salva o tempo dos arquivos de forma geral o tempo atual do MIP, com o tempo
	 * anterior do arquivo que veio do MIP.
	 * 
	 * @param tempoArquivo        Objeto com o tempo do arquivo (Anterior) que veio
	 *                            do MIP para fazer o tempo de update.
	 * @param arquivo             TipoArquivo para salvar no banco a identificacao
	 *                            do arquivo.
	 * @param tipoUpdateArquivo   TipoArquivo para salvar no banco a identificacao
	 *                            de quem que vai carregar o arquivo (quem fez
	 *                            update).
	 * 
	 * @return boolean true caso tenha auterado o tempo do arquivo no banco
	 */
	protected boolean salvarTempoArquivo(TempoArquivoEntity tempoArquivo, TipoArquivo arquivo,
			TipoUpdateArquivo tipoUpdateArquivo) {
		return this.salvarTempoArquivo(tempoArquivo, arquivo, tipoUpdateArquivo, null);
	}

	/**
	 * Salva o tempo dos arquivos de forma geral o tempo atual do MIP, com o tempo
	 * anterior do arquivo que veio do MIP. e o tempo que o aparelho MIP enviou em
	 * troca do arquivo que foi copiado.
	 * 
	 * @param dado               Objeto com o tempo do arquivo (Anterior) que veio
	 *                           do MIP para fazer o tempo de update.
	 * @param arquivo            TipoArquivo para salvar no banco a identificacao do
	 *                           arquivo.
	 * @param tipoUpdateArquivo  TipoArquivo para salvar no banco a identificacao de
	 *                           quem que vai carregar o arquivo (quem fez update).
	 * @param data               Objeto com o tempo do MIP que foi enviado para fazer
	 *                           o tempo de update.
	 * 
	 * @return boolean true caso tenha auterado o tempo do arquivo no banco
	 */
	protected boolean salvarTempoArquivo(TempoArquivoEntity dado, TipoArquivo arquivo,
			TipoUpdateArquivo tipoUpdateArquivo, Date data) {
		// Verifica se tem condominio cadastrado para fazer a busca no banco de dados.
		final CondominioEntity condominio = this.buscarCondominioConectado();

		if (condominio != null) {
			// A null dado is replaced by a new entity. A passed one is changed in place and saved
			// with this condominio, file type, date and status.
			if (dado == null) {
				dado = new TempoArquivoEntity();
			}
			dado.setCondominioEntity(condominio);

			// A null file type means all files. It falls into the default branch below, which
			// stamps every listed time field.
			if (arquivo == null) {
				arquivo = TipoArquivo.TEMPO_TODOS_ARQUIVOS;
			}

			dado.setTipoArquivo(arquivo);

			// Verifica se a data que veio no parametro esta nula, caso esteja, pega a data
			// atual.
			if (data == null) {
				dado.setDataRegistro(this.getData());
			} else {
				dado.setDataRegistro(data);
			}
			dado.setStatus(StatusSistema.ATIVO);

			// Define o id conforme o tipo de update do arquivo (MIP/SGA).
			if (tipoUpdateArquivo != null) {
				// The id selects the row: 1 for the MIP copy and 2 for the SGA copy. Any other or
				// null update type leaves the id null.
				if (tipoUpdateArquivo == TipoUpdateArquivo.ARQUIVO_MIP) {
					dado.setId(1l);
				} else if (tipoUpdateArquivo == TipoUpdateArquivo.ARQUIVO_SGA) {
					dado.setId(2l);
				} else {
					dado.setId(null);
				}
			} else {
				// Sem tipo de update, o id fica nulo.
				dado.setId(null);
			}

			// Faz a validacao para pegar o arquivo. E inserir para fazer a validacao dele.
			System.out.println("Atualizando Tempo dos Arquivos. TipoUpdateArquivo:" + tipoUpdateArquivo);
			System.out.println("Atualizando Tempo dos Arquivos. TipoArquivo:" + arquivo);
			// Only the field for this file type gets the date. The other time fields keep what
			// dado already held, which matters when a dado from the MIP is passed in.
			switch (arquivo) {
			case TEMPO_CONDOMINIO:
				dado.setCondominio(dado.getDataRegistro());
				break;
			case TEMPO_CONFIG:
				dado.setConfig(dado.getDataRegistro());
				break;
			case TEMPO_CHAVEIRO_TAG:
				dado.setChaveiroTAG(dado.getDataRegistro());
				break;
			case TEMPO_CONTROLE_RF:
				dado.setControleRF(dado.getDataRegistro());
				break;
			case TEMPO_DISPOSITIVO:
				dado.setDispositivo(dado.getDataRegistro());
				break;
			case TEMPO_FERIADO:
				dado.setFeriado(dado.getDataRegistro());
				break;
			case TEMPO_REDE:
				dado.setRede(dado.getDataRegistro());
				break;
			case TEMPO_TEMPLATE:
				dado.setTemplate(dado.getDataRegistro());
				break;
			case TEMPO_USUARIO:
				dado.setUsuario(dado.getDataRegistro());
				break;
			case TEMPO_USUARIO_VISITANTE:
				dado.setUsuarioVisitante(dado.getDataRegistro());
				break;
			case TEMPO_CHAVEIRO_TAG_VISITANTE:
				dado.setChaveiroTAGVisitante(dado.getDataRegistro());
				break;
			case TEMPO_CONTROLE_RF_VISITANTE:
				dado.setControleRFVisitante(dado.getDataRegistro());
				break;
			case TEMPO_FACE:
				dado.setFace(dado.getDataRegistro());
				break;
			default:
				dado.setCondominio(dado.getDataRegistro());
				dado.setRede(dado.getDataRegistro());
				dado.setConfig(dado.getDataRegistro());
				dado.setDispositivo(dado.getDataRegistro());
				dado.setUsuario(dado.getDataRegistro());
				dado.setChaveiroTAG(dado.getDataRegistro());
				dado.setControleRF(dado.getDataRegistro());
				dado.setTemplate(dado.getDataRegistro());
				dado.setFeriado(dado.getDataRegistro());
				dado.setUsuarioVisitante(dado.getDataRegistro());
				dado.setChaveiroTAGVisitante(dado.getDataRegistro());
				dado.setControleRFVisitante(dado.getDataRegistro());
			}

			// Insere em uma lista de tipoArquivo para fazer o update. o metodo.
			final List<TipoArquivo> tipoArquivoList = Arrays.asList(arquivo);

			// Faz o update no banco de dados.
			return this.getSincronizacaoService().atualizarTempoUpdateDosArquivos(dado, tipoArquivoList);

		}
		// False means no condominio was found and nothing was written.
		return false;
	}

	/**
	 * Salva os tempos (atual) dos arquivos recebidos.
	 * 
	 * @param tipoUpdateArquivo TipoArquivo para salvar no banco de quem fez a
	 *                          configuração.
	 * @param arquivos          Array de TipoArquivo contendo a identificação previa
	 *                          dos tempos dos arquivos a serem salvos.
	 * 
	 * @return boolean true se salvou o tempo do arquivo.
	 */
	protected boolean salvarTempoArquivo(TipoUpdateArquivo tipoUpdateArquivo, TipoArquivo... arquivos) {

		// Verifica se tem condominio cadastrado para fazer a busca no banco de dados.
		final CondominioEntity condominio = this.buscarCondominioConectado();

		if (condominio != null) {
			// A fresh entity is always used, stamped with the current time from getData. The id
			// follows the same rule as above: 1 for MIP, 2 for SGA.
			final TempoArquivoEntity dado = new TempoArquivoEntity();

			dado.setCondominioEntity(condominio);
			dado.setDataRegistro(this.getData());
			dado.setStatus(StatusSistema.ATIVO);

			// Define o id conforme o tipo de update do arquivo (MIP/SGA).
			if (tipoUpdateArquivo != null) {
				if (tipoUpdateArquivo == TipoUpdateArquivo.ARQUIVO_MIP) {
					dado.setId(1l);
				} else if (tipoUpdateArquivo == TipoUpdateArquivo.ARQUIVO_SGA) {
					dado.setId(2l);
				} else {
					dado.setId(null);
				}
			} else {
				// Sem tipo de update, o id fica nulo.
				dado.setId(null);
			}
			// Faz a validacao para pegar o arquivo. E inserir para fazer a validacao dele.
			if (arquivos != null && arquivos.length > 0) {
				// Each given type stamps its own field with the same time, so a repeated type just
				// sets the same date again.
				for (TipoArquivo arquivo : arquivos) {
					switch (arquivo) {
					case TEMPO_CONDOMINIO:
						dado.setCondominio(dado.getDataRegistro());
						break;
					case TEMPO_CONFIG:
						dado.setConfig(dado.getDataRegistro());
						break;
					case TEMPO_CHAVEIRO_TAG:
						dado.setChaveiroTAG(dado.getDataRegistro());
						break;
					case TEMPO_CONTROLE_RF:
						dado.setControleRF(dado.getDataRegistro());
						break;
					case TEMPO_DISPOSITIVO:
						dado.setDispositivo(dado.getDataRegistro());
						break;
					case TEMPO_FERIADO:
						dado.setFeriado(dado.getDataRegistro());
						break;
					case TEMPO_REDE:
						dado.setRede(dado.getDataRegistro());
						break;
					case TEMPO_TEMPLATE:
						dado.setTemplate(dado.getDataRegistro());
						break;
					case TEMPO_USUARIO:
						dado.setUsuario(dado.getDataRegistro());
						break;
					case TEMPO_USUARIO_VISITANTE:
						dado.setUsuarioVisitante(dado.getDataRegistro());
						break;
					case TEMPO_CHAVEIRO_TAG_VISITANTE:
						dado.setChaveiroTAGVisitante(dado.getDataRegistro());
						break;
					case TEMPO_CONTROLE_RF_VISITANTE:
						dado.setControleRFVisitante(dado.getDataRegistro());
						break;
					case TEMPO_FACE:
						dado.setFace(dado.getDataRegistro());
						break;
					default:
						dado.setCondominio(dado.getDataRegistro());
						dado.setRede(dado.getDataRegistro());
						dado.setConfig(dado.getDataRegistro());
						dado.setDispositivo(dado.getDataRegistro());
						dado.setUsuario(dado.getDataRegistro());
						dado.setChaveiroTAG(dado.getDataRegistro());
						dado.setControleRF(dado.getDataRegistro());
						dado.setTemplate(dado.getDataRegistro());
						dado.setFeriado(dado.getDataRegistro());
						dado.setUsuarioVisitante(dado.getDataRegistro());
						dado.setChaveiroTAGVisitante(dado.getDataRegistro());
						dado.setControleRFVisitante(dado.getDataRegistro());
						dado.setFace(dado.getDataRegistro());
					}
				}
			} else {
				// When no types are given, all thirteen time fields, face included, are stamped.
				dado.setCondominio(dado.getDataRegistro());
				dado.setRede(dado.getDataRegistro());
				dado.setConfig(dado.getDataRegistro());
				dado.setDispositivo(dado.getDataRegistro());
				dado.setUsuario(dado.getDataRegistro());
				dado.setChaveiroTAG(dado.getDataRegistro());
				dado.setControleRF(dado.getDataRegistro());
				dado.setTemplate(dado.getDataRegistro());
				dado.setFeriado(dado.getDataRegistro());
				dado.setUsuarioVisitante(dado.getDataRegistro());
				dado.setChaveiroTAGVisitante(dado.getDataRegistro());
				dado.setControleRFVisitante(dado.getDataRegistro());
				dado.setFace(dado.getDataRegistro());
			}

			System.out.println("Atualizando Tempo dos Arquivos. TipoUpdateArquivo:" + tipoUpdateArquivo);
			System.out.println("Atualizando Tempo dos Arquivos. TipoArquivo:" + arquivos);

			// Insere em uma lista de tipoArquivo para fazer o update. o metodo.
			final List<TipoArquivo> tipoArquivoList = Arrays.asList(arquivos);

			// Faz o update no banco de dados.
			return this.getSincronizacaoService().atualizarTempoUpdateDosArquivos(dado, tipoArquivoList);
		}
		return false;

	}

	/**
	 * Salva os tempos (datas passadas) dos arquivos recebidos e o do MIP ou SGA que
	 * vem o tempo.
	 * 
	 * @param tipoUpdateArquivo TipoArquivo para salvar no banco de quem fez a
	 *                          configuração.
	 * @param data              Data com o registro de fazer o logs.
	 * @param arquivos          Array de TipoArquivo contendo a identificação previa
	 *                          dos tempos dos arquivos a serem salvos.
	 * 
	 * @return boolean true se salvou o tempo do arquivo.
	 */
	protected boolean salvarTempoArquivo(TipoUpdateArquivo tipoUpdateArquivo, Date data, TipoArquivo... arquivos) {

		// Verifica se tem condominio cadastrado para fazer a busca no banco de dados.
		final CondominioEntity condominio = this.buscarCondominioConectado();

		if (condominio != null) {
			final TempoArquivoEntity dado = new TempoArquivoEntity();

			dado.setCondominioEntity(condominio);
			// dataRegistro is always the current time. The data parameter only goes into the
			// per-file fields, and a null data falls back to dataRegistro.
			dado.setDataRegistro(this.getData());
			dado.setStatus(StatusSistema.ATIVO);

			// Define o id conforme o tipo de update do arquivo (MIP/SGA).
			if (tipoUpdateArquivo != null) {
				if (tipoUpdateArquivo == TipoUpdateArquivo.ARQUIVO_MIP) {
					dado.setId(1l);
				} else if (tipoUpdateArquivo == TipoUpdateArquivo.ARQUIVO_SGA) {
					dado.setId(2l);
				} else {
					dado.setId(null);
				}
			} else {
				// Sem tipo de update, o id fica nulo.
				dado.setId(null);
			}
			// Faz a validacao para pegar o arquivo. E inserir para fazer a validacao dele.
			if (arquivos != null && arquivos.length > 0) {
				for (TipoArquivo arquivo : arquivos) {
					switch (arquivo) {
					case TEMPO_CONDOMINIO:
						if (data != null) {
							dado.setCondominio(data);
						} else {
							dado.setCondominio(dado.getDataRegistro());
						}
						break;
					case TEMPO_CONFIG:
						if (data != null) {
							dado.setConfig(data);
						} else {
							dado.setConfig(dado.getDataRegistro());
						}
						break;
					case TEMPO_CHAVEIRO_TAG:
						if (data != null) {
							dado.setChaveiroTAG(data);
						} else {
							dado.setChaveiroTAG(dado.getDataRegistro());
						}
						break;
					case TEMPO_CONTROLE_RF:
						if (data != null) {
							dado.setControleRF(data);
						} else {
							dado.setControleRF(dado.getDataRegistro());
						}
						break;
					case TEMPO_DISPOSITIVO:
						if (data != null) {
							dado.setDispositivo(data);
						} else {
							dado.setDispositivo(dado.getDataRegistro());
						}
						break;
					case TEMPO_FERIADO:
						if (data != null) {
							dado.setFeriado(data);
						} else {
							dado.setFeriado(dado.getDataRegistro());
						}
						break;
					case TEMPO_REDE:
						if (data != null) {
							dado.setRede(data);
						} else {
							dado.setRede(dado.getDataRegistro());
						}
						break;
					case TEMPO_TEMPLATE:
						if (data != null) {
							dado.setTemplate(data);
						} else {
							dado.setTemplate(dado.getDataRegistro());
						}
						break;
					case TEMPO_USUARIO:
						if (data != null) {
							dado.setUsuario(data);
						} else {
							dado.setUsuario(dado.getDataRegistro());
						}
						break;
					case TEMPO_USUARIO_VISITANTE:
						if (data != null) {
							dado.setUsuarioVisitante(data);
						} else {
							dado.setUsuarioVisitante(dado.getDataRegistro());
						}
						break;
					case TEMPO_CHAVEIRO_TAG_VISITANTE:
						if (data != null) {
							dado.setChaveiroTAGVisitante(data);
						} else {
							dado.setChaveiroTAGVisitante(dado.getDataRegistro());
						}
						break;
					case TEMPO_CONTROLE_RF_VISITANTE:
						if (data != null) {
							dado.setControleRFVisitante(data);
						} else {
							dado.setControleRFVisitante(dado.getDataRegistro());
						}
						break;
					case TEMPO_FACE:
						if (data != null) {
							dado.setFace(data);
						} else {
							dado.setFace(dado.getDataRegistro());
						}
						break;
					default:
						if (data != null) {
							dado.setCondominio(data);
							dado.setRede(data);
							dado.setConfig(data);
							dado.setDispositivo(data);
							dado.setUsuario(data);
							dado.setChaveiroTAG(data);
							dado.setControleRF(data);
							dado.setTemplate(data);
							dado.setFeriado(data);
							dado.setUsuarioVisitante(data);
							dado.setChaveiroTAGVisitante(data);
							dado.setControleRFVisitante(data);
							dado.setFace(data);
						} else {
							dado.setCondominio(dado.getDataRegistro());
							dado.setRede(dado.getDataRegistro());
							dado.setConfig(dado.getDataRegistro());
							dado.setDispositivo(dado.getDataRegistro());
							dado.setUsuario(dado.getDataRegistro());
							dado.setChaveiroTAG(dado.getDataRegistro());
							dado.setControleRF(dado.getDataRegistro());
							dado.setTemplate(dado.getDataRegistro());
							dado.setFeriado(dado.getDataRegistro());
							dado.setUsuarioVisitante(dado.getDataRegistro());
							dado.setChaveiroTAGVisitante(dado.getDataRegistro());
							dado.setControleRFVisitante(dado.getDataRegistro());
							dado.setFace(dado.getDataRegistro());
						}
					}
				}
			} else {
				// With no types given, every time field, face included, gets data, or dataRegistro
				// when data is null.
				if (data != null) {
					dado.setCondominio(data);
					dado.setRede(data);
					dado.setConfig(data);
					dado.setDispositivo(data);
					dado.setUsuario(data);
					dado.setChaveiroTAG(data);
					dado.setControleRF(data);
					dado.setTemplate(data);
					dado.setFeriado(data);
					dado.setUsuarioVisitante(data);
					dado.setChaveiroTAGVisitante(data);
					dado.setControleRFVisitante(data);
					dado.setFace(data);
				} else {
					dado.setCondominio(dado.getDataRegistro());
					dado.setRede(dado.getDataRegistro());
					dado.setConfig(dado.getDataRegistro());
					dado.setDispositivo(dado.getDataRegistro());
					dado.setUsuario(dado.getDataRegistro());
					dado.setChaveiroTAG(dado.getDataRegistro());
					dado.setControleRF(dado.getDataRegistro());
					dado.setTemplate(dado.getDataRegistro());
					dado.setFeriado(dado.getDataRegistro());
					dado.setUsuarioVisitante(dado.getDataRegistro());
					dado.setChaveiroTAGVisitante(dado.getDataRegistro());
					dado.setControleRFVisitante(dado.getDataRegistro());
					dado.setFace(dado.getDataRegistro());
				}
			}

			System.out.println("Atualizando Tempo dos Arquivos. TipoUpdateArquivo:" + tipoUpdateArquivo);
			System.out.println("Atualizando Tempo dos Arquivos. TipoArquivo:" + arquivos);

			// Insere em uma lista de tipoArquivo para fazer o update. o metodo.
			final List<TipoArquivo> tipoArquivoList = Arrays.asList(arquivos);

			// Faz o update no banco de dados.
			return this.getSincronizacaoService().atualizarTempoUpdateDosArquivos(dado, tipoArquivoList);
		}
		return false;

	}

	/**
	 * Retorna verdadeiro/falso se a existe igualdade da lista com o objeto.
	 * 
	 * @param <T> Tipo do dado generico
	 * @param lista  Lista de dados, podendo ser de uma classe especifica
	 * @param item Objeto do tipo generico.
	 * 
	 * @return boolean//True - Se existe a igualdade,false para retorno negativo.
	 */
	public <T> boolean contem(final List<T> lista, final T item) {
		// A null item is never found, even when the list holds null. The list itself must not be
		// null.
		if (item == null) {
			return false;
		}
		for (final T itemLista : lista) {
			// Identity is checked first, then the item's equals decides.
			if (itemLista == item || item.equals(itemLista)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Retorna o sicronizacao Service instanciado.
	 * 
	 * @return SincronizacaoService Retorna a instancia.
	 */
	protected SincronizacaoService getSincronizacaoService() {
		// Created on first use and then reused for every later call on this controller instance.
		if (this.sincronizacaoService == null) {
			this.sincronizacaoService = new SincronizacaoService();
		}
		return this.sincronizacaoService;
	}

	/*
	 * Metodo para validar se a STRING representa um numero inteiro.
	 */
	public boolean isNumerico(final String str) {
		// Surrounding spaces are ignored, a sign is accepted, and the value must fit in a long. "
		// 42 " and "-7" pass, while "1.5" and "9223372036854775808" fail. A null string ends in
		// the general catch and gives false.
		try {
			Long.parseLong(str.trim());
			return true;
		}
		catch (NumberFormatException nfe) {
			return false;
		}
		catch (final Exception e) {
			return false;
		}
	}

	/*
	 * Metodo para validar se a STRING representa um numero hexadecimal.
	 */
	public boolean isHexaNumero(final String str) {
		// Hex digits in either case pass, with an optional sign, but a "0x" prefix does not. "ff"
		// and "1A2B" pass, "0xff" fails. The value must fit in a long, and a null string gives
		// false.
		try {
			Long.parseLong(str.trim(), 16);
			return true;
		}
		catch (NumberFormatException nfe) {
			return false;
		}
		catch (final Exception e) {
			return false;
		}
	}

	/**
	 * Atualiza Dados TeclaSoftware se a tecla tem o mesmo dispositivo. Tecla pode
	 * ser cadastrada no config do software e precisa atualizar o nome.
	 * 
	 * @param dispositivo Dispositivo com ID e o nome atualizado.
	 */
	public void atualizaTeclaAcionamento(DispositivoEntity dispositivo) {
		final SoftwareConfiguracaoEntity configSoftware = ObjetosGlobais.getConfigSoftware();
		if (!configSoftware.getTeclaSoftware().isEmpty()) {
			for (Map.Entry<SoftwareTeclaEntity.SoftwareTeclasOpcao, SoftwareTeclaEntity> tecla : configSoftware
					.getTeclaSoftware().entrySet()) {
				// Keys are matched by device id, and the name is changed in place on the global
				// software configuration. Keys with no device are skipped, and nothing is written
				// to the database here.
				if (tecla.getValue().getDispositivo() != null
						&& tecla.getValue().getDispositivo().getId().equals(dispositivo.getId())) {
					tecla.getValue().getDispositivo().setNome(dispositivo.getNome());
				}
			}
		}
	}

	/**
	 * Adiciona tipo do dispositivo na lista total de dispositivos existentes no
	 * banco.
	 * 
	 */
	public void addTipoDispositivo(TipoDispositivo tipoDispositivo) {
		final CondominioEntity condominio = this.buscarCondominioConectado();
		// contem keeps each device type once in the connection's list. Nothing is added when no
		// condominio is found.
		if (condominio != null && !this.contem(ObjetosGlobais.getConexao().getListaTiposDispositivos(),tipoDispositivo)) {
			ObjetosGlobais.getConexao().addListaTiposDispositivos(tipoDispositivo);
		}
	}
	
	/**
	 * Verifica existencia de um tipo na lista de dispositivos.
	 * 
	 * @param listaDispositivosTotal Dispositivos a serem procurados.
	 * @param listaDispositivos Dispositivos a serem utilizados na comparacao.
	 * 
	 * @return boolean caso algum item da lista de dispositivos exista na lista total de dispositivos retornado true;
	 * caso não retorno é false.
	 */
	protected boolean verificaTipoDispositivoExistente(List<TipoDispositivo> listaDispositivosTotal, List<TipoDispositivo> listaDispositivos) {
		// True at the first type present in both lists. An empty list on either side gives false.
		for(TipoDispositivo tipoSistema : listaDispositivosTotal) {
			// Verifica se existe os dispositivos informados dentro do equipamento.
			if(this.contem(listaDispositivos, tipoSistema)) {
				return true; // Se contem, não precisa validar mais, partindo para sair do FOR.
			}
		}
		return false;
	}

	/**
	 * Metodo para fazer a solicitação para os dados inválidos da MIP serem removidos da base de dados.
	 * 
	 * @param qtdRegistrosMIP qtd de recursos que estão cadastrado no MIP.
	 * 
	 * @return Integer retorna sempre 10.
	 */
	protected int apagarDadosInvalidos(final InfoSistema qtdRegistrosMIP) {
		return this.apagarDadosInvalidos(qtdRegistrosMIP, false);
	}

	/**
	 * Metodo para fazer a solicitação para os dados inválidos da MIP serem removidos da base de dados.
	 * 
	 * @param qtdRegistrosMIP qtd de recursos que estão cadastrado no MIP.
	 * @param isApenasTeclas Booleano para validar se é apenas apagar a tecla.
	 * 
	 * @return Integer retorna sempre 10.
	 */
	protected int apagarDadosInvalidos(final InfoSistema qtdRegistrosMIP, boolean isApenasTeclas) {
		final CondominioEntity condominio = this.buscarCondominioConectado();
		// The service is only called with a condominio, a connection and MIP counts, but 10 is
		// returned either way.
		if (condominio != null && ObjetosGlobais.getConexao() != null && qtdRegistrosMIP != null) {
			this.getSincronizacaoService().apagarDadosInvalidos(ObjetosGlobais.getConexao().getCondominio(),
					qtdRegistrosMIP, isApenasTeclas);
		}
		return 10;

	}

	/**
	 * Busca a string referente a saida acionada no evento.
	 * 
	 * @param evento Evento a ser validado.
	 * 
	 * @return String Retorno do recurso acionado caso nao encontrado, retorna uma
	 *         string vazia.
	 */
	public String buscaSaidaAcionada(final EventoEntity evento) {
		final StringBuilder retorno = new StringBuilder();
		// idAcionamento 1 names output one, 2 names output two, and 3 names both joined by " e ".
		// Any other value, or an event with no device, gives an empty string.
		if (evento.getDispositivo() != null && evento.getIdAcionamento() != null && evento.getIdAcionamento() > 0
				&& evento.getIdAcionamento() < 4) {
			switch (evento.getIdAcionamento()) {
			case 1:
				// A null or empty custom output name falls back to the localized default label.
				retorno.append(evento.getDispositivo().getNomeSaidaUm() != null
						&& !evento.getDispositivo().getNomeSaidaUm().isEmpty() ? evento.getDispositivo().getNomeSaidaUm()
								: StringsSistema.getString("PELRETRA_SAIDA_1"));
				break;
			case 2:
				retorno.append(evento.getDispositivo().getNomeSaidaDois() != null
						&& !evento.getDispositivo().getNomeSaidaDois().isEmpty()
								? evento.getDispositivo().getNomeSaidaDois()
								: StringsSistema.getString("PELRETRA_SAIDA_2"));
				break;
			case 3:
				retorno.append(evento.getDispositivo().getNomeSaidaUm() != null
						&& !evento.getDispositivo().getNomeSaidaUm().isEmpty() ? evento.getDispositivo().getNomeSaidaUm()
								: StringsSistema.getString("PELRETRA_SAIDA_1"));
				retorno.append(" e " + (evento.getDispositivo().getNomeSaidaDois() != null
						&& !evento.getDispositivo().getNomeSaidaDois().isEmpty()
								? evento.getDispositivo().getNomeSaidaDois()
								: StringsSistema.getString("PELRETRA_SAIDA_2")));
				break;
			default:
				break;
			}
		}
		return retorno.toString();
	}

	/**
	 * Retorna o recurso de um evento do condominio.
	 * 
	 * @param evento Evento a ser validado.
	 * 
	 * @return String Retorno do recurso acionado caso nao encontrado, retorna uma
	 *         string vazia.
	 */
	public String buscaRecursoEvento(final EventoEntity evento) {
		final StringBuilder retorno = new StringBuilder();
		if (evento.getTipoRecurso() != null && evento.getTipoRecurso() != TipoRecurso.INDEFINIDO) {
			// The key is built from the resource type, so each TipoRecurso other than INDEFINIDO
			// needs a matching PELRETRA_RECURSO_ entry in the strings.
			retorno.append(StringsSistema.getString("PELRETRA_RECURSO_" + evento.getTipoRecurso()));
			if (evento.getTipoRecurso() == TipoRecurso.RF && evento.getRf() != null) {
				if (evento.getRf().getCodigo() != null) {
					// Integer.toHexString gives lowercase digits without padding, so code 255 is
					// shown as 0xff.
					final String codigo = "0x" + Integer.toHexString(evento.getRf().getCodigo().intValue());
					retorno.append(" - " + StringsSistema.getString("PELRETRA_CODIGO") + ":" + codigo);
				}
				// The low-battery note is only added for RF resources.
				if (evento.getRf() != null && evento.getRf().isBateriaBaixa()) {
					retorno.append(" - " + StringsSistema.getString("PELRETRA_BATERIA_BAIXA"));
				}
			} else if (evento.getTipoRecurso() == TipoRecurso.TAG && evento.getTag() != null
					&& evento.getTag().getCodigo() != null) {
				final String codigo = "0x" + Integer.toHexString(evento.getTag().getCodigo().intValue());
				retorno.append(" - " + StringsSistema.getString("PELRETRA_CODIGO") + ":" + codigo);
			}
		}
		return retorno.toString();
	}

	/**
	 * Retorna o veiculo do evento do condominio.
	 * 
	 * @param evento Evento a ser validado.
	 * 
	 * @return String Retorno do Veiculo acionado caso nao encontrado, retorna uma
	 *         string vazia.
	 */
	public String buscaVeiculoEvento(final EventoEntity evento) {
		final StringBuilder retorno = new StringBuilder();
		Veiculo veiculoRecurso = null;
		// The vehicle comes from the first source that has one, in the order RF, TAG, template,
		// face.
		if (evento.getRf() != null && evento.getRf().getVeiculo() != null) {
			veiculoRecurso = evento.getRf().getVeiculo();
		} else if (evento.getTag() != null && evento.getTag().getVeiculo() != null) {
			veiculoRecurso = evento.getTag().getVeiculo();
		} else if (evento.getTemplate() != null && evento.getTemplate().getVeiculo() != null) {
			veiculoRecurso = evento.getTemplate().getVeiculo();
		} else if(evento.getFace() != null && evento.getFace().getVeiculo() != null) {
			veiculoRecurso = evento.getFace().getVeiculo();
		}
		if (veiculoRecurso != null) {
			if (veiculoRecurso.getModelo() != null && !veiculoRecurso.getModelo().isEmpty()) {
				retorno.append(veiculoRecurso.getModelo() + "/ ");
			}
			if (veiculoRecurso.getPlaca() != null && !veiculoRecurso.getPlaca().isEmpty()) {
				retorno.append(veiculoRecurso.getPlaca() + "/ ");
			}
			if (veiculoRecurso.getCor() != null && !veiculoRecurso.getCor().isEmpty()) {
				retorno.append(veiculoRecurso.getCor() + "/ ");
			}
			// Removendo a ultima barra, para ficar em padrão.
			if (retorno.length() > 2) {
				// Each filled part ends with "/ ", so dropping the last two characters gives "Gol/
				// ABC1234/ Prata" for model, plate and colour. Empty parts are skipped, and no
				// vehicle gives an empty string.
				return retorno.substring(0, retorno.length() - 2);
			}
		}

		return retorno.toString();
	}

	/**
	 * Retorna o Apartamento do evento do condominio.
	 * 
	 * @param usuario     Dono do recursos que foi acionado.
	 * @param isNomeBloco Atributo para adicionar o bloco precedido do rotulo de
	 *                    bloco.
	 * 
	 * @return String Retorno do Apartamento caso nao encontrado, retorna uma
	 *         string vazia.
	 */
	public String buscaAptoEvento(final UsuarioEntity usuario, boolean isNomeBloco) {
		final StringBuilder retorno = new StringBuilder();

		if (usuario != null) {
			if (usuario.getApartamento() != null && !usuario.getApartamento().isEmpty()) {
				retorno.append(usuario.getApartamento());

				// With isNomeBloco, block A on apartment 101 gives 101 - <block label>: A. Without
				// it the result is 101 - A.
				if (isNomeBloco) {// Adiciona o bloco com o rotulo de bloco.
					if (usuario.getBloco() != null && !usuario.getBloco().isEmpty()) {
						retorno.append(" - " + StringsSistema.getString("PELRETRA_BLOCO") + ": " + usuario.getBloco());
					}
				} else {
					if (usuario.getBloco() != null && !usuario.getBloco().isEmpty()) {
						retorno.append(" - " + usuario.getBloco());
					}
				}

			}

			// Adiciona a categoria do usuario, as demais sao tratadas como morador.
			if (usuario.getTipoUsuario() != null) {
				// Every category other than PRESTADOR_SERVICO and VISITANTE is shown as MORADOR.
				// The category is appended even with no apartment, and the text then starts with "
				// - ".
				if (usuario.getTipoUsuario() == Categoria.PRESTADOR_SERVICO
						|| usuario.getTipoUsuario() == Categoria.VISITANTE) {
					retorno.append(" - " + StringsSistema.getString("PELRETRA_" + usuario.getTipoUsuario()));
				} else {
					retorno.append(" - " + StringsSistema.getString("PELRETRA_" + Categoria.MORADOR));
				}
			}
		}

		return retorno.toString();
	}

	/**
	 * Metodo para verificar a quantidade de recursos a ser sincronizada. Retorna o
	 * flag do MIP, 10 se a busca foi executada com sucesso; em caso de falha o
	 * retorno da conexao e setado como 137.
	 * 
	 * @param conexao para conectar no dispositivo MIP.
	 * 
	 * @return int flag retornado pelo MIP.
	 */
	public int buscarDadosSincronismo(ConexaoEntity conexao) {
		int flag = -1;
		final InfoSistema sistema = MIPEthernet.verificarSincronismo(conexao);
		flag = sistema.getRetorno();
		// The MIP code is returned as received. The counts are kept on the connection only for
		// code 10 on a connected link. Otherwise the logged user is cleared and the connection's
		// retorno becomes 137, while the caller still gets the MIP code.
		if (sistema.getRetorno() == 10 && conexao.isConectado()) {
			System.out.println("Conexao -- Conseguiu Buscar a quantidade de recursos cadastrados no MIP.");
			System.out.println(sistema);
			conexao.setInfoSistema(sistema);

		} else {
			conexao.setUsuarioLogado(null);
			conexao.setRetorno(FlagEntity.ERRO_BUSCA);
		}
		return flag;
	}

	/**
	 * Busca as informações do SGA.
	 * 
	 * @param conexao conexao para conectar no dispositivo MIP.
	 * @param apenasAtivo Booleano para filtrar os recursos sendo ativos por padrao
	 *                    mandado true.
	 * 
	 * @return InfoSistema com as quantidades do sgaIP.
	 */
	public InfoSistema buscarDadosSincronismoSGA(ConexaoEntity conexao, boolean apenasAtivo) {
		InfoSistema sistema = null;

		// The condominio comes from the connection resolved by ObjetosGlobais.getConexao. Without
		// one the result is null, not an empty InfoSistema.
		final CondominioEntity condominio = ObjetosGlobais.getConexao(conexao).getCondominio();

		if (condominio != null) {
			// Busca o dado no SGA.
			sistema = this.getSincronizacaoService().buscarDadosSincronismoSGA(condominio, apenasAtivo);

		}
		return sistema;
	}
	
	/**
	 * Executa o comando para fazer a operação utilizando o progrma do postgres.
	 * 
	 * @param caminhoArquivo caminho do arquivo usado no comando.
	 * @param isVersaoCliente Booleano para identificar se é esta rodando localmente.
	 * @param tipo String para identificar se é backup ou restore.
	 * @param isVersaoNova Booleano para identificar se é a versão nova do banco.
	 * 
	 * @return boolean true - Caso funcionado. false - sério de erro do processo.
	 */
	protected boolean executaComandoPostgres(String caminhoArquivo, boolean isVersaoCliente, String tipo, boolean isVersaoNova) {
		// Retorna os parametros para ser usado.
		List<String> parametros = this.getPostgresParametros(caminhoArquivo, isVersaoCliente, tipo,
				isVersaoNova);
		// Fora do Windows as ferramentas ficam em psql/bin, sem a extensão .exe.
		if (!parametros.isEmpty() && !System.getProperty("os.name").startsWith("Windows")) {
			parametros.set(0, parametros.get(0).replace('\\', '/').replaceAll("\\.exe$", ""));
		}
		// The password goes to the child process through PGPASSWORD, which pg_dump and pg_restore
		// read. It therefore stays out of the argument list, and no password prompt waits for
		// input.
		try {
			// Organiza os parâmetros.
			ProcessBuilder pb = new ProcessBuilder(parametros);
			// Coloca a senha como variável de ambiente.
			pb.environment().put("PGPASSWORD", BancosSGAEnum.SGA_IP.getSenha());

			// Executa o comando no sistema operacional.
			Process process = pb.start();
			// Valida se apresentou algum erro no comando.
			try (BufferedReader buf = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
				// stderr is read to its end before waitFor. With -v the tools write much progress
				// there, and a full unread pipe would block the child.
				String line = buf.readLine();
				// Loop incluso para imprimir as exceptions geradas pelo comando executado,
				// quando existe.
				while (line != null) {
					// Somente é impresso erros no comando.
					System.err.println(line);
					line = buf.readLine();
				}
			}

			// Runs only after stderr has closed, so the process is normally already finishing
			// here.
			int codigoSaida = process.waitFor(); // Espera o processo finalizar para continuar.

			process.destroy(); // Destroe o processo.

			return codigoSaida == 0;

		} catch (IOException | InterruptedException ex) {
			// False covers a program that could not be started and an interrupted wait.
			System.out.println("Erro no processo do postgres.");
			System.out.println("Exception: " + ex);
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Monta os parâmetros para ser usado na execução do comando do postgre.
	 * 
	 * @param caminhoArquivo caminho do arquivo usado no comando.
	 * @param isVersaoCliente Booleano para identificar se é esta rodando localmente.
	 * @param tipo String para identificar se é backup ou restore.
	 * @param isVersaoNova Booleano para identificar se é a versão nova do banco.
	 * 
	 * @return Lista de string com os parâmetros a ser executado na chamada da operação.
	 */
	protected List<String> getPostgresParametros(String caminhoArquivo, boolean isVersaoCliente, String tipo,
			boolean isVersaoNova) {
		// Organização do comando.
		String enderecoBanco = "localhost";
		String usuarioBanco = BancosSGAEnum.SGA_IP.getUsuario();
		String portaBanco = String.valueOf(ObjetosGlobais.PORTA_PADRAO_SGA_IP);
		// The tools are looked up under a psql folder in the working directory, with Windows path
		// separators.
		String caminhoPostgres = System.getProperty("user.dir") + "\\psql";
		String nomeBanco = BancosSGAEnum.SGA_IP.getNome();
		// The client version only changes the host. User, port and database name come from the
		// version flag.
		if (isVersaoCliente) {
			// Se for versão cliente, utiliza o próprio endereço informado no software.
			enderecoBanco = ObjetosGlobais.getSoftwareSGACliente().getSGAClienteHost();
		}
		// The old database version switches user, port and database name together.
		if (!isVersaoNova) {
			// Se for versão velha, seta os dados de acordo com ela.
			usuarioBanco = BancosSGAEnum.SGA_IP_VERSAO_ANTIGA.getUsuario();
			portaBanco = String.valueOf(ObjetosGlobais.PORTA_PADRAO_SGA_IP_ANTIGO);
			nomeBanco = BancosSGAEnum.SGA_IP_VERSAO_ANTIGA.getNome();
		}

		ArrayList<String> parametros = new ArrayList<>();
		// Separa os parâmetros de acordo com o tipo enviado.
		switch (tipo) {
		case "backup":
			parametros.add(caminhoPostgres + "\\bin\\pg_dump.exe");
			parametros.add("-h");
			parametros.add(enderecoBanco);
			parametros.add("-p");
			parametros.add(portaBanco);
			parametros.add("-U");
			parametros.add(usuarioBanco);
			// -F c writes the custom archive format that pg_restore reads. -b includes large
			// objects, and -v sends progress to stderr.
			parametros.add("-F");
			parametros.add("c");
			parametros.add("-b");
			parametros.add("-v");
			parametros.add("-f");
			parametros.add(caminhoArquivo);
			parametros.add("-d");
			parametros.add(nomeBanco);
			break;
		case "restore":
			parametros.add(caminhoPostgres + "\\bin\\pg_restore.exe");
			parametros.add("-h");
			parametros.add(enderecoBanco);
			parametros.add("-p");
			parametros.add(portaBanco);
			parametros.add("-U");
			parametros.add(usuarioBanco);
			parametros.add("-d");
			parametros.add(nomeBanco);
			parametros.add("-v");
			// -c drops existing objects before recreating them from the archive.
			parametros.add("-c");
			parametros.add(caminhoArquivo);
			break;
		// tipo is compared case-sensitively, and any value other than "backup" or "restore" gives
		// an empty list. A null tipo throws, as a switch on a null string does.
		default:
			// Se não entrar em nenhum dos "case" acima, retorna que não foi possível
			// identificar a requisição.
			return Collections.EMPTY_LIST;
		}
		return parametros;
	}
	
	/**
	 * Metodo para atualizar a base de dados no MIP.
	 * 
	 * @return flag de erro para o metodo.
	 */
	public int atualizarBase() {
		final CondominioEntity condominio = this.buscarCondominioConectado();
		// 10 is returned when no condominio is found, without contacting the MIP.
		int flag = 10;
		if (condominio != null) {
			final BaseModel retorno = MIPEthernet.atualizarBase(ObjetosGlobais.getConexao());
			flag = retorno.getRetorno();
			System.out.println("Retorno do MIP." + flag);
		}
		return flag;
	}

	/**
	 * Metodo para retornar os valores dos ids faltantes da classe passada.
	 * 
	 * @param lista Lista com itens oriundos do MIP/SGA para validar.
	 * 
	 * @return List<Long> contendo os ids faltantes a serem gerados para o MIP
	 */
	public List<Long> buscarIDsFaltantes(List<? extends BaseModel> lista) {
		return this.buscarIDsFaltantes(lista, false);
	}
	
	/**
	 * Metodo para retornar os valores dos ids faltantes da classe passada.
	 * 
	 * @param lista Lista com itens oriundos do MIP/SGA para validar.
	 * @param isVisitanteID para iniciar a busca a partir do id inicial de visitante.
	 * 
	 * @return List<Long> contendo os ids faltantes a serem gerados para o MIP
	 */
	public List<Long> buscarIDsFaltantes(List<? extends BaseModel> lista, boolean isVisitanteID) {
		// Se for visitantes precisa considerar o tamanho
		long idRecurso = isVisitanteID ? ObjetosGlobais.INICIO_ID_VISITANTE + 1l : 1l;
		List<Long> retorno = new ArrayList<>();
		// With isVisitanteID the counter starts at INICIO_ID_VISITANTE + 1, so the list is
		// expected to hold visitor ids only.
		for (BaseModel item : lista) {
			// The list must be sorted by ascending id. Each id below the next item's id is
			// reported as missing, so ids 1, 2 and 5 starting at 1 yield 3 and 4. Ids after the
			// last item are never reported.
			while (idRecurso < item.getId()) {
				System.out.println("IdReCurso é menor (Faltando): " + idRecurso);
				retorno.add(idRecurso);
				idRecurso++;
			}
			// Each item advances the counter by one even when its id is not above it, so ids must
			// be unique: with 1, 1, 3 the counter passes 2 without reporting it.
			idRecurso++;
		}
		return retorno;
	}
	
	/**
	 * Método para executar o reset no MIP
	 * 
	 * @return Inteiro contendo o retorno da execução para verificar se foi bem sucedido
	 */
	public int resetarMIPIP() {
		final CondominioEntity condominio = this.buscarCondominioConectado();
		// As in atualizarBase, 10 is returned without contacting the MIP when no condominio is
		// found.
		int flag = 10;
		if (condominio != null) {
			final BaseModel retorno = MIPEthernet.resetarMIPIP(ObjetosGlobais.getConexao());
			flag = retorno.getRetorno();
			System.out.println("Retorno do MIP." + flag);
		}
		return flag;
	}
	
	/**
	 * Método que gera uma sequência de caracteres aleatórios seguindo o
	 * tamanho passado.
	 * 
	 * @param tamanhoPalavra Inteiro contendo o tamanho que a palavra deve ter
	 * @param palavrasJaUsadas Lista com as palavras que já foram criadas, para não 
	 * 			sortear uma palavra ja feita anteriormente
	 * 
	 * @return A palavra criada nesse ato
	 */
	public String geraPalavraAleatoria(int tamanhoPalavra, List<String> palavrasJaUsadas) {
		// Todos os caracteres possíveis, a serem utilizados para compor a palavra de
		// forma aleatória
		String letrasENumeros = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvxyz0123456789";
		StringBuilder sb = new StringBuilder();
		Random random = new Random();
		// The alphabet has 61 characters, so a 7-character word has 61^7, about 3.1 trillion,
		// combinations. A word already in palavrasJaUsadas is drawn again. The new word is not
		// added to the list.
		do {
			sb.setLength(0);
			for (int i = 0; i < tamanhoPalavra; i++) {
				// Escolhe um caractere aleatoriamente e então insere na palavra
				int index = random.nextInt(letrasENumeros.length());
				char caracterEscolhido = letrasENumeros.charAt(index);
				sb.append(caracterEscolhido);
			}
		// Repete a criação caso tenha criado uma palavra já utilizada
		} while(palavrasJaUsadas.contains(sb.toString()));
		String palavraAleatoria = sb.toString();
		return palavraAleatoria;
	}
	
	/**
	 * Método que pega o blob de uma foto, e salva ela no pc como uma imagem png.
	 * 
	 * @param caminhoExportacao String contendo o caminho onde a imagem será salva
	 * @param foto Entidade contendo a foto que deve ser salva
	 * @param nomesArquivos Lista contendo todos os nomes dos arquivos salvos nessa exportação,
	 * 			utilizado para que o mesmo nome não se repita
	 * 
	 * @return String contendo o nome gerado para o arquivo, ou vazio em caso de erro
	 */
	public String salvarFotoDiretorio(String caminhoExportacao, FotoEntity foto, List<String> nomesArquivos) {
		// Gera um nome aleatorio que ainda nao foi usado nessa exportacao
		String nomeFoto = geraPalavraAleatoria(7, nomesArquivos);
		// Pega o blob de foto
		ByteArrayInputStream inStreambj = new ByteArrayInputStream(foto.getFoto());
		try {
			// Transforma o blob em uma imagem png
			BufferedImage newImage = ImageIO.read(inStreambj);
			if (newImage == null) {
				return "";
			}
			// The file is named blob_ plus the generated name, joined to the folder with the
			// system separator. It is written in PNG format with no extension. The caller must add
			// the returned name to nomesArquivos, because this method does not.
			ImageIO.write(newImage, "png", new File(caminhoExportacao + File.separator + "blob_" + nomeFoto));
		} catch (IOException ex) {
			// On a read or write error the empty string is returned.
			nomeFoto = "";
		}
		return nomeFoto;
	}
}
