/*
 * Starts the client in a child JVM, since exiting ends the whole process, and answers it as a
 * scripted IRC server on a loopback port. Run logs in, waits for the welcome line, the protocol
 * thread and the input field's focus, then posts either the Exit menu action or a window-closing
 * event. exitsAfterQuit checks that QUIT arrives and that the child ends within ten seconds with
 * status 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/** File > Exit and closing the window tell the server QUIT, then end the program. */
public class ChatExitTest {

    /** The standalone client in a process of its own: logs in, then exits as args[1] says. */
    public static class Run {
        public static void main(String[] args) throws Exception {
            Frame window = Gui.startChat("ServerName:localhost", "ServerPort:" + args[0]);
            Gui.click(Gui.button(window, "Connect Now!"));
            Gui.waitForText(window, "Hello from the server");
            // The exit waits until the protocol thread is set, so QUIT has a connection to go out
            // on.
            Gui.waitFor("the protocol handed on", () -> Chat.ChatClient.Pthread != null);
            TextField input = Gui.all(window, TextField.class).get(5);
            // Focus is requested on the event thread and then awaited, so the exit meets the state
            // a user's would.
            EventQueue.invokeAndWait(input::requestFocus);
            Gui.waitFor("the focus in the input field", input::isFocusOwner);
            if (args[1].equals("menu"))
                Gui.post(new ActionEvent(window.getMenuBar().getMenu(0).getItem(0), ActionEvent.ACTION_PERFORMED, "Exit"));
            else
                Gui.post(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
        }
    }

    void exitsAfterQuit(String how) throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The child uses the same java binary and class path as the test, so Run and the
            // client classes load. inheritIO routes its output into the test's.
            Process chat = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), Run.class.getName(), "" + server.getLocalPort(), how)
                .inheritIO().start();
            try {
                Peer irc = Peer.accept(server);
                irc.expect("USER");
                // Run waits for this welcome text before it exits.
                irc.send(":irc.test 001 Guest :Hello from the server");
                assertEquals("QUIT See_you!", irc.expect("QUIT"));
                // waitFor returns false if ten seconds pass first, which fails the assert.
                assertTrue(chat.waitFor(10, TimeUnit.SECONDS));
                assertEquals(0, chat.exitValue());
            } finally {
                // Runs even after a normal exit, so a failed assert never leaves the child
                // running.
                chat.destroyForcibly();
            }
        }
    }

    @Test
    public void fileExitSendsQuitAndEnds() throws Exception {
        exitsAfterQuit("menu");
    }

    @Test
    public void closingTheWindowSendsQuitAndEnds() throws Exception {
        exitsAfterQuit("close");
    }
}
