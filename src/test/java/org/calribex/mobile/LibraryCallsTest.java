package org.calribex.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.BackendStub;
import vod.GridItems;

/** J12: the library calls, as their callers make them. */
@RunWith(AppTestRunner.class)
public class LibraryCallsTest {
    private static final byte[] DATA = "subscriber=demo&password=demo1234".getBytes();

    @Test
    public void encryptThenDecryptWithTheSessionKeyGivesBackTheData() throws Exception {
        Backend.fresh();
        byte[] sealed = MXEncrypt.encrypt("session-42", DATA);
        assertFalse(Arrays.equals(DATA, sealed));
        assertArrayEquals(DATA, MXEncrypt.decrypt("session-42".getBytes(), sealed));
    }

    @Test
    public void anEmptyKeyLeavesTheDataAsItIs() throws Exception {
        Backend.fresh();
        assertArrayEquals(DATA, MXEncrypt.encrypt("", DATA));
        assertArrayEquals(DATA, MXEncrypt.decrypt(new byte[0], DATA));
    }

    /** A new process: Global's static state is gone, and the application initializes it again. */
    private static void start(Context app) throws Exception {
        for (String name : new String[]{"user", "isActivated", "uniqueID", "deviceId"}) {
            Field f = Global.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, f.getType() == boolean.class ? (Object) false : null);
        }
        Global.initialize(app);
    }

    @Test
    public void profileActivationAndDeviceIdSurviveARestart() throws Exception {
        Backend.fresh();
        Context app = RuntimeEnvironment.getApplication();
        start(app);
        Backend.signIn("quest", "sea?shell"); // saved as "quest?sea?shell"
        Global.setActivated(app, true);
        String device = Global.deviceId;
        start(app);
        assertEquals("quest", Global.getUser().getUsername());
        assertEquals("sea?shell", Global.getUser().getPassword());
        assertTrue(Global.isActivated());
        assertEquals(device, Global.deviceId);
    }

    private static GridItems title(String id, String name) {
        GridItems g = new GridItems();
        g.setId(id);
        g.setTitle(name);
        g.setRated("PG");
        g.setCategories("[{\"id\":\"12\"}]");
        return g;
    }

    @Test
    public void databaseRowsReadBackAsWritten() throws Exception {
        Backend.fresh();
        DatabaseHandler db = DatabaseHandler.getHelper(RuntimeEnvironment.getApplication());
        db.updateIfExistsElseInsert("demo", "1001", "30000", "104000");
        assertEquals("30000", db.getLastPosition("1001", "demo"));
        assertEquals("104000", db.getTotalLength("1001", "demo"));

        db.currentWatchingInsertUpdate("Harbour Lights", "images/1001-720.png", null, "1001", "A keeper", "Ana Ruiz",
                "Tom Hale", "2024", "104", "0", "48", "PG", "false", "PG", "0", "", "0", "", "[{\"id\":\"12\"}]", "demo");
        GridItems watching = db.getCurrentWatching("demo").get(0);
        assertEquals("Harbour Lights", watching.getTitle());
        assertEquals("12", watching.getCategoryIds().get(0).getId());

        db.syncSliderData(title("1001", "Harbour Lights"), "demo", "slider", "1001");
        db.syncRecommendedData(title("1003", "The Lost Recipe"), "demo", "recommended", "1003");
        db.syncMostviewed(title("2001", "Station Nine"), "demo", "mostviewed", "2001");
        assertEquals("Harbour Lights", db.getSliderData("demo", "slider").get(0).getTitle());
        assertEquals("The Lost Recipe", db.getRecommendedData("demo", "recommended").get(0).getTitle());
        assertEquals("12", db.getMostViewed("demo", "mostviewed").get(0).getCategoryIds().get(0).getId());
    }

    /** One row per title and subscriber: writing again updates it; other subscribers and lists stay apart. */
    @Test
    public void rowsAreKeptOnePerTitleSubscriberAndList() throws Exception {
        Backend.fresh();
        DatabaseHandler db = DatabaseHandler.getHelper(RuntimeEnvironment.getApplication());
        db.updateIfExistsElseInsert("demo", "1001", "30000", "104000");
        db.updateIfExistsElseInsert("demo", "1001", "60000", "104000");
        assertEquals("60000", db.getLastPosition("1001", "demo"));
        assertEquals("0", db.getLastPosition("1001", "empty"));

        for (String id : new String[]{"1001", "1003", "1001"})
            db.currentWatchingInsertUpdate("T" + id, null, null, id, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, "[]", "demo");
        ArrayList<String> order = new ArrayList<>();
        for (GridItems g : db.getCurrentWatching("demo"))
            order.add(g.getId());
        assertEquals(Arrays.asList("1003", "1001"), order);

        db.syncSliderData(title("1001", "Harbour Lights"), "demo", "slider", "1001");
        db.syncSliderData(title("1001", "Harbour Lights 2"), "demo", "slider", "1001");
        assertEquals(1, db.checkData("demo", "slider"));
        assertEquals("Harbour Lights 2", db.getSliderData("demo", "slider").get(0).getTitle());
        assertEquals(0, db.checkData("demo", "recommended"));
    }

    @Test
    public void playerLogoutTellsTheBackEnd() throws Exception {
        Backend.fresh();
        Backend.signIn("demo", "demo1234");
        Robolectric.buildActivity(MatrixMediaPlayer.class).get().logout();
        assertEquals(1, BackendStub.logouts("demo"));
    }
}
