/*
 * Checks that the package's launcher entry resolves to MobileActivity, and that after Robolectric
 * has run that activity through setup the fragment in R.id.frame is a visible VodChannelList.
 */
package org.calribex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import vod.VodChannelList;

@RunWith(AppTestRunner.class)
public class MobileActivityTest {

    @Test
    public void launcherShowsTheVodHome() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MobileActivity.class.getName(), launch.getComponent().getClassName());
        // setup() drives the activity through create, start and resume. This lets the initial
        // fragment transaction commit before the frame is queried.
        MobileActivity activity = Robolectric.buildActivity(MobileActivity.class, launch).setup().get();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertTrue(shown instanceof VodChannelList);
        assertTrue(shown.isVisible());
    }
}
