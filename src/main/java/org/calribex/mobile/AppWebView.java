/*
 * A WebView that POSTs stored form parameters to an app page, re-posts the page a few times when
 * loading fails, and reports the outcome to an owner. Load events from the inner client share the
 * retry counter and failure flag with loadAppPage. The order of calls matters: setOwner must come
 * before loadAppPage, because the client calls mOwner without a null check. saveState and
 * restoreState carry the POST parameters across view re-creation. On guide pages, touches are read
 * as horizontal swipes that shift the guide, or as taps.
 */
package org.calribex.mobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.http.util.EncodingUtils;

public class AppWebView extends WebView {
	/**
	 * Counted with the post-increment check mRetries++ < 3. Errors one to three each trigger a
	 * re-post, and the fourth error goes to the owner.
	 */
	private static final int MAX_RETRIES = 3;

	/**
	 * onAppWebViewLoaded fires for each page that finishes without a preceding error.
	 * onAppWebViewError fires only once the retries are used up.
	 */
	public interface AppWebViewOwner {
		public void onAppWebViewLoaded();

		public void onAppWebViewError(int errorCode, String message);
	}

	private class AppWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The view finishes a failed load too, after its error
			if (mFailed) {
				// Clearing the flag lets the finish of the re-post that follows be judged on its
				// own.
				mFailed = false;
				return;
			}
			// A success restores the full retry budget for any later error.
			mRetries = 0;
			mOwner.onAppWebViewLoaded();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Set before retrying so that the finish event belonging to this failed load is
			// swallowed instead of being reported as loaded.
			mFailed = true;
			// Retry the page a few times before reporting the error
			if (mRetries++ < MAX_RETRIES)
				postUrl(mAppPage,
						EncodingUtils.getBytes(mPostParams, "UTF-8"));
			else
				mOwner.onAppWebViewError(errorCode, description);
		}
	}

	private AppWebViewOwner mOwner;
	private String mAppPage;
	private String mPostParams;
	private int mRetries;
	private boolean mFailed;

	private float lastTouchX;
	private float lastTouchY;

	private long downTime;
	private float downXValue;

	/**
	 * Once set during a gesture it stays true until the next ACTION_DOWN, so moving back to the
	 * start point still counts as moved.
	 */
	private boolean hasMoved = false;

	@SuppressLint("SetJavaScriptEnabled")
	public AppWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Resources res = context.getResources();
		// The app colour resource is the default. A non-empty MobileActivity.backgroundColor
		// overrides it, and Color.parseColor throws on a string it can't parse.
		int bg = res.getColor(R.color.app_bgcolor);
		if (MobileActivity.backgroundColor != null
				&& !MobileActivity.backgroundColor.equals(""))
			bg = Color.parseColor(MobileActivity.backgroundColor);
		setBackgroundColor(bg);

		mRetries = 0;
	}

	/**
	 * The one-argument overload reuses whatever mPostParams holds, so calling it alone re-posts
	 * the previous parameters.
	 */
	public void loadAppPage(String appPage, String postParams) {
		mPostParams = postParams;
		loadAppPage(appPage);
	}

	public void loadAppPage(String appPage) {
		mAppPage = appPage;
		// A new page starts with a fresh retry budget.
		mRetries = 0;

		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);
		setClickable(true);
		setVerticalScrollBarEnabled(false);
		setWebViewClient(new AppWebViewClient());

		postUrl(mAppPage, EncodingUtils.getBytes(mPostParams, "UTF-8"));
	}

	public void setOwner(AppWebViewOwner owner) {
		mOwner = owner;
	}

	@Override
	public WebBackForwardList saveState(Bundle outState) {
		// Only the POST body is kept here; the page URL and retry state are not saved.
		outState.putString("webviewPostParams", mPostParams);
		return super.saveState(outState);
	}

	@Override
	public WebBackForwardList restoreState(Bundle inState) {
		mPostParams = inState.getString("webviewPostParams");
		return super.restoreState(inState);
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		boolean handled = super.onTouchEvent(evt);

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
					// Example: down at x=400 and up at x=250 after 300 ms gives a difference of
					// 150, which exceeds 100 while the time is under 500 ms, so shiftGuide(30)
					// runs.
					float difference = Math.abs(downXValue - currentX);

					long time = currentTime - downTime;

					// A quick horizontal swipe shifts the guide
					if (downXValue < currentX && time < 500 && difference > 100)
						loadUrl("javascript:shiftGuide(-30)");
					if (downXValue > currentX && time < 500 && difference > 100)
						loadUrl("javascript:shiftGuide(30)");
					// A swipe also exceeds the 10-pixel limit in moved, so it never doubles as a
					// click.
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
}
