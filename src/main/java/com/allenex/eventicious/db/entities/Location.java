package com.allenex.eventicious.db.entities;

/**
 * A place made up by the schedule screens for their lists (the "all locations" entry), never
 * stored: a location row under the name those screens create it by.
 */
public class Location extends AdvertisementEntity2 {
}
