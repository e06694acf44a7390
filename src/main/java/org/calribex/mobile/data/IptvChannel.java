package org.calribex.mobile.data;

/**
 * An IPTV channel and whether parental control locks it.
 */
public class IptvChannel {
	private int id;
	private int num;
	private String title;
	private String thumbnailUrl;
	private boolean isLocked;

	public IptvChannel(int id, int num, String title, String description, String thumbnailUrl, boolean isLocked) {
		this.id = id;
		this.num = num;
		this.title = title;
		this.thumbnailUrl = thumbnailUrl;
		this.isLocked = isLocked;
	}

	public int getId() { return id; }
	public int getNum() { return num; }
	public String getTitle() { return title; }
	public String getThumbnailUrl() { return thumbnailUrl; }
	public boolean isLocked() { return isLocked; }
	public void setLocked(boolean locked) { isLocked = locked; }
}
