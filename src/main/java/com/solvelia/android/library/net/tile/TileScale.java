/*
 * Fixed set of tile scales, where each value is the span added to a tile's latitude and longitude
 * to give its bounds.
 */
package com.solvelia.android.library.net.tile;

/**
 * The scales at which map tile data is requested.
 */
public enum TileScale {
    NORMAL_REPORTS(0.05),
    LOUD_REPORTS(5),
    SHAPE(0.00390625);

    private final double scale;

    TileScale(double scale) {
        this.scale = scale;
    }

    public double getScale() {
        return scale;
    }

    public static TileScale getTileScale(double scale) {
        for (TileScale scaleEnum : TileScale.values()) {
            // Exact double match, so 0.05 gives NORMAL_REPORTS while 0.0500001 falls through and
            // throws.
            if (scaleEnum.getScale() == scale) {
                return scaleEnum;
            }
        }

        throw new IllegalArgumentException("No scale for scale value " + scale);
    }
}
