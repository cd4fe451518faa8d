/*
 * Supplies cells for the actions column: each call builds a new CelulaBotoes that holds this
 * factory, and the cell's buttons reach the TemplatePaneDados that created it through its painel
 * field.
 */
package br.com.pelretra.mipethernet.view.dados;

import br.com.pelretra.mipethernet.entity.model.TemplateEntity;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

class CelulaBotoesFactory implements Callback<TableColumn<TemplateEntity, Void>, TableCell<TemplateEntity, Void>> {

    final TemplatePaneDados painel;

    CelulaBotoesFactory(final TemplatePaneDados painel) {
        this.painel = painel;
    }

    @Override
    public TableCell<TemplateEntity, Void> call(final TableColumn<TemplateEntity, Void> param) {
        return new CelulaBotoes(this);
    }

}
