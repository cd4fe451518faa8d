/*
 * Declares the persistence contract a service offers for one model type: load by id, search by
 * chosen fields and criteria, create, alter and delete with a success flag, and per-condominio
 * last id and count.
 */
package br.com.pelretra.mipethernet.entity.service;

import br.com.pelretra.mipethernet.entity.enums.CamposEnum;
import br.com.pelretra.mipethernet.entity.model.CondominioEntity;
import br.com.pelretra.mipethernet.sdk.model.BaseModel;

import java.util.List;
import java.util.Map;

interface BaseServiceInterface<T extends BaseModel> {

    T buscarPorId(T entidade);

    List<T> buscarPorCriterio(List<CamposEnum> campos, Map<String, Object> criterios);

    boolean criar(T entidade);

    boolean alterar(T entidade);

    boolean apagar(T entidade);

    Long buscarUltimoId(CondominioEntity condominio);

    Long buscarQuantidade(CondominioEntity condominio);
}
