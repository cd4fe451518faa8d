/*
 * Records when the user last did something in a JavaFX scene: an event filter for Event.ANY stamps
 * the global current time on every event, and getUltimaAcao turns it into seconds elapsed.
 * iniciaMonitoramento adds the filter only while the active flag is false and never sets that flag
 * itself; only setAtivo changes it.
 */
package br.com.pelretra.mipethernet.listener;

import br.com.pelretra.mipethernet.ObjetosGlobais;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Scene;

public class TempoInatividadeListener {

    private static TempoInatividadeListener listener;
    private long ultimaAcao = 0;

    private boolean tempoAtivo = false;

    public void iniciaMonitoramento(Scene scene) {
        if (!isAtivo()) {
            scene.addEventFilter(Event.ANY, eventHandlerUsuario);
        }
    }

    public static TempoInatividadeListener getInstance() {
        if (listener == null) {
            listener = new TempoInatividadeListener();
        }
        return listener;
    }

    /**
     * Whole seconds since the last action, rounded down: 90,500 ms gives 90. Before any event,
     * ultimaAcao is 0, so the whole getData() time is counted.
     */
    public int getUltimaAcao() {
        return (int) ((ObjetosGlobais.getData().getTime() - ultimaAcao) / 1000);
    }

    public void setUltimaAcao() {
        ultimaAcao = ObjetosGlobais.getData().getTime();
    }

    public void setAtivo(boolean ativo) {
        tempoAtivo = ativo;
    }

    public boolean isAtivo() {
        return tempoAtivo;
    }

    private final EventHandler<Event> eventHandlerUsuario = new EventHandler<Event>() {
        @Override
        public void handle(Event event) {
            setUltimaAcao();
        }
    };
}
