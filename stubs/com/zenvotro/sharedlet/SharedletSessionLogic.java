/*
 * Stand-in for the conferencing host's framework, written from its callers: the server part of a
 * sharedlet, one per session.
 */
package com.zenvotro.sharedlet;

import com.zenvotro.naming.Context;

public interface SharedletSessionLogic {
	public void init(Context ctx);

	public void suspend();

	public void resume();

	public void shutdown();
}
