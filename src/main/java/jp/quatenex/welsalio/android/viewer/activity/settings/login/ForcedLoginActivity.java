/*
 * A login screen opened after a forced logout: it tells the user with a long toast, and Back
 * returns to the main screen's Home tab instead of the previous screen.
 */
package jp.quatenex.welsalio.android.viewer.activity.settings.login;

import android.os.Bundle;
import android.widget.Toast;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.activity.login.LoginActivity;
import jp.quatenex.welsalio.android.viewer.activity.main.MainActivity;

public class ForcedLoginActivity extends LoginActivity {

    public static final String SIMPLE_NAME = ForcedLoginActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toast.makeText(this, getString(R.string.login_forced_logout_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        App.startMainActivity(this, MainActivity.TabType.Home);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
