/*
 * Runs a loopback-only HTTP server on HttpCore that routes every request to an HttpFileHandler
 * built with the READFROMPOS offset. getHttpServer lazily creates one instance, whose constructor
 * starts a RequestListenerThread. That thread binds the first free port from PORT upward, then
 * accepts connections and gives each its own daemon WorkerThread. getIpPort reports the address
 * once binding has finished. release closes the listening socket and drops the instance, so the
 * next getHttpServer builds a new one.
 */
package com.base.download;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.http.HttpServerConnection;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class HttpServer {

	private static final String TAG = "HttpServer";
	
	private static final int PORT = 5783; //first port tried for the local http server

	private RequestListenerThread 	httpServer = null;
	/**
	 * Byte offset of 1048576 (1 MiB) passed to the file handler. That many leading bytes of each
	 * served file are hidden from clients.
	 */
	private static int		READFROMPOS = 1048576; 
	
	private static HttpServer mInstance = null;
	private HttpServer() {
		start();
	}
	
	private void start() {
		try{
			httpServer = new RequestListenerThread(PORT);
			httpServer.start();
			Log.i(TAG, "httpserver start");
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Closing the server socket makes the blocked accept throw, which ends the listener loop.
	 * Worker threads already running are not stopped here.
	 */
	public void release() {
		try{
			if( null != httpServer) {
				httpServer.stopServer();
			}
			Log.i(TAG, "httpserver stop");
			mInstance = null;
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null until the listener thread has left its binding loop, and after release, because
	 * it reads the current singleton rather than this object.
	 */
	public String getIpPort() {
		if( null != mInstance && null != mInstance.httpServer && mInstance.httpServer.inited ) {
			return "127.0.0.1:" + mInstance.httpServer.serversocket.getLocalPort();
		}
		return null;
	}
	
	public static HttpServer getHttpServer() {
		if(null == mInstance) {
			mInstance = new HttpServer();
		}
		return mInstance;
	}
	
	class RequestListenerThread extends Thread {
		private int port = PORT;
		private ServerSocket serversocket = null;
		private HttpParams params = null;
		private HttpService httpService = null;
		private boolean inited = false;
		
		public RequestListenerThread(int port) throws IOException {
			super();
			this.port = port;
			params = new BasicHttpParams();
			// Every connection gets a 5000 ms read timeout and 8 KiB socket buffers, and
			// TCP_NODELAY sends small responses without delay.
			params
			.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 5000)
			.setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024)
			.setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
			.setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
			.setParameter(CoreProtocolPNames.ORIGIN_SERVER, "Sample Http Server");

			// These interceptors add the Date, Server, Content-Length or Transfer-Encoding, and
			// Connection headers to each response.
			BasicHttpProcessor httpproc = new BasicHttpProcessor();
			httpproc.addInterceptor(new ResponseDate());
			httpproc.addInterceptor(new ResponseServer());
			httpproc.addInterceptor(new ResponseContent());
			httpproc.addInterceptor(new ResponseConnControl());

			HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();
			// The '*' pattern sends every path to this one handler instance, which all worker
			// threads share.
			registry.register("*", new HttpFileHandler(READFROMPOS));
			
			httpService = new HttpService(httpproc, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());
			httpService.setParams(params);
			httpService.setHandlerResolver(registry);
			Log.i(TAG, "new RequestListenerThread end");
		}

		public void run() {
			int p = port;
			// Tries ports upward from the given one, closing each socket that failed to bind
			// before moving on.
			while(p < 65536) {
				try{
					serversocket = new ServerSocket();
					serversocket.setReuseAddress(true);
					serversocket.bind(new InetSocketAddress("127.0.0.1", p));
					break;
				}catch(Exception e) {
					try{
						serversocket.close();
					}catch(Exception ex) {}
					e.printStackTrace();
				}
				p++;
			}
			if(p == 65536) {
				Log.e(TAG, "bind port error, p == 65536");
			}
			// Set once the port loop ends; getIpPort reports nothing before this.
			inited = true;
			Log.i(TAG, "RequestListenerThread run start, Listening on port " + serversocket.getLocalPort());
			// Each accepted socket is wrapped in a new connection with the shared params. Any
			// exception ends the loop, including the one accept throws after stopServer closes the
			// socket.
			while(!Thread.interrupted()) {
				try{
					Socket socket = null;
					socket = serversocket.accept();
					Log.i(TAG, "accept socket: " + socket);
					SWHttpServerConnection serverconn = new SWHttpServerConnection();
					serverconn.bind(socket, params);
	
					Thread t = new WorkerThread(httpService, serverconn);
					t.setDaemon(true);
					t.start();
					Log.i(TAG, "RequestListenerThread run end");
				}catch(Exception e) {
					e.printStackTrace();
					break;
				}
			}
		}
		
		public void stopServer() throws IOException {
			serversocket.close();
		}

	}

	class WorkerThread extends Thread {
		private final HttpService httpservice;
		private final HttpServerConnection conn;
		public WorkerThread(HttpService httpservice, HttpServerConnection conn) {
			super();
			this.httpservice = httpservice;
			this.conn = conn;
		}
		
		public void run() {
			BasicHttpContext localContext = new BasicHttpContext(null);
			// The finally shuts the connection after each handled request, so isOpen then fails
			// and each connection serves a single request.
			while(!Thread.interrupted() && conn.isOpen()) {
				try{
					httpservice.handleRequest(conn, localContext);
				}catch(Exception e) {
					e.printStackTrace();
				}finally{
					try{
						conn.shutdown();
					}catch(IOException ex) {}
				}	
			}
		}
	}

}
