/*
 * Base for chat list items that a diffing adapter compares, where each item carries only a view
 * type. The library's DiffItem calls are cast to the concrete subtype T and routed to isSameItem
 * and hasSameContent, which subclasses may override. By default, two items are the same when their
 * view types match, and their content always counts as unchanged.
 */
package com.allenex.eventicious.ui.chat.messages;

import java.util.Objects;

abstract class MessageItem<T extends MessageItem<T>> implements com.brarotix.adapter.diff.DiffItem {

    private final int viewType;

    MessageItem(int viewType) {
        this.viewType = viewType;
    }

    // Library comparisons are dispatched to the typed checks below.
    @Override
    public boolean areItemsSame(com.brarotix.adapter.diff.DiffItem item) {
        return isSameItem((T) item);
    }

    @Override
    public boolean areContentsSame(com.brarotix.adapter.diff.DiffItem item) {
        return hasSameContent((T) item);
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * Returning true means an item matched by isSameItem is never reported as changed, so it is
     * not rebound.
     */
    public boolean hasSameContent(T item) {
        return true;
    }

    public boolean isSameItem(T item) {
        return viewType == item.getViewType();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Items of different subclasses are never equal, even with the same view type. For
        // example, a waiting item and a declined item that both have view type 3 differ here, yet
        // isSameItem would report them as the same.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MessageItem<?> that = (MessageItem<?>) o;
        return viewType == that.viewType;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, which keeps the two consistent.
        return Objects.hash(viewType);
    }

    static final class WaitingInvitationItem extends MessageItem<WaitingInvitationItem> {

        WaitingInvitationItem(int viewType) {
            super(viewType);
        }
    }

    static final class DeclinedInvitationItem extends MessageItem<DeclinedInvitationItem> {
        DeclinedInvitationItem(int viewType) {
            super(viewType);
        }
    }
}
