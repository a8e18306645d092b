/*
 * Immutable MapLocation built from a global or an indoor pin entity, with its LatLng made at
 * construction. fromEntity takes the pin's latitude and longitude as they are, while fromIndoorPin
 * places the pin at an offset from a given center. In both factories, category holds the drawable
 * that IconLoader resolves for the pin's icon, floor holds the entity's colour and sessionsId
 * holds its location id. equals compares all seven fields but hashCode uses only id, name,
 * description and position, which still gives equal items equal hashes.
 */
package com.allenex.eventicious.ui.map.googlemap;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.GlobalMapPinEntity;
import com.allenex.eventicious.db.entities.IndoorMapPinEntity;
import com.allenex.eventicious.services.icons.IconLoader;
import com.allenex.eventicious.ui.map.googlemap.MapContract.LocationSource.MapLocation;

import java.util.Objects;

import ooo.shpyu.R;

public final class MapLocationItem implements MapLocation {

    private final long id;
    private final String name;
    private final String description;
    /**
     * Holds a drawable resource id, since both factories fill it from IconLoader.getIconResource.
     */
    private final int category;
    private final LatLng position;
    private final int floor;
    private final long sessionsId;

    private MapLocationItem(
            final long id,
            final String name,
            final String description,
            final double latitude,
            final double longitude,
            final int category,
            final int floor,
            final long sessionsId
    ) {

        this.id = id;
        this.name = name;
        this.description = description;
        this.category = category;
        this.floor = floor;
        this.position = new LatLng(latitude, longitude);
        this.sessionsId = sessionsId;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getSnippet() {
        return description;
    }

    @Override
    public int getCategory() {
        return category;
    }

    @Override
    public int getFloor() {
        return floor;
    }

    @Override
    public long getSessionsId() {
        return sessionsId;
    }

    @Override
    public boolean equals(final Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final MapLocationItem that = (MapLocationItem) o;

        return !(!Objects.equals(id, that.id) || !Objects.equals(name, that.name)
                || !Objects.equals(description, that.description) ||
                !Objects.equals(position, that.position) ||
                !Objects.equals(category, that.category) ||
                !Objects.equals(floor, that.floor) ||
                !Objects.equals(sessionsId, that.sessionsId));
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, description, position);
    }

    public static MapLocation fromEntity(final GlobalMapPinEntity entity) {
        // icon_star_16 is passed to IconLoader as the default icon. The pin's colour is handed on
        // as the item's floor, which PinRenderer paints the pin in.
        return new MapLocationItem(entity.getId(),
                entity.getTitle(),
                entity.getDescription(),
                entity.getLatitude(),
                entity.getLongitude(),
                IconLoader.getIconResource(entity.getIcon(), R.drawable.icon_star_16),
                entity.getColor(),
                entity.getLocationId());
    }

    public static MapLocation fromIndoorPin(final EventDao.ProfileDao.ProfileSummary mapSummary,
                                            final IndoorMapPinEntity entity,
                                            final LatLng center) {

        // Pin coordinates are relative to the plan's top-left corner; turn them into
        // a distance and heading from the plan's center, which sits at the given position.
        final double distance = entity.getX() - mapSummary.getCount() / (double) 2;
        // Plan y grows downward, so subtracting y from the midpoint makes positive values point
        // north.
        final double distance2 = mapSummary.getTotal() / (double) 2 - entity.getY();
        final double dist = Math.sqrt(Math.pow(distance, 2.0) + Math.pow(distance2, 2.0));

        // atan2 measures counterclockwise from east; adding π and taking 270 minus the result
        // equals 90 minus the original angle, the clockwise-from-north bearing that computeOffset
        // expects. Example: getCount 100, getTotal 200 and a pin at x 80, y 40 give 30 east and 60
        // north, a distance of about 67.08, an angle of 63.43° and a heading of 26.57°.
        final double rad = Math.atan2(distance2, distance) + Math.PI;
        final double headingDeg = 270 - Math.toDegrees(rad);

        // computeOffset takes metres, so each plan unit becomes one metre from the center along
        // that heading.
        final LatLng newPosition = SphericalUtil.computeOffset(center, dist, headingDeg);

        return new MapLocationItem(entity.getId(),
                entity.getTitle(),
                entity.getDescription(),
                newPosition.latitude,
                newPosition.longitude,
                IconLoader.getIconResource(entity.getIcon(), R.drawable.icon_star_16),
                entity.getColor(),
                entity.getLocationId());
    }

}
