package br.com.pelretra.mipethernet.controller.cadastros;

import br.com.pelretra.mipethernet.sdk.comunicacao.ComunicacaoEstado;
import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.GrupoEntity;
import br.com.pelretra.mipethernet.entity.model.GrupoEntity.TipoPeriodo;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.service.GrupoService;
import br.com.pelretra.mipethernet.entity.service.UsuarioService;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.Usuario;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.cadastros.GrupoPaneCadastro;
import br.com.pelretra.mipethernet.view.uteis.ValidacaoTela;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.TipoValidacao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class GrupoController extends BaseController<GrupoEntity> {

	private GrupoEntity grupo;
	private GrupoService grupoService;
	private GrupoPaneCadastro view;
	private UsuarioController usuarioController;
	private UsuarioService usuarioService;

	public GrupoController() {
		super();
	}

	/**
	 * Construtor para organização de controller e view
	 * 
	 * @param view
	 */
	public GrupoController(GrupoPaneCadastro view) {
		super();
		this.view = view;
	}

	@Override
	public boolean validar() {
		boolean retorno = true;

		/** Valida campo Nome **/
		retorno = ValidacaoTela.validaVazio(view.getTxtNome()) && retorno;
		if (!retorno) {
			ComponentesFactory.configurarValidacao(view.getTxtNome(), TipoValidacao.ERRO,
					StringsSistema.getString("PELRETRA_NOME_INVALIDO"));
		} else {
			ComponentesFactory.configurarValidacao(view.getTxtNome(), TipoValidacao.DEFAULT, "");
		}
		// Caso não seja morador, valida o período de tempo
		if (!(view.getTxtCategoriaUsuario().getSelectionModel().getSelectedIndex() == Categoria.MORADOR.ordinal())) {
			// Período entre datas
			if (view.getTxtTipo().getSelectionModel().getSelectedIndex() == TipoPeriodo.TIPO_ENTRE_DATAS.ordinal()) {
				/** Valida campo data minimo **/
				if (view.getTxtDataInicio().getValue() != null) {
					ComponentesFactory.configurarValidacaoPaneTempo(view.getTxtDataInicio(), TipoValidacao.DEFAULT, "");
					if (view.getHoraInicio().getValue() != null) {
						view.getHoraInicio().atualizaHora();
					}
				} else {
					ComponentesFactory.configurarValidacao(view.getTxtDataInicio(), TipoValidacao.ERRO,
							StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
					retorno = false;
				}
				/** Valida campo data máximo **/
				if (view.getTxtDataFim().getValue() != null) {
					ComponentesFactory.configurarValidacaoPaneTempo(view.getTxtDataFim(), TipoValidacao.DEFAULT, "");
					if (view.getHoraFim().getValue() != null) {
						view.getHoraFim().atualizaHora();
					}
				} else {
					ComponentesFactory.configurarValidacao(view.getTxtDataFim(), TipoValidacao.ERRO,
							StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
					retorno = false;
				}

			} else {
				/** Período por tempo total **/
				if (view.getTxtTipo().getSelectionModel().getSelectedIndex() == TipoPeriodo.TIPO_TEMPO.ordinal()) {
					/** Valida campo Horas **/
					if (view.getTxtTotalHoras().getValue() != null) {
						view.getTxtTotalHoras().atualizaHora();
						ComponentesFactory.configurarValidacaoPaneTempo(view.getTxtTotalHoras(), TipoValidacao.DEFAULT, "");
						// LocalTime fields are never negative, so only a total of 00:00 is
						// rejected here.
						if (view.getTxtTotalHoras().getValue().getHour() <= 0 && view.getTxtTotalHoras().getValue().getMinute() <= 0) {
							ComponentesFactory.configurarValidacaoPaneTempo(view.getTxtTotalHoras(), TipoValidacao.ERRO,
									StringsSistema.getString("PELRETRA_VALOR_TOTAL_INVALIDO"));
							retorno = false;
						} else{
							ComponentesFactory.configurarValidacaoPaneTempo(view.getTxtTotalHoras(), TipoValidacao.DEFAULT, "");
						}
					} else {
						ComponentesFactory.configurarValidacaoPaneTempo(view.getTxtTotalHoras(), TipoValidacao.ERRO,
								StringsSistema.getString("PELRETRA_VALOR_INVALIDO"));
						retorno = false;
					}
				}
			}
		}

		return retorno;
	}

	/**
	 * Buscar todos os Grupos cadastrados em um Condominio
	 * 
	 * @return Lista de Grupos {List<GrupoEntity>}
	 */
	public List<GrupoEntity> buscarGrupos() {
		// An empty filter is passed to list every group of the condominium.
		return buscarGrupos("");
	}

	/**
	 * Buscar todos os Grupos cadastrados em um Condominio pelo filtro informado
	 * 
	 * @param filtro {String}
	 * @return Lista de Grupos {List<GrupoEntity>}
	 */
	public List<GrupoEntity> buscarGrupos(String filtro) {
		CondominioEntity condominio = buscarCondominioConectado();
		if (condominio != null) {
			return getGrupoService().buscarGrupos(condominio, filtro);
		} else {
			return new ArrayList<>();
		}
	}

	/**
	 * Apagar o Grupo recebido na parâmetro
	 * 
	 * @param dado {GrupoEntity}
	 * @return apagou {boolean}
	 */
	public boolean apagar(GrupoEntity dado) {
		CondominioEntity condominio = buscarCondominioConectado();
		if (condominio != null) {
			dado.setCondominio(condominio);
			return getGrupoService().apagar(dado);
		} else {
			return false;
		}
	}

	/**
	 * Salva o grupo recebido na paramêtro
	 * 
	 * @param grupo {GrupoEntity}
	 * @param isTipoPeriodoAlterado
	 * @param isCategoriaGrupoAlterada
	 * @param isDataAlterada
	 * @param isPeriodoAlterado
	 * @param isDispositivoAlterado
	 * @return Código do erro{Integer}
	 */
	public int salvar(GrupoEntity grupo, boolean isTipoPeriodoAlterado, boolean isCategoriaGrupoAlterada, boolean isDataAlterada, boolean isPeriodoAlterado, boolean isDispositivoAlterado) {
		// Return codes: 10 on success, 135 when a service call fails, 136 when no condominium is
		// connected, and 12 when the group limit is reached.
		System.out.println("Tentando Salvar");
		CondominioEntity condominio = buscarCondominioConectado();
		int flag = -1;
		if (condominio != null) {
			// The connected condominium replaces whatever the entity held, for both new and
			// existing groups.
			grupo.setCondominio(condominio);
			if (grupo.getId() != null) {
				if (isCategoriaGrupoAlterada) {
					// remove os usuários do grupo
					if (getGrupoService().removerUsuarioGrupo(grupo)) {
						flag = 10;
					} else {
						flag = 135;
					}
				} else {
					// categoria não alterada
					List<UsuarioEntity> usuariosGrupo = new ArrayList<>();
					// Atualiza os usuários
					if (isTipoPeriodoAlterado || isDataAlterada || isPeriodoAlterado || isDispositivoAlterado) {
						// atualiza os usuários
						usuariosGrupo = getUsuarioService().buscarUsuariosPorGrupo(grupo);
						System.out.println("Usuarios do grupo. Qauntidade:" + usuariosGrupo.size());
						if (usuariosGrupo != null && usuariosGrupo.size() > 0) {
							// Inicia o mostrador de transmissão e desabilita o envio de eventos do mipEthernet
							ObjetosGlobais.setEnviandoComando(true);
							ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
							MIPEthernet.configurarEnvioEvento(false, ObjetosGlobais.getConexao());
							for (UsuarioEntity usuario : usuariosGrupo) {
								// Configura datas e dias liberado
								if (isDispositivoAlterado) {
									// An empty or null device list keeps each user's current
									// devices.
									if (grupo.getDispositivos() != null && grupo.getDispositivos().size() > 0)
										usuario.setDispositivos(grupo.getDispositivos());
								}
								// Users outside PRESTADOR_SERVICO and VISITANTE get their dates
								// from getData() and getDataLimite(true). The group's period
								// settings are not applied to them.
								if (!grupo.getTipoUsuario().equals(Categoria.PRESTADOR_SERVICO) && !grupo.getTipoUsuario().equals(Categoria.VISITANTE)) {
									usuario.setDataInicio(getData());
									usuario.setDataFim(getDataLimite(true));
								} else {
									// All entries start enabled, weekdays included. The dates and
									// days are only written to the user when the period type
									// or the dates changed.
									boolean[] diasLiberados = new boolean[Usuario.DiasSemana.values().length];
									diasLiberados[Usuario.DiasSemana.TODOS_DIAS.ordinal()] = true;
									diasLiberados[Usuario.DiasSemana.DOMINGO.ordinal()] = true;
									diasLiberados[Usuario.DiasSemana.SEGUNDA.ordinal()] = true;
									diasLiberados[Usuario.DiasSemana.TERCA.ordinal()] = true;
									diasLiberados[Usuario.DiasSemana.QUARTA.ordinal()] = true;
									diasLiberados[Usuario.DiasSemana.QUINTA.ordinal()] = true;
									diasLiberados[Usuario.DiasSemana.SEXTA.ordinal()] = true;
									diasLiberados[Usuario.DiasSemana.SABADO.ordinal()] = true;
									diasLiberados[Usuario.DiasSemana.FERIADO.ordinal()] = true;
									if (isTipoPeriodoAlterado || isDataAlterada) {
										if (grupo.getTipoPeriodo().equals(TipoPeriodo.TIPO_TEMPO)) {
											Calendar dataInicio = GregorianCalendar.getInstance();
											dataInicio.setTime(getData());
											Calendar dataFim = GregorianCalendar.getInstance();
											dataFim.setTime(dataInicio.getTime());
											// tempoTotal is added as minutes. For example, 90
											// makes the end 1h30 after the start.
											dataFim.add(Calendar.MINUTE, grupo.getTempoTotal());
											usuario.setDataInicio(dataInicio.getTime());
											usuario.setDataFim(dataFim.getTime());
										} else if (grupo.getTipoPeriodo().equals(TipoPeriodo.TIPO_ENTRE_DATAS) || isDataAlterada) {
											usuario.setDataInicio(grupo.getDataInicio());
											usuario.setDataFim(grupo.getDataFim());
											diasLiberados[Usuario.DiasSemana.DOMINGO.ordinal()] = grupo.isLiberacaoDomingo();
											diasLiberados[Usuario.DiasSemana.SABADO.ordinal()] = grupo.isLiberacaoSabado();
											diasLiberados[Usuario.DiasSemana.FERIADO.ordinal()] = grupo.isLiberacaoFeriado();
											diasLiberados[Usuario.DiasSemana.TODOS_DIAS.ordinal()] = diasLiberados[Usuario.DiasSemana.DOMINGO.ordinal()]
													&& diasLiberados[Usuario.DiasSemana.SABADO.ordinal()]
													&& diasLiberados[Usuario.DiasSemana.FERIADO.ordinal()];
										}
										if (isDataAlterada) {
											usuario.setDataInicio(grupo.getDataInicio());
											usuario.setDataFim(grupo.getDataFim());
											diasLiberados[Usuario.DiasSemana.DOMINGO.ordinal()] = grupo.isLiberacaoDomingo();
											diasLiberados[Usuario.DiasSemana.SABADO.ordinal()] = grupo.isLiberacaoSabado();
											diasLiberados[Usuario.DiasSemana.FERIADO.ordinal()] = grupo.isLiberacaoFeriado();
											diasLiberados[Usuario.DiasSemana.TODOS_DIAS.ordinal()] = diasLiberados[Usuario.DiasSemana.DOMINGO.ordinal()]
													&& diasLiberados[Usuario.DiasSemana.SABADO.ordinal()]
													&& diasLiberados[Usuario.DiasSemana.FERIADO.ordinal()];
										}
										usuario.setDiasDaSemana(diasLiberados);
									}
								}
								// State 4 is set again before each user save. On the first
								// failure, event sending is re-enabled and the loop stops, leaving
								// the remaining users unsaved.
								ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
								// Em caso de falha, reabilita o envio de eventos e interrompe o envio
								if (getUsuarioController().salvar(usuario, false) != 10) {
									MIPEthernet.configurarEnvioEvento(true, ObjetosGlobais.getConexao());
									if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
										ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
									}
									ObjetosGlobais.setEnviandoComando(false);
									break;
								}
							}
							MIPEthernet.configurarEnvioEvento(true, ObjetosGlobais.getConexao());
						}
					}
				}
				// flag is still -1 when the category was unchanged, and 10 when the users were
				// removed. Both cases go on to update the group, while 135 skips the update. A
				// failed user save inside the loop leaves flag untouched, so the group record is
				// still updated.
				if (flag == 10 || flag == -1) {
					grupo.setDataRegistro(getData());
					if (getGrupoService().atualizarGrupo(grupo)) {
						flag = 10;
					} else {
						flag = 135;
					}

				}
			} else {
				// novo grupo
				// Busca ultimo grupo
				Long id = getGrupoService().buscarUltimoId(condominio);
				System.out.println("id:" + id);
				// New ids are the last stored id plus one, capped at 50. A last id of 49 gives the
				// new group id 50, and a last id of 50 or more returns 12 without saving anything.
				if (id >= 50) {
					return 12;
				} else {
					grupo.setId(id + 1);
				}
				grupo.setDataRegistro(getData());
				grupo.setStatus(StatusSistema.ATIVO);
				if (getGrupoService().atualizarGrupo(grupo)) {
					flag = 10;
				} else {
					flag = 135;
				}
			}
		} else {
			flag = 136;
		}
		// Verifica se está em transmissão
		if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
			ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
		}
		// finaliza o mostrador de transmissão
		ObjetosGlobais.setEnviandoComando(false);
		return flag;
	}

	/**
	 * Retorna uma Lita de Strings com os tipos de períodos disponíveis
	 * 
	 * @return {List<String>}
	 */
	public List<String> buscarTiposPeriodo() {
		List<String> retorno = new ArrayList<>();
		// Built in TipoPeriodo.values() order, so each index equals the period's ordinal, as
		// validar expects.
		for (TipoPeriodo periodo : TipoPeriodo.values()) {
			retorno.add(StringsSistema.getString("PELRETRA_GRUPO_" + periodo.toString()));
		}
		return retorno;
	}

	private GrupoService getGrupoService() {
		if (grupoService == null) {
			grupoService = new GrupoService();
		}
		return grupoService;
	}

	/**
	 * Buscar dados para popular presentar na tela para o grupo recebido
	 * 
	 * @param grupo {GrupoEntity}
	 * @return grupo {GrupoEntity}
	 */
	public GrupoEntity buscarDadosGrupo(GrupoEntity grupo) {
		// busca o condomínio atribuido ao grupo
		if (grupo.getCondominio() == null || (grupo.getCondominio() != null && (grupo.getCondominio().getId() == null || grupo.getCondominio().getId() == 0L))) {
			// busa o condominio cadastrado
			CondominioEntity condominio = buscarCondominioConectado();
			if (condominio != null) {
				grupo.setCondominio(condominio);
				return getGrupoService().buscarPorId(grupo);
			}
		} else {
			return getGrupoService().buscarPorId(grupo);
		}
		return grupo;
	}

	/**
	 * Extrai o nome dos grupos contidos na lista recebida
	 * 
	 * @param grupos{List<GrupoEntity>}
	 * @return lista
	 */
	public List<String> buscarListaGrupo(List<GrupoEntity> grupos) {
		List<String> grupoString = new ArrayList<String>();
		for (GrupoEntity grupo : grupos) {
			grupoString.add(grupo.getNome());
		}
		return grupoString;
	}

	/**
	 * Busca as strings traduzidas das categorias de usuários
	 * 
	 * @return {List<String>}
	 */
	public List<String> buscarListaCategoriaUsuario() {
		List<String> retorno = new ArrayList<>();
		// validar compares this list's selected index with Categoria ordinals, so keep the order
		// MORADOR, PRESTADOR_SERVICO, VISITANTE in step with the enum.
		retorno.add(StringsSistema.getString("PELRETRA_" + Categoria.MORADOR.toString()));
		retorno.add(StringsSistema.getString("PELRETRA_" + Categoria.PRESTADOR_SERVICO.toString()));
		retorno.add(StringsSistema.getString("PELRETRA_" + Categoria.VISITANTE.toString()));
		return retorno;
	}

	/**
	 * Retorna um GrupoEntity com todos os seus usuários
	 * 
	 * @param dado {GrupoEntity}
	 * @return grupo {GrupoEntity}
	 */
	public GrupoEntity buscarDadosCompletoGrupo(GrupoEntity dado) {
		if (dado.getCondominio() == null || (dado.getCondominio() != null && (dado.getCondominio().getId() == null || dado.getCondominio().getId() == 0L))) {
			// busa o condominio cadastrado
			CondominioEntity condominio = buscarCondominioConectado();
			if (condominio != null) {
				dado.setCondominio(condominio);
				return getGrupoService().buscarPorIdCompleto(dado);
			}
		} else {
			return getGrupoService().buscarPorIdCompleto(dado);
		}
		return dado;
	}

	/**
	 * busca uma lista de grupos do condominio conectado
	 * 
	 * @param isMorador{Boolean}
	 * @return lista {List<GrupoEntity>}
	 */
	public List<GrupoEntity> buscarGruposCompleto(boolean isMorador) {
		CondominioEntity condominio = buscarCondominioConectado();
		if (condominio != null) {
			return getGrupoService().buscarGruposCompleto(condominio, isMorador);
		} else {
			return new ArrayList();
		}
	}

	/**
	 * Atualiza a lista de grupo com o endereço dos dispositivos do condominio conectado
	 * 
	 * @param grupos{List<GrupoEntity>}
	 * @param dispositivos{List<DispositivoEntity>}
	 * @return grupos {List<GrupoEntity>}
	 */
	public List<GrupoEntity> atualizaDispositivosGrupo(List<GrupoEntity> grupos, List<DispositivoEntity> dispositivos) {
		// verifica se existe grupos e dispositivos
		if (grupos != null && grupos.size() > 0 && dispositivos != null && dispositivos.size() > 0) {
			// Percorre os grupos
			for (int indexGrupo = 0; indexGrupo < grupos.size(); indexGrupo++) {
				System.out.println("Indice Grupo:" + indexGrupo);
				// Verifica se o grupo possui dispositivos
				if (grupos.get(indexGrupo).getDispositivos() != null && grupos.get(indexGrupo).getDispositivos().size() > 0) {
					// percorre os dispositivosCadastrados
					for (int indexDispositivo = 0; indexDispositivo < grupos.get(indexGrupo).getDispositivos().size(); indexDispositivo++) {
						// percorre os dispositivos do condominio
						for (DispositivoEntity dispositivo : dispositivos) {
							// se encontra compara a chave
							if (grupos.get(indexGrupo).getDispositivos().get(indexDispositivo).getId().equals(dispositivo.getId())) {
								int endereco = dispositivo.getEndereco();
								System.out.println("Endereço:" + endereco);
								grupos.get(indexGrupo).getDispositivos().get(indexDispositivo)
										.setEndereco(dispositivo.getEndereco());
								break;
							}
						}
						System.out.println("Endereco cadastrado:"
								+ grupos.get(indexGrupo).getDispositivos().get(indexDispositivo).getEndereco());
					}
				}
			}
		}
		return grupos;
	}

	/**
	 * Cria uma cópia da lista de dispositivos do grupo
	 * 
	 * @param grupo{GrupoEntity}
	 * @return lista{List<DispositivoEntity>}
	 */
	public List<DispositivoEntity> copiarDispositivosAtuais(GrupoEntity grupo) {
		List<DispositivoEntity> retorno = new ArrayList<>();
		// Percorre os dispositivos do grupo
		if (grupo.getDispositivos() != null && grupo.getDispositivos().size() > 0) {
			for (DispositivoEntity dispositivo : grupo.getDispositivos()) {
				retorno.add(dispositivo);
			}
		}
		return retorno;
	}

	/**
	 * Verifica se existe alterações na lista de dispositivos do grupo
	 * 
	 * @param grupo{GrupoEntity}
	 * @param dispositivosAtuais{List<DispositivoEntity>}
	 * @return verifica{boolean}
	 */
	public boolean verificarAlteracoesDoGrupo(GrupoEntity grupo, List<DispositivoEntity> dispositivosAtuais) {
		boolean retorno = false;
		boolean encontrado = false;
		if (grupo != null && grupo.getDispositivos() != null && grupo.getDispositivos().size() > 0 && dispositivosAtuais != null && dispositivosAtuais.size() > 0) {
			if (grupo.getDispositivos().size() == dispositivosAtuais.size()) {
				for (DispositivoEntity dispositivoGrupo : grupo.getDispositivos()) {
					encontrado = false;
					for (DispositivoEntity dispositivoAtual : dispositivosAtuais) {
						if (dispositivoGrupo.getId().equals(dispositivoAtual.getId())) {
							encontrado = true;
							break;
						}
					}
					if (!encontrado) {
						retorno = true;
						break;
					}
				}
				if (!retorno) {
					for (DispositivoEntity dispositivoAtual : dispositivosAtuais) {
						encontrado = false;
						for (DispositivoEntity dispositivoGrupo : grupo.getDispositivos()) {
							if (dispositivoGrupo.getId().equals(dispositivoAtual.getId())) {
								encontrado = true;
								break;
							}
						}
						if (!encontrado) {
							retorno = true;
							break;
						}
					}
				}
			} else {
				retorno = true;
			}
		} else if ((grupo.getDispositivos() != null && grupo.getDispositivos().size() != 0) && (dispositivosAtuais == null || dispositivosAtuais.size() <= 0)) {
			retorno = true;
		} else if ((grupo.getDispositivos() == null || (grupo.getDispositivos() != null && grupo.getDispositivos().size() == 0)) && dispositivosAtuais != null && dispositivosAtuais.size() > 0) {
			retorno = true;
		}
		return retorno;
	}

	public UsuarioController getUsuarioController() {
		if (usuarioController == null) {
			usuarioController = new UsuarioController();
		}
		return usuarioController;
	}

	private UsuarioService getUsuarioService() {
		if (usuarioService == null) {
			usuarioService = new UsuarioService();
		}
		return usuarioService;
	}

}
