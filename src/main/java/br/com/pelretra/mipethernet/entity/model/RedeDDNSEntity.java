/*
 * Subclass of the SDK DDNS network model that adds nothing beyond an empty constructor.
 */
package br.com.pelretra.mipethernet.entity.model;

import br.com.pelretra.mipethernet.sdk.model.RedeDDNS;

public class RedeDDNSEntity extends RedeDDNS { 
   
    public RedeDDNSEntity() {
 
    }    
 
}
