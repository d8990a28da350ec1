import java.awt.BorderLayout;
import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Shows the terminal server's output and sends what the user types, over one connection at a
 * time to the base port of host.
 * @see TerminalClientApplet
 */
public class TerminalClientPane extends JPanel {
    // applet params read by the pane

    public int fontsize = 10;
    public int port = 0;                                                    // virtual port number, used in debug mode

    public String title;
    public String host;

    final JTextArea display = new JTextArea();
    final JPasswordField input = new JPasswordField();
    final JButton button = new JButton();

    private TerminalClientApplet applet;
    private String sessionID;
    private String rloghostIP;
    private boolean m1;
    private String remoteusername;
    private boolean adminuser;
    private boolean debug;
    private int bufferSize = 8000;
    private int basePort = 4789;
    private Socket socket = null;
    private boolean lastCR = false;

    public TerminalClientPane(TerminalClientApplet applet, String title, String sessionID, String rloghostIP, boolean m1, String remoteusername, boolean adminuser, boolean debug) {
        super(new BorderLayout());
        Util.initializeApplet(applet, this);
        this.applet = applet;
        this.title = title;
        this.sessionID = sessionID;
        this.rloghostIP = rloghostIP;
        this.m1 = m1;
        this.remoteusername = remoteusername;
        this.adminuser = adminuser;
        this.debug = debug;

        setTitle(title);
        display.setEditable(false);
        display.setFont(new Font(Font.MONOSPACED, Font.PLAIN, fontsize));
        add(new JScrollPane(display), BorderLayout.CENTER);

        // the input line shows what is typed, and masks it from a password prompt until it is sent
        input.setEchoChar((char) 0);
        input.addActionListener(e -> {
            try {
                if (getConnectionStatus()) {
                    send(new String(input.getPassword()) + "\r");
                }
            } catch (IOException exception) {
                reset();
            }
            input.setText("");
            input.setEchoChar((char) 0);
        });
        button.setText(applet.bundle.getString("connect"));
        button.addActionListener(e -> {
            if (getConnectionStatus()) {
                reset();
            } else {
                connect();
            }
        });
        JPanel inputLine = new JPanel(new BorderLayout());
        inputLine.add(input, BorderLayout.CENTER);
        inputLine.add(button, BorderLayout.EAST);
        add(inputLine, BorderLayout.SOUTH);
    }

    public void setTitle(String title) {
        setBorder(BorderFactory.createTitledBorder(title));
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void setBasePort(int basePort) {
        this.basePort = basePort;
    }

    public synchronized boolean getConnectionStatus() {
        return socket != null;
    }

    /**
     * Opens the connection and sends the opening line: session ID, rlogin host, remote user name
     * and admin flag. On failure the error is shown and the pane stays disconnected.
     */
    private synchronized void connect() {
        try {
            socket = new Socket(host, basePort + (debug ? port : 0));
            send(sessionID + " " + rloghostIP + " " + remoteusername + " " + adminuser + "\r\n");
            button.setText(applet.bundle.getString("disconnect"));
            Socket connection = socket;
            // each connection starts logged out; without M1 nothing is parsed
            OverlayParser parser = m1 ? new OverlayParser(debug) : null;
            new Thread(() -> read(connection, parser)).start();
        } catch (IOException exception) {
            reset();
            append(applet.bundle.getString("connectFailed") + " " + exception.getMessage() + "\n");
        }
    }

    private synchronized void send(String text) throws IOException {
        socket.getOutputStream().write(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    // Runs on its own thread until the connection closes.
    private void read(Socket connection, OverlayParser parser) {
        try {
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                String text = new String(buffer, 0, n, StandardCharsets.ISO_8859_1);
                boolean mask = parser != null && isPasswordPrompt(parser, parser.parseM1Output(text));
                SwingUtilities.invokeLater(() -> {
                    if (mask) {
                        input.setEchoChar('*');
                    }
                    append(text);
                });
            }
        } catch (IOException exception) {
            // closed by reset() or by the host
        }

        synchronized (this) {
            if (socket == connection) {
                reset();
            }
        }
    }

    private static boolean isPasswordPrompt(OverlayParser parser, short result) {
        return (result & OverlayParser.PASSWORD_PROMPT_DETECTED) != 0
                || (result & OverlayParser.PROMPT_DETECTED) != 0 && parser.detectPasswordStringInsidePrompt(parser.getCurrentPrompt());
    }

    // Shows CR LF, CR and LF as new lines and keeps at most bufferSize characters.
    private void append(String text) {
        if (lastCR && text.startsWith("\n")) {
            text = text.substring(1);
        }
        lastCR = text.endsWith("\r");
        display.append(text.replace("\r\n", "\n").replace('\r', '\n'));

        int excess = display.getDocument().getLength() - bufferSize;
        if (excess > 0) {
            display.replaceRange("", 0, excess);
        }
    }

    public synchronized void reset() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException exception) {
            exception.printStackTrace();
        }

        socket = null;
        button.setText(applet.bundle.getString("connect"));
    }
}
