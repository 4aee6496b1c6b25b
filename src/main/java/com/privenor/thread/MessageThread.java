/*
 * A background thread that starts itself in its constructor and creates a Handler on its own
 * looper, with the subclass as the Handler.Callback. Subclasses supply handleMessage, which runs
 * on this thread. Callers queue work through the post methods and remove it by what code. Each
 * post method returns the Handler's success flag, or false when no handler exists.
 */
package com.privenor.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public abstract class MessageThread
        extends HandlerThread
        implements Handler.Callback {

    private Handler handler = null;
    private boolean started = false;

    /**
     * Quits the looper, so pending messages are dropped and the thread ends. The handler field is
     * kept, so later posts go to a queue that has quit and report false.
     */
    public void destroy() {
        if (handler != null) {
            handler.getLooper().quit();
        }
        started = false;
    }

    public boolean postEmpty(int what) {
        if (handler != null) {
            return handler.sendEmptyMessage(what);
        }
        return false;
    }

    /**
     * delay is in milliseconds.
     */
    public boolean postEmptyDelayed(int what, int delay) {
        if (handler != null) {
            return handler.sendEmptyMessageDelayed(what, delay);
        }
        return false;
    }

    public boolean postMessage(Message message) {
        if (handler != null) {
            return handler.sendMessage(message);
        }
        return false;
    }

    public boolean postMessageDelayed(Message message, int delay) {
        if (handler != null) {
            return handler.sendMessageDelayed(message, delay);
        }
        return false;
    }

    /**
     * Removes every pending message with this what code, including delayed ones.
     */
    public void cancelMessages(int what) {
        if (handler != null) {
            handler.removeMessages(what);
        }
    }

    public MessageThread(String name) {
        super(name);
        // Starts the thread during construction, before any subclass constructor body has run. A
        // subclass should not rely on its own fields in code reached from here.
        this.startHandler();
    }

    private void startHandler() {
        if (!started) {
            super.start();
            // getLooper waits until the started thread has prepared its looper, so the handler is
            // bound to this thread and not to the caller's thread.
            handler = new Handler(this.getLooper(), this);
            started = true;
        }
    }
}
