/*
 * Stand-in for the conferencing host's framework, written from its callers: hears a user's role
 * and capabilities change.
 */
package com.zenvotro.sharedlet;

public interface CapabilityListener {
	public void roleChanged(String newRole);

	public void capabilityChanged(String capability,boolean enabled);
}
