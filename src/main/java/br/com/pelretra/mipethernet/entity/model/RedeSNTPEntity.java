/*
 * Extends the SDK SNTP model with a fixed set of time zones keyed by hour offset. It also provides
 * lookups from an offset to a zone or to that zone's position in the enum.
 */
package br.com.pelretra.mipethernet.entity.model;

import br.com.pelretra.mipethernet.sdk.model.RedeSNTP;

public class RedeSNTPEntity extends RedeSNTP {

    public enum Fuso {
        SAO_PAULO(-3),
        AMAZONIA(-4),
        FERNANDO_NORONHA(-2),
        ACRE(-5),
        MEXICO(-6);

        private final int horario;

        Fuso(int horario) {
            this.horario = horario;
        }

        public int getHorario() {
            return horario;
        }

        /**
         * Maps an offset to its zone, for example -4 to AMAZONIA. Any value outside -6 to -2 falls
         * back to SAO_PAULO rather than failing.
         */
        public static Fuso getFuso(int valor) {
            switch (valor) {
                case -6: {
                    return Fuso.MEXICO;
                }
                case -5: {
                    return Fuso.ACRE;
                }
                case -4: {
                    return Fuso.AMAZONIA;
                }
                case -3: {
                    return Fuso.SAO_PAULO;
                }
                case -2: {
                    return Fuso.FERNANDO_NORONHA;
                }
                default: {
                    return SAO_PAULO;
                }
            }
        }

        /**
         * Returns the zone's declaration position, not its offset: -6 gives 4, -5 gives 3 and -2
         * gives 2, while unknown values give 0, which is SAO_PAULO's ordinal. Reordering the
         * constants changes every result.
         */
        public static int getOrdemPeloFuso(int valor) {
            switch (valor) {
                case -6: {
                    return Fuso.MEXICO.ordinal();
                }
                case -5: {
                    return Fuso.ACRE.ordinal();
                }
                case -4: {
                    return Fuso.AMAZONIA.ordinal();
                }
                case -3: {
                    return Fuso.SAO_PAULO.ordinal();
                }
                case -2: {
                    return Fuso.FERNANDO_NORONHA.ordinal();
                }
                default: {
                    return SAO_PAULO.ordinal();
                }
            }
        }
    }

}
