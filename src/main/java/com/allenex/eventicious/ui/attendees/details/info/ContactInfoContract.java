package com.allenex.eventicious.ui.attendees.details.info;

import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.ui.common.widget.BottomSheetDialog;
import com.brarotix.adapter.diff.DiffItem;
import com.brarotix.adapter.diff.Diff;

import io.reactivex.Observable;

import java.util.List;

/**
 * All components of MVP for contact details.
 */
interface ContactInfoContract {
    /**
     * Contact Presenter MVP contract.
     */
    interface ContactPresenter {
        void detachView();

        void attachView(ContactView view);

        void openSession(Session session);

        void onPhoneClicked();

        void onEmailClicked();

        void onVkClicked();

        void onTwitterClicked();

        void onFacebookClicked();

        void onLinkedinClicked();
    }

    /**
     * Common Contact View.
     */
    interface ContactView {
        void showInfo(ContactInfo info);

        void showActions(BottomSheetDialog.Builder builder);

        void showItems(List<DiffItem> items, Diff.Result diff);
    }

    interface ContactInfoPresenter {
        void onInfoLoaded(ContactInfo info);

        boolean isValidEmail(String email);

        boolean isValidWebsite(String website);

        boolean isValidPhone(String phone);

        void onSessionSelected(Session session);

        void onEmailChanged(String email);

        void onPhoneChanged(String phone);

        void onWebsiteChanged(String website);

        void onNoteChanged(String note);
    }

    /**
     * Contact info data source.
     */
    interface ContactDataSource {
        Observable<ContactInfo> loadInfo();

        void saveNote(String note);
    }

    /**
     * What the contact screen does outside itself: opening a session, links, the dialer, the SMS
     * and e-mail composers and the phone's contacts, and whether the device can do each.
     */
    interface Actions {
        void showSession(Session session);

        void openUrl(String uri);

        void dial(String uri);

        void openSmsComposer(String uri);

        void openEmailComposer(String uri);

        void addContact(ContactInfo contact);

        boolean canDial(String uri);

        boolean canOpenSmsComposer(String uri);

        boolean canOpenEmailComposer(String uri);
    }
}
