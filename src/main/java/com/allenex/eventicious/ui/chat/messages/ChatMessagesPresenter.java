package com.allenex.eventicious.ui.chat.messages;

import android.text.TextUtils;

import com.allenex.eventicious.db.entities.ChatRoom;
import com.allenex.eventicious.services.chats.ChatConnectionException;
import com.allenex.eventicious.services.chats.ChatException;
import com.allenex.eventicious.services.chats.ChatServices;
import com.allenex.eventicious.ui.registration.common.RegistrationContract;

import io.reactivex.CompletableSource;
import io.reactivex.internal.functions.Functions;

import java.util.Date;

import ooo.shpyu.R;

public final class ChatMessagesPresenter implements ChatMessagesContract.ChatMessagesPresenter {

    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private final ChatMessagesContract.ChatMessagesInteractor chatModel;
    private ChatMessagesContract.ChatMessagesScreen view;
    private Date lastMessageDate;
    private int unreadOffset;
    private ChatMessagesContract.ChatMessagesInteractor.ChatMessagesState lastState;
    private io.reactivex.disposables.Disposable stateDisposable;
    private final RegistrationContract.StartPresenter registrationHelper;

    public ChatMessagesPresenter(
            ChatMessagesContract.ChatMessagesInteractor chatModel,
            RegistrationContract.StartPresenter registrationHelper
    ) {
        this.chatModel = chatModel;
        this.registrationHelper = registrationHelper;
    }

    @Override
    public void attach(ChatMessagesContract.ChatMessagesScreen view) {
        this.view = view;
        this.view.setOnMessageActionListener(new MessagesAdapterBase.MessageActionListener() {

            @Override
            public void onResendRequested(final String id) {
                sendMessage2(id);
            }

            @Override
            public void onDeleteRequested(String messageId) {
                deleteMessage(messageId);
            }

        });
    }

    @Override
    public void detach() {
        if (view != null) {
            view.setOnMessageActionListener(null);
            view = null;
        }
    }

    @Override
    public void onViewAppeared() {
        chatModel.clearHistory().subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer());

        disposables.add(
                chatModel.observeUnreadCount().distinctUntilChanged().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe((io.reactivex.functions.Consumer<Integer>) this::setTintColor));

        disposables.add(chatModel.observeSessionState()
                .filter((io.reactivex.functions.Predicate<ChatServices.Session.State>) ChatMessagesPresenter::isSessionStarted)
                .flatMapCompletable(this::loadSessionInvitations)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer()));
    }

    private void setTintColor(Integer color) {
        if (view != null) {
            view.setTint(color);
        }
    }

    private static boolean isSessionStarted(ChatServices.Session.State state) {
        return state == ChatServices.Session.State.STARTED;
    }

    private CompletableSource loadSessionInvitations(ChatServices.Session.State state) {
        return chatModel.clearHistory();
    }

    @Override
    public void onViewDisappeared() {
        disposables.clear();

        chatModel.clearHistory().subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer());
    }

    @Override
    public void onScrolledToEnd() {
        if (stateDisposable != null && !stateDisposable.isDisposed()) {
            return;
        }
        stateDisposable = chatModel.observeState()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<ChatMessagesContract.ChatMessagesInteractor.ChatMessagesState>) this::renderState);
        disposables.add(stateDisposable);
    }

    private void renderState(ChatMessagesContract.ChatMessagesInteractor.ChatMessagesState state) {
        lastState = state;

        if (view != null) {
            ChatRoom.InvitationStatus invitationStatus = state.getInvitationStatus();
            if (invitationStatus == ChatRoom.InvitationStatus.PENDING) {
                view.hideInput();
                view.showInvitation();
            } else if (invitationStatus == ChatRoom.InvitationStatus.BLOCKED) {
                view.hideInput();
                view.hideInvitation();
            } else {
                view.showInput(state.getMessages().isEmpty());
                view.hideInvitation();
            }

            view.showMessages(state.getMessages(), state.getDiffCallback());

            if (unreadOffset == 0) {
                view.scrollToPosition(0);
            }
        }
    }

    @Override
    public void onTextChanged(String text) {
        if (view != null) {
            view.setSendButtonEnabled(!text.trim().isEmpty());
        }
    }

    @Override
    public void sendMessage(String text) {
        if (text.trim().isEmpty()) {
            return;
        }

        chatModel.observeCanSend()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSuccess(this::showSendingState)
                .flatMapCompletable(canSend -> sendInvitationIfAllowed(text, canSend))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(Functions.EMPTY_ACTION, e -> showError(e));
    }

    private void showSendingState(Boolean canSend) {
        if (canSend) {
            if (view != null) {
                view.clearInput();
                view.smoothScrollToPosition(0);
            }
        } else {
            if (view != null) {
                view.showAuthorizeDialog();
            }
        }
    }

    private CompletableSource sendInvitationIfAllowed(String message, Boolean canSend) {
        if (canSend) {
            return chatModel.sendMessage(message.trim()).subscribeOn(io.reactivex.schedulers.Schedulers.io());
        } else {
            return io.reactivex.Completable.complete();
        }
    }

    public void sendMessage2(String message) {
        chatModel.observeCanSend()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSuccess(this::hideEmptyHint)
                .flatMapCompletable(canSend -> deleteIfAllowed(message, canSend))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(Functions.EMPTY_ACTION, e -> showError(e));
    }

    private void hideEmptyHint(Boolean canSend) {
        if (!canSend && view != null) {
            view.showAuthorizeDialog();
        }
    }

    private CompletableSource deleteIfAllowed(String message, Boolean canSend) {
        if (canSend && !TextUtils.isEmpty(message)) {
            return chatModel.saveDraft(message)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io());
        } else {
            return io.reactivex.Completable.complete();
        }
    }

    public void deleteMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            chatModel.deleteMessage(message);
        }
    }

    @Override
    public void onVisibleRangeChanged(int firstVisibleItem, int lastVisibleItem) {
        unreadOffset = firstVisibleItem;

        if (lastState != null && lastState.getLastDate() != null &&
            (lastState.getMessages().size() - lastVisibleItem) < 10) {
            disposables.add(chatModel.loadMessagesBefore(lastState.getLastDate())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer()));
        }

        if (lastState != null && lastState.getFirstDate() != null &&
                firstVisibleItem == 0 &&
                (lastMessageDate == null || lastState.getFirstDate().compareTo(lastMessageDate) > 0)) {

            lastMessageDate = lastState.getFirstDate();
        }
    }

    @Override
    public void onLoginRequested() {
        disposables.add(
                registrationHelper.proceed().subscribe());
    }

    private void showError(Throwable throwable) {
        if (throwable instanceof ChatException && view != null) {
            view.showError(R.string.error_api);
        }

        if (throwable instanceof ChatConnectionException && view != null) {
            view.showError(R.string.error_network);
        }
    }

}
