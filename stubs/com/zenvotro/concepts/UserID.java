/*
 * Stand-in for the conferencing host's framework, written from its callers: the ID of a user.
 */
package com.zenvotro.concepts;

import java.io.Serializable;

public class UserID implements Serializable {
	private String m_id;

	public UserID(String id) {
		m_id=id;
	}

	public String getID() {
		return m_id;
	}

	public boolean equals(Object o) {
		return (o instanceof UserID)&&((UserID)o).m_id.equals(m_id);
	}

	public int hashCode() {
		return m_id.hashCode();
	}

	public String toString() {
		return m_id;
	}
}
