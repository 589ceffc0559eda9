/*
 * A Canvas base class that turns raw MIDP key and pointer events into normalized codes and
 * coordinates for subclass hooks, and paints either directly or through a rotated off-screen
 * image. On platforms without native repeat events, a key press starts an 800 ms timer, and
 * keyState and keyHoldState track press, hold and repeat across keyPressed, keyReleased and
 * keyRepeated. Every key goes through mapKeyCode, which tries the device key name, then a table of
 * raw codes, then getGameAction. paint binds one shared GraphicsWrapper to the current Graphics,
 * calls onRender, and unbinds it afterwards; in off-screen mode, pointer coordinates are rotated
 * to match.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class BaseCanvas extends Canvas {
    /**
     * Static, so all canvases share one wrapper; paint rebinds it to each Graphics and sets it
     * back to null once drawing ends.
     */
    private static GraphicsWrapper renderer = null;
    /**
     * Static off-screen buffer, also shared by every instance; it is dropped when the screen size
     * changes or drawing fails.
     */
    private static Image offscreenImage = null;
    protected boolean offscreenEnabled = false;
    /**
     * Runs during field initialization, so the rotation is already decided before the first paint.
     */
    protected int orientation = updateOrientation();
    /**
     * Holds the unrotated super size as of the last off-screen buffer creation; 0 until then.
     */
    private int canvasHeight = 0;
    private int canvasWidth = 0;
    public int repaintFlags = 0;
    /**
     * Starts at 1; keyPressed moves it to 2 and keyReleased moves it back to 1. Once keyRepeated
     * sets it to 3, no method in this class sets it to 1 again, so the timer fallback in
     * keyPressed no longer starts.
     */
    private byte keyState = 1;
    /**
     * Static, so fireLastKey replays the code saved by the most recent qualifying press on any
     * canvas.
     */
    private static int lastKeyCode = 0;
    private static Timer repeatTimer = null;
    /**
     * 0 = no key down, 1 = pressed, 2 = repeated by the platform.
     */
    private byte keyHoldState = 0;

    /**
     * Assigns and returns the field: rotation 0 selects TRANS_ROT90, and any other value selects
     * TRANS_ROT270.
     */
    private int updateOrientation() {
        return this.orientation = DisplaySettings.rotation == 0 ? Sprite.TRANS_ROT90 : Sprite.TRANS_ROT270;
    }

    private static void cancelRepeatTimer() {
        if (repeatTimer != null) {
            repeatTimer.cancel();
            repeatTimer = null;
        }
    }

    protected void keyPressed(int keyCode) {
        // A second press arriving while a key is still marked held switches to state 2, so no
        // timer is armed until a release resets the state.
        if (((AppUtil.platformType == -1) || (AppUtil.platformType == 4) || (!hasRepeatEvents())) && (this.keyState == 1) && (this.keyHoldState != 0)) {
            this.keyState = 2;
            cancelRepeatTimer();
            this.keyHoldState = 0;
        }
        // Subclass exceptions are swallowed, so the timer below is still armed when the handler
        // fails.
        try {
            this.keyHoldState = 1;
            onKeyPressed(mapKeyCode(keyCode));
        } catch (Exception exception) {
        }
        if (((AppUtil.platformType == -1) || (AppUtil.platformType == 4) || (!hasRepeatEvents())) && (this.keyState == 1)) {
            lastKeyCode = keyCode;
            cancelRepeatTimer();
            repeatTimer = new Timer();
            // The old timer is cancelled first, so at most one delayed action is pending at a
            // time.
            repeatTimer.schedule(new DelayedAction(1, this), 800L);
        }
    }

    /**
     * Sends the saved raw code to the session as a held key, mapped at the time of the call rather
     * than the time of the press.
     */
    public final void fireLastKey() {
        WebClient.session.onKeyHeld(mapKeyCode(lastKeyCode));
    }

    protected void keyReleased(int keyCode) {
        try {
            // Cancelling the timer before the handler runs means a release within 800 ms stops any
            // delayed hold action from firing.
            if (((AppUtil.platformType == -1) || (AppUtil.platformType == 4) || (!hasRepeatEvents())) && (this.keyState == 2)) {
                this.keyState = 1;
            }
            this.keyHoldState = 0;
            cancelRepeatTimer();
            onKeyReleased(mapKeyCode(keyCode));
        } catch (Exception exception) {
        }
    }

    protected void keyRepeated(int keyCode) {
        try {
            // A native repeat event cancels the fallback timer, so the key is not reported as held
            // twice.
            this.keyState = 3;
            this.keyHoldState = 2;
            cancelRepeatTimer();
            onKeyRepeated(mapKeyCode(keyCode));
        } catch (Exception exception) {
        }
    }

    protected void onKeyPressed(int keyCode) {
    }

    protected void onKeyReleased(int keyCode) {
    }

    protected void onKeyRepeated(int keyCode) {
    }

    /**
     * With the buffer not yet built, the super height is returned as the width because the drawing
     * area is rotated; once built, the buffer's own size is used.
     */
    public int getWidth() {
        if (this.offscreenEnabled) {
            if (offscreenImage == null) {
                return super.getHeight();
            }
            return offscreenImage.getWidth();
        }
        // Outside off-screen mode, the size cached by the last off-screen paint is still preferred
        // over the live size.
        if (this.canvasWidth > 0) {
            return this.canvasWidth;
        }
        return super.getWidth();
    }

    public int getHeight() {
        if (this.offscreenEnabled) {
            if (offscreenImage == null) {
                return super.getWidth();
            }
            return offscreenImage.getHeight();
        }
        if (this.canvasHeight > 0) {
            return this.canvasHeight;
        }
        return super.getHeight();
    }

    public static void clearOffscreen() {
        offscreenImage = null;
    }

    /**
     * The wrapper is created once and afterwards only retargeted, so references to it held
     * elsewhere stay valid.
     */
    private static void bindRenderer(Graphics graphics) {
        if (renderer == null) {
            renderer = new GraphicsWrapper(graphics);
        } else {
            renderer.setGraphics(graphics);
        }
    }

    protected void paint(Graphics graphics) {
        if (this.offscreenEnabled) {
            // The rotation is re-read on every paint, so a change to DisplaySettings.rotation
            // takes effect on the next repaint.
            updateOrientation();
            // The buffer is rebuilt whenever the live canvas size no longer matches the size it
            // was made for.
            if ((offscreenImage != null)
                    && ((this.canvasHeight != super.getHeight()) || (this.canvasWidth != super.getWidth()))) {
                offscreenImage = null;
            }
            if (offscreenImage == null) {
                try {
                    this.canvasHeight = super.getHeight();
                    this.canvasWidth = super.getWidth();
                    int height = this.canvasHeight;
                    int width = this.canvasWidth;
                    // A negative size falls back to the clip, again with its axes swapped.
                    if (width < 0) {
                        width = graphics.getClipHeight();
                    }
                    if (height < 0) {
                        height = graphics.getClipWidth();
                    }
                    // The off-screen image is rotated, so its width is the screen height.
                    offscreenImage = Image.createImage(height, width);
                } catch (Exception exception) {
                }
            }
            // If buffer creation failed above, offscreenImage is still null and getGraphics throws
            // here; the catch then switches to direct painting.
            try {
                Graphics offscreenGraphics = offscreenImage.getGraphics();
                bindRenderer(offscreenGraphics);
                int width = offscreenImage.getWidth();
                int height = offscreenImage.getHeight();
                offscreenGraphics.setClip(0, 0, width, height);
                try {
                    onRender(renderer);
                } catch (Exception exception) {
                }
                // Example: a 240x320 screen gets a 320x240 buffer, so the clip (height, width) is
                // back to 240x320 for the rotated sprite.
                graphics.setClip(0, 0, height, width);
                Sprite sprite = new Sprite(offscreenImage);
                sprite.setTransform(this.orientation);
                sprite.defineReferencePixel(0, 0);
                sprite.setPosition(0, 0);
                sprite.paint(graphics);
            } catch (Throwable throwable) {
                // After any failure, later paints and size queries use the direct path.
                this.offscreenEnabled = false;
                offscreenImage = null;
            }
        } else {
            bindRenderer(graphics);
            try {
                onRender(renderer);
            } catch (Throwable throwable) {
            }
        }
        // Unbinding stops the wrapper from keeping a Graphics that is valid only during paint.
        if (renderer != null) {
            renderer.setGraphics(null);
        }
    }

    protected void onRender(GraphicsWrapper view) {
    }

    public final void requestFullRepaint() {
        // 30 is binary 11110, so bits 1 to 4 are set and bit 0 is left unchanged; the flags are
        // not cleared in this class.
        this.repaintFlags |= 30;
        repaint();
    }

    /**
     * Nothing is repainted while all flags are 0.
     */
    public final void repaintIfDirty() {
        if (this.repaintFlags != 0) {
            repaint();
        }
    }

    public final void repaintNow() {
        repaint();
    }

    /**
     * The inverse of the sprite rotation, so hooks receive coordinates in the buffer's space;
     * outside off-screen mode the coordinates pass through unchanged.
     */
    private int[] transformPointer(int x, int y) {
        int[] point = new int[2];
        if (this.offscreenEnabled) {
            // Example: super width 240, touch at (10, 50) gives (50, 230).
            if (this.orientation == Sprite.TRANS_ROT90) {
                point[0] = y;
                point[1] = (super.getWidth() - x);
            } else {
                // Example: super height 320, touch at (10, 50) gives (270, 10).
                point[0] = (super.getHeight() - y);
                point[1] = x;
            }
        } else {
            point[0] = x;
            point[1] = y;
        }
        return point;
    }

    protected void pointerPressed(int x, int y) {
        int[] point = transformPointer(x, y);
        onPointerPressed(point[0], point[1]);
    }

    protected void pointerReleased(int x, int y) {
        int[] point = transformPointer(x, y);
        onPointerReleased(point[0], point[1]);
    }

    protected void pointerDragged(int x, int y) {
        int[] point = transformPointer(x, y);
        onPointerDragged(point[0], point[1]);
    }

    protected void onPointerPressed(int x, int y) {
    }

    protected void onPointerReleased(int x, int y) {
    }

    protected void onPointerDragged(int x, int y) {
    }

    /**
     * Digits, star and pound are returned unchanged; other codes are resolved by key name first,
     * then by the raw-code table, then by game action, and the raw code is returned if none of
     * these gives a result.
     */
    private int mapKeyCode(int keyCode) {
        if (!isNumericOrSpecialKey(keyCode)) {
            String keyName = null;
            try {
                keyName = getKeyName(keyCode);
            } catch (Exception exception) {
            }
            if (keyName != null) {
                // -99999 is a sentinel meaning no match by name, so the raw-code table is tried
                // next.
                int keyMapped = -99999;
                if (!AppUtil.isEmpty(keyName)) {
                    String lowerName = keyName.toLowerCase();
                    if (lowerName.equals("sk2(left)")) {
                        keyMapped = -6;
                    } else if (lowerName.equals("sk1(right)")) {
                        keyMapped = -7;
                    } else {
                        // For names containing "soft", the raw code is kept when it is already -7
                        // or -6; otherwise the name's side decides. Example: "soft1" with code -20
                        // returns -6.
                        if (lowerName.indexOf("soft") != -1) {
                            if ((lowerName.charAt(lowerName.length() - 1) == '1') || (lowerName.startsWith("left"))) {
                                return keyCode == -7 ? -7 : -6;
                            }
                            if ((lowerName.charAt(lowerName.length() - 1) == '2') || (lowerName.startsWith("right"))
                                    || (lowerName.charAt(lowerName.length() - 1) == '4')) {
                                return keyCode == -6 ? -6 : -7;
                            }
                        }
                        // These exact names are compared in lower case, so matching ignores the
                        // case of device names.
                        if (lowerName.equals("clear")) {
                            keyMapped = -8;
                        } else if ((lowerName.equals("select")) || (lowerName.equals("ok")) || (lowerName.equals("send"))
                                || (lowerName.equals("fire")) || (lowerName.equals("navi-center"))
                                || (lowerName.equals("start")) || (lowerName.equals("enter"))) {
                            keyMapped = FIRE;
                        } else if ((lowerName.equals("up")) || (lowerName.equals("navi-up"))
                                || (lowerName.equals("up arrow")) || (lowerName.equals("\u2191"))) {
                            keyMapped = UP;
                        } else if ((lowerName.equals("down")) || (lowerName.equals("navi-down"))
                                || (lowerName.equals("down arrow")) || (lowerName.equals("\u2193"))) {
                            keyMapped = DOWN;
                        } else if ((lowerName.equals("left")) || (lowerName.equals("navi-left"))
                                || (lowerName.equals("left arrow")) || (lowerName.equals("sideup"))
                                || (lowerName.equals("\u2190"))) {
                            keyMapped = LEFT;
                        } else if ((lowerName.equals("right")) || (lowerName.equals("navi-right"))
                                || (lowerName.equals("right arrow")) || (lowerName.equals("sidedown"))
                                || (lowerName.equals("\u2192"))) {
                            keyMapped = RIGHT;
                        }
                    }
                }
                if (keyMapped != -99999) {
                    return keyMapped;
                }
            }
            int id = -99999;
            // ASCII letters in both cases pass through unchanged, before any of the later branches
            // can claim them.
            if (((keyCode >= 97) && (keyCode <= 122)) || ((keyCode >= 65) && (keyCode <= 90))) {
                id = keyCode;

            } else if ((keyCode == -11) && (AppUtil.platformType == 0)) {
                // The order of branches matters for -11: platform 0 gives 0, platform 3 keeps -11,
                // and any other platform reaches the -10000 branch.
                id = 0;

            } else if ((keyCode == -11) && (AppUtil.platformType == 3)) {
                // Kept as -11 instead of falling through to the -10000 branch below.
                id = -11;

            } else if ((keyCode == -22) && (AppUtil.platformType == 2)) {
                // -22 gives 0 on platform 2, -7 below on platforms other than 3, and on platform 3
                // it falls through to getGameAction.
                id = 0;

            } else if ((keyCode == -6) || (keyCode == -21) || (keyCode == 21) || (keyCode == -202)
                    || (keyCode == '\uE001') || (keyCode == 113) || (keyCode == 65) || (keyCode == 66)) {

                // Raw codes that are normalized to -6.
                id = -6;

            } else if (((keyCode == -7) || ((keyCode == -22) && (AppUtil.platformType != 3)) || (keyCode == 22)
                    || (keyCode == -203) || (keyCode == '\uE002') || (keyCode == 68) || (keyCode == 67)
                    || (keyCode == 112) || (keyCode == 106))) {

                // Raw codes that are normalized to -7.
                id = -7;

            } else if ((keyCode == -5) || (keyCode == -10) || ((keyCode == -20) && (AppUtil.platformType != 3))
                    || (keyCode == 20) || (keyCode == 23) || (keyCode == -14) || (keyCode == -26)
                    || (keyCode == -200) || (keyCode == 13)) {

                // -20 counts as FIRE on every platform except 3.
                id = FIRE;

            } else if ((keyCode == -8) || (keyCode == 8)) {
                id = -8;

            } else if ((keyCode == -11) || (keyCode == -16) || (keyCode == -19)
                    || (keyCode == -204)) {

                // Final bucket for the remaining special codes.
                id = -10000;
            }
            if (id != -99999) {
                return id;
            }
            // A result of 0 means no game action, and the raw code is then returned.
            int gameKey = mapGameAction(keyCode);
            if (gameKey != 0) {
                return gameKey;
            }
        }
        return keyCode;
    }

    /**
     * True only for KEY_NUM0 through KEY_NUM9, KEY_STAR and KEY_POUND.
     */
    public static boolean isNumericOrSpecialKey(int keyCode) {
        return !(((keyCode < KEY_NUM0) || (keyCode > KEY_NUM9)) && (keyCode != KEY_STAR) && (keyCode != KEY_POUND));
    }

    private int mapGameAction(int keyCode) {
        int gameAction = 0;
        // Letters, -8, -11, '!', '?' and '+', ',' and '-' bypass getGameAction, which could turn
        // them into directions.
        if (((keyCode >= 97) && (keyCode <= 122)) || ((keyCode >= 65) && (keyCode <= 90)) || (keyCode == -8) || (keyCode == -11)
                || (keyCode == 33) || (keyCode == 63) || ((keyCode >= 43) && (keyCode <= 45))) {

            return keyCode;
        }
        try {
            // getGameAction throws for codes the device does not know; the exception is caught and
            // 0 is returned.
            gameAction = getGameAction(keyCode);
        } catch (Exception exception) {
        }
        return gameAction;
    }
}
