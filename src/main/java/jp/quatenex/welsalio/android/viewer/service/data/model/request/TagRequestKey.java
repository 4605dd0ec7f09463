/*
 * Request key passed between Android components as a Parcelable, holding a primary id plus either
 * a tag name or a secondary and tertiary id, depending on the constructor. Nullable Long fields
 * are written as plain longs, with Long.MIN_VALUE standing for null, and the Parcel constructor
 * reads them back in the same order that writeToParcel writes them.
 */
package jp.quatenex.welsalio.android.viewer.service.data.model.request;

import android.os.Parcel;
import android.os.Parcelable;

public class TagRequestKey implements Parcelable {
    public Long primaryId;
    public String tagName;
    public Long secondaryId;
    public Long tertiaryId;

    public TagRequestKey(Long primaryId, String tagName) {
        super();
        this.primaryId = primaryId;
        this.tagName = tagName;
    }

    public TagRequestKey(final Long primaryId, final Long secondaryId, final Long tertiaryId) {
        super();
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
        this.tertiaryId = tertiaryId;
    }

    public TagRequestKey(Parcel source){
        primaryId = source.readLong();
        // Long.MIN_VALUE marks a null written by writeToParcel, so a real id equal to
        // Long.MIN_VALUE also reads back as null.
        if(primaryId == Long.MIN_VALUE){ primaryId = null;}
        tagName = source.readString();
        secondaryId = source.readLong();
        if(secondaryId == Long.MIN_VALUE){ secondaryId = null;}
        tertiaryId = source.readLong();
        if(tertiaryId == Long.MIN_VALUE){ tertiaryId = null;}
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order primaryId, tagName, secondaryId, tertiaryId must match the Parcel
        // constructor's reads exactly; reordering either side shifts every later value.
        if(primaryId != null){
            dest.writeLong(primaryId);
        }else{
            dest.writeLong(Long.MIN_VALUE);
        }
        dest.writeString(tagName);
        if(secondaryId != null){
            dest.writeLong(secondaryId);
        }else{
            dest.writeLong(Long.MIN_VALUE);
        }
        if(tertiaryId != null){
            dest.writeLong(tertiaryId);
        }else{
            dest.writeLong(Long.MIN_VALUE);
        }
    }

    /**
     * Lets the Android framework rebuild single keys and arrays of keys from a Parcel through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<TagRequestKey> CREATOR = new Parcelable.Creator()
    {
        public TagRequestKey createFromParcel(Parcel source)
        {
            return new TagRequestKey(source);
        }

        public TagRequestKey[] newArray(int size)
        {
            return new TagRequestKey[size];
        }
    };


}
