/*
 * Writes a chat.config through Gui.startChat and checks the form it fills. A line starting with #
 * is ignored, spaces in the nick and channel become underscores while the real name keeps them,
 * and ServerName3 fills the third entry of the server choice.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Choice;
import java.awt.Frame;
import java.awt.TextField;
import org.junit.Test;

/** chat.config, read from the working directory, fills the config form. */
public class ChatConfigTest {

    @Test
    public void settingsFromChatConfigReachTheForm() throws Exception {
        Frame window = Gui.startChat("# NickName:Commented", "NickName:Jane Doe", "Channel: Tea Room",
            "RealName:Jane Doe", "ServerName:irc.local", "ServerName3:irc.three.example", "ServerPort:66x7",
            "WelcomeMessage:Hello;Second line");
        java.util.List<TextField> form = Gui.all(window, TextField.class);
        assertEquals("Jane_Doe", form.get(0).getText());
        // The leading space in " Tea Room" is dropped before the inner space becomes an
        // underscore.
        assertEquals("Tea_Room", form.get(1).getText());
        assertEquals("Jane Doe", form.get(2).getText());
        assertEquals("irc.local", form.get(3).getText());
        assertEquals("6677", form.get(4).getText());
        assertEquals("irc.three.example", Gui.all(window, Choice.class).get(0).getItem(2));
        // The semicolon in WelcomeMessage splits it into two screen lines.
        assertTrue(Gui.screen(window).getText().startsWith("Hello\nSecond line\n"));
    }
}
