/*
 * Opens one window for the class, with a config naming localhost:6667, and checks the config panel
 * and the chat panel while unconnected. The fields are taken by position: nick, channel, server,
 * port and input at indexes 0, 1, 3, 4 and 5. The tests share the window, so those that need a
 * given panel select it first with Config or Cancel instead of relying on the order the tests run
 * in.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Container;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.net.ServerSocket;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

/** The config panel, and the chat panel while no server is connected. */
public class ChatFormTest {

    static Frame window;
    static List<TextField> fields;
    static TextField nick, channel, server, port, input;

    @BeforeClass
    public static void start() throws Exception {
        window = Gui.startChat("ServerName:localhost", "ServerPort:6667");
        fields = Gui.all(window, TextField.class);
        nick = fields.get(0);
        channel = fields.get(1);
        server = fields.get(3);
        port = fields.get(4);
        input = fields.get(5);
    }

    @Test
    public void saveConfigUnderscoresSpacesCancelRestoresAndThePanelsSwitch() throws Exception {
        // Three parents above the nick field is the panel that Config shows.
        Container config = nick.getParent().getParent().getParent();
        Gui.click(Gui.button(window, "Config"));
        assertTrue(config.isShowing());
        // The two panels take turns: while config shows, the input does not.
        assertTrue(!input.isShowing());
        nick.setText("Joe Bloggs");
        channel.setText("Java Lounge");
        server.setText("my server");
        // Save Config swaps spaces for underscores in the nick, channel and server, and stays on
        // the config panel.
        Gui.click(Gui.button(window, "Save Config"));
        assertEquals("Joe_Bloggs", nick.getText());
        assertEquals("Java_Lounge", channel.getText());
        assertEquals("my_server", server.getText());
        assertTrue(config.isShowing());

        nick.setText("Someone Else");
        // Cancel puts back the saved values, so the unsaved name is lost, and returns to the chat
        // panel.
        Gui.click(Gui.button(window, "Cancel"));
        assertEquals("Joe_Bloggs", nick.getText());
        assertTrue(input.isShowing());
        assertTrue(!config.isShowing());
    }

    @Test
    public void choosingAServerFillsTheServerNameField() throws Exception {
        Choice servers = Gui.all(window, Choice.class).get(0);
        servers.select(3);
        // select posts no event, so the ItemEvent is posted to run the handler. The fourth entry,
        // index 3, fills in its host name.
        Gui.post(new ItemEvent(servers, ItemEvent.ITEM_STATE_CHANGED, servers.getItem(3), ItemEvent.SELECTED));
        assertEquals("chathost3.example", server.getText());
    }

    @Test
    public void typingOfflineSaysSoAndARefusedConnectLetsTheUserConnectAgain() throws Exception {
        Gui.click(Gui.button(window, "Cancel"));
        // With no connection, the line is echoed after a notice instead of being sent.
        Gui.type(input, "anyone there?");
        Gui.waitForText(window, "Not connected to server\nanyone there?\n");

        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            // The socket binds a free port and closes at once, so a connect there is refused while
            // nothing else has taken the port.
            closed = s.getLocalPort();
        }
        Gui.click(Gui.button(window, "Config"));
        server.setText("localhost");
        port.setText(Integer.toString(closed));
        Gui.click(Gui.button(window, "Connect Now!"));
        // The refusal and then the close notice are written, and the button goes back to its
        // padded Connect label.
        Gui.waitForText(window, "Connection refused");
        Gui.waitForText(window, "Connection closed.");
        Button connection = Gui.button(window, "Connect");
        assertEquals("Connect    ", connection.getLabel());
    }
}
