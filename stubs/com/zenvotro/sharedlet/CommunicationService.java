/*
 * Stand-in for the conferencing host's framework, written from its callers: one user's access to
 * the session's streams, which the session logic and every user share.
 */
package com.zenvotro.sharedlet;

import com.zenvotro.concepts.UserID;
import com.zenvotro.gxo.GMS_Stream;

public class CommunicationService {
	private Session m_session;
	private UserID m_userID;

	CommunicationService(Session session,UserID userID) {
		m_session=session;
		m_userID=userID;
	}

	public GMS_Stream findStream(String name) {
		GMS_Stream stream=(GMS_Stream)m_session.m_streams.get(name);
		if (stream==null) return null;
		return stream.forUser(m_userID);
	}

	public GMS_Stream createStream(String name) {
		m_session.m_streams.put(name,new GMS_Stream());
		return findStream(name);
	}
}
