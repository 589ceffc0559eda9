/*
 * Tests the display settings screen: turning the page, the size reported in full-screen mode, taps
 * on a turned screen, and saving the choice across a restart. The methods run in name order
 * because both change the shared DisplaySettings.rotation, which choose checks before changing it.
 * ink paints the session into a 176x176 image and finds the box around its dark pixels, which
 * shows which edge the text runs along.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.startSession();
    }

    /** Opens Display Settings, checks the current choice, chooses another and leaves by command. */
    static void choose(int rotation, String command) {
        Emulator.press(WebClient.session, WebClient.menuLabels[18]);
        Emulator.waitFor(() -> Emulator.current() instanceof CommandForm);
        CommandForm form = (CommandForm) Emulator.current();
        ChoiceGroup choice = (ChoiceGroup) form.get(0);
        assertEquals(WebClient.settingsLabels[40], choice.getLabel());
        // Rotations -1, 0 and 1 map to choice indices 0, 1 and 2; for example, rotation 1 must be
        // index 2.
        assertEquals(DisplaySettings.rotation + 1, choice.getSelectedIndex());
        choice.setSelectedIndex(rotation + 1, true);
        // ChoiceGroup.setSelectedIndex does not notify the listener, so the change is reported by
        // hand.
        form.itemStateChanged(choice);
        Emulator.waitFor(() -> DisplaySettings.rotation == rotation);
        Emulator.press(form, command);
    }

    /** The bounds {left, top, right, bottom} of the dark pixels the session paints on its 176x176 screen. */
    static int[] ink() {
        Image image = Image.createImage(176, 176);
        boolean[] done = {false};
        // Painting runs on the display's serial thread. done is a one-element array because the
        // lambda cannot assign a local variable.
        WebClient.instance.display.callSerially(() -> {
            WebClient.session.paint(image.getGraphics());
            done[0] = true;
        });
        Emulator.waitFor(() -> done[0]);
        int[] pixels = new int[176 * 176];
        image.getRGB(pixels, 0, 176, 0, 0, 176, 176);
        // Starting at 176 and -1 lets any dark pixel narrow the bounds; with none they stay {176,
        // 176, -1, -1}.
        int[] bounds = {176, 176, -1, -1};
        for (int i = 0; i < pixels.length; i++) {
            // A pixel counts as dark when its lowest byte, the blue channel of the ARGB value, is
            // below 0x80.
            if ((pixels[i] & 0xFF) < 0x80) {
                // i % 176 is x and i / 176 is y; for example, i = 530 gives x = 2 and y = 3.
                bounds[0] = Math.min(bounds[0], i % 176);
                bounds[1] = Math.min(bounds[1], i / 176);
                bounds[2] = Math.max(bounds[2], i % 176);
                bounds[3] = Math.max(bounds[3], i / 176);
            }
        }
        return bounds;
    }

    @Test
    public void a_rotationTurnsThePageSizeAndTaps() {
        BrowserCanvas session = WebClient.session;
        // band is two lines of the default font high.
        int band = 2 * Font.getDefaultFont().getHeight();
        assertTrue(ink()[3] < band);
        choose(1, WebClient.buttonLabels[4]);
        Emulator.waitFor(() -> Emulator.current() == session);
        int[] right = ink();
        // With rotation 1, the text stays in the left band and reaches the bottom band.
        assertTrue(right[2] < band && right[3] > 176 - band);
        session.setFullScreenMode(true);
        ink();
        // In full-screen mode with rotation 1, the session reports 220 wide and 176 high.
        assertEquals(220, session.getWidth());
        assertEquals(176, session.getHeight());
        session.setFullScreenMode(false);
        choose(0, WebClient.buttonLabels[4]);
        int[] left = ink();
        // With rotation 0, the text stays in the right band and reaches the top band.
        assertTrue(left[0] > 176 - band && left[1] < band);
        // Turned left, the left edge of the screen is the bottom of the page.
        session.open(Emulator.site + "/long");
        Emulator.waitFor(() -> session.address.endsWith("/long"));
        session.pointerPressed(10, 10);
        choose(-1, WebClient.buttonLabels[4]);
        assertEquals("line " + (176 / Font.getDefaultFont().getHeight() - 1), Emulator.drawn(session).get(1));
    }

    @Test
    public void b_savedChoiceOutlivesARestartAndBackIsNotKept() throws Exception {
        // buttonLabels[2] saves the choice and shows an alert with settingsLabels[25].
        choose(1, WebClient.buttonLabels[2]);
        Emulator.waitFor(() -> Emulator.current() instanceof Alert);
        assertEquals(WebClient.settingsLabels[25], ((Alert) Emulator.current()).getString());
        Emulator.relaunch();
        assertEquals(1, DisplaySettings.rotation);
        // After the restart, rotation 1 is restored and offscreen drawing is on.
        assertTrue(WebClient.session.offscreenEnabled);
        Emulator.show(WebClient.session);
        choose(-1, WebClient.buttonLabels[4]);
        // Leaving by buttonLabels[4] applies rotation -1 and turns offscreen drawing off, but the
        // next restart shows that this choice was not saved.
        assertFalse(WebClient.session.offscreenEnabled);
        Emulator.relaunch();
        assertEquals(1, DisplaySettings.rotation);
    }
}
