/*
 * Presenter for the invitation panel. accept and decline call join and leave on
 * ChatServices.SessionActions on the io scheduler and handle the results on the main thread. While
 * a view is attached, the isJoined stream drives its loading state. A failed join or leave becomes
 * an error dialog with either a network message or a generic API message. A successful join also
 * notifies the optional AcceptListener.
 */
package com.allenex.eventicious.ui.chat.messages;

import com.allenex.eventicious.services.chats.ChatConnectionException;
import com.allenex.eventicious.services.chats.ChatServices;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import ooo.shpyu.R;

public final class InvitationPresenterImpl implements InvitationContract.InvitationPresenter {

    private final ChatServices.SessionActions services;

    private final CompositeDisposable disposables = new CompositeDisposable();

    private InvitationContract.InvitationView view;
    private InvitationContract.AcceptListener acceptListener;

    public InvitationPresenterImpl(final ChatServices.SessionActions services) {
        this.services = services;
    }

    @Override
    public void attach(final InvitationContract.InvitationView view) {
        // Clearing first means attaching twice never leaves two isJoined subscriptions feeding
        // views.
        disposables.clear();
        this.view = view;

        disposables.add(
                services.isJoined()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(it -> updateLoadingState(view, it))
        );
    }

    private static void updateLoadingState(final InvitationContract.InvitationView view, final Boolean isLoading) {
        if (isLoading) {
            view.showLoading();
        } else {
            view.hideLoading();
        }
    }

    /**
     * The isJoined subscription is disposed and the view reference is dropped. After this,
     * handleError ignores failures.
     */
    @Override
    public void detach() {
        disposables.clear();
        this.view = null;
    }

    @Override
    public void accept() {
        // This subscription is not added to disposables, so detach does not cancel it. Its outcome
        // still reaches notifyAccepted or handleError afterwards, and handleError then does
        // nothing because view is null.
        services.join()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::notifyAccepted, this::handleError);
    }

    @Override
    public void decline() {
        services.leave()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Functions.EMPTY_ACTION, this::handleError);
    }

    @Override
    public void setAcceptListener(final InvitationContract.AcceptListener listener) {
        acceptListener = listener;
    }

    private void notifyAccepted() {
        if (acceptListener != null) {
            acceptListener.onAccept();
        }
    }

    private void handleError(final Throwable t) {
        if (view != null) {
            // A ChatConnectionException maps to the network message; any other throwable maps to
            // the API message.
            if (t instanceof ChatConnectionException) {
                view.showError(R.string.error_network);
            } else {
                view.showError(R.string.error_api);
            }
        }
    }
}
