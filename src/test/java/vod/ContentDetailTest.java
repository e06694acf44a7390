/*
 * Checks the detail screen reached from every kind of list and the player launch it makes. home
 * gives a fresh, signed-in MobileActivity. loaded waits until a list holds GridItems, tap clicks
 * one and returns the view now in R.id.frame, and played checks the intent sent to
 * MatrixMediaPlayer. Lists are polled rather than read at once because their data arrives
 * asynchronously.
 */
package vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.calribex.mobile.AppTestRunner;
import org.calribex.mobile.Backend;
import org.calribex.mobile.Global;
import org.calribex.mobile.MatrixMediaPlayer;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** J5: a title tapped in any list shows its details; Play or an episode starts the VOD player. */
@RunWith(AppTestRunner.class)
public class ContentDetailTest {

    /**
     * Each test starts from an empty stub state with saved credentials, so no sign-in dialog
     * interrupts it.
     */
    private static MobileActivity home() throws Exception {
        Backend.fresh();
        Backend.signIn(Backend.SUBSCRIBER, Backend.PASSWORD);
        return Robolectric.buildActivity(MobileActivity.class).setup().get();
    }

    /**
     * Requires at least count items and a GridItems at position 0, so an adapter still holding
     * items of another type is not taken as loaded.
     */
    private static AdapterView<?> loaded(View list, int count) throws Exception {
        AdapterView<?> titles = (AdapterView<?>) list;
        Backend.waitFor(() -> titles.getAdapter() != null && titles.getAdapter().getCount() >= count
                && titles.getAdapter().getItem(0) instanceof GridItems);
        return titles;
    }

    /** Taps the list's title once loaded; returns what R.id.frame then shows. */
    private static View tap(View list, int position) throws Exception {
        // Waits for position + 1 items so the position exists. It then idles the main looper so
        // the fragment transaction commits before R.id.frame is read.
        loaded(list, position + 1).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return ((MobileActivity) list.getContext()).getSupportFragmentManager().findFragmentById(R.id.frame).getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next activity the activity started. The stream URL is built from the title id, the
     * id travels as an extra, and the global player type must be VOD.
     */
    private static Intent played(MobileActivity activity, String id) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MatrixMediaPlayer.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://auth.vendor.example/vod/" + id + ".mp4", intent.getDataString());
        assertEquals(id, intent.getStringExtra("id"));
        assertEquals(Global.MediaPlayerType.MEDIA_PLAYER_TYPE_VOD, Global.mediaPlayerType);
        return intent;
    }

    @Test
    public void aTitleShowsItsDetailsAndPlayStartsTheVodPlayer() throws Exception {
        // Cleared first, so the check in played proves that the Play tap set it.
        Global.mediaPlayerType = null;
        MobileActivity activity = home();
        View detail = tap(activity.findViewById(R.id.gridView4), 0);
        assertEquals("Harbour Lights", text(detail, R.id.detail_title));
        // Year, runtime and rating share the first line, followed by the director and then the
        // cast.
        assertEquals("2024  104m  PG\nAna Ruiz\nTom Hale, Mia Chen", text(detail, R.id.detail_info));
        assertEquals("A lighthouse keeper finds a message in a bottle.", text(detail, R.id.detail_desc));
        // A film has no episode list.
        assertEquals(View.GONE, detail.findViewById(R.id.gridView).getVisibility());
        // Play must reset this flag, as the last assertion checks.
        Global.hasData = true; // as a TV page's loadVideo call leaves it
        detail.findViewById(R.id.detail_play).performClick();
        assertEquals("Harbour Lights", played(activity, "1001").getStringExtra("title"));
        assertFalse(Global.hasData);
    }

    @Test
    public void aSeriesListsItsEpisodesAndAnEpisodePlays() throws Exception {
        MobileActivity activity = home();
        // The TV row is filled from the new releases, so those must load first.
        loaded(activity.findViewById(R.id.gridView4), 1); // the new releases, whose episodes the TV row lists
        // Position 1 of the TV row is Station Nine, whose detail lists its episodes.
        View detail = tap(activity.findViewById(R.id.tv_grid), 1); // Station Nine, episode 2
        assertEquals("Station Nine", text(detail, R.id.detail_title));
        AdapterView<?> episodes = detail.findViewById(R.id.gridView);
        assertEquals(View.VISIBLE, episodes.getVisibility());
        View row = episodes.getAdapter().getView(0, null, episodes);
        assertEquals("Episode 1 : Arrival", text(row, R.id.episode_title));
        ArrayList<GridItems> two = new ArrayList<>();
        for (String[] e : new String[][]{{"1", "Arrival"}, {"2", "Signals"}}) {
            GridItems g = new GridItems();
            g.setId("200" + e[0]);
            g.setEpisode(e[0]);
            g.setEpisodetitle(e[1]);
            two.add(g);
        }
        // The two items get ids 2001 and 2002. getView(1) fed the view just made for row 0 must
        // rebind the text to episode 2 rather than keep episode 1.
        EpisodeAdapter pair = new EpisodeAdapter(activity, two, "", new ArrayList<>());
        assertEquals("Episode 2 : Signals", text(pair.getView(1, pair.getView(0, null, episodes), episodes), R.id.episode_title)); // a recycled row
        // Tapping episode 0 plays id 2001 and passes its episode title along.
        episodes.performItemClick(row, 0, 0);
        assertEquals("Arrival", played(activity, "2001").getStringExtra("episode_title"));
    }

    @Test
    public void sectionGenreAndSearchListsOpenTheDetailsToo() throws Exception {
        MobileActivity activity = home();
        // Three routes each open details: the New releases section, the Action genre and a search
        // for "Lost".
        activity.findViewById(R.id.text3).performClick(); // the New releases section
        shadowOf(Looper.getMainLooper()).idle();
        View list = activity.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
        assertEquals("Harbour Lights", text(tap(list.findViewById(R.id.gridView), 0), R.id.detail_title));
        // Two pops remove the detail and the section list, returning to home.
        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.getSupportFragmentManager().popBackStackImmediate();

        tap(activity.findViewById(R.id.genre_list), 0); // Action
        list = activity.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
        assertEquals("Night Runner", text(tap(list.findViewById(R.id.gridView), 0), R.id.detail_title));
        // One pop removes the detail and leaves the genre list on top.
        activity.getSupportFragmentManager().popBackStackImmediate();

        // The header button first opens search and, clicked again with text in the box, runs it.
        activity.findViewById(R.id.button_header_back).performClick(); // search
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.search_box)).setText("Lost");
        activity.findViewById(R.id.button_header_back).performClick();
        list = activity.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
        assertEquals("The Lost Recipe", text(tap(list.findViewById(R.id.gridView), 0), R.id.detail_title));
    }
}
