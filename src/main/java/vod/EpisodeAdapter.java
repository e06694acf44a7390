/*
 * Supplies the rows of an episode list. Each row shows the episode number and title, a running
 * time in minutes, an intro, a picture or lock icon, and a progress bar filled from saved
 * playback. The constructor sorts the given list once and keeps the viewer rating, the category
 * ids and a database helper. getView reads one GridItems entry per position and asks the database
 * for that item's rating level and for the signed-in user's saved length and position. It then has
 * Picasso load the picture over HTTPS from the global host.
 */
package vod;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

public class EpisodeAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<GridItems> gridItems;
    ArrayList<CategoryIds> categoryIds;
	AssetManager am;
    DatabaseHandler db;
    String rating;
    /**
     * Setup runs only for a non-null context; with a null context every field is left null.
     */
    public EpisodeAdapter(Context context, ArrayList<GridItems> items, String rating, ArrayList<CategoryIds> categoryids) {
    	if (context !=null) {
    	this.context = context;
        this.gridItems = items;
        this.rating = rating;
        // Collections.sort reorders the caller's own list in place, so getItem and getView
        // positions follow the sorted order, and the caller sees that order too.
        Collections.sort(this.gridItems, new CustomComparator());
        this.categoryIds = categoryids;
        this.db = DatabaseHandler.getHelper(context);
        this.am = context.getAssets();
    	}
    }
    @Override
    public int getCount() {
        return gridItems.size();
    }

    @Override
    public Object getItem(int i) {
        return gridItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it follows the sorted order rather than any episode
        // identifier.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView;
         
        if (view == null) {
             
            gridView = inflater.inflate(R.layout.episode_layout, null);
            TextView episodetitle = gridView.findViewById(R.id.episode_title);
            TextView episodetime = gridView.findViewById(R.id.episode_time);
            TextView episodedesc = gridView.findViewById(R.id.episode_desc);
            ImageView imageView = gridView.findViewById(R.id.episode_icon);
            ProgressBar progress = gridView.findViewById(R.id.progress);
            GridItems items = gridItems.get(position);
            if (items !=null){
            	// Each item gets this adapter's category ids attached before it is drawn.
            	items.setCategoryIds(categoryIds);
         
            episodetitle.setText("Episode "+items.getEpisode() +" : "+items.getEpisodetitle().replace("\"", ""));
            episodetime.setText(items.getTime() +"m".replace("\"", ""));
            if (items.getIntro() !=null)
            episodedesc.setText(items.getIntro().replace("\"", ""));

                // A row is locked when the enabled flag is "true", a rating is set and the rating
                // does not exceed the item's level from the database. Rating "3" with level "5"
                // gives 3 <= 5 and shows the lock, while level "2" gives 3 <= 2, false, so the
                // picture loads. An empty rating stops the check before either parse or the
                // database lookup.
                if (DemoApplication.getInstance().isEnabled().equals("true") && !rating.equals("") && Integer.parseInt(rating) <= Integer.parseInt(db.getRatingLevel(items.getRated()))) {

                    imageView.setImageResource(R.drawable.ic_lock);
                } else if (items.getImage_url() == null) {
                    // With no full image URL, the thumbnail path is appended to the host instead;
                    // the grey drawable shows while loading and on failure.
                    Picasso.with(context).load("https://" + Global.getHostname() + items.getThumnbnail()).fit().centerCrop()
                            .placeholder(R.drawable.grey).error(R.drawable.grey)
                            .into(imageView);
                } else {
                    Picasso.with(context).load("https://" + Global.getHostname() + items.getImage_url()).fit().centerCrop()
                            .placeholder(R.drawable.grey).error(R.drawable.grey)
                            .into(imageView);
                }
                
                // The font is read from the assets each time a row is built and is applied to all
                // three text views.
                Typeface typeface = Typeface.createFromAsset(am,String.format(Locale.US, "fonts/%s", "dist.otf"));
                episodetitle.setTypeface(typeface);
                episodedesc.setTypeface(typeface);
                episodetime.setTypeface(typeface);            
    		try {
    			// Saved length and position are looked up by item id and server user name, and the
    			// bar is filled only when both are present: length "600" with position "150" fills
    			// a quarter.
    			String length = db.getTotalLength(items.getId(), Global.getUser().getServerUsername());
				// If Global.getUser() returns null, the NullPointerException is caught below, and
				// the bar keeps its layout default while the row is still returned.
				String lastPosition = db.getLastPosition(items.getId(), Global.getUser().getServerUsername());
                if (lastPosition !=null && length !=null) {
    				progress.setMax(Integer.parseInt(length));
                    progress.setProgress(Integer.parseInt(lastPosition));
                }
    		} catch (NullPointerException e) {
    			
    		}

            }
            } else {
            gridView = getView(position, null, parent); // a recycled row would keep another episode's title, lock and progress
        }
         
        return gridView;
    }

}
