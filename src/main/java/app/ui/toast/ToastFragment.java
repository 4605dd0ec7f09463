/*
 * Fragment that shows a toast-like view with an optional icon and message taken from its
 * arguments. It removes itself by popping the back stack up to and including BACK_STACK_TAG. That
 * pop happens in three ways: a tap on the view, a runnable run five seconds after onStart, or
 * onStop. Each pop swallows any exception it throws.
 */
package app.ui.toast;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.R;

public class ToastFragment extends android.support.v4.app.Fragment {

	public static final String TAG = ToastFragment.class.getSimpleName();

	public static final String BACK_STACK_TAG = TAG + ".backStack";

	public View toastView;

	public HideRunnable hideTask;

	public class DismissClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			try {
				ToastFragment.this.getFragmentManager().popBackStack(BACK_STACK_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			} catch (Exception ignored) {}
		}
	}

	public class HideRunnable implements Runnable {
		@Override
		public void run() {
			try {
				ToastFragment.this.getFragmentManager().popBackStack(BACK_STACK_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			} catch (Exception ignored) {}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		// getArguments must be non-null. A missing iconResId hides the icon, and messageResId
		// takes precedence over a plain message CharSequence.
		Bundle args = getArguments();
		toastView = inflater.inflate(jp.quatenex.welsalio.android.viewer.R.layout.toast_fragment, null);
		ImageView iconView = ((ImageView) toastView.findViewById(R.id.icon));
		if (args.containsKey("iconResId")) {
			iconView.setImageResource(args.getInt("iconResId"));
		} else {
			iconView.setVisibility(View.GONE);
		}

		TextView messageView = (TextView) toastView.findViewById(R.id.message);
		if (args.containsKey("messageResId")) {
			messageView.setText(args.getInt("messageResId"));
		} else if (args.containsKey("message")) {
			messageView.setText(args.getCharSequence("message"));
		} else {
			messageView.setVisibility(View.GONE);
		}

		toastView.setOnClickListener(new DismissClickListener());

		return toastView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onStart() {
		super.onStart();
		hideTask = new HideRunnable();
		// A fresh runnable is made on each start so that onStop cancels exactly the one posted
		// here.
		toastView.postDelayed(hideTask, 5000L);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (toastView != null) {
			// The pending timer is cancelled before the pop, so the delayed pop does not fire
			// later.
			toastView.removeCallbacks(hideTask);
			try {
				getFragmentManager().popBackStack(BACK_STACK_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			} catch (Exception ignored) {}
		}
	}
}
