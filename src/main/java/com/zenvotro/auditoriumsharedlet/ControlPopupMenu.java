/*
 * Builds and shows a context popup for a session member, rebuilding its contents from scratch on
 * every show call. Fixed items are created once and reused, while the Set Role and Give Control
 * submenus are generated again from the roles and moderation flags passed in. All choices reach
 * the caller as action events: menu items fire their action commands directly, and checkbox
 * toggles are turned into action events that carry the element name. addActionListener must be
 * called before the popup is used, so that the generated items have a listener to forward to.
 */
package com.zenvotro.auditoriumsharedlet;

import com.zenvotro.sharedlet.CapabilitiesManager;

import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ControlPopupMenu extends PopupMenu {
    private Menu m_menuControlOption;
    private Menu m_menuSetRole;
    private MenuItem m_itemInstantMessage;
    private MenuItem m_itemClearTrouble;
    private MenuItem m_itemClearQuestion;
    private MenuItem m_itemGiveAllControl;
    private MenuItem m_itemRemoveAllControl;
    private CapabilitiesManager m_capabilitiesManager;

    /**
     * The last listener passed to addActionListener; the generated role and checkbox items use
     * only this one.
     */
    private ActionListener m_actionListener = null;
    private MyItemListener m_itemListener = new MyItemListener();

    private MenuItem m_itemViewTrouble;
    private MenuItem m_itemViewQuestion;

    private MenuItem m_phoneLabel;

    /**
     * Adds itself to the parent so that show can display it over that component or its children.
     */
    public ControlPopupMenu(Component parent,
            CapabilitiesManager capabilitiesManager) {
        parent.add(this);

        m_capabilitiesManager = capabilitiesManager;

        m_menuSetRole = new Menu("Set Role");
        m_menuControlOption = new Menu("Give Control");
        m_itemInstantMessage = new MenuItem("Instant Message");
        m_itemClearTrouble = new MenuItem("Clear Trouble");
        m_itemClearQuestion = new MenuItem("Clear Question");
        m_itemGiveAllControl = new MenuItem("Give All Control");
        m_itemRemoveAllControl = new MenuItem("Remove All Control");
        m_phoneLabel = new MenuItem("Label");
        m_itemViewTrouble = new MenuItem("View Trouble");
        m_itemViewQuestion = new MenuItem("View Question");

        m_itemInstantMessage.setActionCommand("Instant Message");
        // Both clear items share the command "clear", and both view items share "view", so a
        // listener cannot tell them apart by the command alone.
        m_itemClearTrouble.setActionCommand("clear");
        m_itemClearQuestion.setActionCommand("clear");
        m_itemGiveAllControl.setActionCommand("give");
        m_itemRemoveAllControl.setActionCommand("remove");
        m_phoneLabel.setActionCommand("phonelabel");
        m_itemViewTrouble.setActionCommand("view");
        m_itemViewQuestion.setActionCommand("view");
    }

    public void deactivate() {

    }

    /**
     * Phone users get only the label item.
     */
    public void showPopupForPhoneUser(Component c, int x, int y) {
        removeAll();
        add(m_phoneLabel);
        this.show(c, x, y);
    }

    /**
     * Nothing is shown while the state is "ok".
     */
    public void showPopupForMyself(Component c, int x, int y, String state) {
        removeAll();
        if (state.equals("Trouble")) {
            add(m_itemViewTrouble);
        } else if (state.equals("Question")) {
            add(m_itemViewQuestion);
        }

        if (!state.equals("ok"))
            this.show(c, x, y);
    }

    /**
     * Short variant with no role or control submenus: a view item only for Trouble or Question,
     * plus instant message.
     */
    public void showPopup(Component c, int x, int y, String state) {
        removeAll();
        if (state.equals("Trouble")) {
            add(m_itemViewTrouble);
        } else if (state.equals("Question")) {
            add(m_itemViewQuestion);
        }

        add(m_itemInstantMessage);

        this.show(c, x, y);
    }

    /**
     * Both submenus are emptied first, with the listener detached from their old items, so
     * discarded items no longer forward events.
     */
    public void showPopup(Hashtable moderation2Able,
            Vector applicationRoles, String remoteRole, Component c,
            int x, int y, String state) {
        MenuItem item;

        Enumeration enumeration;

        removeAll();
        int count = 0;

        // set application roles;
        count = m_menuSetRole.getItemCount();
        for (int i = 0; i < count; i++) {
            MenuItem roleItem = m_menuSetRole.getItem(i);
            roleItem.removeActionListener(m_actionListener);
        }
        m_menuSetRole.removeAll();
        // Each role needs at least one character, because the first one is upper-cased for the
        // label: "host" is shown as "Host" but keeps "host" as its action command. The current
        // role is shown disabled, so remoteRole must be non-null whenever roles are given.
        if (applicationRoles != null) {
            for (int i = 0; i < applicationRoles.size(); i++) {
                String tmp = (String) applicationRoles.elementAt(i);
                tmp = tmp.substring(0, 1).toUpperCase()
                        + tmp.substring(1, tmp.length());
                MenuItem roleItem = new MenuItem(tmp);
                if (remoteRole.equals(applicationRoles.elementAt(i)))
                    roleItem.setEnabled(false);
                roleItem.setActionCommand((String) applicationRoles
                        .elementAt(i));
                roleItem.addActionListener(m_actionListener);
                m_menuSetRole.add(roleItem);
            }
            if (applicationRoles.size() > 0) {
                add(m_menuSetRole);
            }
        }

        // remove all the item listeners
        count = m_menuControlOption.getItemCount();
        for (int i = 0; i < count; i++) {
            item = m_menuControlOption.getItem(i);
            if (item instanceof CheckboxMenuItem)
                ((CheckboxMenuItem) item).removeItemListener(m_itemListener);
        }
        m_menuControlOption.removeAll();

        // Keys are element names and a value of "t" means checked; any other value counts as
        // unchecked.
        if (moderation2Able != null) {

            count = 0;
            boolean selectAll = true;
            boolean selectNone = true;

            // Keys are sorted into elementList first, so the submenu lists them in ascending
            // string order whatever the table order.
            Vector elementList = new Vector();
            enumeration = moderation2Able.keys();
            while (enumeration.hasMoreElements()) {
                String moderation = (String) enumeration.nextElement();
                insertElement(elementList, moderation);
            }// while

            for (int i = 0; i < elementList.size(); i++) {
                String moderation = (String) elementList.elementAt(i);
                String able = (String) moderation2Able.get(moderation);
                if (able.equals("t"))
                    item = new CheckboxMenuItem(moderation, true);
                else
                    item = new CheckboxMenuItem(moderation, false);
                if (able.equals("t"))
                    selectNone = false;
                else
                    selectAll = false;
                m_menuControlOption.add(item);
                item.setActionCommand(moderation);
                ((CheckboxMenuItem) item).addItemListener(m_itemListener);
                count++;

            }// for

            // Give All is enabled unless every element is checked, and Remove All unless none is.
            // For example, {a="t", b="f"} enables both, while {a="t"} disables Give All. An empty
            // table adds neither the submenu nor these two items.
            if (count > 0) {
                add(m_menuControlOption);
                setGiveAllControl(!selectAll);
                setRemoveAllControl(!selectNone);
                add(m_itemGiveAllControl);
                add(m_itemRemoveAllControl);

            }// if

        }

        // Only Trouble and Question add view and clear items.
        if (state.equals("Trouble")) {
            add(m_itemViewTrouble);
            add(m_itemClearTrouble);
        } else if (state.equals("Question")) {
            add(m_itemViewQuestion);
            add(m_itemClearQuestion);
        }

        add(m_itemInstantMessage);
        this.show(c, x, y);
    }

    /**
     * helper for reorganizing element order to display order
     */
    private void insertElement(Vector elementList, String element) {
        // One insertion-sort step: the element goes before the first entry it is less than or
        // equal to, so inserting c into [b, d] gives [b, c, d]. If the loop reaches the end, the
        // element is appended.
        for (int i = 0; i < elementList.size(); i++) {
            if (element.compareTo((String) (elementList.elementAt(i))) <= 0) {
                elementList.insertElementAt(element, i);
                return;
            }// if
        }// for
        elementList.addElement(element);
    }// insertElement

    class MyItemListener implements ItemListener {

        /**
         * Forwards a checkbox toggle as an ActionEvent with id 0 and the item's action command,
         * which is the element name. The new checked state must be read from the source item.
         */
        public void itemStateChanged(ItemEvent e) {
            ActionEvent ae = new ActionEvent(e.getSource(),
                    0, ((MenuItem) (e.getSource()))
                    .getActionCommand());
            m_actionListener.actionPerformed(ae);
        }
    }

    /**
     * Fixed items gain every listener passed here, while only the most recent one is kept for the
     * generated items.
     */
    public void addActionListener(ActionListener al) {
        m_actionListener = al;
        m_itemInstantMessage.addActionListener(al);
        m_itemClearTrouble.addActionListener(al);
        m_itemClearQuestion.addActionListener(al);
        m_itemGiveAllControl.addActionListener(al);
        m_itemRemoveAllControl.addActionListener(al);
        m_phoneLabel.addActionListener(al);
        m_itemViewTrouble.addActionListener(al);
        m_itemViewQuestion.addActionListener(al);
    }

    public void setGiveAllControl(boolean enabled) {
        m_itemGiveAllControl.setEnabled(enabled);
    }

    public void setRemoveAllControl(boolean enabled) {
        m_itemRemoveAllControl.setEnabled(enabled);
    }

}// class
