/*
 * Drives MobileActivity through Robolectric against the stub back end: sign-in, the home rows,
 * section lists with paging, genres, search, the drawer logo and the sync service. Every test
 * starts from Backend.fresh, then either signs in beforehand or answers the sign-in dialog, and
 * builds the activity. It polls with Backend.waitFor because loading runs off the main thread. The
 * helpers read state through the activity field: count sizes a home row, top is the fragment in
 * R.id.frame, and text reads a TextView of that fragment.
 */
package vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.calribex.mobile.AppTestRunner;
import org.calribex.mobile.Backend;
import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stub.BackendStub;

/**
 * J1-J4 and J10: sign-in, the VOD home, section lists, genres, search and the provider logo,
 * from the launcher against the stub back end.
 */
@RunWith(AppTestRunner.class)
public class BrowsingTest {
    /**
     * Set by start or directly by a test. count, top and text all read through it, so it must be
     * assigned before they are called.
     */
    private MobileActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.fresh();
    }

    /**
     * Stores the credentials before the activity is built, so the start skips the sign-in dialog.
     */
    private MobileActivity start(String subscriber, String password) throws Exception {
        Backend.signIn(subscriber, password);
        activity = Robolectric.buildActivity(MobileActivity.class).setup().get();
        return activity;
    }

    /**
     * A row with no adapter, or one still holding a GridAdapter2, counts as 0. Only another
     * adapter's item count is reported, so waiting for a count above 0 waits for that adapter.
     */
    private int count(int rowId) {
        AdapterView<?> row = activity.findViewById(rowId);
        return row.getAdapter() == null || row.getAdapter() instanceof GridAdapter2 ? 0 : row.getAdapter().getCount();
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private String text(int id) {
        return ((TextView) top().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartAsksForTheSubscriberAndSavesItOnceTheBackEndAcceptsIt() throws Exception {
        activity = Robolectric.buildActivity(MobileActivity.class).setup().get();
        AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
        // The wrong password is refused by the back end, and a second dialog replaces the first
        // carrying the refusal message.
        Backend.submit(signIn, Backend.SUBSCRIBER, "wrong");
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != signIn);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.sign_in_refused), shadowOf(again).getMessage().toString());
        // Re-reading the stored settings shows that the refused attempt saved no user.
        Global.initialize(RuntimeEnvironment.getApplication());
        assertNull(Global.getUser().getUsername());

        Backend.submit(again, Backend.SUBSCRIBER, Backend.PASSWORD);
        // The new releases row filling shows the sign-in went through.
        Backend.waitFor(() -> count(R.id.gridView4) > 0);

        Global.initialize(RuntimeEnvironment.getApplication()); // as at the next start
        assertEquals(Backend.SUBSCRIBER, Global.getUser().getServerUsername());
        assertEquals(Backend.PASSWORD, Global.getUser().getServerPassword());
    }

    @Test
    public void laterStartsGoStraightToTheFilledHome() throws Exception {
        // The password holds &, a space and +, so sign-in only passes if the app sends it in the
        // queries unchanged.
        BackendStub.setPassword(Backend.SUBSCRIBER, "demo&1234 +"); // reaches the back end's queries intact
        Backend.signIn(Backend.SUBSCRIBER, "demo&1234 +");
        // A stored currently-watching entry for this subscriber is what gives gridView2 its single
        // item.
        DatabaseHandler.getHelper(RuntimeEnvironment.getApplication()).currentWatchingInsertUpdate("Paper Moons",
                "images/1005-720.png", null, "1005", "", "", "", "2025", "88", "0", "48", "G", "false", "G",
                "0", "", "0", "", "[]", Backend.SUBSCRIBER);
        activity = Robolectric.buildActivity(MobileActivity.class).setup().get();
        // With saved credentials no sign-in dialog is raised.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // These are the row sizes the stub serves: 7, 10, 5, 4 and 5, plus the one watching entry.
        Backend.waitFor(() -> count(R.id.gridView4) == 7 && count(R.id.gridView3) == 10 && count(R.id.gridView5) == 5
                && count(R.id.genre_list) == 4 && count(R.id.tv_grid) == 5 && count(R.id.gridView2) == 1);
        // The first new release carries its picture and thumbnail paths, its rating and its first
        // category id straight from the feed.
        GridItems first = (GridItems) ((AdapterView<?>) activity.findViewById(R.id.gridView4)).getItemAtPosition(0);
        assertEquals("Harbour Lights", first.getTitle());
        assertEquals("images/1001-720.png", first.getImage_url()); // height 720: the picture
        assertEquals("images/1001-480.png", first.getThumnbnail()); // width 480: the thumbnail
        assertEquals("PG", first.getRated());
        assertEquals("12", first.getCategoryIds().get(0).getId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rr3).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.vod_message).getVisibility());

        // The banner has 7 pages and starts on page 0. Idling the main looper for 11 seconds lets
        // its auto-scroll move it to page 1.
        AutoScrollViewPager banner = activity.findViewById(R.id.viewpager);
        assertEquals(7, banner.getAdapter().getCount());
        assertEquals(0, banner.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, banner.getCurrentItem());
    }

    @Test
    public void anEmptyCatalogueShowsTheNoVodMessage() throws Exception {
        // The stub serves this subscriber no titles, so the row area gives way to the error_no_vod
        // message.
        start("empty", "empty1234");
        Backend.waitFor(() -> activity.findViewById(R.id.vod_message).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.error_no_vod), ((TextView) activity.findViewById(R.id.vod_message)).getText());
    }

    @Test
    public void aSectionOpensItsListAndLoadsThePagesUpToMaxPage() throws Exception {
        start(Backend.SUBSCRIBER, Backend.PASSWORD);
        Backend.waitFor(() -> count(R.id.gridView3) > 0);
        // image_forward2 opens the section's full list. The list learns maxPage 2 from the back
        // end and shows at least 10 titles from its first request.
        activity.findViewById(R.id.image_forward2).performClick();
        Backend.waitFor(() -> top() instanceof VodContentList);
        VodContentList list = (VodContentList) top();
        GridView grid = list.getView().findViewById(R.id.gridView);
        Backend.waitFor(() -> list.maxPage == 2 && grid.getAdapter().getCount() >= 10);
        // The grid's scroll listener is read by reflection from the AbsListView field. Calling
        // onScroll with the last item visible makes it ask for the next page, which brings the
        // list to 13 titles.
        EndlessScrollListener more = ReflectionHelpers.getField(grid, "mOnScrollListener");
        more.onScroll(grid, 0, grid.getAdapter().getCount(), grid.getAdapter().getCount()); // at the end
        Backend.waitFor(() -> grid.getAdapter().getCount() == 13);
        assertEquals("13 Titles / Most Viewed", text(R.id.text));
        // With maxPage reached, onLoadMore(4, 13) asks for nothing, and pageCount stays 3.
        assertFalse(more.onLoadMore(4, 13)); // past maxPage nothing more is asked for
        assertEquals(3, list.pageCount);

        // This fragment gets a url under the api path that the stub does not serve. Its progress
        // dialog opens at once and must close when the request fails rather than stay up.
        VodContentList broken = new VodContentList(); // a list whose page the back end does not serve
        Bundle b = new Bundle();
        b.putString("url", "https://" + Global.getHostname() + "api/client/missing?");
        b.putString("title", "New");
        broken.setArguments(b);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame, broken).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(broken.progressDialog.isShowing());
        Backend.waitFor(() -> !broken.progressDialog.isShowing()); // the failed request ends the loading dialog
    }

    @Test
    public void theGenreGridAndAGenreTapShowTheCategorysTitles() throws Exception {
        start(Backend.SUBSCRIBER, Backend.PASSWORD);
        Backend.waitFor(() -> count(R.id.genre_list) == 4);
        // The Genre heading opens the grid of all 4 genres.
        activity.findViewById(R.id.text_genre).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4 Titles / Genre", text(R.id.text));
        GridView genres = top().getView().findViewById(R.id.gridView);
        // Waits until the genre icons are loaded, then taps the first genre, Action, which holds 3
        // titles.
        Backend.waitForPicture(genres, R.id.icon);
        genres.performItemClick(null, 0, 0);
        Backend.waitFor(() -> top() instanceof GenreExpandFragment && text(R.id.text).endsWith("Action"));
        assertEquals("3 Titles / Action", text(R.id.text));

        AdapterView<?> row = activity.findViewById(R.id.genre_list);
        Backend.waitForPicture(row, R.id.channelLogo);
        // Position 3 of the home genre row is Family, which also holds 3 titles.
        row.performItemClick(null, 3, 3);
        Backend.waitFor(() -> top() instanceof GenreExpandFragment && text(R.id.text).endsWith("Family"));
        assertEquals("3 Titles / Family", text(R.id.text));
    }

    @Test
    public void searchShowsOneEntryPerTitleAndRefusesAnEmptyTerm() throws Exception {
        start(Backend.SUBSCRIBER, Backend.PASSWORD);
        Backend.waitFor(() -> count(R.id.gridView4) > 0);
        // The search is reached after a trip to a section list and back home.
        activity.findViewById(R.id.image_forward3).performClick(); // a list, then back home
        shadowOf(Looper.getMainLooper()).idle();
        top().getView().findViewById(R.id.back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same header button opens the search screen and, once there, runs the search.
        ImageView searchButton = activity.findViewById(R.id.button_header_back);
        searchButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof SearchFragment);
        EditText box = activity.findViewById(R.id.search_box);

        // With an empty box the search is refused: the field shows an error and the result line
        // still says there is no result.
        searchButton.performClick();
        assertEquals("Text Field is empty", box.getError().toString());
        assertEquals(activity.getString(R.string.text_no_result), text(R.id.text));

        // "station" gives a count of 1, in line with one entry per title. That entry carries
        // Station Nine's episode Arrival of season 1.
        box.setText("station");
        searchButton.performClick();
        Backend.waitFor(() -> text(R.id.text).endsWith(activity.getString(R.string.text_result_found)));
        assertEquals("1 " + activity.getString(R.string.text_result_found), text(R.id.text));
        GridItems found = (GridItems) ((GridView) top().getView().findViewById(R.id.gridView)).getItemAtPosition(0);
        assertEquals("Station Nine", found.getTitle());
        assertEquals("Arrival", found.getEpisodetitle());
        assertEquals("1", found.getSeason());
    }

    @Test
    public void theProviderLogoIsCachedAndShownInTheDrawer() throws Exception {
        start(Backend.SUBSCRIBER, Backend.PASSWORD);
        ImageView logo = activity.findViewById(R.id.drawer_logo);
        // The logo is fetched in the background. Once it is a bitmap, it is 120 pixels wide and
        // also saved under IMAGE_NAME_PROVIDER_LOGO in the files directory.
        Backend.waitFor(() -> logo.getDrawable() instanceof BitmapDrawable);
        assertEquals(120, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
        assertTrue(new File(activity.getFilesDir(), Global.IMAGE_NAME_PROVIDER_LOGO).isFile());
    }

    @Test
    public void theSyncStartedAfterSignInStoresTheThreeLists() throws Exception {
        start(Backend.SUBSCRIBER, Backend.PASSWORD);
        // Robolectric records started services without running them. The test therefore builds
        // SyncService from the recorded intent and runs its start command itself.
        Intent sync = shadowOf(activity).getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
        DatabaseHandler db = DatabaseHandler.getHelper(activity);
        // The sync writes three lists for the subscriber: 5 most viewed, 7 slider and 5
        // recommended items. The category ids are kept, and Station Nine comes first in most
        // viewed.
        Backend.waitFor(() -> db.getMostViewed(Backend.SUBSCRIBER, "mostviewed").size() == 5);
        assertEquals(7, db.getSliderData(Backend.SUBSCRIBER, "slider").size());
        assertEquals(5, db.getRecommendedData(Backend.SUBSCRIBER, "recommended").size());
        assertFalse(db.getRecommendedData(Backend.SUBSCRIBER, "recommended").get(0).getCategoryIds().isEmpty());
        assertEquals("Station Nine", db.getMostViewed(Backend.SUBSCRIBER, "mostviewed").get(0).getTitle());
    }
}
