/*
 * A dialog pinned to the bottom of the screen that subclasses fill by assigning mContentView
 * before calling show. show then sizes that view to the full display width and makes the dialog
 * cancellable by back or by a touch outside it.
 */
package com.ixvirex.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.valterel.kdapp.R;

public class BottomDialog extends Dialog  implements
        View.OnClickListener {

    protected Context mContext = null;
    protected View mContentView = null;
    protected Handler mHandler = new Handler();

    public BottomDialog(Context context) {
        super(context, R.style.customDialog);
        getWindow().setGravity(Gravity.BOTTOM);
        mContext = context;
    }

    @Override
    public void show() {

        // With no content view assigned, none of the sizing or cancel settings are applied and the
        // base dialog is shown as is.
        if (mContentView != null) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dm.widthPixels,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            setContentView(mContentView, params);
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        }
        super.show();
    }

    @Override
    public void dismiss() {

        // Clearing the view means a later show will not re-apply content or width unless a
        // subclass assigns mContentView again.
        if (mContentView != null) {
            mContentView = null;
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {

    }
    
}
