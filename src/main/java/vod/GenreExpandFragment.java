/*
 * Loads a genre's content list from the URL given in the fragment arguments, shows one grid cell
 * per title, and opens a detail screen through ShareData when a cell is tapped. onViewCreated
 * reads the arguments, builds the subscriber query string, starts GenreListParser on a background
 * thread and wires the click handlers. The parser fills allItems with every entry and gridItems
 * with the first entry of each title, and its onPostExecute sets the count text and the adapter. A
 * tap regroups allItems by title, optionally after a parental code check that runs on its own
 * thread, and hands either the whole title group or the single item to ShareData. While resumed,
 * local broadcasts can rebuild the adapter with a new rating or re-apply a new language to the
 * count text.
 */
package vod;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.demo.DemoApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.ParentalUtils;
import org.calribex.mobile.R;

public class GenreExpandFragment extends Fragment {
    /**
     * Set in onAttach by casting the host, so a host that is not a MobileActivity fails there with
     * a ClassCastException; Search and onPostExecute use it.
     */
    MobileActivity activity;
    String TAG = GenreExpandFragment.class.getSimpleName();
    /**
     * Read from the "url" argument and fetched by GenreListParser.
     */
    String url;
    /**
     * Read from the "title" argument and appended after the item count, for example "12 <filter
     * text> / Drama".
     */
    String genreTitle;
    GridView gridView;
    ImageView back;
    TextView count;
    /**
     * Built from the two placeholder drawables in onViewCreated; the grid itself is given a
     * ContentDetailAdapter instead.
     */
    GridAdapter6 adapter2;
    /**
     * Static, so every instance of this fragment shares one loading dialog; showLoadingDialog and
     * hideLoadingDialog check isShowing before acting on it.
     */
    private static ProgressDialog loadingDialogX;
    Bundle bundle;

    private Integer[] placeholderImages = {
            R.drawable.grey,
            R.drawable.grey
    };
    ArrayList<Integer> imarray = new ArrayList<>();

    DatabaseHandler dbHandler;

    ContentDetailAdapter contentAdapter;

    /**
     * One entry per distinct title, in first-seen order; the grid adapter and the click position
     * both index this list, and the parser replaces it with a new list.
     */
    ArrayList<GridItems> gridItems;
    /**
     * Every parsed entry, including each episode of a series; the click handlers regroup it by
     * title to find all entries of the tapped title.
     */
    ArrayList<GridItems> allItems;
    /**
     * Rebuilt for each parsed item, so every GridItems keeps its own category list rather than a
     * shared one.
     */
    ArrayList<CategoryIds> categoryIds;

    ProgressDialog mProgressDialog;

    String[] cat_ids;

    /**
     * Subscriber query string for the parental settings URL; it stays null when any of the Global
     * values checked in onViewCreated is missing.
     */
    String param;
    String parental_;
    boolean enabled = false;
    String rate="temp";
    String parentalStatus ="tempt";

    /**
     * Broadcast action whose "rating" and "parental" extras reach updatedData through
     * mMessageReceiver.
     */
    public static final String mBroadcastStringAction = "com.matrix.broadcast.string";

    public static final String mBroadcastParentalStatus = "com.matrix.broadcast.parental";

    /**
     * Static so the confirm listener can look up the code field on the dialog it belongs to.
     */
    private static Dialog parentalDialog;

    private static AlertDialog errorDialog;

    String parental_url;

    String r;

    /**
     * Parental code typed in the dialog; it is passed to ShareData and reset to an empty string
     * after the gated path hands it over.
     */
    String pCode;

    FragmentTransaction ft;

    boolean showing;

    private IntentFilter mIntentFilter;


    @Override
    public void onAttach(Activity context) {

        // The cast happens before super.onAttach, so a wrong host type fails before the fragment
        // is attached.
        activity = (MobileActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_vod_content_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Non-cancelable, so the user cannot dismiss it while the list loads; the parser shows it
        // in onPreExecute and hides it in onPostExecute, and onPause dismisses it too.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage(getString(R.string.loading_message));
        mProgressDialog.setCancelable(false);

        // The title view belongs to the activity's layout, not to this fragment's view, hence
        // getActivity().findViewById.
        TextView title = (TextView) getActivity().findViewById(R.id.title);
        title.setText(R.string.vod_text);
        title.setVisibility(View.VISIBLE);

        // Requires arguments carrying "url" and "title"; a fragment created without arguments
        // throws a NullPointerException here.
        url = getArguments().getString("url");
        genreTitle = getArguments().getString("title");

        gridView = (GridView) view.findViewById(R.id.gridView);
        back = (ImageView) view.findViewById(R.id.back);
        count = (TextView) view.findViewById(R.id.text);

        gridItems = new ArrayList<>();

        dbHandler = DatabaseHandler.getHelper(getContext());

        // Copies the two placeholder drawables into the list given to adapter2.
        for (int i = 0; i < placeholderImages.length; i++) {
            imarray.add(placeholderImages[i]);
        }

        adapter2 = new GridAdapter6(getContext(), imarray);

        // The query string and parental URL are built only when the user, server username,
        // provider and device id are all present.
        if (Global.getUser() != null &&
                Global.getUser().getServerUsername() != null &&
                Global.getProvider() != null &&
                Global.getUser().getServerUsername() != null &&
                Global.deviceId != null) {

            // Username and password go through Uri.encode so characters such as a space or "&"
            // cannot split the query; for example "a b&c" becomes "a%20b%26c". Provider and device
            // id are appended as they are.
            param = "&subscriber=" + Uri.encode(Global.getUser().getServerUsername()) + "&provider=" + Global.getProvider() +
                    "&password=" + Uri.encode(Global.getUser().getServerPassword()) + "&device=" + 8 +
                    "&deviceid=" + Global.deviceId + "&version=-1" + "&format=json";

            // The hostname is joined to "api/" with no separator, so it must carry its own
            // trailing slash.
            parental_url = "https://" + Global.getHostname() + "api/client/subscriberparentalcontrolsettings.ashx?" + param;
        }


        bundle = new Bundle();

        // Two columns, matching the two-wide layout the adapters fill.
        gridView.setNumColumns(2);

        allItems = new ArrayList<>();

        // From Honeycomb on, AsyncTask runs tasks one at a time by default, so the thread pool
        // executor lets parsing run alongside other tasks; older versions already run tasks in
        // parallel. The empty-string argument is not read by doInBackground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new GenreListParser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            new GenreListParser().execute();
        }


        AssetManager am = getContext().getAssets();
        // createFromAsset throws if fonts/dist.otf is missing from the assets.
        Typeface typeface = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "dist.otf"));
        count.setTypeface(typeface);

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(mBroadcastStringAction);
        mIntentFilter.addAction(mBroadcastParentalStatus);



        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Clicks do nothing until parsing has filled gridItems. position indexes the
                // one-per-title list, not allItems.
                if (gridItems != null && gridItems.size() > 0) {

                    // Each field is copied into a final local so the anonymous listeners and the
                    // worker thread below can still read them after this method returns.
                    final String image, title, description, year, time, cast, director, token, rating,
                            ids, rated, episode_count,sub_time,season,trailer;

                    final ArrayList<CategoryIds> caArrayList;

                    final String thumbnail;

                    image = gridItems.get(position).getImage_url();
                    title = gridItems.get(position).getTitle();
                    description = gridItems.get(position).getDescription();
                    year = gridItems.get(position).getYear();
                    time = gridItems.get(position).getTime();
                    cast = gridItems.get(position).getCast();
                    director = gridItems.get(position).getDirector();
                    sub_time = gridItems.get(position).getSub_time();
                    token = gridItems.get(position).getTokens();
                    ids = gridItems.get(position).getId();
                    rating = gridItems.get(position).getRating();
                    trailer = gridItems.get(position).getHasTrailer();
                    rated = gridItems.get(position).getRated();
                    season = gridItems.get(position).getSeason();
                    episode_count = gridItems.get(position).getEpisode();
                    // The tapped title's first entry supplies the category list and every detail
                    // field passed to ShareData.
                    caArrayList = gridItems.get(position).getCategoryIds();
                    thumbnail = gridItems.get(position).getThumnbnail();

                    String parentalUrl = "https://" + Global.getHostname() + "api/client/subscriberparentalcontrolsettings.ashx?" + param;


                    SharedPreferences settings = getActivity().getSharedPreferences("New_Prefs", Context.MODE_PRIVATE);
                    String re = settings.getString("rating", "");
                    String ps = settings.getString("pass", "");
                    String ch = settings.getString("check", "false");

                    // ask for the parental code when the item's rating level is at or above the restricted level
                    if (DemoApplication.getInstance().isEnabled().equals("true") && !DemoApplication.getInstance().getRatingId().equals("")
                            && Integer.parseInt(DemoApplication.getInstance().getRatingId())
                            <= Integer.parseInt(dbHandler.getRatingLevel(gridItems.get(position).getRated()))) {

                            // Worked example: with a restricted rating id of "3" and an item whose
                            // rating level is "4", 3 <= 4 and the code dialog opens; with "5"
                            // against "4" the else branch opens the title directly. Nothing
                            // further happens on this path until the user confirms the dialog.
                            parentalDialog = parentalDialog_EnterPass(getActivity(), getText(R.string.parental_entercode_confirm),
                                    getText(R.string.parental_entercode_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The code is read on the UI thread, before the worker
                                            // starts, so the check uses the text as it was at the
                                            // moment of confirming.
                                            pCode = ((EditText)parentalDialog.findViewById(R.id.enterPassword)).getText().toString();
                                            showLoadingDialog();

                                            // The code check runs on a plain thread, off the UI
                                            // thread. Any exception from ParentalUtils.getStatus
                                            // leaves succeeded false, so a failed check is handled
                                            // the same way as a wrong code.
                                            new Thread(new Runnable() {
                                                public void run() {
                                                    boolean succeeded = false;
                                                    try {
                                                        succeeded = ParentalUtils.getStatus(pCode,
                                                                Global.getProvider(),
                                                                Global.getUser().getServerUsername(),
                                                                Global.getUser().getServerPassword(),
                                                                Global.deviceType,
                                                                Global.deviceId);
                                                    } catch (Exception e) {
                                                    }

                                                    // Called from the worker thread, so
                                                    // hideLoadingDialog reposts itself to the UI thread
                                                    // before touching the dialog.
                                                    hideLoadingDialog();

                                                    if (succeeded) {
                                                        // ShareData is built on the UI thread because it is
                                                        // handed the activity and bundle.
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            public void run() {

                                                                ArrayList<GridItems> group;

                                                                // Same grouping by title as in GenreListParser,
                                                                // rebuilt from the current allItems.
                                                                Map<String, List<GridItems>> titleGroups = new HashMap<>();
                                                                for (GridItems p : allItems) {
                                                                    if (!titleGroups.containsKey(p.getTitle())) {
                                                                        titleGroups.put(p.getTitle(), new ArrayList<GridItems>());
                                                                    }
                                                                    titleGroups.get(p.getTitle()).add(p);
                                                                }

                                                                    Log.e("Level", "A2");

                                                                    // The series path needs episode_count above 0. The
                                                                    // tapped title always has a group, because every
                                                                    // grid item also went into allItems.
                                                                    // parseInt throws if episode_count is not numeric.
                                                                    if (titleGroups != null && titleGroups.get(title).size() >= 1 && Integer.parseInt(episode_count) > 0) {
                                                                        group = new ArrayList<>(titleGroups.get(title));

                                                                            // Each entry of the title group is copied field by
                                                                            // field into a new GridItems, so ShareData gets
                                                                            // objects separate from those in allItems. The copy
                                                                            // sets every detail field but not the category ids;
                                                                            // the tapped item's list travels separately as
                                                                            // caArrayList.
                                                                            ArrayList<GridItems> group1_array = new ArrayList<GridItems>();

                                                                                for (GridItems data : group) {
                                                                                    GridItems group1 = new GridItems();
                                                                                    group1.setTitle(data.getTitle());
                                                                                    group1.setTime(data.getTime());
                                                                                    group1.setYear(data.getYear());
                                                                                    group1.setTokens(data.getTokens());
                                                                                    group1.setId(data.getId());
                                                                                    group1.setImage_url(data.getImage_url());
                                                                                    group1.setDescription(data.getDescription());
                                                                                    group1.setEpisode(data.getEpisode());
                                                                                    group1.setEpisodetitle(data.getEpisodetitle());
                                                                                    group1.setSeason(data.getSeason());
                                                                                    group1.setIntro(data.getIntro());
                                                                                    group1.setRated(data.getRated());
                                                                                    group1.setRating(data.getRating());
                                                                                    group1.setThumnbnail(data.getThumnbnail());
                                                                                    group1.setCast(data.getCast());
                                                                                    group1.setDirector(data.getDirector());
                                                                                    group1.setSub_time(data.getSub_time());
                                                                                    group1.setHasTrailer(data.getHasTrailer());
                                                                                    group1_array.add(group1);
                                                                                }

                                                                                    Log.e("Level", "="+group1_array.size());

                                                                                    // The series form of ShareData takes the copied
                                                                                    // group list followed by season, category list and
                                                                                    // thumbnail.
                                                                                    ShareData shareData = new ShareData(getActivity(), bundle, ft,image, title, description,
                                                                                            year, cast, director, time, token, sub_time, rating, ids,trailer,rated, pCode,episode_count,group1_array,season,caArrayList,thumbnail);

                                                                                // Clearing the code means a later gated tap has to
                                                                                // be confirmed again before a code is passed on.
                                                                                pCode= "";


                                                                    }
                                                                else {
                                                                        // The single-item form of ShareData takes category
                                                                        // list, thumbnail and season in that order, with no
                                                                        // group list.
                                                                        ShareData shareData = new ShareData(getActivity(), bundle, ft,image, title, description,
                                                                                year, cast, director, time, token, sub_time, rating, ids,trailer,rated, pCode,episode_count,caArrayList,thumbnail,season);

                                                                        pCode= "";
                                                            }
                                                            pCode= "";
                                                            }
                                                        });

                                                    } else {
                                                        // A failed check shows the error message;
                                                        // createErrorDialog moves itself onto the UI thread
                                                        // because it is called here from the worker.
                                                        hideLoadingDialog();
                                                        createErrorDialog(getText(R.string.parental_incorrectcode));
                                                    }
                                                    hideLoadingDialog();
                                                }
                                            }).start();
                                        }
                                    });

                            parentalDialog.show();
                        } else {
                            // Ungated path: the same grouping and hand-off as above, run directly
                            // on the UI thread, with pCode passed as it currently stands.
                            Log.e("Level", "1");

                            ArrayList<GridItems> group;

                            Map<String, List<GridItems>> titleGroups = new HashMap<>();
                            for (GridItems p : allItems) {
                                if (!titleGroups.containsKey(p.getTitle())) {
                                    titleGroups.put(p.getTitle(), new ArrayList<GridItems>());
                                }
                                titleGroups.get(p.getTitle()).add(p);
                            }

                                Log.e("Level", "2");

                                // Worked example: tapping "Show X" with episode "3" and three
                                // entries titled "Show X" in allItems sends all three copies to
                                // ShareData; a film with episode "0" takes the single-item branch.
                                // A non-numeric episode makes parseInt throw here.
                                if (titleGroups != null && titleGroups.get(title).size() >= 1 && Integer.parseInt(episode_count) > 0) {
                                    group = new ArrayList<>(titleGroups.get(title));

                                        ArrayList<GridItems> group1_array = new ArrayList<GridItems>();

                                            for (GridItems data : group) {
                                                GridItems group1 = new GridItems();
                                                group1.setTitle(data.getTitle());
                                                group1.setTime(data.getTime());
                                                group1.setYear(data.getYear());
                                                group1.setTokens(data.getTokens());
                                                group1.setId(data.getId());
                                                group1.setImage_url(data.getImage_url());
                                                group1.setDescription(data.getDescription());
                                                group1.setEpisode(data.getEpisode());
                                                group1.setEpisodetitle(data.getEpisodetitle());
                                                group1.setSeason(data.getSeason());
                                                group1.setThumnbnail(data.getThumnbnail());
                                                group1.setIntro(data.getIntro());
                                                group1.setRated(data.getRated());
                                                group1.setRating(data.getRating());
                                                group1.setCast(data.getCast());
                                                group1.setDirector(data.getDirector());
                                                group1.setSub_time(data.getSub_time());
                                                group1.setHasTrailer(data.getHasTrailer());
                                                group1_array.add(group1);
                                            }

                                                ShareData shareData = new ShareData(getActivity(), bundle, ft,image, title, description,
                                                        year, cast, director, time, token, sub_time, rating, ids,trailer,rated,pCode, episode_count,group1_array,season,caArrayList,thumbnail);

                                    // Resets the code after the series hand-off, as on the gated
                                    // path.
                                    pCode= "";
                                }

                                else {

                                    Log.e("Leve4", "4");

                                        // The single-item hand-off, used for any title whose
                                        // episode count is 0 or below.
                                        ShareData shareData = new ShareData(getActivity(), bundle, ft,image, title, description,
                                                year, cast, director, time, token, sub_time, rating, ids,trailer,rated, pCode,episode_count,caArrayList,thumbnail,season);

                                }

                            }

                }

            }
        });

        // Back pops the top of the activity's fragment back stack, returning to whatever added
        // this fragment.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fm.popBackStack();
            }
        });

        // Set up the shared header only after the view and its listeners are ready.
        Search();

    }

    /**
     * Shows a non-cancelable message dialog with one confirm button. When called off the main
     * thread it reposts itself with runOnUiThread, so callers on any thread end up building the
     * dialog on the UI thread; the result is kept in the static errorDialog.
     */
    public  void createErrorDialog(final CharSequence error) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GenreExpandFragment.this.createErrorDialog(error);
                }
            });
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(  error)
                    .setCancelable(false)
                    .setPositiveButton(getText(R.string.error_dialog_confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            GenreExpandFragment.errorDialog = builder.create();
            // getWindow is available once create has run, so the dialog can be centred before
            // show.
            GenreExpandFragment.errorDialog.getWindow().setGravity(Gravity.CENTER);
            GenreExpandFragment.errorDialog.show();

        }
    }

    /**
     * Reuses the activity's header: it shows the header back button, hides the search box, and
     * turns the button into a way to open SearchFragment in R.id.frame. The transaction is added
     * to the back stack, so pressing back returns to this fragment.
     */
    public void Search(){

        ImageView image = (ImageView) getActivity().findViewById(R.id.button_header_back);
        image.setVisibility(View.VISIBLE);

        EditText editText = (EditText) getActivity().findViewById(R.id.search_box);
        editText.setVisibility(View.INVISIBLE);

        if (image!=null&&editText!=null) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(activity.getSupportFragmentManager()!=null){
                        SearchFragment searchFragment = new SearchFragment();
                        FragmentTransaction fr = activity.getSupportFragmentManager().beginTransaction();
                        fr.replace(R.id.frame, searchFragment);
                        fr.addToBackStack(null);
                        fr.commit();
                    }
                }
            });
        }
    }

    /**
     * Builds, but does not show, a code entry dialog from dialog_parental. The caller's onConfirm
     * runs for the positive button and has to read the code from the returned dialog by id; the
     * negative button only dismisses it. The password transformation masks the typed characters.
     */
    public static Dialog parentalDialog_EnterPass(Activity parent,
                                                  CharSequence confirm,
                                                  CharSequence cancel,
                                                  DialogInterface.OnClickListener onConfirm) {

        AlertDialog.Builder builder = new AlertDialog.Builder(parent);

        View layout1 = parent.getLayoutInflater().inflate(R.layout.dialog_parental, null);

        EditText t = (EditText)layout1.findViewById(R.id.enterPassword);
        t.setTransformationMethod(PasswordTransformationMethod.getInstance());

        builder.setView(layout1)
                .setTitle(R.string.parental_title)
                .setCancelable(true)
                .setPositiveButton(confirm, onConfirm)
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int w) {
                        d.dismiss();
                    }
                });

        return builder.create();
    }

    /**
     * True only for the exact lowercase string "true"; "TRUE" or "yes" give false, and null throws
     * a NullPointerException.
     */
    public boolean convertStringToBool(String a){
        if(a.equals("true")){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Reposts itself to the UI thread when called from another thread. A new dialog is shown only
     * when none exists or the last one is hidden, so repeated calls leave a single spinner on
     * screen.
     */
    public void showLoadingDialog() {
        showing = true;
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    showLoadingDialog();
                }
            });
        } else if (GenreExpandFragment.loadingDialogX == null || !GenreExpandFragment.loadingDialogX.isShowing()) {
            // Empty title, message from R.string.loading_message; the static field keeps the
            // handle so hideLoadingDialog can dismiss it.
            GenreExpandFragment.loadingDialogX = ProgressDialog.show(getContext(), "", getString(R.string.loading_message, true));
            GenreExpandFragment.loadingDialogX.getWindow().setGravity(Gravity.CENTER);
        }
    }

    /**
     * Same threading pattern as showLoadingDialog; dismissing happens only when a dialog exists
     * and is showing, so extra calls from the worker thread do nothing.
     */
    public void hideLoadingDialog() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    hideLoadingDialog();
                }
            });
        } else if (GenreExpandFragment.loadingDialogX != null && GenreExpandFragment.loadingDialogX.isShowing()) {
            GenreExpandFragment.loadingDialogX.dismiss();
        }
    }

    /**
     * Registered only between onResume and onPause. A rating broadcast rebuilds the adapter, and a
     * language broadcast switches the locale and redraws the count text.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

           if (intent.getAction().equals(mBroadcastStringAction)) {
                String rating = intent.getStringExtra("rating");
                String check_status = intent.getStringExtra("parental");

                 updatedData(rating,check_status);
            }
               // The new Locale becomes the process default and is pushed into the resources'
               // configuration, so the getString call below returns text in the new language.
               if (intent.getAction().equals("com.matrix.broadcast.changeLang")) {
                   Locale locale = new Locale(intent.getStringExtra("lang"));

                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());

                   // Rewrites the count text so it matches the new language, for example "12
                   // <filter text> / Drama".
                   count.setText(gridItems.size() + " " + getContext().getString(R.string.text_filter) + " / " + genreTitle);

                }

        }
    };

    /**
     * Replaces the grid adapter with one built from the current gridItems and the rating passed
     * in; onPostExecute passes the stored rating id here instead.
     */
    public void updatedData(String gate,String parental) {
        contentAdapter = new ContentDetailAdapter(getContext(), gridItems,gate);
        gridView.setAdapter(contentAdapter);
        contentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered twice, once per action. Each broadcast matches only one of
        // the two filters, so it is delivered once, and the single unregisterReceiver call in
        // onPause removes both registrations.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter(mBroadcastStringAction));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("com.matrix.broadcast.changeLang"));

       }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with onResume. Dismissing the loading dialog stops it leaking
        // when the fragment is left in the middle of a load.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Fetches url and fills allItems with every item and gridItems with the first item of
     * each title.
     */
    private class GenreListParser extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the non-cancelable dialog created in onViewCreated, so this task must start
            // after that point.
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            // getJSONFromUrl blocks on the network on this background thread; a null result skips
            // parsing and leaves both lists empty.
            JSONParser jParser = new JSONParser();

            JSONObject object = jParser.getJSONFromUrl(url);

            try {
                gridItems.clear();
                if(allItems!=null){
                    allItems.clear();
                }

                if (object != null) {
                    // The expected shape is an object whose "data" object holds a "contentList"
                    // array.
                    JSONObject data = object.getJSONObject("data");

                    JSONArray jsonArray = data.getJSONArray("contentList");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                        // Every item must carry "images" and "categoryIds" arrays. A missing key
                        // throws JSONException, which ends the loop. Items parsed so far stay in
                        // allItems, but the grouping below is skipped, so gridItems stays
                        // empty and the grid shows 0.
                        JSONArray imageArray = jsonObject1.getJSONArray("images");

                        JSONArray arrJson = jsonObject1.getJSONArray("categoryIds");

                        GridItems items = new GridItems();

                        // An image whose "height" is "720" becomes the main image, and any other
                        // becomes the thumbnail, with the last match winning. For example, images
                        // of heights "720" then "360" give image A and thumbnail B.
                        for (int m = 0; m < imageArray.length(); m++) {
                            JSONObject imgObject = imageArray.getJSONObject(m);
                            if (imgObject.getString("height").equals("720")) {
                                items.setImage_url(imgObject.getString("path"));
                            }
                            else{
                                items.setThumnbnail(imgObject.getString("path"));
                            }

                        }

                        // Requires "episode" as a numeric string. Both branches strip every
                        // non-ASCII character from the name, so "Café" becomes "Caf"; this
                        // stripped title is also the grouping key.
                        if (Integer.parseInt(jsonObject1.getString("episode")) > 0) {
                            items.setTitle(jsonObject1.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                        } else {
                            items.setTitle(jsonObject1.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                           }

                        items.setCast(jsonObject1.getString("actors"));

                        items.setId(jsonObject1.getString("id"));
                        items.setDescription(jsonObject1.getString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
                        items.setDirector(jsonObject1.getString("directors").replaceAll("[^\\p{ASCII}]", ""));
                        items.setTime(jsonObject1.getString("runTime"));
                        items.setYear(jsonObject1.getString("releaseYear"));
                        items.setTokens(jsonObject1.getString("tokens"));
                        items.setSub_time(jsonObject1.getString("subscriptionTime"));
                        // The JSON "rated" field goes to setRating and the JSON "rating" field to
                        // setRated. The click handler's parental check reads getRated, that is,
                        // the JSON "rating".
                        items.setRating(jsonObject1.getString("rated"));
                        items.setRated(jsonObject1.getString("rating"));

                        // A fresh array and list for every item, so no two items share a category
                        // list.
                        cat_ids = new String[arrJson.length()];

                        categoryIds = new ArrayList<>();

                        for (int j = 0; j < arrJson.length(); j++) {

                            cat_ids[j] = arrJson.getString(j);

                            CategoryIds cats = new CategoryIds();
                            cats.setId(cat_ids[j]);
                            categoryIds.add(cats);

                        }
                        items.setCategoryIds(categoryIds);

                        items.setHasTrailer(jsonObject1.getString("hasTrailer"));

                        // The optional fields are copied only when present, so items without them
                        // keep whatever GridItems holds by default.
                        if (jsonObject1.has("season")) {
                            items.setSeason(jsonObject1.getString("season"));
                        }

                        if (jsonObject1.has("episode")) {
                            items.setEpisode(jsonObject1.getString("episode"));
                        }

                        if (jsonObject1.has("episodeTitle")) {
                            items.setEpisodetitle(jsonObject1.getString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));
                        }

                        if (jsonObject1.has("intro")) {
                            items.setIntro(jsonObject1.getString("intro").replaceAll("[^\\p{ASCII}]", ""));
                        }

                        allItems.add(items);
                    }

                    // Walks allItems in order and adds an item to gridItems only the first time
                    // its title is seen. For example, titles [A, B, A] give gridItems [first A,
                    // B]. gridItems is swapped for a new list here rather than filled in place.
                    Map<String, List<GridItems>> groupTitles = new HashMap<>();

                    gridItems = new ArrayList<>();

                    // the grid shows only the first item of each title
                    for (GridItems p : allItems) {
                        if (!groupTitles.containsKey(p.getTitle())) {
                            groupTitles.put(p.getTitle(), new ArrayList<GridItems>());
                            gridItems.add(p);
                        }
                        groupTitles.get(p.getTitle()).add(p);
                    }

                }

            } catch (JSONException | NumberFormatException e) {

            }

            // The result is unused: onPostExecute reads the fields directly. A JSON or number
            // error caught above leaves whatever was parsed up to that point.
            return null;
        }

        @Override
        protected void onPostExecute(String json) {
            // Runs on the UI thread after parsing. It hides the loading dialog, writes the count
            // of distinct titles, and binds a new adapter using the stored restricted rating id.
            mProgressDialog.dismiss();

            // Uses activity rather than getContext for the label text; this is the count of
            // titles, not of episodes.
            count.setText(gridItems.size() + " " + activity.getString(R.string.text_filter) + " / " + genreTitle);

            contentAdapter = new ContentDetailAdapter(activity, gridItems,DemoApplication.getInstance().getRatingId());
            gridView.setAdapter(contentAdapter);
        }

    }

    }
