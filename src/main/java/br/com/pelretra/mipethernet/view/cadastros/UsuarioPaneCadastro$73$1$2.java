package br.com.pelretra.mipethernet.view.cadastros;

import br.com.pelretra.mipethernet.ObjetosGlobais;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class UsuarioPaneCadastro$73$1$2 implements EventHandler<MouseEvent> {

	final UsuarioPaneCadastro$73$1 celula;

	UsuarioPaneCadastro$73$1$2(UsuarioPaneCadastro$73$1 celula) {
		this.celula = celula;
	}

	@Override
	public void handle(MouseEvent event) {
		// Clears cancellation flags left by an earlier operation, so this addition starts with
		// both reset.
		if (ObjetosGlobais.isCancelarOperacao()) {
			ObjetosGlobais.setCancelarOperacao(false);
		}
		if (ObjetosGlobais.getConexao() != null && ObjetosGlobais.isConectado()) {
			if (ObjetosGlobais.getConexao().isComandoCancelado()) {
				ObjetosGlobais.getConexao().setComandoCancelado(false);
			}
		}
		// Reads the row at click time through the cell's current index, since a reused cell may
		// now show another row.
		celula.callback.usuarioPane.acaoBotaoAdicionar(celula.getTableView().getItems().get(celula.getIndex()));
	}
}
