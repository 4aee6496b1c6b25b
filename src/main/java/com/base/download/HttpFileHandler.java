/*
 * Serves files from the app's download folder over HTTP, treating a byte offset given at
 * construction as the start of each file. handle checks the method and path, URL-decodes the path
 * and drops any query string, then answers 404 or 403 with a small HTML page when the file is
 * missing, unreadable, a directory or outside the download folder. Otherwise it parses an optional
 * Range header, shifts the range by the offset, sets 200 or 206 with Content-Range, and streams
 * the chosen bytes through SWFileEntry. The offset is the only instance state and is set only in
 * the constructor.
 */
package com.base.download;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.util.EntityUtils;

class HttpFileHandler implements HttpRequestHandler {

	private static final String TAG = "HttpFileHandler";
	/**
	 * Byte position in the file that clients see as position 0; every requested range is shifted
	 * forward by it, and Content-Range and the total length are reported relative to it.
	 */
	private int 		mReadFromPos = 0;
	
	public HttpFileHandler( int readPos) {
		super();
		mReadFromPos = readPos;
	}

	public void handle(final HttpRequest request, final HttpResponse response, final HttpContext context) throws HttpException, IOException {
		Log.i(TAG, "handle: " + request.toString());
		try{			
            // Upper-casing with a fixed English locale makes the method check case-insensitive and
            // unaffected by the device locale.
            String method = request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);
            if (!method.equals("GET") && !method.equals("HEAD") && !method.equals("POST")) {
            	Log.e(TAG, method + " method is not supported");
            	response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
            	EntityTemplate body = new EntityTemplate(new ContentProducer() {
            		public void writeTo(final OutputStream outstream) throws IOException {
            			OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
            			writer.write("<html><body><h1>");
            			writer.write("method ");
            			writer.write(method);
            			writer.write(" is not supported");
            			writer.write("</h1></body></html>");
            			writer.flush();
            		}
            	});
            	body.setContentType("text/html; charset=UTF-8");
            	response.setEntity(body);
            	return;
            }
            
			final String uri = request.getRequestLine().getUri();
			// A null or empty request path gets a 400 page.
			if(TextUtils.isEmpty(uri) || uri.length() < 1) {
				Log.e(TAG, "request path is invalid, uri: " + uri);
            	response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
            	EntityTemplate body = new EntityTemplate(new ContentProducer() {
            		public void writeTo(final OutputStream outstream) throws IOException {
            			OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
            			writer.write("<html><body><h1>");
        				writer.write("request path is invalid, uri: ");
        				writer.write( uri == null ? "null" : uri);
            			writer.write("</h1></body></html>");
            			writer.flush();
            		}
            	});
            	body.setContentType("text/html; charset=UTF-8");
            	response.setEntity(body);
				return;
			}
			
			// The decoded path is used directly as a file system path, so a path such as
			// /storage/... names an absolute file.
			final String target = sanitizeUri(uri.substring(0));
			Log.i(TAG, "target file path: " + target);
			
			// Any request body is read fully so it is consumed, and only its size is logged.
			if(request instanceof HttpEntityEnclosingRequest) {
				final HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
				final byte[] entityContent = EntityUtils.toByteArray(entity);
				Log.i(TAG, "*******Incoming entity content (bytes): " + entityContent.length);
			}
			
			int index = target.indexOf("?");
			String allTarget = target;	 
			// The query string is cut only after decoding, and only when the '?' is not the first
			// character.
			if(index > 0) {
				allTarget = allTarget.substring(0, index);
			}
			final File file = new File(allTarget);
			Log.i(TAG, "ajust target file path: " + allTarget);
			if (!file.exists()) {
				Log.w(TAG, "file not exist!, path: " +  allTarget);
				response.setStatusCode(HttpStatus.SC_NOT_FOUND);
				EntityTemplate body = new EntityTemplate(new ContentProducer() {
					public void writeTo(final OutputStream outstream) throws IOException {
						OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
						writer.write("<html><body><h1>");
						writer.write("File ");
						writer.write(file.getPath());
						writer.write(" not found");
						writer.write("</h1></body></html>");
						writer.flush();
					}
				});
				body.setContentType("text/html; charset=UTF-8");
				response.setEntity(body);
				return;
			} else if (!file.canRead() || file.isDirectory() || !file.getCanonicalPath().startsWith(new File(Environment.getExternalStorageDirectory(), DownloadManager.getAppTag() + "/.download").getCanonicalPath() + File.separator)) {
				Log.i(TAG, "file can not be read, is a directory or is outside the download folder");
				response.setStatusCode(HttpStatus.SC_FORBIDDEN);
				EntityTemplate body = new EntityTemplate(new ContentProducer() {
					public void writeTo(final OutputStream outstream) throws IOException {
						OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
						writer.write("<html><body><h1>");
						writer.write("Access denied");
						writer.write("</h1></body></html>");
						writer.flush();
					}
				});
				body.setContentType("text/html; charset=UTF-8");
				response.setEntity(body);
				return;
			}
			
			final long length = file.length();
			// Without a Range header the whole span from the offset to the last byte is sent.
			long rangeStart = mReadFromPos;
			long rangeEnd = length - 1;
            final Header etag = request.getLastHeader("Range");
            final FileInputStream fileInputStream = new FileInputStream(file);
            if(null != etag) {
            	try{
            		// Example with offset 100 and length 1100: "bytes=0-499" gives start 100 and
            		// end 599; "bytes=500-" gives start 600 and end 1099; "bytes=-500" gives start
            		// 100 and end 600.
            		final String tag = etag.getValue().replace("bytes=", "");
            		final int pos = tag.indexOf("-");
            		if(-1 != pos) {
            			final String[] range = tag.split("-");
            			if(0 == pos) {
            				rangeStart = mReadFromPos;
            				rangeEnd = mReadFromPos + Long.parseLong(range[1]);
            			} else if(pos == tag.length() - 1) {
            				rangeStart = mReadFromPos + Long.parseLong(range[0]);
            				rangeEnd = length - 1;
            			} else {
            				rangeStart = mReadFromPos + Long.parseLong(range[0]);
            				rangeEnd = mReadFromPos + Long.parseLong(range[1]);
            			}
            		} 
            	}catch( Exception e) {
            		e.printStackTrace();
            	}
			}
            
            // 200 is used only when the range covers the whole span; for "bytes=0-499" above the
            // answer is 206 with "bytes 0-499/1000".
            if( mReadFromPos == rangeStart && (length - 1) == rangeEnd ) {
            	response.setStatusCode(HttpStatus.SC_OK);
            } else {
            	response.setStatusCode(HttpStatus.SC_PARTIAL_CONTENT);
            	response.setHeader("Content-Range", "bytes " + Long.valueOf(rangeStart - mReadFromPos).toString() + "-" + Long.valueOf(rangeEnd - mReadFromPos).toString() + "/" + Long.valueOf(length - mReadFromPos).toString());
            }
            Log.i(TAG, "file length: " + length + 
            		", rangeStart: " + rangeStart + 
            		", request header Range: " + (null == etag ? "null" : etag.getValue()) + 
            		", response Content-Range: " + (null == response.getHeaders("Content-Range") || 0 == response.getHeaders("Content-Range").length ? "null" : response.getHeaders("Content-Range")[0]) +
            		", response Content-Length: " + (rangeEnd + 1 - rangeStart));

            // The stream is advanced to the absolute start so the entity, sized end + 1 - start
            // bytes (500 in the example), begins at the requested byte.
            fileInputStream.skip(rangeStart);
            response.setHeader("Accept-Language", "zh-cn");
            response.setHeader("Accept-Encoding", "gzip, deflate");
            response.setHeader("Accept-Ranges", "bytes");
            response.setHeader(HTTP.CONTENT_TYPE, "binary/octet-stream");
            
            final InputStreamEntity fileInPutEntry = new SWFileEntry(fileInputStream, rangeEnd + 1 -rangeStart);
			response.setEntity(fileInPutEntry);
		}catch(Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Decodes percent-escapes as UTF-8 and, if that charset were unsupported, as ISO-8859-1;
	 * URLDecoder also turns '+' into a space.
	 */
	private String sanitizeUri(String uri)  {
		try {
			uri = URLDecoder.decode(uri, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			try {
				uri = URLDecoder.decode(uri, "ISO-8859-1");
			} catch (UnsupportedEncodingException e1) {
				throw new Error(); // should never happen
			}
		}
		return uri;
	}

}
