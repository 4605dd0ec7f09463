/*
 * Shows IconItems in a grid inside a dialog without a title bar, with a close control that
 * dismisses it. onCreateView creates an empty adapter and copies listener into it. The listener
 * must therefore be set before the view is created, because later changes to the field do not
 * reach the adapter. getContext returns the activity stored in onAttach and gives null after
 * onDetach.
 */
package ui.dialog.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import jp.quatenex.welsalio.android.viewer.R;

/**
 * アイコン一覧メニュー。
 */
public class IconsMenuDialogFragment extends DialogFragment {

    /**
     * クリックイベントハンドラ。
     */
    public interface OnIconSelectedListener {
        void onMenuItemSelected(IconItem item);
    }

    public Context context;

    public View view;

    public GridView gridView;

    public TextView titleView;

    public IconsMenuAdapter adapter;

    public OnIconSelectedListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.view = inflater.inflate(R.layout.icons_menu_dialog_fragment, container, false);

        gridView = (GridView) view.findViewById(R.id.icons_menu_dialog_fragment_grid);

        // アダプタ
        adapter = new IconsMenuAdapter(getActivity());
        // Copied once, so replacing listener afterwards has no effect on clicks.
        adapter.listener = this.listener;
        gridView.setAdapter(adapter);

        // タイトル
        titleView = (TextView) view.findViewById(R.id.title);

        // 閉じる
        view.findViewById(R.id.close).setOnClickListener(new CloseClickListener());

        return view;

    }

    @Override
    public Context getContext() {
        // Returns null before attach and after detach, instead of the platform's own value.
        return context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must be requested before the dialog receives its content view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onDetach() {
        this.context = null;
        super.onDetach();
    }

    /**
     * 閉じるクリック。
     */
    public class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only dismisses. No listener is told about the close.
            dismiss();
        }
    }
}
