/*
 * Runs the real app on a phone-sized screen from a list of scripted steps and reports what a user
 * would see after each one. Every step is followed by 300 ms of settling, then show prints the
 * visible texts of the screen and of any open dialog, notifications, started activities, new
 * permission requests, sounds and finishing state, and save writes a PNG. Real time drives
 * everything: slice sleeps, then moves the main looper's clock on by the wall-clock time since
 * synced, so delays the app posts fire about when they would on a device. Robolectric only records
 * service starts and stops, so slice plays the system's part, creating, commanding and destroying
 * TimerBgService. The service's own timer is not cancelled here, so it ticks on its own during
 * waits.
 */
package com.belritor.timer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritor.timer.application.TimerBgService;
import com.belritor.timer.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The app's start on a phone-sized screen. Runs the comma-separated steps of -Dtaps (a text to
 * tap, "X Y", back, wait N, away, return) and after each one prints the screen and saves it as
 * target/launch/NN.png. Run with: mvn -q test -Dtest=Launch -Dtaps="Start,wait 3,back".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h914dp-420dpi")
public class Launch {

    /**
     * The application's shadow records every service start and stop and every activity start,
     * which slice and show drain.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private ServiceController<TimerBgService> service;
    /**
     * Start id for the next startCommand; reset to 1 whenever a new service is created.
     */
    private int starts;
    /**
     * The last MediaPlayer counted as a sound, so the same player is never counted twice.
     */
    private MediaPlayer player;
    /**
     * Sounds counted since the last show, which prints and clears it.
     */
    private int sounds;
    /**
     * The last permission request printed, compared by reference so each request is reported once.
     */
    private ShadowActivity.PermissionsRequest permission;
    /** Real time up to which the main looper's clock has been moved. */
    private long synced;

    @Test
    public void run() throws Exception {
        // The device's log goes to the console.
        ShadowLog.stream = System.out;
        // Any data source plays for half a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        try {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            // Set after setup, so the first slice only advances the looper by the time passed
            // since then.
            synced = Clock.systemUTC().millis();
            System.out.println("00 start");
            settle();
            show(0);
            int n = 0;
            // An unset property gives one empty step, which isBlank skips; steps are trimmed
            // before use.
            for (String step : System.getProperty("taps", "").split(",")) {
                if (step.isBlank()) continue;
                System.out.printf("%02d %s%n", ++n, step.trim());
                step(step.trim());
                settle();
                show(n);
            }
        } finally {
            // Cancels the service's java.util.Timer, so the JVM can exit.
            if (service != null) service.destroy();
        }
    }

    private void step(String step) throws Exception {
        String[] words = step.split("\\s+");
        // Looked up before the step so back and taps go to an open dialog rather than to the
        // screen under it.
        Dialog dialog = dialog();
        if (step.equalsIgnoreCase("back")) {
            if (dialog != null) dialog.onBackPressed();
            else controller.get().onBackPressed();
        } else if (step.equalsIgnoreCase("away")) {
            // Leaving moves the activity through pause and stop, as pressing home would.
            controller.pause().stop();
        } else if (step.equalsIgnoreCase("return")) {
            // From API 28 on, restart() also runs onStart.
            controller.restart().resume();
        } else if (words.length == 2 && words[0].equalsIgnoreCase("wait")) {
            // Seconds may be fractional: "wait 1.5" ends 1500 ms from now. Whole slices run until
            // that time is passed, so a wait can run up to about one slice longer.
            long end = Clock.systemUTC().millis() + (long) (Double.parseDouble(words[1]) * 1000);
            while (Clock.systemUTC().millis() < end) slice();
        } else if (words.length == 2 && words[0].matches("\\d+") && words[1].matches("\\d+")) {
            // Coordinates are screen pixels, and a dialog's window is centred on screen. With a
            // dialog 800 px wide on a 1000 px screen, offset gives x 100, so "500 300" lands at x
            // 400 within the dialog.
            View root = dialog != null ? dialog.getWindow().getDecorView() : decor();
            int[] at = offset(root);
            tap(root, Integer.parseInt(words[0]) - at[0], Integer.parseInt(words[1]) - at[1]);
        } else {
            TextView view = find(step, dialog);
            if (view == null) {
                System.out.println("  not found: " + step);
                return;
            }
            int[] at = new int[2];
            view.getLocationInWindow(at);
            // Touches the centre of the view, in the coordinates of the window it belongs to.
            tap(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        }
    }

    /** Touches down and up at x, y of the window whose root view is given. */
    private void tap(View root, float x, float y) throws Exception {
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // One slice between down and up, so the press lasts about 100 ms and anything the down
        // posted runs first; the up keeps the down's time as its start.
        slice();
        long up = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Lets 300 ms pass, so what a step posted has run. */
    private void settle() throws Exception {
        for (int i = 0; i < 3; i++) slice();
    }

    /**
     * Sleeps 100 ms, moves the main looper's clock on by the real time passed and runs what is
     * due, then starts or destroys the service and counts a new sound.
     */
    private void slice() throws Exception {
        // The looper is moved by the real time elapsed, not a fixed step, so the app's timings
        // follow the wall clock.
        Thread.sleep(100);
        long now = Clock.systemUTC().millis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - synced));
        synced = now;
        // Stops are drained before starts, so a stop and a new start recorded in the same slice
        // end with a freshly created service.
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            if (service != null && isService(intent)) {
                service.destroy();
                service = null;
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Intents for any other service are drained and skipped.
            if (!isService(intent)) continue;
            // Only the first start creates the service; every start, the first included, is then
            // delivered with a rising start id.
            if (service == null) {
                starts = 1;
                service = Robolectric.buildService(TimerBgService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, starts++);
        }
        // A sound counts when the service holds a different player that has started. A sound that
        // starts and is replaced within one slice is not seen.
        MediaPlayer latest = service != null ? service.get().mediaPlayer : null;
        if (latest != null && latest != player
                && shadowOf(latest).getState() == ShadowMediaPlayer.State.STARTED) {
            player = latest;
            sounds++;
        }
    }

    private static boolean isService(Intent intent) {
        // Matched by component class name, as the recorded intents carry a component.
        return intent.getComponent() != null
                && intent.getComponent().getClassName().equals(TimerBgService.class.getName());
    }

    /** Prints what the device shows and saves the screen as step n. */
    private void show(int n) throws Exception {
        Dialog dialog = dialog();
        // Screen texts print before dialog texts, each group top to bottom.
        for (TextView view : texts(decor())) print("  screen: ", view);
        if (dialog != null) {
            for (TextView view : texts(dialog.getWindow().getDecorView())) {
                print("  dialog: ", view);
            }
        }
        NotificationManager manager =
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            System.out.println("  notification: "
                    + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // Drained, so each started activity is printed once.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("  activity: " + intent.getAction() + " " + intent.getData());
        }
        ShadowActivity.PermissionsRequest request =
                shadowOf(controller.get()).getLastRequestedPermission();
        if (request != null && request != permission) {
            permission = request;
            System.out.println("  permission: " + String.join(" ", request.requestedPermissions));
        }
        if (sounds > 0) System.out.println("  sounds: " + sounds);
        // Cleared here, so each report shows only the sounds since the previous step.
        sounds = 0;
        if (controller.get().isFinishing()) System.out.println("  finished");
        save(n, dialog);
    }

    private static void print(String prefix, TextView view) {
        System.out.println(prefix + view.getText().toString().replace('\n', ' '));
    }

    /** Draws the screen, and an open dialog centred over it, into target/launch/NN.png. */
    private void save(int n, Dialog dialog) throws Exception {
        DisplayMetrics metrics = controller.get().getResources().getDisplayMetrics();
        // The bitmap matches the display size, so dialog offsets computed from the same metrics
        // line up.
        Bitmap bitmap = Bitmap.createBitmap(
                metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor().draw(canvas);
        if (dialog != null) {
            View root = dialog.getWindow().getDecorView();
            int[] at = offset(root);
            // Dims the whole screen before the dialog is drawn over it.
            canvas.drawColor(0x99000000);
            // Moves the canvas to the dialog's centred position, so the dialog's own drawing at 0,
            // 0 lands there.
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
        }
        // Relative to the working directory; mkdirs does nothing when the folder exists.
        new File("target/launch").mkdirs();
        String file = String.format("target/launch/%02d.png", n);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private View decor() {
        return controller.get().getWindow().getDecorView();
    }

    /** Screen position of a window's root view: the activity's at 0, 0, a dialog's centred. */
    private int[] offset(View root) {
        // Compared by reference: only the activity's own root view sits at the origin.
        if (root == decor()) return new int[] {0, 0};
        DisplayMetrics metrics = controller.get().getResources().getDisplayMetrics();
        return new int[] {
            (metrics.widthPixels - root.getWidth()) / 2,
            (metrics.heightPixels - root.getHeight()) / 2
        };
    }

    /** The latest dialog that is still showing, or null. */
    private static Dialog dialog() {
        // Dismissed dialogs stay in this list, so it is walked from the newest and the first one
        // still showing wins.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /** The view showing the text, case-insensitive: in the open dialog first, else on screen. */
    private TextView find(String text, Dialog dialog) {
        List<TextView> views = new ArrayList<>();
        // Dialog texts go first, so a dialog button wins over screen text with the same label.
        if (dialog != null) views.addAll(texts(dialog.getWindow().getDecorView()));
        views.addAll(texts(decor()));
        for (TextView view : views) {
            // Whole-text match after trimming, ignoring case; the first match in the list order
            // wins.
            if (view.getText().toString().trim().equalsIgnoreCase(text)) return view;
        }
        return null;
    }

    /** Shown TextViews with text under root, top to bottom, then left to right. */
    private static List<TextView> texts(View root) {
        List<TextView> views = new ArrayList<>();
        collect(root, views);
        // Positions are within each view's own window, so the sort orders a single window's views;
        // find keeps dialog texts first by adding them first.
        views.sort(Comparator.comparingInt((TextView view) -> location(view)[1])
                .thenComparingInt(view -> location(view)[0]));
        return views;
    }

    private static void collect(View view, List<TextView> views) {
        // isShown also checks every ancestor, and empty texts are skipped, so only text a user
        // could read is collected.
        if (view instanceof TextView && view.isShown()
                && ((TextView) view).getText().length() > 0) {
            views.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), views);
        }
    }

    private static int[] location(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at;
    }
}
