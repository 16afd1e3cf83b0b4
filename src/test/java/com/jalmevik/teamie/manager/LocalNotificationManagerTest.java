/*
 * Checks which broadcasts reach a receiver that registerFeedAndCommentReceiver registered. Three
 * broadcasts are sent and the main looper is idled to deliver them. The test then checks the count
 * and extras of each Intent received, unregisters the receiver and sends once more to confirm that
 * nothing new arrives.
 */
package com.jalmevik.teamie.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalmevik.teamie.model.FeedModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The feed and team broadcasts that make open lists reload after a post or a delete. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationManagerTest {

    @Test
    public void feedBroadcastsReachRegisteredReceiverOnlyUntilUnregistered() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Intent> received = new ArrayList<Intent>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        };
        LocalNotificationManager.registerFeedAndCommentReceiver(activity, receiver);

        LocalNotificationManager.sendPostFeedBroadCast(activity, new FeedModel());
        LocalNotificationManager.sendPostCommentBroadCast(activity, 7, 3, "hi");
        LocalNotificationManager.sendDeleteTeamBroadCast(activity, 5);
        // Broadcast delivery runs on the main looper, so idling it is needed before counting what
        // arrived.
        ShadowLooper.idleMainLooper();

        // Only the post-feed and post-comment broadcasts arrive, in send order. The team-delete
        // broadcast is not among what this registration receives.
        assertEquals(2, received.size());
        assertEquals("postFeed", received.get(0).getStringExtra("message"));
        assertNotNull(received.get(0).getSerializableExtra("feed"));
        assertEquals("postComment2", received.get(1).getStringExtra("message"));
        // A default of 0 makes a missing extra fail these checks, since the test sent 7 and 3.
        assertEquals(7, received.get(1).getIntExtra("targetFeedId", 0));
        assertEquals(3, received.get(1).getIntExtra("targetFloor", 0));

        LocalNotificationManager.unregisterFeedAndCommentReceiver(activity, receiver);
        // Unregistering a second time must not throw, or the test fails here.
        LocalNotificationManager.unregisterFeedAndCommentReceiver(activity, receiver);
        LocalNotificationManager.sendDeleteFeedBroadCast(activity);
        ShadowLooper.idleMainLooper();
        // The count stays at 2, so the delete-feed broadcast did not reach the unregistered
        // receiver.
        assertEquals(2, received.size());
    }
}
