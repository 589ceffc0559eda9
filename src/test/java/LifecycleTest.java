/*
 * Runs the program's life cycle in one shared emulator. The a_ to e_ names fix the run order,
 * because each step depends on the state the previous one left. The steps are a first launch, a
 * relaunch on the same record store, platform detection, pause and resume, and exit. The exit test
 * must run last because it ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import javax.microedition.lcdui.Alert;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifecycleTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    /**
     * Any key enters once the startup canvas is at its last stage. The test then waits for the
     * session to become current.
     */
    static void enter(StartupCanvas startup) throws Exception {
        Emulator.waitFor(() -> Emulator.current() == startup);
        startup.keyPressed(-5);
        startup.keyReleased(-5);
        Emulator.waitFor(() -> Emulator.current() == WebClient.session);
    }

    @Test
    public void a_firstLaunchShowsStartupThenTheStartPage() throws Exception {
        StartupCanvas startup = WebClient.instance.startupScreen;
        Emulator.waitFor(() -> Emulator.current() == startup);
        assertEquals(1, startup.status);
        // The first-run label 9 with the last-stage label 25 shows that startup is already at
        // LAST_STAGE.
        assertEquals(Arrays.asList(WebClient.startupLabels[9], WebClient.startupLabels[25]), Emulator.drawn(startup));
        enter(startup);
        assertEquals(0, startup.status);
        Emulator.waitFor(() -> Emulator.drawn(WebClient.session).contains("Page /start"));
        assertEquals(Emulator.site + "/start", Emulator.drawn(WebClient.session).get(0));
        // init re-reads record 1, where the first run saved rotation -1 as the text "-1".
        AppUtil.init();
        assertEquals("-1", BrowserCanvas.configData);
    }

    @Test
    public void b_secondLaunchIsNotAFirstRun() throws Exception {
        Emulator.relaunch();
        StartupCanvas startup = WebClient.instance.startupScreen;
        // The record now exists, so the startup screen shows label 1 instead of the first-run
        // label 9.
        assertFalse(startup.firstRun);
        assertEquals(Arrays.asList(WebClient.startupLabels[1], WebClient.startupLabels[25]), Emulator.drawn(startup));
        // Stage 1 draws the two labels joined at half height, as the second drawn string.
        startup.setStage(1);
        assertEquals(WebClient.startupLabels[0] + WebClient.startupLabels[2], Emulator.drawn(startup).get(1));
        // finishStartup returns startup to LAST_STAGE, so the key that enter sends works.
        WebClient.session.finishStartup();
        enter(startup);
    }

    @Test
    public void c_platformTypeFollowsThePlatform() {
        String emulator = System.getProperty("microedition.platform");
        // Matching lower-cases the property, so "MOT-V3" and "SAMSUNG-SGH" match, while "Other"
        // matches no prefix.
        String[] platforms = {"Nokia6300", "MOT-V3", "SonyEricssonK750i", "SIE-S65", "SAMSUNG-SGH", "Other"};
        int[] types = {0, 1, 2, 3, 4, -1};
        for (int i = 0; i < platforms.length; i++) {
            System.setProperty("microedition.platform", platforms[i]);
            AppUtil.preInit();
            assertEquals(platforms[i], types[i], AppUtil.platformType);
        }
        System.setProperty("microedition.platform", emulator);
        AppUtil.preInit();
        // The emulator's own platform string matches none of the prefixes.
        assertEquals(-1, AppUtil.platformType);
    }

    @Test
    public void d_resumeShowsStartupAgainUnlessMinimized() throws Exception {
        // A plain pause and resume shows the startup screen again, which enter waits for.
        WebClient.instance.pauseApp();
        WebClient.instance.startApp();
        enter(WebClient.instance.startupScreen);
        // menuLabels[55] is Minimize. It runs on a DispatchThread, so the test waits for the flag.
        Emulator.press(WebClient.session, WebClient.menuLabels[55]);
        Emulator.waitFor(() -> WebClient.instance.backgroundFlag);
        WebClient.instance.pauseApp();
        WebClient.instance.startApp();
        // After minimizing, resume stays on the session. The sleep gives any switch to another
        // screen time to happen.
        Thread.sleep(200);
        assertEquals(WebClient.session, Emulator.current());
    }

    @Test
    public void e_exitAsksThenStopsTheLoadAndEnds() throws Exception {
        // The 3 s /slow reply keeps the busy Cancel command present while exit is asked.
        WebClient.session.open(Emulator.site + "/slow");
        // Cancel (dialogLabels[1]) first keeps the program running, then OK (dialogLabels[0])
        // quits. The session is shown before each round because the alert replaced it.
        for (String answer : new String[] {WebClient.dialogLabels[1], WebClient.dialogLabels[0]}) {
            Emulator.show(WebClient.session);
            Emulator.press(WebClient.session, WebClient.menuLabels[5]);
            Emulator.waitFor(() -> Emulator.current() instanceof Alert);
            Alert alert = (Alert) Emulator.current();
            assertEquals(WebClient.dialogTextLabels[30], alert.getString());
            assertTrue(Emulator.has(alert, WebClient.dialogLabels[1]));
            Emulator.press(alert, answer);
        }
        Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != WebClient.instance);
        // After exit, the busy Cancel command (buttonLabels[1]) is gone from the session.
        assertFalse(Emulator.has(WebClient.session, WebClient.buttonLabels[1]));
        // By now the /slow reply has come, yet the address is still /start, so the abandoned load
        // changed nothing.
        Thread.sleep(3500);
        assertEquals(Emulator.site + "/start", WebClient.session.address);
    }
}
