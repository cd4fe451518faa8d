package br.com.pelretra.mipethernet.sdk.service;

import br.com.pelretra.mipethernet.sdk.comunicacao.ComunicacaoEstado;
import br.com.pelretra.mipethernet.sdk.model.BaseModel;
import br.com.pelretra.mipethernet.sdk.model.Conexao;

/**
 * <p>Classe base para as operações dos serviços
 *
 */
abstract class BaseService<E extends BaseModel> {

    /**
     * Método para setar um código de erro
     *
     * @param dado -> Conteúdo
     * @param flag -> Código de erro
     * @return E
     */
    protected E comandoManutenirErro(E dado, int flag) {
        // Sets the code on the object passed in and returns that same object, so the caller's
        // reference also carries the error code.
        dado.setRetorno(flag);
        return dado;
    }

    /**
     * Método para validar o flag de leitura
     *
     * @param flag
     * @return boolean
     */
    protected boolean validaFlagLer(int flag) {
        return (flag == 9);
    }

    /**
     * Método para validar o flag de leitura ou escrita
     *
     * @param flag
     * @return boolean
     */
    protected boolean validaFlagLerEscrever(int flag) {
        switch (flag) {
            case 8:
            case 9:
                return true;
            default:
                return false;
        }
    }

    /**
     * Método para validar o flag urgente
     *
     * @param flag
     * @return boolean
     */
    protected boolean validaFlagUrgente(int flag) {
        return (flag == 1);
    }

    /**
     * Método para validar o flag de leitura, gravação, alteração ou remoção
     *
     * @param flag
     * @return boolean
     */
    protected boolean validaFlagCRUD(int flag) {
        switch (flag) {
            case 6:
            case 7:
            case 8:
            case 9:
            case 40:
                return true;
            default:
                return false;
        }
    }

    /**
     * Método para finalizar uma requisição
     *
     * @param conexao
     */
    protected void finalizaRequisicao(Conexao conexao) {
        finalizaRequisicao(conexao, false);
    }

    /**
     * Método para finalizar uma requisição
     *
     * @param conexao
     * @param isDesconexaoForcada
     */
    protected void finalizaRequisicao(Conexao conexao, boolean isDesconexaoForcada) {
        // Clears the per-request fields so the next request's wait loop cannot pick up a reply or
        // cancel flag left from this one.
        conexao.setPacoteDadosAtual(null);
        conexao.setDadosEnviados(null);
        conexao.setDadosRecebidos(null);
        conexao.setComandoCancelado(false);
        // A normal finish sets state 3 and clears the auxiliary received data. A forced finish
        // sets state 9, the value the wait loops answer with error 11.
        if (!isDesconexaoForcada) {
            conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.MONITORANDO);
            conexao.setDadosRecebidosAuxiliar(null);
        } else {
            conexao.getComunicacaoEstado().setEstado(ComunicacaoEstado.DESCONEXAO_FORCADA);
        }
    }
}
