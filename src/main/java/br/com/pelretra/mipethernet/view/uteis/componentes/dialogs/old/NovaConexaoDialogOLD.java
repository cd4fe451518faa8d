/*
 * A connection dialog built on BaseDialog with address, port, login and password fields, whose
 * Conectar button validates them before closing. validarCampo marks each field as error or default
 * through ComponentesFactory and returns whether every check passed. Only when it returns true
 * does the OK handler pass the field references back through the setters and close the dialog.
 * Cancel goes through fecharDialog, which hides and then closes it.
 */
package br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.old;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.entity.model.ConexaoEntity;
import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.uteis.ValidacaoTela;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;
import br.com.pelretra.mipethernet.view.uteis.componentes.dialogs.BaseDialog;

import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.apache.commons.validator.routines.DomainValidator;
import org.apache.commons.validator.routines.InetAddressValidator;

public class NovaConexaoDialogOLD extends BaseDialog {

	private TextField txtIp;

	private TextField txtPorta;

	private TextField txtLogin;

	private PasswordField txtSenha;

	private Label lblConectarAutomatico;

	public NovaConexaoDialogOLD(Stage node, ConexaoEntity conexao) {
		super(node);
	}

	
	/**
	 * Every field is checked even after one fails, so all errors are marked in one pass; the
	 * result is false if any check fails.
	 */
	protected boolean validarCampo() {
		
		boolean retorno = InetAddressValidator.getInstance().isValidInet4Address(getIp().getText())
				|| InetAddressValidator.getInstance().isValidInet4Address(getIp().getText())
				|| DomainValidator.getInstance().isValid(getIp().getText())
				|| "localhost".equals(getIp().getText().toLowerCase());

		if (!retorno) {
			ComponentesFactory.configurarValidacao(getIp(), ComponentesFactory.TipoValidacao.ERRO,
					StringsSistema.getString("PELRETRA_ENDERECO_INVALIDO"));
		} else {
			ComponentesFactory.configurarValidacao(getIp(), ComponentesFactory.TipoValidacao.DEFAULT, "");

		}

		// When validaApenasNumero returns true, the port mark follows the address result and never
		// changes the result itself; an empty port that passes is filled with PORTA_PADRAO.
		if (ValidacaoTela.validaApenasNumero(getPorta(), true, false)) {
			if (!retorno) {
				ComponentesFactory.configurarValidacao(getPorta(), ComponentesFactory.TipoValidacao.ERRO,
						StringsSistema.getString("PELRETRA_PORTA_INVALIDA"));
			} else {
				ComponentesFactory.configurarValidacao(getPorta(), ComponentesFactory.TipoValidacao.DEFAULT, "");
				if (getPorta().getText().isEmpty()) {
					getPorta().setText(String.valueOf(ObjetosGlobais.PORTA_PADRAO));
				}
			}
		} else {
			// Otherwise the text is parsed and must lie between 1 and VALOR_MAXIMO_PORTA; e.g. 0
			// fails the first comparison and marks the port invalid. Integer.parseInt throws
			// NumberFormatException when the text is not a whole number, and the exception leaves
			// this method.
			if (Integer.parseInt(getPorta().getText()) > 0 && Integer.parseInt(getPorta().getText()) <= ObjetosGlobais.VALOR_MAXIMO_PORTA) {

				ComponentesFactory.configurarValidacao(getPorta(), ComponentesFactory.TipoValidacao.DEFAULT, "");
			} else {
				ComponentesFactory.configurarValidacao(getPorta(), ComponentesFactory.TipoValidacao.ERRO,
						StringsSistema.getString("PELRETRA_PORTA_INVALIDA"));
				retorno = false;

			}
		}

		// Login and password each pass when validaVazio returns true; each failure marks its own
		// field and forces a false result.
		if (ValidacaoTela.validaVazio(getLogin())) {

			ComponentesFactory.configurarValidacao(getLogin(), ComponentesFactory.TipoValidacao.DEFAULT, "");

		} else {
			ComponentesFactory.configurarValidacao(getLogin(), ComponentesFactory.TipoValidacao.ERRO,
					StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
			retorno = false;
		}

		if (ValidacaoTela.validaVazio(getSenha())) {

			ComponentesFactory.configurarValidacao(getSenha(), ComponentesFactory.TipoValidacao.DEFAULT, "");

		} else {
			ComponentesFactory.configurarValidacao(getSenha(), ComponentesFactory.TipoValidacao.ERRO,
					StringsSistema.getString("PELRETRA_CAMPO_INVALIDO"));
			retorno = false;
		}
		// Focus goes back to the address field after every validation, whether or not it passed.
		getIp().requestFocus();

		return retorno;

	}

	@Override
	protected void setTitulo(String titulo) {
		paneTitulo = ComponentesFactory.adicionarTitulo(titulo);
	}

	/**
	 * Builds a right-aligned bar with one button per requested type, in the order given, and sets
	 * it as the bottom of the dialog pane. Each call replaces paneBotoes and the bottom node.
	 */
	protected void adicionarBotoes(BaseDialog.TipoBotoes... botoes) {

		paneBotoes = ComponentesFactory.criarPaneHorizontal();
		paneBotoes.setAlignment(Pos.BASELINE_RIGHT);

		for (final TipoBotoes botao : botoes) {
			switch (botao) {
			case BOTAO_OK:
				btnSalvar = ComponentesFactory
						.criarBotaoPrimarioDialog(StringsSistema.getString("PELRETRA_BOTAO_CONECTAR"));
				btnSalvar.getStyleClass().add(ComponentesFactory.Estilo.BOTAO_DIALOG_PRIMARIO.getClasse());
				btnSalvar.setOnMouseClicked(new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						// A failed validation leaves the dialog open with the fields marked, so
						// the user can correct them and click again.
						if (validarCampo()) {
							setDados();
							acaoBotaoOk();
						}
					}
				});
				paneBotoes.getChildren().add(btnSalvar);
				break;

			case BOTAO_CANCELAR:
				btnCancelar = ComponentesFactory
						.criarBotaoSecundarioDialog(StringsSistema.getString("PELRETRA_BOTAO_CANCELAR"));
				btnCancelar.setOnMouseClicked(new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						acaoBotaoCancelar();
					}
				});
				paneBotoes.getChildren().add(btnCancelar);
				break;
			}
		}

		paneBotoes.getStyleClass().add(ComponentesFactory.Estilo.DIALOG_BOTOES.getClasse());
		paneDialog.setBottom(paneBotoes);
	}

	public TextField getIp() {
		return txtIp;
	}

	public TextField getLogin() {
		return txtLogin;
	}

	public TextField getSenha() {
		return txtSenha;
	}

	public void setIp(TextField txtIp) {
		this.txtIp = txtIp;
	}

	public TextField getPorta() {
		return txtPorta;
	}

	public void setPorta(TextField txtPorta) {
		this.txtPorta = txtPorta;
	}

	public Label getConectarAutomatico() {
		return lblConectarAutomatico;
	}

	public void setConectarAutomatico(Label lblConectarAutomatico) {
		this.lblConectarAutomatico = lblConectarAutomatico;
	}

	@Override
	protected void setOwner(Stage node) {
		dialog.initOwner(node);
	}

	/**
	 * Hands address, port and label to their own setters, so the references do not change; login
	 * and password are not included.
	 */
	private void setDados() {
		setPorta(txtPorta);
		setIp(txtIp);
		setConectarAutomatico(lblConectarAutomatico);
	}

	@Override
	protected void acaoBotaoOk() {
		dialog.close();
	}

	@Override
	protected void acaoBotaoCancelar() {
		fecharDialog();
	}

	@Override
	public void mostrarDialog() {

		dialog.show();
	}

	@Override
	public void fecharDialog() {
		dialog.hide();
		dialog.close();

	}

	/**
	 * Fills the address and port from the entity and makes both read-only. The field controls and
	 * the entity's port must be non-null. The port text is also printed to standard output.
	 */
	private void atualizaCampos(ConexaoEntity conexao) {
		txtIp.setText(conexao.getIp());
		txtIp.setEditable(false);
		txtPorta.setText(conexao.getPorta().toString());
		txtPorta.setEditable(false);
		System.out.println(txtPorta.getText());
	}
}
