/**
 * The screen shown while the session starts. Its last stage waits for a key or a tap to enter the
 * browser.
 */
public class StartupCanvas extends BaseCanvas {
    /**
     * The stage at which a key or tap enters the browser; finishStartup sets it.
     */
    public static final int LAST_STAGE = 2;
    /**
     * 1 until the user enters the browser, then 0.
     */
    public int status = 1;
    public boolean firstRun = false;
    private int stage = 0;
    private WebClient midlet = null;

    public StartupCanvas(WebClient midlet) {
        this.midlet = midlet;
    }

    public void setStage(int stage) {
        this.stage = stage;
        repaint();
    }

    protected void onRender(GraphicsWrapper view) {
        view.setColor(0xFFFFFF);
        view.fillRect(0, 0, getWidth(), getHeight());
        view.setColor(0);
        view.drawString(this.firstRun ? WebClient.startupLabels[9] : WebClient.startupLabels[1], 0, 0);
        if (this.stage == LAST_STAGE) {
            view.drawString(WebClient.startupLabels[25], 0, getHeight() / 2);
        } else if (this.stage == 1) {
            view.drawString(WebClient.startupLabels[0] + WebClient.startupLabels[2], 0, getHeight() / 2);
        }
    }

    protected void onKeyPressed(int keyCode) {
        enter();
    }

    protected void onPointerPressed(int x, int y) {
        enter();
    }

    private void enter() {
        // Keys and taps before the last stage are ignored.
        if (this.stage == LAST_STAGE) {
            this.status = 0;
            this.midlet.display.setCurrent(WebClient.session);
        }
    }
}
