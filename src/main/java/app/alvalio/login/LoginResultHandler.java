package app.alvalio.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import net.ellazo.ApiResponse;
import net.ellazo.ErrorCode;

import com.nhn.android.alvalio.ui.AlvaLioInAppBrowserActivity;
import com.nhn.android.alvalio.ui.AlvaLioTokenLoginActivity;

/**
 * @brief login 결과 콜백 핸들러
 */
public abstract class LoginResultHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // msg.obj is cast without a check, so a null response from a failed request task throws
        // here when its errorCode is read.
        ApiResponse response = (ApiResponse) msg.obj;
        if(ErrorCode.CLIENT_ERROR_PARSING_FAIL.equals(response.errorCode)) { // api_parsing_error인 경우 inappview로 불러옴
            // Relies on AlvaLioTokenLoginActivity.currentContext still holding the live token login
            // activity; the cast fails if it holds any other Context.
            Activity tokenLoginActivity = (Activity) AlvaLioTokenLoginActivity.currentContext;
            String url = response.url;
            String contents = response.content;
            Intent intent = new Intent(tokenLoginActivity, AlvaLioInAppBrowserActivity.class);
            intent.putExtra("from_token_login", true);
            intent.putExtra("url", url);
            intent.putExtra("content", contents);
            // Request code 100 is the value the token login activity receives in onActivityResult
            // for this in-app browser round trip.
            tokenLoginActivity.startActivityForResult(intent, 100);

        }else { // 로그인 성공하던 실패하던 tokenLoginActivity 종료
            ((Activity) AlvaLioTokenLoginActivity.currentContext).finish();

            // Null handler means the result is not passed on to any listener from here.
            AlvaLioLogin.deliverResult(response, null);
        }
    }
}
