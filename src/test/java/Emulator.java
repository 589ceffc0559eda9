/*
 * Starts the program once per JVM in a headless emulator next to a local HTTP server, and lets
 * tests read and drive it. The first start call opens the server, writes a descriptor whose
 * Start-Page points at it, launches the emulator on its own thread and waits for the startup
 * screen. Later calls return at once. drawn paints a canvas into a recording Graphics on the
 * display's serial queue. command, has and press reach the emulator's Displayable internals by
 * reflection, and waitFor polls any condition.
 */
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Test helper: WebClient started once a JVM in the headless emulator, with a descriptor whose
 * Start-Page is a page of a server on 127.0.0.1; and what the user sees and presses.
 */
class Emulator {
    static String site;

    /** Serves /start, /long (60 numbered lines), /slow (after 3 s); any other path is a 404. */
    static synchronized void start() throws Exception {
        // site doubles as the started flag, and synchronized keeps concurrent callers from
        // starting a second server and emulator.
        if (site != null) {
            return;
        }
        // Port 0 lets the system pick a free port, which is read back into site below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            StringBuilder page = new StringBuilder("<html><body>\n<p>Page " + path + "</p>\n");
            for (int i = 1; path.equals("/long") && i <= 60; i++) {
                page.append("line ").append(i).append("<br>\n");
            }
            if (path.equals("/slow")) {
                try {
                    // The 3 s delay keeps a load in progress while tests act on the session.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                }
            }
            byte[] body = page.append("</body></html>").toString().getBytes("UTF-8");
            boolean found = path.matches("/(start|long|slow)");
            // For unknown paths, a length of -1 tells HttpServer the response has no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        site = "http://127.0.0.1:" + server.getAddress().getPort();
        File jad = File.createTempFile("webclient", ".jad");
        try (FileWriter out = new FileWriter(jad)) {
            out.write("Start-Page: " + site + "/start\n");
        }
        new Thread(() -> org.microemu.app.Headless.main(new String[] {
            "--usesystemclassloader", "--rms", "memory", "WebClient", "--propertiesjad", jad.getPath()})).start();
        // Ready once the session exists and the startup canvas is current.
        waitFor(() -> WebClient.session != null && current() instanceof StartupCanvas);
    }

    /** Starts the program and shows its browser session. */
    static BrowserCanvas startSession() throws Exception {
        start();
        show(WebClient.session);
        return WebClient.session;
    }

    static void waitFor(BooleanSupplier condition) {
        // Polls up to 500 times at 20 ms, about 10 s, then checks once more so that a timeout
        // fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    static Displayable current() {
        return WebClient.instance.display.getCurrent();
    }

    static void show(Displayable screen) throws Exception {
        WebClient.instance.display.setCurrent(screen);
        waitFor(() -> current() == screen);
    }

    /** The strings the canvas draws, in order. */
    static List<String> drawn(BaseCanvas canvas) {
        List<String> texts = new ArrayList<>();
        // Only drawString text is kept, while color and fill calls are swallowed. The list holds
        // the drawn strings in paint order.
        Graphics recorder = new Graphics() {
            public void drawString(String text, int x, int y, int anchor) {
                texts.add(text);
            }

            public void setColor(int color) {
            }

            public void fillRect(int x, int y, int width, int height) {
            }
        };
        // Painted on the emulator's event thread, as its own paints are: they share one renderer.
        boolean[] done = {false};
        WebClient.instance.display.callSerially(() -> {
            canvas.paint(recorder);
            done[0] = true;
        });
        // done is set on the event thread, and the test thread waits for it before reading texts.
        waitFor(() -> done[0]);
        return texts;
    }

    static Object call(Object target, String name) {
        try {
            // name must be a no-argument method declared on Displayable itself. Any reflective
            // failure becomes a RuntimeException.
            Method method = Displayable.class.getDeclaredMethod(name);
            method.setAccessible(true);
            return method.invoke(target);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static boolean has(Displayable screen, String label) {
        return command(screen, label) != null;
    }

    static Command command(Displayable screen, String label) {
        // The first command whose label matches wins, and null means none.
        for (Object command : (Vector<?>) call(screen, "getCommands")) {
            if (((Command) command).getLabel().equals(label)) {
                return (Command) command;
            }
        }
        return null;
    }

    /** Chooses the command as the emulator does: the screen's listener gets it. */
    static void press(Displayable screen, String label) {
        Command command = command(screen, label);
        // Fails the test when the label is absent, for example an OK command that was removed.
        if (command == null) {
            fail(label + " is not on " + screen);
        }
        ((CommandListener) call(screen, "getCommandListener")).commandAction(command, screen);
    }

    /** Starts the program again on the same record store, as a second launch does. */
    static void relaunch() throws Exception {
        // WebClient's private firstStart is set back to true between destroyApp and startApp.
        // LifecycleTest checks that the outcome is a startup screen not marked firstRun.
        Field firstStart = WebClient.class.getDeclaredField("firstStart");
        firstStart.setAccessible(true);
        WebClient.instance.destroyApp(true);
        firstStart.set(WebClient.instance, true);
        WebClient.instance.startApp();
    }
}
