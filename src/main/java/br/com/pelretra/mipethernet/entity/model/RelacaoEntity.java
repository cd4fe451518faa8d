/*
 * Links one vehicle to the ids of a key fob, an RF control, a template, a user and a face. The ids
 * are boxed Long values, so each stays null until set and callers must check it before unboxing.
 * The vehicle is held as an object rather than as an id.
 */
package br.com.pelretra.mipethernet.entity.model;

import br.com.pelretra.mipethernet.sdk.model.BaseModel;

public class RelacaoEntity extends BaseModel {

    private VeiculoEntity veiculo;
    private Long idChaveiro;
    private Long idControle;
    private Long idTemplate;    
    private Long idUsuario;
    private Long idFace;

    public Long getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(Long idUsuario) {
        this.idUsuario = idUsuario;
    }

    public VeiculoEntity getVeiculo() {
        return veiculo;
    }

    public void setVeiculo(VeiculoEntity veiculo) {
        this.veiculo = veiculo;
    }

    public Long getIdChaveiro() {
        return idChaveiro;
    }

    public void setIdChaveiro(Long idChaveiro) {
        this.idChaveiro = idChaveiro;
    }

    public Long getIdControle() {
        return idControle;
    }

    public void setIdControle(Long idControle) {
        this.idControle = idControle;
    }

    public Long getIdTemplate() {
        return idTemplate;
    }

    public void setIdTemplate(Long idTemplate) {
        this.idTemplate = idTemplate;
    }

    public Long getIdFace() {
        return idFace;
    }

    public void setIdFace(Long idFace) {
        this.idFace = idFace;
    }
}
