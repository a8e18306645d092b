/*
 * Describes the Location_Advertisement join table linking locations to advertisements. LOCATION_ID
 * and ADVERTISEMENT_ID each pair a field accessor with a state accessor and a target attribute
 * fetched on demand, and the static TYPE combines both with a row factory and an accessor for each
 * row's proxy. Every instance builds its own proxy from TYPE, and equality, hashing and text all
 * go through it.
 */
package com.allenex.eventicious.db.entities;

import io.requery.ReferentialAction;
import io.requery.proxy.PropertyState;

/**
 * Extends the junction type that Advertisement.getSurveys names; the LocationId and
 * AdvertisementId fields used here are inherited from it.
 */
public class LocationEntity_AdvertisementEntity extends AbstractLocationEntity_AdvertisementEntity {
    /**
     * TYPE reads this field and ADVERTISEMENT_ID by simple name during its own static
     * initialization, so both must stay declared above it; moving them below TYPE is rejected by
     * the compiler as an illegal forward reference.
     */
    public static final io.requery.meta.l<LocationEntity_AdvertisementEntity, String> LOCATION_ID = new io.requery.meta.b_2<>("LocationId",
                    String.class)
            .a(new io.requery.proxy.v<LocationEntity_AdvertisementEntity, String>() {
                // Reads and writes the row's LocationId field directly, with no conversion or
                // checks.
                @Override
                public String a(LocationEntity_AdvertisementEntity entity) {
                    return entity.LocationId;
                }

                @Override
                public void a(LocationEntity_AdvertisementEntity entity, String value) {
                    entity.LocationId = value;
                }
            }).b("LocationId")
            .b(new io.requery.proxy.v<LocationEntity_AdvertisementEntity, PropertyState>() {
                // Same pattern for the per-row state of LocationId, kept in the private
                // $LocationId_state field.
                @Override
                public PropertyState a(LocationEntity_AdvertisementEntity entity) {
                    return entity.$LocationId_state;
                }

                @Override
                public void a(LocationEntity_AdvertisementEntity entity, PropertyState $v) {
                    entity.$LocationId_state = $v;
                }
            }).e(true).b(false).d(false).f(false).g(true).h(false).a(true)
            .a(AdvertisementEntity2.class)
            .c(new io.requery.util.a.d() {
                // The target attribute is looked up only when get() runs, not while this static
                // field is being built.
                @Override
                public Object get() {
                    return this.getAttribute();
                }

                public io.requery.meta.a_2 getAttribute() {
                    return AdvertisementEntity2.ID;
                }
            }).a(ReferentialAction.CASCADE)
            .b(ReferentialAction.CASCADE).I();

    /**
     * Built like LOCATION_ID, but over the AdvertisementId field and its own state field, with
     * AdvertisementEntity.ID as the target attribute.
     */
    public static final io.requery.meta.l<LocationEntity_AdvertisementEntity, String> ADVERTISEMENT_ID = new io.requery.meta.b_2<>("AdvertisementId",
                    String.class)
            .a(new io.requery.proxy.v<LocationEntity_AdvertisementEntity, String>() {
                @Override
                public String a(LocationEntity_AdvertisementEntity entity) {
                    return entity.AdvertisementId;
                }

                @Override
                public void a(LocationEntity_AdvertisementEntity entity, String value) {
                    entity.AdvertisementId = value;
                }
            }).b("AdvertisementId")
            .b(new io.requery.proxy.v<LocationEntity_AdvertisementEntity, PropertyState>() {
                @Override
                public PropertyState a(LocationEntity_AdvertisementEntity entity) {
                    return entity.$AdvertisementId_state;
                }

                @Override
                public void a(LocationEntity_AdvertisementEntity entity, PropertyState $v) {
                    entity.$AdvertisementId_state = $v;
                }
            }).e(true).b(false).d(false).f(false).g(true).h(false).a(true).a(AdvertisementEntity.class)
            .c(new io.requery.util.a.d() {
                @Override
                public Object get() {
                    return this.getAttribute();
                }

                public io.requery.meta.a_2 getAttribute() {
                    return AdvertisementEntity.ID;
                }
            }).a(ReferentialAction.CASCADE)
            .b(ReferentialAction.CASCADE).I();

    /**
     * One PropertyState per column, changed only through the state accessors above.
     */
    private PropertyState $LocationId_state;

    private PropertyState $AdvertisementId_state;

    // Type description of the "Location_Advertisement" join table
    public static final io.requery.meta.o<LocationEntity_AdvertisementEntity> TYPE = new io.requery.meta.p<>(
                    LocationEntity_AdvertisementEntity.class,
                    "Location_Advertisement")
            .a(AbstractLocationEntity_AdvertisementEntity.class).a(true).b(false).c(false)
            .d(false).e(false).a(new io.requery.util.a.d() {
                // Factory that TYPE uses to make an empty row; each call returns a fresh instance.
                @Override
                public Object get() {
                    return create();
                }

                public LocationEntity_AdvertisementEntity create() {
                    return new LocationEntity_AdvertisementEntity();
                }
            }).a(new io.requery.util.a.b_2<LocationEntity_AdvertisementEntity, io.requery.proxy.h<LocationEntity_AdvertisementEntity>>() {
                @Override
                public io.requery.proxy.h<LocationEntity_AdvertisementEntity> a(
                        LocationEntity_AdvertisementEntity entity) {
                    return entity.proxy;
                }
            }).a((io.requery.meta.a_2) LOCATION_ID)
            .a((io.requery.meta.a_2) ADVERTISEMENT_ID).t();

    /**
     * Each row gets its own proxy tied to this instance and TYPE; transient keeps it out of Java
     * serialization.
     */
    private final transient io.requery.proxy.h<LocationEntity_AdvertisementEntity> proxy = new io.requery.proxy.h<>(
                    this, TYPE);

    /**
     * Equal only when the other object is an instance of this class and its proxy equals this one;
     * null or any other type gives false.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof LocationEntity_AdvertisementEntity
                && ((LocationEntity_AdvertisementEntity) other).proxy.equals(proxy);
    }

    /**
     * Delegates to the proxy so rows that are equal under equals share a hash code, as hash-based
     * collections require.
     */
    @Override
    public int hashCode() {
        return proxy.hashCode();
    }

    @Override
    public String toString() {
        return proxy.toString();
    }
}
