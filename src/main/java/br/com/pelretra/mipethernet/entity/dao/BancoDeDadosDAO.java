/*
 * Concrete DAO over BaseModel that adds nothing to BaseDAO's helpers.
 */
package br.com.pelretra.mipethernet.entity.dao;

import br.com.pelretra.mipethernet.sdk.model.BaseModel;

public class BancoDeDadosDAO extends BaseDAO<BaseModel> {
}
