package com.solvelia.android.library.net.tile;

import android.support.annotation.Nullable;

import com.solvelia.android.library.utils.TLog;

import java.util.Collection;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map tile data class describing an area at a given tile scale.
 */
public class Tile {

    private static final String TAG = "Tile";
    
    private static final String UUID = "uuid";
    private static final String AREA = "area";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String SCALE = "scale";

    private final String uuid;
    private final String area;
    private final double latitude;
    private final double longitude;
    private final TileScale scale;

    public Tile(String uuid, String area, double latitude, double longitude, TileScale scale) {
        this.uuid = uuid;
        this.area = area;
        this.latitude = latitude;
        this.longitude = longitude;
        this.scale = scale;
    }

    /**
     * Create a new instance from a JSON represenation obtained by a map service call.
     *
     * @param jsonObject Tile JSON object
     * @throws JSONException if a required field is missing or of the wrong type
     */
    public Tile(JSONObject jsonObject) throws JSONException {
        // Any missing or mistyped field throws JSONException, and a scale value that matches no
        // TileScale exactly throws IllegalArgumentException.
        this(jsonObject.getString(UUID),
                jsonObject.getString(AREA),
                jsonObject.getDouble(LATITUDE),
                jsonObject.getDouble(LONGITUDE),
                TileScale.getTileScale(jsonObject.getDouble(SCALE)));
    }

    /**
     * Finds the tile associated with the centre point of a collection of tiles.
     *
     * @param tiles Collection of tiles to search
     * @return Tile containing the centre of the provided group
     */
    @Nullable
    public static Tile findCenterTile(Collection<Tile> tiles) {

        // Find the average latitude and longitude among all tiles
        double averageLat = 0;
        // With an empty collection both sums stay 0 and the divisions below give NaN, so no tile
        // contains the point and null is returned.
        double averageLng = 0;

        for (Tile tile : tiles) {
            // This isn't the _actual_ tile center but it will suffice (actual center of
            // downloaded area is center of bounds which is center of latlng + scale)
            averageLat += tile.latitude + tile.scale.getScale();
            // Each tile contributes its corner plus one full scale step, so a lone tile at (10,
            // 20) with scale 0.05 yields (10.05, 20.05), its upper corner.
            averageLng += tile.longitude + tile.scale.getScale();
        }

        averageLat /= tiles.size();
        averageLng /= tiles.size();

        Iterator<Tile> iterator = tiles.iterator();
        // Returns the first tile in iteration order that contains the point; on a shared edge that
        // depends on the collection's order.
        while (iterator.hasNext()) {
            Tile tile = iterator.next();
            if (tile.containsPoint(averageLat, averageLng)) {
                return tile;
            }
        }

        TLog.d(TAG, "No tile found");
        return null;
    }

    /**
     * Bounds are inclusive on all four sides and extend one scale step north and east of the
     * stored latitude and longitude.
     */
    private boolean containsPoint(double latitude, double longitude) {

        double lowerLat = this.latitude;
        double upperLat = this.latitude + scale.getScale();
        double lowerLng = this.longitude;
        double upperLng = this.longitude + scale.getScale();

        if (latitude < lowerLat) {
            return false;
        }

        if (latitude > upperLat) {
            return false;
        }

        if (longitude < lowerLng) {
            return false;
        }

        if (longitude > upperLng) {
            return false;
        }

        return true;
    }

    public String getUuid() {
        return uuid;
    }

    public String getArea() {
        return area;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public TileScale getScale() {
        return scale;
    }

    @Override
    public int hashCode() {
        // The scale is rounded to hundredths, so SHAPE (0.00390625) contributes 0 to the hash
        // string; equal tiles still hash equally because equals compares the enum itself.
        return (uuid + area + Math.round(scale.getScale() * 100)).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Tile) {
            Tile tile = (Tile) obj;

            // Latitude and longitude are not compared, and uuid and area must be non-null or this
            // throws.
            return tile.uuid.equals(uuid) && tile.area.equals(area) && tile.scale == scale;
        }

        return false;
    }
}
