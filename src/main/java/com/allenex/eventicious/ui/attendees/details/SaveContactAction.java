/*
 * Opens the system contact editor prefilled from a stored attendee. The attendee is fetched on the
 * io scheduler and the editor is launched on the main thread.
 */
package com.allenex.eventicious.ui.attendees.details;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.AttendeeEntity;
import com.allenex.eventicious.ui.attendees.AttendeeNames;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class SaveContactAction implements ContactContract.Saver {
    private final Context context;
    private final EventDao.AttendeeDao attendees;

    private final long eventId;
    private final long attendeeId;
    /**
     * Fallback contact name when the database holds no matching attendee.
     */
    private final String name;

    public SaveContactAction(Context context, EventDao.AttendeeDao attendees,
                             long eventId, long attendeeId, String name) {
        this.context = context;
        this.attendees = attendees;
        this.eventId = eventId;
        this.attendeeId = attendeeId;
        this.name = name;
    }

    @Override
    public Completable save() {
        // buildAttendee runs as soon as save is called, not on subscribe; its entity is used only
        // when the lookup is empty. Example: no stored row and name "Ann" give a contact named
        // "Ann" with no phone, email or company.
        return attendees.findAttendeeByUser(eventId, attendeeId)
                .toSingle(buildAttendee())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(this::insertContact)
                .ignoreElement();
    }

    private void insertContact(Attendee attendee) {
        // ACTION_INSERT with the contacts content type asks the platform contacts app for a new
        // entry; the extras only prefill its fields.
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

        intent.putExtra(ContactsContract.Intents.Insert.NAME, AttendeeNames.joinName(attendee.getFirstName(), attendee.getLastName()))
                .putExtra(ContactsContract.Intents.Insert.PHONE, attendee.getPhone())
                .putExtra(ContactsContract.Intents.Insert.EMAIL, attendee.getEmail())
                .putExtra(ContactsContract.Intents.Insert.COMPANY, attendee.getCompany())
                .putExtra(ContactsContract.Intents.Insert.JOB_TITLE, attendee.getTitle());

        // If no activity handles the intent, startActivity throws, and doOnSuccess turns that into
        // an error of the Completable.
        context.startActivity(intent);
    }

    private Attendee buildAttendee() {
        // Only the first name is set, so joinName returns the whole name unchanged.
        AttendeeEntity attendee = new AttendeeEntity();
        attendee.setFirstName(this.name);

        return attendee;
    }
}
