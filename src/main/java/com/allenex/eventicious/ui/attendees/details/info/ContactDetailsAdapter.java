/*
 * Renders the contact's details card as one row of a delegate-based list. ContactDetailsItem wraps
 * a ContactInfo, and the framework asks this delegate for the item class it handles. The delegate
 * then creates a ContactInfoView holder, and bind copies phone, email, social links, skills and
 * interests into it. Clicks inside the view come back to this adapter as its listener, and the
 * class stays abstract so a subclass supplies those click handlers.
 */
package com.allenex.eventicious.ui.attendees.details.info;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.brarotix.adapter.AdapterItem;
import com.brarotix.adapter.AdapterDelegate;
import com.allenex.eventicious.social.SocialLink;
import com.brarotix.adapter.diff.DiffItem;
import com.brarotix.adapter.holder.TypedViewHolder;

import java.util.Objects;

public abstract class ContactDetailsAdapter extends AdapterDelegate
        implements ContactInfoView.ContactInfoListener {

    /**
     * List item for the details card; diffing compares it against the item from the previous
     * render.
     */
    public static class ContactDetailsItem implements DiffItem {

        final ContactInfo contact;

        public ContactDetailsItem(ContactInfo contact) {
            this.contact = contact;
        }

        @Override
        public boolean areContentsSame(DiffItem item) {
            // The cast expects the other item to be a ContactDetailsItem; any other type throws
            // ClassCastException.
            return hasSameContent((ContactDetailsItem) item);
        }

        @Override
        public boolean areItemsSame(DiffItem item) {
            return hasSameItem((ContactDetailsItem) item);
        }

        public boolean hasSameContent(ContactDetailsItem item) {
            // Content counts as unchanged only when all eight shown fields match. Objects.equals
            // treats two nulls as equal, so a field missing in both versions causes no rebind.
            // Description and sessions are not compared because they appear in other rows.
            return Objects.equals(contact.getPhone(), item.contact.getPhone())
                    && Objects.equals(contact.getEmail(), item.contact.getEmail())
                    && Objects.equals(contact.getVk(), item.contact.getVk())
                    && Objects.equals(contact.getFacebook(), item.contact.getFacebook())
                    && Objects.equals(contact.getTwitter(), item.contact.getTwitter())
                    && Objects.equals(contact.getLinkedin(), item.contact.getLinkedin())
                    && Objects.equals(contact.getSkills(), item.contact.getSkills())
                    && Objects.equals(contact.getInterests(), item.contact.getInterests());
        }

        public boolean hasSameItem(ContactDetailsItem item) {
            // Any two details items count as the same row, so a new contact state updates the
            // single card in place instead of removing and inserting it.
            return true;
        }
    }

    @Override
    public Class<ContactDetailsItem> getItemClass() {
        return ContactDetailsItem.class;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, AdapterItem item) {
        bind((TypedViewHolder) holder, (ContactDetailsItem) item);
    }

    public TypedViewHolder<ContactInfoView> createHolder(ViewGroup parent) {
        return new TypedViewHolder<>(new ContactInfoView(parent.getContext()));
    }

    public void bind(TypedViewHolder<ContactInfoView> holder, ContactDetailsItem item) {
        final ContactInfoView view = holder.getView();
        final ContactInfo contact = item.contact;

        view.setInterests(contact.getInterests());
        view.setSkills(contact.getSkills());
        view.setPhone(contact.getPhone());
        view.setEmail(contact.getEmail());
        view.setVk(formatLink(contact.getVk()));
        view.setFacebook(formatLink(contact.getFacebook()));
        view.setTwitter(formatLink(contact.getTwitter()));
        view.setLinkedin(formatLink(contact.getLinkedin()));

        // The adapter itself is the listener, so clicks reach the handlers of whichever subclass
        // is attached.
        view.setListener(this);
    }

    /**
     * A null or empty URL becomes null, so the view gets null for a missing link. Otherwise
     * SocialLink turns the stored URL into its display text.
     */
    private String formatLink(final String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        return SocialLink.parse(url).getDisplayText();
    }
}
