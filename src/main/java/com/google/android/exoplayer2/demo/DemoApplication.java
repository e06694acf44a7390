package com.google.android.exoplayer2.demo;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.calribex.mobile.CheckNetworkStatus;
import org.calribex.mobile.Global;

/**
 * The application: loads the settings and profile at start, holds the one Volley queue and keeps
 * the parental rating and status across starts.
 */
public class DemoApplication extends Application {
    private static final String TAG = DemoApplication.class.getSimpleName();
    private static final String PREFS = "parental";
    private static DemoApplication mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        Global.initialize(this);
    }

    public static synchronized DemoApplication getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, TAG);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public void setConnectivityListener(CheckNetworkStatus.ConnectionChangeListener listener) {
        CheckNetworkStatus.connectionChangeListener = listener;
    }

    public String getUsername() {
        return Global.getUser().getServerUsername();
    }

    public String getPassword() {
        return Global.getUser().getServerPassword();
    }

    public String getProvider() {
        return Global.getProvider();
    }

    public String getDevice() {
        return Global.deviceId;
    }

    public String getHost() {
        return Global.getHostname();
    }

    /** The rating level at which titles are locked, "" when none is stored. */
    public void StoreRating(String ratingId) {
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString("rating", ratingId).apply();
    }

    public String getRatingId() {
        return getSharedPreferences(PREFS, MODE_PRIVATE).getString("rating", "");
    }

    /** Whether parental control is on, as the text "true" or "false". */
    public void StoreParentalStatus(String status) {
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString("enabled", status).apply();
    }

    public String isEnabled() {
        return getSharedPreferences(PREFS, MODE_PRIVATE).getString("enabled", "false");
    }
}
