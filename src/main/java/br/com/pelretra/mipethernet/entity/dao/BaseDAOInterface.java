/*
 * Declares the per-entity operations every DAO offers: create, look up by id or by criteria,
 * update, delete, build a query, map a row to an object, and find the last id for a condominium.
 * Methods that query or change data take a caller-supplied Connection. BaseDAO implements all of
 * them with bodies that throw UnsupportedOperationException.
 */
package br.com.pelretra.mipethernet.entity.dao;

import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.sdk.model.BaseModel;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

interface BaseDAOInterface<T extends BaseModel> {

    void criar(Connection conn, T dado) throws SQLException;
    T buscarPorId(Connection conn, T dado) throws SQLException;
    List<T> buscarPorCriterio(Connection conn, List<CamposEnum> campos, Map<String, Object> criterios) throws SQLException;
    void alterar(Connection conn, T dado) throws SQLException;
    void apagar(Connection conn, T dado) throws SQLException;
    String montaSQL(List<CamposEnum> campos, Map<String, Object> criterios);
    T montaObjeto(ResultSet rs, List<CamposEnum> campos) throws SQLException;
    Long buscarUltimoId(Connection conn, CondominioEntity dado) throws SQLException;

}
