/*
 * Runs one client window against a local 4m server that serves on a daemon thread for the whole
 * class, and plays further clients as raw sockets through Peer, so a test can check both what the
 * window shows and what the server relays. The class setup binds a free loopback port, starts
 * serving, opens the window with a chat.config naming that port, and picks out the input field,
 * user list and connect button. Most tests log the window in first and add a second client through
 * bob. After each test the window disconnects, every extra peer quits, and the nick and channel
 * are reset, so the next test starts alike.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The standalone client with Type 4m against the 4m server stand-in, beside raw 4m clients. */
public class Chat4mTest {

    static int port;
    static Frame window;
    static TextField input;
    static List users;
    static Button connection;
    /**
     * Peers a test opened. The after-hook quits and drains each one, and JUnit makes a new
     * instance per test, so the list starts empty each time.
     */
    final java.util.List<Peer> others = new java.util.ArrayList<>();

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 takes any free port, and loopback keeps it local. A backlog of 50 lets the
        // window, the probe and several peers queue at once.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        port = server.getLocalPort();
        Thread serving = new Thread(() -> {
            try {
                new Server4m().serve(server);
            } catch (Exception e) {
            }
        });
        // Daemon, so the serving loop does not keep the JVM alive once the tests end.
        serving.setDaemon(true);
        serving.start();
        // The socket is already bound, so the window's connects queue even if the serving thread
        // has not reached accept yet.
        window = Gui.startChat("Type:4m", "ServerName:localhost", "ServerPort:" + port);
        // The input line is the sixth text field in the window's container order, and the user
        // list is the first List.
        input = Gui.all(window, TextField.class).get(5);
        users = Gui.all(window, List.class).get(0);
        connection = Gui.button(window, "Connect");
    }

    @After
    public void disconnect() throws Exception {
        // The window leaves first and its protocol thread is awaited, so nothing still writes to
        // the screen or list when the next test starts.
        Gui.disconnect(connection);
        for (Peer other : others) {
            other.send("QUIT");
            while (other.in.readLine() != null) ; // the server has dropped it once it closes
        }
        // Tests change these through /nick and /join. Restoring them keeps login's expectation of
        // Guest in HongKong.
        Chat.P.NickName = "Guest";
        Chat.P.Channel = "HongKong";
    }

    void login() throws Exception {
        Gui.click(Gui.button(window, "Connect Now!"));
        // Until the server lists Guest to a WHO, another client's login would not reach the window.
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            // The probe waits for the 110 greeting, then logs in on a channel named probe, so it
            // never shows in HongKong's list.
            Peer probe = new Peer(socket);
            probe.expect("110");
            probe.send("100 login probe probe probe Java_4m_2.0");
            // The empty first line sends a WHO at once. Each later 118 HongKong line sends
            // another, and the loop ends at a 116 line naming Guest.
            for (String line = ""; !line.startsWith("116 HongKong Guest"); line = probe.in.readLine())
                if (line.isEmpty() || line.startsWith("118 HongKong")) probe.send("108 WHO HongKong");
        }
        // The probe's socket closes with the try, so by now the list should hold Guest alone.
        Gui.waitFor("the group's list", () -> java.util.Arrays.asList(users.getItems()).equals(java.util.List.of("Guest")));
    }

    /** A second client, logged in to HongKong, whose arrival the window has shown; it leaves after the window. */
    Peer bob() throws Exception {
        Peer bob = new Peer(new Socket(InetAddress.getLoopbackAddress(), port));
        // Registered before logging in, so the after-hook still quits it if a later step fails.
        others.add(bob);
        bob.expect("110");
        bob.send("100 login bob bob HongKong Java_4m_2.0");
        bob.expect("116 HongKong bob");
        // The join line and the count of 2 are both awaited, so callers can read the list with bob
        // in it.
        Gui.waitFor("bob in the list", () -> Gui.screen(window).getText().endsWith("bob has joined the channel\n\n")
            && "HongKong : 2 People".equals(Gui.people(window)));
        return bob;
    }

    @Test
    public void loginFillsTheListAndAnotherClientJoiningShows() throws Exception {
        login();
        Peer bob = bob();
        assertArrayEquals(new String[] {"Guest", "bob"}, users.getItems());
    }

    @Test
    public void aTypedLineComesBackToTheGroup() throws Exception {
        login();
        Peer bob = bob();
        Gui.type(input, "hello all");
        // The server relays the window's line to bob as a 102 line with the sender's nick.
        assertEquals("102 Guest hello all", bob.expect("102"));
        Gui.waitFor("the line back", () -> Gui.screen(window).getText().matches("(?s).*<Guest> +hello all\n.*"));
    }

    @Test
    public void whoisOfAListedNickOpensTheUserInfoWindow() throws Exception {
        login();
        Peer bob = bob();
        // An action event on the list, with the item's text as its command, is what AWT posts when
        // an item is double-clicked.
        Gui.post(new ActionEvent(users, ActionEvent.ACTION_PERFORMED, "bob"));
        Frame about = Gui.frame("About bob");
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (Label l : Gui.all(about, Label.class)) rows.add(l.getText());
        // Disposed before the asserts, so a failure does not leave an About bob frame showing for
        // a later test to find.
        about.dispose();
        assertTrue(rows.toString(), rows.containsAll(java.util.List.of("User: bob", "Server: 127.0.0.1", "Channel: HongKong")));
        // Idle time differs from run to run, so only its form is checked.
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.matches("Idle in seconds: \\d+")));
    }

    @Test
    public void joinNickAndMsgAreHandled() throws Exception {
        login();
        Peer bob = bob();
        Gui.type(input, "/join Lobby");
        // Leaving HongKong, the window's Guest is reported to bob as a 120 line with its address.
        assertEquals("120 HongKong Guest Guest 127.0.0.1", bob.expect("120"));
        Gui.waitForText(window, "*** You are now in group: Lobby");
        // Only Guest is in Lobby at first.
        Gui.waitFor("the Lobby's list", () -> users.getItemCount() == 1);

        bob.send("108 JOIN Lobby");
        bob.expect("129 bob Lobby");
        Gui.waitForText(window, "bob has joined the channel");
        bob.send("108 nick robert");
        Gui.waitForText(window, "bob is now known as robert");
        // robert takes bob's place in the list.
        assertArrayEquals(new String[] {"Guest", "robert"}, users.getItems());

        Gui.type(input, "/nick Neo");
        assertEquals("133 Lobby Guest Neo", bob.expect("133"));
        // Polled rather than asserted, since the field need not have changed by the time type
        // returns.
        Gui.waitFor("the new nick", () -> Chat.P.NickName.equals("Neo"));
        Gui.type(input, "/msg robert psst");
        // bob, now robert, gets the private line as a 103 line carrying the new nick Neo.
        assertEquals("103 Neo psst", bob.expect("103"));
        bob.send("108 msg Neo hi there");
        Gui.waitForText(window, "<*robert*> hi there");
    }

    @Test
    public void aGroupListingShowsEachSignOnTime() throws Exception {
        // A one-off listener with a backlog of one takes the window's connect instead of the 4m
        // server.
        try (ServerSocket scripted = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The port is put back in the finally, so later tests connect to the 4m server again.
            Chat.P.ServerPort = scripted.getLocalPort();
            Gui.click(connection);
            // After a 115 line, one 116 line gives a signon of 1700000000 seconds. The window
            // shows it as the Date of 1700000000 × 1000 = 1700000000000 milliseconds.
            Peer.accept(scripted).send("115", "116 HongKong bob idle 5 signon 1700000000 bob b.host");
            Gui.waitForText(window, "Sig-on: " + new Date(1700000000000L));
        } finally {
            Chat.P.ServerPort = port;
        }
    }

    @Test
    public void disconnectSendsQuitAndOthersSeeTheSignoff() throws Exception {
        login();
        Peer bob = bob();
        bob.send("QUIT");
        // The text is matched exactly as the window writes it, and bob leaves the list.
        Gui.waitFor("bob's signoff", () -> Gui.screen(window).getText().endsWith("bob (bob@127.0.0.1) just sigoff.\n\n"));
        assertArrayEquals(new String[] {"Guest"}, users.getItems());

        Peer carol = new Peer(new Socket(InetAddress.getLoopbackAddress(), port));
        others.add(carol);
        carol.expect("110");
        carol.send("100 login carol carol HongKong Java_4m_2.0");
        Gui.waitForText(window, "carol has joined the channel");
        // Clicking while connected disconnects. The server tells carol that Guest left with a 120
        // line, and the label is back to its padded Connect.
        Gui.click(connection);
        assertEquals("120 HongKong Guest Guest 127.0.0.1", carol.expect("120"));
        assertEquals("Connect    ", connection.getLabel());
    }
}
