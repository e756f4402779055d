/*
 * Stand-in for the conferencing host's framework, written from its callers: a user joined or left;
 * the source is the User.
 */
package com.zenvotro.sharedlet;

import com.zenvotro.concepts.User;

import java.util.EventObject;

public class SessionEvent extends EventObject {
	public SessionEvent(User user) {
		super(user);
	}
}
