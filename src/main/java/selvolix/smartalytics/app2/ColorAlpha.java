/*
 * Replaces the alpha byte of a packed ARGB colour with alpha.
 */
package selvolix.smartalytics.app2;

public interface ColorAlpha {

    static int withAlpha(int color, int alpha) {
        return (color & 0x00ffffff) | (alpha << 24);
    }
}
