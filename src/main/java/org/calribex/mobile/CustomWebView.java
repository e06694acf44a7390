/*
 * A general-purpose WebView for app content. Each new view starts with its history and cache
 * cleared and JavaScript enabled. Stream links are routed to MobileActivity.loadVideoActivity, and
 * the host context must be a MobileActivity for the cast to work. An optional loading dialog set
 * through setDialog is dismissed when a page finishes. On guide pages, touches are read as swipes
 * or taps in the same way as AppWebView, with the same 10-pixel, 100-pixel and 500 ms thresholds.
 */
package org.calribex.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.calribex.mobile.Global.MediaPlayerType;

public class CustomWebView extends WebView {
	private class CustomWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			if(dialog!=null){
				// Dismissing only a showing dialog avoids acting on one already closed; nulling it
				// afterwards means each setDialog covers only the next finished page.
				if(dialog.isShowing())
					dialog.dismiss();
			}
			dialog = null;
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Errors are only logged here, with no retry and no report to the activity.
			Log.e("ERROR",""+errorCode);
			Log.e("ERROR",""+description);
			Log.e("ERROR",""+failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Stream links open in the video player, everything else stays in the view. A link
			// carries nothing of an earlier loadVideo call: no overlay data, and a VOD link's id
			// is its stream name (vod/<id>.mp4) and it has no title.
			if(url.startsWith("rtsp") || url.endsWith(".m3u8") || url.endsWith(".xms") ){
				// The branches are tested in order, so an rtsp link that also ends in mp4 still
				// opens as IPTV.
				Global.hasData = false;
				((MobileActivity)getContext()).loadVideoActivity(url, MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV);
				return true;
			} else if(url.endsWith("mp4")){
				Global.hasData = false;
				// Example: a path ending in vod/1234.mp4 has last segment 1234.mp4, and the
				// optional-dot pattern strips it to 1234. A segment like abcmp4 becomes abc.
				Global.mediaId = Uri.parse(url).getLastPathSegment().replaceFirst("\\.?mp4$", "");
				Global.showTitle = "";
				((MobileActivity)getContext()).loadVideoActivity(url, MediaPlayerType.MEDIA_PLAYER_TYPE_VOD);
				return true;
			} else{
				// Returning true after loading the link here keeps all navigation inside this view
				// rather than handing it to another app.
				view.loadUrl(url);
				return true;
			}
	    }
	}

	AlertDialog error;
	private Dialog dialog;
	private MobileActivity ctx;
	private float lastTouchX;
	private float lastTouchY;
	long downTime ;
	float downXValue;
	@SuppressLint("SetJavaScriptEnabled")
	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// In the layout editor preview the setup below is skipped, so the view renders bare.
		if (isInEditMode())
			return;

		clearHistory();
		clearCache(true);

		WebSettings webSettings = getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);
		setKeepScreenOn(true);
		setVerticalScrollBarEnabled(false);
		setClickable(true);
		dialog = null;

		Resources res = context.getResources();
		int bg = res.getColor(R.color.app_bgcolor);
		if(MobileActivity.backgroundColor!=null && !MobileActivity.backgroundColor.equals(""))
			bg = Color.parseColor(MobileActivity.backgroundColor);
		setBackgroundColor(bg);

		setWebViewClient(new CustomWebViewClient());
	}

	private boolean hasMoved = false;

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		boolean handled = super.onTouchEvent(evt);

		// With no page stack there is no page type to check, and the view only reports whether it
		// consumed the event.
		if (MobileActivity.pageStack == null || MobileActivity.pageStack.isEmpty())
			return handled || isClickable();

		GuiPage curPage = MobileActivity.pageStack.peek();

		if (isClickable()) {
			if (curPage.type == GuiPage.PAGE_TYPE_GUIDE) {
				switch (evt.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastTouchX = evt.getX();
					lastTouchY = evt.getY();
					downXValue = evt.getX();
					downTime = evt.getEventTime();
					hasMoved = false;
					break;

				case MotionEvent.ACTION_UP:
					float currentX = evt.getX();
					long currentTime = evt.getEventTime();
					float difference = Math.abs(downXValue - currentX);

					// Example: down at x=100 and up at x=260 after 200 ms gives a difference of
					// 160 with downX less than currentX, so shiftGuide(-30) runs.
					long time = currentTime - downTime;

					// A quick horizontal swipe shifts the guide
					if (downXValue < currentX && time < 500 && difference > 100)
						loadUrl("javascript:shiftGuide(-30)");
					if (downXValue > currentX && time < 500 && difference > 100)
						loadUrl("javascript:shiftGuide(30)");
					if (!moved(evt))
						performClick();
					break;

				case MotionEvent.ACTION_MOVE:
					hasMoved = moved(evt);
				}
			}
		}

		return handled || isClickable();
	}

	private boolean moved(MotionEvent evt) {
		return hasMoved
				|| Math.abs(evt.getX() - lastTouchX) > 10
				|| Math.abs(evt.getY() - lastTouchY) > 10;
	}

	/**
	 * The dialog is dismissed by the next onPageFinished, so set it just before starting the load
	 * it covers.
	 */
	public void setDialog(Dialog d){
		dialog = d;
	}

	public void setContext(MobileActivity c){
		ctx = c;
	}
	
}
