/*
 * Controller for the condominium settings pane: it validates the e-mail field, lists the MIPs
 * offered by CondominioService, opens connections for new MIPs and saves condominium changes.
 * Saving needs a connected condominium. Outside test mode the change is first sent to the device
 * over the global connection, and the local record is updated only when the device answers 10.
 * During that send the controller raises ObjetosGlobais' sending flag and sets the connection
 * state. Afterwards it clears the flag and puts the state back to MONITORANDO if nothing else
 * changed it. Both services are created on first use and kept by the controller.
 */
package br.com.pelretra.mipethernet.controller.cadastros;

import br.com.pelretra.mipethernet.sdk.comunicacao.ComunicacaoEstado;
import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.base.BaseController;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.service.CondominioService;
import br.com.pelretra.mipethernet.sdk.MIPEthernet;
import br.com.pelretra.mipethernet.sdk.model.Conexao;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoArquivo;
import br.com.pelretra.mipethernet.sdk.service.ConexaoService;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.configuracoes.CondominioPaneConfiguracao;
import br.com.pelretra.mipethernet.view.uteis.ValidacaoTela;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;

import java.util.List;

public class CondominioController extends BaseController<CondominioEntity> {

    private CondominioService condominioService;
    private ConexaoService conexaoService;
    /**
     * Set only by the one-argument constructor and needed by validar.
     */
    private CondominioPaneConfiguracao view;

    public CondominioController() {
    }

    public CondominioController(CondominioPaneConfiguracao view) {
        this.view = view;
    }

    /**
     * Any value accepted by validaPermiteVazio or validaEmail passes; anything else marks the
     * field with the invalid e-mail message and fails validation.
     */
    @Override
    public boolean validar() {
        boolean retorno = true;
        if (ValidacaoTela.validaPermiteVazio(view.getTxtEmail())) {
            ComponentesFactory.configurarValidacao(view.getTxtEmail(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        } else if (ValidacaoTela.validaEmail(view.getTxtEmail())) {
            ComponentesFactory.configurarValidacao(view.getTxtEmail(), ComponentesFactory.TipoValidacao.DEFAULT, "");
        } else {
            ComponentesFactory.configurarValidacao(view.getTxtEmail(), ComponentesFactory.TipoValidacao.ERRO, StringsSistema.getString("PELRETRA_EMAIL_INVALIDO"));
            retorno = false;
        }
        return retorno;
    }

    public List<CondominioEntity> buscarMIPSDisponiveis() {
        return getCondominioService().buscarMIPSDisponiveis();
    }

    public Conexao conectarNovoMip(Conexao conexao) {
        conexao = getConexaoService().conectar(conexao);
        return conexao;
    }

    /**
     * Returns 136 with no connected condominium, 10 when saved, 135 when the local update fails,
     * or the device's own return code when it is not 10.
     */
    public int salvar(CondominioEntity dado) {
        CondominioEntity condominio = buscarCondominioConectado();
        if (condominio != null) {            
            if (!ObjetosGlobais.isVersaoTeste()) {
                // Marks the global connection as busy sending a command and moves its state to
                // INICIO_ENVIO_DADO for the length of the device call.
                ObjetosGlobais.setEnviandoComando(true);
                ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.INICIO_ENVIO_DADO);                
                int flag = -1;
                dado = (CondominioEntity) MIPEthernet.editarCondominio(dado, ObjetosGlobais.getConexao());
                flag = dado.getRetorno();
                // Returns to MONITORANDO only if the state is still the one set above, leaving any
                // state changed during the send as it is.
                if (ObjetosGlobais.getConexao().getComunicacaoEstado().getEstado() == ComunicacaoEstado.INICIO_ENVIO_DADO) {
                    ObjetosGlobais.getConexao().getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
                }
                ObjetosGlobais.setEnviandoComando(false);                    
                if (flag == 10) {
                    // The local record is updated under the connected condominium's id, whatever
                    // id the returned object held.
                    dado.setId(condominio.getId());
                    if (getCondominioService().atualizarCondominio(dado)) {
                        // The condominium time file is saved only after a successful local update.
                        salvarTempoArquivo(TipoArquivo.TEMPO_CONDOMINIO, null);
                        return 10;
                    } else {
                        return 135;
                    }
                }
                return flag;
            } else {
                // In test mode nothing is sent to the device; only the local record is updated,
                // and dado's id is left as given.
                if (getCondominioService().atualizarCondominio(dado)) {
                    return 10;
                } else {
                    return 135;
                }
            }
        } else {
            return 136;
        }
    }

    /**
     * Created on first use and reused afterwards by this controller.
     */
    private CondominioService getCondominioService() {
        if (condominioService == null) {
            condominioService = new CondominioService();
        }
        return condominioService;
    }

    private ConexaoService getConexaoService() {
        if (conexaoService == null) {
            conexaoService = new ConexaoService();
        }
        return conexaoService;
    }

    /**
     * Reloads the connected condominium by its id, or returns null when none is connected.
     */
    public CondominioEntity buscarCondominio() {
        CondominioEntity condominio = buscarCondominioConectado();
        if (condominio != null) {
            return getCondominioService().buscarPorId(condominio);
        }
        return condominio;
    }

    /**
     * A null argument is returned as is without querying the service.
     */
    public CondominioEntity buscarCondominio(CondominioEntity condominio) {
        if (condominio != null) {
            return getCondominioService().buscarPorId(condominio);
        }
        return condominio;
    }

}
