/*
 * Helpers that build image addresses and category lists from server data.
 */
package vod;

import java.util.ArrayList;

import org.calribex.mobile.Global;
import org.json.JSONArray;
import org.json.JSONException;

public class Constant
{

    /** A picture's address: a path is on the host; an address that names its own host stays. */
    public static String imageUrl(String path)
    {
        return path != null && path.startsWith("http") ? path : "https://" + Global.getHostname() + path;
    }

    public static String getImage(JSONArray jsonArray)
    {
        String imageUrl="";
        try {
            // Only the first element's path is used; an empty array or a missing key returns the
            // empty string.
            imageUrl=jsonArray.getJSONObject(0).getString("path");

        } catch (JSONException e)
        {

        }
        return imageUrl;
    }





    /**
     * Makes one CategoryIds per id, in input order; a null array throws.
     */
    public ArrayList<CategoryIds> categories(String[] ids)
    {

        ArrayList<CategoryIds> categoriesList = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            CategoryIds category = new CategoryIds();
            category.setId(ids[i]);
            categoriesList.add(category);
        }
        return categoriesList;
    }





}
