package com.zenvotro.auditoriumsharedlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zenvotro.host.Host;

import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;

/**
 * Runs a session as the stand-in host does, with its commands, and drives the panels as a user
 * does: buttons, mouse events on the list rows, dialogs found among the open windows, popup items
 * through the listeners that the menu gave them.
 */
public abstract class HostFixture {
	private Host m_host;
	private final List<Throwable> m_errors = new ArrayList<Throwable>();

	@Before
	public void startHost() {
		Assume.assumeFalse("the panels need a display: run the tests under xvfb-run", GraphicsEnvironment.isHeadless());
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> m_errors.add(e));
		onEdt(() -> m_host = new Host());
		host("sharedlet application/x-sharedlet-whiteboard draw erase", "join h1 Ann Lee host",
			"join p1 Bob Smith participant", "join p2 Cid Moss participant");
	}

	@After
	public void closeWindows() {
		onEdt(() -> {
			for (Window w : Window.getWindows()) w.dispose();
		});
		assertEquals("exceptions on the event thread", "[]", m_errors.toString());
	}

	protected void host(String... lines) {
		for (String line : lines) {
			onEdt(() -> m_host.command(line));
			drain();
		}
	}

	protected static void onEdt(Runnable r) {
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the messages in flight reach every panel. */
	protected static void drain() {
		for (int i = 0; i < 8; i++) onEdt(() -> {});
	}

	/** Sends on the private stream from this panel, as its own buttons and menus do. */
	protected static void send(Auditorium from, Object object, String userID, String type, String text) {
		onEdt(() -> ((AuditoriumLogic) field(from, "m_auditoriumLogic")).broadcastMessage(object, userID, type, text));
		drain();
	}

	/** Does what may open a modal dialog, without waiting for it to close. */
	protected static void act(Runnable r) {
		SwingUtilities.invokeLater(r);
		drain();
	}

	protected static Auditorium panel(String title) {
		for (Frame f : Frame.getFrames()) {
			if (f.isShowing() && f.getTitle().equals(title)) return (Auditorium) ((JFrame) f).getContentPane().getComponent(0);
		}
		return null;
	}

	protected static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	protected static JTable table(Auditorium a) {
		return ((ListView) field(a, "m_listView")).m_table;
	}

	/** The names in the list view, top to bottom. */
	protected static List<String> names(Auditorium a) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < table(a).getRowCount(); i++) names.add(((JLabel) table(a).getValueAt(i, 1)).getText());
		return names;
	}

	/** The icon label on this name's row of the list view. */
	protected static JLabel icon(Auditorium a, String name) {
		int row = names(a).indexOf(name);
		assertTrue(name + " listed", row >= 0);
		return (JLabel) table(a).getValueAt(row, 0);
	}

	protected static int colour(Icon icon) {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		icon.paintIcon(null, image.getGraphics(), 0, 0);
		return image.getRGB(8, 8);
	}

	protected static void assertIcon(String gif, Icon icon) {
		assertEquals(gif, colour(new ImageIcon(Auditorium.class.getResource(gif + ".gif"))), colour(icon));
	}

	protected static String counts(Auditorium a) {
		return ((JLabel) field(a, "m_userCountLabel")).getText() + " " + ((JLabel) field(a, "m_troubleCountLabel")).getText()
			+ " " + ((JLabel) field(a, "m_questionCountLabel")).getText();
	}

	protected static boolean showsCounts(Auditorium a) {
		return ((Component) field(a, "m_countsPanel")).getParent() == a;
	}

	/** The showing component of this type with this text, or null. */
	protected static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && child.isShowing() && (text == null || text.equals(text(child)))) return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static String text(Component c) {
		if (c instanceof AbstractButton) return ((AbstractButton) c).getText();
		if (c instanceof JLabel) return ((JLabel) c).getText();
		return null;
	}

	protected static void click(Container c, String button) {
		AbstractButton b = find(c, AbstractButton.class, button);
		assertNotNull(button, b);
		act(b::doClick);
	}

	protected static JDialog dialog(String title) {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) return (JDialog) w;
		}
		return null;
	}

	/** The text that the dialog shows or takes. */
	protected static JTextComponent textOf(String title) {
		JDialog d = dialog(title);
		assertNotNull(title, d);
		return find(d, JTextComponent.class, null);
	}

	/** Types the text into the dialog and presses its button. */
	protected static void answer(String title, String text, String button) {
		onEdt(() -> textOf(title).setText(text));
		click(dialog(title), button);
	}

	protected static void mouse(Component c, int x, int y, int id, int button, int clicks) {
		act(() -> c.dispatchEvent(new MouseEvent(c, id, 0, 0, x, y, clicks, button == MouseEvent.BUTTON3, button)));
	}

	private static void mouse(Auditorium a, String name, int id, int button, int clicks) {
		Rectangle r = table(a).getCellRect(names(a).indexOf(name), 1, true);
		mouse(table(a), r.x + 5, r.y + 5, id, button, clicks);
	}

	protected static void doubleClick(Auditorium a, String name) {
		mouse(a, name, MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1, 2);
	}

	/** Presses the popup trigger on the user's row and returns the menu that shows. */
	protected static ControlPopupMenu rightClick(Auditorium a, String name) {
		mouse(a, name, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 1);
		return (ControlPopupMenu) field(field(a, "m_auditoriumLogic"), "m_controlPopupMenu");
	}

	/** The labels of the menu's items, with a submenu's after its own in brackets, ticks as "+". */
	protected static String items(Menu menu) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < menu.getItemCount(); i++) {
			MenuItem item = menu.getItem(i);
			s.append(i > 0 ? ", " : "").append(item.isEnabled() ? "" : "-").append(item.getLabel());
			if (item instanceof CheckboxMenuItem && ((CheckboxMenuItem) item).getState()) s.append("+");
			if (item instanceof Menu) s.append(" [").append(items((Menu) item)).append("]");
		}
		return s.toString();
	}

	/** Chooses the item with this label, in the menu or a submenu, as the user does. */
	protected static void choose(Menu menu, String label) {
		MenuItem item = item(menu, label);
		assertNotNull(label, item);
		act(() -> {
			if (item instanceof CheckboxMenuItem) {
				CheckboxMenuItem box = (CheckboxMenuItem) item;
				box.setState(!box.getState());
				ItemEvent e = new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, label, box.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
				for (ItemListener l : box.getItemListeners()) l.itemStateChanged(e);
			} else {
				for (ActionListener l : item.getActionListeners()) l.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
			}
		});
	}

	private static MenuItem item(Menu menu, String label) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getLabel().equals(label)) return item;
			if (item instanceof Menu && item((Menu) item, label) != null) return item((Menu) item, label);
		}
		return null;
	}
}
