/*
 * Stand-in for the conferencing host's framework, written from its callers: the record of one
 * session: its streams, its users' roles, its sharedlets' moderatable elements, what each user was
 * granted, and the listeners that hear of it. The host makes each user's context from it.
 */
package com.zenvotro.sharedlet;

import com.zenvotro.concepts.User;
import com.zenvotro.concepts.UserID;
import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.naming.Context;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Session {
	Hashtable m_streams=new Hashtable();
	Vector m_sessionListeners=new Vector();
	Vector m_applicationRoles=new Vector();
	Hashtable m_userID2Role=new Hashtable();
	Hashtable m_mime2Elements=new Hashtable();
	private Hashtable m_userID2Granted=new Hashtable();
	private Hashtable m_userID2Listeners=new Hashtable();

	public Session() {
		m_applicationRoles.addElement("host");
		m_applicationRoles.addElement("moderator");
		m_applicationRoles.addElement("participant");
	}

	public void addSharedlet(String sharedletMIME,Vector moderatableElements) {
		m_mime2Elements.put(sharedletMIME,moderatableElements);
	}

	/**
	 * The services of this user, whose "role" property becomes the user's role, or of the session
	 * logic when the user is null.
	 */
	public Context createContext(User user) {
		UserID userID=null;
		if (user!=null) {
			userID=user.getUserID();
			m_userID2Role.put(userID,user.getProperty("role"));
		}
		Context ctx=new Context();
		ctx.bind("services/CommunicationService",new CommunicationService(this,userID));
		ctx.bind("services/SessionManager",new SessionManager(this,user));
		ctx.bind("services/CapabilitiesManager",new CapabilitiesManager(this,userID));
		ctx.bind("services/SharedletManager",new SharedletManager(this));
		return ctx;
	}

	public void userJoined(User user) {
		Vector listeners=new Vector(m_sessionListeners);
		for (int i=0;i<listeners.size();i++) {
			((SessionListener)listeners.elementAt(i)).userJoined(new SessionEvent(user));
		}
	}

	/**
	 * Tells the listeners, then drops the subscribers that the user made: the connection is gone.
	 */
	public void userLeft(User user) {
		Vector listeners=new Vector(m_sessionListeners);
		for (int i=0;i<listeners.size();i++) {
			((SessionListener)listeners.elementAt(i)).userLeft(new SessionEvent(user));
		}
		for (Enumeration en=m_streams.elements();en.hasMoreElements();) {
			((GMS_Stream)en.nextElement()).removeSubscribers(user.getUserID());
		}
	}

	Vector granted(UserID userID) {
		return entry(m_userID2Granted,userID);
	}

	Vector listeners(UserID userID) {
		return entry(m_userID2Listeners,userID);
	}

	private static Vector entry(Hashtable table,UserID userID) {
		Vector entry=(Vector)table.get(userID);
		if (entry==null) {
			entry=new Vector();
			table.put(userID,entry);
		}
		return entry;
	}
}
