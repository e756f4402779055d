/*
 * Stand-in for the conferencing host's framework, written from its callers: the subscribers that a
 * selector found on a stream.
 */
package com.zenvotro.gxo;

import java.util.Vector;

public class GMS_Destination {
	Vector m_subscribers;

	GMS_Destination(Vector subscribers) {
		m_subscribers=subscribers;
	}
}
