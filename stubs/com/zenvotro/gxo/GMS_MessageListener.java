/*
 * Stand-in for the conferencing host's framework, written from its callers: what a subscriber
 * hands each message to.
 */
package com.zenvotro.gxo;

public interface GMS_MessageListener {
	public void onMessage(GMS_Message m);
}
