/*
 * Gives each test a fresh OAuthTokenRequest on a new Activity. It also adds await, which idles the
 * main looper until work posted from other threads has arrived, and RecordingListener, which keeps
 * the callbacks for assertions.
 */
package com.baidu.restapi.oauth_temp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A real Activity and a fresh OAuthTokenRequest for each test, as an app gets them. */
@RunWith(RobolectricTestRunner.class)
public abstract class OAuthTestBase {

    protected Activity activity;
    protected OAuthTokenRequest request;

    @Before
    public void setUpRequest() throws Exception {
        // Runs first so that getInstance below builds a request for this test's Activity.
        resetInstance();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        request = OAuthTokenRequest.getInstance("client-id", activity);
    }

    /** The singleton outlives a test's Activity; each test starts without it. */
    protected static void resetInstance() throws Exception {
        // Clears the private static field by reflection. If sInstance is renamed, every test fails
        // here with NoSuchFieldException.
        Field instance = OAuthTokenRequest.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds, for answers that come from other threads. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 1000 times, idling the looper and sleeping 10 ms each round, about ten
        // seconds in all. Idling runs the answers that request threads post to handlers on the
        // main looper.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static class RecordingListener implements IBaiduListener {
        /**
         * Each callback overwrites its field, so a listener reused across flows shows only the
         * latest result of each kind.
         */
        JSONObject complete;
        BaiduException error;
        boolean cancelled;

        @Override
        public void onComplete(JSONObject response) {
            complete = response;
        }

        @Override
        public void onError(BaiduException e) {
            error = e;
        }

        @Override
        public void onCancel() {
            cancelled = true;
        }
    }
}
