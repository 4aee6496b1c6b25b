/*
 * Lets callers hand XMPP elements to a stream without waiting for the network write. write only
 * appends to a shared queue and wakes the worker; the daemon thread started by the constructor
 * takes elements off the front and passes each to the wrapped stream. Both sides synchronize on
 * the queue.
 */
package com.zalritix.msg.xmpp.jaxmpp;

import java.util.LinkedList;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xmpp.DefaultXMPPStream;

public class AsyncXMPPStream extends DefaultXMPPStream implements Runnable {

	private DefaultXMPPStream xmppStream;
	private final LinkedList<Element> query = new LinkedList<Element>();

	public AsyncXMPPStream(DefaultXMPPStream xmppStream) {
		this.xmppStream = xmppStream;
		// Started here, so the writer is running as soon as the object exists; as a daemon it does
		// not keep the JVM alive.
		Thread t = new Thread(this, "async-writer");
		t.setDaemon(true);
		t.start();
	}

	@Override
	public void run() {
		Element el;
		while (true) {
			synchronized (query) {
				while (query.size() < 1) {
					try {
						// The timed wait makes the loop re-check the queue at least every 1000 ms
						// even without a notify.
						query.wait(1000);
					} catch (InterruptedException e) {
					}
				}
				// elements are written in the order they were queued
				el = query.removeFirst();
				try {
					// A failed write is dropped and the loop moves on to the next element.
					this.xmppStream.write(el);
				} catch (JaxmppException e) {

				}
			}
		}
	}

	@Override
	public void write(Element element) {
		synchronized (query) {
			query.add(element);
			query.notify();
		}
	}

}
