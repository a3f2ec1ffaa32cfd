package com.samsung.dct.sta.experience;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Backend service to support data sharing with installed apps.
 * 
 * com.samsung.retailagent.experience.IDataShare is IBinder for this service.
 * Bundle data can be sent via "sendData". Current supported action is
 * enabling/disabling Home Key
 *
 */
public class DataShareService extends Service {

	/**
	 * Each bind creates a new binder that holds this service as its context.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return new DataShareBinder(this);
	}

}
