/*
 * Checks the rule GridAdapter applies when it draws a home-row title. The icon is ic_lock when
 * parental control is on and the title's rating level is at or above the lock level, and grey
 * otherwise. picture renders a single-item adapter and returns the drawable's resource id. Rating
 * levels come from the ratings table, so the test fills it before any call.
 */
package vod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.demo.DemoApplication;

import java.util.ArrayList;

import org.calribex.mobile.AppTestRunner;
import org.calribex.mobile.Backend;
import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The lock rule of the home rows: with parental control on, a title whose rating level is at or
 * above the locked level shows the lock; an unknown rating counts as level 111; "" locks nothing.
 */
@RunWith(AppTestRunner.class)
public class LockRuleTest {

    /**
     * Renders position 0 into a throwaway FrameLayout parent and reads the resource the icon's
     * drawable was created from.
     */
    private static int picture(String lockLevel, String rated) {
        Context app = RuntimeEnvironment.getApplication();
        GridItems item = new GridItems();
        item.setTitle("T");
        item.setRated(rated);
        item.setImage_url("images/1001-720.png");
        ArrayList<GridItems> items = new ArrayList<>();
        items.add(item);
        ImageView image = new GridAdapter(app, items, lockLevel).getView(0, null, new FrameLayout(app)).findViewById(R.id.icon);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void titlesAtOrAboveTheLockedLevelShowTheLock() throws Exception {
        Backend.fresh();
        DatabaseHandler db = DatabaseHandler.getHelper(RuntimeEnvironment.getApplication());
        // PG is level 2 and R is level 4. Any other name is looked up as 111.
        db.insertRatings("PG", "2");
        db.insertRatings("R", "4");
        DemoApplication.getInstance().StoreParentalStatus("true");
        // With lock level 4, R (4) and the unknown rating (111) are locked, while PG (2) is not.
        // An empty lock level leaves even R unlocked.
        assertEquals(R.drawable.ic_lock, picture("4", "R"));
        assertEquals(R.drawable.ic_lock, picture("4", "unknown"));
        assertEquals(R.drawable.grey, picture("4", "PG"));
        assertEquals(R.drawable.grey, picture("", "R"));

        // With parental control off nothing is locked, whatever the levels.
        DemoApplication.getInstance().StoreParentalStatus("false");
        assertEquals(R.drawable.grey, picture("4", "R"));
    }
}
