/*
 * Watches for a global "new foreground event" flag and brings the JavaFX stage to the front when
 * the latest stored event is recent. A java.util.Timer runs verificaEvento every 500 ms once
 * addListenerEvento is called, and removeListenerEvento stops it. When the stage is raised, a
 * helper thread waits for the configured on-screen time and then minimizes the stage again, but
 * only if it was minimized and unfocused before and no user action came in meanwhile. All state is
 * in static fields, which the timer thread, the helper thread and the FX thread all read and
 * write.
 */
package br.com.pelretra.mipethernet.listener;

import br.com.pelretra.mipethernet.ObjetosGlobais;
import br.com.pelretra.mipethernet.entity.model.EventoEntity;
import br.com.pelretra.mipethernet.entity.service.EventoService;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;

public class MonitoramentoEventoPrimeiroPlanoListener {

    /**
     * Singleton created lazily by getInstance and cleared by removeListenerEvento; the timer and
     * task fields are static, so they are shared no matter which instance is used.
     */
    private static MonitoramentoEventoPrimeiroPlanoListener listener;

    private static TimerTask monitoramentoEvento;
    private static Timer timerMonitoramentoEvento;

    /**
     * Polling period in milliseconds for the timer and for the helper thread's wait loop.
     */
    private final static long TEMPO_VERIFICACAO = 500;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms; an event registered more than 30 minutes before
     * ObjetosGlobais.getData() is not shown.
     */
    private final static long TEMPO_DIFERENCA_MAXIMA_ENTRE_EVENTOS = 30 * 60 * 1000;

    private static EventoService eventoService = new EventoService();

    /**
     * While true, verificaEvento returns at once; every path that starts or stops the monitor
     * resets it to false.
     */
    private static boolean desconectar = false;

    /**
     * Before raising, this holds the stage's focus state; the helper thread sets it to true if the
     * user acts after the raise, which blocks the re-minimize.
     */
    private static boolean isViewAtiva = false;

    /**
     * Whether the stage was iconified just before it was raised; only a stage that was minimized
     * is minimized again afterwards.
     */
    private static boolean isMinimizado = false;

    /**
     * On-screen time in ms, from getTempoTelaInicio() seconds times 1000 (10 gives 10000); with 0
     * the stage is never minimized again.
     */
    private static int tempoPrimeiroPlano = 0;

    /**
     * Time the stage was last raised. The helper thread reads this field on every pass, so a newer
     * raise during its wait makes the wait longer.
     */
    private static long tempoTelaPrimeiroPlano;

    /**
     * True while a helper thread runs, so at most one re-minimize countdown exists at a time.
     */
    private static boolean isViewEvento;

    /**
     * Schedules only if no timer exists, so a repeated call while running only prints; the first
     * check runs at once (delay 0), then every TEMPO_VERIFICACAO ms.
     */
    public void addListenerEvento() {
        System.out.println(">>>>>>>>>>>>>>>>ATIVOU MONITOR Evento Primeiro Plano<<<<<<<<<<<<<<<<");
        if (timerMonitoramentoEvento == null) {

            timerMonitoramentoEvento = new Timer();
            desconectar = false;
            isViewEvento = false;

            timerMonitoramentoEvento.scheduleAtFixedRate(monitoramentoEvento(), 0, TEMPO_VERIFICACAO);
        }
    }

    public void removeListenerEvento() {
        System.out.println(">>>>>>>>>>>>>>>>REMOVEU MONITOR Evento Primeiro Plano<<<<<<<<<<<<<<<<");
        if (timerMonitoramentoEvento != null) {
            // cancel stops future runs and purge drops queued tasks; the field is set to null so a
            // later addListenerEvento makes a new Timer.
            timerMonitoramentoEvento.cancel();
            timerMonitoramentoEvento.purge();
            timerMonitoramentoEvento = null;
            desconectar = false;

        }
        // The task must be dropped as well: a cancelled TimerTask cannot be scheduled again, and
        // scheduleAtFixedRate would throw IllegalStateException if monitoramentoEvento() returned
        // the old one.
        if (monitoramentoEvento != null) {
            monitoramentoEvento.cancel();
            monitoramentoEvento = null;
            desconectar = false;
        }
        listener = null;
    }

    /**
     * Creates the single shared task lazily; it is recreated only after removeListenerEvento has
     * set it to null.
     */
    private static TimerTask monitoramentoEvento() {
        if (monitoramentoEvento == null) {
            monitoramentoEvento = new TimerTask() {
                @Override
                public void run() {
                    verificaEvento();
                }
            };
        }
        return monitoramentoEvento;
    }

    private static void verificaEvento() {

        System.gc();
        // While syncing or offline, the flag stays set, so the event is dealt with on a later
        // tick.
        if (ObjetosGlobais.isSincronizando() || !ObjetosGlobais.isConectado()) {
            return;
        }
        if (desconectar) {
            return;
        }

        if (ObjetosGlobais.isNovoEventoPrimeiroPlano()) {
            EventoEntity ultimoEvento = eventoService.buscarUltimoEvento();
            // Example: getData() at 12:00 gives a limit of 11:30. An event from 11:45 goes on; one
            // from 11:15 is skipped without clearing the flag, so the last event is read again on
            // every tick.
            long dataMinimaEvento = ObjetosGlobais.getData().getTime() - TEMPO_DIFERENCA_MAXIMA_ENTRE_EVENTOS;
            long dataUltimoEvento = ultimoEvento.getDataRegistro().getTime();
            System.out.println("Verificando Novo Evento");
            if (dataUltimoEvento >= dataMinimaEvento) {

                // From here on, each early return clears the flag, so the event is dropped and not
                // retried.
                if (desconectar
                        || ObjetosGlobais.getViewPrincipal() == null
                        || (ObjetosGlobais.getViewPrincipal() != null && !ObjetosGlobais.getViewPrincipal().podeExibirEvento())
                        ) {
                    System.out.println("Verificando Novo Evento -- Não vai exibir 1");
                    ObjetosGlobais.setNovoEventoPrimeiroPlano(false);
                    return;
                }
                if (!ObjetosGlobais.isMoverPrimeiroPlano() ||!ObjetosGlobais.getViewPrincipal().isVisible()) {
                    System.out.println("Verificando Novo Evento -- Não vai exibir 2");
                    ObjetosGlobais.setNovoEventoPrimeiroPlano(false);
                    return;
                }
                // Snapshots of the stage state taken before raising it, used later to decide
                // whether to minimize it again.
                isViewAtiva = ObjetosGlobais.getStage().isFocused();
                isMinimizado = ObjetosGlobais.getStage().isIconified();

                System.out.println("isViewAtiva:" + isViewAtiva);
                System.out.println("isMinimizado:" + isMinimizado);
                System.out.println("isViewEvento:" + isViewEvento);
                System.out.println("ObjetosGlobais.isStageSelecionado():"+ ObjetosGlobais.isStageSelecionado());
                

                tempoPrimeiroPlano = ObjetosGlobais.getTempoTelaInicio() * 1000;
                if (!ObjetosGlobais.isMoverPrimeiroPlano()) {
                    System.out.println("Verificando Novo Evento -- Não Vai exibir 3");
                    ObjetosGlobais.setNovoEventoPrimeiroPlano(false);
                    return;
                }
                System.out.println("Verificando Novo Evento -- Vai exibir 1");

                // Stage calls must run on the FX application thread. Turning alwaysOnTop on, then
                // toFront, then off lifts the window above others without keeping it pinned.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        ObjetosGlobais.getStage().show();
                        ObjetosGlobais.getStage().setIconified(false);
                        ObjetosGlobais.getStage().setAlwaysOnTop(true);
                        ObjetosGlobais.getStage().toFront();
                        ObjetosGlobais.getStage().setAlwaysOnTop(false);
                    }
                });
                // The flag is cleared on the timer thread right after the raise is queued,
                // possibly before the FX runnable has run.
                ObjetosGlobais.setNovoEventoPrimeiroPlano(false);
                System.out.println("Subiu");
                tempoTelaPrimeiroPlano = ObjetosGlobais.getData().getTime();

                // If a countdown is already running, no new thread starts; the running one picks
                // up the new tempoTelaPrimeiroPlano and the new snapshots.
                if (!isViewEvento) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            ObjetosGlobais.getStage().setAlwaysOnTop(false);
                        }
                    });
                    new Thread() {
                        @Override
                        public void run() {
                            System.gc();
                            isViewEvento = true;
                            try {

                                // Polls every 500 ms until the on-screen time has passed; with
                                // 10000 ms that is about 20 passes.
                                while ((ObjetosGlobais.getData().getTime() - tempoTelaPrimeiroPlano) <= tempoPrimeiroPlano) {

                                    // Any user action stamped after the raise counts as activity,
                                    // so the stage is left in front.
                                    if (ObjetosGlobais.getDataUltimaAcao().getTime() > tempoTelaPrimeiroPlano) {
                                        isViewAtiva = true;
                                    }
                                    Thread.sleep(500);
                                }

                            } catch (InterruptedException ex) {
                                Logger.getLogger(MonitoramentoEventoPrimeiroPlanoListener.class.getName()).log(Level.SEVERE, null, ex);
                                ex.printStackTrace();
                            }

                            System.out.println("isViewAtiva2:" + isViewAtiva);
                            System.out.println("isMinimizado2:" + isMinimizado);
                            System.out.println("isViewEvento2:" + isViewEvento);
                            System.out.println("ObjetosGlobais.getViewPrincipal().podeExibirEvento():" + ObjetosGlobais.getViewPrincipal().podeExibirEvento());
                            // Minimizes again only when display is still allowed, the stage had
                            // been minimized and unfocused before the raise, no action occurred,
                            // and the on-screen time is nonzero.
                            if (ObjetosGlobais.getViewPrincipal().podeExibirEvento() && (!isViewAtiva && isMinimizado)
                                    && tempoPrimeiroPlano != 0) {
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        ObjetosGlobais.getStage().toBack();
                                        ObjetosGlobais.getStage().setAlwaysOnTop(false);
                                        ObjetosGlobais.getStage().setIconified(true);
                                    }
                                });
                            }
                            // alwaysOnTop is reset whatever the outcome, and the flag is then
                            // cleared so the next event can start a countdown.
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    ObjetosGlobais.getStage().setAlwaysOnTop(false);
                                }
                            });
                            isViewEvento = false;
                        }
                    }.start();
                }
            }
        }
    }

    /**
     * Reports active while either the timer or the task still exists.
     */
    public boolean isAtivo() {
        return (monitoramentoEvento != null || timerMonitoramentoEvento != null) ? true : false;
    }

    public static MonitoramentoEventoPrimeiroPlanoListener getInstance() {
        if (listener == null) {
            listener = new MonitoramentoEventoPrimeiroPlanoListener();
        }
        return listener;
    }
}
