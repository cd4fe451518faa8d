package br.com.pelretra.mipethernet.sdk.comunicacao.protocolo;

/**
 * Flag byte [5] of a packet. The same reading serves the flag of a request (0, 1, 6, 7, 8, 9,
 * 31, 32, 40, 42, 43) and the result of a reply (10 OK, 13, 2, 27, ...). Codes of subclasses
 * start at 0x86, so any code added here must stay below that.
 */
public abstract class Flag {

    /**
     * Gives the unsigned value of the byte, e.g. (byte) 0x86 reads as 134.
     */
    public static int getFlagByteValor(byte valor) {
        return valor & 0xFF;
    }
}
