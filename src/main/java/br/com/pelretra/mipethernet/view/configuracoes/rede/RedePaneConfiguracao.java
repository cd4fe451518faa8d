/*
 * Builds the network settings screen as a form with a header, a separator, a row of three tab
 * buttons (IPv4, IPv6, services) and one content grid that is swapped on every tab switch. One
 * ConfiguracaoEntity is read from the controller when the pane is constructed and acts as the
 * working copy. carregaConteudo copies the controls of the IPv4 or services tab being left into
 * that entity, discards the old grid and calls a criarPane method. That method rebuilds every
 * control and then calls atualizaDados to fill and enable them. Saving and cancelling both replace
 * the screen with a new instance, which reads the entity from the controller again.
 */
package br.com.pelretra.mipethernet.view.configuracoes.rede;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.configuracoes.ConfiguracaoController;
import br.com.pelretra.mipethernet.entity.model.ConfiguracaoEntity;
import br.com.pelretra.mipethernet.sdk.model.Rede;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

/**
 * verificaEdicao ignores the entity it is given; all form state lives in the config field and the
 * controls.
 */
public class RedePaneConfiguracao extends BasePaneGerenciador<ConfiguracaoEntity> {

    private ComboBox  cBoxEnderecamento;
    private ComboBox  cBoxEnderecamentoV6;
    private ComboBox  cBoxFuso;
    /**
     * Has no initializer, so the controller that getController creates while config below is
     * initialized is not reset afterwards.
     */
    private ConfiguracaoController configuracaoController;
    /**
     * Read once, during field initialization and before the constructor body runs. It is never
     * reassigned, so reloading needs a new instance, which is what opcaoSalvar and opcaoCancelar
     * create. Every tab reads and writes the IPV4 entry of getConfigRede, the services tab
     * included.
     */
    private ConfiguracaoEntity config = getController().buscarConfiguracaoRede();
    private TextField txtIp;
    private TextField txtIpV6;
    private TextField txtPorta;
    private TextField txtMascara;
    private TextField txtGateway;
    private TextField txtGatewayV6;
    private TextField txtDns;
    private TextField txtDnsV6;
    private TextField txtIpSNTP;
    private Label     lblPorta;
    private Label     lblDiscovery;
    private Label     lblComunicacaoSCA;
    private Label     lblHorarioVerao;
    private Label     lblHabilitarSNTP;
    private Label     lblIpSNTP;
    private Label     lblFuso;
    private Label     lblIp;
    private Label     lblMascara;
    private Label     lblGateway;
    private Label     lblDns;
    private Label     lblIpV6;
    private Label     lblGatewayV6;
    private Label     lblDnsV6;
    /**
     * Shared by both address tabs and overwritten each time either grid is built.
     */
    private List<String> lstEnderecamento;
    private List<String> lstFuso;

    /** PAINEL DE ABAS DA CONFIGURACAO DE REDE */
    private HBox            paneBotoesAba;
    private Button          btnAbaIPV4;
    private Button          btnAbaIPV6;
    private Button          btnAbaServicos;
    /**
     * Button of the tab currently shown, null until the first grid is built. It drives both the
     * selected-tab style and which controls carregaConteudo saves before a switch.
     */
    private Button          abaAtual;
    /**
     * Placeholder at first, then replaced by a newly built grid on every tab switch; the old grid
     * and its controls are dropped.
     */
    private GridPane        paneConteudo;

    /**
     * Chooses which grid carregaConteudo builds and which branch atualizaDados runs; atualizaDados
     * has branches for IPV4 and SERVICOS only.
     */
    private enum Abas {
        IPV4,
        IPV6,
        SERVICOS
    }

    /**
     * Order matters: header and separator take the first rows through linhaFormulario, then the
     * tab bar, then an empty paneConteudo placeholder whose position carregaConteudo reads before
     * swapping in the IPv4 grid.
     */
    public RedePaneConfiguracao() {
        paneFormulario.getColumnConstraints().add(colunaPaneFormulario);
        /** CABEÇALHO DA PÁGINA */
        criarPaneCabecalho();
        /** SEPARADOR DE LINHA */
        criarSeparador();

        /** Botao da aba IPV4 */
        btnAbaIPV4 = ComponentesFactory.criarBotaoAba(StringsSistema.getString("PELRETRA_DADOS_IPV4"));
        // Each tab button rebuilds its grid even when it is already the shown tab, so clicking the
        // current tab runs the same save-and-rebuild cycle as switching.
        btnAbaIPV4.setOnAction(new EventHandler() {
            @Override
            public void handle(Event event) {
                carregaConteudo(Abas.IPV4);
            }
        });
        /** Botao da aba IPV6 */
        btnAbaIPV6 = ComponentesFactory.criarBotaoAba(StringsSistema.getString("PELRETRA_DADOS_IPV6"));
        btnAbaIPV6.setOnAction(new EventHandler() {
            @Override
            public void handle(Event event) {
                carregaConteudo(Abas.IPV6);
            }
        });


        /** Botao da aba Serviços */
        btnAbaServicos = ComponentesFactory.criarBotaoAba(StringsSistema.getString("PELRETRA_DADOS_SERVICOS"));
        btnAbaServicos.setOnAction(new EventHandler() {
            @Override
            public void handle(Event event) {
                carregaConteudo(Abas.SERVICOS);
            }
        });

        /** Preenchimento do painel de Botoes das abas */
        paneBotoesAba = new HBox();
        paneBotoesAba.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
        int colunaPane = 0;
        paneBotoesAba = ComponentesFactory.criarPaneHorizontal(Pos.CENTER_LEFT, btnAbaIPV4, btnAbaIPV6, btnAbaServicos);
        paneBotoesAba.getStyleClass().add(ComponentesFactory.Estilo.FUNDO_PRINCIPAL.getClasse());
        // The tab bar takes the next form row and linhaFormulario advances, so the content grid
        // added below lands on the row after it.
        paneFormulario.add(paneBotoesAba, 0, linhaFormulario++);
        /** Preenchimento do paneConteudo para conter o conteúdo das abas */
        paneConteudo = new GridPane();
        paneConteudo.setHgap(5);
        paneConteudo.setVgap(5);
        paneConteudo.getColumnConstraints().addAll(umaColuna);
        paneFormulario.add(paneConteudo, 0, linhaFormulario++);
        // First carregaConteudo call: abaAtual is still null, so nothing is saved, and the
        // placeholder just added is swapped for the IPv4 grid.
        carregaConteudo(Abas.IPV4);
    }

    /**
     * Builds the IPv4 tab from scratch and refills it from config, where carregaConteudo kept the
     * edits made before the last tab switch.
     */
    private GridPane criarPaneIPV4() {
        //ESTILO DO BOTAO DA ABA
        if (abaAtual != null) {
            // removeAll drops every copy of the selected class. When the same tab is reopened
            // (abaAtual == btnAbaIPV4), it is removed here and the next line adds it back once, so
            // copies never build up.
            abaAtual.getStyleClass().removeAll(ComponentesFactory.Estilo.BOTAO_ABA_SELECIONADO.getClasse());
        }
        btnAbaIPV4.getStyleClass().add(ComponentesFactory.Estilo.BOTAO_ABA_SELECIONADO.getClasse());
        GridPane paneRede = new GridPane();
        int linha = 0;
        paneRede.setHgap(5);
        paneRede.setVgap(5);
        paneRede.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);
        //CONFIGURAÇÃO DE REDE
        Label lblConfigIP = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_CONFIGURACAO_IPV4"), ComponentesFactory.TipoFonte.FONTE_HIPERLINK);
        paneRede.add(lblConfigIP, 0, linha++);

        lstEnderecamento = getController().buscarListaTipoEnderecamento();
        cBoxEnderecamento = ComponentesFactory.criarCampoComboBox(lstEnderecamento);
        // selectFirst runs before setOnAction, so it does not trigger atualizaDados. The index
        // chosen later is decoded with StatusConfiguracao.getStatusConfiguracao and set from its
        // ordinal, so the list from the controller must follow that enum's order.
        cBoxEnderecamento.getSelectionModel().selectFirst();
        cBoxEnderecamento
                .setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_DADOS_TIPO_ENDERECAMENTO_TOOLTIP")));
        Label lblEnderecamento = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_TIPO_ENDERECAMENTO") + ": *");

        paneRede.add(lblEnderecamento, 0, linha++);
        paneRede.add(cBoxEnderecamento, 0, linha++);
        // Any later change of addressing type re-runs atualizaDados with isInicio false. That
        // re-enables or disables the four fields and, for AUTOMATICO or ESTATICO, rewrites their
        // text from config.
        cBoxEnderecamento.setOnAction(new EventHandler() {
            @Override
            public void handle(Event e) {
                atualizaDados(Abas.IPV4, false);
            }
        });

        /** IP/MASCARA */
        lblIp = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_REDE_IP") + ": *");
        lblMascara = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_MASCARA") + ": *");
        paneRede.add(lblIp, 0, linha);
        paneRede.add(lblMascara, 1, linha++);
        txtIp = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_DADOS_REDE_IP_TOOLTIP"));
        txtMascara = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_DADOS_MASCARA_TOOLTIP"));
        paneRede.add(txtIp, 0, linha);
        paneRede.add(txtMascara, 1, linha++);

        /** GATEWAY/DNS */
        lblGateway = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_GATEWAY") + ": *");
        lblDns = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_DNS") + ":");
        paneRede.add(lblGateway, 0, linha);
        paneRede.add(lblDns, 1, linha++);
        txtGateway = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_DADOS_GATEWAY_TOOLTIP"));
        txtDns = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_DADOS_DNS_TOOLTIP"));
        paneRede.add(txtGateway, 0, linha);
        paneRede.add(txtDns, 1, linha++);
        // Must point at this button before the next switch, because carregaConteudo uses it to
        // decide which controls to copy into config.
        abaAtual = btnAbaIPV4;
        // Called last because it touches txtIp, txtMascara, txtGateway and txtDns, which exist
        // only from the lines above. Calling it earlier would reach the previous grid's controls,
        // or null on the first build.
        atualizaDados(Abas.IPV4, true);
        return paneRede;
    }

    private GridPane criarPaneIPV6() {
        //ESTILO DO BOTAO DA ABA
        if (abaAtual != null) {
            abaAtual.getStyleClass().removeAll(ComponentesFactory.Estilo.BOTAO_ABA_SELECIONADO.getClasse());
        }
        btnAbaIPV6.getStyleClass().add(ComponentesFactory.Estilo.BOTAO_ABA_SELECIONADO.getClasse());
        GridPane paneRede = new GridPane();
        int linha = 0;
        paneRede.setHgap(5);
        paneRede.setVgap(5);
        paneRede.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);
        //CONFIGURAÇÃO DE REDE
        Label lblConfigIP = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_CONFIGURACAO_IPV6"), ComponentesFactory.TipoFonte.FONTE_HIPERLINK);
        paneRede.add(lblConfigIP, 0, linha++);
        lstEnderecamento = getController().buscarListaTipoEnderecamento();
        cBoxEnderecamentoV6 = ComponentesFactory.criarCampoComboBox(lstEnderecamento);
        // The IPv6 combo's handler and the call at the end of this method both go to atualizaDados
        // with Abas.IPV6, which matches no case there. So this grid is not filled from config and
        // the combo stays on its first entry.
        cBoxEnderecamentoV6.getSelectionModel().selectFirst();
        cBoxEnderecamentoV6
                .setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_DADOS_TIPO_ENDERECAMENTO_TOOLTIP")));
        txtIpV6 = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_DADOS_REDE_IP_TOOLTIP"));
        Label lblEnderecamento = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_TIPO_ENDERECAMENTO") + ": *");
        lblIpV6 = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_REDE_IP") + ": *");
        paneRede.add(lblIpV6, 1, linha);
        paneRede.add(lblEnderecamento, 0, linha++);
        paneRede.add(txtIpV6, 1, linha);
        paneRede.add(cBoxEnderecamentoV6, 0, linha++);
        cBoxEnderecamentoV6.setOnAction(new EventHandler() {
            @Override
            public void handle(Event e) {
                atualizaDados(Abas.IPV6, false);
            }
        });
        lblGatewayV6 = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_GATEWAY") + ": *");
        txtDnsV6 = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_DADOS_DNS_TOOLTIP"));
        lblDnsV6 = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_DNS") + ":");
        paneRede.add(lblGatewayV6, 0, linha);
        paneRede.add(lblDnsV6, 1, linha++);
        txtGatewayV6 = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_DADOS_GATEWAY_TOOLTIP"));
        paneRede.add(txtGatewayV6, 0, linha);
        paneRede.add(txtDnsV6, 1, linha++);
       // carregaConteudo copies nothing when this tab is left, so values typed here do not reach
       // config and are rebuilt empty of them on return.
       abaAtual = btnAbaIPV6;
        atualizaDados(Abas.IPV6, true);
        return paneRede;

    }

    private GridPane criarPaneServicos() {
        //ESTILO DO BOTAO DA ABA
        if (abaAtual != null) {
            abaAtual.getStyleClass().removeAll(ComponentesFactory.Estilo.BOTAO_ABA_SELECIONADO.getClasse());
        }
        btnAbaServicos.getStyleClass().add(ComponentesFactory.Estilo.BOTAO_ABA_SELECIONADO.getClasse());
        GridPane paneRede = new GridPane();
        int linha = 0;
        paneRede.setHgap(5);
        paneRede.setVgap(5);
        paneRede.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);

        // CONFIGURACAO COMUNICACAO SCA
        Label lblSCA = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_REDE_COMUNICACAO_SCA"), ComponentesFactory.TipoFonte.FONTE_HIPERLINK);
        paneRede.add(lblSCA, 0, linha++);
        // criarCheckHorizontal returns a Label whose graphic is the CheckBox. This class reads and
        // sets the box through a cast of getGraphic(), so that factory must keep a CheckBox there.
        lblComunicacaoSCA = ComponentesFactory.criarCheckHorizontal("HABILITAR_COMUNICACAO_SCA", ContentDisplay.LEFT);
        lblComunicacaoSCA.setTooltip(
                ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_HABILITAR_COMUNICACAO_SCA_TOOLTIP")));
        lblPorta = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_PORTA") + ": *");
        // carregaConteudo passes non-empty text of this field straight to Integer.valueOf, which
        // relies on the field taking only digits; the largest five-digit value, 99999, fits an
        // int.
        txtPorta = ComponentesFactory.criarCampoTexto(StringsSistema.getString("PELRETRA_DADOS_PORTA_TOOLTIP"),
                5,
                ComponentesFactory.TipoMascara.APENAS_NUMEROS_POSITIVOS);
        paneRede.add(lblComunicacaoSCA, 0, linha);
        paneRede.add(lblPorta, 1, linha++);
        paneRede.add(txtPorta, 1, linha++);

        // Empty heading-style labels act as spacer rows between the sections.
        Label vazio = ComponentesFactory.criarCampoLabel("",ComponentesFactory.TipoFonte.FONTE_HIPERLINK);
        paneRede.add(vazio, 0, linha++);
        //CONFIGURACAO DISCOVERY
        Label lblSSDP = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_REDE_DISCOVERY"), ComponentesFactory.TipoFonte.FONTE_HIPERLINK);
        paneRede.add(lblSSDP, 0, linha++);
        lblDiscovery = ComponentesFactory.criarCheckHorizontal("HABILITAR_DISCOVERY", ContentDisplay.LEFT);
        lblDiscovery
                .setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_HABILITAR_DISCOVERY_TOOLTIP")));
        paneRede.add(lblDiscovery, 0, linha++);

        Label vazio2 = ComponentesFactory.criarCampoLabel("",ComponentesFactory.TipoFonte.FONTE_HIPERLINK);
        paneRede.add(vazio2, 0, linha++);
        //CONFIGURACAO SNTP
        Label lblConfigSNTP = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_CONFIGURACAO_SNTP"), ComponentesFactory.TipoFonte.FONTE_HIPERLINK);
        paneRede.add(lblConfigSNTP, 0, linha++);
        // Toggling SNTP re-runs atualizaDados for this tab. That enables or disables the SNTP
        // fields.
        lblHabilitarSNTP = ComponentesFactory.criarCheckHorizontal("HABILITAR_SNTP", ContentDisplay.LEFT);
        lblHabilitarSNTP
                .setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_HABILITAR_SNTP_TOOLTIP")));
        ((CheckBox) lblHabilitarSNTP.getGraphic()).selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                atualizaDados(Abas.SERVICOS, false);
            }
        });
        paneRede.add(lblHabilitarSNTP, 0, linha++);

        // ENDERECO SNTP E FUSO
        lblIpSNTP = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_ENDERECO_SNTP") + ":");
        lblFuso = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DADOS_FUSO") + ":");
        paneRede.add(lblIpSNTP, 0, linha);
        paneRede.add(lblFuso, 1, linha++);
        txtIpSNTP = ComponentesFactory
                .criarCampoTexto(StringsSistema.getString("PELRETRA_DADOS_ENDERECO_SNTP_TOOLTIP"));
        // Built from Fuso.values(), so combo index i stands for Fuso.values()[i], and
        // getOrdemPeloFuso gives the index to select for a given value.
        lstFuso = buscarListaFusoHorario();
        cBoxFuso = ComponentesFactory.criarCampoComboBox(lstFuso);
        cBoxFuso.getSelectionModel().selectFirst();
        cBoxFuso.setTooltip(ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_DADOS_FUSO_TOOLTIP")));
        paneRede.add(txtIpSNTP, 0, linha);
        paneRede.add(cBoxFuso, 1, linha++);
        // LINHA CHECK BOX HORARIO DE VERAO
        lblHorarioVerao = ComponentesFactory.criarCheckHorizontal("HABILITAR_HORARIO_VERAO", ContentDisplay.LEFT);
        lblHorarioVerao.setTooltip(
                ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_HABILITAR_HORARIO_VERAO_TOOLTIP")));
        paneRede.add(lblHorarioVerao, 0, linha++);
         // CONFIGURACAO DDNS
        Label vazio3 = ComponentesFactory.criarCampoLabel("",ComponentesFactory.TipoFonte.FONTE_HIPERLINK);
		paneRede.add(vazio3, 0, linha++);
		Label lblDDNS = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_CONFIGURACAO_DDNS"), ComponentesFactory.TipoFonte.FONTE_HIPERLINK);
        paneRede.add(lblDDNS, 0, linha++);
        // atualizaDados comes after all SNTP controls exist, because its SERVICOS branch disables
        // them according to the SNTP checkbox.
        abaAtual = btnAbaServicos;
        atualizaDados(Abas.SERVICOS, true);
        return paneRede;
    }

    /**
     * With isInicio true (grid just built) it first loads stored values from config into the
     * controls. With false (a control changed) it only re-applies the enable rules and, for IPv4,
     * reloads text. Abas.IPV6 matches no case and changes nothing.
     */
    private void atualizaDados(Abas aba, boolean isInicio) {
        switch (aba) {
        case IPV4:
            if (isInicio) {
                // A null stored addressing type is shown as DESATIVADO; otherwise its ordinal
                // picks the combo entry. When the chosen index differs from the first, the combo
                // value changes, and its onAction runs atualizaDados(IPV4, false) before this call
                // continues, applying the same rules once more.
                if (config.getConfigRede(Rede.TipoConexao.IPV4).getConfiguracao()== null){
                    cBoxEnderecamento.getSelectionModel().select(Rede.StatusConfiguracao.DESATIVADO.ordinal());
                } else {
                    cBoxEnderecamento.getSelectionModel().select(config.getConfigRede(Rede.TipoConexao.IPV4).getConfiguracao().ordinal());
                }
            }
            // The selected index is mapped back to a StatusConfiguracao; the three cases differ in
            // enabling and in whether the text is reloaded.
            switch (Rede.StatusConfiguracao.getStatusConfiguracao(cBoxEnderecamento.getSelectionModel().getSelectedIndex())) {
                // Only disables the fields and leaves whatever text they already hold.
                case DESATIVADO:
                    lblIp.setDisable(true);
                    txtIp.setDisable(true);
                    lblMascara.setDisable(true);
                    txtMascara.setDisable(true);
                    lblGateway.setDisable(true);
                    txtGateway.setDisable(true);
                    lblDns.setDisable(true);
                    txtDns.setDisable(true);
                    break;
                // Shows the stored values read-only.
                case AUTOMATICO:
                    lblIp.setDisable(true);
                    txtIp.setDisable(true);
                    lblMascara.setDisable(true);
                    txtMascara.setDisable(true);
                    lblGateway.setDisable(true);
                    txtGateway.setDisable(true);
                    lblDns.setDisable(true);
                    txtDns.setDisable(true);
                    txtIp.setText(config.getConfigRede(Rede.TipoConexao.IPV4).getIp());
                    txtMascara.setText(config.getConfigRede(Rede.TipoConexao.IPV4).getMascara());
                    txtGateway.setText(config.getConfigRede(Rede.TipoConexao.IPV4).getGateway());
                    txtDns.setText(config.getConfigRede(Rede.TipoConexao.IPV4).getDns());
                    break;
                case ESTATICO:
                    lblIp.setDisable(false);
                    txtIp.setDisable(false);
                    lblMascara.setDisable(false);
                    txtMascara.setDisable(false);
                    lblGateway.setDisable(false);
                    txtGateway.setDisable(false);
                    lblDns.setDisable(false);
                    txtDns.setDisable(false);
                    // Text comes from config, not from what was typed, because config is only
                    // updated by carregaConteudo on a tab switch. Example: pick ESTATICO, type a
                    // new IP, then pick AUTOMATICO, and the field shows config's IP again.
                    txtIp.setText(config.getConfigRede(Rede.TipoConexao.IPV4).getIp());
                    txtMascara.setText(config.getConfigRede(Rede.TipoConexao.IPV4).getMascara());
                    txtGateway.setText(config.getConfigRede(Rede.TipoConexao.IPV4).getGateway());
                    txtDns.setText(config.getConfigRede(Rede.TipoConexao.IPV4).getDns());
                    break;
            }
            break;
            /** CASO PARA A ABA DE SERVICOS */
        case SERVICOS:
            if (isInicio) {
                // The SCA box is loaded only when IPv4 has a stored addressing type other than
                // DESATIVADO and an SCA value is stored; otherwise it keeps the state it was
                // created with. It is selected when the stored StatusSistema has ATIVO's ordinal.
                if (config.getConfigRede(Rede.TipoConexao.IPV4).getConfiguracao() != null
                        && config.getConfigRede(Rede.TipoConexao.IPV4).getConfiguracao() != Rede.StatusConfiguracao.DESATIVADO
                        && config.getConfigRede(Rede.TipoConexao.IPV4).getComunicacaoSCA() != null) {
                    ((CheckBox) lblComunicacaoSCA.getGraphic()).setSelected(
                            config.getConfigRede(Rede.TipoConexao.IPV4).getComunicacaoSCA() .ordinal()
                                    == StatusSistema.ATIVO.ordinal());
                }
                // Discovery only needs a stored value, whatever the IPv4 addressing type.
                if (config.getConfigRede(Rede.TipoConexao.IPV4).getDiscovery() != null) {
                    ((CheckBox) lblDiscovery.getGraphic()).setSelected(
                            config.getConfigRede(Rede.TipoConexao.IPV4).getDiscovery() .ordinal()
                                    == StatusSistema.ATIVO.ordinal());
                }
                // Filled from config only at tab creation.
                txtPorta.setText(
                        String.valueOf(config.getConfigRede(Rede.TipoConexao.IPV4).getPorta()));
            }
            // campos do SNTP so ficam habilitados com o SNTP marcado
            txtIpSNTP.setDisable(
                    !((CheckBox) lblHabilitarSNTP.getGraphic()).isSelected());
            // The SNTP box is neither loaded from config here nor copied by carregaConteudo. So
            // after each rebuild these three controls follow the state the factory gives it.
            cBoxFuso.setDisable(
                    !((CheckBox) lblHabilitarSNTP.getGraphic()).isSelected());
            lblHorarioVerao.setDisable(
                    !((CheckBox) lblHabilitarSNTP.getGraphic()).isSelected());

            break;
        }
    }
    /**
     * Shows a waiting modal, runs a Task on a new thread and reports the result through a modal
     * stored in ObjetosGlobais. call() returns true directly, so the success branch is taken
     * unless the task fails or is cancelled.
     */
    @Override
    protected void opcaoSalvar() {
        /** METODO PARA MOSTRAR A ANIMACAO ENQUANTO AGUARDE */
        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE));
        /** HABILITANDO A CHAMADA OPERACAO ASSINCRONA */
        Task<Boolean> task = new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                Boolean salvou = true;
                return salvou;
            }
        };
        // Task state handlers run on the JavaFX Application Thread, so they can build dialogs and
        // swap screen content directly.
        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent t) {
                if (task.getValue()) {
                    //Função ao clicar no Botão ok
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_SUCESSO) {
                        @Override
                        protected void acaoBotaoOk() {
                            super.acaoBotaoOk();
                            /**
                             * ao clicar OK atualizamos a tela
                             */
                            ObjetosGlobais.getViewPrincipal()
                                    .mostraConteudoPrincipal(new RedePaneConfiguracao());
                        }
                    }).mostrarDialog();

                } else {
                    ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                            .mostrarDialog();
                }
            }
        });
        // Cancellation and failure both print the task's exception and show the error modal.
        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                task.getException().printStackTrace();
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                        .mostrarDialog();
            }
        });
        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                task.getException().printStackTrace();
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO))
                        .mostrarDialog();
            }
        });
        // call() runs on this new thread, while the handlers registered above run back on the
        // JavaFX thread.
        new Thread(task).start();
        ObjetosGlobais.mostrarDialog();
    }

    @Override
    protected void opcaoCancelar() {
        // Discards every edit not saved: the new instance builds its own controller, reads config
        // again and opens on the IPv4 tab.
        ObjetosGlobais.getViewPrincipal().mostraConteudoPrincipal(new RedePaneConfiguracao());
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
        return StringsSistema.getString("PELRETRA_CONFIGURACOES") + " > " + StringsSistema.getString("PELRETRA_REDE");
    }

    @Override
    protected void criarPaneCabecalho() {
        paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), true);
        paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
    }

    @Override
    protected void criarSeparador() {
        paneFormulario.add(ComponentesFactory.criarSeparador(), 0, linhaFormulario++);
    }

    @Override
    protected void verificaEdicao(ConfiguracaoEntity dado) {}

    /**
     * These getters return whichever control the last build of its tab created, so the result
     * changes after each tab switch. The IPv6 getters return null until the IPv6 tab is first
     * opened, and getPorta until the services tab is.
     */
    public ComboBox getConexaoIPV4() {
        return cBoxEnderecamento;
    }

    public TextField getIPV4() {
        return txtIp;
    }

    public TextField getMascaraIPV4() {
        return txtMascara;
    }

    public TextField getGatewayIPV4() {
        return txtGateway;
    }
    
    public ComboBox getConexaoIPV6() {
        return cBoxEnderecamentoV6;
    }

    public TextField getIPV6() {
        return txtIpV6;
    }

    public TextField getGatewayIPV6() {
        return txtGatewayV6;
    }

    public TextField getPorta() {
        return txtPorta;
    }

    private void carregaConteudo(Abas abas) {
        // Read before the removal below, because indexOf returns -1 once paneConteudo is no longer
        // a child. The value is then passed as the row for the new grid.
        int indiceGrid = paneFormulario.getChildren().indexOf(paneConteudo);
        // The tab being left keeps its edits in config, since its controls are rebuilt from config
        // when it is opened again.
        if (abaAtual == btnAbaIPV4) {
            config.getConfigRede(Rede.TipoConexao.IPV4).setConfiguracao(Rede.StatusConfiguracao.getStatusConfiguracao(cBoxEnderecamento.getSelectionModel().getSelectedIndex()));
            config.getConfigRede(Rede.TipoConexao.IPV4).setIp(txtIp.getText());
            config.getConfigRede(Rede.TipoConexao.IPV4).setMascara(txtMascara.getText());
            config.getConfigRede(Rede.TipoConexao.IPV4).setGateway(txtGateway.getText());
            config.getConfigRede(Rede.TipoConexao.IPV4).setDns(txtDns.getText());
        } else if (abaAtual == btnAbaServicos) {
            config.getConfigRede(Rede.TipoConexao.IPV4).setComunicacaoSCA(StatusSistema.getStatus(((CheckBox) lblComunicacaoSCA.getGraphic()).isSelected()));
            config.getConfigRede(Rede.TipoConexao.IPV4).setDiscovery(StatusSistema.getStatus(((CheckBox) lblDiscovery.getGraphic()).isSelected()));
            // Empty text is skipped because Integer.valueOf("") throws NumberFormatException; the
            // port already in config is kept.
            if (!txtPorta.getText().isEmpty()) {
                config.getConfigRede(Rede.TipoConexao.IPV4).setPorta(Integer.valueOf(txtPorta.getText()));
            }
        }
        paneFormulario.getChildren().remove(paneConteudo);
        switch (abas) {
        case IPV4:
            paneConteudo = criarPaneIPV4();
            break;
        case SERVICOS:
            paneConteudo = criarPaneServicos();
            break;
        case IPV6:
             paneConteudo = criarPaneIPV6();
            break;
        // All three constants are covered above, so this branch is not reached; it only keeps
        // paneConteudo assigned.
        default:
            paneConteudo = criarPaneIPV4();
            break;
        }
        // GridPane.add takes column then row: the new grid goes to column 0 at row indiceGrid.
        paneFormulario.add(paneConteudo, 0, indiceGrid);

    }

    /**
     * Five entries, each carrying an integer value. Declaration order fixes the ordinals, which
     * are also the indices of the time zone combo.
     */
    public enum Fuso{
        SAO_PAULO(-3),
        AMAZONIA(-4),
        FERNANDO_NORONHA(-2),
        ACRE(-5),
        MEXICO(-6);

        private final int horario;
        Fuso(int horario){
            this.horario = horario;
        }

        public int getHorario() {
            return horario;
        }

        /**
         * Maps a value to its constant; any value not listed falls back to SAO_PAULO, e.g.
         * getFuso(0) returns SAO_PAULO.
         */
        public static Fuso getFuso(int valor){
            switch (valor) {
                case -6:
                    return Fuso.MEXICO;
                case -5:
                    return Fuso.ACRE;
                case -4:
                    return Fuso.AMAZONIA;
                case -3:
                    return Fuso.SAO_PAULO;
                case -2:
                    return Fuso.FERNANDO_NORONHA;
                default:
                    return Fuso.SAO_PAULO;
            }
        }

        /**
         * Returns the combo index for a value: -3 gives 0, -4 gives 1, -2 gives 2, -5 gives 3, -6
         * gives 4, and anything else gives 0 (SAO_PAULO). This equals getFuso(valor).ordinal().
         */
        public static int getOrdemPeloFuso(int valor){
            switch (valor) {
                case -6:
                    return MEXICO.ordinal();
                case -5:
                    return ACRE.ordinal();
                case -4:
                    return AMAZONIA.ordinal();
                case -3:
                    return SAO_PAULO.ordinal();
                case -2:
                    return FERNANDO_NORONHA.ordinal();
                default:
                    return SAO_PAULO.ordinal();
            }
        }
    }
    


    /**
     * Creates the controller on first use. The first call comes from config's field initializer,
     * before the constructor body runs.
     */
    private ConfiguracaoController getController() {
        if (configuracaoController == null) {
            configuracaoController = new ConfiguracaoController();
        }
        return configuracaoController;
    }

    /**
     * One label per constant, keyed "PELRETRA_" plus its name, e.g. ACRE reads "PELRETRA_ACRE".
     * Renaming a constant needs a matching string key.
     */
    private List<String> buscarListaFusoHorario() {
        List<String> retorno = new ArrayList<>();
        // values() iterates in declaration order, so the label at index i belongs to
        // Fuso.values()[i].
        for (Fuso e : Fuso.values()) {
            retorno.add(StringsSistema.getString("PELRETRA_" + e.name()));
        }
        return retorno;
    }
}
