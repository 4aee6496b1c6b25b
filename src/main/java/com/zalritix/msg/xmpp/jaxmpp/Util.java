/*
 * Translates between jaxmpp message stanzas and the app's Message and ComNode model, with sender,
 * recipients, type, persistence flag and free-form extensions carried as children of one yst
 * element. convertToMessage reads each known child out of yst and removes it, so whatever remains
 * becomes the extension map. convertToStanza writes the same layout back as one stanza per
 * recipient.
 */
package com.zalritix.msg.xmpp.jaxmpp;

import com.zalritix.msg.xmpp.ComNode;
import com.zalritix.msg.xmpp.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

public class Util {
	

	private static final String ATTR_JID = "jid";
	
	private static final String ATTR_NICKNAME = "nickname";
	
	private static final String ATTR_UID = "uid";
	
	/**
	 * Names of the known children inside yst; on read, any child not removed under one of these
	 * names ends up in the extension map.
	 */
	private static final String ELE_FROM = "from";

	private static final String ELE_PERSISTENT = "persistent";
	
	private static final String ELE_TO = "to";
	
	private static final String ELE_TYPE = "type";
	
	private static final String ELE_YST = "yst";
	
	private Util(){
		
	}

	/**
	 * Without a yst child only body and subject are copied, leaving sender, recipients and
	 * extensions unset.
	 */
	public static Message convertToMessage(tigase.jaxmpp.core.client.xmpp.stanzas.Message mes) {
		Message msg = new Message();
		msg.setBody(mes.getBody());
		msg.setSubject(mes.getSubject());

		Element yst = mes.getFirstChild(ELE_YST);
		if(yst == null){
			return msg;
		}
		Element from = yst.getFirstChild(ELE_FROM);
		if(from != null){
			msg.setFrom(element2Node(from));
			// Each known child is removed after reading because the final loop turns every child
			// still in yst into an extension.
			yst.removeChild(from);
		}else{
			// With no from child the sender falls back to the stanza's bare sender JID, with no
			// uid or nickname.
			ComNode node = new ComNode();
			node.setJid(mes.getFrom().getBareJid().toString());
			msg.setFrom(node);
		}
		List<Element> eleTos = yst.getChildren(ELE_TO);
		if(eleTos != null){
			List<ComNode> nodes = new ArrayList<ComNode>();
			for(Element eleTo : eleTos){
				nodes.add(element2Node(eleTo));
				yst.removeChild(eleTo);
			}
			msg.setTo(nodes.toArray(new ComNode[nodes.size()]));
		}else{
			// With no to children the recipient list becomes just the stanza's sender.
			ComNode node = new ComNode();
			node.setJid(mes.getFrom().getBareJid().toString());
			msg.setTo(new ComNode[]{node});
		}
		
		Element type = yst.getFirstChild(ELE_TYPE);
		if(type!= null){
			// A type value that is not a decimal integer makes Integer.valueOf throw
			// NumberFormatException out of this method; the same holds for persistent.
			msg.setType(Integer.valueOf(type.getValue()));
			yst.removeChild(type);
		}
		
		
		Element persistent = yst.getFirstChild(ELE_PERSISTENT);
		if(persistent!= null){
			msg.setPersistent(Integer.valueOf(persistent.getValue()));
			yst.removeChild(persistent);
		}
		

		// Extensions are keyed by element name, so repeated names keep only the last value:
		// children k=a then k=b give {k=b}.
		Map<String, String> map = new HashMap<String, String> ();
		for(Element sub: yst.getChildren()){
			map.put(sub.getName(), sub.getValue());
		}
		msg.setExtensions(map);
		
		return msg;
	}

	/**
	 * No sender is set, so convertToStanza writes no from element for this stanza.
	 */
	public static tigase.jaxmpp.core.client.xmpp.stanzas.Message convertToMessage(String jid,
	        String title, String content, Map<String, String> map) throws XMLException, Stanza.UnkownStanzaTypeException {
		Message msg = new Message();
		msg.setSubject(title);
		msg.setBody(content);
		ComNode node = new ComNode();
		node.setJid(jid);
		msg.setTo(new ComNode[]{node});
		msg.setExtensions(map);
		return convertToStanza(msg)[0];
    }

	/**
	 * Emits one stanza per recipient, each addressed to its own recipient but listing every
	 * recipient under yst: for A and B, stanza 0 goes to A, stanza 1 to B, and both carry to
	 * elements for A and B.
	 */
	public static tigase.jaxmpp.core.client.xmpp.stanzas.Message[] convertToStanza(Message msg) throws XMLException, Stanza.UnkownStanzaTypeException {
		ComNode[] toNodes = msg.getTo();
		tigase.jaxmpp.core.client.xmpp.stanzas.Message[] mes = new tigase.jaxmpp.core.client.xmpp.stanzas.Message[toNodes.length];
		if(toNodes != null){
			for(int i=0;i<mes.length;i++){
				mes[i] = tigase.jaxmpp.core.client.xmpp.stanzas.Message.create();

				mes[i].setSubject(msg.getSubject());//title
				mes[i].setBody(msg.getBody()); //content

				Element yst = ElementFactory.create(ELE_YST);
				mes[i].addChild(yst);

				Element type = ElementFactory.create(ELE_TYPE);
				type.setValue(String.valueOf(msg.getType()));
				yst.addChild(type);
				
				Element from = node2Element(msg.getFrom(), ELE_FROM);
				if(from != null){
					yst.addChild(from);
				}

				for(ComNode to : toNodes){
					yst.addChild(node2Element(to, ELE_TO));
				}

				mes[i].setTo(JID.jidInstance(toNodes[i].getJid()));

				Element persistent = ElementFactory.create(ELE_PERSISTENT);
				persistent.setValue(String.valueOf(msg.getPersistent()));
				yst.addChild(persistent);
				
				Map<String, String> content = msg.getExtensions();
				if(content != null && !content.isEmpty()){
					for(String k: content.keySet()){
						Element ele = ElementFactory.create(k);
						ele.setValue(content.get(k));
						yst.addChild(ele);
					}
				}
			}
		}

		return mes;
	}
	/**
	 * The callback calls notifyAll on itself for success, error and timeout alike; a caller blocks
	 * by synchronizing on the returned object and calling wait, and a notify that fires before
	 * wait begins is not remembered.
	 */
	public static AsyncCallback createBlocker(){
		return new AsyncCallback(){

			@Override
			public void onError(Stanza stanza, XMPPException.ErrorCondition condition) {
				synchronized (this) {
					this.notifyAll();
				}
			}

			@Override
			public void onSuccess(Stanza stanza) {
				synchronized (this) {
					this.notifyAll();
				}
			}

			@Override
			public void onTimeout() {
				synchronized (this) {
					this.notifyAll();
				}
			}
		
		};
	}
	
	private static ComNode element2Node(Element ele){
		ComNode node = new ComNode();
		node.setUid(ele.getAttribute(ATTR_UID));
		node.setJid(ele.getAttribute(ATTR_JID));
		node.setNickname(ele.getAttribute(ATTR_NICKNAME));
		return node;
	}
	/**
	 * Returns null for a null node, which convertToStanza uses to skip the from element; null
	 * fields are left out rather than written as attributes.
	 */
	private static Element node2Element(ComNode node, String name){
	    Element ele;
		if(node == null){
			ele = null;
		}else{
			ele = ElementFactory.create(name);
			if(node.getUid() != null){
				ele.setAttribute(ATTR_UID, node.getUid());
			}
			if(node.getJid() != null){
				ele.setAttribute(ATTR_JID, node.getJid());
			}
			if(node.getNickname() != null){
				ele.setAttribute(ATTR_NICKNAME, node.getNickname());
			}
		}
		return ele;
	}
	public static BareJID toRoomJid(String jid, String defDomain){
		return jid.indexOf('@')>0? BareJID.bareJIDInstance(jid): BareJID.bareJIDInstance(jid, defDomain);
	}
}
