/*
 * Base for the contact screen's tabs. Two tabs are equal when they share a concrete class and a
 * type, which lets whole tab lists be compared.
 */
package com.allenex.eventicious.ui.attendees.details;

import com.allenex.eventicious.ui.pager.Tab;

import java.util.Objects;

public abstract class ContactTab implements Tab {

    public abstract Type getType();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        ContactTab contactTab = (ContactTab) o;

        return Objects.equals(this.getType(), contactTab.getType());
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.getType());
    }

    public enum Type {
        INFO, CHAT, NETWORKING
    }
}
