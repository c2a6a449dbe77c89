/*
 * Loads the search applet through Viewer, from the example pages under the basedir property or
 * from pages built in a temporary folder, types a keyword, and checks the choices offered and what
 * Go hands to the browser through Viewer.printed. It also checks the messages drawn when nothing
 * is found or no data is read. The drawing is read by reflection from the applet's buffer field
 * and compared pixel by pixel with an image that has the message alone. The search field is
 * awaited through the applet's RunLevel, since typing before the field exists would reach nothing.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.applet.Applet;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The search applet in the applet viewer. */
public class SearchAppletTest {

    /**
     * basedir must name the folder holding search.html, chat.html and example.search; without it,
     * building the File throws.
     */
    static final File EXAMPLES = new File(System.getProperty("basedir"));

    /**
     * A fresh folder for each test, so generated pages and data files never meet.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Whether the applet's drawing is the message alone, as its own drawString makes it. */
    static boolean shows(Applet applet, String message) {
        try {
            // buffer must hold a BufferedImage; any other type fails the cast.
            Field field = applet.getClass().getDeclaredField("buffer");
            field.setAccessible(true);
            BufferedImage drawn = (BufferedImage) field.get(applet);
            // Made by the applet at the same size, so both images share a pixel format.
            BufferedImage expected = (BufferedImage) applet.createImage(drawn.getWidth(), drawn.getHeight());
            Graphics g = expected.getGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, drawn.getWidth(), drawn.getHeight());
            g.setColor(Color.black);
            // A white fill, then black text at 20,20, gives what the applet draws for a message.
            // Any other mark makes some pixel differ.
            g.drawString(message, 20, 20);
            // Returns false at the first differing pixel, so true means every pixel matched.
            for (int x = 0; x < drawn.getWidth(); x++)
                for (int y = 0; y < drawn.getHeight(); y++)
                    if (drawn.getRGB(x, y) != expected.getRGB(x, y)) return false;
            return true;
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test instead of counting as a mismatch.
            throw new AssertionError(e);
        }
    }

    static void waitForMessage(Applet applet, String message) throws Exception {
        Gui.waitFor("\"" + message + "\" drawn", () -> shows(applet, message));
    }

    /** The search field, once the applet takes a search: it sets its run level after adding the field. */
    static TextField searchField(Applet applet) throws Exception {
        Field level = search.class.getDeclaredField("RunLevel");
        level.setAccessible(true);
        Gui.waitFor("the search field", () -> {
            try {
                // Reaching rlIDLE means the field has been added, since the applet sets its level
                // after adding it.
                return level.getInt(applet) == search.rlIDLE;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // The first text field is the search field.
        return Gui.all(applet, TextField.class).get(0);
    }

    @Test
    public void aPluralWordListsItsLabelsAndGoShowsTheChosenUrlInTheTarget() throws Exception {
        Applet applet = Viewer.open(new File(EXAMPLES, "search.html").getPath());
        Gui.type(searchField(applet), "chats");
        Choice results = Gui.all(applet, Choice.class).get(0);
        // chats finds two labels in the example data, in this order.
        assertEquals(2, results.getItemCount());
        assertArrayEquals(new String[] {"Java Chat Client", "About IRC"},
            new String[] {results.getItem(0), results.getItem(1)});
        // Go prints the chosen URL, then its target _blank.
        String shown = new File(EXAMPLES, "chat.html").toURI().toURL() + " _blank\n";
        Gui.click(Gui.button(applet, "Go"));
        Gui.waitFor("the page shown", () -> Viewer.printed.toString().contains(shown));
    }

    @Test
    public void anIngWordWithoutTargetShowsTheUrlAlone() throws Exception {
        // Given as a file URI, so a page in the temporary folder reads the example data.
        String data = new File(EXAMPLES, "example.search").toURI().toString();
        Applet applet = Viewer.open(Viewer.page(folder.getRoot(), "search", "dataloc", data));
        Gui.type(searchField(applet), "finding");
        assertEquals("Keyword search", Gui.all(applet, Choice.class).get(0).getItem(0));
        // With no target, only the URL is printed: the generated page itself, resolved in the
        // temporary folder.
        String shown = new File(folder.getRoot(), "search.html").toURI().toURL() + "\n";
        Gui.click(Gui.button(applet, "Go"));
        Gui.waitFor("the page shown", () -> Viewer.printed.toString().contains(shown));
    }

    @Test
    public void aKeywordThatTheFileWritesWithSIsFoundAsWritten() throws Exception {
        // The file writes the keyword as NEWS, and typing news finds it and offers Page A.
        Files.write(folder.newFile("news.search").toPath(), "3\na.html,Page A\n\nNEWS,0\n".getBytes());
        Applet applet = Viewer.open(Viewer.page(folder.getRoot(), "search", "dataloc", "news.search"));
        Gui.type(searchField(applet), "news");
        assertEquals("Page A", Gui.all(applet, Choice.class).get(0).getItem(0));
    }

    @Test
    public void anUnknownWordIsNotFoundUntilSearchAgainAClickOrAKey() throws Exception {
        Applet applet = Viewer.open(new File(EXAMPLES, "search.html").getPath());
        TextField field = searchField(applet);
        Gui.type(field, "zebra");
        // An unknown word draws the message and removes the field.
        assertTrue(shows(applet, "Keyword not found"));
        assertEquals(0, Gui.all(applet, TextField.class).size());
        Gui.click(Gui.button(applet, "Search Again"));
        // The same field object comes back, so it is re-added, not recreated.
        assertEquals(field, searchField(applet));

        Gui.type(field, "zebra");
        // A mouse release on the applet also brings the field back.
        Gui.post(new MouseEvent(applet, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
        assertEquals(field, searchField(applet));

        Gui.type(field, "zebra");
        // A key press brings it back as well.
        Gui.post(new KeyEvent(applet, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a'));
        assertEquals(field, searchField(applet));
    }

    @Test
    public void withoutADataFileItSaysSo() throws Exception {
        // A page without dataloc draws No Search File.
        waitForMessage(Viewer.open(Viewer.page(folder.getRoot(), "search")), "No Search File");
        // In a new empty folder, the named data file is absent, and the applet draws No keywords
        // to search for!.
        Applet missing = Viewer.open(Viewer.page(folder.newFolder(), "search", "dataloc", "missing.search"));
        waitForMessage(missing, "No keywords to search for!");
    }

    @Test
    public void aPageServedOverHttpWithoutAKeyStaysUnregistered() throws Exception {
        File page = new File(Viewer.page(folder.getRoot(), "search", "dataloc", "example.search", "regkey", "0"));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every request, whatever its path, gets the page's bytes.
        http.createContext("/", exchange -> {
            byte[] body = Files.readAllBytes(page.toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        try {
            // Loaded over http from localhost, with regkey 0.
            Applet applet = Viewer.open("http://localhost:" + http.getAddress().getPort() + "/search.html");
            waitForMessage(applet, "Unregistered (localhost)");
            // While unregistered, the applet adds no search field.
            assertEquals(0, Gui.all(applet, TextField.class).size());
        } finally {
            // stop(0) closes at once, without waiting for exchanges to finish.
            http.stop(0);
        }
    }
}
