/*
 * Builds a complete MIP Ethernet command packet in two steps: MontaPacote.montaPacoteDados
 * serializes one model, or a list, plus an optional auxiliary model into the data field, and
 * Protocolo then wraps that field with the header and checksum. The shorter overloads only fill in
 * defaults (a null auxiliary model, IP version true) and pass through to the full versions.
 */
package br.com.pelretra.mipethernet.sdk.comunicacao.protocolo;

import br.com.pelretra.mipethernet.sdk.model.BaseModel;
import br.com.pelretra.mipethernet.sdk.model.Usuario;

import java.util.List;

public abstract class Comando {

    public static byte[] comandoMIPEthernet(BaseModel dado, byte comando, Usuario usuarioLogado, int flag) {
        return comandoMIPEthernet(dado, null, comando, usuarioLogado, flag, true);
    }

    public static byte[] comandoMIPEthernet(BaseModel dado, byte comando, Usuario usuarioLogado, int flag, boolean isVersaoIP) {
        return comandoMIPEthernet(dado, null, comando, usuarioLogado, flag, isVersaoIP);
    }

    public static byte[] comandoMIPEthernet(BaseModel dado, BaseModel dadoAux, byte comando, Usuario usuarioLogado, int flag) {
        return comandoMIPEthernet(dado, dadoAux, comando, usuarioLogado, flag, true);
    }

    /**
     * Monta o pacote completo do comando; a versão IP usa o protocolo versão 2, senão o protocolo versão 1
     */
    public static byte[] comandoMIPEthernet(BaseModel dado, BaseModel dadoAux, byte comando, Usuario usuarioLogado, int flag, boolean isVersaoIP) {
        // When isVersaoIP is false, criaPacoteCompletoV1 writes version byte 0x01 instead of
        // ProtocoloConstantes.VERSAO; the rest of the layout is the same.
        if(isVersaoIP) {
            return Protocolo.criaPacoteCompleto(MontaPacote.montaPacoteDados(dado, dadoAux, comando, flag), comando, usuarioLogado, flag);
        } else {
            return Protocolo.criaPacoteCompletoV1(MontaPacote.montaPacoteDados(dado, dadoAux, comando, flag), comando, usuarioLogado, flag);
        }
    }

    public static byte[] comandoMIPEthernet(List<? extends BaseModel> dados, byte comando, Usuario usuarioLogado, int flag) {
      return comandoMIPEthernet(dados, null, comando, usuarioLogado, flag);
    }

    /**
     * Lists have no version choice and always get version 2 framing.
     */
    public static byte[] comandoMIPEthernet(List<? extends BaseModel> dados, BaseModel dadoAux, byte comando, Usuario usuarioLogado, int flag) {
      return Protocolo.criaPacoteCompleto(MontaPacote.montaPacoteDados(dados, dadoAux, comando, flag), comando, usuarioLogado, flag);
    }
}
