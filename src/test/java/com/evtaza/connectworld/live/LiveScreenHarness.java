package com.evtaza.connectworld.live;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtaza.backend.BackendStub;
import com.evtaza.connectworld.AppConstants;
import com.evtaza.zegoexpress.ExpressManager;
import com.faceunity.core.faceunity.FUAIKit;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import im.zego.zegoexpress.ZegoExpressEngine;

/**
 * Starts the live screen as the app does: backend stand-in on a free loopback port, the signed-in
 * host's preferences seeded (the missing login's output), the host's own Zego room joined (the
 * missing previous screen's step), then the manifest's launcher activity.
 */
public final class LiveScreenHarness {
    public static final String HOST_ID = "host1";
    public static final String HOST_NAME = "Asha";

    public BackendStub backend;

    /** Empties the stand-ins, starts the backend and seeds the host's preferences. */
    public void setUp() throws Exception {
        FirebaseDatabase.resetForTests();
        ZegoExpressEngine.resetForTests();
        FUAIKit.setTrackedFaces(1);
        backend = new BackendStub();
        AppConstants.apiBaseUrl = backend.start();
        seedHost(RuntimeEnvironment.getApplication());
        ExpressManager.Holder.INSTANCE.loginRoom(HOST_ID, HOST_ID, HOST_NAME, null);
    }

    public void tearDown() {
        if (backend != null) backend.stop();
    }

    static void seedHost(Context context) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("milky_user", Context.MODE_PRIVATE).edit();
        String[][] values = {
                {"user_id", HOST_ID}, {"name", HOST_NAME}, {"user_type", "2"}, {"level", "Lv5"},
                {"profile_picture", "https://img.invalid/asha.png"}, {"age", "24"}, {"gender", "female"},
                {"language", "en"}, {"location", "Pune"}, {"call_rate", "20"}, {"energy", "0"},
                {"beans", "0"}, {"diamond", "500"}, {"device_token", "token-host1"},
                {"user_bio", "hi"}, {"category", "music"}, {"followers", "10"}, {"following", "3"},
        };
        for (String[] kv : values) prefs.putString(kv[0], kv[1]);
        prefs.commit();
    }

    /** The manifest's launcher activity, created, started and resumed with the given extras. */
    public <T extends Activity> ActivityController<T> launch(Intent extras) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (extras != null) launch.putExtras(extras);
        @SuppressWarnings("unchecked")
        Class<T> screen = (Class<T>) Class.forName(launch.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, launch).setup();
        idle(Duration.ofMillis(1500));
        return controller;
    }

    public static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /**
     * A finger's tap x pixels from target's left edge, mid-height, given to its window as the touch
     * screen gives it: whichever view lies on top there takes it.
     */
    public static void tapAt(View target, float x) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float y = at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            target.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + x, y, 0));
        }
        idle(Duration.ofMillis(300));
    }

    public static void tap(View target) {
        tapAt(target, target.getWidth() / 2f);
    }

    /** A tap on the slider's track where it reads progress. */
    public static void slide(SeekBar slider, int progress) {
        float track = slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight();
        tapAt(slider, slider.getPaddingLeft() + track * (progress - slider.getMin()) / (slider.getMax() - slider.getMin()));
    }

    /** Runs the main looper while real threads (the backend's answers, timers) catch up, until done. */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The texts of the visible text views under root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** The value at path in the database stand-in, read once. */
    public static Object read(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) { value[0] = snapshot.getValue(); }
            @Override public void onCancelled(DatabaseError error) { }
        });
        idle(Duration.ofMillis(10));
        return value[0];
    }
}
