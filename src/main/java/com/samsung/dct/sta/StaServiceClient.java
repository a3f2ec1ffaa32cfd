/*
 * The first getInstance call creates the one client and starts binding with the application
 * context, so the binding is not tied to any caller's activity. Until onServiceConnected has
 * stored the binder, every forwarding method logs and returns false or does nothing, so a caller
 * that needs a result should wait for onStaServiceConnected. The connection callbacks swap
 * mService and notify a snapshot of the listeners. Each forwarding method reads mService once into
 * a local, so a disconnect between the null check and the call gives a logged RemoteException,
 * never a NullPointerException.
 */
package com.samsung.dct.sta;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.dct.sta.service.IRetailMediaInstallerCallback;
import com.samsung.dct.sta.service.IStaService;
import com.samsung.dct.sta.service.StaService;
import com.samsung.dct.utils.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide client of StaService: binds to it once and forwards calls to its IStaService
 * binder, without checked exceptions. Listeners registered by tag hear of connect and disconnect.
 */
public class StaServiceClient {

    private static final String TAG = "StaServiceClient";

    /**
     * Guards creation of the singleton so that two threads calling getInstance at once cannot bind
     * twice.
     */
    private static final Object mSync = new Object();
    private static StaServiceClient gStaServiceClient;

    public interface IStaServiceListener {
        void onStaServiceConnected();

        void onStaServiceDisconnected();
    }

    private final Context mAppContext;
    /**
     * Written by the connection callbacks and read from any caller's thread; volatile makes a new
     * binder, or the null set on disconnect, visible without a lock.
     */
    private volatile IStaService mService;
    /**
     * Keyed by tag, so a caller that registers again replaces its old listener instead of being
     * told twice; the linked map keeps notification in registration order.
     */
    private final Map<String, IStaServiceListener> mListeners = new LinkedHashMap<String, IStaServiceListener>();

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = IStaService.Stub.asInterface(binder);
            Log.i(TAG, "StaService connected");
            for (IStaServiceListener listener : getListeners()) {
                listener.onStaServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            Log.i(TAG, "StaService disconnected");
            for (IStaServiceListener listener : getListeners()) {
                listener.onStaServiceDisconnected();
            }
        }
    };

    private StaServiceClient(Context appContext) {
        mAppContext = appContext;
        // BIND_AUTO_CREATE starts StaService if it is not running; this class never unbinds, so
        // the binding lasts as long as the singleton.
        mAppContext.bindService(new Intent(mAppContext, StaService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    public static StaServiceClient getInstance(Context context) {
        synchronized (mSync) {
            if (gStaServiceClient == null) {
                gStaServiceClient = new StaServiceClient(context.getApplicationContext());
            }
            return gStaServiceClient;
        }
    }

    /** Registers the listener under the tag, replacing an earlier one; told at once if connected. */
    public void setListener(String tag, IStaServiceListener listener) {
        synchronized (mListeners) {
            mListeners.put(tag, listener);
        }
        // A listener added after the connection would otherwise never hear onStaServiceConnected,
        // because that callback has already run.
        if (mService != null) {
            listener.onStaServiceConnected();
        }
    }

    private List<IStaServiceListener> getListeners() {
        synchronized (mListeners) {
            // Copying under the lock lets the listeners be called without holding it, so a
            // listener may call setListener from its callback without a
            // ConcurrentModificationException.
            return new ArrayList<IStaServiceListener>(mListeners.values());
        }
    }

    /** False when the service is not connected or the install failed. */
    public boolean installRetailFiles(String password, String optionalDir, IRetailMediaInstallerCallback callback) {
        IStaService service = mService;
        if (service == null) {
            Log.e(TAG, "installRetailFiles: StaService not connected");
            return false;
        }
        try {
            return service.installRetailFiles(password, optionalDir, callback);
        } catch (RemoteException e) {
            Log.e(TAG, "installRetailFiles failed", e);
            return false;
        }
    }

    public void uninstallRetailFiles() {
        IStaService service = mService;
        if (service == null) {
            Log.e(TAG, "uninstallRetailFiles: StaService not connected");
            return;
        }
        try {
            service.uninstallRetailFiles();
        } catch (RemoteException e) {
            Log.e(TAG, "uninstallRetailFiles failed", e);
        }
    }

    public void startComplianceMonitoring() {
        IStaService service = mService;
        if (service == null) {
            Log.e(TAG, "startComplianceMonitoring: StaService not connected");
            return;
        }
        try {
            service.startComplianceMonitoring();
        } catch (RemoteException e) {
            Log.e(TAG, "startComplianceMonitoring failed", e);
        }
    }

    public void onDecryptionStart() {
        IStaService service = mService;
        if (service == null) {
            Log.e(TAG, "onDecryptionStart: StaService not connected");
            return;
        }
        try {
            service.onDecryptionStart();
        } catch (RemoteException e) {
            Log.e(TAG, "onDecryptionStart failed", e);
        }
    }
}
