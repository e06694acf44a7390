/*
 * Builds the video-on-demand home screen: a rotating banner and several horizontal rows (currently
 * watching, most viewed, new releases, suggestions, genres, TV shows), with playback gated behind
 * a parental code. Once the view exists, onViewCreated builds the subscriber query string from
 * Global and queues independent Volley requests. Their responses are parsed, either inline or in
 * AsyncTasks, into shared GridItems lists, and each parser then sets a new rating-aware adapter on
 * its row or hides the row when it is empty. Parental settings are read from the server into
 * DemoApplication and SharedPreferences, and changed through a chain of dialogs that run
 * ParentalUtils calls on worker threads. Changes reach every row through updatedData, both
 * directly and through a local broadcast that this fragment also receives, while the entered code
 * waits in the static pCode between dialogs.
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
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.exoplayer2.demo.DemoApplication;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.ParentalUtils;
import org.calribex.mobile.R;
import org.calribex.mobile.data.IptvChannel;
import org.calribex.mobile.data.IptvChannelXmlParser;
import org.calribex.mobile.data.Rating;
import org.calribex.mobile.data.RatingsXmlParser;
import org.calribex.mobile.gui.Parental_ChannelRowLayout;
import org.calribex.mobile.gui.Parental_RatingRowLayout;

/**
 * Implements CustomClickListener so adapters can send item taps back into ListViewClickListener.
 * The fragment must be hosted by a MobileActivity, because onAttach casts the host to that type.
 */
public class VodChannelList extends Fragment implements 
                                                         CustomClickListener {

    /**
     * Static, so every instance shares one loading dialog. Show and hide check it before acting,
     * which keeps repeated shows from stacking and lets a hide run harmlessly when nothing is
     * visible.
     */
    private static ProgressDialog loadingDialogX;
    private static AlertDialog errorDialog;
    /**
     * Filled by lockUnlockParentalChannels from the server's channel XML and handed to the lock
     * dialog. Being static, it stays until the next fetch replaces it.
     */
    private static ArrayList<IptvChannel> channelList;
    /**
     * Action this fragment's receiver handles by reloading the currently-watching row from the
     * database.
     */
    public static final String mBroadCastRefreshAction = "com.matrix.broadcast.refresh";
    public static final String mBroadcastParentalStatus = "com.matrix.broadcast.parental";
    /**
     * Action carrying "rating" and "parental" extras. This fragment sends it after a parental
     * change and also receives it, rebuilding the row adapters in updatedData.
     */
    public static final String mBroadcastStringAction = "com.matrix.broadcast.string";
    /**
     * Parental code the user last entered or set. It is static and shared by all the dialogs below
     * and is sent with every ParentalUtils change. It is reset to an empty string when the
     * parental menu closes and after a gated title has been handed to ShareData.
     */
    private static String pCode;
    /**
     * Holds the new code between validation in the modify dialog and the worker thread that sends
     * it; it is copied into pCode only after the server accepts it.
     */
    private static String pCodeNew;
    /**
     * Whichever code-entry or code-setting dialog was created last. Their confirm callbacks read
     * the EditTexts through this field, so each caller assigns it before showing the dialog.
     */
    private static Dialog parentalDialog;
    /**
     * The parental menu; disableParentalSettings dismisses it after a successful disable.
     */
    private static Dialog parentalMenu;
    /**
     * The rating or channel-lock dialog opened from the menu. Rating rows find their table through
     * this field by id, so it must point at the rating dialog while that dialog is open, as
     * setParentalRating arranges.
     */
    private static Dialog parentalMenuItem;
    /**
     * Banner auto-scroll interval in milliseconds, ten seconds per page; BannerJsonParsing applies
     * it once banner data arrives.
     */
    private static final long ANIM_VIEWPAGER_DELAY_USER_VIEW = 10000;
    TextView Currently_watching_text;
    ImageView Cur_Watch_imgforward;
    ImageView Most_View_imgforward;
    ImageView New_release_imgforward;
    ImageView Suggested_u_img_forward;
    ImageView genre_image;
    ImageView image_tv;
    TextView Most_Viewed_text;
    TextView New_release_text;
    TextView Text_vod_error;
    TextView Suggested_to_you_text;
    TextView text_genre;
    TextView text_tv_show;
    /**
     * Row adapters are never refilled in place: parsers and updatedData build a new one with the
     * current rating string and set it on the row.
     */
    GridAdapter cur_playingAdapter;
    GridAdapter mostViewedAdapter;
    GridAdapter newReleaseAdapter;
    VodContentAdapter genreAdapter;
    /**
     * Placeholder adapter over grey images. onViewCreated puts it on every row so rows have tiles
     * before their requests complete.
     */
    GridAdapter2 adapter2;
    GridAdapter recommendedAdapter;
    TextView title;
    DatabaseHandler dbHandler;
    GridView gridView;
    /**
     * Rating choices parsed from the server XML in setParentalRating. It is public and static, so
     * the list fetched last can be read from outside this fragment.
     */
    public static ArrayList<Rating> ratingList;
    private AlertDialog diag;
    AutoScrollViewPager viewpager;
    Animation slide_in_left, slide_out_right, slide_in_right, slide_out_left;
    ViewpagerAdapter adapter;
    TvShowAdapter tvShowAdapter;
    HorizontalView cur_playingList;
    HorizontalView mostViewedList;
    HorizontalView new_release_list;
    HorizontalView tv_grid;
    HorizontalView genre_list;
    HorizontalView recommended_list;
    MobileActivity activity;
    /**
     * Items for the banner pager, filled by BannerJsonParsing. Its size also drives the
     * wrap-around in onPageChangeListener and the empty-screen check in MostViewedJsonParsing.
     */
    ArrayList<GridItems> bannerArray;
    ArrayList<GridItems> BannerArray;
    /**
     * Endpoint URLs, all on Global's host and all ending in the shared query string param.
     * cur_time and end_time are epoch-second strings computed in onViewCreated.
     */
    String url,genre_url,tvshow_url,uurl, parental_url,mostView__url,recommended_url,new_releases_url,cur_time,end_time;
    SQLiteDatabase db;
    ArrayList<GridItems> view_pager_array;
    ArrayList<GridItems> most_viewed_array;
    ArrayList<GridItems> new_relese_array;
    ArrayList<GridItems> tvshowarray, genre_array;
    /**
     * cur_playing_array holds every currently-watching row from the database, and cur_play_array
     * keeps one entry per title for display. Both go to VodContentList and to click handling, so a
     * series' episodes can be grouped again from the full list.
     */
    ArrayList<GridItems> cur_play_array, cur_playing_array, recommend_array;
    ArrayList<GridItems> tvShowArray = new ArrayList<GridItems>();
    RecyclerView recyler_view;
    ViewFlipper viewFlipper;
    LinearLayout linearLayout;
    Rate parentalState;
    String status,param,parental;
    String success;
    String check;
    String parentCode;
    String provider;
    String usernm;
    String TAG = VodChannelList.class.getSimpleName();
    /**
     * IMAGES and TITLES are copied pairwise by index in onViewCreated, so the two arrays must keep
     * the same length or the copy loop throws.
     */
    private static final Integer[] IMAGES = {R.drawable.deadpool1, R.drawable.batman_vs_suprman, R.drawable.man_of_steel,};
    private ArrayList<Integer> ImagesArray = new ArrayList<Integer>();
    private static final String[] TITLES = {"Deadpool", "Batman vs Superman", "Man of steel"};
    private ArrayList<String> titlesArray = new ArrayList<String>();
    private int previousState;
    int currentState = 0;
    Gson gson = new Gson();
    FragmentTransaction ft;
    Bundle bundle;
    Constant constant;
    RelativeLayout cur_watchLayout;
    RelativeLayout most_viewed_relative;
    RelativeLayout suggested_relative;
    RelativeLayout new_release_Relative;
    RelativeLayout relative_tv;
    RelativeLayout relative_genre;
    /**
     * Raw rating string from the last parental-settings response. It is static, and it is also the
     * value rating() returns.
     */
    static String rate = "";
    private IntentFilter mIntentFilter;
    String pass;
    static String parental_rating = "parental";
    static String parental_enabled = "enabled";
    boolean showing;
    boolean stopSliding = false;
    boolean enabled = false;
    boolean loadmore = false;
    EditText search_box;

    /**
     * Three grey drawables that seed imarray for the placeholder adapter adapter2.
     */
    private Integer[] placeholderImages = {R.drawable.grey, R.drawable.grey, R.drawable.grey};
    /**
     * Starts as a marker string and is replaced by the server's "enabled" value once the
     * CheckParentalStatus response arrives.
     */
    String parentalStatus = "tempt";
    ArrayList<Integer> imarray = new ArrayList<Integer>();
    /**
     * Rating id chosen in the rating dialog. The confirm handler resets it to 111 before scanning,
     * and treats a value still equal to 111 after the scan as no rating chosen.
     */
    int toLock = 111;
    /**
     * Scratch fields reused for each show in TvShowsParsing; the AsyncTask parsers use locals of
     * the same names instead.
     */
    String cat_ids[];
    ArrayList<CategoryIds> categoryIds;

    @Override
    public void onAttach(Activity context) {
        // The cast throws ClassCastException if the host is not a MobileActivity. Every later use
        // of activity, from dialogs to adapters, relies on this field being set before
        // onViewCreated runs.
        this.activity = (MobileActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_vod_channel_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // InitViews must run first, because everything below uses the views it finds. It also
        // looks up the title bar in the host activity, which may not exist, hence the null check.
        InitViews(view);
        if (title != null) {
            title.setText(R.string.vod_text);
            title.setVisibility(View.VISIBLE);
        }
        constant = new Constant();

        slide_in_left = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);
        slide_out_right = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
        slide_in_right = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
        slide_out_left = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(mBroadcastStringAction);
        mIntentFilter.addAction(mBroadcastParentalStatus);

        // The lists are created before any request is queued, because response handlers clear and
        // fill them and the click listeners read their sizes.
        initArraylist();
        // Fill images and titles array
        for (int i = 0; i < IMAGES.length; i++) {
            ImagesArray.add(IMAGES[i]);
            titlesArray.add(TITLES[i]);
        }
        // imarray must hold the placeholders before initAdapters runs, since adapter2 is built
        // over this list.
        for (int i = 0; i < placeholderImages.length; i++)
            imarray.add(placeholderImages[i]);

        // Only one page is kept off-screen on each side, and touching the pager stops auto-scroll.
        viewpager.setOffscreenPageLimit(1);
        viewpager.setStopScrollWhenTouch(true);

        // Replace the pager's scroller with one that scrolls at a fixed speed
        try {
            // Reflection replaces ViewPager's private scroller field. If the field is missing or
            // cannot be set, the exception is ignored and the default scroller stays in place.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewpager.getContext());
            mScroller.set(viewpager, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
        }

        // Every row starts on the same placeholder adapter until its own data arrives and a parser
        // replaces it.
        initAdapters();
        recommended_list.setAdapter(adapter2);
        cur_playingList.setAdapter(adapter2);
        mostViewedList.setAdapter(adapter2);
        new_release_list.setAdapter(adapter2);
        genre_list.setAdapter(adapter2);
        tv_grid.setAdapter(adapter2);
        genre_list.setAdapter(adapter2);
        setCustomFonts();
        parentalState = new Rate();

        // Current time in whole epoch seconds, kept as a string.
        cur_time = "" + TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

        // end_time is exactly one week earlier. For example, if now is 1,000,000 s, adding -7 days
        // subtracts 604,800 s and gives 395,200.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -7);
        end_time = "" + TimeUnit.MILLISECONDS.toSeconds(cal.getTimeInMillis());
        // All network and database work needs a logged-in user with a server username, a provider
        // and a device id. If any is missing, no request runs and dbHandler stays null. The rows
        // then keep their placeholders, although the click listeners below are still attached.
        if (Global.getUser() != null && Global.getUser().getServerUsername() != null && Global.getProvider() != null &&
                Global.getUser().getServerUsername() != null && Global.deviceId != null) {

            // Refreshes the parental on/off flag in DemoApplication on a background thread,
            // independently of the JSON status request queued below.
            checkStatus();
            // Shared query string. The username and password go through Uri.encode, so a name such
            // as "a b" is sent as "a%20b"; the provider and device id are appended as they are.
            param = "&subscriber=" + Uri.encode(Global.getUser().getServerUsername()) + "&provider=" + Global.getProvider() + "&password=" + Uri.encode(Global.getUser().getServerPassword()) + "&device=8&deviceid=" + Global.deviceId + "&version=-1&format=json";

            // Global.getHostname() is joined directly to the path, so it must end with a path
            // separator for these URLs to be well formed.
            url = "https://" + Global.getHostname() + "api/client/vodcontentlist.ashx?" + param;
            new_releases_url = "https://" + Global.getHostname() + "api/client/vodnewreleases.ashx?" + param;
            recommended_url = "https://" + Global.getHostname() + "api/client/vodrecommendedcontentlist.ashx?" + param;

            uurl = "https://" + Global.getHostname() + "api/client/subscriberparentalcontrolsettings.ashx?" + param;
            genre_url = "https://" + Global.getHostname() + "api/client/vodcategorylist.ashx?" + param;
            parental_url = "https://" + Global.getHostname() + "api/client/subscriberparentalcontrolsettings.ashx?" + param;
            mostView__url = "https://" + Global.getHostname() + "api/client/vodmostviewed.ashx?" + param;
            tvshow_url = "https://" + Global.getHostname() + "api/client/vodtvshowlist.ashx?" + param;
            // These calls only queue requests; the rows fill in whatever order the responses
            // arrive.
            CheckParentalStatus();
            rating();
            bindGridview();
            // currentWatch assigns dbHandler, so it must run before getRatingCount on the next
            // line. The rating() response also reads dbHandler through getRatingLevel.
            currentWatch();
            // Ratings are downloaded only while the ratings table is empty; once any row exists,
            // the list is never refreshed from here.
            if (dbHandler.getRatingCount() <= 0) {
                // Add Ratings to db
                ratingList();
            }

        }

        // Section headers and arrows open the full content list
        Currently_watching_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens only when the row has data. The deduplicated list and the full list both
                // go along, and the fragment is added over this one under back-stack name "tag",
                // so this screen stays underneath and comes back on back.
                if (cur_play_array.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", cur_play_array);
                    bundle.putSerializable("data_2", cur_playing_array);
                    bundle.putString("title", "Currently Watching");
                    VodContentList vodContentList = new VodContentList();
                    vodContentList.setArguments(bundle);
                    FragmentTransaction fr = getActivity().getSupportFragmentManager().beginTransaction();
                    fr.add(R.id.frame, vodContentList);
                    fr.addToBackStack("tag");
                    fr.commit();
                }
            }
        });
        Suggested_to_you_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Suggested, New, Most Viewed and TV Shows pass their endpoint URL instead of the
                // loaded items; the size check still looks at the first page loaded here.
                if (recommend_array.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", recommended_url);
                    bundle.putString("title", "Suggested to you");
                    VodContentList vodContentList = new VodContentList();
                    vodContentList.setArguments(bundle);
                    FragmentTransaction fr = getActivity().getSupportFragmentManager().beginTransaction();
                    fr.add(R.id.frame, vodContentList);
                    fr.addToBackStack(null);
                    fr.commit();
                }
            }
        });
        New_release_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new_relese_array.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", new_releases_url);
                    bundle.putString("title", "New");
                    VodContentList vodContentList = new VodContentList();
                    vodContentList.setArguments(bundle);
                    FragmentTransaction fr = getActivity().getSupportFragmentManager().beginTransaction();
                    fr.add(R.id.frame, vodContentList);
                    fr.addToBackStack(null);
                    fr.commit();
                }
            }
        });
        Most_Viewed_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (most_viewed_array.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", mostView__url);
                    bundle.putString("title", "Most Viewed");
                    VodContentList vodContentList = new VodContentList();
                    vodContentList.setArguments(bundle);
                    FragmentTransaction fr = getActivity().getSupportFragmentManager().beginTransaction();
                    fr.add(R.id.frame, vodContentList);
                    fr.addToBackStack(null);
                    fr.commit();
                }
            }
        });
        text_genre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Genre passes the parsed categories themselves, because its row has no paged
                // endpoint URL here.
                if (genre_array.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", genre_array);
                    bundle.putString("title", "Genre");
                    VodContentList vodContentList = new VodContentList();
                    vodContentList.setArguments(bundle);
                    FragmentTransaction fr = getActivity().getSupportFragmentManager().beginTransaction();
                    fr.add(R.id.frame, vodContentList);
                    fr.addToBackStack(null);
                    fr.commit();
                }
            }
        });
        text_tv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvshowarray.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("url", tvshow_url);
                    bundle.putString("title", "Tv Shows");
                    VodContentList vodContentList = new VodContentList();
                    vodContentList.setArguments(bundle);
                    FragmentTransaction fr = getActivity().getSupportFragmentManager().beginTransaction();
                    fr.add(R.id.frame, vodContentList);
                    fr.addToBackStack(null);
                    fr.commit();
                }
            }
        });
        // Each arrow does exactly what the header text beside it does, so a change to one listener
        // has to be made to its twin as well.
        Cur_Watch_imgforward.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (cur_play_array.size() > 0) {
                                                            Bundle bundle = new Bundle();
                                                            bundle.putSerializable("data", cur_play_array);
                                                            bundle.putSerializable("data_2", cur_playing_array);
                                                            bundle.putString("title", "Currently Watching");
                                                            VodContentList vodContentList = new VodContentList();
                                                            vodContentList.setArguments(bundle);
                                                            FragmentTransaction fr = getActivity().getSupportFragmentManager().beginTransaction();
                                                            fr.add(R.id.frame, vodContentList);
                                                            fr.addToBackStack("tag");
                                                            fr.commit();
                                                        }
                                                    }

                                                }
        );


        Most_View_imgforward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (most_viewed_array.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", mostView__url);
                    bundle.putString("title", "Most Viewed");
                    VodContentList vodContentList = new VodContentList();
                    vodContentList.setArguments(bundle);
                    FragmentTransaction fr = getActivity().getSupportFragmentManager().beginTransaction();
                    fr.add(R.id.frame, vodContentList);
                    fr.addToBackStack(null);
                    fr.commit();
                }
            }
        });

        New_release_imgforward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new_relese_array.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", new_releases_url);
                    bundle.putString("title", "New");
                    VodContentList vodContentList = new VodContentList();
                    vodContentList.setArguments(bundle);
                    FragmentTransaction fr = getActivity().getSupportFragmentManager().beginTransaction();
                    fr.add(R.id.frame, vodContentList);
                    fr.addToBackStack(null);
                    fr.commit();
                }
            }
        });
        Suggested_u_img_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recommend_array.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", recommended_url);
                    bundle.putString("title", "Suggested to you");
                    VodContentList vodContentList = new VodContentList();
                    vodContentList.setArguments(bundle);
                    FragmentTransaction fr = getActivity().getSupportFragmentManager().beginTransaction();
                    fr.add(R.id.frame, vodContentList);
                    fr.addToBackStack(null);
                    fr.commit();
                }
            }
        });
        genre_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (genre_array.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", genre_array);
                    bundle.putString("title", "Genre");
                    VodContentList vodContentList = new VodContentList();
                    vodContentList.setArguments(bundle);
                    FragmentTransaction fr = getActivity().getSupportFragmentManager().beginTransaction();
                    fr.add(R.id.frame, vodContentList);
                    fr.addToBackStack(null);
                    fr.commit();
                }

            }
        });

        image_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvshowarray.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("url", tvshow_url);
                    bundle.putString("title", "Tv Shows");
                    VodContentList vodContentList = new VodContentList();
                    vodContentList.setArguments(bundle);
                    FragmentTransaction fr = getActivity().getSupportFragmentManager().beginTransaction();
                    fr.add(R.id.frame, vodContentList);
                    fr.addToBackStack(null);
                    fr.commit();
                }

            }

        });

        genre_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // While the placeholder adapter is showing, genre_array is empty and taps do
                // nothing. Once loaded, position indexes genre_array, because genreAdapter is
                // built over that list. The category id is appended to the content-list URL:
                // category "12" gives url plus "&categoryID=12".
                if (genre_array != null && genre_array.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url + "&categoryID=" + genre_array.get(position).getId());
                    bundle.putString("title", genre_array.get(position).getTitle());
                    GenreExpandFragment genreFragment = new GenreExpandFragment();
                    genreFragment.setArguments(bundle);
                    FragmentTransaction fr = getActivity().getSupportFragmentManager().beginTransaction();
                    fr.add(R.id.frame, genreFragment);
                    fr.addToBackStack(null);
                    fr.commit();
                }
            }
        });
        new_release_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Taps are ignored until the row's list has data, so a tap on a placeholder tile
                // never indexes an empty list.
                if (new_relese_array != null && new_relese_array.size() > 0) {
                    ListViewClickListener(position, new_relese_array, null);
                }
            }
        });

        tv_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (tvshowarray != null && tvshowarray.size() > 0) {
                    // TV shows pass the new-release list as the second list, so episodes for a
                    // tapped show are collected from new releases that share its title.
                    ListViewClickListener(position, tvshowarray, new_relese_array);
                }
            }
        });
        recommended_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (recommend_array != null && recommend_array.size() > 0) {
                    ListViewClickListener(position, recommend_array, null);
                }
            }
        });
        mostViewedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (most_viewed_array != null && most_viewed_array.size() > 0) {
                    ListViewClickListener(position, most_viewed_array, null);
                }
            }
        });
        cur_playingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (cur_play_array != null && cur_play_array.size() > 0) {
                    // The deduplicated list supplies the tapped item, and the full database list
                    // supplies every episode with the same title.
                    ListViewClickListener(position, cur_play_array, cur_playing_array);
                }
            }
        });
        // Wires the header search button and the drawer's parental entry, which live in the host
        // activity rather than in this layout.
        Search();
    }

    /**
     * Can be called from worker threads: it posts itself to the UI thread with runOnUiThread and
     * only creates a progress dialog when none is showing, so repeated calls leave a single
     * dialog. The showing flag is set on every call, before the thread check.
     */
    public void showLoadingDialog() {
        showing = true;
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingDialog();
                }
            });
        } else {
            if (loadingDialogX == null || (!loadingDialogX.isShowing())) {
                loadingDialogX = ProgressDialog.show(activity, "", getString(R.string.loading_message, true));
                loadingDialogX.getWindow().setGravity(Gravity.CENTER);

            }
        }
    }

    /**
     * Posts itself to the UI thread when needed and does nothing if no dialog is visible. A hide
     * posted from a worker queues behind a show posted earlier from the same worker, so the pair
     * still runs in order.
     */
    public void hideLoadingDialog() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingDialog();
                }
            });
        } else {
            if (loadingDialogX != null && loadingDialogX.isShowing()) {
                loadingDialogX.dismiss();
            }
        }
    }


    /**
     * Builds a new non-cancelable message dialog on every call, posting itself to the UI thread
     * first when needed. Success messages use it too. Only its OK button closes it, and
     * errorDialog is overwritten each time.
     */
    public void createErrorDialog(final CharSequence error) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createErrorDialog(error);
                }
            });
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(error)
                    .setCancelable(false)
                    .setPositiveButton(getText(R.string.error_dialog_confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            errorDialog = builder.create();
            errorDialog.getWindow().setGravity(Gravity.CENTER);
            errorDialog.show();
        }
    }

    /**
     * Finds the row views, section headers and layouts in the fragment's view, plus the shared
     * title bar in the host activity, which may be null. Section texts set here are set again by
     * changeLang when the language changes.
     */
    public void InitViews(View view) {
        recommended_list = (HorizontalView) view.findViewById(R.id.gridView5);
        cur_playingList = (HorizontalView) view.findViewById(R.id.gridView2);
        mostViewedList = (HorizontalView) view.findViewById(R.id.gridView3);
        new_release_list = (HorizontalView) view.findViewById(R.id.gridView4);
        tv_grid = (HorizontalView) view.findViewById(R.id.tv_grid);
        genre_list = (HorizontalView) view.findViewById(R.id.genre_list);
        mostViewedList.setVisibility(View.VISIBLE);
        Cur_Watch_imgforward = (ImageView) view.findViewById(R.id.image_forward1);
        Most_View_imgforward = (ImageView) view.findViewById(R.id.image_forward2);
        New_release_imgforward = (ImageView) view.findViewById(R.id.image_forward3);
        Suggested_u_img_forward = (ImageView) view.findViewById(R.id.image_forward4);
        genre_image = (ImageView) view.findViewById(R.id.image_genre);
        image_tv = (ImageView) view.findViewById(R.id.image_tv);

        text_genre = (TextView) view.findViewById(R.id.text_genre);
        text_genre.setText(R.string.genre_text);
        Currently_watching_text = (TextView) view.findViewById(R.id.text1);
        Currently_watching_text.setText(R.string.currently_watching);
        Most_Viewed_text = (TextView) view.findViewById(R.id.text2);
        Most_Viewed_text.setText(R.string.most_view);
        New_release_text = (TextView) view.findViewById(R.id.text3);
        New_release_text.setText(R.string.new_release);
        Suggested_to_you_text = (TextView) view.findViewById(R.id.text5);
        Suggested_to_you_text.setText(R.string.suggest_to_you);
        text_tv_show = (TextView) view.findViewById(R.id.tv_text);
        text_tv_show.setText(R.string.tv_shows);
        Text_vod_error = (TextView) view.findViewById(R.id.vod_message);
        Text_vod_error.setText(R.string.error_no_vod);
        title = (TextView) getActivity().findViewById(R.id.title);
        relative_tv = (RelativeLayout) view.findViewById(R.id.relative_tv);
        cur_watchLayout = (RelativeLayout) view.findViewById(R.id.rr3);
        relative_genre = (RelativeLayout) view.findViewById(R.id.rr4);
        most_viewed_relative = (RelativeLayout) view.findViewById(R.id.rr2);
        suggested_relative = (RelativeLayout) view.findViewById(R.id.rr);
        new_release_Relative = (RelativeLayout) view.findViewById(R.id.rr1);
        viewpager = (AutoScrollViewPager) view.findViewById(R.id.viewpager);
        cur_playingList = (HorizontalView) view.findViewById(R.id.gridView2);
        cur_playing_array = new ArrayList<GridItems>();
        cur_watchLayout = (RelativeLayout) view.findViewById(R.id.rr3);
    }

    /**
     * Builds the placeholder adapter over imarray, which must already hold the grey drawables.
     */
    public void initAdapters() {
        adapter2 = new GridAdapter2(activity, imarray);
    }

    /**
     * Loads dist.otf from the fonts asset folder on every call. createFromAsset throws if the file
     * is missing, so the asset must ship with the app.
     */
    public void setCustomFonts() {
        AssetManager am = activity.getAssets();

        Typeface typeface = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "dist.otf"));
        Currently_watching_text.setTypeface(typeface);
        Most_Viewed_text.setTypeface(typeface);
        New_release_text.setTypeface(typeface);
        Suggested_to_you_text.setTypeface(typeface);
        text_tv_show.setTypeface(typeface);
        text_genre.setTypeface(typeface);
        Text_vod_error.setTypeface(typeface);
    }

    /**
     * Replaces every list with a new empty one. Adapters built on the old lists would no longer
     * see their contents, so this runs before any adapter or request is created.
     */
    public void initArraylist() {
        bannerArray = new ArrayList<GridItems>();
        cur_playing_array = new ArrayList<GridItems>();
        genre_array = new ArrayList<GridItems>();
        tvshowarray = new ArrayList<GridItems>();
        recommend_array = new ArrayList<GridItems>();
        cur_play_array = new ArrayList<GridItems>();
        new_relese_array = new ArrayList<GridItems>();
        view_pager_array = new ArrayList<GridItems>();
        most_viewed_array = new ArrayList<GridItems>();
    }


    /**
     * Counts the database rows of the given type for the current user. It needs dbHandler, which
     * currentWatch sets, and a logged-in user.
     */
    public boolean dataInDb(String type) {
        return (dbHandler.checkData(Global.getUser().getServerUsername(), type) > 0);
    }

    /**
     * Fetches the category list and appends one GridItems per category, with its image chosen by
     * Constant.getImage, its name and its id. An empty category array hides the section, and a
     * parse error keeps the items already added. Network errors are ignored.
     */
    public void genre(String url) {
        JsonObjectRequest objectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only requires that status exists; a missing key throws JSONException and the
                    // whole response is skipped.
                    response.getString("status");
                    JSONObject jsonObject2 = response.getJSONObject("data");
                    JSONArray jsonArray = jsonObject2.getJSONArray("categories");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            GridItems items = new GridItems();
                            JSONArray imageArray = jsonObject1.getJSONArray("images");

                            items.setImage_url(Constant.getImage(imageArray));
                            items.setTitle(jsonObject1.getString("name"));
                            items.setId(jsonObject1.getString("id"));
                            genre_array.add(items);
                            // The adapter is rebuilt and set after each item, so once the loop
                            // ends the row holds an adapter over the complete list.
                            genreAdapter = new VodContentAdapter(activity, genre_array);
                            genre_list.setAdapter(genreAdapter);
                            genreAdapter.notifyDataSetChanged();

                        }
                    } else {
                        genre_list.setVisibility(View.GONE);
                        relative_genre.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // First timeout 3000 ms with up to three retries. With multiplier 1.0, Volley adds the
        // current timeout to itself on each retry: 3000, 6000, 12000, then 24000 ms.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(3000,
                3,
                1.0f));
        DemoApplication.getInstance().addToRequestQueue(objectRequest);


    }

    /**
     * Queues the banner, new-release, most-viewed, suggested, genre and TV-show requests together.
     * None waits for another, so each row fills in as its own response arrives.
     */
    public void bindGridview() {
        setBannerItems();
        NewReleaseParsing();
        MostViewParsing();
        SuggestedToYouParsing();
        genre(genre_url);

        TvShowsParsing();

    }

    /**
     * Keeps the receiver from being registered more than once across resumes; it is set once and
     * never cleared.
     */
    boolean registered;

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll runs only while the fragment is resumed; onPause stops it.
        if (null != viewpager) {
            viewpager.startAutoScroll();
        }
        // registered once however often the screen resumes; it stays while paused, for the player's refresh
        if (!registered) {
            registered = true;
            LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver,
                    new IntentFilter("com.matrix.broadcast.refresh"));
            LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver,
                    new IntentFilter("com.matrix.broadcast.string"));
            LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver,
                    new IntentFilter("com.matrix.broadcast.changeLang"));
        }

    }

    @Override
    public void onPause() {
        if (null != viewpager) {
            viewpager.stopAutoScroll();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // LocalBroadcastManager removes every filter registered for this receiver, so this one
        // call undoes all three registrations from onResume.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * ViewPager reports state 1 while the user drags and 0 when the pager settles. A drag that
     * settles on item 0 jumps to index bannerArray.size(), and one that settles there jumps back
     * to 0. For example, with five banners, releasing on item 0 moves to item 5. The two state
     * fields only advance while one of those edge pages is current.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            final int currentItem = viewpager.getCurrentItem();
            // Wrap around when a drag ends on the first or last page
            if (currentItem == bannerArray.size() || currentItem == 0) {
                previousState = currentState;
                currentState = state;
                if (previousState == 1 && currentState == 0) {
                    viewpager.setCurrentItem(currentItem == 0 ? bannerArray.size() : 0);
                }
            }
        }

        @Override
        public void onPageScrolled(int pageSelected, float positionOffset, int positionOffsetPixel) {

        }

        @Override
        public void onPageSelected(int pageSelected) {


        }
    };

    /**
     * Each page is translated by minus its position times the width, which cancels the normal
     * slide, so pages stay stacked and only fade. Alpha is 1 minus the absolute position: position
     * 0.25 gives 0.75, and pages a full page or more away are fully transparent.
     */
    public class FadePageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            view.setTranslationX(view.getWidth() * -position);

            if (position <= -1.0F || position >= 1.0F) {
                view.setAlpha(0.0F);
            } else if (position == 0.0F) {
                view.setAlpha(1.0F);
            } else {
                view.setAlpha(1.0F - Math.abs(position));
            }
        }
    }

    /**
     * The three action checks are independent, and an action matching none is ignored. The rating
     * extra of the string action goes directly into the rebuilt adapters.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(mBroadCastRefreshAction))
                currentWatch();
            if (intent.getAction().equals(mBroadcastStringAction)) {
                String rating = intent.getStringExtra("rating");
                String check_status = intent.getStringExtra("parental");
                updatedData(rating, check_status);
            }

            if (intent.getAction().equals("com.matrix.broadcast.changeLang")) {
                String lang = intent.getStringExtra("lang");
                changeLang(lang);
            }

        }

    };

    /**
     * Reapplies the section titles from resources, so they follow whatever locale is now in
     * effect.
     */
    public void changeLang(String lang) {
        text_genre.setText(R.string.genre_text);
        Currently_watching_text.setText(R.string.currently_watching);
        Most_Viewed_text.setText(R.string.most_view);
        New_release_text.setText(R.string.new_release);
        Suggested_to_you_text.setText(R.string.suggest_to_you);
        text_tv_show.setText(R.string.tv_shows);
        Text_vod_error.setText(R.string.error_no_vod);
    }


    /**
     * Builds a scrollable table with one row per channel. Confirm sends, on a new thread, the lock
     * state that each channel's isLocked reports at that moment, using the code held in pCode. The
     * result is shown with createErrorDialog, whose success text is used on success.
     */
    public Dialog parentalDialog_LockChannels(Activity parent, CharSequence confirm, CharSequence cancel, final ArrayList<IptvChannel> channelList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);

        LayoutInflater inflater = parent.getLayoutInflater();
        View layout1 = inflater.inflate(R.layout.parental_channel, null);

        TableLayout table = new TableLayout(parent);

        for (final Iterator<IptvChannel> it = channelList.iterator(); it.hasNext(); ) {
            IptvChannel ch = it.next();
            table.addView(new Parental_ChannelRowLayout(parent, ch));
        }

        ((ScrollView) layout1.findViewById(R.id.parental_scroll)).addView(table);

        builder.setView(layout1)
                .setTitle(getText(R.string.parental_lockchannels)).setCancelable(true)
                .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showLoadingDialog();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String toLock = "";
                                String toUnlock = "";

                                // Channel ids are split into two comma-separated strings. For
                                // example, locked ids 4 and 9 with unlocked 2 give "4,9" and "2";
                                // a side with no channels stays an empty string.
                                for (Iterator<IptvChannel> it = channelList.iterator(); it.hasNext(); ) {
                                    IptvChannel ch = it.next();
                                    if (ch.isLocked())
                                        toLock += (toLock.length() > 0 ? "," : "") + ch.getId();
                                    else
                                        toUnlock += (toUnlock.length() > 0 ? "," : "") + ch.getId();
                                }
                                // A false return from lockUnlockChannels counts as an error. The
                                // loader is hidden before the result is known so the message
                                // dialog is not covered.
                                boolean hasError = !ParentalUtils.lockUnlockChannels(pCode, toLock, toUnlock, Global.getProvider(), Global.getUser().getServerUsername(), Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId);
                                hideLoadingDialog();
                                if (!hasError) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            createErrorDialog(getText(R.string.parental_lockchannels_successful));
                                        }
                                    });
                                } else {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            createErrorDialog(getText(R.string.parental_lockchannels_failure));
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }


    /**
     * Lists the ratings as rows that act like a radio group. The table gets a fixed id so the row
     * listeners can find it again through parentalMenuItem.
     */
    public Dialog parentalDialog_SetRating(Activity parent, CharSequence confirm, CharSequence cancel, final ArrayList<Rating> ratingList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        ScrollView layout = new ScrollView(parent);

        TableLayout table = new TableLayout(parent);
        table.setId(923425);

        for (final Iterator<Rating> it = ratingList.iterator(); it.hasNext(); ) {
            Rating r = it.next();
            Parental_RatingRowLayout newRow = new Parental_RatingRowLayout(parent, r);
            newRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unchecks every row in the table and then checks the tapped one, so at most
                    // one row stays checked.
                    TableLayout parent = (TableLayout) parentalMenuItem.findViewById(923425);
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        ((Parental_RatingRowLayout) parent.getChildAt(i)).setChecked(false);
                    }
                    ((Parental_RatingRowLayout) v).setChecked(true);
                }
            });
            table.addView(newRow);
        }

        layout.addView(table);

        builder.setView(layout)
                .setTitle(getText(R.string.parental_rating)).setCancelable(true)
                .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Reset before the scan so a value from an earlier confirmation
                                // cannot carry over. The first rating whose isSet is true supplies
                                // the id, and the scan stops there.
                                toLock = 111;
                                for (final Iterator<Rating> it = ratingList.iterator(); it.hasNext(); ) {
                                    Rating r = it.next();
                                    if (r.isSet()) {
                                        toLock = r.getId();
                                        break;
                                    }
                                }
                                // If no rating was set the value is still 111; this is reported as
                                // a failure without contacting the server.
                                if (toLock != 111) {

                                    showLoadingDialog();
                                    boolean succeeded;
                                    succeeded = ParentalUtils.setParentalRating(VodChannelList.pCode, toLock, Global.getProvider(), Global.getUser().getServerUsername(), Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId);
                                    hideLoadingDialog();
                                    if (succeeded) {
                                        // On success the new state goes to three places: the
                                        // static Rate flag, DemoApplication storage and a local
                                        // broadcast. This fragment's own receiver gets the
                                        // broadcast, so updatedData runs from the broadcast as
                                        // well as directly below.
                                        Rate.parental_enabled = "true";
                                        DemoApplication.getInstance().StoreRating("" + toLock);
                                        DemoApplication.getInstance().StoreParentalStatus("true");
                                        Intent broadcastIntent = new Intent(mBroadcastStringAction);
                                        broadcastIntent.putExtra("rating", "" + toLock);
                                        broadcastIntent.putExtra("parental",  "true");
                                        LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                updatedData("0" + toLock, "true");
                                                createErrorDialog(getText(R.string.parental_rating_successful));
                                            }
                                        });
                                    } else {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                createErrorDialog(getText(R.string.parental_rating_failure));
                                            }
                                        });

                                    }
                                } else {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            createErrorDialog(getText(R.string.parental_rating_failure));
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    /**
     * Queues the parental-settings request and returns rate immediately, so the caller gets the
     * value from an earlier response, not from this one. Each vodRatingLocks entry overwrites
     * rate, so with two entries the second wins. Its level from the ratings table goes to
     * DemoApplication, and the raw string goes to New_Prefs under "rat".
     */
    public String rating() {
        String ratingurl = "https://" + Global.getHostname() + "api/client/subscriberparentalcontrolsettings.ashx?" + param;
        JsonObjectRequest objectRequest = new JsonObjectRequest(ratingurl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    response.getString("status");
                    JSONObject jsonObject2 = response.getJSONObject("data");
                    JSONArray jsonArray = jsonObject2.getJSONArray("vodRatingLocks");


                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            if (jsonObject1 != null) {
                                rate = jsonObject1.getString("rating");
                                Rate.parental_rating = jsonObject1.getString("rating");
                                DemoApplication.getInstance().StoreRating(dbHandler.getRatingLevel(rate));
                                // The preference write is skipped if the fragment has been
                                // detached by the time the response arrives; the static fields are
                                // still updated.
                                if (getActivity() != null) {
                                    SharedPreferences pref = getActivity().getSharedPreferences("New_Prefs", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = pref.edit();

                                    editor.putString("rat", rate);
                                    editor.commit();

                                }
                            }

                        }
                    } else {
                        if (jsonArray.length() < 0) {
                            rate = "empty";
                        }
                    }
                } catch (JSONException e) {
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
     * Stores each rating of the first rating system as a name and id row; any further systems are
     * ignored. An empty ratingSystems array throws at index 0 and nothing is stored.
     */
    public void ratingList() {
        String ratingurl = "https://" + Global.getHostname() + "api/client/vodratinglist.ashx?" + param;
        JsonObjectRequest objectRequest = new JsonObjectRequest(ratingurl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    response.getString("status");
                    JSONObject jsonObject2 = response.getJSONObject("data");
                    JSONArray jsonArray = jsonObject2.getJSONArray("ratingSystems");
                    if (jsonArray != null) {
                        JSONObject obj = jsonArray.getJSONObject(0);
                        JSONArray jArray = obj.getJSONArray("ratings");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jsonObject1 = jArray.getJSONObject(i);

                            dbHandler.insertRatings(jsonObject1.getString("name"), jsonObject1.getString("id"));
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        DemoApplication.getInstance().addToRequestQueue(objectRequest);
    }

    /**
     * Copies the server's enabled string into Rate, parentalStatus and DemoApplication, and
     * mirrors "true" or "false" into New_Prefs under "check". Any other value leaves that
     * preference as it was. The return value is parentalStatus from before the response, initially
     * the marker string.
     */
    public String CheckParentalStatus() {   //parental enabled


        JsonObjectRequest objectRequest = new JsonObjectRequest(parental_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    response.getString("status");
                    JSONObject jsonObject2 = response.getJSONObject("data");
                    String enabledStatus = jsonObject2.getString("enabled");
                    Rate.parental_enabled = jsonObject2.getString("enabled");
                    parentalStatus = enabledStatus;
                    DemoApplication.getInstance().StoreParentalStatus(enabledStatus);
                    if (enabledStatus.equals("true")) {
                        if (getActivity() != null) {
                            SharedPreferences pref = getActivity().getSharedPreferences("New_Prefs", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("check", "true");
                            editor.commit();

                        }
                    } else {
                        if (enabledStatus.equals("false")) {
                            if (getActivity() != null) {
                                SharedPreferences pref = getActivity().getSharedPreferences("New_Prefs", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("check", "false");
                                editor.commit();

                            }
                        }
                    }
                } catch (Exception e) {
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
     * Rebuilds the adapters of six views, the banner pager included, passing each the given rating
     * string; the genre row keeps its adapter. It touches views, so it must run on the UI thread,
     * as both direct callers and the receiver ensure.
     */
    public void updatedData(String rating, String enabled) {
        recommendedAdapter = new GridAdapter(activity, recommend_array, rating);
        recommended_list.setAdapter(recommendedAdapter);
        recommendedAdapter.notifyDataSetChanged();

        newReleaseAdapter = new GridAdapter(activity, new_relese_array, rating);
        new_release_list.setAdapter(newReleaseAdapter);
        newReleaseAdapter.notifyDataSetChanged();

        mostViewedAdapter = new GridAdapter(activity, most_viewed_array, rating);
        mostViewedList.setAdapter(mostViewedAdapter);
        mostViewedAdapter.notifyDataSetChanged();
        cur_playingAdapter = new GridAdapter(activity, cur_play_array, rating);
        cur_playingList.setAdapter(cur_playingAdapter);
        cur_playingAdapter.notifyDataSetChanged();
         adapter = new ViewpagerAdapter(VodChannelList.this, activity, bannerArray, getActivity(), rating);
        viewpager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        tvShowAdapter = new TvShowAdapter(activity, tvshowarray, rating);
        tv_grid.setAdapter(tvShowAdapter);
        tvShowAdapter.notifyDataSetChanged();
    }

    /**
     * Asks ParentalUtils for the status without a code and stores the boolean as "true" or
     * "false". An IOException leaves the stored status unchanged.
     */
    public void checkStatus(){
        new Thread(new Runnable() {
            public void run() {
                try {
                    DemoApplication.getInstance().StoreParentalStatus(""+ ParentalUtils.getStatus(null, Global.getProvider(),
                            Global.getUser().getServerUsername(), Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId));

                } catch (IOException e) {

                }
            }
        }).start();
    }

    /**
     * Wires controls that belong to the host activity's header and drawer, and wires nothing if
     * any of the three is missing. The header image is shown and the search box hidden.
     */
    public void Search() {
        EditText editText = (EditText) getActivity().findViewById(R.id.search_box);
        ImageView image = (ImageView) getActivity().findViewById(R.id.button_header_back);
        LinearLayout ll = (LinearLayout) getActivity().findViewById(R.id.drawer_item_parental);
        if (image != null && ll != null && editText != null) {
            image.setVisibility(View.VISIBLE);
            editText.setVisibility(View.INVISIBLE);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Search replaces the frame's content, unlike the section lists, which are
                    // added on top of this fragment.
                    if (getFragmentManager() != null) {
                        SearchFragment searchFragment = new SearchFragment();
                        FragmentTransaction fr = getFragmentManager().beginTransaction();
                        fr.replace(R.id.frame, searchFragment);
                        fr.addToBackStack(null);
                        fr.commit();
                    }
                }
            });
            ll.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          if (getActivity() != null) {
                                              SharedPreferences pref = getActivity().getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
                                              pref.getString("in", null);
                                              openParentalSettings();
                                          }
                                      }
                                  }
            );
        }
    }

    /**
     * Asks for confirmation, then disables parental control on a worker using pCode. New_Prefs is
     * cleared after the call whatever the result, as long as the fragment is attached. On success
     * the rows are rebuilt with rating "111", DemoApplication stores status "false" and rating
     * "111", and the parental menu closes.
     */
    private void disableParentalSettings() {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(getText(R.string.parental_disable));
        b.setPositiveButton(getText(R.string.parental_disable_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        showLoadingDialog();
                        boolean succeeded = ParentalUtils.disable(pCode, Global.getProvider(), Global.getUser().getServerUsername(), Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId);
                        hideLoadingDialog();
                        if (getActivity()!= null) {
                            SharedPreferences pref = getActivity().getSharedPreferences("New_Prefs", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.clear();
                            editor.commit();

                        }
                        if (succeeded) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updatedData("111","false");
                                    DemoApplication.getInstance().StoreParentalStatus("false");
                                    DemoApplication.getInstance().StoreRating("111");
                                    createErrorDialog(getText(R.string.parental_disable_successful));
                                }
                            });
                            parentalMenu.dismiss();
                        }else{
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    createErrorDialog(getText(R.string.parental_disable_failure));
                                }
                            });
                        }
                    }
                }).start();
            }
        });
        b.setNegativeButton(getText(R.string.parental_disable_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // diag is assigned this dialog before it is shown, so dismissing it closes this
                // prompt.
                diag.dismiss();
            }
        });

        diag = b.create();
        diag.show();
    }

    /**
     * The menu opened once the code has been verified or set. It offers change code, clear rating,
     * set rating, lock channels and disable. Actions that contact the server start their own
     * threads. Closing the menu clears pCode, so any later change needs the code again.
     */
    public Dialog parentalDialog_Menu(Activity parent) {
        AlertDialog.Builder builder2 = new AlertDialog.Builder(parent);

        LayoutInflater inflater = parent.getLayoutInflater();
        View layout1 = inflater.inflate(R.layout.parental_menu, null);
        //Button for changing the code
        TextView modify1 = (TextView) layout1.findViewById(R.id.parental_menu_modify);
        modify1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyParentalSettingsPassword();
            }
        });

        TextView unlocking = (TextView) layout1.findViewById(R.id.parental_menu_remove_rating);
        unlocking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    public void run() {
                        showLoadingDialog();
                        // Sends rating id 0 with the current code. On success it stores status
                        // "false" and rating "111", broadcasts those values, and also rebuilds the
                        // rows directly on the UI thread.
                        boolean succeeded = ParentalUtils.setParentalRating(pCode, 0, Global.getProvider(), Global.getUser().getServerUsername(), Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId);
                        hideLoadingDialog();
                        if (succeeded) {
                            DemoApplication.getInstance().StoreParentalStatus("false");
                            DemoApplication.getInstance().StoreRating("111");
                            Intent broadcastIntent = new Intent(mBroadcastStringAction);
                            broadcastIntent.putExtra("rating", "111");
                            broadcastIntent.putExtra("parental",  "false");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updatedData("0", "false");
                                    createErrorDialog(getText(R.string.parental_rating_successful));
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    createErrorDialog(getText(R.string.parental_rating_failure));
                                }
                            });
                        }
                    }
                }).start();
            }
        });
        TextView rating = (TextView) layout1.findViewById(R.id.parental_menu_set_rating);
        rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    public void run() {
                        // setParentalRating blocks on the server, so it runs on a new thread and
                        // posts its dialog back to the UI thread itself.
                        setParentalRating();
                    }
                }).start();
            }
        });

        TextView locking = (TextView) layout1.findViewById(R.id.parental_menu_lock_unlock_channels);
        // The channel-locking entry stays wired but is hidden, so it cannot be reached from this
        // menu.
        locking.setVisibility(View.GONE);
        locking.setOnClickListener(new View.OnClickListener() {          //locking TV channels
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    public void run() {
                        lockUnlockParentalChannels();
                    }
                }).start();
            }
        });

        TextView disable = (TextView) layout1.findViewById(R.id.parental_menu_disable); //disabling
        disable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableParentalSettings();
            }
        });

        builder2.setView(layout1).setTitle(getText(R.string.parental_title)).setCancelable(true)
                .setPositiveButton(R.string.parental_menu_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Closing the menu drops the verified code.
                        pCode = "";
                        dialog.dismiss();
                    }
                });

        return builder2.create();
    }

    /**
     * Builds a masked code-entry dialog; cancel only dismisses it. The caller's listener reads the
     * code through the returned dialog, which is why callers store it in parentalDialog before
     * showing it. Playback gating uses this variant.
     */
    public static Dialog parentalDialog_EnterPass(Activity parent, CharSequence confirm, CharSequence cancel, DialogInterface.OnClickListener onConfirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);

        LayoutInflater inflater = parent.getLayoutInflater();
        View layout1 = inflater.inflate(R.layout.dialog_parental, null);

        EditText t = (EditText) layout1.findViewById(R.id.enterPassword);
        t.setTransformationMethod(PasswordTransformationMethod.getInstance());

        builder.setView(layout1)
                .setTitle(R.string.parental_title).setCancelable(true)
                .setPositiveButton(confirm, onConfirm)
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int w) {
                        d.dismiss();
                    }
                });
        return builder.create();
    }

    /**
     * Builds the same dialog as parentalDialog_EnterPass; openParentalSettings uses this variant.
     */
    public static Dialog parentalDialog_EnterPass2(Activity parent, CharSequence confirm, CharSequence cancel, DialogInterface.OnClickListener onConfirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);

        LayoutInflater inflater = parent.getLayoutInflater();
        View layout1 = inflater.inflate(R.layout.dialog_parental, null);

        EditText t = (EditText) layout1.findViewById(R.id.enterPassword);
        t.setTransformationMethod(PasswordTransformationMethod.getInstance());

        builder.setView(layout1)
                .setTitle(R.string.parental_title).setCancelable(true)
                .setPositiveButton(confirm, onConfirm)
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int w) {
                        d.dismiss();
                    }
                });
        return builder.create();
    }

    /**
     * Runs on the caller's thread and blocks on the server, so it is only called from a worker.
     * Any exception while fetching or parsing the ratings XML shows the unable-to-contact-server
     * message. On success the rating dialog is built on the UI thread and kept in parentalMenuItem
     * for its row listeners.
     */
    private void setParentalRating() {
        showLoadingDialog();
        boolean succeeded = false;
        try {
            String xml = ParentalUtils.getRatingsXml(Global.getProvider(), Global.getUser().getServerUsername(), Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId);
            // The XML is turned into bytes with the platform default charset before parsing.
            ratingList = RatingsXmlParser.parse(getActivity(), new ByteArrayInputStream(xml.getBytes()));
            succeeded = true;
        } catch (Exception e) {
        }
        hideLoadingDialog();
        if (succeeded) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    parentalMenuItem = parentalDialog_SetRating(getActivity(), getText(R.string.parental_rating_confirm), getText(R.string.parental_rating_cancel), ratingList);
                    parentalMenuItem.show();
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createErrorDialog(getText(R.string.error_unabletocontactserver));
                }
            });
        }
    }

    /**
     * Same pattern as setParentalRating, for the channel list. On failure only the loader is
     * hidden and no message is shown.
     */
    private void lockUnlockParentalChannels() {
        boolean succeeded = false;
        showLoadingDialog();
        try {
            String xml = ParentalUtils.getChannelXml(Global.getProvider(), Global.getUser().getServerUsername(), Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId);
            channelList = IptvChannelXmlParser.parse(new ByteArrayInputStream(xml.getBytes()));
            succeeded = true;
        } catch (Exception e) {
        }
        hideLoadingDialog();
        if (succeeded) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    parentalMenuItem = parentalDialog_LockChannels(getActivity(), getText(R.string.parental_lockchannels_confirm), getText(R.string.parental_lockchannels_cancel), channelList);
                    parentalMenuItem.show();
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Shows the two-field set-code layout. Validation checks for a mismatch first, then the
     * length: "12"/"12" fails as too short, "1234"/"1235" fails as a mismatch, and any matching
     * code of four or more characters passes. The server gets the old pCode and the new code. Only
     * on success does pCode change and New_Prefs "pass" receive the new code.
     */
    private void modifyParentalSettingsPassword() {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(getText(R.string.parental_modifycode));
        b.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_parental_set, null));
        b.setPositiveButton(getText(R.string.parental_setcode_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // parentalDialog is assigned this dialog before it is shown, so when the button
                // fires these lookups find this dialog's fields.
                String tmpPass = ((EditText) parentalDialog.findViewById(R.id.enterPassword)).getText().toString();
                String tmpConfirm = ((EditText) parentalDialog.findViewById(R.id.confirmPassword)).getText().toString();
                if (!tmpPass.equals(tmpConfirm)) {
                    createErrorDialog(getText(R.string.parental_setcode_codesdontmatch));
                } else if (tmpPass.length() < 4) {
                    createErrorDialog(getText(R.string.parental_setcode_invalidvalue));
                } else {
                    showLoadingDialog();
                    pCodeNew = tmpPass;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean hasError = !ParentalUtils.setPassword(pCode, pCodeNew, Global.getProvider(), Global.getUser().getServerUsername(), Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId);
                            hideLoadingDialog();
                            if (!hasError) {
                                pCode = pCodeNew;
                                if (getActivity() != null) {
                                    hideLoadingDialog();
                                    SharedPreferences pref = getActivity().getSharedPreferences("New_Prefs", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putString("pass", pCodeNew);
                                    editor.commit();

                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                                        b.setTitle(getText(R.string.parental_modifycode_success));
                                        b.setPositiveButton(getText(R.string.error_dialog_confirm), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                dialog.dismiss();
                                            }
                                        });
                                        b.show();
                                    }
                                });
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        createErrorDialog(getText(R.string.parental_modifycode_failure));
                                    }
                                });
                            }
                        }
                    }).start();
                }
            }
        });
        b.setNegativeButton(getText(R.string.parental_setcode_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        parentalDialog = b.create();
        parentalDialog.show();
    }

    /**
     * First-time setup of the code, with the same validation as the modify dialog, followed by
     * enable on a worker. pCode takes the new code before the server replies, so it stays set even
     * if enabling fails. On success the code and a "check_parental" flag are saved, and the
     * parental menu opens however the confirmation is closed, by OK or by back.
     */
    private void initParentalSettingsPassword() {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(getText(R.string.parental_setcode));
        b.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_parental_set, null));
        b.setPositiveButton(getText(R.string.parental_setcode_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                String tmpPass = ((EditText) parentalDialog.findViewById(R.id.enterPassword)).getText().toString();
                String tmpConfirm = ((EditText) parentalDialog.findViewById(R.id.confirmPassword)).getText().toString();

                if (!tmpPass.equals(tmpConfirm)) {
                    createErrorDialog(getText(R.string.parental_setcode_codesdontmatch));
                } else if (tmpPass.length() < 4) {
                    createErrorDialog(getText(R.string.parental_setcode_invalidvalue));
                } else {
                    pCode = tmpPass;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            showLoadingDialog();
                            boolean succeeded = ParentalUtils.enable(pCode, Global.getProvider(), Global.getUser().getServerUsername(), Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId);
                            hideLoadingDialog();
                            if (succeeded) {
                                if (getActivity() != null) {
                                    SharedPreferences pref = getActivity().getSharedPreferences("New_Prefs", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putString("pass", pCode);
                                    editor.putString("check_parental", "true");
                                    editor.commit();
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                                        b.setTitle(getText(R.string.parental_setcode_successful));
                                        b.setPositiveButton(getText(R.string.error_dialog_confirm), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                parentalMenu = parentalDialog_Menu(getActivity());
                                                parentalMenu.show();
                                            }
                                        });
                                        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                parentalMenu = parentalDialog_Menu(getActivity());
                                                parentalMenu.show();
                                            }
                                        });
                                        b.show();
                                    }
                                });
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        createErrorDialog(getText(R.string.parental_setcode_failure));
                                    }
                                });
                            }
                        }
                    }).start();
                }
            }
        });
        b.setNegativeButton(getText(R.string.parental_setcode_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        parentalDialog = b.create();
        parentalDialog.show();
    }

    /**
     * Entry point from the drawer. A worker asks, with no code, whether parental control is on; an
     * IOException ends the flow once the loader is hidden. If it is off, the user is offered to
     * enable it and set a code. If it is on, the user must enter the code.
     */
    public void openParentalSettings() {
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {

                boolean hasParental = false;
                boolean succeeded = false;
                try {
                    hasParental = ParentalUtils.getStatus(null, Global.getProvider(), Global.getUser().getServerUsername(), Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId);
                    succeeded = true;
                } catch (IOException e) {
                }
                hideLoadingDialog();

                if (succeeded) {
                    if (!hasParental) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                                b.setTitle(getText(R.string.parental_enabledialog));
                                b.setPositiveButton(getText(R.string.parental_enabledialog_confirm), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        initParentalSettingsPassword();
                                    }
                                });
                                b.setNegativeButton(getText(R.string.parental_enabledialog_cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                diag = b.create();
                                diag.show();
                            }
                        });
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                parentalDialog = parentalDialog_EnterPass2(getActivity(),
                                        getText(R.string.parental_entercode_confirm),
                                        getText(R.string.parental_entercode_cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, int which) {
                                                final String code = ((EditText) parentalDialog.findViewById(R.id.enterPassword)).getText().toString();
                                                // Only a code of exactly four characters is sent for
                                                // checking; anything else gets the incorrect-code
                                                // message without contacting the server.
                                                if (code != null && code.length() == 4) {
                                                    new Thread(new Runnable() {
                                                        public void run() {
                                                            boolean hasError = false;
                                                            boolean hasCorrectPass = false;
                                                            try {
                                                                // With a code, getStatus reports whether the code is
                                                                // correct. An IOException shows nothing, and a wrong
                                                                // code shows the incorrect-code message, which
                                                                // createErrorDialog posts to the UI thread itself.
                                                                hasCorrectPass = ParentalUtils.getStatus(code, Global.getProvider(), Global.getUser().getServerUsername(), Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId);
                                                            } catch (IOException e) {
                                                                hasError = true;
                                                            }
                                                            if (!hasError) {
                                                                if (hasCorrectPass) {
                                                                    getActivity().runOnUiThread(new Runnable() {
                                                                        public void run() {
                                                                            pCode = code;
                                                                            dialog.dismiss();
                                                                            parentalMenu = parentalDialog_Menu(getActivity());
                                                                            parentalMenu.show();
                                                                        }
                                                                    });
                                                                } else {
                                                                    createErrorDialog(getText(R.string.parental_incorrectcode));
                                                                }
                                                            }
                                                        }
                                                    }).start();
                                                } else {
                                                    createErrorDialog(getText(R.string.parental_incorrectcode));
                                                }
                                            }
                                        });
                                parentalDialog.show();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    // Parsing
    public void NewReleaseParsing() {
        // Requests the first page of ten new releases. The body is decoded with the charset named
        // in the response headers and handed to JsonParsing. Network errors are ignored.
        VolleyCacheRequest cacheRequest = new VolleyCacheRequest(Request.Method.GET, new_releases_url + "&page=1&pageSize=10&shows=1", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String jsonString = null;
                try {
                    jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    // executeOnExecutor lets this parse run alongside the other rows' tasks; plain
                    // execute on newer platforms would run them one after another.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        new JsonParsing().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonString);
                    else
                        new JsonParsing().execute(jsonString);
                } catch (UnsupportedEncodingException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Zero initial timeout and no retries: Volley's retry check fails on the first retry,
        // because the count is already 1 and exceeds 0.
        cacheRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                1.0f));
        DemoApplication.getInstance().addToRequestQueue(cacheRequest);

    }

    /**
     * Requests the first page of ten suggestions and parses it in RecommendedJsonParsing, using
     * the same decoding and executor choice as NewReleaseParsing.
     */
    public void SuggestedToYouParsing() {
        VolleyCacheRequest cacheRequest = new VolleyCacheRequest(Request.Method.GET, recommended_url + "&page=1&pageSize=10&shows=1", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String jsonString = null;
                try {
                    jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        new RecommendedJsonParsing().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonString);
                    else
                        new RecommendedJsonParsing().execute(jsonString);
                } catch (UnsupportedEncodingException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        cacheRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                1.0f));
        DemoApplication.getInstance().addToRequestQueue(cacheRequest);

    }

    /**
     * Unlike the other rows, TV shows are parsed inside the response listener itself rather than
     * in an AsyncTask. The list is cleared first, so a repeated response replaces the items
     * instead of adding to them.
     */
    public void TvShowsParsing() {
        VolleyCacheRequest cacheRequest = new VolleyCacheRequest(Request.Method.GET,
                tvshow_url + "&page=1&pageSize=10&shows=1",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        if (tvshowarray != null && tvshowarray != null) {
                            tvshowarray.clear();
                        }
                        String jsonString = null;
                        try {
                            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                            try {
                                JSONObject response1 = new JSONObject(jsonString);
                                response1.getString("status");
                                JSONObject jsonObject2 = response1.getJSONObject("data");
                                JSONArray jsonArray = jsonObject2.getJSONArray("contentList");

                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        JSONArray imageArray = jsonObject1.getJSONArray("images");
                                        JSONArray arrJson = jsonObject1.getJSONArray("categoryIds");
                                        GridItems items = new GridItems();
                                        // The episode value must be an integer. A non-numeric
                                        // value throws NumberFormatException, which the catch
                                        // below absorbs, so parsing stops at that show.
                                        if (Integer.parseInt(jsonObject1.getString("episode")) > 0)
                                            items.setTitle(jsonObject1.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                                        else {
                                            items.setTitle(jsonObject1.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                                        }
                                        items.setId(jsonObject1.getString("id"));
                                        // Characters outside ASCII are removed from free text, so
                                        // "Café" becomes "Caf"; cast, tokens, times and ratings
                                        // are kept as they are.
                                        items.setDescription(jsonObject1.getString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
                                        items.setDirector(jsonObject1.getString("directors").replaceAll("[^\\p{ASCII}]", ""));
                                        items.setTime(jsonObject1.getString("runTime"));
                                        items.setYear(jsonObject1.getString("releaseYear"));
                                        items.setCast(jsonObject1.getString("actors"));
                                        items.setTokens(jsonObject1.getString("tokens"));
                                        items.setSub_time(jsonObject1.getString("subscriptionTime"));
                                        items.setRating(jsonObject1.getString("rated"));

                                        // Image sizes are chosen by string match: the entry 720
                                        // high becomes the main image, and an entry 480 wide or 0
                                        // wide becomes the thumbnail. Later matches overwrite
                                        // earlier ones, so with two 480-wide entries the last one
                                        // wins; sizes matching none of these are ignored.
                                        for (int m = 0; m < imageArray.length(); m++) {
                                            JSONObject imgObject = imageArray.getJSONObject(m);
                                            if (imgObject.getString("height").equals("720"))
                                                items.setImage_url(imgObject.getString("path"));
                                            else if (imgObject.getString("width").equals("480"))
                                                items.setThumnbnail(imgObject.getString("path"));
                                            else if (imgObject.getString("width").equals("0"))
                                                items.setThumnbnail(imgObject.getString("path"));
                                        }
                                        items.setRated(jsonObject1.getString("rating"));
                                        items.setHasTrailer(jsonObject1.getString("hasTrailer"));
                                        items.setLocked(jsonObject1.getString("locked"));

                                        // Season, episode, episode title and intro are optional
                                        // and are only set when the key is present.
                                        if (jsonObject1.has("season"))
                                            items.setSeason(jsonObject1.getString("season"));
                                        if (jsonObject1.has("episode"))
                                            items.setEpisode(jsonObject1.getString("episode"));
                                        if (jsonObject1.has("episodeTitle"))
                                            items.setEpisodetitle(jsonObject1.getString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));
                                        if (jsonObject1.has("intro"))
                                            items.setIntro(jsonObject1.getString("intro").replaceAll("[^\\p{ASCII}]", ""));


                                        // Each category id string is wrapped in a CategoryIds
                                        // object; for ["3","7"] the show gets two entries in that
                                        // order.
                                        cat_ids = new String[arrJson.length()];
                                        categoryIds = new ArrayList<CategoryIds>();
                                        items.setCategories(gson.toJson(categoryIds).toString());
                                        if (cat_ids != null && cat_ids.length > 0) {
                                            for (int j = 0; j < cat_ids.length; j++) {
                                                cat_ids[j] = arrJson.getString(j);
                                                CategoryIds cats = new CategoryIds();
                                                cats.setId(cat_ids[j]);
                                                categoryIds.add(cats);


                                            }
                                        }
                                        items.setCategoryIds(categoryIds);

                                        tvshowarray.add(items);

                                    }


                                    // The adapter gets the rating id currently stored in
                                    // DemoApplication.
                                    tvShowAdapter = new TvShowAdapter(getContext(), tvshowarray, DemoApplication.getInstance().getRatingId());
                                    tv_grid.setAdapter(tvShowAdapter);
                                }
                                // An empty result hides both the row and its header.
                                if (tvshowarray.size() <= 0) {
                                    tv_grid.setVisibility(View.GONE);
                                    relative_tv.setVisibility(View.GONE);

                                }
                            } catch (JSONException | ConcurrentModificationException | NumberFormatException e) {}
                        } catch (UnsupportedEncodingException e) {
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // A retry count of -1 behaves like 0: Volley's retry check fails on the first retry.
        cacheRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, -1,
                1.0f));
        DemoApplication.getInstance().addToRequestQueue(cacheRequest);

    }

    /**
     * Parses new releases off the UI thread into the shared new_relese_array. onPostExecute then
     * sets a fresh adapter on the UI thread.
     */
    private class JsonParsing extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // The list is cleared at the start, so a second response replaces the items instead of
            // adding to them.
            if (new_relese_array != null && new_relese_array != null) {
                new_relese_array.clear();
            }

            try {
                JSONObject response1 = new JSONObject(args[0]);
                JSONObject jsonObject2 = response1.getJSONObject("data");
                JSONArray jsonArray = jsonObject2.getJSONArray("contentList");

                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        JSONArray imageArray = jsonObject1.getJSONArray("images");
                        GridItems items = new GridItems();
                        JSONArray arrJson = jsonObject1.getJSONArray("categoryIds");
                        // A non-numeric episode value throws NumberFormatException here, which
                        // ends the loop with the items parsed so far.
                        if (Integer.parseInt(jsonObject1.getString("episode")) > 0)
                            items.setTitle(jsonObject1.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                        else {
                            items.setTitle(jsonObject1.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                        }
                        for (int m = 0; m < imageArray.length(); m++) {
                            JSONObject imgObject = imageArray.getJSONObject(m);
                            if (imgObject.getString("height").equals("720"))
                                items.setImage_url(imgObject.getString("path"));
                            else if (imgObject.getString("width").equals("480"))
                                items.setThumnbnail(imgObject.getString("path"));
                            else if (imgObject.getString("width").equals("0"))
                                items.setThumnbnail(imgObject.getString("path"));
                        }
                        items.setId(jsonObject1.getString("id"));
                        items.setDescription(jsonObject1.getString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
                        items.setDirector(jsonObject1.getString("directors").replaceAll("[^\\p{ASCII}]", ""));
                        items.setTime(jsonObject1.getString("runTime"));
                        items.setYear(jsonObject1.getString("releaseYear"));
                        items.setCast(jsonObject1.getString("actors"));
                        items.setTokens(jsonObject1.getString("tokens"));
                        items.setSub_time(jsonObject1.getString("subscriptionTime"));
                        items.setRating(jsonObject1.getString("rated"));
                        items.setRated(jsonObject1.getString("rating"));
                        items.setHasTrailer(jsonObject1.getString("hasTrailer"));
                        String cat_ids[] = new String[arrJson.length()];
                        ArrayList<CategoryIds> categoryIds = new ArrayList<CategoryIds>();
                        if (cat_ids != null && cat_ids.length > 0) {
                            for (int j = 0; j < cat_ids.length; j++) {
                                cat_ids[j] = arrJson.getString(j);
                                CategoryIds cats = new CategoryIds();
                                cats.setId(cat_ids[j]);
                                categoryIds.add(cats);
                            }
                        }
                        items.setCategoryIds(categoryIds);
                        // With ids "3" and "7", Gson stores the JSON text of two CategoryIds
                        // objects next to the list itself.
                        Gson gson = new Gson();
                        items.setCategories(gson.toJson(categoryIds).toString());
                        if (jsonObject1.has("season"))
                            items.setSeason(jsonObject1.getString("season"));
                        if (jsonObject1.has("episode"))
                            items.setEpisode(jsonObject1.getString("episode"));
                        if (jsonObject1.has("episodeTitle"))
                            items.setEpisodetitle(jsonObject1.getString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));
                        if (jsonObject1.has("intro"))
                            items.setIntro(jsonObject1.getString("intro").replaceAll("[^\\p{ASCII}]", ""));
                        items.setLocked(jsonObject1.getString("locked"));
                        new_relese_array.add(items);

                    }
                }
            } catch (JSONException | ConcurrentModificationException | OutOfMemoryError | NumberFormatException e) {}
            return null;

        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            // An empty list hides the row and its header; the adapter is still replaced, so the
            // placeholders go away either way.
            if (new_relese_array.size() <= 0) {
                new_release_list.setVisibility(View.GONE);
                new_release_Relative.setVisibility(View.GONE);

            }
            newReleaseAdapter = new GridAdapter(activity, new_relese_array, DemoApplication.getInstance().getRatingId());
            new_release_list.setAdapter(newReleaseAdapter);
        }
    }

    /**
     * Same parse as JsonParsing, but the result goes into bannerArray for the pager.
     */
    private class BannerJsonParsing extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            if (bannerArray != null && bannerArray != null) {
                bannerArray.clear();
            }

            try {
                JSONObject response1 = new JSONObject(args[0]);
                JSONObject jsonObject2 = response1.getJSONObject("data");
                JSONArray jsonArray = jsonObject2.getJSONArray("contentList");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    JSONArray imageArray = jsonObject1.getJSONArray("images");
                    GridItems items = new GridItems();
                    JSONArray arrJson = jsonObject1.getJSONArray("categoryIds");
                    if (Integer.parseInt(jsonObject1.getString("episode")) > 0)
                        items.setTitle(jsonObject1.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                    else {
                        items.setTitle(jsonObject1.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                    }
                    for (int m = 0; m < imageArray.length(); m++) {
                        JSONObject imgObject = imageArray.getJSONObject(m);
                        if (imgObject.getString("height").equals("720"))
                            items.setImage_url(imgObject.getString("path"));
                        else if (imgObject.getString("width").equals("480"))
                            items.setThumnbnail(imgObject.getString("path"));
                        else if (imgObject.getString("width").equals("0"))
                            items.setThumnbnail(imgObject.getString("path"));
                    }

                    items.setId(jsonObject1.getString("id"));
                    items.setDescription(jsonObject1.getString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
                    items.setDirector(jsonObject1.getString("directors").replaceAll("[^\\p{ASCII}]", ""));
                    items.setTime(jsonObject1.getString("runTime"));
                    items.setYear(jsonObject1.getString("releaseYear"));
                    items.setCast(jsonObject1.getString("actors"));
                    items.setTokens(jsonObject1.getString("tokens"));
                    items.setSub_time(jsonObject1.getString("subscriptionTime"));
                    items.setRating(jsonObject1.getString("rated"));
                    items.setRated(jsonObject1.getString("rating"));
                    items.setHasTrailer(jsonObject1.getString("hasTrailer"));

                    String cat_ids[] = new String[arrJson.length()];
                    ArrayList<CategoryIds> categoryIds = new ArrayList<CategoryIds>();
                    if (cat_ids != null && cat_ids.length > 0) {
                        for (int j = 0; j < cat_ids.length; j++) {
                            cat_ids[j] = arrJson.getString(j);
                            CategoryIds cats = new CategoryIds();
                            cats.setId(cat_ids[j]);
                            categoryIds.add(cats);


                        }
                    }
                    items.setCategoryIds(categoryIds);
                    Gson gson = new Gson();
                    items.setCategories(gson.toJson(categoryIds).toString());

                    if (jsonObject1.has("season"))
                        items.setSeason(jsonObject1.getString("season"));
                    if (jsonObject1.has("episode"))
                        items.setEpisode(jsonObject1.getString("episode"));
                    if (jsonObject1.has("episodeTitle"))
                        items.setEpisodetitle(jsonObject1.getString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));
                    if (jsonObject1.has("intro"))
                        items.setIntro(jsonObject1.getString("intro").replaceAll("[^\\p{ASCII}]", ""));

                    items.setLocked(jsonObject1.getString("locked"));
                    bannerArray.add(items);

                }
            } catch (JSONException | ConcurrentModificationException | OutOfMemoryError | NumberFormatException e) {}
            return null;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            if (activity != null) {
                // The adapter is only rebuilt while the fragment is attached; the pager settings
                // below apply either way.
                adapter = new ViewpagerAdapter(VodChannelList.this, activity, bannerArray, getActivity(), DemoApplication.getInstance().getRatingId());
                viewpager.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            viewpager.setVisibility(View.VISIBLE);
            // Sets the ten-second auto-scroll interval and restarts scrolling from the first page.
            viewpager.setInterval(ANIM_VIEWPAGER_DELAY_USER_VIEW);
            viewpager.startAutoScroll();
            viewpager.setCurrentItem(0);
            // An empty banner list hides the pager and also the new-release section, since both
            // come from the same new-release request.
            if (bannerArray.size() <= 0) {
                new_release_list.setVisibility(View.GONE);
                new_release_Relative.setVisibility(View.GONE);
                viewpager.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Parses the most-viewed page into most_viewed_array off the UI thread. onPostExecute sets the
     * adapter and decides whether to show the no-content message.
     */
    private class MostViewedJsonParsing extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            if (most_viewed_array != null && most_viewed_array != null) {
                most_viewed_array.clear();
            }
            try {
                JSONObject response1 = new JSONObject(args[0]);
                response1.getString("status");
                JSONObject jsonObject2 = response1.getJSONObject("data");
                JSONArray jsonArray = jsonObject2.getJSONArray("contentList");
                // optJSONArray reads the same key as the line above, so its length decides whether
                // the loop runs over jsonArray.
                JSONArray jArray = jsonObject2.optJSONArray("contentList");
                if (jArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        JSONArray imageArray = jsonObject1.getJSONArray("images");
                        JSONArray arrJson = jsonObject1.getJSONArray("categoryIds");
                        GridItems items = new GridItems();
                        for (int m = 0; m < imageArray.length(); m++) {
                            JSONObject imgObject = imageArray.getJSONObject(m);
                            if (imgObject.getString("height").equals("720"))
                                items.setImage_url(imgObject.getString("path"));
                            else if (imgObject.getString("width").equals("480"))
                                items.setThumnbnail(imgObject.getString("path"));
                            else if (imgObject.getString("width").equals("0"))
                                items.setThumnbnail(imgObject.getString("path"));
                        }
                        String[] cat_ids = new String[arrJson.length()];
                        ArrayList<CategoryIds> categoryIds = new ArrayList<CategoryIds>();
                        if (cat_ids != null && cat_ids.length > 0) {
                            for (int j = 0; j < cat_ids.length; j++) {
                                cat_ids[j] = arrJson.getString(j);
                                CategoryIds cats = new CategoryIds();
                                cats.setId(cat_ids[j]);
                                categoryIds.add(cats);
                            }
                        }
                        items.setCategoryIds(categoryIds);
                        items.setCategories(gson.toJson(categoryIds).toString());
                        if (Integer.parseInt(jsonObject1.getString("episode")) > 0)
                            items.setTitle(jsonObject1.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                        else {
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
                        items.setRating(jsonObject1.getString("rated"));
                        items.setRated(jsonObject1.getString("rating"));
                        items.setHasTrailer(jsonObject1.getString("hasTrailer"));
                        items.setLocked(jsonObject1.getString("locked"));
                        if (jsonObject1.has("season"))
                            items.setSeason(jsonObject1.getString("season"));
                        if (jsonObject1.has("episode"))
                            items.setEpisode(jsonObject1.getString("episode"));
                        if (jsonObject1.has("episodeTitle"))
                            items.setEpisodetitle(jsonObject1.getString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));
                        if (jsonObject1.has("intro"))
                            items.setIntro(jsonObject1.getString("intro"));
                        most_viewed_array.add(items);
                    }
                }
            } catch (JSONException | ConcurrentModificationException | NumberFormatException ee) {}
            return null;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            mostViewedAdapter = new GridAdapter(activity, most_viewed_array, DemoApplication.getInstance().getRatingId());
            mostViewedList.setAdapter(mostViewedAdapter);

            // Show the "no content" message when every section came back empty
            if (bannerArray.size() <= 0 && most_viewed_array.size() <= 0 && new_relese_array.size() <= 0 && tvshowarray.size() <= 0 && recommend_array.size() <= 0 && genre_array.size() <= 0) {

                // This check runs only when the most-viewed response is parsed. Rows whose
                // responses have not arrived yet are still empty at that moment and count as
                // empty.
                Text_vod_error.setVisibility(View.VISIBLE);
                Text_vod_error.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * Parses the suggestions page into recommend_array off the UI thread and sets the row's
     * adapter in onPostExecute.
     */
    private class RecommendedJsonParsing extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // The list is cleared at the start, so a repeated response replaces the items instead
            // of adding to them.
            if (recommend_array != null && recommend_array != null) {
                recommend_array.clear();
            }

            try {
                JSONObject response1 = new JSONObject(args[0]);
                response1.getString("status");
                JSONObject jsonObject2 = response1.getJSONObject("data");
                JSONArray jsonArray = jsonObject2.getJSONArray("contentList");
                JSONArray jArray = jsonObject2.optJSONArray("contentList");
                if (jArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        JSONArray imageArray = jsonObject1.getJSONArray("images");
                        JSONArray arrJson = jsonObject1.getJSONArray("categoryIds");
                        GridItems items = new GridItems();
                        if (Integer.parseInt(jsonObject1.getString("episode")) > 0)
                            items.setTitle(jsonObject1.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                        else {
                            items.setTitle(jsonObject1.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                        }
                        items.setId(jsonObject1.getString("id"));
                        items.setDescription(jsonObject1.getString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
                        items.setDirector(jsonObject1.getString("directors").replaceAll("[^\\p{ASCII}]", ""));
                        items.setTime(jsonObject1.getString("runTime"));
                        items.setYear(jsonObject1.getString("releaseYear"));
                        items.setCast(jsonObject1.getString("actors"));
                        items.setTokens(jsonObject1.getString("tokens"));
                        items.setSub_time(jsonObject1.getString("subscriptionTime"));
                        items.setRating(jsonObject1.getString("rated"));

                        for (int m = 0; m < imageArray.length(); m++) {
                            JSONObject imgObject = imageArray.getJSONObject(m);
                            if (imgObject.getString("height").equals("720"))
                                items.setImage_url(imgObject.getString("path"));

                            else if (imgObject.getString("width").equals("480"))
                                items.setThumnbnail(imgObject.getString("path"));
                            else if (imgObject.getString("width").equals("0"))
                                items.setThumnbnail(imgObject.getString("path"));
                        }
                        items.setRated(jsonObject1.getString("rating"));
                        items.setHasTrailer(jsonObject1.getString("hasTrailer"));
                        items.setLocked(jsonObject1.getString("locked"));

                        if (jsonObject1.has("season"))
                            items.setSeason(jsonObject1.getString("season"));
                        if (jsonObject1.has("episode"))
                            items.setEpisode(jsonObject1.getString("episode"));
                        if (jsonObject1.has("episodeTitle"))
                            items.setEpisodetitle(jsonObject1.getString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));
                        if (jsonObject1.has("intro"))
                            items.setIntro(jsonObject1.getString("intro").replaceAll("[^\\p{ASCII}]", ""));

                        String[] cat_ids = new String[arrJson.length()];
                        ArrayList<CategoryIds> categoryIds = new ArrayList<CategoryIds>();
                        items.setCategories(gson.toJson(categoryIds).toString());
                        if (cat_ids != null && cat_ids.length > 0) {
                            for (int j = 0; j < cat_ids.length; j++) {
                                cat_ids[j] = arrJson.getString(j);
                                CategoryIds cats = new CategoryIds();
                                cats.setId(cat_ids[j]);
                                categoryIds.add(cats);
                            }
                        }
                        items.setCategoryIds(categoryIds);
                        recommend_array.add(items);
                    }
                }
            } catch (JSONException | ConcurrentModificationException | NumberFormatException ee) {}
            return null;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            // The adapter is replaced even when the list is empty; this row is never hidden here.
            recommendedAdapter = new GridAdapter(activity, recommend_array, DemoApplication.getInstance().getRatingId());
            recommended_list.setAdapter(recommendedAdapter);
        }
    }

    /**
     * Required by CustomClickListener; this fragment does nothing here.
     */
    @Override
    public void showDialog() {

    }
    /**
     * Adapters route taps here, and they follow the same path as row item clicks.
     */
    @Override
    public void Customclick(final int position, final ArrayList<GridItems> gridItems, final ArrayList<GridItems> gridItems2) {

       ListViewClickListener(position, gridItems,gridItems2);

    }
    /**
     * Opens the tapped title through ShareData, asking for the parental code first when the title
     * is restricted. The item's fields are read up front into finals so the posted runnables can
     * use them. gridItems must hold the position, and gridItems2, which may be null, supplies
     * episodes with the same title.
     */
    public void ListViewClickListener(final int position, final ArrayList<GridItems> gridItems,final ArrayList<GridItems> gridItems2) {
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
        final String thumbnail = gridItems.get(position).getThumnbnail();
        final ArrayList<CategoryIds> caArrayList = gridItems.get(position).getCategoryIds();

        // Content rated at or above the locked level needs the parental code first
        if (DemoApplication.getInstance().isEnabled().equals("true")
                && !DemoApplication.getInstance().getRatingId().equals("") && (Integer.parseInt(DemoApplication.getInstance().getRatingId())
                <= Integer.parseInt(dbHandler.getRatingLevel(gridItems.get(position).getRated())))) {

            // For example, with a stored rating id of 3, an item whose rating maps to level 4
            // gives 3 <= 4, so the code is asked for; an item at level 2 opens directly. Both
            // values must parse as integers. The typed code goes into pCode and is checked with
            // getStatus on a worker. A wrong code or any exception shows the incorrect-code
            // message.
            parentalDialog = parentalDialog_EnterPass(getActivity(), getText(R.string.parental_entercode_confirm), getText(R.string.parental_entercode_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    pCode = ((EditText) parentalDialog.findViewById(R.id.enterPassword)).getText().toString();
                    showLoadingDialog();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean succeeded = false;
                            try {
                                succeeded = ParentalUtils.getStatus(pCode, Global.getProvider(), Global.getUser().getServerUsername(), Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId);
                            } catch (Exception ee) {}
                            hideLoadingDialog();
                            if (succeeded) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {

                                        try {
                                            List<GridItems> group;

                                            // Group the second list by title to collect a series' episodes
                                            Map<String, List<GridItems>> titleGroups = new HashMap<String, List<GridItems>>();
                                            if ((gridItems2 != null)) {
                                                for (GridItems p : gridItems2) {
                                                    if (!titleGroups.containsKey(p.getTitle())) {
                                                        titleGroups.put(p.getTitle(), new ArrayList<GridItems>());
                                                    }
                                                    titleGroups.get(p.getTitle()).add(p);
                                                }
                                            }

                                            // A single item is opened when its title has no group
                                            // or its episode count is zero or less. Otherwise
                                            // every item sharing the title is copied into a fresh
                                            // GridItems and passed as the episode list. For
                                            // example, a second list with three "Show A" entries
                                            // and one "Show B" turns a tap on "Show A" with
                                            // episode "2" into a three-episode list.
                                            if (titleGroups.get(title) == null || titleGroups.get(title).size() < 1 || Integer.parseInt(episode_count) <= 0) {
                                                new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, ids, trailer, rated, pCode, episode_count, caArrayList, thumbnail, season);
                                            } else {
                                                group = new ArrayList<GridItems>(titleGroups.get(title));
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
                                                    episode.setRated(data.getRated());
                                                    episode.setRating(data.getRating());
                                                    episode.setCast(data.getCast());
                                                    episode.setDirector(data.getDirector());
                                                    episode.setThumnbnail(data.getThumnbnail());
                                                    episode.setSub_time(data.getSub_time());
                                                    episode.setHasTrailer(data.getHasTrailer());
                                                    episode.setCategoryIds(data.getCategoryIds());

                                                    episodes.add(episode);
                                                }
                                                new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, ids, trailer, rated, pCode, episode_count, episodes, season, caArrayList, thumbnail);

                                            }
                                        } catch (ConcurrentModificationException ie) {
                                        }
                                        // The code is cleared once the title has been handed over,
                                        // so the next restricted title asks again.
                                        pCode = "";
                                    }
                                });
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        createErrorDialog(getText(R.string.parental_incorrectcode));
                                    }
                                });
                            }
                        }
                    }).start();
                }
            });
            parentalDialog.show();
        } else {
            // The unrestricted path does the same grouping as above, but directly on the calling
            // thread, with pCode as it currently stands.
            try {

                List<GridItems> group;
                Map<String, List<GridItems>> titleGroups = new HashMap<String, List<GridItems>>();
                if ((gridItems2 != null)) {
                    for (GridItems p : gridItems2) {
                        if (!titleGroups.containsKey(p.getTitle())) {
                            titleGroups.put(p.getTitle(), new ArrayList<GridItems>());
                        }
                        titleGroups.get(p.getTitle()).add(p);
                    }
                }

                if (titleGroups.get(title) == null || titleGroups.get(title).size() < 1 || Integer.parseInt(episode_count) <= 0) {
                    new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, ids, trailer, rated, pCode, episode_count, caArrayList, thumbnail, season);
                } else {

                    group = new ArrayList<GridItems>(titleGroups.get(title));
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
                        episode.setCategoryIds(data.getCategoryIds());


                        episodes.add(episode);
                    }
                    new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, ids, trailer, rated, pCode, episode_count, episodes, season, caArrayList, thumbnail);
                }
            } catch (ConcurrentModificationException e) {

            }
        }
    }

    /**
     * Loads the currently-watching rows from the database off the UI thread and shows or hides the
     * row in onPostExecute.
     */
    private class CurrentPlayingDbParser extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // Replaces cur_playing_array with this user's database rows; the list must be non-null
            // for onPostExecute, which reads its size.
            cur_playing_array = dbHandler.getCurrentWatching(Global.getUser().getServerUsername());
            if (cur_playing_array != null && cur_playing_array.size() > 0) {

                // Keep only the first entry per title
                Map<String, List<GridItems>> groupTitles = new HashMap<String, List<GridItems>>();
                // For example, rows "A" ep1, "A" ep2 and "B" give a display list of "A" ep1 and
                // "B", while the full list keeps all three for episode grouping.
                cur_play_array = new ArrayList<GridItems>();

                for (GridItems p : cur_playing_array) {
                    if (!groupTitles.containsKey(p.getTitle())) {
                        groupTitles.put(p.getTitle(), new ArrayList<GridItems>());
                        cur_play_array.add(p);
                    }
                    groupTitles.get(p.getTitle()).add(p);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            // Visibility follows the full list, while the adapter shows the one-per-title list.
            if (cur_playing_array.size() <= 0){
                cur_watchLayout.setVisibility(View.GONE);
                cur_playingList.setVisibility(View.GONE);

            } else {
                cur_watchLayout.setVisibility(View.VISIBLE);
                cur_playingList.setVisibility(View.VISIBLE);
                if (activity != null) {
                    cur_playingAdapter = new GridAdapter(activity, cur_play_array, DemoApplication.getInstance().getRatingId());
                    cur_playingList.setAdapter(cur_playingAdapter);
                    cur_playingAdapter.notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * The banner uses the same first page of new releases as the new-release row, requested
     * separately. The decoded body is logged before parsing.
     */
    public void setBannerItems() {
        VolleyCacheRequest cacheRequest = new VolleyCacheRequest(Request.Method.GET, new_releases_url + "&page=1&pageSize=10&shows=1", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String jsonString = null;
                try {
                    jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    Log.e("new_Release", jsonString);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        new BannerJsonParsing().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonString);
                    else
                        new BannerJsonParsing().execute(jsonString);
                } catch (UnsupportedEncodingException e) {
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // No retry: a count of -1 fails Volley's retry check just as 0 does.
        cacheRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                1.0f));
        DemoApplication.getInstance().addToRequestQueue(cacheRequest);
    }

    /**
     * Requests the first page of ten most-viewed titles and hands the decoded body to
     * MostViewedJsonParsing on the thread pool.
     */
    public void MostViewParsing() {
        VolleyCacheRequest cacheRequest = new VolleyCacheRequest(Request.Method.GET, mostView__url + "&page=1&pageSize=10&shows=1", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String jsonString = null;
                try {
                    jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        new MostViewedJsonParsing().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonString);
                    else
                        new MostViewedJsonParsing().execute(jsonString);
                } catch (UnsupportedEncodingException e) {
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        cacheRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                1.0f));
        DemoApplication.getInstance().addToRequestQueue(cacheRequest);
    }

    /**
     * Stores the shared DatabaseHandler in dbHandler before anything else here reads it, resets
     * the header text and reloads the row from the database in the background. The receiver also
     * calls it on the refresh broadcast.
     */
    public void currentWatch() {
        dbHandler = DatabaseHandler.getHelper(activity);
     Currently_watching_text.setText(R.string.currently_watching);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new CurrentPlayingDbParser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        else
            new CurrentPlayingDbParser().execute();
    }

}
