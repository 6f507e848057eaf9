/*
 * Wraps an AlertDialog with a title, a message and two buttons that forward to a
 * ConfirmDialogs.DialogListener; the dialog is built once in the constructor, shown by show and
 * released by dismiss, after which this instance can no longer show anything.
 */
package com.selnotec.main.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.selnotec.main.misc.AppLogger;

/**
 * 按钮确认的框.
 */
public class ConfirmDialog {
    private AlertDialog dialog = null;
    private View contentView = null;

    public ConfirmDialog(Context context, String title, String body, String confirmText,
                         String cancelText, final ConfirmDialogs.DialogListener listener) {
        // With no context the dialog stays null, so show and dismiss both return without doing
        // anything.
        if (context == null) {
            AppLogger.logError("ModelDialog, context is null.");
            return;
        }

        // 弹出一个对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(body);
        // Not cancelable, so the back key cannot close it and the user has to pick one of the two
        // buttons.
        builder.setCancelable(false);
        builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel();
            }
        });
        builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirm();
            }
        });

        this.dialog = builder.create();
    }

    public void show() {
        if (this.dialog == null) {
            return;
        }

        this.dialog.show();
    }

    public void dismiss() {
        if (this.dialog == null) {
            return;
        }

        this.dialog.dismiss();
        if (this.contentView != null) {
            ViewGroup parentView = (ViewGroup) this.contentView.getParent();
            if (parentView != null) {
                parentView.removeView(this.contentView);
            }
            this.contentView = null;
        }
        // Clearing the reference makes later show calls no-ops, so a new ConfirmDialog is needed
        // to ask again.
        this.dialog = null;
    }
}
