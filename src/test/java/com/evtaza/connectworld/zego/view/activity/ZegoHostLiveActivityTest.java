package com.evtaza.connectworld.zego.view.activity;

import static com.evtaza.connectworld.live.LiveScreenHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.evtaza.connectworld.AppConstants;
import com.evtaza.connectworld.live.LiveScreenHarness;
import com.milky.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ZegoHostLiveActivityTest {
    private final LiveScreenHarness harness = new LiveScreenHarness();

    @Before
    public void setUp() throws Exception {
        harness.setUp();
    }

    @After
    public void tearDown() {
        harness.tearDown();
    }

    private static ZegoHostLiveActivity start(String extra, long value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZegoHostLiveActivity.class)
                .putExtra(extra, value);
        return Robolectric.buildActivity(ZegoHostLiveActivity.class, intent).setup().get();
    }

    // The first tick comes some ms after the start; the half second keeps each second's tick
    // inside it (integer division of the ms left).
    @Test
    public void startCountdownShowsItsTextOnlyUnderSixSeconds() {
        ZegoHostLiveActivity screen = start(ZegoHostLiveActivity.EXTRA_LIVE_START_MILLIS, 8_500);
        idle(Duration.ofSeconds(2)); // ticks 8, 7, 6 s
        assertEquals(View.GONE, screen.binding.waitingLayout.root.getVisibility());
        assertEquals(View.GONE, screen.binding.liveStartLayout.getVisibility());
        idle(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, screen.binding.liveStartLayout.getVisibility());
        assertEquals("Live starts in 5", screen.binding.liveStartText.getText().toString());
    }

    @Test
    public void endCountdownShowsHoursMinutesSecondsAndTheTipUnderSixSeconds() {
        ZegoHostLiveActivity screen = start(ZegoHostLiveActivity.EXTRA_LIVE_END_MILLIS, 3_725_500);
        assertEquals("1:02:05", screen.binding.liveTimerText.getText().toString());
        assertEquals(View.GONE, screen.binding.waitingLayout.root.getVisibility());
        screen = start(ZegoHostLiveActivity.EXTRA_LIVE_END_MILLIS, 6_500);
        assertEquals("0:00:06", screen.binding.liveTimerText.getText().toString());
        assertEquals(View.GONE, screen.binding.tipsEndText.getVisibility());
        idle(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, screen.binding.tipsEndText.getVisibility());
        assertEquals("Live ends in 5", screen.binding.tipsEndText.getText().toString());
    }

    @Test
    public void pkCountdownShowsItsTimeTheAnimationAndNextRound() {
        ZegoHostLiveActivity screen = start(ZegoHostLiveActivity.EXTRA_PK_MILLIS_LEFT, 72_500);
        assertEquals("01:12", screen.binding.livePkLayout.pkTimeText.getText().toString());
        screen.pkEndString = "Rest ";
        idle(Duration.ofSeconds(62)); // 10.5 s left: more than 10000 ms
        assertEquals("Rest 00:10", screen.binding.livePkLayout.pkTimeText.getText().toString());
        assertEquals(View.GONE, screen.binding.livePkLayout.countdownMotionView.getVisibility());
        idle(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, screen.binding.livePkLayout.countdownMotionView.getVisibility());
        assertTrue(screen.binding.livePkLayout.countdownMotionView.isAnimating());
        idle(Duration.ofSeconds(10));
        assertEquals("Next Round", screen.binding.livePkLayout.pkTimeText.getText().toString());
    }

    @Test
    public void mergeAnswersWriteTheAcceptOrToast() throws Exception {
        String pkId = harness.backend.addWaitingHost("host2", "2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZegoHostLiveActivity.class)
                .putExtra(ZegoHostLiveActivity.EXTRA_PK_ID, pkId);
        ZegoHostLiveActivity screen = Robolectric.buildActivity(ZegoHostLiveActivity.class, intent).setup().get();
        String record = AppConstants.PK_REQUEST_DB + "/" + pkId;

        screen.liveViewModel.pkMergeAPI(LiveScreenHarness.HOST_ID, pkId, "2", null); // invite false
        await(() -> LiveScreenHarness.read(record) != null);
        Map<?, ?> accept = (Map<?, ?>) LiveScreenHarness.read(record);
        assertEquals("accept", accept.get("status"));
        assertEquals("false", accept.get("invite"));
        assertEquals(LiveScreenHarness.HOST_ID, accept.get("host2"));
        assertEquals(LiveScreenHarness.HOST_NAME, accept.get("host2_username"));

        screen.liveViewModel.pkMergeAPI(LiveScreenHarness.HOST_ID, "pk-gone", "2", null);
        await(() -> "PK not found".equals(ShadowToast.getTextOfLatestToast()));

        harness.backend.stop();
        screen.liveViewModel.pkMergeAPI(LiveScreenHarness.HOST_ID, pkId, "2", null);
        String noAnswer = screen.getString(R.string.response_is_null);
        await(() -> noAnswer.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Idles the main looper until the view model's answer (posted from its thread) shows. */
    private static void await(BooleanSupplier shown) throws InterruptedException {
        for (int i = 0; !shown.getAsBoolean(); i++) {
            assertTrue("no answer shown in 20 s", i < 1000);
            Thread.sleep(20);
            idle(Duration.ofMillis(10));
        }
    }
}
