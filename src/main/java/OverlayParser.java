import java.util.StringTokenizer;

/**
 * Tracks the active overlay and prompt from terminal output. Positive values are overlay numbers,
 * OVL_SUPERVISOR and LOGGED_OUT mark the other states, and a new parser starts logged out.
 */
public class OverlayParser {
    static final int OVL_SUPERVISOR = -1;
    static final int LOGGED_OUT = -2;
    /**
     * Separate bits, so a single call can report several results OR-ed together.
     */
    static final short OVERLAY_DETECTED = 0x1;
    static final short PROMPT_DETECTED = 0x10;
    static final short PASSWORD_PROMPT_DETECTED = 0x1000;
    private int currentOverlay = LOGGED_OUT;
    private String currentPrompt = null;
    private String lastMessagePrefix="";
    private int lastMessageNumber=0;
    private static boolean debug = true;
    private String lastM1Output;
    private boolean checkOvlSupervisor = true;

    public OverlayParser() {
    }

    public OverlayParser(boolean debug) {
        this();
        OverlayParser.debug = debug;
    }

    /**
     * Returns a bitmask of the detections in this chunk. Null or empty input returns 0 and leaves
     * lastM1Output null. Input is upper-cased, so all matches ignore case.
     */
    public short parseM1Output(String chunk) {
        lastM1Output = null;
        short detected = 0;
        if (chunk != null && !chunk.equals("")) {
            String s = chunk.toUpperCase();
            // Checked before tokenizing, because the tokenizer drops line terminators.
            boolean endsWithLineBreak = s.endsWith("\r") || s.endsWith("\n");
            lastM1Output = s;
            if (debug) {
                System.out.println("Value of lastM1Output in parseM1Output" + lastM1Output);
            }
            // Checked on the whole chunk before splitting it into lines. A password prompt returns
            // only that bit and leaves overlay state unchanged.
            if (lastM1Output.trim().endsWith("PASS?") || lastM1Output.trim().endsWith("PWD2") || lastM1Output.trim().endsWith("PASSWORD:")) {
                lastM1Output = "";
                return PASSWORD_PROMPT_DETECTED;
            }
            // Parse the string for overlay number and prompt
            StringTokenizer lines = new StringTokenizer(lastM1Output, "\r\n");
            while (lines.hasMoreTokens()) {
                // By default, check current line
                lastM1Output = lines.nextToken();
                // Checking for ">", which checks for supervisor, unless a load command follows it.
                if (lastM1Output == null || lastM1Output.equals("") || lastM1Output.startsWith(">") && !lastM1Output.startsWith(">LD ")) {
                    // Any other line starting with ">" means supervisor, and the remaining lines of
                    // the chunk are not scanned.
                    currentOverlay = OVL_SUPERVISOR;
                    currentPrompt = null;
                    break;
                }
                // Overlay changes are tested before prompts, so a line that switches overlay is
                // never read as a prompt.
                if (parseOverlayNumber(lastM1Output)) {
                    detected |= OVERLAY_DETECTED;
                    if (debug) {
                        System.out.println("OVERLAY DETECTED");
                    }
                    lastM1Output = ""; // process next line
                    continue;
                }

                // Prompts are only looked for once a real overlay (1 or above) is active.
                if (currentOverlay >= 1 && parseOverlayPrompt(lastM1Output)) {
                    detected |= PROMPT_DETECTED;
                    if (debug) {
                        System.out.println("PROMPT DETECTED");
                    }
                    continue;
                }
            }

            // A chunk ending in a line break is complete, so nothing carries over to the next
            // call.
            if (endsWithLineBreak) {
                lastM1Output = ""; // process next line with fresh string buffer
            }
        }

        return detected;
    }

    private boolean parseOverlayNumber(String s) {
        String s1 = s.trim().toUpperCase();

        if (debug) {
            System.out.println("STRING INSIDE parseOverlayNumber" + s1);
        }

        // Can fire at most once per instance, since checkOvlSupervisor is never set back to true
        // in this class.
        if (lastMessagePrefix.equals("OVL") && 0 == lastMessageNumber && checkOvlSupervisor) {
            //we have detected supervisor
            checkOvlSupervisor = false; //reset flag
            currentOverlay = OVL_SUPERVISOR;
            currentPrompt = null;

            return true;
        }

        // logged out and "TTY #..." switches to supervisor
        if (currentOverlay == LOGGED_OUT && s1.startsWith("TTY #")) {
            currentOverlay = OVL_SUPERVISOR;
            currentPrompt = null;

            return true;
        }

        // supervisor and "TTY #..." switches to logged out
        if (currentOverlay == OVL_SUPERVISOR && s1.startsWith("TTY #")) {
            currentOverlay = LOGGED_OUT;
            // Clear lastM1Output
            lastM1Output = "";

            return true;
        }

        if ((s1.indexOf("LD")) > -1 || (s1.startsWith(">LD ")) || (s1.startsWith("LD "))) {
            //ld is in the input string
            int i = getM1OverlayNumber(s1);
            // 0 means no overlay number was found, and the state is left unchanged.
            if (i != 0) {
                currentOverlay = i;
                currentPrompt = null;
                return true;
            }
        }

        return false;
    }

    private boolean parseOverlayPrompt(String s) {
        if (currentOverlay == OVL_SUPERVISOR || currentOverlay == LOGGED_OUT || currentPrompt == "") {
            return false;
        }

        // Only the first space-separated word is treated as the prompt.
        StringTokenizer words = new StringTokenizer(s, " "); // search for first word after overlay prompt
        if (words.hasMoreTokens()) {
            String word = words.nextToken();
            word = word.trim().toUpperCase();
            String prompt = getM1OverlayPrompt(word);
            // null means the word was numeric. An empty string from "." or "=>" is still stored as
            // the prompt.
            if (null != prompt) {
                currentPrompt = prompt;
                return true;
            }
        }
        return false;
    }

    public int getCurrentOverlay() {
        return currentOverlay;
    }

    public String getCurrentPrompt() {
        return currentPrompt;
    }

    /**
     * Skips "LD" plus one separator, then requires the rest to be all digits. "LD 22" gives 22,
     * while "LD 22 X", "LD " and "LD" give 0. A digit run beyond int range makes parseInt throw
     * NumberFormatException.
     */
    public static int getM1OverlayNumber(String s) {
        int i = s.indexOf("LD");
        if (debug) {
            System.out.println("INDEX OF SUB STRING LD IN THE STRING PASSED TO getM1OverlayNumber" + i);
        }

        if (s.indexOf("LD") >= 0 && s.length() >= i + 3) {
            String s1 = s.substring(i + 3).trim(); //skip the empty space with ex. LD 5
            int j = s1.length();
            int k;
            for (k = 0; k < j; k++) {
                // any non-digit after "LD " means no overlay number
                if (!Character.isDigit(s1.charAt(k)) || s1 == "") {
                    return 0;
                }
            }

            if (k == 0) {
                return 0; // no digits after "LD "
            } else {
                return Integer.parseInt(s1.substring(0, k)); // #numeric_chars = #digits_in_overlay_number
            }
        } else {
            return 0; // no "LD"
        }
    }

    /**
     * Strips one trailing ":". "REQ:" gives "REQ", "12:" gives null, and "." or "=>" give "".
     */
    public static String getM1OverlayPrompt(String s) {
        // strip trailing ":" character
        if (s.endsWith(":")) {
            s = s.substring(0, s.length() - 1);
        }

        if (s.equals(".") || s.equals("=>"))
        {
            return "";
        }

        try {
            Integer.parseInt(s);
            return null; // numeric token is not a prompt
        } catch (NumberFormatException exception) {
            return s; // ok, non-numerical first token after overlay name
        }
    }

    /**
     * Detects a password string inside the prompt.
     */
    public boolean detectPasswordStringInsidePrompt(String s) {
        // Only applies inside an overlay.
        if (getCurrentOverlay() <= 0) {
            return false;
        }
        //arrPromptStrings  are the prompt strings for which password prompt has to be detected
        final String[] arrPromptStrings = { "Please input PSK(16-32 chars)", "PASSWORD", "NEW_PASSWORD", "LPWD", " PASS", "PSWD?", "CONFIRM",
                "Please input new PSK(16-32 chars)", "Re-Enter the Private Key", "Enter the Private Key", "Please reenter PSK(16-32 chars)" };

        // The whole string is matched with case-sensitive contains, so multi-word entries can
        // match. Numeric input gives null and returns false.
        String prompt = getM1OverlayPrompt(s);

        if (null != prompt) {
            for (int i = 0; i < arrPromptStrings.length; i++) {
                if (prompt.contains(arrPromptStrings[i])) {
                    return true;
                }
            }
        }

        return false;
    }
}
