/*
 * Full-screen Android activity that plays one stream from the launching intent's data URI with the
 * platform MediaPlayer on a SurfaceView, for the VOD, IPTV or DVR mode set in
 * Global.mediaPlayerType. Playback waits for the surface: surfaceCreated sets the source and
 * prepares asynchronously, then onPrepared seeks, starts, enables the MatrixMediaController
 * overlay and dismisses the loading dialog. For VOD it resumes from a position kept in
 * DatabaseHandler and rewrites that position every second. Outside trailers, a background thread
 * checks access dates every two minutes. cleanup is the main way out: it releases the player and
 * wake lock, broadcasts a refresh and finishes the activity, and it runs on completion, on pause,
 * on Back while loading and when access lapses.
 */
package org.calribex.mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

import vod.CategoryIds;

/**
 * Serves as its own listener for every MediaPlayer event, for the surface lifecycle, for the
 * controller overlay through MatrixMediaController.Owner and for network changes, so all playback
 * state lives in this activity's fields.
 */
public class MatrixMediaPlayer extends FragmentActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, SurfaceHolder.Callback, MatrixMediaController.Owner, CheckNetworkStatus.ConnectionChangeListener {
    private static final String TAG = "CalriBex Technologies";
    /**
     * Indexes of the three scale modes; nextDisplayMode relies on their order, wrapping from the
     * 4:3 value back to 0.
     */
    private static final int SCALE_MODE_FULLSCREEN_ASPECT_ORIGINAL = 0;
    private static final int SCALE_MODE_FULLSCREEN_ASPECT_16_9 = 1;
    private static final int SCALE_MODE_FULLSCREEN_ASPECT_4_3 = 2;
    /**
     * Reapplied whenever the video size or the configuration changes.
     */
    private int curScaleMode = SCALE_MODE_FULLSCREEN_ASPECT_ORIGINAL;

    /**
     * Created in initialize and set to null once cleanup or surfaceDestroyed releases it; every
     * Owner callback below checks for null for that reason.
     */
    private MediaPlayer mediaPlayer;
    private SurfaceHolder videoSurfaceHolder;
    private SurfaceView videoSurface;
    private MatrixMediaController mediaControls;

    /**
     * Shown from creation until onPrepared, onError or cleanup dismisses it; retryPlayback shows a
     * new one.
     */
    private Dialog loadingDialog;
    private Dialog errorDialog;
    private Dialog backDialog;

    private long lastClickTime = 0;

    private FrameLayout parentView;

    private Uri mediaUri;

    /**
     * Last value from onBufferingUpdate, 0 to 100, handed out by getBufferedPercent.
     */
    private int bufferedPercent = 0;
    private Handler handler;
    /**
     * Set by cleanup so onDestroy and the error dialog's exit button don't run cleanup a second
     * time.
     */
    private boolean isClean = false;
    /**
     * Cleared by cleanup; the expiry thread stops polling on it and skips its own cleanup, and
     * onError ignores errors once it is false.
     */
    private boolean isRunning = true;

    /**
     * Held from onCreate until cleanup, so the screen stays on during playback.
     */
    private PowerManager.WakeLock keepAlive;

    private Thread startEndThread;

    boolean inWebApp;
    boolean reAuthenticate;

    /**
     * position is the saved VOD offset in milliseconds as a string; c_id is the content id from
     * the intent extra "id".
     */
    String position = "", c_id , time , check;
    boolean isPaused = false;
    DatabaseHandler  databaseHandler;

    Bundle extras;

    CheckNetworkStatus checknetworkStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.matrix_player);

        // Neither cancelable nor indeterminate-off; the key listener below is the only way to
        // leave while loading.
        loadingDialog = ProgressDialog.show(this, "", getString(R.string.loading_message), false, false);
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(android.content.DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes every key while loading; only releasing Back does something, by calling
                // cleanup, which stops the player and finishes the activity.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    cleanup();
                }
                return true;
            }
        });
        checknetworkStatus = new CheckNetworkStatus();

        parentView = (FrameLayout) findViewById(R.id.parentView);
        parentView.setBackgroundColor(Color.rgb(0, 0, 0));

        // Immersive sticky mode hides status and navigation bars, and the layout flags keep the
        // content sized as if they were gone.
        parentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        keepAlive = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, getString(R.string.app_name));
        keepAlive.acquire();
        // initialize creates the player and registers the surface callback; preparation itself
        // waits for surfaceCreated.
        initialize();

        if (Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_VOD) {


            // Records in the "matrix" preferences that something has been watched.
            SharedPreferences sharedPref = this.getSharedPreferences("matrix", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("Watched", true);
            editor.apply();
            c_id = getIntent().getStringExtra("id");

            databaseHandler = new DatabaseHandler(MatrixMediaPlayer.this);

            // The saved position can be null or empty. getSavedPosition treats both as 0.
            position = databaseHandler.getLastPosition(c_id, Global.getUser().getServerUsername());

           // handler exists only on the VOD path. startRepeatingTask is called only for VOD in
           // onPrepared, so positionSaver always has a handler to post to.
           handler = new Handler();

            extras = getIntent().getExtras();

            // Category list passed as a Serializable extra; Gson turns it into JSON for storage
            // below.
            ArrayList<CategoryIds> categoryIds = (ArrayList<CategoryIds>) extras.getSerializable("categories");

            Gson gson = new Gson();

            // Writes all metadata extras plus the categories JSON under this content id and user,
            // so the title can be listed as currently watching; a missing extra is stored as null.
            databaseHandler.currentWatchingInsertUpdate(extras.getString("title"), extras.getString("image_url"), extras.getString("thumbnail"), extras.getString("id"), extras.getString("desc"), extras.getString("director"), extras.getString("cast"), extras.getString("year"), extras.getString("time"), extras.getString("token"), extras.getString("sub_time"), extras.getString("rating"), extras.getString("trailer"), extras.getString("rated"), extras.getString("isEpisode"), extras.getString("episode_title"), extras.getString("season"), extras.getString("intro"), gson.toJson(categoryIds), Global.getUser().getServerUsername());



        }
    }
    /**
     * Runs positionSaver once right away on the calling thread; that run then reposts it on
     * handler every 1000 ms.
     */
    void startRepeatingTask() {
        positionSaver.run();
    }

    /**
     * Removes any pending positionSaver post, which breaks its self-rescheduling cycle.
     */
    void stopRepeatingTask() {
        handler.removeCallbacks(positionSaver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Set a ViewTreeObserver to allow acts after the view has been drawn
        ViewTreeObserver vto = parentView.getViewTreeObserver();
        // The parent's new width and height exist only after the next layout pass, so sizing waits
        // for it; the listener removes itself so it fires once per change.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                parentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                setVideoSurfaceSize(curScaleMode);
            }
        });

    }

    /**
     * Builds the player, wires every listener to this activity, and adds the controller overlay on
     * top of the surface.
     */
    private void initialize() {
        mediaUri = getIntent().getData();
        Log.e("mediaUri", String.valueOf(mediaUri));
        videoSurface = (SurfaceView) findViewById(R.id.surface);
        videoSurfaceHolder = videoSurface.getHolder();
        videoSurfaceHolder.addCallback(this);
        videoSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setLooping(false);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaControls = new MatrixMediaController(this);
        mediaControls.setOwner(this);
        // IPTV has no VOD controls; for every type the overlay starts hidden.
        if (Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV)
            mediaControls.hideVodControls();
        mediaControls.hide();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // Added after the surface in the layout, so the controls draw over the video.
        parentView.addView(mediaControls, lp);
    }

    /**
     * Tears down playback and closes the activity; the null checks and nulling make repeat calls,
     * from onPause, onCompletion or the expiry thread, skip objects already released.
     */
    private void cleanup() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (keepAlive != null) {
            if (keepAlive.isHeld())
                keepAlive.release();
            keepAlive = null;
        }

        // Stops only if playing, then releases; after this, Owner callbacks return 0 or false and
        // play, pause and seekTo do nothing.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        isClean = true;

        isRunning = false;

        // The VOD home reloads Currently Watching on this broadcast.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.matrix.broadcast.refresh"));

        // View removal, the end of the position saver and finish() are posted to the UI thread
        // because cleanup may be called from the background expiry thread.
        runOnUiThread(new Runnable() {
            public void run() {
                if (handler != null)
                    stopRepeatingTask();

                // Removes the surface and overlay before finishing, so no view keeps drawing into
                // a released player.
                parentView.removeAllViews();
                mediaControls.removeAllViews();
                finish();
            }
        });

    }



    /**
     * Sizing without changing the scale button's icon, for layout and video size changes.
     */
    private void setVideoSurfaceSize(int displayMode) {
        setVideoSurfaceSize(displayMode, false);
    }

    /**
     * Fits a box of the mode's aspect ratio inside parentView: when the video is relatively wider
     * than the screen it takes full width, otherwise full height. shouldUpdate also swaps the
     * scale button icon to match the mode.
     */
    private void setVideoSurfaceSize(int displayMode, boolean shouldUpdate) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoSurface.getLayoutParams();

        int videoWidth;
        int videoHeight;
        float videoProportion;
        int screenWidth;
        int screenHeight;
        float screenProportion;
        // Any value outside the three modes falls through and leaves the current layout params as
        // they were.
        switch (displayMode) {
            case SCALE_MODE_FULLSCREEN_ASPECT_ORIGINAL:
                videoWidth = mediaPlayer.getVideoWidth();
                videoHeight = mediaPlayer.getVideoHeight();
                // Original mode uses the stream's own size, for example 1280x720 gives 1.778.
                videoProportion = (float) videoWidth / (float) videoHeight;
                screenWidth = parentView.getWidth();
                screenHeight = parentView.getHeight();
                screenProportion = (float) screenWidth / (float) screenHeight;

                Log.i("calribex", "getting video and screen values original aspect");
                Log.i("calribex", "videoWidthTest: " + Integer.toString(videoWidth));
                Log.i("calribex", "videoHeightTest: " + Integer.toString(videoHeight));
                Log.i("calribex", "videoProportionTest: " + Float.toString(videoProportion));
                Log.i("calribex", "screenWidthTest: " + Integer.toString(screenWidth));
                Log.i("calribex", "screenHeightTest: " + Integer.toString(screenHeight));
                Log.i("calribex", "screenProportionTest: " + Float.toString(screenProportion));
                Log.i("calribex", "done getting video and screen values original aspect");


                // Example: 1.778 video on a 1080x1920 portrait parent (0.5625) takes this branch,
                // giving 1080 wide and 1080/1.778 = 607 high, letterboxed.
                if (videoProportion >= screenProportion) {
                    lp.width = screenWidth;
                    lp.height = (int) ((float) screenWidth / videoProportion);
                } else {
                    lp.width = (int) (videoProportion * (float) screenHeight);
                    lp.height = screenHeight;
                }
                if (shouldUpdate) mediaControls.setScaleButtonImageResource(R.drawable.fs_shadow);
                break;
            case SCALE_MODE_FULLSCREEN_ASPECT_16_9:
                // Forced 16:9: 720/405 = 1.778 whatever the stream's real size.
                videoWidth = 720;
                videoHeight = 405;
                videoProportion = (float) videoWidth / (float) videoHeight;
                screenWidth = parentView.getWidth();
                screenHeight = parentView.getHeight();
                screenProportion = (float) screenWidth / (float) screenHeight;

                Log.i("calribex", "getting video and screen values 16:9 forced aspect");
                Log.i("calribex", "videoWidthTest: " + Integer.toString(videoWidth));
                Log.i("calribex", "videoHeightTest: " + Integer.toString(videoHeight));
                Log.i("calribex", "videoProportionTest: " + Float.toString(videoProportion));
                Log.i("calribex", "screenWidthTest: " + Integer.toString(screenWidth));
                Log.i("calribex", "screenHeightTest: " + Integer.toString(screenHeight));
                Log.i("calribex", "screenProportionTest: " + Float.toString(screenProportion));
                Log.i("calribex", "done getting video and screen values 16:9 forced aspect");



                if (videoProportion >= screenProportion) {
                    lp.width = screenWidth;
                    lp.height = (int) ((float) screenWidth / videoProportion);
                } else {
                    lp.width = (int) (videoProportion * (float) screenHeight);
                    lp.height = screenHeight;
                }
                if (shouldUpdate) mediaControls.setScaleButtonImageResource(R.drawable.fs_shadow_16_9);
                break;
            case SCALE_MODE_FULLSCREEN_ASPECT_4_3:
                // Forced 4:3: 720/540 = 1.333; on a 1920x1080 parent (1.778) the else branch gives
                // 1.333*1080 = 1440 wide by 1080 high, pillarboxed.
                videoWidth = 720;
                videoHeight = 540;
                videoProportion = (float) videoWidth / (float) videoHeight;
                screenWidth = parentView.getWidth();
                screenHeight = parentView.getHeight();
                screenProportion = (float) screenWidth / (float) screenHeight;

                Log.i("calribex", "getting video and screen values 4:3 forced aspect");
                Log.i("calribex", "videoWidthTest: " + Integer.toString(videoWidth));
                Log.i("calribex", "videoHeightTest: " + Integer.toString(videoHeight));
                Log.i("calribex", "videoProportionTest: " + Float.toString(videoProportion));
                Log.i("calribex", "screenWidthTest: " + Integer.toString(screenWidth));
                Log.i("calribex", "screenHeightTest: " + Integer.toString(screenHeight));
                Log.i("calribex", "screenProportionTest: " + Float.toString(screenProportion));
                Log.i("calribex", "done getting video and screen values 4:3 forced aspect");



                if (videoProportion >= screenProportion) {
                    lp.width = screenWidth;
                    lp.height = (int) ((float) screenWidth / videoProportion);
                } else {
                    lp.width = (int) (videoProportion * (float) screenHeight);
                    lp.height = screenHeight;
                }
                if (shouldUpdate) mediaControls.setScaleButtonImageResource(R.drawable.fs_shadow_4_3);
                break;
        }
        // requestLayout makes the new size take effect on the next pass.
        videoSurface.setLayoutParams(lp);
        videoSurface.requestLayout();
    }

    @Override
    protected void onDestroy() {
        // onPause normally ran cleanup already, so isClean usually skips it here.
        if (!isClean)
            cleanup();
        try {
            // Clears the app cache directory on every destroy; any failure is ignored.
            trimCache(this);
        } catch (Exception e) {
            ;
        }


        super.onDestroy();
    }

    private void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
            ;
        }
    }

    /**
     * Deletes depth first because File.delete fails on a non-empty directory; it stops and returns
     * false at the first child that can't be deleted, leaving the rest.
     */
    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // Reached for plain files and for directories whose children are gone; for the top call
        // this removes the cache directory itself.
        return dir.delete();
    }

    @Override
    protected void onPause() {

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        // cleanup finishes the activity, so leaving the foreground ends playback rather than
        // pausing it.
        cleanup();
        super.onPause();
    }

    /**
     * Dialogs must be built on the UI thread, so a call from another thread reposts itself there;
     * nothing is shown once the activity is finishing.
     */
    private void createErrorDialog_ExitPlayer(final String message) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            //not ui thread
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createErrorDialog_ExitPlayer(message);
                }
            });
        } else {
            if (!this.isFinishing()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.exit_text, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The only button clears cookies, sends the user to the home
                                // screen, then runs cleanup if needed and trims the cache.
                                CookieManager.getInstance().removeAllCookie();
                                dialog.cancel();
                                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                                homeIntent.addCategory(Intent.CATEGORY_HOME);
                                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(homeIntent);

                                if (!isClean)
                                    cleanup();
                                try {
                                    trimCache(MatrixMediaPlayer.this);
                                } catch (Exception e) {
                                    ;
                                }

                            }
                        });
                errorDialog = builder.create();
                errorDialog.getWindow().setGravity(Gravity.CENTER);
                errorDialog.show();
            }
        }
    }

    /********************************************************************
     * @category logout
     ********************************************************************/
    public void logout() {
        // Resets both web-app flags, then posts the form from getEncodedData with action "logout"
        // to Global.getAuthenticationPage() and reads the reply without using it; any failure is
        // swallowed.
        inWebApp = false;
        reAuthenticate = false;

        OutputStreamWriter writer = null;
        BufferedReader reader = null;

        User user = Global.getUser();

        try {
            String data = getEncodedData(user.getServerUsername(),
                    user.getServerPassword(), Global.getProvider(), Global.deviceId, "logout");

            URL url = new URL(Global.getAuthenticationPage());
            URLConnection conn = url.openConnection();

            // Enabling output makes an HTTP connection send the body as a POST.
            conn.setDoOutput(true);
            Log.e("log_out_url", String.valueOf(conn));
            writer = new OutputStreamWriter(conn.getOutputStream());
            writer.write(data);
            writer.flush();

            // Reading the response to its end completes the request; the lines themselves are
            // discarded.
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            while (reader.readLine() != null) {
            }
            writer.close();
            reader.close();

        } catch (Exception ex) {
            // Streams are closed here and again in finally; closing an already closed stream has
            // no effect.
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    ;
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    ;
                }
            }

        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    ;
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    ;
                }
            }

        }

    }

    /**
     * Builds a URL-encoded form body in a fixed field order, for example
     * subscriberID=a+b&password=...&ispID=...&deviceType=...&deviceID=...&action=logout, where
     * URLEncoder turns a space into "+" and escapes "&" and "=".
     */
    private String getEncodedData(String username, String password,
                                  String ispId, String deviceId, String action) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();

        sb.append(URLEncoder.encode("subscriberID", "UTF-8"));
        sb.append("=");
        sb.append(URLEncoder.encode(username, "UTF-8"));

        sb.append("&");
        sb.append(URLEncoder.encode("password", "UTF-8"));
        sb.append("=");
        sb.append(URLEncoder.encode(password, "UTF-8"));

        sb.append("&");
        sb.append(URLEncoder.encode("ispID", "UTF-8"));
        sb.append("=");
        sb.append(URLEncoder.encode(ispId, "UTF-8"));

        sb.append("&");
        sb.append(URLEncoder.encode("deviceType", "UTF-8"));
        sb.append("=");
        // deviceType comes from Global, not from a parameter.
        sb.append(URLEncoder.encode(String.valueOf(Global.deviceType), "UTF-8"));

        sb.append("&");
        sb.append(URLEncoder.encode("deviceID", "UTF-8"));
        sb.append("=");
        sb.append(URLEncoder.encode(deviceId, "UTF-8"));

        sb.append("&");
        sb.append(URLEncoder.encode("action", "UTF-8"));
        sb.append("=");
        sb.append(URLEncoder.encode(action, "UTF-8"));

        return sb.toString();
    }
    /********************************************************************
     * @category startup
     ********************************************************************/

    // listener for reauthentication intent
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so this receiver is registered only while the
        // activity is resumed.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mMessageReceiver, new IntentFilter("com.matrix.broadcast.reauthentication"));
    }



    @Override
    protected void onStart() {
        super.onStart();

        // Paired with onStop; this activity is also set as the application's connectivity
        // listener, which calls onConnectionChangeListener.
        registerReceiver(checknetworkStatus, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        DemoApplication.getInstance().setConnectivityListener(this);


    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that isn't
            // registered; that is swallowed here.
            unregisterReceiver(checknetworkStatus);
        }
        catch (Exception e) {

        }
    }
    /**
     * Dismisses and clears backDialog; the catch covers a dialog that is already null.
     */
    private class Hider implements Runnable {
        @Override
        public void run() {
            try {
                backDialog.dismiss();
                backDialog = null;
            } catch (Exception e) {
                ;
            }
        }
    }

    private Hider hideBackMessage = new Hider();

    private class BackHandler implements Runnable {
        @Override
        public void run() {
            backDialog.dismiss();
        }
    }

    /**
     * While the back dialog is showing, any key only hides it; otherwise the normal key handling
     * runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        if (backDialog != null && backDialog.isShowing()) {
            // Removing first keeps at most one hide pending.
            handler.removeCallbacks(hideBackMessage);
            handler.post(hideBackMessage);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /********************************************************************
     * @category media player events handler
     ********************************************************************/

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Errors after cleanup are ignored; otherwise the controls are disabled and the refresh
        // button is shown.
        if (isRunning) {

            if (loadingDialog != null)
                loadingDialog.dismiss();

            mediaControls.disable();
            mediaControls.showRefresh();
        }
        // Returning true tells MediaPlayer the error is handled, so onCompletion is not called and
        // cleanup doesn't close the activity.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Looping is off, so the end of the stream closes the player and the activity.
        cleanup();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        setVideoSurfaceSize(curScaleMode);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Percent from 0 to 100 of the stream buffered.
        bufferedPercent = percent;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        // Trailers skip the access check entirely.
        if (!MobileActivity.isVODTrailer) {
            startEndThread = new Thread(new Runnable() {
                public void run() {

                    switch (Global.mediaPlayerType) {
                        // DVR falls through to the IPTV case and shares its checks.
                        case MEDIA_PLAYER_TYPE_DVR:
                        case MEDIA_PLAYER_TYPE_IPTV: //wait 2min before checking iptv record subject access
                            // Checks access right away, then every two minutes while playing; the
                            // loop ends when the dates check fails or cleanup clears isRunning.
                            while (isRunning && MobileActivity.checkIptvDates()) {
                                try {
                                    Thread.sleep(1000 * 60 * 2); //sleep for 2min
                                } catch (InterruptedException exc) {
                                }
                            }

                            // Marks expiry only if playback is still running, so a normal exit
                            // during the sleep doesn't flag it.
                            if (isRunning)
                                MobileActivity.hasIptvExpired = true;

                            break;
                        case MEDIA_PLAYER_TYPE_VOD: //wait 2min before checking vod record subject access
                            while (isRunning && MobileActivity.checkVodDates()) {
                                try {
                                    Thread.sleep(1000 * 60 * 2); //sleep for 2min
                                } catch (InterruptedException exc) {
                                }
                            }

                            if (isRunning)
                                MobileActivity.hasVodExpired = true;
                            break;
                    }
                    if (isRunning)
                        cleanup();
                }
            });
            startEndThread.start();
        }

        // IPTV shows a watermark image from Global.waterMark; a load failure is ignored.
        if(Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV) {

            ImageView image = (ImageView)findViewById(R.id.channel_thumb);
            try {
	            Picasso.with(this)
				            .load(Global.waterMark)
				            .into(image);
            }
            catch (Exception e) {

            }

        }

        // VOD with less than 50000 ms left after the saved position restarts from 0: a 5400000 ms
        // title saved at 5370000 has 30000 left and starts over, while one saved at 1200000
        // resumes there.
        if (Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_VOD) {
            startRepeatingTask();
            Log.e(TAG, String.valueOf(getDuration() - getSavedPosition()));
            if(getDuration() - getSavedPosition() <50000)
            {
                mp.seekTo(0);
                mp.start();
            }
            else
            {
                mp.seekTo(getSavedPosition());
                mp.start();
            }
        }
        else
        {
            // IPTV and DVR always start at the stream's beginning.
            mp.start();
        }

        mediaControls.enable();

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
    }

    /********************************************************************
     * @category surface event handler
     ********************************************************************/
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e(TAG, "surface created");
        // The display must be set before preparing; onPrepared then starts playback.
        mediaPlayer.setDisplay(holder);

        try {
            mediaPlayer.setDataSource(this, mediaUri);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e(TAG, "surface destroyed");
        if (mediaControls != null)
            mediaControls.hide();
        if (mediaPlayer != null) {
            // Releases the player as soon as the surface goes, so later controller calls find null
            // and do nothing.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /********************************************************************
     * @category media controller listener
     ********************************************************************/
    @Override
    public void play() {
        if (mediaPlayer != null)
            mediaPlayer.start();
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            isPaused = true;


            mediaPlayer.pause();

        }
    }

    @Override
    public void seekTo(int pos) {
        if (mediaPlayer != null)
            mediaPlayer.seekTo(pos);
    }

    @Override
    public int getDuration() {
        // Returns 0 once the player is released; the same holds for getCurrentPosition.
        if (mediaPlayer == null)
            return 0;
        return mediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        if (mediaPlayer == null)
            return 0;
        return mediaPlayer.getCurrentPosition();
       
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer == null)
            return false;
        return mediaPlayer.isPlaying();
    }

    @Override
    public void nextDisplayMode() {
        // window scaling

        curScaleMode++;

        // Cycles 0, 1, 2, 0; passing true also updates the scale button icon to the new mode.
        if (curScaleMode > SCALE_MODE_FULLSCREEN_ASPECT_4_3)
            curScaleMode = SCALE_MODE_FULLSCREEN_ASPECT_ORIGINAL;

        setVideoSurfaceSize(curScaleMode, true);
    }

    @Override
    public int getBufferedPercent() {
        return bufferedPercent;
    }
    
    public void retryPlayback() {
        // Hides the refresh button that onError showed, then reloads only while a player still
        // exists.
        mediaControls.hideRefresh();
        
        if (mediaPlayer != null) {
	        // New loading dialog with the same Back behaviour as in onCreate.
	        loadingDialog = ProgressDialog.show(this, "", getString(R.string.loading_message), false, false);
	        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	            @Override
	            public boolean onKey(android.content.DialogInterface dialog, int keyCode, KeyEvent event) {
	                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
	                    cleanup();
	                }
	                return true;
	            }
	        });
            try {
                // Uses the intent's data URI, the same one initialize stored in mediaUri.
                mediaPlayer.setDataSource(this, getIntent().getData());
            } catch (IOException e) {
            }
            mediaPlayer.prepareAsync();
        }

    }

    @Override
    public void onRefreshClicked() {
        // Refresh closes the player instead of retrying here.
        finish();
    }

    @Override
    public int getSavedPosition() {
        // Returns the stored offset only for VOD with a live player; null or empty gives 0, and a
        // non-numeric value makes Integer.parseInt throw NumberFormatException.
        if (Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_VOD && mediaPlayer != null && position != null && !position.equals("")) {
            return Integer.parseInt(position);
        }
        else {
            return 0;
        }
    }

    public void saveLogcatToFile() {
        Random rand = new Random();
        // Suffix ranges from 65 to 164, giving names such as logs.txt65.
        int suffix = rand.nextInt(100) + 65;

        StringBuilder log = null;
        try {
            // Reads the logcat process output until it ends.
            Process process = Runtime.getRuntime().exec("logcat -v");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            log = new StringBuilder();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                // readLine drops line ends, so the lines are appended without separators.
                log.append(line);
            }
        } catch (IOException e) {
        }

        // Folder named after the app in external storage, created on first use.
        File root = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        if (!root.exists()) {
            root.mkdir();
        }
        File logFile = new File(root, "logs.txt" + suffix);
        FileWriter writer = null;
        try {

            writer = new FileWriter(logFile);
            writer.append(log.toString());
            writer.flush();
            writer.close();
        } catch (IOException e) {


            e.printStackTrace();

        }

    }



    /**
     * Saves the VOD position and duration (both ms, as strings) for this user and content id about
     * once a second. The finally block reschedules it even when the save throws. Only
     * stopRepeatingTask, which cleanup calls, ends the cycle.
     */
    Runnable positionSaver = new Runnable() {
        @Override
        public void run() {
            try {

                    // Skips the save while the player is released but still reschedules, since
                    // only stopRepeatingTask ends the cycle.
                    if (mediaPlayer != null ) {


                        // Position and duration are saved in milliseconds, converted to strings,
                        // under this user and content id.
                        databaseHandler.updateIfExistsElseInsert(Global.getUser().getServerUsername(), c_id, String.valueOf(mediaPlayer.getCurrentPosition()), getDuration()+"");
                    }
            } finally {

                // 100% guarantee that this always happens, even if
                // your update method throws an exception
                handler.postDelayed(positionSaver, 1000);
            }
        }
    };

    @Override
    public void onConnectionChangeListener(String currentNetwork) {
        // Any change to a network other than MobileActivity.NETWORK closes the player.
        if (!currentNetwork.equals(MobileActivity.NETWORK))
            finish();

    }
}
