/*
 * Base for the session screen's tab pages; each tab holds the shared SessionData and names its
 * Type.
 */
package com.allenex.eventicious.ui.session;

import com.allenex.eventicious.ui.pager.Tab;

import java.util.Objects;

/**
 * Represents session tab base.
 *
 */
public abstract class SessionTab implements Tab {

    protected final SessionContract.SessionInteractor.SessionData sessionData;

    public SessionTab(final SessionContract.SessionInteractor.SessionData data) {
        sessionData = data;
    }

    /**
     * Equal when class and type match, regardless of data, so rebuilt tab lists with the same
     * types compare equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;
        final SessionTab that = (SessionTab) o;
        return Objects.equals(getType(), that.getType());
    }

    @Override
    public int hashCode() {

        return Objects.hash(getType());
    }

    public abstract Type getType();

    public enum Type {INFO, SURVEYS, QUESTIONS}
}
