/*
 * Holds process-wide static state. initialize fills it in a fixed order: the persistent device id
 * first, then server host and page paths from resources, the CPU BogoMIPS value, the JSON profile,
 * and the legacy user file. It must run before any getter, since the URL builders and getUser read
 * only these fields. The JSON profile in private storage holds the activation flag, auth type and
 * refresh token. Every setter rewrites the whole file with the current values, so the three fields
 * always persist together. The public media fields are shared between screens: for example,
 * CustomWebView writes hasData, mediaId and showTitle just before starting the video activity.
 */
package org.calribex.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONObject;

public class Global {
	public static enum AuthenticationType {
		Normal,
		AutoCreate,
		OAuthv2
	}

	public static enum MediaPlayerType {
		MEDIA_PLAYER_TYPE_NONE,
		MEDIA_PLAYER_TYPE_IPTV,
		MEDIA_PLAYER_TYPE_VOD,
		MEDIA_PLAYER_TYPE_TRAILER,
		MEDIA_PLAYER_TYPE_DVR,
	}

	private static int bogoMipsValue;

	public static int deviceType;
	public static String deviceId;

	@Deprecated
	private static final String DATA_FILE_NAME = "CalriBex_Mobile_Player_App_Data";

	private static final String PROFILE_FILE = "profile.data";
	
	private static String hostname;
	private static String provider;
	private static String pageAuthentication;
	private static String pageApplication;
	private static String pageTransaction;
	private static String pageMediaCheck;
	private static String pageParental;
	
	private static String pageProviderLogo;

	private static String pageEcho;

	private static User user;

	private static AuthenticationType mAuthType;
	private static String mAccessToken;
	private static String mRefreshToken;
	private static boolean isActivated;

	private static String uniqueID = null;
	private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
	
	public static String telephonySubscriberId;
	
	public static String telephonySimCountry;
	public static String telephonySimOperator;
	public static String telephonySimOperatorName;
	
	public static String telephonyNetworkCountry;
	public static String telephonyNetworkOperator;
	public static String telephonyNetworkOperatorName;
	
	public static String telephonyMobileNumber;

	public static String ChannelID;
	public static URL channelLogoUrl;
	public static String LogoUrl;
	
	public static boolean hasData;
	public static boolean hasDataShow;
	public static boolean hasDataLogo;
	
	public static String showTitle;
	public static String showDescription;
	public static String waterMark;
	public static String mediaId;
	
	public static Bitmap channelLogo;

	public static String channelName;

	public static MediaPlayerType mediaPlayerType;

	public static void initialize(Context context)
	{
		Resources res = context.getResources();
		
		deviceId = id(context);
		// R.string.deviceID must hold an integer. A NumberFormatException here is not caught and
		// propagates out of initialize.
		deviceType = Integer.parseInt(res.getString(R.string.deviceID));
		hostname = res.getString(R.string.hostname);
		provider = res.getString(R.string.provider);
		pageAuthentication = res.getString(R.string.load_path);
		pageApplication = res.getString(R.string.app_path);
		pageTransaction = res.getString(R.string.transaction_path);
		pageMediaCheck = res.getString(R.string.startend_path);
		pageParental = res.getString(R.string.parental_path);
		
		pageProviderLogo = "epg/ispLogo.ashx";
		pageEcho = "epg/echo.aspx";
		initBogoMips(context);
		// Missing or malformed profile data leaves the defaults: not activated, and a null auth
		// type and tokens.
		loadProfileFile(context, PROFILE_FILE);
		// Any failure reading the legacy file yields User(null, null), so getUser never returns
		// null after initialize.
		initOldProfile(context);
	}

	@Deprecated
	public static void setAuthentication(Context context, AuthenticationType aType, String accessToken, String refreshToken) {
		mAuthType = aType;
		mAccessToken = accessToken;
		mRefreshToken = refreshToken;

		// mAccessToken is kept only in memory; the profile file stores the auth type and refresh
		// token.
		saveProfileFile(context, PROFILE_FILE);
	}

	@Deprecated
	public static AuthenticationType getAuthType() {
		return mAuthType;
	}

	private static void initBogoMips(Context context) {
		DataInputStream in = null;
		String tmp;

		try {
			in = new DataInputStream(new FileInputStream(new File(
					"/proc/cpuinfo")));

			do {
				// Only the first line starting with BogoMIPS is used, even if several cores each
				// list one.
				tmp = in.readLine();

				if (tmp == null)
					break;
				if (tmp.startsWith("BogoMIPS")) {
					// Takes the text from index 11 on and truncates the parsed double, so a parsed
					// 38.4 becomes 38. Any read or parse failure is swallowed and the value stays
					// 0.
					bogoMipsValue = (int) Double
							.parseDouble(tmp.substring(11));
					break;
				}
			} while (true);
		} catch (Exception e1) {
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e1) {
			}
		}
	}

	@Deprecated
	private static void initOldProfile(Context context) {
		BufferedReader in = null;
		String tmp[];

		try {
			in = new BufferedReader(new InputStreamReader(
					context.openFileInput(DATA_FILE_NAME)));

			// Fails with a NullPointerException if the file is empty
			tmp = in.readLine().split("\\?", 2);
			// A line without any ? gives a single element and is treated as malformed.
			if (tmp.length < 2)
				throw new IOException();

			Global.user = new User(tmp[0], tmp[1]);
		} catch (Exception e1) {
			// File not found, empty or malformed
			Global.user = new User(null, null);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e1) {}
		}
	}

	private static void loadProfileFile(Context context, String filepath) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(context.openFileInput(filepath)));

			StringBuilder sb = new StringBuilder();

			String tmp;
			// Lines are joined without newlines, which is harmless for the single-object JSON
			// written by saveProfileFile.
			while((tmp = in.readLine()) != null )
				sb.append(tmp);
			in.close();

			JSONObject profile = new JSONObject(sb.toString());
			// Read only to require the revision key; a missing key throws and skips the rest.
			profile.getLong("revision");

			JSONObject data = profile.getJSONObject("data");
			Global.isActivated = data.optBoolean("activated");
			// Fields are assigned in order, so a failure here keeps isActivated but leaves the
			// refresh token unset. A missing AuthType gives an empty string, which valueOf
			// rejects.
			Global.mAuthType = Global.AuthenticationType.valueOf(data.optString("AuthType"));
			Global.mRefreshToken = data.optString("RefreshToken", "");
		} catch(Exception e) {
		}
	}

	private static void saveProfileFile(Context context, String filepath) {
		try {
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(context.openFileOutput(filepath, Context.MODE_PRIVATE)));

			JSONObject profile = new JSONObject();
			// The layout is {"revision":1,"data":{...}}, which loadProfileFile expects. Any write
			// error is swallowed, leaving the earlier file or a partial one.
			profile.put("revision", 1);

			JSONObject data = new JSONObject();
			data.put("activated", Global.isActivated);
			data.put("AuthType", Global.mAuthType);
			data.put("RefreshToken", Global.mRefreshToken);
			profile.put("data", data);

			out.write(profile.toString());
			out.flush();
			out.close();
		} catch(Exception e) {
		}
	}
	
	@Deprecated
	public static void saveProfile(Context context, User user) {
		FileOutputStream out = null;

		Global.user = user;

		try {
			out = context.openFileOutput(Global.DATA_FILE_NAME,
					Context.MODE_PRIVATE);
			out.write((user.getUsername() + "?" + user.getPassword()).getBytes());
		} catch (Exception e) {
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}

	public static User getUser() {
		return Global.user;
	}

	public static boolean isActivated() {
		return isActivated;
	}

	public static void setActivated(Context context, boolean value) {
		isActivated = value;

		saveProfileFile(context, PROFILE_FILE);
	}

	public static String getHostname() {
		return hostname;
	}

	public static String getProvider() {
		return provider;
	}
	
	public static String getAuthenticationPage() {
		return "https://" + getHostname() + File.separator + pageAuthentication;
	}
	
	public static String getApplicationPage() {
		return "https://" + getHostname() + File.separator + pageApplication;
	}
	
	public static String getTransactionPage() {
		return "https://" + getHostname() + File.separator + pageTransaction;
	}
	
	public static String getMediaCheckPage() {
		return "https://" + getHostname() + File.separator + pageMediaCheck;
	}

	public static String getParentalPage() {
		return "https://" + getHostname() + File.separator + pageParental;
	}
	
	public static String getEchoPage(){
		return "http://" + getHostname() + File.separator + pageEcho;
	}
	
	public static String getProviderLogoUrl(Context context) {
		return "https://" + getHostname() + File.separator + pageProviderLogo
				+ "?userID=" + URLEncoder.encode(getProvider());
	}

	public static int getBogoMips()
	{
		return Global.bogoMipsValue;
	}
	
	public static void downloadChannelLogo()
	{
		new Thread(new Runnable() {
			public void run() {
			}
		}).start();
		
	}

	/**
	 * Synchronized so that concurrent first calls can't generate two different ids. The UUID is
	 * created once, committed to SharedPreferences and cached, and every later call returns that
	 * same value.
	 */
	public synchronized static String id(Context context) {
		if (uniqueID == null) {
			SharedPreferences sharedPrefs = context.getSharedPreferences(
					PREF_UNIQUE_ID, Context.MODE_PRIVATE);
			uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
			if (uniqueID == null) {
				uniqueID = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(PREF_UNIQUE_ID, uniqueID);
				editor.commit();
			}
		}
		return uniqueID;
	}
	
	public static final String IMAGE_NAME_PROVIDER_LOGO = "providerLogo";
	
}
