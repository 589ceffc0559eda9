/**
 * Worker thread that runs one handler of its target.
 * <p>
 * The <code>action</code> field selects which handler method of
 * <code>target</code> is invoked when {@link #run()} executes.
 * </p>
 */
final class DispatchThread extends Thread {
    private Object target = null;
    private int action = 0;

    /**
     * Creates a callback dispatcher for {@code target}.
     *
     * @param callbackId selects the handler to invoke.
     * @param target     the object whose callback should be invoked.
     */
    public DispatchThread(int callbackId, Object target) {
        this.action = callbackId;
        this.target = target;
    }

    /**
     * Invokes one supported handler on {@code target}; unsupported targets or
     * action IDs are ignored.
     */
    public final void run() {
        // Targets are checked in this order and only the first matching type is served. Unknown
        // action IDs are ignored.
        if (this.target instanceof CommandForm) {
            CommandForm formTarget = (CommandForm) this.target;

            switch (this.action) {
                case ACTION_COMMAND:
                    formTarget.handleCommand();
                    return;

                case ACTION_ITEM_CHANGED:
                    formTarget.handleItemChanged();
                    break;
            }
            return;
        }
        if (this.target instanceof EditForm) {
            EditForm editTarget = (EditForm) this.target;

            switch (this.action) {
                case ACTION_COMMAND:
                    editTarget.handleCommand();
                    return;

                case ACTION_ITEM_CHANGED:
                    editTarget.handleItemChanged();
                    return;

                case ACTION_CANCEL:
                    editTarget.handleCancel();
                    break;
            }

            return;
        }
        // Static handlers are called here, so the target instance only selects the branch.
        if (this.target instanceof ConnectionManager) {


            switch (this.action) {
                case ACTION_COMMAND:
                    ConnectionManager.handleCommand();
                    return;

                case ACTION_SSL_ALERT:
                    ConnectionManager.showSslAlert();
                    break;
            }

            return;
        }
        if (this.target instanceof BrowserCanvas) {
            BrowserCanvas browserTarget = (BrowserCanvas) this.target;

            switch (this.action) {
                case ACTION_COMMAND:
                    BrowserCanvas.handleCommand();
                    return;

                case ACTION_QUIT_QUERY:
                    BrowserCanvas.queryQuit();
                    return;

                case ACTION_CANCEL_BUSY:
                    browserTarget.cancelBusy();
                    break;
            }

        }
    }

    /**
     * IDs are shared between target types. 1 is item-changed for forms, the SSL alert for
     * ConnectionManager and the quit query for BrowserCanvas. 2 is cancel for EditForm and
     * cancel-busy for BrowserCanvas.
     */
    private static final int ACTION_COMMAND = 0;
    private static final int ACTION_ITEM_CHANGED = 1;
    private static final int ACTION_CANCEL = 2;
    private static final int ACTION_CANCEL_BUSY = 2;
    private static final int ACTION_QUIT_QUERY = 1;
    private static final int ACTION_SSL_ALERT = 1;
}
