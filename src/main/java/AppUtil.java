/*
 * Reads the device platform into a type code and moves the rotation setting between
 * DisplaySettings and the "config" record store. postInit reads the text that init leaves in
 * BrowserCanvas.configData, and configure reads the rotation that postInit sets, so the three must
 * run in that order. saveConfig writes the rotation back as decimal text.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Start-up steps and shared helpers: the platform, the configuration record and its settings.
 */
public class AppUtil {
    /**
     * -1 unknown, 0 Nokia, 1 Motorola, 2 SonyEricsson, 3 Siemens, 4 Samsung.
     */
    public static int platformType = -1;
    /**
     * An entry's index is the platformType it sets, so reordering this array changes the codes.
     */
    private static final String[] platforms = {"nokia", "mot", "sonyericsson", "sie", "samsung"};
    private static final String configStore = "config";

    public static boolean isEmpty(String text) {
        return (text == null) || (text.length() == 0);
    }

    /**
     * Example: "MOT-V3" lower-cases to "mot-v3", which starts with the prefix at index 1, so
     * platformType becomes 1. A null property or no matching prefix leaves -1.
     */
    public static void preInit() {
        String platform = System.getProperty("microedition.platform");
        // Reset first, so a later call with a different property does not keep the old code.
        platformType = -1;
        for (int i = 0; (platform != null) && (i < platforms.length); i++) {
            if (platform.toLowerCase().startsWith(platforms[i])) {
                platformType = i;
            }
        }
    }

    /**
     * Loads the configuration record; "" when there is none.
     */
    public static void init() {
        try {
            // With create set to false, a missing store throws, and the catch turns that into the
            // empty first-run configuration.
            RecordStore store = RecordStore.openRecordStore(configStore, false);
            // Record 1 is the only record used. Its bytes are decoded with the platform's default
            // encoding.
            BrowserCanvas.configData = new String(store.getRecord(1));
            store.closeRecordStore();
        } catch (Exception exception) {
            BrowserCanvas.configData = "";
        }
    }

    /**
     * Stores the settings (the rotation) as the configuration record.
     */
    public static void saveConfig() {
        // configData is updated before the store is touched, so it holds the new text whatever the
        // store then does. For example, rotation 0 is stored as "0".
        BrowserCanvas.configData = String.valueOf(DisplaySettings.rotation);
        byte[] data = BrowserCanvas.configData.getBytes();
        try {
            RecordStore store = RecordStore.openRecordStore(configStore, true);
            // In a fresh store, addRecord gives ID 1, the ID that init and setRecord use.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception exception) {
        }
    }

    public static void postInit() {
        // Example: "1" gives rotation 1, and "" (no record) gives -1, not rotated.
        DisplaySettings.rotation = isEmpty(BrowserCanvas.configData) ? -1 : Integer.parseInt(BrowserCanvas.configData);
    }

    public static BaseCanvas contextOf(BrowserCanvas session) {
        return session;
    }

    /**
     * canvas must be a BrowserCanvas for the cast below. An absent Start-Page property yields
     * null, which start skips.
     */
    public static void configure(MIDlet midlet, BaseCanvas canvas) {
        // Offscreen drawing is on exactly when the rotation is 0 or 1.
        canvas.offscreenEnabled = DisplaySettings.rotation != -1;
        ((BrowserCanvas) canvas).startPage = midlet.getAppProperty("Start-Page");
    }
}
