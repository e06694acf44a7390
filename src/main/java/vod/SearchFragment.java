/*
 * Runs a video-on-demand search screen: the term typed in the host activity's header box is sent
 * as a JSON request, the reply is parsed off the UI thread into two lists, and a two-column grid
 * shows one entry per title. itemsArray keeps every returned item, while gridItems keeps only the
 * first item of each title, and the click handler regroups itemsArray by title so a series opens
 * with its episodes. Items whose rating reaches the parental lock level ask for a code, checked on
 * a worker thread, before ShareData is built. Local broadcasts rebuild the adapter with a new
 * rating or refresh texts after a language change, and onPause cancels pending searches.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.exoplayer2.demo.DemoApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.ParentalUtils;
import org.calribex.mobile.R;

public class SearchFragment extends Fragment {
    String TAG = VodCategoriesFragment.class.getSimpleName();
    GridView grid;
    EditText editText;
    /**
     * Backs the grid adapter, so a grid position indexes this list directly; it holds one item per
     * distinct title and is replaced as a whole object by the parse task rather than refilled.
     */
    ArrayList<GridItems> gridItems;
    /**
     * Every parsed item, including further episodes that share a title; it is only read to regroup
     * episodes when a grid entry is clicked.
     */
    ArrayList<GridItems> itemsArray;
    ProgressBar pd;
    TextView result_text;
    FragmentTransaction ft;
    AlertDialog.Builder builder;
    /**
     * Written by the rating() response listener; this starting value is what rating() returns
     * until a response has arrived.
     */
    String rate = "temps";
    boolean enabled = false, showing;
    ContentDetailAdapter gridAdapter;

    DatabaseHandler dbHandler;
    String provider, pCode, usernm, pass;
    /**
     * Query parameters shared by every request here, built once when the fragment object is
     * constructed, so they carry the user, provider and device id current at that moment; user
     * name and password are URI-encoded, the provider is not.
     */
    final String param = "&subscriber=" + Uri.encode(Global.getUser().getServerUsername()) + "&provider="
            + Global.getProvider() + "&password=" + Uri.encode(Global.getUser().getServerPassword()) + "&device=8&deviceid=" + Global.deviceId + "&version=-1&format=json";
    /**
     * The dialogs are static, so they are shared by every instance of this fragment rather than
     * owned by one.
     */
    private static AlertDialog errorDialog;
    Bundle bundle;
    /**
     * Status codes the server puts in the search reply; AddGridItems maps each one to a smaller
     * local code.
     */
    private static final String Successfull_login = "0";
    private static final String Unexpected_Error = "206";
    private static final String Concurrent_Login = "30";
    private static final String Invalid_ISP = "31";
    private static final String Invalid_Subscriber = "32";
    private static final String Unexpected_error = "42";
    private static final String Invalid_device_type = "69";
    private static final String Invalid_login = "157";
    private static Dialog parentalDialog;
    private static ProgressDialog loadingDialogX;
    /**
     * Receives whatever rating() returns while the view is being set up.
     */
    String lockedRating = "temp";
    String check_parental_lock = "check";
    /**
     * Action of the local broadcast that carries a new rating; the receiver below rebuilds the
     * adapter with it.
     */
    public static final String mBroadcastStringAction = "com.matrix.broadcast.string";
    public static final String mBroadcastParentalStatus = "com.matrix.broadcast.parental";
    private IntentFilter mIntentFilter;
    final String parental_url = "https://" + Global.getHostname() +
            "api/client/subscriberparentalcontrolsettings.ashx?" + param;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The search box, header button, title and result text are looked up on the host activity,
        // while the grid, progress bar and back image come from this fragment's own layout.
        editText = (EditText) getActivity().findViewById(R.id.search_box);
        ImageView searchButton = (ImageView) getActivity().findViewById(R.id.button_header_back);
        TextView title = (TextView) getActivity().findViewById(R.id.title);
        result_text = (TextView) getActivity().findViewById(R.id.text);
        grid = (GridView) view.findViewById(R.id.gridView);
        pd = (ProgressBar) view.findViewById(R.id.progressBar1);
        ImageView back = (ImageView) view.findViewById(R.id.back1);
        // Used by the click handler to turn an item's rating into a numeric level for the parental
        // comparison.
        dbHandler = DatabaseHandler.getHelper(getContext());
        bundle = new Bundle();

        // Hides the keyboard and pops this fragment off the back stack; both steps sit inside the
        // focus check, so with no focused view the click does nothing.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = ((Activity) getContext()).getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    fm.popBackStack();
                }
            }
        });
        gridItems = new ArrayList<>();
        itemsArray = new ArrayList<>();

        // All listeners and the search setup live inside this guard, so if the activity layout
        // lacks any of the four header views the screen shows the grid but reacts to no input.
        if (title != null && editText != null && searchButton != null && result_text != null) {
            title.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
            editText.setHint((R.string.text_search));
            // The header title is swapped for the search box, which takes focus and has the
            // keyboard forced open so typing can start at once.
            editText.requestFocus();
            editText.setFocusableInTouchMode(true);
            editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);

            grid.setNumColumns(2);
            editText.setText("");
            // The builder kept here is reused by createErrorDialog; it is only created when the
            // guard above passes.
            builder = new AlertDialog.Builder(getContext());


            // Copies the application's parental flag and rating id into Rate's static fields
            // before any search runs.
            Rate.parental_enabled = DemoApplication.getInstance().isEnabled();
            Rate.parental_rating = DemoApplication.getInstance().getRatingId();

            // The encoded search term is appended at the very end; the hostname is joined straight
            // onto "api/", so it has to end with its own slash for the address to be valid.
            final String searchUrl = "https://" + Global.getHostname() + "api/client/vodsearchcontentlist.ashx?" + param + "&search=";
            check_parental_lock = new CheckRate().CheckParentalStatus();

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty box shows an error on the field and the no-result text instead of
                    // sending a request.
                    if (TextUtils.isEmpty(editText.getText().toString())) {
                        if (getContext() != null) {
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // view here is the fragment root captured from onViewCreated, used
                            // only for its window token to close the keyboard.
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            editText.setError("Text Field is empty");
                            result_text.setText(R.string.text_no_result);
                        }
                    } else {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                        // The old results are cleared and the grid redrawn so nothing stale stays
                        // visible while the progress bar shows; the parse task later swaps in new
                        // list objects.
                        gridItems.clear();
                        pd.setVisibility(View.VISIBLE);
                        grid.invalidateViews();
                        result_text.setText("");
                        // The parental status is read again before every search, so a change made
                        // since the screen opened is picked up.
                        check_parental_lock = new CheckRate().CheckParentalStatus();
                        final String searchTerm = editText.getText().toString();
                        AddGridItems(searchUrl + Uri.encode(searchTerm));

                    }
                }
            });
            // rating() only queues its request, so the value stored here is the one rate held at
            // that moment, not the reply.
            lockedRating = rating();


            // Same flow as the search button, triggered by the keyboard's search action.
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    // Returning false for an empty box leaves the action to the default handling.
                    if (TextUtils.isEmpty(editText.getText().toString())) {

                        View v1 = ((Activity) getContext()).getCurrentFocus();
                        if (v1 != null) {
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v1.getWindowToken(), 0);

                            editText.setError("Text Field is empty");
                            result_text.setText(R.string.text_no_result);
                        }
                        return false;
                    } else {
                        // A search is only sent when some view currently has focus, since the
                        // focused view's token is needed to close the keyboard; the action is
                        // consumed either way.
                        View v1 = ((Activity) getContext()).getCurrentFocus();
                        if (v1 != null) {
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v1.getWindowToken(), 0);
                            gridItems.clear();
                            pd.setVisibility(View.VISIBLE);
                            grid.invalidateViews();
                            result_text.setText("");
                            check_parental_lock = new CheckRate().CheckParentalStatus();
                            final String searchTerm = editText.getText().toString();
                            AddGridItems(searchUrl + Uri.encode(searchTerm));
                        }
                        return true;
                    }
                }
            });

            // Opens the clicked title, first passing through the parental code dialog when the
            // item's rating is locked.
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Guards against clicks while the list is empty, for example between clearing
                    // the old results and the parse task finishing.
                    if (gridItems != null && gridItems.size() > 0) {
                        // The fields are read from the clicked entry, which is the first item of
                        // its title because gridItems holds one item per title.
                        final String image = gridItems.get(position).getImage_url();
                        final String title = gridItems.get(position).getTitle();
                        final String description = gridItems.get(position).getDescription();
                        final String year = gridItems.get(position).getYear();
                        final String time = gridItems.get(position).getTime();
                        final String cast = gridItems.get(position).getCast();
                        final String director = gridItems.get(position).getDirector();
                        final String sub_time = gridItems.get(position).getSub_time();
                        final String token = gridItems.get(position).getTokens();
                        final String ids = gridItems.get(position).getId();
                        final String rating = gridItems.get(position).getRating();
                        final String trailer = gridItems.get(position).getHasTrailer();
                        final String rated = gridItems.get(position).getRated();
                        final String season = gridItems.get(position).getSeason();
                        final String episode_count = gridItems.get(position).getEpisode();
                        final ArrayList<CategoryIds> caArrayList = gridItems.get(position).getCategoryIds();
                        final String thumbnail = gridItems.get(position).getThumnbnail();

                        // Locks only when the flag is the exact string "true", a rating id is set,
                        // and that id is at or below the item's level; with rating id 3, an item
                        // at level 4 asks for a code (3 <= 4), while one at level 2 opens
                        // directly.
                        if (DemoApplication.getInstance().isEnabled().equals("true") && !DemoApplication.getInstance().getRatingId().equals("") &&
                                Integer.parseInt(DemoApplication.getInstance().getRatingId()) <= Integer.parseInt(dbHandler.getRatingLevel(gridItems.get(position).getRated()))) {
                            // The confirm callback reads the code from the dialog's field; cancel
                            // just dismisses the dialog.
                            parentalDialog = parentalDialog_EnterPass(getActivity(), getText(R.string.parental_entercode_confirm)
                                    , getText(R.string.parental_entercode_cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            final EditText input = (EditText) parentalDialog.findViewById(R.id.enterPassword);
                                            // The code is read here on the UI thread, before the
                                            // worker starts, because the EditText must not be
                                            // touched from the worker.
                                            pCode = input.getText().toString();

                                            showLoadingDialog();
                                            // The code check runs on a plain thread so the UI
                                            // stays responsive; the loading dialog covers the
                                            // wait.
                                            new Thread(new Runnable() {

                                                public void run() {
                                                    boolean succeeded = false;
                                                    try {
                                                        // Any exception from the check leaves succeeded
                                                        // false, so a failure is treated the same as a wrong
                                                        // code.
                                                        succeeded = ParentalUtils.getStatus(pCode, Global.getProvider(),
                                                                Global.getUser().getServerUsername(), Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId);
                                                    } catch (Exception e) {
                                                    }
                                                    // Called from the worker thread, so
                                                    // hideLoadingDialog reposts itself to the UI thread.
                                                    hideLoadingDialog();

                                                    if (succeeded) {
                                                        // Regrouping and ShareData run on the UI thread,
                                                        // since ShareData receives the activity and
                                                        // transaction.
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Rebuilds the title groups from itemsArray so every
                                                                // episode sharing the clicked title is found, not
                                                                // just the one shown in the grid.
                                                                Map<String, List<GridItems>> titleGroups = new HashMap<>();
                                                                for (GridItems p : itemsArray) {
                                                                    if (!titleGroups.containsKey(p.getTitle())) {
                                                                        titleGroups.put(p.getTitle(), new ArrayList<>());
                                                                    }
                                                                    titleGroups.get(p.getTitle()).add(p);
                                                                }
                                                                Log.e("Level", "A2");

                                                                // The episode list is used only when the clicked
                                                                // item has an episode count above zero; with "3" the
                                                                // whole group goes to ShareData, with "0" the plain
                                                                // constructor is used.
                                                                if (titleGroups.get(title).size() >= 1 && Integer.parseInt(episode_count) > 0) {
                                                                    ArrayList<GridItems> group = new ArrayList<>(
                                                                            titleGroups.get(title)
                                                                    );
                                                                    ArrayList<GridItems> episodes = new ArrayList<>();

                                                                    for (GridItems data : group) {
                                                                        // Each episode is a fresh GridItems with the listed
                                                                        // fields copied; category ids and the locked flag
                                                                        // are not among them.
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
                                                                        episode.setRated(data.getRated());
                                                                        episode.setRating(data.getRating());
                                                                        episode.setCast(data.getCast());
                                                                        episode.setThumnbnail(data.getThumnbnail());
                                                                        episode.setDirector(data.getDirector());
                                                                        episode.setSub_time(data.getSub_time());
                                                                        episode.setHasTrailer(data.getHasTrailer());
                                                                        episodes.add(episode);
                                                                    }
                                                                    Log.e("Level", "=" + episodes.size());
                                                                    // The instance is not kept; whatever ShareData does
                                                                    // happens in its constructor. The entered code
                                                                    // travels with it.
                                                                    new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, ids, trailer, rated, pCode, episode_count, episodes, season, caArrayList, thumbnail);
                                                                    pCode = "";
                                                                } else {
                                                                    // This constructor takes thumbnail and season in a
                                                                    // different order at the end than the episode one
                                                                    // above.
                                                                    new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, ids, trailer, rated, pCode, episode_count, caArrayList, thumbnail, season);
                                                                }
                                                                // The code is cleared after use so the next locked
                                                                // item has to ask again.
                                                                pCode = "";
                                                            }
                                                        });
                                                    } else {
                                                        // A wrong code, or a failed check, ends in an error
                                                        // dialog built on the UI thread.
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                createErrorDialog(getText(R.string.parental_incorrectcode));
                                                            }
                                                        });
                                                    }

                                                }

                                            }).start();
                                        }
                                    });
                            // Nothing else happens on this click until the user confirms or
                            // cancels the dialog.
                            parentalDialog.show();
                        } else {
                            // Unlocked path: the same regrouping, done immediately on the UI
                            // thread with no code dialog.
                            Map<String, List<GridItems>> titleGroups = new HashMap<>();

                            for (GridItems p : itemsArray) {
                                if (!titleGroups.containsKey(p.getTitle())) {
                                    titleGroups.put(p.getTitle(), new ArrayList<>());
                                }
                                titleGroups.get(p.getTitle()).add(p);
                            }
                            Log.e("Level", "A2");

                            if (titleGroups.get(title).size() >= 1 && Integer.parseInt(episode_count) > 0) {
                                ArrayList<GridItems> group = new ArrayList<>(
                                        titleGroups.get(title)
                                );
                                ArrayList<GridItems> episodes = new ArrayList<>();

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
                                    episode.setThumnbnail(data.getThumnbnail());
                                    episode.setIntro(data.getIntro());
                                    episode.setRated(data.getRated());
                                    episode.setRating(data.getRating());
                                    episode.setCast(data.getCast());
                                    episode.setDirector(data.getDirector());
                                    episode.setSub_time(data.getSub_time());
                                    episode.setHasTrailer(data.getHasTrailer());
                                    episodes.add(episode);
                                }
                                // pCode is passed as it stands here: null if no code was ever
                                // entered, empty after a previous code was used.
                                new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, ids, trailer, rated, pCode, episode_count, episodes, season, caArrayList, thumbnail);
                                pCode = "";
                            } else
                                new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, ids, trailer, rated, pCode, episode_count, caArrayList, thumbnail, season);


                        }
                    }
                }
            });


        }
    }

    /**
     * Sends one search request through the application's Volley queue; parsing and grid updates
     * happen in SearchResultParsing, not here.
     */
    public void AddGridItems(String urls) {
        // Spaces are swapped for %20 before the request is built; the URL is a GET with no body.
        JsonObjectRequest jr = new JsonObjectRequest(urls.replaceAll(" ", "%20"), null, new Response.Listener<JSONObject>() {

            String status;

            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // If the reply has no status key, the JSONException skips the parse task as
                    // well, so the progress bar stays visible.
                    status = jsonObject.getString("status");
                    SearchResultParsing rp = new SearchResultParsing();
                    // The parse task starts before the status is looked at, so the grid is rebuilt
                    // from whatever the reply holds, whatever its status.
                    rp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonObject.toString());

                    // Maps the server code to a local one; for example "206" becomes "1" and "157"
                    // becomes "7", while any unknown code becomes "-1".
                    switch (status) {
                        case Unexpected_error:
                            status = "2";
                            break;
                        case Successfull_login:
                            status = "0";
                            break;
                        case Invalid_login:
                            status = "7";
                            break;
                        case Concurrent_Login:
                            status = "3";
                            break;
                        case Invalid_Subscriber:
                            status = "5";
                            break;
                        case Invalid_device_type:
                            status = "6";
                            break;
                        case Unexpected_Error:
                            status = "1";
                            break;
                        case Invalid_ISP:
                            status = "4";
                            break;
                        default:
                            status = "-1";

                    }

                    // Only local code "1" changes the screen here; the other codes leave the
                    // display to the parse task.
                    switch (status) {
                        case "0":
                            break;
                        case "7":
                            break;
                        case "1":
                            result_text.setText("No Result found");
                            break;

                    }
                } catch (JSONException e) {

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // A failed request, after all retries, only hides the progress bar; the grid stays
                // as it was cleared before the request.
                pd.setVisibility(View.GONE);
            }
        });

        // Each try waits 3000 ms, with up to 3 retries using the default backoff multiplier.
        jr.setRetryPolicy(new DefaultRetryPolicy(3000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The "search" tag lets onPause cancel this request if the screen goes away before the
        // reply.
        DemoApplication.getInstance().addToRequestQueue(jr, "search");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the spinner so it is not left showing when the screen returns.
        pd.setVisibility(View.GONE);


    }

    /**
     * Parses the search reply on the thread pool and hands the results to the fragment's lists on
     * the UI thread.
     */
    private class SearchResultParsing extends AsyncTask<String, String, String> {
        // filled on the pool thread, handed to the screen's lists on the UI thread
        ArrayList<GridItems> parsed = new ArrayList<>(), found = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... str) {
            // Fills this task's own lists, so the lists the grid shows are not touched while
            // parsing runs.
            parseSearchResults(str[0], parsed, found);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Swapping references on the UI thread keeps the adapter and the click handler looking
            // at one finished pair of lists.
            itemsArray = parsed;
            gridItems = found;
            // A detached fragment has no context, so the grid and text are only updated while
            // attached.
            if (getContext() != null) {
                // The adapter is given the current rating id, which it receives alongside the
                // items.
                gridAdapter = new ContentDetailAdapter(getContext(), gridItems,DemoApplication.getInstance().getRatingId());
                grid.setAdapter(gridAdapter);
                // Shows the count of distinct titles, for example "3 " followed by the found-text
                // string when three titles came back.
                if (gridItems.size() > 0)
                    result_text.setText(gridItems.size() + " " + getContext().getString(R.string.text_result_found));
                else result_text.setText(getContext().getString(R.string.text_no_result));
                pd.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Shows a modal error with a single confirm button, from any thread.
     */
    public void createErrorDialog(final CharSequence error) {
        // Off the main thread the call reposts itself to the UI thread, because dialogs must be
        // built and shown there.
        if (!(Looper.getMainLooper().getThread() == Thread.currentThread())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createErrorDialog(error);
                }
            });
        } else {
            // The shared builder is reused, so each call replaces its message and button before
            // creating a new dialog.
            builder.setMessage(error)
                    .setCancelable(false)
                    .setPositiveButton(getText(R.string.error_dialog_confirm), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
            // The created dialog goes into the static field, replacing any earlier reference.
            errorDialog = builder.create();
            errorDialog.getWindow().setGravity(Gravity.CENTER);
            errorDialog.show();
        }
    }

    /**
     * Fills the two lists passed in: every content entry into itemsArray, and the first entry of
     * each title into gridItems; the parameters shadow the fields of the same names.
     */
    public void parseSearchResults(String response, ArrayList<GridItems> itemsArray, ArrayList<GridItems> gridItems) {
        try {
            // Clearing first means a reply that fails early leaves an empty list rather than old
            // entries.
            itemsArray.clear();
            JSONObject jsonObject1 = new JSONObject(response);
            // Missing "data" or "contentList" throws, and the catch leaves both lists as they are
            // at that point.
            JSONObject data = jsonObject1.getJSONObject("data");
            JSONArray contentList = data.getJSONArray("contentList");
            for (int i = 0; i < contentList.length(); i++) {
                JSONObject obj = contentList.getJSONObject(i);
                // Each entry must have "images" and "categoryIds" arrays, or parsing stops at that
                // entry.
                JSONArray array = obj.getJSONArray("images");
                JSONArray arrJson = obj.getJSONArray("categoryIds");

                GridItems items = new GridItems();

                // An image whose height is exactly "720" becomes the main image and any other
                // becomes the thumbnail; with several of either kind, the last one wins.
                for (int m = 0; m < array.length(); m++) {
                    JSONObject imgObject = array.getJSONObject(m);
                    if (imgObject.getString("height").equals("720")) items
                            .setImage_url(imgObject.getString("path"));
                    else items.setThumnbnail(imgObject.getString("path"));
                }

                // Each category id string is wrapped in a CategoryIds object; an empty array gives
                // an empty list.
                String[] cat_ids = new String[arrJson.length()];
                ArrayList<CategoryIds> categoryIds = new ArrayList<>();

                if (arrJson.length() > 0) {
                    for (int j = 0; j < arrJson.length(); j++) {
                        cat_ids[j] = arrJson.getString(j);
                        CategoryIds cats = new CategoryIds();
                        cats.setId(cat_ids[j]);
                        categoryIds.add(cats);
                    }
                }
                items.setCategoryIds(categoryIds);
                // getString and parseInt throw when "episode" is missing or not a number, and the
                // catch then ends parsing, keeping only the items added before; either branch
                // strips non-ASCII characters, so "Café" becomes "Caf".
                if (Integer.parseInt(obj.getString("episode"))>0){
                    items.setTitle(obj.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                } else items.setTitle(obj.getString("name").replaceAll("[^\\p{ASCII}]", ""));

                items.setCast(obj.getString("actors"));
                items.setId(obj.getString("id"));
                items.setDescription(obj.getString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
                items.setDirector(obj.getString("directors").replaceAll("[^\\p{ASCII}]", ""));
                items.setTime(obj.getString("runTime"));
                items.setYear(obj.getString("releaseYear"));
                items.setTokens(obj.getString("tokens"));
                items.setSub_time(obj.getString("subscriptionTime"));
                // The JSON "rated" value goes into rating and the JSON "rating" into rated; the
                // parental check reads getRated, so it uses the JSON "rating".
                items.setRating(obj.getString("rated"));
                items.setRated(obj.getString("rating"));
                items.setHasTrailer(obj.getString("hasTrailer"));
                items.setLocked(obj.getString("locked"));
                // Season, episode, episode title and intro are optional and stay unset when
                // absent.
                if (obj.has("season")) {
                    items.setSeason(obj.getString("season"));
                }
                if (obj.has("episode")) {
                    items.setEpisode(obj.getString("episode"));
                }

                if (obj.has("episodeTitle")){
                    items.setEpisodetitle(obj.getString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));
                }

                if (obj.has("intro")) {
                    items.setIntro(obj.getString("intro"));
                }

                itemsArray.add(items);
            }
            Map<String, List<GridItems>> groupTitles = new HashMap<>();

            // one grid entry per title; further episodes are grouped under it
            gridItems.clear();
            // With entries titled "Show", "Show", "Show" and "Film", itemsArray ends with four
            // items and gridItems with two, the first "Show" and "Film".
            for (GridItems p : itemsArray) {

                if (!groupTitles.containsKey(p.getTitle())) {
                    groupTitles.put(p.getTitle(), new ArrayList<>());
                    gridItems.add(p);
                }
                groupTitles.get(p.getTitle()).add(p);
            }
        } catch (JSONException | NumberFormatException e) {

        }


    }

    /**
     * Queues a request for the subscriber's parental lock settings and returns rate as it stands
     * when the request is queued; the reply later updates rate and the stored preference.
     */
    public String rating() {
        String ratingurl = "https://" + Global.getHostname() + "api/client/subscriberparentalcontrolsettings.ashx?" + param;


        JsonObjectRequest jr = new JsonObjectRequest(ratingurl, null, new Response.Listener<JSONObject>() {

            String status;

            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    status = jsonObject.getString("status");
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray ratingLocks = data.getJSONArray("vodRatingLocks");

                    // Each lock overwrites rate and the "rat" preference in turn, so after the
                    // loop both hold the rating of the last lock in the array.
                    if (ratingLocks != null) {
                        for (int i = 0; i < ratingLocks.length(); i++) {
                            JSONObject innerJsonObject = ratingLocks.getJSONObject(i);
                            if (innerJsonObject != null) {
                                rate = innerJsonObject.getString("rating");
                                SharedPreferences pref = DemoApplication.getInstance().getSharedPreferences("New_Prefs", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("rat", rate);
                                // commit writes synchronously, on the thread running the response
                                // listener.
                                editor.commit();
                            }
                        }
                    } else if (ratingLocks.length() < 0) {
                        rate = "empty";
                    }
                } catch (JSONException e) {

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });

        DemoApplication.getInstance().addToRequestQueue(jr);
        return rate;
    }

    /**
     * Builds, but does not show, the parental code dialog; the caller shows it and reads the code
     * in onConfirm through the returned dialog.
     */
    public static Dialog parentalDialog_EnterPass(Activity parent, CharSequence confirm, CharSequence cancel, DialogInterface.OnClickListener onConfirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        LayoutInflater inflater = parent.getLayoutInflater();
        View layout1 = inflater.inflate(R.layout.dialog_parental, null);

        EditText t = (EditText) layout1.findViewById(R.id.enterPassword);
        // Masks the typed code as a password.
        t.setTransformationMethod(PasswordTransformationMethod.getInstance());

        builder.setView(layout1)
                .setTitle(R.string.parental_title)
                .setCancelable(true)
                .setPositiveButton(confirm, onConfirm)
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int v) {
                        d.dismiss();
                    }
                });

        return builder.create();
    }

    /**
     * Returns true only for the exact lowercase string "true"; a null argument throws.
     */
    public boolean convertStringToBool(String i) {
        if (i.equals("true")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows a single centered progress dialog, from any thread.
     */
    public void showLoadingDialog() {
        // The flag is set before the thread check, so it is already true by the time the dialog is
        // posted to the UI thread.
        showing = true;
        if (!(Looper.getMainLooper().getThread() == Thread.currentThread())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingDialog();
                }
            });
        } else {
            // Only creates a dialog when none is showing, so repeated calls do not stack several
            // spinners.
            if (loadingDialogX == null || !loadingDialogX.isShowing()) {
                loadingDialogX = ProgressDialog.show(getContext(), "", getString(R.string.loading_message, true));
                loadingDialogX.getWindow().setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Dismisses the loading dialog if it is showing; safe to call from the worker thread because
     * it reposts itself.
     */
    public void hideLoadingDialog() {
        if (!(Looper.getMainLooper().getThread() == Thread.currentThread())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingDialog();
                }
            });
        } else {
            if (loadingDialogX != null) {
                if (loadingDialogX.isShowing()) {
                    loadingDialogX.dismiss();
                }
            }
        }
    }

    /**
     * Handles the two local broadcasts registered in onResume: a rating change and a language
     * change.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A rating broadcast rebuilds the grid adapter with the new rating; the "parental"
            // extra is passed on as the second argument.
            if (intent.getAction().equals(mBroadcastStringAction)) {
                String rating = intent.getStringExtra("rating");
                String check_status = intent.getStringExtra("parental");
                updatedData(rating, check_status);
            }
            // After a language change the result count and search hint are set again so they use
            // the new language's strings.
            if (intent.getAction().equals("com.matrix.broadcast.changeLang")) {
                if (gridItems.size() > 0)
                    result_text.setText(gridItems.size() + " " + getContext().getString(R.string.text_result_found));
                else result_text.setText(getContext().getString(R.string.text_no_result));
                editText.setHint((R.string.text_search));
            }
        }
    };

    /**
     * Replaces the adapter with one built for the given rating, over the current gridItems; the
     * second argument is not read.
     */
    public void updatedData(String rating, String enabled) {

        gridAdapter = new ContentDetailAdapter(getContext(), gridItems, rating);
        grid.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();

    }

    /**
     * The same receiver is registered twice, once per action, while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("com.matrix.broadcast.string"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("com.matrix.broadcast.changeLang"));
    }

    @Override
    public void onPause() {
        super.onPause();
        pd.setVisibility(View.GONE);
        // One unregister call removes the receiver for both actions registered in onResume.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);

        // The result text is reset so a returning user sees the no-result text rather than an old
        // count.
        if (result_text != null)
            result_text.setText(getContext().getString(R.string.text_no_result));

        // Cancels any queued or running search request tagged "search" so its reply does not reach
        // a paused screen.
        DemoApplication.getInstance().cancelPendingRequests("search");
    }
}
