/*
 * Holds the requery description of the Session_Location join table between sessions and locations.
 * SESSION_ID and LOCATION_ID each combine a field getter and setter, a state getter and setter and
 * a target attribute resolved on demand; TYPE gathers them, LOCATION_ID first, with a row factory
 * and access to each row's proxy. Each instance creates its own proxy from TYPE, and equals,
 * hashCode and toString delegate to it.
 */
package com.allenex.eventicious.db.entities;

import io.requery.ReferentialAction;
import io.requery.proxy.PropertyState;

/**
 * Concrete subclass of the junction type that Session.getSurveys names; SessionId and LocationId
 * are inherited fields.
 */
public class SessionEntity_LocationEntity extends AbstractSessionEntity_LocationEntity {
    /**
     * TYPE reads this field and LOCATION_ID by simple name while it is initialized, so both must
     * stay declared above it or the compiler rejects the forward reference.
     */
    public static final io.requery.meta.l<SessionEntity_LocationEntity, String> SESSION_ID = new io.requery.meta.b_2<>("SessionId",
                    String.class)
            .a(new io.requery.proxy.v<SessionEntity_LocationEntity, String>() {
                // Plain field access on the row for the SessionId value, with no conversion.
                @Override
                public String a(SessionEntity_LocationEntity entity) {
                    return entity.SessionId;
                }

                @Override
                public void a(SessionEntity_LocationEntity entity, String value) {
                    entity.SessionId = value;
                }
            }).b("SessionId").b(
                    new io.requery.proxy.v<SessionEntity_LocationEntity, PropertyState>() {
                        // State getter and setter over the private $SessionId_state field.
                        @Override
                        public PropertyState a(SessionEntity_LocationEntity entity) {
                            return entity.$SessionId_state;
                        }

                        @Override
                        public void a(SessionEntity_LocationEntity entity, PropertyState $v) {
                            entity.$SessionId_state = $v;
                        }
                    }).e(true).b(false).d(false).f(false).g(true).h(false).a(true)
            .a(SessionEntity.class)
            .c(new io.requery.util.a.d() {
                // SessionEntity.ID is read only when get() is called, not while SESSION_ID itself
                // is initialized.
                @Override
                public Object get() {
                    return this.getAttribute();
                }

                public io.requery.meta.a_2 getAttribute() {
                    return SessionEntity.ID;
                }
            }).a(ReferentialAction.CASCADE).b(ReferentialAction.CASCADE)
            .I();

    /**
     * Same construction as SESSION_ID over the LocationId field and its state field, with
     * AdvertisementEntity2.ID as the target attribute.
     */
    public static final io.requery.meta.l<SessionEntity_LocationEntity, String> LOCATION_ID = new io.requery.meta.b_2<>("LocationId",
                    String.class)
            .a(new io.requery.proxy.v<SessionEntity_LocationEntity, String>() {
                @Override
                public String a(SessionEntity_LocationEntity entity) {
                    return entity.LocationId;
                }

                @Override
                public void a(SessionEntity_LocationEntity entity, String value) {
                    entity.LocationId = value;
                }
            }).b("LocationId").b(
                    new io.requery.proxy.v<SessionEntity_LocationEntity, PropertyState>() {
                        @Override
                        public PropertyState a(SessionEntity_LocationEntity entity) {
                            return entity.$LocationId_state;
                        }

                        @Override
                        public void a(SessionEntity_LocationEntity entity, PropertyState $v) {
                            entity.$LocationId_state = $v;
                        }
                    }).e(true).b(false).d(false).f(false).g(true).h(false).a(true)
            .a(AdvertisementEntity2.class).c(new io.requery.util.a.d() {
                @Override
                public Object get() {
                    return this.getAttribute();
                }

                public io.requery.meta.a_2 getAttribute() {
                    return AdvertisementEntity2.ID;
                }
            }).a(ReferentialAction.CASCADE).b(ReferentialAction.CASCADE).I();

    /**
     * Per-row PropertyState for each of the two columns, changed only by the state accessors.
     */
    private PropertyState $SessionId_state;

    private PropertyState $LocationId_state;

    // Type description of the "Session_Location" join table
    public static final io.requery.meta.o<SessionEntity_LocationEntity> TYPE = new io.requery.meta.p<>(
                    SessionEntity_LocationEntity.class,
                    "Session_Location")
            .a(AbstractSessionEntity_LocationEntity.class).a(true).b(false).c(false)
            .d(false).e(false).a(new io.requery.util.a.d() {
                // Row factory for TYPE; every get() builds a new empty instance.
                @Override
                public Object get() {
                    return create();
                }

                public SessionEntity_LocationEntity create() {
                    return new SessionEntity_LocationEntity();
                }
            }).a(new io.requery.util.a.b_2<SessionEntity_LocationEntity, io.requery.proxy.h<SessionEntity_LocationEntity>>() {
                @Override
                public io.requery.proxy.h<SessionEntity_LocationEntity> a(
                        SessionEntity_LocationEntity entity) {
                    return entity.proxy;
                }
            }).a((io.requery.meta.a_2) LOCATION_ID)
            .a((io.requery.meta.a_2) SESSION_ID).t();

    /**
     * Transient, so Java serialization skips it; it is bound to this row and TYPE at construction.
     */
    private final transient io.requery.proxy.h<SessionEntity_LocationEntity> proxy = new io.requery.proxy.h<>(
                    this, TYPE);

    /**
     * True only for another instance of this class, subclasses included, whose proxy equals this
     * one; null gives false.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof SessionEntity_LocationEntity
                && ((SessionEntity_LocationEntity) other).proxy.equals(proxy);
    }

    /**
     * Hash comes from the same proxy, keeping it consistent with equals.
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
