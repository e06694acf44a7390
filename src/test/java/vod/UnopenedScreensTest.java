package vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import com.google.android.exoplayer2.demo.DemoApplication;

import org.calribex.mobile.AppTestRunner;
import org.calribex.mobile.Backend;
import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.ParentalUtils;
import org.calribex.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.BackendStub;

/** J11: the screens, service and adapters no navigation opens, shown or started as a host would. */
@RunWith(AppTestRunner.class)
public class UnopenedScreensTest {

    private static MobileActivity home() throws Exception {
        Backend.fresh();
        Backend.signIn(Backend.SUBSCRIBER, Backend.PASSWORD);
        return Robolectric.buildActivity(MobileActivity.class).setup().get();
    }

    private static Fragment show(MobileActivity a, Fragment f, Bundle args) {
        a.ReplaceFragment(f, args);
        shadowOf(Looper.getMainLooper()).idle();
        return f;
    }

    private static Bundle account() {
        Bundle b = new Bundle();
        b.putString("username", Backend.SUBSCRIBER);
        b.putString("pass", Backend.PASSWORD);
        b.putString("provider", "us-demo");
        return b;
    }

    private static GridItems item(String id, String title, String season, String rated) {
        GridItems g = new GridItems();
        g.setId(id);
        g.setTitle(title);
        g.setSeason(season);
        g.setEpisode("1");
        g.setEpisodetitle("Episode " + id);
        g.setIntro("");
        g.setRated(rated);
        g.setImage_url("images/" + id + "-720.png");
        return g;
    }

    @Test
    public void categoriesListTheAccountsCategoriesAndOpenTheirTitles() throws Exception {
        MobileActivity a = home();
        Fragment f = show(a, new VodCategoriesFragment(), account());
        final GridView grid = (GridView) f.getView().findViewById(R.id.gridView);
        Backend.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        assertEquals("Action", ((GridItems) grid.getAdapter().getItem(0)).getTitle());
        Backend.waitForPicture(grid, R.id.icon);

        shadowOf(grid).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment titles = a.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertTrue(titles instanceof GenreExpandFragment);
        final GridView list = (GridView) titles.getView().findViewById(R.id.gridView);
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("Night Runner", ((GridItems) list.getAdapter().getItem(0)).getTitle());
        assertTrue(((TextView) titles.getView().findViewById(R.id.text)).getText().toString().endsWith("Action"));
    }

    @Test
    public void aRefusedAccountShowsTheBackEndsError() throws Exception {
        MobileActivity a = home();
        BackendStub.setPassword(Backend.SUBSCRIBER, "changed"); // the arguments' account, not a fixed one
        show(a, new VodCategoriesFragment(), account());
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("The subscriber parameter was not sent, or did not match"));
    }

    @Test
    public void tvShowsKeepOneEntryPerSeason() throws Exception {
        MobileActivity a = home();
        Bundle b = new Bundle();
        b.putSerializable("group", new ArrayList<>(Arrays.asList(item("2001", "Station Nine", "1", "PG-13"),
                item("2002", "Station Nine", "1", "PG-13"), item("2003", "Station Nine", "2", "PG-13"))));
        Fragment f = show(a, new TvShowsFragment(), b);
        GridView grid = (GridView) f.getView().findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Station Nine season 2", ((GridItems) grid.getAdapter().getItem(1)).getTitle());
        assertEquals("2 Filter/Episodes", ((TextView) f.getView().findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void bannerPagerBuildsOneSliderPerItem() throws Exception {
        MobileActivity a = home();
        ViewPager pager = new ViewPager(a);
        pager.setId(View.generateViewId());
        a.addContentView(pager, new ViewGroup.LayoutParams(400, 200));
        pager.setAdapter(new ImageFragmentPagerAdapter(a.getSupportFragmentManager(),
                new ArrayList<>(Arrays.asList(item("1001", "Harbour Lights", "0", "PG"), item("1002", "Night Runner", "0", "R")))));
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<String> shown = new ArrayList<>();
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof ImageSliderFragment)
                shown.add(((TextView) f.getView().findViewById(R.id.channelname)).getText().toString());
        assertEquals(Arrays.asList("Harbour Lights", "Night Runner"), shown);
    }

    @Test
    public void broadcastServiceSendsTheRatingAndStatusItRead() throws Exception {
        Backend.fresh();
        Backend.signIn(Backend.SUBSCRIBER, Backend.PASSWORD);
        Context app = RuntimeEnvironment.getApplication();
        DatabaseHandler.getHelper(app).insertRatings("R", "4");
        ParentalUtils.enable("1234", Global.getProvider(), "demo", "demo1234", Global.deviceType, Global.deviceId);
        ParentalUtils.setParentalRating("1234", 4, Global.getProvider(), "demo", "demo1234", Global.deviceType, Global.deviceId);
        final Intent[] sent = new Intent[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                sent[0] = i;
            }
        }, new IntentFilter("com.matrix.broadcast.string"));

        Robolectric.buildService(BroadcastService.class).create().startCommand(0, 1);
        Backend.waitFor(() -> sent[0] != null);
        assertEquals("4", sent[0].getStringExtra("rating"));
        assertEquals("true", sent[0].getStringExtra("parental"));
    }

    /** Every cell of an adapter no screen uses, at a locked rating "2" with parental control on. */
    @Test
    public void unusedAdaptersRenderTheirCells() throws Exception {
        Backend.fresh();
        Backend.signIn(Backend.SUBSCRIBER, Backend.PASSWORD);
        assertTrue(ParentalUtils.enable("1234", "us-demo", Backend.SUBSCRIBER, Backend.PASSWORD, 8, "x")); // as the start's own check stores it
        MobileActivity a = Robolectric.buildActivity(MobileActivity.class).setup().get();
        DatabaseHandler db = DatabaseHandler.getHelper(a);
        db.insertRatings("PG", "2");
        db.insertRatings("G", "1");
        db.updateIfExistsElseInsert("demo", "1001", "30", "120");
        DemoApplication.getInstance().StoreParentalStatus("true");
        ArrayList<GridItems> items = new ArrayList<>(Arrays.asList(item("1001", "Harbour Lights", "0", "PG"),
                item("1003", "The \"Lost\" Recipe", "0", "G")));
        GridView parent = new GridView(a);
        for (BaseAdapter adapter : new BaseAdapter[]{new ChannelAdapter(a, items, "2"),
                new GridAdapter3(a, items, "2"), new GridAdapter4(a, items, "2"), new GridAdapter5(a, items, "2")}) {
            View locked = adapter.getView(0, null, parent);
            View open = adapter.getView(1, null, parent);
            int image = adapter instanceof ChannelAdapter ? R.id.channelLogo : R.id.icon;
            int title = adapter instanceof ChannelAdapter ? R.id.channelname : R.id.titl;
            assertEquals(adapter.getClass().getSimpleName(), R.drawable.ic_lock,
                    shadowOf(((ImageView) locked.findViewById(image)).getDrawable()).getCreatedFromResId());
            assertTrue(((TextView) open.findViewById(title)).getText().toString().contains("Lost"));
            View recycled = adapter.getView(1, adapter.getView(0, null, parent), parent);
            assertTrue(((TextView) recycled.findViewById(title)).getText().toString().contains("Lost"));
        }
        for (BaseAdapter adapter : new BaseAdapter[]{new NewReleaseDetailAdapter(a, items, "2"),
                new RecommendedDetailAdapter(a, items, "2")}) {
            ProgressBar bar = (ProgressBar) adapter.getView(0, null, parent).findViewById(R.id.progress);
            assertEquals(120, bar.getMax());
            assertEquals(30, bar.getProgress());
            assertEquals("The Lost Recipe", ((TextView) adapter.getView(1, null, parent).findViewById(R.id.titl)).getText().toString());
        }
        RecyclerAdapter recycler = new RecyclerAdapter(items, a);
        RecyclerView rv = new RecyclerView(a);
        rv.setLayoutManager(new LinearLayoutManager(a));
        RecyclerView.ViewHolder h = recycler.createViewHolder(rv, recycler.getItemViewType(0));
        recycler.bindViewHolder(h, 0);
        assertEquals("Recommended", ((TextView) h.itemView.findViewById(R.id.text)).getText().toString()); // the header
        h = recycler.createViewHolder(rv, recycler.getItemViewType(1));
        recycler.bindViewHolder(h, 1);
        assertEquals("The \"Lost\" Recipe", ((TextView) h.itemView.findViewById(R.id.titl)).getText().toString());
    }
}
