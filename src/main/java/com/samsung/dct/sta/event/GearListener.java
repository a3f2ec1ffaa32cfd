/*
 * Reacts to an accessory being attached by announcing the configured gear package again as newly
 * added. On the attach action, when the configuration names a package, it builds a PACKAGE_ADDED
 * intent whose data is "package:<name>", chooses a receiver flag by SDK level, adds the package's
 * uid and the user id as extras, and passes it to LibraryApp.broadcastIntent. Every other action
 * is only logged.
 */
package com.samsung.dct.sta.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.samsung.dct.sta.LibraryApp;
import com.samsung.dct.sta.config.ConfigSettings;
import com.samsung.dct.sta.utils.Log;
import com.samsung.dct.utils.StaUtils;

public class GearListener extends BroadcastReceiver {

	private static final String LOG_TAG = "GearReciever";
	public static final String GEAR_HOST_MANAGER_PACKAGE = "com.samsung.android.hostmanager";
	public static final String EXTRA_USER_HANDLE = "android.intent.extra.user_handle";
	public static final String ACTION_CONNECT = "android.accessory.device.action.CONNECT";
	public static final String ACTION_DEVICE_ATTACHED = "android.accessory.device.action.ATTACHED";

	public static final String ACTION_DEVICE_DETACHED = "android.accessory.device.action.DETACHED";
	public static final String ACTION_DISCONNECT = "android.accessory.device.action.DISCONNECT";

	public static final int FLAG_RECEIVER_NO_ABORT = 0x08000000; // android.content.Intent.FLAG_RECEIVER_NO_ABORT
	public static final int FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT = 0x04000000; // android.content.Intent.FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT

	@Override
	public void onReceive(Context context, Intent intent) {
		Context appContext = context.getApplicationContext();

		String action = intent.getAction();
		Log.d( LOG_TAG, action);

		if (action.equals(ACTION_DEVICE_ATTACHED)) {

			String gearPkg = ConfigSettings.instance(context).getGearApkPkgName();
			// With no gear package configured, nothing is broadcast.
			if ( null != gearPkg )
			{
				Intent gearIntent = new Intent(
						Intent.ACTION_PACKAGE_ADDED,
						Uri.fromParts("package", gearPkg, null)
						);
				// setFlags replaces any flags set before, so exactly one of the two constants ends
				// up on the intent: the first below KitKat, the second from KitKat on.
				if( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ) {
					gearIntent.setFlags(FLAG_RECEIVER_NO_ABORT);
				} else {
					gearIntent.setFlags(FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT);
				}

				// The extras carry the uid that StaUtils reports for the gear package and the
				// process-wide LibraryApp.myUserId under the user handle key.
				Bundle uidBundle = new Bundle();
				uidBundle.putInt(Intent.EXTRA_UID, StaUtils.getPackageUid(appContext, gearPkg));
				uidBundle.putInt(EXTRA_USER_HANDLE, LibraryApp.myUserId);
				gearIntent.putExtras(uidBundle);

				LibraryApp.broadcastIntent(gearIntent, 5000L);
			}
		}
	}
}
