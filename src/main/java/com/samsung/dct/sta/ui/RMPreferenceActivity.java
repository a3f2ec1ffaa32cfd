/*
 * Preference-screen counterpart of RMActivity. It tracks at most one alert dialog and one progress
 * dialog, closes both on finish and destroy, and adds exclude-from-recents and clear-top flags to
 * every activity launch. Pausing while another package is in front finishes the task affinity.
 * Unlike RMActivity, it does no app-state check on create, logs when it dismisses a progress
 * dialog, and offers a short toast helper.
 */
package com.samsung.dct.sta.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.samsung.dct.sta.utils.Log;
import com.samsung.dct.utils.StaUtils;

public class RMPreferenceActivity extends PreferenceActivity {

	/**
	 * Taken per instance from getClass(), so a subclass's logs carry the subclass's full class
	 * name.
	 */
	protected final String LOG_TAG = this.getClass().getName();
	
    private ProgressDialog mProgressDlg;
    private AlertDialog mDlg;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDlg = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a different package in front triggers finishAffinity; this app's own screens do
        // not.
        final String topPkg = StaUtils.getTopPackage(getApplicationContext());
        if (!getApplicationInfo().packageName.equals(topPkg)) {
        	finishAffinity();
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before the window is torn down so none stays attached to it.
        closeDialog();
        closeProgressDialog();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Closes both dialogs at once rather than waiting for onDestroy.
        closeDialog();
        closeProgressDialog();
        super.finish();
    }

    public AlertDialog.Builder createDialog() {
        return new RMDialog(this);
    }

    /**
     * The reference is always cleared, so the next show starts clean.
     */
    void closeDialog() {
        if (mDlg != null && mDlg.isShowing()) {
            mDlg.dismiss();
        }
        mDlg = null;
    }

    ProgressDialog getProgressDialog() {
        return mProgressDlg;
    }

    void closeProgressDialog() {
        if (isProgressShowing()) {
            Log.i(LOG_TAG, "Dismiss progress dialog");
            mProgressDlg.dismiss();
        }
        mProgressDlg = null;
    }

    boolean isProgressShowing() {
        return mProgressDlg != null && mProgressDlg.isShowing();
    }

    /**
     * Replaces any current progress dialog; it returns null when the activity is finishing.
     */
    ProgressDialog showProgressDialog(final CharSequence title, final CharSequence message, final boolean indeterminate) {
        closeProgressDialog();
        if (!isFinishing()) {
            mProgressDlg = ProgressDialog.show(this, title, message, indeterminate);
        }
        return mProgressDlg;
    }

    ProgressDialog showProgressDialog(final CharSequence message) {
        return showProgressDialog("", message, false);
    }
    
    /**
     * Short-duration toast shown on this activity.
     */
    void showToast(final String msg) {
    	 Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void addActivityFlags(final Intent intent) { 
    	// ORs the flags in, so flags already on the intent are kept.
    	intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS 
    			| Intent.FLAG_ACTIVITY_CLEAR_TOP); 
    }

    @Override 
    public void startActivityForResult(Intent intent, int requestCode) {
	    addActivityFlags(intent); 
	    super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		addActivityFlags(intent); 
		super.startActivityForResult(intent, requestCode, options);
	}

	@Override
	public void startActivity(Intent intent) {
		addActivityFlags(intent); 
		super.startActivity(intent);
	}

	@Override
	public void startActivity(Intent intent, Bundle options) {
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
	 * Protected so subclasses can use it; show() closes the tracked dialog before recording the
	 * new one in mDlg.
	 */
	protected class RMDialog extends AlertDialog.Builder {
		public RMDialog(final Context context) {
			super(context);
		}

		@Override
		public AlertDialog show() {
			closeDialog();
			AlertDialog ret = null;
			if (!isFinishing()) {
				// Stays null when the activity is finishing, and nothing is recorded.
				ret = mDlg = super.show();
			}
			return ret;
		}
	}
}
