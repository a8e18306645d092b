/*
 * Defines the three roles of the chat message screen. The interactor exposes chat data and actions
 * as RxJava streams, the presenter receives view events, and the screen is driven by calls from
 * the presenter. One emission of the state stream bundles the current message list, the first and
 * last dates, an optional diff result and the room's invitation status.
 */
package com.allenex.eventicious.ui.chat.messages;

import com.allenex.eventicious.db.entities.ChatRoom;
import com.allenex.eventicious.services.chats.ChatServices;

import io.reactivex.Completable;

import java.util.Date;
import java.util.List;

public interface ChatMessagesContract {

    interface ChatMessagesInteractor {

        void deleteMessage(String guuid);

        Completable sendMessage(String text);

        Completable loadMessagesBefore(Date date);

        io.reactivex.Observable<ChatMessagesState> observeState();

        Completable clearHistory();

        io.reactivex.Observable<ChatServices.Session.State> observeSessionState();

        Completable saveDraft(String text);

        io.reactivex.Observable<Integer> observeUnreadCount();

        io.reactivex.Single<Boolean> observeCanSend();

        interface ChatMessagesState {

            List<com.brarotix.adapter.diff.DiffItem> getMessages();

            Date getFirstDate();

            Date getLastDate();

            com.brarotix.adapter.diff.Diff.Result getDiffCallback();

            ChatRoom.InvitationStatus getInvitationStatus();
        }
    }

    interface ChatMessagesPresenter {

        void attach(ChatMessagesScreen view);

        void detach();

        void sendMessage(String text);

        void onViewAppeared();

        void onViewDisappeared();

        void onTextChanged(String text);

        void onScrolledToEnd();

        void onLoginRequested();

        /**
         * Receives the adapter positions of the first and last visible rows each time the list
         * reports a scroll.
         */
        void onVisibleRangeChanged(int first, int last);
    }

    interface ChatMessagesScreen {

        /**
         * A null diff result makes ChatMessagesView pass true to the adapter's setItems instead of
         * dispatching a diff.
         */
        void showMessages(List<com.brarotix.adapter.diff.DiffItem> message, final com.brarotix.adapter.diff.Diff.Result diffCallback);

        void showInput(boolean requestFocus);

        void scrollToPosition(int messagesCount);

        void showError(final int messageRes);

        void smoothScrollToPosition(int position);

        void showAuthorizeDialog();

        void showInvitation();

        void hideInvitation();

        void hideInput();

        void clearInput();

        void setSendButtonEnabled(final boolean isEnabled);

        void setTint(int tintColor);

        void setOnMessageActionListener(final MessagesAdapterBase.MessageActionListener actionListener);
    }
}
