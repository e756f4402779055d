/*
 * Stand-in for the conferencing host's framework, written from its callers: the services of one
 * user, or of the session logic, by name.
 */
package com.zenvotro.naming;

import java.util.Hashtable;

public class Context {
	private Hashtable m_bindings=new Hashtable();

	public void bind(String name,Object service) {
		m_bindings.put(name,service);
	}

	public Object lookup(String name) {
		return m_bindings.get(name);
	}
}
