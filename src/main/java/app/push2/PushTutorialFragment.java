/*
 * Full-screen dialog fragment that shows a push notification tutorial over an optional background
 * image loaded from a file path and reports the user's choice to a PushTutorialListener. The
 * listener is taken in onAttach from the host activity or else the target fragment; the two
 * buttons and cancellation call onPositive or onNegative, and detaching while a listener is still
 * set counts as negative. A static helper records the app's current version as the latest launched
 * one.
 */
package app.push2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.repository.preference.PreferenceRepository;

public class PushTutorialFragment extends DialogFragment {

    public interface PushTutorialListener {
        void onPositive(String uuid);
        void onNegative(String uuid);
    }

    public static final String TAG = PushTutorialFragment.class.getSimpleName();

    /**
     * Built from the class's simple name and passed as the uuid argument of every listener
     * callback in this class.
     */
    public static final String TUTORIAL_KEY = TAG + ".tutorialPush";

    public PushTutorialListener listener;
    public String backgroundPath;

    /**
     * Saves the current short version name as the most recent launch version; it returns false
     * regardless of the stored values.
     */
    public static boolean markLaunchVersion() {
        final PreferenceRepository preferenceRepository = App.getPreferenceRepository();
        // アプリバージョン
        final String appVersion = App.getShortVersionName();
        // プッシュ登録を行っているか
        final boolean isPushSettingDone = preferenceRepository.isGcmSettingDone();
        final String oldAppVersion = preferenceRepository.getAppRecentLaunchVersion();
        if (!isPushSettingDone) {
            oldAppVersion.equals(appVersion);
        }
        preferenceRepository.setAppRecentLaunchVersion(appVersion);
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Dialog dialog = getDialog();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Both dimensions match the parent so the tutorial covers the whole screen.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().getAttributes().windowAnimations = R.style.WindowAnimationFading;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The host activity wins over the target fragment; a host that implements neither fails at
        // attach time with IllegalArgumentException.
        if(activity instanceof PushTutorialListener) {
            listener = (PushTutorialListener)activity;
        } else if(getTargetFragment() instanceof PushTutorialListener){
            listener = (PushTutorialListener)getTargetFragment();
        } else {
            throw new IllegalArgumentException("should be implements listener.");
        }
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        // Back-key cancellation reports a decline; touches outside cannot cancel because
        // onCreateDialog turns that off.
        listener.onNegative(TUTORIAL_KEY);
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // A missing bgPath entry leaves the background as the layout defines it; the arguments
        // bundle itself must be set.
        backgroundPath = args.getString("arg.bgPath");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.push_tutorial_fragment, container, false);
        root.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                listener.onPositive(TUTORIAL_KEY);
            }
        });
        root.findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                listener.onNegative(TUTORIAL_KEY);
            }
        });

        // decodeFile returns null for an unreadable file, which leaves the image view empty.
        if (backgroundPath != null) {
            final ImageView bg = (ImageView) root.findViewById(R.id.bg);
            bg.setImageBitmap(BitmapFactory.decodeFile(backgroundPath));
        }
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing here means the onDetach fallback below only fires if a listener is still set
        // when detaching.
        listener = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Leaving without a button press counts as declining, unless onDestroy already dropped the
        // listener.
        if(listener != null) {
            listener.onNegative(TUTORIAL_KEY);
        }
        listener = null;
    }
}
