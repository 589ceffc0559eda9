/**
 * Screen rotation: -1 not rotated, 0 left (TRANS_ROT90), 1 right (TRANS_ROT270).
 */
public class DisplaySettings {
    /**
     * Saved as its decimal text, e.g. "-1", in the configuration record.
     */
    public static int rotation = -1;
}
