package org.calribex.mobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Stack;

import org.calribex.mobile.javascript.MatrixViewerInterface;

import vod.SyncService;
import vod.VodActivity;
import vod.VodChannelList;

/**
 * The launcher. Signs the subscriber in on first start, runs the VOD screens of VodActivity, and
 * shows the back end's web sections (TV, Guide, Messages) from the drawer.
 */
public class MobileActivity extends VodActivity implements AppWebView.AppWebViewOwner {
	public static String backgroundColor;
	public static Stack<GuiPage> pageStack = new Stack<GuiPage>();
	public static Context ctx;
	public static boolean isVODTrailer;
	public static boolean hasIptvExpired;
	public static boolean hasVodExpired;
	/** Type name of the network the app started on. */
	public static String NETWORK;

	private AppWebView appWebView;
	private CustomWebView customWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ctx = this;
		NETWORK = CheckNetworkStatus.getNetworkType(this);
		super.onCreate(savedInstanceState);
		appWebView = (AppWebView) findViewById(R.id.appWebView);
		appWebView.setOwner(this);
		appWebView.addJavascriptInterface(new MatrixViewerInterface(), "MatrixViewer");
		customWebView = (CustomWebView) findViewById(R.id.customWebView);
		customWebView.setContext(this);
		customWebView.addJavascriptInterface(new MatrixViewerInterface(), "MatrixViewer");
		pageStack.clear();
		pageStack.push(new GuiPage(GuiPage.PAGE_ID_VOD, null));
		showProviderLogo();
		if (Global.getUser() == null || Global.getUser().getUsername() == null)
			signIn(null);
		else
			onSignedIn();
	}

	/**
	 * Asks for the subscriber ID and password until both are given and the back end accepts
	 * them, then saves them. The message, if any, tells why it asks again.
	 */
	private void signIn(CharSequence message) {
		final View form = getLayoutInflater().inflate(R.layout.dialog_sign_in, null);
		new AlertDialog.Builder(this)
				.setTitle(R.string.sign_in_title)
				.setMessage(message)
				.setView(form)
				.setCancelable(false)
				.setPositiveButton(R.string.sign_in_confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String id = ((EditText) form.findViewById(R.id.subscriberId)).getText().toString().trim();
						String password = ((EditText) form.findViewById(R.id.subscriberPassword)).getText().toString();
						if (id.length() == 0 || password.length() == 0) {
							signIn(null);
							return;
						}
						authenticate(new User(id, password));
					}
				}).show();
	}

	/**
	 * Asks the authentication page, off the main thread, whether the back end accepts the
	 * subscriber; saves an accepted one and shows the home, else asks again. No answer counts
	 * as a refusal.
	 */
	private void authenticate(final User user) {
		new Thread(new Runnable() {
			public void run() {
				boolean accepted = false;
				try {
					URLConnection conn = new URL(Global.getAuthenticationPage()).openConnection();
					conn.setDoOutput(true);
					OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
					writer.write(subscriberForm(user) + "&action=login");
					writer.close();
					accepted = read(conn.getInputStream()).contains("<result>1</result>");
				} catch (Exception e) {
				}
				final boolean signedIn = accepted;
				runOnUiThread(new Runnable() {
					public void run() {
						if (!signedIn) {
							signIn(getString(R.string.sign_in_refused));
							return;
						}
						Global.saveProfile(MobileActivity.this, user);
						ReplaceFragment(new VodChannelList(), new Bundle());
						onSignedIn();
					}
				});
			}
		}).start();
	}

	private void onSignedIn() {
		startService(new Intent(this, SyncService.class));
		ImageCacheManager.getInstance(this).downloadImageToCache(new ImageCacheManager.DownloadListener() {
			public void onDownloadComplete(String name, ImageCacheManager.DownloadStatus status, int statusCode) {
				if (status == ImageCacheManager.DownloadStatus.DOWNLOAD_STATUS_COMPLETE)
					runOnUiThread(new Runnable() {
						public void run() {
							showProviderLogo();
						}
					});
			}
		}, Global.IMAGE_NAME_PROVIDER_LOGO, Global.getProviderLogoUrl(this));
	}

	private void showProviderLogo() {
		Bitmap logo = ImageCacheManager.getInstance(this).getCachedImage(Global.IMAGE_NAME_PROVIDER_LOGO);
		if (logo != null)
			((ImageView) findViewById(R.id.drawer_logo)).setImageBitmap(logo);
	}

	/**
	 * The subscriber's form fields, as the back end's pages take them.
	 */
	private static String subscriberForm(User user) throws Exception {
		return "subscriberID=" + URLEncoder.encode(user.getServerUsername(), "UTF-8")
				+ "&password=" + URLEncoder.encode(user.getServerPassword(), "UTF-8")
				+ "&ispID=" + URLEncoder.encode(Global.getProvider(), "UTF-8")
				+ "&deviceType=" + Global.deviceType
				+ "&deviceID=" + URLEncoder.encode(Global.deviceId, "UTF-8");
	}

	public static boolean checkIptvDates() {
		return checkDates("iptv");
	}

	public static boolean checkVodDates() {
		return checkDates("vod");
	}

	/**
	 * Asks the media-check page whether the subscriber's access to the media is in force today.
	 * No answer counts as not in force.
	 */
	private static boolean checkDates(String media) {
		try {
			URL url = new URL(Global.getMediaCheckPage() + "?" + subscriberForm(Global.getUser()) + "&media=" + media);
			return read(url.openStream()).indexOf("<" + media + ">1") > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/** A page's whole answer, its lines joined. */
	private static String read(InputStream stream) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
		StringBuilder body = new StringBuilder();
		String line;
		while ((line = in.readLine()) != null)
			body.append(line);
		in.close();
		return body.toString();
	}

	/**
	 * Opens the player on the url, as IPTV or VOD. A VOD title from a web page carries the id
	 * and title the page gave.
	 */
	public void loadVideoActivity(String url, Global.MediaPlayerType type) {
		Global.mediaPlayerType = type;
		Intent intent = new Intent(this, MatrixMediaPlayer.class);
		intent.setData(Uri.parse(url));
		if (type == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_VOD) {
			intent.putExtra("id", Global.mediaId);
			intent.putExtra("title", Global.showTitle);
		}
		startActivity(intent);
	}

	/**
	 * Shows one web view in place of the VOD screens, or the VOD screens when view is null.
	 */
	private void showSection(View view, GuiPage page) {
		findViewById(R.id.frame).setVisibility(view == null ? View.VISIBLE : View.GONE);
		appWebView.setVisibility(view == appWebView ? View.VISIBLE : View.GONE);
		customWebView.setVisibility(view == customWebView ? View.VISIBLE : View.GONE);
		pageStack.push(page);
	}

	private void showCustomPage(int pageId, String section) {
		showSection(customWebView, new GuiPage(pageId, null));
		customWebView.setDialog(ProgressDialog.show(this, "", getString(R.string.loading_message)));
		customWebView.loadUrl(Global.getApplicationPage() + "?page=" + section);
	}

	@Override
	public void onClickIptvMenu(View v) {
		super.onClickIptvMenu(v);
		showSection(appWebView, new GuiPage(GuiPage.PAGE_ID_IPTV, null));
		try {
			appWebView.loadAppPage(Global.getApplicationPage(), subscriberForm(Global.getUser()));
		} catch (Exception e) {
			onAppWebViewError(0, e.getMessage());
		}
	}

	@Override
	public void onClickVodMenu(View v) {
		super.onClickVodMenu(v);
		showSection(null, new GuiPage(GuiPage.PAGE_ID_VOD, null));
	}

	@Override
	public void onClickGuideMenu(View v) {
		super.onClickGuideMenu(v);
		showCustomPage(GuiPage.PAGE_ID_GUIDE, "guide");
	}

	@Override
	public void onClickMessagesMenu(View v) {
		super.onClickMessagesMenu(v);
		showCustomPage(GuiPage.PAGE_ID_MESSAGING, "messages");
	}

	/**
	 * Back from a web section shows the section before it, as the drawer opens it; on the VOD
	 * screens, or with only the first page left, back acts as the VOD screens have it.
	 */
	@Override
	public void onBackPressed() {
		if (pageStack.size() < 2 || pageStack.peek().type == GuiPage.PAGE_TYPE_VOD) {
			super.onBackPressed();
			return;
		}
		pageStack.pop();
		int type = pageStack.pop().type;
		if (type == GuiPage.PAGE_TYPE_IPTV)
			onClickIptvMenu(null);
		else if (type == GuiPage.PAGE_TYPE_GUIDE)
			onClickGuideMenu(null);
		else if (type == GuiPage.PAGE_TYPE_MESSAGING)
			onClickMessagesMenu(null);
		else
			onClickVodMenu(null);
	}

	public void onAppWebViewLoaded() {
	}

	public void onAppWebViewError(int errorCode, String message) {
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.error_page) + "\n" + message)
				.setPositiveButton(R.string.error_dialog_confirm, null)
				.show();
	}
}
