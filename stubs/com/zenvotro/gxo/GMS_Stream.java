/*
 * Stand-in for the conferencing host's framework, written from its callers: one user's handle on a
 * named stream of the session; the subscribers are shared by every handle on the stream.
 */
package com.zenvotro.gxo;

import com.zenvotro.concepts.UserID;

import java.util.Vector;

public class GMS_Stream {
	private Vector m_subscribers;
	private UserID m_userID;

	public GMS_Stream() {
		this(new Vector(),null);
	}

	private GMS_Stream(Vector subscribers,UserID userID) {
		m_subscribers=subscribers;
		m_userID=userID;
	}

	/**
	 * A handle on the same stream whose subscribers belong to this user.
	 */
	public GMS_Stream forUser(UserID userID) {
		return new GMS_Stream(m_subscribers,userID);
	}

	public GMS_StreamPublisher createPublisher() {
		return new GMS_StreamPublisher(m_subscribers);
	}

	public GMS_StreamSubscriber createSubscriber() {
		GMS_StreamSubscriber subscriber=new GMS_StreamSubscriber(m_userID);
		m_subscribers.addElement(subscriber);
		return subscriber;
	}

	public GMS_Destination findDestination(Object selector) throws GXO_Exception {
		Vector found=new Vector();
		for (int i=0;i<m_subscribers.size();i++) {
			GMS_StreamSubscriber subscriber=(GMS_StreamSubscriber)m_subscribers.elementAt(i);
			if (!(selector instanceof GMS_UserDestinationSelector)
				||((GMS_UserDestinationSelector)selector).m_userID.equals(subscriber.m_userID)) {
				found.addElement(subscriber);
			}
		}
		return new GMS_Destination(found);
	}

	/**
	 * Drops the subscribers that this user made, as when the user's connection is gone.
	 */
	public void removeSubscribers(UserID userID) {
		for (int i=m_subscribers.size()-1;i>=0;i--) {
			if (userID.equals(((GMS_StreamSubscriber)m_subscribers.elementAt(i)).m_userID)) m_subscribers.removeElementAt(i);
		}
	}
}
