/*
 * Callbacks for a click on a grid item and for a request to show a dialog.
 */
package vod;

import java.util.ArrayList;

public interface CustomClickListener
{
    public void Customclick(int position, final ArrayList<GridItems> mValues, final ArrayList<GridItems> items);

    void showDialog();
}
