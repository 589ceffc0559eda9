import javax.microedition.lcdui.Graphics;

/**
 * The drawing surface handed to onRender: forwards to the Graphics of the current paint.
 */
public class GraphicsWrapper {
    private Graphics graphics = null;

    public GraphicsWrapper(Graphics graphics) {
        this.graphics = graphics;
    }

    /**
     * Lets one wrapper serve every paint by pointing it at that paint's Graphics.
     */
    public void setGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public void setColor(int color) {
        this.graphics.setColor(color);
    }

    public void fillRect(int x, int y, int width, int height) {
        this.graphics.fillRect(x, y, width, height);
    }

    public void drawString(String text, int x, int y) {
        // Every string is anchored top-left, so y is the top of the line.
        this.graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
