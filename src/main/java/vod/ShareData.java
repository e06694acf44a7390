/*
 * Opens a content detail screen over the current one. Each constructor packs the given strings and
 * lists into an argument Bundle, attaches it to a new ContentDetail, and adds that fragment to the
 * activity's R.id.frame container on the back stack. The two overloads differ in whether a group
 * list of items is passed and in the order of the season, categories and thumbnail parameters.
 */
package vod;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

import org.calribex.mobile.R;

public class ShareData {

    /**
     * The whole navigation happens as a side effect of construction, and the new object holds no
     * state. Most parameters are Strings passed by position, so callers must follow this
     * overload's order, where season follows group and thumbnail comes last.
     */
    public ShareData(final FragmentActivity context, Bundle bundle, FragmentTransaction fr,
                     String image, String title, String description, String year, String cast,
                     String director, String time, String token, String sub_time, String rating,
                     String id, String trailer, String rated, String code, String episode,
                     ArrayList<GridItems> group, String season, ArrayList<CategoryIds> categories, String thumbnail) {
        Bundle b = new Bundle();
        b.putString("image_url", image);
        b.putString("title", title);
        b.putString("desc", description);
        b.putString("year", year);
        b.putString("cast", cast);
        b.putString("director", director);
        b.putString("time", time);
        b.putString("token", token);
        b.putString("sub_time",sub_time);
        b.putString("rating",rating);
        b.putString("id",id);
        b.putString("trailer",trailer);
        b.putString("rated",rated);
        // code is stored under p_code, and episode under isEpisode.
        b.putString("p_code",code);
        b.putString("season",season);
        b.putString("isEpisode",episode);
        b.putString("thumbnail",thumbnail);
        // The item list goes in as a Serializable, which relies on GridItems implementing
        // Serializable; the reader gets it back with getSerializable.
        b.putSerializable("group", group);
        b.putSerializable("categories",categories);
        final ContentDetail contentDetail = new ContentDetail();
        contentDetail.setArguments(b);
        // The transaction comes from the activity's own fragment manager. add leaves the current
        // fragment in the container beneath the new one, and addToBackStack lets Back remove
        // ContentDetail and show the previous fragment again.
        final FragmentTransaction transaction = context.getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame, contentDetail);
        transaction.addToBackStack("tag");
        // commit schedules the change instead of running it at once, and it throws
        // IllegalStateException if the activity has already saved its state.
        transaction.commit();
    }

    /**
     * Same navigation without a group entry, so ContentDetail receives no group argument. Here the
     * last three parameters run categories, thumbnail, season, unlike the tail of the other
     * overload.
     */
    public ShareData(final FragmentActivity context, Bundle bundle, FragmentTransaction fr,
                     String image, String title, String description, String year, String cast,
                     String director, String time, String token, String sub_time, String rating,
                     String id, String trailer, String rated, String code, String episode,
                     ArrayList<CategoryIds> cate,String thumbnail,String season) {
        Bundle b = new Bundle();
        b.putString("image_url", image);
        b.putString("title", title);
        b.putString("desc", description);
        b.putString("year", year);
        b.putString("cast", cast);
        b.putString("director", director);
        b.putString("time", time);
        b.putString("token", token);
        b.putString("sub_time",sub_time);
        b.putString("rating",rating);
        b.putString("id",id);
        b.putString("trailer",trailer);
        b.putString("rated",rated);
        b.putString("p_code",code);
        b.putString("isEpisode",episode);
        b.putString("season",season);
        b.putString("thumbnail",thumbnail);
        b.putSerializable("categories",cate);
        final ContentDetail contentDetail= new ContentDetail();
        contentDetail.setArguments(b);
        final FragmentTransaction transaction=context.getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame, contentDetail);
        transaction.addToBackStack("tag");
        transaction.commit();

    }

}
