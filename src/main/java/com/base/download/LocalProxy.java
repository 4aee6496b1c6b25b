/*
 * Java side of a native local proxy. The eagerly created singleton loads the native library. init
 * makes a localproxy folder under the app's files directory and passes it, the loopback address, a
 * default port and this object to native code. start, stop, destroy and analyzeFile forward to
 * native calls, and getPlayUrl builds a loopback URL on the port native code reports. File
 * analysis results come back through fileAnalyzeCallback, which notifies the registered listeners.
 */
package com.base.download;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalProxy {
	private static final String TAG = "P2pProxy";
	private static final int DEFAULT_PORT = 15892;
	private static final String DEFAULT_LOCAL_IP = "127.0.0.1";
	private static LocalProxy mProxy = new LocalProxy();
	private List<FileAnalyzeListener> mFileAnalyzeListeners = new ArrayList<FileAnalyzeListener>();
	/**
	 * Guards mFileAnalyzeListeners. The callback holds it while notifying, so add and remove calls
	 * from other threads wait until every listener has been called.
	 */
	private Object mSyncObj = new Object();
	private static boolean isInit = false;
	private native boolean nativeInit(String ip, int port, String dir, LocalProxy java);
	private native void nativeDestroy();
	private native void nativeStart();
	private native void nativeStop();
	private native void nativeAnalyzeFile(String path, int type);
	private native int nativeGetPort();

	private LocalProxy() {
		System.loadLibrary("swlocalproxy");
	}

	public static LocalProxy getInstance() {
		return mProxy;
	}

	public void init( Context context ) {
		File dir = new File( context.getFilesDir().getAbsolutePath() + "/localproxy");
		if( !dir.exists() ) {
			dir.mkdirs();
		}
		Log.i(TAG, "init dir = " + dir + "dir.exists =" + dir.exists() );

		nativeInit(DEFAULT_LOCAL_IP, DEFAULT_PORT, dir.getAbsolutePath(), this);
	}

	public String getPlayUrl(String url) {
		return "http://" + DEFAULT_LOCAL_IP + ":"
				+ nativeGetPort() + "/" + url;
	}

	public void start() {
		nativeStart();
	}

	public void stop() {
		nativeStop();
	}
	
	public void destroy() {
		nativeDestroy();
	}
	
	public void analyzeFile( String filePath, int type ) {
		nativeAnalyzeFile(filePath, type );
	}
	
	/**
	 * Null listeners and listeners already registered are ignored.
	 */
	public void addListener(FileAnalyzeListener l) {
		if( null != l ) {
			synchronized( mSyncObj ) {
				if( !mFileAnalyzeListeners.contains(l)) {
					mFileAnalyzeListeners.add(l);
				}
			}
		}
			
	}
	
	public void  removeListener(FileAnalyzeListener l) {
			if( null != l ) {
				synchronized( mSyncObj ) {
					if( mFileAnalyzeListeners.contains(l)) {
					mFileAnalyzeListeners.remove(l);
				}
			}
		}
	}
	
	//called by native code
	private void fileAnalyzeCallback(String filename,	String realname) {
		synchronized( mSyncObj ) { 
			if( mFileAnalyzeListeners.size() > 0 ) {
				for( FileAnalyzeListener l: mFileAnalyzeListeners) {
					l.analyzeFinished(filename, realname);
				}
			}
		}
	}
}
