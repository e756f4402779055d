/*
 * Stand-in for the conferencing host's framework, written from its callers: a tooltip manager of
 * its own, apart from Swing's shared one. It shows a registered component's tooltip text once the
 * mouse has rested on it for the initial delay, and hides it when the mouse leaves or presses.
 */
package com.zenvotro.util.ui;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.Timer;

public class ZenvotroToolTipManager extends MouseAdapter implements ActionListener {
	private Timer m_timer=new Timer(750,this);
	private MouseEvent m_lastEvent;
	private Popup m_tip;

	public ZenvotroToolTipManager() {
		m_timer.setRepeats(false);
	}

	public void setInitialDelay(int milliseconds) {
		m_timer.setInitialDelay(milliseconds);
	}

	public void registerComponent(JComponent component) {
		component.addMouseListener(this);
		component.addMouseMotionListener(this);
	}

	public void mouseEntered(MouseEvent e) {
		mouseMoved(e);
	}

	public void mouseMoved(MouseEvent e) {
		hideTip();
		m_lastEvent=e;
		m_timer.restart();
	}

	public void mouseExited(MouseEvent e) {
		hideTip();
	}

	public void mousePressed(MouseEvent e) {
		hideTip();
	}

	public void actionPerformed(ActionEvent ae) {
		JComponent component=(JComponent)m_lastEvent.getSource();
		String text=component.getToolTipText(m_lastEvent);
		if (text==null||text.length()==0||!component.isShowing()) return;
		JToolTip tip=component.createToolTip();
		tip.setTipText(text);
		Point p=m_lastEvent.getPoint();
		javax.swing.SwingUtilities.convertPointToScreen(p,component);
		m_tip=PopupFactory.getSharedInstance().getPopup(component,tip,p.x+10,p.y+16);
		m_tip.show();
	}

	private void hideTip() {
		m_timer.stop();
		if (m_tip!=null) m_tip.hide();
		m_tip=null;
	}
}
