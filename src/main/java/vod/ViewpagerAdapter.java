/*
 * Supplies the pages of a swipeable slider, one per GridItems entry in the list given to the
 * constructor, each showing a logo image and a title. instantiateItem inflates the page, chooses
 * between a lock icon and a network image, styles the title, adds the page to the container and
 * returns the page view itself as the page key. isViewFromObject and destroyItem rely on that key.
 * Taps on the logo or title go to the CustomClickListener with the page position and the whole
 * list. Page state is never saved or restored.
 */
package vod;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

public class ViewpagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<GridItems> items;
    private ArrayList<String> title;
    static int count = 0;
    FragmentActivity activity;
    Bundle bundle;
    FragmentTransaction ft;
    String pCode, rate;

    boolean enabled = false;
    boolean showing;
    final String param = "&subscriber=" + Uri.encode(Global.getUser().getServerUsername()) + "&provider=" + Global.getProvider()
            + "&password=" + Uri.encode(Global.getUser().getServerPassword()) + "&device=8&deviceid=" +
            Global.deviceId + "&version=-1&format=json";
    private int pos = 0;


    /**
     * Receives every tap on a page's logo or title.
     */
    CustomClickListener clickListener;
    /**
     * Maps an item's rated value to a numeric rating level for the lock check.
     */
    DatabaseHandler handler;
    String rating, check;
    String enable;

    public ViewpagerAdapter(CustomClickListener clickListener, Context context, ArrayList<GridItems> items, FragmentActivity activity, String rating) {
        this.context = context;
        this.items = items;
        // With a null context no inflater is created, and instantiateItem cannot inflate pages.
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
        }
        this.activity = activity;
        bundle = new Bundle();
        this.rating = rating;
        this.clickListener = clickListener;
        this.handler = DatabaseHandler.getHelper(context);

    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public int getCount() {
        return items.size();
    }

    public static int LOOPS_COUNT = 1000;

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final View imageLayout = inflater.inflate(R.layout.image_slider_layout, container, false);
        assert imageLayout != null;
        final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.channelLogo);
        TextView channel_name = (TextView) imageLayout.findViewById(R.id.channelname);
        final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.progress);

        progressBar.setVisibility(View.GONE);

        final GridItems newReleasesItem = items.get(position);


        // A page is locked when rating is non-empty, its number is at or below the level the
        // handler returns for the item's rated value, and the app-wide enabled flag is the string
        // "true". For example, rating "3" against a level of "4" locks the page, while "5" against
        // "4" loads the image. Both values pass through Integer.parseInt, so they must be numeric
        // strings.
        if (!rating.equals("") && Integer.parseInt(rating) <= Integer.parseInt(handler.getRatingLevel(newReleasesItem.getRated()))
                && DemoApplication.getInstance().isEnabled().equals("true")) {

            imageView.setImageResource(R.drawable.ic_lock);
            progressBar.setVisibility(View.GONE);
        } else {
            if (newReleasesItem.getImage_url() == null) {
                Picasso.with(context).load("https://" + Global.getHostname() + newReleasesItem.getThumnbnail()).fit().centerCrop()
                        .placeholder(R.drawable.grey)
                        .error(R.drawable.grey)
                        .into(imageView, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {

                            }
                        });
            }
            else{
                Picasso.with(context).load("https://" + Global.getHostname() + newReleasesItem.getImage_url()).fit().centerCrop()
                        .placeholder(R.drawable.grey)
                        .error(R.drawable.grey)
                        .into(imageView, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {

                            }
                        });
            }

        }

        // Quote characters are stripped from the title, and the font is read from the app assets
        // each time a page is created.
        channel_name.setText(newReleasesItem.getTitle().replace("\"", ""));
        AssetManager am = context.getApplicationContext().getAssets();
        Typeface typeface = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "dist.otf"));
        channel_name.setTypeface(typeface);


        // Index 0 puts the new page first in the container's child order; the same view is
        // returned as this page's key.
        container.addView(imageLayout, 0);
        channel_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (newReleasesItem != null && items.size() > 0) {
                    // Both listeners report the captured position and the full list, with null as
                    // the third argument; the call is skipped if the list has since become empty.
                    clickListener.Customclick(position, items, null);
                }
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (newReleasesItem != null && items.size() > 0) {
                    clickListener.Customclick(position, items, null);
                }
            }
        });


        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds because instantiateItem returns the page view itself as its key.
        return view.equals(object);
    }


    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null, with an empty restoreState, means pages are always rebuilt from the list
        // rather than restored.
        return null;
    }

    private static ProgressDialog loadingDialogX;
    private static AlertDialog errorDialog;
    private static Dialog parentalDialog;


}
