/*
 * Builds a Swing panel that serves as a sharedlet view and lays it out in three stacked grid rows.
 * The top row holds the user's name label and a view-switch button. The middle row holds either
 * the list view or the auditorium view. The bottom row holds either the trouble and question
 * buttons or, for a host, the counts panel, and m_buttonPanelIsOn records which one is present.
 * The trouble, question and never-mind buttons report to AuditoriumLogic, while the switch and
 * never-mind buttons also report to this panel. Incoming instant messages wait in a table until
 * the user double-clicks the name label.
 */
package com.zenvotro.auditoriumsharedlet;

import com.zenvotro.concepts.User;
import com.zenvotro.sharedlet.JavaViewRenderer;
import com.zenvotro.sharedlet.SharedletView;
import com.zenvotro.sharedlet.SharedletViewRenderer;
import com.zenvotro.util.io.StreamUtil;
import com.zenvotro.util.misc.LogManager;
import com.zenvotro.util.ui.ZenvotroToolTipManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

public class Auditorium extends JPanel implements SharedletView, ActionListener {
    private String m_myName;
    private SharedletViewRenderer m_myRenderer;
    private AuditoriumView m_auditoriumView;
    private ListView m_listView;
    private AuditoriumLogic m_auditoriumLogic;
    /**
     * Keyed by sender, so a second message from the same User replaces the first; only the latest
     * per sender is shown. Lookup depends on User's equals and hashCode.
     */
    Hashtable m_user2InstantMsg=new Hashtable();
    
    private JPanel m_myUserPanel;
    private JPanel m_buttonPanel;
    private JPanel m_countsPanel;

    private JButton m_questionButton;
    private JButton m_troubleButton;
    JButton m_switchView;
    private JButton m_neverMindButton;

    private JLabel m_userCountLabel;
    private JLabel m_troubleCountLabel;
    private JLabel m_questionCountLabel;
    JLabel m_myUserLabel;

    private ImageIcon m_troubleIcon;
    private ImageIcon m_questionIcon;
    ImageIcon m_participantIcon;
    private ImageIcon m_auditoriumIcon;
    private ImageIcon m_listIcon;
    private ImageIcon m_msgIcon;

    /**
     * Defaults of 16 stay in effect only if icon loading fails before the participant icon's size
     * is read.
     */
    private int m_iconWidth=16;
    private int m_iconHeight=16;
    /**
     * Holds this panel once construction finishes, and gives the message dialog the component
     * whose root frame becomes its parent.
     */
    private Auditorium m_myself;
    /**
     * True while grid row 2 holds the button panel and false while it holds the counts panel. It
     * keeps the swap code from removing a panel that is not there or adding one twice.
     */
    private boolean m_buttonPanelIsOn=true;

    public Auditorium() {
	super();
	m_myName="Auditorium Sharedlet Control";

	m_myRenderer=new JavaViewRenderer(this,this);
	setLayout(new GridBagLayout());
	setPreferredSize(new Dimension(150,170));
	setMinimumSize(new Dimension(100,100));
	setMaximumSize(new Dimension(500,500));

	m_auditoriumView=new AuditoriumView();
	m_listView=new ListView();

	// Icons must load before the panels are built, because the panel and label sizes are computed
	// from icon dimensions.
	initialIcons();
	initialPanels();

	// Only the middle row has a vertical weight of 1.0, so it takes all extra height while the top
	// and bottom rows keep their preferred height.
	constrain(this,m_myUserPanel,0,0,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.NORTHWEST,1.0,0.0,5,5,2,5);
	constrain(this,m_listView,0,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.NORTHWEST,1.0,1.0,0,5,0,5);
	constrain(this,m_buttonPanel,0,2,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.NORTHWEST,1.0,0.0,2,5,5,5);
	m_buttonPanelIsOn=true;
	// The logic is created after the panels so the buttons it listens to already exist, and it
	// receives both middle-row views.
	m_auditoriumLogic=new AuditoriumLogic(this,m_auditoriumView,m_listView);
	m_myself=this;

	// The never-mind button already has this panel as a listener from initialButtonPanel, so one
	// click reaches both this panel and the logic.
	m_troubleButton.addActionListener(m_auditoriumLogic);
	m_questionButton.addActionListener(m_auditoriumLogic);
	m_neverMindButton.addActionListener(m_auditoriumLogic);

	// Runs last because it reregisters components that the panel builders create.
	setToolTip();
    }

    public String getID() {
	return m_myName;
    }

    public void activate() {
    }

    public void deactivate() {
	m_auditoriumLogic.deactivate();
    }

    /**
     * Only the "application/java" type gets the renderer; any other type gets null.
     */
    public SharedletViewRenderer getRenderer(String MIMEType) {
	if (MIMEType.equals("application/java")){
	    return m_myRenderer;
	}
	return null;
    }

    public void loadDocument(URL docurl) {
    }

    /**
     * Reads six GIF resources located beside this class. If any read throws IOException, the error
     * is logged and that icon and every later one stay null.
     */
    public void initialIcons() {
	try {
	    m_participantIcon=new ImageIcon(StreamUtil.inputStreamToBytes(Auditorium.class.getResourceAsStream("part.gif")));
	    m_troubleIcon=new ImageIcon(StreamUtil.inputStreamToBytes(Auditorium.class.getResourceAsStream("prob.gif")));
	    m_questionIcon=new ImageIcon(StreamUtil.inputStreamToBytes(Auditorium.class.getResourceAsStream("ques.gif")));
	    m_auditoriumIcon=new ImageIcon(StreamUtil.inputStreamToBytes(Auditorium.class.getResourceAsStream("auditorium.gif")));
	    m_listIcon=new ImageIcon(StreamUtil.inputStreamToBytes(Auditorium.class.getResourceAsStream("list.gif")));
	    m_msgIcon=new ImageIcon(StreamUtil.inputStreamToBytes(Auditorium.class.getResourceAsStream("partMsgAni.gif")));
	    // Later sizes derive from these values; for a 16x16 icon the name label gets a preferred
	    // size of 86x16 and each row is 24 high.
	    m_iconHeight=m_participantIcon.getIconHeight();
	    m_iconWidth=m_participantIcon.getIconWidth();	    
	}catch (java.io.IOException ie){
	    LogManager.err("Auditorium View","can not load in image file");
	}    
    }

    public void initialPanels() {
	initialMyUserPanel();
	initialButtonPanel();
	initialCountsPanel();
    }

    public void initialMyUserPanel() {
	m_myUserPanel=new JPanel(new GridBagLayout());
	m_myUserPanel.setPreferredSize(new Dimension(140,m_iconHeight+8));
	m_myUserLabel=new JLabel(" ",m_participantIcon,SwingConstants.CENTER);
	m_myUserLabel.setToolTipText("No New Message");
	m_myUserLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
	m_myUserLabel.setVerticalTextPosition(SwingConstants.CENTER);
	m_myUserLabel.setIconTextGap(5);
	m_myUserLabel.setPreferredSize(new Dimension(m_iconWidth+70,m_iconHeight));

	m_switchView=new JButton(m_auditoriumIcon);
	m_switchView.setFocusPainted(false);
	// The 4 extra pixels match the 2-pixel empty border on each side.
	m_switchView.setPreferredSize(new Dimension(m_listIcon.getIconWidth()+4, m_listIcon.getIconHeight()+4));
	m_switchView.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
	// The border shrinks to zero on mouse-over and returns to 2 on exit, giving a visible hover
	// cue without a painted border.
	m_switchView.addMouseListener(new MouseAdapter() {  
		public void mouseEntered(java.awt.event.MouseEvent e) {  
		    m_switchView.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		}  
		public void mouseExited(java.awt.event.MouseEvent e) {  
		    m_switchView.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		}  
	    });  
	m_switchView.setToolTipText("Switch View");
	// Starts as "auditorium" because the list view is shown first; actionPerformed flips the
	// command to match each swap.
	m_switchView.setActionCommand("auditorium");
	m_switchView.addActionListener(this);

	constrain(m_myUserPanel,m_myUserLabel,0,0,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.NORTHWEST,1.0,0.0,4,5,4,5);
	constrain(m_myUserPanel,m_switchView,1,0,1,1,GridBagConstraints.NONE,GridBagConstraints.NORTHWEST,0.0,0.0,0,5,0,5);

	// double-click with the left button shows and clears the pending instant messages
	m_myUserLabel.addMouseListener(new MouseAdapter() {
	    public void mouseClicked(MouseEvent evt) {
		if ((evt.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
		    if (evt.getClickCount()==2) {
			// Builds one entry per queued sender, such as "Ann Lee: \nhi\n\n", in hashtable
			// enumeration order. The dialog opens only if something was queued, but the table,
			// tooltip and icon are reset either way.
			String msg="";
			Enumeration en=m_user2InstantMsg.keys();
			while(en.hasMoreElements()) {
			    User user=(User)en.nextElement();
			    msg+=user.getFirstName()+" "+user.getLastName()+": "+"\n"+m_user2InstantMsg.get(user)+"\n\n";
			}
			if (msg.length()>0) {
			    createInstantMessageShowup(msg);
			}
			m_user2InstantMsg.clear();
			m_myUserLabel.setToolTipText("No New Message");
			m_myUserLabel.setIcon(m_participantIcon);
		    }
		}
	    }
	});
    }
  
    /**
     * Shows the text read-only and word-wrapped in a 250x80 scroll pane. The root of this panel
     * must be a Frame for the cast to succeed.
     */
    public void createInstantMessageShowup(String msg) {
	String title="Instant Messages";

	JTextArea message=new JTextArea();
	message.setText(msg);
	message.setEditable(false);
	message.setLineWrap(true);
	message.setWrapStyleWord(true);
	JScrollPane messagePane=new JScrollPane(message);
	messagePane.setPreferredSize(new Dimension(250,80));
	// Moving the caret back to 0 after setText makes the scroll pane open at the first message.
	message.setCaretPosition(0);
	Frame rootFrame=(Frame)SwingUtilities.getRoot(m_myself);
	JOptionPane.showMessageDialog(rootFrame,messagePane,title,JOptionPane.PLAIN_MESSAGE);
    }
  
    /**
     * An empty message is ignored with no beep and no icon change. A non-empty one is stored,
     * switches the label to the animated icon and sounds a beep.
     */
    public void notifyInstantMsg(User user,String msg) {
	if (msg.length()>0) {
	    m_user2InstantMsg.put(user,msg);
	    m_myUserLabel.setToolTipText("You Have New Message");
	    m_myUserLabel.setIcon(m_msgIcon);
	    getToolkit().beep();
	}
    }

    public void initialButtonPanel() {
	m_buttonPanel=new JPanel(new GridBagLayout());
	m_buttonPanel.setPreferredSize(new Dimension(140,m_iconHeight+8));
    
	m_troubleButton=new JButton("Trouble",m_troubleIcon);
	m_troubleButton.setToolTipText("Report Trouble");
	m_troubleButton.setHorizontalTextPosition(SwingConstants.RIGHT);
	m_troubleButton.setFocusPainted(false);
	m_troubleButton.setPreferredSize(new Dimension(70,m_iconHeight+4));
	m_troubleButton.setActionCommand("Trouble");
    
	m_questionButton=new JButton("Question",m_questionIcon);
	m_questionButton.setToolTipText("Ask Question");
	m_questionButton.setHorizontalTextPosition(SwingConstants.RIGHT);
	m_questionButton.setFocusPainted(false);
	m_questionButton.setPreferredSize(new Dimension(70,m_iconHeight+4));
	m_questionButton.setActionCommand("Question");

    
	m_neverMindButton=new JButton("Never Mind",m_participantIcon);
	m_neverMindButton.setHorizontalTextPosition(SwingConstants.RIGHT);
	m_neverMindButton.setFocusPainted(false);
	// Wider than the other two buttons by the icon width, because this button is shown alone in
	// the row.
	m_neverMindButton.setPreferredSize(new Dimension(m_iconWidth+70,m_iconHeight+4));
	// actionPerformed handles "ok" by restoring the trouble and question buttons.
	m_neverMindButton.setActionCommand("ok");
    
    
	Font f=new Font("arial",Font.PLAIN,10);
	m_troubleButton.setFont(f);
	m_questionButton.setFont(f);
	m_neverMindButton.setFont(f);
    
	m_troubleButton.setBorder(BorderFactory.createEtchedBorder());
	m_questionButton.setBorder(BorderFactory.createEtchedBorder());
	m_neverMindButton.setBorder(BorderFactory.createEtchedBorder());

	m_neverMindButton.addActionListener(this);

	// Only these two buttons are placed at first; the never-mind button is placed later by
	// changeToNeverMind. clearNeverMind re-adds these two with 5-pixel side insets instead of
	// these values.
	constrain(m_buttonPanel,m_troubleButton,0,0,1,1,GridBagConstraints.NONE,GridBagConstraints.NORTHWEST,0.0,0.0,2,3,2,2);
	constrain(m_buttonPanel,m_questionButton,1,0,1,1,GridBagConstraints.NONE,GridBagConstraints.NORTHWEST,0.0,0.0,2,2,2,3);
    }
  

    /**
     * The constructor never places this panel; it appears only when addMyUser or changeView swaps
     * it into row 2 for a host.
     */
    public void initialCountsPanel() {
	m_countsPanel=new JPanel(new GridBagLayout());
	m_countsPanel.setPreferredSize(new Dimension(140,m_iconHeight+6));
    
	m_userCountLabel=new JLabel("0",m_participantIcon,SwingConstants.CENTER);
	m_troubleCountLabel=new JLabel("0",m_troubleIcon,SwingConstants.CENTER);
	m_questionCountLabel=new JLabel("0",m_questionIcon,SwingConstants.CENTER);

	m_userCountLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
	m_userCountLabel.setVerticalTextPosition(SwingConstants.CENTER);

	m_troubleCountLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
	m_troubleCountLabel.setVerticalTextPosition(SwingConstants.CENTER);

	m_questionCountLabel.setVerticalTextPosition(SwingConstants.CENTER);
	m_questionCountLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

	m_userCountLabel.setToolTipText("0 participants");
	m_questionCountLabel.setToolTipText("0 participants have question");
	m_troubleCountLabel.setToolTipText("0 participants have trouble");

	m_userCountLabel.setPreferredSize(new Dimension(m_iconWidth+30,m_iconHeight));
	m_troubleCountLabel.setPreferredSize(new Dimension(m_iconWidth+30,m_iconHeight));
	m_questionCountLabel.setPreferredSize(new Dimension(m_iconWidth+30,m_iconHeight));

	constrain(m_countsPanel,m_userCountLabel,0,0,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.NORTHWEST,1.0,0.0,3,5,3,5);
	constrain(m_countsPanel,m_troubleCountLabel,1,0,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.NORTHWEST,1.0,0.0,3,5,3,5);
	constrain(m_countsPanel,m_questionCountLabel,2,0,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.NORTHWEST,1.0,0.0,3,5,3,5);
    }
  
    public void addMyUser(String userName,String role) {
	// A host gets the counts panel instead of the buttons. Other roles leave the layout unchanged
	// here; only changeView brings the buttons back.
	if (role.equals("host")&&m_buttonPanelIsOn) {
	    remove(m_buttonPanel);
	    constrain(this,m_countsPanel,0,2,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.NORTHWEST,1.0,0.0,2,5,5,5);
	    revalidate();
	    repaint();
	    m_buttonPanelIsOn=false;
	}
	m_myUserLabel.setText(userName);
    }

    /**
     * Switching to "host" shows the counts. Any other role restores the button panel, and the
     * layout is revalidated in both cases.
     */
    public void changeView(String role) {
	if (role.equals("host")) {
	    if (m_buttonPanelIsOn) {
		remove(m_buttonPanel);
		constrain(this,m_countsPanel,0,2,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.NORTHWEST,1.0,0.0,2,5,5,5);
		m_buttonPanelIsOn=false;
	    }
	    // Resets the hidden button panel to trouble and question, so a later return to a non-host
	    // role shows no leftover never-mind button.
	    clearNeverMind();
	}
	else {
	    if (!m_buttonPanelIsOn) {
		remove(m_countsPanel);
		constrain(this,m_buttonPanel,0,2,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.NORTHWEST,1.0,0.0,2,5,5,5);
		m_buttonPanelIsOn=true;
	    }
	}
	revalidate();
	repaint();
    }
  
    public void setTroubleCounts(int troubleCounts) {
	// Negative counts are ignored and the label keeps its previous value. For example, 3 sets the
	// text "3" and the tooltip "3 participants have trouble".
	if (troubleCounts>=0) {
	    String s=Integer.toString(troubleCounts);
	    m_troubleCountLabel.setText(s);
	    m_troubleCountLabel.setToolTipText(s+" participants have trouble");
	}
    }

    public void setQuestionCounts(int questionCounts) {
	if (questionCounts>=0) {
	    String s=Integer.toString(questionCounts);
	    m_questionCountLabel.setText(s);
	    m_questionCountLabel.setToolTipText(s+" participants have question");
	}
    }

    /**
     * Each command is tested separately; an unrecognized command changes nothing but still
     * triggers the revalidate and repaint. The two view commands swap which view occupies cell
     * (0,1) and flip the button's command and icon, so the next click reverses the swap.
     */
    public void actionPerformed(ActionEvent ae) {
	String command=ae.getActionCommand();
	if (command.equals("auditorium")) {
	    remove(m_listView);
	    constrain(this,m_auditoriumView,0,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.NORTHWEST,1.0,1.0,0,5,0,5);
	    m_switchView.setActionCommand("list");
	    m_switchView.setIcon(m_listIcon);
	}
	if (command.equals("list")) {
	    remove(m_auditoriumView);
	    constrain(this,m_listView,0,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.NORTHWEST,1.0,1.0,0,5,0,5);
	    m_switchView.setActionCommand("auditorium");
	    m_switchView.setIcon(m_auditoriumIcon);
	}
	if (command.equals("ok")) {
	    clearNeverMind();
	}
	revalidate();
	repaint();
    }

    /**
     * Replaces both buttons with the single never-mind button. Type "Trouble" picks the trouble
     * tooltip, and any other string picks the question tooltip.
     */
    public void changeToNeverMind(String type) {
	m_buttonPanel.removeAll();
	constrain(m_buttonPanel,m_neverMindButton,0,0,1,1,GridBagConstraints.NONE,GridBagConstraints.NORTHWEST,0.0,0.0,2,5,2,5);
	m_buttonPanel.revalidate();
	m_buttonPanel.repaint();
	if (type.equals("Trouble")) {
	    m_neverMindButton.setToolTipText("Never Mind My Trouble");
	}
	else m_neverMindButton.setToolTipText("Never Mind My Question");
    }


    /**
     * Clearing the tooltip leaves the never-mind button with no tip text until changeToNeverMind
     * sets one again.
     */
    public void clearNeverMind() {
	m_buttonPanel.removeAll();
	constrain(m_buttonPanel,m_troubleButton,0,0,1,1,GridBagConstraints.NONE,GridBagConstraints.NORTHWEST,0.0,0.0,2,5,2,5);
	constrain(m_buttonPanel,m_questionButton,1,0,1,1,GridBagConstraints.NONE,GridBagConstraints.NORTHWEST,0.0,0.0,2,5,2,5);
	m_buttonPanel.repaint();
	m_neverMindButton.setToolTipText("");
    }
  
    /**
     * Unlike the trouble and question setters, this one does not check for negative values.
     */
    public void setUserCount(int count) {
	m_userCountLabel.setText(Integer.toString(count));
	m_userCountLabel.setToolTipText(count+" participants");
    }

    /**
     * Removes eight components from Swing's shared ToolTipManager and registers them with a
     * separately created ZenvotroToolTipManager that has a 2000 ms initial delay. The shared
     * manager's settings stay untouched for every other component.
     */
    private void setToolTip() {
	ToolTipManager m=ToolTipManager.sharedInstance();
    
	m.unregisterComponent(m_myUserLabel);
	m.unregisterComponent(m_switchView);
	m.unregisterComponent(m_troubleButton);
	m.unregisterComponent(m_questionButton);
	m.unregisterComponent(m_userCountLabel);
	m.unregisterComponent(m_questionCountLabel);
	m.unregisterComponent(m_troubleCountLabel);
	m.unregisterComponent(m_neverMindButton);
    
	ZenvotroToolTipManager myManager=new ZenvotroToolTipManager();
	myManager.setInitialDelay(2000);
    
	myManager.registerComponent(m_myUserLabel);
	myManager.registerComponent(m_switchView);
	myManager.registerComponent(m_troubleButton);
	myManager.registerComponent(m_questionButton);
	myManager.registerComponent(m_userCountLabel);
	myManager.registerComponent(m_questionCountLabel);
	myManager.registerComponent(m_troubleCountLabel);
	myManager.registerComponent(m_neverMindButton);
    }

    /**
     * Builds fresh constraints for each call, applies them and adds the component. The container
     * must use a GridBagLayout or the cast throws ClassCastException.
     */
    public void constrain(Container container, Component component, int grid_x, int grid_y, int grid_width, int grid_height, int fill, int anchor, double weight_x, double weight_y, int top, int left, int bottom, int right) {
	GridBagConstraints c=new GridBagConstraints();
	c.gridx=grid_x;
	c.gridy=grid_y;
	c.gridwidth=grid_width;
	c.gridheight=grid_height;
	c.fill=fill;
	c.anchor=anchor;
	c.weightx=weight_x;
	c.weighty=weight_y;
	// Insets are set only when their sum is positive; all-zero margins keep the default of no
	// insets.
	if ((top+bottom+left+right)>0) c.insets=new Insets(top,left,bottom,right);

	((GridBagLayout)container.getLayout()).setConstraints(component, c);
	container.add(component);
    }
}
