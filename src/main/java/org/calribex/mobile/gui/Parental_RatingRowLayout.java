/*
 * Builds one row of a parental-control rating list: a white, centred title showing the rating's
 * name on a grey background whose shade shows whether the rating is set. Unlike the channel row,
 * it attaches no click listener and does not implement Checkable; isChecked and setChecked are
 * plain methods that read and write the Rating's set flag, so whatever reacts to clicks must call
 * them. getRating returns the same Rating object the row was built with, so changes made here are
 * visible through it.
 */
package org.calribex.mobile.gui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.calribex.mobile.data.Rating;

public class Parental_RatingRowLayout extends RelativeLayout
{
    // Instance Variables -----------------------------------------------------------------------------------------------------
    private Rating rating;
    private TextView  titleView;

    // Initialization Methods -------------------------------------------------------------------------------------------------
    public Parental_RatingRowLayout(Context context, Rating rating) { super(context); initialize(rating); }
    /**
     * Constructors used for XML inflation have no Rating, so they supply an unset placeholder
     * whose name is an empty string.
     */
    public Parental_RatingRowLayout(final Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); initialize(new Rating(0,0,"",false)); }
    public Parental_RatingRowLayout(final Context context, AttributeSet attrs) { super(context, attrs); initialize(new Rating(0,0,"",false));  }
    // ==================================================================================================================================

    // --- initialize(Rating)
    // ---
    // ------------------------------------------------------------------------------------------------------------------------------
    private void initialize(final Rating rat)
    {
        // Assigned before initTitle, which reads the name from it.
        rating = rat;
        initTitle();
        // Set ratings use the lighter grey 48 and unset ones the darker 32, the same shades the
        // channel row uses for locked and unlocked.
        if (rating.isSet()) { setBackgroundColor(Color.rgb(48,48,48)); } else { setBackgroundColor(Color.rgb(32,32,32)); }
        // No listener is attached here, so a click only has an effect if the containing view
        // reacts to it.
        setClickable(true);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 75));
    }
    // ==================================================================================================================================

    // initTitle()
    // ==================================================================================================================================
    private void initTitle()
    {
        titleView = new TextView(getContext());
        titleView.setTextColor(Color.WHITE);
        titleView.setText(rating.getName());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred both horizontally and vertically in the row.
        params.addRule(CENTER_IN_PARENT);
        addView(titleView, params);
    }
    // ==================================================================================================================================

    // Rating access and checked state
    // ==================================================================================================================================
    public Rating getRating() { return rating; }
    /**
     * The checked state is the Rating's set flag, not a field of this view.
     */
    public boolean isChecked() { return rating.isSet(); }

    public void setChecked(boolean checked)
    {
        // Changes the shared Rating first, then repaints the background from it.
        rating.setSet(checked);
        if (rating.isSet()) { setBackgroundColor(Color.rgb(48,48,48)); } else { setBackgroundColor(Color.rgb(32,32,32)); }
    }
    // ==================================================================================================================================
}
