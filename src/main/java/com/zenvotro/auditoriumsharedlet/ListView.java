package com.zenvotro.auditoriumsharedlet;

import com.zenvotro.util.ui.ZenvotroToolTipManager;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ToolTipManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * One row per user or phone caller: the icon label and the name label. The icon labels also sit in
 * the AuditoriumView, so the table only copies each label's icon, text and tooltip when it paints.
 */
public class ListView extends JScrollPane {
	private DefaultTableModel m_model=new DefaultTableModel(new Object[] {"", ""},0) {
		public boolean isCellEditable(int row,int column) {
			return false;
		}
	};
	JTable m_table=new JTable(m_model);

	public ListView() {
		m_table.setTableHeader(null);
		m_table.setShowGrid(false);
		m_table.setRowHeight(20);
		m_table.getColumnModel().getColumn(0).setMaxWidth(24);
		m_table.setDefaultRenderer(Object.class,new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column) {
				super.getTableCellRendererComponent(table,null,isSelected,false,row,column);
				JLabel label=(JLabel)value;
				setIcon(label.getIcon());
				setText(label.getText());
				setToolTipText(label.getToolTipText());
				return this;
			}
		});
		setViewportView(m_table);

		// Row tooltips show after the same 2000 ms hover as the panel's other tooltips.
		ToolTipManager.sharedInstance().unregisterComponent(m_table);
		ZenvotroToolTipManager manager=new ZenvotroToolTipManager();
		manager.setInitialDelay(2000);
		manager.registerComponent(m_table);
	}

	public void addParticipant(JLabel icon,JLabel name) {
		m_model.addRow(new Object[] {icon, name});
	}

	public void removeParticipant(JLabel icon) {
		for (int i=0;i<m_model.getRowCount();i++) {
			if (m_model.getValueAt(i,0)==icon) {
				m_model.removeRow(i);
				return;
			}
		}
	}

	public void addPhoneUser(JLabel icon,JLabel name) {
		addParticipant(icon,name);
	}

	public void removePhoneUser(JLabel icon) {
		removeParticipant(icon);
	}

	/**
	 * The label in the cell under this point of the table, or null.
	 */
	public Object getValueAt(Point location) {
		int row=m_table.rowAtPoint(location);
		int column=m_table.columnAtPoint(location);
		if (row<0||column<0) return null;
		return m_model.getValueAt(row,column);
	}

	public void addMouseListenerOnTable(MouseListener listener) {
		m_table.addMouseListener(listener);
	}

	public void addMouseMotionListenerOnTable(MouseMotionListener listener) {
		m_table.addMouseMotionListener(listener);
	}
}
