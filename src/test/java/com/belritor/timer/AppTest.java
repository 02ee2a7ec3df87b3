/*
 * Drives MainActivity under Robolectric through its user-facing flows and checks the results in
 * the int and long preferences read through AppPrefs, in view visibility and text, and in
 * Robolectric's records of dialogs, logs, permission requests, started activities and service
 * starts and stops. Every test gets a fully set-up activity from open(). startSession plays the
 * system's part: Robolectric only records a service start, so it builds TimerBgService from the
 * recorded intent and cancels the service's timer, so that ticks happen only where a test calls
 * TimerLogic.tick. close() destroys whatever service a test left behind.
 */
package com.belritor.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.timer.views.PauseButton;

import com.belritor.timer.application.TimerBgService;
import com.belritor.timer.application.TimerLogic;
import com.belritor.timer.ui.MainActivity;

import common.AppPrefs;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The screen's jobs: the review request, the preset menu, starting, pausing and stopping a session,
 * completion, rating.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Kept besides the activity so a test can drive its lifecycle, leaving the screen and coming
     * back.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Null until startSession runs; a test that destroys the service itself sets it to null, so
     * close() doesn't destroy it a second time.
     */
    private ServiceController<TimerBgService> service;

    @Before
    public void open() {
        // setup() runs the activity through create, start and resume to a visible window.
        this.controller = Robolectric.buildActivity(MainActivity.class).setup();
        this.activity = this.controller.get();
    }

    @After
    public void close() {
        if (this.service != null) this.service.destroy();
    }

    private int pref(String key) {
        return AppPrefs.getInt(0, this.activity, key);
    }

    /**
     * Depth-first, parent before children, and returns the first match, which may be the given
     * view itself; null when nothing in the tree is of that type.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Sends a down and an up at 1, 1 through dispatchTouchEvent, the path a finger takes, rather
     * than calling performClick.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** A dialog's button; the dialog hands the click on through the main thread. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The click only posts the dialog's handler, so the looper must run before the result can
        // be checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** START, then the service created as Android would, with its own ticks left out. */
    private void startSession() {
        // The first PauseButton on the setup screen is the START button.
        tap(find(this.activity.setupView, PauseButton.class));
        Intent intent = shadowOf(this.activity).getNextStartedService();
        this.service = Robolectric.buildService(TimerBgService.class, intent).create();
        // Cancelled right after create(), so no tick runs on the timer's thread while a test
        // checks state.
        this.service.get().timer.cancel();
    }

    @Test
    public void startupAsksForNotificationsAndLogsTheReviewFailure() {
        // Startup work is posted to the main looper, and the review request's failure shows only
        // after it runs.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ReviewFlow");
        assertEquals(1, logs.size());
        // The test only matches this text in the message; it doesn't interpret it.
        assertTrue(logs.get(0).msg.contains("-6"));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(this.activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void menuChoosesPresetOnlyOnTheSetupScreen() {
        // The first ImageView under the decor view is taken to be the menu button.
        find(this.activity.getWindow().getDecorView(), ImageView.class).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(8, menu.getListView().getCount());
        // Position 4 counts from zero, so it is the fifth entry, stored as preset 5.
        shadowOf(menu.getListView()).performItemClick(4);

        assertEquals(5, pref("current_preset"));
        assertEquals(this.activity.getString(R.string.preset_5), this.activity.setupView.nameView.getText().toString());
        // valueViews holds work time at index 1, set count at 3 and total time at 4.
        assertEquals("00:20", this.activity.setupView.valueViews[1].getText().toString());
        assertEquals("8", this.activity.setupView.valueViews[3].getText().toString());
        // 5 + 8 x 20 + 7 x 10 seconds.
        assertEquals("03:55", this.activity.setupView.valueViews[4].getText().toString());

        startSession();
        // With a session running, the same click must open no new menu, so the latest dialog is
        // still the one from before.
        find(this.activity.getWindow().getDecorView(), ImageView.class).performClick();
        assertEquals(menu, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void startBeginsTheReadyStage() {
        // Taken before START, so the stop times below are checked against it with 500 ms of slack
        // for the time the start takes.
        long before = System.currentTimeMillis();
        startSession();

        // Stage 1 is the prepare stage, labelled "Prepare" below; preset 1 has 3 sets.
        assertEquals(1, pref("stage_type"));
        assertEquals(3, pref("sets_left"));
        // The prepare stage lasts 5 s: stop time is start plus 5000 ms.
        assertEquals(before + 5000, AppPrefs.getLong(this.activity, "stage_stop_time"), 500);
        // 5 + 3 x 60 + 2 x 30 seconds.
        assertEquals(before + 245000, AppPrefs.getLong(this.activity, "total_stop_time"), 500);
        assertEquals(View.VISIBLE, this.activity.runningView.getVisibility());
        assertEquals(View.GONE, this.activity.setupView.getVisibility());
        assertEquals("Prepare", this.activity.runningView.stageLabelView.getText().toString());
        // Both flags are static, so they are read from the classes, not from instances.
        assertTrue(MainActivity.timerActive);
        assertTrue(TimerBgService.running);
    }

    @Test
    public void pauseTurnsIntoResume() {
        startSession();
        // The same button pauses and resumes, and its label switches between the two.
        tap(this.activity.runningView.pauseButton);
        assertEquals(1, pref("paused"));
        assertEquals("RESUME", this.activity.runningView.pauseButton.textView.getText().toString());

        tap(this.activity.runningView.pauseButton);
        assertEquals(0, pref("paused"));
        assertEquals("PAUSE", this.activity.runningView.pauseButton.textView.getText().toString());
    }

    @Test
    public void stopDialogNoKeepsAndYesEndsTheSession() {
        startSession();
        // Back during a session opens a confirmation dialog instead of leaving.
        this.activity.onBackPressed();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        // After NO the stage is still 1 and the running screen still shows.
        assertEquals(1, pref("stage_type"));
        assertEquals(View.VISIBLE, this.activity.runningView.getVisibility());

        this.activity.onBackPressed();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, pref("stage_type"));
        assertEquals(View.VISIBLE, this.activity.setupView.getVisibility());
        assertEquals(View.GONE, this.activity.runningView.getVisibility());

        // The stop request is only recorded after 1.5 s of posted main-looper work has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(TimerBgService.class.getName(), shadowOf(this.activity).getNextStoppedService().getComponent().getClassName());
        // Robolectric only records the stop, so the test destroys the service itself; destroying
        // it clears the notification checked below.
        this.service.destroy();
        this.service = null;
        NotificationManager manager = (NotificationManager) this.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }

    /**
     * START tapped straight after a stop, before the delayed stop has had its time.
     */
    @Test
    public void startRightAfterAStopRunsAFreshService() {
        startSession();
        this.activity.onBackPressed();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        tap(find(this.activity.setupView, PauseButton.class));
        // The pending stop is recorded at once when START is tapped, before any looper time
        // passes.
        assertEquals(TimerBgService.class.getName(), shadowOf(this.activity).getNextStoppedService().getComponent().getClassName());
        this.service.destroy();
        Intent intent = shadowOf(this.activity).getNextStartedService();
        this.service = Robolectric.buildService(TimerBgService.class, intent).create();
        this.service.get().timer.cancel();

        // Once 1.5 s has passed, no second stop is recorded, so the new service keeps running with
        // its ticks enabled and the session in stage 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(null, shadowOf(this.activity).getNextStoppedService());
        assertFalse(TimerBgService.tickSuppressed);
        assertEquals(1, pref("stage_type"));
    }

    @Test
    public void sessionFinishedWhileAwayCompletesOnReturn() {
        startSession();
        // Sets up the last set's work stage ending now, so the next tick completes the session.
        AppPrefs.putInt(2, this.activity, "stage_type");
        AppPrefs.putInt(1, this.activity, "sets_left");
        AppPrefs.putLong(this.activity, "stage_stop_time", System.currentTimeMillis());
        // The activity is paused and stopped, so the tick below happens while the user is away.
        this.controller.pause().stop();
        // The service is passed as both arguments of tick.
        TimerLogic.tick(this.service.get(), this.service.get());
        shadowOf(Looper.getMainLooper()).idle();
        // Stage 4 is the completed stage; no completion dialog is shown while the activity is
        // away.
        assertEquals(4, pref("stage_type"));
        assertEquals(null, this.activity.completionDialog);

        // On return the dialog shows, the completion count rises to 1, the stage goes back to 0
        // and the setup screen returns.
        this.controller.restart().start().resume();
        assertTrue(this.activity.completionDialog.isShowing());
        assertEquals(1, pref("completed_timers"));
        assertEquals(0, pref("stage_type"));
        assertEquals(View.VISIBLE, this.activity.setupView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Completion also leads to the service's delayed stop.
        assertEquals(TimerBgService.class.getName(), shadowOf(this.activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void ratingDialogBranches() {
        // Back on the setup screen with no session running opens the rating dialog.
        this.activity.onBackPressed();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        // NEUTRAL finishes the activity and leaves app_rated at 0, so the next back asks again.
        press(rate, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(this.activity.isFinishing());
        assertEquals(0, pref("app_rated"));

        // A second activity, so back raises a new dialog rather than reusing the first.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        second.onBackPressed();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(rate, again);
        // POSITIVE marks the app rated, starts an ACTION_VIEW activity for the store page and
        // keeps the activity open.
        press(again, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, pref("app_rated"));
        Intent store = shadowOf(second).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.belritor.timer", store.getDataString());
        assertFalse(second.isFinishing());

        // app_rated is cleared again so the third activity asks once more.
        AppPrefs.putInt(0, this.activity, "app_rated");
        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        third.onBackPressed();
        // NEGATIVE also marks the app rated, and it finishes the activity.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, pref("app_rated"));
        assertTrue(third.isFinishing());

        MainActivity fourth = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Recorded before back, to show that back on a rated app finishes the activity without
        // opening a new dialog.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        fourth.onBackPressed();
        assertTrue(fourth.isFinishing());
        assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());
    }
}
