/*
 * Stand-in for the conferencing host's framework, written from its callers: the client part of a
 * sharedlet.
 */
package com.zenvotro.sharedlet;

public interface SharedletView {
	public SharedletViewRenderer getRenderer(String MIMEType);

	public void deactivate();
}
