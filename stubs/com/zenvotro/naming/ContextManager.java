/*
 * Stand-in for the conferencing host's framework, written from its callers: the context of the
 * user whose sharedlet the host is making.
 */
package com.zenvotro.naming;

public class ContextManager {
	private static Context m_initialContext;

	public static Context getInitialContext() {
		return m_initialContext;
	}

	public static void setInitialContext(Context ctx) {
		m_initialContext=ctx;
	}
}
