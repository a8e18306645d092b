/*
 * Loads one contact's info, turns it into a list state for the view, then reacts to taps on that
 * list. attachView subscribes to the data source, builds a ContactInfoState (the contact plus its
 * list items) on the io scheduler, and renders it on the main thread, diffing against the items
 * last shown. detachView drops the view and clears the subscription. The contact and items persist
 * between attach cycles, so a reattach diffs new data against what was shown before. Tap handlers
 * check the cached contact, then build bottom-sheet menus or delegate to Actions.
 */
package com.allenex.eventicious.ui.attendees.details.info;

import android.text.TextUtils;

import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.ui.attendees.details.info.ContactDetailsAdapter.ContactDetailsItem;
import com.allenex.eventicious.ui.attendees.details.info.ContactInfoContract.Actions;
import com.allenex.eventicious.ui.attendees.details.info.ContactInfoContract.ContactDataSource;
import com.allenex.eventicious.ui.attendees.details.info.ContactInfoContract.ContactPresenter;
import com.allenex.eventicious.ui.attendees.details.info.ContactInfoContract.ContactView;
import com.allenex.eventicious.ui.attendees.details.info.DescriptionAdapter.DescriptionItem;
import com.allenex.eventicious.ui.attendees.details.info.SessionsAdapter.SessionItem;
import com.allenex.eventicious.ui.common.widget.BottomSheetDialog;
import com.brarotix.adapter.diff.DiffItem;
import com.brarotix.adapter.diff.DiffItemsCallback;
import com.brarotix.adapter.diff.Diff;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import ooo.shpyu.R;

final class ContactInfoPresenter implements ContactPresenter {

    private final ContactDataSource interactor;
    private final Actions actions;
    /**
     * Items currently shown; they are the old side of the next diff and are refilled in render.
     */
    private final List<DiffItem> items = new ArrayList<>();

    private ContactView view;
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Null until the first render; every tap handler checks it before use.
     */
    private ContactInfo contact;

    ContactInfoPresenter(final ContactDataSource interactor, final Actions actions) {
        this.interactor = interactor;
        this.actions = actions;
    }

    @Override
    public void attachView(final ContactView view) {
        this.view = view;

        // map runs on the io thread together with the source, because subscribeOn sets where the
        // chain starts; only render moves to the main thread. A failed load is only logged, which
        // leaves the previous view state in place.
        disposables.add(interactor.loadInfo()
                .map(ContactInfoPresenter::buildState)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        (state) -> render(view, state),
                        ContactInfoPresenter::logError
                )
        );
    }

    /**
     * Builds the list in a fixed order: the details card, one row per session, then the
     * description if there is one. Example: two sessions and a non-empty description give four
     * items; with an empty description there are three. Each session row takes
     * isMultipleSessions() as its showLocation flag.
     */
    private static ContactInfoState buildState(final ContactInfo contact) {
        final List<DiffItem> items = new ArrayList<>();

        items.add(new ContactDetailsItem(contact));

        final List<Session> sessions = contact.getSessions();
        for (int i = 0; i < sessions.size(); i++) {
            items.add(new SessionItem(sessions.get(i), contact.isMultipleSessions()));
        }

        if (!TextUtils.isEmpty(contact.getDescription())) {
            items.add(new DescriptionItem(contact.getDescription()));
        }

        return new ContactInfoState(contact, items);
    }

    private void render(final ContactView view, final ContactInfoState state) {
        contact = state.info;
        // The diff is calculated against the previously shown items before they are replaced
        final Diff.Result diff = Diff.calculate(new DiffItemsCallback(items, state.items));
        // The view is handed this same list instance, refilled in place, not a new list.
        items.clear();
        items.addAll(state.items);

        view.showInfo(contact);
        view.showItems(items, diff);
    }

    private static void logError(final Throwable error) {
        Logger2.error("ContactInfoPresenter", "Unable to receive contact data", error);
    }

    @Override
    public void detachView() {
        view = null;
        // clear rather than dispose keeps the container usable, so the next attachView can add a
        // new subscription.
        disposables.clear();
    }

    @Override
    public void onPhoneClicked() {
        // Ignores taps after detach or before the first data arrives.
        if (view == null || contact == null) {
            return;
        }

        final BottomSheetDialog.Builder builder = new BottomSheetDialog.Builder();

        // Adding to contacts is always offered. Call and SMS are added only for a non-empty phone
        // the device can handle. Example: a phone that can be dialed but not texted yields two
        // entries, add and call.
        builder.addItem(R.string.attendee_add, R.drawable.icon_profile_24, this::saveContact);

        final String phone = contact.getPhone();
        if (!TextUtils.isEmpty(phone)) {
            if (actions.canDial(phone)) {
                builder.addItem(R.string.attendee_call, R.drawable.contact_phone, () -> call(phone));
            }

            if (actions.canOpenSmsComposer(phone)) {
                builder.addItem(R.string.attendee_send_sms, R.drawable.icon_chat_24, () -> sendSms(phone));
            }
        }

        view.showActions(builder);
    }

    private void saveContact() {
        actions.addContact(contact);
    }

    private void call(final String phone) {
        actions.dial(phone);
    }

    private void sendSms(final String phone) {
        actions.openSmsComposer(phone);
    }

    @Override
    public void onEmailClicked() {
        if (view == null || contact == null) {
            return;
        }

        final BottomSheetDialog.Builder builder = new BottomSheetDialog.Builder();

        builder.addItem(R.string.attendee_add, R.drawable.icon_profile_24, this::saveContactFromEmail);

        String email = contact.getEmail();
        // The emptiness check runs first, so canOpenEmailComposer never receives an empty address.
        if (!TextUtils.isEmpty(email) && actions.canOpenEmailComposer(email)) {
            builder.addItem(R.string.attendee_send_email, R.drawable.contact_mail, () -> sendEmail(email));
        }

        view.showActions(builder);
    }

    private void saveContactFromEmail() {
        actions.addContact(contact);
    }

    private void sendEmail(final String email) {
        actions.openEmailComposer(email);
    }

    @Override
    public void onVkClicked() {
        // Opens the stored link as is, not the display text shown in the card; an empty link does
        // nothing.
        if (contact != null && !TextUtils.isEmpty(contact.getVk())) {
            actions.openUrl(contact.getVk());
        }
    }

    @Override
    public void onTwitterClicked() {
        if (contact != null && !TextUtils.isEmpty(contact.getTwitter())) {
            actions.openUrl(contact.getTwitter());
        }
    }

    @Override
    public void onFacebookClicked() {
        if (contact != null && !TextUtils.isEmpty(contact.getFacebook())) {
            actions.openUrl(contact.getFacebook());
        }
    }

    @Override
    public void onLinkedinClicked() {
        if (contact != null && !TextUtils.isEmpty(contact.getLinkedin())) {
            actions.openUrl(contact.getLinkedin());
        }
    }

    @Override
    public void openSession(final Session session) {
        // Navigation happens first, then the session title is passed to the data source.
        actions.showSession(session);
        interactor.saveNote(session.getTitle());
    }

    private static class ContactInfoState {
        private final ContactInfo info;
        private final List<DiffItem> items;

        private ContactInfoState(final ContactInfo info, final List<DiffItem> items) {
            this.info = info;
            this.items = items;
        }
    }
}
