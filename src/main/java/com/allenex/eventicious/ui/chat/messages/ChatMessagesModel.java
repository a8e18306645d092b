package com.allenex.eventicious.ui.chat.messages;

import com.allenex.eventicious.api.model.event.EventSettings;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.ChatMessage;
import com.allenex.eventicious.db.entities.ChatRoom;
import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.db.entities.ProfileEntity;
import com.allenex.eventicious.services.auth.AuthComponent;
import com.allenex.eventicious.services.chats.ChatServices;
import com.allenex.eventicious.services.event.EventContracts;

import io.reactivex.CompletableSource;
import io.reactivex.internal.functions.Functions;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import ooo.shpyu.R;

public final class ChatMessagesModel implements ChatMessagesContract.ChatMessagesInteractor {

    private final ChatServices.SessionRegistry sessionProvider;
    private final EventDao.ChatDao messageStore;
    private final EventDao.NotificationDao roomStore;
    private final EventDao.EventInfoDao eventStore;
    private final EventContracts.EventController eventSettingsStore;
    private final AuthComponent.CurrentUserStore authManager;
    private final ChatServices.ChatRoomSource chatServiceFactory;
    private final long eventId;
    private final long accountId;
    private io.reactivex.Maybe<ChatMessage> firstUnread;
    private boolean left;

    public ChatMessagesModel(
            ChatServices.SessionRegistry sessionProvider,
            EventDao.ChatDao messageStore,
            EventDao.NotificationDao roomStore,
            EventDao.EventInfoDao eventStore,
            EventContracts.EventController eventSettingsStore,
            AuthComponent.CurrentUserStore authManager,
            ChatServices.ChatRoomSource chatServiceFactory,
            long eventId, long accountId
    ) {
        this.sessionProvider = sessionProvider;
        this.messageStore = messageStore;
        this.roomStore = roomStore;
        this.eventStore = eventStore;
        this.eventSettingsStore = eventSettingsStore;
        this.authManager = authManager;
        this.chatServiceFactory = chatServiceFactory;
        this.eventId = eventId;
        this.accountId = accountId;
        this.firstUnread = findFirstUnread();
    }

    /**
     * The room's first unread message, looked up once for each opening of the chat, before
     * clearHistory marks the room read.
     */
    private io.reactivex.Maybe<ChatMessage> findFirstUnread() {
        return chatServiceFactory.roomsFlow()
                .flatMap(room -> roomStore.watchById(eventId)
                        .flatMap(profile -> messageStore.findMessage(room.getId(), profile.getId())))
                .cache();
    }



    @Override
    public io.reactivex.Observable<ChatMessagesState> observeState() {
        return chatServiceFactory.roomsFlow().isEmpty().flatMapObservable(hasInvitation -> applyEmptyState(hasInvitation));
    }

    private io.reactivex.ObservableSource<ChatMessagesState> applyEmptyState(Boolean hasInvitation) {
        io.reactivex.Observable<ChatMessagesState> messages = buildMessagesStream();
        return hasInvitation ?
                messages.startWith(new MessagesState(Collections.emptyList(), null, null, null, null)) :
                messages;
    }

    private synchronized io.reactivex.Observable<ChatMessagesState> buildMessagesStream() {
        final io.reactivex.Maybe<ChatMessage> found = firstUnread;
        return chatServiceFactory.roomsObservable()
                .switchMap(room -> loadRoomData(room))
                .switchMapSingle(snapshot -> observeMessages(snapshot, found))
                .scan((io.reactivex.functions.BiFunction<MessageWrapper, MessageWrapper, MessageWrapper>) ChatMessagesModel::mergeMessageWrappers)
                .map(this::buildState)
                .distinctUntilChanged()
                .scan((io.reactivex.functions.BiFunction<MessagesState, MessagesState, MessagesState>) ChatMessagesModel::mergeStates)
                .doOnDispose(this::leave)
                .map(Functions.identity());
    }

    private synchronized void leave() {
        left = true;
    }

    private io.reactivex.ObservableSource<RoomSnapshot> loadRoomData(ChatRoom room) {
        return io.reactivex.Observable.combineLatest(
                messageStore.watchMessages(room.getId())
                        .switchMap(ChatMessagesModel::delayIfEmpty),
                roomStore.findNotification(eventId),
                (m, p) -> newRoomSnapshot(room, m, p));
    }

    private static io.reactivex.ObservableSource<List<ChatMessage>> delayIfEmpty(List<ChatMessage> list) {
        if (list.isEmpty()) {
            // An empty list is emitted after a short delay
            return io.reactivex.Observable.just(list).delay(350L, TimeUnit.MILLISECONDS);
        } else {
            return io.reactivex.Observable.just(list);
        }
    }

    private static RoomSnapshot newRoomSnapshot(ChatRoom room, List<ChatMessage> messages, ProfileEntity profile) {
        return new RoomSnapshot(room, messages, profile);
    }

    private SingleSource<MessageWrapper> observeMessages(RoomSnapshot snapshot, io.reactivex.Maybe<ChatMessage> found) {
        return found
                .map(message -> toMessageWrapper(snapshot, message))
                .switchIfEmpty(io.reactivex.Single.just(new MessageWrapper(snapshot, null)));
    }

    private static MessageWrapper toMessageWrapper(RoomSnapshot snapshot, ChatMessage message) {
        return new MessageWrapper(snapshot, message);
    }

    private static MessageWrapper mergeMessageWrappers(MessageWrapper oldWrapper, MessageWrapper newWrapper) {
        return oldWrapper.message != null ?
                new MessageWrapper(newWrapper.snapshot, oldWrapper.message) : newWrapper;
    }

    private static MessagesState mergeStates(MessagesState oldState, MessagesState newState) {
        return new MessagesState(newState.messages,
                com.brarotix.adapter.diff.Diff.calculate(new com.brarotix.adapter.diff.DiffItemsCallback(oldState.messages, newState.messages), true),
                newState.lastDate, newState.firstDate, newState.invitationStatus);
    }

    private MessagesState buildState(MessageWrapper latest) {
        List<com.brarotix.adapter.diff.DiffItem> items = new ArrayList<>(latest.snapshot.messages.size());

        Calendar lastDate = Calendar.getInstance(Locale.US);
        Calendar currentDate = Calendar.getInstance(Locale.US);
        lastDate.clear();

        ChatRoom.InvitationStatus invitationStatus = latest.snapshot.room.getInvitationStatus();
        if (invitationStatus != null && !latest.snapshot.messages.isEmpty()) {
            switch (invitationStatus) {
                case WAITING:
                    items.add(new MessageItem.WaitingInvitationItem(R.string.chat_invitation_waiting));
                    break;
                case PENDING:
                    items.add(new MessageItem.WaitingInvitationItem(R.string.chat_invitation_pending));
                    break;
                case DECLINED:
                    items.add(new MessageItem.DeclinedInvitationItem(R.string.chat_invitation_declined));
                    break;
                case BLOCKED:
                    items.add(new MessageItem.DeclinedInvitationItem(R.string.chat_invitation_blocked));
                    break;
            }
        }

        for (ChatMessage message : latest.snapshot.messages) {
            final Date messageDate = message.getCreatedAt();
            currentDate.setTime(messageDate);
            // A separator follows each day's messages once the day changes
            if (!lastDate.isSet(Calendar.YEAR) ||
                    lastDate.get(Calendar.YEAR) != currentDate.get(Calendar.YEAR) ||
                    lastDate.get(Calendar.DAY_OF_YEAR) != currentDate.get(Calendar.DAY_OF_YEAR)) {

                if (lastDate.isSet(Calendar.YEAR)) {
                    items.add(new DateSeparator(lastDate.getTime()));
                }
                lastDate.set(Calendar.YEAR, currentDate.get(Calendar.YEAR));
                lastDate.set(Calendar.DAY_OF_YEAR, currentDate.get(Calendar.DAY_OF_YEAR));
            }

            items.add(message.getSenderId() == latest.snapshot.profile.getId()
                    ? new ChatMessageItem.StatusMessageItem(message.getId(),
                            message.getText(), messageDate, message.getText(), message.getStatus())
                    : new ChatMessageItem.SyncedMessageItem(message.getId(),
                            message.getText(), messageDate, message.getText()));

            if (latest.message != null && Objects.equals(message.getId(), latest.message.getId())) {
                items.add(new UnreadSeparatorItem());
            }

        }

        if (lastDate.isSet(Calendar.YEAR)) {
            items.add(new DateSeparator(lastDate.getTime()));
        }

        ChatMessage firstMessage = latest.snapshot.messages.size() != 0 ? latest.snapshot.messages.get(0) : null;
        Date firstDate = firstMessage != null ? firstMessage.getCreatedAt() : null;
        Date lastDate2 = latest.snapshot.messages.size() != 0 ? latest.snapshot.messages.get(latest.snapshot.messages.size() - 1).getCreatedAt() : null;
        return new MessagesState(items, null, lastDate2, firstDate, invitationStatus);
    }

    @Override
    public io.reactivex.Completable sendMessage(String text) {
        return sessionProvider.findSession(eventId)
                .flatMapCompletable(s2 -> sendToSession(text, s2));
    }

    private CompletableSource sendToSession(String text, ChatServices.Session session) {
        return chatServiceFactory.roomsFlow()
                .isEmpty()
                .flatMapCompletable(notEmpty -> sendToAccountOrRoom(session, text, notEmpty));
    }

    private CompletableSource sendToAccountOrRoom(ChatServices.Session session, String text, Boolean notEmpty) {
        if (notEmpty) {
            return session.sendMessage(accountId, text);
        } else {
            return chatServiceFactory.roomsFlow()
                    .map(ChatRoom::getId)
                    .flatMapCompletable(roomId -> sendToRoom(session, text, roomId));
        }
    }

    private CompletableSource sendToRoom(ChatServices.Session session, String text, String roomId) {
        return session.sendMessage(roomId, accountId, text);
    }

    @Override
    public io.reactivex.Completable saveDraft(String messageId) {
        return sessionProvider.findSession(eventId)
                .flatMapCompletable(session -> deleteInSession(messageId, session));
    }

    private CompletableSource deleteInSession(String messageId, ChatServices.Session session1) {
        return chatServiceFactory.roomsFlow()
                .map(ChatRoom::getId)
                .flatMapCompletable(roomId -> resendInRoom(session1, messageId, roomId));
    }

    private static CompletableSource resendInRoom(ChatServices.Session session, String messageId, String id) {
        return session.resendMessage(messageId);
    }

    @Override
    public void deleteMessage(String messageId) {
        sessionProvider.findSession(eventId)
                .flatMapCompletable(session -> deleteFromSession(messageId, session))
                .subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer());
    }

    private static CompletableSource deleteFromSession(String messageId, ChatServices.Session session) {
        return session.deleteMessage(messageId);
    }

    @Override
    public io.reactivex.Completable loadMessagesBefore(Date messageDate) {
        return sessionProvider.findSession(eventId)
                .flatMapCompletable(session -> loadBeforeInSession(messageDate, session));
    }

    private CompletableSource loadBeforeInSession(Date messageDate, ChatServices.Session session) {
        return chatServiceFactory.roomsFlow()
                .flatMapCompletable(room -> loadBeforeInRoom(session, messageDate, room));
    }

    private static CompletableSource loadBeforeInRoom(ChatServices.Session session, Date messageDate, ChatRoom room) {
        return io.reactivex.Completable.fromAction(() -> requestMessagesBefore(session, room, messageDate));
    }

    private static void requestMessagesBefore(ChatServices.Session session, ChatRoom room, Date messageDate) {
        session.loadMessagesBefore(room.getId(), messageDate);
    }

    @Override
    public synchronized io.reactivex.Completable clearHistory() {
        // Once the chat is left, it is marked read without a look-up; its next opening looks up anew
        final io.reactivex.Maybe<ChatMessage> found = left ? io.reactivex.Maybe.empty() : firstUnread;
        if (left) {
            firstUnread = findFirstUnread();
            left = false;
        }
        return found.ignoreElement().andThen(sessionProvider.findSession(eventId))
                .flatMapCompletable(this::clearInSession);
    }

    private CompletableSource clearInSession(ChatServices.Session session) {
        return chatServiceFactory.roomsFlow()
                .flatMapCompletable(room -> clearRoom(session, room));
    }

    private static CompletableSource clearRoom(ChatServices.Session session, ChatRoom room) {
        return session.clearHistory(room.getId());
    }

    private Boolean isInvitationSent() {
        return authManager.hasCurrentUser(eventId);
    }

    @Override
    public io.reactivex.Single<Boolean> observeCanSend() {
        return io.reactivex.Single.fromCallable(this::isInvitationSent);
    }

    @Override
    public io.reactivex.Observable<Integer> observeUnreadCount() {
        return eventSettingsStore.observe().toObservable()
                .filter((io.reactivex.functions.Predicate<EventContracts.EventState>) this::matchesEvent)
                .switchMap(EventContracts.EventState::getSettings)
                .map(ChatMessagesModel::extractEventColor)
                .switchIfEmpty(eventStore.findEvent(eventId)
                        .map(ChatMessagesModel::extractInfoColor)
                        .toSingle(Integer.valueOf(-9479941))
                        .toObservable());
    }

    private boolean matchesEvent(EventContracts.EventState state) {
        return state.getId() == eventId;
    }

    private static Integer extractEventColor(EventSettings settings) {
        return settings.getColor() != null ? settings.getColor().getValue() : -9479941;
    }

    private static Integer extractInfoColor(EventInfo info) {
        return info.getColor().getValue();
    }

    @Override
    public io.reactivex.Observable<ChatServices.Session.State> observeSessionState() {
        return sessionProvider.sessionsFlow()
                .flatMapMaybe(this::waitForSession)
                .flatMap((io.reactivex.functions.Function<ChatServices.Session, io.reactivex.ObservableSource<? extends ChatServices.Session.State>>) ChatServices.Session::observeState);
    }

    private io.reactivex.MaybeSource<ChatServices.Session> waitForSession(List<? extends ChatServices.Session> sessions) {
        return io.reactivex.Maybe.fromCallable(() -> findSessionForEvent(sessions));
    }

    private ChatServices.Session findSessionForEvent(List<? extends ChatServices.Session> sessions) {
        for (ChatServices.Session session : sessions) {
            if (session.getEventId() == eventId) {
                return session;
            }
        }
        return null;
    }

    private static final class RoomSnapshot {

        final ChatRoom room;
        final List<ChatMessage> messages;
        final ProfileEntity profile;

        RoomSnapshot(ChatRoom room, List<ChatMessage> messages, ProfileEntity profile) {

            this.room = room;
            this.messages = messages;
            this.profile = profile;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            RoomSnapshot that = (RoomSnapshot) o;
            return Objects.equals(room, that.room) &&
                    Objects.equals(messages, that.messages) &&
                    Objects.equals(profile, that.profile);
        }

        @Override
        public int hashCode() {
            return Objects.hash(room, messages, profile);
        }

    }

    private static final class MessagesState implements ChatMessagesState {

        private final List<com.brarotix.adapter.diff.DiffItem> messages;
        private final com.brarotix.adapter.diff.Diff.Result diffCallback;
        private final Date lastDate;
        private final ChatRoom.InvitationStatus invitationStatus;
        private final Date firstDate;

        MessagesState(List<com.brarotix.adapter.diff.DiffItem> messages, com.brarotix.adapter.diff.Diff.Result diffCallback, Date lastDate, Date firstDate, ChatRoom.InvitationStatus invitationStatus) {

            this.messages = messages;
            this.diffCallback = diffCallback;
            this.lastDate = lastDate;
            this.firstDate = firstDate;
            this.invitationStatus = invitationStatus;
        }

        @Override
        public List<com.brarotix.adapter.diff.DiffItem> getMessages() {
            return messages;
        }

        @Override
        public com.brarotix.adapter.diff.Diff.Result getDiffCallback() {
            return diffCallback;
        }

        @Override
        public Date getFirstDate() {
            return firstDate;
        }

        @Override
        public Date getLastDate() {
            return lastDate;
        }

        @Override
        public ChatRoom.InvitationStatus getInvitationStatus() {
            return invitationStatus;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MessagesState that = (MessagesState) o;
            return Objects.equals(messages, that.messages) &&
                    Objects.equals(lastDate, that.lastDate) &&
                    Objects.equals(firstDate, that.firstDate) &&
                    Objects.equals(invitationStatus, that.invitationStatus);
        }

        @Override
        public int hashCode() {
            return Objects.hash(messages, lastDate, firstDate, invitationStatus);
        }

    }

    private static final class MessageWrapper {

        final RoomSnapshot snapshot;
        final ChatMessage message;

        MessageWrapper(RoomSnapshot snapshot, ChatMessage message) {
            this.snapshot = snapshot;
            this.message = message;
        }

    }

}
