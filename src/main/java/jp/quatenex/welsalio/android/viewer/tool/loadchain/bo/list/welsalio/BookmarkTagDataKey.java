/*
 * Carries lists of included, excluded and related ids, together with BookmarkTag objects, as a
 * list key that can cross a Parcel. writeToParcel and the reading constructor use the same order:
 * ids, excluded ids, related ids, tags.
 */
package jp.quatenex.welsalio.android.viewer.tool.loadchain.bo.list.welsalio;

import android.os.Parcel;
import android.os.Parcelable;

import app.list.key.EntryKey;

import java.util.Arrays;
import java.util.List;

public class BookmarkTagDataKey
  extends EntryKey
  implements Parcelable
{
  public static final Parcelable.Creator<BookmarkTagDataKey> CREATOR = new Parcelable.Creator()
  {
    public BookmarkTagDataKey createFromParcel(Parcel paramAnonymousParcel)
    {
      return new BookmarkTagDataKey(paramAnonymousParcel);
    }
    
    public BookmarkTagDataKey[] newArray(int paramAnonymousInt)
    {
      return new BookmarkTagDataKey[paramAnonymousInt];
    }
  };
  public List<Long> excludedIds;
  public List<Long> ids;
  public List<Long> relatedIds;
  public List<BookmarkTag> tags;
  
  public BookmarkTagDataKey(Parcel paramParcel)
  {
    // Lists read here are ArrayLists, unlike the fixed-size lists built by the other constructor.
    this.ids = paramParcel.readArrayList(Long.class.getClassLoader());
    this.excludedIds = paramParcel.readArrayList(Long.class.getClassLoader());
    this.relatedIds = paramParcel.readArrayList(Long.class.getClassLoader());
    this.tags = paramParcel.readArrayList(BookmarkTag.class.getClassLoader());
  }
  
  public BookmarkTagDataKey(Long[] paramArrayOfLong1, Long[] paramArrayOfLong2, Long[] paramArrayOfLong3, List<BookmarkTag> paramList)
  {
    // Arrays.asList gives fixed-size lists backed by the given arrays, so later changes to an
    // array show in the list, and add or remove calls throw. Each array must be non-null.
    this.ids = Arrays.asList(paramArrayOfLong1);
    this.excludedIds = Arrays.asList(paramArrayOfLong2);
    this.relatedIds = Arrays.asList(paramArrayOfLong3);
    this.tags = paramList;
  }
  
  public int describeContents()
  {
    return 0;
  }
  
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeList(this.ids);
    paramParcel.writeList(this.excludedIds);
    paramParcel.writeList(this.relatedIds);
    paramParcel.writeList(this.tags);
  }
}
