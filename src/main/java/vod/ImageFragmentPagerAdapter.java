/*
 * Feeds a view pager with one image slider page per item in a list. Each page is a new
 * ImageSliderFragment whose string arguments are copied from that item's fields.
 */
package vod;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class ImageFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * The list is held by reference, so getCount follows changes to the caller's list, but the
     * pager only picks them up after notifyDataSetChanged.
     */
    ArrayList<GridItems> newReleasesItems;

    public ImageFragmentPagerAdapter(FragmentManager fm,ArrayList<GridItems> newReleasesItems) {
        super(fm);
        this.newReleasesItems=newReleasesItems;
    }

    @Override
    public int getCount() {
        return newReleasesItems.size();
    }

    @Override
    public Fragment getItem(int position) {
        ImageSliderFragment myFragment = new ImageSliderFragment();
        Bundle data = new Bundle();
        data.putString("image_url", newReleasesItems.get(position).getImage_url());
        data.putString("title", newReleasesItems.get(position).getTitle());
        data.putString("desc", newReleasesItems.get(position).getDescription());
        data.putString("year", newReleasesItems.get(position).getYear());
        data.putString("cast", newReleasesItems.get(position).getCast());
        data.putString("director", newReleasesItems.get(position).getDirector());
        data.putString("time", newReleasesItems.get(position).getTime());
        data.putString("token", newReleasesItems.get(position).getTokens());
        data.putString("sub_time",newReleasesItems.get(position).getSub_time());
        data.putString("rating",newReleasesItems.get(position).getRating());
        data.putString("id",newReleasesItems.get(position).getId());
        data.putString("trailer",newReleasesItems.get(position).getHasTrailer());
        data.putString("rated",newReleasesItems.get(position).getRated());
        data.putString("season",newReleasesItems.get(position).getSeason());
        data.putString("isEpisode",newReleasesItems.get(position).getEpisode());
        myFragment.setArguments(data);
        return myFragment;
    }
}
