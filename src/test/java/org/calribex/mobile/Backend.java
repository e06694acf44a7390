package org.calribex.mobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import stub.BackendStub;

/**
 * Test helpers: the stub back end with fresh state, a signed-in subscriber, and waiting on the
 * app's background work while its main looper runs.
 */
public final class Backend {
    public static final String SUBSCRIBER = "demo";
    public static final String PASSWORD = "demo1234";

    private Backend() {
    }

    /** Starts the stub (once per run), forgets its changes and the app's process-wide
     * helpers (so screens of earlier tests no longer get the app's broadcasts). */
    public static void fresh() throws Exception {
        BackendStub.start();
        BackendStub.reset();
        for (Class<?> c : new Class<?>[]{DatabaseHandler.class, ImageCacheManager.class, LocalBroadcastManager.class}) {
            Field f = c.getDeclaredField(c == LocalBroadcastManager.class ? "mInstance" : "instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** As the sign-in screen leaves it: the subscriber saved with Global.saveProfile. */
    public static void signIn(String subscriber, String password) {
        Global.saveProfile(RuntimeEnvironment.getApplication(), new User(subscriber, password));
    }

    /** Types the subscriber and password into the sign-in dialog and confirms it, as a user does. */
    public static void submit(AlertDialog signIn, String subscriber, String password) {
        ((EditText) signIn.findViewById(R.id.subscriberId)).setText(subscriber);
        ((EditText) signIn.findViewById(R.id.subscriberPassword)).setText(password);
        signIn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Waits until the grid's first cell shows its picture (the image view's id), not the grey placeholder. */
    public static void waitForPicture(AdapterView<?> grid, int image) throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // frames: Picasso's fit() waits for a draw
            ImageView icon = grid.getChildCount() == 0 ? null : grid.getChildAt(0).findViewById(image);
            return icon != null && icon.getDrawable() != null
                    && shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.grey;
        });
    }

    /** Runs the main looper until the condition holds, failing after a minute. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call()))
                return;
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }
}
