/*
 * Stand-in for the conferencing host's framework, written from its callers: what the host shows of
 * a view.
 */
package com.zenvotro.sharedlet;

import java.awt.Component;

public interface SharedletViewRenderer {
	public Component getComponent();
}
