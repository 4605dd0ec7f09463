/*
 * Carries out the action chosen in a ShareDialogFragment's menu, using the title, body and link
 * stored in that dialog's arguments. Each selection first sends an analytics event for the item
 * id, then opens an app or web page, copies to the clipboard, or starts a chooser, depending on
 * the id. Afterwards it dismisses the dialog and calls the dialog's fallbackListener if one is
 * set. The Facebook case instead shows a message dialog when sharing is not supported, and then
 * returns without dismissing.
 */
package app.share.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;

import ui.dialog.ChoiceDialogFragment;
import ui.dialog.menu.IconItem;
import ui.dialog.menu.IconsMenuDialogFragment;

import java.net.URLEncoder;

import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.data.googleanalytics.GoogleAnalyticsData;

/**
 * 共有メニュー選択時のハンドラクラスです。
 */
public class ShareMenuHandler implements IconsMenuDialogFragment.OnIconSelectedListener {

    /**
     * The dialog supplies both the arguments and the context, and is dismissed after an action.
     */
    public final ShareDialogFragment dialog;

    public ShareMenuHandler(ShareDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onMenuItemSelected(IconItem item) {
        Bundle args = dialog.getArguments();
        String title = args.getString(ShareDialogFragment.ARG_TITLE);
        String link = args.getString(ShareDialogFragment.ARG_LINK);
        String body = args.getString(ShareDialogFragment.ARG_BODY);
        ShareIntentHelper helper = new ShareIntentHelper(dialog.context);
        final int itemId = item.iconId;
        // Sent for every selection, including ids with no case below, before any action runs.
        App.sendAnalyticsEvent(GoogleAnalyticsData.getGAEventShare(dialog.getActivity(), itemId));
        switch (itemId) {
        case ShareDialogFragment.ITEM_ID_LINE:
            // falls back to the link itself when the LINE URL cannot be built
            String lineUrl = link;
            try {
                // URLEncoder turns a space into a plus sign, so a body of "a b" becomes "a+b"
                // before being placed in the format string.
                String encodedText = URLEncoder.encode(body, "UTF-8");
                lineUrl = String.format(helper.context.getResources().getString(R.string.share_dialog_fragment_menu_item_line_url), encodedText);
            } catch (Exception ex) {
            }
            // Success breaks out of the switch; an ActivityNotFoundException falls through to the
            // default LINE URL below; any other exception ends the case without a second attempt.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(lineUrl));
                helper.context.startActivity(intent);
                break;
            } catch (ActivityNotFoundException ex) {
                // opens the default LINE URL below
            } catch (Exception ex) {
                break;
            }
            // Opens the default LINE URL resource; if nothing can handle it either, nothing else
            // is tried.
            try {
                Intent intentDefaultUrl = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(helper.context.getResources().getString(R.string.share_dialog_fragment_menu_item_line_default)));
                helper.context.startActivity(intentDefaultUrl);
            } catch (ActivityNotFoundException ex) {
            }
            break;
        case ShareDialogFragment.ITEM_ID_TWITTER:
            try {
                // Uri.encode turns a space into %20, unlike URLEncoder above, so "a b" becomes
                // text=a%20b.
                String url = "https://twitter.com/intent/tweet?text=" + Uri.encode(body);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                helper.context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // When no app can view the URL, the body is shared through the generic text path
                // instead.
                helper.shareText(body);
            }
            break;
        case ShareDialogFragment.ITEM_ID_FACEBOOK:
            // The early return skips both the dismissal and the fallbackListener call, leaving the
            // share menu open under the message dialog.
            try {
                helper.shareToFacebook(link);
            } catch (UnsupportedOperationException ex) {
                showFacebookUnavailableDialog(dialog.getActivity());
                // the share dialog is not dismissed in this case
                return;
            }
            break;
        case ShareDialogFragment.ITEM_ID_HATENA:
            // The link is appended as is, without encoding, after the entry path.
            Uri uriHatena = Uri.parse("http://b.hatena.ne.jp/entry.touch/" + link);
            Intent intentHatena = new Intent(Intent.ACTION_VIEW, uriHatena);
            helper.context.startActivity(intentHatena);
            break;
        case ShareDialogFragment.ITEM_ID_OPEN_SYSTEM_BROWSER:
            // Neither this case nor the Hatena case catches exceptions from startActivity, so a
            // failure leaves the method before the dismissal below.
            Uri uriBrowser = Uri.parse(link);
            Intent intentBrowser = new Intent(Intent.ACTION_VIEW, uriBrowser);
            helper.context.startActivity(intentBrowser);
            break;
        case ShareDialogFragment.ITEM_ID_URL:
            try {
                // Every exception here, including a missing clipboard service, is swallowed, and
                // the confirmation message is then not shown.
                ClipboardManager cmb = (ClipboardManager)helper.context.getSystemService(Activity.CLIPBOARD_SERVICE);
                cmb.setText(link);
                App.getDataManager().showResource(R.string.share_utility_share_to_clipboard_completed_label);
            } catch (Exception ex) {
            }
            break;
        case ShareDialogFragment.ITEM_ID_MAIL:
            // ACTION_SENDTO with a mailto: URI limits the choices to mail apps; subject and text
            // come from the title and body arguments.
            Intent intTo = new Intent(Intent.ACTION_SENDTO);
            intTo.setData(Uri.parse("mailto:"));
            intTo.putExtra(Intent.EXTRA_SUBJECT, title);
            intTo.putExtra(Intent.EXTRA_TEXT, body);
            helper.context.startActivity(Intent.createChooser(intTo,
                    helper.context.getString(R.string.share_utility_share_to_mail_chooser_title_label)));
            break;
        case ShareDialogFragment.ITEM_ID_OTHER:
            helper.shareText(body);
            break;
        default:
        }
        
        try {
            // Calls onDismiss directly, which also tells listener2 that the dialog was hidden; if
            // it throws, the fallbackListener is skipped as well.
            dialog.onDismiss(dialog.getDialog());

            if (dialog.fallbackListener != null) {
                dialog.fallbackListener.onMenuItemSelected(item);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Facebookで共有できないことを知らせるダイアログを表示します。
     * @param activity 表示を行うアクティビティ。
     */
    private void showFacebookUnavailableDialog(final Activity activity) {
        Context c = activity;
        Bundle args = new Bundle();
        args.putCharSequence("title", c.getText(R.string.share_utility_fail_facebook_not_available));
        args.putCharSequence("positiveButton", c.getText(android.R.string.ok));
        ChoiceDialogFragment messageDialog = new ChoiceDialogFragment();
        messageDialog.setArguments(args);
        // "cancelable" is never put in args, so the default true always applies.
        messageDialog.setCancelable(args.getBoolean("cancelable", true));
        messageDialog.show(dialog.getFragmentManager(), ShareDialogFragment.MESSAGE_TAG);
    }
}
