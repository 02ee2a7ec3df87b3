/*
 * Builds the timer screen in code and keeps it in step with the background service through shared
 * preferences and static flags. onCreate sizes the layout from display metrics, seeds eight
 * default presets once, stacks a title bar over two full-size views, setup and running, and shows
 * one of them depending on stage_type and the service flags. It then starts billing clients and a
 * store review request whose result reaches listeners on the main executor. The lifecycle methods
 * keep resumed and timerActive current for TimerLogic, and onResume and onBackPressed route to the
 * completion, stop or rating dialog.
 */
package com.belritor.timer.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.BaseActivity;

import com.belritor.timer.R;
import com.belritor.timer.application.TimerBgService;

import common.ActivityRunnable;
import common.AppPrefs;

import connection.Client;
import connection.ClientImpl;

import corecompat.ClientOptions;
import corecompat.InsetsPaddingListener;
import corecompat.ViewInsets;

import dialogs.CompletionDialog;
import dialogs.RateLaterListener;
import dialogs.RateNeverListener;
import dialogs.RatePositiveListener;

import display.FontFace;
import display.Metrics;

import launch.LaunchHelper;

import listeners.BillingSetupListener;
import listeners.NoPurchasesListener;
import listeners.ReviewErrorListener;
import listeners.ReviewInfoListener;

import presets.PresetStages;

import review.ReviewClient;
import review.ReviewException;
import review.ReviewRequest;

import storeservice.Logger;
import storeservice.RequestRunnable;
import storeservice.SignatureVerifier;

import tasks.CallbackExecutor;
import tasks.ExecutorHolder;
import tasks.PendingResult;
import tasks.ResultSource;

import app.timer.views.EmptyLayout;
import views.MenuClickListener;
import views.SetupLayout;
import app.timer.views.TimerLayout;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy; onResume treats null as no active timer.
     */
    public static MainActivity instance;
    /**
     * Read by TimerLogic on the timer thread, hence volatile; true between onResume and onPause.
     */
    public static volatile boolean resumed = false;
    /**
     * True only while resumed with stage_type above 0; TimerLogic posts its UI refresh only when
     * both flags hold.
     */
    public static volatile boolean timerActive = false;

    /**
     * Setup and running views overlap below the title bar; the code here makes one VISIBLE and the
     * other GONE.
     */
    public SetupLayout setupView;
    public TimerLayout runningView;
    /**
     * Kept so showCompletion doesn't open a second dialog while one is already showing.
     */
    public CompletionDialog completionDialog;

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen stays on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance = this;

        if (Build.VERSION.SDK_INT >= 35) {
            // Black window background on API 35+
            getWindow().setBackgroundDrawable(new ColorDrawable(0xFF000000));
        }

        // Screen metrics
        Metrics.density = getResources().getDisplayMetrics().density;
        Metrics.screenWidth = getResources().getDisplayMetrics().widthPixels;
        Metrics.screenHeight = getResources().getDisplayMetrics().heightPixels;

        // On API 35+ subtract the status and navigation bar heights from the usable height.
        {
            // Looks up the platform's bar heights by resource name; an id of 0 means not found and
            // that height counts as 0.
            int statusBarResId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int navBarResId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            int statusH = statusBarResId > 0 ? getResources().getDimensionPixelSize(statusBarResId) : 0;
            int navH = navBarResId > 0 ? getResources().getDimensionPixelSize(navBarResId) : 0;
            if (Build.VERSION.SDK_INT >= 35) {
                // Example: 2400 px with an 80 px status bar and a 130 px navigation bar leaves
                // 2190; with neither size found the fallback gives 2400 × 0.97 = 2328.
                int uiH = statusH + navH;
                if (uiH > 0) {
                    Metrics.screenHeight -= uiH;
                } else {
                    // No bar sizes found — fall back to 97% of the height
                    Metrics.screenHeight = (int) (Metrics.screenHeight * 0.97);
                }
            }
        }

        // On API 36+ in landscape, narrow the layout to a 9.5 : 16 column centred horizontally.
        if (Build.VERSION.SDK_INT >= 36) {
            if (Metrics.screenWidth > Metrics.screenHeight) {
                // Uses the height after the bar subtraction; e.g. 1080 high and 2400 wide gives
                // 1080 / 16 × 9.5 = 641, and the leftover (2400 − 641) / 2 = 879 goes to
                // Metrics.topOffset.
                int idealWidth = (int) (Metrics.screenHeight / 16.0 * 9.5);
                Metrics.topOffset = (Metrics.screenWidth - idealWidth) / 2;
                Metrics.screenWidth = idealWidth;
            } else {
                Metrics.topOffset = 0;
            }
        }

        // Seed default presets on first launch
        if (getSharedPreferences("powerups_timer_prefs", MODE_PRIVATE).getInt("defaults_set", 0)
                != 1) {
            // Collects the preset numbers 1 to 8 for saveAll.
            List<Integer> indices = new ArrayList<>();

            // Each preset gets a name, ready, work and rest seconds and a set count; preset 1 is 5
            // s ready, 60 s work and 30 s rest over 3 sets.
            PresetStages.setName(1, MainActivity.this, getString(R.string.preset_1));
            PresetStages.setReadySeconds(MainActivity.this, 1, 5);
            PresetStages.setWorkSeconds(MainActivity.this, 1, 60);
            PresetStages.setRestSeconds(MainActivity.this, 1, 30);
            PresetStages.setSetCount(MainActivity.this, 1, 3);
            indices.add(1);

            PresetStages.setName(2, MainActivity.this, getString(R.string.preset_2));
            PresetStages.setReadySeconds(MainActivity.this, 2, 5);
            PresetStages.setWorkSeconds(MainActivity.this, 2, 180);
            PresetStages.setRestSeconds(MainActivity.this, 2, 60);
            PresetStages.setSetCount(MainActivity.this, 2, 12);
            indices.add(2);

            PresetStages.setName(3, MainActivity.this, getString(R.string.preset_3));
            PresetStages.setReadySeconds(MainActivity.this, 3, 5);
            PresetStages.setWorkSeconds(MainActivity.this, 3, 300);
            PresetStages.setRestSeconds(MainActivity.this, 3, 60);
            PresetStages.setSetCount(MainActivity.this, 3, 5);
            indices.add(3);

            PresetStages.setName(4, MainActivity.this, getString(R.string.preset_4));
            PresetStages.setReadySeconds(MainActivity.this, 4, 60);
            PresetStages.setWorkSeconds(MainActivity.this, 4, 300);
            PresetStages.setRestSeconds(MainActivity.this, 4, 120);
            PresetStages.setSetCount(MainActivity.this, 4, 5);
            indices.add(4);

            PresetStages.setName(5, MainActivity.this, getString(R.string.preset_5));
            PresetStages.setReadySeconds(MainActivity.this, 5, 5);
            PresetStages.setWorkSeconds(MainActivity.this, 5, 20);
            PresetStages.setRestSeconds(MainActivity.this, 5, 10);
            PresetStages.setSetCount(MainActivity.this, 5, 8);
            indices.add(5);

            PresetStages.setName(6, MainActivity.this, getString(R.string.preset_6));
            PresetStages.setReadySeconds(MainActivity.this, 6, 15);
            PresetStages.setWorkSeconds(MainActivity.this, 6, 45);
            PresetStages.setRestSeconds(MainActivity.this, 6, 15);
            PresetStages.setSetCount(MainActivity.this, 6, 7);
            indices.add(6);

            PresetStages.setName(7, MainActivity.this, getString(R.string.preset_7));
            PresetStages.setReadySeconds(MainActivity.this, 7, 15);
            PresetStages.setWorkSeconds(MainActivity.this, 7, 1200);
            // Preset 7 has a rest length of 0 and a single set.
            PresetStages.setRestSeconds(MainActivity.this, 7, 0);
            PresetStages.setSetCount(MainActivity.this, 7, 1);
            indices.add(7);

            PresetStages.setName(8, MainActivity.this, getString(R.string.preset_8));
            PresetStages.setReadySeconds(MainActivity.this, 8, 60);
            PresetStages.setWorkSeconds(MainActivity.this, 8, 120);
            PresetStages.setRestSeconds(MainActivity.this, 8, 120);
            PresetStages.setSetCount(MainActivity.this, 8, 3);
            indices.add(8);

            // Saved only after all eight presets are written, then the defaults are marked as set.
            PresetStages.saveAll(MainActivity.this, indices);
            AppPrefs.putInt(1, MainActivity.this, "defaults_set");
        }

        ContentLayout root = new ContentLayout(this);
        root.setBackgroundColor(Metrics.backgroundColor);
        // Window insets listener on the root layout
        ViewInsets.Api.setListener(root, new InsetsPaddingListener());

        EmptyLayout titleBar = new EmptyLayout(MainActivity.this);
        // Bar height is 9% of the usable height but at least 60 dp; e.g. 2190 × 0.09 = 197 px
        // beats 60 × 2.75 = 165 px.
        int titleBarHeight = (int) Math.max(Metrics.screenHeight * 0.09, Metrics.density * 60.0f);

        // Fit the title text into half the width and the bar height
        float titleTextSize =
                Metrics.fitTextSize(
                        "Example Widget",
                        Metrics.screenWidth * 0.5f,
                        titleBarHeight * 0.43f,
                        FontFace.ROBOTO_BOLD.typeface(MainActivity.this));

        // The fitted size is applied in pixel units, matching the pixel bounds given to
        // fitTextSize.
        TextView titleText = new TextView(MainActivity.this);
        titleText.setId(View.generateViewId());
        titleText.setTypeface(FontFace.ROBOTO_LIGHT.typeface(MainActivity.this));
        titleText.setTextColor(Metrics.colorText);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        titleText.setText(Html.fromHtml(getResources().getString(R.string.lbl_title)));
        titleText.setBackgroundColor(Metrics.titleBackground);
        // Bottom gravity keeps the title text at the lower edge of the bar.
        titleText.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        RelativeLayout.LayoutParams titleLp =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, titleBarHeight);
        titleLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleBar.addView(titleText, titleLp);

        // Menu button at the right end of the title bar
        ImageView menuBtn = new ImageView(MainActivity.this);
        menuBtn.setId(View.generateViewId());
        menuBtn.setImageResource(R.mipmap.btnmenu);
        menuBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        // The button is 75% of the title text size, and the top margin of bar height − 1.35 × size
        // places it near the bottom, e.g. bar 197 and size 60 give 197 − 81 = 116.
        int btnSize = (int) (titleTextSize * 0.75f);
        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(btnSize, btnSize);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_RIGHT);
        // The right margin is 60% of the bar height.
        lp.rightMargin = (int)(titleBarHeight * 0.60);
        lp.topMargin = (int)(titleBarHeight - btnSize * 1.35);
        titleBar.addView(menuBtn, lp);
        menuBtn.setOnClickListener(new MenuClickListener(MainActivity.this));
        // The id lets both content views below be placed under the bar.
        titleBar.setId(View.generateViewId());

        RelativeLayout.LayoutParams titleBarLp =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleBarLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        root.addView(titleBar, titleBarLp);

        setupView = new SetupLayout(MainActivity.this);
        setupView.setId(View.generateViewId());
        RelativeLayout.LayoutParams lp2 =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        lp2.addRule(RelativeLayout.BELOW, titleBar.getId());
        root.addView(setupView, lp2);

        // Added after setupView, so it is drawn on top wherever both would be visible.
        runningView = new TimerLayout(MainActivity.this);
        runningView.setId(View.generateViewId());
        lp2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp2.addRule(RelativeLayout.BELOW, titleBar.getId());
        root.addView(runningView, lp2);

        setContentView(root);
        // Read before either view is shown, to decide which one to show.
        int currentStage =
                getSharedPreferences("powerups_timer_prefs", MODE_PRIVATE).getInt("stage_type", 0);
        setupView.load();
        runningView.refresh();
        // stage_type is forced to 0 in this branch, so a stage left in preferences without a
        // running service isn't shown as running; suppressTicks returns at once when the service
        // isn't running.
        if (currentStage <= 0 || !TimerBgService.running || TimerBgService.tickSuppressed) {
            // No active session, or full-stop is in progress — go to stop/intro screen.
            TimerBgService.suppressTicks(this);
            AppPrefs.putInt(0, this, "stage_type");
            setupView.setVisibility(View.VISIBLE);
            runningView.setVisibility(View.GONE);
        } else {
            // Active timer: show the running view directly.
            setupView.setVisibility(View.GONE);
            runningView.setVisibility(View.VISIBLE);
        }
        // Queued on the UI thread to run after onCreate returns.
        setupView.post(new ActivityRunnable(this, 1));
        // app_start is written only once, while it still reads 0.
        if (AppPrefs.getLong(this, "app_start") == 0) {
            AppPrefs.putLong(this, "app_start", System.currentTimeMillis());
        }

        // Two separate billing clients are built and started the same way; an exception from
        // either is swallowed so onCreate continues.
        try {
            NoPurchasesListener firstListener = new NoPurchasesListener();
            Client.Builder firstBuilder = new Client.Builder(this);
            firstBuilder.options = new ClientOptions();
            firstBuilder.listener = firstListener;
            ClientImpl firstClient = firstBuilder.build();
            firstClient.start(new BillingSetupListener(this, firstClient));
            NoPurchasesListener secondListener = new NoPurchasesListener();
            Client.Builder secondBuilder = new Client.Builder(this);
            secondBuilder.options = new ClientOptions();
            secondBuilder.listener = secondListener;
            ClientImpl secondClient = secondBuilder.build();
            secondClient.start(new BillingSetupListener(this, secondClient));
        } catch (Exception ignored) { /* ignore */ }

        // Shared by both review listeners attached at the end.
        LaunchHelper launchHelper = new LaunchHelper(this);
        // Play Store review flow
        ReviewClient reviewClient = new ReviewClient(this);
        NoPurchasesListener reviewListener = new NoPurchasesListener();

        PendingResult reviewResult;
        // Without a connector the result is created already failed with code -2, so the failure
        // listener still runs.
        if (reviewClient.connector == null) {
            if (Log.isLoggable("PlayCore", Log.ERROR)) {
                Log.e("PlayCore", Logger.format(ReviewClient.logger.tag, "onError(%d)", -2));
            }
            reviewResult = new PendingResult<>();
            reviewResult.setException(new ReviewException(-2));
        } else {
            int storeVersion;
            try {
                // The store package counts only if installed, enabled and accepted by
                // SignatureVerifier; in every other case storeVersion stays 0.
                PackageInfo packageInfo =
                        getPackageManager()
                                .getPackageInfo(
                                        "com.android.vending",
                                        PackageManager.GET_SIGNATURES);
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                storeVersion = 0;
                if (applicationInfo != null && applicationInfo.enabled) {
                    if (SignatureVerifier.verify(packageInfo.signatures)) {
                        storeVersion = packageInfo.versionCode;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                storeVersion = 0;
            }
            {
                // Versions below this threshold, including 0 from a missing or rejected package,
                // fail with code -6.
                if (storeVersion < 82380000) {
                    if (Log.isLoggable("PlayCore", Log.ERROR)) {
                        Log.e(
                                "PlayCore",
                                Logger.format(ReviewClient.logger.tag, "onError(%d)", -6));
                    }
                    reviewResult = new PendingResult<>();
                    reviewResult.setException(new ReviewException(-6));
                } else {
                    ResultSource source = new ResultSource<>();
                    ReviewRequest request = new ReviewRequest(reviewClient, source, source, reviewListener);
                    RequestRunnable runner =
                            new RequestRunnable(reviewClient.connector, source, source, request);
                    // The request runs on the connector's handler, and reviewResult completes
                    // later through source.
                    Handler handler = reviewClient.connector.handler();
                    handler.post(runner);
                    reviewResult = source.result;
                }
            }
        }

        // The listeners are attached after every branch, so the same pair handles the failed
        // results and the pending one.
        ReviewInfoListener reviewInfoListener = new ReviewInfoListener(this, launchHelper);
        CallbackExecutor uiExecutor = ExecutorHolder.main;
        reviewResult.addSuccessListener(uiExecutor, reviewInfoListener);
        reviewResult.addFailureListener(uiExecutor, new ReviewErrorListener(launchHelper));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After destruction instance is null, which onResume reads as no active timer.
        instance = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing both stops TimerLogic from posting UI refreshes while the activity is in the
        // background.
        resumed = false;
        timerActive = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        int stageType =
                getSharedPreferences("powerups_timer_prefs", MODE_PRIVATE).getInt("stage_type", 0);

        resumed = true;
        // A null instance or stage 0 leaves timerActive false.
        timerActive = instance != null && stageType > 0;

        if (timerActive) {
            runningView.refresh();
        }

        // TimerLogic writes stage 4 when the last set ends; the completion is handled on the next
        // resume.
        if (stageType == 4) {
            showCompletion();
        }
    }

    public void showCompletion() {
        // Each call counts one completed timer; because stage_type is reset to 0 below, a later
        // onResume doesn't count the same completion again.
        int timerCount =
                getSharedPreferences("powerups_timer_prefs", MODE_PRIVATE)
                        .getInt("completed_timers", 0);
        AppPrefs.putInt(timerCount + 1, this, "completed_timers");

        if (completionDialog == null || !completionDialog.isShowing()) {
            completionDialog = new CompletionDialog(this);
            completionDialog.show();
        }

        // Suppresses service ticks, resets stage_type to 0 and returns the screen to setup.
        TimerBgService.suppressTicks(this);
        AppPrefs.putInt(0, this, "stage_type");

        setupView.setVisibility(View.VISIBLE);
        runningView.setVisibility(View.GONE);
    }

    /** Root content layout inside which all custom views are rendered. */
    @SuppressLint("ViewConstructor")
    public final class ContentLayout extends RelativeLayout {

        /**
         * A plain RelativeLayout used as the content root.
         */
        public ContentLayout(Context ctx) {
            super(ctx);
        }
    }

    @Override
    public void onBackPressed() {
        int currentStage =
                getSharedPreferences("powerups_timer_prefs", MODE_PRIVATE).getInt("stage_type", 0);
        // Any non-zero stage, 4 included, opens the stop dialog instead of leaving.
        if (currentStage != 0) {
            runningView.showStopDialog();
            return;
        }

        int appRated =
                getSharedPreferences("powerups_timer_prefs", MODE_PRIVATE).getInt("app_rated", 0);

        // The activity is left only when resumed and app_rated is 1; otherwise every back press
        // shows the rate dialog.
        if (resumed && appRated == 1) {
            super.onBackPressed();
        } else {
            AlertDialog.Builder alert =
                    new AlertDialog.Builder(
                            MainActivity.this,
                            android.R.style.Theme_DeviceDefault_Dialog_Alert);
            alert.setTitle(getResources().getString(R.string.rate_dlg_title));
            RelativeLayout content = new RelativeLayout(MainActivity.this);
            content.setLayoutParams(
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT));
            // The image is 80% of the screen width at a 16:6 ratio, e.g. 1080 px gives 864 × 324.
            int bw = (int) (getResources().getDisplayMetrics().widthPixels * 0.80);
            int bh = (int) (bw * (6.0 / 16.0));
            RelativeLayout.LayoutParams clp =
                    new RelativeLayout.LayoutParams(bw, bh);
            clp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ImageView icon = new ImageView(MainActivity.this);
            icon.setBackgroundResource(R.mipmap.dlg_rate);
            icon.setScaleType(ImageView.ScaleType.FIT_XY);
            content.addView(icon, clp);
            alert.setView(content);
            alert.setPositiveButton(
                    getResources().getString(R.string.btn_rate),
                    new RatePositiveListener(MainActivity.this));
            alert.setNeutralButton(
                    getResources().getString(R.string.btn_rate_later),
                    new RateLaterListener(MainActivity.this));
            alert.setNegativeButton(
                    getResources().getString(R.string.btn_rate_never),
                    new RateNeverListener(MainActivity.this));
            // Not cancelable, so the dialog closes only through one of its three buttons.
            alert.setCancelable(false);
            alert.create().show();
        }
    }

}
