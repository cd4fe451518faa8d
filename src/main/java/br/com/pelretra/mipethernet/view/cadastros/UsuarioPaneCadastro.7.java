package br.com.pelretra.mipethernet.view.cadastros;

import br.com.pelretra.mipethernet.entity.model.ChaveiroTAGEntity;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.base.BasePaneGerenciador;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteFoto;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteTimePickerSpinner;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * Painel de cadastro de usuários.
 */
public class UsuarioPaneCadastro extends BasePaneGerenciador<UsuarioEntity>
{
	private TextField txtNome;
	private TextField txtCpf;
	private TextField txtRg;
	private TextField txtTelResidencial;
	private TextField txtTelCelular;
	private TextField txtApartamento;
	private TextField txtLocalVisita;
	private TextField txtBloco;
	private TextField txtTag;
	private TextField txtControle;
	private TextField txtEmpresa;
	private TextField txtAutorizacao;
	private TextField txtSenhaVisitante;
	private TextField txtMarcaControle;
	private TextField txtModeloControle;
	private TextField txtCorControle;
	private TextField txtPlacaControle;
	private DatePicker txtDataInicio;
	private DatePicker txtDataFim;
	UsuarioEntity usuario;
	private Label checkTodosOsDias;
	private Label checkDomingo;
	private Label checkSegunda;
	private Label checkTerca;
	private Label checkQuarta;
	private Label checkQuinta;
	private Label checkSexta;
	private Label checkSabado;
	private Label checkFeriado;
	private Label lblNome;
	private Label lblTelResidencial;
	private Label lblTelCelular;
	private Label lblPwdSenha;
	private Label lblGrupoAcesso;
	private Label lblTag;
	private Label lblControle;
	private Label lblEmpresa;
	private Label lblAutorizacao;
	private Label lblBloco;
	private Label lblMarcaControle;
	private Label lblModeloControle;
	private Label lblCorControle;
	private Label lblPlacaControle;
	private ToggleGroup opcoesDocumento;
	private RadioButton opcaoRG;
	private RadioButton opcaoCPF;
	private ComboBox cBoxGrupos;
	private ComponenteFoto ivFotoUsuario;

	private boolean isEdicao = false;
	private HBox paneFotoUsuario;
	private Button btnLerTag;
	private Button btnRemoverTag;
	private Button btnLerControle;
	private Button btnRemoverControle;
	private ComboBox cBoxDispositivosTag;
	private ComboBox cBoxDispositivosControle;
	private ChaveiroTAGEntity chaveiro;
	private ComponenteTimePickerSpinner horaInicio;
	private ComponenteTimePickerSpinner horaFim;
	private ToggleGroup opcoesLocalVisita;
	private RadioButton opcaoApto;
	private RadioButton opcaoLocal;
	private ToggleGroup opcoesTAGCodigo;
	private RadioButton opcaoTAGDecimal;
	private RadioButton opcaoTAGHexa;
	private TextField txtTagHexa;

	/**
	 * Lays out the visitor and service-provider form inside paneConteudo and wires the option
	 * listeners. It only places and configures controls it never creates, so every field it
	 * touches must already be non-null before it runs.
	 */
	private void criaTelaVisitantePrestador()
	{
		paneConteudo.getColumnConstraints().clear();
		paneConteudo.getColumnConstraints().removeAll(new ColumnConstraints[0]);
		paneConteudo.getColumnConstraints().addAll(umaColuna);
		paneConteudo.setVgap(10);
		paneConteudo.setHgap(5);

		int numeroLinha = 0;

		//Linha 1
		GridPane paneLinha1 = new GridPane();
		paneLinha1.setHgap(5);
		paneLinha1.setVgap(5);
		
		paneLinha1.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);
		
		//Linha 2
		GridPane paneLinha2 = new GridPane();
		paneLinha2.setHgap(5);
		paneLinha2.setVgap(5);
		
		paneLinha2.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);
		
		//Linha 1, coluna 1, bloco, linha 1
		GridPane paneBlocoLinha1 = new GridPane();
		paneBlocoLinha1.setHgap(5);
		paneBlocoLinha1.setVgap(5);
		
		ColumnConstraints colunaFoto = new ColumnConstraints();
		ColumnConstraints colunaBlocoLinha1 = new ColumnConstraints();
		
		colunaFoto.setHgrow(Priority.NEVER);
		colunaBlocoLinha1.setHgrow(Priority.ALWAYS);
		
		paneBlocoLinha1.getColumnConstraints().addAll(colunaFoto, colunaBlocoLinha1);

		// The photo box is fixed at 95 by 125 pixels in both directions. This keeps the NEVER-grow
		// first column at that width while column 1 takes the remaining space.
		paneFotoUsuario.setMinWidth(95);
		paneFotoUsuario.setMinHeight(125);
		paneFotoUsuario.setMaxSize(95, 125);
		paneFotoUsuario.setAlignment(Pos.CENTER);
		paneFotoUsuario.getChildren().add(ivFotoUsuario);
		paneFotoUsuario.setCursor(Cursor.HAND);
		
		// The photo spans both rows of column 0, alongside the document block in row 0 and the
		// group block in row 1 of column 1.
		GridPane.setRowSpan(paneFotoUsuario, 2);
		
		this.redimensionar();
			
		//Linha 1, coluna 1, bloco, linha 1, coluna 2
		GridPane paneDocumento = new GridPane();
		paneDocumento.setHgap(5);
		paneDocumento.setVgap(5);
		
		paneDocumento.getColumnConstraints().addAll(umaColuna);
		
		opcaoRG.setToggleGroup(opcoesDocumento);
		// RG is selected before the listener at 165 is registered, so no change event fires for
		// it. That is why the CPF field is hidden by hand at 163.
		opcaoRG.setSelected(true);
		opcaoCPF.setToggleGroup(opcoesDocumento);
		
		txtCpf.setVisible(false);
		
		opcoesDocumento.selectedToggleProperty().addListener(new ChangeListener<Toggle>()
		{
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue)
			{
				// The branch is picked by comparing the button text with the localized strings. If
				// the RG or CPF labels stop matching those keys, neither branch runs and both
				// fields keep their current visibility.
				if( ((RadioButton) newValue).getText().equals(StringsSistema.getString("PELRETRA_RG")) )
				{
					txtCpf.setVisible(false);
					txtRg.setVisible(true);
					
					txtRg.requestFocus();
				}
				else if( ((RadioButton) newValue).getText().equals(StringsSistema.getString("PELRETRA_CPF")) )
				{
					txtCpf.setVisible(true);
					txtRg.setVisible(false);
					
					txtCpf.requestFocus();
				}
			}
		});
		
		Tooltip tooltipOpcoes = ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_TIPO_DOCUMENTO_TOOLTIP"));
		opcaoRG.setTooltip(tooltipOpcoes);
		opcaoCPF.setTooltip(tooltipOpcoes);
		
		GridPane paneRGCPF = new GridPane();
		paneRGCPF.setHgap(5);
		paneRGCPF.setVgap(5);
		
		paneRGCPF.getColumnConstraints().addAll(umaColuna);
		
		// CPF and RG share one cell and only their visibility is switched. Hidden nodes stay
		// managed, so the cell keeps its size when the user switches between them.
		paneRGCPF.add(txtCpf, 0, 0);
		paneRGCPF.add(txtRg, 0, 0);
		
		HBox paneOpcoes = ComponentesFactory.criarPaneHorizontal(5, Pos.CENTER_LEFT, opcaoRG, opcaoCPF, paneRGCPF);
		
		HBox.setHgrow(paneRGCPF, Priority.ALWAYS);
		
		Tooltip.install(paneOpcoes, tooltipOpcoes);
		
		paneDocumento.add(lblNome, 0, 0);
		paneDocumento.add(txtNome, 0, 1);
		paneDocumento.add(paneOpcoes, 0, 2);
		
		GridPane paneGrupo = new GridPane();
		
		paneGrupo.setHgap(5);
		paneGrupo.setVgap(5);
		
		paneGrupo.getColumnConstraints().addAll(umaColuna);
		
		paneGrupo.add(lblGrupoAcesso, 0, 0);
		paneGrupo.add(cBoxGrupos, 0, 1);
		
		//Linha 1, coluna 1, bloco, linha 1, colunas 1 e 2
		paneBlocoLinha1.add(paneFotoUsuario, 0, 0);
		paneBlocoLinha1.add(paneDocumento, 1, 0);
		paneBlocoLinha1.add(paneGrupo, 1, 1);
		
		//Linha 1, coluna 2
		GridPane paneDiaHora = new GridPane();
		paneDiaHora.setHgap(5);
		paneDiaHora.setVgap(5);
		
		paneDiaHora.getColumnConstraints().addAll(umaColuna);
		
		Label lblDiasLiberados = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DIAS_LIBERADOS") + ":");
		
		GridPane paneDiasSemana = new GridPane();
		
		// These constraints are applied in order to the day labels added at 239, which run from
		// "all days" through Sunday to Saturday and then holiday.
		paneDiasSemana.getColumnConstraints().addAll(variasColunasIguais, variasColunasIguais, variasColunasIguais,
				variasColunasIguais, variasColunasIguais, variasColunasIguais, variasColunasIguais, variasColunasIguais);
		
		paneDiasSemana.addRow(0, checkTodosOsDias, checkDomingo, checkSegunda, checkTerca, checkQuarta,
				checkQuinta, checkSexta, checkSabado, checkFeriado);
		
		Tooltip diasSemanaTooltip = ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_DIAS_SEMANA_TOOLTIP"));
		
		Tooltip.install(paneDiasSemana, diasSemanaTooltip);
		
		GridPane paneData = new GridPane();
		paneData.setHgap(3);
		paneData.setVgap(3);
		
		ColumnConstraints colunaData = new ColumnConstraints();
		ColumnConstraints colunaHora = new ColumnConstraints();
		
		// The two date columns at 27% and the two time columns at 23% add up to exactly 100% of
		// the row.
		colunaData.setPercentWidth(27);
		colunaData.setHgrow(Priority.ALWAYS);
		colunaHora.setPercentWidth(23);
		colunaHora.setHgrow(Priority.ALWAYS);
		
		paneData.getColumnConstraints().addAll(colunaData, colunaData, colunaHora, colunaHora);
		
		Label lblDataInicio = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DATA_INICIO_ACESSO") + ":");
		Label lblDataFim = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_DATA_FIM_ACESSO") + ":");
		Label lblHoraInicio = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_HORA_INICIO_ACESSO") + ":");
		Label lblHoraFim = ComponentesFactory.criarCampoLabel(StringsSistema.getString("PELRETRA_HORA_FIM_ACESSO") + ":");
		
		paneData.add(lblDataInicio, 0, 0);
		paneData.add(txtDataInicio, 0, 1);
		
		paneData.add(lblDataFim, 1, 0);
		paneData.add(txtDataFim, 1, 1);
		
		paneData.add(lblHoraInicio, 2, 0);
		paneData.add(horaInicio, 2, 1);
		
		paneData.add(lblHoraFim, 3, 0);
		paneData.add(horaFim, 3, 1);
		
		paneDiaHora.add(lblDiasLiberados, 0, 0);
		paneDiaHora.add(paneDiasSemana, 0, 1);
		paneDiaHora.add(paneData, 0, 2);
		
		paneLinha1.add(ComponentesFactory.criarPaneComBordaTitulo(
				StringsSistema.getString("PELRETRA_INFORMACOES_CADASTRO"), paneBlocoLinha1), 0, 0);
		
		paneLinha1.add(ComponentesFactory.criarPaneComBordaTitulo(
				StringsSistema.getString("PELRETRA_INFORMACOES_DATA"), paneDiaHora), 1, 0);
		
		//Linha 2
		GridPane paneSenha = new GridPane();
		paneSenha.setHgap(5);
		paneSenha.setVgap(5);
		
		ColumnConstraints colunaCodigo = new ColumnConstraints();
		// In the tag and control grids this 35% constraint is used twice, so the code field and
		// device combo take 70% and the button column gets the rest.
		colunaCodigo.setPercentWidth(35);
		colunaCodigo.setHgrow(Priority.ALWAYS);
		
		paneSenha.getColumnConstraints().addAll(colunaCodigo, variasColunasIguais);
		
		paneSenha.add(lblPwdSenha, 0, 0);
		paneSenha.add(txtSenhaVisitante, 0, 1);
		
		opcaoTAGDecimal.setToggleGroup(opcoesTAGCodigo);
		opcaoTAGHexa.setToggleGroup(opcoesTAGCodigo);
		
		// The decimal option is selected before the listener at 306 exists. The initial state
		// therefore never calls converterCodigo or reloads the tag text.
		opcaoTAGDecimal.setSelected(true);
		
		opcoesTAGCodigo.selectedToggleProperty().addListener(new ChangeListener<Toggle>()
		{
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue)
			{
				// Any selection other than the hex button is treated as decimal, so only the hex
				// label text has to match its localized key.
				if( ((RadioButton) newValue).getText().equals(StringsSistema.getString("PELRETRA_HEXA")) )
				{
					txtTag.setVisible(false);
					txtTagHexa.setVisible(true);
					txtTagHexa.requestFocus();
					
					converterCodigo();
				}
				else
				{
					txtTag.setVisible(true);
					txtTagHexa.setVisible(false);
					
					// In edit mode, if the user's first keychain has a code and is ATIVO, that
					// code is shown and both code fields are locked. Otherwise the field shows the
					// pending chaveiro code, or is cleared when there is none.
					if(isEdicao) {
						if(usuario.getChaveiros() != null && usuario.getChaveiros().size() > 0 ) {
							
							if(usuario.getChaveiros().get(0).getCodigo() != null && usuario.getChaveiros().get(0).getStatus() == StatusSistema.ATIVO) {
								txtTag.setText(usuario.getChaveiros().get(0).getCodigo().toString());
								txtTag.setDisable(true);
								// The hex text comes from the decimal text just set. For example,
								// a code of 4660 gives "1234", in lowercase and without padding.
								txtTagHexa.setText(Integer.toHexString(Integer.parseInt(txtTag.getText()))); 
								txtTagHexa.setDisable(true);
							}else {
								if(chaveiro != null && chaveiro.getCodigo() != null)
									txtTag.setText(chaveiro.getCodigo().toString());
								else
									txtTag.setText("");
								}
						}else {
							if(chaveiro != null && chaveiro.getCodigo() != null)
								txtTag.setText(chaveiro.getCodigo().toString());
							else
								txtTag.setText("");
							}
						
					}else {
					
						if(chaveiro != null && chaveiro.getCodigo() != null)
							txtTag.setText(chaveiro.getCodigo().toString());
						else
							txtTag.setText("");
					}
					
					txtTag.requestFocus();
				}
			}
		});
		
		Tooltip tooltipTAGOpcoes = ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_CODIGO_TOOLTIP"));
		opcaoTAGDecimal.setTooltip(tooltipTAGOpcoes);
		opcaoTAGHexa.setTooltip(tooltipTAGOpcoes);
		
		HBox paneTAGOpcoes = ComponentesFactory.criarPaneHorizontal(5, Pos.CENTER_LEFT, lblTag, opcaoTAGDecimal, opcaoTAGHexa);
		HBox.setHgrow(paneTAGOpcoes, Priority.ALWAYS);
		
		Tooltip.install(paneTAGOpcoes, tooltipTAGOpcoes);
		
		GridPane paneTagVisitante = new GridPane();
		paneTagVisitante.setHgap(5);
		paneTagVisitante.setVgap(5);
		
		paneTagVisitante.getColumnConstraints().addAll(colunaCodigo, colunaCodigo, variasColunasIguais);
		
		// The label and its decimal/hex options span all three columns so they sit above the
		// field, combo and button row.
		GridPane.setColumnSpan(paneTAGOpcoes, 3);
		paneTagVisitante.add(paneTAGOpcoes, 0, 0);
		// The decimal and hex code fields share one cell. The TAG option listener shows one field
		// and hides the other.
		paneTagVisitante.add(txtTag, 0, 1);
		paneTagVisitante.add(txtTagHexa, 0, 1);
		paneTagVisitante.add(cBoxDispositivosTag, 1, 1);
		paneTagVisitante.add(btnLerTag, 2, 1);
		// The read and remove buttons share one cell. The remove button starts hidden, so only the
		// read button is visible at first.
		paneTagVisitante.add(btnRemoverTag, 2, 1);
		btnRemoverTag.setVisible(false);
		
		GridPane paneControleVisitante = new GridPane();
		paneControleVisitante.setHgap(5);
		paneControleVisitante.setVgap(5);
		
		paneControleVisitante.getColumnConstraints().addAll(colunaCodigo, colunaCodigo, variasColunasIguais);
		
		paneControleVisitante.add(lblControle, 0, 0);
		// The control label spans the code and device columns, leaving the button column empty in
		// row 0.
		GridPane.setColumnSpan(lblControle, 2);
		paneControleVisitante.add(txtControle, 0, 1);
		paneControleVisitante.add(cBoxDispositivosControle, 1, 1);
		paneControleVisitante.add(btnLerControle, 2, 1);
		// The same read/remove stacking is used for the control, and the remove button starts
		// hidden here too.
		paneControleVisitante.add(btnRemoverControle, 2, 1);
		btnRemoverControle.setVisible(false);
		
		GridPane paneVeiculoControle = new GridPane();
		paneVeiculoControle.setHgap(5);
		paneVeiculoControle.setVgap(5);
		
		paneVeiculoControle.getColumnConstraints().addAll(variasColunasIguais, variasColunasIguais, variasColunasIguais,
				variasColunasIguais);
		
		paneVeiculoControle.add(lblMarcaControle, 0, 0);
		paneVeiculoControle.add(txtMarcaControle, 0, 1);
		paneVeiculoControle.add(lblModeloControle, 1, 0);
		paneVeiculoControle.add(txtModeloControle, 1, 1);
		paneVeiculoControle.add(lblCorControle, 2, 0);
		paneVeiculoControle.add(txtCorControle, 2, 1);
		paneVeiculoControle.add(lblPlacaControle, 3, 0);
		paneVeiculoControle.add(txtPlacaControle, 3, 1);
		
		GridPane paneRecursos = new GridPane();
		paneRecursos.setHgap(5);
		paneRecursos.setVgap(5);
		
		paneRecursos.getColumnConstraints().addAll(umaColuna);
		
		paneRecursos.add(paneSenha, 0, 0);
		paneRecursos.add(paneTagVisitante, 0, 1);
		paneRecursos.add(paneControleVisitante, 0, 2);
		paneRecursos.add(paneVeiculoControle, 0, 3);
		
		paneLinha2.add(ComponentesFactory.criarPaneComBordaTitulo(
				StringsSistema.getString("PELRETRA_RECURSOS_DISPONIVEIS"), paneRecursos), 0, 0);
		paneLinha2.add(ComponentesFactory.criarPaneComBordaTitulo(
				StringsSistema.getString("PELRETRA_ACESSO_DISPOSITIVOS"), this.getPaneDispositivoVisitante()), 1, 0);
		
		//Linha 4
		//Linha 4, coluna 1
		GridPane paneLinha4 = new GridPane();
		paneLinha4.setHgap(10);
		paneLinha4.setVgap(5);
		
		paneLinha4.getColumnConstraints().addAll(umaColuna);
		
		GridPane paneAutorizacao = new GridPane();
		paneAutorizacao.setHgap(5);
		paneAutorizacao.setVgap(5);
		
		ColumnConstraints colunaOpcaoVisita = new ColumnConstraints();
		// The first column is fixed at 25% for the apartment/place choice and its field. The
		// block, authorization and company columns share the remaining width.
		colunaOpcaoVisita.setPercentWidth(25);
		
		paneAutorizacao.getColumnConstraints().addAll(colunaOpcaoVisita, variasColunasIguais, variasColunasIguais, duasColunasIguais);
		
		opcaoApto.setToggleGroup(opcoesLocalVisita);
		opcaoLocal.setToggleGroup(opcoesLocalVisita);
		
		opcoesLocalVisita.selectedToggleProperty().addListener(new ChangeListener<Toggle>()
		{
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue)
			{
				// The branch depends on toggle order, not labels. Index 0 is opcaoApto and index 1
				// is opcaoLocal, because that is the order in which they joined the group at
				// 445–446. Reordering those calls swaps the fields.
				if(opcoesLocalVisita.getToggles().indexOf(opcoesLocalVisita.getSelectedToggle()) == 0) 
				{
					txtLocalVisita.setVisible(false);
					txtApartamento.setVisible(true);
					
					txtApartamento.requestFocus();
				}
				else if(opcoesLocalVisita.getToggles().indexOf(opcoesLocalVisita.getSelectedToggle()) == 1) 
				{
					txtApartamento.setVisible(false);
					txtLocalVisita.setVisible(true);
					
					txtLocalVisita.requestFocus();
				}
			}
		});
		
		// This selection happens after the listener at 448 is registered, so it fires and sets the
		// initial visibility of the apartment and place fields.
		opcaoApto.setSelected(true);
		
		Tooltip tooltipOpcoesLocalVisita = ComponentesFactory.criarToolTip(StringsSistema.getString("PELRETRA_LOCAL_VISITA_TOOLTIP"));
		opcaoApto.setTooltip(tooltipOpcoesLocalVisita);
		opcaoLocal.setTooltip(tooltipOpcoesLocalVisita);
		
		HBox paneOpcoesLocalVisita = ComponentesFactory.criarPaneHorizontal(5, Pos.CENTER_LEFT, opcaoApto, opcaoLocal);
		Tooltip.install(paneOpcoesLocalVisita, tooltipOpcoesLocalVisita);
		
		GridPane paneOpcoesLocal = new GridPane();
		paneOpcoesLocal.setHgap(5);
		paneOpcoesLocal.setVgap(5);
		
		paneOpcoesLocal.getColumnConstraints().addAll(umaColuna);
		
		paneOpcoesLocal.add(paneOpcoesLocalVisita, 0, 0);
		paneAutorizacao.add(paneOpcoesLocal, 0, 0);
		GridPane.setColumnSpan(paneOpcoesLocalVisita, 2);
		
		paneAutorizacao.add(txtApartamento, 0, 1);
		paneAutorizacao.add(txtLocalVisita, 0, 1);
		
		paneAutorizacao.add(lblBloco, 1, 0);
		paneAutorizacao.add(txtBloco, 1, 1);
		
		paneAutorizacao.add(lblAutorizacao, 2, 0);
		paneAutorizacao.add(txtAutorizacao, 2, 1);
		
		paneAutorizacao.add(lblEmpresa, 3, 0);
		paneAutorizacao.add(txtEmpresa, 3, 1);
		
		paneLinha4.add(paneAutorizacao, 0, 0);
		
		//Linha 6, coluna 1
		GridPane paneLinha6 = new GridPane();
		paneLinha6.setHgap(5);
		paneLinha6.setVgap(5);
		
		paneLinha6.getColumnConstraints().addAll(duasColunasIguais, duasColunasIguais);
		
		paneLinha6.add(lblTelResidencial, 0, 0);
		paneLinha6.add(txtTelResidencial, 0, 1);
		paneLinha6.add(lblTelCelular, 1, 0);
		paneLinha6.add(txtTelCelular, 1, 1);
		
		int linhaConteudo = 0;
		
		// The sections are stacked top to bottom in this order, with each add taking the next
		// content row.
		paneConteudo.add(paneLinha1, 0, linhaConteudo++);
		paneConteudo.add(paneLinha2, 0, linhaConteudo++);
		paneConteudo.add(ComponentesFactory.criarPaneComBordaTitulo(
				StringsSistema.getString("PELRETRA_LIBERACAO"), paneLinha4), 0, linhaConteudo++);
		paneConteudo.add(ComponentesFactory.criarPaneComBordaTitulo(
				StringsSistema.getString("PELRETRA_OUTRAS_INFORMACOES"), paneLinha6), 0, linhaConteudo++);
		
		// linhaFormulario is advanced so that anything added to the form later goes below this
		// content.
		paneFormulario.add(paneConteudo, 0, linhaFormulario++);
		
		// This runs last, once every control is in place and every listener is registered. Any
		// selection changes it makes will therefore reach those listeners.
		this.atualizaDados(null);
	}
}
