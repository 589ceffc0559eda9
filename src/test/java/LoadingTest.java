/*
 * End-to-end tests of page loading in the emulated browser: typing an address into the Enter URL
 * form, when its OK command is offered, the prompt before an https load, error pages, and
 * cancelling a slow load. One browser session is started before all tests and shared, so each test
 * begins on whatever page the last one left and compares what the session draws before and after.
 * The helpers chain: type opens the form and puts in the address, load presses OK on it, and shown
 * waits until the load has ended before reading the drawn lines.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextField;
import org.junit.BeforeClass;
import org.junit.Test;

public class LoadingTest {
    static BrowserCanvas session;

    @BeforeClass
    public static void start() throws Exception {
        session = Emulator.startSession();
        // The session opens its start page on its own; no test may run until that first load has
        // reached an address ending in /start.
        Emulator.waitFor(() -> session.address.endsWith("/start"));
    }

    /** Opens Enter URL and types the address; returns the form, its field showing the old address. */
    static EditForm type(String url) {
        Emulator.press(session, WebClient.menuLabels[7]);
        Emulator.waitFor(() -> Emulator.current() instanceof EditForm);
        EditForm form = (EditForm) Emulator.current();
        TextField field = (TextField) form.get(0);
        // The field must start out holding the session's current address, not an empty string.
        assertEquals(session.address, field.getString());
        field.setString(url);
        // TextField.setString does not notify the form's listener in MIDP, so the change is
        // reported by hand; without it the form would not re-check whether to offer OK.
        form.itemStateChanged(field);
        return form;
    }

    /** Waits until the session has loaded the address, and gives what it draws. */
    static List<String> shown(String url) {
        // The address alone can match while the load is still running, because buttonLabels[1]
        // stays on the session while it is busy, as cancelWhileBusyKeepsThePageShown shows; all
        // three conditions together mark a finished load.
        Emulator.waitFor(() -> Emulator.current() == session && session.address.equals(url) && !Emulator.has(session, WebClient.buttonLabels[1]));
        return Emulator.drawn(session);
    }

    /** Enters the address with OK and waits for the load to end. */
    static List<String> load(String url) {
        Emulator.press(type(url), WebClient.dialogLabels[0]);
        return shown(url);
    }

    @Test
    public void enterUrlShowsThePageTextAndReplacesIt() {
        // The /long page draws more than three lines, so only the address, the heading and the
        // first text line are compared.
        assertEquals(Arrays.asList(Emulator.site + "/long", "Page /long", "line 1"), load(Emulator.site + "/long").subList(0, 3));
        // The /start page draws exactly two lines, so the whole list is compared; this also checks
        // that nothing of /long is left over.
        assertEquals(Arrays.asList(Emulator.site + "/start", "Page /start"), load(Emulator.site + "/start"));
    }

    @Test
    public void okOnlyWhileTheFieldHoldsAnAddressAndCancelChangesNothing() {
        List<String> before = Emulator.drawn(session);
        EditForm form = type("");
        // An empty field must remove OK (dialogLabels[0]), and one character must bring it back.
        Emulator.waitFor(() -> !Emulator.has(form, WebClient.dialogLabels[0]));
        ((TextField) form.get(0)).setString("x");
        form.itemStateChanged(form.get(0));
        Emulator.waitFor(() -> Emulator.has(form, WebClient.dialogLabels[0]));
        // dialogLabels[1] leaves the form, and the page drawn must be the same as before the form
        // opened.
        Emulator.press(form, WebClient.dialogLabels[1]);
        Emulator.waitFor(() -> Emulator.current() == session);
        assertEquals(before, Emulator.drawn(session));
    }

    static String closedPort() throws Exception {
        // Binding to port 0 takes a free port, and try-with-resources closes the socket before the
        // address is used, so a connection to it is expected to be refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "127.0.0.1:" + socket.getLocalPort();
        }
    }

    static void answerSslAlert(String url, String answer) {
        Emulator.press(type(url), WebClient.dialogLabels[0]);
        Emulator.waitFor(() -> Emulator.current() instanceof Alert);
        Alert alert = (Alert) Emulator.current();
        assertEquals(WebClient.settingsLabels[47], alert.getTitle());
        assertEquals(WebClient.dialogTextLabels[73], alert.getString());
        Emulator.press(alert, answer);
    }

    @Test
    public void httpsAsksFirstCancelUsesHttpAndOkTriesHttps() throws Exception {
        // Answering the prompt with dialogLabels[1] must load the same path over plain http, so
        // shown waits for the http address.
        answerSslAlert(Emulator.site.replace("http:", "https:") + "/long", WebClient.dialogLabels[1]);
        assertEquals("Page /long", shown(Emulator.site + "/long").get(1));
        String https = "https://" + closedPort() + "/";
        answerSslAlert(https, WebClient.dialogLabels[0]);
        // Answering with dialogLabels[0] goes to https on a port where nothing listens, and the
        // error page shows the address, pageErrorLabels[0] and the trimmed pageErrorLabels[3].
        assertEquals(Arrays.asList(https, WebClient.pageErrorLabels[0], WebClient.pageErrorLabels[3].trim()), shown(https));
    }

    @Test
    public void loadErrorsShowTheirCause() throws Exception {
        // A missing page shows pageErrorLabels[2] with the status code appended, here 404.
        assertEquals(Arrays.asList(Emulator.site + "/none", WebClient.pageErrorLabels[0], WebClient.pageErrorLabels[2] + 404),
                load(Emulator.site + "/none"));
        String closed = "http://" + closedPort() + "/";
        assertEquals(Arrays.asList(closed, WebClient.pageErrorLabels[0], WebClient.pageErrorLabels[3].trim()), load(closed));
    }

    @Test
    public void cancelWhileBusyKeepsThePageShown() throws Exception {
        List<String> before = Emulator.drawn(session);
        Emulator.press(type(Emulator.site + "/slow"), WebClient.dialogLabels[0]);
        // The first drawn line becomes progressLabels[0] while /slow loads; only then can
        // buttonLabels[1] be pressed to cancel.
        Emulator.waitFor(() -> Emulator.current() == session && Emulator.drawn(session).get(0).equals(WebClient.progressLabels[0]));
        Emulator.press(session, WebClient.buttonLabels[1]);
        Emulator.waitFor(() -> !Emulator.has(session, WebClient.buttonLabels[1]));
        // The wait gives the cancelled /slow response time to arrive, so the assertion shows that
        // it does not replace the page.
        Thread.sleep(3500);
        assertEquals(before, Emulator.drawn(session));
    }
}
