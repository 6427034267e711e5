import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A system font drawn in one colour.
 */
public final class ThemeFont {
    private Font font;
    private int colour;
    public int lineHeight;

    public ThemeFont(int style, int size, int colour) {
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, style, size);
        this.colour = colour;
        // Measured once, so every line of this font is spaced the same.
        this.lineHeight = this.font.getHeight();
    }

    public final void draw(Graphics g, String text, int x, int y) {
        g.setFont(this.font);
        g.setColor(this.colour);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final int width(String text) {
        return this.font.stringWidth(text);
    }

    /**
     * Returns the text with a newline wherever a line would grow wider than maxWidth; lines break
     * between words, a word wider than maxWidth stands alone, and the text's own newlines stay.
     */
    public final String wrap(String text, int maxWidth) {
        StringBuffer result = new StringBuffer();
        String[] paragraphs = TextUtil.split("\n", text);
        for (int p = 0; p < paragraphs.length; p++) {
            if (p > 0) {
                result.append('\n');
            }
            String[] words = TextUtil.split(" ", paragraphs[p]);
            // split always returns at least one piece, so an empty paragraph becomes an empty
            // line. Repeated spaces give empty words, and those spaces are kept.
            String line = words[0];
            for (int w = 1; w < words.length; w++) {
                // The width is tested with the next word added. With maxWidth 100, if "aa bb"
                // measures 90 and "aa bb cc" 120, the line breaks before "cc".
                if (this.width(line + " " + words[w]) > maxWidth) {
                    result.append(line).append('\n');
                    line = words[w];
                } else {
                    line = line + " " + words[w];
                }
            }
            result.append(line);
        }
        return result.toString();
    }
}
