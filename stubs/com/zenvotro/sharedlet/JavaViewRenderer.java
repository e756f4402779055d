/*
 * Stand-in for the conferencing host's framework, written from its callers: hands the host the
 * component of a view for "application/java".
 */
package com.zenvotro.sharedlet;

import java.awt.Component;

public class JavaViewRenderer implements SharedletViewRenderer {
	private Component m_component;

	public JavaViewRenderer(SharedletView view,Component component) {
		m_component=component;
	}

	public Component getComponent() {
		return m_component;
	}
}
