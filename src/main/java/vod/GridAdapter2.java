/*
 * Supplies grid cells that each show a drawable from a list of resource ids, with the cell's
 * progress bar hidden. No recycling happens: convertView is ignored, and the holder is filled but
 * never stored on the view.
 */
package vod;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.calribex.mobile.R;

public class GridAdapter2 extends BaseAdapter {
    private Context context;
    ArrayList<Integer> imarray;
	LayoutInflater inflater = null;
	public GridAdapter2(Context context, ArrayList<Integer> imarray) {
		this.context = context;
		this.imarray = imarray;
		inflater = LayoutInflater.from(this.context);
	}

	public int getCount() {
		return imarray.size();
	}

	public Object getItem(int position) {
		// Returns the boxed resource id, not a view or a drawable.
		return imarray.get(position);
	}

	public long getItemId(int position) {
		// The id is the position in the list.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
	     
	    ViewHolder holder = new ViewHolder();

	    // a fresh row is inflated every time
	    View grid = inflater.inflate(R.layout.grid_items2, null);

	    holder.image = grid.findViewById(R.id.icon);
	    holder.title = grid.findViewById(R.id.titl);
	    // The stored integer goes straight to setImageResource, so every entry must be a valid
	    // drawable resource id.
	    holder.image.setImageResource(imarray.get(position));
		holder.progressbar = grid.findViewById(R.id.progress);
	    // The bar is hidden because these images are local resources with nothing to wait for.
	    holder.progressbar.setVisibility(View.GONE);
	     
	    return grid;   
	}

	public class ViewHolder {
		TextView title;
		ImageView image;
		ProgressBar progressbar;
	}
}
