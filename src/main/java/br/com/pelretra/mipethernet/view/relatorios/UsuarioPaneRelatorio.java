/*
 * Builds a JavaFX form for a users report and, on save, turns the chosen values into
 * FiltroRelatorio criteria plus a readable filter summary, then generates the report on a
 * background thread. The form offers a date and time range, user, apartment, user category, access
 * level, record limit and an active-only check. The constructor stacks one GridPane per row into
 * the inherited paneFormulario, advancing linhaFormulario after each row. opcaoSalvar registers a
 * wait dialog and starts a Task that reads the controls and calls
 * RelatorioController.gerarRelatorio; the Task's integer result is then mapped to an error dialog
 * or to the report viewer. Each controller is created lazily by its getter and reused for the life
 * of the pane.
 */
package br.com.pelretra.mipethernet.view.relatorios;

import static br.com.pelretra.mipethernet.uteis.StringsSistema.getString;
import static br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.criarCampoData;
import static br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.criarCampoLabel;
import static br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.criarCampoTexto;
import static br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.criarCheckHorizontal;
import static br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.criarComboBox;
import static br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.criarComboBoxComCamposExtras;
import static br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.criarToolTip;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.controller.cadastros.UsuarioController;
import br.com.pelretra.mipethernet.controller.configuracoes.ConfiguracaoController;
import br.com.pelretra.mipethernet.controller.relatorios.RelatorioController;
import br.com.pelretra.mipethernet.entity.model.RelatorioEntity;
import br.com.pelretra.mipethernet.entity.model.RelatorioEntity.FiltroRelatorio;
import br.com.pelretra.mipethernet.entity.model.RelatorioEntity.TipoRelatorio;
import br.com.pelretra.mipethernet.entity.model.UsuarioEntity;
import br.com.pelretra.mipethernet.sdk.model.Rotulo;
import br.com.pelretra.mipethernet.sdk.model.Rotulo.RotuloOpcao;
import br.com.pelretra.mipethernet.sdk.model.Usuario.Nivel;
import br.com.pelretra.mipethernet.sdk.model.enums.Categoria;
import br.com.pelretra.mipethernet.sdk.model.enums.StatusSistema;
import br.com.pelretra.mipethernet.uteis.enums.TipoModalEnum;
import br.com.pelretra.mipethernet.view.base.BasePaneRelatorio;
import br.com.pelretra.mipethernet.view.uteis.ValidacaoTela;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteComboBox;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponenteRelatorio;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory.TipoMascara;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.ModalDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.geometry.VPos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

/**
 * Painel para montagem do relatório de usuarios
 * 
 */
public class UsuarioPaneRelatorio extends BasePaneRelatorio<RelatorioEntity> {
	
	/**
	 * Hour and minute fields for both ends of the range; opcaoSalvar parses them and clamps values
	 * that are out of range.
	 */
	private TextField txtHoraInicio, txtHoraTermino, txtMinutoInicio, txtMinutoTermino;
    private TextField txtApartamento;
    private TextField txtQuantidadeRegistros;
    private ComboBox cBoxNivelAcesso;
    /**
     * Holds listaUsuarios with a placeholder "all" user at index 0.
     */
    private ComponenteComboBox cBoxUsuarios;
    private ComboBox cBoxCategoriaUsuario;
    private DatePicker txtDataInicio, txtDataFim;
    /**
     * The list comes from UsuarioController and gets the placeholder user inserted at its front,
     * so it must be mutable.
     */
    private List<UsuarioEntity> listaUsuarios;
    /**
     * The label's graphic is a CheckBox; opcaoSalvar casts getGraphic() to CheckBox to read its
     * state.
     */
    private Label lblSomenteAtivo;
    private RelatorioController relatorioController;
    private ConfiguracaoController configuracaoController;
    private UsuarioController usuarioController;
    /**
     * Must contain an APARTAMENTO entry, because its getRotulo() is called without a null check
     * for the label, the tooltip and the filter summary.
     */
    private Map<RotuloOpcao, Rotulo> labelsAtuais;
    private List<String> listaCategoriasUsuario;
	
	/**
	 * Construtor padrão
	 */
	public UsuarioPaneRelatorio() {
		criarSeparador();
		
		GridPane paneLinha2 = new GridPane();
		
		// Loads the label map before the apartment field and the access-level list below, since
		// both read it.
		if (labelsAtuais == null) {
			labelsAtuais = getConfiguracaoController().carregarConfiguracaoLabels();
		}
		
		// The same constraints object is added twice, so the two columns share a single 50% width
		// setting.
		ColumnConstraints colunaTipoHora = new ColumnConstraints();
		
		paneLinha2.setHgap(30);
		paneLinha2.setVgap(5);
		colunaTipoHora.setPercentWidth(50);
		colunaTipoHora.setHgrow(Priority.ALWAYS);
		paneLinha2.getColumnConstraints().addAll(colunaTipoHora, colunaTipoHora);
		
		Label lblDataInicio = criarCampoLabel(getString("PELRETRA_DATA_HORA_INICIO")+":");
        txtDataInicio = criarCampoData();
		txtDataInicio.setTooltip(criarToolTip(getString("PELRETRA_DATA_INICIO_PADRAO_TOOLTIP")));
		
		// A five-column sub-grid: date picker, a 20px "H:" label, the hour field, a 20px "M:"
		// label and the minute field.
		GridPane paneHoraInicio = new GridPane();
		ColumnConstraints colunaTexto = new ColumnConstraints();
		ColumnConstraints colunaLabel = new ColumnConstraints();
		
		paneHoraInicio.setHgap(5);
		paneHoraInicio.setVgap(5);
		colunaLabel.setMaxWidth(20);
		colunaLabel.setMinWidth(20);
		colunaTexto.setHgrow(Priority.ALWAYS);
		// colunaTexto and colunaLabel are each reused for more than one column, so changing either
		// one changes every column that uses it.
		paneHoraInicio.getColumnConstraints().addAll(colunaTexto, colunaLabel, colunaTexto, colunaLabel, colunaTexto);
		
		Label lblHi = criarCampoLabel("H:");
		txtHoraInicio = criarCampoTexto(getString("PELRETRA_HORA_INICIO_PADRAO_TOOLTIP"), 2, TipoMascara.APENAS_NUMEROS_POSITIVOS);
		Label lblMi = criarCampoLabel("M:");
		txtMinutoInicio = criarCampoTexto(getString("PELRETRA_MINUTO_INICIO_PADRAO_TOOLTIP"), 2, TipoMascara.APENAS_NUMEROS_POSITIVOS);
		
		paneHoraInicio.add(txtDataInicio, 0, 0);
		paneHoraInicio.add(lblHi, 1, 0);
		paneHoraInicio.add(txtHoraInicio, 2, 0);
		paneHoraInicio.add(lblMi, 3, 0);
		paneHoraInicio.add(txtMinutoInicio, 4, 0);
		
		paneLinha2.add(lblDataInicio, 0, 0);
		paneLinha2.add(paneHoraInicio, 0, 1);

		Label lblHoraTermino = criarCampoLabel(getString("PELRETRA_DATA_HORA_TERMINO")+": ");
        txtDataFim = criarCampoData();
		txtDataFim.setTooltip(criarToolTip(getString("PELRETRA_DATA_FIM_PADRAO_TOOLTIP")));
		
		GridPane paneHoraTermino = new GridPane();
		
		paneHoraTermino.setHgap(5);
		paneHoraTermino.setVgap(5);
		// Reuses the start panel's constraint objects, which keeps the start and end rows aligned;
		// any edit to them affects both panels.
		paneHoraTermino.getColumnConstraints().addAll(colunaTexto, colunaLabel, colunaTexto, colunaLabel, colunaTexto);
		
		Label lblHt = criarCampoLabel("H:");
		txtHoraTermino = criarCampoTexto(getString("PELRETRA_HORA_FIM_PADRAO_TOOLTIP"), 2, TipoMascara.APENAS_NUMEROS_POSITIVOS);
		Label lblMt = criarCampoLabel("M:");
		txtMinutoTermino = criarCampoTexto(getString("PELRETRA_MINUTO_FIM_PADRAO_TOOLTIP"), 2, TipoMascara.APENAS_NUMEROS_POSITIVOS);
		
		paneHoraTermino.add(txtDataFim, 0, 0);
		paneHoraTermino.add(lblHt, 1, 0);
		paneHoraTermino.add(txtHoraTermino, 2, 0);
		paneHoraTermino.add(lblMt, 3, 0);
		paneHoraTermino.add(txtMinutoTermino, 4, 0);
		
		paneLinha2.add(lblHoraTermino, 1, 0);
		paneLinha2.add(paneHoraTermino, 1, 1);
		
		// Places the date row at the current form row and moves the counter on so the next row
		// goes below it.
		paneFormulario.add(paneLinha2, 0, linhaFormulario++);
		
		GridPane paneLinha3 = new GridPane();
		ColumnConstraints colunaIntervalo = new ColumnConstraints();
		
		paneLinha3.setHgap(5);
		paneLinha3.setVgap(5);
		colunaIntervalo.setPercentWidth(50);
		colunaIntervalo.setHgrow(Priority.ALWAYS);
		paneLinha3.getColumnConstraints().addAll(colunaIntervalo, colunaIntervalo);
		
		// The placeholder created below is inserted at index 0 of this list. An unmodifiable list
		// would make add throw UnsupportedOperationException.
		listaUsuarios = getUsuarioController().buscarUsuarios();
		cBoxUsuarios = criarComboBox();
        
        // The placeholder has id 0 and the "all" caption. opcaoSalvar identifies it by its
        // selection index 0, not by its id.
        UsuarioEntity usuario = new UsuarioEntity();
        usuario.setId(0L);
        usuario.setNome(getString("PELRETRA_TODOS"));
        listaUsuarios.add(0, usuario);
        cBoxUsuarios.getItems().addAll(listaUsuarios);
        cBoxUsuarios.getSelectionModel().selectFirst();
        cBoxUsuarios.setTooltip(criarToolTip(getString("PELRETRA_NOME_USUARIO_TOOLTIP")));
        
        Label lblUsuarios = criarCampoLabel(getString("PELRETRA_USUARIO")+":");
        
        paneLinha3.add(lblUsuarios, 0, 0);
		paneLinha3.add(cBoxUsuarios, 0, 1);
		
		// The caption uses the configured apartment rotulo rather than a fixed word.
		Label lblApartamento = criarCampoLabel(getString("PELRETRA_APARTAMENTO_ROTULO", labelsAtuais.get(RotuloOpcao.APARTAMENTO).getRotulo()) + ":");
		// The tooltip's article depends on the rotulo: when validaIguais matches it against either
		// apartment string, PELRETRA_O is used, otherwise PELRETRA_O_A.
		txtApartamento = criarCampoTexto(getString("PELRETRA_APARTAMENTO_TOOLTIP", (ValidacaoTela.validaIguais(labelsAtuais.get(RotuloOpcao.APARTAMENTO).getRotulo(), getString("PELRETRA_APARTAMENTO"), getString("PELRETRA_APARTAMENTO_COMPLETO")) ? getString("PELRETRA_O") : getString("PELRETRA_O_A")), labelsAtuais.get(RotuloOpcao.APARTAMENTO).getRotulo()), 5, TipoMascara.APENAS_NUMEROS_POSITIVOS);
		
		paneLinha3.add(lblApartamento, 1, 0);
		paneLinha3.add(txtApartamento, 1, 1);
		
		paneFormulario.add(paneLinha3, 0, linhaFormulario++);
		
		GridPane paneLinha4 = new GridPane();
		
		paneLinha4.setHgap(5);
		paneLinha4.setVgap(5);
		paneLinha4.getColumnConstraints().addAll(colunaIntervalo, colunaIntervalo);
		
		Label lblCategoriaUsuario = criarCampoLabel(getString("PELRETRA_CATEGORIA_USUARIO")+":");
		
		listaCategoriasUsuario = getUsuarioController().buscarListaCategoriaUsuario();
		// opcaoSalvar treats index 0 as no category filter and subtracts one from any other index,
		// so this list's order must match Categoria.getTipoUsuario.
		cBoxCategoriaUsuario = criarComboBoxComCamposExtras(listaCategoriasUsuario, "TODOS");
		cBoxCategoriaUsuario.getSelectionModel().selectFirst();
		cBoxCategoriaUsuario.setTooltip(criarToolTip(getString("PELRETRA_CATEGORIA_USUARIO_TOOLTIP")));
		
		paneLinha4.add(lblCategoriaUsuario, 0, 0);
		paneLinha4.add(cBoxCategoriaUsuario, 0, 1);
		
		Label lblNivelAcesso = criarCampoLabel(getString("PELRETRA_NIVEL_ACESSO")+":");

		// The level list is built with the label map so its captions follow the configured
		// rotulos.
		List<String> nivel = getUsuarioController().buscarListaNivelAcesso(labelsAtuais);
		cBoxNivelAcesso = criarComboBoxComCamposExtras(nivel, "TODOS");
        cBoxNivelAcesso.setTooltip(criarToolTip(getString("PELRETRA_NIVEL_ACESSO_TOOLTIP")));
        cBoxNivelAcesso.getSelectionModel().selectFirst();
        
        paneLinha4.add(lblNivelAcesso, 1, 0);
        paneLinha4.add(cBoxNivelAcesso, 1, 1);
        
        paneFormulario.add(paneLinha4, 0, linhaFormulario++);
		
		GridPane paneLinha5 = new GridPane();
		
		paneLinha5.setHgap(5);
		paneLinha5.setVgap(5);
		// Sets the same values again on the constraints object already shared by rows 3 and 4; any
		// change here reaches all three rows.
		colunaIntervalo.setPercentWidth(50);
		colunaIntervalo.setHgrow(Priority.ALWAYS);
		paneLinha5.getColumnConstraints().addAll(colunaIntervalo, colunaIntervalo);
	
		Label lblQuantidadeRegistros = criarCampoLabel(getString("PELRETRA_QUANTIDADE_REGISTROS")+":");
		txtQuantidadeRegistros = criarCampoTexto(getString("PELRETRA_QUANTIDADE_REGISTROS_TOOLTIP"), 5, TipoMascara.APENAS_NUMEROS_POSITIVOS);
		paneLinha5.add(lblQuantidadeRegistros, 0, 0);
		paneLinha5.add(txtQuantidadeRegistros, 0, 1);
		
		lblSomenteAtivo = criarCheckHorizontal("SOMENTE_USUARIOS_ATIVOS", ContentDisplay.LEFT, true);
		lblSomenteAtivo.setTooltip(criarToolTip(getString("PELRETRA_SOMENTE_ATIVOS_TOOLTIP")));
		// Spans two rows and uses baseline alignment so the check sits on the same line as the
		// quantity field in row 1.
		GridPane.setRowSpan(lblSomenteAtivo, 2);
		GridPane.setValignment(lblSomenteAtivo, VPos.BASELINE);
		paneLinha5.add(lblSomenteAtivo, 1, 1);
		
		paneFormulario.add(paneLinha5, 0, linhaFormulario++);
	}

	/**
	 * Cria o painel com o nome do menu
	 */
	@Override
	protected void criarPaneCabecalho() {
		paneCabecalho = ComponentesFactory.criarPaneCabecalho(getTitulo(), getDescricao(), getBreadCrumb(), false);
		// The header takes the next form row like any other row.
		paneFormulario.add(paneCabecalho, 0, linhaFormulario++);
	}

	@Override
	protected void opcaoCancelar() {
	}

	@Override
	protected void opcaoSalvar() {
		// Registers the wait dialog first; it is shown only at the end of this method, after the
		// worker thread has started.
		ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_AGUARDE, getString("PELRETRA_AGUARDE_RELATORIO")));
        
        // call() runs on a worker thread and returns the status code produced by gerarRelatorio;
        // onSucceeded interprets that code.
        final Task<Integer> task = new Task<Integer>() {

            @Override
            protected Integer call() throws Exception {
                // Each active filter adds one map entry and one "caption: value; " fragment to the
                // summary passed with the criteria.
                final Map<FiltroRelatorio, Object> criterioRelatorio = new HashMap<FiltroRelatorio, Object>();
                final StringBuilder filtrosRelatorio = new StringBuilder("");
                //Monta os Criterios necessários
                if (cBoxUsuarios.getSelectionModel().getSelectedIndex() != 0) {
                    criterioRelatorio.put(FiltroRelatorio.FILTRO_NOME, ((UsuarioEntity) cBoxUsuarios.getSelectionModel().getSelectedItem()).getId());
                    filtrosRelatorio.append(getString("PELRETRA_FILTRO_NOME")+":"+((UsuarioEntity) cBoxUsuarios.getSelectionModel().getSelectedItem()).getNome()+"; ");
                }
                
                if (cBoxCategoriaUsuario.getSelectionModel().getSelectedIndex() != 0) {
                    criterioRelatorio.put(FiltroRelatorio.FILTRO_TIPO, Categoria.getTipoUsuario(cBoxCategoriaUsuario.getSelectionModel().getSelectedIndex() - 1));
                    filtrosRelatorio.append(getString("PELRETRA_FILTRO_TIPO")+": "+(String) cBoxCategoriaUsuario.getSelectionModel().getSelectedItem()+"; ");
                }
                
                if (cBoxNivelAcesso.getSelectionModel().getSelectedIndex() != 0) {
                    // Unlike the category, the index is not shifted: selecting index 2 passes 2 to
                    // getNivelUsuario.
                    criterioRelatorio.put(FiltroRelatorio.FILTRO_NIVEL, Nivel.getNivelUsuario(cBoxNivelAcesso.getSelectionModel().getSelectedIndex()));
                    filtrosRelatorio.append(getString("PELRETRA_FILTRO_NIVEL")+": "+(String) cBoxNivelAcesso.getSelectionModel().getSelectedItem()+"; ");
                }
                
                // Applied only when the text parses to a number above zero, so "0" adds no filter;
                // the criterion stores the text, not the int. Text that does not parse throws
                // NumberFormatException, which fails the task and triggers onFailed.
                if (txtApartamento.getText() != null && !txtApartamento.getText().isEmpty() && Integer.parseInt(txtApartamento.getText()) > 0) {
                    criterioRelatorio.put(FiltroRelatorio.FILTRO_NUMERO, txtApartamento.getText());
                    filtrosRelatorio.append(getString("PELRETRA_APARTAMENTO_ROTULO", labelsAtuais.get(RotuloOpcao.APARTAMENTO).getRotulo())+": "+txtApartamento.getText()+"; ");
                }
                
                // An unchecked box adds no criterion at all rather than an "inactive" one, so the
                // ternary below always yields ATIVO.
                if (((CheckBox) lblSomenteAtivo.getGraphic()).isSelected()) {
                    criterioRelatorio.put(FiltroRelatorio.FILTRO_APENAS_ATIVOS, ((CheckBox) lblSomenteAtivo.getGraphic()).isSelected());
                    filtrosRelatorio.append(getString("PELRETRA_FILTRO_APENAS_ATIVOS", (((CheckBox) lblSomenteAtivo.getGraphic()).isSelected() ? StatusSistema.ATIVO.name() : StatusSistema.INATIVO.name()))+"; ");
                }
                
                // An empty field or a value above VALOR_MAXIMO_RELATORIO sends the maximum
                // instead, and the field is rewritten via Platform.runLater because call() is off
                // the FX thread. A typed 0 takes the else branch and is sent as 0.
                if (txtQuantidadeRegistros.getText() == null || txtQuantidadeRegistros.getText().isEmpty() || (txtQuantidadeRegistros.getText() != null && Integer.parseInt(txtQuantidadeRegistros.getText()) > ObjetosGlobais.VALOR_MAXIMO_RELATORIO)) {
                	Platform.runLater(() -> txtQuantidadeRegistros.setText(String.valueOf(ObjetosGlobais.VALOR_MAXIMO_RELATORIO)));
                	
                	criterioRelatorio.put(FiltroRelatorio.FILTRO_QUANTIDADE_REGISTRO, ObjetosGlobais.VALOR_MAXIMO_RELATORIO);
                    filtrosRelatorio.append(getString("PELRETRA_FILTRO_QUANTIDADE_REGISTRO")+": "+ObjetosGlobais.VALOR_MAXIMO_RELATORIO+"; ");
                } else {
                	criterioRelatorio.put(FiltroRelatorio.FILTRO_QUANTIDADE_REGISTRO, Integer.parseInt(txtQuantidadeRegistros.getText()));
                    filtrosRelatorio.append(getString("PELRETRA_FILTRO_QUANTIDADE_REGISTRO")+": "+txtQuantidadeRegistros.getText()+"; ");
                }
                
                // Starts from the current instant and overwrites the date parts from the picker's
                // LocalDate. Calendar months are zero-based, so 15 March sets MONTH to 2.
                Calendar dataInicio = null;
                if (txtDataInicio.getValue() != null) {
                    dataInicio = GregorianCalendar.getInstance();
                    dataInicio.set(Calendar.DAY_OF_MONTH, txtDataInicio.getValue().getDayOfMonth());
                    dataInicio.set(Calendar.MONTH, txtDataInicio.getValue().getMonthValue() - 1);
                    dataInicio.set(Calendar.YEAR, txtDataInicio.getValue().getYear());
                    // The minute is read only when an hour is given. An empty hour gives 00:00. An
                    // hour of 25 becomes 0 and a minute of 70 becomes 0, and each affected field
                    // is rewritten to 0.
                    if (txtHoraInicio.getText().trim() != null && !txtHoraInicio.getText().trim().isEmpty()) {
                        if (Integer.parseInt(txtHoraInicio.getText().trim()) > 23) {
                        	Platform.runLater(() -> txtHoraInicio.setText(String.valueOf(0)));
                            dataInicio.set(Calendar.HOUR_OF_DAY, 0);
                        } else {
                            dataInicio.set(Calendar.HOUR_OF_DAY, Integer.parseInt(txtHoraInicio.getText().trim()));
                        }
                        if (txtMinutoInicio.getText().trim() != null && !txtMinutoInicio.getText().trim().isEmpty()) {
                            if (Integer.parseInt(txtMinutoInicio.getText().trim()) > 59) {
                            	Platform.runLater(() -> txtMinutoInicio.setText(String.valueOf(0)));
                                dataInicio.set(Calendar.MINUTE, 0);
                            } else {
                                dataInicio.set(Calendar.MINUTE, Integer.parseInt(txtMinutoInicio.getText().trim()));
                            }
                        } else {
                            dataInicio.set(Calendar.MINUTE, 0);
                        }
                    } else {
                        dataInicio.set(Calendar.HOUR_OF_DAY, 0);
                        dataInicio.set(Calendar.MINUTE, 0);
                    }
                    // Zeroing seconds and milliseconds makes the start fall exactly on its minute.
                    dataInicio.set(Calendar.SECOND, 0);
                    dataInicio.set(Calendar.MILLISECOND, 0);
                    
                    criterioRelatorio.put(FiltroRelatorio.FILTRO_DATA_INICIAL, dataInicio.getTime());
                }

                // Mirrors the start logic but defaults toward the end of the day. An hour over 23
                // becomes 23, a minute over 59 becomes 59, and an empty hour gives 23:59. A date
                // alone therefore ends at 23:59:59.000.
                Calendar dataFim = null;
                if (txtDataFim.getValue() != null) {
                    dataFim = GregorianCalendar.getInstance();
                    dataFim.set(Calendar.DAY_OF_MONTH, txtDataFim.getValue().getDayOfMonth());
                    dataFim.set(Calendar.MONTH, txtDataFim.getValue().getMonthValue() - 1);
                    dataFim.set(Calendar.YEAR, txtDataFim.getValue().getYear());
                    if (txtHoraTermino.getText().trim() != null && !txtHoraTermino.getText().trim().isEmpty()) {
                    	if (Integer.parseInt(txtHoraTermino.getText().trim()) > 23) {
                        	Platform.runLater(() -> txtHoraTermino.setText(String.valueOf(23)));
                        	dataFim.set(Calendar.HOUR_OF_DAY, 23);
                        } else {
                        	dataFim.set(Calendar.HOUR_OF_DAY, Integer.parseInt(txtHoraTermino.getText().trim()));
                        }
                        if (txtMinutoTermino.getText().trim() != null && !txtMinutoTermino.getText().trim().isEmpty()) {
                            if (Integer.parseInt(txtMinutoTermino.getText().trim()) > 59) {
                            	Platform.runLater(() -> txtMinutoTermino.setText(String.valueOf(59)));
                                dataFim.set(Calendar.MINUTE, 59);
                            } else {
                                dataFim.set(Calendar.MINUTE, Integer.parseInt(txtMinutoTermino.getText().trim()));
                            }
                        } else {
                            dataFim.set(Calendar.MINUTE, 59);
                        }
                    } else {
                        dataFim.set(Calendar.HOUR_OF_DAY, 23);
                        dataFim.set(Calendar.MINUTE, 59);
                    }
                    // Seconds are set to 59 so the whole final minute falls within the range.
                    dataFim.set(Calendar.SECOND, 59);
                    dataFim.set(Calendar.MILLISECOND, 0);
                    
                    criterioRelatorio.put(FiltroRelatorio.FILTRO_DATA_FINAL, dataFim.getTime());
                }

                // The summary wording depends on which bounds were set: "between", "after" or
                // "before". With neither, no date text is added.
                if (dataInicio != null && dataFim != null) {
                    filtrosRelatorio.append(getString("PELRETRA_FILTRO_DATA_ENTRE", getDataFormatada(dataInicio.getTime()), getDataFormatada(dataFim.getTime()))+"; ");
                } else if (dataInicio != null) {
                    filtrosRelatorio.append(getString("PELRETRA_FILTRO_DATA_APOS", getDataFormatada(dataInicio.getTime()))+"; ");
                } else if (dataFim != null) {
                    filtrosRelatorio.append(getString("PELRETRA_FILTRO_DATA_ANTES", getDataFormatada(dataFim.getTime()))+"; ");
                }

                // The controller is first created here, on the worker thread, if no earlier call
                // has created it.
                return getController().gerarRelatorio(TipoRelatorio.RELATORIO_USUARIOS, criterioRelatorio, filtrosRelatorio.toString());
            }
        };

        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                // -1 means no data, 11 means failure and 136 means not connected; each shows an
                // error modal. 10 closes the wait dialog and opens the viewer, and any other code
                // only closes the dialog.
                int retorno = task.getValue();
                switch (retorno) {
                    case -1: {
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, getString("PELRETRA_MENSAGEM_RELATORIO_SEM_DADOS"))).mostrarDialog();
                        break;
                    }
                    case 11: {
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, getString("PELRETRA_MENSAGEM_RELATORIO_FALHA"))).mostrarDialog();
                        break;
                    }
                    case 10: {
                    	ObjetosGlobais.fecharModalDialog();
                    	// The viewer reads the report data held in ObjetosGlobais, so this must
                    	// run before zeraDadosRelatorio below clears it.
                    	ComponenteRelatorio.mostrarRelatorio(ObjetosGlobais.getViewerRelatorio(), ObjetosGlobais.getTituloRelatorio(), ObjetosGlobais.getTextoRelatorio());
                    	break;
                    }
                    case 136: {
                        ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO, getString("PELRETRA_MENSAGEM_NAO_CONECTADO"))).mostrarDialog();
                        break;
                    }
                    default: {
                    	ObjetosGlobais.fecharModalDialog();
                    	break;
                    }
                }
                // Clears the shared report data after every result code, not only after a shown
                // report.
                ObjetosGlobais.zeraDadosRelatorio();
            }
        });

        // Cancellation and failure are handled the same way: the task's exception is printed and a
        // generic error modal is shown.
        task.setOnCancelled(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent t) {
                task.getException().printStackTrace();
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
            }
        });
        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent t) {
                task.getException().printStackTrace();
                ObjetosGlobais.setModalDialog(new ModalDialog(ObjetosGlobais.getStage(), TipoModalEnum.MODAL_ERRO)).mostrarDialog();
            }
        });

        // The task runs on a new plain Thread; mostrarDialog follows so the wait dialog registered
        // above is displayed while the report is generated.
        new Thread(task).start();
        ObjetosGlobais.mostrarDialog();
	}

	/**
	 * Retorna o título do menu
	 * 
	 * @return <code>String</code> - título do menu
	 */
	@Override
	protected String getTitulo() {
		return getString("PELRETRA_RELATORIO_USUARIOS_TITULO"); 
	}

	/**
	 * Retorna a descrição do menu
	 * 
	 * @return <code>String</code> - Descrição do menu
	 */
	@Override
	protected String getDescricao() {
		return getString("PELRETRA_RELATORIO_USUARIOS_DESCRICAO");
	}

	/**
	 * Retorna o bread crumb do menu
	 * 
	 * @return <code>String</code> - breadCrumb do menu
	 */
	@Override
	protected String getBreadCrumb() {
		// Joins the section caption and the report caption with " > ".
		return (getString("PELRETRA_RELATORIOS") + " > " + getString("PELRETRA_RELATORIO_USUARIOS"));
	}

	/**
	 * Gerencia os controladores de relatório
	 * 
	 * @return <code>RelatorioController</code> - Instancia do controlador de relatório
	 */
	private RelatorioController getController() {
		// Created on first use and then reused. The first call comes from the report Task on its
		// worker thread.
		if (relatorioController == null) {
			relatorioController = new RelatorioController();
        }
		
		return relatorioController;
	}
	
	/*
	 * Retorna a instância única do controller de configuração
	 */
	private ConfiguracaoController getConfiguracaoController() {
		// First called from the constructor to load the label map.
		if (configuracaoController == null) {
			configuracaoController = new ConfiguracaoController();
        }
		
		return configuracaoController;
	}
	
	/*
	 * Retorna a instância única do controller de usuario
	 */
	private UsuarioController getUsuarioController() {
		// The constructor calls this three times (users, categories, levels), so all three calls
		// share one instance.
		if (usuarioController == null) {
			usuarioController = new UsuarioController();
        }
		
		return usuarioController;
	}
}
