import java.util.TimerTask;

/**
 * A canvas action run once by a Timer. Action 1 sends the held key to the canvas.
 */
public class DelayedAction extends TimerTask {
    private int action = 0;
    private BaseCanvas canvas = null;

    public DelayedAction(int action, BaseCanvas canvas) {
        this.action = action;
        this.canvas = canvas;
    }

    public void run() {
        // Other action numbers do nothing.
        if (this.action == 1) {
            this.canvas.fireLastKey();
        }
    }
}
