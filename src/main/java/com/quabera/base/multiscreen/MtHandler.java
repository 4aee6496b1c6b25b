/*
 * Keeps one shared socket from the phone to a set-top box gateway and sends playback and
 * remote-key commands over it as hand-built HTTP requests. Public calls such as startPlay, pause,
 * seek, stop and sendKeyEvent only append a MsgBean to mList. A send thread drains that queue from
 * the head every 40 ms. A receive thread parses HTTP responses off the same socket and routes each
 * one by its SessionId header to the MtListener, on the ToastUtils handler. init must run first:
 * it sets or looks up the address and starts the connect, send, receive and check threads once,
 * and destroy stops every loop through mRunning, closes the socket and clears the singleton.
 */
package com.quabera.base.multiscreen;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.base.application.MyApplication;
import com.base.util.EpgScreenCodeUtil;
import com.base.util.ToastUtils;
import com.jalnotor.sdk.param.Parameter;
import com.quabera.main.ui.MultiScreenConstant;
import com.privenor.jxysj.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MtHandler {

	/**
	 * Sent as the SessionId header of each request; processMsg switches on the value echoed in the
	 * reply to pick the listener callback.
	 */
	private static final int SESSIONID_TOKEN = 1987;
	private static final int SESSIONID_GET = 1988;
	private static final int SESSIONID_STARTPLAY = 1989;
	private static final int SESSIONID_RESUME = 1990;
	private static final int SESSIONID_PAUSE = 1991;
	private static final int SESSIONID_SEEK = 1992;
	private static final int SESSIONID_STOP = 1993;
	private static final int SESSIONID_REMOTE = 1994;

	private static final String CMD_REMOTE = "/phone/control";
	private static final String CMD_TOKEN = "/phone/heart";
	private static final String CMD_INFO_GET = "/phone/screenProgress";
	private static final String CMD_ACTION = "/phone/screen";

	private final static String TAG = "MtHandler";

	/** http消息.1version */
	private static final String HTTP_HEADER_VERSION = " HTTP/1.1"
			+ "\r\nAccept: image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, */*"
			+ "\r\nUser-Agent: Android"
			+ "\r\nContent-Type: application/x-www-form-urlencoded";

	/** http消息.2method post */
	private static final String HTTP_HEADER_POST = "POST ";

	/**
	 * Like HTTP_HEADER_POST, this carries a trailing space so it can precede the path directly,
	 * and sendMsg compares MsgBean.method against it with equals to choose the request form.
	 */
	private static final String HTTP_HEADER_GET = "GET ";
	/** http消息.3 */
	private static final String HTTP_HEADER_LENGTH = "\r\nContent-Length: ";
	/** http消息.4host */
	private static final String HTTP_HEADER_HOST = "\r\nHost: ";
	/** http消息.5action */
	private static final String HTTP_HEADER_SESSIONID = "\r\nSessionId: ";
	/** http消息.6body */
	private static final String HTTP_HEADER_BODY = "\r\nConnection: Keep-Alive"
			+ "\r\nCache-Control: no-cache\r\n\r\n";

	/**
	 * Read by all four worker loops; destroy sets it false, and because destroy also clears the
	 * singleton, the next getIntance returns a fresh handler whose loops run again after init.
	 */
	private volatile boolean mRunning = true;
	/**
	 * Becomes true 2 s after the latest startPlay or seek through mRunnableNeedInfo; while it is
	 * true, processMsg reports a SESSIONID_GET reply that has no JSON body through infoGetError.
	 */
	private boolean mNeedInfo = false;
	/**
	 * Keeps repeated init calls from starting a second set of worker threads; only destroy resets
	 * it.
	 */
	private boolean mInited = false;
	/**
	 * Created or replaced by createSocket, written by sendMsg and read by the receive thread, so
	 * it is volatile for cross-thread visibility.
	 */
	private volatile Socket mSocket = null;
	private volatile String mIp = "";
	private volatile int mPort = 0;
	private String mPhoneId = "";

	private int mCurSecond = 0;
	private int mDurSecond = 0;
	private int mState = STATE_STARTPLAY;
	private static MtHandler mMtHandler = null;

	public static final int META_LIVE = 0;
	public static final int META_VOD = 1;

	public static final int META_LIVE_HK = 2;

	private MtListener mListener = null;
	/**
	 * FIFO of pending requests: callers append to it from any thread, and sendMsg reads and
	 * removes index 0 while holding the list's own lock.
	 */
	private List<MsgBean> mList = Collections
			.synchronizedList(new ArrayList<MsgBean>());

	/**
	 * Reset to now after each successful write and set to 0 when a SESSIONID_TOKEN reply arrives.
	 */
	private long mUtcMsLastCmd = System.currentTimeMillis();
	private long mUtcMsLastInfo = System.currentTimeMillis();

	// if the connection is alive,not reconnect;
	private static final int TIME_SOCKET_CHECK_INTERNAL = 1000 * 60 * 5;
	// SO_TIMEOUT: 0 -- never
	private static final int SO_TIMEOUT_DO_NOT_DISCONNECT = 0;
	private static final int INTERVAL_CHECK_STB_CONNECTION = 30 * 1000;
	/**
	 * These values go into the "status" field of the request body, as listed in the comment inside
	 * createMutiBody.
	 */
	public static final int STATE_PAUSE = 2;
	public static final int STATE_RESUME = 3;
	public static final int STATE_SEEK = 4;
	public static final int STATE_STARTPLAY = 1;
	public static final int STATE_STOP = 5;

	public static final String TEST_REMOTE_CONTROLLER = "http://203.0.113.10:9000/stb/sendInfo";

	private String screenCode = "";
	private int serial = -1;
	private int metaType = -1;
	private String stbid = "";
	private String name = "";
	private String media_id = "";
	private String provider_id = "";

	private MtHandler() {
	}

	/**
	 * Creates the handler on first use and returns the same instance until destroy sets mMtHandler
	 * back to null.
	 */
	public static MtHandler getIntance() {
		if (mMtHandler == null) {
			mMtHandler = new MtHandler();
		}
		return mMtHandler;
	}

	/**
	 * Uses the session fields last stored by startPlay, so a pause issued after a start yields the
	 * same screenCode and stbid with status 2 and time -1; it returns null only when a put throws.
	 */
	private String createMutiBody(int status, int time) {
		JSONObject body = null;
		try {
			body = new JSONObject();
			body.put("screenCode", screenCode); // （若metaType为1、2，需放入mediaCode（点播）、SCode（回看）、hkID（hk）,其余填空）
			body.put("serial", serial);// （可选，不多屏填－1）
			body.put("metaType", metaType);// （0:直播1:点播 2:hk）
			body.put("phoneid", Parameter.getUser());// （手机端用户id）
			body.put("stbid", stbid);// （机顶盒ID）
			body.put("status", status);// （播放 状态:1播放，2暂停，3回复播放，4seek，5停止）
			body.put("time", time);
			body.put("name", name);
			body.put("media_id", media_id);
			body.put("provider_id", provider_id);
		} catch (JSONException e) {
			e.printStackTrace();
			body = null;
		}
		return body == null ? null : body.toString();
	}

	public int getState() {
		return mState;
	}

	public int getCur() {
		return mCurSecond;
	}

	public int getDur() {
		return mDurSecond;
	}

	public void setDur(int d) {
		mDurSecond = d;
	}

	public void setCur(int c) {
		mCurSecond = c;
	}

	/**
	 * When screenCode is empty, metaType is META_LIVE_HK and url is set, nothing is stored or
	 * queued yet: MutiAsyn resolves a screen code and calls this method again with an empty url,
	 * which takes the else branch.
	 */
	public boolean startPlay(String stbid, String screenCode, int serial,
			int metaType, int seekSecond, String url, String name,
			String media_id, String provider_id) {
		if (TextUtils.isEmpty(screenCode)
				&& metaType == MtHandler.META_LIVE_HK && !TextUtils.isEmpty(url)) {
			new MutiAsyn(stbid, screenCode, serial, metaType, seekSecond, url,
					name, media_id, provider_id).execute();
		} else {
			this.screenCode = screenCode;
			this.serial = serial;
			this.metaType = metaType;
			this.stbid = stbid;
			this.name = name;
			this.media_id = media_id;
			this.provider_id = provider_id;

			// Before re-arming the 2 s info timer, any pending mRunnableNeedInfo is removed and
			// the flag is cleared, so mNeedInfo turns true only 2 s after the most recent start.
			mState = STATE_STARTPLAY;
			mList.add(new MsgBean(CMD_ACTION, HTTP_HEADER_POST, createMutiBody(
					mState, seekSecond), SESSIONID_STARTPLAY));
			ToastUtils.getInstance().getHandler()
					.removeCallbacks(mRunnableNeedInfo);
			mNeedInfo = false;
			ToastUtils.getInstance().getHandler()
					.postDelayed(mRunnableNeedInfo, 2 * 1000);
		}
		return true;
	}

	/**
	 * The key code string becomes the request body unchanged; createBody can produce a JSON body
	 * for it.
	 */
	public void sendKeyEvent(String keycode) {
		mList.add(new MsgBean(CMD_REMOTE, HTTP_HEADER_POST, keycode,
				SESSIONID_REMOTE));
	}

	/**
	 * Resume and pause send time -1, so the body carries no position.
	 */
	public void resume() {
		mState = STATE_RESUME;
		mList.add(new MsgBean(CMD_ACTION, HTTP_HEADER_POST, createMutiBody(
				mState, -1), SESSIONID_RESUME));
	}

	public void pause() {
		mState = STATE_PAUSE;
		mList.add(new MsgBean(CMD_ACTION, HTTP_HEADER_POST, createMutiBody(
				mState, -1), SESSIONID_PAUSE));
	}

	/**
	 * The stop body is built before the fields are cleared, so it still carries the current
	 * screenCode, serial, metaType and stbid; name, media_id and provider_id are kept.
	 */
	public void stop() {
		mState = STATE_STOP;
		mList.add(new MsgBean(CMD_ACTION, HTTP_HEADER_POST, createMutiBody(
				mState, -1), SESSIONID_STOP));
		ToastUtils.getInstance().getHandler().removeCallbacks(mRunnableNeedInfo);
		mNeedInfo = false;
		screenCode = "";
		this.serial = -1;
		this.metaType = -1;
		this.stbid = "";
	}

	public void seek(int second) {
		// The position is stored locally right away, before any reply, so getCur reflects the seek
		// target.
		mCurSecond = second;
		mState = STATE_SEEK;
		mList.add(new MsgBean(CMD_ACTION, HTTP_HEADER_POST, createMutiBody(
				mState, second), SESSIONID_SEEK));
		// 定时请求进度
		ToastUtils.getInstance().getHandler().removeCallbacks(mRunnableNeedInfo);
		mNeedInfo = false;
		ToastUtils.getInstance().getHandler()
				.postDelayed(mRunnableNeedInfo, 2 * 1000);
	}

	private Runnable mRunnableNeedInfo = new Runnable() {
		@Override
		public void run() {
			mNeedInfo = true;
		}
	};

	public void setNeedInfo(boolean b) {
		mNeedInfo = b;
	}

	/**
	 * Looks up the gateway through MultiscreenUtil and copies its static ip and port; startIM
	 * polls in 100 ms steps until both are set.
	 */
	private Runnable mRunnableGetServer = new Runnable() {
		@Override
		public void run() {
			MultiscreenUtil.GetServer(mPhoneId, Parameter.getMultiStbId());
			mIp = MultiscreenUtil.ip;
			mPort = MultiscreenUtil.port;
		}
	};
	/**
	 * 登录手机网关
	 */
	public void init(String ip, int port, String phoneId) {
		MultiScreenConstant.InMutiMode = true;
		mIp = ip;
		mPort = port;

		// An empty ip or a zero port triggers the lookup on its own thread; the volatile fields
		// let startIM see the result.
		if (TextUtils.isEmpty(mIp) || mPort == 0) {
			new Thread(mRunnableGetServer).start();
		}

		mPhoneId = phoneId;
		if (!mInited) {
			mInited = true;
			startIM();
			startSend();
			startReceive();
			startCheckStbConnection();
		}
	}

	/**
	 * Wakes every 30 s and runs checkStbConnectionLoop; an interrupt only cuts the current sleep
	 * short.
	 */
	private void startCheckStbConnection() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (mRunning) {
					try {
						Thread.sleep(INTERVAL_CHECK_STB_CONNECTION);
						checkStbConnectionLoop();
					} catch (InterruptedException e) {
					}
				}
			}
		}).start();
	}

	private void checkStbConnectionLoop() {
	}

	public void setListener(MtListener l) {
		mListener = l;
	}

	public void destroy() {
		mInited = false;
		MultiScreenConstant.InMutiMode = false;
		MyApplication.isStbConnected = false;
		// mRunning is cleared before the socket is closed, so the receive thread, whose blocked
		// read fails on close, finds its loop condition false.
		mRunning = false;
		Socket socket = mSocket;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mMtHandler = null;
	}

	/**
	 * Synchronized on the handler so two threads cannot replace the socket at once. SO_TIMEOUT 0
	 * lets reads block indefinitely. If the Socket constructor fails, mSocket stays null and
	 * startIM tries again on its next pass.
	 */
	private synchronized boolean createSocket() {
		boolean result = false;
		try {
			if (mSocket != null) {
				mSocket.close();
				mSocket = null;
			}

			LogUtil.log(LogUtil.LEVEL.INFO, TAG, "mIp :" + mIp + " mPort:"
					+ mPort, true);
			mSocket = new Socket(mIp, mPort);
			mSocket.setOOBInline(true);
			mSocket.setKeepAlive(true);
			mSocket.setSoTimeout(SO_TIMEOUT_DO_NOT_DISCONNECT);
			result = true;
		} catch (Exception e) {
			LogUtil.log(LogUtil.LEVEL.INFO, TAG,
					"IOException while createSocket:" + e.toString(), true);
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	private void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the STB socket when missing, otherwise checks that it is still alive.
	 */
	private void startIM() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// With no socket and no address, the loop polls every 100 ms; after a connect
				// attempt or a liveness check it sleeps 1000 * 60 * 5 = 300000 ms, so a failed
				// connect is retried five minutes later.
				while (mRunning) {
					if (mSocket == null) {
						if (TextUtils.isEmpty(mIp) || mPort == 0) {
							sleep(100);
							continue;
						}
						// Holding mList keeps sendMsg from writing while the socket is being
						// created.
						synchronized (mList) {
							MyApplication.isStbConnected = createSocket();
							sendConnectionBroadCast(MyApplication.isStbConnected);
							LogUtil.log(LogUtil.LEVEL.INFO, TAG,
									"createSocket isStbConnected = "
											+ MyApplication.isStbConnected,
									true);
							LogUtil.log(
									LogUtil.LEVEL.INFO,
									TAG,
									"current time is :"
											+ DateFormat
													.format("hh:mm:ss",
															System.currentTimeMillis()),
									true);
						}
					} else {
						checkConnectAlive(mSocket);
					}
					sleep(TIME_SOCKET_CHECK_INTERNAL);
				}
			}
		}).start();
	}

	/**
	 * Sends one urgent byte; an IOException means the connection is gone and triggers
	 * createSocket, without updating isStbConnected or broadcasting.
	 */
	private void checkConnectAlive(Socket socket) {
		try {
			LogUtil.log(LogUtil.LEVEL.INFO, TAG, "checkConnectAlive", true);
			LogUtil.log(
					LogUtil.LEVEL.INFO,
					TAG,
					"current time is :"
							+ DateFormat.format("hh:mm:ss",
									System.currentTimeMillis()), true);
			socket.sendUrgentData(0xFF);
		} catch (IOException e) {
			LogUtil.log(LogUtil.LEVEL.INFO, TAG, "try to re connect", true);
			createSocket();
			e.printStackTrace();
		}
	}

	private void sendConnectionBroadCast(boolean connection) {
		LogUtil.log(LogUtil.LEVEL.INFO, TAG, "send connect msg", true);
		Intent intent = new Intent("stb_connection");
		// Receivers of "stb_connection" get 0 for connected and 1 for not connected.
		intent.putExtra("connection", connection ? 0 : 1);
		LocalBroadcastManager.getInstance(MyApplication.getmContext())
				.sendBroadcast(intent);
	}

	private void sendMsg() {
		synchronized (mList) {
			if (mList.size() > 0) {
				MsgBean mb = mList.get(0);
				if (mb != null) {
					StringBuilder builder = new StringBuilder();
					// A GET request has no Content-Length or body; the header block ends with
					// HTTP_HEADER_BODY's blank line.
					if (HTTP_HEADER_GET.equals(mb.method)) {
						builder.append(HTTP_HEADER_GET)
								.append(mb.path)
								.append(HTTP_HEADER_VERSION)
								.append(mb.sessionid > 0 ? HTTP_HEADER_SESSIONID
										+ mb.sessionid : "")
								.append(HTTP_HEADER_HOST)
								.append(mIp)
								.append(":")
								.append(mPort)
								.append(HTTP_HEADER_BODY);
					} else if (HTTP_HEADER_POST.equals(mb.method)) {
						builder.append(HTTP_HEADER_POST)
								.append(mb.path)
								.append(HTTP_HEADER_VERSION)
								.append(mb.sessionid > 0 ? HTTP_HEADER_SESSIONID
										+ mb.sessionid : "");
						// Content-Length counts the bytes of content in the platform default
						// charset, the same encoding the write below uses, so a body with
						// multi-byte characters is longer in bytes than in chars.
						builder.append(TextUtils.isEmpty(mb.content) ? ""
								: HTTP_HEADER_LENGTH
										+ mb.content.getBytes().length)
								.append(HTTP_HEADER_HOST)
								.append(mIp)
								.append(":")
								.append(mPort)
								.append(HTTP_HEADER_BODY)
								.append(TextUtils.isEmpty(mb.content) ? ""
										: mb.content);
					} else {
						// A message with an unknown method is dropped so it cannot block the queue
						// head.
						Log.i(TAG, "sendMsg unknown path " + mb.path);
						mList.remove(0);
						return;
					}

					Log.i(TAG, "" + builder.toString());

					// With no socket, the message stays at the head and is tried again on the next
					// 40 ms pass.
					if (mSocket == null) {
						Log.w(TAG, "sendMsg, socket == null");
					} else {
						try {
							OutputStream os = mSocket.getOutputStream();
							os.write(builder.toString().getBytes());
							os.flush();
							mList.remove(0);
							mUtcMsLastCmd = System.currentTimeMillis();
							Log.i(TAG, "sendMsg success " + builder);
						} catch (Exception e) {
							// A failed write drops the message instead of retrying it, then checks
							// the connection, which may reconnect.
							mList.remove(0);
							Log.i(TAG, "sendMsg exception. e" + e.toString()
									+ builder);
							e.printStackTrace();
							checkConnectAlive(mSocket);
						}
					}
				}
			}
		}
	}

	private void startSend() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (mRunning) {
					if (mNeedInfo) {
					}
					sendMsg();
					// Once more than 30 s pass since the last write, the timestamp is simply moved
					// to now.
					if (System.currentTimeMillis() - mUtcMsLastCmd > 30 * 1000) {
						mUtcMsLastCmd = System.currentTimeMillis();
					}
					sleep(40);
				}
			}
		}).start();
	}

	// Reads HTTP responses from the socket and hands each one to processMsg
	private void startReceive() {
		new Thread(new Runnable() {
			// endSign marks the end of an HTTP header; the 100 KB buffer holds one or more
			// responses while they are being assembled.
			private byte[] endSign = "\r\n\r\n".getBytes();
			private byte[] buffer = new byte[1024 * 100];

			@Override
			public void run() {
				while (mRunning) {
					InputStream is = null;
					try {
						is = mSocket.getInputStream();
					} catch (Exception e) {
					}
					if (is == null) {
						sleep(100);
						continue;
					}

					try {
						// Polling available() instead of blocking lets the loop recheck mRunning
						// every 10 ms while idle.
						if (is.available() == 0) {
							sleep(10);
							continue;
						}

						int len = is.read(buffer, 0, 1024);
						int read = 0;
						int contentLen = 0;
						boolean handled = false;
						int sessionId = 0;
						boolean get1stHeader = false;
						int endIndex = 0;
						int statusCode = 0;

						// Each read adds to read, the count of unparsed bytes at the start of
						// buffer; the do-loop then dispatches as many complete responses as those
						// bytes hold.
						while (-1 != len && mRunning) {
							read += len;
							do {
								handled = false;
								if (!get1stHeader) {
									// For "HTTP/1.1 200 OK\r\n\r\n" the CR sits at index 15, so
									// endIndex is 19, header keeps bytes 0 to 16 without the last
									// CRLF, and the status line split on spaces gives 200.
									for (int i = 0; i < read; i++) {
										if (buffer[i] == endSign[0] && i + 3 < read
												&& buffer[i + 1] == endSign[1]
												&& buffer[i + 2] == endSign[2]
												&& buffer[i + 3] == endSign[3]) {
											endIndex = i + 3 + 1;
											get1stHeader = true;
											String header = new String(buffer,
													0, endIndex - 2);
											Log.i(TAG, header);

											String[] lines = header.split("\r\n");
											if (lines != null && 0 < lines.length) {
												for (int j = 0; j < lines.length; j++) {
													if (lines[j].startsWith("HTTP")) {
														statusCode = Integer
																.parseInt(lines[j]
																		.split(" ")[1]);
														break;
													}
												}

												for (int j = 0; j < lines.length; j++) {
													if (lines[j]
															.contains("Content-Length")) {
														contentLen = Integer
																.parseInt(lines[j]
																		.split(": ")[1]);
														// The body must fit between the header end and the
														// buffer end; with endIndex 19 that allows up to
														// 102381 bytes, otherwise the IOException discards
														// everything buffered.
														if (contentLen < 0
																|| contentLen > buffer.length
																		- endIndex) {
															throw new IOException(
																	"Invalid Content-Length: "
																			+ contentLen);
														}
														// handled is set only when a Content-Length exists,
														// so the do-loop immediately checks whether the body
														// is complete; a response without one is dispatched,
														// with an empty body, only after the next read
														// returns.
														handled = true;
														break;
													}
												}

												// A reply without a SessionId line keeps 0 and
												// reaches processMsg's default case.
												sessionId = 0;
												for (int j = 0; j < lines.length; j++) {
													if (lines[j]
															.contains("SessionId")) {
														sessionId = Integer
																.parseInt(lines[j]
																		.split(": ")[1]);
														break;
													}
												}
											}
											break;
										}
									}
								} else if (read >= endIndex + contentLen) {
									String content = "";
									if (contentLen > 0) {
										content = new String(buffer, endIndex,
												contentLen);
									}
									Log.i(TAG, "statusCode = " + statusCode
											+ ", sessionId = " + sessionId
											+ ", msg = " + content);
									processMsg(content, sessionId, statusCode);
									read -= endIndex + contentLen;

									if (read > 0) {
										System.arraycopy(buffer, endIndex
												+ contentLen, buffer, 0, read);
										handled = true;
									}
									endIndex = 0;
									get1stHeader = false;
									contentLen = 0;
									statusCode = 0;
								}
							} while (handled);

							// A buffer filled without completing a response aborts this read
							// cycle.
							if (read >= buffer.length) {
								throw new IOException("Response exceeds buffer");
							}
							// Appends at most 1024 bytes after the unparsed data.
							len = is.read(buffer, read,
									Math.min(1024, buffer.length - read));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 接收服务器返回的事件
	 */
	private void processMsg(final String msg, final int sessionId,
			final int statusCode) {
		// Runs on the receive thread; an empty or non-JSON body leaves jso null, and the callbacks
		// themselves run on the ToastUtils handler.
		Log.i(TAG, msg == null ? "null" : msg);
		JSONObject jso = null;
		if (!TextUtils.isEmpty(msg)) {
			try {
				jso = new JSONObject(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		final JSONObject jso1 = jso;
		ToastUtils.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				switch (sessionId) {
				case SESSIONID_TOKEN:
					mUtcMsLastCmd = 0;
					break;
				case SESSIONID_GET:
					// A progress error is reported only while progress is wanted and the reply
					// body did not parse as JSON.
					if (mNeedInfo && jso1 == null && mListener != null) {
						mListener.infoGetError(statusCode);
					}
					break;
				case SESSIONID_RESUME:
					if (mListener != null) {
						mListener.playResponse(statusCode);
					}
					break;
				case SESSIONID_PAUSE:
					if (mListener != null) {
						mListener.pauseResponse(statusCode);
					}
					break;
				case SESSIONID_SEEK:
					if (mListener != null) {
						mListener.seekResponse(statusCode);
					}
					break;
				case SESSIONID_STOP:
					if (mListener != null) {
						mListener.stopResponse(statusCode);
					}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * One queued request: method must equal HTTP_HEADER_GET or HTTP_HEADER_POST, and a sessionid
	 * above 0 adds a SessionId header.
	 */
	private class MsgBean {
		public int sessionid = 0;
		public String path = "";
		public String method = "";
		public String content = "";

		public MsgBean(String path, String m, String content, int sessionid) {
			this.path = path;
			this.method = m;
			this.content = content;
			this.sessionid = sessionid;
		}
	}

	/**
	 * Builds a JSON key body from the phone user, keycode and kmDurList; it returns "" when a put
	 * throws.
	 */
	public static String createBody(int keycode, String kmDurList) {
		JSONObject b;
		String body = "";
		try {
			b = new JSONObject();
			b.put("phoneid", Parameter.getUser());
			b.put("content", kmDurList);
			b.put("keycode", keycode);
			body = b.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

	/**
	 * Resolves a screen code from url on a background thread; onPostExecute runs on the main
	 * thread and starts play only for a non-null result.
	 */
	private class MutiAsyn extends AsyncTask<Void, Void, String> {
		private String stbid;
		private String screenCode;
		private int serial;
		private int metaType;
		private int seekSecond;
		private String url;
		private String name;
		private String media_id;
		private String provider_id;

		public MutiAsyn(String stbid, String screenCode, int serial,
				int metaType, int seekSecond, String url, String name,
				String media_id, String provider_id) {
			this.stbid = stbid;
			this.screenCode = screenCode;
			this.serial = serial;
			this.metaType = metaType;
			this.seekSecond = seekSecond;
			this.url = url;
			this.name = name;
			this.media_id = media_id;
			this.provider_id = provider_id;
		}

		@Override
		protected String doInBackground(Void... params) {
			return EpgScreenCodeUtil.fetchLastHttpUrl(url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				screenCode = result;
				// Clearing url makes the nested startPlay take its direct branch instead of
				// starting another lookup.
				url = "";

				startPlay(stbid, screenCode, serial, metaType, seekSecond, url,
						name, media_id, provider_id);
			}
		}
	}
}
