package br.com.pelretra.mipethernet.sdk.comunicacao.protocolo;

import br.com.pelretra.mipethernet.sdk.model.BaseModel;

/**
 * Classe  Pt_Br: Traduz o comando recebido.
 * <br>
 * Classe Eng_Br: Command translation.
 * <p>
 * Propriedade  Pt_Br: Comando MIP Ethernet.
 * <br>
 * Property  Eng_Br: MIP ethernet command.
 * </p>
 *
 * @see TraduzPacote
 */
public abstract class TraduzComando {
    /**
     * Descrição  Pt_Br: Responsável por traduzir o pacote.
     * <p>
     * Description  Eng_Br: Responsible for translating the packet.
     *
     * @param dadosRecebido recebe o pacote em formato "byte".
     * @param comando     comando a ser executado.
     * @param dado        dado que será retornado.
     * @param flag        flag do comando.
     * @return modelo a ser utilizado.
     * <p>
     * Return  Pt_Br: modelo em forma do dado recebido.
     * <p>
     * Return  Eng_Br: model to be used.
     */
    public static BaseModel comandoMIPEthernet(final byte[] dadosRecebido, final byte comando, final BaseModel dado, final int flag) {
        // The parameter order differs from traduzPacoteDados: the model comes before the command
        // there. Swapping them by hand does not compile, since they are byte and BaseModel.
        return TraduzPacote.traduzPacoteDados(dadosRecebido, dado, comando, flag);
    }

    /**
     * Descrição  Pt_Br: Responsável por traduzir o pacote.
     * <p>
     * Description  Eng_Br: Responsible for translating the packet.
     *
     * @param dadosRecebido recebe o pacote em formato "byte".
     * @param comando     comando a ser executado.
     * @param dado        dado que será retornado.
     * @param flag        flag do comando.
     * @param isEquiry    flag para conter se será nova consulta ou não
     * @return modelo a ser utilizado.
     * <p>
     * Return  Pt_Br: modelo em forma do dado recebido.
     * <p>
     * Return  Eng_Br: model to be used.
     */
    public static BaseModel comandoMIPEthernet(byte[] dadosRecebido, byte comando, BaseModel dado, int flag, boolean isEquiry) {
        // Same reordering as the four-argument version; isEquiry is passed through unchanged.
        return TraduzPacote.traduzPacoteDados(dadosRecebido, dado, comando, flag, isEquiry);
    }
}
