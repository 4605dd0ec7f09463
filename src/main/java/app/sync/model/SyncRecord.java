package app.sync.model;

import app.bookmark.register.model.PostType;

import java.io.Serializable;

/**
 * One bookmark to register (the register tabs build them, RegisterBookmarksRequest sends them).
 * Plain serializable data holder; every field is public and may be null, and nothing here checks
 * or copies its values.
 */
public class SyncRecord implements Serializable {

    /**
     * Keep this value fixed, or previously serialized instances will fail to deserialize.
     */
    public static final long serialVersionUID = 763613283686058937L;

    public String url;
    
    public String source;
    
    public String text;
    
    public String sourceUrl;
    
    public PostType type;
    
    public String title;
    
    public String description;
    
    public long[] tagIds;

}
