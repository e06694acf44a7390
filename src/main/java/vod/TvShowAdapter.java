/*
 * Supplies grid cells for a list of GridItems. Each cell shows the item's picture loaded with
 * Picasso, or a lock icon when the lock check passes, above its title in a bundled font. The check
 * compares the rating string given to the constructor with a level the database helper looks up
 * for each item. The helper is fetched once at construction and reused on every getView call.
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

public class TvShowAdapter extends BaseAdapter{
	
	private Context context;
	private ArrayList<GridItems> griditems;
	String rating;
	DatabaseHandler handler;


	String enabled;
public TvShowAdapter(Context context, ArrayList<GridItems> griditems,String rating) {
	
	this.context=context;
	this.griditems=griditems;
	// An empty rating string turns the lock check off; any other value must be an integer string.
	this.rating=rating;
	handler=DatabaseHandler.getHelper(context);
	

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
	// The position doubles as the item id.
	return position;
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
	ViewHolder vHolder;
	View gridView = convertView;
	// A new cell is inflated only when the GridView has none to recycle. Its child views are
	// cached in a ViewHolder tag, so reused cells skip findViewById.
	if (convertView == null) {
		 LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
	     vHolder=new ViewHolder();
		 gridView = inflater.inflate(R.layout.grid_items,null);
		 vHolder.image = (ImageView) gridView.findViewById(R.id.icon);
		 vHolder.title=(TextView)gridView.findViewById(R.id.titl);
		 vHolder.progressBar=(ProgressBar)gridView.findViewById(R.id.progress);
		 vHolder.progressBar.setVisibility(View.GONE);
	     gridView.setTag(vHolder);

	}
	else {
		vHolder=(ViewHolder)convertView.getTag();

	}
	final GridItems item=griditems.get(position);
	
	// Locked content shows a lock icon instead of its artwork.
	if(!rating.equals("") && Integer.parseInt(rating)<=Integer.parseInt(handler.getRatingLevel(item.getRated())) && DemoApplication.getInstance().isEnabled().equals("true")){
		Picasso.with(context).cancelRequest(vHolder.image); // a recycled row may still be loading another picture
		vHolder.image.setImageResource(R.drawable.ic_lock);
		vHolder.progressBar.setVisibility(View.GONE);
		
	}else{
		if(item.getThumnbnail()==null){
			final ViewHolder holder=vHolder;
			Picasso.with(context).load("https://" + Global.getHostname() + item.getImage_url())
			.fit().centerCrop().placeholder(R.drawable.grey).error(R.drawable.grey)
			.into(vHolder.image,new Callback(){

				@Override
				public void onSuccess() {
					// Only success hides the spinner; on error the grey error drawable stays and
					// the spinner keeps whatever visibility it had.
					holder.progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onError() {
					
				}
				
				
			});
		}else{
			final ViewHolder holder=vHolder;
			Picasso.with(context).load("https://" + Global.getHostname() + item.getThumnbnail())
			.fit().centerCrop().placeholder(R.drawable.grey).error(R.drawable.grey)
			.into(vHolder.image,new Callback(){

				@Override
				public void onSuccess() {
					holder.progressBar.setVisibility(View.GONE);
	
				}

				@Override
				public void onError() {
					
				}
				
				
			});
		}
			

			}
	 
	// The typeface is loaded from assets on each getView call, for every cell, recycled ones
	// included.
	AssetManager am =context.getApplicationContext().getAssets();
     //setting the font
	 Typeface typeface=Typeface.createFromAsset(am, String.format(Locale.US, "fonts/%s", "dist.otf"));
	 vHolder.title.setTypeface(typeface);
	 // Double quotes are stripped from the title, so getTitle() must not return null here.
	 vHolder.title.setText(item.getTitle().replace("\"", ""));
	
	 return gridView;
	}
/**
 * Cached child views of one grid cell, stored as that cell's tag.
 */
public class ViewHolder{
	
	ImageView image;
	TextView title;
	ProgressBar progressBar;
}
}
