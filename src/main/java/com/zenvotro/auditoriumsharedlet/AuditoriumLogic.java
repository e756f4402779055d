/*
 * Keeps a replicated model of everyone in an auditorium session and draws each person as an icon
 * label and a name label in two views. Per-user state (OK, Trouble or Question), role, speaking
 * flag, problem text, User object and enabled moderatable elements live in Hashtables keyed by
 * userID. These tables stay null until the first message of type update replaces them, and every
 * other incoming message is dropped before that. Incoming messages are dispatched by their
 * messagetype property to handlers that update the tables, the icon choice, the tooltips and the
 * user, trouble and question counts shown by the parent. Mouse clicks and popup commands pick a
 * selected user and then broadcast changes, open dialogs or call the capabilities manager, while
 * phone callers are kept in separate tables fed by text messages.
 */
package com.zenvotro.auditoriumsharedlet;

import com.zenvotro.concepts.User;
import com.zenvotro.concepts.UserID;
import com.zenvotro.gxo.GMS_Destination;
import com.zenvotro.gxo.GMS_Message;
import com.zenvotro.gxo.GMS_MessageListener;
import com.zenvotro.gxo.GMS_MessageReplyer;
import com.zenvotro.gxo.GMS_MulticastDestinationSelector;
import com.zenvotro.gxo.GMS_ObjectMessage;
import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.gxo.GMS_StreamPublisher;
import com.zenvotro.gxo.GMS_StreamSubscriber;
import com.zenvotro.gxo.GMS_TextMessage;
import com.zenvotro.gxo.GMS_UserDestinationSelector;
import com.zenvotro.gxo.GXO_Exception;
import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.sharedlet.CapabilitiesManager;
import com.zenvotro.sharedlet.CapabilityListener;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.sharedlet.PermissionDeniedException;
import com.zenvotro.sharedlet.SessionManager;
import com.zenvotro.sharedlet.SharedletManager;
import com.zenvotro.util.io.StreamUtil;
import com.zenvotro.util.misc.LogManager;
import com.zenvotro.util.ui.ZenvotroToolTipManager;

import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * Registers itself for the table mouse events, the popup menu actions, the public stream's
 * messages and capability changes, so all of these run through the single set of tables below; of
 * those tables, only the phone-user ones are guarded by a lock.
 */
public class AuditoriumLogic implements ActionListener, MouseListener, MouseMotionListener, GMS_MessageListener,
		CapabilityListener {
	private AuditoriumView m_auditoriumView;
	private ListView m_listView;
	/**
	 * Parent component; it receives the counts and the role and never-mind calls, and its root
	 * window owns every dialog opened here.
	 */
	private Auditorium m_parent;
	private CommunicationService m_commService;
	/**
	 * Private stream publisher; it carries every broadcast state change and the initial state
	 * request, and no subscriber is created on the private stream.
	 */
	private GMS_StreamPublisher m_publisherForPrivate;
	private GMS_StreamPublisher m_publisherForPublic;
	/**
	 * The only subscriber created; its listener is this object, so onMessage sees only what
	 * arrives on the public stream.
	 */
	private GMS_StreamSubscriber m_subscriberForPublic;
	private GMS_StreamSubscriber m_subscriberForPhoneUser;
	private GMS_Stream m_streamForPrivate;
	private GMS_Stream m_streamForPublic;

	private SessionManager m_sessionManager;
	private Context m_ctx = null;
	/**
	 * Source of application roles and moderatable elements, and the target of remote role and
	 * moderation changes.
	 */
	private CapabilitiesManager m_capabilitiesManager = null;
	private SharedletManager m_sharedletManager = null;
	
	private User m_myUser = null;
	/**
	 * Current application role, lowercased so it can be compared with the literals host and
	 * participant; updated by roleChanged.
	 */
	private String m_myRole = null;
	private String m_myUserID;
	/**
	 * Phone caller chosen by the last popup on a phone label; empty until then, and read later by
	 * the label dialogs.
	 */
	private String m_phoneUserID = "";
	/**
	 * User chosen by the last popup or double click; clearProblem, viewProblem, giveallControl,
	 * removeallControl, role changes and the instant message dialog all act on it, so a popup must
	 * have set it first.
	 */
	private User m_selectedUser = null;

	/**
	 * Last pointer position and source component seen by mouseEntered or mouseMoved; the instant
	 * message dialog is placed relative to this component.
	 */
	private Point m_currentMouseLocation;
	private Object m_currentObjectMouseOn;

	/**
	 * These five tables start null and are replaced as a whole by updateStateForNormalUser; a user
	 * who leaves is removed only from m_userID2User, so the state, content, role and speak entries
	 * survive for a later rejoin.
	 */
	private Hashtable m_userID2User;
	/**
	 * Values are OK, TROUBLE or QUESTION.
	 */
	private Hashtable m_userID2State;
	/**
	 * Text of the user's current problem, or ok! after a reset.
	 */
	private Hashtable m_userID2Content;
	private Hashtable m_userID2Role;
	/**
	 * t when the user is speaking; any other value is treated as not speaking.
	 */
	private Hashtable m_userID2Speak;
	/**
	 * Created here because the constructor's renewModeratableElements stores the local list before
	 * the update arrives; a non-null update replaces this table.
	 */
	private Hashtable m_userID2ModeratableElements = new Hashtable();
	/**
	 * Both the icon label and the name label of a user map to the same userID, so a click on
	 * either resolves to that user; entries here and in the two tables below are never removed,
	 * which lets a rejoining user reuse their labels.
	 */
	private Hashtable m_icon_name2UserID = new Hashtable();
	private Hashtable m_userID2Icon = new Hashtable();
	private Hashtable m_userID2Name = new Hashtable();

	/**
	 * Phone callers are kept apart, keyed by the label property of the phone messages; this table
	 * maps both labels of a caller back to that key.
	 */
	private Hashtable m_phoneIcon_Name2UserID = new Hashtable();
	private Hashtable m_phoneUserID2Icon = new Hashtable();
	private Hashtable m_phoneUserID2Name = new Hashtable();
	/**
	 * Display name of each caller; containsKey on this table is the test for whether a caller is
	 * still present.
	 */
	private Hashtable m_phoneUserID2UserName = new Hashtable();
	
	private Object m_lock = new String();
	/**
	 * Monitor for the four phone tables; new String gives a distinct object rather than a shared
	 * literal.
	 */
	private Object m_lockForPhoneUser = new String();
	private Vector m_msgList = new Vector();
	
	/**
	 * Moderatable element name to the MIME type of the sharedlet that owns it, rebuilt by
	 * createModeratableHash; its keys decide which popup commands are treated as capability
	 * toggles.
	 */
	private Hashtable m_moderation2SharedletMIME = new Hashtable();

	/**
	 * Property names and message types; processMsg compares types case-insensitively, while
	 * actionPerformed matches popup commands exactly.
	 */
	static final String USER = "user";
	static final String USERID = "userid";
	static final String MESSAGETYPE = "messagetype";
	static final String MESSAGECONTENT = "messagecontent";
	static final String INSTANTMESSAGE = "Instant Message";
	/**
	 * OK and CLEAR are handled the same way on receipt; clearProblem sends CLEAR with OK as the
	 * content.
	 */
	static final String CLEAR = "clear";
	static final String GIVECONTROL = "give";
	static final String REMOVECONTROL = "remove";	
	static final String OK = "ok";
	static final String QUESTION = "Question";
	static final String TROUBLE = "Trouble";
	static final String SPEAK = "speak";
	static final String ROLE_CHANGE = "role";
	static final String JOIN = "join";
	static final String LEFT = "left";
	static final String MODERATABLE = "mymoderatable";
	static final String VIEW = "view";
	/**
	 * Size of the participant icon; every icon label gets it as preferred size, and it stays 0 if
	 * loading fails before it is read.
	 */
	private int m_iconWidth;
	private int m_iconHeight;
	/**
	 * Counts normal and phone users together and is pushed to the parent after every add and
	 * remove.
	 */
	private int m_userCounts = 0;

	private ControlPopupMenu m_controlPopupMenu;
	/**
	 * Set once the first update message arrives; from then on every non-null message is processed.
	 */
	private boolean m_isReady = false;
	
	/**
	 * Number of present users in Trouble or Question; each decrement is clamped at 0.
	 */
	private int m_troubleCounts = 0;
	private int m_questionCounts = 0;

	private ImageIcon m_questionIcon;
	private ImageIcon m_questionSpeakIcon;
	private ImageIcon m_troubleIcon;
	private ImageIcon m_troubleSpeakIcon;
	private ImageIcon m_hostIcon;
	private ImageIcon m_hostSpeakIcon;
	private ImageIcon m_moderatorIcon;
	private ImageIcon m_moderatorSpeakIcon;
	private ImageIcon m_participantIcon;
	private ImageIcon m_participantSpeakIcon;
	private ImageIcon m_phoneUserIcon;
	private ImageIcon m_phoneUserSpeakIcon;
	
	/**
	 * The one open input dialog, replaced by createDialog and closed by deactivate.
	 */
	private JDialog m_dialog = null;
	
	/**
	 * Custom tooltip manager used for the user labels in place of Swing's shared one.
	 */
	private ZenvotroToolTipManager m_toolTipManager;
	
	/**
	 * Order matters: initialServices fills the user, role, publishers and managers that
	 * renewModeratableElements, requestInitStateForNormalUser, createModeratableHash, the popup
	 * menu and addMyUser all read. The state request goes out while the user tables are still
	 * null, which onMessage allows for by dropping everything until the update reply.
	 */
	public AuditoriumLogic(Auditorium auditorium, AuditoriumView auditoriumView, ListView listView) {
		m_auditoriumView = auditoriumView;
		m_listView = listView;
		m_parent = auditorium;
		
		initialIcons();
		initialServices();
		renewModeratableElements();
		requestInitStateForNormalUser();
		createModeratableHash();

		m_controlPopupMenu = new ControlPopupMenu(m_parent, m_capabilitiesManager);
		m_controlPopupMenu.addActionListener(this);
		m_listView.addMouseListenerOnTable(this);
		m_listView.addMouseMotionListenerOnTable(this);
				
		m_toolTipManager = new ZenvotroToolTipManager();
		m_toolTipManager.setInitialDelay(2000);
		
		addMyUser();
	}
	
	/**
	 * MIME type of this sharedlet; the two stream names used below share it as prefix.
	 */
	public String getSharedletMIME() {
		return "application/x-sharedlet-auditorium";
	}

	/**
	 * Shows the local user in the parent as first and last name with the lowercased role; needs
	 * initialServices to have set m_myUser and m_myRole.
	 */
	public void addMyUser() {
		String userName = m_myUser.getFirstName() + " " + m_myUser.getLastName();
		m_parent.addMyUser(userName, m_myRole);		
	}
	
	/**
	 * Reads each gif from the resources beside the Auditorium class into bytes and builds an
	 * ImageIcon from them. One IOException aborts the rest: the icons after the failing file stay
	 * null, the icon size stays 0, and the error is only logged.
	 */
	public void initialIcons() {
		try {
			m_participantIcon = new ImageIcon(StreamUtil.inputStreamToBytes(Auditorium.class.getResourceAsStream("part.gif")));
			m_participantSpeakIcon = new ImageIcon(StreamUtil.inputStreamToBytes(Auditorium.class.getResourceAsStream("partSpeak.gif")));
			
			m_hostIcon = new ImageIcon(StreamUtil.inputStreamToBytes(Auditorium.class.getResourceAsStream("lead.gif")));
			m_hostSpeakIcon = new ImageIcon(StreamUtil.inputStreamToBytes(Auditorium.class.getResourceAsStream("leadSpeak.gif")));
			
			m_moderatorIcon = new ImageIcon(StreamUtil.inputStreamToBytes(Auditorium.class.getResourceAsStream("pres.gif")));
			m_moderatorSpeakIcon = new ImageIcon(StreamUtil.inputStreamToBytes(Auditorium.class.getResourceAsStream("presSpeak.gif")));
			
			m_troubleIcon = new ImageIcon(StreamUtil.inputStreamToBytes(Auditorium.class.getResourceAsStream("prob.gif")));
			m_troubleSpeakIcon = new ImageIcon(StreamUtil.inputStreamToBytes(Auditorium.class.getResourceAsStream("probSpeak.gif")));
			
			m_questionIcon = new ImageIcon(StreamUtil.inputStreamToBytes(Auditorium.class.getResourceAsStream("ques.gif")));
			m_questionSpeakIcon = new ImageIcon(StreamUtil.inputStreamToBytes(Auditorium.class.getResourceAsStream("quesSpeak.gif")));
			
			m_phoneUserIcon = new ImageIcon(StreamUtil.inputStreamToBytes(Auditorium.class.getResourceAsStream("phone.gif")));
			m_phoneUserSpeakIcon = new ImageIcon(StreamUtil.inputStreamToBytes(Auditorium.class.getResourceAsStream("phonespeak.gif")));

			m_iconHeight = m_participantIcon.getIconHeight();
			m_iconWidth = m_participantIcon.getIconWidth();

		} catch (IOException ie) {
			LogManager.err("Auditorium logic", "can not load in image file");
		}
	}
	
	/**
	 * Looks up the services through the initial context and finds or creates the public and
	 * private streams by name, so the first instance creates a stream and later ones reuse it.
	 * Only the public stream gets a subscriber; the private one is used only to publish. Any
	 * exception is logged and leaves the remaining fields unset.
	 */
	public void initialServices() {
		try {
			m_ctx = ContextManager.getInitialContext();
			
			m_commService = (CommunicationService) m_ctx.lookup("services/CommunicationService");

			//communication service for sending and receiving global messages
			m_streamForPublic = m_commService.findStream("application/x-sharedlet-auditorium/public");
			if (m_streamForPublic == null)
			    m_streamForPublic = m_commService.createStream("application/x-sharedlet-auditorium/public");
			m_publisherForPublic = m_streamForPublic.createPublisher();
			m_subscriberForPublic = m_streamForPublic.createSubscriber();
			m_subscriberForPublic.setMessageListener(this);

			//communication service for sending and receiving private messages
			m_streamForPrivate = m_commService.findStream("application/x-sharedlet-auditorium/private");
			if (m_streamForPrivate == null)
			    m_streamForPrivate = m_commService.createStream("application/x-sharedlet-auditorium/private");
			m_publisherForPrivate = m_streamForPrivate.createPublisher();

			//get my user information
			m_sessionManager = (SessionManager) m_ctx.lookup("services/SessionManager");
			m_myUser = m_sessionManager.getMyUser();
			m_myUserID = m_myUser.getUserID().getID();

			m_capabilitiesManager = (CapabilitiesManager) m_ctx.lookup("services/CapabilitiesManager"); 
			m_capabilitiesManager.addCapabilityListener(this);
			// The capabilities manager is registered as its own listener as well, which requires
			// it to implement CapabilityListener or the cast throws.
			m_capabilitiesManager.addCapabilityListener((CapabilityListener) m_capabilitiesManager);
			
			m_sharedletManager = (SharedletManager) m_ctx.lookup("services/SharedletManager"); 

			// Lowercased because every role comparison in this class uses lowercase literals such
			// as host and participant.
			m_myRole = m_capabilitiesManager.getCurrentApplicationRole().toLowerCase();
								
		} catch (Exception e) {
			LogManager.err("AuditoriumSharedlet", "Unable to get comm service", e);
		}
	}	
	
	/**
	 * Gate for incoming messages. Before m_isReady is set, only an object message whose
	 * messagetype is update, in any case, gets through; it sets the flag and is processed, so the
	 * user tables exist before any other handler reads them. Anything arriving earlier, phone text
	 * messages included, is lost.
	 */
	public void onMessage(GMS_Message m) {
		//until the initial state update arrives, ignore every other message
		if (m_isReady) {
			if (m != null)
				processMsg(m);
		} else {
			// getProperty may throw GXO_Exception, which is logged and the message dropped.
			try {
				if (m instanceof GMS_ObjectMessage) {
					GMS_ObjectMessage msg = (GMS_ObjectMessage) m;
					String messageType = (String) msg.getProperty(MESSAGETYPE);
					if ("update".equalsIgnoreCase(messageType)) {
						m_isReady = true;
						processMsg(m);
					}
				}
			} catch (GXO_Exception e) {
				LogManager.err("Auditorium", "AuditoriumLogic, error from onmessage", e);
			}
		}
	}
	
	/**
	 * Dispatches on messagetype. Object messages carry userid and messagecontent properties, and
	 * some carry a User or a Vector of moderatable names as their object; text messages are
	 * handled only for phone users. A later update replaces all tables again and adds labels for
	 * users not yet shown. Unknown types are ignored, and a GXO_Exception drops the message after
	 * logging.
	 */
	private void processMsg(GMS_Message m) {
		try {
			if (m instanceof GMS_ObjectMessage) {
				GMS_ObjectMessage msg = (GMS_ObjectMessage) m;
				String messageType = (String) msg.getProperty(MESSAGETYPE);

				// msgType == null, process next message
				if (messageType == null)
					return;
				
				//update my state for late comer
				if (messageType.equalsIgnoreCase("update")) {
					updateStateForNormalUser(msg);
					return;
				}
			
				String userID = (String) msg.getProperty(USERID);
				String messageText = (String) msg.getProperty(MESSAGECONTENT);
								
				// Example: a clear message for a user in Trouble sets the state to OK and lowers
				// the trouble count by one.
				if ((messageType.equalsIgnoreCase(OK))
					|| (messageType.equalsIgnoreCase(CLEAR))) {
					clearMsg(userID, messageText);
				} else if (messageType.equalsIgnoreCase(TROUBLE)) {
					troubleMsg(userID, messageText);
				} else if (messageType.equalsIgnoreCase(QUESTION)) {
					questionMsg(userID, messageText);
				} else if (messageType.equalsIgnoreCase(SPEAK)) {
					speakMsg(userID, messageText);
				} else if (messageType.equalsIgnoreCase(ROLE_CHANGE)) {
					// The local user's own role message is skipped because roleChanged already
					// applied the change before broadcasting it.
					if (!userID.equals(m_myUserID)) {
						// The moderatables travel with the role change, so the popup can show them
						// without a separate renewmd.
						Vector elements = (Vector) msg.getObject();
						if (elements != null) {
							m_userID2ModeratableElements.put(userID, elements);
						}
						changeRole(userID, messageText);
					}
				} else if (messageType.equalsIgnoreCase(JOIN)) {
				    // The joining User travels as the message object and the role as the content.
				    User user = (User) msg.getObject();
					joinMsg(user, messageText);
				} else if (messageType.equalsIgnoreCase(LEFT)) {
					User user = (User) msg.getObject();
					// Only users currently shown are removed; the User object, not the userid
					// property, decides which entries removeParticipant touches.
					if (m_userID2User.containsKey(userID))
						removeParticipant(user);
				} else if (messageType.equalsIgnoreCase(INSTANTMESSAGE)) {
					// Handed to the parent together with the sender's User so it can show who
					// wrote.
					User user = (User) msg.getObject();
					m_parent.notifyInstantMsg(user, messageText);
				} else if (messageType.equalsIgnoreCase("renewmd")) {
					// renewmd replaces the whole list, whereas addmd and removemd only edit an
					// existing list and are ignored until one is known for that user.
					Vector elements = (Vector) msg.getObject();
					if (elements != null) {
						m_userID2ModeratableElements.put(userID, elements);
					}			
				} else if (messageType.equalsIgnoreCase("addmd")) {
					Vector elements = (Vector) m_userID2ModeratableElements.get(userID);
					if (elements == null) {
						return;
					}
					// Duplicates are skipped, so a repeated addmd leaves the list unchanged.
					if (elements.contains(messageText))
						return;
					elements.addElement(messageText);
					m_userID2ModeratableElements.put(userID, elements);
				} else if (messageType.equalsIgnoreCase("removemd")) {
					Vector elements = (Vector) m_userID2ModeratableElements.get(userID);
					if (elements == null) {
						return;
					}
					elements.removeElement(messageText);
					m_userID2ModeratableElements.put(userID, elements);
				}
			} else if (m instanceof GMS_TextMessage) {
				GMS_TextMessage msg = (GMS_TextMessage) m;
				String messageType = (String) msg.getProperty(MESSAGETYPE);

				// msgType == null, process next message
				if (messageType == null)
					return;
					
				// Exact comparison here, unlike the case-insensitive checks for object messages.
				if (messageType.equals("phoneuser")) {
					phoneUserMsg(msg);
				}
			}
				
		} catch (GXO_Exception e) {
			LogManager.err("Auditorium", "AuditoriumLogic, error on message", e);
		}
	}

	/**
	 * Reads command, label, name and isSpeaking from a phone text message; label serves as the
	 * caller's key. The three command checks are independent, so an unrecognised command does
	 * nothing.
	 */
	private void phoneUserMsg(GMS_TextMessage msg) {
		try {
			String command = (String) msg.getProperty("command");	
			String label = (String) msg.getProperty("label");
			String name = (String) msg.getProperty("name");
			String isSpeaking = (String) msg.getProperty("isSpeaking");

			if (command.equals("PhoneUserJoin")) {
				addPhoneUser(label, name, isSpeaking);
			}
			
			if (command.equals("PhoneUserLeft")) {
				removePhoneUser(label);
			}

			if (command.equals("speaking")) {
				phoneUserSpeaking(label, isSpeaking);
			}
			
		} catch (GXO_Exception e) {
			LogManager.err("Auditorium", "AuditoriumLogic, error in read phone user message", e);
		}
	}

	/**
	 * Moves a user back to OK and stores the given text as content. Does nothing when the state is
	 * already OK, and only logs when the userID has no state entry. Counts and icon are touched
	 * only for users still present in m_userID2User, since departed users keep a state entry; for
	 * the local user the parent's clearNeverMind is called.
	 */
	private void clearMsg(String userID, String messageText) {
			if (m_userID2State.containsKey(userID)) {
				String state = (String) m_userID2State.get(userID);
				if (state.equalsIgnoreCase(OK)) {
					return;
				}
				m_userID2State.put(userID, OK);
				m_userID2Content.put(userID, messageText);

				createToolTipText(userID);
				
				if (m_userID2User.containsKey(userID)) {
					if (state.equals(TROUBLE)) {
						m_troubleCounts--;
						if (m_troubleCounts < 0)
							m_troubleCounts = 0;
						m_parent.setTroubleCounts(m_troubleCounts);
					}
					
					if (state.equals(QUESTION)) {
						m_questionCounts--;
						if (m_questionCounts < 0)
							m_questionCounts = 0;
						m_parent.setQuestionCounts(m_questionCounts);
					}	
					
					// The icon after clearing follows role and speak: participant, host, or the
					// moderator icon for any other role, each with its speaking variant when speak
					// is t.
					JLabel iconLabel = (JLabel) m_userID2Icon.get(userID);
					String role = (String) m_userID2Role.get(userID);
					String speak = (String) m_userID2Speak.get(userID);
					if (role.equals("participant")) {
						if (speak.equals("t")) {
							iconLabel.setIcon(m_participantSpeakIcon);
						} else {
							iconLabel.setIcon(m_participantIcon);
						}
					} else if (role.equals("host")) {
						if (speak.equals("t")) {
							iconLabel.setIcon(m_hostSpeakIcon);
						} else
							iconLabel.setIcon(m_hostIcon);
					} else {
						if (speak.equals("t")) {
							iconLabel.setIcon(m_moderatorSpeakIcon);
						} else
							iconLabel.setIcon(m_moderatorIcon);
					}
					// The label and both views are repainted within 100 ms.
					iconLabel.repaint(100);
					
					m_listView.repaint(100);
					
					m_auditoriumView.repaint(100);
				} 
				
				if (userID.equals(m_myUserID)) {
					//change back to Trouble or Question
					m_parent.clearNeverMind();
				}
			} else {
				LogManager.err("Auditorium", "AuditoriumLogic, clear message, but no such user exists on this machine " + userID);
			}
	}
	
	/**
	 * Marks a user as in Trouble with the given text. Ignored when already in Trouble or when the
	 * role is host. A switch from Question moves one from the question count to the trouble count:
	 * troubles 0 and questions 2 become troubles 1 and questions 1.
	 */
	private void troubleMsg(String userID, String messageText) {
			if (m_userID2State.containsKey(userID)) {
				String state = (String) m_userID2State.get(userID);
				String role = (String) m_userID2Role.get(userID);
				if (state.equalsIgnoreCase(TROUBLE)) {
					return;
				}
				//host cannot send trouble or question to himself
				if (role.equals("host"))
					return;
					
				m_userID2State.put(userID, TROUBLE);
				m_userID2Content.put(userID, messageText);

				createToolTipText(userID);

				if (m_userID2User.containsKey(userID)) {
					m_troubleCounts++;
					m_parent.setTroubleCounts(m_troubleCounts);
					
					if (state.equals(QUESTION)) {
						m_questionCounts--;
						if (m_questionCounts < 0)
							m_questionCounts = 0;
						m_parent.setQuestionCounts(m_questionCounts);
					}
					JLabel iconLabel = (JLabel) m_userID2Icon.get(userID);
					String speak = (String) m_userID2Speak.get(userID);
					// The trouble icon replaces the role icon whatever the role; only the speaking
					// flag picks the variant.
					if (speak.equals("t")) {
						iconLabel.setIcon(m_troubleSpeakIcon);
					} else {
						iconLabel.setIcon(m_troubleIcon);
					}
					
					iconLabel.repaint(10);
					
					m_listView.repaint(10);
					
					m_auditoriumView.repaint(10);
				} 
			} else {
				LogManager.err("Auditorium", "AuditoriumLogic, trouble message, but no such user exists on this machine " + userID);
			}
	}

	/**
	 * Mirror of troubleMsg for QUESTION: ignored when already in Question or for a host, and a
	 * switch from Trouble moves one from the trouble count to the question count. Unknown users
	 * are logged.
	 */
	private void questionMsg(String userID, String messageText) {
			if (m_userID2State.containsKey(userID)) {
				String state = (String) m_userID2State.get(userID);
				if (state.equalsIgnoreCase(QUESTION)) {
					return;
				}
				String speak = (String) m_userID2Speak.get(userID);
				String role = (String) m_userID2Role.get(userID);
				//host cannot send trouble or question to himself
				if (role.equals("host"))
					return;

				m_userID2State.put(userID, QUESTION);
				m_userID2Content.put(userID, messageText);

				createToolTipText(userID);

				if (m_userID2User.containsKey(userID)) {
					m_questionCounts++;
					m_parent.setQuestionCounts(m_questionCounts);
					
					if (state.equals(TROUBLE)) {
						m_troubleCounts--;
						if (m_troubleCounts < 0)
							m_troubleCounts = 0;
						m_parent.setTroubleCounts(m_troubleCounts);
					}
						
					JLabel iconLabel = (JLabel) m_userID2Icon.get(userID);
					if (speak.equals("t")) {
						iconLabel.setIcon(m_questionSpeakIcon);
					} else {
						iconLabel.setIcon(m_questionIcon);
					}

					iconLabel.repaint(100); 

					m_listView.repaint(100);
					
					m_auditoriumView.repaint(100); 
				} 
			} else {
				LogManager.err("Auditorium", "AuditoriumLogic, question message, but no such user exist on this machine " + userID);
			}
	}

	/**
	 * Stores the speaking flag for any user with a state entry, including one who has left, so a
	 * rejoin shows the right icon. The icon is updated only for present users: a host always shows
	 * a host icon, while for other roles a Trouble or Question state overrides the role icon.
	 * Unknown users are ignored without logging.
	 */
	private void speakMsg(String userID, String messageText) {
				
			if (m_userID2State.containsKey(userID)) {
				m_userID2Speak.put(userID, messageText);
				if (m_userID2User.containsKey(userID)) {
					String state = (String) m_userID2State.get(userID);
					JLabel iconLabel = (JLabel) m_userID2Icon.get(userID);
					String role = (String) m_userID2Role.get(userID);
					if (role.equals("host")) {
						if (messageText.equals("t")) {
							iconLabel.setIcon(m_hostSpeakIcon);
						} else {
							iconLabel.setIcon(m_hostIcon);
						}
					} else if (role.equals("participant")) {
						if (messageText.equals("t")) {
							if (state.equals(TROUBLE)) {
								iconLabel.setIcon(m_troubleSpeakIcon);
							} else if (state.equals(QUESTION)) {
								iconLabel.setIcon(m_questionSpeakIcon);
							} else {
								iconLabel.setIcon(m_participantSpeakIcon);
							}
						} else {
							if (state.equals(TROUBLE)) {
								iconLabel.setIcon(m_troubleIcon);
							} else if (state.equals(QUESTION)) {
								iconLabel.setIcon(m_questionIcon);
							} else {
								iconLabel.setIcon(m_participantIcon);
							}
						}
					} else {//if he is still moderator
						if (messageText.equals("t")) {
							if (state.equals(TROUBLE)) {
								iconLabel.setIcon(m_troubleSpeakIcon);
							} else if (state.equals(QUESTION)) {
								iconLabel.setIcon(m_questionSpeakIcon);
							} else {					
								iconLabel.setIcon(m_moderatorSpeakIcon);
							}
						} else {
							if (state.equals(TROUBLE)) {
								iconLabel.setIcon(m_troubleIcon);
							} else if (state.equals(QUESTION)) {
								iconLabel.setIcon(m_questionIcon);
							} else {					
								iconLabel.setIcon(m_moderatorIcon);
							}
						}
					} 
	
					iconLabel.repaint(100);
	
					m_listView.repaint(100);
					
					m_auditoriumView.repaint(100); 
	
				}
			} 
	}

	/**
	 * Applies a role change for a user with a state entry, and only when the role really differs.
	 * Becoming host clears a pending Trouble or Question to OK with content ok! and lowers the
	 * matching count. For any other new role, a pending problem keeps its problem icon and only an
	 * OK state gets the new role icon.
	 */
	private void changeRole(String userID, String newRole) {
			if (m_userID2State.containsKey(userID)) { 
				String role = (String) m_userID2Role.get(userID);
				if (!(role.equals(newRole))) {
					m_userID2Role.put(userID, newRole);
					String state = (String) m_userID2State.get(userID);
					String speak = (String) m_userID2Speak.get(userID);

					JLabel label = null;
					if (m_userID2Icon.containsKey(userID)) {
						label = (JLabel) m_userID2Icon.get(userID);
					} 
					// A label created here is not stored in any table; it lets the icon code run
					// for a user without one.
					if (label == null) {
						label = new JLabel();
					}

					if (state.equals(OK)) {
						if (newRole.equals("participant")) {
							if (speak.equals("t")) {
								label.setIcon(m_participantSpeakIcon);
							} else {
								label.setIcon(m_participantIcon);
							}
						} else if (newRole.equals("host")) {
							if (speak.equals("t")) {
								label.setIcon(m_hostSpeakIcon);
							} else {
								label.setIcon(m_hostIcon);
							}
						} else {
							if (speak.equals("t")) {
								label.setIcon(m_moderatorSpeakIcon);
							} else {
								label.setIcon(m_moderatorIcon);
							}
						}
					} else if ((state.equals(TROUBLE)) || (state.equals(QUESTION))) {
						if (newRole.equals("host")) {
							if (speak.equals("t")) {
								label.setIcon(m_hostSpeakIcon);
							} else {
								label.setIcon(m_hostIcon);
							}
							m_userID2State.put(userID, OK);
							m_userID2Content.put(userID, "ok!");
							
							if (m_userID2User.containsKey(userID)) {
								if (state.equals(TROUBLE)) {
									m_troubleCounts--;
									if (m_troubleCounts < 0)
										m_troubleCounts = 0;
									m_parent.setTroubleCounts(m_troubleCounts);									
								} else {
									m_questionCounts--;
									if (m_questionCounts < 0)
										m_questionCounts = 0;
									m_parent.setQuestionCounts(m_questionCounts);									
								}
							} 
						}
					}
					// Rebuilt after role and state settle because the tooltip suffix depends on
					// both.
					createToolTipText(userID);
					
					if (m_userID2User.containsKey(userID)) {
						// Participant labels go to the view's demote call and every other role to
						// promote.
						if (newRole.equals("participant")) {
							m_auditoriumView.demote(label);
						} else {
							m_auditoriumView.promote(label);
						}
	
						label.repaint(100);
	
						m_listView.repaint(100);
						
						m_auditoriumView.repaint(100); 
					} 
				
				}
			}
	}		

	/**
	 * Handles a join in three cases. An unknown userID gets fresh entries: OK, content ok!, not
	 * speaking, and the announced role. A userID with state but no User has left before: if the
	 * announced role matches the stored one the old state, role and speak are restored, otherwise
	 * they reset to OK with the new role. A user already present is only logged.
	 */
	private void joinMsg(User user, String messageText) {
		String userID = user.getUserID().getID();
		if (!(m_userID2State.containsKey(userID))) {
			LogManager.log("Auditorium", "=========add user " + userID + " role:" + messageText);

			String role = messageText;
			m_userID2User.put(userID, user);

			m_userID2State.put(userID, OK);
			m_userID2Content.put(userID, "ok!");
			m_userID2Speak.put(userID, "f");
			m_userID2Role.put(userID, role);
			
			addNewUser(user, OK, role, "f");
		} else if (!m_userID2User.containsKey(userID)) {
			m_userID2User.put(userID, user); 

			String state = (String) m_userID2State.get(userID);
			String role = (String) m_userID2Role.get(userID);
			String speak = (String) m_userID2Speak.get(userID);
			// Example: a participant who left in Question and rejoins as participant comes back
			// showing Question and is counted again; rejoining as host starts at OK.
			if (role.equals(messageText)) {
				addNewUser(user, state, role, speak);
			} else {
				m_userID2State.put(userID, OK);
				m_userID2Content.put(userID, "ok!");
				m_userID2Speak.put(userID, "f");
				m_userID2Role.put(userID, messageText);
				
				addNewUser(user, OK, messageText, "f");
			}
		} else
		    LogManager.err("Auditorium", "AuditoriumLogic, the new user coming in already exists, the userID: " + userID);
	}
	
	/**
	 * Linear search over the keys of a Hashtable whose keys must be User objects, matching by
	 * UserID equality; returns the stored key instance, or null when none matches.
	 */
	public User findKey(Hashtable myHash, User user) {
    		for (Enumeration enumeration = myHash.keys(); enumeration.hasMoreElements(); ) {
        		User userKey = (User) enumeration.nextElement();
        		if (userKey.getUserID().equals(user.getUserID())) {
				return userKey;
			}
		}
		return null;
	}    	

	/**
	 * Requests on the stream are not answered.
	 */
	public void onRequest(GMS_Message m, GMS_MessageReplyer r) {}

	/**
	 * Right button opens the popup; a left double click shows the clicked user's problem. The
	 * label is the event source when an icon was hit directly, otherwise the list view cell under
	 * the point; phone labels are ignored because they are not in m_icon_name2UserID. A
	 * participant may view only their own problem.
	 */
	public void mouseClicked(MouseEvent e) {
		if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
			checkPopup(e);
		}
		if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
			if (e.getClickCount() == 2) {
			    Point location = e.getPoint();
			    JLabel label = null;
               		 if (e.getSource() instanceof JLabel) {
                		    label = (JLabel) e.getSource();
				} else {
				    label = (JLabel) m_listView.getValueAt(location);
				}
				if (label != null) {
					if (m_icon_name2UserID.containsKey(label)) {	
						String userID = (String) m_icon_name2UserID.get(label);
						if (userID != null) {
							if (m_myRole.equals("participant")) {
								if (!(userID.equals(m_myUserID))) {
									return;
								}
							}
							// Null for a user who has left, so nothing is shown.
							m_selectedUser = (User) m_userID2User.get(userID);
							if (m_selectedUser != null) {
								viewProblem();								
							}
						}
					} 
				}
			}
		}
	}
		
	/**
	 * The popup check runs on press, release and click because AWT reports isPopupTrigger on press
	 * on some platforms and on release on others.
	 */
	public void mousePressed(MouseEvent e) {
	        if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
			checkPopup(e);
		}
	}

	public void mouseReleased(MouseEvent e) {
		if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
			checkPopup(e);
		}
	}

	/**
	 * Remembered so the instant message dialog can be placed near the component under the pointer.
	 */
	public void mouseEntered(MouseEvent e) {
	    m_currentMouseLocation = e.getPoint();
	    m_currentObjectMouseOn = e.getSource();
    	}

	public void mouseExited(MouseEvent e) {}

	public void mouseMoved(MouseEvent e) {
	    m_currentMouseLocation = e.getPoint();
	    m_currentObjectMouseOn = e.getSource();
	}

	public void mouseDragged(MouseEvent e) {}
	
	/**
	 * Routes popup menu commands. Fixed commands are tested first, then moderatable element names,
	 * then application role names, so an element or role named like a fixed command never reaches
	 * its own branch. Most branches act on m_selectedUser, which the popup set just before.
	 */
	public void actionPerformed(ActionEvent ae) {
		String command = ae.getActionCommand();
		if (command.equals(INSTANTMESSAGE)) {
			createDialog(INSTANTMESSAGE, (Component) m_currentObjectMouseOn);
			return;
		}
		if (command.equals(CLEAR)) {
			clearProblem();
			return;
		}
		if (command.equals(VIEW)) {
			viewProblem();
		}
		// The local user's own clear is broadcast only when not already OK, which avoids a
		// redundant message.
		if (command.equals(OK)) {				
			String state = (String) m_userID2State.get(m_myUserID);
			if (!state.equals(OK)) {
				broadcastMessage(m_myUser, m_myUserID, CLEAR, OK);
			} 
			return;
		}
		if (command.equals(GIVECONTROL)) {			
			giveallControl();
			return;
		}				
		if (command.equals(REMOVECONTROL)) {			
			removeallControl();
			return;
		}
		if (command.equals(QUESTION)) {
			createDialog(QUESTION, (Component) ae.getSource());
			return;
		}
		if (command.equals(TROUBLE)) {
			createDialog(TROUBLE, (Component) ae.getSource());
			return;
		}
		if (command.equals("phonelabel")) {
			createPhoneLabelDialog();
			return;
		}
		if (m_moderation2SharedletMIME.containsKey(command)) {
			toggleUserCapability(m_selectedUser, command, (MenuItem) ae.getSource());
			return;
		}
		// A role name changes the selected user's role through the capabilities manager, and only
		// when it differs from the recorded role; a denied change is only logged.
		Vector applicationRoles = m_capabilitiesManager.getApplicationRoles();
		if (applicationRoles.contains(command)) {
			try {
				String remoteRole = (String) m_userID2Role.get(m_selectedUser.getUserID().getID()); 
				if (!remoteRole.equals(command)) {
					m_capabilitiesManager.setRemoteApplicationRole(m_selectedUser.getUserID(),command);
				}
			} catch (PermissionDeniedException e) {
				LogManager.err("auditorium set remote role", "Permission denied for setRemoteApplicationRole for user: " + m_selectedUser.getUserID().toString(), e);
			}
		}
	}

	/**
	 * Publishes a state change on the private stream. The object payload may be a User, a Vector
	 * or null, and null is replaced by an empty String so setObject always receives a
	 * Serializable; userid, messagetype and messagecontent become properties. A send failure is
	 * only logged and not retried.
	 */
	public void broadcastMessage(Object object, String userID, String messageType, String messageText) {
		try {
			GMS_ObjectMessage msg = (GMS_ObjectMessage) m_publisherForPrivate.createMessage(
				(short) 0, (short) 3);
			if (object == null) 
			    object = new String();
			msg.setObject((Serializable) object);
			msg.setProperty(USERID, userID);
			msg.setProperty(MESSAGETYPE, messageType);
			msg.setProperty(MESSAGECONTENT, messageText);

			m_publisherForPrivate.broadcast(msg);
		} catch (GXO_Exception ex) {
		    LogManager.err("auditorium", "Unable to broadcast", ex);   
		}	
	}

	/**
	 * No local table changes here; clearMsg does that when a clear message is processed.
	 */
	public void clearProblem() {
		broadcastMessage(m_selectedUser, m_selectedUser.getUserID().getID(), CLEAR, OK);
	}

	/**
	 * Asks for a new name for the phone caller chosen by the last popup. Cancel or empty input
	 * does nothing, and nothing changes if the caller has left meanwhile. The tooltip is Phone
	 * Caller followed by the name, capped at 40 characters.
	 */
	private void createPhoneLabelDialog() {
		Frame rootFrame = (Frame) SwingUtilities.getRoot(m_parent);
		String inputValue = JOptionPane.showInputDialog(rootFrame,"Please input a name for this phone user", "Set Label", JOptionPane.PLAIN_MESSAGE);
	 
		if ((inputValue != null) && (inputValue.length() > 0)) {
			synchronized (m_lockForPhoneUser) {
				if (m_phoneUserID2UserName.containsKey(m_phoneUserID)) {
					m_phoneUserID2UserName.put(m_phoneUserID, inputValue);
					JLabel nameLabel;
					nameLabel = (JLabel) m_phoneUserID2Name.get(m_phoneUserID);
					nameLabel.setText(inputValue); 
					nameLabel.repaint(100);
					m_listView.repaint(100);
					m_auditoriumView.repaint(100); 
					String toolTipText = "Phone Caller";
					if (!inputValue.equals(toolTipText))
						toolTipText = toolTipText + "; " + inputValue;
					// Example: a 30-character name gives 14 + 30 = 44 characters, so the first 37
					// are kept and ... is appended, 40 in all.
					if (toolTipText.length() > 40)
						toolTipText = toolTipText.substring(0, 37) + "...";
					JLabel iconLabel = (JLabel) m_phoneUserID2Icon.get(m_phoneUserID);
					iconLabel.setToolTipText(toolTipText);
					nameLabel.setToolTipText(toolTipText);
				} 
			}
		}
	}

	/**
	 * Shows the selected user's problem text read-only, preceded by the name, a colon and a
	 * newline; returns for any state other than Trouble or Question.
	 */
	private void viewProblem() {
		String userID = m_selectedUser.getUserID().getID();
		String state = (String) m_userID2State.get(userID);
		if (!state.equals(TROUBLE) && !state.equals(QUESTION))
			return;
		
		JTextArea message = new JTextArea();
		message.setEditable(false);
		message.setLineWrap(true);
		message.setWrapStyleWord(true);
		JScrollPane messagePane = new JScrollPane(message);
	    	messagePane.setPreferredSize(new Dimension(250, 80));
		messagePane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		
		String content = (String) m_userID2Content.get(userID);
		String name = m_selectedUser.getFirstName() + " " + m_selectedUser.getLastName();
		message.setText(name + ":" + "\n" + content);
		// Caret at 0 keeps the scroll pane at the top for long text.
		message.setCaretPosition(0);
		String title = " ";
		if (state.equals(TROUBLE)) {
			title = "View Trouble";
		} else if (state.equals(QUESTION)) {
			title = "View Question";
		}
		Frame rootFrame = (Frame) SwingUtilities.getRoot(m_parent);
		JOptionPane.showMessageDialog(rootFrame, messagePane, title, JOptionPane.PLAIN_MESSAGE);	
	}
	
	/**
	 * Turns one moderatable element on or off for a user, following the checkbox state the click
	 * left behind; the item must be a CheckboxMenuItem. The capabilities manager call comes first,
	 * so a PermissionDeniedException skips both the broadcast and the local list edit, which
	 * happens only if a list is known for that user.
	 */
	public void toggleUserCapability(User user, String moderation, MenuItem item) { 
	    	String sharedletMIME = (String) m_moderation2SharedletMIME.get(moderation);
		try {
			if (((CheckboxMenuItem) item).getState()) {								
				m_capabilitiesManager.enableRemoteModeratable(sharedletMIME, moderation, user.getUserID());
				broadcastMessage(user, user.getUserID().getID(), "addmd", moderation);
				Vector moderatables = (Vector)m_userID2ModeratableElements.get(user.getUserID().getID());
				if(moderatables == null) {
					return;
				}
				moderatables.addElement(moderation);
				m_userID2ModeratableElements.put(user.getUserID().getID(), moderatables);
			} else {
				m_capabilitiesManager.disableRemoteModeratable(sharedletMIME, moderation, user.getUserID());
				broadcastMessage(user, user.getUserID().getID(), "removemd", moderation);
				Vector moderatables = (Vector)m_userID2ModeratableElements.get(user.getUserID().getID());
				if(moderatables == null) {
					return;
				}
				moderatables.removeElement(moderation);
				m_userID2ModeratableElements.put(user.getUserID().getID(),moderatables);
			}
		} catch (PermissionDeniedException e) {
			LogManager.err("auditorium give control", "Permission denied for enableRemoteModeratable of user: " + user.getUserID().toString(), e);   
		}
	}


	/**
	 * Enables every known moderatable element for the selected user that is not yet enabled; a
	 * denied element is logged and the loop carries on with the rest.
	 */
	public void giveallControl() {
		Enumeration enumeration = m_moderation2SharedletMIME.keys();
		while (enumeration.hasMoreElements()) {
			String moderation = (String) enumeration.nextElement();
			String sharedletMIME = (String) m_moderation2SharedletMIME.get(moderation);
			
			try {
				if (!m_capabilitiesManager.isRemoteModeratable(sharedletMIME, moderation, m_selectedUser.getUserID())) {
					m_capabilitiesManager.enableRemoteModeratable(sharedletMIME, moderation, m_selectedUser.getUserID());
				}
			} catch (PermissionDeniedException e) {
				LogManager.err("auditorium give all control", "Permission denied for enableRemoteModeratable for user: " + m_selectedUser.getUserID().toString(), e);				
			}
		}
	}	

	/**
	 * Counterpart of giveallControl that disables each enabled element, again continuing past
	 * denials.
	 */
	public void removeallControl() {
		Enumeration enumeration = m_moderation2SharedletMIME.keys();
		while (enumeration.hasMoreElements()) {
			String moderation = (String) enumeration.nextElement();
			String sharedletMIME = (String) m_moderation2SharedletMIME.get(moderation);
	
			try {
				if (m_capabilitiesManager.isRemoteModeratable(sharedletMIME, moderation, m_selectedUser.getUserID())) {
					m_capabilitiesManager.disableRemoteModeratable(sharedletMIME, moderation, m_selectedUser.getUserID());
				}
			} catch (PermissionDeniedException e) {
				LogManager.err("auditorium remove all control", "Permission denied for disableRemoteModeratable for user: " + m_selectedUser.getUserID().toString(), e);
			}
		}
	}	

	/**
	 * Resolves the label under a popup trigger and opens the matching menu. For a normal user it
	 * records m_selectedUser first; for a phone caller it records m_phoneUserID, which the label
	 * dialogs read later. Menu coordinates are those of the event, relative to its source
	 * component.
	 */
	private void checkPopup(MouseEvent e){
		JLabel label;
		Point location = e.getPoint();
      		if (e.isPopupTrigger()) {
			label = null;
                	if (e.getSource() instanceof JLabel) {
	                	label = (JLabel) e.getSource();
			} else {
				label = (JLabel) m_listView.getValueAt(location);
			}
			if (label != null) {
				if (m_icon_name2UserID.containsKey(label)) {
					String userID = (String) m_icon_name2UserID.get(label);
					if (userID != null) {
						m_selectedUser = (User)m_userID2User.get(userID); 
						popupForNormalUser(userID, (Component) e.getSource(), location);
					}
				} else if (m_phoneIcon_Name2UserID.containsKey(label)) {
					m_phoneUserID = (String) m_phoneIcon_Name2UserID.get(label);
					m_controlPopupMenu.showPopupForPhoneUser((Component) e.getSource(), location.x, location.y);
				}
			}
		}
	}
		
	/**
	 * Inserts before the first element that is greater than or equal to the new one, keeping
	 * ascending String.compareTo order, which is case-sensitive. Example: inserting moderator into
	 * host, participant compares above host and not above participant, so it lands at index 1.
	 */
	private void insertElement(Vector elementList, String element) {
		for (int i = 0; i < elementList.size(); i++) {
			if (element.compareTo((String) elementList.elementAt(i))<= 0) {
				elementList.insertElementAt(element, i);
				return;
			}
		}
		elementList.addElement(element);
	}
	
	/**
	 * Insertion sort into a new Vector, leaving the argument unchanged; every element must be a
	 * String.
	 */
	private Vector sortVector(Vector elements) {
		Vector newElements = new Vector();
		for (int i = 0; i < elements.size(); i++) {
			insertElement(newElements, (String) elements.elementAt(i));
		}
		return newElements;
	}

	/**
	 * Builds the user popup. The local user's own label gets the self menu with their state, and a
	 * local participant gets the plain menu with the remote state forced to OK. Otherwise every
	 * known moderatable element is mapped to t or f by whether the remote user has it enabled, and
	 * the sorted role list is added when the local role is host. No menu appears when the remote
	 * role is unknown.
	 */
	private void popupForNormalUser(String userID, Component label, Point location) {
                if (m_selectedUser == null)
                        return;
		if (userID.equals(m_myUserID)) {
			String state = (String) m_userID2State.get(userID);
			m_controlPopupMenu.showPopupForMyself(label, location.x, location.y, state);
			return;
		}		
		
		// The role is read afresh from the capabilities manager here rather than from m_myRole.
		String role = m_capabilitiesManager.getCurrentApplicationRole().toLowerCase();
		String state = (String) m_userID2State.get(userID);
		
                if (role.equals("participant")) {
                	state = OK;
			m_controlPopupMenu.showPopup(label, location.x, location.y, state);	
			return;
		}

		String remoteRole = (String) m_userID2Role.get(userID);  
		Hashtable moderatable2Able = new Hashtable();
		Vector remoteModeratables = (Vector) m_userID2ModeratableElements.get(userID);
		// A user with no known list is shown as having no elements enabled.
		if (remoteModeratables == null) {
		    remoteModeratables = new Vector();
		}
	
		Enumeration enumeration = m_moderation2SharedletMIME.keys();
		while (enumeration.hasMoreElements()) {
			String moderatable = (String) enumeration.nextElement();
			if (remoteModeratables.contains(moderatable)) {
				moderatable2Able.put(moderatable,"t");
			} else {
				moderatable2Able.put(moderatable,"f");
			}
		}

		Vector applicationRoles = m_capabilitiesManager.getApplicationRoles();
		applicationRoles = sortVector(applicationRoles);
		
		//only a host may change roles
		if (!role.equals("host"))
			applicationRoles = null;
				
		if (remoteRole != null) {
			m_controlPopupMenu.showPopup(moderatable2Able, applicationRoles, remoteRole, label, location.x, location.y, state);
		}

	}

	/**
	 * Rebuilds the element-to-MIME map from every sharedlet type; when two types expose the same
	 * element name, the type later in the list wins.
	 */
	private void createModeratableHash() {
		//clear old values
		m_moderation2SharedletMIME.clear();
		Vector v = null;
		Vector sharedletMIMEs = m_sharedletManager.getSharedletTypes();
		for (int i=0; i<sharedletMIMEs.size(); i++) {
		    v = m_capabilitiesManager.getModeratableElements((String)sharedletMIMEs.elementAt(i));
		    for (int j=0; j<v.size(); j++) {
			m_moderation2SharedletMIME.put(v.elementAt(j), sharedletMIMEs.elementAt(i));
		    }
		}
	}

	/**
	 * Stores the locally enabled elements under the local userID and announces them with renewmd
	 * so others replace their copy.
	 */
	private void renewModeratableElements() {
		Vector v = getEnabledModeratableElements();
		m_userID2ModeratableElements.put(m_myUserID,v);

		broadcastMessage(v,m_myUser.getUserID().getID(),"renewmd","renew my info");
	}
		
	/**
	 * Asks for the current session state by sending a request message carrying the local User to
	 * the multicast destination of the private stream. The reply this class waits for is an update
	 * message, which onMessage uses to become ready; a send failure is only logged.
	 */
	private void requestInitStateForNormalUser() {
		try {
			GMS_ObjectMessage requestMsg = (GMS_ObjectMessage) m_publisherForPrivate.createMessage(
				(short) 0, (short) 3);

			requestMsg.setProperty(MESSAGETYPE, "request");
			requestMsg.setProperty(MESSAGECONTENT, "request for the current state");
			requestMsg.setObject(m_myUser);
			requestMsg.setProperty(USERID, m_myUserID);

			GMS_MulticastDestinationSelector selector = 
				(GMS_MulticastDestinationSelector) m_publisherForPrivate.createDestinationSelector("GMS_MulticastDestinationSelector");
			
			GMS_Destination dst = m_streamForPrivate.findDestination(selector);
			m_publisherForPrivate.sendMessage(requestMsg, dst);

		} catch (GXO_Exception e) {
		    LogManager.err("Auditorium", "AuditoriumLogic, unable to send request to sessionlogic server", e);   
		    
		} 
	}

	/**
	 * Replaces the user tables from an update payload: a Vector whose elements 0 to 5 are the
	 * state, content, role, speak, User and moderatable tables, in that order. A null message
	 * gives empty tables but keeps the moderatable table. initialParticipants runs afterwards even
	 * when a GXO_Exception was logged.
	 */
	private void updateStateForNormalUser(GMS_ObjectMessage response) {
		
		try {
			if (response != null) {
			    Vector v = (Vector) response.getObject();
			    m_userID2State = (Hashtable) v.elementAt(0);
			    m_userID2Content = (Hashtable) v.elementAt(1);
			    m_userID2Role = (Hashtable) v.elementAt(2);
			    m_userID2Speak = (Hashtable) v.elementAt(3);
			    m_userID2User = (Hashtable) v.elementAt(4);
			    m_userID2ModeratableElements = (Hashtable) v.elementAt(5);
			} else {
				m_userID2State = new Hashtable();
				m_userID2Content = new Hashtable();		
				m_userID2Role = new Hashtable();
				m_userID2Speak = new Hashtable();
				m_userID2User = new Hashtable();								
			}
		} catch (GXO_Exception e) {
		    LogManager.err("AuditoriumSharedlet", "Unable to update sessionLogic state", e);
		} 

		initialParticipants();
	}

	/**
	 * Adds labels for each present user that has none yet; addNewUser raises the trouble and
	 * question counts for users in those states, so the totals are pushed once at the end.
	 */
	public void initialParticipants() {
		for (Enumeration enumeration = m_userID2User.keys(); enumeration.hasMoreElements(); ) {
		    String userID = (String) enumeration.nextElement();
			if (!m_userID2Icon.containsKey(userID)) {
				String state = (String) m_userID2State.get(userID);
				String role = (String) m_userID2Role.get(userID);
				String speak = (String) m_userID2Speak.get(userID);
		    		User user = (User) m_userID2User.get(userID);
				addNewUser(user, state, role, speak);			
			}
		}	
		m_parent.setTroubleCounts(m_troubleCounts);
		m_parent.setQuestionCounts(m_questionCounts);
	}

 	/**
 	 * Switches a caller's icon between speaking and silent; a key not in the tables is ignored.
 	 */
 	private void phoneUserSpeaking(String label, String isSpeaking) {
		if (m_phoneUserID2UserName.containsKey(label)) {
			JLabel iconLabel = (JLabel) m_phoneUserID2Icon.get(label);
			if (iconLabel != null) {
				if (isSpeaking.equals("t")) {
					iconLabel.setIcon(m_phoneUserSpeakIcon);
				} else
					iconLabel.setIcon(m_phoneUserIcon);
			}
			m_listView.repaint(100);
			m_auditoriumView.repaint(100); 
		}
	}

	/**
	 * Adds a caller's icon and name labels to both views and the tables. A null or empty name, or
	 * Phone caller with a lowercase c, becomes Phone Caller. A second join with the same key is
	 * logged and ignored.
	 */
	private void addPhoneUser(String userID, String name, String isSpeaking) {
		if (name == null) {
			name = "Phone Caller";	
		} else if (name.length() == 0) {
			name = "Phone Caller";
		} else if (name.equals("Phone caller")) {
			name = "Phone Caller";
		}

		if (!m_phoneUserID2Icon.containsKey(userID)) {
			JLabel iconLabel, nameLabel;
			nameLabel = new JLabel(name);
			if (isSpeaking.equals("t")) {
				iconLabel = new JLabel(m_phoneUserSpeakIcon);
			} else {
				iconLabel = new JLabel(m_phoneUserIcon);
			}
			
			iconLabel.setPreferredSize(new Dimension(m_iconWidth, m_iconHeight));

			synchronized (m_lockForPhoneUser) {
				m_phoneIcon_Name2UserID.put(iconLabel, userID);
				m_phoneIcon_Name2UserID.put(nameLabel, userID); 
				m_phoneUserID2Icon.put(userID, iconLabel);
				m_phoneUserID2Name.put(userID, nameLabel);
				m_phoneUserID2UserName.put(userID, name);
			}

			iconLabel.addMouseListener(this);
			iconLabel.addMouseMotionListener(this);

			m_auditoriumView.addPhoneUser(iconLabel);
			m_listView.addPhoneUser(iconLabel, nameLabel);
			m_userCounts++;
			m_parent.setUserCount(m_userCounts);
			
		
			
			m_toolTipManager.registerComponent(nameLabel);
			m_toolTipManager.registerComponent(iconLabel);

			// The tooltip is Phone Caller alone for the default name, otherwise Phone Caller; and
			// the name, capped at 40 characters.
			String toolTipText = "Phone Caller";
			if (!name.equals(toolTipText))
				toolTipText = toolTipText + "; " + name;
			if (toolTipText.length() > 40)
				toolTipText = toolTipText.substring(0, 37) + "...";
			
			iconLabel.setToolTipText(toolTipText);
			nameLabel.setToolTipText(toolTipText);
			// setToolTipText registers a component with Swing's shared manager, so the labels are
			// unregistered from it afterwards and only the custom manager shows their tooltips.
			ToolTipManager ttm = ToolTipManager.sharedInstance();
			ttm.unregisterComponent(nameLabel);
			ttm.unregisterComponent(iconLabel);
		} else {
			LogManager.err("AuditoriumSharedlet", "Duplicate phone user");
		}
	}

	/**
	 * Removes a caller only when both labels are known; the views are updated before the tables,
	 * and the user count drops by one.
	 */
	private void removePhoneUser(String userID) {
		if (userID != null) {
			JLabel nameLabel = (JLabel) m_phoneUserID2Name.get(userID);
			JLabel iconLabel = (JLabel) m_phoneUserID2Icon.get(userID);
			if ((nameLabel != null) && (iconLabel != null)) {
				m_listView.removePhoneUser(iconLabel);
				m_auditoriumView.removePhoneUser(iconLabel);
				synchronized (m_lockForPhoneUser) {
					m_phoneUserID2Icon.remove(userID);
					m_phoneUserID2Name.remove(userID);
					m_phoneIcon_Name2UserID.remove(nameLabel);
					m_phoneIcon_Name2UserID.remove(iconLabel);
					m_phoneUserID2UserName.remove(userID);
				}
				m_userCounts--;
				m_parent.setUserCount(m_userCounts);	
			}
		} 
	}

	/**
	 * Sets the same tooltip on a user's icon and name labels: the full name, cut to 27 characters
	 * plus ... when longer than 30, followed by ; Host for a host or ; Trouble or ; Question for
	 * others in those states. Example: a non-host named A B in Question gets A B; Question.
	 */
	private void createToolTipText(String userID) {
		String role = (String) m_userID2Role.get(userID);
		User user = (User) m_userID2User.get(userID);
		// a user who left gets the tooltip when joining again
		if (user == null)
			return;
		String name = user.getFirstName() +" "+user.getLastName();
		if (name.length() > 30) 
			name = name.substring(0, 27) + "...";
								
		if (role.equals("host")) {
			name = name + "; " + "Host";
		} else {
			String state = (String) m_userID2State.get(userID);
			if (state.equals(TROUBLE)) {
				name = name + "; " + TROUBLE;
			} 
			if (state.equals(QUESTION)) {
				name = name + "; " + QUESTION;
			}
		}
		
		JLabel iconLabel = (JLabel) m_userID2Icon.get(userID);
		JLabel nameLabel = (JLabel) m_userID2Name.get(userID);
		iconLabel.setToolTipText(name);
		nameLabel.setToolTipText(name);
		// Unregistered after setToolTipText, which registers with the shared manager, so only the
		// custom manager shows these tooltips.
		ToolTipManager ttm = ToolTipManager.sharedInstance();
		ttm.unregisterComponent(iconLabel);
		ttm.unregisterComponent(nameLabel);
	}
	
	/**
	 * Shows a user with the icon for their state, role and speaking flag, and raises the trouble
	 * or question count for those states. A user who left and rejoined reuses the stored labels,
	 * whose name text is refreshed; otherwise new labels are made and mapped both ways. A problem
	 * state takes priority over the role when picking the icon.
	 */
	private void addNewUser(User user, String state, String role, String speak) {
		String userID = user.getUserID().getID();
		if ((userID.equals(m_myUserID))
			&&	((state.equals(TROUBLE)) || (state.equals(QUESTION)))
			&& !role.equals("host")) {
			//changed to neverMind
			m_parent.changeToNeverMind(state);
		}

    		if (!m_userID2Icon.containsKey(userID)) {
			String name = user.getFirstName() +" "+user.getLastName();
			JLabel nameLabel = new JLabel(name);
			JLabel iconLabel;

			if (state.equals(TROUBLE)) {
				if (speak.equals("t")) {
					iconLabel = new JLabel(m_troubleSpeakIcon);
				} else {
					iconLabel = new JLabel(m_troubleIcon);
				}
				m_troubleCounts++;
			} else if (state.equals(QUESTION)) {
				if (speak.equals("t")) {
					iconLabel = new JLabel(m_questionSpeakIcon);
				} else {
					iconLabel = new JLabel(m_questionIcon);
				}
				m_questionCounts++;
			} else if (role.equals("host")) {
				if (speak.equals("t")) {
					iconLabel = new JLabel(m_hostSpeakIcon);
				} else {
					iconLabel = new JLabel(m_hostIcon);
				}
			} else if (role.equals("participant")) {
				if (speak.equals("t")) {
					iconLabel = new JLabel(m_participantSpeakIcon);
				} else {
					iconLabel = new JLabel(m_participantIcon);
				}
			} else {
				if (speak.equals("t")) {
					iconLabel = new JLabel(m_moderatorSpeakIcon);
				} else {
					iconLabel = new JLabel(m_moderatorIcon);
				}
			}
			iconLabel.setPreferredSize(new Dimension(m_iconWidth, m_iconHeight));

			m_icon_name2UserID.put(iconLabel, userID);
			m_icon_name2UserID.put(nameLabel, userID); 
			m_userID2Icon.put(userID, iconLabel);
			m_userID2Name.put(userID, nameLabel);
			// true marks new labels, so listener and tooltip registration happen only once per
			// label.
			addParticipant(role, iconLabel, nameLabel, true);
		} else {
			JLabel nameLabel = (JLabel) m_userID2Name.get(userID);
			String name = user.getFirstName() +" "+user.getLastName();
			nameLabel.setText(name);
			
			JLabel iconLabel = (JLabel) m_userID2Icon.get(userID);
			if (state.equals(TROUBLE)) {
				if (speak.equals("t")) {
					iconLabel.setIcon(m_troubleSpeakIcon);
				} else {
					iconLabel.setIcon(m_troubleIcon);
				}
				m_troubleCounts++;
			} else if (state.equals(QUESTION)) {
				if (speak.equals("t")) {
					iconLabel.setIcon(m_questionSpeakIcon);
				} else {
					iconLabel.setIcon(m_questionIcon);
				}
				m_questionCounts++;
			} else if (role.equals("host")) {
				if (speak.equals("t")) {
					iconLabel.setIcon(m_hostSpeakIcon);
				} else {
					iconLabel.setIcon(m_hostIcon);
				}
			} else if (role.equals("participant")) {
				if (speak.equals("t")) {
					iconLabel.setIcon(m_participantSpeakIcon);
				} else {
					iconLabel.setIcon(m_participantIcon);
				}
			} else {
				if (speak.equals("t")) {
					iconLabel.setIcon(m_moderatorSpeakIcon);
				} else 
					iconLabel.setIcon(m_moderatorIcon);
			}

			// false because these labels already carry their listeners from the first join.
			addParticipant(role, iconLabel, nameLabel, false);
		}
		createToolTipText(userID);
	}

	/**
	 * Puts a user's labels into both views and pushes the user, trouble and question counts. For
	 * new labels only, it moves tooltip handling from Swing's shared manager to the custom one and
	 * attaches this object's mouse listeners, since repeating that on a rejoin would add a second
	 * listener.
	 */
	public void addParticipant(String role, JLabel iconLabel, JLabel nameLabel, boolean newUser) {
		if (newUser) {
			ToolTipManager ttm = ToolTipManager.sharedInstance();
			ttm.unregisterComponent(iconLabel);
			ttm.unregisterComponent(nameLabel);
			
			m_toolTipManager.registerComponent(iconLabel);
			m_toolTipManager.registerComponent(nameLabel);
			
			iconLabel.addMouseListener(this);
			iconLabel.addMouseMotionListener(this);
		}
		
		m_auditoriumView.addParticipant(role, iconLabel);
		m_listView.addParticipant(iconLabel, nameLabel);
		m_userCounts++;
		m_parent.setUserCount(m_userCounts);
		m_parent.setTroubleCounts(m_troubleCounts);
		m_parent.setQuestionCounts(m_questionCounts);
	}
	
	/**
	 * Takes a user out of both views and out of m_userID2User only; the state, role, speak and
	 * label entries remain, which lets joinMsg and addNewUser restore a rejoining user. A leaving
	 * user's Trouble or Question comes off the matching count, clamped at 0.
	 */
	public void removeParticipant(User user) {
		if (user != null) {
			String userID = user.getUserID().getID();

			String state = (String) m_userID2State.get(userID);
		        JLabel nameLabel = (JLabel) m_userID2Name.get(userID);
			JLabel iconLabel = (JLabel) m_userID2Icon.get(userID);
			m_userID2User.remove(userID);
			
			m_listView.removeParticipant(iconLabel);
			m_auditoriumView.removeParticipant(iconLabel);
			m_userCounts--;
			
			if (state.equals(TROUBLE)) {
				m_troubleCounts--;
				if (m_troubleCounts < 0)
					m_troubleCounts = 0;
				m_parent.setTroubleCounts(m_troubleCounts);
			} 
			if (state.equals(QUESTION)) {
				m_questionCounts--;
				if (m_questionCounts < 0)
					m_questionCounts = 0;
				m_parent.setQuestionCounts(m_questionCounts);
			}
	
			m_parent.setUserCount(m_userCounts);
		}
	}

	/**
	 * Wraps text to a given width. Each input line starts with a newline, so the result begins
	 * with one, and words are joined by single spaces. A word that fits is added with a trailing
	 * space, one that exactly fills the line ends it, and a longer one starts a new line and is
	 * cut into width-sized pieces. Example with width 10 and aaa bbbbbb cc: aaa takes 4, bbbbbb
	 * reaches exactly 10 and ends the line, and cc starts the next.
	 */
	private String lineWrap(int width, String content) {
		String wraped = new String();
		
		StringTokenizer st0 = new StringTokenizer(content, "\n");
		while (st0.hasMoreTokens()) {
			wraped = wraped + "\n";
			String line = st0.nextToken();
			StringTokenizer st1 = new StringTokenizer(line, " ");			
			int length = 0; 
			int numsInOneLine = 0;

			while (st1.hasMoreTokens()) {
				String word = st1.nextToken();
				if (length + word.length() < width) {
					wraped = wraped + word + " ";
					numsInOneLine++;
					length = length + word.length() + 1;
				} else if (length + word.length() == width) {
					wraped = wraped + word + "\n";
					numsInOneLine = 0;					
					length = 0;
				} else {
					if (numsInOneLine > 0) {
						wraped = wraped + "\n";
					}
					// Example: with width 4 the word abcdefghij is emitted as abcd and efgh on
					// lines of their own, and ij then stays open with length 3.
					while (true) {
						if (word.length() < width) {
							wraped = wraped + word + " ";	
							length = word.length() + 1;
							break;
						} else if (word.length() == width) {
							wraped = wraped + word + "\n";
							length = 0;
							break;
						} else {
							wraped = wraped + word.substring(0, width) + "\n";
							word = word.substring(width);
							length = 0;
						}
					}
					if (length == 0) {
						numsInOneLine  = 0;
					} else {
						numsInOneLine = 1;
					}
				}
			}			
		}		
		return wraped;
	}
	
	/**
	 * Builds, but does not show, a modal dialog owned by the root window of the parent, which must
	 * be a Frame. Instant messages go to m_selectedUser, Question and Trouble are sent as the
	 * local user, and Set Label edits the caller in m_phoneUserID at this moment. The input sits
	 * in grid row 0 and the Submit and Cancel buttons in row 1.
	 */
	private JDialog createNewDialog(String dialogType) {
		Frame rootFrame = (Frame) SwingUtilities.getRoot(m_parent);
		JDialog d = new JDialog(rootFrame, true);
		User user = null;
		if (dialogType.equals(INSTANTMESSAGE)) {
			user = m_selectedUser;
			d.setTitle("Instant Message To: " + m_selectedUser.getFirstName() + " " + m_selectedUser.getLastName());
		} else if (dialogType.equals(QUESTION) || dialogType.equals(TROUBLE)) {
			user = m_myUser;
			d.setTitle(dialogType);
		} else if (dialogType.equals("Set Label")) {
			d.setTitle(dialogType);
		}
		                                 
		JButton o = new JButton("Submit");
		JButton c = new JButton("Cancel");
		o.setPreferredSize(new Dimension(70, 26));
		o.setMargin(new Insets(1, 2, 1, 2));
		c.setPreferredSize(new Dimension(70, 26));
		c.setMargin(new Insets(1, 2, 1, 2));

		d.getContentPane().setLayout(new GridBagLayout());
		if (dialogType.equals("Set Label")) {
			JTextField phoneLabel = new JTextField();
			phoneLabel.requestFocus();
			phoneLabel.setPreferredSize(new Dimension(250, 25));

			constrain(d.getContentPane(), phoneLabel, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0.0, 5, 5, 5, 5);
			// The caller key is captured now, so a later popup on another caller does not change
			// which one this dialog renames.
			o.addActionListener(new MyDialogActionListener(d, m_phoneUserID, phoneLabel, dialogType));
		} else {
			JTextArea message = new JTextArea();
			message.requestFocus();
			message.setEditable(true);
			message.setLineWrap(true);
			message.setWrapStyleWord(true);
			JScrollPane messagePane = new JScrollPane(message);
		    	messagePane.setPreferredSize(new Dimension(250, 80));
			messagePane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		
			constrain(d.getContentPane(), messagePane, 0, 0, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1.0, 1.0, 5, 5, 5, 5);
			o.addActionListener(new MyDialogActionListener(d, user, message, dialogType));
		}

		c.addActionListener(new MyDialogActionListenerForStop(d, dialogType));

		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 1));
		p.setPreferredSize(new Dimension(150, 28));
		p.add(o);
		p.add(c);
		constrain(d.getContentPane(), p, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0.0, 0.0, 0, 5, 2, 5);
		
		d.pack();
		return d;
	}
	
	/**
	 * Keeps at most one dialog: any previous one is hidden and disposed first. Only the four known
	 * types get a dialog; for any other type nothing appears. Because the dialog is modal,
	 * setVisible(true) blocks until it is closed.
	 */
	public void createDialog(String dialogType, Component objectRef) { 
		if (m_dialog != null) {
			m_dialog.setVisible(false);
			m_dialog.dispose();
			m_dialog = null;
		}
		
		if ((dialogType.equals(INSTANTMESSAGE)) || (dialogType.equals(QUESTION)) || (dialogType.equals(TROUBLE))) {
			m_dialog = createNewDialog(dialogType);
		} else if (dialogType.equals("Set Label")) {
			m_dialog = createNewDialog(dialogType);
		}
		
		if (m_dialog != null) {
			m_dialog.setLocationRelativeTo(objectRef);
			m_dialog.addWindowListener(new MyWindowListener(m_dialog, dialogType));
			m_dialog.setVisible(true);
		}	
	}
			
	/**
	 * Closing through the window frame disposes the dialog without sending anything.
	 */
	class MyWindowListener extends WindowAdapter {
		private String m_dialogType;
		private JDialog m_d = null;
		
		MyWindowListener(JDialog dialog, String dialogType) {
			m_d = dialog;
			m_dialogType = dialogType;
		}

		public void windowClosing(WindowEvent we) { 
			m_d.setVisible(false); 
			m_d.dispose(); 
			m_d = null;
		}
	}

	/**
	 * Cancel button: closes the dialog and discards the input.
	 */
	class MyDialogActionListenerForStop implements ActionListener {
		private JDialog m_d; 
		private String m_dialogType;
	
		MyDialogActionListenerForStop(JDialog d, String dialogType) {
		    	m_d = d; 
  			m_dialogType = dialogType;
		}
	
	      	public void actionPerformed(ActionEvent ae) {
			m_d.setVisible(false);
			m_d.dispose();
		}
	}
	
	
	/**
	 * Submit button handler. One constructor serves messages tied to a User and the other a phone
	 * caller key; only the fields for that use are set.
	 */
	class MyDialogActionListener implements ActionListener {
		private JDialog m_d;
		private User m_user = null;
		private Component m_message;
		private String m_dialogType;
		private String m_phoneID = null;
	
		MyDialogActionListener(JDialog d, User user, Component message, String dialogType) {
	    		m_d = d;
	    		m_user = user;
	    		m_message = message;
	    		m_dialogType = dialogType;
		}

		MyDialogActionListener(JDialog d, String phoneID, Component message, String dialogType) {
	    		m_d = d;
	    		m_phoneID = phoneID;
	    		m_message = message;
	    		m_dialogType = dialogType;
		}
	
	      	/**
	      	 * Closes the dialog first, then acts on the input, and empty text sends nothing.
	      	 * Trouble and Question are never sent by a host; otherwise the parent's
	      	 * changeToNeverMind is called before the broadcast. Set Label renames the caller the
	      	 * same way createPhoneLabelDialog does, if the caller is still present.
	      	 */
	      	public void actionPerformed(ActionEvent e) { 
	     	    m_d.setVisible(false);
			m_d.dispose();
			
			if (m_dialogType.equals(INSTANTMESSAGE)) {
				if (((JTextArea) m_message).getText().length() > 0) {
					sendInstantMessage(m_user, ((JTextArea) m_message).getText());
				}
			} else if (m_dialogType.equals(TROUBLE) || m_dialogType.equals(QUESTION)) {
				if (!m_myRole.equals("host")) {
					if (((JTextArea) m_message).getText().length() > 0) {
						m_parent.changeToNeverMind(m_dialogType);
						broadcastMessage(m_user, m_user.getUserID().getID(), m_dialogType, ((JTextArea) m_message).getText());
					}
				}
			} else if (m_dialogType.equals("Set Label")) {
				String inputValue = ((JTextField) m_message).getText();
		
				if ((inputValue != null) && (inputValue.length() > 0)) {
					synchronized (m_lockForPhoneUser) {
						if (m_phoneUserID2UserName.containsKey(m_phoneID)) {
							m_phoneUserID2UserName.put(m_phoneID, inputValue);
							JLabel nameLabel;
							nameLabel = (JLabel) m_phoneUserID2Name.get(m_phoneID);
							nameLabel.setText(inputValue); 
							nameLabel.repaint(100);
							m_listView.repaint(100);
							m_auditoriumView.repaint(100); 
							String toolTipText = "Phone Caller";
							if (!inputValue.equals(toolTipText))
								toolTipText = toolTipText + "; " + inputValue;
							if (toolTipText.length() > 40)
								toolTipText = toolTipText.substring(0, 37) + "...";
							
							JLabel iconLabel = (JLabel) m_phoneUserID2Icon.get(m_phoneID);
							iconLabel.setToolTipText(toolTipText);
							nameLabel.setToolTipText(toolTipText);
						}
					}
				}
			}
		}
	}

	/**
	 * Sends a note to one user over the public stream through a user destination selector, with
	 * the local User as object and the local userID as property; on receipt processMsg hands the
	 * User and text to the parent's notifyInstantMsg. A failure is logged and reported to the
	 * local user in an error dialog.
	 */
	public void sendInstantMessage(User user, String message) {
		try {
			GMS_ObjectMessage msg = (GMS_ObjectMessage) m_publisherForPublic.createMessage(
				(short) 0, (short) 3);
			
			msg.setProperty(MESSAGETYPE, INSTANTMESSAGE);
			msg.setProperty(MESSAGECONTENT, message);
			msg.setProperty(USERID, m_myUserID);
                    
			msg.setObject(m_myUser);
			
			GMS_UserDestinationSelector selector = 
			    (GMS_UserDestinationSelector) m_publisherForPublic.createDestinationSelector("GMS_UserDestinationSelector");
			
			selector.setUserID(user.getUserID());
			
			GMS_Destination dst = m_streamForPublic.findDestination(selector);
			m_publisherForPublic.sendMessage(msg, dst);
						
		} catch (GXO_Exception e) {
			LogManager.err("Auditorium", "AuditoriumLogic, Instant messageUnable to send instant message to user: " + user.getUserID().toString(), e);
			
            String errMsg = "Instant messsage to " 
                                            + user.getFirstName() + " " 
                                            + user.getLastName() 
                                            + " may not be sent, please try later.";

            Frame rootFrame = (Frame) SwingUtilities.getRoot(m_parent);
            JOptionPane.showMessageDialog(rootFrame, errMsg,
                                          "Connection Error", JOptionPane.ERROR_MESSAGE);

		}
	}

	/**
	 * Adds a component to a container whose layout must be a GridBagLayout, with the given cell,
	 * span, fill, anchor, weights and margins; insets are set only when the margins sum above 0,
	 * otherwise the default of no insets stays.
	 */
	public void constrain(Container container, Component component, int grid_x, int grid_y,
	    int grid_width, int grid_height, int fill, int anchor, double weight_x, double weight_y,
	    int top, int left, int bottom, int right) {
	        GridBagConstraints c = new GridBagConstraints();
	        c.gridx = grid_x;
	        c.gridy = grid_y;
	        c.gridwidth = grid_width;
	        c.gridheight = grid_height;
	        c.fill = fill;
	        c.anchor = anchor;
	        c.weightx = weight_x;
	        c.weighty = weight_y;
	        if (top + bottom + left + right > 0) {
	            c.insets = new Insets(top, left, bottom, right);
	        }
	        ((GridBagLayout) container.getLayout()).setConstraints(component, c);
	        container.add(component);
	}

	/**
	 * Capability callback for a role change. The argument is replaced by the manager's current
	 * role, lowercased, and nothing happens if it equals m_myRole. Otherwise the enabled elements
	 * are refreshed and broadcast with the role, the change is applied locally through changeRole,
	 * since processMsg skips the local user's own role message, and the parent switches its view.
	 */
	public void roleChanged(String newRole) {
		newRole = m_capabilitiesManager.getCurrentApplicationRole();
		newRole = newRole.toLowerCase();

		if (!newRole.equals(m_myRole)) {
			m_myRole = newRole;

			Vector v = getEnabledModeratableElements();
			m_userID2ModeratableElements.put(m_myUserID,v);

			broadcastMessage(v, m_myUser.getUserID().getID(), "role", newRole);
			changeRole(m_myUserID, m_myRole);
			m_parent.changeView(m_myRole);
		}
	}

	/**
	 * Lists every moderatable element of every sharedlet type, enabled or not, keeping duplicates.
	 */
	private Vector getModeratableElements() {
		Vector v;
		Vector moderatableElements = new Vector();
		Vector sharedletMIMEs = m_sharedletManager.getSharedletTypes();
		for (int i=0; i<sharedletMIMEs.size(); i++) {
			String sharedletMIME = (String)sharedletMIMEs.elementAt(i);
			v = m_capabilitiesManager.getModeratableElements(sharedletMIME);
			for (int j=0; j<v.size(); j++) {
				String moderatable = (String)v.elementAt(j);
				moderatableElements.addElement(moderatable);
			}	
		}
		return moderatableElements;
	}

	/**
	 * Same walk as getModeratableElements, keeping only the elements the local user may moderate.
	 */
	private Vector getEnabledModeratableElements() {
		Vector v;
		Vector moderatableElements = new Vector();
		Vector sharedletMIMEs = m_sharedletManager.getSharedletTypes();
		for (int i=0; i<sharedletMIMEs.size(); i++) {
			String sharedletMIME = (String)sharedletMIMEs.elementAt(i);
			v = m_capabilitiesManager.getModeratableElements(sharedletMIME);
			for (int j=0; j<v.size(); j++) {
				String moderatable = (String)v.elementAt(j);
				if (m_capabilitiesManager.isLocalModeratable(sharedletMIME, moderatable)) {
					moderatableElements.addElement(moderatable);
				}
			}	
		}
		return moderatableElements;
	}

	/**
	 * Mode changes and other users' capability changes need no action here.
	 */
	public void modeChanged (short newMode) {  } 
	public void remoteCapabilityChanged (String capability, boolean enabled, UserID userid) {}

	/**
	 * Brings others up to date after a local capability change by diffing the stored list with the
	 * current enabled list, so the arguments are not read. Example: stored a, b and current b, c
	 * send removemd for a and addmd for c. Requires a stored list for the local user, as put there
	 * by renewModeratableElements or roleChanged.
	 */
	private void notifyCapabilityChange(String capability, boolean enabled) {
		Vector v = (Vector) m_userID2ModeratableElements.get(m_myUserID);
		Vector u = getEnabledModeratableElements();
		String element;
		for (int i=0; i<v.size(); i++) {
			element = (String)v.elementAt(i);
			if (!u.contains(element)) {
				//remove the moderatable
				broadcastMessage(m_myUser, m_myUserID, "removemd", element);
			}
		}
		for (int i=0; i<u.size(); i++) {
			element = (String)u.elementAt(i);
			if (!v.contains(element)) {
				//add the moderatable
				broadcastMessage(m_myUser, m_myUserID, "addmd", element);
			}
		}
		m_userID2ModeratableElements.put(m_myUserID, u);
	}

	public void capabilityChanged (String capability, boolean enabled) {
		notifyCapabilityChange(capability, enabled);
	}

	/**
	 * Tear-down: deactivates the popup menu and closes any open dialog.
	 */
	public void deactivate() {
		m_controlPopupMenu.deactivate();
		if (m_dialog != null) {
			m_dialog.setVisible(false); 
			m_dialog.dispose(); 
			m_dialog = null;
		}
	}

}
