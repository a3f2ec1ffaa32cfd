/*
 * Serves IDataShare calls from other apps and lets only packages listed by
 * InstallInfoFromObb.getInstalledApks change device policy. sendData finds the caller's package
 * from its binder uid, rejects unlisted callers with a SecurityException, then runs the requested
 * action under this process's own identity.
 */
package com.samsung.dct.sta.experience;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;

import com.samsung.dct.sta.model.InstallInfoFromObb;
import com.samsung.dct.sta.utils.EdmPolicyUtils;
import com.samsung.dct.sta.utils.Log;
import com.samsung.retailagent.experience.IDataShare;

import java.util.List;

public class DataShareBinder extends IDataShare.Stub {

	private static final String LOG_TAG = "DataShareBinder";
	private Context mContext;

	DataShareBinder(Context ctxt){
		mContext = ctxt;
	}


	@Override
	public boolean sendData(int action, Bundle extras) throws RemoteException {
		boolean result = false;
		int uid = Binder.getCallingUid();
		String pkgName = mContext.getPackageManager().getNameForUid(uid);
		Log.d( LOG_TAG,  String.format("[%d]%s - action %d", uid, pkgName, action) );

		if( !isAppAllowed(pkgName) )
		{
			throw new SecurityException(pkgName + " is not allowed to send intent data");
		}

		// Clearing the calling identity makes the policy call run as this app rather than as the
		// caller; the finally block restores it even when the call throws.
		long token = Binder.clearCallingIdentity();
		try {
			// Only action 1 is handled; any other value does nothing.
			switch (action)
			{
				case 1: // enable/disable the Home key
					boolean enable = extras.getBoolean("enable", true);
					EdmPolicyUtils.enableHomeKey(mContext, enable);
					break;
			}
		} finally {
			Binder.restoreCallingIdentity(token);
			// result is set only to false, so sendData returns false whenever it does not throw.
			result = false;
		}

		return result;
	}

	private boolean isAppAllowed(String pkgName) {
		boolean isAllowed = false;
		List<String> installedApp = InstallInfoFromObb.getInstalledApks(mContext);

		// A null package name from getNameForUid never equals a listed name, so such callers are
		// refused.
		for( String app : installedApp ) {
			if( app.equals(pkgName) ) {
				isAllowed = true;
				break;
			}
		}

		Log.d( LOG_TAG, pkgName + " is allowed to send Intent data");
		return isAllowed;
	}
}
