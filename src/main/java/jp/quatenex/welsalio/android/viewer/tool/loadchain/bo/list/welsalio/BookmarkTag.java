/*
 * Holds one tag attached to a bookmark: its id, its name and a timestamp. It is built from a
 * BookmarkTagPairEntry or read back from a Parcel, and both Parcel paths use the order tag id,
 * timestamp, name.
 */
package jp.quatenex.welsalio.android.viewer.tool.loadchain.bo.list.welsalio;

import android.os.Parcel;
import android.os.Parcelable;

import app.bookmark.db.entry.BookmarkTagPairEntry;

public class BookmarkTag
  implements Parcelable
{
  public static final Parcelable.Creator<BookmarkTag> CREATOR = new Parcelable.Creator()
  {
    public BookmarkTag createFromParcel(Parcel paramAnonymousParcel)
    {
      return new BookmarkTag(paramAnonymousParcel);
    }
    
    public BookmarkTag[] newArray(int paramAnonymousInt)
    {
      return new BookmarkTag[paramAnonymousInt];
    }
  };
  public String name;
  public Long tagId;
  public Long timestamp;
  
  /**
   * tagId is taken from the entry's getTagId() and timestamp from its bookmarkId.
   */
  public BookmarkTag(BookmarkTagPairEntry paramBookmarkTagPairEntry)
  {
    this.tagId = paramBookmarkTagPairEntry.getTagId();
    this.timestamp = paramBookmarkTagPairEntry.bookmarkId.longValue();
    this.name = paramBookmarkTagPairEntry.tagText;
  }
  
  public BookmarkTag(Parcel paramParcel)
  {
    // Values are rebuilt as boxed Longs, so a tag read from a Parcel never has a null id or
    // timestamp.
    this.tagId = Long.valueOf(paramParcel.readLong());
    this.timestamp = Long.valueOf(paramParcel.readLong());
    this.name = paramParcel.readString();
  }
  
  public int describeContents()
  {
    return 0;
  }
  
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    // Both Long fields are unboxed here, so each must be non-null before the tag is written, or a
    // NullPointerException is thrown.
    paramParcel.writeLong(this.tagId.longValue());
    paramParcel.writeLong(this.timestamp.longValue());
    paramParcel.writeString(this.name);
  }
}
