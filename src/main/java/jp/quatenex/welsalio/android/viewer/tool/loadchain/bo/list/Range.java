/*
 * Holds a start position as a long and an end as an int, and carries them across Android Parcels,
 * with start written and read before end. Two ranges are equal only when both values match, and
 * the hash mixes the same two values.
 */
package jp.quatenex.welsalio.android.viewer.tool.loadchain.bo.list;

import android.os.Parcel;
import android.os.Parcelable;

public class Range
  implements Parcelable
{
  public static final Parcelable.Creator<Range> CREATOR = new Parcelable.Creator()
  {
    public Range createFromParcel(Parcel paramAnonymousParcel)
    {
      return new Range(paramAnonymousParcel);
    }
    
    public Range[] newArray(int paramAnonymousInt)
    {
      return new Range[paramAnonymousInt];
    }
  };
  public int end;
  public long start;
  
  public Range(long paramLong, int paramInt)
  {
    this.start = paramLong;
    this.end = paramInt;
  }
  
  public Range(Parcel paramParcel)
  {
    this.start = paramParcel.readLong();
    this.end = paramParcel.readInt();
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
    if (paramObject == null) {
      return false;
    }
    if (Range.class != paramObject.getClass()) {
      return false;
    }
    paramObject = (Range)paramObject;
    if (this.end != ((Range)paramObject).end) {
      return false;
    }
    return this.start == ((Range)paramObject).start;
  }
  
  public int hashCode()
  {
    // Example: start 5 and end 10 give (10 + 31) * 31 + (5 ^ 0) = 1276. The unsigned shift folds
    // the high 32 bits of start into the int result.
    return (this.end + 31) * 31 + (int)(this.start ^ this.start >>> 32);
  }
  
  public String toString()
  {
    return "Range [start=" + this.start + ", end=" + this.end + "]";
  }
  
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeLong(this.start);
    paramParcel.writeInt(this.end);
  }
}
