/*
 * Base activity that tracks at most one alert dialog and one progress dialog and dismisses both on
 * finish and destroy. A dialog built through createDialog replaces any earlier one when shown, and
 * showProgressDialog likewise replaces the current progress dialog. Neither is shown once the
 * activity is finishing. Every activity launch gets flags that keep the target out of recents and
 * clear activities above it. Pausing while another package is in front finishes the whole task
 * affinity.
 */
package com.samsung.dct.sta.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.dct.retailagent.library.R;
import com.samsung.dct.sta.LibraryApp;
import com.samsung.dct.utils.StaUtils;

/**
 * Provides a method to manage dialog and progress dialog lifetime and is accessible from every screen. 
 */
public class RMActivity extends Activity {
    private ProgressDialog mProgressDlg;
    private AlertDialog mDlg;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new instance starts with no tracked alert dialog.
        mDlg = null;
        // App state 2: factory reset pending
        if (LibraryApp.getSettings().getAppState() == 2) {
            showProgressDialog(getString(R.string.factory_reset_wait));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Compares by package name, so opening another of this app's screens does not trigger it.
        // Switching to a different app in front makes finishAffinity close this activity and the
        // activities below it in the task that share its affinity.
        final String topPkg = StaUtils.getTopPackage(getApplicationContext());
        if (!getApplicationInfo().packageName.equals(topPkg)) {
        	finishAffinity();
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before the window goes away; a dialog still showing at destroy is
        // reported as a leaked window.
        closeDialog();
        closeProgressDialog();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // finish closes both dialogs too, so they vanish at once rather than waiting for
        // onDestroy.
        closeDialog();
        closeProgressDialog();
        super.finish();
    }

    public AlertDialog.Builder createDialog() {
        return new RMDialog(this);
    }

    /**
     * The reference is always cleared, even if the dialog was already dismissed, so the next show
     * starts clean.
     */
    void closeDialog() {
        if (mDlg != null && mDlg.isShowing()) {
            mDlg.dismiss();
        }
        mDlg = null;
    }

    public ProgressDialog getProgressDialog() {
        return mProgressDlg;
    }

    public void closeProgressDialog() {
        if (isProgressShowing()) {
            mProgressDlg.dismiss();
        }
        mProgressDlg = null;
    }

    public boolean isProgressShowing() {
        return mProgressDlg != null && mProgressDlg.isShowing();
    }

    /**
     * Replaces any current progress dialog. It returns null when the activity is finishing, so
     * callers must handle null.
     */
    ProgressDialog showProgressDialog(final CharSequence title, final CharSequence message, final boolean indeterminate) {
        closeProgressDialog();
        if (!isFinishing()) {
            mProgressDlg = ProgressDialog.show(this, title, message, indeterminate);
        }
        return mProgressDlg;
    }

    public ProgressDialog showProgressDialog(final CharSequence message) {
        return showProgressDialog("", message, false);
    }

    private void addActivityFlags(final Intent intent) {
        // ORs the flags onto the existing ones, so flags set by the caller are kept.
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        addActivityFlags(intent);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode, final Bundle options) {
        addActivityFlags(intent);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startActivity(final Intent intent) {
        addActivityFlags(intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivity(final Intent intent, final Bundle options) {
        addActivityFlags(intent);
        super.startActivity(intent, options);
    }
    
    /**
     * Goes through this.startActivity(Intent) so the flags are added.
     */
    public void startActivity(final Class<?> cls) {
        final Intent intent = new Intent(this, cls);
        this.startActivity(intent);
    }

    /**
     * Builder whose show() first closes the tracked dialog and then records the new one in mDlg,
     * so only one alert is tracked and finish or onDestroy can dismiss it.
     */
    private class RMDialog extends AlertDialog.Builder {
        public RMDialog(final Context context) {
            super(context);
        }

        @Override
        public AlertDialog show() {
            closeDialog();
            AlertDialog ret = null;
            if (!isFinishing()) {
                // Stored in mDlg and returned; the result stays null when the activity is
                // finishing.
                ret = mDlg = super.show();
            }
            return ret;
        }
    }
}
