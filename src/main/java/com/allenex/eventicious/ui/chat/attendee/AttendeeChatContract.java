/*
 * Defines the view, presenter and model roles of the attendee chat header: the presenter loads
 * chat info and branding from the model and pushes them to the view.
 */
package com.allenex.eventicious.ui.chat.attendee;

import com.allenex.eventicious.ui.model.events.EventBrandingInfo;

import io.reactivex.Single;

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
        Single<ChatInfo> loadChatInfo();

        Single<EventBrandingInfo> loadBranding();

        void trackScreen();
    }
}
