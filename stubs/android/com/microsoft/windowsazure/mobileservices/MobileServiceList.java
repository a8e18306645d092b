/*
 * Stand-in for the Azure Mobile Services client SDK (not served at any version): only the members
 * the app calls, written from its calls. One page of rows plus the count of all rows that match
 * the query (-1 unless the query asked for it with includeInlineCount).
 */
package com.microsoft.windowsazure.mobileservices;

import java.util.ArrayList;
import java.util.Collection;

public class MobileServiceList<E> extends ArrayList<E> {
    private final int totalCount;

    public MobileServiceList(final Collection<? extends E> rows, final int totalCount) {
        super(rows);
        this.totalCount = totalCount;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
