/*
 * Runs TerminalClientApplet through a stub whose parameters come from a map, with the test playing
 * the terminal server on a loopback socket. Each test sets parameters, calls start(), and clicks
 * the pane's button to connect. It then accepts the connection and checks the bytes sent, the
 * display, the button text and the input's masking. The read thread reaches the display later on
 * the event thread, so those checks poll with waitFor.
 */
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.swing.border.TitledBorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs TerminalClientApplet as a page's applet host does, against a server on a free local port.
 */
public class TerminalClientPaneTest {
    /**
     * A HashMap, so the stub finds a parameter only under the exact case it was put with.
     */
    private final Map<String, String> params = new HashMap<>();
    private ServerSocket server;
    private TerminalClientApplet applet;
    private Socket connection;

    @Before
    public void listen() throws Exception {
        // Port 0 picks a free port with a backlog of one, and BASEPORT is set to that port for the
        // pane to connect to.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        params.put("BASEPORT", "" + server.getLocalPort());
    }

    @After
    public void close() throws Exception {
        // applet is set only by start(), so each test must call it.
        applet.destroy();
        server.close();
        if (connection != null) {
            connection.close();
        }
    }

    private TerminalClientPane start() throws Exception {
        URL codeBase = new URL("http://localhost/");
        applet = new TerminalClientApplet();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return codeBase; }
            public URL getCodeBase() { return codeBase; }
            public String getParameter(String name) { return params.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        applet.init();
        applet.start();
        return (TerminalClientPane) applet.getContentPane().getComponent(0);
    }

    /**
     * Polls every 10 ms up to 500 times, about five seconds, then asserts once more so that a
     * timeout fails.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void assertReads(InputStream in, String expected) throws Exception {
        // readNBytes blocks until that many bytes arrive or the stream ends; in ISO-8859-1 each
        // character is one byte.
        assertEquals(expected, new String(in.readNBytes(expected.length()), ISO_8859_1));
    }

    @Test
    public void sessionSendsTheOpeningLineShowsOutputAndSendsTypedLines() throws Exception {
        params.put("TITLE", "M1 terminal");
        params.put("BUFFERSIZE", "500");
        params.put("sessionID", "s42");
        params.put("RLOGHOST", "rhost");
        params.put("USER", "admin");
        params.put("ADMINUSER", "true");
        params.put("PORT", "7"); // ignored outside debug mode
        TerminalClientPane pane = start();
        assertEquals("M1 terminal", ((TitledBorder) pane.getBorder()).getTitle());

        // doClick runs connect() on this thread, and the connection completes into the backlog
        // before accept(), so the status and button text are already set when the line is read.
        pane.button.doClick();
        try (Socket socket = server.accept()) {
            InputStream in = socket.getInputStream();
            assertReads(in, "s42 rhost admin true\r\n");
            assertTrue(pane.getConnectionStatus());
            assertEquals("Disconnect", pane.button.getText());

            // The "\r\n" shows as one newline and the trailing "\r" as another, giving "first
            // line\nsecond\n".
            socket.getOutputStream().write("first line\r\nsecond\r".getBytes(ISO_8859_1));
            waitFor(() -> pane.display.getText().equals("first line\nsecond\n"));

            pane.input.setText("dir");
            pane.input.postActionEvent();
            assertReads(in, "dir\r");
            assertEquals("", pane.input.getText());

            // These asserts need destroy() to close the connection, which the server sees as end
            // of stream, and to reset the button.
            applet.destroy();
            assertEquals(-1, in.read());
            assertEquals("Connect", pane.button.getText());
        }
    }

    @Test
    public void missingOrBadParametersKeepTheirDefaults() throws Exception {
        // "many" does not parse, so the buffer size keeps 8000; "TRUE" counts as true.
        params.put("BUFFERSIZE", "many");
        params.put("DEBUG", "TRUE");
        start();
        assertEquals(8000, applet.buffersize);
        assertFalse(applet.adminuser);
        assertTrue(applet.m1);
        assertNull(applet.title);
        assertTrue(applet.debug);
    }

    @Test
    public void displayDropsTheOldestCharactersAndHostCloseDisconnects() throws Exception {
        params.put("BUFFERSIZE", "10");
        params.put("DEBUG", "true");
        params.put("PORT", "1"); // debug mode adds the virtual port number to the base port
        // With PORT 1 in debug mode the pane connects to (port - 1) + 1, which is the server's
        // port.
        params.put("BASEPORT", "" + (server.getLocalPort() - 1));
        TerminalClientPane pane = start();
        pane.button.doClick();
        try (Socket socket = server.accept()) {
            // That is 14 characters against a 10-character buffer, so the first 4 are dropped.
            socket.getOutputStream().write("0123456789ABC\n".getBytes(ISO_8859_1));
            waitFor(() -> pane.display.getText().equals("456789ABC\n"));
        }
        // Closing the server side ends the read loop, which resets the pane because its socket is
        // still that connection.
        waitFor(() -> !pane.getConnectionStatus());
    }

    @Test
    public void failedConnectShowsTheErrorAndStaysDisconnected() throws Exception {
        server.close();
        TerminalClientPane pane = start();
        // The refused connection is caught inside connect(), which shows the message on this
        // thread, so it is there without waiting.
        pane.button.doClick();
        assertTrue(pane.display.getText().startsWith(applet.bundle.getString("connectFailed")));
        assertFalse(pane.getConnectionStatus());
        assertEquals("Connect", pane.button.getText());
    }

    private TerminalClientPane connectAndPrompt(String m1) throws Exception {
        params.put("M1", m1);
        TerminalClientPane pane = start();
        pane.button.doClick();
        connection = server.accept();
        connection.getOutputStream().write("LD 22\r\n".getBytes(ISO_8859_1));
        waitFor(() -> pane.display.getText().endsWith("LD 22\n"));
        // Waiting between writes makes "PASS?" arrive in a read of its own, after the parser has
        // seen the overlay load.
        connection.getOutputStream().write("PASS?".getBytes(ISO_8859_1));
        waitFor(() -> pane.display.getText().endsWith("PASS?"));
        return pane;
    }

    @Test
    public void passwordPromptsMaskTheInputUntilTheLineIsSent() throws Exception {
        TerminalClientPane pane = connectAndPrompt("true");
        // The echo char is set in the same event-thread task that appends the text, so it is
        // already set once "PASS?" shows.
        assertTrue(pane.input.echoCharIsSet());
        pane.input.setText("secret");
        pane.input.postActionEvent();
        assertFalse(pane.input.echoCharIsSet());

        // a password word as the prompt inside the overlay masks it too
        connection.getOutputStream().write("\r\nLPWD\r\n".getBytes(ISO_8859_1));
        waitFor(() -> pane.input.echoCharIsSet());
    }

    @Test
    public void inputIsNeverMaskedWithoutM1() throws Exception {
        // Without M1 the pane builds no parser, so output never masks the input.
        assertFalse(connectAndPrompt("false").input.echoCharIsSet());
    }
}
