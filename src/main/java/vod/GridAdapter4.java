/*
 * Supplies grid cells of a title in the asset font over a picture, reusing cells through a
 * ViewHolder stored as the view's tag. A cell shows a lock icon when the viewer rating is set and
 * at or below the item's rating level from the database, and the enabled flag is "true". Otherwise
 * Picasso loads the thumbnail, or the full image when no thumbnail exists, from the global host
 * over HTTPS, with a grey drawable while waiting and on failure.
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
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.R;

public class GridAdapter4 extends BaseAdapter {
    private Context context;
    private ArrayList<GridItems> griditems;
	LayoutInflater inflater = null;
	DatabaseHandler handler;
	String enabled;
	/**
	 * Viewer rating as a decimal string; empty means no locking.
	 */
	String rating;
	public GridAdapter4(Context context, ArrayList<GridItems> items, String rating) {
		this.context = context;
		this.griditems = items;
		this.rating = rating;
		this.handler = DatabaseHandler.getHelper(context);
		inflater = LayoutInflater.from(this.context);
	}

	public int getCount() {
		return griditems.size();
	}

	public Object getItem(int position) {
		return griditems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder = null;
	    View vv = convertView;

	     if (vv == null) {
	         holder = new ViewHolder();
	         // Inflating with no parent means the layout's root parameters are not taken from the
	         // grid.
	         vv = inflater.inflate(R.layout.grid_items, null);
	          
	         
	         holder.image = vv.findViewById(R.id.icon);
	         holder.title = vv.findViewById(R.id.titl);
	         holder.progressBar = vv.findViewById(R.id.progress);
	         // The bar starts hidden, and a successful load only hides it again.
	         holder.progressBar.setVisibility(View.GONE);
	         vv.setTag(holder);
	     } else {
	         holder = (ViewHolder)vv.getTag();
		 
     }
	    final GridItems items = griditems.get(position);
		// A final copy lets the Picasso callbacks reach this cell's holder.
		final ViewHolder holder2 = holder;

		// Rating "3" with level "3" gives 3 <= 3 and locks; level "2" loads the picture. An empty
		// rating ends the test before the database lookup, and the enabled flag is checked last.
		if (!rating.equals("") && Integer.parseInt(rating) <= Integer.parseInt(handler.getRatingLevel(items.getRated())) && DemoApplication.getInstance().isEnabled().equals("true")) {
			Picasso.with(context).cancelRequest(holder.image); // a recycled row may still be loading another picture
			holder.image.setImageResource(R.drawable.ic_lock);
			holder.progressBar.setVisibility(View.GONE);
		} else if (items.getThumnbnail() == null) {
			// With no thumbnail, the full image path is appended to the host instead.
			Picasso.with(context).load("https://" + Global.getHostname() + items.getImage_url()).fit().centerCrop()
					.placeholder(R.drawable.grey)
					.error(R.drawable.grey)
					.into(holder.image, new Callback() {
						@Override
						public void onSuccess() {
							holder2.progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onError() {

						}
					});
		 			} else {
			Picasso.with(context).load("https://" + Global.getHostname() + items.getThumnbnail()).fit().centerCrop()
					.placeholder(R.drawable.grey)
					.error(R.drawable.grey)
					.into(holder.image, new Callback() {
						@Override
						public void onSuccess() {
							holder2.progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onError() {

						}
					});
	    } 
	     
    	// The font is reloaded from the application's assets on every call.
    	AssetManager am = context.getApplicationContext().getAssets();
    	Typeface typeface = Typeface.createFromAsset(am,
        		String.format(Locale.US, "fonts/%s", "dist.otf"));
    	holder.title.setTypeface(typeface);
    	// Double quotes are stripped from the title before display.
    	holder.title.setText(items.getTitle().replace("\"", ""));
	    
	    return vv;
	}

	/**
	 * Holds a cell's child views so that recycled cells skip findViewById.
	 */
	public class ViewHolder {
		TextView title;
		ImageView image;
		ProgressBar progressBar;
	}
}
