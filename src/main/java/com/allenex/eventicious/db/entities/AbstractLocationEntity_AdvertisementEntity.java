/*
 * Join entity for the Location_Advertisement table: the two ids together form the key, so each
 * location and advertisement pair is stored at most once. The cascades drop or rekey rows when
 * either side is deleted or its id changes.
 */
package com.allenex.eventicious.db.entities;

import io.requery.Column;
import io.requery.Entity;
import io.requery.ForeignKey;
import io.requery.Key;
import io.requery.ReferentialAction;
import io.requery.Table;

/**
 * Join rows of Advertisement.getSurveys(): which locations an advertisement is shown at.
 */
@Entity
@Table(name = "Location_Advertisement")
public abstract class AbstractLocationEntity_AdvertisementEntity {
    @Key
    @Column(name = "LocationId")
    @ForeignKey(references = LocationEntity.class, delete = ReferentialAction.CASCADE, update = ReferentialAction.CASCADE)
    String LocationId;

    @Key
    @Column(name = "AdvertisementId")
    @ForeignKey(references = Advertisement.class, delete = ReferentialAction.CASCADE, update = ReferentialAction.CASCADE)
    String AdvertisementId;
}
