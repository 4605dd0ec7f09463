/*
 * Receives the result of the app info fetch started by SettingsFragment. It compares the fetched
 * version with the installed one and shows or hides the fragment's new-version icon.
 */
package app.settings.ui;

import android.view.View;

import app.bookmark.util.BookmarkUtils;
import app.bookmark.util.DeviceInfo;
import app.notice.info.model.AppInfoData;
import line.notice.NoticeCallback;
import lan.notice.model.NoticeCallbackResult;

public class AppInfoCallback implements NoticeCallback<AppInfoData>
{
   public final SettingsFragment fragment;

   public AppInfoCallback(SettingsFragment fragment)
   {
       this.fragment = fragment;
   }

   @Override
   public void onResult(boolean isSuccess, NoticeCallbackResult<AppInfoData> result)
   {
       // A null result returns early and leaves the icon as it was. A failed fetch falls through
       // both branches and also leaves it unchanged.
       if (null == result) return;
       if (isSuccess)
       {
           String versionApp = DeviceInfo.getAppVersion();
           int compare = BookmarkUtils.compareVersions(result.data.version, versionApp, 3);
           // A positive comparison is treated as a newer fetched version; equal or older hides the
           // icon.
           if (compare > 0)
           {
               this.fragment.versionNewIcon.setVisibility(View.VISIBLE);
           }
           else if (compare == 0 || compare < 0)
           {
               this.fragment.versionNewIcon.setVisibility(View.GONE);
           }
       }
   }
}
