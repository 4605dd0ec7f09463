package jp.quatenex.welsalio.android.viewer.activity.home;

import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import jp.quatenex.welsalio.android.viewer.R;

/**
 * The home screen's first-run tutorial: an overlay that closes on a tap, started by
 * HomeFragment.showTutorialIfFirstTime.
 */
public class HomeTutorialActivity extends FragmentActivity {

    public static final String TAG = HomeTutorialActivity.class.getSimpleName();

    public boolean animationFinished = false;
    public long animationDuration = 0;

    public class TutorialClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Taps are ignored until the enter animation has settled.
            if (animationFinished) {
                finish();
            }
        }

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait on every API level other than 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.home_tutorial_activity);
        View root = findViewById(R.id.root);
        root.setOnClickListener(new TutorialClickListener());

        TypedValue animation = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.windowAnimationStyle, animation, true);
        TypedArray typedArray = getTheme().obtainStyledAttributes(animation.resourceId,
                new int[] { android.R.attr.activityOpenEnterAnimation });
        // 0 when the theme defines no open-enter animation; loading it then throws and the
        // duration stays 0.
        int animationResId = typedArray.getResourceId(0, 0);
        typedArray.recycle();

        try {
            Animation anim = AnimationUtils.loadAnimation(this, animationResId);
            animationDuration = anim.getDuration();
        } catch (Exception e) {

        }
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();

        // Taps are accepted after half of the enter animation, 150 ms when its duration is unknown.
        long duration = (animationDuration > 0) ? animationDuration : 300;
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                animationFinished = true;
            }
        }, duration / 2);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fallback when onEnterAnimationComplete is not called: taps open after 1.5 times the
        // duration.
        long duration = (animationDuration > 0) ? animationDuration : 300;
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                animationFinished = true;
            }
        }, (long) (duration * 1.5));
    }

}
