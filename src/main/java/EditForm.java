import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

/**
 * The Enter URL form: OK opens the address in the session, and is there only while the field is
 * not empty.
 */
public class EditForm extends Form implements CommandListener, ItemStateListener {
    /**
     * Starts with the session's current address; holds up to 1024 characters.
     */
    private TextField urlField = new TextField(WebClient.dialogTextLabels[2], WebClient.session.address, 1024, TextField.URL);

    public EditForm() {
        super(WebClient.menuLabels[7]);
        append(this.urlField);
        addCommand(BrowserCanvas.okCommand);
        addCommand(BrowserCanvas.cancelCommand);
        setCommandListener(this);
        setItemStateListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        // Only Cancel is told apart; any other command is OK.
        new DispatchThread(c == BrowserCanvas.cancelCommand ? 2 : 0, this).start();
    }

    public void itemStateChanged(Item item) {
        new DispatchThread(1, this).start();
    }

    public void handleItemChanged() {
        // OK goes while the field is empty and comes back with the first character; adding a
        // command already present changes nothing.
        if (AppUtil.isEmpty(this.urlField.getString())) {
            removeCommand(BrowserCanvas.okCommand);
        } else {
            addCommand(BrowserCanvas.okCommand);
        }
    }

    public void handleCommand() {
        // The session is shown first, so the SSL alert of an https address stays on top of it.
        handleCancel();
        WebClient.session.open(this.urlField.getString());
    }

    public void handleCancel() {
        WebClient.instance.display.setCurrent(WebClient.session);
    }
}
