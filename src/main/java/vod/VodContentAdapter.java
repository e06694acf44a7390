/*
 * Adapts a list of GridItems to an adapter view. Each cell shows the item's title with quote
 * characters removed and an image that Picasso loads from getImage_url. Cells are recycled through
 * the view argument, and an item's position doubles as its id.
 */
package vod;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.calribex.mobile.R;

public class VodContentAdapter extends BaseAdapter {
    private ArrayList<GridItems> gridItems;
    private Context context;

    public VodContentAdapter(Context context, ArrayList<GridItems> gridItems) {
        this.gridItems=gridItems;
        this.context=context;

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
        // Because ids are positions, an item's id changes whenever the list order or contents
        // change.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      if(view==null){
          // Inflated with a null parent, so the root layout parameters of channel_items are not
          // applied to the cell.
          view=inflater.inflate(R.layout.channel_items,null);
      }
      // bind on every call so recycled views show the current item
      TextView textView=(TextView) view.findViewById(R.id.channelname);
      ImageView imageView=(ImageView) view.findViewById(R.id.channelLogo);
      textView.setText(gridItems.get(i).getTitle().replace("\"",""));
      Picasso.with(context).load(gridItems.get(i).getImage_url()).fit().centerCrop().into(imageView);
      // The typeface is read from assets on every bind, including for recycled views.
      Typeface typeface=Typeface.createFromAsset(context.getAssets(),"fonts/DistProTh.otf");
      textView.setTypeface(typeface);

        return view;
    }
}
