package vod;

/**
 * The parental state last read from the back end: the locked rating and whether control is on.
 */
public class Rate {
    public static String parental_rating = "";
    public static String parental_enabled = "false";
}
