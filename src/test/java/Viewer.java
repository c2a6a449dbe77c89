import java.applet.Applet;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

/** Opens a page in the applet viewer as the README does, and keeps what it prints. */
class Viewer {
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static {
        // Set on the class's first use; from then on everything printed to System.out, including
        // shown documents, is kept here.
        System.setOut(new PrintStream(printed, true));
    }

    static Applet open(String page) throws Exception {
        // Frames open before are remembered, so the new one is the viewer's.
        List<Frame> before = Arrays.asList(Frame.getFrames());
        AppletViewer.main(new String[] {page});
        for (Frame f : Frame.getFrames())
            if (!before.contains(f)) return (Applet) f.getComponent(0);
        throw new AssertionError("no window for " + page);
    }

    /** A page holding one applet tag and its parameters, as name, value pairs. */
    static String page(java.io.File folder, String code, String... parameters) throws Exception {
        // Every page is 360 by 200.
        StringBuilder html = new StringBuilder("<html><body>\n<applet code=\"" + code + "\" width=\"360\" height=\"200\">\n");
        for (int i = 0; i < parameters.length; i += 2)
            html.append("<param name=\"" + parameters[i] + "\" value=\"" + parameters[i + 1] + "\">\n");
        // Named after the applet's code, so a second page for the same code in one folder replaces
        // the first.
        java.io.File file = new java.io.File(folder, code + ".html");
        java.nio.file.Files.writeString(file.toPath(), html + "</applet>\n</body></html>\n");
        return file.getPath();
    }
}
