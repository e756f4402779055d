/*
 * Stand-in for the conferencing host's framework, written from its callers: hears users join and
 * leave the session.
 */
package com.zenvotro.sharedlet;

public interface SessionListener {
	public void userJoined(SessionEvent se);

	public void userLeft(SessionEvent se);
}
