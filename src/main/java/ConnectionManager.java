import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Loads one page on its own thread and hands the session its text or an error. An https address
 * first asks, through the SSL alert, whether to load it as it is or over http.
 */
public class ConnectionManager implements Runnable, CommandListener {
    /**
     * The load waiting for the SSL alert, and the alert's chosen command.
     */
    private static ConnectionManager pending = null;
    private static Command command = null;
    private String url = null;

    public ConnectionManager(String url) {
        this.url = url;
    }

    public void start() {
        // Only https goes through the alert. pending holds a single load, so a second https load
        // before an answer takes its place.
        if (this.url.startsWith("https://")) {
            pending = this;
            new DispatchThread(1, this).start();
        } else {
            new Thread(this).start();
        }
    }

    public static void showSslAlert() {
        // The load is the alert's listener, so its commandAction receives OK or Cancel.
        BrowserCanvas.showQuery(WebClient.settingsLabels[47], WebClient.dialogTextLabels[73], pending);
    }

    public void commandAction(Command c, Displayable d) {
        command = c;
        new DispatchThread(0, this).start();
    }

    /**
     * OK loads the address as it is, Cancel loads it over http.
     */
    public static void handleCommand() {
        if (command != BrowserCanvas.okCommand) {
            pending.url = "http://" + pending.url.substring(8);
        }
        // The session is shown again before the load thread starts.
        WebClient.instance.display.setCurrent(WebClient.session);
        new Thread(pending).start();
    }

    public void run() {
        String page;
        try {
            HttpConnection connection = (HttpConnection) Connector.open(this.url);
            try {
                int code = connection.getResponseCode();
                if (code == HttpConnection.HTTP_OK) {
                    InputStream in = connection.openInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    // Read one byte at a time to the end; the whole body is kept in memory.
                    for (int b = in.read(); b != -1; b = in.read()) {
                        body.write(b);
                    }
                    in.close();
                    // Decoded as UTF-8 whatever the server declares.
                    page = new String(body.toByteArray(), "UTF-8");
                } else {
                    // Two labels on two lines, the second followed by the status code, e.g. 404.
                    page = WebClient.pageErrorLabels[0] + "\n" + WebClient.pageErrorLabels[2] + code;
                }
            } finally {
                // Closed whether the body was read or an exception left the block.
                connection.close();
            }
        } catch (IOException exception) {
            page = WebClient.pageErrorLabels[0] + "\n" + WebClient.pageErrorLabels[3];
        }
        // Success or error, the result goes to the session, which ignores it unless this load is
        // still current.
        WebClient.session.show(this, this.url, page);
    }
}
