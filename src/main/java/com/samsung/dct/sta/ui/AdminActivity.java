/*
 * Checks at startup whether this app is signed with the same certificates as the "android" system
 * package, and only then goes on to device admin activation. On a mismatch it clears the stored
 * admin flag, removes the active device admin and shows a dialog that cannot be cancelled. Its OK
 * button either kills the process or hands RESULT_KILL back to the caller, depending on
 * isListActivity. On a match it asks for admin rights when the stored preference says they are
 * missing, then finishes at once.
 */
package com.samsung.dct.sta.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.Window;

import com.samsung.dct.receivers.EnterpriseDeviceAdminReceiver;
import com.samsung.dct.retailagent.library.R;
import com.samsung.dct.sta.manager.EnterpriseDeviceMgr;
import com.samsung.dct.utils.Log;
import com.samsung.dct.utils.Preference;

import java.util.HashSet;

/**
 * This class is responsible to activate admin after checking that the application
 * carries the system signature.
 *
 */
public class AdminActivity extends RMActivity {
	
	private static final String TAG =AdminActivity.class.getSimpleName();
	/**
	 * Request code passed with the ACTION_ADD_DEVICE_ADMIN intent.
	 */
	private static final int RESULT_ENABLE = 1;
	private static final String SYSTEM_PACKAGE_NAME = "android";
	private static final int SIG_MISMATCH_DIALOG= 1;
	/**
	 * Result code returned to a calling activity when the signatures do not match, in place of
	 * killing the process.
	 */
	private static final int RESULT_KILL = 200;

	private boolean isListActivity=false;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
			 Log.d(TAG, "[AdminActivity][onCreate]");
			 // Must run before any content is attached to the window, otherwise the window throws.
			 requestWindowFeature(Window.FEATURE_NO_TITLE);
			 
				 try {
						// GET_SIGNATURES is needed so that pkgInfo.signatures is filled in for the
						// comparison.
						PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
						 if(!compareSystemSignature(pkgInfo.signatures))
							 {
							// The admin flag is reset and the admin removed before the dialog
							// appears, so both already reflect the mismatch whatever the user then
							// does.
							Preference.getInstance(getApplicationContext()).setAdmin(false);
							new EnterpriseDeviceMgr(getApplicationContext()).removeActiveAdmin();
							showDialog(SIG_MISMATCH_DIALOG);
						      }
						 else{
							  
						      requestAdminIfInactive();
						      if(isListActivity){ 
						      setResult(RESULT_OK,new Intent());
						      }
						      finish(); 
						        }
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}
			 
		}
	
	 @Override
	    protected Dialog onCreateDialog(int id) {
	    	switch (id) {
			case SIG_MISMATCH_DIALOG:
	    	// With setCancelable(false), the positive button is the only way to leave the dialog.
	    	return createDialog()
	        .setCancelable(false)
	        .setMessage(R.string.signature_mismatch_msg)
	        .setTitle(R.string.signature_mismatch_title)
	        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    if(!isListActivity){
	                    Log.d(TAG,  "[AdminActivity][onClick] : kill process :"+which);
	                    android.os.Process.killProcess(android.os.Process.myPid());
	                    }
	                    else{
	                    	  Log.d(TAG,  "[AdminActivity][onClick] : set result ");
	                    	   Intent returnIntent = new Intent();
	                    	    setResult(RESULT_KILL,returnIntent);  
	                    	    finish();
	                    }
	                }
	            }).create();
			default:
	            return null;
			}
	    	
	    }

	/**
	 * Compares the two certificate sets as sets, so order and duplicates are ignored. For example,
	 * app [A, A] against system [A] gives true, while app [A] against system [A, B] gives false.
	 */
	private boolean compareSystemSignature(Signature[] signatures) {
		PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(SYSTEM_PACKAGE_NAME, PackageManager.GET_SIGNATURES);
        } catch (NameNotFoundException e) {
        	
            e.printStackTrace();
        }
        // A failed system package lookup or missing signatures on either side counts as a
        // mismatch.
        if (pi == null || pi.signatures == null || signatures == null) {
            return false;
        }

        HashSet<Signature> systemSignatures = new HashSet<Signature>();
        for (Signature sig : pi.signatures) {
            systemSignatures.add(sig);
        }
        HashSet<Signature> appSignatures = new HashSet<Signature>();
        for (Signature sig : signatures) {
            appSignatures.add(sig);
        }
        return systemSignatures.equals(appSignatures);
	}
	public void requestAdminIfInactive() {
		Log.d(TAG, "[AdminActivity][isAdminActive]");
		// Whether to ask is decided by the stored preference flag alone, not by querying
		// DevicePolicyManager.
		if (!(Preference.getInstance(getApplicationContext()).isAdmin())) {
			Log.d(TAG, "[AdminActivity][isAdminActive] : admin activate is false ");
			ComponentName deviceAdmin = new ComponentName(getApplicationContext(),
					EnterpriseDeviceAdminReceiver.class);
			Intent intent = new Intent(
		            DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);
		        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
		                "Additional text explaining why this needs to be added.");
		        startActivityForResult(intent, RESULT_ENABLE);
		}
	}
}
