package com.solvelia.android.library.annotations;

import android.util.SparseArray;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.net.requestdata.ShapeResponseData;
import com.solvelia.android.library.shapes.TMShapeFactory;
import com.solvelia.android.library.shapes.abstractshapes.TMShape;
import com.solvelia.android.library.utils.ErrorTags;
import com.solvelia.android.library.utils.SolveLiaError;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alert areas drawn on the main map, each read as a shape (id, geom, normal_color,
 * highlight_color) and keyed by its id, so an update with the same id replaces the area.
 */
public class AlertArea {
    private static final String TAG = "AlertArea";
    private static final SparseArray<TMShape> sAreas = new SparseArray<>();

    /**
     * Like markers, areas are drawn only once the map is ready; before that they are dropped.
     */
    public static void update(final CordovaActivity activity, JSONObject json) throws JSONException {
        final ShapeResponseData data = new ShapeResponseData(json);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MapboxMap map = activity.getMapmanager().getMapBoxMap();
                if (map == null) {
                    return;
                }
                try {
                    TMShape area = new TMShapeFactory(map, new WKTReader()).createShape(data);
                    if (area != null) {
                        TMShape previous = sAreas.get(data.getId());
                        sAreas.put(data.getId(), area);
                        if (previous != null) {
                            previous.removeFromMap();
                        }
                        area.addToMap();
                    }
                } catch (ParseException e) {
                    new SolveLiaError.Builder(TAG, "Error drawing alert area " + data.getId(), e).addTags(ErrorTags.Annotations).build().send();
                }
            }
        });
    }
}
