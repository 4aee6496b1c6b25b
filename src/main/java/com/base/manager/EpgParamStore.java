package com.base.manager;

import android.os.Handler;
import android.os.Looper;

import com.base.listener.EpgChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录线程发现 EPG 模板/EPGS 地址变化时，在主线程通知已注册的页面。
 */
public class EpgParamStore {
    private static EpgParamStore instance;

    private final List<EpgChangeListener> listeners = new ArrayList<EpgChangeListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized EpgParamStore getInstance() {
        if (instance == null) {
            instance = new EpgParamStore();
        }
        return instance;
    }

    /**
     * Null and already-registered listeners are ignored, so each listener is notified at most once
     * per change.
     */
    public synchronized void register(EpgChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(EpgChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Safe to call from any thread; delivery always happens on the main looper. The snapshot means
     * listeners changed during delivery cannot break the loop, and callbacks run without the lock.
     * A listener unregistered after the post is still notified once.
     */
    public void onEpgChanged(final String epg) {
        final List<EpgChangeListener> copy;
        synchronized (this) {
            copy = new ArrayList<EpgChangeListener>(listeners);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EpgChangeListener l : copy) {
                    l.notifyEpgChange(epg);
                }
            }
        });
    }
}
