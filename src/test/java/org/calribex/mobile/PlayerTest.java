/*
 * Drives MatrixMediaPlayer and MatrixMediaController under Robolectric, with ShadowMediaPlayer
 * playing the stream and the stub back end handling sign-in. The play helper first registers the
 * stream's media info. It then builds and sets up the player, calls surfaceCreated on each
 * fake-holder callback and idles the main looper. vod wraps play with a fresh back end, a
 * signed-in subscriber and the VOD player type. Tests then advance looper time with idle and check
 * playback, icons, seek positions and saved positions. Global and MobileActivity statics are
 * shared between tests, so each test sets the ones it depends on.
 */
package org.calribex.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import vod.GridItems;

/** J6: the VOD player, its controls and the rules it plays by. */
@RunWith(AppTestRunner.class)
public class PlayerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Starts the player on the intent; the host knows the stream (duration ms) and creates the surface. */
    static ActivityController<MatrixMediaPlayer> play(Intent intent, ShadowMediaPlayer.MediaInfo media) {
        // The media info is keyed by the data source built from the intent's URI. It has to be
        // registered before the activity hands that URI to its player, or the shadow has no
        // duration to report.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), intent.getData()), media);
        ActivityController<MatrixMediaPlayer> player = Robolectric.buildActivity(MatrixMediaPlayer.class, intent).setup();
        SurfaceView surface = player.get().findViewById(R.id.surface);
        // The fake holder's callbacks are invoked by hand so that the player receives
        // surfaceCreated as it would from a real surface.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
        // Running the main looper with zero elapsed time runs tasks posted during setup and
        // surfaceCreated before the controller is returned.
        idle(0);
        return player;
    }

    /** Title 1001 as ContentDetail opens it, signed in as the subscriber. */
    private MatrixMediaPlayer vod(String subscriber, String password, ShadowMediaPlayer.MediaInfo media) throws Exception {
        Backend.fresh();
        Backend.signIn(subscriber, password);
        Global.hasData = false; // no web page has given player data
        // The player type is a shared static, so vod sets it every time rather than relying on
        // what an earlier test left.
        Global.mediaPlayerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_VOD;
        return play(new Intent(app, MatrixMediaPlayer.class).setData(Uri.parse("https://auth.vendor.example/vod/1001.mp4"))
                .putExtra("id", "1001").putExtra("title", "Harbour Lights"), media).get();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due in that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int drawable(ImageView view) {
        // Reads the resource id the view's current drawable was created from, so icons can be
        // compared as R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playingATitleAndLeavingShowsItInCurrentlyWatching() throws Exception {
        Backend.fresh();
        Backend.signIn(Backend.SUBSCRIBER, Backend.PASSWORD);
        Global.hasData = false; // as at a fresh start
        // The home screen is built after sign-in so that its rows can load from the back end.
        ActivityController<MobileActivity> home = Robolectric.buildActivity(MobileActivity.class).setup();
        MobileActivity activity = home.get();
        AdapterView<?> newReleases = activity.findViewById(R.id.gridView4);
        Backend.waitFor(() -> newReleases.getAdapter() != null && newReleases.getAdapter().getCount() > 0);
        // Taps the first new-release title once its row has items. idle(0) then lets the detail
        // page settle before its play button is looked up.
        newReleases.performItemClick(null, 0, 0);
        idle(0);
        activity.findViewById(R.id.detail_play).performClick();
        // Home is paused and stopped as it would be while the player covers it, and it is
        // restarted and resumed afterwards.
        home.pause().stop();
        // The intent the play button started is replayed into a real player with a 600,000 ms
        // stream.
        ActivityController<MatrixMediaPlayer> player = play(shadowOf(activity).getNextStartedActivity(),
                new ShadowMediaPlayer.MediaInfo(600_000, 0));
        // Three seconds of looper time let playback advance, so the saved position checked below
        // should be at least 2000 ms.
        idle(3000);
        assertTrue(player.get().isPlaying());
        player.get().onBackPressed();
        player.pause().stop().destroy();
        // The player's private handler is read by reflection to confirm that no positionSaver
        // runnable is still queued after destroy.
        Handler saver = ReflectionHelpers.getField(player.get(), "handler");
        assertFalse(saver.hasCallbacks(player.get().positionSaver)); // the position saver has stopped
        home.restart().resume();
        // Popping the back stack returns from the detail page to the home. On the home, the
        // currently-watching row is gridView2.
        activity.getSupportFragmentManager().popBackStackImmediate();

        AdapterView<?> watching = activity.findViewById(R.id.gridView2);
        Backend.waitFor(() -> watching.getAdapter() != null && watching.getAdapter().getCount() == 1);
        assertEquals("Harbour Lights", ((GridItems) watching.getAdapter().getItem(0)).getTitle());
        // The saved position comes back as a string keyed by title id and subscriber, hence the
        // parse.
        String saved = DatabaseHandler.getHelper(activity).getLastPosition("1001", Backend.SUBSCRIBER);
        assertTrue(saved, Integer.parseInt(saved) >= 2000);
    }

    @Test
    public void resumesFromTheSavedPositionUnlessUnder50SecondsWouldRemain() throws Exception {
        // With a 600,000 ms title, 550,000 leaves exactly 50 s and is resumed. 550,001 leaves
        // under 50 s, so the title starts from 0.
        for (int saved : new int[]{550_000, 550_001}) {
            DatabaseHandler.getHelper(app).updateIfExistsElseInsert(Backend.SUBSCRIBER, "1001", "" + saved, "600000");
            MatrixMediaPlayer player = vod(Backend.SUBSCRIBER, Backend.PASSWORD, new ShadowMediaPlayer.MediaInfo(600_000, 0));
            // A 500 ms delta allows for playback having moved on during setup.
            assertEquals(saved == 550_000 ? 550_000 : 0, player.getCurrentPosition(), 500);
            player.finish();
        }
    }

    @Test
    public void playPauseSwitchesPlaybackAndItsIcon() throws Exception {
        MatrixMediaPlayer player = vod(Backend.SUBSCRIBER, Backend.PASSWORD, new ShadowMediaPlayer.MediaInfo(600_000, 0));
        ImageView playPause = player.findViewById(R.id.playback_control_imgPlayPause);
        // The first click pauses the playing title and shows the play icon. The second click
        // resumes it and brings back the pause icon.
        playPause.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.button_media_play, drawable(playPause));
        playPause.performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.button_media_pause, drawable(playPause));
    }

    @Test
    public void tenSecondStepsAreClampedAtTheEnds() {
        Global.hasData = false;
        Global.mediaPlayerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_VOD;
        // From 5 s, rewind clamps at 0 and forward lands at 15 s. From 595 s, rewind lands at 585
        // s and forward clamps at 600 s. The fake owner's position never moves, so both steps
        // start from the same point.
        assertArrayEquals(new int[]{0, 15_000}, steps(5_000));
        assertArrayEquals(new int[]{585_000, 600_000}, steps(595_000));
    }

    /** Where rewind, then forward, seek from the position in a 600 s title. */
    private int[] steps(final int position) {
        // Holds the positions passed to seekTo: rewind's in slot 0 and forward's in slot 1.
        final int[] sought = new int[2];
        MatrixMediaController controls = new MatrixMediaController(app);
        // A minimal owner stands in for the player here, so the step size and the clamping come
        // from the controller alone.
        controls.setOwner(new MatrixMediaController.Owner() {
            // Counts seekTo calls so that each one fills the next slot. A third call would overrun
            // the two-slot array.
            int seeks;
            public int getDuration() { return 600_000; }
            public int getCurrentPosition() { return position; }
            public void seekTo(int pos) { sought[seeks++] = pos; }
            public int getSavedPosition() { return 0; }
            public boolean isPlaying() { return false; }
            public int getBufferedPercent() { return 0; }
            public void play() { }
            public void pause() { }
            public void nextDisplayMode() { }
            public void onRefreshClicked() { }
        });
        controls.findViewById(MatrixMediaController.ID_REWIND_BUTTON).performClick();
        controls.findViewById(MatrixMediaController.ID_FORWARD_BUTTON).performClick();
        return sought;
    }

    @Test
    public void seekBarWorksInThousandthsAndShowsTimes() throws Exception {
        MatrixMediaPlayer player = vod(Backend.SUBSCRIBER, Backend.PASSWORD, new ShadowMediaPlayer.MediaInfo(4_000_000, 0));
        // Pausing holds the position still, so it can be compared exactly after the seek.
        player.pause();
        SeekBar seek = player.findViewById(R.id.playback_control_seekTimeline);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seek);
        // The drag is played as start, change, stop. Progress 125 on the 1000-step bar is 125/1000
        // of 4,000,000 ms, which is the 500,000 ms checked below.
        drag.onProgressChanged(seek, 125, true);
        drag.onStopTrackingTouch(seek);
        idle(0);
        assertEquals(500_000, player.getCurrentPosition());
        ViewGroup bar = player.findViewById(R.id.playback_control);
        assertEquals(125, seek.getProgress());
        // Child 3 shows the position, 500 s as 08:20. Child 4 shows the duration, 4000 s as
        // 1:06:40, which gains an hours field.
        assertEquals("08:20", ((TextView) bar.getChildAt(3)).getText().toString());
        assertEquals("1:06:40", ((TextView) bar.getChildAt(4)).getText().toString());
    }

    @Test
    public void aDragBeforeTheControlsHaveAnOwnerIsHarmless() {
        Global.mediaPlayerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_VOD;
        Global.hasDataLogo = false;
        for (boolean hasData : new boolean[]{true, false}) { // the bar from the VOD layout, or built in code
            Global.hasData = hasData;
            // Each controller is built with no owner and then dragged. The test passes as long as
            // neither layout throws.
            SeekBar seek = new MatrixMediaController(app).findViewById(MatrixMediaController.ID_SEEK);
            SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
            drag.onStartTrackingTouch(seek);
            drag.onProgressChanged(seek, 125, true);
            drag.onStopTrackingTouch(seek);
        }
    }

    @Test
    public void scaleButtonCyclesOriginal169And43() throws Exception {
        MatrixMediaPlayer player = vod(Backend.SUBSCRIBER, Backend.PASSWORD, new ShadowMediaPlayer.MediaInfo(600_000, 0));
        ImageView scale = player.findViewById(R.id.playback_control_imgScale);
        View surface = player.findViewById(R.id.surface);
        // The parent's width is the base for the surface height in the two fixed-ratio modes.
        int width = player.findViewById(R.id.parentView).getWidth();
        // Each row holds the expected icon, then the height and width terms of the ratio. Clicks
        // cycle 16:9, 4:3, then back to the original, whose zero ratio skips the height check.
        int[][] modes = {{R.drawable.fs_shadow_16_9, 9, 16}, {R.drawable.fs_shadow_4_3, 3, 4}, {R.drawable.fs_shadow, 0, 0}};
        for (int[] mode : modes) {
            scale.performClick();
            assertEquals(mode[0], drawable(scale));
            if (mode[1] > 0)
                assertEquals(width * mode[1] / mode[2], surface.getLayoutParams().height, 1);
        }
    }

    @Test
    public void anErrorShowsTheRefreshPromptWhichClosesThePlayer() throws Exception {
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(600_000, 0);
        // The shadow raises an I/O error one second into playback.
        media.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        MatrixMediaPlayer player = vod(Backend.SUBSCRIBER, Backend.PASSWORD, media);
        View refresh = player.findViewById(MatrixMediaController.ID_REFRESH_BUTTON);
        assertEquals(View.INVISIBLE, refresh.getVisibility());
        // Two seconds of looper time pass the error's offset. The refresh button then shows, but
        // the player stays open until refresh is tapped.
        idle(2000);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertFalse(player.isFinishing());
        refresh.performClick();
        assertTrue(player.isFinishing());
    }

    /** The host's active network: connected, of the type. */
    private void network(int type, String name) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is written straight into the field so that the info reports the given
        // name.
        ReflectionHelpers.setField(info, "mTypeName", name);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // Broadcasting the connectivity action and idling delivers the change to whatever
        // receivers are registered, including an open player's.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
    }

    @Test
    public void aNetworkChangeClosesThePlayer() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, "WIFI");
        // Records the starting network as the app does on launch, so later changes are compared
        // against WIFI.
        MobileActivity.NETWORK = CheckNetworkStatus.getNetworkType(app); // as at the app's start
        MatrixMediaPlayer player = vod(Backend.SUBSCRIBER, Backend.PASSWORD, new ShadowMediaPlayer.MediaInfo(600_000, 0));
        // A second WIFI broadcast is no change and leaves the player open. The switch to MOBILE
        // below finishes it.
        network(ConnectivityManager.TYPE_WIFI, "WIFI");
        assertFalse(player.isFinishing());
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        assertTrue(player.isFinishing());
    }

    @Test
    public void theAccessCheckClosesThePlayerWhenAccessHasEnded() throws Exception {
        // The expiry flag is cleared first so that setting it can be observed.
        MobileActivity.hasVodExpired = false;
        MatrixMediaPlayer player = vod("ended", "ended1234", new ShadowMediaPlayer.MediaInfo(600_000, 0));
        // The access check completes on its own schedule, so the test waits for the player to
        // finish before reading the flag.
        Backend.waitFor(player::isFinishing);
        assertTrue(MobileActivity.hasVodExpired);
    }
}
