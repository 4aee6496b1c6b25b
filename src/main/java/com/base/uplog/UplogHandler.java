/*
 * Sends queued log requests as hand-built HTTP/1.1 POST messages over one raw TCP socket. Callers
 * add entries with enqueue and call start with a host and port; start launches a connection thread
 * that opens the socket and probes it every five minutes, and a send thread that writes the oldest
 * queued entry and then removes it. Both threads share the pendingBeans list, guarded by
 * synchronizing on it, and the volatile socket field. stop clears the running flag, which each
 * loop checks before its next pass. A separate method parses HTTP responses read from the socket.
 */
package com.base.uplog;

import android.text.TextUtils;
import android.util.Log;

import com.privenor.jxysj.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;

public class UplogHandler {
    private static final String TAG = "UplogHandler";

    /**
     * Lazily created singleton; stop sets it to null so the next getInstance call builds a fresh
     * handler with running true again.
     */
    private static UplogHandler instance = null;

    private static final String HTTP_POST_PREFIX = "POST ";
    /**
     * Fixed request head placed between the action and the optional Content-Length header; it has
     * no trailing CRLF because each following header constant begins with one.
     */
    private static final String HTTP_HEADERS_SUFFIX = " HTTP/1.1\r\n" +
            "Accept: image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, */*\r\n" +
            "User-Agent: Android\r\n" +
            "Content-Type: application/x-www-form-urlencoded";
    private static final String CONTENT_LENGTH_HEADER = "\r\nContent-Length: ";
    private static final String HOST_HEADER = "\r\nHost: ";
    /**
     * Ends the header block with a blank line; the body, if any, follows directly.
     */
    private static final String KEEP_ALIVE_HEADER = "\r\nConnection: Keep-Alive\r\nCache-Control: no-cache\r\n\r\n";
    private static final int DEFAULT_SESSION_ID = 0;
    /**
     * 5 * 60 * 1000 = 300000 ms between connection checks.
     */
    private static final int HEARTBEAT_INTERVAL_MS = 5 * 60 * 1000;
    /**
     * running keeps both worker loops alive; started stops start from launching a second pair of
     * threads.
     */
    private boolean  running = true;
    private boolean started = false;
    /**
     * Volatile so the send thread sees a socket replaced by the connection thread.
     */
    private volatile Socket socket = null;
    private String host = "";
    private int port = 0;

    /**
     * FIFO queue of unsent requests; every access synchronizes on this list.
     */
    private ArrayList<UplogBean> pendingBeans = new ArrayList<>();


    private UplogHandler() {
    }

    public static UplogHandler getInstance() {
        if (instance == null) {
            instance = new UplogHandler();
        }
        return instance;
    }

    /**
     * May wait while the connection thread holds the list lock during a connect attempt.
     */
    public void enqueue(String method, String payload) {
        UplogBean requestBean = new UplogBean(method, payload);
        synchronized (pendingBeans) {
            pendingBeans.add(requestBean);
        }
    }

    /**
     * Host and port are updated on every call, but threads are created only on the first; a later
     * address is used in Host headers at once and for the socket the next time connect runs.
     */
    public void start(String host, int port) {
        this.host = host;
        this.port = port;

        if (!started) {
            started = true;
            startConnectionThread();
            startSendThread();
        }
    }

    /**
     * Threads are not interrupted: the send thread exits after its current pause of up to 20
     * seconds and the connection thread after up to five minutes.
     */
    public void stop() {
        started = false;
        running = false;
        instance = null;
    }

    /**
     * Synchronized so a reconnect from the send thread's probe and one from the connection thread
     * run one at a time. The old socket is closed first; if creating the new one fails, socket
     * stays null and false is returned, so the connection thread retries on its next pass.
     */
    private synchronized boolean  connect(){
        boolean result = true;
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }

            LogUtil.log(LogUtil.LEVEL.INFO, TAG, "mIp :" + host + " mPort:" + port, true);
            socket = new Socket(host, port);
            socket.setOOBInline(true);
            socket.setKeepAlive(true);
            // A timeout of 0 makes reads block with no limit.
            socket.setSoTimeout(0);
        } catch (Exception e) {
            LogUtil.log(LogUtil.LEVEL.INFO, TAG, "IOException while createSocket:" + e.toString(), true);
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Interruptions are printed and ignored, so a pause may end early.
     */
    private void pause(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startConnectionThread() {
        new Thread(new Runnable() {
            public void run() {
                while(running) {
                    if (socket == null) {
                        // Connecting inside the list lock holds back sending and enqueue until the
                        // attempt finishes.
                        synchronized (pendingBeans) {
                            connect();
                        }
                    } else {
                        checkConnectionAlive(socket);
                    }

                    // Sleeps five minutes after every pass, so a failed connect is not retried for
                    // that long.
                    pause(HEARTBEAT_INTERVAL_MS);
                }
            }
        }).start();
    }

    private void checkConnectionAlive(Socket socket) {
        try {
            LogUtil.log(LogUtil.LEVEL.INFO, TAG, "checkConnectAlive", true);
            // Sends one urgent TCP byte as a probe; a write failure raises IOException and the
            // reconnect replaces the socket.
            socket.sendUrgentData(0xFF);
        } catch (IOException e) {
            LogUtil.log(LogUtil.LEVEL.INFO, TAG, "try to re connect", true);
            connect();
        }
    }

    /**
     * Sends at most one entry per call, always the oldest.
     */
    private void sendNextBean() {
        synchronized (pendingBeans) {
            if (pendingBeans.size() > 0) {
                UplogBean bean = pendingBeans.get(0);
                if (bean != null) {
                    // Content-Length counts the body's bytes in the platform default charset and
                    // is left out, with the body, when content is null or empty; for action "/log"
                    // and content "a=1" the message is "POST /log HTTP/1.1", the fixed headers,
                    // "Content-Length: 3", "Host: host:port", the keep-alive headers, a blank
                    // line, then "a=1".
                    String sendMsg = HTTP_POST_PREFIX + bean.getAction()
                            + HTTP_HEADERS_SUFFIX
                            + (TextUtils.isEmpty(bean.getContent()) ? "" : CONTENT_LENGTH_HEADER + bean.getContent().getBytes().length)
                            + HOST_HEADER + host + ":" + port
                            + KEEP_ALIVE_HEADER
                            + (TextUtils.isEmpty(bean.getContent()) ? "" : bean.getContent());

                    // With no socket the entry stays at the head of the queue and is tried again
                    // on the next pass.
                    if (socket == null) {
                        Log.w(TAG, "sendMsg, socket == null");
                    } else {
                        try {
                            OutputStream outputStream = socket.getOutputStream();
                            outputStream.write(sendMsg.getBytes());
                            outputStream.flush();
                            pendingBeans.remove(0);
                            Log.i(TAG, "sendMsg success " + sendMsg);
                        } catch (Exception e) {
                            // A failed write still removes the entry, so it is not resent; the
                            // probe then reconnects if the socket is broken.
                            pendingBeans.remove(0);
                            Log.i(TAG, "sendMsg exception. e" + e.toString() + sendMsg);
                            checkConnectionAlive(socket);
                        }
                    }
                }
            }
        }
    }

    private void startSendThread() {
        new Thread(new Runnable() {
            public void run() {
                while (running) {
                    sendNextBean();
                    boolean hasPending;
                    synchronized (pendingBeans) {
                        hasPending = pendingBeans.size() > 0;
                    }
                    // Polls every second while entries remain and every 20 seconds when the queue
                    // is empty, so a newly queued entry can wait up to 20 seconds.
                    if (hasPending) {
                        pause(1 * 1000);
                    } else {
                        pause(20 * 1000);
                    }
                }
            }
        }).start();
    }

    /**
     * Reads HTTP responses into a 100 KiB buffer, splits off each header block at the first
     * CRLFCRLF, and logs status code, SessionId and body once Content-Length body bytes have
     * arrived.
     */
    private void startReceiveThread() {
        new Thread(new Runnable() {
            public void run() {
                String split = "\r\n\r\n";
                byte[] bodySplit = split.getBytes();
                int bufSize = 100 * 1024;
                byte[] buffer = new byte[bufSize];

                while (running) {
                    try {
                        // Per-message parse state: splitIndex is where the body starts (0 means no
                        // header block found yet) and dataLen is the expected body length.
                        int splitIndex = 0;
                        int dataLen = 0;
                        int bufferLen = 0;
                        int temp = 0;
                        int statusCode = 0;
                        int sessionId = 0;

                        InputStream inputStream = null;

                        try {
                            // With no socket this throws a NullPointerException, caught below, and
                            // the loop retries after 100 ms.
                            inputStream = socket.getInputStream();
                        } catch (Exception e2) {
                            pause(100);
                            continue;
                        }

                        // Polls available() every 10 ms instead of blocking until the first bytes
                        // of a response arrive.
                        boolean available =  inputStream.available() != 0;
                        if (!available) {
                            pause(10);
                            continue;
                        }

                        // Each read appends up to 1024 bytes after the bufferLen bytes already
                        // held; the inner loop ends when the stream returns -1 or running turns
                        // false.
                        temp = inputStream.read(buffer, 0, 1024);
                        bufferLen = 0;
                        while(-1 != temp && running) {
                            bufferLen += temp;
                            boolean foundHeader = false;
                            do {
                                foundHeader = false;
                                if (0 == splitIndex) {
                                    for (int i = 0;i < bufferLen;i++) {
                                        // The i + 3 < bufferLen checks keep the four-byte match
                                        // inside the bytes read; a match at i = 40 puts the body
                                        // start at 44.
                                        if ((buffer[i] == bodySplit[0]) && (i + 3 < bufferLen && buffer[i + 1] == bodySplit[1]) && (i + 3 < bufferLen && buffer[i + 2] == bodySplit[2]) && (i + 3 < bufferLen && buffer[i + 3] == bodySplit[3])) {
                                            // 消息体从头部结束标记之后开始
                                            splitIndex = i + 3 + 1;
                                            // splitIndex - 2 keeps the header lines plus one CRLF,
                                            // so splitting on CRLF yields just the header lines.
                                            String header = new String(buffer, 0, splitIndex - 2);
                                            Log.i(TAG, header);
                                            String[] headers=new String(buffer, 0, splitIndex - 2).split("\r\n");
                                            dataLen = 0;
                                            if(headers != null && headers.length > 0) {
                                                for (int k = 0; k < headers.length; k++) {
                                                    if (headers[k].startsWith("HTTP")) {
                                                        // For a status line such as "HTTP/1.1 200 OK", the
                                                        // second space-separated token gives 200.
                                                        statusCode = Integer.parseInt((headers[k].split(" "))[1]); //HTTP/1.1 200 OK
                                                        break;
                                                    }
                                                }
                                                for(int k=0; k < headers.length; k++) {
                                                    if(headers[k].contains("Content-Length")){
                                                        dataLen=Integer.parseInt((headers[k].split(": "))[1]);
                                                        // foundHeader is set only when Content-Length
                                                        // exists, so the do-while re-runs at once to check
                                                        // for the whole body; without it dataLen stays 0 and
                                                        // the message is completed after the next read.
                                                        foundHeader = true;
                                                        break;
                                                    }
                                                }
                                                for(int k=0; k < headers.length; k++) {
                                                    if(headers[k].contains("SessionId")) {
                                                        sessionId = Integer.parseInt((headers[k].split(": "))[1]);
                                                        break;
                                                    }
                                                    sessionId = 0;
                                                }
                                            }
                                            // Stops at the first separator; later separators
                                            // belong to following messages.
                                            break;
                                        }
                                    }
                                } else if(bufferLen >= splitIndex + dataLen){
                                    //说明这次读取的数据包含了整个数据内容
                                    String msg = "";
                                    // The body is dataLen bytes from splitIndex; with dataLen 0
                                    // the message is logged with an empty body.
                                    if (dataLen > 0) {
                                        msg =new String(buffer,splitIndex,dataLen);
                                    }

                                    Log.i(TAG, "statusCode = " +statusCode + ", sessionId = " + sessionId + ", msg = " + msg);

                                    //得到一个完整包，从缓冲区中删除，缓冲区中可能还有粘在一起的后续数据包
                                    bufferLen -= splitIndex + dataLen;
                                    if (bufferLen > 0) {
                                        // Leftover bytes of a following message move to the buffer
                                        // start and are parsed again; with splitIndex 30, dataLen
                                        // 10 and bufferLen 50, the 10 bytes at offset 40 are
                                        // copied to offset 0.
                                        System.arraycopy(buffer, splitIndex + dataLen, buffer, 0, bufferLen);
                                        foundHeader = true;
                                    }

                                    // Reset so the next pass searches for a new header block.
                                    splitIndex = 0;
                                    dataLen = 0;
                                    statusCode = 0;
                                }
                            } while(foundHeader);
                            temp = inputStream.read(buffer, bufferLen, 1024);
                        }
                    } catch (Exception e) {
                        // A read or parse failure, such as a non-numeric header value, is logged
                        // and the outer loop starts over with fresh parse state.
                        Log.i(TAG, "receiver e " + e.toString());

                    }
                }
            }
        }).start();
    }
}
