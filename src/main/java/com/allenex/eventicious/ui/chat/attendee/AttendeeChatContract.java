package com.allenex.eventicious.ui.chat.attendee;

import com.allenex.eventicious.ui.model.events.EventBrandingInfo;

import io.reactivex.s;

/**
 * Groups the view, presenter and model contracts for the standalone attendee chat screen.
 */
public interface AttendeeChatContract {
    interface View {
        void setChatInfo(ChatInfo info);

        void setBranding(EventBrandingInfo info);
    }

    interface Presenter {
        void attachView(View view);

        void onViewDisappeared();
    }

    interface Model {
        s<ChatInfo> loadChatInfo();

        s<EventBrandingInfo> loadBranding();

        void trackScreen();
    }
}
