/*
 * Stand-in for the conferencing host's framework, written from its callers: selects the
 * subscribers that one user made on a stream.
 */
package com.zenvotro.gxo;

import com.zenvotro.concepts.UserID;

public class GMS_UserDestinationSelector {
	UserID m_userID;

	public void setUserID(UserID userID) {
		m_userID=userID;
	}
}
