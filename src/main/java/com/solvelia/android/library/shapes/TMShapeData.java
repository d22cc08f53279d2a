/*
 * Holds a shape's id and its WKT type name, which is upper-cased when given and left null
 * otherwise.
 */
package com.solvelia.android.library.shapes;

public class TMShapeData {

    private final int id;
    private final String wktType;

    public TMShapeData(int id, String wktType) {
        this.id = id;
        this.wktType = wktType == null ? null : wktType.toUpperCase();
    }

    public int getId() {
        return id;
    }

    public String getWktType() {
        return wktType;
    }
}
