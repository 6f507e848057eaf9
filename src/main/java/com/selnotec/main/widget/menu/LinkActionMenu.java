/*
 * Builds a ButtonsMenu of five link actions whose visibility depends on whether the link is HTTP.
 * When it is, copy-link and open-in-browser show; when it is not, only copy-content shows. create
 * constructs the menu, registers the indexes and labels through setItems, and shows it. The base
 * class then asks isItemVisible about each index and calls onMenuItemSelected with the chosen one.
 * Each action checks that the link is non-null and non-empty before it acts.
 */
package com.selnotec.main.widget.menu;

import android.content.Context;
import android.text.ClipboardManager;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;

public class LinkActionMenu extends ButtonsMenu {

    private final int copyLinkIndex = 0;
    private final int copyContentIndex = 1;
    private final int transmitIndex = 2;
    private final int addMemoIndex = 3;
    private final int openBrowserIndex = 4;
    /**
     * indexes and labels are parallel arrays: the label at position i belongs to the index at
     * position i, so reordering one means reordering the other.
     */
    private final int[] indexes = {copyLinkIndex,
                                    copyContentIndex,
                                    transmitIndex,
                                    addMemoIndex,
                                    openBrowserIndex};
    private final int[] labels = {R.string.copy_link,
                                    R.string.copy_content,
                                    R.string.transmit,
                                    R.string.add_memo,
                                    R.string.open_link_by_web_browser};

    private boolean isHttp = false;
    private String link = null;

    private LinkActionMenu(BaseActivity activity, String link, boolean isHttp) {
        super(activity);

        // Both fields are set before setItems, so isHttp already holds its final value when the
        // items are registered.
        this.link = link;
        this.isHttp = isHttp;

        setItems(indexes, labels);
    }

    public static LinkActionMenu create(BaseActivity activity, String link, boolean isHttp) {
        LinkActionMenu menu = new LinkActionMenu(activity, link, isHttp);
        menu.showMenu();
        return menu;
    }

    @Override
    protected boolean isItemVisible(int index) {

        // Example: with isHttp true, indexes 0 and 4 show; with isHttp false, only index 1 shows.
        // Transmit and add-memo are hidden in both cases.
        switch (index) {
        case copyLinkIndex:
            return isHttp;
        case copyContentIndex:
            return !isHttp;
        case transmitIndex:
            return false;
        case addMemoIndex:
            return false;
        case openBrowserIndex:
            return isHttp;
        }

        // Any index outside 0 to 4 is hidden.
        return false;
    }

    @Override
    protected void onMenuItemSelected(int index) {

        switch (index) {
        case copyLinkIndex:
            copyLink();
            break;
        case copyContentIndex:
            copyContent();
            break;
        case transmitIndex:
            transmit();
            break;
        case addMemoIndex:
            addMemo();
            break;
        case openBrowserIndex:
            openInBrowser();
            break;
        }
    }

    private void copyLink() {

        // A null or empty link, or a missing activity, makes the copy a silent no-op with no
        // message.
        if (link == null || link.equals("") || activity == null) {
            return;
        }

        // Uses android.text.ClipboardManager, whose setText replaces the clipboard contents with
        // the link string.
        ClipboardManager cmb = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(link);

        activity.showMessage(activity.getStringRes(R.string.link_has_been_copied_to_clipboard));
    }

    private void copyContent() {

        if (link == null || link.equals("") || activity == null) {
            return;
        }

        ClipboardManager cmb = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(link);

        // Copies the same link string as copyLink; only the confirmation message differs.
        activity.showMessage(activity.getStringRes(R.string.the_text_has_been_copied_to_clipboard));
    }

    private void transmit() {

        if (link == null || link.equals("")) {
            return;
        }

        if (activity == null) {
            return;
        }
    }

    private void addMemo() {

        if (link == null || link.equals("")) {
            return;
        }

        if (activity == null) {
            return;
        }
    }

    private void openInBrowser() {
        if (link == null || link.equals("") || activity == null) {
            return;
        }

        // Passes the link to ActivitySwitcher.openUrl together with the application object from
        // getMainApp, not the activity.
        ActivitySwitcher.openUrl(activity.getMainApp(),link);
    }
}
