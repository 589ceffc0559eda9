import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

/**
 * The browsing session: the address on the first line and the page's text lines below it, from
 * the scroll position. Its commands run on a DispatchThread.
 */
public class BrowserCanvas extends BaseCanvas implements CommandListener {
    /**
     * The stored configuration; empty on a first run.
     */
    public static String configData = "";
    /**
     * OK and Cancel are shared by the quit alert, the SSL alert and EditForm; listeners tell them
     * apart by identity.
     */
    public static final Command okCommand = new Command(WebClient.dialogLabels[0], Command.OK, 1);
    public static final Command cancelCommand = new Command(WebClient.dialogLabels[1], Command.CANCEL, 1);
    private static final Command enterUrlCommand = new Command(WebClient.menuLabels[7], Command.SCREEN, 1);
    private static final Command displaySettingsCommand = new Command(WebClient.menuLabels[18], Command.SCREEN, 2);
    private static final Command minimizeCommand = new Command(WebClient.menuLabels[55], Command.SCREEN, 3);
    private static final Command exitCommand = new Command(WebClient.menuLabels[5], Command.EXIT, 4);
    private static final Command busyCancelCommand = new Command(WebClient.buttonLabels[1], Command.STOP, 1);
    /**
     * The command of the last callback, read by the static handleCommand.
     */
    private static Command command = null;
    public String startPage = null;
    public String address = "";
    private Vector lines = new Vector();
    private int scroll = 0;
    /**
     * The load in progress, null when idle. A load that is no longer this one changes nothing.
     */
    private ConnectionManager loader = null;
    private WebClient midlet = null;

    public BrowserCanvas(WebClient midlet) {
        this.midlet = midlet;
    }

    public void init() {
        addCommand(enterUrlCommand);
        addCommand(displaySettingsCommand);
        addCommand(minimizeCommand);
        addCommand(exitCommand);
        setCommandListener(this);
    }

    /**
     * A first run stores the configuration, so the next launch is not one.
     */
    public void start(boolean firstRun) {
        if (firstRun) {
            AppUtil.saveConfig();
        }
        if (!AppUtil.isEmpty(this.startPage)) {
            open(this.startPage);
        }
    }

    public void finishStartup() {
        if (this.midlet.startupScreen != null) {
            this.midlet.startupScreen.setStage(StartupCanvas.LAST_STAGE);
        }
    }

    public void shutdown() {
        cancelBusy();
    }

    public void commandAction(Command c, Displayable d) {
        // Kept in a static before the thread starts, so handleCommand reads it; a later callback
        // overwrites it.
        command = c;
        // Exit and busy-cancel get their own dispatch codes; every other command takes 0.
        new DispatchThread(c == exitCommand ? 1 : (c == busyCancelCommand ? 2 : 0), this).start();
    }

    /**
     * Runs the session's commands and those of the quit alert.
     */
    public static void handleCommand() {
        WebClient midlet = WebClient.instance;
        if (command == enterUrlCommand) {
            midlet.display.setCurrent(new EditForm());
        } else if (command == displaySettingsCommand) {
            midlet.display.setCurrent(new CommandForm());
        } else if (command == minimizeCommand) {
            // Set before the display is cleared; setCurrent(null) asks the platform to send the
            // program to the background.
            midlet.backgroundFlag = true;
            midlet.display.setCurrent(null);
        } else if (command == okCommand) {
            // OK of the quit alert ends the program: destroyApp first, then notifyDestroyed.
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
        } else {
            // Cancel of the quit alert and any other command return to the session.
            midlet.display.setCurrent(WebClient.session);
        }
    }

    public static void queryQuit() {
        showQuery(null, WebClient.dialogTextLabels[30], WebClient.session);
    }

    /**
     * Shows an alert with OK and Cancel until one is chosen.
     */
    public static void showQuery(String title, String text, CommandListener listener) {
        Alert alert = new Alert(title, text, null, AlertType.CONFIRMATION);
        alert.setTimeout(Alert.FOREVER);
        alert.addCommand(okCommand);
        alert.addCommand(cancelCommand);
        alert.setCommandListener(listener);
        WebClient.instance.display.setCurrent(alert);
    }

    public void open(String url) {
        // Replacing the loader makes show drop whatever an earlier load still delivers.
        this.loader = new ConnectionManager(url);
        addCommand(busyCancelCommand);
        repaint();
        this.loader.start();
    }

    /**
     * Stops the load in progress; the page that was shown stays.
     */
    public void cancelBusy() {
        // The thread is not stopped; clearing loader makes show ignore its result.
        this.loader = null;
        removeCommand(busyCancelCommand);
        repaint();
    }

    /**
     * Shows what a load gave, tags dropped, one line per text line, unless the load was stopped.
     */
    public void show(ConnectionManager from, String url, String page) {
        // Only the current load may change the page.
        if (this.loader != from) {
            return;
        }
        this.address = url;
        this.scroll = 0;
        this.lines.removeAllElements();
        StringBuffer line = new StringBuffer();
        boolean inTag = false;
        // One step past the end reads a '\n', which flushes the last line. Tags vanish with no
        // space, so "a<br>b" on one line gives "ab"; lines left blank are skipped. "<p>Page
        // /x</p>" gives "Page /x".
        for (int i = 0; i <= page.length(); i++) {
            char c = i < page.length() ? page.charAt(i) : '\n';
            if (c == '<') {
                inTag = true;
            } else if (c == '>') {
                inTag = false;
            } else if (c == '\n') {
                if (line.toString().trim().length() > 0) {
                    this.lines.addElement(line.toString().trim());
                }
                line.setLength(0);
            } else if (!inTag) {
                line.append(c);
            }
        }
        cancelBusy();
    }

    protected void onRender(GraphicsWrapper view) {
        int lineHeight = Font.getDefaultFont().getHeight();
        view.setColor(0xFFFFFF);
        view.fillRect(0, 0, getWidth(), getHeight());
        view.setColor(0);
        // While a load runs the first line shows the progress label instead of the address.
        view.drawString(this.loader == null ? this.address : WebClient.progressLabels[0], 0, 0);
        // Page lines start one line below the address and stop at the first that would begin below
        // the screen.
        for (int i = this.scroll, y = lineHeight; (i < this.lines.size()) && (y < getHeight()); i++, y += lineHeight) {
            view.drawString((String) this.lines.elementAt(i), 0, y);
        }
    }

    private int rows() {
        // Page lines that fit under the address line, e.g. 320 / 16 - 1 = 19.
        return getHeight() / Font.getDefaultFont().getHeight() - 1;
    }

    /**
     * UP scrolls count lines up, DOWN down; other keys do nothing.
     */
    private void scrollKey(int keyCode, int count) {
        if ((keyCode == UP) || (keyCode == DOWN)) {
            // Clamped to 0..size - rows, so the last screen stays full: 60 lines and 19 rows give
            // at most 41. With fewer lines than rows the upper bound is negative and max keeps 0.
            this.scroll = Math.max(0, Math.min(this.scroll + (keyCode == UP ? -count : count), this.lines.size() - rows()));
            repaint();
        }
    }

    protected void onKeyPressed(int keyCode) {
        scrollKey(keyCode, 1);
    }

    protected void onKeyRepeated(int keyCode) {
        scrollKey(keyCode, 1);
    }

    public void onKeyHeld(int keyCode) {
        scrollKey(keyCode, rows());
    }

    protected void onPointerPressed(int x, int y) {
        // A tap in the upper half scrolls a screenful up, one in the lower half down.
        scrollKey(y < getHeight() / 2 ? UP : DOWN, rows());
    }
}
