/*
 * Swing applet that sets up a TerminalClientPane from its launch parameters and places it in its
 * window. init reads the session ID, rlog host, M1 flag and user name, sets the locale and
 * resource bundle, then builds the pane from those values. start needs that pane: it applies title
 * and buffer size, adds the pane to the content pane, and gives it the code-base host and base
 * port. destroy resets the pane if it is still connected, then drops it.
 */
import java.awt.Cursor;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JApplet;

/**
 * @see TerminalClientPane
 */
public class TerminalClientApplet extends JApplet {
    // applet params

    public int buffersize   = 8000;
    /**
     * These public defaults are not read from applet parameters in this class, so they keep these
     * values unless something else sets them before init or start.
     */
    public boolean adminuser = false;
    public boolean m1 = true;
    public String remoteusername = "";
    public int baseport = 4789;                                             // base port
    public String  title      = null;
    public boolean debug    = false;
    public String  language = "en";
    public String  country  = "US";
    public String sessionID = "";
    public String rloghostIP = "";

    public ResourceBundle bundle;

    public Locale currentLocale;

    private TerminalClientPane pane = null;

    public TerminalClientApplet() {
    }

    public synchronized void init() {

        Util.initializeApplet(this,null);

        initLocale();

        // The wait cursor stays until start switches back to the default cursor.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // getParameter returns null for a missing parameter, so these fields can become null and
        // lose their empty-string defaults.
        sessionID = getParameter("sessionID");
        rloghostIP = getParameter("RLOGHOST");
        String m1Param = getParameter("M1");
        // keep the default when the parameter is missing
        if (m1Param != null) {
            // Only a case-insensitive "true" enables M1; any other value, such as "yes", disables
            // it.
            m1 = m1Param.equalsIgnoreCase("true");
        }
        remoteusername = getParameter("USER");
        // print out the values used to initialize the applet, for debugging
        System.out.println("Initialized Applet with the values :\n");
        // The session ID is masked so it does not show up in the console log.
        System.out.println("SessionID: "+ (sessionID == null ? "null" : "****"));
        System.out.println("rloghostIP: "+ rloghostIP);
        System.out.println("M1: "+m1);
        System.out.println("remoteusername: "+remoteusername);

        pane = new TerminalClientPane(this, title, sessionID, rloghostIP, m1, remoteusername, adminuser, debug);
    }

    private void initLocale() {
        try {

            currentLocale = new Locale(language, country);
            setLocale(currentLocale);
            // If no bundle is found, the exception is caught and logged, bundle stays null, and
            // init goes on.
            bundle = ResourceBundle.getBundle("TerminalClientBundle", currentLocale);

        } catch (Exception exception) {
            System.out.println("initLocale error");

            exception.printStackTrace();
        }
    }

    public synchronized void start() {

        if (title != null) {
            pane.title = title;
            pane.setTitle(title);
        }
        pane.setBufferSize(buffersize);
        this.getContentPane().add(pane);


        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        // The host is the server the applet was loaded from.
        pane.host = getCodeBase().getHost();
        pane.setBasePort(baseport);

        // validate lays out the container again after the pane is added.
        validate();
    }

    public synchronized void destroy() {
        if (pane != null) {

            if (pane.getConnectionStatus()) {

                pane.reset();
            }

            pane = null;
        }
    }

    public String getAppletInfo() {
        return "TerminalClientApplet 1.0";
    }

    public String[][] getParameterInfo() {
        return new String[][] {
            {"TITLE", "string", "title of terminal screen"}, {"BUFFERSIZE", "int", "maximum number of characters in display buffer; default=8000"}, {"PORT", "int", "virtual port number"}, {"FONTSIZE", "int", "font size; default=10"}, {"LOOKANDFEEL", "string", "look and feel of terminal window (METAL, WINDOWS, or MOTIF)"}, {"ADMINUSER", "boolean", "SMG admin user; default=false"}, {"M1", "boolean", "M1 system; default=true"}, {"BASEPORT", "int", "Base of range of ports used for terminal connections; default=4789"}, {"DEBUG", "boolean", "Debug mode - allows you to specify a port number; default = false"}, {"LANGUAGE", "string", "Langurage; default=en"}, {"COUNTRY", "string", "Country; default=US"}
        };
    }
}
