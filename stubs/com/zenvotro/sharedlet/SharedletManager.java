/*
 * Stand-in for the conferencing host's framework, written from its callers: the MIME types of the
 * session's sharedlets.
 */
package com.zenvotro.sharedlet;

import java.util.Vector;

public class SharedletManager {
	private Session m_session;

	SharedletManager(Session session) {
		m_session=session;
	}

	public Vector getSharedletTypes() {
		return new Vector(m_session.m_mime2Elements.keySet());
	}
}
