/*
 * Holds one text overlay as plain data: its string, size, typeface, color, opacity, a coordinate
 * pair and a scale. All are set once by the constructor and read back through getters.
 */
package zennetro.watermarkaddtexttopictures;

import android.graphics.Typeface;

public class DrawTextArray {

    String text;

    float size;

    /**
     * The 1.0f default is always replaced, because the only constructor assigns opacity.
     */
    float opacity = 1.0f;

    Typeface font;

    int color;

    /**
     * The array is stored and returned as the same reference, so a caller that changes it after
     * construction changes what getCoord returns.
     */
    float[] coord;

    float scale;

    public DrawTextArray(String text, float size, Typeface font, int color, float opacity, float[] coord, float scale) {
        this.text = text;
        this.size = size;
        this.font = font;
        this.color = color;
        this.opacity = opacity;
        this.coord = coord;
        this.scale = scale;
    }

    public String getText() {
        return text;
    }

    public float getSize() {
        return size;
    }

    public Typeface getFont() {
        return font;
    }

    public int getColor() {
        return color;
    }

    public float getOpacity() {
        return opacity;
    }

    public float[] getCoord() {
        return coord;
    }

    public float getScale() {
        return scale;
    }
}
