package vod;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Constant
{

    public static String getImage(JSONArray jsonArray)
    {
        String imageUrl="";
        try {
            imageUrl=jsonArray.getJSONObject(0).getString("path");

        } catch (JSONException e)
        {

        }
        return imageUrl;
    }





    public ArrayList<CategoryIds> categories(String[] s)
    {

        ArrayList<CategoryIds> categoriesList = new ArrayList<>();
        for (int i = 0; i < s.length; i++) {
            CategoryIds categories = new CategoryIds();
            categories.setId(s[i]);
            categoriesList.add(categories);
        }
        return categoriesList;
    }





}
