package com.zenvotro.auditoriumsharedlet;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Seats the users' icon labels: hosts and moderators in the front row, participants and phone
 * callers behind.
 */
public class AuditoriumView extends JPanel {
	private JPanel m_frontRow=new JPanel(new FlowLayout(FlowLayout.CENTER,4,4));
	private JPanel m_backRow=new JPanel(new FlowLayout(FlowLayout.CENTER,4,4));

	public AuditoriumView() {
		super(new BorderLayout());
		add(m_frontRow,BorderLayout.NORTH);
		add(m_backRow,BorderLayout.CENTER);
	}

	public void addParticipant(String role,JLabel icon) {
		if (role.equals("participant")) {
			seat(m_backRow,icon);
		} else {
			seat(m_frontRow,icon);
		}
	}

	public void removeParticipant(JLabel icon) {
		m_frontRow.remove(icon);
		m_backRow.remove(icon);
		revalidate();
		repaint();
	}

	public void promote(JLabel icon) {
		seat(m_frontRow,icon);
	}

	public void demote(JLabel icon) {
		seat(m_backRow,icon);
	}

	public void addPhoneUser(JLabel icon) {
		seat(m_backRow,icon);
	}

	public void removePhoneUser(JLabel icon) {
		removeParticipant(icon);
	}

	/**
	 * A label sits in one row at a time: adding it to a row takes it out of the other.
	 */
	private void seat(JPanel row,JLabel icon) {
		row.add(icon);
		revalidate();
		repaint();
	}
}
