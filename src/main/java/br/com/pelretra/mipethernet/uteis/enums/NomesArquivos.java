/*
 * Pairs each file name with a fixed integer exposed by getTotalBytes. Nothing in this enum opens
 * or checks the files.
 */
package br.com.pelretra.mipethernet.uteis.enums;

public enum NomesArquivos {
    ARQUIVO_CONDOMINIO("CONDMIP.CON", 205),
    ARQUIVO_CONFIGURACOES("CONFIG.CFG", 164),
    ARQUIVO_CONFIGURACOES_REDE("CONFIGN.NET", 392),
    ARQUIVO_DISPOSITIVOS("DEVICES.DIS", 240),
    ARQUIVO_FERIADOS("FERIADO.FRD", 826),
    ARQUIVO_USUARIOS("MORADOR.USR", 184),
    /**
     * Resident and visitor variants carry the same integer: 184 here and for MORADOR.USR, 88 for
     * both .CHA files, and 96 for both .XTR files.
     */
    ARQUIVO_USUARIOS_VISITANTE("VISITA.USR", 184),
    ARQUIVO_CHAVEIROS("CHAVEIRO.CHA", 88),
    ARQUIVO_CHAVEIROS_VISITANTE("VISTAG.CHA", 88),
    ARQUIVO_CONTROLES("CONTROL.XTR", 96),
    ARQUIVO_CONTROLES_VISITANTE("VISRF.XTR", 96),
    ARQUIVO_TEMPLATES("TEMPLATE.DIG", 1752),
    ARQUIVO_FACES("FACIAL.DIG", 1752),
    ARQUIVO_EVENTOS("EVENT.EVE", 160),
    ARQUIVO_RELACAO("RELACAO.RLC", 32),
    ARQUIVO_VEICULOS("VEICULOS.VEI", 60);

    private final String nomeArquivo;
    private final int totalBytes;

    NomesArquivos(String nomeArquivo, int totalBytes) {
        this.nomeArquivo = nomeArquivo;
        this.totalBytes = totalBytes;
    }

    /**
     * Returns the constructor value unchanged. It is final and fixed per constant.
     */
    public int getTotalBytes() {
        return totalBytes;
    }

    public String getNomeArquivo() {
        return nomeArquivo;
    }
}
