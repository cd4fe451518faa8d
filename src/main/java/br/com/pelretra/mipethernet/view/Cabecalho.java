/*
 * Builds the header bar: a grid split into a 20% column holding the software logo and an 80%
 * column left empty here, set as the center of this BorderPane. The pane carries the same style
 * class that the menu uses for its background.
 */
package br.com.pelretra.mipethernet.view;

import br.com.pelretra.mipethernet.view.uteis.componentes.ComponentesFactory;

import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class Cabecalho extends BorderPane {

	public Cabecalho() {

		final GridPane paneCabecalho = new GridPane();
		paneCabecalho.setHgap(10);

		final ColumnConstraints colunaLogo = new ColumnConstraints();
		colunaLogo.setPercentWidth(20);
		colunaLogo.setHgrow(Priority.NEVER);

		final ColumnConstraints colunaDireita = new ColumnConstraints();
		colunaDireita.setPercentWidth(80);
		colunaDireita.setHgrow(Priority.ALWAYS);

		paneCabecalho.getColumnConstraints().addAll(colunaLogo, colunaDireita);

		final ImageView logo = new ImageView(ComponentesFactory.criarImageView(ComponentesFactory.ImagemIcone.IMAGEM_LOGO_SOFTWARE));

		paneCabecalho.add(logo, 0, 0);
		getStyleClass().add("pelretra-fundo-menu-usuario");

		setCenter(paneCabecalho);
	}
}
