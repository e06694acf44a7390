/*
 * Feeds a grid of channel cells from a list of GridItems. Each cell shows the channel title in the
 * bundled dist.otf font and either a lock icon or the channel logo. The lock shows when parental
 * control is enabled in DemoApplication and the item's rating level, looked up in DatabaseHandler,
 * is at or above the adapter's threshold. Logos are loaded through Picasso from the current host
 * using only its offline cache, so a logo that is not cached shows the grey image.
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
import android.widget.TextView;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

public class ChannelAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList<GridItems> gridItems;
    /**
     * A numeric threshold held as a string; null turns locking off for every cell.
     */
    String rating;
    DatabaseHandler handler;

    public ChannelAdapter(Context context, ArrayList<GridItems> gridItems,String rating)
    {
        this.context = context;
        this.gridItems = gridItems;
        this.rating=rating;
        handler= DatabaseHandler.getHelper(context);
    }

    @Override
    public int getCount()
    {
        return gridItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return gridItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View grid=null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
        {
            // Inflated with no parent, so the grid does not apply the layout root's own layout
            // parameters.
            grid=inflater.inflate(R.layout.channel_items,null);
            TextView textView = (TextView) grid.findViewById(R.id.channelname);
            ImageView imageView = (ImageView)grid.findViewById(R.id.channelLogo);
            GridItems item = gridItems.get(position);
            textView.setText(item.getTitle());
            // Locks when the threshold is at most the item's level: threshold 3 locks items at
            // levels 3 and 4 but not 2. Both strings must parse as integers or parseInt throws.
            if (rating!=null && DemoApplication.getInstance().isEnabled()!=null && DemoApplication.getInstance().isEnabled().equals("true") && Integer.parseInt(rating)<=Integer.parseInt(handler.getRatingLevel(item.getRated())))
            {
                imageView.setImageResource(R.drawable.ic_lock);
            }

            else
            {
                Picasso.with(context).load("https://" + Global.getHostname()+item.getImage_url()).fit().centerCrop()
                        .placeholder(R.drawable.grey)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .error(R.drawable.grey)
                        .into(imageView);
            }

            AssetManager am = context.getApplicationContext().getAssets();
            // A new typeface is created from the asset for every cell that is built.
            Typeface typeface = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "dist.otf"));
            textView.setTypeface(typeface);
        }
        else
        {
            grid = getView(position, null, parent); // a recycled cell would keep another channel's title and logo
        }
        return grid;
    }
}
