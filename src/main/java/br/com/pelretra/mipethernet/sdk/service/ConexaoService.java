package br.com.pelretra.mipethernet.sdk.service;

import br.com.pelretra.mipethernet.sdk.comunicacao.TransmissaoSocket;
import br.com.pelretra.mipethernet.sdk.model.Conexao;

/**
 * <p>Classe responsável pela conexão</p>
 *
 */
public class ConexaoService {

    /**
     * @see Conexao
     */
    private Conexao conexao;
    /**
     * Tempo (em ms) para estabelecer uma conexão
     */
    private int TIMEOUT_CONEXAO = 30000;

    /**
     * <p>Método que retorna a conexão recebida sem alterações</p>
     *
     * @param conexao -> Conexão de rede
     * @param flag -> Tipo de comando
     * @return Conexao
     */
    public Conexao comandoManutenirRede(Conexao conexao, int flag) {

        // Returns the argument unchanged. The flag has no effect.
        return conexao;
    }

    /**
     * Método para obter a conexão
     *
     * @return Conexao
     */
    public Conexao getConexao() {
        // Created on first use. checaConexao always compares against this stored instance.
        if (conexao == null) {
            conexao = new Conexao();
        }

        return conexao;
    }

    /**
     * <p>Método para conectar com o MIPEthernet<p>
     *
     * @param conexao -> Dados da conexão
     * @return Conexao
     */
    public Conexao conectar(Conexao conexao) {
        return conectar(conexao, TIMEOUT_CONEXAO);
    }

    /**
     * <p>Método para conectar com o MIPEthernet<p>
     *
     * @param conexao -> Dados da conexão
     * @param timeout
     * @return Conexao
     */
    public Conexao conectar(Conexao conexao, int timeout) {
        // If the stored connection already targets the same ip and porta and is connected, no
        // socket is opened. The stored instance is returned with code 132, not the argument.
        if (checaConexao(conexao)) {
            conexao = getConexao();
            conexao.setRetorno(132);
            return conexao;
        } else {
            // The returned object replaces the argument. A null socket means the connection
            // failed, giving error 130.
            conexao = TransmissaoSocket.criarConexao(conexao, timeout);

            if (conexao.getSocket() == null) {
                return comandoManutenirErro(conexao, 130);
            } else {
                return conexao;
            }
        }
    }

    /**
     * <p>Método para verificar a conexão</p>
     *
     * @param conexao -> Conexão de rede
     * @return boolean
     */
    private boolean checaConexao(Conexao conexao) {
        // All three must match: stored ip, porta and connected state.
        if (getConexao().getIp().equals(conexao.getIp()) && getConexao().getPorta().equals(conexao.getPorta()) && getConexao().isConectado()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * <p>Método para retornar um erro para o usuário</p>
     *
     * @param conexao -> Conexão de rede
     * @param flag -> Código de erro
     * @return Conexao
     */
    private Conexao comandoManutenirErro(Conexao conexao, int flag) {
        // Writes the code onto the passed connection and returns that same object.
        conexao.setRetorno(flag);
        return conexao;
    }

}
