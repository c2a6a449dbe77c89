/*
 * Stand-in for a browser's applet host (Java 17 has no appletviewer): reads the <applet> tag of an
 * HTML page, shows the applet in a Frame of the tag's size and serves as its stub and context.
 * There is no browser here, so showDocument prints the URL, and the target where given.
 *
 * Usage: java -cp target/chat.jar AppletViewer page.html   (a file path or a URL)
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer implements AppletStub, AppletContext {

    private static final Pattern TAG = Pattern.compile("<(applet|param)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTRIBUTE =
        Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");

    private final URL documentBase;
    private final URL codeBase;
    private final Map<String, String> parameters = new HashMap<>();
    private final Applet applet;

    public AppletViewer(URL page) throws Exception {
        documentBase = page;
        String html;
        try (InputStream in = page.openStream()) {
            html = new String(in.readAllBytes(), "ISO-8859-1");
        }
        Map<String, String> tag = null;
        Matcher m = TAG.matcher(html);
        while (m.find()) {
            Map<String, String> attributes = attributes(m.group(2));
            // Only the first applet tag is used, and every later param tag counts for it, wherever
            // it stands, while the JDK appletviewer opened a window for each applet on a page.
            if (m.group(1).equalsIgnoreCase("applet") && tag == null)
                tag = attributes;
            else if (m.group(1).equalsIgnoreCase("param") && tag != null && attributes.containsKey("name"))
                parameters.put(attributes.get("name").toLowerCase(), attributes.getOrDefault("value", ""));
        }
        if (tag == null || !tag.containsKey("code"))
            throw new IllegalArgumentException("No <applet code=...> in " + page);
        codeBase = tag.containsKey("codebase") ? new URL(page, tag.get("codebase")) : new URL(page, ".");
        String code = tag.get("code").replaceFirst("\\.class$", "");
        ClassLoader loader = new URLClassLoader(new URL[] {codeBase}, AppletViewer.class.getClassLoader());
        applet = (Applet) loader.loadClass(code).getDeclaredConstructor().newInstance();
        applet.setStub(this);

        Frame frame = new Frame(code);
        frame.setLayout(null);
        frame.add(applet);
        frame.addNotify();
        Insets insets = frame.getInsets();
        int width = Integer.parseInt(tag.getOrDefault("width", "400"));
        int height = Integer.parseInt(tag.getOrDefault("height", "300"));
        frame.setSize(width + insets.left + insets.right, height + insets.top + insets.bottom);
        applet.setBounds(insets.left, insets.top, width, height);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                System.exit(0);
            }
        });
        frame.setVisible(true);
        applet.init();
        applet.validate();
        applet.start();
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> attributes = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(text);
        while (m.find()) {
            String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
            attributes.put(m.group(1).toLowerCase(), value);
        }
        return attributes;
    }

    public static void main(String[] args) throws Exception {
        File file = new File(args[0]);
        new AppletViewer(file.exists() ? file.getAbsoluteFile().toURI().toURL() : new URL(args[0]));
    }

    // AppletStub

    public boolean isActive() { return true; }
    public URL getDocumentBase() { return documentBase; }
    public URL getCodeBase() { return codeBase; }
    public String getParameter(String name) { return parameters.get(name.toLowerCase()); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { applet.setSize(width, height); }

    // AppletContext

    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    /**
     * This always gives null, even for the applet shown, whereas an applet context finds a page's
     * applet by its name attribute.
     */
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singleton(applet)); }
    public void showDocument(URL url) { System.out.println(url); }
    public void showDocument(URL url, String target) { System.out.println(url + " " + target); }
    /**
     * Status text is dropped, where a browser shows it in its status line.
     */
    public void showStatus(String status) { }
    /**
     * Streams are not kept, so getStream gives null for every key, unlike an applet context, which
     * returns the stream set for that key.
     */
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
