/*
 * Reads a channel list XML document into IptvChannel objects sorted by channel number. parse sets
 * up a pull parser, and getIptvChannelHashMap walks the children of the iptvChannels root.
 * getIptvChannel reads each channel through small per-field readers that share getElementText, and
 * skipTag passes over unknown elements. The helpers leave the parser on the END_TAG of the element
 * they read, which is what lets each loop stop at its own closing tag. Channels are collected in a
 * map keyed by their id attribute and then sorted into a list.
 */
package org.calribex.mobile.data;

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

public abstract class IptvChannelXmlParser {
	
	/**
	 * Null tells require not to check the namespace, and lets attributes be looked up by plain
	 * name, which matches namespace processing being turned off.
	 */
	private static final String NAMESPACE = null;

    /**
     * Any exception during parsing, including XML errors and a missing or non-numeric id, is
     * caught, so the caller gets null instead of an exception. The finally block closes the stream
     * whether or not parsing succeeded.
     */
    public static ArrayList<IptvChannel> parse(InputStream in) throws XmlPullParserException, IOException {
    	ArrayList<IptvChannel> channels = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // Moves to the first start tag, past any prolog, so the root check in
            // getIptvChannelHashMap sees the root element.
            parser.nextTag();
            
            channels = sortByNum(getIptvChannelHashMap(parser).values());
            		
        } catch (Exception e) { }
        finally {
        	in.close();
        }
        
        return channels;
    }
    
    private static Map<Integer, IptvChannel> getIptvChannelHashMap( XmlPullParser parser ) throws XmlPullParserException, IOException
	{
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "iptvChannels");
		
		Map<Integer, IptvChannel> data = new HashMap<Integer, IptvChannel>();
	    // Each channel or skipped element is consumed through its own END_TAG, so the next END_TAG
	    // seen here belongs to iptvChannels and ends the loop.
	    while (parser.next() != XmlPullParser.END_TAG) {
	    	
	    	if (parser.getEventType() == XmlPullParser.TEXT)
	    		continue; // whitespace between the elements
	        if (parser.getName().equals("channel")) {
	        	// parseInt throws NumberFormatException when id is missing or not numeric. A
	        	// repeated id replaces the earlier channel in the map.
	        	int id = Integer.parseInt(parser.getAttributeValue(NAMESPACE, "id"));
	        	data.put(id, getIptvChannel(parser, id));
	        } else {
	            skipTag(parser);
	        }
	    }
	    
		return data;
	}
    
    private static IptvChannel getIptvChannel( XmlPullParser parser, int id ) throws XmlPullParserException, IOException
	{
    	// These defaults stay when a child is absent: number 0, empty strings and unlocked.
    	int num = 0;
		String title = "";
		String description = "";
		String thumbnailUrl = "";
		boolean isLocked = false;
		
		while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() == XmlPullParser.TEXT)
	        	continue;
	        String tagName = parser.getName();
	        if ( tagName.equals("number"))
	        	num = getIptvChannelData_Number(parser);
	        else if ( tagName.equals("title"))
	        	title = getIptvChannelData_Title( parser );
	        else if ( tagName.equals( "description"))
	        	description = getIptvChannelData_Description( parser );
	        else if (tagName.equals( "thumbnail"))
	        	thumbnailUrl = getIptvChannelData_Thumbnail( parser );
	        else if ( tagName.equals("parental"))
	        	isLocked = getIptvChannelData_Locked( parser );
	        else
	            skipTag(parser);
	    }
		
		return new IptvChannel(id, num, title, description, thumbnailUrl, isLocked);  
	}
	
	private static int getIptvChannelData_Number( XmlPullParser parser ) throws XmlPullParserException, IOException
	{
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "number");
	    int num = Integer.parseInt(getElementText(parser));
	    parser.require(XmlPullParser.END_TAG, NAMESPACE, "number");
	    return num;
	}
	
	private static String getIptvChannelData_Title( XmlPullParser parser ) throws XmlPullParserException, IOException
	{
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "title");
	    String title = getElementText(parser);
	    parser.require(XmlPullParser.END_TAG, NAMESPACE, "title");
	    return title;
	}
	
	private static String getIptvChannelData_Description( XmlPullParser parser ) throws XmlPullParserException, IOException
	{
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "description");
	    String description = getElementText(parser);
	    parser.require(XmlPullParser.END_TAG, NAMESPACE, "description");
	    return description;
	}
	
	private static String getIptvChannelData_Thumbnail( XmlPullParser parser ) throws XmlPullParserException, IOException
	{
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "thumbnail");
	    String thumbnail = getElementText(parser);
	    parser.require(XmlPullParser.END_TAG, NAMESPACE, "thumbnail");
	    return thumbnail;
	}
	
	private static boolean getIptvChannelData_Locked( XmlPullParser parser ) throws XmlPullParserException, IOException
	{
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "parental");
	    // Any text other than "0" counts as locked, including an empty element:
	    // "<parental></parental>" yields "" and so true.
	    boolean isLocked = !getElementText(parser).equals("0");
	    parser.require(XmlPullParser.END_TAG, NAMESPACE, "parental");
	    return isLocked;
	}
	
	private static String getElementText(XmlPullParser parser) throws XmlPullParserException, IOException {
	    String text = "";
	    // For an empty element, next() already lands on the END_TAG, so "" is returned and the
	    // caller's END_TAG check still passes. When there is text, nextTag() steps on to the
	    // closing tag.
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
	    // Counts nesting until the matching END_TAG. For <a><b/></a> started on a, b's start
	    // raises the count to 2, its end lowers it to 1, and a's end reaches 0.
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

    private static ArrayList<IptvChannel> sortByNum(Collection<IptvChannel> toSort)
	{
		ArrayList<IptvChannel> sortList = new ArrayList<IptvChannel>(toSort);
		Collections.sort(sortList, new Comparator<IptvChannel>(){
			public int compare(IptvChannel lhs, IptvChannel rhs) {
				// Sorts ascending by number, so channels numbered 5, 2 and 9 come out as 2, 5, 9.
				return lhs.getNum()-rhs.getNum();
			}
		});
		return sortList;
	}
}
