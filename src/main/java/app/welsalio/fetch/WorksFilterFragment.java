/*
 * Shows a created-date filter button for works. Tapping it opens a dialog around a TermDrumPicker,
 * and the chosen term becomes a URL passed to the host activity through OnWorksFilterListener. The
 * term is kept in optionTerm as a yyyyMM or yyyyMMdd digit string, saved across recreation, and
 * drawn on the button by showTerm.
 */
package app.welsalio.fetch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import app.welsalio.config.WelsalioUrls;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.ui.widget.TermDrumPicker;

public class WorksFilterFragment extends Fragment {

	public OnWorksFilterListener filterListener;

	public String optionTerm;

	public TermDrumPicker drumPicker;

	public View drumPickerView;

	public TextView createdText;

	public interface OnWorksFilterListener {
		void onFilterChanged(String url);
	}

	@Override
	public void onAttach(Activity activity) {
		// Fails fast when the host activity cannot receive filter changes, before the base attach
		// runs.
		if (!(activity instanceof OnWorksFilterListener)) {
			throw new ClassCastException("Activity should be implements WorksWelsalioFilterFragment.OnWorksFilterListener");
		}
		filterListener = (OnWorksFilterListener) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_works_welsalio, container, false);

		createdText = (TextView) v.findViewById(R.id.btn_created);
		v.findViewById(R.id.btn_created_root).setOnClickListener(new FilterClickListener());

		// Inflated without a parent so the picker can later become the dialog's view; the same
		// picker instance is reused for every dialog.
		drumPickerView = inflater.inflate(R.layout.term_drum_picker, null);
		drumPicker = (TermDrumPicker) drumPickerView.findViewById(R.id.drum);

		// On recreation the saved term is restored and redrawn, so the label matches the filter.
		if (savedInstanceState != null) {
			optionTerm = savedInstanceState.getString("bundle.key.optionTerm");
			showTerm(optionTerm);
		}

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		filterListener = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("bundle.key.optionTerm", optionTerm);
		super.onSaveInstanceState(outState);
	}

	public class FilterClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// A view can have only one parent, so the picker is removed from the previous dialog
			// before setView adds it again.
			if (drumPicker.getParent() != null) {
				((ViewGroup) drumPicker.getParent()).removeView(drumPicker);
			}

			// If the picker could not initialise, a toast is shown instead of the dialog.
			if (drumPicker.initFailed) {
				Toast.makeText(getActivity(), getResources().getString(R.string.works_error_not_supported),
					Toast.LENGTH_LONG).show();
				return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setTitle(getActivity().getString(R.string.works_filter_label_title))
				.setCancelable(true)
				.setPositiveButton(getActivity().getString(R.string.works_filter_label_term_btn_ok),
					new TermOkClickListener())
				.setNeutralButton(getActivity().getString(R.string.works_filter_label_term), new ClearClickListener())
				.setNegativeButton(getActivity().getString(R.string.works_filter_label_btn_cancel),
					new CancelClickListener(WorksFilterFragment.this))
				.setCancelable(true)
				.setView(drumPicker)
				.show();
		}
	}

	public class ClearClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Clears the term, sends the listener the URL that ends in ?q=, and restores the
			// default label.
			optionTerm = null;
			String url = buildFilterUrl(null);
			filterListener.onFilterChanged(url);

			showTerm(null);
		}
	}

	public class TermOkClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// 明示的に確定
			drumPicker.adjustNow();

			optionTerm = null;
			int year = drumPicker.getYear();
			int month = drumPicker.getMonth();
			int day = drumPicker.getDay();

			// Month and day are zero-padded, so month 3 and day 7 end the yyyyMMdd string with
			// 0307. Day 0 with month 3 gives yyyyMM ending in 03. A zero year or month leaves
			// optionTerm null, so the unfiltered URL is sent.
			if (day > 0) {
				if (year > 0 && month > 0 && day > 0) {
					optionTerm = String.format(Locale.JAPAN, "%04d%02d%02d", year, month, day);
				}
				else if (year > 0 && month > 0 && day <= 0) {
					optionTerm = String.format(Locale.JAPAN, "%04d%02d", year, month);
				}
				else {
					optionTerm = null;
				}
			}
			else {
				if (year > 0 && month > 0) {
					optionTerm = String.format(Locale.JAPAN, "%04d%02d", year, month);
				}
				else {
					optionTerm = null;
				}
			}

			String url = buildFilterUrl(optionTerm);
			filterListener.onFilterChanged(url);

			showTerm(optionTerm);
		}
	}

	/**
	 * Always starts with the works URL plus ?q=. A non-empty term adds &ci= followed by the term,
	 * while null or empty adds nothing.
	 */
	public String buildFilterUrl(String term) {
		// start with welsalio works.
		StringBuilder url = new StringBuilder(WelsalioUrls.WELSALIO_WORKS_URL);
		url.append("?q=");

		if (!TextUtils.isEmpty(term)) {
			url.append("&ci=");
			url.append(term);
		}

		return url.toString();
	}

	/**
	 * Picks the label by term length: 6 digits show year and month, 8 show year, month and day,
	 * and null or any other length shows the works_created text.
	 */
	public final void showTerm(String term) {

		if (term != null) {
			if (term.length() == 6) {
				int year = Integer.valueOf(term.substring(0, 4));
				int month = Integer.valueOf(term.substring(4, 6));
				createdText.setText(String.format(Locale.JAPAN, "%4d年%2d月", year, month));
				return;
			}
			else if (term.length() == 8) {
				int year = Integer.valueOf(term.substring(0, 4));
				int month = Integer.valueOf(term.substring(4, 6));
				int day = Integer.valueOf(term.substring(6, 8));
				createdText.setText(String.format(Locale.JAPAN, "%4d年%2d月%2d日", year, month, day));
				return;
			}
		}

		createdText.setText(getResources().getString(R.string.works_created));
	}

}
