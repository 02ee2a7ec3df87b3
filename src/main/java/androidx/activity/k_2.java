package androidx.activity;

import com.belritor.timer.application.TimerBgService;

/** Posted by TimerLogic.tick one second before a stage ends; case 2 plays the stage-end sound. */
public final class k_2 implements Runnable {

    public final int action;
    public final TimerBgService service;

    public k_2(int action, TimerBgService service) {
        this.action = action;
        this.service = service;
    }

    @Override
    public void run() {
        switch (this.action) {
            case 2:
                this.service.playSound("end.wav");
                break;
        }
    }
}
