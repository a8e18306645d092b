/*
 * Pairs an invitation presenter, which accepts, declines and reports acceptance through an
 * AcceptListener, with a view that shows loading and error states.
 */
package com.allenex.eventicious.ui.chat.messages;

public interface InvitationContract {

    interface AcceptListener {

        void onAccept();
    }

    interface InvitationPresenter {

        void attach(final InvitationView view);

        void detach();

        void accept();

        void decline();

        void setAcceptListener(final AcceptListener listener);
    }

    interface InvitationView {

        void showLoading();

        void hideLoading();

        void showError(final int messageRes);
    }
}
