/*
 * Hosts the video-on-demand screens. onCreate copies the provider, username and pass extras from
 * the starting intent into a Bundle and shows a VodChannelList fragment in the frame container
 * with those arguments. The drawer listener shifts the main content by the same distance the
 * drawer has slid, so both move together. Menu click handlers named in the layout close the drawer
 * and update highlighting through resetMenuHighlight, which recolours each header button and its
 * drawer entry as a pair. A back key press closes an open drawer before the default handling runs.
 */
package vod;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.calribex.mobile.R;

/**
 * Hosts the VOD screens inside a {@link DrawerLayout}; the main content
 * slides along with the drawer.
 */
public class VodActivity extends AppCompatActivity {

    // the drawer layout that contains the menu and the main content
    private DrawerLayout mDrawerLayout;

    // the main content
    private ViewGroup mMainLayout;
    /**
     * Header text view; it is given fixed text in onCreate before any fragment loads.
     */
    TextView title;
    /**
     * Arguments for the first fragment, built from the intent extras.
     */
    Bundle b;

    /**
     * Setup the layout elements
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mMainLayout = (ViewGroup) findViewById(R.id.webLayout);
        title = (TextView) findViewById(R.id.title);
        title.setText("MX Player");
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            /**
             * Called when drawer is being slided.
             * Apply sliding effect by using
             * {@link View#setTranslationX(float)} on API level 11 and higher.
             */
            @Override
            @SuppressLint("NewApi")
            public void onDrawerSlide(View drawerView, float slideOffset) {

                // setTranslationX exists only from Honeycomb on. On older devices the content
                // stays in place while the drawer still slides over it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // modify the translation of the main content as drawer is being slided
                    mMainLayout.setTranslationX(drawerView.getWidth() * slideOffset);
                }

                // Bring the drawer on top of the translated content
                mDrawerLayout.bringChildToFront(drawerView);

                // force a re-layout immediately
                mDrawerLayout.requestLayout();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        // A missing extra comes back as null and is stored as null, so the fragment receives
        // exactly what the intent carried.
        String provider = getIntent().getStringExtra("provider");
        String usernm = getIntent().getStringExtra("username");
        String pass = getIntent().getStringExtra("pass");
        b = new Bundle();
        b.putString("provider", provider);
        b.putString("username", usernm);
        b.putString("pass", pass);
        // This is the first fragment shown; later screens replace it in the same frame container.
        ReplaceFragment(new VodChannelList(), b);
    }

    /**
     * Set up behavior of the drawer menu
     * <p>
     * The buttons change color and reset color when clicked (or not).
     * We do this by having a ImageView & TextView pair for each
     * menu option.  The ImageView is the icon which changes color.
     * The TextView is a label that changes color in tandem.
     */
    public void onClickIptvMenu(View v) {
        // Close the drawer
        mDrawerLayout.closeDrawers();

        // Unhighlight all menu items and highlight this one (TV)
        resetMenuHighlight(0);
    }

    /**
     * Index 2 selects the guide pair in resetMenuHighlight. Like the other menu handlers, this
     * only changes highlighting and closes the drawer; no fragment is swapped.
     */
    public void onClickGuideMenu(View v) {
        resetMenuHighlight(2);
        mDrawerLayout.closeDrawers();

    }

    public void onClickVodMenu(View v) {
        resetMenuHighlight(1);
        mDrawerLayout.closeDrawers();

    }

    public void onClickMessagesMenu(View v) {
        resetMenuHighlight(3);
        mDrawerLayout.closeDrawers();

    }

    /**
     * Closes the drawer and leaves the current highlight unchanged.
     */
    public void onClickParental(View v) {
        mDrawerLayout.closeDrawers();
    }

    public void onClickMenu(View v) {
        // Open the menu bar
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    /**
     * Arguments are attached before the transaction so the fragment has them when its views are
     * created. The replacement is not added to the back stack, so back does not return to the
     * fragment it replaced. commit runs asynchronously, after this method returns.
     */
    public void ReplaceFragment(Fragment fragment, Bundle b) {
        fragment.setArguments(b);
        FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
        fr.replace(R.id.frame, fragment);
        fr.commit();
    }

    /**
     * Only acts when the drawer is open; otherwise nothing happens here.
     */
    public void handleBackButton() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            /**
             * Just close the menu drawer
             */
            mDrawerLayout.closeDrawers();
        }
    }

    /**
     * Handle back button clicks
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The event still goes to super.onKeyDown afterwards, so the back press is not consumed
        // here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackButton();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reset all highlighted menu items to un-selected
     */
    private void resetMenuHighlight(int selected) {

        // Header menu
        setMenuItemHighlight((ViewGroup) findViewById(R.id.iptvButton), (selected == 0 ? R.drawable.icon_television_selected : R.drawable.icon_television),
                (selected == 0 ? R.color.menuItemSelected : R.color.menuItemUnselected), (ViewGroup) findViewById(R.id.drawer_item_television));
        // Each call chooses the selected or plain icon and colour by comparing selected to a fixed
        // index: 0 television, 1 video, 2 guide, 3 messages. Any other value, such as -1, leaves
        // all four items plain.
        setMenuItemHighlight((ViewGroup) findViewById(R.id.vodButton), (selected == 1 ? R.drawable.icon_video_selected : R.drawable.icon_video),
                (selected == 1 ? R.color.menuItemSelected : R.color.menuItemUnselected), (ViewGroup) findViewById(R.id.drawer_item_video));
        setMenuItemHighlight((ViewGroup) findViewById(R.id.guideButton), (selected == 2 ? R.drawable.icon_guide_selected : R.drawable.icon_guide),
                (selected == 2 ? R.color.menuItemSelected : R.color.menuItemUnselected), (ViewGroup) findViewById(R.id.drawer_item_guide));
        setMenuItemHighlight((ViewGroup) findViewById(R.id.messagesButton), (selected == 3 ? R.drawable.icon_mail_selected : R.drawable.icon_mail),
                (selected == 3 ? R.color.menuItemSelected : R.color.menuItemUnselected), (ViewGroup) findViewById(R.id.drawer_item_messages));

    }

    /**
     * Requires each group's first child to be an ImageView and its second a TextView; any other
     * order in the layout throws ClassCastException. The header button and its drawer twin get the
     * same icon and colour, so they stay in sync.
     */
    private void setMenuItemHighlight(ViewGroup button, int drawable, int colour, ViewGroup drawerButton) {

        // Header nav
        ImageView icon = (ImageView) button.getChildAt(0);
        TextView label = (TextView) button.getChildAt(1);

        icon.setImageResource(drawable);
        // getColor resolves the colour resource id to an actual colour value, which is what
        // setTextColor expects.
        label.setTextColor(getResources().getColor(colour));

        // Drawer nav
        ImageView icon_menu = (ImageView) drawerButton.getChildAt(0);
        TextView label_menu = (TextView) drawerButton.getChildAt(1);

        icon_menu.setImageResource(drawable);
        label_menu.setTextColor(getResources().getColor(colour));

    }

}
