/*
 * Shows the VOD category grid. onViewCreated builds the request parameters from the username, pass
 * and provider arguments, sends one asynchronous Volley request for the category list, and
 * attaches a two-column GridAdapter over an initially empty list. When the response arrives, its
 * status field leads either to parseCategories, which fills the shared gridList and notifies the
 * adapter, or to an error dialog. The request is queued before the adapter is created; this works
 * because Volley delivers responses later on the main thread. Tapping a category opens a
 * GenreExpandFragment with that category's content-list URL and title, added to the back stack so
 * back returns to the grid.
 */
package vod;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

public class VodCategoriesFragment extends Fragment {
    String TAG = VodCategoriesFragment.class.getSimpleName();
    GridView gridView;
    GridAdapter gridAdapter;
    ArrayList<GridItems> gridList;
    String param;
    String url;


    /**
     * These status values are compared as strings in the switch, so Unexpected_Error matches only
     * the exact text "002", not "2". Two of the codes share one message.
     */
    private static final String Successfull_login = "0";
    private static final String Invalid_login = "157";
    private static final String Concurrent_Login = "30";
    private static final String Unexpected_error = "42";
    private static final String Invalid_device_type = "69";
    private static final String Invalid_ISP = "31";
    private static final String Invalid_Subscriber = "32";
    private static final String Unexpected_Error = "002";
    /**
     * Holds the most recently shown error dialog.
     */
    private static AlertDialog errorDialog;
    /**
     * One builder serves every error dialog; each call sets the message and button again before
     * create.
     */
    AlertDialog.Builder builder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_vod_category, container, false);
    }

    String usernm, pass, provider;
    ProgressBar pd;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        builder = new AlertDialog.Builder(getContext());
        // The host must set an arguments bundle; without one, getArguments returns null and this
        // line throws.
        usernm = getArguments().getString("username");
        pass = getArguments().getString("pass");
        provider = getArguments().getString("provider");
        // Uri.encode escapes reserved characters in the username and password, so an & in a
        // password becomes %26 and cannot split the query.
        param = "&subscriber=" + Uri.encode(usernm) + "&provider=" + provider + "&password=" + Uri.encode(pass)
                + "&device=8&deviceid=" + Global.deviceId + "&version=-1&format=json";
        url = "https://auth.vodservice.example/api/client/vodcategorylist.ashx?" + param;
        gridList = new ArrayList<>();
        gridView = (GridView) view.findViewById(R.id.gridView);
        pd = (ProgressBar) view.findViewById(R.id.progressBar1);
        gridView.setNumColumns(2);

        AddGridItems(url);


        // gridList is shared with the adapter, so parseCategories only has to add items and call
        // notifyDataSetChanged.
        gridView.setAdapter(gridAdapter = new GridAdapter(getContext(), gridList, ""));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position indexes straight into gridList because the adapter shows that
                // list in order.
                GridItems category = gridList.get(i);
                String categoryId = category.getId();
                // Reuses the same parameters and adds the chosen category id; GenreExpandFragment
                // receives the complete URL together with the title.
                String url = "https://auth.vodservice.example/api/client/vodcontentlist.ashx?" + param + "&categoryID=" + categoryId;
                Bundle b = new Bundle();
                b.putString("url", url);
                b.putString("title", category.getTitle());
                GenreExpandFragment genreFragment = new GenreExpandFragment();
                genreFragment.setArguments(b);
                FragmentTransaction fr = getActivity().getSupportFragmentManager().beginTransaction();
                fr.replace(R.id.frame, genreFragment);
                // Adding to the back stack lets back return to this grid.
                fr.addToBackStack(null);
                fr.commit();
            }
        });
    }


    public void AddGridItems(final String url) {
        // A null request body makes this constructor issue a GET.
        JsonObjectRequest objectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The progress bar is hidden on both the success and the error path.
                pd.setVisibility(View.GONE);

                // log without the query string, which carries the credentials
                Log.e(TAG, url.split("\\?")[0]);
                Log.e("RESPONSE of category", response.toString());

                try {
                    // Any status not listed below matches no case, so the grid stays empty and no
                    // dialog appears.
                    String code = response.getString("status");
                    switch (code) {
                        case Successfull_login:
                            parseCategories(response);
                            break;

                        case Unexpected_Error:
                            createErrorDialog("An unexpected error occurred. Please contact Northwind Media");
                            break;

                        case Unexpected_error:
                            createErrorDialog("An unexpected error occurred. Please contact Northwind Media");
                            break;

                        case Concurrent_Login:
                            createErrorDialog("The subscriber indicated by the subscriber parameter has already logged in on a different device");
                            break;

                        case Invalid_ISP:
                            createErrorDialog("The provider parameter was not sent or it did not contain the name of a valid ISP user in the database");
                            break;

                        case Invalid_Subscriber:
                            createErrorDialog("The subscriber parameter was not sent, or did not match the name of a subscriber that is assigned to the provider indicated by the provider parameter, or the password parameter did not match the indicated subscriber's password");
                            break;

                        case Invalid_device_type:
                            createErrorDialog("The device parameter was not sent, or contained a non-integer value, or container an integer value that did not match one of the supported device codes");
                            break;

                        case Invalid_login:
                            createErrorDialog("The subscriber indicated by the subscriber parameter has not logged in. Authenticate and try the same request again");
                            break;

                    }
                } catch (JSONException e) {
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, volleyError.toString());
                pd.setVisibility(View.GONE);
            }
        });
        // A new request queue is created on every call.
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.add(objectRequest);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause and onStop hide the spinner in case the screen is left while a request is still
        // pending.
        pd.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
        pd.setVisibility(View.GONE);

    }

    public void createErrorDialog(final CharSequence error) {
        // The method may be called from any thread. Off the main thread it re-posts itself through
        // runOnUiThread, because dialogs must be built and shown on the UI thread; on the main
        // thread it builds and shows the dialog directly.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createErrorDialog(error);
                }
            });

        } else {
            builder.setMessage(error)
                    .setCancelable(false)
                    .setPositiveButton(getText(R.string.error_dialog_confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            errorDialog = builder.create();
            // Centres the dialog on screen.
            errorDialog.getWindow().setGravity(Gravity.CENTER);
            errorDialog.show();
        }

    }


    public void parseCategories(JSONObject response) {
        try {
            // Expects data.categories to be an array of objects, each with contentThumbnail, name
            // and id; the first missing key ends parsing.
            JSONObject data = response.getJSONObject("data");
            JSONArray categories = data.getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                GridItems category = new GridItems();
                JSONObject obj = categories.getJSONObject(i);
                // The thumbnail path is prefixed with the service host, so the adapter receives a
                // full URL.
                category.setImage_url("http://auth.vodservice.example" + obj.getString("contentThumbnail"));
                category.setTitle(obj.getString("name"));
                category.setId(obj.getString("id"));
                gridList.add(category);
            }
            // Called once after the loop, so the grid redraws a single time for the whole batch.
            gridAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
        }

    }


}
