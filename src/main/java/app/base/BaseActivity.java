/*
 * Base activity whose every resume first calls LineNotice.showNotices(false, null), then the
 * standard AppCompat resume.
 */
package app.base;

import android.support.v7.app.AppCompatActivity;

import line.notice.LineNotice;

public abstract class BaseActivity extends AppCompatActivity {
    @Override
    public void onResume() {
        LineNotice.showNotices(false, null);
        super.onResume();
    }
}
