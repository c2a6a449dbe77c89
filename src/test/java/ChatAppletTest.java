/*
 * Opens the Chat applet once for the class through Viewer, from a generated page whose parameters
 * give a loopback listener's port, a nick with a space and the channel Lobby. The tests then check
 * the config form, moving the display between the applet and a frame of its own, and the /showurl
 * command. The listener only accepts once the showurl test clicks Connect Now!, and its backlog of
 * one holds that single client.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Checkbox;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Chat as an applet in the applet viewer, its parameters from the page. */
public class ChatAppletTest {

    /**
     * The page is written here, and the folder is removed after the class.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    static ServerSocket server;
    static Applet chat;
    static List<TextField> fields;

    @BeforeClass
    public static void open() throws Exception {
        // Backlog one, as the applet is the only client.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        chat = Viewer.open(Viewer.page(folder.getRoot(), "Chat", "ServerName", "localhost", "ServerPort",
            "" + server.getLocalPort(), "NickName", "Applet User", "Channel", "Lobby"));
        fields = Gui.all(chat, TextField.class);
    }

    @Test
    public void pageParametersReachTheConfigForm() {
        // The space in the nick parameter comes back as an underscore. Index 2 is not checked, and
        // 3 and 4 are the server and port.
        assertEquals("Applet_User", fields.get(0).getText());
        assertEquals("Lobby", fields.get(1).getText());
        assertEquals("localhost", fields.get(3).getText());
        assertEquals("" + server.getLocalPort(), fields.get(4).getText());
    }

    @Test
    public void desktopMovesTheDisplayIntoItsOwnFrameAndBrowserBack() throws Exception {
        TextArea screen = Gui.screen(chat);
        // Desktop moves the same TextArea into a new frame, so the applet holds none until Browser
        // disposes that frame and takes it back.
        Gui.click(Gui.button(chat, "Desktop"));
        Frame desktop = Gui.frame("Java Chat Client!");
        assertTrue(Gui.all(desktop, TextArea.class).contains(screen));
        assertTrue(Gui.all(chat, TextArea.class).isEmpty());

        Gui.click(Gui.button(desktop, "Browser"));
        // Not displayable means the frame was disposed.
        assertFalse(desktop.isDisplayable());
        assertTrue(Gui.all(chat, TextArea.class).contains(screen));
        assertEquals("Desktop", Gui.button(chat, "Desktop").getLabel());
    }

    @Test
    public void showurlHandsTheUrlToTheBrowserOnlyWithAllowUrl() throws Exception {
        Gui.click(Gui.button(chat, "Connect Now!"));
        Peer irc = Peer.accept(server);
        // The USER line shows that the login has started before the window is checked.
        irc.expect("USER");
        Gui.waitForText(chat, "Connected, please wait....");
        Checkbox allow = Gui.all(chat, Checkbox.class).get(0);
        allow.setState(true);
        // setState posts no event, so the ItemEvent is posted the way a user's click would post
        // it.
        Gui.post(new ItemEvent(allow, ItemEvent.ITEM_STATE_CHANGED, allow.getLabel(), ItemEvent.SELECTED));
        Gui.type(fields.get(5), "/showurl http://localhost/shown.html");
        // Viewer.printed records what the applet handed to the browser: the URL, then the window
        // name JAVACHAT_WIN.
        assertTrue(Viewer.printed.toString().contains("http://localhost/shown.html JAVACHAT_WIN\n"));

        allow.setState(false);
        Gui.post(new ItemEvent(allow, ItemEvent.ITEM_STATE_CHANGED, allow.getLabel(), ItemEvent.DESELECTED));
        Gui.type(fields.get(5), "/showurl http://localhost/hidden.html");
        // With the box cleared, the URL goes to the server in braces as a PRIVMSG instead, and the
        // browser gets nothing.
        assertEquals("PRIVMSG # :{http://localhost/hidden.html}", irc.expect("PRIVMSG # :{http://localhost/hidden"));
        assertFalse(Viewer.printed.toString().contains("hidden.html"));
    }
}
