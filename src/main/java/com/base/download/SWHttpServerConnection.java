/*
 * A DefaultHttpServerConnection subclass whose overrides only call the superclass, so it behaves
 * as its parent. The listener thread binds one to each accepted socket with the server's params.
 */
package com.base.download;

import java.io.IOException;
import java.net.Socket;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.HttpParams;

public class SWHttpServerConnection extends DefaultHttpServerConnection {

	
	public SWHttpServerConnection() {
		super();
	}

	@Override
	public void sendResponseEntity(HttpResponse response)
			throws HttpException, IOException {
		super.sendResponseEntity(response);
	}

	@Override
	public void sendResponseHeader(HttpResponse response)
			throws HttpException, IOException {
		super.sendResponseHeader(response);
	}

	@Override
	public void bind(Socket socket, HttpParams params) throws IOException {
		super.bind(socket, params);
	}

	
}
