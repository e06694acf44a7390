/*
 * Exercises MobileActivity's drawer web sections: guide and messages in the shared CustomWebView,
 * television in AppWebView, and the native VOD frame. Each test starts from a fresh stub back end,
 * a signed-in subscriber and a set-up activity. The helpers work as follows. open taps a drawer
 * entry. page fetches what the stub serves for a URL. tapFirstLink feeds a page's first href
 * through the view's client and checks the player intent. assertShown checks which of the three
 * content views is visible against the top of MobileActivity.pageStack. loadVideo is also called
 * directly, which shows how it sets Global's player type and properties.
 */
package org.calribex.mobile;

import static org.calribex.mobile.Global.MediaPlayerType.*;
import static org.calribex.mobile.javascript.MatrixViewerInterface.loadVideo;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.calribex.mobile.javascript.MatrixViewerInterface;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * J7: the drawer's web sections, their links and loadVideo calls, the app page's retries, the guide swipe;
 * then the rules: the link rule, the swipe thresholds, loadVideo's player type and properties from json.
 */
@RunWith(AppTestRunner.class)
public class WebSectionsTest {
    private MobileActivity activity;

    @Before
    public void start() throws Exception {
        Backend.fresh();
        Backend.signIn(Backend.SUBSCRIBER, Backend.PASSWORD);
        activity = Robolectric.buildActivity(MobileActivity.class).setup().get();
    }

    /** Taps the drawer entry; returns the section's web view. */
    private <T extends View> T open(int drawerItem, int webView) {
        // Guide and messages share one CustomWebView, so both return the same object.
        activity.findViewById(drawerItem).performClick();
        return activity.findViewById(webView);
    }

    /** The page as the stub serves it to the web view (posted the form when one is given). */
    private static String page(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A non-null form turns the request into a POST with the form as its body. setDoOutput
        // must be called before the output stream is opened.
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        // The body is decoded as UTF-8 whatever charset the response declares.
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** Taps the page's first link as the host does: through the view's client; returns the player's intent. */
    private Intent tapFirstLink(WebView view) throws Exception {
        // Finds the first double-quoted href in the page the view last loaded, fetched fresh from
        // the stub.
        Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(page(shadowOf(view).getLastLoadedUrl(), null));
        assertTrue(m.find());
        // The client must claim the link by returning true and start MatrixMediaPlayer with the
        // link as the intent's data.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, m.group(1)));
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(MatrixMediaPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(m.group(1), player.getDataString());
        return player;
    }

    private void assertShown(int viewId, int pageType) {
        // Exactly one of the three content views is VISIBLE and the other two are GONE. The page
        // type on top of pageStack must also match.
        for (int id : new int[]{R.id.frame, R.id.appWebView, R.id.customWebView})
            assertEquals(id == viewId ? View.VISIBLE : View.GONE, activity.findViewById(id).getVisibility());
        assertEquals(pageType, MobileActivity.pageStack.peek().type);
    }

    @Test
    public void guideAndMessagesShowTheirPagesWhoseStreamLinksStartThePlayer() throws Exception {
        CustomWebView web = open(R.id.drawer_item_guide, R.id.customWebView);
        assertShown(R.id.customWebView, GuiPage.PAGE_TYPE_GUIDE);
        assertEquals(Global.getApplicationPage() + "?page=guide", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("MatrixViewer") instanceof MatrixViewerInterface);
        // The loading dialog is the latest dialog after the guide opens. The client's
        // onPageFinished dismisses it.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertFalse(loading.isShowing());
        tapFirstLink(web);
        // A guide link sets the IPTV player type, and a messages link sets the VOD type.
        assertEquals(MEDIA_PLAYER_TYPE_IPTV, Global.mediaPlayerType);

        activity.findViewById(R.id.drawer_item_messages).performClick();
        assertShown(R.id.customWebView, GuiPage.PAGE_TYPE_MESSAGING);
        assertEquals(Global.getApplicationPage() + "?page=messages", shadowOf(web).getLastLoadedUrl());
        tapFirstLink(web);
        assertEquals(MEDIA_PLAYER_TYPE_VOD, Global.mediaPlayerType);

        activity.findViewById(R.id.drawer_item_video).performClick();
        assertShown(R.id.frame, GuiPage.PAGE_TYPE_VOD);
    }

    @Test
    public void backFromAWebSectionShowsTheSectionBeforeIt() throws Exception {
        CustomWebView web = open(R.id.drawer_item_guide, R.id.customWebView);
        open(R.id.drawer_item_messages, R.id.customWebView);
        // Back pops the web sections in reverse: messages to guide, reloading the guide URL, then
        // guide to the VOD frame. Only a back press from the VOD frame finishes the activity.
        activity.onBackPressed();
        assertShown(R.id.customWebView, GuiPage.PAGE_TYPE_GUIDE);
        assertEquals(Global.getApplicationPage() + "?page=guide", shadowOf(web).getLastLoadedUrl());
        activity.onBackPressed();
        assertShown(R.id.frame, GuiPage.PAGE_TYPE_VOD);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLinkCarriesNothingOfAnEarlierLoadVideoCall() throws Exception {
        // An earlier loadVideo call sets channel properties. Its started intent is drained so that
        // later checks see only the link's intent.
        loadVideo("rtsp://h/1", "602", "iptv", "{name:'Alpine Sport',title:'On now'}");
        shadowOf(activity).getNextStartedActivity();
        CustomWebView web = open(R.id.drawer_item_guide, R.id.customWebView);
        // create() alone builds the overlay views, so they can be inspected without starting
        // playback.
        MatrixMediaPlayer iptv = Robolectric.buildActivity(MatrixMediaPlayer.class, tapFirstLink(web)).create().get();
        // An IPTV player opened from a link has no channel name view, so the earlier call's
        // properties did not carry over.
        assertNull(iptv.findViewById(R.id.playback_control_txtName)); // no channel overlay
        open(R.id.drawer_item_messages, R.id.customWebView);
        Intent vod = tapFirstLink(web);
        // A VOD link's id extra matches the number in its /vod/ path. Its title extra is empty
        // rather than the earlier call's title.
        assertTrue(vod.getDataString().endsWith("/vod/" + vod.getStringExtra("id") + ".mp4"));
        assertEquals("", vod.getStringExtra("title"));
    }

    @Test
    public void tvPageLoadVideoOpensThePlayerWithTheChannelOverlay() throws Exception {
        AppWebView web = open(R.id.drawer_item_television, R.id.appWebView);
        assertShown(R.id.appWebView, GuiPage.PAGE_TYPE_IPTV);
        Bundle state = new Bundle();
        // The app page is loaded by POST. Its form parameters are read back from the saved state
        // under webviewPostParams so the same page can be fetched here.
        web.saveState(state);
        String html = page(Global.getApplicationPage(), state.getString("webviewPostParams"));
        // the page's Watch button: play(url, id, type, json) calls MatrixViewer.loadVideo
        Matcher m = Pattern.compile("play\\('([^']+)','([^']+)','([^']+)',(\\{[^}]+\\})\\)").matcher(html);
        // The groups are url, id, type and a json object, and the pattern only matches a json
        // object without nested braces.
        assertTrue(m.find());
        MatrixViewerInterface js = (MatrixViewerInterface) shadowOf(web).getJavascriptInterface("MatrixViewer");
        // The interface registered as MatrixViewer is called with the arguments the page's script
        // would pass.
        assertTrue(js.loadVideo(m.group(1), m.group(2), m.group(3), m.group(4)));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(m.group(1), started.getDataString());

        MatrixMediaPlayer player = Robolectric.buildActivity(MatrixMediaPlayer.class, started).create().get();
        // The title, channel name and description on the overlay come from the json passed with
        // the Watch button.
        assertEquals("On now", ((TextView) player.findViewById(R.id.playback_control_txtTitle)).getText().toString());
        assertEquals("News One", ((TextView) player.findViewById(R.id.playback_control_txtName)).getText().toString());
        assertEquals("News around the clock",
                ((TextView) player.findViewById(R.id.playback_control_txtDescription)).getText().toString());
    }

    @Test
    public void appPageRetriesThreeTimesThenShowsTheErrorAndAFinishedLoadResetsIt() throws Exception {
        AppWebView web = open(R.id.drawer_item_television, R.id.appWebView);
        // Resetting the dialog shadow keeps getLatestAlertDialog null until the app page shows its
        // own error.
        ShadowAlertDialog.reset();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Three failures, each followed by the finish the host also reports, stay below the error
        // threshold.
        for (int i = 0; i < 3; i++) {
            client.onReceivedError(web, -2, "host lookup", Global.getApplicationPage());
            client.onPageFinished(web, Global.getApplicationPage()); // the host finishes a failed load too
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A clean finish resets the count, so three more failures still show nothing. Only a
        // fourth failure in a row shows the error, whose message ends with the host's description.
        client.onPageFinished(web, Global.getApplicationPage());
        for (int i = 0; i < 3; i++) {
            client.onReceivedError(web, -2, "host lookup", Global.getApplicationPage());
            client.onPageFinished(web, Global.getApplicationPage());
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        client.onReceivedError(web, -2, "host lookup", Global.getApplicationPage());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertTrue(shadowOf(error).getMessage().toString().endsWith("host lookup"));

        final boolean[] loaded = {false};
        // The owner is installed after the error so that its loaded callback can be watched.
        web.setOwner(new AppWebView.AppWebViewOwner() {
            public void onAppWebViewLoaded() {
                loaded[0] = true;
            }

            public void onAppWebViewError(int errorCode, String message) {
            }
        });
        // The first finish after the error belongs to the failed load and is not reported as
        // loaded. The next finish is reported.
        client.onPageFinished(web, Global.getApplicationPage());
        assertFalse(loaded[0]); // the failed load is not a loaded page
        client.onPageFinished(web, Global.getApplicationPage());
        assertTrue(loaded[0]);
    }

    /** A horizontal swipe from x0 to x1 lasting ms; returns what the view loaded last. */
    private static String swipe(WebView view, float x0, float x1, long ms) {
        long t = SystemClock.uptimeMillis();
        // All three events share one down time and y of 200, so only x and the elapsed time vary
        // from swipe to swipe.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + ms / 2, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x1, 200, 0));
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void quickSwipeShiftsOnlyTheGuide() throws Exception {
        CustomWebView web = open(R.id.drawer_item_guide, R.id.customWebView);
        // A right-to-left swipe of 300 px in 200 ms shifts the guide by 30, and a left-to-right
        // swipe by -30. On the messages page the same swipe loads nothing.
        assertEquals("javascript:shiftGuide(30)", swipe(web, 400, 100, 200));
        assertEquals("javascript:shiftGuide(-30)", swipe(web, 100, 400, 200));
        open(R.id.drawer_item_messages, R.id.customWebView);
        String messages = shadowOf(web).getLastLoadedUrl();
        assertEquals(messages, swipe(web, 400, 100, 200));
    }

    @Test
    public void swipeThresholds() throws Exception {
        CustomWebView web = open(R.id.drawer_item_guide, R.id.customWebView);
        String guide = shadowOf(web).getLastLoadedUrl();
        // 100 px is too short and 500 ms too slow, while 101 px in 499 ms clears both. So the
        // distance limit lies above 100 px and the time limit is under 500 ms.
        assertEquals(guide, swipe(web, 300, 200, 100));     // 100 px is not enough
        assertEquals(guide, swipe(web, 400, 100, 500));     // 500 ms is too slow
        assertEquals("javascript:shiftGuide(30)", swipe(web, 301, 200, 499));
    }

    @Test
    public void linkRule() throws Exception {
        CustomWebView web = open(R.id.drawer_item_guide, R.id.customWebView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Both stream links, one ending .m3u8 and one .xms, start the player and set the IPTV
        // type.
        for (String stream : new String[]{"https://h/live/a.m3u8", "https://h/live/b.xms"}) {
            client.shouldOverrideUrlLoading(web, stream);
            assertEquals(stream, shadowOf(activity).getNextStartedActivity().getDataString());
            assertEquals(MEDIA_PLAYER_TYPE_IPTV, Global.mediaPlayerType);
        }
        // A non-stream link is still claimed, but it loads into the web view itself and starts no
        // activity.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://h/epg/app.aspx?page=guide&day=2"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("https://h/epg/app.aspx?page=guide&day=2", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void playerTypeIgnoresCaseAndAnythingElseIsRefused() {
        // Types match regardless of case. live is refused and leaves the type NONE. A null id is
        // refused too and starts no player.
        String[] types = {"IPTV", "Vod", "trailer", "DVR"};
        Global.MediaPlayerType[] parsed = {MEDIA_PLAYER_TYPE_IPTV, MEDIA_PLAYER_TYPE_VOD, MEDIA_PLAYER_TYPE_TRAILER,
                MEDIA_PLAYER_TYPE_DVR};
        for (int i = 0; i < types.length; i++) {
            assertTrue(loadVideo("rtsp://h/" + i, "1", types[i], "{}"));
            assertEquals(parsed[i], Global.mediaPlayerType);
            assertEquals("rtsp://h/" + i, shadowOf(activity).getNextStartedActivity().getDataString());
        }
        assertFalse(loadVideo("rtsp://h/x", "1", "live", "{}"));
        assertEquals(MEDIA_PLAYER_TYPE_NONE, Global.mediaPlayerType);
        assertFalse(loadVideo("rtsp://h/x", null, "iptv", "{}"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void playerPropertiesFromJson() {
        Global.hasData = false;
        // The json fills Global's channel, show, logo and watermark fields and sets the matching
        // hasData flags.
        loadVideo("https://h/vod/1001.mp4", "1001", "vod",
                "{name:'Ch 5',title:'Harbour Lights',description:'A keeper',logo:'https://h/l.png',watermark:'https://h/w.png'}");
        assertTrue(Global.hasData);
        assertEquals("Ch 5", Global.channelName);
        assertTrue(Global.hasDataShow);
        assertEquals("A keeper", Global.showDescription);
        assertTrue(Global.hasDataLogo);
        assertEquals("https://h/l.png", Global.LogoUrl);
        assertEquals("https://h/w.png", Global.waterMark);
        Intent vod = shadowOf(activity).getNextStartedActivity(); // a VOD title carries the page's id and title
        assertEquals("1001", vod.getStringExtra("id"));
        assertEquals("Harbour Lights", vod.getStringExtra("title"));

        // Empty json resets the fields to their defaults rather than keeping the previous call's
        // values.
        loadVideo("rtsp://h/1", "2", "iptv", "{}");
        assertEquals("Channel Unknown", Global.channelName);
        assertFalse(Global.hasDataShow);
        assertEquals("", Global.showTitle);
        assertEquals("No Description Available", Global.showDescription);
        assertFalse(Global.hasDataLogo);

        Global.hasData = false;
        // Text that is not json, or a null, still starts playback and records the id, but leaves
        // hasData false.
        assertTrue(loadVideo("rtsp://h/2", "3", "iptv", "not json"));
        assertFalse(Global.hasData);
        assertEquals("3", Global.mediaId);
        assertTrue(loadVideo("rtsp://h/3", "4", "iptv", null)); // no properties given
        assertEquals("4", Global.mediaId);
    }
}
