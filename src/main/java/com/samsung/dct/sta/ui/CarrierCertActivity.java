package com.samsung.dct.sta.ui;

import android.os.Bundle;
import android.view.View;

import com.samsung.dct.retailagent.library.R;
import com.samsung.dct.sta.StaInstaller;

/**
 * Activity that shows the carrier certificate installation dialog through the StaInstaller class.
 * 
 */
public class CarrierCertActivity extends RMActivity{
	private StaInstaller staInstaller;
	public static final String KEY_IS_CONTENT_INSTALLING = "IsContentInstall";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carrier_cert);
		staInstaller = StaInstaller.getInstance(this);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 * Calls #start() of the StaInstaller class.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// The installer is started and stopped in step with this activity's visibility, in onStart
		// and onStop.
		staInstaller.start(this);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 * Calls #stop() of the StaInstaller class.
	 */
	@Override
	protected void onStop() {
        staInstaller.stop(this);
        super.onStop();
		// Once the activity is no longer visible it finishes, so it is never returned to.
		if(!this.isFinishing()){
			this.finish();
		}
	}

	/**
	 * @param view
	 * Button listener for cancel button in cert installing dialog
	 */
	public void onCancel(View view) {
	    staInstaller.onCancel(view);
	    // Cancel notifies the installer and closes the activity. Confirm leaves it open.
	    this.finish();
	}
	
	/**
	 * @param view
	 * Button listener for confirm button in cert installing dialog
	 */
	public void onConfirm(View view) {
	    staInstaller.onConfirm(view);
	}
}
