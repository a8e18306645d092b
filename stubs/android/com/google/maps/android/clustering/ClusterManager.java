/*
 * Stand-in for android-maps-utils' ClusterManager (its builds need play-services-maps, which isn't
 * served for the support library). Groups the items whose pins would lie within 100 dp of each
 * other at the camera's zoom (greedily, in the order the items were added, as the library's
 * distance-based algorithm does) and hands the groups to the renderer; reclusters when the camera
 * stops; passes marker clicks to the cluster or item listeners.
 */
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private static final double MAX_DISTANCE_DP = 100;

    private final Context context;
    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private ClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> itemClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.context = context;
        this.map = map;
        renderer = new DefaultClusterRenderer<>(context, map, this);
        renderer.onAdd();
    }

    public void setRenderer(ClusterRenderer<T> renderer) {
        this.renderer.onRemove();
        this.renderer = renderer;
        renderer.setOnClusterClickListener(clusterClickListener);
        renderer.setOnClusterItemClickListener(itemClickListener);
        renderer.onAdd();
        cluster();
    }

    public ClusterRenderer<T> getRenderer() {
        return renderer;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
        renderer.setOnClusterClickListener(listener);
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
        renderer.setOnClusterItemClickListener(listener);
    }

    public void clearItems() {
        items.clear();
    }

    public void addItems(Collection<T> newItems) {
        items.addAll(newItems);
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void removeItem(T item) {
        items.remove(item);
    }

    /**
     * Clusters on the calling thread and renders at once, where the library computes clusters on a
     * background task and renders them later.
     */
    public void cluster() {
        renderer.onClustersChanged(computeClusters());
    }

    @Override
    public void onCameraIdle() {
        // Reclusters on every camera stop, even after a pan at the same zoom, whereas the
        // library's distance-based algorithm reclusters only when the zoom has changed.
        cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (renderer instanceof DefaultClusterRenderer) {
            final DefaultClusterRenderer<T> defaultRenderer = (DefaultClusterRenderer<T>) renderer;
            final T item = defaultRenderer.getClusterItem(marker);
            if (item != null) {
                return itemClickListener != null && itemClickListener.onClusterItemClick(item);
            }
            final Cluster<T> cluster = defaultRenderer.getCluster(marker);
            if (cluster != null) {
                return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
            }
        }
        // Markers of a renderer other than DefaultClusterRenderer give false here, while the
        // library hands marker clicks to the renderer's own marker collections.
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    private Set<Cluster<T>> computeClusters() {
        final double span = MAX_DISTANCE_DP * context.getResources().getDisplayMetrics().density
                / (256 * context.getResources().getDisplayMetrics().density * Math.pow(2, map.getCameraPosition().zoom));
        final Set<Cluster<T>> clusters = new LinkedHashSet<>();
        final Set<T> visited = Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        for (T seed : items) {
            if (!visited.add(seed)) {
                continue;
            }
            final StaticCluster<T> cluster = new StaticCluster<>(seed.getPosition());
            cluster.items.add(seed);
            for (T other : items) {
                if (!visited.contains(other)
                        && Math.abs(x(other.getPosition()) - x(seed.getPosition())) <= span
                        && Math.abs(y(other.getPosition()) - y(seed.getPosition())) <= span) {
                    visited.add(other);
                    cluster.items.add(other);
                }
            }
            clusters.add(cluster);
        }
        return clusters;
    }

    private static double x(LatLng position) {
        return (position.longitude + 180.0) / 360.0;
    }

    private static double y(LatLng position) {
        final double sin = Math.sin(Math.toRadians(position.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static final class StaticCluster<T extends ClusterItem> implements Cluster<T> {

        private final LatLng position;
        private final List<T> items = new ArrayList<>();

        StaticCluster(LatLng position) {
            this.position = position;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
