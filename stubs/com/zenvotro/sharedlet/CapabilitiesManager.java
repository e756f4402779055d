/*
 * Stand-in for the conferencing host's framework, written from its callers: one user's access to
 * the session's roles and moderatable elements. A user may use no element until it is granted. The
 * manager of the session logic has no user of its own.
 */
package com.zenvotro.sharedlet;

import com.zenvotro.concepts.UserID;

import java.util.Vector;

public class CapabilitiesManager implements CapabilityListener {
	private Session m_session;
	private UserID m_userID;

	CapabilitiesManager(Session session,UserID userID) {
		m_session=session;
		m_userID=userID;
	}

	public String getCurrentApplicationRole() {
		return (String)m_session.m_userID2Role.get(m_userID);
	}

	public Vector getApplicationRoles() {
		return m_session.m_applicationRoles;
	}

	public String getRemoteApplicationRole(UserID userID) throws PermissionDeniedException {
		return (String)m_session.m_userID2Role.get(userID);
	}

	public void setRemoteApplicationRole(UserID userID,String role) throws PermissionDeniedException {
		m_session.m_userID2Role.put(userID,role);
		Vector listeners=m_session.listeners(userID);
		for (int i=0;i<listeners.size();i++) {
			((CapabilityListener)listeners.elementAt(i)).roleChanged(role);
		}
	}

	public Vector getModeratableElements(String sharedletMIME) {
		Vector elements=(Vector)m_session.m_mime2Elements.get(sharedletMIME);
		if (elements==null) return new Vector();
		return elements;
	}

	public boolean isLocalModeratable(String sharedletMIME,String element) {
		return m_session.granted(m_userID).contains(element);
	}

	public boolean isRemoteModeratable(String sharedletMIME,String element,UserID userID) throws PermissionDeniedException {
		return m_session.granted(userID).contains(element);
	}

	public void enableRemoteModeratable(String sharedletMIME,String element,UserID userID) throws PermissionDeniedException {
		Vector granted=m_session.granted(userID);
		if (!granted.contains(element)) granted.addElement(element);
		notifyCapabilityChanged(userID,element,true);
	}

	public void disableRemoteModeratable(String sharedletMIME,String element,UserID userID) throws PermissionDeniedException {
		m_session.granted(userID).removeElement(element);
		notifyCapabilityChanged(userID,element,false);
	}

	private void notifyCapabilityChanged(UserID userID,String element,boolean enabled) {
		Vector listeners=m_session.listeners(userID);
		for (int i=0;i<listeners.size();i++) {
			((CapabilityListener)listeners.elementAt(i)).capabilityChanged(element,enabled);
		}
	}

	public void addCapabilityListener(CapabilityListener listener) {
		m_session.listeners(m_userID).addElement(listener);
	}

	public void roleChanged(String newRole) {
	}

	public void capabilityChanged(String capability,boolean enabled) {
	}
}
