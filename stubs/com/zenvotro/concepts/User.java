/*
 * Stand-in for the conferencing host's framework, written from its callers: a user of the session,
 * with a name, an ID and properties such as "role". Two users with one ID are equal.
 */
package com.zenvotro.concepts;

import java.io.Serializable;
import java.util.Hashtable;

public class User implements Serializable {
	private UserID m_userID;
	private String m_firstName;
	private String m_lastName;
	private Hashtable m_properties=new Hashtable();

	public User(UserID userID,String firstName,String lastName) {
		m_userID=userID;
		m_firstName=firstName;
		m_lastName=lastName;
	}

	public UserID getUserID() {
		return m_userID;
	}

	public String getFirstName() {
		return m_firstName;
	}

	public String getLastName() {
		return m_lastName;
	}

	public Object getProperty(String name) {
		return m_properties.get(name);
	}

	public void setProperty(String name,Object value) {
		m_properties.put(name,value);
	}

	public boolean equals(Object o) {
		return (o instanceof User)&&((User)o).m_userID.equals(m_userID);
	}

	public int hashCode() {
		return m_userID.hashCode();
	}

	public String toString() {
		return m_firstName+" "+m_lastName+" ("+m_userID+")";
	}
}
