/*
 * Stand-in for the conferencing host's framework, written from its callers: sends messages to the
 * subscribers of a stream.
 */
package com.zenvotro.gxo;

import java.util.Vector;

public class GMS_StreamPublisher {
	private Vector m_subscribers;

	GMS_StreamPublisher(Vector subscribers) {
		m_subscribers=subscribers;
	}

	/**
	 * Type 3 makes an object message, any other type a text message.
	 */
	public GMS_Message createMessage(short mode,short type) throws GXO_Exception {
		if (type==3) return new GMS_ObjectMessage();
		return new GMS_TextMessage();
	}

	public Object createDestinationSelector(String name) throws GXO_Exception {
		if (name.equals("GMS_UserDestinationSelector")) return new GMS_UserDestinationSelector();
		return new GMS_MulticastDestinationSelector();
	}

	public void broadcast(GMS_Message m) throws GXO_Exception {
		deliver(m,m_subscribers);
	}

	public void sendMessage(GMS_Message m,GMS_Destination destination) throws GXO_Exception {
		if (destination.m_subscribers.isEmpty()) throw new GXO_Exception("no subscriber at the destination");
		deliver(m,destination.m_subscribers);
	}

	private void deliver(GMS_Message m,Vector subscribers) {
		for (int i=0;i<subscribers.size();i++) {
			((GMS_StreamSubscriber)subscribers.elementAt(i)).deliver(m);
		}
	}
}
