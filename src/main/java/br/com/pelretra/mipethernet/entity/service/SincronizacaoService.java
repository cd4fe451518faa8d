/*
 * Maintains the per-condominium records of file update times and runs two synchronisation tasks:
 * removing invalid data and reading the system info for a condominium. The timestamp update copies
 * only the requested timestamp fields onto the stored record, creates the record when none exists,
 * and sends entities without an id to a bulk update in the DAO. The DAO-backed methods each open a
 * connection from GerenciadorConexao, commit when the call succeeds, roll back on SQLException,
 * and return false or null instead of throwing. A single SincronizacaoDAO is created on first use
 * and shared by every method.
 */
package br.com.pelretra.mipethernet.entity.service;

import br.com.pelretra.mipethernet.entity.conexao.GerenciadorConexao;
import br.com.pelretra.mipethernet.entity.dao.SincronizacaoDAO;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.TempoArquivoEntity;
import br.com.pelretra.mipethernet.sdk.model.InfoSistema;
import br.com.pelretra.mipethernet.sdk.model.enums.TipoArquivo;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

public class SincronizacaoService extends BaseService<TempoArquivoEntity> {

    /**
     * Created lazily by getDAO; read it only through that method so it is never null.
     */
    private SincronizacaoDAO sincronizacaoDAO;

    public SincronizacaoService() {
    }

    /**
     * Defaults to TEMPO_TODOS_ARQUIVOS, which reaches the default branch of the switch and copies
     * all twelve timestamp fields.
     */
    public boolean atualizarTempoUpdateDosArquivos(TempoArquivoEntity dado) {
        return atualizarTempoUpdateDosArquivos(dado, Arrays.asList(TipoArquivo.TEMPO_TODOS_ARQUIVOS));
    }

    public boolean atualizarTempoUpdateDosArquivos(TempoArquivoEntity dado, List<TipoArquivo> tiposArquivo) {
        // A null or empty list is treated like a request for all files.
        if ((tiposArquivo == null) || (tiposArquivo.size() == 0)) {
            tiposArquivo = Arrays.asList(TipoArquivo.TEMPO_TODOS_ARQUIVOS);
        }
        // The per-record path needs both an id and a condominium. An entity with an id but no
        // condominium skips both branches and returns false.
        if (dado.getId() != null && dado.getCondominioEntity() != null) {
            TempoArquivoEntity retorno = buscarPorId(dado);

            // When nothing is stored yet, the incoming entity is inserted whole and the type list
            // is ignored.
            if (retorno == null || retorno.getId() == null) {
                System.out.println(dado);
                return criar(dado);
            }
            // Each listed type copies only its own field, and every other stored field keeps its
            // value. For example, [TEMPO_USUARIO, TEMPO_FERIADO] updates only usuario and feriado.
            // A repeated type just copies the same field again.
            for (TipoArquivo tipoArquivo : tiposArquivo) {
                switch (tipoArquivo) {
                    case TEMPO_CHAVEIRO_TAG:
                        retorno.setChaveiroTAG(dado.getChaveiroTAG());
                        break;
                    case TEMPO_CONDOMINIO:
                        retorno.setCondominio(dado.getCondominio());
                        break;
                    case TEMPO_CONFIG:
                        retorno.setConfig(dado.getConfig());
                        break;
                    case TEMPO_CONTROLE_RF:
                        retorno.setControleRF(dado.getControleRF());
                        break;
                    case TEMPO_DISPOSITIVO:
                        retorno.setDispositivo(dado.getDispositivo());
                        break;
                    case TEMPO_FERIADO:
                        retorno.setFeriado(dado.getFeriado());
                        break;
                    case TEMPO_REDE:
                        retorno.setRede(dado.getRede());
                        break;
                    case TEMPO_TEMPLATE:
                        retorno.setTemplate(dado.getTemplate());
                        break;
                    case TEMPO_USUARIO:
                        retorno.setUsuario(dado.getUsuario());
                        break;
                    case TEMPO_USUARIO_VISITANTE:
                        retorno.setUsuarioVisitante(dado.getUsuarioVisitante());
                        break;
                    case TEMPO_CHAVEIRO_TAG_VISITANTE:
                        retorno.setChaveiroTAGVisitante(dado.getChaveiroTAGVisitante());
                        break;
                    case TEMPO_CONTROLE_RF_VISITANTE:
                        retorno.setControleRFVisitante(dado.getControleRFVisitante());
                        break;
                    // Reached by TEMPO_TODOS_ARQUIVOS and by any enum value without its own case,
                    // and copies every field.
                    default:
                        retorno.setCondominio(dado.getCondominio());
                        retorno.setRede(dado.getRede());
                        retorno.setConfig(dado.getConfig());
                        retorno.setDispositivo(dado.getDispositivo());
                        retorno.setUsuario(dado.getUsuario());
                        retorno.setChaveiroTAG(dado.getChaveiroTAG());
                        retorno.setControleRF(dado.getControleRF());
                        retorno.setTemplate(dado.getTemplate());
                        retorno.setFeriado(dado.getFeriado());
                        retorno.setUsuarioVisitante(dado.getUsuarioVisitante());
                        retorno.setChaveiroTAGVisitante(dado.getChaveiroTAGVisitante());
                        retorno.setControleRFVisitante(dado.getControleRFVisitante());
                        break;
                }
            }

            // Saves the merged stored record, not the incoming entity.
            return alterar(retorno);
        } else if (dado.getId() == null) {
            // Without an id there is no single record to merge into, so the DAO applies the listed
            // types as a bulk update.
            return alterarGeral(dado, tiposArquivo);
        }
        return false;
    }

    /**
     * Returns true only after a commit. An SQLException from the DAO rolls the work back and
     * returns false, and a failure to get a connection also returns false.
     */
    private boolean alterarGeral(TempoArquivoEntity dado, List<TipoArquivo> tipoArquivo) {
        Connection con = null;
        try {
            con = GerenciadorConexao.getInstance().getConexao();
            try {
                getDAO().alterarGeral(con, dado, tipoArquivo);
                con.commit();
                con.close();
                return true;
            } catch (SQLException ex) {
                con.rollback();
                con.close();
                ex.printStackTrace();
                return false;
            } finally {
                con.close();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Same as the three-argument form with isApenasTeclas set to false.
     */
    public boolean apagarDadosInvalidos(CondominioEntity dado, InfoSistema infoSistema) {
        return apagarDadosInvalidos(dado, infoSistema, false);
    }

    public boolean apagarDadosInvalidos(CondominioEntity dado, InfoSistema infoSistema, boolean isApenasTeclas) {
        // Without a condominium id it returns false and never opens a connection.
        if (dado.getId() != null) {
            Connection con = null;
            try {
                con = GerenciadorConexao.getInstance().getConexao();
                try {
                    getDAO().apagarDadosInvalidos(con, dado, infoSistema, isApenasTeclas);
                    con.commit();
                    con.close();
                    return true;
                } catch (SQLException ex) {
                    con.rollback();
                    con.close();
                    ex.printStackTrace();
                    return false;
                } finally {
                    con.close();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns null when the condominium or its id is missing or when any SQLException occurs, so
     * callers must check for null.
     */
    public InfoSistema buscarDadosSincronismoSGA(CondominioEntity dado, boolean apenasAtivo) {
        InfoSistema sistema = null;
        if (dado != null && dado.getId() != null) {
            Connection con = null;
            try {
                con = GerenciadorConexao.getInstance().getConexao();
                try {
                    // The read is committed like a write so the connection ends with no open
                    // transaction.
                    sistema = getDAO().buscarDadosSincronismoSGA(con, dado, apenasAtivo);
                    con.commit();
                    con.close();
                    return sistema;
                } catch (SQLException ex) {
                    con.rollback();
                    con.close();
                    ex.printStackTrace();
                    return sistema;
                } finally {
                    con.close();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
                return sistema;
            }
        } else {
            return sistema;
        }
    }

    @Override
    protected SincronizacaoDAO getDAO() {
        if (sincronizacaoDAO == null) {
            sincronizacaoDAO = new SincronizacaoDAO();
        }
        return sincronizacaoDAO;
    }
}
