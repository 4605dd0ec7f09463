/*
 * Bundles bookmarks to register with a folder name taken from an AppType and tag names taken from
 * provider ids, for passing through a Parcel. The private constructor reads the fields in the
 * order writeToParcel writes them: bookmarks, folder name, tag names.
 */
package jp.quatenex.welsalio.android.viewer.tool.loadchain.bo.list.welsalio;

import android.os.Parcel;
import android.os.Parcelable;

import app.bookmark.register.model.AppType;
import app.social.oauth.ProviderId;
import app.sync.model.SyncRecord;

import java.util.List;

public class RegisterBookmarksKey
  implements Parcelable
{
  public static final Parcelable.Creator<RegisterBookmarksKey> CREATOR = new Parcelable.Creator()
  {
    public RegisterBookmarksKey createFromParcel(Parcel paramAnonymousParcel)
    {
      return new RegisterBookmarksKey(paramAnonymousParcel);
    }
    
    public RegisterBookmarksKey[] newArray(int paramAnonymousInt)
    {
      return new RegisterBookmarksKey[paramAnonymousInt];
    }
  };
  public List<SyncRecord> bookmarks;
  public String folderName;
  public String[] tagNames;
  
  private RegisterBookmarksKey(Parcel paramParcel)
  {
    this.bookmarks = paramParcel.readArrayList(SyncRecord.class.getClassLoader());
    this.folderName = paramParcel.readString();
    this.tagNames = paramParcel.createStringArray();
  }
  
  public RegisterBookmarksKey(List<SyncRecord> paramList, AppType paramAppType, ProviderId[] paramArrayOfProviderId)
  {
    this.bookmarks = paramList;
    // paramAppType is dereferenced here, so it must not be null.
    this.folderName = paramAppType.value;
    // With a null or empty provider array, tagNames stays null. writeStringArray and
    // createStringArray carry that null through the Parcel.
    if ((paramArrayOfProviderId != null) && (paramArrayOfProviderId.length > 0))
    {
      this.tagNames = new String[paramArrayOfProviderId.length];
      int i = 0;
      // Example: two providers give a two-element array holding their provider names in the same
      // order.
      for (ProviderId paramProviderId : paramArrayOfProviderId)
      {
        this.tagNames[i] = paramProviderId.providerName;
        i += 1;
      }
    }
  }
  
  public int describeContents()
  {
    return 0;
  }
  
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeList(this.bookmarks);
    paramParcel.writeString(this.folderName);
    paramParcel.writeStringArray(this.tagNames);
  }
}
