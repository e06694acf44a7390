/*
 * Shows one VOD section as a two-column grid and opens the details of a tapped title, asking for a
 * parental code first when the title's rating is locked. onViewCreated picks the data source from
 * the "title" argument. Four named sections are fetched page by page from the "url" argument
 * through Volley: ContentParsing queues the request, and ContentlistParser turns each JSON page
 * into GridItems that are appended to gridItems on the UI thread. Other sections take ready-made
 * lists from the arguments. gridItems is the list the ContentDetailAdapter shows and the click
 * listeners index by position, so every change to it happens on the UI thread and is followed by
 * notifyDataSetChanged; a local broadcast receiver, registered in onResume and removed in onPause,
 * rebuilds the adapter when the rating lock changes and rewrites the count label when the language
 * changes.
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.demo.DemoApplication;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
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

/**
 * Must be attached to a MobileActivity and be given arguments with "title" and either "url" or
 * "data" (plus "data_2" for Currently Watching) before onViewCreated runs.
 */
public class VodContentList extends Fragment {

    /**
     * Section name from the arguments; it is compared against fixed English strings to choose the
     * data source, the click behaviour and the count label, so it must not be null.
     */
    String sectionTitle;
    /**
     * Label showing the item count and section name, e.g. "12 <text_filter> / <section>"; it is
     * rewritten after each page and on a language change.
     */
    TextView count;

    /**
     * Query-string tail with the subscriber credentials, provider and device id; it stays null
     * when the user, provider or device id is missing.
     */
    String param;
    /**
     * Local broadcast action carrying "rating" and "parental" extras; the receiver answers it by
     * rebuilding the adapter.
     */
    public static final String mBroadcastStringAction = "com.matrix.broadcast.string";
    public static final String mBroadcastParentalStatus = "com.matrix.broadcast.parental";

    private IntentFilter mIntentFilter;
    /**
     * Host activity captured in onAttach; ContentlistParser and Search use it for strings and for
     * the fragment manager.
     */
    MobileActivity activity;
    /**
     * Reassigned for every parsed title, so each GridItems gets its own list of category ids.
     */
    ArrayList<CategoryIds> categoryIds;
    /**
     * Paged list endpoint from the "url" argument; ContentParsing appends the page, pageSize and
     * shows parameters to it.
     */
    String listUrl;
    /**
     * Static, so one loading dialog is shared by every instance; showLoadingDialog reuses it while
     * it is still showing.
     */
    private static ProgressDialog loadingDialogX;
    /**
     * Static holder for the parental code dialog; the confirm listener reads the typed code back
     * through it, so it must be assigned before the dialog is shown.
     */
    private static Dialog parentalDialog;
    /**
     * Last error dialog built by createErrorDialog; static like the other dialogs.
     */
    private static AlertDialog errorDialog;
    FragmentTransaction ft;
    /**
     * Adapter over gridItems; updatedData replaces it when a rating broadcast arrives.
     */
    ContentDetailAdapter contentAdapter;
    GridView gv;
    /**
     * Parental code typed in the dialog; it is passed to ParentalUtils.getStatus and then to
     * ShareData, and cleared to an empty string after a successful unlock.
     */
    String pCode;
    ImageView back;
    ProgressDialog progressDialog;
    /**
     * Two grey placeholders that onViewCreated copies into imarray for adapter2.
     */
    private Integer[] placeholderImages = {
            R.drawable.grey,
            R.drawable.grey,

    };
    boolean showing;

    /**
     * Keeps the host as a MobileActivity; attaching to any other activity type throws
     * ClassCastException here.
     */
    public void onAttach(Activity activity) {


        this.activity = (MobileActivity) activity;
        super.onAttach(activity);
    }

    String TAG = VodContentList.class.getSimpleName();
    /**
     * Database helper that maps a title's rating string to a numeric level for the parental check.
     */
    DatabaseHandler dbHandler;

    /**
     * Only inflates the grid layout; all wiring happens in onViewCreated once the view exists.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_vod_content_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Blocking, non-cancelable dialog shown while the first page loads. ContentlistParser and
        // the error listener dismiss it, and onPause dismisses it when the fragment leaves the
        // screen.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.loading_message));
        progressDialog.setCancelable(false);


        // url and param are built only when the user, provider and device id are all known;
        // otherwise both keep their previous values, which are null for a new fragment.
        if (Global.getUser() != null && Global.getUser().getServerUsername() != null
                && Global.getProvider() != null && Global.getUser().getServerUsername() != null && Global.deviceId != null) {
            // User name and password go through Uri.encode so that characters such as & or =
            // cannot split the query string; the provider and device id are appended as they are.
            param = "&subscriber=" + Uri.encode(Global.getUser().getServerUsername())
                    + "&provider=" + Global.getProvider() + "&password=" + Uri.encode(Global.getUser().getServerPassword()) + "&device=" + 8 + "&deviceid=" + Global.deviceId
                    + "&version=" + -1 + "&format=" + "json";
            // Content list endpoint; Genre items append a categoryID parameter to it for the
            // expanded view.
            url = "https://" + Global.getHostname() + "api/client/vodcontentlist.ashx?" + param;


        }

        // The title bar belongs to the activity layout, so it is looked up through getActivity
        // rather than through this fragment's view.
        TextView title = (TextView) getActivity().findViewById(R.id.title);
        title.setText(R.string.vod_text);
        title.setVisibility(View.VISIBLE);
        // Paged endpoint used only by the four fetched sections; the other sections may not pass
        // it.
        listUrl = getArguments().getString("url");

        sectionTitle = getArguments().getString("title");
        gv = (GridView) view.findViewById(R.id.gridView);
        back = (ImageView) view.findViewById(R.id.back);
        count = (TextView) view.findViewById(R.id.text);
        // Both lists start empty. For fetched sections gridItems is the list the parser appends
        // to, and allItems stays empty unless Currently Watching replaces it.
        gridItems = new ArrayList<GridItems>();
        allItems = new ArrayList<GridItems>();

        dbHandler = DatabaseHandler.getHelper(getContext());


        // Copies the placeholder drawables into imarray before adapter2 is built over it.
        for (int i = 0; i < placeholderImages.length; i++) {
            this.imarray.add(placeholderImages[i]);
        }

        adapter2 = new GridAdapter6(getContext(), imarray);


        bundle = new Bundle();


        gv.setNumColumns(2);


        // The four sections fetched from the server: the first page is requested here and later
        // pages as the grid scrolls.
        if (sectionTitle.equals("New") || sectionTitle.equals("Most Viewed") || sectionTitle.equals("Suggested to you") || sectionTitle.equals("Tv Shows")) {


            // ContentParsing raises pageCount to 2 before returning. Its response is delivered
            // later on the main thread, so contentAdapter is set on the next line before
            // onPostExecute uses it.
            ContentParsing(pageCount);
            contentAdapter = new ContentDetailAdapter(activity, gridItems, DemoApplication.getInstance().getRatingId());

            gv.setAdapter(contentAdapter);
            // Asks for the next page while pageCount is at most maxPage. With maxPage 3, pages 2
            // and 3 are requested as pageCount goes to 3 and then 4, and the next call sees 4 > 3
            // and returns false. maxPage stays 0 until the first response, so any call before then
            // is declined.
            gv.setOnScrollListener(new EndlessScrollListener() {
                @Override
                public boolean onLoadMore(int page, int totalItemsCount) {
                    // Once set, the flag stays true, so ContentParsing shows the blocking dialog
                    // only for the first page.
                    isLoadingMore = true;
                    if (pageCount > maxPage) {
                        return false;
                    } else {
                        ContentParsing(pageCount);
                    }

                    return true;
                }
            });

        } else {

            // Currently Watching passes its list in "data" and a second list in "data_2"; the
            // second list fills allItems, which the click handler groups by title to find
            // episodes.
            if (sectionTitle.equals("Currently Watching")) {

                // The lists arrive as Serializable extras and are cast unchecked; gridItems.size()
                // on the next line requires "data" to be present.
                gridItems = (ArrayList<GridItems>) getArguments().getSerializable("data");
                size = gridItems.size();

                allItems = (ArrayList<GridItems>) getArguments().getSerializable("data_2");


                if (sectionTitle.equals("Currently Watching")) {
                    count.setText(size + " " + getContext().getString(R.string.text_filter) + "  / " + getContext().getString(R.string.currently_watching));
                }


                // Uses the application's rating id so the adapter can mark locked titles; the
                // branch below passes an empty id instead.
                contentAdapter = new ContentDetailAdapter(getContext(), gridItems, DemoApplication.getInstance().getRatingId());

                gv.setAdapter(contentAdapter);
            } else {
                // Any other section, including Genre, is shown from "data" with an empty rating
                // id.
                gridItems = (ArrayList<GridItems>) getArguments().getSerializable("data");
                size = gridItems.size();
                contentAdapter = new ContentDetailAdapter(getContext(), gridItems, "");

                if (sectionTitle.equals("Genre")) {
                    count.setText(size + " " + getContext().getString(R.string.text_filter) + " / " + getContext().getString(R.string.genre_text));
                }


                gv.setAdapter(contentAdapter);
            }
        }
        // Applies the bundled font from assets/fonts/dist.otf to the count label.
        AssetManager am = getContext().getAssets();
        Typeface typeface = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "dist.otf"));
        count.setTypeface(typeface);

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(mBroadcastStringAction);
        mIntentFilter.addAction(mBroadcastParentalStatus);


        // Genre items open a nested list for that category; every other section opens the title
        // details.
        if (sectionTitle.equals("Genre")) {
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {


                    if (gridItems != null && gridItems.size() > 0) {
                        Bundle bundle = new Bundle();

                        // The expanded list reuses url with the tapped item's id as categoryID,
                        // and takes the item's title as its section name.
                        bundle.putString("url", url + "&categoryID" + "=" + gridItems.get(position).getId());
                        bundle.putString("title", gridItems.get(position).getTitle());

                        GenreExpandFragment genreFragment = new GenreExpandFragment();
                        genreFragment.setArguments(bundle);
                        // Uses add, not replace, so this fragment stays under the genre list, and
                        // the back stack entry lets popBackStack return to it.
                        FragmentTransaction fr = getActivity().getSupportFragmentManager().beginTransaction();
                        fr.add(R.id.frame, genreFragment);
                        fr.addToBackStack(null);
                        fr.commit();
                    }

                }
            });

        } else {
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {

                    // Guards against an empty list; position always comes from the adapter over
                    // gridItems.
                    if (gridItems != null && gridItems.size() > 0) {
                        String image = gridItems.get(position).getImage_url();
                        String title = gridItems.get(position).getTitle();
                        String description = gridItems.get(position).getDescription();
                        String year = gridItems.get(position).getYear();
                        String time = gridItems.get(position).getTime();
                        String cast = gridItems.get(position).getCast();
                        String director = gridItems.get(position).getDirector();
                        String sub_time = gridItems.get(position).getSub_time();
                        String token = gridItems.get(position).getTokens();
                        String ids = gridItems.get(position).getId();
                        String rating = gridItems.get(position).getRating();
                        String trailer = gridItems.get(position).getHasTrailer();
                        String rated = gridItems.get(position).getRated();
                        String season = gridItems.get(position).getSeason();
                        String thumbnail = gridItems.get(position).getThumnbnail();
                        String episode_count = gridItems.get(position).getEpisode();


                        ArrayList<CategoryIds> caArrayList = gridItems.get(position).getCategoryIds();


                        final String domain = Global.getHostname();
                        // Reads the stored parental preferences from New_Prefs; the default values
                        // apply when nothing has been saved yet.
                        SharedPreferences prefs = getActivity().getSharedPreferences("New_Prefs", Context.MODE_PRIVATE);
                        final String rating_value = prefs.getString("rating", "");
                        final String check_status = prefs.getString("pass", "");
                        final String enabled = prefs.getString("check", "false");


                        // Asks for the parental code when the lock is enabled, a rating id is set,
                        // and that id is at most the title's level from getRatingLevel. Example:
                        // rating id 3 locks a title whose level is 3 or 4 but not one whose level
                        // is 2. Both strings go through Integer.parseInt, so a non-numeric value
                        // throws here.
                        if (DemoApplication.getInstance().isEnabled().equals("true") && !DemoApplication.getInstance().getRatingId().equals("") &&
                                Integer.parseInt(DemoApplication.getInstance().getRatingId()) <=
                                        Integer.parseInt(dbHandler.getRatingLevel(gridItems.get(position).getRated()))) {
                            parentalDialog = parentalDialog_EnterPass(getActivity(), getText(
                                    R.string.parental_entercode_confirm), getText(R.string.parental_entercode_cancel),


                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int which) {

                                            // Reads the code from the dialog that was shown,
                                            // through the static parentalDialog field.
                                            pCode = ((EditText) parentalDialog.findViewById(R.id.enterPassword)).getText().toString();


                                            // The loading dialog covers the code check, which runs
                                            // on a plain thread so the UI thread is not blocked
                                            // while it waits.
                                            showLoadingDialog();
                                            new Thread(new Runnable() {
                                                public void run() {
                                                    boolean succeeded = false;
                                                    // Any exception from the check leaves succeeded
                                                    // false, so it is reported as a wrong code.
                                                    try {
                                                        succeeded = ParentalUtils.getStatus(
                                                                pCode,
                                                                Global.getProvider(),
                                                                Global.getUser().getServerUsername(), Global.getUser().getServerPassword(),
                                                                Global.deviceType,
                                                                Global.deviceId);
                                                    } catch (Exception exception) {
                                                    }

                                                    // hideLoadingDialog is called on every path;
                                                    // repeated calls do nothing once the dialog is gone,
                                                    // because it checks isShowing first.
                                                    hideLoadingDialog();
                                                    if (succeeded) {
                                                        // Grouping and navigation touch views and the
                                                        // fragment's lists, so they are posted back to the
                                                        // UI thread.
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                // Groups allItems by exact title so that all entries
                                                                // of a series land in one list; the tapped title's
                                                                // group then serves as its episode list.
                                                                Map<String, List<GridItems>> titleGroups = new HashMap<String, List<GridItems>>();
                                                                for (GridItems p : allItems) {

                                                                    if (!titleGroups.containsKey(p.getTitle())) {

                                                                        titleGroups.put(p.getTitle(), new ArrayList<GridItems>());
                                                                    }
                                                                    titleGroups.get(p.getTitle()).add(p);

                                                                }

                                                                Log.e("Level", "A2");


                                                                // Opens the series view only when allItems has at
                                                                // least one entry with this title and the tapped
                                                                // item reports more than zero episodes. Example:
                                                                // three entries with the same title and
                                                                // episode_count "3" give an episodes list of three
                                                                // copies.
                                                                if (titleGroups.get(title) != null && titleGroups.get(title).size() >= 1 && Integer.parseInt(episode_count) > 0) {

                                                                    // Each entry is copied field by field into a new
                                                                    // GridItems, so ShareData receives objects separate
                                                                    // from those in allItems; category ids are not
                                                                    // copied.
                                                                    ArrayList<GridItems> group = new ArrayList<GridItems>(titleGroups.get(title));
                                                                    ArrayList<GridItems> episodes = new ArrayList<GridItems>();
                                                                    for (GridItems data : group) {
                                                                        GridItems episode = new GridItems();
                                                                        episode.setTitle(data.getTitle());
                                                                        episode.setTime(data.getTime());
                                                                        episode.setYear(data.getYear());
                                                                        episode.setTokens(data.getTokens());
                                                                        episode.setId(data.getId());
                                                                        episode.setImage_url(data.getImage_url());
                                                                        episode.setDescription(data.getDescription());
                                                                        episode.setThumnbnail(data.getThumnbnail());
                                                                        episode.setEpisode(data.getEpisode());
                                                                        episode.setEpisodetitle(data.getEpisodetitle());
                                                                        episode.setSeason(data.getSeason());
                                                                        episode.setIntro(data.getIntro());
                                                                        episode.setRated(data.getRated());
                                                                        episode.setRating(data.getRating());
                                                                        episode.setCast(data.getCast());
                                                                        episode.setDirector(data.getDirector());
                                                                        episode.setSub_time(data.getSub_time());
                                                                        episode.setHasTrailer(data.getHasTrailer());

                                                                        episodes.add(episode);

                                                                    }


                                                                    // Episode constructor of ShareData: it takes the
                                                                    // episodes list along with the tapped item's fields,
                                                                    // including the unlocked pCode.
                                                                    new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, ids, trailer, rated, pCode, episode_count, episodes, season, caArrayList, thumbnail);


                                                                    pCode = "";

                                                                } else {


                                                                    // Without a matching group, or with zero episodes,
                                                                    // the single-title constructor is used; it takes the
                                                                    // same fields in a different order.
                                                                    new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, ids, trailer, rated, pCode, episode_count, caArrayList, thumbnail, season);
                                                                }


                                                                // Clears the code after either constructor has run.
                                                                pCode = "";


                                                            }
                                                        });
                                                    } else {

                                                        hideLoadingDialog();
                                                        // createErrorDialog posts itself to the UI thread,
                                                        // so it can be called from this worker thread.
                                                        createErrorDialog(getText(R.string.parental_incorrectcode));

                                                    }
                                                    hideLoadingDialog();

                                                }
                                            }).start();
                                        }
                                    });

                            // The dialog is shown only after parentalDialog has been assigned,
                            // which the confirm listener relies on.
                            parentalDialog.show();


                        } else {


                            // Same grouping and navigation as the unlocked path above, done
                            // directly because this code already runs on the UI thread.
                            Map<String, List<GridItems>> titleGroups = new HashMap<String, List<GridItems>>();
                            for (GridItems p : allItems) {

                                if (!titleGroups.containsKey(p.getTitle())) {

                                    titleGroups.put(p.getTitle(), new ArrayList<GridItems>());
                                }
                                titleGroups.get(p.getTitle()).add(p);

                            }


                            if (titleGroups.get(title) != null && titleGroups.get(title).size() >= 1
                                    && Integer.parseInt(episode_count) > 0) {

                                ArrayList<GridItems> group = new ArrayList<GridItems>(titleGroups.get(title));
                                ArrayList<GridItems> episodes = new ArrayList<GridItems>();
                                for (GridItems data : group) {
                                    GridItems episode = new GridItems();
                                    episode.setTitle(data.getTitle());
                                    episode.setTime(data.getTime());
                                    episode.setYear(data.getYear());
                                    episode.setTokens(data.getTokens());
                                    episode.setId(data.getId());
                                    episode.setImage_url(data.getImage_url());
                                    episode.setDescription(data.getDescription());
                                    episode.setEpisode(data.getEpisode());
                                    episode.setEpisodetitle(data.getEpisodetitle());
                                    episode.setSeason(data.getSeason());
                                    episode.setIntro(data.getIntro());
                                    episode.setThumnbnail(data.getThumnbnail());

                                    episode.setRated(data.getRated());
                                    episode.setRating(data.getRating());
                                    episode.setCast(data.getCast());
                                    episode.setDirector(data.getDirector());
                                    episode.setSub_time(data.getSub_time());
                                    episode.setHasTrailer(data.getHasTrailer());

                                    episodes.add(episode);

                                }


                                // Passes pCode as it currently stands: empty after an earlier
                                // unlock, or null if no unlock has happened yet.
                                new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, ids, trailer, rated, pCode, episode_count, episodes, season, caArrayList, thumbnail);

                                pCode = "";

                            } else {


                                new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, ids, trailer, rated, pCode, episode_count, caArrayList, thumbnail, season);
                            }


                        }

                    }


                }
            });
        }

        // Pops one entry when the back stack has any; with an empty stack the tap does nothing.
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                }


            }
        });


        // Wires the activity's header button last, after the fragment's own views are set up.
        Search();
    }

    /**
     * Re-posts itself to the UI thread when called from another thread, then builds a
     * non-cancelable dialog that closes only through its confirm button.
     */
    public void createErrorDialog(final CharSequence error) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    createErrorDialog(error);
                }
            });
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(error)
                    .setCancelable(false)
                    .setPositiveButton(getText(R.string.error_dialog_confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            errorDialog = builder.create();
            // Centers the dialog; its window exists once create has run.
            errorDialog.getWindow().setGravity(Gravity.CENTER);
            errorDialog.show();
        }
    }


    /**
     * Content list endpoint built in onViewCreated; it is the base for Genre category URLs.
     */
    String url;


    GridAdapter6 adapter2;


    String[] cat_ids;

    /**
     * Source for the title grouping in the detail click handler; it is filled only for Currently
     * Watching.
     */
    ArrayList<GridItems> allItems;
    boolean enabled = false;

    /**
     * Holds the last rating read by rating(); it starts as "temp".
     */
    String rate = "temp";
    final String parental_url = "https://" + Global.getHostname() + "api/client/subscriberparentalcontrolsettings.ashx?"
            + param;


    /**
     * Last enabled value read by CheckParentalStatus; it starts as "tempt".
     */
    String parentalStatus = "tempt";
    /**
     * Drawable ids backing adapter2, copied from placeholderImages.
     */
    ArrayList<Integer> imarray = new ArrayList<>();


    /**
     * Shared Bundle handed to every ShareData the click handler creates.
     */
    Bundle bundle;

    /**
     * Item count shown in the count label; it is updated after each page and reused on a language
     * change.
     */
    int size;

    /**
     * List behind contentAdapter and the list the click listeners index by position; it is
     * appended to only on the UI thread, in onPostExecute.
     */
    ArrayList<GridItems> gridItems;

    /**
     * Requests one page and returns at once; ContentlistParser parses the response and appends it
     * to gridItems. pageCount is raised before the request so the scroll listener asks for the
     * following page next. Example: ContentParsing(2) requests listUrl +
     * "&page=2&pageSize=10&shows=1" and leaves pageCount at 3.
     */
    public void ContentParsing(final int page) {

        if (!isLoadingMore)
            progressDialog.show();

        pageCount++;
        StringRequest stringRequest = new StringRequest(listUrl + "&page=" + page + "&pageSize=10&shows=1", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // From Honeycomb on, plain execute runs all AsyncTasks one after another, so
                // parsing is sent to the shared thread pool. Older versions already run execute
                // tasks in parallel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    new ContentlistParser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response);
                else
                    new ContentlistParser().execute(response);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // On a network error the dialog is closed and no items are added for that page.
                progressDialog.dismiss();
            }
        });

        // no timeout and no retries
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                1f));

        // The application-wide Volley queue sends the request and delivers both listeners on the
        // main thread.
        DemoApplication.getInstance().addToRequestQueue(stringRequest);

    }


    /**
     * Next page to request; it starts at 1 and ContentParsing raises it on every call.
     */
    int pageCount = 1;
    /**
     * Last page number reported by the server; the scroll listener stops loading once pageCount
     * passes it.
     */
    int maxPage = 0;
    boolean isLoadingMore = false;

    /**
     * Parses one JSON page off the UI thread and appends it to the grid in onPostExecute. Each
     * page needs a new instance, because an AsyncTask runs only once.
     */
    private class ContentlistParser extends AsyncTask<String, String, String> {
        // the page's titles, added to the grid's list on the UI thread
        ArrayList<GridItems> page = new ArrayList<GridItems>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Expects an object with data.contentList and data.maxPage. Each list entry must carry
         * images, categoryIds, episode and the text fields read below, or a JSONException ends the
         * parsing.
         */
        @Override
        protected String doInBackground(String... value) {

            // A JSON, number or concurrent modification exception ends the loop; entries already
            // added to page are still shown by onPostExecute.
            try {

                JSONObject object = new JSONObject(value[0]);
                if (object != null) {
                    JSONObject data = object.getJSONObject("data");
                    JSONArray jsonArray = data.getJSONArray("contentList");

                    // Written on the worker thread and read by the scroll listener on the UI
                    // thread.
                    maxPage = data.getInt("maxPage");
                    Log.e("maxpage", maxPage + "");


                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                        JSONArray imageArray = jsonObject1.getJSONArray("images");
                        JSONArray arrJson = jsonObject1.getJSONArray("categoryIds");
                        GridItems items = new GridItems();
                        // An image with height "720" becomes the large image and any other height
                        // the thumbnail; with several of either kind, the last one wins. Example:
                        // heights 360 and 720 set the thumbnail to the 360 path and the image to
                        // the 720 path.
                        for (int m = 0; m < imageArray.length(); m++) {
                            JSONObject imgObject = imageArray.getJSONObject(m);

                            if (imgObject.getString("height").equals("720")) {

                                items.setImage_url(imgObject.getString("path"));
                            } else {

                                items.setThumnbnail(imgObject.getString("path"));
                            }
                        }
                        // episode is parsed as a number, so a missing or non-numeric value aborts
                        // the page here; both branches strip non-ASCII characters from the name.
                        if (Integer.parseInt(jsonObject1.getString("episode")) > 0) {

                            items.setTitle(jsonObject1.getString("name").replaceAll("[^\\p{ASCII}]", ""));

                        } else {

                            items.setTitle(jsonObject1.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                        }

                        items.setCast(jsonObject1.getString("actors"));
                        items.setId(jsonObject1.getString("id"));
                        items.setDescription(jsonObject1.getString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
                        items.setDirector((jsonObject1.getString("directors").replaceAll("[^\\p{ASCII}]", "")));
                        items.setTime(jsonObject1.getString("runTime"));
                        items.setYear(jsonObject1.getString("releaseYear"));
                        items.setTokens(jsonObject1.getString("tokens"));
                        items.setSub_time(jsonObject1.getString("subscriptionTime"));
                        // The JSON "rated" value goes into setRating and the JSON "rating" value
                        // into setRated; the parental check reads getRated, so it sees the JSON
                        // "rating" value.
                        items.setRating(jsonObject1.getString("rated"));
                        items.setRated(jsonObject1.getString("rating"));

                        // Copies each category id string into a new CategoryIds; an empty
                        // categoryIds array leaves an empty list.
                        cat_ids = new String[arrJson.length()];
                        categoryIds = new ArrayList<CategoryIds>();
                        if (cat_ids != null && cat_ids.length > 0) {
                            for (int j = 0; j < cat_ids.length; j++) {
                                cat_ids[j] = arrJson.getString(j);

                                CategoryIds cats = new CategoryIds();
                                cats.setId(cat_ids[j]);
                                categoryIds.add(cats);
                            }
                        }
                        items.setCategoryIds(categoryIds);
                        items.setHasTrailer(jsonObject1.getString("hasTrailer"));

                        // season, episodeTitle and intro are optional, and an absent key leaves
                        // its setter uncalled. episode is always present at this point, since it
                        // was parsed above.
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


                        page.add(items);


                    }


                }


            } catch (JSONException | ConcurrentModificationException | NumberFormatException e) {

            }


            return null;
        }

        /**
         * Runs on the UI thread, so this is the one place gridItems grows; the count label and the
         * adapter are updated after the append.
         */
        @Override
        protected void onPostExecute(String json) {

            // Dismissed after every page, though only the first page showed it.
            progressDialog.dismiss();
            gridItems.addAll(page);
            size = gridItems.size();


            if (sectionTitle.equals("New")) {
                // Example: after two full pages size is 20, and the label reads "20 <text_filter>
                // / <new_release>" in the current language.
                count.setText(size + " " + activity.getString(R.string.text_filter) + " / " + activity.getString(R.string.new_release));
            } else if (sectionTitle.equals("Most Viewed")) {
                count.setText(size + " " + activity.getString(R.string.text_filter) + " / " + activity.getString(R.string.most_view));
            } else if (sectionTitle.equals("Suggested to you")) {
                count.setText(size + " " + activity.getString(R.string.text_filter) + " / " + activity.getString(R.string.suggest_to_you));
            } else if (sectionTitle.equals("Tv Shows")) {
                count.setText(size + " " + activity.getString(R.string.text_filter) + " / " + activity.getString(R.string.tv_shows));
            }


            contentAdapter.notifyDataSetChanged();


        }


    }


    /**
     * Configures the activity's header: it shows the header button, hides the search box, and
     * makes the button open SearchFragment in place of the current content.
     */
    public void Search() {
        ImageView image = (ImageView) getActivity().findViewById(R.id.button_header_back);

        image.setVisibility(View.VISIBLE);
        EditText et = (EditText) getActivity().findViewById(R.id.search_box);

        et.setVisibility(View.INVISIBLE);
        if (image != null && et != null) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (activity.getSupportFragmentManager() != null) {

                        SearchFragment searchFragment = new SearchFragment();

                        FragmentTransaction fr = activity.getSupportFragmentManager().beginTransaction();
                        // Uses replace with a back stack entry, so Back returns to this list.
                        fr.replace(R.id.frame, searchFragment);
                        fr.addToBackStack(null);
                        fr.commit();
                    }
                }
            });
        }
    }

    /**
     * Builds, without showing it, a dialog from dialog_parental with a masked code field. The
     * caller supplies the confirm action and must keep the returned dialog to read
     * R.id.enterPassword from it; Cancel or the back key only dismisses it.
     */
    public static Dialog parentalDialog_EnterPass(Activity parent, final CharSequence confirm,
                                                  final CharSequence cancel, DialogInterface.OnClickListener onConfirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        View layout = parent.getLayoutInflater().inflate(R.layout.dialog_parental, null);
        EditText t = (EditText) layout.findViewById(R.id.enterPassword);
        t.setTransformationMethod(PasswordTransformationMethod.getInstance());
        builder.setView(layout)
                .setTitle(R.string.parental_title).setCancelable(true)
                .setPositiveButton(confirm, onConfirm)
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
        return builder.create();
    }


    /**
     * Only the exact lower-case "true" maps to true; any other text gives false, and a null value
     * throws NullPointerException.
     */
    public boolean convertStringToBool(String value) {
        if (value.equals("true")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Queues a request for the subscriber's parental settings and returns rate right away, before
     * that response arrives. The value returned therefore comes from an earlier response, or is
     * "temp". When the response comes, rate becomes the rating of the last entry in
     * vodRatingLocks.
     */
    public String rating() {
        String ratingurl = "https://" + Global.getHostname() + "api/client/subscriberparentalcontrolsettings.ashx?"
                + param;


        JsonObjectRequest objectRequest = new JsonObjectRequest(ratingurl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status = response.getString("status");
                    JSONArray jsonArray = response.getJSONObject("data").getJSONArray("vodRatingLocks");


                    if (jsonArray != null) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            if (object != null) {
                                rate = object.getString("rating");


                            }

                        }
                    }

                } catch (JSONException ignored) {


                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        DemoApplication.getInstance().addToRequestQueue(objectRequest);

        return rate;
    }


    /**
     * Like rating(), it returns parentalStatus as it is now and updates it when the response
     * arrives. The response's enabled value is also copied into the "check" key of New_Prefs when
     * it is exactly "true" or "false"; any other value, or a detached fragment, leaves the
     * preference unchanged.
     */
    public String CheckParentalStatus() {
        JsonObjectRequest objectRequest = new JsonObjectRequest(parental_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status = response.getString("status");
                    JSONObject data = response.getJSONObject("data");


                    String enabledStatus = data.getString("enabled");
                    parentalStatus = enabledStatus;


                    if (enabledStatus.equals("true")) {


                        if (getActivity() != null) {


                            SharedPreferences pref = getActivity().getSharedPreferences("New_Prefs", Context.MODE_PRIVATE);

                            SharedPreferences.Editor e = pref.edit();

                            e.putString("check", "true");

                            e.commit();
                        }
                    } else if (enabledStatus.equals("false")) {
                        if (getActivity() != null) {

                            SharedPreferences pref2 = getActivity().getSharedPreferences("New_Prefs", Context.MODE_PRIVATE);

                            SharedPreferences.Editor pf = pref2.edit();

                            pf.putString("check", "false");

                            pf.commit();
                        }


                    }


                } catch (Exception ignored) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        DemoApplication.getInstance().addToRequestQueue(objectRequest);

        return parentalStatus;
    }

    /**
     * Records the showing flag, moves to the UI thread if needed, and creates a new dialog only
     * when none is showing, so repeated calls display a single dialog.
     */
    public void showLoadingDialog() {
        showing = true;

        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    showLoadingDialog();
                }
            });
        } else if ((loadingDialogX == null) || (!loadingDialogX.isShowing())) {
            loadingDialogX = ProgressDialog.show(getContext(), "", getString(R.string.loading_message, true));
            loadingDialogX.getWindow().setGravity(Gravity.CENTER);
        }
    }

    /**
     * Counterpart of showLoadingDialog: it posts itself to the UI thread and dismisses the dialog
     * only when it is showing, so further calls have no effect.
     */
    public void hideLoadingDialog() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    hideLoadingDialog();
                }
            });
        } else if ((loadingDialogX != null) && (loadingDialogX.isShowing())) {
            loadingDialogX.dismiss();

        }
    }


    /**
     * Registers the receiver once for each action, the rating broadcast and the language change;
     * onPause removes both with a single unregister.
     */
    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(getContext()).
                registerReceiver(mMessageReceiver, new IntentFilter(mBroadcastStringAction));

        LocalBroadcastManager.getInstance(getContext()).
                registerReceiver(mMessageReceiver, new IntentFilter("com.matrix.broadcast.changeLang"));
    }

    /**
     * Rebuilds the adapter over the same gridItems with the new rating id so that locked titles
     * are marked again; Genre keeps an empty id, as in onViewCreated.
     */
    public void updatedData(String rating, String enabled) {


        contentAdapter = new ContentDetailAdapter(getContext(), gridItems, sectionTitle.equals("Genre") ? "" : rating);

        gv.setAdapter(contentAdapter);


        contentAdapter.notifyDataSetChanged();


    }


    /**
     * Handles the two actions registered in onResume; LocalBroadcastManager delivers them on the
     * main thread, so views can be touched here directly.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            // Rating broadcasts carry the new rating id in "rating" and the lock state in
            // "parental".
            if (intent.getAction().equals(mBroadcastStringAction)) {



                String rating = intent.getStringExtra("rating");

                String check_status = intent.getStringExtra("parental");


                updatedData(rating, check_status);

            }

            // Rebuilds the count label in the new language from the current size, using the same
            // wording each section got when the label was first set.
            if (intent.getAction().equals("com.matrix.broadcast.changeLang")) {

                if (sectionTitle.equals("New")) {
                    count.setText(size + " " + getContext().getString(R.string.text_filter) + " / " + getContext().getString(R.string.new_release));
                }

                if (sectionTitle.equals("Most Viewed")) {
                    count.setText(size + " " + getContext().getString(R.string.text_filter) + " / " + getContext().getString(R.string.most_view));
                }
                if (sectionTitle.equals("Suggested to you")) {
                    count.setText(size + " " + getContext().getString(R.string.text_filter) + " / " + getContext().getString(R.string.suggest_to_you));
                }

                if (sectionTitle.equals("Tv Shows")) {
                    count.setText(size + " " + getContext().getString(R.string.text_filter) + " / " + getContext().getString(R.string.tv_shows));
                }

                if (sectionTitle.equals("Genre")) {
                    count.setText(size + " " + getContext().getString(R.string.text_filter) + " / " + getContext().getString(R.string.genre_text));
                }
                if (sectionTitle.equals("Currently Watching")) {
                    count.setText(size + " " + getContext().getString(R.string.text_filter) + "  / " + getContext().getString(R.string.currently_watching));
                }
            }
        }


    };


    @Override
    public void onPause() {
        super.onPause();

        // Removes every registration of the receiver made in onResume, so no broadcast reaches a
        // paused fragment.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);


        // Closes the page-loading dialog if a request is still in flight when the fragment leaves
        // the screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }
}
