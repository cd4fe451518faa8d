/*
 * Empty subclass of BaseModel that adds no fields or behavior.
 */
package br.com.pelretra.mipethernet.entity.model;

import br.com.pelretra.mipethernet.sdk.model.BaseModel;

public class BackupEntity extends BaseModel {

}
