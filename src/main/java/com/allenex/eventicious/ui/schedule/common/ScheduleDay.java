/*
 * Groups schedule entities under one date, keeping them in the order they were added. Equality
 * compares the date and the whole item list, order included. The hash is built from the mutable
 * list, so a day should not be added to after it has been put in a hash-based collection.
 */
package com.allenex.eventicious.ui.schedule.common;

import com.allenex.eventicious.db.entities.Entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public final class ScheduleDay {
    private final Date date;
    private List<Entity> items = new ArrayList<>();

    /**
     * Package-private, so days are only created inside this package.
     */
    ScheduleDay(final Date date) {
        this.date = date;
    }

    public void addItem(final Entity item) {
        items.add(item);
    }

    public List<Entity> getItems() {
        // Returns the live list, so callers that change it change this day.
        return items;
    }

    public Date getDate() {
        return date;
    }

    /**
     * The same as getItems and getDate, under the names the day grouping uses.
     */
    public List<Entity> getContent() {
        return items;
    }

    public Date getDay() {
        return date;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final ScheduleDay that = (ScheduleDay) o;
        return Objects.equals(date, that.date) && Objects.equals(items, that.items);
    }

    @Override
    public int hashCode() {
        // Uses date.hashCode() directly, so the hash requires a non-null date.
        return 31 * date.hashCode() + items.hashCode();
    }
}
