/*
 * Drives the window through an IRC session in each test against a listener the test answers itself
 * through Peer. login clicks Connect Now!, accepts the connection, checks NICK, USER and JOIN, and
 * feeds welcome, join and NAMES replies until the screen and label show three people. Each test
 * then checks what the window sends and shows. The after-hook disconnects, closes the test's
 * socket and resets the nick and channel, so the next login starts again as Guest in HongKong.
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
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The standalone client against a scripted IRC server on a loopback port. */
public class IrcChatTest {

    static ServerSocket server;
    static Frame window;
    static TextField input;
    static List users;
    static Button connection;
    /**
     * Set by login for each test and closed by the after-hook.
     */
    Peer irc;

    @BeforeClass
    public static void start() throws Exception {
        // Backlog one, as the window is the only client.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        window = Gui.startChat("ServerName:localhost", "ServerPort:" + server.getLocalPort());
        input = Gui.all(window, TextField.class).get(5);
        users = Gui.all(window, List.class).get(0);
        // Gui.button matches the trimmed label, which the window pads with spaces.
        connection = Gui.button(window, "Connect");
    }

    @After
    public void disconnect() throws Exception {
        Gui.disconnect(connection);
        // Closing here ends the connection even in tests that never disconnect.
        irc.socket.close();
        Chat.P.NickName = "Guest";
        Chat.P.Channel = "HongKong";
    }

    /** Answers the login as a server does, up to the names of #HongKong: Guest, bob and carol. */
    void login() throws Exception {
        Gui.click(Gui.button(window, "Connect Now!"));
        irc = Peer.accept(server);
        assertEquals("NICK Guest", irc.expect("NICK"));
        // USER carries the nick, an unchecked field, the server name and the real name after the
        // colon.
        assertTrue(irc.expect("USER").matches("USER Guest \\S+ localhost :Guest"));
        // The client sends its JOIN only after the 001 welcome.
        irc.send(":irc.test 001 Guest :Welcome", ":irc.test 002 Guest :Your host is irc.test");
        assertEquals("JOIN #HongKong", irc.expect("JOIN"));
        // 353 lists the names with @ on Guest, and 366 ends the list. The window prints the names
        // and counts three people.
        irc.send(":Guest!guest@localhost JOIN :#HongKong", ":irc.test 353 Guest = #HongKong :@Guest bob carol",
            ":irc.test 366 Guest #HongKong :End of NAMES list");
        Gui.waitFor("the names", () -> Gui.screen(window).getText().endsWith("*** User on #HongKong: @Guest bob carol\n")
            && "HongKong : 3 People".equals(Gui.people(window)));
    }

    @Test
    public void connectNowLogsInJoinsTheChannelAndListsItsPeople() throws Exception {
        login();
        // The @ stays part of the list item.
        assertArrayEquals(new String[] {"@Guest", "bob", "carol"}, users.getItems());
        assertEquals("HongKong : 3 People", Gui.people(window));
    }

    @Test
    public void typedLinesGoToTheChannelAndWhatOthersDoShows() throws Exception {
        login();
        Gui.type(input, "hello there");
        // A plain line goes to the current channel as a PRIVMSG.
        assertEquals("PRIVMSG #HongKong :hello there", irc.expect("PRIVMSG"));
        Gui.waitForText(window, "<Guest> hello there");
        // A channel message, a private message, a join, a part, a nick change and a quit are sent
        // in one batch. The quit is last, so the test waits on its line.
        irc.send(":bob!b@b.host PRIVMSG #HongKong :hi all", ":bob!b@b.host PRIVMSG Guest :psst",
            ":dave!d@d.host JOIN :#HongKong", ":bob!b@b.host PART #HongKong", ":carol!c@c.host NICK :caz",
            ":dave!d@d.host QUIT :gone");
        Gui.waitForText(window, "*** dave Signoff (gone)");
        // The list goes from 3 to 4 when dave joins, back to 3 when bob parts, stays at 3 when
        // carol renames, and drops to 2 when dave quits.
        Gui.waitFor("dave gone from the list", () -> "HongKong : 2 People".equals(Gui.people(window)));
        String text = Gui.screen(window).getText();
        assertTrue(text, text.contains("<bob> hi all\n<*bob*> psst\n*** dave (d@d.host) has joined the channel #HongKong\n"
            + "*** bob has left the channel #HongKong\n*** carol is now Known as caz\n"));
        // caz takes carol's place in the list.
        assertArrayEquals(new String[] {"@Guest", "caz"}, users.getItems());
    }

    @Test
    public void slashCommandsDoWhatTheHandlerSays() throws Exception {
        login();
        Gui.type(input, "/nick Neo");
        // The nick command goes out as "nick", in lower case.
        assertEquals("nick Neo", irc.expect("nick"));
        Gui.type(input, "/join #other");
        // Joining another channel parts the current one first.
        assertEquals("PART #HongKong", irc.expect("PART"));
        assertEquals("JOIN #other", irc.expect("JOIN"));
        irc.send(":Guest!guest@localhost JOIN #other");
        // With no NAMES reply for #other yet, the label shows no count.
        Gui.waitFor("the new channel's list", () -> "other :   People".equals(Gui.people(window)));
        Gui.type(input, "/msg bob see you later");
        assertEquals("PRIVMSG bob :see you later", irc.expect("PRIVMSG"));
        // A private line shows both nicks, with the sender already Neo.
        Gui.waitForText(window, "<Neo - bob> see you later");
        Gui.type(input, "/nick");
        // /nick and /msg without arguments each get a notice on screen.
        Gui.waitForText(window, "*** Insufficient arguments ....");
        Gui.type(input, "/msg");
        Gui.waitForText(window, "*** MSG format failed.");
        Gui.type(input, "/clear");
        // Asserted at once: /clear takes effect before type returns.
        assertEquals("", Gui.screen(window).getText());
    }

    @Test
    public void whoisOfAListedNickOpensItsInfoWindow() throws Exception {
        login();
        Gui.post(new ActionEvent(users, ActionEvent.ACTION_PERFORMED, "bob"));
        assertEquals("WHOIS bob", irc.expect("WHOIS"));
        // 311 gives the user, host and real name, 312 the server, 317 the idle seconds and signon,
        // 319 the channels, and 318 ends the reply. The window then opens About bob.
        irc.send(":irc.test 311 Guest bob ~bob b.host * :Bob Smith", ":irc.test 312 Guest bob irc.test :Test server",
            ":irc.test 317 Guest bob 42 1700000000 :seconds idle, signon time", ":irc.test 319 Guest bob :#HongKong",
            ":irc.test 318 Guest bob :End of WHOIS list");
        Frame about = Gui.frame("About bob");
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (Label l : Gui.all(about, Label.class)) rows.add(l.getText());
        // Disposed before the asserts, so a failure leaves no About bob frame for a later test.
        about.dispose();
        assertTrue(rows.toString(), rows.containsAll(java.util.List.of("Nick Name: bob", "User: ~bob",
            "Real Name: Bob Smith", "Server: irc.test", "Idle in seconds: 42")));
    }

    @Test
    public void disconnectSendsQuitAndTheButtonReadsConnectAgain() throws Exception {
        login();
        Gui.click(Gui.button(window, "Disconnect"));
        // Disconnect sends QUIT with the text See_you!.
        assertEquals("QUIT See_you!", irc.expect("QUIT"));
        Gui.waitForText(window, "Connection closed.");
        assertEquals("Connect    ", connection.getLabel());
    }
}
