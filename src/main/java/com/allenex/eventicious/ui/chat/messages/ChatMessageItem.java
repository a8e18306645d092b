/*
 * An immutable model of one chat message row, used for list diffing. Identity, content equality
 * and a change payload are computed from the id pair, date, text and status. The DiffItem methods
 * cast their argument and delegate to the typed versions, so every item compared must be a
 * ChatMessageItem. There are two concrete kinds: synced items, whose status is fixed to SYNCED,
 * and status items, which carry any status.
 */
package com.allenex.eventicious.ui.chat.messages;

import com.allenex.eventicious.db.entities.ChatMessage;

import java.util.Date;
import java.util.Objects;

abstract class ChatMessageItem implements com.brarotix.adapter.diff.DiffItem {

    private final String id;
    private final String localId;
    private final Date date;
    private final String text;
    private final ChatMessage.Status status;

    @Override
    public boolean areContentsSame(final com.brarotix.adapter.diff.DiffItem other) {
        return hasSameContent((ChatMessageItem) other);
    }

    @Override
    public boolean areItemsSame(final com.brarotix.adapter.diff.DiffItem other) {
        return isSameItem((ChatMessageItem) other);
    }

    @Override
    public Object getChangePayload(final com.brarotix.adapter.diff.DiffItem other) {
        return getChangePayload((ChatMessageItem) other);
    }

    /**
     * The private constructor limits subclasses to the two nested kinds.
     */
    private ChatMessageItem(final String id,
                            final String localId,
                            final Date date,
                            final String text,
                            final ChatMessage.Status status) {
        this.id = id;
        this.localId = localId;
        this.date = date;
        this.text = text;
        this.status = status;
    }

    /**
     * Items match when either the server id or the local id matches, so a message keeps its
     * identity while only one id is known. A null id never matches.
     */
    public boolean isSameItem(ChatMessageItem other) {
        return (id != null && id.equals(other.id))
                || (localId != null && localId.equals(other.localId));
    }

    /**
     * Ids play no part here. Content is compared only on date, text and status, and Objects.equals
     * makes each comparison null-tolerant.
     */
    public boolean hasSameContent(final ChatMessageItem other) {
        return Objects.equals(date, other.date)
                && Objects.equals(text, other.text)
                && Objects.equals(status, other.status);
    }

    /**
     * Builds a bit mask of the fields that differ: date adds 1, text adds 2, status adds 4. For
     * example, a message whose text and status both changed yields 2 | 4 = 6, and identical
     * content yields 0. The result is returned as a boxed Integer payload.
     */
    public Object getChangePayload(final ChatMessageItem other) {
        return (!Objects.equals(date, other.date) ? 1 : 0)
                | (!Objects.equals(text, other.text) ? 2 : 0)
                | (!Objects.equals(status, other.status) ? 4 : 0);
    }

    public String getId() {
        return id;
    }

    public Date getDate() {
        return date;
    }

    public String getText() {
        return text;
    }

    public ChatMessage.Status getStatus() {
        return status;
    }

    /**
     * Unlike isSameItem, equality requires the exact same subclass and a match on all five fields,
     * including both ids.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final ChatMessageItem that = (ChatMessageItem) o;
        return Objects.equals(id, that.id) &&
                Objects.equals(localId, that.localId) &&
                Objects.equals(date, that.date) &&
                Objects.equals(text, that.text) &&
                Objects.equals(status, that.status);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, localId, date, text, status);
    }

    static final class SyncedMessageItem extends ChatMessageItem {

        SyncedMessageItem(final String id, final String localId, final Date date, final String text) {
            super(id, localId, date, text, ChatMessage.Status.SYNCED);
        }
    }

    static final class StatusMessageItem extends ChatMessageItem {

        StatusMessageItem(final String id,
                          final String localId,
                          final Date date,
                          final String text,
                          final ChatMessage.Status status) {
            super(id, localId, date, text, status);
        }
    }
}
