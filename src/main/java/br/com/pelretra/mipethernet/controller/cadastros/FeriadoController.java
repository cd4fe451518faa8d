/*
 * Manages holiday records for the connected condominium: it validates the form fields, lists and
 * loads records through a lazily created service, and saves or deletes records. Outside the test
 * version, save and delete first send the record to the device through MIPEthernet, and they
 * persist locally only when the device answers 0x0A. Both raise the global sending-command flag
 * first and clear it on every exit. They move the connection state from INICIO_ENVIO_DADO back to
 * MONITORANDO only if it still holds that value.
 */
package br.com.pelretra.mipethernet.controller.cadastros;

import br.com.pelretra.mipethernet.sdk.comunicacao.ComunicacaoEstado;
import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.FeriadoEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity;
import br.com.pelretra.mipethernet.entity.service.ConfiguracaoService;
import br.com.pelretra.mipethernet.entity.service.FeriadoService;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoArquivo;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.cadastros.FeriadoPaneCadastro;
import br.com.pelretra.mipethernet.view.uteis.ValidacaoTela;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;

import java.util.ArrayList;
import java.util.List;

public class FeriadoController extends BaseController<FeriadoEntity> {
	private FeriadoEntity feriado;
	private FeriadoService feriadoService;
	private ConfiguracaoService configuracaoService;

	/**
	 * Only validar reads this field, so a controller built with the no-argument constructor must
	 * not call validar.
	 */
	private FeriadoPaneCadastro view;

	// Construtores
	public FeriadoController() {
	}

	public FeriadoController(FeriadoPaneCadastro view) {
		this.view = view;
	}

	@Override
	public boolean validar() {
		boolean retorno = true;

		// Both fields are reset to the default look first, so error markers left by an earlier
		// attempt disappear before the new checks run.
		ComponentesFactory.configurarValidacao(view.getTxtNome(), ComponentesFactory.TipoValidacao.DEFAULT, "");
		ComponentesFactory.configurarValidacao(view.getTxtData(), ComponentesFactory.TipoValidacao.DEFAULT, "");

		// validaVazio is called before the && test, so it always runs, whatever retorno held.
		retorno = ValidacaoTela.validaVazio(view.getTxtNome()) && retorno;
		if (!retorno) {
			ComponentesFactory.configurarValidacao(view.getTxtNome(), ComponentesFactory.TipoValidacao.ERRO,
					StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
		} else {
			ComponentesFactory.configurarValidacao(view.getTxtNome(), ComponentesFactory.TipoValidacao.DEFAULT, "");
		}

		// The date is checked separately from the name, so both fields can show an error at the
		// same time; a null value means no date was chosen.
		if (view.getTxtData().getValue() != null) {
			ComponentesFactory.configurarValidacao(view.getTxtData(), ComponentesFactory.TipoValidacao.DEFAULT, "");
		} else {
			ComponentesFactory.configurarValidacao(view.getTxtData(), ComponentesFactory.TipoValidacao.ERRO,
					StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
			retorno = false;
		}

		return retorno;

	}

	// ----------------------------------------------------- CONSULTAR
	public List<FeriadoEntity> buscarFeriados() {
		return buscarFeriados("");
	}

	public List<FeriadoEntity> buscarFeriados(String texto) {
		CondominioEntity condominio = buscarCondominioConectado();
		if (condominio != null) {
			return getFeriadoService().buscarFeriados(condominio, texto);
		} else {
			// Without a connected condominium this returns an empty list, not null, so callers can
			// iterate it directly.
			return new ArrayList<>();
		}
	}

	public FeriadoEntity buscarFeriadoId(FeriadoEntity feriado) {
		CondominioEntity condominio = buscarCondominioConectado();
		if (condominio != null) {
			// The condominium is filled in only when missing, so a record already linked to one
			// keeps it.
			if (feriado.getCondominio() == null)
				feriado.setCondominio(condominio);
			return getFeriadoService().buscarPorId(feriado);
		} else {
			return feriado;
		}
	}

	public boolean apagar(FeriadoEntity dado) {
		CondominioEntity condominio = buscarCondominioConectado();
		// The flag is raised before the condominium check, so the end of the method clears it for
		// the no-condominium path and for any device reply other than 0x0A.
		ObjetosGlobais.setEnviandoComando(true);
		if (condominio != null) {
			// Deleting blanks the record into an inactive slot with a new timestamp instead of
			// removing it; salvar later reuses such slots through buscarFeriadoInativo.
			dado.setCondominio(condominio);
			dado.setDataFeriado(null);
			dado.setNome("");
			dado.setStatus(StatusSistema.INATIVO);
			dado.setDataRegistro(getData());
			if (ObjetosGlobais.isVersaoTeste()) {
				ObjetosGlobais.setEnviandoComando(false);
				return getFeriadoService().apagar(dado);
			} else {

				ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
				dado = (FeriadoEntity) MIPEthernet.excluirFeriado(dado, ObjetosGlobais.getConexao());
				int flag = dado.getRetorno();
				// Any reply other than 0x0A falls through to the final block and returns false
				// without touching local storage.
				if (flag == 0x0A) {
					if (getFeriadoService().apagar(dado)) {
						// The file time is recorded only after the local delete succeeds.
						salvarTempoArquivo(TempoArquivoEntity.TipoUpdateArquivo.ARQUIVO_SGA, TipoArquivo.TEMPO_FERIADO);
						// The state is reset only if it is still INICIO_ENVIO_DADO, so a different
						// state set meanwhile is left alone.
						if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
							ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
						}
						ObjetosGlobais.setEnviandoComando(false);
						return true;
					} else {
						if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
							ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
						}
						ObjetosGlobais.setEnviandoComando(false);
						return false;
					}

				}
			}
		}
		if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
			ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
		}
		ObjetosGlobais.setEnviandoComando(false);
		return false;
	}

	// ----------------------------------------------------- SALVAR
	public int salvar(FeriadoEntity feriado) {
		System.out.println("Tentando Salvar");
		CondominioEntity condominio = buscarCondominioConectado();
		ObjetosGlobais.setEnviandoComando(true);
		boolean isNovo = false;
		if (condominio != null) {
			feriado.setCondominio(condominio);
			if (feriado.getId() != null) {
				isNovo = false;
			} else {
				// A new record takes the id of an inactive slot. For example, a result of -1 means
				// no slot is free, and the method returns 12 without contacting the device.
				Long id = getFeriadoService().buscarFeriadoInativo(condominio);
				if (id < 0) {
					ObjetosGlobais.setEnviandoComando(false);
					return 12;
				}
				System.out.println("id:" + id);
				feriado.setId(id);
				feriado.setDataRegistro(getData());
				feriado.setStatus(StatusSistema.ATIVO);
				isNovo = true;
			}

			if (!ObjetosGlobais.isVersaoTeste()) {
				ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);
				int flag = -1;
				if (isNovo) {
					feriado = (FeriadoEntity) MIPEthernet.adicionarFeriado(feriado, ObjetosGlobais.getConexao());
				} else {
					feriado = (FeriadoEntity) MIPEthernet.editarFeriado(feriado, ObjetosGlobais.getConexao());
				}
				// A device reply other than 0x0A is returned to the caller unchanged.
				flag = feriado.getRetorno();
				if (flag == 0x0A) {
					if (getFeriadoService().atualizarFeriado(feriado)) {
						flag = 0x0A;
					} else {
						// 135 means the device accepted the change but the local update failed.
						flag = 135;
					}
				}
				if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
					ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
				}
				ObjetosGlobais.setEnviandoComando(false);
				return flag;
			} else {
				// In the test version the flag is cleared before the local update, and the
				// connection state is never changed.
				ObjetosGlobais.setEnviandoComando(false);
				if (getFeriadoService().atualizarFeriado(feriado)) {
					return 0x0A;
				} else {
					return 135;
				}
			}

		}
		// Reached only when no condominium is connected; the method returns 136.
		if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
			ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
		}
		ObjetosGlobais.setEnviandoComando(false);
		return 136;
	}

	// ----------------------------------------------------- UTIL
	private FeriadoService getFeriadoService() {
		// Created on first use and then reused for the lifetime of this controller.
		if (feriadoService == null) {
			feriadoService = new FeriadoService();
		}
		return feriadoService;
	}

}
