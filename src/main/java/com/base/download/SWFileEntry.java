/*
 * Wraps an input stream as a response entity that reports the length given at construction as its
 * content length.
 */
package com.base.download;

import java.io.InputStream;

import org.apache.http.entity.InputStreamEntity;

public class SWFileEntry extends InputStreamEntity {
	private long 	mLength = 0;
	
	public SWFileEntry(InputStream instream, long length) {
		super(instream, length);
		mLength = length;
	}

	@Override
	public long getContentLength() {
		return mLength;
	}
	
	
}
