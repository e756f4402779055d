/*
 * Checks each job of the panels from end to end, starting from the session that
 * HostFixture.startHost opens, with Ann as host and Bob and Cid as participants, each panel found
 * by its window title. A test acts as a user would, through buttons, dialogs, list rows and popup
 * menus, or sends commands to the host, and then reads another panel to see that the change
 * reached it. Icons are compared with the named GIF by the colour at their centre. Counts read as
 * the user, trouble and question figures joined by spaces.
 */
package com.zenvotro.auditoriumsharedlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.ToolTipManager;

import org.junit.Before;
import org.junit.Test;

/**
 * One test for each job of the panel and the session logic, in a session of a host (Ann) and two
 * participants (Bob, Cid), each in a window of the stand-in host.
 */
public class JobsTest extends HostFixture {
	private Auditorium ann;
	private Auditorium bob;
	private Auditorium cid;

	@Before
	public void findPanels() {
		ann = panel("Ann Lee");
		bob = panel("Bob Smith");
		cid = panel("Cid Moss");
	}

	/**
	 * Reads the AuditoriumView's row panel by field name, m_frontRow or m_backRow, so a test can
	 * check which row holds an icon label.
	 */
	private static Component row(Auditorium a, String row) {
		return (Component) field(field(a, "m_auditoriumView"), row);
	}

	/**
	 * Roster checks compare the names sorted rather than in the order the rows arrived.
	 */
	private static List<String> sorted(Auditorium a) {
		return names(a).stream().sorted().toList();
	}

	@Test
	public void rosterShowsWhoJoinedAndDropsWhoLeft() {
		for (Auditorium a : new Auditorium[] {ann, bob, cid}) {
			assertEquals(List.of("Ann Lee", "Bob Smith", "Cid Moss"), sorted(a));
		}
		assertEquals("Bob Smith", bob.m_myUserLabel.getText());
		// The host's panel holds the counts panel, here three users and no trouble or question,
		// while a participant's panel has the Trouble and Question buttons instead.
		assertTrue(showsCounts(ann));
		assertEquals("3 0 0", counts(ann));
		assertFalse(showsCounts(bob));
		assertNotNull(find(bob, JButton.class, "Trouble"));
		assertNotNull(find(bob, JButton.class, "Question"));
		JLabel annInCid = icon(cid, "Ann Lee");
		assertEquals("Ann Lee; Host", annInCid.getToolTipText());
		// The icon label is not registered with Swing's shared ToolTipManager.
		assertFalse(List.of(annInCid.getMouseListeners()).contains(ToolTipManager.sharedInstance()));
		assertIcon("lead", annInCid.getIcon());
		// The host sits in the front row and a participant in the back row.
		assertSame(row(cid, "m_frontRow"), annInCid.getParent());
		assertSame(row(cid, "m_backRow"), icon(cid, "Bob Smith").getParent());

		// A leave drops the user from every list and from the user count, so 3 becomes 2.
		host("leave p2");
		assertEquals(List.of("Ann Lee", "Bob Smith"), sorted(ann));
		assertEquals("2 0 0", counts(ann));
	}

	@Test
	public void switchViewSwapsListAndAuditorium() {
		Component list = (Component) field(bob, "m_listView");
		Component auditorium = (Component) field(bob, "m_auditoriumView");
		// Each click swaps which view is a child of the panel: the first puts the auditorium in
		// place of the list, the second puts the list back.
		act(bob.m_switchView::doClick);
		assertNull(list.getParent());
		assertSame(bob, auditorium.getParent());
		act(bob.m_switchView::doClick);
		assertSame(bob, list.getParent());
		assertNull(auditorium.getParent());
	}

	@Test
	public void reportTroubleShowsInEveryPanel() {
		// Clicking Trouble opens a modal dialog titled Trouble; answer types the text and presses
		// Submit.
		click(bob, "Trouble");
		answer("Trouble", "no sound", "Submit");
		// After the report Bob's panel offers Never Mind in place of Trouble, and every panel,
		// Bob's own included, shows the trouble icon and the "; Trouble" tooltip.
		assertNotNull(find(bob, JButton.class, "Never Mind"));
		assertNull(find(bob, JButton.class, "Trouble"));
		for (Auditorium a : new Auditorium[] {ann, bob, cid}) {
			assertIcon("prob", icon(a, "Bob Smith").getIcon());
			assertEquals("Bob Smith; Trouble", icon(a, "Bob Smith").getToolTipText());
		}
		assertEquals("3 1 0", counts(ann));
	}

	@Test
	public void askQuestionShowsInEveryPanel() {
		click(cid, "Question");
		answer("Question", "which page?", "Submit");
		assertNotNull(find(cid, JButton.class, "Never Mind"));
		// The question shows in the other panels as the ques icon, and the host's question count,
		// the third figure, becomes 1.
		assertIcon("ques", icon(bob, "Cid Moss").getIcon());
		assertEquals("Cid Moss; Question", icon(ann, "Cid Moss").getToolTipText());
		assertEquals("3 0 1", counts(ann));
	}

	@Test
	public void neverMindClearsMyQuestion() {
		click(bob, "Question");
		answer("Question", "why?", "Submit");
		// Never Mind takes back the question: both buttons return, the icon and the plain-name
		// tooltip go back to the participant's, and the question count drops to 0.
		click(bob, "Never Mind");
		assertNotNull(find(bob, JButton.class, "Trouble"));
		assertNotNull(find(bob, JButton.class, "Question"));
		assertIcon("part", icon(cid, "Bob Smith").getIcon());
		assertEquals("Bob Smith", icon(cid, "Bob Smith").getToolTipText());
		assertEquals("3 0 0", counts(ann));
	}

	@Test
	public void viewTroubleForHostAndOwnerOnly() {
		click(bob, "Trouble");
		answer("Trouble", "no sound", "Submit");
		// A participant double-clicking another user's row opens no dialog, while the host's
		// double-click shows the name and the text on two lines; the owner reaches the same dialog
		// from the popup menu on its own row.
		doubleClick(cid, "Bob Smith");
		assertNull(dialog("View Trouble"));
		doubleClick(ann, "Bob Smith");
		assertEquals("Bob Smith:\nno sound", textOf("View Trouble").getText());
		click(dialog("View Trouble"), "OK");
		choose(rightClick(bob, "Bob Smith"), "View Trouble");
		assertEquals("Bob Smith:\nno sound", textOf("View Trouble").getText());
		click(dialog("View Trouble"), "OK");
	}

	@Test
	public void hostClearsAUsersTrouble() {
		click(bob, "Trouble");
		answer("Trouble", "no sound", "Submit");
		// The host clears the trouble from the popup menu; the owner's panel gets its Trouble
		// button back and the trouble count returns to 0.
		choose(rightClick(ann, "Bob Smith"), "Clear Trouble");
		assertNotNull(find(bob, JButton.class, "Trouble"));
		assertIcon("part", icon(cid, "Bob Smith").getIcon());
		assertEquals("3 0 0", counts(ann));
	}

	@Test
	public void instantMessageReachesTheRecipient() {
		// A participant's menu on another user's row holds only Instant Message.
		ControlPopupMenu menu = rightClick(cid, "Ann Lee");
		assertEquals("Instant Message", items(menu));
		choose(menu, "Instant Message");
		answer("Instant Message To: Ann Lee", "hello Ann", "Submit");
		// The recipient's own label changes its tooltip and shows the partMsgAni icon until the
		// message is read.
		assertEquals("You Have New Message", ann.m_myUserLabel.getToolTipText());
		assertIcon("partMsgAni", ann.m_myUserLabel.getIcon());
		// Double-clicking the own label opens the messages dialog; each message shows as the
		// sender, a colon and a space, a line break, the text and two line breaks.
		mouse(ann.m_myUserLabel, 2, 2, MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1, 2);
		assertEquals("Cid Moss: \nhello Ann\n\n", textOf("Instant Messages").getText());
		click(dialog("Instant Messages"), "OK");
		// Closing the dialog marks the messages read.
		assertEquals("No New Message", ann.m_myUserLabel.getToolTipText());
	}

	@Test
	public void hostSetsRoles() {
		// Moderator gives the pres icon and a front-row seat; Participant sends the label back to
		// the back row.
		choose(rightClick(ann, "Bob Smith"), "Moderator");
		assertIcon("pres", icon(cid, "Bob Smith").getIcon());
		assertSame(row(cid, "m_frontRow"), icon(cid, "Bob Smith").getParent());
		choose(rightClick(ann, "Bob Smith"), "Participant");
		assertSame(row(cid, "m_backRow"), icon(cid, "Bob Smith").getParent());
		ControlPopupMenu menu = rightClick(ann, "Bob Smith");
		// The current role shows disabled, which items marks with "-".
		assertTrue(items(menu), items(menu).startsWith("Set Role [Host, Moderator, -Participant]"));
		choose(menu, "Host");
		assertIcon("lead", icon(cid, "Bob Smith").getIcon());
		assertEquals("Bob Smith; Host", icon(ann, "Bob Smith").getToolTipText());
		// Once a host, Bob's panel shows the counts.
		assertTrue(showsCounts(bob));
		assertEquals("3 0 0", counts(bob));
		// a role that the host did not give is not taken
		send(cid, new Vector<String>(), "p2", "role", "host");
		assertIcon("part", icon(ann, "Cid Moss").getIcon());
	}

	@Test
	public void giveControlTicksStandOnEveryModeratorPanel() {
		// A moderator joins so that a second panel can give and take control.
		host("join m1 Eve Hart moderator");
		Auditorium eve = panel("Eve Hart");
		// The draw item under Give Control ticks for Bob, which items marks with "+"; the host's
		// menu holds it after Set Role, so contains is used, while the moderator's menu starts
		// with it.
		choose(rightClick(ann, "Bob Smith"), "draw");
		assertTrue(items(rightClick(ann, "Bob Smith")).contains("Give Control [draw+, erase]"));
		assertTrue(items(rightClick(eve, "Bob Smith")).startsWith("Give Control [draw+, erase]"));
		// Unticking it on the moderator's panel clears the tick on the host's panel too.
		choose(rightClick(eve, "Bob Smith"), "draw");
		assertTrue(items(rightClick(ann, "Bob Smith")).contains("Give Control [draw, erase]"));
	}

	@Test
	public void giveAllAndRemoveAllControl() {
		host("join m1 Eve Hart moderator");
		Auditorium eve = panel("Eve Hart");
		// Give All Control ticks every command and disables itself, leaving Remove All Control
		// enabled; Remove All Control from the moderator clears both ticks and swaps which of the
		// two items is enabled.
		choose(rightClick(ann, "Bob Smith"), "Give All Control");
		assertTrue(items(rightClick(ann, "Bob Smith")).contains("Give Control [draw+, erase+], -Give All Control, Remove All Control"));
		assertTrue(items(rightClick(eve, "Bob Smith")).contains("Give Control [draw+, erase+]"));
		choose(rightClick(eve, "Bob Smith"), "Remove All Control");
		assertTrue(items(rightClick(ann, "Bob Smith")).contains("Give Control [draw, erase], Give All Control, -Remove All Control"));
	}

	@Test
	public void phoneCallersDialInSpeakAreLabelledAndHangUp() {
		// The first caller has a name and the second none, so it is listed as Phone Caller; the
		// user count, 3 users plus 2 callers, becomes 5.
		host("phone join 555 Dan Ray", "phone join 556");
		assertEquals("Phone Caller; Dan Ray", icon(bob, "Dan Ray").getToolTipText());
		assertIcon("phone", icon(bob, "Dan Ray").getIcon());
		assertFalse(List.of(icon(bob, "Dan Ray").getMouseListeners()).contains(ToolTipManager.sharedInstance()));
		assertEquals("Phone Caller", icon(bob, "Phone Caller").getToolTipText());
		assertEquals("5 0 0", counts(ann));
		// Marking the caller as speaking swaps in the phonespeak icon.
		host("phone speak 555 t");
		assertIcon("phonespeak", icon(cid, "Dan Ray").getIcon());
		// An empty label is tried first, then Danny renames the caller in Bob's list only, while
		// Cid's list keeps Dan Ray.
		choose(rightClick(bob, "Dan Ray"), "Label");
		answer("Set Label", "", "OK");
		choose(rightClick(bob, "Dan Ray"), "Label");
		answer("Set Label", "Danny", "OK");
		assertTrue(names(bob).contains("Danny"));
		assertTrue(names(cid).contains("Dan Ray"));
		// Hanging up removes the renamed row and drops the count from 5 to 4.
		host("phone leave 555");
		assertFalse(names(bob).contains("Danny"));
		assertEquals("4 0 0", counts(ann));
	}

	@Test
	public void speakingShowsTheSpeakingVariantOfTheState() {
		click(bob, "Trouble");
		answer("Trouble", "no sound", "Submit");
		// Speaking swaps each icon for the speaking variant of its state, probSpeak for trouble
		// and leadSpeak for the host, and stopping returns to plain prob, so the trouble outlives
		// the speech.
		host("speak p1 t", "speak h1 t");
		assertIcon("probSpeak", icon(cid, "Bob Smith").getIcon());
		assertIcon("leadSpeak", icon(cid, "Ann Lee").getIcon());
		host("speak p1 f");
		assertIcon("prob", icon(cid, "Bob Smith").getIcon());
	}

	@Test
	public void deactivateClosesTheOpenDialog() {
		// The Trouble dialog is left open and unanswered; when its user leaves, the dialog closes.
		click(bob, "Trouble");
		assertNotNull(dialog("Trouble"));
		host("leave p1");
		assertNull(dialog("Trouble"));
	}
}
