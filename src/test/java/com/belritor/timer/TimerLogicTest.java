/*
 * Runs TimerLogic.tick by hand against a TimerBgService whose timer is cancelled, with preset 1
 * set to 60 s work, 30 s rest and 3 sets. Each case writes a stage, sets left and stop time
 * straight into preferences through stage(), ticks once, then reads back the stage, stop times and
 * the notification text. The static MainActivity.resumed is set false before each test, since
 * static fields last across tests in one JVM.
 */
package com.belritor.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;

import com.belritor.timer.application.TimerBgService;
import com.belritor.timer.application.TimerLogic;
import com.belritor.timer.ui.MainActivity;

import common.AppPrefs;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowMediaPlayer;

import presets.PresetStages;

/** The service's ticks: the stage rules, the sounds and the notification. */
@RunWith(RobolectricTestRunner.class)
public class TimerLogicTest {

    private ServiceController<TimerBgService> controller;
    private TimerBgService service;

    @Before
    public void create() {
        MainActivity.resumed = false;
        this.controller = Robolectric.buildService(TimerBgService.class).create();
        this.service = this.controller.get();
        // The test ticks by itself.
        this.service.timer.cancel();
        // Preset 1's work, rest and set count, which the expected stop times and texts below
        // follow.
        PresetStages.setWorkSeconds(this.service, 1, 60);
        PresetStages.setRestSeconds(this.service, 1, 30);
        PresetStages.setSetCount(this.service, 1, 3);
    }

    @After
    public void destroy() {
        this.controller.destroy();
    }

    private void stage(int type, int setsLeft, long stopTime) {
        AppPrefs.putInt(type, this.service, "stage_type");
        AppPrefs.putInt(setsLeft, this.service, "sets_left");
        AppPrefs.putLong(this.service, "stage_stop_time", stopTime);
    }

    private String notificationText() {
        NotificationManager manager = (NotificationManager) this.service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The text of the notification the service posts under id 35000.
        return shadowOf(manager).getNotification(35000).extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void stagesGoPrepareWorkRestWorkUntilTheSetsRunOut() {
        long now = System.currentTimeMillis();
        // A stop time of now has been reached, so one tick moves prepare to work: 60 s from now,
        // and 1/3 with all 3 sets left.
        stage(1, 3, now);
        TimerLogic.tick(this.service, this.service);
        assertEquals(2, AppPrefs.getInt(0, this.service, "stage_type"));
        assertEquals(now + 60000, AppPrefs.getLong(this.service, "stage_stop_time"));
        assertEquals("Work: 01:00 (1/3)", notificationText());

        // Work ending with 3 sets left moves to rest, 30 s long, and takes one set off.
        stage(2, 3, now);
        TimerLogic.tick(this.service, this.service);
        assertEquals(3, AppPrefs.getInt(0, this.service, "stage_type"));
        assertEquals(2, AppPrefs.getInt(0, this.service, "sets_left"));
        assertEquals(now + 30000, AppPrefs.getLong(this.service, "stage_stop_time"));

        stage(3, 2, now);
        TimerLogic.tick(this.service, this.service);
        assertEquals(2, AppPrefs.getInt(0, this.service, "stage_type"));

        // Work ending on the last set completes the session, and the service drops its timer.
        stage(2, 1, now);
        TimerLogic.tick(this.service, this.service);
        assertEquals(4, AppPrefs.getInt(0, this.service, "stage_type"));
        assertNull(this.service.timer);
        assertEquals("Timer complete", notificationText());
    }

    @Test
    public void pauseHoldsTheStage() {
        long now = System.currentTimeMillis();
        stage(1, 3, now);
        // While paused, a tick moves both stop times on by 1000 ms: the stage from now to now +
        // 1000 and the total from now + 9000 to now + 10000, so no time is used up.
        AppPrefs.putLong(this.service, "total_stop_time", now + 9000);
        AppPrefs.putInt(1, this.service, "paused");
        TimerLogic.tick(this.service, this.service);
        assertEquals(1, AppPrefs.getInt(0, this.service, "stage_type"));
        assertEquals(now + 1000, AppPrefs.getLong(this.service, "stage_stop_time"));
        assertEquals(now + 10000, AppPrefs.getLong(this.service, "total_stop_time"));
        assertEquals("Get ready: 00:01 (paused)", notificationText());
    }

    @Test
    public void beepsAtTheLastSecondsThenTheEndSound() {
        // Every sound lasts 500 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Baseline, so only resources left unclosed by this test count.
        int unclosed = ShadowCloseGuard.getErrors().size();
        // Work ends in 1 s, inside the last seconds, so the tick starts a beep.
        stage(2, 3, System.currentTimeMillis() + 1000);
        TimerLogic.tick(this.service, this.service);
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer beep = this.service.mediaPlayer;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(beep).getState());

        // A second later the stage ends and the end sound starts on a new player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        MediaPlayer end = this.service.mediaPlayer;
        assertNotSame(beep, end);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(end).getState());

        // Each sound's asset descriptor is closed, and the last player goes with the service.
        this.controller.destroy();
        // Destroying the service releases its last player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(end).getState());
        assertEquals(unclosed, ShadowCloseGuard.getErrors().size());
    }
}
