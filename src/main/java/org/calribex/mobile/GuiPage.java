/*
 * A navigation entry that pairs a page id with an optional content id. Its type is derived from
 * the id once, at construction, so reassigning the public id field later leaves type unchanged.
 * The web views peek at the top of MobileActivity.pageStack and check this type to decide whether
 * touches are handled as guide swipes.
 */
package org.calribex.mobile;

public class GuiPage {
	public static final int PAGE_TYPE_INVALID = -1;
	public static final int PAGE_TYPE_IPTV = 0;
	public static final int PAGE_TYPE_VOD = 1;
	public static final int PAGE_TYPE_GUIDE = 2;
	public static final int PAGE_TYPE_MESSAGING = 3;
	
	public static final int PAGE_ID_IPTV = 0;
	public static final int PAGE_ID_VOD = 1;
	public static final int PAGE_ID_GUIDE = 2;
	public static final int PAGE_ID_MESSAGING = 3;
	public static final int PAGE_ID_VOD_GENRE = 4;
	public static final int PAGE_ID_VOD_GENRE_CONTENT = 5;
	public static final int PAGE_ID_VOD_CHANNEL = 6;
	public static final int PAGE_ID_VOD_CHANNEL_CONTENT = 7;
	public static final int PAGE_ID_VOD_GENRE_CONTENT_INFO = 8;
	public static final int PAGE_ID_VOD_CHANNEL_CONTENT_INFO = 9;

	public static final int PAGE_ID_GUIDE_CONTENT = 10;
	public static final int PAGE_ID_MESSAGING_CONTENT = 11;

	public int id;
	public String contentId;
	public int type;
	
	GuiPage(int _id, String _contentId) {
		id = _id;
		contentId = _contentId;
		type = getTypeFromId(id);
	}
	
	/**
	 * Maps detail pages to their section. For example, id 8 gives PAGE_TYPE_VOD and id 10 gives
	 * PAGE_TYPE_GUIDE. Any unlisted id, negative or 12 and above, falls through to
	 * PAGE_TYPE_INVALID.
	 */
	static int getTypeFromId(int _id) {
		int result = PAGE_TYPE_INVALID;

		switch (_id) {
		case PAGE_ID_IPTV:
			result = PAGE_TYPE_IPTV;
			break;
		case PAGE_ID_VOD:
		case PAGE_ID_VOD_GENRE:
		case PAGE_ID_VOD_GENRE_CONTENT:
		case PAGE_ID_VOD_CHANNEL:
		case PAGE_ID_VOD_CHANNEL_CONTENT:
		case PAGE_ID_VOD_GENRE_CONTENT_INFO:
		case PAGE_ID_VOD_CHANNEL_CONTENT_INFO:
			result = PAGE_TYPE_VOD;
			break;
		case PAGE_ID_GUIDE:
		case PAGE_ID_GUIDE_CONTENT:
			result = PAGE_TYPE_GUIDE;
			break;
		case PAGE_ID_MESSAGING:
		case PAGE_ID_MESSAGING_CONTENT:
			result = PAGE_TYPE_MESSAGING;
			break;
		}

		return result;
	}
}
