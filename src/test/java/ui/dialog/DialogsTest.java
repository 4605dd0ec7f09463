/*
 * Robolectric tests that show each dialog fragment in a host activity that records its callbacks,
 * then check what the dialog displays and which callbacks reach the host. Every test builds a
 * fresh Host, shows the fragment through the support fragment manager, and then runs
 * executePendingTransactions so that the fragment's view or Dialog exists before the test reads
 * it.
 */
package ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.welsalio.android.viewer.R;

@RunWith(RobolectricTestRunner.class)

public class DialogsTest {

    /** A host that records what the dialogs report. */
    public static class Host extends FragmentActivity implements ConfirmDialogFragment.Listener, ChoiceDialogFragment.Callback {
        /**
         * Callback names in the order they arrive. Each test compares the whole list, so an extra
         * or reordered callback fails it.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Called before super.onCreate, because Android reads an activity's theme when its
            // window is created.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override public void onPositive() { events.add("positive"); }
        @Override public void onNegative() { events.add("negative"); }
        /**
         * Records the result code. The second test expects DialogInterface.BUTTON_NEGATIVE here
         * when the negative button is pressed.
         */
        @Override public void onDialogClick(ChoiceDialogFragment fragment, int resultCode) { events.add("click " + resultCode); }
        @Override public void onDialogCancel(ChoiceDialogFragment fragment) { events.add("cancel"); }
    }

    private Host host() {
        // setup() takes the activity through create, start and resume, so fragments can be shown
        // on it at once.
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    @Test
    public void confirmDialogShowsItsTextsAndReportsBothButtonsAndCancel() {
        Host host = host();
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        // These keys must match the ones ConfirmDialogFragment reads. The title is set but never
        // asserted.
        args.putString("arg.title", "削除");
        args.putString("arg.description", "削除しますか？");
        args.putString("arg.positive", "OK");
        args.putString("arg.negative", "キャンセル");
        dialog.setArguments(args);
        dialog.show(host.getSupportFragmentManager(), "confirm");
        // show() only commits a transaction. Executing it builds the fragment's view, so getView()
        // below is not null.
        host.getSupportFragmentManager().executePendingTransactions();

        assertEquals("削除しますか？", ((TextView) dialog.getView().findViewById(R.id.description)).getText().toString());
        TextView positive = dialog.getView().findViewById(R.id.positive);
        assertEquals("OK", positive.getText().toString());
        positive.performClick();
        dialog.getView().findViewById(R.id.negative).performClick();
        // Cancelling is reported through onNegative, which is why "negative" appears twice in the
        // expected list.
        dialog.onCancel(dialog.getDialog());
        assertEquals(List.of("positive", "negative", "negative"), host.events);
    }

    @Test
    public void choiceDialogReportsTheButtonPressedToItsHost() {
        Host host = host();
        ChoiceDialogFragment dialog = new ChoiceDialogFragment();
        Bundle args = new Bundle();
        // ChoiceDialogFragment takes CharSequence arguments under its own keys, unlike the confirm
        // dialog.
        args.putCharSequence("title", "確認");
        args.putCharSequence("positiveButton", "はい");
        args.putCharSequence("negativeButton", "いいえ");
        dialog.setArguments(args);
        dialog.show(host.getSupportFragmentManager(), "choice");
        host.getSupportFragmentManager().executePendingTransactions();

        // The buttons belong to the AlertDialog itself, not to a fragment layout, so they are
        // reached through getDialog().
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs anything queued on the main looper before the events are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("click " + DialogInterface.BUTTON_NEGATIVE), host.events);
    }

    @Test
    public void progressDialogShowsItsMessage() {
        Host host = host();
        ProgressDialogFragment dialog = ProgressDialogFragment.newInstance("読み込み中");
        dialog.show(host.getSupportFragmentManager(), ProgressDialogFragment.TAG);
        host.getSupportFragmentManager().executePendingTransactions();

        assertTrue(dialog.getDialog().isShowing());
        // The message is read through Robolectric's shadow of ProgressDialog.
        assertEquals("読み込み中", Shadows.shadowOf((ProgressDialog) dialog.getDialog()).getMessage().toString());
    }
}
