/*
 * Gives FotoEntity the BaseService operations through a single FotoDAO that is created lazily on
 * the first getDAO call.
 */
package br.com.pelretra.mipethernet.entity.service;

import br.com.pelretra.mipethernet.entity.dao.FotoDAO;
import br.com.pelretra.mipethernet.entity.model.FotoEntity;

public class FotoService extends BaseService<FotoEntity>{
    
    private FotoDAO fotoDAO;
    
    public FotoService(){
        super();
    }

    @Override
    protected FotoDAO getDAO() {
        if (fotoDAO==null){
            fotoDAO = new FotoDAO();
        }
        return fotoDAO;
    }
}
