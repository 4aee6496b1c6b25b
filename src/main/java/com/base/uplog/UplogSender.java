package com.base.uplog;

import com.base.util.HttpUtils;

import java.util.ArrayList;

public class UplogSender {
    public final static String TAG = "UplogThread";
    private static UplogSender instance = null;
    /**
     * Both callers and the worker use this list, so every access happens inside
     * synchronized(pendingQueue); it is also the monitor that the worker waits on.
     */
    private ArrayList<UplogBean> pendingQueue = new ArrayList<UplogBean>();
    private String host = "";
    private int port = 0;
    private boolean running = true;
    private boolean started = false;

    private UplogSender() {

    }

    public static UplogSender getInstance() {
        if (instance == null) {
            instance = new UplogSender();
        }

        return instance;
    }

    /**
     * This method only appends and does not notify, so a record added during the worker's
     * 20-second idle pause waits until that pause ends.
     */
    public void enqueue(String action, String content) {
        UplogBean bean = new UplogBean(action, content);
        synchronized (pendingQueue) {
            pendingQueue.add(bean);
        }
    }

    public void start(String host, int port) {
        this.host = host;
        this.port = port;

        // Later calls only replace host and port, which sendNext reads for each post; no second
        // thread is created.
        if (started == false) {
            started = true;
            startThread();
        }
    }

    private void startThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    sendNext();
                    synchronized (pendingQueue) {
                        if (pendingQueue.size() > 0) {//有数据
                            sleepQuietly(1000);
                        } else {//无数据
                            sleepQuietly(20000);
                        }
                    }
                }
            }
        }).start();
    }

    private void sleepQuietly(long ms) {
        try {
            // wait releases the pendingQueue lock during the pause, so enqueue can add records
            // while the worker sleeps.
            pendingQueue.wait(ms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendNext() {
        UplogBean bean = null;
        synchronized (pendingQueue) {
            if (pendingQueue.size() > 0) {
                bean = pendingQueue.get(0);
            }
        }

        if (bean != null) {
            String url = "http://" + host + ":" + port + bean.getAction();

            // The post runs outside the lock, so enqueue is not blocked during network I/O. The
            // head is removed once post returns. Removing index 0 is correct because only this
            // thread removes items and enqueue only appends to the end.
            HttpUtils.post(url, bean.getContent());
            synchronized (pendingQueue) {
                pendingQueue.remove(0);
            }
        }
    }
}
