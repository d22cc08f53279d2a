/*
 * Default line width and colours for shapes; fill colours are black and red at alpha 100 out of
 * 255.
 */
package com.solvelia.android.library.shapes;

import android.graphics.Color;

public final class TMShapeDefaults {

    public static final class Line {
        public final static int WIDTH = 3;
        public final static int NORMAL_COLOR = Color.BLACK;
        public final static int HIGHLIGHT_COLOR = Color.RED;
    }

    public static final class Fill {
        public final static int NORMAL_COLOR = applyFillOpacity(Color.BLACK);
        public final static int HIGHLIGHT_COLOR = applyFillOpacity(Color.RED);
        private final static int FILL_ALPHA = 100;

        /**
         * Keeps the colour's red, green and blue and sets alpha to 100; opaque red 0xFFFF0000
         * becomes 0x64FF0000.
         */
        public static int applyFillOpacity(int colour) {
            return Color.argb(FILL_ALPHA, Color.red(colour), Color.green(colour), Color.blue(colour));
        }

    }
}
