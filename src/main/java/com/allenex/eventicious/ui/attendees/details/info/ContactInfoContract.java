package com.allenex.eventicious.ui.attendees.details.info;

import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.ui.common.widget.BottomSheetDialog;
import com.brarotix.adapter.AdapterItem;
import com.brarotix.adapter.core.ItemAdapter;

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
        void start();

        void attachView(ContactView view);

        void openSession(Session session);

        void stop();

        void onResume();

        void onEditClicked();

        void onChatClicked();

        void onSessionsClicked();

        void onShareClicked();
    }

    /**
     * Common Contact View.
     */
    interface ContactView {
        void showInfo(ContactInfo info);

        void showHeader(BottomSheetDialog.Builder builder);

        void showSessions(List<AdapterItem> sessions, ItemAdapter.OnItemClickListener itemClickListener);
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
}
