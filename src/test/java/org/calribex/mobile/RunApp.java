/*
 * Runs the app end to end against the stub back end. It builds the launcher activity, answers the
 * sign-in dialog and waits until every home row holds real titles. It then prints each row under
 * its header and draws the window into a PNG. rows and headers are parallel arrays, so index i in
 * one must match index i in the other.
 */
package org.calribex.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import vod.GridItems;

/**
 * The README's start command: the stub back end, then the launcher under Robolectric, signed in
 * as the stub subscriber; prints the VOD home's rows and saves a screenshot.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1400dp")
public class RunApp {

    @Test
    public void run() throws Exception {
        Backend.fresh();
        final MobileActivity activity = Robolectric.buildActivity(MobileActivity.class).setup().get();
        // The sign-in dialog is taken as the latest AlertDialog shown during setup, so it must be
        // read before anything else opens a dialog.
        AlertDialog signIn = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Backend.submit(signIn, Backend.SUBSCRIBER, Backend.PASSWORD);
        final int[] rows = {R.id.gridView4, R.id.gridView3, R.id.gridView5, R.id.genre_list, R.id.tv_grid};
        Backend.waitFor(() -> {
            for (int id : rows) {
                Adapter a = ((AdapterView<?>) activity.findViewById(id)).getAdapter();
                // A row counts as loaded only when it has an adapter, at least one item, and a
                // first item that is not an Integer.
                if (a == null || a.getCount() == 0 || a.getItem(0) instanceof Integer)
                    return false;
            }
            return true;
        });
        // Ten rounds of 300 ms looper time plus 200 ms of real sleep give the background picture
        // loads time to finish.
        for (int i = 0; i < 10; i++) { // the pictures load and fade in
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(200);
        }

        System.out.println("Signed in as " + Global.getUser().getUsername() + "; VOD home:");
        int[] headers = {R.id.text3, R.id.text2, R.id.text5, R.id.text_genre, R.id.tv_text};
        for (int i = 0; i < rows.length; i++) {
            Adapter a = ((AdapterView<?>) activity.findViewById(rows[i])).getAdapter();
            StringBuilder titles = new StringBuilder();
            for (int j = 0; j < a.getCount(); j++)
                titles.append(j > 0 ? ", " : "").append(((GridItems) a.getItem(j)).getTitle());
            System.out.println("  " + ((TextView) activity.findViewById(headers[i])).getText() + ": " + titles);
        }

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size from the 400 by 1400 dp qualifiers.
        // Native graphics mode makes draw render real pixels.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The path is relative to the working directory, so the file lands under its target
        // folder.
        File png = new File("target/vod-home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
