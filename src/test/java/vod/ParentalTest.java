/*
 * Drives the drawer's Parental entry and the lock shown on titles in the home rows, section, genre
 * and search lists. given prepares the stub back end through ParentalUtils, stored fills what a
 * previous session would have left locally, and start builds the activity and waits until the home
 * rows and ratings table are loaded. Tests call them in that order. Dialogs are found by their
 * title or message text with dialog and confirmed with ok, and assertLocks searches every item's
 * view for ic_lock.
 */
package vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.demo.DemoApplication;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.calribex.mobile.AppTestRunner;
import org.calribex.mobile.Backend;
import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.ParentalUtils;
import org.calribex.mobile.R;
import org.calribex.mobile.gui.Parental_RatingRowLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J8: the drawer's Parental entry, its dialogs, and locked titles in the lists. */
@RunWith(AppTestRunner.class)
public class ParentalTest {
    /**
     * given enables the back end with this code, and the menu is opened with it.
     */
    private static final String CODE = "1234";
    /** The ratings at or above PG-13 (level 3), the level the locked tests set. */
    private static final List<String> LOCKED = Arrays.asList("PG-13", "R", "NC-17");
    /**
     * Set by start. dialog, menu, opensWithCode and grid all read from it.
     */
    private MobileActivity app;

    /** The back end's state before the start: -1 off, 0 on without a rating, else on with that rating. */
    private static void given(int rating) throws Exception {
        Backend.fresh();
        Backend.signIn(Backend.SUBSCRIBER, Backend.PASSWORD);
        if (rating >= 0)
            assertTrue(ParentalUtils.enable(CODE, "us-demo", Backend.SUBSCRIBER, Backend.PASSWORD, 8, "x"));
        // The rating number goes to the back end as is. The locked tests pass 3, which
        // setRatingLocksTheHomeRows shows to be PG-13 at level 3.
        if (rating > 0)
            assertTrue(ParentalUtils.setParentalRating(CODE, rating, "us-demo", Backend.SUBSCRIBER, Backend.PASSWORD, 8, "x"));
    }

    /** As a later start finds it: the ratings table filled, and the rating (if any) stored by the last session. */
    private static void stored(String rating) {
        // Levels run 1 to 5 in this order, so a lock at 3 covers PG-13, R and NC-17.
        String[] names = {"G", "PG", "PG-13", "R", "NC-17"};
        for (int i = 0; i < names.length; i++)
            DatabaseHandler.getHelper(RuntimeEnvironment.getApplication()).insertRatings(names[i], "" + (i + 1));
        if (rating != null) {
            // Storing "true" with the rating makes the start behave like a session that already
            // had parental control on.
            DemoApplication.getInstance().StoreRating(rating);
            DemoApplication.getInstance().StoreParentalStatus("true");
        }
    }

    private void start() throws Exception {
        app = Robolectric.buildActivity(MobileActivity.class).setup().get();
        // Waits for the real adapters of the new releases and TV rows, and for the ratings table,
        // since locks are decided from it.
        Backend.waitFor(() -> ((AdapterView<?>) app.findViewById(R.id.gridView4)).getAdapter() instanceof GridAdapter
                && ((AdapterView<?>) app.findViewById(R.id.tv_grid)).getAdapter() instanceof TvShowAdapter
                && DatabaseHandler.getHelper(app).getRatingCount() > 0);
    }

    /** Waits for the showing dialog whose title or message is the text. */
    private AlertDialog dialog(int text) throws Exception {
        String s = app.getString(text);
        // Progress dialogs and dismissed dialogs are skipped. "" + turns a missing title or
        // message into "null", which never equals the text.
        Backend.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && !(d instanceof ProgressDialog) && d.isShowing()
                    && (s.equals("" + shadowOf(d).getTitle()) || s.equals("" + shadowOf(d).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types the codes into the dialog's fields and confirms it. */
    private static void ok(AlertDialog d, String... codes) {
        // Codes go into the fields in this order, so at most two may be passed.
        int[] fields = {R.id.enterPassword, R.id.confirmPassword};
        for (int i = 0; i < codes.length; i++)
            ((EditText) d.findViewById(fields[i])).setText(codes[i]);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The drawer's Parental entry with parental control on, the right code, and the menu. */
    private AlertDialog menu() throws Exception {
        app.findViewById(R.id.drawer_item_parental).performClick();
        ok(dialog(R.string.parental_title), CODE);
        // The menu is up once the newest dialog contains the disable entry.
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.parental_menu_disable) != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static boolean status(String code) throws Exception {
        return ParentalUtils.getStatus(code, "us-demo", Backend.SUBSCRIBER, Backend.PASSWORD, 8, "x");
    }

    private static String ratingsXml() {
        return ParentalUtils.getRatingsXml("us-demo", Backend.SUBSCRIBER, Backend.PASSWORD, 8, "x");
    }

    /**
     * Depth-first: a view counts if it is an ImageView drawn from ic_lock or contains one at any
     * depth.
     */
    private static boolean showsLock(View v) {
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null)
            return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.ic_lock;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (showsLock(((ViewGroup) v).getChildAt(i)))
                return true;
        return false;
    }

    /** Each title shows the lock exactly when its rating is one of the locked ones. */
    private static void assertLocks(AdapterView<?> list, List<String> locked) {
        Adapter a = list.getAdapter();
        // An empty list would pass vacuously, so it must have titles.
        assertTrue(a.getCount() > 0);
        for (int i = 0; i < a.getCount(); i++) {
            GridItems item = (GridItems) a.getItem(i);
            // Each item is rendered without a recycled view, and the failure message names the
            // title.
            assertEquals(item.getTitle(), locked.contains(item.getRated()), showsLock(a.getView(i, null, list)));
        }
    }

    /** Opening a locked title asks for the code: a wrong one is refused, the right one opens it. */
    private void opensWithCode(AdapterView<?> list, String title) throws Exception {
        int pos = 0;
        // Walks to the first item with this title, which must be present in the list.
        while (!((GridItems) list.getAdapter().getItem(pos)).getTitle().equals(title))
            pos++;
        list.performItemClick(null, pos, pos);
        // The wrong code brings the incorrect-code dialog and opens nothing. A second tap with the
        // right code must then show the title's details.
        ok(dialog(R.string.parental_title), "9999");
        dialog(R.string.parental_incorrectcode);
        list.performItemClick(null, pos, pos);
        ok(dialog(R.string.parental_title), CODE);
        Backend.waitFor(() -> app.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof ContentDetail);
        assertEquals(title, ((TextView) app.findViewById(R.id.detail_title)).getText().toString());
    }

    /** The grid of the screen now shown, once it has titles. */
    private GridView grid() throws Exception {
        Backend.waitFor(() -> {
            Fragment f = app.getSupportFragmentManager().findFragmentById(R.id.frame);
            // The fragment's view may still be null while it is being created. Only a grid that
            // already has titles ends the wait.
            GridView g = f.getView() == null ? null : (GridView) f.getView().findViewById(R.id.gridView);
            return g != null && g.getAdapter() != null && g.getAdapter().getCount() > 0;
        });
        return app.getSupportFragmentManager().findFragmentById(R.id.frame).getView().findViewById(R.id.gridView);
    }

    @Test
    public void enableRefusesCodesThatDifferOrAreShort() throws Exception {
        given(-1);
        start();
        // Three rounds: codes that differ, a 3-digit code, then a matching pair. status(null)
        // being false before each round shows that the failed attempts left parental control off.
        String[][] codes = {{"1234", "1243"}, {"123", "123"}, {CODE, CODE}};
        int[] replies = {R.string.parental_setcode_codesdontmatch, R.string.parental_setcode_invalidvalue,
                R.string.parental_setcode_successful};
        AlertDialog reply = null;
        for (int i = 0; i < 3; i++) {
            assertFalse(status(null));
            app.findViewById(R.id.drawer_item_parental).performClick();
            // With control off, the entry first asks whether to enable, then asks for the code
            // twice.
            ok(dialog(R.string.parental_enabledialog));
            ok(dialog(R.string.parental_setcode), codes[i]);
            reply = dialog(replies[i]);
        }
        // Confirming the success reply leads straight to the code-protected menu.
        ok(reply);
        assertTrue(dialog(R.string.parental_title).findViewById(R.id.parental_menu_disable) != null);
        assertTrue(status(CODE));
    }

    @Test
    public void enteringTheCodeOpensTheMenu() throws Exception {
        given(0);
        start();
        app.findViewById(R.id.drawer_item_parental).performClick();
        // 9999 is refused before menu enters the right code.
        ok(dialog(R.string.parental_title), "9999");
        dialog(R.string.parental_incorrectcode);
        menu();
    }

    @Test
    public void changeCode() throws Exception {
        given(0);
        start();
        menu().findViewById(R.id.parental_menu_modify).performClick();
        // The new code is typed twice. Afterwards the back end accepts only 4321.
        ok(dialog(R.string.parental_modifycode), "4321", "4321");
        dialog(R.string.parental_modifycode_success);
        assertTrue(status("4321"));
        assertFalse(status(CODE));
    }

    @Test
    public void setRatingLocksTheHomeRows() throws Exception {
        given(0);
        start();
        // The New list is pushed over the Genre grid. Once the rating is set, the list on top must
        // be locked while the grid below stays unlocked.
        app.findViewById(R.id.text_genre).performClick(); // the Genre grid stays without locks,
        app.findViewById(R.id.text3).performClick(); // the New list over it takes the rating
        menu().findViewById(R.id.parental_menu_set_rating).performClick();
        AlertDialog ratings = dialog(R.string.parental_rating);
        // The rating rows sit in a container found by this numeric id, and the row whose rating is
        // PG-13 is tapped.
        ViewGroup rows = (ViewGroup) ratings.findViewById(923425);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((Parental_RatingRowLayout) rows.getChildAt(i)).getRating().getName().equals("PG-13"))
                rows.getChildAt(i).performClick();
        ok(ratings);
        dialog(R.string.parental_rating_successful);
        // The back end marks PG-13 at level 3, and the stored rating id becomes 3.
        assertTrue(ratingsXml().contains("<name>PG-13</name><level>3</level><parental>1"));
        assertEquals("3", DemoApplication.getInstance().getRatingId());
        assertLocks((AdapterView<?>) app.findViewById(R.id.gridView4), LOCKED);
        assertLocks(grid(), LOCKED);
        // Back on the Genre grid no title is locked. The next pop returns home.
        app.getSupportFragmentManager().popBackStackImmediate();
        assertLocks(grid(), Arrays.<String>asList());
        app.getSupportFragmentManager().popBackStackImmediate();

        // After the rating is removed, confirming the rating dialog with no row picked fails, and
        // the back end keeps no marked rating.
        menu().findViewById(R.id.parental_menu_remove_rating).performClick();
        dialog(R.string.parental_rating_successful);
        menu().findViewById(R.id.parental_menu_set_rating).performClick();
        ok(dialog(R.string.parental_rating)); // nothing picked
        dialog(R.string.parental_rating_failure);
        assertFalse(ratingsXml().contains("<parental>1"));
    }

    @Test
    public void removeRating() throws Exception {
        // The back end and the local store both start with rating 3 on.
        given(3);
        stored("3");
        start();
        menu().findViewById(R.id.parental_menu_remove_rating).performClick();
        dialog(R.string.parental_rating_successful);
        assertFalse(ratingsXml().contains("<parental>1"));
        // Removal leaves the rating id at 111 and the stored status at "false".
        assertEquals("111", DemoApplication.getInstance().getRatingId());
        assertEquals("false", DemoApplication.getInstance().isEnabled());
    }

    @Test
    public void disable() throws Exception {
        given(3);
        stored("3");
        start();
        menu().findViewById(R.id.parental_menu_disable).performClick();
        ok(dialog(R.string.parental_disable));
        dialog(R.string.parental_disable_successful);
        // Disabling turns off both the back end status and the stored one, and the home row then
        // shows no lock.
        assertFalse(status(null));
        assertEquals("false", DemoApplication.getInstance().isEnabled());
        assertLocks((AdapterView<?>) app.findViewById(R.id.gridView4), Arrays.<String>asList());
    }

    @Test
    public void hiddenChannelLocksStillWork() throws Exception {
        given(0);
        start();
        // The channel-lock entry is hidden, yet clicking it still opens the channel dialog.
        View entry = menu().findViewById(R.id.parental_menu_lock_unlock_channels);
        assertEquals(View.GONE, entry.getVisibility());
        entry.performClick();
        AlertDialog channels = dialog(R.string.parental_lockchannels);
        ((ViewGroup) ((ViewGroup) channels.findViewById(R.id.parental_scroll)).getChildAt(0)).getChildAt(1).performClick();
        ok(channels);
        dialog(R.string.parental_lockchannels_successful);
        // Its second child is tapped in the first row of the scroll content. The pattern then
        // expects an unlocked entry before Sport Live, a locked flag after its name and an
        // unlocked entry later.
        String xml = ParentalUtils.getChannelXml("us-demo", Backend.SUBSCRIBER, Backend.PASSWORD, 8, "x");
        assertTrue(xml, xml.matches("(?s).*<parental>0.*Sport Live.*<parental>1.*<parental>0.*"));
    }

    @Test
    public void lockedTitlesAskForTheCodeOnHomeSectionAndGenre() throws Exception {
        given(3);
        stored("3");
        start();
        Adapter home = ((AdapterView<?>) app.findViewById(R.id.gridView4)).getAdapter();
        assertLocks((AdapterView<?>) app.findViewById(R.id.gridView4), LOCKED);
        AdapterView<?> row = app.findViewById(R.id.gridView4);
        // The first on-screen cell is reused below. The loop keeps the last unlocked and the last
        // locked position.
        View cell = row.getChildAt(0);
        int open = 0, locked = 0;
        for (int i = 0; i < home.getCount(); i++)
            if (LOCKED.contains(((GridItems) home.getItem(i)).getRated())) locked = i; else open = i;
        // The same cell is bound to an unlocked title and at once to a locked one. The picture
        // load started for the first binding must not replace the lock when it finishes.
        home.getView(open, cell, row); // a recycled cell still loading its picture
        home.getView(locked, cell, row); // is bound to a locked title
        // About a second of real sleeps lets the background picture loads finish, while the main
        // looper runs their callbacks.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(showsLock(cell));
        AutoScrollViewPager pager = app.findViewById(R.id.viewpager);
        Backend.waitFor(() -> pager.getAdapter() instanceof ViewpagerAdapter && pager.getAdapter().getCount() > 0);
        // Every banner page must show the lock exactly when the home-row item with the same title
        // is locked.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            View page = (View) pager.getAdapter().instantiateItem(new FrameLayout(app), i);
            String title = ((TextView) page.findViewById(R.id.channelname)).getText().toString();
            for (int j = 0; j < home.getCount(); j++)
                if (((GridItems) home.getItem(j)).getTitle().equals(title))
                    assertEquals(title, LOCKED.contains(((GridItems) home.getItem(j)).getRated()), showsLock(page));
        }
        AdapterView<?> tv = app.findViewById(R.id.tv_grid);
        assertLocks(tv, LOCKED);
        // Station Nine in the TV row is locked. After the code, its detail's episode grid is
        // checked for locks as well.
        opensWithCode(tv, "Station Nine");
        assertLocks(grid(), LOCKED);
        app.getSupportFragmentManager().popBackStackImmediate();
        // The New section list and the first genre each hold a locked title that needs the code.
        app.findViewById(R.id.text3).performClick();
        assertLocks(grid(), LOCKED);
        opensWithCode(grid(), "Last Call");
        app.getSupportFragmentManager().popBackStackImmediate();
        // Two pops remove the detail and the section list.
        app.getSupportFragmentManager().popBackStackImmediate();
        ((AdapterView<?>) app.findViewById(R.id.genre_list)).performItemClick(null, 0, 0);
        assertLocks(grid(), LOCKED);
        opensWithCode(grid(), "Iron Valley");
    }

    @Test
    public void lockedSearchResultAsksForTheCode() throws Exception {
        given(3);
        stored("3");
        start();
        app.findViewById(R.id.button_header_back).performClick();
        // Search is opened and left before the rating reply arrives. The test waits until the
        // New_Prefs entry rat holds PG-13, and the search opened next must lock its results.
        app.getSupportFragmentManager().executePendingTransactions();
        app.getSupportFragmentManager().popBackStackImmediate(); // left before the rating's answer
        Backend.waitFor(() -> "PG-13".equals(app.getSharedPreferences("New_Prefs", 0).getString("rat", null)));
        app.findViewById(R.id.button_header_back).performClick();
        Backend.waitFor(() -> app.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof SearchFragment);
        ((EditText) app.findViewById(R.id.search_box)).setText("n");
        // The term "n" brings up results that include the locked Night Runner.
        app.findViewById(R.id.button_header_back).performClick();
        assertLocks(grid(), LOCKED);
        opensWithCode(grid(), "Night Runner");
    }

    @Test
    public void startTakesStatusAndRatingFromTheBackEnd() throws Exception {
        // Nothing is stored locally, so rating 4 and status "true" must come from the back end at
        // start.
        given(4);
        stored(null);
        start();
        Backend.waitFor(() -> "4".equals(DemoApplication.getInstance().getRatingId()));
        assertEquals("true", DemoApplication.getInstance().isEnabled());
    }

    @Test
    public void ratingLevelIsTheFirstStoredOr111() throws Exception {
        Backend.fresh();
        DatabaseHandler db = DatabaseHandler.getHelper(RuntimeEnvironment.getApplication());
        // An unknown name gives 111. With duplicates, the first inserted level is returned, and
        // the lookup is case-sensitive.
        assertEquals("111", db.getRatingLevel("PG"));
        db.insertRatings("PG", "2");
        db.insertRatings("PG", "7");
        assertEquals("2", db.getRatingLevel("PG"));
        assertEquals("111", db.getRatingLevel("pg"));
    }
}
