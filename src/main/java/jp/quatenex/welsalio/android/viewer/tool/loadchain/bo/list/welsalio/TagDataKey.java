/*
 * A list key holding the inherited range and an unread flag, passed through a Parcel as the range
 * followed by the flag.
 */
package jp.quatenex.welsalio.android.viewer.tool.loadchain.bo.list.welsalio;

import android.os.Parcel;
import android.os.Parcelable;

import app.list.key.EntryKey;

import jp.quatenex.welsalio.android.viewer.tool.loadchain.bo.list.Range;

public class TagDataKey
  extends EntryKey
  implements Parcelable
{
  public static final Parcelable.Creator<TagDataKey> CREATOR = new Parcelable.Creator()
  {
    public TagDataKey createFromParcel(Parcel paramAnonymousParcel)
    {
      return new TagDataKey(paramAnonymousParcel);
    }
    
    public TagDataKey[] newArray(int paramAnonymousInt)
    {
      return new TagDataKey[paramAnonymousInt];
    }
  };
  public boolean unread = false;
  
  public TagDataKey() {}
  
  public TagDataKey(Parcel paramParcel)
  {
    this.range = ((Range)paramParcel.readParcelable(Range.class.getClassLoader()));
    // The flag travels as an int, 1 for true and 0 for false; any positive value reads back as
    // true.
    this.unread = paramParcel.readInt() > 0;
  }
  
  public int describeContents()
  {
    return 0;
  }
  
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    // writeParcelable also accepts a null range, which reads back as null.
    paramParcel.writeParcelable(this.range, 0);
    paramParcel.writeInt(this.unread ? 1 : 0);
  }
}
