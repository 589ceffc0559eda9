/*
 * Lets the user pick one of three screen rotations and applies the choice at once, while Save also
 * stores it. Each choice change and each command starts a new DispatchThread, tagged 1 for a
 * change and 0 for a command. commandAction stores the chosen command in a field that
 * handleCommand reads.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

/**
 * The Display Settings form: the screen rotation, applied as soon as it is chosen.
 */
public class CommandForm extends Form implements CommandListener, ItemStateListener {
    private static final Command saveCommand = new Command(WebClient.buttonLabels[2], Command.OK, 1);
    private static final Command backCommand = new Command(WebClient.buttonLabels[4], Command.BACK, 2);
    /**
     * Choices in rotation order: -1, 0, 1.
     */
    private ChoiceGroup rotationChoice = new ChoiceGroup(WebClient.settingsLabels[40], Choice.EXCLUSIVE,
            new String[] {WebClient.settingsLabels[44], WebClient.settingsLabels[41], WebClient.settingsLabels[42]}, null);
    /**
     * Set by commandAction before its DispatchThread starts, and read by handleCommand.
     */
    private Command command = null;

    public CommandForm() {
        super(WebClient.menuLabels[18]);
        // The index is rotation + 1, so -1 selects index 0 and 1 selects index 2. The rotation
        // must be -1, 0 or 1 here.
        this.rotationChoice.setSelectedIndex(DisplaySettings.rotation + 1, true);
        append(this.rotationChoice);
        addCommand(saveCommand);
        addCommand(backCommand);
        setCommandListener(this);
        setItemStateListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        this.command = c;
        new DispatchThread(0, this).start();
    }

    public void itemStateChanged(Item item) {
        new DispatchThread(1, this).start();
    }

    public void handleItemChanged() {
        // Inverse of the constructor's mapping. For example, index 2 gives rotation 1.
        DisplaySettings.rotation = this.rotationChoice.getSelectedIndex() - 1;
        // Uses the same rule AppUtil.configure applies at launch: offscreen drawing only while
        // rotated.
        WebClient.session.offscreenEnabled = DisplaySettings.rotation != -1;
        BaseCanvas.clearOffscreen();
    }

    /**
     * Save stores the configuration and says so; both commands return to the session.
     */
    public void handleCommand() {
        // Save stores the rotation that handleItemChanged already applied. The alert shows first
        // and then gives way to the session.
        if (this.command == saveCommand) {
            AppUtil.saveConfig();
            WebClient.instance.display.setCurrent(new Alert(null, WebClient.settingsLabels[25], null, AlertType.CONFIRMATION), WebClient.session);
        } else {
            // Back keeps the applied rotation in force for this run but does not store it, so the
            // next launch reads the old record.
            WebClient.instance.display.setCurrent(WebClient.session);
        }
    }
}
