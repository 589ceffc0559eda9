/*
 * Checks BrowserCanvas drawing and scrolling against a 60-line page from the test server. It reads
 * the drawn strings through Emulator.drawn and measures scroll by the number in the first drawn
 * page line. The page loads once for the class, so all tests share one scroll position. Each test
 * therefore asserts moves relative to its own starting top().
 */
import static org.junit.Assert.assertEquals;

import java.util.List;
import javax.microedition.lcdui.Font;
import org.junit.BeforeClass;
import org.junit.Test;

public class CanvasTest {
    static BrowserCanvas session;
    static int rows;

    @BeforeClass
    public static void loadLongPage() throws Exception {
        session = Emulator.startSession();
        session.open(Emulator.site + "/long");
        // open loads on another thread, so the test waits until the parsed page is drawn.
        Emulator.waitFor(() -> Emulator.drawn(session).contains("line 1"));
        // Same formula as BrowserCanvas.rows: the screen's rows less the address line.
        rows = session.getHeight() / Font.getDefaultFont().getHeight() - 1;
    }

    /** The number of the first page line drawn; "Page /long" is line 0. */
    static int top() {
        List<String> lines = Emulator.drawn(session);
        return lines.get(1).startsWith("line ") ? Integer.parseInt(lines.get(1).substring(5)) : 0;
    }

    static void tap(int key) {
        session.keyPressed(key);
        session.keyReleased(key);
    }

    @Test
    public void drawsTheAddressThenTheLinesThatFit() {
        List<String> lines = Emulator.drawn(session);
        assertEquals(Emulator.site + "/long", lines.get(0));
        assertEquals("Page /long", lines.get(1));
        int lineHeight = Font.getDefaultFont().getHeight();
        // The address plus page lines drawn while y < height is the ceiling of height /
        // lineHeight. For example, height 100 and line height 16 draw at y 0 to 96, which is 7
        // strings.
        assertEquals((session.getHeight() + lineHeight - 1) / lineHeight, lines.size());
    }

    @Test
    public void upAndDownScrollALineOtherKeysDoNot() {
        int top = top();
        // The test relies on -2 scrolling down and -1 up. The digit, soft and select codes that
        // follow must leave the position alone.
        tap(-2);
        assertEquals(top + 1, top());
        for (int key : new int[] {'8', '2', -6, -7, -5}) {
            tap(key);
        }
        assertEquals(top + 1, top());
        tap(-1);
        assertEquals(top, top());
    }

    @Test
    public void holdingAKeyScrollsAScreenfulUntilRealRepeatsCome() throws Exception {
        int top = top();
        session.keyPressed(-2);
        Thread.sleep(1000);
        session.keyReleased(-2);
        // That is one line for the press plus a screenful from the emulated hold.
        assertEquals(top + 1 + rows, top());
        session.keyPressed(-2);
        Thread.sleep(400);
        session.keyReleased(-2);
        // A 400 ms hold ends before the hold fires, and the later wait shows no late screenful.
        // The test expects the hold delay to lie between 400 ms and 1 s.
        Thread.sleep(600);
        assertEquals(top + 2 + rows, top());
        // A second key while the first is held suspends the emulation until a release.
        session.keyPressed(-1);
        session.keyPressed(-2);
        Thread.sleep(1000);
        session.keyReleased(-2);
        session.keyReleased(-1);
        assertEquals(top + 2 + rows, top());
        // After a real repeat the timer is not armed again, and repeats scroll a line.
        session.keyRepeated(-1);
        session.keyPressed(-1);
        Thread.sleep(1000);
        session.keyReleased(-1);
        // Trace: top + 2 + rows, less one line for the repeat and one for the press, gives top +
        // rows, with no screenful added.
        assertEquals(top + rows, top());
    }

    @Test
    public void tapsScrollAScreenfulByHalf() {
        int top = top();
        // A tap in the lower half scrolls down a screenful, and one in the upper half scrolls up
        // one.
        session.pointerPressed(10, session.getHeight() - 10);
        assertEquals(top + rows, top());
        session.pointerPressed(10, 10);
        assertEquals(top, top());
    }
}
