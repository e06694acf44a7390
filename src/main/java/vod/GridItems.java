/*
 * Holds one catalog entry as plain strings plus a list of category ids, filled through setters and
 * read back through getters by the adapters and screens that show it. An item can move between
 * components in two ways: as a Parcelable, through writeToParcel and CREATOR, or as a
 * Serializable, which is how ShareData puts a list of items into a Bundle. The parcel form carries
 * only nineteen of the fields, in one fixed order that readFromParcel must mirror.
 */
package vod;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class GridItems implements Parcelable,Serializable {
    private String image_url;
    private String title;
    private String id;
    private String year;
    private String time;
    private String director;
    private String cast;
    private String description;
    private String tokens;
    private String sub_time;
    private String play_url;
    private String url;
    private String rating;
    private String episodetitle;
    private String season;
    private String episode;
    private String rated;
    private String hasTrailer;
    /**
     * locked, episodesList, intro, categoryIds and categories are never written to the parcel, so
     * an item rebuilt through CREATOR has all five null; only Java serialization carries them.
     */
    private String locked;
    private String episodesList;
    private String intro;
    private ArrayList<CategoryIds> categoryIds;
    private String categories;
    private String thumnbnail;

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getEpisodetitle() {
        return episodetitle;
    }

    public void setEpisodetitle(String episodetitle) {
        this.episodetitle = episodetitle;
    }

    public String getSeason() {
        return season;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public String getEpisode() {
        return episode;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    public void setImage_url(String images_url){
        image_url=images_url;
    }
    public void setTitle(String titles){
        title=titles;
    }

    public String getImage_url(){
        return image_url;
    }
    public String getTitle(){
        return  title;
    }

    public void setId(String ids){id=ids;}
    public String getId(){return id;}

    public String getCast() {
        return cast;
    }

    public String getDescription() {
        return description;
    }

    public String getDirector() {
        return director;
    }

    public String getTime() {
        return time;
    }
    public String getYear() {
        return year;
    }

    public void setCast(String cast) {
        this.cast = cast;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setTokens(String tokens) {
        this.tokens = tokens;
    }

    public String getTokens() {
        return tokens;
    }

    public void setSub_time(String sub_time) {
        this.sub_time = sub_time;
    }

    public String getSub_time() {
        return sub_time;
    }

    public void setPlay_url(String play_url) {
        this.play_url = play_url;
    }

    public String getPlay_url() {
        return play_url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getRating() {
        return rating;
    }

    public String getRated() {
        return rated;
    }

    public void setRated(String rated) {
        this.rated = rated;
    }

    public void setHasTrailer(String hasTrailer) {
        this.hasTrailer = hasTrailer;
    }

    public String getHasTrailer() {
        return hasTrailer;
    }

    public String getLocked() {
        return locked;
    }

    public void setLocked(String locked) {
        this.locked = locked;
    }

    public ArrayList<CategoryIds> getCategoryIds() {
        return categoryIds;
    }

    public void setCategoryIds(ArrayList<CategoryIds> categoryIds) {
        this.categoryIds = categoryIds;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public String getThumnbnail() {
        return thumnbnail;
    }

    public void setThumnbnail(String thumnbnail) {
        this.thumnbnail = thumnbnail;
    }

    public String getEpisodesList() {
        return episodesList;
    }

    public void setEpisodesList(String episodesList) {
        this.episodesList = episodesList;
    }

    /**
     * Android finds this static field by its name to rebuild items from a Parcel; newArray only
     * allocates an empty typed array of the requested size.
     */
    public static final Parcelable.Creator<GridItems> CREATOR
            = new Parcelable.Creator<GridItems>() {
        public GridItems createFromParcel(Parcel in) {
            return new GridItems(in);
        }

        public GridItems[] newArray(int size) {
            return new GridItems[size];
        }
    };

    /**
     * Delegates to readFromParcel, so a parcel produced by writeToParcel yields an item holding
     * the same nineteen values.
     */
    public GridItems(Parcel in) {
      readFromParcel(in);
    }

    /**
     * For items built field by field through setters; every field starts null.
     */
    public GridItems() {

    }
    /**
     * Values are read by position: each readString returns the next string written, so this
     * sequence must match writeToParcel entry for entry. Swapping two lines, or adding a field on
     * only one side, silently shifts every later value into the wrong field; for example, title
     * would then receive the description.
     */
    public void  readFromParcel(Parcel in){
        id=in.readString();
        image_url=in.readString();
        title=in.readString();
        description=in.readString();
        time=in.readString();
        year=in.readString();
        cast=in.readString();
        director=in.readString();
        tokens=in.readString();
        sub_time=in.readString();
        url=in.readString();
        play_url=in.readString();
        rating=in.readString();
        rated=in.readString();
        hasTrailer=in.readString();
        season=in.readString();
        episode=in.readString();
        episodetitle=in.readString();
        thumnbnail=in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(image_url);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(time);
        dest.writeString(year);
        dest.writeString(cast);
        dest.writeString(director);
        dest.writeString(tokens);
        dest.writeString(sub_time);
        dest.writeString(url);
        dest.writeString(play_url);
        dest.writeString(rating);
        dest.writeString(rated);
        dest.writeString(hasTrailer);
        dest.writeString(season);
        dest.writeString(episode);
        dest.writeString(episodetitle);
        dest.writeString(thumnbnail);
    }
}
