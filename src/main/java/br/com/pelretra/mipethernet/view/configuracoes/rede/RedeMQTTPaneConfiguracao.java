/*
 * A settings pane for the network section, built on BasePaneGerenciador: it supplies a localized
 * title, description and breadcrumb, and builds a header and a separator that are appended as rows
 * of the form grid. Save, cancel and the edit check have empty bodies, and no constructor is
 * declared, so this class itself never calls the header or separator builders.
 */
package br.com.pelretra.mipethernet.view.configuracoes.rede;

import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;

public class RedeMQTTPaneConfiguracao extends BasePaneGerenciador<ConfiguracaoEntity> {

    @Override
    protected void opcaoSalvar() {

    }

    @Override
    protected void opcaoCancelar() {

    }

    @Override
    protected String getTitulo() {
        return StringsSistema.getString("PELRETRA_REDE_TITULO");
    }

    @Override
    protected String getDescricao() {
        return StringsSistema.getString("PELRETRA_REDE_DESCRICAO");
    }

    @Override
    protected String getBreadCrumb() {
        // The breadcrumb joins two localized strings with " > ", the same pattern the other
        // network panes use.
        return StringsSistema.getString("PELRETRA_CONFIGURACOES") + " > " +
                StringsSistema.getString("PELRETRA_REDE");
    }

    @Override
    protected void criarPaneCabecalho() {
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), true);
        // The post-increment moves linhaFormulario on by one, so whatever is added next goes on
        // the row below the header.
        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }

    @Override
    protected void verificaEdicao(ConfiguracaoEntity dado) {

    }

    @Override
    protected void criarSeparador() {
        paneFormulario.add(ComponentesFactory.criarSeparador(), 0, linhaFormulario++);
    }
}
