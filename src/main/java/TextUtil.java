import java.util.Vector;

/**
 * String helpers that CLDC lacks.
 */
public final class TextUtil {

    /**
     * Returns the pieces between delimiters; empty pieces are kept, so the blank line between two
     * paragraphs comes back as an empty string.
     */
    public static String[] split(String delimiter, String text) {
        Vector pieces = new Vector();
        int start = 0;
        int end;
        // split(",", "a,,b,") gives "a", "", "b", "". Text with no delimiter comes back as one
        // piece.
        while ((end = text.indexOf(delimiter, start)) >= 0) {
            pieces.addElement(text.substring(start, end));
            start = end + delimiter.length();
        }
        pieces.addElement(text.substring(start));

        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }
}
