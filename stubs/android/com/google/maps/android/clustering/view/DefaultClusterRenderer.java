/*
 * Stand-in for android-maps-utils' DefaultClusterRenderer (see ClusterManager): puts one marker per
 * item, or one per cluster of more than the minimum size (4 unless set; the library of the app's
 * time counts a cluster from one item more than the size), on the map, at once and without animation. Subclasses style the markers before they are added.
 */
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {

    private final GoogleMap map;
    private final Map<Marker, T> itemsByMarker = new HashMap<>();
    private final Map<T, Marker> markersByItem = new HashMap<>();
    private final Map<Marker, Cluster<T>> clustersByMarker = new HashMap<>();
    private final Map<Cluster<T>, Marker> markersByCluster = new HashMap<>();
    private int minClusterSize = 4;

    /**
     * The context and clusterManager are unused here; the real renderer uses them for its icons
     * and marker collections.
     */
    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    public void setMinClusterSize(int minClusterSize) {
        this.minClusterSize = minClusterSize;
    }

    public int getMinClusterSize() {
        return minClusterSize;
    }

    @Override
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        onRemove();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                final MarkerOptions options = new MarkerOptions().position(cluster.getPosition())
                        .title(String.valueOf(cluster.getSize()));
                onBeforeClusterRendered(cluster, options);
                final Marker marker = map.addMarker(options);
                clustersByMarker.put(marker, cluster);
                markersByCluster.put(cluster, marker);
            } else {
                for (T item : cluster.getItems()) {
                    final MarkerOptions options = new MarkerOptions().position(item.getPosition())
                            .title(item.getTitle()).snippet(item.getSnippet());
                    onBeforeClusterItemRendered(item, options);
                    final Marker marker = map.addMarker(options);
                    itemsByMarker.put(marker, item);
                    markersByItem.put(item, marker);
                }
            }
        }
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > minClusterSize;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /**
     * Empty here, so a cluster marker gets no icon of its own; the library's default sets a bubble
     * icon showing the cluster size.
     */
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }

    public Marker getMarker(T item) {
        return markersByItem.get(item);
    }

    public T getClusterItem(Marker marker) {
        return itemsByMarker.get(marker);
    }

    public Marker getMarker(Cluster<T> cluster) {
        return markersByCluster.get(cluster);
    }

    public Cluster<T> getCluster(Marker marker) {
        return clustersByMarker.get(marker);
    }

    /**
     * Ignored here, as is the item listener below; the real renderer keeps the listener and calls
     * it on a click, while in this stub clicks reach the listeners only through
     * ClusterManager.onMarkerClick.
     */
    @Override
    public void setOnClusterClickListener(ClusterManager.OnClusterClickListener<T> listener) {
    }

    @Override
    public void setOnClusterItemClickListener(ClusterManager.OnClusterItemClickListener<T> listener) {
    }

    @Override
    public void onAdd() {
    }

    @Override
    public void onRemove() {
        for (Marker marker : itemsByMarker.keySet()) {
            marker.remove();
        }
        for (Marker marker : clustersByMarker.keySet()) {
            marker.remove();
        }
        itemsByMarker.clear();
        markersByItem.clear();
        clustersByMarker.clear();
        markersByCluster.clear();
    }
}
