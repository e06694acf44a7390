/*
 * Drives a RecyclerView whose first row is a header labelled Recommended and whose other rows show
 * item titles. The view type from getItemViewType picks the layout and holder that
 * onCreateViewHolder builds. onBindViewHolder then tells the holders apart by class and fills
 * them.
 */
package vod;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.calribex.mobile.R;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<GridItems> gridItems;
    /**
     * HEADER serves both as the header's row position and as its view type; OTHER is the type of
     * every other row.
     */
    private int HEADER = 0;
    private int OTHER = 1;

    public RecyclerAdapter(ArrayList<GridItems> gridItems, Context context) {
        this.context = context;
        this.gridItems = gridItems;
    }

    @Override
    public int getItemViewType(int position) {
        // The value returned here is the viewType passed to onCreateViewHolder, so only 0 and 1
        // may be produced. The first row is the header.
        return position == HEADER ? HEADER : OTHER;
    }

    @Override
    public int getItemCount() {
        // There is no extra row for the header, so row 0 shows the header in place of the list's
        // first item; with three items, the rows are the header, item 1 and item 2.
        return gridItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class, so the holder chosen for the view type decides which branch
        // runs.
        if (holder instanceof RecyclerAdapter.MyHolder2) {
            MyHolder2 receivedholder = (MyHolder2) holder;
            receivedholder.title.setText("Recommended");
            receivedholder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else
        if (holder instanceof  MyHolder) {
            MyHolder mViewHolder = (MyHolder) holder;
            // Rows below the header index the list by their own position, so row 2 shows the title
            // of gridItems.get(2).
            mViewHolder.title.setText(gridItems.get(position).getTitle());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any viewType other than HEADER or OTHER.
        RecyclerView.ViewHolder holder = null;
        // HEADER creates MyHolder2 on recycler_header. OTHER creates MyHolder on grid_items. Each
        // holder looks up ids from its own layout, so a layout and its holder must change
        // together.
        if (viewType == HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_header, parent, false);
            holder = new MyHolder2(v);
        } else if (viewType == OTHER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_items, parent, false);
            holder = new MyHolder(v);
        }

        return holder;
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        /**
         * Finds icon and titl in grid_items once, so each bind only needs to set the text.
         */
        public MyHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.titl);
        }
    }

    public class MyHolder2 extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        /**
         * Finds image_forward and text in recycler_header, which is inflated only for row 0.
         */
        public MyHolder2(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image_forward);
            title = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
