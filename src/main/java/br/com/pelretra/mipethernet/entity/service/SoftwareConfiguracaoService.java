/*
 * Reads and writes the software configuration, always as the row with id 1, in two forms chosen by
 * ConfiguracoesEnum: the general settings and the key (teclas) settings. The BaseService methods
 * are overridden to use the general form, and the two-argument overloads send
 * CONFIG_SOFTWARE_TECLAS to the key-specific DAO methods. atualizarConfiguracao and
 * atualizarConfigTeclas act as upserts: they look the row up, create it if the lookup returns
 * nothing, and otherwise copy selected fields onto the stored row and save it. Every DAO call runs
 * in its own connection, commits on success and rolls back on SQLException.
 */
package br.com.pelretra.mipethernet.entity.service;

import br.com.pelretra.mipethernet.entity.conexao.GerenciadorConexao;
import br.com.pelretra.mipethernet.entity.dao.SoftwareConfiguracaoDAO;
import br.com.pelretra.mipethernet.entity.enums.ConfiguracoesEnum;
import br.com.pelretra.mipethernet.entity.model.SoftwareConfiguracaoEntity;
import br.com.pelretra.mipethernet.entity.model.SoftwareTeclaEntity;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class SoftwareConfiguracaoService extends BaseService<SoftwareConfiguracaoEntity> {

    private SoftwareConfiguracaoDAO configuracaoDAO;
    private SoftwareConfiguracaoEntity configuracao;

    public SoftwareConfiguracaoService() {
        super();
    }

    /**
     * Sends the inherited single-argument lookup to the general configuration.
     */
    @Override
    public SoftwareConfiguracaoEntity buscarPorId(SoftwareConfiguracaoEntity dado) {
        return buscarPorId(dado, ConfiguracoesEnum.CONFIG_SOFTWARE);
    }

    public SoftwareConfiguracaoEntity buscarPorId(SoftwareConfiguracaoEntity dado, ConfiguracoesEnum tipoConfiguracao) {
        SoftwareConfiguracaoEntity retorno;
        // The general configuration is read even without a condominium. Every other type needs one
        // and returns null without it.
        if (dado.getCondominio() != null || tipoConfiguracao == ConfiguracoesEnum.CONFIG_SOFTWARE) {
            // Changes the caller's entity, forcing id 1 so every lookup targets the same row.
            dado.setId(1L);
            Connection con = null;
            try {
                con = GerenciadorConexao.getInstance().getConexao();
                try {
                    // Only CONFIG_SOFTWARE_TECLAS uses buscarConfigTeclas. CONFIG_SOFTWARE and
                    // every other value read the general record.
                    switch (tipoConfiguracao) {
                        case CONFIG_SOFTWARE_TECLAS:
                            retorno = getDAO().buscarConfigTeclas(con, dado);
                            break;
                        case CONFIG_SOFTWARE:
                            retorno = getDAO().buscarPorId(con, dado);
                            break;
                        default:
                            retorno = getDAO().buscarPorId(con, dado);
                    }
                    con.commit();
                    con.close();
                    return retorno;
                } catch (SQLException ex) {
                    con.rollback();
                    con.close();
                    ex.printStackTrace();
                    // A failed read returns null, the same as a missing row, so the upsert methods
                    // respond to it by trying to create the row.
                    return null;
                } finally {
                    con.close();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public boolean criar(SoftwareConfiguracaoEntity dado) {
        return criar(dado, ConfiguracoesEnum.CONFIG_SOFTWARE);
    }

    /**
     * The type chooses the DAO insert; only CONFIG_SOFTWARE_TECLAS uses criarConfigTeclas. Returns
     * true only after a commit, and false on SQLException.
     */
    public boolean criar(SoftwareConfiguracaoEntity dado, ConfiguracoesEnum tipoConfiguracao) {
        Connection con = null;
        try {
            con = GerenciadorConexao.getInstance().getConexao();
            try {
                switch (tipoConfiguracao) {
                    case CONFIG_SOFTWARE_TECLAS:
                        getDAO().criarConfigTeclas(con, dado);
                        break;
                    case CONFIG_SOFTWARE:
                        getDAO().criar(con, dado);
                        break;
                    default:
                        getDAO().criar(con, dado);
                }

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

    @Override
    public boolean alterar(SoftwareConfiguracaoEntity dado) {
        return alterar(dado, ConfiguracoesEnum.CONFIG_SOFTWARE);
    }

    /**
     * Same dispatch as criar but with the DAO update methods. Returns true only after a commit.
     */
    public boolean alterar(SoftwareConfiguracaoEntity dado, ConfiguracoesEnum tipoConfiguracao) {
        Connection con = null;
        try {
            con = GerenciadorConexao.getInstance().getConexao();
            try {
                switch (tipoConfiguracao) {
                    case CONFIG_SOFTWARE_TECLAS:
                        getDAO().alterarConfigTeclas(con, dado);
                        break;
                    case CONFIG_SOFTWARE:
                        getDAO().alterar(con, dado);
                        break;
                    default:
                        getDAO().alterar(con, dado);
                }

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
     * Needs no condominium, because buscarPorId(dado) uses CONFIG_SOFTWARE, which skips that
     * check.
     */
    public boolean atualizarConfiguracao(SoftwareConfiguracaoEntity dado) {
        dado.setId(1L);
        System.out.println("Tem Condominio");
        SoftwareConfiguracaoEntity retorno = buscarPorId(dado);
        if (retorno == null || retorno.getId() == null) {
            System.out.println("Não achou Configuracao");
            // When nothing is stored, the whole incoming entity is inserted.
            return criar(dado);
        } else {
            System.out.println("Achou Condominio");
        }
        // Only these six settings are taken from the input; every other stored field keeps its
        // value.
        retorno.setQtdEventos(dado.getQtdEventos());
        retorno.setTempoInatividade(dado.getTempoInatividade());
        retorno.setTempoTelaInicio(dado.getTempoTelaInicio());
        retorno.setMoverPraPrimeiroPlano(dado.isMoverPraPrimeiroPlano());
        retorno.setMostrarFotosMembro(dado.isMostrarFotosMembro());
        retorno.setHorarioDeVerao(dado.isHorarioDeVerao());

        return alterar(retorno);
    }

    /**
     * Sets id 1 before the check, so the caller's entity is changed even when the method returns
     * false for a missing condominium.
     */
    public boolean atualizarConfigTeclas(SoftwareConfiguracaoEntity dado) {
        dado.setId(1L);
        if (dado.getCondominio() != null) {
            System.out.println("Tem Condominio");
            SoftwareConfiguracaoEntity retorno = buscarPorId(dado, ConfiguracoesEnum.CONFIG_SOFTWARE_TECLAS);
            if (retorno == null || retorno.getId() == null) {
                System.out.println("Não achou Configuracao");
                return criar(dado, ConfiguracoesEnum.CONFIG_SOFTWARE_TECLAS);
            }
            // Merges the key maps: incoming entries replace stored entries with the same key, and
            // stored keys missing from the input stay. For example, stored {A, B} and incoming
            // {B', C} give {A, B', C}.
            for (Map.Entry<SoftwareTeclaEntity.SoftwareTeclasOpcao, SoftwareTeclaEntity> tecla : dado.getTeclaSoftware().entrySet()) {
                retorno.getTeclaSoftware().put(tecla.getKey(), tecla.getValue());
            }
            // Unlike the map, these three values are replaced outright.
            retorno.setConfigTeclas(dado.getConfigTeclas());
            retorno.setDataRegistro(dado.getDataRegistro());
            retorno.setStatus(dado.getStatus());

            return alterar(retorno, ConfiguracoesEnum.CONFIG_SOFTWARE_TECLAS);
        }
        return false;
    }

    private SoftwareConfiguracaoEntity getConfiguracao() {
        if (configuracao == null) {
            configuracao = new SoftwareConfiguracaoEntity();
        }
        return configuracao;
    }

    @Override
    protected SoftwareConfiguracaoDAO getDAO() {
        // Created on first use and reused for the lifetime of this service.
        if (configuracaoDAO == null) {
            configuracaoDAO = new SoftwareConfiguracaoDAO();
        }
        return configuracaoDAO;
    }
}
