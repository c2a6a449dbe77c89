import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Drives AWT windows as a user would: it posts the events AWT makes for clicks and typing. */
class Gui {

    static void post(AWTEvent event) throws Exception {
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(event);
        // Posting only queues the event; settle waits until it has been handled.
        settle();
    }

    /**
     * Waits for AWT to handle what is queued. A Thread.stop can leave an AWT lock unusable, and the
     * event thread then hangs: the test fails instead of waiting for ever.
     */
    static void settle() throws Exception {
        // An empty task queued behind the posted events runs only after all of them.
        FutureTask<Void> done = new FutureTask<>(() -> { }, null);
        EventQueue.invokeLater(done);
        done.get(10, TimeUnit.SECONDS);
    }

    static void click(Button button) throws Exception {
        post(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
    }

    static void type(TextField field, String text) throws Exception {
        field.setText(text);
        post(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, text));
    }

    /**
     * Depth-first, in component order: tests index into this list, e.g. get(5) for the input
     * field.
     */
    static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(all((Container) c, type));
        }
        return found;
    }

    static Button button(Container root, String label) {
        for (Button b : all(root, Button.class))
            if (b.getLabel().trim().equals(label)) return b;
        throw new AssertionError("no button " + label);
    }

    static Frame frame(String title) throws Exception {
        // The frame may show only after main returns, so it is polled for.
        waitFor("window " + title, () -> find(title) != null);
        return find(title);
    }

    private static Frame find(String title) {
        for (Frame f : Frame.getFrames())
            if (f.isShowing() && f.getTitle().equals(title)) return f;
        return null;
    }

    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // Polls every 20 ms for up to 10 s, then settles so events queued by the change are
        // handled.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20))
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
        settle();
    }

    /** Writes chat.config into the working directory and starts the client as its main does. */
    static Frame startChat(String... config) throws Exception {
        // The client reads chat.config from the working directory; each call replaces the file.
        try (FileWriter out = new FileWriter("chat.config")) {
            for (String line : config) out.write(line + "\n");
        }
        Chat.main(new String[0]);
        return frame("Java Chat Client!");
    }

    /** Presses Disconnect if the client is connected, then waits for its protocol thread to end. */
    static void disconnect(Button connection) throws Exception {
        // The exact label, trailing space included, marks a live connection.
        if (connection.getLabel().equals("Disconnect ")) click(connection);
        waitFor("the protocol thread to end",
            () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof Protocal));
    }

    /** The user list's label, "<channel> : <n> People". */
    static String people(Container root) {
        for (Label l : all(root, Label.class))
            if (l.getText().endsWith("People")) return l.getText();
        return null;
    }

    static TextArea screen(Container root) {
        return all(root, TextArea.class).get(0);
    }

    static void waitForText(Container root, String text) throws Exception {
        // The screen is the first TextArea in the container.
        waitFor("\"" + text + "\" on screen", () -> screen(root).getText().contains(text));
    }
}
