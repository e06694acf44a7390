/*
 * Orders GridItems by episode number, lowest first; an episode that is not numeric makes parseInt
 * throw.
 */
package vod;

import java.util.Comparator;

class CustomComparator implements Comparator<GridItems>
{
    @Override
    public int compare(GridItems o1, GridItems o2)
    {
        return Integer.parseInt(o1.getEpisode()) - Integer.parseInt(o2.getEpisode());
    }
}
