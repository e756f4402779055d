/*
 * Stand-in for the conferencing host's framework, written from its callers: a message with named
 * properties.
 */
package com.zenvotro.gxo;

import java.util.Enumeration;
import java.util.Hashtable;

public class GMS_Message {
	private Hashtable m_properties=new Hashtable();

	public Object getProperty(String name) throws GXO_Exception {
		return m_properties.get(name);
	}

	public void setProperty(String name,Object value) throws GXO_Exception {
		if (value==null) m_properties.remove(name);
		else m_properties.put(name,value);
	}

	public Enumeration getPropertyNames() throws GXO_Exception {
		return m_properties.keys();
	}
}
