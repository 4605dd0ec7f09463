package app.sync.model;

import app.bookmark.register.model.PostType;

import java.io.Serializable;

/**
 * Plain serializable data holder; every field is public and may be null, and nothing here checks
 * or copies its values.
 */
public class SyncRecord implements Serializable {

    /**
     * Keep this value fixed, or previously serialized instances will fail to deserialize.
     */
    public static final long serialVersionUID = 763613283686058937L;

    public String name;
    
    public String text;
    
    public String date;
    
    public String type;
    
    public PostType detail;
    
    public String sourceUrl;
    
    public String imageUrl;
    
    public long[] bookmarkIds;

}
