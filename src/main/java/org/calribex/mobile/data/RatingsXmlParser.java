/*
 * Reads a ratings XML document into Rating objects sorted by level, walking it the same way as the
 * channel parser. getRatingsHashMap checks the ratings root, getRating reads each rating's name,
 * level and parental children, and skipTag passes over anything else. Ratings are keyed by their
 * id attribute, so a repeated id keeps only its last entry, and are then sorted.
 */
package org.calribex.mobile.data;

import android.app.Activity;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class RatingsXmlParser {
	
	private static Activity ctx;
	private static final String NAMESPACE = null;

    /**
     * There is no catch block here, so XmlPullParserException, IOException and
     * NumberFormatException from a bad id or level reach the caller, while finally still closes
     * the stream. The parent activity is stored in the static ctx field, which every call shares.
     */
    public static ArrayList<Rating> parse(Activity parent, InputStream in) throws XmlPullParserException, IOException {
    	ArrayList<Rating> ratings = null;
    	ctx = parent;
    	
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            
            ratings = sortByLevel(getRatingsHashMap(parser).values());
            		
        }
        finally {
        	in.close();
        }
        
        return ratings;
    }
    
    private static Map<Integer, Rating> getRatingsHashMap( XmlPullParser parser ) throws XmlPullParserException, IOException
	{
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "ratings");
		
		Map<Integer, Rating> data = new HashMap<Integer, Rating>();
		boolean hasRating = false;
		
	    while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() == XmlPullParser.TEXT)
	        	continue; // whitespace between the elements
	        if (parser.getName().equals("rating")) {
	        	int id = Integer.parseInt(parser.getAttributeValue(NAMESPACE, "id"));
	        	data.put(id, getRating(parser, id));
	        	
	        	// hasRating becomes true once any parsed rating has its parental flag set, and
	        	// stays true for later entries.
	        	if(!hasRating && data.get(id).isSet())
	        		hasRating=true;
	        } else {
	            skipTag(parser);
	        }
	    }
	    
		return data;
	}
    
    private static Rating getRating( XmlPullParser parser, int id ) throws XmlPullParserException, IOException
	{
		String name = "";
		// These defaults stay when a child is missing: empty name, level 0 and not set.
		int level = 0;
		boolean isSet = false;
		
		while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() == XmlPullParser.TEXT)
	        	continue;
	        String tagName = parser.getName();
	        if ( tagName.equals("name"))
	        	name = getRatingData_Name( parser );
	        else if ( tagName.equals("level"))
	        	level = getRatingData_Level( parser );
	        else if ( tagName.equals( "parental"))
	        	isSet = getRatingData_IsSet( parser );
	        else
	            skipTag(parser);
	    }
		
		return new Rating(id, level, name, isSet);  
	}
	
	private static String getRatingData_Name( XmlPullParser parser ) throws XmlPullParserException, IOException
	{
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "name");
	    String name = getElementText(parser);
	    parser.require(XmlPullParser.END_TAG, NAMESPACE, "name");
	    return name;
	}
	
	private static int getRatingData_Level( XmlPullParser parser ) throws XmlPullParserException, IOException
	{
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "level");
	    int num = Integer.parseInt(getElementText(parser));
	    parser.require(XmlPullParser.END_TAG, NAMESPACE, "level");
	    return num;
	}
	
	private static boolean getRatingData_IsSet( XmlPullParser parser ) throws XmlPullParserException, IOException
	{
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "parental");
	    // Any text except "0", empty text included, marks the rating as set.
	    boolean isSet = !getElementText(parser).equals("0");
	    parser.require(XmlPullParser.END_TAG, NAMESPACE, "parental");
	    return isSet;
	}
	
	private static String getElementText(XmlPullParser parser) throws XmlPullParserException, IOException {
	    String text = "";
	    // An empty element leaves the parser on its END_TAG already, so "" is returned and the
	    // caller's END_TAG check passes.
	    if (parser.next() == XmlPullParser.TEXT) {
	        text = parser.getText();
	        parser.nextTag();
	    }
	    return text;
	}
    
	private static void skipTag(XmlPullParser parser) throws XmlPullParserException, IOException {
	    if (parser.getEventType() != XmlPullParser.START_TAG) {
	        throw new IllegalStateException();
	    }
	    // The depth counter stops on the END_TAG that matches the start tag it began on, skipping
	    // every nested element in between.
	    int depth = 1;
	    while (depth != 0) {
	        switch (parser.next()) {
	        case XmlPullParser.END_TAG:
	            depth--;
	            break;
	        case XmlPullParser.START_TAG:
	            depth++;
	            break;
	        }
	    }
	}

    private static ArrayList<Rating> sortByLevel(Collection<Rating> toSort)
	{
		ArrayList<Rating> sortList = new ArrayList<Rating>(toSort);
		Collections.sort(sortList, new Comparator<Rating>(){
			public int compare(Rating lhs, Rating rhs) {
				// Sorts ascending by level, so levels 3, 1 and 2 come out as 1, 2, 3.
				return lhs.getLevel() - rhs.getLevel();
			}});
		return sortList;
	}
}
