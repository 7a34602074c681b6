/*
 * Gives each screen one progress dialog, created on first use and reused with a new message on
 * later calls. dismissDialog hides it, and touching outside does not close it.
 */
package com.ixvirex.base;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: a support FragmentActivity with one shared progress dialog.
 */
public class BaseActivity extends FragmentActivity {

    private ProgressDialog mProgressDialog = null;

    public void showProgressDialog(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    public void dismissDialog() {
        // Does nothing when no dialog was ever created or it is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
