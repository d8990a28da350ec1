/*
 * Pins down how OverlayParser reads terminal output: which bit flags parseM1Output returns for
 * each chunk, when the current overlay and prompt change or stay, and what the static helpers read
 * from a single line.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OverlayParserTest {
    /**
     * JUnit makes a new instance for each test, so each test starts from a fresh parser that is
     * logged out and not in debug mode.
     */
    private final OverlayParser parser = new OverlayParser(false);

    @Test
    public void overlayNumberThenPrompt() {
        // Lower case "ld" is still read as an overlay load, and no prompt is set yet.
        assertEquals(OverlayParser.OVERLAY_DETECTED, parser.parseM1Output("ld 22\r\n"));
        assertEquals(22, parser.getCurrentOverlay());
        assertNull(parser.getCurrentPrompt());
        assertEquals(OverlayParser.PROMPT_DETECTED, parser.parseM1Output("REQ: \r\n"));
        assertEquals("REQ", parser.getCurrentPrompt());
        // A line that is not a prompt returns 0 and keeps the last prompt.
        assertEquals(0, parser.parseM1Output("12 \r\n"));
        assertEquals("REQ", parser.getCurrentPrompt());
    }

    @Test
    public void passwordPromptReturnsOnlyItsBitAndLeavesTheState() {
        parser.parseM1Output("LD 22\r\nREQ:\r\n");
        // The password flag comes back alone, and the "LD 10" in the same chunk leaves the overlay
        // at 22 and the prompt at "REQ".
        assertEquals(OverlayParser.PASSWORD_PROMPT_DETECTED, parser.parseM1Output("LD 10\r\nPASSWORD: "));
        assertEquals(22, parser.getCurrentOverlay());
        assertEquals("REQ", parser.getCurrentPrompt());
        assertEquals(0, parser.parseM1Output(null));
    }

    @Test
    public void supervisorAndTtyMoveBetweenStates() {
        assertEquals(OverlayParser.LOGGED_OUT, parser.getCurrentOverlay());
        // A "TTY" line while logged out moves the parser to the supervisor state.
        assertEquals(OverlayParser.OVERLAY_DETECTED, parser.parseM1Output("TTY #05 SCH MTC\r\n"));
        assertEquals(OverlayParser.OVL_SUPERVISOR, parser.getCurrentOverlay());
        parser.parseM1Output("LD 22\r\n");
        // ">" ends the overlay, and the rest of the chunk is not read
        assertEquals(0, parser.parseM1Output(">\r\nLD 10\r\n"));
        assertEquals(OverlayParser.OVL_SUPERVISOR, parser.getCurrentOverlay());
        // a load typed at the supervisor prompt is echoed after the ">"
        assertEquals(OverlayParser.OVERLAY_DETECTED, parser.parseM1Output(">LD 22\r\n"));
        assertEquals(22, parser.getCurrentOverlay());
        parser.parseM1Output(">\r\n");
        // A "TTY" line at the supervisor prompt moves the parser back to logged out.
        parser.parseM1Output("TTY #05\r\n");
        assertEquals(OverlayParser.LOGGED_OUT, parser.getCurrentOverlay());
    }

    /**
     * Any call that throws NumberFormatException passes this test, so the asserts before the last
     * call are checked only while none of them throws; the last call's number is beyond the int
     * range.
     */
    @Test(expected = NumberFormatException.class)
    public void overlayNumberAndPromptEdgeCases() {
        assertEquals(22, OverlayParser.getM1OverlayNumber("LD 22"));
        assertEquals(0, OverlayParser.getM1OverlayNumber("LD 22 X"));
        assertEquals(0, OverlayParser.getM1OverlayNumber("LD "));
        assertEquals(0, OverlayParser.getM1OverlayNumber("LD"));
        assertEquals("REQ", OverlayParser.getM1OverlayPrompt("REQ:"));
        assertNull(OverlayParser.getM1OverlayPrompt("12:"));
        assertEquals("", OverlayParser.getM1OverlayPrompt("."));
        assertEquals("", OverlayParser.getM1OverlayPrompt("=>"));
        OverlayParser.getM1OverlayNumber("LD 99999999999");
    }

    @Test
    public void passwordStringInsidePromptOnlyInsideAnOverlay() {
        // Password words in a prompt count only inside an overlay, never while logged out.
        assertFalse(parser.detectPasswordStringInsidePrompt("LPWD"));
        parser.parseM1Output("LD 22\r\n");
        assertTrue(parser.detectPasswordStringInsidePrompt("LPWD"));
        assertFalse(parser.detectPasswordStringInsidePrompt("REQ"));
    }
}
