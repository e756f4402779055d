/*
 * Checks the rules behind the jobs in the three-user session that the fixture sets up, looking
 * each panel up by its title whenever it is needed. Several tests let a second host or a new
 * participant join late and read that panel, so they check what the session logic has kept rather
 * than what the earlier panels drew. Counts read as the user, trouble and question figures.
 */
package com.zenvotro.auditoriumsharedlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.Test;

/**
 * The rules that the jobs rest on: what the session logic keeps and ignores, what a late panel is
 * told, the counts, role changes and what a dialog sends.
 */
public class RulesTest extends HostFixture {
	/**
	 * The button and its dialog share one title, Trouble or Question.
	 */
	private static void report(Auditorium a, String type, String text) {
		click(a, type);
		answer(type, text, "Submit");
	}

	@Test
	public void sessionLogicIgnoresTroubleFromAHostAndEveryMessageFromAStranger() {
		// A host's Trouble and Question, and every message type from an unknown ID, are sent
		// straight from the logic without the buttons; a host who joins later sees none of them:
		// four users, no troubles or questions, and Ann still shown as host.
		send(panel("Ann Lee"), null, "h1", "Trouble", "host trouble");
		send(panel("Ann Lee"), null, "h1", "Question", "host question");
		for (String type : new String[] {"Trouble", "Question", "clear", "role", "speak"}) send(panel("Bob Smith"), null, "zz", type, "t");
		host("join h2 Hal Lowe host");
		Auditorium hal = panel("Hal Lowe");
		assertEquals("4 0 0", counts(hal));
		assertIcon("lead", icon(hal, "Ann Lee").getIcon());
		assertEquals("Ann Lee; Host", icon(hal, "Ann Lee").getToolTipText());
	}

	@Test
	public void latePanelShowsTheUsersAndTroublesAlreadyThere() {
		report(panel("Bob Smith"), "Trouble", "no sound");
		report(panel("Cid Moss"), "Question", "which page?");
		// Cid starts speaking before the late host joins, so Hal must show quesSpeak; the counts 5
		// 1 1 are five users, Bob's trouble and Cid's question.
		host("speak p2 t", "join h2 Hal Lowe host", "join p3 Ida Ng participant");
		Auditorium hal = panel("Hal Lowe");
		assertEquals("5 1 1", counts(hal));
		assertIcon("prob", icon(hal, "Bob Smith").getIcon());
		assertEquals("Bob Smith; Trouble", icon(hal, "Bob Smith").getToolTipText());
		assertIcon("quesSpeak", icon(hal, "Cid Moss").getIcon());
		// The late host can also read the question's text.
		doubleClick(hal, "Cid Moss");
		assertEquals("Cid Moss:\nwhich page?", textOf("View Question").getText());
		click(dialog("View Question"), "OK");
		// A participant joining after the reports sees itself with the plain participant icon.
		assertIcon("part", icon(panel("Ida Ng"), "Ida Ng").getIcon());
	}

	@Test
	public void countsAndStateFollowALeaveAndARejoin() {
		Auditorium ann = panel("Ann Lee");
		report(panel("Bob Smith"), "Trouble", "no sound");
		// While Bob is away his trouble leaves the counts; on rejoining it comes back with the
		// prob icon, and the new panel offers Never Mind, which clears it.
		host("leave p1");
		assertEquals("2 0 0", counts(ann));
		host("join p1 Bob Smith participant");
		assertEquals("3 1 0", counts(ann));
		assertIcon("prob", icon(ann, "Bob Smith").getIcon());
		click(panel("Bob Smith"), "Never Mind");
		assertEquals("3 0 0", counts(ann));
		assertNotNull(find(panel("Bob Smith"), JButton.class, "Trouble"));
	}

	@Test
	public void countsNeverGoBelowZeroWhenTwoHostsClearOneTrouble() {
		host("join h2 Hal Lowe host");
		Auditorium ann = panel("Ann Lee");
		Auditorium hal = panel("Hal Lowe");
		report(panel("Bob Smith"), "Trouble", "no sound");
		// Both menus are opened before either choice, so both hosts clear the same trouble; after
		// the leave the panels show three users and zero troubles, not a negative count.
		ControlPopupMenu annMenu = rightClick(ann, "Bob Smith");
		ControlPopupMenu halMenu = rightClick(hal, "Bob Smith");
		choose(annMenu, "Clear Trouble");
		choose(halMenu, "Clear Trouble");
		host("leave p1");
		assertEquals("3 0 0", counts(ann));
		assertEquals("3 0 0", counts(hal));
	}

	@Test
	public void roleChangeToHostClearsAPendingQuestion() {
		Auditorium ann = panel("Ann Lee");
		report(panel("Bob Smith"), "Question", "why?");
		// Making the asker a host drops the pending question, also for a host who joins later; on
		// demotion the participant gets Question back, not Never Mind.
		choose(rightClick(ann, "Bob Smith"), "Host");
		assertEquals("3 0 0", counts(ann));
		assertIcon("lead", icon(panel("Cid Moss"), "Bob Smith").getIcon());
		assertTrue(showsCounts(panel("Bob Smith")));
		host("join h2 Hal Lowe host");
		assertEquals("4 0 0", counts(panel("Hal Lowe")));
		choose(rightClick(ann, "Bob Smith"), "Participant");
		assertNotNull(find(panel("Bob Smith"), JButton.class, "Question"));
		assertNull(find(panel("Bob Smith"), JButton.class, "Never Mind"));
	}

	@Test
	public void emptyTextInADialogSendsNothing() {
		Auditorium ann = panel("Ann Lee");
		// An empty answer sends nothing: the Trouble button stays and the counts are unchanged,
		// and an empty instant message leaves the recipient with no new message.
		report(panel("Bob Smith"), "Trouble", "");
		assertNotNull(find(panel("Bob Smith"), JButton.class, "Trouble"));
		assertEquals("3 0 0", counts(ann));
		choose(rightClick(panel("Cid Moss"), "Ann Lee"), "Instant Message");
		answer("Instant Message To: Ann Lee", "", "Submit");
		assertEquals("No New Message", ann.m_myUserLabel.getToolTipText());
	}

	@Test
	public void instantMessageToAUserWhoLeftGivesConnectionError() {
		// The dialog is opened before the recipient leaves, so Submit goes to a user who is gone
		// and a Connection Error dialog shows.
		choose(rightClick(panel("Cid Moss"), "Bob Smith"), "Instant Message");
		host("leave p1");
		answer("Instant Message To: Bob Smith", "still there?", "Submit");
		assertNotNull(dialog("Connection Error"));
		assertNotNull(find(dialog("Connection Error"), JLabel.class, "Instant messsage to Bob Smith may not be sent, please try later."));
		click(dialog("Connection Error"), "OK");
	}
}
