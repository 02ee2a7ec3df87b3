/*
 * Each timer run returns early while ticks are suppressed; otherwise it hands the service to
 * TimerLogic.tick as both context and callback.
 */
package com.belritor.timer.application;

import java.util.TimerTask;

public final class TickTask extends TimerTask {
    public final TimerBgService service;

    public TickTask(TimerBgService service) {
        this.service = service;
    }

    @Override
    public synchronized void run() {
        if (TimerBgService.tickSuppressed) return;
        TimerLogic.tick(service, service);
    }
}
