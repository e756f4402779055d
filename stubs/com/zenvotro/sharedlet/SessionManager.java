/*
 * Stand-in for the conferencing host's framework, written from its callers: one user's view of the
 * session.
 */
package com.zenvotro.sharedlet;

import com.zenvotro.concepts.User;

public class SessionManager {
	private Session m_session;
	private User m_myUser;

	SessionManager(Session session,User myUser) {
		m_session=session;
		m_myUser=myUser;
	}

	public User getMyUser() {
		return m_myUser;
	}

	public void addSessionListener(SessionListener listener) {
		m_session.m_sessionListeners.addElement(listener);
	}
}
