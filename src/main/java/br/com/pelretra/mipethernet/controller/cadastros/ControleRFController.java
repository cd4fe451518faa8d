/*
 * Manages RF remote controls for the connected condominium, keeping the local database and the MIP
 * device reached through ObjetosGlobais.getConexao() in step. Single saves and deletes send the
 * command to the device first and write to the services only when the device answers 10. Batch
 * methods instead build up ObjetosGlobais.getListaControles() and send it, or page stored resident
 * controls to the device with a cursor kept in ObjetosGlobais. Each device exchange sets the
 * connection state to INICIO_ENVIO_DADO beforehand. Methods that raise the global enviandoComando
 * flag clear it again before they return, and move the state back to MONITORANDO if it is still
 * INICIO_ENVIO_DADO. Results are plain int codes, either passed up from the device or chosen here
 * (11, 134, 135, 136).
 */
package br.com.pelretra.mipethernet.controller.cadastros;

import br.com.pelretra.mipethernet.sdk.comunicacao.ComunicacaoEstado;
import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.entity.enums.TipoDispositivoAcessoEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.entity.model.ControleRFEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.entity.model.VeiculoEntity;
import br.com.pelretra.mipethernet.entity.service.ControleRFService;
import br.com.pelretra.mipethernet.entity.service.DispositivoService;
import br.com.pelretra.mipethernet.entity.service.FotoService;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.ControleRF;
import br.com.pelretra.mipethernet.sdk.model.Dispositivo;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoArquivo;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.cadastros.ControleRFPaneCadastro;
import br.com.pelretra.mipethernet.view.uteis.ValidacaoTela;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Controller for the RF control registration screen. Services are created on first use through the
 * private getters. The condominium used for searches and writes comes from the inherited
 * buscarCondominioConectado, and getData and salvarTempoArquivo are also inherited.
 */
public class ControleRFController extends BaseController<ControleRFEntity> {
	
	/**
	 * Each service field is created on first use by its getter below and is only read through that
	 * getter, so one instance serves the controller for its whole life.
	 */
	private ControleRFService controleService;
	private DispositivoService dispositivoService;
	private FotoService fotoService;

	/**
	 * This is the form that validar reads and marks. It stays null when the no-argument
	 * constructor is used, so validar needs the constructor that takes a view.
	 */
	private ControleRFPaneCadastro view;
	
	public ControleRFController() {
	
	}

	public ControleRFController(ControleRFPaneCadastro view) {
		this.view = view;
	}
	
	@Override
	public boolean validar() {
		// Both the name check and the code check run even when the first fails, so each field gets
		// its own error or default marker in a single pass.
		boolean retorno = true;

		// In add-user mode the name field is not checked at all.
		if(!view.isAddUsuario()) {
			retorno = (ValidacaoTela.validaVazio(view.getNome()) && retorno);
			if (!retorno) {
				ComponentesFactory.configurarValidacao(view.getNome(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
			} else {
				ComponentesFactory.configurarValidacao(view.getNome(), ComponentesFactory.TipoValidacao.DEFAULT, "");
			}
		}

		// A code counts as present only when the screen holds a control whose code is non-null and
		// non-zero. Otherwise the label is blanked and flagged with the invalid-code tooltip.
		if (view.getControle() != null && view.getControle().getCodigo() != null && view.getControle().getCodigo() != 0) {
			ComponentesFactory.configurarValidacao(view.getLabelCodigo(), ComponentesFactory.TipoValidacao.DEFAULT, "");
		}else {
			view.setLabelCodigo("");
			ComponentesFactory.configurarValidacao(view.getLabelCodigo(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_CODIGO_INVALIDO_TOOLTIP"));
			retorno = false;
		}
		
		return retorno;
	}

	/**
	 * Returns an empty list rather than null when no condominium is connected.
	 */
	public List<ControleRFEntity> buscarControles(String texto) {
		CondominioEntity condominio = buscarCondominioConectado();
		if (condominio != null) {
			return getControleService().buscarControles(condominio, texto);
		} else {
			return new ArrayList<>();
		}
	}
	
	public ControleRFEntity buscarDadosControle(ControleRFEntity controle) {
		return getControleService().buscarPorId(controle);
	}
	
	/**
	 * Same fallback as buscarControles: an empty list when no condominium is connected.
	 */
	public List<ControleRFEntity> buscarControlesIdPorUsuario(UsuarioEntity usuario) {
		CondominioEntity condominio = buscarCondominioConectado();
		if (condominio != null) {
			return getControleService().buscarControlesIdPorUsuario(condominio, usuario);
		} else {
			return new ArrayList<>();
		}
	}
	
	public Map<TipoDispositivoAcessoEnum, List<DispositivoEntity>> buscarDispositivos() {
		return buscarDispositivos(false);
	}
	
	/**
	 * Only MIP1000IP devices are looked up, and the result is always keyed under TIPO_LOCAL. When
	 * the service finds none, one entry is built here instead, never passed to any service, with
	 * id 1, address 1, the PELRETRA_NOME_MIP name and the connected condominium, so the list is
	 * not empty.
	 */
	public Map<TipoDispositivoAcessoEnum, List<DispositivoEntity>> buscarDispositivos(boolean addMip) {
		CondominioEntity condominio = buscarCondominioConectado();
		if (condominio != null) {
			List<Dispositivo.TipoDispositivo> tipos = new ArrayList<>();
			tipos.add(Dispositivo.TipoDispositivo.MIP1000IP);
			
			Map<TipoDispositivoAcessoEnum, List<DispositivoEntity>> retorno = new HashMap<>();
			List<DispositivoEntity> dispositivos = getDispositivoService().buscarDispositivoPorTipo(condominio, tipos, null);
			if(dispositivos == null || dispositivos.isEmpty()) {
				dispositivos = new ArrayList<>();
				DispositivoEntity dispositivo = new DispositivoEntity();
				dispositivo.setId(new Long(1));
				dispositivo.setNome(StringsSistema.getString("PELRETRA_NOME_MIP"));
				dispositivo.setEndereco(1);
				dispositivo.setCondominio(condominio);
				dispositivos.add(dispositivo);
			}
			
			retorno.put(TipoDispositivoAcessoEnum.TIPO_LOCAL, dispositivos);

			return retorno;
		} else {
			return new HashMap<>();
		}
		
	}
	
	/**
	 * Builds a probe entity carrying only the code and the condominium and asks the service
	 * whether it exists. Also returns false when no condominium is connected.
	 */
	public boolean buscarControlePeloCodigo(int codigoControle) {
		CondominioEntity condominio = buscarCondominioConectado();
		ControleRFEntity controle = new ControleRFEntity();
		
		if (condominio != null) {
			controle.setCodigo(codigoControle);
			controle.setCondominio(condominio);
			return getControleService().buscarPeloCodigo(controle);
		} else {
			return false;
		} 
		
	}
	
	/**
	 * A code is read from the global connection only when isMip is true and a condominium is
	 * connected. In every other case the returned entity has no code or retorno set here.
	 */
	public ControleRFEntity lerCodigo(boolean isMip, DispositivoEntity dispositivo) {
		ControleRFEntity retorno;
		CondominioEntity condominio = buscarCondominioConectado();
		retorno = new ControleRFEntity();
		if (condominio != null) { 
			if (isMip) {
				// The busy flag and send state are raised before event delivery is switched off.
				// The read is attempted only if the connection's retorno afterwards is 10, 27 or
				// 2.
				ObjetosGlobais.setEnviandoComando(true);
				ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
				MIPEthernet.configurarEnvioEvento(false, ObjetosGlobais.getConexao());
				
				if(ObjetosGlobais.getConexao().getRetorno() == 10 || ObjetosGlobais.getConexao().getRetorno() == 27 || ObjetosGlobais.getConexao().getRetorno() == 2) {				
					ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
					ControleRF controle = MIPEthernet.lerControleRF(ObjetosGlobais.getConexao());
					if (controle != null) {
						retorno.setRetorno(controle.getRetorno());
						retorno.setCodigo(controle.getCodigo());
						retorno.setTimestamp(controle.getTimestamp());
					}else {
						// A null reading from the device becomes retorno 11, so the caller still
						// gets an entity back.
						retorno.setRetorno(11);
					}
					System.out.println("Retorno do MIP:" + controle);
					// Events are switched back on only in the read branch. The state and busy flag
					// are then reset by the shared tail below.
					MIPEthernet.configurarEnvioEvento(true, ObjetosGlobais.getConexao());
				} else {
					// On any other connection code, the state and flag are reset here and that
					// code is handed back. For example, a connection retorno of 5 returns an
					// entity with retorno 5.
					if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
						ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
					}
					ObjetosGlobais.setEnviandoComando(false);
					retorno.setRetorno(ObjetosGlobais.getConexao().getRetorno());
					return retorno;
				}
			} 
		}
		
		// Shared tail for a completed read and for the skipped cases. It leaves the state alone if
		// something already moved it off INICIO_ENVIO_DADO.
		if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
			ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
		}
		ObjetosGlobais.setEnviandoComando(false);
		return retorno;
	}
	
	/**
	 * Reads through the connection passed in instead of the global one and never touches the busy
	 * flag. The connection's retorno is not checked before reading.
	 */
	public ControleRFEntity lerCodigoMIPCadastrador(boolean isMip, DispositivoEntity dispositivo, ConexaoEntity conexao) {
		ControleRFEntity retorno;
		retorno = new ControleRFEntity();
		conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
		MIPEthernet.configurarEnvioEvento(false, conexao);

		System.out.println(" >>>>> Iniciou leitura do controle pelo MIP Cadastrador <<<< ");
		conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
		ControleRF controle = MIPEthernet.lerControleRF(conexao);
		if (controle != null) {
			// A device retorno of 14 is reported as 10, so callers treat both the same way. For
			// example, a reading with retorno 14 and code 123 comes back as retorno 10 with code
			// 123.
			if(controle.getRetorno() == 14) {
				controle.setRetorno(10);
			}
			retorno.setRetorno(controle.getRetorno());
			retorno.setCodigo(controle.getCodigo());
			retorno.setTimestamp(controle.getTimestamp());
		}else {
			retorno.setRetorno(11);
		}
		System.out.println("Retorno do MIP:" + controle);
		MIPEthernet.configurarEnvioEvento(true, conexao);

		return retorno;
	}
	
	/**
	 * The service is called only when a condominium is connected. Returns 10 when the service
	 * reports true and 135 otherwise.
	 */
	public int atualizarInformacoesControle(ControleRFEntity controle) {

		CondominioEntity condominio = buscarCondominioConectado();
		
		if (condominio != null && getControleService().atualizarInformacoesControle(controle)) {
			return 10;
		} else {
			return 135;
		}
		
	}
	
	// salvar controle principal
	public int salvar(ControleRFEntity controle) {
		return salvar(controle, false);
	}
	
	/**
	 * With isUsuarioCompleto true, this method neither raises nor clears the busy flag, does not
	 * switch event delivery off or on, and skips the connection check before sending. The send
	 * state is still set to INICIO_ENVIO_DADO before each device call.
	 */
	public int salvar(ControleRFEntity controle, boolean isUsuarioCompleto) {
		CondominioEntity condominio = buscarCondominioConectado();
		boolean isNovo = false;
		boolean isMorador = true;
		if (condominio != null ) {
			controle.setCondominio(condominio);

			if(!isUsuarioCompleto) {
				ObjetosGlobais.setEnviandoComando(true);
			}
			ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);

			// Controls of visitors and service providers are numbered in the visitor id range.
			// Anything else, including a control with no user or no user type, is treated as a
			// resident.
			if(controle.getUsuario() != null && controle.getUsuario().getTipoUsuario() != null && 
					(controle.getUsuario().getTipoUsuario().equals(Categoria.VISITANTE) || controle.getUsuario().getTipoUsuario().equals(Categoria.PRESTADOR_SERVICO))) {
				isMorador = false;
			}
			
			Long id = null;
			// A new control gets the next id after the stored counter. With a resident counter of
			// 5 the id becomes 6; with a visitor counter of 3 it becomes INICIO_ID_VISITANTE + 4.
			if(controle.getId() == null) {
				if(isMorador) {
					id =  ObjetosGlobais.getQuantidadeControles();
				}else {
					id =  ObjetosGlobais.INICIO_ID_VISITANTE + ObjetosGlobais.getQuantidadeControlesVisitante();	
				}
				System.out.println("id:" + id);
				System.out.println("isMorador:" + isMorador);

				// Without a counter value nothing is sent, and 134 is returned after the flag and
				// state are reset.
				if (id == null) {
					if(!isUsuarioCompleto) {
						ObjetosGlobais.setEnviandoComando(false);
						if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
							ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
						}
					}
					return 134;
				} 
				
				isNovo = true;
				controle.setId(id + 1);
				controle.setDataRegistro(getData());
				controle.setStatus(StatusSistema.ATIVO);
				// A new control keeps its photo only when the photo carries bytes. Otherwise the
				// photo reference is set to null before sending.
				if(controle.getFoto() != null && controle.getFoto().getFoto() != null && controle.getFoto().getFoto().length > 0) {
					controle.getFoto().setDataRegistro(getData());
					controle.getFoto().setStatus(StatusSistema.ATIVO);
					controle.getFoto().setCondominio(condominio);				
				}else {
					System.out.println("Nao tem foto");
					controle.setFoto(null);				
				}
			}else {
				id =  controle.getId();

				// On edit, a photo that already has an id only gets a new date and condominium. A
				// photo without an id but with bytes is also made ATIVO. Any other photo is
				// dropped.
				if(controle.getFoto() != null && controle.getFoto().getId() != null && controle.getFoto().getFoto().length > 0) {
					System.out.println("Tem Foto");
					controle.getFoto().setDataRegistro(getData());
					controle.getFoto().setCondominio(condominio);
				}else if(controle.getFoto() != null && controle.getFoto().getId() == null && controle.getFoto().getFoto() != null && controle.getFoto().getFoto().length > 0) {
					controle.getFoto().setDataRegistro(getData());
					controle.getFoto().setStatus(StatusSistema.ATIVO);
					controle.getFoto().setCondominio(condominio);
				}else {
					controle.setFoto(null);
				}
				isNovo = false;
			}
			// In the test version the entity has already received its id, date, status and photo
			// fields, but nothing is sent or stored and 136 is returned.
			if (ObjetosGlobais.isVersaoTeste()) {
				if(!isUsuarioCompleto) {
					if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
						ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
					}
					ObjetosGlobais.setEnviandoComando(false);
				}

				return 136;
			}else {
				int flag = -1;
				if(!isUsuarioCompleto) {
					// Event delivery is turned off before the connection is checked. When the
					// connection's retorno is not 10, 27 or 2, the save stops and returns that
					// code.
					MIPEthernet.configurarEnvioEvento(false, ObjetosGlobais.getConexao());
					ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);

					if(ObjetosGlobais.getConexao().getRetorno() == 10 || ObjetosGlobais.getConexao().getRetorno() == 27 || ObjetosGlobais.getConexao().getRetorno() == 2) {
					}else {
						if(!isUsuarioCompleto) {

							if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
								ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
							}

							ObjetosGlobais.setEnviandoComando(false);
						}
						return ObjetosGlobais.getConexao().getRetorno();
					}
				}
				
			if (isNovo) {
				controle = (ControleRFEntity) MIPEthernet.adicionarControleRF(controle, ObjetosGlobais.getConexao());
				flag = controle.getRetorno();
				System.out.println("Retorno do MIP." + flag);
				// On retorno 13, the id the device sent back is compared with the id proposed
				// here, and the result decides the next step.
				if(flag == 13) {
					// A visitor id that comes back below INICIO_ID_VISITANTE is moved into the
					// visitor range by adding INICIO_ID_VISITANTE to it.
					if(!isMorador && controle.getId() < ObjetosGlobais.INICIO_ID_VISITANTE) {
						long novoId = ObjetosGlobais.INICIO_ID_VISITANTE + controle.getId();
						controle.setId(novoId);
					}
					
					// If the device's id is higher, the add is repeated with that id; for example,
					// proposed 6 and returned 9 resends as 9. If it is lower, apagarControlesSGA
					// runs first and the add is repeated only when that returns true. Otherwise
					// the method returns 135.
					if(controle.getId() > id+1) {
						ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
						controle = (ControleRFEntity) MIPEthernet.adicionarControleRF(controle, ObjetosGlobais.getConexao());
						flag = controle.getRetorno();
						System.out.println("Retorno do MIP." + flag);
					}else if(controle.getId() < id+1){
						//atualizar lote sga-mip
						if(getControleService().apagarControlesSGA(controle, isMorador)) {
							ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
							controle = (ControleRFEntity) MIPEthernet.adicionarControleRF(controle, ObjetosGlobais.getConexao());
							flag = controle.getRetorno();
							System.out.println("Retorno do MIP." + flag);
						}else{
							if(!isUsuarioCompleto) {								
								if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
									ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
								}

								ObjetosGlobais.setEnviandoComando(false);
							}
							return 135;
						}
					}
				}
			} else {
				controle = (ControleRFEntity) MIPEthernet.editarControleRF(controle, ObjetosGlobais.getConexao());
				flag = controle.getRetorno();
				System.out.println("Retorno do MIP." + flag);
				// On edit with retorno 13, a returned id above the stored one re-enables events
				// and returns 11 without touching the database. An equal or lower id turns the
				// edit into an add, and a 10 from that add is stored as a new control.
				if(flag == 13) {
					if(controle.getId() > id) {
						ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
						MIPEthernet.configurarEnvioEvento(true, ObjetosGlobais.getConexao());

						if(!isUsuarioCompleto) {							
							if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
								ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
							}
							ObjetosGlobais.setEnviandoComando(false);
						}

						
						return 11;
					}else {
						ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
						controle = (ControleRFEntity) MIPEthernet.adicionarControleRF(controle, ObjetosGlobais.getConexao());
						flag = controle.getRetorno();
						isNovo = true;
						System.out.println("Retorno do MIP." + flag);
					}
				}
			}
			
			// Only a device result of 10 reaches the database: new controls are created and edited
			// ones are updated. A false from the service turns the result into 135.
			if (flag == 10) {
				boolean retorno = false;
				
				if (isNovo) {
					retorno = getControleService().criarControle(controle, false);
				} else {
					retorno = getControleService().atualizarControle(controle);
				}
				
				if (retorno) {
					if (isNovo) {
						if(isMorador) {
							// The stored counters follow the saved id, so the next new control
							// continues after it.
							ObjetosGlobais.setQuantidadeControles(controle.getId());
						}else {
							System.out.println("Controle salvo = ID:" + controle.getId());
							// The visitor counter holds the offset inside the visitor range and is
							// never below 0. For example, id INICIO_ID_VISITANTE + 4 stores 4.
							ObjetosGlobais.setQuantidadeControlesVisitante(controle.getId().longValue() - ObjetosGlobais.INICIO_ID_VISITANTE.longValue() > 0 ? (controle.getId().longValue() - ObjetosGlobais.INICIO_ID_VISITANTE.longValue()) : 0);
							System.out.println("Ultimo ID Visitante = ID:" + ObjetosGlobais.getQuantidadeControlesVisitante());
						}
					} 
					// The file timestamp for the matching control type is saved only when
					// isUsuarioCompleto is false.
					if(!isUsuarioCompleto) {						
						if(isMorador) {
							salvarTempoArquivo(TempoArquivoEntity.TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_CONTROLE_RF);
						}else {
							salvarTempoArquivo(TempoArquivoEntity.TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_CONTROLE_RF_VISITANTE);						
						}
					}
					flag = 10;
				}else {
					flag = 135;
				}
			}
			// Event delivery is switched back on for every device result that reaches this point,
			// including results other than 10, before the state and busy flag are reset.
			if (!isUsuarioCompleto) {
				ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
				MIPEthernet.configurarEnvioEvento(true, ObjetosGlobais.getConexao());

				if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
					ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
				}
				ObjetosGlobais.setEnviandoComando(false);
			}
			return flag;
		}
	}else {
			// Without a connected condominium nothing is sent and 136 is returned, the same code
			// as the test version.
			if(!isUsuarioCompleto) {
				if(ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
					ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
				}
				ObjetosGlobais.setEnviandoComando(false);
			}
			return 136;
		}
	}
	
	public boolean apagar(ControleRFEntity controle) {
		return apagar(controle, false);
	}
	
	/**
	 * Deletion goes to the device first. The local record is removed only when the device answers
	 * 10, because the && means the service is never called on any other answer.
	 */
	public boolean apagar(ControleRFEntity controle, boolean isUsuarioCompleto) {
		CondominioEntity condominio = buscarCondominioConectado();
		
		if (condominio != null ) {
			controle.setCondominio(condominio);
			
			// In the test version only the local record is removed and the device is not
			// contacted.
			if (ObjetosGlobais.isVersaoTeste()) {
				return getControleService().apagar(controle);
			}else {
				boolean isMorador = true;
				
				// The user category only decides which file timestamp is saved afterwards,
				// resident or visitor.
				if(controle.getUsuario() != null && controle.getUsuario().getTipoUsuario() != null && 
						(controle.getUsuario().getTipoUsuario().equals(Categoria.VISITANTE) || controle.getUsuario().getTipoUsuario().equals(Categoria.PRESTADOR_SERVICO))) {
					isMorador = false;
				}
				
				ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
				controle = (ControleRFEntity) MIPEthernet.excluirControleRF(controle, ObjetosGlobais.getConexao());
				int flag = controle.getRetorno();
				System.out.println("Retorno do MIP." + flag);
				
				if (flag == 10 && getControleService().apagar(controle)) {
					// With isUsuarioCompleto true, neither the timestamp save nor the state reset
					// happens here. This lets apagarTodos delete many ids and save both timestamps
					// once at the end.
					if(!isUsuarioCompleto) {						
						if(isMorador) {
							salvarTempoArquivo(TempoArquivoEntity.TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_CONTROLE_RF);
						}else {
							salvarTempoArquivo(TempoArquivoEntity.TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_CONTROLE_RF_VISITANTE);						
						}
						if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
							ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
						}
					}
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Produces a code locally without the device, with retorno 10 so it is handled like a
	 * successful reading. The timestamp is drawn from the same range as the code.
	 */
	public ControleRFEntity gerarCodigo() {
		SecureRandom random = new SecureRandom();
		ControleRFEntity retorno = new ControleRFEntity();
		retorno.setRetorno(10);
		// valores entre 1 e 100000000
		retorno.setCodigo(random.nextInt(100000000) + 1); 
		retorno.setTimestamp(random.nextInt(100000000) + 1);
		return retorno;
	}
	
	private DispositivoService getDispositivoService() {
		if (dispositivoService == null) {
			dispositivoService = new DispositivoService();
		}
		return dispositivoService;
	}
	
	private ControleRFService getControleService() {
		if (controleService == null) {
			controleService = new ControleRFService();
		}
		return controleService;
	}
	
	private FotoService getFotoService() {
		if (fotoService == null) {
			fotoService = new FotoService();
		}
		return fotoService;
	}
	
	/**
	 * Package-private. Sets the connected condominium on the given entity before the service
	 * check, so the caller's object is changed.
	 */
	boolean buscarControleRepetido(ControleRFEntity controle, boolean isEdicao) {
		CondominioEntity condominio = buscarCondominioConectado();
		
		if (condominio != null) {
			controle.setCondominio(condominio);
			return getControleService().buscarControleRepetido(controle, isEdicao);
		} else {
			return false;
		}
		
	}
	
	// salvar controle principal
	public int salvarEmLote(ControleRFEntity controle) {
		return salvarEmLote(controle, false);
	}
	
	/**
	 * Works only on the in-memory list in ObjetosGlobais and sends nothing. Always returns 10,
	 * also when no condominium is connected.
	 */
	public int salvarEmLote(ControleRFEntity controle, boolean isDezUsuarios) {
		CondominioEntity condominio = buscarCondominioConectado();
		if (condominio != null ) {
			if(!isDezUsuarios) {
				// An existing id replaces the first list entry with the same id. An id that is not
				// in the list changes nothing.
				if (controle.getId() != null && controle.getId() != 0) {
					System.out.println("Edicao");
					for (ControleRFEntity controleLote : ObjetosGlobais.getListaControles()) {			
						if(controle.getId().equals(controleLote.getId())) {
							ObjetosGlobais.getListaControles().set(ObjetosGlobais.getListaControles().indexOf(controleLote), controle);
							break;
						}
					}
				} else {
					System.out.println("Novo");
					
					// New ids continue after the larger of the stored resident counter and the
					// highest id already in the list. For example, counter 5 with list ids 6 and 7
					// gives 8.
					Long id = ObjetosGlobais.getQuantidadeControles() != null ? ObjetosGlobais.getQuantidadeControles().longValue() : 0;
					
					for (ControleRFEntity controleLote : ObjetosGlobais.getListaControles()) {			
						if(controleLote.getId() > id) {
							id = controleLote.getId();
						}
					}
					
					controle.setId(id + 1);
					controle.setDataRegistro(getData());
					controle.setStatus(StatusSistema.ATIVO);
					ObjetosGlobais.setControle(controle);
				}
			}else {
				Long id = ObjetosGlobais.getQuantidadeControles() != null ? ObjetosGlobais.getQuantidadeControles().longValue() : 0;
				
				for (ControleRFEntity controleLote : ObjetosGlobais.getListaControles()) {			
					if(controleLote.getId() > id) {
						id = controleLote.getId();
					}
				}
				VeiculoEntity veiculo = new VeiculoEntity();
				// Builds up to ten entries with consecutive ids, codes and timestamps, skipping
				// any entry whenever getListaControles already holds 25 or more items. All entries
				// share one empty VeiculoEntity, and each gets its own user named after its id.
				for (int i=1; i<=10; i++) {
					if(ObjetosGlobais.getListaControles().size() < 25)
					{
					ControleRFEntity item = new ControleRFEntity();
					item.setId(id + i);
					item.setCodigo(1285935716 + i);
					item.setTimestamp(1285935716 + i);
					item.setDataRegistro(getData());
					item.setStatus(StatusSistema.ATIVO);
					item.setVeiculo(veiculo);
					UsuarioEntity usuario = new UsuarioEntity();
					usuario.setId(item.getId());
					usuario.setNome("Usuario " + usuario.getId());
					item.setUsuario(usuario);
					ObjetosGlobais.setControle(item);
					}
				}
			}
		} 
		return 10;
	}
	
	// apagar controle principal no lote
	public Boolean apagarControleEmLote(ControleRFEntity controle) {
		// Removes the first list entry whose id matches. The break right after remove stops the
		// for-each before it would step over the changed list. Returns true whether or not
		// anything was removed.
		CondominioEntity condominio = buscarCondominioConectado();
		if (condominio != null ) {
			for (ControleRFEntity controleLote : ObjetosGlobais.getListaControles()) {			
				if(controle.getId().equals(controleLote.getId())) {
					ObjetosGlobais.getListaControles().remove(ObjetosGlobais.getListaControles().indexOf(controleLote));
					break;
				}
			}
		} 
		return true;
	}
	
	/**
	 * Sends the whole in-memory list in one call, and this method does not clear it. With no
	 * condominium or an empty list nothing is sent and 10 is returned.
	 */
	public int enviarEmLote() {
		CondominioEntity condominio = buscarCondominioConectado();
		int flag = 10;
		
		ObjetosGlobais.setEnviandoComando(true);

		if (condominio != null && ObjetosGlobais.getListaControles().size() > 0) {	
			ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
			ControleRF controleRetorno = MIPEthernet.enviarControleEmLote(ObjetosGlobais.getListaControles(), ObjetosGlobais.getConexao());

			flag = controleRetorno.getRetorno();
			System.out.println("Retorno do MIP." + flag);
		}
		
		if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
			ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
		}
		ObjetosGlobais.setEnviandoComando(false);
		
		return flag;
	}
	
	/**
	 * Sends the bulk deletion without setting the send state or the busy flag. Returns 10 when no
	 * condominium is connected.
	 */
	public int excluirLote() {
		CondominioEntity condominio = buscarCondominioConectado();
		int flag = 10;
		if (condominio != null) {			
			ControleRF controleRetorno = MIPEthernet.excluirControleEmLote(ObjetosGlobais.getConexao());
			flag = controleRetorno.getRetorno();
			System.out.println("Retorno do MIP." + flag);
		}
		return flag;
	}
	
	/**
	 * The cursor from ObjetosGlobais.getUltimoIDControleEnviado persists between calls, so
	 * repeated partial calls walk through the stored resident controls batch by batch.
	 */
	public int enviarEmLoteSGA(boolean isSGACompleto, boolean isListaEmLote) {
		CondominioEntity condominio = buscarCondominioConectado();
		int flag = 10;
		if (condominio != null) {	
			
			ObjetosGlobais.setEnviandoComando(true);
			long ultimoIDSGA = getControleService().buscarUltimoIdMorador(condominio);
			long ultimoIDEnviado = ObjetosGlobais.getUltimoIDControleEnviado();
			
			// When no resident controls are stored, no device call happens here, and flag stays 10
			// unless isListaEmLote applies.
			if (ultimoIDSGA > 0) {
				if (isSGACompleto) {
					// Full mode keeps requesting the batch after the cursor until the cursor
					// reaches the last resident id; for example, batches ending at 50, 100 and 120
					// for a last id of 120. A non-10 answer stops the loop and keeps that code.
					while (ultimoIDEnviado < ultimoIDSGA) {
						List<ControleRFEntity> lista = getControleService().buscarControlesEmLote(condominio, ultimoIDEnviado);
						if (lista != null && lista.size() > 0) {	
							ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
							ControleRF retorno = MIPEthernet.enviarControleEmLote(lista, ObjetosGlobais.getConexao());

							flag = retorno.getRetorno();
							System.out.println("Retorno do MIP." + flag);
							if (flag == 10) {
								ultimoIDEnviado = lista.get(lista.size() - 1).getId();
								ObjetosGlobais.setUltimoIDControleEnviado(ultimoIDEnviado);
							}else {
								break;
							}
						}
					}
					// The cursor is cleared after full mode whether the loop finished or stopped
					// early, so the next run starts from the first id.
					ObjetosGlobais.setUltimoIDControleEnviado(0L);
				}else {
					// Partial mode sends one batch per call and moves the cursor to that batch's
					// last id only when the device returned 10. Once the cursor reaches the last
					// resident id it goes back to 0.
					List<ControleRFEntity> lista = getControleService().buscarControlesEmLote(condominio, ultimoIDEnviado);
					if (lista != null && lista.size() > 0) {	
						ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
						ControleRF retorno = MIPEthernet.enviarControleEmLote(lista, ObjetosGlobais.getConexao());
						flag = retorno.getRetorno();
						System.out.println("Retorno do MIP." + flag);
						
						if (flag == 10) {
							ultimoIDEnviado = lista.get(lista.size() - 1).getId();
							ObjetosGlobais.setUltimoIDControleEnviado(ultimoIDEnviado);
						}
					}
					
					if (ultimoIDEnviado >= ultimoIDSGA) {
						ObjetosGlobais.setUltimoIDControleEnviado(0L);
					}
				}
			}
			
			// When isListaEmLote is set, the in-memory list is sent afterwards and its result
			// replaces flag, so an error code from the batches above is overwritten.
			if (isListaEmLote) {
				flag = enviarEmLote();
			}
		}
		
		if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
			ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
		}
		ObjetosGlobais.setEnviandoComando(false);
		
		return flag;
	}
	
	/**
	 * Deletes id by id through apagar with isUsuarioCompleto true: residents from 1 to the last
	 * resident id, then INICIO_ID_VISITANTE to the last visitor id. It stops at the first failure
	 * and skips the visitors if a resident deletion failed.
	 */
	public boolean apagarTodos() {
		CondominioEntity condominio = buscarCondominioConectado();
		ObjetosGlobais.setEnviandoComando(true);
		boolean retorno = true;

		if (condominio != null) {
			ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
			// One entity is reused for every id. It carries no user, so apagar treats each id as a
			// resident, which only affects the timestamp save that is skipped here anyway.
			ControleRFEntity recurso = new ControleRFEntity();
			recurso.setCondominio(condominio);
			
			long ultimoRecursoMorador = getControleService().buscarUltimoIdMorador(condominio);
			long ultimoRecursoVisitante = getControleService().buscarUltimoIdVisitante(condominio);
			
			if (ultimoRecursoMorador > 0) {
				for(long id = 1; id <= ultimoRecursoMorador; id++) {
					recurso.setId(id);
					if (!apagar(recurso, true)) {
						retorno = false;
						break;
					}
				}			
			}
						
			if(ultimoRecursoVisitante > 0 && retorno) {
				for(long id = ObjetosGlobais.INICIO_ID_VISITANTE;  id <= ultimoRecursoVisitante; id++) {
					recurso.setId(id);
					if(!apagar(recurso, true)) {
						retorno = false;
						break;
					}
				}
			}
			
			// Both timestamps are saved once here, even if a deletion failed.
			salvarTempoArquivo(TempoArquivoEntity.TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_CONTROLE_RF);
			salvarTempoArquivo(TempoArquivoEntity.TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_CONTROLE_RF_VISITANTE);
			
			if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
				ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
			}
			ObjetosGlobais.setEnviandoComando(false);
		}else {
			retorno = false;
		}
		
		// Repeated after the branch so that the no-condominium path also restores the state and
		// clears the flag.
		if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
			ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
		}
		ObjetosGlobais.setEnviandoComando(false);
		return retorno;
	}
}
