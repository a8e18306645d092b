package com.allenex.eventicious.ui.chat.messages;

import java.util.Date;
import java.util.Objects;

final class DateSeparator implements com.brarotix.adapter.diff.DiffItem {

    private final Date date;

    DateSeparator(Date date) {
        this.date = date;
    }

    @Override
    public boolean areItemsSame(com.brarotix.adapter.diff.DiffItem item) {
        return isSameItem((DateSeparator) item);
    }

    @Override
    public boolean areContentsSame(com.brarotix.adapter.diff.DiffItem item) {
        return hasSameContent((DateSeparator) item);
    }

    public boolean hasSameContent(DateSeparator other) {
        return Objects.equals(date, other.date);
    }

    // Two date separators count as the same item when their dates match
    public boolean isSameItem(DateSeparator other) {
        return Objects.equals(date, other.date);
    }

    public Date getDate() {
        return date;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DateSeparator that = (DateSeparator) o;
        return Objects.equals(date, that.date);
    }

    @Override
    public int hashCode() {
        return Objects.hash(date);
    }

}
