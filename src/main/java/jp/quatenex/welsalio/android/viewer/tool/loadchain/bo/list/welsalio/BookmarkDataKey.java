/*
 * Describes which bookmark list entries to load: a media type, an end id, an offset, a tag id and
 * search text, plus the range inherited from EntryKey. A null id or offset is written to the
 * Parcel as -1, and a negative value is turned back into null on read. The reading constructor and
 * writeToParcel must therefore keep the same field order: range, type name, end id, offset, tag
 * id, text. equals and hashCode combine the superclass result with all five local fields. A tag id
 * of 1 and empty text count as no filter.
 */
package jp.quatenex.welsalio.android.viewer.tool.loadchain.bo.list.welsalio;

import android.os.Parcel;
import android.os.Parcelable;

import app.bookmark.util.BookmarkUtils;
import e.c.b.a.b.c.b.d.type.ListItemType;
import app.list.key.EntryKey;

import jp.quatenex.welsalio.android.viewer.tool.loadchain.bo.list.Range;

public class BookmarkDataKey
  extends EntryKey
  implements Parcelable
{
  public static final Parcelable.Creator<BookmarkDataKey> CREATOR = new Parcelable.Creator()
  {
    public BookmarkDataKey createFromParcel(Parcel paramAnonymousParcel)
    {
      return new BookmarkDataKey(paramAnonymousParcel);
    }
    
    public BookmarkDataKey[] newArray(int paramAnonymousInt)
    {
      return new BookmarkDataKey[paramAnonymousInt];
    }
  };
  /**
   * The defaults are -1 for end id and offset, ALL media, empty text and tag 1. A key built by the
   * no-argument constructor or by createDefault has these values.
   */
  public Long endId = Long.valueOf(-1L);
  public Integer offset = Integer.valueOf(-1);
  public ListItemType requestMediaType = ListItemType.ALL;
  public String searchText = "";
  public long tagId = 1L;
  
  public BookmarkDataKey() {}
  
  public BookmarkDataKey(Parcel paramParcel)
  {
    this.range = ((Range)paramParcel.readParcelable(Range.class.getClassLoader()));
    // The string must be the name of a ListItemType constant, as writeToParcel stores it; any
    // other string makes valueOf throw.
    this.requestMediaType = ListItemType.valueOf(paramParcel.readString());
    // negative values in the parcel stand for an unset id or offset
    this.endId = Long.valueOf(paramParcel.readLong());
    if (this.endId.longValue() < 0L) {
      // So a key written with the default -1 reads back with null here rather than -1.
      this.endId = null;
    }
    this.offset = Integer.valueOf(paramParcel.readInt());
    if (this.offset.longValue() < 0L) {
      this.offset = null;
    }
    this.tagId = paramParcel.readLong();
    this.searchText = paramParcel.readString();
  }
  
  public BookmarkDataKey(ListItemType paramListItemType, Long paramLong, Integer paramInteger, long paramLong1, String paramString)
  {
    // A null argument keeps the field default instead of overwriting it, so requestMediaType is
    // never set to null here; tagId is a primitive and is always assigned.
    if (paramListItemType != null) {
      this.requestMediaType = paramListItemType;
    }
    if (paramLong != null) {
      this.endId = paramLong;
    }
    if (paramInteger != null) {
      this.offset = paramInteger;
    }
    this.tagId = paramLong1;
    if (paramString != null) {
      this.searchText = paramString;
    }
  }
  
  public static final BookmarkDataKey createDefault()
  {
    return new BookmarkDataKey(ListItemType.ALL, null, null, 1L, "");
  }
  
  public int describeContents()
  {
    return 0;
  }
  
  public boolean equals(Object paramObject)
  {
    if (this == paramObject) {
      return true;
    }
    if (!super.equals(paramObject)) {
      return false;
    }
    if (BookmarkDataKey.class != paramObject.getClass()) {
      return false;
    }
    paramObject = (BookmarkDataKey)paramObject;
    if (this.endId == null)
    {
      if (((BookmarkDataKey)paramObject).endId != null) {
        return false;
      }
    }
    else if (!this.endId.equals(((BookmarkDataKey)paramObject).endId)) {
      return false;
    }
    if (this.offset == null)
    {
      if (((BookmarkDataKey)paramObject).offset != null) {
        return false;
      }
    }
    else if (!this.offset.equals(((BookmarkDataKey)paramObject).offset)) {
      return false;
    }
    if (this.requestMediaType != ((BookmarkDataKey)paramObject).requestMediaType) {
      return false;
    }
    if (this.searchText == null)
    {
      if (((BookmarkDataKey)paramObject).searchText != null) {
        return false;
      }
    }
    else {
      while (!this.searchText.equals(((BookmarkDataKey)paramObject).searchText)) {
        return false;
      }
    }
    return this.tagId == ((BookmarkDataKey)paramObject).tagId;
  }
  
  public String getSearchText()
  {
    if (this.searchText == null) {
      return "";
    }
    return this.searchText;
  }
  
  public boolean hasConditions()
  {
    // This is true when either filter is active. For example, text "abc" with tag 1 gives true,
    // and empty text with tag 7 gives true, but empty text with tag 1 gives false.
    return (!isSearchTextEmpty()) || (this.tagId != 1L);
  }
  
  public int hashCode()
  {
    // Each step multiplies the running value by 31 before adding the next field, using 0 for a
    // null field. The last line folds the 64 bits of tagId into 32.
    int i = super.hashCode() * 31;
    int j = (i + (this.endId == null ? 0 : this.endId.hashCode())) * 31;
    int k = (j + (this.offset == null ? 0 : this.offset.hashCode())) * 31;
    int m = (k + (this.requestMediaType == null ? 0 : this.requestMediaType.hashCode())) * 31;
    int n = (m + (this.searchText == null ? 0 : this.searchText.hashCode())) * 31;
    long l = this.tagId;
    return n + (int)(l ^ l >>> 32);
  }
  
  public boolean isRangeEmpty()
  {
    // Only start is checked. The range must already be set, or this throws a NullPointerException.
    return this.range.start == 0L;
  }
  
  public boolean isSearchTextEmpty()
  {
    return (this.searchText == null) || (BookmarkUtils.isNullOrEmpty(this.searchText));
  }
  
  public void setOffset(Integer paramInteger)
  {
    // As in the setter below, a null argument is ignored and the previous value stays.
    if (paramInteger == null) {
      return;
    }
    this.offset = paramInteger;
  }
  
  public void setRequestMediaType(ListItemType paramListItemType)
  {
    if (paramListItemType == null) {
      return;
    }
    this.requestMediaType = paramListItemType;
  }
  
  public String toString()
  {
    return "BookmarkDataKey [requestMediaType=" + this.requestMediaType + ", endId=" + this.endId + ", offset=" + this.offset + ", tagId=" + this.tagId + ", searchText=" + this.searchText + "]";
  }
  
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeParcelable(this.range, 0);
    // name() is called directly, so requestMediaType must be non-null when the key is parcelled.
    paramParcel.writeString(this.requestMediaType.name());
    long l = this.endId != null ? this.endId.longValue() : -1L;
    paramParcel.writeLong(l);
    int i = this.offset != null ? this.offset.intValue() : -1;
    paramParcel.writeInt(i);
    paramParcel.writeLong(this.tagId);
    paramParcel.writeString(this.searchText);
  }
}
