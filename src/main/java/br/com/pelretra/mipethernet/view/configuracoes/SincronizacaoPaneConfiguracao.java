/*
 * Builds the synchronization settings screen. Below a header with an empty breadcrumb and a
 * separator, it shows two secondary buttons, one for normal and one for forced synchronization,
 * stacked vertically in one full-width column. The constructor only lays out the components; no
 * handlers are attached to the buttons here.
 */
package br.com.pelretra.mipethernet.view.configuracoes;

import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;

import javafx.scene.control.Button;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class SincronizacaoPaneConfiguracao extends BasePaneGerenciador<UsuarioEntity> {

    // Campos de Formulário
    private Button btnSincronizacao;
    private Button btnSincronizacaoForcada;

    public SincronizacaoPaneConfiguracao() {

        // The base constructor has to set up paneFormulario and linhaFormulario before the header
        // and rows are added.
        super();

        // Cria cabecalho
        criarPaneCabecalho();

        // Cria separador
        criarSeparador();

        // Linha 2
        GridPane paneLinha2 = new GridPane();
        ColumnConstraints ColunaIgual = new ColumnConstraints();

        // Formatação de tela
        paneLinha2.setHgap(5);
        paneLinha2.setVgap(5);

        // There is one column at 100% of the width, so the button stack spans the whole form row.
        ColunaIgual.setPercentWidth(100);
        ColunaIgual.setHgrow(Priority.ALWAYS);

        paneLinha2.getColumnConstraints().addAll(ColunaIgual);

        btnSincronizacao = ComponentesFactory.criarBotaoSecundario(StringsSistema.getString("PELRETRA_SINCRONIZACAO_NORMAL"));

        btnSincronizacaoForcada = ComponentesFactory.criarBotaoSecundario(StringsSistema.getString("PELRETRA_SINCRONIZACAO_FORCADA"));

        // Both buttons go into one vertical box, which sits in the grid's only cell, column 0 row
        // 0.
        VBox paneOpcoesBackup = ComponentesFactory.criarPaneVertical(btnSincronizacao, btnSincronizacaoForcada);

        paneLinha2.add(paneOpcoesBackup, 0, 0);

        // Adds the grid at the current form row and then advances linhaFormulario for anything
        // appended later.
        paneFormulario.add(paneLinha2, 0, linhaFormulario++);

    }

    @Override
    protected void opcaoSalvar() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void opcaoCancelar() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected String getTitulo() {
        return StringsSistema.getString("PELRETRA_SINCRONIZACAO_TITULO");
    }

    @Override
    protected String getDescricao() {
        return StringsSistema.getString("PELRETRA_SINCRONIZACAO_DESCRICAO");
    }

    @Override
    protected String getBreadCrumb() {
        // An empty breadcrumb, unlike the other settings screens, which join the configuration
        // label and the screen label with " > ".
        return "";
    }

    @Override
    protected void criarPaneCabecalho() {
        // Builds the header from title, description and the empty breadcrumb with the last flag
        // false, then takes the next form row.
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), false);
        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }

    @Override
    protected void verificaEdicao(UsuarioEntity dado) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
