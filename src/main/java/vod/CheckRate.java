/*
 * Fetches the subscriber's parental control settings through the application's Volley queue and
 * keeps two values from them: rate, the rating of the last entry in vodRatingLocks, and
 * parentalStatus, the enabled flag. Each public method queues one request and returns its field
 * straight away. The caller therefore gets the result of an earlier completed request, or the
 * starting "none" or "temp", not the one just queued. Unlike BroadcastService, the two requests
 * are independent and nothing is broadcast; the fields change only on the response callbacks.
 */
package vod;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.exoplayer2.demo.DemoApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.mobile.Global;

public class CheckRate
{
    String rate="none";
    /**
     * Built when the object is created, so Global.getUser() must be set beforehand; the
     * credentials are URL-encoded into the query.
     */
    final String param="&subscriber="+ Uri.encode(Global.getUser().getServerUsername()) +"&provider="+ Global.getProvider() +"&password="+Uri.encode(Global.getUser().getServerPassword()) +"&device=8&deviceid="+Global.deviceId+"&version=-1&format=json";
    final String parental_url="https://auth.vendor.example/api/client/subscriberparentalcontrolsettings.ashx?"+param;
    /**
     * Holds "temp" until a response sets it to data.enabled.
     */
    String parentalStatus="temp";

    public String rating ()
    {
        final String ratingurl="https://auth.vendor.example/api/client/subscriberparentalcontrolsettings.ashx?"+param;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(ratingurl, null,
                new Response.Listener<JSONObject>()
                {

                    @Override
                    public void onResponse(JSONObject response)
                    {
                        Log.e("service","rating response received");
                        try {
                            String status=response.getString("status");
                            JSONObject data =response.getJSONObject("data");
                            // A missing data object or vodRatingLocks array throws JSONException
                            // and leaves rate as it was.
                            JSONArray rating= data.getJSONArray("vodRatingLocks");

                            if (rating != null) {
                                // Later entries overwrite earlier ones, so rate ends as the last
                                // entry's rating.
                                for (int i=0;i<rating.length();i++){
                                    JSONObject ob=rating.getJSONObject(i);
                                    if (ob!=null) {

                                        rate = ob.getString("rating");
                                        Log.e("broadcastrating",rate);
                                    }
                                }
                            }
                            else if (rating.length()<0)
                            {
                                rate="empty";
                            }

                        }
                        catch (JSONException e)
                        {
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {

            }
        });
        DemoApplication.getInstance().addToRequestQueue(jsonObjectRequest);
        // Returned before the response arrives, so it holds the value from an earlier call or the
        // starting "none".
        return rate;

    }
    public String CheckParentalStatus ()
    {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(parental_url, null,
                new Response.Listener<JSONObject>()
                {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try
                        {
                            String status = jsonObject.getString("status");
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");

                            // Any exception, such as a missing data object or enabled key, is
                            // swallowed and parentalStatus keeps its old value.
                            String enabled = jsonObject1.getString("enabled");
                            Log.e("broadcastenabled check",enabled);
                            parentalStatus=enabled;

                        }
                        catch (Exception ex)
                        {

                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {

            }
        });
        DemoApplication.getInstance().addToRequestQueue(jsonObjectRequest);

        // Same timing as rating(): returns the value from before this request completes.
        return parentalStatus;
    }
}
