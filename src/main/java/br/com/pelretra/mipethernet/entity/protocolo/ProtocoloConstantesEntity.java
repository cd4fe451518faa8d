/*
 * Abstract subclass that declares nothing and only re-exposes the ProtocoloConstantes constants.
 */
package br.com.pelretra.mipethernet.entity.protocolo;

import br.com.pelretra.mipethernet.sdk.comunicacao.protocolo.ProtocoloConstantes;

public abstract class ProtocoloConstantesEntity extends ProtocoloConstantes {

}
