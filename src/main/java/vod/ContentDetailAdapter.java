/*
 * Supplies grid cells for a content detail list: each cell shows a title in the dist.otf font, an
 * image or a lock icon, and a bar showing how far the user has watched. The lock rule matches the
 * channel grid: an item is locked when the threshold is at or below its rating level from
 * DatabaseHandler and parental control is enabled. Watch progress comes from the total length and
 * last position that DatabaseHandler stores for each item and server username.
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
import java.util.Locale;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

public class ContentDetailAdapter extends BaseAdapter
{

    private Context context;
    private ArrayList<GridItems> griditems;
    /**
     * Must not be null: an empty string turns locking off, and any other value must parse as an
     * integer.
     */
    String rating;
    DatabaseHandler db;

    public ContentDetailAdapter(Context context, ArrayList<GridItems> griditems,String rating)
    {
        this.context = context;
        this.griditems=griditems;
        this.rating=rating;
        db= DatabaseHandler.getHelper(context);
    }

    @Override
    public int getCount()
    {
        return griditems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return griditems.get(position);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder = new ViewHolder();
        // A new view is inflated on every call; the incoming view is not reused, so the ViewHolder
        // only groups the lookups for this one call.
        view = inflater.inflate(R.layout.content_grid_layout, null);
        viewHolder.image = (ImageView) view.findViewById(R.id.icon);
        viewHolder.title = (TextView) view.findViewById(R.id.titl);
        viewHolder.bar = (ProgressBar) view.findViewById(R.id.progress);

        GridItems gridItems = griditems.get(i);
        // The checks run left to right, so an empty rating skips both parsing and the enabled
        // check. isEnabled() is called only when the levels match and must not return null at that
        // point.
        if (!rating.equals("") && Integer.parseInt(rating)<=Integer.parseInt(db.getRatingLevel(gridItems.getRated())) && DemoApplication.getInstance().isEnabled().equals("true"))
        {
            viewHolder.image.setImageResource(R.drawable.ic_lock);
        }

        else
            {
                // Items without an image_url use their thumbnail path on the host; otherwise
                // Constant.imageUrl keeps full addresses as they are.
                if (gridItems.getImage_url() == null) {
                    Picasso.with(context).load("https://" + Global.getHostname() + gridItems.getThumnbnail()).fit().centerCrop()
                            .placeholder(R.drawable.grey)
                            .error(R.drawable.grey)
                            .into(viewHolder.image);
                } else {
                    Picasso.with(context).load(Constant.imageUrl(gridItems.getImage_url())).fit().centerCrop()
                            .placeholder(R.drawable.grey)
                            .error(R.drawable.grey)
                            .into(viewHolder.image);
                }
            }

        AssetManager am = context.getApplicationContext().getAssets();
        Typeface typeface = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "dist.otf"));
        viewHolder.title.setTypeface(typeface);

        // Double quotes are removed from titles before display.
        viewHolder.title.setText((gridItems.getTitle().replace("\"","")));
        String duration = db.getTotalLength(gridItems.getId(), Global.getUser().getServerUsername());
        String lastPosition = db.getLastPosition(gridItems.getId(), Global.getUser().getServerUsername());
        // Progress shows only when both values are stored: duration 3600 and position 900 fill a
        // quarter of the bar. Otherwise the bar keeps its default from the layout.
        if (lastPosition != null && duration!=null )
        {
            viewHolder.bar.setMax(Integer.parseInt(duration));
            viewHolder.bar.setProgress(Integer.parseInt(lastPosition));
        }

        return view;
    }

    /**
     * Holds the three child views found in one inflated cell.
     */
    public class ViewHolder
    {
        ImageView image;
        TextView title;
        ProgressBar bar;
    }
}
