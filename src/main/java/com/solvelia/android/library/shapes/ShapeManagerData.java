/*
 * Groups shapes by map tile, each tile holding a list, and iterates over all of them as one
 * sequence. add creates a tile's list on first use; remove drops a tile and takes its shapes off
 * the map. The iterator walks the tile lists in map order and skips empty ones.
 */
package com.solvelia.android.library.shapes;

import com.solvelia.android.library.net.tile.Tile;
import com.solvelia.android.library.shapes.abstractshapes.TMShape;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/*
This class is not thread-safe.
 */
public class ShapeManagerData implements Iterable<TMShape> {

    private Map<Tile, Collection<TMShape>> shapeDataMap;

    public ShapeManagerData() {
        shapeDataMap = new HashMap<>();
    }

    /**
     * ArrayList.add always returns true, so this returns true and duplicate shapes within a tile
     * are kept.
     */
    public boolean add(final TMShape shapeData, final Tile t) {
        // The provider runs only when the tile has no list yet, and stores the new list before
        // returning it, so the added shape is kept in the map.
        return getShapesForTileOrDefault(t, new Provider<Collection<TMShape>>() {
            @Override
            public Collection<TMShape> provide() {
                Collection<TMShape> newCollection = new ArrayList<>();
                shapeDataMap.put(t, newCollection);
                return newCollection;
            }
        }).add(shapeData);
    }

    @Override
    public Iterator<TMShape> iterator() {
        return new SMDIterator();
    }

    /**
     * True with no tiles or when every tile's list is empty; a tile with an empty list still
     * appears in getTiles.
     */
    public boolean isEmpty() {
        for(Map.Entry<Tile, Collection<TMShape>> tileCollectionEntry : shapeDataMap.entrySet()){
            if (!tileCollectionEntry.getValue().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public Set<Tile> getTiles() {
        // A copy, so callers may remove tiles while looping over the result.
        return new HashSet<>(shapeDataMap.keySet());
    }

    public void remove(Tile tile) {
        // The tile's shapes leave the map as well as this data.
        Collection<TMShape> removedTileData = shapeDataMap.remove(tile);
        for (TMShape shape : removedTileData) {
            shape.removeFromMap();
        }
    }

    private interface Provider<T> {
        T provide();
    }

    private Collection<TMShape> getShapesForTileOrDefault(Tile tile, Provider<Collection<TMShape>> collectionProvider) {
        return shapeDataMap.get(tile) != null ? shapeDataMap.get(tile) : collectionProvider.provide();
    }

    private class SMDIterator implements  Iterator<TMShape> {

        private final Iterator<Collection<TMShape>> mapIterator;
        private Iterator<TMShape> currentCollectionIterator;

        public SMDIterator() {
            this.mapIterator = shapeDataMap.values().iterator();
        }

        @Override
        public boolean hasNext() {
            // Before the first next, the answer comes from isEmpty across all tiles.
            if (currentCollectionIterator == null) {
                // Yet to have started
                return !isEmpty();
            } else if (!mapIterator.hasNext()) {
                // No more collections...have reached the end of our iteration
                return currentCollectionIterator.hasNext();
            } else {
                // We have more collections, so yes
                return true;
            }
        }

        @Override
        public TMShape next() {
            // Check it can go to next
            if (!hasNext()) {
                throw new NoSuchElementException();
            }

            // If this is first time being called
            if (currentCollectionIterator == null) {
                Collection<TMShape> someCollection = mapIterator.next();
                currentCollectionIterator = someCollection.iterator();
            }

            // Consume all empty collections while spitting out the final one
            while (!currentCollectionIterator.hasNext()) {
                // Moves past empty tile lists until one with elements is found.
                Collection<TMShape> someCollection = mapIterator.next();
                currentCollectionIterator = someCollection.iterator();
            }

            return currentCollectionIterator.next();
        }

        @Override
        public void remove() {
            // Shapes are removed by tile through remove(Tile), not through the iterator.
            throw new UnsupportedOperationException();
        }
    }
}
