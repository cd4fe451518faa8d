/*
 * Declares search, create, update and delete operations for connection entities, but every method
 * only throws UnsupportedOperationException, so each call fails at runtime. Unlike the other
 * services it extends no base class and holds no state.
 */
package br.com.pelretra.mipethernet.entity.service;

import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;

import java.util.List;
import java.util.Map;

/**
 * Implementar 
 */
public class ConexaoService {

    public List<ConexaoEntity> buscar(ConexaoEntity dado) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public ConexaoEntity buscarPorId(ConexaoEntity dado) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public List<ConexaoEntity> buscarPorCriterio(Map<String, Object> criterio) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean criar(ConexaoEntity dado) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * alterar and apagar return the entity, while criar returns a boolean.
     */
    public ConexaoEntity alterar(ConexaoEntity dado) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public ConexaoEntity apagar(ConexaoEntity dado) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
