/*
 * Width and height pair that reads and writes the "{w,h}" text form.
 */
package com.dallario.show.muse.utils;

public class Size2D {
    
    private float width;
    private float height;
    
    public Size2D() {
        width = 0;
        height = 0;
    }
    
    /**
     * Braces are stripped before splitting, so "{320,480}" gives 320 and 480. A null string keeps
     * 0 by 0, and a string without a comma throws.
     */
    public Size2D(String size2dString) {
        this();
        if (size2dString != null) {
            String[] values = size2dString.replaceAll("\\{", "").replaceAll("\\}", "").split(",");
            width = Float.parseFloat(values[0]);
            height = Float.parseFloat(values[1]);
        }
    }
    
    public Size2D(float width, float height) {
        this.width = width;
        this.height = height;
    }
    
    public String toString() {
        String w = String.valueOf(width);
        String h = String.valueOf(height);
        // Float formatting yields "{320.0,480.0}", which this class's string constructor parses
        // back.
        return String.format("{%s,%s}", w, h);
    }
    
    public float getWidth() {
        return width;
    }
    
    public float getHeight() {
        return height;
    }
}
