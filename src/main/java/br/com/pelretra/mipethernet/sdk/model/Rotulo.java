/*
 * Pairs a label text with one of the RotuloOpcao levels, and setting the level also sets the
 * inherited id to the level's value plus one. RotuloOpcao maps ints to levels by ordinal and
 * exposes the five real levels in two orders: one starts with APARTAMENTO and the other ends with
 * it.
 */
package br.com.pelretra.mipethernet.sdk.model;

import java.util.Arrays;
import java.util.List;

public class Rotulo extends BaseModel {
    public enum RotuloOpcao {
        APARTAMENTO(0),
        NIVEL_1(1),
        NIVEL_2(2),
        NIVEL_3(3),
        NIVEL_4(4),
        INDEFINIDO(255);

        private int valor;

        RotuloOpcao(int valor) {
            this.valor = valor;
        }

        public static RotuloOpcao getRotuloOpcao(int valor) {
            // INDEFINIDO's ordinal is 5, not its valor of 255, so the test is valor > 4. Values 0
            // to 4 map to APARTAMENTO through NIVEL_4, while 5, 255 or anything higher give
            // INDEFINIDO; negatives throw.
            if (valor > INDEFINIDO.ordinal() - 1) {
                return INDEFINIDO;
            }

            return values()[valor];
        }

        public int getValor() {
            return valor;
        }

        public static List<RotuloOpcao> getRotulos() {
            return Arrays.asList(APARTAMENTO, NIVEL_1, NIVEL_2, NIVEL_3, NIVEL_4);
        }

        /**
         * Lists the same five levels as getRotulos with APARTAMENTO moved last; INDEFINIDO appears
         * in neither list.
         */
        public static List<RotuloOpcao> getRotulosOrdemArquivo() {
            return Arrays.asList(NIVEL_1, NIVEL_2, NIVEL_3, NIVEL_4, APARTAMENTO);
        }
    }

    private RotuloOpcao identificadorRotulo;
    private String label;

    public RotuloOpcao getIdentificadorRotulo() {
        return identificadorRotulo;
    }

    public void setIdentificadorLabel(RotuloOpcao identificadorLabel) {
        this.identificadorRotulo = identificadorLabel;
        // Ties id to the level: APARTAMENTO gives id 1, NIVEL_4 gives id 5 and INDEFINIDO gives id
        // 256. A null argument is stored first, then the getValor call throws NullPointerException
        // and id stays unchanged.
        this.id = Long.valueOf(identificadorLabel.getValor() + 1);
    }

    public String getRotulo() {
        return label;
    }

    public void setRotulo(String label) {
        this.label = label;
    }
}
