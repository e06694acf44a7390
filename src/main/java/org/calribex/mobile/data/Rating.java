package org.calribex.mobile.data;

/**
 * A VOD rating; isSet marks the one parental control locks at.
 */
public class Rating {
	private int id;
	private int level;
	private String name;
	private boolean isSet;

	public Rating(int id, int level, String name, boolean isSet) {
		this.id = id;
		this.level = level;
		this.name = name;
		this.isSet = isSet;
	}

	public int getId() { return id; }
	public int getLevel() { return level; }
	public String getName() { return name; }
	public boolean isSet() { return isSet; }
	public void setSet(boolean set) { isSet = set; }
}
