/*
 * Spans two threads. The overlay window is added on the main thread, and its touch callbacks post
 * message 3 to this thread's handler; all monitoring state changes and listener calls then happen
 * on this thread. The timeout is a delayed message 6 on the same handler. It is reposted on each
 * start or counted input and removed on stop or demo-on-top. getHandler needs the looper, so
 * start() must be called first.
 */
package com.samsung.dct.sta.input;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.samsung.dct.sta.config.ConfigSettings;
import com.samsung.dct.utils.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Watches user input through a 0x0 overlay window that gets the touches outside it. After
 * message 2 (start) or 5 (demo app on top) and until 4 (stop), each input is told to the
 * listeners and sent to the analytics handler as message 3. After 2 or an input, no input for
 * ConfigSettings.inputTimeout() ms gives one onInputTimeout.
 */
public class InputHandlerThread extends HandlerThread {
    private static final String LOG_TAG = "InputHandlerThread";
    public static final int MSG_START = 2;
    /**
     * Same value as the analytics thread's input message, so the message forwarded to the
     * analytics handler is counted there as one input.
     */
    private static final int MSG_INPUT_EVENT = 3;
    public static final int MSG_STOP = 4;
    public static final int MSG_DEMO_ON_TOP = 5;
    private static final int MSG_INPUT_TIMEOUT = 6;

    private final Context mContext;
    /**
     * A concurrent map, because setListener may run on another thread while this thread iterates
     * the listeners.
     */
    private final Map<String, IInputEventListener> mListeners = new ConcurrentHashMap<String, IInputEventListener>();
    private Handler mHandler;
    private volatile Handler mAnalyticsHandler;
    /**
     * Read and written only inside onMessage, and so only on this thread, which is why it needs no
     * lock.
     */
    private boolean mMonitoring = false;

    public InputHandlerThread(String name, Context context) {
        super(name);
        mContext = context.getApplicationContext();
    }

    public void setListener(String tag, IInputEventListener listener) {
        mListeners.put(tag, listener);
    }

    public void setAnalyticsHandler(Handler handler) {
        mAnalyticsHandler = handler;
    }

    public synchronized Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    onMessage(msg.what);
                }
            };
        }
        return mHandler;
    }

    public void sendMessage(int what) {
        getHandler().sendEmptyMessage(what);
    }

    @Override
    protected void onLooperPrepared() {
        // The overlay is added through the main looper, so its touch callbacks arrive on the main
        // thread and reach this thread only as messages.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                addInputOverlay();
            }
        });
    }

    private void addInputOverlay() {
        View view = new View(mContext);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                sendMessage(MSG_INPUT_EVENT);
                // Returning false leaves the event unconsumed.
                return false;
            }
        });
        // A 0 by 0 window: FLAG_WATCH_OUTSIDE_TOUCH delivers touches outside it as ACTION_OUTSIDE,
        // FLAG_NOT_TOUCH_MODAL lets them through to the windows behind, and FLAG_NOT_FOCUSABLE
        // keeps key input away from it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, 0,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.addView(view, params);
    }

    private void onMessage(int what) {
        switch (what) {
            case MSG_START:
                Log.d(LOG_TAG, "start input monitoring");
                mMonitoring = true;
                startTimeout();
                break;
            case MSG_DEMO_ON_TOP:
                Log.d(LOG_TAG, "demo app on top");
                mMonitoring = true;
                // Monitoring goes on with no pending timeout, so no timeout fires until an input
                // restarts it.
                mHandler.removeMessages(MSG_INPUT_TIMEOUT);
                break;
            case MSG_STOP:
                Log.d(LOG_TAG, "stop input monitoring");
                mMonitoring = false;
                mHandler.removeMessages(MSG_INPUT_TIMEOUT);
                break;
            case MSG_INPUT_EVENT:
                if (mMonitoring) {
                    for (IInputEventListener listener : mListeners.values()) {
                        listener.onInputEvent();
                    }
                    Handler analytics = mAnalyticsHandler;
                    if (analytics != null) {
                        analytics.sendMessage(analytics.obtainMessage(MSG_INPUT_EVENT));
                    }
                    startTimeout();
                }
                break;
            // Fires whether or not monitoring is on, but MSG_STOP removes any pending one.
            case MSG_INPUT_TIMEOUT:
                for (IInputEventListener listener : mListeners.values()) {
                    listener.onInputTimeout();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Removing before reposting keeps only one timeout pending. With an inputTimeout of 60000 ms
     * and inputs at 0 s and 50 s, the timeout fires at 110 s, not at 60 s.
     */
    private void startTimeout() {
        mHandler.removeMessages(MSG_INPUT_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(MSG_INPUT_TIMEOUT, ConfigSettings.instance(mContext).inputTimeout());
    }
}
