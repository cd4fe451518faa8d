/*
 * Confirmation dialog built on BaseDialog. The constructor puts the message Label in the centre,
 * and adicionarBotoes builds the right-aligned button bar. Its buttons call acaoBotaoOk or
 * acaoBotaoCancelar, and both of these close the stage.
 */
package br.com.pelretra.mipethernet.view.uteis.componentes.dialogs;

import br.com.pelretra.mipethernet.uteis.StringsSistema;
import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;

import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

public class ConfirmacaoDialogOld extends BaseDialog
{

    private Label txtMensagem;

    private String texto;

    public ConfirmacaoDialogOld(final Stage node, String texto)
    {

	super(node);
	this.texto = texto;
	txtMensagem = new Label(this.texto);
	paneDialog.setCenter(txtMensagem);
    }

    @Override
    protected void setTitulo(String titulo)
    {
	paneTitulo = ComponentesFactory.adicionarTitulo(titulo);
    }

    /**
     * Each call replaces paneBotoes and the bottom of paneDialog. Only BOTAO_OK and BOTAO_CANCELAR
     * produce buttons; other types are skipped. A repeated type reassigns the same button field to
     * the newest button.
     */
    protected void adicionarBotoes(TipoBotoes... botoes)
    {

	paneBotoes = ComponentesFactory.criarPaneHorizontal();
	paneBotoes.setAlignment(Pos.BASELINE_RIGHT);

	for (TipoBotoes botao : botoes)
	{
	    switch (botao)
	    {
		case BOTAO_OK:
		    // The OK slot takes the PELRETRA_BOTAO_SIM string as its label and is stored in
		    // btnSalvar. Its handler is attached to mouse clicks through setOnMouseClicked.
		    btnSalvar = ComponentesFactory.criarBotaoPrimarioDialog(StringsSistema.getString("PELRETRA_BOTAO_SIM"));
		    btnSalvar.getStyleClass().add(ComponentesFactory.Estilo.BOTAO_DIALOG_PRIMARIO.getClasse());
		    btnSalvar.setOnMouseClicked(new EventHandler<MouseEvent>()
		    {
			@Override
			public void handle(MouseEvent event)
			{
			    acaoBotaoOk();
			}
		    });
		    paneBotoes.getChildren().add(btnSalvar);
		    break;
		case BOTAO_CANCELAR:
		    btnCancelar = ComponentesFactory.criarBotaoSecundarioDialog(StringsSistema.getString("PELRETRA_BOTAO_CANCELAR"));
		    btnCancelar.setOnMouseClicked(new EventHandler<MouseEvent>()
		    {
			@Override
			public void handle(MouseEvent event)
			{
			    acaoBotaoCancelar();
			}
		    });
		    paneBotoes.getChildren().add(btnCancelar);
		    break;
		default:
		    break;
	    }
	}
	paneBotoes.getStyleClass().add(ComponentesFactory.Estilo.DIALOG_BOTOES.getClasse());
	paneDialog.setBottom(paneBotoes);
    }

    @Override
    protected void setOwner(Stage node)
    {
	// Called from the BaseDialog constructor, where dialog already exists. initOwner must run
	// before the stage is first shown.
	dialog.initOwner(node);
    }

    @Override
    protected void acaoBotaoOk()
    {
	dialog.close();
    }

    @Override
    protected void acaoBotaoCancelar()
    {
	fecharDialog();
    }

    @Override
    public void mostrarDialog()
    {
	dialog.show();
    }

    @Override
    public void fecharDialog()
    {
	// Hiding the stage turns showingProperty false, which also hides the modal overlay bound in
	// BaseDialog.
	dialog.hide();
	dialog.close();
    }
}
