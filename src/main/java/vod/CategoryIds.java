package vod;

import java.io.Serializable;

/**
 * One category id of a VOD title; lists of these travel in Bundles and are stored as JSON.
 */
public class CategoryIds implements Serializable {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
