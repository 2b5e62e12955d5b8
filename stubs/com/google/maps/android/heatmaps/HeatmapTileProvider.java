// Plain stand-in for the Maps Android utility library's HeatmapTileProvider, which cannot be had
// here: it draws no tiles and keeps its weighted points and radius.
package com.google.maps.android.heatmaps;

import com.google.android.gms.maps.model.TileProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HeatmapTileProvider implements TileProvider {
    public static class Builder {
        private Collection<WeightedLatLng> weightedData;
        private int radius = 20;

        public Builder() {
        }

        public Builder weightedData(Collection<WeightedLatLng> weightedData) {
            this.weightedData = weightedData;
            return this;
        }

        /** In pixels; 20 until set. */
        public Builder radius(int radius) {
            this.radius = radius;
            return this;
        }

        /** Throws IllegalStateException if no data was set. */
        public HeatmapTileProvider build() {
            if (weightedData == null) {
                throw new IllegalStateException("no data set");
            }
            return new HeatmapTileProvider(weightedData, radius);
        }
    }

    private List<WeightedLatLng> weightedData;
    private final int radius;

    private HeatmapTileProvider(Collection<WeightedLatLng> weightedData, int radius) {
        this.weightedData = new ArrayList<WeightedLatLng>(weightedData);
        this.radius = radius;
    }

    /** Replaces the points. */
    public void setWeightedData(Collection<WeightedLatLng> weightedData) {
        this.weightedData = new ArrayList<WeightedLatLng>(weightedData);
    }

    /** A copy of the points. */
    public List<WeightedLatLng> getWeightedData() {
        return new ArrayList<WeightedLatLng>(weightedData);
    }
}
