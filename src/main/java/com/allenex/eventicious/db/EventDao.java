package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.Account;
import com.allenex.eventicious.db.entities.Advertisement;
import com.allenex.eventicious.db.entities.GlobalMapEntity;
import com.allenex.eventicious.db.entities.GlobalMapPinEntity;
import com.allenex.eventicious.db.entities.IndoorMap2;
import com.allenex.eventicious.db.entities.LocalePair;
import com.allenex.eventicious.db.entities.PageRecord;
import com.allenex.eventicious.db.entities.Question;
import com.allenex.eventicious.db.entities.QuestionLikeEntity;
import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.ChatMessage;
import com.allenex.eventicious.db.entities.ChatRoom;
import com.allenex.eventicious.db.entities.ChatRoomData;
import com.allenex.eventicious.db.entities.ChatRoomMember;
import com.allenex.eventicious.db.entities.ChatUser;
import com.allenex.eventicious.db.entities.ChatUserEntity;
import com.allenex.eventicious.db.entities.ContentVersion;
import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.db.entities.Favorite;
import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.db.entities.Survey;
import com.allenex.eventicious.db.entities.IndoorMapEntity;
import com.allenex.eventicious.db.entities.IndoorMapInfoEntity;
import com.allenex.eventicious.db.entities.IndoorMapPinEntity;
import com.allenex.eventicious.db.entities.IndoorPin;
import com.allenex.eventicious.db.entities.LocationEntity;
import com.allenex.eventicious.db.entities.ProfileEntity;
import com.allenex.eventicious.db.entities.Question2;
import com.allenex.eventicious.db.entities.Answer;
import com.allenex.eventicious.db.entities.SessionEntity;
import com.allenex.eventicious.db.entities.SessionLocationEntity;
import com.allenex.eventicious.db.entities.Reminder;
import com.allenex.eventicious.db.entities.SurveyQuestion;
import com.allenex.eventicious.db.entities.Tag2;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;

/**
 * Every operation returns an RxJava type: Completable for writes that report only completion or an
 * error, and Single, Maybe or Observable for reads.
 */
public interface EventDao {

    // Access to transactions and the scheduler the database work runs on.
    interface Transactional {

        /**
         * The work is passed as a Completable, so only completion or an error comes back from the
         * transaction. Any values it produces must be written elsewhere.
         */
        Completable runInTransaction(Completable run);

        Scheduler getScheduler();

        /**
         * Combines the given Completables into one, which likewise carries only completion or an
         * error.
         */
        Completable mergeCompletables(List<Completable> completables);
    }

    interface AdvertisementDao {

        Observable<List<Date>> findAdvertisementDates(long eventId);

        Observable<List<Advertisement>> findAdvertisements(long eventId);

        Completable saveAdvertisements(Collection<Advertisement> advertisements);

        Observable<List<Advertisement>> findAdvertisementsInEvent(long eventId, long userId);

        /**
         * The role is a plain String here, unlike the Attendee.Role enum that AttendeeRow.getRole
         * returns. The same holds for updateTracks, updateSpeakers and updateSessions.
         */
        Completable updateAdvertisements(Collection<Long> ids,
                                         long userId,
                                         String role);

        // The names the content loader and the schedule screens use.

        default Completable deleteNotIn(Collection<Long> ids, long eventId, String locale) {
            return updateAdvertisements(ids, eventId, locale);
        }

        default Completable save(Collection<Advertisement> advertisements) {
            return saveAdvertisements(advertisements);
        }

        default Observable<List<Advertisement>> observeAdvertisements(long eventId) {
            return findAdvertisements(eventId);
        }

        default Observable<List<Advertisement>> observeAllAdvertisements(long eventId) {
            return findAdvertisements(eventId);
        }

    }

    interface EventInfoDao {

        /**
         * A Maybe can complete without a value, so every caller has to handle the empty case as
         * well as success and error. The same applies to each find method here that returns Maybe.
         */
        Maybe<EventInfo> findEvent(long eventId);

        /**
         * Despite the name, this is a Single, so it delivers at most one list and then ends.
         * Seeing later changes needs a new subscription.
         */
        Single<List<EventInfo>> watchEvents();

        Single<List<EventInfo>> findEventsByRange(long eventId, String query, String range);

        /**
         * These ids are Strings, while every other event id in this file is a long.
         */
        Single<List<EventInfo>> findEventsByIds(Set<String> ids);

        /**
         * Unlike saveEvents, this returns the resulting list instead of only signalling
         * completion.
         */
        Single<List<EventInfo>> replaceEvents(List<EventInfo> events);

        Completable saveEvents(List<EventInfo> events);

    }

    interface TrackDao {

        Observable<LocationEntity> findTrack(final long eventId, final long trackId);

        Observable<Integer> countTracks(final long eventId);

        Completable saveTracks(Collection<LocationEntity> tracks);

        Completable updateTracks(Collection<Long> ids,
                                 long userId,
                                 String role);

        // The names the content loader uses.

        default Completable deleteNotIn(Collection<Long> ids, long eventId, String locale) {
            return updateTracks(ids, eventId, locale);
        }

        default Completable save(Collection<LocationEntity> locations) {
            return saveTracks(locations);
        }

        /**
         * The number of the event's locations, again whenever it changes.
         */
        default Observable<Integer> observeCount(long eventId) {
            return countTracks(eventId);
        }
    }

    interface AttendeeDao {
        /**
         * Rows come as an Iterator, which can be walked only once. A subscriber that needs the
         * rows twice has to copy them on the first pass.
         */
        Observable<Iterator<AttendeeRow>> searchAttendees(long eventId, Collection<String> allowedRoles, String query);

        /**
         * Same arguments as searchAttendees, with last added.
         */
        Observable<Iterator<AttendeeRow>> searchAttendeesPaged(long eventId, Collection<String> allowedRoles, String query, long last);

        Observable<Iterator<AttendeeRow>> searchByName(long eventId, Collection<String> allowedRoles, String query);

        Observable<Iterator<AttendeeRow>> browseAttendees(long eventId, String query);

        Observable<Iterator<AttendeeRow>> browseByRole(long eventId, String role);

        Observable<Iterator<AttendeeRow>> browseByCompany(long eventId, String company);

        Observable<Iterator<AttendeeRow>> browseByTitle(long eventId, String title);

        Observable<String> findNames(long eventId);

        Observable<String> findEmails(long eventId);

        Maybe<Attendee> findAttendee(long userId);

        Observable<Attendee> findAttendeeInEvent(final long eventId, final long userId);

        Maybe<Attendee> findAttendeeByUser(final long eventId, final long userId);

        Maybe<Attendee> findAttendeeByCode(final long eventId, final String code);

        Single<Long> countByRole(final long eventId, final String role);

        Single<Boolean> verifyAttendee(final Attendee attendee, final String code);

        Completable saveAttendees(List<Attendee> attendees);

        Completable saveCodes(List<String> codes);

        // The names the content loader uses: save the changed attendees, delete the removed ones
        // by uuid.

        default Completable save(List<Attendee> attendees) {
            return saveAttendees(attendees);
        }

        default Completable delete(List<String> uuids) {
            return saveCodes(uuids);
        }

        // Projection of an attendee used by the list and search queries.
        interface AttendeeRow {

            long getId();

            long getEventId();

            String getFirstName();

            String getLastName();

            String getEmail();

            String getCompany();

            String getTitle();

            Attendee.Role getRole();

            boolean isCheckedIn();

            boolean isVip();
        }
    }

    interface SurveyDao {
        Observable<List<Survey>> findSurveys(final long eventId, final long userId);

        /**
         * RxJava 2 does not allow a Single to emit null, so an implementation cannot signal "never
         * submitted" with a null Date.
         */
        Single<Date> getLastSubmitted(final long eventId);

        Single<Integer> countResponses(final long eventId, final long surveyId);

        /**
         * Answer ids are a Set, so duplicate ids are already collapsed before they reach the DAO.
         */
        Completable saveAnswers(final long surveyId, final Set<Long> answerIds);

        Completable saveSurvey(final Survey survey, final List<SurveyQuestion> questions);
    }

    interface QuestionDao {

        Observable<List<Question>> findQuestionsInEvent(final long eventId, final long sessionId);

        Maybe<Question> findQuestionById(final long eventId, final long sessionId);

        Completable deleteAnswersFor(final long eventId, final long sessionId);

        Maybe<Question> findQuestion(final String key);

        Single<List<Question>> watchQuestions(final long eventId);

        Single<List<Question>> watchQuestionsByEvent(final long eventId);

        Completable updateQuestionDate(final Question question, final String text, final Date date);

        Completable updateQuestionText(final Question question, final String text);

        Completable deleteQuestion(final Question question);

        Single<Question> watchQuestion(final Question question);

        Completable deleteQuestion(final String key);

        Completable deleteQuestions(final long eventId);

        Observable<Integer> countAnswersFor(final long eventId, final long sessionId);

        Maybe<Answer> findAnswerByKey(final String key);

        Single<List<Answer>> watchAnswersByEvent(final long eventId);

        Single<List<Answer>> listAnswers(final long eventId);

        Completable updateAnswer(final Answer answer, final String text);

        Completable updateAnswerText(final Answer answer, final String text);

        Single<Answer> watchAnswer(final Answer answer);

        Completable deleteAnswer(final Answer answer);

        Completable deleteQuestionByKey(final String key);

        Single<Integer> countAnswers(final long eventId, final long sessionId, final long authorId, final String key);

        /**
         * remoteId is the only boxed id in this interface, so it is the one id argument that can
         * be passed as null; every other id here is a primitive long and cannot be.
         */
        Maybe<Answer> findAnswer(final long eventId, final long sessionId, final long authorId, final String key, final String name, final Long remoteId);

        Completable clearAnswers(final long id);

        /**
         * Emits the stored like.
         */
        Single<Answer> saveLike(final QuestionLikeEntity like);

        /**
         * Stores a question asked on this device and emits it as stored.
         */
        default Single<Question> saveMessage(final Question question) {
            return watchQuestion(question);
        }
    }

    interface NotificationDao {
        Single<List<ProfileEntity>> watchAll();

        Observable<ProfileEntity> findNotification(final long id);

        Maybe<ProfileEntity> watchById(final long id);

        Maybe<ProfileEntity> findFirstById(final long id);

        Completable saveNotification(final ProfileEntity profile);

        Completable setStatus(final long id, final String isRead);

        Observable<Long> countById(final long id);

        Completable deleteNotification(final long id);

        Observable<List<ProfileEntity>> findAll();

        // The names the menu uses: the id of the profile in the event (-1 without one), again
        // whenever the profiles change, and the profile itself.

        default Observable<Long> observeProfileId(long eventId) {
            return countById(eventId);
        }

        default Maybe<ProfileEntity> getProfile(long eventId) {
            return watchById(eventId);
        }
    }

    interface SpeakerDao {

        Observable<List<PageRecord>> findSpeakers(long eventId);

        Observable<PageRecord> findSpeaker(final long eventId, final long speakerId);

        Observable<List<PageRecord>> findSpeakerSummaries(final long eventId);

        Completable saveSpeakers(Collection<PageRecord> entities);

        Completable updateSpeakers(Collection<Long> ids,
                                   long userId,
                                   String role);

        Maybe<ContentVersion> findSpeakerByKey(final long eventId, final String key);

        Completable deleteSpeakers(final long eventId, final Collection<Long> speakers);

        Completable deleteSpeakersByEvent(final long eventId);

        // The names the content loader uses for the event's tags.

        default Completable deleteNotIn(Collection<Long> ids, long eventId, String locale) {
            return updateSpeakers(ids, eventId, locale);
        }

        default Completable save(Collection<PageRecord> tags) {
            return saveSpeakers(tags);
        }

        // The names the schedule uses: the tags the schedule filter has selected, and one tag.

        default Observable<List<PageRecord>> observeTags(long eventId) {
            return findSpeakerSummaries(eventId);
        }

        default Observable<PageRecord> tag(long eventId, long tagId) {
            return findSpeaker(eventId, tagId);
        }
    }

    interface VenueDao {

        Maybe<ContentVersion> findVenueDetails(long eventId, String locale);

        Completable deleteVenue(long eventId, String locale);

        Completable saveVenueDetails(ContentVersion version);

        Maybe<LocalePair> findVenueByName(long eventId, String locale);

        Maybe<LocalePair> findVenueByCode(long eventId, String code);

        Single<List<LocalePair>> watchVenues(long eventId);

        Completable setVenueNote(long eventId, String code, String locale);

        Completable saveVenue(LocalePair pair);

        Observable<Account> findVenueMap(long eventId);

        Maybe<Account> findFirstVenueMap(long eventId);

        Completable saveVenueMap(Account account);

        /**
         * The content locale account of the event, again whenever it is saved anew.
         */
        default Observable<Account> observeAccount(long eventId) {
            return findVenueMap(eventId);
        }

        default Maybe<Account> findAccount(long eventId) {
            return findFirstVenueMap(eventId);
        }

        /**
         * Projection of an indoor map. Readers get only these columns, including its width and
         * height.
         */
        interface MapRow {
            long getId();

            long getEventId();

            String getTitle();

            String getImageUrl();

            int getWidth();

            int getHeight();
        }
    }

    interface FavoriteDao {
        Observable<Boolean> isFavorite(long eventId, long entityId, Favorite.EntityType type, String deviceId);

        Completable addFavoriteFlagged(long eventId, long entityId, Favorite.EntityType type, String deviceId, boolean isFavorite);

        Single<List<Favorite>> getFavorites(long eventId, String deviceId);

        Single<List<Favorite>> getFavoritesByType(long eventId, String deviceId);

        Completable addFavoriteWithNote(long eventId, long entityId, Favorite.EntityType type, String id, String deviceId, Date date);

        Completable removeFavorite(String id);

        Completable addFavorite(long eventId, long entityId, Favorite.EntityType type);
    }

    /**
     * Extends Transactional, so chat writes can be grouped with runInTransaction. Only ChatDao
     * exposes this.
     */
    interface ChatDao extends Transactional {
        Completable replaceMessage(ChatMessage oldMessage, ChatMessage newMessage);

        Completable saveRoom(ChatRoom room);

        Completable saveRoomData(ChatRoomData room, long userId);

        Completable saveRoomWithMembers(ChatRoomData room, List<ChatRoomMember> members);

        /**
         * The room, if stored, belongs to the event and has the signed-in attendee userId as a
         * member.
         */
        Completable updateRoom(String roomId, long eventId, long userId);

        Completable setInvitationStatus(String roomId, ChatRoom.InvitationStatus status);

        Completable updateRoomDetails(String roomId, Date startDate, Date endDate, boolean enabled, List<String> userIds);

        Completable saveUsers(List<ChatUserEntity> users);

        Maybe<ChatMessage> findMessage(String roomId, long timestamp);

        Observable<List<String>> findRoomIds();

        Observable<ChatRoom> watchRoom(long eventId, long userId);

        Single<List<ChatRoom>> findRooms(long eventId);

        /**
         * Unlike the other chat updates, this emits a ChatMessage rather than only completing.
         */
        Single<ChatMessage> updateMessageStatus(ChatMessage message, ChatMessage.Status status);

        Single<ChatContext> findRoomRow(String roomId);

        Single<ChatContext> findRoomRowForUser(String roomId, long eventId, long userId, String userKey);

        Completable deleteRoom(String roomId);

        Completable deleteRooms(List<String> roomIds);

        Observable<ChatRoom> findRoom(long userId, long ownerId);

        Observable<List<ChatRoom>> watchRooms(long eventId);

        Maybe<ChatRoom> findRoomById(String roomId);

        Observable<Integer> watchCount(long eventId);

        Observable<List<Attendee>> findRoomAttendees(String roomId);

        Single<List<ChatMessage>> findMessages(long eventId);

        Completable clearMessages(String roomId);

        Observable<List<ChatUser>> watchRoomUsers(String roomId);

        Observable<ChatMessage> watchLastMessage(String roomId);

        Observable<List<ChatMessage>> watchMessages(String roomId);

        Completable markAsRead(String roomId);

        // What the chat sessions use. A room belongs to the signed-in attendees among its members
        // (its owners); its event is the event of the owner's stored profile.

        /**
         * Stores a new outgoing message of the sender as PENDING, in the room roomId or, when
         * roomId is null, in the sender's room with the recipient, made as a PENDING room if there
         * is none yet; emits the room, the recipient and the message.
         */
        Single<ChatContext> watchRoomParticipants(String roomId, long senderId, long recipientId, String text);

        /**
         * The stored message, its room and the attendee the room is held with.
         */
        Maybe<ChatContext> watchRoomState(String messageId);

        /**
         * Deletes the message.
         */
        Completable leaveRoom(String messageId);

        /**
         * Saves the synced room with the user as a member.
         */
        Completable addMember(ChatRoom room, long userId);

        /**
         * Saves the synced room and adds the members it doesn't have yet. A room of this device
         * still PENDING with the same attendee gives up its messages to it and goes.
         */
        Completable addMembers(ChatRoom room, List<? extends ChatRoomMember> members);

        /**
         * Saves the messages.
         */
        Completable saveRooms(List<? extends ChatMessage> messages);

        /**
         * Records the span from..to of the room's history as loaded (complete: the page had
         * messages) and drops the synced messages in it that the page no longer holds.
         */
        Completable createRoom(String roomId, Date from, Date to, boolean complete, List<String> messageIds);

        /**
         * The sender's messages that are not yet on the server, oldest first.
         */
        Single<List<ChatMessage>> watchMessagesByEvent(long senderId);

        /**
         * The rooms the user is a member of.
         */
        Single<List<ChatRoom>> findMemberRooms(long userId);

        /**
         * The room of the owner held with the attendee.
         */
        Maybe<ChatRoom> findRoomByKey(long userId, long ownerId);

        default Maybe<ChatRoom> findRoomByCode(String roomId) {
            return findRoomById(roomId);
        }

        default Completable updateRoom(ChatRoom room) {
            return saveRoom(room);
        }

        default Completable execute(Completable work) {
            return runInTransaction(work);
        }

        /**
         * Projection of a room row: the room, a user and a message.
         */
        interface ChatContext {
            ChatRoom getRoom();

            ChatUser getUser();

            ChatMessage getMessage();
        }
    }

    interface IdDao {
        Completable saveId(long id);

        Single<List<Long>> findIds();
    }

    interface ProfileDao {
        Maybe<ContentVersion> findByKey(long eventId, String key);

        Observable<GlobalMapEntity> findById(long id);

        Completable save(GlobalMapEntity map);

        Completable delete(long id);

        Observable<List<GlobalMapPinEntity>> findAllLinks(long eventId);

        Observable<GlobalMapPinEntity> findPair(long eventId, long id);

        Completable saveAll(List<GlobalMapPinEntity> pins);

        Completable deleteByKey(long eventId, String key);

        Completable deleteAll(List<IndoorMapInfoEntity> infos);

        Completable updateKey(long eventId, String key);

        Observable<List<IndoorMapPinEntity>> findAllItems(long eventId, long mapId);

        Observable<IndoorMapPinEntity> findItem(long eventId, long mapId, long pinId);

        Completable updateAll(List<IndoorMapPinEntity> pins);

        Completable markHidden(long eventId, String key);

        Observable<List<ProfileSummary>> findSummaries(long eventId);

        Observable<ProfileSummary> findItemByName(long eventId, long id, String key);

        Observable<ProfileSummary> findItemsByName(long eventId, long id, String key);

        Completable saveWithTags(List<IndoorMap2> maps, List<IndoorPin> pins);

        Completable renameItem(long eventId, String key);

        // The names the content loader uses for the outdoor and indoor maps.

        default Completable deleteGlobalMap(long eventId) {
            return delete(eventId);
        }

        default Completable saveGlobalMap(GlobalMapEntity map) {
            return save(map);
        }

        default Completable deleteGlobalPins(long eventId, String locale) {
            return deleteByKey(eventId, locale);
        }

        default Completable saveGlobalPins(List<GlobalMapPinEntity> pins) {
            return saveAll(pins);
        }

        default Completable deleteIndoorMapInfos(long eventId, String locale) {
            return updateKey(eventId, locale);
        }

        default Completable saveIndoorMapInfos(List<IndoorMapInfoEntity> infos) {
            return deleteAll(infos);
        }

        default Completable deleteIndoorPins(long eventId, String locale) {
            return markHidden(eventId, locale);
        }

        default Completable saveIndoorPins(List<IndoorMapPinEntity> pins) {
            return updateAll(pins);
        }

        default Completable deleteIndoorMaps(long eventId, String locale) {
            return renameItem(eventId, locale);
        }

        default Completable saveIndoorMaps(List<IndoorMap2> maps, List<IndoorPin> pins) {
            return saveWithTags(maps, pins);
        }

        /**
         * An indoor map as the map screens list it: its picture and size.
         */
        interface ProfileSummary {
            long getId();

            long getEventId();

            String getName();

            String getUrl();

            int getCount();

            int getTotal();
        }
    }

    interface SessionDao {
        Observable<List<Session>> findSessionsByDay(long eventId, String deviceId);

        Observable<List<Session>> findSessionsByRoom(long eventId, String deviceId, long roomId);

        Observable<List<Session>> findSessionsByTracks(long eventId, String deviceId, List<Long> tracks);

        Observable<List<SessionRow>> findSessionSummaries(String deviceId);

        Observable<List<Session>> findSessionsByName(long eventId, String deviceId);

        Observable<Session> findSession(long eventId, long sessionId);

        Maybe<Session> findSessionByKey(long eventId, long sessionId);

        Observable<List<Date>> findSessionDates(long eventId);

        Observable<Long> countSessions(long eventId);

        Completable updateSessions(Collection<Long> ids, long eventId, String language);

        Completable deleteSessions(Collection<Long> ids);

        Completable saveReminders(List<Reminder> reminders);

        Completable deleteSessionsByEvent(long eventId);

        Completable deleteSessionsByDay(long eventId, String language);

        Completable saveSessions(Collection<Session> sessions);

        /**
         * Takes SessionEntity values and emits Session values.
         */
        Single<List<Session>> watchSessionsByRatings(List<SessionEntity> entities);

        Completable saveSlots(List<SessionLocationEntity> slots);

        // The names the content loader uses.

        default Completable deleteNotIn(Collection<Long> ids, long eventId, String locale) {
            return updateSessions(ids, eventId, locale);
        }

        default Completable save(Collection<Session> sessions) {
            return saveSessions(sessions);
        }

        default Completable deleteSlots(Collection<Long> sessionIds) {
            return deleteSessions(sessionIds);
        }

        default Completable cleanUp(long eventId) {
            return deleteSessionsByEvent(eventId);
        }

        default Completable cleanUp(long eventId, String locale) {
            return deleteSessionsByDay(eventId, locale);
        }

        // The names the schedule uses: the event's sessions with this device's favorites, those
        // with any of the given tags, and a day for each of them for counting.

        default Observable<List<Session>> observeSessions(long eventId, String deviceId) {
            return findSessionsByDay(eventId, deviceId);
        }

        default Observable<List<Session>> observeSessionsWithIds(long eventId, String deviceId, List<Long> tagIds) {
            return findSessionsByTracks(eventId, deviceId, tagIds);
        }

        default Observable<List<Date>> observeAllSessions(long eventId) {
            return findSessionDates(eventId);
        }

        /**
         * Projection of a session. Readers get only the id, event, title and start and end times.
         */
        interface SessionRow {
            long getId();

            long getEventId();

            String getTitle();

            Date getStartTime();

            Date getEndTime();
        }
    }

    interface SessionIdDao {
        Completable deleteByEvent(long eventId);

        Single<List<Long>> watchIds();
    }
}
