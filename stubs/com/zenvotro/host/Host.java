/*
 * Stand-in for the conferencing host program, which can't be had: it runs the session logic and
 * opens a panel for each user who joins, with commands read from standard input, one a line:
 *   sharedlet MIME ELEMENT...    the session holds a sharedlet with these moderatable elements
 *   join ID FIRST LAST ROLE      a user joins (role: host, moderator or participant)
 *   leave ID                     the user leaves
 *   speak ID t|f                 the user starts or stops speaking
 *   phone join LABEL NAME...     a phone caller dials in
 *   phone speak LABEL t|f        the caller starts or stops speaking
 *   phone leave LABEL            the caller hangs up
 */
package com.zenvotro.host;

import com.zenvotro.auditoriumsharedlet.Auditorium;
import com.zenvotro.auditoriumsharedlet.AuditoriumSessionLogic;
import com.zenvotro.concepts.User;
import com.zenvotro.concepts.UserID;
import com.zenvotro.gxo.GMS_Message;
import com.zenvotro.gxo.GMS_StreamPublisher;
import com.zenvotro.gxo.GXO_Exception;
import com.zenvotro.naming.Context;
import com.zenvotro.naming.ContextManager;
import com.zenvotro.sharedlet.CommunicationService;
import com.zenvotro.sharedlet.Session;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class Host {
	static final String USAGE="usage: sharedlet MIME ELEMENT... | join ID FIRST LAST ROLE | leave ID | speak ID t|f"
		+" | phone join LABEL NAME... | phone speak LABEL t|f | phone leave LABEL";

	private Session m_session=new Session();
	private GMS_StreamPublisher m_publisherForPrivate;
	private GMS_StreamPublisher m_publisherForPublic;
	private Hashtable m_userID2User=new Hashtable();
	private Hashtable m_userID2Auditorium=new Hashtable();
	private Hashtable m_userID2Frame=new Hashtable();

	public Host() {
		Context ctx=m_session.createContext(null);
		new AuditoriumSessionLogic().init(ctx);
		CommunicationService commService=(CommunicationService)ctx.lookup("services/CommunicationService");
		m_publisherForPrivate=commService.findStream("application/x-sharedlet-auditorium/private").createPublisher();
		m_publisherForPublic=commService.findStream("application/x-sharedlet-auditorium/public").createPublisher();
	}

	public void command(String line) {
		Vector w=new Vector();
		for (StringTokenizer st=new StringTokenizer(line);st.hasMoreTokens();) w.addElement(st.nextToken());
		int n=w.size();
		String c=n>0?(String)w.elementAt(0):"";
		try {
			if (c.equals("sharedlet")&&n>=2) {
				m_session.addSharedlet((String)w.elementAt(1),new Vector(w.subList(2,n)));
			} else if (c.equals("join")&&n==5&&!m_userID2User.containsKey(w.elementAt(1))) {
				join((String)w.elementAt(1),(String)w.elementAt(2),(String)w.elementAt(3),(String)w.elementAt(4));
			} else if (c.equals("leave")&&n==2&&m_userID2User.containsKey(w.elementAt(1))) {
				leave((String)w.elementAt(1));
			} else if (c.equals("speak")&&n==3) {
				GMS_Message m=m_publisherForPrivate.createMessage((short)0,(short)3);
				m.setProperty("messagetype","speak");
				m.setProperty("userid",w.elementAt(1));
				m.setProperty("messagecontent",w.elementAt(2));
				m_publisherForPrivate.broadcast(m);
			} else if (c.equals("phone")&&n>=3&&(w.elementAt(1).equals("join")||n==4&&w.elementAt(1).equals("speak")||n==3&&w.elementAt(1).equals("leave"))) {
				phone((String)w.elementAt(1),(String)w.elementAt(2),w.subList(3,n));
			} else {
				System.err.println(USAGE);
			}
		} catch (GXO_Exception e) {
			System.err.println("can not send: "+e.getMessage());
		}
	}

	private void join(String id,String first,String last,String role) {
		User user=new User(new UserID(id),first,last);
		user.setProperty("role",role);
		ContextManager.setInitialContext(m_session.createContext(user));
		Auditorium auditorium=new Auditorium();
		JFrame frame=new JFrame(first+" "+last);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.getContentPane().add(auditorium.getRenderer("application/java").getComponent());
		frame.pack();
		frame.setLocation(20+220*(m_userID2Frame.size()%5),40+260*(m_userID2Frame.size()/5));
		frame.setVisible(true);
		m_userID2User.put(id,user);
		m_userID2Auditorium.put(id,auditorium);
		m_userID2Frame.put(id,frame);
		m_session.userJoined(user);
	}

	private void leave(String id) {
		m_session.userLeft((User)m_userID2User.remove(id));
		((Auditorium)m_userID2Auditorium.remove(id)).deactivate();
		((JFrame)m_userID2Frame.remove(id)).dispose();
	}

	/**
	 * What the phone bridge publishes on the public stream.
	 */
	private void phone(String what,String label,java.util.List rest) throws GXO_Exception {
		GMS_Message m=m_publisherForPublic.createMessage((short)0,(short)1);
		m.setProperty("messagetype","phoneuser");
		m.setProperty("label",label);
		if (what.equals("join")) {
			m.setProperty("command","PhoneUserJoin");
			m.setProperty("name",String.join(" ",rest));
			m.setProperty("isSpeaking","f");
		} else if (what.equals("speak")) {
			m.setProperty("command","speaking");
			m.setProperty("isSpeaking",rest.get(0));
		} else {
			m.setProperty("command","PhoneUserLeft");
		}
		m_publisherForPublic.broadcast(m);
	}

	public static void main(String[] args) throws Exception {
		final Host[] host=new Host[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				host[0]=new Host();
			}
		});
		BufferedReader in=new BufferedReader(new InputStreamReader(System.in));
		for (String line=in.readLine();line!=null;line=in.readLine()) {
			final String command=line;
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					host[0].command(command);
				}
			});
		}
	}
}
