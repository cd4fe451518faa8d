/*
 * Lists, creates and updates the holidays of a condominium using the inherited BaseService calls
 * (buscarPorCriterio, buscarPorId, criar, alterar) on top of one FeriadoDAO that is built on first
 * use. Each search builds a list of fields to fetch and a map of criteria keyed by CriteriosEnum
 * strings, and always restricts it by the condominium id and orders it by id. buscarFeriadoInativo
 * works differently: it opens its own connection through GerenciadorConexao and calls the DAO
 * directly.
 */
package br.com.pelretra.mipethernet.entity.service;

import br.com.pelretra.mipethernet.entity.conexao.GerenciadorConexao;
import br.com.pelretra.mipethernet.entity.dao.FeriadoDAO;
import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.enums.CriteriosEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.entity.model.FeriadoEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeriadoService extends BaseService<FeriadoEntity>{
    
    private FeriadoDAO feriadoDao;
    public FeriadoService(){
        super();
    }
    
    public List<FeriadoEntity> buscarFeriados(CondominioEntity condominio) {
        // Empty text makes the overload below skip the name filter, so every active holiday of the
        // condominium is returned.
        return buscarFeriados(condominio,"");
    }

    public List<FeriadoEntity> buscarFeriados(CondominioEntity condominio, String texto) {
        //Lista de Campos para recuperar
        List<CamposEnum> campos = new ArrayList<>();
        campos.add(CamposEnum.CAMPO_NOME);
        campos.add(CamposEnum.CAMPO_DATA_FERIADO);
        campos.add(CamposEnum.CAMPO_CONDOMINIO_ID);

        //Lista de Criterios para por a Busca
        Map<String, Object> criterios = new HashMap<>();
        criterios.put(CriteriosEnum.CRITERIO_STATUS.getCriterio(), StatusSistema.ATIVO);
        criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());
        // Text made only of spaces adds no filter; non-blank text goes untrimmed into both the
        // data search and the name LIKE criteria.
        if (!texto.trim().isEmpty()&&!texto.trim().equals("")) {
            criterios.put(CriteriosEnum.CRITERIO_BUSCA_DADOS.getCriterio(), texto);
            criterios.put(CriteriosEnum.CRITERIO_NOME_LIKE.getCriterio(), texto);
        }
        criterios.put(CriteriosEnum.CRITERIO_ORDEM.getCriterio(), CamposEnum.CAMPO_ID.getCampo());
        return buscarPorCriterio(campos, criterios);
    }

    public boolean atualizarFeriado(FeriadoEntity dado) {
        //Verifica se o Objeto é valido
        if (dado != null && dado.getId() != null && dado.getCondominio() != null && dado.getCondominio().getId() != null) {
            System.out.println("Buscando Feriado");
            FeriadoEntity retorno = buscarPorId(dado);
            // A missing row, or one returned without an id, means the holiday is inserted with the
            // caller's id; any other result updates it.
            if (retorno == null || (retorno != null && retorno.getId() == null)) {
                System.out.println("Tentando criar Feriado");
                return criar(dado);
            } else {
                System.out.println("Tentando editar Feriado");
                return alterar(dado);
            }
        }
        return false;
    }

    @Override
    protected FeriadoDAO getDAO() {
        if (feriadoDao == null) {
            feriadoDao = new FeriadoDAO();
        }
        return feriadoDao;
    }

    public Long buscarFeriadoInativo(CondominioEntity dado) {
        Long id = null;
        Connection con = null;
        try {
            con = GerenciadorConexao.getInstance().getConexao();
            try {
                // On SQLException the id stays null, so callers get null both for no match and for
                // a failure.
                id = getDAO().buscarFeriadoInativo(con, dado);
                return id;
            } catch (SQLException ex) {
                con.rollback();
                ex.printStackTrace();
                return id;
            } finally {
                // Runs on every path once the connection was obtained, including the early return
                // above.
                con.close();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            return id;
        }
    }
    
    public List<FeriadoEntity> buscarTodosFeriados(CondominioEntity condominio) {
        //Lista de Campos para recuperar
        List<CamposEnum> campos = new ArrayList<>();
        
        //Lista de Criterios para por a Busca
        Map<String, Object> criterios = new HashMap<>();
        // No status criterion is set, so inactive holidays are listed too.
        criterios.put(CriteriosEnum.CRITERIO_CONDOMINIO_ID.getCriterio(), condominio.getId());
        criterios.put(CriteriosEnum.CRITERIO_ORDEM.getCriterio(), CamposEnum.CAMPO_ID.getCampo());
        return buscarPorCriterio(campos, criterios);
    }

    
}
