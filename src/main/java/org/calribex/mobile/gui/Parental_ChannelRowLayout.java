/*
 * Builds one row of a parental-control channel list in code: an icon on the left loaded from the
 * channel's thumbnail address on a background thread, the title to its right, and a lock image on
 * the right. The row's checked state is the channel's locked flag itself, so clicks, toggle and
 * setChecked all write to the IptvChannel the row was built with and then repaint the lock and
 * background. A caller that kept that IptvChannel sees the change without reading it back from the
 * view.
 */
package org.calribex.mobile.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

import org.calribex.mobile.R;
import org.calribex.mobile.data.IptvChannel;

public class Parental_ChannelRowLayout extends RelativeLayout implements View.OnClickListener, Checkable
{
    // Instance Variables -----------------------------------------------------------------------------------------------------
    private IptvChannel   iptvChannel;
    private ImageView iconView;
    private ImageView lockView;
    private TextView  titleView;

    // Initialization Methods -------------------------------------------------------------------------------------------------
    public Parental_ChannelRowLayout(Context context, IptvChannel chan) { super(context); initialize(chan); }
    /**
     * Constructors used for XML inflation have no channel, so they build a placeholder with zero
     * ids, empty strings and an unlocked state.
     */
    public Parental_ChannelRowLayout(final Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); initialize(new IptvChannel(0,0,"","","",false)); }
    public Parental_ChannelRowLayout(final Context context, AttributeSet attrs) { super(context, attrs); initialize(new IptvChannel(0,0,"","","",false)); }
    // ==================================================================================================================================

    // --- initialize(IptvChannel)
    // ---
    // ------------------------------------------------------------------------------------------------------------------------------
    private void initialize(IptvChannel chan)
    {
        // Must be stored before the init methods run, since each of them reads iptvChannel.
        iptvChannel = chan;
        // Order matters: initIcon gives the icon its id before initTitle positions the title
        // RIGHT_OF that id.
        initIcon();
        initTitle();
        initLock();
        // Locked rows get the lighter grey (48) and unlocked rows the darker one (32); setChecked
        // repeats this rule, so change both places together.
        if (chan.isLocked()) { setBackgroundColor(Color.rgb(48,48,48)); } else { setBackgroundColor(Color.rgb(32,32,32)); }
        setClickable(true);
        setOnClickListener(this); 
        // Full width and a fixed height of 75; sizes in this class are raw pixels, not dp.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 75));
    }
    // ==================================================================================================================================

    // initIcon()
    // ==================================================================================================================================
    private void initIcon()
    {
        iconView = new ImageView(getContext());
        // The network read and decode run off the UI thread because Android does not allow network
        // access on the main thread; the bitmap is handed back through post.
        new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try {
                        // The cast assumes getContent yields an InputStream; a bad address, an IO
                        // error or a failed cast all land in the empty catch and leave the icon
                        // blank.
                        final Bitmap icon = BitmapFactory.decodeStream(
                        (InputStream)new URL(iptvChannel.getThumbnailUrl()).getContent());
                        // the view is set on the UI thread
                        iconView.post(new Runnable() { public void run() { iconView.setImageBitmap(icon); } });
                    }
                    catch(Exception ex) 
                    {
                    }
                }
            }).start();
        // The id only needs to be unique among this row's children; initTitle anchors the title to
        // it.
        iconView.setId(10111011);
        LayoutParams params = new LayoutParams(60, 60);
        params.addRule(CENTER_VERTICAL);
        params.addRule(ALIGN_PARENT_LEFT);
        params.leftMargin  = 8;
        params.rightMargin = 16;
        params.topMargin    = 8;
        params.bottomMargin = 8;
        addView(iconView, params);
    }
    // ==================================================================================================================================

    // initTitle()
    // ==================================================================================================================================
    private void initTitle()
    {
        titleView = new TextView(getContext());
        titleView.setTextColor(Color.WHITE);
        titleView.setText(iptvChannel.getTitle());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_VERTICAL);
        // Placed just right of the icon, so the icon's 16 px right margin becomes the gap between
        // them.
        params.addRule(RIGHT_OF, iconView.getId());
        addView(titleView, params);
    }
    // ==================================================================================================================================

    // initLock()
    // ==================================================================================================================================
    private void initLock()
    {
        lockView = new ImageView(getContext());
        lockView.setImageResource(R.drawable.lock);
        // Visible only for locked channels at first; INVISIBLE rather than GONE keeps its space in
        // the layout.
        lockView.setVisibility((iptvChannel.isLocked()) ? View.VISIBLE : View.INVISIBLE);
        LayoutParams params = new LayoutParams(30, 30);
        params.addRule(CENTER_VERTICAL);
        params.addRule(ALIGN_PARENT_RIGHT);        
        params.rightMargin = 20;
        addView(lockView, params);
    }
    // ==================================================================================================================================

    // Checkable / click handling
    // ==================================================================================================================================
    @Override public void  toggle()          { setChecked(!iptvChannel.isLocked()); }
    /**
     * A click flips the lock through setChecked: a locked channel becomes unlocked and an unlocked
     * one locked.
     */
    @Override public void  onClick(View v)   { setChecked(!iptvChannel.isLocked()); }
    /**
     * Checked means locked; there is no separate checked field.
     */
    @Override public boolean isChecked()           { return iptvChannel.isLocked(); }

    @Override
    public void setChecked(boolean checked)
    {
        // Writes to the shared channel first, then derives the lock icon and background from it,
        // so the view and the data stay in step.
        iptvChannel.setLocked(checked);
        lockView.setVisibility((iptvChannel.isLocked()) ? View.VISIBLE : View.INVISIBLE);
        if (iptvChannel.isLocked()) { setBackgroundColor(Color.rgb(48,48,48)); } else { setBackgroundColor(Color.rgb(32,32,32)); }
    }
    // ==================================================================================================================================
}
