/*
 * Builds grid cells for a list of recommended items. Each cell shows the item's title in a font
 * loaded from the app's assets and a progress bar of the current user's playback position. Both
 * numbers come from the DatabaseHandler fetched in the constructor, keyed on the item id and the
 * server username of the user held in Global.
 */
package vod;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

public class RecommendedDetailAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GridItems> griditems;
    /**
     * Obtained once from DatabaseHandler.getHelper, then queried for total length and last
     * position on every getView call.
     */
    DatabaseHandler db;
    String rating;

    public RecommendedDetailAdapter(Context mContext, ArrayList<GridItems> griditems,String rating) {
        this.context = mContext;
        this.griditems = griditems;
        db=DatabaseHandler.getHelper(context);
        this.rating=rating;
    }

    @Override
    public int getCount() {
        return griditems.size();
    }

    @Override
    public Object getItem(int position) {
        return griditems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row position is reported as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused. Every call inflates a new cell
        // and creates the typeface again.
        View grid;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewHolder viewHolder = new ViewHolder();
        grid = inflater.inflate(R.layout.content_grid_layout, null);
        viewHolder.image = (ImageView) grid.findViewById(R.id.icon);
        viewHolder.title = (TextView) grid.findViewById(R.id.titl);
        viewHolder.bar=(ProgressBar)grid.findViewById(R.id.progress);
        final GridItems items = griditems.get(position);
        AssetManager am = context.getApplicationContext().getAssets();
        Typeface typeface = Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "dist.otf"));
        viewHolder.title.setTypeface(typeface);

        // Calls replace on the title, so the title must not be null; every double quote character
        // is removed before display.
        viewHolder.title.setText(items.getTitle().replace("\"",""));
        // Progress is per user, because both queries pass the same item id and the logged-in
        // user's server username.
        String length=db.getTotalLength(items.getId(),Global.getUser().getServerUsername());
        String position_db=db.getLastPosition(items.getId(),Global.getUser().getServerUsername());
        // The bar is only touched when both strings are present, and both must be numeric for
        // parseInt. Example: a stored length of 3600 with a position of 900 sets max 3600 and
        // progress 900, so the bar is a quarter full.
        if(position_db!=null && length!=null) {
            Log.e("Last PositionAdapter", position_db);
            Log.e("duration Adapter", length);
            viewHolder.bar.setMax(Integer.parseInt(length));
            viewHolder.bar.setProgress(Integer.parseInt(position_db));
        }
        return grid;
    }

    /**
     * Created anew in every getView call and not kept as a tag; it only holds this cell's
     * looked-up views.
     */
    public class ViewHolder {
        ImageView image;
        TextView title;
        ProgressBar bar;
    }
}
