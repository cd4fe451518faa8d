/*
 * Subclass of the SDK network model whose two constructors pass straight to the parent, one of
 * them with a connection type.
 */
package br.com.pelretra.mipethernet.entity.model;

import br.com.pelretra.mipethernet.sdk.model.Rede;

public class RedeEntity extends Rede {    
    
    public RedeEntity() {   
        super();
    }
    
    public RedeEntity(TipoConexao opcao) {
        super(opcao);
    }
   
}
