package br.com.pelretra.mipethernet.entity.service;

import br.com.pelretra.mipethernet.entity.conexao.GerenciadorConexao;
import br.com.pelretra.mipethernet.entity.dao.GrupoDAO;
import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.enums.CriteriosEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.DispositivoEntity;
import br.com.pelretra.mipethernet.entity.model.GrupoEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Classe de Serviço que implementa a intereção entre a Controller e o DAO para
 * o Objeto de Dominio {@link GrupoEntity}.
 *
 * Esta classe contém método simples de Criação, Alteração e Remoção.
 */
public class GrupoService extends BaseService<GrupoEntity> {

    private GrupoDAO grupoDao;

    /**
     * Construtor Padrão
     */
    public GrupoService() {
        super();
    }

    /**
     * Método que lista os Grupos de um Condomínio
     *
     * @param condominio Condomínio.
     * @return Lista de Grupos de Dipositivos.
     */
    public List<GrupoEntity> buscarGrupos(CondominioEntity condominio) {
        return buscarGrupos(condominio, "");
    }

    /**
     * Método que lista os Grups de um Condomínio
     *
     * @param condominio Condomínio.
     * @param texto Texto para realização do Filtro.
     * @return Lista de Grupos de Dispositivos que combinam com o valor de busca.
     */
    public List<GrupoEntity> buscarGrupos(CondominioEntity condominio, String texto) {
        //Lista de Campos para recuperar
        List<CamposEnum> campos = new ArrayList<>();
        campos.add(CamposEnum.CAMPO_NOME);
        campos.add(CamposEnum.CAMPO_DATA_INICIO);
        campos.add(CamposEnum.CAMPO_STATUS);
        campos.add(CamposEnum.CAMPO_DATA_FIM);
        campos.add(CamposEnum.CAMPO_TIPO_PERIODO);
        campos.add(CamposEnum.CAMPO_TEMPO_TOTAL);
        campos.add(CamposEnum.CAMPO_TIPO_USUARIO);
        campos.add(CamposEnum.CAMPO_CONDOMINIO_ID);
        campos.add(CamposEnum.CAMPO_USUARIO_ID);

        //Lista de Criterios para por a Busca
        Map<String, Object> criterios = new HashMap<>();
        criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), StatusSistema.ATIVO);
        criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());
        if (!texto.trim().isEmpty() && !texto.trim().equals("")) {
            criterios.put(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio(), texto);
        }
        return buscarPorCriterio(campos, criterios);
    }

    /**
     * Método que lista os IDs dos Grupos de um Condomínio
     *
     * @param condominio Condomínio.
     * @return Lista de Grupos de Dipositivos.
     */
    public List<GrupoEntity> buscarGruposId(CondominioEntity condominio) {
        //Lista de Campos para recuperar
        List<CamposEnum> campos = new ArrayList<>();
        // Only the id is filled in on each returned group.
        campos.add(CamposEnum.CAMPO_ID);

        //Lista de Criterios para por a Busca
        Map<String, Object> criterios = new HashMap<>();
        criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), StatusSistema.ATIVO);
        criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());
        return buscarPorCriterio(campos, criterios);
    }

    /**
     * Atualiza, ou cria os dados do Grupo GrupoEntity.
     *
     * @param dado Grupo a ser criado. O Id não pode ser nulo.
     *
     * @return True se a operação for bem sucedida False caso Erro.
     */
    public boolean atualizarGrupo(GrupoEntity dado) {
        //Verifica se o Objeto é valido
        if (dado != null && dado.getId() != null && dado.getCondominio() != null && dado.getCondominio().getId() != null) {
            System.out.println("Buscando Grupo");
            GrupoEntity retorno = buscarPorId(dado);
            // Devices are updated only after the group write succeeds, using a separate connection
            // and commit. Their result is not checked, so true reflects only the group write.
            if (retorno == null || (retorno != null && retorno.getId() == null)) {
                System.out.println("Tentando criar Grupo");
                if (criar(dado)) {
                    atualizaDispositivos(dado);
                    return true;
                } else {
                    return false;
                }
            } else {
                System.out.println("Tentando editar Grupo");
                if (alterar(dado)) {
                    atualizaDispositivos(dado);
                    return true;
                } else {
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * An invalid argument is returned as is. A group that is not found gives null.
     */
    public GrupoEntity buscarPorIdCompleto(GrupoEntity dado) {
        //Verifica se o Objeto é valido
        if (dado != null && dado.getId() != null && dado.getCondominio() != null && dado.getCondominio().getId() != null) {
            GrupoEntity retorno = buscarPorId(dado);
            if (retorno != null) {
                // Devices are looked up using the argument, not the loaded entity. The list is
                // null if the query failed.
                List<DispositivoEntity> dispositivos = buscarDispositivosPorGrupo(dado);
                retorno.setDispositivos(dispositivos);
            }
            return retorno;
        }
        return dado;
    }

    /**
     * Returns null on any SQLException, which is different from an empty list.
     */
    public List<DispositivoEntity> buscarDispositivosPorGrupo(GrupoEntity dado) {
        Connection con = null;
        try {
            con = GerenciadorConexao.getInstance().getConexao();
            try {
                List<DispositivoEntity> retorno = getDAO().buscarDispositivosPorGrupo(con, dado);
                con.commit();
                con.close();
                return retorno;
            } catch (SQLException ex) {
                con.rollback();
                con.close();
                ex.printStackTrace();
                return null;
            } finally {
                if (!con.isClosed()) {
                    con.close();
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public boolean atualizaDispositivos(GrupoEntity dado) {
        Connection con = null;
        try {
            con = GerenciadorConexao.getInstance().getConexao();
            try {
                getDAO().atualizaDispositivos(con, dado);
                con.commit();
                con.close();
                return true;
            } catch (SQLException ex) {
                con.rollback();
                con.close();
                ex.printStackTrace();
                return false;
            } finally {
                if (!con.isClosed()) {
                    con.close();
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Método que retorna um DAO de Grupo.
     *
     * @return DAO de Grupo.
     */
    @Override
    protected GrupoDAO getDAO() {
        if (grupoDao == null) {
            grupoDao = new GrupoDAO();
        }
        return grupoDao;
    }

    /**
     * Returns an empty list on failure, so an error cannot be told apart from no groups.
     */
    public List<GrupoEntity> buscarGruposCompleto(CondominioEntity dado,boolean isMorador) {
        Connection con = null;
        try {
            con = GerenciadorConexao.getInstance().getConexao();
            try {
                List<GrupoEntity> retorno = getDAO().buscarGruposCompleto(con, dado,isMorador);
                con.commit();
                con.close();
                return retorno;
            } catch (SQLException ex) {
                con.rollback();
                con.close();
                ex.printStackTrace();
                return new ArrayList<>();
            } finally {
                if (!con.isClosed()) {
                    con.close();
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            return new ArrayList<>();
        }        
    }

    public boolean removerUsuarioGrupo(GrupoEntity dado) {
        //Verifica se o Objeto é valido
        if (dado != null && dado.getId() != null && dado.getCondominio() != null && dado.getCondominio().getId() != null) {
            Connection con = null;
            try {
                con = GerenciadorConexao.getInstance().getConexao();
                try {
                    getDAO().removerUsuarioGrupo(con, dado);
                    con.commit();
                    con.close();
                    return true;
                } catch (SQLException ex) {
                    con.rollback();
                    con.close();
                    ex.printStackTrace();
                    return false;
                } finally {
                    if (!con.isClosed()) {
                        con.close();
                    }
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }
}
