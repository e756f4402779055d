/*
 * Stand-in for the conferencing host's framework, written from its callers: a message that carries
 * an object. The object is serialized when it is set, as on a wire, and every get returns a copy
 * of its own.
 */
package com.zenvotro.gxo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class GMS_ObjectMessage extends GMS_Message {
	private byte[] m_bytes;

	public void setObject(Serializable object) throws GXO_Exception {
		try {
			ByteArrayOutputStream bytes=new ByteArrayOutputStream();
			ObjectOutputStream out=new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			m_bytes=bytes.toByteArray();
		} catch (java.io.IOException e) {
			throw new GXO_Exception("can not serialize "+e);
		}
	}

	public Serializable getObject() throws GXO_Exception {
		if (m_bytes==null) return null;
		try {
			return (Serializable)new ObjectInputStream(new ByteArrayInputStream(m_bytes)).readObject();
		} catch (Exception e) {
			throw new GXO_Exception("can not deserialize "+e);
		}
	}
}
