/*
 * Stand-in for the conferencing host's framework, written from its callers: one receiver on a
 * stream. Messages reach its listener in order, on the AWT event thread, as the host hands network
 * messages to a Swing view.
 */
package com.zenvotro.gxo;

import com.zenvotro.concepts.UserID;

import javax.swing.SwingUtilities;

public class GMS_StreamSubscriber {
	UserID m_userID;
	private GMS_MessageListener m_listener;

	GMS_StreamSubscriber(UserID userID) {
		m_userID=userID;
	}

	public void setMessageListener(GMS_MessageListener listener) {
		m_listener=listener;
	}

	void deliver(final GMS_Message m) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (m_listener!=null) m_listener.onMessage(m);
			}
		});
	}
}
