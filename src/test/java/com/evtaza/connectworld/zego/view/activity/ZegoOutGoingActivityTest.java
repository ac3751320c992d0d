/*
 * Checks that ZegoOutGoingActivity, started with a call model, leaves the callee's call log entry
 * unchanged for 19 s of looper time. At the twentieth second it sets the entry to call_missed and
 * the activity finishes. read fetches one string through a single-value listener and idles the
 * main looper so the callback runs before it returns.
 */
package com.evtaza.connectworld.zego.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evtaza.connectworld.AppConstants;
import com.evtaza.connectworld.model.CallDetailsModel;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ZegoOutGoingActivityTest {

    @Before
    public void emptyDatabase() {
        // Resets the database before each test, so no state carries over from an earlier test.
        FirebaseDatabase.resetForTests();
    }

    @Test
    public void unansweredCallIsCancelledAtTheTwentiethTick() {
        // The callee's call log entry as the caller's request left it
        DatabaseReference status = FirebaseDatabase.getInstance().getReference(AppConstants.CALL_DB)
                .child("calllog_detail_v4").child("host1").child("log1").child("status");
        status.setValue("call_initiate");
        CallDetailsModel model = new CallDetailsModel();
        // The log key and the callee id must match the path of the seeded status node.
        model.call_log_key = "log1";
        model.from_user_id = "viewer1";
        model.to_user_id = "host1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZegoOutGoingActivity.class)
                .putExtra("model", model);
        ZegoOutGoingActivity activity =
                Robolectric.buildActivity(ZegoOutGoingActivity.class, intent).setup().get();

        // After 19 s the call is still open and the status is unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertEquals("call_initiate", read(status));
        assertFalse(activity.isFinishing());

        // One more second reaches the twentieth tick, which writes call_missed and finishes the
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("call_missed", read(status));
        assertTrue(activity.isFinishing());
    }

    private static String read(DatabaseReference ref) {
        // A one-element array lets the anonymous listener hand back its value.
        String[] value = new String[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Gives null if the node is missing.
                value[0] = snapshot.getValue(String.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Without this idle the callback would not have run yet, and read would return null.
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }
}
