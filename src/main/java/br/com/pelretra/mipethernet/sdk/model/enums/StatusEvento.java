package br.com.pelretra.mipethernet.sdk.model.enums;

import java.util.Arrays;
import java.util.List;

/**
 * Constructor values are the codes returned by getValor and looked up by getEventStatus. The
 * database stores ordinal(), so keep their order unchanged.
 */
public enum StatusEvento {

    LIBERADO(0),
    BLOQUEADO_DISPOSITIVO(1),
    BLOQUEADO_USUARIO(2),                   // Bloqueado por interface web ou app
    BLOQUEADO_DADO(3),                      // Bloqueado por informação de evento passado
    ARMAZENADO(4),
    IGNORADO(5),
    PERDIDO_ROUBADO(6),
    LIBERADO_DISPOSITIVO(7),                // Liberado no dispositivo mas avisado na interface web ou app resulta em um evento do tipo: USING DEVICE
    ACIONAMENTO_SENSOR1(8),
    DESACIONAMENTO_SENSOR1(9),
    ACIONAMENTO_SENSOR2(10),
    DESACIONAMENTO_SENSOR2(11),
    ACIONAMENTO_TAMPER(12),
    ACIONAMENTO_TIMEOUT(13),
    DESACIONAMENTO_TIMEOUT(14),
    NENHUM(15),
    ALERTA_PORTEIRO_ATIVO(16),              // Somente evento gerado para aplicativo
    ALERTA_PORTEIRO_INATIVO(17),            // Somente evento gerado para aplicativo
    ACIONAMENTO_TECLA1(18),
    ACIONAMENTO_TECLA2(19),                 // Chamada genérica para Condomínio
    ACIONAMENTO_TECLA3(20),                 // Chamada para Serviços
    ACIONAMENTO_TECLA4(21),                 // Chamada para Síndico
    ACIONAMENTO_TECLA5(22),                 // Chamada de emergência para casa
    ACIONAMENTO_PANICO(23),
    ACIONAMENTO_REMOTO(24),                 // Somente evento gerado para aplicativo
    ACIONAMENTO_SENSOR3(25),
    DESACIONAMENTO_SENSOR3(26),
    ACIONAMENTO_SENSOR4(27),
    DESACIONAMENTO_SENSOR4(28),
    ACIONAMENTO_SENSOR5(29),
    DESACIONAMENTO_SENSOR5(30),
    ACIONAMENTO_SENSOR6(31),
    DESACIONAMENTO_SENSOR6(32),
    ACIONAMENTO_SENSOR7(33),
    DESACIONAMENTO_SENSOR7(34),
    ACIONAMENTO_SENSOR8(35),
    DESACIONAMENTO_SENSOR8(36),
    DESACIONAMENTO_PANICO(37),
    FALHA_DDNS(38),
    ATUALIZACAO_ARQUIVO(39),               // Somente evento gerado para aplicativo
    CHAMADA(40),
    ARROMBAMENTO(41),
    DESACIONAMENTO_TAMPER(42),
    DESACIONAMENTO_ARROMBAMENTO(43),
    CONSULTA_RAPIDA(44),
    DESCONEXAO_FORCADA(45),                 // Somente evento gerado para aplicativo
    EVENTO_BASE_ATUALIZADA_OK(49),
    INDEFINIDO(0xFF);

    private int valor;

    StatusEvento(int valor){
        this.valor = valor;
    }

    /**
     * Returns the constant whose code is valor, or INDEFINIDO when no constant has that code.
     */
    public static StatusEvento getEventStatus(int valor){
        for (StatusEvento status : StatusEvento.values())
            if (status.valor == valor)
                return status;

        return INDEFINIDO;
    }

    public int getValor() {
        return valor;
    }

    /**
     * Returns the constant declared just before INDEFINIDO, currently EVENTO_BASE_ATUALIZADA_OK at
     * position 46.
     */
    public static StatusEvento getUltimoStatusEvento() {
        return StatusEvento.values()[INDEFINIDO.ordinal() - 1];
    }

    /**
     * Arrays.asList builds a new fixed-size list on each call; add or remove throws
     * UnsupportedOperationException.
     */
    public static List<StatusEvento> getListaAcessos() {
        return Arrays.asList(ACIONAMENTO_TECLA1,
                ACIONAMENTO_TECLA2,
                ACIONAMENTO_TECLA3,
                ACIONAMENTO_TECLA4,
                ACIONAMENTO_TECLA5,
                ACIONAMENTO_PANICO,
                ACIONAMENTO_REMOTO);
    }

    /**
     * Sensor 1 events are not in this list; only sensors 2 to 8 are.
     */
    public static List<StatusEvento> getListaSensoresIgnorados() {
        return Arrays.asList(
                ACIONAMENTO_SENSOR2,
                DESACIONAMENTO_SENSOR2,
                ACIONAMENTO_SENSOR3,
                DESACIONAMENTO_SENSOR3,
                ACIONAMENTO_SENSOR4,
                DESACIONAMENTO_SENSOR4,
                ACIONAMENTO_SENSOR5,
                DESACIONAMENTO_SENSOR5,
                ACIONAMENTO_SENSOR6,
                DESACIONAMENTO_SENSOR6,
                ACIONAMENTO_SENSOR7,
                DESACIONAMENTO_SENSOR7,
                ACIONAMENTO_SENSOR8,
                DESACIONAMENTO_SENSOR8);
    }
    
}
