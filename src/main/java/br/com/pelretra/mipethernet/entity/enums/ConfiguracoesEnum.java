/*
 * Names configuration groups, split by comments into system, network and software blocks. Three
 * static methods return each block as a list in a fixed order. The constants carry no data, so
 * their meaning comes only from which list holds them.
 */
package br.com.pelretra.mipethernet.entity.enums;

import java.util.Arrays;
import java.util.List;

public enum ConfiguracoesEnum {

    /*Configurações relacionadas ao menu sistema*/
    CONFIG,
    CONFIG_LABELS,
    CONFIG_PANICO,
    CONFIG_PORTEIRO_ALERTA,
    CONFIG_SENSOR_PORTA_ABERTA,
    CONFIG_TECLAS_MIP,
    CONFIG_TEMPO_FECHADURA,
    CONFIG_BUZZER,
    CONFIG_INTERVALO,
    CONFIG_TEMPO_EXIBICAO,
    CONFIG_MENSAGEM_DESCANSO,

    CONFIG_INTERTRAVAMENTO,
    CONFIG_SOBREPOSICAO,
    CONFIG_SENHA_ADMIN,
    CONFIG_DATA_HORA,

    /*Configurações relacionadas ao menu rede*/
    CONFIG_REDE_IPV4,
    CONFIG_REDE_MQTT,
    CONFIG_REDE_SNTP,
    CONFIG_REDE,
    CONFIG_REDE_DDNS,
    CONFIG_REDE_COMUNICACAO_SCA,
    CONFIG_REDE_SSDP,
    CONFIG_REDE_MIP_CLIENTE,

    /*Configurações relacionadas ao menu SOFTWARE*/
    CONFIG_SOFTWARE,
    CONFIG_SOFTWARE_TECLAS,
    CONFIG_SOFTWARE_SGA_CLIENTE;

    /**
     * Returns 14 constants. CONFIG_SENSOR_PORTA_ABERTA is declared in the system block but is not
     * among them, so loops over this list skip it.
     */
    public static List<ConfiguracoesEnum> getConfiguracoesSistema() {
        return Arrays.asList(CONFIG, CONFIG_LABELS, CONFIG_PANICO, CONFIG_PORTEIRO_ALERTA,
                CONFIG_TECLAS_MIP, CONFIG_TEMPO_FECHADURA, CONFIG_BUZZER, CONFIG_INTERVALO,
                CONFIG_TEMPO_EXIBICAO, CONFIG_MENSAGEM_DESCANSO, CONFIG_INTERTRAVAMENTO,
                CONFIG_SOBREPOSICAO, CONFIG_SENHA_ADMIN, CONFIG_DATA_HORA);
    }

    /**
     * Keeps the declaration order. Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException.
     */
    public static List<ConfiguracoesEnum> getConfiguracoesRede() {
        return Arrays.asList(CONFIG_REDE_IPV4, CONFIG_REDE_MQTT, CONFIG_REDE_SNTP, CONFIG_REDE,
                CONFIG_REDE_DDNS, CONFIG_REDE_COMUNICACAO_SCA, CONFIG_REDE_SSDP, CONFIG_REDE_MIP_CLIENTE);
    }

    /**
     * A new list is built on each call, so changing an element with set affects only that caller's
     * list.
     */
    public static List<ConfiguracoesEnum> getConfiguracoesSoftware() {
        return Arrays.asList(CONFIG_SOFTWARE, CONFIG_SOFTWARE_TECLAS, CONFIG_SOFTWARE_SGA_CLIENTE);
    }
}
