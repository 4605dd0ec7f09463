/*
 * Holds one tag for the tag selection screen, built from a TagEntry or rebuilt from a Parcel.
 * Identity rests on id alone: equals and hashCode both use only id, so two items with the same id
 * count as one in sets and maps whatever their text. Sorting puts higher priority first, and
 * getScale gives width to the recycling layer. Only id, text, width, height and priority cross a
 * Parcel, so sourceId, lineCount, updateTime and ratio are lost on that round trip.
 */
package jp.quatenex.welsalio.android.viewer.activity.tag.selection;

import android.os.Parcel;
import android.os.Parcelable;

import app.bookmark.db.entry.TagEntry;
import app.ui.recycling.ScaleProvider;

import java.util.Random;

public class TagTextItem implements Comparable, Parcelable, ScaleProvider {
	public long id;
	public long sourceId;
    public String text;
    
    public float width;
    public int height;
    
	public int lineCount;
	public long updateTime;
    public double ratio;
	
	public int priority;
	
	public TagTextItem(final TagEntry entry) {
		// entries without an id get a random negative one
		id = entry.id != null ? entry.id.longValue() : -(1 + new Random().nextInt(Integer.MAX_VALUE - 1));
		text = entry.text;
		// sourceId, and lineCount below, stay 0 when the entry field is null.
		if (entry.serverId != null) {
		    sourceId = entry.serverId.longValue();
		}
		ratio = entry.sortOrder;
		if (entry.bookmarkCount != null) {		    
		    lineCount = entry.bookmarkCount.intValue();
		}
		updateTime = entry.registeredDate;
	}
	
	public TagTextItem() {
	}
	

    @Override
    public float getScale() {
        return width;
    }
    
    /* (非 Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(Object another) {
    	// Orders by priority, highest first: comparing an item of priority 5 against one of
    	// priority 2 gives 2 - 5 = -3, so the priority 5 item sorts first.
    	return ((TagTextItem) another).priority - this.priority;
    }

    /* (非 Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /* (非 Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TagTextItem)) {
            return false;
        }
        TagTextItem other = (TagTextItem) obj;
        if (id != other.id) {
            return false;
        }
        return true;
    }

    /* (非 Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int by XORing its high and low halves, which matches equals,
        // since that also compares only id.
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }
    
    /* (非 Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return new StringBuilder("TextItem [id=")
                    .append(id).append(", text=")
                    .append(text).append(", w=")
                    .append(width).append(", h=")
                    .append(height).append(", c=")
                    .append(0).append(", priority=")
                    .append(priority).append("]")
                    .toString();
    }

    /* (非 Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel exactly: long, string, float, int, the
        // constant 0 int, then int.
        dest.writeLong(id);
        dest.writeString(text);
        dest.writeFloat(width);
        dest.writeInt(height);
        dest.writeInt(0);
        dest.writeInt(priority);
    }

    public static final Parcelable.Creator<TagTextItem> CREATOR = new Parcelable.Creator<TagTextItem>() {
        @Override
        public TagTextItem createFromParcel(Parcel source) {
            TagTextItem item = new TagTextItem();
            item.id = source.readLong();
            item.text = source.readString();
            item.width = source.readFloat();
            item.height = source.readInt();
            // Reads and drops the 0 int written after height, so priority is read from its own
            // slot.
            source.readInt();
            item.priority = source.readInt();
            return item;
        }

        @Override
        public TagTextItem[] newArray(int size) {
            return new TagTextItem[size];
        }
    };

}
