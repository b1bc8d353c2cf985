package com.peldedex.android.salesforce.util;

/**
 * Colours of the round letter badges in the customer and lead lists.
 */
public class TagsBinder {
    // Material 500/600 shades that keep a white letter readable.
    private static final int[] COLORS = {
            0xFFE53935, 0xFFD81B60, 0xFF8E24AA, 0xFF5E35B1, 0xFF3949AB, 0xFF1E88E5,
            0xFF039BE5, 0xFF00ACC1, 0xFF00897B, 0xFF43A047, 0xFF7CB342, 0xFFF4511E,
            0xFF6D4C41, 0xFF757575, 0xFF546E7A
    };

    /**
     * The same text always gets the same colour.
     */
    public static int generateColor(String text) {
        return COLORS[Math.abs(text.hashCode() % COLORS.length)];
    }
}
