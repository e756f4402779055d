/*
 * Keeps the server-side state of one auditorium session and relays client messages to everyone in
 * it. init wires it up: it finds or creates a private stream that clients send to and a public
 * stream it publishes on, subscribes to the private one, and registers for session join and leave
 * events. Per-user tables keyed by user ID hold status, status text, role, speaking right, User
 * object and moderatable elements. onMessage and userJoined update these tables and rebroadcast
 * the change, while a "request" message has the whole set of tables sent back to the asking user
 * alone. init must run before any message or session event arrives, since every handler relies on
 * the services and streams it sets.
 */
package com.zenvotro.auditoriumsharedlet;

import com.zenvotro.concepts.User;
import com.zenvotro.gxo.GMS_Destination;
import com.zenvotro.gxo.GMS_Message;
import com.zenvotro.gxo.GMS_MessageListener;
import com.zenvotro.gxo.GMS_MessageReplyer;
import com.zenvotro.gxo.GMS_ObjectMessage;
import com.zenvotro.gxo.GMS_Stream;
import com.zenvotro.gxo.GMS_StreamPublisher;
import com.zenvotro.gxo.GMS_StreamSubscriber;
import com.zenvotro.gxo.GMS_UserDestinationSelector;
import com.zenvotro.gxo.GXO_Exception;
import com.zenvotro.naming.Context;
import com.zenvotro.sharedlet.CapabilitiesManager;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.sharedlet.PermissionDeniedException;
import com.zenvotro.sharedlet.SessionEvent;
import com.zenvotro.sharedlet.SessionListener;
import com.zenvotro.sharedlet.SessionManager;
import com.zenvotro.sharedlet.SharedletSessionLogic;
import com.zenvotro.util.misc.LogManager;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// This class is the actual Session Logic of a sharedlet
// for each Session supporting this sharedlet a separate
// instance of class resides in the server.
//

public class AuditoriumSessionLogic implements SharedletSessionLogic,
GMS_MessageListener, SessionListener {

    /**
     * Naming context passed to init, used there to look up the communication, session and
     * capabilities services.
     */
    private Context m_ctx;
    private SessionManager m_sessionManager;
    private CapabilitiesManager m_capabilitiesManager = null;
    private CommunicationService m_commService; // get CommService.
    // in order to talk with server

    private GMS_Stream m_streamForPublic;
    /**
     * Stream that clients send to; this logic subscribes to it and gets every client message
     * through onMessage.
     */
    private GMS_Stream m_streamForPrivate;
    /**
     * Publisher on the public stream, used both for broadcasts and for the state replies sent to a
     * single user.
     */
    private GMS_StreamPublisher m_publisherForPublic;
    private GMS_StreamSubscriber m_subscriberForPrivate;

    private Vector m_participants; // store the userID list
    /**
     * Values are "ok", "Trouble" or "Question". A key is added on a user's first join and never
     * removed, so it survives a leave.
     */
    private Hashtable m_userID2State; // store the userID with its status
    /**
     * Text that goes with the state: "ok!" while the state is ok, otherwise the text of the last
     * trouble or question message.
     */
    private Hashtable m_userID2Content;
    /**
     * A user whose role is "host" can never have the state set to Trouble or Question.
     */
    private Hashtable m_userID2Role; // store the userID with its role
    private Hashtable m_userID2Speak; // store the userID with the speaking
    // right,
    // "t" for can speak, "f" for cannot
    // speak
    private Hashtable m_userID2User;
    /**
     * Per user, a Vector of element names; it is absent until a role or renewmd message supplies
     * one, and addmd and removemd only edit an existing list.
     */
    private Hashtable m_userID2ModeratableElements;

    private Object m_lock; // data lock

    public AuditoriumSessionLogic() {
        m_participants = new Vector();
        m_userID2State = new Hashtable();
        m_userID2Content = new Hashtable();
        m_userID2Role = new Hashtable();
        m_userID2Speak = new Hashtable();
        m_userID2User = new Hashtable();
        m_userID2ModeratableElements = new Hashtable();
        // A fresh String instance that serves only as a monitor; it is held while joining, leaving
        // and building the state snapshot.
        m_lock = new String();
    }

    /**
     * All steps run in order inside one try, so if any lookup or stream call throws, the error is
     * logged and every field after that step stays null. Looking a stream up before creating it
     * lets this instance reuse a stream of the same name that already exists in the communication
     * service.
     */
    public void init(Context ctx) {
        m_ctx = ctx;
        try {
            m_commService = (CommunicationService) m_ctx
            .lookup("services/CommunicationService");

            m_streamForPublic = m_commService
            .findStream("application/x-sharedlet-auditorium/public");
            if (m_streamForPublic == null)
                m_streamForPublic = m_commService
                .createStream("application/x-sharedlet-auditorium/public");
            m_publisherForPublic = m_streamForPublic.createPublisher();

            m_streamForPrivate = m_commService
            .findStream("application/x-sharedlet-auditorium/private");
            if (m_streamForPrivate == null)
                m_streamForPrivate = m_commService
                .createStream("application/x-sharedlet-auditorium/private");
            m_subscriberForPrivate = m_streamForPrivate.createSubscriber();
            // Setting the listener starts delivery of client messages to onMessage, which relies
            // on the public publisher created above.
            m_subscriberForPrivate.setMessageListener(this);

            m_sessionManager = (SessionManager) m_ctx
            .lookup("services/SessionManager");
            // From here on, userJoined and userLeft are called when session membership changes.
            m_sessionManager.addSessionListener(this);

            m_capabilitiesManager = (CapabilitiesManager) m_ctx
            .lookup("services/CapabilitiesManager");

        } catch (Exception e) {
            LogManager.err("AuditoriumSharedlet",
                    "Unable to get comm service", e);
        }
    }

    /**
     * Dispatches on the "messagetype" property. The if blocks are not chained, but the type names
     * differ, so at most one applies. Every return inside a branch skips the final rebroadcast,
     * while a message that falls through, including one of an unrecognised type, is broadcast on
     * the public stream with its user ID, type, text and object unchanged.
     */
    public void onMessage(GMS_Message m) {

        try {
            if (m instanceof GMS_ObjectMessage) {

                GMS_ObjectMessage msg = (GMS_ObjectMessage) m;
                String userID = (String) msg
                .getProperty("userid");
                String messageType = (String) msg
                .getProperty("messagetype");
                String messageText = (String) msg
                .getProperty("messagecontent");
                Object object = msg.getObject();

                // A state request is answered to the sender alone and never rebroadcast; its
                // payload must be the requesting User.
                if (messageType.equals("request")) {
                    User user = (User) object;
                    // response to this request
                    responseToRequest(user);
                    return;
                }

                // Clearing resets the user to ok; a message for an unknown user ID is logged and
                // dropped.
                if (messageType.equals("clear")) {
                    // test the userid, if not existed, do nothing
                    if (!m_userID2State.containsKey(userID)) {
                        LogManager.err(
                                "Auditorium SessionLogic onMessage",
                                "ok or clear message, "
                                + "but no such user exists on this machine "
                                + userID);
                        return;
                    }
                    m_userID2State.put(userID, "ok");
                    m_userID2Content.put(userID, "ok!");
                }

                if (messageType.equals("Trouble")) {
                    // test the userid, if not existed, do nothing
                    if (!m_userID2State.containsKey(userID)) {
                        LogManager.err("Auditorium SessionLogic onMessage",
                                "trouble message, "
                                + "but no such user exists on this machine "
                                + userID);
                        return;
                    }
                    String role = (String) m_userID2Role.get(userID);
                    // A host's status never changes to Trouble; the message is dropped without a
                    // broadcast.
                    if (role.equals("host"))
                        return;
                    // change it only when the user's role is not host
                    m_userID2State.put(userID, "Trouble");
                    m_userID2Content.put(userID, messageText);
                }

                if (messageType.equals("Question")) {
                    // test the userid, if not existed, do nothing
                    if (!m_userID2State.containsKey(userID)) {
                        LogManager.err("Auditorium SessionLogic onMessage",
                                "question message, "
                                + "but no such user exists on this machine "
                                + userID);
                        return;
                    }
                    String role = (String) m_userID2Role.get(userID);
                    // Same rule for questions: a host's status stays as it is and nothing is
                    // broadcast.
                    if (role.equals("host"))
                        return;
                    m_userID2State.put(userID, "Question");
                    m_userID2Content.put(userID, messageText);
                }

                // Unlike the status messages, a role message for an unknown user is dropped
                // without logging.
                if (messageType.equals("role")) {
                    // test the userid, if not existed, do nothing
                    if (!m_userID2State.containsKey(userID))
                        return;
                    // take only the role that the capabilities manager holds for this user
                    User user = (User) m_userID2User.get(userID);
                    try {
                        // The claimed role is accepted only when a User object is attached for
                        // this ID and the capabilities manager reports the same role, compared
                        // ignoring case. Otherwise nothing is stored or broadcast.
                        if (user == null || !messageText.equalsIgnoreCase(
                                m_capabilitiesManager.getRemoteApplicationRole(user.getUserID())))
                            return;
                    } catch (PermissionDeniedException pe) {
                        LogManager.err("Auditorium sessionLogic",
                                "no permission to get remote role " + pe);
                        return;
                    }
                    // The text is stored as sent. For example, "Host" passes the case-insensitive
                    // check above and is stored as "Host", but the exact host check below does not
                    // match it, so the state is not reset.
                    m_userID2Role.put(userID, messageText);
                    Vector elements = (Vector) object;
                    if (elements != null)
                        m_userID2ModeratableElements.put(userID, elements);
                    if (messageText.equals("host")) {
                        m_userID2State.put(userID, "ok");
                        m_userID2Content.put(userID, "ok!");
                    }
                }

                // Replaces the whole list, with no check that the user has joined.
                if (messageType.equalsIgnoreCase("renewmd")) {
                    Vector elements = (Vector) object;
                    m_userID2ModeratableElements.put(userID, elements);
                }

                if (messageType.equalsIgnoreCase("addmd")) {
                    Vector elements = (Vector) m_userID2ModeratableElements
                    .get(userID);
                    // With no list yet there is nothing to add to, and a name that is already
                    // present is ignored. Both cases return before the broadcast, so clients hear
                    // only of real changes.
                    if (elements == null)
                        return;
                    if (elements.contains(messageText))
                        return;
                    elements.addElement(messageText);
                    m_userID2ModeratableElements.put(userID, elements);
                }

                if (messageType.equalsIgnoreCase("removemd")) {
                    Vector elements = (Vector) m_userID2ModeratableElements
                    .get(userID);
                    // Likewise, removing a name that is not in the list is dropped without a
                    // broadcast.
                    if (elements == null)
                        return;
                    if (!elements.contains(messageText))
                        return;
                    elements.removeElement(messageText);
                    m_userID2ModeratableElements.put(userID, elements);
                }

                // The speaking right is stored only for known users, but the message falls through
                // to the broadcast either way.
                if (messageType.equals("speak")
                        && m_userID2State.containsKey(userID)) {
                    m_userID2Speak.put(userID, messageText);
                }

                broadcastMessage(object, userID, messageType,
                        messageText);
            }

        } catch (GXO_Exception e) {
            LogManager.err("AuditoriumSharedletSessionLogic",
                    "error on message", e);
        }
    }

    /**
     * Expects a table whose keys are User objects and matches them by getUserID. It returns the
     * first key, in enumeration order, with an equal ID, or null when none match or the table is
     * empty.
     */
    public User findKey(Hashtable myHash, User user) {
        Enumeration enumeration = myHash.keys();
        while (enumeration.hasMoreElements()) {
            User userKey = (User) enumeration.nextElement();
            if (userKey.getUserID().equals(user.getUserID())) {
                return userKey;
            }
        }
        return null;
    }

    private void responseToRequest(User user) {
        try {
            // send back the current state for this user
            GMS_ObjectMessage response = (GMS_ObjectMessage) m_publisherForPublic
            .createMessage((short) 0, (short) 3);
            // Holding the lock while packing and sending keeps joins and leaves from changing the
            // tables in the middle of the snapshot.
            synchronized (m_lock) {
                // send the response back to the requester.
                Vector v = new Vector();
                // The six tables go in a fixed order (state, content, role, speak, User,
                // moderatable elements), and the receiver must read them by position.
                v.addElement(m_userID2State);
                v.addElement(m_userID2Content);
                v.addElement(m_userID2Role);
                v.addElement(m_userID2Speak);
                v.addElement(m_userID2User);
                v.addElement(m_userID2ModeratableElements);
                response.setProperty("messagetype", "update");
                response.setProperty("messagecontent",
                "response to the current state request");
                response.setObject(v);
                // The destination is chosen by the requester's user ID, so the snapshot reaches
                // that user only, not the whole session.
                GMS_UserDestinationSelector selector = (GMS_UserDestinationSelector) m_publisherForPublic
                .createDestinationSelector("GMS_UserDestinationSelector");
                selector.setUserID(user.getUserID());
                GMS_Destination dst = m_streamForPublic
                .findDestination(selector);
                m_publisherForPublic.sendMessage(response, dst);
            }
        } catch (GXO_Exception e) {
            LogManager.err("Auditorium sharedlet",
                    "Unable to reply to state update request", e);
        }

    }

    public void onRequest(GMS_Message message, GMS_MessageReplyer replyer) {
    }

    /**
     * Copies every property except "gxo_message_type", plus the payload, onto a new public message
     * and broadcasts that, leaving the incoming message untouched.
     */
    private void broadcastMessage(GMS_Message m) {
        try {
            if (m instanceof GMS_ObjectMessage) {
                GMS_ObjectMessage message = (GMS_ObjectMessage) m;
                GMS_ObjectMessage msg = (GMS_ObjectMessage) m_publisherForPublic
                .createMessage((short) 1, (short) 3);
                Enumeration propertyNames = message
                .getPropertyNames();
                while (propertyNames.hasMoreElements()) {
                    String name = (String) propertyNames.nextElement();
                    if (name.equals("gxo_message_type"))
                        continue;
                    msg
                    .setProperty(name, message
                            .getProperty(name));
                }
                msg.setObject(message.getObject());
                m_publisherForPublic.broadcast(msg);
            }
        } catch (GXO_Exception ex) {
            LogManager.err("Auditorium Session Logic Server",
                    "Unable to broadcast", ex);
        }
    }

    /**
     * Builds a fresh public message from the four values. A null payload is replaced by an empty
     * String so setObject still gets a Serializable. Broadcast failures are only logged.
     */
    private void broadcastMessage(Object object, String userID,
            String messageType, String messageText) {
        try {
            GMS_ObjectMessage msg = (GMS_ObjectMessage) m_publisherForPublic
            .createMessage((short) 1, (short) 3);
            if (object == null)
                object = new String();
            msg.setObject((Serializable) object);
            msg.setProperty("userid", userID);
            msg.setProperty("messagetype", messageType);
            msg.setProperty("messagecontent", messageText);
            m_publisherForPublic.broadcast(msg);
        } catch (GXO_Exception ex) {
            LogManager.err("Auditorium session logic server",
                    "Unable to broadcast", ex);

        }
    }

    public void suspend() {
    }

    public void shutdown() {
    }

    public void resume() {
    }

    /**
     * Resolves the role in three steps: the capabilities manager, then the User's "role" property,
     * then "participant". An empty string counts as missing at each step, and a permission error
     * falls through to the next step.
     */
    public void userJoined(SessionEvent se) {
        User user = (User) se.getSource();
        String userID = user.getUserID().getID();

        String role = null;
        try {
            role = m_capabilitiesManager.getRemoteApplicationRole(user
                    .getUserID());

            if (role != null) {
                LogManager.log("AuditoriumSessionLogic",
                        "================== use join " + user + " role: "
                        + role);
            }
        } catch (PermissionDeniedException pe) {
            LogManager.err("Auditorium sessionLogic",
                    "no permission to get remote role " + pe);
            // is not allowed to get remote role.
        }

        if (role == null || role.length() == 0) {
            role = (String) user.getProperty("role");
        }

        if (role == null || role.length() == 0) {
            role = "participant";
        }

        LogManager.log("AuditoriumSessionLogic",
                "========== user join " + user.toString() + " real role: "
                + role);

        // Two tables tell three cases apart. A new ID gets every entry created. An ID kept from an
        // earlier visit but with no attached User is re-attached. An ID that already has a User
        // attached is a duplicate join, which is logged and not broadcast.
        synchronized (m_lock) {
            // if first time join, add the user to session logic
            if (!m_userID2State.containsKey(userID)) {
                // shared variable used in session logic
                m_userID2State.put(userID, "ok");
                m_userID2Role.put(userID, role);
                m_userID2Speak.put(userID, "f"); // by default, cannot speak
                m_userID2User.put(userID, user);
                m_userID2Content.put(userID, "ok!");
                broadcastMessage(user, userID, "join", role);

                // a similar user already exists on this machine
            } else if (!m_userID2User.containsKey(userID)) {
                m_userID2User.put(userID, user);
                String oldRole = (String) m_userID2Role.get(userID);

                // role has been changed
                if (!oldRole.equals(role)) {
                    // Rejoining with a different role starts afresh. For example, a participant
                    // who left with state Question and rejoins as participant keeps Question, but
                    // one who rejoins as host is reset to ok, "ok!" and speaking right "f".
                    m_userID2State.put(userID, "ok");
                    m_userID2Content.put(userID, "ok!");
                    m_userID2Speak.put(userID, "f"); // by default, cannot speak
                    m_userID2Role.put(userID, role);
                }
                broadcastMessage(user, userID, "join", role);
            } else {
                // same user exists, log it
                LogManager.err("Auditorium sessionLogic onMessage",
                        "join message, but this user exists on this machine "
                        + user.toString());
                return;
            }
        }

    }

    /**
     * Only the User object is removed; state, role, speaking right and elements stay, so a later
     * join with the same ID resumes them. A second leave for the same ID finds no User and
     * broadcasts nothing.
     */
    public void userLeft(SessionEvent se) {
        synchronized (m_lock) {
            User user = (User) se.getSource();
            String userID = user.getUserID().getID();
            if (m_userID2User.containsKey(userID)) {
                m_userID2User.remove(userID);
                broadcastMessage(user, userID, "left", "a user left");
            }
        }

    }

}// class
