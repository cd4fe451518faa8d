/*
 * Holds the communication state of one connection and the time of its last interaction, and maps
 * the state to a readable label. The state is one of the int constants below. It starts as
 * DESCONECTADO and is volatile, so a write made on one thread is seen by readers on other threads.
 * Once the state is DESCONEXAO_FORCADA, only the two-argument setter with its flag set to true can
 * change it, so ordinary updates cannot overwrite a forced disconnect.
 */
package br.com.pelretra.mipethernet.sdk.comunicacao;

import br.com.pelretra.mipethernet.sdk.model.Conexao;

import java.util.Date;

public class ComunicacaoEstado {
    public static final int CONECTANDO = 1;
    public static final int CONECTADO = 2;
    public static final int MONITORANDO = 3;
    public static final int INICIO_ENVIO_DADO = 4;
    public static final int DADO_ENVIADO = 5;
    public static final int AGUARDANDO_RETORNO = 6;
    public static final int DADO_RECEBIDO = 7;
    public static final int DADO_RECEBIDO_PUSH = 8;
    public static final int DESCONEXAO_FORCADA = 9;
    public static final int TIMEOUT = 10;
    public static final int FALHA_ENVIO = 11;
    public static final int DESCONECTADO = 12;
    public static final int CANCELADO = 13;
    private volatile int estado;
    /**
     * Not set by the constructor, so it stays null until setDataUltimaIteracao is called.
     */
    private Date dataUltimaIteracao;
    private Conexao conexao;

    public ComunicacaoEstado(Conexao conexao) {
        this.estado = DESCONECTADO;
        this.conexao = conexao;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        setEstado(estado, false);
    }

    /**
     * Example: with estado at DESCONEXAO_FORCADA, setEstado(CONECTANDO) leaves it unchanged, while
     * setEstado(CONECTANDO, true) applies it. From any other state, both forms assign the new
     * value directly.
     */
    public void setEstado(int estado, boolean isDesconexaoForcadaTratada) {
        if (this.estado == DESCONEXAO_FORCADA) {
            if (isDesconexaoForcadaTratada) {
                this.estado = estado;
            }
        } else {
            this.estado = estado;
        }
    }

    public Date getDataUltimaIteracao() {
        return dataUltimaIteracao;
    }

    public void setDataUltimaIteracao(Date dataUltimaIteracao) {
        this.dataUltimaIteracao = dataUltimaIteracao;
    }

    public String getEstadoString() {
        switch (estado) {
            case CONECTANDO:
                return "Conectando";

            case CONECTADO:
                return "Conectado";

            case MONITORANDO:
                return "Monitorando";

            case INICIO_ENVIO_DADO:
                return "Inicio do evento de dados";

            case DADO_ENVIADO:
                return "Dado Enviado";

            case AGUARDANDO_RETORNO:
                return "Aguardando Retorno";

            case DADO_RECEBIDO:
                return "Dado recebido";

            case DADO_RECEBIDO_PUSH:
                return "Dado Recebido Push";

            case DESCONEXAO_FORCADA:
                return "Desconexão Forçada";

            case TIMEOUT:
                return "Timeout";

            case FALHA_ENVIO:
                return "Falha no envio";
                
            case DESCONECTADO:
                return "Desconectado";
                
            case CANCELADO :
                return "Cancelado";
        }
        // Any value outside the constants falls through to an empty label.
        return "";
    }
}
