/*
 * Builds dialogs from view_custom_dialog with a title, a body that is either a message or the
 * caller's view, and two text buttons. The two public two-button forms differ only in the body
 * they pass to showDialog, while showSimpleViewDialog puts a bare view in a dialog. A button tap
 * only calls its listener with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, so the listener
 * must dismiss the dialog itself.
 */
package com.ixvirex.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valterel.kdapp.R;

/**
 * The app's dialogs, all on the customDialog style. Each is shown and returned.
 */
public class OptionDialog {

    /** A dialog with a title, the given view as its body and two buttons. */
    public static Dialog showCustomViewDialog(Context context, String title, View content,
                                              String ok, String cancel,
                                              DialogInterface.OnClickListener okListener,
                                              DialogInterface.OnClickListener cancelListener) {
        return showDialog(context, title, null, content, ok, cancel, okListener, cancelListener);
    }

    /** A dialog with a title, a message and two buttons. */
    public static Dialog showSingleDialog(Context context, String title, String msg,
                                          String ok, String cancel,
                                          DialogInterface.OnClickListener okListener,
                                          DialogInterface.OnClickListener cancelListener) {
        return showDialog(context, title, msg, null, ok, cancel, okListener, cancelListener);
    }

    /** Just the given view in a dialog. */
    public static Dialog showSimpleViewDialog(Context context, View view) {
        // This dialog has no title or buttons; the caller closes it through the returned Dialog.
        Dialog dialog = new Dialog(context, R.style.customDialog);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }

    private static Dialog showDialog(Context context, String title, String msg, View content,
                                     String ok, String cancel,
                                     final DialogInterface.OnClickListener okListener,
                                     final DialogInterface.OnClickListener cancelListener) {
        final Dialog dialog = new Dialog(context, R.style.customDialog);
        // Inflated without a parent, because setContentView gives it the dialog as parent.
        View root = LayoutInflater.from(context).inflate(R.layout.view_custom_dialog, null);

        TextView titleTv = (TextView) root.findViewById(R.id.c_title);
        // A null title hides the title row.
        if (title == null) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(title);
        }

        TextView msgTv = (TextView) root.findViewById(R.id.message);
        FrameLayout contentLayout = (FrameLayout) root.findViewById(R.id.content);
        // A given view replaces the message; without one, the message shows and the content frame
        // is hidden, even when msg is null.
        if (content != null) {
            msgTv.setVisibility(View.GONE);
            // The view must not already have a parent, or addView throws.
            contentLayout.addView(content);
        } else {
            msgTv.setText(msg);
            contentLayout.setVisibility(View.GONE);
        }

        TextView okTv = (TextView) root.findViewById(R.id.positiveButton);
        okTv.setText(ok);
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener leaves the button doing nothing, not even closing the dialog.
                if (okListener != null) {
                    okListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        TextView cancelTv = (TextView) root.findViewById(R.id.negativeButton);
        cancelTv.setText(cancel);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });

        dialog.setContentView(root);
        dialog.show();
        return dialog;
    }
}
