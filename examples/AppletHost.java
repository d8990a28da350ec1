// Example applet host: does a browser's part for TerminalClientApplet and no more. Run from the
// built classes: java -cp target/classes examples/AppletHost.java NAME=value ...
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFrame;

/**
 * Stands in for a browser: a stub answers the applet's parameter and base queries, a window holds
 * the applet, and closing the window runs the unload calls.
 */
public class AppletHost {
    public static void main(String[] args) throws Exception {
        // a page's param names are matched without regard to case
        Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String arg : args) {
            // Each argument splits at its first '=', so "A=b=c" gives A the value "b=c"; an
            // argument with no '=' makes indexOf return -1 and substring throw, and a name
            // repeated in any case keeps the last value.
            params.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
        }

        URL codeBase = new URL("http://localhost/");
        TerminalClientApplet applet = new TerminalClientApplet();
        // The stub is set before init() so that parameter lookups during init reach it; a name not
        // given returns null.
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return codeBase; }
            public URL getCodeBase() { return codeBase; }
            public String getParameter(String name) { return params.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });

        JFrame frame = new JFrame(applet.getAppletInfo());
        frame.add(applet);
        frame.setSize(640, 400);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Stop comes before destroy, as on a page unload, and only then does the process
                // exit.
                applet.stop();
                applet.destroy();
                System.exit(0);
            }
        });
        applet.init();
        applet.start();
        frame.setVisible(true);
    }
}
