/*
 * Serializable bean for a topic, holding an image URL, a name and a shortened name behind plain
 * getters and setters.
 */
package jp.quatenex.welsalio.android.viewer.data.welsalio;

import java.io.Serializable;

public class WelsalioTopicItem implements Serializable {
	
	/**
	 * A fixed version id keeps previously serialized instances readable as long as the field set
	 * stays compatible.
	 */
	public static final long serialVersionUID = 1L;

	public String imageUrl;
	
	public String name;
	
	public String shortenName;
	
    //getter
    public String getImageUrl() {
        return imageUrl;
    }
    
    public String getName() {
        return name;
    }
    
    public String getShortenName() {
        return shortenName;
    }

    //setter
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setShortenName(String shortenName) {
        this.shortenName = shortenName;
    }
}
