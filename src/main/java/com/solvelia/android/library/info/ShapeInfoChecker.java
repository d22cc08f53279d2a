/*
 * Answers whether a shape type may be displayed, highlighted, snapped or supported under the
 * current AppInfo. Each public query passes one GetField accessor to the shared isShapeTypeXAble,
 * which reads the matching ShapeInfo list.
 */
package com.solvelia.android.library.info;

import com.solvelia.android.library.CordovaActivity;

import java.util.List;

public class ShapeInfoChecker {

    private final CordovaActivity activity;
    private static final GetField getDisplayField = new GetField() {
        @Override
        public List<String> getField(ShapeInfo shapeInfo) {
            return shapeInfo.getDisplay();
        }
    };

    private static final GetField getSnapField = new GetField() {
        @Override
        public List<String> getField(ShapeInfo shapeInfo) {
            return shapeInfo.getSnap();
        }
    };

    private static final GetField getHighlightField = new GetField() {
        @Override
        public List<String> getField(ShapeInfo shapeInfo) {
            return shapeInfo.getHighlight();
        }
    };

    private static final GetField getSupportField = new GetField() {
        @Override
        public List<String> getField(ShapeInfo shapeInfo) {
            return shapeInfo.getSupport();
        }
    };

    public ShapeInfoChecker(CordovaActivity activity) {
        this.activity = activity;
    }

    public boolean isShapeTypeDisplayable(String type) {
        return isShapeTypeXAble(type, getDisplayField);
    }

    public boolean isShapeTypeHighlightable(String type) {
        return isShapeTypeXAble(type, getHighlightField);
    }

    public boolean isShapeTypeSnappable(String type) {
        return isShapeTypeXAble(type, getSnapField);
    }

    public boolean isShapeTypeSupported(String type) {
        return isShapeTypeXAble(type, getSupportField);
    }

    /**
     * No current AppInfo gives false, and so does an empty list. A list whose first entry is ALL
     * gives true. Otherwise the match is exact, so "line" does not match a stored "LINE".
     */
    private boolean isShapeTypeXAble(String type, GetField getField) {
        AppInfo appInfo = AppInfo.getCurrentAppInfo(activity);
        if (appInfo == null) {
            return false;
        }
        List<String> list = getField.getField(appInfo.getShapeInfo());
        if (list.isEmpty()) {
            return false;
        }
        if (list.get(0).equals(ShapeInfo.ALL)) {
            return true;
        }
        return list.contains(type);
    }

    /**
     * Picks one of ShapeInfo's four lists for isShapeTypeXAble.
     */
    private interface GetField {
        List<String> getField(ShapeInfo shapeInfo);
    }
}
