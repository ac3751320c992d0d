/*
 * Starts ZegoHostLiveActivity from intents carrying one time extra (start ms, end ms or PK ms
 * left, plus a PK id that may be null), then checks the on-screen countdowns as looper time
 * advances through idle. The PK tests first seed a waiting battle in the harness backend. They
 * then use waitFor to wait for the screen's network result: an accept written to the pk_request
 * node, or a toast when the backend reports the PK over or gives no answer.
 */
package com.evtaza.connectworld.zego.view.activity;

import static com.evtaza.connectworld.live.LiveScreenHarness.idle;
import static com.evtaza.connectworld.live.LiveScreenHarness.waitFor;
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

    /**
     * Puts value as a long under the given key, plus the PK id, and runs the full setup before
     * returning the activity.
     */
    private static ZegoHostLiveActivity start(String extra, long value, String pkId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZegoHostLiveActivity.class)
                .putExtra(extra, value).putExtra(ZegoHostLiveActivity.EXTRA_PK_ID, pkId);
        return Robolectric.buildActivity(ZegoHostLiveActivity.class, intent).setup().get();
    }

    // The first tick comes some ms after the start; the half second keeps each second's tick
    // inside it (integer division of the ms left).
    @Test
    public void startCountdownShowsItsTextOnlyUnderSixSeconds() {
        ZegoHostLiveActivity screen = start(ZegoHostLiveActivity.EXTRA_LIVE_START_MILLIS, 8_500, null);
        idle(Duration.ofSeconds(2)); // ticks 8, 7, 6 s
        assertEquals(View.GONE, screen.binding.waitingLayout.root.getVisibility());
        assertEquals(View.GONE, screen.binding.liveStartLayout.getVisibility());
        idle(Duration.ofSeconds(1));
        // 8.5 s minus 3 s leaves 5.5 s, and integer division shows 5. That is below six, so the
        // layout becomes visible.
        assertEquals(View.VISIBLE, screen.binding.liveStartLayout.getVisibility());
        assertEquals("Live starts in 5", screen.binding.liveStartText.getText().toString());
    }

    @Test
    public void endCountdownShowsHoursMinutesSecondsAndTheTipUnderSixSeconds() {
        ZegoHostLiveActivity screen = start(ZegoHostLiveActivity.EXTRA_LIVE_END_MILLIS, 3_725_500, null);
        // 3,725,500 ms is 1 h 2 min 5.5 s, shown as 1:02:05.
        assertEquals("1:02:05", screen.binding.liveTimerText.getText().toString());
        assertEquals(View.GONE, screen.binding.waitingLayout.root.getVisibility());
        screen = start(ZegoHostLiveActivity.EXTRA_LIVE_END_MILLIS, 6_500, null);
        // 6.5 s shows as 0:00:06. The tip stays hidden at 6, and one second later it reads 5.
        assertEquals("0:00:06", screen.binding.liveTimerText.getText().toString());
        assertEquals(View.GONE, screen.binding.tipsEndText.getVisibility());
        idle(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, screen.binding.tipsEndText.getVisibility());
        assertEquals("Live ends in 5", screen.binding.tipsEndText.getText().toString());
    }

    @Test
    public void aWaitingPkShowsItsLayoutTimeTheAnimationAndNextRoundAndGetsThisHostsAccept() {
        String pkId = harness.backend.addWaitingHost("host2", "2");
        ZegoHostLiveActivity screen = start(ZegoHostLiveActivity.EXTRA_PK_MILLIS_LEFT, 72_500, pkId);
        assertEquals(View.VISIBLE, screen.binding.livePkLayout.pkContainer.getVisibility());
        // 72.5 s shows as 01:12.
        assertEquals("01:12", screen.binding.livePkLayout.pkTimeText.getText().toString());
        // The field sets the label's prefix, so changing it shows up in the next tick's text.
        screen.pkEndString = "Rest ";
        idle(Duration.ofSeconds(62)); // 10.5 s left: more than 10000 ms
        assertEquals("Rest 00:10", screen.binding.livePkLayout.pkTimeText.getText().toString());
        // At 10.5 s left, the countdown animation has not started yet.
        assertEquals(View.GONE, screen.binding.livePkLayout.countdownMotionView.getVisibility());
        idle(Duration.ofSeconds(1));
        // Below 10 s the animation becomes visible and plays.
        assertEquals(View.VISIBLE, screen.binding.livePkLayout.countdownMotionView.getVisibility());
        assertTrue(screen.binding.livePkLayout.countdownMotionView.isAnimating());
        idle(Duration.ofSeconds(10));
        // Once the time runs out, the label reads "Next Round".
        assertEquals("Next Round", screen.binding.livePkLayout.pkTimeText.getText().toString());
        String record = AppConstants.PK_REQUEST_DB + "/" + pkId;
        // The accept comes from the backend, so the test waits for the record instead of idling
        // for a fixed time.
        waitFor(() -> LiveScreenHarness.read(record) != null);
        Map<?, ?> accept = (Map<?, ?>) LiveScreenHarness.read(record);
        assertEquals("accept", accept.get("status"));
        assertEquals(LiveScreenHarness.HOST_ID, accept.get("host2"));
        assertEquals("accept", harness.backend.battles().get(pkId).status);
    }

    @Test
    public void aPkThatIsOverShowsTheServersMessageAndNoAnswerTheNullResponseToast() {
        String pkId = harness.backend.addWaitingHost("host2", "2");
        harness.backend.battles().get(pkId).status = "ended"; // host2 ended it
        start(ZegoHostLiveActivity.EXTRA_PK_MILLIS_LEFT, 60_000, pkId);
        waitFor(() -> "This PK is over".equals(ShadowToast.getTextOfLatestToast()));

        // With the backend stopped, the next start gets no answer and shows the null-response
        // string.
        harness.backend.stop();
        String noAnswer = start(ZegoHostLiveActivity.EXTRA_PK_MILLIS_LEFT, 60_000, pkId).getString(R.string.response_is_null);
        waitFor(() -> noAnswer.equals(ShadowToast.getTextOfLatestToast()));
    }
}
